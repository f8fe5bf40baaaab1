package com.zalriza.dkp.al.android;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Private settings page opened from the settings screen (SC00H).
 */
public class SC00MActivity extends BasicAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc00m);

        ((TextView) findViewById(R.id.header_tv_title)).setText(getResources().getString(R.string.sc00m_title));
        ((ImageButton) findViewById(R.id.btn_header_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
