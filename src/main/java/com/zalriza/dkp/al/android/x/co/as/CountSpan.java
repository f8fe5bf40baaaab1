package com.zalriza.dkp.al.android.x.co.as;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 「+件数」を表示するSpan.
 */
class CountSpan extends ViewSpan {

    /** 表示文字列. */
    String text = "";

    /**
     * COUNT SPAN.
     * @param count count
     * @param context context
     * @param textColor textColor
     * @param textSize textSize (px)
     * @param width width
     */
    CountSpan(final int count, final Context context, final int textColor, final int textSize, final int width) {
        // The text size is in pixels, not sp. The width is the upper bound ViewSpan measures
        // against.
        super(new TextView(context), width);
        TextView tv = ((TextView) super.view);
        tv.setTextColor(textColor);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        setCount(count);
    }

    /**
     * 表示文字変更.
     * @param count count
     */
    void setCount(final int count) {
        // For example, a count of 3 shows "+3". Negative counts show as "+-3".
        this.text = "+" + count;
        ((TextView) super.view).setText(this.text);
    }
}
