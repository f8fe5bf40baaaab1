/*
 * Shows the sc019 layout in a FLAG_SECURE window, calling the base class's finishWhenHomePressed
 * before setting the content.
 */
package com.zalriza.dkp.al.android;

import android.os.Bundle;
import android.view.WindowManager;

public class SC019Activity extends BasicAppCompatActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.finishWhenHomePressed();
		setContentView(R.layout.sc019);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
	}
}
