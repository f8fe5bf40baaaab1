package com.zalriza.dkp.al.android.chat.core.authentication.task;

import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zalriza.dkp.al.android.chat.core.ChatManager;

import java.io.IOException;

/**
 * Drops the device's instance id, gets a new push token and registers it under the signed-in chat
 * user (users/{me}/instances/{token}), so chat pushes reach this device.
 */
public class RefreshFirebaseInstanceIdTask extends AsyncTask<Object, Void, String> {

    @Override
    protected String doInBackground(Object... params) {
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return FirebaseInstanceId.getInstance().getToken();
    }

    @Override
    protected void onPostExecute(String token) {
        ChatManager chatManager = ChatManager.getInstance();
        if (token != null && chatManager != null) {
            ChatManager.appReference().child("users/" + chatManager.getLoggedUser().getId() + "/instances/" + token)
                    .setValue("android");
        }
    }
}
