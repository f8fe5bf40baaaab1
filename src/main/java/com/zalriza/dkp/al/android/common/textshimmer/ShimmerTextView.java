package com.zalriza.dkp.al.android.common.textshimmer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text a light band sweeps across while a Shimmer runs on it.
 */
public class ShimmerTextView extends TextView {

    private LinearGradient gradient;
    private final Matrix gradientMatrix = new Matrix();
    private float gradientX = 0f;
    private boolean shimmering = false;

    public ShimmerTextView(Context context) {
        super(context);
    }

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShimmerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getGradientX() {
        return gradientX;
    }

    public void setGradientX(float gradientX) {
        this.gradientX = gradientX;
        invalidate();
    }

    public boolean isShimmering() {
        return shimmering;
    }

    public void setShimmering(boolean shimmering) {
        this.shimmering = shimmering;
        if (!shimmering) {
            getPaint().setShader(null);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int base = getCurrentTextColor();
        int light = 0xFFFFFFFF;
        gradient = new LinearGradient(-w, 0, 0, 0, new int[]{base, light, base},
                new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shimmering && gradient != null) {
            gradientMatrix.setTranslate(2 * gradientX, 0);
            gradient.setLocalMatrix(gradientMatrix);
            getPaint().setShader(gradient);
        }
        super.onDraw(canvas);
    }
}
