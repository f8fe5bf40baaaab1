package com.zalriza.dkp.al.android.common.pdfview.scroll;

import com.zalriza.dkp.al.android.common.pdfview.PDFView;

/**
 * Scroll handle that shows and controls the page position,
 * placed along one edge of the PDF view
 */
public interface ScrollHandle {

    /**
     * Adds the handle to the given PDFView.
     */
    public void setupLayout(PDFView pdfView);

    /**
     * Removes the handle from its parent
     */
    public void destroyLayout();

    /**
     * position is a fraction of the view length along the swipe axis.
     */
    public void setScroll(float position);

    public void hideDelayed();

    public void setPageNum(int pageNum);

    public boolean isVisible();

    public void show();

    public void hide();

}
