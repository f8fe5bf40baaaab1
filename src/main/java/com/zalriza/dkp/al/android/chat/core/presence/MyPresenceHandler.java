package com.zalriza.dkp.al.android.chat.core.presence;

import com.google.firebase.database.DatabaseReference;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user's presence (presence/{me}): online while connected, with the time it last
 * went offline.
 */
public class MyPresenceHandler {
    private final DatabaseReference presenceNode;

    public MyPresenceHandler(DatabaseReference presenceNode) {
        this.presenceNode = presenceNode;
    }

    public void connect() {
        presenceNode.child("connections").setValue(true);
    }

    public void dispose() {
        Map<String, Object> update = new HashMap<>();
        update.put("connections", null);
        update.put("lastOnline", System.currentTimeMillis());
        presenceNode.updateChildren(update);
    }
}
