/*
 * Shows a yes/no dialog with a "don't show again" checkbox whose state is saved as an app
 * preference under a key supplied by the caller. Each tap on the checkbox flips a colour-id tag
 * and immediately saves "YES" when the box is checked or an empty string when it is not. The save
 * happens independently of the buttons, so the choice is kept whichever button is pressed. Each
 * button dismisses the dialog and posts onNo or onYes to run 50 ms later.
 */
package com.zalriza.dkp.al.android.common.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;

/**
 * Popup Question
 */
public class PopupQuestionNotShow extends Dialog implements android.view.View.OnClickListener {
	private OnClickListenerButtonNo noListener;
	private OnClickListenerButtonYes yesListener;
	private Handler handler = new Handler();

	Context context;
	String key;
	CheckBox dontShowCheck;
	TextView messageText;
	Button noButton;
	Button yesButton;

	/**
	 * key names the preference written by the checkbox; callers can read it before showing the
	 * dialog to decide whether to skip it.
	 */
	public PopupQuestionNotShow(Context context, String message, String key) {
		super(context);
		this.context = context;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_popup_question_not_show);
		
		this.key = key;

		messageText = (TextView) findViewById(R.id.messageText);
		messageText.setText(message);
		
		dontShowCheck = (CheckBox) findViewById(R.id.dont_show_check);
		// The unchecked state is set explicitly, with a grey tag, so the first tap always takes
		// the grey-to-black branch.
		dontShowCheck.setChecked(false);
		dontShowCheck.setTextColor(ContextCompat.getColor(this.context, R.color.grey));
		dontShowCheck.setTag(R.color.grey);
		dontShowCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles by tag: grey becomes black and checked, and black becomes grey and
				// unchecked. The null branch only covers a tag that was never set.
				if (dontShowCheck.getTag() != null) {
					int colorTag = (Integer) (dontShowCheck.getTag());
					if (colorTag == R.color.black) {
						dontShowCheck.setChecked(false);
						dontShowCheck.setTextColor(ContextCompat.getColor(context, R.color.grey));
						dontShowCheck.setTag(R.color.grey);
					} else {
						dontShowCheck.setChecked(true);
						dontShowCheck.setTextColor(ContextCompat.getColor(context, R.color.black));
						dontShowCheck.setTag(R.color.black);
					}
				} else {
					dontShowCheck.setChecked(true);
					dontShowCheck.setTextColor(ContextCompat.getColor(context, R.color.black));
					dontShowCheck.setTag(R.color.black);
				}
				
				// Runs after the toggle, so it saves the new state. For example, a first tap saves
				// "YES" and a second tap saves "".
				if (dontShowCheck.getTag() != null) {
					int colorTag = (Integer) (dontShowCheck.getTag());
					if (colorTag == R.color.black) {
						((TransBoxApplication) context.getApplicationContext()).savePrefString(key, "YES"); // ถ้าเลือก ทำการ บันทึก YES
					} else {
						((TransBoxApplication) context.getApplicationContext()).savePrefString(key, ""); // ถ้าไม่ได้เลือก ทำการ บันทึก ค่าว่าง
					}
				} else {
					((TransBoxApplication) context.getApplicationContext()).savePrefString(key, ""); // ถ้าไม่ได้เลือก ทำการ บันทึก ค่าว่าง
				}
			}
		});

		noButton = (Button) findViewById(R.id.noButton);
		noButton.setOnClickListener(this);
		yesButton = (Button) findViewById(R.id.yesButton);
		yesButton.setOnClickListener(this);
	}

	@Override
	public void dismiss() {

		try {
			super.dismiss();
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View view) {
		// The preference is already saved at this point, so the buttons only report the choice.
		// Each listener call is posted 50 ms after the dismiss, and a missing listener's exception
		// is printed.
		if (view == noButton) {
			handler.postDelayed(new Runnable() {
				public void run() {
					try {
						noListener.onNo();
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
						yesListener.onYes();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 50);
			dismiss();
		}
	}

	public void setNoListener(PopupQuestionNotShow.OnClickListenerButtonNo noListener) {
		this.noListener = noListener;
	}

	public void setYesListener(PopupQuestionNotShow.OnClickListenerButtonYes yesListener) {
		this.yesListener = yesListener;
	}

	public interface OnClickListenerButtonNo {
		public void onNo();
	}

	public interface OnClickListenerButtonYes {
		public void onYes();
	}
}
