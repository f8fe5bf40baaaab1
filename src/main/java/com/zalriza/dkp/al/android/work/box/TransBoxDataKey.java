/*
 * Defines the contract for a per-box content key that turns each text, preview and binary piece
 * into a header-tagged Base64 string. A wrapped key starting with 0 is restored as
 * TransBoxDataKeyAes128 and one starting with 1 as TransBoxDataKeyXor. A sender encrypts the
 * pieces and wraps that same key instance with a public key; a receiver rebuilds it with
 * fromEncrypted and then calls decodeBytes on each piece.
 */
package com.zalriza.dkp.al.android.work.box;

import java.security.PrivateKey;
import java.security.PublicKey;

public abstract class TransBoxDataKey {
    // The first character of an encrypted value tells which key type produced it.
    public static final boolean isAes128Header(String dataKeyB64) {
        return dataKeyB64.startsWith("0");
    }

    public static final boolean isXorHeader(String dataKeyB64) {
        return dataKeyB64.startsWith("1");
    }

    /**
     * Dispatches on the first character: "0" builds a fresh AES key whose bytes decryptKey
     * overwrites, "1" does the same for XOR, and anything else, including an empty string, throws.
     * A null argument fails in startsWith with NullPointerException.
     */
    public static final TransBoxDataKey fromEncrypted(String dataKeyB64, PrivateKey privateKey) throws Exception {
        TransBoxDataKey dataKey = null;
        if (isAes128Header(dataKeyB64)) {
            dataKey = new TransBoxDataKeyAes128().decryptKey(dataKeyB64, privateKey);
        } else {
            if (!isXorHeader(dataKeyB64)) {
                throw new Exception("unknown base64 encrypted data key header");
            }
            dataKey = new TransBoxDataKeyXor().decryptKey(dataKeyB64, privateKey);
        }
        return dataKey;
    }

    /**
     * Must return the header character followed by the wrapped key material, so that fromEncrypted
     * can pick the subclass.
     */
    public abstract String wrapWithPublicKey(PublicKey publicKey) throws Exception;

    public abstract String encryptPreviewText(TransBoxPreviewText transBoxPreviewText) throws Exception;

    public abstract String encryptPreviewImage(TransBoxPreviewImage transBoxPreviewImage) throws Exception;

    public abstract String encryptPreviewVideo(TransBoxPreviewVideo transBoxPreviewVideo) throws Exception;

    public abstract String encryptPreviewDoc(TransBoxPreviewDoc transBoxPreviewDoc) throws Exception;

    public abstract String encryptPreviewAudio(TransBoxPreviewAudio transBoxPreviewAudio) throws Exception;

    public abstract String encryptText(TransBoxDataText transBoxDataText) throws Exception;

    public abstract String encryptImage(TransBoxDataImage transBoxDataImage) throws Exception;

    public abstract String encryptVideo(TransBoxDataVideo transBoxDataVideo) throws Exception;

    public abstract String encryptDocName(TransBoxDataDocName transBoxDataDocName) throws Exception;

    public abstract String encryptDoc(TransBoxDataDoc transBoxDataDoc) throws Exception;

    public abstract String encryptAudioName(TransBoxDataAudioName transBoxDataAudioName) throws Exception;

    public abstract String encryptAudio(TransBoxDataAudio transBoxDataAudio) throws Exception;

    /**
     * Reverses one encrypt call; the header character is skipped, not checked, so callers must
     * pass data made by this same key.
     */
    public abstract byte[] decodeBytes(String encryptedBytes) throws Exception;
}
