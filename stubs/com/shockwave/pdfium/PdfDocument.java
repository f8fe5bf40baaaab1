/*
 * Stand-in for pdfium-android's PdfDocument (com.shockwave.pdfium; not served by Maven Central).
 * An opened document: the page sizes PdfiumCore read from the file. See PdfiumCore.
 */
package com.shockwave.pdfium;

import java.util.List;

public class PdfDocument {

    final List<float[]> pageSizes;

    PdfDocument(List<float[]> pageSizes) {
        this.pageSizes = pageSizes;
    }
}
