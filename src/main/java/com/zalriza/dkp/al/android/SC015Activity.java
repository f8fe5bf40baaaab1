/*
 * Collects the text the user wants to send and shows the box settings it will be sent with before
 * submission. onCreate wires the views, applyAuthState reads the HC values from
 * TransBoxApplication and shows either a setup row or a usable checkbox row, and refreshSummary
 * fills in the lock tier, expiry, camera and short-link lines. The submit button validates the
 * text, may pass through submitOrConfirm and the type-your-own-text popup, and then
 * submitTransBoxWork builds a Work00HWorkerParam and starts work with request code 10011 or 10012.
 * onActivityResult handles those codes and the returns from the settings screens, saving the
 * returned HC values and moving on to SC016Activity. Typed text survives trips to other screens
 * through the static TransBoxApplication.cachedCode, which the exit paths clear.
 */
package com.zalriza.dkp.al.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.popup.PopupHcTypeYourOwnText;
import com.zalriza.dkp.al.android.sc00a.AuthSetActivity;
import com.zalriza.dkp.al.android.transboxwork.Work00HWorkerParam;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.work.result.Work00HResult;
import com.zalriza.dkp.al.android.work.result.Work00IResult;

import java.util.Set;

public class SC015Activity extends BasicAppCompatActivity {
	/**
	 * Filled from the launching intent in onCreate and used only to prefill the input field when
	 * it is non-null and non-empty.
	 */
	private String inputTextExtra;
	/**
	 * Lets the anonymous listeners below reach the activity, because inside them this is the
	 * listener object.
	 */
	private Activity activity=this;
	private Utility utility=null;

	private EditText inputField;
	private ImageView tierIcon=null; // 등급별 기본 이미지
	private TextView tierTitle=null; // 등급별 타이틀
	private TextView cycleText=null; // 종료조건 텍스트(만료기간)
	private TextView yesNoText=null; // 카메라 방어 설정
	private TextView countText=null; // 축약링크 사용설정
	private TextView actionLabel=null; // 등급별 텍스트&링크
	private RelativeLayout tierBackground=null; // 등급별 배경색

	/******************** 작업결과에 따라 새로 불러들이는 컴포넌트 리스트 ************************/
	private RelativeLayout resultLayout=null; // 로딩과 결과 표시 영역 전체
	// HC 사용 체크 섹션
	private RelativeLayout authRow  = null;
	private CheckBox authCheckBox = null;
	private ImageView installImage = null;
	private TextView authStatusText = null;
	private ImageView authArrow = null;
	// HC 사용 권한 획득 부탁 섹션
	private RelativeLayout setupRow = null;
	private TextView setupText = null;
	/******************** HC 사용 여부 ************************/
	private String accountName = "";
	private String installSeq = "";
	/**
	 * Compared against "typeyourowntext" both for the checkbox label and for deciding whether
	 * submitOrConfirm opens the popup.
	 */
	private String inputMode = "";
	private String statusMessage = "";
	private String typedText = ""; // 직접 입력한 텍스트
	/**
	 * Mirrors the checkbox and decides whether the submit button goes through submitOrConfirm or
	 * straight to submitTransBoxWork.
	 */
	private boolean authChecked = false; // 직전 사용 상태 기억한다
	/**
	 * When true and the box is unchecked, applyAuthState checks it once and then persists the flag
	 * as false, so the automatic check happens only on the first visit.
	 */
	private boolean autoCheckEnabled = true; // 최초 on/off 상태 기억 용도
	/**
	 * Writes savedInputText under the key that onCreate reads back. Exceptions are printed and
	 * swallowed, so a failed save does not crash the screen.
	 */
	@Override public void onSaveInstanceState(Bundle outState) {
		try{
			outState.putString("mRestartContentMsg", savedInputText);
			super.onSaveInstanceState(outState);
		}catch(Exception e){e.printStackTrace();}
	}
	/**
	 * Set whenever the user leaves for another screen, and always copied into
	 * TransBoxApplication.cachedCode at the same moment.
	 */
	String savedInputText=null;
	boolean hasSavedState=false;
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation, remembers that state existed and takes the saved text. Any read error
		// only prints and leaves the defaults in place.
		try{if(null!=savedInstanceState){hasSavedState=true;savedInputText=savedInstanceState.getString("mRestartContentMsg");}else{hasSavedState=false;}}catch(Exception e){e.printStackTrace();}
		finishWhenHomePressed();
		
		setContentView(R.layout.activity_sc015);
		// FLAG_SECURE keeps the typed content out of screenshots and screen capture while this
		// window is shown.
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE );
		
		utility=new Utility(this);
		final ImageButton button00D=(ImageButton)findViewById(R.id.Button00D);
		final ImageButton button00R=(ImageButton)findViewById(R.id.Button00R);
		final LinearLayout headerBackground=(LinearLayout)findViewById(R.id.HeaderBackground);
		tierIcon=(ImageView)findViewById(R.id.TierIcon); // 기본 이미지
		tierTitle=(TextView)findViewById(R.id.TierTitle); // 타이틀 글자
		cycleText=(TextView)findViewById(R.id.cycleText); // 종료조건 텍스트(만료기간)
		yesNoText=(TextView)findViewById(R.id.yesNoText); // 카메라방어 설정결과
		countText=(TextView)findViewById(R.id.countText); // 축약링크 사용설정결과
		authRow=(RelativeLayout)findViewById(R.id.AuthRow); // HC 상태설정
		authCheckBox=(CheckBox)findViewById(R.id.AuthCheck); // HC 선택 항목 체크박스
		installImage=(ImageView)findViewById(R.id.InstallImage); // HC
		authStatusText=(TextView)findViewById(R.id.AuthStatus); // HC 상태 텍스트
		authArrow=(ImageView)findViewById(R.id.AuthArrow); // HC 상태변경 화살표
		setupRow=(RelativeLayout)findViewById(R.id.Setup); // HC 권한획득
		setupText=(TextView)findViewById(R.id.SetupText); // HC 권한획득
		/******************** HC 작업 결과에 따라서 정해주는 부분 ************************/
		applyAuthState();
		/******************** 사용자 입력 부분 ************************/
		inputField=(EditText)findViewById(R.id.InputFieldText);
		// While a finger is down inside the multi-line field, the parent is told not to intercept
		// touches, so scrolling the text does not scroll the page. ACTION_UP hands control back,
		// and returning false leaves normal EditText handling intact.
		inputField.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View view,MotionEvent event) {
				if(view.getId()==R.id.InputFieldText){
					view.getParent().requestDisallowInterceptTouchEvent(true);
					switch(event.getAction()&MotionEvent.ACTION_MASK){
						case MotionEvent.ACTION_UP:view.getParent().requestDisallowInterceptTouchEvent(false);break;
					}}
				return false;
			}});
		final Button button00K=(Button)findViewById(R.id.Button00K); // 제출버튼
		final Button button00L=(Button)findViewById(R.id.Button00L); // 권한획득 버튼
		actionLabel=(TextView)findViewById(R.id.ActionLabel); // 등급별 텍스트/다음할일 설정
		tierBackground=(RelativeLayout)findViewById(R.id.TierBackground); // 등급별 배경색 설정
		resultLayout=(RelativeLayout)findViewById(R.id.ResultLayout); // 제출시 대기중 전체가려주는 로딩화면
		// Hidden until a work result arrives. onActivityResult shows it just before moving on to
		// the next screen.
		resultLayout.setVisibility(View.GONE);
		/******************** 화면버튼 처리 부분 ************************/
		button00D.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View v){
			try{
				// Clears the cached text so the next time this screen opens, an old draft is not
				// restored.
				TransBoxApplication.cachedCode="";
			}catch(Exception e){}
			openMainScreen();finish();}});
		button00R.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View v){
			try{
				TransBoxApplication.cachedCode="";
			}catch(Exception e){}
			finishAndRemoveTaskWhenPossible();}});
		// Submits nothing when the field is empty. With HC checked, the request goes through
		// submitOrConfirm, which may first ask for custom text; otherwise it is sent directly.
		button00K.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View v){if(isInputValid()){if(authChecked){submitOrConfirm();}else{submitTransBoxWork();}}}});
		button00L.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View v){
			try{
				// Saves the draft before opening AuthSetActivity. Its RESULT_OK under request code
				// 9999 only triggers refreshSummary.
				savedInputText=inputField.getText().toString().trim();TransBoxApplication.cachedCode=savedInputText;
			}catch(Exception e){}
			Intent intent=new Intent(SC015Activity.this,AuthSetActivity.class);
			startActivityForResult(intent,9999);}});
		/******************** 최초 값 설정 부분 ************************/
		inputTextExtra=getIntent().getStringExtra("INTENT_EXTRA_KEY_INPUT_TEXT");
		if( (null != inputTextExtra) && (!inputTextExtra.isEmpty()) ){
			inputField.setText(inputTextExtra);
		}
		// Runs after the layout is bound because it writes into tierIcon, tierTitle, actionLabel
		// and the three summary texts.
		refreshSummary();
		// After recreation, the static cachedCode wins over the bundle value, and
		// restoreSavedInput puts it back into the field after a short delay. A fresh start clears
		// cachedCode so no earlier draft leaks in.
		if(savedInstanceState!=null){try{savedInputText=TransBoxApplication.cachedCode;}catch(Exception e){}try{restoreSavedInput();}catch(Exception e){}}else{try{TransBoxApplication.cachedCode="";}catch(Exception e){}}
	}

	/**
	 * Reloads all HC values from the application object and rebuilds both rows from them. It runs
	 * at creation and again when SC027Activity returns RESULT_OK under request code 11.
	 */
	private void applyAuthState() {
		accountName = ((TransBoxApplication)getApplicationContext()).getHc03Seq();
		installSeq  = ((TransBoxApplication)getApplicationContext()).getHcUserInstallSeq();
		inputMode   = ((TransBoxApplication)getApplicationContext()).getHcCataContent();
		statusMessage = ((TransBoxApplication)getApplicationContext()).getHcUserName();
		authChecked = ((TransBoxApplication)getApplicationContext()).getHcDefaultChk();
		autoCheckEnabled = ((TransBoxApplication)getApplicationContext()).getHcFirstChk();
		// Setup counts as incomplete when any of the three values is non-null and empty. For
		// example, installSeq "" shows the setup row, while installSeq null does not trigger this
		// branch.
		if (( null != accountName && accountName.equals("") ) ||
			( null != installSeq && installSeq.equals("") ) ||
			( null != statusMessage && statusMessage.equals("") )) {

			setupRow.setVisibility(View.VISIBLE);
			setupRow.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View v){
				openSc027ForResult();
			}});
			setupText.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View v){
				openSc027ForResult();
			}});

			authRow.setVisibility(View.GONE);
			authRow.setOnClickListener(null);
			// Forces the checkbox off and persists false, so that when setup is later completed
			// the box does not start checked from an older choice.
			authCheckBox.setChecked(false);
			authCheckBox.setTag(R.color.hamchang_01_grey_normal);
			authCheckBox.setEnabled(false);
			authCheckBox.setText(authCheckBox.getText());
			authCheckBox.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.hamchang_01_grey_normal));
			((TransBoxApplication)getApplicationContext()).saveHcDefaultChk(false);
			installImage.setBackgroundResource(R.drawable.icon_534px_noimage);
			installImage.setOnClickListener(null);
			authStatusText.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.hamchang_01_grey_normal));
			authStatusText.setText("");

		} else {
			setupRow.setVisibility(View.GONE);
			setupRow.setOnClickListener(null);
			setupText.setOnClickListener(null);

			authRow.setVisibility(View.VISIBLE);
			// Both the row and its arrow open SC027Activity, whose result re-runs this method.
			authRow.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View v){
				openSc027ForResult();
			}});
			authArrow.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View v){
				openSc027ForResult();
			}});
			authCheckBox.setEnabled(true);

			// 체크박스 라벨
			if((null!=inputMode)&&(inputMode.equals("typeyourowntext"))){
				authCheckBox.setText(activity.getResources().getString(R.string.hcSettingFieldAddResId)+"\n("+activity.getResources().getString(R.string.hcTypeYourOwnText)+")");
			}else{
				authCheckBox.setText(activity.getResources().getString(R.string.hcSettingFieldAddResId)+"\n("+inputMode+")");
			}

			// 사용 여부
			authCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					((TransBoxApplication)getApplicationContext()).saveHcFirstChk(false);
					if (null != authCheckBox.getTag()) {
						if (((int) authCheckBox.getTag()) == R.color.colorPrimary) {
							authChecked = false;
							authCheckBox.setChecked(false); authCheckBox.setTag(R.color.hamchang_01_grey_normal); authCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.hamchang_02_black_normal));
							((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(false);
							authStatusText.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.hamchang_01_grey_normal));
						} else {
							authChecked = true;
							authCheckBox.setChecked(true); authCheckBox.setTag(R.color.colorPrimary); authCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.colorPrimary));
							((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(true);
							authStatusText.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.colorPrimary));
						}
					} else {
						authChecked = false;
						authCheckBox.setChecked(false); authCheckBox.setTag(R.color.hamchang_01_grey_normal); authCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.hamchang_02_black_normal));
						((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(false);
						authStatusText.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.hamchang_01_grey_normal));
					}
				}
			});
			// Restores the saved choice. When it is off, the one-time automatic check below may
			// still turn it on.
			if(authChecked) {
				authCheckBox.setChecked(true); authCheckBox.setTag(R.color.colorPrimary); authCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.colorPrimary));
				authStatusText.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.colorPrimary));
			} else {
				// On the first visit, the box is turned on and both stored flags are updated so
				// the automatic check is not repeated.
				if(autoCheckEnabled){
					((TransBoxApplication) getApplicationContext()).saveHcFirstChk(false);
					((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(true);
					authChecked=true;
					authCheckBox.setChecked(true); authCheckBox.setTag(R.color.colorPrimary); authCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.colorPrimary));
					authStatusText.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.colorPrimary));
				}else{
					authCheckBox.setChecked(false); authCheckBox.setTag(R.color.hamchang_01_grey_normal); authCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.hamchang_02_black_normal));
					authStatusText.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.hamchang_01_grey_normal));
				}
			}

			// HC 상자 이미지 추가하는 부분
			try{
				// A failure loading the box image is ignored, so the row still shows without it.
				TransBoxUtil.loadBoxImageFromActivity(this,installSeq,installImage);
			}catch(Exception e){}
			// Saves the draft before opening SC00RActivity for the current install sequence.
			installImage.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View v){
				try{
					savedInputText=inputField.getText().toString().trim();TransBoxApplication.cachedCode=savedInputText;
				}catch(Exception e){}
				Intent intent=new Intent(activity,SC00RActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("INTENT_EXTRA_KEY_INSTALL_SEQ", installSeq);
				startActivity(intent);
			}});
			authStatusText.setText(statusMessage);

		}
	}
	/**
	 * Saves the draft first, because this screen may be recreated while SC027Activity is in front.
	 */
	private void openSc027ForResult() {
		try{
			savedInputText=inputField.getText().toString().trim();TransBoxApplication.cachedCode=savedInputText;
		}catch(Exception e){}
		Intent intent=new Intent(this,SC027Activity.class);
		startActivityForResult(intent, 11);
	}
	/**
	 * Only the app language "ko" gets its own FAQ sequence. Every other language falls through to
	 * the same value as "en".
	 */
	private void openFaqForTier2() {
		try{
			savedInputText=inputField.getText().toString().trim();TransBoxApplication.cachedCode=savedInputText;
		}catch(Exception e){}
		Intent intent=new Intent(this,SC00TActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if(utility.getAppLanguage().equals("ko")){
			intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "7");
		}else if(utility.getAppLanguage().equals("en")){
			intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "11");
		}else{
			intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "11");
		}
		startActivity(intent);
	}
	/**
	 * Same language switch as openFaqForTier2, with the sequence values used for lock type 1.
	 */
	private void openFaqForTier1() {
		try{
			savedInputText=inputField.getText().toString().trim();TransBoxApplication.cachedCode=savedInputText;
		}catch(Exception e){}
		Intent intent=new Intent(this,SC00TActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if(utility.getAppLanguage().equals("ko")){
			intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "6");
		}else if(utility.getAppLanguage().equals("en")){
			intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "10");
		}else{
			intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "10");
		}
		startActivity(intent);
	}
	/**
	 * Every finish path clears the cached draft and suppresses the closing animation.
	 */
	@Override public void finish(){
		try{
			TransBoxApplication.cachedCode="";
		}catch(Exception e){}
		super.finish();overridePendingTransition(0,0);
	}
	/**
	 * Back does not simply pop this screen; it reopens SC014Activity through openMainScreen and
	 * then finishes.
	 */
	@Override public void onBackPressed(){
		try{
			TransBoxApplication.cachedCode="";
		}catch(Exception e){}
		openMainScreen();
		finish();}
	@Override protected void onDestroy(){
		// Clears the draft only when the activity is really finishing. Destruction for a
		// configuration change keeps cachedCode, so onCreate can restore the text. isFinished
		// defaults to true if isFinishing throws.
		boolean isFinished=true;try{isFinished=isFinishing();}catch(Exception e){}
		if(isFinished){try{TransBoxApplication.cachedCode="";}catch(Exception e){}}
		super.onDestroy();}
	// ================================================================================================================================================
	// 작업결과 처리 부분
	// ================================================================================================================================================
	@Override protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		switch(requestCode) {
			// Returned from AuthSetActivity. Only the summary lines depend on its settings, so
			// only they are redrawn.
			case 9999:
				try{
					if(RESULT_OK==resultCode){
						refreshSummary();
					}
				}catch(Exception e){e.printStackTrace();}
				break;
			// Returned from SC027Activity. HC values may have changed, so both HC rows are
			// rebuilt.
			case 11:
				try{
					if(RESULT_OK==resultCode){
						applyAuthState();
					}
				}catch(Exception e){e.printStackTrace();}
				break;
			// Both work request codes share the same handling; only the result class used to parse
			// KEY_STRING_RESULT differs. Non-OK results are ignored and leave the screen as it
			// was.
			case 10011:
			case 10012:
				switch(resultCode) {
					case RESULT_OK:try{
						resultLayout.setVisibility(View.VISIBLE);
						String resultString=data.getStringExtra("KEY_STRING_RESULT");
						String transBoxCode="";
						String shareUrl="";
						String hcsay="";
						String userInstallSeq="";
						String userName="";
						switch(requestCode) {
							case 10011:
								Work00HResult work00HResult=new Work00HResult(resultString);
								transBoxCode=work00HResult.getA();
								shareUrl=work00HResult.getB();
								hcsay=work00HResult.getC();
								userInstallSeq=work00HResult.getD();
								userName=work00HResult.getE();
								break;
							case 10012:
								Work00IResult work00IResult=new Work00IResult(resultString);
								transBoxCode=work00IResult.getA();
								shareUrl=work00IResult.getB();
								hcsay=work00IResult.getC();
								userInstallSeq=work00IResult.getD();
								userName=work00IResult.getE();
								break;
						}
						// An install sequence of "0" and an empty user name are not stored, so the
						// earlier saved values remain in place.
						if((null!=userInstallSeq)&&(!userInstallSeq.equals("0"))){
							((TransBoxApplication)getApplicationContext()).saveHcUserInstallSeq(userInstallSeq);
						}
						if((null!=userName)&&(!userName.equals(""))){
							((TransBoxApplication)getApplicationContext()).saveHcUserName(userName);
						}
						// Notifies receivers listening on this action that a new box exists before
						// leaving the screen.
						Intent intentBroadcast=new Intent();
						intentBroadcast.setAction("com.zalriza.dkp.al.android.each.receiver.allmybox");
						intentBroadcast.putExtra("Type","MYBOX_NEW");
						sendBroadcast(intentBroadcast);
						// SC016Activity receives the code, share URL and hcsay from the result,
						// and the flag telling it to remove the original text when pasting. finish
						// then also clears the cached draft.
						Intent intent=new Intent(this,SC016Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", transBoxCode);
						intent.putExtra("INTENT_EXTRA_KEY_SHARE_URL", shareUrl);
						intent.putExtra("INTENT_EXTRA_KEY_REMOVE_ORIGINAL_TEXT_WHEN_PASTE", true);
						intent.putExtra("INTENT_EXTRA_KEY_HCSAY", hcsay);
						startActivity(intent);
						finish();
					}catch(Exception e){e.printStackTrace();}
						break;
					default:
						break;
				}
				break;
		}
	}
	// ================================================================================================================================================
	private void refreshSummary() {
		// Cleared first so a lock type other than 1 or 2, which sets no new listener, does not
		// keep an older FAQ link.
		actionLabel.setOnClickListener(null);
		// Lock type 1 shows the green free tier linked to FAQ tier 1; type 2 shows the
		// colorPrimary HC tier linked to FAQ tier 2. Other values leave the icon, background and
		// title unchanged.
		switch(getTransBoxApplicationContext().getLastBoxLockType()){
			case 1:
				tierIcon.setImageResource(R.drawable.hamchang_02_green_unlock);
				tierBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.hamchang_03_green_dark));
				utility.setHtmlTextFromResource(tierTitle,R.string.terminology_tier_free_text_title);
				utility.setHtmlText(actionLabel, getResources().getString(R.string.terminology_tier_free_text_label));
				actionLabel.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View v){openFaqForTier1();}});
				break;
			case 2:
				tierIcon.setImageResource(R.drawable.hamchang_02_red_unlock);
				tierBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
				utility.setHtmlTextFromResource(tierTitle,R.string.terminology_tier_hc_title);
				utility.setHtmlText(actionLabel, getResources().getString(R.string.terminology_tier_hc_label));
				actionLabel.setOnClickListener(new View.OnClickListener(){@Override public void onClick(View v){openFaqForTier2();}});
				break;
		}

		// 만료기간
		String validInvite = getTransBoxApplicationContext().getLastLifeEnd();
		// The expiry template gets its reserved mark replaced once by the label for the stored
		// lifeEnd. Null or unknown values use the same label as "MANUAL".
		String str = getResources().getString(R.string.termTimeExpiration);
		if(null!=validInvite){
			if(validInvite.equals("MANUAL")){
				str=replaceReservedMarkOnce(str,getResources().getString(R.string.siluette_tm_AB));
				utility.setHtmlText(cycleText,str);
			}else if(validInvite.equals("1YEAR")){
				str=replaceReservedMarkOnce(str,getResources().getString(R.string.siluette_tm_Y));
				utility.setHtmlText(cycleText,str);
			}else if(validInvite.equals("1MONTH")){
				str=replaceReservedMarkOnce(str,getResources().getString(R.string.siluette_tm_M));
				utility.setHtmlText(cycleText,str);
			}else if(validInvite.equals("1WEEK")){
				str=replaceReservedMarkOnce(str,getResources().getString(R.string.siluette_tm_W));
				utility.setHtmlText(cycleText,str);
			}else if(validInvite.equals("1DAY")){
				str=replaceReservedMarkOnce(str,getResources().getString(R.string.siluette_tm_D));
				utility.setHtmlText(cycleText,str);
			}else if(validInvite.equals("1HOUR")){
				str=replaceReservedMarkOnce(str,getResources().getString(R.string.siluette_tm_H));
				utility.setHtmlText(cycleText,str);
			}else if(validInvite.equals("10MIN")){
				str=replaceReservedMarkOnce(str,getResources().getString(R.string.siluette_tm_N));
				utility.setHtmlText(cycleText,str);
			}else if(validInvite.equals("SOON")){
				str=replaceReservedMarkOnce(str,getResources().getString(R.string.siluette_tm_R));
				utility.setHtmlText(cycleText,str);
			}else{
				str=replaceReservedMarkOnce(str,getResources().getString(R.string.siluette_tm_AB));
				utility.setHtmlText(cycleText,str);
			}
		}else{
			str=replaceReservedMarkOnce(str,getResources().getString(R.string.siluette_tm_AB));
			utility.setHtmlText(cycleText,str);
		}

		// 카메라 방어
		String cameraProtection=getTransBoxApplicationContext().getAntiCamera();
		if(null!=cameraProtection){
			if(cameraProtection.equals("Y")){
				str=getResources().getString(R.string.siluette_cm_Y);
				utility.setHtmlText(yesNoText,str);
			}else if(cameraProtection.equals("N")){
				str=getResources().getString(R.string.siluette_cm_N);
				utility.setHtmlText(yesNoText,str);
			}else{
				str=getResources().getString(R.string.siluette_cm_N);
				utility.setHtmlText(yesNoText,str);
			}
		}else{
			str=getResources().getString(R.string.siluette_cm_N);
			utility.setHtmlText(yesNoText,str);
		}
		// 축약링크 사용
		int isShortUrl=getTransBoxApplicationContext().getShortUrlInclude();
		if(isShortUrl==1){
			str=getResources().getString(R.string.siluette_gm_G);
			utility.setHtmlText(countText,str);
		}else if(isShortUrl==2){
			str=getResources().getString(R.string.siluette_gm_K);
			utility.setHtmlText(countText,str);
		}else{
			str=getResources().getString(R.string.siluette_gm_K);
			utility.setHtmlText(countText,str);
		}
	}

	/**
	 * Fails only on empty input and then shows a centered toast. Because it only warns, the caller
	 * has to check the return value itself.
	 */
	private boolean isInputValid() {
		String inputText=utility.getEditTextValue(this,R.id.InputFieldText);
		boolean valid=true;
		if(inputText.length()<1){
			String alertMessage=utility.getStringResource(R.string.alertPleasePutTextYouWantToSend);
			utility.showShortCenteredToast(alertMessage);
			valid=false;
		}
		return valid;
	}
	private final void submitTransBoxWork() {
		String inputText=inputField.getText().toString();
		String inputTextSummary;
		// The summary is the first 100 characters. For example, 250 characters give
		// substring(0,100), while 40 characters are used whole.
		int halfCount=100;
		if(halfCount<inputText.length()){ inputTextSummary=inputText.substring(0,halfCount);}else{inputTextSummary=inputText;}
		Work00HWorkerParam MyParam=new Work00HWorkerParam();
		MyParam.title="";
		MyParam.body=inputText;
		MyParam.summary=inputTextSummary;
		// Copies each stored app into the param's own set; a null set adds nothing.
		Set<String> selectedApps=getTransBoxApplicationContext().loadSelectedApps();
		if(null!=selectedApps){for(String selectedApp:selectedApps){MyParam.selectedApps.add(selectedApp);}}
		MyParam.lifeEnd=getTransBoxApplicationContext().getLastLifeEnd();
		MyParam.antiCamera=getTransBoxApplicationContext().getAntiCamera();
		// HC 설정이 모두 있을 때만 HC 정보를 함께 보낸다
		if ((authChecked)&&
			(( null == accountName )||( !accountName.equals("") ))&&
			(( null == installSeq )||( !installSeq.equals("") ))&&
			(( null == statusMessage )||( !statusMessage.equals("") ))) {

			// Reached only when HC is checked and none of the three values is empty. A null value
			// still passes the check and is copied as null.
			MyParam.hc03Seq=accountName;
			MyParam.hcUserInstallSeq=installSeq;
			MyParam.hcUserName=statusMessage;
			MyParam.hcCustomText=typedText;

			// Cleared after being copied so a later send that skips the popup does not resend old
			// custom text.
			typedText="";
		}
		// Lock type 1 uses request 10012 and type 2 uses 10011, matching the result parsers in
		// onActivityResult. Any other lock type sends nothing.
		switch(getTransBoxApplicationContext().getLastBoxLockType()) {
			case 1:
				doTransBoxWork(10012, MyParam);
				break;
			case 2:
				doTransBoxWork(10011, MyParam);
				break;
		}
	}
	/**
	 * CLEAR_TOP brings an existing SC014Activity forward instead of stacking a new one, and the
	 * other flags keep it out of recents without an animation.
	 */
	private final void openMainScreen(){Intent intent=new Intent(this,SC014Activity.class);intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS|Intent.FLAG_ACTIVITY_NO_ANIMATION);startActivity(intent);}
	/**
	 * Posts the text 100 ms later on the main thread, so it lands after onCreate has returned and
	 * replaces whatever the field held at creation. Null or empty drafts are skipped.
	 */
	private final void restoreSavedInput() {
		if((null!=savedInputText)&&(!savedInputText.equals(""))){
			try{
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						try{
							inputField.setText(savedInputText);
						}catch(Exception e){e.printStackTrace();}
					}
				}, 100);
			}catch(Exception e){}
		}
	}
	/**
	 * Uses the same empty-value test as applyAuthState. When setup is incomplete the text is sent
	 * directly, and submitTransBoxWork's own check then leaves the HC fields out.
	 */
	private void submitOrConfirm() {
		if	((( null != accountName )&&( accountName.equals("") ))||
			(( null != installSeq )&&( installSeq.equals("") ))||
			(( null != statusMessage )&&( statusMessage.equals("") ))) {

			submitTransBoxWork();

		} else if(( null != inputMode )&&( inputMode.equals("typeyourowntext") )) {
			showTypeYourOwnTextPopup();
		} else {
			submitTransBoxWork();
		}
	}

	/**
	 * Yes stores the popup input in typedText and submits; No or a cancel clears typedText, so
	 * nothing typed there is kept.
	 */
	private void showTypeYourOwnTextPopup() {
		final PopupHcTypeYourOwnText popup = new PopupHcTypeYourOwnText(activity);
		popup.setNoListener(new PopupHcTypeYourOwnText.OnClickListenerButtonNo() {
			@Override public void onCancel() {
				typedText = "";
				try{popup.dismiss();}catch(Exception e){}
			}
		});
		popup.setYesListener(new PopupHcTypeYourOwnText.OnClickListenerButtonYes() {
			@Override public void onConfirm(String input) {
				typedText = input;
				submitTransBoxWork();
			}
		});
		popup.setCancelable(true);
		popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override public void onCancel(DialogInterface dialog) {
				typedText = "";
			}
		});
		// Opens the soft keyboard together with the popup so the user can type right away.
		popup.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		popup.show();

	}

}
