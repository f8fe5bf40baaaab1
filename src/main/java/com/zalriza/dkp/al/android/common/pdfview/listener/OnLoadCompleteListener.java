package com.zalriza.dkp.al.android.common.pdfview.listener;

/**
 * Told when the document has been opened: a(number of pages).
 */
public interface OnLoadCompleteListener {

    void a(int nbPages);
}
