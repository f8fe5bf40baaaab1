/*
 * Asks the user either to go on to key entry or to cancel. Confirm starts SC012Activity and then
 * closes this screen with cancelAndFinish, cancel only calls cancelAndFinish, and the title back
 * button is hidden.
 */
package com.zalriza.dkp.al.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SC013Activity extends BasicAppCompatActivity {

	private LinearLayout progressLayout = null;
	private Button confirmButton = null;
	private Button cancelButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sc_013);

		finishNoWhenHomePressed();

		TextView titleView = (TextView) findViewById(R.id.text_title);
		titleView.setText(getResources().getString(R.string.label_title_0AL));

		Button titleButton = (Button) findViewById(R.id.button_title_back);
		// INVISIBLE rather than GONE keeps the button's space in the title bar.
		titleButton.setVisibility(View.INVISIBLE);

		progressLayout = (LinearLayout) findViewById(R.id.layout_wait_view);
		progressLayout.setVisibility(View.GONE);

		confirmButton = (Button) findViewById(R.id.button_0al_button_bizauth);
		cancelButton = (Button) findViewById(R.id.button_0al_button_cancel);

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openKeyEntry();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelAndFinish();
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

	/**
	 * The body is empty and never calls super, so the back key does nothing and only the two
	 * buttons leave this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	private void openKeyEntry() {
		Intent intent = new Intent(SC013Activity.this, SC012Activity.class);
		startActivity(intent);
		cancelAndFinish();
	}
}
