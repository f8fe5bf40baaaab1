/*
 * Shows one notice. onCreate reads the notice key from the intent and hides the content area.
 * About 50 ms later it requests the detail through doTransBoxWork with request code 10039.
 * onActivityResult parses a successful reply into a Work0A9Result and hands it to showDetail,
 * which reads a JSON object and shows its body as plain text or as HTML in a WebView. Failures end
 * in a popup, and the content area becomes visible only after showDetail has parsed the reply.
 */
package com.zalriza.dkp.al.android.sc00k;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.BasicAppCompatActivity;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.quethread.QueThread;
import com.zalriza.dkp.al.android.common.quethread.QueThreadInfoObj;
import com.zalriza.dkp.al.android.transboxwork.Work0A9WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Worker;
import com.zalriza.dkp.al.android.work.result.Work0A9Result;

import org.json.JSONObject;

public class DetailActivity extends BasicAppCompatActivity {

    private Activity activity = this;

    private Utility utility = null;
    private QueThread queThread = null;

    private WebView webView;
    private LinearLayout contentLayout;
    /**
     * Refers to the body text view that showDetail fills, not to the header title, which uses a
     * local variable of the same name in onCreate.
     */
    private TextView textView;

    /**
     * The key of the notice to load. It is null if the intent lacks the extra and is passed on
     * unchanged to requestDetail.
     */
    private String noticeSeq;

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail);

        utility = new Utility(activity);
        queThread = new QueThread(activity, activity.getApplicationContext());

        Intent intent = getIntent();
        noticeSeq = intent.getStringExtra("INTENT_EXTRA_KEY_NOTICE_SEQ");

        // BEGIN, header

        {
            TextView textView = (TextView) this.findViewById(R.id.header_tv_title);
            textView.setText(getResources().getString(R.string.T_Info));
        }

        {
            ImageButton btn = (ImageButton) activity.findViewById(R.id.btn_header_left);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // END, header

        this.contentLayout = (LinearLayout) activity.findViewById(R.id.li_fragment_content);
        // Stays hidden until showDetail has parsed the reply, and stays hidden after any failed
        // load.
        this.contentLayout.setVisibility(View.GONE);

        textView = (TextView) activity.findViewById(R.id.txt_content);
        webView = (WebView) activity.findViewById(R.id.web_content);

        // The request is posted to the handler instead of being made inline, so it starts after
        // onCreate has returned; an exception from it is only printed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    loadDetail();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 50);
    }

    private void loadDetail() {
        requestDetail(noticeSeq);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void requestDetail(String seq) {

        Work0A9WorkerParam workerParam = new Work0A9WorkerParam();
        workerParam.key = seq;
        // 10039 is the request code that onActivityResult checks.
        doTransBoxWork(10039, workerParam);
    }

    @Override
    final protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Any other request code, including codes this screen never sent, shows the generic
            // communication error popup.
            if (requestCode == 10039) {
                switch (resultCode) {
                    // -1 is Activity.RESULT_OK. Exceptions from reading or parsing the reply reach
                    // the outer catch and are shown in a popup.
                    case -1 : {
                        String result = Worker.readResultFromIntent(data);
                        Work0A9Result workResult = new Work0A9Result(result);
                        showDetail(workResult);
                    } break;
                    case 1 : {
                    } break;
                    // Result code 2 closes the screen; code 1 and unlisted codes leave it as it
                    // is.
                    case 2 : {
                        finish();
                    } break;
                }
            } else {
                String err = activity.getResources().getString(R.string.T_error_message_erorr_comm);
                showPopupNoti(activity, err, null);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            showPopupNoti(activity, exception, null);
        }
    }

    final private void showDetail(Work0A9Result workResult) {
        try {
            String value = workResult.getValue();
            JSONObject json = new JSONObject(value);

            // The response value must be a JSON object with string keys "a" (display type) and "b"
            // (body). If either key is missing, getString throws, the exception is shown in a popup,
            // and the content stays hidden.
            String displayType = json.getString("a");
            String body = json.getString("b");

            // "1" shows plain text, "2" shows HTML content
            if ("1".equals(displayType)) {
                webView.setVisibility(View.GONE);
                textView.setText(body);
                textView.setVisibility(View.VISIBLE);
            } else if ("2".equals(displayType)) {
                textView.setVisibility(View.GONE);
                // JavaScript is turned on before the load so that scripts inside the HTML body can
                // run.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadDataWithBaseURL("", body, "text/html", "UTF-8", "");
                webView.setVisibility(View.VISIBLE);
            }

            // Reached for any display type. For a value other than "1" or "2", neither view is
            // changed, so both keep the visibility set in the layout.
            this.contentLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            showPopupNoti(activity, e, null);
        }
    }

    public void onQueThreadInfo(QueThreadInfoObj queThreadInfo) {

    }
}
