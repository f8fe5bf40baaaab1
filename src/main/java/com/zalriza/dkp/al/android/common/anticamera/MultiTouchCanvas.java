/*
 * A custom view that checks for a five-finger placement, redrawn after every touch event.
 * onTouchEvent copies each pointer's position into a reused list of Points and asks for a redraw.
 * onDraw then sorts those points into three zones computed from the size stored by onMeasure: a
 * bottom band, a top-right corner and the right end of a band centred vertically. Until three
 * bottom touches, one top-right touch and one middle-right touch are present, it draws rings under
 * the fingers, three hint bitmaps and a step-dependent instruction. It reports the outcome to the
 * status listener on every draw.
 */
package com.zalriza.dkp.al.android.common.anticamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.zalriza.dkp.al.android.R;

import java.util.ArrayList;
import java.util.List;

public class MultiTouchCanvas extends View {

    private int width = 0;
    private int height = 0;

    float lowerRatio = 0.7f; // if tap is below this, count as a "down tap"
    float upperRatio = 0.2f; // if tap is above this (and right of rightRatio), count as an "up tap"
    float rightRatio = 0.8f;
    /**
     * Height of the vertically centred band, as a fraction of the view height; with height 1000
     * the band spans y 400 to 600.
     */
    float centerBandRatio = 0.2f;
    /**
     * Fraction of the width that a middle-band touch must lie to the right of.
     */
    float rightBandRatio = 0.8f;

    private Bitmap bottomBitmap = null;
    private Bitmap topRightBitmap = null;
    private Bitmap middleRightBitmap = null;
    private Paint textPaint = null;
    private float textSize = 0;

    private Paint paint = new Paint();
    private int circleRadius; //20 dp
    private List<Point> touchPoints = new ArrayList<>();

    private int[] brightColors = {0xFFFFFFFF, 0xFFFF4040, 0xFF40FF40, 0xFF4040FF, 0xFFFF40FF, 0xFFFFFF40, 0xFF40FFFF};
    /**
     * Ring colours picked by pointer index modulo 7, so pointer 8 reuses the first colour.
     */
    private int[] darkColors = {0xFFA0A0A0, 0xFFA00000, 0xFF00A000, 0xFF0000A0, 0xFFA000A0, 0xFFA0A000, 0xFF00A0A0};

    /**
     * Number of pointers in the latest event, and 0 after the last finger lifts; onDraw only reads
     * this many entries of touchPoints.
     */
    private int touchCount;

    private MultiTouchCanvas.MultiTouchStatusListener
            statusListener;

    /**
     * Called from onDraw on every redraw, whether or not the placement has succeeded.
     */
    public interface MultiTouchStatusListener {
        public void onTouchStateChanged(boolean isSuccess, List<Point> touchPoints, int touchCount, int width, int height);
    }

    private Context context;

    public void setStatusListener(MultiTouchStatusListener l) {
        this.statusListener = l;
    }

    public MultiTouchCanvas(Context context) {
        super(context);
        this.context = context;
        initPaintAndPoints();
        initBitmapsAndText();
    }

    public MultiTouchCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaintAndPoints();
        initBitmapsAndText();
    }

    public MultiTouchCanvas(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaintAndPoints();
        initBitmapsAndText();
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // Zone limits for a 600 by 1000 view: a touch counts as down below y 700, as up above
            // y 200 with x over 480, and as middle between y 400 and 600 with x over 480.
            double lowerBarLevel = (double) (height * lowerRatio);
            double upperBarLevel = (double) (height * upperRatio);
            double rightBarLevel = (double) (width * rightRatio);
            double centerHeight = height;
            double centerBandHeight = height * centerBandRatio;
            double rightBandWidth = width * rightBandRatio;

            // height / 2 is integer division, so an odd height of 1001 centres the band on 500.
            double centerBandUpperBound = height / 2 - (height * centerBandRatio) / 2;
            double centerBandLowerBound = height / 2 + (height * centerBandRatio) / 2;

            boolean result = false;

            int downCount = 0, upCount = 0, middleCount = 0;
            for (int i = 0; i < touchCount; i++) {
                int y = touchPoints.get(i).y;
                int x = touchPoints.get(i).x;
                // The else-if chain puts each point in at most one zone, and the bottom check runs
                // first, so a low point on the right edge counts only as down.
                if (lowerBarLevel < y) {
                    downCount++;
                } else if (upperBarLevel > y && rightBarLevel < x) {
                    upCount++;
                } else if (centerBandUpperBound < y && centerBandLowerBound > y && rightBandWidth < x) {
                    middleCount++;
                }
            }

            // Since each point counts in at most one zone, 3 + 1 + 1 already needs five touches;
            // the extra touchCount check still accepts more fingers than that.
            if (touchCount >= 5 && downCount >= 3 && upCount >= 1 && middleCount >= 1) result = true;

            PorterDuff.Mode mode = PorterDuff.Mode.OVERLAY;
            canvas.drawColor(0x00000000, mode);

            if (!result) {
                for (int i = 0; i < touchCount; i++) {
                    Point point = touchPoints.get(i);
                    paint.setColor(darkColors[i % darkColors.length]);
                    // The coloured disc is 5/4 of the radius and the white disc drawn over it is
                    // the full radius; at 40 px this leaves a 10 px coloured ring.
                    canvas.drawCircle(point.x, point.y, circleRadius * 5.0f / 4.0f, paint);
                    paint.setColor(0xFFFFFFFF);
                    canvas.drawCircle(point.x, point.y, circleRadius, paint);

                }

                Bitmap drawBitmap = bottomBitmap;
                // Zones use the measured width and height, while the hint bitmaps are placed from
                // the canvas size: bottom centre, top right corner and right edge centred
                // vertically.
                canvas.drawBitmap(drawBitmap, canvas.getWidth() / 2 - drawBitmap.getWidth() / 2, canvas.getHeight() - drawBitmap.getHeight(), null);

                canvas.drawBitmap(topRightBitmap, canvas.getWidth() - topRightBitmap.getWidth(), 0, null);
                canvas.drawBitmap(middleRightBitmap, canvas.getWidth() - middleRightBitmap.getWidth(), canvas.getHeight() / 2 - middleRightBitmap.getHeight() / 2, null);

                int x = canvas.getWidth() / 2;
                // ascent is negative and descent positive, so subtracting their average moves the
                // baseline until the first text line is centred on the canvas middle.
                int y = (int) (canvas.getHeight() / 2 - ((textPaint.descent() + textPaint.ascent()) / 2));
                String explanation = getResources().getString(R.string.cv_multi_point_explanation_default);
                // Instruction by progress: one or two bottom touches select their own strings,
                // three select a string for the missing middle or top touch, and any other count
                // keeps the default.
                if (downCount == 0) explanation = getResources().getString(R.string.cv_multi_point_explanation_default);
                else if (downCount == 1) explanation = getResources().getString(R.string.cv_multi_point_explanation_three);
                else if (downCount == 2) explanation = getResources().getString(R.string.cv_multi_point_explanation_two);
                else if (downCount == 3) {
                    if (middleCount != 1) explanation = getResources().getString(R.string.cv_multi_point_explanation_fourth);
                    else if (upCount != 1) explanation = getResources().getString(R.string.cv_multi_point_explanation_fifth);
                }

                for (String line : explanation.split("\n")) {
                    canvas.drawText(line, x, y, textPaint);
                    // Each further line moves down by one full line height, descent minus ascent.
                    y += textPaint.descent() - textPaint.ascent();
                }

            }

            // The listener gets the same list this view keeps writing to, along with the measured
            // size used for the zones.
            if (statusListener != null)
                statusListener.onTouchStateChanged(result, touchPoints, touchCount, width, height);
        } catch (Exception e) {

        }
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        try {
            event.getActionIndex();
            int action = event.getActionMasked();
            int size = event.getPointerCount();
            // The pointer count still includes a finger that is lifting in this event.
            touchCount = size;

            // The list is emptied when the last finger lifts, so the first event of the next
            // gesture rebuilds the 20 reused points before any coordinates are written.
            if (touchPoints.size() == 0) {
                initPaintAndPoints();
                initBitmapsAndText();
            }

            for (int i = 0; i < size; i++) {
                // Pointer i's coordinates go into entry i, truncated to whole pixels.
                touchPoints.get(i).x = (int) event.getX(i);
                touchPoints.get(i).y = (int) event.getY(i);
            }

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    touchCount = size;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A count of 1 on an up event means the last finger is leaving; with more
                    // fingers down the points are kept and only the redraw follows.
                    if (size == 1 || action == MotionEvent.ACTION_CANCEL) {
                        touchPoints.clear();
                        touchCount = 0;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                default:
                    break;
            }

            // postInvalidate schedules onDraw, where the zone check and listener call happen.
            postInvalidate();
        } catch (Exception e) {

        }
        return true;
    }

    private void initPaintAndPoints() {
        try {
            // For example a density of 3 gives a 60 px radius.
            circleRadius = (int) (20 * getResources().getDisplayMetrics().density); //20 dp

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFFFFFFF);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(3);

            // Each call appends 20 new points, and it only runs while the list is empty.
            for (int i = 0; i < 20; i++) {
                Point point = new Point();
                touchPoints.add(point);
            }
        } catch (Exception e) {

        }
    }

    private void initBitmapsAndText() {
        try {
            bottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lower);
            topRightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.upper);
            middleRightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.middle);

            textPaint = new Paint();
            // Black text at alpha 200, centred on the x passed to drawText.
            textPaint.setARGB(200, 0, 0, 0);
            textPaint.setTextAlign(Paint.Align.CENTER);
            // 15 dp converted to pixels, for example 30 px at density 2.
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
            textPaint.setTextSize(textSize);
        } catch (Exception e) {

        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
            // These stored sizes drive the zone limits in onDraw.
            width = getMeasuredWidth();
            height = getMeasuredHeight();
        } catch (Exception e) {

        }
    }

}
