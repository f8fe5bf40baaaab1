package com.zalriza.dkp.al.android.chat.utils.image;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;

/**
 * Image helpers of the chat.
 */
public class ImageUtils {
    /** A copy of the drawable tinted with the colour. */
    public static Drawable changeDrawableColor(Context context, @ColorRes int color, @DrawableRes int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        drawable.setColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }
}
