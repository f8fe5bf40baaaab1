/*
 * Lets the user pick one photo from the camera or the gallery, turns it into a scaled,
 * EXIF-rotated JPEG and submits it with the current box settings. The chooser popup opens after a
 * short delay in onCreate and leads to launchCamera or launchGallery. The picked image comes back
 * through onActivityResult under request code 1 or 2. The submit button goes through
 * runTransBoxWork, whose request code 10011 or 10012 returns to onActivityResult, where the result
 * is recorded and broadcast and the screen finishes. Request codes 11 and 9999 come back from the
 * two settings screens and refresh the views they affect, and temporary files are deleted in
 * onDestroy only when the activity is finishing.
 */
package com.zalriza.dkp.al.android;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.zalriza.dkp.al.android.common.picone.PictureChoose;
import com.zalriza.dkp.al.android.common.popup.PopupHcTypeYourOwnText;
import com.zalriza.dkp.al.android.common.popup.PopupSelect;
import com.zalriza.dkp.al.android.sc00a.AuthSetActivity;
import com.zalriza.dkp.al.android.transboxwork.Work00HWorkerParam;
import com.zalriza.dkp.al.android.util.BitmapUtil;
import com.zalriza.dkp.al.android.util.FileUtil;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.work.result.Work00HResult;
import com.zalriza.dkp.al.android.work.result.Work00IResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

/**
 * Screen where one photo is picked from the camera or the gallery, shown as a preview and
 * submitted as a box. It also shows the last lock type, lifetime, anti-camera and short-URL
 * settings, plus an optional extra section whose fields come from the application object. While
 * another screen is opened, the photo path and the list of files to delete are parked in
 * TransBoxApplication.savedPicturePath and savedPictureDeletePaths so they survive the round trip. Every normal exit
 * path clears them again.
 */
public class SC026Activity extends BasicAppCompatActivity {
    /**
     * Kept so that anonymous listeners can reach the activity, where this would name the listener
     * itself.
     */
    private Activity activity = this;
    private Utility utility = null;
    private ImageView statusIcon = null;
    private TextView titleText = null;
    private TextView periodText = null;
    private TextView autoRenewText = null;
    private TextView countText = null;
    private TextView actionText = null;
    /**
     * Absolute path of the processed photo that is previewed and submitted. It is null until a
     * pick succeeds or a saved value is restored.
     */
    private String photoFilePath;
    private ImageView photoImageView;
    private RelativeLayout processingLayout;
    /**
     * Main-thread handler used for every delayed step: the first popup, a relaunch after a
     * permission grant and the finish check after a cancelled pick.
     */
    private Handler handler = new Handler();
    /**
     * Supplies the scratch file that the camera writes into and the gallery copy goes to.
     * onDestroy deletes its path when finishing.
     */
    PictureChoose pictureChooser = null;
    /**
     * Set only after a preview has been decoded. finishIfNoPhoto and isPhotoSelected read it, so a
     * screen that already shows a photo is not closed by a later cancelled pick.
     */
    private boolean hasPhoto = false;

    private LinearLayout statusLayout = null;
    private RelativeLayout resultLayout = null;

    /**
     * Camera copies made by utility.copyToPhotoFile are added here and deleted in onDestroy. The
     * list is also saved in the bundle and parked in the application statics, so it is kept across
     * recreation.
     */
    private ArrayList<String> shouldDeleteFilePaths = new ArrayList<>();

    private RelativeLayout optionLayout = null;
    private CheckBox optionCheckBox = null;
    private ImageView optionImage = null;
    private TextView optionText = null;
    private ImageView optionIcon = null;
    
    private RelativeLayout warningLayout = null;
    private TextView warningText = null;

    /**
     * refreshOptionView reads the next values from the application object. An empty string in
     * primaryKey, installSeq or displayText hides the extra section and shows the warning row
     * instead.
     */
    private String primaryKey = "";
    private String installSeq = "";
    private String selectedType = "";
    private String displayText = "";
    /**
     * Text typed in the custom-text popup. runTransBoxWork copies it into the request once and
     * then resets it to empty.
     */
    private String customText = "";
    /**
     * Whether the extra fields go with the submission. It mirrors the persisted default flag and
     * the check box state.
     */
    private boolean optionChecked = false;
    /**
     * Persisted first-use flag. While it is true and the option is off, refreshOptionView turns
     * the option on once and then clears the flag.
     */
    private boolean defaultOptionOn = true;

    // 방향 감지 플래그
    boolean isRestoring = false;
    private int pendingMode = 1;

    /**
     * The path and the cleanup list are written before the superclass call, so a recreated
     * instance can read them back in onCreate. Any exception is only logged.
     */
    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        try {
            outBundle.putString("photoFilePath", photoFilePath);
            outBundle.putStringArrayList("mShouldDeleteFilePaths", shouldDeleteFilePaths);
            super.onSaveInstanceState(outBundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // --- 방향 전환인지 또는 실제 새 실행인지 판별 ---
        if (savedInstanceState != null) {
            // 시스템이 저장한 Bundle이 있으면 → 회전 또는 프로세스 복원 상황
            isRestoring = true;
            // getStringArrayList returns null when the key is absent, so the cleanup list can be
            // null here. The restore block further down replaces a null list before it is used.
            try {
                this.photoFilePath = savedInstanceState.getString("photoFilePath");
                this.shouldDeleteFilePaths = savedInstanceState.getStringArrayList("mShouldDeleteFilePaths");
            } catch (Exception e) { e.printStackTrace(); }
        } else {
            // 완전 새로 시작
            isRestoring = false;
        }
        // --- 방향 감지 끝 ---

        finishWhenHomePressed();

        setContentView(R.layout.activity_sc026);

        utility = new Utility(this);

        final ImageButton ib_goHome = findViewById(R.id.ib_goHome);
        final ImageButton ib_close = findViewById(R.id.ib_close);

        // Clears the parked photo state and marks the box flow as done before finishing. The
        // overridden finish() clears the same statics again.
        ib_close .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    TransBoxApplication.savedPicturePath = "";
                    TransBoxApplication.savedPictureDeletePaths = null;
                } catch (Exception e) {

                }
                //--- onCreate ~ onDestroy flag
                TransBoxApplication.easyBoxDone = true;
                //---
                finish();
            }
        });

        // Views of the status strip, which updateStatusViews fills from the last lock type,
        // lifetime, anti-camera and short-URL settings.
        statusIcon = (ImageView) findViewById(R.id.iv_allmybox_statusIcon);
        titleText = (TextView) findViewById(R.id.tv_allmybox_titleText);
        periodText = (TextView) findViewById(R.id.tv_allmybox_periodText);
        autoRenewText = (TextView) findViewById(R.id.tv_allmybox_autoRenewText);
        countText = (TextView) findViewById(R.id.tv_allmybox_countText);

        // These must be looked up before refreshOptionView runs, because it calls methods on each
        // of them.
        optionLayout = (RelativeLayout) findViewById(R.id.rl_sc026_optionLayout);
        optionCheckBox = (CheckBox) findViewById(R.id.cb_sc026_option);
        optionImage = (ImageView) findViewById(R.id.iv_sc026_option);
        optionText = (TextView) findViewById(R.id.tv_sc026_option);
        optionIcon = (ImageView) findViewById(R.id.iv_sc026_option_logo);
        warningLayout = (RelativeLayout) findViewById(R.id.rl_sc026_warningLayout);
        warningText = (TextView) findViewById(R.id.tv_sc026_warningText);

        refreshOptionView();

        photoImageView = (ImageView) findViewById(R.id.iv_sc026_photo);
        Button btnSelect = (Button) findViewById(R.id.bt_sc026_select);
        Button btnSubmit = (Button) findViewById(R.id.bt_sc026_submit);
        Button btnEdit = (Button) findViewById(R.id.bt_allmybox_edit);

        actionText = (TextView) findViewById(R.id.tv_allmybox_actionText);

        statusLayout = (LinearLayout) findViewById(R.id.ll_main_bottomLayout);

        // Both overlays start hidden. They are shown again from onActivityResult and on
        // recreation.
        processingLayout = (RelativeLayout) findViewById(R.id.rl_sc026_progressLayout);
        processingLayout.setVisibility(View.GONE);
        resultLayout = (RelativeLayout) findViewById(R.id.rl_sc026_resultLayout);
        resultLayout.setVisibility(View.GONE);
        ib_goHome.setVisibility(View.INVISIBLE);

        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectPopup();
            }
        });
        // Submitting needs a photo. With the extra option on, submitWork may ask for custom text
        // first; otherwise the box is sent at once.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPhotoSelected()) {
                    if (optionChecked) {
                        submitWork();
                    } else {
                        runTransBoxWork();
                    }
                }
            }
        });
        // Parks the photo state, then opens AuthSetActivity under request code 9999. An OK result
        // from that screen re-renders the status strip.
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;

                try {
                    TransBoxApplication.savedPicturePath = photoFilePath;
                    TransBoxApplication.savedPictureDeletePaths = shouldDeleteFilePaths;
                } catch (Exception e) {

                }

                intent = new Intent(SC026Activity.this, AuthSetActivity.class);
                startActivityForResult(intent, 9999);
            }
        });

        // Needs actionText and statusLayout bound above, since updateStatusViews writes to both.
        updateStatusViews();

        pictureChooser = new PictureChoose(this);

        // On recreation the values just read from the bundle are kept, because the bundle is saved
        // after any parking. The application statics are only used when the bundle lacks a value,
        // and an empty cleanup list is used if neither has one.
        if (savedInstanceState != null) {
            try {
                if (photoFilePath == null) photoFilePath = TransBoxApplication.savedPicturePath;
                if (shouldDeleteFilePaths == null) shouldDeleteFilePaths = TransBoxApplication.savedPictureDeletePaths;
            } catch (Exception e) { }
            // Example: if the bundle has no list and the statics hold null, a new empty list is
            // used here. The add() in the camera branch and the loop in onDestroy then never see a
            // null list.
            if (shouldDeleteFilePaths == null) shouldDeleteFilePaths = new ArrayList<>();
            try {
                loadPhotoPreview();
            } catch (Exception e) {
                // 복원 중 예외 보호
            }
            // The progress overlay is made visible on every recreation, whether or not a preview
            // could be loaded.
            processingLayout.setVisibility(View.VISIBLE);
        } else {
            // 새 시작일 때만 기존 값 초기화
            try {
                // A fresh launch discards any values parked by an earlier instance.
                TransBoxApplication.savedPicturePath = "";
                TransBoxApplication.savedPictureDeletePaths = null;
            } catch (Exception e) { }
        }

        // 선택 팝업 안전화: 방향 전환 중엔 자동 팝업 금지
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 200 ms after onCreate. On recreation the flag is cleared here instead of
                // opening the popup, so only a fresh start shows the chooser automatically.
                if (isRestoring) {
                    isRestoring = false; // 1회 플래그
                } else {
                    try {
                        showSelectPopup();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 200);
    }

    /**
     * Reloads the six extra-section values from the application object and rebuilds the section in
     * one of two states. It is called from onCreate and again when SC027 returns OK under request
     * code 11.
     */
    private void refreshOptionView() {
        primaryKey = ((TransBoxApplication)getApplicationContext()).getHc03Seq();
        installSeq = ((TransBoxApplication)getApplicationContext()).getHcUserInstallSeq();
        selectedType = ((TransBoxApplication)getApplicationContext()).getHcCataContent();
        displayText = ((TransBoxApplication)getApplicationContext()).getHcUserName();
        optionChecked = ((TransBoxApplication)getApplicationContext()).getHcDefaultChk();
        defaultOptionOn = ((TransBoxApplication)getApplicationContext()).getHcFirstChk();

        // Only an empty string triggers the warning; a null value passes this test and the normal
        // section is shown. Example: primaryKey "", installSeq "5", displayText "A" shows the
        // warning row.
        if ((primaryKey != null && primaryKey.equals(""))
                || (installSeq != null && installSeq.equals(""))
                || (displayText != null && displayText.equals(""))) {
            warningLayout.setVisibility(View.VISIBLE);
            // Both the warning row and its text open SC027 under request code 11.
            warningLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSc027();
                }
            });
            warningText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSc027();
                }
            });
            optionLayout.setVisibility(View.GONE);
            optionLayout.setOnClickListener(null);
            // The check box is forced off and disabled, and the persisted default becomes false.
            // The optionChecked field keeps the value read above. runTransBoxWork checks the three
            // values again before adding the extra fields.
            optionCheckBox.setChecked(false);
            // The tag holds a color resource id that doubles as the check state:
            // pictonePopupButton1Color means on and titlegray means off. The click handler below
            // reads it to toggle.
            optionCheckBox.setTag(R.color.titlegray);
            optionCheckBox.setEnabled(false);
            optionCheckBox.setText(optionCheckBox.getText());
            optionCheckBox.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.titlegray));
            ((TransBoxApplication)getApplicationContext()).saveHcDefaultChk(false);

            optionImage.setBackgroundResource(R.drawable.warning_icon_app);
            optionImage.setOnClickListener(null);
            optionText.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.titlegray));
            optionText.setText("");
        }
        else {
            warningLayout.setVisibility(View.GONE);
            warningLayout.setOnClickListener(null);
            warningText.setOnClickListener(null);
            optionLayout.setVisibility(View.VISIBLE);
            optionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSc027();
                }
            });
            optionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSc027();
                }
            });
            optionCheckBox.setEnabled(true);
            // For the typeyourowntext category a fixed menu title is shown in parentheses instead
            // of the raw category value.
            if (selectedType != null && selectedType.equals("typeyourowntext")) {
                optionCheckBox.setText(activity.getResources().getString(R.string.massage_popuptitle_sc014cata) + "\n" + "(" + activity.getResources().getString(R.string.massage_popuptitle_sc049menu_title) + ")");
            } else {
                optionCheckBox.setText(activity.getResources().getString(R.string.massage_popuptitle_sc014cata) + "\n" + "(" + selectedType + ")");
            }
            // Every tap first clears the first-use flag, so the automatic turn-on below cannot
            // happen again. The tag then decides: on becomes off, any other tag becomes on, and no
            // tag becomes off. Example: with tag titlegray a tap turns the option on and saves
            // true.
            optionCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TransBoxApplication)getApplicationContext()).saveHcFirstChk(false);
                    if (optionCheckBox.getTag() != null) {
                        if ((int) optionCheckBox.getTag() == R.color.pictonePopupButton1Color) {
                            optionChecked = false;
                            optionCheckBox.setChecked(false);
                            optionCheckBox.setTag(R.color.titlegray);
                            optionCheckBox.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.middlegray));
                            ((TransBoxApplication)getApplicationContext()).saveHcDefaultChk(false);

                            optionText.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.titlegray));
                        } else {
                            optionChecked = true;
                            optionCheckBox.setChecked(true);
                            optionCheckBox.setTag(R.color.pictonePopupButton1Color);
                            optionCheckBox.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.pictonePopupButton1Color));
                            ((TransBoxApplication)getApplicationContext()).saveHcDefaultChk(true);

                            optionText.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.pictonePopupButton1Color));
                        }
                    } else {
                        optionChecked = false;
                        optionCheckBox.setChecked(false);
                        optionCheckBox.setTag(R.color.titlegray);
                        optionCheckBox.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.middlegray));
                        ((TransBoxApplication)getApplicationContext()).saveHcDefaultChk(false);

                        optionText.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.titlegray));
                    }
                }
            });
            // For the initial state a persisted on value wins. Otherwise defaultOptionOn turns the
            // option on once and persists both flags, so later refreshes keep it on through the
            // first branch.
            if (optionChecked) {
                optionCheckBox.setChecked(true);
                optionCheckBox.setTag(R.color.pictonePopupButton1Color);
                optionCheckBox.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.pictonePopupButton1Color));

                optionText.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.pictonePopupButton1Color));
            } else {
                if (defaultOptionOn) {
                    ((TransBoxApplication)getApplicationContext()).saveHcFirstChk(false);
                    ((TransBoxApplication)getApplicationContext()).saveHcDefaultChk(true);

                    optionChecked = true;
                    optionCheckBox.setChecked(true);
                    optionCheckBox.setTag(R.color.pictonePopupButton1Color);
                    optionCheckBox.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.pictonePopupButton1Color));

                    optionText.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.pictonePopupButton1Color));
                } else {
                    optionCheckBox.setChecked(false);
                    optionCheckBox.setTag(R.color.titlegray);
                    optionCheckBox.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.middlegray));

                    optionText.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.titlegray));
                }
            }
            try {
                // Loads the box image for installSeq into the view. Any failure is swallowed and
                // leaves the view as it was.
                TransBoxUtil.loadBoxImageFromActivity(this, installSeq, optionImage);
            } catch (Exception e) {

            }
            // Tapping the image parks the photo state and opens SC00R for this installSeq without
            // a request code, so no result comes back here. CLEAR_TOP removes any activities above
            // an existing SC00R instance.
            optionImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        TransBoxApplication.savedPicturePath = photoFilePath;
                        TransBoxApplication.savedPictureDeletePaths = shouldDeleteFilePaths;
                    } catch (Exception e) {

                    }

                    final Intent intentPicture = new Intent(activity, SC00RActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // SC00R
                    intentPicture.putExtra("INTENT_EXTRA_KEY_INSTALL_SEQ", installSeq);
                    startActivity(intentPicture);
                }
            });

            optionText.setText(displayText);
        }
    }

    /**
     * Parks the photo state, then opens SC027 under request code 11. Its OK result makes
     * onActivityResult call refreshOptionView.
     */
    private void openSc027() {
        Intent intent = null;

        try {
            TransBoxApplication.savedPicturePath = photoFilePath;
            TransBoxApplication.savedPictureDeletePaths = shouldDeleteFilePaths;
        } catch (Exception e) {

        }

        intent = new Intent(SC026Activity.this, SC027Activity.class);
        startActivityForResult(intent, 11);
    }

    @Override
    protected void onDestroy() {
        // Starts as true so that an exception from isFinishing still leads to the cleanup below.
        boolean finishing = true;
        //--- onCreate ~ onDestroy flag
        TransBoxApplication.easyBoxDone = true;
        //---
        try {
            finishing = isFinishing();
        } catch (Exception e) {

        }
        // Files are deleted only when the activity is really going away. During a rotation the
        // recreated instance still needs the same paths, which it gets through the bundle.
        if (finishing) {
            try {
                TransBoxApplication.savedPicturePath = "";
                TransBoxApplication.savedPictureDeletePaths = null;
            } catch (Exception e) {

            }
            // Deletes the scratch file from the camera or gallery step, then each copy in
            // shouldDeleteFilePaths. A failure in the first block does not skip the second.
            try {
                if (pictureChooser != null) {
                    utility.deleteFile(pictureChooser.getPath());
                }
            } catch (Exception e) {

            }
            try {
                // 박스 이미지 삭제
                for (int i = 0; i < shouldDeleteFilePaths.size(); i++) {
                    utility.deleteFile(shouldDeleteFilePaths.get(i));
                }
            } catch (Exception e) {

            }
        }
        super.onDestroy();
    }

    /**
     * Parks the photo state and opens the FAQ screen with an entry id chosen by app language. "ko"
     * gets its own id, and every other language, English included, gets the same one. The
     * LOCK-free (UNLOCK) status link uses this.
     */
    private void openFaqPage() {
        try {
            TransBoxApplication.savedPicturePath = photoFilePath;
            TransBoxApplication.savedPictureDeletePaths = shouldDeleteFilePaths;
        } catch (Exception e) {

        }

        Intent intent = new Intent(SC026Activity.this, SC00TActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (utility.getAppLanguage().equals("ko")) {
            intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "7");
        } else if (utility.getAppLanguage().equals("en")) {
            intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "11");
        } else {
            intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "11");
        }
        startActivity(intent);
    }

    /**
     * Works like openFaqPage with a different pair of entry ids. The LOCK status link uses this.
     */
    private void openOtherFaqPage() {
        try {
            TransBoxApplication.savedPicturePath = photoFilePath;
            TransBoxApplication.savedPictureDeletePaths = shouldDeleteFilePaths;
        } catch (Exception e) {

        }

        Intent intent = new Intent(SC026Activity.this, SC00TActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (utility.getAppLanguage().equals("ko")) {
            intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "6");
        } else if (utility.getAppLanguage().equals("en")) {
            intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "10");
        } else {
            intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "10");
        }
        startActivity(intent);
    }

    /**
     * Runs after a cancelled pick or popup. A screen that already has a photo stays open, so the
     * earlier choice is kept.
     */
    private void finishIfNoPhoto() {
        if (!hasPhoto){
            //--- onCreate ~ onDestroy flag
            TransBoxApplication.easyBoxDone = true;
            //---
            finish();
        }
    }

    @Override
    public void finish() {
        try {
            TransBoxApplication.savedPicturePath = "";
            TransBoxApplication.savedPictureDeletePaths = null;
        } catch (Exception e) {

        }
        super.finish();
        //--- onCreate ~ onDestroy flag
        TransBoxApplication.easyBoxDone = true;
        //---
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        try {
            TransBoxApplication.savedPicturePath = "";
            TransBoxApplication.savedPictureDeletePaths = null;
        } catch (Exception e) {

        }
        super.onBackPressed();

        //--- onCreate ~ onDestroy flag
        TransBoxApplication.easyBoxDone = true;
        //---
        finish();
    }

    @Override
    protected final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try { getTransBoxApplicationContext().getEasyBox().unlockShow(); } catch (Exception e) { } // the gallery or camera has come back
        try {
            switch (requestCode) {
                case 1:
                    if (resultCode == Activity.RESULT_OK) {
                        processingLayout.setVisibility(View.VISIBLE);

                        String filePath = "";
                        String filePath_temp = "";

                        // The picked URI is resolved to a file path and copied into the chooser's
                        // scratch file; the steps below work on that copy. The copy is decoded
                        // with the 1000 limit, rotated by its EXIF tag and rewritten as JPEG in
                        // place.
                        Uri fileUri = data.getData();
                        filePath = getPathFromUri(fileUri);
                        filePath_temp = pictureChooser.getPath();
                        File fromFile = new File(filePath);
                        File toFile = new File(filePath_temp);
                        FileUtil.copyFile(fromFile, toFile);
                        Bitmap bitmap = BitmapUtil.decodeFileScaled(filePath_temp, 1000);
                        bitmap = BitmapUtil.rotateByExif(filePath_temp, bitmap);
                        BitmapUtil.saveJpeg(bitmap, filePath_temp);

                        if (filePath_temp != null && !filePath_temp.equals("")) {
                            photoFilePath = filePath_temp;
                            // The preview is decoded again from the saved file with the 300 limit,
                            // rather than reusing the larger bitmap.
                            photoImageView.setImageBitmap(BitmapUtil.decodeFileScaled(photoFilePath, 300));
                            hasPhoto = true;
                        } else {
                            hasPhoto = false;
                        }
                    } else {
                        // A cancelled gallery pick waits 500 ms, then closes the screen only if no
                        // photo was chosen earlier.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    finishIfNoPhoto();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);
                    }
                    break;
                case 2:
                    if (resultCode == Activity.RESULT_OK) {
                        processingLayout.setVisibility(View.VISIBLE);

                        String filePath_temp = "";
                        // The camera wrote into the chooser's output file, which is processed in
                        // place and then copied by utility.copyToPhotoFile. That copy becomes the
                        // submitted photo and is queued for deletion.
                        filePath_temp = pictureChooser.getPath();

                        if (filePath_temp != null && !filePath_temp.equals("")) {
                            Bitmap bitmap = BitmapUtil.decodeFileScaled(filePath_temp, 1000);

                            bitmap = BitmapUtil.rotateByExif(filePath_temp, bitmap);

                            BitmapUtil.saveJpeg(bitmap, filePath_temp);
                            File destFile = utility.copyToPhotoFile(filePath_temp);
                            // If the copy returns null, photoFilePath keeps its previous value,
                            // and that path is what the preview below decodes.
                            if (destFile != null) {
                                photoFilePath = destFile.getPath();
                                shouldDeleteFilePaths.add(destFile.getPath());
                            }
                            photoImageView.setImageBitmap(BitmapUtil.decodeFileScaled(photoFilePath, 300));
                            hasPhoto = true;
                        } else {
                            hasPhoto = false;
                        }
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    finishIfNoPhoto();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);
                    }
                    break;
                case 11:
                    // SC027 has returned. The section is rebuilt only on OK, but the overlay is
                    // shown either way.
                    processingLayout.setVisibility(View.VISIBLE);

                    if (Activity.RESULT_OK == resultCode) {
                        refreshOptionView();
                    }
                    break;
                case 9999:
                    // AuthSetActivity has returned. Only an OK result re-renders the status strip
                    // from the updated settings.
                    processingLayout.setVisibility(View.VISIBLE);

                    if (Activity.RESULT_OK == resultCode) {
                        updateStatusViews();
                    }
                    break;
                // Results of the submission started in runTransBoxWork: 10012 for a LOCK box and
                // 10011 for UNLOCK. Only RESULT_OK is handled; every other result code returns and
                // leaves the screen open.
                case 10011:
                case 10012:
                    switch (resultCode) {
                        case Activity.RESULT_OK: {
                            resultLayout.setVisibility(View.VISIBLE);

                            processingLayout.setVisibility(View.VISIBLE);
                            // The matching result class parses the result string. Its getters A to
                            // E map, in order, to box number, delete key, link, install sequence
                            // and user name.
                            String stringExtra = data.getStringExtra("KEY_STRING_RESULT");
                            String boxNumber = "";
                            String deleteKey = "";
                            String urlLink = "";
                            // This local shadows the installSeq field. Only the persisted value is
                            // updated below, not the field.
                            String installSeq = "";
                            String userName = "";
                            switch (requestCode) {
                                case 10011:
                                    Work00HResult work00HResult = new Work00HResult(stringExtra);
                                    boxNumber = work00HResult.getA();
                                    deleteKey = work00HResult.getB();
                                    urlLink = work00HResult.getC();
                                    installSeq = work00HResult.getD();
                                    userName = work00HResult.getE();
                                    break;
                                case 10012:
                                    Work00IResult work00IResult = new Work00IResult(stringExtra);
                                    boxNumber = work00IResult.getA();
                                    deleteKey = work00IResult.getB();
                                    urlLink = work00IResult.getC();
                                    installSeq = work00IResult.getD();
                                    userName = work00IResult.getE();
                                    break;
                                default:
                                    break;
                            }
                            // Example: an install sequence of "0" or null is not saved, while "42"
                            // is. An empty or null user name is also skipped, so a missing value
                            // never overwrites the stored one.
                            if (installSeq != null && !installSeq.equals("0")) {
                                ((TransBoxApplication)getApplicationContext()).saveHcUserInstallSeq(installSeq);
                            }
                            if (userName != null && !userName.equals("")) {
                                ((TransBoxApplication)getApplicationContext()).saveHcUserName(userName);
                            }

                            // Broadcasts a MYBOX_NEW event to the box-list action. It then stores
                            // the box number, delete key and link in the application before the
                            // flags are raised and the screen finishes.
                            Intent mainPageIntent = new Intent();
                            mainPageIntent.setAction("com.zalriza.dkp.al.android.each.receiver.allmybox");
                            mainPageIntent.putExtra("Type", "MYBOX_NEW");
                            sendBroadcast(mainPageIntent);
                            getTransBoxApplicationContext().setTempValues(boxNumber, deleteKey, urlLink);
                            //--- onCreate ~ onDestroy flag
                            TransBoxApplication.easyBoxDone = true;
                            //--- onCreate ~ filesEachActivity flag
                            TransBoxApplication.easyBoxResultReady = true;
                            finish();
                            return;
                        }
                        case 1:
                            return;
                        case 2: {
                            return;
                        }
                        default:
                            return;
                    }

                default:
                    // Unknown request codes also fall back to the delayed no-photo check.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                finishIfNoPhoto();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the status strip from the application settings. The action link's listener is
     * cleared first, so a lock type other than 1 or 2 leaves the icon and title unchanged and the
     * link without a handler.
     */
    private void updateStatusViews() {
        actionText.setOnClickListener(null);
        switch (getTransBoxApplicationContext().getLastBoxLockType()) {
            case 1: // LOCK
                statusIcon.setImageResource(R.drawable.bbox_type3_icon); // lock
                statusLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.pictoneLockRed));
                utility.setHtmlTextFromResource(titleText, R.string.massage_menutitle_silent);

                utility.setHtmlText(actionText, getResources().getString(R.string.massage_allmybox_faq_lock)); // faq check
                actionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openOtherFaqPage();
                    }
                });
                break;
            case 2: // UNLOCK
                statusIcon.setImageResource(R.drawable.bbox_type2_icon); // unlock
                statusLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.pictonePopupButton1Color));
                utility.setHtmlTextFromResource(titleText, R.string.massage_menutitle_public);

                utility.setHtmlText(actionText, getResources().getString(R.string.massage_allmybox_faq)); // faq check
                actionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFaqPage();
                    }
                });
                break;
        }
        // Each known lifetime key puts its phrase into the period template through
        // replaceReservedMarkOnce. A null or unknown key falls back to the manual phrase. Example:
        // "1WEEK" uses periodText_1week, while "2WEEK" uses the manual text.
        String lifeEnd = getTransBoxApplicationContext().getLastLifeEnd();
        String stringHtmlText = getResources().getString(R.string.massage_alert_de01d_result_period_info);
        String exchangeString = "";
        if (lifeEnd != null) {
            if (lifeEnd.equals("MANUAL")) {
                exchangeString = replaceReservedMarkOnce(stringHtmlText, getResources().getString(R.string.massage_allmybox_periodText_manual));
                utility.setHtmlText(periodText, exchangeString);
            } else if (lifeEnd.equals("1YEAR")) {
                exchangeString = replaceReservedMarkOnce(stringHtmlText, getResources().getString(R.string.massage_allmybox_periodText_1year));
                utility.setHtmlText(periodText, exchangeString);
            } else if (lifeEnd.equals("1MONTH")) {
                exchangeString = replaceReservedMarkOnce(stringHtmlText, getResources().getString(R.string.massage_allmybox_periodText_1month));
                utility.setHtmlText(periodText, exchangeString);
            } else if (lifeEnd.equals("1WEEK")) {
                exchangeString = replaceReservedMarkOnce(stringHtmlText, getResources().getString(R.string.massage_allmybox_periodText_1week));
                utility.setHtmlText(periodText, exchangeString);
            } else if (lifeEnd.equals("1DAY")) {
                exchangeString = replaceReservedMarkOnce(stringHtmlText, getResources().getString(R.string.massage_allmybox_periodText_1day));
                utility.setHtmlText(periodText, exchangeString);
            } else if (lifeEnd.equals("1HOUR")) {
                exchangeString = replaceReservedMarkOnce(stringHtmlText, getResources().getString(R.string.massage_allmybox_periodText_1hour));
                utility.setHtmlText(periodText, exchangeString);
            } else if (lifeEnd.equals("10MIN")) {
                exchangeString = replaceReservedMarkOnce(stringHtmlText, getResources().getString(R.string.massage_allmybox_periodText_10min));
                utility.setHtmlText(periodText, exchangeString);
            } else if (lifeEnd.equals("SOON")) {
                exchangeString = replaceReservedMarkOnce(stringHtmlText, getResources().getString(R.string.massage_allmybox_periodText_quries));
                utility.setHtmlText(periodText, exchangeString);
            } else {
                exchangeString = replaceReservedMarkOnce(stringHtmlText, getResources().getString(R.string.massage_allmybox_periodText_manual));
                utility.setHtmlText(periodText, exchangeString);
            }
        } else {
            exchangeString = replaceReservedMarkOnce(stringHtmlText, getResources().getString(R.string.massage_allmybox_periodText_manual));
            utility.setHtmlText(periodText, exchangeString);
        }
        // Only "Y" shows the on text; "N", any other value and null all show off.
        String antiCamera = getTransBoxApplicationContext().getAntiCamera();
        if (antiCamera != null) {
            if (antiCamera.equals("Y")) {
                exchangeString = getResources().getString(R.string.massage_allmybox_autoRenewText_on);
                utility.setHtmlText(autoRenewText, exchangeString);
            } else if (antiCamera.equals("N")) {
                exchangeString = getResources().getString(R.string.massage_allmybox_autoRenewText_off);
                utility.setHtmlText(autoRenewText, exchangeString);
            } else {
                exchangeString = getResources().getString(R.string.massage_allmybox_autoRenewText_off);
                utility.setHtmlText(autoRenewText, exchangeString);
            }
        } else {
            exchangeString = getResources().getString(R.string.massage_allmybox_autoRenewText_off);
            utility.setHtmlText(autoRenewText, exchangeString);
        }
        // 1 shows the on text; 2 and every other value show off.
        int shortUrlValue = getTransBoxApplicationContext().getShortUrlInclude();
        if (shortUrlValue == 1) {
            exchangeString = getResources().getString(R.string.tempacti_page_countText_on);
            utility.setHtmlText(countText, exchangeString);
        } else if (shortUrlValue == 2) {
            exchangeString = getResources().getString(R.string.tempacti_page_countText_off);
            utility.setHtmlText(countText, exchangeString);
        } else {
            exchangeString = getResources().getString(R.string.tempacti_page_countText_off);
            utility.setHtmlText(countText, exchangeString);
        }
    }

    /**
     * Shows a short centered toast and returns false while no photo has been set.
     */
    private boolean isPhotoSelected() {
        if (!hasPhoto) {
            utility.showShortCenteredToast(utility.getStringResource(R.string.massage_tobox_camera_limit));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds the submission request from the photo and the current settings. It starts the request
     * with a request code chosen by the lock type, and a lock type other than 1 or 2 sends
     * nothing.
     */
    private final void runTransBoxWork() {
        // remove more 100 letter
        String titleString = "";
        if (100 < titleString.length()) {
            titleString = titleString.substring(0, 100);
        }

        // article, chatData, titleString, boxPath
        Work00HWorkerParam param = new Work00HWorkerParam();
        param.summary = "";
        param.body = "";
        param.title = titleString;
        // The request carries exactly one image: the processed photo path.
        param.imagePaths.add(photoFilePath);

        // app data
        Set<String> selectedAppSetData = getTransBoxApplicationContext().loadSelectedApps();
        // The selected app set is copied entry by entry. A null set leaves the list as the param
        // created it.
        if (selectedAppSetData != null) {
            for (String data : selectedAppSetData) {
                param.selectedApps.add(data);
            }
        }

        // time data
        param.lifeEnd = getTransBoxApplicationContext().getLastLifeEnd();
        // anti camera data
        param.antiCamera = getTransBoxApplicationContext().getAntiCamera();

        // The extra fields are added only when the option is on and none of the three values is an
        // empty string; a null value still passes. customText is cleared after copying, so a typed
        // text goes with one submission only.
        if (optionChecked) {
            if ((primaryKey == null || !primaryKey.equals(""))
                    && (installSeq == null || !installSeq.equals(""))
                    && (displayText == null || !displayText.equals(""))) {
                param.hc03Seq = primaryKey;
                param.hcUserInstallSeq = installSeq;
                param.hcUserName = displayText;
                param.hcCustomText = customText;
                customText = "";
            }
        }

        // Lock type 1 (LOCK) uses 10012 and 2 (UNLOCK) uses 10011. onActivityResult parses these
        // with Work00IResult and Work00HResult respectively.
        switch (getTransBoxApplicationContext().getLastBoxLockType()) {
            case 1: // LOCK
                doTransBoxWork(10012, param);
                break;
            case 2: // UNLOCK
                doTransBoxWork(10011, param);
                break;
        }
    }

    /**
     * Shows the source chooser with camera, gallery and cancel choices. The guard consumes
     * isRestoring, so after recreation only one call is skipped.
     */
    private final void showSelectPopup() {
        // 화면 회전중엔 자동 팝업 생성 금지
        if (isRestoring) {
            isRestoring = false;
            return;
        }
        // Only the title and message are filled; the remaining eight arguments are empty strings.
        final PopupSelect popupSelect = new PopupSelect(this, getResources().getString(R.string.massage_toolbar_photos_x_title), getResources().getString(R.string.massage_tosc_3_photos),
                "", "",
                "", "",
                "", "",
                "", "");
        // Each picking choice calls keepHomeRecTrue, then starts its launcher 100 ms later on the
        // handler.
        popupSelect.setSelect1Listener(new PopupSelect.OnClickListenerSelect1Tv() {
            @Override
            public void onClickSelect1Tv() {
                keepHomeRecTrue();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            launchCamera();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 100);
            }
        });
        popupSelect.setSelect2Listener(new PopupSelect.OnClickListenerSelect2Tv() {
            @Override
            public void onClickSelect2Tv() {
                keepHomeRecTrue();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            launchGallery();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 100);
            }
        });
        // Cancel calls keepHomeRecFalse. After 500 ms it closes the screen only if no photo exists
        // yet; the cancel listener below does the same.
        popupSelect.setCancelListener(new PopupSelect.OnClickListenerCancelBt() {
            @Override
            public void onClickCancelBt() {
                keepHomeRecFalse();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            finishIfNoPhoto();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
            }
        });
        popupSelect.setCancelable(false);
        popupSelect.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                keepHomeRecFalse();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            finishIfNoPhoto();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
            }
        });
        popupSelect.show();
    }

    /**
     * Without camera and storage permission nothing launches here. onRequestPermissionsResult
     * handles the same type constant and calls this again after a grant. With permission, the
     * photo state is parked first so a recreated instance can pick it up in onCreate.
     */
    private void launchCamera() {
        if (checkPermission(PERMISSIONS_TYPE_CAMERA_WRITE_EXTERNAL_STORAGE)) {
            try {
                TransBoxApplication.savedPicturePath = photoFilePath;
                TransBoxApplication.savedPictureDeletePaths = shouldDeleteFilePaths;
            } catch (Exception e) { }
            try {
                // Tells the box component that an outside activity is starting.
                // onActivityResult reports the matching end.
                getTransBoxApplicationContext().getEasyBox().lockShow();
            } catch (Exception e) { }
            Intent intent;
            try {
                // The chooser's output URI is passed under "output", the key the image-capture
                // action reads its target from. The camera therefore writes straight into the
                // scratch file that request code 2 processes.
                intent = new Intent("android.media.action.IMAGE_CAPTURE");
                Uri uri = pictureChooser.getOutputUri();
                intent.putExtra("output", uri);
                intent.putExtra("return-data", true);
                startActivityForResult(intent, 2);
            } catch (ActivityNotFoundException e) {
                // When no app handles the intent, the show lock is released at once, because no
                // result will arrive to release it.
                try { getTransBoxApplicationContext().getEasyBox().unlockShow(); } catch (Exception ex) { }
            }
        }
    }

    /**
     * Follows the same order as launchCamera but needs only storage permission: park the state,
     * take the show lock, call pictureChooser.prepare(), then start the image picker under request
     * code 1. The chooser's getPath() is the copy target in that branch.
     */
    private void launchGallery() {
        if (checkPermission(PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE)) {
            try {
                TransBoxApplication.savedPicturePath = photoFilePath;
                TransBoxApplication.savedPictureDeletePaths = shouldDeleteFilePaths;
            } catch (Exception e) { }
            try {
                getTransBoxApplicationContext().getEasyBox().lockShow();
            } catch (Exception e) { }
            Intent intent;
            try {
                pictureChooser.prepare();
                intent = new Intent("android.intent.action.PICK");
                intent.setType("image/*");
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                try { getTransBoxApplicationContext().getEasyBox().unlockShow(); } catch (Exception ex) { }
            }
        }
    }

    /**
     * Resolves a URI to a file path through the DATA column of the first row. When the resolver
     * returns no cursor, the URI's own path is used. The cursor is closed in finally even when
     * reading fails.
     */
    private String getPathFromUri(Uri uri) {
        String filePath = "";
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            filePath = uri.getPath();
        } else {
            try {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                filePath = cursor.getString(idx);
            } finally {
                cursor.close();
            }
        }
        return filePath;
    }

    /**
     * skipNextShow and unlockShow run for every request code before anything else. Request codes
     * other than the two permission types go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            getTransBoxApplicationContext().getEasyBox().skipNextShow();
        } catch (Exception e) { }
        try {
            getTransBoxApplicationContext().getEasyBox().unlockShow();
        } catch (Exception e) { }

        if (PERMISSIONS_TYPE_CAMERA_WRITE_EXTERNAL_STORAGE == requestCode) {
            boolean cameraPermission = false;
            boolean writeExternalStoragePermission = false;
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED)
                cameraPermission = true;
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)
                writeExternalStoragePermission = true;
            // If both permissions are granted, the camera relaunches after one second through
            // launchCamera, which checks permission again.
            if (cameraPermission == true && writeExternalStoragePermission == true) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            launchCamera();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            }
            else {
                // Otherwise each permission in the result is classed as denied or never-ask.
                // Denied means a rationale is available, or the permission is not granted and
                // mShouldShow is set. Never-ask means the permission is not granted and
                // mShouldShow is clear. An entry that is granted and has no rationale counts as
                // neither.
                int cameraDenyCount = 0;
                int storageDenyCount = 0;
                int cameraNeverCount = 0;
                int storageNeverCount = 0;

                for (int i = 0, len = permissions.length; i < len; i++) {
                    String permission = permissions[i];
                    if (permission != null && permission.equals(Manifest.permission.CAMERA)){ // camera permission
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) { // deny case
                            // required permission when user deny.
                            cameraDenyCount++;
                        } else {// never ask again click or first time
                            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) { // deny
                                if (mShouldShow) {
                                    cameraDenyCount++;
                                } else {
                                    cameraNeverCount++;
                                }
                            }
                        }
                    } else if (permission != null && permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){ // storage permission
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) { // deny case
                            // required permission when user deny.
                            storageDenyCount++;
                        } else {// never ask again click or first time
                            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) { // deny
                                if (mShouldShow) {
                                    storageDenyCount++;
                                } else {
                                    storageNeverCount++;
                                }
                            }
                        }
                    }
                    // ignore.
                }

                // Denial counts take priority over never-ask counts. Example: camera denied with a
                // rationale and storage set to never ask gives cameraDenyCount 1 and
                // storageNeverCount 1, so only the camera notice shows and the screen finishes
                // when it is dismissed. If every count is zero, nothing is shown.
                if (cameraDenyCount != 0 && storageDenyCount != 0) {
                    showPopupNoti(this, getResources().getString(R.string.dkp_permission_request_camera_storage), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            finish();
                        }
                    });
                } else if (cameraDenyCount != 0 && storageDenyCount == 0) {
                    showPopupNoti(this, getResources().getString(R.string.dkp_permission_request_camera), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            finish();
                        }
                    });
                } else if (cameraDenyCount == 0 && storageDenyCount != 0) {
                    showPopupNoti(this, getResources().getString(R.string.dkp_permission_request_storage), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            finish();
                        }
                    });
                }
                else if (cameraNeverCount != 0 && storageNeverCount != 0) {
                    // Never-ask cases open the settings prompt with a description naming camera,
                    // storage or both.
                    String description = getResources().getString(R.string.permission_denied_question_camera_and_storage);
                    isShowGotoPermission(description);
                }
                else if (cameraNeverCount != 0 && storageNeverCount == 0) {
                    String description = getResources().getString(R.string.permission_denied_question_camera);
                    isShowGotoPermission(description);
                }
                else if (cameraNeverCount == 0 && storageNeverCount != 0) {
                    String description = getResources().getString(R.string.permission_denied_question_storage);
                    isShowGotoPermission(description);
                }
            }
        } else if (PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE == requestCode) { // allmybox
            // For the gallery request, a storage grant relaunches the gallery after one second.
            // Otherwise the same denied or never-ask test is applied to the storage entry alone,
            // and the denial notice finishes the screen when dismissed.
            boolean writeExternalStoragePermission = false;
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)
                writeExternalStoragePermission = true;
            if (writeExternalStoragePermission == true) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            launchGallery();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            }
            else {
                int denyCount = 0;
                int neverCount = 0;

                for (int i = 0, len = permissions.length; i < len; i++) {
                    String permission = permissions[i];
                    if (permission != null && permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){ // storage permission
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) { // deny case
                            // required permission when user deny.
                            denyCount++;
                        } else {// never ask again click or first time
                            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) { // deny
                                if (mShouldShow) {
                                    denyCount++;
                                } else {
                                    neverCount++;
                                }
                            }
                        }
                    }
                    // ignore.
                }

                if (denyCount != 0) {
                    showPopupNoti(this, getResources().getString(R.string.dkp_permission_request_gallery), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            finish();
                        }
                    });
                } else if (neverCount != 0) {
                    String description = getResources().getString(R.string.permission_denied_question_gallery);
                    isShowGotoPermission(description);
                }
            }
        } else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Used on recreation. Decodes the preview with the 300 limit and sets hasPhoto, so a restored
     * photo can be submitted. A null or empty path, or a failed decode, leaves hasPhoto false.
     */
    private void loadPhotoPreview() {
        if (photoFilePath != null && !photoFilePath.equals("")) {
            try {
                photoImageView.setImageBitmap(BitmapUtil.decodeFileScaled(photoFilePath, 300));
                hasPhoto = true;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Called only when the option is on. If any of the three values is an empty string the box is
     * sent directly. The typeyourowntext category shows the text popup first, and every other
     * category is sent directly.
     */
    private void submitWork() {
        if ((primaryKey != null && primaryKey.equals(""))
                || (installSeq != null && installSeq.equals(""))
                || (displayText != null && displayText.equals(""))) {
            runTransBoxWork();
        } else {
            if (selectedType != null && selectedType.equals("typeyourowntext")) {
                showTypeYourOwnTextPopup();
            }
            else {
                runTransBoxWork();
            }
        }
    }

    /**
     * Yes stores the typed text and submits. No and cancel reset customText to empty, and No also
     * dismisses the popup.
     */
    private void showTypeYourOwnTextPopup() {
        final PopupHcTypeYourOwnText popup = new PopupHcTypeYourOwnText(activity);
        popup.setNoListener(new PopupHcTypeYourOwnText.OnClickListenerButtonNo() {
            @Override
            public void onCancel() {
                customText = "";
                try {
                    popup.dismiss();
                } catch (Exception e) {
                }
            }
        });
        popup.setYesListener(new PopupHcTypeYourOwnText.OnClickListenerButtonYes() {
            @Override
            public void onConfirm(String text) {
                customText = text;
                runTransBoxWork();
            }
        });
        popup.setCancelable(true);
        popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                customText = "";
            }
        });
        // 팝업과 함께 키보드 표시
        popup.getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        );
        popup.show();
    }
}
