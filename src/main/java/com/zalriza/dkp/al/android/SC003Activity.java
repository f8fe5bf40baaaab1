/*
 * Runs an SMS phone-verification screen in which the user picks a country, enters a phone number,
 * confirms it in a popup and then types the code that was sent. Work requests are started with
 * doTransBoxWork under codes 10005 (send), 10006 (verify) and 10066 (skip), and their results come
 * back through onActivityResult under the same codes. A CustomCountDownTimer limits how long the
 * code can be entered and writes each remaining-time tick into currentTick, which also keeps the
 * send button disabled while a countdown runs. saveState writes that tick, a timestamp and the
 * entered details to TransBoxApplication.prefs, so a later onCreate can see status "PENDING" and
 * resume the countdown or discard it.
 */
package com.zalriza.dkp.al.android;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v13.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalriza.dkp.al.android.common.Constant;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.popup.PopupQuestionExtra;
import com.zalriza.dkp.al.android.common.popup.PopupQuestionPhone;
import com.zalriza.dkp.al.android.common.quethread.QueThreadInfoObj;
import com.zalriza.dkp.al.android.sc003.CountryNameNumberCode;
import com.zalriza.dkp.al.android.sc003.CountrySearchActivity;
import com.zalriza.dkp.al.android.transboxwork.Work009WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00A2WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00AWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Worker;
import com.zalriza.dkp.al.android.util.ResourceStringUtil;
import com.zalriza.dkp.al.android.work.result.Work009Result;

public class SC003Activity extends BasicAppCompatActivity {

	/**
	 * Alias for this, so the anonymous listeners below can reach the activity without a qualified
	 * this.
	 */
	private Activity activity = this;
	private Utility utility = null;
	private Handler handler = new Handler();
	private String countryCode = "";
	private String countryNumber = "";
	private Button sendButton = null;
	private EditText authCodeInput = null;
	private Button verifyButton = null;

	private CountDownTimer timer;

	/**
	 * Starts at 3 minutes (180000 ms); it is replaced by the recomputed time when a pending
	 * countdown resumes and by totalTime after each send.
	 */
	private long remainTime = (1000 * 60 * 3);
	/**
	 * Defaults to 3 minutes; a successful send replaces it with the server's minute count
	 * converted to milliseconds.
	 */
	private long totalTime = remainTime;
	private final long tickInterval = (1000 * 1);
	/**
	 * Holds the last millisUntilFinished from onTick, and 0 means no countdown is active; onFinish
	 * and onSmsSent reset it to 0, and saveState stores it as the remaining time.
	 */
	private long currentTick = 0;

	private final long initialTime = (1000 * 60 * 3);
	
	private boolean isRequestPending = false;
	
	private String phoneNumber = "";
	private String sequence = "";	
	private TextView skipView = null;

	/**
	 * Parsed response of the last successful send; its A value is the validity in minutes and its
	 * B value is the sequence that verification needs.
	 */
	private Work009Result work009Result = null;
	
	/**
	 * Exceptions from the superclass are printed and swallowed, so saving instance state never
	 * crashes the screen.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		try
		{
			super.onSaveInstanceState(outState);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * True when the screen is rebuilt from saved state; it stops the KR phone prefill from
	 * overwriting input that the system restored.
	 */
	boolean isRestored = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc003);
		
		if(savedInstanceState != null ) isRestored = true;
		else isRestored = false;

		finishNoWhenHomePressed();
		
		TextView pageTitle = findViewById(R.id.pageTitle);
		pageTitle.setText(getResources().getString(R.string.page_title_sc0003));

		Button exitButton = activity.findViewById(R.id.exitButton);
		exitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Cancelling the timer and saving state each have their own guard, so a failure in
				// either one still lets finish() run, and a pending countdown can still be resumed
				// later.
				try
				{
					timer.cancel();
				}
				catch(Exception e)
				{
				}
				
				try
				{
					saveState();
				}
				catch(Exception e)
				{
				}
				
				finish();
			}
		});

		utility = new Utility(activity);
		
		skipView = (TextView)findViewById(R.id.skipView);
		
		utility.setHtmlText(skipView, getResources().getString(R.string.page_htmlstring_skip));
		
		skipView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSkipPopup();
			}
		});
		
		// The extra defaults to true, so only an explicit false hides the skip link.
		if ( getIntent().getBooleanExtra("SHOW_SKIP", true) == false ) { skipView.setVisibility(View.GONE); }
		
		sendButton = activity.findViewById(R.id.sendButton);
		// Send starts disabled; the phone watcher below enables it.
		sendButton.setEnabled(false);
		sendButton.setBackgroundResource(R.drawable.badge_disable);
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		
				if (isPhoneInputValid() == true) {
					showConfirmDialog();
				}
			}
		});

		authCodeInput = activity.findViewById(R.id.codeInput);
		verifyButton = activity.findViewById(R.id.verifyButton);
		
		authCodeInput.setVisibility(View.GONE);
		authCodeInput.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				String authCodeInputValue = authCodeInput.getText().toString().trim();
				// Verify is enabled only for a trimmed code longer than 5 characters, so "12345"
				// keeps it disabled and six characters enable it.
				if (5 < authCodeInputValue.length()) {
					verifyButton.setEnabled(true);
					verifyButton.setBackgroundResource(R.drawable.badge_blue);
				}
				else
				{
					verifyButton.setEnabled(false);
					verifyButton.setBackgroundResource(R.drawable.badge_disable);
				}
			}
		});
		
		verifyButton.setEnabled(false);
		verifyButton.setVisibility(View.GONE);
		verifyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				verifyCode();
			}
		});
		
		final EditText countryNumberInput = activity.findViewById(R.id.countryNumberInput);
		final EditText phoneNumberInput = activity.findViewById(R.id.phoneNumberInput);
		final CountryNameNumberCode countryNameNumberCode = utility.findCountryInfo();

		phoneNumberInput.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				String phoneNumberInputValue = phoneNumberInput.getText().toString().trim();

				// While a countdown is running (currentTick is not 0), send stays disabled
				// whatever the length; otherwise a trimmed entry of 7 or more characters enables
				// it and a 6-character entry does not.
				if (currentTick == 0) {
					if( 7 <= phoneNumberInputValue.length()) {
						sendButton.setEnabled(true);
						sendButton.setBackgroundResource(R.drawable.badge_blue);
					}
					else
					{
						sendButton.setEnabled(false);
						sendButton.setBackgroundResource(R.drawable.badge_disable);
					}
				} else {
					sendButton.setEnabled(false);
					sendButton.setBackgroundResource(R.drawable.badge_disable);
				}


			}
		});

		// This timer is created but not started here; it exists so that the unconditional cancel()
		// calls elsewhere have an object to act on.
		timer = new CustomCountDownTimer(totalTime, tickInterval);
		
		// The default country comes from utility.findCountryInfo and is shown as "Name (+Number)".
		countryCode = countryNameNumberCode.getCountryCode();
		countryNumber = countryNameNumberCode.getCountryNumber();
		countryNumberInput.setText(countryNameNumberCode.getCountryName() + " (+" + countryNumber + ")");

		if(countryCode != null )
		{
			// Only for country code "KR" on a fresh creation does the screen request
			// READ_PHONE_STATE and prefill the phone number; onRequestPermissionsResult fills it
			// again once the permission is granted.
			if( countryCode.equals("KR") )
			{
				if(isRestored != true)
				{
					checkPermission(PERMISSIONS_TYPE_READ_PHONE_STATE);
					String phone=utility.getPhoneNumber();
					phoneNumberInput.setText(phone);
				}
			}


		}

		countryNumberInput.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent goCountryIntent = new Intent(activity, CountrySearchActivity.class);
				goCountryIntent.putExtra("countryCode", countryCode);
				startActivityForResult(goCountryIntent, 0);
			}
		});
		//진행중이면 타이머 처리
		String savedStatus = TransBoxApplication.prefs.getString(Constant.smsAuthStatusKey, "");

		if (savedStatus.equals("PENDING")) {

			// The values are stored as strings; empty ones go through defaultIfEmpty before
			// parseLong.
			String savedRemainTime = utility.defaultIfEmpty(TransBoxApplication.prefs.getString(Constant.smsAuthRemainTimeKey, "0"));
			String savedValidTime = utility.defaultIfEmpty(TransBoxApplication.prefs.getString(Constant.smsAuthValidTimeKey, "0"));

			long savedRemainTimeMillis = Long.parseLong(savedRemainTime);
			long savedValidTimeMillis = Long.parseLong(savedValidTime);

			long nowMillis = System.currentTimeMillis();
			// Elapsed time since saveState wrote its timestamp; subtracting it from the saved
			// remainder gives the time that is left, e.g. 120000 saved with 30000 elapsed leaves
			// remainTime 90000.
			long validTimeByNow = nowMillis - savedValidTimeMillis;
			
			remainTime = savedRemainTimeMillis - validTimeByNow;

			boolean isTimeOut = false;
			
			// Less than 10 seconds left counts as expired, e.g. 40000 saved with 35000 elapsed
			// gives 35000 ≥ 30000, which is a timeout.
			if (validTimeByNow >= (savedRemainTimeMillis - 10000)) {
				isTimeOut = true;
			} else if (remainTime < 10000) {
				isTimeOut = true;
			}

			// On expiry the status is cleared and the screen is relaunched with the caller's
			// extras and result target. The return skips the resume setup below.
			if (isTimeOut) {
				TransBoxApplication.prefs.edit().putString(Constant.smsAuthStatusKey, "").commit();
				Intent finishIntent = new Intent(getIntent()).setClass(activity, SC003Activity.class).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				startActivity(finishIntent);
				finish();
				return;
			}

			// Restores what saveState wrote; the sequence must come back because verifyCode sends
			// it together with the typed code.
			phoneNumber = TransBoxApplication.prefs.getString(Constant.smsAuthPhoneNumberKey, "");
			sequence = TransBoxApplication.prefs.getString(Constant.smsAuthSequenceKey, "");
			countryCode = TransBoxApplication.prefs.getString(Constant.smsAuthCountryCodeKey,"");
			countryNumber = TransBoxApplication.prefs.getString(Constant.smsAuthCountryNumberKey, "");
			countryNumberInput.setText(TransBoxApplication.prefs.getString(Constant.smsAuthCountryNameKey, ""));
			
			if (!phoneNumber.equals("")) {
				phoneNumberInput.setText(phoneNumber);
			}

			// Send stays disabled for the rest of the resumed countdown.
			sendButton.setEnabled(false);
			sendButton.setBackgroundResource(R.drawable.badge_disable);

			authCodeInput.setVisibility(View.VISIBLE);
			verifyButton.setEnabled(false);
			verifyButton.setVisibility(View.VISIBLE);
			authCodeInput.setHint(String.format("%s %s(%s)", utility.getStringResource(R.string.label_input_sms_code),
					utility.getStringResource(R.string.label_remaining_time), utility.formatDaysHoursMinutesSeconds(remainTime)));
			try {
				authCodeInput.requestFocus();
			}
			catch (Exception e) {
			}
			
			// Replaces the unstarted default timer with one that runs only for the time left.
			timer = new CustomCountDownTimer(remainTime, tickInterval);
			timer.start();
		} else if (savedStatus.equals("")) {
			//초기 상태: 타이머와 국가 정보를 다시 설정
			timer = new CustomCountDownTimer(totalTime, tickInterval);

			// With no saved status, the country fields are set again to the same defaults that
			// were applied earlier in onCreate.
			countryCode = countryNameNumberCode.getCountryCode();
			countryNumber = countryNameNumberCode.getCountryNumber();
			countryNumberInput.setText(countryNameNumberCode.getCountryName() + " (+" + countryNumber + ")");
		} else {
			if (savedStatus.equals("SUCCESS")) {
			}
		}
	}

	/**
	 * Returns true only when a country number is set and the phone entry has at least 7
	 * characters; each failure shows a toast, and the phone field gets focus only when the number
	 * is too short.
	 */
	private boolean isPhoneInputValid() {
		if (countryNumber.length() == 0) {
			utility.showShortCenteredToast(activity.getResources().getString(R.string.page_message_noti_empty_a));
		} else {
			if( 7 > utility.getEditTextValue(activity, R.id.phoneNumberInput).length() )
			{
				utility.showShortCenteredToast(activity.getResources().getString(R.string.page_message_noti_empty_b));
				EditText phoneNumberInputEditText = (EditText)utility.findEditText(activity, R.id.phoneNumberInput);
				phoneNumberInputEditText.requestFocus();
				return false;
			}

			return true;
		}

		return false;
	}
	
	/**
	 * Each key is committed on its own; the timestamp lets the next onCreate subtract elapsed time
	 * from currentTick, and the phone stored is the one recorded at send time, not the current
	 * input.
	 */
	private void saveState() {
		TransBoxApplication.prefs.edit().putString(Constant.smsAuthValidTimeKey, String.valueOf(System.currentTimeMillis())).commit();
		TransBoxApplication.prefs.edit().putString(Constant.smsAuthRemainTimeKey, String.valueOf(currentTick)).commit();
		TransBoxApplication.prefs.edit().putString(Constant.smsAuthCountryCodeKey, countryCode).commit();
		TransBoxApplication.prefs.edit().putString(Constant.smsAuthCountryNameKey, utility.getEditTextValue(activity, R.id.countryNumberInput)).commit();
		TransBoxApplication.prefs.edit().putString(Constant.smsAuthCountryNumberKey, countryNumber).commit();
		TransBoxApplication.prefs.edit().putString(Constant.smsAuthPhoneNumberKey, phoneNumber).commit();
		TransBoxApplication.prefs.edit().putString(Constant.smsAuthSequenceKey, sequence).commit();
	}

	/**
	 * Builds the confirm text by inserting the country label and the phone entry into resource
	 * templates; Yes sends the request after a 50 ms delay on the handler.
	 */
	private void showConfirmDialog() {
		String slideTitle = activity.getResources().getString(R.string.chat_title_confrim);
		String titleFormat = activity.getResources().getString(R.string.page_message_noti_confirm_a);
		String contentFormat = activity.getResources().getString(R.string.page_message_noti_confirm_b);
		String text1 = ResourceStringUtil.replacePlaceholder(titleFormat, utility.getEditTextValue(activity, R.id.countryNumberInput));
		String text2 = ResourceStringUtil.replacePlaceholder(contentFormat, utility.getEditTextValue(activity, R.id.phoneNumberInput));

		final PopupQuestionPhone popup = new PopupQuestionPhone(activity, slideTitle, text1, text2);

		popup.setButtonNoListener(new PopupQuestionPhone.OnClickListenerButtonNo() {
			public void onNoClick() {
				try {
					popup.dismiss();
				} catch (Exception e) {
				}
			}
		});

		popup.setButtonYesListener(new PopupQuestionPhone.OnClickListenerButtonYes() {
			public void onYesClick() {

				handler.postDelayed(new Runnable() {
					public void run() {
						try {
							sendAuthRequest();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 50);
			}
		});

		popup.setCancelable(false);
		popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		popup.show();
	}

	/**
	 * Trims the country code and phone entry into the send parameters under request code 10005,
	 * whose result is handled in onActivityResult.
	 */
	private void sendAuthRequest() {
	
		Work009WorkerParam work009WorkerParam = new Work009WorkerParam();

		work009WorkerParam.firstValue = countryCode.trim();
		work009WorkerParam.secondValue = utility.getEditTextValue(activity, R.id.phoneNumberInput).trim();

		doTransBoxWork(10005, work009WorkerParam);
	}

	/**
	 * Called after a successful send: it records the number that was sent, marks the status
	 * PENDING and shows the code entry with its full validity time.
	 */
	private void onSmsSent() {
	
		phoneNumber = utility.getEditTextValue(activity, R.id.phoneNumberInput);

		currentTick = 0;
		TransBoxApplication.prefs.edit().putString(Constant.smsAuthStatusKey, "PENDING").commit();
		sendButton.setEnabled(false);
		sendButton.setBackgroundResource(R.drawable.badge_disable);

		authCodeInput.setVisibility(View.VISIBLE);
		authCodeInput.setText("");
		try {
			authCodeInput.requestFocus();
		}
		catch (Exception e) {
		}
		verifyButton.setEnabled(false);
		verifyButton.setVisibility(View.VISIBLE);

		authCodeInput.setHint(String.format("%s %s(%s)", utility.getStringResource(R.string.label_input_sms_code),
		utility.getStringResource(R.string.label_remaining_time), utility.formatDaysHoursMinutesSeconds(totalTime)));

		// Keeps remainTime in step with the fresh countdown.
		remainTime = totalTime;

		// The old timer is cancelled before it is replaced, so two timers never update the hint or
		// reset the screen at the same time.
		try {
			timer.cancel();
		} catch (Exception e) {
		}

		timer = new CustomCountDownTimer(totalTime, tickInterval);
		timer.start();

		isRequestPending = false;
	}

	/**
	 * Handles send result code 2 by clearing the stored phone, sequence and status and hiding the
	 * code entry; the timer and send button are left as they are.
	 */
	private void resetAuth() {
		phoneNumber = "";
		sequence = "";
		TransBoxApplication.prefs.edit().putString(Constant.smsAuthStatusKey, "").commit();

		authCodeInput.setVisibility(View.GONE);
		authCodeInput.setText("");
		authCodeInput.setHint(utility.getStringResource(R.string.label_input_sms_code));
		verifyButton.setEnabled(false);
		verifyButton.setVisibility(View.GONE);
	}

	/**
	 * Sends the sequence from the send response together with the typed code under request code
	 * 10006; exceptions are only printed.
	 */
	private void verifyCode() {
	
		try {
	
			Work00AWorkerParam work00AWorkerParam = new Work00AWorkerParam();

			work00AWorkerParam.firstValue = sequence;
			work00AWorkerParam.secondValue = utility.getEditTextValue(activity, R.id.codeInput);

			doTransBoxWork(10006, work00AWorkerParam);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void clearPendingStatus() {
		TransBoxApplication.prefs.edit().putString(Constant.smsAuthStatusKey, "").commit();
	}

	private void clearPendingStatusAgain() {
		TransBoxApplication.prefs.edit().putString(Constant.smsAuthStatusKey, "").commit();
	}

	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Saving here means that leaving the screen in any way keeps the countdown resumable.
	 */
	protected void onPause() {
		super.onPause();
	
		try
		{
			saveState();
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Cancelling stops timer callbacks from touching views after the activity is gone.
	 */
	protected void onDestroy() {
		try {
			timer.cancel();
		} catch (Exception e) {
		}
		
		super.onDestroy();
	}
	
	/**
	 * Does the same as the exit button (cancel the timer and save state), each step guarded,
	 * before the default back handling.
	 */
	public void onBackPressed() {
	
		try
		{
			timer.cancel();
		}
		catch(Exception e)
		{
		}
	
		try
		{
			saveState();
		}
		catch(Exception e)
		{
		}
		
		super.onBackPressed();
	}

	/**
	 * Dispatches work results: code 0 is the country picker, 10005 is send, 10006 is verify and
	 * 10066 is skip. Result code 2 for the work codes is handled quietly, and any other outcome
	 * reaches the generic error popup below.
	 */
	protected final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		try {

			if (requestCode == 0) {

				if (resultCode == RESULT_OK) {

					// Only an OK result changes the country; a cancelled pick keeps the current
					// values and shows no error.
					countryNumber = data.getStringExtra("CountryNumber");
					EditText countryNumberInputEditText = (EditText) activity.findViewById(R.id.countryNumberInput);
					countryNumberInputEditText.setText(data.getStringExtra("CountryName") + " (+" + countryNumber + ")");
					countryCode = data.getStringExtra("CountryCode");
				}

			} else {

				if (requestCode == 10005) {

					if (resultCode == RESULT_OK) {
					
						String workResult = Worker.readResultFromIntent(data);
						
						work009Result = new Work009Result(workResult);
						
						// The server's A value is a number of minutes, e.g. "3" gives 180000 ms; a
						// non-numeric value throws and ends in the exception popup.
						totalTime = Long.valueOf(work009Result.getA()) * 60 * 1000;
						sequence = work009Result.getB();
						
						onSmsSent();
						return;
					}
					else if( resultCode == 2 )
					{
						resetAuth();
						return;
					}

				} else if (requestCode == 10006) {

					if (resultCode == RESULT_OK) {

						// A verified number is stored as "Y", the pending status is cleared, and
						// the caller receives RESULT_OK.
						getTransBoxApplicationContext().saveIsVeri("Y");

						clearPendingStatus();
					
						setResult(Activity.RESULT_OK, new Intent());
						finish();
						return;
					}
					else if( resultCode == 2 )
					{
						// Verify result 2 clears only the status; the countdown and code entry
						// stay as they are.
						clearPendingStatusAgain();
						return;
					}

				} else if (requestCode == 10066) {

					if (resultCode == RESULT_OK) {

						// Skipping stores "N" but otherwise ends the screen the same way as a
						// successful verification.
						getTransBoxApplicationContext().saveIsVeri("N");

						clearPendingStatus();

						setResult(Activity.RESULT_OK, new Intent());
						finish();
						return;
					}
					else if( resultCode == 2 )
					{
						clearPendingStatusAgain();
						return;
					}
				}

				// 처리되지 않은 작업 결과는 오류 팝업으로 안내
				String errMsg = activity.getResources().getString(R.string.api_reply_exception_worker_000);
				showPopupNoti(activity, errMsg, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showPopupNoti(activity, e, null);
		}
	}

	/**
	 * Queue-thread results need no handling on this screen.
	 */
	public void onQueThreadResult(QueThreadInfoObj queThreadInfoObj) {}
	
	/**
	 * Runs skipNextShow and unlockShow on the EasyBox first, each guarded, whatever permission was
	 * requested.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults)
	{
		try {
			getTransBoxApplicationContext().getEasyBox().skipNextShow();
		} catch (Exception e) {
		}
		
		try {
			getTransBoxApplicationContext().getEasyBox().unlockShow();
		} catch (Exception e) {
		}
		
		if( PERMISSIONS_TYPE_RECEIVE_SMS == requestCode )
		{
		}
		else if( PERMISSIONS_TYPE_READ_PHONE_STATE == requestCode )
		{
			boolean granted = false;
			
			// Scans the returned names for READ_PHONE_STATE and treats it as granted only when no
			// rationale is needed and the permission check now succeeds.
			for(String item:permissions)
			{
				if( item == null ){continue;}
			
				String phoneStatePermission = item;
			
				if( !phoneStatePermission.equals(Manifest.permission.READ_PHONE_STATE) )
				{
					continue;
				}
				
				boolean needRationale = ActivityCompat.shouldShowRequestPermissionRationale(SC003Activity.this, phoneStatePermission);

				if (!needRationale) {
					if (ActivityCompat.checkSelfPermission(this, phoneStatePermission) == PackageManager.PERMISSION_GRANTED) {
							granted = true;
					}
				}
		}
		
		// Once the permission is granted, the phone field is filled from the device number;
		// RECEIVE_SMS results change nothing, and other request codes go to the superclass.
		if( granted == true )
		{
			EditText phoneNumberInputEditText = (EditText)activity.findViewById(R.id.phoneNumberInput);
			phoneNumberInputEditText.setText(utility.getPhoneNumber());
		}

	}
	else
{
			super.onRequestPermissionsResult(requestCode,permissions,grantResults);
	}
		
	}
	
	/**
	 * Asks before skipping verification; Yes starts skipAuth and No only dismisses the popup.
	 */
	private void showSkipPopup() {
		
		String slideTitle = activity.getResources().getString(R.string.page_title_skip_confirm);
		String text = activity.getResources().getString(R.string.page_message_noti_skip_confirm);
		
		final PopupQuestionExtra popup = new PopupQuestionExtra(activity, slideTitle, text);

		popup.setNoListener(new PopupQuestionExtra.OnClickListenerButtonNo() {
			public void onNo() {
				try {
					popup.dismiss();
				} catch (Exception e) {
				}
			}
		});

		popup.setYesListener(new PopupQuestionExtra.OnClickListenerButtonYes() {
			public void onYes() {
				
				skipAuth();
			}
		});

		popup.setCancelable(false);
		popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			}
		});

		popup.show();
	}
	
	/**
	 * Sends the skip request with an empty parameter under code 10066, whose OK result finishes
	 * the screen with the value "N".
	 */
	private void skipAuth() {
	
		try {
	
			Work00A2WorkerParam work00A2WorkerParam = new Work00A2WorkerParam();

			doTransBoxWork(10066, work00A2WorkerParam);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An inner class, so its callbacks can update currentTick and this screen's views directly.
	 */
	public class CustomCountDownTimer extends CountDownTimer {
		public CustomCountDownTimer(long startTime, long interval) { super(startTime, interval); }

		/**
		 * On expiry it returns the screen to the state before sending: send is enabled, code entry
		 * is hidden and the status is cleared, so the next onCreate takes the fresh path.
		 */
		public void onFinish() {
			currentTick = 0;
			sendButton.setEnabled(true);
			sendButton.setBackgroundResource(R.drawable.badge_blue);
			verifyButton.setEnabled(false);
			verifyButton.setVisibility(View.GONE);
			authCodeInput.setVisibility(View.GONE);
			authCodeInput.setText("");
			authCodeInput.setHint(utility.getStringResource(R.string.label_input_sms_code));
			TransBoxApplication.prefs.edit().putString(Constant.smsAuthStatusKey, "").commit();
		}

		/**
		 * Each tick records the time left and shows it as minutes and seconds in the code field's
		 * hint.
		 */
		public void onTick(long millisUntilFinished) {
			currentTick = millisUntilFinished;
				authCodeInput.setHint(String.format("%s (%s)", utility.getStringResource(R.string.label_input_sms_code),
				utility.formatMinutesSeconds(millisUntilFinished)));
		}
	}
	
}
