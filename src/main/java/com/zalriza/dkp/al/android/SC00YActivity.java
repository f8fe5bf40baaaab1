package com.zalriza.dkp.al.android;

import android.content.Intent;
import android.os.Bundle;

/**
 * Entry gateway for screens opened from outside the normal start (share sheet, push notice).
 * INTENT_EXTRA_KEY_GO_ACTIVITY names the screen to go on to: GO_SC009Activity (with "sharedCode",
 * opens the unboxing page), GO_SC00AActivity, GO_SC00CActivity or GO_SC00DActivity (box code and
 * key-request extras). Without the core or its PKI the app is started from SC000 instead, and
 * with the PIN lock on the PIN screen is put over the target.
 */
public class SC00YActivity extends BasicAppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent in = getIntent();
		String go = in.getStringExtra("INTENT_EXTRA_KEY_GO_ACTIVITY");
		TransBoxApplication app = (TransBoxApplication) getApplicationContext();

		if (app.getTransBoxAl() == null || app.getTransBoxAl().getPki() == null) {
			Intent start = new Intent(this, SC000Activity.class);
			start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(start);
			finish();
			return;
		}

		if ("GO_SC00DActivity".equals(go)) {
			// SC00D started without INTENT_EXTRA_KEY_FROM_SC009 asks for the PIN itself.
			goToSC00DFromSC00Y(0, in.getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE"),
					in.getStringExtra("INTENT_EXTRA_KEY_KEY_REQUEST_INSTALL_SEQ"),
					in.getStringExtra("INTENT_EXTRA_KEY_KEY_REQUEST_PROFILE_NAME"),
					in.getStringExtra("INTENT_EXTRA_KEY_KEY_REQUEST_SEQ"));
			finish();
			return;
		}

		Intent next;
		if ("GO_SC00AActivity".equals(go)) {
			// SC00A started without INTENT_EXTRA_KEY_FROM_SC009 asks for the PIN itself.
			next = new Intent(this, SC00AActivity.class);
		} else if ("GO_SC00CActivity".equals(go)) {
			next = new Intent(this, SC00CActivity.class);
		} else {
			next = new Intent(this, SC009Activity.class);
			String sharedCode = in.getStringExtra("sharedCode");
			if (sharedCode != null) {
				next.putExtra("SetItem", 2);
				next.putExtra("sharedCode", sharedCode);
			}
		}
		next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(next);

		if (next.getComponent().getClassName().equals(SC00AActivity.class.getName()) == false && app.isPinLockOn()) {
			Intent pin = new Intent(this, SC005Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			pin.putExtra("INTENT_EXTRA_KEY_NEED_PINLOCK", true);
			startActivity(pin);
		}
		finish();
	}
}
