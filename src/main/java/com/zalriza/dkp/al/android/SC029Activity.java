/*
 * Runs phone-number verification by SMS code. The user picks a country and enters a number, asks
 * the server for a code, then types the code before a countdown runs out. The request and the
 * check go out through doTransBoxWork with codes 10067 and 10068, and onActivityResult reacts to
 * their results, either starting the countdown or marking the user verified. Countdown state lives
 * in TransBoxApplication.prefs: startCountdown sets the status to PENDING, savePendingState stores
 * the remaining time, number and server value whenever the screen is paused or left, and onCreate
 * uses these to resume the timer with the time still left. CustomCountDownTimer drives the hint
 * text and re-enables the request button when time runs out.
 */
package com.zalriza.dkp.al.android;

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
import com.zalriza.dkp.al.android.common.popup.PopupQuestionPhone;
import com.zalriza.dkp.al.android.sc003.CountryNameNumberCode;
import com.zalriza.dkp.al.android.sc003.CountrySearchActivity;
import com.zalriza.dkp.al.android.transboxwork.Work0091WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00A3WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Worker;
import com.zalriza.dkp.al.android.util.ResourceStringUtil;
import com.zalriza.dkp.al.android.work.result.Work0091Result;

public class SC029Activity extends BasicAppCompatActivity
{
	private Activity activity = this;
	private Utility utility = null;
	private Handler handler = new Handler();
	/**
	 * Country code and dialing number sent with the request. They come from
	 * Utility.findCountryInfo, from the saved prefs when a pending request resumes, or from the
	 * country picker.
	 */
	private String sCountryCode = "";
	private String sCountryNumber = "";
	private Button PhoneAuthActivity_BT_1 = null;
	private EditText PhoneAuthActivity_ET_5 = null;
	private Button PhoneAuthActivity_BT_3 = null;
	
	/**
	 * Length of a fresh countdown in ms, 180000 by default. A successful code request replaces it
	 * with the server's value, given in minutes and multiplied by 60000.
	 */
	private long lCountDown = 1000 * 60 * 3; // 타이머 3분
	private final long lCountDown_Tick = 1000; // 타이머 간격
	/**
	 * Milliseconds left, updated on each tick. 0 means no countdown is running, and only then does
	 * the phone-number watcher enable the request button.
	 */
	private long lTimeRemaining = 0; // 남은 시간
	private CountDownTimer pauseResumeTimer; // 타이머 스레드
	/**
	 * Time left when a pending request is resumed in onCreate; it feeds the resumed timer and its
	 * hint.
	 */
	private long lTimeLimited = 1000 * 60 * 3; // 카운트 정지후 제한시간 3분
	private final long lTimeLimitedDefault = 1000 * 60 * 3; // 기본 제한시간 3분
	
	private boolean bCoolTimeRequest = false; // 인증번호 요청 쿨타임 플래그
	
	private String sMyPhone = ""; // 인증번호를 요청한 자신의 휴대폰번호
	/**
	 * Field B of the code-request result; verifyCode sends it back together with the typed code.
	 */
	private String sMyCert = ""; // 인증번호 요청후 서버에서 받은 인증 값
	
	private TextView HiddenLable_TV_1 = null;
	
	/**
	 * From the ISCFORHAT extra; when true, successful verification sets RESULT_OK before
	 * finishing.
	 */
	private boolean bFromHat = false; // Hat에서 호출하는지 구분

	/**
	 * True when onCreate gets a saved-state bundle; then the phone number is not auto-filled
	 * again.
	 */
	boolean isRestored; // Restore 됐는지를 나타내는 변수

	private Work0091Result wrWork0091Result = null;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Exceptions from saving state are only printed.
		try
		{
			super.onSaveInstanceState(outState);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null)
		{
			isRestored = true;
		}
		else
		{
			isRestored = false;
		}

		setContentView(R.layout.a006_page_auth_phone);
		
		finishNoWhenHomePressed();
		
		// ================================================================================================================
		//
		// 인텐트 데이터 받기
		//
		// ================================================================================================================
		
		bFromHat = getIntent().getBooleanExtra("ISCFORHAT", false);
		
		// 화면 Title
		((TextView)findViewById(R.id.Main_TV_Title)).setText(getResources().getString(R.string.f178_auth_phone));
		// The title bar's right-hand button. It cancels the timer and saves the pending state
		// before finishing, the same steps onBackPressed takes.
		Button ImageButton_Command_Back = (Button)activity.findViewById(R.id.Main_rightcontentsbutton1);
		ImageButton_Command_Back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					pauseResumeTimer.cancel();
				}
				catch (Exception e)
				{
				}
				
				try
				{
					savePendingState();
				}
				catch (Exception e)
				{
				}
				
				// 화면 종료
				finish();
			}
		});
		
		// ===================================================================================================================================
		//
		// Init
		//
		// ===================================================================================================================================
		
		utility = new Utility(activity);
		HiddenLable_TV_1 = (TextView)findViewById(R.id.HiddenLable_TV_1);
		HiddenLable_TV_1.setVisibility(View.GONE);
		PhoneAuthActivity_BT_1 = (Button)activity.findViewById(R.id.PhoneAuthActivity_BT_1);
		// The request button starts disabled. The phone-number watcher enables it once 7 or more
		// characters are typed while no countdown runs.
		PhoneAuthActivity_BT_1.setEnabled(false);
		PhoneAuthActivity_BT_1.setBackgroundResource(R.drawable.tb_btn_setting_disabled);
		PhoneAuthActivity_BT_1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isPhoneValid() == true)
				{
					showConfirmPopup();
				}
			}
		});
		
		PhoneAuthActivity_ET_5 = (EditText)activity.findViewById(R.id.PhoneAuthActivity_ET_5);
		
		// 인증번호 확인 버튼
		PhoneAuthActivity_BT_3 = (Button)activity.findViewById(R.id.PhoneAuthActivity_BT_2);
		PhoneAuthActivity_ET_5.setVisibility(View.GONE); // 처음에 인증번호 입력 항목을 숨김
		// 인증번호 입력 텍스트 changeListener
		PhoneAuthActivity_ET_5.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				// afterTextChanged 이벤트는 EditText의 내용이 변했을때(입력/삭제되었을때) callback
				String tmpPhoneNumber = PhoneAuthActivity_ET_5.getText().toString().trim();
				// Confirm becomes usable only with 6 or more trimmed characters in the code field,
				// e.g. "12345" keeps it disabled and "123456" enables it.
				if (tmpPhoneNumber.length() > 5)
				{
					PhoneAuthActivity_BT_3.setEnabled(true);
					PhoneAuthActivity_BT_3.setBackgroundResource(R.drawable.tb_btn_setting);
				}
				else
				{
					PhoneAuthActivity_BT_3.setEnabled(false);
					PhoneAuthActivity_BT_3.setBackgroundResource(R.drawable.tb_btn_setting_disabled);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				// beforeTextChanged 이벤트는 EditText의 내용이 바뀌기 전에 callback
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// onTextChanged 이벤트는 EditText의 내용이 바뀌면서 callback
			}
		});
		PhoneAuthActivity_BT_3.setEnabled(false); // 인증번호 확인 버튼을 비활성화 해놓음
		PhoneAuthActivity_BT_3.setVisibility(View.GONE); // 처음에 인증번호 확인 버튼을 숨김
		
		// 인증번호 확인 버튼
		PhoneAuthActivity_BT_3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				verifyCode();
			}
		});
		
		final EditText PhoneAuthActivity_ET_3 = (EditText)activity.findViewById(R.id.PhoneAuthActivity_ET_3);
		
		final EditText PhoneAuthActivity_ET_2 = (EditText)activity.findViewById(R.id.PhoneAuthActivity_ET_2);
		final CountryNameNumberCode cNameNumberCode = utility.findCountryInfo();
	
		// 전화번호 입력 텍스트 changeListener
		PhoneAuthActivity_ET_2.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				// afterTextChanged 이벤트는 EditText의 내용이 변했을때(입력/삭제되었을때) callback
				String tmpPhoneNumber = PhoneAuthActivity_ET_2.getText().toString().trim();
				// 카운트타이머가 돌지 않는 경우에는 인증번호 요청버튼 활성화
				if (lTimeRemaining == 0)
				{
					if (tmpPhoneNumber.length() >= 7)
					{
						PhoneAuthActivity_BT_1.setEnabled(true);
						PhoneAuthActivity_BT_1.setBackgroundResource(R.drawable.tb_btn_setting);
					}
					else
					{
						PhoneAuthActivity_BT_1.setEnabled(false);
						PhoneAuthActivity_BT_1.setBackgroundResource(R.drawable.tb_btn_setting_disabled);
					}
				}
				else
				{
					PhoneAuthActivity_BT_1.setEnabled(false);
					PhoneAuthActivity_BT_1.setBackgroundResource(R.drawable.tb_btn_setting_disabled);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				// beforeTextChanged 이벤트는 EditText의 내용이 바뀌기 전에 callback
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// onTextChanged 이벤트는 EditText의 내용이 바뀌면서 callback
			}
		});

		// Created with the default length but not started, so pauseResumeTimer is not null when
		// back, pause or destroy cancel it. The PENDING and empty-status branches below replace
		// it.
		pauseResumeTimer = new CustomCountDownTimer(lCountDown, lCountDown_Tick);
		sCountryCode = cNameNumberCode.getCountryCode();
		sCountryNumber = cNameNumberCode.getCountryNumber();
		PhoneAuthActivity_ET_3.setText(cNameNumberCode.getCountryName() + " (+" + sCountryNumber + ")");
		
		// Only for Korea and a fresh start: request READ_PHONE_STATE and prefill the number from
		// the device. onRequestPermissionsResult fills it again once the permission is granted.
		if (sCountryCode != null && sCountryCode.equals("KR") && !isRestored)
		{
			checkPermission(PERMISSIONS_TYPE_READ_PHONE_STATE);
			PhoneAuthActivity_ET_2.setText(utility.getPhoneNumber());
		}
		
		PhoneAuthActivity_ET_3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// onActivityResult matches request code 0 and takes CountryNumber, CountryName and
				// CountryCode from the result.
				Intent intent = new Intent(SC029Activity.this.activity, CountrySearchActivity.class);
				intent.putExtra("countryCode", sCountryCode);
				startActivityForResult(intent, 0);
			}
		});
		
		// PENDING is written by startCountdown; the status is reset to empty on expiry, on reset
		// and after verification.
		String sSmsStatus = TransBoxApplication.prefs.getString(Constant.smsAuthStatusKey, "");
		
		// 문자 요청 상태인 경우는 타이머 동작시킨다.
		if (sSmsStatus.equals("PENDING") == true)
		{
			String tmpRemainTime = utility.defaultIfEmpty(TransBoxApplication.prefs.getString(Constant.smsAuthRemainTimeKey, "0"));
			String tmpValidTime = utility.defaultIfEmpty(TransBoxApplication.prefs.getString(Constant.smsAuthValidTimeKey, "0"));
			
			// rTime is the remaining time saved by savePendingState and vTime the moment it was
			// saved. Example: rTime=120000, reopened 30000 ms after the save, gives vcTime=30000
			// and lTimeLimited=90000, so the timer resumes at 1:30.
			long rTime = Long.parseLong(tmpRemainTime);
			long vTime = Long.parseLong(tmpValidTime);
			long vcTime = System.currentTimeMillis() - vTime;
			lTimeLimited = rTime - vcTime;
			
			// 남은 시간이 10초 미만이면 대기 상태를 초기화한다.
			if (vcTime >= rTime - (1000 * 10) || lTimeLimited < 1000 * 10)
			{
				// Pending 플래그 초기화
				TransBoxApplication.prefs.edit().putString(Constant.smsAuthStatusKey, "").commit();
				
				// 플래그 리셋 후 현재 화면을 초기 상태로 유지
				lTimeLimited = lTimeLimitedDefault;
				// With 10 s or less left, the pending status is cleared and onCreate returns
				// early, so the screen stays in its initial state. E.g. rTime=120000 reopened
				// 115000 ms later leaves 5000 ms and takes this path.
				return;
			}
			
			// Restores what savePendingState wrote, so verifyCode uses the same number, country
			// and server value as the original request.
			sMyPhone = TransBoxApplication.prefs.getString(Constant.smsAuthPhoneNumberKey, "");
			sMyCert = TransBoxApplication.prefs.getString(Constant.smsAuthSequenceKey, "");
			sCountryCode = TransBoxApplication.prefs.getString(Constant.smsAuthCountryCodeKey, "");
			sCountryNumber = TransBoxApplication.prefs.getString(Constant.smsAuthCountryNumberKey, "");
			// The country field gets back the display text that was saved from it.
			PhoneAuthActivity_ET_3.setText(TransBoxApplication.prefs.getString(Constant.smsAuthCountryNameKey, ""));
			
			// 전화번호가 저장되어 있으면 세팅해줍니다.
			if (sMyPhone.equals("") == false)
			{
				PhoneAuthActivity_ET_2.setText(sMyPhone);
			}
			
			// 인증번호 요청 버튼 비활성화
			PhoneAuthActivity_BT_1.setEnabled(false);
			PhoneAuthActivity_BT_1.setBackgroundResource(R.drawable.tb_btn_setting_disabled);
			// 인증번호 입력 항목 표시
			PhoneAuthActivity_ET_5.setVisibility(View.VISIBLE);
			// 확인 버튼 표시
			PhoneAuthActivity_BT_3.setEnabled(false);
			// The confirm button is shown but stays disabled until the code watcher sees 6
			// characters.
			PhoneAuthActivity_BT_3.setVisibility(View.VISIBLE);
			PhoneAuthActivity_ET_5.setHint(utility.getStringResource(R.string.f179_request_certification_code_alert) + " " + utility.getStringResource(R.string.f092_traffic_alert_time) + "(" + utility.formatDaysHoursMinutesSeconds(lTimeLimited) + ")");
			try
			{
				PhoneAuthActivity_ET_5.requestFocus();
			}
			catch (Exception e)
			{
			}
			
			// Replaces the idle timer with one for the time still left and starts it at once.
			pauseResumeTimer = new CustomCountDownTimer(lTimeLimited, lCountDown_Tick);
			pauseResumeTimer.start();
		}
		// 상태 값이 없는 경우
		else if (sSmsStatus.equals(""))
		{
			// No pending request: the timer and country fields are set to the defaults from
			// findCountryInfo.
			pauseResumeTimer = new CustomCountDownTimer(lCountDown, lCountDown_Tick);
			sCountryCode = cNameNumberCode.getCountryCode();
			sCountryNumber = cNameNumberCode.getCountryNumber();
			PhoneAuthActivity_ET_3.setText(cNameNumberCode.getCountryName() + " (+" + sCountryNumber + ")");
		}
		// SUCCESS 인 경우는 아무 특별한 동작을 하지 않는다.
		else if (sSmsStatus.equals("SUCCESS"))
		{
		}
	}
	
	/* =============================================================================================================
	 * 	클래스 :: CustomCountDownTimer
	 * 	설명 : 카운트다운 스레드
	 * ============================================================================================================ */
	public class CustomCountDownTimer extends CountDownTimer
	{
		// 생성자
		public CustomCountDownTimer(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}
		
		// 카운트다운의 경과시
		@Override
		public void onTick(final long millisUntilFinished)
		{
			// Each tick, about once per second, stores the time left and rewrites the code hint as
			// minutes and seconds.
			lTimeRemaining = millisUntilFinished;
			PhoneAuthActivity_ET_5.setHint(utility.getStringResource(R.string.f179_request_certification_code_alert) + " (" + utility.formatMinutesSeconds(lTimeRemaining) + ")");
		}
		
		// 카운트다운의 완료시
		@Override
		public void onFinish()
		{
			// On expiry the flow returns to its start. The request button is enabled whatever the
			// number's length, the code field is emptied and hidden, and the stored status is
			// cleared.
			lTimeRemaining = 0;
			// 인증번호 요청 버튼 활성화
			PhoneAuthActivity_BT_1.setEnabled(true);
			PhoneAuthActivity_BT_1.setBackgroundResource(R.drawable.tb_btn_setting);
			
			// 확인 버튼 비활성화
			PhoneAuthActivity_BT_3.setEnabled(false);
			PhoneAuthActivity_BT_3.setVisibility(View.GONE);
			// 인증번호 입력 항목 숨기기
			PhoneAuthActivity_ET_5.setVisibility(View.GONE);
			PhoneAuthActivity_ET_5.setText("");
			PhoneAuthActivity_ET_5.setHint(utility.getStringResource(R.string.f179_request_certification_code_alert));
			TransBoxApplication.prefs.edit().putString(Constant.smsAuthStatusKey, "").commit();
		}
		
	} // 끝 :: CustomCountDownTimer
	
	// ===================================================================================================================================
	//
	// 전화번호를 체크해서 사용자가 올바른 번호를 넣었는지 확인처리한다.
	//
	// ===================================================================================================================================
	
	/**
	 * 전화번호를 체크해서 사용자가 올바른 번호를 넣었는지 확인처리한다.<br>
	 * <br>
	 * 
	 * @return boolean
	 */
	private boolean isPhoneValid()
	{
		// An empty dialing number blocks the request with a toast. Returns true only for a
		// non-empty dialing number with at least 7 characters in the phone field; a shorter number
		// gets a toast and focus moves to the field.
		if (sCountryNumber.length() == 0)
		{
			String sMsg = activity.getResources().getString(R.string.f097_request_certification_code_alert);
			utility.showShortCenteredToast(sMsg);
		}
		else {
			if (7 <= utility.getEditTextValue(activity, R.id.PhoneAuthActivity_ET_2).length()) {
				return true;
			} else {
				String sMsg = activity.getResources().getString(R.string.f180_enter_phonenumber);
				utility.showShortCenteredToast(sMsg);
				utility.findEditText(activity, R.id.PhoneAuthActivity_ET_2).requestFocus();
			}
		}
		return false;
	}
	
	private void savePendingState()
	{
		// Called on the title bar button, on back and on every pause. The save time and
		// lTimeRemaining let onCreate work out the time left; e.g. lTimeRemaining 0 with no
		// countdown leads onCreate to clear a PENDING status. Each value is committed separately,
		// and the status key is not written here.
		TransBoxApplication.prefs.edit().putString(Constant.smsAuthValidTimeKey, String.valueOf(System.currentTimeMillis())).commit();
		TransBoxApplication.prefs.edit().putString(Constant.smsAuthRemainTimeKey, String.valueOf(lTimeRemaining)).commit();
		TransBoxApplication.prefs.edit().putString(Constant.smsAuthCountryCodeKey, sCountryCode).commit();
		TransBoxApplication.prefs.edit().putString(Constant.smsAuthCountryNameKey, utility.getEditTextValue(activity, R.id.PhoneAuthActivity_ET_3)).commit();
		TransBoxApplication.prefs.edit().putString(Constant.smsAuthCountryNumberKey, sCountryNumber).commit();
		TransBoxApplication.prefs.edit().putString(Constant.smsAuthPhoneNumberKey, sMyPhone).commit();
		TransBoxApplication.prefs.edit().putString(Constant.smsAuthSequenceKey, sMyCert).commit();
	}
	
	// ===================================================================================================================================
	//
	// 입력한 국가와 전화번호를 확인하는 팝업창을 표시한다.
	//
	// ===================================================================================================================================
	
	/**
	 * 입력한 국가와 전화번호를 확인하는 팝업창을 표시한다.<br>
	 * <br>
	 */
	private void showConfirmPopup()
	{
		// Builds a two-line confirmation with the country text and the phone number filled into
		// the resource placeholders. Only Yes leads on to requestCode, 50 ms later through the
		// handler.
		String title = activity.getResources().getString(R.string.sBtn_OK);
		String msg = activity.getResources().getString(R.string.f111_msg_confirmcodeconfirm);
		msg = ResourceStringUtil.replacePlaceholder(msg, utility.getEditTextValue(activity, R.id.PhoneAuthActivity_ET_3));
		String msg2 = activity.getResources().getString(R.string.f112_msg_phonecodeconfirm);
		msg2 = ResourceStringUtil.replacePlaceholder(msg2, utility.getEditTextValue(activity, R.id.PhoneAuthActivity_ET_2));
		
		final PopupQuestionPhone popup = new PopupQuestionPhone(activity, title, msg, msg2);
		popup.setButtonNoListener(new PopupQuestionPhone.OnClickListenerButtonNo()
		{
			@Override
			public void onNoClick()
			{
				try
				{
					popup.dismiss();
				}
				catch (Exception e)
				{
				}
			}
		});
		popup.setButtonYesListener(new PopupQuestionPhone.OnClickListenerButtonYes()
		{
			@Override
			public void onYesClick()
			{
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							requestCode();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}, 50);
			}
		});
		// Back and outside touches do not close the dialog, so the user must answer Yes or No.
		popup.setCancelable(false);
		popup.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
			}
		});
		popup.show();
	}
	
	// ===================================================================================================================================
	//
	// Work0091 처리요청
	//
	// ===================================================================================================================================
	
	/**
	 * 입력한 정보로 인증번호 발송 요청을 수행한다.<br>
	 * <br>
	 */
	private void requestCode()
	{
		// Sends the trimmed country code and phone number; onActivityResult handles the result
		// under the same code 10067.
		Work0091WorkerParam w0091wp = new Work0091WorkerParam();
		w0091wp.firstValue = sCountryCode.trim();
		w0091wp.secondValue = utility.getEditTextValue(activity, R.id.PhoneAuthActivity_ET_2).trim();
		doTransBoxWork(10067, w0091wp);
	} // 끝 / requestCode() /
	
	/**
	 * 입력한 휴대폰 번호에 해당하는 인증번호 생성 요청처리 작업이 완료되면 카운트다운을 수행하게 한다.<br>
	 * 인증번호 입력 부분을 보여주고, 해당 값을 사용할 수 있게 한다.<br>
	 * 인증번호의 유효시간은 서버에서 전달받은 값을 사용한다.<br>
	 */
	private void startCountdown()
	{
		// Called after a successful code request, with lCountDown already set from the server. The
		// number shown at this moment becomes sMyPhone, which savePendingState stores.
		sMyPhone = utility.getEditTextValue(activity, R.id.PhoneAuthActivity_ET_2);
		lTimeRemaining = 0;
		
		// onCreate looks for PENDING to resume the countdown on the next visit.
		TransBoxApplication.prefs.edit().putString(Constant.smsAuthStatusKey, "PENDING").commit();
		
		// 인증번호 요청 버튼 비활성화
		PhoneAuthActivity_BT_1.setEnabled(false);
		PhoneAuthActivity_BT_1.setBackgroundResource(R.drawable.tb_btn_setting_disabled);
		
		// 인증번호 입력 항목 표시 및 초기화
		PhoneAuthActivity_ET_5.setVisibility(View.VISIBLE);
		PhoneAuthActivity_ET_5.setText("");
		try
		{
			PhoneAuthActivity_ET_5.requestFocus();
		}
		catch (Exception e)
		{
		}
		
		// 확인 버튼 비활성화
		PhoneAuthActivity_BT_3.setEnabled(false);
		PhoneAuthActivity_BT_3.setVisibility(View.VISIBLE);
		PhoneAuthActivity_ET_5.setHint(utility.getStringResource(R.string.f179_request_certification_code_alert) + " " + utility.getStringResource(R.string.f092_traffic_alert_time) + "(" + utility.formatDaysHoursMinutesSeconds(lCountDown) + ")");
		
		// 시간 세팅
		lTimeLimited = lCountDown;
		
		try
		{
			// Any running timer is cancelled first, so only the new timer updates the hint and
			// buttons.
			pauseResumeTimer.cancel();
		}
		catch (Exception e)
		{
		}
		pauseResumeTimer = new CustomCountDownTimer(lCountDown, lCountDown_Tick);
		pauseResumeTimer.start(); // 타이머 스레드 시작
		bCoolTimeRequest = false;
	} // 끝 / startCountdown() /
	
	/**
	 * Clears the stored number and server value, the pending status and the code input. Used when
	 * the code request returns result code 2.
	 */
	private void resetPending()
	{
		// ================================================================================================================
		//
		// 인증 대기 상태 초기화
		//
		// ================================================================================================================
		
		sMyPhone = "";
		sMyCert = "";
		TransBoxApplication.prefs.edit().putString(Constant.smsAuthStatusKey, "").commit();
		
		// 인증번호 입력 항목 숨기기
		PhoneAuthActivity_ET_5.setVisibility(View.GONE);
		PhoneAuthActivity_ET_5.setText("");
		PhoneAuthActivity_ET_5.setHint(utility.getStringResource(R.string.f179_request_certification_code_alert));
		// 확인 버튼 비활성화
		PhoneAuthActivity_BT_3.setEnabled(false);
		PhoneAuthActivity_BT_3.setVisibility(View.GONE);
	}

	private void verifyCode() {
		try
		{
			Work00A3WorkerParam w00A3wp = new Work00A3WorkerParam();
			// Sends the value from the code request together with the typed code; onActivityResult
			// handles code 10068.
			w00A3wp.firstValue = sMyCert;
			w00A3wp.secondValue = utility.getEditTextValue(activity, R.id.PhoneAuthActivity_ET_5);
			doTransBoxWork(10068, w00A3wp);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Clears the stored status after successful verification. resetPendingFlag below does the same
	 * write for a verify that returns result code 2.
	 */
	private void clearPendingFlag()
	{
		TransBoxApplication.prefs.edit().putString(Constant.smsAuthStatusKey, "").commit();
	}
	
	private void resetPendingFlag()
	{
		TransBoxApplication.prefs.edit().putString(Constant.smsAuthStatusKey, "").commit();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		try
		{
			// Saving on every pause lets a later onCreate resume the countdown.
			savePendingState();
		}
		catch (Exception e)
		{
		}
	}
	
	@Override
	protected void onDestroy()
	{
		try
		{
			pauseResumeTimer.cancel();
		}
		catch (Exception e)
		{
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{
		try
		{
			// Same cancel-and-save steps as the title bar button.
			pauseResumeTimer.cancel();
		}
		catch (Exception e)
		{
		}
		
		try
		{
			savePendingState();
		}
		catch (Exception e)
		{
		}
		super.onBackPressed();
	}
	
	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		
		try
		{
			switch (requestCode)
			{
			// Country picker: on RESULT_OK the three extras replace the country values; any other
			// result returns without a message.
			case 0:
				if (resultCode == RESULT_OK) {
					sCountryNumber = intent.getStringExtra("CountryNumber");
					EditText PhoneAuthActivity_ET_3 = (EditText) activity.findViewById(R.id.PhoneAuthActivity_ET_3);
					PhoneAuthActivity_ET_3.setText(intent.getStringExtra("CountryName") + " (+" + sCountryNumber + ")");
					sCountryCode = intent.getStringExtra("CountryCode");
				}
				return;
			case 10067:
				if (resultCode == RESULT_OK)
				{
					String sResults = Worker.readResultFromIntent(intent);
					wrWork0091Result = new Work0091Result(sResults);
					// Field A is the code's lifetime in minutes, e.g. "3" gives 180000 ms. A
					// non-numeric value throws, and the catch below shows the exception popup.
					lCountDown = Long.valueOf(wrWork0091Result.getA()) * 60 * 1000;
					sMyCert = wrWork0091Result.getB();
					startCountdown();
					return;
				}
				else if (resultCode == 2)
				{
					// Result code 2 from the request clears the pending state without an error
					// popup. Other non-OK codes break out to the generic error popup.
					resetPending();
					return;
				}
				break;
			case 10068:
				if (resultCode == RESULT_OK)
				{
					// Marks the user verified, broadcasts CHAT_READY_CHK on the app's receiver
					// action, and clears the stored status before closing.
					getTransBoxApplicationContext().saveIsVeri("Y");
					
					Intent tmpInt = new Intent();
					tmpInt.setAction("com.zalriza.dkp.al.android.each.receiver.allmybox");
					tmpInt.putExtra("Type", "CHAT_READY_CHK");
					activity.sendBroadcast(tmpInt);
					clearPendingFlag();
					
					// Only a caller that set ISCFORHAT gets RESULT_OK; otherwise the activity
					// simply finishes.
					if (bFromHat == true)
					{
						Intent resultIntent = new Intent();
						setResult(Activity.RESULT_OK, resultIntent);
						finish();
					}
					else
					{
						finish();
					}
					return;
				}
				else if (resultCode == 2)
				{
					resetPendingFlag();
					return;
				}
				break;
			default:
				break;
			}
			
			// 처리되지 않은 결과는 오류 안내
			String sMsg = activity.getResources().getString(R.string.f037_sorry_not_completed);
			// Reached by the break paths of 10067 and 10068 and by unknown request codes.
			showPopupNoti(activity, sMsg, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			showPopupNoti(activity, e, null);
		}
	} // onActivityResult(int requestCode, int resultCode, Intent data) /
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		try
		{
			// Both EasyBox calls have their own try and run for every permission result.
			getTransBoxApplicationContext().getEasyBox().skipNextShow();
		}
		catch (Exception e)
		{
		}
		
		try
		{
			getTransBoxApplicationContext().getEasyBox().unlockShow();
		}
		catch (Exception e)
		{
		}
		
		if (PERMISSIONS_TYPE_RECEIVE_SMS == requestCode)
		{
		}
		else if (PERMISSIONS_TYPE_READ_PHONE_STATE == requestCode)
		{
			boolean callBack = false;
			
			// The phone field is refilled only when READ_PHONE_STATE is in the result, no
			// rationale is due, and the permission is actually granted.
			for (String permission : permissions)
			{
				if (permission != null && permission.equals("android.permission.READ_PHONE_STATE") == true)
				{
					boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
					if (showRationale == false)
					{
						// 권한이 실제로 허용되었는지 여기서 체크
						if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED)
						{
							callBack = true;
						}
					}
				}
			}
			
			if (callBack == true)
			{
				EditText etPhoneNumber = (EditText)activity.findViewById(R.id.PhoneAuthActivity_ET_2);
				etPhoneNumber.setText(utility.getPhoneNumber());
			}
		}
		else
		{
			// Other request codes go to the base class; the RECEIVE_SMS branch does nothing.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
