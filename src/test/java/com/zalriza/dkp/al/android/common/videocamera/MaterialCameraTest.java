package com.zalriza.dkp.al.android.common.videocamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** Record a video for a box (SC00A's recorder button, request 7176). */
@RunWith(RobolectricTestRunner.class)
public class MaterialCameraTest {

    @Before
    public void forgetOtherTestsFolders() {
        com.zalriza.dkp.al.android.ScreenFlow.forgetFileProviderFolders();
    }

    @Test
    public void theRecordedFileComesBackAsAFileUri() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        File saveDir = new File(screen.getFilesDir(), "transbox/videocamera");
        MaterialCamera camera = new MaterialCamera(screen);
        camera.setSaveDir(saveDir);
        camera.setMaxDuration(60.0F);
        camera.start(7176);

        ShadowActivity.IntentForResult toCapture = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(7176, toCapture.requestCode);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, toCapture.intent).setup().get();

        ShadowActivity.IntentForResult toCamera = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, toCamera.intent.getAction());
        assertEquals(60, toCamera.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        Uri output = toCamera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);

        // the camera app records into the file it was given
        File recorded = new File(saveDir, output.getLastPathSegment());
        FileOutputStream out = new FileOutputStream(recorded);
        out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        out.close();
        shadowOf(capture).receiveResult(toCamera.intent, Activity.RESULT_OK, new Intent());

        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals(recorded.getPath(), shadowOf(capture).getResultIntent().getData().getPath());
    }

    @Test
    public void aCameraThatRecordsNothingReportsTheError() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        MaterialCamera camera = new MaterialCamera(screen);
        camera.setSaveDir(new File(screen.getFilesDir(), "transbox/videocamera"));
        camera.start(7176);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        Intent toCamera = shadowOf(capture).getNextStartedActivityForResult().intent;

        shadowOf(capture).receiveResult(toCamera, Activity.RESULT_OK, new Intent());

        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
        assertNotNull(shadowOf(capture).getResultIntent().getSerializableExtra(MaterialCamera.ERROR_EXTRA));
    }
}
