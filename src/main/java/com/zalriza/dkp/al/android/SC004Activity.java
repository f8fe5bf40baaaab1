/*
 * Collects a six-digit PIN twice on a keypad screen and, when both entries agree, hands the
 * SHA-256 hex hash of the PIN on according to the request type. Each of the six digit slots is a
 * TextView showing the digit paired with an ImageView mask; the slot text is kept after masking,
 * so concatenating all six texts gives the digits entered so far. The first full entry stores a
 * hash and asks again, the second is compared against it. Request type 1 starts a background work
 * whose outcome returns through onActivityResult; type 2 saves the hash and finishes at once.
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
import com.zalriza.dkp.al.android.secure.ShaCrypt;
import com.zalriza.dkp.al.android.transboxwork.Work00EWorkerParam;
import com.zalriza.dkp.al.android.work.result.Work00DResult;

public class SC004Activity extends BasicAppCompatActivity {

	private Activity activity = this;

	// Application 객체
	private TransBoxApplication transBoxApp;

	/**
	 * Built in onCreate before any click can reach the listeners that use it to set the verify
	 * title.
	 */
	private Utility utility = null;

	/**
	 * Digit count of the PIN; the keypad listener compares both the partial entry and the
	 * completed entry against it.
	 */
	private final int maxLength = 6;
	/**
	 * Null until the first six digits are entered, then holds their hash for the rest of the
	 * activity; a mismatch does not reset it, so every later attempt is checked against the first
	 * entry.
	 */
	private String passwordHash;

	private TextView password1Text;
	private TextView password2Text;
	private TextView password3Text;
	private TextView password4Text;
	private TextView password5Text;
	private TextView password6Text;

	private ImageView password1Image;
	private ImageView password2Image;
	private ImageView password3Image;
	private ImageView password4Image;
	private ImageView password5Image;
	private ImageView password6Image;

	/**
	 * Timer that masks the most recently typed digit; it stays null until the first digit is
	 * typed, which is why every removeCallbacks on it sits inside a try with an empty catch.
	 */
	private Handler clearHandler;
	private Runnable clearRunnable;

	/**
	 * Every keypad press returns early while this is true.
	 */
	private Boolean busy = false;

	/**
	 * 지연용핸들러
	 */
	private Handler delayHandler = new Handler();

	/**
	 * 요청타입
	 * KEY_REQUEST_TYPE
	 */
	private int requestType = 1;

	/**
	 * Not read or written anywhere in this class.
	 */
	private Work00DResult workResult = null;

	/**
	 * Request code for the work started on a confirmed PIN; onActivityResult matches it to
	 * recognise that work's result.
	 */
	private static final int CODE_WORK_10009 = 10009;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sc004);

		// Set before any view work on each creation of the screen.
		TransBoxApplication.alFlag = false;
		finishNoWhenHomePressed();


		// UI Top Title 텍스트
		String uiTopTitleText = getIntent().getStringExtra("INTENT_EXTRA_KEY_TOP_TITLE_TEXT");
		// UI Title 텍스트
		String uiTitleText = getIntent().getStringExtra("INTENT_EXTRA_KEY_TITLE_TEXT");

		// Missing or empty intent extras fall back to the default strings, so the titles are never
		// blank.
		if(uiTopTitleText == null || uiTopTitleText.length() == 0) {
			uiTopTitleText = getResources().getString(R.string.A_t_sc004_top_normal);
		}

		if(uiTitleText == null || uiTitleText.length() == 0) {
			uiTitleText = getResources().getString(R.string.A_t_sc004_title_normal);
		}

		// The extra's value, or 0 when absent, replaces the initial 1; 0 matches neither case in
		// the confirmation switch.
		try {
			requestType = getIntent().getIntExtra("KEY_REQUEST_TYPE", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}


		utility = new Utility(activity);


		// UI Top Title 텍스트
		TextView uiTopTitleTextView = (TextView) findViewById(R.id.title_text_view);
		uiTopTitleTextView.setText(uiTopTitleText);

		Button buttonClose = (Button) activity.findViewById(R.id.btn_title_close);
		buttonClose.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		transBoxApp = (TransBoxApplication) getApplicationContext();

		// 내용
		TextView uiTitleTextView = (TextView) findViewById(R.id.A_t_sc004_title);
		// The flags overload of Html.fromHtml exists only from Android N; older versions use the
		// deprecated single-argument form.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			uiTitleTextView.setText(Html.fromHtml(uiTitleText));
		} else {
			uiTitleTextView.setText(Html.fromHtml(uiTitleText, Html.FROM_HTML_MODE_LEGACY));
		}


		// Clearing the texts and showing them with the masks hidden puts every slot in the empty
		// state that the length-based logic below relies on.
		password1Text = (TextView) findViewById(R.id.A_t_sc004_number_tv_1);
		password2Text = (TextView) findViewById(R.id.A_t_sc004_number_tv_2);
		password3Text = (TextView) findViewById(R.id.A_t_sc004_number_tv_3);
		password4Text = (TextView) findViewById(R.id.A_t_sc004_number_tv_4);
		password5Text = (TextView) findViewById(R.id.A_t_sc004_number_tv_5);
		password6Text = (TextView) findViewById(R.id.A_t_sc004_number_tv_6);

		password1Text.setText("");
		password2Text.setText("");
		password3Text.setText("");
		password4Text.setText("");
		password5Text.setText("");
		password6Text.setText("");

		password1Text.setVisibility(View.VISIBLE);
		password2Text.setVisibility(View.VISIBLE);
		password3Text.setVisibility(View.VISIBLE);
		password4Text.setVisibility(View.VISIBLE);
		password5Text.setVisibility(View.VISIBLE);
		password6Text.setVisibility(View.VISIBLE);

		password1Image = (ImageView) findViewById(R.id.A_t_sc004_number_image_1);
		password2Image = (ImageView) findViewById(R.id.A_t_sc004_number_image_2);
		password3Image = (ImageView) findViewById(R.id.A_t_sc004_number_image_3);
		password4Image = (ImageView) findViewById(R.id.A_t_sc004_number_image_4);
		password5Image = (ImageView) findViewById(R.id.A_t_sc004_number_image_5);
		password6Image = (ImageView) findViewById(R.id.A_t_sc004_number_image_6);

		password1Image.setVisibility(View.GONE);
		password2Image.setVisibility(View.GONE);
		password3Image.setVisibility(View.GONE);
		password4Image.setVisibility(View.GONE);
		password5Image.setVisibility(View.GONE);
		password6Image.setVisibility(View.GONE);

		
		// 버튼
		ImageButton delete = (ImageButton) findViewById(R.id.A_b_sc004_number_del);

		// Backspace: the combined slot text length tells which slot was filled last, and only that
		// slot is emptied and unmasked. For example, with "1","2","3" entered the length is 3 and
		// slot 3 is cleared, so the next digit goes to slot 3 again.
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(busy) {
					return;
				}

				String temp = password1Text.getText().toString()
						+ password2Text.getText().toString()
						+ password3Text.getText().toString()
						+ password4Text.getText().toString()
						+ password5Text.getText().toString()
						+ password6Text.getText().toString();

				if (temp.length() > 0) {
					try {
						// Cancels any pending mask so it cannot hide the slot that was just
						// emptied.
						clearHandler.removeCallbacks(clearRunnable);
					} catch (Exception e) {
					}

					switch (temp.length()) {
					case 1:
						password1Image.setVisibility(View.GONE);
						password1Text.setVisibility(View.VISIBLE);
						password1Text.setText("");
						break;
					case 2:
						password2Image.setVisibility(View.GONE);
						password2Text.setVisibility(View.VISIBLE);
						password2Text.setText("");
						break;
					case 3:
						password3Image.setVisibility(View.GONE);
						password3Text.setVisibility(View.VISIBLE);
						password3Text.setText("");
						break;
					case 4:
						password4Image.setVisibility(View.GONE);
						password4Text.setVisibility(View.VISIBLE);
						password4Text.setText("");
						break;
					case 5:
						password5Image.setVisibility(View.GONE);
						password5Text.setVisibility(View.VISIBLE);
						password5Text.setText("");
						break;
					case 6:
						password6Image.setVisibility(View.GONE);
						password6Text.setVisibility(View.VISIBLE);
						password6Text.setText("");
						break;
					default:
						break;
					}
				}
			}
		});

		// Shared handler for the ten digit buttons; the button's own label is the digit added.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(busy) {
					return;
				}

				String temp = password1Text.getText().toString()
						+ password2Text.getText().toString()
						+ password3Text.getText().toString()
						+ password4Text.getText().toString()
						+ password5Text.getText().toString()
						+ password6Text.getText().toString();
				String inputNumber = ((Button) v).getText().toString();

				// With k digits already present, the new digit goes into slot k+1, slot k is
				// masked right away, and slot k+1 is shown for 500 ms before its own timer masks
				// it. Typing 4 then 7: length 0 puts "4" in slot 1; length 1 masks slot 1 and puts
				// "7" in slot 2.
				if (maxLength > temp.length()) {

					switch (temp.length()) {
					case 0:
						password1Image.setVisibility(View.GONE);
						password1Text.setVisibility(View.VISIBLE);
						password1Text.setText(inputNumber);

						// Cancelling first keeps only one mask timer alive, so a quick typist
						// cannot have an older runnable fire after the slot has been emptied.
						try {
							clearHandler.removeCallbacks(clearRunnable);
						} catch (Exception e) {
						}
						clearHandler = new Handler();
						clearRunnable = new Runnable() {

							@Override
							public void run() {
								try {
									password1Image.setVisibility(View.VISIBLE);
									password1Text.setVisibility(View.GONE);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						clearHandler.postDelayed(clearRunnable, 500);
						break;
					case 1:
						password1Image.setVisibility(View.VISIBLE);
						password1Text.setVisibility(View.GONE);

						password2Text.setText(inputNumber);

						try {
							clearHandler.removeCallbacks(clearRunnable);
						} catch (Exception e) {
						}
						clearHandler = new Handler();
						clearRunnable = new Runnable() {

							@Override
							public void run() {
								try {
									password2Image.setVisibility(View.VISIBLE);
									password2Text.setVisibility(View.GONE);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						clearHandler.postDelayed(clearRunnable, 500);
						break;
					case 2:
						password2Image.setVisibility(View.VISIBLE);
						password2Text.setVisibility(View.GONE);

						password3Text.setText(inputNumber);

						try {
							clearHandler.removeCallbacks(clearRunnable);
						} catch (Exception e) {
						}
						clearHandler = new Handler();
						clearRunnable = new Runnable() {

							@Override
							public void run() {
								try {
									password3Image.setVisibility(View.VISIBLE);
									password3Text.setVisibility(View.GONE);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						clearHandler.postDelayed(clearRunnable, 500);
						break;
					case 3:
						password3Image.setVisibility(View.VISIBLE);
						password3Text.setVisibility(View.GONE);

						password4Text.setText(inputNumber);

						try {
							clearHandler.removeCallbacks(clearRunnable);
						} catch (Exception e) {
						}
						clearHandler = new Handler();
						clearRunnable = new Runnable() {

							@Override
							public void run() {
								try {
									password4Image.setVisibility(View.VISIBLE);
									password4Text.setVisibility(View.GONE);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						clearHandler.postDelayed(clearRunnable, 500);
						break;
					case 4:
						password4Image.setVisibility(View.VISIBLE);
						password4Text.setVisibility(View.GONE);

						password5Text.setText(inputNumber);

						try {
							clearHandler.removeCallbacks(clearRunnable);
						} catch (Exception e) {
						}
						clearHandler = new Handler();
						clearRunnable = new Runnable() {

							@Override
							public void run() {
								try {
									password5Image.setVisibility(View.VISIBLE);
									password5Text.setVisibility(View.GONE);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						clearHandler.postDelayed(clearRunnable, 500);
						break;
					// The sixth digit cancels the pending timer and posts none; it stays visible
					// until the slots are reset.
					case 5:
						password5Image.setVisibility(View.VISIBLE);
						password5Text.setVisibility(View.GONE);

						password6Text.setText(inputNumber);

						try {
							clearHandler.removeCallbacks(clearRunnable);
						} catch (Exception e) {
						}
						break;
					default:
						break;
					}

					// temp was read before this press, so appending the new digit gives the full
					// entry; hashing happens only when it reaches exactly six digits.
					String returnString = temp + inputNumber;
					if (maxLength == returnString.length()) {
						TextView titleTextView = (TextView) activity.findViewById(R.id.A_t_sc004_title);

						// First completion: remember the hash, switch the title to the verify
						// prompt, and empty the slots 300 ms later so the sixth digit stays
						// briefly on screen.
						if (passwordHash == null) {
							// 검증을하기 위한 해시를 만들자
							try {
								ShaCrypt shaCrypt = new ShaCrypt();
								passwordHash = shaCrypt.sha256Hex(returnString);
								utility.setHtmlTextFromResource(titleTextView, R.string.A_t_sc004_title_verify);
								delayHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										try {
											password1Image.setVisibility(View.GONE);
											password2Image.setVisibility(View.GONE);
											password3Image.setVisibility(View.GONE);
											password4Image.setVisibility(View.GONE);
											password5Image.setVisibility(View.GONE);
											password6Image.setVisibility(View.GONE);

											password1Text.setText("");
											password2Text.setText("");
											password3Text.setText("");
											password4Text.setText("");
											password5Text.setText("");
											password6Text.setText("");

											password1Text.setVisibility(View.VISIBLE);
											password2Text.setVisibility(View.VISIBLE);
											password3Text.setVisibility(View.VISIBLE);
											password4Text.setVisibility(View.VISIBLE);
											password5Text.setVisibility(View.VISIBLE);
											password6Text.setVisibility(View.VISIBLE);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, 300);
							} catch (Exception e) {
								try {
									PopupNoti notiPopup = new PopupNoti(activity, activity.getResources().getString(R.string.a_noti_error) + e.getMessage());
									notiPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {

										@Override
										public void onDismiss(DialogInterface dialog) {
											finish();
										}
									});
									notiPopup.setCancelable(false);
									notiPopup.show();
								} catch (Exception e2) {
									e2.printStackTrace();
								}
							}
						} else {
							// 검증
							try {
								ShaCrypt shaCrypt = new ShaCrypt();
								String verifyPasswordHash = shaCrypt.sha256Hex(returnString);

								// The hashes are equal only when both six-digit entries are the
								// same; the plain digits are never compared or stored.
								if (passwordHash.equals(verifyPasswordHash)) {
									// 일치
									switch(requestType) {
										case 1:
											// Request type 1 passes the hash to background work
											// under CODE_WORK_10009; the screen stays open and
											// onActivityResult decides what follows.
											Work00EWorkerParam param = new Work00EWorkerParam();

											param.passwordHash = passwordHash;
											doTransBoxWork(CODE_WORK_10009, param);
											break;
										case 2:
											// Request type 2 stores the hash directly and finishes
											// with a success result.
											getTransBoxCore().savePkiConfig(passwordHash);
											okAndFinish();
											break;
										default:
											break;
									}
								} else {
									// 일치하지않음.
									titleTextView.setText(getResources().getString(R.string.A_t_sc004_title_fail));

									password1Image.setVisibility(View.GONE);
									password2Image.setVisibility(View.GONE);
									password3Image.setVisibility(View.GONE);
									password4Image.setVisibility(View.GONE);
									password5Image.setVisibility(View.GONE);
									password6Image.setVisibility(View.GONE);

									password1Text.setText("");
									password2Text.setText("");
									password3Text.setText("");
									password4Text.setText("");
									password5Text.setText("");
									password6Text.setText("");

									password1Text.setVisibility(View.VISIBLE);
									password2Text.setVisibility(View.VISIBLE);
									password3Text.setVisibility(View.VISIBLE);
									password4Text.setVisibility(View.VISIBLE);
									password5Text.setVisibility(View.VISIBLE);
									password6Text.setVisibility(View.VISIBLE);
								}
							} catch (Exception e) {
								try {
									PopupNoti notiPopup = new PopupNoti(activity, activity.getResources().getString(R.string.a_noti_error) + e.getMessage());
									notiPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {

										@Override
										public void onDismiss(DialogInterface dialog) {
											finish();
										}
									});
									notiPopup.setCancelable(false);
									notiPopup.show();
								} catch (Exception e2) {
									e2.printStackTrace();
								}
							}
						}
					}
				} else {
					// Reached only when six digits are already showing, as after a type 1
					// confirmation while its work is running; the press empties all slots and the
					// digit itself is dropped.
					password1Image.setVisibility(View.GONE);
					password2Image.setVisibility(View.GONE);
					password3Image.setVisibility(View.GONE);
					password4Image.setVisibility(View.GONE);
					password5Image.setVisibility(View.GONE);
					password6Image.setVisibility(View.GONE);

					password1Text.setText("");
					password2Text.setText("");
					password3Text.setText("");
					password4Text.setText("");
					password5Text.setText("");
					password6Text.setText("");

					password1Text.setVisibility(View.VISIBLE);
					password2Text.setVisibility(View.VISIBLE);
					password3Text.setVisibility(View.VISIBLE);
					password4Text.setVisibility(View.VISIBLE);
					password5Text.setVisibility(View.VISIBLE);
					password6Text.setVisibility(View.VISIBLE);
				}
			}
		};

		((Button) findViewById(R.id.A_b_sc004_number_0)).setOnClickListener(listener);
		((Button) findViewById(R.id.A_b_sc004_number_1)).setOnClickListener(listener);
		((Button) findViewById(R.id.A_b_sc004_number_2)).setOnClickListener(listener);
		((Button) findViewById(R.id.A_b_sc004_number_3)).setOnClickListener(listener);
		((Button) findViewById(R.id.A_b_sc004_number_4)).setOnClickListener(listener);
		((Button) findViewById(R.id.A_b_sc004_number_5)).setOnClickListener(listener);
		((Button) findViewById(R.id.A_b_sc004_number_6)).setOnClickListener(listener);
		((Button) findViewById(R.id.A_b_sc004_number_7)).setOnClickListener(listener);
		((Button) findViewById(R.id.A_b_sc004_number_8)).setOnClickListener(listener);
		((Button) findViewById(R.id.A_b_sc004_number_9)).setOnClickListener(listener);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Handles the result of the work started for request type 1.
	 */
	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			// RESULT_OK is -1, so it never collides with the result codes 1 and 2 checked below.
			if (requestCode == CODE_WORK_10009) {
				if (resultCode == Activity.RESULT_OK) {
					okAndFinish();
					return;
				} else {
					// Result codes 1 and 2 of that work return silently, leaving the screen open
					// with the full PIN still showing.
					switch (resultCode) {
						case 1:
							return;
						case 2:
							return;
						default:
							break;
					}
				}
			}

			// Every other outcome, including unrecognised request codes, ends here and shows the
			// generic error string; the activity stays open.
			String message = activity.getResources().getString(R.string.e_i_3);
			showPopupNoti(activity, message, null);

		} catch (Exception e) {
			e.printStackTrace();
			showPopupNoti(activity, e, null);
		}
	}

}
