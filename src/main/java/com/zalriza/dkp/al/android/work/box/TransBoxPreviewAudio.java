package com.zalriza.dkp.al.android.work.box;

import org.spongycastle.util.encoders.Base64;

public class TransBoxPreviewAudio {

    private String path;

    public TransBoxPreviewAudio(String path) {
        this.path = path;
    }

    public final String getAudioPath() {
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
