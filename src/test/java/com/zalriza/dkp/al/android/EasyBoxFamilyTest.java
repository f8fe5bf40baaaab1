package com.zalriza.dkp.al.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zalriza.dkp.al.android.common.docmulti.FileChooserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** Issue 9, job 3: the EasyBox family (SC023, PDF) boxes a file and hands the code back to EasyBox. */
@RunWith(RobolectricTestRunner.class)
public class EasyBoxFamilyTest {

    private ScreenFlow flow;

    @Before
    public void setUp() throws Exception {
        flow = new ScreenFlow();
        flow.account("01012345678", "Kim");
        shadowOf(flow.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    @Test
    public void pdfBoxCodeGoesBackToEasyBox() throws Exception {
        File pdf = new File(flow.app.getCacheDir(), "plan.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4\n1 0 obj << >> endobj\ntrailer << >>\n%%EOF\n".getBytes("US-ASCII"));
        }
        TransBoxApplication.easyBoxResultReady = false;

        // as EasyBox's openBoxSetupActivity starts it
        SC023Activity pdfBox = flow.open(SC023Activity.class, flow.intent(SC023Activity.class));
        flow.click(pdfBox, R.id.sc023_button_file_pick);
        Intent chooser = flow.startedForResult(pdfBox, FileChooserActivity.class, 103);
        Intent picked = new Intent().putExtra("FileName", pdf.getPath());
        shadowOf(pdfBox).receiveResult(chooser, Activity.RESULT_OK, picked);
        flow.settle(pdfBox);

        flow.click(pdfBox, R.id.sc023_button_transbox);
        // the work is run by hand: the application keeps the handed-back values only 3 s
        Intent work = flow.startedForResult(pdfBox, TransBoxWorkActivity.class, 10011);
        TransBoxWorkActivity worker = Robolectric.buildActivity(TransBoxWorkActivity.class, work).setup().get();
        flow.untilFinishing(worker);
        assertEquals(Activity.RESULT_OK, shadowOf(worker).getResultCode());
        shadowOf(pdfBox).receiveResult(work, Activity.RESULT_OK, shadowOf(worker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TransBoxApplication.easyBoxResultReady);
        assertTrue(pdfBox.isFinishing());
        assertTrue(flow.app.getTempFirst(), flow.app.getTempFirst().length() >= 24);
        assertTrue(flow.app.getTempSecond().startsWith("http"));
    }
}
