/*
 * Handles broadcasts that carry a "kind" extra: "startfe" stops and then starts
 * ShortCutMenuServiceFe, and "killfe" only stops it. Broadcasts without an action or without the
 * extra are ignored, and exceptions from every service call are swallowed.
 */
package com.zalriza.dkp.al.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalriza.dkp.al.android.service.ShortCutMenuServiceFe;

/**
 * Broadcast Message Receiver for this app.
 */
public class TransBoxReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction() != null) {
            String kind;
            try {
                kind = intent.getStringExtra("kind");
            } catch (Exception e) { e.printStackTrace(); return; }

            if (null == kind) { return; }

            Intent serviceIntent;

            // Any other kind value falls through and has no effect.
            if (kind.equals("startfe")) {
                try {
                    serviceIntent = new Intent(context, ShortCutMenuServiceFe.class);
                    try {
                        // Stopping first tears down a running instance before the new start, and a
                        // failure to stop does not block the start.
                        context.stopService(serviceIntent);
                    }
                    catch (Exception e)
                    {
                        // ignored
                    }
                    context.startService(serviceIntent);
                }
                catch (Exception e) {
                    // ignored
                }
            }
            else if (kind.equals("killfe")) {
                try {
                    serviceIntent = new Intent(context, ShortCutMenuServiceFe.class);
                    context.stopService(serviceIntent);
                }
                catch (Exception e) {
                    // ignored
                }
            }
        }
    }

}
