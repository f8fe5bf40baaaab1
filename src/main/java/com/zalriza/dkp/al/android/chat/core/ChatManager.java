package com.zalriza.dkp.al.android.chat.core;

import android.content.Context;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zalriza.dkp.al.android.chat.core.conversations.handlers.ConversationsHandler;
import com.zalriza.dkp.al.android.chat.core.messages.handlers.ConversationMessagesHandler;
import com.zalriza.dkp.al.android.chat.core.presence.MyPresenceHandler;
import com.zalriza.dkp.al.android.chat.core.users.models.IChatUser;
import com.zalriza.dkp.al.android.chat.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The running chat: the configuration (app id, database URL), the signed-in user and the handlers
 * of its conversations and presence. Everything of one chat app lives under /apps/{appId} of the
 * database.
 */
public class ChatManager {

    /**
     * The chat app's settings. They are static, so every part reads the one configuration built
     * last.
     */
    public static class Configuration {
        public static String appId;
        public static String firebaseUrl;
        public static String storageBucket;

        public static class Builder {
            private final String appId;
            private String firebaseUrl = Configuration.firebaseUrl;
            private String storageBucket = Configuration.storageBucket;

            public Builder(String appId) {
                this.appId = appId;
            }

            public Builder firebaseUrl(String firebaseUrl) {
                this.firebaseUrl = firebaseUrl;
                return this;
            }

            public Builder storageBucket(String storageBucket) {
                this.storageBucket = storageBucket;
                return this;
            }

            public Configuration build() {
                Configuration.appId = appId;
                Configuration.firebaseUrl = firebaseUrl;
                Configuration.storageBucket = storageBucket;
                return new Configuration();
            }
        }
    }

    private static ChatManager instance;

    private final Context context;
    private final IChatUser loggedUser;
    private final ConversationsHandler conversationsHandler;
    private final MyPresenceHandler myPresenceHandler;
    private final Map<String, ConversationMessagesHandler> messagesHandlers = new HashMap<>();

    private ChatManager(Context context, IChatUser loggedUser) {
        this.context = context.getApplicationContext();
        this.loggedUser = loggedUser;
        this.conversationsHandler = new ConversationsHandler(appReference().child("users/" + loggedUser.getId() + "/conversations"));
        this.myPresenceHandler = new MyPresenceHandler(appReference().child("presence/" + loggedUser.getId()));
    }

    public static void start(Context context, Configuration configuration, IChatUser currentUser) {
        instance = new ChatManager(context, currentUser);
    }

    public static ChatManager getInstance() {
        return instance;
    }

    /** The database place of the configured chat app: /apps/{appId}. */
    public static DatabaseReference appReference() {
        DatabaseReference root = StringUtils.isValid(Configuration.firebaseUrl)
                ? FirebaseDatabase.getInstance().getReferenceFromUrl(Configuration.firebaseUrl)
                : FirebaseDatabase.getInstance().getReference();
        return root.child("apps/" + Configuration.appId);
    }

    public Context getContext() {
        return context;
    }

    public IChatUser getLoggedUser() {
        return loggedUser;
    }

    public ConversationsHandler getConversationsHandler() {
        return conversationsHandler;
    }

    public MyPresenceHandler getMyPresenceHandler() {
        return myPresenceHandler;
    }

    /** The messages of the conversation with recipientId (one handler per conversation). */
    public ConversationMessagesHandler getConversationMessagesHandler(String recipientId, String recipientFullName, String channelType) {
        ConversationMessagesHandler handler = messagesHandlers.get(recipientId);
        if (handler == null) {
            handler = new ConversationMessagesHandler(loggedUser, recipientId, recipientFullName, channelType);
            messagesHandlers.put(recipientId, handler);
        }
        return handler;
    }
}
