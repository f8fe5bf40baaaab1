package com.zalriza.dkp.al.android.chat.core.chat_groups.models;

import java.io.Serializable;

/**
 * A group conversation: its id and name.
 */
public class ChatGroup implements Serializable {
    private String groupId;
    private String name;

    public ChatGroup(String groupId, String name) {
        this.groupId = groupId;
        this.name = name;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }
}
