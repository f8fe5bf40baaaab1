package com.zalriza.dkp.al.android.common.whichapps;

import android.content.Context;
import android.util.AttributeSet;

import com.zalriza.dkp.al.android.common.share.ExpandableHeightGridView;

/**
 * The app grid of SC028: a grid that can take the full height of its rows.
 */
public class WhichappGridView extends ExpandableHeightGridView {

    public WhichappGridView(Context context) {
        super(context);
    }

    public WhichappGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
