/*
 * Decides where first-run app selection goes, and normally passes straight through to
 * SC000Activity. onCreate first redirects to SC000 and finishes when registration completion is
 * stored or when the stored choice is none of NotChoice_NotComplete, MO_NotComplete and
 * PM_NotComplete. For those three it sets the temporary new-user flag to "Y". It then asks Google
 * Play services to update the security provider, registers a receiver for the CHOICE_APP_KILL
 * broadcast, and wires the MO button, the message text and the hidden PM button. Finally it stores
 * MO_NotComplete and moves to SC000, and onDestroy unregisters the receiver when the activity is
 * finishing.
 */
package com.zalriza.dkp.al.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.x.X000Activity;

public class SC030Activity extends BasicAppCompatActivity {

    private Activity activity = this;
    private Button moButton;
    private Button pmButton;
    private TextView messageView = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.si_sc030);

        Intent intent = getIntent();
        String action = intent.getAction();

        // 登録完了認証し終わった後はこっちに回してしまえ！
        if (getTransBoxApplicationContext().isRegisterCompleteStored()) {
            // CLEAR_TOP reuses an SC000Activity already in the task by removing the activities
            // above it. The return keeps the rest of onCreate, including the receiver
            // registration, from running.
            Intent intentA = new Intent(SC030Activity.this, SC000Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentA);
            finish();
            return;
        }

        // The three unfinished choice states take the same path. Any other value leaves through
        // the else branch to SC000 before the receiver is registered.
        if(getTransBoxApplicationContext().getIsChoiceApp().equals("NotChoice_NotComplete"))
        {
            getTransBoxApplicationContext().saveTmpIsNewOne("Y");
        }
        else if(getTransBoxApplicationContext().getIsChoiceApp().equals("MO_NotComplete"))
        {
            getTransBoxApplicationContext().saveTmpIsNewOne("Y");
        }
        else if(getTransBoxApplicationContext().getIsChoiceApp().equals("PM_NotComplete"))
        {
            getTransBoxApplicationContext().saveTmpIsNewOne("Y");
        }
        else
        {
            Intent intentA = new Intent(SC030Activity.this, SC000Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentA);
            finish();
            return;
        }

        //GooglePlayをできるように
        try{
            Context ctx = getApplicationContext();
            try {
                // installIfNeeded updates the platform security provider through Google Play
                // services. A repairable failure posts the system notification that lets the user
                // fix Play services. Play services being unavailable, or any other exception, is
                // ignored and setup carries on.
                ProviderInstaller.installIfNeeded(ctx);
            } catch (GooglePlayServicesRepairableException e) {
                GoogleApiAvailability.getInstance().showErrorNotification(ctx, e.getConnectionStatusCode());
            } catch (GooglePlayServicesNotAvailableException e) {
            }
        }catch(Exception e){
        }

        IntentFilter intentFilter = new IntentFilter();
        // Once registered, a CHOICE_APP_KILL broadcast reaching the app finishes this activity
        // through finishReceiver.
        intentFilter.addAction("CHOICE_APP_KILL");
        registerReceiver(finishReceiver, intentFilter);

        moButton = (Button)findViewById(R.id.si_sc030_mo_button);
        moButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Records the MO choice as not yet complete before opening SC000. Unlike the early
                // redirects, this listener does not finish the activity.
                getTransBoxApplicationContext().saveIsChoiceApp("MO_NotComplete");

                Intent intent = new Intent(activity, SC000Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
            }
        });

        Utility utility = new Utility(activity);
        messageView = (TextView) findViewById(R.id.si_sc030_message);
        utility.setHtmlText(messageView, getResources().getString(R.string.tutorial_sc030_message));
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the message text is a PM route alongside the PM button, which is set to
                // GONE below. It records PM_NotComplete and opens X000Activity with FromInit set
                // to true.
                getTransBoxApplicationContext().saveIsChoiceApp("PM_NotComplete");

                Intent intent = new Intent(activity, X000Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                intent.putExtra("FromInit", true);
                startActivity(intent);
                // このアクティビティは破棄しない
            }
        });

        pmButton = (Button)findViewById(R.id.si_sc030_pm_button);
        pmButton.setVisibility(View.GONE);
        pmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                getTransBoxApplicationContext().saveIsChoiceApp("PM_NotComplete");

                Intent intent = new Intent(activity, X000Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("FromInit", true);
                startActivity(intent);
                // このアクティビティは破棄しない
            }
        });

        //一旦アプリ選択をMOにしてmainへ
        getTransBoxApplicationContext().saveIsChoiceApp("MO_NotComplete");

        // Every path that reaches this point ends here, so the screen finishes right after setup
        // and the stored choice is MO_NotComplete when SC000 starts.
        Intent intentA = new Intent(activity, SC000Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentA);
        finish();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onDestroy(){
        // Defaults to true, so the receiver is still unregistered if isFinishing throws.
        boolean isFinishingResult = true;
        try{
            isFinishingResult = isFinishing();
        }
        catch(Exception e){
        }

        if(isFinishingResult == true){
            try{
                // The swallowed exception covers the early-redirect paths in onCreate. Those paths
                // finish before the receiver is registered, and unregistering a receiver that was
                // never registered throws.
                unregisterReceiver(finishReceiver);
            }
            catch(Exception e){
            }
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // CHOICE_APP_KILL を受け取ったら終了する
    BroadcastReceiver finishReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // A receiver registered with registerReceiver(receiver, filter) gets onReceive on the
            // main thread, so finish is called there.
            finish();
            return;
        }
    };

}
