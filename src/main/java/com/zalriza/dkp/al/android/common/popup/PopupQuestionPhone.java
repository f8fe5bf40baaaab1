/*
 * Shows a yes/no question dialog with a title, a message and an extra detail line. The constructor
 * fills the three texts and wires both buttons to this class, and callers register yes and no
 * callbacks through the setters. A tap dismisses the dialog immediately and runs the matching
 * callback on the handler 50 ms later.
 */
package com.zalriza.dkp.al.android.common.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;

public class PopupQuestionPhone extends Dialog implements
		android.view.View.OnClickListener {

	Context context;

	TextView titleView;
	TextView messageView;
	TextView detailView;

	Button yesButton;
	Button noButton;

	private OnClickListenerButtonYes buttonYesListener;
	private OnClickListenerButtonNo buttonNoListener;

	/**
	 * Bound to the looper of the thread that constructs the dialog; the button callbacks are
	 * posted here.
	 */
	private Handler handler = new Handler();

	public interface OnClickListenerButtonYes {
		abstract void onYesClick();
	}

	public interface OnClickListenerButtonNo {
		abstract void onNoClick();
	}

	public PopupQuestionPhone(Context context, String title, String message,
			String detail) {
		super(context);
		this.context = context;

		/** 'Window.FEATURE_NO_TITLE' - Used to hide the title */
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		/** Design the dialog from its layout file */
		setContentView(R.layout.popup_question_phone);

		/** set text title */
		titleView = (TextView) findViewById(R.id.core_dialog_txt_title);
		titleView.setText(title);

		/** set text message */
		messageView = (TextView) findViewById(R.id.core_dialog_txt_message);
		messageView.setText(message);

		// The detail text goes into its own view, separate from the message.
		detailView = (TextView) findViewById(R.id.txt_detail_subtitle);
		detailView.setText(detail);

		/** set click listener of button no */
		noButton = (Button) findViewById(R.id.core_dialog_no_button);
		noButton.setOnClickListener(this);

		/** set click listener of button yes */
		yesButton = (Button) findViewById(R.id.core_dialog_yes_button);
		yesButton.setOnClickListener(this);

	}

	@Override
	public void dismiss() {
		// Exceptions from the framework dismiss are caught and dropped, so none reaches the
		// caller.
		try {
			super.dismiss();
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {

		if (v == noButton) {

			// Dismiss is called first and this callback follows after 50 ms; if
			// setButtonNoListener was never called, the NullPointerException is caught and
			// printed.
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
