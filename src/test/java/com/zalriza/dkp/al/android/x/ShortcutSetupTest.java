package com.zalriza.dkp.al.android.x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.service.ShortCutMenuService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** X019 turns the shortcut menu (EasyBox) on and off, and sends the user to the overlay permission it needs. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutSetupTest {

    @Test
    public void toggleStartsAndStopsTheShortcutMenu() throws Exception {
        TransBoxApplication app = (TransBoxApplication) RuntimeEnvironment.getApplication();
        ShortCutMenuService.setVisible(app, false);
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        final X019Activity a = Robolectric.buildActivity(X019Activity.class).setup().get();

        a.findViewById(R.id.toggleImageButton).performClick();
        assertTrue(ShortCutMenuService.isVisible(app));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ShortCutMenuService.class.getName(), service.getComponent().getClassName());

        a.findViewById(R.id.toggleImageButton).performClick();
        assertFalse(ShortCutMenuService.isVisible(app));
    }
}
