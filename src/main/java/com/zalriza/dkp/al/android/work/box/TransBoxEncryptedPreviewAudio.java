/*
 * Encrypts a preview audio path with the key when built; with either key class a null or empty
 * path gives an empty string, which getEncrypted then returns unchanged.
 */
package com.zalriza.dkp.al.android.work.box;

public class TransBoxEncryptedPreviewAudio {
    private TransBoxPreviewAudio source;

    private TransBoxDataKey key;

    private String encrypted;

    public TransBoxEncryptedPreviewAudio(TransBoxPreviewAudio source, TransBoxDataKey key) throws Exception {
        this.source = source;
        this.key = key;
        this.encrypted = this.key.encryptPreviewAudio(this.source);
    }

    public final String getEncrypted() {
        return this.encrypted;
    }
}
