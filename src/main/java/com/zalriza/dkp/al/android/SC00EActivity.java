/*
 * Shows one transbox, picked by the code in the launching intent: it asks for the box's contents
 * through doTransBoxWorkWithGuide and draws the decoded result in onActivityResult. The result
 * fills text, image, video, document and audio sections and decides whether the current user
 * counts as owner. For non-owners it adds a watermark string, and when the anti-camera flag is "Y"
 * it adds a blur overlay that lifts while the touch canvas reports a multi-touch. Owner menu
 * entries open other screens or send a delete request, and the report button sends its own
 * request; each request code is handled by the matching case in onActivityResult. A broadcast
 * receiver marks the screen stale so that the next onResume clears the lists and loads the box
 * again.
 */
package com.zalriza.dkp.al.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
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
import com.zalriza.dkp.al.android.common.db.DBProvider;
import com.zalriza.dkp.al.android.common.pdfview.PDFVIEWActivity;
import com.zalriza.dkp.al.android.common.picload.PictureLoader;
import com.zalriza.dkp.al.android.common.popup.PopupQuestion;
import com.zalriza.dkp.al.android.common.processdlg.Progress;
import com.zalriza.dkp.al.android.common.quethread.QueThread;
import com.zalriza.dkp.al.android.common.quethread.QueThreadInfoObj;
import com.zalriza.dkp.al.android.common.videoplayer.VideoPlayerActivity;
import com.zalriza.dkp.al.android.transboxwork.Work00JWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00MWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00ZWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Worker;
import com.zalriza.dkp.al.android.util.BitmapUtil;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.work.TransBoxConfigData;
import com.zalriza.dkp.al.android.work.box.TransBoxDataAudio;
import com.zalriza.dkp.al.android.work.box.TransBoxDataAudioName;
import com.zalriza.dkp.al.android.work.box.TransBoxDataDoc;
import com.zalriza.dkp.al.android.work.box.TransBoxDataDocName;
import com.zalriza.dkp.al.android.work.box.TransBoxDataImage;
import com.zalriza.dkp.al.android.work.box.TransBoxDataText;
import com.zalriza.dkp.al.android.work.box.TransBoxDataVideo;
import com.zalriza.dkp.al.android.work.box.TransBoxOpen;
import com.zalriza.dkp.al.android.work.result.Work00JResult;
import com.zalriza.dkp.al.android.common.processdlg.WaitDlg;

import java.util.ArrayList;
import java.util.List;

public class SC00EActivity extends BasicAppCompatActivity implements MultiTouchCanvas.MultiTouchStatusListener {

    private Activity activity;

    private PictureLoader cachedImageLoader;
    private PictureLoader networkImageLoader;

    private RelativeLayout blurPanel;
    private MultiTouchCanvas touchCanvas;
    private RealtimeBlurView blurView;
    private Button toggleButton;
    private ImageButton overlayButton;

    private Utility utility;
    private Progress progressDialog;

    private ImageButton menuButton;

    private LinearLayout resultLayout;
    private RelativeLayout overlayLayout;

    private ImageView installImage;
    private TextView badgeText;
    private TextView statusText;
    private TextView bodyText;
    private TextView subtitleText;

    /**
     * Set only by refreshReceiver and cleared only in onResume, so a broadcast that arrives while
     * the screen is in the background causes exactly one reload when the screen comes back.
     */
    private boolean needsRefresh = false;

    private LinearLayout imageContainer;
    private LinearLayout videoContainer;
    private TextView docHeader;
    private LinearLayout docContainer;
    private TextView audioHeader;
    private LinearLayout audioContainer;

    private Button backButton;
    private Button deleteButton;

    private QueThread queThread;
    private Handler handler;
    /**
     * Created only on the successful 10013 path in onActivityResult. Every result branch dismisses
     * it when it is non-null and then sets it back to null, so a branch that runs later never
     * dismisses the same dialog twice.
     */
    private WaitDlg waitDialog = null;

    /**
     * Starts as "?" and is replaced in onCreate by the intent extra, which is null when the caller
     * left it out. The same value is sent with every request and passed on to each child screen.
     */
    private String transboxCode = "?";
    /**
     * Decided while the 10013 result is handled. It controls the watermark, the menu entries, the
     * expiry and marked rows, the badge and the blur overlay. The shown code never sets it back to
     * false.
     */
    private boolean isOwner = false;
    /**
     * Filled from getCoverUrl of the opened box and used only when building the share text, so
     * before the first load completes a share sends an empty link.
     */
    private String shareLink = "";
    /**
     * Filled from getSummary. It is shown in the status row and also used as the first part of the
     * share message.
     */
    private String statusLabel = "?";

    /**
     * Filled from getStatus of the opened box. The value 2 turns on the key-request and publish
     * menu entries and picks a different install label, and any other value, including the
     * starting -1, hides those entries.
     */
    private int installType = -1;
    /**
     * Both paddings are converted from dp to pixels once in onCreate (28 dp and 10 dp) and reused
     * for every document and audio row, so rows created later match the device density.
     */
    private int horizontalPadding = 0;
    private int verticalPadding = 0;

    /**
     * A new dialog is built each time the menu button is tapped. The delayed menu actions dismiss
     * whichever dialog this field holds at that moment.
     */
    public Dialog moreDialog;

    /**
     * Sets up views and listeners, registers the refresh receiver and then schedules the first
     * detail request 100 ms later. The request runs through the handler, so an exception it throws
     * is printed rather than crashing onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        handler = new Handler();

        setContentView(R.layout.sc00e_main2);
        // 화면 캡처 방지
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // getStringExtra returns null when the extra is missing, and that null then flows into
        // every request parameter and child intent.
        transboxCode = getIntent().getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE");

        utility = new Utility(activity);
        queThread = new QueThread(activity, activity.getApplicationContext());

        // Both loaders point at the same cache folder but differ in their source, cache and height
        // settings. Each must be destroyed in onDestroy.
        cachedImageLoader = new PictureLoader(activity, "transbox/image/cacheimg", "CACHE_AND_INTERNET", "FRAG", "CACHE",
                "NO_HEIGHT_CONTROL", "HUMAN");
        networkImageLoader = new PictureLoader(activity, "transbox/image/cacheimg", "INTERNET_ONLY", "FRAG", "NO_CACHE",
                "HEIGHT_CONTROL", "SECURE");

        ImageButton backBtn = findViewById(R.id.ibtn_logo);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        menuButton = findViewById(R.id.ibtn_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu();
            }
        });
        // INVISIBLE rather than GONE keeps the button's space in the header, so the layout does
        // not shift when ownership is known and the button becomes visible.
        menuButton.setVisibility(View.INVISIBLE); // if myBox: VISIBLE

        // The result area and the overlay stay hidden until a 10013 result has been drawn, so a
        // failed or cancelled load leaves only the header on screen.
        resultLayout = findViewById(R.id.linear_result);
        resultLayout.setVisibility(View.GONE);

        overlayLayout = findViewById(R.id.relative_overlay);
        overlayLayout.setVisibility(View.GONE);

        installImage = findViewById(R.id.iv_install);

        badgeText = findViewById(R.id.tv_as_badge);
        badgeText.setVisibility(View.GONE);

        statusText = findViewById(R.id.t_status);
        bodyText = findViewById(R.id.tv_body_text);

        subtitleText = findViewById(R.id.tv_subtitle);

        backButton = findViewById(R.id.btn_back);
        deleteButton = findViewById(R.id.btn_delete);

        imageContainer = (LinearLayout) activity.findViewById(R.id.llayout_images);
        videoContainer = (LinearLayout) activity.findViewById(R.id.llayout_videos);

        docHeader = activity.findViewById(R.id.t_doc_header);
        docHeader.setVisibility(View.GONE);
        docContainer = (LinearLayout) activity.findViewById(R.id.llayout_docs);

        audioHeader = activity.findViewById(R.id.t_audio_header);
        audioHeader.setVisibility(View.GONE);
        audioContainer = (LinearLayout) activity.findViewById(R.id.llayout_audios);

        // The bottom back button and the logo button both just finish the activity. No result code
        // is set, unlike the delete flow, which finishes with 99.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SC00EActivity.this.finish();
            }
        });

        // Registered here and unregistered in onDestroy. It listens for the "backdo" action, whose
        // handler only looks at the "Type" extra.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalriza.dkp.al.android.each.receiver.backdo");
        registerReceiver(refreshReceiver, filter);

        horizontalPadding = utility.dpToPx(28);
        verticalPadding = utility.dpToPx(10);

        // The first load is posted with a 100 ms delay rather than called directly, so it starts
        // after onCreate returns and the content view has been attached.
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    requestDetail();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    /**
     * Request code 10013 is the one the first case of onActivityResult expects. Changing it on
     * either side breaks the hand-off of the box contents.
     */
    private void requestDetail() {
        Work00JWorkerParam p = new Work00JWorkerParam();
        p.transBoxCode = transboxCode;
        doTransBoxWorkWithGuide(10013, p);
    }

    /**
     * Reloads only when refreshReceiver has set needsRefresh. The first onResume after onCreate
     * finds it false, so it does not add a second load on top of the one posted from onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (this.needsRefresh) {
            this.needsRefresh = false;

            // 리소스 해제 및 UI 초기화
            try {
                // The drawing code in onActivityResult appends rows but never removes old ones, so
                // these containers must be emptied before the reload. Otherwise every attachment
                // would appear twice. Each block has its own try so that one failure does not stop
                // the others.
                if (imageContainer != null) {
                    imageContainer.removeAllViews();
                    imageContainer.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }

            try {
                if (videoContainer != null) {
                    videoContainer.removeAllViews();
                    videoContainer.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }

            try {
                if (docContainer != null) {
                    docContainer.removeAllViews();
                    docContainer.setVisibility(View.GONE);
                }
                if (docHeader != null) {
                    docHeader.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }

            try {
                if (audioContainer != null) {
                    audioContainer.removeAllViews();
                    audioContainer.setVisibility(View.GONE);
                }
                if (audioHeader != null) {
                    audioHeader.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }

            // 100ms 후 데이터 다시 요청
            handler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        requestDetail();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 100);
        }
    }

    /**
     * Releases the loaders, the queue thread and the receiver, with each risky step wrapped so
     * that super.onDestroy is always reached.
     */
    @Override
    protected void onDestroy() {
        cachedImageLoader.destroy();
        networkImageLoader.destroy();

        // queuethread 종료하고
        try {
            // stopWorker is wrapped in a try, so a failure here does not stop the receiver from
            // being unregistered.
            queThread.stopWorker();
        } catch (Exception e) {
        }
        // 리시버 해제하고..
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. The catch keeps that from blocking super.onDestroy.
            unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
        }
        // 엑티비티 종료
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds a fresh dialog each time and reads isOwner and installType as they are at that
     * moment, so opening the menu before the first load shows the non-owner version. Every action
     * is posted 50 ms later through the handler, and the menu is dismissed only when the action
     * does not throw.
     */
    private void showMoreMenu() {
        // 대화상자 생성
        moreDialog = new Dialog(activity);
        // 표제 보이지 않도록
        moreDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 대화상자의 내용뷰 표시
        moreDialog.setContentView(R.layout.sc00e_main);

        moreDialog.getWindow().setDimAmount(0.6f); // 배경 어둡게 설정
        moreDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The gravity is set on the window attributes before show(), which places the menu at the
        // top-right corner rather than in the centre.
        moreDialog.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.RIGHT; // 오른쪽 상단에 배치
        moreDialog.setCanceledOnTouchOutside(true);

        RelativeLayout baseLayout = moreDialog.findViewById(R.id.relative_baseLayout);
        // The share action is wired for every user, owner or not. If shareTransBox throws, the
        // method returns early and the menu stays open.
        baseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            shareTransBox();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        try {
                            moreDialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                }, 50);
            }
        });

        LinearLayout llayoutDelete = moreDialog.findViewById(R.id.llayout_delete);
        LinearLayout llayoutDetail = moreDialog.findViewById(R.id.llayout_detail);
        LinearLayout llayoutKeyRequest = moreDialog.findViewById(R.id.llayout_copyCount);
        LinearLayout llayoutPublish = moreDialog.findViewById(R.id.llayout_publish);
        LinearLayout llayoutModify = moreDialog.findViewById(R.id.llayout_modify);

        // Only owners get listeners on the five owner entries. Non-owners fall through to the else
        // branch, which hides all five.
        if (isOwner) {
            llayoutDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a yes/no question and dismisses the menu right after showing it. Only
                    // "yes" sends the delete request, and "no" just closes the question.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                String msg = activity.getResources().getString(R.string.sc00e_msg_str159);

                                PopupQuestion question = new PopupQuestion(activity, msg);

                                question.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
                                    public void onClickButtonNo() {
                                        try {
                                            question.dismiss();
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                question.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
                                    public void onClickButtonYes() {
                                        // Sends request 10016. Its success case in
                                        // onActivityResult removes the box from local storage and
                                        // closes this screen.
                                        requestDelete();
                                    }
                                });
                                // Not cancelable, so the back key cannot close the question; the
                                // user must answer yes or no. The empty cancel listener does
                                // nothing.
                                question.setCancelable(false);
                                question.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface arg0) {
                                    }
                                });
                                question.show();

                                moreDialog.dismiss();

                            } catch (Exception e) {
                            }
                        }
                    }, 50);
                }
            });

            llayoutDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                // Each navigation entry passes the same transbox code under one
                                // extra key. FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance
                                // of the target screen in this task instead of stacking a new one.
                                Intent i = new Intent(activity, SC00FActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", transboxCode);
                                startActivity(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            try {
                                moreDialog.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    }, 50);
                }
            });

            // The key-request and publish entries are wired and shown only when installType is 2,
            // and hidden for any other status.
            if (2 == installType) {
                llayoutKeyRequest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    Intent i = new Intent(activity, SC00GActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    i.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", transboxCode);
                                    startActivity(i);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                                try {
                                    moreDialog.dismiss();
                                } catch (Exception e) {
                                }
                            }
                        }, 50);
                    }
                });
                llayoutKeyRequest.setVisibility(View.VISIBLE);

                llayoutPublish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    Intent i = new Intent(activity, SC01AActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    i.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", transboxCode);
                                    startActivity(i);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                                try {
                                    moreDialog.dismiss();
                                } catch (Exception e) {
                                }
                            }
                        }, 50);
                    }
                });
                llayoutPublish.setVisibility(View.VISIBLE);
            } else {
                llayoutKeyRequest.setVisibility(View.GONE);
                llayoutPublish.setVisibility(View.GONE);
            }

            // Modify is available to every owner, whatever the value of installType.
            llayoutModify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                Intent i = new Intent(activity, SC01BActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", transboxCode);
                                startActivity(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            try {
                                moreDialog.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    }, 50);
                }
            });
        } else {
            // Non-owners see only the share area, since all five owner entries are removed from
            // the layout.
            llayoutDelete.setVisibility(View.GONE);
            llayoutDetail.setVisibility(View.GONE);
            llayoutKeyRequest.setVisibility(View.GONE);
            llayoutPublish.setVisibility(View.GONE);
            llayoutModify.setVisibility(View.GONE);
        }

        moreDialog.show();
    }

    /**
     * Posts the dismiss to the UI thread so that callers on any thread can use it. Any exception
     * from the dismiss is swallowed.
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

    /**
     * On cancel it waits 100 ms through the handler and then calls dismissProgress. The delay lets
     * the cancel finish before the dismiss runs.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
            handler.postDelayed(new Runnable() {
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
     * Request code 10030 is the one handled by the report case of onActivityResult, which hides
     * the report button when the request succeeds.
     */
    private void requestReport() {
        Work00ZWorkerParam p = new Work00ZWorkerParam();
        p.value = transboxCode;
        doTransBoxWork(10030, p);
    }

    /**
     * Sends each request code to its own handler. For every code, RESULT_OK does the real work,
     * result code 1 only closes the wait dialog, and any other code shows a generic notice. Result
     * code 2 finishes the screen only for 10013. Every path that can leave the wait dialog open
     * ends by dismissing it and setting it to null.
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent retIntent) {
        super.onActivityResult(requestCode, resultCode, retIntent);
        switch (requestCode) {
            // Draws the whole screen from the box result. Any exception shows a popup, and an
            // OutOfMemoryError shows a fixed message, so a partial draw can remain on screen.
            case 10013: // doTransBoxWorkWithGuide 호출한 후
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        try {
                            // The wait dialog is started before parsing so the user sees progress
                            // while the result is decoded and images are decoded. A failure to
                            // start it is ignored.
                            this.waitDialog = new WaitDlg(activity, "");
                            this.waitDialog.setOwner(this.waitDialog);
                            this.waitDialog.start();
                        } catch (Exception e) {
                        }

                        try {
                            // Pauses 200 ms after the wait dialog starts and before the result is
                            // read from the intent.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                        }

                        // 상자 열기 결과
                        String result = Worker.readResultFromIntent(retIntent);
                        // The result string read from the intent is parsed, then opened with the
                        // PKI from the transbox core. If either step throws, the outer catch shows
                        // a popup and nothing below runs.
                        Work00JResult r = new Work00JResult(result);
                        TransBoxOpen transBoxOpen = r.openBox(getTransBoxCore().getPki());
                        transBoxOpen.getBoxId();

                        String title = transBoxOpen.getTitle();
                        transBoxOpen.getType();
                        // Several getters above are called and their values dropped. Only the
                        // values stored in fields or locals here are used later on the screen.
                        installType = transBoxOpen.getStatus();
                        statusLabel = transBoxOpen.getSummary();
                        transBoxOpen.getPageCount();
                        transBoxOpen.getLevel();
                        transBoxOpen.getOpenTime();
                        String expireTimePolicy = transBoxOpen.getExpireTime();
                        long createdAt = transBoxOpen.getCreatedAt();
                        boolean locked = transBoxOpen.isLocked();
                        TransBoxDataText textData = transBoxOpen.getTextData();
                        List<TransBoxDataImage> imageList = transBoxOpen.getImageList();
                        List<TransBoxDataVideo> videoList = transBoxOpen.getVideoList();
                        List<TransBoxDataDocName> docNameList = transBoxOpen.getDocNameList();
                        List<TransBoxDataDoc> docList = transBoxOpen.getDocList();
                        List<TransBoxDataAudioName> audioNameList = transBoxOpen.getAudioNameList();
                        List<TransBoxDataAudio> audioList = transBoxOpen.getAudioList();
                        byte[] content = transBoxOpen.getContent();

                        // The shown code uses the four values below as follows: type2 as the
                        // expiry policy ("MANUAL", "1YEAR", …), user_sequence as the time shown
                        // for those policies, position as the "Y"/"N" anti-camera flag, and rare
                        // as the "Y" badge flag.
                        shareLink = transBoxOpen.getCoverUrl();

                        String type2 = transBoxOpen.getOwnerName();
                        long user_sequence = transBoxOpen.getUpdatedAt();
                        String position = transBoxOpen.getOwnerId();
                        String rare = transBoxOpen.getSignature();

                        // A final copy of the title is needed because the click listener for the
                        // box image captures it.
                        final String installKeyword = title;

                        // 현재 접속한 사용자가 소유자인지 체크.
                        TransBoxConfigData configData = getTransBoxCore().getConfigData();
                        // isOwner becomes true when the box title string equals getKeyC() of the
                        // config data. A title of null would throw here and end in the generic
                        // error popup.
                        String collectedUserKey = configData.getKeyC();
                        // Ownership is decided by comparing the owner's id with the configured key.
                        // isOwner is only ever set to true, never reset, so a later reload cannot
                        // take ownership away.
                        if (title.equals(collectedUserKey)) {
                            isOwner = true;
                        }

                        TextView txtHeader = findViewById(R.id.t_expire);
                        String stringInstallType = activity.getResources().getString(R.string.sc00e_stringinstalltype_str173);
                        // The expire-time policy string is put into the resource template through
                        // replaceReservedMarkOnce before it is set as HTML text.
                        stringInstallType = replaceReservedMarkOnce(stringInstallType, expireTimePolicy);
                        utility.setHtmlText(txtHeader, stringInstallType);

                        // The box image is loaded by title. Tapping it opens the install screen
                        // with the title as its sequence extra.
                        TransBoxUtil.loadBoxImageFromActivity(this, title, this.installImage);
                        this.installImage.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent i = new Intent(activity, SC00RActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.putExtra("INTENT_EXTRA_KEY_INSTALL_SEQ", installKeyword);
                                startActivity(i);
                            }
                        });

                        // Status 2 uses the str174 template and any other status uses str175, and
                        // both receive the same expire-time value.
                        if (2 == installType) {
                            stringInstallType = activity.getResources().getString(R.string.sc00e_stringinstalltype_str174);
                        } else {
                            stringInstallType = activity.getResources().getString(R.string.sc00e_stringinstalltype_str175);
                        }
                        stringInstallType = replaceReservedMarkOnce(stringInstallType, expireTimePolicy);

                        TextView txtInstall = findViewById(R.id.t_install);
                        utility.setHtmlText(txtInstall, stringInstallType);

                        TextView txtApprovedAt = findViewById(R.id.tv_approved_at);
                        // createdAt is formatted by the transbox core and shown as the approval
                        // time for owners and non-owners alike.
                        String stringApprovedAt = getTransBoxCore().formatDateTime(createdAt);
                        txtApprovedAt.setText(stringApprovedAt);

                        // Owners see the expiry row and non-owners have it removed. Inside, the
                        // time-based policies (1YEAR, 1MONTH, 1WEEK, 1DAY, 1HOUR, 10MIN) all show
                        // the formatted user_sequence. "SOON" shows the str51 text, and "MANUAL",
                        // any unknown value or null shows the str48 text.
                        if (isOwner) {
                            TextView txtRemainTime = findViewById(R.id.tv_expire_time_info);
                            String stringRemainTime = activity.getResources().getString(R.string.fragmentmybox_titleexpirydateboxtype_str49);
                            if (null != type2) {
                                if (type2.equals("MANUAL")) {
                                    stringInstallType = activity.getResources().getString(R.string.fragmentmybox_str_str48);
                                    stringRemainTime = replaceReservedMarkOnce(stringRemainTime, stringInstallType);
                                    utility.setHtmlText(txtRemainTime, stringRemainTime);
                                } else if (type2.equals("1YEAR")) {
                                    stringInstallType = getTransBoxCore().formatDateTime(user_sequence);
                                    stringRemainTime = replaceReservedMarkOnce(stringRemainTime, stringInstallType);
                                    utility.setHtmlText(txtRemainTime, stringRemainTime);
                                } else if (type2.equals("1MONTH")) {
                                    stringInstallType = getTransBoxCore().formatDateTime(user_sequence);
                                    stringRemainTime = replaceReservedMarkOnce(stringRemainTime, stringInstallType);
                                    utility.setHtmlText(txtRemainTime, stringRemainTime);
                                } else if (type2.equals("1WEEK")) {
                                    stringInstallType = getTransBoxCore().formatDateTime(user_sequence);
                                    stringRemainTime = replaceReservedMarkOnce(stringRemainTime, stringInstallType);
                                    utility.setHtmlText(txtRemainTime, stringRemainTime);
                                } else if (type2.equals("1DAY")) {
                                    stringInstallType = getTransBoxCore().formatDateTime(user_sequence);
                                    stringRemainTime = replaceReservedMarkOnce(stringRemainTime, stringInstallType);
                                    utility.setHtmlText(txtRemainTime, stringRemainTime);
                                } else if (type2.equals("1HOUR")) {
                                    stringInstallType = getTransBoxCore().formatDateTime(user_sequence);
                                    stringRemainTime = replaceReservedMarkOnce(stringRemainTime, stringInstallType);
                                    utility.setHtmlText(txtRemainTime, stringRemainTime);
                                } else if (type2.equals("10MIN")) {
                                    stringInstallType = getTransBoxCore().formatDateTime(user_sequence);
                                    stringRemainTime = replaceReservedMarkOnce(stringRemainTime, stringInstallType);
                                    utility.setHtmlText(txtRemainTime, stringRemainTime);
                                } else if (type2.equals("SOON")) {
                                    stringInstallType = activity.getResources().getString(R.string.fragmentmybox_str_str51);
                                    stringRemainTime = replaceReservedMarkOnce(stringRemainTime, stringInstallType);
                                    utility.setHtmlText(txtRemainTime, stringRemainTime);
                                } else {
                                    stringInstallType = activity.getResources().getString(R.string.fragmentmybox_str_str48);
                                    stringRemainTime = replaceReservedMarkOnce(stringRemainTime, stringInstallType);
                                    utility.setHtmlText(txtRemainTime, stringRemainTime);
                                }
                            } else {
                                stringInstallType = activity.getResources().getString(R.string.fragmentmybox_str_str48);
                                stringRemainTime = replaceReservedMarkOnce(stringRemainTime, stringInstallType);
                                utility.setHtmlText(txtRemainTime, stringRemainTime);
                            }
                        } else {
                            TextView txtRemainTime = findViewById(R.id.tv_expire_time_info);
                            txtRemainTime.setVisibility(View.GONE);
                        }

                        // 캡처 방지 여부 표시
                        if (isOwner) {
                            TextView txtMarked = findViewById(R.id.tv_marked);
                            // Only "Y" selects the str684 text; "N", any other value or null
                            // selects str682. Non-owners have the row removed.
                            if (null != position) {
                                if (position.equals("Y")) {
                                    String str = activity.getResources().getString(R.string.fragmentmybox_utility_str684);
                                    utility.setHtmlText(txtMarked, str);
                                } else if (position.equals("N")) {
                                    String str = activity.getResources().getString(R.string.fragmentmybox_titlerenewboxtype_str682);
                                    utility.setHtmlText(txtMarked, str);
                                } else {
                                    String str = activity.getResources().getString(R.string.fragmentmybox_titlerenewboxtype_str682);
                                    utility.setHtmlText(txtMarked, str);
                                }
                            } else {
                                String str = activity.getResources().getString(R.string.fragmentmybox_titlerenewboxtype_str682);
                                utility.setHtmlText(txtMarked, str);
                            }
                        } else {
                            TextView txtMarked = findViewById(R.id.tv_marked);
                            txtMarked.setVisibility(View.GONE);
                        }

                        // 소유자이면 배지 표시
                        if (isOwner) {
                            // The badge is shown only to an owner, and only when rare is exactly
                            // "Y"; null or any other value hides it.
                            if (null != rare) {
                                if (rare.equals("Y")) {
                                    badgeText.setVisibility(View.VISIBLE);
                                } else {
                                    badgeText.setVisibility(View.GONE);
                                }
                            } else {
                                badgeText.setVisibility(View.GONE);
                            }
                        } else {
                            badgeText.setVisibility(View.GONE);
                        }

                        // 정보문구 처리
                        if(statusLabel == null || statusLabel.length() == 0){
                            // Both null and an empty summary hide the status row, so an empty view
                            // never takes up space.
                            this.statusText.setVisibility(View.GONE);
                        } else {
                            this.statusText.setText(statusLabel);
                            this.statusText.setVisibility(View.VISIBLE);
                        }

                        // 사용자 아이디
                        String userInfo = null;
                        // If the profile or its user id cannot be read, the value falls back to ""
                        // so that watermark building still gets a string.
                        try {
                            userInfo = getTransBoxCore().getProfile().getUserId();
                        } catch (Exception e) {
                            userInfo = "";
                        }

                        // 본문
                        if (null == textData) {
                            this.bodyText.setVisibility(View.GONE);
                        } else {
                            String text = textData.getText();

                            // A missing text object and empty text are treated the same way. The
                            // subtitle watermark is set only when there is text to show.
                            if(null == text || text.length() == 0){
                                this.bodyText.setVisibility(View.GONE);
                            } else {
                                try {
                                    if (isOwner) {
                                        this.subtitleText.setText("");
                                        this.subtitleText.setVisibility(View.GONE);
                                    } else {
                                        // Non-owners get the padWithTimestampLong(userInfo) string
                                        // as a visible subtitle. If building it throws, the
                                        // subtitle is cleared and hidden rather than failing the
                                        // whole draw.
                                        String fixedUserInfo = utility.padWithTimestampLong(userInfo);
                                        this.subtitleText.setText(fixedUserInfo);
                                        this.subtitleText.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    this.subtitleText.setText("");
                                    this.subtitleText.setVisibility(View.GONE);
                                }
                                this.bodyText.setText(textData.getText());
                            }
                        }

                        // 첨부 목록 초기화
                        imageContainer.setVisibility(View.GONE);
                        // This only hides the sections; it does not remove old child views. A
                        // section is shown again below only when it receives at least one item, so
                        // a box with no documents keeps the document header hidden.
                        videoContainer.setVisibility(View.GONE);
                        docHeader.setVisibility(View.GONE);
                        docContainer.setVisibility(View.GONE);
                        audioHeader.setVisibility(View.GONE);
                        audioContainer.setVisibility(View.GONE);

                        // 이미지 추가
                        for (int index = 0; index < imageList.size(); index++) {
                            // 뷰어에는 1부터 시작하는 순번을 넘긴다.
                            final int imageIndex = index + 1;
                            // Each image is decoded at reduced sample size for its thumbnail. The
                            // captured imageIndex is the 1-based position, so the third thumbnail
                            // (index 2) opens the viewer at 3.
                            Bitmap bitmap = BitmapUtil.decodeSampled(imageList.get(index).getData());

                            View item = activity.getLayoutInflater().inflate(R.layout.sc00e_item, null);
                            ImageView imageView = item.findViewById(R.id.iv_image);
                            TextView markText = item.findViewById(R.id.tv_mark_text);

                            imageView.setImageBitmap(bitmap);

                            if (isOwner) {
                                markText.setText("");
                                markText.setVisibility(View.GONE);

                                item.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        // The owner path passes an empty watermark, while the
                                        // non-owner path passes the same padWithTimestampLong
                                        // string it shows on the thumbnail. Both pass the whole
                                        // imageList so the viewer can page through every image.
                                        utility.showSecurePictures(imageList, imageIndex, "", isOwner, position);
                                    }
                                });
                            } else {
                                String fixedUserInfo = utility.padWithTimestampLong(userInfo);
                                markText.setText(fixedUserInfo);
                                markText.setVisibility(View.VISIBLE);

                                item.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        utility.showSecurePictures(imageList, imageIndex, fixedUserInfo, isOwner, position);
                                    }
                                });

                            }
                            // The image section is made visible inside the loop, so it appears
                            // only when at least one image was added.
                            imageContainer.addView(item);

                            imageContainer.setVisibility(View.VISIBLE);
                        }

                        // 첨부 비디오 (1개)
                        if (null != videoList && videoList.size() > 0 && null != content) {   // 이것이 썸네일 데이터
                            // The video tile appears only when the video list is non-empty and the
                            // thumbnail bytes in content are present. Without the thumbnail, an
                            // attached video gets no tile.
                            Bitmap bitmap = BitmapUtil.decodeSampled(content);

                            View item = activity.getLayoutInflater().inflate(R.layout.sc00e_item2, null);

                            ImageView imageView = item.findViewById(R.id.iv_play_icon);
                            TextView markText = item.findViewById(R.id.tv_mark_text);

                            imageView.setImageBitmap(bitmap);

                            // Only the first video is used, whatever the size of the list, and its
                            // bytes are captured by the click listener.
                            byte[] videoData = videoList.get(0).getData();

                            if (isOwner) {
                                markText.setText("");
                                markText.setVisibility(View.GONE);

                                item.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        openVideoPlayer(videoData, "", isOwner, position);
                                    }
                                });
                            } else {
                                String fixedUserInfo = utility.padWithTimestampLong(userInfo);
                                markText.setText(fixedUserInfo);
                                markText.setVisibility(View.VISIBLE);

                                item.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        openVideoPlayer(videoData, fixedUserInfo, isOwner, position);
                                    }
                                });
                            }

                            videoContainer.addView(item);

                            videoContainer.setVisibility(View.VISIBLE);
                        }

                        // 첨부 문서
                        for (int index = 0; index < docNameList.size(); index++) {
                            // The name and data lists are read at the same index, so docList must
                            // hold at least as many entries as docNameList. If it holds fewer, get
                            // throws and the outer catch shows the error popup.
                            TransBoxDataDocName docNameObject = docNameList.get(index);
                            TransBoxDataDoc docObject = docList.get(index);

                            final String name = docNameObject.getName();
                            final byte[] data = docObject.getData();

                            // 텍스트 뷰 생성 후 스타일 설정
                            TextView item = new TextView(activity);

                            // 레이아웃 파라미터 설정 (너비는 match_parent, 높이는 wrap_content)
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            );
                            item.setLayoutParams(params);

                            // padding 설정
                            item.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

                            // 배경 색상 설정
                            item.setBackgroundColor(ContextCompat.getColor(this, R.color.sc00e_item_col197));

                            // 글자 색상 설정
                            item.setTextColor(ContextCompat.getColor(this, R.color.sc00a_agreecheckbox_col111));

                            // 글자 내용 및 접근성 설정
                            item.setText(name);
                            // The rows are created in code with the shared padding and colours
                            // rather than inflated, and the header and container are made visible
                            // with the first row.
                            item.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                            // 텍스트뷰를 컨테이너에 추가하고 표시
                            docContainer.addView(item);
                            docContainer.setVisibility(View.VISIBLE);
                            docHeader.setVisibility(View.VISIBLE);

                            // As with images, owners open the PDF viewer with an empty watermark
                            // and non-owners with the padWithTimestampLong string. The anti-camera
                            // flag and owner state are passed along to the viewer.
                            if (isOwner) {
                                item.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        openPdfViewer(data, name, "", isOwner, position);
                                    }
                                });
                            } else {
                                String fixedUserInfo = utility.padWithTimestampLong(userInfo);
                                item.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        openPdfViewer(data, name, fixedUserInfo, isOwner, position);
                                    }
                                });
                            }
                        }

                        // 첨부 오디오
                        for (int index = 0; index < audioNameList.size(); index++) {
                            // Audio names and data are paired by index in the same way as
                            // documents, so the audio list must not be shorter than the name list.
                            TransBoxDataAudioName nameItem = audioNameList.get(index);
                            TransBoxDataAudio audioItem = audioList.get(index);

                            final String fileName = nameItem.getName();
                            final byte[] data = audioItem.getData();

                            // 텍스트 뷰 생성 후 스타일 설정
                            TextView item = new TextView(activity);

                            // 레이아웃 파라미터 설정 (너비는 match_parent, 높이는 wrap_content)
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            );
                            item.setLayoutParams(params);

                            // padding 설정
                            item.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

                            // 배경 색상 설정
                            item.setBackgroundColor(ContextCompat.getColor(this, R.color.sc00e_item_col197));

                            // 글자 색상 설정
                            item.setTextColor(ContextCompat.getColor(this, R.color.sc00a_agreecheckbox_col111));

                            // 글자 내용 및 접근성 설정
                            item.setText(fileName);
                            item.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                            // 텍스트뷰를 컨테이너에 추가하고 표시
                            audioContainer.addView(item);
                            audioContainer.setVisibility(View.VISIBLE);
                            audioHeader.setVisibility(View.VISIBLE);

                            // Audio is opened with only its data and file name, with no watermark,
                            // owner state or anti-camera flag.
                            item.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    openAudioPlayer(data, fileName);
                                }
                            });
                        }

                        // The report button is shown only for boxes that are not locked. Tapping
                        // it asks for confirmation before sending request 10030.
                        if (!locked) {
                            this.deleteButton.setVisibility(View.VISIBLE);

                            this.deleteButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    String msg = activity.getResources().getString(R.string.sc00e_msg_str179);
                                    PopupQuestion question = new PopupQuestion(activity, msg);

                                    question.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
                                        public void onClickButtonNo() {
                                            try {
                                                question.dismiss();
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                    question.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
                                        public void onClickButtonYes() {
                                            // The confirmation itself does not close the question
                                            // here; the only visible change after success is the
                                            // hidden report button in the 10030 case.
                                            requestReport();
                                        }
                                    });
                                    question.setCancelable(false);
                                    question.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        public void onCancel(DialogInterface arg0) {
                                        }
                                    });
                                    question.show();
                                }
                            });
                        } else {
                            this.deleteButton.setVisibility(View.GONE);
                        }

                        // 메뉴 조정
                        if (isOwner) {
                            // The menu button becomes usable only for owners. It stays INVISIBLE
                            // otherwise, so its space is kept in the header.
                            this.menuButton.setVisibility(View.VISIBLE);
                        } else {
                            this.menuButton.setVisibility(View.INVISIBLE);
                        }

                        // 결과부 보여줌
                        this.resultLayout.setVisibility(View.VISIBLE);

                        // 캡처 방지 대상이면 블러 오버레이
                        if (!isOwner) {
                            // Applies only to non-owners whose flag is "Y". The first matching
                            // kind sets the radius: images use 35 dp, a video tile uses 10 dp and
                            // body text uses 15 dp, while documents or audio alone get no overlay.
                            // So a box with both images and text uses 35.
                            if (null != position && position.equals("Y")) {
                                if (imageList.size() > 0) {
                                    showBlurOverlay(35);
                                } else if (null != videoList && videoList.size() > 0 && null != content) {
                                    showBlurOverlay(10);
                                } else if (docNameList.size() > 0) {
                                } else if (audioNameList.size() > 0) {
                                } else if (null != textData && null != textData.getText() && textData.getText().length() != 0) {
                                    showBlurOverlay(15);
                                }
                            } else if (null != position) {
                                if (position.equals("N")) {
                                }
                            }
                        }

                    } catch (final Exception e) {
                        // Any exception while drawing shows a popup built from the exception, and
                        // any draw that was already done stays on screen.
                        showPopupNoti(activity, e, null);
                    } catch (OutOfMemoryError e1) {
                        showPopupNoti(activity, activity.getResources().getString(R.string.sc00e_str1069), null);
                    } finally {
                        try {
                            if (null != this.waitDialog) {
                                // The finally block closes the wait dialog on both the success
                                // path and the error paths of this case.
                                WaitDlg.dismissAndQuitNoContext(this.waitDialog);
                                this.waitDialog = null;
                            }
                        } catch (Exception e) {
                        }
                    }
                } else {
                    // Result code 1 only closes the wait dialog, result code 2 closes this screen,
                    // and any other result code shows the str14 notice.
                    switch (resultCode) {
                        case 1:
                            // 다이얼로그 종료
                            try {
                                if (null != this.waitDialog) {
                                    WaitDlg.dismissAndQuitNoContext(this.waitDialog);
                                    this.waitDialog = null;
                                }
                            } catch (Exception e) {
                            }
                            break;

                        case 2:
                            // 액티비티 종료
                            try {
                                // Finishing happens inside its own try/finally, so the wait dialog
                                // is still dismissed if finish throws.
                                finish();
                            } catch (final Exception e) {
                                showPopupNoti(activity, e, null);
                            } catch (OutOfMemoryError e) {
                                showPopupNoti(activity, getResources().getString(R.string.sc00e_str1069), null);
                            } finally {
                                try {
                                    if (null != this.waitDialog) {
                                        WaitDlg.dismissAndQuitNoContext(this.waitDialog);
                                        this.waitDialog = null;
                                    }
                                } catch (Exception e) {
                                }
                            }
                            break;

                        default:
                            try {
                                showPopupNoti(activity, activity.getResources().getString(R.string.sc00e_str14), null);
                            } catch (final Exception e) {
                                showPopupNoti(activity, e, null);
                            } catch (OutOfMemoryError e) {
                                showPopupNoti(activity, getResources().getString(R.string.sc00e_str1069), null);
                            } finally {
                                // 다이얼로그 종료
                                try {
                                    if (null != this.waitDialog) {
                                        WaitDlg.dismissAndQuitNoContext(this.waitDialog);
                                        this.waitDialog = null;
                                    }
                                } catch (Exception e1) {
                                }
                            }
                            break;
                    }
                }

                break;

            // On success the report button is hidden so the same box cannot be reported twice from
            // this screen, and then a confirmation popup is shown.
            case 10030:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        deleteButton.setVisibility(View.GONE);

                        String msg = activity.getResources().getString(R.string.sc00e_msg_str178);
                        showPopupNoti(activity, msg, null);

                    } catch (final Exception e) {
                        showPopupNoti(activity, e, null);
                    } catch (final OutOfMemoryError e) {
                        showPopupNoti(activity, getResources().getString(R.string.sc00e_str1069), null);
                    } finally {
                        try {
                            if (null != this.waitDialog) {
                                WaitDlg.dismissAndQuitNoContext(this.waitDialog);
                                this.waitDialog = null;
                            }
                        } catch (Exception e) {
                        }
                    }
                } else {
                    // For the report and delete requests, result codes 1 and 2 both only close the
                    // wait dialog; unlike 10013, neither one finishes the screen.
                    switch (resultCode) {
                        case 1:
                        case 2:
                            // 다이얼로그 종료
                            try {
                                if (null != this.waitDialog) {
                                    WaitDlg.dismissAndQuitNoContext(this.waitDialog);
                                    this.waitDialog = null;
                                }
                            } catch (Exception e) {
                            }
                            break;

                        default:
                            try {
                                showPopupNoti(activity, activity.getResources().getString(R.string.sc00e_str14), null);
                            } catch (final Exception e) {
                                showPopupNoti(activity, e, null);
                            } catch (OutOfMemoryError e) {
                                showPopupNoti(activity, getResources().getString(R.string.sc00e_str1069), null);
                            } finally {
                                // 다이얼로그 종료
                                try {
                                    if (null != this.waitDialog) {
                                        WaitDlg.dismissAndQuitNoContext(this.waitDialog);
                                        this.waitDialog = null;
                                    }
                                } catch (Exception e1) {
                                }
                            }
                            break;
                    }
                }

                break;

            // On success the box is marked destroyed in two provider tables, then other screens
            // are told through a broadcast, and the screen closes only after the user dismisses
            // the notice.
            case 10016:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // 나만의 상자 DB 에서 지운다.
                        List<ContentValues> list = new ArrayList<ContentValues>();

                        ContentValues cv = new ContentValues();

                        // One ContentValues row carries the caller tag and the transbox code under
                        // "value15". The same array goes to both update URIs.
                        cv.put("WHERE_CALL", "SC00EActivity");
                        cv.put("value15", transboxCode);

                        list.add(cv);

                        ContentValues[] cvs = new ContentValues[list.size()];
                        list.toArray(cvs);

                        // bulkInsert is used here with update URIs, so each row is handled by the
                        // provider's own logic for those URIs rather than as a plain insert.
                        activity.getContentResolver().bulkInsert(DBProvider.allboxUpdateDestroyUri, cvs);
                        activity.getContentResolver().bulkInsert(DBProvider.myboxUpdateDestroyUri, cvs);

                        // 정리 후에 방송한다.
                        final Intent intentForEach = new Intent();
                        // The "allmybox" action with Type "MYBOX_DELETE" goes to whatever
                        // receivers listen for it, after both tables have been updated.
                        intentForEach.setAction("com.zalriza.dkp.al.android.each.receiver.allmybox");
                        intentForEach.putExtra("Type", "MYBOX_DELETE");
                        activity.sendBroadcast(intentForEach);

                        final String msg = activity.getResources().getString(R.string.sc00e_msg_str160);
                        showPopupNoti(activity, msg, new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                                Intent i = new Intent();
                                // Result 99 is set before finish so the calling screen can tell a
                                // deleted box from a normal return.
                                setResult(99, i);
                                finish();
                            }
                        });
                    } catch (final Exception e) {
                        showPopupNoti(activity, e, null);
                    } catch (final OutOfMemoryError e) {
                        showPopupNoti(activity, getResources().getString(R.string.sc00e_str1069), null);
                    } finally {
                        try {
                            if (null != this.waitDialog) {
                                WaitDlg.dismissAndQuitNoContext(this.waitDialog);
                                this.waitDialog = null;
                            }
                        } catch (Exception e) {
                        }
                    }
                } else {
                    switch (resultCode) {
                        case 1:
                        case 2:
                            // 다이얼로그 종료
                            try {
                                if (null != this.waitDialog) {
                                    WaitDlg.dismissAndQuitNoContext(this.waitDialog);
                                    this.waitDialog = null;
                                }
                            } catch (Exception e) {
                            }
                            break;

                        default:
                            try {
                                showPopupNoti(activity, activity.getResources().getString(R.string.sc00e_str14), null);
                            } catch (final Exception e) {
                                showPopupNoti(activity, e, null);
                            } catch (OutOfMemoryError e) {
                                showPopupNoti(activity, getResources().getString(R.string.sc00e_str1069), null);
                            } finally {
                                // 다이얼로그 종료
                                try {
                                    if (null != this.waitDialog) {
                                        WaitDlg.dismissAndQuitNoContext(this.waitDialog);
                                        this.waitDialog = null;
                                    }
                                } catch (Exception e1) {
                                }
                            }
                            break;
                    }
                }

                break;

            // An unknown request code still shows the generic notice and closes any open wait
            // dialog.
            default:
                try {
                    showPopupNoti(activity, activity.getResources().getString(R.string.sc00e_str14), null);
                } catch (final Exception e) {
                    showPopupNoti(activity, e, null);
                } catch (OutOfMemoryError e) {
                    showPopupNoti(activity, getResources().getString(R.string.sc00e_str1069), null);
                } finally {
                    // 다이얼로그 종료
                    try {
                        if (null != this.waitDialog) {
                            WaitDlg.dismissAndQuitNoContext(this.waitDialog);
                            this.waitDialog = null;
                        }
                    } catch (Exception e1) {
                    }
                }
                break;
        }
    }

    /**
     * The PDF bytes go to the viewer through its static pendingPdfData field, not through the
     * Intent. The extras tell it to read bytes and carry the watermark, owner state and
     * anti-camera flag.
     */
    private void openPdfViewer(final byte[] data, String fileName, String watermark, final boolean isOwner, final String position) {
        PDFVIEWActivity.pendingPdfData = data;
        Intent i = new Intent(activity, PDFVIEWActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("INTENT_EXTRA_KEY_DISPLAYTYPE", "INTENT_EXTRA_KEY_DISPLAYTYPE_VALUE_BYTE");
        i.putExtra("INTENT_EXTRA_KEY_DISPLAYTYPE_FILE_NAME", fileName);
        i.putExtra("INTENT_EXTRA_KEY_WATERMARK", watermark);
        i.putExtra("INTENT_EXTRA_KEY_ISMYBOX", isOwner);   // 소유자 여부
        i.putExtra("INTENT_EXTRA_KEY_ANTI_CAMERA", position);
        startActivity(i);
    }

    /**
     * Audio bytes go through the player's static pendingAudioData field, and only the file name
     * travels in the Intent.
     */
    private void openAudioPlayer(final byte[] data, String fileName) {
        AudioPlayerActivity.pendingAudioData = data;
        Intent i = new Intent(activity, AudioPlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("INTENT_EXTRA_KEY_AUDIO_FILENAME", fileName);
        startActivity(i);
    }

    /**
     * Video bytes go through the static pendingVideoData field. The watermark, owner state and
     * anti-camera flag go through the same extra keys that the PDF viewer uses.
     */
    private void openVideoPlayer(final byte[] data, String watermark, final boolean isOwner, final String position) {
        VideoPlayerActivity.pendingVideoData = data;
        Intent i = new Intent(SC00EActivity.this, VideoPlayerActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("INTENT_EXTRA_KEY_WATERMARK", watermark);
        i.putExtra("INTENT_EXTRA_KEY_ISMYBOX", isOwner);   // 소유자 여부
        i.putExtra("INTENT_EXTRA_KEY_ANTI_CAMERA", position);
        startActivity(i);
    }

    /**
     * The share text is built from the summary, the transbox code and the cover URL. Before the
     * first load these still hold "?" and "".
     */
    private void shareTransBox() {
        String msg = TransBoxUtil.buildShareMessage(statusLabel, transboxCode, shareLink, activity, null);

        try {
            // Any exception from reservedHookW is swallowed, so the share chooser opens whether or
            // not the hook succeeds.
            getTransBoxApplicationContext().reservedHookW();
        } catch (Exception e1) {
        }

        // Opens the system share chooser with plain text and the title "TransBox".
        ShareCompat.IntentBuilder.from(this).setText(msg).setType("text/plain").setChooserTitle("TransBox").startChooser();
    }

    private void requestDelete() {
        Work00MWorkerParam p = new Work00MWorkerParam();
        p.transBoxCode = transboxCode;
        doTransBoxWork(10016, p);
    }

    /**
     * Covers the content with the blur panel and hides the touch canvas. It shows a
     * half-transparent open button, and both that button and the close button call toggleOverlay.
     * It is called at most once per load, from the non-owner branch in onActivityResult.
     */
    private void showBlurOverlay(int blurRadius) {
        // 1. 모든 화면 가리기
        blurPanel = activity.findViewById(R.id.relative_blur);
        blurPanel.setVisibility(View.VISIBLE);

        // 2. 블러 효과
        blurView = activity.findViewById(R.id.rbv_content_blur);

        // The radius is given in dp and converted to pixels. On a screen with density 2.0, 35 dp
        // becomes 70 px, and 10 dp becomes 20 px.
        blurView.setBlurRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, blurRadius, getResources().getDisplayMetrics()));
        blurView.setVisibility(View.VISIBLE);

        // 3. 캔바스 옵션 설정
        touchCanvas = findViewById(R.id.touch_canvas);
        touchCanvas.setStatusListener(this);
        // The activity registers itself as the canvas listener before the canvas is hidden, so
        // onTouchStateChanged receives the touch states once the canvas is shown.
        touchCanvas.setVisibility(View.GONE);

        // 4. 열기 버튼 반투명으로 변경
        toggleButton = findViewById(R.id.btn_toggle);
        // An alpha of 128 out of 255 makes the button background about half transparent.
        toggleButton.getBackground().setAlpha(128);
        toggleButton.setVisibility(View.VISIBLE);
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOverlay();
            }
        });

        // 5. 닫기 버튼
        overlayButton = findViewById(R.id.btn_close_overlay);
        overlayButton.setVisibility(View.GONE);
        overlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOverlay();
            }
        });
    }

    /**
     * While the canvas reports multiTouched, the blur and the close button are hidden so the
     * content shows through. Any other state puts both back. It uses blurView and overlayButton,
     * which showBlurOverlay must already have set.
     */
    @Override
    public void onTouchStateChanged(boolean multiTouched, List<Point> touchPoints, int event_x, int event_y, int pointerId) {
        if (multiTouched) {
            blurView.setVisibility(View.GONE);
            overlayButton.setVisibility(View.GONE);
        } else {
            blurView.setVisibility(View.VISIBLE);
            overlayButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches between two states. In the first, the canvas is hidden and the open button shows
     * with the str878 text. In the second, the canvas is shown and only the close button is
     * visible. It uses the views that showBlurOverlay looked up.
     */
    private void toggleOverlay() {
        if (touchCanvas.getVisibility() == View.VISIBLE) {
            touchCanvas.setVisibility(View.GONE);
            toggleButton.setText(getResources().getString(R.string.sc00e_togglebutton_str878));
            toggleButton.setVisibility(View.VISIBLE);
            overlayButton.setVisibility(View.GONE);
        } else {
            touchCanvas.setVisibility(View.VISIBLE);
            toggleButton.setVisibility(View.GONE);
            overlayButton.setVisibility(View.VISIBLE);
        }
    }

    public void onThreadInfo(QueThreadInfoObj info) {
    }

    /**
     * Only a "Type" of "BACK_DO_REFRESH" sets needsRefresh. Any other type or a missing extra is
     * ignored, and the reload waits until onResume.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("Type");
            intent.getStringExtra("Value");
            if (null != type) {
                if (type.equals("BACK_DO_REFRESH")) {
                    needsRefresh = true;
                }
            }
        }
    };

}
