package com.zalriza.dkp.al.android.x;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.secure.RsaEcbOaepWithSha256AndMgf1Padding;
import com.zalriza.dkp.al.android.x.co.XProgress;
import com.zalriza.dkp.al.android.x.co.qt.XQueThread;
import com.zalriza.dkp.al.android.x.co.qt.XQueThreadInfoObj;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0400_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0405_0;
import com.zalriza.dkp.al.android.x.tb01.request.obj.AccountServicePublicKeyCreate;
import com.zalriza.dkp.al.android.x.tb01.request.obj.TwoStringHash;
import com.zalriza.dkp.al.android.x.tb01.value.KeyFormType;

import org.spongycastle.util.encoders.Base64;

import java.security.PublicKey;

/**
 * Change password (opened by X003): the current password and the new one twice; both go to the
 * server as the login proof does (hash of e-mail and password, wrapped for the service key).
 */
public class X032Activity extends XBasicAppCompatActivity {

    public static class CallThreadParam {
        public String currentPassword;
        public String newPassword;
    }

    private Activity activity = this;
    private XQueThread queThread = null;
    private XProgress progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x032);

        queThread = new XQueThread(activity, activity.getApplicationContext());

        ((ImageButton) findViewById(R.id.x032BackBt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((Button) findViewById(R.id.x032OkBt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String current = ((EditText) findViewById(R.id.x032CurrentEdit)).getText().toString();
        String next = ((EditText) findViewById(R.id.x032NewEdit)).getText().toString();
        String again = ((EditText) findViewById(R.id.x032ConfirmEdit)).getText().toString();
        // The same rule as sign-up (X028): at least 8 characters, typed twice alike.
        if (current.length() == 0 || next.length() < 8) {
            showNotice(activity, getResources().getString(R.string.x032_password_short), null);
            return;
        }
        if (!next.equals(again)) {
            showNotice(activity, getResources().getString(R.string.x032_password_mismatch), null);
            return;
        }
        CallThreadParam param = new CallThreadParam();
        param.currentPassword = current;
        param.newPassword = next;

        progressDialog = XProgress.createProgress(activity, getResources().getString(R.string.dialog_message7), "", false, false, null);
        XQueThreadInfoObj info = new XQueThreadInfoObj();
        info.setTargetName("X032Activity");
        info.setAction("CHANGE_PASSWORD");
        info.target = this;
        info.param = param;
        queThread.enqueue(info);
    }

    public final RequestService01_0405_0 createChangePasswordRequest(CallThreadParam param) throws Exception {
        TransBoxApplication app = (TransBoxApplication) getApplicationContext();
        String email = app.requireUserId();
        RequestService01_0400_0 keyRequest = new RequestService01_0400_0(app.getInstallId(), KeyFormType.MODULUS_N_EXPONENT);
        PublicKey serviceKey = new AccountServicePublicKeyCreate(keyRequest.keyJson).getPublicKey();
        return new RequestService01_0405_0(app.requireUserName(), passwordProof(email, param.currentPassword, serviceKey), passwordProof(email, param.newPassword, serviceKey));
    }

    static String passwordProof(String email, String password, PublicKey serviceKey) throws Exception {
        return Base64.toBase64String(RsaEcbOaepWithSha256AndMgf1Padding.encrypt(new TwoStringHash(email, password).getHash(), serviceKey));
    }

    public void onQueueResult(XQueThreadInfoObj info) {
        try {
            if (progressDialog != null) progressDialog.dismiss();
            if (info.getStatus().equals("CLIENT_ERROR")) {
                throw new Exception(info.getError().getMessage());
            }
            RequestService01_0405_0 r = (RequestService01_0405_0) info.result;
            if (!r.result.isSuccess()) throw new Exception("x1_01_04_05_0_" + r.result.code);
            showNotice(activity, getResources().getString(R.string.x032_password_changed), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            handleServerResult(activity, "X032Activity", "CHANGE_PASSWORD", e.getMessage());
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
