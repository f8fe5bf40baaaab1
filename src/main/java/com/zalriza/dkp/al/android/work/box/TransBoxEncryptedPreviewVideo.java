/*
 * Encrypts preview video bytes with the key during construction; with either key class null video
 * bytes yield an empty string instead of a tagged value.
 */
package com.zalriza.dkp.al.android.work.box;

public class TransBoxEncryptedPreviewVideo {
    private TransBoxPreviewVideo source;

    private TransBoxDataKey key;

    private String encrypted;

    public TransBoxEncryptedPreviewVideo(TransBoxPreviewVideo source, TransBoxDataKey key) throws Exception {
        this.source = source;
        this.key = key;
        this.encrypted = this.key.encryptPreviewVideo(this.source);
    }

    public final String getEncrypted() {
        return this.encrypted;
    }
}
