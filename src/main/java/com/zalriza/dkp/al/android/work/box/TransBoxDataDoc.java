/*
 * Keeps document bytes exactly as passed, without copying, and offers them raw or as one
 * spongycastle Base64 string.
 */
package com.zalriza.dkp.al.android.work.box;

import org.spongycastle.util.encoders.Base64;

public class TransBoxDataDoc {
    private byte[] data;

    public TransBoxDataDoc(byte[] data) {
        this.data = data;
    }

    public final byte[] getData() {
        return this.data;
    }

    public final String getBase64String() {
        return Base64.toBase64String(this.data);
    }
}
