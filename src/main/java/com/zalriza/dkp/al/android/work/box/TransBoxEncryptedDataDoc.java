/*
 * Runs the key's encryptDoc once, inside the constructor, and stores the tagged result; failures
 * surface as the constructor's exception, and getEncrypted returns the stored string.
 */
package com.zalriza.dkp.al.android.work.box;

public class TransBoxEncryptedDataDoc {
    private TransBoxDataDoc source;

    private TransBoxDataKey key;

    private String encrypted;

    public TransBoxEncryptedDataDoc(TransBoxDataDoc source, TransBoxDataKey key) throws Exception {
        this.source = source;
        this.key = key;
        this.encrypted = this.key.encryptDoc(this.source);
    }

    public final String getEncrypted() {
        return this.encrypted;
    }
}
