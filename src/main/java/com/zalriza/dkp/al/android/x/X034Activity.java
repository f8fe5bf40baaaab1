package com.zalriza.dkp.al.android.x;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;

/**
 * Help for the PC-mobile login (X000's help action): how to log in, sign up and restore the key
 * on a new device. Back closes it.
 */
public class X034Activity extends XBasicAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x034);

        ((TextView) findViewById(R.id.textTitle)).setText(R.string.x034_title);
        ((TextView) findViewById(R.id.x034_help_text)).setText(R.string.x034_help);

        Button btnBack = (Button) findViewById(R.id.buttonBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
