package com.zalriza.dkp.al.android.common.pdfview.listener;

/**
 * Told when the document has been opened, with its number of pages.
 */
public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
