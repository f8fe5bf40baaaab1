/*
 * Runs a screen that boxes one picked audio file for a set of recipients: it opens a file chooser
 * on start, lets the user add recipient tokens and a destruction option, and on Send runs three
 * queued steps in a fixed order. GET_BOXINGTOKEN yields a boxing token, server size limits and
 * mandatory keys, and creates the AES cipher; ENCRYPT builds a request carrying the file encrypted
 * with that cipher; SET_AUTH wraps the cipher's key with RSA for the sender, each resolved
 * recipient and each mandatory key. ENCRYPT and SET_AUTH are each enqueued from onQueueResult only
 * after the step before succeeds, and the last success stores the recipients and the destruction
 * choice in TinyDB. The static TransBoxApplication xValues, yValues and zValues carry the file
 * path, file name and destruction type across screens opened from here, and are cleared on
 * leaving.
 */
package com.zalriza.dkp.al.android.x;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.Constant;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.docmulti.FileChooserActivity;
import com.zalriza.dkp.al.android.common.picload.PictureLoader;
import com.zalriza.dkp.al.android.common.popup.PopupNoti;
import com.zalriza.dkp.al.android.common.popup.PopupSelect;
import com.zalriza.dkp.al.android.common.tinydb.TinyDB;
import com.zalriza.dkp.al.android.sc00a.AudioPlayerActivity;
import com.zalriza.dkp.al.android.secure.AesCbcCrypt;
import com.zalriza.dkp.al.android.secure.RsaEcbOaepWithSha256AndMgf1Padding;
import com.zalriza.dkp.al.android.secure.ShaCrypt;
import com.zalriza.dkp.al.android.util.FileUtil;
import com.zalriza.dkp.al.android.util.ResourceStringUtil;
import com.zalriza.dkp.al.android.x.X007.ContactsCompletionView;
import com.zalriza.dkp.al.android.x.co.XProgress;
import com.zalriza.dkp.al.android.x.co.as.TokenCompleteTextView;
import com.zalriza.dkp.al.android.x.co.qt.XQueThread;
import com.zalriza.dkp.al.android.x.co.qt.XQueThreadInfoObj;
import com.zalriza.dkp.al.android.common.processdlg.WaitDlg;
import com.zalriza.dkp.al.android.x.tb01.TB01App;
import com.zalriza.dkp.al.android.x.tb01.obj.AccountKey;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0204_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_040i_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0602_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0603_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0604_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0902_2;
import com.zalriza.dkp.al.android.x.tb01.request.obj.AccountPublicKey;
import com.zalriza.dkp.al.android.x.tb01.request.obj.AccountSearch;
import com.zalriza.dkp.al.android.x.tb01.request.obj.MandatoryKeySet;
import com.zalriza.dkp.al.android.x.tb01.request.obj.ViewerBoxKeyInfoForBoxing;
import com.zalriza.dkp.al.android.x.tb01.value.BoxContentsEncryptType;
import com.zalriza.dkp.al.android.x.tb01.value.BoxContentsType;
import com.zalriza.dkp.al.android.x.tb01.value.BoxKeyOwnerType;
import com.zalriza.dkp.al.android.x.tb01.value.BoxLockType;
import com.zalriza.dkp.al.android.x.tb01.value.ContactGroupType;
import com.zalriza.dkp.al.android.x.tb01.value.EncryptType;
import com.zalriza.dkp.al.android.x.tb01.value.KeyFormType;

import java.io.File;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.spongycastle.util.encoders.Base64;

/**
 * State here is shared between UI callbacks, the delayed Handler posts and onQueueResult, so the
 * order in which fields are set matters: boxingToken, aesCrypt and mandatoryKeys come from the
 * token step and are read by the two later request builders.
 */
public class X024Activity extends XBasicAppCompatActivity {

	/**
	 * Set by each request method just before it enqueues, and passed to handleServerResult, so an
	 * error is reported under the step that was enqueued last; the autocomplete filter passes the
	 * same value.
	 */
	private String requestTag = "";
	/**
	 * Filled from the EASYBOX extra through nullToEmpty, so a missing extra becomes an empty
	 * string and every equals("YES") test is null-free; "YES" makes back, close and success set
	 * TransBoxApplication.easyBoxDone instead of opening the main screen.
	 */
	private String easyBoxFlag = "";
	/**
	 * The activity itself, kept as a field so anonymous listeners and the adapter can reach it
	 * without qualifying this.
	 */
	private Activity mActivity = (Activity) this;
	private Utility utility = null;
	private XQueThread queThread = null;
	/**
	 * Becomes true in onDestroy only when the activity is really finishing; onQueueResult returns
	 * at once while it is true, so a result arriving after teardown never touches views or
	 * storage.
	 */
	private boolean mIsFinishing = false;
	/**
	 * Created while the activity is constructed, so its posts run on the thread that builds
	 * activities, the UI thread; every delayed step here goes through it.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Created in startBoxing and closed through dismissProgress; it stays null until the first
	 * Send, and dismissProgress swallows the exception a null dialog would raise.
	 */
	private XProgress progressDialog;
    /**
     * Local key-value store holding the recipient tokens and destruction choice of the last
     * successful send, read back by setupContacts and setupExpireOption on a fresh start.
     */
    private TinyDB tinyDb = null;

    // 저장된 상태에서 복원 중인지 여부
    boolean restoring = false;

    // 선택한 상대방 List
    private ArrayList<AccountSearch> selectedAccounts = null;

    // 파일선택 영역
    private TextView fileNameText = null;
    /**
     * Hidden in onCreate and shown once a chooser result arrives or a saved state is restored.
     */
    private RelativeLayout fileInfoLayout = null;

    // 상대방 자동완성 영역
    private LinearLayout contactsLayout = null;
    /**
     * Holds the recipient tokens; it is assigned only in setupContacts or setupContactsForRestore,
     * so it is null until one of them runs, and the try blocks around its uses absorb that case.
     */
    private ContactsCompletionView contactsView = null;
    /**
     * Serves server-side suggestions for contactsView; its accountList is emptied when the field
     * loses focus and its picture loader is destroyed in onDestroy.
     */
    private AutoCompleteAdapter adapter;

    // 유효기간 선택 영역
    private RelativeLayout expireLayout = null;
    /**
     * Shows the chosen destruction option; setupExpireOption, setupExpireForRestore,
     * setExpireOption and the date picker all write it.
     */
    private TextView expireText = null;
    /**
     * One of MANUAL, 3DAY, 1DAY, 1HOUR, SOON or DATE; buildSetAuthRequest maps it to lifetime
     * minutes, destroy-on-view or a fixed expire time, and it is saved in the Bundle and in
     * zValues.
     */
    private String lifeEndType = "MANUAL";
    /**
     * Set from outputA of a successful GET_BOXINGTOKEN result and passed into both the encrypt and
     * the set-auth requests, so those builders need the token step to have run first.
     */
    private String boxingToken = "";
    /**
     * Created by createCipher after each successful token step; buildEncryptRequest encrypts the
     * file with it and buildSetAuthRequest derives the key bytes to wrap from it.
     */
    private AesCbcCrypt aesCrypt = null;
    /**
     * The outputG array from the token step; buildSetAuthRequest parses each element into a box
     * key entry.
     */
    private JSONArray mandatoryKeys = null;
    /**
     * Chosen expiry in seconds, since it is multiplied by 1000 before formatDate; 0 means no date
     * picked, which validateInputs rejects when lifeEndType is DATE.
     */
    private long expireDate = 0;
    /**
     * Passed as the encryption type of every encrypt request built here.
     */
    final BoxContentsEncryptType encryptType = BoxContentsEncryptType.AES256;

    // 파일선택 정보
    private long maxFileSize = 100*1024*1024;
    /**
     * Fills the placeholder in the size warning text; it changes together with maxFileSize, so the
     * message matches the limit that was applied.
     */
    private String maxFileSizeText = "100";
    /**
     * True once a file within the limit has been accepted or restored; validateInputs blocks Send
     * without it, and leaveAfterResult leaves the screen only while it is false.
     */
    private boolean fileSelected = false;
    /**
     * An empty string means no file; buildEncryptRequest returns null in that case, and the
     * chooser result handler uses it to tell whether an earlier file is still held.
     */
    private String audioFilePath = "";
    private String audioFileName;
    private LinearLayout sizeWarningLayout = null;
    /**
     * Made visible while the destruction-option popup is open and hidden by each choice, by Cancel
     * and by the popup's cancel listener.
     */
    private RelativeLayout popupLayout = null;
    private int requestCount = 1;

    /**
     * Shown only around the clearing of all recipient tokens.
     */
    private WaitDlg waitDialog = null;

    /**
     * Newline-separated keywords of group tokens whose member lookup returned no accounts; it does
     * not block the send and is shown as a toast after SET_AUTH succeeds.
     */
    private String notFoundAccounts = "";
    /**
     * Byte length above which buildEncryptRequest encrypts file-to-file instead of in memory;
     * onCreate picks the value by SDK level.
     */
    private long systemMaxSize = 104857600L;
    /**
     * Used only to fill the message for error W01060302; reloaded or replaced by the token step.
     */
    private long tokenMaxSize = 0;
    /**
     * Nonzero values become maxFileSize; also fills the message for error W01060303.
     */
    private long warningMaxSize = 0;
    /**
     * Loaded through getStorageSizeMax and refreshed from outputD; it is the second operand of the
     * storage check in the token step and the first placeholder of the storage limit message.
     */
    private long minSizeLimit = 0;
    /**
     * Loaded through getStorageSizeUse and refreshed from outputE; the token step stops the send
     * when this reaches minSizeLimit and both are nonzero.
     */
    private long maxSizeLimit = 0;
    /**
     * Loaded through getBoxLifeTimeMinuteMax and refreshed from outputF; formatted with
     * formatDaysHours for the W01060404 message.
     */
    private long sizeLimitNotice = 0;

    // ON SAVE INSTANCE STATE
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // Only the file and the destruction type are saved; expireDate and the tokens are not, so
        // a restored DATE choice comes back without its date.
        try {
            // The three keys must stay equal to the ones read in onCreate, or a restore loses the
            // picked file and option.
            savedInstanceState.putString("mAudioFilePath", audioFilePath);
            savedInstanceState.putString("mAudioFileName", audioFileName);
            savedInstanceState.putString("mLifeEndType", lifeEndType);
            // Always call the superclass so it can save the view hierarchy state
            super.onSaveInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A non-null Bundle marks a recreation; restoring then suppresses the automatic file
		// chooser once, either in openFileChooser or in the delayed runnable at the end of
		// onCreate.
		super.onCreate(savedInstanceState);

        if (savedInstanceState != null){
            restoring = true;
            try {
                // These reads may be replaced a few steps later by the static xValues, yValues and
                // zValues when zValues is non-empty.
                audioFilePath = savedInstanceState.getString("mAudioFilePath");
                audioFileName = savedInstanceState.getString("mAudioFileName");
                lifeEndType = savedInstanceState.getString("mLifeEndType");
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else {
            restoring = false;
        }

        enableCloseDialog();
        setContentView(R.layout.activity_x024);

		/**************************************************************************
		 * 사용할 변수 선언
		 **************************************************************************/
		utility = new Utility(mActivity);
		// The queue delivers results back through onQueueResult; onDestroy stops and cancels it.
		queThread = new XQueThread(mActivity, mActivity.getApplicationContext());
        tinyDb = new TinyDB(mActivity);

		/**************************************************************************
		 * 콜백으로 넘어온 인텐트 정보 저장 (CLOSE, BACK 버튼 동작을 체크하기 위함)
		 **************************************************************************/
		easyBoxFlag = utility.nullToEmpty(getIntent().getStringExtra("EASYBOX"));

		/**************************************************************************
		 * 전역 변수에서 저장할 항목 불러오기
		 **************************************************************************/
        tokenMaxSize = Long.parseLong(((TransBoxApplication)getApplicationContext()).getBoxSizeMax());
        // Long.parseLong needs each stored value to be a decimal string; after a successful token
        // step onQueueResult overwrites these fields with the server's values and saves them back.
        warningMaxSize = Long.parseLong(((TransBoxApplication)getApplicationContext()).getBoxDataSizeMax());
        minSizeLimit = Long.parseLong(((TransBoxApplication)getApplicationContext()).getStorageSizeMax());
        maxSizeLimit = Long.parseLong(((TransBoxApplication)getApplicationContext()).getStorageSizeUse());
        sizeLimitNotice = Long.parseLong(((TransBoxApplication)getApplicationContext()).getBoxLifeTimeMinuteMax());

        // A zero warningMaxSize keeps the default limit; otherwise byteCountToDisplaySize makes
        // the text, for example 104857600 bytes gives "100 MB", since commons-io rounds down to
        // whole units.
        if (warningMaxSize != 0){
            maxFileSize = warningMaxSize;
            maxFileSizeText = FileUtils.byteCountToDisplaySize(warningMaxSize);
        }

        // The in-memory encryption threshold steps down with the SDK level; for example API 21 or
        // 22 gets 104857600 and API 19 or 20 gets 73400320, while anything older than 19 gets the
        // smallest value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            systemMaxSize = 157286400L;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            systemMaxSize = 104857600L;
        } else if (Build.VERSION.SDK_INT >= 19){
            systemMaxSize = 73400320L;
        } else {
            systemMaxSize = 52428800L;
        }

		/**************************************************************************
		 * 컨트롤 선언
		 **************************************************************************/
		ImageButton imgbtnBack = (ImageButton) this.findViewById(R.id.imgbtn_pridlgx_back);
		ImageButton imgbtnClose = (ImageButton) this.findViewById(R.id.imgbtn_pridlgx_close);
        fileNameText = (TextView)findViewById(R.id.textview_x024_filename);
        Button btnAttach = (Button)findViewById(R.id.btn_x024_attach);
        Button btnSend = (Button)findViewById(R.id.btn_x024_send);
        sizeWarningLayout = (LinearLayout)findViewById(R.id.layout_x024_sizewarning);
        fileInfoLayout = (RelativeLayout)findViewById(R.id.layout_x024_fileinfo);
        // Both areas start hidden; a chooser result or a restore shows the file area, and
        // showExpirePopup shows the popup area.
        fileInfoLayout.setVisibility(View.GONE);
        popupLayout = (RelativeLayout)findViewById(R.id.layout_x024_popup);
        popupLayout.setVisibility(View.GONE);
        contactsLayout = (LinearLayout)mActivity.findViewById(R.id.contact_linearlayout);

		/**************************************************************************
		 * BACK 버튼 컨트롤
		 **************************************************************************/
        if(easyBoxFlag.equals("YES")) {
            imgbtnBack.setVisibility(View.INVISIBLE);
        }else{
            imgbtnBack.setVisibility(View.VISIBLE);
            imgbtnBack.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Clearing the statics first keeps a later recreation from restoring this
                        // file; finish clears them again.
                        TransBoxApplication.xValues = "";
                        TransBoxApplication.yValues = "";
                        TransBoxApplication.zValues = "";
                    } catch (Exception e) {}
                    openMain();
                    finish();
                }
            });
        }

		/**************************************************************************
		 * CLOSE 버튼 컨트롤
		 **************************************************************************/
        if(easyBoxFlag.equals("YES")) {
            // In easy box mode closing only marks easyBoxDone before finishing, while the other
            // mode calls finishTask instead of finish.
            imgbtnClose.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        TransBoxApplication.xValues = "";
                        TransBoxApplication.yValues = "";
                        TransBoxApplication.zValues = "";
                    } catch (Exception e){}
                    TransBoxApplication.easyBoxDone = true;
                    finish();
                }
            });
        } else {
            imgbtnClose.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        TransBoxApplication.xValues = "";
                        TransBoxApplication.yValues = "";
                        TransBoxApplication.zValues = "";
                    } catch (Exception e) {}
                    finishTask();
                }
            });
        }

        btnAttach.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFileChooser();
            }
        });

        btnSend.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendClick();
            }
        });

        // The file, name and destruction type are stored in the statics before X018Activity opens
        // so a recreation of this screen while it is in front can restore them.
        Button btnAccountList = (Button)mActivity.findViewById(R.id.btn_x024_accountlist);
        btnAccountList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    TransBoxApplication.xValues = audioFilePath;
                    TransBoxApplication.yValues = audioFileName;
                    TransBoxApplication.zValues = lifeEndType;
                } catch(Exception e){}
                try {
                    ((TransBoxApplication) getApplicationContext()).saveSelectedAddressList(null);
                } catch(Exception e){}
                Intent intent = new Intent(mActivity, X018Activity.class);
                intent.putExtra("CONTACTGROUPTYPE", ContactGroupType.ALL.getCode());
                startActivityForResult(intent, 10);
            }
        });

        // The wait dialog is started, the UI thread sleeps 200 ms, then every token is cleared and
        // the dialog dismissed; any failure in showing or dismissing the dialog is ignored.
        Button btnAllRemove = (Button)mActivity.findViewById(R.id.btn_x024_allremove);
        btnAllRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    waitDialog = new WaitDlg(mActivity, "");
                    waitDialog.setOwner(waitDialog);
                    waitDialog.start();
                } catch(Exception e){}
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
                contactsView.clear();
                try {WaitDlg.dismissAndQuitNoContext(waitDialog); }catch(Exception e){}
            }
        });

        // On restore, the static xValues, yValues and zValues, when set, override the Bundle values
        // read above. Every screen this activity opens stores the current path, name and type there
        // first.
        if(savedInstanceState != null) {
            try {
                if (TransBoxApplication.zValues != null && !TransBoxApplication.zValues.equals("")) {
                    audioFilePath = TransBoxApplication.xValues;
                    audioFileName = TransBoxApplication.yValues;
                    lifeEndType = TransBoxApplication.zValues;
                }
            } catch(Exception e){}
            try {
                // Unlike setupContacts, the restore variants do not reload tokens from TinyDB, and
                // the expire text comes from the restored lifeEndType instead of the stored key.
                setupContactsForRestore();
                setupExpireForRestore();
            } catch(Exception e){}
            try {
                restoreAudioFileView();
            } catch(Exception e){}
            // The file area is shown on every restore, even when no file path came back.
            fileInfoLayout.setVisibility(View.VISIBLE);
        } else {
            // A fresh start clears values left by an earlier visit, so they cannot override the
            // Bundle of a later recreation.
            try {
                TransBoxApplication.xValues = "";
                TransBoxApplication.yValues = "";
                TransBoxApplication.zValues = "";
            } catch(Exception e){}
            try {
                // Both setups share one try, so an exception from setupContacts also skips
                // setupExpireOption and leaves lifeEndType at MANUAL.
                setupContacts();
                setupExpireOption();
            } catch(Exception e){}
        }

        // After 200 ms a fresh start opens the chooser; on a restore the runnable only resets
        // restoring, so no chooser appears over the restored screen.
        mHandler.postDelayed(new Runnable(){
            @Override
            public void run(){

                if (restoring){
                    restoring = false;
                } else {
                    try {
                        openFileChooser();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }, 200);
	}

    // ON RESUME
    @Override
    protected void onResume() {
        // Tokens are redrawn each time the screen returns, for example after the contact list or
        // player screen; a null contactsView throws inside the try and is ignored.
        super.onResume();

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {

                    contactsView.redrawTokens();

                } catch (Exception e){}

            }
        });
    }

    // ON BACKKEY PRESSED
    @Override
    public void onBackPressed() {

        // Back clears the statics, then either marks easyBoxDone or opens the main screen, and
        // finishes in both cases.
        try {
            TransBoxApplication.xValues = "";
            TransBoxApplication.yValues = "";
            TransBoxApplication.zValues = "";
        } catch (Exception e){}

        if (easyBoxFlag.equals("YES")){
            TransBoxApplication.easyBoxDone = true;
        } else {
            openMain();
        }
        finish();
    }

	/*******************************************************************************
	 * 자동완성 영역 설정
	 ******************************************************************************/
    private void setupContacts() {

        // Duplicates are refused by the view, but validateInputs still checks names, since
        // different token objects can share a name.
        contactsView = (ContactsCompletionView)findViewById(R.id.searchView);
        contactsView.allowDuplicates(false);
        adapter = new AutoCompleteAdapter(this, R.layout.activity_x024_customviewlayout);
        contactsView.setAdapter(adapter);
        contactsView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);

        // When focus leaves, the suggestion list is replaced by an empty one, so the next getCount
        // reads zero until a new filter result is published.
        contactsView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                adapter.accountList = new ArrayList<AccountSearch>();
                            } catch (Exception e){}
                        }
                    });
                }
            }
        });

        // From ACTION_DOWN to ACTION_UP the parent is asked not to intercept, so a scrolling
        // container does not steal drags from the token field; the event is forwarded to the view
        // itself and true is returned so no other handler sees it.
        contactsView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                v.onTouchEvent(event);
                return true;
            }
        });

        // The tokens saved by the last successful SET_AUTH are added back; getListObject returns a
        // raw list, so each entry is cast to AccountSearch, and any failure leaves the field
        // empty.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // 저장된 리스트 불러와서 토큰으로 추가
                    ArrayList savedList = tinyDb.getListObject(Constant.tinySavedAuthListKey, AccountSearch.class);
                    ArrayList<AccountSearch> selectedList = new ArrayList<AccountSearch>();
                    for (Object obj : savedList) {
                        selectedList.add((AccountSearch)obj);
                    }
                    if (selectedList.size() > 0){
                        for (int ii = 0; ii < selectedList.size(); ii++) {
                            AccountSearch ac = selectedList.get(ii);
                            contactsView.addObject(ac);
                        }
                    }

                } catch (Exception e){}
            }
        });

    }

    // 유효기간 옵션 설정
    private void setupExpireOption(){
        // Restores the destruction option of the last successful send from TinyDB: a known name
        // sets that type, an empty string keeps the MANUAL default, and any other value is read as
        // a date in seconds.
        expireLayout = (RelativeLayout) mActivity.findViewById(R.id.relative_x024_expire_event);
        expireLayout.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExpirePopup();
            }
        });
        expireText = (TextView)mActivity.findViewById(R.id.textview_x024_validityvalue);

        String savedDestructionTypeKey = tinyDb.getString(Constant.tinySavedDestructionTypeKey);
        if (savedDestructionTypeKey != null) {
            // Each named type resets expireDate to 0; the stored "DATE" name in particular leaves
            // no date, so validateInputs will ask for one before Send.
            if (savedDestructionTypeKey.equals("MANUAL")) {
                // 수동 삭제
                lifeEndType = savedDestructionTypeKey;
                expireDate = 0;
                expireText.setText(getResources().getString(R.string.name_manual_destruction));
            } else if (savedDestructionTypeKey.equals("3DAY")) {
                // 3일후 파기
                lifeEndType = savedDestructionTypeKey;
                expireDate = 0;
                expireText.setText(getResources().getString(R.string.name_three_day_destruction));
            } else if (savedDestructionTypeKey.equals("1DAY")) {
                // 하루 후 파기
                lifeEndType = savedDestructionTypeKey;
                expireDate = 0;
                expireText.setText(getResources().getString(R.string.name_one_day_destruction));
            } else if (savedDestructionTypeKey.equals("1HOUR")) {
                // 한시간 후 파기
                lifeEndType = savedDestructionTypeKey;
                expireDate = 0;
                expireText.setText(getResources().getString(R.string.name_one_hour_destruction));
            } else if (savedDestructionTypeKey.equals("SOON")) {
                // 조회 즉시 파기
                lifeEndType = savedDestructionTypeKey;
                expireDate = 0;
                expireText.setText(getResources().getString(R.string.name_soon_destruction));
            } else if (savedDestructionTypeKey.equals("DATE")) {
                lifeEndType = savedDestructionTypeKey;
                expireDate = 0;
                expireText.setText(getResources().getString(R.string.name_date_destruction));
            } else if (savedDestructionTypeKey.equals("")) {
                /* NO-OP */
            } else {
                // 날짜지정
                lifeEndType = "DATE";
                expireDate = Long.parseLong(savedDestructionTypeKey);
                expireText.setText(((TransBoxApplication)getApplicationContext()).formatDate(expireDate * 1000));
            }
        }
    }

    /**************************************************************************
     * onDestroy
     **************************************************************************/
	@Override
    protected void onDestroy() {

        // Teardown order: stop and cancel the queue so no further results arrive, destroy the
        // adapter's picture loader, clear the app's selected address list, and only when truly
        // finishing clear the statics and the temp directory.
        if(easyBoxFlag.equals("YES")) {
            TransBoxApplication.easyBoxDone = true;
        }

        try {
            queThread.stop();
        } catch (Exception e) {
        }
        try {
            queThread.cancel();
        } catch (Exception e) {
        }
        try {adapter.pictureLoader.destroy();} catch(Exception e) {}
        try {
            ((TransBoxApplication) getApplicationContext()).saveSelectedAddressList(null);
        } catch(Exception e){}
        boolean isFinish = false;
        try {
            // An exception from isFinishing is treated as finishing, so cleanup runs rather than
            // being skipped.
            isFinish = isFinishing();
        } catch (Exception ex) { isFinish = true; }

        if (isFinish) {
            // This makes onQueueResult ignore any result delivered after this point.
            mIsFinishing = true;
            try {
                TransBoxApplication.xValues = "";
                TransBoxApplication.yValues = "";
                TransBoxApplication.zValues = "";
            } catch(Exception e){}
            try {
                // Removes temporary files such as the encrypted copy built for large files; it
                // runs only when finishing, since a configuration change keeps the screen's work.
                utility.clearTempDir();
            } catch (Exception exx) {
            }
        }
        super.onDestroy();
    }

	/**
	 * Leaves the screen only while no file is selected; it runs 500 ms after a cancelled chooser,
	 * a dismissed size warning or an unmatched request code, and does nothing when a file is
	 * already held.
	 */
	private void leaveAfterResult() {
        if (!fileSelected){
            if (easyBoxFlag.equals("YES")){
                TransBoxApplication.easyBoxDone = true;
            } else {
                openMain();
            }
            finish();
        }
    }

    /**************************************************************************
     * finish
     **************************************************************************/
    @Override
    public void finish() {

        // The statics are cleared before super.finish so no screen reads this file afterwards.
        try{
            TransBoxApplication.xValues = "";
            TransBoxApplication.yValues = "";
            TransBoxApplication.zValues = "";
        }catch(Exception e){}

        super.finish();

        if(easyBoxFlag.equals("YES")) {
            TransBoxApplication.easyBoxDone = true;
        }

        // Called after super.finish, as the platform requires, so the closing animation is
        // suppressed.
        overridePendingTransition(0, 0);
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            switch (requestCode) {
                case 300:
                    return;

                case 105: // 파일선택
                    try {
                        if (Activity.RESULT_OK == resultCode) {
                            fileInfoLayout.setVisibility(View.VISIBLE);
                            // A missing FileName extra makes new File throw NullPointerException,
                            // which the inner catch prints and nothing else changes.
                            File file = new File(data.getStringExtra("FileName"));
                            final String path = file.getPath();
                            if (path == null || path.equals("")) {
                                fileSelected = false;
                                return;
                            }
                            // 파일길이 구함
                            long fileSize = 0;
                            try {
                                fileSize = file.length();
                            } catch(Exception e){}
                            // With the default limit of 100*1024*1024 bytes, a file of 104857601
                            // bytes is refused; fileSelected stays true only if an earlier file is
                            // still in audioFilePath, so the warning's dismissal leaves the screen
                            // only when none was kept.
                            if (maxFileSize < fileSize) {
                                if (!audioFilePath.equals("")){
                                    fileSelected = true;
                                } else {
                                    fileSelected = false;
                                }
                                showSizeWarning();
                                return;
                            }
                            // The name is the text after the last slash; a path with no slash
                            // gives lastIndexOf -1, so the whole path becomes the name.
                            int lastQ = path.lastIndexOf("/");
                            final String fileName = path.substring(lastQ + 1, path.length());
                            // 일단 저장
                            audioFilePath = path;
                            audioFileName = fileName;
                            // 파일명 갱신 및 리스너 등록
                            fileNameText.setText(fileName);
                            // Tapping the name plays the file that was just accepted, through
                            // playAudio.
                            fileNameText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    playAudio(path, fileName);
                                }
                            });
                            fileSelected = true;
                        } else {
                            // A cancelled chooser waits 500 ms and leaves the screen only if no
                            // file was chosen before.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        leaveAfterResult();
                                    } catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }, 500);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;

                case 10: // 연락처선택
                    try {
                        // Tokens are not read from data; restoreSelectedAccounts takes them from
                        // the app's selected address list, which the list button cleared before
                        // opening the picker.
                        if (Activity.RESULT_OK == resultCode) {
                            if (data != null){
                                restoreSelectedAccounts();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return;

                default: {
                    // Any other request code, for example one used by inherited code, also
                    // schedules leaveAfterResult after 500 ms.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                leaveAfterResult();
                            } catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }, 500);
                    return;
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 유효성 체크
     */
    private boolean validateInputs(){

        // Checks run in order and the first failure shows its message and returns false: file,
        // date set, date not passed, token shapes, duplicate names, the sender's own id.
        if (!fileSelected){
            utility.showShortCenteredToast(utility.getStringResource(R.string.string_transbox_error_xform_invalid_filepath));
            return false;
        }

        // 유효기간이 지정이면 날짜 체크
        if (lifeEndType.equals("DATE") && expireDate <= 0){
            // A DATE choice with no picked date shows the date-destruction label as the hint.
            utility.showShortCenteredToast(utility.getStringResource(R.string.name_date_destruction));
            return false;
        }

        // 유효기간이 지정이고 현재날짜 이전이면
        if (lifeEndType.equals("DATE") && expireDate > 0 && utility.isNotBefore(expireDate)) {
            utility.showShortCenteredToast(mActivity.getResources().getString(R.string.string_transbox_error_service_w01040202));
            return false;
        }

        // 대상자가 없으면
        if (contactsView.getObjects().size() <= 0) {
            return true;
        }else{
            boolean isGood = false;
            for (AccountSearch obj : contactsView.getObjects()) {
                String id = obj.getName();
                long uid = obj.getMinSeq();
                // A minSeq of -1 marks a free-typed token, which must match the email pattern; a
                // non-email like "abc" stops the loop with the lack-email message, and a -1 token
                // without a name gets the lack-account message.
                if (id != null && uid == -1) {
                    if (Patterns.EMAIL_ADDRESS.matcher(id).matches()) {
                        isGood = true;
                    } else {
                        utility.showShortCenteredToast(utility.getStringResource(R.string.string_transbox_error_lack_email));
                        isGood = false;
                        break;
                    }
                } else if (uid == -1){
                    utility.showShortCenteredToast(utility.getStringResource(R.string.string_transbox_error_lack_account));
                    isGood = false;
                    break;
                } else {
                    isGood = true;
                }
            }
            // Each name is compared with the names before it, so tokens a, b, a give "a\n", and
            // the trailing newline is cut before the notice is shown.
            if (isGood) {
                String duplicated = "";
                String me = "";
                try {
                    me = ((TransBoxApplication)getApplicationContext()).requireUserId();
                } catch (Exception e){}
                List<String> tmpList = new ArrayList<String>();
                for (AccountSearch obj : contactsView.getObjects()) {
                    if (tmpList.contains(obj.getName())){
                        duplicated = duplicated + obj.getName() + "\n";
                    }
                    tmpList.add(obj.getName());
                }
                if (!duplicated.equals("")) {
                    duplicated = duplicated.substring(0, duplicated.length() - 1);
                    String dupMessage = mActivity.getResources().getString(R.string.name_duplicated)+"\n\n"+duplicated;
                    showNotice(mActivity, dupMessage, null);
                    return false;
                }
                // The sender's own id among the tokens is refused; if requireUserId throws, me
                // stays "" and only a token named "" would match.
                if (tmpList.contains(me)) {
                    String dupMessage = mActivity.getResources().getString(R.string.name_me_duplicated)+"\n\n"+me;
                    showNotice(mActivity, dupMessage, null);
                    return false;
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**************************************************************************
     * 박싱 시작
     **************************************************************************/
    private final void onSendClick() {
        // Boxing starts only after every check in validateInputs passes.
        if (validateInputs()) {
            startBoxing();
        }
    }

	/**************************************************************************
	 * 트랜스박스함으로 이동
	 **************************************************************************/
	private final void openMain() {
		// CLEAR_TOP brings back an existing main screen instead of stacking a new one, and
		// EXCLUDE_FROM_RECENTS and NO_ANIMATION keep the switch out of recents and unanimated.
		Intent intent = new Intent(this, X010Activity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

    /**************************************************************************
     * 파일선택
     **************************************************************************/
    private final void openFileChooser() {

        // A restore consumes the restoring flag here, so only the first call after recreation is
        // skipped.
        if (restoring){
            restoring = false;
            return;
        }

        // When storage permission is missing, onRequestPermissionsResult calls this method again
        // after the grant for storageRequestCode.
        if (ensurePermission(storageRequestCode)){
            try {
                // The statics are set before leaving for the chooser so this screen can rebuild
                // its file and option if it is recreated meanwhile.
                TransBoxApplication.xValues = audioFilePath;
                TransBoxApplication.yValues = audioFileName;
                TransBoxApplication.zValues = lifeEndType;
            } catch(Exception e){}
            try {
                Intent intent = new Intent(mActivity, FileChooserActivity.class);
                intent.putExtra("INTENT_KEY_FILE_KIND_EXTEND", ".MP3_B");
                // The chooser result comes back as request code 105 with the path in the FileName
                // extra.
                startActivityForResult(intent, 105);
            } catch(Exception e){}
        }

    }

    /**************************************************************************
     * 음성파일 플레이
     **************************************************************************/
    private void playAudio(String filePath, String fileName) {

        // Saves the state in the statics for the same reason as before the chooser; the player
        // result uses request code 300, which onActivityResult ignores.
        try {
            TransBoxApplication.xValues = audioFilePath;
            TransBoxApplication.yValues = audioFileName;
            TransBoxApplication.zValues = lifeEndType;
        } catch(Exception e){}

        try {
            final Intent intent = new Intent(this, AudioPlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("INTENT_EXTRA_KEY_AUDIO_FILENAME", fileName);
            intent.putExtra("INTENT_EXTRA_KEY_AUDIO_FILEPATH", filePath);
            startActivityForResult(intent, 300);
        } catch(Exception e){}

    }

    /**
     * Not cancelable, so the dismissal listener is the only way out: it calls unsuppressReceiver,
     * then after 500 ms leaveAfterResult, which leaves only when no file is held.
     */
    private void showSizeWarning() {

        try {
            String bodyMessage = mActivity.getResources().getString(R.string.string_transbox_send_error_size_over);
            // The placeholder gets maxFileSizeText, which matches the maxFileSize that refused the
            // file.
            bodyMessage = ResourceStringUtil.replacePlaceholder( bodyMessage, maxFileSizeText);
            PopupNoti noti = new PopupNoti(mActivity, bodyMessage);
            noti.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    unsuppressReceiver();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                leaveAfterResult();
                            } catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }, 500);
                }
            });
            noti.setCancelable(false);
            noti.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // EXPIRE POPUP
    private void showExpirePopup(){

        // The six labels map in order to MANUAL, 3DAY, 1DAY, 1HOUR, SOON and DATE through select
        // listeners 1 to 6; the four empty strings fill the unused slots.
        PopupSelect select = new PopupSelect(mActivity, getResources().getString(R.string.name_manual_destruction),
                getResources().getString(R.string.name_three_day_destruction), getResources().getString(R.string.name_one_day_destruction),
                getResources().getString(R.string.name_one_hour_destruction), getResources().getString(R.string.name_soon_destruction),
                getResources().getString(R.string.name_date_destruction), "", "", "", "");

        select.setSelect1Listener(new PopupSelect.OnClickListenerSelect1Tv() {
            @Override
            public void onClickSelect1Tv() {
                // MANUAL
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setExpireOption("MANUAL");
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, 50);
                popupLayout.setVisibility(View.GONE);
            }
        });
        select.setSelect2Listener(new PopupSelect.OnClickListenerSelect2Tv() {
            @Override
            public void onClickSelect2Tv() {
                // 3DAY
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setExpireOption("3DAY");
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, 50);
                popupLayout.setVisibility(View.GONE);
            }
        });
        select.setSelect3Listener(new PopupSelect.OnClickListenerSelect3Tv() {
            @Override
            public void onClickSelect3Tv() {
                // 1DAY
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setExpireOption("1DAY");
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, 50);
                popupLayout.setVisibility(View.GONE);
            }
        });
        select.setSelect4Listener(new PopupSelect.OnClickListenerSelect4Tv() {
            @Override
            public void onClickSelect4Tv() {
                // 1HOUR
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setExpireOption("1HOUR");
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, 50);
                popupLayout.setVisibility(View.GONE);
            }
        });
        select.setSelect5Listener(new PopupSelect.OnClickListenerSelect5Tv() {
            @Override
            public void onClickSelect5Tv() {
                // SOON
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setExpireOption("SOON");
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, 50);
                popupLayout.setVisibility(View.GONE);
            }
        });
        select.setSelect6Listener(new PopupSelect.OnClickListenerSelect6Tv() {
            @Override
            public void onClickSelect6Tv() {
                // 날짜지정
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setExpireOption("DATE");
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, 50);
                popupLayout.setVisibility(View.GONE);
            }
        });
        select.setCancelListener(new PopupSelect.OnClickListenerCancelBt() {
            @Override
            public void onClickCancelBt() {
                popupLayout.setVisibility(View.GONE);
            }
        });
        select.setCancelable(false);
        select.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                popupLayout.setVisibility(View.GONE);
            }
        });
        select.show();
        // The popup area is shown after show(), and every select, Cancel and cancel path hides it
        // again.
        popupLayout.setVisibility(View.VISIBLE);
    }

    // SET EXPIRE OPTION
    private void setExpireOption(String selectOption){

        // A named option changes lifeEndType but leaves expireDate as it was; buildSetAuthRequest
        // reads expireDate only for DATE, so an old date has no effect.
        if (selectOption.equals("MANUAL")){
            // 삭제안함
            lifeEndType = selectOption;
            expireText.setText(getResources().getString(R.string.name_manual_destruction));
        } else if (selectOption.equals("3DAY")){
            // 3일후 파기
            lifeEndType = selectOption;
            expireText.setText(getResources().getString(R.string.name_three_day_destruction));
        } else if (selectOption.equals("1DAY")){
            // 하루후 파기
            lifeEndType = selectOption;
            expireText.setText(getResources().getString(R.string.name_one_day_destruction));
        } else if (selectOption.equals("1HOUR")){
            // 1시간후 파기
            lifeEndType = selectOption;
            expireText.setText(getResources().getString(R.string.name_one_hour_destruction));
        } else if (selectOption.equals("SOON")){
            // 조회즉시 파기
            lifeEndType = selectOption;
            expireText.setText(getResources().getString(R.string.name_soon_destruction));
        } else if (selectOption.equals("DATE")){
            // 날짜지정
            showDatePicker();
        }
    }

    // SHOW DATE PICKER
    private void showDatePicker(){
        // The picker starts on today's date; monthOfYear from the callback is zero-based and is
        // passed to ymdToUnixTime unchanged.
        final Calendar calendar = Calendar.getInstance();
        int y = calendar.get(Calendar.YEAR);
        int m= calendar.get(Calendar.MONTH);
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePicker = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // The result is in seconds, so it is multiplied by 1000 before formatDate, the
                // same as in setupExpireOption.
                long tmpUnixtime = utility.ymdToUnixTime(year, monthOfYear, dayOfMonth);
                if (utility.isNotBefore(tmpUnixtime)){
                    utility.showShortCenteredToast(mActivity.getResources().getString(R.string.string_transbox_error_service_w01040202));
                } else {
                    lifeEndType = "DATE";
                    expireDate = tmpUnixtime;
                    expireText.setText(((TransBoxApplication)getApplicationContext()).formatDate(expireDate * 1000));
                }
            }
        }, y, m, d);
        datePicker.show();
    }

    /**
     * 박스 시작
     */
    private void startBoxing(){
        // The progress dialog gets cancelListener, so cancelling it during boxing closes the
        // dialog and the screen.
        progressDialog = XProgress.createProgress(mActivity, mActivity.getResources().getString(R.string.name_wait), "", false, true, cancelListener);
        requestBoxingToken();
    }

    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // After 100 ms the dialog is dismissed and the screen finished; onDestroy then stops
            // the queue so the pending step's result is dropped.
            mHandler.postDelayed(new Runnable(){
                @Override
                public void run(){
                    try{
                        dismissProgress();
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                    try {
                        finish();
                    } catch (Exception e) {}
                }
            },100);
        }
    };

    /**
     * 박스 토큰 요청
     */
    private void requestBoxingToken() {
        // The tag is set before enqueue so an error in this step is reported as GET_BOXINGTOKEN;
        // the token result in onQueueResult enqueues ENCRYPT.
        requestTag = "GET_BOXINGTOKEN";
        try {
            XQueThreadInfoObj info = new XQueThreadInfoObj();
            info.setTargetName("X024Activity");
            info.setAction( "GET_BOXINGTOKEN" );
            info.target = X024Activity.this;
            queThread.enqueue(info);
        } catch (Exception e) {}
    }

    /**
     * 데이터 암호화 요청
     */
    private void requestEncrypt() {
        // Called from onQueueResult after the token step succeeds; its result enqueues SET_AUTH.
        requestTag = "ENCRYPT";
        try {
            XQueThreadInfoObj info = new XQueThreadInfoObj();
            info.setTargetName("X024Activity");
            info.setAction( "ENCRYPT" );
            info.target = X024Activity.this;
            queThread.enqueue(info);
        } catch (Exception e) {}
    }

    /**
     * 데이터 권한등록 요청
     */
    private void requestSetAuth() {
        // Called from onQueueResult after the encrypt step succeeds; its result finishes the send.
        requestTag = "SET_AUTH";
        try {
            XQueThreadInfoObj info = new XQueThreadInfoObj();
            info.setTargetName("X024Activity");
            info.setAction( "SET_AUTH" );
            info.target = X024Activity.this;
            queThread.enqueue(info);
        } catch (Exception e) {}
    }

    /**
     * 박스 토큰 생성 파라미터
     */
    public final RequestService01_0602_0 buildTokenRequest(final XQueThreadInfoObj info) throws Exception {
        // Asks for a boxing token for the current user name, with keys in modulus and exponent
        // form; onQueueResult reads the reply from the same request type under GET_BOXINGTOKEN.
        return  new RequestService01_0602_0(
                ((TransBoxApplication)getApplicationContext()).requireUserName(),
                KeyFormType.MODULUS_N_EXPONENT
        );
    }

    /**
     * 데이터 암호화 파라미터
     */
    public final RequestService01_0603_0 buildEncryptRequest(final XQueThreadInfoObj info) throws Exception {

        // Returns null when no file path is held; otherwise the file's length picks between
        // file-to-file and in-memory encryption.
        if (audioFilePath != null && !audioFilePath.equals("")) {

            File file = new File(audioFilePath);

            // Above systemMaxSize the file is encrypted into a temp bin file and the request gets
            // that path with a null hash; the temp file is deleted right after the request object
            // is built.
            if (file.length() > systemMaxSize) {
                // 스마트폰 메모리로 처리할 수 없는 큰 용량은 암호화 파일 처리
                String encFile = utility.getTmpBinFilePath();

                // The plain file name goes in as UTF-8 bytes.
                byte[] fileNameBytes = file.getName().getBytes("utf-8");
                BoxContentsType fileType = BoxContentsType.AUDIO;

                aesCrypt.encryptFile(file.getPath(), encFile);

                RequestService01_0603_0 request = new RequestService01_0603_0(
                        boxingToken,
                        fileType,
                        null,
                        encryptType,
                        encFile,
                        null,
                        fileNameBytes
                );
                // 암호화 임시 파일 삭제
                utility.deleteFile(encFile);
                return request;

            } else {
                // At or below the threshold the whole file is read, encrypted in memory, and the
                // SHA-256 of the ciphertext in Base64 is sent as its hash.
                byte[] fileBytes = FileUtil.readBytes(file);
                byte[] fileNameBytes = file.getName().getBytes("utf-8");
                BoxContentsType fileType = BoxContentsType.AUDIO;
                byte[] encfileBytes = aesCrypt.encrypt(fileBytes);
                String encfileHash = ShaCrypt.sha256Base64(encfileBytes);

                return new RequestService01_0603_0(
                        boxingToken,
                        fileType,
                        encfileHash,
                        encryptType,
                        encfileBytes,
                        null,
                        fileNameBytes
                );
            }
        } else {
            return null;
        }
    }

    /**
     * 데이터 권한등록 파라미터
     */
    public final RequestService01_0604_0 buildSetAuthRequest(final XQueThreadInfoObj info) throws Exception {

        // The key bytes from the cipher are wrapped with RSA-OAEP for each viewer: first the
        // sender's own public key, then each resolved recipient, then each mandatory key.
        byte[] encryptedAESKey = RequestService01_0604_0.concat(aesCrypt);
        TB01App tb01App = ((TransBoxApplication)getApplicationContext()).getTB01App();
        AccountKey accountKeyInfo = tb01App.getKeyInfo(tb01App.getSession().userId);
        String accountId = accountKeyInfo.getAccountName();
        PublicKey publicKey = accountKeyInfo.getPublicKey();
        BoxLockType boxLockType = BoxLockType.LOCK;
        List<ViewerBoxKeyInfoForBoxing> tmpbki = new ArrayList<ViewerBoxKeyInfoForBoxing>();

        byte[] encryptedBoxKey = RsaEcbOaepWithSha256AndMgf1Padding.encrypt(encryptedAESKey, publicKey);
        // 자신을 수신자로 등록
        ViewerBoxKeyInfoForBoxing meOne = new ViewerBoxKeyInfoForBoxing();
        meOne.boxKeyId = null;
        meOne.boxUid = 0;
        meOne.itemUid = 0;
        meOne.groupUid = 0;
        meOne.keySeq = 0;
        meOne.deviceId = null;
        meOne.accountName = accountId;
        meOne.accountName = null;
        meOne.encryptType = EncryptType.RSA2048.getCode();
        meOne.encryptedKey = Base64.toBase64String(encryptedBoxKey);
        meOne.keyMemo = null;
        meOne.ownerType = BoxKeyOwnerType.fromCode(Integer.parseInt(
                ((TransBoxApplication) getApplicationContext()).requireUserToken()));

        tmpbki.add(meOne);

        // Reset on each build, so the toast after a send names only the groups found empty in this
        // send.
        notFoundAccounts = "";

        // 등록할 수신자에 중복되는 계정 있을 수 있으므로 중복 제거를 위해서 Set 사용
        Set<String> shareeName = new HashSet<String>();
        selectedAccounts = new ArrayList<AccountSearch>();

        for (final AccountSearch obj : contactsView.getObjects()) {

            // A token with minSeq other than -1 is expanded through the account lookup: limit ALL
            // searches with id 0, any other limit searches that token's minSeq as the group of
            // that type, fetching up to 10000 accounts.
            if(obj.getMinSeq() != -1) {

                String id = "";
                long objId = 0;
                ContactGroupType cgType = ContactGroupType.ALL;

                // ALL이면 ..
                if (obj.getLimit() == ContactGroupType.ALL.getCode()){
                    objId = 0;
                    cgType = ContactGroupType.ALL;
                } else {
                    objId = obj.getMinSeq();
                    cgType = ContactGroupType.fromCode(obj.getLimit());
                }

                RequestService01_0902_2 call = new RequestService01_0902_2(
                        ((TransBoxApplication)getApplicationContext()).requireUserName(),
                        -1,
                        -1,
                        10000,
                        null,
                        objId,
                        cgType
                );

                if (!call.jsonResult.isSuccess()) {
                    // A failed lookup throws with its result code appended, so the whole build
                    // stops.
                    throw new Exception("x1_01_09_02_2_" + call.jsonResult.code);
                }

                if (call.accounts.size() > 0){
                    for (int ii=0; ii<call.accounts.size(); ii++){
                        AccountSearch tmpPs = call.accounts.get(ii);
                        id = tmpPs.getName();
                        shareeName.add(id);
                    }
                } else {
                    // An empty group adds its keyword to notFoundAccounts but does not stop the
                    // build.
                    notFoundAccounts = notFoundAccounts + obj.getKeyword() + "\n";
                }

            }else{
                // A free-typed token, one with minSeq -1, is added by name and gets its key from
                // the public-key lookup below.
                shareeName.add(obj.getName());
            }

            // The original tokens, not the expanded names, are kept so that a success saves them
            // to TinyDB as the user picked them.
            selectedAccounts.add(obj);
        }

        String notFoundUsers = "";

        for (final String id : shareeName) {

            // Each unique name is looked up for a public key; names without one are collected and
            // the build throws once at the end listing all of them, so no box is keyed for only
            // some recipients.
            RequestService01_0204_0 call = new RequestService01_0204_0(
                    ((TransBoxApplication)getApplicationContext()).requireUserName(),
                    id,
                    KeyFormType.MODULUS_N_EXPONENT
            );

            if (call.accountKeyJson == null){
                notFoundUsers = notFoundUsers + id + "\n";
                continue;
            }

            AccountPublicKey apk = call.getAccountPublicKey();
            ViewerBoxKeyInfoForBoxing bki = new ViewerBoxKeyInfoForBoxing();
            bki.keySeq = apk.getKeySeq();
            bki.ownerType = apk.getOwnerType();
            bki.publicKey = apk.getPublicKey();
            bki.boxKeyId = null;
            bki.boxUid = 0;
            bki.itemUid = 0;
            bki.groupUid = 0;
            bki.encryptType = EncryptType.RSA2048.getCode();
            // Three owner types throw; the two member types fill their fields; any other value
            // passes through with the fields set above.
            switch (bki.ownerType) {
                case NON_MEMBER:
                case B2B_SA_ADK:
                case B2B_DECRYPT_TREE:
                    throw new Exception("undefined case");
                case B2C_MEMBER:
                case B2B_MEMBER:
                    bki.accountName = apk.getLabel();
                    bki.deviceId = null;
                    bki.accountName = null;
                    bki.keyMemo = null;
                    break;
            }
            // Each recipient gets the same key bytes wrapped with its own public key, in Base64.
            bki.encryptedKey = Base64.toBase64String(RsaEcbOaepWithSha256AndMgf1Padding.encrypt(encryptedAESKey, bki.publicKey));
            tmpbki.add(bki);
        }
        if (notFoundUsers.length() > 0){
            notFoundUsers = getResources().getString(R.string.string_transbox_account_no) + "\n\n" + notFoundUsers;
            throw new Exception(notFoundUsers);
        }

        /************************************************
         * 외부 수신자 키를 가져간다
         ************************************************/
        List<ViewerBoxKeyInfoForBoxing> mbki = new ArrayList<ViewerBoxKeyInfoForBoxing>();

        // Every mandatory key from the token step is parsed in modulus and exponent form and gets
        // the same wrapped key bytes, kept in a list apart from the viewers.
        for (int ii = 0; ii < mandatoryKeys.length(); ii++) {
            JSONObject mandatoryKey = mandatoryKeys.getJSONObject(ii);
            ViewerBoxKeyInfoForBoxing mbk = MandatoryKeySet.parseBoxKeyInfo(
                    KeyFormType.MODULUS_N_EXPONENT,
                    mandatoryKey
            );

            byte[] enc = RsaEcbOaepWithSha256AndMgf1Padding.encrypt(encryptedAESKey, mbk.publicKey);

            mbk.boxKeyId = null;
            mbk.boxUid = 0;
            mbk.itemUid = 0;
            mbk.groupUid = 0;
            mbk.deviceId = null;
            mbk.accountName = null;
            mbk.encryptType = EncryptType.RSA2048.getCode();
            mbk.encryptedKey = Base64.toBase64String(enc);

            mbki.add(mbk);
        }

        // 파기 조건: 기간(분), 조회 즉시 파기 여부, 지정 날짜
        long expireTime = 0;
        int lifeTimeMinute = 0;
        boolean destroyOnView = false;
        if(lifeEndType.equals("3DAY")) {
            lifeTimeMinute = 4320;
        }else if(lifeEndType.equals("1DAY")){
            lifeTimeMinute = 1440;
        } else if(lifeEndType.equals("1HOUR")) {
            lifeTimeMinute = 60;
        } else if(lifeEndType.equals("SOON")){
            destroyOnView = true;
        } else if(lifeEndType.equals("DATE")){
            expireTime = expireDate;
        }

        return new RequestService01_0604_0(
                boxingToken,
                lifeTimeMinute,
                true,
                boxLockType,
                tmpbki,
                destroyOnView,
                mbki,
                expireTime
        );
    }

    /*********************************************************************************
     * Task Listener
     *********************************************************************************/
    public void onQueueResult(final XQueThreadInfoObj info) {

        // Dispatches on target name and action; every failure is raised as an exception whose
        // message is the text to show, and the catch at the end closes the progress dialog and
        // passes that message with requestTag to handleServerResult.
        try {

            if(mIsFinishing) { return; }

            // A CLIENT_ERROR status skips the dispatch and reports the error's own message.
            if(! info.getStatus().equals( "CLIENT_ERROR") ) {
                if (info.getTargetName().equals("X024Activity")
                        && info.getAction().equals( "GET_BOXINGTOKEN" )) {
                    // BoxingToken Request
                    RequestService01_0602_0 call = (RequestService01_0602_0)info.result;
                    // On success each non-empty output from B to F replaces its field and is saved
                    // in the application; an empty one reloads the stored value, so later messages
                    // use current limits.
                    if (call.result.isSuccess()) {
                        this.boxingToken = call.outputA;
                        if (call.outputB != null && !call.outputB.equals("")){
                            tokenMaxSize = Long.parseLong(call.outputB);
                            ((TransBoxApplication)getApplicationContext()).saveBoxSizeMax(call.outputB);
                        }else{
                            tokenMaxSize = Long.parseLong(((TransBoxApplication)getApplicationContext()).getBoxSizeMax());
                        }
                        if (call.outputC != null && !call.outputC.equals("")){
                            warningMaxSize = Long.parseLong(call.outputC);
                            ((TransBoxApplication)getApplicationContext()).saveBoxSizeMax(call.outputC);
                            if (warningMaxSize != 0){
                                maxFileSize = warningMaxSize;
                                maxFileSizeText = FileUtils.byteCountToDisplaySize(warningMaxSize);
                            }
                        }else{
                            warningMaxSize = Long.parseLong(((TransBoxApplication)getApplicationContext()).getBoxDataSizeMax());
                        }
                        if (call.outputD != null && !call.outputD.equals("")){
                            minSizeLimit = Long.parseLong(call.outputD);
                            ((TransBoxApplication)getApplicationContext()).saveStorageSizeMax(call.outputD);
                        }else{
                            minSizeLimit = Long.parseLong(((TransBoxApplication)getApplicationContext()).getStorageSizeMax());
                        }
                        if (call.outputE != null && !call.outputE.equals("")){
                            maxSizeLimit = Long.parseLong(call.outputE);
                            ((TransBoxApplication)getApplicationContext()).saveStorageSizeUse(call.outputE);
                        }else{
                            maxSizeLimit = Long.parseLong(((TransBoxApplication)getApplicationContext()).getStorageSizeUse());
                        }
                        if (call.outputF != null && !call.outputF.equals("")){
                            sizeLimitNotice = Long.parseLong(call.outputF);
                            ((TransBoxApplication)getApplicationContext()).saveBoxLifeTimeMinuteMax(call.outputF);
                        }else{
                            sizeLimitNotice = Long.parseLong(((TransBoxApplication)getApplicationContext()).getBoxLifeTimeMinuteMax());
                        }
                        // When both values are nonzero and the one from outputE has reached the
                        // one from outputD, the send stops with the storage limit message, for
                        // example 100 MB and 100 MB.
                        if (maxSizeLimit != 0 && minSizeLimit != 0 &&
                                maxSizeLimit >= minSizeLimit){
                            dismissProgress();
                            String sizeLimitMessage = mActivity.getResources().getString(R.string.string_transbox_error_storage_size_limit);
                            String[] params = {String.valueOf(FileUtils.byteCountToDisplaySize(minSizeLimit)), String.valueOf(FileUtils.byteCountToDisplaySize(maxSizeLimit))};
                            sizeLimitMessage = ResourceStringUtil.replacePlaceholders(sizeLimitMessage, params);
                            throw new Exception(sizeLimitMessage);
                        } else {

                            // A new cipher is made for each send, so the file and the wrapped keys
                            // of one box always share one key.
                            this.aesCrypt = createCipher();
                            this.mandatoryKeys = call.outputG;

                            requestEncrypt();
                        }
                    } else {
                        dismissProgress();
                        throw new Exception("x1_01_06_02_0_" + call.result.code);
                    }
                } else if (info.getTargetName().equals("X024Activity")
                        && info.getAction().equals( "ENCRYPT" )) {
                    // Encrypt Request
                    RequestService01_0603_0 call = (RequestService01_0603_0)info.result;
                    if (call.result.isSuccess()) {
                        requestSetAuth();
                    } else {
                        // 인코드 파일 삭제
                        dismissProgress();
                        // On failure the temp bin file of a large upload is deleted before the
                        // message is chosen.
                        utility.deleteFile(utility.getTmpBinFilePath());
                        // W01060302 and W01060303 get messages with tokenMaxSize or warningMaxSize
                        // filled in; any other code is reported with its raw code.
                        if (call.result.code != null
                                && call.result.code.equals("W01060302")) {
                            String logMessage = this.mActivity.getResources().getString(R.string.string_transbox_error_occurrence_exceeds_token_size);
                            String[] params = {FileUtils.byteCountToDisplaySize(tokenMaxSize)};
                            logMessage = ResourceStringUtil.replacePlaceholders(logMessage, params);
                            throw new Exception(logMessage);
                        }else if (call.result.code != null
                                && call.result.code.equals("W01060303")) {
                            String logMessage = this.mActivity.getResources().getString(R.string.string_transbox_error_occurrence_exceeds_box_size);
                            String[] params = {FileUtils.byteCountToDisplaySize(warningMaxSize)};
                            logMessage = ResourceStringUtil.replacePlaceholders(logMessage, params);
                            throw new Exception(logMessage);
                        }
                        throw new Exception("x1_01_06_03_0_" + call.result.code);
                    }
                } else if (info.getTargetName().equals("X024Activity")
                        && info.getAction().equals( "SET_AUTH" )) {
                    // SetAuth Request
                    RequestService01_0604_0 call = (RequestService01_0604_0)info.result;
                    if (call.result.isSuccess()) {
                        // 정상 처리된 경우 선택한 계정정보 기억 처리 시작
                        if (call.outputD != null && !call.outputD.equals("")){
                            ((TransBoxApplication)getApplicationContext()).saveStorageSizeMax(call.outputD);
                        }
                        if (call.outputE != null && !call.outputE.equals("")){
                            ((TransBoxApplication)getApplicationContext()).saveStorageSizeUse(call.outputE);
                        }
                        // Empty groups only produce a toast, posted to the main looper since this
                        // code may run off the UI thread.
                        if (notFoundAccounts != null && !notFoundAccounts.equals("")){
                            final String notFound = notFoundAccounts;
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // 구성원이 없는 그룹 안내
                                        utility.showShortCenteredToast(mActivity.getResources().getString(R.string.x_boxing_group_empty) + "\n" + notFound);
                                    } catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        // 여기서 선택한 계정리스트 기억
                        ArrayList<Object> resultList = new ArrayList<Object>();
                        // The tokens as picked are saved, so setupContacts shows them again on the
                        // next fresh start.
                        for (AccountSearch ac : selectedAccounts){
                            resultList.add(ac);
                        }
                        tinyDb.putListObject(Constant.tinySavedAuthListKey, resultList);

                        // validateInputs has already refused DATE without a positive date, so a
                        // DATE send stores its seconds value, which setupExpireOption later reads
                        // back through its final branch.
                        if (lifeEndType.equals("DATE") && expireDate >= 0) {
                            tinyDb.putString(Constant.tinySavedDestructionTypeKey, String.valueOf(expireDate));
                        } else {
                            tinyDb.putString(Constant.tinySavedDestructionTypeKey, lifeEndType);
                        }

                        // The broadcast tells listeners that one box was added.
                        Intent intent = new Intent();
                        intent.setAction("com.zalriza.dkp.al.android.each.receiver.x.manage");
                        intent.putExtra("TYPE", "MANAGE_INSERT_ONE");
                        sendBroadcast(intent);

                        // Easy box mode hands outputA and outputB to the application through
                        // setTempValues, marks the result ready and finishes; otherwise the screen
                        // for code outputA opens and this one finishes 1000 ms later.
                        if (this.easyBoxFlag.equals("YES")) {
                            ((TransBoxApplication) getApplicationContext()).setTempValues(call.outputA, call.outputB, "");
                            TransBoxApplication.easyBoxDone = true;
                            TransBoxApplication.easyBoxResultReady = true;
                            dismissProgress();
                            finish();
                        } else {
                            Intent poze_intent = new Intent(mActivity, X012Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            poze_intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", call.outputA);
                            startActivity(poze_intent);
                            mHandler.postDelayed(new Runnable(){
                                @Override
                                public void run(){
                                    try {
                                        dismissProgress();
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    try {
                                        finish();
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }, 1000);
                        }
                    } else {
                        dismissProgress();
                        // The temp bin file is removed on this failure too; W01060403 and
                        // W01060406 share the storage message, and W01060404 shows sizeLimitNotice
                        // through formatDaysHours.
                        utility.deleteFile(utility.getTmpBinFilePath());
                        if (call.result.code != null
                                && (call.result.code.equals("W01060403") || call.result.code.equals("W01060406"))) {
                            String sizeLimitMessage = mActivity.getResources().getString(R.string.string_transbox_error_storage_size_limit);
                            String[] params = {String.valueOf(FileUtils.byteCountToDisplaySize(minSizeLimit)), String.valueOf(FileUtils.byteCountToDisplaySize(maxSizeLimit))};
                            sizeLimitMessage = ResourceStringUtil.replacePlaceholders(sizeLimitMessage, params);
                            throw new Exception(sizeLimitMessage);
                        }else if (call.result.code != null
                                && call.result.code.equals("W01060404")) {
                            String ttl = mActivity.getResources().getString(R.string.string_transbox_error_duration_time_limit_less);
                            String[] params = {utility.formatDaysHours(sizeLimitNotice)};
                            ttl = ResourceStringUtil.replacePlaceholders(ttl, params);
                            throw new Exception(ttl);
                        }
                        throw new Exception("x1_01_06_04_0_" + call.result.code);
                    }
                }
            } else {
                dismissProgress();
                String msg = info.getError().getMessage();
                throw new Exception(msg);
            }
        } catch(Exception e){
            e.printStackTrace();
            dismissProgress();
            handleServerResult(mActivity, "X024Activity", requestTag, e.getMessage());
        }

    }

    // 프로그레스 닫아
    private void dismissProgress(){
        // Posted to the UI thread since results may arrive on another thread; a null or already
        // closed dialog throws inside and is ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) { /* NO_OP */ }
            }
        });
    }

    /**
     * Each entry from the app's selected address list becomes a token: an entry holding the
     * separator string after its first character splits into name and keyword, minSeq and limit;
     * any other entry becomes a token with only its name.
     */
    private void restoreSelectedAccounts(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Set<String> result = ((TransBoxApplication) getApplicationContext()).getSelectedAddressList();
                    if (result != null){
                        for (String ac : result){
                            AccountSearch account = null;
                            int lastQ = ac.lastIndexOf("ReikeqwsadiwQsaxaEndUasW");
                            // lastIndexOf above 0 needs the separator after the start, so an entry
                            // that begins with it is taken as a plain name.
                            if (lastQ > 0){
                                String[] accountParams = ac.split("ReikeqwsadiwQsaxaEndUasW");
                                account = new AccountSearch();
                                account.setName(accountParams[0]);
                                account.setKeyword(accountParams[0]);
                                account.setMinSeq(Long.parseLong(accountParams[1]));
                                account.setLimit(Integer.parseInt(accountParams[2]));
                            } else {
                                account = new AccountSearch();
                                account.setName(ac);
                            }
                            contactsView.addObject(account);
                        }
                    }
                } catch (Exception e){}
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        try {
            getApp().getEasyBox().unlockShow();
        } catch (Exception e){}
        try {
            getApp().getEasyBox().unlockShow();
        } catch (Exception e){}
        // Only the storage request code is handled here; others go to the superclass.
        if(this.storageRequestCode == requestCode) {

            boolean permissionFlag = false;
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                permissionFlag = true;
            }

            // A granted WRITE_EXTERNAL_STORAGE calls openFileChooser again.
            if (permissionFlag) {
                openFileChooser();
            } else {
                boolean hasNeverCheck = false;
                boolean hasRequestCheck = false;
                for (String permission : permissions) {
                    if (permission != null && permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // When no rationale is due and the permission is still denied,
                        // cameraRationaleShown decides between asking again and giving up; when a
                        // rationale is due, the code also takes the giving-up path.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                                if (!cameraRationaleShown){
                                    hasRequestCheck = true;
                                } else {
                                    hasNeverCheck = true;
                                }
                            }
                        } else {
                            hasNeverCheck = true;
                        }
                    }
                }

                // Giving up shows a notice and finishes the screen when it is dismissed; asking
                // again shows the retry question.
                if (hasNeverCheck) {
                    showNotice(this, getResources().getString(R.string.string_need_permission_media), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            X024Activity.this.finish();
                        }
                    });
                } else if (hasRequestCheck) {
                    showPermissionQuestion(getResources().getString(R.string.string_need_permission_media_retry));
                }

            }
        } else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The file view is rebuilt only when both path and name are non-empty, and only then is
     * fileSelected set, so Send stays blocked otherwise.
     */
    private void restoreAudioFileView() {
        if(audioFilePath!=null && audioFileName != null && (!audioFilePath.equals("")) && (!audioFileName.equals(""))){
            try {
                // 파일명 갱신 및 리스너 등록
                fileNameText.setText(audioFileName);
                fileNameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playAudio(audioFilePath, audioFileName);
                    }
                });
                fileSelected = true;
            }catch(Exception ex){}
        }
    }

    /*******************************************************************************
     * 자동완성 영역 설정
     ******************************************************************************/
    private void setupContactsForRestore() throws Exception {
        // The same setup as setupContacts without the TinyDB reload, so a recreation keeps
        // whatever the token view restores on its own.
        contactsView = (ContactsCompletionView)findViewById(R.id.searchView);
        contactsView.allowDuplicates(false);
        adapter = new AutoCompleteAdapter(this, R.layout.activity_x024_customviewlayout);
        contactsView.setAdapter(adapter);
        contactsView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);

        contactsView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                adapter.accountList = new ArrayList<AccountSearch>();
                            } catch (Exception e){}
                        }
                    });
                }
            }
        });

        contactsView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                v.onTouchEvent(event);
                return true;
            }
        });
    }


    // 유효기간 옵션 설정
    private void setupExpireForRestore(){
        // Reads the restored lifeEndType instead of the TinyDB key; since expireDate is not saved
        // in the Bundle, a restored DATE comes back with expireDate 0 and must be picked again.
        expireLayout = (RelativeLayout) mActivity.findViewById(R.id.relative_x024_expire_event);
        expireLayout.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExpirePopup();
            }
        });
        expireText = (TextView)mActivity.findViewById(R.id.textview_x024_validityvalue);

        String savedDestructionTypeKey = lifeEndType;
        if (savedDestructionTypeKey != null) {
            if (savedDestructionTypeKey.equals("MANUAL")) {
                // 수동 삭제
                lifeEndType = savedDestructionTypeKey;
                expireDate = 0;
                expireText.setText(getResources().getString(R.string.name_manual_destruction));
            } else if (savedDestructionTypeKey.equals("3DAY")) {
                // 3일후 파기
                lifeEndType = savedDestructionTypeKey;
                expireDate = 0;
                expireText.setText(getResources().getString(R.string.name_three_day_destruction));
            } else if (savedDestructionTypeKey.equals("1DAY")) {
                // 하루 후 파기
                lifeEndType = savedDestructionTypeKey;
                expireDate = 0;
                expireText.setText(getResources().getString(R.string.name_one_day_destruction));
            } else if (savedDestructionTypeKey.equals("1HOUR")) {
                // 한시간 후 파기
                lifeEndType = savedDestructionTypeKey;
                expireDate = 0;
                expireText.setText(getResources().getString(R.string.name_one_hour_destruction));
            } else if (savedDestructionTypeKey.equals("SOON")) {
                // 조회 즉시 파기
                lifeEndType = savedDestructionTypeKey;
                expireDate = 0;
                expireText.setText(getResources().getString(R.string.name_soon_destruction));
            } else if (savedDestructionTypeKey.equals("DATE")) {
                lifeEndType = savedDestructionTypeKey;
                expireDate = 0;
                expireText.setText(getResources().getString(R.string.name_date_destruction));
            } else if (savedDestructionTypeKey.equals("")) {
                /* NO-OP */
            } else {
                // 날짜지정
                lifeEndType = "DATE";
                expireDate = Long.parseLong(savedDestructionTypeKey);
                expireText.setText(((TransBoxApplication)getApplicationContext()).formatDate(expireDate * 1000));
            }
        }
    }

    /**
     * Backed by its own accountList instead of ArrayAdapter storage, so getCount, getItem and
     * getView all read that list, and publishResults replaces it.
     */
    class AutoCompleteAdapter extends ArrayAdapter implements Filterable {

        private LayoutInflater inflater;
        public List<AccountSearch> accountList;
        public PictureLoader pictureLoader;
        private Context context;

        @Override
        public Object getItem(int arg0) {
            return getAccount(arg0);
        }

        @Override
        public int getCount() {
            return accountList.size();
        }

        public AccountSearch getAccount(int position) {
            return accountList.get(position);
        }

        AutoCompleteAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            this.context = context;
            inflater = LayoutInflater.from(context);
            accountList = new ArrayList<AccountSearch>();
            // The loader fetches thumbnails for getView and is destroyed in onDestroy.
            pictureLoader = new PictureLoader(X024Activity.this.mActivity, "transbox/image/cacheimg", "INTERNET_ONLY", "FRAG", "NO_CACHE", "NO_HEIGHT_CONTROL", "XHUMAN");
        }

        @Override
        public Filter getFilter() {

            // The Filter is built on the UI thread through a FutureTask and get() waits for it; on
            // the UI thread runOnUiThread runs the task at once, so get() does not block there.
            // Any failure returns null.
            FutureTask<Filter> future = new FutureTask<Filter>(new Callable() {
                @Override
                public Filter call() throws Exception {
                    return createFilter();
                }

                public Filter createFilter() throws Exception {
                    return new Filter() {

                        @Override
                        protected FilterResults performFiltering(CharSequence constraint) {

                            FilterResults filterResults = new FilterResults();
                            List<AccountSearch> tmpList = new ArrayList<AccountSearch>();

                            if (constraint != null) {

                                // A constraint starting with "+" returns an empty result without a
                                // server call.
                                if (constraint.toString().indexOf("+") == 0) {
                                    filterResults.values = tmpList;
                                    filterResults.count = tmpList.size();
                                    return filterResults;
                                }

                                try {

                                    // Runs on the filter's worker thread; a failed search is
                                    // reported through handleServerResult and the empty list is
                                    // returned.
                                    RequestService01_040i_0 call = new RequestService01_040i_0(
                                            ((TransBoxApplication) getApplicationContext())
                                                    .requireUserName(),
                                            constraint.toString()
                                    );
                                    if (!call.result.isSuccess()) {
                                        throw new Exception("x1_01_04_0i_0_" + call.result.code);
                                    }
                                    tmpList = call.accountSearches;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    X024Activity.this.handleServerResult((X024Activity) mActivity,
                                            "X024Activity", requestTag, e.getMessage());
                                }
                            }

                            filterResults.values = tmpList;
                            filterResults.count = tmpList.size();
                            // The adapter's list is replaced in publishResults on the UI thread,
                            // where getCount and getView read the same field.
                            return filterResults;
                        }

                        @Override
                        protected void publishResults(CharSequence contraint,
                                                      FilterResults results) {
                            // A non-empty result notifies a change; an empty one invalidates the
                            // list so the dropdown can close.
                            if (results != null) {
                                AutoCompleteAdapter.this.accountList = (List<AccountSearch>) results.values;
                            }
                            if (results != null && results.count > 0) {
                                notifyDataSetChanged();
                            } else {
                                notifyDataSetInvalidated();
                            }
                        }
                    };
                }
            });
            runOnUiThread(future);
            Filter f = null;
            try {
                f = future.get();
            } catch (Exception e) {
                e.getCause();
            }

            return f;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the row's ViewHolder when a view is recycled, and inflates and tags a new one
            // otherwise.
            View view = convertView;
            ViewHolder viewHolder = null;
            try {
                if (convertView != null) {
                    viewHolder = (ViewHolder)convertView.getTag();
                    view = convertView;
                } else {
                    viewHolder = new ViewHolder();
                    view = inflater.inflate(R.layout.activity_x024_customviewlayout, parent, false);
                    viewHolder.thumbnail = (ImageView)view.findViewById(R.id.thumbNail);
                    viewHolder.nameText = (TextView)view.findViewById(R.id.textView_nickName);
                    viewHolder.idText = (TextView)view.findViewById(R.id.textView_id);
                    viewHolder.infoText = (TextView)view.findViewById(R.id.textView_memo);
                    view.setTag(viewHolder);
                }
                AccountSearch account = accountList.get(position);
                String name = account.getNickname();
                String id = account.getName();
                String organ1 = account.getNickname();
                String organ2 = account.getTag();
                // Empty or missing text shows as "---", so a row with neither value reads "--- /
                // ---".
                if(organ1 == null || (organ1 != null && organ1.equals(""))){
                    organ1 = "---";
                }
                if(organ2 == null || (organ2 != null && organ2.equals(""))){
                    organ2 = "---";
                }
                // The placeholder thumbnail is set first so a recycled row does not show the
                // previous account's picture while the new one loads.
                viewHolder.thumbnail.setImageResource(R.drawable.x2_8_auth_thumb);
                pictureLoader.displayImage(getApp().getUrl() + "/0a/02/05/0/" + account.getAccountSeq(), X024Activity.this.mActivity, viewHolder.thumbnail);
                viewHolder.nameText.setText(name);
                viewHolder.idText.setText(id);
                viewHolder.infoText.setText(organ1+" / "+organ2);
            } catch (Exception e1) {}
            return view;
        }
        private class ViewHolder {
            ImageView thumbnail;
            TextView nameText;
            TextView idText;
            TextView infoText;
        }
    }
}
