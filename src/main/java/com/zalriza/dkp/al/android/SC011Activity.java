/*
 * Restores a configuration from a key pair in three steps. First, the two strings from the intent
 * plus the typed key go out as request 10049. The reply's config JSON is parsed, kept in
 * configData and in the static TransBoxApplication.configData, and handed to SC005Activity under
 * request 9999. When that returns RESULT_OK, request 10050 sends the current keyB, the restored
 * keyB and the request code. The returned value becomes the restored keyB, keyA is copied from the
 * current configuration, and the result replaces the active configuration before the app restarts
 * at SC001Activity in a fresh task; the static copy lets configData be recovered after recreation.
 */
package com.zalriza.dkp.al.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.transboxwork.Work0AJWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0AKWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Worker;
import com.zalriza.dkp.al.android.work.TransBoxConfigData;
import com.zalriza.dkp.al.android.work.result.Work0AJResult;
import com.zalriza.dkp.al.android.work.result.Work0AKResult;

public class SC011Activity extends BasicAppCompatActivity {

	private Activity activity = null;
	private LinearLayout progressLayout = null;
	private EditText keyInput = null;
	private Button submitButton = null;
	private String requestCode = null;
	private String requestDummy = null;
	/**
	 * Holds the restored configuration between the 10049 reply and the 10050 reply. The
	 * constructor resets it to null, so after recreation it is refilled from
	 * TransBoxApplication.configData.
	 */
	private TransBoxConfigData configData = null;
	boolean restored = false;

	public SC011Activity() {
		activity = this;
		configData = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			super.onSaveInstanceState(outState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fresh start drops any static configuration left from an earlier run, while a recreated
		// activity keeps it for the 9999 and 10050 handlers.
		if (savedInstanceState != null) {
			restored = true;
		} else {
			restored = false;
			try {
				TransBoxApplication.configData = null;
			} catch (Exception e) {
				// そのまま処理を継続
			}
		}

		setContentView(R.layout.activity_sc_011);

		// インテンドからコードを抽出
		Intent intent = getIntent();
		requestCode = intent.getStringExtra("KEY_REQUEST_CODE");
		requestDummy = intent.getStringExtra("KEY_REQUEST_DUMMY");

		TextView titleView = (TextView) findViewById(R.id.text_title);
		titleView.setText(getResources().getString(R.string.label_title_0AJ));

		ImageButton closeButton = (ImageButton) findViewById(R.id.button_title_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					TransBoxApplication.configData = null;
				} catch (Exception e) {
				}
				cancelAndFinish();
			}
		});

		progressLayout = (LinearLayout) findViewById(R.id.layout_wait_view);
		progressLayout.setVisibility(View.GONE);

		keyInput = (EditText) findViewById(R.id.edit_text_0aj_key);

		submitButton = (Button) findViewById(R.id.button_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitKey();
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
			// The static copy is cleared only when the activity is really finishing, so a destroy
			// for recreation keeps it; if isFinishing throws, the default true clears it.
			isFinishing = isFinishing();
		} catch (Exception e) {
			// そのまま処理を継続
		}
		if (isFinishing) {
			try {
				TransBoxApplication.configData = null;
			} catch (Exception e) {
			}
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void submitKey() {
		try {
			keyInput.setEnabled(false);
			submitButton.setEnabled(false);

			String key = keyInput.getText().toString();
			// An empty key re-enables the form and shows a popup instead of sending; otherwise the
			// form stays disabled until the 10049 reply.
			if (key.length() == 0) {
				keyInput.setEnabled(true);
				submitButton.setEnabled(true);

				String errorText = getResources().getString(
						R.string.msg_toast_keypair);
				showPopupNoti(this, errorText, null, true, null);
				return;
			}

			Work0AJWorkerParam param = new Work0AJWorkerParam();
			param.firstValue = requestCode;
			param.secondValue = requestDummy;
			param.thirdValue = key;
			doTransBoxWork(10049, param);

		} catch (Exception e) {
			showPopupNoti(this, e, null);
		}
	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		try {
			if (requestCode == 9999) {
				TransBoxAl transBoxCore = getTransBoxCore();
				if (resultCode == RESULT_OK) {
					TransBoxConfigData config = transBoxCore.getConfigData();

					final Work0AKWorkerParam param = new Work0AKWorkerParam();
					param.firstValue = config.getKeyB();
					// Falls back to the static copy when recreation has reset the field; if both
					// are null, getKeyB throws and the catch shows the exception popup.
					if (configData == null) {
						configData = TransBoxApplication.configData;
					}
					param.secondValue = configData.getKeyB();
					// this.requestCode is the string field read from the intent, not the int
					// parameter of this method with the same name.
					param.thirdValue = this.requestCode;
					doTransBoxWork(10050, param);
					return;
				}
				// Any result other than RESULT_OK from SC005Activity is reported as a cancelled
				// choice.
				String errorText = getResources().getString(
						R.string.msg_cancel_choice_collect_keypair);
				showPopupNoti(this, errorText, null);
				return;
			}

			if (requestCode == 10049) {
				keyInput.setEnabled(true);
				submitButton.setEnabled(true);

				if (resultCode == RESULT_OK) {
					String results = Worker.readResultFromIntent(data);
					Work0AJResult result = new Work0AJResult(results);
					handleKeyResponse(result);
					return;
				}

				// RESULT_FIRST_USER and 2 return silently; other codes fall through to the generic
				// error popup below.
				switch (resultCode) {
				case RESULT_FIRST_USER:
					return;
				case 2:
					return;
				default:
					break;
				}
			}

			if (requestCode == 10050) {
				if (resultCode == RESULT_OK) {
					String results = Worker.readResultFromIntent(data);
					Work0AKResult result = new Work0AKResult(results);
					handleConfirmResponse(result);
					return;
				}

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

	private void handleKeyResponse(Work0AJResult result) {
		try {
			String configRawData = result.getOptionalSecondValue();
			// A reply without the optional second value is rejected as a bad response, and nothing
			// is stored.
			if (configRawData == null) {
				String errorText = getResources().getString(
						R.string.msg_toast_bad_response);
				showPopupNoti(this, errorText, null);
				return;
			}
			configData = TransBoxConfigData.fromJson(configRawData);
			final String configJson = configRawData;
			// The configuration is stored statically before the popup, so it survives if this
			// activity is recreated while SC005Activity is in front.
			TransBoxApplication.configData = configData;
			// 各設定値を読み出す
			configData.getKeyC();
			configData.getInstallId();
			configData.getKeyA();
			configData.getFirstPart();
			configData.getKeyB();
			configData.getSecondPart();
			configData.getThirdPart();
			configData.getVersion();

			String message = getResources().getString(
					R.string.msg_result_keypair_collect_exec);
			showPopupNoti(this, message, new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					Intent intent = new Intent(SC011Activity.this,
							SC005Activity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// False is passed for the cancel flag, and the raw JSON string rather than the
					// parsed object is handed over.
					intent.putExtra(
							"INTENT_EXTRA_KEY_IS_START_SC001_WHEN_CANCEL",
							false);
					// 対象の設定情報を渡す
					intent.putExtra(
							"INTENT_EXTRA_KEY_IS_TARGET_CONFIG_DATA",
							configJson);
					startActivityForResult(intent, 9999);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			showPopupNoti(this, e, null);
		}
	}

	private void handleConfirmResponse(Work0AKResult result) {
		try {
			String newKeyB = result.getValue();
			TransBoxAl transBoxCore = getTransBoxCore();
			TransBoxConfigData config = transBoxCore.getConfigData();
			if (configData == null) {
				configData = TransBoxApplication.configData;
			}
			// The restored configuration takes the new keyB from the reply and keeps the keyA of
			// the configuration currently in use.
			configData.setKeyB(newKeyB);
			configData.setKeyA(config.getKeyA());

			// 配置の差し替えを行う
			transBoxCore.setConfigData(configData);
			// The replacement is saved before clearTransBoxAl and the three flag resets run.
			transBoxCore.saveConfig();
			getTransBoxApplicationContext().clearTransBoxAl();
			getTransBoxApplicationContext().saveIsVeri("");
			getTransBoxApplicationContext().saveIsChatReady("");
			getTransBoxApplicationContext().saveIsChatStart("");
			
			Intent intentCCK = new Intent();
			intentCCK.setAction("com.zalriza.dkp.al.android.each.receiver.allmybox");
			intentCCK.putExtra("Type", "CHAT_KILL_SC009");
			activity.sendBroadcast(intentCCK);
			
			
			String message = getResources().getString(
					R.string.msg_title_0aj_exec_complete);
			showPopupNoti(this, message, new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// 最初に戻る
					Intent intent = new Intent(SC011Activity.this,
							SC001Activity.class);
					// CLEAR_TASK combined with NEW_TASK starts SC001Activity in a cleared task, so
					// no screen of this flow remains behind it.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}
			}, false, null);

		} catch (Exception e) {
			e.printStackTrace();
			showPopupNoti(this, e, null);
		}
	}
}
