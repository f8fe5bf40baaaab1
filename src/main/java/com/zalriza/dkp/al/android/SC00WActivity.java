/*
 * An Android activity that shows the contents of one box, opened either by a box code or by four
 * HCSAY values passed in the intent. onCreate blocks screenshots, wires the views and may open the
 * pin screen, then after 100 ms sends a key-info request. Each worker request carries a request
 * code, and onActivityResult routes its result by that code. The key-info result leads to opening
 * the box, a notice that closes the screen, or a release-request popup. The opened box is decoded
 * and laid out as text, image, video, document and audio rows whose clicks start viewer
 * activities. Viewers who are not the owner can get a blur overlay that a multi-touch canvas
 * toggles.
 */
package com.zalriza.dkp.al.android;

import android.Manifest.permission;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mmin18.widget.RealtimeBlurView;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.anticamera.MultiTouchCanvas;
import com.zalriza.dkp.al.android.common.audioplayer.AudioPlayerActivity;
import com.zalriza.dkp.al.android.common.pdfview.PDFVIEWActivity;
import com.zalriza.dkp.al.android.common.picload.PictureLoader;
import com.zalriza.dkp.al.android.common.popup.PopupKeyRequestQuestion;
import com.zalriza.dkp.al.android.common.popup.PopupQuestion;
import com.zalriza.dkp.al.android.common.processdlg.Progress;
import com.zalriza.dkp.al.android.common.quethread.QueThread;
import com.zalriza.dkp.al.android.common.videoplayer.VideoPlayerActivity;
import com.zalriza.dkp.al.android.transboxwork.Work00JWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00PWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00SWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00ZWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Worker;
import com.zalriza.dkp.al.android.util.BitmapUtil;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.work.box.TransBoxDataAudio;
import com.zalriza.dkp.al.android.work.box.TransBoxDataAudioName;
import com.zalriza.dkp.al.android.work.box.TransBoxDataDoc;
import com.zalriza.dkp.al.android.work.box.TransBoxDataDocName;
import com.zalriza.dkp.al.android.work.box.TransBoxDataImage;
import com.zalriza.dkp.al.android.work.box.TransBoxDataText;
import com.zalriza.dkp.al.android.work.box.TransBoxDataVideo;
import com.zalriza.dkp.al.android.work.box.TransBoxOpen;
import com.zalriza.dkp.al.android.work.result.Work00JResult;
import com.zalriza.dkp.al.android.work.result.Work00PResult;
import com.zalriza.dkp.al.android.common.processdlg.WaitDlg;

import java.util.List;

/**
 * Implements MultiTouchStatusListener so that the canvas found in setupBlurOverlay reports touch
 * changes to onTouchStateChanged.
 */
public class SC00WActivity extends BasicAppCompatActivity  implements MultiTouchCanvas.MultiTouchStatusListener {
    /**
     * Alias for this activity, used as the Context inside anonymous listeners, where this would
     * refer to the listener object.
     */
    private Activity activity = this;
    private Utility utility = null;
    private QueThread queThread = null;
    /**
     * Created during field initialisation, so it posts to the thread that builds the activity;
     * onCreate uses it for the delayed first request.
     */
    private Handler handler = new Handler();

    private LinearLayout contentLayout;
    private ImageView thumbnailView;
    private TextView subtitleView;
    private TextView descriptionView;
    private Button deleteButton;
    private Progress progressDialog;

    private LinearLayout imageListLayout = null;
    private LinearLayout videoListLayout = null;
    private TextView docHeaderView = null;
    private LinearLayout docListLayout = null;
    private TextView audioHeaderView = null;
    private LinearLayout audioListLayout = null;

    /**
     * Both loaders are created in onCreate before the permission check, and onDestroy calls
     * destroy on each; nothing else in this activity reads them.
     */
    private PictureLoader imageLoader;
    private PictureLoader secureImageLoader;
    /**
     * Pixel padding for the document and audio rows, converted from 28 dp and 10 dp in onCreate.
     */
    private int paddingHorizontal = 0;
    private int paddingVertical = 0;

    /**
     * Set only while showTransBoxContent runs; its finally block dismisses it and resets this to
     * null.
     */
    private WaitDlg waitDlg = null;

    //for anti-camera
    private RelativeLayout blurLayout;
    private RealtimeBlurView blurView;
    private MultiTouchCanvas multiTouchCanvas;
    private Button toggleButton;
    private ImageButton toggleImageButton;
    private RelativeLayout overlayLayout = null;
    private TextView nameView = null;

    /**
     * True when onCreate received saved state. It keeps the pin lock from reopening on recreation
     * and silences the system-error popups in onActivityResult.
     */
    boolean isRestored = false;
    /**
     * Rewritten by showTransBoxContent for the header and for each item it lays out. Click
     * listeners read this field at click time, not when they are created, so they see the last
     * value assigned.
     */
    boolean isOwner = false;


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Any exception from the framework's state saving is printed instead of propagating out of
        // this callback.
        try {
            super.onSaveInstanceState(outState);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is non-null only when the system recreates the activity, for example after a
        // configuration change.
        if(savedInstanceState != null) {
            isRestored = true;
        } else {
            isRestored = false;
        }

        // The layout has to be inflated before any findViewById call below, or those calls return
        // null.
        setContentView(R.layout.sc00_w);

        //prevent taking screenshot
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        /***************************************************************************************
         * parsing params
         ***************************************************************************************/
        transBoxCode = getIntent().getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE");
        // requestKeyInfo sends this formatted code when it is non-null and non-empty; otherwise it
        // falls back to the four HCSAY values read next.
        transBoxCode = TransBoxUtil.formatBoxInfoCode(transBoxCode, activity);


        // getStringExtra returns null for an absent key, so these fields may hold null and not
        // their "" defaults; requestKeyInfo checks for both.
        hc02Sq = getIntent().getStringExtra("INTENT_EXTRA_KEY_HCSAY_HC02SQ");
        hcCrSq = getIntent().getStringExtra("INTENT_EXTRA_KEY_HCSAY_HCCRSQ");
        hcReSq = getIntent().getStringExtra("INTENT_EXTRA_KEY_HCSAY_HCRESQ");
        hcText = getIntent().getStringExtra("INTENT_EXTRA_KEY_HCSAY_HCTEXT");

        /***************************************************************************************
         * init
         ***************************************************************************************/
        utility = new Utility(activity);
        // Stopped in onDestroy, and any exception from stopping is ignored there.
        queThread = new QueThread(activity, activity.getApplicationContext());

        // The two loaders share one cache path and differ only in the mode strings passed to
        // PictureLoader.
        imageLoader = new PictureLoader(activity, "transbox/image/cacheimg", "CACHE_AND_INTERNET", "FRAG", "CACHE",
                "NO_HEIGHT_CONTROL", "HUMAN");
        secureImageLoader = new PictureLoader(activity, "transbox/image/cacheimg", "INTERNET_ONLY", "FRAG", "NO_CACHE",
                "HEIGHT_CONTROL", "SECURE");


        /***************************************************************************************
         * bind event
         ***************************************************************************************/
        ImageButton closeButton = (ImageButton)findViewById(R.id.button_close);
        // finish is overridden below, so closing also suppresses the exit animation.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        contentLayout = (LinearLayout)findViewById(R.id.linearlayout_content);
        // The content stays hidden until showTransBoxContent has filled every section, and it is
        // shown at the end of that method.
        contentLayout.setVisibility(View.GONE);

        overlayLayout = (RelativeLayout)findViewById(R.id.relativelayout_overlay);
        overlayLayout.setVisibility(View.GONE);

        thumbnailView = (ImageView)findViewById(R.id.imageview_thumbnail);
        subtitleView = (TextView)findViewById(R.id.textview_subtitle);
        descriptionView = (TextView)findViewById(R.id.textview_summary);
        nameView = (TextView)findViewById(R.id.textview_name);
        deleteButton = (Button)findViewById(R.id.button_delete);

        imageListLayout = (LinearLayout) activity.findViewById(R.id.linearlayout_image_list);
        videoListLayout = (LinearLayout) activity.findViewById(R.id.linearlayout_video_list);
        docHeaderView = (TextView)activity.findViewById(R.id.textview_doc_header);
        // Each list header stays hidden unless at least one document or audio row is added later.
        docHeaderView.setVisibility(View.GONE);
        docListLayout = (LinearLayout) activity.findViewById(R.id.linearlayout_doc_list);
        audioHeaderView = (TextView)activity.findViewById(R.id.textview_audio_header);
        audioHeaderView.setVisibility(View.GONE);
        audioListLayout = (LinearLayout) activity.findViewById(R.id.linearlayout_audio_list);


        /***************************************************************************************
         * initialization for button view
         ***************************************************************************************/
        paddingHorizontal = utility.dpToPx(28);
        paddingVertical = utility.dpToPx(10);


        // If this check fails, the pin check and the key request are skipped here and run instead
        // from onRequestPermissionsResult. Trace: on a first launch with a ready context, a user
        // key and pin lock on, pinLockOn becomes true. After recreation, isRestored makes it
        // false.
        if (checkPermission(PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE)) {
            // check whether the pin lock has to be shown
            boolean pinLockOn = false;
            // If the application context is null, this check is true and the pin lock is shown.
            if(getTransBoxApplicationContext() == null ||
                    (getTransBoxApplicationContext().isTransBoxReady() == true &&
                     getTransBoxApplicationContext().getTransBoxAl().getUserKey() != null)) {
                // The pin screen opens only on first creation. A recreated instance never reopens
                // it from here, even when the lock is on.
                if((getTransBoxApplicationContext() == null || getTransBoxApplicationContext().isPinLockOn()) && !isRestored) {
                    pinLockOn = true;
                }
            }

            // The key request below is still posted after the pin screen opens, so this activity
            // loads its data behind the pin screen.
            if(pinLockOn) {
                /***********************************************************************************
                 * go to pin lock
                 * this activity finishes when the kill broadcast arrives
                 ***********************************************************************************/
                showPinLock();
            }


            /***************************************************************************************
             * request key info
             ***************************************************************************************/
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 100 ms after onCreate posts it. A thrown exception is only printed,
                    // which leaves contentLayout hidden.
                    try{
                        requestInitialWork();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, 100);
        }
    }


    /**
     * Kept as a separate entry point because onRequestPermissionsResult starts the same work after
     * a late permission grant.
     */
    private void requestInitialWork() {
        requestKeyInfo();    // move to work00pworker
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /** Opens the pin screen, which closes this activity by the PINASKTYPE_KILL broadcast. */
    private void showPinLock() {
        // showPinLock can run from onCreate and again from onRequestPermissionsResult.
        // Unregistering first avoids a double registration. unregisterReceiver throws
        // IllegalArgumentException when the receiver is not registered, which is why the exception
        // is swallowed.
        try {
            unregisterReceiver(finishReceiver);
        } catch (Exception e) {}

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PINASKTYPE_KILL");
        // The pin screen broadcasts this action to close this activity. The receiver is
        // unregistered in onDestroy.
        registerReceiver(finishReceiver, intentFilter);

        // The boolean extra asks the pin screen to act as a lock. CLEAR_TOP reuses an existing pin
        // screen instance in the task instead of stacking a new one.
        Intent intent = new Intent(this, SC005Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("INTENT_EXTRA_KEY_NEED_PINLOCK", true);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Both loaders and the queue thread are released before super.onDestroy. The receiver is
        // removed as well, with the exception ignored in case showPinLock never registered it.
        imageLoader.destroy();
        secureImageLoader.destroy();

        try {
            queThread.stopWorker();
        } catch (Exception e2) {}

        try {
            unregisterReceiver(finishReceiver);
        } catch (Exception e) {}
        super.onDestroy();
    }


    /**
     * Registered only in showPinLock. Any broadcast with the matching action closes this screen
     * through the overridden finish.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * The dismiss is posted to the UI thread, so this can be called from any thread; any exception
     * from dismiss is ignored.
     */
    private void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    progressDialog.dismiss();
                }catch(Exception e){}
            }
        });
    }


    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try{
                        dismissProgress();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, 100);
        }
    };





    /*****************************************************************************
     *
     * work00zworker for delete box
     */
    private void requestDelete() {
        // The server result returns to onActivityResult under request code 10030, which hides the
        // delete button on success.
        Work00ZWorkerParam workerParam = new Work00ZWorkerParam();
        workerParam.value = transBoxCode;
        doTransBoxWork(10030, workerParam);
    }


    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Codes: 10013 means open box, 10018 means key info, 10023 means key release and 10030
            // means delete. In each, result code 1 returns quietly, and 2 closes the screen except
            // after a delete. Any other code shows a system error unless the activity was
            // restored.
            if (requestCode == 10013) {
                // open box
                if (resultCode == Activity.RESULT_OK) {
                    // The worker's result string is read from the returned intent and parsed into
                    // the matching result type before it is used.
                    String resultCodeString = Worker.readResultFromIntent(data);
                    Work00JResult result = new Work00JResult(resultCodeString);
                    showTransBoxContent(result);
                } else if (resultCode == 1) {
                    return;
                } else if (resultCode == 2) {
                    finish();
                } else {
                    // The error popup is suppressed on a restored instance.
                    if(!isRestored) {
                        String msg = activity.getResources().getString(R.string.errmsgSystemError);
                        showPopupNoti(activity, msg, null);
                    }
                }
            } else if (requestCode == 10018) {
                // key info
                if (resultCode == Activity.RESULT_OK) {
                    String resultCodeString = Worker.readResultFromIntent(data);
                    Work00PResult result = new Work00PResult(resultCodeString);
                    handleWork00PResult(result);
                } else if (resultCode == 1) {
                    return;
                } else if (resultCode == 2) {
                    finish();
                } else {
                    if(!isRestored) {
                        String msg = activity.getResources().getString(R.string.errmsgSystemError);
                        showPopupNoti(activity, msg, null);
                    }
                }
            } else if (requestCode == 10023) {
                // key release request
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // Any failure of the hook is ignored, so the released-key notice always
                        // follows.
                        TransBoxApplication.instance.reservedHookW();
                    } catch (Exception e) {
                    }

                    // Dismissing this notice closes the activity, so the screen ends after a
                    // successful release request.
                    showPopupNoti(activity, getResources().getString(R.string.keyReleased), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });

                } else if (resultCode == 1) {
                    return;
                } else if (resultCode == 2) {
                    finish();
                } else {
                    if(!isRestored) {
                        String msg = activity.getResources().getString(R.string.errmsgSystemError);
                        showPopupNoti(activity, msg, null);
                    }
                }
            } else if (requestCode == 10030) {
                // delete box
                if (resultCode == Activity.RESULT_OK) {
                    // After a successful delete the screen stays open. Only the delete button is
                    // hidden, so a second delete cannot be started.
                    deleteButton.setVisibility(View.GONE);
                    showPopupNoti(activity, getResources().getString(R.string.keyDeleted), null);
                } else if (resultCode == 1) {
                    return;
                } else if (resultCode == 2) {
                    // Unlike the other requests, result code 2 after a delete leaves the screen
                    // open.
                    return;
                } else {
                    if(!isRestored) {
                        String msg = activity.getResources().getString(R.string.errmsgSystemError);
                        showPopupNoti(activity, msg, null);
                    }
                }
            } else {
                // An unknown request code is handled like a failed result.
                if(!isRestored) {
                    String msg = activity.getResources().getString(R.string.errmsgSystemError);
                    showPopupNoti(activity, msg, null);
                }
            }
        } catch(Exception e) { showPopupNoti(activity, e, null);
        } catch (OutOfMemoryError e) { showPopupNoti(activity, getResources().getString(R.string.errmsgOutofMemoryError), null); }

    }


    @Override
    public void finish() {
        // Every finish call in this class, including the broadcast receiver's, closes without a
        // transition animation.
        super.finish();
        overridePendingTransition(0, 0);
    }




    /*****************************************************************************
     *
     * work00pworker for request open box
     */

    private String transBoxCode = "";
    /**
     * These defaults are overwritten in onCreate by getStringExtra, which may store null.
     */
    private String hc02Sq = "";
    private String hcCrSq = "";
    private String hcReSq = "";
    private String hcText = "";


    private void requestKeyInfo() {
        Work00PWorkerParam workerParam = new Work00PWorkerParam();

        // A non-empty box code wins. If it is empty and any one of the four HCSAY values is null
        // or empty, the request is sent with none of those fields set.
        if(transBoxCode != null && !transBoxCode.equals("")) {
            workerParam.transBoxCode = transBoxCode;
        } else {
            if(hc02Sq != null && hcCrSq != null && hcReSq != null && hcText != null &&
               !hc02Sq.equals("") && !hcCrSq.equals("") && !hcReSq.equals("") && !hcText.equals("")) {
                workerParam.hc02Sq = hc02Sq;
                workerParam.hcCrSq = hcCrSq;
                workerParam.hcReSq = hcReSq;
                workerParam.hcText = hcText;
            }
        }

        // The result returns to onActivityResult under code 10018 and is passed to
        // handleWork00PResult.
        doTransBoxWork(10018, workerParam);
    }

    /**
     * Decides the next step from the key-info result. A non-numeric Y0, K or H makes valueOf throw
     * NumberFormatException. The catch at the end only prints it, so no popup or request follows
     * and the content stays hidden.
     */
    private void handleWork00PResult(Work00PResult result) {
        try {
            String ownerId = result.getD();

            result.getF();
            int boxOpenRight = Integer.valueOf(result.getY0());
            Long.valueOf(result.getH());
            result.getJ();
            // The box code from the result replaces the one from the intent, so the open, release
            // and delete requests after this point send the server's value.
            transBoxCode= result.getA();
            // Boolean.valueOf yields true only for the text "true" in any letter case. Null or any
            // other text gives false.
            boolean keyCustodianAutoAnswerOnBox = Boolean.valueOf(result.getS());
            Integer.valueOf(result.getK());
            result.getZ1();
            boolean isCuratorked = Boolean.valueOf(result.getI());
            result.getP();
            // Checks run in this order: open right, then auto-answer, then the key-died flag, and
            // finally the release question. Example: Y0 "0", S "TRUE" and I "true" opens the box,
            // because the auto-answer check comes before the key-died check.
            if(1 == boxOpenRight) {
                requestOpenBox();
            } else if(keyCustodianAutoAnswerOnBox) {
                // open box
                requestOpenBox();
            } else if(isCuratorked) {
                showPopupNoti(activity, getResources().getString(R.string.keyDied), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            } else {
                String msg = activity.getResources().getString(R.string.questionKeyReleaseRequest);
                // The popup receives the owner id taken from result field D.
                final PopupKeyRequestQuestion popup = new PopupKeyRequestQuestion(activity, msg, ownerId);
                popup.setNoListener(new PopupKeyRequestQuestion.OnClickListenerButtonNo() {
                    @Override
                    public void onDeclined() {
                        try {
                            popup.dismiss();
                        } catch (Exception e) {}
                        finish();
                    }
                });
                popup.setYesListener(new PopupKeyRequestQuestion.OnClickListenerButtonYes() {
                    @Override
                    public void onAnswered(String place, String month, String day, String name) {
                        // The four answers go into the release request as the code maps them:
                        // place into opi, month into eco, day into profileName and name into
                        // requestThumbUrl. The result returns under code 10023.
                        Work00SWorkerParam workerParam = new Work00SWorkerParam();
                        workerParam.transBoxCode = transBoxCode;
                        workerParam.requestThumbUrl = name;
                        workerParam.eco = month;
                        workerParam.opi = place;
                        workerParam.profileName = day;
                        doTransBoxWork(10023, workerParam);
                    }
                });

                popup.setCancelable(false);     // blocked!!
                // setCancelable(false) stops back presses and outside touches from cancelling the
                // popup, so this listener fires only on an explicit cancel.
                popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });

                popup.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*****************************************************************************
     *
     * work00jworker
     */
    private void requestOpenBox() {
        // The result returns under code 10013, and on success it is decoded by
        // showTransBoxContent.
        Work00JWorkerParam workerParam = new Work00JWorkerParam();
        workerParam.transBoxCode = transBoxCode;
        doTransBoxWork(10013, workerParam);
    }


    /*****************************************************************************
     *
     * after decoding result
     */
    private void showTransBoxContent(Work00JResult result) throws Exception{
        // Lays out the opened box on the thread that delivers onActivityResult. The wait dialog is
        // dismissed in finally even when decoding or a view step throws. Exceptions propagate to
        // the catch in onActivityResult, which reports them in a popup.
        try{
            try{
                waitDlg = new WaitDlg(activity, "");
                waitDlg.setOwner(waitDlg);
                waitDlg.start();
            }catch (Exception e){}
            // Blocks the calling thread, which is the main thread when called from
            // onActivityResult, for 200 ms before decoding starts.
            try{Thread.sleep(200);}catch (InterruptedException e){}


            // Decodes the box with the core's PKI. A decoding failure throws out of this method.
            TransBoxOpen open = result.openBox(getTransBoxCore().getPki());
            open.getBoxId();
            // The title value serves three purposes: it is the key for the thumbnail image, the
            // extra sent to SC00RActivity, and the value compared with the config's getKeyC to
            // decide ownership.
            String installSeq = open.getTitle();
            open.getType();
            int categ = open.getStatus();
            String subTitle = open.getSummary(); // 소제목
            open.getPageCount();
            open.getLevel();
            open.getOpenTime();
            String expireTime = open.getExpireTime();
            long openedTime = open.getCreatedAt();
            boolean isLocked = open.isLocked();

            TransBoxDataText transBoxDataText  = open.getTextData();;
            List<TransBoxDataImage> transBoxDataImages = open.getImageList();
            List<TransBoxDataVideo> transBoxDataVideos = open.getVideoList();
            List<TransBoxDataDocName> docNameList = open.getDocNameList();
            List<TransBoxDataDoc>  docList = open.getDocList();
            List<TransBoxDataAudioName> audioNameList = open.getAudioNameList();
            List<TransBoxDataAudio>  audioList = open.getAudioList();

            // These content bytes are used only as the video thumbnail, and only when the video
            // list is non-empty.
            byte[] vidiothumb= open.getContent();

            String owner = open.getOwnerId();

            // Tapping the thumbnail opens SC00RActivity with the same title value. The listener
            // captures the local installSeq, which stays fixed after this point.
            TransBoxUtil.loadBoxImageFromActivity(this, installSeq, thumbnailView);
            thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Move to SC00R Activity

                    Intent intent = new Intent(activity, SC00RActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("INTENT_EXTRA_KEY_INSTALL_SEQ", installSeq);
                    startActivity(intent);
                }
            });

            // categ 2 (a locked box) picks the locked caption. Any other status picks the box info caption. In
            // both cases, replaceReservedMarkOnce then puts expireTime into the caption once.
            String title00 = "";
            if (categ == 2) {
                title00 = activity.getResources().getString(R.string.captionExpire);
            } else {
                title00 = activity.getResources().getString(R.string.captionBoxInfo);
            }
            title00 = replaceReservedMarkOnce(title00, expireTime);

            TextView titleView=(TextView)findViewById(R.id.textview_title);

            // setHtmlText renders the caption as HTML, so markup in the caption resource is
            // interpreted.
            utility.setHtmlText(titleView, title00);

            TextView subtitle1View = (TextView)findViewById(R.id.textview_subtitle_open_date);
            // The creation timestamp, not the open time, is formatted as the open date shown under
            // the title.
            String dateOpen = getTransBoxCore().formatDate(openedTime);
            subtitle1View.setText(dateOpen);


            // subtitle
            if(subTitle == null || subTitle.length() == 0) {
                subtitleView.setVisibility(View.GONE);
            } else {
                subtitleView.setText(subTitle);
                subtitleView.setVisibility(View.VISIBLE);
            }


            String name00 = "";
            // name00 stays "" when the profile lookup throws, and the labels built from it below
            // are then built from the empty string.
            try{
                name00 = getTransBoxCore().getProfile().getDisplayName();
            }catch (Exception e){}

            // The viewer counts as the owner when the box owner's id matches this install's sequence.
            // The same check is repeated below for each item.
            if(installSeq.equals(getTransBoxCore().getConfigData().getKeyC())) {
                isOwner = true;
            } else {
                isOwner = false;
            }

            // The description and the name line are filled only when the text is non-empty. The
            // owner sees no name line, while any other viewer sees the label built from their own
            // display name.
            if(transBoxDataText == null) {
                descriptionView.setVisibility(View.GONE);
            } else if(transBoxDataText.getText() == null || transBoxDataText.getText().length() == 0) {
                descriptionView.setVisibility(View.GONE);
            } else {
                try{
                    if(installSeq.equals(getTransBoxCore().getConfigData().getKeyC())) {
                        nameView.setText("");
                        nameView.setVisibility(View.GONE);
                    } else {
                        String date2 = utility.padWithTimestampLong(name00);
                        nameView.setText(date2);
                        nameView.setVisibility(View.VISIBLE);
                    }
                }catch (Exception nameEx) {
                    nameView.setText("");
                    nameView.setVisibility(View.GONE);
                }
                descriptionView.setText(transBoxDataText.getText());
            }



            // Every media section starts hidden and becomes visible only when a row is added to
            // it. An empty box therefore shows only the header and the text.
            imageListLayout.setVisibility(View.GONE);
            videoListLayout.setVisibility(View.GONE);
            docHeaderView.setVisibility(View.GONE);
            docListLayout.setVisibility(View.GONE);
            audioHeaderView.setVisibility(View.GONE);
            audioListLayout.setVisibility(View.GONE);

            // The box owner id is passed to each viewer as its anti-camera extra and decides the
            // overlay at the end of this method.
            final String ownerId = owner;
            // image list
            for (int position = 0; position < transBoxDataImages.size(); position++) {
                // The full image bytes are decoded through BitmapUtil.decodeSampled for the small
                // grid cell. The full list is what gets handed to the viewer on click.
                Bitmap bitmap = BitmapUtil.decodeSampled( transBoxDataImages.get(position).getData());
                final View view = activity.getLayoutInflater().inflate(R.layout.item_image_grid, null);
                final ImageView imageView = (ImageView) view.findViewById(R.id.secure_imageview);
                final TextView nameView = (TextView) view.findViewById(R.id.textview_image_name);

                imageView.setImageBitmap(bitmap);

                // The viewer gets a 1-based position: the first image, at loop index 0, opens as
                // position 1.
                final int position1 = position + 1;
                final List<TransBoxDataImage> imageList = transBoxDataImages;
                // The owner's click passes "" as the label and hides the name line. Any other
                // viewer's click passes the display-name label built below.
                if(installSeq.equals(getTransBoxCore().getConfigData().getKeyC())) {
                    isOwner = true;
                    nameView.setText("");
                    nameView.setVisibility(View.GONE);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            utility.showSecurePictures(imageList, position1, "", isOwner, ownerId);
                        }
                    });
                } else {
                    isOwner = false;
                    String date = utility.padWithTimestampLong(name00);
                    nameView.setText(date);
                    nameView.setVisibility(View.VISIBLE);


                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            utility.showSecurePictures(imageList, position1, date, isOwner, ownerId);
                        }
                    });
                }

                imageListLayout.addView(view);
                imageListLayout.setVisibility(View.VISIBLE);
            }


            // video thumb nail
            if (transBoxDataVideos != null && transBoxDataVideos.size() > 0 && vidiothumb != null) {

                // This branch runs only when the video list is non-empty and the content bytes
                // exist. A single cell is added, and it always plays the first video in the list.
                Bitmap bitmap = BitmapUtil.decodeSampled(vidiothumb);

                final View view = activity.getLayoutInflater().inflate(R.layout.item_video_grid, null);
                //  여기에 비디오 썸네일을 넣을 것임
                final ImageView imageView = (ImageView) view.findViewById(R.id.video_imageview);
                final TextView nameView = (TextView) view.findViewById(R.id.textview_image_name);


                imageView.setImageBitmap(bitmap);

                final byte[] videoData  = transBoxDataVideos.get(0).getData();

                // Same ownership rule as the image rows: the owner gets an empty label, any other
                // viewer gets the display-name label.
                if(installSeq.equals(getTransBoxCore().getConfigData().getKeyC())) {
                    isOwner = true;
                    nameView.setText("");
                    nameView.setVisibility(View.GONE);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openVideoPlayer(videoData, "", isOwner, ownerId);
                        }
                    });
                } else {
                    isOwner = false;
                    final String date = utility.padWithTimestampLong(name00);
                    nameView.setText(date);
                    nameView.setVisibility(View.VISIBLE);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openVideoPlayer(videoData, date, isOwner, ownerId);
                        }
                    });
                }

                videoListLayout.addView(view);
                videoListLayout.setVisibility(View.VISIBLE);
            }



            // document list
            for (int position = 0; position < docNameList.size(); position++) {
                // docList is read at the same index as docNameList, so it must hold at least as
                // many entries. A shorter list throws IndexOutOfBoundsException.
                TransBoxDataDocName docName = docNameList.get(position);
                TransBoxDataDoc doc = docList.get(position);
                final String docTitle = docName.getName();
                final byte[] docData = doc.getData();

                // Rows are plain TextViews built in code with the precomputed pixel padding.
                // Screen readers are told to skip them.
                TextView docButton = new TextView(activity);
                docButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                docButton.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                docButton.setBackgroundColor(ContextCompat.getColor(this, R.color.appColorBackground));
                docButton.setTextColor(ContextCompat.getColor(this, R.color.appColorText));
                docButton.setText(docTitle);
                docButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                docListLayout.addView(docButton);
                docListLayout.setVisibility(View.VISIBLE);
                docHeaderView.setVisibility(View.VISIBLE);



                // The owner opens the PDF with an empty watermark. Any other viewer gets the
                // display-name label as the watermark.
                if( installSeq.equals(getTransBoxCore().getConfigData().getKeyC())) {
                    isOwner = true;
                    docButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openPdfViewer(docData, docTitle, "", isOwner, ownerId);
                        }
                    });
                } else {
                    isOwner = false;
                    final String date = utility.padWithTimestampLong(name00);
                    docButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openPdfViewer(docData, docTitle, date, isOwner, ownerId);
                        }
                    });
                }


            }

            // audio list
            for (int position = 0; position < audioNameList.size(); position++) {
                // Audio rows have no owner branch: openAudioPlayer receives only the bytes and the
                // title, with no watermark or owner id.
                TransBoxDataAudioName audioName = audioNameList.get(position);
                TransBoxDataAudio audio = audioList.get(position);
                final String audioTitle = audioName.getName();
                final byte[] audioData = audio.getData();

                TextView audioButton = new TextView(activity);
                audioButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                audioButton.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                audioButton.setBackgroundColor(ContextCompat.getColor(this, R.color.appColorBackground));
                audioButton.setTextColor(ContextCompat.getColor(this, R.color.appColorText));
                audioButton.setText(audioTitle);
                audioButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                audioListLayout.addView(audioButton);
                audioListLayout.setVisibility(View.VISIBLE);
                audioHeaderView.setVisibility(View.VISIBLE);

                audioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAudioPlayer(audioData, audioTitle);
                    }
                });
            }

            // delete button
            if (!isLocked) {
                // Only an unlocked box offers deletion. Choosing yes sends the delete request, and
                // its result comes back under code 10030.
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String msg = activity.getResources().getString(R.string.questionDeleteRequest);
                        final PopupQuestion popup = new PopupQuestion(activity, msg);
                        popup.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
                            @Override
                            public void onClickButtonNo() {
                                try {
                                    popup.dismiss();
                                } catch (Exception e) {}
                            }
                        });
                        popup.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
                            @Override
                            public void onClickButtonYes() {
                                requestDelete();
                            }
                        });

                        popup.setCancelable(false);     // blocked!!
                        popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {

                            }
                        });

                        popup.show();

                    }
                });
            } else {
                deleteButton.setVisibility(View.GONE);
            }
            // Shown only after every section has been filled. An exception earlier in this method
            // leaves the content hidden.
            contentLayout.setVisibility(View.VISIBLE);


            /***********************************************************************************
             * anti camera
             ***********************************************************************************/
            if (!isOwner) {
                // Only an owner id of "Y" adds an overlay, with a blur radius in dp chosen by
                // content: 35 for any images, else 10 for a shown video, else 15 for text alone.
                // Example: text plus one document gets no overlay, because the text-only case
                // needs zero documents and zero audio.
                if (owner != null && owner.equals("Y")) {
                    if (transBoxDataImages.size() > 0) {
                        setupBlurOverlay(35);
                    } else if (transBoxDataVideos != null && transBoxDataVideos.size() > 0 && vidiothumb != null) {
                        setupBlurOverlay(10);
                    } else if (docNameList.size() <= 0 && audioNameList.size() <= 0 &&
                            transBoxDataText != null && transBoxDataText.getText() != null && transBoxDataText.getText().length() != 0) {
                        // text only
                        setupBlurOverlay(15);
                    }
                }
                else if (owner != null && owner.equals("N")) {
                    // no overlay
                }
            }

        } finally{
            try{
                if(waitDlg != null) {
                    // Runs on success and on failure alike, and clearing the field lets a later
                    // call start a fresh dialog.
                    WaitDlg.dismissAndQuitNoContext(waitDlg);
                    waitDlg = null;
                }
            }catch (Exception e){}
        }
    }

    /**
     * The PDF bytes travel through a static field, and the intent carries only small extras. The
     * installSeq parameter receives the label from showTransBoxContent and is sent as the
     * watermark. The owner parameter is sent as the anti-camera extra.
     */
    private void openPdfViewer(byte[] data, String fileName, String installSeq, boolean isOwner, String owner) {
        // The static field is set before startActivity, so it is already populated when the viewer
        // is launched.
        PDFVIEWActivity.pendingPdfData = data;
        Intent intent2 = new Intent(activity, PDFVIEWActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent2.putExtra("INTENT_EXTRA_KEY_DISPLAYTYPE", "INTENT_EXTRA_KEY_DISPLAYTYPE_VALUE_BYTE");
        intent2.putExtra("INTENT_EXTRA_KEY_DISPLAYTYPE_FILE_NAME", fileName);
        intent2.putExtra("INTENT_EXTRA_KEY_WATERMARK", installSeq);
        intent2.putExtra("INTENT_EXTRA_KEY_ISMYBOX", isOwner);
        intent2.putExtra("INTENT_EXTRA_KEY_ANTI_CAMERA", owner);

        startActivity(intent2);
    }

    /**
     * Same hand-off as the PDF viewer, with only the file name as an extra.
     */
    private void openAudioPlayer(byte[] data, String fileName) {
        AudioPlayerActivity.pendingAudioData = data;
        Intent intent3 = new Intent(activity, AudioPlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent3.putExtra("INTENT_EXTRA_KEY_AUDIO_FILENAME", fileName);

        startActivity(intent3);
    }

    /**
     * Same hand-off again, adding the watermark label, the ownership flag and the owner id as
     * extras.
     */
    private void openVideoPlayer(byte[] data, String installSeq, boolean isOwner, String owner) {
        VideoPlayerActivity.pendingVideoData = data;
        Intent intent3 = new Intent(this, VideoPlayerActivity.class);
        intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent3.putExtra("INTENT_EXTRA_KEY_WATERMARK", installSeq);
        intent3.putExtra("INTENT_EXTRA_KEY_ISMYBOX", isOwner);
        intent3.putExtra("INTENT_EXTRA_KEY_ANTI_CAMERA", owner);

        startActivity(intent3);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        try {
            // Both calls ignore every exception, including the NullPointerException thrown when
            // the application context is null.
            getTransBoxApplicationContext().getEasyBox().unlockShow();
        } catch (Exception e) {
        }
        try {
            getTransBoxApplicationContext().getEasyBox().skipNextShow();
        } catch (Exception e) {
        }

        // Only the storage request code is handled here. Every other code goes to the superclass.
        if (PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE == requestCode) {
            int result = ContextCompat.checkSelfPermission(activity, permission.WRITE_EXTERNAL_STORAGE);
            boolean success = (result == PackageManager.PERMISSION_GRANTED);

            // Once the permission is granted, the pin lock check and the key request start, which
            // were skipped in onCreate.
            if (success) {
                // Unlike onCreate, this check does not look at isRestored, so a grant after
                // recreation can still open the pin screen.
                if(getTransBoxApplicationContext() == null ||
                        (getTransBoxApplicationContext().isTransBoxReady() == true &&
                         getTransBoxApplicationContext().getTransBoxAl().getUserKey() != null &&
                         getTransBoxApplicationContext().isPinLockOn())) {
                    showPinLock();
                }
                requestInitialWork();
                return;
            }

            boolean isDenied = false;
            boolean isNeverShow = false;
            // For the storage entry, a true rationale flag counts as denied. A permission that is
            // still not granted counts as denied when mShouldShow is true and as never-show
            // otherwise.
            for (String p : permissions) {
                if (p == null) {
                    continue;
                }

                if (p.equals(permission.WRITE_EXTERNAL_STORAGE)) {
                    // shouldShowRequestPermissionRationale returns true after a refusal made
                    // without the "don't ask again" choice.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, p)) {

                        isDenied = true;
                    } else if (ActivityCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                        if (mShouldShow) {
                            isDenied = true;
                        } else {
                            isNeverShow = true;
                        }

                    }
                }
            }

            // A denial shows a notice and then closes the screen. The never-show case offers the
            // settings prompt instead. When neither flag is set, nothing happens and the screen
            // stays open with its content hidden.
            if (isDenied) {
                showPopupNoti(this, getResources().getString(R.string.errmsgPermissionDeniedOnWriteStorage), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            } else if (isNeverShow) {

                String msg = getResources().getString(R.string.settingsStoragePermission);
                isShowGotoPermission(msg);
            }
        } else {
            // Codes other than the storage request are passed to the superclass handler.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // for anti-camera
    private void setupBlurOverlay(int _examplePercentage) {

        // The parameter is a blur radius in dp, converted to pixels for RealtimeBlurView. Example:
        // 35 on a density 2.0 display gives 70 px.
        blurLayout = (RelativeLayout) activity.findViewById(R.id.blurLayout);
        blurLayout.setVisibility(View.VISIBLE);
        blurView = (RealtimeBlurView) activity.findViewById(R.id.blurView);
        blurView.setBlurRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                _examplePercentage, getResources().getDisplayMetrics()));

        blurView.setVisibility(View.VISIBLE);

        multiTouchCanvas = (MultiTouchCanvas) findViewById(R.id.multiTouchCanvas);

        // The canvas starts hidden, and its touch reports arrive in onTouchStateChanged.
        multiTouchCanvas.setStatusListener(this);
        multiTouchCanvas.setVisibility(View.GONE);

        toggleButton = (Button) findViewById(R.id.toggleButton);
        // An alpha of 128 out of 255 draws the button background at about half opacity.
        toggleButton.getBackground().setAlpha(128);
        toggleButton.setVisibility(View.VISIBLE);
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMultiTouchCanvas();
            }
        });

        toggleImageButton = (ImageButton) findViewById(R.id.toggleImageButton);
        // The image button starts hidden. The toggle and the touch callback show it again.
        toggleImageButton.setVisibility(View.GONE);
        toggleImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMultiTouchCanvas();
            }
        });
    }


    @Override
    public void onTouchStateChanged(boolean isMonochrome, List<Point> points,  int totalAreaPixel, int easyOverLapPixel, int overLapPercent) {
        // Only isMonochrome is used here. While it is true, the blur and the image button are
        // hidden; otherwise both are shown.
        if (isMonochrome) {
            blurView.setVisibility(View.GONE);
            toggleImageButton.setVisibility(View.GONE);
        }
        else {
            blurView.setVisibility(View.VISIBLE);
            toggleImageButton.setVisibility(View.VISIBLE);
        }
    }

    private void toggleMultiTouchCanvas() {

        // Toggling swaps the two buttons. With the canvas visible the image button shows; with it
        // hidden the text button shows, with its caption reset from resources.
        if (multiTouchCanvas.getVisibility() == View.VISIBLE) {
            multiTouchCanvas.setVisibility(View.GONE);
            toggleButton.setText(getResources().getString(R.string.blurButton));
            toggleButton.setVisibility(View.VISIBLE);
            toggleImageButton.setVisibility(View.GONE);

        } else {
            multiTouchCanvas.setVisibility(View.VISIBLE);
            toggleButton.setVisibility(View.GONE);
            toggleImageButton.setVisibility(View.VISIBLE);
        }
    }
}
