/*
 * Draws a draggable page-number handle on one edge of a PDFView that follows the document's scroll
 * position and, when dragged, sets it. setupLayout must run first, because it attaches the handle
 * and stores the PDFView that every other method reads. setScroll moves the handle from a position
 * fraction, while onTouchEvent moves it from the finger through setPosition and passes a fraction
 * back via setPositionOffset. It starts hidden, shows on the first setScroll, and hides one second
 * after hideDelayed unless setScroll or a touch cancels the posted Runnable.
 */
package com.zalriza.dkp.al.android.common.pdfview.scroll;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.common.pdfview.PDFView;
import com.zalriza.dkp.al.android.common.pdfview.util.Util;

public class DefaultScrollHandle extends RelativeLayout implements ScrollHandle {

    protected TextView pageText;
    private PDFView pdfView;
    /**
     * relativeOffset is a correction that updateRelativeOffset recomputes after each move and
     * setPosition subtracts; touchOffset is the finger's distance from the handle's leading edge
     * at touch-down.
     */
    private float relativeOffset = 0, touchOffset;
    private boolean reversed;
    private Handler handler = new Handler();
    private Runnable hideRunnable = new Runnable() {
        public void run() {
            try {
                hide();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    protected Context context;

    public DefaultScrollHandle(Context context) {
        this(context, false);
    }

    public DefaultScrollHandle(Context context, boolean reversed) {
        super(context);
        this.context = context;
        this.reversed = reversed;
        pageText = new TextView(context);
        hide();
        setTextColor(Color.BLACK);
        setTextSize(16);
    }

    public void setupLayout(PDFView pdfView) {

        // Sizes in dp: 40 by 65 at the bottom, or the top when reversed, for horizontal swiping,
        // and 65 by 40 at the right, or the left, for vertical swiping; either way the handle is
        // 40 dp along the scroll axis, the length setPosition clamps with.
        int align, width = 40, height = 65;
        Drawable background;

        if (pdfView.isSwipeVertical()) {
            width = 65;
            height = 40;
            if (reversed) {
                align = RelativeLayout.ALIGN_PARENT_LEFT;
                background = ContextCompat.getDrawable(context, R.drawable.default_scroll_handle_left);
            } else {
                align = RelativeLayout.ALIGN_PARENT_RIGHT;
                background = ContextCompat.getDrawable(context, R.drawable.default_scroll_handle_right);
            }
        } else {
            if (reversed) {
                align = RelativeLayout.ALIGN_PARENT_TOP;
                background = ContextCompat.getDrawable(context, R.drawable.default_scroll_handle_top);
            } else {
                align = RelativeLayout.ALIGN_PARENT_BOTTOM;
                background = ContextCompat.getDrawable(context, R.drawable.default_scroll_handle_bottom);
            }
        }

        if (Build.VERSION.SDK_INT < 16) {
            setBackgroundDrawable(background);
        } else {
            setBackground(background);
        }

        LayoutParams lp = new LayoutParams(Util.dpToPx(context, width), Util.dpToPx(context, height));
        lp.setMargins(0, 0, 0, 0);

        LayoutParams tvlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, centring the page number.
        tvlp.addRule(CENTER_IN_PARENT, -1);
        addView(pageText, tvlp);

        lp.addRule(align);
        pdfView.addView(this, lp);

        this.pdfView = pdfView;
    }

    public void destroyLayout() {
        pdfView.removeView(this);
    }

    /**
     * E.g. 0.25 on a 1200 px tall view places the handle at 300 px; a handle that is already
     * visible only has its pending hide cancelled.
     */
    public void setScroll(float position) {
        if (!isVisible()) {
            show();
        } else {
            handler.removeCallbacks(hideRunnable);
        }
        setPosition((pdfView.isSwipeVertical() ? pdfView.getHeight() : pdfView.getWidth()) * position);
    }

    private void setPosition(float pos) {
        if (Float.isInfinite(pos) || Float.isNaN(pos)) {
            return;
        }
        float pdfViewSize, scroll;
        if (pdfView.isSwipeVertical()) {
            pdfViewSize = pdfView.getHeight();
        } else {
            pdfViewSize = pdfView.getWidth();
        }

        scroll = pos - relativeOffset;
        // Keeps the handle fully inside: at density 2 on a 1000 px view the edge is clamped to
        // 0..920 px.
        if (scroll < 0) {
            scroll = 0;
        } else if (scroll > pdfViewSize - Util.dpToPx(context, 40)) {
            scroll = pdfViewSize - Util.dpToPx(context, 40);
        }

        if (pdfView.isSwipeVertical()) {
            setY(scroll);
        } else {
            setX(scroll);
        }

        updateRelativeOffset();

        invalidate();
    }

    private void updateRelativeOffset() {
        float offset, size, viewSize;
        if (pdfView.isSwipeVertical()) {
            offset = getY();
            size = getHeight();
            viewSize = pdfView.getHeight();
        } else {
            offset = getX();
            size = getWidth();
            viewSize = pdfView.getWidth();
        }
        // Rescales edge plus old correction from view length to handle length: y 300, old offset
        // 0, view 1000 px and handle 80 px give 24, which onTouchEvent divides by 80 to send 0.3.
        relativeOffset = (offset + relativeOffset) / viewSize * size;
    }

    public void hideDelayed() {
        handler.postDelayed(hideRunnable, 1000);
    }

    public void setPageNum(int pageNum) {
        String text = String.valueOf(pageNum);
        if (!pageText.getText().equals(text)) {
            pageText.setText(text);
        }
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    public void setTextColor(int color) {
        pageText.setTextColor(color);
    }

    public void setTextSize(int size) {
        pageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    private boolean canScroll() {
        // Drags are taken only after setupLayout, with pages loaded and a document larger than the
        // view; otherwise the default handling runs.
        return pdfView != null && pdfView.getPageCount() > 0 && !pdfView.documentFitsView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canScroll()) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Stops any fling and the pending hide, then records where on the handle the
                // finger landed, so the move below leaves the handle in place.
                pdfView.stopFling();
                handler.removeCallbacks(hideRunnable);
                if (pdfView.isSwipeVertical()) {
                    touchOffset = event.getRawY() - getY();
                } else {
                    touchOffset = event.getRawX() - getX();
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                // Lift or cancel schedules the hide and consumes the event without moving the
                // handle.
                hideDelayed();
                return true;

            case MotionEvent.ACTION_MOVE:
                break;

            default:
                return super.onTouchEvent(event);
        }

        if (pdfView.isSwipeVertical()) {
            // relativeOffset is added only because setPosition subtracts it, so the handle edge
            // lands at the finger minus touchOffset.
            setPosition(event.getRawY() - touchOffset + relativeOffset);
            pdfView.setPositionOffset(relativeOffset / getHeight(), false);
        } else {
            setPosition(event.getRawX() - touchOffset + relativeOffset);
            pdfView.setPositionOffset(relativeOffset / getWidth(), false);
        }

        return true;
    }

}
