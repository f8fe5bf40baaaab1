/*
 * Shows a yes/no question dialog with a title and a message, and writes a preference under the
 * caller's key whenever either button is tapped. The checkbox is wired to flip a colour tag like a
 * tick box but is then hidden, so its tag stays at the initial gray unless changed from code. Each
 * button tap first saves the preference from the tag, then dismisses the dialog and posts the
 * matching callback on the handler 50 ms later.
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

public class PopupQuestionNotShowImage extends Dialog implements android.view.View.OnClickListener {

	Context context;
	
	TextView titleView;
	TextView messageView;
	CheckBox checkBox;
	/**
	 * Preference key written by onClick on each Yes or No tap.
	 */
	String key;
	
	Button yesButton;
	Button noButton;

	private OnClickListenerButtonYes buttonYesListener;
	private OnClickListenerButtonNo buttonNoListener;

	/**
	 * Handler of the constructing thread; the delayed callbacks run on it after dismiss() has been
	 * called.
	 */
	private Handler handler = new Handler();

	public interface OnClickListenerButtonYes {
		abstract void onYesClick();
	}

	public interface OnClickListenerButtonNo {
		abstract void onNoClick();
	}

	public PopupQuestionNotShowImage(Context context, String title, String message, String key) {
		super(context);
		this.context = context;

		/** 'Window.FEATURE_NO_TITLE' - Used to hide the title */
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		/** Design the dialog from its layout file */
		setContentView(R.layout.popup_question_not_show_image);
		
		this.key = key;
		
		
		/** set text title */
		titleView = (TextView) findViewById(R.id.core_dialog_txt_title);
		titleView.setText(title);

		/** set text message */
		messageView = (TextView) findViewById(R.id.core_dialog_txt_message);
		messageView.setText(message);

		checkBox = (CheckBox) findViewById(R.id.popup_comment_showagain);
		
		// The tag, not isChecked, carries the state as a colour resource id; gray means unticked.
		checkBox.setChecked(false);
		checkBox.setTextColor(ContextCompat.getColor(this.context, R.color.core_text_gray_color));
		checkBox.setTag(R.color.core_text_gray_color);
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box has already toggled itself when this runs, so setChecked forces the tick
				// to match the new tag: black becomes gray, anything else becomes black. No
				// preference is written here; onClick reads the tag later.
				if(checkBox.getTag() != null){
					if(((Integer) checkBox.getTag()).intValue() == R.color.core_black_color){
						checkBox.setChecked(false);
						checkBox.setTextColor(ContextCompat.getColor(context, R.color.core_text_gray_color));
						checkBox.setTag(R.color.core_text_gray_color);
					}
					else{
						checkBox.setChecked(true);
						checkBox.setTextColor(ContextCompat.getColor(context, R.color.core_black_color));
						checkBox.setTag(R.color.core_black_color);
					}
				}
				else{
					checkBox.setChecked(true);
					checkBox.setTextColor(ContextCompat.getColor(context, R.color.core_black_color));
					checkBox.setTag(R.color.core_black_color);
				}
			}
		});
		// Hidden, so the user cannot tap it and the tag keeps the gray value set above.
		checkBox.setVisibility(View.GONE);
		
		/** set click listener of button no */
		noButton = (Button) findViewById(R.id.core_dialog_no_button);
		noButton.setOnClickListener(this);

		/** set click listener of button yes */
		yesButton = (Button) findViewById(R.id.core_dialog_yes_button);
		yesButton.setOnClickListener(this);

	}

	@Override
	public void dismiss() {
		// Exceptions from the framework dismiss are caught and dropped.
		try {
			super.dismiss();
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		
		// save to preference
		if(checkBox.getTag() != null){
			if(((Integer) checkBox.getTag()).intValue() == R.color.core_black_color){
				((TransBoxApplication)context.getApplicationContext()).savePrefString(key, "YES");
			}
			else{
				((TransBoxApplication)context.getApplicationContext()).savePrefString(key, "");
			}
		}else{
			((TransBoxApplication)context.getApplicationContext()).savePrefString(key, "");
		}

		if (v == noButton) {

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						buttonNoListener.onNoClick();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 50);

			dismiss();
		} else if (v == yesButton) {

			// dismiss() runs in this click before the callback; a missing listener ends in a
			// caught, printed NullPointerException while the dialog still closes.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						buttonYesListener.onYesClick();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 50);

			dismiss();
		}
	}

	public void setButtonNoListener(OnClickListenerButtonNo onClickListener) {
		buttonNoListener = onClickListener;
	}

	public void setButtonYesListener(OnClickListenerButtonYes onClickListener) {
		buttonYesListener = onClickListener;
	}

}
