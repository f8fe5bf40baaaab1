package com.zalriza.dkp.al.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BasicAppCompatActivityTest {

    public static class Screen extends BasicAppCompatActivity {
    }

    @Test
    public void homeKeyEndsTheSessionAndClosesEveryScreen() {
        Screen first = Robolectric.buildActivity(Screen.class).setup().get();
        Screen second = Robolectric.buildActivity(Screen.class).setup().get();
        TransBoxApplication.sessionStarted = true;

        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(TransBoxApplication.sessionStarted);
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }

    @Test
    public void failedAppAuthenticationLeadsToTheVerificationWithoutSkip() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();

        screen.getHandlerForTransBoxWork().sendEmptyMessage(2);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SC003Activity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("SHOW_SKIP", true));
    }

    @Test
    public void backFromSettingsAsksAgainUnderTheCameraAndAudioCode() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        controller.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        screen.CURRENT_PERMISSION_TYPE = screen.PERMISSIONS_TYPE_CAMERA_RECORD_AUDIO;
        screen.mGotoPermission = true;

        controller.resume();

        assertEquals(screen.PERMISSIONS_TYPE_CAMERA_RECORD_AUDIO,
                shadowOf(screen).getLastRequestedPermission().requestCode);
    }
}
