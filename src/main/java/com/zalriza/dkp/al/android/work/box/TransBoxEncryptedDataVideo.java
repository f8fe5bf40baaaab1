/*
 * Encrypts one video payload via the key's encryptVideo as soon as it is built, keeping the tagged
 * string that getEncrypted returns; errors propagate from the constructor.
 */
package com.zalriza.dkp.al.android.work.box;

public class TransBoxEncryptedDataVideo {
    private TransBoxDataVideo source;

    private TransBoxDataKey key;

    private String encrypted;

    public TransBoxEncryptedDataVideo(TransBoxDataVideo source, TransBoxDataKey key) throws Exception {
        this.source = source;
        this.key = key;
        this.encrypted = this.key.encryptVideo(this.source);
    }

    public final String getEncrypted() {
        return this.encrypted;
    }
}
