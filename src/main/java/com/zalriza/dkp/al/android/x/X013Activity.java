/*
 * Runs the screen for boxing a single photo. The user picks one image from the camera or the
 * gallery, adds recipients and a lifetime, and submits. Submitting passes validateInput and then
 * chains three queued server steps, whose results all arrive in onQueueResult: fetching a boxing
 * token and size limits, uploading the AES-encrypted photo, and registering the AES key material
 * wrapped with RSA for the owner, each recipient address and each mandatory key set. Before
 * another screen opens, the photo paths, the lifetime choice and the list of files to delete are
 * saved in the instance state and copied into static backups on the application class; the exit
 * paths clear those backups. Recipients and the lifetime of the last successful box are stored in
 * TinyDB and reloaded on a fresh start.
 */
package com.zalriza.dkp.al.android.x;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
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
import com.zalriza.dkp.al.android.common.picload.PictureLoader;
import com.zalriza.dkp.al.android.common.picone.PictureChoose;
import com.zalriza.dkp.al.android.common.popup.PopupSelect;
import com.zalriza.dkp.al.android.common.tinydb.TinyDB;
import com.zalriza.dkp.al.android.secure.AesCbcCrypt;
import com.zalriza.dkp.al.android.secure.RsaEcbOaepWithSha256AndMgf1Padding;
import com.zalriza.dkp.al.android.secure.ShaCrypt;
import com.zalriza.dkp.al.android.util.BitmapUtil;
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
 * This class does not declare ensurePermission, showNotice, handleServerResult, suppressReceiver,
 * unsuppressReceiver, createCipher, finishTask, setFullScreen, getApp, cameraRationaleShown or the
 * two permission request codes, so they come from XBasicAppCompatActivity or its ancestors.
 */
@SuppressWarnings("Convert2Lambda")
public class X013Activity extends XBasicAppCompatActivity {
    /**
     * Holds the name of the last queued step: "GET_BOXINGTOKEN", "ENCRYPT" or "SET_AUTH". It is
     * set before each enqueue and passed to handleServerResult, so an error is reported against
     * the step that was running. It stays "" until the first submit, and the recipient filter
     * passes that value when its lookup fails before any submit.
     */
    private String requestStep = "";

    /**
     * Holds "YES" when the starting intent carries EASYBOX=YES; any other value, or a missing
     * extra, means normal mode. In easy box mode the back button is hidden and closing sets
     * easyBoxDone instead of opening the main screen. A successful box then hands its result to
     * setTempValues rather than opening X012Activity.
     */
    private String easyBoxFlag = "";

    private ImageView photoView = null;
    private RelativeLayout photoLayout = null;
    /**
     * Path of the downscaled JPEG whose bytes are encrypted and uploaded; photoFilePathOrigin only
     * supplies the file name sent with it. buildEncryptRequest builds nothing unless both are
     * non-empty.
     */
    private String photoFilePath = null;
    private String photoFilePathOrigin = null;

    /**
     * The anonymous listeners and runnables below capture this field so they can reach the
     * activity without qualifying this.
     */
    private Activity activity = this;
    private Utility utility = null;
    private XQueThread queThread = null;
    /**
     * Set in onDestroy when the activity is really finishing. While it is true, onQueueResult
     * returns at once, so results that arrive after the screen closed touch no views.
     */
    private boolean finishedFlag = false;
    /**
     * Created by the thread that builds the activity, which is the UI thread, so its delayed
     * runnables (opening the popup, finishIfNoPhoto, the final finish) run there.
     */
    private Handler handler = new Handler();
    private TinyDB tinyDb = null;
    /**
     * Rebuilt in buildBoxRequest with every recipient token in view order. After a successful
     * SET_AUTH step it is written to TinyDB, so the next fresh start can reload the same
     * recipients.
     */
    private ArrayList<AccountSearch> accountSearches = null;
    /**
     * Supplies the camera output URI, the target path a gallery image is copied into, and the file
     * removed in onDestroy. It is created in onCreate before any listener that uses it can fire.
     */
    private PictureChoose pictureChoose = null;
    /**
     * True once a photo has been bound to photoView. validateInput refuses to submit without it,
     * and finishIfNoPhoto leaves the screen only while it is false.
     */
    private boolean hasPhoto = false;

    private LinearLayout boxingLayout = null;

    /**
     * Overlay shown while the lifetime popup is open and hidden again when that popup is cancelled
     * or dismissed.
     */
    private RelativeLayout popupLayout = null;

    /**
     * Holds the internal copies made from camera results. They are deleted in onDestroy only when
     * the activity is finishing, and saved under the key "mShouldDeleteFilePaths" so a recreated
     * activity still knows them.
     */
    private ArrayList<String> photoFilesToDelete = new ArrayList<>();

    private LinearLayout buttonLayout = null;

    private ContactsCompletionView contactsView = null;
    private AutoCompleteAdapter contactsAdapter = null;

    private RelativeLayout lifeEndLayout = null;
    private TextView lifeEndText = null;
    /**
     * One of MANUAL, 3DAY, 1DAY, 1HOUR, SOON or DATE; buildBoxRequest turns it into the expiry
     * fields. DATE also needs lifeEndDate to be positive and to pass the date checks.
     */
    private String lifeEndType = "MANUAL";

    /**
     * Issued by the GET_BOXINGTOKEN step as outputA and passed unchanged into both the upload
     * request and the key registration request, so all three steps refer to one box.
     */
    private String boxingToken = "";
    /**
     * Created once per submit, after the token step succeeds. The same instance must both encrypt
     * the photo in buildEncryptRequest and supply the key material wrapped in buildBoxRequest;
     * otherwise the key handed to recipients would not match the uploaded bytes.
     */
    private AesCbcCrypt aesCrypt = null;
    /**
     * Taken from outputG of the token step; each JSON object becomes one extra key holder in
     * buildBoxRequest.
     */
    private JSONArray mandatoryKeySets = null;
    /**
     * Chosen expiry, in the unit returned by utility.ymdToUnixTime; it is multiplied by 1000
     * before being passed to formatDate. Zero means no date has been picked.
     */
    private long lifeEndDate = 0;

    //file contents are encrypted with AES 256
    final BoxContentsEncryptType encryptType = BoxContentsEncryptType.AES256;

    private XProgress progressDialog;
    private WaitDlg waitDlg = null;

    /**
     * Newline-separated nicknames of group tokens whose member lookup returned no accounts. It is
     * reset at the start of each buildBoxRequest and shown as a toast after a successful box.
     */
    private String unknownMemberAccounts = "";
    /**
     * 104857600 is 100 × 1024 × 1024 bytes, matching the default text "100". Both are replaced
     * whenever a non-zero per-file limit is known.
     */
    private long maxFileSizeLimit = 104857600L;
    private String maxFileSizeText = "100";
    /**
     * These five limits start from values stored on the application object. When outputs B to F of
     * the token step are present, those replace them. In this class they are read only for
     * messages and for the storage check in onQueueResult.
     */
    private long totalSizeLimit = 0L;
    private long fileSizeLimit = 0L;
    private long minSizeLimit = 0L;
    private long maxSizeLimit = 0L;
    private long sizeLimitFour = 0L;
    private long defaultSizeLimit = 104857600L;


    /**
     * True only when the activity is recreated from a saved state, and it suppresses the automatic
     * photo-source popup once. Whichever of the delayed runnable in onCreate or
     * showPhotoSourcePopup sees it first clears it and skips the popup.
     */
    boolean restoredFlag = false;

    /**
     * The keys written here must match those read at the start of onCreate. Recipient tokens and
     * the chosen date are not saved, so a recreated screen shows DATE with lifeEndDate reset to 0
     * and asks for the date again at submit.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            outState.putString("photoFilePath", photoFilePath);
            outState.putString("photoFilePathOrigin", photoFilePathOrigin);
            outState.putStringArrayList("mShouldDeleteFilePaths", photoFilesToDelete);
            outState.putString("mLifeEndType", lifeEndType);

            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int sizeUnit = 1;

    /**
     * Restores the saved fields first, then inflates the layout and creates the helpers and
     * limits, and wires the buttons. Last, it either restores the previous views or loads the
     * saved recipients and lifetime. The photo-source popup opens 200 ms later unless this is a
     * recreation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //사진회전으로 인한 onCreate() 실행 시 값 백업처리
        if (savedInstanceState != null) {
            // Read by the delayed runnable at the end of onCreate and by showPhotoSourcePopup.
            restoredFlag = true;

            try {
                // A missing key yields null here; restorePhotoView and restoreLifeEnd treat null
                // as nothing to restore.
                photoFilePath =  savedInstanceState.getString("photoFilePath");
                photoFilePathOrigin =  savedInstanceState.getString("photoFilePathOrigin");
                photoFilesToDelete = savedInstanceState.getStringArrayList("mShouldDeleteFilePaths");
                lifeEndType =  savedInstanceState.getString("mLifeEndType");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            restoredFlag = false;
        }
        setFullScreen();

        setContentView(R.layout.x013_main);

        // utility
        utility = new Utility(this);

        //que thread init
        queThread = new XQueThread(activity, activity.getApplicationContext());

        // tiny db initialize, 조회 or 저장위해 필요
        tinyDb = new TinyDB(activity);

        // nullToEmpty lets the later equals("YES") checks run when the extra is missing.
        this.easyBoxFlag = utility.nullToEmpty(getIntent().getStringExtra("EASYBOX"));

        // Long.parseLong throws on non-numeric text and these calls are not inside a try, so the
        // stored limits must be numeric strings.
        totalSizeLimit = Long.parseLong(((TransBoxApplication) this.getApplicationContext()).getBoxSizeMax());
        fileSizeLimit = Long.parseLong(((TransBoxApplication) this.getApplicationContext()).getBoxDataSizeMax());
        minSizeLimit = Long.parseLong(((TransBoxApplication) this.getApplicationContext()).getStorageSizeMax());
        maxSizeLimit = Long.parseLong(((TransBoxApplication) this.getApplicationContext()).getStorageSizeUse());
        sizeLimitFour = Long.parseLong(((TransBoxApplication) this.getApplicationContext()).getBoxLifeTimeMinuteMax());

        // A zero per-file limit keeps the default. Otherwise the display text comes from
        // FileUtils.byteCountToDisplaySize, which divides by whole powers of 1024, so 52428800
        // becomes "50 MB".
        if (fileSizeLimit != 0) {
            maxFileSizeLimit = fileSizeLimit;
            maxFileSizeText = FileUtils.byteCountToDisplaySize(maxFileSizeLimit);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            defaultSizeLimit = 157286400L;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            defaultSizeLimit = 104857600L;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            defaultSizeLimit = 73400320L;
        } else {
            defaultSizeLimit = 52428800L;
        }

        // ui componentes
        ImageButton backButton = (ImageButton) findViewById(R.id.ImageButton_Back);
        ImageButton closeButton = (ImageButton) findViewById(R.id.ImageButton_Close);
        photoView = (ImageView) findViewById(R.id.ImageView_Photo);
        Button nextButton = (Button) findViewById(R.id.Button_Next);
        Button submitButton = (Button) findViewById(R.id.Button_Submit);
        boxingLayout = (LinearLayout) findViewById(R.id.Layout_Boxing);
        photoLayout = (RelativeLayout) findViewById(R.id.Layout_Photo);
        // The photo area and the overlay stay hidden until a photo is bound or a popup is shown;
        // on a recreation the photo area is made visible again further down.
        photoLayout.setVisibility(View.GONE);
        popupLayout = (RelativeLayout) findViewById(R.id.Layout_Popup);
        popupLayout.setVisibility(View.GONE);
        buttonLayout = (LinearLayout) activity.findViewById(R.id.Layout_Button);

        // events
        // back button
        if (this.easyBoxFlag.equals("YES")) {
            backButton.setVisibility(View.INVISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        // Each exit handler clears the four static backups held on the application
                        // class; they are filled only just before this screen opens another one.
                        TransBoxApplication.photoFilePathBackup = "";
                        TransBoxApplication.photoFilePathOriginBackup = "";
                        TransBoxApplication.deleteFilePathsBackup = null;
                        TransBoxApplication.lifeEndTypeBackup = "";
                    } catch (Exception ignored) {
                    }

                    // openMainActivity runs before finish, so the main screen is started while
                    // this activity is still alive.
                    openMainActivity();

                    finish();
                }
            });
        }

        // close button
        if (this.easyBoxFlag.equals("YES")) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        TransBoxApplication.photoFilePathBackup = "";
                        TransBoxApplication.photoFilePathOriginBackup = "";
                        TransBoxApplication.deleteFilePathsBackup = null;
                        TransBoxApplication.lifeEndTypeBackup = "";
                    } catch (Exception ignored) {
                    }

                    // In easy box mode, closing reports completion through easyBoxDone instead of
                    // navigating; finish also sets the flag again.
                    TransBoxApplication.easyBoxDone = true;
                    finish();
                }
            });
        } else {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        TransBoxApplication.photoFilePathBackup = "";
                        TransBoxApplication.photoFilePathOriginBackup = "";
                        TransBoxApplication.deleteFilePathsBackup = null;
                        TransBoxApplication.lifeEndTypeBackup = "";
                    } catch (Exception ignored) {
                    }

                    // finishTask is inherited; unlike the back button, this path opens no main
                    // screen from this class.
                    finishTask();
                }
            });
        }

        // next button
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Reopening the popup lets the user replace the current photo. Cancelling it then
                // keeps the existing photo, because hasPhoto is already true.
                showPhotoSourcePopup();
            }
        });

        // submit button

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // submit validates first and starts the server steps only when validation passes.
                submit();
            }
        });

        // recipient
        pictureChoose = new PictureChoose(this);
        Button selectRecipientButton = (Button) activity.findViewById(R.id.Bt_AddMember);
        selectRecipientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // Copies the current photo paths, deletion list and lifetime into the static
                    // backups before another screen takes over.
                    TransBoxApplication.photoFilePathBackup = photoFilePath;
                    TransBoxApplication.photoFilePathOriginBackup = photoFilePathOrigin;
                    TransBoxApplication.deleteFilePathsBackup = photoFilesToDelete;
                    TransBoxApplication.lifeEndTypeBackup = lifeEndType;
                } catch (Exception ignored) {
                }

                ((TransBoxApplication) getApplicationContext()).saveSelectedAddressList ( (Set<String>) null );
                // The selection list was cleared just before, so loadSavedSearches, which runs for
                // request code 10, adds only entries saved after this point.
                Intent i = new Intent(activity, X018Activity.class);
                i.putExtra("CONTACTGROUPTYPE", ContactGroupType.ALL.getValue());
                // Request code 10 is handled in onActivityResult, which adds the picked entries as
                // tokens.
                startActivityForResult(i, 10);
            }
        });

        // delete recipient
        Button deleteRecipientButton = (Button) activity.findViewById(R.id.Bt_DeleteContacts);
        deleteRecipientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // The wait dialog, the 200 ms pause and the clear all run on the UI thread, so
                    // the pause blocks that thread for its length. Failures of the dialog steps
                    // are ignored, so the clear still happens.
                    waitDlg = new WaitDlg(activity, "");
                    waitDlg.setOwner(waitDlg);
                    waitDlg.start();
                } catch (Exception ignored) {
                }

                try {
                    Thread.sleep(200);
                } catch (InterruptedException ignored) {
                }

                // Removes every recipient token from the view; the entries saved in TinyDB stay as
                // they are until the next successful box.
                contactsView.clear();

                try {
                    WaitDlg.dismissAndQuitNoContext(waitDlg);
                } catch (Exception ignored) {
                }
            }
        });

        // On recreation, the static backups are refreshed from the saved values, the contacts and
        // lifetime are rebuilt, and the saved tokens are not reloaded.
        if (savedInstanceState != null) {
            try {
                // Puts the restored values back into the static backups, so the copies match the
                // fields again.
                TransBoxApplication.photoFilePathBackup = photoFilePath;
                TransBoxApplication.photoFilePathOriginBackup = photoFilePathOrigin;
                TransBoxApplication.deleteFilePathsBackup = photoFilesToDelete;
                TransBoxApplication.lifeEndTypeBackup = lifeEndType;
            } catch (Exception ignored) {
            }

            // life end, display saved type
            try {
                // Both calls share one try, so if restoreContacts throws, restoreLifeEnd is
                // skipped.
                restoreContacts();
                restoreLifeEnd();
            } catch (Exception ignored) {
            }

            // photo
            try {
                // Binds the restored photo, and sets hasPhoto, only when both paths are non-empty.
                restorePhotoView();
            } catch (Exception ignored) {
            }

            // The photo area is shown even when no photo path was restored.
            photoLayout.setVisibility(View.VISIBLE);
        } else {
            try {
                TransBoxApplication.photoFilePathBackup = "";
                TransBoxApplication.photoFilePathOriginBackup = "";
                TransBoxApplication.deleteFilePathsBackup = null;
                TransBoxApplication.lifeEndTypeBackup = "";
            } catch (Exception ignored) {
            }

            //init contacts
            try {
                // restartToMain also loads the recipients of the last successful box, and
                // initLifeEnd loads the lifetime saved with it. Both share one try, so a failure
                // in the first skips the second.
                restartToMain();
                initLifeEnd();
            } catch (Exception ignored) {
            }

        }

        //앨범, 카메라 중 하나를 선택해야함, 뒤로가기버튼 막기
        handler.postDelayed(new Runnable() {
            public void run() {
                // On a recreation this clears restoredFlag instead of opening the popup, so the
                // next button opens it normally afterwards.
                if ( restoredFlag ) {
                    restoredFlag = false;
                } else {
                    try {
                        showPhotoSourcePopup();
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

        // runOnUiThread runs the action at once when called on the UI thread, as it is from
        // onResume. Failures such as a missing view are ignored.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    contactsView.redrawTokens();
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Sets up the recipient field: no duplicates, server-backed suggestions, select-on-click
     * tokens, and focus and touch handling. It then adds each recipient saved after the last
     * successful box. restoreContacts repeats the same setup without the loading, so setup changes
     * must be made in both.
     */
    private void restartToMain() {
        //contacts
        // recipient
        contactsView = (ContactsCompletionView) findViewById(R.id.Contacts_To);
        // With duplicates disallowed, the view itself handles repeated tokens; validateInput still
        // checks the names for repeats.
        contactsView.allowDuplicates(false);
        //recipient서치 설정
        contactsAdapter = new AutoCompleteAdapter(this, R.layout.x007_recipientadapter);
        contactsView.setAdapter(contactsAdapter);
        contactsView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
        contactsView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus replaces the suggestion list with an empty one, so getCount reports
                // zero until the next filter result arrives.
                if (!hasFocus) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                contactsAdapter.searches = new ArrayList<>();
                            } catch (Exception ignored) {
                            }
                        }
                    });
                }
            }
        });
        contactsView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Handle ListView touch events.
                v.onTouchEvent(event);
                // Returning true consumes every event after the view has handled it, so no other
                // touch listener sees it.
                return true;
            }
        });

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each stored element is deserialised as AccountSearch. A failure anywhere in
                    // the block leaves the view with whatever tokens were added before it.
                    ArrayList<Object> savedSearches = tinyDb.getListObject(Constant.tinySavedAuthListKey, AccountSearch.class);

                    ArrayList<AccountSearch> tempSearches = new ArrayList<>();
                    Iterator<Object> it = savedSearches.iterator();
                    while (it.hasNext()) {
                        AccountSearch search = (AccountSearch) it.next();
                        tempSearches.add(search);
                    }

                    // An empty saved list leaves the field empty.
                    if (tempSearches.size() > 0) {
                        for (int i = 0; i < tempSearches.size(); i++) {
                            AccountSearch search = tempSearches.get(i);
                            contactsView.addObject(search);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Maps the stored destruction type to lifeEndType, lifeEndDate and the label. A known word
     * picks its fixed label, and the word DATE resets lifeEndDate to 0 so a date must be picked
     * again. Any other non-empty text is taken as an expiry number stored by SET_AUTH for a picked
     * date, and is formatted. An empty or null value keeps the MANUAL default and leaves the label
     * as the layout set it.
     */
    private void initLifeEnd() {
        // life end
        lifeEndLayout = (RelativeLayout) activity.findViewById(R.id.Box_LifeEnd);
        lifeEndLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showLifeEndPopup();
            }
        });
        lifeEndText = (TextView) activity.findViewById(R.id.Text_LifeEnd);

        String savedLifeEndType = tinyDb.getString(Constant.tinySavedDestructionTypeKey);
        if (savedLifeEndType != null) {
            if (savedLifeEndType.equals("MANUAL")) {
                lifeEndType = savedLifeEndType;
                lifeEndDate = 0;
                lifeEndText.setText(getResources().getString(R.string.x007_popupselect_str3907));
            } else if (savedLifeEndType.equals("3DAY")) {
                lifeEndType = savedLifeEndType;
                lifeEndDate = 0;
                lifeEndText.setText(getResources().getString(R.string.x007_popupselect_str3904));
            } else if (savedLifeEndType.equals("1DAY")) {
                lifeEndType = savedLifeEndType;
                lifeEndDate = 0;
                lifeEndText.setText(getResources().getString(R.string.x007_popupselect_str3902));
            } else if (savedLifeEndType.equals("1HOUR")) {
                lifeEndType = savedLifeEndType;
                lifeEndDate = 0;
                lifeEndText.setText(getResources().getString(R.string.x007_popupselect_str3903));
            } else if (savedLifeEndType.equals("SOON")) {
                lifeEndType = savedLifeEndType;
                lifeEndDate = 0;
                lifeEndText.setText(getResources().getString(R.string.x007_popupselect_str3908));
            } else if (savedLifeEndType.equals("DATE")) {
                lifeEndType = savedLifeEndType;
                lifeEndDate = 0;
                lifeEndText.setText(getResources().getString(R.string.x007_utility_str3905));
            } else {
                if (!savedLifeEndType.equals("")) {
                    lifeEndType = "DATE";
                    // Long.parseLong throws on text that is neither a known word nor a number; the
                    // exception reaches the try in onCreate, so the default stays.
                    lifeEndDate = Long.parseLong(savedLifeEndType);

                    lifeEndText.setText(((TransBoxApplication) getApplicationContext()).formatDate(lifeEndDate * 1000));
                }
            }
        }
    }

    /**
     * Cleans up files and static state only when the activity is finishing, not when it is
     * destroyed for recreation. The queue, the picture loader and the selected address list are
     * released in both cases.
     */
    @Override
    protected void onDestroy() {
        // 삭제내역 감지를 위해 값변경
        if (this.easyBoxFlag.equals("YES")) {
            TransBoxApplication.easyBoxDone = true;
        }

        // Defaults to true, so if isFinishing throws the cleanup still runs.
        boolean finishFlag = true;

        try {
            finishFlag = isFinishing();
        } catch (Exception ignored) {
        }

        if (finishFlag) {

            // Makes any later queue result return early in onQueueResult.
            finishedFlag = true;

            // static any value remove
            try {
                TransBoxApplication.photoFilePathBackup = "";
                TransBoxApplication.photoFilePathOriginBackup = "";
                TransBoxApplication.deleteFilePathsBackup = null;
                TransBoxApplication.lifeEndTypeBackup = "";
            } catch (Exception ignored) {
            }

            // photo origin file delete
            try {
                if (pictureChoose != null) {
                    // Removes the file behind pictureChoose's path, which is either the camera
                    // output or the gallery copy.
                    utility.deleteFile(pictureChoose.getPath());
                }
            } catch (Exception ignored) {
            }

            // need delete file cleanup
            try {
                // Deletes each internal copy made from a camera result; a failure stops the loop
                // at that entry.
                for (int i = 0; i < photoFilesToDelete.size(); i++) {
                    utility.deleteFile(photoFilesToDelete.get(i));
                }
            } catch (Exception ignored) {
            }
        }

        // que thread stop
        try {
            // stop and cancel are tried separately, so a failure in one does not skip the other.
            queThread.stop();
        } catch (Exception ignored) {
        }
        try {
            queThread.cancel();
        } catch (Exception ignored) {
        }

        // picture loader stop
        try {
            // Destroys the adapter's loader so pending thumbnail loads stop with the screen.
            contactsAdapter.pictureLoader.destroy();
        } catch (Exception ignored) {
        }

        // static any value remove
        try {
            ((TransBoxApplication) getApplicationContext()).saveSelectedAddressList ( (Set<String>) null );
        } catch (Exception ignored) {
        }

        // super.onDestroy runs last, after all cleanup.
        super.onDestroy();
    }

    /**
     * Called about 500 ms after a photo pick ends without a result, after the source popup is
     * cancelled, and for unknown result codes. It leaves only when no photo has been bound yet: in
     * normal mode it opens the main screen first, and in easy box mode it flags easyBoxDone.
     */
    private void finishIfNoPhoto() {
        if (hasPhoto == false) {
            if (this.easyBoxFlag.equals("YES")) {
                TransBoxApplication.easyBoxDone = true;
            } else {
                openMainActivity();
            }

            finish();
        }
    }


    /**
     * Every call clears the static backups and turns off the closing animation; in easy box mode
     * easyBoxDone is set after super.finish.
     */
    @Override
    public void finish() {
        try {
            TransBoxApplication.photoFilePathBackup = "";
            TransBoxApplication.photoFilePathOriginBackup = "";
            TransBoxApplication.deleteFilePathsBackup = null;
            TransBoxApplication.lifeEndTypeBackup = "";
        } catch (Exception ignored) {
        }

        super.finish();

        // 삭제내역 감지를 위해 값변경
        if (this.easyBoxFlag.equals("YES")) {
            TransBoxApplication.easyBoxDone = true;
        }

        // no animation
        overridePendingTransition(0, 0);
    }

    /**
     * Does not call super.onBackPressed; it leaves through finish, opening the main screen first
     * in normal mode.
     */
    @Override
    public void onBackPressed() {
        // 뒤로가기, 바로 메인으로 가야함.
        try {
            TransBoxApplication.photoFilePathBackup = "";
            TransBoxApplication.photoFilePathOriginBackup = "";
            TransBoxApplication.deleteFilePathsBackup = null;
            TransBoxApplication.lifeEndTypeBackup = "";
        } catch (Exception ignored) {
        }

        if (this.easyBoxFlag.equals("YES")) {
            TransBoxApplication.easyBoxDone = true;
        } else {
            openMainActivity();
        }

        finish();
    }

    /**
     * Dispatches on request code: 10 for the recipient picker, 1 for the gallery pick and 2 for
     * the camera capture; any other code schedules finishIfNoPhoto. Any exception, such as a
     * gallery URI that cannot be read, is printed and leaves the screen as it was.
     */
    @Override
    protected final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            switch (requestCode) {

                case 10: {
                    if (Activity.RESULT_OK == resultCode) {
                        if (null != data) {
                            // The returned data is not read; the picked entries come from the
                            // selection list held on the application object.
                            loadSavedSearches();
                        }
                    }
                    break;
                }

                case 1 :
                    if(resultCode == RESULT_OK) {
                        // photo view
                        photoLayout.setVisibility(View.VISIBLE);

                        // The gallery file is copied into pictureChoose's path and only the copy
                        // is downscaled, so the gallery file itself is left unchanged.
                        String pFilePathFrom = getPathFromUri(data.getData());
                        String pFilePathTo = pictureChoose.getPath();

                        FileUtil.copyFile(new File(pFilePathFrom), new File(pFilePathTo));

                        // picture size down
                        BitmapUtil.saveJpeg(BitmapUtil.rotateByExif(pFilePathTo, BitmapUtil.decodeFileScaled(pFilePathTo, 1000)), pFilePathTo);

                        if (pFilePathTo == null || pFilePathTo.equals("")) {
                            hasPhoto = false;
                        } else {
                            this.photoFilePath = pFilePathTo;
                            // The origin keeps the gallery path, so the uploaded file name is the
                            // gallery file's own name.
                            this.photoFilePathOrigin = pFilePathFrom;

                            // The thumbnail is decoded with a scale argument of 300, against 1000
                            // for the stored file above.
                            photoView.setImageBitmap(BitmapUtil.decodeFileScaled(photoFilePath, 300));

                            // zoom
                            final String zoomPhotoFilePath = this.photoFilePath;
                            // The listener captures the path as it is now, so a later photo
                            // installs its own listener with its own path.
                            photoView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick( View v) {
                                    openLocalImage(zoomPhotoFilePath);
                                }
                            });

                            hasPhoto = true;
                        }
                    } else {
                        // 사진 미선택으로 종료된 경우
                        handler.postDelayed(new Runnable() {
                            // A cancelled pick waits 500 ms before deciding whether to leave the
                            // screen.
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
                case 2 :
                    if(resultCode == RESULT_OK) {
                        // photo view
                        photoLayout.setVisibility(View.VISIBLE);

                        // The camera wrote into the file behind pictureChoose.getOutputUri(); it
                        // is read here by path and downscaled in place.
                        String pFilePath = pictureChoose.getPath();

                        if (pFilePath == null || pFilePath.equals("")) {
                            hasPhoto = false;
                        } else {
                            // picture size down
                            BitmapUtil.saveJpeg(BitmapUtil.rotateByExif(pFilePath, BitmapUtil.decodeFileScaled(pFilePath, 1000)), pFilePath);

                            // The downscaled file is copied to an internal file, which becomes
                            // both the upload source and the name source and is listed for
                            // deletion. When the copy returns null, the path fields keep their
                            // earlier values.
                            File resultFile = utility.copyToPhotoFile(pFilePath);
                            if (resultFile != null) {
                                // internal copy, removed on destroy
                                this.photoFilePath = resultFile.getPath();
                                this.photoFilePathOrigin = resultFile.getPath();

                                // need delete file cleanup
                                photoFilesToDelete.add(resultFile.getPath());
                            }

                            // photo bind
                            photoView.setImageBitmap(BitmapUtil.decodeFileScaled(photoFilePath, 300));

                            // zoom
                            final String zoomPhotoFilePath = this.photoFilePath;
                            photoView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick( View v) {
                                    openLocalImage(zoomPhotoFilePath);
                                }
                            });

                            hasPhoto = true;
                        }
                    } else {
                        // 사진 미선택으로 종료된 경우
                        handler.postDelayed(new Runnable() {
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
                default:
                    // Codes not handled above, including results for any other request, also end
                    // in finishIfNoPhoto.
                    handler.postDelayed(new Runnable() {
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
     * Runs the checks in order: a photo exists; a DATE lifetime has a positive date; that date
     * passes the same utility.isNotBefore test the date picker uses; every token is a valid
     * address or a group; no name appears twice; and the user's own id is not among the
     * recipients. The first failing check shows its message and makes the result false. With no
     * recipient tokens, the last three checks are skipped and validation passes.
     */
    private boolean validateInput() {
        boolean validateFlag = true;

        if (hasPhoto == false) {
            utility.showShortCenteredToast( utility.getStringResource(R.string.x013_utility_str320) );

            validateFlag = false;
        } else if ( lifeEndType.equals("DATE") && lifeEndDate <= 0 ) {
            // DATE was chosen but the picker was never confirmed, so lifeEndDate is still 0.
            utility.showShortCenteredToast( utility.getStringResource(R.string.x007_utility_str3905) );

            validateFlag = false;
        } else if ( lifeEndType.equals("DATE") && lifeEndDate>0 && utility.isNotBefore(lifeEndDate)==true ) {
            // Repeats the picker's isNotBefore test on the stored date at submit time.
            utility.showShortCenteredToast(activity.getResources().getString(R.string.x007_str88));

            validateFlag = false;
        } else {
            // Entries with minSeq -1 are single addresses and must match the platform email
            // pattern. Any other minSeq marks a group entry from loadSavedSearches, which passes
            // without a check. A null name with minSeq -1 fails with its own message, and the
            // first failure stops the loop.
            if (contactsView.getObjects().size() > 0) {
                String strValue = "";
                for (AccountSearch search : contactsView.getObjects()) {
                    strValue = search.getName();
                    long strValue2 = search.getMinSeq();

                    if (strValue != null && strValue2 == -1L) {
                        // 메일주소 체크
                        if (Patterns.EMAIL_ADDRESS.matcher(strValue).matches()) {
                            validateFlag = true;
                        } else {
                            utility.showShortCenteredToast(utility.getStringResource(R.string.x007_utility_str48));

                            validateFlag = false;
                            break;
                        }

                    } else if (strValue2 != -1L ) {
                        // group
                        validateFlag = true;
                    } else  {
                        utility.showShortCenteredToast(utility.getStringResource(R.string.x007_utility_str42));

                        validateFlag = false;
                        break;
                    }
                }

                // Example: tokens a, b, a add "a" once, when the second a is seen; three a tokens
                // would list it twice.
                if (validateFlag ) {
                    // email duplicate check
                    strValue = "";
                    String strValueMy = "";

                    // email user my
                    try {
                        // If requireUserId throws, strValueMy stays empty and the self check below
                        // compares against "".
                        strValueMy = ((TransBoxApplication) getApplicationContext()).requireUserId();
                    } catch (Exception ignored) {
                    }

                    ArrayList<String> list = new ArrayList<String>();
                    for (AccountSearch accountSearch : contactsView.getObjects()) {
                        if ( list.contains(accountSearch.getName())) {
                            strValue += accountSearch.getName() + "\n";
                        }
                        list.add(accountSearch.getName());
                    }

                    if ( !strValue.equals("") ) {
                        // trailing newline remove
                        strValue = strValue.substring(0,strValue.length() - 1);

                        // The substring above removed the last newline, so "a\nb\n" became "a\nb"
                        // before the heading is put in front.
                        strValue = activity.getResources().getString(R.string.x_boxing_duplicate_recipient) +"\n\n" +strValue;
                        showNotice(activity, strValue, null);

                        validateFlag = false;
                    } else {
                        // The self check runs only when no duplicates were found, so at most one
                        // notice is shown.
                        if( list.contains(strValueMy)) {
                            strValue = activity.getResources().getString(R.string.x_boxing_self_recipient) +"\n\n" +strValueMy;
                            showNotice(activity, strValue, null);

                            validateFlag = false;
                        }
                    }
                }
            }
        }

        return validateFlag;
    }

    private final void submit() {
        // startBoxing shows the progress dialog and enqueues the first step.
        if (validateInput() == true) {
            startBoxing();
        }
    }

    private final void openMainActivity() {
        Intent intent = new Intent(this, X010Activity.class);
        // CLEAR_TOP brings an existing main activity to the front and removes the activities above
        // it. The other two flags keep it out of the recent tasks list and suppress the transition
        // animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Shows the photo-source popup. The first option launches the camera and the second the
     * gallery, each 100 ms after suppressReceiver. Cancelling calls unsuppressReceiver and runs
     * finishIfNoPhoto after 500 ms. When restoredFlag is still set, the method clears it and
     * returns without showing anything.
     */
    private final void showPhotoSourcePopup() {
        if ( restoredFlag ) {
            restoredFlag = false;
            return;
        }

        PopupSelect select = new PopupSelect( this,
                getResources().getString(R.string.common_photo_select_title),
                getResources().getString(R.string.common_photo_select_camera),
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                ""
        );
        select.setSelect1Listener(new PopupSelect.OnClickListenerSelect1Tv() {
            @Override
            public void onClickSelect1Tv() {
                // app 기본기능 suppress
                suppressReceiver();

                // call thread
                handler.postDelayed(new Runnable() {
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
        select.setSelect2Listener(new PopupSelect.OnClickListenerSelect2Tv() {
            @Override
            public void onClickSelect2Tv() {
                // app 기본기능 suppress
                suppressReceiver();

                // call thread
                handler.postDelayed(new Runnable() {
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
        select.setCancelListener(new PopupSelect.OnClickListenerCancelBt() {
            @Override
            public void onClickCancelBt() {
                // app 기본기능 unSuppress
                unsuppressReceiver();

                // cancel event
                handler.postDelayed(new Runnable() {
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
        // Hides the overlay that showLifeEndPopup uses; this popup itself does not make it
        // visible.
        select.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                popupLayout.setVisibility(View.GONE);
            }
        });
        select.setCancelable(false);
        select.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(@SuppressWarnings("NullableProblems") DialogInterface arg0) {
                // app 기본기능 unSuppress
                unsuppressReceiver();

                // cancel event
                handler.postDelayed(new Runnable() {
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

        select.show();
    }

    /**
     * Launches only once ensurePermission returns true for cameraStorageRequestCode; otherwise
     * onRequestPermissionsResult, which checks CAMERA and WRITE_EXTERNAL_STORAGE for that code,
     * calls it again. Before launching, it copies state into the static backups and asks the easy
     * box to skip its next show. The capture comes back to onActivityResult with request code 2.
     */
    private void launchCamera() {
        if ( ensurePermission(cameraStorageRequestCode) ) {
            try {
                TransBoxApplication.photoFilePathBackup = photoFilePath;
                TransBoxApplication.photoFilePathOriginBackup = photoFilePathOrigin;
                TransBoxApplication.deleteFilePathsBackup = photoFilesToDelete;
                TransBoxApplication.lifeEndTypeBackup = lifeEndType;
            } catch (Exception ignored) {
            }

            try {
                try {
                    ((TransBoxApplication) this.getApplicationContext()).getEasyBox().skipNextShow();
                } catch (Exception ignore) {
                }

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera app write the full image to pictureChoose's URI
                // instead of returning only a thumbnail in the result data.
                intent.putExtra( MediaStore.EXTRA_OUTPUT, pictureChoose.getOutputUri() );
                intent.putExtra("return-data", true);
                // If no camera app exists, the exception is ignored and the screen stays as it
                // was.
                startActivityForResult(intent, 2);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /**
     * Follows launchCamera's flow for the storage permission alone. pictureChoose.prepare runs
     * before the picker starts, and the pick returns with request code 1.
     */
    private void launchGallery() {
        if( ensurePermission(storageRequestCode) ) {
            try {
                TransBoxApplication.photoFilePathBackup = photoFilePath;
                TransBoxApplication.photoFilePathOriginBackup = photoFilePathOrigin;
                TransBoxApplication.deleteFilePathsBackup = photoFilesToDelete;
                TransBoxApplication.lifeEndTypeBackup = lifeEndType;
            } catch (Exception ignored) {
            }

            try {
                ((TransBoxApplication) this.getApplicationContext()).getEasyBox().skipNextShow();
            } catch (Exception ignore) {
            }

            try {
                pictureChoose.prepare();

                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /**
     * Resolves a URI to a file path through the MediaStore DATA column of the first row. When the
     * resolver returns no cursor, the URI's own path is used. The cursor is closed in finally even
     * if reading the column fails.
     */
    private String getPathFromUri(Uri uri) {
        String result;
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);

        if (cursor == null) {
            result = uri.getPath();
        } else {
            try {
                cursor.moveToFirst();

                // getColumnIndex returns -1 when the column is absent.
                int idx = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
                result = cursor.getString(idx);
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Offers six lifetimes in the order MANUAL, 3DAY, 1DAY, 1HOUR, SOON and DATE; each choice
     * calls setLifeEndType 50 ms after the click. The overlay is shown once the popup is up and
     * hidden on cancel or dismiss.
     */
    private void showLifeEndPopup() {
        PopupSelect select = new PopupSelect(
                activity,
                getResources().getString(R.string.x007_popupselect_str3907),
                getResources().getString(R.string.x007_popupselect_str3904),
                getResources().getString(R.string.x007_popupselect_str3902),
                getResources().getString(R.string.x007_popupselect_str3903),
                getResources().getString(R.string.x007_popupselect_str3908),
                getResources().getString(R.string.x007_utility_str3905),
                "",
                "",
                "",
                ""
        );
        select.setSelect1Listener(new PopupSelect.OnClickListenerSelect1Tv() {
            @Override
            public void onClickSelect1Tv() {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            setLifeEndType("MANUAL");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);
            }
        });
        select.setSelect2Listener(new PopupSelect.OnClickListenerSelect2Tv() {
            @Override
            public void onClickSelect2Tv() {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            setLifeEndType("3DAY");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);
            }
        });
        select.setSelect3Listener(new PopupSelect.OnClickListenerSelect3Tv() {
            @Override
            public void onClickSelect3Tv() {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            setLifeEndType("1DAY");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);
            }
        });
        select.setSelect4Listener(new PopupSelect.OnClickListenerSelect4Tv() {
            @Override
            public void onClickSelect4Tv() {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            setLifeEndType("1HOUR");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);
            }
        });
        select.setSelect5Listener(new PopupSelect.OnClickListenerSelect5Tv() {
            @Override
            public void onClickSelect5Tv() {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            setLifeEndType("SOON");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);
            }
        });
        select.setSelect6Listener(new PopupSelect.OnClickListenerSelect6Tv() {
            @Override
            public void onClickSelect6Tv() {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            setLifeEndType("DATE");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);
            }
        });
        select.setCancelListener(new PopupSelect.OnClickListenerCancelBt() {
            @Override
            public void onClickCancelBt() {
                popupLayout.setVisibility(View.GONE);
            }
        });
        select.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                popupLayout.setVisibility(View.GONE);
            }
        });
        select.setCancelable(false);

        select.show();

        // The overlay becomes visible only after show has returned.
        popupLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The fixed types set lifeEndType and the label but leave lifeEndDate unchanged.
     * buildBoxRequest reads the date only for DATE, so an old date is ignored for the other types.
     * DATE does not change lifeEndType here; the picker sets it only when a valid date is
     * confirmed. An unknown word changes nothing.
     */
    private void setLifeEndType( String typeWord ) {
        if (typeWord.equals("MANUAL")) {
            lifeEndType = typeWord;
            lifeEndText.setText(getResources().getString(R.string.x007_popupselect_str3907));
        } else if (typeWord.equals("3DAY")) {
            lifeEndType = typeWord;
            lifeEndText.setText(getResources().getString(R.string.x007_popupselect_str3904));
        } else if (typeWord.equals("1DAY")) {
            lifeEndType = typeWord;
            lifeEndText.setText(getResources().getString(R.string.x007_popupselect_str3902));
        } else if (typeWord.equals("1HOUR")) {
            lifeEndType = typeWord;
            lifeEndText.setText(getResources().getString(R.string.x007_popupselect_str3903));
        } else if (typeWord.equals("SOON")) {
            lifeEndType = typeWord;
            lifeEndText.setText(getResources().getString(R.string.x007_popupselect_str3908));
        } else if (typeWord.equals("DATE")) {
            // Until the picker accepts a date, the previous lifetime stays in effect.
            showDatePicker();
        }
    }

    private void showDatePicker() {
        // The picker opens on today's date. Calendar.MONTH is zero-based, matching what the picker
        // expects.
        Calendar instance = Calendar.getInstance();
        int year = instance.get(Calendar.YEAR);
        int monthOfYear = instance.get(Calendar.MONTH);
        int dayOfMonth = instance.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog( activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's zero-based month is passed on as it is, so utility.ymdToUnixTime
                // receives 0 for January.
                long tempDate = utility.ymdToUnixTime(year, monthOfYear, dayOfMonth);
                // A date for which isNotBefore is true is rejected with a toast, and the previous
                // lifetime and label stay.
                if (utility.isNotBefore(tempDate) == true) {
                    utility.showShortCenteredToast(activity.getResources().getString(R.string.x007_str88));
                } else {
                    lifeEndType = "DATE";
                    lifeEndDate = tempDate;
                    lifeEndText.setText(((TransBoxApplication) getApplicationContext()).formatDate(lifeEndDate * 1000));
                }
            }
        }, year, monthOfYear, dayOfMonth);
        dialog.show();
    }

    /**
     * Used when the user cancels the boxing progress dialog: 100 ms later the dialog is dismissed
     * and the activity finishes. The queued step is not stopped here; onDestroy stops the queue
     * and sets finishedFlag, so late results are dropped.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface p1) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        dismissProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        finish();
                    } catch (Exception ignored) {
                    }
                }
            }, 100);
        }
    };

    /**
     * Opens the progress dialog with cancelListener and starts the chain. onQueueResult enqueues
     * each later step when the one before it succeeds.
     */
    private void startBoxing() {
        //boxing progress view
        progressDialog = XProgress.createProgress(activity, activity.getResources().getString(R.string.x007_str4067), "", false, true, cancelListener);

        //boxing( start process )
        requestBoxingToken();
    }

    private void requestBoxingToken() {
        // Set before enqueueing, so an error from this step is reported under its name.
        requestStep = "GET_BOXINGTOKEN";

        // que thread
        try {
            // The target name and action strings must match the ones onQueueResult compares
            // against; info.target gives the queue a reference to this activity.
            XQueThreadInfoObj info = new XQueThreadInfoObj();
            info.setTargetName("X013Activity");
            info.setAction("GET_BOXINGTOKEN");
            info.target = this;
            queThread.enqueue(info);
        } catch (Exception ignored){
        }
    }

    /**
     * Second step, enqueued only after the token step succeeded and aesCrypt was created.
     */
    private void requestEncrypt() {
        requestStep = "ENCRYPT";

        //que thread
        try {
            XQueThreadInfoObj info = new XQueThreadInfoObj();
            info.setTargetName("X013Activity");
            info.setAction("ENCRYPT");
            info.target = this;
            queThread.enqueue(info);
        } catch (Exception ignored){
        }
    }

    /**
     * Third step, enqueued only after the upload succeeded.
     */
    private void requestSetAuth() {
        requestStep = "SET_AUTH";

        //que thread
        try {
            XQueThreadInfoObj info = new XQueThreadInfoObj();
            info.setTargetName("X013Activity");
            info.setAction("SET_AUTH");
            info.target = this;
            queThread.enqueue(info);
        } catch (Exception ignored){
        }
    }

    /**
     * Builds the token request for the current user name, asking for keys in modulus-and-exponent
     * form; the info argument is not read. onQueueResult reads the token and the limits from its
     * response.
     */
    public final RequestService01_0602_0 buildTokenRequest(XQueThreadInfoObj info) throws Exception {
        KeyFormType keyFormType = KeyFormType.MODULUS_N_EXPONENT;
        RequestService01_0602_0 request0602 = new RequestService01_0602_0(
                ((TransBoxApplication) this.getApplicationContext()).requireUserName(),
                keyFormType
        );

        return request0602;
    }

    /**
     * Returns null when either photo path is empty. Otherwise it reads the whole photo into
     * memory, encrypts it with aesCrypt, hashes the ciphertext, and sends both along with the
     * token and the file name. aesCrypt must already exist, so this must run after the token step.
     */
    public final RequestService01_0603_0 buildEncryptRequest(XQueThreadInfoObj info) throws Exception {
        RequestService01_0603_0 request0603 = null;

        if (photoFilePath != null && !photoFilePath.equals("") && photoFilePathOrigin != null && !photoFilePathOrigin.equals("")) {
            String photoPath = photoFilePath;
            byte[] photoBytes = FileUtil.readBytes(new File(photoPath));

            String fileName = photoFilePathOrigin;
            // Keeps the text after the last slash, so a path ending in "/DCIM/IMG_1.jpg" yields
            // "IMG_1.jpg". A path without a slash is kept whole, because lastIndexOf returns -1.
            fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
            // The name is sent as UTF-8 bytes, separately from the encrypted contents.
            byte[] fileNameBytes = fileName.getBytes("utf-8");
            BoxContentsType contentsType = BoxContentsType.IMAGE;

            //file contents for box, encrypt
            byte[] encryptedPhotoBytes = aesCrypt.encrypt(photoBytes);
            String photoHash = ShaCrypt.hash (encryptedPhotoBytes);
            // The server gets the SHA-256 (Base64, as X007 sends it) of the ciphertext, not of the plain photo, so the hash
            // must be taken after encryption and over the same bytes that are sent.
            request0603 = new RequestService01_0603_0(boxingToken, contentsType, photoHash, encryptType, encryptedPhotoBytes, null, fileNameBytes);
        }

        return request0603;
    }


    /**
     * Lists every key holder of the new box: the owner first, then one entry per unique recipient
     * address, each holding the AES material wrapped with its own RSA public key; the mandatory
     * key sets go in a separate list. Group tokens are first expanded into member addresses
     * through a server request. A failed lookup or a missing public key throws, so no box request
     * is built. Finally the lifetime choice is turned into expiry minutes, an expiry time or the
     * SOON flag.
     */
    public final RequestService01_0604_0 buildBoxRequest(XQueThreadInfoObj info) throws Exception {
        // The same combined array is wrapped for every holder, so each can recover the single key
        // the photo was encrypted with.
        byte[] combinedIvPlusKey = RequestService01_0604_0.concat(aesCrypt);

        TB01App tb01 = ((TransBoxApplication) getApplicationContext()).getTB01App();
        //self, owner( enc, 앱계정정보 )
        AccountKey ownerAccountKey = tb01.getKeyInfo(tb01.getSession().userId);
        // The owner entry uses the account and public key of the signed-in session.
        String ownerAccount = ownerAccountKey.getAccountName();
        PublicKey ownerPublicKey = ownerAccountKey.getPublicKey();
        BoxLockType boxLockType = BoxLockType.LOCK;

        List<ViewerBoxKeyInfoForBoxing> list = new ArrayList<>();
        // RSA-OAEP with SHA-256 wraps the combined key, and the result is stored as Base64 text in
        // encryptedKey.
        byte[] ownerEncrypted = RsaEcbOaepWithSha256AndMgf1Padding.encrypt(combinedIvPlusKey, ownerPublicKey);
        ViewerBoxKeyInfoForBoxing ownerInfo = new ViewerBoxKeyInfoForBoxing();
        ownerInfo.boxingViewerAuthIssuerAccount = null;
        ownerInfo.boxingViewerAuthIssuanceTimestamp = 0L;
        ownerInfo.boxingViewerAuthMinuteTtl = 0L;
        ownerInfo.boxingViewerAuthUseLimitationCount = 0L;
        ownerInfo.accountSeq = 0L;
        ownerInfo.myOnetimeId = null;
        ownerInfo.accountName = ownerAccount;
        ownerInfo.memberOneTimeId = null;
        ownerInfo.encryptType = EncryptType.RSA2048.getValue();
        ownerInfo.encryptedKey = Base64.toBase64String(ownerEncrypted);
        ownerInfo.additionalInfo = null;
        // The owner type comes from the user token parsed as an integer; Integer.parseInt throws
        // on non-numeric text, which aborts the build.
        ownerInfo.ownerType = BoxKeyOwnerType.fromValue(Integer.parseInt(((TransBoxApplication) getApplicationContext()).requireUserToken()));
        list.add(ownerInfo);

        boolean hasAcl = false;
        int expires_minutes = 0;
        long expires_at = 0l;

        // Reset on every build, so a second submit does not repeat earlier names.
        unknownMemberAccounts = "";
        // A set, so an address reached both as a token and through a group, or through two groups,
        // gets only one key entry.
        HashSet<String> allMemberAccountsSet = new HashSet<>();
        accountSearches = new ArrayList<AccountSearch>();

        for (AccountSearch accountSearch : contactsView.getObjects() ) {
            if ( accountSearch.getMinSeq() != -1 ) {
                ContactGroupType groupType = null;
                long groupSeq = 0L;
                // A token whose limit equals ContactGroupType.ALL requests every contact, with
                // sequence 0. Any other group uses its own minSeq and the type decoded from its
                // limit.
                if ( accountSearch.getLimit() == ContactGroupType.ALL.getValue() ) {
                    groupType = ContactGroupType.ALL;
                    groupSeq = 0L;
                } else {
                    groupSeq = accountSearch.getMinSeq();
                    groupType = ContactGroupType.fromValue( accountSearch.getLimit() );
                }

                // group 에서 계정리스트 가져옴
                RequestService01_0902_2 request0902 = new RequestService01_0902_2(
                        ((TransBoxApplication) this.getApplicationContext()).requireUserName(),
                        -1, //pagingStartRowNum
                        -1, //pagingEndRowNum
                        10000, //maxRecords
                        null,
                        groupSeq,
                        groupType
                );

                // The result is read immediately after construction; a failure throws with the
                // code appended to "x1_01_09_02_2_".
                if (!request0902.jsonResult.isSuccess()) {
                    String sError = "x1_01_09_02_2_" +request0902.jsonResult.code;
                    throw new Exception(sError);
                }

                // A group with no accounts is not an error; its nickname is collected for the
                // toast shown after a successful box.
                if ( request0902.accounts.size() > 0 ) {
                    for ( int i=0; i < request0902.accounts.size(); i++ ) {
                        allMemberAccountsSet.add(request0902.accounts.get(i).getName());
                    }
                } else {
                    unknownMemberAccounts += accountSearch.getNickname() + "\n";
                }

            } else {

                // A single-address token adds its name directly.
                allMemberAccountsSet.add(accountSearch.getName());
            }

            // Keeps every token, group or single, so it can be saved after success.
            accountSearches.add(accountSearch);
        }

        // 비회원, 회원 1:N
        String incompleteAccounts = "";
        for (String email : allMemberAccountsSet) {
            // Makes one public-key lookup per unique address.
            RequestService01_0204_0 request0204 = new RequestService01_0204_0(
                    ((TransBoxApplication) this.getApplicationContext()).requireUserName(),
                    email,
                    KeyFormType.MODULUS_N_EXPONENT
            );

            // Addresses without a key are collected and reported together after the loop, so one
            // message lists all of them.
            if ( request0204.accountKeyJson == null ) {
                incompleteAccounts += email + "\n";
            } else {
                AccountPublicKey apk = request0204.getAccountPublicKey();

                ViewerBoxKeyInfoForBoxing viewerBoxKeyInfo = new ViewerBoxKeyInfoForBoxing();
                viewerBoxKeyInfo.accountSeq = apk.getKeySeq();
                viewerBoxKeyInfo.ownerType = apk.getOwnerType();
                viewerBoxKeyInfo.publicKey = apk.getPublicKey();

                viewerBoxKeyInfo.boxingViewerAuthIssuerAccount = null;
                viewerBoxKeyInfo.boxingViewerAuthIssuanceTimestamp = 0L;
                viewerBoxKeyInfo.boxingViewerAuthMinuteTtl = 0L;
                viewerBoxKeyInfo.boxingViewerAuthUseLimitationCount = 0L;
                viewerBoxKeyInfo.encryptType = EncryptType.RSA2048.getValue();

                // viewAccountKeyType( B2C_MEMBER, B2B_MEMBER )
                switch (viewerBoxKeyInfo.ownerType) {
                    // NON_MEMBER, B2B_SA_ADK and B2B_DECRYPT_TREE owners abort the whole build.
                    // Only the two member types get their label as accountName; other values keep
                    // the fields as constructed.
                    case NON_MEMBER: //non user
                    case B2B_SA_ADK : //ssa
                    case B2B_DECRYPT_TREE : //enterprise user
                        throw new Exception("undefined case");
                    case B2C_MEMBER: //app user
                    case B2B_MEMBER: //app user
                        viewerBoxKeyInfo.accountName = apk.getLabel();
                        viewerBoxKeyInfo.myOnetimeId = null;
                        viewerBoxKeyInfo.memberOneTimeId = null;
                        viewerBoxKeyInfo.additionalInfo = null;
                        break;
                    default :
                        break;
                }

                // The viewer's key is wrapped with the public key returned by its lookup.
                byte[] viewerEncrypted = RsaEcbOaepWithSha256AndMgf1Padding.encrypt(combinedIvPlusKey, viewerBoxKeyInfo.publicKey);
                viewerBoxKeyInfo.encryptedKey = Base64.toBase64String(viewerEncrypted);

                list.add(viewerBoxKeyInfo);
            }
        }

        if ( incompleteAccounts.length() > 0 ) {
            // Example: missing keys for two addresses produce the no-public-key text, a blank
            // line, and then the two addresses on separate lines.
            incompleteAccounts = getResources().getString(R.string.x_boxing_no_public_key) + "\n\n" + incompleteAccounts;
            throw new Exception(incompleteAccounts);
        }


        //group and admin 1:N
        List<ViewerBoxKeyInfoForBoxing> mandatoryList = new ArrayList<>();
        // An empty array gives an empty mandatory list. Each object is parsed with the
        // modulus-and-exponent key form before its key is wrapped.
        for (int i=0; i < mandatoryKeySets.length(); i++) {
            JSONObject mandatoryMap = mandatoryKeySets.getJSONObject(i);
            ViewerBoxKeyInfoForBoxing viewerBoxKeyInfo = MandatoryKeySet.parseBoxKeyInfo(KeyFormType.MODULUS_N_EXPONENT, mandatoryMap);
            byte[] mandatoryEncrypted = RsaEcbOaepWithSha256AndMgf1Padding.encrypt(combinedIvPlusKey, viewerBoxKeyInfo.publicKey);

            viewerBoxKeyInfo.boxingViewerAuthIssuerAccount = null;
            viewerBoxKeyInfo.boxingViewerAuthIssuanceTimestamp = 0L;
            viewerBoxKeyInfo.boxingViewerAuthMinuteTtl = 0L;
            viewerBoxKeyInfo.boxingViewerAuthUseLimitationCount = 0L;
            viewerBoxKeyInfo.myOnetimeId = null;
            viewerBoxKeyInfo.memberOneTimeId = null;
            viewerBoxKeyInfo.encryptType = EncryptType.RSA2048.getValue();
            viewerBoxKeyInfo.encryptedKey = Base64.toBase64String(mandatoryEncrypted);
            mandatoryList.add(viewerBoxKeyInfo);
        }

        // life end time set, get
        if (lifeEndType.equals("MANUAL")) {
            // none
            expires_minutes = 0;
            hasAcl = false;
            expires_at = 0;
        } else if (lifeEndType.equals("3DAY")) {
            // 4320 minutes is 3 × 1440, since one day is 1440 minutes and one hour is 60.
            expires_minutes = 4320;
            hasAcl = false;
            expires_at = 0L;
        } else if (lifeEndType.equals("1DAY")) {
            expires_minutes = 1440;
            hasAcl = false;
            expires_at = 0L;
        } else if (lifeEndType.equals("1HOUR")) {
            expires_minutes = 60;
            hasAcl = false;
            expires_at = 0L;
        } else if (lifeEndType.equals("SOON")) {
            expires_minutes = 0;
            // SOON is sent only as the hasAcl flag, with no expiry minutes or time. An unknown
            // type falls through with the same zero and false values as MANUAL.
            hasAcl = true;
            expires_at = 0L;
        } else if (lifeEndType.equals("DATE")) {
            expires_minutes = 0;
            hasAcl = false;
            // Only DATE sends an absolute expiry, the value picked in the date dialog.
            expires_at = lifeEndDate;
        }

        // The lock type and the third argument are fixed. Owner and recipient entries go in list;
        // the mandatory entries go in their own list.
        RequestService01_0604_0 request0604 = new RequestService01_0604_0(
                this.boxingToken,
                expires_minutes,
                true,
                boxLockType,
                list,
                hasAcl,
                mandatoryList,
                expires_at
        );

        return request0604;
    }

    /**
     * Receives each queued step's result and drives the chain. A successful token step stores the
     * token and limits, creates aesCrypt and enqueues the upload. A successful upload enqueues key
     * registration. A successful registration saves the recipients and lifetime, sends a broadcast
     * and leaves the screen. Every failure becomes an exception; the progress dialog is dismissed
     * and the message goes to handleServerResult together with requestStep.
     */
    public void onQueueResult(XQueThreadInfoObj info) {
        try {
            if ( finishedFlag ) {
                return;
            }

            // auth token( socket error )
            String errorCommon = info.getStatus();
            // A CLIENT_ERROR status carries its own exception, whose message becomes the reported
            // text; the action branches below are skipped.
            if (errorCommon.equals("CLIENT_ERROR")) {
                dismissProgress();
                String clientErrorText = info.getError().getMessage();
                throw new Exception( clientErrorText );
            }


            //boxingToken value get
            if (info.getTargetName().equals("X013Activity") && info.getAction().equals("GET_BOXINGTOKEN") ) {
                RequestService01_0602_0 request0602 = (RequestService01_0602_0) info.result;

                // Failure codes are reported with the prefix "x1_01_06_02_0_".
                if ( !request0602.result.isSuccess() ) {
                    dismissProgress();

                    String sError = "x1_01_06_02_0_" +request0602.result.code;
                    throw new Exception(sError);
                }

                boxingToken = request0602.outputA;

                // Outputs B to F follow the same pattern: a null or empty value falls back to the
                // stored setting, and a present value is parsed, used, and saved for later. For
                // example, outputC "52428800" sets fileSizeLimit, saves it and changes the display
                // text to "50 MB".
                if ( request0602.outputB == null || request0602.outputB.equals("") ) {
                    totalSizeLimit = Long.parseLong(((TransBoxApplication) getApplicationContext()).getBoxSizeMax());
                } else{
                    totalSizeLimit = Long.parseLong(request0602.outputB);

                    ((TransBoxApplication) this.getApplicationContext()).saveBoxSizeMax(request0602.outputB);
                }

                if ( request0602.outputC == null || request0602.outputC.equals("") ) {
                    fileSizeLimit = Long.parseLong(((TransBoxApplication) getApplicationContext()).getBoxDataSizeMax());
                }  else{
                    fileSizeLimit = Long.parseLong(request0602.outputC);

                    ((TransBoxApplication) this.getApplicationContext()).saveBoxDataSizeMax(request0602.outputC);

                    if (fileSizeLimit != 0 ) {
                        maxFileSizeLimit = fileSizeLimit;
                        maxFileSizeText = FileUtils.byteCountToDisplaySize(maxFileSizeLimit);
                    }
                }

                // 총건수 min, max
                if ( request0602.outputD == null || request0602.outputD.equals("") ) {
                    minSizeLimit = Long.parseLong(((TransBoxApplication) getApplicationContext()).getStorageSizeMax());
                }  else{
                    minSizeLimit = Long.parseLong(request0602.outputD);

                    ((TransBoxApplication) this.getApplicationContext()).saveStorageSizeMax(request0602.outputD);
                }
                if ( request0602.outputE == null || request0602.outputE.equals("") ) {
                    maxSizeLimit = Long.parseLong(((TransBoxApplication) getApplicationContext()).getStorageSizeUse());
                }  else{
                    maxSizeLimit = Long.parseLong(request0602.outputE);

                    ((TransBoxApplication) this.getApplicationContext()).saveStorageSizeUse(request0602.outputE);
                }

                if ( request0602.outputF == null || request0602.outputF.equals("") ) {
                    sizeLimitFour = Long.parseLong(((TransBoxApplication) getApplicationContext()).getBoxLifeTimeMinuteMax());
                }  else{
                    sizeLimitFour = Long.parseLong(request0602.outputF);

                    ((TransBoxApplication) this.getApplicationContext()).saveBoxLifeTimeMinuteMax(request0602.outputF);
                }


                // This storage check stops the chain before any upload. With both values non-zero
                // and maxSizeLimit at least minSizeLimit (for example, both 1073741824), the
                // message shows "1 GB" for each and nothing is uploaded.
                if( maxSizeLimit != 0 && minSizeLimit != 0 && maxSizeLimit >= minSizeLimit ) {
                    dismissProgress();
                    String sSizeW = String.valueOf(FileUtils.byteCountToDisplaySize(minSizeLimit));
                    String sSizeM = String.valueOf(FileUtils.byteCountToDisplaySize(maxSizeLimit));
                    String[] messageSplit = { sSizeW, sSizeM };
                    String sError = ResourceStringUtil.replacePlaceholders(activity.getResources().getString(R.string.x_boxing_storage_full), messageSplit);
                    throw new Exception( sError );
                }

                // transfer contents encryption
                aesCrypt = createCipher();

                // mandatorySet for new api
                mandatoryKeySets = request0602.outputG;

                // file contents, encryption
                requestEncrypt(); //file encrypt

            } else if ( info.getTargetName().equals("X013Activity") && info.getAction().equals("ENCRYPT") ) { //file encrypt

                // On failure, this step deletes the file utility.getTempFilePath derives from
                // photoFilePath. Code W01060302 shows totalSizeLimit and W01060303 shows
                // fileSizeLimit, both formatted by byteCountToDisplaySize. Other codes, including
                // null, are reported with the prefix "x1_01_06_03_0_".
                RequestService01_0603_0 request0603 = (RequestService01_0603_0) info.result;

                if ( !request0603.result.isSuccess() ) {
                    dismissProgress();

                    // utility, 한도 초과시 파일 삭제
                    utility.deleteFile( utility.getTempFilePath(photoFilePath) );

                    if ( (request0603.result.code != null) && request0603.result.code.equals("W01060302") ) { // total over
                        String[] messageSplit = { FileUtils.byteCountToDisplaySize(totalSizeLimit) };
                        String sError = ResourceStringUtil.replacePlaceholders(activity.getResources().getString(R.string.x_boxing_box_size_over), messageSplit);
                        throw new Exception( sError );
                    } else if ( (request0603.result.code != null) && request0603.result.code.equals("W01060303") ) { // file over
                        String[] messageSplit = { FileUtils.byteCountToDisplaySize(fileSizeLimit) };
                        String sError = ResourceStringUtil.replacePlaceholders(activity.getResources().getString(R.string.x_boxing_data_size_over), messageSplit);
                        throw new Exception( sError );
                    } else {
                        String sError = "x1_01_06_03_0_" +request0603.result.code;
                        throw new Exception(sError);
                    }
                }

                // Key registration starts only after the encrypted photo was accepted.
                requestSetAuth(); // auth setting


            } else if ( info.getTargetName().equals("X013Activity") && info.getAction().equals("SET_AUTH") ) {
                RequestService01_0604_0 request0604 = (RequestService01_0604_0) info.result;

                if ( !request0604.result.isSuccess() ) {
                    dismissProgress();

                    // utility, 한도 초과시 파일 삭제
                    utility.deleteFile( utility.getTempFilePath(photoFilePath) );

                    // Codes W01060403 and W01060406 both show the storage message built from
                    // minSizeLimit and maxSizeLimit. W01060404 shows sizeLimitFour,
                    // number-formatted, in the lifetime message.
                    if ( (request0604.result.code != null) && ( request0604.result.code.equals("W01060403") || request0604.result.code.equals("W01060406") ) ) { // count invalid
                        String sSizeW = String.valueOf(FileUtils.byteCountToDisplaySize(minSizeLimit));
                        String sSizeM = String.valueOf(FileUtils.byteCountToDisplaySize(maxSizeLimit));
                        String[] messageSplit = { sSizeW, sSizeM };
                        String sError = ResourceStringUtil.replacePlaceholders(activity.getResources().getString(R.string.x_boxing_storage_full), messageSplit);
                        throw new Exception( sError );
                    } else if ( (request0604.result.code != null) && request0604.result.code.equals("W01060404") ) { // total over
                        String[] messageSplit = { utility.formatNumber(String.valueOf(sizeLimitFour)) };
                        String sError = ResourceStringUtil.replacePlaceholders(activity.getResources().getString(R.string.x_boxing_lifetime_over), messageSplit);
                        throw new Exception( sError );
                    } else {
                        String sError = "x1_01_06_04_0_" +request0604.result.code;
                        throw new Exception(sError);
                    }
                }


                // Outputs D and E refresh the stored storage values, which the next token step
                // falls back to.
                if (request0604.outputD != null && !request0604.outputD.equals("") ) {
                    ( (TransBoxApplication) this.getApplicationContext()).saveStorageSizeMax(request0604.outputD);
                }

                if (request0604.outputE != null && !request0604.outputE.equals("") ) {
                    ( (TransBoxApplication) this.getApplicationContext()).saveStorageSizeUse(request0604.outputE);
                }

                // in box, add member by box not user
                if ( unknownMemberAccounts != null && !unknownMemberAccounts.equals("") ) {
                    // ui thread
                    final String unknownMemberAccountsShow = unknownMemberAccounts;

                    // Posts the toast to the main looper so it is shown on the UI thread.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                       @Override
                       public void run() {
                           try {
                               utility.showShortCenteredToast(activity.getResources().getString(R.string.x_boxing_group_empty)
                                       + "\n" + unknownMemberAccountsShow );
                           } catch (Exception e) {
                               e.printStackTrace();
                           }
                       }
                   });
                }

                // send( tiny db save )
                ArrayList<Object> savedSearches = new ArrayList<>();
                // restartToMain reloads the recipients saved here on the next fresh start.
                for (AccountSearch search : accountSearches) {
                    savedSearches.add(search);
                }
                tinyDb.putListObject(Constant.tinySavedAuthListKey, savedSearches);

                // life end time set, save
                if ( lifeEndType.equals("DATE") && lifeEndDate >= 0 ) {
                    // A DATE lifetime is stored as its number and any other lifetime as its word;
                    // initLifeEnd reads a number back as DATE with that value.
                    tinyDb.putString(Constant.tinySavedDestructionTypeKey, String.valueOf(lifeEndDate));
                } else {
                    tinyDb.putString(Constant.tinySavedDestructionTypeKey, lifeEndType);
                }

                Intent localBroadCastIntent = new Intent();
                localBroadCastIntent.setAction("com.zalriza.dkp.al.android.each.receiver.x.manage");
                localBroadCastIntent.putExtra("TYPE", "MANAGE_INSERT_ONE");
                // Broadcasts the action with type MANAGE_INSERT_ONE, so receivers registered for
                // that action can react to the new box.
                sendBroadcast(localBroadCastIntent);

                // Easy box mode passes outputA and outputB to setTempValues, sets both completion
                // flags and finishes right away.
                if (this.easyBoxFlag.equals("YES")) {
                    // easyBox 결과 전달
                    ((TransBoxApplication) this.getApplicationContext()).setTempValues(request0604.outputA, request0604.outputB, "");

                    TransBoxApplication.easyBoxDone = true;
                    TransBoxApplication.easyBoxResultReady = true;
                    dismissProgress();
                    finish();
                } else {
                    // Normal mode opens X012Activity with outputA as the code extra, then
                    // dismisses the progress dialog and finishes one second later.
                    Intent intent = new Intent(activity, X012Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE",  request0604.outputA);
                    startActivity(intent);

                    // progress dismiss, activity finish after 1 second
                    handler.postDelayed(new Runnable() {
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
        } catch (Exception e) {
            // Every failure above ends here, including those thrown on purpose with a message
            // meant for the user.
            e.printStackTrace();

            dismissProgress();

            handleServerResult(activity, "X013Activity", requestStep, e.getMessage());
        }
    }

    /**
     * Runs on the UI thread; a dialog that was never created or is already gone is ignored.
     */
    private void dismissProgress () {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDialog.dismiss();
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Copies state into the static backups before the viewer opens, as is done for the other
     * screens this one starts.
     */
    private void openLocalImage ( String imgFilePath ) {
        try {
            TransBoxApplication.photoFilePathBackup = photoFilePath;
            TransBoxApplication.photoFilePathOriginBackup = photoFilePathOrigin;
            TransBoxApplication.deleteFilePathsBackup = photoFilesToDelete;
            TransBoxApplication.lifeEndTypeBackup = lifeEndType;
        } catch (Exception ignored) {
        }

        utility.showPictureViewer( imgFilePath,  "GENERAL_LOCAL", "" );
    }

    /**
     * Turns each entry of the selected address list into a token. An entry containing the split
     * marker after its first character becomes a group token built from its three parts; any other
     * entry becomes a single address. A parse error stops the remaining entries.
     */
    private void loadSavedSearches() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Set<String> savedSearches = ((TransBoxApplication) getApplicationContext()).getSelectedAddressList();

                    if (savedSearches != null) {
                        Iterator<String> it = savedSearches.iterator();

                        while (it.hasNext()) {
                            String savedValue = it.next();

                            AccountSearch search = null;
                            // A split marker in a selected contact means it is a group entry,
                            // encoded as name, sequence and type, split on the marker it is
                            // found by.
                            if ( savedValue.lastIndexOf("ReikeqwsadiwQsaxaEndUasW") > 0 ) {
                                // Example: an entry "team", marker, "12", marker, "3" gives name
                                // "team", minSeq 12 and limit 3.
                                String[] splitValue = savedValue.split("ReikeqwsadiwQsaxaEndUasW");

                                search = new AccountSearch();
                                search.setName(splitValue[0]);
                                search.setName(splitValue[0]);
                                search.setMinSeq(Long.parseLong(splitValue[1]));
                                search.setLimit(Integer.parseInt(splitValue[2]));
                            } else {
                                // A single address gets only its name; its minSeq keeps
                                // AccountSearch's default, which validateInput and buildBoxRequest
                                // compare against -1.
                                search = new AccountSearch();
                                search.setName(savedValue);
                            }

                            contactsView.addObject(search);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Handles the answers to the camera and storage permission requests. When the needed
     * permissions are granted, the launcher is called again. Otherwise each denied permission is
     * classed as refused, which shows a notice and then finishes, or as askable again, which shows
     * a question. Refused cases take priority over questions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //permission을 획득, 그후 앱 기본기능실행 suppress 해제.
        try {
            // Runs before any branch, so it happens for every request code.
            this.getApp().getEasyBox().unlockShow();
        } catch (Exception ignored) {
        }

        try {
            this.getApp().getEasyBox().unlockShow();
        } catch (Exception ignored) {
        }


        if (cameraStorageRequestCode == requestCode){
            // Success is decided from the current permission state, not from grantResults.
            boolean camAccepted = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            boolean writeStorageAccepted = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

            if (camAccepted == true && writeStorageAccepted == true) {
                launchCamera();
            } else {
                boolean permissionDeniedFlagCam = false;
                boolean permissionDeniedFlagStg = false;
                boolean checkAllowedAgainFlagCam = false;
                boolean checkAllowedAgainFlagStg = false;

                int permissionsLength = permissions.length;
                for (int i = 0; i < permissionsLength; i++) {
                    String permission = permissions[i];

                    if( permission != null && permission.equals(Manifest.permission.CAMERA) ) {
                        // A permission with no rationale to show that is still not granted counts
                        // as refused when cameraRationaleShown is set, and as askable otherwise. A
                        // permission that still has a rationale to show counts as refused. The
                        // storage branches use the same cameraRationaleShown flag.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale( this, permission)) {
                            if(ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED ) {
                                // granted
                            } else {
                                if ( this.cameraRationaleShown ) {
                                    permissionDeniedFlagCam = true;
                                } else {
                                    checkAllowedAgainFlagCam = true;
                                }
                            }

                        } else {
                            permissionDeniedFlagCam = true;
                        }

                    } else if ( permission != null && permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {

                        if (!ActivityCompat.shouldShowRequestPermissionRationale( this, permission)) {
                            if(ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED ) {
                                // granted
                            } else {
                                if ( this.cameraRationaleShown ) {
                                    permissionDeniedFlagStg = true;
                                } else {
                                    checkAllowedAgainFlagStg = true;
                                }
                            }

                        } else {
                            permissionDeniedFlagStg = true;
                        }

                    }
                }

                // denied permission struct
                if ( permissionDeniedFlagCam && permissionDeniedFlagStg ) {
                    // Example: camera refused and storage askable shows the camera notice only;
                    // the storage question does not appear.
                    String sMsg = getResources().getString(R.string.permission_denied_CAMERA_and_STORAGE);
                    showNotice( this, sMsg,  new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                } else if ( permissionDeniedFlagCam && !permissionDeniedFlagStg ) {
                    String sMsg = getResources().getString(R.string.permission_denied_CAMERA);
                    showNotice( this, sMsg,  new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                } else if ( !permissionDeniedFlagCam && permissionDeniedFlagStg ) {
                    String sMsg = getResources().getString(R.string.permission_denied_STORAGE);
                    showNotice( this, sMsg,  new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                }
                // again alert msg
                else if ( checkAllowedAgainFlagCam && checkAllowedAgainFlagStg ) {
                    // Questions appear only when neither permission was refused.
                    showPermissionQuestion(getResources().getString(R.string.permission_deny_CAMERA_and_STORAGE_again));
                } else if ( checkAllowedAgainFlagCam && !checkAllowedAgainFlagStg ) {
                    showPermissionQuestion(getResources().getString(R.string.permission_deny_CAMERA_again));
                } else if ( !checkAllowedAgainFlagCam && checkAllowedAgainFlagStg ) {
                    showPermissionQuestion(getResources().getString(R.string.permission_deny_STORAGE_again));
                }

            }

        } else if (storageRequestCode == requestCode) {
            // For this request code the gallery needs only WRITE_EXTERNAL_STORAGE.
            boolean permissionAccepted = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

            if (permissionAccepted == true) {
                launchGallery();
            } else {
                boolean permissionDeniedFlag = false;
                boolean checkAllowedAgainFlag = false;

                int permissionsLength = permissions.length;
                for (int i = 0; i < permissionsLength; i++) {
                    String permission = permissions[i];

                    if ( permission != null && permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale( this, permission)) {
                            if(ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED ) {
                                // granted
                            } else {
                                if ( this.cameraRationaleShown ) {
                                    permissionDeniedFlag = true;
                                } else {
                                    checkAllowedAgainFlag = true;
                                }
                            }

                        } else {
                            permissionDeniedFlag = true;
                        }
                    }
                }

                // dialog struct
                if ( permissionDeniedFlag ) {
                    String sMsg = getResources().getString(R.string.permission_denied_STORAGE_write);
                    showNotice( this, sMsg,  new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                } else if ( checkAllowedAgainFlag ) {
                    showPermissionQuestion(getResources().getString(R.string.permission_deny_STORAGE_write_again));
                }
            }

        } else {
            // Other request codes are passed to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Rebinds the photo after recreation when both paths are non-empty. A decoding failure leaves
     * hasPhoto false, so submit asks for a photo.
     */
    private void restorePhotoView() {
        if ( photoFilePath != null && photoFilePathOrigin != null && !photoFilePath.equals("") && !photoFilePathOrigin.equals("") ) {
            try {
                photoView.setImageBitmap(BitmapUtil.decodeFileScaled(photoFilePath, 300));

                // zoom
                final String zoomPhotoFilePath = this.photoFilePath;
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openLocalImage(zoomPhotoFilePath);
                    }
                });

                hasPhoto = true;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Recreation counterpart of restartToMain's setup.
     */
    private void restoreContacts() throws Exception {

        //contacts
        // recipient
        contactsView = (ContactsCompletionView) findViewById(R.id.Contacts_To);
        contactsView.allowDuplicates(false);
        //recipient서치 설정
        contactsAdapter = new AutoCompleteAdapter(this, R.layout.x007_recipientadapter);
        contactsView.setAdapter(contactsAdapter);
        contactsView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
        contactsView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                contactsAdapter.searches = new ArrayList<AccountSearch>();
                            } catch (Exception ignored) {
                            }
                        }
                    });
                }
            }
        });
        contactsView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Handle ListView touch events.
                v.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Applies initLifeEnd's mapping to the restored lifeEndType field. Only the type is saved, so
     * DATE comes back with lifeEndDate 0. A null field leaves the label untouched.
     */
    private void restoreLifeEnd() {
        // life end
        lifeEndLayout = (RelativeLayout) activity.findViewById(R.id.Box_LifeEnd);
        lifeEndLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showLifeEndPopup();
            }
        });
        lifeEndText = (TextView) activity.findViewById(R.id.Text_LifeEnd);

        String temp = lifeEndType;
        if (temp != null) {
            if (temp.equals("MANUAL")) {
                lifeEndType = temp;
                lifeEndDate = 0;
                lifeEndText.setText(getResources().getString(R.string.x007_popupselect_str3907));
            } else if (temp.equals("3DAY")) {
                lifeEndType = temp;
                lifeEndDate = 0;
                lifeEndText.setText(getResources().getString(R.string.x007_popupselect_str3904));
            } else if (temp.equals("1DAY")) {
                lifeEndType = temp;
                lifeEndDate = 0;
                lifeEndText.setText(getResources().getString(R.string.x007_popupselect_str3902));
            } else if (temp.equals("1HOUR")) {
                lifeEndType = temp;
                lifeEndDate = 0;
                lifeEndText.setText(getResources().getString(R.string.x007_popupselect_str3903));
            } else if (temp.equals("SOON")) {
                lifeEndType = temp;
                lifeEndDate = 0;
                lifeEndText.setText(getResources().getString(R.string.x007_popupselect_str3908));
            } else if (temp.equals("DATE")) {
                lifeEndType = temp;
                lifeEndDate = 0;
                lifeEndText.setText(getResources().getString(R.string.x007_utility_str3905));
            } else {
                if (!temp.equals("")) {
                    lifeEndType = "DATE";
                    lifeEndDate = Long.parseLong(temp);

                    lifeEndText.setText(((TransBoxApplication) getApplicationContext()).formatDate(lifeEndDate * 1000));
                }
            }
        }
    }

    /**
     * 수신자 검색 AutoCompleteTextView 어댑터
     * */
    class AutoCompleteAdapter extends ArrayAdapter implements Filterable {
        /**
         * Suggestion adapter for the recipient field. Rows come only from searches, which the
         * filter replaces with the server's matches for the typed text. getItem and getCount read
         * that list rather than ArrayAdapter's own storage, which is never filled.
         */
        private Context context;
        private LayoutInflater inflater;
        public List<AccountSearch> searches;
        /**
         * Loads profile thumbnails; the activity's onDestroy destroys it.
         */
        public PictureLoader pictureLoader;

        @Override
        public Object getItem(int position) {
            return getSearch(position);
        }

        AutoCompleteAdapter(Context context, int layoutResId) {
            super(context, layoutResId);

            this.context = context;
            this.inflater  = LayoutInflater.from(this.context);

            this.searches = new ArrayList<>();
            this.pictureLoader = new PictureLoader(
                    activity,
                    "transbox/image/cacheimg",
                    "INTERNET_ONLY",
                    "FRAG",
                    "NO_CACHE",
                    "NO_HEIGHT_CONTROL",
                    "XHUMAN"
            );
        }

        /**
         * Reuses rows through the ViewHolder stored in the view's tag. Title and subtitle both
         * show the account name. The detail line joins keyword and nickname with " / " and uses
         * "---" for a missing part, so a null keyword and nickname "nick" give "--- / nick". Any
         * failure returns the row as it is.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            try {
                if (convertView != null) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    holder = new ViewHolder();

                    convertView = inflater.inflate(R.layout.x007_recipientadapter, parent, false);

                    holder.thumbnailView = (ImageView) convertView.findViewById(R.id.userPortfolio);
                    holder.titleText = (TextView) convertView.findViewById(R.id.user_name);
                    holder.subtitleText = (TextView) convertView.findViewById(R.id.user_dept);
                    holder.detailText = (TextView) convertView.findViewById(R.id.user_Department);

                    convertView.setTag(holder);
                }

                AccountSearch search = this.searches.get(position);

                String title = search.getName();
                String subtitle = search.getName();

                String strValue = search.getKeyword(); //group name
                if ( strValue == null || strValue.equals("") ) {
                    strValue = "---";
                }

                String strValue2 = search.getNickname(); // 닉네임
                if ( strValue2 == null || strValue2.equals("") ) {
                    strValue2 = "---";
                }

                // The placeholder is set before each load, so a recycled row does not keep the
                // previous account's picture.
                holder.thumbnailView.setImageResource(R.drawable.picload_placeholder_xhuman);

                // The image address joins the app URL, a fixed path and the account sequence.
                String profileImageWebLink = getApp().getUrl() + "/0a/02/05/0/" + search.getAccountSeq();
                pictureLoader.displayImage(profileImageWebLink, activity, holder.thumbnailView);

                holder.titleText.setText(title);
                holder.subtitleText.setText(subtitle);
                holder.detailText.setText(strValue + " / " + strValue2);

            } catch (Exception ignored) {
            }

            return convertView;
        }

        @Override
        public int getCount() {
            return searches.size();
        }

        public AccountSearch getSearch(int position) {
            return searches.get(position);
        }

        /**
         * Builds the Filter on the UI thread through a FutureTask and waits for it. When called on
         * the UI thread, runOnUiThread runs the task at once, so get returns without blocking. If
         * building fails, null is returned.
         */
        @Override
        public Filter getFilter() {
            FutureTask<Filter> future = new FutureTask<Filter>(new Callable<Filter>() {
                public Filter call() throws Exception {
                    return createFilter();
                }

                private Filter createFilter() throws Exception {
                    return new Filter() {
                        // Android runs performFiltering on a worker thread, so the account search
                        // request here does not block the UI. Text beginning with "+" returns an
                        // empty result without a request, and null text also yields an empty
                        // result.
                        protected FilterResults performFiltering(CharSequence charSequence) {
                            final FilterResults filterResults = new FilterResults();

                            List<AccountSearch> accountSearches = new ArrayList<>();
                            if (charSequence != null) {
                                String mySearchStr = charSequence.toString();
                                int index = mySearchStr.indexOf("+");
                                if (index == 0) {
                                    filterResults.values = accountSearches;
                                    filterResults.count = accountSearches.size();

                                    return filterResults;
                                }

                                try {
                                    RequestService01_040i_0 request040i = new RequestService01_040i_0(
                                            ((TransBoxApplication) getApplicationContext()).requireUserName(),
                                            charSequence.toString()
                                    );

                                    // A failing search is reported through handleServerResult with
                                    // the activity's current requestStep, and an empty list is
                                    // then published.
                                    if (request040i.result.isSuccess() == true) {
                                        accountSearches = request040i.accountSearches;
                                    } else {
                                        String sError = "x1_01_04_0i_0_" +request040i.result.code;
                                        throw new Exception(sError);
                                    }

                                } catch (Exception ignore) {
                                    ignore.printStackTrace();

                                    ((X013Activity) activity).handleServerResult(activity, "X013Activity", requestStep, ignore.getMessage());
                                }
                            }

                            filterResults.values = accountSearches;
                            filterResults.count = accountSearches.size();

                            return filterResults;
                        }

                        @SuppressWarnings("unchecked")
                        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                            // Runs on the UI thread; a null result keeps the current list. A
                            // non-empty result notifies a change, and an empty one invalidates the
                            // list.
                            if (filterResults != null && filterResults.values != null) {
                                AutoCompleteAdapter.this.searches = (List<AccountSearch>) filterResults.values;
                            }

                            // Now we have to inform the adapter about the new dataset
                            if (filterResults != null && filterResults.count > 0) {
                                notifyDataSetChanged();
                            } else {
                                notifyDataSetInvalidated();
                            }
                        }
                    };
                }
            });

            runOnUiThread(future);

            Filter filter = null;
            try {
                filter = future.get();
            } catch (Exception ex) {
                ex.getCause();
            }

            return filter;
        }

        /**
         * Holds the four row views, found once when the row is inflated.
         */
        private class ViewHolder {
            ImageView thumbnailView;
            TextView  titleText;
            TextView  subtitleText;
            TextView  detailText;
        }
    }
}
