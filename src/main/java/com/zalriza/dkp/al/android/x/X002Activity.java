/*
 * Runs the screen that asks the server for an email or SMS authentication code, counts down its
 * validity, sends the entered code, and then restores the account key with the server's restore
 * response. Button clicks and lifecycle callbacks call startRequest, which queues a task on an
 * XQueThread; onRequestResult receives the finished task and branches on its action, and a
 * successful code send chains into a RESTORE request. A CountDownTimer shows the remaining
 * validity in the input hint. The pending state (status, times, token, type, destination, account)
 * lives in TransBoxApplication.prefs, so a later onCreate or onResume can continue the countdown
 * and clearPendingState wipes it. An SMS broadcast receiver is registered in onResume and fills in
 * received codes.
 */
package com.zalriza.dkp.al.android.x;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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
import com.zalriza.dkp.al.android.eversafe.EversafeUtil;
import com.zalriza.dkp.al.android.eversafe.SessionToken;
import com.zalriza.dkp.al.android.eversafe.SessionTokenUpdateWorker;
import com.zalriza.dkp.al.android.secure.AesCbcCrypt;
import com.zalriza.dkp.al.android.x.X002.XSmsReceiver;
import com.zalriza.dkp.al.android.x.co.XProgress;
import com.zalriza.dkp.al.android.x.co.qt.XQueThread;
import com.zalriza.dkp.al.android.x.co.qt.XQueThreadInfoObj;
import com.zalriza.dkp.al.android.x.tb01.TB01App;
import com.zalriza.dkp.al.android.x.tb01.obj.AccountKey;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0301_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0302_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0304_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0308_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_040g_0;
import com.zalriza.dkp.al.android.x.tb01.request.obj.BytesToAes256Crypt;
import com.zalriza.dkp.al.android.x.tb01.request.obj.CommonAccountKeyRestore;
import com.zalriza.dkp.al.android.x.tb01.request.obj.TwoStringHash;
import com.zalriza.dkp.al.android.x.tb01.value.AuthType;
import com.zalriza.dkp.al.android.x.tb01.value.AuthUseType;
import com.zalriza.dkp.al.android.x.tb01.value.KeyFormType;

import java.util.Locale;

import org.json.JSONObject;

public class X002Activity extends XBasicAppCompatActivity {
	/**
	 * Created anew by each startRequest with cancelListener attached, and closed through
	 * dismissProgress.
	 */
	private XProgress progress;
	/**
	 * Last action given to startRequest; onRequestResult passes it to handleServerResult when a
	 * request fails.
	 */
	private String requestCode = "";
	private Activity activity = this;
	private Utility util = null;
	/**
	 * Created in a field initializer, so it posts to the looper of the thread that builds the
	 * activity; cancelListener uses it for a 100 ms delayed finish.
	 */
	private Handler handler = new Handler();

	private CountDownTimer timer;
    private TextView titleView = null;
    private TextView messageView = null;
	private Button nextButton = null;
	private EditText codeInput = null;
	private Button resendButton = null;
	/**
	 * Starts at 4 * 60 * 1000 = 240000 ms; onCreate overwrites it with the time left from a saved
	 * pending state.
	 */
	private long remainingMillis = 4 * 60 * 1000L;
	/**
	 * Starts at 240000 ms and is replaced by the server's validity in minutes times 60000 after a
	 * code request succeeds.
	 */
	private long timeoutMillis = remainingMillis;
	private final long tickIntervalMillis = 1000L;
	/**
	 * Remaining time from the last onTick; 0 means no countdown is running, and saveState persists
	 * it as the remaining time.
	 */
	private long lastTickMillis = 0;
	private final long defaultTimeoutMillis = 4 * 60 * 1000L;
	private boolean resendPending = false;
	private int authType = 0;
	/**
	 * Token returned with a code request; it is sent back with the entered code and hashed with
	 * the user id to build the RESTORE key.
	 */
	private String loginId = "";
	/**
	 * Destination the code went to (an email address or a phone detail), persisted so a restored
	 * screen can show it masked.
	 */
	private String sentTo = "";
	private int savedAuthType = 0;
	private String userId = "";

    private XQueThread requestThread = null;
    XSmsReceiver smsReceiver = new XSmsReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_x02);
		disableCloseDialog();

		Intent intent = getIntent();
		// Defaults to 0 when absent; requestAuthCode and resendAuthCode act only when it equals
		// the EMAIL or SMS code.
		authType = intent.getIntExtra("INTENT_KEY_AUTHTYPE", 0);

		titleView = (TextView)findViewById(R.id.textview_authotype);
		titleView.setText(getResources().getString(R.string.TF002OTP));

		Button back_button = (Button)activity.findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Cancelling first freezes lastTickMillis, so saveState stores the time left at
                // the moment of leaving.
                try {
                    timer.cancel();
                }catch(Exception e) {

                }

                try {
                    saveState();
                }catch(Exception e) {

                }

                finish();
			}
		});

		util = new Utility(activity);
        requestThread = new XQueThread(activity, activity.getApplicationContext());

		messageView = (TextView)activity.findViewById(R.id.textview_message);
		// This button calls requestAuthCode, so it asks the server for a new code; it is disabled
		// while a code is pending and re-enabled when the timer ends.
		nextButton = (Button)activity.findViewById(R.id.button_ok);
		nextButton.setEnabled(true);
		nextButton.setBackgroundResource(R.drawable.custom_btn_1);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(canSubmit()) {
					requestAuthCode();
				}
			}
		});
		codeInput = (EditText)activity.findViewById(R.id.edittext_code);
		resendButton = (Button)activity.findViewById(R.id.button_code_resend);

		codeInput.setVisibility(View.VISIBLE);
		codeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Enabled only for six or more non-blank characters, e.g. "12345" keeps it off and
				// "123456" turns it on.
				if(5 < codeInput.getText().toString().trim().length()) {
					resendButton.setEnabled(true);
					resendButton.setBackgroundResource(R.drawable.custom_btn_1);
				} else {
					resendButton.setEnabled(false);
					resendButton.setBackgroundResource(R.drawable.custom_btn_2);
				}
			}
		});
		resendButton.setEnabled(false);
		resendButton.setVisibility(View.VISIBLE);
		// This button sends the typed code through resendAuthCode, which starts the SENDAUTHCODE
		// request for the current auth type.
		resendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resendAuthCode();
			}
		});

		// Created before any request so the cancel calls in back, pause and destroy have a timer
		// object; it is not started here.
		timer = new CustomCountDownTimer(timeoutMillis, tickIntervalMillis);

		String status = TransBoxApplication.prefs.getString(Constant.xSmsAuthStatusKey, "");
		// A pending state exists only after restartTimer ran; onCreate then tries to resume that
		// countdown instead of asking for a new code.
		if(status.equals("PENDING")) {
			String remainTime = util.defaultIfEmpty(TransBoxApplication.prefs.getString(Constant.xSmsAuthRemainTimeKey, "0"));
			String validTime = util.defaultIfEmpty(TransBoxApplication.prefs.getString(Constant.xSmsAuthValidTimeKey, "0"));
			long remain = Long.parseLong(remainTime);
			long valid = Long.parseLong(validTime);
			// Example: 180000 ms saved at time T and reopened at T + 60000 gives elapsed 60000 and
			// remainingMillis 120000, which passes both checks below.
			long elapsed = System.currentTimeMillis() - valid;
			remainingMillis = remain - elapsed;
			// With 10 s or less left the old code is dropped: the state is cleared and this screen
			// is started again, where the empty status leads to a fresh code request.
			if(elapsed >= remain - (10*1000) || remainingMillis < 10*1000) {
				clearPendingState();
				Intent intent2 = new Intent(activity, X002Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent2.putExtra("INTENT_KEY_AUTHTYPE", authType);
				startActivity(intent2);
				return;
			}
			// A pending code saved for another account is discarded; if requireUserId throws, the
			// current id is "" and any saved id mismatches it.
			String lastAccountId = TransBoxApplication.prefs.getString(Constant.xSmsAuthAccountIdKey, "");
			String currentAccountId = "";
			try {
				TransBoxApplication app = (TransBoxApplication)getApplicationContext();
				currentAccountId = app.requireUserId();
			} catch(Exception e) {
				currentAccountId = "";
			}
			if(lastAccountId != null && !lastAccountId.equals("")) {
				if(!lastAccountId.equals(currentAccountId)) {
					clearPendingState();
					Intent intent2 = new Intent(activity, X002Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent2.putExtra("INTENT_KEY_AUTHTYPE", authType);
					startActivity(intent2);
					return;
				}
			}
			// A saved type of 0 is accepted; a different non-zero type means the pending code
			// belongs to the other channel.
			int savedType = TransBoxApplication.prefs.getInt(Constant.xSmsAuthTypeKey, 0);
			if(savedType != 0 && savedType != authType) {
				clearPendingState();
				Intent intent2 = new Intent(activity, X002Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent2.putExtra("INTENT_KEY_AUTHTYPE", authType);
				startActivity(intent2);
				return;
			}

			// Restores the fields that saveState and onRequestResult filled, so a later save or
			// submit uses the same token and destination.
			loginId = TransBoxApplication.prefs.getString(Constant.xSmsAuthTokenKey, "");
			userId = lastAccountId;
			savedAuthType = TransBoxApplication.prefs.getInt(Constant.xSmsAuthTypeKey, 0);
			sentTo = TransBoxApplication.prefs.getString(Constant.xSmsAuthSentToKey, "");

			// Title and masked destination are shown again only when the saved type matches this
			// screen's type.
			if(savedAuthType == authType) {
				if(savedAuthType == AuthType.EMAIL.getCode()) {
					titleView.setText(getResources().getString(R.string.TF002Email));
					String emailSentTo = TransBoxApplication.prefs.getString(Constant.xSmsAuthSentToKey, "");
					messageView.setText(formatTemplate(getResources().getString(R.string.x1_msg_xEmailAuthCodeRequest), maskEmail(emailSentTo)));
				} else {
					if(savedAuthType == AuthType.SMS.getCode()) {
						titleView.setText(getResources().getString(R.string.TF002Sms));
						String smsSentTo = TransBoxApplication.prefs.getString(Constant.xSmsAuthSentToKey, "");
						messageView.setText(formatTemplate(getResources().getString(R.string.x1_msg_xSmsAuthCodeRequest), maskPhone(smsSentTo)));
					}
				}
			}

			// Matches the state restartTimer sets: no new request while a code is valid, and the
			// submit button waits for six characters.
			nextButton.setEnabled(false);
			nextButton.setBackgroundResource(R.drawable.custom_btn_2);
			codeInput.setVisibility(View.VISIBLE);
			resendButton.setEnabled(false);
			resendButton.setVisibility(View.VISIBLE);
			codeInput.setHint(util.getStringResource(R.string.SF001authCodeInputGuide) + " " + util.getStringResource(R.string.SF002validasStord) + "(" + util.formatDaysHoursMinutesSeconds(remainingMillis) + ")");
			try {
				codeInput.requestFocus();
			} catch(Exception e) {

			}
			// Replaces the idle timer from onCreate with one for the time actually left.
			timer = new CustomCountDownTimer(remainingMillis, tickIntervalMillis);
			timer.start();
		} else {
			// An empty status means no code is pending, so one is requested at once; any other
			// non-PENDING value leaves the screen idle.
			if(status.equals("")) {
				timer = new CustomCountDownTimer(timeoutMillis, tickIntervalMillis);
				requestAuthCode();
			}
		}
	}

	/**
	 * Records the current time next to lastTickMillis so the next onCreate or onResume can
	 * subtract the time spent away; the status key is not written here, so a cleared status stays
	 * cleared.
	 */
	private void saveState() {
		TransBoxApplication.prefs.edit().putString(Constant.xSmsAuthValidTimeKey, String.valueOf(System.currentTimeMillis())).commit();
		TransBoxApplication.prefs.edit().putString(Constant.xSmsAuthRemainTimeKey, String.valueOf(lastTickMillis)).commit();
		TransBoxApplication.prefs.edit().putString(Constant.xSmsAuthTokenKey, loginId).commit();
		TransBoxApplication.prefs.edit().putInt(Constant.xSmsAuthTypeKey, savedAuthType).commit();
		TransBoxApplication.prefs.edit().putString(Constant.xSmsAuthSentToKey, sentTo).commit();
		TransBoxApplication.prefs.edit().putString(Constant.xSmsAuthAccountIdKey, userId).commit();
	}

	/**
	 * Chooses the code request action from authType; nothing is sent if it matches neither type.
	 */
	private void requestAuthCode() {
		if(authType == AuthType.EMAIL.getCode()) {
			startRequest("GETAUTHCODE_EMAIL");
		} else {
			if(authType == AuthType.SMS.getCode()){
                startRequest("GETAUTHCODE_SMS");
			}
		}
	}

	/**
	 * Counts down the code validity, updating the input hint each second and resetting the screen
	 * when time runs out.
	 */
	public class CustomCountDownTimer extends CountDownTimer {
		public CustomCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
            try {
                // Stops SMS auto-fill once the code has expired; the catch covers a receiver that
                // is not registered.
                unregisterReceiver(smsReceiver);
            } catch (Exception e) {

            }

			lastTickMillis = 0;
			nextButton.setEnabled(true);
			nextButton.setBackgroundResource(R.drawable.custom_btn_1);
			resendButton.setEnabled(false);
			resendButton.setVisibility(View.VISIBLE);
			codeInput.setVisibility(View.VISIBLE);
			codeInput.setText("");
			codeInput.setHint(util.getStringResource(R.string.SF001authCodeInputGuide));
			// Clears the saved state so the next onCreate does not try to resume an expired code.
			clearPendingState();
		}
		@Override
		public void onTick(final long millisUntilFinished) {
			// Kept so saveState and onResume know how much validity is left.
			lastTickMillis = millisUntilFinished;
			codeInput.setHint(util.getStringResource(R.string.SF001authCodeInputGuide) + " (" + util.formatMinutesSeconds(millisUntilFinished) + ")");
		}
	}

	/**
	 * Called after a successful code request: marks the state PENDING (the only place that status
	 * is set), locks the request button, clears the input and starts a full countdown from
	 * timeoutMillis.
	 */
	private void restartTimer() {
		lastTickMillis = 0;
		TransBoxApplication.prefs.edit().putString(Constant.xSmsAuthStatusKey, "PENDING").commit();
		nextButton.setEnabled(false);
		nextButton.setBackgroundResource(R.drawable.custom_btn_2);
		codeInput.setVisibility(View.VISIBLE);
		codeInput.setText("");
		try {
			codeInput.requestFocus();
		} catch(Exception e) {

		}
		resendButton.setEnabled(false);
		resendButton.setVisibility(View.VISIBLE);
		codeInput.setHint(util.getStringResource(R.string.SF001authCodeInputGuide) + " " + util.getStringResource(R.string.SF002validasStord) + "(" + util.formatDaysHoursMinutesSeconds(timeoutMillis) + ")");
		remainingMillis = timeoutMillis;
		try {
			// The old timer is cancelled before the new one is made, so only one timer updates the
			// hint and lastTickMillis.
			timer.cancel();
		} catch(Exception e) {
		}
		timer = new CustomCountDownTimer(timeoutMillis, tickIntervalMillis);
		timer.start();
		resendPending = false;
	}

	/**
	 * Used when a code request fails: the token and saved state are dropped and the input returns
	 * to its plain hint.
	 */
	private void resetToInput() {
		loginId = "";
		clearPendingState();
		codeInput.setVisibility(View.VISIBLE);
		codeInput.setText("");
		codeInput.setHint(util.getStringResource(R.string.SF001authCodeInputGuide));
		resendButton.setEnabled(true);
		resendButton.setVisibility(View.VISIBLE);
		messageView.setText(getResources().getString(R.string.x1_msg_xAuthCodeRequest));
	}

	/**
	 * Maps authType to the action that sends the typed code; nothing is sent if it matches neither
	 * type.
	 */
	private void resendAuthCode() {
		if(authType == AuthType.EMAIL.getCode()) {
            startRequest("SENDAUTHCODE_EMAIL");
		} else {
			if(authType == AuthType.SMS.getCode()){
                startRequest("SENDAUTHCODE_SMS");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

        try {
            // Unregistering first avoids a second registration of the same receiver; the catch
            // covers the case where it was not registered.
            unregisterReceiver(smsReceiver);
        }catch(Exception e){
		}
        IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(smsReceiver, filter);

		// Continue the countdown stopped in onPause from the time saved there.
		try {
			if(lastTickMillis > 0 && TransBoxApplication.prefs.getString(Constant.xSmsAuthStatusKey, "").equals("PENDING")) {
				long savedAt = Long.parseLong(util.defaultIfEmpty(TransBoxApplication.prefs.getString(Constant.xSmsAuthValidTimeKey, "0")));
				// Example: 90000 ms left when paused and a resume 30000 ms after the save gives
				// left = 60000 for the new timer.
				long left = lastTickMillis - (System.currentTimeMillis() - savedAt);
				lastTickMillis = left;
				timer.cancel();
				timer = new CustomCountDownTimer(left, tickIntervalMillis);
				timer.start();
			}
		} catch(Exception e) {
		}
		smsReceiver.setAuthCodeListener(null);
		// While the screen is visible, a received code is written to the input and sent to the
		// server at once.
		smsReceiver.setAuthCodeListener(new XSmsReceiver.ListenGetAuthCode() {
			@Override
			public void onAuthCodeReceived(String code) {
				codeInput.setText(code);
				resendAuthCode();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The timer is cancelled on pause and restarted on resume; saveState keeps the
		// remaining time so onResume or the next onCreate can continue from it.
		try {
			// Cancelling stops onTick, so lastTickMillis keeps the value saveState writes next.
			timer.cancel();
		}catch(Exception e){

		}

		try {
			saveState();
		} catch(Exception e) {
		}

		smsReceiver.setAuthCodeListener(null);
		// While paused, a received code is only written to the input; it is not sent until the
		// user acts.
		smsReceiver.setAuthCodeListener(new XSmsReceiver.ListenGetAuthCode() {
			@Override
			public void onAuthCodeReceived(String code) {
				codeInput.setText(code);
			}
		});
	}

	@Override
	protected void onDestroy() {
		try {
			timer.cancel();
		}catch(Exception e){

		}

        // Unregistering here keeps the receiver from outliving the activity; the catch covers a
        // receiver that is already unregistered.
        try {
            unregisterReceiver(smsReceiver);
        }catch(Exception e){
		}

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Handles the system back key the same way as the on-screen back button: stop, save, then
		// leave.
		try {
			timer.cancel();
		} catch(Exception e) {

		}

		try {
			saveState();
		} catch(Exception e) {

		}

		super.onBackPressed();
	}

	private void dismissProgress(){
		// Posts the dismiss to the UI thread so it can be called from any thread; the catch covers
		// a progress that is null or not showing.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					progress.dismiss();
				}catch(Exception e){

				}
			}
		});
	}

	private void startRequest(String reqCode) {
		requestCode = reqCode;
        // Shows a progress dialog with cancelListener attached, so cancelling it closes this
        // screen.
        progress = XProgress.createProgress(activity, getResources().getString(R.string.processing), "", false, true, cancelListener);
		try {
			final XQueThreadInfoObj task = new XQueThreadInfoObj();
			// onRequestResult checks the target name "X002Activity" together with the action to
			// pick the branch.
			task.setTargetName("X002Activity");
			task.setAction(reqCode);
			task.target = this;
            requestThread.enqueue(task);
		} catch(Exception e) {
		}
	}

	/**
	 * A cancelled progress dismisses itself and finishes the activity after 100 ms, dropping the
	 * screen while a request may still be queued.
	 */
	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						dismissProgress();
					}
					catch (Exception e) {
						e.printStackTrace();

					}
					try {
						finish();
					}
					catch (Exception e) {
					}
				}
			}, 100);
		}
	};

    /**
     * Builds the email code request from install id, user name, user id and the device language
     * for COMMON_KEY_RESTORE; onRequestResult reads GETAUTHCODE_EMAIL results as this type.
     */
    public final RequestService01_0301_0 createAuthCodeRequest() throws Exception {
        return new RequestService01_0301_0(((TransBoxApplication)getApplicationContext()).getInstallId(),
                ((TransBoxApplication)getApplicationContext()).requireUserName(),
                ((TransBoxApplication)getApplicationContext()).requireUserId(), Locale.getDefault().getLanguage(),
                AuthUseType.COMMON_KEY_RESTORE, null);
    }

    /**
     * Pairs the token from the email code request with the typed code; matches the
     * SENDAUTHCODE_EMAIL result type.
     */
    public final RequestService01_0302_0 buildVerifyCodeRequest() throws Exception {
        return new RequestService01_0302_0(loginId, codeInput.getText().toString());
    }

    /**
     * SMS code request for COMMON_KEY_RESTORE with user name and language; matches the
     * GETAUTHCODE_SMS result type.
     */
    public final RequestService01_0308_0 buildRestoreInfoRequest() throws Exception {
        String langCd = Locale.getDefault().getLanguage();
        return new RequestService01_0308_0(((TransBoxApplication)getApplicationContext()).requireUserName(), langCd, AuthUseType.COMMON_KEY_RESTORE, null);
    }

    /**
     * Pairs the token from the SMS code request with the typed code; matches the SENDAUTHCODE_SMS
     * result type.
     */
    public final RequestService01_0304_0 buildSubmitCodeRequest() throws Exception {
        return new RequestService01_0304_0(loginId, codeInput.getText().toString());
    }

    /**
     * Builds the RESTORE request with a fresh session token, the Android id and the package
     * versionCode; the auth type comes from authType and the token from loginId.
     */
    public final RequestService01_040g_0 buildRestoreRequest() throws Exception {
        SessionToken sessionToken = new SessionTokenUpdateWorker().refreshToken(20001);
        String sessionId = sessionToken.sessionId;
        String authToken = sessionToken.authToken;
        String appId = EversafeUtil.getAndroidId();
        String version = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        return new RequestService01_040g_0(((TransBoxApplication)getApplicationContext()).requireUserName(), AuthType.fromCode(this.authType), loginId, KeyFormType.MODULUS_N_EXPONENT, sessionId, authToken, appId, version);
    }

    /**
     * Handles each finished task: a failure in any branch becomes an exception whose message is an
     * error code built from a prefix and the server code, which the catch hands to
     * handleServerResult; the progress is dismissed in every case.
     */
    public void onRequestResult(final XQueThreadInfoObj task) {
        try {
            // A client-side failure reuses the task error's message as the error code.
            if(task.getStatus().equals("CLIENT_ERROR")) {
                String errorCode = task.getError().getMessage();
                throw new Exception(errorCode);
            }

            if (task.getTargetName().equals("X002Activity") && task.getAction().equals("GETAUTHCODE_EMAIL")) {
                RequestService01_0301_0 m06 = (RequestService01_0301_0) task.result;

                if (!m06.response.isSuccess()) {
                    resetToInput();
                    String errorCode = "x1_01_03_01_0_" + m06.response.code;
                    throw new Exception(errorCode);
                }

                // The server gives the validity in minutes, e.g. "5" gives 5 * 60 * 1000 = 300000
                // ms for restartTimer.
                timeoutMillis = Long.valueOf(m06.secret) * 60 * 1000;
                loginId = m06.token;
                titleView.setText(getResources().getString(R.string.TF002Email));
                // The email destination is the account's user id, shown masked by maskEmail.
                messageView.setText(formatTemplate(getResources().getString(R.string.x1_msg_xEmailAuthCodeRequest), maskEmail(((TransBoxApplication)getApplicationContext()).requireUserId())));
                savedAuthType = AuthType.EMAIL.getCode();
                sentTo = ((TransBoxApplication)getApplicationContext()).requireUserId();
                userId = ((TransBoxApplication)getApplicationContext()).requireUserId();
                restartTimer();
            } else if (task.getTargetName().equals("X002Activity") && task.getAction().equals("SENDAUTHCODE_EMAIL")) {
                RequestService01_0302_0 m07 = (RequestService01_0302_0) task.result;
                if(!m07.response.isSuccess()) {
                    String errorCode = "x1_01_03_02_0_" + m07.response.code;
                    throw new Exception(errorCode);
                }
                // A successful code send moves straight on to the RESTORE request without touching
                // the timer.
                startRequest("RESTORE");
            } else if (task.getTargetName().equals("X002Activity") && task.getAction().equals("GETAUTHCODE_SMS")) {
                RequestService01_0308_0 m08 = (RequestService01_0308_0) task.result;

                if(!m08.response.isSuccess()) {
                    resetToInput();
                    String errorCode = "x1_01_03_08_0_" + m08.response.code;
                    throw new Exception(errorCode);
                }

                // Same minutes-to-milliseconds rule as the email branch, read from a different
                // response field.
                timeoutMillis = Long.valueOf(m08.message) * 60 * 1000;
                loginId = m08.code;
                titleView.setText(getResources().getString(R.string.TF002Sms));
                String filterDetail = m08.detail;
                // The phone detail comes from the response and is shown masked by maskPhone.
                messageView.setText(formatTemplate(getResources().getString(R.string.x1_msg_xSmsAuthCodeRequest), maskPhone(filterDetail)));
                savedAuthType = AuthType.SMS.getCode();
                sentTo = filterDetail;
                userId = ((TransBoxApplication)getApplicationContext()).requireUserId();
                restartTimer();
            } else if (task.getTargetName().equals("X002Activity") && task.getAction().equals("SENDAUTHCODE_SMS")) {
                RequestService01_0304_0 m08 = (RequestService01_0304_0) task.result;
                if(!m08.response.isSuccess()) {
                    String errorCode = "x1_01_03_04_0_" + m08.response.code;
                    throw new Exception(errorCode);
                }
                startRequest("RESTORE");
            } else if (task.getTargetName().equals("X002Activity") && task.getAction().equals("RESTORE")) {
                RequestService01_040g_0 m0g = (RequestService01_040g_0) task.result;

                // This response type reports success in result rather than response.
                if(!m0g.result.isSuccess()) {
                    String errorCode = "x1_01_04_0g_0_" + m0g.result.code;
                    throw new Exception(errorCode);
                }

                JSONObject protectCAK = m0g.data;
                // The key for reading the restored data is an AES-256 key built from a hash of the
                // user id and loginId, so both must match the values used when the code was
                // issued.
                TwoStringHash twoStringHash = new TwoStringHash(((TransBoxApplication)getApplicationContext()).requireUserId(), this.loginId);
                BytesToAes256Crypt bytesToAes256Crypt = new BytesToAes256Crypt(twoStringHash.getHash());
                AesCbcCrypt aesCbcCrypt = bytesToAes256Crypt.getCrypt();
                CommonAccountKeyRestore req = new CommonAccountKeyRestore(KeyFormType.MODULUS_N_EXPONENT, protectCAK, aesCbcCrypt);

                TB01App tb01App = ((TransBoxApplication)getApplicationContext()).getTB01App();

                // Stores the restored key id and key pair for this user and Google id; the meaning
                // of the final true flag is not visible here.
                tb01App.saveKey(((TransBoxApplication)getApplicationContext()).requireUserId(),
                        ((TransBoxApplication)getApplicationContext()).getGoogleId(),
                        req.getKeyId(),
                        req.getPublicKey(),
                        req.getPrivateKey(),
                        true
                );

                {
                    String keyId = req.getKeyId();
                    java.security.PublicKey publicKey = req.getPublicKey();
                    java.security.PrivateKey privateKey = req.getPrivateKey();
                    AccountKey accountKey = new AccountKey(
                            keyId,
                            publicKey,
                            privateKey
                    );
                    // Also places the same key in the in-memory session so later work can use it
                    // without reloading.
                    tb01App.getSession().accountKey = accountKey;
                }

                // Copies the account details held on the application object into saved storage
                // through saveSessionValues.
                saveSessionValues(
                        ((TransBoxApplication) activity.getApplicationContext()).extraValue2,
                        ((TransBoxApplication) activity.getApplicationContext()).extraValue3,
                        ((TransBoxApplication) activity.getApplicationContext()).extraValue4,
                        ((TransBoxApplication) activity.getApplicationContext()).extraValue5,
                        ((TransBoxApplication) activity.getApplicationContext()).extraValue6,
                        ((TransBoxApplication) activity.getApplicationContext()).extraValue7,
                        ((TransBoxApplication) activity.getApplicationContext()).extraValue8
                );

                // Per-user key names are stored in static Constant fields, so later reads use keys
                // for this user id.
                Constant.tinySavedAuthListKey = "TINYSAVED_AUTHLIST" + ((TransBoxApplication) getApplicationContext()).requireUserId();
                Constant.tinySavedDestructionTypeKey = "TINYSAVED_DESTRUCTION_TYPE" + ((TransBoxApplication) getApplicationContext()).requireUserId();
                ((TransBoxApplication) getApplicationContext()).savePcMobile(true);

                // The pending code is finished, so its saved state is cleared before the success
                // popup.
                clearPendingState();
                getApp().saveIsChoiceApp("PM");

                // Ask other app screens to close
                Intent killIntent = new Intent();
                // Any receiver registered for this action gets a chance to close its screen.
                killIntent.setAction("CHOICE_APP_KILL");
                activity.sendBroadcast(killIntent);

                showSuccessPopup();
            } else {
                // An unknown target or action is reported as a generic error.
                String errorCode = getResources().getString(R.string.x1_15001);
                throw new Exception(errorCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleServerResult(activity, "X002Activity", requestCode, e.getMessage());
        } finally {
            dismissProgress();
        }
    }

	/**
	 * Shows a non-cancelable success popup; dismissing it starts X001Activity in a cleared new
	 * task and then calls killApp.
	 */
	private void showSuccessPopup() {
		String title = getString(R.string.x1_msg_xRegistOk);
        try {
            PopupNoti noti = new PopupNoti(activity, title);
            noti.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Intent intent = new Intent(activity, X001Activity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    killApp();
                }
            });

            noti.setCancelable(false);
            noti.show();
        } catch (Exception e) {

        }
	}

	/**
	 * Blanks every key that saveState and restartTimer write, so onCreate sees an empty status and
	 * requests a new code; each value is committed on its own.
	 */
	private void clearPendingState() {
		TransBoxApplication.prefs.edit().putString(Constant.xSmsAuthStatusKey, "").commit();
		TransBoxApplication.prefs.edit().putString(Constant.xSmsAuthValidTimeKey, "").commit();
		TransBoxApplication.prefs.edit().putString(Constant.xSmsAuthRemainTimeKey, "").commit();
		TransBoxApplication.prefs.edit().putString(Constant.xSmsAuthTokenKey, "").commit();
		TransBoxApplication.prefs.edit().putInt(Constant.xSmsAuthTypeKey, 0).commit();
		TransBoxApplication.prefs.edit().putString(Constant.xSmsAuthSentToKey, "").commit();
		TransBoxApplication.prefs.edit().putString(Constant.xSmsAuthAccountIdKey, "").commit();
	}

	/**
	 * Saves each account detail, turning a null or empty value into "" so no old value stays
	 * behind.
	 */
	private void saveSessionValues(String seq, String type, String fname, String lname, String org, String team, String title) {
		if(seq != null && !seq.equals("")) {
			((TransBoxApplication) getApplicationContext()).saveAccountSeq(seq);
		} else {
			((TransBoxApplication) getApplicationContext()).saveAccountSeq("");
		}

		if(type != null && !type.equals("")) {
			((TransBoxApplication) getApplicationContext()).saveAccountType(type);
		} else {
			((TransBoxApplication) getApplicationContext()).saveAccountType("");
		}

		if(fname != null && !fname.equals("")) {
			((TransBoxApplication) getApplicationContext()).saveAccountFirstName(fname);
		} else {
			((TransBoxApplication) getApplicationContext()).saveAccountFirstName("");
		}

		if(lname != null && !lname.equals("")) {
			((TransBoxApplication) getApplicationContext()).saveAccountLastName(lname);
		} else {
			((TransBoxApplication) getApplicationContext()).saveAccountLastName("");
		}

		if(org != null && !org.equals("")) {
			((TransBoxApplication) getApplicationContext()).saveOrganizationName(org);
		} else {
			((TransBoxApplication) getApplicationContext()).saveOrganizationName("");
		}

		if(team != null && !team.equals("")) {
			((TransBoxApplication) getApplicationContext()).saveDepartmentName(team);
		} else {
			((TransBoxApplication) getApplicationContext()).saveDepartmentName("");
		}

		if(title != null && !title.equals("")) {
			((TransBoxApplication) getApplicationContext()).savePositionName(title);
		} else {
			((TransBoxApplication) getApplicationContext()).savePositionName("");
		}
	}

	private String maskEmail(String text) {
		try {
			if (text != null && !text.equals("")) {
				text = text.replaceAll("(?<=.{1}).(?=.*@)","*");

				int lastindex = text.lastIndexOf("@");
				String hostname = text.substring(lastindex+1,text.length());
				hostname = hostname + "@";
				hostname = hostname.replaceAll("(?<=.{1}).(?=.*@)","*");
				hostname = hostname.substring(0,hostname.length()-1);
				String first = text.substring(0,lastindex);
				text = first+"@"+hostname;
			}
		} catch(Exception e) {

		}
		return text;
	}

	/**
	 * Replaces all but the last four characters with '*', e.g. "01012345678" becomes
	 * "*******5678". Exactly four characters return "", and fewer than four throw inside the try,
	 * so the text is returned unchanged.
	 */
	private String maskPhone(String text) {
		try {
			if (text != null && !text.equals("")) {
				int padLength = text.length()-4;
				if (padLength > text.length()) {
					padLength = text.length();
				}
				if (padLength < 0) {
					throw new Exception("End index cannot be greater than start index");
				}
				if (padLength - 0 == 0) {
					return "";
				}

				StringBuilder builder = new StringBuilder(padLength - 0);
				for (int i = 0; i < padLength - 0; i++) {
					builder.append('*');
				}
				text = text.substring(0, 0) + builder.toString() + text.substring(0 + builder.length());
			}
		} catch(Exception e) {

		}

		return text;
	}

	/**
	 * Returns true, so every click on the request button sends a code request.
	 */
	private boolean canSubmit() {
		return true;
	}
}
