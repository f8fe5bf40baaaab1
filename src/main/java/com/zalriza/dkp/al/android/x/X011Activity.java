/*
 * Composes a text message with recipients and an expiry, then sends it as an encrypted box through
 * three queued server steps. Upload runs validateInput and then startBoxing. Each step's result
 * comes back to onQueueResult, which stores fields and enqueues the next step, so the token,
 * encrypt and set-auth requests run strictly in that order. The token step fills boxingToken,
 * aesCrypt, mandatoryKeys and the size limits. The set-auth step wraps the AES key with RSA for
 * the sender, each recipient address and each mandatory key. Draft text and expiry survive
 * recreation through static pending fields and the state bundle, and TinyDB keeps the last
 * recipients and expiry.
 */
package com.zalriza.dkp.al.android.x;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.Constant;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.picload.PictureLoader;
import com.zalriza.dkp.al.android.common.popup.PopupSelect;
import com.zalriza.dkp.al.android.common.tinydb.TinyDB;
import com.zalriza.dkp.al.android.secure.AesCbcCrypt;
import com.zalriza.dkp.al.android.secure.RsaEcbOaepWithSha256AndMgf1Padding;
import com.zalriza.dkp.al.android.secure.ShaCrypt;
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

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.spongycastle.util.encoders.Base64;

public class X011Activity extends XBasicAppCompatActivity{
    /* common vars */   private String 					requestTag = "";				// Request Tag 구분값	
						private Activity 				activity = this;				// Activity
    /* common class */  private Utility 				u = null;						// Utility			
						/**
						 * Runs the queued boxing steps for this activity. onDestroy stops and
						 * cancels it.
						 */
						private XQueThread 				queueThread = null;				// Thread
                        /**
                         * Set in onDestroy only when the activity is really finishing. While it is
                         * true, onQueueResult returns at once, so a late result neither starts the
                         * next step nor opens another screen.
                         */
                        private boolean 				finishing = false;
                        /**
                         * Built on the thread that creates the activity, which is the main thread.
                         * It carries the delayed expiry apply, the cancel-and-finish and the
                         * finish after a successful send.
                         */
                        private Handler handler = new Handler();					// handler

                        /**
                         * Holds the recipient list and the expiry choice saved after a successful
                         * send. restartToMain and initExpiryView read them back on a fresh start.
                         */
                        private TinyDB tinyDb = null;                               // tinyDb
    /* main view */     private RelativeLayout          inputLayout = null;             // input area
                        private EditText                searchEdit = null;              // input edit
                        private ImageButton             clearButton = null;             // input clear button

                        private ContactsCompletionView  contactsView = null;            // contacts view
                        /**
                         * Fills the recipient drop-down from server searches. onDestroy destroys
                         * its image loader.
                         */
                        private AutoCompleteAdapter     adapter = null;                 // contacts view adapter

                        private RelativeLayout          expiryLayout = null;            // content expiry layout
                        private TextView                expiryText = null;              // content expiry period text

                        /**
                         * Starts hidden. showExpiryPopup shows it while the expiry popup is open,
                         * and every popup listener hides it again.
                         */
                        private RelativeLayout          overlayLayout = null;           // overlay

/* mandatory vars */    private String expiryType = "MANUAL";  // retention period's type : MANUAL(default), 3DAY, 1DAY, 1HOUR, SOON, DATE
                        /**
                         * expiryType is one of MANUAL, 3DAY, 1DAY, 1HOUR, SOON or DATE. Any other
                         * value reaches the server as 0 minutes, with no soon flag and no date.
                         * expiryDate is kept in seconds: it is multiplied by 1000 before
                         * formatDate and is sent unchanged as unixTimeInSeconds. Switching to
                         * another type does not reset it, and only the DATE paths read it.
                         */
                        private long expiryDate   = 0;         // retention period's date (only used when expiryType is 'DATE')

/* boxing vars */   private String						boxingToken = "";			// 박싱 토큰 
						/**
						 * Built by createCipher once the token step succeeds. It encrypts the body
						 * in createEncryptRequest and supplies the key bytes that
						 * createSetAuthRequest wraps for each viewer. boxingToken, the token
						 * step's outputA, is sent with both later requests so they refer to the
						 * same box.
						 */
						private AesCbcCrypt					aesCrypt = null;			// Aes Crypt
						/**
						 * The token step's outputG. createSetAuthRequest turns each element into
						 * an extra viewer entry.
						 */
						private JSONArray 			    mandatoryKeys = null;		// 필수 공개키개체 리스트
                        /**
                         * Rebuilt in createSetAuthRequest with the keyword of each group token
                         * whose lookup returns no accounts, one per line. It is shown in a toast
                         * after a successful send.
                         */
                        private String                      unresolvedNames = "";		// 그룹 조회 결과가 없는 이름 리스트
                        /**
                         * 100*1024*1024 = 104857600 bytes. This fits in an int, so the int product
                         * is exact. A non-zero cacheLimit replaces it, both in onCreate and after
                         * the token step.
                         */
                        private long 					    sizeLimit  = 100*1024*1024;	// 파일 최대 허용 크기 : default attachFile size limit
						/**
						 * Display form of sizeLimit, produced by FileUtils.byteCountToDisplaySize
						 * whenever sizeLimit changes.
						 */
						private String 				        sizeLimitText = "100";
                        final BoxContentsEncryptType       encryptType = BoxContentsEncryptType.AES256;   // 본문 암호화 방식

                        private XProgress               progressDialog = null;          // progress
    /* sel_auth vars */ private ArrayList<AccountSearch>   selectedAccounts = null;        // multi account list

                        /**
                         * Shown only around the recipient clear done by the contacts button.
                         */
                        private WaitDlg                 waitDialog = null;              // waitdlg

                        /**
                         * These five limits start from the values saved in TransBoxApplication.
                         * The token step's outputB to outputF refresh them. fileLimit and
                         * cacheLimit fill the size messages when the encrypt step fails.
                         */
                        private long					    fileLimit = 0;                  // 파일 최대 허용 크기
                        private long					    cacheLimit = 0;                 // 전체 업로드 최대 허용 크기
                        /**
                         * minLimit comes from the StorageSizeMax key and maxLimit from the
                         * StorageSizeUse key. When both are non-zero and maxLimit is at least
                         * minLimit, the token step stops with the range message.
                         */
                        private long					    minLimit = 0;                   // 임시보관함(캐시) 파일 최소 허용 크기
                        private long					    maxLimit = 0;                   // 임시보관함(캐시) 파일 최대 허용 크기
                        /**
                         * Comes from the BoxLifeTimeMinuteMax key. It is only shown, after
                         * u.formatNumber, in the message for server code W01060404.
                         */
                        private long					    quota = 0;           
                        private long					    defaultLimit = 100 * 1024 * 1024;  // 안드로이드 버전별 기본 허용 크기

	/**
	 * On recreation, inputText and expiryType come from the bundle. They are then replaced by the
	 * static pending fields whenever pendingSecret is non-empty, which the address-book button
	 * arranges before it leaves this screen. initContactsViewSafe and initExpiryViewSafe then
	 * rebuild the views without reading TinyDB. On a fresh start, the pending fields are cleared,
	 * restartToMain and initExpiryView load the TinyDB choices, and the text comes from the
	 * launching intent. In both branches the two view setups share one try, so if the first
	 * throws, the expiry row gets no click listener.
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// The state bundle holds text and type, but both are overwritten below from the pending
		// static fields when those are set.
		if (bundle != null) {
			restarted = true;
			try {
				inputText = bundle.getString("mRestartContentMsg");
				expiryType = bundle.getString("mLifeEndType");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			restarted = false; 
		}

		// final barrier 등록
		enableCloseDialog();

		// layout
		setContentView(R.layout.x_011_activity);

		// utility
		u = new Utility(activity);

		// queueThread
        queueThread = new XQueThread(activity, activity.getApplicationContext());

        // init tinyDb
        tinyDb = new TinyDB(activity);

        // 용량 제한 값은 application 에 저장된 값으로 초기화
        fileLimit = Long.parseLong(((TransBoxApplication)getApplicationContext()).getBoxSizeMax());
        // Each stored value must be a decimal number. Long.parseLong throws on anything else,
        // including an empty string, and no try surrounds these five lines in onCreate.
        cacheLimit = Long.parseLong(((TransBoxApplication)getApplicationContext()).getBoxDataSizeMax());
        // minLimit and maxLimit read the StorageSizeMax and StorageSizeUse keys. The token and
        // set-auth steps save their outputD and outputE under the same keys, so the pairing stays
        // consistent.
        minLimit = Long.parseLong(((TransBoxApplication)getApplicationContext()).getStorageSizeMax());               	
		maxLimit = Long.parseLong(((TransBoxApplication)getApplicationContext()).getStorageSizeUse());
		quota = Long.parseLong(((TransBoxApplication)getApplicationContext()).getBoxLifeTimeMinuteMax());

        // byteCountToDisplaySize rounds down to whole units. For example, 209715200 bytes shows as
        // "200 MB" and 104857600 as "100 MB".
        if(cacheLimit != 0) {
            sizeLimit = cacheLimit;
            sizeLimitText = FileUtils.byteCountToDisplaySize(sizeLimit);
        }

        // set defaultLimit
        if (Build.VERSION.SDK_INT >= 23) {          // android 6.0 이상
            defaultLimit = 150 * 1024 * 1024;       // 150 MB
        } else if (Build.VERSION.SDK_INT >= 21) {   // android 5.0 이상
            defaultLimit = 100 * 1024 * 1024;       // 100 MB
        } else if (Build.VERSION.SDK_INT >= 19) {   // android 4.4 이상
            defaultLimit = (int) (70 * 1024 * 1024); // 70 MB
        } else {
            defaultLimit = 50 * 1024 * 1024;        // 50 MB
        }

        ImageButton sideSubButton = (ImageButton) findViewById(R.id.X_011_ACTIVITY_008_BT);        // home button (left)
        ImageButton sideTaskButton = (ImageButton) findViewById(R.id.X_011_ACTIVITY_009_BT);     // cancel button (right)

        inputLayout = (RelativeLayout) activity.findViewById(R.id.X_011_ACTIVITY_016_LO);
        clearButton = (ImageButton) activity.findViewById(R.id.X_011_ACTIVITY_002_BT);
        searchEdit = (EditText) activity.findViewById(R.id.X_011_ACTIVITY_003_ED);
        // While a finger is down in the message box, the parent is told not to intercept the
        // touch, so the box can scroll its own text. ACTION_UP gives interception back. Returning
        // false lets the EditText still handle every event itself.
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent m) {
                if(v.getId() == R.id.X_011_ACTIVITY_003_ED) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);

                    // Handle ListView touch events.
                    if ((m.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button appears only when the text has a non-blank character. Text of
                // spaces alone keeps it hidden.
                if(searchEdit.getText().toString().trim().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clearBtView) {
                // Emptying the text triggers afterTextChanged, which hides this button again.
                searchEdit.setText("");
            }
        });

        Button uploadButton = (Button) findViewById(R.id.X_011_ACTIVITY_010_BT);                  // upload button (right)

        overlayLayout = (RelativeLayout) findViewById(R.id.X_POPUP_ROOT_LO);    // overlay
        overlayLayout.setVisibility(View.GONE);

        // left button listener
        sideSubButton.setOnClickListener(new View.OnClickListener() {
            // The pending fields are emptied first, so a later restore in onCreate cannot pick up
            // this draft. openHome then brings X010Activity forward before this screen closes.
            @Override
            public void onClick(View v) {
                // reset pending transport vars
                try {TransBoxApplication.pendingCode = ""; TransBoxApplication.pendingSecret = "";} catch(Exception e) {}

                // go home
                openHome();

                // finish empties the pending fields again and turns off the close animation.
                finish();
            }
        });

        // right button listener
        sideTaskButton.setOnClickListener(new View.OnClickListener() {
            // Unlike the home button, this one opens no other screen here; it only clears the
            // pending fields and calls finishTask.
            @Override
            public void onClick(View v) {
                // reset pending transport vars
                try {TransBoxApplication.pendingCode = ""; TransBoxApplication.pendingSecret = "";} catch(Exception e) {}

                finishTask();
            }
        });

        // upload listener
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // address book button listener
        Button meButton = (Button) activity.findViewById(R.id.X_011_ACTIVITY_012_BT);                  // address book button

        // The address book returns through onActivityResult with request code 10. Its RESULT_OK
        // path turns the stored selection into tokens.
        meButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The draft and expiry type are parked in the static pending fields before
                // leaving. If this activity is recreated meanwhile, onCreate's restore branch
                // reads them back, because pendingSecret is then non-empty.
                try{
                    inputText = u.getEditTextValue(activity, R.id.X_011_ACTIVITY_003_ED);
                    TransBoxApplication.pendingCode = inputText;
                    TransBoxApplication.pendingSecret = expiryType;
                } catch(Exception e) {}

                ((TransBoxApplication) getApplicationContext()).saveSelectedAddressList(null);  // 주소록 그룹별 리스트 초기화

                // The selection set in TransBoxApplication was just cleared. restoreContacts
                // therefore sees only what the address-book screen stores in it.
                Intent intent1 = new Intent(activity, X018Activity.class);
                intent1.putExtra("CONTACTGROUPTYPE", ContactGroupType.ALL.getValue());	// 전체 ContactGroupType.ALL 타입으로 셋팅
                startActivityForResult(intent1, 10);
            }
        });

        // contacts listener
        Button contactsButton = (Button) activity.findViewById(R.id.X_011_ACTIVITY_014_BT);               // contacts button

        // Shows a wait dialog, pauses 200 ms on the calling thread, calls contactsView.clear and
        // dismisses the dialog. Each step sits in its own try or is plain code, so a failing
        // dialog does not stop the clear.
        contactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1. show wait dialog
                try{
                    waitDialog = new WaitDlg(activity, "");
                    waitDialog.setOwner(waitDialog);
                    waitDialog.start();
                } catch(Exception e) {}

                // 2. sleep 200
                try{Thread.sleep(200);}catch(InterruptedException e) {}

                // 3. remove no-linked
                contactsView.clear();

                // 4. dismiss wait dialog
                try{WaitDlg.dismissAndQuitNoContext(waitDialog);}catch(Exception e){}
            }
        });

        // restore text & contacts: 복원일 때
        if (bundle != null) {
            // get old text
            try {if (TransBoxApplication.pendingSecret != null && !TransBoxApplication.pendingSecret.equals("")) {inputText = TransBoxApplication.pendingCode; expiryType = TransBoxApplication.pendingSecret;}}catch(Exception e){}
            // init contacts view & expiry type view
            try{initContactsViewSafe(); initExpiryViewSafe();}catch(Exception e){}
            // init text
            try{restoreInputText();}catch(Exception e){}
        }
        // new start: 처음 시작일 때
        else {
            // reset pending transport vars
            try {TransBoxApplication.pendingCode = ""; TransBoxApplication.pendingSecret = "";} catch(Exception e) {}
            // init contacts view & expiry type view
            try{restartToMain(); initExpiryView();}catch(Exception e){}
            // text handed on by X010 (from EasyBox)
            inputText = getIntent().getStringExtra("INTENT_EXTRA_KEY_INPUT_TEXT");
            // The extra may be missing, which leaves inputText null. restoreInputText then does
            // nothing, and the box starts empty.
            try{restoreInputText();}catch(Exception e){}
        }
	}

    // refresh the contacts view
    @Override
    protected void onResume() {
        super.onResume();

        // onResume already runs on the main thread, so runOnUiThread runs this at once.
        // onActivityResult runs before onResume, so tokens added there are present when this
        // redraw happens.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    contactsView.redrawTokens();
                } catch(Exception e) {}
            }
        });
    }

    /**
     * Sets up the recipient field for a fresh start: no duplicate tokens, the search adapter, and
     * select-on-click tokens. It then adds back the recipients saved in TinyDB after the last
     * successful send.
     */
    private void restartToMain() {
        contactsView = (ContactsCompletionView) findViewById(R.id.X_011_ACTIVITY_001_MT);
        contactsView.allowDuplicates(false);
        adapter = new AutoCompleteAdapter(activity, R.layout.x_007_activity_accountsearch_item);
        contactsView.setAdapter(adapter);
        contactsView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
        // drop down list가 없을때는 list 초기화
        contactsView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus swaps in an empty result list without notifying the adapter. The
                // next filter run replaces the list and refreshes the drop-down.
                if(!hasFocus) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {adapter.results = new ArrayList<AccountSearch>();}catch(Exception e){}
                        }
                    });
                }
            }
        });
        // The parent is kept from intercepting between DOWN and UP. The event is then passed to
        // the view's own onTouchEvent. Returning true means the listener consumes every event, so
        // the view receives it only through that explicit call.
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

                // Handle ScrollView touch events.
                v.onTouchEvent(event);
                return true;
            }
        });

        // set saved contacts view
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // The saved objects are read back as AccountSearch and added one by one. Any
                    // exception is swallowed, which leaves the field with whatever tokens were
                    // added before it.
                    ArrayList<Object> savedAuthlist = tinyDb.getListObject(Constant.tinySavedAuthListKey, AccountSearch.class);
                    ArrayList<AccountSearch > savedAuthTempList = new ArrayList<>();
                    for(Object object:savedAuthlist){
                        savedAuthTempList.add((AccountSearch)object);
                    }
                    if(savedAuthTempList.size() > 0) {
                        for (int i = 0; i < savedAuthTempList.size(); i++) {
                            AccountSearch t = savedAuthTempList.get(i);
                            contactsView.addObject(t);
                        }
                    }
                } catch(Exception e) {}
            }
        });
    }

    /**
     * Wires the expiry row to the choice popup and restores the last expiry from TinyDB. A keyword
     * sets that type with expiryDate 0. Any other non-empty value is parsed as a date in seconds
     * and becomes DATE. A saved literal "DATE" restores with expiryDate 0, which validateInput
     * refuses until a date is picked. An empty value changes nothing, so MANUAL and the layout's
     * label remain. A non-numeric unknown value makes Long.parseLong throw into onCreate's try.
     */
    private void initExpiryView() {
        expiryLayout = (RelativeLayout) activity.findViewById(R.id.X_011_ACTIVITY_017_LO);                                // expiry button (left bottom)
        expiryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExpiryPopup();
            }
        });
        expiryText = (TextView)activity.findViewById(R.id.X_011_ACTIVITY_018_TV);                          // expiry text

        String savedDestructionType = tinyDb.getString(Constant.tinySavedDestructionTypeKey);

        // A null result skips every branch, like an empty one.
        if(savedDestructionType != null) {
            if (savedDestructionType.equals("MANUAL")) {
                expiryType = savedDestructionType;
                expiryDate = 0;
                expiryText.setText(this.getResources().getString(R.string._MANUAL));
            } else if (savedDestructionType.equals("3DAY")) {
                expiryType = savedDestructionType;
                expiryDate = 0;
                expiryText.setText(this.getResources().getString(R.string._3DAYS));
            } else if (savedDestructionType.equals("1DAY")) {
                expiryType = savedDestructionType;
                expiryDate = 0;
                expiryText.setText(this.getResources().getString(R.string._1DAY));
            } else if (savedDestructionType.equals("1HOUR")) {
                expiryType = savedDestructionType;
                expiryDate = 0;
                expiryText.setText(this.getResources().getString(R.string._1HOUR));
            } else if (savedDestructionType.equals("SOON")) {
                expiryType = savedDestructionType;
                expiryDate = 0;
                expiryText.setText(this.getResources().getString(R.string._SOON));
            } else if (savedDestructionType.equals("DATE")) {
                expiryType = savedDestructionType;
                expiryDate = 0;
                expiryText.setText(this.getResources().getString(R.string._DATE));
            } else if(!savedDestructionType.equals("")) {
                expiryType = "DATE";
                // Example: a stored "86400" gives expiryDate 86400 seconds, and formatDate
                // receives 86400000 milliseconds.
                expiryDate = Long.parseLong(savedDestructionType);
                expiryText.setText(((TransBoxApplication) getApplicationContext()).formatDate(expiryDate * 1000));
            }

        }
    }

	/**
	 * Every finish call, including the delayed ones after a successful send or a cancelled
	 * progress, clears the pending fields, so the next start of this screen sees none.
	 */
	@Override
	public void finish() {
        // reset pending transport vars
        try {TransBoxApplication.pendingCode = ""; TransBoxApplication.pendingSecret = "";} catch(Exception e) {}

		// overridePendingTransition(0, 0) must come right after finish to take effect; it removes
		// the close animation.
		super.finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Back behaves like the home button: pending fields cleared, X010Activity brought forward,
	 * this screen closed. super.onBackPressed is not called.
	 */
	@Override
	public void onBackPressed() {
        // reset pending transport vars
        try {TransBoxApplication.pendingCode = ""; TransBoxApplication.pendingSecret = "";} catch(Exception e) {}

        // go home
        openHome();

        finish();
	}

	@Override
	protected void onDestroy() {
		// Thread 종료
		try {queueThread.stop();} catch(Exception e) {}
		// stop and cancel each have their own try, so a failure in stop still lets cancel run.
		try {queueThread.cancel();} catch(Exception e) {}

		// imageloader cache clear
		try {adapter.imageLoader.destroy();} catch(Exception e){}

        // 사용하지 않는 addresslist 비우기
        try {((TransBoxApplication)getApplicationContext()).saveSelectedAddressList(null);} catch(Exception e) {}

        boolean isFinishing = true;
        // isFinishing tells a real close from a recreation such as a rotation. If the call throws,
        // the code assumes a real close.
        try {isFinishing = isFinishing();} catch(Exception e) {}

        // Only a real close clears the pending fields and sets finishing. After a recreation the
        // new instance can still read the pending draft, and its own queue receives results.
        if (isFinishing) {
            finishing = true;					// 동작 플래그
            // reset pending transport vars
            try {TransBoxApplication.pendingCode = ""; TransBoxApplication.pendingSecret = "";} catch(Exception e) {}
        }

		super.onDestroy();
	}

	/*------------------------------------------------
	 * 입력 값 체크 
	 *-----------------------------------------------*/
	private boolean validateInput() {	
		// Returns true only when the message is non-empty, the expiry is usable, and every
		// recipient token passes. Duplicate names or the user's own id are also refused. Each
		// refusal shows a toast or a notice before false is returned.
		int length = u.getEditTextValue(activity, R.id.X_011_ACTIVITY_003_ED).length();

		if (length < 1) {
            u.showShortCenteredToast(u.getStringResource(R.string._E_CHECK_BODY));
		} else if (expiryType.equals("DATE") && expiryDate<=0) {
            // DATE without a picked date, for example when restored from a saved literal "DATE",
            // is refused here.
            u.showShortCenteredToast(u.getStringResource(R.string._DATE));
        } else if (expiryType.equals("DATE") && expiryDate>0 && u.isNotBefore(expiryDate)) {
            // This is the same u.isNotBefore check that the date picker applies. It catches a date
            // that has become too early since it was chosen.
            u.showShortCenteredToast(activity.getResources().getString(R.string._E_RETENTION_PAST));
        } else {
			// With no recipients the input is accepted. The box is then granted only to the sender
			// and the mandatory keys.
			if (contactsView.getObjects().size() > 0) {
                boolean fine = false;

                for(AccountSearch t : contactsView.getObjects()) {
                    String email = t.getName();
                    long accountSeq = t.getMinSeq();

                    // A token with minSeq -1 is a typed address and must match
                    // Patterns.EMAIL_ADDRESS. Any other minSeq is an account or group from a
                    // search or the address book and is accepted as is. A -1 token with a null
                    // name fails with the nickname message. The first bad token breaks the loop
                    // with fine false, and the method then falls through to return false.
                    if(email!=null && accountSeq==-1){
                        if(Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                            fine = true;
                        }
                        else{
                            u.showShortCenteredToast(u.getStringResource(R.string._E_INVALID_E_MAIL));
                            fine = false;
                            break;
                        }
                    }
                    else if(accountSeq != -1) {
                        fine = true;
                    } else {
                        u.showShortCenteredToast(u.getStringResource(R.string._E_INVALID_NICKNAME));
                        fine = false;
                        break;
                    }
                }
                // Names are compared exactly as entered. Tokens "A", "B", "A" give
                // duplicatedEmails "A\n", and the substring drops the final newline before the
                // notice.
                if(fine) {
                    // 중복 수신자 및 본인 포함 여부 체크
                    String duplicatedEmails = "";
                    String myEmail = "";
                    try {
                        // If requireUserId throws, myEmail stays empty. The self check then
                        // matches only a token whose name is empty.
                        myEmail = ((TransBoxApplication) getApplicationContext()).requireUserId();
                    } catch(Exception e) {}

                    ArrayList<String> emails = new ArrayList<>();
                    for(AccountSearch t : contactsView.getObjects()) {
                        if(emails.contains(t.getName())) {
                            duplicatedEmails = duplicatedEmails + t.getName() + "\n";
                        }
                        emails.add(t.getName());
                    }

                    if(!duplicatedEmails.equals("")) {
                        String duplicatedList = duplicatedEmails.substring(0, duplicatedEmails.length() - 1);
                        String msg = activity.getResources().getString(R.string.x_boxing_duplicate_recipient) + "\n\n" + duplicatedList;
                        showNotice(activity, msg, null);
                        return false;
                    }
                    // Duplicates are checked first, so a list with both problems shows only the
                    // duplicate notice.
                    if(emails.contains(myEmail)) {
                        String msg = activity.getResources().getString(R.string.x_boxing_self_recipient) + "\n\n" + myEmail;
                        showNotice(activity, msg, null);
                        return false;
                    }
                    return true;
                }
			} else {
				return true;
			}
        }
		// Reached after the message, date or recipient toasts above, or when a token failed the
		// loop.
		return false;
	}


    /*------------------------------------------------
  	 * Submit
  	 *-----------------------------------------------*/
  	private final void submit() {
  		// 입력값 체크
  		if (!validateInput()) {
  			// Nothing is enqueued and no progress appears when validation fails. The user can
  			// correct the input and press upload again.
  			return;
  		}

        // do create box & lock
        startBoxing();
  	}


    /*-----------------------------------------------------------
     * Open Home
     *----------------------------------------------------------*/
    @SuppressWarnings("deprecation")
    private final void openHome() {
        // CLEAR_TOP brings an existing X010Activity forward and closes the activities above it in
        // the task. The other two flags keep it out of the recents list and skip the opening
        // animation.
        Intent intent = new Intent(this, X010Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS|Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }


    /**
     * The six options map, in order, to MANUAL, 3DAY, 1DAY, 1HOUR, SOON and DATE, and the last
     * four labels are empty. Each choice hides the overlay at once and applies the type 50 ms
     * later through handler.
     */
    private void showExpiryPopup() {
        PopupSelect popupSelect = new PopupSelect(activity, getResources().getString(R.string._MANUAL), getResources().getString(R.string._3DAYS), getResources().getString(R.string._1DAY), getResources().getString(R.string._1HOUR), getResources().getString(R.string._SOON), getResources().getString(R.string._DATE), "", "", "", "");
        popupSelect.setSelect1Listener(new PopupSelect.OnClickListenerSelect1Tv() {
            @Override
            public void onClickSelect1Tv() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            applyExpiry("MANUAL");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);
                overlayLayout.setVisibility(View.GONE);
            }
        });
        popupSelect.setSelect2Listener(new PopupSelect.OnClickListenerSelect2Tv() {
            @Override
            public void onClickSelect2Tv() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            applyExpiry("3DAY");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);
                overlayLayout.setVisibility(View.GONE);
            }
        });
        popupSelect.setSelect3Listener(new PopupSelect.OnClickListenerSelect3Tv() {
            @Override
            public void onClickSelect3Tv() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            applyExpiry("1DAY");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);
                overlayLayout.setVisibility(View.GONE);
            }
        });
        popupSelect.setSelect4Listener(new PopupSelect.OnClickListenerSelect4Tv() {
            @Override
            public void onClickSelect4Tv() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            applyExpiry("1HOUR");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);
                overlayLayout.setVisibility(View.GONE);
            }
        });
        popupSelect.setSelect5Listener(new PopupSelect.OnClickListenerSelect5Tv() {
            @Override
            public void onClickSelect5Tv() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run () {
                        try {
                            applyExpiry("SOON");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);
                overlayLayout.setVisibility(View.GONE);
            }
        });
        popupSelect.setSelect6Listener(new PopupSelect.OnClickListenerSelect6Tv() {
            @Override
            public void onClickSelect6Tv() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            applyExpiry("DATE");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);
                overlayLayout.setVisibility(View.GONE);
            }
        });
        popupSelect.setCancelListener(new PopupSelect.OnClickListenerCancelBt() {
            @Override
            public void onClickCancelBt() {
                overlayLayout.setVisibility(View.GONE);
            }
        });
        // The cancel button and the cancel listener both hide the overlay, so it is not left
        // showing after the popup ends.
        popupSelect.setCancelable(false);
        popupSelect.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                overlayLayout.setVisibility(View.GONE);
            }
        });
        popupSelect.show();
        // The overlay is made visible only after show is called, and every listener above hides it
        // again.
        overlayLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The five fixed types change expiryType and the label at once and leave expiryDate as it is.
     * DATE only opens the date picker, so the type stays as before if the picker is dismissed or
     * the date is refused. An unknown string does nothing.
     */
    private void applyExpiry(String selectedType) {
        if(selectedType.equals("MANUAL")) {
            expiryType = selectedType;
            expiryText.setText(this.getResources().getString(R.string._MANUAL));
        }
        else if(selectedType.equals("3DAY")) {
            expiryType = selectedType;
            expiryText.setText(this.getResources().getString(R.string._3DAYS));
        }
        else if(selectedType.equals("1DAY")) {
            expiryType = selectedType;
            expiryText.setText(this.getResources().getString(R.string._1DAY));
        }
        else if(selectedType.equals("1HOUR")) {
            expiryType = selectedType;
            expiryText.setText(this.getResources().getString(R.string._1HOUR));
        }
        else if(selectedType.equals("SOON")) {
            expiryType = selectedType;
            expiryText.setText(this.getResources().getString(R.string._SOON));
        }
        else if(selectedType.equals("DATE")) {
            showDatePicker();
        }
    }

    /**
     * Opens on today's date. Calendar.MONTH is zero-based and DatePicker reports months the same
     * way, so the picked month goes into u.ymdToUnixTime unchanged.
     */
    private void showDatePicker() {
        Calendar cal = Calendar.getInstance();
        int cYear = cal.get(Calendar.YEAR);
        int cMonth = cal.get(Calendar.MONTH);
        int cDay = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                long dateMillis = u.ymdToUnixTime(year, month, dayOfMonth);
                // When u.isNotBefore rejects the picked day, only a toast is shown and the earlier
                // expiry stays. Otherwise DATE and the converted value are stored.
                if(u.isNotBefore(dateMillis)) {
                    u.showShortCenteredToast(activity.getResources().getString(R.string._E_RETENTION_PAST));
                } else {
                    expiryType = "DATE";
                    // The label and the request both treat this value as seconds. The label
                    // multiplies it by 1000 before formatting.
                    expiryDate = dateMillis;     // 보관 일자 In seconds
                    expiryText.setText(((TransBoxApplication)getApplicationContext()).formatDate(expiryDate*1000));
                }
            }
        }, cYear, cMonth, cDay);

        dpd.show();
    }

	/*------------------------------------------------
	 * 액티비티 결과 받기
	 *-----------------------------------------------*/
	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only code 10, from the address-book button, is handled, and only on RESULT_OK with
		// non-null data. The data itself is not read, because restoreContacts takes the selection
		// from TransBoxApplication.
		case 10:				// 주소록 결과	
			if (Activity.RESULT_OK == resultCode) {
				try {
					if (data != null) { 
						// contactsView 채우기
                        restoreContacts();
					 }
				 } catch(Exception e) {e.printStackTrace();}
			 }
			break; 
		}
	}


    /*------------------------------------------------
     * 박싱 시작
     *-----------------------------------------------*/
    private void startBoxing() {
        // 1. init progress
        progressDialog = XProgress.createProgress(activity, activity.getResources().getString(R.string._E_AUTHENTICATING), "", false, true, cancelListener);

        // 2. do start boxing
        requestBoxingToken();
    }

    /**
     * startBoxing creates the progress with this listener before it requests the token. Cancelling
     * dismisses the progress and finishes the screen after 100 ms. Queued steps are not withdrawn
     * here, but once onDestroy runs for the finishing activity, finishing makes onQueueResult drop
     * their results and the queue thread is stopped.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        dismissProgress();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {finish();}catch(Exception e) {}
                }
            }, 100);
        }
    };

    /*-------------------------------------------------------------
   * 토큰 요청
   *------------------------------------------------------------*/
    private void requestBoxingToken() {
        // Set before enqueueing, so an error in this step's result is reported under this tag.
        requestTag = "GET_BOXINGTOKEN";

        try {
            // The target name and action are what onQueueResult matches before it casts the result
            // to RequestService01_0602_0. An exception from enqueue is swallowed, and no step
            // runs.
            XQueThreadInfoObj queObj = new XQueThreadInfoObj();
            queObj.setTargetName("X011Activity");
            queObj.setAction("GET_BOXINGTOKEN");
            queObj.target = this;
            queueThread.enqueue(queObj);
        } catch (Exception e) {}
    }

    /*-------------------------------------------------------------
     * 암호화 및 박스생성_요청
     *------------------------------------------------------------*/
    private void requestEncrypt() {
        // Enqueued only after the token result has set boxingToken, aesCrypt and mandatoryKeys.
        // onQueueResult casts its result to RequestService01_0603_0.
        requestTag = "ENCRYPT";

        try {
            XQueThreadInfoObj queObj = new XQueThreadInfoObj();
            queObj.setTargetName("X011Activity");
            queObj.setAction("ENCRYPT");
            queObj.target = this;
            queueThread.enqueue(queObj);
        } catch (Exception e) {}
    }

    /*-------------------------------------------------------------
     * 공유&인증_요청
     *------------------------------------------------------------*/
    private void requestSetAuth() {
        // Enqueued only after the encrypt step succeeded. onQueueResult casts its result to
        // RequestService01_0604_0, and that result completes the send.
        requestTag = "SET_AUTH";

        try {
            XQueThreadInfoObj queObj = new XQueThreadInfoObj();
            queObj.setTargetName("X011Activity");
            queObj.setAction("SET_AUTH");
            queObj.target = this;
            queueThread.enqueue(queObj);
        } catch (Exception e) {}
    }

    /**
     * Builds the first request for the current user name with KeyFormType MODULUS_N_EXPONENT. The
     * same form is used for every key lookup and every mandatory key parse in
     * createSetAuthRequest. An exception from requireUserName propagates to the caller.
     */
    public final RequestService01_0602_0 createBoxingTokenRequest(XQueThreadInfoObj object) throws Exception {
        RequestService01_0602_0 result = null;

        // 1. boxing token 요청
        KeyFormType keyFormType = KeyFormType.MODULUS_N_EXPONENT;
        result = new RequestService01_0602_0(((TransBoxApplication)getApplicationContext()).requireUserName(), keyFormType);

        return result;
    }

    /**
     * Reads the message box at call time, so the encrypted text is whatever the box holds when
     * this step runs. The body is UTF-8 encoded and encrypted with aesCrypt. The SHA hash is taken
     * over the encrypted bytes, not the plain text.
     */
    public final RequestService01_0603_0 createEncryptRequest(XQueThreadInfoObj object) throws Exception {
        RequestService01_0603_0 result = null;

        // 1. 메세지(본문) AES 암호화
        String message = u.getEditTextValue(activity, R.id.X_011_ACTIVITY_003_ED);

        // An empty box yields null instead of a request. validateInput already refuses an empty
        // box, so this happens only if the text is cleared after validation.
        if (message == null || message.equals("")) {
            return result;
        }

        // 3.1 aes 암호화
        byte[] dataBuffer = message.getBytes("utf-8");
        BoxContentsType boxContentsType = BoxContentsType.MESSAGE;
        byte[] securedData = aesCrypt.encrypt(dataBuffer);
        // The metadata is shortenText of the plain message, passed as UTF-8 bytes without going
        // through aesCrypt.
        byte[] securedMeta = shortenText(message).getBytes("utf-8");
        // The hash is computed over securedData, so the hash and the encrypted body in this
        // request correspond.
        String hashCodeSecuredData = ShaCrypt.hashToString(securedData);
        // 4. 박스 생성 객체 완성
        result = new RequestService01_0603_0(boxingToken, boxContentsType, hashCodeSecuredData, encryptType, securedData, null, securedMeta);
        return result;
    }

    /**
     * Builds the key grant: one entry for the sender, one per distinct recipient address and one
     * per mandatory key. Each entry holds the same AES key bytes, wrapped with that party's RSA
     * public key using OAEP with SHA-256 and Base64-encoded. It makes one group lookup per group
     * token and one key lookup per address. A failed lookup, an unsupported owner type or a
     * missing key throws, and then no request is built.
     */
    public final RequestService01_0604_0 createSetAuthRequest(XQueThreadInfoObj object) throws Exception {
        // 0. aes key 준비
        byte[] aes512Key = RequestService01_0604_0.concat(aesCrypt);

        // 1. boxLockType
        BoxLockType boxLockType = BoxLockType.LOCK;

        // 2.1 내 부인방지키
        TB01App tb01 = ((TransBoxApplication) getApplicationContext()).getTB01App();
        // The sender's entry comes first and uses the key stored for the session user id. Its
        // account name is taken from that key, so the box key is wrapped for the sender too.
        AccountKey myPublicKey = tb01.getKeyInfo(tb01.getSession().userId);
        String antirepudiation = myPublicKey.getAccountName();
        List<ViewerBoxKeyInfoForBoxing> viewerBoxKeyInfoForBoxingZ = new ArrayList<ViewerBoxKeyInfoForBoxing>();
        PublicKey rsa2048PublicKey = myPublicKey.getPublicKey();
        // All wrapped copies in this method encrypt the same byte array from
        // RequestService01_0604_0.concat(aesCrypt), each under a different public key.
        byte[] encryptedEncryptionKey = RsaEcbOaepWithSha256AndMgf1Padding.encrypt(aes512Key,rsa2048PublicKey);
        ViewerBoxKeyInfoForBoxing boxingZ  = new ViewerBoxKeyInfoForBoxing();
        boxingZ.boxId = null;
        boxingZ.boxSeq = 0;	boxingZ.keySeq = 0;	boxingZ.viewerSeq = 0;	boxingZ.accountSeq = 0;
        boxingZ.nickname = null;	boxingZ.accountName = antirepudiation;	boxingZ.keyAlias = null;
        boxingZ.encryptType = EncryptType.RSA2048.getValue();
        // Base64.toBase64String makes the wrapped key text for the JSON request; the same form is
        // used for every entry.
        boxingZ.encryptedKey = Base64.toBase64String(encryptedEncryptionKey);
        boxingZ.extraInfo = null;
        // The session's account type code must be a decimal integer that BoxKeyOwnerType.fromValue
        // accepts, or building the request fails.
        boxingZ.ownerType = BoxKeyOwnerType.fromValue(Integer.parseInt(((TransBoxApplication)getApplicationContext()).requireUserToken()));	   	// 내 계정의 키 소유 타입
        viewerBoxKeyInfoForBoxingZ.add(boxingZ);


        // 2.2 등록이름 -> 알림메일 -> 공개키 요청
        this.unresolvedNames = "";
        // A HashSet collects the addresses. An address typed directly and also found in a group
        // therefore gets one viewer entry. The set's iteration order is unspecified, so entry
        // order can differ from token order.
        HashSet<String> nameSet = new HashSet<String>();
        this.selectedAccounts = new ArrayList<AccountSearch>();
        for (AccountSearch as : contactsView.getObjects()) {
            // (1) accountSeq가 없으면 메일주소로 간주
            if (as.getMinSeq() == -1) {
                // A minSeq of -1 marks a typed address, the same rule validateInput uses.
                nameSet.add(as.getName());
            }
            // (2) accountSeq가 있으면 그룹조회 요청해서 메일주소 추출
            else {
                // 모든 접속자 키 가져오기
                int dataCount = 10000;
                // dataCount 10000 is passed as the row count of the group lookup, together with -1
                // for the two values before it.
                long groupRowSeq = 0;
                ContactGroupType contactGroupType = ContactGroupType.ALL;
                // A token whose limit equals ContactGroupType.ALL's value looks up all contacts
                // with row seq 0. Otherwise its minSeq is the group row and its limit selects the
                // group type. Example: minSeq 12 with a non-ALL limit sends groupRowSeq 12 and
                // ContactGroupType.fromValue(limit).
                if(as.getLimit() == ContactGroupType.ALL.getValue()){
                    groupRowSeq = 0;
                    contactGroupType = ContactGroupType.ALL;
                } else {
                    groupRowSeq = as.getMinSeq();
                    contactGroupType = ContactGroupType.fromValue(as.getLimit());
                }
                RequestService01_0902_2 transRequest = new RequestService01_0902_2(((TransBoxApplication)getApplicationContext()).requireUserName(), -1, -1, dataCount,null, groupRowSeq, contactGroupType);
                // A failed lookup aborts the whole grant with a message tagged by the result code.
                if (transRequest.jsonResult.isSuccess() == false) {
                    throw new Exception("x1_01_09_02_2_" + transRequest.jsonResult.code);
                }
                if( transRequest.accounts.size() > 0 ){
                    for(int i=0; i<transRequest.accounts.size(); i++)
                        nameSet.add(transRequest.accounts.get(i).getEmail());
                } else{
                    // An empty group does not abort. Its keyword is only collected, and the send
                    // goes on without any viewers from it.
                    this.unresolvedNames += as.getKeyword() + "\n";
                }
            } //else (2) accountSeq <> -1
            // Every token is recorded, resolved or not, so TinyDB later saves the recipient list
            // as entered.
            this.selectedAccounts.add(as);
        }
        String idsWithNoKeyInfoMsg = "";
        Iterator<String> it = nameSet.iterator();
        while (it.hasNext()) {
            String emailAddr = it.next();

            // One key lookup per distinct address. A null accountKeyJson is collected rather than
            // thrown at once, so one message can list every address that has no key.
            RequestService01_0204_0 getrecipientkeyinfo = new RequestService01_0204_0(((TransBoxApplication)getApplicationContext()).requireUserName(), emailAddr ,KeyFormType.MODULUS_N_EXPONENT);
            if (getrecipientkeyinfo.accountKeyJson == null) {
                idsWithNoKeyInfoMsg += emailAddr + "\n";
            }
            else {
                AccountPublicKey keyInfo = getrecipientkeyinfo.getAccountPublicKey();
                ViewerBoxKeyInfoForBoxing boxingZ2 = new ViewerBoxKeyInfoForBoxing();

                boxingZ2.accountSeq = keyInfo.getKeySeq();
                boxingZ2.ownerType = keyInfo.getOwnerType();
                boxingZ2.publicKey = keyInfo.getPublicKey();
                boxingZ2.boxId = null;	boxingZ2.boxSeq = 0;	boxingZ2.keySeq = 0;	boxingZ2.viewerSeq = 0;
                boxingZ2.encryptType = EncryptType.RSA2048.getValue();

                // NON_MEMBER, B2B_SA_ADK and B2B_DECRYPT_TREE owners abort the request. Member
                // owners get their key label as account name and no nickname, alias or extra info.
                switch (boxingZ2.ownerType) {
                    case NON_MEMBER :
                    case B2B_SA_ADK:
                    case B2B_DECRYPT_TREE:
                        throw new Exception("undefined case");
                    case B2C_MEMBER:
                    case B2B_MEMBER:
                        boxingZ2.accountName = keyInfo.getLabel();	boxingZ2.nickname = null;	boxingZ2.keyAlias = null;
                        boxingZ2.extraInfo = null;
                        break;
                }; // switch
                // Wrapped with the recipient's public key from the lookup, which is stored in
                // boxingZ2.publicKey just above.
                byte[] encryptedEncryptionKey2 = RsaEcbOaepWithSha256AndMgf1Padding.encrypt(aes512Key, boxingZ2.publicKey);
                boxingZ2.encryptedKey = Base64.toBase64String(encryptedEncryptionKey2);

                viewerBoxKeyInfoForBoxingZ.add(boxingZ2);
            }
        }
        // The throw comes only after all lookups. The text is _E_CHECK_KEY, a blank line, then one
        // address per line. For example, keyless addresses A and B give the message, a blank line,
        // then "A" and "B".
        if (idsWithNoKeyInfoMsg.length() > 0) {
            throw new Exception(getResources().getString(R.string._E_CHECK_KEY) + "\n\n" + idsWithNoKeyInfoMsg);
        }

        // 3. 전달받은 필수공개키들 셋팅
        List<ViewerBoxKeyInfoForBoxing> mandatoryViewerBoxKeyInfoForBoxingZ = new ArrayList<ViewerBoxKeyInfoForBoxing>();
        // One entry per element of the token step's outputG. parseBoxKeyInfo supplies the public
        // key and the other parsed fields. Only the seq fields, nickname, alias, encryption type
        // and wrapped key are set here.
        for( int i=0; i<mandatoryKeys.length(); i++ ){
            JSONObject mandatoryKey = mandatoryKeys.getJSONObject(i);

            // 3.1 공개키 생성
            ViewerBoxKeyInfoForBoxing mandatoryViewerBoxKeyInfoForBoxing = MandatoryKeySet.parseBoxKeyInfo(KeyFormType.MODULUS_N_EXPONENT, mandatoryKey);
            // The same AES key bytes are wrapped for each mandatory key, exactly as for the sender
            // and the recipients.
            byte[] encryptedEncryptionKey3 = RsaEcbOaepWithSha256AndMgf1Padding.encrypt(aes512Key, mandatoryViewerBoxKeyInfoForBoxing.publicKey);

            // 3.2 공개키정보 셋팅
            mandatoryViewerBoxKeyInfoForBoxing.boxId = null;
            mandatoryViewerBoxKeyInfoForBoxing.boxSeq = 0; 	mandatoryViewerBoxKeyInfoForBoxing.keySeq = 0;	 mandatoryViewerBoxKeyInfoForBoxing.viewerSeq = 0;
            mandatoryViewerBoxKeyInfoForBoxing.nickname = null;
            mandatoryViewerBoxKeyInfoForBoxing.keyAlias = null;
            mandatoryViewerBoxKeyInfoForBoxing.encryptType = EncryptType.RSA2048.getValue();
            mandatoryViewerBoxKeyInfoForBoxing.encryptedKey = Base64.toBase64String(encryptedEncryptionKey3);

            // 3.3 리스트에 추가
            mandatoryViewerBoxKeyInfoForBoxingZ.add(mandatoryViewerBoxKeyInfoForBoxing);
        } // for


        // 4. boxRetentionPeriodType : 분 단위 (MANUAL 0, 3DAY 4320, 1DAY 1440, 1HOUR 60), SOON 은 별도 플래그, DATE 는 일자(초)
        int	boxRetentionPeriodType = 0;
        // Only one of the three values departs from its default for a given type. The minute
        // counts are hours times 60: 3 × 24 × 60 = 4320 for 3DAY and 24 × 60 = 1440 for 1DAY. SOON
        // keeps 0 minutes and sets the flag. DATE keeps 0 minutes and passes expiryDate in
        // seconds.
        boolean	destructionSoonType = false;
        long	unixTimeInSeconds = 0;
        if ( expiryType.equals("MANUAL") ){
            boxRetentionPeriodType = 0;
        } else if( expiryType.equals("3DAY") ) {
            boxRetentionPeriodType = 4320;
        } else if( expiryType.equals("1DAY") ) {
            boxRetentionPeriodType = 1440;
        } else if( expiryType.equals("1HOUR") ) {
            boxRetentionPeriodType = 60;
        } else if( expiryType.equals("SOON") ) {
            destructionSoonType = true;
        } else if( expiryType.equals("DATE") ) {
            unixTimeInSeconds = expiryDate;
        }

        // The boxingToken from the token step ties this grant to the box created by the encrypt
        // step. The sender and recipient entries and the mandatory entries go as separate lists.
        RequestService01_0604_0 request = new RequestService01_0604_0(boxingToken, boxRetentionPeriodType, true, boxLockType, viewerBoxKeyInfoForBoxingZ, destructionSoonType, mandatoryViewerBoxKeyInfoForBoxingZ, unixTimeInSeconds);
        return request;
    }


    /*------------------------------------------------
  	 * 스레드 결과
    : queue 에 전송한 작업자 스레드에 대한 처리가 완료된 후 호출
  		- 성공 : 스레드 결과 처리
  		- 실패 : 사용자에게 에러 메시지 팝업
  	 *-----------------------------------------------*/
  	@SuppressWarnings("unchecked")
    public void onQueueResult(XQueThreadInfoObj threadInfo) {
    	// Handles each finished queue item by target name and action and casts its result to the
    	// matching request class. It then either enqueues the next step or completes the send.
    	// Every error, thrown here or reported as CLIENT_ERROR, ends in the catch. There the
    	// progress is dismissed and handleServerResult receives requestTag and the exception
    	// message.
    	try {
            //필수
    		if (finishing) {
    			// Results that arrive after onDestroy has seen a finishing activity are dropped
    			// without touching the UI.
    			return;
    		}

    		// 에러 처리
    		if (threadInfo.getStatus().equals("CLIENT_ERROR")) {	// 네트웍에러, 파싱에러
                // CLIENT_ERROR carries the thread's own error. Its message is rethrown, so it
                // reaches the same catch as server errors.
                dismissProgress();
    			throw new Exception(threadInfo.getError().getMessage());
            }
    		
			/**********************************************
	     	 * 1. [BOXING] 토큰 요청
		     **********************************************/	
    		if(threadInfo.getTargetName().equals("X011Activity") && threadInfo.getAction().equals("GET_BOXINGTOKEN")) {
    		
    			// A failed result code stops the send with a message tagged by that code.
    			RequestService01_0602_0 request = (RequestService01_0602_0) threadInfo.result;

    			// 서버 에러 처리
			    if (request.result.isSuccess() == false) {
                    dismissProgress();
                    throw new Exception("x1_01_06_02_0_" + request.result.code);
    	    	}

				// Outputs B to F below are limits. Each is taken from the response when non-empty
				// and saved to TransBoxApplication, or otherwise read back from what was saved
				// earlier. A non-numeric value makes Long.parseLong throw, which ends the send
				// through the catch.
				boxingToken = request.outputA;

				//하나의 계정 최대 용량 fileLimit 를 세팅
				if(request.outputB != null && !request.outputB.equals("")){
					// Only fileLimit is updated from outputB; sizeLimit follows cacheLimit alone.
					fileLimit = Long.parseLong(request.outputB);
                    ((TransBoxApplication) getApplicationContext()).saveBoxSizeMax(request.outputB);
				} else {
                    fileLimit = Long.parseLong(((TransBoxApplication)getApplicationContext()).getBoxSizeMax());
				}

				//모든계정 최대 용량  cacheLimit 를 세팅
				if(request.outputC != null && !request.outputC.equals("")){
					cacheLimit = Long.parseLong(request.outputC);
                    ((TransBoxApplication) getApplicationContext()).saveBoxDataSizeMax(request.outputC);

                    // The same rule as in onCreate: a non-zero total limit replaces sizeLimit and
                    // its display text.
                    if(cacheLimit != 0) {
                        sizeLimit = cacheLimit;
                        sizeLimitText = FileUtils.byteCountToDisplaySize(cacheLimit);
                    }
                } else {
                    cacheLimit = Long.parseLong(((TransBoxApplication)getApplicationContext()).getBoxDataSizeMax());
				}

                //임시보관함 당 파일 최소업로드 용량 minLimit 를 세팅
                if(request.outputD != null && !request.outputD.equals("")){
                    // Saved under StorageSizeMax, the key onCreate reads minLimit from.
                    minLimit  = Long.parseLong(request.outputD);
                    ((TransBoxApplication) getApplicationContext()).saveStorageSizeMax(request.outputD);
                } else {
                    minLimit = Long.parseLong(((TransBoxApplication)getApplicationContext()).getStorageSizeMax());
                }

                //임시보관함 당 파일 최대업로드 용량.  해당 용량 초과시 안내문구 반환
                if(request.outputE != null && !request.outputE.equals("")){
                    maxLimit = Long.parseLong(request.outputE);
                    ((TransBoxApplication) getApplicationContext()).saveStorageSizeUse(request.outputE);
                } else {
                    maxLimit = Long.parseLong(((TransBoxApplication)getApplicationContext()).getStorageSizeUse());
                }

                //quota 를 세팅
                if(request.outputF != null && !request.outputF.equals("")){
                    // Saved under BoxLifeTimeMinuteMax, the key onCreate reads quota from.
                    quota = Long.parseLong(request.outputF);
                    ((TransBoxApplication) getApplicationContext()).saveBoxLifeTimeMinuteMax(request.outputF);
                } else {
                    quota = Long.parseLong(((TransBoxApplication)getApplicationContext()).getBoxLifeTimeMinuteMax());
                }

                // dismiss progress when limit
                if (maxLimit != 0 && minLimit != 0) {
                    // The check runs only when both values are non-zero. When maxLimit is at least
                    // minLimit, the send stops before encryption. Example: minLimit 1048576 and
                    // maxLimit 2097152 put "1 MB" and "2 MB" into the range message.
                    if(maxLimit >= minLimit)  {
                        dismissProgress();
                        // The two sizes fill the message's placeholders in this order: minLimit
                        // first, maxLimit second.
                        String[] params = {String.valueOf(FileUtils.byteCountToDisplaySize(minLimit)), String.valueOf(FileUtils.byteCountToDisplaySize(maxLimit))};
                        throw new Exception(ResourceStringUtil.replacePlaceholders(activity.getResources().getString(R.string._E_LIMIT_RANGE_UPLOAD), params));
                    }
                }

		   	    // 7. 암호화 서버요청 시작
                aesCrypt = createCipher();
				// The cipher and the mandatory keys must be in place before the next step is
				// enqueued, because createEncryptRequest and createSetAuthRequest read them from
				// these fields.
				mandatoryKeys = request.outputG;
                
                // The step ends here, so a single queue result never runs two branches.
                requestEncrypt();
				return;
    		}
    		/**********************************************
	     	 * 2. [BOXING]암호화 및 박스생성요청 (미리 준비한 키정보와 본문을 전달해서 암호화 및 박스생성 )
		     **********************************************/	
    		if(threadInfo.getTargetName().equals("X011Activity") && threadInfo.getAction().equals("ENCRYPT")) {
    		
    			// If createEncryptRequest returned null for an empty box, this cast yields null
    			// and reading its result throws into the catch.
    			RequestService01_0603_0 request = (RequestService01_0603_0) threadInfo.result;

    			// 서버 에러 처리
			    if (request.result.isSuccess() == false) {
                    dismissProgress();

                    String errMsg = "";
                    // W01060302 and W01060303 become size messages built from fileLimit and
                    // cacheLimit as refreshed by the token step. For example, a cacheLimit of
                    // 104857600 shows "100 MB". Any other code is reported with a prefix naming
                    // the step.
                    if (request.result.code != null && request.result.code.equals("W01060302")) {   // 첨부 단건 크기 제한
                        String[] params = {FileUtils.byteCountToDisplaySize(fileLimit)};
                        errMsg = ResourceStringUtil.replacePlaceholders(activity.getResources().getString(R.string._E_LIMIT_SIZE_UPLOAD_EXCESS), params);
                        throw new Exception(errMsg);
                    } else if (request.result.code != null && request.result.code.equals("W01060303")) {   // 전체 크기 제한
                        String[] params = {FileUtils.byteCountToDisplaySize(cacheLimit)};
                        errMsg = ResourceStringUtil.replacePlaceholders(activity.getResources().getString(R.string._E_LIMIT_SIZE_TRANSFERRED_EXCESS), params);
                        throw new Exception(errMsg);
                    } else {
                        throw new Exception("x1_01_06_03_0_" + request.result.code);
                    }
    	    	}

                // 3. 공유&인증_요청
                requestSetAuth();
				// The key grant is requested only after the server has accepted the encrypted
				// body.
				return;
    		}
    		/**********************************************
	     	 * 3. [BOXING]공유&인증요청 (미리 준비한 인증키 및 수신자들의 공개키로 [복호화가능한]공개키준비 후 요청)
		     **********************************************/
    		if(threadInfo.getTargetName().equals("X011Activity") && threadInfo.getAction().equals("SET_AUTH")) {
                // This is the last step. After the checks below it saves choices, opens the result
                // screen and closes this one.
                RequestService01_0604_0 request = (RequestService01_0604_0) threadInfo.result;

                // 4-1 서버 에러 처리
                if (request.result.isSuccess() == false) {
                    dismissProgress();

                    String errMsg = "";

                    // W01060403 and W01060406 share the range message built from minLimit and
                    // maxLimit.
                    if (request.result.code != null && (request.result.code.equals("W01060403") || request.result.code.equals("W01060406"))) {
                        // 『임시보관함 당 파일 최소 및 최대 업로드 용량』 초과
                        String[] params = {String.valueOf(FileUtils.byteCountToDisplaySize(minLimit)), String.valueOf(FileUtils.byteCountToDisplaySize(maxLimit))};
                        errMsg = ResourceStringUtil.replacePlaceholders(activity.getResources().getString(R.string._E_LIMIT_RANGE_UPLOAD), params);
                        throw new Exception(errMsg);
                    } else if (request.result.code != null && request.result.code.equals("W01060404")) {  // 모든계정에 대한 용량제한
                        // W01060404 shows quota after u.formatNumber; any other code gets the
                        // step-tagged prefix.
                        String[] params = {u.formatNumber(String.valueOf(quota))};
                        errMsg = ResourceStringUtil.replacePlaceholders(activity.getResources().getString(R.string._E_LIMIT_DAILY), params);
                        throw new Exception(errMsg);
                    } else {
                        throw new Exception("x1_01_06_04_0_" + request.result.code);
                    }
                }

                // 계정set 에 따른 minLimit/maxLimit 저장
                if(request.outputD != null && !request.outputD.equals("")) {
                    ((TransBoxApplication) getApplicationContext()).saveStorageSizeMax(request.outputD);
                }
                // Only outputs D and E are saved after this step, and only into
                // TransBoxApplication. The minLimit and maxLimit fields keep their token-step
                // values.
                if(request.outputE != null && !request.outputE.equals("")) {
                    ((TransBoxApplication) getApplicationContext()).saveStorageSizeUse(request.outputE);
                }

                // 실패 닉네임 추출
                if (unresolvedNames != null && !unresolvedNames.equals("")) {
                    // names captures the current string for the posted runnable.
                    String names = unresolvedNames;
                    // A new handler on the main looper posts the toast, so it runs on the main
                    // thread whatever thread delivers this result. Its scope ends with this if
                    // block, so the delayed finish below uses the field handler.
                    Handler handler = new Handler(Looper.getMainLooper());	// main thread
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                u.showShortCenteredToast(activity.getResources().getString(R.string._E_REMOVE_TRANSFER) + "\n" + names);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }

                // saved plus
                ArrayList<Object> savedAuthTempList = new ArrayList<>();
                // The recipients saved here are what restartToMain adds back on the next fresh
                // start.
                for (AccountSearch t : this.selectedAccounts) {
                    savedAuthTempList.add(t);
                }
                // The whole list replaces the earlier one under the same key, so the stored list
                // never mixes two sends.
                tinyDb.putListObject(Constant.tinySavedAuthListKey, savedAuthTempList);

                // For DATE the seconds are stored as a number string, otherwise the keyword.
                // initExpiryView parses both forms back: a number string becomes DATE with that
                // date.
                if(expiryType.equals("DATE") && expiryDate>=0) {
                    tinyDb.putString(Constant.tinySavedDestructionTypeKey, String.valueOf(expiryDate));     // 날짜 선택 시 날짜 저장
                }
                else {
                    tinyDb.putString(Constant.tinySavedDestructionTypeKey, expiryType);
                }

                // sent box reload: 업로드 완료시 sent box reload
                Intent reloadBroadcast = new Intent();
                // The broadcast names no package or component, so every receiver registered for
                // this action gets it, with TYPE MANAGE_INSERT_ONE.
                reloadBroadcast.setAction("com.zalriza.dkp.al.android.each.receiver.x.manage");
                reloadBroadcast.putExtra("TYPE", "MANAGE_INSERT_ONE");
                sendBroadcast(reloadBroadcast);

                // go success Activity
                Intent intent = new Intent(activity, X012Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	// activity refresh
                // CLEAR_TOP reuses an X012Activity already in the task instead of stacking
                // another. outputA of this step is handed over as the code extra.
                intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", request.outputA);

                // The next screen starts while the progress is still up.
                startActivity(intent);

                // finish()
                handler.postDelayed(new Runnable() {
                    // After 1000 ms the progress is dismissed and this screen finishes. finish
                    // then clears the pending fields.
                    @Override
                    public void run() {
                        try {
                            dismissProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            } // SET_AUTH - end

  	    } catch (Exception e) {

  	    	// Every failure path lands here. Dismissing again is harmless, because dismissProgress
  	    	// swallows any exception.
  	    	e.printStackTrace();
            dismissProgress();
            // requestTag names the step last enqueued. For an error in a step's result, that is
            // the step that failed.
            handleServerResult(activity, "X011Activity", requestTag, e.getMessage());
    	}
    }


    /**
     * Drop-down adapter for the recipient field. The filter's worker-thread search produces a
     * list, and getView, getCount and getItem read that list by position. The list is swapped only
     * in publishResults and on focus loss, both on the main thread.
     */
    class AutoCompleteAdapter extends ArrayAdapter implements Filterable {

        private Context context;
        private LayoutInflater inflater;
        /**
         * Replaced as a whole, never changed in place. The ArrayAdapter's own item list is never
         * filled, so getCount and getItem read only this list.
         */
        public List<AccountSearch> results;

        /**
         * Loads a profile picture into each row. onDestroy destroys it to clear its cache.
         */
        public PictureLoader imageLoader;

        /**
         * Returns the AccountSearch itself, so picking a row gives the recipient field the full
         * search object.
         */
        @Override
        public Object getItem(int position) {
            return getSearch(position);
        }

        /**
         * Builds the adapter with an empty result list, so the drop-down shows nothing until the
         * first search returns.
         */
        AutoCompleteAdapter(Context context, int resource) {
            super(context, resource);
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            this.results = new ArrayList<AccountSearch>();
            this.imageLoader = new PictureLoader(activity, "transbox/image/cacheimg", "INTERNET_ONLY", "FRAG", "NO_CACHE", "NO_HEIGHT_CONTROL", "XHUMAN");
        }

        /**
         * Reuses a recycled row's ViewHolder from its tag, or else inflates a row and tags a new
         * holder. Any exception is swallowed, and the row view is returned as it stands.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = convertView;

            try{
                if (convertView != null) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    holder = new ViewHolder();
                    view = inflater.inflate(R.layout.x_007_activity_accountsearch_item, parent, false);
                    //Default by design
                    holder.iconView = (ImageView) view.findViewById(R.id.x007_activity_accountsearch_item_002_im);
                    holder.adrView = (TextView) view.findViewById(R.id.x007_activity_accountsearch_item_003_tv);
                    holder.accountView = (TextView) view.findViewById(R.id.x007_activity_accountsearch_item_004_tv);
                    holder.groupNameView = (TextView) view.findViewById(R.id.x007_activity_accountsearch_item_006_tv);

                    view.setTag(holder);
                }

                // position is always below getCount, since both read the same results list.
                AccountSearch search = results.get(position);

                String nickname = search.getNickname();
                String email = search.getEmail();
                String phoneNumber = search.getPhoneNumber();
                // A missing phone number or tag shows as "---". A row with both absent reads "---
                // / ---".
                if(phoneNumber == null) phoneNumber = "";
                if(phoneNumber != null && phoneNumber.equals("")) phoneNumber = "---";
                String flagNumber = search.getTag();
                if(flagNumber == null) flagNumber = "";
                if(flagNumber != null && flagNumber.equals("")) flagNumber = "---";

                // Resetting to the default icon first keeps a recycled row from showing the
                // previous account's picture while the new one loads.
                holder.iconView.setImageResource(R.drawable.ico_profile_01);
                // The picture address is getApp().getUrl(), a fixed path, then the account's
                // accountSeq.
                imageLoader.displayImage(getApp().getUrl() + "/0a/02/05/0/"+search.getAccountSeq(), activity, holder.iconView);

                holder.adrView.setText(nickname);
                holder.accountView.setText(email);
                holder.groupNameView.setText(phoneNumber + " / " + flagNumber);
            } catch(Exception e) {}	 	

            return view;
        }

        /**
         * Counts results, not the ArrayAdapter's empty list, so the drop-down size follows the
         * last search.
         */
        @Override
        public int getCount() {
            return results.size();
        }

        /**
         * Same lookup as getItem but typed, for callers that want an AccountSearch directly.
         */
        public AccountSearch getSearch(int position) {
            return results.get(position);
        }

        /**
         * Builds the Filter on the main thread through a FutureTask and waits for it with get.
         * runOnUiThread runs the task at once when already on the main thread, so there get
         * returns without waiting. From another thread it blocks until the main thread has run the
         * task. If get fails, null is returned.
         */
        @Override
        public Filter getFilter() {
            Callable<Filter> callable = new Callable<Filter>() {
                public Filter call() throws Exception {
                    return new Filter() {
                        // Runs on the Filter's worker thread and makes one server search per call.
                        // A null constraint returns an empty result without any request.
                        @Override
                        protected FilterResults performFiltering(CharSequence constraint) {
                            FilterResults filterResults = new FilterResults();
                            List<AccountSearch> mResults = new ArrayList<AccountSearch>();

                            if (constraint != null) {

                                // 입력정보 및 태그 구분
                                if (constraint.toString().indexOf("+") == 0) {
                                    // A leading "+" returns before any request. For example,
                                    // "+abc" gives count 0, and publishResults then invalidates
                                    // the list.
                                    filterResults.values = mResults;
                                    filterResults.count = mResults.size();

                                    // The shared results list is replaced in publishResults on
                                    // the UI thread, where getView and getCount read it.
                                    return filterResults;
                                }

                                try {
                                    // The search sends the user name and the full constraint text.
                                    // A failed result code is thrown with a step-tagged message.
                                    RequestService01_040i_0 transRequest = new RequestService01_040i_0(((TransBoxApplication)getApplicationContext()).requireUserName(), constraint.toString());
                                    if (transRequest.result.isSuccess() == false) {
                                        throw new Exception("x1_01_04_0i_0_" + transRequest.result.code);
                                    }

                                    // The server's list replaces the empty one only on success. On
                                    // a failure before this line, mResults stays the empty list.
                                    mResults = transRequest.accountSearches;

                                    mResults.size();
                                } catch (Exception e) {
                                    // Search errors are reported under the FILTER tag, so they are
                                    // told apart from boxing steps.
                                    e.printStackTrace();
                                    ((X011Activity) activity).handleServerResult(activity, "X011Activity", "FILTER", e.getMessage());
                                }
                            }

                            // The same list is returned as values and counted. publishResults
                            // relies on both.
                            filterResults.values = mResults;
                            filterResults.count = mResults.size();
                            return filterResults;
                        }

                        // A null values object keeps the previous list. A positive count refreshes
                        // the drop-down, and a count of 0 invalidates it.
                        @Override
                        protected void publishResults(CharSequence constraint, FilterResults results) {
                            if (results != null && results.values != null) {
                                AutoCompleteAdapter.this.results = (List<AccountSearch>) results.values;
                            }
                            if (results != null && results.count > 0) {
                                notifyDataSetChanged();
                            } else {
                                notifyDataSetInvalidated();
                            }
                        }
                    };
                }
            };

            // The task wraps the callable, so the Filter is built on the main thread while get
            // below can wait for it.
            FutureTask<Filter> task = new FutureTask<Filter>(callable);

            // grab the UI thread
            activity.runOnUiThread(task);

            // get the result
            Filter result = null;
            try {
                // get blocks until the task has run on the main thread, or returns at once if it
                // already ran.
                result = task.get();
            } catch (Exception e) {
                e.getCause(); // e is the ExecutionException
            }
            return result;
        }

        /**
         * Row views kept in each row's tag, so getView skips findViewById when a row is reused.
         */
        private class ViewHolder {
            ImageView iconView;
            TextView adrView;
            TextView accountView;
            TextView groupNameView;
        }
    }


    /**
     * Runs the dismissal on the main thread. Any exception, for example when no progress exists
     * yet, is swallowed, so callers may dismiss more than once.
     */
    private void dismissProgress() {
        runOnUiThread(new Runnable() {
            public void run() {
                try{progressDialog.dismiss();}catch(Exception e){}
            }
        });
    }

    /**
     * Adds each entry of the selection set stored in TransBoxApplication as a token, on the main
     * thread. A null set adds nothing.
     */
    private void restoreContacts() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Set<String> set = ((TransBoxApplication)getApplicationContext()).getSelectedAddressList();
                    if(set != null) {
                        Iterator<String> it = set.iterator();

                        while (it.hasNext()) {
                            String temp = it.next();

                            AccountSearch item;
                            // The entry is split on the marker it is looked up by. Element 1
                            // is parsed as minSeq and element 2 as limit, and any parse failure
                            // drops every remaining entry, because one catch wraps the whole loop.
                            if(temp.lastIndexOf("ReikeqwsadiwQsaxaEndUasW") > 0) {
                                // Example: "G" + marker + "12" + marker + "3" gives name and
                                // keyword "G", minSeq 12 and limit 3.
                                String[] sepTemp = temp.split("ReikeqwsadiwQsaxaEndUasW");
                                item = new AccountSearch();
                                item.setName(sepTemp[0]);
                                item.setKeyword(sepTemp[0]);
                                item.setMinSeq(Long.parseLong(sepTemp[1]));
                                // An entry that holds the marker only once has no element 2. This
                                // throws and ends the loop like a parse failure.
                                item.setLimit(Integer.parseInt(sepTemp[2]));
                            }
                            else{
                                // An entry without the marker, or with the marker only at index 0,
                                // becomes a token with just its name set.
                                item = new AccountSearch();
                                item.setName(temp);
                            }
                            contactsView.addObject(item);
                        }
                    }

                } catch(Exception e) {}
            }
        });
    }

    // 6. input text 복원
    String inputText = "";
    boolean restarted = false;
    /**
     * Saves inputText, not the live text of the message box. inputText holds the value last copied
     * in by onCreate or the address-book button.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            outState.putString("mRestartContentMsg", inputText);
            // expiryDate is not saved. A restored DATE type therefore comes back with expiryDate 0
            // unless the pending or saved value carries the date.
            outState.putString("mLifeEndType", expiryType);

            super.onSaveInstanceState(outState);
        } catch (Exception e) {e.printStackTrace();}
    }
    /**
     * Sets the message box 100 ms later through a Handler on the calling thread's looper, which is
     * the main thread when called from onCreate. Null or empty text sets nothing, so the box keeps
     * its current content.
     */
    private void restoreInputText() {
        if(inputText != null && !inputText.equals("")) {
            try {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            searchEdit.setText(inputText);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 100);
            } catch(Exception e) {}
        }
    }

    /**
     * The same recipient-field setup as restartToMain, without the TinyDB reload. A missing view
     * throws a NullPointerException, which the caller's try in onCreate catches.
     */
    private void initContactsViewSafe() throws Exception {
        contactsView = (ContactsCompletionView) findViewById(R.id.X_011_ACTIVITY_001_MT);
        contactsView.allowDuplicates(false);
        adapter = new AutoCompleteAdapter(this, R.layout.x_007_activity_accountsearch_item);
        contactsView.setAdapter(adapter);
        contactsView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
        // drop down list가 없을때는 list 초기화
        contactsView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {adapter.results = new ArrayList<AccountSearch>();}catch(Exception e){}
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

                // Handle ScrollView touch events.
                v.onTouchEvent(event);
                return true;
            }
        });
    }
    /**
     * Uses the same branch table as initExpiryView, but reads expiryType itself, so the label
     * matches the restored type. A numeric expiryType becomes DATE with that many seconds.
     */
    private void initExpiryViewSafe() {
        expiryLayout = (RelativeLayout) activity.findViewById(R.id.X_011_ACTIVITY_017_LO);                                // expiry button (left bottom)
        expiryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExpiryPopup();
            }
        });
        expiryText = (TextView)activity.findViewById(R.id.X_011_ACTIVITY_018_TV);                          // expiry text

        // On restore, the expiry text comes from the pending or saved-state value rather than
        // TinyDB. If that is empty, no branch runs and the label keeps its layout text.
        String savedDestructionType = expiryType;

        if(savedDestructionType != null) {
            if (savedDestructionType.equals("MANUAL")) {
                expiryType = savedDestructionType;
                expiryDate = 0;
                expiryText.setText(this.getResources().getString(R.string._MANUAL));
            } else if (savedDestructionType.equals("3DAY")) {
                expiryType = savedDestructionType;
                expiryDate = 0;
                expiryText.setText(this.getResources().getString(R.string._3DAYS));
            } else if (savedDestructionType.equals("1DAY")) {
                expiryType = savedDestructionType;
                expiryDate = 0;
                expiryText.setText(this.getResources().getString(R.string._1DAY));
            } else if (savedDestructionType.equals("1HOUR")) {
                expiryType = savedDestructionType;
                expiryDate = 0;
                expiryText.setText(this.getResources().getString(R.string._1HOUR));
            } else if (savedDestructionType.equals("SOON")) {
                expiryType = savedDestructionType;
                expiryDate = 0;
                expiryText.setText(this.getResources().getString(R.string._SOON));
            } else if (savedDestructionType.equals("DATE")) {
                expiryType = savedDestructionType;
                expiryDate = 0;
                expiryText.setText(this.getResources().getString(R.string._DATE));
            } else if(!savedDestructionType.equals("")) {
                expiryType = "DATE";
                // A non-numeric unknown value throws here, and the try in onCreate leaves the
                // label unset.
                expiryDate = Long.parseLong(savedDestructionType);
                expiryText.setText(((TransBoxApplication) getApplicationContext()).formatDate(expiryDate * 1000));
            }
        }
    }

}
