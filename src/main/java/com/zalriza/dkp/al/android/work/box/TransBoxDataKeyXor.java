/*
 * Implements the content key as 128 random bytes that every encrypt method XORs, byte by byte and
 * cycling, over the plaintext before Base64-encoding it behind a "1" header. Strings go through
 * UTF-8 first; data payloads are cloned before the loop, while preview byte arrays are XORed in
 * the array they come from. Because XOR undoes itself, decodeBytes runs the same loop on the
 * decoded bytes, and the receiver gets the key from wrapWithPublicKey's output through decryptKey.
 */
package com.zalriza.dkp.al.android.work.box;

import com.zalriza.dkp.al.android.secure.RsaEcbOaepWithSha256AndMgf1Padding;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

import org.spongycastle.util.encoders.Base64;

public class TransBoxDataKeyXor extends TransBoxDataKey {
    private byte[] xorKey;

    public TransBoxDataKeyXor() {
        SecureRandom secureRandom = new SecureRandom();
        // The key length sets the repeat period of the XOR pattern; the loops index with
        // xorKey.length rather than assuming 128.
        this.xorKey = new byte[128];
        secureRandom.nextBytes(this.xorKey);
    }

    @Override
    public String wrapWithPublicKey(PublicKey publicKey) throws Exception {
        // The whole key array is wrapped as it stands; unlike the AES key there is no IV to
        // append, and "1" marks the result for fromEncrypted.
        return "1" + Base64.toBase64String(RsaEcbOaepWithSha256AndMgf1Padding.encrypt(this.xorKey, publicKey));
    }

    @Override
    public String encryptPreviewText(TransBoxPreviewText transBoxPreviewText) throws Exception {
        String text = transBoxPreviewText.getText();
        // Null or empty text returns an empty string with no header, which decodeBytes cannot take
        // since substring(1) throws on it.
        if (text == null || text.length() == 0) {
            return "";
        }
        byte[] textBytes = text.getBytes("UTF-8");
        for (int i = 0; i < textBytes.length; i++) {
            // Key bytes repeat every xorKey.length positions: with 128 key bytes, plaintext byte
            // 130 is XORed with key byte 2, and byte 127 with key byte 127.
            textBytes[i] = (byte) (textBytes[i] ^ this.xorKey[i % this.xorKey.length]);
        }
        return "1" + Base64.toBase64String(textBytes);
    }

    @Override
    public String encryptPreviewImage(TransBoxPreviewImage transBoxPreviewImage) throws Exception {
        byte[] imageBytes = transBoxPreviewImage.getImageBytes();
        if (imageBytes == null) {
            return "";
        }
        // The loop writes into the array getImageBytes returned, without a clone, so that array
        // holds the XORed bytes afterwards.
        for (int i = 0; i < imageBytes.length; i++) {
            imageBytes[i] = (byte) (imageBytes[i] ^ this.xorKey[i % this.xorKey.length]);
        }
        return "1" + Base64.toBase64String(imageBytes);
    }

    @Override
    public String encryptPreviewVideo(TransBoxPreviewVideo transBoxPreviewVideo) throws Exception {
        byte[] videoBytes = transBoxPreviewVideo.getVideoBytes();
        if (videoBytes == null) {
            return "";
        }
        for (int i = 0; i < videoBytes.length; i++) {
            videoBytes[i] = (byte) (videoBytes[i] ^ this.xorKey[i % this.xorKey.length]);
        }
        return "1" + Base64.toBase64String(videoBytes);
    }

    @Override
    public String encryptPreviewDoc(TransBoxPreviewDoc transBoxPreviewDoc) throws Exception {
        String docPath = transBoxPreviewDoc.getDocPath();
        if (docPath == null || docPath.length() == 0) {
            return "";
        }
        byte[] dataBytes = docPath.getBytes("UTF-8");
        for (int i = 0; i < dataBytes.length; i++) {
            dataBytes[i] = (byte) (dataBytes[i] ^ this.xorKey[i % this.xorKey.length]);
        }
        return "1" + Base64.toBase64String(dataBytes);
    }

    @Override
    public String encryptPreviewAudio(TransBoxPreviewAudio transBoxPreviewAudio) throws Exception {
        String audioPath = transBoxPreviewAudio.getAudioPath();
        if (audioPath == null || audioPath.length() == 0) {
            return "";
        }
        byte[] dataBytes = audioPath.getBytes("UTF-8");
        for (int i = 0; i < dataBytes.length; i++) {
            dataBytes[i] = (byte) (dataBytes[i] ^ this.xorKey[i % this.xorKey.length]);
        }
        return "1" + Base64.toBase64String(dataBytes);
    }

    @Override
    public String encryptText(TransBoxDataText transBoxDataText) throws Exception {
        // getText is not checked, so a null text throws NullPointerException here instead of
        // yielding an empty string.
        byte[] textBytes = transBoxDataText.getText().getBytes("UTF-8");
        for (int i = 0; i < textBytes.length; i++) {
            textBytes[i] = (byte) (textBytes[i] ^ this.xorKey[i % this.xorKey.length]);
        }
        return "1" + Base64.toBase64String(textBytes);
    }

    @Override
    public String encryptImage(TransBoxDataImage transBoxDataImage) throws Exception {
        // The clone keeps the caller's image bytes unchanged, since the loop below overwrites each
        // element in place.
        byte[] imageBytes = transBoxDataImage.getData().clone();
        for (int i = 0; i < imageBytes.length; i++) {
            imageBytes[i] = (byte) (imageBytes[i] ^ this.xorKey[i % this.xorKey.length]);
        }
        return "1" + Base64.toBase64String(imageBytes);
    }

    @Override
    public String encryptVideo(TransBoxDataVideo transBoxDataVideo) throws Exception {
        byte[] videoBytes = transBoxDataVideo.getData().clone();
        for (int i = 0; i < videoBytes.length; i++) {
            videoBytes[i] = (byte) (videoBytes[i] ^ this.xorKey[i % this.xorKey.length]);
        }
        return "1" + Base64.toBase64String(videoBytes);
    }

    @Override
    public String encryptDocName(TransBoxDataDocName transBoxDataDocName) throws Exception {
        byte[] docNameBytes = transBoxDataDocName.getName().getBytes("UTF-8");
        for (int i = 0; i < docNameBytes.length; i++) {
            docNameBytes[i] = (byte) (docNameBytes[i] ^ this.xorKey[i % this.xorKey.length]);
        }
        return "1" + Base64.toBase64String(docNameBytes);
    }

    @Override
    public String encryptDoc(TransBoxDataDoc transBoxDataDoc) throws Exception {
        byte[] docBytes = transBoxDataDoc.getData().clone();
        for (int i = 0; i < docBytes.length; i++) {
            docBytes[i] = (byte) (docBytes[i] ^ this.xorKey[i % this.xorKey.length]);
        }
        return "1" + Base64.toBase64String(docBytes);
    }

    @Override
    public String encryptAudioName(TransBoxDataAudioName transBoxDataAudioName) throws Exception {
        byte[] audioNameBytes = transBoxDataAudioName.getName().getBytes("UTF-8");
        for (int i = 0; i < audioNameBytes.length; i++) {
            audioNameBytes[i] = (byte) (audioNameBytes[i] ^ this.xorKey[i % this.xorKey.length]);
        }
        return "1" + Base64.toBase64String(audioNameBytes);
    }

    @Override
    public String encryptAudio(TransBoxDataAudio transBoxDataAudio) throws Exception {
        byte[] audioBytes = transBoxDataAudio.getData().clone();
        for (int i = 0; i < audioBytes.length; i++) {
            audioBytes[i] = (byte) (audioBytes[i] ^ this.xorKey[i % this.xorKey.length]);
        }
        return "1" + Base64.toBase64String(audioBytes);
    }

    public TransBoxDataKey decryptKey(String dataKeyB64, PrivateKey privateKey) throws Exception {
        // Drops the "1" header, Base64-decodes and unwraps with the private key, then adopts the
        // result as the key with no length check; the loops use xorKey.length, so a key of any
        // nonzero length still decodes consistently.
        this.xorKey = RsaEcbOaepWithSha256AndMgf1Padding.decrypt(Base64.decode(dataKeyB64.substring(1)), privateKey);
        return this;
    }

    @Override
    public final byte[] decodeBytes(String encryptedB64) throws Exception {
        // Base64.decode builds a new array, so XORing it in place alters no input; applying the
        // same key pattern again restores the plaintext, for example 0x41 ^ 0x5A = 0x1B and 0x1B ^
        // 0x5A = 0x41.
        byte[] dataBytes = Base64.decode(encryptedB64.substring(1));
        for (int i = 0; i < dataBytes.length; i++) {
            dataBytes[i] = (byte) (dataBytes[i] ^ this.xorKey[i % this.xorKey.length]);
        }
        return dataBytes;
    }
}
