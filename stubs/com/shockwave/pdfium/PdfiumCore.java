/*
 * Stand-in for pdfium-android's PdfiumCore (com.shockwave.pdfium), a native PDF renderer that no
 * Maven registry serves. Plain stand-in: it checks the %PDF header, takes the page count and each
 * page's MediaBox from the file's page objects (a document whose pages it can't see counts as one
 * page of US-letter size), and "renders" a page as a blank white area. Only the members this app
 * calls.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfiumCore {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");
    private static final Pattern OBJ_END = Pattern.compile("endobj");

    public PdfiumCore(Context context) {
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        if (data == null) throw new IOException("No data");
        return parse(data);
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(fd);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            return parse(out.toByteArray());
        } finally {
            try {
                in.close();
            } catch (RuntimeException e) {
                // the bytes are read; a descriptor that can't be released here changes nothing
            }
        }
    }

    public int getPageCount(PdfDocument doc) {
        return doc.pageSizes.size();
    }

    public void openPage(PdfDocument doc, int pageIndex) {
        checkPage(doc, pageIndex);
    }

    public int getPageWidthPoint(PdfDocument doc, int pageIndex) {
        checkPage(doc, pageIndex);
        return Math.round(doc.pageSizes.get(pageIndex)[0]);
    }

    public int getPageHeightPoint(PdfDocument doc, int pageIndex) {
        checkPage(doc, pageIndex);
        return Math.round(doc.pageSizes.get(pageIndex)[1]);
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        checkPage(doc, pageIndex);
        Canvas canvas = new Canvas(bitmap);
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(new Rect(startX, startY, startX + drawSizeX, startY + drawSizeY), paint);
    }

    public void closeDocument(PdfDocument doc) {
        doc.pageSizes.clear();
    }

    private static void checkPage(PdfDocument doc, int pageIndex) {
        if (pageIndex < 0 || pageIndex >= doc.pageSizes.size()) {
            throw new IndexOutOfBoundsException("Page " + pageIndex + " of " + doc.pageSizes.size());
        }
    }

    private static PdfDocument parse(byte[] data) throws IOException {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) throw new IOException("File is not a PDF");
        List<float[]> sizes = new ArrayList<float[]>();
        float[] inherited = null;
        Matcher pages = Pattern.compile("/Type\\s*/Pages(?![a-zA-Z])").matcher(text);
        if (pages.find()) inherited = mediaBoxAround(text, pages.start());
        Matcher page = PAGE.matcher(text);
        while (page.find()) {
            float[] size = mediaBoxAround(text, page.start());
            if (size == null) size = inherited;
            sizes.add(size != null ? size : new float[] {612f, 792f});
        }
        if (sizes.isEmpty()) sizes.add(inherited != null ? inherited : new float[] {612f, 792f});
        return new PdfDocument(sizes);
    }

    /** MediaBox of the object holding position at (from its "obj" to its "endobj"), or null. */
    private static float[] mediaBoxAround(String text, int at) {
        int start = text.lastIndexOf(" obj", at);
        Matcher end = OBJ_END.matcher(text);
        int stop = end.find(at) ? end.start() : text.length();
        Matcher box = MEDIA_BOX.matcher(text.substring(Math.max(start, 0), stop));
        if (!box.find()) return null;
        float w = Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1));
        float h = Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2));
        return new float[] {Math.abs(w), Math.abs(h)};
    }
}
