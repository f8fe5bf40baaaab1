/*
 * Shows a yes/no question dialog with a title, a message and a checkbox whose state is written to
 * an application preference under the caller's key each time the box is clicked. Callers register
 * the yes and no callbacks through the setters. A tap on either button dismisses the dialog at
 * once and runs the matching callback through the handler 50 ms later.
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

public class PopupQuestionNotShowHtml extends Dialog implements android.view.View.OnClickListener {
	
	
	/**
	 * Used for colour lookups and for reaching the application object that stores the preference.
	 */
	Context context;
	
	TextView titleView;
	TextView messageView;
	CheckBox checkBox;
	String key;
	
	Button yesButton;
	Button noButton;
	
	private OnClickListenerButtonYes buttonYesListener;
	private OnClickListenerButtonNo buttonNoListener;
	
	/**
	 * Bound to the looper of the thread that builds the dialog; both button callbacks are posted
	 * through it.
	 */
	private Handler handler = new Handler();
	
	public interface OnClickListenerButtonYes {
		abstract void onYesClick();
	}
	
	public interface OnClickListenerButtonNo {
		abstract void onNoClick();
	}
	
	public PopupQuestionNotShowHtml(Context context, String title, String message,String key) {
		super(context);
		this.context = context;

		/** 'Window.FEATURE_NO_TITLE' - Used to hide the title */
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		/** Design the dialog from its layout file */
		setContentView(R.layout.popup_question_not_show_html);
		
		this.key = key;
		

		/** set text title */
		titleView = (TextView) findViewById(R.id.core_dialog_txt_title);
		titleView.setText(title);
		
		/** set text message */
		messageView = (TextView) findViewById(R.id.core_dialog_txt_message);
		messageView.setText(message);

		
		checkBox = (CheckBox) findViewById(R.id.popup_comment_showagain);
		
		// The tag, not isChecked, holds the box's state as a colour resource id; it starts at
		// gray, meaning unticked.
		checkBox.setChecked(false);
		checkBox.setTextColor(ContextCompat.getColor(this.context, R.color.core_text_gray_color));
		checkBox.setTag(R.color.core_text_gray_color);
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The CheckBox has already toggled itself when this runs, so each branch uses
				// setChecked to make the tick match the tag: black flips to gray and unticked, and
				// anything else (gray or no tag) flips to black and ticked.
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
				
				// save to preference
				if(checkBox.getTag() != null){
					// The preference follows the new tag: black stores "YES", gray stores an empty
					// string. Starting from gray, a first click stores "YES" and a second click
					// stores "" again. The cast needs the application context to be a
					// TransBoxApplication.
					if(((Integer) checkBox.getTag()).intValue() == R.color.core_black_color){
						((TransBoxApplication)context.getApplicationContext()).savePrefString(key, "YES");
					}
					else{
						((TransBoxApplication)context.getApplicationContext()).savePrefString(key, "");
					}
				}else{
					((TransBoxApplication)context.getApplicationContext()).savePrefString(key, "");
				}
			}
		});
		
		
		/** set click listener of button no */
		noButton = (Button) findViewById(R.id.core_dialog_no_button);
		noButton.setOnClickListener(this);

		/** set click listener of button yes */
		yesButton = (Button) findViewById(R.id.core_dialog_yes_button);
		yesButton.setOnClickListener(this);

	}

	@Override
	public void dismiss() {
		// Any exception from the framework dismiss is swallowed, so none reaches the caller.
		try {
			super.dismiss();
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {

		if (v == noButton) {

			// dismiss() below runs in this same click, and the no callback follows after 50 ms;
			// with no listener set, the NullPointerException is caught and printed and the dialog
			// still closes.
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
