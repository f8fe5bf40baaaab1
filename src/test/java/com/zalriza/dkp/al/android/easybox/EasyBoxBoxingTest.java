package com.zalriza.dkp.al.android.easybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.provider.Settings;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.SC005Activity;
import com.zalriza.dkp.al.android.ScreenFlow;
import com.zalriza.dkp.al.android.service.TransBoxAccessibilityService;
import com.zalriza.dkp.al.android.shortcut.PopupBoxingConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/** Text typed in another app is boxed from EasyBox and the box text written back. */
@RunWith(RobolectricTestRunner.class)
public class EasyBoxBoxingTest {

    private ScreenFlow flow;

    @Before
    public void setUp() throws Exception {
        flow = new ScreenFlow();
        flow.account("01012345678", "Kim");
        ShadowSettings.setCanDrawOverlays(true);
        // the accessibility service is on
        Settings.Secure.putString(flow.app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(flow.app, TransBoxAccessibilityService.class).flattenToString());
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void typedTextIsBoxedAndTheBoxTextWrittenIntoTheField() throws Exception {
        // the PIN was entered a moment ago, so boxing needs no unlock first
        flow.app.saveLastPinLockSuccessTime();
        EasyBox box = new EasyBox(flow.app);
        flow.app.setEasyBox(box);
        idle(50);

        final AccessibilityNodeInfo field = EasyBoxTest.node("com.example.chat", "android.widget.EditText", "meet me at seven", true);
        // the other app sets the text EasyBox hands to its field
        final String[] written = EasyBoxTest.written(field);
        box.getAccessibilityEventManager().onAccessibilityEvent(
                EasyBoxTest.event(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED, "com.example.chat", field));
        idle(50);
        assertEquals(EasyBox.Mode.BoxingReady, box.getCurrentMode());

        EasyBoxTest.tap(box);

        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options instanceof PopupBoxingConfig);
        assertEquals("meet me at seven",
                ((android.widget.TextView) options.findViewById(R.id.popupBoxingConfigText)).getText().toString());
        options.findViewById(R.id.popupBoxingConfigSecondButton).performClick();

        // the worker reaches the stand-in server; its answer is written into the field
        flow.until(() -> written[0] != null);
        assertTrue(written[0], written[0].length() > 0 && !written[0].equals("meet me at seven"));
        assertEquals(EasyBox.Mode.MenuNormal, box.getCurrentMode());
    }

    @Test
    public void turningThePinLockOnAsksForThePinBeforeTheNextBoxing() throws Exception {
        // the PIN was entered a moment ago; then the user turns the PIN lock on in the settings
        flow.app.saveLastPinLockSuccessTime();
        flow.app.enablePinLock();
        EasyBox box = new EasyBox(flow.app);
        flow.app.setEasyBox(box);
        idle(50);
        box.getAccessibilityEventManager().onAccessibilityEvent(EasyBoxTest.event(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED,
                "com.example.chat", EasyBoxTest.node("com.example.chat", "android.widget.EditText", "meet me at seven", true)));
        idle(50);

        EasyBoxTest.tap(box);

        android.content.Intent next = shadowOf(flow.app).getNextStartedActivity();
        assertEquals(SC005Activity.class.getName(), next == null ? null : next.getComponent().getClassName());
    }
}
