package com.zalriza.dkp.al.android.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;

import com.zalriza.dkp.al.android.TransBoxWorkActivity;
import com.zalriza.dkp.al.android.chat.core.ChatManager;
import com.zalriza.dkp.al.android.chat.core.authentication.ChatAuthentication;
import com.zalriza.dkp.al.android.chat.ui.login.activities.ChatLoginActivity;
import com.zalriza.dkp.al.android.transboxwork.Work0121Worker;
import com.zalriza.dkp.al.android.transboxwork.Work0121WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Worker;
import com.zalriza.dkp.al.android.transboxwork.WorkerTestBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** Chat tests run against the stand-in server: the app's user signs up, then signs in to chat. */
public abstract class ChatTestBase extends WorkerTestBase {

    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * The next activity started (the start log is shared by every screen of the test) that is of
     * the given class; the ones before it are passed over.
     */
    protected static Intent started(String className) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && className.equals(next.getComponent().getClassName())) return next;
        }
        return null;
    }

    /** The parcelable a screen handed to TransBoxWorkActivity for the given request. */
    protected static Parcelable workParam(ShadowActivity.IntentForResult work, int requestCode) {
        assertEquals(TransBoxWorkActivity.class.getName(), work.intent.getComponent().getClassName());
        assertEquals(requestCode, work.requestCode);
        return work.intent.getBundleExtra("KEY_BUNDLE_PARAM").getParcelable("KEY_PARCELABLE_PARAM");
    }

    /** Runs the worker as TransBoxWorkActivity would and hands its result back to the screen. */
    protected void answer(ShadowActivity screen, ShadowActivity.IntentForResult work, Worker worker) {
        String result = ok(worker);
        screen.receiveResult(work.intent, Activity.RESULT_OK, new Intent().putExtra("KEY_STRING_RESULT", result));
        settle();
    }

    /** The chat login the start screen opens (SC000 sets the chat app first): token from 10070, sign-in. */
    protected ChatLoginActivity loginToChat() {
        ChatAuthentication.getInstance().setTenant(ChatManager.Configuration.appId);
        ChatLoginActivity login = Robolectric.buildActivity(ChatLoginActivity.class).setup().get();
        settle();
        ShadowActivity shadow = shadowOf(login);
        ShadowActivity.IntentForResult work = shadow.getNextStartedActivityForResult();
        if (work != null) {
            answer(shadow, work, new Work0121Worker(app, handler, (Work0121WorkerParam) workParam(work, 10070)));
        }
        while (shadow.getNextStartedActivityForResult() != null) {
            // what the sign-in started is done with
        }
        started("");
        return login;
    }
}
