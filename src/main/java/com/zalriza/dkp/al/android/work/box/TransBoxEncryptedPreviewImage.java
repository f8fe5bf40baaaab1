/*
 * Encrypts preview image bytes with the key when built; with either key class null image bytes
 * give an empty string, which getEncrypted returns as is.
 */
package com.zalriza.dkp.al.android.work.box;

public class TransBoxEncryptedPreviewImage {
    private TransBoxPreviewImage source;

    private TransBoxDataKey key;

    private String encrypted;

    public TransBoxEncryptedPreviewImage(TransBoxPreviewImage source, TransBoxDataKey key) throws Exception {
        this.source = source;
        this.key = key;
        this.encrypted = this.key.encryptPreviewImage(this.source);
    }

    public final String getEncrypted() {
        return this.encrypted;
    }
}
