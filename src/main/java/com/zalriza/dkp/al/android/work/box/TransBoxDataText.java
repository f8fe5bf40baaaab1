/*
 * Wraps message text; encodeBase64 turns it into bytes in a caller-named charset and
 * Base64-encodes them, throwing for an unsupported charset.
 */
package com.zalriza.dkp.al.android.work.box;

import org.spongycastle.util.encoders.Base64;

public class TransBoxDataText {

    private String text;

    public TransBoxDataText(String text) {
        this.text = text;
    }

    public String getText() { return this.text; }

    public final String encodeBase64(String charset) throws Exception {
        byte[] textBytes = this.text.getBytes(charset);
        return Base64.toBase64String(textBytes);
    }
}
