/*
 * Shows a one-button notification from the view_popup_noti_close layout. Pressing OK checks the
 * message case-insensitively for nullpointerexception, gettoken or getconfigdata. When one is
 * present and the application reports that a repeated scan did not succeed, it resets the
 * application and starts SC000Activity with FLAG_ACTIVITY_CLEAR_TOP and a reset extra, then
 * closes.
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
public class PopupNotiClose extends Dialog implements android.view.View.OnClickListener {

	Context context;
	TextView messageText;
	Button okButton;
	String message = "";

	public PopupNotiClose(Context context, String message) {
		super(context);
		this.context = context;
		this.message = message;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_popup_noti_close);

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
				// The field is replaced by its lower-cased form, so a second press matches against
				// the same lower-cased text.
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

		// Runs whichever branch was taken, since failures in the reset path are caught above.
		try {
			dismiss();
		} catch (Exception e) {
		}
	}
}
