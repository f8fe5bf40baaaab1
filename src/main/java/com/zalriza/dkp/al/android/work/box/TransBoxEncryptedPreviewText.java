/*
 * Encrypts the preview text with the key at construction; with either key class null or empty text
 * gives an empty string, and getEncrypted returns whatever was stored.
 */
package com.zalriza.dkp.al.android.work.box;

public class TransBoxEncryptedPreviewText {
    private TransBoxPreviewText source;

    private TransBoxDataKey key;

    private String encrypted;

    public TransBoxEncryptedPreviewText(TransBoxPreviewText source, TransBoxDataKey key) throws Exception {
        this.source = source;
        this.key = key;
        this.encrypted = this.key.encryptPreviewText(this.source);
    }

    public final String getEncrypted() {
        return this.encrypted;
    }
}
