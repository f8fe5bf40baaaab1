package com.zalriza.dkp.al.android.work;

import org.json.JSONObject;

/**
 * One key owner of a box (reply field "b" of the sharing request); keys a..i in getter order.
 */
public class BoxDataKeyOwnerListItem {

    private JSONObject item;

    public BoxDataKeyOwnerListItem(JSONObject item) {
        this.item = item;
    }

    public final String getGroupType() {
        return item.optString("a", null);
    }

    public final String getInstallSeq() {
        return item.optString("b", null);
    }

    public final String getUpdateTime() {
        return item.optString("c", null);
    }

    public final String getBoxType() {
        return item.optString("d", null);
    }

    public final String getOwnerCode() {
        return item.optString("e", null);
    }

    public final String getTitle() {
        return item.optString("f", null);
    }

    public final String getDetail() {
        return item.optString("g", null);
    }

    public final String getOwnerId() {
        return item.optString("h", null);
    }

    public final String getShareState() {
        return item.optString("i", null);
    }

}
