/*
 * Shows a dialog-style approval screen. 100 ms after creation it sends a Work006 request, and
 * onActivityResult parses the reply. If the reply reports no issuable certificate, the screen
 * returns RESULT_OK to its caller at once; otherwise it shows the reply's message and waits for
 * the retry button. That button sends Work007 with the second and third serials from the saved
 * reply, and a Work007 success also returns RESULT_OK. SC001Activity clears approveRequired only
 * on that RESULT_OK.
 */
package com.zalriza.dkp.al.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.processdlg.Progress;
import com.zalriza.dkp.al.android.common.quethread.QueThreadInfoObj;
import com.zalriza.dkp.al.android.transboxwork.Work006WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work007WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Worker;
import com.zalriza.dkp.al.android.work.result.Work006Result;

public class SC002Activity extends BasicAppCompatActivity {

    private Activity activity = this;

    private Progress progressDialog;

    private Utility utility = null;

    private Handler handler = new Handler();

    /**
     * Dismisses the progress dialog 100 ms after a cancel, through the same handler, with any
     * exception only printed.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        dismissProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, (long) 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc002_activity);

        this.utility = new Utility(this.activity);

        ((TextView)this.findViewById(R.id.tv_dialog_title)).setText(this.getResources().getString(R.string.screen2_title));

        // Closing sets no result, so the caller gets the default RESULT_CANCELED and its approval
        // flag stays set.
        Button btnClose = (Button) this.activity.findViewById(R.id.btn_dismiss);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The values come from the Work006Result saved in case 10003. Until that reply has been
        // parsed, the button sends Work006 again instead. Any exception is only printed.
        Button btn = (Button) this.activity.findViewById(R.id.btn_it_type2_cert_retry);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (work006Result == null) {
                        requestWork006();
                        return;
                    }
                    Work007WorkerParam work007WorkerParam = new Work007WorkerParam();
                    work007WorkerParam.firstValue = work006Result.getD();
                    work007WorkerParam.secondValue = work006Result.getE();
                    doTransBoxWork(10004, work007WorkerParam);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Posting with a delay sends the request after onCreate returns and the layout is set. Any
        // exception is only printed.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    requestWork006();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);

    }

    private void requestWork006() {
        Work006WorkerParam work006WorkerParam = new Work006WorkerParam();
        doTransBoxWork(10003, work006WorkerParam);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dismisses on the UI thread, since the cancel path runs through a handler. Any exception from
     * dismissing is ignored.
     */
    private void dismissProgress() {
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

    /**
     * Queue updates are ignored on this screen.
     */
    public void onQueThreadResult(QueThreadInfoObj quethreadinfoobj) {

    }

    @Override
    protected final void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // For both request codes, result code 1 returns without action. For any other request code
        // or result code, the switch falls through to the invalid-activity popup.
        switch (requestCode) {
            case 10003: {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        String resultString = Worker.readResultFromIntent(intent);
                        // The reply is kept in a field because the retry button later reads its
                        // serials.
                        this.work006Result = new Work006Result(resultString);
                        // A reply with an issuable certificate keeps the screen open and shows the
                        // reply's message. The retry button then sends Work007.
                        if (this.work006Result.getA()) {
                            String message = this.work006Result.getB();
                            this.work006Result.getC();
                            this.work006Result.getD();
                            this.work006Result.getE();
                            TextView infoTextView = (TextView)this.activity.findViewById(R.id.tv_it_type2_cert_curcoinfo);
                            infoTextView.setText(message);
                        } else {
                            // No certificate to issue, so approval counts as done and RESULT_OK is
                            // sent back with an empty intent.
                            Intent resultIntent = new Intent();
                            setResult(Activity.RESULT_OK, resultIntent);
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showPopupNoti(this.activity, e, null);
                    }
                    return;
                } else if (resultCode == 1) {
                    return;
                } else if (resultCode == 2) {
                    // Finishing here sets no result, so the caller sees RESULT_CANCELED.
                    finish();
                    return;
                }
            }
            break;
            case 10004: {
                // A successful Work007 reply ends the screen with RESULT_OK. Result codes 1 and 2
                // leave it open so the user can retry.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Intent resultIntent = new Intent();
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        showPopupNoti(this.activity, e, null);
                    }
                    return;
                } else if (resultCode == 1) {
                    return;
                } else if (resultCode == 2) {
                    return;
                }
            }
            break;
        }
        try {

            // Reached only for unhandled request or result codes. A failure while showing this
            // popup is reported through a second popup.
            String message = this.activity.getResources().getString(R.string.error_0007_invalidactivity);
            showPopupNoti(this.activity, message, null);
        } catch (Exception e) {
            e.printStackTrace();
            showPopupNoti(this.activity, e, null);
        }
    }

    /**
     * Stays null until case 10003 parses a RESULT_OK reply. The retry button depends on it.
     */
    private Work006Result work006Result = null;

}
