package com.zalriza.dkp.al.android.common.picviewhscroll;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A picture that fits the view and can be zoomed (pinch, or double tap between 1x and 3x) and
 * panned while zoomed; at 1x the pager keeps the swipes.
 */
public class PictureZoomPhotoView extends ImageView {

    private static final float MAX_SCALE = 3f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PictureZoomPhotoView(Context context) {
        this(context, null);
    }

    public PictureZoomPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * detector.getScaleFactor()));
                float factor = target / getScale();
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (getScale() <= 1f) return false;
                zoomMatrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onDoubleTap(final MotionEvent e) {
                final float target = getScale() > 1f ? 1f : MAX_SCALE;
                final float start = getScale();
                final long startTime = System.currentTimeMillis();
                PictureZoomCompat.postFrame(PictureZoomPhotoView.this, new Runnable() {
                    @Override
                    public void run() {
                        float t = Math.min(1f, (System.currentTimeMillis() - startTime) / 200f);
                        float wanted = start + (target - start) * t;
                        float factor = wanted / getScale();
                        zoomMatrix.postScale(factor, factor, e.getX(), e.getY());
                        apply();
                        if (t < 1f) PictureZoomCompat.postFrame(PictureZoomPhotoView.this, this);
                    }
                });
                return true;
            }
        });
    }

    public float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        zoomMatrix.reset();
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        boolean handled = gestureDetector.onTouchEvent(event);
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
        super.onTouchEvent(event);
        return true;
    }

    private void fit() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) return;
        baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        apply();
    }

    private void apply() {
        Drawable d = getDrawable();
        if (d != null && getScale() <= 1f) zoomMatrix.reset();
        if (d != null && d.getIntrinsicWidth() > 0) {
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(zoomMatrix);
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = 0, dy = 0;
            if (rect.width() <= getWidth()) dx = (getWidth() - rect.width()) / 2 - rect.left;
            else if (rect.left > 0) dx = -rect.left;
            else if (rect.right < getWidth()) dx = getWidth() - rect.right;
            if (rect.height() <= getHeight()) dy = (getHeight() - rect.height()) / 2 - rect.top;
            else if (rect.top > 0) dy = -rect.top;
            else if (rect.bottom < getHeight()) dy = getHeight() - rect.bottom;
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }
}
