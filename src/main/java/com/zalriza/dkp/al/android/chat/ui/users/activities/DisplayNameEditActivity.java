/*
 * Lets the user change a display name and hands the result back to the caller. onCreate fills the
 * name field from the "mNameTv" extra and keeps the "uid" extra. The edit button checks that the
 * field is not empty, then submits the name and uid as work request 10073. onActivityResult
 * handles only that request code: it parses the returned payload, and on success it returns the
 * field's text as "newName" with RESULT_OK and closes. The QueThread created in onCreate is
 * stopped in onDestroy.
 */
package com.zalriza.dkp.al.android.chat.ui.users.activities;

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
import com.zalriza.dkp.al.android.transboxwork.Work0124WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Worker;
import com.zalriza.dkp.al.android.work.result.Work0124Result;

public class DisplayNameEditActivity extends BasicAppCompatActivity {

    public static final String WHERE_CALL = "NameEditActivity";

    private Activity mAct = this;
    private Utility mUtility = null;
    private Progress mProgress;
    private QueThread mQueThread = null;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity; it
     * is used only to delay the progress stop.
     */
    private Handler mHandler = new Handler();

    // 맨 위 전체 레이아웃
    private LinearLayout mAllMainLn;
    // 사용자 ID
    private String mUid = "";

    // 닉네임을 입력할 EditText
    private EditText mAddNameEt = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_name_edit);
        mUtility = new Utility(mAct);
        mQueThread = new QueThread(mAct, mAct.getApplicationContext());
        //타이틀
        TextView t = (TextView) findViewById(R.id.myTitle);
        t.setText(mUtility.getStringResource(R.string.displayname_setting));
        ImageButton Idbtn = mAct.findViewById(R.id.topleftbtn1);
        Idbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button doeditbts = mAct.findViewById(R.id.doedit);
        doeditbts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendToServer();
            }
        });
        mAllMainLn = (LinearLayout) mAct.findViewById(R.id.all_main_ln);
        mAllMainLn.setVisibility(View.VISIBLE);

        Intent i = getIntent();
        // Either extra may be missing. A null name leaves the field empty, and a null uid is
        // stored and later sent unchanged.
        String getname = i.getStringExtra("mNameTv");
        mUid = i.getStringExtra("uid");

        mAddNameEt = (EditText) mAct.findViewById(R.id.add_name_et);
        mAddNameEt.setText(getname);
        // The cursor is moved to the end only when a name was prefilled, and any error from
        // setSelection is ignored.
        if (getname != null && getname.length() > 0){
            try {

                mAddNameEt.setSelection(mAddNameEt.getText().length());
            } catch (Exception e) {
            }
        }
    }
    /**
     * Only checks that the length is at least 1. When the field is empty it shows a centered
     * toast, moves focus back to the field and returns false, so nothing is sent.
     */
    private boolean IsValid() {
        boolean ans = true;
        int mAddNameEtEt = mUtility.getEditTextValue(mAct, R.id.add_name_et).length();
        if (mAddNameEtEt < 1) {
            mUtility.showShortCenteredToast(mUtility
                    .getStringResource(R.string.please_enter_name2));
            mUtility.findEditText(mAct, R.id.add_name_et).requestFocus();

            ans = false;
        }
        return ans;
    }
    /**
     * Reads the field again here rather than reusing the value IsValid checked.
     */
    private void SendToServer() {
        if (IsValid()) {
            doTransBoxWork0124(mUtility.getEditTextValue(mAct, R.id.add_name_et), mUid);
        }
    }
    /**
     * Posts the dismiss to the UI thread so that callers on other threads can use it. Any
     * exception from dismiss is swallowed.
     */
    private void ProgressStop() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mProgress.dismiss();
                } catch (Exception e) {
                }
            }
        });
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
        // Stops the worker and requests the queue thread to stop before the base class tears down
        // the activity.
        mQueThread.stopWorker();
        mQueThread.requestStop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Empty callback, so queue-thread results are ignored here.
     */
    public void QueThreadReturn(QueThreadInfoObj info) {

    }

    /**
     * When the progress dialog is cancelled, the stop runs 100 ms later on mHandler. Errors from
     * it are only printed.
     */
    DialogInterface.OnCancelListener progressCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        ProgressStop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 100);
        }
    };
    // 닉네임 수정 실행
    private Work0124WorkerParam param = null;
    /**
     * first carries the entered name and second the uid. The 10073 passed here is the same request
     * code that onActivityResult switches on.
     */
    private void doTransBoxWork0124(String input, String uid) {
        param = new Work0124WorkerParam();
        param.first = input;
        param.second = uid;
        doTransBoxWork(10073, param);
    }
    @Override
    protected final void onActivityResult(int requestCode, int resultCode,
                                          Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only RESULT_OK is processed. Result codes 1, 2 and any other value do nothing. Other
            // request codes get only the base-class handling.
            case 10073:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        try {
                            String payload = Worker.readResultFromIntent(data);
                            Work0124Result result = new Work0124Result(payload);
                            onTransBoxWork0124Result(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A payload that cannot be read or parsed is reported through
                            // showPopupNoti, and no result is set.
                            showPopupNoti(mAct, e, null);
                        }
                        break;

                    case 1:
                        break;

                    case 2:
                        break;

                    default:
                        break;
                }
                return;
            default:
                break;
        }

    }
    // 수정요청에 대한 콜백
    public final void onTransBoxWork0124Result(Work0124Result r) {
        try {
            // If the work did not succeed, nothing happens and the activity stays open, so the
            // user can edit the name and retry.
            if (r.isSuccess()) {
                // The name is read from the field when the callback runs, so it is the field's
                // current text, not a saved copy of the submitted value.
                String newName = mUtility
                        .getEditTextValue(mAct, R.id.add_name_et);

                Intent result = new Intent();
                result.putExtra("newName", newName);
                setResult(RESULT_OK, result);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
