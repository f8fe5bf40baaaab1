package com.zalriza.dkp.al.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.secure.ShaCrypt;
import com.zalriza.dkp.al.android.transboxwork.Work005Worker;
import com.zalriza.dkp.al.android.transboxwork.Work005WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work009Worker;
import com.zalriza.dkp.al.android.transboxwork.Work009WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00AWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00AWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00BWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00BWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00EWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00EWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Worker;
import com.zalriza.dkp.al.android.work.result.Work009Result;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StandInServer;

/**
 * Test support for the SC screens: the stand-in server (its log kept for the SMS
 * codes and mails), screens started as their callers start them, and TransBoxWorkActivity run for
 * real whenever a screen asks for a work result.
 */
public class ScreenFlow {

    public static final String PIN = "123456";

    public StandInServer server;
    public TransBoxApplication app;
    private final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();

    public ScreenFlow() throws Exception {
        forgetFileProviderFolders();
        StandInServer.log = new PrintStream(serverLog, true, "UTF-8");
        server = StandInServer.startForApp();
        app = (TransBoxApplication) RuntimeEnvironment.getApplication();
    }

    /** FileProvider keeps its folder table in a static cache; each test has its own files folder. */
    public static void forgetFileProviderFolders() {
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                android.support.v4.content.FileProvider.class, "sCache")).clear();
    }

    public void stop() {
        server.stop();
    }

    /** Starts a screen with the intent its caller builds and lets it settle. */
    public <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(activity);
        return activity;
    }

    public Intent intent(Class<? extends Activity> type) {
        return new Intent(app, type);
    }

    /** Runs the main looper (delayed posts too) a while, letting worker threads reach the server. */
    public void settle(Activity activity) throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(30);
        }
    }

    /** Runs the main looper until the condition holds (work on other threads included), at most about 20 s. */
    public void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.call());
    }

    /** Runs until the activity finishes (workers on their own threads), at most about 20 s. */
    public void untilFinishing(Activity activity) throws Exception {
        for (int i = 0; i < 400 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getClass().getSimpleName() + " did not finish" + popupText(), activity.isFinishing());
    }

    /**
     * The screen asked for a work result: runs that TransBoxWorkActivity against the server, hands
     * its result back to the screen and gives the result code.
     */
    public int work(Activity caller, int requestCode) throws Exception {
        ShadowActivity.IntentForResult next = nextForResult(caller, TransBoxWorkActivity.class);
        assertEquals(requestCode, next.requestCode);
        TransBoxWorkActivity work = Robolectric.buildActivity(TransBoxWorkActivity.class, next.intent).setup().get();
        untilFinishing(work);
        int code = shadowOf(work).getResultCode();
        shadowOf(caller).receiveResult(next.intent, code, shadowOf(work).getResultIntent());
        settle(caller);
        return code;
    }

    /** The next screen the activity started for a result; checks its class and request code. */
    public Intent startedForResult(Activity caller, Class<? extends Activity> type, int requestCode) {
        ShadowActivity.IntentForResult next = nextForResult(caller, type);
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    // Robolectric lists every start here too; plain starts (checked with started()) are passed over
    private ShadowActivity.IntentForResult nextForResult(Activity caller, Class<? extends Activity> type) {
        for (ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult(); next != null;
                next = shadowOf(caller).getNextStartedActivityForResult()) {
            if (next.intent.getComponent() != null && type.getName().equals(next.intent.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started for a result by " + caller.getClass().getSimpleName() + popupText());
    }

    /**
     * The screen of this class started since the last call (Robolectric keeps one list of started
     * intents, for a result or not; the work and for-result screens met before are passed over).
     */
    public Intent started(Activity caller, Class<? extends Activity> type) {
        for (Intent next = shadowOf(caller).getNextStartedActivity(); next != null; next = shadowOf(caller).getNextStartedActivity()) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started by " + caller.getClass().getSimpleName());
    }

    /** Hands the finished callee's result back to its caller. */
    public void deliver(Activity caller, Intent calleeIntent, Activity callee, int requestCode) throws Exception {
        shadowOf(caller).receiveResult(calleeIntent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        settle(caller);
    }

    /** Clicks a view of the newest dialog (e.g. a popup's yes button). */
    public void clickInDialog(Activity activity, int viewId) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        View view = dialog.findViewById(viewId);
        assertNotNull("no such view in " + dialog.getClass().getSimpleName(), view);
        view.performClick();
        settle(activity);
    }

    // the texts of the newest popup, for failure messages
    static String popupText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.getWindow() == null) return "";
        StringBuilder text = new StringBuilder(" (popup:");
        texts(dialog.getWindow().getDecorView(), text);
        return text.append(")").toString();
    }

    private static void texts(View view, StringBuilder into) {
        if (view instanceof android.widget.TextView) into.append(' ').append(((android.widget.TextView) view).getText());
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) texts(((android.view.ViewGroup) view).getChildAt(i), into);
        }
    }

    public void click(Activity activity, int viewId) throws Exception {
        activity.findViewById(viewId).performClick();
        settle(activity);
    }

    /** Whether a paged list shows its first row (the loading footer holds no item). */
    public static boolean hasRows(android.widget.ListView list) {
        return list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) != null;
    }

    /** The last match of the server's log, e.g. the SMS code. */
    public String fromServerLog(String regex) throws Exception {
        Matcher m = Pattern.compile(regex).matcher(serverLog.toString("UTF-8"));
        String found = null;
        while (m.find()) found = m.group(1);
        return found;
    }

    public String sms() throws Exception {
        return fromServerLog("verification code (\\d{6})");
    }

    // ---- an account made directly with the workers the set-up screens run

    private Message handed;

    // the worker hands its message to this handler; it is kept instead of queued
    private final android.os.Handler handler = new android.os.Handler(Looper.getMainLooper()) {
        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            handed = Message.obtain(msg);
            return true;
        }
    };

    private String ok(Worker worker) {
        handed = null;
        worker.run();
        assertNotNull("the worker handed on nothing", handed);
        assertEquals(String.valueOf(handed.obj), 0, handed.what);
        return (String) handed.obj;
    }

    /** A signed-up, phone-verified install with a profile name and a key pair locked by PIN. */
    public TransBoxAl account(String number, String name) throws Exception {
        TransBoxAl al = app.getTransBoxAl();
        al.initConfigFile();
        al.loadConfig();
        ok(new Work005Worker(app, handler, new Work005WorkerParam()));
        Work009WorkerParam request = new Work009WorkerParam();
        request.firstValue = "KR";
        request.secondValue = number;
        String sequence = new Work009Result(ok(new Work009Worker(app, handler, request))).getB();
        Work00AWorkerParam confirm = new Work00AWorkerParam();
        confirm.firstValue = sequence;
        confirm.secondValue = sms();
        ok(new Work00AWorker(app, handler, confirm));
        Work00BWorkerParam profile = new Work00BWorkerParam();
        profile.firstValue = name;
        ok(new Work00BWorker(app, handler, profile));
        Work00EWorkerParam pin = new Work00EWorkerParam();
        pin.passwordHash = ShaCrypt.sha256Hex(PIN);
        ok(new Work00EWorker(app, handler, pin));
        app.saveIsVeri("Y");
        return al;
    }
}
