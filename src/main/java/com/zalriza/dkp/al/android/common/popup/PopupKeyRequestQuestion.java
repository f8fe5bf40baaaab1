/*
 * Shows a dialog with the user's avatar and display name, three toggle options, a free-text answer
 * and a message, then reports either the answers or a decline to listeners supplied by the caller.
 * The constructor reads the profile from the application's shared TransBoxAl object, fills the
 * views and wires each option so that its state is kept in the view tag as a colour resource id.
 * Pressing a button dismisses the dialog and posts the listener call to run 50 ms later. The yes
 * path turns the three tags into "YES"/"NO" strings and adds the trimmed typed answer, so both
 * listeners must be set before a button is pressed.
 */
package com.zalriza.dkp.al.android.common.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.work.TransBoxProfile;

/**
 * Popup Question คำถามการใช้ Key Request
 */
public class PopupKeyRequestQuestion extends Dialog implements android.view.View.OnClickListener {
	/**
	 * Both listeners stay null until their setters are called.
	 */
	private OnClickListenerButtonNo noListener;
	private OnClickListenerButtonYes yesListener;

	Context context;
	ImageView avatarView;
	TextView nameText;
	CheckBox checkBoxOne;
	CheckBox checkBoxTwo;
	CheckBox checkBoxThree;
	EditText answerInput;
	TextView messageText;
	Button noButton;
	Button yesButton;
	/**
	 * Created during construction, so it posts to the looper of the thread that builds the dialog,
	 * and listener callbacks run there.
	 */
	private Handler handler = new Handler();

	String imageUrl = "";
	String userName = "";
	String userEmail = "";

	public PopupKeyRequestQuestion(Context context, String message, String keyOptional) {
		super(context);
		this.context = context;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_popup_question_key_request);

		// ** Avatar **//
		avatarView = (ImageView) findViewById(R.id.avatarView);

		// The values are cleared to null first, so anything the lookup below fails to reach stays
		// null rather than empty.
		TransBoxProfile profile = null;
		imageUrl = null;
		userName = null;
		userEmail = null;
		try {
			// Any exception in this chain, including a missing application instance or profile,
			// jumps to the catch below.
			TransBoxAl TransBoxAl = TransBoxApplication.instance.getTransBoxAl();
			imageUrl = TransBoxAl.getProfile().getAvatar();
			profile = TransBoxAl.getProfile();
			userName = profile.getDisplayName();
			userEmail = profile.getUserId();
		} catch (Exception e) {
			// If getProfile() itself threw, profile is still null here and the name and email stay
			// null; only failures after the profile is fetched recover the name and
			// email.
			if (profile != null) {
				userName = profile.getDisplayName();
				userEmail = profile.getUserId();
			}
		}

		try {
			// A failed avatar decode is ignored, so the dialog still opens without an image.
			TransBoxUtil.setRoundedImageFromBase64(avatarView, imageUrl, null);
		} catch (Exception e) {
		}

		// ** Info **//
		nameText = (TextView) findViewById(R.id.nameText);
		nameText.setText(userName);

		// ** Option1 **//
		checkBoxOne = (CheckBox) findViewById(R.id.checkBoxOne);
		// Only the exact, case-sensitive "N" disables option one; null or any other value takes
		// the toggle branch. In this branch the tag is never set, so the yes path always reports
		// answerA as "NO".
		if (keyOptional != null && keyOptional.equals("N")) { // Optional = N
			Drawable drawableLeftAfter = this.context.getResources().getDrawable(R.drawable.checkbox_disable_selectors_holo_light);
			Drawable[] drawableBefore = checkBoxOne.getCompoundDrawables();
			// Only the left drawable is replaced; indexes 1 to 3 keep the existing top, right and
			// bottom drawables.
			checkBoxOne.setCompoundDrawablesWithIntrinsicBounds(drawableLeftAfter, drawableBefore[1], drawableBefore[2], drawableBefore[3]);
			checkBoxOne.setTextColor(ContextCompat.getColor(this.context, R.color.grey));
			checkBoxOne.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String message = context.getResources().getString(R.string.message_key_request_confirm_checkbox);
					Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			});
		} else { // Optional = Y
			// The state is tracked in the tag rather than read from isChecked. A null tag counts
			// as unchecked: the first tap gives black and checked, the second gives grey and
			// unchecked, and the third gives black again.
			checkBoxOne.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (checkBoxOne.getTag() != null) {
						int colorTag = (Integer) (checkBoxOne.getTag());
						if (colorTag == R.color.black) {
							checkBoxOne.setChecked(false);
							checkBoxOne.setTextColor(ContextCompat.getColor(context, R.color.grey));
							checkBoxOne.setTag(R.color.grey);
						} else {
							checkBoxOne.setChecked(true);
							checkBoxOne.setTextColor(ContextCompat.getColor(context, R.color.black));
							checkBoxOne.setTag(R.color.black);
						}
					} else {
						checkBoxOne.setChecked(true);
						checkBoxOne.setTextColor(ContextCompat.getColor(context, R.color.black));
						checkBoxOne.setTag(R.color.black);
					}
				}
			});
		}

		// ** Option2 **//
		checkBoxTwo = (CheckBox) findViewById(R.id.checkBoxTwo);
		// Uses the same tag toggle as option one: a null or grey tag becomes black and checked,
		// and a black tag becomes grey.
		checkBoxTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkBoxTwo.getTag() != null) {
					int colorTag = (Integer) (checkBoxTwo.getTag());
					if (colorTag == R.color.black) {
						checkBoxTwo.setChecked(false);
						checkBoxTwo.setTextColor(ContextCompat.getColor(context, R.color.grey));
						checkBoxTwo.setTag(R.color.grey);
					} else {
						checkBoxTwo.setChecked(true);
						checkBoxTwo.setTextColor(ContextCompat.getColor(context, R.color.black));
						checkBoxTwo.setTag(R.color.black);
					}
				} else {
					checkBoxTwo.setChecked(true);
					checkBoxTwo.setTextColor(ContextCompat.getColor(context, R.color.black));
					checkBoxTwo.setTag(R.color.black);
				}
			}
		});

		// ** Option3 **//
		checkBoxThree = (CheckBox) findViewById(R.id.checkBoxThree);
		// Uses the same tag toggle as options one and two, and its tag feeds answerC.
		checkBoxThree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkBoxThree.getTag() != null) {
					int colorTag = (Integer) (checkBoxThree.getTag());
					if (colorTag == R.color.black) {
						checkBoxThree.setChecked(false);
						checkBoxThree.setTextColor(ContextCompat.getColor(context, R.color.grey));
						checkBoxThree.setTag(R.color.grey);
					} else {
						checkBoxThree.setChecked(true);
						checkBoxThree.setTextColor(ContextCompat.getColor(context, R.color.black));
						checkBoxThree.setTag(R.color.black);
					}
				} else {
					checkBoxThree.setChecked(true);
					checkBoxThree.setTextColor(ContextCompat.getColor(context, R.color.black));
					checkBoxThree.setTag(R.color.black);
				}
			}
		});

		// ** Answer **//
		answerInput = (EditText) findViewById(R.id.answerInput);

		// ** Message **//
		messageText = (TextView) findViewById(R.id.messageText);
		messageText.setText(message);

		// ** Buttons **//
		noButton = (Button) findViewById(R.id.noButton);
		noButton.setOnClickListener(this);
		yesButton = (Button) findViewById(R.id.yesButton);
		yesButton.setOnClickListener(this);

	}

	/**
	 * Exceptions from the platform dismiss are swallowed, so the button handlers below can always
	 * call this without the error propagating.
	 */
	@Override
	public void dismiss() {
		
		try {
			super.dismiss();
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View view) {
		// Views are compared by identity; clicks from any other view do nothing.
		if (view == noButton) {
			// The posted call runs about 50 ms after the dismiss below. If no listener was set,
			// the resulting exception is caught and printed.
			handler.postDelayed(new Runnable() {
				public void run() {
					try {
						noListener.onDeclined();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 50);
			dismiss();
		} else if (view == yesButton) {
			handler.postDelayed(new Runnable() {
				public void run() {
					try {
						// A
						String answerA = "NO";
						// Only a black tag means "YES". Both a null tag (never tapped) and a grey
						// tag give "NO", so tapping an option twice yields "NO".
						if (checkBoxOne.getTag() != null) {
							int colorTag = (Integer) (checkBoxOne.getTag());
							if (colorTag == R.color.black) {
								answerA = "YES";
							}
						}

						// B
						String answerB = "NO";
						if (checkBoxTwo.getTag() != null) {
							int colorTag = (Integer) (checkBoxTwo.getTag());
							if (colorTag == R.color.black) {
								answerB = "YES";
							}
						}

						// C
						String answerC = "NO";
						if (checkBoxThree.getTag() != null) {
							int colorTag = (Integer) (checkBoxThree.getTag());
							if (colorTag == R.color.black) {
								answerC = "YES";
							}
						}

						// Answer
						String answerD = answerInput.getText().toString().trim();

						// answerD is the trimmed text and may be an empty string. The strings are
						// read when the runnable runs, after the dismiss.
						yesListener.onAnswered(answerA, answerB, answerC, answerD);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 50);
			dismiss();
		}
	}

	public void setNoListener(OnClickListenerButtonNo noListener) {
		this.noListener = noListener;
	}

	public void setYesListener(OnClickListenerButtonYes yesListener) {
		this.yesListener = yesListener;
	}

	public interface OnClickListenerButtonNo {
		void onDeclined();
	}

	public interface OnClickListenerButtonYes {
		void onAnswered(String answerA, String answerB, String answerC, String answerD);
	}
}
