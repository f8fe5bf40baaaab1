/*
 * Checks a key combination typed as two parts separated by a slash. When both parts have the
 * required lengths, it starts SC011Activity with them and closes. The static
 * TransBoxApplication.alFlag is false while this screen is open and is set back to true on close,
 * back press, successful submit, or a destroy while finishing.
 */
package com.zalriza.dkp.al.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SC012Activity extends BasicAppCompatActivity {

	private LinearLayout progressLayout = null;
	private EditText keyInput = null;
	private Button submitButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sc_012);

		TransBoxApplication.alFlag = false;

		finishNoWhenHomePressed();

		TextView titleView = (TextView) findViewById(R.id.text_title);
		titleView.setText(getResources().getString(R.string.label_title_0AK));

		ImageButton closeButton = (ImageButton) findViewById(R.id.button_title_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TransBoxApplication.alFlag = true;
				cancelAndFinish();
			}
		});

		progressLayout = (LinearLayout) findViewById(R.id.layout_wait_view);
		progressLayout.setVisibility(View.GONE);

		keyInput = (EditText) findViewById(R.id.edit_text_0ak_key);

		submitButton = (Button) findViewById(R.id.button_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitKeyPair();
			}
		});

		progressLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		boolean isFinishing = true;
		try {
			isFinishing = isFinishing();
		} catch (Exception e) {
			// そのまま処理を継続
		}
		// Only a finishing destroy restores the flag, so recreation keeps it false; if isFinishing
		// throws, the default true restores it.
		if (isFinishing) {
			try {
				TransBoxApplication.alFlag = true;
			} catch (Exception e) {
			}
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		TransBoxApplication.alFlag = true;
		super.onBackPressed();
	}

	private void submitKeyPair() {
		try {
			String inputText = keyInput.getText().toString();
			if (inputText.length() == 0) {
				String errorText = getResources().getString(
						R.string.msg_toast_input_keycom);
				showPopupNoti(this, errorText, null, true, null);
				return;
			}
			// Every space character is removed before splitting on '/', so 'abc / def' gives two
			// parts. Split drops trailing empty strings, so 'abc/' gives one part and fails.
			String[] keys = inputText.replaceAll(" ", "").split("/");
			if (2 != keys.length) {
				String errorText = getResources().getString(
						R.string.msg_toast_check_keycom);
				showPopupNoti(this, errorText, null, true, null);
				return;
			}
			String key1 = keys[0];
			String key2 = keys[1];
			// The first part must be exactly 24 characters and the second exactly 128; a
			// 23-character first part fails with the same message as a wrong part count.
			if (24 != key1.length() || 128 != key2.length()) {
				String errorText = getResources().getString(
						R.string.msg_toast_check_keycom);
				showPopupNoti(this, errorText, null, true, null);
				return;
			}

			// 次画面用のインテントを作成
			Intent intent = new Intent(SC012Activity.this, SC011Activity.class);
			intent.putExtra("KEY_REQUEST_CODE", key1);
			intent.putExtra("KEY_REQUEST_DUMMY", key2);

			// The flag is restored after SC011Activity is started and before this screen finishes.
			startActivity(intent);
			try {
				TransBoxApplication.alFlag = true;
			} catch (Exception e) {
			}
			finish();

		} catch (Exception e) {
			showPopupNoti(this, e, null);
		}
	}
}
