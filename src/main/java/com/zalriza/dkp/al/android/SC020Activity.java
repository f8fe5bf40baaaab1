/*
 * Lets the user pick one PDF, shows how the next box will be configured, and submits the document
 * to a background worker. onCreate binds the views, and bindSettings and refreshLabels render the
 * saved settings. Unless the activity is being restored, onCreate opens the file chooser 200 ms
 * later. The chooser result (code 103) checks the size and stores the path. The submit button goes
 * through onSubmitClicked or straight to startWorker, which builds a Work00HWorkerParam. Its
 * result codes 10011 and 10012 lead to SC016Activity. The static
 * TransBoxApplication.savedDocFilePath and savedDocFileName hold the selected document while other
 * screens are open, and are cleared on cancel, back and finish.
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

public class SC020Activity extends BasicAppCompatActivity {

    /**
     * Same object as this; kept as a field so the anonymous listeners can use it as a Context
     * without writing SC020Activity.this.
     */
    private Activity activity = this;
    private Utility utility = null;

    private ImageView typeIcon = null;
    private TextView titleView = null, expiryView = null, flagView = null, countView = null;

    /**
     * Only a fallback label; onCreate replaces it with
     * FileUtils.byteCountToDisplaySize(maxFileSize). It is used in the file-too-large message.
     */
    private String maxFileSizeText = "20 MB";
    /**
     * 1024 * 1024 * 20 = 20,971,520 bytes, computed in int and widened to long. A file exactly
     * this size is still accepted, because the check in onActivityResult is strictly greater-than.
     */
    private long maxFileSize = 1024 * 1024 * 20; // 20 MB

    private TextView fileNameView;
    private TextView actionView;
    private Handler handler = new Handler();
    /**
     * Gate for the submit button and for finishIfNoFile. It becomes true only when a chooser
     * result is accepted or restoreDocumentView finds a saved path and name.
     */
    private boolean hasFile = false;
    private LinearLayout colorLayout = null;
    /**
     * docFilePath starts as "" so the equals("") test in the size check cannot throw. docFileName
     * starts as null until a file is chosen or restored.
     */
    private String docFilePath = "", docFileName;
    private RelativeLayout progressLayout, resultLayout, optionLayout;
    private CheckBox checkBox;
    private ImageView logoView, arrowView;
    private TextView labelView;
    private RelativeLayout warningLayout;
    private TextView warningText;
    /**
     * Filled from application settings by bindSettings. An empty string in sellerName, installSeq
     * or noticeText means the settings are incomplete, but null does not. customText holds the
     * text typed in the custom popup until startWorker uses it.
     */
    private String sellerName = "", installSeq = "", popupType = "", noticeText = "", customText = "";
    /**
     * checked mirrors the checkbox and is persisted with saveHcDefaultChk. defaultChecked comes
     * from getHcFirstChk and turns the box on once, the first time complete settings are shown.
     */
    private boolean checked = false, defaultChecked = true;

    // set when the activity is recreated from a saved state, so the file chooser is not opened again
    boolean ignoreNextResume = false;

    private int mode = 1;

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

        // A non-null Bundle means recreation. Setting ignoreNextResume makes the delayed chooser
        // launch at the end of onCreate skip once, so the restored document is not replaced.
        if (null != savedInstanceState) {
            ignoreNextResume = true;
            try {
                docFilePath = savedInstanceState.getString("docFilePath");
                docFileName = savedInstanceState.getString("docFileName");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ignoreNextResume = false;
        }

        finishWhenHomePressed();
        setContentView(R.layout.sc020_activity);

        utility = new Utility(SC020Activity.this);


        ImageButton cancelButton = (ImageButton)findViewById(R.id.actionbar_left_button);
        ImageButton closeButton = (ImageButton)findViewById(R.id.actionbar_right_button);

        typeIcon = (ImageView) findViewById(R.id.iconidx);
        titleView = (TextView) findViewById(R.id.txtdesc1);
        expiryView = (TextView) findViewById(R.id.txtdesc2);
        flagView = (TextView) findViewById(R.id.txtdesc3);
        countView = (TextView) findViewById(R.id.txtdesc4);

        optionLayout = (RelativeLayout) findViewById(R.id.text_view);
        checkBox = (CheckBox) findViewById(R.id.croshibox);
        logoView = (ImageView) findViewById(R.id.giyaimyage);
        labelView = (TextView) findViewById(R.id.txtinifo1);
        arrowView = (ImageView) findViewById(R.id.cnitemy);
        warningLayout = (RelativeLayout)findViewById(R.id.alertboxidx);
        warningText = (TextView)findViewById(R.id.warningidx);
        // Must run after the warning, option, checkbox, logo and label views are looked up,
        // because it changes their visibility, text and listeners.
        bindSettings();

        fileNameView = (TextView) findViewById(R.id.txt_filename);

        Button openFileButton = (Button)findViewById(R.id.btn_file);
        Button vaultButton = (Button)findViewById(R.id.btn_submit);
        Button inviteButton = (Button)findViewById(R.id.btn_invite);

        actionView = (TextView)findViewById(R.id.typetiptxt);

        colorLayout = (LinearLayout)findViewById(R.id.hcresulticoncol);

        progressLayout = (RelativeLayout)findViewById(R.id.announcebodylay);
        // Both panels start hidden. Results from SC027, the chooser, AuthSetActivity and the
        // worker make progressLayout visible, and a successful worker result shows resultLayout as
        // well.
        progressLayout.setVisibility(View.GONE);

        resultLayout = (RelativeLayout)findViewById(R.id.desccont);
        resultLayout.setVisibility(View.GONE);

        try {
            // For 20,971,520 bytes this yields "20 MB", since commons-io divides by 1,048,576 and
            // rounds down. Any exception keeps the hard-coded label.
            maxFileSizeText = FileUtils.byteCountToDisplaySize(maxFileSize);
        } catch (Exception e) {
            // not to block things
            maxFileSizeText = "20 MB";
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears the static document copies before returning to the main screen. finish()
                // clears them again.
                try { TransBoxApplication.savedDocFilePath = ""; TransBoxApplication.savedDocFileName = ""; } catch (Exception e) {}

                openMainScreen();
                finish();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same clearing as the cancel button, but this one closes through
                // finishAndRemoveTaskWhenPossible instead of opening the main screen.
                try { TransBoxApplication.savedDocFilePath = ""; TransBoxApplication.savedDocFileName = ""; } catch (Exception e) {}

                finishAndRemoveTaskWhenPossible();
            }
        });

        openFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFileChooser();
            }
        });

        vaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent without a file; hasSelectedFile shows the toast. When the popup
                // option is checked, onSubmitClicked may first ask for custom text. Otherwise
                // startWorker runs at once, and because checked is false it sends no popup fields.
                if (hasSelectedFile()) {
                    if (checked) {
                        onSubmitClicked();
                    } else {
                        startWorker();
                    }
                }
            }
        });

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the current document to the static copies before leaving. If this activity
                // is destroyed and recreated while AuthSetActivity is open, onCreate can then
                // restore the selection. An OK result (code 9999) re-runs refreshLabels.
                try { TransBoxApplication.savedDocFilePath = docFilePath; TransBoxApplication.savedDocFileName = docFileName; } catch (Exception e) {}

                Intent inviteIntent = new Intent(SC020Activity.this, AuthSetActivity.class);
                startActivityForResult(inviteIntent, 9999);
            }
        });

        // Renders the lock type, expiry, camera flag and count texts from the application
        // settings. It depends on utility, which was created above.
        refreshLabels();

        utility = new Utility(activity);

        if (null != savedInstanceState) {
            // The static copies, when set, take priority over the values just read from the Bundle.
            // If they are empty, the Bundle values are kept. If those are empty too,
            // restoreDocumentView leaves the view unset and hasFile stays false.
            try { if (TransBoxApplication.savedDocFilePath != null && !TransBoxApplication.savedDocFilePath.equals("")) { docFilePath = TransBoxApplication.savedDocFilePath; docFileName = TransBoxApplication.savedDocFileName; } } catch (Exception e) {}

            try { restoreDocumentView(); } catch (Exception e) {}

            // On recreation the progress panel is shown straight away, the same state the result
            // handlers leave it in.
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            // On a fresh start the static copies are cleared, so a document from an earlier
            // session is never restored into this one.
            try { TransBoxApplication.savedDocFilePath = ""; TransBoxApplication.savedDocFileName = ""; } catch (Exception e) {}
        }

        // The 200 ms delay lets the layout settle before the chooser opens. When ignoreNextResume
        // is set, this run only clears the flag, so later calls to openFileChooser work normally.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ignoreNextResume) {
                    ignoreNextResume = false;
                } else {
                    try { openFileChooser(); } catch (Exception e) {e.printStackTrace();}
                }
            }
        }, 200);
    }

    /**
     * Reads six application settings into fields, then configures the settings area in one of two
     * states. In the incomplete state the warning is shown and the popup option is hidden and
     * forced off. In the complete state the option opens SC027, and the checkbox toggles the popup
     * and persists its choice. It is called from onCreate and again after SC027 returns RESULT_OK,
     * so every listener is set or cleared in both branches.
     */
    private void bindSettings () {

        sellerName = ((TransBoxApplication)getApplicationContext()).getHc03Seq();
        installSeq = ((TransBoxApplication)getApplicationContext()).getHcUserInstallSeq();
        popupType = ((TransBoxApplication)getApplicationContext()).getHcCataContent();
        noticeText = ((TransBoxApplication)getApplicationContext()).getHcUserName();
        checked = ((TransBoxApplication)getApplicationContext()).getHcDefaultChk();
        defaultChecked = ((TransBoxApplication)getApplicationContext()).getHcFirstChk();

        // settings incomplete: show the warning and disable the popup option
        if ( (sellerName != null && sellerName.equals("")) || (installSeq != null && installSeq.equals("")) || (noticeText != null && noticeText.equals("")) ) {
            warningLayout.setVisibility(View.VISIBLE);
            warningLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startSc027Activity();
                }
            });
            warningText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startSc027Activity();
                }
            });
            optionLayout.setVisibility(View.GONE);
            optionLayout.setOnClickListener(null);
            checkBox.setChecked(false);
            // The tag holds a colour resource id that the toggle logic reads back as state:
            // hc_set_tx4 means off and hc_general_color22 means on.
            checkBox.setTag(R.color.hc_set_tx4);
            checkBox.setEnabled(false);
            checkBox.setText(checkBox.getText());
            checkBox.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.hc_set_tx4));
            ((TransBoxApplication)getApplicationContext()).saveHcDefaultChk(false);
            logoView.setBackgroundResource(R.drawable.hc_set_ico_bank_off);
            logoView.setOnClickListener(null);
            labelView.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.hc_set_tx4));
            labelView.setText("");
        } else {
            warningLayout.setVisibility(View.GONE);
            warningLayout.setOnClickListener(null);
            warningText.setOnClickListener(null);
            optionLayout.setVisibility(View.VISIBLE);
            optionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startSc027Activity();
                }
            });
            arrowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startSc027Activity();
                }
            });
            checkBox.setEnabled(true);

            // The value "typeyourowntext" gets the localized custom label. Any other popupType is
            // shown raw in parentheses, e.g. "X" gives "<Hc00_SendPopup>\n(X)", and null is
            // printed by string concatenation as "null".
            if (popupType != null && popupType.equals("typeyourowntext")) {
                checkBox.setText(activity.getResources().getString(R.string.Hc00_SendPopup) + "\n(" + activity.getResources().getString(R.string.Hc00_SendPopup_Custom) + ")");
            } else {
                checkBox.setText(activity.getResources().getString(R.string.Hc00_SendPopup) + "\n(" + popupType + ")");
            }
            // The tag, not the checkbox's own state, decides the new value. CompoundButton toggles
            // itself before this listener runs, and the explicit setChecked then brings it back in
            // line with the tag. Any click also clears the first-time flag, so the default-on rule
            // never applies again.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((TransBoxApplication) getApplicationContext()).saveHcFirstChk(false);
                    // A missing tag is treated as the on state and switches to off, matching the
                    // first branch.
                    if (checkBox.getTag() != null) {
                        if (((Integer) checkBox.getTag()).intValue() == R.color.hc_general_color22) {
                            checked = false;
                            checkBox.setChecked(false);
                            checkBox.setTag(R.color.hc_set_tx4);
                            checkBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.hc_set_tx5));
                            ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(false);
                            labelView.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.hc_set_tx4));
                        } else {
                            checked = true;
                            checkBox.setChecked(true);
                            checkBox.setTag(R.color.hc_general_color22);
                            checkBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.hc_general_color22));
                            ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(true);
                            labelView.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.hc_general_color22));
                        }
                    } else {
                        checked = false;
                        checkBox.setChecked(false);
                        checkBox.setTag(R.color.hc_set_tx4);
                        checkBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.hc_set_tx5));
                        ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(false);
                        labelView.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.hc_set_tx4));
                    }
                }
            });
            // A persisted checked value wins. Otherwise, on first use (defaultChecked), the option
            // is switched on and saved, and the first-time flag is cleared so this happens only
            // once. In every other case it starts off.
            if (checked) {
                checkBox.setChecked(true);
                checkBox.setTag(R.color.hc_general_color22);
                checkBox.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.hc_general_color22));
                labelView.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.hc_general_color22));
            } else {
                if (defaultChecked) {
                    ((TransBoxApplication) getApplicationContext()).saveHcFirstChk(false);
                    ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(true);
                    checked = true;
                    checkBox.setChecked(true);
                    checkBox.setTag(R.color.hc_general_color22);
                    checkBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.hc_general_color22));
                    labelView.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.hc_general_color22));
                } else {
                    checkBox.setChecked(false);
                    checkBox.setTag(R.color.hc_set_tx4);
                    checkBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.hc_set_tx5));
                    labelView.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.hc_set_tx4));
                }
            }
            try {
                // A failed image load is ignored and the logo keeps its current background.
                TransBoxUtil.loadBoxImageFromActivity(this, installSeq, logoView);
            } catch (Exception e) {
            }
            logoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The document is saved to the static copies before leaving, so a recreated
                    // activity can restore it. SC00R gets installSeq as an extra.
                    try { TransBoxApplication.savedDocFilePath = docFilePath; TransBoxApplication.savedDocFileName = docFileName; } catch (Exception e) {}

                    Intent intent = new Intent(activity, SC00RActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("INTENT_EXTRA_KEY_INSTALL_SEQ", installSeq);
                    startActivity(intent);
                }
            });
            labelView.setText(noticeText);
        }
    }

    private void startSc027Activity () {
        // Saves the document before opening settings. Request code 11 makes onActivityResult
        // re-run bindSettings on RESULT_OK, so changed settings are shown without recreating the
        // screen.
        try { TransBoxApplication.savedDocFilePath = docFilePath; TransBoxApplication.savedDocFileName = docFileName; } catch (Exception e) {}

        Intent intent = new Intent(this, SC027Activity.class);
        startActivityForResult(intent, 11);
    }

    @Override
    protected void onDestroy() {
        // Defaults to true, so if isFinishing() throws, the static copies are still cleared.
        boolean isFinishing = true;
        try {
            isFinishing = isFinishing();
        } catch (Exception e) {
        }

        // Only a finishing destroy clears the copies. A destroy for recreation keeps them, so
        // onCreate can restore the document.
        if (isFinishing) {
            try { TransBoxApplication.savedDocFilePath = ""; TransBoxApplication.savedDocFileName = ""; } catch (Exception e) {}
        }

        super.onDestroy();
    }

    private void openFaqFirst() {
        try { TransBoxApplication.savedDocFilePath = docFilePath; TransBoxApplication.savedDocFileName = docFileName; } catch (Exception e) {}

        Intent faqIntent = new Intent(this, SC00TActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The FAQ sequence sent depends on the app language. Every language other than "ko" gets
        // the same value as "en".
        if(utility.getAppLanguage().equals("ko")){
            faqIntent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "7");
        }else if(utility.getAppLanguage().equals("en")){
            faqIntent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "11");
        }else{
            faqIntent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "11");
        }
        startActivity(faqIntent);
    }

    private void openFaqSecond() {
        try { TransBoxApplication.savedDocFilePath = docFilePath; TransBoxApplication.savedDocFileName = docFileName; } catch (Exception e) {}

        Intent faqIntent = new Intent(this, SC00TActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Same language rule as openFaqFirst, with a different pair of sequence values.
        if(utility.getAppLanguage().equals("ko")){
            faqIntent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "6");
        }else if(utility.getAppLanguage().equals("en")){
            faqIntent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "10");
        }else{
            faqIntent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "10");
        }
        startActivity(faqIntent);
    }

    /**
     * Leaves the screen only when no document has been accepted yet. If the chooser is cancelled
     * after an earlier selection, the screen stays with that selection.
     */
    private void finishIfNoFile() {
        if (!hasFile) {
            openMainScreen();
            finish();
        }
    }

    @Override
    public void finish() {
        // Every finish path, including the one after a successful submit, clears the static
        // copies. overridePendingTransition(0, 0) suppresses the exit animation.
        try { TransBoxApplication.savedDocFilePath = ""; TransBoxApplication.savedDocFileName = ""; } catch (Exception e) {}

        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the cancel button: it clears the copies and returns to the main
        // screen.
        try { TransBoxApplication.savedDocFilePath = ""; TransBoxApplication.savedDocFileName = ""; } catch (Exception e) {}

        openMainScreen();
        finish();
    }

    @Override
    protected final void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes used here: 11 is settings (SC027), 300 the PDF viewer, 103 the file
        // chooser, 9999 AuthSetActivity, and 10011 and 10012 the two worker variants started by
        // startWorker. Any other code checks, after a delay, whether the screen should close.
        switch (requestCode) {
            case 11:
                try {
                    // The progress panel is shown whether or not the result was OK; only RESULT_OK
                    // re-reads the settings.
                    progressLayout.setVisibility(View.VISIBLE);
                    if (Activity.RESULT_OK == resultCode) {
                        bindSettings();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 300:
                // returning from the PDF viewer needs no handling
                return;
            case 103:
                try {
                    if (Activity.RESULT_OK == resultCode) {
                        progressLayout.setVisibility(View.VISIBLE);

                        // A missing "FileName" extra passes null to new File, which throws
                        // NullPointerException. The outer catch then logs it and leaves the
                        // previous selection unchanged.
                        final File file = new File(data.getStringExtra("FileName"));

                        final String filePath = file.getPath();

                        // An empty path is treated as no file, and any earlier selection is
                        // dropped from hasFile.
                        if(filePath==null || filePath.equals("")) {
                            hasFile = false;
                            return;
                        }

                        long fileSize = 0;

                        try {
                            // File.length() returns 0 for a file that does not exist, so such a
                            // path passes the size check.
                            fileSize = file.length();
                        } catch (Exception e) {}

                        // Too-large files are rejected without touching docFilePath. hasFile stays
                        // true only if a file was accepted earlier, so the previous selection
                        // remains submittable.
                        if (maxFileSize < fileSize) {
                            if(!docFilePath.equals("")) {
                                hasFile = true;
                            } else {
                                hasFile = false;
                            }

                            showFileTooLargePopup();
                            return;
                        }

                        // Takes everything after the last '/', e.g. "/sdcard/docs/a.pdf" gives
                        // "a.pdf". Without a '/', lastIndexOf returns -1 and the whole path is
                        // used.
                        final String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());

                        docFilePath = filePath;
                        docFileName = fileName;
                        try { TransBoxApplication.savedDocFilePath = docFilePath; TransBoxApplication.savedDocFileName = docFileName; } catch (Exception e) {}

                        fileNameView.setText(getResources().getString(R.string.Sc01Y_textView_file_selected) + "\n" + fileName);
                        // This listener captures the local filePath and fileName of this
                        // selection, so a later rejected file does not change what it opens.
                        fileNameView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                openPdfViewer(filePath, fileName);
                            }
                        });

                        hasFile = true;
                    } else {
                        // A cancelled or failed chooser closes the screen after 500 ms, but only
                        // when no document has been accepted yet.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    finishIfNoFile();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);
                    }
                } catch (Exception e) {e.printStackTrace();}
                break;
            case 9999:
                try {
                    // Shown regardless of the result; only RESULT_OK re-renders the setting
                    // labels.
                    progressLayout.setVisibility(View.VISIBLE);
                    if (Activity.RESULT_OK == resultCode) {
                        refreshLabels();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10011:
            case 10012:
                try {
                    if (Activity.RESULT_OK == resultCode) {
                        // Both worker codes are handled the same way and differ only in the class
                        // that parses the result string. getA to getE are assigned here to the box
                        // code, share URL, hcsay text, hc03 sequence and user name.
                        resultLayout.setVisibility(View.VISIBLE);
                        progressLayout.setVisibility(View.VISIBLE);

                        String resultKey = data.getStringExtra("KEY_STRING_RESULT");

                        String box_code = "", share_url = "", hcsay_txt = "", hc03_seq = "", user_name = "";

                        switch (requestCode) {
                            case 10011:
                                Work00HResult work00HResult = new Work00HResult(resultKey);
                                box_code = work00HResult.getA();
                                share_url = work00HResult.getB();
                                hcsay_txt = work00HResult.getC();
                                hc03_seq = work00HResult.getD();
                                user_name = work00HResult.getE();
                                break;
                            case 10012:
                                Work00IResult work00IResult = new Work00IResult(resultKey);
                                box_code = work00IResult.getA();
                                share_url = work00IResult.getB();
                                hcsay_txt = work00IResult.getC();
                                hc03_seq = work00IResult.getD();
                                user_name = work00IResult.getE();
                                break;
                        }

                        // The install sequence is saved unless it is null or "0", and the user
                        // name unless it is null or empty. This way a result without these values
                        // does not overwrite stored settings.
                        if ( (hc03_seq != null) && !hc03_seq.equals("0") ) {
                            ((TransBoxApplication)getApplicationContext()).saveHcUserInstallSeq(hc03_seq);
                        }
                        if ( (user_name != null) && !user_name.equals("") ) {
                            ((TransBoxApplication)getApplicationContext()).saveHcUserName(user_name);
                        }

                        Intent intent = new Intent();
                        // Broadcasts MYBOX_NEW under this action so receivers registered for it
                        // learn that a box was created.
                        intent.setAction("com.zalriza.dkp.al.android.each.receiver.allmybox");
                        intent.putExtra("Type", "MYBOX_NEW");
                        sendBroadcast(intent);

                        // Opens the result screen with the box code, share URL and hcsay text,
                        // then finishes this one, which also clears the static document copies.
                        Intent transBoxTokenIntent = new Intent(SC020Activity.this, SC016Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        transBoxTokenIntent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", box_code);
                        transBoxTokenIntent.putExtra("INTENT_EXTRA_KEY_SHARE_URL", share_url);
                        transBoxTokenIntent.putExtra("INTENT_EXTRA_KEY_REMOVE_ORIGINAL_TEXT_WHEN_PASTE", false);
                        transBoxTokenIntent.putExtra("INTENT_EXTRA_KEY_HCSAY", hcsay_txt);
                        startActivity(transBoxTokenIntent);

                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                // Unhandled request codes fall back to the same delayed no-file check as a
                // cancelled chooser.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            finishIfNoFile();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
                break;
        }
    }

    private void refreshLabels() {
        // The action listener is cleared first. For a lock type other than 1 or 2, no FAQ link
        // from an earlier call stays active.
        actionView.setOnClickListener(null);
        // Lock type 1 uses box_ico_st2, common_color4 and the second FAQ. Type 2 uses box_ico_st1,
        // hc_general_color22 and the first FAQ. Other values leave the icon, colour and texts as
        // they are.
        switch(getTransBoxApplicationContext().getLastBoxLockType()) {
            case 1:
                typeIcon.setImageResource(R.drawable.box_ico_st2);
                colorLayout.setBackgroundColor(ContextCompat.getColor(SC020Activity.this, R.color.common_color4));
                utility.setHtmlTextFromResource(titleView, R.string.new_transbox_desc1);
                utility.setHtmlText(actionView, getResources().getString(R.string.new_transbox_desc8));
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFaqSecond();
                    }
                });
                break;
            case 2:
                typeIcon.setImageResource(R.drawable.box_ico_st1);
                colorLayout.setBackgroundColor(ContextCompat.getColor(SC020Activity.this, R.color.hc_general_color22));
                utility.setHtmlTextFromResource(titleView, R.string.new_transbox_desc2);
                utility.setHtmlText(actionView, getResources().getString(R.string.new_transbox_desc4));
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFaqFirst();
                    }
                });
                break;
            default: break;
        }

        // Each known lifeEnd value picks an expiry phrase, which replaceReservedMarkOnce puts into
        // new_transbox_desc3. A null or unrecognized value, such as "2YEAR", uses the manual
        // phrase, the same as "MANUAL".
        String lifeEnd = getTransBoxApplicationContext().getLastLifeEnd();
        String desc2Text = getResources().getString(R.string.new_transbox_desc3);
        if (lifeEnd != null) {
            if(lifeEnd.equals("MANUAL")){
                String finalText = replaceReservedMarkOnce(desc2Text, getResources().getString(R.string.expire_manual));
                utility.setHtmlText(expiryView, finalText);
            }else if(lifeEnd.equals("1YEAR")){
                String finalText = replaceReservedMarkOnce(desc2Text, getResources().getString(R.string.expire_1year));
                utility.setHtmlText(expiryView, finalText);
            }else if(lifeEnd.equals("1MONTH")){
                String finalText = replaceReservedMarkOnce(desc2Text, getResources().getString(R.string.expire_1month));
                utility.setHtmlText(expiryView, finalText);
            }else if(lifeEnd.equals("1WEEK")){
                String finalText = replaceReservedMarkOnce(desc2Text, getResources().getString(R.string.expire_1week));
                utility.setHtmlText(expiryView, finalText);
            }else if(lifeEnd.equals("1DAY")){
                String finalText = replaceReservedMarkOnce(desc2Text, getResources().getString(R.string.expire_1day));
                utility.setHtmlText(expiryView, finalText);
            }else if(lifeEnd.equals("1HOUR")){
                String finalText = replaceReservedMarkOnce(desc2Text, getResources().getString(R.string.expire_1hour));
                utility.setHtmlText(expiryView, finalText);
            }else if(lifeEnd.equals("10MIN")){
                String finalText = replaceReservedMarkOnce(desc2Text, getResources().getString(R.string.expire_10min));
                utility.setHtmlText(expiryView, finalText);
            }else if(lifeEnd.equals("SOON")){
                String finalText = replaceReservedMarkOnce(desc2Text, getResources().getString(R.string.expire_soon));
                utility.setHtmlText(expiryView, finalText);
            }else{
                String finalText = replaceReservedMarkOnce(desc2Text, getResources().getString(R.string.expire_manual));
                utility.setHtmlText(expiryView, finalText);
            }
        } else {
            String finalText = replaceReservedMarkOnce(desc2Text, getResources().getString(R.string.expire_manual));
            utility.setHtmlText(expiryView, finalText);
        }

        // Only "Y" selects new_transbox_desc6. "N", any other value and null all show
        // new_transbox_desc5.
        String antiCamera = getTransBoxApplicationContext().getAntiCamera();
        if(antiCamera != null){
            if(antiCamera.equals("Y")){
                String desc3Text = getResources().getString(R.string.new_transbox_desc6);
                utility.setHtmlText(flagView, desc3Text);
            }else if(antiCamera.equals("N")){
                String desc3Text = getResources().getString(R.string.new_transbox_desc5);
                utility.setHtmlText(flagView, desc3Text);
            }else{
                String desc3Text = getResources().getString(R.string.new_transbox_desc5);
                utility.setHtmlText(flagView, desc3Text);
            }
        }else{
            String desc3Text = getResources().getString(R.string.new_transbox_desc5);
            utility.setHtmlText(flagView, desc3Text);
        }

        // Only a count of 1 selects new_transbox_desc10; 2 and every other value show
        // new_transbox_desc9.
        int count = getTransBoxApplicationContext().getShortUrlInclude();
        if(count == 1){
            String desc4Text = getResources().getString(R.string.new_transbox_desc10);
            utility.setHtmlText(countView, desc4Text);
        }else if(count == 2){
            String desc4Text = getResources().getString(R.string.new_transbox_desc9);
            utility.setHtmlText(countView, desc4Text);
        }else{
            String desc4Text = getResources().getString(R.string.new_transbox_desc9);
            utility.setHtmlText(countView, desc4Text);
        }
    }

    private boolean hasSelectedFile() {
        // Shows the transbox_error_1 toast and reports false when no file has been accepted.
        if (!hasFile) {
            utility.showShortCenteredToast(utility.getStringResource(R.string.transbox_error_1));
            return false;
        }
        return true;
    }

    /**
     * Builds the worker parameters from the current selection and settings, then hands them to
     * doTransBoxWork under a request code chosen by lock type. Title, summary and body are always
     * empty, and the document lists hold exactly one entry. Selected apps are copied when the set
     * is not null. Expiry and camera flag come from the same settings that refreshLabels shows.
     */
    private final void startWorker() {
        if (100 < "".length()) {
            "".substring(0, 100);
        }

        Work00HWorkerParam param = new Work00HWorkerParam();
        param.title = "";
        param.summary = "";
        param.body = "";

        // file info
        param.docNames.add(docFileName);
        param.docPaths.add(docFilePath);
        param.docTitle = docFileName;

        Set<String> selectedApps = getTransBoxApplicationContext().loadSelectedApps();

        if (null != selectedApps) {
            for (String appId : selectedApps) {
                param.selectedApps.add(appId);
            }
        }

        param.lifeEnd = getTransBoxApplicationContext().getLastLifeEnd();
        param.antiCamera = getTransBoxApplicationContext().getAntiCamera();

        // Popup fields are attached only while the option is checked and none of the three
        // settings is an empty string; null still passes. customText is reset after it is copied,
        // so a later submission without the popup does not resend old text.
        if (checked && ( (sellerName == null || !sellerName.equals("")) && (installSeq == null || !installSeq.equals("")) && (noticeText == null || !noticeText.equals("")) )) {
            param.hc03Seq = sellerName;
            param.hcUserInstallSeq = installSeq;
            param.hcUserName = noticeText;
            param.hcCustomText = customText;

            customText = "";
        }

        // Lock type 1 uses code 10012, parsed later as Work00IResult. Type 2 uses 10011, parsed as
        // Work00HResult. Any other type starts no work, and the button then does nothing visible.
        switch(getTransBoxApplicationContext().getLastBoxLockType()) {
            case 1: doTransBoxWork(10012, param); break;
            case 2: doTransBoxWork(10011, param); break;
            default: break;
        }
    }

    private final void openMainScreen() {
        Intent intent = new Intent(SC020Activity.this, SC014Activity.class);
        // CLEAR_TOP brings an existing main screen forward. Each caller finishes this activity
        // right after this call.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    private final void openFileChooser() {
        // Consumes the recreation flag here too, so a restored activity does not open the chooser
        // over its saved document.
        if (ignoreNextResume) {
            ignoreNextResume = false;
            return;
        }
        // When checkPermission returns false, nothing is launched here. onRequestPermissionsResult
        // calls this method again once the storage permission is granted.
        if (checkPermission(PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE)) {
            try { TransBoxApplication.savedDocFilePath = docFilePath; TransBoxApplication.savedDocFileName = docFileName; } catch (Exception e) {}

            try {
                Intent intent = new Intent(activity, FileChooserActivity.class);
                // Restricts the chooser to ".PDF" files. The chosen path comes back in the
                // "FileName" extra under request code 103.
                intent.putExtra("INTENT_KEY_FILE_KIND_EXTEND", ".PDF");
                startActivityForResult(intent, 103);
            } catch (Exception e) {}
        }
    }

    private void openPdfViewer(String filePath, String fileName) {
        try {
            // Saves the current document before opening the viewer, which uses code 300;
            // onActivityResult ignores that result.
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

    private void showFileTooLargePopup() {
        try {
            // The transbox_error_2 text gets the display size, e.g. "20 MB", through
            // replacePlaceholder. The dialog cannot be cancelled, and its dismiss listener does
            // nothing, so the screen stays open with the previous selection.
            PopupNoti noti = new PopupNoti(activity, ResourceStringUtil.replacePlaceholder(activity.getResources().getString(R.string.transbox_error_2), maxFileSizeText));
            noti.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // do nothing
                }
            });
            noti.setCancelable(false);
            noti.show();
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

        // A granted storage permission reopens the chooser. For a denial, the loop looks only at
        // WRITE_EXTERNAL_STORAGE. A rationale from the system, or mShouldShow being set, leads to
        // the alert_9 popup, which finishes the screen on dismiss. Otherwise a still-missing
        // permission leads to the alert_23 prompt via isShowGotoPermission. The rationale popup
        // wins if both flags are set.
        if (PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE == requestCode) {
            boolean isWriteExternalStorage = (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE));
            if (isWriteExternalStorage) {
                openFileChooser();
            } else {
                boolean mShouldRationale = false;
                boolean mCheckSelfPermission = false;
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i] != null && permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            mShouldRationale = true;
                        } else {
                            if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, permissions[i])) {
                                if (!mShouldShow) {
                                    mCheckSelfPermission = true;
                                } else {
                                    mShouldRationale = true;
                                }
                            }
                        }
                    }
                }
                if (mShouldRationale) {
                    showPopupNoti(this, getResources().getString(R.string.alert_9), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            finish();
                        }
                    });
                } else if (mCheckSelfPermission) {
                    isShowGotoPermission(getResources().getString(R.string.alert_23));
                }
            }
        } else {
            // Other request codes go to the base class unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void restoreDocumentView() {
        // Both path and name must be non-null and non-empty; otherwise the view stays unset and
        // hasFile stays false.
        if (docFilePath == null || docFileName == null || docFilePath.equals("") || docFileName.equals("")) {
            return;
        }
        try {
            fileNameView.setText(getResources().getString(R.string.Sc01Y_textView_file_selected) + "\n" + docFileName);
            // Unlike the chooser handler, this listener reads the fields when clicked, so it
            // always opens whichever document is current.
            fileNameView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openPdfViewer(docFilePath, docFileName);
                }
            });

            hasFile = true;
        } catch (Exception e) {
        }
    }

    /**
     * Reached only when the popup option is checked. Only complete settings with popupType
     * "typeyourowntext" ask for custom text first; every other case goes straight to startWorker.
     */
    private void onSubmitClicked() {
        // settings incomplete: send without the custom text popup
        if ( (sellerName != null && sellerName.equals("")) || (installSeq != null && installSeq.equals("")) || (noticeText != null && noticeText.equals("")) ) {
            startWorker();
        } else if (popupType != null && popupType.equals("typeyourowntext")) {
            showTypeYourOwnTextPopup();
        } else {
            startWorker();
        }
    }

    private void showTypeYourOwnTextPopup () {

        // No cancels the custom text and dismisses the dialog, and Yes stores the typed text and
        // starts the worker. Back or an outside tap (setCancelable(true)) also clears the text.
        // The soft keyboard is requested to be visible when the dialog opens.
        final PopupHcTypeYourOwnText popup = new PopupHcTypeYourOwnText(activity);

        popup.setNoListener(new PopupHcTypeYourOwnText.OnClickListenerButtonNo() {
            @Override
            public void onCancel() {
                customText = "";
                try { popup.dismiss(); } catch (Exception e) {}
            }
        });

        popup.setYesListener(new PopupHcTypeYourOwnText.OnClickListenerButtonYes() {
            @Override
            public void onConfirm(String customTextParam) {
                // The text stays in customText until startWorker copies it into the parameters and
                // clears it. This listener does not dismiss the popup.
                customText = customTextParam;

                startWorker();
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
