package com.zalriza.dkp.al.android.sc00a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.zalriza.dkp.al.android.BasicAppCompatActivity;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.quethread.QueThreadInfoObj;

/**
 * Box defaults used by every box-creation screen: lock tier (1 unlocked, 2 locked), lifetime
 * (MANUAL, 1YEAR, 1MONTH, 1WEEK, 1DAY, 1HOUR, 10MIN, SOON), anti-camera ("Y"/"N") and the short
 * URL (1 include, 0 not). OK saves them and returns RESULT_OK with an (empty) Intent, which SC00A
 * waits for before it shows them again; back or cancel returns
 * RESULT_CANCELED and keeps the saved values.
 */
public class AuthSetActivity extends BasicAppCompatActivity {

	private static final String[] LIFE_CODES = {"MANUAL", "1YEAR", "1MONTH", "1WEEK", "1DAY", "1HOUR", "10MIN", "SOON"};
	private static final int[] LIFE_IDS = {R.id.authset_rb_life_manual, R.id.authset_rb_life_1year, R.id.authset_rb_life_1month,
			R.id.authset_rb_life_1week, R.id.authset_rb_life_1day, R.id.authset_rb_life_1hour, R.id.authset_rb_life_10min,
			R.id.authset_rb_life_soon};

	private RadioGroup tierGroup;
	private RadioGroup lifeGroup;
	private CheckBox antiCameraCheck;
	private CheckBox shortUrlCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_set);

		final TransBoxApplication app = (TransBoxApplication) getApplicationContext();
		tierGroup = (RadioGroup) findViewById(R.id.authset_rg_tier);
		lifeGroup = (RadioGroup) findViewById(R.id.authset_rg_life);
		antiCameraCheck = (CheckBox) findViewById(R.id.authset_cb_anticamera);
		shortUrlCheck = (CheckBox) findViewById(R.id.authset_cb_shorturl);

		tierGroup.check(app.getLastBoxLockType() == 1 ? R.id.authset_rb_tier_free : R.id.authset_rb_tier_hc);
		int life = 0;
		for (int i = 0; i < LIFE_CODES.length; i++) {
			if (LIFE_CODES[i].equals(app.getLastLifeEnd())) life = i;
		}
		lifeGroup.check(LIFE_IDS[life]);
		antiCameraCheck.setChecked("Y".equals(app.getAntiCamera()));
		shortUrlCheck.setChecked(app.getShortUrlInclude() == 1);

		findViewById(R.id.authset_bt_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app.saveLastBoxLockType(tierGroup.getCheckedRadioButtonId() == R.id.authset_rb_tier_free ? 1 : 2);
				for (int i = 0; i < LIFE_IDS.length; i++) {
					if (LIFE_IDS[i] == lifeGroup.getCheckedRadioButtonId()) app.saveLastLifeEnd(LIFE_CODES[i]);
				}
				app.saveAntiCamera(antiCameraCheck.isChecked() ? "Y" : "N");
				app.saveShortUrlInclude(shortUrlCheck.isChecked() ? 1 : 0);
				setResult(Activity.RESULT_OK, new Intent());
				finish();
			}
		});
		findViewById(R.id.authset_bt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
	}

	/**
	 * QueThread hands back requests queued under the action "AuthSetActivity"; this screen queues
	 * none, so there is nothing to show.
	 */
	public void onThreadResult(QueThreadInfoObj info) {
	}
}
