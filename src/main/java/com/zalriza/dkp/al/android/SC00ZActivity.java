/*
 * Displays the address and time of an email backup. Shortly after onCreate it sends request 10047
 * through doTransBoxWork with an empty Work0AHWorkerParam. onActivityResult turns the reply into a
 * Work0AHResult, and showResult writes the address and formatted time into messageView and reveals
 * resultLayout. The verify button opens SC010Activity with the last shown address, and its
 * RESULT_OK reply carries a new address and time that go through the same showBackupInfo. The
 * QueThread built in onCreate is stopped in onDestroy.
 */
package com.zalriza.dkp.al.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.quethread.QueThread;
import com.zalriza.dkp.al.android.transboxwork.Work0AHWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Worker;
import com.zalriza.dkp.al.android.work.result.Work0AHResult;

public class SC00ZActivity extends BasicAppCompatActivity {

	private Activity activity = null;
	private Utility utility = null;
	private QueThread queThread = null;
	private Handler handler = null;
	private LinearLayout resultLayout = null;
	private TextView messageView = null;
	/**
	 * Last address written by showBackupInfo; it starts empty and is passed to SC010Activity so
	 * that screen can pre-fill its fields.
	 */
	private String email = "";

	public SC00ZActivity() {
		activity = this;
		handler = new Handler();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sc_00_z);

		utility = new Utility(activity);
		queThread = new QueThread(activity, activity.getApplicationContext());

		TextView titleView = (TextView) findViewById(R.id.text_title);
		titleView.setText(getResources().getString(R.string.label_title_0AH));

		ImageButton closeButton = (ImageButton) activity
				.findViewById(R.id.button_title_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		resultLayout = (LinearLayout) activity
				.findViewById(R.id.layout_wait_view);
		// Stays hidden until showResult completes without an exception.
		resultLayout.setVisibility(View.GONE);

		messageView = (TextView) activity
				.findViewById(R.id.message_0ah_result_message);

		RelativeLayout verifyRunLayout = (RelativeLayout) activity
				.findViewById(R.id.layout_0ah_button_verify);
		verifyRunLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openEmailActivity();
			}
		});

		RelativeLayout howtoLayout = (RelativeLayout) activity
				.findViewById(R.id.layout_0ah_button_howto);
		howtoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SC00ZActivity.this,
						SC012Activity.class);
				startActivity(intent);
			}
		});

		// Defers the status request by 100 ms so it runs after onCreate has returned; any
		// exception it throws is only printed.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					startLoading();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 100);
	}

	private void startLoading() {

		requestStatus();
	}

	private void openEmailActivity() {
		Intent intent = new Intent(activity, SC010Activity.class);
		// CLEAR_TOP reuses an SC010Activity already in the task and removes the activities above
		// it, instead of stacking a second copy; request code 9999 is matched in onActivityResult.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("INTENT_EXTRA_KEY_EMAIL", email);
		startActivityForResult(intent, 9999);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		queThread.stopWorker();
		queThread.requestStop();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void requestStatus() {
		Work0AHWorkerParam param = new Work0AHWorkerParam();
		doTransBoxWork(10047, param);
	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		try {
			// This is the reply from SC010Activity. On RESULT_OK the time arrives as a string for
			// Long.valueOf, so a missing or non-numeric value throws into the catch, which shows
			// the exception popup. Any other result code returns without a message.
			if (requestCode == 9999) {
				if (resultCode == RESULT_OK) {
					final String email = data
							.getStringExtra("RESULT_EXTRA_BACKUP_EMAIL");
					final long createTime = Long.valueOf(data
							.getStringExtra("RESULT_EXTRA_BACKUP_TIME"));
					showBackupInfo(email, createTime);
				}
				return;
			}

			if (requestCode == 10047) {
				if (resultCode == RESULT_OK) {
					String results = Worker.readResultFromIntent(data);
					Work0AHResult result = new Work0AHResult(results);
					showResult(result);
					return;
				}
				// RESULT_FIRST_USER returns silently and 2 closes this screen. Any other code,
				// including RESULT_CANCELED, falls through to the generic error popup, as does any
				// request code other than 9999 and 10047.
				switch (resultCode) {
				case RESULT_FIRST_USER:
					return;
				case 2:
					finish();
					return;
				default:
					break;
				}
			}

			String errorText = activity.getResources().getString(
					R.string.err_action_failed);
			showPopupNoti(activity, errorText, null);

		} catch (Exception e) {
			e.printStackTrace();
			showPopupNoti(activity, e, null);
		}
	}

	private void showResult(Work0AHResult result) {
		try {
			String aAddress = result.getFirstValue();
			final String bExp = result.getSecondValue();
			// A null or empty address leaves the message text unchanged but still reveals the
			// layout. A non-numeric time throws before setVisibility, so the layout stays hidden.
			if (aAddress != null && !aAddress.isEmpty()) {
				long createTime = Long.valueOf(bExp);
				showBackupInfo(aAddress, createTime);
			}
			resultLayout.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showBackupInfo(String address, long createTime) {
		email = address;
		String dateText = getTransBoxCore().formatDateTime(createTime);
		String message = getResources().getString(
				R.string.msg_title_0ah_backup_email_recive);
		message = replaceReservedMark(message, new String[] { address, dateText });
		messageView.setText(message);
	}
}
