package com.zalriza.dkp.al.android.chat.core.messages.models;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One chat message as stored under a conversation: type "text" (or "image"/"file"), status 0
 * (sending), 100 (sent) or 250 (received), and the channel type "direct" or "group".
 */
public class Message implements Serializable {
    public static final String TYPE_TEXT = "text";
    public static final String DIRECT_CHANNEL_TYPE = "direct";
    public static final String GROUP_CHANNEL_TYPE = "group";
    public static final long STATUS_SENDING = 0L;
    public static final long STATUS_SENT = 100L;
    public static final long STATUS_RECEIVED = 250L;

    private String id;
    private String sender;
    private String senderFullname;
    private String recipient;
    private String recipientFullname;
    private String text;
    private String type;
    private String channelType;
    private Long timestamp;
    private Long status;

    public Message(String id, String sender, String senderFullname, String recipient, String recipientFullname,
                   String text, String type, String channelType, Long timestamp, Long status) {
        this.id = id;
        this.sender = sender;
        this.senderFullname = senderFullname;
        this.recipient = recipient;
        this.recipientFullname = recipientFullname;
        this.text = text;
        this.type = type;
        this.channelType = channelType;
        this.timestamp = timestamp;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getSender() {
        return sender;
    }

    public String getSenderFullname() {
        return senderFullname;
    }

    public String getRecipient() {
        return recipient;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Long getStatus() {
        return status;
    }

    public boolean isDirectChannel() {
        return DIRECT_CHANNEL_TYPE.equals(channelType);
    }

    public boolean isGroupChannel() {
        return GROUP_CHANNEL_TYPE.equals(channelType);
    }

    public Map<String, Object> toMap() {
        Map<String, Object> m = new HashMap<>();
        m.put("sender", sender);
        m.put("sender_fullname", senderFullname);
        m.put("recipient", recipient);
        m.put("recipient_fullname", recipientFullname);
        m.put("text", text);
        m.put("type", type);
        m.put("channel_type", channelType);
        m.put("timestamp", timestamp);
        m.put("status", status);
        return m;
    }

    public static Message fromMap(String id, Map<String, Object> m) {
        return new Message(id, (String) m.get("sender"), (String) m.get("sender_fullname"),
                (String) m.get("recipient"), (String) m.get("recipient_fullname"), (String) m.get("text"),
                (String) m.get("type"), (String) m.get("channel_type"),
                m.get("timestamp") instanceof Number ? ((Number) m.get("timestamp")).longValue() : 0L,
                m.get("status") instanceof Number ? ((Number) m.get("status")).longValue() : STATUS_SENDING);
    }
}
