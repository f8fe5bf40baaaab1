package com.zalriza.dkp.al.android;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Base of the app's list screens (a ListActivity): like BasicAppCompatActivity it tells the
 * application when the app is in front (activateListeners/deactivateListeners, which hide EasyBox)
 * and finishes on the KILL_ALL broadcast.
 */
public class BasicListActivity extends ListActivity {

    private final BroadcastReceiver receiverKillAll = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    public TransBoxApplication getTransBoxApplicationContext() {
        return (TransBoxApplication) getApplicationContext();
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try { if (android.os.Build.VERSION.SDK_INT >= 33) { registerReceiver(receiverKillAll, new IntentFilter("KILL_ALL"), Context.RECEIVER_NOT_EXPORTED); } else { registerReceiver(receiverKillAll, new IntentFilter("KILL_ALL")); } } catch (Exception e) { }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try { getTransBoxApplicationContext().activateListeners(); } catch (Exception e) { }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try { getTransBoxApplicationContext().deactivateListeners(); } catch (Exception e) { }
    }

    @Override
    protected void onDestroy() {
        try { unregisterReceiver(receiverKillAll); } catch (Exception e) { }
        super.onDestroy();
    }
}
