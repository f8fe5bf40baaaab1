/*
 * Encrypts the box's text content with the given key at construction, storing the tagged result; a
 * failing key call throws out of the constructor.
 */
package com.zalriza.dkp.al.android.work.box;

public class TransBoxEncryptedDataText {
    private TransBoxDataText source;

    private TransBoxDataKey key;

    private String encrypted;

    public TransBoxEncryptedDataText(TransBoxDataText source, TransBoxDataKey key) throws Exception {
        this.source = source;
        this.key = key;
        this.encrypted = this.key.encryptText(this.source);
    }

    public final String getEncrypted() {
        return this.encrypted;
    }
}
