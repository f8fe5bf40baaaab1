package com.zalriza.dkp.al.android.x;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class XBasicAppCompatActivityTest {

    public static class Screen extends XBasicAppCompatActivity {
    }

    @Test
    public void backFromSettingsAsksAgainUnderTheCameraAndAudioCode() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        controller.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        screen.pendingRequestCode = screen.cameraAudioRequestCode;
        screen.permissionPending = true;

        controller.resume();

        assertEquals(screen.cameraAudioRequestCode, shadowOf(screen).getLastRequestedPermission().requestCode);
    }
}
