package com.zalriza.dkp.al.android.x;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.x.co.XProgress;
import com.zalriza.dkp.al.android.x.co.qt.XQueThread;
import com.zalriza.dkp.al.android.x.co.qt.XQueThreadInfoObj;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0400_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0407_0;
import com.zalriza.dkp.al.android.x.tb01.request.obj.AccountServicePublicKeyCreate;
import com.zalriza.dkp.al.android.x.tb01.value.KeyFormType;

import java.security.PublicKey;

/**
 * Withdraw (B2C members, opened from X003's my-info row): the password confirms it, the account
 * goes, and the app returns to the login screen.
 */
public class X033Activity extends XBasicAppCompatActivity {

    public static class CallThreadParam {
        public String password;
        public String reason;
    }

    private Activity activity = this;
    private XQueThread queThread = null;
    private XProgress progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x033);

        queThread = new XQueThread(activity, activity.getApplicationContext());

        ((ImageButton) findViewById(R.id.x033BackBt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((Button) findViewById(R.id.x033OkBt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String password = ((EditText) findViewById(R.id.x033PasswordEdit)).getText().toString();
        if (!((CheckBox) findViewById(R.id.x033AgreeCheck)).isChecked() || password.length() == 0) {
            showNotice(activity, getResources().getString(R.string.x033_confirm_needed), null);
            return;
        }
        CallThreadParam param = new CallThreadParam();
        param.password = password;
        param.reason = ((EditText) findViewById(R.id.x033ReasonEdit)).getText().toString();

        progressDialog = XProgress.createProgress(activity, getResources().getString(R.string.dialog_message7), "", false, false, null);
        XQueThreadInfoObj info = new XQueThreadInfoObj();
        info.setTargetName("X033Activity");
        info.setAction("WITHDRAW");
        info.target = this;
        info.param = param;
        queThread.enqueue(info);
    }

    // 0407: a session, b account id, c password proof (as at login), d reason.
    public final RequestService01_0407_0 createWithdrawRequest(CallThreadParam param) throws Exception {
        TransBoxApplication app = (TransBoxApplication) getApplicationContext();
        String email = app.requireUserId();
        RequestService01_0400_0 keyRequest = new RequestService01_0400_0(app.getInstallId(), KeyFormType.MODULUS_N_EXPONENT);
        PublicKey serviceKey = new AccountServicePublicKeyCreate(keyRequest.keyJson).getPublicKey();
        return new RequestService01_0407_0(app.requireUserName(), email, X032Activity.passwordProof(email, param.password, serviceKey), param.reason, null);
    }

    public void onQueueResult(XQueThreadInfoObj info) {
        try {
            if (progressDialog != null) progressDialog.dismiss();
            if (info.getStatus().equals("CLIENT_ERROR")) {
                throw new Exception(info.getError().getMessage());
            }
            RequestService01_0407_0 r = (RequestService01_0407_0) info.result;
            if (!r.result.isSuccess()) throw new Exception("x1_01_04_07_0_" + r.result.code);
            // The account is gone: the session with it, then back to login.
            ((TransBoxApplication) getApplicationContext()).saveLoginState(false);
            showNotice(activity, getResources().getString(R.string.x033_withdrawn), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    openGotoScreen(X001Activity.class.getName());
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            handleServerResult(activity, "X033Activity", "WITHDRAW", e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        try {
            queThread.stop();
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
