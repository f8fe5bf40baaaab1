/*
 * Encrypts a preview document path with the key during construction; with either key class a null
 * or empty path yields an empty string rather than a tagged value.
 */
package com.zalriza.dkp.al.android.work.box;

public class TransBoxEncryptedPreviewDoc {
    private TransBoxPreviewDoc source;

    private TransBoxDataKey key;

    private String encrypted;

    public TransBoxEncryptedPreviewDoc(TransBoxPreviewDoc source, TransBoxDataKey key) throws Exception {
        this.source = source;
        this.key = key;
        this.encrypted = this.key.encryptPreviewDoc(this.source);
    }

    public final String getEncrypted() {
        return this.encrypted;
    }
}
