/*
 * Lets the user record a video with the camera or pick one from the gallery, checks the file
 * against size and resolution limits set from the device's memory, shows a thumbnail, and submits
 * the video as a work job whose result ends the screen. The chosen paths, the thumbnail, the
 * compressed-output paths and the list of temporary files are the shared state that every handler
 * reads. Before any jump to another screen, that state is copied into TransBoxApplication static
 * fields so a recreated instance can pick it up again. The statics are cleared whenever the screen
 * is finished, and temporary files are deleted only when the activity is truly finishing.
 */
package com.zalriza.dkp.al.android;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.popup.PopupHcTypeYourOwnText;
import com.zalriza.dkp.al.android.common.popup.PopupNoti;
import com.zalriza.dkp.al.android.common.popup.PopupSelect;
import com.zalriza.dkp.al.android.common.videocamera.MaterialCamera;
import com.zalriza.dkp.al.android.common.videopress.file.FileUtils;
import com.zalriza.dkp.al.android.common.videopress.video.MediaController;
import com.zalriza.dkp.al.android.sc00a.AuthSetActivity;
import com.zalriza.dkp.al.android.sc00a.VideoPlayerActivity;
import com.zalriza.dkp.al.android.transboxwork.Work00HWorkerParam;
import com.zalriza.dkp.al.android.util.ResourceStringUtil;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.work.result.Work00HResult;
import com.zalriza.dkp.al.android.work.result.Work00IResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

/**
 * Methods such as checkPermission, doTransBoxWork, showPopupNoti, isShowGotoPermission and the
 * mShouldShow flag are not declared here, so they come from BasicAppCompatActivity. The repeated
 * blocks that copy videoFilePath, thumbFilePath, compressFilePath, videoFileIsSelect and filePaths
 * into the statics must stay in step with the restore code in onCreate.
 */
public class SC025Activity extends BasicAppCompatActivity {

    /**
     * Kept as a field so anonymous listeners can pass the activity as a Context without writing
     * SC025Activity.this.
     */
    private Activity activity = this;
    private Utility utility = null;

    // [START] 화면 출력
    private RelativeLayout contentLayout;
    private ImageView statusIcon = null;
    private TextView titleText = null;
    private TextView limitText = null;
    private TextView optionText = null;
    private TextView versionText = null;
    private TextView actionText = null;
    /**
     * Created while the activity is being constructed, so it posts to the main thread; every
     * delayed step here (popup, camera, gallery, finishIfNoFile) runs through it.
     */
    private Handler handler = new Handler();
    /**
     * Becomes true only after a gallery or camera result passes every check, or after
     * restoreThumbnail rebuilds a saved selection. The OK button refuses to submit without it, and
     * finishIfNoFile closes the screen when it is false.
     */
    private boolean hasValidFile = false;
    private LinearLayout headerLayout = null;
    // [END] 화면 출력

    private ImageView thumbImage;
    /**
     * Paths to delete in onDestroy once the activity is finishing. Gallery picks add only their
     * thumbnail and compressed-output paths. Camera recordings also add the recorded video itself,
     * because that file was created by this screen.
     */
    private ArrayList<String> filePaths = new ArrayList<String>();
    /**
     * Held so onDestroy can recycle it; each new selection replaces it.
     */
    private Bitmap thumbBitmap = null;

    /**
     * The keys written here must match the ones read in onCreate. Only the selection state and the
     * delete list are saved; the option fields and size limits are rebuilt from the application
     * and the device on recreation.
     */
    @Override
    public void onSaveInstanceState(final Bundle data) {
        try {
            data.putString("mVideoFilePath", videoFilePath);
            data.putString("mThumbFilePath", thumbFilePath);
            data.putString("mCompressFilePath", compressFilePath);
            data.putString("mVideoFileIsSelect", videoFileIsSelect);
            data.putStringArrayList("mShouldDeleteFilePaths", filePaths);
            super.onSaveInstanceState(data);
        }catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * An empty string means no video has been chosen. Several checks compare against "" to decide
     * whether an earlier selection is still usable after a new file is rejected.
     */
    private String videoFilePath = "";
    private String thumbFilePath = "";
    private String compressFilePath = "";
    /**
     * Set to "IsSelect" for gallery picks and "notIsSelect" for camera recordings, and passed
     * unchanged into the work parameters.
     */
    private String videoFileIsSelect = "";

    private RelativeLayout loadingLayout = null;

    // [START] 위탁 보상 옵션
    private RelativeLayout optionLayout = null;
    private CheckBox optionCheckBox = null;
    private ImageView ctaImage = null;
    private TextView optionLabel = null;
    private ImageView optionIcon = null;

    private RelativeLayout setupLayout = null;
    private TextView setupText = null;

    /**
     * These five values are reloaded from TransBoxApplication by refreshOptionState each time it
     * runs. The option counts as usable only when apiKeyOne, installSeq and noticeText are not the
     * empty string.
     */
    private String apiKeyOne = "";
    private String installSeq = "";
    private String typeCode = "";
    private String noticeText = "";
    /**
     * Filled from the type-your-own-text popup and sent with the next submission. After the option
     * fields are passed to the work parameters it is reset to "".
     */
    private String customText = "";

    /**
     * Decides whether the OK button goes through confirmWork (true) or straight to startWork
     * (false).
     */
    private boolean optionChecked = false;
    /**
     * Mirrors the stored first-time flag. While true and nothing is stored as checked,
     * refreshOptionState checks the box by default and clears the stored flag.
     */
    private boolean defaultOption = true;
    // [END] 위탁 보상 옵션

    boolean restoredState = false;

    // [START] 파일한계 조절
    private long sizeLimit = 200L * 1024L * 1024L;
    /**
     * The label shown in the too-large popup must always describe sizeLimit; initMemoryLimits
     * replaces both together from one of the tier pairs below.
     */
    private String sizeLimitLabel = "200MB";
    /**
     * Byte sizes per memory tier. For example, 250L * 1024L * 1024L = 262,144,000 bytes. Each
     * value is paired with the label string next to it.
     */
    private long sizeLimitHigh = 250L * 1024L * 1024L;
    private String sizeLimitHighLabel = "250MB";
    private long sizeLimitMid = 200L * 1024L * 1024L;
    private String sizeLimitMidLabel = "200MB";
    private long sizeLimitLow = 100L * 1024L * 1024L;
    private String sizeLimitLowLabel = "100MB";
    private long sizeLimitLegacy = 70L * 1024L * 1024L;
    private String sizeLimitLegacyLabel = "70MB";
    // 리사이징 기준 : 1080px
    private int maxResolution = 1080;
    // 압축 기준 : 메모리 사양에 따라 결정
    private long compressThreshold = 30L * 1024L * 1024L;
    /**
     * Applies only to videos below maxResolution in both dimensions: such a file is accepted
     * without transcoding if it is at most compressThreshold bytes, and rejected otherwise. For
     * example, the Mid value is 20 * 1024 * 1024 = 20,971,520 bytes.
     */
    private long compressThresholdHigh = 30L * 1024L * 1024L;
    private long compressThresholdMid = 20L * 1024L * 1024L;
    private long compressThresholdLow = 15L * 1024L * 1024L;
    // [END] 파일한계 조절

    private String compressFlag = "Y";

    /**
     * The order of setup matters. Restored values are read before the views exist, the limits are
     * set before any file can be checked, and every view is looked up before refreshOptionState
     * and refreshInfoViews touch them. After that, the statics are either merged in (on
     * recreation) or wiped (on a fresh start).
     */
    @Override
    protected void onCreate(Bundle data) {

        super.onCreate(data);

        // Restoration happens in two steps. The Bundle values are read first, and are later
        // overwritten from the TransBoxApplication statics when those are filled. So the statics
        // should be filled before leaving this screen.
        if (data != null) {
            // restoredState stays true until consumed by the first of these to check it: the
            // delayed runnable below, launchCamera or showSelectPopup. This stops the
            // source-choice popup from reopening over a recreated screen.
            restoredState = true;
            try {
                videoFilePath = data.getString("mVideoFilePath");
                thumbFilePath = data.getString("mThumbFilePath");
                compressFilePath = data.getString("mCompressFilePath");
                videoFileIsSelect = data.getString("mVideoFileIsSelect");
                filePaths = data.getStringArrayList("mShouldDeleteFilePaths");
            } catch (Exception e) { e.printStackTrace(); }
        } else {
            restoredState = false;
        }

        finishWhenHomePressed();

        // The layout is shared with another screen; its chat section is hidden on the next line,
        // so only the SC025 views are used here.
        setContentView(R.layout.sc025_main);
        findViewById(R.id.sc025chat_layout).setVisibility(View.GONE); // the shared layout's SC025CHAT part

        // Utility must exist before refreshInfoViews, the thumbnail helpers and onDestroy's file
        // deletion use it.
        utility = new Utility(this);

        // [START] 파일한계 및 해상도 조절
        initMemoryLimits();
        // [END] 파일한계 및 해상도 조절

        // [START] 기본화면 항목 할당
        final ImageButton backImageButton = (ImageButton) findViewById(R.id.sc025_backimagebutton);
        final ImageButton exitImageButton = (ImageButton) findViewById(R.id.sc025_exitimagebutton);
        // The limit, option and version texts are bound to fragmentallbox ids inside the shared
        // layout, and refreshInfoViews fills them.
        statusIcon = (ImageView) findViewById(R.id.sc025_statusicon);
        titleText = (TextView)findViewById(R.id.sc025_titletext);
        limitText = (TextView)findViewById(R.id.fragmentallbox_datetext);
        optionText = (TextView)findViewById(R.id.fragmentallbox_sizetext);
        versionText = (TextView)findViewById(R.id.sc025_versiontext);
        optionLayout = (RelativeLayout) findViewById(R.id.sc025_optionlayout);
        optionCheckBox = (CheckBox) findViewById(R.id.sc025_optioncheckbox);
        ctaImage = (ImageView) findViewById(R.id.sc025_ctaimage);
        optionLabel = (TextView) findViewById(R.id.sc025_optionlabel);
        optionIcon = (ImageView) findViewById(R.id.sc025_optionicon);
        setupLayout = (RelativeLayout) findViewById(R.id.sc025_setuplayout);
        setupText = (TextView)findViewById(R.id.sc025_setuptext);
        // [END] 기본화면 항목 할당

        // [START] 위탁 보상 적용
        refreshOptionState();
        // [END] 위탁 보상 적용

        // 이미지 할당
        thumbImage = (ImageView)findViewById(R.id.sc025_thumbimage);

        // 버튼 할당
        final Button thumbREButton = (Button)findViewById(R.id.sc025_thumbrebutton);
        final Button okButton = (Button)findViewById(R.id.sc025_okbutton);
        final Button recoverButton = (Button)findViewById(R.id.sc025_recoverbutton);
        actionText = (TextView) findViewById(R.id.sc025_actiontext);
        // 비디오 선택영역 (미리보기 영역) 할당
        headerLayout = (LinearLayout) findViewById(R.id.sc025_headerlayout);
        contentLayout = (RelativeLayout) findViewById(R.id.sc025_contentlayout);
        // The preview area stays hidden until a video is accepted, the user returns from a
        // sub-screen, or a saved state is restored.
        contentLayout.setVisibility(View.GONE);

        // 로딩 영역 할당
        loadingLayout = (RelativeLayout)findViewById(R.id.sc025_loadinglayout);
        loadingLayout.setVisibility(View.GONE);
        // With the back arrow hidden, the ways out are the exit button, the system back key,
        // cancelling the source popup, or finishIfNoFile.
        backImageButton.setVisibility(View.INVISIBLE);

        // Clearing the statics before finishing keeps this session's paths from being restored by
        // a later instance. finish() clears them again, and easyBoxDone is set both here and in
        // finish.
        exitImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    TransBoxApplication.savedVideoFilePath = "";
                    TransBoxApplication.savedThumbFilePath = "";
                    TransBoxApplication.savedCompressFilePath = "";
                    TransBoxApplication.savedVideoFileIsSelect = "";
                    TransBoxApplication.savedShouldDeleteFilePaths = null;
                } catch (Exception e) { }

                TransBoxApplication.easyBoxDone = true;
                finish();
            }
        });
        // Lets the user replace the current video. The source popup appears again, and a new
        // accepted file overwrites the paths while the old temporary paths stay in filePaths for
        // deletion.
        thumbREButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectPopup();
            }
        });


        // 옵션이 체크되어 있으면 확인 절차를 거쳐 위탁
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // hasValidVideo shows a toast and returns false when no file has passed the
                // checks, so nothing is submitted.
                if (hasValidVideo()){
                    if (optionChecked) {
                        confirmWork();
                    }
                    else {
                        startWork();
                    }
                }
            }
        });


        // Saves the selection before leaving because AuthSetActivity may cause this activity to be
        // recreated. Request code 9999 brings the user back to onActivityResult, which refreshes
        // the info texts on RESULT_OK.
        recoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    TransBoxApplication.savedVideoFilePath = videoFilePath;
                    TransBoxApplication.savedThumbFilePath = thumbFilePath;
                    TransBoxApplication.savedCompressFilePath = compressFilePath;
                    TransBoxApplication.savedVideoFileIsSelect = videoFileIsSelect;
                    TransBoxApplication.savedShouldDeleteFilePaths = filePaths;
                } catch (Exception e) { }

                Intent authIntent = new Intent(SC025Activity.this, AuthSetActivity.class);
                startActivityForResult(authIntent, 9999);
            }
        });


        // Fills the header, protection period, policy and version texts from the application's
        // last box settings; it runs again after the 9999 result.
        refreshInfoViews();

        if (data != null) {

            // 글로벌 복원
            try {
                // The statics replace the bundle values only when a non-empty video path was
                // saved. Otherwise the bundle's own paths are kept.
                if (TransBoxApplication.savedVideoFilePath != null && !TransBoxApplication.savedVideoFilePath.equals("")) {
                    this.videoFilePath = TransBoxApplication.savedVideoFilePath;
                    this.thumbFilePath = TransBoxApplication.savedThumbFilePath;
                    this.compressFilePath = TransBoxApplication.savedCompressFilePath;
                    this.videoFileIsSelect = TransBoxApplication.savedVideoFileIsSelect;
                }
                // The delete list is taken separately, so a saved list survives even when no video
                // path was saved.
                if (TransBoxApplication.savedShouldDeleteFilePaths != null) {
                    this.filePaths = TransBoxApplication.savedShouldDeleteFilePaths;
                }
            } catch (Exception e) { }

            // Rebuilds the thumbnail from the restored paths and sets hasValidFile. When either
            // path is empty it returns without changing anything.
            try {restoreThumbnail();} catch (Exception e) { }

            // Shown even when nothing was restored, because a recreated screen is not followed by
            // the source popup.
            contentLayout.setVisibility(View.VISIBLE);

        } else {

            // A fresh start wipes anything left in the statics by an earlier session, so a later
            // recreation of this instance cannot restore a stale video.
            try {
                TransBoxApplication.savedVideoFilePath = "";
                TransBoxApplication.savedThumbFilePath = "";
                TransBoxApplication.savedCompressFilePath = "";
                TransBoxApplication.savedVideoFileIsSelect = "";
                TransBoxApplication.savedShouldDeleteFilePaths = null;
            } catch (Exception e) { }
        }
        // 복원된 경우가 아니면 파일선택 팝업을 띄움
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 200 ms delay lets the layout appear before the popup opens. After
                // recreation, the first run only clears restoredState, so the user keeps the
                // restored screen instead of being asked for a new file.
                if (restoredState){ restoredState = false; }
                else {
                    try {
                        showSelectPopup();
                    } catch (Exception e) { e.printStackTrace(); }
                }
            }
        }, 200);
	}

    /**
     * Reloads the option data from TransBoxApplication and rebuilds the option area in one of two
     * modes. If apiKeyOne, installSeq or noticeText is exactly "", only the setup prompt is shown
     * and the checkbox is disabled; otherwise the checkbox, label, image and listeners are
     * enabled. A null value does not count as empty here.
     */
    private void refreshOptionState() {

        apiKeyOne = ((TransBoxApplication)getApplicationContext()).getHc03Seq();
        installSeq = ((TransBoxApplication)getApplicationContext()).getHcUserInstallSeq();
        typeCode = ((TransBoxApplication)getApplicationContext()).getHcCataContent();
        noticeText = ((TransBoxApplication)getApplicationContext()).getHcUserName();
        optionChecked = ((TransBoxApplication)getApplicationContext()).getHcDefaultChk();
        defaultOption = ((TransBoxApplication)getApplicationContext()).getHcFirstChk();

        // Example: with apiKeyOne "12", installSeq "" and noticeText "Kim", the inner OR is true,
        // the negation is false, and the setup branch is taken.
        if (!((apiKeyOne != null && apiKeyOne.equals(""))
                || (installSeq != null && installSeq.equals(""))
                || (noticeText != null && noticeText.equals("")))) {
            // 위탁 보상 옵션 입력정보가 충분한 경우

            setupLayout.setVisibility(View.GONE);
            // Listeners on hidden views are removed so a stale tap cannot open the setup screen
            // while the option area is in use.
            setupLayout.setOnClickListener(null);
            setupText.setOnClickListener(null);


            optionLayout.setVisibility(View.VISIBLE);
            optionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSelectScreen();
                }
            });
            optionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSelectScreen();
                }
            });
            optionCheckBox.setEnabled(true);


            // The literal "typeyourowntext" also makes confirmWork open the custom-text popup; any
            // other type value is shown in brackets as it is.
            if ((typeCode != null) && (typeCode.equals("typeyourowntext"))) {
                optionCheckBox.setText(activity.getResources().getString(R.string.sc00a_agreecheckbox_str880) + "\n" + "(" + activity.getResources().getString(R.string.sc00a_agreecheckbox_str1159) + ")");
            } else {
                optionCheckBox.setText(activity.getResources().getString(R.string.sc00a_agreecheckbox_str880) + "\n" + "(" + typeCode + ")");
            }

            optionCheckBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ((TransBoxApplication) getApplicationContext()).saveHcFirstChk(false);

                    // The checkbox tag records the current colour state and acts as the real
                    // toggle source. R.color.fragmentallbox_backgroundlayout_col206 means checked, and anything else, including a null
                    // tag, is treated as unchecked. The click also clears the first-time flag, so
                    // the checked-by-default behaviour applies only once.
                    if (optionCheckBox.getTag() != null) {
                        // The tag is always set to an Integer by this method, so the cast holds; a
                        // tag that was never set takes the null branch below and is treated as
                        // unchecked.
                        if (((Integer) optionCheckBox.getTag()).intValue() == R.color.fragmentallbox_backgroundlayout_col206) {

                            optionChecked = false;

                            optionCheckBox.setChecked(false);
                            optionCheckBox.setTag(Integer.valueOf(R.color.sc021_checkbox_col193));
                            optionCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.sc021_col225));

                            ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(false);

                            optionLabel.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.sc021_checkbox_col193));

                        } else {

                            optionChecked = true;

                            optionCheckBox.setChecked(true);
                            optionCheckBox.setTag(Integer.valueOf(R.color.fragmentallbox_backgroundlayout_col206));
                            optionCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.fragmentallbox_backgroundlayout_col206));

                            ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(true);

                            optionLabel.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.fragmentallbox_backgroundlayout_col206));
                        }
                    } else {

                        optionChecked = false;

                        optionCheckBox.setChecked(false);
                        optionCheckBox.setTag(Integer.valueOf(R.color.sc021_checkbox_col193));
                        optionCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.sc021_col225));

                        ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(false);

                        optionLabel.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.sc021_checkbox_col193));
                    }
                }
            });


            // Decides the initial state. A stored checked value wins. Otherwise the first-time
            // flag checks the box and saves checked=true with first-time=false, so the next entry
            // takes the first branch. Otherwise the box starts unchecked.
            if (optionChecked) {

                optionCheckBox.setChecked(true);
                optionCheckBox.setTag(Integer.valueOf(R.color.fragmentallbox_backgroundlayout_col206));
                optionCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.fragmentallbox_backgroundlayout_col206));
                optionLabel.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.fragmentallbox_backgroundlayout_col206));

            } else if (defaultOption) {

                // 최초 진입 시에는 기본으로 체크
                ((TransBoxApplication) getApplicationContext()).saveHcFirstChk(false);
                ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(true);

                // The field is set along with the widget because the OK button reads
                // optionChecked, not the CheckBox state.
                optionChecked = true;

                optionCheckBox.setChecked(true);
                optionCheckBox.setTag(Integer.valueOf(R.color.fragmentallbox_backgroundlayout_col206));
                optionCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.fragmentallbox_backgroundlayout_col206));
                optionLabel.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.fragmentallbox_backgroundlayout_col206));

            } else {

                optionCheckBox.setChecked(false);
                optionCheckBox.setTag(Integer.valueOf(R.color.sc021_checkbox_col193));
                optionCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.sc021_col225));
                optionLabel.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.sc021_checkbox_col193));
            }



            try {
                // Loads the image for the current installSeq into ctaImage; any failure is ignored
                // and the image stays as it was.
                TransBoxUtil.loadBoxImageFromActivity(SC025Activity.this, installSeq, ctaImage);
            } catch (Exception e) { }

            ctaImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        TransBoxApplication.savedVideoFilePath = videoFilePath;
                        TransBoxApplication.savedThumbFilePath = thumbFilePath;
                        TransBoxApplication.savedCompressFilePath = compressFilePath;
                        TransBoxApplication.savedVideoFileIsSelect = videoFileIsSelect;
                        TransBoxApplication.savedShouldDeleteFilePaths = filePaths;
                    } catch (Exception e) { }

                    // Opens the detail screen for the current installSeq with CLEAR_TOP. The
                    // statics are saved first because no result comes back to repopulate this
                    // screen.
                    Intent installIntent = new Intent(activity, SC00RActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    installIntent.putExtra("INTENT_EXTRA_KEY_INSTALL_SEQ", installSeq);
                    startActivity(installIntent);
                }
            });
            optionLabel.setText(noticeText);

        } else {

            // 위탁 보상 옵션 입력정보가 부족한 경우
            setupLayout.setVisibility(View.VISIBLE);
            // When the data is incomplete, both the setup area and its text open the same SC027
            // selection screen as the filled-in option area.
            setupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSelectScreen();
                }
            });
            setupText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSelectScreen();
                }
            });
            optionLayout.setVisibility(View.GONE);
            optionLayout.setOnClickListener(null);
            // Disabling the box and storing checked=false means that after setup is completed, the
            // box starts unchecked unless the stored first-time flag is still true.
            optionCheckBox.setChecked(false);
            optionCheckBox.setTag(Integer.valueOf(R.color.sc021_checkbox_col193));
            optionCheckBox.setEnabled(false);
            // Re-applies the checkbox's current text, so the label left by an earlier complete
            // setup is kept.
            optionCheckBox.setText(optionCheckBox.getText());
            optionCheckBox.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.sc021_checkbox_col193));
            ((TransBoxApplication)getApplicationContext()).saveHcDefaultChk(false);
            ctaImage.setBackgroundResource(R.drawable.sc00a_sellerlogo_dra173);
            ctaImage.setOnClickListener(null);
            optionLabel.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.sc021_checkbox_col193));
            optionLabel.setText("");
        }
    }

    /**
     * Saves the selection, then starts SC027Activity with request code 11. A RESULT_OK there makes
     * onActivityResult call refreshOptionState so the new option data shows.
     */
    private void openSelectScreen() {
        try {
            TransBoxApplication.savedVideoFilePath = videoFilePath;
            TransBoxApplication.savedThumbFilePath = thumbFilePath;
            TransBoxApplication.savedCompressFilePath = compressFilePath;
            TransBoxApplication.savedVideoFileIsSelect = videoFileIsSelect;
            TransBoxApplication.savedShouldDeleteFilePaths = filePaths;
        } catch (Exception e) { }

        Intent selectIntent = new Intent(this, SC027Activity.class);
        startActivityForResult(selectIntent, 11);
    }

    // [START] 액티비티 라이프 사이클
    @Override
    protected void onDestroy() {

        // easyBoxDone is set on every destroy, including one caused by recreation, while the
        // cleanup below runs only when finishing.
        TransBoxApplication.easyBoxDone = true;
        try {
            if (thumbBitmap != null) thumbBitmap.recycle();
        } catch (Exception e) { }

        // 액티비티가 완전히 종료될 때만 임시파일 삭제 및 초기화
        boolean isFinishing = true;
        // If isFinishing throws, the default of true means the cleanup still runs.
        try { isFinishing = this.isFinishing(); } catch (Exception e) { }
        // A destroy for recreation skips this block, so the temporary files and statics survive
        // for the new instance that restores them.
        if (isFinishing){
            try {
                TransBoxApplication.savedVideoFilePath = "";
                TransBoxApplication.savedThumbFilePath = "";
                TransBoxApplication.savedCompressFilePath = "";
                TransBoxApplication.savedVideoFileIsSelect = "";
                TransBoxApplication.savedShouldDeleteFilePaths = null;
            } catch (Exception e) { }
            try {
                // Each deletion has its own try, so one file that cannot be removed does not stop
                // the rest.
                for (int i = 0; i < filePaths.size(); i++) {
                    try {
                        utility.deleteFile(filePaths.get(i));
                    } catch (Exception e) {}
                }
            } catch (Exception e) {}

            // The working directories and video caches are cleared only after the tracked files,
            // still inside the finishing branch.
            FileUtils.clearDirectories(activity);

            Utility.clearVideoCaches(activity);
        }

        super.onDestroy();
    }

    /**
     * Opened from the action text when the last lock type is 2. The FAQ sequence depends on the
     * app language: "ko" has its own value, and "en" and every other language share one.
     */
    private void openFaqFirst() {
        try {
            TransBoxApplication.savedVideoFilePath = videoFilePath;
            TransBoxApplication.savedThumbFilePath = thumbFilePath;
            TransBoxApplication.savedCompressFilePath = compressFilePath;
            TransBoxApplication.savedVideoFileIsSelect = videoFileIsSelect;
            TransBoxApplication.savedShouldDeleteFilePaths = filePaths;
        } catch (Exception e) { }

        Intent faqIntent = new Intent(SC025Activity.this, SC00TActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The language value is compared directly, so a null from getAppLanguage would throw here.
        if (utility.getAppLanguage().equals("ko")) {
            faqIntent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "7");
        } else if (utility.getAppLanguage().equals("en")) {
            faqIntent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "11");
        } else { faqIntent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "11"); }
        startActivity(faqIntent);
    }

    /**
     * The lock-type-1 counterpart of openFaqFirst; it uses the same language rule with a different
     * pair of FAQ sequences.
     */
    private void openFaqSecond() {
        try {
            TransBoxApplication.savedVideoFilePath = videoFilePath;
            TransBoxApplication.savedThumbFilePath = thumbFilePath;
            TransBoxApplication.savedCompressFilePath = compressFilePath;
            TransBoxApplication.savedVideoFileIsSelect = videoFileIsSelect;
            TransBoxApplication.savedShouldDeleteFilePaths = filePaths;
        } catch (Exception e) { }

        Intent faqIntent = new Intent(SC025Activity.this, SC00TActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (utility.getAppLanguage().equals("ko")) {
            faqIntent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "6");
        } else if (utility.getAppLanguage().equals("en")) {
            faqIntent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "10");
        } else { faqIntent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "10"); }
        startActivity(faqIntent);
    }

    /**
     * Called after a delay when a pick or recording gives no usable file. If an earlier video is
     * still valid, the screen stays open with that video.
     */
    private void finishIfNoFile() {
        if(!hasValidFile) {
            TransBoxApplication.easyBoxDone = true;
            finish();
        }
    }

    /**
     * Every way of finishing goes through here, so the saved statics are always wiped when the
     * screen closes on purpose. Recreation does not call finish, which is why the statics survive
     * a recreation.
     */
    @Override
    public void finish() {
        // Cleared before super.finish so no later restore can pick up this session's paths.
        try {
                TransBoxApplication.savedVideoFilePath = "";
                TransBoxApplication.savedThumbFilePath = "";
                TransBoxApplication.savedCompressFilePath = "";
                TransBoxApplication.savedVideoFileIsSelect = "";
                TransBoxApplication.savedShouldDeleteFilePaths = null;
            } catch (Exception e) { }
        // easyBoxDone is set after super.finish as well as before it in the callers, so it holds
        // on every finishing path.
        super.finish();
        TransBoxApplication.easyBoxDone = true;
        // Passing 0 and 0 turns off the closing animation.
        overridePendingTransition(0,0);
    }

    @Override
    public void onBackPressed() {

        // Clears the same state as finish, which the back press reaches through super.
        TransBoxApplication.easyBoxDone = true;
        try {
            TransBoxApplication.savedVideoFilePath = "";
            TransBoxApplication.savedThumbFilePath = "";
            TransBoxApplication.savedCompressFilePath = "";
            TransBoxApplication.savedVideoFileIsSelect = "";
            TransBoxApplication.savedShouldDeleteFilePaths = null;
        } catch (Exception e) { }

        super.onBackPressed();
    }

    /**
     * Records a video of up to 60 seconds. A pending restoredState only gets cleared, so no camera
     * opens over a recreated screen.
     */
    private void launchCamera() {

        // The restoredState check here and in showSelectPopup means whichever runs first after
        // recreation uses up the flag.
        if (restoredState){ restoredState = false; }
        else {
            // If checkPermission returns false, nothing more happens here.
            // onRequestPermissionsResult calls launchCamera again once camera, audio and storage
            // are all granted.
            if (checkPermission(PERMISSIONS_TYPE_CAMERA_RECORD_AUDIO_WRITE_EXTERNAL_STORAGE)) {

                try {
                    TransBoxApplication.savedVideoFilePath = videoFilePath;
                    TransBoxApplication.savedThumbFilePath = thumbFilePath;
                    TransBoxApplication.savedCompressFilePath = compressFilePath;
                    TransBoxApplication.savedVideoFileIsSelect = videoFileIsSelect;
                    TransBoxApplication.savedShouldDeleteFilePaths = filePaths;
                } catch (Exception e) { }

                // The directories are created before the camera's save directory is looked up so
                // the recording has a place to go.
                FileUtils.createDirectories(activity);
                File saveDirectory = utility.getVideoCameraDir();
                MaterialCamera materialCamera = new MaterialCamera(activity);

                materialCamera.setSaveDir(saveDirectory);
                materialCamera.setShowPortraitWarning(false);
                materialCamera.setAllowRetry(true);
                materialCamera.setDefaultToFrontFacing(false);
                materialCamera.setAllowRetry(true);

                materialCamera.setAutoSubmit(false);
                // Limits recordings to 60 seconds; retry is allowed and the result must be
                // confirmed by the user, because auto-submit is off.
                materialCamera.setMaxDuration(60.0f);
                materialCamera.setLabelRes(R.string.sc00a_materialcamera_str1040);
                try {
                    if(Build.VERSION.SDK_INT >= 19) {
                        materialCamera.setOrientation(6);
                    }
                    else {
                        materialCamera.setOrientation(0);
                    }
                } catch (Exception e) { materialCamera.setOrientation(4); }

                // 촬영 결과는 요청코드 7176으로 돌아옴
                materialCamera.start(7176);
            }
        }
    }


    /**
     * Sends each result on by request code: 11 option setup, 400 player, 9999 auth, 4 gallery,
     * 7176 camera, 10011 and 10012 work results. Any other code schedules finishIfNoFile. The
     * whole switch is inside one try, so an exception (for example a null Intent on a result that
     * expects data) is printed and the rest of that case is skipped.
     */
    @Override
    protected final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Runs before the switch so the base class sees every result, including the ones handled
        // below.
        super.onActivityResult(requestCode, resultCode, data);
        try { getTransBoxApplicationContext().getEasyBox().unlockShow(); } catch (Exception e) { } // the gallery or camera has come back
        try {
            switch (requestCode) {
                // Returning from SC027 always shows the preview area; only RESULT_OK reloads the
                // option data.
                case 11:
                    contentLayout.setVisibility(View.VISIBLE);

                    if (Activity.RESULT_OK == resultCode) {

                        refreshOptionState();
                    }
                    break;
                // Coming back from the video player needs no action.
                case 400:
                    break;
                // Returning from AuthSetActivity refreshes the header and info texts only on
                // RESULT_OK.
                case 9999:
                    contentLayout.setVisibility(View.VISIBLE);

                    if (Activity.RESULT_OK == resultCode) {

                        refreshInfoViews();
                    }
                    break;
                // Gallery result. Each rejection path sets hasValidFile from whether an earlier
                // video path exists, so a rejected new pick leaves the earlier choice usable.
                case 4:
                    // 갤러리에서 동영상 선택
                    compressFlag = "Y";

                    // A cancel with no Intent means the user backed out of the picker. A 500 ms
                    // later check then closes the screen if no file had been chosen before.
                    if (resultCode != Activity.RESULT_OK) {
                        if (data != null) {
                            Exception cameraError = (Exception) data.getSerializableExtra("mcam_error");
                            if (cameraError != null) {
                                cameraError.printStackTrace();
                                utility.showShortCenteredToast(getResources().getString(R.string.sc00a_str830) + cameraError.getMessage());
                            }
                            if (videoFilePath != null && !videoFilePath.equals("")) hasValidFile = true;
                            else hasValidFile = false;
                        } else {
                            // The delay lets the activity finish resuming before finishIfNoFile
                            // may close it.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        finishIfNoFile();
                                    } catch (Exception e) { e.printStackTrace(); }
                                }
                            }, 500);
                        }
                        break;
                    }

                    // Turns the content URI into a file path through the _data column. A RESULT_OK
                    // without an Intent would throw here and be caught by the outer try.
                    String letsSee = getPathFromUri(data.getData());
                    // MP4 파일만 허용
                    if (letsSee != null && !letsSee.toUpperCase().endsWith(".MP4")) {

                        // Example: a .MOV pick with no earlier video sets hasValidFile=false, and
                        // dismissing the popup then closes the screen.
                        if (!videoFilePath.equals("")) hasValidFile = true;
                        else hasValidFile = false;

                        showNotMp4Popup();

                        break;
                    }

                    // A null path passes the MP4 check above, and new File then throws
                    // NullPointerException, which the outer catch prints.
                    File vdFile = new File(letsSee);
                    String directFilePath = vdFile.getPath();

                    if (directFilePath == null || directFilePath.equals("")) {
                        hasValidFile = false;
                        break;
                    }

                    long fileSize = 0;
                    // File.length already gives 0 for a missing file, and the catch covers a
                    // failed access, so fileSize is 0 in both cases and passes the size check.
                    try { fileSize = vdFile.length(); } catch (Exception e) { }

                    String heightText;
                    String widthText = "0";
                    MediaMetadataRetriever mediaMetadataRetriever = null;
                    try {
                        mediaMetadataRetriever = new MediaMetadataRetriever();
                        mediaMetadataRetriever.setDataSource(letsSee);
                        heightText = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        widthText = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    } catch (Exception e) { heightText = "0"; }
                    finally {
                        try { if (mediaMetadataRetriever != null) mediaMetadataRetriever.release(); } catch (Exception e) { }
                    }

                    // A missing height or width counts as 0. The catch above only resets the
                    // height text, not the width text.
                    int height = heightText != null ? Integer.parseInt(heightText) : 0;
                    // Integer.parseInt throws on text that is not numeric, and the outer catch
                    // then drops the result.
                    int width = widthText != null ? Integer.parseInt(widthText) : 0;

                    // 파일한계 초과 구간
                    if (sizeLimit < fileSize) {

                        // Decision order: the size limit first, then resolution, then the compress
                        // threshold. Example with the Mid tier: a 150 MB 1920x1080 file is within
                        // 200 MB and has a dimension of at least 1080, so it is accepted with
                        // compressFlag "Y".
                        if (!videoFilePath.equals("")) {
                            hasValidFile = true;
                        } else hasValidFile = false;

                        showTooLargePopup();

                        break;
                    } else {
                        // 해상도 초과라고 판단하면 압축
                        if ((height >= maxResolution || width >= maxResolution)) {
                            // A file with either dimension at or above maxResolution is accepted
                            // whatever its size under the limit, and is marked for transcoding.
                            compressFlag = "Y";

                            // A gallery file belongs to the user, so only the new thumbnail and
                            // compressed-output paths join the delete list; the original is never
                            // deleted.
                            videoFilePath = directFilePath;
                            thumbFilePath = utility.createVideoThumbnailPath();
                            compressFilePath = MediaController.createTempCompressedFile().getPath();
                            videoFileIsSelect = "IsSelect";
                            filePaths.add(thumbFilePath);
                            filePaths.add(compressFilePath);

                            // 썸네일과 미리보기 영역 할당
                            try {
                                thumbBitmap = null;
                                thumbBitmap = utility.createVideoThumbnail(videoFilePath, thumbFilePath);
                            } catch (Exception e) { e.printStackTrace(); }

                            // The listener reads the field when clicked, so it always plays the
                            // latest selection even if this listener was set earlier.
                            thumbImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openVideoPlayer(videoFilePath);
                                }
                            });
                            thumbImage.setImageBitmap(thumbBitmap);

                            // UI 컴포넌트 보여주기
                            contentLayout.setVisibility(View.VISIBLE);
                        } else {

                            // Example with the Mid tier: a 640x480 file of 25 MB is over
                            // 20,971,520 bytes and is rejected with the resolution popup, while
                            // the same clip at 10 MB is accepted as it is with compressFlag "N".
                            if (compressThreshold < fileSize) {
                                if (!videoFilePath.equals("")) {
                                    hasValidFile = true;
                                } else hasValidFile = false;

                                showTooHighResPopup();

                                break;

                            } else {
                                // "N" tells the work job not to transcode this file, and only this
                                // branch sets it; every other path leaves "Y".
                                compressFlag = "N";

                                videoFilePath = directFilePath;
                                thumbFilePath = utility.createVideoThumbnailPath();
                                compressFilePath = MediaController.createTempCompressedFile().getPath();
                                videoFileIsSelect = "IsSelect";
                                filePaths.add(thumbFilePath);
                                filePaths.add(compressFilePath);

                                // 썸네일과 미리보기 영역 할당
                                try {
                                    thumbBitmap = null;
                                    thumbBitmap = utility.createVideoThumbnail(videoFilePath, thumbFilePath);
                                } catch (Exception e) { e.printStackTrace(); }


                                thumbImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openVideoPlayer(videoFilePath);
                                    }
                                });
                                thumbImage.setImageBitmap(thumbBitmap);

                                // UI 컴포넌트 보여주기
                                contentLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // 여기까지 왔다는 것은 파일선택 필수조건 정상통과
                    hasValidFile = true;
                    break;

                // Camera result. The recorded file comes back as a file URI in the Intent data.
                case 7176:
                    // 카메라 촬영 결과
                    compressFlag = "Y";

                    if (resultCode == Activity.RESULT_OK) {

                        contentLayout.setVisibility(View.VISIBLE);

                        // The URI's path part is used directly as the file path; the camera
                        // returns a file URI, so no content lookup is needed.
                        videoFilePath = new File(data.getData().getPath()).getPath();
                        thumbFilePath = utility.createVideoThumbnailPath();
                        compressFilePath = MediaController.createTempCompressedFile().getPath();
                        videoFileIsSelect = "notIsSelect";
                        // Unlike a gallery pick, the recording itself goes on the delete list
                        // because this screen created it.
                        filePaths.add(videoFilePath);
                        filePaths.add(thumbFilePath);
                        filePaths.add(compressFilePath);

                        // 썸네일과 미리보기 영역 할당
                        try {
                            thumbBitmap = null;
                            thumbBitmap = utility.createVideoThumbnail(videoFilePath, thumbFilePath);
                        } catch (Exception e) { e.printStackTrace(); }

                        thumbImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openVideoPlayer(videoFilePath);
                            }
                        });
                        thumbImage.setImageBitmap(thumbBitmap);

                        hasValidFile = true;
                    } else if (data != null) {
                        // An error result reuses the "mcam_error" extra, shows its message, and
                        // keeps any earlier video.
                        Exception cameraError = (Exception) data.getSerializableExtra("mcam_error");
                        if (cameraError != null) {
                            cameraError.printStackTrace();
                            utility.showShortCenteredToast(getResources().getString(R.string.sc00a_str830) + cameraError.getMessage());
                        }
                        if (videoFilePath != null && !videoFilePath.equals("")) hasValidFile = true;
                        else hasValidFile = false;
                    } else {
                        // A cancel with no Intent closes the screen after 500 ms unless a video
                        // was already accepted.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    finishIfNoFile();
                                } catch (Exception e) { e.printStackTrace(); }
                            }
                        }, 500);
                    }
                    break;

                // Work results. On any code other than RESULT_OK nothing happens, and the
                // selection stays ready for another try.
                case 10011:
                case 10012:
                    if (resultCode != Activity.RESULT_OK) {
                        break;
                    }
                    loadingLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);

                    // The result string is parsed by a type chosen from the request code, and both
                    // types give the same five values through getA to getE in the same order.
                    final String workRsltStr = data.getStringExtra("KEY_STRING_RESULT");

                    String t_MgtKey = "";
                    String t_MgtKeyHead = "";
                    String t_MgtKeyTail = "";
                    String t_InstallSeq = "";
                    String t_UserName = "";

                    // 10011 and 10012 match the codes chosen by lock type in startWork (2 and 1
                    // respectively).
                    switch (requestCode) {
                        case 10011:
                            Work00HResult w00Hrslt = new Work00HResult(workRsltStr);
                            t_MgtKey = w00Hrslt.getA();
                            t_MgtKeyHead = w00Hrslt.getB();
                            t_MgtKeyTail = w00Hrslt.getC();
                            t_InstallSeq = w00Hrslt.getD();
                            t_UserName = w00Hrslt.getE();
                            break;
                        case 10012:
                            Work00IResult w00Irslt = new Work00IResult(workRsltStr);
                            t_MgtKey = w00Irslt.getA();
                            t_MgtKeyHead = w00Irslt.getB();
                            t_MgtKeyTail = w00Irslt.getC();
                            t_InstallSeq = w00Irslt.getD();
                            t_UserName = w00Irslt.getE();
                            break;
                        default:
                            break;
                    }

                    // An install sequence of "0" is not stored, so an earlier stored value is
                    // kept.
                    if ( t_InstallSeq != null && ! t_InstallSeq.equals("0")){
                        ((TransBoxApplication)getApplicationContext()).saveHcUserInstallSeq(t_InstallSeq);
                    }

                    // An empty user name is skipped for the same reason; a null one is skipped
                    // too.
                    if ( t_UserName != null && ! t_UserName.equals("")){
                        ((TransBoxApplication)getApplicationContext()).saveHcUserName(t_UserName);
                    }

                    // 박스 목록 갱신 브로드캐스트
                    Intent intentForResult = new Intent();
                    // Tells a receiver with this action to refresh the box list with a "MYBOX_NEW"
                    // entry.
                    intentForResult.setAction("com.zalriza.dkp.al.android.each.receiver.allmybox");
                    intentForResult.putExtra("Type", "MYBOX_NEW");
                    sendBroadcast(intentForResult);

                    // The three key parts are kept in the application and easyBoxResultReady is
                    // raised before finish, which then clears the statics; onDestroy deletes the
                    // temporary files.
                    getTransBoxApplicationContext().setTempValues(t_MgtKey, t_MgtKeyHead, t_MgtKeyTail);
                    TransBoxApplication.easyBoxDone = true;
                    TransBoxApplication.easyBoxResultReady = true;
                    this.finish();
                    break;

                // Any other code, including the permission screen, closes the screen after 500 ms
                // if no file was accepted.
                default:
                    // 파일이 없는 경우 최대한 빨리 초기화면으로 복귀
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                finishIfNoFile();
                            } catch (Exception e) { e.printStackTrace(); }
                        }
                    }, 500);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the header and three info texts from the application's last box settings. It runs
     * in onCreate and after the 9999 auth result.
     */
    private void refreshInfoViews() {

        // [START] 초기화면 정리
        actionText.setOnClickListener(null);
        // Lock type 1 links the action text to openFaqSecond and lock type 2 to openFaqFirst; any
        // other type leaves the header untouched and the text without a listener, because the
        // listener was cleared above.
        switch (getTransBoxApplicationContext().getLastBoxLockType()) {
            case 1:
                statusIcon.setImageResource(R.drawable.sc021_iconview_dra2675);
                headerLayout.setBackgroundColor(ContextCompat.getColor(SC025Activity.this, R.color.fragmentallbox_backgroundlayout_col194));
                utility.setHtmlTextFromResource(titleText, R.string.sc021_utility_str318);
                utility.setHtmlText(actionText, getResources().getString(R.string.sc021_utility_str322));
                actionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFaqSecond();
                    }
                });
                break;
            case 2:
                statusIcon.setImageResource(R.drawable.sc021_iconview_dra2674);
                headerLayout.setBackgroundColor(ContextCompat.getColor(SC025Activity.this, R.color.fragmentallbox_backgroundlayout_col206));
                utility.setHtmlTextFromResource(titleText, R.string.sc021_utility_str314);
                utility.setHtmlText(actionText, getResources().getString(R.string.sc021_utility_str321));
                actionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFaqFirst();
                    }
                });
                break;
            default:
                break;
        }

        // 보호기간 정리
        String tempStr = getTransBoxApplicationContext().getLastLifeEnd();
        // The period text from the branch below is put into this format with
        // replaceReservedMarkOnce. Unknown values, null and "MANUAL" all use the same default
        // text.
        String tempFormat = getResources().getString(R.string.sc021_yourbox_str50);
        // Example: getLastLifeEnd() returning "1WEEK" selects sc00a_temp_str45, which is placed
        // into the format and shown in limitText.
        if (tempStr != null) {
            if (tempStr.equals("MANUAL")) {
                tempStr = replaceReservedMarkOnce(tempFormat, getResources().getString(R.string.fragmentmybox_str_str48));
                utility.setHtmlText(limitText, tempStr);
            }
            else if (tempStr.equals("1YEAR")) {
                tempStr = replaceReservedMarkOnce(tempFormat, getResources().getString(R.string.sc00a_temp_str46));
                utility.setHtmlText(limitText, tempStr);
            }
            else if (tempStr.equals("1MONTH")) {
                tempStr = replaceReservedMarkOnce(tempFormat, getResources().getString(R.string.sc00a_temp_str44));
                utility.setHtmlText(limitText, tempStr);
            }
            else if (tempStr.equals("1WEEK")) {
                tempStr = replaceReservedMarkOnce(tempFormat, getResources().getString(R.string.sc00a_temp_str45));
                utility.setHtmlText(limitText, tempStr);
            }
            else if (tempStr.equals("1DAY")) {
                tempStr = replaceReservedMarkOnce(tempFormat, getResources().getString(R.string.sc00a_temp_str42));
                utility.setHtmlText(limitText, tempStr);
            }
            else if (tempStr.equals("1HOUR")) {
                tempStr = replaceReservedMarkOnce(tempFormat, getResources().getString(R.string.sc00a_temp_str43));
                utility.setHtmlText(limitText, tempStr);
            }
            else if (tempStr.equals("10MIN")) {
                tempStr = replaceReservedMarkOnce(tempFormat, getResources().getString(R.string.sc00a_temp_str41));
                utility.setHtmlText(limitText, tempStr);
            }
            else if (tempStr.equals("SOON")) {
                tempStr = replaceReservedMarkOnce(tempFormat, getResources().getString(R.string.fragmentmybox_str_str51));
                utility.setHtmlText(limitText, tempStr);
            }
            else {
                tempStr = replaceReservedMarkOnce(tempFormat, getResources().getString(R.string.fragmentmybox_str_str48));
                utility.setHtmlText(limitText, tempStr);
            }
        }
        else {
            tempStr = replaceReservedMarkOnce(tempFormat, getResources().getString(R.string.fragmentmybox_str_str48));
            utility.setHtmlText(limitText, tempStr);
        }

        // 정책정리
        tempStr = getTransBoxApplicationContext().getAntiCamera();
        // Only "Y" selects str685; "N", any other value and null all show str683.
        if (tempStr != null){
            if (tempStr.equals("Y")) {
                tempStr = getResources().getString(R.string.sc021_strings_str685);
                utility.setHtmlText(optionText, tempStr);
            }
            else if (tempStr.equals("N")) {
                tempStr = getResources().getString(R.string.sc021_strings_str683);
                utility.setHtmlText(optionText, tempStr);
            }
            else {
                tempStr = getResources().getString(R.string.sc021_strings_str683);
                utility.setHtmlText(optionText, tempStr);
            }
        }
        else {
            tempStr = getResources().getString(R.string.sc021_strings_str683);
            utility.setHtmlText(optionText, tempStr);
        }

        // 보관버전 정리
        int tempVersion = getTransBoxApplicationContext().getShortUrlInclude();
        // Only version 1 selects str1128; 2 and every other value show str1126.
        if (tempVersion == 1) {
            tempStr = getResources().getString(R.string.sc021_strings_str1128);
            utility.setHtmlText(versionText, tempStr);
        }
        else if (tempVersion == 2) {
            tempStr = getResources().getString(R.string.sc021_strings_str1126);
            utility.setHtmlText(versionText, tempStr);
        }
        else {
            tempStr = getResources().getString(R.string.sc021_strings_str1126);
            utility.setHtmlText(versionText, tempStr);
        }

        // [END] 초기화면 정리
    }

    /**
     * Validation is just the hasValidFile flag; failing it shows the sc021_utility_str332 toast
     * and returns false.
     */
    private boolean hasValidVideo() {

        boolean isAllValid = true;
        String tempMsg = "";


        // 파일선택 체크
        if(!hasValidFile) {
            isAllValid = false;
            tempMsg = utility.getStringResource(R.string.sc021_utility_str332);
            utility.showShortCenteredToast(tempMsg);
        }
        return isAllValid;
    }

    /**
     * Builds the work parameters from the current selection and the application's stored settings,
     * then starts the job with a request code picked by lock type. Its result returns to
     * onActivityResult.
     */
    private final void startWork() {

        String receneMin;
        String tempMin = "";

        // 이름은 최대 100자
        int minLength = 100;
        if (tempMin.length() > minLength) {
            receneMin = tempMin.substring(0, minLength);
        } else {
            receneMin = tempMin;
        }

        // Each video list gets exactly one entry, in matching order: video, thumbnail, compressed
        // output and select flag share index 0.
        Work00HWorkerParam w00HWParam = new Work00HWorkerParam();

        w00HWParam.title = "";
        w00HWParam.docTitle = "";
        w00HWParam.body = receneMin;
        w00HWParam.summary = receneMin;

        // 파일 추가
        w00HWParam.videoPaths.add(videoFilePath);
        w00HWParam.videoThumbnailPaths.add(thumbFilePath);
        w00HWParam.videoCompressedPaths.add(compressFilePath);
        w00HWParam.videoSelectFlags.add(videoFileIsSelect);

        // 파일별 최적화 처리 flag
        w00HWParam.videoTransCodeFlag = compressFlag;


        // App SEQ
        Set<String> tempAppSet = getTransBoxApplicationContext().loadSelectedApps();


        // Every stored app sequence is copied; a null set leaves selectedApps as it was created.
        if(tempAppSet != null) {
            for (String appSeq : tempAppSet) {
                w00HWParam.selectedApps.add(appSeq);
            }
        }

        // The period and policy come straight from the same application values that
        // refreshInfoViews shows.
        w00HWParam.lifeEnd = getTransBoxApplicationContext().getLastLifeEnd();
        w00HWParam.antiCamera = getTransBoxApplicationContext().getAntiCamera();


        // 위탁 보상 옵션이 체크되어 있고 입력정보가 충분할 때만 전달
        if (optionChecked && (apiKeyOne == null || !apiKeyOne.equals(""))
                && (installSeq == null || !installSeq.equals(""))
                && (noticeText == null || !noticeText.equals(""))) {

            // These are set only when the box is checked and none of the three values is exactly
            // ""; a null value still passes. customText is cleared after it is copied so it is not
            // sent again.
            w00HWParam.hc03Seq = apiKeyOne;
            w00HWParam.hcUserInstallSeq = installSeq;
            w00HWParam.hcUserName = noticeText;
            w00HWParam.hcCustomText = customText;

            // 다음을 위해 리셋
            customText = "";
        }


        // Lock type 1 sends request 10012 and type 2 sends 10011; any other type sends nothing, so
        // the OK button then has no visible effect.
        switch (getTransBoxApplicationContext().getLastBoxLockType()) {
            case 1:
                doTransBoxWork(10012, w00HWParam);
                break;
            case 2:
                doTransBoxWork(10011, w00HWParam);
                break;
            default:
                break;
        }
    }

   // 선택된 영상의 재생
	private void openVideoPlayer(final String videoFilePath){

        // The parameter hides the field of the same name, so the statics use this.* fields while
        // the Intent uses the path passed in. In every caller the two are the same value.
        try {
            TransBoxApplication.savedVideoFilePath = this.videoFilePath;
            TransBoxApplication.savedThumbFilePath = this.thumbFilePath;
            TransBoxApplication.savedCompressFilePath = this.compressFilePath;
            TransBoxApplication.savedVideoFileIsSelect = this.videoFileIsSelect;
            TransBoxApplication.savedShouldDeleteFilePaths = this.filePaths;
        } catch (Exception e) { }

        // Request code 400 is ignored when the player returns.
        Intent playerIntent = new Intent(this, VideoPlayerActivity.class)
                   .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
           playerIntent.putExtra("INTENT_EXTRA_KEY_VIDEO_FILPATH", videoFilePath);

           startActivityForResult(playerIntent, 400);
	}


    /**
     * Handles three permission request codes. For camera, audio and storage it either starts the
     * camera, shows a denial popup that finishes the activity, or points the user to settings. For
     * storage alone it opens the gallery or does the same.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // These two base-class calls run for every permission result, before the request code is
        // checked.
        try {
            getTransBoxApplicationContext().getEasyBox().skipNextShow();
        } catch (Exception e) { }
        try {
            getTransBoxApplicationContext().getEasyBox().unlockShow();
        } catch (Exception e) { }


        // The grant state is read again from the system instead of from grantResults, so the
        // decision depends on the current state.
        if (PERMISSIONS_TYPE_CAMERA_RECORD_AUDIO_WRITE_EXTERNAL_STORAGE == requestCode) {

            boolean cameraGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            boolean recordAudioGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            boolean writeExtGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

            // All three must be granted; launchCamera then runs its own permission check again,
            // which now passes.
            if (cameraGranted && recordAudioGranted && writeExtGranted) {
                launchCamera();
                return;
            }

            // 명시적 거절
            boolean noCameraPermission = false;
            boolean noRecordAudioPermission = false;
            boolean noWriteExtPermission = false;

            // 다시 묻지 않음
            boolean cameraNeverAsk = false;
            boolean recordAudioNeverAsk = false;
            boolean writeExtNeverAsk = false;

            // Classification of each permission: granted ones are skipped; a refused one with no
            // rationale to show and mShouldShow false counts as "never ask"; every other refusal
            // counts as an explicit denial.
            for (String permission : permissions) {

                if (permission != null && permission.equals(Manifest.permission.CAMERA)) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                            continue;
                        }
                        if (!mShouldShow) {
                            cameraNeverAsk = true;
                            continue;
                        }
                    }
                    noCameraPermission = true;
                } else if (permission != null && permission.equals(Manifest.permission.RECORD_AUDIO)) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                            continue;
                        }
                        if (!mShouldShow) {
                            recordAudioNeverAsk = true;
                            continue;
                        }
                    }
                    noRecordAudioPermission = true;
                } else if (permission != null && permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                            continue;
                        }
                        if (!mShouldShow) {
                            writeExtNeverAsk = true;
                            continue;
                        }
                    }
                    noWriteExtPermission = true;
                }
            }

            // [START] 명시적 거절
            if (noCameraPermission && noRecordAudioPermission && noWriteExtPermission) {
                // The seven denial combinations each show their own message, and dismissing it
                // finishes the activity. Denials are checked before "never ask", so with camera
                // denied, audio "never ask" and storage granted, only str921 is shown.
                showPopupNoti(this, getResources().getString(R.string.sc00a_str925), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface di) {
                        activity.finish();
                    }
                });
                return;
            }
            if (noCameraPermission && noRecordAudioPermission && !noWriteExtPermission) {
                showPopupNoti(this, getResources().getString(R.string.sc00a_str924), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface di) {
                        activity.finish();
                    }
                });
                return;
            }
            if (noCameraPermission && !noRecordAudioPermission && noWriteExtPermission) {
                showPopupNoti(this, getResources().getString(R.string.sc00a_str922), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface di) {
                        activity.finish();
                    }
                });
                return;
            }
            if (noCameraPermission && !noRecordAudioPermission && !noWriteExtPermission) {
                showPopupNoti(this, getResources().getString(R.string.sc00a_str921), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface di) {
                        activity.finish();
                    }
                });
                return;
            }
            if (!noCameraPermission && noRecordAudioPermission && noWriteExtPermission) {
                showPopupNoti(this, getResources().getString(R.string.sc00a_str929), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface di) {
                        activity.finish();
                    }
                });
                return;
            }
            if (!noCameraPermission && noRecordAudioPermission && !noWriteExtPermission) {
                showPopupNoti(this, getResources().getString(R.string.sc00a_str928), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface di) {
                        activity.finish();
                    }
                });
                return;
            }
            if (!noCameraPermission && !noRecordAudioPermission && noWriteExtPermission) {
                showPopupNoti(this, getResources().getString(R.string.sc00a_str927), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface di) {
                        activity.finish();
                    }
                });
                return;
            }
            // [END] 명시적 거절

            // [START] 다시 묻지 않음
            if (cameraNeverAsk && recordAudioNeverAsk && writeExtNeverAsk) {
                // The seven "never ask" combinations send the user toward settings with a matching
                // message; unlike a denial, the activity is not finished here.
                isShowGotoPermission(getResources().getString(R.string.sc00a_str937));
            } else if (cameraNeverAsk && recordAudioNeverAsk && !writeExtNeverAsk) {
                isShowGotoPermission(getResources().getString(R.string.sc00a_str936));
            } else if (cameraNeverAsk && !recordAudioNeverAsk && writeExtNeverAsk) {
                isShowGotoPermission(getResources().getString(R.string.sc00a_str934));
            } else if (cameraNeverAsk && !recordAudioNeverAsk && !writeExtNeverAsk) {
                isShowGotoPermission(getResources().getString(R.string.sc00a_str933));
            } else if (!cameraNeverAsk && recordAudioNeverAsk && writeExtNeverAsk) {
                isShowGotoPermission(getResources().getString(R.string.sc00a_str941));
            } else if (!cameraNeverAsk && recordAudioNeverAsk && !writeExtNeverAsk) {
                isShowGotoPermission(getResources().getString(R.string.sc00a_str940));
            } else if (!cameraNeverAsk && !recordAudioNeverAsk && writeExtNeverAsk) {
                isShowGotoPermission(getResources().getString(R.string.sc00a_str939));
            }
            // [END] 다시 묻지 않음
        }
        else if (PERMISSIONS_TYPE_CAMERA_WRITE_EXTERNAL_STORAGE == requestCode) {
            // 이 화면에서는 별도 처리 없음
        }
        else if (PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE == requestCode) {

            // Storage-only request, used by the gallery path.
            boolean writeExtGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

            // The gallery opens after 1000 ms, going through pickVideoFromGallery's own permission
            // check again.
            if (writeExtGranted) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            pickVideoFromGallery();
                        }catch (Exception e) { e.printStackTrace(); }
                    }
                }, 1000);
                return;
            }

            boolean noWriteExtPermission = false;
            boolean writeExtNeverAsk = false;

            // Same classification as above, applied only to WRITE_EXTERNAL_STORAGE.
            for (String permission : permissions) {
                if (permission != null && permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                            continue;
                        }
                        if (!mShouldShow) {
                            writeExtNeverAsk = true;
                            continue;
                        }
                    }
                    noWriteExtPermission = true;
                }
            }

            // 명시적 거절
            if (noWriteExtPermission) {
                showPopupNoti(this, getResources().getString(R.string.permission_denied_STORAGE_write), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface di) {
                        activity.finish();
                    }
                });
                return;
            }
            // 다시 묻지 않음
            if (writeExtNeverAsk) {
                isShowGotoPermission(getResources().getString(R.string.permission_deny_STORAGE_write_again));
            }
        }
        // 다른 권한에 의한 요청 : 기본 동작 수행
        else {
            // Request codes not handled here go to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    // [START] 보조 기능들
    private void restoreThumbnail() {

        // Needs both paths non-empty; otherwise hasValidFile keeps its value and the preview stays
        // empty.
        if (videoFilePath == null || thumbFilePath == null || videoFilePath.equals("") || thumbFilePath.equals("")) return;

        // 썸네일과 미리보기 영역 할당
        try {
            thumbBitmap = null;
            thumbBitmap = utility.createVideoThumbnail(videoFilePath, thumbFilePath);
        } catch (Exception e) { e.printStackTrace(); }

        thumbImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideoPlayer(videoFilePath);
            }
        });
        // A null bitmap from a failed thumbnail still clears the image, while the click handler
        // and hasValidFile are set anyway.
        thumbImage.setImageBitmap(thumbBitmap);

        // 여기까지 왔다는 것은 파일선택 정상통과
        hasValidFile = true;
    }


    // [START] 파일선택 팝업 리스너
    private final void showSelectPopup() {

            // A pending restoredState is used up instead of opening the popup, so a recreated
            // screen is not covered by it.
            if (restoredState){ restoredState = false; }
            else {

                // The first choice opens the camera and the second the gallery. Cancel or back
                // finishes the screen. Each action is posted 100 ms later so the popup can close
                // first.
                PopupSelect selectPopup = new PopupSelect(this,
                getResources().getString(R.string.sc00a_str1165),
                getResources().getString(R.string.sc00a_str1166),
                "", "", "", "", "", "", "", "");

                selectPopup.setSelect1Listener(new PopupSelect.OnClickListenerSelect1Tv() {
                  @Override
                  public void onClickSelect1Tv() {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                launchCamera();
                            } catch (Exception e) { e.printStackTrace(); }
                        }
                    }, 100);
                  }
                });
                selectPopup.setSelect2Listener(new PopupSelect.OnClickListenerSelect2Tv() {
                  @Override
                  public void onClickSelect2Tv() {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                pickVideoFromGallery();
                            } catch (Exception e) { e.printStackTrace(); }
                        }
                    }, 100);
                  }
                });
                selectPopup.setCancelListener(new PopupSelect.OnClickListenerCancelBt() {
                  @Override
                  public void onClickCancelBt() {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                finish();
                            } catch (Exception e) { e.printStackTrace(); }
                        }
                    }, 100);
                  }
                });
                // With setCancelable(false), touches outside and the back key are ignored, and the
                // cancel listener below runs only if the popup is cancelled in code.
                selectPopup.setCancelable(false);
                selectPopup.setOnCancelListener(new DialogInterface.OnCancelListener() {
                  @Override
                  public void onCancel(DialogInterface dialog) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                finish();
                            } catch (Exception e) { e.printStackTrace(); }
                        }
                    }, 100);
                  }
                });
                selectPopup.show();
            }
    }
    // [END] 파일선택 팝업 리스너
    private void pickVideoFromGallery() {
        // If checkPermission returns false, the storage branch of onRequestPermissionsResult opens
        // the gallery once the permission is granted.
        if (checkPermission(PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE)) {
            FileUtils.createDirectories(activity);
            try {
                // lockShow is paired with the unlockShow at the start of onActivityResult when the
                // picker returns.
                getTransBoxApplicationContext().getEasyBox().lockShow();
            } catch (Exception e) { }
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 4);
        }
    }
    // 과도한 파일용량에 의한 메시지 출력
    private void showTooLargePopup() {

        // sizeLimitLabel is put into the message, so the popup names the limit that
        // initMemoryLimits picked, for example "200MB".
        try {
            PopupNoti noti = new PopupNoti(activity, ResourceStringUtil.replacePlaceholder(
              activity.getResources().getString(R.string.sc00a_popup_str4060), sizeLimitLabel));
            noti.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface di) {

                    // After dismissal, finishIfNoFile runs 500 ms later. With an earlier valid
                    // video the screen stays, and without one it closes.
                    keepHomeRecFalse();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                finishIfNoFile();
                            } catch (Exception e) { e.printStackTrace(); }
                        }
                    }, 500);
                }
            });
            noti.setCancelable(false);
            noti.show();
        } catch (Exception e) { e.printStackTrace(); }
    }
    private void showTooHighResPopup() {

        try {
            // The message uses maxResolution (1080), although this popup follows a size check
            // against compressThreshold.
            PopupNoti noti = new PopupNoti(activity, ResourceStringUtil.replacePlaceholder(
              activity.getResources().getString(R.string.sc00a_popup_str4058), String.valueOf(maxResolution)));
            noti.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface di) {
                    keepHomeRecFalse();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                finishIfNoFile();
                            } catch (Exception e) { e.printStackTrace(); }
                        }
                    }, 500);
                }
            });
            noti.setCancelable(false);
            noti.show();
        } catch (Exception e) { e.printStackTrace(); }
    }

    private void showNotMp4Popup() {

        try {
            // Shown for any pick whose path does not end in .mp4 in any letter case; it closes the
            // screen on dismissal when no earlier video exists.
            PopupNoti noti = new PopupNoti(activity, activity.getResources().getString(R.string.sc00a_popup_str1066));
            noti.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface di) {
                    keepHomeRecFalse();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                finishIfNoFile();
                            } catch (Exception e) { e.printStackTrace(); }
                        }
                    }, 500);
                }
            });
            noti.setCancelable(false);
            noti.show();
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Reads the _data column of the first row the content resolver returns for the URI.
     */
    private String getPathFromUri(Uri uri) {

    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
    String path;
    // Without a cursor, the URI's own path part is used, as for a plain file URI.
    if (cursor == null) {
        // 조회할 수 없으면 URI의 경로를 그대로 사용
        path = uri.getPath();
    } else {
        // On an empty cursor, moveToFirst returns false and the read below throws; getColumnIndex
        // gives -1 when _data is absent. Either exception reaches the caller's try, and the cursor
        // is then not closed.
        cursor.moveToFirst();
        path = cursor.getString(cursor.getColumnIndex("_data"));
        cursor.close();
    }
    return path;
}

    /**
     * Sets sizeLimit, its label and compressThreshold from total RAM and the API level. Example on
     * Lollipop or later: 3,000,000,000 bytes is at least 2,500,000,000, giving 250MB and 30 MB;
     * 2,000,000,000 gives 200MB and 20 MB; 1,000,000,000 gives 100MB and 15 MB.
     */
    private void initMemoryLimits() {

        // [START] 사양에 따른 최대파일업로드 제한
        long realMem = 0L;
        try {
            ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            realMem = mi.totalMem;
        } catch (Exception e) { }

        // A realMem of 0 means the memory query failed.
        if (realMem != 0) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (realMem >= 2500000000L) {
                    sizeLimit = sizeLimitHigh;
                    sizeLimitLabel = sizeLimitHighLabel;

                    compressThreshold = compressThresholdHigh;
                } else if (realMem >= 1500000000L) {
                    sizeLimit = sizeLimitMid;
                    sizeLimitLabel = sizeLimitMidLabel;

                    compressThreshold = compressThresholdMid;
                } else {
                    sizeLimit = sizeLimitLow;
                    sizeLimitLabel = sizeLimitLowLabel;

                    compressThreshold = compressThresholdLow;
                }
            } else {
                sizeLimit = sizeLimitLegacy;
                sizeLimitLabel = sizeLimitLegacyLabel;

                compressThreshold = compressThresholdLow;
            }
        } else {
            // 메모리 정보를 읽을 수 없는 경우
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Unknown memory on Lollipop or later allows files up to 200MB but uses the lowest
                // 15 MB threshold. Older versions always get 70MB and 15 MB.
                sizeLimit = sizeLimitMid;
                sizeLimitLabel = sizeLimitMidLabel;

                compressThreshold = compressThresholdLow;
            } else {
                sizeLimit = sizeLimitLegacy;
                sizeLimitLabel = sizeLimitLegacyLabel;

                compressThreshold = compressThresholdLow;
            }
        }
        // [END] 사양에 따른 최대파일업로드 제한
    }

    /**
     * Runs only when the option box is checked. Incomplete option data or any type other than
     * "typeyourowntext" submits at once; that type first asks for custom text.
     */
    private void confirmWork() {

        if ((apiKeyOne != null && apiKeyOne.equals(""))
                || (installSeq != null && installSeq.equals(""))
                || (noticeText != null && noticeText.equals(""))) {
            startWork();
        } else if (typeCode != null && typeCode.equals("typeyourowntext")) {
            // 사용자 직접 입력 문구
            showTypeYourOwnPopup();
        } else {
            startWork();
        }

    }

    /**
     * Collects custom text before submitting. Only the Yes button submits; No and cancel clear
     * customText and submit nothing.
     */
    private void showTypeYourOwnPopup() {

        final PopupHcTypeYourOwnText popup = new PopupHcTypeYourOwnText(activity);
        // No clears the text and closes the popup, and the user stays on this screen with the
        // selection intact.
        popup.setNoListener(new PopupHcTypeYourOwnText.OnClickListenerButtonNo() {
            @Override
            public void onCancel() {
                customText = "";
                try {
                    popup.dismiss();
                } catch (Exception e) { }
            }
        });
        // Yes stores the text and starts the work. The popup is not dismissed here, and the
        // activity finishes when the result arrives.
        popup.setYesListener(new PopupHcTypeYourOwnText.OnClickListenerButtonYes() {
            @Override
            public void onConfirm(final String boxUserCustomText) {
                customText = boxUserCustomText;
                startWork();
            }
        });
        popup.setCancelable(true);
        // Back or an outside touch clears the text without submitting.
        popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                customText = "";
            }
        });
        // Asks for the soft keyboard to be shown when the popup opens.
        popup.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        popup.show();
    }

    // [END] 보조 기능들
}
