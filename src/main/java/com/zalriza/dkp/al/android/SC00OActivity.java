package com.zalriza.dkp.al.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.common.quethread.QueThread;
import com.zalriza.dkp.al.android.common.quethread.QueThreadInfoObj;

/**
 * Safe backup page opened from the settings screen (SC00H). Its content is shown once the queue
 * thread has answered GET_DATA.
 */
public class SC00OActivity extends BasicAppCompatActivity {

    private Activity activity = this;
    private QueThread queThread = null;
    private LinearLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc00o);
        queThread = new QueThread(activity, activity.getApplicationContext());

        ((TextView) findViewById(R.id.header_tv_title)).setText(getResources().getString(R.string.sc00o_title));
        ((ImageButton) findViewById(R.id.btn_header_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentLayout = (LinearLayout) findViewById(R.id.li_fragment_content);
        contentLayout.setVisibility(View.GONE);

        QueThreadInfoObj workObj = new QueThreadInfoObj();
        workObj.setAction("SC00OActivity");
        workObj.setCommand("GET_DATA");
        workObj.view = this;
        queThread.enqueue(workObj);
    }

    public void onQueThreadResult(QueThreadInfoObj info) {
        if ("DATA".equals(info.getResultCode())) {
            contentLayout.setVisibility(View.VISIBLE);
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
