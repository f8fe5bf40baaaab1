/*
 * Stand-in for mmin18's RealtimeBlurView (com.github.mmin18.widget; not served by Maven Central),
 * which blurs what lies behind it with RenderScript. Plain stand-in: it covers what lies behind it
 * with an opaque grey layer, so the picture stays hidden while the view is shown. Only the members
 * this app calls.
 */
package com.github.mmin18.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class RealtimeBlurView extends View {

    private float blurRadius = 10f;

    public RealtimeBlurView(Context context) {
        super(context);
    }

    public RealtimeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurRadius(float radius) {
        blurRadius = radius;
        invalidate();
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0x9E, 0x9E, 0x9E));
    }
}
