package com.zalriza.dkp.al.android.chat;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.chat.core.ChatManager;
import com.zalriza.dkp.al.android.chat.utils.StringUtils;
import com.zalriza.dkp.al.android.work.SynchronizedTransBoxContact;
import com.zalriza.dkp.al.android.work.SynchronizedTransBoxContactManager;
import com.zalriza.dkp.al.android.work.TransBoxProfile;

import java.util.HashMap;
import java.util.Map;

/**
 * Copies the synchronized TransBox contacts that have a profile into the signed-in user's chat
 * contacts (contacts/{me}/{uid}: uid, firstname, lastname, imageurl, email).
 */
public class JobContacts extends JobIntentService {
    private static final int JOB_ID = 0x4348;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, JobContacts.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        ChatManager chatManager = ChatManager.getInstance();
        if (chatManager == null) return;
        String myId = chatManager.getLoggedUser().getId();
        SynchronizedTransBoxContactManager manager = ((TransBoxApplication) getApplication()).getTransBoxAl().getTransBoxContactManager();
        if (manager == null) return;
        for (SynchronizedTransBoxContact contact : manager.getAllById()) {
            TransBoxProfile profile = contact.getProfile();
            if (profile == null || !StringUtils.isValid(profile.getUserId())) continue;
            Map<String, Object> record = new HashMap<>();
            record.put("uid", profile.getUserId());
            record.put("firstname", profile.getDisplayName());
            record.put("lastname", "");
            record.put("imageurl", profile.getAvatar());
            record.put("email", "");
            ChatManager.appReference().child("contacts/" + myId + "/" + profile.getUserId()).setValue(record);
        }
    }
}
