package com.zalriza.dkp.al.android.common.pdfview.listener;

/**
 * Told when another page comes to the top of the view: a(zero-based page, page count).
 */
public interface OnPageChangeListener {

    void a(int page, int pageCount);
}
