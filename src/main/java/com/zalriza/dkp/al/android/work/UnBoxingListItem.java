package com.zalriza.dkp.al.android.work;

import org.json.JSONObject;

/**
 * One entry of a box's unboxing history; keys a..g in getter order.
 */
public class UnBoxingListItem {

    private JSONObject item;

    public UnBoxingListItem(JSONObject item) {
        this.item = item;
    }

    public final String getTransSeq() {
        return item.optString("a", null);
    }

    public final String getProfileId() {
        return item.optString("b", null);
    }

    public final String getRecDtm() {
        return item.optString("c", null);
    }

    public final String getRecordType() {
        return item.optString("d", null);
    }

    public final String getFinAmt() {
        return item.optString("e", null);
    }

    public final String getCusFee() {
        return item.optString("f", null);
    }

    public final String getUserName() {
        return item.optString("g", null);
    }

}
