/*
 * Wraps a document name; encodeBase64 encodes it in the charset the caller names, then as Base64,
 * throwing for an unsupported charset name.
 */
package com.zalriza.dkp.al.android.work.box;

import org.spongycastle.util.encoders.Base64;

public class TransBoxDataDocName {

    private String name;

    public TransBoxDataDocName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public final String encodeBase64(String charset) throws Exception {
        byte[] nameBytes = this.name.getBytes(charset);
        return Base64.toBase64String(nameBytes);
    }
}
