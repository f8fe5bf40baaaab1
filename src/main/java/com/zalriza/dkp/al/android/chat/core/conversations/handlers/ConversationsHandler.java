package com.zalriza.dkp.al.android.chat.core.conversations.handlers;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.zalriza.dkp.al.android.chat.core.conversations.models.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's conversation list (users/{me}/conversations, newest first) and which
 * conversation is open on screen now.
 */
public class ConversationsHandler {

    public interface ConversationsListener {
        void onConversationsChanged(List<Conversation> conversations);
    }

    private final DatabaseReference conversationsNode;
    private String currentOpenConversationId;

    public ConversationsHandler(DatabaseReference conversationsNode) {
        this.conversationsNode = conversationsNode;
    }

    public String getCurrentOpenConversationId() {
        return currentOpenConversationId;
    }

    public void setCurrentOpenConversationId(String conversationId) {
        this.currentOpenConversationId = conversationId;
    }

    /** Marks the conversation read (when the user has it in the list). */
    public void setConversationRead(final String conversationId) {
        conversationsNode.child(conversationId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    conversationsNode.child(conversationId + "/is_new").setValue(false);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    public ValueEventListener connect(final ConversationsListener listener) {
        return conversationsNode.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<Conversation> list = new ArrayList<>();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    if (child.getValue() instanceof Map) {
                        list.add(Conversation.fromMap(child.getKey(), (Map<String, Object>) child.getValue()));
                    }
                }
                Collections.sort(list, new Comparator<Conversation>() {
                    @Override
                    public int compare(Conversation a, Conversation b) {
                        return Long.compare(b.getTimestamp(), a.getTimestamp());
                    }
                });
                listener.onConversationsChanged(list);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    public void disconnect(ValueEventListener registration) {
        conversationsNode.removeEventListener(registration);
    }
}
