package com.zalriza.dkp.al.android.x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zalriza.dkp.al.android.TransBoxApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StandInServer;

/**
 * Test support for the X screens: the stand-in server (its log kept for the mailed
 * codes), screens started with the intents their callers build, the main looper run while the
 * queue threads reach the server. Outside hosts the code names (X000's IP lookup) get a closed
 * local port instead.
 */
public class XScreenFlow {

    public final StandInServer server;
    public final TransBoxApplication app;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private final ProxySelector previousProxy = ProxySelector.getDefault();

    public XScreenFlow() throws Exception {
        com.zalriza.dkp.al.android.ScreenFlow.forgetFileProviderFolders();
        StandInServer.log = new PrintStream(log, true, "UTF-8");
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String host = uri.getHost();
                if (host == null || host.equals("127.0.0.1") || host.equals("localhost")) return Collections.singletonList(Proxy.NO_PROXY);
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        server = StandInServer.startForApp();
        app = (TransBoxApplication) RuntimeEnvironment.getApplication();
    }

    public void stop() {
        server.stop();
        ProxySelector.setDefault(previousProxy);
    }

    public <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Opens the screen that activity started last (asserting it is of that type). */
    public <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    public void settle() throws Exception {
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(30);
        }
    }

    /** Runs the main looper until the condition holds (queue threads included), at most about 30 s. */
    public void until(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue("timed out: " + what, condition.call());
    }

    public void click(Activity activity, int id) throws Exception {
        View v = activity.findViewById(id);
        assertNotNull("no view " + id, v);
        v.performClick();
        settle();
    }

    /** The dialog shown last (the app's popups are Dialogs). */
    public Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public void clickInDialog(int id) throws Exception {
        View v = dialog().findViewById(id);
        assertNotNull("no view " + id + " in the dialog", v);
        v.performClick();
        settle();
    }

    /** The last code the server "mailed" to email. */
    public String mailedCode(String email) throws Exception {
        Matcher m = Pattern.compile("mail to " + Pattern.quote(email) + ": your code is (\\d{6})").matcher(log.toString("UTF-8"));
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }
}
