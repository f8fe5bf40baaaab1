package com.zalriza.dkp.al.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalriza.dkp.al.android.transboxwork.Work0A9WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Worker;
import com.zalriza.dkp.al.android.work.result.Work0A9Result;

import org.json.JSONObject;

/**
 * One FAQ entry, chosen by the sequence passed in the intent, fetched with request code 10039.
 * SC00UActivity shows a tip the same way under its own title and extra.
 */
public class SC00TActivity extends BasicAppCompatActivity {

    private Activity activity = this;
    private TextView contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc00t);

        ((TextView) findViewById(R.id.header_tv_title)).setText(getResources().getString(titleId()));
        ((ImageButton) findViewById(R.id.btn_header_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentText = (TextView) findViewById(R.id.txt_content);

        Work0A9WorkerParam workerParam = new Work0A9WorkerParam();
        workerParam.key = getIntent().getStringExtra(sequenceExtra());
        doTransBoxWork(10039, workerParam);
    }

    protected int titleId() {
        return R.string.sc00t_title;
    }

    protected String sequenceExtra() {
        return "INTENT_EXTRA_KEY_FAQ_SEQ";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 10039) {
            return;
        }
        try {
            if (resultCode == RESULT_OK) {
                JSONObject json = new JSONObject(new Work0A9Result(Worker.readResultFromIntent(data)).getValue());
                contentText.setText(json.getString("b"));
            } else if (resultCode == 2) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showPopupNoti(activity, e, null);
        }
    }
}
