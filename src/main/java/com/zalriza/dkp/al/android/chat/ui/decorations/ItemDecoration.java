package com.zalriza.dkp.al.android.chat.ui.decorations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Draws the supplied drawable as a divider along the bottom of every visible row, inset from the
 * left edge.
 */
public class ItemDecoration extends DividerItemDecoration {

    private final Rect mBounds = new Rect();

    private Drawable mDivider;
    private Context mContext;

    public ItemDecoration(Context context, int orientation, Drawable divider) {
        super(context, orientation);
        mContext = context;
        mDivider = divider;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        c.save();
        // Dividers start 56dp in and run to the parent's right edge; at a densityDpi of 320 the inset
        // is 56 * 320 / 160 = 112 px.
        final int left = convertDpToPx(56);
        final int right = parent.getWidth();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, mBounds);

            // Adding the child's translation makes the divider follow a row while it animates; the
            // divider ends at the decorated bottom edge.
            final int bottom = mBounds.bottom + Math.round(ViewCompat.getTranslationY(child));
            final int top = bottom - mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
        c.restore();
    }

    /**
     * Converts the distance in device pixels. Adjusts the input size value
     * based on the densityDpi value for the device.
     *
     * @param sizeInDp the size designator in pixels.
     * @return the corresponding adjusted sized represented in a 160ppi base device.
     */
    private int convertDpToPx(final int sizeInDp) {
        // This scales by the density bucket (densityDpi), matching the usual dp conversion.
        final float adjusterValue = (float) sizeInDp * ((float) mContext.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(adjusterValue);
    }

}
