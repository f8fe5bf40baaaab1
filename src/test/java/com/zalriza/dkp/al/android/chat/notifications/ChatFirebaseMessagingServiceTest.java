package com.zalriza.dkp.al.android.chat.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.zalriza.dkp.al.android.chat.ChatTestBase;
import com.zalriza.dkp.al.android.chat.core.ChatManager;
import com.zalriza.dkp.al.android.chat.core.users.models.IChatUser;
import com.zalriza.dkp.al.android.chat.ui.ChatUI;
import com.zalriza.dkp.al.android.chat.ui.messages.activities.MessageListActivity;
import com.zalriza.dkp.al.android.x.X021Activity;
import com.zalriza.dkp.al.android.x.tb01.value.NotificationType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** Pushes reaching ChatFirebaseMessagingService. */
public class ChatFirebaseMessagingServiceTest extends ChatTestBase {

    private ChatFirebaseMessagingService service;

    @Before
    public void signedInToChat() throws Exception {
        signUpWithKey("01011112222", "Alice");
        loginToChat();
        service = Robolectric.buildService(ChatFirebaseMessagingService.class).create().get();
    }

    private static RemoteMessage chatPush(String sender, String text) {
        return new RemoteMessage.Builder("app").addData("sender", sender).addData("sender_fullname", "Bob")
                .addData("channel_type", "direct").addData("text", text)
                .addData("timestamp", String.valueOf(System.currentTimeMillis()))
                .addData("recipient", ChatManager.getInstance().getLoggedUser().getId()).build();
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aChatMessageShowsANotificationThatOpensItsConversation() {
        service.onMessageReceived(chatPush("bob", "hi Alice"));

        assertEquals(1, posted().size());
        Notification n = posted().get(0);
        assertEquals("hi Alice", shadowOf(n).getContentText().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MessageListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("bob", ((IChatUser) open.getSerializableExtra(ChatUI.BUNDLE_RECIPIENT)).getId());
        assertEquals("direct", open.getStringExtra(ChatUI.BUNDLE_CHANNEL_TYPE));
    }

    @Test
    public void noNotificationForTheConversationOnScreenButForAnother() {
        ChatManager.getInstance().getConversationsHandler().setCurrentOpenConversationId("bob");

        service.onMessageReceived(chatPush("bob", "seen already"));
        assertTrue(posted().isEmpty());

        service.onMessageReceived(chatPush("carol", "hello"));
        assertEquals(1, posted().size());
    }

    @Test
    public void aNewChatContactNoticeMarksTheNextChatForAContactSync() {
        app.saveIsJoinNewChat(false);

        service.onMessageReceived(new RemoteMessage.Builder("app").addData("a", "7")
                .addData("b", "{\"d\":\"Bob\"}").addData("c", "0").addData("d", "1").addData("e", "1").build());

        assertTrue(app.getIsJoinNewChat());
        assertEquals(1, posted().size());
    }

    @Test
    public void aBoxCaptureNoticeOpensTheCapturedBox() throws Exception {
        app.savePcMobile(true);
        app.saveAlertYesNo(1);
        String profile = new JSONObject().put("b", "bob@example.org").put("c", "Bob").toString();
        String notice = new JSONObject().put("a", "TYHEB0000000100000002LYT").put("b", profile)
                .put("c", "").put("d", "1700000000").toString();

        service.onMessageReceived(new RemoteMessage.Builder("app")
                .addData("a", String.valueOf(NotificationType.BOX_CONTENTS_CAPTURE.getCode())).addData("b", notice).build());

        assertEquals(1, posted().size());
        Intent[] opened = shadowOf(posted().get(0).contentIntent).getSavedIntents();
        Intent open = opened[opened.length - 1];
        assertEquals(X021Activity.class.getName(), open.getComponent().getClassName());
        assertEquals("TYHEB0000000100000002LYT", open.getStringExtra("FROM_PUSH_BOXCODENOSPACE"));
    }
}
