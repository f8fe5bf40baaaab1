package com.zalriza.dkp.al.android.chat.ui.login.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.firebase.auth.FirebaseAuth;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.chat.ChatTestBase;
import com.zalriza.dkp.al.android.chat.core.ChatManager;
import com.zalriza.dkp.al.android.chat.core.authentication.ChatAuthentication;
import com.zalriza.dkp.al.android.transboxwork.Work0121Worker;
import com.zalriza.dkp.al.android.transboxwork.Work0121WorkerParam;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Chat login with the server's chat token (10070) and the retry after a refused token. */
public class ChatLoginActivityTest extends ChatTestBase {

    @Test
    public void withoutATokenItGetsOneFromTheServerAndStartsTheChat() throws Exception {
        signUpWithKey("01011112222", "Alice");

        ChatLoginActivity login = loginToChat();

        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(uid, ChatManager.getInstance().getLoggedUser().getId());
        assertEquals("Alice", ChatManager.getInstance().getLoggedUser().getFullName());
        assertNotNull(app.getChatToken());
    }

    @Test
    public void aRefusedTokenIsReplacedByANewOneFromTheServer() throws Exception {
        signUpWithKey("01011112222", "Alice");
        app.saveChatToken("not.a.token");
        ChatAuthentication.getInstance().setTenant(ChatManager.Configuration.appId);

        ChatLoginActivity login = Robolectric.buildActivity(ChatLoginActivity.class).setup().get();
        settle();
        ShadowActivity shadow = shadowOf(login);
        ShadowActivity.IntentForResult work = shadow.getNextStartedActivityForResult();
        Work0121WorkerParam asked = (Work0121WorkerParam) workParam(work, 10070);
        assertEquals("not.a.token", asked.first);
        assertEquals("ERROR_INVALID_CUSTOM_TOKEN", asked.second);

        answer(shadow, work, new Work0121Worker(app, handler, asked));

        assertNotEquals("not.a.token", app.getChatToken());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }

    @Test
    public void withoutAChatContactRecordTheLoginEndsCancelled() throws Exception {
        signUpWithKey("01011112222", "Alice");

        // no chat app set, so the sign-in makes no contact record
        ChatLoginActivity login = Robolectric.buildActivity(ChatLoginActivity.class).setup().get();
        settle();
        ShadowActivity shadow = shadowOf(login);
        ShadowActivity.IntentForResult work = shadow.getNextStartedActivityForResult();
        answer(shadow, work, new Work0121Worker(app, handler, (Work0121WorkerParam) workParam(work, 10070)));

        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        assertEquals(app.getString(R.string.error_ERROR_USER_NOT_FOUND), ShadowToast.getTextOfLatestToast());
    }
}
