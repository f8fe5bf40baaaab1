package com.zalriza.dkp.al.android.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.zalriza.dkp.al.android.chat.core.messages.models.Message;
import com.zalriza.dkp.al.android.chat.core.users.models.ChatUser;
import com.zalriza.dkp.al.android.chat.core.users.models.IChatUser;
import com.zalriza.dkp.al.android.chat.ui.conversations.fragments.ConversationListFragment;
import com.zalriza.dkp.al.android.chat.ui.conversations.listeners.OnNewConversationClickListener;
import com.zalriza.dkp.al.android.chat.ui.messages.activities.MessageListActivity;
import com.zalriza.dkp.al.android.chat.ui.messages.listeners.OnAttachDocumentsClickListener;
import com.zalriza.dkp.al.android.chat.ui.messages.listeners.OnMessageClickListener;
import com.zalriza.dkp.al.android.chat.utils.StringUtils;

/**
 * The chat's screens: the conversation list put into a host's container and the conversation
 * screen, with the listeners the app hands in.
 */
public class ChatUI {
    public static final String BUNDLE_RECIPIENT = "BUNDLE_RECIPIENT";
    public static final String BUNDLE_CHANNEL_TYPE = "BUNDLE_CHANNEL_TYPE";

    private static ChatUI instance;

    private Context context;
    private boolean groupsEnabled;
    private OnNewConversationClickListener onNewConversationClickListener;
    private OnMessageClickListener onMessageClickListener;
    private OnAttachDocumentsClickListener onAttachDocumentsClickListener;

    public static ChatUI getInstance() {
        if (instance == null) {
            instance = new ChatUI();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void enableGroups(boolean enabled) {
        this.groupsEnabled = enabled;
    }

    public boolean areGroupsEnabled() {
        return groupsEnabled;
    }

    public void setOnNewConversationClickListener(OnNewConversationClickListener listener) {
        this.onNewConversationClickListener = listener;
    }

    public OnNewConversationClickListener getOnNewConversationClickListener() {
        return onNewConversationClickListener;
    }

    public void setOnMessageClickListener(OnMessageClickListener listener) {
        this.onMessageClickListener = listener;
    }

    public OnMessageClickListener getOnMessageClickListener() {
        return onMessageClickListener;
    }

    public void setOnAttachDocumentsClickListener(OnAttachDocumentsClickListener listener) {
        this.onAttachDocumentsClickListener = listener;
    }

    public OnAttachDocumentsClickListener getOnAttachDocumentsClickListener() {
        return onAttachDocumentsClickListener;
    }

    public void openConversationsListFragment(FragmentManager fragmentManager, int containerId) {
        fragmentManager.beginTransaction()
                .replace(containerId, new ConversationListFragment())
                .commit();
    }

    public void openConversationMessagesActivity(IChatUser recipient) {
        openConversationMessagesActivity(recipient, Message.DIRECT_CHANNEL_TYPE);
    }

    public void openConversationMessagesActivity(IChatUser recipient, String channelType) {
        Intent intent = new Intent(context, MessageListActivity.class);
        intent.putExtra(BUNDLE_RECIPIENT, recipient);
        intent.putExtra(BUNDLE_CHANNEL_TYPE, channelType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A chat push that arrived while the app was in the background opens the launcher with its
     * data as extras: this opens its conversation (the sender's, or the group's).
     */
    public void processRemoteNotification(Intent intent) {
        if (intent == null) return;
        String channelType = intent.getStringExtra("channel_type");
        String sender = intent.getStringExtra("sender");
        if (!StringUtils.isValid(channelType) || !StringUtils.isValid(sender)) return;
        if (Message.GROUP_CHANNEL_TYPE.equals(channelType)) {
            openConversationMessagesActivity(new ChatUser(intent.getStringExtra("recipient"),
                    intent.getStringExtra("recipient_fullname")), channelType);
        } else {
            openConversationMessagesActivity(new ChatUser(sender, intent.getStringExtra("sender_fullname")), channelType);
        }
    }
}
