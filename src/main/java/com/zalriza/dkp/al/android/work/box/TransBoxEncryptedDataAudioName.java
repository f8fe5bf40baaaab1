/*
 * Encrypts an audio name through the key's encryptAudioName at construction time; the string is
 * fixed afterwards, and getEncrypted returns it even if the key changes later.
 */
package com.zalriza.dkp.al.android.work.box;

public class TransBoxEncryptedDataAudioName {

    private TransBoxDataAudioName source;

    private TransBoxDataKey key;

    private String encrypted;

    public TransBoxEncryptedDataAudioName(TransBoxDataAudioName source, TransBoxDataKey key) throws Exception {
        this.source = source;
        this.key = key;
        this.encrypted = this.key.encryptAudioName(this.source);
    }

    public final String getEncrypted() { return this.encrypted; }
}
