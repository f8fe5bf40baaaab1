package com.zalriza.dkp.al.android.work.box;

import java.security.PrivateKey;

import org.json.JSONObject;

/**
 * A locked box: data "key" is the data key wrapped for the opener; this private key unwraps it and every
 * item is decoded with it.
 */
public class TransBoxOpenLockedBox extends TransBoxOpen {

    private TransBoxDataKey dataKey;

    public TransBoxOpenLockedBox(JSONObject data, PrivateKey privateKey) throws Exception {
        super(data);
        dataKey = TransBoxDataKey.fromEncrypted(data.getString("key"), privateKey);
    }

    @Override
    protected byte[] decodeItem(String item) throws Exception {
        return dataKey.decodeBytes(item);
    }

    @Override
    public boolean isLocked() {
        return true;
    }
}
