package com.zalriza.dkp.al.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherHandsOnToSc000AndAFreshInstallGoesToSetup() {
        TransBoxApplication app = (TransBoxApplication) RuntimeEnvironment.getApplication();
        assertNotNull(TransBoxApplication.prefs);
        assertTrue(app.isTransBoxReady());
        assertNotNull(app.getTB01App());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SC030Activity.class.getName(), launch.getComponent().getClassName());

        SC030Activity sc030 = Robolectric.buildActivity(SC030Activity.class, launch).setup().get();
        Intent toSc000 = shadowOf(sc030).getNextStartedActivity();
        assertEquals(SC000Activity.class.getName(), toSc000.getComponent().getClassName());
        assertTrue(sc030.isFinishing());

        SC000Activity sc000 = Robolectric.buildActivity(SC000Activity.class, toSc000).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent toSc001 = shadowOf(sc000).getNextStartedActivity();
        assertEquals(SC001Activity.class.getName(), toSc001.getComponent().getClassName());
        assertTrue(sc000.isFinishing());
    }

    @Test
    public void aScreenOpenedWithoutTheKeyIsSentBackToTheStart() {
        TransBoxApplication app = (TransBoxApplication) RuntimeEnvironment.getApplication();

        assertTrue(app.checkAndRedirect());

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SC000Activity.class.getName(), next.getComponent().getClassName());
    }
}
