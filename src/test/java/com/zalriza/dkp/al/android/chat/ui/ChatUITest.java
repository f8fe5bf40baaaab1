package com.zalriza.dkp.al.android.chat.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.zalriza.dkp.al.android.chat.ChatTestBase;
import com.zalriza.dkp.al.android.chat.core.users.models.IChatUser;
import com.zalriza.dkp.al.android.chat.ui.messages.activities.MessageListActivity;

import org.junit.Test;

/** A chat push tapped while the app was closed opens its conversation (SC009 hands its Intent on). */
public class ChatUITest extends ChatTestBase {

    @Test
    public void aDirectPushOpensTheSendersConversationAndAGroupPushTheGroups() throws Exception {
        signUpWithKey("01011112222", "Alice");
        loginToChat();

        ChatUI.getInstance().processRemoteNotification(new Intent().putExtra("sender", "bob")
                .putExtra("sender_fullname", "Bob").putExtra("channel_type", "direct").putExtra("recipient", "me"));
        Intent direct = started(MessageListActivity.class.getName());
        assertEquals("bob", ((IChatUser) direct.getSerializableExtra(ChatUI.BUNDLE_RECIPIENT)).getId());

        ChatUI.getInstance().processRemoteNotification(new Intent().putExtra("sender", "bob")
                .putExtra("channel_type", "group").putExtra("recipient", "team").putExtra("recipient_fullname", "Team"));
        Intent group = started(MessageListActivity.class.getName());
        assertEquals("team", ((IChatUser) group.getSerializableExtra(ChatUI.BUNDLE_RECIPIENT)).getId());
        assertEquals("group", group.getStringExtra(ChatUI.BUNDLE_CHANNEL_TYPE));
    }
}
