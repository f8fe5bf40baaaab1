package com.zalriza.dkp.al.android.work.box;

import org.spongycastle.util.encoders.Base64;

public class TransBoxPreviewText {

    private String text;

    public TransBoxPreviewText(String text) {
        this.text = text;
    }

    public String getText() { return this.text; }

    // an empty or missing preview gives ""
    public final String toBase64(String charset) throws Exception {
        if (this.text == null) {
            return "";
        }
        return Base64.toBase64String(this.text.getBytes(charset));
    }
}
