/*
 * Collects a free-text inquiry, checks that it is not empty, collapses runs of whitespace and
 * sends it as request 10018 through doTransBoxWork. When the request returns RESULT_OK,
 * onActivityResult reads the A value from the result, opens the follow-up screen with it and
 * closes this one. Queue-thread results for this activity's action are shown as short toasts after
 * any progress dialog is dismissed.
 */
package com.zalriza.dkp.al.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.processdlg.Progress;
import com.zalriza.dkp.al.android.common.quethread.QueThread;
import com.zalriza.dkp.al.android.common.quethread.QueThreadInfoObj;
import com.zalriza.dkp.al.android.transboxwork.Work00PWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Worker;
import com.zalriza.dkp.al.android.work.result.Work00PResult;

public class SC00BActivity extends   BasicAppCompatActivity {
    private Activity activity =this;
    private Utility utility=null;

    private QueThread queThread = null;

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc00b);
        utility=new Utility(activity);
        queThread = new QueThread(activity, this.activity.getApplicationContext());

        //뒤로가기 or 종료하기
        ImageButton routeBackBtn = (ImageButton) activity.findViewById(R.id.imageButtonBack);
        routeBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //제출하기
        Button cmdSend= (Button) activity.findViewById(R.id.cmdSendOption14Detail);
        cmdSend.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Sends only when validation passes, so an empty field never reaches sendData.
                if (validateInput() == true) {
                    sendData();
                }
            }
        });

    }


    /**
     * The length check does no trimming, so whitespace-only input passes. An empty field shows a
     * toast, moves focus back to the field and returns false.
     */
    private boolean validateInput() {
        boolean retValue = true;
        String editCustomProblem = "";

        editCustomProblem = utility.getEditTextValue(activity, R.id.editCustomProblem);

        if(!(editCustomProblem.length() > 0)){
            utility.showShortCenteredToast(utility.getStringResource(R.string.msg_sc001_02));
            utility.findEditText(activity, R.id.editCustomProblem).requestFocus();
            retValue = false;
        }
        return retValue;
    }

    private void sendData() {
        String custProblem = "";

        Work00PWorkerParam   workerParam=null;
        //사용자 문의사항 관련
        custProblem = utility.getEditTextValue(activity,R.id.editCustomProblem);
        //연속된 공백 문자를 공백 하나로 변환
        try	{
            // Every whitespace run, newlines included, becomes one marker and then one space. For
            // example, "a  \n b" becomes "a b". Leading and trailing runs are turned into single
            // spaces, not removed.
            custProblem = custProblem.replaceAll("\\s+","EPO!4E08");
            custProblem = custProblem.replaceAll("EPO!4E08"," ");
        }catch(Exception e){
        }

        //만약 convert가 안된 경우 처리
        if(custProblem == null || custProblem.equals("")){
            // If the conversion leaves an empty string, the raw field text is sent instead.
            custProblem = utility.getEditTextValue(activity, R.id.editCustomProblem);
        }

        try	{
            workerParam=new Work00PWorkerParam();
            workerParam.transBoxCode=custProblem;

            // The request code 10018 must match the branch in onActivityResult that reads the
            // result.
            doTransBoxWork(10018, workerParam);
        } catch (Exception e) {
            e.printStackTrace();
            showPopupNoti(activity, e, null);
        }
    }

    /**
     * Dismisses the progress dialog first, then toasts only for SEND_TO_SERVER results of this
     * activity. Unlisted result codes produce no toast.
     */
    public void onQueThreadResult(QueThreadInfoObj obj) {
        dismissProgress();
        if (obj.getAction().equals("SC00BActivity")) {
            if (obj.getCommand().equals("SEND_TO_SERVER")) {
                if (obj.getResultCode().equals("NETWORK_ERROR")) {
                    utility.showShortCenteredToast(activity.getResources().getString(R.string.import_error));
                } else if (obj.getResultCode().equals("NO_DATA")) {
                    utility.showShortCenteredToast("NO_DATA");
                } else if (obj.getResultCode().equals("DATA")) {
                    utility.showShortCenteredToast("DATA");
                } else if (obj.getResultCode().equals("SERVER_ERROR")) {
                    utility.showShortCenteredToast("SERVER_ERROR");
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    private Progress   progressDialog;
    /**
     * Cancelling the dialog schedules a dismiss 100 ms later on the handler.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener () {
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
            }, 100);
        }
    };
    /**
     * The dismiss is posted to the UI thread so it can be called from any thread. Failures are
     * ignored, which covers the case where no dialog was ever created.
     */
    private void dismissProgress() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String tmpMsg;
        try {
            // 서버의 응답을 기다려 받는 Activity일경우 아래와 같이 받는다.
            if (requestCode == 10018) {
                // RESULT_OK parses the JSON and passes its A value as the query id to the next
                // screen. finish then closes this form, and return skips the error popup below.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        String jsonData=Worker.readResultFromIntent(data);

                        Work00PResult result = new Work00PResult(jsonData);
                        String queryId  = result.getA();

                        goToSC00D(queryId);
                        finish();
                        return;
                    // Result codes 1 and 2 return without any message.
                    case 1:
                    case 2:
                        return;
                    default:
                }
            }
            // 처리되지 않은 요청 또는 결과 코드
            tmpMsg = activity.getResources().getString(R.string.oper_err_load2);
            // Reached for other request codes and for unlisted result codes under 10018, and shows
            // the generic load error.
            showPopupNoti(activity, tmpMsg, null);

        } catch (Exception e) {
            // Parse or navigation failures are printed and shown as a popup.
            e.printStackTrace();
            showPopupNoti(activity, e, null);
        }
    }
}
