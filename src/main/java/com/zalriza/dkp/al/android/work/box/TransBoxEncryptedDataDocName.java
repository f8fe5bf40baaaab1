/*
 * Encrypts a document name with the supplied key when constructed; the source and key stay held,
 * but only the tagged string is exposed through getEncrypted.
 */
package com.zalriza.dkp.al.android.work.box;

public class TransBoxEncryptedDataDocName {
    private TransBoxDataDocName source;

    private TransBoxDataKey key;

    private String encrypted;

    public TransBoxEncryptedDataDocName(TransBoxDataDocName source, TransBoxDataKey key) throws Exception {
        this.source = source;
        this.key = key;
        this.encrypted = this.key.encryptDocName(this.source);
    }

    public final String getEncrypted() { return this.encrypted; }
}
