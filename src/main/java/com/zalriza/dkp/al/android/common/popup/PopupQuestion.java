/*
 * Shows a yes/no dialog with one message and forwards the choice to listeners set by the caller. A
 * button press dismisses the dialog at once and posts the matching listener call to run 50 ms
 * later through a handler. A listener that was never set causes an exception inside the posted
 * call, which is caught and printed rather than thrown.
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

/**
 * Popup Question
 */
public class PopupQuestion extends Dialog implements android.view.View.OnClickListener {
	private OnClickListenerButtonNo noListener;
	private OnClickListenerButtonYes yesListener;
	/**
	 * Bound to the looper of the thread that constructs the dialog, which is where the delayed
	 * listener calls run.
	 */
	private Handler handler = new Handler();

	Context context;
	TextView messageText;
	Button noButton;
	Button yesButton;

	public PopupQuestion(Context context, String message) {
		super(context);
		this.context = context;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_popup_question);

		messageText = (TextView) findViewById(R.id.messageText);
		messageText.setText(message);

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
		if (view == noButton) {
			// Posted before the dismiss, but it runs only after the 50 ms delay, so the listener
			// sees the dialog already dismissed.
			handler.postDelayed(new Runnable() {
				public void run() {
					try {
						noListener.onClickButtonNo();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 50);
			dismiss();
		} else if (view == yesButton) {
			// Runs the same way as the no path: a missing yes listener is caught and printed.
			handler.postDelayed(new Runnable() {
				public void run() {
					try {
						yesListener.onClickButtonYes();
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
		void onClickButtonNo();
	}

	public interface OnClickListenerButtonYes {
		void onClickButtonYes();
	}
}
