package com.zalriza.dkp.al.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.StandInServer;

/**
 * The README's start command (runs only on request, its name does not end in Test):
 * mvn -B -q test -Dtest=AppStartRun -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the stand-in server, the Application and the launcher Activity, then follows every
 * Activity the app starts by itself (results of screens started for a result go back to their
 * caller) and prints each screen's class and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartRun {

    private static final int MAX_SCREENS = 12;

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.startForApp();
        try {
            TransBoxApplication app = (TransBoxApplication) RuntimeEnvironment.getApplication();
            System.out.println("== Application " + app.getClass().getName() + " created (server "
                    + System.getProperty("transbox.server") + ")");

            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity caller = null;
            int requestCode = -1;

            for (int screen = 1; screen <= MAX_SCREENS && intent != null; screen++) {
                Class<? extends Activity> type =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                settle(app, activity);
                print(screen, activity);

                ShadowActivity shadow = shadowOf(activity);
                if (activity.isFinishing() && caller != null && requestCode >= 0) {
                    System.out.println("   -> result " + shadow.getResultCode() + " to "
                            + caller.getClass().getSimpleName() + " (request " + requestCode + ")");
                    shadowOf(caller).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
                    settle(app, caller);
                    activity = caller;
                }

                ShadowActivity.IntentForResult forResult = shadowOf(activity).peekNextStartedActivityForResult();
                intent = shadowOf(app).getNextStartedActivity();
                if (intent != null && forResult != null && intent.filterEquals(forResult.intent)) {
                    shadowOf(activity).getNextStartedActivityForResult();
                    caller = activity;
                    requestCode = forResult.requestCode;
                } else {
                    caller = null;
                    requestCode = -1;
                }
            }
            System.out.println("== no further screen started by the app");
        } finally {
            server.stop();
        }
    }

    // runs the main looper (delayed posts too) while worker threads talk to the server
    private static void settle(TransBoxApplication app, Activity activity) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (activity.isFinishing() || shadowOf(app).peekNextStartedActivity() != null) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(50);
        }
    }

    private static void print(int screen, Activity activity) {
        System.out.println("== screen " + screen + ": " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        printTexts(activity.getWindow().getDecorView(), "   ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            System.out.println("   popup " + dialog.getClass().getSimpleName() + ":");
            printTexts(dialog.getWindow().getDecorView(), "     ");
        }
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + ": "
                        + text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
