package com.zalriza.dkp.al.android.x;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.SC000Activity;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.Constant;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.popup.PopupNoti;
import com.zalriza.dkp.al.android.common.popup.PopupQuestion;
import com.zalriza.dkp.al.android.common.push.FCMMessaging;
import com.zalriza.dkp.al.android.eversafe.EversafeUtil;
import com.zalriza.dkp.al.android.eversafe.SessionToken;
import com.zalriza.dkp.al.android.eversafe.SessionTokenUpdateWorker;
import com.zalriza.dkp.al.android.secure.AesCbcCrypt;
import com.zalriza.dkp.al.android.secure.RsaEcbOaepWithSha256AndMgf1Padding;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.x.co.XProgress;
import com.zalriza.dkp.al.android.x.co.di.XDeviceInfo;
import com.zalriza.dkp.al.android.x.co.di.XDeviceIpInfo;
import com.zalriza.dkp.al.android.x.co.qt.XQueThread;
import com.zalriza.dkp.al.android.x.co.qt.XQueThreadInfoObj;
import com.zalriza.dkp.al.android.x.tb01.TB01App;
import com.zalriza.dkp.al.android.x.tb01.obj.AccountKey;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0101_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0102_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0103_1;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0400_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0403_1;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_040g_0;
import com.zalriza.dkp.al.android.x.tb01.request.obj.AccountServicePublicKeyCreate;
import com.zalriza.dkp.al.android.x.tb01.request.obj.BytesToAes256Crypt;
import com.zalriza.dkp.al.android.x.tb01.request.obj.CommonAccountKeyRestore;
import com.zalriza.dkp.al.android.x.tb01.request.obj.TwoStringHash;
import com.zalriza.dkp.al.android.x.tb01.value.AccountType;
import com.zalriza.dkp.al.android.x.tb01.value.AuthType;
import com.zalriza.dkp.al.android.x.tb01.value.KeyFormType;
import com.zalriza.dkp.al.android.x.tb01.value.OsType;

import java.io.IOException;
import java.security.PublicKey;
import java.util.Locale;

import org.json.JSONObject;
import org.spongycastle.util.encoders.Base64;

/**
 * Each background step is identified by an action string, and onTaskResult only accepts results
 * whose target name is X000Activity and whose action is one it knows.
 */
public class X000Activity extends XBasicAppCompatActivity {
	/**
	 * authTypeCode and authValue come from the SEND_DEVICEINFO response. lastAction holds the
	 * action most recently handed to the queue and is what error handling reports.
	 */
	private String authTypeCode, authValue, lastAction = "";
    private XProgress progressDialog;

    // RETURNX012 이동 시 X012Activity로 다시 전달하는 값
    private String easyBoxCode = "";
    /**
     * Filled from the intent only when GOTOWHERE_KEY is RETURNX012. navigateAfterLogin then
     * forwards them unchanged to X012Activity; otherwise they stay empty strings.
     */
    private String transBoxCode = "", boxFileName = "", keyRequestSeq = "", keyRequestAccountId = "";

    /**
     * The same object as this, kept so anonymous listeners and runnables can reach the activity
     * without a qualified this.
     */
    private Activity hostActivity = this;
    private Utility utility = null;

    /**
     * Created while the activity is constructed on the UI thread, so the delayed posts made
     * through it also run on the UI thread.
     */
    private Handler handler = new Handler();

    // UI
    private RelativeLayout loginLayout = null, passwordLayout = null;
    /**
     * Shows which server environment the URL belongs to; only updateServerLabel writes it.
     */
    private TextView serverLabel = null;
	private EditText emailInput = null, passwordInput = null;
    private Button loginButton = null;
    /**
     * The remember-email state is tracked by the color resource stored as this view's tag (black
     * for on, gray for off), not by isChecked; saveRememberedEmail reads the tag.
     */
    private CheckBox rememberCheckBox = null;
    private Button nextButton = null;

    // My Variables
    private XQueThread taskQueue = null;
	private String serverUrl = null;
	/**
	 * Device and network values sent in the SEND_DEVICEINFO request. collectDeviceInfo fills the
	 * device ones and the CHECK_CLIENT_IP step fills the ip* ones; a lookup that fails leaves its
	 * field null.
	 */
	private String installId = null, googleAdId = null, countryCode = null, languageCode = null,
			deviceName = null, hardwareModel = null, macAddress = null,
			deviceUuid = null, deviceSerial = null,
			ipv4Address = null, ipv6Address = null, networkOperator = null,
			clientIp = null, ipCountryCode = null, ipCountryName = null,
			ipRegionCode = null, ipRegionName = null, ipCity = null, ipTimeZone = null, appVersion = null, imei = null;
	/**
	 * loginEmail is captured at submit time and sessionKey comes from the LOGIN response. Both
	 * feed the key lookup and the RESTORE decryption key, so RESTORE must not run before LOGIN has
	 * set them.
	 */
	private String loginEmail = null, sessionKey = null;
	/**
	 * Set from the LOGIN response and sent again in the RESTORE request.
	 */
	private AuthType authType = null;

	/**
	 * Where to go after a login that finds a usable local key. It is null when the intent has no
	 * GOTOWHERE_KEY extra, and navigateAfterLogin treats null like empty.
	 */
	private String goToTarget = "";
    /**
     * True when the intent carries FromInit. It cuts the title bar down to the exit action and
     * makes LOGIN refuse B2C member accounts.
     */
    private boolean fromInit = false;

    /**
     * Given to every progress dialog. Cancelling one waits 100 ms, dismisses it and finishes the
     * activity; onDestroy then stops the task queue, so the running step is abandoned.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    try { dismissProgress(); } catch (Exception e) { e.printStackTrace(); }
                    try { finish(); } catch (Exception e) {}
                }
            }, 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x000);

        // Every visit starts logged out: the three application-wide session flags are reset before
        // any login step runs.
        TransBoxApplication.sessionStarted = false;
        TransBoxApplication.sessionUnlocked = false;
        TransBoxApplication.sessionAuthorized = false;

        TextView tvTitle = (TextView) findViewById(R.id.textTitle);
        tvTitle.setText(getResources().getString(R.string.FunctionalItem99));

        // Back just closes the screen; onDestroy then stops the queue.
        Button btnBack = (Button) hostActivity.findViewById(R.id.buttonBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        utility = new Utility(hostActivity);
        // Empties the temporary directory; a failure here is ignored so the screen still opens.
        try { utility.clearTempDir(); } catch (Exception e) {}

        // Get Target
	    Intent getIntent = getIntent();
	    // GOTOWHERE_KEY names the destination for navigateAfterLogin: empty, FINISH_SELF,
	    // RETURNX012, or a fully qualified activity class name.
	    goToTarget = getIntent.getStringExtra("GOTOWHERE_KEY");
	    if(goToTarget != null){
            // Only RETURNX012 carries the box extras. They are kept for navigateAfterLogin, and a
            // missing extra leaves its field null.
            if(goToTarget.equals("RETURNX012")) {
                easyBoxCode = getIntent.getStringExtra("EASYBOX");
                transBoxCode = getIntent.getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE");
                boxFileName = getIntent.getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_BOXFILE");
                keyRequestSeq = getIntent.getStringExtra("INTENT_EXTRA_KEY_REQUEST_ACCEPT_SEND_KEYREQUESTSEQ");
                keyRequestAccountId = getIntent.getStringExtra("INTENT_EXTRA_KEY_REQUEST_ACCEPT_SEND_ACCOUNTID");
            }
	    }

	    ((TransBoxApplication)getApplicationContext()).saveUrl(System.getProperty("transbox.server", "https://web.filehub.example") + "/tb/1");
	    // The URL is stored first and then read back. It is built from the transbox.server system
	    // property, or the built-in default host, with /tb/1 appended. nullToEmpty turns a missing
	    // value into an empty string, which the checks below treat as no server.
	    serverUrl = utility.nullToEmpty(((TransBoxApplication)getApplicationContext()).getUrl());

        TextView tv_title_action_2 = (TextView) hostActivity.findViewById(R.id.tv_title_action_2);

        // With FromInit set, only the first title action is shown, and the remember-email row, its
        // guide text and the next button are hidden.
        fromInit = getIntent.getBooleanExtra("FromInit", false);
        if (fromInit) {
            // 초기화의 경우, '종료' 버튼만 노출
            TextView tv_title_action_1 = (TextView)findViewById(R.id.tv_title_action_1);
            tv_title_action_1.setVisibility(View.VISIBLE);

            tv_title_action_2.setVisibility(View.GONE);
            LinearLayout layoutSaveEmail = (LinearLayout)findViewById(R.id.layoutSaveEmail);
            layoutSaveEmail.setVisibility(View.GONE);
            TextView textSaveEmailGuide = (TextView)findViewById(R.id.textSaveEmailGuide);
            textSaveEmailGuide.setVisibility(View.GONE);
            FrameLayout nextButtonLayout = (FrameLayout) findViewById(R.id.layoutNextButton);
            nextButtonLayout.setVisibility(View.GONE);
        } else {
            // In PC-to-mobile mode the second title action becomes an exit control. Its label and
            // question text depend on whether registration and login were already completed, but
            // both paths end in the same wipe-and-exit sequence.
            if(((TransBoxApplication) getApplicationContext()).isPcMobile()) {

			    // PC brower to Mobile
                // 회원가입, 로그인을 완료한 사용자라면 '앱 종료' 보여지도록
                if (!getApp().isRegisterCompleteStored()) {
                    // 회원가입, 로그인을 완료하지 않았다면 "종료" 버튼 보여지도록.
                    utility.setHtmlText(tv_title_action_2, getResources().getString(R.string.bottomMenu02));
                    tv_title_action_2.setVisibility(View.VISIBLE);
                    tv_title_action_2.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) { // 확인 후 종료처리
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    try { confirmWipeAndExitAlt(); } catch (Exception e) { e.printStackTrace(); }
                                }
                            }, 100);
                        }
                    });
                } else {
                    // 회원가입, 로그인 완료한 사용자인 경우에는 "앱 종료" 보여지도록 함.
                    utility.setHtmlText(tv_title_action_2, getResources().getString(R.string.bottomMenu03));
                    tv_title_action_2.setVisibility(View.VISIBLE);
                    tv_title_action_2.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    try { confirmWipeAndExit(); } catch (Exception e) { e.printStackTrace(); }
                                }
                            }, 100);
                        }
                    });
                }

			    // In PC-to-mobile mode there is no remember-email option and no next button, and
			    // the close dialog is disabled.
			    LinearLayout layoutSaveEmail = (LinearLayout)findViewById(R.id.layoutSaveEmail);
			    layoutSaveEmail.setVisibility(View.GONE);
			    TextView textSaveEmailGuide = (TextView)findViewById(R.id.textSaveEmailGuide);
			    textSaveEmailGuide.setVisibility(View.GONE);
			    FrameLayout nextButtonLayout = (FrameLayout) findViewById(R.id.layoutNextButton);
			    nextButtonLayout.setVisibility(View.GONE);

			    disableCloseDialog();
		    } else {

                tv_title_action_2.setVisibility(View.GONE);

                // A URL containing any of the four known hosts counts as the commercial server;
                // updateServerLabel and the help action use the same test. Only then are the
                // remember-email row and next button kept and the close dialog enabled.
                if(serverUrl.contains("web.filehub.example") || serverUrl.contains("short.filehub.example") ||  serverUrl.contains("api.filehub.example") || serverUrl.contains("dev.apihost.example")){ //xyz접속

                    enableCloseDialog();

                    //소프트 키보드 처리하기 위해서 사용.
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }else{ //http 접속

                    // Any other server hides the remember-email row, its guide and the next
                    // button, and disables the close dialog.
                    LinearLayout layoutSaveEmail = (LinearLayout)findViewById(R.id.layoutSaveEmail);
                    layoutSaveEmail.setVisibility(View.GONE);
                    TextView textSaveEmailGuide = (TextView)findViewById(R.id.textSaveEmailGuide);
                    textSaveEmailGuide.setVisibility(View.GONE);
                    FrameLayout nextButtonLayout = (FrameLayout) findViewById(R.id.layoutNextButton);
                    nextButtonLayout.setVisibility(View.GONE);
                    disableCloseDialog();
                }
		    }
        }

	    // The help action opens X034Activity after a 50 ms delay. It is visible only for the known
	    // hosts; elsewhere it is INVISIBLE, so it keeps its space in the layout.
	    TextView tv_title_action = (TextView)hostActivity.findViewById(R.id.tv_title_action);
	    utility.setHtmlText(tv_title_action, getResources().getString(R.string.bottomMenu01));
	    tv_title_action.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try { openHelpActivity(); } catch (Exception e) { e.printStackTrace(); }
                    }
                }, 50);
	        }
	    });

        if(serverUrl.contains("web.filehub.example") || serverUrl.contains("short.filehub.example") ||  serverUrl.contains("api.filehub.example") || serverUrl.contains("dev.apihost.example")){ //xyz접속
            tv_title_action.setVisibility(View.VISIBLE);
        }else{ //http 접속
            tv_title_action.setVisibility(View.INVISIBLE);
        }

	    // TaskQueue Initializing
        taskQueue = new XQueThread(hostActivity, hostActivity.getApplicationContext());

        // Setup UI
        loginLayout = (RelativeLayout) hostActivity.findViewById(R.id.layoutBasicLogin);

        // The detailed login layout starts hidden. The empty listener makes it clickable, so taps
        // on it are handled by it.
        passwordLayout = (RelativeLayout) hostActivity.findViewById(R.id.layoutDetailLogin);
        passwordLayout.setVisibility(View.GONE);
        passwordLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {}
        });

	serverLabel = (TextView) hostActivity.findViewById(R.id.textEnv);
	    emailInput = (EditText) hostActivity.findViewById(R.id.inputEmail);
		passwordInput = (EditText) hostActivity.findViewById(R.id.inputPassword);
        // Masks the password characters as they are typed.
        passwordInput.setTransformationMethod(new PasswordTransformationMethod());

	    loginButton = (Button) hostActivity.findViewById(R.id.buttonLogin);
	    loginButton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
                validateAndSubmit();
	        }
	    });

        rememberCheckBox = (CheckBox) hostActivity.findViewById(R.id.checkSaveEmail);
        // A non-empty saved id means the user chose to remember the email. The email is prefilled,
        // focus moves to the password field, and the tag is set to black so the next login keeps
        // saving it.
        if(!((TransBoxApplication)getApplicationContext()).getSaveId().equals("")) {
            rememberCheckBox.setChecked(true);
            rememberCheckBox.setTextColor(ContextCompat.getColor(hostActivity, R.color.black));
            rememberCheckBox.setTag(R.color.black);
            emailInput.setText(((TransBoxApplication)getApplicationContext()).getSaveId());
            passwordInput.requestFocus();
        } else {
            rememberCheckBox.setChecked(false);
            rememberCheckBox.setTextColor(ContextCompat.getColor(hostActivity, R.color.gray));
            rememberCheckBox.setTag(R.color.gray);
            emailInput.setText("");
        }
	    // Toggles the remember state from the tag rather than from isChecked: black switches to
	    // gray and gray to black. A missing tag counts as off, so it becomes black. setChecked is
	    // called each time so the box always matches the tag.
	    rememberCheckBox.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            if (rememberCheckBox.getTag() != null) {
	                int selected = (Integer)rememberCheckBox.getTag();
	                if (selected == R.color.black) { // unchecked
	                    rememberCheckBox.setChecked(false);
	                    rememberCheckBox.setTextColor(ContextCompat.getColor(hostActivity, R.color.gray));
	                    rememberCheckBox.setTag(R.color.gray);
	                } else {
                        rememberCheckBox.setChecked(true);
	                    rememberCheckBox.setTextColor(ContextCompat.getColor(hostActivity, R.color.black));
	                    rememberCheckBox.setTag(R.color.black);
	                }
	            } else {
                    rememberCheckBox.setChecked(true);
                    rememberCheckBox.setTextColor(ContextCompat.getColor(hostActivity, R.color.black));
                    rememberCheckBox.setTag(R.color.black);
                }
	        }
	    });

		// The next button skips login and opens the screen that openNextScreen picks.
		nextButton = (Button) hostActivity.findViewById(R.id.buttonNext);
		nextButton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            openNextScreen();
	        }
	    });

        // Startup steps are queued only when a server URL exists. The chain starts at the first
        // missing identifier: no install id starts at CHECK_INSTALLID, an install id without an
        // advertising id starts at CHECK_GOOGLE_ADID, and both present start at CHECK_CLIENT_IP.
        // Each completed step in onTaskResult queues the next one.
        if (!serverUrl.equals("")) {
            updateServerLabel(serverUrl);

			// Check Install Id
			installId = ((TransBoxApplication)getApplicationContext()).getInstallId();

			// Check Google Id
			googleAdId = ((TransBoxApplication)getApplicationContext()).getGoogleId();

			// For example, a fresh install with both stored ids empty runs CHECK_INSTALLID,
			// CHECK_GOOGLE_ADID and CHECK_CLIENT_IP in turn under one progress dialog; on success
			// only CHECK_CLIENT_IP dismisses it.
			if (installId.equals("")) {
				progressDialog = XProgress.createProgress(hostActivity, getResources().
						getString(R.string.errorMessage60), "", false, true, cancelListener);
				startTask("CHECK_INSTALLID");
			} else {
				if (googleAdId.equals("")) {
					progressDialog = XProgress.createProgress(hostActivity, getResources().
							getString(R.string.errorMessage60), "", false, true, cancelListener);
					startTask("CHECK_GOOGLE_ADID");
				} else {
					progressDialog = XProgress.createProgress(hostActivity, getResources().
							getString(R.string.errorMessage60), "", false, true, cancelListener);
					startTask("CHECK_CLIENT_IP");
				}
			}
			// The update check is queued right after the first startup step and runs on its own;
			// it also overwrites lastAction with CHECK_UPDATE.
			startUpdateCheck();
        } else {
        	// Without a server the login form is hidden, the label shows the no-server text and
        	// the soft keyboard is kept hidden.
        	loginLayout.setVisibility(View.GONE);
            updateServerLabel(serverUrl);
        	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        ((TransBoxApplication)hostActivity.getApplicationContext()).extraValue2 = null;
        ((TransBoxApplication)hostActivity.getApplicationContext()).extraValue3 = null;
        ((TransBoxApplication)hostActivity.getApplicationContext()).extraValue4 = null;
        ((TransBoxApplication)hostActivity.getApplicationContext()).extraValue5 = null;
        ((TransBoxApplication)hostActivity.getApplicationContext()).extraValue6 = null;
        ((TransBoxApplication)hostActivity.getApplicationContext()).extraValue7 = null;
        ((TransBoxApplication)hostActivity.getApplicationContext()).extraValue8 = null;
    }

	/**
	 * Checks run in order: empty email, then an email that does not match Android's email pattern,
	 * then an empty password. The first failure shows a centered toast and stops. Only valid input
	 * opens the progress dialog and queues SEND_DEVICEINFO, which leads on to LOGIN. The email is
	 * trimmed before checking; the password is checked as typed.
	 */
	private void validateAndSubmit() {
		String email = emailInput.getText().toString().trim();
		// Stored before validation, so later steps use exactly the trimmed text that was checked.
		loginEmail = email;
		String password = passwordInput.getText().toString();
		String text = "";

		// Check Email
		if (email.length() == 0) {
			text = getResources().getString(R.string.errorMessage09);
			utility.showShortCenteredToast(text);
		} else if (Patterns.EMAIL_ADDRESS.matcher(email).matches() == false) {
			text = getResources().getString(R.string.errorMessage10);
			utility.showShortCenteredToast(text);
		} else if (password.length() == 0) {
			text = getResources().getString(R.string.errorMessage11);
			utility.showShortCenteredToast(text);
		} else {
			// Send Device Info
			progressDialog = XProgress.createProgress(hostActivity, getResources().
					getString(R.string.errorMessage69), "", false, true, cancelListener);
			startTask("SEND_DEVICEINFO");
		}
	}

    /**
     * Chooses the follow-up screen from the stored email-auth status: PENDING opens X029Activity,
     * and any other value, including none, opens X028Activity. This screen then finishes.
     */
    private void openNextScreen() {

        if (TransBoxApplication.prefs.getString(Constant.xEmailAuthStatusKey, "").equals("PENDING")) {
            startActivity(new Intent(hostActivity, X029Activity.class).
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            startActivity(new Intent(hostActivity, X028Activity.class).
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }

        finish();
    }

    protected void onResume() {
        super.onResume();
    }

	protected void onPause() {
		super.onPause();
	}

    @Override
    protected void onDestroy() {
	    // Stops and cancels the queue, each in its own try, so a failure in one skips neither the
	    // other nor super.onDestroy.
	    try { taskQueue.stop(); } catch (Exception e) {}
	    try { taskQueue.cancel(); } catch (Exception e) {}
        super.onDestroy();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Posts the dismissal to the UI thread so queue callbacks can call it. A null or already
     * dismissed dialog is ignored.
     */
    private void dismissProgress() {
        runOnUiThread(new Runnable() {
            public void run() {
                try { progressDialog.dismiss(); } catch (Exception e) {}
            }
        });
    }

    /**
     * Reads each device attribute in its own try, so one failure leaves only that field null and
     * the rest are still filled. createDeviceInfoRequest calls it just before building the
     * request.
     */
    private void collectDeviceInfo() {
	    try { countryCode = XDeviceInfo.getInfo(hostActivity, XDeviceInfo.Device.DEVICE_LOCAL_COUNTRY_CODE); } catch (Exception e) {}
        try { languageCode = XDeviceInfo.getInfo(hostActivity, XDeviceInfo.Device.DEVICE_LANGUAGE); } catch (Exception e) {}
        try { macAddress = XDeviceInfo.getInfo(hostActivity, XDeviceInfo.Device.DEVICE_MAC_ADDRESS); } catch (Exception e) {}
        try { ipv4Address = XDeviceInfo.getInfo(hostActivity, XDeviceInfo.Device.DEVICE_IP_ADDRESS_IPV4); } catch (Exception e) {}
        try { ipv6Address = XDeviceInfo.getInfo(hostActivity, XDeviceInfo.Device.DEVICE_IP_ADDRESS_IPV6); } catch (Exception e) {}
        try { deviceName = XDeviceInfo.getInfo(hostActivity, XDeviceInfo.Device.DEVICE_DEVICENAME); } catch (Exception e) {}
        try { hardwareModel = XDeviceInfo.getInfo(hostActivity, XDeviceInfo.Device.DEVICE_HARDWARE_MODEL); } catch (Exception e) {}
        try { imei = XDeviceInfo.getInfo(hostActivity, XDeviceInfo.Device.DEVICE_IMEI); } catch (Exception e) {}
    }

    /**
     * Records the action as lastAction, then enqueues a task carrying this activity's name, the
     * action and this activity as target; onTaskResult recognises results by that name and action.
     * If enqueueing fails, the failure is ignored and no result arrives.
     */
    private void startTask(String taskItem) {
	    lastAction = taskItem;
        try {
            XQueThreadInfoObj threadInfoObj = new XQueThreadInfoObj();
            threadInfoObj.setTargetName("X000Activity");
            threadInfoObj.setAction(taskItem);
            threadInfoObj.target = this;
            taskQueue.enqueue(threadInfoObj);
        } catch (Exception e) {}

        new PasswordTransformationMethod();
    }

    // TB01_0101_0
    public final RequestService01_0101_0 createInstallIdRequest() throws Exception {
	    // Not called in this class. Its return type is what onTaskResult casts the CHECK_INSTALLID
	    // result to, where response.isSuccess and result supply the new install id.
	    return new RequestService01_0101_0();
    }

	// Google ADID
	public final String fetchAdvertisingId() throws Exception {
    	// Returns null when Play Services is missing or needs repair, when the call fails with an
    	// IOException, or when no info comes back; CHECK_GOOGLE_ADID then falls back to the
    	// Android id. The Play Services call blocks and must not run on the UI thread.
    	String googleAdId = null;
    	try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
            if (adInfo != null) googleAdId = adInfo.getId();
		} catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {}
    	return googleAdId;
	}

    public final String fetchClientIpInfo() throws Exception {
        // Returns the IP lookup response as raw JSON text, or null on any error; the
        // CHECK_CLIENT_IP branch parses it.
        String clientIpInfo = null;
        try {
            XDeviceIpInfo ipInfo = new XDeviceIpInfo();
            clientIpInfo = ipInfo.fetch("http://api.ipstack.com/check?access_key=YOUR_IPSTACK_ACCESS_KEY");
        } catch (Exception e) {}
        return clientIpInfo;
    }

	// TB01_0102_0
	public final RequestService01_0102_0 createDeviceInfoRequest() throws Exception {
		// Fills the device fields first so the request carries fresh values. The ip* fields come
		// from the earlier CHECK_CLIENT_IP step and stay null if its lookup failed.
		collectDeviceInfo();
		return new RequestService01_0102_0(installId, countryCode, languageCode,
				deviceName, hardwareModel, googleAdId, macAddress, deviceUuid, deviceSerial,
				ipv4Address, ipv6Address, networkOperator, clientIp, ipCountryCode,
				ipCountryName, ipRegionCode, ipRegionName, ipCity, ipTimeZone, appVersion);
	}

    // TB01_0403_1
    public final RequestService01_0403_1 createLoginRequest() throws Exception {
        // Refreshes the session token first; its session id and auth token go into the login
        // request.
        SessionTokenUpdateWorker worker = new SessionTokenUpdateWorker();
        SessionToken token = worker.refreshToken(20001);

        String androidId = EversafeUtil.getAndroidId();

        // Encrypt Password
        RequestService01_0400_0 getServerPublicKeyRequestService = new RequestService01_0400_0(((TransBoxApplication)getApplicationContext()).getInstallId(), KeyFormType.MODULUS_N_EXPONENT);
        JSONObject serverPublicKeyJsonObject = getServerPublicKeyRequestService.keyJson;
        AccountServicePublicKeyCreate accountServicePublicKeyCreate = new AccountServicePublicKeyCreate(serverPublicKeyJsonObject);
        PublicKey publicKey = accountServicePublicKeyCreate.getPublicKey();

        // The password is trimmed here and hashed together with the email. Only that hash leaves
        // the device: it is encrypted with the server key by RsaEcbOaepWithSha256AndMgf1Padding
        // and Base64 encoded.
        TwoStringHash twoStringHash = new TwoStringHash(loginEmail, passwordInput.getText().toString().trim());
        byte[] passwordByteArray = RsaEcbOaepWithSha256AndMgf1Padding.encrypt(twoStringHash.getHash(), publicKey);
        String encryptedStringPassword = Base64.toBase64String(passwordByteArray);

        // The installed versionCode is sent as a decimal string.
        PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        int versionCode = pinfo.versionCode;

        return new RequestService01_0403_1(((TransBoxApplication)getApplicationContext())
                .getInstallId(), loginEmail, encryptedStringPassword, token.sessionId,
                token.authToken, androidId, String.valueOf(versionCode), "1",
                FCMMessaging.getLastPushToken(hostActivity.getApplicationContext()));
    }

    public final RequestService01_040g_0 createRestoreRequest() throws Exception {
        // Built from the sessionKey and authType set by the LOGIN step, so it only makes sense
        // after a successful LOGIN whose auth type was SIGNIN.
        SessionTokenUpdateWorker worker = new SessionTokenUpdateWorker();
        SessionToken token = worker.refreshToken(20001);

        String androidId = EversafeUtil.getAndroidId();

        PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        int versionCode = pinfo.versionCode;

        return new RequestService01_040g_0(this.sessionKey, this.authType, this.sessionKey, KeyFormType.MODULUS_N_EXPONENT,
                token.sessionId, token.authToken, androidId, String.valueOf(versionCode));
    }

	// Thread Handler
    public void onTaskResult(XQueThreadInfoObj xQueThreadInfoObj) {
        // Single entry point for every step result. A CLIENT_ERROR status becomes an exception
        // carrying the queued error's message; otherwise the action name picks the branch. Every
        // failure, including an unknown action, ends in the catch block at the bottom.
        try {
        	String text = "";
        	if (xQueThreadInfoObj.getStatus().equals("CLIENT_ERROR")) {
        		String errorMessage = "";
        		Exception exceptionReceived = xQueThreadInfoObj.getError();
        		errorMessage = exceptionReceived.getMessage();
        	    throw new Exception(errorMessage);
    		} else {
    			// On success the new install id is stored, push is registered with the server and
    			// the advertising id step is queued. On failure the stored id is cleared, so
    			// onCreate's empty-id test starts at CHECK_INSTALLID again, and an error code is
    			// raised from this step's prefix plus the server code.
    			if (xQueThreadInfoObj.getTargetName().equals("X000Activity") && xQueThreadInfoObj.getAction().equals("CHECK_INSTALLID")) {
    				RequestService01_0101_0 requestInstallId = (RequestService01_0101_0)xQueThreadInfoObj.result;
    				if (requestInstallId.response.isSuccess()) {
    					installId = requestInstallId.result;
    					((TransBoxApplication)getApplicationContext()).saveInstallId(installId);

                        FCMMessaging.registerPushWithServer(hostActivity);

    					startTask("CHECK_GOOGLE_ADID");
    				} else {
						((TransBoxApplication)getApplicationContext()).saveInstallId("");
    					Exception exception = new Exception("x1_01_01_01_0_" + requestInstallId.response.code);
    					throw exception;
    				}
    			} else if (xQueThreadInfoObj.getTargetName().equals("X000Activity") && xQueThreadInfoObj.getAction().equals("CHECK_GOOGLE_ADID")) {
					// A null or empty advertising id is replaced by the Android id, and whatever
					// results is saved before CHECK_CLIENT_IP is queued.
					String result = xQueThreadInfoObj.getResult();
					if (result != null && !result.equals("")) {
						googleAdId = result;
					} else {
						try {
							// Settings.Secure.ANDROID_ID is the substitute; if reading it fails,
							// googleAdId keeps the empty or null value it had.
							googleAdId = Settings.Secure.getString(hostActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
						} catch (Exception e) {}
					}
					((TransBoxApplication)getApplicationContext()).saveGoogleId(googleAdId);

					startTask("CHECK_CLIENT_IP");
				} else if (xQueThreadInfoObj.getTargetName().equals("X000Activity") && xQueThreadInfoObj.getAction().equals("CHECK_CLIENT_IP")) {
                    String result = xQueThreadInfoObj.getResult();
                    if (result != null && !result.equals("")) {
                        try {
                            // Keys are read in order and parsing stops at the first missing one.
                            // For example, if region_code is absent, clientIp and both country
                            // fields are set, while the region, city and time zone fields keep
                            // their earlier values. A null or empty response skips parsing
                            // entirely.
                            JSONObject rootObj = new JSONObject(result);
                            clientIp = rootObj.getString("ip");
                            ipCountryCode = rootObj.getString("country_code");
                            ipCountryName = rootObj.getString("country_name");
                            ipRegionCode = rootObj.getString("region_code");
                            ipRegionName = rootObj.getString("region_name");
                            ipCity = rootObj.getString("city");
                            ipTimeZone = rootObj.getString("time_zone");
                        } catch (Exception e) {}
                    }
					// Startup ends here whether or not the IP lookup worked; only an empty install
					// id or advertising id is reported as an error.
					dismissProgress();
					if (installId.equals("") || googleAdId.equals("")) {
						text = getResources().getString(R.string.errorMessage65);
						throw new Exception(text);
					}
                } else if (xQueThreadInfoObj.getTargetName().equals("X000Activity") && xQueThreadInfoObj.getAction().equals("SEND_DEVICEINFO")) {
    				// SEND_DEVICEINFO result. On success the auth fields and some device values
    				// are stored and LOGIN is queued; otherwise an error code with this step's
    				// prefix and the status code is raised.
    				RequestService01_0102_0 requestDeviceInfo = (RequestService01_0102_0)xQueThreadInfoObj.result;
    				if (requestDeviceInfo.status.isSuccess()) {
    					authTypeCode = requestDeviceInfo.authTypeCode;
    					authValue = requestDeviceInfo.authValue;

                        ((TransBoxApplication)getApplicationContext()).saveMacAddress(macAddress);
                        ((TransBoxApplication)getApplicationContext()).saveLocalIp(ipv4Address);
                        ((TransBoxApplication)getApplicationContext()).saveClientIp(clientIp);
                        ((TransBoxApplication)getApplicationContext()).saveImei(imei);

    					// LOGIN is queued only after the device info was accepted, so the server
    					// has this device's details before the credentials arrive.
    					startTask("LOGIN");
    				} else {
    					Exception exception = new Exception("x1_01_01_02_0_" + requestDeviceInfo.status.code);
    					throw exception;
    				}
    			} else if (xQueThreadInfoObj.getTargetName().equals("X000Activity") && xQueThreadInfoObj.getAction().equals("LOGIN")) {
                    // LOGIN result. On success the session is started, the email is remembered or
                    // forgotten according to the tag, and the account fields are parked in
                    // extraValue2 to extraValue8 before the code decides whether a key restore is
                    // needed.
                    RequestService01_0403_1 requestLogin = (RequestService01_0403_1) xQueThreadInfoObj.result;
                    if (requestLogin.result.isSuccess()) {

                        ((TransBoxApplication) getApplicationContext()).saveModeChangeFirst(false);

                        // outputA is the session key; an empty or missing one is treated as a
                        // failed login.
                        this.sessionKey = requestLogin.outputA;

                        if (sessionKey == null || sessionKey.equals("")) {
                            text = getResources().getString(R.string.errorMessage120);
                            throw new Exception(text);
                        }

                        // b2c회원로그인 시 에러처리
                        if (fromInit && requestLogin.outputB != null && requestLogin.outputB.equals(String.valueOf(AccountType.B2C_MEMBER.getCode()))) {
                            // In the FromInit flow, an account whose type in outputB equals the
                            // B2C member code is refused with a message.
                            text = getResources().getString(R.string.errorMessage135);
                            throw new Exception(text);
                        }

                        // Recreates the TB01App if the application no longer holds one, so
                        // startSession has an instance.
                        TB01App m_TB01 = ((TransBoxApplication)getApplicationContext()).getTB01App();
                        if(m_TB01 == null) {
                            ((TransBoxApplication) getApplicationContext()).reinitTb01App();
                            m_TB01 = ((TransBoxApplication) getApplicationContext()).getTB01App();
                        }

                        // 세션키 저장
                        m_TB01.startSession(loginEmail, sessionKey, requestLogin.outputB, true);

                        // Remember the Email
                        saveRememberedEmail(loginEmail);

                        ((TransBoxApplication)hostActivity.getApplicationContext()).extraValue2 = requestLogin.outputC;
                        ((TransBoxApplication)hostActivity.getApplicationContext()).extraValue3 = requestLogin.outputB;
                        ((TransBoxApplication)hostActivity.getApplicationContext()).extraValue4 = requestLogin.outputD;
                        ((TransBoxApplication)hostActivity.getApplicationContext()).extraValue5 = requestLogin.outputE;
                        ((TransBoxApplication)hostActivity.getApplicationContext()).extraValue6 = requestLogin.outputF;
                        ((TransBoxApplication)hostActivity.getApplicationContext()).extraValue7 = requestLogin.outputG;
                        ((TransBoxApplication)hostActivity.getApplicationContext()).extraValue8 = requestLogin.outputH;

                        // 요율제 관련 로컬 정보 저장
                        if(requestLogin.outputJ != null && !requestLogin.outputJ.equals("")) {
                            ((TransBoxApplication) getApplicationContext()).saveBoxSizeMax(requestLogin.outputJ);
                        }
                        // Each plan limit from outputJ to outputN is saved only when present, so
                        // an empty value keeps whatever was stored before.
                        if(requestLogin.outputK != null && !requestLogin.outputK.equals("")) {
                            ((TransBoxApplication) getApplicationContext()).saveBoxDataSizeMax(requestLogin.outputK);
                        }
                        if(requestLogin.outputL != null && !requestLogin.outputL.equals("")) {
                            ((TransBoxApplication) getApplicationContext()).saveStorageSizeMax(requestLogin.outputL);
                        }
                        if(requestLogin.outputM != null && !requestLogin.outputM.equals("")) {
                            ((TransBoxApplication) getApplicationContext()).saveStorageSizeUse(requestLogin.outputM);
                        }
                        if(requestLogin.outputN != null && !requestLogin.outputN.equals("")) {
                            ((TransBoxApplication) getApplicationContext()).saveBoxLifeTimeMinuteMax(requestLogin.outputN);
                        }

                        // 기등록된 개인키와 현재로그인한 계정의 아이디가 다르면 복원
                        if (m_TB01.hasKey(loginEmail) && m_TB01.getKeyInfo(loginEmail).getAccountName().equals(requestLogin.outputO)) {
                            // Reached when a key for this email is already stored and its account
                            // name matches outputO. No restore is needed, so settings are saved
                            // straight from the response and navigateAfterLogin routes the user.
                            dismissProgress();

                            // The per-account preference key names are set on Constant so they are
                            // specific to this email.
                            Constant.tinySavedAuthListKey = "TINYSAVED_AUTHLIST" + loginEmail;
                            Constant.tinySavedDestructionTypeKey = "TINYSAVED_DESTRUCTION_TYPE" + loginEmail;

                            saveServerSettings(requestLogin.outputC, requestLogin.outputB, requestLogin.outputD, requestLogin.outputE, requestLogin.outputF, requestLogin.outputG, requestLogin.outputH);
                            getApp().saveIsChoiceApp("PM");

                            // Kill SUM
                            Intent intentKillSum = new Intent();
                            // The PM choice is announced with a CHOICE_APP_KILL broadcast before
                            // navigating.
                            intentKillSum.setAction("CHOICE_APP_KILL");
                            hostActivity.sendBroadcast(intentKillSum);

                            navigateAfterLogin(goToTarget);
                            return;
                        }

                        ((TransBoxApplication) getApplicationContext()).saveShortUrlFlag(1);

                        // outputP holds the numeric auth type code; a missing or non-numeric value
                        // makes parseInt throw, which lands in the catch block. EMAIL and SMS
                        // dismiss the dialog, open X002Activity with the code and close this
                        // screen. SIGNIN queues RESTORE and keeps the progress dialog up.
                        authType = AuthType.fromCode(Integer.parseInt(requestLogin.outputP));
                        if (AuthType.EMAIL == authType) {
                            // Continue to Email Auth Page
                            dismissProgress();
                            startAuthTypeActivity(AuthType.EMAIL.getCode());
                            finish();
                        } else if (AuthType.SMS == authType) {
                            // Continue to SMS Auth Page
                            dismissProgress();
                            startAuthTypeActivity(AuthType.SMS.getCode());
                            finish();
                        } else if (AuthType.SIGNIN == authType) {
                            // Start Restore
                            startTask("RESTORE");
                        }
                    } else {
                        // Login failure code: this step's prefix followed by the server result
                        // code.
                        Exception exception = new Exception("x1_01_04_03_1_" + requestLogin.result.code);
                        throw exception;
                    }
                } else if (xQueThreadInfoObj.getTargetName().equals("X000Activity") && xQueThreadInfoObj.getAction().equals("RESTORE")) {
                    // RESTORE result; it completes the SIGNIN path started by LOGIN.
                    RequestService01_040g_0 requestRestore = (RequestService01_040g_0)xQueThreadInfoObj.result;
                    if (requestRestore.result.isSuccess()) {

                        JSONObject responseJsonObject = requestRestore.data;
                        // The AES-256 key comes from hashing loginEmail with sessionKey, so both
                        // must still hold the LOGIN values. It unwraps the key id and the public
                        // and private keys from the response.
                        TwoStringHash twoStringHash = new TwoStringHash(loginEmail, this.sessionKey);
                        AesCbcCrypt aesCbcCrypt = new BytesToAes256Crypt(twoStringHash.getHash()).getCrypt();
                        CommonAccountKeyRestore commonAccountKeyRestore = new CommonAccountKeyRestore(KeyFormType.MODULUS_N_EXPONENT, responseJsonObject, aesCbcCrypt);

                        // 핸드폰에 개인키 저장
                        TB01App m_TB01AccountKeySave = ((TransBoxApplication)getApplicationContext()).getTB01App();
                        // Saves the restored key pair under the email together with googleAdId,
                        // marked by the final true flag.
                        m_TB01AccountKeySave.saveKey(loginEmail, googleAdId, commonAccountKeyRestore.getKeyId(), commonAccountKeyRestore.getPublicKey(), commonAccountKeyRestore.getPrivateKey(), true);

                        // 키바인딩
                        String keyId = commonAccountKeyRestore.getKeyId();
                        // The same keys are bound to the current TB01 session, so it can use them
                        // without reloading.
                        AccountKey accountKey = new AccountKey(keyId, commonAccountKeyRestore.getPublicKey(), commonAccountKeyRestore.getPrivateKey());
                        m_TB01AccountKeySave.getSession().accountKey = accountKey;

                        // 사용자 계정 정보 저장
                        saveServerSettings(((TransBoxApplication)hostActivity.getApplicationContext()).extraValue2
                                ,((TransBoxApplication)hostActivity.getApplicationContext()).extraValue3
                                ,((TransBoxApplication)hostActivity.getApplicationContext()).extraValue4
                                ,((TransBoxApplication)hostActivity.getApplicationContext()).extraValue5
                                ,((TransBoxApplication)hostActivity.getApplicationContext()).extraValue6
                                ,((TransBoxApplication)hostActivity.getApplicationContext()).extraValue7
                                ,((TransBoxApplication)hostActivity.getApplicationContext()).extraValue8);

                        // As in the reused-key path, the key names are bound to this email, just
                        // after the account settings are restored from the extraValue slots that
                        // LOGIN filled.
                        Constant.tinySavedAuthListKey = "TINYSAVED_AUTHLIST" + loginEmail;
                        Constant.tinySavedDestructionTypeKey = "TINYSAVED_DESTRUCTION_TYPE" + loginEmail;

                        // 모바일 로그인 활성화
                        ((TransBoxApplication)getApplicationContext()).savePcMobile(true);

                        // Mobile login mode is already on at this point. After the PM choice and
                        // the broadcast, the notice is shown, and its dismissal restarts the app
                        // at X001Activity.
                        dismissProgress();
                        getApp().saveIsChoiceApp("PM");

                        // Kill SUM
                        Intent intentKillSum = new Intent();
                        intentKillSum.setAction("CHOICE_APP_KILL");
                        hostActivity.sendBroadcast(intentKillSum);

                        // WarningAlt
                        showNotiAndGoHome();

                    } else {
                        Exception exception = new Exception("x1_01_04_0g_0_" + requestRestore.result.code);
                        throw exception;
                    }
			    } else if (xQueThreadInfoObj.getTargetName().equals("X000Activity") && xQueThreadInfoObj.getAction().equals("CHECK_UPDATE")) {
                    // Update check result. A success hands the version fields to showUpdateDialog.
                    // A failure's code carries the update prefix, which the catch block recognises
                    // and shows no popup for.
                    RequestService01_0103_1 requestUpdate = (RequestService01_0103_1)xQueThreadInfoObj.result;
                    if (requestUpdate.response.isSuccess()) {
                        showUpdateDialog(requestUpdate.token, requestUpdate.enabled, requestUpdate.message, requestUpdate.code);
                    } else {
                        Exception exception = new Exception("x1_01_01_03_1_" + requestUpdate.response.code);
                        throw exception;
                    }
                } else {
        			// Any unrecognised target or action is reported with the generic error text.
        			text = getResources().getString(R.string.errorMessage120);
    	            throw new Exception(text);
                }
    		}
        } catch (Exception e) {
            // Update-check failures stay silent. Every other failure is reported through
            // handleServerResult with lastAction and the message, which is either a step error
            // code or localized text.
            e.printStackTrace();
            dismissProgress();

            if(e.getMessage() !=null && e.getMessage().lastIndexOf("x1_01_01_03_1_") > -1){
                //업데이트 매세지 발생시 매세지, 확인버튼 발생 시키지 않습니다.
            }else{
                handleServerResult(hostActivity, "X000Activity", lastAction, e.getMessage());
            }
        }
    }

    /**
     * Shows the mobile-login notice. It cannot be cancelled; dismissing it starts X001Activity in
     * a fresh task and then calls killApp.
     */
    private void showNotiAndGoHome() {
        String text = getResources().getString(R.string.warning_pcmobile);
        try {
            PopupNoti popup = new PopupNoti(hostActivity, text);
            popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    Intent newIntent = new Intent(hostActivity, X001Activity.class);
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(newIntent);

                    killApp();
                }
            });
            popup.setCancelable(false);
            popup.show();
        } catch (Exception e) {}
    }

	/**
	 * Opens X002Activity with the auth type code under INTENT_KEY_AUTHTYPE; each caller finishes
	 * this activity right after.
	 */
	private void startAuthTypeActivity(int authType) {
		Intent intent = new Intent(hostActivity, X002Activity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("INTENT_KEY_AUTHTYPE", authType);
		startActivity(intent);
	}

	/**
	 * Routes after a login that reused a stored key. In mobile mode the path decides: null or
	 * empty opens X001Activity, FINISH_SELF just closes this screen, RETURNX012 reopens
	 * X012Activity with the box extras, and anything else is loaded by name as an activity class.
	 */
	private void navigateAfterLogin(String path) {
        if(((TransBoxApplication)getApplicationContext()).isPcMobile()) {
            // To Target View
            if(path == null || path.equals("")) {
                Intent newIntent = new Intent(hostActivity, X001Activity.class);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(newIntent);
                finish();
            } else {
                if(path.equals("FINISH_SELF")) { //FINISH_SELF 값 해석
                    finish();
                }else if(path.equals("RETURNX012")) { //x001 -> x012로 이동시
                    // The five values were captured from the RETURNX012 intent in onCreate, and a
                    // missing extra is forwarded as null.
                    Intent intent = new Intent(hostActivity, X012Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("EASYBOX", easyBoxCode);
                    intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", transBoxCode);
                    intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_BOXFILE", boxFileName);
                    intent.putExtra("INTENT_EXTRA_KEY_REQUEST_ACCEPT_SEND_KEYREQUESTSEQ", keyRequestSeq);
                    intent.putExtra("INTENT_EXTRA_KEY_REQUEST_ACCEPT_SEND_ACCOUNTID", keyRequestAccountId);
                    hostActivity.startActivity(intent);
                    finish();
                } else {
                    Class target;
                    try {
                        // The X001 name is matched directly rather than looked up by reflection.
                        if(path.equals("com.zalriza.dkp.al.android.x.X001Activity")) {
                            target = X001Activity.class;
                            Intent newIntent = new Intent(this, target);
                            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(newIntent);
                            finish();
                        } else {
                            // An unknown class name throws ClassNotFoundException, which is
                            // ignored; the screen stays open with no navigation.
                            target = Class.forName(path);
                            Intent newIntent = new Intent(this, target);
                            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(newIntent);
                            finish();
                        }
                    } catch (ClassNotFoundException e) {}
                }
            }
        } else {
            // PC mobile account check
            ((TransBoxApplication)getApplicationContext()).savePcMobile(true);

            // Outside mobile mode the flag is switched on first, then the same notice as in
            // showNotiAndGoHome restarts the app at X001Activity in a new task.
            String text = getResources().getString(R.string.warning_pcmobile);
            try {
                PopupNoti popup = new PopupNoti(hostActivity, text);
                popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        Intent newIntent = new Intent(hostActivity, X001Activity.class);
                        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(newIntent);
                        killApp();
                    }
                });
                popup.setCancelable(false);
                popup.show();
            } catch (Exception e) {}
        }
	}

	/**
	 * Stores the email when the tag is black and an empty id otherwise, including when no tag is
	 * set; onCreate reads an empty id as no remembered email.
	 */
	private void saveRememberedEmail(String email) {
		if (rememberCheckBox.getTag() != null) {
			int selected = (Integer)rememberCheckBox.getTag();
			if (selected == R.color.black) {
				((TransBoxApplication)getApplicationContext()).saveSaveId(email);
			} else {
				((TransBoxApplication)getApplicationContext()).saveSaveId("");
			}
		 } else {
             ((TransBoxApplication)getApplicationContext()).saveSaveId("");
         }
	}

    /**
     * Saves the seven account fields. Null and empty values are both stored as an empty string, so
     * a field missing from the response overwrites any earlier value.
     */
    public void saveServerSettings(String accountSeq, String accountType, String firstName, String lastName,
                                   String organizationName, String departmentName, String positionName) {
        if (accountSeq != null && !accountSeq.equals("")) {
            ((TransBoxApplication)getApplicationContext()).saveAccountSeq(accountSeq);
        } else {
            ((TransBoxApplication)getApplicationContext()).saveAccountSeq("");
        }

        if (accountType != null && !accountType.equals("")) {
            ((TransBoxApplication)getApplicationContext()).saveAccountType(accountType);
        } else {
            ((TransBoxApplication)getApplicationContext()).saveAccountType("");
        }
        if (firstName != null && !firstName.equals("")) {
            ((TransBoxApplication)getApplicationContext()).saveAccountFirstName(firstName);
        } else {
            ((TransBoxApplication)getApplicationContext()).saveAccountFirstName("");
        }
        if (lastName != null && !lastName.equals("")) {
            ((TransBoxApplication)getApplicationContext()).saveAccountLastName(lastName);
        } else {
            ((TransBoxApplication)getApplicationContext()).saveAccountLastName("");
        }
        if (organizationName != null && !organizationName.equals("")) {
            ((TransBoxApplication)getApplicationContext()).saveOrganizationName(organizationName);
        } else {
            ((TransBoxApplication)getApplicationContext()).saveOrganizationName("");
        }
        if (departmentName != null && !departmentName.equals("")) {
            ((TransBoxApplication)getApplicationContext()).saveDepartmentName(departmentName);
        } else {
            ((TransBoxApplication)getApplicationContext()).saveDepartmentName("");
        }
        if (positionName != null && !positionName.equals("")) {
            ((TransBoxApplication)getApplicationContext()).savePositionName(positionName);
        } else {
            ((TransBoxApplication)getApplicationContext()).savePositionName("");
        }
    }

	/**
	 * Queues CHECK_UPDATE the same way startTask does, including setting lastAction.
	 */
	private void startUpdateCheck() {
        lastAction = "CHECK_UPDATE";
        try {
            XQueThreadInfoObj threadInfoObj = new XQueThreadInfoObj();
            threadInfoObj.setTargetName("X000Activity");
            threadInfoObj.setAction("CHECK_UPDATE");
            threadInfoObj.target = this;
            taskQueue.enqueue(threadInfoObj);
        } catch (Exception e) {}
    }

    /**
     * Sends the OS type, the installed versionCode as text and the lower-cased default locale
     * language. It is not called in this class; its return type matches the cast in the
     * CHECK_UPDATE branch.
     */
    public final RequestService01_0103_1 createUpdateCheckRequest() throws Exception {
        PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        int versionCode = pinfo.versionCode;
	    String languageCode = Locale.getDefault().getLanguage().toLowerCase();
        return new RequestService01_0103_1(OsType.ANDROID, String.valueOf(versionCode), languageCode);
	}

    /**
     * The server version is parsed as an integer and compared with the installed versionCode, so a
     * non-numeric value throws. A null version, or an installed code at or above it, shows
     * nothing. For example, with versionCode 41 a server value of 42 prompts and 41 does not. A
     * forced update shows an uncancellable notice; an optional one asks a question.
     */
    public final void showUpdateDialog(String androidVersion, boolean androidVersionForceUpdate, String message, String link) throws Exception {
        PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        int versionCode = pinfo.versionCode;
        if (androidVersion != null) {
            if (versionCode < Integer.parseInt(androidVersion)) {
                if (androidVersionForceUpdate) {
                    if (message != null && !message.equals("")) {
                        // Forced update: the built-in text, a blank line, then the server message.
                        message = hostActivity.getResources().getString(R.string.updateMessage07) + "\n\n" + message;
                        final String localizedMessage = message;
                        final String updateUrl = link;
                        // Popups are posted to the main looper so they are built on the UI thread,
                        // whichever thread calls this method.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            public void run() {
                                try {
                                    PopupNoti popup = new PopupNoti(hostActivity, localizedMessage);
                                    popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        public void onDismiss(DialogInterface dialog) {
                                            // The link opens only when the notice is dismissed;
                                            // true goes with the forced case and false with the
                                            // optional one.
                                            TransBoxUtil.openUrlOrMarket(hostActivity, updateUrl, true);
                                        }
                                    });
                                    popup.setCancelable(false);
                                    popup.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // Without a server message, the built-in forced-update text is shown
                        // alone.
                        final String localizedMessage = hostActivity.getResources().getString(R.string.updateMessage07);
                        final String updateUrl = link;
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            public void run() {
                                try {
                                    PopupNoti popup = new PopupNoti(hostActivity, localizedMessage);
                                    popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        public void onDismiss(DialogInterface dialog) {
                                            TransBoxUtil.openUrlOrMarket(hostActivity, updateUrl, true);
                                        }
                                    });
                                    popup.setCancelable(false);
                                    popup.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else {
                    if (message != null && !message.equals("")) {
                        // Optional update: the built-in question text, a blank line, then the
                        // server message.
                        message = hostActivity.getResources().getString(R.string.updateMessage08) + "\n\n" + message;
                        final String localizedMessage = message;
                        final String updateUrl = link;
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            public void run() {
                                try {
                                    PopupQuestion popup = new PopupQuestion(hostActivity, localizedMessage);
                                    popup.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
                                        public void onClickButtonNo() {}
                                    });
                                    popup.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
                                        public void onClickButtonYes() {
                                            TransBoxUtil.openUrlOrMarket(hostActivity, updateUrl, false);
                                        }
                                    });
                                    // The question cannot be cancelled; choosing no simply closes
                                    // it and the app carries on.
                                    popup.setCancelable(false);
                                    popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {}
                                    });
                                    popup.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // Without a server message, the built-in optional-update question is shown
                        // alone.
                        final String localizedMessage = hostActivity.getResources().getString(R.string.updateMessage08);
                        final String updateUrl = link;
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            public void run() {
                                try {
                                    PopupQuestion popup = new PopupQuestion(hostActivity, localizedMessage);
                                    popup.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
                                        public void onClickButtonNo() {}
                                    });
                                    popup.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
                                        public void onClickButtonYes() {
                                            TransBoxUtil.openUrlOrMarket(hostActivity, updateUrl, false);
                                        }
                                    });
                                    popup.setCancelable(false);
                                    popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {}
                                    });
                                    popup.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        }
	}

    /**
     * Asks first. On yes it switches off mobile mode, runs the application's reserved hook, clears
     * the TB01 session, starts SC000Activity in a new cleared task and calls killApp; no does
     * nothing. It differs from confirmWipeAndExitAlt only in the question text.
     */
    private void confirmWipeAndExit() {
        Handler mainHandler;

        try {
            mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        String message = getResources().getString(R.string.questionMessage02);
                        PopupQuestion popup = new PopupQuestion(hostActivity, message);
                        popup.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
                            public void onClickButtonNo() {}
                        });
                        popup.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
                            public void onClickButtonYes() {
                                ((TransBoxApplication) getApplicationContext()).savePcMobile(false);

                                // A failure in the hook is ignored, so the session is still
                                // cleared and the app restarted.
                                try { TransBoxApplication.instance.reservedHookW(); } catch (Exception e) {}

                                ((TransBoxApplication) getApplicationContext()).getTB01App().clearSession();

                                Intent mainIntent = new Intent(hostActivity, SC000Activity.class);
                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(mainIntent);

                                killApp();
                            }
                        });
                        popup.setCancelable(false);
                        popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {}
                        });
                        popup.show();
                    } catch (Exception e) {}
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Alternative confirm wipe and exit
     */
    private void confirmWipeAndExitAlt() {
        Handler mainHandler;

        try {
            mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Uses the question for users who have not completed registration; the yes
                        // path is the same as in confirmWipeAndExit.
                        String message = getResources().getString(R.string.questionMessage03);
                        PopupQuestion popup = new PopupQuestion(hostActivity, message);
                        popup.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
                            public void onClickButtonNo() {}
                        });
                        popup.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
                            public void onClickButtonYes() {
                                ((TransBoxApplication) getApplicationContext()).savePcMobile(false);

                                try { TransBoxApplication.instance.reservedHookW(); } catch (Exception e) {}

                                ((TransBoxApplication) getApplicationContext()).getTB01App().clearSession();

                                Intent mainIntent = new Intent(hostActivity, SC000Activity.class);
                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(mainIntent);

                                killApp();
                            }
                        });
                        popup.setCancelable(false);
                        popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {}
                        });
                        popup.show();
                    } catch (Exception e) {}
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Opens the help screen; a failure to start it is ignored.
     */
    private void openHelpActivity() {
        try {
            startActivity(new Intent(hostActivity, X034Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } catch (Exception e) {}
    }

    /**
     * Picks the environment label: the commercial text for the four known hosts, the custom text
     * for any other URL, and the development text when no URL is set.
     */
    private void updateServerLabel(String serverUrl) {
        if (!serverUrl.equals("")) {
            if (serverUrl.indexOf("web.filehub.example") > -1
                    || serverUrl.indexOf("short.filehub.example") > -1
                    || serverUrl.indexOf("api.filehub.example") > -1
                    || serverUrl.indexOf("dev.apihost.example") > -1
                    ) {
                serverLabel.setText(getResources().getString(R.string.environmentCommercialItem08));
            } else {
                // Custom
                serverLabel.setText(getResources().getString(R.string.environmentCustomItem18));
            }
        } else {
            // None
            serverLabel.setText(getResources().getString(R.string.environmentDevelopmentItem01));
        }
    }

}
