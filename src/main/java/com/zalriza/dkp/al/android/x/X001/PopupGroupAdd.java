/*
 * Shows a title-less dialog that asks for a group name and reports the user's choice through two
 * callbacks set by the caller. Cancel dismisses the dialog at once and calls the no-listener 50 ms
 * later. Confirm waits 50 ms and trims the text. A non-empty name is passed to the yes-listener
 * and the dialog is dismissed; an empty one shows a toast near the top and keeps the dialog open.
 */
package com.zalriza.dkp.al.android.x.X001;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.common.Utility;

public class PopupGroupAdd extends  Dialog implements android.view.View.OnClickListener {
	Context context;
	private Handler handler = new Handler();
	private Utility utility = null;

	private OnClickListenerButtonYes yesListener;
	private OnClickListenerButtonNo noListener;

	EditText input;
	Button cancelButton, confirmButton;

	public PopupGroupAdd(Context context, String message) {
		super(context);
		this.context = context;

		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_x001_popup_groupadd);

		utility = new Utility(context);

		input = (EditText) findViewById(R.id.x001groupaddEditText);
		// Forces the soft keyboard to show whenever the input gains focus.
		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					PopupGroupAdd.this.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});

		cancelButton = (Button) findViewById(R.id.x001groupaddCancelButton);
		cancelButton.setOnClickListener(this);
		confirmButton = (Button) findViewById(R.id.x001groupaddConfirmButton);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void dismiss() {
		// Exceptions from super.dismiss are ignored, so dismissing a window that is already gone
		// does not reach the caller.
		try {
			super.dismiss();
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		if (v == cancelButton) {
			// The dialog is dismissed right below, so this callback runs after the window has
			// closed.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						noListener.onCancel();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 50);
			this.dismiss();
		} else if (v == confirmButton) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						// Trimming turns input made only of spaces into "", which is rejected.
						String inputText = input.getText().toString().trim();
						boolean validate = isInputValid(inputText);
						if (validate) {
							yesListener.onConfirm(inputText);
							PopupGroupAdd.this.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 50);
		}
	}

	public void setNoListener(OnClickListenerButtonNo no) {
		this.noListener = no;
	}

	public void setYesListener(OnClickListenerButtonYes yes) {
		this.yesListener = yes;
	}

	public interface OnClickListenerButtonYes {
		public void onConfirm(String result);
	}

	public interface OnClickListenerButtonNo {
		public void onCancel();
	}

	private boolean isInputValid(String groupName) {
		boolean returnValue = false;
		// Only an empty name fails; for example "  a " trims to "a" and passes. The toast is
		// shifted down from the top by 50 scaled through Utility.scaleByDensity.
		if (groupName != null && groupName.equals("")) {
			int offset = (int) Utility.scaleByDensity(context, 50.0F);
			String failMessage = context.getResources().getString(R.string.x_topmanage_groupadd_fail);
			Toast toast = Toast.makeText(context, failMessage, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, offset);
			toast.show();
		} else {
			returnValue = true;
		}
		return returnValue;
	}
}
