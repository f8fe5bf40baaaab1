/*
 * Lets the user record or pick one video, choose recipients and an expiry, and then seal the video
 * into a box on the server in three queued steps. Media arrives through onActivityResult from the
 * camera, the gallery or a file screen. Before leaving for another screen, the paths and the
 * expiry type are copied into static fields of TransBoxApplication, and on recreation onCreate
 * reads them back. Sending first runs isReadyToSend and then chains GET_BOXINGTOKEN, ENCRYPT and
 * SET_AUTH through queThread: each step's request is built by a create...Request method, and its
 * outcome comes back to onQueueResult, which starts the next step. After success the recipients
 * and the expiry choice are saved in TinyDB, and initContacts and setupExpire use them as defaults
 * on the next fresh start.
 */
package com.zalriza.dkp.al.android.x;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import com.zalriza.dkp.al.android.common.popup.PopupNoti;
import com.zalriza.dkp.al.android.common.popup.PopupSelect;
import com.zalriza.dkp.al.android.common.tinydb.TinyDB;
import com.zalriza.dkp.al.android.common.videocamera.MaterialCamera;
import com.zalriza.dkp.al.android.common.videopress.video.MediaController;
import com.zalriza.dkp.al.android.sc00a.VideoPlayerActivity;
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
 * Keeps all state of the send flow in fields. The three queued steps read the cipher, token and
 * mandatory keys left by the previous step, so onQueueResult must set them before it enqueues the
 * next step.
 */
public class X023Activity extends XBasicAppCompatActivity {

    /**
     * Each request... method sets this before it enqueues. onQueueResult and the filter pass it to
     * handleServerResult, so an error is reported against the step that was running.
     */
    private String currentStep = ""; // Value of current transmission step
    private Utility utility = null;
    /**
     * Created in onCreate, and stopped and cancelled in onDestroy. Every send step is enqueued on
     * it, and its results come back through onQueueResult.
     */
    private XQueThread queThread = null;
    /**
     * Becomes true in onDestroy, and only when the activity is really finishing. onQueueResult
     * returns at once while it is true, so results that arrive after the screen has gone are
     * dropped.
     */
    private boolean destroyed = false;
    /**
     * Created while the fields are initialised, so it posts to the looper of the thread that
     * constructs the activity. All delayed popups, closes and retries in this class go through it.
     */
    private Handler handler = new Handler();
    /**
     * Key-value store that keeps the recipient history and the last expiry choice from one session
     * to the next.
     */
    private TinyDB tinyDb = null;

    /**
     * Filled while the SET_AUTH request is built, with one entry per recipient token. It is
     * written to the contact history only after that step succeeds.
     */
    private ArrayList<AccountSearch> selectedAccounts = null;

    private PictureChoose pictureChooser = null;
    /**
     * True once a video has been accepted. closeIfNoMedia ends the screen while it is false, and
     * isReadyToSend refuses to send without it.
     */
    private boolean mediaReady = false;

    // preview
    private ImageView thumbView;
    /**
     * Hidden at start and shown once a video is chosen or the activity is recreated.
     */
    private RelativeLayout previewLayout;

    private LinearLayout topLayout = null;
    /**
     * Overlay that is visible only while the expiry popup is open.
     */
    private RelativeLayout popupLayout = null;
    private LinearLayout contentLayout = null;

    // contacts
    private ContactsCompletionView contactsView = null;
    /**
     * Holds the server search results shown under the recipient field. Its list is emptied when
     * the field loses focus.
     */
    private AutoCompleteAdapter contactAdapter = null;

    // expire
    private RelativeLayout expireLayout = null;
    private TextView expireText = null;
    /**
     * One of MANUAL, 3DAY, 1DAY, 1HOUR, SOON or DATE. createSetAuthRequest turns it into the
     * expiry fields of the request, and it is stored in TinyDB after a successful send.
     */
    private String lifeEndType = "MANUAL";

    /**
     * outputA of the first step. It is passed to both the ENCRYPT and the SET_AUTH requests.
     */
    private String boxingToken = "";
    /**
     * Made in onQueueResult after the token arrives. It encrypts the video, and the authentication
     * key that is wrapped for every reader is derived from it.
     */
    private AesCbcCrypt aesCrypt = null;
    /**
     * outputG of the token step. Each entry becomes an extra wrapped key in SET_AUTH, so this must
     * be set before requestEncrypt leads on to that step.
     */
    private JSONArray mandatoryKeys = null;

    /**
     * Seconds since the epoch while lifeEndType is DATE, and 0 otherwise. formatDate receives it
     * multiplied by 1000, i.e. in milliseconds.
     */
    private long expireDate = 0L;
    /**
     * Sent with the encrypted content so the server is told which cipher was used.
     */
    final BoxContentsEncryptType contentsEncryptType = BoxContentsEncryptType.AES256;
    /**
     * Temporary files created for this screen. onDestroy deletes them only when the activity
     * finishes, so a recreated activity still finds them.
     */
    private ArrayList<String> shouldDeleteFilePaths = new ArrayList<>();

    /**
     * Thumbnail of the chosen video. onDestroy recycles it.
     */
    private Bitmap thumbBitmap = null;

    /**
     * Absolute path of the video to send. It stays empty until a video is accepted, and several
     * checks treat empty as "no earlier video".
     */
    private String videoFilePath = "";
    private String thumbFilePath = "";
    /**
     * Temporary path created together with the thumbnail path. It is tracked for deletion.
     */
    private String compressFilePath = "";

    /**
     * Largest video that onActivityResult accepts. It is replaced by the server's data size
     * maximum whenever that value is not zero.
     */
    private long maxFileSize = 100 * 1024 * 1024L; // default 100 MB
    /**
     * Shown in the size-exceeded popup. byteCountToDisplaySize rounds down to whole units, so
     * 157286400 bytes reads as 150 MB.
     */
    private String maxFileSizeText = "100";

    /**
     * Short wait dialog used only by the refresh button.
     */
    private WaitDlg waitDialog = null;

    /**
     * Keywords of group recipients whose search found no members, one per line. After a successful
     * send they are shown as a toast.
     */
    private String unknownAccounts = "";

    // set while the activity is being recreated from a saved state
    boolean suppressPopup = false;

    // files larger than this are encrypted file to file instead of in memory
    private long sizeLimit = 100 * 1024 * 1024; // 100 MB

    // limits reported by the server
    private long transboxSizeLimit = 0L;
    /**
     * Loaded from getBoxDataSizeMax and updated from outputC. When it is not zero it also sets
     * maxFileSize and its text, and it fills the W01060303 message.
     */
    private long transboxMaxSize = 0L;
    /**
     * Loaded from getStorageSizeMax and updated from outputD. The send stops when this value and
     * transboxMaxDuration are both non-zero and transboxMaxDuration is at least this value.
     */
    private long transboxMinSize = 0L;
    /**
     * Loaded from getStorageSizeUse and updated from outputE. It is used only in that storage
     * comparison and in its messages.
     */
    private long transboxMaxDuration = 0L;
    /**
     * Loaded from getBoxLifeTimeMinuteMax and updated from outputF. formatDaysHours formats it for
     * the W01060404 message.
     */
    private long transboxMaxTotal = 0L;

    /**
     * Shown from startBoxing until the send ends. dismissProgress closes it on the UI thread.
     */
    private XProgress progressDialog;

    /**
     * Set to YES when the activity is launched with that EASYBOX extra. In that mode the back
     * button is hidden, and leaving sets TransBoxApplication.easyBoxDone instead of opening
     * X010Activity.
     */
    private String easyBoxMode = "";
    /**
     * Shorthand for this activity, used by listeners and by the inner adapter.
     */
    private Activity activity = X023Activity.this;


    /**
     * Puts the media paths, the deletion list and the expiry type into the bundle. The keys used
     * here must match the ones onCreate reads back, or a recreated screen loses the chosen video.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            outState.putString("mVideoFilePath", videoFilePath);
            outState.putString("mThumbFilePath", thumbFilePath);
            outState.putString("mCompressFilePath", compressFilePath);
            outState.putStringArrayList("mShouldDeleteFilePaths", shouldDeleteFilePaths);
            outState.putString("mLifeEndType", lifeEndType);
            super.onSaveInstanceState(outState);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved state means the activity is being recreated: the automatic source popup is
        // skipped and the saved values are loaded.
        if (savedInstanceState != null) {
            suppressPopup = true;
            try {
                videoFilePath = savedInstanceState.getString("mVideoFilePath");
                thumbFilePath = savedInstanceState.getString("mThumbFilePath");
                compressFilePath = savedInstanceState.getString("mCompressFilePath");
                shouldDeleteFilePaths = savedInstanceState.getStringArrayList("mShouldDeleteFilePaths");

                lifeEndType = savedInstanceState.getString("mLifeEndType");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            suppressPopup = false;
        }

        enableCloseDialog();

        setContentView(R.layout.x023activity_main);
        utility = new Utility(X023Activity.this);

        // One queue per screen instance, handed this activity and the application context. Results
        // come back through onQueueResult.
        queThread = new XQueThread(X023Activity.this, getApplicationContext());

        tinyDb = new TinyDB(X023Activity.this);

        // nullToEmpty lets the equals checks below run safely when the extra is missing.
        easyBoxMode = utility.nullToEmpty(getIntent().getStringExtra("EASYBOX"));

        // The limits cached by the application are the starting values. Long.parseLong throws if a
        // cached value is not a number, and that would stop onCreate.
        transboxSizeLimit = Long.parseLong((((TransBoxApplication) getApplicationContext()).getBoxSizeMax()));
        transboxMaxSize = Long.parseLong((((TransBoxApplication) getApplicationContext()).getBoxDataSizeMax()));
        transboxMinSize = Long.parseLong((((TransBoxApplication) getApplicationContext()).getStorageSizeMax()));
        transboxMaxDuration = Long.parseLong((((TransBoxApplication) getApplicationContext()).getStorageSizeUse()));
        transboxMaxTotal = Long.parseLong((((TransBoxApplication) getApplicationContext()).getBoxLifeTimeMinuteMax()));

        // A zero maximum keeps the 100 MB default. Any other value replaces it, e.g. 209715200
        // bytes gives maxFileSize 209715200 and the text 200 MB.
        if (transboxMaxSize != 0) {
            maxFileSize = transboxMaxSize;
            maxFileSizeText = FileUtils.byteCountToDisplaySize(transboxMaxSize);
        }

        // Newer platforms allow more in memory. On Lollipop a 120 MB video is above 100 MB and
        // takes the file-to-file branch of createEncryptRequest, while on Marshmallow or later the
        // same video stays under 150 MB.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 150 MB
            sizeLimit = 150 * 1024 * 1024;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 100 MB
            sizeLimit = 100 * 1024 * 1024;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 70 MB
            sizeLimit = 70 * 1024 * 1024;
        }
        else {
            sizeLimit = 50 * 1024 * 1024; // 50 MB
        }

        ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
        ImageButton closeButton = (ImageButton) findViewById(R.id.close_button);
        thumbView = (ImageView) findViewById(R.id.thumb_imageview);
        Button optionButton = (Button) findViewById(R.id.option_button);
        Button sendButton = (Button) findViewById(R.id.send_button);

        topLayout = (LinearLayout) findViewById(R.id.top_linearlayout);
        previewLayout = (RelativeLayout) findViewById(R.id.media_preview_layout);
        previewLayout.setVisibility(View.GONE);
        popupLayout = (RelativeLayout) findViewById(R.id.popup_relativelayout);
        popupLayout.setVisibility(View.GONE);
        contentLayout = (LinearLayout) activity.findViewById(R.id.content_linearlayout);

        // In easy box mode the back button is hidden. The close button then only marks the easy
        // box as done, instead of leaving through finishTask.
        if (easyBoxMode.equals("YES")) {
            backButton.setVisibility(View.INVISIBLE);
        }
        else {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The static copies are cleared so that no later screen restores this
                        // selection after the user has chosen to leave.
                        TransBoxApplication.savedVideoFilePath = "";
                        TransBoxApplication.savedThumbFilePath = "";
                        TransBoxApplication.savedCompressFilePath = "";
                        TransBoxApplication.savedDeleteFilePaths = null;
                        TransBoxApplication.savedLifeEndType = "";
                    }
                    catch (Exception e) {
                    }

                    // openMain is called before finish so that X010Activity is brought forward as
                    // this screen closes.
                    openMain();
                    finish();
                }
            });
        }
        if (easyBoxMode.equals("YES")) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        TransBoxApplication.savedVideoFilePath = "";
                        TransBoxApplication.savedThumbFilePath = "";
                        TransBoxApplication.savedCompressFilePath = "";
                        TransBoxApplication.savedDeleteFilePaths = null;
                        TransBoxApplication.savedLifeEndType = "";
                    }
                    catch (Exception e) {
                    }

                    // close easy box
                    TransBoxApplication.easyBoxDone = true;

                    // finish also clears the static copies and sets easyBoxDone again in easy box
                    // mode.
                    finish();
                }
            });
        }
        else {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        TransBoxApplication.savedVideoFilePath = "";
                        TransBoxApplication.savedThumbFilePath = "";
                        TransBoxApplication.savedCompressFilePath = "";
                        TransBoxApplication.savedDeleteFilePaths = null;
                        TransBoxApplication.savedLifeEndType = "";
                    }
                    catch (Exception e) {
                    }

                    // Outside easy box mode, the close button leaves through the inherited
                    // finishTask rather than openMain.
                    finishTask();
                }
            });
        }

        optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionPopup();
            }
        });
        // Nothing is enqueued unless isReadyToSend passes.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

        pictureChooser = new PictureChoose(X023Activity.this);

        // contacts

        Button addbutton = (Button) activity.findViewById(R.id.add_contact_button);
        addbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Copied before the contact picker opens, so the chosen video and the expiry
                    // survive if this activity is recreated while the picker is in front.
                    TransBoxApplication.savedVideoFilePath = videoFilePath;
                    TransBoxApplication.savedThumbFilePath = thumbFilePath;
                    TransBoxApplication.savedCompressFilePath = compressFilePath;
                    TransBoxApplication.savedDeleteFilePaths = shouldDeleteFilePaths;
                    TransBoxApplication.savedLifeEndType = lifeEndType;
                }
                catch (Exception e) {
                }

                // reset : clear collected address list
                ((TransBoxApplication) X023Activity.this.getApplicationContext()).saveSelectedAddressList(null);

                // Request code 10 brings the result back to onActivityResult. The selection itself
                // is read from the application's selected address list, which is cleared just
                // before this.
                Intent intent = new Intent(activity, X018Activity.class);
                intent.putExtra("CONTACTGROUPTYPE", ContactGroupType.ALL.getCode());
                startActivityForResult(intent, 10);
            }
        });

        Button refreshbutton = (Button) activity.findViewById(R.id.refresh_button);
        refreshbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Shows the wait dialog, pauses 200 ms and then empties the recipient field.
                    // The sleep runs on the UI thread, so the screen does not respond during it.
                    waitDialog = new WaitDlg(activity, "");
                    waitDialog.setOwner(waitDialog);
                    waitDialog.start();
                }
                catch (Exception e) {
                }

                try {
                    Thread.sleep(200);
                }
                catch (InterruptedException e) {
                }
                // Only the tokens in the field are removed. The stored history in TinyDB keeps its
                // contents until the next successful send.
                contactsView.clear();
                try {
                    WaitDlg.dismissAndQuitNoContext(waitDialog);
                }
                catch (Exception e) {
                }
            }
        });

        // restore
        if (savedInstanceState != null) {
            try {
                // These static copies are read after the bundle values, so when both exist the
                // static ones take effect.
                videoFilePath = TransBoxApplication.savedVideoFilePath;
                thumbFilePath = TransBoxApplication.savedThumbFilePath;
                compressFilePath = TransBoxApplication.savedCompressFilePath;
                shouldDeleteFilePaths = TransBoxApplication.savedDeleteFilePaths;
                lifeEndType = TransBoxApplication.savedLifeEndType;
            }
            catch (Exception e) {
            }

            try {
                // setupContactsView and restoreExpire set up the same listeners as the fresh path.
                // They take the expiry from the restored lifeEndType instead of TinyDB and add no
                // history tokens.
                setupContactsView();
                restoreExpire();
            }
            catch (Exception e) {
            }

            try {
                restoreThumbnail();
            }
            catch (Exception e) {
            }

            // The preview is made visible on every recreation, even when restoreThumbnail found no
            // paths and left the image empty.
            previewLayout.setVisibility(View.VISIBLE);
        }
        else {
            // reset
            try {
                // A fresh start clears any leftover copies, so an earlier session's video is never
                // restored into a new one.
                TransBoxApplication.savedVideoFilePath = "";
                TransBoxApplication.savedThumbFilePath = "";
                TransBoxApplication.savedCompressFilePath = "";
                TransBoxApplication.savedDeleteFilePaths = null;
                TransBoxApplication.savedLifeEndType = "";
            }
            catch (Exception e) {
            }

            try {
                // On a fresh start the recipients come from the stored history and the expiry from
                // the last stored choice.
                initContacts();
                setupExpire();
            } catch (Exception e) {
            }
        }

        // default popup
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 200 ms delay lets the layout settle before the popup opens. On recreation
                // this run only clears the flag, so the source popup is not shown again over the
                // restored state.
                if (suppressPopup) {
                    suppressPopup = false;
                }
                else {
                    try {
                        showOptionPopup();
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
        // Redraws the recipient tokens each time the screen comes back. If contactsView was never
        // set, the catch absorbs the failure.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    contactsView.redrawTokens();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Wires the recipient field and fills it with the recipients stored after the last successful
     * send.
     */
    private void initContacts() {
        // 0. contacts
        contactsView = (ContactsCompletionView) findViewById(R.id.searchView);
        // The field refuses duplicate tokens, but isReadyToSend still checks names for repeats,
        // because different tokens can carry the same name.
        contactsView.allowDuplicates(false);
        contactAdapter = new AutoCompleteAdapter(X023Activity.this, R.layout.x023activity_autocomplete_row);
        contactsView.setAdapter(contactAdapter);

        contactsView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);

        // When the field loses focus, the last search results are dropped so that old suggestions
        // are not offered the next time.
        contactsView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                contactAdapter.accounts = new ArrayList<AccountSearch>();
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
        });
        contactsView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The parent is told not to steal the gesture from press until release. The event
                // is then handed to the field itself, and true is returned so that nothing else
                // handles it.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // keep the parent from taking over the touch while the field scrolls
                v.onTouchEvent(event);
                return true;
            }
        });

        // Posted to the UI thread because it adds tokens to a view.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The history is stored as AccountSearch objects under CONTACT_HISTORY_KEY,
                    // and each entry is added back as a token in the order it was saved. A read
                    // failure leaves the field empty.
                    ArrayList<Object> tempList = tinyDb.getListObject(Constant.CONTACT_HISTORY_KEY,
                            AccountSearch.class);
                    ArrayList<AccountSearch> tempNewList = new ArrayList<AccountSearch>();
                    for (Object entry : tempList) {
                        tempNewList.add((AccountSearch) entry);
                    }
                    if (tempNewList.size() > 0) {
                        for (int idx = 0; idx < tempNewList.size(); idx++) {
                            AccountSearch dto = tempNewList.get(idx);
                            contactsView.addObject(dto);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Restores the last expiry from TinyDB. A stored type name restores that type, and any other
     * non-empty value is read as DATE seconds. A null or empty value leaves lifeEndType as MANUAL
     * and does not touch the text.
     */
    private void setupExpire() {
        // expire
        expireLayout = (RelativeLayout) activity.findViewById(R.id.expire_relativelayout);
        expireLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExpirePopup();
            }
        });
        expireText = (TextView) activity.findViewById(R.id.expire_textview);

        // After a successful send the value stored here is either a type name or, for DATE, the
        // number of seconds.
        String expireValue = tinyDb.getString(Constant.LIFE_END_TYPE_KEY);
        if (expireValue != null) {
            if (expireValue.equals("MANUAL")) {
                lifeEndType = expireValue;
                expireDate = 0L;
                expireText.setText(getResources().getString(R.string.x023activity_expire_manual_text));
            }
            else if (expireValue.equals("3DAY")) {
                lifeEndType = expireValue;
                expireDate = 0L;
                expireText.setText(getResources().getString(R.string.x023activity_expire_3day_text));
            }
            else if (expireValue.equals("1DAY")) {
                lifeEndType = expireValue;
                expireDate = 0L;
                expireText.setText(getResources().getString(R.string.x023activity_expire_1day_text));
            }
            else if (expireValue.equals("1HOUR")) {
                lifeEndType = expireValue;
                expireDate = 0L;
                expireText.setText(getResources().getString(R.string.x023activity_expire_1hour_text));
            }
            else if (expireValue.equals("SOON")) {
                lifeEndType = expireValue;
                expireDate = 0L;
                expireText.setText(getResources().getString(R.string.x023activity_expire_it_will_be_soon_text));
            }
            else if (expireValue.equals("DATE")) {
                // The bare DATE name carries no date, so expireDate stays 0 and isReadyToSend asks
                // for a date before sending.
                lifeEndType = expireValue;
                expireDate = 0L;
                expireText.setText(getResources().getString(R.string.x023activity_expire_setdate_text));
            }
            else if (!expireValue.equals("")) {
                lifeEndType = "DATE";
                // E.g. a stored 1000 gives expireDate 1000 and is shown through
                // formatDate(1000000). A value that is not a number throws here, and onCreate's
                // catch absorbs it.
                expireDate = Long.parseLong(expireValue);
                expireText.setText(((TransBoxApplication) getApplicationContext()).formatDate(expireDate * 1000L));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Marks the easy box as done on every destroy in that mode, recreation included.
        if (easyBoxMode.equals("YES")) {
            TransBoxApplication.easyBoxDone = true;
        }

        try {
            if (thumbBitmap != null) {
                thumbBitmap.recycle();
            }
        } catch (Exception e) {
        }

        // The queue is stopped and cancelled before the screen goes away. onQueueResult also
        // checks destroyed for results that still arrive.
        try {
            queThread.stop();
        } catch (Exception e) {
        }
        try {
            queThread.cancel();
        } catch (Exception e) {
        }

        try {
            // The adapter's picture loader belongs to this screen and is destroyed with it.
            contactAdapter.pictureLoader.destroy();
        }
        catch (Exception e) {
        }

        // reset : clear collected address list
        try {
            ((TransBoxApplication) getApplicationContext()).saveSelectedAddressList(null);
        }
        catch (Exception e) {
        }

        // Defaults to true, so if isFinishing itself fails the cleanup still runs.
        boolean isfinish = true;
        try {
            isfinish = isFinishing();
        }
        catch (Exception e) {
        }
        // Files are deleted only on a real finish. After recreation the same paths are restored,
        // so the files must still be there.
        if (isfinish) {
            destroyed = true;

            try {
                TransBoxApplication.savedVideoFilePath = "";
                TransBoxApplication.savedThumbFilePath = "";
                TransBoxApplication.savedCompressFilePath = "";
                TransBoxApplication.savedDeleteFilePaths = null;
                TransBoxApplication.savedLifeEndType = "";
            }
            catch (Exception e) {
            }

            // Deletes every tracked temporary file and any camera recording. A video picked from
            // the gallery is never added to this list, so the user's own file is left in place.
            try {
                for (int idx = 0; idx < shouldDeleteFilePaths.size(); idx++) {
                    utility.deleteFile(shouldDeleteFilePaths.get(idx));
                }
            } catch (Exception e) {
            }
            // Clears the directories that startCamera and pickVideo create.
            com.zalriza.dkp.al.android.common.videopress.file.FileUtils.clearDirectories(X023Activity.this);
            try {
                utility.clearTempDir();
            } catch (Exception e) {
            }
        }

        super.onDestroy();
    }

    /**
     * Ends the screen only when no video has been accepted. Callers post it after a popup or a
     * cancelled pick, so a user who already has a video keeps the screen.
     */
    private void closeIfNoMedia() {
        if (! mediaReady) {
            if (easyBoxMode.equals("YES")) {
                TransBoxApplication.easyBoxDone = true;
            }
            else {
                openMain();
            }
            finish();
        }
    }

    /**
     * Every way out clears the static copies, so only a recreation while a child screen is open
     * brings them back.
     */
    @Override
    public void finish() {
        try {
            TransBoxApplication.savedVideoFilePath = "";
            TransBoxApplication.savedThumbFilePath = "";
            TransBoxApplication.savedCompressFilePath = "";
            TransBoxApplication.savedDeleteFilePaths = null;
            TransBoxApplication.savedLifeEndType = "";
        }
        catch (Exception e) {
        }

        super.finish();

        if (easyBoxMode.equals("YES")) {
            TransBoxApplication.easyBoxDone = true;
        }

        // Zero for both animations makes the screen close without a transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Back behaves like the back button: it clears the copies, returns to X010Activity outside
     * easy box mode, and finishes.
     */
    @Override
    public void onBackPressed() {
        try {
            TransBoxApplication.savedVideoFilePath = "";
            TransBoxApplication.savedThumbFilePath = "";
            TransBoxApplication.savedCompressFilePath = "";
            TransBoxApplication.savedDeleteFilePaths = null;
            TransBoxApplication.savedLifeEndType = "";
        }
        catch (Exception e) {
        }

        if (easyBoxMode.equals("YES")) {
            TransBoxApplication.easyBoxDone = true;
        }
        else {
            openMain();
        }
        finish();
    }

    /**
     * Routes each returned screen by the request code it was started with. The codes here must
     * match the ones used in startActivityForResult, MaterialCamera.start and the contact button.
     */
    @Override
    protected final void onActivityResult(final int requestCode, final int resultCode,
                                          final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The selection is not in the intent. addSelectedContacts reads it from the
            // application, so data only has to be present.
            case 10: { // contacts
                try {
                    if (Activity.RESULT_OK == resultCode) {
                        if (data != null) {
                            addSelectedContacts();
                        }
                    }

                } catch (final Exception e) {
                    e.printStackTrace();
                }

                break;
            }
            // Code 4 returns a content URI from the gallery. Code 107 returns a path in the
            // FileName extra and skips the extension check.
            case 4: // video from the gallery
            case 107: {
                File file = null;
                String fPath = null; // path reported by the gallery
                String filePath = null;
                try {
                    // A cancelled pick closes the screen after 500 ms, but only if no earlier
                    // video has been accepted.
                    if (Activity.RESULT_OK != resultCode) { // video : cancel
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    closeIfNoMedia();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);

                        break; // break switch
                    }

                    // For code 107 the file comes straight from the extra. For code 4 the URI is
                    // turned into a path through getRealPath.
                    if (requestCode == 107) {
                        file = new File(data.getStringExtra("FileName"));
                    } else {
                        fPath = getRealPath(data.getData());
                        file = new File(fPath);
                    }

                    if (file == null) {
                        mediaReady = false;
                        break; // break switch
                    }
                    filePath = file.getPath();
                    if ((filePath == null) || (filePath.equals(""))) {
                        mediaReady = false;
                        break; // break switch
                    }

                    // The extension test ignores case: clip.mp4 and CLIP.MP4 pass, while clip.webm
                    // is rejected.
                    if (requestCode == 4 && (fPath != null) && (!fPath.toUpperCase().endsWith(".AVI")
                            && !fPath.toUpperCase().endsWith(".FLV")
                            && !fPath.toUpperCase().endsWith(".MOV")
                            && !fPath.toUpperCase().endsWith(".MP4")
                            && !fPath.toUpperCase().endsWith(".MKV")
                            && !fPath.toUpperCase().endsWith(".TS")
                            && !fPath.toUpperCase().endsWith(".3GP"))) {
                        // A rejected file does not discard an earlier accepted video: mediaReady
                        // stays true whenever videoFilePath is already set.
                        if (!videoFilePath.equals("")) {
                            mediaReady = true;
                        } else {
                            mediaReady = false;
                        }
                        showExtensionPopup();
                        break; // break switch
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    break; // break switch
                }

                try {
                    // A length that cannot be read counts as 0, and such a file passes the size
                    // check.
                    long fileSize = 0;
                    try {
                        fileSize = file.length();
                    } catch (Exception e) {
                        fileSize = 0;
                    }

                    // With the default limit of 104857600 bytes, a 150 MB file gets the popup and
                    // a 90 MB file is accepted.
                    if (maxFileSize < fileSize) { // file:over-max
                        if (!videoFilePath.equals("")) {
                            mediaReady = true;
                        } else {
                            mediaReady = false;
                        }
                        showSizeExceededPopup();
                    } else { // file:under-max
                        // Accepting a file replaces any earlier video. The earlier thumbnail and
                        // temporary paths stay in the deletion list.
                        videoFilePath = filePath;
                        thumbFilePath = utility.createVideoThumbnailPath();
                        compressFilePath = MediaController.createTempCompressedFile().getPath();

                        shouldDeleteFilePaths.add(thumbFilePath);
                        shouldDeleteFilePaths.add(compressFilePath);

                        // 1. show thumbnail
                        try {
                            // Set to null first, so a failed thumbnail shows an empty image rather
                            // than the previous video's.
                            thumbBitmap = null;
                            thumbBitmap = utility.createVideoThumbnail(videoFilePath, thumbFilePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The listener reads videoFilePath when it is tapped, so it always plays
                        // the current video.
                        thumbView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playVideo(videoFilePath);
                            }
                        });
                        thumbView.setImageBitmap(thumbBitmap);

                        previewLayout.setVisibility(View.VISIBLE);
                        mediaReady = true;
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }

                break;
            }
            // Returning from the player changes nothing. The state saved before it opened is
            // cleared only when the screen leaves.
            case 400: // back from the video player
            {
                break;
            }
            // 7176 is the code that startCamera passes to MaterialCamera.start.
            case 7176: { // video from the camera
                try {
                    if (Activity.RESULT_OK != resultCode) {
                        // A camera error extra is shown as a toast and the screen stays open with
                        // mediaReady false. A plain cancel closes the screen after 500 ms only if
                        // no video is held.
                        if (data != null) {
                            final Exception exception = (Exception) data
                                    .getSerializableExtra("mcam_error");
                            if (exception != null) {
                                exception.printStackTrace();
                                utility.showShortCenteredToast(
                                        getResources().getString(R.string.x023activity_camera_error_text)
                                                + exception.getMessage());
                            }
                            mediaReady = false;
                        } else {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        closeIfNoMedia();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 500);
                        }

                        break; // break switch
                    }

                    previewLayout.setVisibility(View.VISIBLE);

                    // The recording's path comes from the result URI. Because this screen created
                    // the recording, it is added to the deletion list along with the thumbnail.
                    videoFilePath = new File(data.getData().getPath()).getPath();
                    thumbFilePath = utility.createVideoThumbnailPath();
                    compressFilePath = MediaController.createTempCompressedFile().getPath();

                    shouldDeleteFilePaths.add(videoFilePath);
                    shouldDeleteFilePaths.add(thumbFilePath);
                    shouldDeleteFilePaths.add(compressFilePath);

                    // 1. show thumbnail
                    try {
                        thumbBitmap = null;
                        thumbBitmap = utility.createVideoThumbnail(videoFilePath, thumbFilePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    thumbView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playVideo(videoFilePath);
                        }
                    });
                    thumbView.setImageBitmap(thumbBitmap);

                    mediaReady = true;
                } catch (final Exception e) {
                    e.printStackTrace();
                }

                break;
            }
            // Any other result closes the screen after 500 ms when no video is held.
            default: {
                try {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                closeIfNoMedia();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500);
                } catch (final Exception e) {
                    e.printStackTrace();
                }

                break;
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, each with its own message: media first,
     * then expiry, then recipients. An empty recipient list passes.
     */
    private boolean isReadyToSend() {
        // 1. check-media
        if (! mediaReady) {
            utility.showShortCenteredToast(utility.getStringResource(R.string.x023activity_media_required_text));
            return false;
        }

        // 2. check-expire
        if (lifeEndType.equals("DATE") && (expireDate <= 0L)) {
            // DATE without a picked date cannot be sent. This happens after a restore or after
            // setupExpire reads the bare DATE name.
            utility.showShortCenteredToast(utility.getStringResource(R.string.x023activity_expire_setdate_text));
            return false;
        }

        // A date that has meanwhile passed, as isNotBefore reports it, is refused at send time as
        // well as in the picker.
        if (lifeEndType.equals("DATE") && (expireDate > 0L) && utility.isNotBefore(expireDate)) {
            utility.showShortCenteredToast(activity.getResources().getString(R.string.x002activity_box_expire_overnow_error_text));
            return false;
        }

        // 3. check-contacts

        if (contactsView.getObjects().size() > 0) {
            // Each token is checked. A typed entry has minSeq -1 and must be an email address,
            // while a picked contact or group has any other minSeq. The first failing token shows
            // its message and ends the loop with allRight false.
            boolean allRight = false;

            for (AccountSearch account : contactsView.getObjects()) {
                String nameString = account.getName();
                long minSeq = account.getMinSeq();
                if (nameString != null && minSeq == -1L) {
                    if (Patterns.EMAIL_ADDRESS.matcher(nameString).matches()) {
                        allRight = true;
                        continue;
                    }
                    utility.showShortCenteredToast(utility.getStringResource(R.string.x023activity_basic_checkment_text));
                } else {
                    if (minSeq != -1L) {
                        allRight = true;
                        continue;
                    }
                    utility.showShortCenteredToast(utility.getStringResource(R.string.x023activity_basic_contactchange_text));
                }
                allRight = false;
                break;
            }

            if (allRight) {
                String checkDuplicatedContactsString = "";
                String checkHimselfString = "";
                try {
                    checkHimselfString = ((TransBoxApplication) getApplicationContext())
                            .requireUserId();
                } catch (Exception e) {
                }
                List<String> step1List = new ArrayList<>();
                // Names that appear more than once are collected one per line. E.g. tokens a@b,
                // c@d, a@b give a@b. A name that appears three times is listed twice.
                for (AccountSearch account : contactsView.getObjects()) {
                    if (step1List.contains(account.getName())) {
                        checkDuplicatedContactsString += account.getName() + "\n";
                    }
                    step1List.add(account.getName());
                }

                // The trailing newline is removed before the names are added under the notice
                // text.
                if (!checkDuplicatedContactsString.equals("")) {
                    checkDuplicatedContactsString = checkDuplicatedContactsString
                            .substring(0, checkDuplicatedContactsString.length() - 1);
                    String msg = activity.getResources().getString(R.string.x023activity_basic_duplicatedcontactr_text)
                            + "\n\n" + checkDuplicatedContactsString;
                    showNotice(activity, msg, null);

                    return false;
                }

                // A recipient whose name equals the signed-in user id is refused.
                if (step1List.contains(checkHimselfString)) {
                    String msg = activity.getResources().getString(R.string.x023activity_basic_friendcontact_text) + "\n\n"
                            + checkHimselfString;
                    showNotice(activity, msg, null);

                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Validation happens here, and only a passing check starts the queued steps.
     */
    private final void send() {
        if (isReadyToSend()) {
            startBoxing();
        }
    }

    /**
     * CLEAR_TOP returns to an existing X010Activity instead of stacking a new one on top.
     */
    private final void openMain() {
        Intent intent = new Intent(X023Activity.this, X010Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Asks for the video source: option 1 records with the camera, option 2 picks from the
     * gallery, and cancel closes the screen when no video is held. While suppressPopup is set,
     * this call only clears the flag.
     */
    private final void showOptionPopup() {
        if (suppressPopup) {
            suppressPopup = false;
        }
        else {
            PopupSelect popupSelect = new PopupSelect(X023Activity.this, getResources()
                    .getString(R.string.x023activity_option_popup_header_text), getResources()
                    .getString(R.string.x023activity_option_popup_top_text), "", "", "", "", "", "", "", "");
            popupSelect.setSelect1Listener(new PopupSelect.OnClickListenerSelect1Tv() {
                public void onClickSelect1Tv() {
                    // suppressReceiver runs before another screen opens, and unsuppressReceiver
                    // runs on the cancel paths and when the notices below are dismissed.
                    suppressReceiver();
                    // The 100 ms delay lets the popup close before the permission check and the
                    // camera start.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                startCamera();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 100);
                }
            });

            popupSelect.setSelect2Listener(new PopupSelect.OnClickListenerSelect2Tv() {
                public void onClickSelect2Tv() {
                    suppressReceiver();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                pickVideo();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 100);
                }
            });

            // The cancel button and a dialog cancel behave the same way, so no path out of the
            // popup leaves the screen open without media.
            popupSelect.setCancelListener(new PopupSelect.OnClickListenerCancelBt() {
                public void onClickCancelBt() {
                    unsuppressReceiver();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                closeIfNoMedia();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500);
                }
            });
            popupSelect.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    unsuppressReceiver();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                closeIfNoMedia();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500);
                }
            });
            // The popup cannot be cancelled from outside, so the user has to choose a source or
            // press cancel.
            popupSelect.setCancelable(false);
            popupSelect.show();
        }
    }

    /**
     * The six options map in order to MANUAL, 3DAY, 1DAY, 1HOUR, SOON and DATE. Each is applied 50
     * ms later through setExpireOption, after the popup has closed.
     */
    private void showExpirePopup() {
        PopupSelect popupSelect = new PopupSelect(activity, getResources()
                .getString(R.string.x023activity_expire_manual_text), getResources()
                .getString(R.string.x023activity_expire_3day_text), getResources()
                .getString(R.string.x023activity_expire_1day_text), getResources().getString(R.string.x023activity_expire_1hour_text),
                getResources().getString(R.string.x023activity_expire_it_will_be_soon_text), getResources().getString(R.string.x023activity_expire_setdate_text),
                "", "", "", "");
        popupSelect.setSelect1Listener(new PopupSelect.OnClickListenerSelect1Tv() {
            public void onClickSelect1Tv() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setExpireOption("MANUAL");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);
            }
        });

        popupSelect.setSelect2Listener(new PopupSelect.OnClickListenerSelect2Tv() {
            public void onClickSelect2Tv() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setExpireOption("3DAY");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);
            }
        });

        popupSelect.setSelect3Listener(new PopupSelect.OnClickListenerSelect3Tv() {
            public void onClickSelect3Tv() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setExpireOption("1DAY");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);
            }
        });

        popupSelect.setSelect4Listener(new PopupSelect.OnClickListenerSelect4Tv() {
            public void onClickSelect4Tv() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setExpireOption("1HOUR");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);
            }
        });

        popupSelect.setSelect5Listener(new PopupSelect.OnClickListenerSelect5Tv() {
            @Override
            public void onClickSelect5Tv() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setExpireOption("SOON");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);
            }
        });

        popupSelect.setSelect6Listener(new PopupSelect.OnClickListenerSelect6Tv() {
            @Override
            public void onClickSelect6Tv() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setExpireOption("DATE");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 50);
            }
        });

        popupSelect.setCancelListener(new PopupSelect.OnClickListenerCancelBt() {
            @Override
            public void onClickCancelBt() {
                // Both the cancel button and any dismiss hide the overlay, so it cannot stay on
                // screen after the popup closes.
                popupLayout.setVisibility(View.GONE);
            }
        });
        popupSelect.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                popupLayout.setVisibility(View.GONE);
            }
        });
        popupSelect.setCancelable(false);

        popupSelect.show();
        // The overlay is shown after the popup has been asked to show.
        popupLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Named options take effect at once. DATE only opens the picker and leaves lifeEndType as it
     * was until a valid date is chosen. expireDate is not reset here, but it is read only while
     * lifeEndType is DATE.
     */
    private void setExpireOption(String option) {
        if (option.equals("MANUAL")) {
            lifeEndType = option;
            expireText.setText(getResources().getString(R.string.x023activity_expire_manual_text));
        }
        else if (option.equals("3DAY")) {
            lifeEndType = option;
            expireText.setText(getResources().getString(R.string.x023activity_expire_3day_text));
        }
        else if (option.equals("1DAY")) {
            lifeEndType = option;
            expireText.setText(getResources().getString(R.string.x023activity_expire_1day_text));
        }
        else if (option.equals("1HOUR")) {
            lifeEndType = option;
            expireText.setText(getResources().getString(R.string.x023activity_expire_1hour_text));
        }
        else if (option.equals("SOON")) {
            lifeEndType = option;
            expireText.setText(getResources().getString(R.string.x023activity_expire_it_will_be_soon_text));
        }
        else if (option.equals("DATE")) {
            showDatePicker();
        }
    }

    /**
     * The picker opens on today's date. Its month is 0-based like Calendar.MONTH and is passed to
     * ymdToUnixTime unchanged.
     */
    private void showDatePicker() {
        Calendar c = Calendar.getInstance();
        int nYear = c.get(Calendar.YEAR);
        int nMonth = c.get(Calendar.MONTH);
        int nDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker arg0, int nYear, int nMonth, int nDay) {
                long newDate = utility.ymdToUnixTime(nYear, nMonth, nDay);

                // A date that isNotBefore rejects shows an error and keeps the previous choice,
                // including its text.
                if (utility.isNotBefore(newDate)) {
                    utility.showShortCenteredToast(activity.getResources().getString(R.string.x002activity_box_expire_overnow_error_text));
                }
                else {
                    lifeEndType = "DATE";
                    expireDate = newDate;
                    expireText.setText(((TransBoxApplication) getApplicationContext()).formatDate(expireDate * 1000L));
                }
            }
        }, nYear, nMonth, nDay);

        dialog.show();
    }

    /**
     * The progress dialog is cancellable, and cancelListener dismisses it and finishes the screen.
     * The first step is enqueued right after the dialog is created.
     */
    private void startBoxing() {
        progressDialog = XProgress.createProgress(activity, activity.getResources().getString(R.string.x023activity_boxing_message_text), "", false, true, cancelListener);

        requestBoxingToken();
    }

    /**
     * On cancel it waits 100 ms, then dismisses the progress dialog and finishes. finish clears
     * the static copies.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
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

    // Box Opening Token Request

    private void requestBoxingToken() {
        // currentStep is set before enqueueing, so a failure while building or running this step
        // is reported against it.
        currentStep = "GET_BOXINGTOKEN";

        try {
            XQueThreadInfoObj txInfoObj = new XQueThreadInfoObj();
            txInfoObj.setTargetName("X023Activity");
            txInfoObj.setAction("GET_BOXINGTOKEN");
            txInfoObj.target = this;

            // Enqueue failures are swallowed, and the progress dialog then stays up until the user
            // cancels it.
            queThread.enqueue(txInfoObj);
        }
        catch (Exception e) {
        }
    }

    // Encrypt Box Contents

    private void requestEncrypt() {
        // Second step. onQueueResult calls it only after boxingToken, aesCrypt and mandatoryKeys
        // have been set.
        currentStep = "ENCRYPT";

        try {
            XQueThreadInfoObj txInfoObj = new XQueThreadInfoObj();
            txInfoObj.setTargetName("X023Activity");
            txInfoObj.setAction("ENCRYPT");
            txInfoObj.target = this;

            queThread.enqueue(txInfoObj);
        }
        catch (Exception e) {
        }
    }

    // Setting Authenticator

    private void requestSetAuth() {
        // Third step. It is called only after ENCRYPT succeeds, so the content is already on the
        // server when the keys are sent.
        currentStep = "SET_AUTH";

        try {
            XQueThreadInfoObj txInfoObj = new XQueThreadInfoObj();
            txInfoObj.setTargetName("X023Activity");
            txInfoObj.setAction("SET_AUTH");
            txInfoObj.target = this;

            queThread.enqueue(txInfoObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Builds the token request for the signed-in user name and asks for keys in
     * modulus-and-exponent form. The queue item passed in is not read.
     */
    public final RequestService01_0602_0 createBoxingTokenRequest(final XQueThreadInfoObj me) throws Exception {
        KeyFormType keyFormType = KeyFormType.MODULUS_N_EXPONENT;
        return new RequestService01_0602_0(
                ((TransBoxApplication) getApplicationContext()).requireUserName(),
                keyFormType);
    }

    /**
     * Returns null when no video path is set. A file above sizeLimit is encrypted into a temporary
     * file, whose path goes into the request without a hash. A smaller file is encrypted in memory
     * and sent with a Base64 SHA-256 of the ciphertext.
     */
    public final RequestService01_0603_0 createEncryptRequest(final XQueThreadInfoObj me) throws Exception {
        RequestService01_0603_0 postObj = null;

        if ((videoFilePath != null) && !videoFilePath.equals("")) {
            String fPath = videoFilePath; // Absolute-filepath
            File sendFile = new File(fPath);

            // E.g. with sizeLimit at 150 MB, a 200 MB video takes this branch and a 90 MB video
            // takes the in-memory one.
            if (sendFile.length() > sizeLimit) {
                String targetFilePath2 = utility.getTmpBinFilePath();
                byte[] fileName = sendFile.getName().getBytes("utf-8");
                BoxContentsType boxContentsType = BoxContentsType.VIDEO;

                // Requires aesCrypt, which onQueueResult creates before it queues this step.
                aesCrypt.encryptFile(sendFile.getPath(), targetFilePath2);

                postObj = new RequestService01_0603_0(
                        boxingToken,
                        boxContentsType,
                        null,
                        contentsEncryptType,
                        targetFilePath2,
                        null,
                        fileName);

                // The temporary file is deleted as soon as the request object exists, so the
                // request must be finished with it by then. The ENCRYPT failure path deletes the
                // same path again.
                utility.deleteFile(targetFilePath2);
            } else {
                byte[] data = FileUtil.readBytes(sendFile);
                byte[] fileName = sendFile.getName().getBytes("utf-8");
                BoxContentsType boxContentsType = BoxContentsType.VIDEO;

                // The hash is taken over the encrypted bytes, not the plain video.
                byte[] enc = aesCrypt.encrypt(data);
                String sendHash = ShaCrypt.sha256Base64(enc);

                postObj = new RequestService01_0603_0(
                        boxingToken,
                        boxContentsType,
                        sendHash,
                        contentsEncryptType,
                        enc,
                        null,
                        fileName);
            }
        }

        return postObj;
    }

    /**
     * Wraps one authentication key, derived from aesCrypt, for every reader: the sender, each
     * resolved recipient and each key the server requires, each time with RSA-OAEP and Base64. It
     * throws when a group search fails, when any recipient has no public key, or when a key has an
     * owner type it refuses. It also fills selectedAccounts and unknownAccounts for onQueueResult.
     */
    public final RequestService01_0604_0 createSetAuthRequest(final XQueThreadInfoObj me) throws Exception {
        // The same byte array is encrypted for every reader, so all of them unwrap the same key.
        byte[] authenticationKey = RequestService01_0604_0.concat(aesCrypt);
        TB01App tb01app = ((TransBoxApplication) getApplicationContext()).getTB01App();
        AccountKey myKey = tb01app.getKeyInfo(tb01app.getSession().userId);
        final String myAccountName = myKey.getAccountName();
        final PublicKey myPublicKey = myKey.getPublicKey();
        BoxLockType boxLockType = BoxLockType.LOCK;
        final KeyFormType keyFormType = KeyFormType.MODULUS_N_EXPONENT;
        List<ViewerBoxKeyInfoForBoxing> userBoxKeys = new ArrayList<ViewerBoxKeyInfoForBoxing>();

        // 1. Write-own-key-info

        String ownEncryptedAuthenticationKey = Base64.toBase64String(RsaEcbOaepWithSha256AndMgf1Padding.encrypt(authenticationKey, myPublicKey));
        // The sender's own copy is wrapped with the public key of the signed-in session's account
        // and placed first in the list.
        ViewerBoxKeyInfoForBoxing ownBoxKey = new ViewerBoxKeyInfoForBoxing();

        ownBoxKey.boxCode = null;
        ownBoxKey.boxSeq = 0;
        ownBoxKey.viewerSeq = 0;
        ownBoxKey.accountSeq = 0;
        ownBoxKey.keySeq = 0;
        ownBoxKey.keyLabel = null;
        ownBoxKey.accountName = myAccountName;
        ownBoxKey.groupName = null;
        ownBoxKey.encryptType = EncryptType.RSA2048.getCode();
        ownBoxKey.encryptedKey = ownEncryptedAuthenticationKey;
        ownBoxKey.ownerLabel = null;
        // The owner type code is parsed from requireUserToken. A token that is not a number throws
        // and ends the step.
        ownBoxKey.ownerType = BoxKeyOwnerType.fromCode(Integer.parseInt(((TransBoxApplication) getApplicationContext())
                .requireUserToken()));

        userBoxKeys.add(ownBoxKey);

        // Reset on every attempt, so a retry does not repeat keywords from an earlier failure.
        unknownAccounts = "";
        // 2. Write user-key-info

        // 2.1 Generate-user-set
        HashSet<String> userAccountSet = new HashSet<String>();
        selectedAccounts = new ArrayList<AccountSearch>();

        // Typed addresses go straight into the set. Contact or group tokens are expanded by a
        // search returning up to 10000 results. The set drops names that arrive both directly and
        // through a group.
        for (AccountSearch epaddress : contactsView.getObjects()) {
            if (epaddress.getMinSeq() == -1L) {
                userAccountSet.add(epaddress.getName());
                // Hash automatically removes overlap
            } else {
                // One page of up to 10000 results is requested, and further pages are not fetched.
                final int pageRefNum = 10000;

                long targetSeq = 0;
                ContactGroupType targetLimit = ContactGroupType.ALL;
                RequestService01_0902_2 searchUserObj;
                // ALL searches every group starting from sequence 0. Any other limit starts at the
                // token's minSeq within that group type.
                if (epaddress.getLimit() == ContactGroupType.ALL.getCode()) {
                    targetLimit = ContactGroupType.ALL;
                    targetSeq = 0;
                    searchUserObj = new RequestService01_0902_2(
                            (((TransBoxApplication) getApplicationContext()).requireUserName()),
                            -1L, -1L, pageRefNum, null, targetSeq, targetLimit);
                } else {
                    targetSeq = epaddress.getMinSeq();
                    targetLimit = ContactGroupType.fromCode(epaddress.getLimit());
                    searchUserObj = new RequestService01_0902_2(
                            (((TransBoxApplication) getApplicationContext()).requireUserName()),
                            -1L, -1L, pageRefNum, null, targetSeq, targetLimit);
                }

                // A failed search ends the whole step with the prefixed result code.
                if (searchUserObj.jsonResult.isSuccess() == false) {
                    throw new Exception("x1_01_09_02_2_"
                            + searchUserObj.jsonResult.code);
                }

                if (searchUserObj.accounts.size() > 0) {
                    for (int peopleIndex = 0; peopleIndex < searchUserObj.accounts.size(); peopleIndex++) {
                        userAccountSet.add(searchUserObj.accounts.get(peopleIndex).getName());
                    }
                } else {
                    // An empty search is not an error. Its keyword is reported after a successful
                    // send.
                    unknownAccounts += epaddress.getKeyword() + "\n";
                }
            }

            // Every token is recorded here, including ones that resolved to nobody, so the stored
            // history matches what the user entered.
            selectedAccounts.add(epaddress);
        }

        // 2.2 Generate-key-info-with-authentication-key
        String nonVerifyUsers = "";

        // HashSet iteration order is not defined, so the order of the recipient keys after the
        // sender's entry can vary between runs.
        for (String reUserAccountName : userAccountSet) {
            RequestService01_0204_0 receiveObjB = new RequestService01_0204_0(
                    (((TransBoxApplication) getApplicationContext()).requireUserName()),
                    reUserAccountName, keyFormType);
            // Names without a key are collected and reported together after the loop, rather than
            // stopping at the first one.
            if (receiveObjB.accountKeyJson == null) {
                nonVerifyUsers += reUserAccountName + "\n";
                continue;
            }

            AccountPublicKey userInfo = receiveObjB.getAccountPublicKey();
            ViewerBoxKeyInfoForBoxing userBoxKey = new ViewerBoxKeyInfoForBoxing();

            userBoxKey.keySeq = userInfo.getKeySeq();
            userBoxKey.ownerType = userInfo.getOwnerType();
            userBoxKey.publicKey = userInfo.getPublicKey();
            userBoxKey.boxCode = null;
            userBoxKey.boxSeq = 0;
            userBoxKey.viewerSeq = 0;
            userBoxKey.accountSeq = 0;
            userBoxKey.encryptType = EncryptType.RSA2048.getCode();

            // Member keys use their label as the account name. The three other listed owner types
            // are refused, and any remaining type keeps the values set above.
            switch (userBoxKey.ownerType) {
                case B2C_MEMBER:
                case B2B_MEMBER:
                    userBoxKey.accountName = userInfo.getLabel();
                    userBoxKey.keyLabel = null;
                    userBoxKey.groupName = null;
                    userBoxKey.ownerLabel = null;
                    break;
                case NON_MEMBER:
                case B2B_SA_ADK:
                case B2B_DECRYPT_TREE:
                    throw new Exception("undefined case");
                default:
                    break;
            }

            // Each recipient's copy is wrapped with the public key returned in that recipient's
            // own lookup.
            String encryptedAuthenticationKey2 = Base64.toBase64String(RsaEcbOaepWithSha256AndMgf1Padding.encrypt(authenticationKey, userBoxKey.publicKey));

            userBoxKey.encryptedKey = encryptedAuthenticationKey2;

            userBoxKeys.add(userBoxKey);
        }
        // 2.3 result
        if (nonVerifyUsers.length() > 0) {
            // Nothing is sent if any recipient lacked a key, and the message lists those names one
            // per line.
            throw new Exception(
                    getResources().getString(R.string.x023activity_errmessage_text) + "\n\n"
                    + nonVerifyUsers);
        }

        // 3. Write AutoKey KeySet
        List<ViewerBoxKeyInfoForBoxing> mandatoryKeysTransform = new ArrayList<ViewerBoxKeyInfoForBoxing>();

        // Each mandatory key is parsed from the JSON array sent by the server and gets its own
        // RSA-wrapped copy of the authentication key.
        for(int jDile = 0; jDile < mandatoryKeys.length(); jDile++) {
            JSONObject mandatoryObj = mandatoryKeys.getJSONObject(jDile);
            ViewerBoxKeyInfoForBoxing preAutoKey = MandatoryKeySet.parseBoxKeyInfo(keyFormType, mandatoryObj);
            byte[] encryptedAuthenticationKey = RsaEcbOaepWithSha256AndMgf1Padding.encrypt(authenticationKey, preAutoKey.publicKey);
            // The parsed object is filled in place rather than copied.
            ViewerBoxKeyInfoForBoxing autoKey = preAutoKey;

            autoKey.boxCode = null;
            autoKey.boxSeq = 0;
            autoKey.viewerSeq = 0;
            autoKey.accountSeq = 0;
            autoKey.keyLabel = null;
            autoKey.groupName = null;
            autoKey.encryptType = EncryptType.RSA2048.getCode();
            autoKey.encryptedKey = Base64.toBase64String(encryptedAuthenticationKey);

            mandatoryKeysTransform.add(autoKey);
        }

        // 4. Generate Object-query

        int lifeEndMinute = 0;
        long lifeEndDate = 0;
        boolean lifeEndSoon = false;

        // MANUAL and any unlisted type send all three fields at zero. 3DAY sends 3*24*60 = 4320
        // minutes, 1DAY sends 1440 and 1HOUR sends 60. SOON only sets the flag, and DATE sends the
        // stored seconds.
        if (lifeEndType.equals("MANUAL")) {
        }
        else if (lifeEndType.equals("3DAY")) {
            lifeEndMinute = 3 * 24 * 60;
        }
        else if (lifeEndType.equals("1DAY")) {
            lifeEndMinute = 1 * 24 * 60;
        }
        else if (lifeEndType.equals("1HOUR")) {
            lifeEndMinute = 60;
        }
        else if (lifeEndType.equals("SOON")) {
            lifeEndSoon = true;
        }
        else if (lifeEndType.equals("DATE")) {
            lifeEndDate = expireDate;
        }
        else { // unregistered
        }

        // Lock type LOCK, the sender and recipient keys and the mandatory keys all go into one
        // request.
        return new RequestService01_0604_0(
                boxingToken, lifeEndMinute, true, boxLockType, userBoxKeys,
                lifeEndSoon, mandatoryKeysTransform, lifeEndDate);
    }

    /**
     * Receives each finished queue item and drives the chain GET_BOXINGTOKEN, ENCRYPT, SET_AUTH.
     * Any failure, including one thrown inside this method, is caught at the end, dismisses the
     * progress dialog and goes to handleServerResult with currentStep. Items for other targets or
     * actions are ignored.
     */
    public void onQueueResult(XQueThreadInfoObj me) {
        if (destroyed) {
            return;
        }

        try {
            // CLIENT_ERROR carries the queue's own exception, and its message becomes the reported
            // error.
            if (me.getStatus().equals("CLIENT_ERROR")) {
                dismissProgress();

                throw new Exception(me.getError().getMessage());
            }

            if (me.getTargetName().equals("X023Activity") && me.getAction().equals("GET_BOXINGTOKEN")) {
                RequestService01_0602_0 receiveObj = (RequestService01_0602_0) me.result;

                if (receiveObj.result.isSuccess() == false) {
                    dismissProgress();

                    throw new Exception("x1_01_06_02_0_" + receiveObj.result.code);
                }

                // Kept for the next two requests.
                boxingToken = receiveObj.outputA;

                // Outputs B to F override the cached limits when they are present and non-empty,
                // and they are saved to the application for the next launch. Missing ones fall
                // back to the cached values. A value that is not a number throws and ends the
                // send.
                if ((receiveObj.outputB != null) && !receiveObj.outputB.equals("")) {
                    transboxSizeLimit = Long.parseLong(receiveObj.outputB);
                    ((TransBoxApplication) getApplicationContext())
                            .saveBoxDataSizeMax(receiveObj.outputB);
                } else {
                    transboxSizeLimit = Long.parseLong((((TransBoxApplication) getApplicationContext())
                            .getBoxSizeMax()));
                }

                if ((receiveObj.outputC != null) && !receiveObj.outputC.equals("")) {
                    transboxMaxSize = Long.parseLong(receiveObj.outputC);
                    ((TransBoxApplication) getApplicationContext())
                            .saveBoxDataSizeMax(receiveObj.outputC);

                    // A new non-zero data maximum also updates the file limit used for later picks
                    // on this screen.
                    if (transboxMaxSize != 0) {
                        maxFileSize = transboxMaxSize;
                        maxFileSizeText = FileUtils.byteCountToDisplaySize(transboxMaxSize);
                    }
                } else {
                    transboxMaxSize = Long.parseLong((((TransBoxApplication) getApplicationContext())
                            .getBoxDataSizeMax()));
                }

                if ((receiveObj.outputD != null) && !receiveObj.outputD.equals("")) {
                    transboxMinSize = Long.parseLong(receiveObj.outputD);
                    ((TransBoxApplication) getApplicationContext()).saveStorageSizeMax(receiveObj.outputD);
                } else {
                    transboxMinSize = Long.parseLong((((TransBoxApplication) getApplicationContext())
                            .getStorageSizeMax()));
                }

                if ((receiveObj.outputE != null) && !receiveObj.outputE.equals("")) {
                    transboxMaxDuration = Long.parseLong(receiveObj.outputE);
                    ((TransBoxApplication) getApplicationContext()).saveStorageSizeUse(receiveObj.outputE);
                } else {
                    transboxMaxDuration = Long.parseLong((((TransBoxApplication) getApplicationContext())
                            .getStorageSizeUse()));
                }

                if ((receiveObj.outputF != null) && !receiveObj.outputF.equals("")) {
                    transboxMaxTotal = Long.parseLong(receiveObj.outputF);
                    ((TransBoxApplication) getApplicationContext())
                            .saveBoxLifeTimeMinuteMax(receiveObj.outputF);
                } else {
                    transboxMaxTotal = Long.parseLong((((TransBoxApplication) getApplicationContext())
                            .getBoxLifeTimeMinuteMax()));
                }

                // check storage
                if ((transboxMaxDuration != 0) && (transboxMinSize != 0)
                        && (transboxMaxDuration >= transboxMinSize)) {
                    // The send stops before encrypting when both values are non-zero and
                    // transboxMaxDuration is at least transboxMinSize. E.g. 500 against 500 stops
                    // it, while 400 against 500 lets it go on.
                    dismissProgress();

                    throw new Exception(
                            ResourceStringUtil.replacePlaceholders(activity.getResources().getString(R.string.x023activity_limit_16_bytes_not_enough_ko_text),
                                    new String[] {
                                            String.valueOf(FileUtils.byteCountToDisplaySize(transboxMinSize)),
                                            String.valueOf(FileUtils.byteCountToDisplaySize(transboxMaxDuration))
                                    }));
                }

                // Generate secret key

                aesCrypt = createCipher();
                // The cipher and the mandatory keys are stored before ENCRYPT is queued, because
                // createEncryptRequest and createSetAuthRequest read them.
                mandatoryKeys = receiveObj.outputG;

                requestEncrypt();
            } else if (me.getTargetName().equals("X023Activity") && me.getAction().equals("ENCRYPT")) {
                RequestService01_0603_0 receiveObj = (RequestService01_0603_0) me.result;

                if (receiveObj.result.isSuccess() == false) {
                    dismissProgress();

                    // Removes the temporary file from the file-to-file branch if it still exists.
                    utility.deleteFile(utility.getTmpBinFilePath());

                    // Two result codes map to readable limit messages filled with the matching
                    // size. Any other code is reported as a prefixed code.
                    if ((receiveObj.result.code != null)
                            && receiveObj.result.code.equals("W01060302")) {
                        throw new Exception(
                                ResourceStringUtil.replacePlaceholders(activity.getResources().getString(R.string.x023activity_limit_16_bytes_excess_text),
                                        new String[] { FileUtils.byteCountToDisplaySize(transboxSizeLimit) }));
                    }
                    if ((receiveObj.result.code != null)
                            && receiveObj.result.code.equals("W01060303")) {
                        throw new Exception(
                                ResourceStringUtil.replacePlaceholders(activity.getResources().getString(R.string.x023activity_limit_16_bytes_excess_4_1_text),
                                        new String[] { FileUtils.byteCountToDisplaySize(transboxMaxSize) }));
                    }

                    throw new Exception("x1_01_06_03_0_" + receiveObj.result.code);
                }

                // SET_AUTH is queued only after the content has been accepted.
                requestSetAuth();
            } else if (me.getTargetName().equals("X023Activity") && me.getAction().equals("SET_AUTH")) {
                RequestService01_0604_0 receiveObj = (RequestService01_0604_0) me.result;

                if (receiveObj.result.isSuccess() == false) {
                    dismissProgress();

                    utility.deleteFile(utility.getTmpBinFilePath());

                    // Either of these two codes gives the storage message with both storage
                    // values. W01060404 gives the lifetime message. Anything else gives the
                    // prefixed code.
                    if ((receiveObj.result.code != null)
                            && (receiveObj.result.code.equals("W01060403") || receiveObj.result.code
                            .equals("W01060406"))) {
                        throw new Exception(
                                ResourceStringUtil.replacePlaceholders(activity.getResources().getString(R.string.x023activity_limit_16_bytes_not_enough_ko_text),
                                        new String[] {
                                                String.valueOf(FileUtils.byteCountToDisplaySize(transboxMinSize)),
                                                String.valueOf(FileUtils.byteCountToDisplaySize(transboxMaxDuration))
                                        }));
                    }
                    if ((receiveObj.result.code != null)
                            && (receiveObj.result.code.equals("W01060404"))) {
                        throw new Exception(
                                ResourceStringUtil.replacePlaceholders(activity.getResources().getString(R.string.x023activity_limit_16_bytes_excess_4_4_text),
                                        new String[] { utility.formatDaysHours(transboxMaxTotal) }));
                    }

                    throw new Exception("x1_01_06_04_0_" + receiveObj.result.code);
                }

                // Only these two values from the final response are cached, and only when they are
                // non-empty.
                if ((receiveObj.outputD != null) && !receiveObj.outputD.equals("")) {
                    ((TransBoxApplication) getApplicationContext())
                            .saveStorageSizeMax(receiveObj.outputD);
                }

                if ((receiveObj.outputE != null) && !receiveObj.outputE.equals("")) {
                    ((TransBoxApplication) getApplicationContext())
                            .saveStorageSizeUse(receiveObj.outputE);
                }

                // 1. unknown account list
                if ((unknownAccounts != null) && !unknownAccounts.equals("")) {
                    // The text is copied and posted to the main looper, so the toast is shown on
                    // the UI thread whatever thread delivered the result.
                    final String unknownAccountsCopy = unknownAccounts;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                utility.showLongCenteredToast(activity.getResources().getString(R.string.x023activity_erroraccount_header_text) + "\n" + unknownAccountsCopy);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                // 2. selected account list
                ArrayList<Object> contactsList = new ArrayList<Object>();
                // The tokens become the new history only after a successful send, and initContacts
                // adds them back on the next fresh start.
                for (AccountSearch value : selectedAccounts) {
                    contactsList.add(value);
                }

                tinyDb.putListObject(
                        Constant.CONTACT_HISTORY_KEY, contactsList);

                // 3. expire date
                if (lifeEndType.equals("DATE") && (expireDate >= 0)) {
                    // A date choice is stored as its seconds, so setupExpire can rebuild it. Every
                    // other type is stored by its name.
                    tinyDb.putString(Constant.LIFE_END_TYPE_KEY, String.valueOf(expireDate));
                }
                else {
                    tinyDb.putString(Constant.LIFE_END_TYPE_KEY, lifeEndType);
                }

                // START : INSERT ONE
                Intent broadcastIntent = new Intent();
                // Lets any receiver registered for this action know that one box was added.
                broadcastIntent.setAction("com.zalriza.dkp.al.android.each.receiver.x.manage");
                broadcastIntent.putExtra("TYPE", "MANAGE_INSERT_ONE");
                sendBroadcast(broadcastIntent);
                // END : INSERT ONE

                if (easyBoxMode.equals("YES")) {
                    ((TransBoxApplication) getApplicationContext()).setTempValues(
                            receiveObj.outputA, receiveObj.outputB, "");

                    TransBoxApplication.easyBoxDone = true;
                    TransBoxApplication.easyBoxResultReady = true;

                    finish();
                }
                else {
                    // Opens X012Activity with the new box code. The progress dialog and this
                    // screen close one second later.
                    Intent intent = new Intent(activity, X012Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", receiveObj.outputA);
                    startActivity(intent);

                    // The one-second delay keeps the progress dialog on screen while the next
                    // activity starts.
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
        catch (Exception e) {
            e.printStackTrace();

            dismissProgress();

            // The exception message, which may be a prefixed code or a prepared text, is passed on
            // with the step that failed.
            handleServerResult(activity, "X023Activity", currentStep, e.getMessage());
        }
    }

    /**
     * Safe to call from any thread and more than once. A missing or already closed dialog is
     * ignored.
     */
    private void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDialog.dismiss();
                }
                catch (Exception e) {
                }
            }
        });
    }

    /**
     * Turns the application's selected address list into tokens on the UI thread. Entries that
     * contain the marker string are split into name, minSeq and limit. Any other entry becomes a
     * token with only its name set.
     */
    private void addSelectedContacts() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Set<String> tempContact = ((TransBoxApplication) getApplicationContext())
                            .getSelectedAddressList();
                    if (tempContact != null) {
                        for (String contactString : tempContact) {
                            AccountSearch contact = null;

                            // lastIndexOf greater than 0 needs at least one character before the
                            // marker. E.g. name, marker, 5, marker, 2 gives minSeq 5 and limit 2.
                            // An entry with fewer parts throws, and the catch skips all the
                            // entries after it.
                            if (contactString.lastIndexOf("ReikeqwsadiwQsaxaEndUasW") > 0) {
                                String parseData[] = contactString.split("ReikeqwsadiwQsaxaEndUasW");
                                contact = new AccountSearch();
                                contact.setName(parseData[0]);
                                contact.setKeyword(parseData[0]);
                                contact.setMinSeq(Long.parseLong(parseData[1]));
                                contact.setLimit(Integer.parseInt(parseData[2]));
                            } else {
                                contact = new AccountSearch();
                                contact.setName(contactString);
                            }

                            contactsView.addObject(contact);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Suggestion adapter for the recipient field. Its count and items come from its own accounts
     * list instead of the ArrayAdapter storage, and its filter replaces that list with server
     * search results.
     */
    class AutoCompleteAdapter extends ArrayAdapter<AccountSearch> implements Filterable {
        private Context context;
        public List<AccountSearch> accounts;
        private LayoutInflater inflater;
        public PictureLoader pictureLoader;
        /**
         * The layout resource is passed to the superclass, but getView inflates the row layout
         * itself.
         */
        AutoCompleteAdapter(Context ctx, int resourceId) {
            super(ctx, resourceId);
            this.context = ctx;
            this.inflater = LayoutInflater.from(context);
            this.accounts = new ArrayList<AccountSearch>();

            // One picture loader per adapter. onDestroy destroys it.
            this.pictureLoader = new PictureLoader(activity, "transbox/image/cacheimg", "INTERNET_ONLY", "FRAG", "NO_CACHE", "NO_HEIGHT_CONTROL", "XHUMAN");
        }

        @Override
        public int getCount() {
            // The count follows accounts, so replacing the list in publishResults is enough to
            // change what the dropdown shows.
            return accounts.size();
        }

        @Override
        public AccountSearch getItem(int position) {
            // Typed as AccountSearch so the recipient field can turn a chosen row straight into a
            // token.
            return getAccountAt(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused through the ViewHolder stored in the tag. An exception while filling
            // a row leaves it as far as it got and still returns it.
            ViewHolder holder;
            try  {
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.x023activity_autocomplete_row, parent, false);
                holder.thumbView = (ImageView) convertView.findViewById(R.id.x007_avatarview);
                holder.titleView = (TextView) convertView.findViewById(R.id.title_textview);
                holder.subtitleView = (TextView) convertView.findViewById(R.id.subtitle_textview);
                holder.detailView = (TextView) convertView.findViewById(R.id.detail_textview);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            AccountSearch item = accounts.get(position);

            String email = item.getEmail();
            String fname = item.getName();
            String tag = item.getTag();
            // An empty or missing tag or nickname is shown as ---, e.g. work / ---.
            if (tag == null || (tag != null && tag.equals(""))) {
                tag = "---";
            }
            String tag2 = item.getNickname();
            if (tag2 == null || (tag2 != null && tag2.equals(""))) {
                tag2 = "---";
            }

            // The placeholder is set first, so a reused row does not show the previous person's
            // picture while the new one loads.
            holder.thumbView.setImageResource(R.drawable.guest_profile_triangle);
            // The picture address is the application's base URL, a fixed path and the account's
            // sequence value.
            pictureLoader.displayImage(getApp().getUrl() + "/0a/02/05/0/" + item.getAccountSeqValue(), activity, holder.thumbView);

            holder.titleView.setText(email);
            holder.subtitleView.setText(fname);
            holder.detailView.setText(tag + " / " + tag2);
            }
            catch (Exception e) {
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView thumbView;
            TextView titleView;
            TextView subtitleView;
            TextView detailView;
        }

        /**
         * Fails with an index error when position is outside accounts.
         */
        public AccountSearch getAccountAt(int index) {
            return (AccountSearch) accounts.get(index);
        }

        /**
         * Builds the filter on the UI thread and waits for it. Activity.runOnUiThread runs the
         * task at once when called on the UI thread, so get returns immediately there; on any
         * other thread the call blocks until the UI thread runs it. A failure returns null.
         */
        @Override
        public Filter getFilter() {
            FutureTask<Filter> future = new FutureTask<Filter>(new Callable<Filter>() {
                @Override
                public Filter call() throws Exception {

                    return createFilter();
                }

                public Filter createFilter() throws Exception {

                    Filter listFilter = new Filter() {

                        @Override
                        protected FilterResults performFiltering(CharSequence sequence) {
                            // Filter runs this off the UI thread, so the blocking server search is
                            // allowed here. A null sequence publishes an empty list.
                            FilterResults filterResults = new FilterResults();

                            List<AccountSearch> results = new ArrayList<AccountSearch>();
                            if (sequence != null) {

                                RequestService01_040i_0 tempObj = null;

                                // Input that starts with + returns no suggestions and skips the
                                // search.
                                if (sequence.toString().indexOf("+") == 0) {
                                    filterResults.values = results;
                                    filterResults.count = results.size();

                                    return filterResults;
                                }

                                try {
                                    tempObj = new RequestService01_040i_0(((TransBoxApplication) getApplicationContext())
                                            .requireUserName(), sequence.toString());

                                    if (tempObj.result.isSuccess() == false) {
                                        throw new Exception(
                                                "x1_01_04_0i_0_" + tempObj.result.code);
                                    }

                                    // The server's list replaces the empty one, and its size fills
                                    // FilterResults.count below.
                                    results = tempObj.accountSearches;
                                    results.size();
                                } catch (Exception e) {
                                    // On failure the error is reported and the empty list is
                                    // published, so the old suggestions disappear.
                                    e.printStackTrace();

                                    handleServerResult(activity, "X023Activity",
                                                    currentStep, e.getMessage());
                                }
                            }

                            // Assign the data to the FilterResults
                            filterResults.values = results;
                            filterResults.count = results.size();

                            return filterResults;
                        }

                        @Override
                        protected void publishResults(CharSequence contraint,
                                                      FilterResults results) {
                            // Null values keep the old list. A count of 0 invalidates the data so
                            // the dropdown closes.
                            if ((results != null) && (results.values != null)) {
                                accounts = (List<AccountSearch>) results.values;
                            }
                            if ((results != null) && (results.count > 0)) {
                                notifyDataSetChanged();
                            } else {
                                notifyDataSetInvalidated();
                            }
                        }
                    };

                    return listFilter;
                }

            });

            // run future to create filter
            runOnUiThread(future);

            Filter filter = null;
            try {
                filter = future.get();
            } catch (Exception e1) {
                e1.getCause();
            }

            return filter;
        }

    }

    /**
     * Runs only when ensurePermission passes for cameraAudioStorageRequestCode. Otherwise
     * onRequestPermissionsResult calls it again once camera, audio and storage are all granted.
     * The state is copied out first because the camera screen can lead to this activity being
     * recreated.
     */
    private void startCamera() {
        if (ensurePermission(cameraAudioStorageRequestCode)) {
            try {
                TransBoxApplication.savedVideoFilePath = videoFilePath;
                TransBoxApplication.savedThumbFilePath = thumbFilePath;
                TransBoxApplication.savedCompressFilePath = compressFilePath;
                TransBoxApplication.savedDeleteFilePaths = shouldDeleteFilePaths;
                TransBoxApplication.savedLifeEndType = lifeEndType;
            }
            catch (Exception e) {
            }

            com.zalriza.dkp.al.android.common.videopress.file.FileUtils
                    .createDirectories(X023Activity.this);

            // Recordings go into the utility's camera directory. onActivityResult reads the path
            // from the result URI, not from this directory.
            final File saveDir = utility.getVideoCameraDir();
            final MaterialCamera materialCamera = new MaterialCamera(X023Activity.this);
            materialCamera.setSaveDir(saveDir);
            materialCamera.setShowPortraitWarning(false);
            materialCamera.setAllowRetry(true);
            materialCamera.setDefaultToFrontFacing(false);
            materialCamera.setAllowRetry(true);
            materialCamera.setAutoSubmit(false);
            materialCamera.setLabelRes(R.string.sc00a_materialcamera_str1040);
            // recording length limit in minutes, by platform version
            if (Build.VERSION.SDK_INT >= 23) {
                materialCamera.setMaxDuration(180.0F * 60);
            } else if (Build.VERSION.SDK_INT >= 21) {
                materialCamera.setMaxDuration(120.0F * 60);
            } else if (Build.VERSION.SDK_INT >= 19) {
                materialCamera.setMaxDuration(60.0F * 60);
            } else {
                materialCamera.setMaxDuration(30.0F * 60);
            }

            // Quality 4 is used on KitKat and later, and 0 on older platforms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                materialCamera.setQuality(4);
            } else {
                materialCamera.setQuality(0);
            }
            // 7176 must match the camera case in onActivityResult.
            materialCamera.start(7176);
        }
    }

    /**
     * Opens the gallery for videos once storage access is granted. After a later grant,
     * onRequestPermissionsResult calls it again after one second.
     */
    private void pickVideo() {
        if (ensurePermission(storageRequestCode)) {
            try {
                TransBoxApplication.savedVideoFilePath = videoFilePath;
                TransBoxApplication.savedThumbFilePath = thumbFilePath;
                TransBoxApplication.savedCompressFilePath = compressFilePath;
                TransBoxApplication.savedDeleteFilePaths = shouldDeleteFilePaths;
                TransBoxApplication.savedLifeEndType = lifeEndType;
            }
            catch (Exception e) {
            }

            com.zalriza.dkp.al.android.common.videopress.file.FileUtils
                    .createDirectories(X023Activity.this);

            // Called before the gallery opens. A failure is ignored, so the pick still goes ahead.
            try {
                getApp().getEasyBox().skipNextShow();
            }
            catch (Exception ei) {

            }

            // ACTION_PICK on the external video store, returned with code 4 and checked for
            // extension and size in onActivityResult.
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), 4);
        }
    }

    /**
     * The state is copied out first. The player comes back with code 400, which onActivityResult
     * ignores.
     */
    private void playVideo(String path) {
        try {
            TransBoxApplication.savedVideoFilePath = videoFilePath;
            TransBoxApplication.savedThumbFilePath = thumbFilePath;
            TransBoxApplication.savedCompressFilePath = compressFilePath;
            TransBoxApplication.savedDeleteFilePaths = shouldDeleteFilePaths;
            TransBoxApplication.savedLifeEndType = lifeEndType;
        }
        catch (Exception e) {
        }

        Intent intent = new Intent(X023Activity.this, VideoPlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("INTENT_EXTRA_KEY_VIDEO_FILPATH", path);
        startActivityForResult(intent, 400);
    }

    /**
     * Shows the limit from maxFileSizeText. After it is dismissed the screen closes if no earlier
     * video is held.
     */
    private void showSizeExceededPopup() {
        try {
            PopupNoti popupNoti = new PopupNoti(activity, ResourceStringUtil.replacePlaceholder(activity.getResources().getString(R.string.x023activity_limit_16_megabytes_excess_text),
                    maxFileSizeText));
            popupNoti.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    unsuppressReceiver();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                closeIfNoMedia();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500);
                }
            });
            popupNoti.setCancelable(false);
            popupNoti.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * unlockShow is called on the easy box for every request code, before any branch runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           final String[] permissions, int[] grantResults) {
        try {
            getApp().getEasyBox().unlockShow();
        }
        catch (Exception ei) {

        }
        try {
            getApp().getEasyBox().unlockShow();
        }
        catch (Exception ei) {

        }

        // When all three permissions are granted, startCamera runs again. Otherwise each listed
        // permission is sorted into a flag. If a rationale can be shown, or it was denied while
        // cameraRationaleShown is true, it is flagged NeverAsk. If it was denied with no rationale
        // while cameraRationaleShown is false, it is flagged Denied. Granted ones are skipped.
        if (cameraAudioStorageRequestCode == requestCode) {
            boolean bCamera = android.support.v4.content.ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED;
            boolean bAudio = android.support.v4.content.ContextCompat.checkSelfPermission(activity, android.Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED;
            boolean bStorage = android.support.v4.content.ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;

            if ((bCamera == true) && (bAudio == true) && (bStorage == true)) {
                startCamera();

                return;
            }

            boolean bCameraDenied = false;
            boolean bAudioDenied = false;
            boolean bStorageDenied = false;
            boolean bCameraNeverAsk = false;
            boolean bAudioNeverAsk = false;
            boolean bStorageNeverAsk = false;

            // A permission that is listed more than once simply sets the same flag again.
            for (String permission : permissions) {
                if (permission != null) {
                    if (permission.equals(android.Manifest.permission.CAMERA)) {
                        // Neverask check
                        if (android.support.v13.app.ActivityCompat.shouldShowRequestPermissionRationale(
                                this, permission)) { // Neverask false
                        } else { // Neverask true
                            if (android.support.v4.app.ActivityCompat.checkSelfPermission(
                                    this, permission) == PackageManager.PERMISSION_GRANTED) { // Allowed
                                continue;
                            } else { // Denied
                                if (!cameraRationaleShown) {
                                    bCameraDenied = true;

                                    continue;
                                }
                            }
                        }
                        bCameraNeverAsk = true;
                    } else if (permission.equals(android.Manifest.permission.RECORD_AUDIO)) {
                        // Neverask check
                        if (android.support.v13.app.ActivityCompat.shouldShowRequestPermissionRationale(
                                this, permission)) { // Neverask false
                        } else { // Neverask true
                            if (android.support.v4.app.ActivityCompat.checkSelfPermission(
                                    this, permission) == PackageManager.PERMISSION_GRANTED) { // Allowed
                                continue;
                            } else { // Denied
                                if (!cameraRationaleShown) {
                                    bAudioDenied = true;

                                    continue;
                                }
                            }
                        }
                        bAudioNeverAsk = true;
                    } else if (permission.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // Neverask check
                        if (android.support.v13.app.ActivityCompat.shouldShowRequestPermissionRationale(
                                this, permission)) { // Neverask false
                        } else { // Neverask true
                            if (android.support.v4.app.ActivityCompat.checkSelfPermission(
                                    this, permission) == PackageManager.PERMISSION_GRANTED) { // Allowed
                                continue;
                            } else { // Denied
                                if (!cameraRationaleShown) {
                                    bStorageDenied = true;

                                    continue;
                                }
                            }
                        }
                        bStorageNeverAsk = true;
                    }
                }
            }

            // NeverAsk combinations are tested before Denied ones, so any NeverAsk flag picks the
            // message and the screen closes when the notice is dismissed. E.g. camera NeverAsk
            // with audio Denied shows the camera-only never-ask text. With no flag set, nothing is
            // shown.
            if ((bCameraNeverAsk == true) && (bAudioNeverAsk == true) && (bStorageNeverAsk == true)) {
                showNotice(activity, getResources().getString(R.string.x023activity_basic_neverask4_text),
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
            }
            else if ((bCameraNeverAsk == true) && (bAudioNeverAsk == true) && (bStorageNeverAsk == false)) {
                showNotice(activity, getResources().getString(R.string.x023activity_basic_neverask3_0_text),
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
            }
            else if ((bCameraNeverAsk == true) && (bAudioNeverAsk == false) && (bStorageNeverAsk == true)) {
                showNotice(activity, getResources().getString(R.string.x023activity_basic_neverask3_1_text),
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
            }
            else if ((bCameraNeverAsk == true) && (bAudioNeverAsk == false) && (bStorageNeverAsk == false)) {
                showNotice(activity, getResources().getString(R.string.x023activity_basic_neverask2_0_text),
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
            }
            else if ((bCameraNeverAsk == false) && (bAudioNeverAsk == true) && (bStorageNeverAsk == true)) {
                showNotice(activity, getResources().getString(R.string.x023activity_basic_neverask3_2_text),
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
            }
            else if ((bCameraNeverAsk == false) && (bAudioNeverAsk == true) && (bStorageNeverAsk == false)) {
                showNotice(activity, getResources().getString(R.string.x023activity_basic_neverask2_2_text),
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
            }
            else if ((bCameraNeverAsk == false) && (bAudioNeverAsk == false) && (bStorageNeverAsk == true)) {
                showNotice(activity, getResources().getString(R.string.x023activity_basic_neverask2_1_text),
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
            }
            else if ((bCameraDenied == true) && (bAudioDenied == true) && (bStorageDenied == true)) {
                // Only Denied flags are set: the message goes to showPermissionQuestion and the
                // screen stays open.
                showPermissionQuestion(
                        getResources().getString(R.string.x023activity_basic_denied4_text));
            }
            else if ((bCameraDenied == true) && (bAudioDenied == true) && (bStorageDenied == false)) {
                showPermissionQuestion(
                        getResources().getString(R.string.x023activity_basic_denied3_0_text));
            }
            else if ((bCameraDenied == true) && (bAudioDenied == false) && (bStorageDenied == true)) {
                showPermissionQuestion(
                        getResources().getString(R.string.x023activity_basic_denied3_1_text));
            }
            else if ((bCameraDenied == true) && (bAudioDenied == false) && (bStorageDenied == false)) {
                showPermissionQuestion(
                        getResources().getString(R.string.x023activity_basic_denied2_0_text));
            }
            else if ((bCameraDenied == false) && (bAudioDenied == true) && (bStorageDenied == true)) {
                showPermissionQuestion(
                        getResources().getString(R.string.x023activity_basic_denied3_2_text));
            }
            else if ((bCameraDenied == false) && (bAudioDenied == true) && (bStorageDenied == false)) {
                showPermissionQuestion(
                        getResources().getString(R.string.x023activity_basic_denied2_2_text));
            }
            else if ((bCameraDenied == false) && (bAudioDenied == false) && (bStorageDenied == true)) {
                showPermissionQuestion(
                        getResources().getString(R.string.x023activity_basic_denied2_1_text));
            }
        }
        else if (cameraStorageRequestCode == requestCode) {
            // nothing to do
        }
        else if (storageRequestCode == requestCode) {
            // Storage is the only permission that the gallery pick needs.
            boolean bStorage = android.support.v4.content.ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;

            // After a grant, pickVideo runs again after one second.
            if (bStorage == true) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            pickVideo();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);

                return;
            }

            boolean bStorageDenied = false;
            boolean bStorageNeverAsk = false;

            // The same sorting as in the camera case, for storage alone.
            for (String permission : permissions) {
                if (permission != null) {
                    if (permission.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // Neverask check
                        if (android.support.v13.app.ActivityCompat.shouldShowRequestPermissionRationale(
                                this, permission)) { // Neverask false
                        } else { // Neverask true
                            if (android.support.v4.app.ActivityCompat.checkSelfPermission(
                                    this, permission) == PackageManager.PERMISSION_GRANTED) { // Allowed
                                continue;
                            } else { // Denied
                                if (!cameraRationaleShown) {
                                    bStorageDenied = true;

                                    continue;
                                }
                            }
                        }
                        bStorageNeverAsk = true;
                    }
                }
            }

            // NeverAsk shows a notice and closes the screen when it is dismissed. Denied asks the
            // question and leaves the screen open.
            if (bStorageNeverAsk == true) {
                showNotice(activity, getResources().getString(R.string.x023activity_basic_neverask1_1_text),
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
            }
            else if (bStorageDenied == true) {
                showPermissionQuestion(
                        getResources().getString(R.string.x023activity_basic_denied1_1_text));
            }
        }
        else {
            // Other request codes go to the inherited handler.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shown for a gallery file with an extension that is not listed. After it is dismissed the
     * screen closes if no earlier video is held.
     */
    private void showExtensionPopup() {
        try {
            PopupNoti popupNoti = new PopupNoti(activity,
                    activity.getResources().getString(R.string.x023activity_extension_text));
            popupNoti.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    unsuppressReceiver();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                closeIfNoMedia();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500);
                }
            });
            popupNoti.setCancelable(false);
            popupNoti.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a gallery URI into a file path through the DATA column of the first row. When there is
     * no cursor, the URI's own path is used. The cursor is closed on every exit.
     */
    private String getRealPath(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);

        if (cursor == null) {
            return uri.getPath();
        } else {
            try {
                // Only the first row is read, because a picked URI refers to a single item.
                cursor.moveToFirst();

                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);

                return cursor.getString(idx);
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Rebuilds the preview after recreation when both paths are known. mediaReady becomes true
     * even when the thumbnail could not be made, as long as the view calls succeed.
     */
    private void restoreThumbnail() {
        // An empty or missing path means nothing was chosen before the recreation, so mediaReady
        // stays false.
        if (videoFilePath == null || (thumbFilePath == null) || videoFilePath.equals("") || (thumbFilePath.equals(""))) {
            return;
        }
        // 1. show thumbnail
        try {
            thumbBitmap = null;
            thumbBitmap = utility.createVideoThumbnail(videoFilePath, thumbFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo(videoFilePath);
                }
            });
            thumbView.setImageBitmap(thumbBitmap);

            // Set only here and in onActivityResult, so a restored video counts as chosen for
            // isReadyToSend.
            mediaReady = true;
        } catch (Exception e) {
        }
    }

    /**
     * Sets up the same listeners as initContacts but loads no history. It throws if the view is
     * missing, and onCreate's catch absorbs that.
     */
    private void setupContactsView() throws Exception {
        contactsView = (ContactsCompletionView) findViewById(R.id.searchView);
        contactsView.allowDuplicates(false);
        contactAdapter = new AutoCompleteAdapter(X023Activity.this, R.layout.x023activity_autocomplete_row);
        contactsView.setAdapter(contactAdapter);

        contactsView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);

        contactsView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                contactAdapter.accounts = new ArrayList<AccountSearch>();
                            } catch (Exception e) {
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
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // keep the parent from taking over the touch while the field scrolls
                v.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Rebuilds the expiry text from the restored lifeEndType. expireDate is not in the saved
     * state, so a restored DATE type shows the set-date text with expireDate 0, and isReadyToSend
     * asks for a date again.
     */
    private void restoreExpire() {
        // expire
        expireLayout = (RelativeLayout) activity.findViewById(R.id.expire_relativelayout);
        expireLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExpirePopup();
            }
        });
        expireText = (TextView) activity.findViewById(R.id.expire_textview);

        // The source is the restored type, not TinyDB, so a choice made during this session wins
        // over the stored one.
        String expireValue = lifeEndType;
        if (expireValue != null) {
            if (expireValue.equals("MANUAL")) {
                lifeEndType = expireValue;
                expireDate = 0L;
                expireText.setText(getResources().getString(R.string.x023activity_expire_manual_text));
            }
            else if (expireValue.equals("3DAY")) {
                lifeEndType = expireValue;
                expireDate = 0L;
                expireText.setText(getResources().getString(R.string.x023activity_expire_3day_text));
            }
            else if (expireValue.equals("1DAY")) {
                lifeEndType = expireValue;
                expireDate = 0L;
                expireText.setText(getResources().getString(R.string.x023activity_expire_1day_text));
            }
            else if (expireValue.equals("1HOUR")) {
                lifeEndType = expireValue;
                expireDate = 0L;
                expireText.setText(getResources().getString(R.string.x023activity_expire_1hour_text));
            }
            else if (expireValue.equals("SOON")) {
                lifeEndType = expireValue;
                expireDate = 0L;
                expireText.setText(getResources().getString(R.string.x023activity_expire_it_will_be_soon_text));
            }
            else if (expireValue.equals("DATE")) {
                lifeEndType = expireValue;
                expireDate = 0L;
                expireText.setText(getResources().getString(R.string.x023activity_expire_setdate_text));
            }
            else if (!expireValue.equals("")) {
                // A number here is read as seconds, as in setupExpire. A value that is not a
                // number throws, and onCreate's catch absorbs it.
                lifeEndType = "DATE";
                expireDate = Long.parseLong(expireValue);
                expireText.setText(((TransBoxApplication) getApplicationContext()).formatDate(expireDate * 1000L));
            }
        }
    }

}
