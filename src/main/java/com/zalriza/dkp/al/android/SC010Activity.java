/*
 * Collects a backup email address, encrypts the current configuration and sends both out as
 * request 10048. validateInput checks the two typed addresses, and showConfirmDialog asks for
 * confirmation. sendBackupRequest then serialises getConfigData to JSON, encrypts it with a key
 * hashed from a random six-digit number, and sends the address, that number and the ciphertext. On
 * a successful reply, dismissing a popup returns RESULT_OK with the address and time extras that
 * SC00ZActivity reads. The email field and submit button stay disabled from sending until the
 * reply arrives.
 */
package com.zalriza.dkp.al.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.common.popup.PopupQuestion;
import com.zalriza.dkp.al.android.secure.ShaCrypt;
import com.zalriza.dkp.al.android.transboxwork.Work0AIWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Worker;
import com.zalriza.dkp.al.android.util.secure.TransBoxSecureRandom;
import com.zalriza.dkp.al.android.work.TransBoxConfigData;
import com.zalriza.dkp.al.android.work.TransBoxKeyManagementAes128;
import com.zalriza.dkp.al.android.work.result.Work0AIResult;

public class SC010Activity extends BasicAppCompatActivity {

	private Activity activity = null;
	private LinearLayout progressLayout = null;
	private EditText emailInput = null;
	private EditText confirmInput = null;
	private Button submitButton = null;

	public SC010Activity() {
		activity = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sc_010);

		Intent intent = getIntent();
		// This may be null when the caller adds no extra; both fields are pre-filled only for a
		// non-empty address.
		final String email = intent
				.getStringExtra("INTENT_EXTRA_KEY_EMAIL");

		TextView titleView = (TextView) findViewById(R.id.text_title);
		titleView.setText(getResources().getString(R.string.label_title_0AI));

		ImageButton closeButton = (ImageButton) findViewById(R.id.button_title_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelAndFinish();
			}
		});

		progressLayout = (LinearLayout) findViewById(R.id.layout_wait_view);
		progressLayout.setVisibility(View.GONE);

		emailInput = (EditText) findViewById(R.id.edit_text_0ai_email);
		confirmInput = (EditText) findViewById(R.id.edit_text_0ai_email_confirm);

		if (email != null && !email.isEmpty()) {
			emailInput.setText(email);
			confirmInput.setText(email);
		}

		submitButton = (Button) findViewById(R.id.button_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validateInput();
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
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void showConfirmDialog() {
		try {
			String message = activity.getResources().getString(
					R.string.msg_para_init_param);
			final PopupQuestion popup = new PopupQuestion(activity, message);
			popup.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
				@Override
				public void onClickButtonNo() {
					try {
						popup.dismiss();
					} catch (Exception e) {
					}
				}
			});
			popup.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
				@Override
				public void onClickButtonYes() {
					sendBackupRequest();
				}
			});
			// Because the dialog is not cancelable, it is left only through its yes or no buttons,
			// and the cancel listener does nothing.
			popup.setCancelable(false);
			popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			popup.show();
		} catch (Exception e) {
		}
	}

	private void sendBackupRequest() {
		try {
			emailInput.setEnabled(false);
			submitButton.setEnabled(false);

			// メールに送信する設定データを作成
			TransBoxConfigData configData = getTransBoxCore().getConfigData();
			configData.getKeyC();
			configData.getInstallId();
			configData.getKeyA();
			configData.getFirstPart();
			configData.getKeyB();
			configData.getSecondPart();
			configData.getThirdPart();
			configData.getVersion();
			String configRawData = configData.toJson();

			// バックアップロック生成
			int rnd = TransBoxSecureRandom.getRandom().nextInt(899999) + 100000;
			// The AES key is the SHA-256 hex of the decimal digits, and the same digits are sent
			// below as part2. Hashing that password again therefore re-derives the key.
			String lockKey = ShaCrypt.sha256Hex(String.valueOf(rnd));
			TransBoxKeyManagementAes128 management = new TransBoxKeyManagementAes128(
					lockKey);
			String configSecureData = management.encrypt(configRawData);
			String password = String.valueOf(rnd);

			Work0AIWorkerParam param = new Work0AIWorkerParam();
			// The address is trimmed here, while validateInput matched the untrimmed text.
			param.part1 = emailInput.getText().toString().trim();
			param.part2 = password;
			param.part3 = configSecureData;
			// Request code 10048 routes the worker's reply back to onActivityResult.
			doTransBoxWork(10048, param);

		} catch (Exception e) {
			showPopupNoti(this, e, null);
		}
	}

	private void validateInput() {
		String email = emailInput.getText().toString();
		String confirmEmail = confirmInput.getText().toString();
		if (email.length() == 0) {
			showPopupNoti(this, getResources()
					.getString(R.string.msg_toast_email), null, true, null);
			return;
		}
		if (confirmEmail.length() == 0) {
			showPopupNoti(this, getResources().getString(
					R.string.msg_toast_confirm_email), null, true, null);
			return;
		}
		boolean isEmail = Patterns.EMAIL_ADDRESS.matcher(email).matches();
		if (!isEmail) {
			showPopupNoti(this, getResources().getString(
					R.string.msg_toast_valid_email), null, true, null);
			return;
		}
		if (!email.equals(confirmEmail)) {
			showPopupNoti(this, getResources().getString(
					R.string.msg_toast_same_email), null, true, null);
			return;
		}

		showConfirmDialog();
	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		try {
			if (requestCode == 10048) {
				// The form is re-enabled before the result is examined, so every reply to 10048
				// unlocks it whatever the outcome.
				emailInput.setEnabled(true);
				submitButton.setEnabled(true);

				if (resultCode == RESULT_OK) {
					String results = Worker.readResultFromIntent(data);
					Work0AIResult result = new Work0AIResult(results);
					handleResult(result);
					return;
				}
				// RESULT_FIRST_USER and 2 return without a message; other codes, and request codes
				// other than 10048, show the generic error popup.
				switch (resultCode) {
				case RESULT_FIRST_USER:
					return;
				case 2:
					return;
				default:
					break;
				}
			}
			String errorText = getResources().getString(
					R.string.err_action_failed);
			showPopupNoti(this, errorText, null);

		} catch (Exception e) {
			e.printStackTrace();
			showPopupNoti(this, e, null);
		}
	}

	private void handleResult(Work0AIResult result) {
		try {
			boolean success = result.getFlag();
			// The second and third values are carried as strings into the result extras, and
			// SC00ZActivity parses the time with Long.valueOf.
			final String email = result.getSecondValue();
			final String createTime = result.getThirdValue();

			if (success) {
				String message = getResources().getString(
						R.string.msg_title_0ai_backup);
				showPopupNoti(this, message, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						Intent intent = new Intent();
						intent.putExtra("RESULT_EXTRA_BACKUP_EMAIL", email);
						intent.putExtra("RESULT_EXTRA_BACKUP_TIME", createTime);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			} else {
				// On failure the error popup is shown and this screen stays open for another
				// attempt.
				String errorText = getResources().getString(
						R.string.msg_title_0ai_backup_error);
				showPopupNoti(this, errorText, null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
