/*
 * Fetches one result from a server and shows it. Shortly after creation, it starts a work request
 * with request code 10022, carrying the installSeq passed in the intent. onActivityResult parses
 * the returned text into a Work00RResult, whose getA, getB and getC values fill the title, the
 * message and a rounded image. The result layout stays hidden until that display step succeeds.
 * The back button, system back and onDestroy each set TransBoxApplication.easyBoxDone when
 * fromEasyBox is set. onDestroy also stops the QueThread and releases the PictureLoader.
 */
package com.zalriza.dkp.al.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.picload.PictureLoader;
import com.zalriza.dkp.al.android.common.processdlg.Progress;
import com.zalriza.dkp.al.android.common.quethread.QueThread;
import com.zalriza.dkp.al.android.common.quethread.QueThreadInfoObj;
import com.zalriza.dkp.al.android.transboxwork.Work00RWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Worker;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.work.result.Work00RResult;

public class SC00RActivity extends BasicAppCompatActivity {

    private Activity activity = this;
    private Utility utility = null;
    private QueThread queThread = null;
    private Handler handler = new Handler();

    private RelativeLayout resultLayout;
    private ImageView resultImage = null;
    private TextView titleText;
    private TextView messageText;

    private Progress progressDialog;

    private PictureLoader pictureLoader;

    /**
     * Dismisses the progress dialog 100 ms after a cancel, through dismissProgress. Any error is
     * printed and otherwise ignored.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
    {
        @Override
        public void onCancel(DialogInterface dialog)
        {
            //응답 대기 취소눌렀을 경우 취소 처리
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
     * Replaced in onCreate by getStringExtra, which returns null when the extra is absent. That
     * value is sent unchanged as workerParam.value.
     */
    private String installSeq = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sc00r_activity);

        Intent intent = getIntent();
        installSeq = intent.getStringExtra("INTENT_EXTRA_KEY_INSTALL_SEQ");

        //유틸 생성
        utility = new Utility(activity);

        //큐 생성
        queThread = new QueThread(activity, activity.getApplicationContext());

        // 이미지 로더
        pictureLoader = new PictureLoader(
                activity,
                "transbox/image/cacheimg",
                "CACHE_AND_INTERNET",
                "FRAG",
                "CACHE",
                "NO_HEIGHT_CONTROL",
                "HUMAN");

        // This local variable shadows the field of the same name. The header title is set here,
        // while the field is bound below to R.id.titletv for the result title.
        TextView titleText = (TextView) findViewById(R.id.titletext);
        titleText.setText(utility.getStringResource(R.string.str_transbox_title));

        ImageButton backButton = (ImageButton) activity.findViewById(R.id.backbutton);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (TransBoxApplication.fromEasyBox) {
                    TransBoxApplication.easyBoxDone = true;
                }
                finish();
            }
        });

        // 결과 화면
        resultLayout = (RelativeLayout) findViewById(R.id.resultlayout);
        // Kept hidden until showResult has filled it, so an empty result panel is never shown.
        resultLayout.setVisibility(View.GONE);
        resultImage = (ImageView) findViewById(R.id.resultimage);
        this.titleText = (TextView) findViewById(R.id.titletv);
        messageText = (TextView) findViewById(R.id.messagetv);

        // The 50 ms delay lets onCreate return and the layout appear before the work starts. Any
        // exception from starting the work is only printed.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    runWork();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 50);
    }

    private void runWork() {

        startWork();
    }

    private void dismissProgress() {

        // Dispatched to the UI thread so the method can be called from any thread. The empty catch
        // also absorbs a dialog that is null or already gone.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {}
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // Setting easyBoxDone here as well covers exits that bypass the back handlers, such as
        // finish() from result code 2 or from the cancel path.
        if (TransBoxApplication.fromEasyBox) {
            TransBoxApplication.easyBoxDone = true;
        }
        //큐 종료
        queThread.stopWorker();
        queThread.requestStop();

        // 픽처 로더
        pictureLoader.destroy();

        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        if (TransBoxApplication.fromEasyBox) {
            TransBoxApplication.easyBoxDone = true;
        }
        super.onBackPressed();
    }

    public void handleQueThreadInfo(QueThreadInfoObj queThreadInfoObj) {
    }

    private void startWork() {

        //워커 파라미터
        Work00RWorkerParam workerParam = new Work00RWorkerParam();
        workerParam.value = installSeq;

        //전문 다운로드
        doTransBoxWork(10022, workerParam);
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        try {
            // 서버 전문 작업
            if (requestCode == 10022) {

                // RESULT_OK shows the parsed result, code 1 returns without action, and code 2
                // closes the screen. Any other code, including RESULT_CANCELED (0), falls through
                // to the server error popup, as does any request code other than 10022.
                switch (resultCode) {

                    case Activity.RESULT_OK: {

                        //다운로드
                        String receivedData = Worker.readResultFromIntent(data);

                        final Work00RResult work00RResult = new Work00RResult(receivedData); // Work00RResult 인스턴스 생성
                        showResult(work00RResult);

                        return;
                    }

                    // 아무일도 하지 않음
                    case 1: {
                    }
                    return;

                    case 2: {
                        finish();
                    }

                    return;

                } // switch end

            }

            // 처리되지 않은 응답은 오류 팝업 표시
            String statusMessage = (activity.getResources()).getString(R.string.str_warning_server_response_error);

            showPopupNoti(activity, statusMessage, null);
        }
        catch (Exception e) {

            e.printStackTrace();

            // A parsing or display exception is shown to the user through the exception overload
            // of showPopupNoti.
            showPopupNoti(activity, e, null);

        }
    }

    private void showResult(Work00RResult work00RResult) {

        try {
            String title = work00RResult.getA();
            String message = work00RResult.getB();
            String imgData = work00RResult.getC();

            // titleText here is the field bound to R.id.titletv, not the header title set in
            // onCreate.
            titleText.setText(title);
            messageText.setText(message);
            TransBoxUtil.setRoundedImageFromBase64(
                    resultImage, imgData, BitmapFactory.decodeResource(getResources(), R.drawable.empty_photo_logo_medium));

            // Made visible only after all three fields are set. If any step throws, the exception
            // is printed and the layout stays hidden, leaving only the header on screen.
            resultLayout.setVisibility(View.VISIBLE);
        } catch ( Exception e ) {
            e.printStackTrace();
        }

    }

}
