/*
 * Lets the user take or pick one photo, shows the current box settings and an optional extra line,
 * and submits the photo as background work. After onCreate, a delayed task opens the source popup,
 * which leads to launchCamera or pickFromGallery; their results return to onActivityResult under
 * codes 2 and 1, which shrink the image and set photoFilePath and hasPhoto. Submit runs
 * checkPhotoSelected, then submitOrAskText or startWork, which calls doTransBoxWork with 10011 or
 * 10012 by lock type; results under those codes are handled in onActivityResult. photoFilePath and
 * deleteFilePaths are copied into TransBoxApplication statics before leaving for another screen,
 * and cleared on finish, back, minimize and close.
 */
package com.zalriza.dkp.al.android;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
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
 * Nothing is submitted until hasPhoto is true, and hasPhoto becomes true only where a preview is
 * set: in restorePhotoView and after a successful camera or gallery result.
 */
public class SC017Activity extends BasicAppCompatActivity {

    /*
    **************************
    * 일반 변수
    * */
    private Activity activity = this;
    /**
     * Created in onCreate after setContentView; refreshViews, checkPhotoSelected, the FAQ openers
     * and onDestroy all rely on onCreate having set it.
     */
    private Utility utility = null;

    /*
    **************************
    * UI  뷰
    **************************
    * */
    private ImageView iconView = null;
    /**
     * The title, period, yes/no and count texts are all written by refreshViews as HTML from
     * values stored in the application object.
     */
    private TextView titleText = null;
    private TextView periodText = null;                 // 보관기간
    private TextView yesNoText = null;                  // 예/아니오
    private TextView countText = null;                  // 단축 URL 여부

    /**
     * Gets a click listener only for lock types 1 and 2; refreshViews removes the old listener
     * before choosing a new one.
     */
    private TextView faqText = null;                    // FAQ 보기

    /**
     * Built with the activity, so every delayed step posted here (popup, camera or gallery launch,
     * finishIfNoPhoto) runs back on the thread that constructed the activity.
     */
    private Handler handler = new Handler();

    /**
     * Shows the chosen photo decoded with a size argument of 300, while the stored file is
     * re-encoded with 1000.
     */
    private ImageView photoView = null;

    /**
     * Created in onCreate after the views. Its getPath file is where the camera writes and where a
     * gallery pick is copied, and onDestroy deletes that file when finishing.
     */
    PictureChoose pictureChoose = null;
    /**
     * The single image path that startWork sends; it is saved in the Bundle and copied into
     * TransBoxApplication.savedPhotoFilePath before leaving this screen.
     */
    private String photoFilePath;
    /**
     * Not saved in the Bundle; after recreation, restorePhotoView derives it again from
     * photoFilePath.
     */
    private boolean hasPhoto = false;

    private LinearLayout headerLayout = null;       // 헤더
    private RelativeLayout resultLayout = null;     // 이미지 부분 숨길때 사용
    private RelativeLayout progressLayout = null;   // 전송중일 때 표시

    // 종료 시 삭제할 파일 경로
    private ArrayList<String> deleteFilePaths = new ArrayList<String>();

    /**
     * updateOptionViews makes exactly one of optionLayout and warningLayout visible on each call.
     */
    private RelativeLayout optionLayout = null;                 // TransboxCode 영역
    private CheckBox optionCheckBox = null;
    private ImageView optionIcon = null;
    private TextView optionText = null;
    private ImageView optionArrow = null;

    private RelativeLayout warningLayout = null;                 // 설정값이 비어있을 때 안내 메시지
    private TextView warningText = null;

    /*
    **************************
    * 데이터
    **************************
    * */
    private String transboxCode = "";
    /**
     * These six values are reloaded from the application object on each updateOptionViews call. An
     * empty transboxCode, installSeq or summaryText keeps the option values out of the submit.
     */
    private String installSeq = "";
    private String subjectType = "";        // typeyourowntext 인지 체크하기 위하여 필요
    /**
     * Shown as optionText and sent as hcUserName when the option applies.
     */
    private String summaryText = "";
    /**
     * Text typed into the custom-text popup. startWork clears it after copying it into the work
     * parameters, and the popup's No and cancel paths clear it too.
     */
    private String customText = "";
    /**
     * Mirrors the checkbox and is persisted with saveHcDefaultChk, so the next updateOptionViews
     * reads the same choice back.
     */
    private boolean optionChecked = false;
    /**
     * When this is true and the box is not already checked, updateOptionViews checks the box and
     * stores false, so the default applies once.
     */
    private boolean optionDefault = true;   // 처음에 기본값으로 true 설정하는지 체크용

    /**
     * Writes the photo path and delete list under the same keys onCreate reads back; super runs
     * inside the try after both puts.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            outState.putString("photoFilePath", photoFilePath);
            outState.putStringArrayList("mShouldDeleteFilePaths", deleteFilePaths);
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True after a recreation from a Bundle. The first delayed check in onCreate consumes it, so
     * the source popup is not shown again on top of the restored screen.
     */
    boolean restoring = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null Bundle means the activity is being recreated; the values read here may be
        // replaced by the application statics further down.
        if (savedInstanceState != null) {
            restoring = true;

            try {
                photoFilePath = savedInstanceState.getString("photoFilePath");
                deleteFilePaths = savedInstanceState.getStringArrayList("mShouldDeleteFilePaths");
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            restoring = false;
        }

        finishWhenHomePressed();
        setContentView(R.layout.sc017_layout);

        utility = new Utility(this);

        ImageButton btnMinimize = (ImageButton) findViewById(R.id.sc017_minimize);
        final ImageButton btnClose = (ImageButton) findViewById(R.id.sc017_close);
        iconView = (ImageView) findViewById(R.id.sc017_icon);
        titleText = (TextView) findViewById(R.id.sc017_title);
        periodText = (TextView) findViewById(R.id.sc017_box_period);
        yesNoText = (TextView) findViewById(R.id.sc017_box_yesno);
        countText = (TextView) findViewById(R.id.sc017_preview_count);
        optionLayout = (RelativeLayout) findViewById(R.id.sc017_option_layout);
        optionCheckBox = (CheckBox) findViewById(R.id.sc017_option_checkbox);
        optionIcon = (ImageView) findViewById(R.id.sc017_option_icon);
        optionText = (TextView) findViewById(R.id.sc017_option_text);
        optionArrow = (ImageView) findViewById(R.id.sc017_option_arrow);

        warningLayout = (RelativeLayout) findViewById(R.id.sc017_warning_layout);
        warningText = (TextView) findViewById(R.id.sc017_warning_text);

        // Must run after the option and warning views are found above, since it changes their
        // visibility, text and listeners.
        updateOptionViews();

        photoView = (ImageView) findViewById(R.id.sc017_photo_view);
        final Button btnPhotoSelect = (Button) findViewById(R.id.sc017_photo_select);
        final Button btnSubmit = (Button) findViewById(R.id.sc017_submit);
        final Button btnAuth = (Button) findViewById(R.id.sc017_auth_set);
        faqText = (TextView) findViewById(R.id.sc017_faq);
        headerLayout = (LinearLayout) findViewById(R.id.sc017_header);
        resultLayout = (RelativeLayout) findViewById(R.id.sc017_result_layout);
        // Hidden until a restore or an activity result makes it visible; progressLayout is shown
        // only when a successful submit result arrives.
        resultLayout.setVisibility(View.GONE);
        progressLayout = (RelativeLayout) findViewById(R.id.sc017_progress_layout);
        progressLayout.setVisibility(View.GONE);

        // Minimize clears the statics so a later recreation does not restore this photo, then
        // opens SC014Activity and finishes.
        btnMinimize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    TransBoxApplication.savedPhotoFilePath = "";
                    TransBoxApplication.savedDeleteFilePaths = null;
                } catch (Exception e) {

                }

                goToHome();
                finish();
            }
        });

        // Close clears the same statics before calling finishAndRemoveTaskWhenPossible.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    TransBoxApplication.savedPhotoFilePath = "";
                    TransBoxApplication.savedDeleteFilePaths = null;
                } catch (Exception e) {

                }

                finishAndRemoveTaskWhenPossible();
            }
        });

        // Reopens the camera or gallery choice; a new successful result replaces photoFilePath.
        btnPhotoSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectPopup();
            }
        });

        // Without a photo, checkPhotoSelected shows a toast and nothing is sent. With the option
        // checked, submitOrAskText may ask for custom text before startWork; unchecked, startWork
        // runs directly and sends no option values.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkPhotoSelected()) {
                    if (optionChecked) {
                        submitOrAskText();
                    } else {
                        startWork();
                    }
                }
            }
        });

        // Saves the statics first, then opens AuthSetActivity under request 9999; a RESULT_OK
        // return runs refreshViews.
        btnAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    TransBoxApplication.savedPhotoFilePath = photoFilePath;
                    TransBoxApplication.savedDeleteFilePaths = deleteFilePaths;
                } catch (Exception e) {

                }

                Intent intent = new Intent(SC017Activity.this, AuthSetActivity.class);
                startActivityForResult(intent, 9999);
            }
        });

        // Header, period, camera and short URL texts are filled before any photo logic runs.
        refreshViews();

        // Created before the delayed popup can lead to launchCamera or pickFromGallery, both of
        // which use it.
        pictureChoose = new PictureChoose(this);

        if (savedInstanceState != null) {
            try {
                // Restores from the application-level statics when they are set, not the Bundle
                // values read above. The statics are filled just before leaving for the camera,
                // gallery or another screen, so they hold the latest path even when the Bundle
                // copy is older. If the statics were cleared, the Bundle values are kept.
                if (TransBoxApplication.savedPhotoFilePath != null && !TransBoxApplication.savedPhotoFilePath.equals("")) {
                    photoFilePath = TransBoxApplication.savedPhotoFilePath;
                }
                if (TransBoxApplication.savedDeleteFilePaths != null) {
                    deleteFilePaths = TransBoxApplication.savedDeleteFilePaths;
                }
            } catch (Exception e) {
            }

            // Sets the preview and hasPhoto from photoFilePath; a failure leaves the screen
            // without a photo.
            try {
                restorePhotoView();
            } catch (Exception e) {
            }

            // Shown after a restore whether or not a photo path was found.
            resultLayout.setVisibility(View.VISIBLE);

        } else {
            // A fresh start clears any statics left by an earlier instance, so they cannot
            // override this one on a later recreation.
            try {
                TransBoxApplication.savedPhotoFilePath = "";
                TransBoxApplication.savedDeleteFilePaths = null;
            } catch (Exception e) {
            }
        }

        // Runs 200 ms after onCreate returns. On a restore it only clears restoring, so no popup
        // appears; otherwise it opens the source popup.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (restoring) {
                    restoring = false;
                } else {
                    try {
                        showSelectPopup();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 200L);
    }

    /**
     * Option 라인에 최신 값으로 화면 업데이트하기
     */
    private void updateOptionViews() {
        // 최신 값 불러오기
        transboxCode = ((TransBoxApplication) getApplicationContext()).getHc03Seq();
        // Called from onCreate and after request 11 returns RESULT_OK. The test below treats a
        // null value as filled, so only empty strings switch the screen to the warning.
        installSeq = ((TransBoxApplication) getApplicationContext()).getHcUserInstallSeq();
        subjectType = ((TransBoxApplication) getApplicationContext()).getHcCataContent();
        summaryText = ((TransBoxApplication) getApplicationContext()).getHcUserName();
        optionChecked = ((TransBoxApplication) getApplicationContext()).getHcDefaultChk();
        optionDefault = ((TransBoxApplication) getApplicationContext()).getHcFirstChk();

        // 화면 업데이트
        if ((transboxCode != null && transboxCode.equals(""))
                || (installSeq != null && installSeq.equals(""))
                || (summaryText != null && summaryText.equals(""))
                ) {
            // 가이드 메시지 출력
            warningLayout.setVisibility(View.VISIBLE);

            // In the warning state, both the warning area and its text open the picker under
            // request 11.
            warningLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPicker();
                }
            });

            warningText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPicker();
                }
            });


            // HaCha Option 라인은 숨겨야 한다
            optionLayout.setVisibility(View.GONE);
            // The option is cleared and saved as off here. The blank-value checks in
            // submitOrAskText and startWork still keep option values out of the submit.
            optionLayout.setOnClickListener(null);
            optionCheckBox.setChecked(false);
            // The tag holds a color resource id and acts as the checked state: R.color.black means
            // checked, and any other value means unchecked.
            optionCheckBox.setTag(R.color.TRANSBOX5);
            optionCheckBox.setEnabled(false);
            optionCheckBox.setText(optionCheckBox.getText());
            optionCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.TRANSBOX5));
            ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(false);

            optionIcon.setBackgroundResource(R.drawable.gen011_a);
            optionIcon.setOnClickListener(null);
            optionText.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.TRANSBOX5));
            optionText.setText("");
        } else {
            // 가이드 메시지 숨기고, option 업데이트
            warningLayout.setVisibility(View.GONE);
            warningLayout.setOnClickListener(null);
            warningText.setOnClickListener(null);

            // HaCha Option 라인 표시한다
            optionLayout.setVisibility(View.VISIBLE);
            // Tapping the line or its arrow opens the picker under request 11.
            optionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPicker();
                }
            });

            optionArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPicker();
                }
            });

            optionCheckBox.setEnabled(true);

            // The label is the fixed prompt plus, on a new line in parentheses, the localized
            // custom-text name for "typeyourowntext" or the raw subjectType otherwise; e.g.
            // subjectType "abc" gives the prompt followed by "\n(abc)".
            if (subjectType != null && subjectType.equals("typeyourowntext")) {
                optionCheckBox.setText(activity.getResources().getString(R.string.chk_ask_for_more_hacha_a) + "\n(" + activity.getResources().getString(R.string.hcTypeYourOwnText) + ")");
            } else {
                optionCheckBox.setText(activity.getResources().getString(R.string.chk_ask_for_more_hacha_a) + "\n(" + subjectType + ")");
            }

            // The handler decides from the tag, not from the CheckBox's own toggled state, and
            // then sets both explicitly. A black tag turns the option off, any other tag turns it
            // on, and a missing tag turns it off. Any click also stores the first-time flag as
            // false.
            optionCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((TransBoxApplication) getApplicationContext()).saveHcFirstChk(false);

                    if (optionCheckBox.getTag() != null) {
                        if ((int) optionCheckBox.getTag() == R.color.black) {
                            optionChecked = false;
                            optionCheckBox.setChecked(false);
                            optionCheckBox.setTag(R.color.TRANSBOX5);
                            optionCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.TRANSBOX6));
                            ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(false);
                            optionText.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.TRANSBOX5));
                        } else {
                            optionChecked = true;
                            optionCheckBox.setChecked(true);
                            optionCheckBox.setTag(R.color.black);
                            optionCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.black));
                            ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(true);
                            optionText.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.black));
                        }
                    } else {
                        optionChecked = false;
                        optionCheckBox.setChecked(false);
                        optionCheckBox.setTag(R.color.TRANSBOX5);
                        optionCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.TRANSBOX6));
                        ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(false);
                        optionText.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.TRANSBOX5));
                    }
                }
            });

            // Initial state: a stored check shows the box checked; otherwise the first-time flag
            // checks it once and saves both flags; otherwise it shows unchecked.
            if (optionChecked) {
                optionCheckBox.setChecked(true);
                optionCheckBox.setTag(R.color.black);
                optionCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.black));
                optionText.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.black));
            } else {
                if (optionDefault) {
                    // 처음 접속시 default 로 체크박스를 활성화 한다.
                    ((TransBoxApplication) getApplicationContext()).saveHcFirstChk(false);

                    ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(true);
                    optionChecked = true;
                    optionCheckBox.setChecked(true);
                    optionCheckBox.setTag(R.color.black);
                    optionCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.black));
                    optionText.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.black));
                } else {
                    optionCheckBox.setChecked(false);
                    optionCheckBox.setTag(R.color.TRANSBOX5);
                    optionCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.TRANSBOX6));
                    optionText.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.TRANSBOX5));
                }
            }

            // Errors while loading the box image are ignored and do not stop the rest of the
            // update.
            try {
                TransBoxUtil.loadBoxImageFromActivity(SC017Activity.this, installSeq, optionIcon);
            } catch (Exception e) {
            }

            // Opens SC00RActivity for this installSeq, saving the photo state first so a
            // recreation can bring it back.
            optionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        TransBoxApplication.savedPhotoFilePath = photoFilePath;
                        TransBoxApplication.savedDeleteFilePaths = deleteFilePaths;
                    } catch (Exception e) {

                    }

                    Intent intent = new Intent(activity, SC00RActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("INTENT_EXTRA_KEY_INSTALL_SEQ", installSeq);
                    startActivity(intent);
                }
            });

            optionText.setText(summaryText);
        }
    }

    /**
     * SC027Activity 로 이동
     */
    private void openPicker() {
        // 사진이 있으면 보관할 수 있도록 객체를 변수에 저장하자
        try {
            TransBoxApplication.savedPhotoFilePath = photoFilePath;
            TransBoxApplication.savedDeleteFilePaths = deleteFilePaths;
        } catch (Exception e) {

        }

        // Request 11 returns to onActivityResult, which shows the result area and, on RESULT_OK,
        // reruns updateOptionViews.
        Intent i = new Intent(SC017Activity.this, SC027Activity.class);
        startActivityForResult(i, 11);
    }

    /**
     * Cleanup runs only when the activity is finishing, so a configuration change keeps the files
     * the restore in onCreate needs. b starts true, so if isFinishing throws, cleanup still runs.
     */
    @Override
    protected void onDestroy() {
        boolean b = true;

        try {
            b = isFinishing();
        } catch (Exception e) {
        }

        if (b) {
            // 종료될 때 임시 이미지 파일 제거
            try {
                TransBoxApplication.savedPhotoFilePath = "";
                TransBoxApplication.savedDeleteFilePaths = null;
            } catch (Exception e) {

            }

            try {
                if (pictureChoose != null) {
                    // For a gallery pick, this is also the submitted photoFilePath, so that file
                    // is deleted here too.
                    utility.deleteFile(pictureChoose.getPath());
                }
            } catch (Exception e) {
            }

            try {
                // Deletes each camera copy added in onActivityResult case 2; an exception ends the
                // loop at that entry.
                for (int i = 0; i < deleteFilePaths.size(); i++) {
                    utility.deleteFile(deleteFilePaths.get(i));
                }
            } catch (Exception e) {
            }
        }

        super.onDestroy();
    }

    /**
     * Saves the photo state, then opens SC00TActivity with an FAQ key chosen by app language; "en"
     * and any other language get the same key. refreshViews wires this for lock type 2.
     */
    private void openFaqOne() {
        try {
            TransBoxApplication.savedPhotoFilePath = photoFilePath;
            TransBoxApplication.savedDeleteFilePaths = deleteFilePaths;
        } catch (Exception e) {

        }

        Intent intent = new Intent(this, SC00TActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
     * Works like openFaqOne with a different pair of keys; refreshViews wires this for lock type
     * 1.
     */
    private void openFaqTwo() {
        try {
            TransBoxApplication.savedPhotoFilePath = photoFilePath;
            TransBoxApplication.savedDeleteFilePaths = deleteFilePaths;
        } catch (Exception e) {

        }

        Intent intent = new Intent(this, SC00TActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
     * 사용자가 사진을 선택하지 않고 SC017 화면을 이탈하였을 경우
     * SC014Activity 를 띄워주는 기능
     */
    private void finishIfNoPhoto() {
        // Runs 500 ms after a cancelled source popup, a non-OK camera or gallery result, or an
        // unknown request code; a screen that already has a photo stays open.
        if (!hasPhoto) {
            goToHome();
            finish();
        }
    }

    /**
     * Clears the statics on every finish, including the one after a successful submit, and turns
     * off the exit animation with zero transitions.
     */
    @Override
    public void finish() {
        try {
            TransBoxApplication.savedPhotoFilePath = "";
            TransBoxApplication.savedDeleteFilePaths = null;
        } catch (Exception e) {

        }

        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Back goes to SC014Activity instead of the previous screen; the statics are cleared here and
     * again inside finish.
     */
    @Override
    public void onBackPressed() {

        try {
            TransBoxApplication.savedPhotoFilePath = "";
            TransBoxApplication.savedDeleteFilePaths = null;
        } catch (Exception e) {

        }

        goToHome();
        finish();
    }

    /**
     * Dispatches by request code: 1 gallery, 2 camera, 11 picker, 9999 auth, 10011 and 10012
     * submit results, and anything else a delayed finishIfNoPhoto. An exception in any branch is
     * printed, and the screen stays as it was at that point.
     */
    @Override
    final protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try { getTransBoxApplicationContext().getEasyBox().unlockShow(); } catch (Exception e) { } // the gallery or camera has come back

        try {
            switch (requestCode) {
                // Gallery result. A non-OK result waits 500 ms and closes the screen if no photo
                // exists yet.
                case 1:
                    if (resultCode != RESULT_OK) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    finishIfNoPhoto();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500L);

                    } else {
                        resultLayout.setVisibility(View.VISIBLE);

                        // Resolves the picked content to a file path, then copies it to the
                        // chooser's path, so the resize below rewrites the copy and not the user's
                        // file.
                        String full_filepath = getPathFromUri(data.getData());
                        String des_filepath = pictureChoose.getPath();

                        File srcFile = new File(full_filepath);
                        File desFile = new File(des_filepath);
                        FileUtil.copyFile(srcFile, desFile);

                        // 해상도 제한 후 다시 저장
                        BitmapUtil.saveJpeg(BitmapUtil.rotateByExif(des_filepath, BitmapUtil.decodeFileScaled(des_filepath, 1000)), des_filepath);

                        if (des_filepath == null || des_filepath.equals("")) {
                            hasPhoto = false;
                        } else {
                            // The chooser's path becomes the submitted file. It is not added to
                            // deleteFilePaths, because onDestroy deletes pictureChoose.getPath()
                            // separately.
                            photoFilePath = des_filepath;

                            photoView.setImageBitmap(BitmapUtil.decodeFileScaled(photoFilePath, 300));
                            hasPhoto = true;
                        }
                    }
                    break;

                // Camera result. The camera wrote to the chooser's path, so there is no URI to
                // resolve; a non-OK result waits 500 ms and closes the screen if there is no
                // photo.
                case 2:
                    if (resultCode != RESULT_OK) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    finishIfNoPhoto();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500L);

                    } else {
                        resultLayout.setVisibility(View.VISIBLE);

                        String full_filepath = pictureChoose.getPath();

                        if (full_filepath == null || full_filepath.equals("")) {
                            hasPhoto = false;

                        } else {
                            // 해상도 제한 후 다시 저장
                            BitmapUtil.saveJpeg(BitmapUtil.rotateByExif(full_filepath, BitmapUtil.decodeFileScaled(full_filepath, 1000)), full_filepath);

                            File photoFile = null;
                            // The resized camera file is copied by copyToPhotoFile; the copy
                            // becomes photoFilePath and is queued for deletion. A null copy leaves
                            // photoFilePath unchanged.
                            photoFile = utility.copyToPhotoFile(full_filepath);

                            if (photoFile != null) {
                                photoFilePath = photoFile.getPath();
                                deleteFilePaths.add(photoFile.getPath());
                            }

                            photoView.setImageBitmap(BitmapUtil.decodeFileScaled(photoFilePath, 300));
                            hasPhoto = true;
                        }
                    }
                    break;

                // Picker result: the result area is shown for any result code, and option values
                // are reloaded only on RESULT_OK.
                case 11:
                    resultLayout.setVisibility(View.VISIBLE);

                    if (RESULT_OK == resultCode) {
                        // 이 화면에 다시 복귀했을때, 버튼태그와 텍스트 새로 갱신
                        updateOptionViews();
                    }
                    break;

                // Auth screen result: the header and setting texts are redrawn only on RESULT_OK.
                case 9999:
                    resultLayout.setVisibility(View.VISIBLE);

                    if (RESULT_OK == resultCode) {
                        // 이 화면에 다시 복귀했을때, 버튼태그와 텍스트 새로 갱신
                        refreshViews();
                    }
                    break;

                // Submit results for lock type 2 (10011) and lock type 1 (10012), as sent by
                // startWork. RESULT_CANCELED and other result codes leave the screen open with the
                // photo still selected.
                case 10011:
                case 10012:
                    switch (resultCode) {
                        case RESULT_OK:
                            progressLayout.setVisibility(View.VISIBLE);
                            resultLayout.setVisibility(View.VISIBLE);

                            String resultJson = data.getStringExtra("KEY_STRING_RESULT");

                            String strTransboxCode = "";                    // INTENT_EXTRA_KEY_TRANSBOX_CODE
                            String strShareUrl = "";                        // INTENT_EXTRA_KEY_SHARE_URL
                            String strHcsay = "";                           // INTENT_EXTRA_KEY_HCSAY
                            String strHcUserInstallSeq = "";
                            String strHcUserName = "";

                            // Only the result class matching the code parses the JSON. The stored
                            // install seq is then updated unless it is null or "0", and the stored
                            // name unless it is null or empty.
                            switch (requestCode) {
                                case 10011:
                                    Work00HResult work00HResult = new Work00HResult(resultJson);
                                    strTransboxCode = work00HResult.getA();
                                    strShareUrl = work00HResult.getB();
                                    strHcsay = work00HResult.getC();
                                    strHcUserInstallSeq = work00HResult.getD();
                                    strHcUserName = work00HResult.getE();
                                    break;

                                case 10012:
                                    Work00IResult work00IResult = new Work00IResult(resultJson);
                                    strTransboxCode = work00IResult.getA();
                                    strShareUrl = work00IResult.getB();
                                    strHcsay = work00IResult.getC();
                                    strHcUserInstallSeq = work00IResult.getD();
                                    strHcUserName = work00IResult.getE();
                                    break;
                            }

                            // 변경된 값 저장
                            if (strHcUserInstallSeq != null && !strHcUserInstallSeq.equals("0")) {
                                ((TransBoxApplication) getApplicationContext()).saveHcUserInstallSeq(strHcUserInstallSeq);
                            }

                            // 변경된 값으로 채널명 저장
                            if (strHcUserName != null && !strHcUserName.equals("")) {
                                ((TransBoxApplication) getApplicationContext()).saveHcUserName(strHcUserName);
                            }

                            // Announces the new box with Type MYBOX_NEW to receivers of this
                            // action, then opens SC016Activity with the parsed values and
                            // finishes, which also clears the statics.
                            Intent nIntent = new Intent();
                            nIntent.setAction("com.zalriza.dkp.al.android.each.receiver.allmybox");
                            nIntent.putExtra("Type", "MYBOX_NEW");
                            sendBroadcast(nIntent);

                            Intent intent = new Intent(this, SC016Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", strTransboxCode);
                            intent.putExtra("INTENT_EXTRA_KEY_SHARE_URL", strShareUrl);
                            intent.putExtra("INTENT_EXTRA_KEY_REMOVE_ORIGINAL_TEXT_WHEN_PASTE", false);
                            intent.putExtra("INTENT_EXTRA_KEY_HCSAY", strHcsay);
                            startActivity(intent);

                            // SC017Activity 종료
                            finish();
                            break;

                        case RESULT_CANCELED:
                            break;
                    }
                    break;

                // Any other request code closes the screen after 500 ms if no photo is set.
                default:
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                finishIfNoPhoto();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500L);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the header and setting texts from the application object. The FAQ listener is
     * cleared first, so for lock types other than 1 and 2 the FAQ text has no listener and the
     * header keeps its layout defaults.
     */
    private void refreshViews() {
        faqText.setOnClickListener(null);

        // Type 1 uses the TRANSBOX3 header and openFaqTwo; type 2 uses a black header and
        // openFaqOne.
        switch (getTransBoxApplicationContext().getLastBoxLockType()) {
            case 1: {
                iconView.setImageResource(R.drawable.sc017_type2w);
                headerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.TRANSBOX3));
                utility.setHtmlTextFromResource(titleText, R.string.SCO_title_type2);

                utility.setHtmlText(faqText, getResources().getString(R.string.hcFirst_FAQ_02));
                faqText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openFaqTwo();
                    }
                });
                break;
            }

            case 2: {
                iconView.setImageResource(R.drawable.sc017_type1w);
                headerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
                utility.setHtmlTextFromResource(titleText, R.string.SCO_title_type1);

                utility.setHtmlText(faqText, getResources().getString(R.string.hcFirst_FAQ_01));
                faqText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openFaqOne();
                    }
                });
                break;
            }
        }


        // Each known lifetime code picks a string that replaceReservedMarkOnce puts into
        // box_saveday; e.g. "1WEEK" uses save_day_1week. Null or an unknown code falls back to the
        // manual text.
        String tb_saveday = getTransBoxApplicationContext().getLastLifeEnd();
        String notice = getResources().getString(R.string.box_saveday);
        if (tb_saveday != null) {
            if (tb_saveday.equals("MANUAL")) {
                String input01 = replaceReservedMarkOnce(notice, getResources().getString(R.string.save_day_manual));
                utility.setHtmlText(periodText, input01);
            } else if (tb_saveday.equals("1YEAR")) {
                String input01 = replaceReservedMarkOnce(notice, getResources().getString(R.string.save_day_1year));
                utility.setHtmlText(periodText, input01);
            } else if (tb_saveday.equals("1MONTH")) {
                String input01 = replaceReservedMarkOnce(notice, getResources().getString(R.string.save_day_1month));
                utility.setHtmlText(periodText, input01);
            } else if (tb_saveday.equals("1WEEK")) {
                String input01 = replaceReservedMarkOnce(notice, getResources().getString(R.string.save_day_1week));
                utility.setHtmlText(periodText, input01);
            } else if (tb_saveday.equals("1DAY")) {
                String input01 = replaceReservedMarkOnce(notice, getResources().getString(R.string.save_day_1day));
                utility.setHtmlText(periodText, input01);
            } else if (tb_saveday.equals("1HOUR")) {
                String input01 = replaceReservedMarkOnce(notice, getResources().getString(R.string.save_day_1hour));
                utility.setHtmlText(periodText, input01);
            } else if (tb_saveday.equals("10MIN")) {
                String input01 = replaceReservedMarkOnce(notice, getResources().getString(R.string.save_day_10min));
                utility.setHtmlText(periodText, input01);
            } else if (tb_saveday.equals("SOON")) {
                String input01 = replaceReservedMarkOnce(notice, getResources().getString(R.string.save_day_soon));
                utility.setHtmlText(periodText, input01);
            } else {
                String input01 = replaceReservedMarkOnce(notice, getResources().getString(R.string.save_day_manual));
                utility.setHtmlText(periodText, input01);
            }
        } else {
            String input01 = replaceReservedMarkOnce(notice, getResources().getString(R.string.save_day_manual));
            utility.setHtmlText(periodText, input01);
        }

        // "Y" shows the Y text; "N", any other value and null show the N text.
        String tb_can = getTransBoxApplicationContext().getAntiCamera();
        if (tb_can != null) {
            if (tb_can.equals("Y")) {
                String notice2 = getResources().getString(R.string.box_can_shot_Y);
                utility.setHtmlText(yesNoText, notice2);
            } else if (tb_can.equals("N")) {
                String notice2 = getResources().getString(R.string.box_can_shot_N);
                utility.setHtmlText(yesNoText, notice2);
            } else {
                String notice2 = getResources().getString(R.string.box_can_shot_N);
                utility.setHtmlText(yesNoText, notice2);
            }
        } else {
            String notice2 = getResources().getString(R.string.box_can_shot_N);
            utility.setHtmlText(yesNoText, notice2);
        }

        // 1 shows the Y text; 2 and any other value show the N text.
        int short_url = getTransBoxApplicationContext().getShortUrlInclude();
        if (short_url == 1) {
            String notice3 = getResources().getString(R.string.box_short_url_Y);
            utility.setHtmlText(countText, notice3);
        } else if (short_url == 2) {
            String notice3 = getResources().getString(R.string.box_short_url_N);
            utility.setHtmlText(countText, notice3);
        } else {
            String notice3 = getResources().getString(R.string.box_short_url_N);
            utility.setHtmlText(countText, notice3);
        }
    }

    /**
     * Returns hasPhoto and shows a centered toast when it is false; callers send nothing on false.
     */
    private boolean checkPhotoSelected() {
        boolean result = true;
        if (!hasPhoto) {
            utility.showShortCenteredToast(utility.getStringResource(R.string.SCO_photo_notice));
            result = false;
        }

        return result;
    }

    /**
     * Builds the work parameters from photoFilePath and the stored settings and passes them to
     * doTransBoxWork. Lock types other than 1 and 2 send nothing. The result arrives in
     * onActivityResult under the same code.
     */
    private final void startWork() {

        String mTempText = "";
        String write_msg = "";

        if (100 < write_msg.length()) {
            mTempText = write_msg.substring(0, 100);
        } else {
            mTempText = write_msg;
        }

        // Title and summary are sent empty, and imagePaths gets a single entry, photoFilePath.
        Work00HWorkerParam workerParam = new Work00HWorkerParam();

        workerParam.title = "";
        workerParam.summary = "";
        workerParam.body = mTempText;

        // 사용자가 고른 사진의 풀경로
        workerParam.imagePaths.add(photoFilePath);

        // A null set adds no apps; otherwise each stored app is added in the set's iteration
        // order.
        Set<String> dps = getTransBoxApplicationContext().loadSelectedApps();
        if (dps != null) {
            for (String dp : dps) {
                workerParam.selectedApps.add(dp);
            }
        }

        // Transbox 설정값
        workerParam.lifeEnd = getTransBoxApplicationContext().getLastLifeEnd();
        workerParam.antiCamera = getTransBoxApplicationContext().getAntiCamera();

        // Hacha 설정값 (HaCha Say)
        if (optionChecked) {
            // Option values are attached only when the option is checked and all three values are
            // non-empty. customText is then cleared, so a second submit does not reuse it.
            if (((transboxCode != null && transboxCode.equals("")))
                    || ((installSeq != null && installSeq.equals("")))
                    || ((summaryText != null && summaryText.equals("")))
                    ) {
                // 설정값이 비어있는 상태 : pass
            } else {
                workerParam.hc03Seq = transboxCode;
                workerParam.hcUserInstallSeq = installSeq;
                workerParam.hcUserName = summaryText;
                workerParam.hcCustomText = customText;                         // HaCha Say

                // 입력했던 텍스트를 초기화한다.
                customText = "";
            }
        }

        // Lock type 1 uses 10012 and type 2 uses 10011, matching the result parsing in
        // onActivityResult.
        switch (getTransBoxApplicationContext().getLastBoxLockType()) {
            case 1: {
                doTransBoxWork(10012, workerParam);
                break;
            }

            case 2: {
                doTransBoxWork(10011, workerParam);
                break;
            }
        }
    }

    /**
     * Opens SC014Activity, clearing the activities above it, keeping it out of recents and
     * skipping the animation; callers finish this screen afterwards.
     */
    private final void goToHome() {
        Intent intent = new Intent(this, SC014Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * On a restore it only clears restoring and shows nothing. Otherwise it shows a non-cancelable
     * popup whose first choice launches the camera and whose second opens the gallery, each 100 ms
     * later.
     */
    private final void showSelectPopup() {
        if (restoring) {
            restoring = false;

        } else {
            PopupSelect popupSelect = new PopupSelect(this, getResources().getString(R.string.photo_popup_title),
                    getResources().getString(R.string.photo_popup_select_camera), "",
                    "", "",
                    "", "", "", "", "");

            // keepHomeRecTrue runs before leaving for the camera; the launch itself is posted 100
            // ms later.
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
                    }, 100L);
                }
            });

            // Same order for the gallery: keepHomeRecTrue first, then pickFromGallery 100 ms
            // later.
            popupSelect.setSelect2Listener(new PopupSelect.OnClickListenerSelect2Tv() {
                @Override
                public void onClickSelect2Tv() {
                    keepHomeRecTrue();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                pickFromGallery();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 100L);
                }
            });

            // Cancel calls keepHomeRecFalse and, 500 ms later, closes the screen unless a photo is
            // already set.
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
                    }, 500L);
                }
            });

            popupSelect.setCancelable(false);
            // The cancel listener does the same as the cancel button.
            popupSelect.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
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
                    }, 500L);
                }
            });

            popupSelect.show();
        }
    }

    /**
     * 디바이스를 이용한 사진을 찍는 기능 실행
     */
    private void launchCamera() {
        // When checkPermission returns false, nothing starts here; onRequestPermissionsResult
        // calls launchCamera again 1 s after both camera and storage permissions are granted.
        if (checkPermission(PERMISSIONS_TYPE_CAMERA_WRITE_EXTERNAL_STORAGE)) {
            try {
                TransBoxApplication.savedPhotoFilePath = photoFilePath;
                TransBoxApplication.savedDeleteFilePaths = deleteFilePaths;
            } catch (Exception e) {

            }

            try {
                try {
                    // The launch guard is paused while the external app is in front. It is reset
                    // and resumed in onActivityResult.
                    getTransBoxApplicationContext().getEasyBox().lockShow();
                } catch (Exception e) {

                }

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes into the chooser's file URI. Case 2 of onActivityResult reads
                // it back from pictureChoose.getPath(). With no camera app, the launch guard is
                // resumed and nothing else happens.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureChoose.getOutputUri());
                // return-data is added alongside EXTRA_OUTPUT; case 2 reads only the output file,
                // not the returned Intent.
                intent.putExtra("return-data", true);
                startActivityForResult(intent, 2);
            } catch (ActivityNotFoundException e) {
                try { getTransBoxApplicationContext().getEasyBox().unlockShow(); } catch (Exception ex) { }
            }
        }
    }

    /**
     * 디바이스에 저장된 사진을 선택하는 기능 실행
     */
    private void pickFromGallery() {
        // Needs only the storage permission; once it is granted, onRequestPermissionsResult
        // retries after 1 s. prepare runs before the picker starts, and case 1 later copies the
        // pick to pictureChoose.getPath().
        if (checkPermission(PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE)) {
            try {
                TransBoxApplication.savedPhotoFilePath = photoFilePath;
                TransBoxApplication.savedDeleteFilePaths = deleteFilePaths;
            } catch (Exception e) {

            }

            try {
                getTransBoxApplicationContext().getEasyBox().lockShow();

            } catch (Exception e) {

            }

            try {
                pictureChoose.prepare();
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                // With no gallery app, the launch guard is resumed and the screen stays as it is.
                try { getTransBoxApplicationContext().getEasyBox().unlockShow(); } catch (Exception ex) { }
            }
        }
    }

    /**
     * 디바이스에 저장된 사진을 선택하는 기능 실행시
     * 선택한 파일에 대한 경로 값 가져오기
     */
    private String getPathFromUri(Uri uri) {
        // A null cursor falls back to the URI's own path; otherwise the first row's _data column
        // is read and the cursor is closed in finally. An exception here reaches
        // onActivityResult's catch, and hasPhoto stays as it was.
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);

        String full_filepath = "";

        if (cursor == null) {
            full_filepath = uri.getPath();
        } else {
            try {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex("_data");
                full_filepath = cursor.getString(index);
            } finally {
                cursor.close();
            }
        }

        return full_filepath;
    }

    /**
     * 앱에 권한 요청시 메시지창 처리 부분
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {

        // Both getEasyBox calls run before the request code is examined, whatever the code is.
        try {
            getTransBoxApplicationContext().getEasyBox().skipNextShow();
        } catch (Exception e) {

        }

        try {
            getTransBoxApplicationContext().getEasyBox().unlockShow();
        } catch (Exception e) {

        }

        // Camera request: both permissions are re-read with checkSelfPermission, and grantResults
        // is not consulted.
        if (PERMISSIONS_TYPE_CAMERA_WRITE_EXTERNAL_STORAGE == requestCode) {
            boolean camera_ok = (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
            boolean storage_ok = (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

            if (camera_ok == true && storage_ok == true) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            launchCamera();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000L);

            } else {
                // 권한 요청에 따른 사용자의 응답 결과 처리
                int deny_camera = 0;
                // Each requested permission is classed: a shown rationale means deny; not granted
                // with no rationale becomes deny when mShouldShow is set and ask otherwise;
                // granted adds nothing.
                int deny_storage = 0;
                int ask_camera = 0;
                int ask_storage = 0;

                for (String permission : permissions) {
                    if (permission != null && permission.equals(Manifest.permission.CAMERA)) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            // 이전에 권한에 대한 거부한 기록 있음
                            deny_camera = 1;
                        } else {
                            if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                                // 이미 권한을 부여함.
                                // pass
                            } else {
                                if (mShouldShow) {
                                    deny_camera = 1;
                                } else {
                                    ask_camera = 1;
                                }
                            }
                        }
                    } else if (permission != null && permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            // 이전에 권한에 대한 거부한 기록 있음
                            deny_storage = 1;
                        } else {
                            if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                                // 이미 권한을 부여함.
                                // pass
                            } else {
                                if (mShouldShow) {
                                    deny_storage = 1;
                                } else {
                                    ask_storage = 1;
                                }
                            }
                        }
                    }
                }

                // Deny outcomes are checked before ask outcomes, so a deny wins: e.g. deny_camera
                // 1 with ask_storage 1 shows the camera notice and finishes on dismiss. Ask
                // outcomes call isShowGotoPermission, and with no flag set nothing is shown.
                if (deny_camera == 1 && deny_storage == 1) {
                    showPopupNoti(SC017Activity.this, getResources().getString(R.string.permission_need_camera_storage), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                } else if (deny_camera == 1 && deny_storage == 0) {
                    showPopupNoti(SC017Activity.this, getResources().getString(R.string.permission_need_camera), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                } else if (deny_camera == 0 && deny_storage == 1) {
                    showPopupNoti(SC017Activity.this, getResources().getString(R.string.permission_need_storage), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                } else if (ask_camera == 1 && ask_storage == 1) {
                    // 설정에서 권한 변경하도록 요청
                    isShowGotoPermission(getResources().getString(R.string.tb_permission_modify_camera_storage));
                } else if (ask_camera == 1 && ask_storage == 0) {
                    // 설정에서 권한 변경하도록 요청
                    isShowGotoPermission(getResources().getString(R.string.tb_permission_modify_camera));
                } else if (ask_camera == 0 && ask_storage == 1) {
                    // 설정에서 권한 변경하도록 요청
                    isShowGotoPermission(getResources().getString(R.string.tb_permission_modify_storage));
                }
            }

        } else if (PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE == requestCode) {
            // The gallery request uses the same rules for storage alone: a grant retries
            // pickFromGallery after 1 s, deny shows a notice and finishes on dismiss, and ask
            // calls isShowGotoPermission.
            boolean storage_ok = (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

            if (storage_ok == true) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            pickFromGallery();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000L);

            } else {
                int deny_storage = 0;
                int ask_storage = 0;

                for (String permission : permissions) {
                    if (permission != null && permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            // 이전에 권한에 대한 거부한 기록 있음
                            deny_storage = 1;
                        } else {
                            if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                                // 이미 권한을 부여함.
                                // pass
                            } else {
                                if (mShouldShow) {
                                    deny_storage = 1;
                                } else {
                                    ask_storage = 1;
                                }
                            }
                        }
                    }
                }

                if (deny_storage == 1) {
                    showPopupNoti(SC017Activity.this, getResources().getString(R.string.permission_need_storage_only), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                } else if (ask_storage == 1) {
                    // 설정에서 권한 변경하도록 요청
                    isShowGotoPermission(getResources().getString(R.string.tb_permission_modify_storage_only));
                }
            }

        } else {
            // Other request codes go to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * A null or empty path leaves the preview empty and hasPhoto false; a decode exception is
     * swallowed and leaves hasPhoto unchanged.
     */
    private void restorePhotoView() {
        if (photoFilePath == null || photoFilePath.equals("")) {

        } else {
            try {
                photoView.setImageBitmap(BitmapUtil.decodeFileScaled(photoFilePath, 300));
                hasPhoto = true;
            } catch (Exception e) {

            }
        }
    }

    /**
     * Hacha 팝업창을 띄울 것인지 판단
     */
    private void submitOrAskText() {
        // Blank option values submit at once, and startWork then leaves the option fields out.
        // With complete values, subjectType "typeyourowntext" asks for text first, and other
        // subjects submit with the current customText.
        if (((transboxCode != null && transboxCode.equals("")))
                || ((installSeq != null && installSeq.equals("")))
                || ((summaryText != null && summaryText.equals("")))
                ) {
            // 설정값이 비어있는 상태 : pass
            startWork();

        } else {
            if (subjectType != null && subjectType.equals("typeyourowntext")) {
                showTypeYourOwnTextPopup();
            } else {
                startWork();
            }
        }
    }

    /**
     * 사용자 정의 typeyourowntext 팝업창 보여주기
     */
    private void showTypeYourOwnTextPopup() {
        // No clears the text and dismisses the popup. Yes stores the text and calls startWork, and
        // that listener does not dismiss the popup itself. A back or outside cancel clears the
        // text.
        final PopupHcTypeYourOwnText popup = new PopupHcTypeYourOwnText(activity);
        popup.setNoListener(new PopupHcTypeYourOwnText.OnClickListenerButtonNo() {
            @Override
            public void onCancel() {
                // 사용자 입력값 초기화하기
                customText = "";

                try {
                    popup.dismiss();
                } catch (Exception e) {

                }
            }
        });

        popup.setYesListener(new PopupHcTypeYourOwnText.OnClickListenerButtonYes() {
            @Override
            public void onConfirm(String customTextParam) {
                // 사용자 입력값 저장하고 > 서버처리 실행
                customText = customTextParam;

                startWork();
            }
        });

        popup.setCancelable(true);

        popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // 사용자 입력값 초기화하기
                customText = "";
            }
        });

        // Asks for the soft keyboard to be visible when the popup's window gets focus.
        popup.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        popup.show();
    }
}
