package com.zalriza.dkp.al.android.common.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.OverScroller;
import android.widget.RelativeLayout;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.zalriza.dkp.al.android.common.pdfview.listener.OnLoadCompleteListener;
import com.zalriza.dkp.al.android.common.pdfview.listener.OnPageChangeListener;
import com.zalriza.dkp.al.android.common.pdfview.scroll.ScrollHandle;
import com.zalriza.dkp.al.android.common.pdfview.source.ByteArraySource;
import com.zalriza.dkp.al.android.common.pdfview.source.DocumentSource;
import com.zalriza.dkp.al.android.common.pdfview.source.FileSource;
import com.zalriza.dkp.al.android.common.pdfview.util.Constants;
import com.zalriza.dkp.al.android.common.pdfview.util.MathUtils;

import java.io.File;

/**
 * Shows a PDF's pages one under the other, each as wide as the view, and scrolls them vertically
 * (drag and fling). Opened through the builder: fromFile(File) or fromBytes(byte[]), then defaultPage(int),
 * onPageChange(OnPageChangeListener), enableAnnotationRendering(boolean), onLoad(OnLoadCompleteListener),
 * scrollHandle(ScrollHandle), load().
 */
public class PDFView extends RelativeLayout {

    private final PdfiumCore pdfiumCore;
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;
    private final SparseArray<Bitmap> pageCache = new SparseArray<Bitmap>();
    private PdfDocument document;
    private float[] pageHeights = new float[0];
    private float totalHeight;
    private float scrollY;
    private int currentPage = -1;
    private boolean annotations;
    private OnPageChangeListener onPageChangeListener;
    private ScrollHandle scrollHandle;
    private AsyncTask<Void, Void, Object> loadTask;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        pdfiumCore = new PdfiumCore(context);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                stopFling();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                moveTo(scrollY + distanceY, true);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                scroller.fling(0, (int) scrollY, 0, (int) -velocityY, 0, 0, 0, (int) maxScroll());
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(new FileSource(file));
    }

    public Configurator fromBytes(byte[] bytes) {
        return new Configurator(new ByteArraySource(bytes));
    }

    public boolean isSwipeVertical() {
        return true;
    }

    public int getPageCount() {
        return document == null ? 0 : pdfiumCore.getPageCount(document);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public boolean documentFitsView() {
        return totalHeight <= getHeight();
    }

    public void stopFling() {
        scroller.forceFinished(true);
    }

    /** progress: 0 = top of the first page, 1 = bottom of the last page at the view's bottom. */
    public void setPositionOffset(float progress, boolean moveHandle) {
        moveTo(maxScroll() * progress, moveHandle);
    }

    public void recycle() {
        if (loadTask != null) loadTask.cancel(true);
        for (int i = 0; i < pageCache.size(); i++) pageCache.valueAt(i).recycle();
        pageCache.clear();
        if (scrollHandle != null) scrollHandle.destroyLayout();
        scrollHandle = null;
        if (document != null) pdfiumCore.closeDocument(document);
        document = null;
        pageHeights = new float[0];
        totalHeight = 0;
    }

    private float maxScroll() {
        return Math.max(0, totalHeight - getHeight());
    }

    private void moveTo(float y, boolean moveHandle) {
        scrollY = MathUtils.clampFloat(y, 0, maxScroll());
        if (scrollHandle != null && moveHandle && maxScroll() > 0) scrollHandle.setScroll(scrollY / maxScroll());
        updatePage();
        invalidate();
    }

    private void updatePage() {
        if (pageHeights.length == 0) return;
        float top = 0;
        int page = 0;
        float center = scrollY + getHeight() / 2f;
        for (int i = 0; i < pageHeights.length; i++) {
            if (center >= top) page = i;
            top += pageHeights[i];
        }
        if (page != currentPage) {
            currentPage = page;
            if (scrollHandle != null) scrollHandle.setPageNum(page + 1);
            if (onPageChangeListener != null) onPageChangeListener.onPageChanged(page, pageHeights.length);
        }
    }

    private void layoutPages() {
        int width = getWidth();
        if (document == null || width == 0) return;
        int count = pdfiumCore.getPageCount(document);
        pageHeights = new float[count];
        totalHeight = 0;
        for (int i = 0; i < count; i++) {
            float w = pdfiumCore.getPageWidthPoint(document, i);
            float h = pdfiumCore.getPageHeightPoint(document, i);
            pageHeights[i] = w > 0 ? width * h / w : width;
            totalHeight += pageHeights[i];
        }
        for (int i = 0; i < pageCache.size(); i++) pageCache.valueAt(i).recycle();
        pageCache.clear();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float progress = maxScroll() > 0 ? scrollY / maxScroll() : 0;
        layoutPages();
        moveTo(maxScroll() * progress, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && scrollHandle != null) scrollHandle.hideDelayed();
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            moveTo(scroller.getCurrY(), true);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
        if (document == null) return;
        int width = getWidth();
        float top = -scrollY;
        int cacheLimit = Constants.Cache.DEFAULT_CACHE_SIZE;
        for (int i = 0; i < pageHeights.length; i++) {
            float bottom = top + pageHeights[i];
            if (bottom > 0 && top < getHeight()) {
                Bitmap page = pageCache.get(i);
                if (page == null && pageCache.size() < cacheLimit) {
                    page = Bitmap.createBitmap(width, Math.max(1, (int) pageHeights[i]), Bitmap.Config.ARGB_8888);
                    pdfiumCore.openPage(document, i);
                    pdfiumCore.renderPageBitmap(document, page, i, 0, 0, page.getWidth(), page.getHeight(), annotations);
                    pageCache.put(i, page);
                }
                if (page != null) canvas.drawBitmap(page, 0, top, null);
            }
            top = bottom;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    public class Configurator {

        private final DocumentSource source;
        private int defaultPage = 0;
        private OnPageChangeListener pageChangeListener;
        private OnLoadCompleteListener loadCompleteListener;
        private boolean renderAnnotations = false;
        private ScrollHandle handle;

        private Configurator(DocumentSource source) {
            this.source = source;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.pageChangeListener = listener;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            this.renderAnnotations = annotationRendering;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.loadCompleteListener = listener;
            return this;
        }

        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            this.handle = scrollHandle;
            return this;
        }

        /** Opens the document off the UI thread, then shows it at the default page. */
        public void load() {
            recycle();
            onPageChangeListener = pageChangeListener;
            annotations = renderAnnotations;
            loadTask = new AsyncTask<Void, Void, Object>() {
                @Override
                protected Object doInBackground(Void... params) {
                    try {
                        return source.openDocument(getContext(), pdfiumCore, null);
                    } catch (Throwable t) {
                        return t;
                    }
                }

                @Override
                protected void onPostExecute(Object result) {
                    if (!(result instanceof PdfDocument)) {
                        if (result instanceof Throwable) ((Throwable) result).printStackTrace();
                        return;
                    }
                    document = (PdfDocument) result;
                    currentPage = -1;
                    layoutPages();
                    if (handle != null) {
                        scrollHandle = handle;
                        handle.setupLayout(PDFView.this);
                    }
                    if (loadCompleteListener != null) loadCompleteListener.loadComplete(pdfiumCore.getPageCount(document));
                    jumpTo(defaultPage);
                }
            };
            loadTask.execute();
        }
    }

    private void jumpTo(int page) {
        float top = 0;
        for (int i = 0; i < page && i < pageHeights.length; i++) top += pageHeights[i];
        moveTo(top, true);
        if (currentPage < 0) {
            // not laid out yet: the default page is the current one
            currentPage = Math.max(0, Math.min(page, getPageCount() - 1));
            if (scrollHandle != null) scrollHandle.setPageNum(currentPage + 1);
            if (onPageChangeListener != null) onPageChangeListener.onPageChanged(currentPage, getPageCount());
        }
        invalidate();
    }
}
