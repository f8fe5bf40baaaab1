/*
 * Abstracts where a PDF comes from: each implementation opens its stored input as a PdfDocument
 * through the given PdfiumCore and password.
 */
package com.zalriza.dkp.al.android.common.pdfview.source;

import android.content.Context;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.IOException;

/**
 * Interface that handles opening PdfDocument
 */
public interface DocumentSource {

    PdfDocument openDocument(Context context, PdfiumCore core, String password) throws IOException;
}
