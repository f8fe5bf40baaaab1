package com.zalriza.dkp.al.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalriza.dkp.al.android.common.quethread.QueThread;
import com.zalriza.dkp.al.android.common.quethread.QueThreadInfoObj;

/**
 * Usage pass: shows the usage text the settings screen got from Work00V
 * ("INTENT_EXTRA_KEY_Work00VResult") and a button to the store page the queue thread names
 * (GET_DATA). Nothing is bought inside the app.
 */
public class SC00NActivity extends BasicAppCompatActivity {

    private Activity activity = this;
    private QueThread queThread = null;
    private Button marketButton;
    private String marketLink = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc00n);
        queThread = new QueThread(activity, activity.getApplicationContext());

        ((TextView) findViewById(R.id.header_tv_title)).setText(getResources().getString(R.string.sc00n_title));
        ((ImageButton) findViewById(R.id.btn_header_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String usage = getIntent().getStringExtra("INTENT_EXTRA_KEY_Work00VResult");
        ((TextView) findViewById(R.id.txt_content)).setText(usage == null ? "" : usage);

        marketButton = (Button) findViewById(R.id.btn_submit);
        marketButton.setEnabled(false);
        marketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketLink)));
            }
        });

        QueThreadInfoObj workObj = new QueThreadInfoObj();
        workObj.setAction("SC00NActivity");
        workObj.setCommand("GET_DATA");
        workObj.view = this;
        queThread.enqueue(workObj);
    }

    public void onQueThreadResult(QueThreadInfoObj info) {
        if ("DATA".equals(info.getResultCode())) {
            marketLink = info.getNextPage();
            marketButton.setEnabled(marketLink != null);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            queThread.requestStop();
        } catch (Exception ex) {
        }
        super.onDestroy();
    }
}
