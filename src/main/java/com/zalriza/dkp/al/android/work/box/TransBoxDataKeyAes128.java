/*
 * Implements the content key as a random 16-byte AES key plus a 16-byte IV, both made at
 * construction or overwritten by decryptKey. Every encrypt method builds a fresh AesCbcCrypt from
 * those two arrays and prefixes the Base64 result with "0", so all values one instance yields
 * decode with the same key and IV. wrapWithPublicKey packs key and IV into 32 bytes for the
 * receiver, and decryptKey unpacks them, after which decodeBytes reverses any encrypt call.
 */
package com.zalriza.dkp.al.android.work.box;

import com.zalriza.dkp.al.android.secure.AesCbcCrypt;
import com.zalriza.dkp.al.android.secure.RsaEcbOaepWithSha256AndMgf1Padding;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

import org.spongycastle.util.encoders.Base64;

public class TransBoxDataKeyAes128 extends TransBoxDataKey {
    private byte[] aesKey;
    private byte[] iv;

    /**
     * Fills both arrays from SecureRandom; fromEncrypted still runs this before decryptKey
     * replaces the bytes.
     */
    public TransBoxDataKeyAes128() {
        aesKey = new byte[16];
        iv = new byte[16];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(this.aesKey);
        secureRandom.nextBytes(this.iv);
    }

    @Override
    public String wrapWithPublicKey(PublicKey publicKey) throws Exception {
        // Wrapped payload is the AES key followed by the IV.
        byte[] data = new byte[32];
        int i = 0;
        while (i < this.aesKey.length) {
            data[i] = this.aesKey[i];
            i++;
        }
        i = 0;
        while (i < this.iv.length) {
            data[this.aesKey.length + i] = this.iv[i];
            i++;
        }
        // The "0" header sits outside the Base64 text, so the receiver strips exactly one
        // character before decoding; for example "0AbC..." is decoded from "AbC...".
        return "0" + Base64.toBase64String(RsaEcbOaepWithSha256AndMgf1Padding.encrypt(data, publicKey));
    }

    @Override
    public String encryptPreviewText(TransBoxPreviewText transBoxPreviewText) throws Exception {
        String text = transBoxPreviewText.getText();
        // Null or empty preview text yields an empty string with no header, so this result must
        // not reach decodeBytes, whose substring(1) throws on an empty string.
        if (text == null || text.length() == 0) {
            return "";
        }
        AesCbcCrypt encryptor = new AesCbcCrypt(this.aesKey, this.iv);
        return "0" + encryptor.encryptToBase64(text);
    }

    @Override
    public String encryptPreviewImage(TransBoxPreviewImage transBoxPreviewImage) throws Exception {
        byte[] b64Bytes = transBoxPreviewImage.getImageBytes();
        // Only null is skipped here; an empty array is still passed to the encryptor and tagged.
        if (b64Bytes == null) {
            return "";
        }
        AesCbcCrypt encryptor = new AesCbcCrypt(this.aesKey, this.iv);
        return "0" + Base64.toBase64String(encryptor.encrypt(b64Bytes));
    }

    @Override
    public String encryptPreviewVideo(TransBoxPreviewVideo transBoxPreviewVideo) throws Exception {
        byte[] b64Bytes = transBoxPreviewVideo.getVideoBytes();
        if (b64Bytes == null) {
            return "";
        }
        AesCbcCrypt encryptor = new AesCbcCrypt(this.aesKey, this.iv);
        return "0" + Base64.toBase64String(encryptor.encrypt(b64Bytes));
    }

    @Override
    public String encryptPreviewDoc(TransBoxPreviewDoc transBoxPreviewDoc) throws Exception {
        String base64Path = transBoxPreviewDoc.getDocPath();
        if (base64Path == null || base64Path.length() == 0) {
            return "";
        }
        AesCbcCrypt encryptor = new AesCbcCrypt(this.aesKey, this.iv);
        return "0" + encryptor.encryptToBase64(base64Path);
    }

    @Override
    public String encryptPreviewAudio(TransBoxPreviewAudio transBoxPreviewAudio) throws Exception {
        String base64Path = transBoxPreviewAudio.getAudioPath();
        if (base64Path == null || base64Path.length() == 0) {
            return "";
        }
        AesCbcCrypt encryptor = new AesCbcCrypt(this.aesKey, this.iv);
        return "0" + encryptor.encryptToBase64(base64Path);
    }

    @Override
    public String encryptText(TransBoxDataText transBoxDataText) throws Exception {
        // Unlike the preview methods, the data methods have no null or empty check and hand the
        // value straight to AesCbcCrypt.
        AesCbcCrypt encryptor = new AesCbcCrypt(this.aesKey, this.iv);
        return "0" + encryptor.encryptToBase64(transBoxDataText.getText());
    }

    @Override
    public String encryptImage(TransBoxDataImage transBoxDataImage) throws Exception {
        AesCbcCrypt encryptor = new AesCbcCrypt(this.aesKey, this.iv);
        return "0" + Base64.toBase64String(encryptor.encrypt(transBoxDataImage.getData()));
    }

    @Override
    public String encryptVideo(TransBoxDataVideo transBoxDataVideo) throws Exception {
        AesCbcCrypt encryptor = new AesCbcCrypt(this.aesKey, this.iv);
        return "0" + Base64.toBase64String(encryptor.encrypt(transBoxDataVideo.getData()));
    }

    @Override
    public String encryptDocName(TransBoxDataDocName transBoxDataDocName) throws Exception {
        AesCbcCrypt encryptor = new AesCbcCrypt(this.aesKey, this.iv);
        return "0" + encryptor.encryptToBase64(transBoxDataDocName.getName());
    }

    @Override
    public String encryptDoc(TransBoxDataDoc transBoxDataDoc) throws Exception {
        AesCbcCrypt encryptor = new AesCbcCrypt(this.aesKey, this.iv);
        return "0" + Base64.toBase64String(encryptor.encrypt(transBoxDataDoc.getData()));
    }

    @Override
    public String encryptAudioName(TransBoxDataAudioName transBoxDataAudioName) throws Exception {
        AesCbcCrypt encryptor = new AesCbcCrypt(this.aesKey, this.iv);
        return "0" + encryptor.encryptToBase64(transBoxDataAudioName.getName());
    }

    @Override
    public String encryptAudio(TransBoxDataAudio transBoxDataAudio) throws Exception {
        AesCbcCrypt encryptor = new AesCbcCrypt(this.aesKey, this.iv);
        return "0" + Base64.toBase64String(encryptor.encrypt(transBoxDataAudio.getData()));
    }

    /**
     * Reverses wrapWithPublicKey: drops the "0" header, Base64-decodes, unwraps with the private
     * key and demands exactly 32 bytes. Bytes 0 to 15 then overwrite aesKey and bytes 16 to 31
     * overwrite iv in place, and the method returns this so fromEncrypted can use the result
     * directly.
     */
    public TransBoxDataKey decryptKey(String dataKeyB64, PrivateKey privateKey) throws Exception {
        byte[] dataKeyBytes = Base64.decode(dataKeyB64.substring(1));
        byte[] paramBytes = RsaEcbOaepWithSha256AndMgf1Padding.decrypt(dataKeyBytes, privateKey);
        // Any other length throws before either array is touched, so a failed unwrap leaves the
        // random key and IV from the constructor intact.
        if (32 != paramBytes.length) {
            throw new Exception("aes128 data key bytes length wrong");
        }
        int i = 0;
        while (i < this.aesKey.length) {
            this.aesKey[i] = paramBytes[i];
            i++;
        }
        i = 0;
        while (i < this.iv.length) {
            this.iv[i] = paramBytes[this.aesKey.length + i];
            i++;
        }
        return this;
    }

    @Override
    public final byte[] decodeBytes(String encryptedB64) throws Exception {
        // Skips the header character without checking it and decrypts with the current key and IV,
        // so the plaintext comes back when the value was made with this instance's key and IV.
        byte[] dataBytes = Base64.decode(encryptedB64.substring(1));
        AesCbcCrypt decryptor = new AesCbcCrypt(this.aesKey, this.iv);
        return decryptor.decrypt(dataBytes);
    }
}
