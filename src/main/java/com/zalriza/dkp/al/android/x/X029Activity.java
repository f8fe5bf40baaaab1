/*
 * Runs the e-mail verification step of sign-up: it asks the server to send a code, counts down how
 * long that code stays valid, checks the six-character code the user types, and after a confirm
 * popup sends the registration. Each server call is queued on an XQueThread with an action string,
 * and onQueThreadResult branches on that string to move to the next step. The sign-up fields, the
 * auth token and the countdown are kept in TransBoxApplication.prefs, so leaving and reopening the
 * screen resumes a running countdown instead of requesting a new code. The stateCleared flag stops
 * onPause from writing those entries back after a finished or abandoned sign-up has cleared them.
 */
package com.zalriza.dkp.al.android.x;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.Constant;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.popup.PopupNoti;
import com.zalriza.dkp.al.android.common.popup.PopupQuestion;
import com.zalriza.dkp.al.android.secure.RsaEcbOaepWithSha256AndMgf1Padding;
import com.zalriza.dkp.al.android.util.BitmapUtil;
import com.zalriza.dkp.al.android.util.ResourceStringUtil;
import com.zalriza.dkp.al.android.x.co.XProgress;
import com.zalriza.dkp.al.android.x.co.qt.XQueThread;
import com.zalriza.dkp.al.android.x.co.qt.XQueThreadInfoObj;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0301_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0302_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0400_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0402_1;
import com.zalriza.dkp.al.android.x.tb01.request.obj.AccountServicePublicKeyCreate;
import com.zalriza.dkp.al.android.x.tb01.request.obj.TwoStringHash;
import com.zalriza.dkp.al.android.x.tb01.value.AccountIdType;
import com.zalriza.dkp.al.android.x.tb01.value.AuthUseType;
import com.zalriza.dkp.al.android.x.tb01.value.KeyFormType;

import java.io.File;
import java.util.Locale;

import org.json.JSONObject;
import org.spongycastle.util.encoders.Base64;

public class X029Activity extends XBasicAppCompatActivity {
    /**
     * Holds every input of the registration request, so it can travel through the queue as
     * XQueThreadInfoObj.param; submitRegistration fills it and createRegRequest reads it, with
     * photo left null when no usable picture exists.
     */
    public class CallThreadParam {
        public String accessToken;
        public KeyFormType keyFormType;
        public String authToken;
        public AccountIdType accountIdType;
        public String email;
        public String firstName;
        public String lastName;
        public String password;
        public byte[] photo;
    }

    /**
     * Drives the code-validity countdown: each tick records the time left and shows it in the
     * input hint, and the finish step returns the screen to the "request a code" state.
     */
    public class CustomCountDownTimer extends CountDownTimer {
        public CustomCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * When the countdown ends, zeroing lastTickMillis and blanking AUTH_STATE means a later
         * onCreate takes the request-a-new-code branch instead of resuming the expired countdown.
         */
        public void onFinish() {
            X029Activity.this.lastTickMillis = 0;
            X029Activity.this.getAuthCodeButton.setEnabled(true);
            X029Activity.this.getAuthCodeButton.setBackgroundResource(R.drawable.button_blue_style);
            X029Activity.this.sendAuthCodeButton.setEnabled(false);
            X029Activity.this.sendAuthCodeButton.setVisibility(8);
            X029Activity.this.authCodeInput.setVisibility(8);
            X029Activity.this.authCodeInput.setText("");
            X029Activity.this.authCodeInput.setHint(X029Activity.this.utility.getStringResource(R.string.id_auth_code_input));
            TransBoxApplication.prefs.edit().putString(Constant.AUTH_STATE, "").commit();
        }

        /**
         * Storing the remaining time on every tick is what saveState later persists, so the stored
         * value is at most one tick interval stale.
         */
        public void onTick(long millisUntilFinished) {
            X029Activity.this.lastTickMillis = millisUntilFinished;
            X029Activity.this.authCodeInput.setHint(X029Activity.this.utility.getStringResource(R.string.id_auth_code_input) + " (" + X029Activity.this.utility.formatMinutesSeconds(millisUntilFinished) + ")");
        }
    }

    /**
     * Action string of the last queued request, passed to handleServerResult when a response
     * fails.
     */
    private String action;
    private Activity activity;
    /**
     * Token returned with the code request; it is sent again with the code check and the
     * registration, and is persisted so a resumed screen can still use it.
     */
    private String authToken;
    /**
     * Used by the progress dialogs: after a 100 ms delay it dismisses the dialog and finishes the
     * activity, so cancelling a pending request leaves the screen.
     */
    DialogInterface.OnCancelListener cancelListener;
    private EditText authCodeInput;
    private Button getAuthCodeButton;
    private Handler handler;
    private CountDownTimer timer;
    private boolean codeRequested;
    private XProgress progressDialog;
    private TextView emailText;
    private String lastName;
    private String firstName;
    private String email;
    private String password;
    private String photoPath;
    private XQueThread queThread;
    /**
     * Time left on the countdown when the screen is rebuilt from a saved PENDING state; it starts
     * equal to timeoutMillis.
     */
    private long remainingMillis;
    /**
     * Full validity of a freshly sent code, replaced by the server's value in minutes; for example
     * a value of 5 gives 5 * 60 * 1000 = 300000 ms.
     */
    private long timeoutMillis;
    private Button sendAuthCodeButton;
    /**
     * Countdown tick length in ms, so the hint updates once a second.
     */
    private final long tickInterval;
    /**
     * Remaining ms at the latest tick, or 0 before the first tick and after the countdown ends;
     * saveState persists this value.
     */
    private long lastTickMillis;
    private Utility utility;
    /**
     * Set once the saved sign-up entries have been cleared, so onPause does not write them back.
     */
    private boolean stateCleared;

    public X029Activity() {
        super();
        this.action = "";
        this.activity = this;
        this.handler = new Handler();
        this.queThread = null;
        this.emailText = null;
        this.getAuthCodeButton = null;
        this.authCodeInput = null;
        this.sendAuthCodeButton = null;
        // Default validity of 240000 ms, i.e. 4 minutes at 1000 ms per tick, used until the server
        // reports its own value.
        this.remainingMillis = 240000;
        this.timeoutMillis = this.remainingMillis;
        this.tickInterval = 1000;
        this.lastTickMillis = 0;
        this.codeRequested = false;
        this.lastName = "";
        this.firstName = "";
        this.email = "";
        this.password = "";
        this.photoPath = "";
        this.authToken = "";
        this.utility = null;
        this.cancelListener = new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                X029Activity.this.handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            X029Activity.this.dismissProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            X029Activity.this.finish();
                        } catch (Exception e) {
                        }
                    }
                }, 100);
            }
        };
    }

    /**
     * Blanks every sign-up entry in prefs after a successful registration; stateCleared is set
     * first so a following onPause does not save them back.
     */
    private void clearSavedState() {
        this.stateCleared = true;
        TransBoxApplication.prefs.edit().putString(Constant.AUTH_STATE, "").commit();
        TransBoxApplication.prefs.edit().putString(Constant.SIGNUP_EMAIL, "").commit();
        TransBoxApplication.prefs.edit().putString(Constant.SAVED_TIME, "").commit();
        TransBoxApplication.prefs.edit().putString(Constant.REMAINING_TIME, "").commit();
        TransBoxApplication.prefs.edit().putString(Constant.AUTH_TOKEN, "").commit();
        TransBoxApplication.prefs.edit().putString(Constant.SIGNUP_LAST_NAME, "").commit();
        TransBoxApplication.prefs.edit().putString(Constant.SIGNUP_FIRST_NAME, "").commit();
        TransBoxApplication.prefs.edit().putString(Constant.SIGNUP_PASSWORD, "").commit();
        TransBoxApplication.prefs.edit().putString(Constant.SIGNUP_PHOTO_PATH, "").commit();
    }

    /**
     * Builds the registration request: a public key is read as JSON for the install id and key
     * form, the hash of e-mail plus password is encrypted with RSA-OAEP (SHA-256, MGF1) under that
     * key and Base64 encoded, and that ciphertext is sent with the names, token, key form code and
     * optional photo bytes.
     */
    public final RequestService01_0402_1 createRegRequest(CallThreadParam param) throws Exception {
        JSONObject keyJson = new RequestService01_0400_0(param.accessToken, param.keyFormType).keyJson;
        return new RequestService01_0402_1(param.accessToken, param.authToken, param.accountIdType, param.email, param.firstName, param.lastName, String.valueOf(param.keyFormType.getCode()), Base64.toBase64String(RsaEcbOaepWithSha256AndMgf1Padding.encrypt(new TwoStringHash(param.email, param.password).getHash(), new AccountServicePublicKeyCreate(keyJson).getPublicKey())), param.photo);
    }

    /**
     * Builds the code-check request from the stored auth token and the text currently in the code
     * input; onQueThreadResult casts the SENDAUTHCODE_EMAIL result to this type.
     */
    public final RequestService01_0302_0 createVerifyRequest() throws Exception {
        return new RequestService01_0302_0(this.authToken, this.authCodeInput.getText().toString());
    }

    /**
     * Posts the dismiss to the UI thread so it can be called from queue callbacks too; a missing
     * or already closed dialog only raises an exception that is ignored.
     */
    private void dismissProgress() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    X029Activity.this.progressDialog.dismiss();
                }
                catch(Exception e) {
                }
            }
        });
    }

    private boolean isInputValid() {
        return true;
    }

    /**
     * Stops the countdown before saving so no tick can change lastTickMillis between the save and
     * leaving the screen; failures in either step are ignored so back navigation always goes on.
     */
    public void onBackPressed() {
        try {
            this.timer.cancel();
        }
        catch(Exception e) {
        }

        try {
            this.saveState();
        }
        catch(Exception e) {
        }

        super.onBackPressed();
    }

    /**
     * Sets up the screen, loads the sign-up fields either from the calling intent or from prefs,
     * then either resumes a saved countdown or immediately requests a new code, depending on
     * AUTH_STATE.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.x029_activity);
        this.disableCloseDialog();
        ((TextView)this.findViewById(R.id.id_TitleTextView)).setText(this.getResources().getString(R.string.id_title_x029));
        ((Button)this.activity.findViewById(R.id.id_BackButton)).setOnClickListener(new View.OnClickListener() {
            // Back button: same steps as onBackPressed, cancel the countdown and save the state so
            // it can be resumed, then close this screen.
            public void onClick(View view) {
                try {
                    X029Activity.this.timer.cancel();
                }
                catch(Exception e) {
                }

                try {
                    X029Activity.this.saveState();
                }
                catch(Exception e) {
                }

                X029Activity.this.finish();
            }
        });
        ((Button)this.activity.findViewById(R.id.id_CloseButton)).setOnClickListener(new View.OnClickListener() {
            // Close button abandons sign-up: the temporary photo is deleted, every sign-up entry
            // in prefs is blanked and the previous sign-up screen is opened.
            public void onClick(View view) {
                try {
                    File photoFile = X029Activity.this.utility.getTempPhotoFile();
                    if(photoFile != null) {
                        X029Activity.this.utility.deleteFile(photoFile.getPath());
                    }
                }
                catch(Exception e) {
                }

                TransBoxApplication.prefs.edit().putString(Constant.AUTH_STATE, "").commit();
                TransBoxApplication.prefs.edit().putString(Constant.SIGNUP_EMAIL, "").commit();
                TransBoxApplication.prefs.edit().putString(Constant.SAVED_TIME, "").commit();
                TransBoxApplication.prefs.edit().putString(Constant.REMAINING_TIME, "").commit();
                TransBoxApplication.prefs.edit().putString(Constant.AUTH_TOKEN, "").commit();
                TransBoxApplication.prefs.edit().putString(Constant.SIGNUP_LAST_NAME, "").commit();
                TransBoxApplication.prefs.edit().putString(Constant.SIGNUP_FIRST_NAME, "").commit();
                TransBoxApplication.prefs.edit().putString(Constant.SIGNUP_PASSWORD, "").commit();
                TransBoxApplication.prefs.edit().putString(Constant.SIGNUP_PHOTO_PATH, "").commit();
                // Marked cleared so the onPause triggered by finish does not write the values
                // back.
                X029Activity.this.stateCleared = true;
                Intent intent = new Intent(X029Activity.this.activity, X028Activity.class).addFlags(67108864);
                X029Activity.this.startActivity(intent);
                X029Activity.this.finish();
            }
        });
        // Utility and the queue thread must exist before the state branch below, because
        // requestAuthCode and the hint formatting use them.
        this.utility = new Utility(this.activity);
        this.queThread = new XQueThread(this.activity, this.activity.getApplicationContext());
        Intent intent = this.getIntent();
        // Arriving fresh from X028Activity, the intent's values replace whatever is saved and are
        // written to prefs, and the old token is blanked because a new code will be requested.
        if(intent.getBooleanExtra("FROM_X028", false)) {
            this.lastName = intent.getStringExtra("LASTNAME");
            this.firstName = intent.getStringExtra("FIRSTNAME");
            this.email = intent.getStringExtra("EMAIL");
            this.password = intent.getStringExtra("PASSWORD");
            this.photoPath = intent.getStringExtra("PHOTOPATH");
            TransBoxApplication.prefs.edit().putString(Constant.SIGNUP_LAST_NAME, this.lastName).commit();
            TransBoxApplication.prefs.edit().putString(Constant.SIGNUP_FIRST_NAME, this.firstName).commit();
            TransBoxApplication.prefs.edit().putString(Constant.SIGNUP_EMAIL, this.email).commit();
            TransBoxApplication.prefs.edit().putString(Constant.SIGNUP_PASSWORD, this.password).commit();
            TransBoxApplication.prefs.edit().putString(Constant.SIGNUP_PHOTO_PATH, this.photoPath).commit();
            TransBoxApplication.prefs.edit().putString(Constant.AUTH_TOKEN, "").commit();
        }
        else {
            // Any other start, such as a restart of this screen, reloads the values last written
            // to prefs, including a token from an earlier code request.
            this.lastName = TransBoxApplication.prefs.getString(Constant.SIGNUP_LAST_NAME, "");
            this.firstName = TransBoxApplication.prefs.getString(Constant.SIGNUP_FIRST_NAME, "");
            this.email = TransBoxApplication.prefs.getString(Constant.SIGNUP_EMAIL, "");
            this.password = TransBoxApplication.prefs.getString(Constant.SIGNUP_PASSWORD, "");
            this.photoPath = TransBoxApplication.prefs.getString(Constant.SIGNUP_PHOTO_PATH, "");
            this.authToken = TransBoxApplication.prefs.getString(Constant.AUTH_TOKEN, "");
        }

        this.emailText = (TextView)this.activity.findViewById(R.id.id_AuthIdentity);
        this.emailText.setText(ResourceStringUtil.replacePlaceholder(this.activity.getResources().getString(R.string.id_info_auth_identity_email), String.valueOf(this.email)));
        this.getAuthCodeButton = (Button)this.activity.findViewById(R.id.id_GetAuthCodeButton);
        this.getAuthCodeButton.setEnabled(true);
        this.getAuthCodeButton.setBackgroundResource(R.drawable.button_blue_style);
        this.getAuthCodeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(!X029Activity.this.isInputValid()) {
                    return;
                }

                X029Activity.this.requestAuthCode();
            }
        });
        this.authCodeInput = (EditText)this.activity.findViewById(R.id.id_AuthCodeInputText);
        this.sendAuthCodeButton = (Button)this.activity.findViewById(R.id.id_SendAuthCodeButton);
        this.authCodeInput.setVisibility(8);
        // Enables the send button only when the trimmed input is exactly 6 characters; for example
        // "123456 " trims to 6 and enables it, while "12345" keeps it disabled.
        this.authCodeInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                if(6 == X029Activity.this.authCodeInput.getText().toString().trim().length()) {
                    X029Activity.this.sendAuthCodeButton.setEnabled(true);
                    X029Activity.this.sendAuthCodeButton.setBackgroundResource(R.drawable.button_blue_style);
                }
                else {
                    X029Activity.this.sendAuthCodeButton.setEnabled(false);
                    X029Activity.this.sendAuthCodeButton.setBackgroundResource(R.drawable.button_ghost_style);
                }
            }

            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        });
        this.sendAuthCodeButton.setEnabled(false);
        this.sendAuthCodeButton.setVisibility(8);
        this.sendAuthCodeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                X029Activity.this.resendAuthCode();
            }
        });
        // A timer is created before the state branch, so later cancel calls have a timer to act on
        // even when no countdown is started here.
        this.timer = new CustomCountDownTimer(this.timeoutMillis, this.tickInterval);
        String authState = TransBoxApplication.prefs.getString(Constant.AUTH_STATE, "");
        if(authState.equals("PENDING")) {
            // Resume the countdown that was running when the screen was left
            String savedRemainingText = this.utility.defaultIfEmpty(TransBoxApplication.prefs.getString(Constant.REMAINING_TIME, "0"));
            // Both saved values go through defaultIfEmpty before parsing, since clearSavedState
            // and the finish step store empty strings there.
            String savedTimeText = this.utility.defaultIfEmpty(TransBoxApplication.prefs.getString(Constant.SAVED_TIME, "0"));
            long savedRemaining = Long.parseLong(savedRemainingText);
            long savedTime = Long.parseLong(savedTimeText);
            long now = System.currentTimeMillis();
            // Remaining time is the saved remaining minus the time spent away; for example saved
            // 180000 at time 1000000, reopened at 1100000, leaves 180000 - 100000 = 80000 ms.
            this.remainingMillis = savedRemaining - (now - savedTime);
            // Both tests reduce to 10000 ms or less being left, e.g. 175000 ms away from 180000
            // leaves 5000, so the pending state is dropped and this screen is opened again with
            // its values as extras instead of resuming a countdown too short to use.
            if((now - savedTime >= savedRemaining - 10000) || this.remainingMillis < 10000) {
                TransBoxApplication.prefs.edit().putString(Constant.AUTH_STATE, "").commit();
                Intent restartIntent = new Intent(this.activity, X029Activity.class).addFlags(67108864);
                restartIntent.putExtra("LASTNAME", this.lastName);
                restartIntent.putExtra("FIRSTNAME", this.firstName);
                restartIntent.putExtra("EMAIL", this.email);
                restartIntent.putExtra("PASSWORD", this.password);
                restartIntent.putExtra("PHOTOPATH", this.photoPath);
                restartIntent.putExtra("AUTHTOKEN", this.authToken);
                this.startActivity(restartIntent);
                return;
            }

            // Resumes the pending state: the request button is disabled while the code input and
            // send button are shown, matching startAuthCodeTimer.
            this.getAuthCodeButton.setEnabled(false);
            this.getAuthCodeButton.setBackgroundResource(R.drawable.button_ghost_style);
            this.authCodeInput.setVisibility(0);
            this.sendAuthCodeButton.setEnabled(false);
            this.sendAuthCodeButton.setVisibility(0);
            this.authCodeInput.setHint(this.utility.getStringResource(R.string.id_auth_code_input) + " " + this.utility.getStringResource(R.string.id_5_minutes_auth_code) + "(" + this.utility.formatDaysHoursMinutesSeconds(this.remainingMillis) + ")");
            try {
                this.authCodeInput.requestFocus();
            }
            catch(Exception e) {
            }

            // The resumed countdown runs only for the remaining time computed above, not for the
            // full timeout.
            this.timer = new CustomCountDownTimer(this.remainingMillis, this.tickInterval);
            this.timer.start();
        }
        else if(authState.equals("")) {
            // No pending state: a new code is requested at once, and the full countdown starts
            // only when the server confirms it.
            this.timer = new CustomCountDownTimer(this.timeoutMillis, this.tickInterval);
            this.requestAuthCode();
        }
        else {
            authState.equals("SUCCESS");
        }
    }

    /**
     * Requests a code to be e-mailed; the response is handled in the GETAUTHCODE_EMAIL branch of
     * onQueThreadResult.
     */
    private void requestAuthCode() {
        this.sendRequest("GETAUTHCODE_EMAIL");
    }

    /**
     * Submits the typed code for checking; the response is handled in the SENDAUTHCODE_EMAIL
     * branch.
     */
    private void resendAuthCode() {
        this.sendRequest("SENDAUTHCODE_EMAIL");
    }

    /**
     * Saves the current time together with the last remaining time, which is the pair onCreate
     * uses to compute how long the screen was away, plus the sign-up fields and token.
     */
    private void saveState() {
        TransBoxApplication.prefs.edit().putString(Constant.SAVED_TIME, String.valueOf(System.currentTimeMillis())).commit();
        TransBoxApplication.prefs.edit().putString(Constant.REMAINING_TIME, String.valueOf(this.lastTickMillis)).commit();
        TransBoxApplication.prefs.edit().putString(Constant.SIGNUP_LAST_NAME, this.lastName).commit();
        TransBoxApplication.prefs.edit().putString(Constant.SIGNUP_FIRST_NAME, this.firstName).commit();
        TransBoxApplication.prefs.edit().putString(Constant.SIGNUP_EMAIL, this.email).commit();
        TransBoxApplication.prefs.edit().putString(Constant.SIGNUP_PASSWORD, this.password).commit();
        TransBoxApplication.prefs.edit().putString(Constant.SIGNUP_PHOTO_PATH, this.photoPath).commit();
        TransBoxApplication.prefs.edit().putString(Constant.AUTH_TOKEN, this.authToken).commit();
    }

    /**
     * Like sendRequest but attaches the registration parameters to the queue entry; an open
     * progress dialog is dismissed first before the field is overwritten with a new one.
     */
    private void sendRegRequest(String requestAction, CallThreadParam param) {
        this.dismissProgress();
        this.action = requestAction;
        this.progressDialog = XProgress.createProgress(this.activity, this.getResources().getString(R.string.id_msg_sending_api), "", false, true, this.cancelListener);
        try {
            XQueThreadInfoObj info = new XQueThreadInfoObj();
            info.setTargetName("X029Activity");
            info.setAction(requestAction);
            info.target = this;
            info.param = param;
            this.queThread.enqueue(info);
        }
        catch(Exception e) {
        }
    }

    /**
     * Shows a cancellable progress dialog and queues the action with this activity as target;
     * errors while queueing are ignored, so the dialog remains until cancelled.
     */
    private void sendRequest(String requestAction) {
        this.action = requestAction;
        this.progressDialog = XProgress.createProgress(this.activity, this.getResources().getString(R.string.id_msg_sending_api), "", false, true, this.cancelListener);
        try {
            XQueThreadInfoObj info = new XQueThreadInfoObj();
            info.setTargetName("X029Activity");
            info.setAction(requestAction);
            info.target = this;
            this.queThread.enqueue(info);
        }
        catch(Exception e) {
        }
    }

    /**
     * Deletes the temporary photo, then shows the completion notice on the main looper; dismissing
     * it opens X000Activity with WHERE_CALL set and closes this screen.
     */
    private void showCompletePopup() {
        try {
            File photoFile = this.utility.getTempPhotoFile();
            if(photoFile != null) {
                this.utility.deleteFile(photoFile.getPath());
            }
        }
        catch(Exception e) {
        }

        String message = this.activity.getResources().getString(R.string.id_msg_registration_complete);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                try {
                    PopupNoti noti = new PopupNoti(X029Activity.this.activity, message);
                    noti.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            Intent intent = new Intent(X029Activity.this.activity, X000Activity.class).addFlags(67108864);
                            intent.putExtra("WHERE_CALL", "X029Activity");
                            X029Activity.this.startActivity(intent);
                            X029Activity.this.finish();
                        }
                    });
                    noti.setCancelable(false);
                    noti.show();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the user to confirm registration after the code has been accepted; Yes submits it,
     * while No or cancel abandon sign-up with the same cleanup as the close button.
     */
    private void showConfirmPopup() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                try {
                    String message = X029Activity.this.activity.getResources().getString(R.string.id_msg_register_user);
                    PopupQuestion question = new PopupQuestion(X029Activity.this.activity, message);
                    // Abandon path: deletes the temporary photo, blanks every sign-up entry, and
                    // sets stateCleared before finish so onPause keeps them blank.
                    question.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
                        public void onClickButtonNo() {
                            try {
                                File photoFile = X029Activity.this.utility.getTempPhotoFile();
                                if(photoFile != null) {
                                    X029Activity.this.utility.deleteFile(photoFile.getPath());
                                }
                            }
                            catch(Exception e) {
                            }

                            TransBoxApplication.prefs.edit().putString(Constant.AUTH_STATE, "").commit();
                            TransBoxApplication.prefs.edit().putString(Constant.SIGNUP_EMAIL, "").commit();
                            TransBoxApplication.prefs.edit().putString(Constant.SAVED_TIME, "").commit();
                            TransBoxApplication.prefs.edit().putString(Constant.REMAINING_TIME, "").commit();
                            TransBoxApplication.prefs.edit().putString(Constant.AUTH_TOKEN, "").commit();
                            TransBoxApplication.prefs.edit().putString(Constant.SIGNUP_LAST_NAME, "").commit();
                            TransBoxApplication.prefs.edit().putString(Constant.SIGNUP_FIRST_NAME, "").commit();
                            TransBoxApplication.prefs.edit().putString(Constant.SIGNUP_PASSWORD, "").commit();
                            TransBoxApplication.prefs.edit().putString(Constant.SIGNUP_PHOTO_PATH, "").commit();
                            X029Activity.this.stateCleared = true;
                            X029Activity.this.finish();
                        }
                    });
                    // Only this path continues to the registration request.
                    question.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
                        public void onClickButtonYes() {
                            X029Activity.this.submitRegistration();
                        }
                    });
                    question.setCancelable(false);
                    // Same cleanup as the No button, so dismissing the question in any way ends
                    // sign-up.
                    question.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            try {
                                File photoFile = X029Activity.this.utility.getTempPhotoFile();
                                if(photoFile != null) {
                                    X029Activity.this.utility.deleteFile(photoFile.getPath());
                                }
                            }
                            catch(Exception e) {
                            }

                            TransBoxApplication.prefs.edit().putString(Constant.AUTH_STATE, "").commit();
                            TransBoxApplication.prefs.edit().putString(Constant.SIGNUP_EMAIL, "").commit();
                            TransBoxApplication.prefs.edit().putString(Constant.SAVED_TIME, "").commit();
                            TransBoxApplication.prefs.edit().putString(Constant.REMAINING_TIME, "").commit();
                            TransBoxApplication.prefs.edit().putString(Constant.AUTH_TOKEN, "").commit();
                            TransBoxApplication.prefs.edit().putString(Constant.SIGNUP_LAST_NAME, "").commit();
                            TransBoxApplication.prefs.edit().putString(Constant.SIGNUP_FIRST_NAME, "").commit();
                            TransBoxApplication.prefs.edit().putString(Constant.SIGNUP_PASSWORD, "").commit();
                            TransBoxApplication.prefs.edit().putString(Constant.SIGNUP_PHOTO_PATH, "").commit();
                            X029Activity.this.stateCleared = true;
                            X029Activity.this.finish();
                        }
                    });
                    question.show();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Collects the registration values, prepares the photo if one was chosen, and queues the REG
     * request; any exception here is reported with the encryption error message.
     */
    private void submitRegistration() {
        try {
            CallThreadParam param = new CallThreadParam();
            // The install id serves as the access token for the key lookup and the registration.
            param.accessToken = ((TransBoxApplication)this.getApplicationContext()).getInstallId();
            param.keyFormType = KeyFormType.MODULUS_N_EXPONENT;
            param.authToken = this.authToken;
            param.accountIdType = AccountIdType.EMAIL_ADDRESS;
            param.email = this.email;
            param.firstName = this.firstName;
            param.lastName = this.lastName;
            param.password = this.password;
            // The photo is scaled with a size value of 200, cropped to a square and written back
            // as JPEG to the same path before its JPEG bytes are attached; with no path the
            // request carries no photo.
            if(this.photoPath != null && !this.photoPath.equals("")) {
                Bitmap bitmap = BitmapUtil.decodeFileScaled(this.photoPath, 200);
                bitmap = BitmapUtil.cropToSquare(bitmap);
                BitmapUtil.saveJpeg(bitmap, this.photoPath);
                if(bitmap != null) {
                    param.photo = this.utility.bitmapToJpegBytes(bitmap);
                }
                else {
                    param.photo = null;
                }
            }
            else {
                param.photo = null;
            }

            // The REG result is handled by the last branch of onQueThreadResult.
            this.sendRegRequest("REG", param);
        }
        catch(Exception e) {
            showNotice(this.activity, this.activity.getResources().getString(R.string.id_msg_error_encryption_api), null);
        }
    }

    /**
     * Starts a full countdown after the server sends a code: marks the state PENDING in prefs,
     * shows the code input and the disabled send button, and resets lastTickMillis so a save
     * before the first tick stores 0.
     */
    private void startAuthCodeTimer() {
        this.lastTickMillis = 0;
        TransBoxApplication.prefs.edit().putString(Constant.AUTH_STATE, "PENDING").commit();
        this.getAuthCodeButton.setEnabled(false);
        this.getAuthCodeButton.setBackgroundResource(R.drawable.button_ghost_style);
        this.authCodeInput.setVisibility(0);
        this.authCodeInput.setText("");
        try {
            this.authCodeInput.requestFocus();
        }
        catch(Exception e) {
        }

        this.sendAuthCodeButton.setEnabled(false);
        this.sendAuthCodeButton.setVisibility(0);
        this.authCodeInput.setHint(this.utility.getStringResource(R.string.id_auth_code_input) + " " + this.utility.getStringResource(R.string.id_5_minutes_auth_code) + "(" + this.utility.formatDaysHoursMinutesSeconds(this.timeoutMillis) + ")");
        // Replaces any running countdown; cancelling first avoids two timers both writing the hint
        // and lastTickMillis.
        this.remainingMillis = this.timeoutMillis;
        try {
            this.timer.cancel();
        }
        catch(Exception e) {
        }

        this.timer = new CustomCountDownTimer(this.timeoutMillis, this.tickInterval);
        this.timer.start();
        this.codeRequested = false;
    }

    /**
     * Cancels the countdown so its ticks stop touching the views of a destroyed screen.
     */
    protected void onDestroy() {
        try {
            this.timer.cancel();
        }
        catch(Exception e) {
        }

        super.onDestroy();
    }

    /**
     * Saves the resumable state on every pause unless the sign-up has been cleared or completed.
     */
    protected void onPause() {
        try {
            if(!this.stateCleared) {
                this.saveState();
            }
        }
        catch(Exception e) {
        }

        super.onPause();
    }

    /**
     * Routes each queued result by its action: a sent code starts the countdown, an accepted code
     * opens the confirm popup, and a successful REG stores the e-mail, clears the sign-up state
     * and shows the completion notice. Every failure is turned into an exception whose message
     * goes to handleServerResult, and the progress dialog is dismissed in all cases.
     */
    public void onQueThreadResult(XQueThreadInfoObj info) {
        try {
            // A CLIENT_ERROR status is reported with the error's own message before any action is
            // checked.
            if(info.getStatus().equals("CLIENT_ERROR")) {
                throw new Exception(info.getError().getMessage());
            }
            else if(info.getTargetName().equals("X029Activity") && info.getAction().equals("GETAUTHCODE_EMAIL")) {
                RequestService01_0301_0 authCodeRequest = (RequestService01_0301_0)info.result;
                // A refused code request removes the pending state and token, so the screen is
                // back to requesting a code; the error text is the request prefix followed by the
                // server's response code.
                if(!authCodeRequest.response.isSuccess()) {
                    this.resetAuthCodeState();
                    throw new Exception("x1_01_03_01_0_" + authCodeRequest.response.code);
                }

                // The server gives the code's validity in minutes
                this.timeoutMillis = (long)(Long.valueOf(authCodeRequest.secret).longValue() * 60 * 1000);
                // The new token replaces the old one and is sent with the following code check and
                // registration.
                this.authToken = authCodeRequest.token;
                this.startAuthCodeTimer();
                return;
            }

            // A refused code is only reported; the countdown and input stay as they are so the
            // user can retry within the remaining time.
            if(info.getTargetName().equals("X029Activity") && info.getAction().equals("SENDAUTHCODE_EMAIL")) {
                RequestService01_0302_0 verifyRequest = (RequestService01_0302_0)info.result;
                if(!verifyRequest.response.isSuccess()) {
                    throw new Exception("x1_01_03_02_0_" + verifyRequest.response.code);
                }

                this.showConfirmPopup();
                return;
            }

            // Anything besides the three known actions of this target is reported as an unknown
            // state.
            if(!(info.getTargetName().equals("X029Activity")) || !(info.getAction().equals("REG"))) {
                throw new Exception(this.getResources().getString(R.string.id_msg_unknow_state));
            }

            RequestService01_0402_1 regRequest = (RequestService01_0402_1)info.result;
            if(!regRequest.response.isSuccess()) {
                throw new Exception("x1_01_04_02_1_" + regRequest.response.code);
            }

            ((TransBoxApplication)this.getApplicationContext()).saveSaveId(this.email);
            // The saved e-mail is stored before the sign-up entries are cleared, and clearing also
            // sets stateCleared for the onPause that follows.
            this.clearSavedState();
            this.showCompletePopup();
        }
        catch(Exception e) {
            e.printStackTrace();
            // The action recorded when the request was queued is passed along with the error text.
            this.handleServerResult(this.activity, "X029Activity", this.action, e.getMessage());
        }
        finally {
            this.dismissProgress();
        }
    }

    /**
     * Drops the pending code in memory and in prefs and resets the input and send button to their
     * initial state, leaving the request button as it is.
     */
    private void resetAuthCodeState() {
        TransBoxApplication.prefs.edit().putString(Constant.AUTH_STATE, "").commit();
        this.authToken = "";
        TransBoxApplication.prefs.edit().putString(Constant.AUTH_TOKEN, "").commit();
        this.authCodeInput.setVisibility(8);
        this.authCodeInput.setText("");
        this.authCodeInput.setHint(this.utility.getStringResource(R.string.id_auth_code_input));
        this.sendAuthCodeButton.setEnabled(false);
        this.sendAuthCodeButton.setVisibility(8);
    }

    /**
     * Builds the code request for the current e-mail in the device language for sign-up use;
     * onQueThreadResult reads its secret as minutes of validity and its token.
     */
    public final RequestService01_0301_0 createAuthCodeRequest() throws Exception {
        return new RequestService01_0301_0(((TransBoxApplication)this.getApplicationContext()).getInstallId(), null, this.email, Locale.getDefault().getLanguage(), AuthUseType.SIGNUP, null);
    }
}
