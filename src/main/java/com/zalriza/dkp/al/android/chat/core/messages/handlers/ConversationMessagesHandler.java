package com.zalriza.dkp.al.android.chat.core.messages.handlers;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.zalriza.dkp.al.android.chat.core.ChatManager;
import com.zalriza.dkp.al.android.chat.core.messages.models.Message;
import com.zalriza.dkp.al.android.chat.core.users.models.IChatUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The messages of one conversation of the signed-in user. A sent message is written to both
 * users' copies of the conversation (users/{uid}/messages/{other}/{id}), and both conversation
 * lists get its text as the last message; the recipient's entry is marked unread.
 */
public class ConversationMessagesHandler {

    public interface MessagesListener {
        void onMessagesChanged(List<Message> messages);
    }

    private final IChatUser me;
    private final String recipientId;
    private final String recipientFullName;
    private final String channelType;

    public ConversationMessagesHandler(IChatUser me, String recipientId, String recipientFullName, String channelType) {
        this.me = me;
        this.recipientId = recipientId;
        this.recipientFullName = recipientFullName;
        this.channelType = channelType;
    }

    private static DatabaseReference user(String uid) {
        return ChatManager.appReference().child("users/" + uid);
    }

    public Message sendMessage(String type, String text) {
        DatabaseReference mine = user(me.getId()).child("messages/" + recipientId).push();
        Message message = new Message(mine.getKey(), me.getId(), me.getFullName(), recipientId, recipientFullName,
                text, type, channelType, System.currentTimeMillis(), Message.STATUS_SENT);
        Map<String, Object> values = message.toMap();
        mine.setValue(values);
        user(recipientId).child("messages/" + me.getId() + "/" + message.getId()).setValue(values);
        user(me.getId()).child("conversations/" + recipientId).setValue(conversation(recipientFullName, text, false));
        user(recipientId).child("conversations/" + me.getId()).setValue(conversation(me.getFullName(), text, true));
        return message;
    }

    private Map<String, Object> conversation(String withFullName, String text, boolean isNew) {
        Map<String, Object> m = new HashMap<>();
        m.put("convers_with_fullname", withFullName);
        m.put("last_message_text", text);
        m.put("channel_type", channelType);
        m.put("timestamp", System.currentTimeMillis());
        m.put("is_new", isNew);
        return m;
    }

    public ValueEventListener connect(final MessagesListener listener) {
        return user(me.getId()).child("messages/" + recipientId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<Message> list = new ArrayList<>();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    if (child.getValue() instanceof Map) {
                        list.add(Message.fromMap(child.getKey(), (Map<String, Object>) child.getValue()));
                    }
                }
                listener.onMessagesChanged(list);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    public void disconnect(ValueEventListener registration) {
        user(me.getId()).child("messages/" + recipientId).removeEventListener(registration);
    }
}
