/*
 * Drives a screen that turns one PDF into an encrypted box shared with chosen recipients. A file
 * comes back from a chooser, recipients come from a token field with server autocomplete or from a
 * contact picker, and a lifetime comes from a popup. Submitting runs three queued steps in order:
 * get a boxing token and limits, upload the AES-encrypted file, then send the AES key wrapped with
 * RSA for the owner, each recipient and each mandatory key. Each step is enqueued only after the
 * previous step's success is handled in onQueResult. Selection state is copied into static
 * TransBoxApplication restore fields before leaving the screen and read back when the activity is
 * recreated.
 */
package com.zalriza.dkp.al.android.x;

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
import com.zalriza.dkp.al.android.sc00a.PDFVIEWActivity;
import com.zalriza.dkp.al.android.common.picload.PictureLoader;
import com.zalriza.dkp.al.android.common.popup.PopupNoti;
import com.zalriza.dkp.al.android.common.popup.PopupSelect;
import com.zalriza.dkp.al.android.common.tinydb.TinyDB;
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
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.spongycastle.util.encoders.Base64;

/**
 * The boxing steps run one after another, and fields written by one step (boxingToken, aesCrypt,
 * mandatoryKeys, selectedAccounts) are read by the next, so they must not be reset between the
 * queued steps.
 */
public class X014Activity extends XBasicAppCompatActivity {

    /**
     * Set to the action name just before each enqueue and passed to handleServerResult in
     * onQueResult's catch, so the error handler learns which step was in flight; the autocomplete
     * filter also passes whatever value it holds at that moment.
     */
    private String pendingAction = "";
    /**
     * "YES" puts the screen in easy box mode: back is hidden, close only finishes, and a finished
     * box stores its code and key in the application instead of opening X012Activity; nullToEmpty
     * means the equals checks never see null.
     */
    private String easyBoxFlag = "";
    private Activity activityContext = this;
    private Utility utility = null;
    private XQueThread queThread = null;
    private XProgress progressDialog;
    /**
     * Becomes true only in onDestroy when isFinishing holds; onQueResult then returns at once, so
     * a late queue result does not touch views or start another step.
     */
    private boolean finishing = false;
    /**
     * Built on the thread that constructs the activity, so the runnables posted through it
     * (delayed chooser, delayed close, lifetime choice) run on the UI thread.
     */
    private Handler handler = new Handler();
    private TinyDB tinyDb = null;

    /**
     * Rebuilt in buildBoxRequest from the current tokens, groups included, and written to TinyDB
     * only after SET_AUTH succeeds, so restartToMain can offer the same recipients next time.
     */
    private ArrayList<AccountSearch> selectedAccounts = null;
    private LinearLayout contactsLayout = null;
    private ContactsCompletionView contactsView = null;
    private AutoCompleteAdapter accountAdapter = null;

    private RelativeLayout expiryLayout = null;
    private TextView expiryText = null;
    /**
     * One of MANUAL, 3DAY, 1DAY, 1HOUR, SOON or DATE; buildBoxRequest maps it to the lifetime
     * arguments, and it is saved to the bundle, the restore fields and, after success, TinyDB.
     */
    private String lifeEndType = "MANUAL";
    /**
     * Stays empty until the GET_BOXINGTOKEN response arrives; both the file upload request and the
     * box request carry it, so those two must not be built before the first step succeeds.
     */
    private String boxingToken = "";
    /**
     * Null until onQueResult assigns it from buildKeyRequestResult after the token step;
     * buildFileRequest encrypts with it and buildBoxRequest wraps its key bytes, so both depend on
     * that assignment coming first.
     */
    private AesCbcCrypt aesCrypt = null;
    /**
     * Taken from the token response; buildBoxRequest loops over it without a null check, so it
     * must be assigned before SET_AUTH is built.
     */
    private JSONArray mandatoryKeys = null;

    /**
     * Filled from ymdToUnixTime and multiplied by 1000 before formatDate, so it holds seconds
     * despite the name; it only counts when lifeEndType is DATE, and 0 means no date has been
     * picked yet.
     */
    private long expiryDateMillis = 0L;

    /**
     * Sent with both variants of the file upload request, so the server is told the content cipher
     * even when no checksum is attached.
     */
    final BoxContentsEncryptType encryptType = BoxContentsEncryptType.AES256;

    // Max file size that can be selected (default 100MB)
    private long maxFileSize = 104857600;
    /**
     * Text that showSizeNotice puts into its message; it is replaced together with maxFileSize
     * whenever a non-zero data size limit is known, so the two stay in step.
     */
    private String maxFileSizeText = "100";

    /**
     * Gates both validateInput and closeWhenDone; it becomes true once a file within the limit is
     * accepted or restored, and a too-large pick keeps it true only when an earlier file path is
     * still held.
     */
    private boolean fileSelected = false;
    /**
     * Empty means no file; buildFileRequest returns null for an empty or null path, and the value
     * is copied to the restore fields before leaving for the chooser, the viewer or the contact
     * picker.
     */
    private String docFilePath = "";
    private String docFileName;
    private int fileKindSelector = 1;
    private LinearLayout progressLayout = null;

    private RelativeLayout expiryPopupLayout = null;

    /**
     * Only the paste button uses this dialog, and it is closed again right after the paste.
     */
    private WaitDlg waitDialog = null;

    /**
     * Newline-separated names of picked groups that have no members; reset at the start of each
     * buildBoxRequest and shown as a long toast only after the box was created.
     */
    private String unresolvedAccountText = "";

    /**
     * Replaced in onCreate by a value chosen from the API level, and compared with the file length
     * in buildFileRequest to choose between in-memory and temp-file encryption.
     */
    private long defaultMaxSize = 104857600; // Files larger than this are encrypted through a temp file instead of in memory
    // Values below are updated when the 01_06_02_0 response is received

    private long serverMaxSize = 0; // Box size max
    /**
     * A non-zero value also replaces maxFileSize, both in onCreate and when the token response
     * carries a new value.
     */
    private long serverMaxSizeB = 0; // Box data size max
    /**
     * Compared with maxExpiry after the token response: when both are non-zero and the used size
     * reaches this maximum, boxing stops with the storage-full message.
     */
    private long minExpiry = 0; // Storage size max
    private long maxExpiry = 0; // Storage size in use
    /**
     * Formatted with formatDaysHours in the message shown when the server rejects the box
     * lifetime.
     */
    private long sizeLimitB = 0; // Box life time max (minutes)

    /**
     * Stays hidden until a chooser result arrives or the screen is restored, so the file row
     * appears only after a pick was attempted.
     */
    private RelativeLayout fileLayout;
    private TextView fileNameView;

    /**
     * Only the path, name and lifetime keyword are kept in the bundle; recipients and the picked
     * expiry date are not.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The puts come before super so they are in the bundle before the framework adds its own
        // state; any failure is printed and the rest is skipped.
        try {
            savedInstanceState.putString("docFilePath", docFilePath);
            savedInstanceState.putString("docFileName", docFileName);
            savedInstanceState.putString("mLifeEndType", lifeEndType);
            super.onSaveInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only for a recreated activity; the first of the delayed runnable in onCreate or
     * chooseFile to see it clears it, so after recreation the chooser does not open by itself.
     */
    boolean restoredFromState = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Startup first decides fresh or recreated, then reads cached limits, wires the buttons,
        // restores or loads the selections, and finally schedules the automatic file chooser.
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            restoredFromState = true;
            try {
                docFilePath = savedInstanceState.getString("docFilePath");
                docFileName = savedInstanceState.getString("docFileName");
                lifeEndType = savedInstanceState.getString("mLifeEndType");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            restoredFromState = false;
        }
        enableCloseDialog();
        setContentView(R.layout.x_014);
        utility = new Utility(activityContext);

        //create a new instance of queThread
        queThread = new XQueThread(activityContext, activityContext.getApplicationContext());

        tinyDb = new TinyDB(activityContext);
        easyBoxFlag = utility.nullToEmpty(getIntent().getStringExtra("EASYBOX"));

        // Limits come from the application as decimal strings; Long.parseLong throws on an empty
        // or non-numeric value, and that exception leaves onCreate.
        serverMaxSize = Long.parseLong(((TransBoxApplication) getApplicationContext()).getBoxSizeMax());
        serverMaxSizeB = Long.parseLong(((TransBoxApplication) getApplicationContext()).getBoxDataSizeMax());
        minExpiry = Long.parseLong(((TransBoxApplication) getApplicationContext()).getStorageSizeMax());
        maxExpiry = Long.parseLong(((TransBoxApplication) getApplicationContext()).getStorageSizeUse());
        sizeLimitB = Long.parseLong(((TransBoxApplication) getApplicationContext()).getBoxLifeTimeMinuteMax());

		// Zero keeps the 100 MB default; for example a stored value of 52428800 makes maxFileSize
		// 52428800 and the notice text "50 MB" through byteCountToDisplaySize.
		if (serverMaxSizeB != 0) {
            maxFileSize = serverMaxSizeB;
            maxFileSizeText = FileUtils.byteCountToDisplaySize(serverMaxSizeB);
        }

        // In-memory encryption limit according to device version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // These thresholds are 150, 100, 70 and 50 MiB; a 120 MiB file is encrypted in memory
            // on API 23 and above but through a temp file on API 19.
            defaultMaxSize = 157286400L;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            defaultMaxSize = 104857600L;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            defaultMaxSize = 73400320L;
        } else {
            defaultMaxSize = 52428800L;
        }

        final ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
        final ImageButton closeButton = (ImageButton) findViewById(R.id.closeButton);
        fileNameView = (TextView) findViewById(R.id.fileNameView);
        Button selectButton = (Button) findViewById(R.id.selectButton);
        Button submitButton = (Button) findViewById(R.id.submitButton);

        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);

        fileLayout = (RelativeLayout) findViewById(R.id.fileLayout);
        fileLayout.setVisibility(View.GONE);

        expiryPopupLayout = (RelativeLayout) findViewById(R.id.expiryPopupLayout);
        expiryPopupLayout.setVisibility(View.GONE);
        contactsLayout = (LinearLayout) activityContext.findViewById(R.id.contactsLayout);

        // In easy box mode there is no main screen to return to, so the back button is hidden
        // instead of wired.
        if (easyBoxFlag.equals("YES")) {
            backButton.setVisibility(View.INVISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    openMainScreen();
                    finish();
                }
            });
        }


        if (easyBoxFlag.equals("YES")) {
            // The easy box close clears the restore fields and raises easyBoxFinished before
            // finishing; the normal close clears them and calls finishTask.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        // Init Values For Restore Page
                        TransBoxApplication.restoreDocFilePath = "";
                        TransBoxApplication.restoreDocFileName = "";
                        TransBoxApplication.restoreLifeEndType = "";
                    } catch (Exception e) {
                    }

                    TransBoxApplication.easyBoxDone = true;
                    finish();
                }
            });
        } else {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        // Init Values For Restore Page
                        TransBoxApplication.restoreDocFilePath = "";
                        TransBoxApplication.restoreDocFileName = "";
                        TransBoxApplication.restoreLifeEndType = "";
                    } catch (Exception e) {
                    }
                    finishTask();
                }
            });
        }


        // Opens the chooser by hand, going through the same permission check and restore-field
        // save as the automatic open.
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                chooseFile();
            }
        });

        // validateInput runs first and startBoxing only when it passes, so no progress dialog
        // appears for invalid input.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                submitBox();
            }
        });

        // The selected address list is cleared before X018Activity opens with the ALL group type,
        // so the result with request code 10 carries only what was picked this time.
        final Button cpBtn = (Button) activityContext.findViewById(R.id.cpBtn);

        cpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // Save Values For Restore Page
                    TransBoxApplication.restoreDocFilePath = docFilePath;
                    // The restore fields are filled before leaving because the activity may be
                    // recreated while the picker is in front.
                    TransBoxApplication.restoreDocFileName = docFileName;
                    TransBoxApplication.restoreLifeEndType = lifeEndType;
                } catch (Exception e) {
                }

                ((TransBoxApplication) getApplicationContext()).saveSelectedAddressList(null);
                Intent intent = new Intent(activityContext, X018Activity.class);
                intent.putExtra("CONTACTGROUPTYPE", ContactGroupType.ALL.getValue());
                startActivityForResult(intent, 10);
            }
        });

        final Button pasteBtn = (Button) activityContext.findViewById(R.id.pasteBtn);

        // The wait dialog is started, the UI thread pauses for 200 ms, the clipboard is pasted
        // into the token field, and the dialog is closed; failures in showing or closing the
        // dialog are ignored.
        pasteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    waitDialog = new WaitDlg(activityContext, "");
                    waitDialog.setOwner(waitDialog);
                    waitDialog.start();
                } catch (Exception e) {
                }

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // 인터럽트 발생시.
                }

                contactsView.pasteFromClipboard();

                // 프로그래스바 없애기
                try {
                    WaitDlg.dismissAndQuitNoContext(waitDialog);
                } catch (Exception e) {
                }
            }
        });

        // On recreation the static restore fields fill in only the values the bundle did not
        // hold, so the values saved in the bundle win.
        if (savedInstanceState != null) {
            try {
                // Restore Values For Restore Page
                docFilePath = docFilePath != null ? docFilePath : TransBoxApplication.restoreDocFilePath;
                docFileName = docFileName != null ? docFileName : TransBoxApplication.restoreDocFileName;
                lifeEndType = lifeEndType != null ? lifeEndType : TransBoxApplication.restoreLifeEndType;
            } catch (Exception e) {
            }

            try {
                // The restore path sets up the token field without reloading recipients from
                // TinyDB, and restoreExpiry works from the keyword only, so a restored DATE choice
                // has to be picked again.
                initContactsView();
                restoreExpiry();
            } catch (Exception e) {
            }

            try {
                restoreFileName();
            } catch (Exception e) {
            }

            // The file row is shown even when no file is restored; restoreFileName leaves the name
            // empty in that case.
            fileLayout.setVisibility(View.VISIBLE);
        } else {
            try {
                // Init Values For Restore Page
                TransBoxApplication.restoreDocFilePath = "";
                TransBoxApplication.restoreDocFileName = "";
                TransBoxApplication.restoreLifeEndType = "";
            } catch (Exception e) {
            }

            try {
                restartToMain();
                setupExpiry();
            } catch (Exception e) {
            }
        }


        // The chooser opens 200 ms after creation, but only on a fresh start; on recreation the
        // flag is cleared here and nothing opens.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (restoredFromState) {
                    restoredFromState = false;
                } else {
                    try {
                        chooseFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 200);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing the tokens on every resume redraws the field after the contact picker, the
        // viewer or the chooser returns.
        activityContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    contactsView.redrawTokens();
                } catch (Exception x) {
                }
            }
        });

    }

    /**
     * Sets up the recipient token field for a fresh start and fills it with the recipients saved
     * after the last successful box; initContactsView does the same setup without the saved
     * recipients.
     */
    private void restartToMain() {
        //선택된 명단 리스트 뷰 세팅 ###################################
        contactsView = (ContactsCompletionView) findViewById(R.id.contactsView);
        // allowDuplicates(false) is set on the field, and validateInput still checks for repeated
        // addresses before anything is sent.
        contactsView.allowDuplicates(false);
        accountAdapter = new AutoCompleteAdapter(this, R.layout.view_person_b1);
        contactsView.setAdapter(accountAdapter);
        contactsView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
        contactsView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Losing focus empties the adapter's suggestion list, so old server results are
                // gone when the field is used again.
                if (b) {/*focus*/
                } else {/*focus off*/
                    activityContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                accountAdapter.accounts = new ArrayList();
                            } catch (Exception x) {
                            }
                        }
                    });
                }
            }
        });

        contactsView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is down the parent may not take the gesture, so the field can
                // scroll its tokens; the event is then passed to the view itself and reported as
                // consumed.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                v.onTouchEvent(event);
                return true;
            }
        });

        // Saved entries come back as objects and are cast to AccountSearch; an empty list adds
        // nothing, and any failure while reading or adding stops silently, leaving what was added
        // so far.
        activityContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Restore the recipients saved with the last box
                    ArrayList<Object> oldList = tinyDb.getListObject(Constant.tinySavedAuthListKey, AccountSearch.class);


                    ArrayList<AccountSearch> aList = new ArrayList<>();
                    for (Object oldObj : oldList) {
                        AccountSearch item = (AccountSearch) oldObj;
                        aList.add(item);
                    }

                    if (aList.size() > 0) {
                        for (int i = 0; i < aList.size(); i++) {
                            AccountSearch am = aList.get(i);
                            contactsView.addObject(am);
                        }
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Wires the lifetime row and shows the lifetime saved after the last box, leaving the MANUAL
     * default and the layout text when nothing was saved.
     */
    private void setupExpiry() {
        //보관 설정  ###################################

        expiryLayout = (RelativeLayout) activityContext.findViewById(R.id.expiryLayout);
        expiryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showExpiryPopup();
            }
        });

        expiryText = (TextView) activityContext.findViewById(R.id.expiryText);

        String autDest = tinyDb.getString(Constant.tinySavedDestructionTypeKey);

        // Both null and an empty string (the last branch below) leave lifeEndType at MANUAL and
        // the label unchanged.
        if (autDest == null) {

        } else {
            if (autDest.equals("MANUAL")) {
                lifeEndType = autDest;
                expiryDateMillis = 0;
                expiryText.setText(getResources().getString(R.string.X100Activity_expiry_1_1));
            } else if (autDest.equals("3DAY")) {
                lifeEndType = autDest;
                expiryDateMillis = 0;
                expiryText.setText(getResources().getString(R.string.X100Activity_expiry_1_2));
            } else if (autDest.equals("1DAY")) {
                lifeEndType = autDest;
                expiryDateMillis = 0;
                expiryText.setText(getResources().getString(R.string.X100Activity_expiry_1_3));
            } else if (autDest.equals("1HOUR")) {
                lifeEndType = autDest;
                expiryDateMillis = 0;
                expiryText.setText(getResources().getString(R.string.X100Activity_expiry_1_4));
            } else if (autDest.equals("SOON")) {
                lifeEndType = autDest;
                expiryDateMillis = 0;
                expiryText.setText(getResources().getString(R.string.X100Activity_expiry_2_1));
            } else if (autDest.equals("DATE")) {
                lifeEndType = autDest;
                expiryDateMillis = 0;
                expiryText.setText(getResources().getString(R.string.X100Activity_expiry_2_2));
            } else if (autDest.equals("")) {

            } else {
                // Any other text is taken as seconds and displayed as a date; text that is not a
                // number throws NumberFormatException, which onCreate's catch swallows.
                lifeEndType = "DATE";
                expiryDateMillis = Long.parseLong(autDest);
                String formedDate = ((TransBoxApplication) getApplicationContext()).formatDate(expiryDateMillis * 1000);
                expiryText.setText(formedDate);
            }

        }
    }


    @Override
    protected void onDestroy() {
        // Stops the queue, frees the autocomplete image loader and clears the contact picker list
        // on every destroy; restore fields and temp files are cleared only when the activity is
        // really finishing.
        if (easyBoxFlag.equals("YES")) {
            TransBoxApplication.easyBoxDone = true;
        }
        try {
            queThread.stop();
        } catch (Exception x) {
        }
        try {
            queThread.cancel();
        } catch (Exception x) {
        }


        try {
            accountAdapter.pictureLoader.destroy();
        } catch (Exception ex) {
        }


        try {
            ((TransBoxApplication) getApplicationContext()).saveSelectedAddressList(null);
        } catch (Exception x) {
        }

        // End Of Task
        boolean bEnd = false;

        // When isFinishing itself fails the destroy is treated as final.
        try {
            bEnd = isFinishing();
        } catch (Exception e) {
            bEnd = true;
        }

        // A destroy for recreation keeps the restore fields and temp files so the new instance can
        // read them; setting finishing makes onQueResult ignore late results.
        if (bEnd) {
            finishing = true;

            try {
                // Init Values For Restore Page
                TransBoxApplication.restoreDocFilePath = "";
                TransBoxApplication.restoreDocFileName = "";
                TransBoxApplication.restoreLifeEndType = "";
            } catch (Exception e) {
            }

            try {
                utility.clearTempDir();
            } catch (Exception e) {
            }
        }

        super.onDestroy();
    }

    /**
     * Closes the screen only when no file is held: cancelling the first automatic pick closes it,
     * while cancelling a later re-pick keeps the earlier file and the screen.
     */
    private void closeWhenDone() {
        if (!fileSelected) {
            if (easyBoxFlag.equals("YES")) {
                TransBoxApplication.easyBoxDone = true;
            } else {
                // Go To Main Menu
                openMainScreen();
            }
            finish();
        }
    }

    @Override
    public void finish() {
        // Init Values For Restore Page
        TransBoxApplication.restoreDocFilePath = "";
        TransBoxApplication.restoreDocFileName = "";
        TransBoxApplication.restoreLifeEndType = "";

        super.finish();
        // Runs after super.finish, so easyBoxFinished is set even when finish comes from the queue
        // result or a delayed runnable.
        if (easyBoxFlag.equals("YES")) {
            TransBoxApplication.easyBoxDone = true;
        }
        // Passing 0 and 0 turns off the closing animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        try {
            // Init Values For Restore Page
            TransBoxApplication.restoreDocFilePath = "";
            TransBoxApplication.restoreDocFileName = "";
            TransBoxApplication.restoreLifeEndType = "";
        } catch (Exception e) {
        }

        if (easyBoxFlag.equals("YES")) {
            TransBoxApplication.easyBoxDone = true;
        } else {
            openMainScreen();
        }
        finish();
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 300) {

        } else if (requestCode == 103) {
            try {
                // Close Screen If Cancelled by User
                if (Activity.RESULT_OK != resultCode) {
                    // A cancelled chooser leads to closeWhenDone after 500 ms, which finishes only
                    // when no earlier file is held.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                closeWhenDone();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500);
                    return;
                }

                fileLayout.setVisibility(View.VISIBLE);

                // ex) /storage/emulated/0/aaaaaa.jpg
                File selectFile = new File(data.getStringExtra("FileName"));
                // A missing FileName extra makes the File constructor throw NullPointerException,
                // which the catch below prints, leaving the earlier selection as it was.
                final String path = selectFile.getPath();


                // An empty path clears fileSelected even if an older file path is still held.
                if (path == null || path.equals("")) {
                    fileSelected = false;
                } else {

                    // 1. Check File Size (Basic)
                    long fileSize = 0;
                    try {
                        // length() gives 0 for a missing file, so a path that cannot be read
                        // passes the size check.
                        fileSize = selectFile.length();
                    } catch (Exception e) {

                    }

                    // With a 104857600-byte limit a 104857601-byte file is refused; the earlier
                    // file, if any, stays selected and the notice may close the screen when none
                    // is.
                    if (maxFileSize < fileSize) {

                        if (!docFilePath.equals("")) {
                            fileSelected = true;
                        } else {
                            fileSelected = false;
                        }

                        showSizeNotice();
                    } else {
                        // The name is the part after the last slash: "/storage/emulated/0/a.pdf"
                        // gives "a.pdf", and a path without a slash gives the whole path because
                        // lastIndexOf returns -1.
                        final String selectedName = path.substring(path.lastIndexOf("/") + 1, path.length());
                        docFilePath = path;
                        docFileName = selectedName;
                        fileNameView.setText(selectedName);

                        // CLICK FILE TITLE AND OPEN FILE
                        fileNameView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // Go To Viewer

                                openPdfViewer(path, selectedName);
                            }
                        });


                        // The click listener captures this pick's path and name, so tapping the
                        // name opens this file in the viewer.
                        fileSelected = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 10) {
            try {
                // A cancelled picker or a result with no data leaves the tokens as they are.
                if (Activity.RESULT_OK != resultCode || data == null) {
                    return;
                }

                //선택된 명단 가져와서 다시 리스트 뷰 세팅하기 ###################################
                loadSelectedContacts();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            closeWhenDone();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Checks in this order: a file, a date when DATE is chosen and not before now, each
     * recipient's form, repeated addresses, and the user's own address; the first failure shows
     * its message and returns false.
     */
    private boolean validateInput() {
        // Create File is Required
        if (!fileSelected) {
            utility.showShortCenteredToast(utility.getStringResource(R.string.Common_required_fields));

            return false;
        }

        /*
		 * Validation for Expiry Date
		 */
        // If lifeEndType "DATE" is selected, expiryDateMillis must be bigger than 0
        else if (lifeEndType.equals("DATE") && expiryDateMillis <= 0L) {
            // DATE with 0 means the date picker was never completed, so the user is asked for a
            // date.
            utility.showShortCenteredToast(utility.getStringResource(R.string.X100Activity_expiry_2_2));

            return false;
        }

        // Check Future Time
        else if (lifeEndType.equals("DATE") && expiryDateMillis > 0L) {
            // A true result from isNotBefore means the saved date is no longer allowed, so the
            // user has to pick another.
            boolean noAuthentication = utility.isNotBefore(expiryDateMillis);

            if (noAuthentication) {
                utility.showShortCenteredToast(activityContext.getResources().getString(R.string.X100Activity_time_check));
                return false;
            }
        }

        /*
		 * Check Contact Exists
		 */
        if (contactsView.getObjects().size() > 0) {
            /*
			 * Validate Validity of Recipients.
			 */
            boolean bValid = false;
            // Every token must pass; the first bad one shows its message and breaks out, leaving
            // bValid false no matter what passed before.
            for (Object obj : contactsView.getObjects()) {
                AccountSearch nm = (AccountSearch) obj;
                String namedEmailAddress = nm.getName();
                long accountSeq = nm.getMinSeq();

                // accountSeq -1 marks a typed address, which must match Patterns.EMAIL_ADDRESS;
                // for example "a@b" passes the null check but fails the match.
                if (namedEmailAddress != null && accountSeq == -1) {
                    if (Patterns.EMAIL_ADDRESS.matcher(namedEmailAddress).matches()) {
                        bValid = true;
                    } else {
                        utility.showShortCenteredToast(utility.getStringResource(R.string.X100Activity_email_format));
                        bValid = false;
                        break;
                    }
                } else if (accountSeq != -1) { // Group
                    // Any other sequence marks a group picked in the contact picker, which is
                    // accepted as is and expanded in buildBoxRequest.
                    bValid = true;
                } else {
                    // A -1 sequence with no address cannot be resolved to anyone, so the whole
                    // check fails.
                    utility.showShortCenteredToast(utility.getStringResource(R.string.X018Activity_res_code_103));
                    bValid = false;
                    break;
                }
            }

            if (bValid) {
                // Check for Duplication
                String duplicated = "";

                String myUserName = "";

                try {
                    // If the user id cannot be read, the self check compares against an empty
                    // string.
                    myUserName = ((TransBoxApplication) getApplicationContext()).requireUserId();
                } catch (Exception e) {

                }

                // Collect Duplicated Names and Alert with Names
                ArrayList<String> existingUsers = new ArrayList<>();
                // For tokens a, b, a the second a is found in the list, so duplicated becomes
                // "a\n"; group tokens take part under the name stored as their address.
                for (Object obj : contactsView.getObjects()) {
                    AccountSearch am = (AccountSearch) obj;
                    if (existingUsers.contains(am.getName())) {
                        duplicated += am.getName() + "\n";
                    }
                    existingUsers.add(am.getName());
                }

                if (!duplicated.equals("")) {
                    // Drops the trailing newline, so the names are listed one per line under the
                    // notice text.
                    duplicated = duplicated.substring(0, duplicated.length() - 1);

                    String noticeMessage = activityContext.getResources().getString(R.string.X100Activity_check_duplication_2) + "\n\n" + duplicated;

                    // Show Notice When Duplication Exists In Recipients List
                    showNotice(activityContext, noticeMessage, null);

                    return false;
                }

                // The user's own address may not be a recipient, since buildBoxRequest already
                // adds an owner entry.
                if (existingUsers.contains(myUserName)) {
                    String noticeMessage = activityContext.getResources().getString(R.string.X100Activity_check_boxing_self) + "\n\n" + myUserName;

                    // Show Notice When Self Exists In Recipients List
                    showNotice(activityContext, noticeMessage, null);

                    return false;
                }

            }

            // With at least one token the loop runs, so bValid is true only when every token
            // passed.
            return bValid;
        }

        // No recipients is allowed; the box then carries only the owner's key and the mandatory
        // keys.
        return true;
    }

    /*
	 * Submit Auth
	 */
    private final void submitBox() {
        if (validateInput()) {
            startBoxing();
        }
    }

    /*
	 * Back to Home
	 */
    private final void openMainScreen() {
        // CLEAR_TOP brings back an existing main screen instead of stacking a new one; every
        // caller finishes this screen right after.
        Intent intentMain = new Intent(this, X010Activity.class);
        intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intentMain);
    }

    /**
     * Opens the PDF chooser unless a recreation is being restored or storage permission is still
     * missing.
     */
    private final void chooseFile() {

        // The flag is cleared here too, so whichever of this method or the delayed runnable runs
        // first uses it up.
        if (restoredFromState) {
            restoredFromState = false;
            return;
        }

        // do not proceed if storage permission required
        if (!ensurePermission(storageRequestCode)) {
            // Without storage permission nothing opens here; onRequestPermissionsResult calls this
            // method again once the permission is granted.
            return;
        }

        // The current selection goes into the restore fields before leaving, so a recreation while
        // the chooser is open still gets it back.
        try {
            // Save Values For Restore Page
            TransBoxApplication.restoreDocFilePath = docFilePath;
            TransBoxApplication.restoreDocFileName = docFileName;
            TransBoxApplication.restoreLifeEndType = lifeEndType;
        } catch (Exception e) {
        }

        try {
            // Only files with the .PDF extension are offered, and the result comes back with
            // request code 103.
            Intent intentFileSelect = new Intent(activityContext, FileChooserActivity.class);
            intentFileSelect.putExtra("INTENT_KEY_FILE_KIND_EXTEND", ".PDF");
            startActivityForResult(intentFileSelect, 103);
        } catch (Exception e) {
        }
    }

    /**
     * Opens the given file in the PDF viewer in file mode; its result with code 300 is ignored.
     */
    private void openPdfViewer(String viewFilePath, String viewFileName) {
        try {
            // Save Values For Restore Page
            TransBoxApplication.restoreDocFilePath = docFilePath;
            TransBoxApplication.restoreDocFileName = docFileName;
            TransBoxApplication.restoreLifeEndType = lifeEndType;
        } catch (Exception e) {
        }

        try {
            // CLEAR_TOP brings back an existing viewer instead of stacking a new one.
            Intent intentFileView = new Intent(activityContext, PDFVIEWActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentFileView.putExtra("INTENT_EXTRA_KEY_DISPLAYTYPE", "INTENT_EXTRA_KEY_DISPLAYTYPE_VALUE_FILE");
            intentFileView.putExtra("INTENT_EXTRA_KEY_DISPLAYTYPE_FILE_PATH", viewFilePath);
            intentFileView.putExtra("INTENT_EXTRA_KEY_DISPLAYTYPE_FILE_NAME", viewFileName);
            startActivityForResult(intentFileView, 300);
        } catch (Exception e) {
        }
    }

    /**
     * Shows that the selected file exceeds the max file size.
     **/
    private void showSizeNotice() {
        // Tells the user the limit, then closes the screen when no other file is held.
        try {
            String noticeMessage = activityContext.getResources().getString(R.string.X100Activity_file_max);

            // The placeholder is replaced by maxFileSizeText, for example "100 MB" for the default
            // limit.
            noticeMessage = ResourceStringUtil.replacePlaceholder(noticeMessage, maxFileSizeText);
            PopupNoti pn = new PopupNoti(activityContext, noticeMessage);
            // On dismissal the receiver is unsuppressed and closeWhenDone runs 500 ms later, so a
            // first pick that is too large ends the screen.
            pn.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    unsuppressReceiver();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                closeWhenDone();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500);
                }

            });
            // The notice cannot be cancelled, so it closes only through its own controls and the
            // dismiss listener runs.
            pn.setCancelable(false);
            pn.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Offers six lifetime choices in the popup's first six slots and leaves the other four labels
     * empty.
     */
    private void showExpiryPopup() {

        PopupSelect ps1 = new PopupSelect(activityContext,
                getResources().getString(R.string.X100Activity_expiry_1_1),
                getResources().getString(R.string.X100Activity_expiry_1_2),
                getResources().getString(R.string.X100Activity_expiry_1_3),
                getResources().getString(R.string.X100Activity_expiry_1_4),
                getResources().getString(R.string.X100Activity_expiry_2_1),
                getResources().getString(R.string.X100Activity_expiry_2_2),
                "",
                "",
                "",
                ""
        );

        // Each choice hides the overlay at once and applies the keyword 50 ms later on the UI
        // thread, after the popup has gone.
        ps1.setSelect1Listener(new PopupSelect.OnClickListenerSelect1Tv() {
            @Override
            public void onClickSelect1Tv() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            applyLifeEnd("MANUAL");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);
                expiryPopupLayout.setVisibility(View.GONE);
            }
        });

        ps1.setSelect2Listener(new PopupSelect.OnClickListenerSelect2Tv() {
            @Override
            public void onClickSelect2Tv() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            applyLifeEnd("3DAY");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);
                expiryPopupLayout.setVisibility(View.GONE);
            }
        });

        ps1.setSelect3Listener(new PopupSelect.OnClickListenerSelect3Tv() {
            @Override
            public void onClickSelect3Tv() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            applyLifeEnd("1DAY");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);
                expiryPopupLayout.setVisibility(View.GONE);
            }
        });

        ps1.setSelect4Listener(new PopupSelect.OnClickListenerSelect4Tv() {
            @Override
            public void onClickSelect4Tv() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            applyLifeEnd("1HOUR");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);
                expiryPopupLayout.setVisibility(View.GONE);
            }
        });

        ps1.setSelect5Listener(new PopupSelect.OnClickListenerSelect5Tv() {
            @Override
            public void onClickSelect5Tv() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            applyLifeEnd("SOON");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);
                expiryPopupLayout.setVisibility(View.GONE);
            }
        });

        ps1.setSelect6Listener(new PopupSelect.OnClickListenerSelect6Tv() {
            @Override
            public void onClickSelect6Tv() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            applyLifeEnd("DATE");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);
                expiryPopupLayout.setVisibility(View.GONE);
            }
        });


        // Cancel only hides the overlay; lifeEndType and the label stay as they were.
        ps1.setCancelListener(new PopupSelect.OnClickListenerCancelBt() {
            @Override
            public void onClickCancelBt() {
                expiryPopupLayout.setVisibility(View.GONE);
            }
        });

        ps1.setCancelable(false);
        ps1.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                expiryPopupLayout.setVisibility(View.GONE);
            }
        });
        ps1.show();
        // The overlay is shown only after the popup, and every way out of the popup hides it
        // again.
        expiryPopupLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Keywords other than DATE take effect at once; expiryDateMillis is left as it is but ignored
     * because only DATE reads it.
     */
    private void applyLifeEnd(String str) {
        if (str.equals("MANUAL")) {
            lifeEndType = str;
            expiryText.setText(getResources().getString(R.string.X100Activity_expiry_1_1));
        } else if (str.equals("3DAY")) {
            lifeEndType = str;
            expiryText.setText(getResources().getString(R.string.X100Activity_expiry_1_2));
        } else if (str.equals("1DAY")) {
            lifeEndType = str;
            expiryText.setText(getResources().getString(R.string.X100Activity_expiry_1_3));
        } else if (str.equals("1HOUR")) {
            lifeEndType = str;
            expiryText.setText(getResources().getString(R.string.X100Activity_expiry_1_4));
        } else if (str.equals("SOON")) {
            lifeEndType = str;
            expiryText.setText(getResources().getString(R.string.X100Activity_expiry_2_1));
        } else if (str.equals("DATE")) {
            // DATE is not stored here; the date picker sets it only when a valid date is chosen,
            // so cancelling the picker keeps the earlier choice.
            showDatePicker();
        }
    }

    /**
     * Opens a date picker set to today and, on a valid date, switches the lifetime to DATE with
     * that date in seconds.
     */
    private void showDatePicker() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(activityContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months count from 0, and the value is passed on as it is.
                long expirDate = utility.ymdToUnixTime(year, month, day);
                // A true result from isNotBefore rejects the date with a toast and leaves the
                // earlier choice.
                boolean noAuthentication = utility.isNotBefore(expirDate);
                if (noAuthentication) {
                    utility.showShortCenteredToast(activityContext.getResources().getString(R.string.X100Activity_time_check));
                    return;
                }
                lifeEndType = "DATE";
                expiryDateMillis = expirDate;
                // The seconds are multiplied by 1000 before formatDate, the same as when a saved
                // date is shown.
                String formedDate = ((TransBoxApplication) getApplicationContext()).formatDate(expiryDateMillis * 1000);
                expiryText.setText(formedDate);
            }
        }, year, month, dayOfMonth);

        dialog.show();
    }


    /**
     * Backs the token field's suggestions; the list comes from a server search run by its filter,
     * not from an array held by ArrayAdapter.
     */
    class AutoCompleteAdapter extends ArrayAdapter implements
            Filterable {
        private Context context;
        private LayoutInflater inflater;
        /**
         * Public so the focus listener can empty it and the filter can replace it; getCount and
         * getView read whatever list is current.
         */
        public List<AccountSearch> accounts;
        public PictureLoader pictureLoader;

        /**
         * Returns the AccountSearch itself, so the token field gets the account object when a
         * suggestion is chosen.
         */
        @Override
        public Object getItem(final int position) {
            return getAccount(position);
        }

        AutoCompleteAdapter(Context c, final int lay) {
            super(c, lay);
            context = c;
            inflater = LayoutInflater.from(context);
            accounts = new ArrayList<>();
            // The loader is shared by all rows and destroyed in onDestroy.
            pictureLoader = new PictureLoader(activityContext, "transbox/image/cacheimg", "INTERNET_ONLY", "FRAG", "NO_CACHE", "NO_HEIGHT_CONTROL", "XHUMAN");
        }

        private class ViewHolder {
            ImageView icon;
            TextView nameText;
            TextView emailText;
            TextView detailText;
        }

        /**
         * Reuses a row's ViewHolder when one is passed in and fills name, address, detail and
         * photo; any failure returns the row without finishing it.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder = null;
            View result = convertView;
            try {
                if (result == null) {
                    holder = new ViewHolder();
                    result = inflater.inflate(R.layout.view_person_b1, parent, false);
                    holder.icon = (ImageView) result.findViewById(R.id.contactViewPhoto);
                    holder.nameText = (TextView) result.findViewById(R.id.person_name);
                    holder.emailText = (TextView) result.findViewById(R.id.person_email);
                    holder.detailText = (TextView) result.findViewById(R.id.person_detail);
                    result.setTag(holder);
                } else {
                    holder = (ViewHolder) result.getTag();
                }
                AccountSearch p = accounts.get(position);
                String nameStr = p.getName();
                String emailStr = p.getEmail();

                String infoStr = p.getTag();
                // Null or empty info and nickname both show as "---", so an account with neither
                // shows "--- / ---" as its detail.
                if (infoStr == null) {
                    infoStr = "---";
                } else if (infoStr != null && infoStr.equals("")) {
                    infoStr = "---";
                }

                String nickStr = p.getNickname();
                if (nickStr == null) {
                    nickStr = "---";
                } else if (nickStr != null && nickStr.equals("")) {
                    nickStr = "---";
                }

                // The placeholder is set before loading, so a reused row does not keep the
                // previous person's photo while the new one loads.
                holder.icon.setImageResource(R.drawable.profile_18_0_depth);

                // The account's profile id is appended to the image path, and the loader fills the
                // row's icon.
                String profileUrl = getApp().getUrl() + "/0a/02/05/0/" + (p.getAccountSeq());
                pictureLoader.displayImage(profileUrl, activityContext, holder.icon);

                holder.nameText.setText(nameStr);
                holder.emailText.setText(emailStr);
                holder.detailText.setText(infoStr + " / " + nickStr);

            } catch (Exception e) {
            }

            return result;
        }

        @Override
        public int getCount() {
            // Counts the current search results, so it changes each time the filter replaces the
            // list.
            return accounts.size();
        }

        public AccountSearch getAccount(final int position) {
            return accounts.get(position);
        }

        /**
         * Builds the filter on the UI thread and waits for it, so the caller gets it on any
         * thread; a failure returns null.
         */
        @Override
        public Filter getFilter() {
            // The Callable creates the filter, and FutureTask lets this method wait for that
            // result.
            final FutureTask task = new FutureTask(new Callable() {
                @Override
                public Object call() throws Exception {
                    return createFilter();
                }

                public Filter createFilter() throws Exception{
                    Filter myFilter = new Filter() {
                        @Override
                        protected Filter.FilterResults performFiltering(
                                final CharSequence charSequence) {
                            // The search runs inside performFiltering, which Filter runs on its
                            // own worker thread, so the blocking server request does not stop the
                            // UI.
                            final Filter.FilterResults filterResults = new Filter.FilterResults();

                            List<AccountSearch> aList = new ArrayList<AccountSearch>();
                            // A null query searches nothing and publishes an empty list.
                            if (charSequence != null) {
                                // A query starting with "+" gives an empty list at once, without a
                                // server request.
                                if (charSequence.toString().indexOf("+") == 0) {
                                    filterResults.values = aList;
                                    filterResults.count = aList.size();
                                    return filterResults;
                                }

                                // The request object holds its result once constructed; a failure
                                // becomes an exception with the error code that is passed to
                                // handleServerResult, and the list stays empty.
                                try {
                                    // Search For Info
                                    final RequestService01_040i_0 req = new RequestService01_040i_0(((TransBoxApplication) getApplicationContext()).requireUserName(), charSequence.toString());
                                    if (!req.result.isSuccess()) {
                                        String errcode = "x1_01_04_0i_0_" + req.result.code;
                                        throw new Exception(errcode);
                                    }
                                    aList = req.accountSearches;
                                } catch (Exception e) {
                                    e.printStackTrace();

                                    handleServerResult(((X014Activity) activityContext), "X014Activity", pendingAction, e.getMessage());
                                }
                            }

                            // accounts is replaced in publishResults, on the UI thread, before
                            // the views are told.
                            filterResults.values = aList;
                            filterResults.count = aList.size();
                            return filterResults;
                        }

                        @Override
                        protected void publishResults(final CharSequence charSequence, final Filter.FilterResults filterResults) {
                            // Results tell the views to redraw, and no results invalidate the list
                            // so the dropdown empties.
                            if (filterResults != null && filterResults.values != null) {
                                accounts = (List<AccountSearch>) filterResults.values;
                            }
                            if (filterResults != null && filterResults.count > 0) {
                                notifyDataSetChanged();
                            } else {
                                notifyDataSetInvalidated();
                            }
                        }
                    };

                    return myFilter;
                }
            });

            // runOnUiThread runs the task at once when already on the UI thread and posts it
            // otherwise; task.get then waits until it has run.
            runOnUiThread(task);

            Filter filter = null;
            try {
                // Any failure in building or waiting gives a null filter.
                filter = (Filter) task.get();
            } catch (Exception e) {
                e.getCause();
                filter = null;
            }
            return filter;
        }
    }

    /**
     * Shows the progress dialog and starts the three boxing steps; cancelling the dialog ends the
     * whole screen.
     */
    private void startBoxing() {
        // The cancel handler waits 100 ms, then dismisses the progress and finishes, so no
        // half-done box is retried on this screen.
        final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(final DialogInterface dialog) {
                handler.postDelayed(new Runnable() {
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
                        }
                    }
                }, 100);
            }
        };

        // The progress dialog is created before the first request is enqueued, so every result
        // handler has one to dismiss.
        progressDialog = XProgress.createProgress(activityContext, activityContext.getResources().getString(R.string.X110Activity_keep_1), "", false, true, cancelListener);
        // Request boxing token
        requestBoxingToken();

    }

    /**
     * Starts the chain: onQueResult handles the GET_BOXINGTOKEN result and, on success, calls
     * requestEncrypt.
     */
    private void requestBoxingToken() {
        pendingAction = "GET_BOXINGTOKEN";
        try {
            XQueThreadInfoObj reqObj = new XQueThreadInfoObj();
            reqObj.setTargetName("X014Activity");
            reqObj.setAction("GET_BOXINGTOKEN");
            reqObj.target = (X014Activity) activityContext;

            queThread.enqueue(reqObj);
        } catch (Exception e) {
        }

    }

    /**
     * The second step: onQueResult handles the ENCRYPT result and, on success, calls
     * requestSetAuth.
     */
    private void requestEncrypt() {
        pendingAction = "ENCRYPT";
        try {
            XQueThreadInfoObj reqObj = new XQueThreadInfoObj();
            reqObj.setTargetName("X014Activity");
            reqObj.setAction("ENCRYPT");
            reqObj.target = (X014Activity) activityContext;

            queThread.enqueue(reqObj);
        } catch (Exception e) {
        }
    }

    /**
     * The last step: onQueResult handles the SET_AUTH result, saves the choices and leaves the
     * screen.
     */
    private void requestSetAuth() {
        pendingAction = "SET_AUTH";
        try {
            XQueThreadInfoObj reqObj = new XQueThreadInfoObj();
            reqObj.setTargetName("X014Activity");
            reqObj.setAction("SET_AUTH");
            reqObj.target = (X014Activity) activityContext;

            queThread.enqueue(reqObj);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the token request that onQueResult reads as the GET_BOXINGTOKEN response; public keys
     * are asked for as modulus and exponent, and queObj is not read.
     */
    public final RequestService01_0602_0 buildKeyRequest(final XQueThreadInfoObj queObj) throws Exception {
        final KeyFormType keyFormType = KeyFormType.MODULUS_N_EXPONENT;

        final RequestService01_0602_0 request = new RequestService01_0602_0(((TransBoxApplication) getApplicationContext()).requireUserName(), keyFormType);
        return request;
    }

    /**
     * Builds the file upload that onQueResult reads as the ENCRYPT response, encrypting the chosen
     * file with aesCrypt; it needs boxingToken and aesCrypt from the first step.
     */
    public final RequestService01_0603_0 buildFileRequest(final XQueThreadInfoObj queObj) throws Exception {

        // No path means no request, so the caller gets null.
        if (docFilePath == null || docFilePath.equals("")) {

            return null;
        }

        RequestService01_0603_0 request;

        String srcFilePath = docFilePath;
        File srcFile = new File(srcFilePath);

        // A file longer than defaultMaxSize is encrypted from disk to disk; with the 150 MiB
        // threshold a 160 MiB file takes this branch and a 90 MiB file the in-memory one.
        if (srcFile.length() > defaultMaxSize) {
            // Large file - encrypt into a temp file
            String fileDest = utility.getTmpBinFilePath();

            // The name is sent as UTF-8 bytes.
            byte[] fileName = srcFile.getName().getBytes("utf-8");

            final BoxContentsType contentType = BoxContentsType.PDF;
            // Writes the ciphertext to the temp path, which the request then sends as a file.
            aesCrypt.encryptFile(srcFile.getPath(), fileDest);

            // No checksum is sent with the temp-file variant.
            request = new RequestService01_0603_0(boxingToken, contentType, null, encryptType, fileDest, null, fileName);

            // Delete encrypted tmp file
            utility.deleteFile(fileDest);
        } else {
            // PLAIN FILE
            byte[] fileSource = FileUtil.readBytes(srcFile);
            // The whole file is read into memory here.
            byte[] fileName = srcFile.getName().getBytes("utf-8");
            final BoxContentsType contentType = BoxContentsType.PDF;
            final byte[] fileContent = aesCrypt.encrypt(fileSource);
            // The checksum is a SHA-256 of the ciphertext, not of the original file, in Base64.
            final String fileChecksum = ShaCrypt.sha256Base64(fileContent);

            request = new RequestService01_0603_0(boxingToken, contentType, fileChecksum, encryptType, fileContent, null, fileName);
        }

        return request;
    }


    /**
     * Wraps the AES key material for every reader and adds the lifetime, giving the request that
     * onQueResult reads as the SET_AUTH response; any lookup failure throws, and onQueResult's
     * catch reports it.
     */
    public final RequestService01_0604_0 buildBoxRequest(final XQueThreadInfoObj queObj) throws Exception {
        // Build Rsa String to be Encrypted
        final byte[] plain = RequestService01_0604_0.concat(aesCrypt);

        // The owner's key is found through the session's account sequence and added before any
        // recipient, so the owner can always open the box.
        TB01App tb01App = ((TransBoxApplication) getApplicationContext()).getTB01App();
        final AccountKey account = tb01App.getKeyInfo(tb01App.getSession().userId);
        final String owner = account.getAccountName();
        final PublicKey ownerPubKey = account.getPublicKey(); // Own Key
        final BoxLockType lockType = BoxLockType.LOCK;

        List<ViewerBoxKeyInfoForBoxing> alItems = new ArrayList<>();

        // Recipient #1 Plain to List - Own Key
        byte[] encOwnerPlain = RsaEcbOaepWithSha256AndMgf1Padding.encrypt(plain, ownerPubKey);
        // The owner entry carries only the account id and wrapped key; its sequences are 0 and its
        // group fields null.
        ViewerBoxKeyInfoForBoxing ownerInfo = new ViewerBoxKeyInfoForBoxing();
        ownerInfo.keyName = null;
        ownerInfo.boxSeq = 0L;
        ownerInfo.viewerSeq = 0L;
        ownerInfo.groupSeq = 0L;
        ownerInfo.accountSeq = 0L;
        ownerInfo.groupId = null;
        ownerInfo.accountName = owner;
        ownerInfo.groupName = null;
        ownerInfo.encryptType = EncryptType.RSA2048.getValue();
        ownerInfo.encryptedKey = Base64.toBase64String(encOwnerPlain);
        ownerInfo.adminKeyId = null;
        // The owner type is the user token read as an integer; a non-numeric token throws
        // NumberFormatException.
        ownerInfo.ownerType = BoxKeyOwnerType.fromValue(Integer.parseInt(((TransBoxApplication) getApplicationContext()).requireUserToken())); // Current BoxKeyOwner
        alItems.add(ownerInfo);

        unresolvedAccountText = "";
        // Recipients #2 Plain to List - Recipients Key
        final ContactGroupType allType = ContactGroupType.ALL;
        ContactGroupType gType;

        // Collected recipient addresses, without duplicates
        HashSet<String> arrivals = new HashSet<>();

        // Every token is kept, groups and empty groups included, so the same set can be restored
        // next time.
        selectedAccounts = new ArrayList<AccountSearch>();
        AccountSearch am;

        // Tokens turn into addresses: groups are expanded through a member lookup, and single
        // accounts give their own address.
        for (Object obj : contactsView.getObjects()) {
            am = (AccountSearch) obj;

            long destAcctSeq = am.getMinSeq();

            if (destAcctSeq != -1L) {
                // Group
                if (am.getLimit() == allType.getValue()) {
                    // The ALL group is asked for with sequence 0 instead of the token's own
                    // sequence.
                    gType = allType;
                    destAcctSeq = 0L;
                } else {
                    gType = ContactGroupType.fromValue(am.getLimit());
                }

                // 01_09_02_2 그룹 수신자 명단 가져오기
                RequestService01_0902_2 req = new RequestService01_0902_2(((TransBoxApplication) getApplicationContext()).requireUserName(), -1L, -1L, 10000, null, destAcctSeq, gType);
                // Members are asked for with a page size of 10000; a failed lookup stops the whole
                // build with the error code.
                if (!req.jsonResult.isSuccess()) {
                    String exObj = "x1_01_09_02_2_" + req.jsonResult.code;
                    throw new Exception(exObj);
                } else {
                    final int size = req.accounts.size();
                    // A group with no members is not an error: its name is noted for the toast
                    // after success and the box is still created.
                    if (size > 0) {
                        for (int j = 0; j < size; j++) {
                            arrivals.add(req.accounts.get(j).getEmail());
                        }
                    } else {
                        // Group without members
                        unresolvedAccountText += (am.getKeyword() + "\n");
                    }
                }

            } else {
                // Single account
                arrivals.add(am.getName());
            }
            // The token is kept whether or not it gave any addresses.
            selectedAccounts.add(am);
        }


        // Each address is looked up only once, because the HashSet drops repeats, so a person
        // found in two groups gets one key entry.
        String noProfile = "";
        for (final String receiver : arrivals) {
            // 01_02_04 각 수신자 명단 가져오기
            KeyFormType exType = KeyFormType.MODULUS_N_EXPONENT;
            RequestService01_0204_0 req = new RequestService01_0204_0(((TransBoxApplication) getApplicationContext()).requireUserName(), receiver, exType);
            // An address without a public key is noted and skipped, so one pass lists every such
            // address instead of stopping at the first.
            if (req.accountKeyJson == null) {
                // No public key for this recipient
                noProfile += (receiver + "\n");
                continue;
            } else {
                AccountPublicKey pk = req.getAccountPublicKey();
                // Create List for Encrypted Plain

                ViewerBoxKeyInfoForBoxing encInfo = new ViewerBoxKeyInfoForBoxing();
                encInfo.accountSeq = pk.getKeySeq();
                encInfo.ownerType = pk.getOwnerType();
                encInfo.publicKey = pk.getPublicKey();
                encInfo.keyName = null;
                encInfo.boxSeq = 0L;
                encInfo.viewerSeq = 0L;
                encInfo.groupSeq = 0L;
                encInfo.encryptType = EncryptType.RSA2048.getValue();
                // Non-member and the two B2B key types throw and stop the build; member types get
                // their account id, and any other type is left with what was set above.
                switch (encInfo.ownerType) {
                    case NON_MEMBER:
                    case B2B_SA_ADK:
                    case B2B_DECRYPT_TREE:
                        throw new Exception("undefined case");
                    case B2C_MEMBER:
                    case B2B_MEMBER:
                        encInfo.accountName = pk.getLabel();
                        encInfo.groupId = null;
                        encInfo.groupName = null;
                        encInfo.adminKeyId = null;
                        break;
                    default:
                        break;

                }
                // The same AES key bytes are wrapped with each recipient's public key.
                encInfo.encryptedKey = Base64.toBase64String(RsaEcbOaepWithSha256AndMgf1Padding.encrypt(plain, encInfo.publicKey));

                alItems.add(encInfo);
            }
        }

        // Any address without a key stops the box, and the message lists them all under the common
        // notice.
        if (noProfile.length() > 0) {
            String noProf = getResources().getString(R.string.x_common_recipient_msg_none);
            noProf += "\n\n" + noProfile;
            throw new Exception(noProf);
        }

        List<ViewerBoxKeyInfoForBoxing> alMandatories = new ArrayList<ViewerBoxKeyInfoForBoxing>();

        // Each mandatory key is parsed from its JSON entry and gets the same wrapped AES key
        // bytes; a null mandatoryKeys throws NullPointerException.
        for (int i = 0; i < mandatoryKeys.length(); i++) {
            final JSONObject jsMandatory = mandatoryKeys.getJSONObject(i);
            KeyFormType exType = KeyFormType.MODULUS_N_EXPONENT;
            final ViewerBoxKeyInfoForBoxing req = MandatoryKeySet.parseBoxKeyInfo(exType, jsMandatory);
            // For Each Mandatories
            byte[] encFile = RsaEcbOaepWithSha256AndMgf1Padding.encrypt(plain, req.publicKey);
            req.keyName = null;
            req.boxSeq = 0;
            req.viewerSeq = 0;
            req.groupSeq = 0;
            req.groupId = null;
            req.groupName = null;
            req.encryptType = EncryptType.RSA2048.getValue();
            req.encryptedKey = Base64.toBase64String(encFile);

            alMandatories.add(req);
        }

        // MANUAL sends 0, false and 0, which asks for no automatic end.
        int lifeOption = 0;
        boolean lifeEndSoon = false;
        long lifeEndTime = 0L;

        if(lifeEndType.equals("MANUAL")) {
        } else if(lifeEndType.equals("3DAY")) {
            // Lifetimes are in minutes: 3 × 24 × 60 gives 4320, one day 1440, one hour 60.
            lifeOption = 4320;
        } else if(lifeEndType.equals("1DAY")) {
            lifeOption = 1440;
        } else if(lifeEndType.equals("1HOUR")) {
            lifeOption = 60;
        } else if(lifeEndType.equals("SOON")) {
            lifeEndSoon = true;
        } else if(lifeEndType.equals("DATE")) {
            // DATE sends the picked date in seconds as the end time, with no minute option.
            lifeEndTime = expiryDateMillis;
        }

        final RequestService01_0604_0 request = new RequestService01_0604_0(boxingToken, lifeOption, true, lockType, alItems, lifeEndSoon, alMandatories, lifeEndTime);
        return request;
    }

    /**
     * Handles each queued result, checking caller and action names, and on success enqueues the
     * next step; any failure ends in the catch below, which dismisses the progress and reports the
     * message with pendingAction.
     */
    public void onQueResult(final XQueThreadInfoObj queObj) {
        try {
            // Once the activity is finishing, results are dropped without a message.
            if (finishing) {
                return;
            }

            // A client-side failure carries its own exception, whose message is rethrown into the
            // catch below.
            if (queObj.getStatus().equals("CLIENT_ERROR")) {
                dismissProgress();
                Exception e = queObj.getError();
                throw new Exception(e.getMessage());
            }

            // Token step: save the token, refresh every limit, stop if storage is full, otherwise
            // prepare the key and upload the file.
            if (queObj.getTargetName().equals("X014Activity") && queObj.getAction().equals("GET_BOXINGTOKEN")) {
                final RequestService01_0602_0 response = (RequestService01_0602_0) queObj.result;
                if (!response.result.isSuccess()) {

                    // Hide progress
                    dismissProgress();

                    String msg = "x1_01_06_02_0_" + response.result.code;
                    throw new Exception(msg);
                } else {

                    // Get boxingToken
                    boxingToken = response.outputA;

                    // Box Size Max
                    if(response.outputB == null || response.outputB.equals("")) {
                        // Each limit prefers the response value and stores it in the application;
                        // an empty value falls back to the stored one, and a non-numeric one
                        // throws into the catch.
                        serverMaxSize = Long.parseLong(((TransBoxApplication) getApplicationContext()).getBoxSizeMax());
                    } else {
                        serverMaxSize = Long.parseLong(response.outputB);
                        ((TransBoxApplication) getApplicationContext()).saveBoxSizeMax(response.outputB);
                    }

                    // Box Data Size Max
                    if(response.outputC == null || response.outputC.equals("")) {
                        serverMaxSizeB = Long.parseLong(((TransBoxApplication) getApplicationContext()).getBoxDataSizeMax());
                    } else {
                        serverMaxSizeB = Long.parseLong(response.outputC);
                        ((TransBoxApplication) getApplicationContext()).saveBoxSizeMax(response.outputC);

                        // A non-zero data size limit also updates the file size limit used for
                        // later picks on this screen.
                        if (serverMaxSizeB != 0) {
                            maxFileSize = serverMaxSizeB;
                            maxFileSizeText = FileUtils.byteCountToDisplaySize(serverMaxSizeB);
                        }
                    }

                    // Storage Size Max
                    if(response.outputD == null || response.outputD.equals("")) {
                        minExpiry = Long.parseLong(((TransBoxApplication) getApplicationContext()).getStorageSizeMax());
                    } else {
                        minExpiry = Long.parseLong(response.outputD);
                        ((TransBoxApplication) getApplicationContext()).saveStorageSizeMax(response.outputD);
                    }

                    // Storage Size Use
                    if(response.outputE == null || response.outputE.equals("")) {
                        maxExpiry = Long.parseLong(((TransBoxApplication) getApplicationContext()).getStorageSizeUse());
                    } else {
                        maxExpiry = Long.parseLong(response.outputE);
                        ((TransBoxApplication) getApplicationContext()).saveStorageSizeUse(response.outputE);
                    }

                    // Box Life Time Minute Max
                    if(response.outputF == null || response.outputF.equals("")) {
                        sizeLimitB = Long.parseLong(((TransBoxApplication) getApplicationContext()).getBoxLifeTimeMinuteMax());
                    } else {
                        sizeLimitB = Long.parseLong(response.outputF);
                        ((TransBoxApplication) getApplicationContext()).saveBoxLifeTimeMinuteMax(response.outputF);
                    }

                    // Both values must be known and non-zero; with a 1 GB maximum and 1 GB in use
                    // the box stops with both sizes in the message.
                    if(maxExpiry != 0 && minExpiry != 0 && maxExpiry >= minExpiry) {
                        // Hide progress
                        dismissProgress();

                        // Storage is full
                        final String msg = ResourceStringUtil.replacePlaceholders(activityContext.getResources().getString(R.string.X002Activity_res_code_3009), new String[] { String.valueOf(FileUtils.byteCountToDisplaySize(minExpiry)), String.valueOf(FileUtils.byteCountToDisplaySize(maxExpiry)) });
                        throw new Exception(msg);
                    } else {
                        // The AES key is set before requestEncrypt, since buildFileRequest and
                        // buildBoxRequest both read it.
                        aesCrypt = createCipher();

                        // Store mandatory keys and serial Numbers
                        mandatoryKeys = response.outputG;

                        // The mandatory keys are stored before the upload, ready for
                        // buildBoxRequest.
                        requestEncrypt();
                    }
                }
            } else if (queObj.getTargetName().equals("X014Activity") && queObj.getAction().equals("ENCRYPT")) {
                // Upload step: on success the box request follows; on failure the temp file is
                // removed and a message is chosen from the error code.
                final RequestService01_0603_0 response = (RequestService01_0603_0) queObj.result;
                if (!response.result.isSuccess()) {

                    // Hide progress
                    dismissProgress();

                    // Deleting the temp path clears the ciphertext left by the temp-file variant.
                    utility.deleteFile(utility.getTmpBinFilePath());

                    // W01060302 is reported with the box size limit and W01060303 with the data
                    // size limit; any other code goes out in prefixed form.
                    if (response.result.code != null && response.result.code.equals("W01060302")) {
                        final String msg = ResourceStringUtil.replacePlaceholders(activityContext.getResources().getString(R.string.X110Activity_serv_err_01), new String[] { FileUtils.byteCountToDisplaySize(serverMaxSize) });
                        throw new Exception(msg);
                    } else if (response.result.code != null && response.result.code.equals("W01060303")) {
                        final String msg = ResourceStringUtil.replacePlaceholders(activityContext.getResources().getString(R.string.x_x110_size_broke), new String[] { FileUtils.byteCountToDisplaySize(serverMaxSizeB) });
                        throw new Exception(msg);
                    } else {
                        String respStr = "x1_01_06_03_0_" + response.result.code;
                        throw new Exception(respStr);
                    }
                } else {
                    // The box request is sent only after the upload succeeds, so the key entries
                    // never point at a missing upload.
                    requestSetAuth();
                }
            } else if (queObj.getTargetName().equals("X014Activity") && queObj.getAction().equals("SET_AUTH")) {
                // Box step: on failure W01060403 and W01060406 show the storage message, W01060404
                // the lifetime limit, and other codes their prefixed form.
                final RequestService01_0604_0 response = (RequestService01_0604_0) queObj.result;
                if (!response.result.isSuccess()) {

                    // Hide progress
                    dismissProgress();

                    utility.deleteFile(utility.getTmpBinFilePath());

                    if (response.result.code != null && (response.result.code.equals("W01060403") || response.result.code.equals("W01060406"))) {
                        final String msg = ResourceStringUtil.replacePlaceholders(activityContext.getResources().getString(R.string.X002Activity_res_code_3009), new String[] { String.valueOf(FileUtils.byteCountToDisplaySize(minExpiry)), String.valueOf(FileUtils.byteCountToDisplaySize(maxExpiry)) });
                        throw new Exception(msg);
                    } else if (response.result.code != null && response.result.code.equals("W01060404")) {
                        final String msg = ResourceStringUtil.replacePlaceholders(activityContext.getResources().getString(R.string.X110Activity_serv_err_03), new String[] { utility.formatDaysHours(sizeLimitB) });
                        throw new Exception(msg);
                    } else {
                        String respStr = "x1_01_06_04_0_" + response.result.code;
                        throw new Exception(respStr);
                    }
                } else {
                    // Non-empty storage values from the response replace the application's stored
                    // ones.
                    final String storageMax = response.outputD;

                    if(storageMax != null && !storageMax.equals("")) {
                        ((TransBoxApplication) getApplicationContext()).saveStorageSizeMax(storageMax);
                    }

                    String storageUse = response.outputE;

                    if(storageUse != null && !storageUse.equals("")) {
                        ((TransBoxApplication) getApplicationContext()).saveStorageSizeUse(storageUse);
                    }

                    // The toast is posted to the main looper, so it shows whichever thread runs
                    // this method.
                    if (unresolvedAccountText != null && !unresolvedAccountText.equals("")) {
                        final String up = unresolvedAccountText;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    utility.showLongCenteredToast(X014Activity.this.activityContext.getResources().getString(R.string.x_x014_nogroup_count) + "\n" + up);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    // Save the recipients for the next box
                    ArrayList<Object> newList = new ArrayList<>();
                    // The picked tokens are saved only after success, so a failed box keeps the
                    // recipients of the last good one.
                    for (AccountSearch am : selectedAccounts) {
                        newList.add(am);
                    }
                    tinyDb.putListObject(Constant.tinySavedAuthListKey, newList);

                    // A DATE choice is saved as the seconds value in digits, which setupExpiry's
                    // last branch reads back; other choices are saved as the keyword.
                    if (lifeEndType.equals("DATE") && expiryDateMillis >= 0) {
                        tinyDb.putString(Constant.tinySavedDestructionTypeKey, String.valueOf(expiryDateMillis));
                    } else {

                        tinyDb.putString(Constant.tinySavedDestructionTypeKey, lifeEndType);
                    }
                    // Notify receivers that a box was added
                    Intent intentAction = new Intent();
                    // The broadcast with MANAGE_INSERT_ONE tells other screens that a box was
                    // added.
                    intentAction.setAction("com.zalriza.dkp.al.android.each.receiver.x.manage");
                    intentAction.putExtra("TYPE", "MANAGE_INSERT_ONE");
                    sendBroadcast(intentAction);

                    // In easy box mode the code and key go into the application and the screen
                    // finishes with both flags set, with no result screen.
                    if (easyBoxFlag.equals("YES")) {
                        ((TransBoxApplication) getApplicationContext()).setTempValues(response.outputA, response.outputB, "");
                        TransBoxApplication.easyBoxDone = true;
                        TransBoxApplication.easyBoxResultReady = true;
                        finish();
                    } else {
                        // X012Activity opens with the box code; this screen dismisses the progress
                        // and finishes a second later, after the new screen has started.
                        Intent intent = new Intent(activityContext, X012Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", response.outputA);
                        startActivity(intent);

                        // Hide progress
                        handler.postDelayed(new Runnable() {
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
                    }
                }
            }
        } catch (Exception e) {
            // Every failure above ends here: the progress is dismissed and handleServerResult gets
            // the message and the step that was in flight.
            e.printStackTrace();
            dismissProgress();
            handleServerResult(activityContext, "X014Activity", pendingAction, e.getMessage());
        }
    }

    /**
     * Dismissal is posted to the UI thread, and a dialog that is missing or already gone is
     * ignored.
     */
    private void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDialog.dismiss();
                } catch (Exception x) {
                }
            }
        });
    }

    /**
     * Turns the contact picker's address set into tokens, adding them next to the ones already in
     * the field.
     */
    private void loadSelectedContacts() {

        activityContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 값 셋팅
                    Set<String> aList = ((TransBoxApplication) getApplicationContext()).getSelectedAddressList();

                    if (aList != null) {
                        Iterator<String> itr = aList.iterator();

                        while (itr.hasNext()) {
                            String cur = itr.next();

                            AccountSearch am = null;

                            // Entries that contain the marker after position 0 are groups;
                            // lastIndexOf > 0 means a marker at the very start does not count.
                            if (cur.lastIndexOf("ReikeqwsadiwQsaxaEndUasW") > 0) {
                                // The parts are name, sequence and group type; the name also
                                // becomes the token's address, so the repeat check in
                                // validateInput compares group names.
                                String[] splitArr = cur.split("ReikeqwsadiwQsaxaEndUasW");

                                am = new AccountSearch();
                                am.setKeyword(splitArr[0]);
                                am.setName(splitArr[0]);
                                am.setMinSeq(Long.parseLong(splitArr[1]));
                                am.setLimit(Integer.parseInt(splitArr[2]));
                            } else {
                                // Any other entry is a plain address token.
                                am = new AccountSearch();
                                am.setName(cur);
                            }
                            contactsView.addObject(am);
                        }
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int rc, String[] permissions, int[] grantResults) {
        try {
            getApp().getEasyBox().skipNextShow();
        } catch (Exception x) {
        }

        try {
            getApp().getEasyBox().unlockShow();
        } catch (Exception x) {
        }

        // Only the storage request is handled here; other request codes go to the superclass.
        if (storageRequestCode == rc) {
            boolean storagePermissionGranted = ContextCompat.checkSelfPermission(activityContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

            if (storagePermissionGranted) {
                chooseFile(); // Case for already permission granted
            } else {
                boolean storageRationale = false;
                boolean storageBlocked = false;
                // For the storage permission, a rationale answer or an earlier shown camera
                // rationale counts as a refusal that can be asked again, and otherwise as blocked.
                for ( String permission : permissions) {
                    if (permission != null && permission.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            storageRationale = true;

                            continue;
                        }

                        if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                            continue;
                        } else if (!cameraRationaleShown) {
                            storageBlocked = true;

                            continue;
                        }

                        storageRationale = true;
                    }
                }

                // A refusal that can be asked again ends the screen after the notice, while a
                // blocked one asks the user to change it in the system settings.
                if (storageRationale) {
                    showNotice(this, getResources().getString(R.string.Common_storage_permission_disagree_once), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                } else if(storageBlocked) {
                    showPermissionQuestion(getResources().getString(R.string.Common_storage_permission_disagree_system));
                }
            }
        } else {
            super.onRequestPermissionsResult(rc, permissions, grantResults);
        }
    }

    /**
     * Shows the restored file name and makes it open the viewer, leaving fileSelected false when
     * either path or name is missing.
     */
    private void restoreFileName() {
        if (docFilePath == null || docFileName == null) {
            return;
        } else if (docFilePath.equals("") || docFileName.equals("")) {
            return;
        }

        try {
            fileNameView.setText(docFileName);

            // CLICK FILE TITLE AND OPEN FILE
            fileNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Go To Viewer

                    openPdfViewer(docFilePath, docFileName);
                }
            });
            // Marking the file as selected lets validateInput accept the restored file without a
            // new pick.
            fileSelected = true;
        } catch (Exception e) {
        }
    }

    /**
     * The same token field setup as restartToMain, without loading saved recipients, so a
     * recreated screen does not add the saved list twice.
     */
    private void initContactsView() throws Exception {
        //선택된 명단 리스트 뷰 세팅 ###################################
        contactsView = (ContactsCompletionView) findViewById(R.id.contactsView);
        contactsView.allowDuplicates(false);
        accountAdapter = new AutoCompleteAdapter(this, R.layout.view_person_b1);
        contactsView.setAdapter(accountAdapter);
        contactsView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
        contactsView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {/*focus*/
                } else {/*focus off*/
                    activityContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                accountAdapter.accounts = new ArrayList();
                            } catch (Exception x) {
                            }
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
                        // Disallow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                v.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Sets the lifetime row from the restored keyword instead of TinyDB; since restored keywords
     * carry no date, DATE comes back with expiryDateMillis 0.
     */
    private void restoreExpiry() {
        //보관 설정  ###################################

        expiryLayout = (RelativeLayout) activityContext.findViewById(R.id.expiryLayout);
        expiryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showExpiryPopup();
            }
        });

        expiryText = (TextView) activityContext.findViewById(R.id.expiryText);

        // lifeEndType can be null here when the restore fields were never set, which leaves the
        // row untouched.
        String autDest = lifeEndType;

        if (autDest == null) {

        } else {
            if (autDest.equals("MANUAL")) {
                lifeEndType = autDest;
                expiryDateMillis = 0;
                expiryText.setText(getResources().getString(R.string.X100Activity_expiry_1_1));
            } else if (autDest.equals("3DAY")) {
                lifeEndType = autDest;
                expiryDateMillis = 0;
                expiryText.setText(getResources().getString(R.string.X100Activity_expiry_1_2));
            } else if (autDest.equals("1DAY")) {
                lifeEndType = autDest;
                expiryDateMillis = 0;
                expiryText.setText(getResources().getString(R.string.X100Activity_expiry_1_3));
            } else if (autDest.equals("1HOUR")) {
                lifeEndType = autDest;
                expiryDateMillis = 0;
                expiryText.setText(getResources().getString(R.string.X100Activity_expiry_1_4));
            } else if (autDest.equals("SOON")) {
                lifeEndType = autDest;
                expiryDateMillis = 0;
                expiryText.setText(getResources().getString(R.string.X100Activity_expiry_2_1));
            } else if (autDest.equals("DATE")) {
                lifeEndType = autDest;
                expiryDateMillis = 0;
                expiryText.setText(getResources().getString(R.string.X100Activity_expiry_2_2));
            } else if (autDest.equals("")) {

            } else {
                lifeEndType = "DATE";
                expiryDateMillis = Long.parseLong(autDest);
                String formedDate = ((TransBoxApplication) getApplicationContext()).formatDate(expiryDateMillis * 1000);
                expiryText.setText(formedDate);
            }

        }
    }

}
