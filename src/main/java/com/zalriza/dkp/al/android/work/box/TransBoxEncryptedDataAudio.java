/*
 * Encrypts one audio payload with the given key during construction, keeping the tagged string for
 * getEncrypted; any encryption exception propagates from the constructor.
 */
package com.zalriza.dkp.al.android.work.box;

public class TransBoxEncryptedDataAudio {

    private TransBoxDataAudio source;

    private TransBoxDataKey key;

    private String encrypted;

    public TransBoxEncryptedDataAudio(TransBoxDataAudio source, TransBoxDataKey key) throws Exception {
        this.source = source;
        this.key = key;
        this.encrypted = this.key.encryptAudio(this.source);
    }

    public final String getEncrypted() {
        return this.encrypted;
    }
}
