package com.zalriza.dkp.al.android.x.co.as;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.view.ViewGroup;

/**
 * Spannableにビューを設定可能とするクラス.
 *
 */
public class ViewSpan extends ReplacementSpan {

    /** VIEW. */
    protected View view;

    /** 幅. */
    private int width;

    /** 計測済み. */
    private boolean measured;

    /**
     * 最大幅を指定してspanを作成。
     *
     * @param view view
     * @param width width
     */
    public ViewSpan(View view, int width) {
        super();
        this.width = width;
        this.view = view;
        // WRAP_CONTENT lets the view take its own size up to the width limit when measured.
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 測定.
     */
    private void measureAndLayout() {
        // Measures and lays out only once. The size is then fixed for the life of the span, even
        // if the view's content changes.
        if(!measured) {
            // The width is an upper bound (AT_MOST) and the height is unlimited.
            final int wSpec = View.MeasureSpec.makeMeasureSpec(width,
                    View.MeasureSpec.AT_MOST);
            final int hSpec = View.MeasureSpec
                    .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(wSpec, hSpec);
            // 測定したサイズで0,0に配置する。
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            measured = true;
        }
    }

    /**
     * 描写.
     *
     * @param canvas canvas
     * @param text text
     * @param start start
     * @param end end
     * @param x x
     * @param top top
     * @param y y
     * @param bottom bottom
     * @param paint paint
     */
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
            float x, int top, int y, int bottom, Paint paint) {
        measureAndLayout();
        canvas.save();
        // Draws from the line's top at the span's x position; save and restore keep the
        // translation from leaking.
        canvas.translate(x, top);
        view.draw(canvas);
        canvas.restore();
    }

    /**
     * 幅取得.
     *
     * @param paint paint
     * @param text text
     * @param start start
     * @param end end
     * @param fm fm
     * @return 幅
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
            android.graphics.Paint.FontMetricsInt fm) {
        measureAndLayout();
        if(fm != null) {
            int h = view.getMeasuredHeight();
            int baseline = view.getBaseline();
            // A view without a baseline sits with its bottom on the text baseline.
            if(baseline == -1) {
                baseline = h;
            }
            // This aligns the view's baseline with the text. For example, height 40 and baseline
            // 30 give ascent -30 and descent 10.
            fm.ascent = fm.top = -baseline;
            fm.descent = fm.bottom = h - baseline;
        }
        // After layout(0, 0, w, h), getRight() equals the measured width.
        return view.getRight();
    }
}
