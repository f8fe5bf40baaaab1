/*
 * Runs a screen where the user picks one PDF, sees the current protection settings and box
 * authority, and sends the file to a background work step that returns a protected result. On a
 * fresh start it opens the file chooser automatically after a short delay. The chosen path and
 * name live in docFilePath and docFileName, and fileReady decides whether the security button may
 * start the work. Before opening any other screen it copies the selection into the static
 * TransBoxApplication.savedDocFilePath and savedDocFileName, and it clears them whenever the
 * screen really ends, so a recreated instance can recover the selection. Every launched screen
 * reports back through onActivityResult, which branches on the request code used to start it.
 */
package com.zalriza.dkp.al.android;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.docmulti.FileChooserActivity;
import com.zalriza.dkp.al.android.sc00a.PDFVIEWActivity;
import com.zalriza.dkp.al.android.common.popup.PopupNoti;
import com.zalriza.dkp.al.android.sc00a.AuthSetActivity;
import com.zalriza.dkp.al.android.transboxwork.Work00HWorkerParam;
import com.zalriza.dkp.al.android.util.ResourceStringUtil;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.work.result.Work00HResult;
import com.zalriza.dkp.al.android.work.result.Work00IResult;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/**
 * Request codes used with startActivityForResult and matched in onActivityResult: 103 is the file
 * chooser, 300 the PDF viewer, 9999 AuthSetActivity, 11 SC027Activity, and 10011 and 10012 are the
 * two work variants that startWork chooses by lock type.
 */
public class SC023CHATActivity extends BasicAppCompatActivity {
    //=========================================================================================================================================================
    //= 인스턴스 필드.
    //=========================================================================================================================================================
    private Activity                activity            = this;
    /**
     * Assigned in onCreate and used for toasts, HTML-formatted labels and the app language, so it
     * is null until onCreate has run.
     */
    private Utility                 utility             = null;

    private ImageView               statusIcon          = null;
    private TextView                statusTitle         = null;
    private TextView                expiryText          = null;
    private TextView                flagText            = null;
    private TextView                hiddenText          = null;
    private TextView fileNameText;
    private RelativeLayout loadingLayout;
    private TextView                actionText          = null;


    /**
     * 20971520 bytes is 20 × 1024 × 1024. The 103 result branch rejects any chosen file longer
     * than this and shows the size popup instead of accepting it.
     */
    private long sizeLimitBytes = 20971520L;
    /**
     * Text placed into the size-limit popup. onCreate recomputes it from sizeLimitBytes with
     * commons-io, which rounds down to whole units and gives "20 MB" for the default, and keeps
     * this literal if that call throws.
     */
    private String sizeLimitText = "20 MB";

    /**
     * Built while the activity is constructed, so it is bound to the main thread's looper, and the
     * delayed runnables posted on it may touch views directly.
     */
    private Handler handler = new Handler();
    /**
     * True only once a file within the size limit has been selected or restored. hasFile gates the
     * security button on it, and finishIfNoFile closes the screen when it is false. It is not
     * written to the Bundle; after recreation restoreFileLabel sets it again.
     */
    private boolean fileReady = false;

    private LinearLayout statusBar = null;
    private RelativeLayout progressLayout = null;


    //=========================================================================================================================================================
    //= 박스 권한
    //=========================================================================================================================================================
    private RelativeLayout          authLayout          = null;
    private CheckBox                authCheckBox        = null;
    private ImageView               authIcon            = null;
    private TextView                authStatusText      = null;
    private ImageView               authArrowIcon       = null;
    private RelativeLayout          authNoticeLayout    = null;
    private TextView                authNoticeText      = null;

    /**
     * Local copies of authority values held by TransBoxApplication. refreshAuthState reloads all
     * six each time it runs, so between refreshes they may lag behind the stored values.
     */
    private String                  userId              = "";
    private String                  installSeq          = "";
    private String                  authId              = "";
    private String                  authLabel           = "";
    /**
     * authChecked mirrors the stored default-check preference. authDefaultOn mirrors the "first"
     * flag, which makes the checkbox start checked until the user taps it once.
     */
    private boolean                 authChecked         = false;
    private boolean                 authDefaultOn       = true;


    //=========================================================================================================================================================
    //= 기타
    //=========================================================================================================================================================
    private RelativeLayout          detailLayout        = null;

    private LinearLayout            noticeLayout        = null;

    //=========================================================================================================================================================
    //= 박스화 데이터
    //=========================================================================================================================================================
    private List<String>            uidList             = null;
    /**
     * Set true when onCreate receives a saved Bundle. Whichever runs first, chooseFile or the
     * delayed startup runnable, resets it and skips opening the chooser, so a recreated screen
     * does not open the chooser over the restored selection.
     */
    boolean                         restoring           = false;

    //=========================================================================================================================================================
    //= 임시 필드.
    //=========================================================================================================================================================
    private        int             pageNumber      = 1;
    /**
     * Starts as an empty string so the equals("") checks work before any selection. docFileName
     * starts as null, and restoreFileLabel checks for that case.
     */
    private        String          docFilePath = "";
    private        String          docFileName;

    //=========================================================================================================================================================
    //= 전환 이벤트.
    //=========================================================================================================================================================
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Both values go into the same Bundle that onCreate reads back on recreation. docFileName
        // may still be null here, and Bundle.putString accepts null.
        try {
            savedInstanceState.putString("docFilePath", docFilePath);
            savedInstanceState.putString("docFileName", docFileName);
            super.onSaveInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //=========================================================================================================================================================
    //= 이벤트.
    //=========================================================================================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null Bundle means the system is recreating this screen, for example after a
        // configuration change, so the earlier selection is read back instead of starting over.
        if(savedInstanceState != null){
            restoring = true;
            try{
                docFilePath = savedInstanceState.getString("docFilePath");
                docFileName = savedInstanceState.getString("docFileName");
            }catch(Exception e){
                e.printStackTrace();
            }
        }else{
            restoring = false;
        }

        finishWhenHomePressed();
        setContentView(R.layout.sc023_activity_layout);

        utility = new Utility(this);
        // Contact identifiers from the launching intent. startWork uses them only for lock type 2,
        // and the list is null when the extra is absent.
        uidList = getIntent().getStringArrayListExtra("UIDLIST");

        //=====================================================================================================================================================
        //= 상태바
        //=====================================================================================================================================================
        detailLayout = (RelativeLayout) findViewById(R.id.sc023_detail_layout);
        detailLayout.setVisibility(View.GONE);
        noticeLayout = (LinearLayout) findViewById(R.id.sc023_notice_layout);
        noticeLayout.setVisibility(View.GONE);

        ImageButton refreshButton = (ImageButton) findViewById(R.id.sc023_refresh_button);
        ImageButton closeButton   = (ImageButton) findViewById(R.id.sc023_exit_button);
        statusIcon = (ImageView) findViewById(R.id.sc023_status_icon);
        statusTitle = (TextView) findViewById(R.id.sc023_status_title);
        expiryText = (TextView) findViewById(R.id.sc023_status_expiry);
        flagText = (TextView) findViewById(R.id.sc023_status_flag);
        hiddenText = (TextView) findViewById(R.id.sc023_status_hidden);
        hiddenText.setVisibility(View.GONE);


        //=====================================================================================================================================================
        //= 박스권한
        //=====================================================================================================================================================
        authLayout = (RelativeLayout) findViewById(R.id.sc023_authority_layout);
        authCheckBox = (CheckBox) findViewById(R.id.sc023_authority_checkbox);
        authIcon = (ImageView) findViewById(R.id.sc023_authority_icon);
        authStatusText = (TextView) findViewById(R.id.sc023_authority_text);
        authArrowIcon = (ImageView) findViewById(R.id.sc023_authority_icon_arrow);
        authNoticeLayout = (RelativeLayout) findViewById(R.id.sc023_authority_notice);
        authNoticeText = (TextView) findViewById(R.id.sc023_authority_notice_text);

        // Must run after every authority view above has been looked up, because it sets their
        // visibility, listeners and colours.
        refreshAuthState();


        fileNameText = (TextView) findViewById(R.id.sc023_file_text);
        Button fileChooserButton = (Button) findViewById(R.id.sc023_chooser_button);

        Button securityButton = (Button) findViewById(R.id.sc023_security_button);
        Button authFormButton = (Button) findViewById(R.id.sc023_authform_button);

        actionText = (TextView) findViewById(R.id.sc023_status_action);
        actionText.setVisibility(View.INVISIBLE);


        statusBar = (LinearLayout) findViewById(R.id.sc023_status_bar);
        loadingLayout = (RelativeLayout) findViewById(R.id.sc023_loading_layout);
        // The loading and progress overlays start hidden; several result branches of
        // onActivityResult make them visible.
        loadingLayout.setVisibility(View.GONE);
        progressLayout = (RelativeLayout) findViewById(R.id.sc023_progress_content_view);
        progressLayout.setVisibility(View.GONE);

        try {
            // For the default limit this gives "20 MB". A limit of 20 MB plus a few bytes would
            // also show "20 MB", because commons-io truncates to whole units.
            sizeLimitText = FileUtils.byteCountToDisplaySize(sizeLimitBytes);
        } catch (Exception e) {
            sizeLimitText = "20 MB";
        }


        refreshButton.setVisibility(View.INVISIBLE);

        // Clears the shared saved selection before closing so that no later instance restores it;
        // the overridden finish() clears it again.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    TransBoxApplication.savedDocFilePath = "";
                    TransBoxApplication.savedDocFileName = "";
                } catch (Exception e) {
                }

                finish();
            }
        });

        // Reopens the chooser on demand; its result arrives as request 103 and may replace the
        // current file.
        fileChooserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFile();
            }
        });

        securityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasFile shows a warning toast when no usable file is selected, so the work is
                // never started without one.
                if(!hasFile()){
                    return;
                }

                startWork();
            }
        });

        // Stores the selection in case this activity is recreated while AuthSetActivity is on top.
        // A RESULT_OK for request 9999 makes onActivityResult call updateLabels so the changed
        // settings are shown.
        authFormButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    TransBoxApplication.savedDocFilePath = docFilePath;
                    TransBoxApplication.savedDocFileName = docFileName;
                } catch (Exception e) {
                }

                Intent intent = new Intent(SC023CHATActivity.this, AuthSetActivity.class);

                startActivityForResult(intent, 9999);
            }
        });

        // Must follow the lookup of statusBar, statusIcon, the status texts and actionText, since
        // it writes to all of them.
        updateLabels();

        utility = new Utility(activity);

        // On recreation the selection is read back from TransBoxApplication only when the
        // Bundle held none. These fields are stored just before every screen this activity opens,
        // so they serve as a fallback for the values read from savedInstanceState above.
        if(savedInstanceState != null){
            // 다른 화면으로 이동하기 전에 보관해 둔 선택 파일을 복원한다.
            try {
                if(docFilePath == null || docFilePath.equals("")){
                    docFilePath = TransBoxApplication.savedDocFilePath;
                    docFileName = TransBoxApplication.savedDocFileName;
                }
            }catch(Exception e){
            }

            try {
                // restoreFileLabel acts only when both the path and the name are non-null and
                // non-empty; otherwise the label stays blank and fileReady stays false.
                restoreFileLabel();
            }catch(Exception e){

            }

            // Shows the loading overlay on recreation, matching what the result branches do when
            // this screen returns from another one.
            loadingLayout.setVisibility(View.VISIBLE);
        }else{
            try {
                // On a fresh start the shared fields are cleared so that a selection left by
                // another instance is not picked up later by this one.
                TransBoxApplication.savedDocFilePath = "";
                TransBoxApplication.savedDocFileName = "";
            }catch(Exception e){
            }
        }

        // The 200 ms delay lets the layout appear before the chooser opens on a fresh start. On
        // recreation the runnable only consumes the restoring flag and opens nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(restoring){
                    restoring = false;
                    return;
                }

                try {
                    chooseFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200L);
    }

    /**
     * Reloads the authority values and switches the section between two layouts: a notice that
     * links to SC027Activity when required values are missing, or the authority row with a
     * checkbox, box icon and label.
     */
    private void refreshAuthState(){
        userId = ((TransBoxApplication) getApplicationContext()).getHc03Seq();
        installSeq = ((TransBoxApplication) getApplicationContext()).getHcUserInstallSeq();
        authId = ((TransBoxApplication) getApplicationContext()).getHcCataContent();
        authLabel = ((TransBoxApplication) getApplicationContext()).getHcUserName();
        authChecked = ((TransBoxApplication) getApplicationContext()).getHcDefaultChk();
        authDefaultOn = ((TransBoxApplication) getApplicationContext()).getHcFirstChk();

        // Only an empty string counts as missing; a null value passes this test. For example,
        // userId "" with the other values set shows the notice, while userId null with the other
        // values set shows the authority row.
        if((userId!=null&&userId.equals(""))||(installSeq!=null&&installSeq.equals(""))||(authLabel!=null&&authLabel.equals(""))){
            authNoticeLayout.setVisibility(View.VISIBLE);
            authNoticeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSc027();
                }
            });
            authNoticeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSc027();
                }
            });

            authLayout.setVisibility(View.GONE);
            authLayout.setOnClickListener(null);

            authCheckBox.setChecked(false);
            // The click handler reads this tag, not isChecked(): text_color_dismiss marks the
            // checked state and text_color_secondary the unchecked one.
            authCheckBox.setTag(R.color.text_color_secondary);
            authCheckBox.setEnabled(false);
            authCheckBox.setText(authCheckBox.getText());
            // The disabled, unchecked state is also saved as the default, so it stays unchecked
            // after the values appear later.
            authCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.text_color_secondary));
            ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(false);

            authIcon.setBackgroundResource(R.drawable.background_grey_circle);
            authIcon.setOnClickListener(null);

            authStatusText.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.text_color_secondary));
            authStatusText.setText("");
        }else{
            authNoticeLayout.setVisibility(View.GONE);
            authNoticeLayout.setOnClickListener(null);
            authNoticeText.setOnClickListener(null);

            authLayout.setVisibility(View.VISIBLE);
            authLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSc027();
                }
            });
            authArrowIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSc027();
                }
            });
            authCheckBox.setEnabled(true);
            // The label resource is shown with authId in parentheses on a second line.
            authCheckBox.setText(activity.getResources().getString(R.string.sc023_str_2) + "\n(" + authId + ")");
            // The CheckBox has already toggled itself before onClick runs; this handler then
            // overwrites that state from the tag. A dismiss tag becomes unchecked, any other tag
            // becomes checked, and a null tag becomes unchecked. Every tap also clears the first
            // flag, so the default-on rule is never applied again.
            authCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TransBoxApplication) getApplicationContext()).saveHcFirstChk(false);

                    if(authCheckBox.getTag() != null){
                        if((int) authCheckBox.getTag() == R.color.text_color_dismiss){
                            authChecked = false;
                            authCheckBox.setChecked(false);
                            authCheckBox.setTag(R.color.text_color_secondary);
                            authCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.text_color_primary));
                            ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(false);
                            authStatusText.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.text_color_secondary));
                        }else{
                            authChecked = true;
                            authCheckBox.setChecked(true);
                            authCheckBox.setTag(R.color.text_color_dismiss);
                            authCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.text_color_dismiss));
                            ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(true);
                            authStatusText.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.text_color_dismiss));
                        }
                    }else{
                        authChecked = false;
                        authCheckBox.setChecked(false);
                        authCheckBox.setTag(R.color.text_color_secondary);
                        authCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.text_color_primary));
                        ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(false);
                        authStatusText.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.text_color_secondary));
                    }
                }
            });

            // The stored check state wins. Otherwise, if the first flag is still set, the box is
            // checked and both flags are saved (first false, default true), so this automatic
            // check happens only once. Failing both, the box is shown unchecked.
            if(authChecked){
                authCheckBox.setChecked(true);
                authCheckBox.setTag(R.color.text_color_dismiss);
                authCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.text_color_dismiss));
                authStatusText.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.text_color_dismiss));
            }else{
                if(authDefaultOn){
                    ((TransBoxApplication) getApplicationContext()).saveHcFirstChk(false);
                    ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(true);

                    authChecked = true;
                    authCheckBox.setChecked(true);
                    authCheckBox.setTag(R.color.text_color_dismiss);
                    authCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.text_color_dismiss));
                    authStatusText.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.text_color_dismiss));
                }else{
                    authCheckBox.setChecked(false);
                    authCheckBox.setTag(R.color.text_color_secondary);
                    authCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.text_color_primary));
                    authStatusText.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.text_color_secondary));
                }
            }


            try {
                // Any failure while loading the box image is ignored, and the icon keeps the
                // background it already had.
                TransBoxUtil.loadBoxImageFromActivity(this, installSeq, authIcon);
            } catch (Exception e) {
            }
            authIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        TransBoxApplication.savedDocFilePath = docFilePath;
                        TransBoxApplication.savedDocFileName = docFileName;
                    } catch (Exception e) {
                    }

                    // Opens the box screen for the current installSeq with CLEAR_TOP, after
                    // storing the selection so it survives a recreation of this screen.
                    Intent sc00aIntent = new Intent(activity, SC00RActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    sc00aIntent.putExtra("INTENT_EXTRA_KEY_INSTALL_SEQ", installSeq);

                    startActivity(sc00aIntent);
                }
            });

            authStatusText.setText(authLabel);
        }
    }

    /**
     * Stores the selection and opens SC027Activity under request 11. A RESULT_OK reply makes
     * onActivityResult call refreshAuthState to redraw the authority section.
     */
    private void openSc027(){
        try {
            TransBoxApplication.savedDocFilePath = docFilePath;
            TransBoxApplication.savedDocFileName = docFileName;
        } catch (Exception e) {
        }
        Intent intent = new Intent(this, SC027Activity.class);
        startActivityForResult(intent, 11);
    }

    @Override
    protected void onDestroy() {
        // Defaults to true so that the shared selection is still cleared if isFinishing() throws.
        boolean isFinishing = true;

        try{
            isFinishing = isFinishing();
        }catch(Exception e){
        }

        // A destroy that is not finishing is a recreation. Keeping the shared fields in that case
        // is what lets onCreate fall back to them.
        if(isFinishing){
            try {
                TransBoxApplication.savedDocFilePath = "";
                TransBoxApplication.savedDocFileName = "";
            } catch (Exception e) {
            }
        }

        super.onDestroy();
    }

    /**
     * Opens SC00TActivity with an FAQ sequence chosen by app language: "ko" gives "7", while "en"
     * and every other language give "11". The lock type 2 action text uses it.
     */
    private void openPrimaryFaq() {
        try {
            TransBoxApplication.savedDocFilePath = docFilePath;
            TransBoxApplication.savedDocFileName = docFileName;
        } catch (Exception e) {
        }

        Intent sc00tIntent = new Intent(this, SC00TActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (utility.getAppLanguage().equals("ko")) {
            sc00tIntent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "7");
        }else if(utility.getAppLanguage().equals("en")){
            sc00tIntent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "11");
        }else{
            sc00tIntent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "11");
        }

        startActivity(sc00tIntent);
    }

    /**
     * Same as openPrimaryFaq but with sequence "6" for "ko" and "10" otherwise. The lock type 1
     * action text uses it.
     */
    private void openSecondaryFaq() {
        try {
            TransBoxApplication.savedDocFilePath = docFilePath;
            TransBoxApplication.savedDocFileName = docFileName;
        } catch (Exception e) {
        }

        Intent sc00tIntent = new Intent(this, SC00TActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (utility.getAppLanguage().equals("ko")) {
            sc00tIntent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "6");
        }else if(utility.getAppLanguage().equals("en")){
            sc00tIntent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "10");
        }else{
            sc00tIntent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "10");
        }

        startActivity(sc00tIntent);
    }

    /**
     * Runs 500 ms after the chooser returns without a file. Cancelling the first pick therefore
     * leaves the screen, while cancelling a later pick keeps the earlier file and the screen.
     */
    private void finishIfNoFile(){
        if(!fileReady){
            finish();
        }
    }

    @Override
    public void finish() {
        try {
            TransBoxApplication.savedDocFilePath = "";
            TransBoxApplication.savedDocFileName = "";
        } catch (Exception e) {
        }
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        try {
            TransBoxApplication.savedDocFilePath = "";
            TransBoxApplication.savedDocFileName = "";
        } catch (Exception e) {
        }

        finish();
    }

    /**
     * Routes each returning screen by the request code it was started with. Every step sits inside
     * one try block, so an exception in any branch is printed and that result is dropped.
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            switch (requestCode) {
                case 10011: // 박스화 result
                case 10012: { // 박스화 result
                    switch (resultCode) {
                        // Result codes 1 and 2, and RESULT_CANCELED further down, are accepted
                        // without any action, so the user stays on this screen with the same file.
                        case 1:
                            break;
                        case 2:
                            break;

                        case Activity.RESULT_OK:
                            progressLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.VISIBLE);

                            // The worker's result string: request 10011 parses it with
                            // Work00HResult and 10012 with Work00IResult. Both supply A as the
                            // code, D as the install sequence and E as the content; B and C are
                            // read and discarded.
                            String resultValue = data.getStringExtra("KEY_STRING_RESULT");

                            // The local installSeq shadows the field of the same name, so the
                            // field keeps its old value and the new one goes only to
                            // TransBoxApplication.
                            String tbCode = "";
                            String installSeq = "";
                            String instCataContent = "";

                            switch (requestCode) {
                                case 10011: { // worker 실행 이후 result
                                    Work00HResult work00HResult = new Work00HResult(resultValue);
                                    tbCode = work00HResult.getA();
                                    work00HResult.getB();
                                    work00HResult.getC();
                                    installSeq = work00HResult.getD();
                                    instCataContent = work00HResult.getE();
                                    break;
                                }
                                case 10012: { // worker 실행 이후 result
                                    Work00IResult work00IResult = new Work00IResult(resultValue);
                                    tbCode = work00IResult.getA();
                                    work00IResult.getB();
                                    work00IResult.getC();
                                    installSeq = work00IResult.getD();
                                    instCataContent = work00IResult.getE();
                                    break;
                                }
                            }

                            // A value of "0" or null is not saved, so the previously stored
                            // install sequence stays in place.
                            if(installSeq!=null&&!installSeq.equals("0")){
                                ((TransBoxApplication) getApplicationContext()).saveHcUserInstallSeq(installSeq);
                            }

                            // A null or empty content value is not saved, so the previously stored
                            // user name stays in place.
                            if(instCataContent!=null&&!instCataContent.equals("")){
                                ((TransBoxApplication) getApplicationContext()).saveHcUserName(instCataContent);
                            }

                            if (tbCode != null) {
                                // Example: a 30-character code becomes the prefix, a newline,
                                // characters 0 to 22, a newline, then characters 24 to 29; index
                                // 23 is not included. A code shorter than 25 characters is
                                // appended whole after the prefix.
                                if (tbCode != null && tbCode.length() >= 25) {
                                    tbCode = activity.getResources().getString(R.string.dialog_anl_content) + "\n" + tbCode.substring(0, 23) + "\n" + tbCode.substring(24, tbCode.length());
                                } else {
                                    tbCode = activity.getResources().getString(R.string.dialog_anl_content) + "\n" + tbCode;
                                }

                                // The caller receives the code under the "tbcode" extra with
                                // RESULT_OK; setResult must come before finish() to reach it. When
                                // tbCode is null nothing is set, and the caller gets the
                                // activity's default result.
                                Intent holdingIntent = new Intent();
                                holdingIntent.putExtra("tbcode", tbCode);
                                setResult(Activity.RESULT_OK, holdingIntent);
                            }

                            finish();
                            break;
                        case Activity.RESULT_CANCELED:
                            break;
                    }
                    break;
                }
                case 103:
                {
                    // Any non-OK reply from the chooser, such as backing out of it, schedules
                    // finishIfNoFile after 500 ms instead of closing at once.
                    if(Activity.RESULT_OK != resultCode){
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    finishIfNoFile();
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }, 500L);
                        return;
                    }

                    loadingLayout.setVisibility(View.VISIBLE);

                    // The chooser returns the selected path in the "FileName" extra.
                    File selectedFile = new File(data.getStringExtra("FileName"));
                    final String filePath = selectedFile.getPath();

                    // An empty path sets fileReady false even if an earlier file is still shown,
                    // so the security button refuses until a new file is picked.
                    if (null == filePath || filePath.equals("")) {
                        fileReady = false;
                        return;
                    }

                    long fileSizeBytes = 0L;

                    // File.length() returns 0 for a file that does not exist, so such a path
                    // passes the size check below.
                    try {
                        fileSizeBytes = selectedFile.length();
                    } catch (Exception e) {
                    }

                    // An oversized pick is not recorded. The previous selection is kept, and
                    // fileReady is true only if one existed. Example: a 25 MB file with no earlier
                    // pick leaves fileReady false. The popup's dismiss listener does nothing, so
                    // the screen stays open.
                    if (sizeLimitBytes < fileSizeBytes) {
                        if (!docFilePath.equals("")) {
                            fileReady = true;
                        } else {
                            fileReady = false;
                        }

                        showSizeLimitPopup();
                        return;
                    }

                    // The name is the part after the last "/". For "/sdcard/Download/a.pdf" that
                    // is "a.pdf"; a path without "/" gives lastIndexOf -1 + 1 = 0, so the whole
                    // path is used.
                    final String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
                    docFilePath = filePath;
                    docFileName = fileName;

                    fileNameText.setText(getResources().getString(R.string.label_file_name) + "\n" + fileName);
                    // The listener captures these final locals, so it keeps opening this file
                    // until a later pick installs a new listener.
                    fileNameText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openPdfViewer(filePath, fileName);
                        }
                    });
                    fileReady = true;
                    break;
                }
                case 300: {
                    break;
                }
                // -1 is RESULT_OK. Only then are the lock type, expiry and anti-camera labels
                // redrawn from the application values.
                case 9999: {
                    loadingLayout.setVisibility(View.VISIBLE);
                    if(-1 == resultCode){
                        updateLabels();
                    }
                    break;
                }
                // After SC027Activity returns with RESULT_OK, the authority values and views are
                // reloaded.
                case 11: { // 권한 설정
                    loadingLayout.setVisibility(View.VISIBLE);
                    if(-1 == resultCode){
                        refreshAuthState();
                    }
                    break;
                }
                // Any request code without its own case also schedules the 500 ms no-file check.
                default:
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                finishIfNoFile();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }, 500L);
                    break;
            }
        } catch (Exception e) {
            // An exception in any branch is printed here and that result is ignored; no fields are
            // reset.
            e.printStackTrace();
        }
    }


    //=========================================================================================================================================================
    //= 라벨 처리.
    //=========================================================================================================================================================
    private void updateLabels() {
        // Cleared first so that a lock type other than 1 or 2 leaves no old click action. The
        // icon, bar colour and title keep whatever they showed before.
        actionText.setOnClickListener(null);

        // Lock type 1 shows the open lock, the warning colour and the safe-mode title, with an
        // action that opens the secondary FAQ. Lock type 2 shows the closed lock, the dismiss
        // colour and the safe-box title, with the primary FAQ.
        switch (getTransBoxApplicationContext().getLastBoxLockType()) {
            case 1:
                statusIcon.setImageResource(R.drawable.ic_lock_open_24px);
                statusBar.setBackgroundColor(ContextCompat.getColor(this, R.color.text_color_warning));
                utility.setHtmlTextFromResource(statusTitle, R.string.lab_safemode);

                utility.setHtmlText(actionText, getResources().getString(R.string.title_4_open));
                actionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        openSecondaryFaq();
                    }
                });

                break;
            case 2:
                statusIcon.setImageResource(R.drawable.ic_lock_24px);
                statusBar.setBackgroundColor(ContextCompat.getColor(this, R.color.text_color_dismiss));
                utility.setHtmlTextFromResource(statusTitle, R.string.lab_safebox);

                utility.setHtmlText(actionText, getResources().getString(R.string.title_4_open2));
                actionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPrimaryFaq();
                    }
                });

                break;
            default:
                break;
        }

        // The expiry code maps to lab_end_1 through lab_end_8, and the chosen text is put into
        // lab_end_m through replaceReservedMarkOnce. A null or unknown code falls back to
        // lab_end_1, the same as "MANUAL".
        String temp = getTransBoxApplicationContext().getLastLifeEnd();
        String expiryLabel = getResources().getString(R.string.lab_end_m);

        String tmpStr = "";
        if (temp != null) {
            if (temp.equals("MANUAL")) {
                tmpStr = replaceReservedMarkOnce(expiryLabel, getResources().getString(R.string.lab_end_1));
                utility.setHtmlText(expiryText, tmpStr);
            } else if (temp.equals("1YEAR")) {
                tmpStr = replaceReservedMarkOnce(expiryLabel, getResources().getString(R.string.lab_end_2));
                utility.setHtmlText(expiryText, tmpStr);
            } else if (temp.equals("1MONTH")) {
                tmpStr = replaceReservedMarkOnce(expiryLabel, getResources().getString(R.string.lab_end_3));
                utility.setHtmlText(expiryText, tmpStr);
            } else if (temp.equals("1WEEK")) {
                tmpStr = replaceReservedMarkOnce(expiryLabel, getResources().getString(R.string.lab_end_4));
                utility.setHtmlText(expiryText, tmpStr);
            } else if (temp.equals("1DAY")) {
                tmpStr = replaceReservedMarkOnce(expiryLabel, getResources().getString(R.string.lab_end_5));
                utility.setHtmlText(expiryText, tmpStr);
            } else if (temp.equals("1HOUR")) {
                tmpStr = replaceReservedMarkOnce(expiryLabel, getResources().getString(R.string.lab_end_6));
                utility.setHtmlText(expiryText, tmpStr);
            } else if (temp.equals("10MIN")) {
                tmpStr = replaceReservedMarkOnce(expiryLabel, getResources().getString(R.string.lab_end_7));
                utility.setHtmlText(expiryText, tmpStr);
            } else if (temp.equals("SOON")) {
                tmpStr = replaceReservedMarkOnce(expiryLabel, getResources().getString(R.string.lab_end_8));
                utility.setHtmlText(expiryText, tmpStr);
            } else {
                tmpStr = replaceReservedMarkOnce(expiryLabel, getResources().getString(R.string.lab_end_1));
                utility.setHtmlText(expiryText, tmpStr);
            }
        } else {
            tmpStr = replaceReservedMarkOnce(expiryLabel, getResources().getString(R.string.lab_end_1));
            utility.setHtmlText(expiryText, tmpStr);
        }

        // Only "Y" shows lab_on. "N", null and every other value show lab_off.
        temp = getTransBoxApplicationContext().getAntiCamera();
        String flagLabel;

        if (temp != null) {
            if (temp.equals("Y")) {
                flagLabel = getResources().getString(R.string.lab_on);
                utility.setHtmlText(flagText, flagLabel);
            } else if (temp.equals("N")) {
                flagLabel = getResources().getString(R.string.lab_off);
                utility.setHtmlText(flagText, flagLabel);
            } else {
                flagLabel = getResources().getString(R.string.lab_off);
                utility.setHtmlText(flagText, flagLabel);
            }
        } else {
            flagLabel = getResources().getString(R.string.lab_off);
            utility.setHtmlText(flagText, flagLabel);
        }
    }

    //=========================================================================================================================================================
    //= 파일 선택
    //=========================================================================================================================================================
    private boolean hasFile(){
        // Returns fileReady, and also shows a centred warning toast when it is false.
        boolean ret = true;

        if (!fileReady) {
            utility.showShortCenteredToast(utility.getStringResource(R.string.sc023_warn));
            ret = false;
        }

        return ret;
    }

    //=========================================================================================================================================================
    //= 보호컨테이너화 실행.
    //=========================================================================================================================================================
    private final void startWork() {
        String sc00wSignatureBase64String = "";
        String fileSignValue = "";

        if (100 < sc00wSignatureBase64String.length()) {
            fileSignValue = sc00wSignatureBase64String.substring(0, 100);
        }

        // The parameter carries exactly one document, added as a name and path pair, with the file
        // name also used as the document title, plus mode "Y", the selected apps, and the expiry
        // and anti-camera settings.
        Work00HWorkerParam work00HWorkerParam = new Work00HWorkerParam();

        work00HWorkerParam.modeType = "Y";

        work00HWorkerParam.summary = fileSignValue;
        work00HWorkerParam.body = sc00wSignatureBase64String;

        work00HWorkerParam.title = "";

        work00HWorkerParam.docNames.add(docFileName);
        work00HWorkerParam.docPaths.add(docFilePath);
        work00HWorkerParam.docTitle = docFileName;

        // loadSelectedApps may return null, in which case no apps are added.
        Set<String> tmpSet = getTransBoxApplicationContext().loadSelectedApps();

        if(tmpSet != null) {
            for (String pn : tmpSet) {
                work00HWorkerParam.selectedApps.add(pn);
            }
        }

        work00HWorkerParam.lifeEnd = getTransBoxApplicationContext().getLastLifeEnd();
        work00HWorkerParam.antiCamera = getTransBoxApplicationContext().getAntiCamera();

        // The lock type decides the request code. Type 1 uses 10012 with no contacts; type 2 adds
        // every UIDLIST entry as a contact and uses 10011; any other type starts nothing and shows
        // nothing. onActivityResult uses this code to choose the result parser.
        switch (getTransBoxApplicationContext().getLastBoxLockType()) {
            case 1: {
                doTransBoxWork(10012, work00HWorkerParam);
                break;
            }
            case 2: {
                if (uidList != null) {
                    for (int i = 0; i < uidList.size(); i++) {
                        work00HWorkerParam.contactNames.add(uidList.get(i));
                    }
                }

                doTransBoxWork(10011, work00HWorkerParam);
                break;
            }
            default:
                break;
        }
    }

    //=========================================================================================================================================================
    //= 파일 선택 화면 열기.
    //=========================================================================================================================================================
    private final void chooseFile() {
        // The first call after a recreation only clears the flag. This covers the startup runnable
        // and also a button tap that happens before the runnable runs.
        if(restoring){
            restoring = false;
            return;
        }

        // When checkPermission returns false nothing is opened here. When the storage permission
        // is later granted, onRequestPermissionsResult calls back into this method.
        if (checkPermission(PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE)) {
            try {
                TransBoxApplication.savedDocFilePath = docFilePath;
                TransBoxApplication.savedDocFileName = docFileName;
            } catch (Exception e) {
            }

            try {
                Intent intent = new Intent(activity, FileChooserActivity.class);
                // Limits the chooser to ".PDF" files; the pick returns as request 103.
                intent.putExtra("INTENT_KEY_FILE_KIND_EXTEND", ".PDF");
                startActivityForResult(intent, 103);
            } catch (Exception e) {
            }
        }
    }

    //=========================================================================================================================================================
    //= PDF 파일 열기
    //=========================================================================================================================================================
    private void openPdfViewer(String filePath, String fileName) {
        // Stores the selection before leaving. The viewer is started under request 300, whose
        // result onActivityResult ignores.
        try {
            TransBoxApplication.savedDocFilePath = docFilePath;
            TransBoxApplication.savedDocFileName = docFileName;
        } catch (Exception e) {
        }

        Intent intent = new Intent(activity, PDFVIEWActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("INTENT_EXTRA_KEY_DISPLAYTYPE", "INTENT_EXTRA_KEY_DISPLAYTYPE_VALUE_FILE");
        intent.putExtra("INTENT_EXTRA_KEY_DISPLAYTYPE_FILE_PATH", filePath);
        intent.putExtra("INTENT_EXTRA_KEY_DISPLAYTYPE_FILE_NAME", fileName);

        startActivityForResult(intent, 300);
    }

    private void showSizeLimitPopup() {
        try {
            // Puts sizeLimitText into the alert_msg_003 text through replacePlaceholder, so the
            // popup shows the same limit that the 103 branch enforces.
            PopupNoti popupNoti = new PopupNoti(activity, ResourceStringUtil.replacePlaceholder(activity.getResources().getString(R.string.alert_msg_003), sizeLimitText));
            popupNoti.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                }
            });

            // Not cancelable, and its dismiss listener does nothing, so after it closes the user
            // stays on this screen with any earlier file.
            popupNoti.setCancelable(false);
            popupNoti.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            getTransBoxApplicationContext().getEasyBox().lockShow();
        } catch (Exception e) {
        }

        try {
            getTransBoxApplicationContext().getEasyBox().unlockShow();
        } catch (Exception e) {
        }

        // Only the storage request code is handled here; all other request codes go to the
        // superclass.
        if (PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE == requestCode) {
            // Re-reads the WRITE_EXTERNAL_STORAGE grant directly instead of using grantResults.
            // When it is granted, chooseFile runs again, still subject to the restoring check.
            boolean bAllGrant = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

            if (bAllGrant) {
                chooseFile();
                return;
            }

            boolean shouldDisplayShouldShow = false;
            boolean shouldDisplayRequestPermission = false;

            // Classifies each storage entry. A granted entry is skipped. No rationale with
            // mShouldShow false sets the request flag. A rationale to show, or no rationale with
            // mShouldShow true, sets the rationale flag.
            for (String permission : permissions) {
                if (null == permission) {
                    continue;
                }

                if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                            continue;
                        }

                        if (!mShouldShow) {
                            shouldDisplayRequestPermission = true;

                            continue;
                        }
                    }

                    shouldDisplayShouldShow = true;
                }
            }

            // The rationale flag wins and shows alert_msg_100, and dismissing that popup closes
            // the screen. Otherwise the request flag shows alert_msg_101 through
            // isShowGotoPermission. With neither flag set, nothing happens.
            if (shouldDisplayShouldShow) {
                showPopupNoti(this, getResources().getString(R.string.alert_msg_100), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        finish();
                    }
                });
            } else if (shouldDisplayRequestPermission) {
                String message = getResources().getString(R.string.alert_msg_101);
                isShowGotoPermission(message);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void restoreFileLabel(){
        // Same display as the 103 branch, except that the listener reads docFilePath and
        // docFileName when clicked, so it follows whatever those fields hold at that moment.
        if(docFilePath!=null&&docFileName!=null&&!docFilePath.equals("")&&!docFileName.equals("")){
            try{
                fileNameText.setText(getResources().getString(R.string.label_file_name) + "\n" + docFileName);
                fileNameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPdfViewer(docFilePath, docFileName);
                    }
                });
                fileReady = true;
            }catch(Exception e){
            }
        }
    }
}
