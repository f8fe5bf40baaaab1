/*
 * Shows a six-digit PIN pad and uses the entered PIN to unlock the stored PKI configuration.
 * onCreate reads titles and mode flags from the launching Intent, then wires one shared listener
 * to the ten digit buttons and another to the delete button. Each digit is shown briefly and then
 * masked. The sixth digit triggers verification: the PIN's SHA-256 hex is passed to
 * TransBoxAl.loadPkiConfig, and a target configuration may be swapped in for the call. Success
 * ends in one of several ways chosen by the flags. Wrong PINs are counted in shared preferences,
 * and reaching the limit deletes the config file. onActivityResult handles what comes back from
 * request codes 10046 and 10017.
 */
package com.zalriza.dkp.al.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.popup.PopupNoti;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.secure.ShaCrypt;
import com.zalriza.dkp.al.android.transboxwork.Worker;
import com.zalriza.dkp.al.android.work.TransBoxConfigData;
import com.zalriza.dkp.al.android.work.result.Work00GResult;

import org.spongycastle.pkcs.PKCSException;

import java.io.IOException;

/**
 * Keeps the masking timer, the retry timer and the mode flags read in onCreate as fields, so the
 * anonymous listeners and onActivityResult can share them.
 */
public class SC005Activity extends BasicAppCompatActivity {

    /**
     * Held so the anonymous listeners and dialogs can reach the Activity, because inside them
     * `this` is the listener object.
     */
    private Activity activity=this;
    private Utility utility=null;

    /**
     * The digit listener verifies only when the concatenated slot text reaches exactly this
     * length. The six slot views are also hard-wired to this count.
     */
    private final int pinLength = 6;
    /**
     * Read first by both the delete and the digit listener; while it is true, every tap is ignored
     * before any slot is read.
     */
    private Boolean inputLocked = false;

    // 방금 입력한 pin 숫자를 잠시 보여준 뒤 가리는 runnable, pin 이 삭제될 때 제거해 줌
    private Handler hideHandler;
    /**
     * Both stay null until the first digit is typed. That is why each removeCallbacks call sits
     * inside an empty catch, which absorbs the NullPointerException a delete tap on an empty pad
     * would raise.
     */
    private Runnable hideRunnable;

    /**
     * With 5, failures 1 to 4 show "(n/5)" and allow another try. The fifth failure deletes the
     * configuration file. The count is kept in the app's preferences under failCountKey, so leaving
     * and reopening this screen does not start it again; the right PIN and the delete clear it.
     */
    private final int maxRetryCount=5;
    private final String failCountKey = "PIN_FAIL_COUNT";
    /**
     * Reloaded from preferences on every failure rather than counted in memory, so this field only
     * mirrors the stored value after the latest wrong PIN.
     */
    private int failCount = 0;
    /**
     * Created with the Activity, so it posts to the main thread. It is used only to clear the pad
     * 300 ms after a wrong PIN.
     */
    private Handler retryHandler=new Handler();

    /**
     * Read from the Intent. After a correct PIN it selects doTransBoxWork(10046), the same call
     * needWork00O selects.
     */
    private boolean startSc001OnCancel = false;

    /**
     * Assigned in onCreate by casting getApplicationContext(), so it depends on the manifest's
     * application class being TransBoxApplication.
     */
    private TransBoxApplication transBoxApplication;

    // 컨피그 데이터 직접 셋 해주는 부분
    private TransBoxConfigData targetConfigData = null;

    // 인증 성공 시 작업 진행 후 결과 수신 시 Activity 종료
    private boolean needWork00O = false;

    /**
     * When true, a correct PIN just finishes. Together with needPinlockTime, it also makes
     * exitScreen send the PINASKTYPE_KILL broadcast.
     */
    private boolean needPinlock = false;
    /**
     * Like needPinlock, except that a correct PIN first records the success time through
     * saveLastPinLockSuccessTime.
     */
    private boolean needPinlockTime = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the layout, resets the shared static flags, reads every Intent extra, and
        // attaches the listeners. No verification happens until six digits are entered.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sc005);

        // These static flags live on the application class and are cleared each time this screen
        // is created, before any extra is read.
        TransBoxApplication.fromEasyBox = false;
        TransBoxApplication.easyBoxDone = false;
        TransBoxApplication.easyBoxResultReady = false;

        //홈버튼 종료 안내 메시지 사용여부
        finishNoWhenHomePressed();

        // Defaults to false when the extra is absent, as do the other boolean extras below.
        startSc001OnCancel = getIntent().getBooleanExtra("INTENT_EXTRA_KEY_IS_START_SC001_WHEN_CANCEL",false);

        String topTitleText = getIntent().getStringExtra("INTENT_EXTRA_KEY_TOP_TITLE_TEXT");
        String titleText = getIntent().getStringExtra("INTENT_EXTRA_KEY_TITLE_TEXT");

        // A missing or empty extra falls back to the string resource, so the titles are never
        // blank.
        if (topTitleText == null || topTitleText.length() == 0) {
            topTitleText = getResources().getString(R.string.sc005_pin_input_top_exit);
        }
        if (titleText == null || titleText.length() == 0) {
            titleText = getResources().getString(R.string.sc005_pin_input_title);
        }

        // 기존 TransBoxConfig 에 적용된 데이터가 원하는 TransBoxConfig 데이터가 아닐 경우 사용
        String isTargetConfigDataJson = getIntent().getStringExtra("INTENT_EXTRA_KEY_IS_TARGET_CONFIG_DATA");
        // If the JSON fails to parse, the stack trace is printed and targetConfigData stays null.
        // Verification then runs against the configuration TransBoxAl already holds.
        if (isTargetConfigDataJson != null && !isTargetConfigDataJson.isEmpty()) {
            try {
                targetConfigData = TransBoxConfigData.fromJson(isTargetConfigDataJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        needWork00O = getIntent().getBooleanExtra("INTENT_EXTRA_KEY_NEED_WORK_00O", false);

        needPinlock = getIntent().getBooleanExtra("INTENT_EXTRA_KEY_NEED_PINLOCK", false);
        needPinlockTime = getIntent().getBooleanExtra("INTENT_EXTRA_KEY_NEED_PINLOCK_TIME", false);

        // Kept in a field; nothing else in this class reads it.
        utility = new Utility(activity);

        // Top Title
        TextView textViewTopTitle = (TextView)findViewById(R.id.textViewTopTitle);
        textViewTopTitle.setText(topTitleText);

        Button buttonTopTitleClose = (Button)activity.findViewById(R.id.buttonTopTitleExit);
        // The top close button follows the same exit path as the back key.
        buttonTopTitleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitScreen();
            }
        });

        // TbContext
        transBoxApplication = (TransBoxApplication)getApplicationContext();

        // AuthTitle
        final TextView textViewAuthTitle = (TextView)findViewById(R.id.textViewAuthTitle);
        // Html.fromHtml(String) was superseded in API 24 by the overload taking a mode flag, so
        // older devices use the one-argument form. The title may therefore carry HTML markup.
        if(Build.VERSION.SDK_INT < 24) {
            textViewAuthTitle.setText(Html.fromHtml(titleText));
        } else {
            textViewAuthTitle.setText(Html.fromHtml(titleText,Html.FROM_HTML_MODE_LEGACY));
        }

        // Each slot has a mask image and a digit TextView at the same position. In every state the
        // code sets, only one of the pair is visible.
        final ImageView imageViewPin0 = (ImageView)findViewById(R.id.imageViewPin0);
        final ImageView imageViewPin1 = (ImageView)findViewById(R.id.imageViewPin1);
        final ImageView imageViewPin2 = (ImageView)findViewById(R.id.imageViewPin2);
        final ImageView imageViewPin3 = (ImageView)findViewById(R.id.imageViewPin3);
        final ImageView imageViewPin4 = (ImageView)findViewById(R.id.imageViewPin4);
        final ImageView imageViewPin5 = (ImageView)findViewById(R.id.imageViewPin5);

        // Pin
        final TextView textViewPinNo0 = (TextView)findViewById(R.id.textViewPinNo0);
        final TextView textViewPinNo1 = (TextView)findViewById(R.id.textViewPinNo1);
        final TextView textViewPinNo2 = (TextView)findViewById(R.id.textViewPinNo2);
        final TextView textViewPinNo3 = (TextView)findViewById(R.id.textViewPinNo3);
        final TextView textViewPinNo4 = (TextView)findViewById(R.id.textViewPinNo4);
        final TextView textViewPinNo5 = (TextView)findViewById(R.id.textViewPinNo5);

        // 초기화
        textViewPinNo0.setText("");
        // Starting state for every slot is empty digit text visible and mask gone. The retry reset
        // and the full-pad reset restore this same state.
        textViewPinNo1.setText("");
        textViewPinNo2.setText("");
        textViewPinNo3.setText("");
        textViewPinNo4.setText("");
        textViewPinNo5.setText("");
        textViewPinNo0.setVisibility(View.VISIBLE);
        textViewPinNo1.setVisibility(View.VISIBLE);
        textViewPinNo2.setVisibility(View.VISIBLE);
        textViewPinNo3.setVisibility(View.VISIBLE);
        textViewPinNo4.setVisibility(View.VISIBLE);
        textViewPinNo5.setVisibility(View.VISIBLE);
        imageViewPin0.setVisibility(View.GONE);
        imageViewPin1.setVisibility(View.GONE);
        imageViewPin2.setVisibility(View.GONE);
        imageViewPin3.setVisibility(View.GONE);
        imageViewPin4.setVisibility(View.GONE);
        imageViewPin5.setVisibility(View.GONE);

        // Pin 삭제
        ImageButton imageButtonPinWorkDelete = (ImageButton)findViewById(R.id.imageButtonPinDelete);
        // Removes only the last filled slot. The slot is found from the length of the concatenated
        // text; for example, "358" has length 3, so case 3 clears slot 2. Earlier slots keep their
        // masks.
        imageButtonPinWorkDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if( inputLocked ) return;

                // 현재까지 입력된 pin
                String pin = textViewPinNo0.getText().toString() + textViewPinNo1.getText().toString() + textViewPinNo2.getText().toString()
                        + textViewPinNo3.getText().toString() + textViewPinNo4.getText().toString() + textViewPinNo5.getText().toString();

                if( pin.length() > 0 ) {
                    try {
                        // Cancels any pending mask for the newest digit. Otherwise, after the slot
                        // has been emptied, the runnable would show its mask and hide its text, so
                        // an empty slot would look filled.
                        hideHandler.removeCallbacks(hideRunnable);
                    } catch (Exception e) {
                    }

                    // The cleared slot gets empty text, its text view is made visible, and its
                    // mask is hidden, which is the same state onCreate sets.
                    switch( pin.length() ) {
                        case 1 :
                            imageViewPin0.setVisibility(View.GONE);
                            textViewPinNo0.setVisibility(View.VISIBLE);
                            textViewPinNo0.setText("");
                            break;
                        case 2 :
                            imageViewPin1.setVisibility(View.GONE);
                            textViewPinNo1.setVisibility(View.VISIBLE);
                            textViewPinNo1.setText("");
                            break;
                        case 3 :
                            imageViewPin2.setVisibility(View.GONE);
                            textViewPinNo2.setVisibility(View.VISIBLE);
                            textViewPinNo2.setText("");
                            break;
                        case 4 :
                            imageViewPin3.setVisibility(View.GONE);
                            textViewPinNo3.setVisibility(View.VISIBLE);
                            textViewPinNo3.setText("");
                            break;
                        case 5 :
                            imageViewPin4.setVisibility(View.GONE);
                            textViewPinNo4.setVisibility(View.VISIBLE);
                            textViewPinNo4.setText("");
                            break;
                        case 6 :
                            imageViewPin5.setVisibility(View.GONE);
                            textViewPinNo5.setVisibility(View.VISIBLE);
                            textViewPinNo5.setText("");
                            break;
                    }
                }
            }
        });

        // Pin List
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if( inputLocked ) return;

                // pin 에 입력된 값들 가져옴
                String pin = textViewPinNo0.getText().toString() + textViewPinNo1.getText().toString() + textViewPinNo2.getText().toString()
                        + textViewPinNo3.getText().toString() + textViewPinNo4.getText().toString() + textViewPinNo5.getText().toString();

                // 버튼으로 입력된 값
                String newPin = ((Button)v).getText().toString();

                // Digits are accepted only while fewer than six are present. A tap with six
                // already present goes to the reset branch at the end.
                if( pinLength > pin.length() ) {

                    // The switch picks the slot at index equal to the current length. Each case
                    // masks the previous slot at once, writes the new digit, and schedules its
                    // mask. For example, with "12" typed, tapping 7 runs case 2: slot 1 is masked,
                    // slot 2 shows "7", and slot 2 is masked 500 ms later.
                    switch (pin.length()) {

                        case 0 :

                            // 에딧에 방금 누른 버튼의 value로 변경, 방금 누른 버튼의 value를 사라지기 전까지 보여주기 위함
                            imageViewPin0.setVisibility(View.GONE);
                            textViewPinNo0.setVisibility(View.VISIBLE);
                            textViewPinNo0.setText(newPin);

                            try {
                                hideHandler.removeCallbacks(hideRunnable);
                            } catch (Exception e) {
                            }

                            // 약 0.5초 후에 방금 누른 버튼의 value를 가림 ◉ 로 변경
                            hideHandler = new Handler();
                            hideRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        imageViewPin0.setVisibility(View.VISIBLE);
                                        textViewPinNo0.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            // The digit stays readable for 500 ms unless another digit or a delete
                            // cancels the runnable sooner.
                            hideHandler.postDelayed(hideRunnable, 500l);
                            break;

                        case 1 :

                            // The previous digit is masked immediately, not left to its timer, so
                            // at most one digit is readable at a time.
                            imageViewPin0.setVisibility(View.VISIBLE);
                            textViewPinNo0.setVisibility(View.GONE);
                            textViewPinNo1.setText(newPin);

                            try {
                                hideHandler.removeCallbacks(hideRunnable);
                            } catch (Exception e) {
                            }
                            hideHandler = new Handler();
                            hideRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        imageViewPin1.setVisibility(View.VISIBLE);
                                        textViewPinNo1.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            hideHandler.postDelayed(hideRunnable, 500l);
                            break;

                        case 2 :
                            imageViewPin1.setVisibility(View.VISIBLE);
                            textViewPinNo1.setVisibility(View.GONE);
                            textViewPinNo2.setText(newPin);

                            try {
                                hideHandler.removeCallbacks(hideRunnable);
                            } catch (Exception e) {
                            }
                            hideHandler = new Handler();
                            hideRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        imageViewPin2.setVisibility(View.VISIBLE);
                                        textViewPinNo2.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            hideHandler.postDelayed(hideRunnable, 500l);
                            break;

                        case 3 :
                            imageViewPin2.setVisibility(View.VISIBLE);
                            textViewPinNo2.setVisibility(View.GONE);
                            textViewPinNo3.setText(newPin);

                            try {
                                hideHandler.removeCallbacks(hideRunnable);
                            } catch (Exception e) {
                            }
                            hideHandler = new Handler();
                            hideRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        imageViewPin3.setVisibility(View.VISIBLE);
                                        textViewPinNo3.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            hideHandler.postDelayed(hideRunnable, 500l);
                            break;

                        case 4 :
                            imageViewPin3.setVisibility(View.VISIBLE);
                            textViewPinNo3.setVisibility(View.GONE);
                            textViewPinNo4.setText(newPin);

                            try {
                                hideHandler.removeCallbacks(hideRunnable);
                            } catch (Exception e) {
                            }
                            hideHandler = new Handler();
                            hideRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        imageViewPin4.setVisibility(View.VISIBLE);
                                        textViewPinNo4.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            hideHandler.postDelayed(hideRunnable, 500l);
                            break;

                        // No mask is scheduled for the sixth slot, since verification starts in
                        // this same tap. Only the pending mask for slot 4 is cancelled.
                        case 5 :
                            imageViewPin4.setVisibility(View.VISIBLE);
                            textViewPinNo4.setVisibility(View.GONE);
                            textViewPinNo5.setText(newPin);

                            try {
                                hideHandler.removeCallbacks(hideRunnable);
                            } catch (Exception e) {
                            }
                            break;
                    }

                    // 지정된 pin 자리수가 맞을 경우 pinLogin 수행
                    pin = pin + newPin;

                    // At this point pin includes the new digit. Five stored digits plus this tap
                    // give six, which starts verification.
                    if( pinLength == pin.length() ) { // pin 자리 6개가 다 채워진 경우

                        try {
                            // Any exception other than PKCSException, including one from
                            // initTransBoxAl, reaches the outer catch. That catch shows a popup
                            // and closes the screen through cancelAndFinish.
                            TransBoxApplication context = getTransBoxApplicationContext();
                            TransBoxAl tal = context.initTransBoxAl();

                            try {
                                // 기존 컨피그 데이터 저장
                                TransBoxConfigData origConfigData = tal.getConfigData();

                                try {
                                    // The target configuration is swapped in only for this
                                    // attempt. The finally block below puts the original back
                                    // whether loading succeeds, throws PKCSException or throws
                                    // anything else.
                                    if (targetConfigData != null) tal.setConfigData(targetConfigData);

                                    // The PIN is passed as its SHA-256 hex string. A PKCSException
                                    // from this call is treated as a wrong PIN.
                                    tal.loadPkiConfig(ShaCrypt.sha256Hex(pin));
                                    // A correct PIN clears the stored failure count. commit()
                                    // writes synchronously before the screen moves on.
                                    TransBoxApplication.prefs.edit().remove(failCountKey).commit();

                                    // The branches are checked in this order, so needPinlock wins
                                    // over the other flags. The two doTransBoxWork branches use
                                    // the same request code, and its result is handled in
                                    // onActivityResult. In the last branch the caller receives
                                    // RESULT_OK with an empty Intent.
                                    if(needPinlock) {
                                        finish();
                                    } else if(needPinlockTime) {
                                        context.saveLastPinLockSuccessTime();
                                        finish();
                                    } else if(startSc001OnCancel) {
                                        doTransBoxWork(10046);
                                    } else if( needWork00O ) {
                                        doTransBoxWork(10046);
                                    } else {
                                        Intent data = new Intent();
                                        setResult(Activity.RESULT_OK, data);
                                        finish();
                                    }
                                } finally {
                                    // The original configuration captured before the swap is
                                    // restored. When no target was given, nothing was swapped and
                                    // nothing is restored.
                                    if (targetConfigData != null) tal.setConfigData(origConfigData);
                                }

                            } catch (PKCSException e) {

                                // The stored count goes on from earlier SC005 screens.
                                failCount = TransBoxApplication.prefs.getInt(failCountKey, 0) + 1;
                                // Written with commit() so the count survives even if the screen
                                // closes right after.
                                TransBoxApplication.prefs.edit().putInt(failCountKey, failCount).commit();
                                if(maxRetryCount > failCount) {

                                    // The title keeps this failure text while the user tries
                                    // again. Nothing here restores the original title.
                                    textViewAuthTitle.setText(getResources().getString(R.string.sc005_pin_input_correction_fail) + "(" + failCount + "/" + maxRetryCount + ")");
                                    // The six filled slots stay on screen for 300 ms before the
                                    // reset. A digit tapped in that window finds six digits and
                                    // goes to the full reset branch instead of verifying.
                                    retryHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Pin
                                            try {
                                                imageViewPin0.setVisibility(View.GONE);
                                                imageViewPin1.setVisibility(View.GONE);
                                                imageViewPin2.setVisibility(View.GONE);
                                                imageViewPin3.setVisibility(View.GONE);
                                                imageViewPin4.setVisibility(View.GONE);
                                                imageViewPin5.setVisibility(View.GONE);
                                                textViewPinNo0.setText("");
                                                textViewPinNo1.setText("");
                                                textViewPinNo2.setText("");
                                                textViewPinNo3.setText("");
                                                textViewPinNo4.setText("");
                                                textViewPinNo5.setText("");
                                                textViewPinNo0.setVisibility(View.VISIBLE);
                                                textViewPinNo1.setVisibility(View.VISIBLE);
                                                textViewPinNo2.setVisibility(View.VISIBLE);
                                                textViewPinNo3.setVisibility(View.VISIBLE);
                                                textViewPinNo4.setVisibility(View.VISIBLE);
                                                textViewPinNo5.setVisibility(View.VISIBLE);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, 300l);

                                } else {

                                    try {
                                        // The boolean from delete() is not used. The exists()
                                        // check afterwards decides failure, and any exception
                                        // thrown here leads to the popup path.
                                        tal.getConfigFile().delete();
                                        if (tal.getConfigFile().exists()) {
                                            throw new IOException("");
                                        }
                                    } catch (Exception ee) {
                                        // 파일 삭제 실패 시 안내 후 종료
                                        try {
                                            PopupNoti popupNoti = new PopupNoti(activity, activity.getResources().getString(R.string.pinlock_file_delete_fail) + ee.getMessage());
                                            popupNoti.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    cancelAndFinish();
                                                }
                                            });
                                            popupNoti.setCancelable(false);
                                            popupNoti.show();
                                        } catch (Exception eee) {
                                            eee.printStackTrace();
                                        }
                                        // Returning here keeps the stored count. For example, the
                                        // next wrong PIN stores 6, which is not below 5, so
                                        // deletion is attempted again.
                                        return;
                                    }
                                    // The count is cleared only after the file is confirmed gone.
                                    TransBoxApplication.prefs.edit().remove(failCountKey).commit();

                                    try {
                                        // The popup is made non-cancelable, and its dismiss
                                        // listener closes the screen through cancelAndFinish, as
                                        // the other popups here do.
                                        PopupNoti popupNoti = new PopupNoti(activity, activity.getResources().getString(R.string.pinlock_try_fail));
                                        popupNoti.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                cancelAndFinish();
                                            }
                                        });
                                        popupNoti.setCancelable(false);
                                        popupNoti.show();
                                    } catch (Exception ee)  {
                                        ee.printStackTrace();
                                    }
                                }
                            }

                        } catch (Exception e) {
                            // The exception message is passed as the only argument to
                            // replaceReservedMark, together with the server_connection_fail text,
                            // to build the popup message.
                            e.printStackTrace();

                            String[] args = new String[1];
                            args[0] = e.getMessage();
                            String message = replaceReservedMark(activity.getResources().getString(R.string.server_connection_fail), args);

                            try {
                                PopupNoti popupNoti = new PopupNoti( activity, message );
                                popupNoti.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        cancelAndFinish();
                                    }
                                });
                                popupNoti.setCancelable(false);
                                popupNoti.show();
                            } catch( Exception ee ) {
                                ee.printStackTrace();
                            }
                        }
                    }
                } else {

                    // Pin
                    imageViewPin0.setVisibility(View.GONE);
                    imageViewPin1.setVisibility(View.GONE);
                    imageViewPin2.setVisibility(View.GONE);
                    imageViewPin3.setVisibility(View.GONE);
                    imageViewPin4.setVisibility(View.GONE);
                    imageViewPin5.setVisibility(View.GONE);
                    textViewPinNo0.setText("");
                    textViewPinNo1.setText("");
                    textViewPinNo2.setText("");
                    textViewPinNo3.setText("");
                    textViewPinNo4.setText("");
                    textViewPinNo5.setText("");
                    textViewPinNo0.setVisibility(View.VISIBLE);
                    textViewPinNo1.setVisibility(View.VISIBLE);
                    textViewPinNo2.setVisibility(View.VISIBLE);
                    textViewPinNo3.setVisibility(View.VISIBLE);
                    textViewPinNo4.setVisibility(View.VISIBLE);
                    textViewPinNo5.setVisibility(View.VISIBLE);
                }
            }
        };

        // All ten buttons share one listener, and the digit each one adds is read from its label.
        Button pinNum0 = (Button)findViewById(R.id.pinNum0);
        Button pinNum1 = (Button)findViewById(R.id.pinNum1);
        Button pinNum2 = (Button)findViewById(R.id.pinNum2);
        Button pinNum3 = (Button)findViewById(R.id.pinNum3);
        Button pinNum4 = (Button)findViewById(R.id.pinNum4);
        Button pinNum5 = (Button)findViewById(R.id.pinNum5);
        Button pinNum6 = (Button)findViewById(R.id.pinNum6);
        Button pinNum7 = (Button)findViewById(R.id.pinNum7);
        Button pinNum8 = (Button)findViewById(R.id.pinNum8);
        Button pinNum9 = (Button)findViewById(R.id.pinNum9);

        pinNum0.setOnClickListener(listener);
        pinNum1.setOnClickListener(listener);
        pinNum2.setOnClickListener(listener);
        pinNum3.setOnClickListener(listener);
        pinNum4.setOnClickListener(listener);
        pinNum5.setOnClickListener(listener);
        pinNum6.setOnClickListener(listener);
        pinNum7.setOnClickListener(listener);
        pinNum8.setOnClickListener(listener);
        pinNum9.setOnClickListener(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /*
		Back 버튼 핸들러
	*/
    @Override
    public void onBackPressed() {
        // The back key goes through exitScreen, the same path as the top close button.
        exitScreen();
    }

    /*
        액티비티 종료 처리
    */
    private void exitScreen() {
        // In either lock mode a PINASKTYPE_KILL broadcast is sent first. super.onBackPressed()
        // then runs the base class behaviour directly; calling this class's override would
        // re-enter exitScreen.
        if(needPinlock || needPinlockTime) {
            Intent intent = new Intent();
            intent.setAction("PINASKTYPE_KILL");
            activity.sendBroadcast(intent);

            super.onBackPressed();
        } else {
            // finish() is called without setResult, so the caller receives the Activity default
            // result of RESULT_CANCELED.
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any exception in this handler is only printed, and the screen stays open.
        try {

            // A result for request code 10017 closes this screen whatever its result code.
            if(requestCode == 10017) {

                finish();
                return;

            }

            if(requestCode == 10046) {

                if (resultCode == RESULT_OK) {

                    // With needWork00O set, an OK result only closes the screen. The work result
                    // is read only in the other branch.
                    if(needWork00O) { // 00O

                        finish();

                    } else {

                        // The work result string is read from the Intent and parsed as a
                        // Work00GResult. A non-empty getZ() value is stored through saveIsVeri
                        // before the four checks below.
                        String strWorkResult = Worker.readResultFromIntent(data);

                        Work00GResult work00GResult = new Work00GResult(strWorkResult);
                        String isFromTle = work00GResult.getZ();
                        if (isFromTle != null && !(isFromTle.equals(""))) {
                            getTransBoxApplicationContext().saveIsVeri(isFromTle);
                        }

                        String verified = getTransBoxApplicationContext().getVerified();
                        String isContactsEnabled = getTransBoxApplicationContext().hasContactsPermission();
                        String isChatLoginStart = getTransBoxApplicationContext().getIsChatStart();
                        String isChatConfigConfirmed = getTransBoxApplicationContext().getIsChatReady();
                        // The chat entry screen is opened only when all four values equal "Y"; any
                        // other combination goes to SC009. If any getter returned null, equals
                        // would throw, and the outer catch would only print the trace.
                        if (verified.equals("Y") && isContactsEnabled.equals("Y") && isChatLoginStart.equals("Y") && isChatConfigConfirmed.equals("Y")) {
                            Intent intent = new Intent(this, SC000Activity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            intent.putExtra("INTENT_EXTRA_KEY_NEED_CHATLOGIN", true);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(this, SC009Activity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }
                    return;

                }

                // Result code 2 from request 10046 closes the screen without any popup.
                if (resultCode == 2) {
                    finish();
                    return;
                }

            }

            // Any other request code, or a 10046 result that is neither OK nor 2, shows the
            // error_broadcast_value text with no dismiss listener, and the screen is left open.
            String message = activity.getResources().getString(R.string.error_broadcast_value);
            showPopupNoti(activity, message, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
