/*
 * Lets the user pick one MP3 file, checks it against a 20 MB limit, shows the current lock type,
 * lifetime and screenshot settings plus an authentication panel read from the application object,
 * and submits the file as a work request. onCreate binds the views and, on a fresh start, opens
 * the file chooser after 200 ms; its result (request 103) sets audioFilePath, audioFileName and
 * fileSelected, which gate the submit button. Before any other screen is opened, the selection is
 * copied into the static TransBoxApplication.pendingFilePath and pendingFileName, so a recreated
 * instance can recover it. Those static values are cleared whenever the screen finishes. Work
 * results (requests 10011 and 10012) store user data, return a formatted code to the caller and
 * close the screen.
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
import com.zalriza.dkp.al.android.common.popup.PopupNoti;
import com.zalriza.dkp.al.android.sc00a.AuthSetActivity;
import com.zalriza.dkp.al.android.sc00a.AudioPlayerActivity;
import com.zalriza.dkp.al.android.transboxwork.Work00HWorkerParam;
import com.zalriza.dkp.al.android.util.ResourceStringUtil;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.work.result.Work00HResult;
import com.zalriza.dkp.al.android.work.result.Work00IResult;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/**
 * Screen state lives in the fields below; the selection fields are the only ones saved across
 * recreation.
 */
public class SC024CHATActivity extends BasicAppCompatActivity {

    private Activity activity = this;
    private Utility utility = null;
    private ImageView iconImage = null;
    private TextView titleText = null;
    private TextView statusText = null;
    private TextView flagText = null;
    private TextView extraText = null;
    private TextView actionText = null;
    /**
     * Full path of the chosen file; empty until the chooser returns a file of acceptable size.
     */
    private String audioFilePath = "";
    private String audioFileName;
    /**
     * 20 * 1024 * 1024 = 20971520 bytes; any chosen file whose length exceeds this is rejected in
     * onActivityResult.
     */
    private long maxFileSize = 20 * 1024 * 1024;
    /**
     * Fallback label for the limit; onCreate replaces it with the formatted value of maxFileSize.
     */
    private String maxFileSizeText = "20 MB";

    private Handler handler = new Handler();

    /**
     * Set true only once a file has been accepted or restored; submit and finishIfNoFileSelected
     * both depend on it.
     */
    private boolean fileSelected = false;

    private TextView fileNameText;

    private LinearLayout colorLayout = null;
    private RelativeLayout mainLayout;
    private RelativeLayout resultLayout = null;

    private RelativeLayout authLayout = null;
    private CheckBox authCheckBox = null;
    private ImageView authIcon = null;
    private TextView authStatusText = null;
    private ImageView authArrowIcon = null;
    private RelativeLayout authPromptLayout = null;
    private TextView authPromptText = null;
    /**
     * The auth fields here are refilled from the application object each time updateAuthView runs.
     */
    private String accessToken = "";
    private String installSeq = "";

    private String authDisplayText = "";
    private String authMessage = "";
    private boolean authChecked = false;
    private boolean defaultAuthOn = true;

    private RelativeLayout noticeLayout = null;

    private LinearLayout bottomLayout = null;

    /**
     * Comes from the "UIDLIST" intent extra and may be null; it is only used for lock type 2.
     */
    private List<String> uidList = null;

    /**
     * True when the activity is rebuilt from saved state; it is consumed once so the file chooser
     * is not opened again automatically after recreation.
     */
    boolean restoring = false;

    private int fileKind = 1;

    /**
     * 選択中の音声ファイル情報を保存するメソッド
     * 保存した情報はonCreateのbundleから取得することができる。
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current selection under the same keys that onCreate reads back from its
        // bundle.
        try {
            outState.putString("audioFilePath", audioFilePath);
            outState.putString("audioFileName", audioFileName);
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A non-null bundle means the activity is being recreated, not started fresh.
        if(bundle != null) {
            restoring = true;

            try {
                // Either value may come back null if it was never saved; restoreFileInfo checks
                // for null before using them.
                audioFilePath = bundle.getString("audioFilePath");
                audioFileName = bundle.getString("audioFileName");
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else {
            restoring = false;
        }
        finishWhenHomePressed();

        setContentView(R.layout.sc024_chat_activity);
        utility = new Utility(this);

        // A missing extra leaves uidList null, which submitWork checks before copying contacts.
        uidList = getIntent().getStringArrayListExtra("UIDLIST");

        noticeLayout = (RelativeLayout) findViewById(R.id.sc024_notice_layout);
        noticeLayout.setVisibility(View.GONE);

        bottomLayout = (LinearLayout) findViewById(R.id.sc024_button_layout);
        bottomLayout.setVisibility(View.GONE);

        // Header
        ImageButton menuImageButton = (ImageButton) findViewById(R.id.sc024_menu_button);
        ImageButton backImageButton = (ImageButton) findViewById(R.id.sc024_back_button);

        iconImage = (ImageView) findViewById(R.id.sc022_icon_image);
        titleText = (TextView) findViewById(R.id.sc022_title_text);
        statusText = (TextView) findViewById(R.id.sc022_status_text);
        flagText = (TextView) findViewById(R.id.sc022_flag_text);
        extraText = (TextView) findViewById(R.id.sc022_extra_text);
        extraText.setVisibility(View.GONE);

        // 인증서 설정 관련 START
        authLayout = (RelativeLayout) findViewById(R.id.sc00c_auth_layout);
        authCheckBox = (CheckBox) findViewById(R.id.sc00c_auth_checkbox);
        authIcon = (ImageView) findViewById(R.id.sc00c_auth_icon);
        authStatusText = (TextView) findViewById(R.id.sc00c_auth_status_text);
        authArrowIcon = (ImageView) findViewById(R.id.sc00c_auth_arrow_button);
        authPromptLayout = (RelativeLayout) findViewById(R.id.sc00c_auth_prompt_layout);
        authPromptText = (TextView) findViewById(R.id.sc00c_auth_prompt_text);
        // Must run after the auth views above are bound, because it sets their visibility, text
        // and listeners.
        updateAuthView();
        // 인증서 설정 관련 END


        fileNameText = (TextView) findViewById(R.id.sc024_file_text);
        Button audioFileButton = (Button) findViewById(R.id.sc024_audio_file_select_button);
        Button submitButton = (Button) findViewById(R.id.sc022_submit_button);
        Button messageButton = (Button) findViewById(R.id.sc024_message_button);
        actionText = (TextView) findViewById(R.id.sc022_action_text);

        actionText.setVisibility(View.INVISIBLE);

        colorLayout = (LinearLayout) findViewById(R.id.sc022_color_layout);
        mainLayout = (RelativeLayout) findViewById(R.id.sc024_main_layout);
        // The main content stays hidden until the chooser or another screen returns, or until a
        // recreation restores a selection.
        mainLayout.setVisibility(View.GONE);

        resultLayout = (RelativeLayout) findViewById(R.id.sc022_result_layout);
        resultLayout.setVisibility(View.GONE);

        try {
            // FileUtils formats 20971520 bytes as "20 MB" by dividing by 1048576; on failure the
            // default label is kept.
            maxFileSizeText = FileUtils.byteCountToDisplaySize(maxFileSize);
        } catch(Exception e) {
            maxFileSizeText = "20 MB";
        }

        /*
         * 메인 메뉴 버튼
         */
        menuImageButton.setVisibility(View.INVISIBLE);

        /*
         * Back 버튼
         */
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Clears the shared selection so a later instance of this screen starts
                    // without it.
                    TransBoxApplication.pendingFilePath = "";
                    TransBoxApplication.pendingFileName = "";
                } catch(Exception e) {}

                finish();
            }
        });

        /*
         * 파일 선택 버튼
         */
        audioFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickAudioFile();
            }
        });

        /*
         * Submit 버튼
         */
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasFileSelected shows a toast and blocks submission when nothing has been chosen
                // yet.
                if(hasFileSelected() == false)
                    return;

                submitWork();
            }
        });

        /*
         * Message 세트 버튼
         */
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Saves the selection before leaving, because this activity may be destroyed
                    // while AuthSetActivity is on top.
                    TransBoxApplication.pendingFilePath = audioFilePath;
                    TransBoxApplication.pendingFileName = audioFileName;
                } catch(Exception e) {}
                Intent intent = new Intent(SC024CHATActivity.this, AuthSetActivity.class);
                // Request 9999 is handled in onActivityResult, which shows the main layout and
                // refreshes the info views when the result is OK.
                startActivityForResult(intent, 9999);
            }
        });

        refreshInfoViews();

        utility = new Utility(activity);

        // The recreation path restores the file label and shows the main layout straight away,
        // because no chooser result will arrive to reveal it.
        if(bundle != null) {
            try {
                // On recreation the static pending values are used only when the bundle holds no
                // selection, so a newer selection saved in the bundle is kept.
                if(audioFilePath == null || audioFilePath.equals("")) {
                    audioFilePath = TransBoxApplication.pendingFilePath;
                    audioFileName = TransBoxApplication.pendingFileName;
                }
            } catch(Exception e) {}

            try {
                restoreFileInfo();
            } catch(Exception e) {}

            // Without this the screen would stay blank after a rotation.
            mainLayout.setVisibility(View.VISIBLE);
        } else {
            try {
                // A fresh start discards any selection left behind by an earlier instance.
                TransBoxApplication.pendingFilePath = "";
                TransBoxApplication.pendingFileName = "";
            } catch(Exception e) {}
        }

        // The 200 ms delay lets the layout finish before the chooser opens; on recreation the
        // runnable only resets the restoring flag.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (restoring == true) {
                    restoring = false;
                } else {
                    try {
                        pickAudioFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 200);
    }

    /**
     * Auth View update
     * 사용자이름, 적용중인 보안값
     * 기본 설정시 적용
     */
    private void updateAuthView() {
        // All six values are read from the application object, so changes saved by the settings
        // screen appear the next time this runs.
        accessToken = ((TransBoxApplication) getApplicationContext()).getHc03Seq();
        installSeq = ((TransBoxApplication) getApplicationContext()).getHcUserInstallSeq();
        authDisplayText = ((TransBoxApplication) getApplicationContext()).getHcCataContent();
        authMessage = ((TransBoxApplication) getApplicationContext()).getHcUserName();
        authChecked = ((TransBoxApplication) getApplicationContext()).getHcDefaultChk();
        defaultAuthOn = ((TransBoxApplication) getApplicationContext()).getHcFirstChk();

        // An empty token, install sequence or user name counts as no certificate; a null value
        // does not, so, for example, installSeq null with the other two non-empty still takes the
        // configured branch.
        if((accessToken != null && accessToken.equals("")) || (installSeq != null && installSeq.equals("")) || (authMessage != null && authMessage.equals(""))) { // 인증서가 없는 경우
            // With no certificate, the prompt row is the only way to reach the settings screen.
            authPromptLayout.setVisibility(View.VISIBLE);
            authPromptLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSettingsScreen();
                }
            });
            authPromptText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSettingsScreen();
                }
            });

            authLayout.setVisibility(View.GONE);
            authLayout.setOnClickListener(null);
            // The checkbox is forced off and disabled, and the stored default is set to false, so
            // the application no longer reports auth as applied.
            authCheckBox.setChecked(false);
            // The tag holds a color resource id and serves as the on/off state for the click
            // handler below.
            authCheckBox.setTag(Integer.valueOf(R.color.grey));
            authCheckBox.setEnabled(false);
            authCheckBox.setText(authCheckBox.getText());
            authCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.grey));
            ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(false);

            authIcon.setBackgroundResource(R.drawable.repase_null);
            authIcon.setOnClickListener(null);

            authStatusText.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.grey));
            authStatusText.setText("");
        } else {
            // The configured branch hides the prompt and wires the auth row and arrow to the
            // settings screen instead.
            authPromptLayout.setVisibility(View.GONE);
            authPromptLayout.setOnClickListener(null);
            authPromptText.setOnClickListener(null);

            authLayout.setVisibility(View.VISIBLE);
            authLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSettingsScreen();
                }
            });

            authArrowIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSettingsScreen();
                }
            });

            authCheckBox.setEnabled(true);
            authCheckBox.setText(activity.getResources().getString(R.string.sc00c_apply_auth_title) + "\n" + "(" + authDisplayText +")" );
            // CompoundButton toggles its own checked state before calling this listener, so the
            // explicit setChecked calls decide the final state from the tag.
            authCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((TransBoxApplication) getApplicationContext()).saveHcFirstChk(false);
                    if(authCheckBox.getTag() != null) {
                        // Tag white means currently on, so the click turns it off; any other tag
                        // turns it on. For example, tag grey gives checked true, tag white and a
                        // saved default of true.
                        if(((Integer)authCheckBox.getTag()).intValue() == R.color.white) {
                            authChecked = false;
                            authCheckBox.setChecked(false);
                            authCheckBox.setTag(Integer.valueOf(R.color.grey));
                            authCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.perple));
                            ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(false);

                            authStatusText.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.grey));
                        } else {
                            authChecked = true;
                            authCheckBox.setChecked(true);
                            authCheckBox.setTag(Integer.valueOf(R.color.white));
                            authCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.white));
                            ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(true);

                            authStatusText.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.white));
                        }
                    } else {
                        authChecked = false;
                        authCheckBox.setChecked(false);
                        authCheckBox.setTag(Integer.valueOf(R.color.grey));
                        authCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.perple));
                        ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(false);

                        authStatusText.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.grey));
                    }
                }
            });

            // The initial state follows the saved choice first; only when that is false does the
            // first-run flag switch auth on once.
            if(authChecked) {
                authCheckBox.setChecked(true);
                authCheckBox.setTag(Integer.valueOf(R.color.white));
                authCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.white));

                authStatusText.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.white));
            } else if(defaultAuthOn) {
                ((TransBoxApplication) getApplicationContext()).saveHcFirstChk(false);
                ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(true);

                authChecked = true;
                authCheckBox.setChecked(true);
                authCheckBox.setTag(Integer.valueOf(R.color.white));
                authCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.white));

                authStatusText.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.white));
            } else {
                authCheckBox.setChecked(false);
                authCheckBox.setTag(Integer.valueOf(R.color.grey));
                authCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.perple));

                authStatusText.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.grey));
            }

            try {
                // A failed icon load is ignored and the icon keeps whatever background it had.
                TransBoxUtil.loadBoxImageFromActivity(SC024CHATActivity.this, installSeq, authIcon);
            } catch(Exception e) {}

            authIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Saves the selection because SC00RActivity is opened with CLEAR_TOP and
                        // this screen may be recreated afterwards.
                        TransBoxApplication.pendingFilePath = audioFilePath;
                        TransBoxApplication.pendingFileName = audioFileName;
                    } catch(Exception e) {}
                    Intent intent = new Intent(activity, SC00RActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("INTENT_EXTRA_KEY_INSTALL_SEQ", installSeq);
                    startActivity(intent);
                }
            });

            authStatusText.setText(authMessage);
        }
    }

    /**
     * Request 11 is answered in onActivityResult, which re-reads all auth values when the result
     * is OK.
     */
    private void openSettingsScreen() {
        try {
            TransBoxApplication.pendingFilePath = audioFilePath;
            TransBoxApplication.pendingFileName = audioFileName;
        } catch(Exception e) {}
        Intent intent = new Intent(SC024CHATActivity.this, SC027Activity.class);
        startActivityForResult(intent, 11);
    }

    @Override
    protected void onDestroy() {
        // Defaults to true, so the shared selection is cleared if isFinishing itself throws.
        boolean isFinishing = true;
        try {
            isFinishing = isFinishing();
        } catch(Exception e) {}

        // A destroy caused by a configuration change keeps the shared selection so the next
        // instance can fall back on it.
        if(isFinishing == true) {
            try {
                TransBoxApplication.pendingFilePath = "";
                TransBoxApplication.pendingFileName = "";
            } catch (Exception e) {}
        }

        super.onDestroy();
    }

    /**
     * The FAQ entry depends on the app language; any language other than "ko" gets the same entry
     * as "en".
     */
    private void openPrimaryFaq() {
        try {
            TransBoxApplication.pendingFilePath = audioFilePath;
            TransBoxApplication.pendingFileName = audioFileName;
        } catch(Exception e) {}
        Intent intent = new Intent(SC024CHATActivity.this, SC00TActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
     * Same as openPrimaryFaq but with a different pair of FAQ entries for the two languages.
     */
    private void openSecondaryFaq() {
        try {
            TransBoxApplication.pendingFilePath = audioFilePath;
            TransBoxApplication.pendingFileName = audioFileName;
        } catch(Exception e) {}
        Intent intent = new Intent(SC024CHATActivity.this, SC00TActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
     * Used after a cancelled chooser, so the screen closes only when no file was ever accepted; an
     * earlier selection keeps it open.
     */
    private void finishIfNoFileSelected() {
        if(fileSelected == false) {
            finish();
        }
    }

    @Override
    public void finish() {
        try {
            TransBoxApplication.pendingFilePath = "";
            TransBoxApplication.pendingFileName = "";
        } catch(Exception e) {}
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        try {
            TransBoxApplication.pendingFilePath = "";
            TransBoxApplication.pendingFileName = "";
        } catch(Exception e) {}
        finish();
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            switch (requestCode) {
                // Settings screen returned: always reveal the content, and refresh auth only when
                // it reports OK.
                case 11:
                    mainLayout.setVisibility(View.VISIBLE);
                    if (RESULT_OK == resultCode) {
                        updateAuthView();
                    }
                    break;
                case 9999:
                    mainLayout.setVisibility(View.VISIBLE);
                    if (RESULT_OK == resultCode) {
                        refreshInfoViews();
                    }
                    break;
                // File chooser returned; a cancel waits 500 ms and then closes the screen if no
                // file is held yet.
                case 103:
                    if (RESULT_OK != resultCode) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    finishIfNoFileSelected();
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);
                        break;
                    }

                    // The content becomes visible as soon as the chooser delivers a result, even
                    // if the file is then rejected.
                    mainLayout.setVisibility(View.VISIBLE);

                    // A missing "FileName" extra makes the File constructor throw, and the outer
                    // catch absorbs it, leaving the selection unchanged.
                    File file = new File(data.getStringExtra("FileName"));
                    String filePath = file.getPath();
                    // An empty path clears fileSelected but keeps the earlier path and name in
                    // their fields.
                    if(filePath == null || filePath.equals("")) {
                        fileSelected = false;
                        return;
                    }

                    long fileSize = 0;
                    try {
                        fileSize = file.length();
                    } catch(Exception e) {}

                    // A rejected file keeps the previous selection valid: for example, a
                    // 26214400-byte file exceeds 20971520, and fileSelected stays true only if an
                    // earlier path is non-empty.
                    if(maxFileSize < fileSize) {
                        if(audioFilePath.equals(""))
                            fileSelected = false;
                        else
                            fileSelected = true;
                        showFileTooLargePopup();
                        return;
                    }

                    // Takes the text after the last slash, so "/sdcard/Music/a.mp3" gives "a.mp3";
                    // a path with no slash gives the whole string, since lastIndexOf returns -1.
                    final String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
                    // Final copies let the label listener play the file chosen at this moment.
                    final String path = filePath;
                    final String name = fileName;
                    audioFilePath = filePath;
                    audioFileName = fileName;
                    fileNameText.setText(getResources().getString(R.string.sc022_selected_file) + "\n" + fileName);
                    fileNameText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAudioPlayer(path, name);
                        }
                    });
                    fileSelected = true;
                    break;
                // Java matches case labels regardless of their order, so 300, 10011 and 10012
                // below never fall into this default; only unlisted codes schedule the same
                // delayed close check.
                default:
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                finishIfNoFileSelected();
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500);
                    break;
                // The audio player returns under request 300, and its result changes nothing.
                case 300:
                    // It's nothing
                    break;
                case 10011:
                case 10012:
                    // A failed or cancelled work leaves the screen open with the selection intact.
                    if (RESULT_OK != resultCode) {
                        break;
                    }

                    mainLayout.setVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.VISIBLE);

                    String resultString = data.getStringExtra("KEY_STRING_RESULT");
                    String tbCode = "";

                    String installSeq = "";

                    String userName = "";

                    // The request code chooses the parser; 10011 comes from lock type 2 and 10012
                    // from lock type 1 in submitWork.
                    switch (requestCode) {
                        case 10011:
                            Work00HResult w0h = new Work00HResult(resultString);
                            tbCode = w0h.getA();
                            w0h.getB();
                            w0h.getC();
                            installSeq = w0h.getD();
                            userName = w0h.getE();
                            break;
                        case 10012:
                            Work00IResult w0i = new Work00IResult(resultString);
                            tbCode = w0i.getA();
                            w0i.getB();
                            w0i.getC();
                            installSeq = w0i.getD();
                            userName = w0i.getE();
                            break;
                    }

                    // A null value or a value of "0" is not stored, so the saved install sequence
                    // is kept.
                    if(installSeq != null && installSeq.equals("0") == false) {
                        ((TransBoxApplication) getApplicationContext()).saveHcUserInstallSeq(installSeq);
                    }

                    // Only a non-empty user name replaces the saved one, which updateAuthView
                    // later shows.
                    if(userName != null && userName.equals("") == false) {
                        ((TransBoxApplication) getApplicationContext()).saveHcUserName(userName);
                    }

                    if (tbCode != null) {
                        // A code of 25 or more characters is split into two lines: characters 0 to
                        // 22, then from index 24 to the end, so for a 25-character code the second
                        // line holds one character and index 23 appears in neither line.
                        if (tbCode != null && tbCode.length() >= 25) {
                            tbCode = activity.getResources().getString(R.string.menu_tbcode) + "\n" +
                                    tbCode.substring(0, 23) + "\n" +
                                    tbCode.substring(24, tbCode.length());
                        } else {
                            tbCode = activity.getResources().getString(R.string.menu_tbcode) + "\n" +
                                    tbCode;
                        }

                        Intent intent = new Intent();
                        intent.putExtra("tbcode", tbCode);
                        // The caller receives the formatted text under "tbcode"; when the code is
                        // null, no result is set before finishing.
                        setResult(RESULT_OK, intent);
                    }

                    // The screen closes after every OK work result, whether or not a result intent
                    // was set.
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshInfoViews() {
        // Cleared first so a lock type other than 1 or 2 leaves no link listener from an earlier
        // call.
        actionText.setOnClickListener(null);

        // Only types 1 and 2 change the icon, color, title and FAQ link; any other value leaves
        // those views as they were.
        switch (getTransBoxApplicationContext().getLastBoxLockType()) {
            case 1 :
                iconImage.setImageResource(R.drawable.secure_light);
                colorLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.fragmentallbox_backgroundlayout_col194));
                utility.setHtmlTextFromResource(titleText, R.string.sc004_seur_pswd_title);
                utility.setHtmlText(actionText, getResources().getString(R.string.sc026_investa_faq));

                actionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSecondaryFaq();
                    }
                });

                break;

            case 2 :
                iconImage.setImageResource(R.drawable.boxlock_light);
                colorLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                utility.setHtmlTextFromResource(titleText, R.string.sc004_box_lock_title);
                utility.setHtmlText(actionText, getResources().getString(R.string.sc026_boxlock_faq));

                actionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPrimaryFaq();
                    }
                });

                break;
        }

        // The lifetime code chooses a localized term that is merged into the status format; a null
        // or unrecognized code uses the manual term.
        String lifeEnd = getTransBoxApplicationContext().getLastLifeEnd();
        String statusFormat = getResources().getString(R.string.sc026_status_text);
        String reservedMark = "";
        if (lifeEnd != null) {
            if (lifeEnd.equals("MANUAL") == true) {
                reservedMark = getResources().getString(R.string.sc026_term_manual);
                String text = replaceReservedMarkOnce(statusFormat, reservedMark);
                utility.setHtmlText(statusText, text);
            } else if (lifeEnd.equals("1YEAR") == true) {
                reservedMark = getResources().getString(R.string.sc026_term_1year);
                String text = replaceReservedMarkOnce(statusFormat, reservedMark);
                utility.setHtmlText(statusText, text);
            } else if (lifeEnd.equals("1MONTH") == true) {
                reservedMark = getResources().getString(R.string.sc026_term_1month);
                String text = replaceReservedMarkOnce(statusFormat, reservedMark);
                utility.setHtmlText(statusText, text);
            } else if (lifeEnd.equals("1WEEK") == true) {
                reservedMark = getResources().getString(R.string.sc026_term_1week);
                String text = replaceReservedMarkOnce(statusFormat, reservedMark);
                utility.setHtmlText(statusText, text);
            } else if (lifeEnd.equals("1DAY") == true) {
                reservedMark = getResources().getString(R.string.sc026_term_1day);
                String text = replaceReservedMarkOnce(statusFormat, reservedMark);
                utility.setHtmlText(statusText, text);
            } else if (lifeEnd.equals("1HOUR") == true) {
                reservedMark = getResources().getString(R.string.sc026_term_1hour);
                String text = replaceReservedMarkOnce(statusFormat, reservedMark);
                utility.setHtmlText(statusText, text);
            } else if (lifeEnd.equals("10MIN") == true) {
                reservedMark = getResources().getString(R.string.sc026_term_10min);
                String text = replaceReservedMarkOnce(statusFormat, reservedMark);
                utility.setHtmlText(statusText, text);
            } else if (lifeEnd.equals("SOON") == true) {
                reservedMark = getResources().getString(R.string.sc026_term_soon);
                String text = replaceReservedMarkOnce(statusFormat, reservedMark);
                utility.setHtmlText(statusText, text);
            } else {
                reservedMark = getResources().getString(R.string.sc026_term_manual);
                String text = replaceReservedMarkOnce(statusFormat, reservedMark);
                utility.setHtmlText(statusText, text);
            }
        } else {
            reservedMark = getResources().getString(R.string.sc026_term_manual);
            String text = replaceReservedMarkOnce(statusFormat, reservedMark);
            utility.setHtmlText(statusText, text);
        }

        // Only "Y" shows the enabled text; "N", any other value and null all show the disabled
        // text.
        String anti = getTransBoxApplicationContext().getAntiCamera();
        if(anti != null) {
            if(anti.equals("Y")) {
                String text = getResources().getString(R.string.sc026_scan_enable_text);
                utility.setHtmlText(flagText, text);
            } else if(anti.equals("N")) {
                String text = getResources().getString(R.string.sc026_scan_disable_text);
                utility.setHtmlText(flagText, text);
            } else {
                String text = getResources().getString(R.string.sc026_scan_disable_text);
                utility.setHtmlText(flagText, text);
            }
        } else {
            String text = getResources().getString(R.string.sc026_scan_disable_text);
            utility.setHtmlText(flagText, text);
        }
    }

    /**
     * Shows a centered toast as well as returning false, so callers only need to return.
     */
    private boolean hasFileSelected() {
        if(fileSelected == false) {
            utility.showShortCenteredToast(utility.getStringResource(R.string.sc024_no_file_selected_message));
            return false;
        }

        return true;
    }

    private final void submitWork() {
        int MAXLENGTH = 100;
        int messageLength = "".length();
        String message = "";
        if (MAXLENGTH < messageLength) {
            message = "".substring(0, 100);
        } else {
            message = "";
        }

        // The fields below are filled from the current selection and the application's saved
        // settings at the moment of submission.
        Work00HWorkerParam param = new Work00HWorkerParam();

        param.modeType = "Y"; // 음성파일

        param.title = ""; // 연락처

        param.summary = ""; // 배경 색, 채우기 색

        param.body = ""; // 폰트 파일명

        // The audio lists receive exactly one entry, the file accepted in onActivityResult.
        param.audioNames.add(audioFileName); // 경유지 파일의 원본이름

        param.audioPaths.add(audioFilePath); // 경유지 파일의 경로

        param.audioTitle =  audioFileName;

        // A null set of selected apps adds nothing to the parameter.
        Set<String> sp = getTransBoxApplicationContext().loadSelectedApps();
        if(sp != null) {
            Iterator<String> it = sp.iterator();
            while(it.hasNext()) {
                param.selectedApps.add(it.next());
            }
        }

        // These are the same lifetime and screenshot values that refreshInfoViews shows, read
        // again here so the submission matches the screen.
        param.lifeEnd = getTransBoxApplicationContext().getLastLifeEnd(); // 유효기간

        param.antiCamera = getTransBoxApplicationContext().getAntiCamera(); // 스크린샷 방지

        // The lock type chooses the request code used for the work and its result; only type 2
        // attaches the contacts from uidList, and any other type submits nothing.
        switch (getTransBoxApplicationContext().getLastBoxLockType()) {
            case 1 :
                doTransBoxWork(10012, param);
                break;

            case 2 :
                if(uidList != null) {
                    for(int i=0;i<uidList.size();i++) {
                        param.contactNames.add(uidList.get(i));
                    }
                }
                doTransBoxWork(10011, param);
                break;
        }
    }

    private final void pickAudioFile() {
        // The first call after a recreation only consumes the flag, so the chooser does not reopen
        // over a restored selection.
        if(restoring == true) {
            restoring = false;
            return;
        } else {
            // Without storage permission nothing opens here; onRequestPermissionsResult calls this
            // method again once permission is granted.
            if(checkPermission(PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE) == false) {
                return;
            }
        }

        try {
            try {
                // Saves the selection before leaving so a recreated instance can recover it.
                TransBoxApplication.pendingFilePath = audioFilePath;
                TransBoxApplication.pendingFileName = audioFileName;
            } catch (Exception e) {
            }
            Intent intent = new Intent(activity, FileChooserActivity.class);
            // Asks the chooser for ".MP3" files, and its answer comes back as request 103.
            intent.putExtra("INTENT_KEY_FILE_KIND_EXTEND", ".MP3");
            startActivityForResult(intent, 103);
        } catch (Exception e) {}
    }

    private void openAudioPlayer(String filePath, String fileName) {
        try {
            // The shared selection is taken from the fields, not from the parameters, so it always
            // reflects the accepted file.
            TransBoxApplication.pendingFilePath = audioFilePath;
            TransBoxApplication.pendingFileName = audioFileName;
        } catch(Exception e) {}
        Intent intent = new Intent(SC024CHATActivity.this, AudioPlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("INTENT_EXTRA_KEY_AUDIO_FILENAME", fileName);
        intent.putExtra("INTENT_EXTRA_KEY_AUDIO_FILEPATH", filePath);
        startActivityForResult(intent, 300);
    }

    private void showFileTooLargePopup() {
        try {
            // The message shows maxFileSizeText, for example "20 MB", in the resource string's
            // placeholder.
            PopupNoti popupNoti = new PopupNoti(activity, ResourceStringUtil.replacePlaceholder(activity.getResources().getString(R.string.sc01d_file_too_large_message), maxFileSizeText));
            popupNoti.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {}
            });
            // Back cannot dismiss the popup, and its dismiss listener does nothing, so the screen
            // stays with the previous selection.
            popupNoti.setCancelable(false);
            popupNoti.show();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            getTransBoxApplicationContext().getEasyBox().lockShow();
        } catch (Exception e) { }

        try {
            getTransBoxApplicationContext().getEasyBox().unlockShow();
        } catch (Exception e) { }

        // The permission is re-checked directly rather than through grantResults, so a grant made
        // by any route reopens the chooser.
        if (PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE == requestCode) {
            boolean isGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (isGranted) {
                pickAudioFile();
            } else {
                boolean showRetryNotice = false;
                boolean isShowGotoPermission = false;
                // Only the storage permission entry is inspected; other entries in the array are
                // ignored.
                for (String permission : permissions) {
                    if (permission != null) {
                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // If the system will still show a rationale, the user can be asked
                            // again, so a retry notice is shown.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                                showRetryNotice = true;
                            } else if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                                // A denial with no rationale uses the inherited mShouldShow flag:
                                // false leads to the go-to-settings prompt, true to the retry
                                // notice.
                                if (mShouldShow == false) {
                                    isShowGotoPermission = true;
                                } else {
                                    showRetryNotice = true;
                                }
                            }
                        }
                    }
                }

                if(showRetryNotice) { // 권한을 사용자가 거부했음. 재 요청 해야함
                    // Dismissing the retry notice closes the screen, because nothing can be picked
                    // without the permission.
                    showPopupNoti(this, getResources().getString(R.string.must_permission_for_use_app2), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                } else if(isShowGotoPermission) { // 권한 설정화면으로 이동
                    isShowGotoPermission(getResources().getString(R.string.must_permission_for_use_app));
                }
            }
        } else {
            // Other request codes are handled by the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void restoreFileInfo() {
        // Both path and name must be non-null and non-empty; otherwise the label and fileSelected
        // stay as they were.
        if(audioFilePath != null && audioFileName != null && audioFilePath.equals("") == false && audioFileName.equals("") == false) {
            try {
                fileNameText.setText(getResources().getString(R.string.sc022_selected_file) + "\n" + audioFileName);
                // Unlike the chooser path, this listener reads the fields when clicked, so a later
                // selection is what gets played.
                fileNameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAudioPlayer(audioFilePath, audioFileName);
                    }
                });
                fileSelected = true;
            } catch(Exception e) {}
        }
    }
}
