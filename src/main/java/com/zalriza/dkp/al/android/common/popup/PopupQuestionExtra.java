/*
 * Shows a yes/no dialog with a title and a detail text from the view_popup_question_extra layout,
 * and passes the choice to listeners set by the caller. A button press dismisses the dialog and
 * posts onNo or onYes to run 50 ms later through a handler. A listener that was never set makes
 * the posted call throw, which is caught and printed.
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
public class PopupQuestionExtra extends Dialog implements android.view.View.OnClickListener {
	private OnClickListenerButtonNo noListener;
	private OnClickListenerButtonYes yesListener;
	/**
	 * Posts to the looper of the thread that builds the dialog; the listeners are called on that
	 * thread.
	 */
	private Handler handler = new Handler();

	Context context;
	TextView titleText;
	TextView detailText;
	Button noButton;
	Button yesButton;

	public PopupQuestionExtra(Context context, String title, String detail) {
		super(context);
		this.context = context;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_popup_question_extra);

		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(title);
		
		detailText = (TextView) findViewById(R.id.detailText);
		detailText.setText(detail);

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
			// The callback is queued before the dismiss below and runs about 50 ms after it.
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
			// A missing yes listener is handled the same way as in the no path.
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

	public void setNoListener(PopupQuestionExtra.OnClickListenerButtonNo noListener) {
		this.noListener = noListener;
	}

	public void setYesListener(PopupQuestionExtra.OnClickListenerButtonYes yesListener) {
		this.yesListener = yesListener;
	}

	public interface OnClickListenerButtonNo {
		public void onNo();
	}

	public interface OnClickListenerButtonYes {
		public void onYes();
	}
}
