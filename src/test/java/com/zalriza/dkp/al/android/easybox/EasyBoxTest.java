package com.zalriza.dkp.al.android.easybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalriza.dkp.al.android.EasyBoxMakeTest;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.SC00WActivity;
import com.zalriza.dkp.al.android.SC014Activity;
import com.zalriza.dkp.al.android.SC015Activity;
import com.zalriza.dkp.al.android.SC016Activity;
import com.zalriza.dkp.al.android.SC027Activity;
import com.zalriza.dkp.al.android.SC031Activity;
import com.zalriza.dkp.al.android.ScreenFlow;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.TransBoxWorkActivity;
import com.zalriza.dkp.al.android.service.ShortCutMenuService;
import com.zalriza.dkp.al.android.service.TransBoxAccessibilityService;
import com.zalriza.dkp.al.android.work.TransBoxPki;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Arrays;

/** The floating menu over other apps, and opening a box code seen in another app. */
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
    static void tap(EasyBox box) {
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

    /** The text EasyBox hands to the other app's field (its ACTION_SET_TEXT), in [0] once written. */
    static String[] written(AccessibilityNodeInfo field) {
        final String[] written = new String[1];
        shadowOf(field).setOnPerformActionListener(new ShadowAccessibilityNodeInfo.OnPerformActionListener() {
            @Override
            public boolean onPerformAccessibilityAction(int action, Bundle arguments) {
                if (action != AccessibilityNodeInfo.ACTION_SET_TEXT) return false;
                written[0] = String.valueOf(arguments.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE));
                return true;
            }
        });
        return written;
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
        assertNotNull("SC014 is not declared", app.getPackageManager().resolveActivity(opened, 0)); // as a phone finds it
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

    /** A box made in SC015 with an own-text HC say; the say opens it from SC014 and from another app, only for the person it names. */
    @Test
    public void anHcSayOpensItsBoxForTheNamedPersonOnly() throws Exception {
        ScreenFlow flow = new ScreenFlow();
        try {
            flow.account("01012345678", "Kim");
            flow.app.saveLastBoxLockType(2);
            Intent intent = flow.intent(SC015Activity.class).putExtra("INTENT_EXTRA_KEY_INPUT_TEXT", "the door code is 4711");
            SC015Activity maker = flow.open(SC015Activity.class, intent);
            flow.click(maker, R.id.Setup);
            Intent pick = flow.startedForResult(maker, SC027Activity.class, 11);
            SC027Activity hc = flow.open(SC027Activity.class, pick);
            assertEquals(Activity.RESULT_OK, flow.work(hc, 10064));
            flow.click(hc, R.id.sc027_bt_ok);
            flow.deliver(maker, pick, hc, 11);
            flow.click(maker, R.id.Button00K);
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_text)).setText("Kim says: see the box");
            flow.clickInDialog(maker, R.id.yesButton);
            assertEquals(Activity.RESULT_OK, flow.work(maker, 10011));
            SC016Activity share = flow.open(SC016Activity.class, flow.started(maker, SC016Activity.class));
            flow.click(share, R.id.actionButton);
            String say = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();

            // pasted in SC014
            SC014Activity hub = flow.open(SC014Activity.class, flow.intent(SC014Activity.class).putExtra("INTENT_FROM_EASYBOX", true));
            ((EditText) hub.findViewById(R.id.sc014_et_input)).setText(say);
            Thread.sleep(1500); // the hub checks the text 1 s after typing stops
            flow.settle(hub);
            Intent viewerIntent = flow.started(hub, SC00WActivity.class);
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            SC00WActivity viewer = flow.open(SC00WActivity.class, viewerIntent);
            assertEquals(Activity.RESULT_OK, flow.work(viewer, 10018));
            assertEquals(Activity.RESULT_OK, flow.work(viewer, 10013));
            assertEquals("the door code is 4711", ((TextView) viewer.findViewById(R.id.textview_summary)).getText().toString());

            // seen in another app: EasyBox opens SC00W with the same ids
            EasyBox box = startMenu();
            app.deactivateListeners();
            idle(800);
            AccessibilityEvent seen = event(AccessibilityEvent.TYPE_VIEW_CLICKED, "com.example.chat",
                    node("com.example.chat", "android.widget.TextView", say, false));
            box.getAccessibilityEventManager().onAccessibilityEvent(seen);
            idle(50);
            while (shadowOf(app).getNextStartedActivity() != null) continue; // the screens met so far
            tap(box);
            Intent opened = shadowOf(app).getNextStartedActivity();
            for (String id : new String[] {"HC02SQ", "HCCRSQ", "HCRESQ", "HCTEXT"}) {
                assertEquals(viewerIntent.getStringExtra("INTENT_EXTRA_KEY_HCSAY_" + id), opened.getStringExtra("INTENT_EXTRA_KEY_HCSAY_" + id));
            }

            // another user: refused
            flow.app.getTransBoxAl().getConfigFile().reset();
            flow.app.getTransBoxAl().setPki(null);
            flow.account("01099998888", "Lee");
            box.getAccessibilityEventManager().onAccessibilityEvent(seen);
            idle(50);
            tap(box);
            idle(50);
            assertEquals(null, shadowOf(app).getNextStartedActivity());
            assertEquals(app.getString(R.string.lbl_oci_cannot_apply),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageText)).getText().toString());
        } finally {
            flow.stop();
        }
    }

    /** Over another app, options → SC027 own text → SC031 Yes with an own say: the box is made and the say written into the field. */
    @Test
    public void anOwnHcSayTypedInSC031IsBoxedIntoTheField() throws Exception {
        ScreenFlow flow = new ScreenFlow();
        try {
            flow.account("01012345678", "Kim");
            flow.app.saveLastPinLockSuccessTime();
            EasyBox box = startMenu();
            app.deactivateListeners();
            idle(800);
            AccessibilityNodeInfo field = node("com.example.chat", "android.widget.EditText", "dentist moved to Friday 9:30", true);
            final String[] written = written(field);
            AccessibilityEvent typed = event(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED, "com.example.chat", field);
            while (shadowOf(app).getNextStartedActivity() != null) continue; // the screens met so far

            box.getAccessibilityEventManager().onAccessibilityEvent(typed);
            idle(50);
            tap(box);
            ShadowDialog.getLatestDialog().findViewById(R.id.popupBoxingConfigWarning).performClick();
            ActivityController<SC027Activity> pick = Robolectric.buildActivity(SC027Activity.class, shadowOf(app).getNextStartedActivity()).setup();
            assertEquals(Activity.RESULT_OK, flow.work(pick.get(), 10064)); // the first category is the own text
            flow.click(pick.get(), R.id.sc027_bt_ok);
            pick.pause();
            idle(800);

            box.getAccessibilityEventManager().onAccessibilityEvent(typed);
            idle(50);
            tap(box);
            ShadowDialog.getLatestDialog().findViewById(R.id.popupBoxingConfigSecondButton).performClick();
            Intent own = shadowOf(app).getNextStartedActivity();
            assertEquals(SC031Activity.class.getName(), own.getComponent().getClassName());
            ActivityController<SC031Activity> say = Robolectric.buildActivity(SC031Activity.class, own).setup();
            idle(100);
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_text)).setText("Note from Mina about the dentist");
            ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
            idle(100);
            say.pause();
            idle(800);
            flow.until(() -> written[0] != null);
            assertTrue(written[0], written[0].startsWith("Note from Mina about the dentist\u200d"));
        } finally {
            flow.stop();
        }
    }

    /** A screen EasyBox or SC014 started: picks the file in the gallery (left for it), boxes it (10011) and is left for the other app. */
    private void pickBoxAndLeave(ScreenFlow flow, Intent started, int gallery, File picked, int ok) throws Exception {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
        Activity media = screen.get();
        flow.settle(media); // the source popup opens by itself
        flow.clickInDialog(media, R.id.option2);
        Intent pick = EasyBoxMakeTest.startedFor(media, gallery);
        screen.pause();
        idle(800);
        shadowOf(media).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        screen.resume();
        flow.click(media, ok);
        // the work is run by hand: the application keeps the handed-back values only 3 s
        Intent work = flow.startedForResult(media, TransBoxWorkActivity.class, 10011);
        TransBoxWorkActivity worker = Robolectric.buildActivity(TransBoxWorkActivity.class, work).setup().get();
        flow.untilFinishing(worker);
        shadowOf(media).receiveResult(work, shadowOf(worker).getResultCode(), shadowOf(worker).getResultIntent());
        screen.pause();
        idle(800);
    }

    private EasyBox signedInMenu(ScreenFlow flow) throws Exception {
        flow.account("01012345678", "Kim");
        flow.app.saveLastPinLockSuccessTime();
        flow.app.saveLastBoxLockType(2);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        EasyBox box = startMenu();
        app.deactivateListeners();
        idle(800);
        return box;
    }

    /** Over another app, the popup's photo (SC026) and video (SC025) icons box a gallery pick into the field. */
    @Test
    public void aPhotoAndAVideoBoxedFromThePopupAreWrittenIntoTheField() throws Exception {
        ScreenFlow flow = new ScreenFlow();
        try {
            EasyBox box = signedInMenu(flow);
            for (int icon : new int[] {R.id.popupBoxingConfigFirstImage, R.id.popupBoxingConfigSecondImage}) {
                AccessibilityNodeInfo field = node("com.example.chat", "android.widget.EditText", "see the attachment", true);
                final String[] written = written(field);
                while (shadowOf(app).getNextStartedActivity() != null) continue; // the screens met so far
                box.getAccessibilityEventManager().onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED, "com.example.chat", field));
                idle(50);
                tap(box);
                ShadowDialog.getLatestDialog().findViewById(icon).performClick();
                boolean photo = icon == R.id.popupBoxingConfigFirstImage;
                pickBoxAndLeave(flow, shadowOf(app).getNextStartedActivity(), photo ? 1 : 4,
                        photo ? EasyBoxMakeTest.png(app) : EasyBoxMakeTest.mp4(flow), photo ? R.id.bt_sc026_submit : R.id.sc025_okbutton);
                flow.until(() -> written[0] != null);
                assertTrue(written[0], !written[0].isEmpty() && !written[0].equals("see the attachment"));
            }
        } finally {
            flow.stop();
        }
    }

    /** After a photo (SC017) and a video (SC021) are boxed from SC014's tiles, the menu shows again over the other app. */
    @Test
    public void theMenuShowsAgainAfterBoxingFromSC014sTiles() throws Exception {
        ScreenFlow flow = new ScreenFlow();
        try {
            EasyBox box = signedInMenu(flow);
            for (int tile : new int[] {R.id.sc014_ll_hyperloan, R.id.sc014_ll_banksend}) {
                while (shadowOf(app).getNextStartedActivity() != null) continue; // the screens met so far
                tap(box);
                ActivityController<SC014Activity> hub = Robolectric.buildActivity(SC014Activity.class, shadowOf(app).getNextStartedActivity()).setup();
                flow.click(hub.get(), tile);
                hub.pause();
                boolean photo = tile == R.id.sc014_ll_hyperloan;
                pickBoxAndLeave(flow, shadowOf(hub.get()).getNextStartedActivity(), photo ? 1 : 4,
                        photo ? EasyBoxMakeTest.png(app) : EasyBoxMakeTest.mp4(flow), photo ? R.id.sc017_submit : R.id.al_sc021_bt_make);
                assertEquals(View.VISIBLE, box.getVisibility());
            }
        } finally {
            flow.stop();
        }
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
