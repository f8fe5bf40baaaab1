package com.zalriza.dkp.al.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;

import com.zalriza.dkp.al.android.common.docmulti.FileChooserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

/** The EasyBox family (SC023 PDF, SC024 audio, SC025 video, SC026 photo) boxes a file and hands the code back to EasyBox. */
@RunWith(RobolectricTestRunner.class)
public class EasyBoxFamilyTest {

    private ScreenFlow flow;

    @Before
    public void setUp() throws Exception {
        flow = new ScreenFlow();
        flow.account("01012345678", "Kim");
        shadowOf(flow.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        flow.app.saveLastBoxLockType(2);
        TransBoxApplication.easyBoxResultReady = false;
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

        // as EasyBox's openBoxSetupActivity starts it
        SC023Activity pdfBox = flow.open(SC023Activity.class, flow.intent(SC023Activity.class));
        flow.click(pdfBox, R.id.sc023_button_file_pick);
        Intent chooser = flow.startedForResult(pdfBox, FileChooserActivity.class, 103);
        Intent picked = new Intent().putExtra("FileName", pdf.getPath());
        shadowOf(pdfBox).receiveResult(chooser, Activity.RESULT_OK, picked);
        flow.settle(pdfBox);

        handsBackTheCode(pdfBox, R.id.sc023_button_transbox);
    }

    /** Sends the box (10011) and checks that its code and URL are handed to EasyBox and the screen closes. */
    private void handsBackTheCode(Activity screen, int submit) throws Exception {
        flow.click(screen, submit);
        // the work is run by hand: the application keeps the handed-back values only 3 s
        Intent work = flow.startedForResult(screen, TransBoxWorkActivity.class, 10011);
        TransBoxWorkActivity worker = Robolectric.buildActivity(TransBoxWorkActivity.class, work).setup().get();
        flow.untilFinishing(worker);
        assertEquals(Activity.RESULT_OK, shadowOf(worker).getResultCode());
        shadowOf(screen).receiveResult(work, Activity.RESULT_OK, shadowOf(worker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TransBoxApplication.easyBoxResultReady);
        assertTrue(screen.isFinishing());
        assertTrue(flow.app.getTempFirst(), flow.app.getTempFirst().length() >= 24);
        assertTrue(flow.app.getTempSecond().startsWith("http"));
    }

    @Test
    public void audioBoxCodeGoesBackToEasyBox() throws Exception {
        File mp3 = EasyBoxMakeTest.file(flow, "song.mp3", new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
        SC024Activity audio = flow.open(SC024Activity.class, flow.intent(SC024Activity.class));
        flow.click(audio, R.id.button_file_pick);
        Intent chooser = flow.startedForResult(audio, FileChooserActivity.class, 103);
        shadowOf(audio).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("FileName", mp3.getPath()));
        flow.settle(audio);
        handsBackTheCode(audio, R.id.button_lock);
    }

    @Test
    public void videoBoxCodeGoesBackToEasyBox() throws Exception {
        File mp4 = EasyBoxMakeTest.file(flow, "clip.mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        ShadowMediaMetadataRetriever.addMetadata(mp4.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(mp4.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        // the source popup opens by itself
        SC025Activity video = flow.open(SC025Activity.class, flow.intent(SC025Activity.class));
        flow.clickInDialog(video, R.id.option2);
        Intent gallery = EasyBoxMakeTest.startedFor(video, 4);
        shadowOf(video).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mp4)));
        flow.settle(video);
        handsBackTheCode(video, R.id.sc025_okbutton);
    }

    @Test
    public void photoBoxCodeGoesBackToEasyBox() throws Exception {
        SC026Activity photo = flow.open(SC026Activity.class, flow.intent(SC026Activity.class));
        flow.clickInDialog(photo, R.id.option2);
        Intent gallery = EasyBoxMakeTest.startedFor(photo, 1);
        shadowOf(photo).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(EasyBoxMakeTest.png(flow.app))));
        flow.settle(photo);
        handsBackTheCode(photo, R.id.bt_sc026_submit);
    }
}
