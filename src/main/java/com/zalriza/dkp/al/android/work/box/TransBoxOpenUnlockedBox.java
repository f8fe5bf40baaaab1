package com.zalriza.dkp.al.android.work.box;

import org.json.JSONObject;
import org.spongycastle.util.encoders.Base64;

/**
 * An unlocked box: every item is plain Base64.
 */
public class TransBoxOpenUnlockedBox extends TransBoxOpen {

    public TransBoxOpenUnlockedBox(JSONObject data) {
        super(data);
    }

    @Override
    protected byte[] decodeItem(String item) {
        return Base64.decode(item);
    }

    @Override
    public boolean isLocked() {
        return false;
    }
}
