/*
 * Lets the user edit a display name. onCreate fills the edit box from the "mNameTv" intent extra
 * and wires the back and submit buttons. Submit rejects an empty box with a toast and refocuses
 * the field. Otherwise it stores the text in workerParam and passes it to doTransBoxWork under
 * request code 10028. onActivityResult matches that code, parses the reply into a Work00XResult
 * and calls handleResult, which on success writes the sent text to the profile display name and
 * closes the screen. A QueThread lives from onCreate to onDestroy.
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
import com.zalriza.dkp.al.android.transboxwork.Work00XWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Worker;
import com.zalriza.dkp.al.android.work.result.Work00XResult;

public class NameEditActivity extends BasicAppCompatActivity {

    private Activity activity = this;
    private Utility utility = null;
    private QueThread queThread = null;
    private LinearLayout contentLayout;

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_name_edit);

        // utility must exist before submit can run, because both isValid and submit read the edit
        // box through it.
        utility = new Utility(activity);
        queThread = new QueThread(activity, activity.getApplicationContext());

        // BEGIN, header
        {
            TextView textView = (TextView) this.findViewById(R.id.header_tv_title);
            textView.setText(utility.getStringResource(R.string.T_my_info_nickname));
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
        String mNameTitle = intent.getStringExtra("mNameTv");

        final EditText Name = (EditText) activity.findViewById(R.id.edt_name);
        Name.setText(mNameTitle);
        if(mNameTitle != null && mNameTitle.length() > 0) {
            try {
                //커서가 끝에 가도록
                Name.setSelection(Name.getText().length());
            } catch (Exception e) {
            }
        }

    }

    /**
     * Only a successful result changes anything. The display name is set from workerParam.value,
     * the text that was sent, and not from the result. An exception during that update is
     * swallowed and the screen still closes. An unsuccessful result leaves the screen open with no
     * message.
     */
    final public void handleResult(Work00XResult result) {
        try {
            if (result.isSuccess()) {
                try {
                    getTransBoxCore().getProfile().setDisplayName(workerParam.value);
                } catch (Exception e) {
                }
                this.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Progress progressDialog;
    /**
     * A value of length 1 or more passes. At length 0 a toast is shown, focus goes back to the
     * name field and submit sends nothing.
     */
    private boolean isValid() {

        int nName = utility.getEditTextValue(activity, R.id.edt_name).length();
        if (nName < 1) {
            utility.showShortCenteredToast(utility.getStringResource(R.string.T_change_nick_name_txt4));
            utility.findEditText(activity, R.id.edt_name).requestFocus();
            return false;
        }


        return true;
    }


    private void submit() {
        if( this.isValid() ) {
            // send info
            String thisVal = utility.getEditTextValue(activity, R.id.edt_name);
            sendName(thisVal);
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


    /**
     * Written by sendName and read by handleResult when the reply arrives, linking each reply to
     * the most recently sent name.
     */
    private Work00XWorkerParam workerParam = null;

    private void sendName(String name) {
        workerParam = new Work00XWorkerParam();
        workerParam.value = name;
        // 10028 is the request code that onActivityResult matches.
        doTransBoxWork(10028, workerParam);
    }

    final protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10028: {
                switch (resultCode) {
                    // -1 is Activity.RESULT_OK, and only this branch parses the reply. If reading
                    // or parsing fails, the exception is printed and shown in a popup.
                    case -1 : {
                        try {
                            String result = Worker.readResultFromIntent(data);

                            Work00XResult workResult = new Work00XResult(result);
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
