/*
 * Composes and sends one encrypted box from a single screen. The user writes a text message or
 * attaches one photo, PDF, video or audio file, then chooses recipients and an expiry. The
 * EncrytionType intent extra sets the mode, which decides the visible inputs and may open the
 * matching picker at once. Picker results reach onActivityResult, are checked against count and
 * size limits, and are added to four attachment lists that updateButtonStates and the tile
 * builders display. Sending validates the form, then enqueues GET_BOXINGTOKEN, ENCRYPT and
 * SET_AUTH on queThread, and onQueueResult starts each stage only after the previous one
 * succeeded. The content key is RSA-wrapped for the sender, each recipient and each
 * server-supplied mandatory key, and temp files are deleted only when the activity is really
 * finishing.
 */
package com.zalriza.dkp.al.android.x;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.zalriza.dkp.al.android.common.obj.ObjSerializable;
import com.zalriza.dkp.al.android.common.obj.ObjSerializableWrapper;
import com.zalriza.dkp.al.android.common.picload.PictureLoader;
import com.zalriza.dkp.al.android.common.picmulti.MultiPartImageUploader;
import com.zalriza.dkp.al.android.common.picmulti.MultiSelectGalleryListActivity;
import com.zalriza.dkp.al.android.common.picone.PictureChoose;
import com.zalriza.dkp.al.android.common.popup.PopupNoti;
import com.zalriza.dkp.al.android.common.popup.PopupSelect;
import com.zalriza.dkp.al.android.common.tinydb.TinyDB;
import com.zalriza.dkp.al.android.common.videocamera.MaterialCamera;
import com.zalriza.dkp.al.android.common.videopress.video.MediaController;
import com.zalriza.dkp.al.android.sc00a.AudioPlayerActivity;
import com.zalriza.dkp.al.android.sc00a.PDFVIEWActivity;
import com.zalriza.dkp.al.android.sc00a.PicViewListActivity;
import com.zalriza.dkp.al.android.sc00a.VideoPlayerActivity;
import com.zalriza.dkp.al.android.secure.AesCbcCrypt;
import com.zalriza.dkp.al.android.secure.RsaEcbOaepWithSha256AndMgf1Padding;
import com.zalriza.dkp.al.android.secure.ShaCrypt;
import com.zalriza.dkp.al.android.util.BitmapUtil;
import com.zalriza.dkp.al.android.util.FileUtil;
import com.zalriza.dkp.al.android.util.ResourceStringUtil;
import com.zalriza.dkp.al.android.x.X007.ContactsCompletionView;
import com.zalriza.dkp.al.android.x.co.XProgress;
import com.zalriza.dkp.al.android.x.co.as.TokenCompleteTextView;
import com.zalriza.dkp.al.android.x.co.parcel.CommonParcelParam;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.spongycastle.util.encoders.Base64;

/**
 * Single activity holding all compose state: the four attachment lists with their count, size and
 * display limits, the recipient token view and its search adapter, the expiry choice, and the key
 * material of the send in progress. Most view updates are posted with runOnUiThread, and the send
 * pipeline reports back through onQueueResult, which chains each stage to the next.
 */
public class X007Activity extends XBasicAppCompatActivity {

    static Bitmap cachedBitmap;

    /**
     * Progress dialog created by startSending and shown for the whole send pipeline;
     * dismissProgress closes it from any thread, and cancelling it goes through
     * progressCancelListener, which also closes the screen.
     */
    private XProgress progressDialog;

    /**
     * Name of the queue stage most recently enqueued (GET_BOXINGTOKEN, ENCRYPT or SET_AUTH).
     * onQueueResult passes it to handleServerResult when any stage fails, so the error is reported
     * against the stage that was in flight rather than the one that completed.
     */
    private String pendingStep = "";

    /**
     * Alias of this activity used as the Context throughout, including inside anonymous listeners
     * and the inner AutoCompleteAdapter, where a plain this would refer to the listener object.
     */
    private Activity activity = this;
    private Utility utility = null;

    /**
     * Background queue that runs the send stages; requestBoxingToken, requestEncrypt and
     * requestSetAuth each enqueue one entry naming this activity as target, and onDestroy stops
     * and cancels it so no further stages run after teardown.
     */
    private XQueThread queThread = null;
    /**
     * Raised in onDestroy only when the activity is finishing. onQueueResult checks it first, so a
     * stage result that arrives after teardown neither touches released views nor enqueues the
     * next stage.
     */
    private boolean destroyed = false;

    private Handler handler = new Handler();

    private TinyDB tinyDb = null;

    /**
     * Recipient tokens captured while the SET_AUTH request is built; after that stage succeeds
     * they are written to TinyDB as the recent-recipient list that initRecipients turns back into
     * tokens on the next fresh start.
     */
    private ArrayList<AccountSearch> selectedAccounts = null;

    /**
     * Camera helper shared by two steps: takePhoto hands its output URI to the capture intent, and
     * the fallback branch of onActivityResult reads the captured file back through getPath.
     * onDestroy releases it.
     */
    private PictureChoose pictureChoose = null;

    /**
     * Image byte limit with its display text; the default is 100 MiB, 1024 x 1024 x 100 =
     * 104857600 bytes, and onCreate overwrites both values with the server data-size limit
     * whenever that cached value is non-zero.
     */
    private long imageMaxBytes = 1024L * 1024L * 100L;
    private String imageMaxBytesText = "100";

    /**
     * Attached images, each held as a path in an ObjSerializable. The camera and gallery buttons
     * compare its size with imageMaxCount, createEncryptRequest encrypts it when it holds exactly
     * one entry, and it is saved and restored under mFinalFileImagePaths.
     */
    private ArrayList<ObjSerializable> imageFiles = new ArrayList<ObjSerializable>();
    private LinearLayout imageContainer = null;
    private Bitmap imageThumb = null;

    /**
     * Number of image tiles drawn before the overflow label: with more images than this, the last
     * visible tile carries a "+ n" count of the hidden ones.
     */
    private int imageDisplayCount = 4;
    /**
     * Image count limit. With the value 1, a single photo or gallery image fills the slot; the
     * next camera or gallery tap shows the count notice instead of opening a picker.
     */
    private int imageMaxCount = 1;

    /**
     * Gallery byte limit and text, with the same 100 MiB default and the same server override in
     * onCreate as the image limit.
     */
    private long galleryMaxBytes = 1024L * 1024L * 100L;
    private String galleryMaxBytesText = "100";

    /**
     * When true, onSubmitClicked first asks the application whether the session has logged out and
     * redirects instead of validating; when false, validation runs directly.
     */
    private boolean autoFinishArmed = false;

    private Handler spareHandler = new Handler();

    /**
     * Temp files created during this compose session: the camera temp photo, camera copies, video
     * thumbnail paths, compressed-video targets and recorded videos. The list is saved across
     * recreation and deleted entry by entry in onDestroy only when the activity is finishing.
     */
    private ArrayList<String> deleteFilePaths = new ArrayList<String>();

    /**
     * Receiver whose only effect is closing this screen; onDestroy unregisters it and ignores any
     * exception raised while doing so.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            X007Activity.this.finish();
        }
    };

    /**
     * Saves the four attachment lists, the temp-file list and the expiry so onCreate can rebuild
     * the composer after recreation. The expiry is stored as one string: the numeric expiryDate
     * when the type is DATE with a positive date, otherwise the type name. For example DATE with
     * expiryDate 12345 is saved as "12345", while 3DAY is saved as "3DAY"; restoreExpiry decodes
     * both forms.
     */
    @Override
    public void onSaveInstanceState(Bundle paramBundle) {
        try {
            paramBundle.putSerializable("mFinalFileDocPaths", this.pdfFiles);
            paramBundle.putSerializable("mFinalFileImagePaths", this.imageFiles);
            paramBundle.putSerializable("mFinalFileVideoPaths", this.videoFiles);
            paramBundle.putSerializable("mFinalFileAudioPaths", this.audioFiles);
            paramBundle.putStringArrayList("mShouldDeleteFilePaths", this.deleteFilePaths);
            paramBundle.putString("mLifeEndType", ((this.expiryType != null) && this.expiryType.equals("DATE") && (this.expiryDate > 0L)) ? String.valueOf(this.expiryDate) : this.expiryType);

            // The superclass call comes after the puts and sits inside the same try, so an
            // exception from any put or from super is only printed and the bundle may be left
            // partly filled.
            super.onSaveInstanceState(paramBundle);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Builds the screen in a fixed order: helpers and temp-file list, saved state, size limits,
     * view bindings with listeners, the mode taken from the intent, the share extras, and finally
     * recipients and expiry. The mode branches read restoringState, so it must be set before them,
     * and the share branch runs after the mode branch so a shared text or image overrides the
     * visibility the mode chose.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.x007_main);

        // A logged-out session triggers the redirect, but onCreate does not return here, so the
        // remaining setup still runs afterwards.
        if (((TransBoxApplication) getApplicationContext()).isLoggedOut()) {
            openGotoScreen("FINISH_SELF");
        }

        this.utility = new Utility(this.activity);

        // The queue is created with both the activity and the application context before any
        // listener that could start a send is attached.
        this.queThread = new XQueThread(this.activity, this.activity.getApplicationContext());

        this.pictureChoose = new PictureChoose(this.activity);

        this.tinyDb = new TinyDB(this.activity);
        // The utility's temp photo file is recorded so it is removed with the other session files
        // when the activity finishes.
        File tempFile = this.utility.getTempPhotoFile();
        if (tempFile != null) {
            this.deleteFilePaths.add(tempFile.getPath());
        }

        // Restoring: the lists are read back under the same keys onSaveInstanceState wrote, and
        // restoringState is raised so the mode branches and picker methods below skip their
        // automatic launch once.
        if (savedInstanceState != null) {
            try {
                this.restoringState = true;

                this.pdfFiles = (ArrayList<ObjSerializable>) savedInstanceState.getSerializable("mFinalFileDocPaths");
                this.imageFiles = (ArrayList<ObjSerializable>) savedInstanceState.getSerializable("mFinalFileImagePaths");
                this.videoFiles = (ArrayList<ObjSerializable>) savedInstanceState.getSerializable("mFinalFileVideoPaths");
                this.audioFiles = (ArrayList<ObjSerializable>) savedInstanceState.getSerializable("mFinalFileAudioPaths");
                this.deleteFilePaths = savedInstanceState.getStringArrayList("mShouldDeleteFilePaths");
                // After this read expiryType can hold either a type name or a numeric date string;
                // restoreExpiry converts it later in onCreate.
                this.expiryType = savedInstanceState.getString("mLifeEndType");
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        } else {
            this.restoringState = false;
        }

        // Server limits cached by the application are parsed into numbers before any request is
        // made; onQueueResult refreshes them from the GET_BOXINGTOKEN response.
        this.serverImageSize = Long.parseLong(((TransBoxApplication) this.getApplicationContext()).getBoxSizeMax());
        this.serverPdfSize = Long.parseLong(((TransBoxApplication) this.getApplicationContext()).getBoxDataSizeMax());
        this.serverVideoSize = Long.parseLong(((TransBoxApplication) this.getApplicationContext()).getStorageSizeMax());
        this.serverAudioSize = Long.parseLong(((TransBoxApplication) this.getApplicationContext()).getStorageSizeUse());
        this.serverBundleSize = Long.parseLong(((TransBoxApplication) this.getApplicationContext()).getBoxLifeTimeMinuteMax());


        // A non-zero data-size limit replaces every per-type byte limit and its text. For example
        // a cached value of 52428800 gives all five limits 52428800 bytes and the text "50 MB"
        // from byteCountToDisplaySize, while zero keeps the 100 MiB defaults and their "100"
        // texts.
        if (this.serverPdfSize != 0L) {
            imageMaxBytes = this.serverPdfSize;
            imageMaxBytesText = FileUtils.byteCountToDisplaySize(this.serverPdfSize);

            galleryMaxBytes = this.serverPdfSize;
            galleryMaxBytesText = FileUtils.byteCountToDisplaySize(this.serverPdfSize);

            pdfMaxBytes = this.serverPdfSize;
            pdfMaxBytesText = FileUtils.byteCountToDisplaySize(this.serverPdfSize);

            videoMaxBytes = this.serverPdfSize;
            videoMaxBytesText = FileUtils.byteCountToDisplaySize(this.serverPdfSize);

            audioMaxBytes = this.serverPdfSize;
            audioMaxBytesText = FileUtils.byteCountToDisplaySize(this.serverPdfSize);
        }

        // Picks the in-memory thresholds by platform level; createEncryptRequest compares PDF,
        // video and audio file lengths with the matching value and routes larger files through a
        // temp file. API 23 and up use 150 MiB (157286400 bytes), 21 and 22 use 100 MiB
        // (104857600), 19 and 20 use 70 MiB (73400320), and older levels 50 MiB (52428800).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.imageByteLimit = 1024L * 1024L * 150L;
            this.cameraByteLimit = 1024L * 1024L * 150L;
            this.pdfStreamLimit = 1024L * 1024L * 150L;
            this.videoStreamLimit = 1024L * 1024L * 150L;
            this.audioStreamLimit = 1024L * 1024L * 150L;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.imageByteLimit = 1024L * 1024L * 100L;
            this.cameraByteLimit = 1024L * 1024L * 100L;
            this.pdfStreamLimit = 1024L * 1024L * 100L;
            this.videoStreamLimit = 1024L * 1024L * 100L;
            this.audioStreamLimit = 1024L * 1024L * 100L;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.imageByteLimit = 1024L * 1024L * 70L;
            this.cameraByteLimit = 1024L * 1024L * 70L;
            this.pdfStreamLimit = 1024L * 1024L * 70L;
            this.videoStreamLimit = 1024L * 1024L * 70L;
            this.audioStreamLimit = 1024L * 1024L * 70L;
        } else {
            this.imageByteLimit = 1024L * 1024L * 50L;
            this.cameraByteLimit = 1024L * 1024L * 50L;
            this.pdfStreamLimit = 1024L * 1024L * 50L;
            this.videoStreamLimit = 1024L * 1024L * 50L;
            this.audioStreamLimit = 1024L * 1024L * 50L;
        }

        // Close button finishes without confirmation; the temp-file cleanup then happens in
        // onDestroy because isFinishing is true.
        ImageButton closeBt = (ImageButton) this.activity.findViewById(R.id.x007_closebt);
        closeBt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                X007Activity.this.finish();
            }
        });

        // Send button: onSubmitClicked validates the form and, if it passes, starts the queued
        // three-stage pipeline.
        this.sendButton = (Button) this.activity.findViewById(R.id.x007_sendbutton);
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                X007Activity.this.onSubmitClicked();
            }
        });

        this.messageLayout = (RelativeLayout) this.activity.findViewById(R.id.x007_messagelayout);

        this.clearButton = (ImageButton) this.activity.findViewById(R.id.x007_clearbutton);
        this.messageInput = (EditText) this.activity.findViewById(R.id.x007_messageinput);
        // While a finger is on the multi-line message box the parent is told not to intercept
        // touches, so a drag scrolls the text rather than the surrounding layout; the lock is
        // lifted on ACTION_UP. Masking with 0xFF keeps only the action code and drops pointer
        // index bits. Returning false leaves normal EditText handling in place.
        this.messageInput.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent) {
                if (paramAnonymousView.getId() == R.id.x007_messageinput) {
                    paramAnonymousView.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (paramAnonymousMotionEvent.getAction() & 0xFF) {
                        default:
                            break;
                        case MotionEvent.ACTION_UP:
                            paramAnonymousView.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }

                return false;
            }
        });
        // Shows the clear button only while the message has non-whitespace content: "  " trims to
        // an empty string and keeps the button invisible, "hi " makes it visible.
        this.messageInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable paramAnonymousEditable) {
                if (X007Activity.this.messageInput.getText().toString().trim().length() > 0) {
                    X007Activity.this.clearButton.setVisibility(View.VISIBLE);
                } else {
                    X007Activity.this.clearButton.setVisibility(View.INVISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3) {
            }

            public void onTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3) {
            }
        });
        // Clearing the text also hides the clear button, because setText triggers afterTextChanged
        // above with an empty value.
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                X007Activity.this.messageInput.setText("");
            }
        });

        this.attachLayout = (RelativeLayout) this.activity.findViewById(R.id.x007_attachlayout);

        this.imageContainer = (LinearLayout) this.activity.findViewById(R.id.x007_imagecontainer);
        this.pdfContainer = (LinearLayout) this.activity.findViewById(R.id.x007_pdfcontainer);
        this.videoContainer = (LinearLayout) this.activity.findViewById(R.id.x007_videocontainer);
        this.audioContainer = (LinearLayout) this.activity.findViewById(R.id.x007_audiocontainer);


        // Camera button. A tag other than "ON" means updateButtonStates has locked images because
        // another type is attached, so a notice explains which type; otherwise the image count is
        // checked before the camera is launched.
        this.imageAttachButton = (ImageView) this.activity.findViewById(R.id.x007_imageattachbutton);
        this.imageAttachButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if ((view.getTag() == null) || (!view.getTag().equals("ON"))) {
                    X007Activity.this.showImageBlockedNotice();
                } else {
                    if (X007Activity.this.imageFiles.size() >= X007Activity.this.imageMaxCount) {
                        X007Activity.this.showImageLimitNotice();
                    } else {
                        // suppressReceiver is called before the camera is launched; the gallery,
                        // PDF, video and audio buttons do not call it.
                        X007Activity.this.suppressReceiver();
                        X007Activity.this.takePhoto();
                    }
                }
            }
        });
        // Gallery button uses the same tag gate and the same imageFiles and imageMaxCount as the
        // camera button, so a photo taken with the camera also blocks further gallery picks when
        // the limit is 1.
        this.galleryButton = (ImageView) this.activity.findViewById(R.id.x007_gallerybutton);
        this.galleryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if ((view.getTag() == null) || (!view.getTag().equals("ON"))) {
                    X007Activity.this.showImageBlockedNotice();
                } else {
                    if (X007Activity.this.imageFiles.size() >= X007Activity.this.imageMaxCount) {
                        X007Activity.this.showImageLimitNotice();
                    } else {
                        X007Activity.this.pickGalleryImages();
                    }
                }
            }
        });

        // PDF button: tag gate, then the pdfMaxCount check, then the PDF file chooser.
        this.pdfButton = (ImageView) this.activity.findViewById(R.id.x007_pdfbutton);
        this.pdfButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if ((view.getTag() == null) || (!view.getTag().equals("ON"))) {
                    X007Activity.this.showPdfBlockedNotice();
                } else {
                    if (X007Activity.this.pdfFiles.size() >= X007Activity.this.pdfMaxCount) {
                        X007Activity.this.showPdfLimitNotice();
                    } else {
                        X007Activity.this.pickPdfFile();
                    }
                }
            }
        });

        // Video button opens a choice between recording and picking after the same tag and count
        // gates; the record path checks the count again in restartToMain.
        this.videoButton = (ImageView) this.activity.findViewById(R.id.x007_videobutton);
        this.videoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if ((view.getTag() == null) || (!view.getTag().equals("ON"))) {
                    X007Activity.this.showVideoBlockedNotice();
                } else {
                    if (X007Activity.this.videoFiles.size() >= X007Activity.this.videoMaxCount) {
                        X007Activity.this.showVideoLimitNotice();
                    } else {
                        X007Activity.this.showVideoSourceDialog();
                    }
                }
            }
        });



        // Audio button: tag gate, audioMaxCount check, then the file chooser restricted to audio.
        this.audioButton = (ImageView) this.activity.findViewById(R.id.x007_audiobutton);
        this.audioButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                if ((paramAnonymousView.getTag() == null) || (!paramAnonymousView.getTag().equals("ON"))) {
                    X007Activity.this.showAudioBlockedNotice();
                } else {
                    if (X007Activity.this.audioFiles.size() >= X007Activity.this.audioMaxCount) {
                        X007Activity.this.showAudioLimitNotice();
                    } else {
                        X007Activity.this.pickAudioFile();
                    }
                }
            }
        });


        // Share extras: KEY_SHARE equal to SHARE marks a share launch carrying either text, one
        // image path, or a bundle with a parcel of several image paths.
        Intent localIntent = getIntent();
        String sharePushAction = localIntent.getStringExtra("KEY_SHARE");
        String shareText = localIntent.getStringExtra("VALUE_TEXT");
        String shareImagePath = localIntent.getStringExtra("VALUE_IMAGE");
        Bundle shareImageBundle = getIntent().getBundleExtra("VALUE_IMAGEMULTI_BUNDLE");
        CommonParcelParam shareImageParam = null;
        if (shareImageBundle != null) {
            shareImageParam = (CommonParcelParam) shareImageBundle.getParcelable("VALUE_IMAGEMULTI_PARCEL");
        }

        // The mode extra selects what can be composed. MESSAGES shows only the text area; VIDEO,
        // PDF, MUSIC and PHOTO hide the text area, show the attach row with only that type's
        // buttons, and open the matching picker immediately unless the activity is being restored.
        // Any other value, or no value, hides both areas.
        this.encryptionType = getIntent().getStringExtra("EncrytionType");
        if ((this.encryptionType != null) && (!this.encryptionType.equals(""))) {
            if (this.encryptionType.equals("MESSAGES")) {
                this.messageLayout.setVisibility(View.VISIBLE);

                this.attachLayout.setVisibility(View.GONE);
                ((LinearLayout) this.activity.findViewById(R.id.x007_n686)).setVisibility(View.GONE);

                this.imageAttachButton.setVisibility(View.GONE);
                this.galleryButton.setVisibility(View.GONE);
                this.pdfButton.setVisibility(View.GONE);
                this.videoButton.setVisibility(View.GONE);
                this.audioButton.setVisibility(View.GONE);
            } else if (this.encryptionType.equals("VIDEO")) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                this.messageLayout.setVisibility(View.GONE);

                this.attachLayout.setVisibility(View.VISIBLE);

                this.imageAttachButton.setVisibility(View.GONE);
                this.galleryButton.setVisibility(View.GONE);
                this.pdfButton.setVisibility(View.GONE);
                this.audioButton.setVisibility(View.GONE);
                // On restore the flag is consumed here instead of by showVideoSourceDialog, so the
                // source dialog does not reappear after recreation and the restored video tiles
                // are shown instead.
                if (this.restoringState) {
                    this.restoringState = false;
                } else {
                    showVideoSourceDialog();
                }
            } else {
                if (this.encryptionType.equals("PDF")) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    this.messageLayout.setVisibility(View.GONE);

                    this.attachLayout.setVisibility(View.VISIBLE);

                    this.imageAttachButton.setVisibility(View.GONE);
                    this.galleryButton.setVisibility(View.GONE);
                    this.videoButton.setVisibility(View.GONE);
                    this.audioButton.setVisibility(View.GONE);
                    if (this.restoringState) {
                        this.restoringState = false;
                    } else {
                        // performClick runs the PDF button's own listener, so its tag and count
                        // checks apply before pickPdfFile opens the chooser.
                        this.pdfButton.performClick();
                    }
                } else {
                    if (this.encryptionType.equals("MUSIC")) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                        this.messageLayout.setVisibility(View.GONE);

                        this.attachLayout.setVisibility(View.VISIBLE);

                        this.imageAttachButton.setVisibility(View.GONE);
                        this.galleryButton.setVisibility(View.GONE);
                        this.pdfButton.setVisibility(View.GONE);
                        this.videoButton.setVisibility(View.GONE);
                        if (this.restoringState) {
                            this.restoringState = false;
                        } else {
                            // Same automatic launch for audio mode through the audio button's
                            // listener and its checks.
                            this.audioButton.performClick();
                        }
                    } else {
                        if (this.encryptionType.equals("PHOTO")) {
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                            this.messageLayout.setVisibility(View.GONE);

                            this.attachLayout.setVisibility(View.VISIBLE);

                            this.pdfButton.setVisibility(View.GONE);
                            this.videoButton.setVisibility(View.GONE);
                            this.audioButton.setVisibility(View.GONE);
                            if (this.restoringState) {
                                this.restoringState = false;
                            } else {
                                // Photo mode offers camera or gallery through
                                // showImageSourceDialog, and cancelling that popup closes the
                                // screen.
                                showImageSourceDialog();
                            }
                        } else {
                            // An unrecognized mode hides both areas and the PDF, video and audio
                            // buttons, leaving only the recipient and expiry parts usable.
                            this.messageLayout.setVisibility(View.GONE);

                            this.attachLayout.setVisibility(View.GONE);

                            this.pdfButton.setVisibility(View.GONE);
                            this.videoButton.setVisibility(View.GONE);
                            this.audioButton.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }  else {
            this.messageLayout.setVisibility(View.GONE);

            this.attachLayout.setVisibility(View.GONE);

            this.pdfButton.setVisibility(View.GONE);
            this.videoButton.setVisibility(View.GONE);
            this.audioButton.setVisibility(View.GONE);
        }



        // A share launch overrides the mode layout. Shared text is placed in the message box and
        // only the text area is shown; a single image path is attached through handleSharedImage;
        // a bundle with several image paths is refused, showing a notice and closing the screen
        // when it is dismissed.
        if ((sharePushAction != null) && (sharePushAction.equals("SHARE"))) {
            if ((shareText != null) && (!shareText.equals(""))) {
                this.messageInput.setText(shareText);

                this.messageLayout.setVisibility(View.VISIBLE);

                this.attachLayout.setVisibility(View.GONE);
                ((LinearLayout) this.activity.findViewById(R.id.x007_n686)).setVisibility(View.GONE);

                this.imageAttachButton.setVisibility(View.GONE);
                this.galleryButton.setVisibility(View.GONE);
                this.pdfButton.setVisibility(View.GONE);
                this.videoButton.setVisibility(View.GONE);
                this.audioButton.setVisibility(View.GONE);
            } else if ((shareImagePath != null) && (!shareImagePath.equals(""))) {
                sharedImagePath = shareImagePath;

                handleSharedImage();
            } else if ((shareImageParam != null) && (shareImageParam.imagePaths.size() > 0)) {
                this.messageLayout.setVisibility(View.GONE);
                this.attachLayout.setVisibility(View.GONE);
                this.pdfButton.setVisibility(View.GONE);
                this.videoButton.setVisibility(View.GONE);
                this.audioButton.setVisibility(View.GONE);

                String notice = this.getResources().getString(R.string.x007_notice_str60);
                showNotice(this.activity, notice, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        X007Activity.this.finish();
                    }
                });
            }
        }

        // Opens X018Activity for all contact groups under request code 10. The application's
        // selected-address set is cleared first, so addPickedRecipients later reads only the picks
        // made during this visit.
        Button shareBt = (Button) this.activity.findViewById(R.id.x007_sharebt);
        shareBt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((TransBoxApplication) X007Activity.this.getApplicationContext()).saveSelectedAddressList((Set) null);

                Intent localIntent = new Intent(X007Activity.this.activity, X018Activity.class);
                localIntent.putExtra("CONTACTGROUPTYPE", ContactGroupType.ALL.getCode());
                X007Activity.this.startActivityForResult(localIntent, 10);
            }
        });

        // Clears every recipient token behind a wait dialog. The 200 ms sleep runs on the UI
        // thread and only delays the clear; failures to start or dismiss the dialog are ignored.
        Button clearRecipientsBt = (Button) this.activity.findViewById(R.id.x007_clearrecipientsbt);
        clearRecipientsBt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // 대기창
                try {
                    X007Activity.this.waitDialog = new WaitDlg(X007Activity.this.activity, "");
                    X007Activity.this.waitDialog.setOwner(X007Activity.this.waitDialog);
                    X007Activity.this.waitDialog.start();
                } catch (Exception localException) {
                }

                try {
                    Thread.sleep(200L);
                } catch (InterruptedException localInterruptedException) {
                }

                X007Activity.this.recipientView.clear();

                try {
                    WaitDlg.dismissAndQuitNoContext(X007Activity.this.waitDialog);
                } catch (Exception localException) {
                }
            }
        });


        // Recipient and expiry setup depends on the path. A restored activity binds the token view
        // without adding recent recipients, takes the expiry from the saved string and redraws
        // attachment tiles; a fresh start loads recent recipients and the expiry stored in TinyDB.
        // Each block swallows exceptions, so a failure leaves that part only partly set up.
        if (savedInstanceState != null) {
            try {
                this.initRecipientsSafe();
                this.restoreExpiry();
            } catch (Exception localException5) {
            }

            try {
                this.restoreViews();
            } catch (Exception localException6) {
            }
        } else {
            try {
                this.initRecipients();
                this.initExpiry();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Record-video choice from the video source dialog. The count is checked again here because in
     * VIDEO mode onCreate opens the dialog directly, without the video button's count check.
     */
    private void restartToMain() {
        if (this.videoFiles.size() >= this.videoMaxCount) {
            showVideoLimitNotice();
        } else {
            recordVideo();
        }
    }

    /**
     * Lets checkAutoFinish act on the first activity result only. The oversize and
     * unsupported-file branches of onActivityResult clear it before checkAutoFinish runs, so a
     * rejected file leaves the screen open with its notice instead of closing it.
     */
    private boolean autoFinishChecked = true;
    /**
     * Handler used only to post the delayed finish calls from checkAutoFinish.
     */
    private Handler delayHandler = new Handler();

    /**
     * Runs after activity results and acts at most once per instance. In VIDEO, PDF, MUSIC or
     * PHOTO mode, if that type's list is still empty after the first result, for example because
     * the picker was cancelled, the screen finishes 50 ms later, so a launch that went straight
     * into a picker does not leave an empty composer behind. MESSAGES mode never finishes here.
     */
    private void checkAutoFinish() {
        if ((this.encryptionType != null) && (!this.encryptionType.equals("")) && (this.autoFinishChecked)) {
            this.autoFinishChecked = false;
            if (!this.encryptionType.equals("MESSAGES")) {
                if (this.encryptionType.equals("VIDEO")) {
                    if (this.videoFiles.size() <= 0) {
                        // The finish is posted rather than called directly, letting
                        // onActivityResult return before the activity starts finishing.
                        this.delayHandler.postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    X007Activity.this.finish();
                                } catch (Exception localException) {
                                    localException.printStackTrace();
                                }
                            }
                        }, 50L);
                    }
                } else if (this.encryptionType.equals("PDF")) {
                    if (this.pdfFiles.size() <= 0) {
                        this.delayHandler.postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    X007Activity.this.finish();
                                } catch (Exception localException) {
                                    localException.printStackTrace();
                                }
                            }
                        }, 50L);
                    }
                } else if (this.encryptionType.equals("MUSIC")) {
                    if (this.audioFiles.size() <= 0) {
                        this.delayHandler.postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    X007Activity.this.finish();
                                } catch (Exception localException) {
                                    localException.printStackTrace();
                                }
                            }
                        }, 50L);
                    }
                } else if (this.encryptionType.equals("PHOTO")) {
                    if (this.imageFiles.size() <= 0) {
                        this.delayHandler.postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    X007Activity.this.finish();
                                } catch (Exception localException) {
                                    localException.printStackTrace();
                                }
                            }
                        }, 50L);
                    }
                }
            }
        }
        if ((this.encryptionType != null) && (!this.encryptionType.equals("")) && (this.autoFinishChecked)) {
            this.autoFinishChecked = false;
            if ((this.imageFiles.size() <= 0) || (this.pdfFiles.size() <= 0) || (this.videoFiles.size() <= 0) || (this.audioFiles.size() <= 0)) {
                this.delayHandler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            X007Activity.this.finish();
                        } catch (Exception localException) {
                            localException.printStackTrace();
                        }
                    }
                }, 50L);
            }
        }
    }

    /**
     * Camera-or-gallery popup for photo mode. The first choice triggers the camera button and the
     * second the gallery button, each after 100 ms and through the buttons' own gates; both cancel
     * paths close the screen. When restoringState is set the flag is consumed and no popup
     * appears.
     */
    private final void showImageSourceDialog() {
        if (this.restoringState) {
            this.restoringState = false;

            return;
        }
        // Only the title and first option label are filled; the remaining label slots are passed
        // as empty strings.
        PopupSelect localPopupSelect = new PopupSelect(this, this.getResources().getString(R.string.common_photo_select_title), this.getResources().getString(R.string.common_photo_select_camera), "", "", "", "", "", "", "", "");

        localPopupSelect.setSelect1Listener(new PopupSelect.OnClickListenerSelect1Tv() {
            public void onClickSelect1Tv() {
                X007Activity.this.handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            X007Activity.this.imageAttachButton.performClick();
                        } catch (Exception localException) {
                            localException.printStackTrace();
                        }
                    }
                }, 100L);
            }
        });
        localPopupSelect.setSelect2Listener(new PopupSelect.OnClickListenerSelect2Tv() {
            public void onClickSelect2Tv() {
                X007Activity.this.handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            X007Activity.this.galleryButton.performClick();
                        } catch (Exception localException) {
                            localException.printStackTrace();
                        }
                    }
                }, 100L);
            }
        });
        localPopupSelect.setCancelListener(new PopupSelect.OnClickListenerCancelBt() {
            public void onClickCancelBt() {
                X007Activity.this.handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            X007Activity.this.finish();
                        } catch (Exception localException) {
                            localException.printStackTrace();
                        }
                    }
                }, 100L);
            }
        });
        // setCancelable(false) keeps back and outside taps from dismissing the popup silently; the
        // cancel listener is still attached and closes the screen if a cancel does occur.
        localPopupSelect.setCancelable(false);
        localPopupSelect.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface paramAnonymousDialogInterface) {
                X007Activity.this.handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            X007Activity.this.finish();
                        } catch (Exception localException) {
                            localException.printStackTrace();
                        }
                    }
                }, 100L);
            }
        });
        localPopupSelect.show();
    }

    /**
     * Record-or-pick popup for videos: the first choice goes to restartToMain, the second to
     * pickVideoFile, each after 100 ms, and cancelling closes the screen. A pending restore
     * consumes the flag and shows nothing.
     */
    private final void showVideoSourceDialog() {
        if (this.restoringState) {
            this.restoringState = false;

            return;
        }
        PopupSelect localPopupSelect = new PopupSelect(this, this.getResources().getString(R.string.x007_localpopupselect_str131), this.getResources().getString(R.string.x007_localpopupselect_str133), "", "", "", "", "", "", "", "");

        localPopupSelect.setSelect1Listener(new PopupSelect.OnClickListenerSelect1Tv() {
            public void onClickSelect1Tv() {
                X007Activity.this.handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            X007Activity.this.restartToMain();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 100L);
            }
        });
        localPopupSelect.setSelect2Listener(new PopupSelect.OnClickListenerSelect2Tv() {
            public void onClickSelect2Tv() {
                X007Activity.this.handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            X007Activity.this.pickVideoFile();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 100L);
            }
        });
        localPopupSelect.setCancelListener(new PopupSelect.OnClickListenerCancelBt() {
            public void onClickCancelBt() {
                X007Activity.this.handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            X007Activity.this.finish();
                        } catch (Exception localException) {
                            localException.printStackTrace();
                        }
                    }
                }, 100L);
            }
        });
        localPopupSelect.setCancelable(false);
        localPopupSelect.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface paramAnonymousDialogInterface) {
                X007Activity.this.handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            X007Activity.this.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 100L);
            }
        });
        localPopupSelect.show();
    }

    /**
     * Redraws the recipient tokens each time the screen returns to the foreground, posted to the
     * UI thread; exceptions are ignored.
     */
    @Override
    protected void onResume() {
        super.onResume();

        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    X007Activity.this.recipientView.redrawTokens();
                } catch (Exception localException) {
                }
            }
        });
    }

    /**
     * Dispatches picker and viewer results by request code; -1 is RESULT_OK. Codes: 10 contact
     * picker, 100 gallery, 2 camera, 103 and 105 the PDF and audio choosers, 7176 the video
     * recorder, 4 the system video picker, 107 a video result carrying a FileName extra, and 200,
     * 300, 400 and 500 the image, PDF, video and audio viewers, whose returned lists are removed
     * here. Exceptions are printed, and checkAutoFinish runs afterwards except after the
     * unsupported-video return.
     */
    @Override
    protected final void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
        super.onActivityResult(paramInt1, paramInt2, paramIntent);

        try {
            if (10 == paramInt1) {
                if ((-1 == paramInt2) && (paramIntent != null)) {
                    addPickedRecipients();
                }
            } else if (100 == paramInt1) {
                if ((-1 == paramInt2) && (paramIntent != null)) {
                    // The gallery returns file paths; all of them are attached and the buttons
                    // relocked so only the image buttons stay enabled.
                    ArrayList<String> localArrayList10 = paramIntent.getStringArrayListExtra("INTENT_ARRAY_IMAGE_PATH");
                    if ((localArrayList10 != null) && (localArrayList10.size() > 0)) {
                        addImages(localArrayList10);
                        updateButtonStates();
                    }
                }
            } else if (200 == paramInt1) {
                if ((-1 == paramInt2) && (paramIntent != null)) {
                    // Viewer results wrap their list in ObjSerializableWrapper; removeImages
                    // matches its entries against imageFiles by path.
                    ArrayList localArrayList9 = ((ObjSerializableWrapper) paramIntent.getSerializableExtra("data")).getList();
                    removeImages(localArrayList9);
                    this.updateButtonStates();
                }
            } else if (103 == paramInt1) {
                // PDF chooser result. The file length is read from disk, 0 if that fails, and
                // compared with pdfMaxBytes: with the default 104857600, a 115343360-byte file
                // shows the size notice and disables auto-finish, while a smaller one is attached.
                if (-1 == paramInt2) {
                    File localFile3 = new File(paramIntent.getStringExtra("FileName"));
                    long l3 = 0L;
                    try {
                        l3 = localFile3.length();
                    } catch (Exception localException7) {
                    }
                    if (this.pdfMaxBytes < l3) {
                        showPdfSizeNotice();
                        this.autoFinishChecked = false;
                    } else {
                        addPdf(localFile3.getPath());
                        updateButtonStates();
                    }
                }
            } else if (300 == paramInt1) {
                if ((-1 == paramInt2) && (paramIntent != null)) {
                    ArrayList localArrayList8 = ((ObjSerializableWrapper) paramIntent.getSerializableExtra("data")).getList();
                    removePdfs(localArrayList8);
                    this.updateButtonStates();
                }
            } else if (105 == paramInt1) {
                if (-1 == paramInt2) {
                    // Audio chooser result, checked against audioMaxBytes the same way before it
                    // is attached.
                    File localFile2 = new File(paramIntent.getStringExtra("FileName"));
                    long l2 = 0L;
                    try {
                        l2 = localFile2.length();
                    } catch (Exception localException6) {
                    }
                    if (this.audioMaxBytes < l2) {
                        showAudioSizeNotice();
                        this.autoFinishChecked = false;
                    } else {
                        addAudio(localFile2.getPath());
                        updateButtonStates();
                    }
                }
            } else if (500 == paramInt1) {
                if ((-1 == paramInt2) && (paramIntent != null)) {
                    ArrayList localArrayList7 = ((ObjSerializableWrapper) paramIntent.getSerializableExtra("data")).getList();
                    removeAudios(localArrayList7);
                    this.updateButtonStates();
                }
            } else if (7176 == paramInt1) {
                if (paramInt2 == -1) {
                    // The recorder returns the recorded file as the data URI; its path joins
                    // deleteFilePaths because the recording is a session temp file, and the video
                    // is then attached.
                    Uri localUri1 = paramIntent.getData();
                    File localFile1 = new File(localUri1.getPath());
                    ObjSerializable localObjSerializable1 = new ObjSerializable();
                    localObjSerializable1.setPath(localFile1.getPath());
                    this.deleteFilePaths.add(localFile1.getPath());
                    addVideo(localFile1.getPath());
                    updateButtonStates();
                } else if (paramIntent != null) {
                    // On failure the recorder may supply an exception under mcam_error; its
                    // message is appended to a toast.
                    Exception localException3 = (Exception) paramIntent.getSerializableExtra("mcam_error");
                    if (localException3 != null) {
                        localException3.printStackTrace();
                        this.utility.showShortCenteredToast(getResources().getString(R.string.sc00a_str830) + localException3.getMessage());
                    }
                }
            } else if ((107 == paramInt1) || (4 == paramInt1)) {
                // Video from the system picker (4) or a FileName result (107). For 4 the content
                // URI is first resolved to a file path and its extension checked
                // case-insensitively: clip.mp4 or CLIP.MOV pass, while clip.webm shows the
                // unsupported notice and returns before checkAutoFinish.
                if (-1 == paramInt2) {
                    String sPath = null;
                    File localFile4;
                    if (paramInt1 == 107) {
                        localFile4 = new File(paramIntent.getStringExtra("FileName"));
                    } else if (paramInt1 == 4) {
                        sPath = getFilePathFromUri(paramIntent.getData());
                        localFile4 = new File(sPath);
                    } else {
                        localFile4 = null;
                    }

                    if (paramInt1 == 4) {
                        if (sPath != null) {
                            if ((!sPath.toUpperCase().endsWith(".AVI")) && (!sPath.toUpperCase().endsWith(".FLV")) && (!sPath.toUpperCase().endsWith(".MOV")) && (!sPath.toUpperCase().endsWith(".MP4")) && (!sPath.toUpperCase().endsWith(".MKV")) && (!sPath.toUpperCase().endsWith(".TS")) && (!sPath.toUpperCase().endsWith(".3GP"))) {
                                showUnsupportedVideoNotice();

                                this.autoFinishChecked = false;

                                return;
                            }

                        }
                    }

                    // Size check identical to the PDF case but against videoMaxBytes; an
                    // unreadable length counts as 0 and passes.
                    long videosize = 0L;
                    try {
                        videosize = localFile4.length();
                    } catch (Exception localException5) {
                    }

                    if (this.videoMaxBytes < videosize) {
                        showVideoSizeNotice();
                        this.autoFinishChecked = false;
                    } else {
                        addVideo(localFile4.getPath());
                        updateButtonStates();
                    }
                }
            } else if (400 == paramInt1) {
                if ((-1 == paramInt2) && (paramIntent != null)) {
                    ArrayList localArrayList6 = ((ObjSerializableWrapper) paramIntent.getSerializableExtra("data")).getList();
                    removeVideos(localArrayList6);
                    this.updateButtonStates();
                }
            } else if (-1 == paramInt2) {
                // Fallback for any other request code with RESULT_OK, which is how the camera
                // capture (request 2) arrives: the picture is read back from pictureChoose's path.
                // A camera shot is first decoded through decodeFileScaled with 1000, rotated by
                // its EXIF orientation and rewritten in place as JPEG; the file is then copied
                // into a session photo file, which is attached and queued for deletion.
                String str = this.pictureChoose.getPath();
                if ((str != null) && (!str.equals(""))) {
                    if (2 == paramInt1) {
                        Bitmap localBitmap = BitmapUtil.decodeFileScaled(str, 1000);
                        Bitmap localBitmap1 = BitmapUtil.rotateByExif(str, localBitmap);
                        BitmapUtil.saveJpeg(localBitmap1, str);
                    }

                    File localFile5 = this.utility.copyToPhotoFile(str);
                    if (localFile5 != null) {
                        this.deleteFilePaths.add(localFile5.getPath());

                        ArrayList<String> localArrayList5 = new ArrayList<String>();
                        localArrayList5.add(localFile5.getPath());
                        addImages(localArrayList5);
                        this.updateButtonStates();
                    }
                }
            }
        } catch (Exception localException1) {
            localException1.printStackTrace();
        }

        // Auto-finish is evaluated after the result has been applied, so a successful pick makes
        // the list non-empty and keeps the screen open.
        checkAutoFinish();
    }

    /**
     * Enforces one content type per box by tagging each attach button "ON" or "OFF" and swapping
     * its icon; the click listeners read these tags. With nothing attached all five are ON; with
     * exactly one type attached only that type's buttons stay ON, camera and gallery together for
     * images, so more of the same type can be added up to its count limit. Mixed combinations
     * leave the tags unchanged.
     */
    private void updateButtonStates() {
        if ((this.imageFiles.size() <= 0) && (this.pdfFiles.size() <= 0) && (this.videoFiles.size() <= 0) && (this.audioFiles.size() <= 0)) {
            this.imageAttachButton.setTag("ON");
            this.imageAttachButton.setImageResource(R.drawable.x007_imageattachbutton_dra2730);
            this.galleryButton.setTag("ON");
            this.galleryButton.setImageResource(R.drawable.x007_gallerybutton_dra2738);
            this.pdfButton.setTag("ON");
            this.pdfButton.setImageResource(R.drawable.x007_pdfbutton_dra2744);
            this.videoButton.setTag("ON");
            this.videoButton.setImageResource(R.drawable.x007_videobutton_dra2740);
            this.audioButton.setTag("ON");
            this.audioButton.setImageResource(R.drawable.x007_audiobutton_dra2742);
        } else if ((this.imageFiles.size() <= 0) && (this.pdfFiles.size() <= 0) && (this.videoFiles.size() <= 0) && (this.audioFiles.size() > 0)) {
            // Only audio attached: everything but the audio button is locked.
            this.imageAttachButton.setTag("OFF");
            this.imageAttachButton.setImageResource(R.drawable.x007_imageattachbutton_dra2731);
            this.galleryButton.setTag("OFF");
            this.galleryButton.setImageResource(R.drawable.x007_gallerybutton_dra2739);
            this.pdfButton.setTag("OFF");
            this.pdfButton.setImageResource(R.drawable.x007_pdfbutton_dra2745);
            this.videoButton.setTag("OFF");
            this.videoButton.setImageResource(R.drawable.x007_videobutton_dra2741);
            this.audioButton.setTag("ON");
            this.audioButton.setImageResource(R.drawable.x007_audiobutton_dra2742);
        } else if ((this.imageFiles.size() <= 0) && (this.pdfFiles.size() <= 0) && (this.videoFiles.size() > 0) && (this.audioFiles.size() <= 0)) {
            // Only video attached: the video button alone stays enabled.
            this.imageAttachButton.setTag("OFF");
            this.imageAttachButton.setImageResource(R.drawable.x007_imageattachbutton_dra2731);
            this.galleryButton.setTag("OFF");
            this.galleryButton.setImageResource(R.drawable.x007_gallerybutton_dra2739);
            this.pdfButton.setTag("OFF");
            this.pdfButton.setImageResource(R.drawable.x007_pdfbutton_dra2745);
            this.videoButton.setTag("ON");
            this.videoButton.setImageResource(R.drawable.x007_videobutton_dra2740);
            this.audioButton.setTag("OFF");
            this.audioButton.setImageResource(R.drawable.x007_audiobutton_dra2743);
        } else if ((this.imageFiles.size() <= 0) && (this.pdfFiles.size() <= 0) && (this.videoFiles.size() > 0) && (this.audioFiles.size() > 0)) {
        } else if ((this.imageFiles.size() <= 0) && (this.pdfFiles.size() > 0) && (this.videoFiles.size() <= 0) && (this.audioFiles.size() <= 0)) {
            // Only PDF attached: the PDF button alone stays enabled.
            this.imageAttachButton.setTag("OFF");
            this.imageAttachButton.setImageResource(R.drawable.x007_imageattachbutton_dra2731);
            this.galleryButton.setTag("OFF");
            this.galleryButton.setImageResource(R.drawable.x007_gallerybutton_dra2739);
            this.pdfButton.setTag("ON");
            this.pdfButton.setImageResource(R.drawable.x007_pdfbutton_dra2744);
            this.videoButton.setTag("OFF");
            this.videoButton.setImageResource(R.drawable.x007_videobutton_dra2741);
            this.audioButton.setTag("OFF");
            this.audioButton.setImageResource(R.drawable.x007_audiobutton_dra2743);
        } else if ((this.imageFiles.size() <= 0) && (this.pdfFiles.size() > 0) && (this.videoFiles.size() <= 0) && (this.audioFiles.size() > 0)) {
        } else if ((this.imageFiles.size() <= 0) && (this.pdfFiles.size() > 0) && (this.videoFiles.size() > 0) && (this.audioFiles.size() <= 0)) {
        } else if ((this.imageFiles.size() <= 0) && (this.pdfFiles.size() > 0) && (this.videoFiles.size() > 0) && (this.audioFiles.size() > 0)) {
        } else if ((this.imageFiles.size() > 0) && (this.pdfFiles.size() <= 0) && (this.videoFiles.size() <= 0) && (this.audioFiles.size() <= 0)) {
            // Only images attached: camera and gallery both stay enabled, the other three are
            // locked.
            this.imageAttachButton.setTag("ON");
            this.imageAttachButton.setImageResource(R.drawable.x007_imageattachbutton_dra2730);
            this.galleryButton.setTag("ON");
            this.galleryButton.setImageResource(R.drawable.x007_gallerybutton_dra2738);
            this.pdfButton.setTag("OFF");
            this.pdfButton.setImageResource(R.drawable.x007_pdfbutton_dra2745);
            this.videoButton.setTag("OFF");
            this.videoButton.setImageResource(R.drawable.x007_videobutton_dra2741);
            this.audioButton.setTag("OFF");
            this.audioButton.setImageResource(R.drawable.x007_audiobutton_dra2743);
        } else if ((this.imageFiles.size() > 0) && (this.pdfFiles.size() <= 0) && (this.videoFiles.size() <= 0) && (this.audioFiles.size() > 0)) {
        } else if ((this.imageFiles.size() > 0) && (this.pdfFiles.size() <= 0) && (this.videoFiles.size() > 0) && (this.audioFiles.size() <= 0)) {
        } else if ((this.imageFiles.size() > 0) && (this.pdfFiles.size() <= 0) && (this.videoFiles.size() > 0) && (this.audioFiles.size() > 0)) {
        } else if ((this.imageFiles.size() > 0) && (this.pdfFiles.size() > 0) && (this.videoFiles.size() <= 0) && (this.audioFiles.size() <= 0)) {
        } else if ((this.imageFiles.size() > 0) && (this.pdfFiles.size() > 0) && (this.videoFiles.size() <= 0) && (this.audioFiles.size() > 0)) {
        } else if ((this.imageFiles.size() > 0) && (this.pdfFiles.size() > 0) && (this.videoFiles.size() > 0) && (this.audioFiles.size() <= 0)) {
        } else if ((this.imageFiles.size() > 0) && (this.pdfFiles.size() > 0) && (this.videoFiles.size() > 0) && (this.audioFiles.size() > 0)) {
        }
    }

    /**
     * For each returned entry, removes the first image whose path equals it; breaking after the
     * removal avoids reading past an element that has just shifted into index j. For example
     * removing [b] from [a, b, b] leaves [a, b]. A null or empty list changes nothing, tiles
     * included.
     */
    private void removeImages(ArrayList<ObjSerializable> paramArrayList) {
        if ((paramArrayList != null) && (paramArrayList.size() > 0)) {
            for (int i = 0; i < paramArrayList.size(); i++) {
                ObjSerializable paramObjSerializable = paramArrayList.get(i);
                for (int j = 0; j < this.imageFiles.size(); j++) {
                    if (((ObjSerializable) this.imageFiles.get(j)).getPath().equals(paramObjSerializable.getPath())) {
                        this.imageFiles.remove(j);

                        break;
                    }
                }
            }
            // The tiles are rebuilt from the updated list on the UI thread.
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        X007Activity.this.refreshImageViews();
                    } catch (Exception localException) {
                        localException.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Same path-matching removal for PDFs, followed by a rebuild of the PDF tiles.
     */
    private void removePdfs(ArrayList<ObjSerializable> paramArrayList) {
        if ((paramArrayList != null) && (paramArrayList.size() > 0)) {
            for (int i = 0; i < paramArrayList.size(); i++) {
                ObjSerializable paramObjSerializable = paramArrayList.get(i);
                for (int j = 0; j < this.pdfFiles.size(); j++) {
                    if (((ObjSerializable) this.pdfFiles.get(j)).getPath().equals(paramObjSerializable.getPath())) {
                        this.pdfFiles.remove(j);

                        break;
                    }
                }
            }
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        X007Activity.this.refreshPdfViews();
                    } catch (Exception localException) {
                        localException.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Same path-matching removal for videos, followed by a rebuild of the video tiles.
     */
    private void removeVideos(ArrayList<ObjSerializable> paramArrayList) {
        if ((paramArrayList != null) && (paramArrayList.size() > 0)) {
            for (int i = 0; i < paramArrayList.size(); i++) {
                ObjSerializable paramObjSerializable = paramArrayList.get(i);
                for (int j = 0; j < this.videoFiles.size(); j++) {
                    if (((ObjSerializable) this.videoFiles.get(j)).getPath().equals(paramObjSerializable.getPath())) {
                        this.videoFiles.remove(j);

                        break;
                    }
                }
            }
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        X007Activity.this.refreshVideoViews();
                    } catch (Exception localException) {
                        localException.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Same path-matching removal for audio files, followed by a rebuild of the audio tiles.
     */
    private void removeAudios(ArrayList<ObjSerializable> paramArrayList) {
        if ((paramArrayList != null) && (paramArrayList.size() > 0)) {
            for (int i = 0; i < paramArrayList.size(); i++) {
                ObjSerializable paramObjSerializable = paramArrayList.get(i);
                for (int j = 0; j < this.audioFiles.size(); j++) {
                    if (((ObjSerializable) this.audioFiles.get(j)).getPath().equals(paramObjSerializable.getPath())) {
                        this.audioFiles.remove(j);

                        break;
                    }
                }
            }

            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        X007Activity.this.refreshAudioViews();
                    } catch (Exception localException) {
                        localException.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the image tiles. The container is emptied immediately and the rebuild is posted to
     * the UI thread. Each tile decodes a thumbnail, rotates it by EXIF and opens the image viewer
     * when tapped. With 6 images and imageDisplayCount 4, localCounter is 3: tiles 0 to 2 are
     * added plainly, tile 3 gets the text "+ 2" and the loop stops, giving four tiles.
     */
    private void refreshImageViews() {
        this.imageContainer.removeAllViews();

        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // -1 never equals a loop index, so with at most imageDisplayCount images every
                    // tile is drawn and no overflow label appears.
                    int localCounter = -1;
                    if (X007Activity.this.imageFiles.size() > X007Activity.this.imageDisplayCount) {
                        localCounter = X007Activity.this.imageDisplayCount - 1;
                    }
                    for (int i = 0; i < X007Activity.this.imageFiles.size(); i++) {
                        ObjSerializable localObjSerializable = (ObjSerializable) X007Activity.this.imageFiles.get(i);

                        View localView = X007Activity.this.activity.getLayoutInflater().inflate(R.layout.x007_localview3, null);

                        final String str1 = localObjSerializable.getPath();

                        try {
                            // inSampleSize 2 halves width and height, a quarter of the pixels, and
                            // a 16 KB buffer is supplied for decoding. Exceptions are printed and
                            // the tile then shows whatever imageThumb holds at that point.
                            BitmapFactory.Options Options = new BitmapFactory.Options();
                            Options.inSampleSize = 2;
                            Options.inTempStorage = new byte[16384];
                            X007Activity.this.imageThumb = null;
                            X007Activity.this.imageThumb = BitmapFactory.decodeFile(str1, Options);
                            X007Activity.this.imageThumb = MultiPartImageUploader.rotateBitmap(X007Activity.this.imageThumb, MultiPartImageUploader.getExifOrientation(str1));
                        } catch (Exception localException1) {
                            localException1.printStackTrace();
                        }

                        localView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View paramAnonymousView) {
                                X007Activity.this.openImageViewer();
                            }
                        });
                        ((ImageView) localView.findViewById(R.id.x007_n987)).setImageBitmap(X007Activity.this.imageThumb);

                        if (localCounter == i) {
                            TextView plen = (TextView) localView.findViewById(R.id.x007_plen);
                            plen.setText("+ " + (X007Activity.this.imageFiles.size() - X007Activity.this.imageDisplayCount));
                            plen.setVisibility(View.VISIBLE);

                            X007Activity.this.imageContainer.addView(localView);

                            break;
                        }
                        X007Activity.this.imageContainer.addView(localView);
                    }
                } catch (Exception localException2) {
                    localException2.printStackTrace();
                }
            }
        });
    }

    /**
     * Same emptying and posted rebuild as the image tiles, but each PDF tile shows the stored file
     * name and opens the PDF viewer for its path.
     */
    private void refreshPdfViews() {
        this.pdfContainer.removeAllViews();

        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    int localCounter = -1;
                    if (X007Activity.this.pdfFiles.size() > X007Activity.this.pdfDisplayCount) {
                        localCounter = X007Activity.this.pdfDisplayCount - 1;
                    }
                    for (int i = 0; i < X007Activity.this.pdfFiles.size(); i++) {
                        ObjSerializable localObjSerializable = (ObjSerializable) X007Activity.this.pdfFiles.get(i);

                        View localView = X007Activity.this.activity.getLayoutInflater().inflate(R.layout.x007_localview2, null);

                        final String str1 = localObjSerializable.getPath();
                        final String str2 = localObjSerializable.getName();
                        localView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View paramAnonymousView) {
                                X007Activity.this.openPdfViewer(str1, str2);
                            }
                        });
                        ((TextView) localView.findViewById(R.id.x007_n500)).setText(str2);

                        if (localCounter == i) {
                            TextView plen = (TextView) localView.findViewById(R.id.x007_plen);
                            plen.setText("+ " + (X007Activity.this.pdfFiles.size() - X007Activity.this.pdfDisplayCount));
                            plen.setVisibility(View.VISIBLE);

                            X007Activity.this.pdfContainer.addView(localView);

                            break;
                        }
                        X007Activity.this.pdfContainer.addView(localView);
                    }
                } catch (Exception localException1) {
                    localException1.printStackTrace();
                }
            }
        });
    }

    /**
     * Resolves a content URI from the system video picker to a file path by reading the _data
     * column of the first row; when the resolver returns no cursor the URI's own path is used
     * instead. The cursor is closed in finally even if reading throws.
     */
    private String getFilePathFromUri(Uri fileUri) {
        Cursor cursor = getContentResolver().query(fileUri, null, null, null, null);
        String tempFilePath;
        if (cursor == null){
            tempFilePath = fileUri.getPath();
        }
        else{
            try {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex("_data");
                tempFilePath = cursor.getString(idx);
            } finally {
                cursor.close();
            }
        }
        return tempFilePath;
    }

    /**
     * Notice for a picked video whose extension is outside the accepted list; it cannot be
     * cancelled and does nothing on dismiss, so the screen stays open for another pick.
     */
    private void showUnsupportedVideoNotice() {
        try {
            PopupNoti localObj = new PopupNoti(this.activity, this.activity.getResources().getString(R.string.x007_localobj_str1067));
            localObj.setOnDismissListener(new DialogInterface.OnDismissListener(){
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                }
            });
            localObj.setCancelable(false);
            localObj.show();
        } catch (Exception e6) {
            e6.printStackTrace();
        }
    }

    /**
     * Video tiles: each thumbnail is produced by utility.createVideoThumbnail from the video path
     * and the thumbnail path prepared in addVideo, and tapping plays that video.
     */
    private void refreshVideoViews() {
        this.videoContainer.removeAllViews();

        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    int localCounter = -1;
                    if (X007Activity.this.videoFiles.size() > X007Activity.this.videoDisplayCount) {
                        localCounter = X007Activity.this.videoDisplayCount - 1;
                    }
                    for (int i = 0; i < X007Activity.this.videoFiles.size(); i++) {
                        ObjSerializable localObjSerializable = (ObjSerializable) X007Activity.this.videoFiles.get(i);

                        View localView = X007Activity.this.activity.getLayoutInflater().inflate(R.layout.x007_localview4, null);

                        final String str1 = localObjSerializable.getPath();
                        String str2 = localObjSerializable.getThumbnailPath();
                        try {
                            X007Activity.this.videoThumb = null;
                            X007Activity.this.videoThumb = X007Activity.this.utility.createVideoThumbnail(str1, str2);
                        } catch (Exception localException1) {
                            localException1.printStackTrace();
                        }

                        localView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View paramAnonymousView) {
                                X007Activity.this.openVideoPlayer(str1);
                            }
                        });
                        ((ImageView) localView.findViewById(R.id.x007_videobutton)).setImageBitmap(X007Activity.this.videoThumb);

                        if (localCounter == i) {
                            TextView plen = (TextView) localView.findViewById(R.id.x007_plen);
                            plen.setText("+ " + (X007Activity.this.videoFiles.size() - X007Activity.this.videoDisplayCount));
                            plen.setVisibility(View.VISIBLE);

                            X007Activity.this.videoContainer.addView(localView);

                            break;
                        }
                        X007Activity.this.videoContainer.addView(localView);
                    }
                } catch (Exception localException2) {
                    localException2.printStackTrace();
                }
            }
        });
    }

    /**
     * Audio tiles show the file name and open the audio player for that path.
     */
    private void refreshAudioViews() {
        this.audioContainer.removeAllViews();

        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    int localCounter = -1;
                    if (X007Activity.this.audioFiles.size() > X007Activity.this.audioDisplayCount) {
                        localCounter = X007Activity.this.audioDisplayCount - 1;
                    }
                    for (int i = 0; i < X007Activity.this.audioFiles.size(); i++) {
                        ObjSerializable localObjSerializable = (ObjSerializable) X007Activity.this.audioFiles.get(i);

                        View localView = X007Activity.this.activity.getLayoutInflater().inflate(R.layout.x007_localview, null);

                        final String str1 = localObjSerializable.getPath();
                        final String str2 = localObjSerializable.getName();
                        localView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View paramAnonymousView) {
                                X007Activity.this.openAudioPlayer(str1, str2);
                            }
                        });
                        ((TextView) localView.findViewById(R.id.x007_n161)).setText(str2);

                        if (localCounter == i) {
                            TextView plen = (TextView) localView.findViewById(R.id.x007_plen);
                            plen.setText("+ " + (X007Activity.this.audioFiles.size() - X007Activity.this.audioDisplayCount));
                            plen.setVisibility(View.VISIBLE);

                            X007Activity.this.audioContainer.addView(localView);

                            break;
                        }
                        X007Activity.this.audioContainer.addView(localView);
                    }
                } catch (Exception localException1) {
                    localException1.printStackTrace();
                }
            }
        });
    }

    /**
     * Appends one entry per path, named IMAGE, then rebuilds all image tiles on the UI thread with
     * the same overflow rule as refreshImageViews. No count or size check happens here; the camera
     * and gallery buttons check imageMaxCount before opening a picker.
     */
    private void addImages(final List<String> paramArrayList) {
        for (int i = 0; i < paramArrayList.size(); i++) {
            ObjSerializable localObjSerializable = new ObjSerializable();
            localObjSerializable.setPath(paramArrayList.get(i));
            // Every image gets the fixed name IMAGE; createEncryptRequest sends the name of the
            // file on disk instead.
            localObjSerializable.setName("IMAGE");

            this.imageFiles.add(localObjSerializable);
        }

        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    X007Activity.this.imageContainer.removeAllViews();
                    int localCounter = -1;
                    if (X007Activity.this.imageFiles.size() > X007Activity.this.imageDisplayCount) {
                        localCounter = X007Activity.this.imageDisplayCount - 1;
                    }
                    for (int i = 0; i < X007Activity.this.imageFiles.size(); i++) {
                        ObjSerializable localObjSerializable = (ObjSerializable) X007Activity.this.imageFiles.get(i);

                        View localView = X007Activity.this.activity.getLayoutInflater().inflate(R.layout.x007_localview3, null);

                        final String str1 = localObjSerializable.getPath();
                        try {
                            BitmapFactory.Options Options = new BitmapFactory.Options();
                            Options.inSampleSize = 2;
                            Options.inTempStorage = new byte[16384];
                            X007Activity.this.imageThumb = null;
                            X007Activity.this.imageThumb = BitmapFactory.decodeFile(str1, Options);
                            X007Activity.this.imageThumb = MultiPartImageUploader.rotateBitmap(X007Activity.this.imageThumb, MultiPartImageUploader.getExifOrientation(str1));
                        } catch (Exception localException1) {
                            localException1.printStackTrace();
                        }

                        localView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View paramAnonymousView) {
                                X007Activity.this.openImageViewer();
                            }
                        });
                        ((ImageView) localView.findViewById(R.id.x007_n987)).setImageBitmap(X007Activity.this.imageThumb);

                        if (localCounter == i) {
                            TextView plen = (TextView) localView.findViewById(R.id.x007_plen);
                            plen.setText("+ " + (X007Activity.this.imageFiles.size() - X007Activity.this.imageDisplayCount));
                            plen.setVisibility(View.VISIBLE);

                            X007Activity.this.imageContainer.addView(localView);

                            break;
                        }
                        X007Activity.this.imageContainer.addView(localView);
                    }
                } catch (Exception localException2) {
                    localException2.printStackTrace();
                }

            }
        });
    }

    /**
     * PDF tiles shown before the "+ n" overflow label.
     */
    private int pdfDisplayCount = 4;
    /**
     * PDF count limit; with 1, the PDF button shows the count notice once a PDF is attached.
     */
    private int pdfMaxCount = 1;

    /**
     * PDF byte limit compared with the chooser result; replaced by the server data-size limit when
     * that is non-zero, both in onCreate and after GET_BOXINGTOKEN.
     */
    private long pdfMaxBytes = 1024L * 1024L * 100L;
    private String pdfMaxBytesText = "100";
    private ArrayList<ObjSerializable> pdfFiles = new ArrayList<ObjSerializable>();
    private LinearLayout pdfContainer = null;

    /**
     * Stores the path with its last path segment as display name: "/storage/docs/report.pdf" gives
     * "report.pdf", and a path without any slash is used whole because lastIndexOf returns -1. The
     * PDF tiles are then rebuilt.
     */
    private void addPdf(String paramString) {
        ObjSerializable localObjSerializable = new ObjSerializable();
        localObjSerializable.setPath(paramString);
        localObjSerializable.setName(paramString.substring(paramString.lastIndexOf("/") + 1, paramString.length()));

        this.pdfFiles.add(localObjSerializable);

        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    X007Activity.this.pdfContainer.removeAllViews();
                    int localCounter = -1;
                    if (X007Activity.this.pdfFiles.size() > X007Activity.this.pdfDisplayCount) {
                        localCounter = X007Activity.this.pdfDisplayCount - 1;
                    }
                    for (int i = 0; i < X007Activity.this.pdfFiles.size(); i++) {
                        ObjSerializable localObjSerializable = (ObjSerializable) X007Activity.this.pdfFiles.get(i);

                        View localView = X007Activity.this.activity.getLayoutInflater().inflate(R.layout.x007_localview2, null);

                        final String str1 = localObjSerializable.getPath();
                        final String str2 = localObjSerializable.getName();
                        localView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View paramAnonymousView) {
                                X007Activity.this.openPdfViewer(str1, str2);
                            }
                        });
                        ((TextView) localView.findViewById(R.id.x007_n500)).setText(str2);

                        if (localCounter == i) {
                            TextView plen = (TextView) localView.findViewById(R.id.x007_plen);
                            plen.setText("+ " + (X007Activity.this.pdfFiles.size() - X007Activity.this.pdfDisplayCount));
                            plen.setVisibility(View.VISIBLE);

                            X007Activity.this.pdfContainer.addView(localView);

                            break;
                        }
                        X007Activity.this.pdfContainer.addView(localView);
                    }
                } catch (Exception localException2) {
                    localException2.printStackTrace();
                }
            }
        });
    }

    /**
     * Video tiles shown before the overflow label.
     */
    private int videoDisplayCount = 4;
    /**
     * Video count limit, checked by the video button and again by restartToMain.
     */
    private int videoMaxCount = 1;

    /**
     * Video byte limit for picked videos, with the same overrides as pdfMaxBytes.
     */
    private long videoMaxBytes = 1024L * 1024L * 100L;
    private String videoMaxBytesText = "100";
    private long spareMaxBytes = 1024L * 1024L * 100L;
    private ArrayList<ObjSerializable> videoFiles = new ArrayList<ObjSerializable>();
    private LinearLayout videoContainer = null;
    private Bitmap videoThumb = null;

    /**
     * Besides the path, each video gets a new thumbnail path and a temp compressed-output file,
     * both added to deleteFilePaths so they are removed when the activity finishes; compressVideo
     * later writes into that compressed path. The video tiles are then rebuilt.
     */
    private void addVideo(String fpath) {
        final ObjSerializable localObjSerializable = new ObjSerializable();
        localObjSerializable.setPath(fpath);
        localObjSerializable.setName("VIDEO");

        String str2 = this.utility.createVideoThumbnailPath();
        this.deleteFilePaths.add(str2);
        localObjSerializable.setThumbnailPath(str2);

        File tempVideoFile = MediaController.createTempCompressedFile();
        localObjSerializable.setCompressedPath(tempVideoFile.getPath());
        this.deleteFilePaths.add(tempVideoFile.getPath());

        this.videoFiles.add(localObjSerializable);

        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    X007Activity.this.videoContainer.removeAllViews();

                    int localCounter = -1;
                    if (X007Activity.this.videoFiles.size() > X007Activity.this.videoDisplayCount) {
                        localCounter = X007Activity.this.videoDisplayCount - 1;
                    }
                    for (int i = 0; i < X007Activity.this.videoFiles.size(); i++) {
                        ObjSerializable localObjSerializable = (ObjSerializable) X007Activity.this.videoFiles.get(i);

                        View localView = X007Activity.this.activity.getLayoutInflater().inflate(R.layout.x007_localview4, null);

                        final String str1 = localObjSerializable.getPath();
                        String str2 = localObjSerializable.getThumbnailPath();
                        try {
                            X007Activity.this.videoThumb = null;
                            X007Activity.this.videoThumb = X007Activity.this.utility.createVideoThumbnail(str1, str2);
                        } catch (Exception localException1) {
                            localException1.printStackTrace();
                        }

                        localView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View paramAnonymousView) {
                                X007Activity.this.openVideoPlayer(str1);
                            }
                        });
                        ((ImageView) localView.findViewById(R.id.x007_videobutton)).setImageBitmap(X007Activity.this.videoThumb);

                        if (localCounter == i) {
                            TextView plen = (TextView) localView.findViewById(R.id.x007_plen);
                            plen.setText("+ " + (X007Activity.this.videoFiles.size() - X007Activity.this.videoDisplayCount));
                            plen.setVisibility(View.VISIBLE);

                            X007Activity.this.videoContainer.addView(localView);

                            break;
                        }
                        X007Activity.this.videoContainer.addView(localView);
                    }
                } catch (Exception localException2) {
                    localException2.printStackTrace();
                }

            }
        });
    }

    /**
     * Audio tiles shown before the overflow label.
     */
    private int audioDisplayCount = 4;
    /**
     * Audio count limit, checked by the audio button.
     */
    private int audioMaxCount = 1;

    /**
     * Audio byte limit for the chooser result, with the same overrides as pdfMaxBytes.
     */
    private long audioMaxBytes = 1024L * 1024L * 100L;
    private String audioMaxBytesText = "100";
    private ArrayList<ObjSerializable> audioFiles = new ArrayList<ObjSerializable>();
    private LinearLayout audioContainer = null;

    /**
     * Same naming rule as addPdf: the text after the last slash becomes the tile label and the
     * name passed to the audio player.
     */
    private void addAudio(String paramString) {
        ObjSerializable localObjSerializable = new ObjSerializable();
        localObjSerializable.setPath(paramString);
        localObjSerializable.setName(paramString.substring(paramString.lastIndexOf("/") + 1, paramString.length()));

        this.audioFiles.add(localObjSerializable);

        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    X007Activity.this.audioContainer.removeAllViews();
                    int localCounter = -1;
                    if (X007Activity.this.audioFiles.size() > X007Activity.this.audioDisplayCount) {
                        localCounter = X007Activity.this.audioDisplayCount - 1;
                    }
                    for (int i = 0; i < X007Activity.this.audioFiles.size(); i++) {
                        ObjSerializable localObjSerializable = (ObjSerializable) X007Activity.this.audioFiles.get(i);

                        View localView = X007Activity.this.activity.getLayoutInflater().inflate(R.layout.x007_localview, null);

                        final String str1 = localObjSerializable.getPath();
                        final String str2 = localObjSerializable.getName();
                        localView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View paramAnonymousView) {
                                X007Activity.this.openAudioPlayer(str1, str2);
                            }
                        });
                        ((TextView) localView.findViewById(R.id.x007_n161)).setText(str2);

                        if (localCounter == i) {
                            TextView plen = (TextView) localView.findViewById(R.id.x007_plen);
                            plen.setText("+ " + (X007Activity.this.audioFiles.size() - X007Activity.this.audioDisplayCount));
                            plen.setVisibility(View.VISIBLE);

                            X007Activity.this.audioContainer.addView(localView);

                            break;
                        }
                        X007Activity.this.audioContainer.addView(localView);
                    }
                } catch (Exception localException2) {
                    localException2.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the image viewer with the whole image list; its result on request 200 lists images to
     * remove.
     */
    private void openImageViewer() {
        Intent paramView = new Intent(this.activity, PicViewListActivity.class).addFlags(67108864);
        paramView.putExtra("data", new ObjSerializableWrapper(this.imageFiles));
        startActivityForResult(paramView, 200);
    }

    /**
     * Opens the PDF viewer with path and display name; its result on request 300 lists PDFs to
     * remove.
     */
    private void openPdfViewer(String paramString1, String paramString2) {
        Intent paramView = new Intent(this.activity, PDFVIEWActivity.class).addFlags(67108864);

        paramView.putExtra("INTENT_EXTRA_KEY_DISPLAYTYPE_FILE_PATH", paramString1);
        paramView.putExtra("INTENT_EXTRA_KEY_DISPLAYTYPE_FILE_NAME", paramString2);
        startActivityForResult(paramView, 300);
    }

    /**
     * Opens the video player for one path; its result on request 400 lists videos to remove.
     */
    private void openVideoPlayer(String paramString) {
        Intent paramView = new Intent(this, VideoPlayerActivity.class).addFlags(67108864);

        paramView.putExtra("INTENT_EXTRA_KEY_VIDEO_FILPATH", paramString);
        startActivityForResult(paramView, 400);
    }

    /**
     * Opens the audio player with path and name; its result on request 500 lists audio files to
     * remove.
     */
    private void openAudioPlayer(String paramString1, String paramString2) {
        Intent paramView = new Intent(this.activity, AudioPlayerActivity.class).addFlags(67108864);

        paramView.putExtra("INTENT_EXTRA_KEY_AUDIO_FILEPATH", paramString1);
        paramView.putExtra("INTENT_EXTRA_KEY_AUDIO_FILENAME", paramString2);

        startActivityForResult(paramView, 500);
    }

    /**
     * Explains why images are locked by naming the first other attached type, checked in the order
     * PDF, video, audio. The popup cannot be cancelled and its dismiss listener does nothing.
     */
    private void showImageBlockedNotice() {
        String noti = "";
        if ((this.pdfFiles != null) && (this.pdfFiles.size() > 0)) {
            noti = this.activity.getResources().getString(R.string.sc00a_message_str383);
        } else if ((this.videoFiles != null) && (this.videoFiles.size() > 0)) {
            noti = this.activity.getResources().getString(R.string.sc00a_message_str384);
        } else if ((this.audioFiles != null) && (this.audioFiles.size() > 0)) {
            noti = this.activity.getResources().getString(R.string.sc00a_message_str385);
        }
        try {
            PopupNoti localObj = new PopupNoti(this.activity, noti);
            localObj.setOnDismissListener(new DialogInterface.OnDismissListener(){
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                }
            });
            localObj.setCancelable(false);
            localObj.show();
        } catch (Exception e6) {
            e6.printStackTrace();
        }
    }

    /**
     * Same kind of notice for the PDF button, checking images, then video, then audio.
     */
    private void showPdfBlockedNotice() {
        String noti = "";
        if ((this.imageFiles != null) && (this.imageFiles.size() > 0)) {
            noti = this.activity.getResources().getString(R.string.sc00a_message_str386);
        } else if ((this.videoFiles != null) && (this.videoFiles.size() > 0)) {
            noti = this.activity.getResources().getString(R.string.sc00a_message_str387);
        } else if ((this.audioFiles != null) && (this.audioFiles.size() > 0)) {
            noti = this.activity.getResources().getString(R.string.sc00a_message_str388);
        }
        try {
            PopupNoti localObj = new PopupNoti(this.activity, noti);
            localObj.setOnDismissListener(new DialogInterface.OnDismissListener(){
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                }
            });
            localObj.setCancelable(false);
            localObj.show();
        } catch (Exception e6) {
            e6.printStackTrace();
        }
    }

    /**
     * Same kind of notice for the video button, checking images, then PDF, then audio.
     */
    private void showVideoBlockedNotice() {
        String noti = "";
        if ((this.imageFiles != null) && (this.imageFiles.size() > 0)) {
            noti = this.activity.getResources().getString(R.string.sc00a_message_str389);
        } else if ((this.pdfFiles != null) && (this.pdfFiles.size() > 0)) {
            noti = this.activity.getResources().getString(R.string.sc00a_message_str390);
        } else if ((this.audioFiles != null) && (this.audioFiles.size() > 0)) {
            noti = this.activity.getResources().getString(R.string.sc00a_message_str391);
        }
        try {
            PopupNoti localObj = new PopupNoti(this.activity, noti);
            localObj.setOnDismissListener(new DialogInterface.OnDismissListener(){
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                }
            });
            localObj.setCancelable(false);
            localObj.show();
        } catch (Exception e6) {
            e6.printStackTrace();
        }
    }

    /**
     * Same kind of notice for the audio button, checking images, then PDF, then video.
     */
    private void showAudioBlockedNotice() {
        String noti = "";
        if ((this.imageFiles != null) && (this.imageFiles.size() > 0)) {
            noti = this.activity.getResources().getString(R.string.sc00a_message_str392);
        } else if ((this.pdfFiles != null) && (this.pdfFiles.size() > 0)) {
            noti = this.activity.getResources().getString(R.string.sc00a_message_str393);
        } else if ((this.videoFiles != null) && (this.videoFiles.size() > 0)) {
            noti = this.activity.getResources().getString(R.string.sc00a_message_str394);
        }
        try {
            PopupNoti localObj = new PopupNoti(this.activity, noti);
            localObj.setOnDismissListener(new DialogInterface.OnDismissListener(){
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                }
            });
            localObj.setCancelable(false);
            localObj.show();
        } catch (Exception e6) {
            e6.printStackTrace();
        }
    }

    /**
     * Count notice; replacePlaceholder fills the resource text with imageMaxCount, "1" with the
     * current value.
     */
    private void showImageLimitNotice() {
        try {
            PopupNoti localObj = new PopupNoti(activity, ResourceStringUtil.replacePlaceholder(activity.getResources().getString(R.string.x007_localobj_str4057), String.valueOf(imageMaxCount)));
            localObj.setOnDismissListener(new DialogInterface.OnDismissListener(){
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                }
            });
            localObj.setCancelable(false);
            localObj.show();
        } catch (Exception e6) {
            e6.printStackTrace();
        }
    }

    /**
     * PDF count notice filled with pdfMaxCount.
     */
    private void showPdfLimitNotice() {
        try {
            PopupNoti localObj = new PopupNoti(activity, ResourceStringUtil.replacePlaceholder(activity.getResources().getString(R.string.x007_localobj_str4059), String.valueOf(pdfMaxCount)));
            localObj.setOnDismissListener(new DialogInterface.OnDismissListener(){
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                }
            });
            localObj.setCancelable(false);
            localObj.show();
        } catch (Exception e6) {
            e6.printStackTrace();
        }
    }

    /**
     * Size notice filled with pdfMaxBytesText: "100" by default, or "50 MB" after a 52428800-byte
     * server limit.
     */
    private void showPdfSizeNotice() {
        try {
            PopupNoti localObj = new PopupNoti(activity, ResourceStringUtil.replacePlaceholder(activity.getResources().getString(R.string.sc00a_popup_str4060), pdfMaxBytesText));
            localObj.setOnDismissListener(new DialogInterface.OnDismissListener(){
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                }
            });
            localObj.setCancelable(false);
            localObj.show();
        } catch (Exception e6) {
            e6.printStackTrace();
        }
    }

    /**
     * Video count notice filled with videoMaxCount.
     */
    private void showVideoLimitNotice() {
        try {
            PopupNoti localObj = new PopupNoti(activity, ResourceStringUtil.replacePlaceholder(activity.getResources().getString(R.string.x007_localobj_str4061), String.valueOf(videoMaxCount)));
            localObj.setOnDismissListener(new DialogInterface.OnDismissListener(){
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                }
            });
            localObj.setCancelable(false);
            localObj.show();
        } catch (Exception e6) {
            e6.printStackTrace();
        }
    }

    /**
     * Video size notice, sharing the PDF size text resource but filled with videoMaxBytesText.
     */
    private void showVideoSizeNotice() {
        try {
            PopupNoti localObj = new PopupNoti(activity, ResourceStringUtil.replacePlaceholder(activity.getResources().getString(R.string.sc00a_popup_str4060), videoMaxBytesText));
            localObj.setOnDismissListener(new DialogInterface.OnDismissListener(){
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                }
            });
            localObj.setCancelable(false);
            localObj.show();
        } catch (Exception e6) {
            e6.printStackTrace();
        }
    }

    /**
     * Audio count notice filled with audioMaxCount.
     */
    private void showAudioLimitNotice() {
        try {
            PopupNoti localObj = new PopupNoti(activity, ResourceStringUtil.replacePlaceholder(activity.getResources().getString(R.string.x007_localobj_str4056), String.valueOf(audioMaxCount)));
            localObj.setOnDismissListener(new DialogInterface.OnDismissListener(){
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                }
            });
            localObj.setCancelable(false);
            localObj.show();
        } catch (Exception e6) {
            e6.printStackTrace();
        }
    }

    /**
     * Audio size notice, sharing the same resource, filled with audioMaxBytesText.
     */
    private void showAudioSizeNotice() {
        try {
            PopupNoti localObj = new PopupNoti(activity, ResourceStringUtil.replacePlaceholder(activity.getResources().getString(R.string.sc00a_popup_str4060), audioMaxBytesText));
            localObj.setOnDismissListener(new DialogInterface.OnDismissListener(){
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                }
            });
            localObj.setCancelable(false);
            localObj.show();
        } catch (Exception e6) {
            e6.printStackTrace();
        }
    }

    /**
     * Runs the send checks in order and stops at the first failure with a toast or notice:
     * something to send, then a usable expiry date, then the recipient tokens. It returns true
     * when there are no recipient tokens at all, because the recipient checks run only when tokens
     * exist.
     */
    private boolean validateSubmission() {
        boolean isValid = true;
        // Any message of at least one character counts as content, and so does one attached file
        // of any type.
        int messageText = this.utility.getEditTextValue(activity, R.id.x007_messageinput).length();
        // Nothing to send: the toast wording depends on the mode, with a generic text for no mode
        // or an unrecognized one.
        if ((messageText < 1) && (imageFiles.size() < 1) && (pdfFiles.size() < 1) && (videoFiles.size() < 1) && (audioFiles.size() < 1)) {
            if ((this.encryptionType != null) && (!this.encryptionType.equals(""))) {
                if (this.encryptionType.equals("MESSAGES")) {
                    this.utility.showShortCenteredToast(this.utility.getStringResource(R.string.x007_utility_str4024));
                } else if (this.encryptionType.equals("VIDEO")) {
                    this.utility.showShortCenteredToast(this.utility.getStringResource(R.string.x007_utility_str3950));
                } else if (this.encryptionType.equals("PDF")) {
                    this.utility.showShortCenteredToast(this.utility.getStringResource(R.string.x007_utility_str3946));
                } else if (this.encryptionType.equals("MUSIC")) {
                    this.utility.showShortCenteredToast(this.utility.getStringResource(R.string.x007_utility_str3944));
                } else if (this.encryptionType.equals("PHOTO")) {
                    this.utility.showShortCenteredToast(this.utility.getStringResource(R.string.x007_utility_str3947));
                } else {
                    this.utility.showShortCenteredToast(this.utility.getStringResource(R.string.sc00a_utility_str118));
                }
            } else {
                this.utility.showShortCenteredToast(this.utility.getStringResource(R.string.sc00a_utility_str118));
            }
            isValid = false;
        } else if ((this.expiryType.equals("DATE")) && (this.expiryDate <= 0L)) {
            // DATE without a chosen date, for example after a saved plain "DATE" string was
            // restored, which sets expiryDate to 0.
            this.utility.showShortCenteredToast(this.utility.getStringResource(R.string.x007_utility_str3905));
            isValid = false;
        } else if ((this.expiryType.equals("DATE")) && (this.expiryDate > 0L) && (this.utility.isNotBefore(this.expiryDate))) {
            // A date for which isNotBefore returns true is refused with the same message the date
            // picker uses.
            this.utility.showShortCenteredToast(this.activity.getResources().getString(R.string.x007_str88));
            isValid = false;
        } else {
            // Each token must be either a resolved entry (minSeq other than -1) or, when minSeq is
            // -1, a name matching the platform EMAIL_ADDRESS pattern; the first token failing its
            // rule shows a toast and ends the loop with checked false.
            if (recipientView.getObjects().size() > 0) {
                boolean checked = false;
                for (AccountSearch item : recipientView.getObjects()) {
                    String nick = item.getName();
                    long sequence = item.getMinSeq();
                    if (nick != null && sequence == -1L) {
                        Pattern patternEmailRFC2822 = Patterns.EMAIL_ADDRESS;
                        Matcher matcherEmailRFC2822 = patternEmailRFC2822.matcher(nick);
                        if (matcherEmailRFC2822.matches()) {
                            checked = true;
                        } else {
                            this.utility.showShortCenteredToast(this.utility.getStringResource(R.string.x007_utility_str48));
                            checked = false;
                            break;
                        }
                    } else if (sequence != -1L) {
                        // Tokens carrying a sequence came from the contact picker or the recent
                        // list and are accepted without a format check.
                        checked = true;
                    } else {
                        this.utility.showShortCenteredToast(this.utility.getStringResource(R.string.x007_utility_str42));
                        checked = false;
                        break;
                    }
                }
                // Duplicates are collected one line per repeat: tokens a, b, a give "a" once the
                // trailing newline is cut, shown under the duplicate-recipient heading. The user's
                // own id among the names is rejected next, and only then does the method return
                // the earlier result.
                if (checked) {
                    String str = "";
                    String myID = "";
                    try {
                        TransBoxApplication transBoxApplication = (TransBoxApplication) this.getApplicationContext();
                        myID = transBoxApplication.requireUserId();
                    } catch (Exception ignored) {
                    }
                    ArrayList<String> arrayList = new ArrayList<String>();
                    for (AccountSearch item : recipientView.getObjects()) {
                        if (arrayList.contains(item.getName())) {
                            str = str + item.getName() + "\n";
                        }
                        arrayList.add(item.getName());
                    }
                    if (!str.equals("")) {
                        str = str.substring(0, str.length() - 1);
                        str = activity.getResources().getString(R.string.x_boxing_duplicate_recipient) + "\n\n" + str;
                        showNotice(activity, str, null);
                        return false;
                    } else if (arrayList.contains(myID)) {
                        str = activity.getResources().getString(R.string.x_boxing_self_recipient) + "\n\n" + myID;
                        showNotice(activity, str, null);
                        return false;
                    } else {
                        return isValid;
                    }
                } else {
                    return checked;
                }
            }
        }
        return isValid;
    }

    /**
     * Both paths run validateSubmission and start sending only when it passes; with
     * autoFinishArmed set, a logged-out session is redirected first.
     */
    private void onSubmitClicked() {
        if (this.autoFinishArmed) {
            if (((TransBoxApplication) this.getApplicationContext()).isLoggedOut()) {
                this.openGotoScreen("FINISH_SELF");
            } else if (this.validateSubmission()) {
                startSending();
            }
        } else {
            if (this.validateSubmission()) {
                startSending();
            }
        }
    }

    /**
     * Releases resources with each step in its own try, so one failure does not skip the rest.
     * Temp files, video work directories, video caches and the temp dir are cleared only when
     * isFinishing is true; on recreation they are kept because the saved lists still point at
     * them. destroyed is raised before the cleanup in that case so late queue results are ignored.
     */
    @Override
    protected void onDestroy() {
        try { unregisterReceiver(finishReceiver); } catch (Exception ignored) { }

        // The thumbnail fields hold the most recently decoded image and video thumbnails, which
        // are recycled here.
        try { if (imageThumb != null) { imageThumb.recycle(); } } catch (Exception ignored) { }
        try { if (videoThumb != null) { videoThumb.recycle(); } } catch (Exception ignored) { }

        this.pictureChoose.release();

        // The queue is stopped and cancelled so entries still waiting do not run after the screen
        // is gone.
        try { this.queThread.stop(); } catch (Exception ignored) { }
        try { this.queThread.cancel(); } catch (Exception ignored) { }

        try {
            this.recipientAdapter.pictureLoader.destroy();
        } catch (Exception ignored) { }


        try {
            TransBoxApplication transBoxApplication = (TransBoxApplication) this.getApplicationContext();
            transBoxApplication.saveSelectedAddressList((Set) null);
        } catch (Exception ignored) {
        }

        boolean bFinish = true;
        try {
            bFinish = this.isFinishing();
        } catch (Exception ignored) {
        }
        // When the activity is being recreated rather than finished, the cleanup is skipped
        // entirely.
        if (bFinish) {
            this.destroyed = true;

            try {
                // Each deletion has its own try, so one missing or locked file does not stop
                // deletion of the rest.
                for (int i = 0; i < this.deleteFilePaths.size(); ++i) {
                    try {
                        utility.deleteFile(this.deleteFilePaths.get(i));
                    } catch (Exception ignored) { }
                }
            } catch (Exception ignored) { }

            com.zalriza.dkp.al.android.common.videopress.file.FileUtils.clearDirectories(this.activity);
            Utility.clearVideoCaches(this.activity);

            try {
                utility.clearTempDir();
            } catch (Exception ignored) { }
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Posts the dismissal to the UI thread so it can be called from onQueueResult and catch blocks
     * on any thread; an exception, for example when no dialog was ever created, is ignored.
     */
    private void dismissProgress() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    X007Activity.this.progressDialog.dismiss();
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Cancelling the progress dialog abandons the send: after 100 ms the dialog is dismissed and
     * the screen closed, regardless of which stage was running.
     */
    DialogInterface.OnCancelListener progressCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            X007Activity.this.handler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        X007Activity.this.dismissProgress();
                    } catch (Exception localException) {
                        localException.printStackTrace();
                    }
                    try {
                        X007Activity.this.finish();
                    } catch (Exception localException) {
                    }
                }
            }, 100L);
        }
    };

    /**
     * Shows the progress dialog with progressCancelListener, then enqueues the first stage; the
     * later stages are enqueued from onQueueResult only after each predecessor succeeds.
     */
    private void startSending() {
        this.progressDialog = XProgress.createProgress(this.activity,
                this.activity.getResources().getString(R.string.x007_str4067),
                "",
                false, true,
                this.progressCancelListener);

        requestBoxingToken();
    }

    /**
     * Stage 1. pendingStep is set before enqueueing so an error is reported as GET_BOXINGTOKEN.
     * The entry names this activity as target and GET_BOXINGTOKEN as action, the pair
     * onQueueResult matches on; an exception while enqueueing is swallowed.
     */
    private void requestBoxingToken() {
        this.pendingStep = "GET_BOXINGTOKEN";

        try {
            XQueThreadInfoObj localQueueObj = new XQueThreadInfoObj();
            localQueueObj.setTargetName("X007Activity");
            localQueueObj.setAction("GET_BOXINGTOKEN");
            localQueueObj.target = this;

            this.queThread.enqueue(localQueueObj);
        } catch (Exception ignored) {
        }
    }

    /**
     * Stage 2, enqueued only after stage 1 succeeded and set boxingToken and aesCrypt, which
     * createEncryptRequest uses.
     */
    private void requestEncrypt() {
        this.pendingStep = "ENCRYPT";

        try {
            XQueThreadInfoObj localQueueObj = new XQueThreadInfoObj();
            localQueueObj.setTargetName("X007Activity");
            localQueueObj.setAction("ENCRYPT");
            localQueueObj.target = this;

            this.queThread.enqueue(localQueueObj);
        } catch (Exception ignored) {
        }
    }

    /**
     * Stage 3, enqueued after the ENCRYPT response succeeded; createSetAuthRequest reads
     * boxingToken, aesCrypt, mandatoryKeys, expiryType and the recipient view.
     */
    private void requestSetAuth() {
        this.pendingStep = "SET_AUTH";

        try {
            XQueThreadInfoObj localQueueObj = new XQueThreadInfoObj();
            localQueueObj.setTargetName("X007Activity");
            localQueueObj.setAction("SET_AUTH");
            localQueueObj.target = this;

            this.queThread.enqueue(localQueueObj);
        } catch (Exception ignored) {
        }
    }

    /**
     * Compresses the first attached video into the compressed path reserved by addVideo. It
     * returns false when there is no video or any step throws, and otherwise whatever
     * MediaController reports.
     */
    public final boolean compressVideo(XQueThreadInfoObj queueObj) {
        boolean result = false;
        try {
            String paramVideoFile = this.videoFiles.get(0).getPath();
            String paramTargetFile = this.videoFiles.get(0).getCompressedPath();

            result = MediaController.getInstance().compressVideo(paramVideoFile, paramTargetFile);
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Server limits cached by the application and refreshed from GET_BOXINGTOKEN. serverImageSize
     * and serverPdfSize fill the two ENCRYPT size messages, serverVideoSize and serverAudioSize
     * the storage-full message, and serverBundleSize the lifetime message; serverPdfSize also
     * drives the per-type byte limits.
     */
    private long serverImageSize = 0L;
    private long serverPdfSize = 0L;
    private long serverVideoSize = 0L;
    private long serverAudioSize = 0L;
    private long serverBundleSize = 0L;

    /**
     * Builds the stage-1 request for the logged-in user name, asking for keys in
     * modulus-and-exponent form; its type matches the cast in the GET_BOXINGTOKEN branch of
     * onQueueResult.
     */
    public final RequestService01_0602_0 createTokenRequest(XQueThreadInfoObj queueObj) throws Exception {
        KeyFormType localKeyType = KeyFormType.MODULUS_N_EXPONENT;

        return new RequestService01_0602_0(((TransBoxApplication) getApplicationContext()).requireUserName(), localKeyType);
    }

    /**
     * Token from the stage-1 response (outputA), passed into both later requests.
     */
    private String boxingToken = "";
    /**
     * Content cipher created after stage 1. It encrypts the content in stage 2, and its key
     * material, obtained through RequestService01_0604_0.concat, is wrapped for every reader in
     * stage 3.
     */
    private AesCbcCrypt aesCrypt = null;
    /**
     * Content encryption type sent with every stage-2 request.
     */
    final BoxContentsEncryptType contentsEncryptType = BoxContentsEncryptType.AES256;

    /**
     * Wait dialog shown only while recipient tokens are being cleared.
     */
    private WaitDlg waitDialog = null;

    /**
     * Platform-dependent thresholds chosen in onCreate; createEncryptRequest compares file lengths
     * with the PDF, video and audio values.
     */
    private long imageByteLimit = 1024L * 1024L * 100L;
    private long cameraByteLimit = 1024L * 1024L * 100L;
    private long pdfStreamLimit = 1024L * 1024L * 100L;
    private long videoStreamLimit = 1024L * 1024L * 100L;
    private long audioStreamLimit = 1024L * 1024L * 100L;

    /**
     * Builds the stage-2 request for exactly one content item, chosen in priority order: non-empty
     * message text, else the single image, else the single PDF, video or audio file. It returns
     * null when none applies. Every branch encrypts with aesCrypt, and the in-memory branches pass
     * the hash of the ciphertext, not of the plaintext.
     */
    public final RequestService01_0603_0 createEncryptRequest(XQueThreadInfoObj queueObj) throws Exception {
        RequestService01_0603_0 localRequest = null;

        String sMessage = this.utility.getEditTextValue(this.activity, R.id.x007_messageinput);
        if ((sMessage != null) && (!sMessage.equals(""))) {
            byte[] messageBytes = sMessage.getBytes("utf-8");
            BoxContentsType localFileType = BoxContentsType.MESSAGE;
            byte[] encryptedMessage = this.aesCrypt.encrypt(messageBytes);
            // A shortened copy of the unencrypted message from shortenText goes in the last
            // argument slot, where the file branches put the file name.
            byte[] messagePreviewBytes = shortenText(sMessage).getBytes("utf-8");

            localRequest = new RequestService01_0603_0(boxingToken,
                    localFileType,
                    ShaCrypt.hash(encryptedMessage),
                    contentsEncryptType,
                    encryptedMessage,
                    null,
                    messagePreviewBytes);
        } else if (this.imageFiles.size() == 1) {
            // Only one image can be attached, so index 0 is the whole content.
            String localFilePath = this.imageFiles.get(0).getPath();
            File imageFile = new File(localFilePath);

            byte[] encryptedImage;
            // Images are re-encoded rather than sent as stored: decoded through decodeFileScaled
            // with 1000, rotated by EXIF and compressed to JPEG at quality 90. The bitmap is
            // recycled in finally even when encoding throws, and the JPEG bytes in encryptedImage
            // are what aesCrypt then encrypts.
            Bitmap localImage = BitmapUtil.decodeFileScaled(localFilePath, 1000);
            try {
                localImage = BitmapUtil.rotateByExif(localFilePath, localImage);
                encryptedImage = BitmapUtil.toJpegBytes(localImage, 90);
            } finally {
                if (localImage != null) {
                    try {
                        localImage.recycle();
                    } catch (Exception ignored) { }
                }
            }

            // The name of the file on disk travels as UTF-8 bytes next to the encrypted content.
            byte[] fileNameBytes = imageFile.getName().getBytes("utf-8");
            BoxContentsType localFileType = BoxContentsType.IMAGE;
            byte[] encryptedFile = this.aesCrypt.encrypt(encryptedImage);

            localRequest = new RequestService01_0603_0(boxingToken,
                    localFileType,
                    ShaCrypt.hash(encryptedFile),
                    contentsEncryptType,
                    encryptedFile,
                    null,
                    fileNameBytes);
        } else if (this.pdfFiles.size() == 1) {
            String localFilePath = this.pdfFiles.get(0).getPath();
            File fileObj = new File(localFilePath);

            // Files longer than pdfStreamLimit are encrypted file to file into a temp path, and
            // the request receives that path with a null hash; on API 23 and later that means
            // anything over 157286400 bytes. The temp file is deleted right after the request
            // object is constructed.
            if (fileObj.length() > this.pdfStreamLimit) {
                String tempEncryptedPath = this.utility.getTmpBinFilePath();

                byte[] fileNameBytes = fileObj.getName().getBytes("utf-8");
                BoxContentsType localFileType = BoxContentsType.PDF;
                this.aesCrypt.encryptFile(fileObj.getPath(), tempEncryptedPath);

                localRequest = new RequestService01_0603_0(boxingToken,
                        localFileType,
                        null,
                        contentsEncryptType,
                        tempEncryptedPath,
                        null,
                        fileNameBytes);

                this.utility.deleteFile(tempEncryptedPath);
            } else {
                // Files within the limit are read whole, encrypted in memory and hashed.
                byte[] fileData = FileUtil.readBytes(fileObj);

                byte[] fileNameBytes = fileObj.getName().getBytes("utf-8");
                BoxContentsType localFileType = BoxContentsType.PDF;
                byte[] encryptedFile = this.aesCrypt.encrypt(fileData);

                localRequest = new RequestService01_0603_0(boxingToken,
                        localFileType,
                        ShaCrypt.hash(encryptedFile),
                        contentsEncryptType,
                        encryptedFile,
                        null,
                        fileNameBytes);
            }
        } else if (this.videoFiles.size() == 1) {
            // Video follows the same two routes as PDF, split at videoStreamLimit, with content
            // type VIDEO.
            String localFilePath = this.videoFiles.get(0).getPath();
            File fileObj = new File(localFilePath);

            if (fileObj.length() > this.videoStreamLimit) {
                String tempEncryptedPath = this.utility.getTmpBinFilePath();

                byte[] fileNameBytes = fileObj.getName().getBytes("utf-8");
                BoxContentsType localFileType = BoxContentsType.VIDEO;
                this.aesCrypt.encryptFile(fileObj.getPath(), tempEncryptedPath);

                localRequest = new RequestService01_0603_0(boxingToken,
                        localFileType,
                        null,
                        contentsEncryptType,
                        tempEncryptedPath,
                        null,
                        fileNameBytes);

                this.utility.deleteFile(tempEncryptedPath);
            } else {
                byte[] fileData = FileUtil.readBytes(fileObj);

                byte[] fileNameBytes = fileObj.getName().getBytes("utf-8");
                BoxContentsType localFileType = BoxContentsType.VIDEO;

                byte[] encryptedFile = this.aesCrypt.encrypt(fileData);

                localRequest = new RequestService01_0603_0(boxingToken,
                        localFileType,
                        ShaCrypt.hash(encryptedFile),
                        contentsEncryptType,
                        encryptedFile,
                        null,
                        fileNameBytes);
            }
        } else if (this.audioFiles.size() == 1) {
            // Audio follows the same two routes, split at audioStreamLimit, with content type
            // AUDIO.
            String localFilePath = this.audioFiles.get(0).getPath();
            File fileObj = new File(localFilePath);

            if (fileObj.length() > this.audioStreamLimit) {
                String tempEncryptedPath = this.utility.getTmpBinFilePath();

                byte[] fileNameBytes = fileObj.getName().getBytes("utf-8");
                BoxContentsType localFileType = BoxContentsType.AUDIO;
                this.aesCrypt.encryptFile(fileObj.getPath(), tempEncryptedPath);

                localRequest = new RequestService01_0603_0(boxingToken,
                        localFileType,
                        null,
                        contentsEncryptType,
                        tempEncryptedPath,
                        null,
                        fileNameBytes);

                this.utility.deleteFile(tempEncryptedPath);
            } else {
                byte[] fileData = FileUtil.readBytes(fileObj);

                byte[] fileNameBytes = fileObj.getName().getBytes("utf-8");
                BoxContentsType localFileType = BoxContentsType.AUDIO;

                byte[] encryptedFile = this.aesCrypt.encrypt(fileData);

                localRequest = new RequestService01_0603_0(boxingToken,
                        localFileType,
                        ShaCrypt.hash(encryptedFile),
                        contentsEncryptType,
                        encryptedFile,
                        null,
                        fileNameBytes);
            }
        }
        // Null here means no message and no single attachment of any type.
        return localRequest;
    }

    /**
     * Mandatory key set from the stage-1 response (outputG); every entry receives its own wrapped
     * copy of the content key in stage 3.
     */
    private JSONArray mandatoryKeys = null;
    /**
     * Chosen expiry date, multiplied by 1000 before being passed to formatDate; 0 means no date
     * has been picked.
     */
    private long expiryDate = 0L;

    /**
     * Keywords of expanded tokens whose member lookup returned no accounts, one per line; shown as
     * a toast after stage 3 succeeds.
     */
    private String missingRecipients = "";

    /**
     * Builds stage 3: the content key is RSA-encrypted separately for the sender, for every
     * account name reached through the recipient tokens and for each mandatory key, and the
     * request carries these entries with the expiry settings and lock type. Names are gathered in
     * a HashSet, so someone named directly and also inside an expanded token gets one entry. A
     * recipient without a public key aborts the stage with an exception listing all such names;
     * empty lookups only produce a later warning.
     */
    public final RequestService01_0604_0 createSetAuthRequest(XQueThreadInfoObj queueObj) throws Exception {
        byte[] rawAesKey = RequestService01_0604_0.concat(this.aesCrypt);
        int lifeTimeMinute = 0;
        long lifeTimeDate = 0;
        boolean liveTimeFromNow = false;
        TB01App tb01App = ((TransBoxApplication) getApplicationContext()).getTB01App();

        BoxLockType localLockType = BoxLockType.LOCK;

        List<ViewerBoxKeyInfoForBoxing> viewerKeyJsonArray = new ArrayList<ViewerBoxKeyInfoForBoxing>();
        byte[] encryptedSecretKey;
        ViewerBoxKeyInfoForBoxing newViewerKeyObj;

        {
            // Sender entry first, wrapped with the sender's own public key. Its box and sequence
            // fields are empty or 0, and ownerType comes from parsing requireUserToken as an
            // integer code, so a non-numeric value throws and aborts the stage.
            AccountKey ownerAccountKey = tb01App.getKeyInfo(tb01App.getSession().userId);
            String requester = ownerAccountKey.getAccountName();
            PublicKey requesterPubKey = ownerAccountKey.getPublicKey();

            encryptedSecretKey = RsaEcbOaepWithSha256AndMgf1Padding.encrypt(rawAesKey, requesterPubKey);

            newViewerKeyObj = new ViewerBoxKeyInfoForBoxing();
            newViewerKeyObj.boxCode = null;
            newViewerKeyObj.boxSeq = 0L;
            newViewerKeyObj.contactSeq = 0L;
            newViewerKeyObj.keySeq = 0L;
            newViewerKeyObj.accountSeq = 0L;
            newViewerKeyObj.nickname = null;
            newViewerKeyObj.accountName = requester;
            newViewerKeyObj.memo = null;
            newViewerKeyObj.encryptType = EncryptType.RSA2048.getCode();
            newViewerKeyObj.encryptedKey = Base64.toBase64String(encryptedSecretKey);
            newViewerKeyObj.keyPath = null;
            newViewerKeyObj.ownerType = BoxKeyOwnerType.fromCode(Integer.parseInt(((TransBoxApplication) this.getApplicationContext()).requireUserToken()));
            viewerKeyJsonArray.add(newViewerKeyObj);
        }

        // Reset for this send so warnings from an earlier attempt are not repeated.
        this.missingRecipients = "";
        Set recipientset = new HashSet();
        this.selectedAccounts = new ArrayList<AccountSearch>();
        Iterator iterator = this.recipientView.getObjects().iterator();
        while (iterator.hasNext()) {
            AccountSearch accountSearch = (AccountSearch) iterator.next();

            // Tokens carrying a sequence are expanded through a member lookup with 10000 passed as
            // given. A token whose limit is the ALL code uses sequence 0 and type ALL, others use
            // their own minSeq and limit as sequence and type.
            if (accountSearch.getMinSeq() != -1L) {
                ContactGroupType localContactGroupType;
                long localContactGroupSeq;
                if (accountSearch.getLimit() == ContactGroupType.ALL.getCode()) {
                    localContactGroupSeq = 0L;
                    localContactGroupType = ContactGroupType.ALL;
                } else {
                    localContactGroupSeq = accountSearch.getMinSeq();
                    localContactGroupType = ContactGroupType.fromCode(accountSearch.getLimit());
                }

                RequestService01_0902_2 localRequest = new RequestService01_0902_2(((TransBoxApplication) this.getApplicationContext()).requireUserName(), -1L, -1L, 10000, null, localContactGroupSeq, localContactGroupType);

                // A failed lookup aborts the stage with x1_01_09_02_2_ followed by the server
                // code; an empty result appends the token's keyword to missingRecipients instead.
                if (!localRequest.jsonResult.isSuccess()) {
                    throw new Exception("x1_01_09_02_2_" + localRequest.jsonResult.code);
                }
                if (localRequest.accounts.size() > 0) {
                    for (int i = 0; i < localRequest.accounts.size(); ++i) {
                        recipientset.add(localRequest.accounts.get(i).getName());
                    }
                } else
                    this.missingRecipients = this.missingRecipients + accountSearch.getKeyword() + "\n";
            } else {
                // Tokens without a sequence, such as typed email addresses, are used by name
                // without a lookup.
                recipientset.add(accountSearch.getName());
            }

            // Every token, expanded or not, is kept for the recent-recipient list written after
            // success.
            this.selectedAccounts.add(accountSearch);
        }

        String missingUserIds = "";
        Iterator id = recipientset.iterator();
        while (id.hasNext()) {
            String email = (String) id.next();
            RequestService01_0204_0 request = new RequestService01_0204_0(((TransBoxApplication) this.getApplicationContext()).requireUserName(), email, KeyFormType.MODULUS_N_EXPONENT);

            // A null key response marks the name as missing; names collect one per line and are
            // reported together after the loop, so one attempt lists all of them.
            if (request.accountKeyJson == null) {
                missingUserIds = missingUserIds + email + "\n";
            } else {
                AccountPublicKey publicKeyInfo = request.getAccountPublicKey();

                newViewerKeyObj = new ViewerBoxKeyInfoForBoxing();

                newViewerKeyObj.accountSeq = publicKeyInfo.getKeySeq();
                newViewerKeyObj.ownerType = publicKeyInfo.getOwnerType();
                newViewerKeyObj.publicKey = publicKeyInfo.getPublicKey();

                newViewerKeyObj.boxCode = null;
                newViewerKeyObj.boxSeq = 0L;
                newViewerKeyObj.contactSeq = 0L;
                newViewerKeyObj.keySeq = 0L;
                newViewerKeyObj.encryptType = EncryptType.RSA2048.getCode();

                // Only the two member owner types are filled in here; the three other listed types
                // abort the whole stage, and any remaining type keeps the fields already set, with
                // accountName left unset.
                switch (newViewerKeyObj.ownerType) {
                    case NON_MEMBER:
                    case B2B_SA_ADK:
                    case B2B_DECRYPT_TREE:
                        throw new Exception("undefined case");
                    case B2C_MEMBER:
                    case B2B_MEMBER:
                        newViewerKeyObj.accountName = publicKeyInfo.getLabel();
                        newViewerKeyObj.nickname = null;
                        newViewerKeyObj.memo = null;
                        newViewerKeyObj.keyPath = null;
                        break;
                    default:
                        break;
                }

                // Each recipient gets the content key wrapped with its own public key,
                // Base64-encoded.
                encryptedSecretKey = RsaEcbOaepWithSha256AndMgf1Padding.encrypt(rawAesKey, newViewerKeyObj.publicKey);

                newViewerKeyObj.encryptedKey = Base64.toBase64String(encryptedSecretKey);
                viewerKeyJsonArray.add(newViewerKeyObj);
            }
        }

        // Thrown only after every name was tried; the message is the no-public-key text, a blank
        // line, then the missing names.
        if (missingUserIds.length() > 0) {
            String detailMsg = this.getResources().getString(R.string.x_boxing_no_public_key);

            throw new Exception(detailMsg + "\n\n" + missingUserIds);
        }

        {
            // Mandatory keys arrive as JSON objects and are parsed in modulus-and-exponent form;
            // box, sequence, nickname and memo fields are cleared as for recipients before the
            // wrapped key is attached.
            List<ViewerBoxKeyInfoForBoxing> mandatoryKeysJsonObj = new ArrayList<ViewerBoxKeyInfoForBoxing>();
            ViewerBoxKeyInfoForBoxing mandatoryKeyObj;
            JSONObject localObj;
            for (int i = 0; i < this.mandatoryKeys.length(); ++i) {
                localObj = this.mandatoryKeys.getJSONObject(i);
                mandatoryKeyObj = MandatoryKeySet.parseBoxKeyInfo(KeyFormType.MODULUS_N_EXPONENT, localObj);

                encryptedSecretKey = RsaEcbOaepWithSha256AndMgf1Padding.encrypt(rawAesKey, mandatoryKeyObj.publicKey);

                mandatoryKeyObj.boxCode = null;
                mandatoryKeyObj.boxSeq = 0L;
                mandatoryKeyObj.contactSeq = 0L;
                mandatoryKeyObj.keySeq = 0L;
                mandatoryKeyObj.nickname = null;
                mandatoryKeyObj.memo = null;
                mandatoryKeyObj.encryptType = EncryptType.RSA2048.getCode();
                mandatoryKeyObj.encryptedKey = Base64.toBase64String(encryptedSecretKey);
                mandatoryKeysJsonObj.add(mandatoryKeyObj);
            }

            // Expiry mapping: MANUAL sends no lifetime, 3DAY 4320 minutes (1440 x 3), 1DAY 1440,
            // 1HOUR 60, SOON only the from-now flag, and DATE the stored expiryDate; the unused
            // fields stay 0 or false.
            if (this.expiryType.equals("MANUAL")) {
            } else if (this.expiryType.equals("3DAY")) {
                lifeTimeMinute = 1440 * 3;
            } else if (this.expiryType.equals("1DAY")) {
                lifeTimeMinute = 1440;
            } else if (this.expiryType.equals("1HOUR")) {
                lifeTimeMinute = 60;
            } else if (this.expiryType.equals("SOON")) {
                liveTimeFromNow = true;
            } else if (this.expiryType.equals("DATE")) {
                lifeTimeDate = this.expiryDate;
            }

            // Lock type LOCK and the constant true are passed as given, together with both key
            // lists and the three expiry values.
            RequestService01_0604_0 localRequest = new RequestService01_0604_0(this.boxingToken, lifeTimeMinute, true, localLockType, viewerKeyJsonArray, liveTimeFromNow, mandatoryKeysJsonObj, lifeTimeDate);

            return localRequest;
        }
    }

    /**
     * Handles each finished queue entry and chains the pipeline: the token result starts ENCRYPT,
     * the ENCRYPT result starts SET_AUTH, and the SET_AUTH result completes the send. Each
     * failure, whether a client error, an unsuccessful response or a local limit check, becomes an
     * exception whose message reaches handleServerResult with pendingStep after the progress
     * dialog is dismissed.
     */
    public void onQueueResult(XQueThreadInfoObj QueueObj) {

        try {
            // Results arriving after a finishing onDestroy are dropped without any UI work.
            if (this.destroyed) {
                return;
            }
            // CLIENT_ERROR means the entry failed without a usable result; its error message is
            // rethrown into the shared catch.
            if (QueueObj.getStatus().equals("CLIENT_ERROR")) {
                this.dismissProgress();

                String msg = QueueObj.getError().getMessage();

                throw new Exception(msg);
            }

            // A failed stage-1 response is reported as x1_01_06_02_0_ followed by the server code.
            if (QueueObj.getTargetName().equals("X007Activity") && QueueObj.getAction().equals("GET_BOXINGTOKEN")) {
                RequestService01_0602_0 request = (RequestService01_0602_0) QueueObj.result;

                if (!request.result.isSuccess()) {
                    this.dismissProgress();

                    String msg = "x1_01_06_02_0_" + request.result.code;

                    throw new Exception(msg);
                }
                // Limits B to F are taken from the response when present and saved back to the
                // application; an empty value falls back to the cached one.
                this.boxingToken = request.outputA;

                if ((request.outputB != null) && (!request.outputB.equals(""))) {
                    this.serverImageSize = Long.parseLong(request.outputB);

                    ((TransBoxApplication) this.getApplicationContext()).saveBoxSizeMax(request.outputB);
                } else {
                    this.serverImageSize = Long.parseLong(((TransBoxApplication) this.getApplicationContext()).getBoxSizeMax());
                }

                if ((request.outputC != null) && (!request.outputC.equals(""))) {
                    this.serverPdfSize = Long.parseLong(request.outputC);

                    ((TransBoxApplication) this.getApplicationContext()).saveBoxDataSizeMax(request.outputC);


                    // A non-zero data-size limit updates the PDF, video and audio byte limits and
                    // texts here as well; the image and gallery limits are set only in onCreate.
                    if (this.serverPdfSize != 0L) {
                        this.pdfMaxBytes = this.serverPdfSize;
                        this.pdfMaxBytesText = FileUtils.byteCountToDisplaySize(this.serverPdfSize);

                        this.videoMaxBytes = this.serverPdfSize;
                        this.videoMaxBytesText = FileUtils.byteCountToDisplaySize(this.serverPdfSize);

                        this.audioMaxBytes = this.serverPdfSize;
                        this.audioMaxBytesText = FileUtils.byteCountToDisplaySize(this.serverPdfSize);
                    }


                } else {
                    this.serverPdfSize = Long.parseLong(((TransBoxApplication) this.getApplicationContext()).getBoxDataSizeMax());
                }

                if ((request.outputD != null) && (!request.outputD.equals(""))) {
                    this.serverVideoSize = Long.parseLong(request.outputD);

                    ((TransBoxApplication) this.getApplicationContext()).saveStorageSizeMax(request.outputD);
                } else {
                    this.serverVideoSize = Long.parseLong(((TransBoxApplication) this.getApplicationContext()).getStorageSizeMax());
                }

                if ((request.outputE != null) && (!request.outputE.equals(""))) {
                    this.serverAudioSize = Long.parseLong(request.outputE);

                    ((TransBoxApplication) this.getApplicationContext()).saveStorageSizeUse(request.outputE);
                } else {
                    this.serverAudioSize = Long.parseLong(((TransBoxApplication) this.getApplicationContext()).getStorageSizeUse());
                }

                if ((request.outputF != null) && (!request.outputF.equals(""))) {
                    this.serverBundleSize = Long.parseLong(request.outputF);

                    ((TransBoxApplication) this.getApplicationContext()).saveBoxLifeTimeMinuteMax(request.outputF);
                } else {
                    this.serverBundleSize = Long.parseLong(((TransBoxApplication) this.getApplicationContext()).getBoxLifeTimeMinuteMax());
                }

                // Storage check before any content is sent: when both values are non-zero and
                // serverAudioSize has reached serverVideoSize, the send stops with the
                // storage-full message. For example 1073741824 and 1073741824 fill it with "1 GB"
                // and "1 GB".
                if ((this.serverAudioSize != 0L) && (this.serverVideoSize != 0L) && (this.serverAudioSize >= this.serverVideoSize)) {
                    this.dismissProgress();

                    String[] sizes = {String.valueOf(FileUtils.byteCountToDisplaySize(this.serverVideoSize)), String.valueOf(FileUtils.byteCountToDisplaySize(this.serverAudioSize))};
                    String msg = ResourceStringUtil.replacePlaceholders(this.activity.getResources().getString(R.string.x_boxing_storage_full), sizes);

                    throw new Exception(msg);
                }

                // Cipher and mandatory keys are taken before stage 2 is enqueued because both
                // later requests read them.
                this.aesCrypt = createCipher();
                this.mandatoryKeys = request.outputG;

                this.requestEncrypt();
            } else if (QueueObj.getTargetName().equals("X007Activity") && QueueObj.getAction().equals("VIDEO_COMPRESS")) {
                // compression results are not handled on this screen
            } else if (QueueObj.getTargetName().equals("X007Activity") && QueueObj.getAction().equals("ENCRYPT")) {
                // Stage-2 response; the cast matches createEncryptRequest's return type.
                RequestService01_0603_0 request = (RequestService01_0603_0) QueueObj.result;

                if (!request.result.isSuccess()) {
                    this.dismissProgress();

                    // The temp encryption path is deleted on failure. Code W01060302 shows the
                    // box-size message with serverImageSize, W01060303 the data-size message with
                    // serverPdfSize, both through byteCountToDisplaySize; any other code is
                    // reported as x1_01_06_03_0_ plus the code.
                    this.utility.deleteFile(this.utility.getTmpBinFilePath());

                    if ((request.result.code != null) && (request.result.code.equals("W01060302"))) {
                        String[] sizes = {FileUtils.byteCountToDisplaySize(this.serverImageSize)};
                        String msg = ResourceStringUtil.replacePlaceholders(this.activity.getResources().getString(R.string.x_boxing_box_size_over), sizes);

                        throw new Exception(msg);
                    }
                    if ((request.result.code != null) && (request.result.code.equals("W01060303"))) {
                        String[] sizes = {FileUtils.byteCountToDisplaySize(this.serverPdfSize)};
                        String msg = ResourceStringUtil.replacePlaceholders(this.activity.getResources().getString(R.string.x_boxing_data_size_over), sizes);

                        throw new Exception(msg);
                    }
                    String msg = "x1_01_06_03_0_" + request.result.code;

                    throw new Exception(msg);
                }

                // Only a successful stage 2 starts stage 3.
                this.requestSetAuth();
            } else if (QueueObj.getTargetName().equals("X007Activity") && QueueObj.getAction().equals("SET_AUTH")) {
                // Stage-3 response; the cast matches createSetAuthRequest's return type.
                RequestService01_0604_0 request = (RequestService01_0604_0) QueueObj.result;

                if (!request.result.isSuccess()) {
                    this.dismissProgress();

                    this.utility.deleteFile(this.utility.getTmpBinFilePath());

                    // Codes W01060403 and W01060406 show the storage-full message, W01060404 the
                    // lifetime message with serverBundleSize formatted by formatDaysHours, and any
                    // other code x1_01_06_04_0_ plus the code.
                    if ((request.result.code != null) && ((request.result.code.equals("W01060403")) || (request.result.code.equals("W01060406")))) {
                        String[] sizes = {String.valueOf(FileUtils.byteCountToDisplaySize(this.serverVideoSize)), String.valueOf(FileUtils.byteCountToDisplaySize(this.serverAudioSize))};
                        String msg = ResourceStringUtil.replacePlaceholders(this.activity.getResources().getString(R.string.x_boxing_storage_full), sizes);

                        throw new Exception(msg);
                    }
                    if ((request.result.code != null) && (request.result.code.equals("W01060404"))) {
                        String[] lifeTimes = {this.utility.formatDaysHours(this.serverBundleSize)};
                        String msg = ResourceStringUtil.replacePlaceholders(this.activity.getResources().getString(R.string.x_boxing_lifetime_over), lifeTimes);

                        throw new Exception(msg);
                    }
                    String msg = "x1_01_06_04_0_" + request.result.code;

                    throw new Exception(msg);
                }

                // Updated storage values from the response are cached in the application for later
                // screens.
                if ((request.outputD != null) && (!request.outputD.equals(""))) {
                    ((TransBoxApplication) this.getApplicationContext()).saveStorageSizeMax(request.outputD);
                }
                if ((request.outputE != null) && (!request.outputE.equals(""))) {
                    ((TransBoxApplication) this.getApplicationContext()).saveStorageSizeUse(request.outputE);
                }

                // The empty-lookup warning is posted to the main looper so the toast is shown on
                // the UI thread whichever thread delivers this result.
                if ((this.missingRecipients != null) && (!this.missingRecipients.equals(""))) {
                    final String msg = this.missingRecipients;

                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                X007Activity.this.utility.showShortCenteredToast(X007Activity.this.activity.getResources().getString(R.string.x_boxing_group_empty) + "\n" + msg);
                            } catch (Exception localException) {
                                localException.printStackTrace();
                            }
                        }
                    });
                }

                // Recent recipients are replaced with this send's tokens; initRecipients adds them
                // as tokens on the next fresh start.
                ArrayList<Object> list = new ArrayList<Object>();
                Iterator iterator = this.selectedAccounts.iterator();
                while (iterator.hasNext()) {
                    AccountSearch localObj = (AccountSearch) iterator.next();
                    list.add((Object) localObj);
                }
                this.tinyDb.putListObject(Constant.RECENT_RECIPIENTS, list);

                // The expiry is remembered in the same single-string form onSaveInstanceState
                // uses, which initExpiry decodes.
                if ((this.expiryType.equals("DATE")) && (this.expiryDate >= 0L)) {
                    this.tinyDb.putString(Constant.LIFE_END_TYPE, String.valueOf(this.expiryDate));
                } else {
                    this.tinyDb.putString(Constant.LIFE_END_TYPE, this.expiryType);
                }

                // Broadcast with TYPE MANAGE_INSERT_ONE on this action string, announcing the new
                // box to any receiver registered for it.
                Intent intent = new Intent();
                intent.setAction("com.zalriza.dkp.al.android.each.receiver.x.manage");
                intent.putExtra("TYPE", "MANAGE_INSERT_ONE");
                sendBroadcast(intent);

                // Opens X005Activity with outputA as the box code; the progress dialog is
                // dismissed and this screen closed one second later.
                Intent intent1 = new Intent(this.activity, X005Activity.class).addFlags(67108864);
                intent1.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", request.outputA);
                startActivity(intent1);

                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            X007Activity.this.dismissProgress();
                        } catch (Exception localException) {
                            localException.printStackTrace();
                        }
                        try {
                            X007Activity.this.finish();
                        } catch (Exception localException) {
                            localException.printStackTrace();
                        }
                    }
                }, 1000L);
            }
        } catch (Exception e) {
            // Single error exit for every stage: the progress dialog is closed and the message
            // handed on with the stage name.
            e.printStackTrace();

            this.dismissProgress();

            handleServerResult(this.activity, "X007Activity", this.pendingStep, e.getMessage());
        }
    }

    /**
     * Text-message area, shown only in MESSAGES mode or for a shared text.
     */
    private RelativeLayout messageLayout = null;
    private EditText messageInput = null;
    private ImageButton clearButton = null;

    private RelativeLayout attachLayout = null;

    /**
     * Token input holding recipients as AccountSearch objects; bound in initRecipients or
     * initRecipientsSafe.
     */
    private ContactsCompletionView recipientView = null;
    /**
     * Suggestion adapter for the token input; its picture loader is destroyed in onDestroy.
     */
    private AutoCompleteAdapter recipientAdapter = null;

    private RelativeLayout expiryLayout = null;
    private TextView expiryText = null;

    private Button sendButton = null;

    /**
     * Expiry choice: MANUAL, 3DAY, 1DAY, 1HOUR, SOON or DATE; after a restore it can briefly hold
     * a numeric string until restoreExpiry converts it.
     */
    private String expiryType = "MANUAL";

    /**
     * Six-option popup whose listeners call setExpiryType with the matching name after 50 ms; the
     * labels are the same strings setExpiryType and initExpiry show. Cancel handlers are empty, so
     * cancelling keeps the current choice.
     */
    private void showExpiryDialog() {
        PopupSelect popupSelect = new PopupSelect(this.activity, this.getResources().getString(R.string.x007_popupselect_str3907), this.getResources().getString(R.string.x007_popupselect_str3904), this.getResources().getString(R.string.x007_popupselect_str3902), this.getResources().getString(R.string.x007_popupselect_str3903), this.getResources().getString(R.string.x007_popupselect_str3908), this.getResources().getString(R.string.x007_utility_str3905), "", "", "", "");

        popupSelect.setSelect1Listener(new PopupSelect.OnClickListenerSelect1Tv() {
            public void onClickSelect1Tv() {
                X007Activity.this.handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            X007Activity.this.setExpiryType("MANUAL");
                        } catch (Exception localException) {
                            localException.printStackTrace();
                        }
                    }
                }, 50L);
            }
        });
        popupSelect.setSelect2Listener(new PopupSelect.OnClickListenerSelect2Tv() {
            public void onClickSelect2Tv() {
                X007Activity.this.handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            X007Activity.this.setExpiryType("3DAY");
                        } catch (Exception localException) {
                            localException.printStackTrace();
                        }
                    }
                }, 50L);
            }
        });
        popupSelect.setSelect3Listener(new PopupSelect.OnClickListenerSelect3Tv() {
            public void onClickSelect3Tv() {
                X007Activity.this.handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            X007Activity.this.setExpiryType("1DAY");
                        } catch (Exception localException) {
                            localException.printStackTrace();
                        }
                    }
                }, 50L);
            }
        });
        popupSelect.setSelect4Listener(new PopupSelect.OnClickListenerSelect4Tv() {
            public void onClickSelect4Tv() {
                X007Activity.this.handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            X007Activity.this.setExpiryType("1HOUR");
                        } catch (Exception localException) {
                            localException.printStackTrace();
                        }
                    }
                }, 50L);
            }
        });
        popupSelect.setSelect5Listener(new PopupSelect.OnClickListenerSelect5Tv() {
            public void onClickSelect5Tv() {
                X007Activity.this.handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            X007Activity.this.setExpiryType("SOON");
                        } catch (Exception localException) {
                            localException.printStackTrace();
                        }
                    }
                }, 50L);
            }
        });
        popupSelect.setSelect6Listener(new PopupSelect.OnClickListenerSelect6Tv() {
            public void onClickSelect6Tv() {
                X007Activity.this.handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            X007Activity.this.setExpiryType("DATE");
                        } catch (Exception localException) {
                            localException.printStackTrace();
                        }
                    }
                }, 50L);
            }
        });
        popupSelect.setCancelListener(new PopupSelect.OnClickListenerCancelBt() {
            public void onClickCancelBt() {
            }
        });
        popupSelect.setCancelable(false);
        popupSelect.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface paramAnonymousDialogInterface) {
            }
        });
        popupSelect.show();
    }

    /**
     * Stores the type and shows its label for the five fixed choices. DATE only opens the date
     * picker, which sets type, date and label itself once a date is accepted, so choosing DATE and
     * then cancelling the picker keeps the previous choice.
     */
    private void setExpiryType(String paramString) {
        if (paramString.equals("MANUAL")) {
            this.expiryType = paramString;

            this.expiryText.setText(this.getResources().getString(R.string.x007_popupselect_str3907));
        } else if (paramString.equals("3DAY")) {
            this.expiryType = paramString;

            this.expiryText.setText(this.getResources().getString(R.string.x007_popupselect_str3904));
        } else if (paramString.equals("1DAY")) {
            this.expiryType = paramString;

            this.expiryText.setText(this.getResources().getString(R.string.x007_popupselect_str3902));
        } else if (paramString.equals("1HOUR")) {
            this.expiryType = paramString;

            this.expiryText.setText(this.getResources().getString(R.string.x007_popupselect_str3903));
        } else if (paramString.equals("SOON")) {
            this.expiryType = paramString;

            this.expiryText.setText(this.getResources().getString(R.string.x007_popupselect_str3908));
        } else if (paramString.equals("DATE")) {
            showDatePicker();
        }
    }

    /**
     * Opens on today's date. Calendar.MONTH and the picker's month are both 0-based, so the
     * listener passes its month unchanged to ymdToUnixTime. A date for which isNotBefore is true
     * only shows a toast; otherwise type DATE, the date and its formatted label are set together.
     */
    private void showDatePicker() {
        Calendar localCalendar = Calendar.getInstance();
        int year = localCalendar.get(Calendar.YEAR);
        int month = localCalendar.get(Calendar.MONTH);
        int day = localCalendar.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(this.activity, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker paramAnonymousDatePicker, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3) {
                long dateUnix = X007Activity.this.utility.ymdToUnixTime(paramAnonymousInt1, paramAnonymousInt2, paramAnonymousInt3);
                if (X007Activity.this.utility.isNotBefore(dateUnix)) {
                    X007Activity.this.utility.showShortCenteredToast(X007Activity.this.activity.getResources().getString(R.string.x007_str88));
                } else {
                    X007Activity.this.expiryType = "DATE";
                    X007Activity.this.expiryDate = dateUnix;

                    X007Activity.this.expiryText.setText(((TransBoxApplication) X007Activity.this.getApplicationContext()).formatDate(X007Activity.this.expiryDate * 1000L));
                }
            }
        }, year, month, day).show();
    }

    /**
     * Raised in onCreate when restoring; the first automatic launch path that sees it clears it
     * and skips opening a picker or popup.
     */
    boolean restoringState = false;

    /**
     * Binds the recipient field for a fresh start: duplicates refused, suggestions from
     * AutoCompleteAdapter, and tapping a token selects it. Losing focus empties the suggestion
     * list. Recent recipients saved by the last successful send are then added as tokens on the UI
     * thread.
     */
    private void initRecipients() throws Exception {
        this.recipientView = (ContactsCompletionView) findViewById(R.id.x007_recipientview);
        this.recipientView.allowDuplicates(false);

        this.recipientAdapter = new AutoCompleteAdapter(this, R.layout.x007_recipientadapter);
        this.recipientView.setAdapter(this.recipientAdapter);

        this.recipientView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);

        this.recipientView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View paramAnonymousView, boolean paramAnonymousBoolean) {
                if (!paramAnonymousBoolean) {
                    X007Activity.this.activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                X007Activity.this.recipientAdapter.results = new ArrayList<AccountSearch>();
                            } catch (Exception localException) {
                            }
                        }
                    });
                }
            }
        });

        // While a finger is down the parent may not intercept, so the token field can scroll
        // itself; the view's own onTouchEvent is called directly and true is returned, consuming
        // the event.
        this.recipientView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent) {
                switch (paramAnonymousMotionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        paramAnonymousView.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        paramAnonymousView.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    default:
                        break;
                }
                paramAnonymousView.onTouchEvent(paramAnonymousMotionEvent);
                return true;
            }
        });

        // Recents are copied into a fresh list before being added; a read or add failure is
        // ignored and leaves the field with whatever tokens were added so far.
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    ArrayList<Object> arrayList = X007Activity.this.tinyDb.getListObject(Constant.RECENT_RECIPIENTS, AccountSearch.class);
                    ArrayList listCopy = new ArrayList();
                    Iterator iterator = arrayList.iterator();
                    while (iterator.hasNext()) {
                        AccountSearch localObj = (AccountSearch) iterator.next();
                        listCopy.add(localObj);

                    }
                    if (listCopy.size() > 0) {
                        for (int i = 0; i < listCopy.size(); i++) {
                            AccountSearch accountSearch = (AccountSearch) listCopy.get(i);
                            X007Activity.this.recipientView.addObject(accountSearch);
                        }
                    }
                } catch (Exception localException) {
                }

            }
        });
    }

    /**
     * Restores the last used expiry from TinyDB. Type names map to their labels with date 0; a
     * plain DATE shows the date prompt and fails validation until a date is picked; any other
     * non-empty value is read as the date itself, so "12345" becomes DATE with expiryDate 12345. A
     * null or empty value keeps MANUAL.
     */
    private void initExpiry() {
        this.expiryLayout = (RelativeLayout) this.activity.findViewById(R.id.x007_expirylayout);
        this.expiryLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                X007Activity.this.showExpiryDialog();
            }
        });
        this.expiryText = (TextView) this.activity.findViewById(R.id.x007_expirytext);

        String savedExpireType = this.tinyDb.getString(Constant.LIFE_END_TYPE);
        if (savedExpireType != null) {
            if (savedExpireType.equals("MANUAL")) {
                this.expiryType = savedExpireType;
                this.expiryDate = 0L;

                this.expiryText.setText(this.getResources().getString(R.string.x007_popupselect_str3907));
            } else if (savedExpireType.equals("3DAY")) {
                this.expiryType = savedExpireType;
                this.expiryDate = 0L;

                this.expiryText.setText(this.getResources().getString(R.string.x007_popupselect_str3904));
            } else if (savedExpireType.equals("1DAY")) {
                this.expiryType = savedExpireType;
                this.expiryDate = 0L;

                this.expiryText.setText(this.getResources().getString(R.string.x007_popupselect_str3902));
            } else if (savedExpireType.equals("1HOUR")) {
                this.expiryType = savedExpireType;
                this.expiryDate = 0L;

                this.expiryText.setText(this.getResources().getString(R.string.x007_popupselect_str3903));
            } else if (savedExpireType.equals("SOON")) {
                this.expiryType = savedExpireType;
                this.expiryDate = 0L;

                this.expiryText.setText(this.getResources().getString(R.string.x007_popupselect_str3908));
            } else if (savedExpireType.equals("DATE")) {
                this.expiryType = savedExpireType;
                this.expiryDate = 0L;

                this.expiryText.setText(this.getResources().getString(R.string.x007_utility_str3905));
            } else if (!savedExpireType.equals("")) {
                this.expiryType = "DATE";
                this.expiryDate = Long.parseLong(savedExpireType);

                this.expiryText.setText(((TransBoxApplication) this.getApplicationContext()).formatDate(this.expiryDate * 1000L));
            }
        }
    }

    /**
     * Turns the application's selected-address set from the contact picker into tokens. Entries
     * containing the separator string after position 0 are split into name, minSeq and limit:
     * name, separator, 15, separator, 2 gives minSeq 15 and limit 2, with the name also used as
     * keyword. Other entries become name-only tokens, and any parse error silently ends the loop.
     */
    private void addPickedRecipients() {
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Set<String> pickedSet = ((TransBoxApplication) X007Activity.this.getApplicationContext()).getSelectedAddressList();
                    if (pickedSet != null) {
                        for (String picked : pickedSet) {
                            AccountSearch accountSearch;
                            if (picked.lastIndexOf("ReikeqwsadiwQsaxaEndUasW") > 0) {
                                String[] parts = picked.split("ReikeqwsadiwQsaxaEndUasW");
                                accountSearch = new AccountSearch();
                                accountSearch.setName(parts[0]);
                                accountSearch.setKeyword(parts[0]);
                                accountSearch.setMinSeq(Long.parseLong(parts[1]));
                                accountSearch.setLimit(Integer.parseInt(parts[2]));
                            } else {
                                accountSearch = new AccountSearch();
                                accountSearch.setName(picked);
                            }
                            X007Activity.this.recipientView.addObject(accountSearch);
                        }
                    }
                } catch (Exception localException) {
                }
            }
        });
    }

    /**
     * Mode read from the launching intent under EncrytionType; null or empty means no fixed mode.
     */
    private String encryptionType = null;

    ImageView imageAttachButton = null;
    ImageView galleryButton = null;
    ImageView pdfButton = null;
    ImageView videoButton = null;
    ImageView audioButton = null;

    /**
     * Action to resume after a storage permission prompt; read only in the storage branch of
     * onRequestPermissionsResult.
     */
    String pendingAction = "";
    /**
     * Image path from a share launch, kept so handleSharedImage can run again after storage
     * permission is granted.
     */
    String sharedImagePath = "";

    /**
     * Starts the system camera under request 2, writing to pictureChoose's output URI. It skips
     * once when restoring and rechecks the image count; when ensurePermission returns false it
     * records PICTURE and waits, and the camera-and-storage permission callback calls this method
     * again. A missing camera app is ignored.
     */
    private void takePhoto() {
        try {
            if (this.restoringState) {
                this.restoringState = false;

                return;
            }

            if (this.imageFiles.size() >= this.imageMaxCount) {
                showImageLimitNotice();
            } else if (ensurePermission(cameraStorageRequestCode)) {
                try {
                    ((TransBoxApplication) getApplicationContext()).getEasyBox().skipNextShow();
                } catch (Exception localException2) {
                }

                Intent startCameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                startCameraIntent.putExtra("output", this.pictureChoose.getOutputUri());
                startCameraIntent.putExtra("return-data", true);

                startActivityForResult(startCameraIntent, 2);
            } else {
                this.pendingAction = "PICTURE";
            }
        } catch (ActivityNotFoundException localActivityNotFoundException) {
        }
    }

    /**
     * Opens the multi-select gallery with the remaining room as its limit: imageMaxCount 1 and no
     * images gives 1. Without storage permission GALLERY is recorded for the permission callback.
     */
    private void pickGalleryImages() {
        if (this.restoringState) {
            this.restoringState = false;

            return;
        }
        boolean shouldSubmit = ensurePermission(storageRequestCode);
        if (shouldSubmit) {
            Intent intent = new Intent(activity, MultiSelectGalleryListActivity.class);
            intent.putExtra("SELECT_COUNT_LIMIT",  imageMaxCount - imageFiles.size());

            startActivityForResult(intent, 100);
        } else {
            this.pendingAction = "GALLERY";
        }
    }

    /**
     * Opens the file chooser with the .MP3_B kind string, answered on request 105; without
     * permission MUSIC is recorded.
     */
    private void pickAudioFile() {
        if (this.restoringState) {
            this.restoringState = false;

            return;
        }
        boolean shouldSubmit = ensurePermission(storageRequestCode);
        if (shouldSubmit) {
            Intent intent = new Intent(activity, FileChooserActivity.class);
            intent.putExtra("INTENT_KEY_FILE_KIND_EXTEND", ".MP3_B");

            startActivityForResult(intent, 105);
        } else {
            this.pendingAction = "MUSIC";
        }
    }

    /**
     * Opens the file chooser for .PDF, answered on request 103; without permission PDF is
     * recorded.
     */
    private void pickPdfFile() {
        if (this.restoringState) {
            this.restoringState = false;

            return;
        }
        boolean shouldSubmit = ensurePermission(storageRequestCode);
        if (shouldSubmit) {
            Intent intent = new Intent(activity, FileChooserActivity.class);
            intent.putExtra("INTENT_KEY_FILE_KIND_EXTEND", ".PDF");

            startActivityForResult(intent, 103);
        } else {
            this.pendingAction = "PDF";
        }
    }

    /**
     * Configures the in-app recorder to save into the video camera directory, back camera first,
     * retries allowed and no auto-submit, and starts it with request 7176. Maximum length depends
     * on platform level: 180 s on API 23 and up, 120 s on 21 and 22, 60 s on 19 and 20, 30 s
     * below; the quality value is 4 from API 19 and 0 below.
     */
    private void recordVideo() {
        boolean shouldSubmit = ensurePermission(cameraAudioStorageRequestCode);
        if (shouldSubmit) {
            com.zalriza.dkp.al.android.common.videopress.file.FileUtils.createDirectories(this.activity);

            File localFile = this.utility.getVideoCameraDir();
            MaterialCamera materialCamera = new MaterialCamera(this.activity);
            materialCamera.setSaveDir(localFile);
            materialCamera.setShowPortraitWarning(false);
            materialCamera.setAllowRetry(true);
            materialCamera.setDefaultToFrontFacing(false);
            materialCamera.setAllowRetry(true);
            materialCamera.setAutoSubmit(false);
            materialCamera.setLabelRes(R.string.sc00a_materialcamera_str1040);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                materialCamera.setMaxDuration(180.0f);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                materialCamera.setMaxDuration(120.0f);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                materialCamera.setMaxDuration(60.0f);
            } else {
                materialCamera.setMaxDuration(30.0f);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                materialCamera.setQuality(4);
            } else {
                materialCamera.setQuality(0);
            }
            materialCamera.start(7176);
        } else {
            this.pendingAction = "VIDEORECORD";
        }
    }

    /**
     * Opens the system picker for external video media under request 4; onActivityResult resolves
     * the returned content URI to a path.
     */
    private void pickVideoFile() {
        boolean shouldSubmit = ensurePermission(storageRequestCode);
        if (shouldSubmit) {
            com.zalriza.dkp.al.android.common.videopress.file.FileUtils.createDirectories(this.activity);

            try {
                getApp().getEasyBox().skipNextShow();
            } catch (Exception localException3) {
            }
            startActivityForResult(new Intent("android.intent.action.PICK", MediaStore.Video.Media.EXTERNAL_CONTENT_URI), 4);
        } else {
            this.pendingAction = "VIDEOSELECT";
        }
    }

    /**
     * Attaches the shared image once storage access is confirmed and switches to the photo layout;
     * without permission it records SHAREIMAGE so the storage callback repeats this call.
     */
    private void handleSharedImage() {
        boolean shouldSubmit = ensurePermission(storageRequestCode);

        if (shouldSubmit) {
            List<String> localArrayList10 = new ArrayList<String>();
            localArrayList10.add(this.sharedImagePath);

            addImages(localArrayList10);
            this.updateButtonStates();

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            this.messageLayout.setVisibility(View.GONE);

            this.attachLayout.setVisibility(View.VISIBLE);

            this.pdfButton.setVisibility(View.GONE);
            this.videoButton.setVisibility(View.GONE);
            this.audioButton.setVisibility(View.GONE);
        } else {
            this.pendingAction = "SHAREIMAGE";
        }
    }

    /**
     * Resumes or ends the action that asked for permission, chosen by request code. If everything
     * needed is now granted the action is retried. Otherwise each denied permission is classified:
     * if the system would show a rationale, or would not but cameraRationaleShown is set, it
     * counts as refused and a notice closes the screen; otherwise it counts as askable and
     * showPermissionQuestion is used. From here on the camera, audio and storage booleans mean
     * refused, not granted.
     */
    @Override
    public void onRequestPermissionsResult(int paramInt, String[] paramArrayOfString, int[] paramArrayOfInt) {
        boolean cameraPermission;
        boolean storagePermission;
        boolean AudioPermission;
        boolean shouldRequest1, shouldRequest2, shouldRequest3;
        try {
            getApp().getEasyBox().unlockShow();
        } catch (Exception localException11) {
        }
        try {
            getApp().getEasyBox().unlockShow();
        } catch (Exception localException13) {
        }

        if (this.cameraAudioStorageRequestCode == paramInt) {
            cameraPermission = ContextCompat.checkSelfPermission(this.activity, "android.permission.CAMERA") == 0;
            AudioPermission = ContextCompat.checkSelfPermission(this.activity, "android.permission.RECORD_AUDIO") == 0;
            storagePermission = ContextCompat.checkSelfPermission(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE") == 0;

            // Video recording needs camera, microphone and storage together; 0 from
            // checkSelfPermission is PERMISSION_GRANTED.
            if ((cameraPermission) && (AudioPermission) && (storagePermission)) {
                recordVideo();
            } else {
                cameraPermission = false;
                shouldRequest1 = false;

                AudioPermission = false;
                shouldRequest2 = false;

                storagePermission = false;
                shouldRequest3 = false;

                for (String s: paramArrayOfString) {
                    if ((s != null) && (s.equals("android.permission.CAMERA"))) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, s)) {
                            if (ActivityCompat.checkSelfPermission(this, s) == 0) {
                                continue;
                            }
                            if (cameraRationaleShown) {
                                cameraPermission = true;
                            } else {
                                shouldRequest1 = true;
                            }
                        } else {
                            cameraPermission = true;
                        }
                    } else if ((s != null) && (s.equals("android.permission.RECORD_AUDIO"))) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, s)) {
                            if (ActivityCompat.checkSelfPermission(this, s) == 0) {
                                continue;
                            }
                            if (cameraRationaleShown) {
                                AudioPermission = true;
                            } else {
                                shouldRequest2 = true;
                            }
                        } else {
                            AudioPermission = true;
                        }
                    } else if ((s != null) && (s.equals("android.permission.WRITE_EXTERNAL_STORAGE"))) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, s)) {
                            if (ActivityCompat.checkSelfPermission(this, s) == 0) {
                                continue;
                            }
                            if (cameraRationaleShown) {
                                storagePermission = true;
                            } else {
                                shouldRequest3 = true;
                            }
                        } else {
                            storagePermission = true;
                        }
                    }
                }
                // Refused combinations are checked first, each with its own notice that closes the
                // screen on dismiss; askable combinations follow and show a question instead. When
                // no permission falls in either group nothing further happens.
                if ((cameraPermission) && (AudioPermission) && (storagePermission)) {
                    String notice = this.getResources().getString(R.string.sc00a_str925);
                    showNotice(this, notice, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            X007Activity.this.finish();
                        }
                    });
                    return;
                }
                if ((cameraPermission) && (AudioPermission) && (!storagePermission)) {
                    String notice = this.getResources().getString(R.string.sc00a_str924);
                    showNotice(this, notice, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            X007Activity.this.finish();
                        }
                    });
                    return;
                }
                if ((cameraPermission) && (!AudioPermission) && (storagePermission)) {
                    String notice = this.getResources().getString(R.string.sc00a_str922);
                    showNotice(this, notice, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            X007Activity.this.finish();
                        }
                    });
                    return;
                }
                if ((cameraPermission) && (!AudioPermission) && (!storagePermission)) {
                    String notice = this.getResources().getString(R.string.sc00a_str921);
                    showNotice(this, notice, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            X007Activity.this.finish();
                        }
                    });
                    return;
                }
                if ((!cameraPermission) && (AudioPermission) && (storagePermission)) {
                    String notice = this.getResources().getString(R.string.sc00a_str929);
                    showNotice(this, notice, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            X007Activity.this.finish();
                        }
                    });
                    return;
                }
                if ((!cameraPermission) && (AudioPermission) && (!storagePermission)) {
                    String notice = this.getResources().getString(R.string.sc00a_str928);
                    showNotice(this, notice, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            X007Activity.this.finish();
                        }
                    });
                    return;
                }
                if ((!cameraPermission) && (!AudioPermission) && (storagePermission)) {
                    String notice = this.getResources().getString(R.string.sc00a_str927);
                    showNotice(this, notice, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            X007Activity.this.finish();
                        }
                    });
                    return;
                }
                if ((shouldRequest1) && (shouldRequest2) && (shouldRequest3)) {
                    String notice = this.getResources().getString(R.string.sc00a_str937);
                    showPermissionQuestion(notice);
                    return;
                }
                if ((shouldRequest1) && (shouldRequest2) && (!shouldRequest3)) {
                    String notice = this.getResources().getString(R.string.sc00a_str936);
                    showPermissionQuestion(notice);
                    return;
                }
                if ((shouldRequest1) && (!shouldRequest2) && (shouldRequest3)) {
                    String notice = this.getResources().getString(R.string.sc00a_str934);
                    showPermissionQuestion(notice);
                    return;
                }
                if ((shouldRequest1) && (!shouldRequest2) && (!shouldRequest3)) {
                    String notice = this.getResources().getString(R.string.sc00a_str933);
                    showPermissionQuestion(notice);
                    return;
                }
                if ((!shouldRequest1) && (shouldRequest2) && (shouldRequest3)) {
                    String notice = this.getResources().getString(R.string.sc00a_str941);
                    showPermissionQuestion(notice);
                    return;
                }
                if ((!shouldRequest1) && (shouldRequest2) && (!shouldRequest3)) {
                    String notice = this.getResources().getString(R.string.sc00a_str940);
                    showPermissionQuestion(notice);
                    return;
                }
                if ((!shouldRequest1) && (!shouldRequest2) && (shouldRequest3)) {
                    String notice = this.getResources().getString(R.string.sc00a_str939);
                    showPermissionQuestion(notice);
                    return;
                }
            }
        } else if (this.cameraStorageRequestCode == paramInt) {
            // Photo capture needs camera and storage, classified the same way with two
            // permissions.
            cameraPermission = ContextCompat.checkSelfPermission(this.activity, "android.permission.CAMERA") == 0;
            storagePermission = ContextCompat.checkSelfPermission(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE") == 0;

            if ((cameraPermission) && (storagePermission)) {
                takePhoto();
            } else {
                cameraPermission = false;
                shouldRequest1 = false;

                storagePermission = false;
                shouldRequest2 = false;
                for (final String s: paramArrayOfString) {
                    if ((s != null) && (s.equals("android.permission.CAMERA"))) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, s)) {
                            if (ActivityCompat.checkSelfPermission(this, s) == 0) {
                                continue;
                            }
                            if (cameraRationaleShown) {
                                cameraPermission = true;
                            } else {
                                shouldRequest1 = true;
                            }
                        } else {
                            cameraPermission = true;
                        }
                    } else if ((s != null) && (s.equals("android.permission.WRITE_EXTERNAL_STORAGE"))) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, s)) {
                            if (ActivityCompat.checkSelfPermission(this, s) == 0) {
                                continue;
                            }
                            if (cameraRationaleShown) {
                                storagePermission = true;
                            } else {
                                shouldRequest2 = true;
                            }
                        } else {
                            storagePermission = true;
                        }
                    }
                }
                if ((cameraPermission) && (storagePermission)) {
                    String notice = this.getResources().getString(R.string.permission_denied_CAMERA_and_STORAGE);
                    showNotice(this, notice, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            X007Activity.this.finish();
                        }
                    });
                    return;
                }
                if ((cameraPermission) && (!storagePermission)) {
                    String notice = this.getResources().getString(R.string.permission_denied_CAMERA);
                    showNotice(this, notice, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            X007Activity.this.finish();
                        }
                    });
                    return;
                }
                if ((!cameraPermission) && (storagePermission)) {
                    String notice = this.getResources().getString(R.string.permission_denied_STORAGE);
                    showNotice(this, notice, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            X007Activity.this.finish();
                        }
                    });
                    return;
                }
                if ((shouldRequest1) && (shouldRequest2)) {
                    String notice = this.getResources().getString(R.string.permission_deny_CAMERA_and_STORAGE_again);
                    showPermissionQuestion(notice);
                    return;
                }
                if ((shouldRequest1) && (!shouldRequest2)) {
                    String notice = this.getResources().getString(R.string.permission_deny_CAMERA_again);
                    showPermissionQuestion(notice);
                } else if ((!shouldRequest1) && (shouldRequest2)) {
                    String notice = this.getResources().getString(R.string.permission_deny_STORAGE_again);
                    showPermissionQuestion(notice);
                }
            }
        } else if (this.storageRequestCode == paramInt) {
            // Storage-only actions: once granted, pendingAction decides which picker to reopen,
            // with the video pick posted one second later.
            storagePermission = ContextCompat.checkSelfPermission(this.activity, "android.permission.WRITE_EXTERNAL_STORAGE") == 0;
            if (storagePermission) {
                if ((this.pendingAction != null) && (this.pendingAction.equals("GALLERY"))) {
                    pickGalleryImages();
                } else if ((this.pendingAction != null) && (this.pendingAction.equals("PDF"))) {
                    pickPdfFile();
                } else if ((this.pendingAction != null) && (this.pendingAction.equals("MUSIC"))) {
                    pickAudioFile();
                } else if ((this.pendingAction != null) && (this.pendingAction.equals("VIDEOSELECT"))) {
                    this.handler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                X007Activity.this.pickVideoFile();
                            } catch (Exception localException) {
                                localException.printStackTrace();
                            }
                        }
                    }, 1000L);
                } else if ((this.pendingAction != null) && (this.pendingAction.equals("SHAREIMAGE"))) {
                    handleSharedImage();
                }
            } else {
                // The same refused-or-askable split for the single storage permission.
                storagePermission = false;
                shouldRequest1 = false;

                for (String s: paramArrayOfString) {
                    if ((s != null) && (s.equals("android.permission.WRITE_EXTERNAL_STORAGE"))) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, s)) {
                            if (ActivityCompat.checkSelfPermission(this, s) == 0) {
                                continue;
                            }
                            if (cameraRationaleShown) {
                                storagePermission = true;
                            } else {
                                shouldRequest1 = true;
                            }
                        } else {
                            storagePermission = true;
                        }
                    }
                }
                if (storagePermission) {
                    String notice = this.getResources().getString(R.string.permission_denied_STORAGE_write);
                    showNotice(this, notice, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            X007Activity.this.finish();
                        }
                    });
                    return;
                }
                if (shouldRequest1) {
                    String notice = this.getResources().getString(R.string.permission_deny_STORAGE_write_again);
                    showPermissionQuestion(notice);
                }
            }
        } else {
            // Codes not issued by this screen are passed to the superclass.
            super.onRequestPermissionsResult(paramInt, paramArrayOfString, paramArrayOfInt);
        }
    }

    /**
     * Restore-time PDF tiles: same rules as refreshPdfViews, but emptying and rebuilding both run
     * inside the posted task, and rows use the sc00a_itemview2 layout.
     */
    private void refreshPdfViewsAsync() {
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    X007Activity.this.pdfContainer.removeAllViews();
                    int localCounter = -1;
                    if (X007Activity.this.pdfFiles.size() > X007Activity.this.pdfDisplayCount) {
                        localCounter = X007Activity.this.pdfDisplayCount - 1;
                    }
                    for (int i = 0; i < X007Activity.this.pdfFiles.size(); i++) {
                        ObjSerializable localObjSerializable = (ObjSerializable) X007Activity.this.pdfFiles.get(i);

                        View localView = X007Activity.this.activity.getLayoutInflater().inflate(R.layout.sc00a_itemview2, null);

                        final String str1 = localObjSerializable.getPath();
                        final String str2 = localObjSerializable.getName();
                        localView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View paramAnonymousView) {
                                X007Activity.this.openPdfViewer(str1, str2);
                            }
                        });
                        ((TextView) localView.findViewById(R.id.x007_n500)).setText(str2);

                        if (localCounter == i) {
                            TextView plen = (TextView) localView.findViewById(R.id.x007_plen);
                            plen.setText("+ " + (X007Activity.this.pdfFiles.size() - X007Activity.this.pdfDisplayCount));
                            plen.setVisibility(View.VISIBLE);

                            X007Activity.this.pdfContainer.addView(localView);

                            break;
                        }
                        X007Activity.this.pdfContainer.addView(localView);
                    }
                } catch (Exception localException1) {
                    localException1.printStackTrace();
                }
            }
        });
    }

    /**
     * Restore-time image tiles with the same thumbnail decoding and overflow rule, using the
     * sc00a_itemview3 layout.
     */
    private void refreshImageViewsAsync() {
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    X007Activity.this.imageContainer.removeAllViews();
                    int localCounter = -1;
                    if (X007Activity.this.imageFiles.size() > X007Activity.this.imageDisplayCount) {
                        localCounter = X007Activity.this.imageDisplayCount - 1;
                    }
                    for (int i = 0; i < X007Activity.this.imageFiles.size(); i++) {
                        ObjSerializable localObjSerializable = (ObjSerializable) X007Activity.this.imageFiles.get(i);

                        View localView = X007Activity.this.activity.getLayoutInflater().inflate(R.layout.sc00a_itemview3, null);

                        final String str1 = localObjSerializable.getPath();
                        try {
                            BitmapFactory.Options Options = new BitmapFactory.Options();
                            Options.inSampleSize = 2;
                            Options.inTempStorage = new byte[16384];
                            X007Activity.this.imageThumb = null;
                            X007Activity.this.imageThumb = BitmapFactory.decodeFile(str1, Options);
                            X007Activity.this.imageThumb = MultiPartImageUploader.rotateBitmap(X007Activity.this.imageThumb, MultiPartImageUploader.getExifOrientation(str1));
                        } catch (Exception localException1) {
                            localException1.printStackTrace();
                        }

                        localView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View paramAnonymousView) {
                                X007Activity.this.openImageViewer();
                            }
                        });
                        ((ImageView) localView.findViewById(R.id.x007_n987)).setImageBitmap(X007Activity.this.imageThumb);

                        if (localCounter == i) {
                            TextView plen = (TextView) localView.findViewById(R.id.x007_plen);
                            plen.setText("+ " + (X007Activity.this.imageFiles.size() - X007Activity.this.imageDisplayCount));
                            plen.setVisibility(View.VISIBLE);

                            X007Activity.this.imageContainer.addView(localView);

                            break;
                        }
                        X007Activity.this.imageContainer.addView(localView);
                    }
                } catch (Exception localException2) {
                    localException2.printStackTrace();
                }
            }
        });
    }

    /**
     * Restore-time audio tiles using the sc00a_itemview layout.
     */
    private void refreshAudioViewsAsync() {
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    X007Activity.this.audioContainer.removeAllViews();
                    int localCounter = -1;
                    if (X007Activity.this.audioFiles.size() > X007Activity.this.audioDisplayCount) {
                        localCounter = X007Activity.this.audioDisplayCount - 1;
                    }
                    for (int i = 0; i < X007Activity.this.audioFiles.size(); i++) {
                        ObjSerializable localObjSerializable = (ObjSerializable) X007Activity.this.audioFiles.get(i);

                        View localView = X007Activity.this.activity.getLayoutInflater().inflate(R.layout.sc00a_itemview, null);

                        final String str1 = localObjSerializable.getPath();
                        final String str2 = localObjSerializable.getName();
                        localView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View paramAnonymousView) {
                                X007Activity.this.openAudioPlayer(str1, str2);
                            }
                        });
                        ((TextView) localView.findViewById(R.id.x007_n161)).setText(str2);

                        if (localCounter == i) {
                            TextView plen = (TextView) localView.findViewById(R.id.x007_plen);
                            plen.setText("+ " + (X007Activity.this.audioFiles.size() - X007Activity.this.audioDisplayCount));
                            plen.setVisibility(View.VISIBLE);

                            X007Activity.this.audioContainer.addView(localView);

                            break;
                        }
                        X007Activity.this.audioContainer.addView(localView);
                    }
                } catch (Exception localException1) {
                    localException1.printStackTrace();
                }
            }
        });
    }

    /**
     * Restore-time video tiles using the sc00a_itemview4 layout, regenerating thumbnails from the
     * saved thumbnail paths.
     */
    private void refreshVideoViewsAsync() {
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    X007Activity.this.videoContainer.removeAllViews();
                    int localCounter = -1;
                    if (X007Activity.this.videoFiles.size() > X007Activity.this.videoDisplayCount) {
                        localCounter = X007Activity.this.videoDisplayCount - 1;
                    }
                    for (int i = 0; i < X007Activity.this.videoFiles.size(); i++) {
                        ObjSerializable localObjSerializable = (ObjSerializable) X007Activity.this.videoFiles.get(i);

                        View localView = X007Activity.this.activity.getLayoutInflater().inflate(R.layout.sc00a_itemview4, null);

                        final String str1 = localObjSerializable.getPath();
                        String str2 = localObjSerializable.getThumbnailPath();
                        try {
                            X007Activity.this.videoThumb = null;
                            X007Activity.this.videoThumb = X007Activity.this.utility.createVideoThumbnail(str1, str2);
                        } catch (Exception localException1) {
                            localException1.printStackTrace();
                        }

                        localView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View paramAnonymousView) {
                                X007Activity.this.openVideoPlayer(str1);
                            }
                        });
                        ((ImageView) localView.findViewById(R.id.x007_videobutton)).setImageBitmap(X007Activity.this.videoThumb);

                        if (localCounter == i) {
                            TextView plen = (TextView) localView.findViewById(R.id.x007_plen);
                            plen.setText("+ " + (X007Activity.this.videoFiles.size() - X007Activity.this.videoDisplayCount));
                            plen.setVisibility(View.VISIBLE);

                            X007Activity.this.videoContainer.addView(localView);

                            break;
                        }
                        X007Activity.this.videoContainer.addView(localView);
                    }
                } catch (Exception localException2) {
                    localException2.printStackTrace();
                }
            }
        });
    }

    /**
     * Redraws tiles after recreation for the single type that has entries; any mix of types draws
     * nothing here.
     */
    private void restoreViews() {
        if ((this.imageFiles.size() > 0) || (this.pdfFiles.size() > 0) || (this.videoFiles.size() > 0) || (this.audioFiles.size() > 0)) {
            if ((this.imageFiles.size() <= 0) && (this.pdfFiles.size() <= 0) && (this.videoFiles.size() <= 0) && (this.audioFiles.size() > 0)) {
                try {
                    this.refreshAudioViewsAsync();
                } catch (Exception localException1) {
                }
            } else if ((this.imageFiles.size() <= 0) && (this.pdfFiles.size() <= 0) && (this.videoFiles.size() > 0) && (this.audioFiles.size() <= 0)) {
                try {
                    this.refreshVideoViewsAsync();
                } catch (Exception localException1) {
                }
            } else if ((this.imageFiles.size() <= 0) && (this.pdfFiles.size() <= 0) && (this.videoFiles.size() > 0) && (this.audioFiles.size() > 0)) {
            } else if ((this.imageFiles.size() <= 0) && (this.pdfFiles.size() > 0) && (this.videoFiles.size() <= 0) && (this.audioFiles.size() <= 0)) {
                try {
                    this.refreshPdfViewsAsync();
                } catch (Exception localException1) {
                }
            } else if ((this.imageFiles.size() <= 0) && (this.pdfFiles.size() > 0) && (this.videoFiles.size() <= 0) && (this.audioFiles.size() > 0)) {
            } else if ((this.imageFiles.size() <= 0) && (this.pdfFiles.size() > 0) && (this.videoFiles.size() > 0) && (this.audioFiles.size() <= 0)) {
            } else if ((this.imageFiles.size() <= 0) && (this.pdfFiles.size() > 0) && (this.videoFiles.size() > 0) && (this.audioFiles.size() > 0)) {
            } else if ((this.imageFiles.size() > 0) && (this.pdfFiles.size() <= 0) && (this.videoFiles.size() <= 0) && (this.audioFiles.size() <= 0)) {
                try {
                    this.refreshImageViewsAsync();
                } catch (Exception localException1) {
                }
            } else if ((this.imageFiles.size() > 0) && (this.pdfFiles.size() <= 0) && (this.videoFiles.size() <= 0) && (this.audioFiles.size() > 0)) {
            } else if ((this.imageFiles.size() > 0) && (this.pdfFiles.size() <= 0) && (this.videoFiles.size() > 0) && (this.audioFiles.size() <= 0)) {
            } else if ((this.imageFiles.size() > 0) && (this.pdfFiles.size() <= 0) && (this.videoFiles.size() > 0) && (this.audioFiles.size() > 0)) {
            } else if ((this.imageFiles.size() > 0) && (this.pdfFiles.size() > 0) && (this.videoFiles.size() <= 0) && (this.audioFiles.size() <= 0)) {
            } else if ((this.imageFiles.size() > 0) && (this.pdfFiles.size() > 0) && (this.videoFiles.size() <= 0) && (this.audioFiles.size() > 0)) {
            } else if ((this.imageFiles.size() > 0) && (this.pdfFiles.size() > 0) && (this.videoFiles.size() > 0) && (this.audioFiles.size() <= 0)) {
            } else if ((this.imageFiles.size() > 0) && (this.pdfFiles.size() > 0) && (this.videoFiles.size() > 0) && (this.audioFiles.size() > 0)) {
            }
        }
    }

    /**
     * Restore-time binding of the recipient field with the same settings and listeners as
     * initRecipients, but recent recipients are not added.
     */
    private void initRecipientsSafe() throws Exception {
        this.recipientView = (ContactsCompletionView) findViewById(R.id.x007_recipientview);
        this.recipientView.allowDuplicates(false);

        this.recipientAdapter = new AutoCompleteAdapter(this, R.layout.x007_recipientadapter);
        this.recipientView.setAdapter(this.recipientAdapter);

        this.recipientView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);

        this.recipientView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View paramAnonymousView, boolean paramAnonymousBoolean) {
                if (!paramAnonymousBoolean) {
                    X007Activity.this.activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                X007Activity.this.recipientAdapter.results = new ArrayList<AccountSearch>();
                            } catch (Exception localException) {
                            }

                        }
                    });
                }
            }
        });

        this.recipientView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent) {
                switch (paramAnonymousMotionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        paramAnonymousView.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        paramAnonymousView.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    default:
                        break;
                }
                paramAnonymousView.onTouchEvent(paramAnonymousMotionEvent);
                return true;
            }
        });
    }

    /**
     * Decodes the expiry string saved by onSaveInstanceState with the same rules as initExpiry,
     * reading expiryType instead of TinyDB.
     */
    private void restoreExpiry() {
        this.expiryLayout = (RelativeLayout) this.activity.findViewById(R.id.x007_expirylayout);
        this.expiryLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                X007Activity.this.showExpiryDialog();
            }
        });
        this.expiryText = (TextView) this.activity.findViewById(R.id.x007_expirytext);

        String savedExpireType = this.expiryType;
        if (savedExpireType != null) {
            if (savedExpireType.equals("MANUAL")) {
                this.expiryType = savedExpireType;
                this.expiryDate = 0L;

                this.expiryText.setText(this.getResources().getString(R.string.x007_popupselect_str3907));
            } else if (savedExpireType.equals("3DAY")) {
                this.expiryType = savedExpireType;
                this.expiryDate = 0L;

                this.expiryText.setText(this.getResources().getString(R.string.x007_popupselect_str3904));
            } else if (savedExpireType.equals("1DAY")) {
                this.expiryType = savedExpireType;
                this.expiryDate = 0L;

                this.expiryText.setText(this.getResources().getString(R.string.x007_popupselect_str3902));
            } else if (savedExpireType.equals("1HOUR")) {
                this.expiryType = savedExpireType;
                this.expiryDate = 0L;

                this.expiryText.setText(this.getResources().getString(R.string.x007_popupselect_str3903));
            } else if (savedExpireType.equals("SOON")) {
                this.expiryType = savedExpireType;
                this.expiryDate = 0L;

                this.expiryText.setText(this.getResources().getString(R.string.x007_popupselect_str3908));
            } else if (savedExpireType.equals("DATE")) {
                this.expiryType = savedExpireType;
                this.expiryDate = 0L;

                this.expiryText.setText(this.getResources().getString(R.string.x007_utility_str3905));
            } else if (!savedExpireType.equals("")) {
                this.expiryType = "DATE";
                this.expiryDate = Long.parseLong(savedExpireType);

                this.expiryText.setText(((TransBoxApplication) this.getApplicationContext()).formatDate(this.expiryDate * 1000L));
            }
        }
    }

    /**
     * Suggestion adapter for the recipient field: results holds the current search hits, getView
     * draws one row per hit and getFilter runs the server search. ArrayAdapter's own item storage
     * is not filled; getCount and getItem read results directly.
     */
    class AutoCompleteAdapter extends ArrayAdapter implements Filterable {
        private Context context;
        private LayoutInflater inflater;

        /**
         * Current suggestions; replaced in publishResults and emptied when the recipient field
         * loses focus.
         */
        public List<AccountSearch> results;
        public PictureLoader pictureLoader;

        @Override
        public Object getItem(int position) {
            return this.getSearchAt(position);
        }

        AutoCompleteAdapter(Context context, int memberResourceId) {
            super(context, memberResourceId);

            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            this.results = new ArrayList<AccountSearch>();

            this.pictureLoader = new PictureLoader(X007Activity.this.activity, "transbox/image/cacheimg", "INTERNET_ONLY", "FRAG", "NO_CACHE", "NO_HEIGHT_CONTROL", "XHUMAN");
        }

        /**
         * Reuses the row's ViewHolder when convertView is supplied, otherwise inflates a row and
         * tags it with a new holder. Empty company or tag becomes "---", so a hit with company X
         * and no tag shows "X / ---". Errors while binding leave the row with its previous
         * contents.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            try {
                if (convertView != null) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    holder = new ViewHolder();
                    View localView = this.inflater.inflate(R.layout.x007_recipientadapter, parent, false);

                    try {
                        holder.avatarView = (ImageView) localView.findViewById(R.id.x007_avatarview);
                        holder.nameText = (TextView) localView.findViewById(R.id.x007_nametext);
                        holder.idText = (TextView) localView.findViewById(R.id.x007_idtext);
                        holder.detailText = (TextView) localView.findViewById(R.id.x007_detailtext);

                        localView.setTag(holder);
                        convertView = localView;
                    } catch (Exception localException) {
                        return localView;
                    }
                }
            } catch (Exception localException) {
                return convertView;
            }

            try {
                AccountSearch localAccountSearch = this.results.get(position);

                String nickname = localAccountSearch.getNickname();
                String accountId = localAccountSearch.getName();
                String localObject1 = localAccountSearch.getCompany();
                if ((localObject1 == null) || ((localObject1 != null) && (localObject1.equals("")))) {
                    localObject1 = "---";
                }
                String localObject2 = localAccountSearch.getTag();
                if ((localObject2 == null) || ((localObject2 != null) && (localObject2.equals("")))) {
                    localObject2 = "---";
                }
                holder.avatarView.setImageResource(R.drawable.picload_placeholder_xhuman);

                // The avatar is fetched from the application's base URL joined with a fixed path
                // and the hit's account sequence; the placeholder set just before stays until the
                // image arrives.
                String pictureUrl = getApp().getUrl() + "/0a/02/05/0/" + localAccountSearch.getAccountSeq();
                this.pictureLoader.displayImage(pictureUrl, X007Activity.this.activity, holder.avatarView);

                holder.nameText.setText(nickname);
                holder.idText.setText(accountId);
                holder.detailText.setText(localObject1 + " / " + localObject2);
            } catch (Exception localException1) {
            }

            return convertView;
        }

        /**
         * Count comes from results, so the dropdown tracks the latest search.
         */
        @Override
        public int getCount() {
            return this.results.size();
        }

        private class ViewHolder {
            ImageView avatarView;
            TextView nameText;
            TextView idText;
            TextView detailText;
        }

        /**
         * Position lookup used by getItem; an index outside results throws.
         */
        public AccountSearch getSearchAt(int i) {
            return this.results.get(i);
        }

        /**
         * Creates the Filter on the UI thread through a FutureTask and waits for it with get().
         * runOnUiThread runs the task at once when already on the UI thread, so a caller there
         * does not block. If creation or waiting fails, null is returned.
         */
        @Override
        public Filter getFilter() {
            FutureTask futureTask = new FutureTask(new Callable() {
                @Override
                public Object call() throws Exception {
                    return createFilter();
                }

                public Filter createFilter() throws Exception {
                    return new Filter() {
                        // Runs on the Filter's worker thread. A null constraint or one starting
                        // with "+" gives no suggestions; otherwise the server account search for
                        // the typed text supplies them. A failure is reported through
                        // handleServerResult under FILTER, and an empty list is returned.
                        @Override
                        protected FilterResults performFiltering(CharSequence constraint) {
                            FilterResults filterResults = new FilterResults();
                            List<AccountSearch> localObj = new ArrayList<AccountSearch>();
                            if (constraint != null) {
                                if (constraint.toString().indexOf("+") == 0) {
                                    filterResults.values = localObj;
                                    filterResults.count = localObj.size();

                                    return filterResults;
                                }
                                try {
                                    String userName = ((TransBoxApplication) X007Activity.this.getApplicationContext()).requireUserName();

                                    RequestService01_040i_0 request040i = new RequestService01_040i_0(userName, constraint.toString());

                                    if (!request040i.result.isSuccess()) {
                                        throw new Exception("x1_01_04_0i_0_" + request040i.result.code);
                                    }
                                    localObj = request040i.accountSearches;
                                } catch (Exception localException1) {
                                    localException1.printStackTrace();

                                    ((X007Activity) X007Activity.this.activity)
                                            .handleServerResult((X007Activity) X007Activity.this.activity,
                                                    "X007Activity", "FILTER", localException1.getMessage());
                                }
                            }

                            filterResults.values = localObj;
                            filterResults.count = localObj.size();
                            return filterResults;
                        }

                        // Swaps in the new list and notifies: a changed data set when it has
                        // entries, an invalidated one when it is empty.
                        @Override
                        protected void publishResults(CharSequence constraint, FilterResults results) {
                            if ((results != null) && (results.values != null)) {
                                AutoCompleteAdapter.this.results = (List<AccountSearch>) results.values;
                            }
                            if ((results != null) && (results.count > 0)) {
                                AutoCompleteAdapter.this.notifyDataSetChanged();
                            } else {
                                AutoCompleteAdapter.this.notifyDataSetInvalidated();
                            }

                        }
                    };
                }
            });

            X007Activity.this.runOnUiThread(futureTask);
            Filter localFilter;
            try {
                localFilter = (Filter) futureTask.get();
            } catch (Exception localException1) {
                localException1.getCause();
                localFilter = null;
            }
            return localFilter;
        }
    }
}
