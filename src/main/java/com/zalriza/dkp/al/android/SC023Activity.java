/*
 * Screen for choosing one PDF file and sending it as a box. It opens a file chooser, checks the
 * chosen file against a size limit, and shows the last box settings: lock type, life end,
 * anti-camera and short-URL pricing. Submitting builds a Work00HWorkerParam. It then calls
 * doTransBoxWork with request code 10011 or 10012, and onActivityResult handles those same codes
 * to store the result and close the screen. The static
 * TransBoxApplication.savedDocFilePath/savedDocFileName fields are written before every jump to
 * another screen and cleared whenever this screen finishes. A recreated instance can recover the
 * selection from them. The "Home Connect" fields decide whether extra parameters, and possibly a
 * typed custom text, go into the request.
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
import android.view.WindowManager;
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
import com.zalriza.dkp.al.android.common.popup.PopupHcTypeYourOwnText;
import com.zalriza.dkp.al.android.common.popup.PopupNoti;
import com.zalriza.dkp.al.android.sc00a.AuthSetActivity;
import com.zalriza.dkp.al.android.transboxwork.Work00HWorkerParam;
import com.zalriza.dkp.al.android.util.ResourceStringUtil;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.work.result.Work00HResult;
import com.zalriza.dkp.al.android.work.result.Work00IResult;

import java.io.File;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/**
 * Holds the current selection in docFilePath/docFileName and fileReady. The Home Connect view
 * references and values are declared near the end of the class and are filled by applySettings.
 */
public class SC023Activity extends BasicAppCompatActivity {

    public SC023Activity() {
    }

    /**
     * Kept so anonymous listeners can pass the Activity as a Context, where `this` would mean the
     * listener itself.
     */
    private Activity activity = this;

    /**
     * Needed by updateStatusViews, checkFileSelected and the FAQ launchers, so it must be set
     * before updateStatusViews first runs in onCreate.
     */
    private Utility utility = null;

    private ImageView statusIcon = null;
    private TextView statusTitle = null;
    private TextView expiryText = null;
    private TextView renewText = null;
    private TextView priceText = null;
    private TextView actionText = null;

    /**
     * 1024 * 1024 * 20 = 20,971,520 bytes. The check in onActivityResult is strict, so a file of
     * exactly that size is accepted and one byte more is rejected.
     */
    private long maxFileSize = 1024 * 1024 * 20;
    /**
     * Fallback text for the size popup; onCreate replaces it with the value FileUtils formats from
     * maxFileSize.
     */
    private String maxFileSizeText = "20 MB";

    /**
     * Created with the Activity on the main thread, so the delayed runnables posted here run on
     * the UI thread and may touch views.
     */
    private Handler handler = new Handler();

    private TextView fileInfoText;

    /**
     * Becomes true once a path has been accepted from the chooser or restored. It gates submission
     * in checkFileSelected and decides in finishIfNotReady whether a cancelled chooser closes the
     * screen.
     */
    private boolean fileReady = false;

    private LinearLayout statusLayout = null;
    private RelativeLayout loadingLayout;

    private RelativeLayout resultLayout = null;

    /**
     * Starts as "" rather than null so the emptiness test in the size-limit branch works before
     * any file is chosen.
     */
    private String docFilePath = "";
    private String docFileName;

    /**
     * True only while a recreated instance has not yet skipped its automatic chooser launch. The
     * delayed runnable in onCreate or pickFile resets it to false on first use.
     */
    boolean restored = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            outState.putString("docFilePath", docFilePath);
            outState.putString("docFileName", docFileName);
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null Bundle means recreation. The flag stops the chooser from reopening on top of
        // the restored file.
        if(savedInstanceState != null) {
            restored = true;
            try {
                docFilePath = savedInstanceState.getString("docFilePath");
                docFileName = savedInstanceState.getString("docFileName");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            restored = false;
        }

        finishWhenHomePressed();
        // The layout must be set before any findViewById below, or every lookup would return null.
        setContentView(R.layout.sc023);

        utility = new Utility(this);

        ImageButton buttonHome = (ImageButton) findViewById(R.id.sc023_button_menu);
        ImageButton buttonClose = (ImageButton) findViewById(R.id.sc023_button_close);

        statusIcon = (ImageView) findViewById(R.id.sc023_status_icon);
        statusTitle = (TextView) findViewById(R.id.sc023_status_title);
        expiryText = (TextView) findViewById(R.id.sc023_expiry_text);
        renewText = (TextView) findViewById(R.id.sc023_renew_text);
        priceText = (TextView) findViewById(R.id.sc023_price_text);

        checkboxLayout = (RelativeLayout) findViewById(R.id.sc023_hc_checkbox_layout);
        optionCheckBox = (CheckBox) findViewById(R.id.sc023_hc_checkbox);
        logoImage = (ImageView) findViewById(R.id.sc023_hc_logo_image);
        optionLabel = (TextView) findViewById(R.id.sc023_hc_center_text);
        arrowIcon = (ImageView) findViewById(R.id.sc023_hc_arrow_image);
        warningLayout = (RelativeLayout) findViewById(R.id.sc023_hc_text_warning_layout);
        warningText = (TextView) findViewById(R.id.sc023_hc_text_warning);
        // Must run after the Home Connect views above are found, because it changes their
        // visibility, text and listeners.
        applySettings();

        fileInfoText = (TextView) findViewById(R.id.sc023_text_file_info);

        Button buttonFilePick = (Button) findViewById(R.id.sc023_button_file_pick);
        Button buttonTransBox = (Button) findViewById(R.id.sc023_button_transbox);
        Button buttonEmptyBox = (Button) findViewById(R.id.sc023_button_emptybox);
        actionText = (TextView) findViewById(R.id.sc023_action_text);

        statusLayout = (LinearLayout) findViewById(R.id.sc023_status_layout);

        loadingLayout = (RelativeLayout) findViewById(R.id.sc023_loading_layout);
        // Both overlays start hidden. The result handlers and the restore path later make them
        // visible.
        loadingLayout.setVisibility(View.GONE);

        resultLayout = (RelativeLayout) findViewById(R.id.sc023_result_layout);
        resultLayout.setVisibility(View.GONE);

        try {
            // byteCountToDisplaySize divides by whole megabytes, so 20,971,520 bytes becomes "20
            // MB"; the catch keeps the same text.
            maxFileSizeText = FileUtils.byteCountToDisplaySize(maxFileSize);
        } catch (Exception e) {
            maxFileSizeText = "20 MB";
        }

        buttonHome.setVisibility(View.INVISIBLE);

        // Close clears the saved selection so a later launch starts empty, and marks the box flow
        // as done before finishing.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    TransBoxApplication.savedDocFilePath = "";
                    TransBoxApplication.savedDocFileName = "";
                } catch (Exception e) {}
                TransBoxApplication.easyBoxDone = true;
                finish();
            }
        });

        buttonFilePick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFile();
            }
        });

        buttonTransBox.setOnClickListener(new View.OnClickListener() {
            // Nothing is sent without a file. When the option box is on, submitWork may ask for
            // custom text first; otherwise the request is built at once.
            @Override
            public void onClick(View v) {
                if (checkFileSelected() == true) {
                    if (optionChecked == true) {
                        submitWork();
                    } else {
                        startWork();
                    }
                }
            }
        });

        buttonEmptyBox.setOnClickListener(new View.OnClickListener() {
            // Stores the selection before opening AuthSetActivity. Its result, request 9999,
            // refreshes the status views when it returns OK.
            @Override
            public void onClick(View v) {
                try {
                    TransBoxApplication.savedDocFilePath = docFilePath;
                    TransBoxApplication.savedDocFileName = docFileName;
                } catch (Exception e) {}

                Intent intent = new Intent(SC023Activity.this, AuthSetActivity.class);
                startActivityForResult(intent, 9999);
            }
        });

        // Reads the last lock type, life end, anti-camera and short-URL values from the
        // application and fills the status area.
        updateStatusViews();

        utility = new Utility(activity);

        // On recreation the Bundle values read at the top are kept; the static TransBoxApplication
        // fields are used only when the Bundle held no path.
        // Every place that leaves this screen for another one writes those fields first for this
        // reason.
        if( savedInstanceState != null ) {
            try {
                if( docFilePath == null || docFilePath.equals("") ) {
                    docFilePath = TransBoxApplication.savedDocFilePath;
                    docFileName = TransBoxApplication.savedDocFileName;
                }
            } catch (Exception e){}

            // Shows the restored file name and sets fileReady, provided both path and name are
            // non-empty.
            try {
                restoreFileInfo();
            } catch (Exception e) {}

            // Restored screens show the loading overlay immediately.
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            try {
                // On a fresh start any selection left by an earlier session is discarded, so the
                // fallback after recreation can only find values written by this session.
                TransBoxApplication.savedDocFilePath = "";
                TransBoxApplication.savedDocFileName = "";
            } catch (Exception e) {
            }
        }

        // Opens the chooser automatically 200 ms after a fresh start. After recreation the
        // runnable only resets the restored flag. For example, after a rotation restored is true,
        // so this returns without a chooser, and a later tap on the pick button reaches pickFile
        // with restored already false.
        handler.postDelayed(new Runnable() { @Override public void run() {
            if( restored ) {
                restored = false;
                return;
            }

            try {
                pickFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } },200);
    }

    /**
     * Reads the Home Connect values from the application and shows either a warning row or an
     * active option checkbox. The warning is chosen when any of accountId, installSeq or
     * noticeText is an empty string. A null value does not count as empty here, so it leads to the
     * checkbox branch.
     */
    private void applySettings() {
        /*
         * Handle Home Connect Options
         */
        accountId = ((TransBoxApplication) getApplicationContext()).getHc03Seq();
        installSeq = ((TransBoxApplication) getApplicationContext()).getHcUserInstallSeq();
        optionType = ((TransBoxApplication) getApplicationContext()).getHcCataContent();

        noticeText = ((TransBoxApplication) getApplicationContext()).getHcUserName();

        optionChecked = ((TransBoxApplication) getApplicationContext()).getHcDefaultChk();
        defaultOptionOn = ((TransBoxApplication) getApplicationContext()).getHcFirstChk();

        // The same three-way emptiness test is repeated in startWork and submitWork, so changing
        // one without the others would let the displayed state and the sent parameters disagree.
        if ((accountId != null && accountId.equals("")) ||
                (installSeq != null && installSeq.equals("")) ||
                (noticeText != null && noticeText.equals(""))
                ) {
            /*
             * Hide CheckBox Layout And Display Warning Layout
             */
            warningLayout.setVisibility(View.VISIBLE);
            // Tapping the warning row or its text opens the settings screen, whose OK result
            // re-runs this method.
            warningLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    openSettingsActivity();
                }
            });
            warningText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    openSettingsActivity();
                }
            });

            // The option is forced off. The custom1 tag marks the off state for the click
            // listener, and the stored default is saved as false so it stays off on the next
            // visit.
            checkboxLayout.setVisibility(View.GONE);
            checkboxLayout.setOnClickListener(null);
            optionCheckBox.setChecked(false);
            optionCheckBox.setTag(R.color.custom1);
            optionCheckBox.setEnabled(false);
            optionCheckBox.setText(optionCheckBox.getText());
            optionCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.custom1));

            ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(false);

            logoImage.setBackgroundResource(R.drawable.icon_no_information);
            logoImage.setOnClickListener(null);

            optionLabel.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.custom1));
            optionLabel.setText("");
        } else {
            /*
             * Hide Warning Layout
             * And DisplayCheckBox Layout
             */
            warningLayout.setVisibility(View.GONE);
            warningLayout.setOnClickListener(null);
            warningText.setOnClickListener(null);
            checkboxLayout.setVisibility(View.VISIBLE);
            // In the active branch, tapping the row or the arrow also leads to the settings
            // screen.
            checkboxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    openSettingsActivity();
                }
            });
            arrowIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    openSettingsActivity();
                }
            });

            optionCheckBox.setEnabled(true);
            // The second line of the checkbox text is the s614 resource for the "typeyourowntext"
            // type; for any other type it is the raw optionType value.
            if(optionType != null && optionType.equals("typeyourowntext")) {
                optionCheckBox.setText(activity.getResources().getString(R.string.s194) + "\n(" + activity.getResources().getString(R.string.s614) + ")");
            } else {
                optionCheckBox.setText(activity.getResources().getString(R.string.s194) + "\n(" + optionType + ")");
            }

            // The on/off state is read from the view tag, not from isChecked. A green10 tag turns
            // the option off; any other tag turns it on; a null tag turns it off. setChecked then
            // overrides the toggle the CheckBox already applied on click. Each tap also clears the
            // first-check flag and saves the new default.
            optionCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ((TransBoxApplication) getApplicationContext()).saveHcFirstChk(false);

                    if( optionCheckBox.getTag() != null ) {
                        int tag = ((Integer) optionCheckBox.getTag());
                        if (tag == R.color.green10) {
                            optionChecked = false;
                            optionCheckBox.setChecked(false);
                            optionCheckBox.setTag(R.color.custom1);
                            optionCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.line_gray));
                            ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(false);
                            optionLabel.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.custom1));
                        } else {
                            optionChecked = true;
                            optionCheckBox.setChecked(true);
                            optionCheckBox.setTag(R.color.green10);
                            optionCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.green10));
                            ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(true);
                            optionLabel.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.green10));
                        }
                    } else {
                        optionChecked = false;
                        optionCheckBox.setChecked(false);
                        optionCheckBox.setTag(R.color.custom1);
                        optionCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.line_gray));
                        ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(false);
                        optionLabel.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.custom1));
                    }
                }
            });
            // Start-up state: a saved default of true turns the option on. Otherwise a set
            // first-check flag turns it on once, saves it as the default and clears the flag, so
            // later visits follow the saved default.
            if (optionChecked) {
                optionCheckBox.setChecked(true);
                optionCheckBox.setTag(R.color.green10);
                optionCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.green10));
                optionLabel.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.green10));
            } else {
                if (defaultOptionOn) {
                    ((TransBoxApplication) getApplicationContext()).saveHcFirstChk(false);
                    ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(true);

                    optionChecked = true;
                    optionCheckBox.setChecked(true);
                    optionCheckBox.setTag(R.color.green10);
                    optionCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.green10));
                    optionLabel.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.green10));
                } else {
                    optionCheckBox.setChecked(false);
                    optionCheckBox.setTag(R.color.custom1);
                    optionCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.line_gray));
                    optionLabel.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.custom1));
                }
            }

            try {
                // The box image is loaded for installSeq; any failure is ignored and the logo
                // keeps its current background.
                TransBoxUtil.loadBoxImageFromActivity(this, installSeq, logoImage);
            } catch (Exception e) {
            }

            // The logo opens SC00RActivity for the same installSeq. The selection is stored first
            // because this screen may be recreated before it is shown again.
            logoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        TransBoxApplication.savedDocFilePath = docFilePath;
                        TransBoxApplication.savedDocFileName = docFileName;
                    } catch (Exception e) {
                    }

                    Intent intent = new Intent(activity, SC00RActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("INTENT_EXTRA_KEY_INSTALL_SEQ", installSeq);
                    startActivity(intent);
                }
            });

            optionLabel.setText(noticeText);
        }
    }

    /**
     * Every trip to the settings screen saves the selection first. Request code 11 re-applies
     * settings on an OK result.
     */
    private void openSettingsActivity() {
        try {
            TransBoxApplication.savedDocFilePath = docFilePath;
            TransBoxApplication.savedDocFileName = docFileName;
        } catch (Exception e){}
        Intent intent = new Intent(SC023Activity.this, SC027Activity.class);
        startActivityForResult(intent, 11);
    }

    /**
     * Clears the saved selection only when the screen is really finishing. During a configuration
     * change isFinishing() is false, so the values survive for the recreated instance. If the call
     * throws, the default of true treats it as finishing.
     */
    @Override
    protected void onDestroy() {
        TransBoxApplication.easyBoxDone = true;
        boolean finishing = true;
        try { finishing = this.isFinishing(); } catch (Exception e) {}
        if( finishing ) {
            try {
                TransBoxApplication.savedDocFilePath = "";
                TransBoxApplication.savedDocFileName = "";
            } catch (Exception e) {}
        }

        super.onDestroy();
    }

    /**
     * The FAQ sequence string sent to SC00TActivity depends only on whether the app language is
     * "ko". "en" and every other language get the same value.
     */
    private void openPrimaryFaq() {
        try {
            TransBoxApplication.savedDocFilePath = docFilePath;
            TransBoxApplication.savedDocFileName = docFileName;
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
     * Same as openPrimaryFaq with a different pair of sequence strings. It is reached from the
     * status action text when the lock type is 1.
     */
    private void openSecondaryFaq() {
        try {
            TransBoxApplication.savedDocFilePath = docFilePath;
            TransBoxApplication.savedDocFileName = docFileName;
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
     * Closes the screen only if no file has been accepted yet. A user who already picked a file
     * stays on the screen after dismissing the chooser again.
     */
    private void finishIfNotReady() {
        if( !fileReady ) {
            TransBoxApplication.easyBoxDone = true;
            finish();
        }
    }

    /**
     * Clearing happens before super.finish(), so every exit path through finish leaves no
     * selection behind. Passing 0, 0 removes the transition animation.
     */
    @Override
    public void finish() {
        try {
            TransBoxApplication.savedDocFilePath = "";
            TransBoxApplication.savedDocFileName = "";
        } catch (Exception e) {}
        super.finish();
        TransBoxApplication.easyBoxDone = true;
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        try {
            TransBoxApplication.savedDocFilePath = "";
            TransBoxApplication.savedDocFileName = "";
        } catch (Exception e) {}

        TransBoxApplication.easyBoxDone = true;
        finish();
    }

    /**
     * Dispatches on the request code used to start each child screen: 103 chooser, 300 PDF viewer,
     * 11 settings, 9999 AuthSetActivity, and 10011/10012 for the send work.
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 103: {
                try {
                    // A cancelled or failed chooser waits 500 ms and then calls finishIfNotReady,
                    // so the screen closes only when no earlier file is still selected.
                    if (RESULT_OK != resultCode) {
                        handler.postDelayed(new Runnable() { @Override public void run() {
                            try {
                                finishIfNotReady();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } },500);
                        return;
                    }

                    loadingLayout.setVisibility(View.VISIBLE);

                    // The chooser returns the full path in the "FileName" extra; File is used only
                    // for the path and the length.
                    File file = new File(data.getStringExtra("FileName"));
                    final String path = file.getPath();
                    if (path == null || path.equals("")) {
                        fileReady = false;
                        return;
                    }

                    long fileSize = 0;
                    try {
                        fileSize = file.length();
                    } catch (Exception ex) {
                    }
                    // Oversized file: the previous selection is left unchanged, and fileReady
                    // stays true only if one existed. For example, a 25 MB file is 26,214,400
                    // bytes, which is above 20,971,520, so the popup appears and docFilePath keeps
                    // its earlier value.
                    if (maxFileSize < fileSize) {
                        if( !docFilePath.equals("") ) {
                            fileReady = true;
                        } else {
                            fileReady = false;
                        }
                        showFileTooLargePopup();
                        return;
                    }

                    // Takes the text after the last '/'. A path with no '/' gives lastIndexOf of
                    // -1, so the whole path becomes the name.
                    final String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());

                    docFilePath = path;
                    docFileName = fileName;

                    fileInfoText.setText(getResources().getString(R.string.s681) + "\n" + fileName);
                    // The listener captures this path and name, so tapping the info text opens the
                    // file that was chosen here even if the fields change later.
                    fileInfoText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openPdfViewer(path, fileName);
                        }
                    });

                    fileReady = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } break;

            // The PDF viewer is started with request code 300, and nothing needs to change when it
            // returns.
            case 300: {
                //do nothing
            } break;

            case 11: {
                try {
                    // A non-OK result from settings leaves the current option state as it is; only
                    // OK re-reads it.
                    loadingLayout.setVisibility(View.VISIBLE);
                    if( RESULT_OK == resultCode ) {
                        applySettings();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } break;

            case 9999: {
                try {
                    // A non-OK result from AuthSetActivity keeps the old status texts.
                    loadingLayout.setVisibility(View.VISIBLE);
                    if (RESULT_OK == resultCode) {
                        updateStatusViews();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            } break;

            // Results of the send started in startWork, where lock type 2 uses 10011 and lock type
            // 1 uses 10012. The code picks the matching result parser for the "KEY_STRING_RESULT"
            // string.
            case 10011:
            case 10012: {
                try {
                    if (RESULT_OK != resultCode) {
                        return;
                    }

                    // Non-OK results return early, leaving the screen open so the user can try
                    // again.
                    resultLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.VISIBLE);

                    String allmylist = data.getStringExtra("KEY_STRING_RESULT") ;

                    String srch ="";
                    String searchwd="";
                    String inputwd="";
                    String account="";
                    String name="";

                    switch (requestCode) {
                        case 10011: {
                            Work00HResult workResult = new Work00HResult(allmylist);
                            srch = workResult.getA() ;
                            searchwd = workResult.getB() ;
                            inputwd = workResult.getC() ;
                            account=workResult.getD();
                            name=workResult.getE();
                        } break;
                        case 10012: {
                            Work00IResult workResult = new Work00IResult(allmylist);
                            srch = workResult.getA() ;
                            searchwd = workResult.getB() ;
                            inputwd = workResult.getC() ;
                            account=workResult.getD();
                            name=workResult.getE();
                        } break;
                    }

                    // An account value of "0" is not saved and an empty name is not saved, so
                    // stored Home Connect values are only overwritten by usable ones.
                    if(account != null && !account.equals("0")){
                        ((TransBoxApplication)getApplicationContext()).saveHcUserInstallSeq(account);
                    }

                    if(name != null && !name.equals("")){
                        ((TransBoxApplication)getApplicationContext()).saveHcUserName(name);
                    }

                    // Broadcasts "MYBOX_NEW" on the allmybox action so listening components can
                    // refresh. The three search values go to the application before the screen
                    // finishes with both box flags set.
                    Intent intentdata = new Intent();
                    intentdata.setAction("com.zalriza.dkp.al.android.each.receiver.allmybox");
                    intentdata.putExtra("Type", "MYBOX_NEW");
                    sendBroadcast(intentdata);

                    getTransBoxApplicationContext().setTempValues(srch,searchwd,inputwd);

                    TransBoxApplication.easyBoxDone = true;
                    TransBoxApplication.easyBoxResultReady = true;
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } break;

            // Any other request code gets the same delayed close as a cancelled chooser.
            default: {
                handler.postDelayed(new Runnable() { @Override public void run() {
                    try {
                        finishIfNotReady();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } },500);
            } break;
        }
    }

    /**
     * The action text listener is cleared first, so a lock type other than 1 or 2 leaves no FAQ
     * link from an earlier call. Icon, colour and title are changed only for those two types.
     */
    private void updateStatusViews() { // update status icon, layout, price description from last status

        actionText.setOnClickListener(null);

        int lastBoxLock = getTransBoxApplicationContext().getLastBoxLockType();
        switch (lastBoxLock) {
            case 1:
                statusIcon.setImageResource(R.drawable.emptybox);
                statusLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.fragmentallbox_backgroundlayout_col194));
                utility.setHtmlTextFromResource(statusTitle, R.string.s208);

                utility.setHtmlText( actionText, getResources().getString(R.string.s205) );
                actionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSecondaryFaq();
                    }
                });
                break;
            case 2:
                statusIcon.setImageResource(R.drawable.lockedbox);
                statusLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.green10));
                utility.setHtmlTextFromResource(statusTitle, R.string.s206);

                utility.setHtmlText( actionText, getResources().getString(R.string.s203) );
                actionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPrimaryFaq();
                    }
                });
                break;
        }

        // Each known life-end value selects its own resource and inserts it into s522 through
        // replaceReservedMarkOnce. null, "MANUAL" and unknown values all use s520. For example,
        // "1WEEK" selects s517.
        String lastlifeend = getTransBoxApplicationContext().getLastLifeEnd();
        String s522 = getResources().getString(R.string.s522).toString();

        if (lastlifeend != null) {
            if (lastlifeend.equals("MANUAL")) {
                String text1 = replaceReservedMarkOnce(s522, getResources().getString(R.string.s520).toString());
                utility.setHtmlText(expiryText, text1);
            } else if (lastlifeend.equals("1YEAR")) {
                String text1 = replaceReservedMarkOnce(s522, getResources().getString(R.string.s518).toString());
                utility.setHtmlText(expiryText, text1);
            } else if (lastlifeend.equals("1MONTH")) {
                String text1 = replaceReservedMarkOnce(s522, getResources().getString(R.string.s516).toString());
                utility.setHtmlText(expiryText, text1);
            } else if (lastlifeend.equals("1WEEK")) {
                String text1 = replaceReservedMarkOnce(s522, getResources().getString(R.string.s517).toString());
                utility.setHtmlText(expiryText, text1);
            } else if (lastlifeend.equals("1DAY")) {
                String text1 = replaceReservedMarkOnce(s522, getResources().getString(R.string.s514).toString());
                utility.setHtmlText(expiryText, text1);
            } else if (lastlifeend.equals("1HOUR")) {
                String text1 = replaceReservedMarkOnce(s522, getResources().getString(R.string.s515).toString());
                utility.setHtmlText(expiryText, text1);
            } else if (lastlifeend.equals("10MIN")) {
                String text1 = replaceReservedMarkOnce(s522, getResources().getString(R.string.s513).toString());
                utility.setHtmlText(expiryText, text1);
            } else if (lastlifeend.equals("SOON")) {
                String text1 = replaceReservedMarkOnce(s522, getResources().getString(R.string.s523).toString());
                utility.setHtmlText(expiryText, text1);
            } else {
                String text1 = replaceReservedMarkOnce(s522, getResources().getString(R.string.s520).toString());
                utility.setHtmlText(expiryText, text1);
            }
        } else {
            String text1 = replaceReservedMarkOnce(s522, getResources().getString(R.string.s520).toString());
            utility.setHtmlText(expiryText, text1);
        }

        // Only "Y" selects s157; "N", any other value and null all select s155.
        String anticamera = getTransBoxApplicationContext().getAntiCamera();

        if (anticamera != null) {
            if (anticamera.equals("Y")) {
                String text2 = getResources().getString(R.string.s157).toString();
                utility.setHtmlText(renewText, text2);
            } else if (anticamera.equals("N")) {
                String text2 = getResources().getString(R.string.s155).toString();
                utility.setHtmlText(renewText, text2);
            } else {
                String text2 = getResources().getString(R.string.s155).toString();
                utility.setHtmlText(renewText, text2);
            }
        } else {
            String text2 = getResources().getString(R.string.s155).toString();
            utility.setHtmlText(renewText, text2);
        }

        // A value of 1 selects s600; 2 and every other value select s598.
        int shorturlinclude = getTransBoxApplicationContext().getShortUrlInclude();
        if (shorturlinclude == 0x00000001) {
            String text3 = getResources().getString(R.string.s600).toString();
            utility.setHtmlText(priceText, text3);
        } else if (shorturlinclude == 0x00000002) {
            String text3 = getResources().getString(R.string.s598).toString();
            utility.setHtmlText(priceText, text3);
        } else {
            String text3 = getResources().getString(R.string.s598).toString();
            utility.setHtmlText(priceText, text3);
        }
    }

    /**
     * Shows the s803 toast and returns false when no file has been accepted; the send button then
     * does nothing else.
     */
    private boolean checkFileSelected() {
        if (fileReady != true) {
            utility.showShortCenteredToast(utility.getStringResource(R.string.s803));
            return false;
        }

        return true;
    }

    /**
     * Builds the request with empty title, summary and body and exactly one document, whose title
     * is the file name. It copies the saved app selection and the last life-end and anti-camera
     * settings into the request.
     */
    private final void startWork() {
        // Maximum length check
        final String docText = "";
        String docText100 = "";
        if( 100 < docText.length() ) docText100 = docText.substring(0,100);

        Work00HWorkerParam param = new Work00HWorkerParam();

        param.title = "";
        param.summary = "";
        param.body = "";
        param.docNames.add(docFileName);
        param.docPaths.add(docFilePath);
        param.docTitle = docFileName;

        // loadSelectedApps may return null, which simply sends no selected apps.
        Set<String> applist = getTransBoxApplicationContext().loadSelectedApps();
        if( applist != null ) {
            for (String extramsg : applist) {
                param.selectedApps.add(extramsg);
            }
        }

        param.lifeEnd = getTransBoxApplicationContext().getLastLifeEnd();
        param.antiCamera = getTransBoxApplicationContext().getAntiCamera();

        /*
         * Input Another Parameter For Home Connect Option
         */
        if (optionChecked == true) {
            if ((accountId != null && accountId.equals(""))
                    || (installSeq != null && installSeq.equals(""))
                    || (noticeText != null && noticeText.equals(""))
                    ) {
            } else {
                param.hc03Seq = accountId;
                param.hcUserInstallSeq = installSeq;
                param.hcUserName = noticeText;
                param.hcCustomText = customText;

                customText = "";
            }
        }

        // The last lock type picks the request code: 1 sends 10012 and 2 sends 10011. Any other
        // value starts no work.
        int lastBoxLockType = getTransBoxApplicationContext().getLastBoxLockType();
        switch (lastBoxLockType) {
            case 1: doTransBoxWork(10012, param); break;
            case 2: doTransBoxWork(10011, param); break;
        }
    }

    /**
     * The restored guard keeps the chooser closed for one call after recreation. The selection is
     * saved before the chooser opens because the Activity may be recreated while the chooser is in
     * front.
     */
    private final void pickFile() {
        if( restored ) {
            restored = false;
            return;
        }

        if (checkPermission(PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE)) {
            try {
                TransBoxApplication.savedDocFilePath = docFilePath;
                TransBoxApplication.savedDocFileName = docFileName;
            } catch (Exception e) {
            }

            try {
                Intent intent2 = new Intent(activity, FileChooserActivity.class);
                // Asks FileChooserActivity for ".PDF" files; the result comes back as request 103.
                intent2.putExtra("INTENT_KEY_FILE_KIND_EXTEND", ".PDF");
                startActivityForResult(intent2, 103);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens the viewer in file mode for the given path and name, saving the selection first like
     * every other navigation from this screen.
     */
    private void openPdfViewer(String path, String fileName) {
        try {
            TransBoxApplication.savedDocFilePath = docFilePath;
            TransBoxApplication.savedDocFileName = docFileName;
        } catch (Exception e){}

        Intent pdfView_intent = new Intent(activity, PDFVIEWActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pdfView_intent.putExtra("INTENT_EXTRA_KEY_DISPLAYTYPE", "INTENT_EXTRA_KEY_DISPLAYTYPE_VALUE_FILE");
        pdfView_intent.putExtra("INTENT_EXTRA_KEY_DISPLAYTYPE_FILE_PATH",path);
        pdfView_intent.putExtra("INTENT_EXTRA_KEY_DISPLAYTYPE_FILE_NAME",fileName);
        startActivityForResult(pdfView_intent, 300);
    }

    /**
     * The popup text is s632 with the size text inserted. It cannot be dismissed by back or
     * outside touches, and its dismiss listener does nothing, so the screen stays open with its
     * earlier state.
     */
    private void showFileTooLargePopup() {
        try {
            PopupNoti popup = new PopupNoti(activity, ResourceStringUtil.replacePlaceholder(activity.getResources().getString(R.string.s632), maxFileSizeText));
            popup.setOnDismissListener( new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            popup.setCancelable(false);
            popup.show();
        } catch ( Exception e ) { e.printStackTrace(); }
    }

    /**
     * The two easy-box calls run for every request code, before the dispatch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try { getTransBoxApplicationContext().getEasyBox().unlockShow(); } catch ( Exception e ) {}
        try { getTransBoxApplicationContext().getEasyBox().skipNextShow(); } catch ( Exception e ) {}

        switch( requestCode ) {
            case 15: // PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE (not a constant in BasicAppCompatActivity)
                int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                final boolean ok = (permissionCheck == PackageManager.PERMISSION_GRANTED);

                // Permission granted: the chooser is opened again through pickFile.
                if( ok ) {
                    pickFile();
                    return;
                }

                boolean needPopup = false;
                boolean needSettings = false;
                // Only the write-storage entry counts. If no rationale should be shown and the
                // permission is still denied, the inherited mShouldShow flag decides between the
                // settings prompt and the popup. If a rationale should be shown, the popup is
                // used.
                for( String per: permissions ) {
                    if( per == null ) continue;
                    if( per.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {
                        if( !ActivityCompat.shouldShowRequestPermissionRationale(this,per) ) {
                            if( PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(this,per) ) {
                                // granted
                            } else {
                                if( !mShouldShow ) {
                                    needSettings = true;
                                } else {
                                    needPopup = true;
                                }
                            }
                        } else {
                            needPopup = true;
                        }
                    }
                }

                // The popup wins over the settings prompt. Dismissing the popup closes this
                // screen.
                if( needPopup ) {
                    showPopupNoti(this,getResources().getString(R.string.s662),new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            finish();
                        }
                    });
                    return;
                } else if( needSettings ) {
                    isShowGotoPermission(getResources().getString(R.string.s664));
                    return;
                }
                // Reached when the write-storage permission was not in the array or was granted by
                // the time of the loop; the screen stays open with nothing more done.
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * A null or empty path or name leaves fileReady false, so the restored screen behaves as if no
     * file had been chosen.
     */
    private void restoreFileInfo() {
        if( docFilePath == null || docFileName == null ) return;
        else if( docFilePath.equals("") || docFileName.equals("") ) return;

        try {
            fileInfoText.setText(getResources().getString(R.string.s681) + "\n" + docFileName);
            fileInfoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the fields when tapped, not when this listener is created.
                    openPdfViewer(docFilePath, docFileName);
                }
            });

            fileReady = true;
        } catch (Exception e){}
    }

    /*****************************************************************************************
     * Home Connect Logic
     *****************************************************************************************/
    private RelativeLayout checkboxLayout = null;
    /**
     * View references filled in onCreate before applySettings runs; they are null until then.
     */
    private CheckBox optionCheckBox = null;
    private ImageView logoImage = null;
    private TextView optionLabel = null;
    private ImageView arrowIcon = null;
    private RelativeLayout warningLayout = null;
    private TextView warningText = null;

    /**
     * Home Connect values copied from the application in applySettings. customText is filled only
     * by the custom text popup and is consumed by startWork.
     */
    private String accountId = "";
    private String installSeq = "";
    private String optionType = "";
    private String noticeText = "";
    private String customText = "";

    /**
     * optionChecked mirrors the checkbox tag state and chooses between submitWork and startWork.
     * defaultOptionOn is overwritten in applySettings before it is read.
     */
    private boolean optionChecked = false;
    private boolean defaultOptionOn = true;

    /**
     * Asks for custom text only when all three Home Connect values are non-empty and the type is
     * "typeyourowntext"; every other case sends at once.
     */
    private void submitWork() {
        if ((accountId != null && accountId.equals(""))
                || (installSeq != null && installSeq.equals(""))
                || (noticeText != null && noticeText.equals(""))
                ) {
            startWork();
        } else {

            if(optionType != null && optionType.equals("typeyourowntext")) {
                showCustomTextPopup();
            } else {
                startWork();
            }
        }
    }
 
    /**
     * "No" clears the text and dismisses the popup, and cancelling by back or an outside touch
     * also clears it. "Yes" stores the typed text and starts the send, which moves that text into
     * the request. The soft keyboard is requested visible so typing can start at once.
     */
    private void showCustomTextPopup() {
    	final PopupHcTypeYourOwnText popup = new PopupHcTypeYourOwnText(activity);
    	popup.setNoListener(new PopupHcTypeYourOwnText.OnClickListenerButtonNo() {
			@Override
			public void onCancel() {
				customText = "";
				try { popup.dismiss(); } catch ( Exception e ) {}
			}
		});
    	popup.setYesListener(new PopupHcTypeYourOwnText.OnClickListenerButtonYes() {
			@Override
			public void onConfirm(String typeYourOwnText) {
				customText = typeYourOwnText;
		        startWork();
			}
		});
    	popup.setCancelable(true);
    	popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				customText = "";
			}
		});
    	popup.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    	popup.show();
    }
}
