package com.zalriza.dkp.al.android.chat.core.conversations.models;

import java.io.Serializable;
import java.util.Map;

/**
 * One entry of a user's conversation list: who it is with, the last message and whether it is
 * unread.
 */
public class Conversation implements Serializable {
    private String conversationId;
    private String conversWithFullname;
    private String lastMessageText;
    private String channelType;
    private long timestamp;
    private boolean isNew;

    public Conversation(String conversationId, String conversWithFullname, String lastMessageText,
                        String channelType, long timestamp, boolean isNew) {
        this.conversationId = conversationId;
        this.conversWithFullname = conversWithFullname;
        this.lastMessageText = lastMessageText;
        this.channelType = channelType;
        this.timestamp = timestamp;
        this.isNew = isNew;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getConvers_with_fullname() {
        return conversWithFullname;
    }

    public String getLast_message_text() {
        return lastMessageText;
    }

    public String getChannelType() {
        return channelType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean getIs_new() {
        return isNew;
    }

    public static Conversation fromMap(String id, Map<String, Object> m) {
        return new Conversation(id, (String) m.get("convers_with_fullname"), (String) m.get("last_message_text"),
                (String) m.get("channel_type"),
                m.get("timestamp") instanceof Number ? ((Number) m.get("timestamp")).longValue() : 0L,
                Boolean.TRUE.equals(m.get("is_new")));
    }
}
