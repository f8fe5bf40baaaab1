package com.zalriza.dkp.al.android.easybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.zalriza.dkp.al.android.SC00WActivity;
import com.zalriza.dkp.al.android.SC014Activity;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.service.ShortCutMenuService;
import com.zalriza.dkp.al.android.service.TransBoxAccessibilityService;
import com.zalriza.dkp.al.android.work.TransBoxPki;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Arrays;

/** Issue 8 jobs 1 and 2: the floating menu over other apps, and opening a box code seen in another app. */
@RunWith(RobolectricTestRunner.class)
public class EasyBoxTest {

    /** a private ("TA") 24-symbol box code as another app shows it */
    static final String CODE = "AYHTADEXHPTZLADEXHPTZLYA";

    private TransBoxApplication app;

    @Before
    public void setUp() {
        app = (TransBoxApplication) RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        app.saveRegisterComplete(true);
        // the accessibility service is on
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, TransBoxAccessibilityService.class).flattenToString());
    }

    /** The service as the host runs it after ShortCutMenuService.restart, reported as running. */
    private EasyBox startMenu() {
        ShortCutMenuService.restart(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ShortCutMenuService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ShortCutMenuService.class, started).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = started.getComponent();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Collections.singletonList(running));
        idle(100);
        EasyBox box = app.getEasyBox();
        assertNotNull(box);
        return box;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** a finger down and up on the overlay, each delivered on its own */
    private static void tap(EasyBox box) {
        View root = box.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(50);
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(50);
    }

    static AccessibilityEvent event(int type, String pkg, AccessibilityNodeInfo node) {
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        event.setPackageName(pkg);
        shadowOf(event).setSourceNode(node);
        return event;
    }

    static AccessibilityNodeInfo node(String pkg, String className, String text, boolean editable) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setPackageName(pkg);
        node.setClassName(className);
        node.setText(text);
        node.setEditable(editable);
        return node;
    }

    @Test
    public void menuHidesInFrontShowsOnlyOverChosenAppsAndATapOpensSC014() {
        // turned on in SC00P, the app in front
        app.activateListeners();
        EasyBox box = startMenu();
        idle(800);
        assertEquals(View.INVISIBLE, box.getVisibility());

        // auto mode: only over the apps chosen in SC028
        app.saveIsOnWhichApp(true);
        app.saveWhichAppList(new HashSet<String>(Arrays.asList("com.example.chat")));
        app.deactivateListeners();
        idle(800);
        AccessibilityNodeInfo launcher = node("com.android.launcher3", "android.widget.FrameLayout", "", false);
        app.getEasyBox().getAccessibilityEventManager().onAccessibilityEvent(
                event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.android.launcher3", launcher));
        idle(100);
        assertEquals(View.INVISIBLE, box.getVisibility());

        AccessibilityNodeInfo chat = node("com.example.chat", "android.widget.FrameLayout", "", false);
        box.getAccessibilityEventManager().onAccessibilityEvent(
                event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.example.chat", chat));
        idle(100);
        assertEquals(View.VISIBLE, box.getVisibility());

        tap(box);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SC014Activity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("INTENT_FROM_EASYBOX", false));
    }

    @Test
    public void aBoxCodeInAnotherAppsTextOpensSC00W() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        app.getTransBoxAl().setPki(new TransBoxPki("42", keys.getPublic(), keys.getPrivate()));
        EasyBox box = startMenu();
        app.deactivateListeners();
        idle(800);

        AccessibilityNodeInfo message = node("com.example.chat", "android.widget.TextView", "open this: " + CODE, false);
        box.getAccessibilityEventManager().onAccessibilityEvent(
                event(AccessibilityEvent.TYPE_VIEW_CLICKED, "com.example.chat", message));
        idle(50);
        assertEquals(EasyBox.Mode.UnboxingReady, box.getCurrentMode());

        tap(box);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SC00WActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("open this: " + CODE, opened.getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE"));
    }

    @Test
    public void aHiddenMarkNotMeantForThisUserIsRefused() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        app.getTransBoxAl().setPki(new TransBoxPki("42", keys.getPublic(), keys.getPrivate()));
        EasyBox box = startMenu();
        app.deactivateListeners();
        idle(800);

        // a text carrying the four hidden separators of an HC mark, with no ids of this user
        AccessibilityNodeInfo message = node("com.example.chat", "android.widget.TextView",
                "see you\u200d\u200d\u200d\u200d", false);
        box.getAccessibilityEventManager().onAccessibilityEvent(
                event(AccessibilityEvent.TYPE_VIEW_CLICKED, "com.example.chat", message));
        idle(50);
        assertEquals(EasyBox.Mode.UnboxingReady, box.getCurrentMode());

        tap(box);
        idle(50);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        android.app.Dialog refused = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(app.getString(com.zalriza.dkp.al.android.R.string.lbl_oci_cannot_apply),
                ((android.widget.TextView) refused.findViewById(com.zalriza.dkp.al.android.R.id.messageText)).getText().toString());
    }
}
