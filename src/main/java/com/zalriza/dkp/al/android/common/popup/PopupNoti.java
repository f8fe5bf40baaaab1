/*
 * Shows a one-button notification with a message and, when OK is pressed, may send the app back to
 * its start screen before closing. OK lower-cases the stored message. If the message mentions
 * nullpointerexception, gettoken or getconfigdata, and the application reports that a repeated
 * scan did not succeed, the application is reset and SC000Activity is started with
 * FLAG_ACTIVITY_CLEAR_TOP and a reset extra.
 */
package com.zalriza.dkp.al.android.common.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.SC000Activity;
import com.zalriza.dkp.al.android.TransBoxApplication;

/**
 * Popup Notification
 */
public class PopupNoti extends Dialog implements android.view.View.OnClickListener {

	Context context;
	TextView messageText;
	Button okButton;
	String message = "";

	public PopupNoti(Context context, String message) {
		super(context);
		this.context = context;
		this.message = message;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_popup_noti);

		messageText = (TextView) findViewById(R.id.messageText);
		messageText.setText(message);

		okButton = (Button) findViewById(R.id.okButton);
		okButton.setOnClickListener(this);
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
		if (message != null) {
			try {
				// Lower-casing makes the match case-insensitive; for example
				// "NullPointerException" matches. The field keeps the lower-cased text afterwards.
				message = message.toLowerCase();
				if (message.contains("nullpointerexception") || message.contains("gettoken") || message.contains("getconfigdata")) {
					boolean scanAgainSuccess = ((TransBoxApplication) context.getApplicationContext()).isScanAgainSuccess();
					if (scanAgainSuccess == false) {
						((TransBoxApplication) context.getApplicationContext()).resetApplication();
						
						Intent intent = new Intent(context, SC000Activity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("INTENT_EXTRA_KEY_NULLEXCEPTION_RESET", true); // RESET
						context.startActivity(intent);
					}
				}
			} catch (Exception e) {
			}
		}

		// Reached on every press, even when the reset path throws, because that exception is
		// swallowed above.
		try {
			dismiss();
		} catch (Exception e) {
		}
	}
}
