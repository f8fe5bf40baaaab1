package com.zalriza.dkp.al.android.common.pdfview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.common.anticamera.MultiTouchCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** A box's PDF shown from the bytes a box screen hands over, securely. */
@RunWith(RobolectricTestRunner.class)
public class PDFVIEWActivityTest {

    static final String TWO_PAGES = "%PDF-1.4\n"
            + "1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 /MediaBox [0 0 612 792] >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
            + "4 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
            + "trailer << /Root 1 0 R >>\n%%EOF\n";

    @Test
    public void boxPdfIsShownSecurelyAndRevealedOnlyByTheTouchPattern() throws Exception {
        // as SC00W.openPdfViewer hands it over
        PDFVIEWActivity.pendingPdfData = TWO_PAGES.getBytes(StandardCharsets.ISO_8859_1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFVIEWActivity.class);
        intent.putExtra("INTENT_EXTRA_KEY_DISPLAYTYPE", "INTENT_EXTRA_KEY_DISPLAYTYPE_VALUE_BYTE");
        intent.putExtra("INTENT_EXTRA_KEY_DISPLAYTYPE_FILE_NAME", "plan.pdf");
        intent.putExtra("INTENT_EXTRA_KEY_WATERMARK", "1234");
        intent.putExtra("INTENT_EXTRA_KEY_ISMYBOX", false);
        intent.putExtra("INTENT_EXTRA_KEY_ANTI_CAMERA", "Y");
        PDFVIEWActivity activity = Robolectric.buildActivity(PDFVIEWActivity.class, intent).setup().visible().get();

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertNull("the bytes are not kept for a later launch", PDFVIEWActivity.pendingPdfData);
        TextView watermark = (TextView) activity.findViewById(R.id.pdf_secure_watermark);
        assertEquals(View.VISIBLE, watermark.getVisibility());
        assertEquals("1234", watermark.getText().toString());

        PDFView pdfView = (PDFView) activity.findViewById(R.id.pdf_secure_view);
        for (int i = 0; i < 200 && pdfView.getPageCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals(2, pdfView.getPageCount());
        assertEquals("plan.pdf 1 / 2", ((TextView) activity.findViewById(R.id.pdf_secure_title)).getText().toString());

        View cover = activity.findViewById(R.id.pdf_secure_cover);
        assertEquals(View.VISIBLE, cover.getVisibility());
        activity.findViewById(R.id.pdf_secure_toggle).performClick();
        MultiTouchCanvas canvas = (MultiTouchCanvas) activity.findViewById(R.id.pdf_secure_touch_canvas);
        assertEquals(View.VISIBLE, canvas.getVisibility());
        canvas.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        canvas.layout(0, 0, 1000, 1000);

        // three fingers low, one top right, one middle right: the reveal pattern
        touch(canvas, new float[][] {{200, 900}, {500, 900}, {700, 900}, {900, 100}, {900, 500}});
        assertEquals(View.GONE, cover.getVisibility());
        // one finger lifted: covered again
        touch(canvas, new float[][] {{200, 900}, {500, 900}, {700, 900}, {900, 100}});
        assertEquals(View.VISIBLE, cover.getVisibility());
    }

    /** The fingers as the host hands them to the canvas, then one frame drawn. */
    private static void touch(MultiTouchCanvas canvas, float[][] points) {
        int n = points.length;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent move = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        canvas.dispatchTouchEvent(move);
        canvas.draw(new Canvas(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888)));
    }
}
