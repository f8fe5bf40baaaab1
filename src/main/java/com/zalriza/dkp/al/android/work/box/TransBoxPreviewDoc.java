package com.zalriza.dkp.al.android.work.box;

import org.spongycastle.util.encoders.Base64;

public class TransBoxPreviewDoc {

    private String path;

    public TransBoxPreviewDoc(String path) {
        this.path = path;
    }

    public final String getDocPath() {
        return this.path;
    }

    // a missing preview gives ""
    public final String toBase64(String charset) throws Exception {
        if (this.path == null) {
            return "";
        }
        return Base64.toBase64String(this.path.getBytes(charset));
    }
}
