package com.zalriza.dkp.al.android.work;

import org.json.JSONObject;

/**
 * One row of a box list (reply field "a" of the box-list request): "a" is the box id, "value01".."value33" the row values.
 */
public class TransBoxListItem {

    private JSONObject item;

    public TransBoxListItem(JSONObject item) {
        this.item = item;
    }

    public final String getBoxId() {
        return item.optString("a", null);
    }

    public final String getValue01() {
        return item.optString("value01", null);
    }

    public final String getValue02() {
        return item.optString("value02", null);
    }

    public final String getValue03() {
        return item.optString("value03", null);
    }

    public final String getValue04() {
        return item.optString("value04", null);
    }

    public final String getValue05() {
        return item.optString("value05", null);
    }

    public final String getValue06() {
        return item.optString("value06", null);
    }

    public final String getValue07() {
        return item.optString("value07", null);
    }

    public final String getValue08() {
        return item.optString("value08", null);
    }

    public final String getValue09() {
        return item.optString("value09", null);
    }

    public final String getValue10() {
        return item.optString("value10", null);
    }

    public final String getValue11() {
        return item.optString("value11", null);
    }

    public final String getValue12() {
        return item.optString("value12", null);
    }

    public final String getValue13() {
        return item.optString("value13", null);
    }

    public final String getValue14() {
        return item.optString("value14", null);
    }

    public final String getValue15() {
        return item.optString("value15", null);
    }

    public final String getValue16() {
        return item.optString("value16", null);
    }

    public final String getValue17() {
        return item.optString("value17", null);
    }

    public final String getValue18() {
        return item.optString("value18", null);
    }

    public final String getValue19() {
        return item.optString("value19", null);
    }

    public final String getValue20() {
        return item.optString("value20", null);
    }

    public final String getValue21() {
        return item.optString("value21", null);
    }

    public final String getValue22() {
        return item.optString("value22", null);
    }

    public final String getValue23() {
        return item.optString("value23", null);
    }

    public final String getValue24() {
        return item.optString("value24", null);
    }

    public final String getValue25() {
        return item.optString("value25", null);
    }

    public final String getValue26() {
        return item.optString("value26", null);
    }

    public final String getValue27() {
        return item.optString("value27", null);
    }

    public final String getValue28() {
        return item.optString("value28", null);
    }

    public final String getValue29() {
        return item.optString("value29", null);
    }

    public final String getValue30() {
        return item.optString("value30", null);
    }

    public final String getValue31() {
        return item.optString("value31", null);
    }

    public final String getValue32() {
        return item.optString("value32", null);
    }

    public final String getValue33() {
        return item.optString("value33", null);
    }

}
