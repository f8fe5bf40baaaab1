package com.zalriza.dkp.al.android.sc00a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.common.obj.ObjSerializableWrapper;
import com.zalriza.dkp.al.android.common.pdfview.PDFView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** A chosen PDF is previewed before boxing and handed back (SC020's file preview). */
@RunWith(RobolectricTestRunner.class)
public class PDFVIEWActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void previewShowsThePagesAndReturnsTheFile() throws Exception {
        File pdf = folder.newFile("plan.pdf");
        FileOutputStream out = new FileOutputStream(pdf);
        out.write(("%PDF-1.4\n1 0 obj << /Type /Page /MediaBox [0 0 595 842] >> endobj\n"
                + "2 0 obj << /Type /Page /MediaBox [0 0 595 842] >> endobj\n"
                + "3 0 obj << /Type /Page /MediaBox [0 0 842 595] >> endobj\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
        out.close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFVIEWActivity.class);
        intent.putExtra("INTENT_EXTRA_KEY_DISPLAYTYPE", "INTENT_EXTRA_KEY_DISPLAYTYPE_VALUE_FILE");
        intent.putExtra("INTENT_EXTRA_KEY_DISPLAYTYPE_FILE_PATH", pdf.getPath());
        intent.putExtra("INTENT_EXTRA_KEY_DISPLAYTYPE_FILE_NAME", "plan.pdf");
        PDFVIEWActivity preview = Robolectric.buildActivity(PDFVIEWActivity.class, intent).setup().visible().get();

        PDFView pdfView = (PDFView) preview.findViewById(R.id.pdfView);
        for (int i = 0; i < 200 && pdfView.getPageCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertEquals(3, pdfView.getPageCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("plan.pdf 1 / 3", ((TextView) preview.findViewById(R.id.header_title)).getText().toString());

        preview.findViewById(R.id.processButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        ObjSerializableWrapper data = (ObjSerializableWrapper) shadowOf(preview).getResultIntent().getSerializableExtra("data");
        assertEquals(1, data.getList().size());
        assertEquals(pdf.getPath(), data.getList().get(0).getPath());
    }
}
