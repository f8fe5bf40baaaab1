package com.zalriza.dkp.al.android.common.pdfview.listener;

/**
 * Told when another page comes to the top of the view, with its zero-based number and the page count.
 */
public interface OnPageChangeListener {

    void onPageChanged(int page, int pageCount);
}
