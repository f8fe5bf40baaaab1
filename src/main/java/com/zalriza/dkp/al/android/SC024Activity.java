/*
 * Lets the user pick one MP3 file, shows the box options stored in the application, and starts the
 * lock work for that file. onCreate builds the views and runs updateAccountView and updateLabels.
 * 200 ms later it opens the file chooser, unless the activity is being recreated. The chosen path
 * and name live in audioFilePath/audioFileName. They are copied into the static
 * TransBoxApplication.savedAudioFilePath/Name before every jump to another screen, and cleared on
 * every exit, so a recreated instance can recover the file. Results come back through
 * onActivityResult, keyed by request code: 103 for the chooser, 11 and 9999 for settings screens,
 * 10011/10012 for the work. A successful work result stores the returned values and finishes.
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
import com.zalriza.dkp.al.android.common.popup.PopupHcTypeYourOwnText;
import com.zalriza.dkp.al.android.common.popup.PopupNoti;
import com.zalriza.dkp.al.android.sc00a.AuthSetActivity;
import com.zalriza.dkp.al.android.sc00a.AudioPlayerActivity;
import com.zalriza.dkp.al.android.transboxwork.Work00HWorkerParam;
import com.zalriza.dkp.al.android.util.ResourceStringUtil;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.work.result.Work00HResult;
import com.zalriza.dkp.al.android.work.result.Work00IResult;

import java.io.File;
import java.util.Set;

import org.apache.commons.io.FileUtils;

public class SC024Activity extends BasicAppCompatActivity {

	/**
	 * Held as a field so the anonymous listeners below can reach the activity, where a bare this
	 * would mean the listener.
	 */
	private Activity activity = this;

	/**
	 * Set in onCreate before updateLabels runs, which needs it for HTML text; also used for toasts
	 * and the app language.
	 */
	private Utility utility = null;

	private RelativeLayout loadingLayout = null;
	private ImageView typeIcon = null;
	private TextView typeLabel = null;
	private TextView expireLabel = null;
	private TextView renewLabel = null;
    private TextView stateLabel = null;
	private TextView actionLabel = null;

	// 20 MB
	private long maxFileSize = 20971520L;
	/**
	 * Fallback text only; onCreate replaces it with FileUtils.byteCountToDisplaySize(20971520),
	 * where 20971520 = 20 × 1024 × 1024 bytes, which also reads "20 MB".
	 */
	private String maxFileSizeText = "20 MB";

	/**
	 * Built during construction on the main thread, so runnables posted to it run on the UI thread
	 * and may touch views.
	 */
	private Handler handler = new Handler();

	private TextView fileLabel;
	/**
	 * True once a file within the size limit has been accepted or restored; the lock button and
	 * finishIfNoFile both depend on it.
	 */
	private boolean fileSelected = false;

	private LinearLayout typeBar = null;

	private RelativeLayout resultLayout = null;
    private RelativeLayout authLayout = null;
	private CheckBox checkBox = null;
	private ImageView infoIcon = null;
	private TextView checkLabel = null;
	private ImageView arrowIcon = null;

	private RelativeLayout warnLayout = null;
	private TextView warnLabel = null;

	/**
	 * These account values are reloaded from the application by updateAccountView; an empty string
	 * counts as "no account", but null does not.
	 */
	private String appInstallSeq = "";
	private String installSeq = "";
	private String authType = "";
	private String accountName = "";
	private String typedText = "";
	private boolean optionChecked = false;
	private boolean defaultOption = true;

	private int mode = 1;


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the file path and name go into the bundle; everything else is re-read from the
        // application when onCreate runs again.
        try {
            savedInstanceState.putString("audioFilePath", audioFilePath);
            savedInstanceState.putString("audioFileName", audioFileName);
            super.onSaveInstanceState(savedInstanceState);
        }catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Called when the activity is first created.
     */
	 boolean skipChooser = false;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null bundle means the activity is being recreated, so skipChooser keeps the
        // delayed runnable below from opening the chooser over the restored file.
        if( savedInstanceState != null ){
            skipChooser = true;

            try{
                audioFilePath   = savedInstanceState.getString("audioFilePath");
                audioFileName   = savedInstanceState.getString("audioFileName");
            }catch (Exception e){ e.printStackTrace(); }
        }else{
            skipChooser = false;
        }

        finishWhenHomePressed();

        // Must precede the findViewById calls; updateAccountView at 137 already needs the warning
        // and auth views found just above it.
        setContentView(R.layout.activity_check_input_option);

        utility = new Utility(this);

        ImageButton backArrowBtn = (ImageButton)findViewById(R.id.imageButton_backarrow);
        ImageButton cancelBtn = (ImageButton)findViewById(R.id.imageButton_cancel);
        typeIcon = (ImageView)findViewById(R.id.imageview_lockIcon);
        typeLabel = (TextView)findViewById(R.id.textview_comment);
        expireLabel = (TextView) findViewById(R.id.textview_expiTime);
        renewLabel = (TextView)findViewById(R.id.textview_renewal);
        stateLabel = (TextView)findViewById(R.id.textview_state);

        authLayout = (RelativeLayout)findViewById(R.id.relativelayout_spinner_multi_option);
        checkBox = (CheckBox)findViewById(R.id.checkbox);
        infoIcon = (ImageView)findViewById(R.id.imageview_boxicon_multi_option);
        checkLabel = (TextView)findViewById(R.id.textview_multi_select);
        arrowIcon = (ImageView)findViewById(R.id.imageview_arrow_multi_option);

        warnLayout = (RelativeLayout)findViewById(R.id.relativelayout_multi_option);
        warnLabel = (TextView)findViewById(R.id.textview_multi_warning);

        updateAccountView();

        fileLabel = (TextView)findViewById(R.id.textview_file_name);
        Button filePickBtn = (Button)findViewById(R.id.button_file_pick);
        Button locklBtn = (Button)findViewById(R.id.button_lock);
        Button faqBtn = (Button)findViewById(R.id.button_faq);
        actionLabel = (TextView)findViewById(R.id.textview_post_process);
        typeBar = (LinearLayout)findViewById(R.id.linearlayout_check_option_type_bar);

        loadingLayout = (RelativeLayout)findViewById(R.id.relativelayout_loading_frame);
        // The loading and result frames start hidden; onActivityResult shows them again when a
        // screen returns.
        loadingLayout.setVisibility(View.GONE);

        resultLayout = (RelativeLayout)findViewById(R.id.relativelayout_lock_activity_result_frame);
        resultLayout.setVisibility(View.GONE);

        try {
            maxFileSizeText = FileUtils.byteCountToDisplaySize(maxFileSize);
        }catch( Exception e ) { maxFileSizeText = "20 MB"; }

        // The back arrow is hidden, so the cancel button, the hardware back key and finish are the
        // ways out.
        backArrowBtn.setVisibility(View.INVISIBLE);

        // Cancel clears the saved file and sets easyBoxDone before finishing; finish clears the
        // statics again as well.
        cancelBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                try {
                    TransBoxApplication.savedAudioFilePath = "";
                    TransBoxApplication.savedAudioFileName = "";
                } catch (Exception e) { }
                TransBoxApplication.easyBoxDone = true;
                finish();
            }
        });

        filePickBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                pickFile();
            }
        });

        // isFileSelected shows a toast and blocks when no file is set. With the option checked,
        // onActionClick may first ask for custom text; otherwise the work starts directly.
        locklBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if( true == isFileSelected() ){
                    if( optionChecked == true ) {
                        onActionClick();
                    }else {
                        startWork();
                    }
                }
            }
        });

        // Opens AuthSetActivity with request 9999; on RESULT_OK, onActivityResult re-runs
        // updateLabels so the labels reflect any changed options.
        faqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    TransBoxApplication.savedAudioFilePath = audioFilePath;
                    TransBoxApplication.savedAudioFileName = audioFileName;
                }catch( Exception e ){ }

                Intent myIntent = new Intent(SC024Activity.this, AuthSetActivity.class);
                startActivityForResult(myIntent, 9999);
            }
        });

        // Runs after all label views and utility exist; it reads lock type, lifetime, anti-camera
        // and short-URL settings from the application.
        updateLabels();

        utility = new Utility(activity);

        if( savedInstanceState != null ){
            try{
                // Falls back to the application statics only when the bundle held no file, since
                // the bundle is written from the current fields and is never older.
                if( audioFilePath == null || audioFilePath.equals("") ){
                    audioFilePath   = TransBoxApplication.savedAudioFilePath;
                    audioFileName   = TransBoxApplication.savedAudioFileName;
                }
            }catch (Exception e){ }

            try{
                restoreFileLabel();
            }catch (Exception e){ }

            // The loading frame is shown whenever the activity is recreated.
            loadingLayout.setVisibility(View.VISIBLE);
        }else{
            try{
                // A fresh start clears the statics so a selection left by an earlier instance is
                // not picked up later by the fallback at 211.
                TransBoxApplication.savedAudioFilePath = "";
                TransBoxApplication.savedAudioFileName = "";
            }catch (Exception e){ }
        }

        // On a fresh start this opens the chooser automatically after 200 ms. On recreation it
        // only consumes skipChooser, so pickFile's own skipChooser check does not swallow a later
        // manual pick.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if( skipChooser ){
                    skipChooser = false;
                }else{
                    try {
                        pickFile();
                    }catch (Exception e){ e.printStackTrace (); }
                }
            }
        }, 200 );
    }

    /**
     * Rebuilds the account part of the screen from the application. It shows either a warning row
     * when account data is missing or the checkbox row tied to the stored account.
     */
    private void updateAccountView(){
        appInstallSeq = (((TransBoxApplication) getApplicationContext())).getHc03Seq();
        installSeq = (((TransBoxApplication) getApplicationContext())).getHcUserInstallSeq();
        authType = (((TransBoxApplication) getApplicationContext())).getHcCataContent();
        accountName = (((TransBoxApplication) getApplicationContext())).getHcUserName();
        optionChecked = (((TransBoxApplication) getApplicationContext())).getHcDefaultChk();
        defaultOption = (((TransBoxApplication) getApplicationContext())).getHcFirstChk();

        // Missing means any of the three values equals "". For example, installSeq "" shows the
        // warning even when the other two are set; a null value does not trigger it.
        if( (appInstallSeq != null && appInstallSeq.equals("")) || (installSeq != null && installSeq.equals("")) || (accountName != null && accountName.equals("")) ){
            warnLayout.setVisibility(View.VISIBLE);
            // In the warning state, both the row and its label lead to SC027Activity, so the
            // account can be set up there.
            warnLayout.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    startSc027();
                }
            } );

            warnLabel.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    startSc027();
                }
            } );

            authLayout.setVisibility(View.GONE);
            authLayout.setOnClickListener( null );

            // The checkbox is forced off and disabled. The stored default flag is saved as false
            // so it does not come back checked. The tag holds a colour id that the click handler
            // reads as the on/off state.
            checkBox.setChecked(false);
            checkBox.setTag(R.color.HS1_NON4);
            checkBox.setEnabled(false);
            checkBox.setText(checkBox.getText());
            checkBox.setTextColor((((TransBoxApplication) getApplicationContext())).getResources().getColor(R.color.HS1_NON4));
            (((TransBoxApplication) getApplicationContext())).saveHcDefaultChk(false);

            infoIcon.setBackgroundResource(R.drawable.ic_default);
            infoIcon.setOnClickListener( null );
            checkLabel.setTextColor((((TransBoxApplication) getApplicationContext())).getResources().getColor(R.color.HS1_NON4));
            checkLabel.setText("");
        }else{
            warnLayout.setVisibility(View.GONE);
            warnLayout.setOnClickListener( null );
            warnLabel.setOnClickListener( null );

            authLayout.setVisibility(View.VISIBLE);
            authLayout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    startSc027();
                }
            });

            arrowIcon.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    startSc027();
                }
            });

            checkBox.setEnabled(true);
            // For the "typeyourowntext" type the raw type name is replaced by a localized
            // entry-text label; any other type is shown in parentheses as it stands.
            if( authType != null && authType.equals("typeyourowntext") ){
                checkBox.setText(activity.getResources().getString(R.string.multi_option_text1) + "\n(" + activity.getResources().getString(R.string.work14_dialog_multi_btn_Enter_text) + ")");
            }else{
                checkBox.setText(activity.getResources().getString(R.string.multi_option_text1) + "\n(" + authType + ")");
            }
            // The on/off state is taken from the tag, not from isChecked. Tag HS1_ORG_B turns it
            // off, any other tag turns it on, and a null tag turns it off. Each click also clears
            // the first-time flag, so the default no longer applies.
            checkBox.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    ((TransBoxApplication) getApplicationContext()).saveHcFirstChk(false);
                    if (checkBox.getTag() != null) {
                        if( ((Integer) checkBox.getTag()) == R.color.HS1_ORG_B ){
                            optionChecked = false;
                            checkBox.setChecked(false);
                            checkBox.setTag(R.color.HS1_NON4);
                            checkBox.setTextColor((((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.TXT_CLOSE)));
                            ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(false);

                            checkLabel.setTextColor((((TransBoxApplication) getApplicationContext())).getResources().getColor(R.color.HS1_NON4));
                        } else { 
                            optionChecked = true;
                            checkBox.setChecked(true);
                            checkBox.setTag(R.color.HS1_ORG_B);
                            checkBox.setTextColor((((TransBoxApplication) getApplicationContext())).getResources().getColor(R.color.HS1_ORG_B));
                            ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(true);

                            checkLabel.setTextColor((((TransBoxApplication) getApplicationContext())).getResources().getColor(R.color.HS1_ORG_B));
                        }
                    }
                    else {
                        optionChecked = false;
                        checkBox.setChecked(false);
                        checkBox.setTag(R.color.HS1_NON4);
                        checkBox.setTextColor((((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.TXT_CLOSE)));
                        ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(false);

                        checkLabel.setTextColor((((TransBoxApplication) getApplicationContext())).getResources().getColor(R.color.HS1_NON4));
                    }
                }
            });

            // The stored checked value wins. Otherwise the first-time default turns the option on
            // once and saves both flags, so the next visit takes the first branch. Otherwise it
            // stays off.
            if( optionChecked == true ){
                checkBox.setChecked(true);
                checkBox.setTag(R.color.HS1_ORG_B);
                checkBox.setTextColor((((TransBoxApplication) getApplicationContext())).getResources().getColor(R.color.HS1_ORG_B));

                checkLabel.setTextColor((((TransBoxApplication) getApplicationContext())).getResources().getColor(R.color.HS1_ORG_B));
            } else if( defaultOption == true ){
                ((TransBoxApplication) getApplicationContext()).saveHcFirstChk(false);
                ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(true);

                optionChecked = true;
                checkBox.setChecked(true);
                checkBox.setTag(R.color.HS1_ORG_B);
                checkBox.setTextColor((((TransBoxApplication) getApplicationContext())).getResources().getColor(R.color.HS1_ORG_B));

                checkLabel.setTextColor((((TransBoxApplication) getApplicationContext())).getResources().getColor(R.color.HS1_ORG_B));
            } else {
                checkBox.setChecked(false);
                checkBox.setTag(R.color.HS1_NON4);
                checkBox.setTextColor((((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.TXT_CLOSE)));

                checkLabel.setTextColor((((TransBoxApplication) getApplicationContext())).getResources().getColor(R.color.HS1_NON4));
            }

            // Any failure while loading the box image is ignored and leaves infoIcon as it was.
            try{
                TransBoxUtil.loadBoxImageFromActivity( this, installSeq, infoIcon );
            }catch (Exception e){ }
            // Saves the file to the statics first, because leaving for SC00RActivity may let this
            // activity be recreated.
            infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        TransBoxApplication.savedAudioFilePath = audioFilePath;
                        TransBoxApplication.savedAudioFileName = audioFileName;
                    }catch( Exception e ){ }

                    Intent intent = new Intent(activity, SC00RActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("INTENT_EXTRA_KEY_INSTALL_SEQ", installSeq);
                    startActivity(intent);
                }
            });

            checkLabel.setText(accountName);
        }
    }

    /**
     * Request 11: on return onActivityResult shows the loading frame and, on RESULT_OK, rebuilds
     * this view with updateAccountView.
     */
    private void startSc027(){
        try{
            TransBoxApplication.savedAudioFilePath = audioFilePath;
            TransBoxApplication.savedAudioFileName = audioFileName;
        }catch( Exception e ){ }

        Intent myIntent = new Intent(this, SC027Activity.class);
        startActivityForResult(myIntent, 11);
    }

	@Override
	protected void onDestroy() {
        // isFinishing separates a real close from a configuration-change destroy. Only a real
        // close clears the statics; otherwise the new instance may need them.
        TransBoxApplication.easyBoxDone = true;

        boolean finishFlag = true;
        try {  finishFlag = this.isFinishing(); }catch (Exception e){ }

        if( finishFlag ){
			try {
                TransBoxApplication.savedAudioFilePath = "";
                TransBoxApplication.savedAudioFileName = "";
            }catch (Exception e){ }
		}

		super.onDestroy();
	}

	/**
	 * Opens FAQ "7" when the app language is "ko" and "11" for any other language. The action
	 * label calls it for lock type 2.
	 */
	private void openFaqOne(){
        try{
            TransBoxApplication.savedAudioFilePath = audioFilePath;
            TransBoxApplication.savedAudioFileName = audioFileName;
        }catch( Exception e ){ }

        Intent intent = new Intent(this, SC00TActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if( utility.getAppLanguage().equals("ko") ){ intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "7"); }
        else if( utility.getAppLanguage().equals("en") ){ intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "11"); }
        else{ intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "11"); }

        startActivity(intent);
    }

	/**
	 * Same as openFaqOne but with FAQ "6" for "ko" and "10" otherwise; the action label calls it
	 * for lock type 1.
	 */
	private void openFaqTwo(){
        try{
            TransBoxApplication.savedAudioFilePath = audioFilePath;
            TransBoxApplication.savedAudioFileName = audioFileName;
        }catch( Exception e ){ }

        Intent intent = new Intent(this, SC00TActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if( utility.getAppLanguage().equals("ko") ){ intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "6"); }
        else if( utility.getAppLanguage().equals("en") ){ intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "10"); }
        else{ intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "10"); }

        startActivity(intent);
    }
     
    /**
     * Closes the screen only when no file has been accepted yet, so cancelling the chooser after
     * an earlier pick keeps the screen open.
     */
    private void finishIfNoFile(){
        if( fileSelected == false ){
			TransBoxApplication.easyBoxDone = true;
            finish();
        }
    }

	@Override
    public void finish() {
        try {
            TransBoxApplication.savedAudioFilePath = "";
            TransBoxApplication.savedAudioFileName = "";
        }catch (Exception e){ }

        super.finish();
		TransBoxApplication.easyBoxDone = true;
        overridePendingTransition(0, 0);
	}

	@Override 
	public void onBackPressed() {
        // The statics are cleared here and again inside finish; the extra clear does no harm.
        try {
            TransBoxApplication.savedAudioFilePath = "";
            TransBoxApplication.savedAudioFileName = "";
        }catch (Exception e){ }

		TransBoxApplication.easyBoxDone = true;
        finish();
    }

	@Override
	protected final void onActivityResult(int requestCode, int resultCode,
			final Intent data) {

		// The outer try catches any exception from the branches below, so a bad result is printed
		// and otherwise ignored.
		super.onActivityResult(requestCode, resultCode, data);

		try{
            // Request 11 comes back from SC027Activity; the account view is rebuilt only on
            // RESULT_OK.
            if( requestCode == 11 ){
                loadingLayout.setVisibility(View.VISIBLE);
                if (Activity.RESULT_OK == resultCode) {
                    updateAccountView();
                }
            }else if( requestCode == 103){
					if (Activity.RESULT_OK == resultCode) {
						loadingLayout.setVisibility(View.VISIBLE);
						File targetFd = new File(data.getStringExtra("FileName"));

						String localPath = targetFd.getPath();

						// An empty path leaves the screen with no file, but this branch does not
						// schedule finishIfNoFile.
						if (localPath == null || localPath.equals("")) {
							fileSelected = false;
						} else {
							long size = 0;
							try {
								size = targetFd.length();
							}catch(Exception e){}

							// For example, a 25 MB file exceeds 20971520 bytes and is rejected.
							// Any earlier file stays in audioFilePath, and fileSelected is true
							// only if such a file exists. The popup then shows the limit.
							if (maxFileSize < size) {
								if (audioFilePath.equals("")) {
									fileSelected = false;
								} else {
									fileSelected = true;
								}

								showFileTooLargePopup();

							} else {
								// Takes the part after the last '/': "/sdcard/Music/a.mp3" gives
								// "a.mp3". With no slash, lastIndexOf returns -1, so the start is
								// 0 and the whole path is kept.
								final String LOCAL_FILE_NAME = localPath.substring(localPath.lastIndexOf("/") + 1, localPath.length());
								audioFilePath = localPath;
								audioFileName = LOCAL_FILE_NAME;
								fileLabel.setText(getResources().getString(R.string.word_file_1) + "\n" + LOCAL_FILE_NAME);
								// Tapping the file label plays the file just chosen; the path and
								// name are captured in this listener.
								fileLabel.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										openPlayer(localPath, LOCAL_FILE_NAME);
									}
								});
								fileSelected = true;
							}
						}
					} else {
						// When the chooser is cancelled, after 500 ms the screen closes if nothing
						// has been chosen yet. So a cancelled first pick leaves the screen.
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
			}else if(requestCode == 9999){
				// Request 9999 returns from AuthSetActivity; the option labels are redrawn only on
				// RESULT_OK.
				loadingLayout.setVisibility(View.VISIBLE);
				if (Activity.RESULT_OK == resultCode) {
					updateLabels ();
				}
        	}
            else if(requestCode == 300){
            // Nothing to do
        	}
            else if( requestCode == 10011 || requestCode == 10012 ){
                switch(resultCode) {
                    case Activity.RESULT_OK:
                    {
                        resultLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.VISIBLE);

                        String messageResult = data.getStringExtra("KEY_STRING_RESULT");

                        String tempAddress001 = "";
                        String tempAddress002 = "";
                        String accessCode = "";
                        // This local installSeq hides the field of the same name, so the values
                        // returned here never reach the field.
                        String installSeq = "";
                        String name = "";

                        // The request code decides which result class parses messageResult; both
                        // fill the same five locals.
                        switch (requestCode) {
                            case 10011: {
                                Work00HResult Work00HResult = new Work00HResult(messageResult);
                                tempAddress001 = Work00HResult.getA();
                                tempAddress002 = Work00HResult.getB();
                                accessCode = Work00HResult.getC();
                                installSeq = Work00HResult.getD();
                                name = Work00HResult.getE();
                                break;
                            }

                            case 10012:
                            {
                                Work00IResult Work00IResult = new Work00IResult(messageResult);
                                tempAddress001 = Work00IResult.getA();
                                tempAddress002 = Work00IResult.getB();
                                accessCode = Work00IResult.getC();
                                installSeq = Work00IResult.getD();
                                name = Work00IResult.getE();
                                break;
                            }
                        }

                        // A null or "0" install sequence is not stored, and neither is a null or
                        // empty name, so earlier stored values remain.
                        if(installSeq != null && installSeq.equals("0") != true) {
                            (((TransBoxApplication) getApplicationContext())).saveHcUserInstallSeq(installSeq);
                        }

                        if(name != null && name.equals("") != true ) {
                            (((TransBoxApplication) getApplicationContext())).saveHcUserName(name);
                        }

                        // Tells the receivers listening for this action that a new box exists,
                        // using Type "MYBOX_NEW".
                        Intent intent = new Intent();
                        intent.setAction("com.zalriza.dkp.al.android.each.receiver.allmybox");
                        intent.putExtra("Type", "MYBOX_NEW");
                        sendBroadcast(intent);

                        // The returned values are stored in the application. easyBoxResultReady is
                        // then set before finishing, so code reading that flag finds the values in
                        // place.
                        getTransBoxApplicationContext().setTempValues(tempAddress001, tempAddress002, accessCode);

						TransBoxApplication.easyBoxDone = true;
						TransBoxApplication.easyBoxResultReady = true;
                        finish();
                        return;
                    }

                    default: {
                        // Failed or cancelled
                        return;
                    }
                }
            }else {
				// Any other request code takes the same delayed finishIfNoFile path as a cancelled
				// chooser.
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
        }catch (Exception e){ e.printStackTrace (); }
    }

    /**
     * A pending skipChooser is consumed instead of opening the chooser. If checkPermission is not
     * true, nothing opens here; onRequestPermissionsResult calls this again once write access is
     * granted.
     */
    private final void pickFile(){
		if( skipChooser ){
			skipChooser = false;
		}else  if( checkPermission(PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE) == true ){
            try{
                // Saved before leaving because the chooser can stay open long enough for this
                // activity to be recreated.
                TransBoxApplication.savedAudioFilePath = audioFilePath;
                TransBoxApplication.savedAudioFileName = audioFileName;
            }catch( Exception e ){ }

            try{
				Intent myIntent = new Intent(activity, FileChooserActivity.class);
				// Asks the chooser to filter for the ".MP3" extension.
				myIntent.putExtra("INTENT_KEY_FILE_KIND_EXTEND", ".MP3");
				startActivityForResult(myIntent, 103);
			}catch (Exception e){ }
		}
    }

    /**
     * Rebuilds the file label and player listener from the restored fields. It acts only when both
     * path and name are non-null and non-empty, and then marks the file as selected.
     */
    private void restoreFileLabel(){
        if( audioFilePath != null && audioFileName != null && audioFilePath.equals("") != true && audioFileName.equals("") != true ){
            try{
                fileLabel.setText(getResources().getString(R.string.word_file_1) + "\n" + audioFileName);
                fileLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPlayer(audioFilePath, audioFileName);
                    }
                });
                fileSelected = true;
            }catch (Exception e){}
        }
    }

	/**
	 * The path starts as "" and the name as null; both then hold the last accepted file, or the
	 * values restored from the bundle or statics.
	 */
	private String audioFilePath = "";
	private String audioFileName;

    /**
     * Request 300 is ignored in onActivityResult. The statics are saved from the fields, not from
     * the path and name passed in.
     */
    private void openPlayer(String path, String name){
        try{
            TransBoxApplication.savedAudioFilePath = audioFilePath;
            TransBoxApplication.savedAudioFileName = audioFileName;
        }catch( Exception e ){ }

        Intent intent = new Intent(this, AudioPlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("INTENT_EXTRA_KEY_AUDIO_FILENAME", name);
        intent.putExtra("INTENT_EXTRA_KEY_AUDIO_FILEPATH", path);
        startActivityForResult(intent, 300);
    }

	
	/**
	 * The action label's old listener is dropped first. Lock types other than 1 and 2 leave the
	 * icon and bar untouched and the label with no listener.
	 */
	private void updateLabels(){
		actionLabel.setOnClickListener(null);
		switch( getTransBoxApplicationContext().getLastBoxLockType() ){
			case 2:
			{
				typeIcon.setImageResource(R.drawable.ic_cover);
				typeBar.setBackgroundColor(ContextCompat.getColor(this, R.color.HS1_ORG_B));
				utility.setHtmlTextFromResource(typeLabel, R.string.word_safe_1);
				utility.setHtmlText(actionLabel, getResources().getString(R.string.word_checkinputoption_2));
				actionLabel.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
                        openFaqOne();
					}
				});
				break;
			}
			case 1:
			{
				typeIcon.setImageResource(R.drawable.ic_cover_b);
				typeBar.setBackgroundColor(ContextCompat.getColor(this, R.color.fragmentallbox_backgroundlayout_col194));
				utility.setHtmlTextFromResource(typeLabel, R.string.word_safe_4);
				utility.setHtmlText(actionLabel, getResources().getString(R.string.word_checkinputoption_3));
				actionLabel.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
                        openFaqTwo();
					}
				});
				break;
			}
			default:
				break;
		}

		// Each lifetime code picks a wording that replaceReservedMarkOnce puts into the
		// word_option_7_2 template. A null or unknown code, like "MANUAL", shows the permanent
		// wording.
		String boxRemainingLife = getTransBoxApplicationContext().getLastLifeEnd();
		String removeStr = getResources().getString(R.string.word_option_7_2);
		if(boxRemainingLife != null) {
			if (boxRemainingLife.equals("MANUAL")) {
				String replacedString = replaceReservedMarkOnce(removeStr, getResources().getString(R.string.word_boxOption_lifetime_permanently));
				utility.setHtmlText(expireLabel, replacedString);
			} else if (boxRemainingLife.equals("1YEAR")) {
				String replacedString = replaceReservedMarkOnce(removeStr, getResources().getString(R.string.word_boxOption_lifetime_1_year));
				utility.setHtmlText(expireLabel, replacedString);
			} else if (boxRemainingLife.equals("1MONTH")) {
				String replacedString = replaceReservedMarkOnce(removeStr, getResources().getString(R.string.word_boxOption_lifetime_1_month));
				utility.setHtmlText(expireLabel, replacedString);
			} else if (boxRemainingLife.equals("1WEEK")) {
				String replacedString = replaceReservedMarkOnce(removeStr, getResources().getString(R.string.word_boxOption_lifetime_1_week));
				utility.setHtmlText(expireLabel, replacedString);
			} else if (boxRemainingLife.equals("1DAY")) {
				String replacedString = replaceReservedMarkOnce(removeStr, getResources().getString(R.string.word_boxOption_lifetime_1_day));
				utility.setHtmlText(expireLabel, replacedString);
			} else if (boxRemainingLife.equals("1HOUR")) {
				String replacedString = replaceReservedMarkOnce(removeStr, getResources().getString(R.string.word_boxOption_lifetime_1_hour));
				utility.setHtmlText(expireLabel, replacedString);
			} else if (boxRemainingLife.equals("10MIN")) {
				String replacedString = replaceReservedMarkOnce(removeStr, getResources().getString(R.string.word_boxOption_lifetime_10_min));
				utility.setHtmlText(expireLabel, replacedString);
			} else if (boxRemainingLife.equals("SOON")) {
				String replacedString = replaceReservedMarkOnce(removeStr, getResources().getString(R.string.word_boxOption_lifetime_soon));
				utility.setHtmlText(expireLabel, replacedString);
			} else {
				String replacedString = replaceReservedMarkOnce(removeStr, getResources().getString(R.string.word_boxOption_lifetime_permanently));
				utility.setHtmlText(expireLabel, replacedString);
			}
		}else{
			String replacedString = replaceReservedMarkOnce(removeStr, getResources().getString(R.string.word_boxOption_lifetime_permanently));
			utility.setHtmlText(expireLabel, replacedString);
		}

		// Only "Y" selects word_photo_box_option_4. "N", null and any other value all show
		// word_photo_box_option_3.
		String boxAntiCamera = getTransBoxApplicationContext().getAntiCamera();
		if(boxAntiCamera != null) {
			if (boxAntiCamera.equals("Y")) {
				String replacedString = getResources().getString(R.string.word_photo_box_option_4);
				utility.setHtmlText(renewLabel, replacedString);
			} else if (boxAntiCamera.equals("N")) {
				String replacedString = getResources().getString(R.string.word_photo_box_option_3);
				utility.setHtmlText(renewLabel, replacedString);
			} else {
				String replacedString = getResources().getString(R.string.word_photo_box_option_3);
				utility.setHtmlText(renewLabel, replacedString);
			}
		}else{
			String replacedString = getResources().getString(R.string.word_photo_box_option_3);
			utility.setHtmlText(renewLabel, replacedString);
		}

        // Only 1 selects word_boxOption_6; 2 and every other value show word_boxOption_5.
        int lastShortURLInclude = getTransBoxApplicationContext().getShortUrlInclude();
        if(lastShortURLInclude == 1){
            String replacedString = getResources().getString(R.string.word_boxOption_6);
            utility.setHtmlText(stateLabel, replacedString);
        }else if(lastShortURLInclude == 2){
            String replacedString = getResources().getString(R.string.word_boxOption_5);
            utility.setHtmlText(stateLabel, replacedString);
        }else{
            String replacedString = getResources().getString(R.string.word_boxOption_5);
            utility.setHtmlText(stateLabel, replacedString);
        }
	}

	/**
	 * Shows the "no file" toast as a side effect whenever it returns false.
	 */
	private boolean isFileSelected(){
		boolean ret = true;
		if( fileSelected == false ){
			utility.showShortCenteredToast(utility.getStringResource(R.string.word_hc00_2));
			ret = false;
		}
		return ret;
	}

	private final void startWork(){
        // imageText is always "" here, so the 100-character cut never takes effect and the title
        // is empty.
        String imageText = "";
        final int IMAGE_TEXT_MAX_LENGTH = 100;
        if( IMAGE_TEXT_MAX_LENGTH < imageText.length() ){
            imageText = imageText.substring( 0, IMAGE_TEXT_MAX_LENGTH );
        }

        final Work00HWorkerParam work00H = new Work00HWorkerParam();
        work00H.title = imageText;
        work00H.summary = "";
        work00H.body = "";
        // Exactly one audio entry is sent, the accepted file, and its name doubles as the audio
        // title.
        work00H.audioNames.add(audioFileName);
        work00H.audioPaths.add(audioFilePath);
        work00H.audioTitle = audioFileName;

		// A null set simply leaves selectedApps as it is.
		final Set<String> set = getTransBoxApplicationContext().loadSelectedApps();
		if (null != set) {
			for (String appName : set) {
                work00H.selectedApps.add(appName);
			}
		}
        work00H.lifeEnd = getTransBoxApplicationContext().getLastLifeEnd();
        work00H.antiCamera = getTransBoxApplicationContext().getAntiCamera();

        // Account fields are attached only when the option is checked and the account is complete.
        // typedText is used once and then reset, so the next run does not resend it.
        if( optionChecked == true ){
        	if( (appInstallSeq != null && appInstallSeq.equals("") == true ) || ( installSeq != null && installSeq.equals("") == true) || (accountName != null && accountName.equals("") == true) );
        	else {
                work00H.hc03Seq = appInstallSeq;
                work00H.hcUserInstallSeq = installSeq;
                work00H.hcUserName = accountName;
                work00H.hcCustomText = typedText;
                typedText = "";
        	}
        }

		// Lock type decides the request code that onActivityResult later uses to pick a result
		// parser; other lock types start nothing.
		switch( getTransBoxApplicationContext().getLastBoxLockType() ){
			case 2:
			{
				doTransBoxWork(10011, work00H);
				break;
			}
			case 1:
			{
				doTransBoxWork(10012, work00H);
				break;
			}
			default:
				break;
		}
	}

    private void showFileTooLargePopup(){
	    try {
            // The message is the word_check_input_option text with its placeholder replaced by the
            // size limit, for example "20 MB".
            final PopupNoti popup = new PopupNoti(activity,
                    ResourceStringUtil.replacePlaceholder(activity.getResources().getString(R.string.word_check_input_option),
                            maxFileSizeText));

            popup.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });

            // Not cancelable, so the popup is closed only through its own controls.
            popup.setCancelable(false);
            popup.show();
        }catch( Exception e ){ e.printStackTrace(); }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        try{ getTransBoxApplicationContext().getEasyBox().lockShow(); }catch (Exception e){}
        try{ getTransBoxApplicationContext().getEasyBox().unlockShow(); }catch (Exception e){}
        // The permission is checked again directly rather than read from grantResults. Once
        // granted, pickFile opens the chooser.
        if (PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE == requestCode) {
            boolean isPossible = false;
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                isPossible = true;
            }
            if (isPossible == true ) {
                pickFile();
            } else {
                // A true rationale means the user can still be asked, so need shows a popup that
                // finishes the screen. Otherwise a denied permission sets gotoSetting when
                // mShouldShow is false, which shows a prompt to open settings; else it also sets
                // need.
                boolean need = false;
                boolean gotoSetting = false;
                for (String str : permissions) {
                    if ((str != null) && (str.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                        boolean mShouldShowCheck = ActivityCompat.shouldShowRequestPermissionRationale(this, str);
                        if (mShouldShowCheck == true) {
                            need = true;
                        } else {
                            int check = ActivityCompat.checkSelfPermission(this, str);
                            if (check == PackageManager.PERMISSION_GRANTED) {

                            } else {
                                if (mShouldShow == false) {
                                    gotoSetting = true;
                                } else {
                                    need = true;
                                }
                            }
                        }
                    }
                }
                if (need == true) {
                    showPopupNoti(this, getResources().getString(R.string.information_no_file_permission), new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            finish();
                        }
                    });
                } else if (gotoSetting) {
                    isShowGotoPermission(getResources().getString(R.string.information_goto_file_permission));
                }
            }
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * An incomplete account skips the text popup and starts the work, which then attaches no
     * account fields. The "typeyourowntext" type asks for text first; every other type starts at
     * once.
     */
    private void onActionClick(){
        if( (appInstallSeq != null && appInstallSeq.equals("")) || ( installSeq != null && installSeq.equals("")) || (accountName != null && accountName.equals("")) ) {
           startWork();
        } else if( authType != null && authType.equals( "typeyourowntext" ) ) {
            showTypeYourOwnTextPopup();
        } else {
            startWork();
        }
    }
    
    private void showTypeYourOwnTextPopup(){
        // No clears typedText and dismisses the popup; Yes keeps the entered text and calls
        // startWork, which attaches and then resets it.
        final PopupHcTypeYourOwnText popup = new PopupHcTypeYourOwnText( activity );

        popup.setNoListener(new PopupHcTypeYourOwnText.OnClickListenerButtonNo() {
            @Override
            public void onCancel() {
                typedText = "";

                try { popup.dismiss(); }catch (Exception e){}
            }
        });

        popup.setYesListener(new PopupHcTypeYourOwnText.OnClickListenerButtonYes() {
            @Override
            public void onConfirm( String text ) {
                typedText = text;
                startWork();
            }
        });

        popup.setCancelable(true);
        // Cancelling with back or outside touch also clears typedText, so stale text is never
        // sent.
        popup.setOnCancelListener( new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                typedText = "";
            }
        } );
        // Makes the soft keyboard appear as soon as the popup shows, ready for text entry.
        popup.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        popup.show();
    }
}
