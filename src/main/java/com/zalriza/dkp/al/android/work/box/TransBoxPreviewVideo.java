package com.zalriza.dkp.al.android.work.box;

import org.spongycastle.util.encoders.Base64;

public class TransBoxPreviewVideo {
    private byte[] data;

    public TransBoxPreviewVideo(byte[] data) {
        this.data = data;
    }

    // a copy, as the key classes may change the returned bytes in place
    public final byte[] getVideoBytes() {
        return this.data == null ? null : this.data.clone();
    }

    // a missing preview gives ""
    public final String toBase64() {
        if (this.data == null) {
            return "";
        }
        return Base64.toBase64String(this.data);
    }
}
