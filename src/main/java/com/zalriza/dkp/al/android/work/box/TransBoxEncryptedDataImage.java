/*
 * Turns one image payload into a tagged encrypted string during construction using the given key;
 * getEncrypted returns that stored string, and encryption errors escape the constructor.
 */
package com.zalriza.dkp.al.android.work.box;

public class TransBoxEncryptedDataImage {
    private TransBoxDataImage source;

    private TransBoxDataKey key;

    private String encrypted;

    public TransBoxEncryptedDataImage(TransBoxDataImage source, TransBoxDataKey key) throws Exception {
        this.source = source;
        this.key = key;
        this.encrypted = this.key.encryptImage(this.source);
    }

    public final String getEncrypted() {
        return this.encrypted;
    }
}
