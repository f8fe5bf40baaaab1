package com.zalriza.dkp.al.android.work;

import org.json.JSONObject;

/**
 * One entry of a box's key-request list; keys a..o in getter order.
 */
public class KeyRequestListItem {

    private JSONObject item;

    public KeyRequestListItem(JSONObject item) {
        this.item = item;
    }

    public final String getSeq() {
        return item.optString("a", null);
    }

    public final String getInstallSeq() {
        return item.optString("b", null);
    }

    public final String getPastTime() {
        return item.optString("c", null);
    }

    public final String getStatus() {
        return item.optString("d", null);
    }

    public final String getFilter() {
        return item.optString("e", null);
    }

    public final String getName() {
        return item.optString("f", null);
    }

    public final String getDetail() {
        return item.optString("g", null);
    }

    public final String getPeriodStart() {
        return item.optString("h", null);
    }

    public final String getPeriodEnd() {
        return item.optString("i", null);
    }

    public final String getRequestName() {
        return item.optString("j", null);
    }

    public final String getRequestInfo() {
        return item.optString("k", null);
    }

    public final String getRequestMemo() {
        return item.optString("l", null);
    }

    public final String getRequestDate() {
        return item.optString("m", null);
    }

    public final String getRequesterName() {
        return item.optString("n", null);
    }

    public final String getRequesterInfo() {
        return item.optString("o", null);
    }

}
