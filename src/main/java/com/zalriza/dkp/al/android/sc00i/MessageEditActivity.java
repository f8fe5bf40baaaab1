/*
 * Lets the user edit a status message. onCreate fills the edit box from the "mMessageTv" intent
 * extra and wires the back and submit buttons. Submit stores the typed text in workerParam and
 * passes it to doTransBoxWork under request code 10029. onActivityResult matches that code, parses
 * the reply into a Work00YResult and calls handleResult, which on success writes the sent text to
 * the profile status and closes the screen. A QueThread is created in onCreate and stopped in
 * onDestroy.
 */
package com.zalriza.dkp.al.android.sc00i;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.BasicAppCompatActivity;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.processdlg.Progress;
import com.zalriza.dkp.al.android.common.quethread.QueThread;
import com.zalriza.dkp.al.android.common.quethread.QueThreadInfoObj;
import com.zalriza.dkp.al.android.transboxwork.Work00YWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Worker;
import com.zalriza.dkp.al.android.work.result.Work00YResult;

public class MessageEditActivity extends BasicAppCompatActivity {

    private Activity activity = this;
    private Utility utility = null;
    private QueThread queThread = null;
    private LinearLayout contentLayout;

    private Handler handler = new Handler();

    /**
     * Set by sendMessage and read later by handleResult, so the reply is paired with the text that
     * was sent.
     */
    private Work00YWorkerParam workerParam = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message_edit);

        // utility must exist before submit can run, because submit reads the edit box through it.
        utility = new Utility(activity);
        queThread = new QueThread(activity, activity.getApplicationContext());

        // BEGIN, header
        {
            TextView textView = (TextView) this.findViewById(R.id.header_tv_title);
            textView.setText(utility.getStringResource(R.string.T_change_status_message));
        }
        // END, header

        {
            ImageButton btn = (ImageButton) activity.findViewById(R.id.btn_header_left);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        {
            Button btn = (Button) activity.findViewById(R.id.btn_submit);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit();
                }
            });
        }

        this.contentLayout = (LinearLayout) activity.findViewById(R.id.li_fragment_content);
        this.contentLayout.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        // Null when the extra is absent; the check below then skips moving the cursor, as it does
        // for an empty string.
        String mMessageTitle = intent.getStringExtra("mMessageTv");

        final EditText Name = (EditText) activity.findViewById(R.id.edt_message);
        Name.setText(mMessageTitle);
        if(mMessageTitle != null && mMessageTitle.length() > 0) {
            try {
                //커서가 끝에 가도록
                Name.setSelection(Name.getText().length());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only a successful result changes anything. The profile status is set from workerParam.value,
     * the text that was sent, and not from the result itself. An exception while updating the
     * profile is swallowed and the screen still closes. An unsuccessful result leaves the screen
     * open with no message.
     */
    final public void handleResult(Work00YResult result) {
        try {
            if (result.isSuccess()) {
                try {
                    getTransBoxCore().getProfile().setStatus(workerParam.value);
                } catch (Exception e) {
                }
                this.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true for every input, so submit sends the text as typed, even when it is empty.
     */
    private boolean isValid() {
        return true;
    }

    private Progress progressDialog;
    private void submit() {
        if( this.isValid() ) {
            // send info
            String thisVal = utility.getEditTextValue(activity, R.id.edt_message);
            sendMessage(thisVal);
        }
    }

    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Dismisses the progress dialog 100 ms after the cancel, through dismissProgress; any
            // exception is only printed.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        dismissProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 100);
        }
    };
    private void dismissProgress() {
        // Runs the dismiss on the UI thread, so it can be called from any thread; any exception
        // from dismiss is ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
    }

    public void onQueThreadInfo(QueThreadInfoObj queThreadInfo) {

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
        // The queue thread's worker is stopped and a stop is requested before the superclass tears
        // the activity down.
        this.queThread.stopWorker();
        this.queThread.requestStop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    private void sendMessage(String message) {
        // A new parameter replaces the old one on every call, so a reply is matched with the most
        // recently sent text.
        workerParam = new Work00YWorkerParam();
        workerParam.value = message;
        // 10029 is the request code that onActivityResult matches.
        doTransBoxWork(10029, workerParam);
    }

    final protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10029: {
                switch (resultCode) {
                    // -1 is Activity.RESULT_OK, and only this branch parses the reply. If reading
                    // or parsing fails, the exception is printed and shown in a popup.
                    case -1 : {
                        try {
                            String result = Worker.readResultFromIntent(data);
                            Work00YResult workResult = new Work00YResult(result);
                            handleResult(workResult);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            showPopupNoti(activity, exception, null);
                        }
                    } break;
                    // Result codes 1 and 2, like any unlisted code, do nothing and leave the
                    // screen open.
                    case 1 : {
                    } break;
                    case 2 : {
                    } break;
                }
            }
        }
    }

}
