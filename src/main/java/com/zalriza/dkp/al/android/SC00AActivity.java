package com.zalriza.dkp.al.android;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.docmulti.FileChooserActivity;
import com.zalriza.dkp.al.android.common.obj.ObjSerializable;
import com.zalriza.dkp.al.android.common.obj.ObjSerializableWrapper;
import com.zalriza.dkp.al.android.common.picmulti.MultiPartImageUploader;
import com.zalriza.dkp.al.android.common.picmulti.MultiSelectGalleryListActivity;
import com.zalriza.dkp.al.android.common.picone.PictureChoose;
import com.zalriza.dkp.al.android.common.popup.PopupHcTypeYourOwnText;
import com.zalriza.dkp.al.android.common.popup.PopupNoti;
import com.zalriza.dkp.al.android.common.popup.PopupSelect;
import com.zalriza.dkp.al.android.common.quethread.QueThread;
import com.zalriza.dkp.al.android.common.quethread.QueThreadInfoObj;
import com.zalriza.dkp.al.android.common.videocamera.MaterialCamera;
import com.zalriza.dkp.al.android.common.videopress.video.MediaController;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.sc00a.AudioPlayerActivity;
import com.zalriza.dkp.al.android.sc00a.AuthSetActivity;
import com.zalriza.dkp.al.android.sc00a.PDFVIEWActivity;
import com.zalriza.dkp.al.android.sc00a.PicViewListActivity;
import com.zalriza.dkp.al.android.sc00a.VideoPlayerActivity;
import com.zalriza.dkp.al.android.transboxwork.Work00HWorkerParam;
import com.zalriza.dkp.al.android.util.BitmapUtil;
import com.zalriza.dkp.al.android.util.ResourceStringUtil;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.work.result.Work00HResult;
import com.zalriza.dkp.al.android.work.result.Work00IResult;
import com.zalriza.dkp.al.android.x.X001Activity;
import com.zalriza.dkp.al.android.x.X007Activity;
import com.zalriza.dkp.al.android.x.co.parcel.CommonParcelParam;
import com.zalriza.dkp.al.android.x.co.value.BoxGeneralInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/**
 * Inherits checkPermission, the PERMISSIONS_TYPE_* request codes, mShouldShow,
 * isShowGotoPermission, showPopupNoti and the getTransBoxApplicationContext accessors from its
 * superclass chain; the picker, submit and permission code below depends on all of them.
 */
public class SC00AActivity extends BasicAppCompatActivity {

    static Bitmap cachedBitmap;

    /**
     * Alias of this activity that the anonymous listeners and runnables use as their Context, for
     * runOnUiThread and for findViewById, so they need no SC00AActivity.this qualifier.
     */
    private Activity activity = this;
    private Utility utility = null;
    /**
     * Created in onCreate and stopped in onDestroy through stopWorker; its info callback
     * onQueueInfoUpdated does nothing on this screen.
     */
    private QueThread queThread = null;
    /**
     * Runs the delayed steps triggered from popups and permission results: 100 ms after a chooser
     * pick it clicks a button or finishes, and 1000 ms after a permission grant it starts the
     * camera or the video picker.
     */
    private Handler uiHandler = new Handler();
    /**
     * Supplies the output Uri handed to the camera app in launchCamera and the captured file path
     * read in the default branch of onActivityResult; released in onDestroy.
     */
    private PictureChoose pictureChooser = null;

    /**
     * Box status icon and the four labels below it are all filled by updateInfoLabels from the
     * application's last box settings.
     */
    private ImageView statusImage = null;
    private TextView titleText = null;
    private TextView actionText = null;
    private TextView expiryText = null;
    private TextView saveOptionText = null;
    private TextView limitText = null;

    /**
     * Attached photos, each an ObjSerializable whose path is the image file and whose name is the
     * fixed word "IMAGE"; its size is checked against maxImageCount before any picker opens, and
     * it is saved under the "mFinalFilePaths" key.
     */
    private ArrayList<ObjSerializable> imageItems = new ArrayList<ObjSerializable>();
    /**
     * Row that holds the photo thumbnails; every add and redraw empties it and rebuilds it from
     * imageItems.
     */
    private LinearLayout imageContainer = null;
    /**
     * Scratch field overwritten for each photo while a thumbnail row is rebuilt, so after a redraw
     * it holds only the last decoded bitmap; onDestroy recycles that one.
     */
    private Bitmap thumbnailBitmap = null;
    /**
     * Number of thumbnails drawn before the row is cut off: with 6 photos, index 3 is the last
     * view drawn and shows "+ 2", and the remaining two are not inflated.
     */
    private int maxVisibleImages = 4;
    /**
     * Besides blocking both photo buttons and launchCamera, the remaining room is passed to the
     * gallery picker as its selection limit, so with 38 photos attached the gallery may return at
     * most 2 more.
     */
    private int maxImageCount = 40; // 이미지 최대 갯수

    /**
     * Becomes true the first time ensureLoggedIn or handleSharedCode runs; from then on submit,
     * the terms row and the agreement row each call ensureLoggedIn again and go on only when it
     * returns false.
     */
    private boolean awaitingLogin = false;
    /**
     * Posts the short-delayed steps of the share handlers (10 ms before routing a code, 100 ms
     * before ensureLoggedIn) so they run after onCreate has returned.
     */
    private Handler delayHandler = new Handler();
    /**
     * Paths of files made for this screen that onDestroy deletes when the activity finishes: the
     * temp photo file, photo copies from the camera, recorded videos, and each video's thumbnail
     * and compressed-output path. Saved under "mShouldDeleteFilePaths" so a recreated instance can
     * still delete them.
     */
    private ArrayList<String> tempFilePaths = new ArrayList<String>();

    /**
     * Attached PDF documents; each item's name is the file name after the last slash and is shown
     * in the row and used in the document title on submit.
     */
    private ArrayList<ObjSerializable> docItems = new ArrayList<ObjSerializable>();
    private LinearLayout docContainer = null;
    private int maxVisibleDocs = 4;
    private int maxDocCount = 4; // PDF 문서 최대 갯수
    /**
     * 20971520 bytes is 20 × 1024 × 1024; a chosen PDF larger than this is refused with
     * showDocSizeLimitPopup and not added.
     */
    private long maxDocBytes = 20971520L; // PDF 문서 최대 파일 사이즈
    /**
     * Overwritten in onCreate with FileUtils.byteCountToDisplaySize(maxDocBytes), which yields "20
     * MB" for the value above; this literal only stands if that call throws.
     */
    private String maxDocSizeText = "20 MB";

    /**
     * Attached videos; each item also carries a thumbnail path, a compressed-output path and a
     * select flag that submitWork copies into parallel lists of the work parameters.
     */
    private ArrayList<ObjSerializable> videoItems = new ArrayList<ObjSerializable>();
    private LinearLayout videoContainer = null;
    /**
     * Same role as thumbnailBitmap for the video row: replaced per item during a rebuild and
     * recycled in onDestroy.
     */
    private Bitmap videoThumbnail = null;
    private int maxVisibleVideos = 4;
    /**
     * With one video already attached the video button shows the count popup instead of the source
     * dialog.
     */
    private int maxVideoCount = 1; // 비디오 최대 갯수

    /**
     * Attached MP3 files, named after the part of the path past the last slash like documents.
     */
    private ArrayList<ObjSerializable> audioItems = new ArrayList<ObjSerializable>();
    private LinearLayout audioContainer = null;
    private int maxVisibleAudios = 4;
    private int maxAudioCount = 4; // 오디오 최대 갯수
    /**
     * Same 20 × 1024 × 1024 limit as documents, checked against File.length() of the chosen audio
     * file.
     */
    private long maxAudioBytes = 20971520L; // 오디오 최대 파일 사이즈
    private String maxAudioSizeText = "20 MB";

    /**
     * Add buttons whose tag decides their click: only a tag equal to "ON" opens a picker; a null
     * tag or any other value routes the click to the matching blocked popup. refreshButtonStates
     * writes these tags.
     */
    ImageView addCameraButton = null;
    ImageView addGalleryButton = null;
    ImageView addPdfButton = null;
    ImageView addVideoButton = null;
    ImageView addAudioButton = null;

    /**
     * Value of the "EncrytionType" extra: "MESSAGES", "VIDEO", "PDF", "MUSIC" or "PHOTO" hide
     * buttons and may open a picker in onCreate, and checkAutoFinish uses it to close the screen
     * when that picker returns nothing.
     */
    String inputType = null;

    /**
     * Lets checkAutoFinish act once; the size, format and resolution rejections in
     * onActivityResult clear it first so that a refused file leaves the screen open with its popup
     * instead of closing it.
     */
    private boolean initialCheckDone = true;

    /**
     * finishHandler delays the auto-finish of checkAutoFinish by 50 ms; resultHandler delays the
     * finish after a successful submission by 100 ms, after the next screen has been started.
     */
    private Handler finishHandler = new Handler();
    private Handler resultHandler = new Handler();

    /**
     * Names the step to repeat when a storage permission result arrives: "GALLERY", "PDF",
     * "MUSIC", "VIDEOSELECT", "SHAREIMAGE" or "SHAREIMAGEMULTI". "PICTURE" and "VIDEORECORD" are
     * also written, but their own request codes call launchCamera and recordVideo directly instead
     * of reading this value.
     */
    String pendingAction = "";

    /**
     * Shared image file, or list of shared image Uris, kept until the storage permission allows
     * addSharedImage or addSharedImages to add them.
     */
    File pendingFile = null;
    ArrayList<Uri> pendingUris = null;

    private RelativeLayout authLayout = null;
    private RelativeLayout agreementLayout = null;
    private CheckBox agreeCheckBox = null;
    private ImageView sellerLogo = null;
    private TextView agreeLabel = null;
    private ImageView agreementArrow = null;
    private RelativeLayout warningLayout = null;
    private TextView warningText = null;
    /**
     * Seller values loaded by updateSellerInfo from the application; when any of number, install
     * seq or user name is an empty string the agreement row is hidden and the warning row is shown
     * instead.
     */
    private String infoNumber = "";
    private String installSeq = "";
    private String infoType = "";
    private String infoText = "";
    /**
     * Text typed in the custom-text popup; submitWork copies it into the parameters and then
     * empties it, so a later submit does not resend it.
     */
    private String customText = "";
    /**
     * Current agreement state: loaded from the application's stored default check, toggled by the
     * checkbox, and read by onSubmitClicked to choose submitWithOptions over submitWork.
     */
    private boolean agreed = false;
    /**
     * True until the user has seen the agreement once; if the stored default is unchecked,
     * updateSellerInfo uses it to tick the box automatically a single time and then clears it in
     * storage.
     */
    private boolean autoAgree = true;

    private EditText titleEdit = null;
    private EditText bodyEdit = null;

    /**
     * Header hidden whenever an input type is given; a SIM country equal to
     * TransBoxApplication.extraLabel replaces its text at the end of onCreate.
     */
    TextView headerText = null;

    /**
     * True while onCreate runs on a recreated instance; the picker methods consume it by setting
     * it false instead of opening a picker, so recreation after a picker returns does not reopen
     * one. onCreate clears it before it returns so later user clicks work.
     */
    boolean restoring = false;

    /**
     * Registered in onCreate for the "PINASKTYPE_KILL" action before the pin screen starts, so
     * that broadcast closes this screen too; onDestroy unregisters it.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * 209715200 bytes is 200 × 1024 × 1024. computeMemoryLimits replaces this cap, its display
     * text and resolutionCheckBytes with one of the tiers below, chosen from total device memory
     * and the platform version.
     */
    private long maxVideoFileBytes = 209715200L;
    private String maxVideoFileText = "200MB";
    private long highMemVideoMaxBytes = 262144000L;
    private String highMemVideoMaxText = "250MB";
    private long midMemVideoMaxBytes = 209715200L;
    private String midMemVideoMaxText = "200MB";
    private long lowMemVideoMaxBytes = 104857600L;
    private String lowMemVideoMaxText = "100MB";
    private long legacyVideoMaxBytes = 73400320L;
    private String legacyVideoMaxText = "70MB";
    /**
     * Height and width below which a gallery video counts as low resolution; such a video is
     * accepted only when it is no larger than resolutionCheckBytes and is then sent with the
     * transcode flag "N".
     */
    private int maxVideoResolution = 1080;
    private long resolutionCheckBytes = 31457280L;
    private long highMemCheckBytes = 31457280L;
    private long midMemCheckBytes = 20971520L;
    private long lowMemCheckBytes = 15728640L;
    /**
     * Reset to "Y" whenever a video result arrives; only a small low-resolution gallery video sets
     * it to "N". submitWork copies it into the parameters only when a video is attached.
     */
    private String videoTranscodeFlag = "Y";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the four item lists and the temporary-file list under the keys onCreate reads
        // back; super.onSaveInstanceState runs after the puts inside the same try, so an exception
        // in a put also skips the superclass save.
        try {
            outState.putSerializable("mFinalFileDocPaths", docItems);
            outState.putSerializable("mFinalFilePaths", imageItems);
            outState.putSerializable("mFinalFileVideoPaths", videoItems);
            outState.putSerializable("mFinalFileAudioPaths", audioItems);
            outState.putStringArrayList("mShouldDeleteFilePaths", tempFilePaths);
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Remembered before the pin-lock step, which must not start a second pin screen when the
        // activity is only being recreated.
        if (savedInstanceState != null) {
            restoring = true;
        } else {
            restoring = false;
        }
        setContentView(R.layout.sc00a_main);
        finishNoWhenHomePressed();

        // Single-pass loop: each break skips the pin-lock step below. It breaks when opened from
        // the chat screen, when the application is not ready, or when the core object has no pki.
        do {

            boolean fromChatView = getIntent().getBooleanExtra("INTENT_EXTRA_KEY_FROM_SC009", false);
            if (fromChatView) {
                break;
            }

            if (getTransBoxApplicationContext() != null) {
                if (!getTransBoxApplicationContext().isTransBoxReady()) {
                    break;
                }

                TransBoxAl al = getTransBoxApplicationContext().getTransBoxAl();
                if (al.getPki() == null) {
                    break;
                }
            }

            // Before starting the pin screen, any earlier registration of finishReceiver is
            // removed (the exception when none exists is ignored) so it is registered exactly
            // once; CLEAR_TOP brings an existing pin screen forward instead of stacking another.
            if (getTransBoxApplicationContext().isPinLockOn()) {
                if (restoring == false) {
                    try {
                        unregisterReceiver(finishReceiver);
                    } catch (Exception ignored) {
                    }
                    IntentFilter finishFilter = new IntentFilter();
                    finishFilter.addAction("PINASKTYPE_KILL");
                    registerReceiver(finishReceiver, finishFilter);
                    Intent pinIntent = new Intent(SC00AActivity.this, SC005Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    pinIntent.putExtra("INTENT_EXTRA_KEY_NEED_PINLOCK", true);
                    startActivity(pinIntent);
                }
            }

        } while (false);

        utility = new Utility(activity);

        queThread = new QueThread(activity, activity.getApplicationContext());

        pictureChooser = new PictureChoose(activity);

        // The temp photo file is queued for deletion; on recreation the list is replaced by the
        // saved one in the next step.
        File file = utility.getTempPhotoFile();
        if (file != null) {
            tempFilePaths.add(file.getPath());
        }

        // Restores the lists written by onSaveInstanceState; if a read throws, the lists assigned
        // before the failure keep their restored values and the rest keep their fresh empty lists.
        if (savedInstanceState != null) {

            restoring = true;

            try {
                docItems = (ArrayList<ObjSerializable>) savedInstanceState.getSerializable("mFinalFileDocPaths");
                imageItems = (ArrayList<ObjSerializable>) savedInstanceState.getSerializable("mFinalFilePaths");
                videoItems = (ArrayList<ObjSerializable>) savedInstanceState.getSerializable("mFinalFileVideoPaths");
                audioItems = (ArrayList<ObjSerializable>) savedInstanceState.getSerializable("mFinalFileAudioPaths");
                tempFilePaths = savedInstanceState.getStringArrayList("mShouldDeleteFilePaths");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            restoring = false;
        }

        // Must run before any video result is handled, since it sets the size cap and the
        // low-resolution threshold used for request code 4.
        computeMemoryLimits();

        try {
            // byteCountToDisplaySize divides by whole megabytes, so 20971520 becomes "20 MB"; the
            // catch keeps the same text.
            maxAudioSizeText = FileUtils.byteCountToDisplaySize(maxAudioBytes);
        } catch (Exception e) {
            maxAudioSizeText = "20 MB";
        }

        try {
            maxDocSizeText = FileUtils.byteCountToDisplaySize(maxDocBytes);
        } catch (Exception e) {
            maxDocSizeText = "20 MB";
        }

        // The button with id manageUserButton acts as back here and only finishes the screen.
        ImageButton backButton = (ImageButton) activity.findViewById(R.id.manageUserButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button sendButton = (Button) activity.findViewById(R.id.sc009SendMessageButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClicked();
            }
        });

        // Both the terms row and its button open AuthSetActivity under request code 10, whose OK
        // result refreshes the box labels.
        RelativeLayout relTerms = (RelativeLayout) activity.findViewById(R.id.relTerms);
        relTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAuthSet();
            }
        });

        ImageButton termsButton = (ImageButton) activity.findViewById(R.id.termsButton);
        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAuthSet();
            }
        });

        // While the finger is down the parent is asked not to intercept touches, so the multi-line
        // title field can scroll its own text inside a scrolling parent; ACTION_UP hands scrolling
        // back. ACTION_MASK strips the pointer-index bits before the compare, and returning false
        // lets the EditText still handle the touch normally.
        titleEdit = (EditText) activity.findViewById(R.id.sc009MessageTitleEditText);
        titleEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (view.getId() == R.id.sc009MessageTitleEditText) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        // Same scroll handoff as the title field, for the message body.
        bodyEdit = (EditText) activity.findViewById(R.id.sc009MessageBodyEditText);
        bodyEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (view.getId() == R.id.sc009MessageBodyEditText) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        // These views must be found before updateSellerInfo, which writes to all of them and would
        // fail on null references if called earlier.
        authLayout = (RelativeLayout) activity.findViewById(R.id.sc00a_authlayout);
        agreementLayout = (RelativeLayout) activity.findViewById(R.id.sellerGroupLayout);
        agreeCheckBox = (CheckBox) findViewById(R.id.agreeCheckbox);
        sellerLogo = (ImageView) activity.findViewById(R.id.sellerLogoButton);
        agreeLabel = (TextView) findViewById(R.id.agreementText);
        agreementArrow = (ImageView) findViewById(R.id.arrowImage);
        warningLayout = (RelativeLayout) activity.findViewById(R.id.warningMessage);
        warningText = (TextView) findViewById(R.id.warningText);

        updateSellerInfo();

        // Found before updateInfoLabels for the same reason; it sets the icon, texts and click
        // listener on these views.
        actionText = (TextView) findViewById(R.id.actionText);
        statusImage = (ImageView) activity.findViewById(R.id.statusImage);
        titleText = (TextView) activity.findViewById(R.id.titleText);
        expiryText = (TextView) activity.findViewById(R.id.expiryDateText);
        saveOptionText = (TextView) activity.findViewById(R.id.saveOptionText);
        limitText = (TextView) activity.findViewById(R.id.limitOpenTypeText);

        updateInfoLabels();

        // Containers are looked up before the share handlers further down, because
        // handleImageShare and handleMultiImageShare can add images right away.
        imageContainer = (LinearLayout) activity.findViewById(R.id.sc009PicItemContainer);
        docContainer = (LinearLayout) activity.findViewById(R.id.sc009DocItemContainer);
        videoContainer = (LinearLayout) activity.findViewById(R.id.sc009VideoItemContainer);
        audioContainer = (LinearLayout) activity.findViewById(R.id.sc009AudioItemContainer);

        addCameraButton = (ImageView) activity.findViewById(R.id.sc009AddTakePhotoImageView);
        // Checks the photo cap before the camera opens; launchCamera checks it again because it
        // also runs 1000 ms after a camera permission grant.
        addCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled = true;
                if (v.getTag() != null && v.getTag().equals("ON")) {
                    enabled = true;
                } else {
                    enabled = false;
                }
                if (enabled) {
                    if (imageItems.size() >= maxImageCount) {
                        showImageLimitPopup();
                    } else {
                        SC00AActivity.this.keepHomeRecTrue();
                        launchCamera();
                    }
                } else {
                    // A camera button tagged OFF shows showDocsBlockedPopup, whose message names
                    // the kind already attached (documents, video or audio).
                    showDocsBlockedPopup();
                }
            }
        });

        addGalleryButton = (ImageView) activity.findViewById(R.id.sc009AddFromGalleryImageView);
        // Gallery button: same tag and cap checks as the camera button; pickGallery passes the
        // remaining room to the picker.
        addGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled = true;
                if (v.getTag() != null && v.getTag().equals("ON")) {
                    enabled = true;
                } else {
                    enabled = false;
                }
                if (enabled) {
                    if (imageItems.size() >= maxImageCount) {
                        showImageLimitPopup();
                    } else {
                        pickGallery();
                    }
                } else {
                    showDocsBlockedPopup();
                }
            }
        });

        addPdfButton = (ImageView) activity.findViewById(R.id.sc009AddPdfFileImageView);
        // PDF button: an OFF tag shows showImagesBlockedPopup, whose message names the photos,
        // video or audio already attached; otherwise the document cap of 4 is checked before
        // pickPdf.
        addPdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled = true;
                if (v.getTag() != null && v.getTag().equals("ON")) {
                    enabled = true;
                } else {
                    enabled = false;
                }
                if (enabled) {
                    if (docItems.size() >= maxDocCount) {
                        showDocLimitPopup();
                    } else {
                        pickPdf();
                    }
                } else {
                    showImagesBlockedPopup();
                }
            }
        });

        addVideoButton = (ImageView) activity.findViewById(R.id.sc009AddVideoFileImageView);
        // Video button: with the cap of 1, a second video shows the count popup; otherwise
        // showVideoSourceDialog lets the user choose between recording and picking.
        addVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled = true;
                if (v.getTag() != null && v.getTag().equals("ON")) {
                    enabled = true;
                } else {
                    enabled = false;
                }
                if (enabled) {
                    if (videoItems.size() >= maxVideoCount) {
                        showVideoCountLimitPopup();
                    } else {
                        showVideoSourceDialog();
                    }
                } else {
                    showVideosBlockedPopup();
                }
            }
        });

        addAudioButton = (ImageView) activity.findViewById(R.id.sc009AddAudioFileImageView);
        // Audio button: same pattern with the audio cap of 4 and showAudiosBlockedPopup.
        addAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled = true;
                if (v.getTag() != null && v.getTag().equals("ON")) {
                    enabled = true;
                } else {
                    enabled = false;
                }
                if (enabled) {
                    if (audioItems.size() >= maxAudioCount) {
                        showAudioLimitPopup();
                    } else {
                        pickMusic();
                    }
                } else {
                    showAudiosBlockedPopup();
                }
            }
        });

        headerText = (TextView) activity.findViewById(R.id.encryptionTypeHeaderText);

        Intent sharedIntent = getIntent();
        String intentAction = sharedIntent.getAction();
        String intentType = sharedIntent.getType();
        if (Intent.ACTION_SEND.equals(intentAction) && intentType != null) {
            if ("text/plain".equals(intentType) || "text/*".equals(intentType)) {
                handleTextShare(sharedIntent);
            } else if (intentType.startsWith("image/")) {
                handleImageShare(sharedIntent);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intentAction) && intentType != null) {
            if (intentType.startsWith("image/")) {
                handleMultiImageShare(sharedIntent);
            }
        }

        // A null or empty input type only sets the body hint; any other value hides the header
        // and, for the five known values, limits the buttons to one kind.
        inputType = getIntent().getStringExtra("EncrytionType");
        if (inputType == null || inputType.equals("") == true) {
            EditText bodyEditText = (EditText) activity.findViewById(R.id.sc009MessageBodyEditText);
            bodyEditText.setHint(utility.getStringResource(R.string.sc00a_bodyedittext_str88));
        } else {
            headerText.setVisibility(View.GONE);

            // "MESSAGES" hides both button rows and all five add buttons, leaving a text-only
            // message.
            if (inputType.equals("MESSAGES")) {

                LinearLayout mediaButtonLayout = (LinearLayout) activity.findViewById(R.id.mediaButtonLayout);
                mediaButtonLayout.setVisibility(View.GONE);
                LinearLayout miditButtonLayout = (LinearLayout) activity.findViewById(R.id.miditButtonLayout);
                miditButtonLayout.setVisibility(View.GONE);

                addCameraButton.setVisibility(View.GONE);
                addGalleryButton.setVisibility(View.GONE);
                addPdfButton.setVisibility(View.GONE);
                addVideoButton.setVisibility(View.GONE);
                addAudioButton.setVisibility(View.GONE);
            } else if (inputType.equals("VIDEO")) {
                // For "VIDEO", "PDF" and "MUSIC" the keyboard stays hidden and only the matching
                // add button is left visible. On a fresh start the button is clicked in code so
                // its picker opens at once; on recreation only the restoring flag is cleared.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                addCameraButton.setVisibility(View.GONE);
                addGalleryButton.setVisibility(View.GONE);
                addPdfButton.setVisibility(View.GONE);
                addAudioButton.setVisibility(View.GONE);
                if (restoring) {
                    restoring = false;
                } else {
                    addVideoButton.performClick();
                }
            } else if (inputType.equals("PDF")) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                addCameraButton.setVisibility(View.GONE);
                addGalleryButton.setVisibility(View.GONE);
                addVideoButton.setVisibility(View.GONE);
                addAudioButton.setVisibility(View.GONE);
                if (restoring) {
                    restoring = false;
                } else {
                    addPdfButton.performClick();
                }
            } else if (inputType.equals("MUSIC")) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                addCameraButton.setVisibility(View.GONE);
                addGalleryButton.setVisibility(View.GONE);
                addPdfButton.setVisibility(View.GONE);
                addVideoButton.setVisibility(View.GONE);
                if (restoring) {
                    restoring = false;
                } else {
                    addAudioButton.performClick();
                }
            } else if (inputType.equals("PHOTO")) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                addPdfButton.setVisibility(View.GONE);
                addVideoButton.setVisibility(View.GONE);
                addAudioButton.setVisibility(View.GONE);
                if (restoring) {
                    restoring = false;
                } else {
                    showPhotoChooser();
                }
            } else {
                EditText bodyEditText = (EditText) activity.findViewById(R.id.sc009MessageBodyEditText);
                bodyEditText.setHint(utility.getStringResource(R.string.sc00a_bodyedittext_str88));
            }
        }

        // Cleared so that pickers opened later by user clicks are not swallowed by the restoring
        // checks.
        restoring = false;

        // Rebuilds the thumbnail row and button tags from the restored lists; any exception is
        // ignored so recreation still completes.
        if (savedInstanceState != null) {
            try {
                restoreItemViews();
                refreshButtonStates();
            } catch (Exception ignored) {
            }
        }

        // Runs last so it overrides the visibility set above: a SIM country equal to
        // TransBoxApplication.extraLabel hides video and audio and swaps the header text.
        try {
            String simCountry = utility.getSimCountryCode();
            if (simCountry != null) {
                if (simCountry.equals(TransBoxApplication.extraLabel)) {
                    addVideoButton.setVisibility(View.GONE);
                    addAudioButton.setVisibility(View.GONE);
                    headerText.setText(activity.getResources().getString(R.string.sc00a_headertext_str93));
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Closes a screen opened for a single media kind when the first picker result left that kind
     * empty, for example when the PDF chooser is backed out of: inputType "PDF" with 0 documents
     * finishes after 50 ms. It runs after every handled result, but acts only while
     * initialCheckDone is true, and the first pass clears that flag.
     */
    private void checkAutoFinish() {
        if (inputType != null && inputType.equals("") == false) {
            if (initialCheckDone) {
                initialCheckDone = false;
                // "MESSAGES" does nothing, yet the flag above is still cleared.
                if (inputType.equals("MESSAGES")) {
                } else if (inputType.equals("VIDEO")) {
                    if (videoItems.size() <= 0) {
                        // Finishing through a posted runnable lets onActivityResult return before
                        // the activity closes.
                        finishHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 50);
                    }
                } else if (inputType.equals("PDF")) {
                    if (docItems.size() <= 0) {
                        finishHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 50);
                    }
                } else if (inputType.equals("MUSIC")) {
                    if (audioItems.size() <= 0) {
                        finishHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 50);
                    }
                } else if (inputType.equals("PHOTO")) {
                    if (imageItems.size() <= 0) {
                        finishHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 50);
                    }
                }
            }
        }
        if (inputType != null && inputType.equals("") == false) {
            if (initialCheckDone) {
                initialCheckDone = false;
                if (imageItems.size() <= 0 || docItems.size() <= 0 || videoItems.size() <= 0 || audioItems.size() <= 0) {
                    finishHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 50);
                }
            }
        }
    }

    /**
     * Opened for the "PHOTO" input type. The first choice clicks the camera button and the second
     * the gallery button, each 100 ms later, so the popup can close first and the buttons' tag and
     * cap checks still apply. Cancelling finishes the screen because it was opened only to add a
     * photo.
     */
    private final void showPhotoChooser() {

        if (restoring) {
            restoring = false;
        } else {
            PopupSelect popup = new PopupSelect(
                    this,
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

            popup.setSelect1Listener(new PopupSelect.OnClickListenerSelect1Tv() {
                @Override
                public void onClickSelect1Tv() {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                addCameraButton.performClick();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 100);
                }
            });

            popup.setSelect2Listener(new PopupSelect.OnClickListenerSelect2Tv() {
                @Override
                public void onClickSelect2Tv() {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                addGalleryButton.performClick();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 100);
                }
            });

            popup.setCancelListener(new PopupSelect.OnClickListenerCancelBt() {
                @Override
                public void onClickCancelBt() {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 100);
                }
            });

            // Back presses and outside taps do not cancel the popup; if it is cancelled anyway,
            // the listener below finishes the screen like the cancel button.
            popup.setCancelable(false);
            popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 100);
                }
            });
            popup.show();
        }

    }

    /**
     * Opens the FAQ screen at entry "7" for Korean and "11" for every other language;
     * updateInfoLabels wires it to the action text for box lock type 2.
     */
    private void openSupportFaq() {
        Intent intent = new Intent(SC00AActivity.this, SC00TActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
     * Same as openSupportFaq with entries "6" and "10"; updateInfoLabels wires it to box lock type
     * 1.
     */
    private void openPolicyFaq() {
        Intent intent = new Intent(SC00AActivity.this, SC00TActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (utility.getAppLanguage().equals("ko")) {
            intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "6");
        } else if (utility.getAppLanguage().equals("en")) {
            intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "10");
        } else {
            intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "10");
        }
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Dispatches every result by request code; one outer catch turns any failure inside a branch
     * (for example a null Intent) into a stack trace, and checkAutoFinish runs afterwards unless a
     * branch returns early.
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {

            switch (requestCode) {
                // Codes 10012 and 10011 are the ones submitWork passes for box lock types 1 and 2.
                // Result codes 1 and 2 return at once, which also skips checkAutoFinish.
                case 10011:
                case 10012: {

                    switch (resultCode) {
                        case 1:
                            return;
                        case 2:
                            return;
                        case RESULT_OK:
                            try {
                                // The result string is parsed by Work00HResult for 10011 and by
                                // Work00IResult for 10012; the getA value becomes the argument of
                                // goToSC00D, and the getD and getE values are stored in the
                                // application below.
                                String resultString = data.getStringExtra("KEY_STRING_RESULT");

                                StringBuilder boxCodeBuilder = new StringBuilder();

                                String userInstallSeq;
                                String userName;

                                if (10011 == requestCode) {
                                    boxCodeBuilder.append((new Work00HResult(resultString)).getA());
                                    userInstallSeq = (new Work00HResult(resultString)).getD();
                                    userName = (new Work00HResult(resultString)).getE();
                                } else {
                                    boxCodeBuilder.append((new Work00IResult(resultString)).getA());
                                    userInstallSeq = (new Work00IResult(resultString)).getD();
                                    userName = (new Work00IResult(resultString)).getE();
                                }

                                // An install seq of "0" and an empty user name are not stored, so
                                // the values kept by the application stay as they were.
                                if (userInstallSeq != null) {
                                    if (!userInstallSeq.equals("0")) {
                                        ((TransBoxApplication) getApplicationContext()).saveHcUserInstallSeq(userInstallSeq);
                                    }
                                }

                                if (userName != null) {
                                    if (!userName.equals("")) {
                                        ((TransBoxApplication) getApplicationContext()).saveHcUserName(userName);
                                    }
                                }

                                // Notifies receivers of this action that a new box exists, before
                                // this screen hands over to the next one.
                                Intent anyIntent = new Intent();
                                anyIntent.setAction("com.zalriza.dkp.al.android.each.receiver.allmybox");
                                anyIntent.putExtra("Type", "MYBOX_NEW");
                                activity.sendBroadcast(anyIntent);

                                // Clears the video work directories and caches before leaving,
                                // since the submission has already taken the files it needs.
                                com.zalriza.dkp.al.android.common.videopress.file.FileUtils.clearDirectories(activity);
                                Utility.clearVideoCaches(activity);
                                goToSC00D(boxCodeBuilder.toString());
                                // Finishes 100 ms after starting the next screen; the return after
                                // it skips the remaining steps, checkAutoFinish included.
                                resultHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 100);
                                return;

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A failed parse falls through to the break, and the result then
                            // reaches checkAutoFinish like any other code.
                            break;
                    }
                    break;
                }
                // AuthSetActivity result: the box labels are redrawn only on OK with data.
                case 10: {

                    if (RESULT_OK == resultCode && data != null) {
                        updateInfoLabels();
                    }

                    break;
                }
                // SC027Activity result: seller data is reloaded, which can switch between the
                // warning row and the agreement row.
                case 11: {
                    if (RESULT_OK == resultCode && data != null) {
                        updateSellerInfo();
                    }
                    break;
                }
                // Gallery result: a list of chosen image paths, added in the returned order; an
                // empty list changes nothing.
                case 100: {

                    if (RESULT_OK == resultCode && data != null) {
                        ArrayList<String> photoPaths = data.getStringArrayListExtra("INTENT_ARRAY_IMAGE_PATH");
                        if (photoPaths != null && photoPaths.size() > 0) {
                            addImagePaths(photoPaths);
                            refreshButtonStates();
                        }
                    }

                    break;
                }
                // Photo viewer result: the wrapper lists the items the user removed there, and
                // they are dropped from imageItems by path.
                case 200: {

                    if (RESULT_OK == resultCode && data != null) {
                        ObjSerializableWrapper objSerializableWrapper = (ObjSerializableWrapper) data.getSerializableExtra("data");
                        removeImageItems(objSerializableWrapper.getList());
                        refreshButtonStates();
                    }

                    break;
                }
                // PDF chooser result: File.length() is 0 for a missing file, so such a path passes
                // the size check. A 25,000,000-byte file exceeds 20,971,520 and is refused, and
                // the flag is cleared so the refusal does not also close the screen.
                case 103: {

                    if (RESULT_OK == resultCode) {
                        File selectedFile = new File(data.getStringExtra("FileName"));
                        long fileSize = 0;
                        try {
                            fileSize = selectedFile.length();
                        } catch (Exception e) {
                            fileSize = 0;
                        }
                        if (maxDocBytes < fileSize) {
                            showDocSizeLimitPopup();
                            initialCheckDone = false;
                        } else {
                            addDocPath(selectedFile.getPath());
                            refreshButtonStates();
                        }
                    }

                    break;
                }
                // PDF viewer result: removes the returned documents by path.
                case 300: {

                    if (RESULT_OK == resultCode && data != null) {
                        ObjSerializableWrapper objSerializableWrapper = (ObjSerializableWrapper) data.getSerializableExtra("data");
                        removeDocItems(objSerializableWrapper.getList());
                        refreshButtonStates();
                    }

                    break;
                }
                // Audio chooser result: same size rule and refusal handling as documents, with
                // maxAudioBytes.
                case 105: {

                    if (RESULT_OK == resultCode) {
                        File selectedFile = new File(data.getStringExtra("FileName"));
                        long fileSize = 0;
                        try {
                            fileSize = selectedFile.length();
                        } catch (Exception e) {
                            fileSize = 0;
                        }
                        if (maxAudioBytes < fileSize) {
                            showAudioSizeLimitPopup();
                            initialCheckDone = false;
                        } else {
                            addAudioPath(selectedFile.getPath());
                            refreshButtonStates();
                        }
                    }

                    break;
                }
                // Audio player result: removes the returned audio items by path.
                case 500: {

                    if (RESULT_OK == resultCode && data != null) {
                        ObjSerializableWrapper objSerializableWrapper = (ObjSerializableWrapper) data.getSerializableExtra("data");
                        removeAudioItems(objSerializableWrapper.getList());
                        refreshButtonStates();
                    }

                    break;
                }
                // Code 7176 is the one recordVideo passes to MaterialCamera.start. A recorded file
                // is added with fromAlbums false, which queues it for deletion; on failure the
                // "mcam_error" exception, when present, is shown in a toast.
                case 7176: {

                    videoTranscodeFlag = "Y";
                    if (resultCode == RESULT_OK) {
                        final File mediaFile = new File(data.getData().getPath());
                        addVideoPath(mediaFile.getPath(), false);
                        refreshButtonStates();
                    } else if (data != null) {
                        Exception e = (Exception) data.getSerializableExtra("mcam_error");
                        if (e != null) {
                            e.printStackTrace();
                            utility.showShortCenteredToast(getResources().getString(R.string.sc00a_str830) + e.getMessage());
                        }
                    }
                    break;
                }
                // Gallery video result (code 4 from pickVideo). Names not ending in ".MP4" in any
                // letter case are refused. A null path skips that test, and new File(null) then
                // throws into the outer catch, so nothing is added.
                case 4: {

                    videoTranscodeFlag = "Y";
                    if (RESULT_OK == resultCode) {
                        String videoPath = getFilePathFromUri(data.getData());
                        if (videoPath != null && !videoPath.toUpperCase().endsWith(".MP4")) {
                            showUnsupportedVideoPopup();
                            initialCheckDone = false;
                        } else {
                            final File selectedFile = new File(videoPath);

                            long fileSize = 0;
                            try {
                                fileSize = selectedFile.length();
                            } catch (Exception e) {
                                fileSize = 0;
                            }

                            // Height and width come from the file's metadata; if reading fails
                            // both become "0", which later counts as low resolution.
                            String sH;
                            String sW;
                            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                            try {
                                metaRetriever.setDataSource(videoPath);
                                sH = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                                sW = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                            } catch (Exception e) {
                                sH = "0";
                                sW = "0";
                            } finally {
                                try {
                                    metaRetriever.release();
                                } catch (Exception ignored) {
                                }
                            }
                            int h = Integer.parseInt(sH);
                            int w = Integer.parseInt(sW);

                            // Order matters: the absolute cap comes first, then the low-resolution
                            // rule. On a mid-memory device (cap 209,715,200, threshold
                            // 20,971,520): a 1280x720 file of 50 MB has width 1280 ≥ 1080 and is
                            // added with "Y"; a 640x480 file of 50 MB is refused with the
                            // resolution popup; a 640x480 file of 10 MB is added with "N".
                            if (maxVideoFileBytes < fileSize) {
                                showVideoSizePopup();
                                initialCheckDone = false;
                            } else if (h < maxVideoResolution && w < maxVideoResolution) {
                                if (resolutionCheckBytes < fileSize) {
                                    showVideoResolutionPopup();
                                    initialCheckDone = false;
                                } else {
                                    videoTranscodeFlag = "N";
                                    addVideoPath(selectedFile.getPath(), true);
                                    refreshButtonStates();
                                }
                            } else {
                                videoTranscodeFlag = "Y";
                                addVideoPath(selectedFile.getPath(), true);
                                refreshButtonStates();
                            }
                        }
                    }

                    break;
                }
                case 400: {

                    if (RESULT_OK == resultCode && data != null) {
                        ObjSerializableWrapper objSerializableWrapper = (ObjSerializableWrapper) data.getSerializableExtra("data");
                        removeVideoItems(objSerializableWrapper.getList());
                        refreshButtonStates();
                    }

                    break;
                }
                // The camera result arrives here as code 2; other unknown codes with OK also come
                // here, and the photo is then handled only if pictureChooser returns a non-empty
                // path.
                default: {

                    if (RESULT_OK == resultCode) {
                        String photoPath = pictureChooser.getPath();
                        if (photoPath != null && photoPath.equals("") == false) {
                            // Only a camera capture is rescaled with the limit 1000, turned
                            // upright by its EXIF orientation and rewritten as JPEG over the same
                            // path before being copied.
                            if (2 == requestCode) {
                                Bitmap bitmap = BitmapUtil.decodeFileScaled(photoPath, 1000);
                                bitmap = BitmapUtil.rotateByExif(photoPath, bitmap);
                                BitmapUtil.saveJpeg(bitmap, photoPath);
                            }
                            // The copy, not the camera's file, is what gets attached, and it is
                            // queued for deletion when the screen finishes.
                            File dstFile = utility.copyToPhotoFile(photoPath);
                            if (dstFile != null) {
                                tempFilePaths.add(dstFile.getPath());
                                ArrayList<String> selectedPaths = new ArrayList<String>();
                                selectedPaths.add(dstFile.getPath());
                                addImagePaths(selectedPaths);
                                refreshButtonStates();
                            }
                        }
                    }

                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after every result that did not return early, including refusals, which have
        // already cleared the flag it needs.
        checkAutoFinish();

    }

    /**
     * Sets each add button's tag and icon from which lists are non-empty. All empty: every button
     * ON. Exactly one kind attached: that kind's buttons ON (camera and gallery both count as
     * photos) and the rest OFF with their greyed icons. When two or more kinds are attached, no
     * branch matches and the tags stay as they were.
     */
    private void refreshButtonStates() {
        if (imageItems.size() <= 0 && docItems.size() <= 0 && videoItems.size() <= 0 && audioItems.size() <= 0) {
            addCameraButton.setTag("ON");
            addCameraButton.setImageResource(R.drawable.sc00a_addcamerabutton_dra2596);
            addGalleryButton.setTag("ON");
            addGalleryButton.setImageResource(R.drawable.fragmentallbox_previewimagebg1_dra2609);
            addPdfButton.setTag("ON");
            addPdfButton.setImageResource(R.drawable.sc00a_addpdfbutton_dra2611);
            addVideoButton.setTag("ON");
            addVideoButton.setImageResource(R.drawable.fragmentallbox_previewimagebg2_dra2615);
            addAudioButton.setTag("ON");
            addAudioButton.setImageResource(R.drawable.sc00a_addaudiobutton_dra2592);
        } else if (imageItems.size() <= 0 && docItems.size() <= 0 && videoItems.size() <= 0 && audioItems.size() > 0) {
            addCameraButton.setTag("OFF");
            addCameraButton.setImageResource(R.drawable.sc00a_addcamerabutton_dra2597);
            addGalleryButton.setTag("OFF");
            addGalleryButton.setImageResource(R.drawable.sc00a_addgallerybutton_dra2610);
            addPdfButton.setTag("OFF");
            addPdfButton.setImageResource(R.drawable.sc00a_addpdfbutton_dra2612);
            addVideoButton.setTag("OFF");
            addVideoButton.setImageResource(R.drawable.sc00a_addvideobutton_dra2616);
            addAudioButton.setTag("ON");
            addAudioButton.setImageResource(R.drawable.sc00a_addaudiobutton_dra2592);
        } else if (imageItems.size() <= 0 && docItems.size() <= 0 && videoItems.size() > 0 && audioItems.size() <= 0) {
            addCameraButton.setTag("OFF");
            addCameraButton.setImageResource(R.drawable.sc00a_addcamerabutton_dra2597);
            addGalleryButton.setTag("OFF");
            addGalleryButton.setImageResource(R.drawable.sc00a_addgallerybutton_dra2610);
            addPdfButton.setTag("OFF");
            addPdfButton.setImageResource(R.drawable.sc00a_addpdfbutton_dra2612);
            addVideoButton.setTag("ON");
            addVideoButton.setImageResource(R.drawable.fragmentallbox_previewimagebg2_dra2615);
            addAudioButton.setTag("OFF");
            addAudioButton.setImageResource(R.drawable.sc00a_addaudiobutton_dra2593);
        } else if (imageItems.size() <= 0 && docItems.size() > 0 && videoItems.size() <= 0 && audioItems.size() <= 0) {
            addCameraButton.setTag("OFF");
            addCameraButton.setImageResource(R.drawable.sc00a_addcamerabutton_dra2597);
            addGalleryButton.setTag("OFF");
            addGalleryButton.setImageResource(R.drawable.sc00a_addgallerybutton_dra2610);
            addPdfButton.setTag("ON");
            addPdfButton.setImageResource(R.drawable.sc00a_addpdfbutton_dra2611);
            addVideoButton.setTag("OFF");
            addVideoButton.setImageResource(R.drawable.sc00a_addvideobutton_dra2616);
            addAudioButton.setTag("OFF");
            addAudioButton.setImageResource(R.drawable.sc00a_addaudiobutton_dra2593);
        } else if (imageItems.size() > 0 && docItems.size() <= 0 && videoItems.size() <= 0 && audioItems.size() <= 0) {
            addCameraButton.setTag("ON");
            addCameraButton.setImageResource(R.drawable.sc00a_addcamerabutton_dra2596);
            addGalleryButton.setTag("ON");
            addGalleryButton.setImageResource(R.drawable.fragmentallbox_previewimagebg1_dra2609);
            addPdfButton.setTag("OFF");
            addPdfButton.setImageResource(R.drawable.sc00a_addpdfbutton_dra2612);
            addVideoButton.setTag("OFF");
            addVideoButton.setImageResource(R.drawable.sc00a_addvideobutton_dra2616);
            addAudioButton.setTag("OFF");
            addAudioButton.setImageResource(R.drawable.sc00a_addaudiobutton_dra2593);
        }
    }

    /**
     * For each removed item, drops the first entry in imageItems with the same path; a path
     * attached twice needs two matching entries to leave. A null or empty removal list changes
     * nothing and triggers no redraw.
     */
    private void removeImageItems(ArrayList<ObjSerializable> removeItems) {
        if (removeItems != null && removeItems.size() > 0) {
            for (int i = 0; i < removeItems.size(); i++) {
                ObjSerializable removeItem = removeItems.get(i);
                for (int j = 0; j < imageItems.size(); j++) {
                    if (imageItems.get(j).getPath().equals(removeItem.getPath()) == true) {
                        imageItems.remove(j);
                        break;
                    }
                }
            }
            // runOnUiThread runs the redraw at once when called on the UI thread, as it is from
            // onActivityResult.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        redrawImageItems();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Same path-matching removal as for photos, applied to docItems and followed by a document row
     * redraw.
     */
    private void removeDocItems(ArrayList<ObjSerializable> removeItems) {
        if (removeItems != null && removeItems.size() > 0) {
            for (int i = 0; i < removeItems.size(); i++) {
                ObjSerializable removeItem = removeItems.get(i);
                for (int j = 0; j < docItems.size(); j++) {
                    if (docItems.get(j).getPath().equals(removeItem.getPath()) == true) {
                        docItems.remove(j);
                        break;
                    }
                }
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        redrawDocItems();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Same path-matching removal applied to videoItems; the thumbnail and compressed-output files
     * stay queued in tempFilePaths.
     */
    private void removeVideoItems(ArrayList<ObjSerializable> removeItems) {
        if (removeItems != null && removeItems.size() > 0) {
            for (int i = 0; i < removeItems.size(); i++) {
                ObjSerializable removeItem = removeItems.get(i);
                for (int j = 0; j < videoItems.size(); j++) {
                    if (videoItems.get(j).getPath().equals(removeItem.getPath()) == true) {
                        videoItems.remove(j);
                        break;
                    }
                }
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        redrawVideoItems();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Same path-matching removal applied to audioItems.
     */
    private void removeAudioItems(ArrayList<ObjSerializable> removeItems) {
        if (removeItems != null && removeItems.size() > 0) {
            for (int i = 0; i < removeItems.size(); i++) {
                ObjSerializable removeItem = removeItems.get(i);
                for (int j = 0; j < audioItems.size(); j++) {
                    if (audioItems.get(j).getPath().equals(removeItem.getPath()) == true) {
                        audioItems.remove(j);
                        break;
                    }
                }
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        redrawAudioItems();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Empties the photo row and rebuilds it from imageItems, drawing at most maxVisibleImages
     * thumbnails. Any tap on a thumbnail opens the viewer for the whole list, not just the tapped
     * photo.
     */
    private void redrawImageItems() {

        imageContainer.removeAllViews();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // lastIndex stays -1 when the list fits, so no view gets the count badge: 4
                    // photos draw 4 plain thumbnails, while 7 give lastIndex 3 and "+ 3" on the
                    // fourth.
                    int lastIndex = -1;
                    if (imageItems.size() > maxVisibleImages) {
                        lastIndex = maxVisibleImages - 1;
                    }
                    for (int i = 0; i < imageItems.size(); i++) {
                        ObjSerializable item = imageItems.get(i);
                        View itemView = activity.getLayoutInflater().inflate(R.layout.sc00a_itemview3, null);
                        final String filePath = item.getPath();
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // inSampleSize 2 decodes at half width and half height, a quarter of
                            // the pixels, which keeps thumbnail memory low; the 16 KB
                            // inTempStorage buffer is scratch space for the decoder.
                            options.inSampleSize = 2;
                            options.inTempStorage = new byte[16 * 1024];
                            thumbnailBitmap = null;
                            thumbnailBitmap = BitmapFactory.decodeFile(filePath, options);
                            // decodeFile returns null for an unreadable file; whatever
                            // rotateBitmap gives back is what the preview shows.
                            thumbnailBitmap = MultiPartImageUploader.rotateBitmap(thumbnailBitmap, MultiPartImageUploader.getExifOrientation(filePath));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ImageView imagePreview = null;
                        imagePreview = (ImageView) itemView.findViewById(R.id.imagePreview);
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openImageViewer();
                            }
                        });
                        imagePreview.setImageBitmap(thumbnailBitmap);
                        if (lastIndex == i) {
                            TextView countText = (TextView) itemView.findViewById(R.id.sc009ElementImageOverText);
                            countText.setText("+ " + (imageItems.size() - maxVisibleImages));
                            countText.setVisibility(View.VISIBLE);
                            imageContainer.addView(itemView);
                            break;
                        } else {
                            imageContainer.addView(itemView);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Rebuilds the document row from docItems with the same cut-off and badge rule; tapping a row
     * opens that file in the PDF viewer under request code 300.
     */
    private void redrawDocItems() {

        docContainer.removeAllViews();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int lastIndex = -1;
                    if (docItems.size() > maxVisibleDocs) {
                        lastIndex = maxVisibleDocs - 1;
                    }
                    for (int i = 0; i < docItems.size(); i++) {
                        ObjSerializable item = docItems.get(i);
                        View itemView = activity.getLayoutInflater().inflate(R.layout.sc00a_itemview2, null);
                        final String filePath = item.getPath();
                        final String fileName = item.getName();
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openPdfViewer(filePath, fileName);
                            }
                        });
                        TextView fileNameText = (TextView) itemView.findViewById(R.id.sc009ElementFileText);
                        fileNameText.setText(fileName);
                        if (lastIndex == i) {
                            TextView countText = (TextView) itemView.findViewById(R.id.sc009ElementImageOverText);
                            countText.setText("+ " + (docItems.size() - maxVisibleDocs));
                            countText.setVisibility(View.VISIBLE);
                            docContainer.addView(itemView);
                            break;
                        } else {
                            docContainer.addView(itemView);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Rebuilds the video row; createVideoThumbnail receives both the video path and the item's
     * reserved thumbnail path, and the result is held in videoThumbnail.
     */
    private void redrawVideoItems() {

        videoContainer.removeAllViews();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int lastIndex = -1;
                    if (videoItems.size() > maxVisibleVideos) {
                        lastIndex = maxVisibleVideos - 1;
                    }
                    for (int i = 0; i < videoItems.size(); i++) {
                        ObjSerializable item = videoItems.get(i);
                        View itemView = activity.getLayoutInflater().inflate(R.layout.sc00a_itemview4, null);
                        final String filePath = item.getPath();
                        final String thumbnailFilePathPost = item.getThumbnailPath();
                        try {
                            videoThumbnail = null;
                            videoThumbnail = utility.createVideoThumbnail(filePath, thumbnailFilePathPost);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openVideoPlayer(filePath);
                            }
                        });
                        ImageView previewImage = (ImageView) itemView.findViewById(R.id.sc009AddVideoFileImageView);
                        previewImage.setImageBitmap(videoThumbnail);
                        if (lastIndex == i) {
                            TextView countText = (TextView) itemView.findViewById(R.id.sc009ElementImageOverText);
                            countText.setText("+ " + (videoItems.size() - maxVisibleVideos));
                            countText.setVisibility(View.VISIBLE);
                            videoContainer.addView(itemView);
                            break;
                        } else {
                            videoContainer.addView(itemView);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Rebuilds the audio row; each row shows the file name and opens that file in the audio player
     * under request code 500.
     */
    private void redrawAudioItems() {

        audioContainer.removeAllViews();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int lastIndex = -1;
                    if (audioItems.size() > maxVisibleAudios) {
                        lastIndex = maxVisibleAudios - 1;
                    }
                    for (int i = 0; i < audioItems.size(); i++) {
                        ObjSerializable item = audioItems.get(i);
                        View itemView = activity.getLayoutInflater().inflate(R.layout.sc00a_itemview, null);
                        final String filePath = item.getPath();
                        final String fileName = item.getName();
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openAudioPlayer(filePath, fileName);
                            }
                        });
                        TextView fileNameText = (TextView) itemView.findViewById(R.id.sc009ElementAudioText);
                        fileNameText.setText(fileName);
                        if (lastIndex == i) {
                            TextView countText = (TextView) itemView.findViewById(R.id.sc009ElementImageOverText);
                            countText.setText("+ " + (audioItems.size() - maxVisibleAudios));
                            countText.setVisibility(View.VISIBLE);
                            audioContainer.addView(itemView);
                            break;
                        } else {
                            audioContainer.addView(itemView);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Appends one item per path in the given order, with neither a duplicate nor a count check;
     * callers enforce maxImageCount first (gallery selection limit, launchCamera, the
     * addSharedImages loop). It then rebuilds the row exactly as redrawImageItems does.
     */
    private void addImagePaths(List<String> paths) {

        for (int i = 0; i < paths.size(); i++) {
            ObjSerializable item = new ObjSerializable();
            String filePath = paths.get(i);
            item.setPath(filePath);
            item.setName("IMAGE");
            imageItems.add(item);
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    imageContainer.removeAllViews();
                    int lastIndex = -1;
                    if (imageItems.size() > maxVisibleImages) {
                        lastIndex = maxVisibleImages - 1;
                    }
                    for (int i = 0; i < imageItems.size(); i++) {
                        ObjSerializable item = imageItems.get(i);
                        View itemView = activity.getLayoutInflater().inflate(R.layout.sc00a_itemview3, null);
                        final String filePath = item.getPath();
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 2;
                            options.inTempStorage = new byte[16 * 1024];
                            thumbnailBitmap = null;
                            thumbnailBitmap = BitmapFactory.decodeFile(filePath, options);
                            thumbnailBitmap = MultiPartImageUploader.rotateBitmap(thumbnailBitmap, MultiPartImageUploader.getExifOrientation(filePath));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ImageView imagePreview = null;
                        imagePreview = (ImageView) itemView.findViewById(R.id.imagePreview);
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openImageViewer();
                            }
                        });
                        imagePreview.setImageBitmap(thumbnailBitmap);
                        if (lastIndex == i) {
                            TextView countText = (TextView) itemView.findViewById(R.id.sc009ElementImageOverText);
                            countText.setText("+ " + (imageItems.size() - maxVisibleImages));
                            countText.setVisibility(View.VISIBLE);
                            imageContainer.addView(itemView);
                            break;
                        } else {
                            imageContainer.addView(itemView);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The display name is the text after the last '/': "/sdcard/Download/report.pdf" gives
     * "report.pdf". A path with no slash gives lastIndexOf -1, so the substring starts at 0 and
     * the whole path is used.
     */
    private void addDocPath(String path) {

        ObjSerializable item = new ObjSerializable();
        String filePath = path;
        item.setPath(filePath);
        item.setName(filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length()));
        docItems.add(item);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    docContainer.removeAllViews();
                    int lastIndex = -1;
                    if (docItems.size() > maxVisibleDocs) {
                        lastIndex = maxVisibleDocs - 1;
                    }
                    for (int i = 0; i < docItems.size(); i++) {
                        ObjSerializable item = docItems.get(i);
                        View itemView = activity.getLayoutInflater().inflate(R.layout.sc00a_itemview2, null);
                        final String filePath = item.getPath();
                        final String fileName = item.getName();
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openPdfViewer(filePath, fileName);
                            }
                        });
                        TextView fileNameText = (TextView) itemView.findViewById(R.id.sc009ElementFileText);
                        fileNameText.setText(fileName);
                        if (lastIndex == i) {
                            TextView countText = (TextView) itemView.findViewById(R.id.sc009ElementImageOverText);
                            countText.setText("+ " + (docItems.size() - maxVisibleDocs));
                            countText.setVisibility(View.VISIBLE);
                            docContainer.addView(itemView);
                            break;
                        } else {
                            docContainer.addView(itemView);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Registers one video and reserves its side files. A recording (fromAlbums false) is queued
     * for deletion and flagged "notIsSelect"; a gallery file is kept and flagged "IsSelect". Every
     * video also gets a thumbnail path and a compressed temp file, both queued for deletion, and
     * submitWork passes all four values on.
     */
    private void addVideoPath(String path, boolean fromAlbums) {

        ObjSerializable item = new ObjSerializable();
        String filePath = path;
        item.setPath(filePath);

        if (fromAlbums == false) {
            tempFilePaths.add(filePath);
            item.setSelectFlag("notIsSelect");
        } else {
            item.setSelectFlag("IsSelect");
        }

        item.setName("VIDEO");

        String thumbnailFilePath = utility.createVideoThumbnailPath();
        tempFilePaths.add(thumbnailFilePath);
        item.setThumbnailPath(thumbnailFilePath);

        File compressedFile = MediaController.createTempCompressedFile();
        item.setCompressedPath(compressedFile.getPath());
        tempFilePaths.add(compressedFile.getPath());

        videoItems.add(item);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    videoContainer.removeAllViews();
                    int lastIndex = -1;
                    if (videoItems.size() > maxVisibleVideos) {
                        lastIndex = maxVisibleVideos - 1;
                    }
                    for (int i = 0; i < videoItems.size(); i++) {
                        ObjSerializable item = videoItems.get(i);
                        View itemView = activity.getLayoutInflater().inflate(R.layout.sc00a_itemview4, null);
                        final String filePath = item.getPath();
                        final String thumbnailFilePath = item.getThumbnailPath();
                        try {
                            videoThumbnail = null;
                            videoThumbnail = utility.createVideoThumbnail(filePath, thumbnailFilePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openVideoPlayer(filePath);
                            }
                        });
                        ImageView previewImage = (ImageView) itemView.findViewById(R.id.sc009AddVideoFileImageView);
                        previewImage.setImageBitmap(videoThumbnail);
                        if (lastIndex == i) {
                            TextView countText = (TextView) itemView.findViewById(R.id.sc009ElementImageOverText);
                            countText.setText("+ " + (videoItems.size() - maxVisibleVideos));
                            countText.setVisibility(View.VISIBLE);
                            videoContainer.addView(itemView);
                            break;
                        } else {
                            videoContainer.addView(itemView);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Registers one MP3 and names it after the last path segment, as addDocPath does, then
     * rebuilds the audio row.
     */
    private void addAudioPath(String path) {

        ObjSerializable item = new ObjSerializable();
        String filePath = path;
        item.setPath(filePath);
        item.setName(filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length()));
        audioItems.add(item);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    audioContainer.removeAllViews();
                    int lastIndex = -1;
                    if (audioItems.size() > maxVisibleAudios) {
                        lastIndex = maxVisibleAudios - 1;
                    }
                    for (int i = 0; i < audioItems.size(); i++) {
                        ObjSerializable item = audioItems.get(i);
                        View itemView = activity.getLayoutInflater().inflate(R.layout.sc00a_itemview, null);
                        final String filePath = item.getPath();
                        final String fileName = item.getName();
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openAudioPlayer(filePath, fileName);
                            }
                        });
                        TextView fileNameText = (TextView) itemView.findViewById(R.id.sc009ElementAudioText);
                        fileNameText.setText(fileName);
                        if (lastIndex == i) {
                            TextView countText = (TextView) itemView.findViewById(R.id.sc009ElementImageOverText);
                            countText.setText("+ " + (audioItems.size() - maxVisibleAudios));
                            countText.setVisibility(View.VISIBLE);
                            audioContainer.addView(itemView);
                            break;
                        } else {
                            audioContainer.addView(itemView);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Sends the whole photo list to the viewer; the items removed there come back under request
     * code 200.
     */
    private void openImageViewer() {

        Intent intent = new Intent(activity, PicViewListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("data", new ObjSerializableWrapper(imageItems));
        SC00AActivity.this.startActivityForResult(intent, 200);

    }

    /**
     * PDF viewer gets the path and display name; removals come back under request code 300.
     */
    private void openPdfViewer(String path, String title) {

        Intent intent = new Intent(activity, PDFVIEWActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("INTENT_EXTRA_KEY_DISPLAYTYPE_FILE_PATH", path);
        intent.putExtra("INTENT_EXTRA_KEY_DISPLAYTYPE_FILE_NAME", title);
        SC00AActivity.this.startActivityForResult(intent, 300);

    }

    /**
     * Video player gets only the path; removals come back under request code 400.
     */
    private void openVideoPlayer(String path) {

        Intent intent = new Intent(SC00AActivity.this, VideoPlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("INTENT_EXTRA_KEY_VIDEO_FILPATH", path);
        SC00AActivity.this.startActivityForResult(intent, 400);

    }

    /**
     * Audio player gets path and name; removals come back under request code 500.
     */
    private void openAudioPlayer(String path, String title) {

        Intent intent = new Intent(activity, AudioPlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("INTENT_EXTRA_KEY_AUDIO_FILEPATH", path);
        intent.putExtra("INTENT_EXTRA_KEY_AUDIO_FILENAME", title);
        SC00AActivity.this.startActivityForResult(intent, 500);

    }

    /**
     * Shown when the camera or gallery button is OFF. The message names the first non-empty kind,
     * checked in the order documents, video, audio; if all three are empty, the message stays
     * empty.
     */
    private void showDocsBlockedPopup() {

        String message = "";

        if (docItems != null && docItems.size() > 0) {
            message = activity.getResources().getString(R.string.sc00a_message_str383);
        } else if (videoItems != null && videoItems.size() > 0) {
            message = activity.getResources().getString(R.string.sc00a_message_str384);
        } else if (audioItems != null && audioItems.size() > 0) {
            message = activity.getResources().getString(R.string.sc00a_message_str385);
        }

        try {
            PopupNoti popup = new PopupNoti(activity, message);
            popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            popup.setCancelable(false);
            popup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shown when the PDF button is OFF; checks photos, then video, then audio for the message.
     */
    private void showImagesBlockedPopup() {

        String message = "";

        if (imageItems != null && imageItems.size() > 0) {
            message = activity.getResources().getString(R.string.sc00a_message_str386);
        } else if (videoItems != null && videoItems.size() > 0) {
            message = activity.getResources().getString(R.string.sc00a_message_str387);
        } else if (audioItems != null && audioItems.size() > 0) {
            message = activity.getResources().getString(R.string.sc00a_message_str388);
        }

        try {
            PopupNoti popup = new PopupNoti(activity, message);
            popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            popup.setCancelable(false);
            popup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown when the video button is OFF; checks photos, then documents, then audio.
     */
    private void showVideosBlockedPopup() {

        String message = "";

        if (imageItems != null && imageItems.size() > 0) {
            message = activity.getResources().getString(R.string.sc00a_message_str389);
        } else if (docItems != null && docItems.size() > 0) {
            message = activity.getResources().getString(R.string.sc00a_message_str390);
        } else if (audioItems != null && audioItems.size() > 0) {
            message = activity.getResources().getString(R.string.sc00a_message_str391);
        }

        try {
            PopupNoti popup = new PopupNoti(activity, message);
            popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            popup.setCancelable(false);
            popup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shown when the audio button is OFF; checks photos, then documents, then video.
     */
    private void showAudiosBlockedPopup() {

        String message = "";

        if (imageItems != null && imageItems.size() > 0) {
            message = activity.getResources().getString(R.string.sc00a_message_str392);
        } else if (docItems != null && docItems.size() > 0) {
            message = activity.getResources().getString(R.string.sc00a_message_str393);
        } else if (videoItems != null && videoItems.size() > 0) {
            message = activity.getResources().getString(R.string.sc00a_message_str394);
        }

        try {
            PopupNoti popup = new PopupNoti(activity, message);
            popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            popup.setCancelable(false);
            popup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Passes the cap as text, "40", to replacePlaceholder together with the message string, so the
     * number shown follows maxImageCount.
     */
    private void showImageLimitPopup() {

        try {
            PopupNoti popup = new PopupNoti(activity, ResourceStringUtil.replacePlaceholder(activity.getResources().getString(R.string.sc00a_popup_str6), String.valueOf(maxImageCount)));
            popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            popup.setCancelable(false);
            popup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern with maxDocCount, "4".
     */
    private void showDocLimitPopup() {

        try {
            PopupNoti popup = new PopupNoti(activity, ResourceStringUtil.replacePlaceholder(activity.getResources().getString(R.string.sc00a_popup_str16), String.valueOf(maxDocCount)));
            popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            popup.setCancelable(false);
            popup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the same message string as the audio and video size popups, filled with maxDocSizeText.
     */
    private void showDocSizeLimitPopup() {

        try {
            PopupNoti popup = new PopupNoti(activity, ResourceStringUtil.replacePlaceholder(activity.getResources().getString(R.string.sc00a_popup_str4060), maxDocSizeText));
            popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            popup.setCancelable(false);
            popup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Filled with maxVideoCount, "1".
     */
    private void showVideoCountLimitPopup() {

        try {
            PopupNoti popup = new PopupNoti(activity, ResourceStringUtil.replacePlaceholder(activity.getResources().getString(R.string.sc00a_popup_str382), String.valueOf(maxVideoCount)));
            popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            popup.setCancelable(false);
            popup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Filled with maxAudioCount, "4".
     */
    private void showAudioLimitPopup() {

        try {
            PopupNoti popup = new PopupNoti(activity, ResourceStringUtil.replacePlaceholder(activity.getResources().getString(R.string.sc00a_popup_str17), String.valueOf(maxAudioCount)));
            popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            popup.setCancelable(false);
            popup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shares the size message with documents and videos but is filled with maxAudioSizeText.
     */
    private void showAudioSizeLimitPopup() {

        try {
            PopupNoti popup = new PopupNoti(activity, ResourceStringUtil.replacePlaceholder(activity.getResources().getString(R.string.sc00a_popup_str4060), maxAudioSizeText));
            popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            popup.setCancelable(false);
            popup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Refuses a submit only when the body is empty and nothing is attached: an empty body with one
     * PDF passes, and the title is never checked. A refusal shows a toast and returns false.
     */
    private boolean validateInput() {
        boolean ret = true;
        int messageLength = utility.getEditTextValue(activity, R.id.sc009MessageBodyEditText).length();
        if (messageLength < 1) {
            if (imageItems.size() < 1) {
                if (docItems.size() < 1) {
                    if (videoItems.size() < 1) {
                        if (audioItems.size() < 1) {
                            ret = false;
                            utility.showShortCenteredToast(utility.getStringResource(R.string.sc00a_utility_str118));
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Once awaitingLogin is set, ensureLoggedIn must return false (session ready) before anything
     * is sent; when it returns true it has already opened the login screen. Agreement on routes
     * through submitWithOptions, which may first ask for custom text.
     */
    private void onSubmitClicked() {
        if (awaitingLogin) {
            if (!ensureLoggedIn()) {

                try {
                    if (validateInput()) {
                        if (agreed == true) {
                            submitWithOptions();
                        } else {
                            submitWork();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showPopupNoti(activity, e, null);
                }
            }
        } else {

            try {
                if (validateInput()) {
                    if (agreed == true) {
                        submitWithOptions();
                    } else {
                        submitWork();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                showPopupNoti(activity, e, null);
            }

        }
    }

    /**
     * Recycles the last thumbnail bitmaps held in fields, releases the picture chooser and stops
     * the queue worker before deciding on file cleanup.
     */
    @Override
    protected void onDestroy() {
        try {
            if (thumbnailBitmap != null) {
                thumbnailBitmap.recycle();
            }
        } catch (Exception ignored) {
        }
        try {
            if (videoThumbnail != null) {
                videoThumbnail.recycle();
            }
        } catch (Exception ignored) {
        }
        boolean notChanged = true;
        pictureChooser.release();
        queThread.stopWorker();
        try {
            // Files are deleted only when the activity is finishing; on a configuration-change
            // destroy the recreated instance restores tempFilePaths and the item lists, which
            // still point at these files. If isFinishing throws, the default true deletes them.
            notChanged = isFinishing();
        } catch (Exception e) {
        }
        // Unregistering in a try covers the case where the pin-lock path never registered the
        // receiver.
        try {
            unregisterReceiver(finishReceiver);
        } catch (Exception ignored) {
        }
        if (notChanged) {
            try {
                for (int i = 0; i < tempFilePaths.size(); i++) {
                    try {
                        utility.deleteFile(tempFilePaths.get(i));
                    } catch (Exception ignored) {
                    }
                }
            } catch (Exception ignored) {
            }
            com.zalriza.dkp.al.android.common.videopress.file.FileUtils.clearDirectories(activity);
            Utility.clearVideoCaches(activity);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onQueueInfoUpdated(QueThreadInfoObj queThreadInfoObj) {
    }

    /**
     * Copies the message and all attachments into a Work00HWorkerParam and starts the work for the
     * current box lock type; the outcome returns through onActivityResult under 10011 or 10012.
     */
    private void submitWork() {

        String messageTitle = utility.getEditTextValue(activity, R.id.sc009MessageTitleEditText);
        String messageBody = utility.getEditTextValue(activity, R.id.sc009MessageBodyEditText);
        String messageSummary = "";
        // Summary is the body cut to 100 characters: a 250-character body gives its first 100, an
        // 80-character body is used whole.
        if (100 >= messageBody.length()) {
            messageSummary = messageBody;
        } else {
            messageSummary = messageBody.substring(0, 100);
        }

        Work00HWorkerParam param = new Work00HWorkerParam();
        param.title = messageTitle;
        param.body = messageBody;
        param.summary = messageSummary;

        for (int i = 0; i < imageItems.size(); i++) {

            ObjSerializable item = imageItems.get(i);
            String filePath = item.getPath();
            param.imagePaths.add(filePath);

        }

        // The four video lists are filled in step, so index i in each refers to the same video.
        for (int i = 0; i < videoItems.size(); i++) {
            ObjSerializable item = videoItems.get(i);
            String filePath = item.getPath();
            String thumbNailFilePath = videoItems.get(i).getThumbnailPath();
            String compresseFilePath = videoItems.get(i).getCompressedPath();
            String videoSelectFlag = videoItems.get(i).getSelectFlag();
            param.videoPaths.add(filePath);
            param.videoThumbnailPaths.add(thumbNailFilePath);
            param.videoCompressedPaths.add(compresseFilePath);
            param.videoSelectFlags.add(videoSelectFlag);
        }

        if (videoItems.size() > 0) {
            param.videoTransCodeFlag = videoTranscodeFlag;
        }

        for (int i = 0; i < docItems.size(); i++) {
            ObjSerializable item = docItems.get(i);
            String filePath = item.getPath();
            String fileName = item.getName();
            param.docPaths.add(filePath);
            param.docNames.add(fileName);
            if (i == 0) {
                param.docTitle = fileName;
            }
        }
        // The document title is the first file name plus a count of the rest: a.pdf, b.pdf and
        // c.pdf give "a.pdf +2"; a single file keeps its plain name.
        if (docItems.size() > 1) {
            param.docTitle += " +" + (docItems.size() - 1);
        }

        for (int i = 0; i < audioItems.size(); i++) {
            ObjSerializable item = audioItems.get(i);
            String filePath = item.getPath();
            String fileName = item.getName();
            param.audioPaths.add(filePath);
            param.audioNames.add(fileName);
            if (i == 0) {
                param.audioTitle = fileName;
            }
        }
        // Audio title follows the same rule: two files "x.mp3" and "y.mp3" give "x.mp3 +1".
        if (audioItems.size() > 1) {
            param.audioTitle += " +" + (audioItems.size() - 1);
        }

        // Selected apps come from the application's stored set in its iteration order; a null set
        // leaves the list empty.
        Set<String> seletedUsers = getTransBoxApplicationContext().loadSelectedApps();
        if (seletedUsers != null) {
            Iterator<String> iterator = seletedUsers.iterator();
            while (iterator.hasNext()) {
                param.selectedApps.add(iterator.next());
            }
        }

        param.lifeEnd = getTransBoxApplicationContext().getLastLifeEnd();
        param.antiCamera = getTransBoxApplicationContext().getAntiCamera();

        // Seller data is attached only while agreed. Each of the three values passes when it is
        // null or non-empty, so an empty number, install seq or name leaves the seller fields out.
        // customText is emptied right after it is copied.
        if (agreed == true) {
            if ((infoNumber == null || infoNumber.equals("") == false) && (installSeq == null || installSeq.equals("") == false) && (infoText == null || infoText.equals("") == false)) {
                param.hc03Seq = infoNumber;
                param.hcUserInstallSeq = installSeq;
                param.hcUserName = infoText;
                param.hcCustomText = customText;
                customText = "";
            }
        }

        // Lock type 1 sends under 10012 and type 2 under 10011; any other value starts nothing.
        int boxType = getTransBoxApplicationContext().getLastBoxLockType();
        switch (boxType) {
            case 1: {
                doTransBoxWorkWithGuide(10012, param);
                break;
            }
            case 2: {
                doTransBoxWorkWithGuide(10011, param);
                break;
            }
        }
    }

    /**
     * Clearing the old listener first means a lock type other than 1 or 2 leaves the action text
     * with no click handler instead of a stale one.
     */
    private void updateInfoLabels() {

        actionText.setOnClickListener(null);

        int boxType = getTransBoxApplicationContext().getLastBoxLockType();
        switch (boxType) {
            case 1: {
                statusImage.setImageResource(R.drawable.fragmentmybox_dra2589);
                utility.setHtmlTextFromResource(titleText, R.string.sc00a_utility_str110);
                utility.setHtmlText(actionText, getResources().getString(R.string.sc00a_utility_str96));
                actionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPolicyFaq();
                    }
                });
                break;
            }
            case 2: {
                statusImage.setImageResource(R.drawable.fragmentmybox_dra2541);
                utility.setHtmlTextFromResource(titleText, R.string.sc00a_utility_str84);
                utility.setHtmlText(actionText, getResources().getString(R.string.sc00a_utility_str95));
                actionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSupportFaq();
                    }
                });
                break;
            }
        }

        // The known life-end codes each pick their own period label for the expiry format; null
        // and unknown values fall back to the same label as "MANUAL".
        String expiryLifeEnd = getTransBoxApplicationContext().getLastLifeEnd();
        String lifeEndFormat = getResources().getString(R.string.fragmentmybox_titleexpirydateboxtype_str49);
        if (expiryLifeEnd != null) {
            if (expiryLifeEnd.equals("MANUAL")) {
                String temp = replaceReservedMarkOnce(lifeEndFormat, getResources().getString(R.string.fragmentmybox_str_str48));
                utility.setHtmlText(expiryText, temp);
            } else if (expiryLifeEnd.equals("1YEAR")) {
                String temp = replaceReservedMarkOnce(lifeEndFormat, getResources().getString(R.string.sc00a_temp_str46));
                utility.setHtmlText(expiryText, temp);
            } else if (expiryLifeEnd.equals("1MONTH")) {
                String temp = replaceReservedMarkOnce(lifeEndFormat, getResources().getString(R.string.sc00a_temp_str44));
                utility.setHtmlText(expiryText, temp);
            } else if (expiryLifeEnd.equals("1WEEK")) {
                String temp = replaceReservedMarkOnce(lifeEndFormat, getResources().getString(R.string.sc00a_temp_str45));
                utility.setHtmlText(expiryText, temp);
            } else if (expiryLifeEnd.equals("1DAY")) {
                String temp = replaceReservedMarkOnce(lifeEndFormat, getResources().getString(R.string.sc00a_temp_str42));
                utility.setHtmlText(expiryText, temp);
            } else if (expiryLifeEnd.equals("1HOUR")) {
                String temp = replaceReservedMarkOnce(lifeEndFormat, getResources().getString(R.string.sc00a_temp_str43));
                utility.setHtmlText(expiryText, temp);
            } else if (expiryLifeEnd.equals("10MIN")) {
                String temp = replaceReservedMarkOnce(lifeEndFormat, getResources().getString(R.string.sc00a_temp_str41));
                utility.setHtmlText(expiryText, temp);
            } else if (expiryLifeEnd.equals("SOON")) {
                String temp = replaceReservedMarkOnce(lifeEndFormat, getResources().getString(R.string.fragmentmybox_str_str51));
                utility.setHtmlText(expiryText, temp);
            } else {
                String temp = replaceReservedMarkOnce(lifeEndFormat, getResources().getString(R.string.fragmentmybox_str_str48));
                utility.setHtmlText(expiryText, temp);
            }
        } else {
            String temp = replaceReservedMarkOnce(lifeEndFormat, getResources().getString(R.string.fragmentmybox_str_str48));
            utility.setHtmlText(expiryText, temp);
        }

        // "Y" selects one text; "N", any other value and null all select the same other text.
        String saveOption = getTransBoxApplicationContext().getAntiCamera();
        if (saveOption != null) {
            if (saveOption.equals("Y")) {
                String temp = getResources().getString(R.string.fragmentmybox_utility_str684);
                utility.setHtmlText(saveOptionText, temp);
            } else if (saveOption.equals("N")) {
                String temp = getResources().getString(R.string.fragmentmybox_titlerenewboxtype_str682);
                utility.setHtmlText(saveOptionText, temp);
            } else {
                String temp = getResources().getString(R.string.fragmentmybox_titlerenewboxtype_str682);
                utility.setHtmlText(saveOptionText, temp);
            }
        } else {
            String temp = getResources().getString(R.string.fragmentmybox_titlerenewboxtype_str682);
            utility.setHtmlText(saveOptionText, temp);
        }

        // 1 selects one limit text; 2, any other value and 0 all select the same other text.
        int shortUrlInclude = getTransBoxApplicationContext().getShortUrlInclude();
        if (shortUrlInclude == 1) {
            String temp = getResources().getString(R.string.sc00a_temp_str1127);
            utility.setHtmlText(limitText, temp);
        } else if (shortUrlInclude == 2) {
            String temp = getResources().getString(R.string.sc00a_temp_str1125);
            utility.setHtmlText(limitText, temp);
        } else {
            String temp = getResources().getString(R.string.sc00a_temp_str1125);
            utility.setHtmlText(limitText, temp);
        }

    }

    /**
     * Reloads the seller values and agreement flags from the application and switches between the
     * warning row and the agreement row. It runs from onCreate and again after SC027Activity
     * returns OK.
     */
    private void updateSellerInfo() {

        infoNumber = ((TransBoxApplication) getApplicationContext()).getHc03Seq();
        installSeq = ((TransBoxApplication) getApplicationContext()).getHcUserInstallSeq();
        infoType = ((TransBoxApplication) getApplicationContext()).getHcCataContent();
        infoText = ((TransBoxApplication) getApplicationContext()).getHcUserName();
        agreed = ((TransBoxApplication) getApplicationContext()).getHcDefaultChk();
        autoAgree = ((TransBoxApplication) getApplicationContext()).getHcFirstChk();

        // Only an empty string triggers the warning: a null value fails its own test, so null
        // values lead to the agreement row.
        if ((infoNumber != null && infoNumber.equals("") == true) || (installSeq != null && installSeq.equals("") == true) || (infoText != null && infoText.equals("") == true)) {

            warningLayout.setVisibility(View.VISIBLE);
            warningLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTermsActivity();
                }
            });
            warningText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTermsActivity();
                }
            });

            agreementLayout.setVisibility(View.GONE);
            agreementLayout.setOnClickListener(null);
            agreeCheckBox.setChecked(false);
            // The checkbox tag stores a colour resource id and marks its state: R.color.fragmentallbox_backgroundlayout_col206 means
            // agreed and R.color.fragmentallbox_backgroundlayout_col194 means not agreed. The click handler toggles on this tag, not
            // on isChecked.
            agreeCheckBox.setTag(Integer.valueOf(R.color.fragmentallbox_backgroundlayout_col194));
            // In the warning state the checkbox is disabled and unchecked and the stored default
            // check is saved false, so agreement cannot carry over to a later visit.
            agreeCheckBox.setEnabled(false);
            agreeCheckBox.setText(agreeCheckBox.getText());
            agreeCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.fragmentallbox_backgroundlayout_col194));
            ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(false);
            sellerLogo.setBackgroundResource(R.drawable.sc00a_sellerlogo_dra173);
            sellerLogo.setOnClickListener(null);
            agreeLabel.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.fragmentallbox_backgroundlayout_col194));
            agreeLabel.setText("");

        } else {

            warningLayout.setVisibility(View.GONE);
            warningLayout.setOnClickListener(null);
            warningText.setOnClickListener(null);

            agreementLayout.setVisibility(View.VISIBLE);
            agreementLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTermsActivity();
                }
            });
            agreementArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTermsActivity();
                }
            });

            agreeCheckBox.setEnabled(true);
            // The label shows the category text in brackets, except for "typeyourowntext", which
            // shows a fixed resource string in its place.
            if (infoType != null && infoType.equals("typeyourowntext")) {
                agreeCheckBox.setText(activity.getResources().getString(R.string.sc00a_agreecheckbox_str880) + "\n" + "(" + activity.getResources().getString(R.string.sc00a_agreecheckbox_str1159) + ")");
            } else {
                agreeCheckBox.setText(activity.getResources().getString(R.string.sc00a_agreecheckbox_str880) + "\n" + "(" + infoType + ")");
            }
            // Any tap first saves the first-check flag false, so the automatic tick below never
            // runs again. The state is toggled by the tag rather than by isChecked; a missing tag
            // counts as agreed and turns it off.
            agreeCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((TransBoxApplication) getApplicationContext()).saveHcFirstChk(false);
                    if (agreeCheckBox.getTag() != null) {
                        if (((Integer) agreeCheckBox.getTag()).intValue() == R.color.fragmentallbox_backgroundlayout_col206) {
                            agreed = false;
                            agreeCheckBox.setChecked(false);
                            agreeCheckBox.setTag(Integer.valueOf(R.color.fragmentallbox_backgroundlayout_col194));
                            agreeCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.sc00a_agreecheckbox_col111));
                            ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(false);
                            agreeLabel.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.fragmentallbox_backgroundlayout_col194));
                        } else {
                            agreed = true;
                            agreeCheckBox.setChecked(true);
                            agreeCheckBox.setTag(Integer.valueOf(R.color.fragmentallbox_backgroundlayout_col206));
                            agreeCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.fragmentallbox_backgroundlayout_col206));
                            ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(true);
                            agreeLabel.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.fragmentallbox_backgroundlayout_col206));
                        }
                    } else {
                        agreed = false;
                        agreeCheckBox.setChecked(false);
                        agreeCheckBox.setTag(Integer.valueOf(R.color.fragmentallbox_backgroundlayout_col194));
                        agreeCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.sc00a_agreecheckbox_col111));
                        ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(false);
                        agreeLabel.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.fragmentallbox_backgroundlayout_col194));
                    }
                }
            });

            // Initial state: a stored agreement shows checked. Otherwise, on the first visit
            // (autoAgree true) the box is ticked and both flags are saved so this happens once; on
            // later visits it stays unchecked.
            if (agreed == true) {
                agreeCheckBox.setChecked(true);
                agreeCheckBox.setTag(Integer.valueOf(R.color.fragmentallbox_backgroundlayout_col206));
                agreeCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.fragmentallbox_backgroundlayout_col206));
                agreeLabel.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.fragmentallbox_backgroundlayout_col206));
            } else {
                if (autoAgree == true) {
                    ((TransBoxApplication) getApplicationContext()).saveHcFirstChk(false);
                    ((TransBoxApplication) getApplicationContext()).saveHcDefaultChk(true);
                    agreed = true;
                    agreeCheckBox.setChecked(true);
                    agreeCheckBox.setTag(Integer.valueOf(R.color.fragmentallbox_backgroundlayout_col206));
                    agreeCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.fragmentallbox_backgroundlayout_col206));
                    agreeLabel.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.fragmentallbox_backgroundlayout_col206));
                } else {
                    agreeCheckBox.setChecked(false);
                    agreeCheckBox.setTag(Integer.valueOf(R.color.fragmentallbox_backgroundlayout_col194));
                    agreeCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.sc00a_agreecheckbox_col111));
                    agreeLabel.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.fragmentallbox_backgroundlayout_col194));
                }
            }

            try {
                // A failure to load the seller image is ignored; the logo keeps the background it
                // already had.
                TransBoxUtil.loadBoxImageFromActivity(this, installSeq, sellerLogo);
            } catch (Exception ignored) {
            }

            // Tapping the logo opens SC00RActivity for this install seq.
            sellerLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent sellocIntent = new Intent(activity, SC00RActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    sellocIntent.putExtra("INTENT_EXTRA_KEY_INSTALL_SEQ", installSeq);
                    startActivity(sellocIntent);
                }
            });

            agreeLabel.setText(infoText);

        }

    }

    /**
     * Routes shared text. Text parsed as valid box information goes by type: "E" opens
     * X001Activity on a pc-mobile setup or calls showNeedToGoToEnterpriseFinish otherwise, while
     * "P" is the reverse, going to handleSharedCode unless pc-mobile. Any other valid type does
     * nothing. Text accepted by parseTextMessage follows the "P" route with the whole text.
     * Anything else is forwarded to X007Activity on pc-mobile or placed in the body field.
     */
    void handleTextShare(Intent intent) {
        final String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {

            final BoxGeneralInfo boxInfo = ((TransBoxApplication) getApplicationContext()).parseBoxGeneralInfo(sharedText);
            if (boxInfo.isValid()) {
                if (boxInfo.getType().equals("E")) {
                    if (((TransBoxApplication) getApplicationContext()).isPcMobile()) {
                        // The 10 ms post defers navigation and finish until onCreate has returned.
                        delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Intent x001Intent = new Intent(activity, X001Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    x001Intent.putExtra("KEY_SETITEM", 1);
                                    x001Intent.putExtra("KEY_BOXCODE", boxInfo.getCode());
                                    startActivity(x001Intent);
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 10);
                    } else {
                        showNeedToGoToEnterpriseFinish();
                    }
                } else if (boxInfo.getType().equals("P")) {
                    if (((TransBoxApplication) getApplicationContext()).isPcMobile()) {
                        showNeedToGoToPrivateFinish();
                    } else {
                        delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    handleSharedCode(boxInfo.getCode());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 10);
                    }
                }
                // Valid box information never reaches the plain-text handling below, whatever its
                // type.
                return;
            }

            final com.zalriza.dkp.al.android.common.obj.Obj sharedCode = utility.parseTextMessage(sharedText);
            if (sharedCode != null) {
                if (((TransBoxApplication) getApplicationContext()).isPcMobile()) {
                    showNeedToGoToPrivateFinish();
                } else {
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                handleSharedCode(sharedText);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 10);
                }
            } else {
                if (getTransBoxApplicationContext().isPcMobile()) {
                    Intent x007Intent = new Intent(activity, X007Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    x007Intent.putExtra("KEY_SHARE", "SHARE");
                    x007Intent.putExtra("VALUE_TEXT", sharedText);
                    startActivity(x007Intent);
                    finish();
                } else {
                    try {
                        EditText bodyEdit = (EditText) findViewById(R.id.sc009MessageBodyEditText);
                        bodyEdit.setText(sharedText);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The login check is posted 100 ms later so the body text is already set
                    // before a login screen may appear.
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ensureLoggedIn();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 100);
                }
            }
        }
    }

    void handleImageShare(Intent intent) {
        Uri sharedImageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (sharedImageUri != null) {
            try {
                File sharedImageFile = null;
                String uriString = sharedImageUri.toString();
                if (uriString != null && uriString.startsWith("file://")) {
                    sharedImageFile = new File(sharedImageUri.getPath());
                } else {
                    String[] projection = {MediaStore.Images.Media.DATA};
                    CursorLoader loader = new CursorLoader(activity, sharedImageUri, projection, null, null, null);
                    Cursor cursor = loader.loadInBackground();
                    try {
                        cursor.moveToFirst();
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        sharedImageFile = new File(cursor.getString(column_index));
                    } finally {
                        cursor.close();
                    }
                }
                // isOutsideAppData returns false for a path that resolves into this app's own data
                // directory, and also when canonical paths cannot be computed; either way the
                // shared file is refused here.
                if (!isOutsideAppData(sharedImageFile)) {
                    throw new IllegalArgumentException("Unsupported shared file path");
                }
                // On a pc-mobile setup the image is handed to X007Activity and this screen
                // finishes, skipping the login check below.
                if (getTransBoxApplicationContext().isPcMobile()) {
                    Intent x007Intent = new Intent(activity, X007Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    x007Intent.putExtra("KEY_SHARE", "SHARE");
                    x007Intent.putExtra("VALUE_IMAGE", sharedImageFile.getPath());
                    startActivity(x007Intent);
                    finish();
                    return;
                }
                // Kept in pendingFile so that addSharedImage can retry after a storage permission
                // grant.
                pendingFile = sharedImageFile;
                addSharedImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs whenever the method does not return early, even if no image was added.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    ensureLoggedIn();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    /**
     * On a pc-mobile setup every shared Uri is resolved like in handleImageShare and collected
     * into one CommonParcelParam for X007Activity; a Uri that fails or points into app data is
     * skipped and the others still go. Otherwise the list is handed to addSharedImages.
     */
    void handleMultiImageShare(Intent intent) {
        ArrayList<Uri> sharedImageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (sharedImageUris != null) {
            if (getTransBoxApplicationContext().isPcMobile()) {
                CommonParcelParam common = new CommonParcelParam();
                for (int i = 0; i < sharedImageUris.size(); i++) {
                    Uri imageUri = sharedImageUris.get(i);
                    if (imageUri != null) {
                        try {
                            File sharedImageFile = null;
                            String uriString = imageUri.toString();
                            if (uriString != null && uriString.startsWith("file://")) {
                                sharedImageFile = new File(imageUri.getPath());
                            } else {
                                String[] projection = {MediaStore.Images.Media.DATA};
                                CursorLoader loader = new CursorLoader(activity, imageUri, projection, null, null, null);
                                Cursor cursor = loader.loadInBackground();
                                cursor.moveToFirst();
                                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                sharedImageFile = new File(cursor.getString(column_index));
                            }
                            if (!isOutsideAppData(sharedImageFile)) {
                                throw new IllegalArgumentException("Unsupported shared file path");
                            }
                            common.imagePaths.add(sharedImageFile.getPath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable("VALUE_IMAGEMULTI_PARCEL", common);
                Intent x007Intent = new Intent(activity, X007Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                x007Intent.putExtra("KEY_SHARE", "SHARE");
                x007Intent.putExtra("VALUE_IMAGEMULTI_BUNDLE", bundle);
                startActivity(x007Intent);
                finish();
                return;
            } else {
                // An empty Uri list adds nothing, but the login check below still runs.
                if (sharedImageUris.size() > 0) {
                    pendingUris = sharedImageUris;
                    addSharedImages();
                }
            }
        }
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    ensureLoggedIn();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    /**
     * Returns true when login is needed: when the core object or its pki is null it opens
     * SC00YActivity, which is told to come back here. Returns false when both exist. It always
     * sets awaitingLogin, so later submits repeat this check.
     */
    private boolean ensureLoggedIn() {
        boolean ret = true;
        awaitingLogin = true;
        TransBoxAl al = getTransBoxCore();
        do {
            if (al == null) {
                Intent intent = new Intent(activity, SC00YActivity.class);
                intent.putExtra("INTENT_EXTRA_KEY_GO_ACTIVITY", "GO_SC00AActivity");
                startActivity(intent);
                break;
            }
            if (al.getPki() == null) {
                Intent intent = new Intent(activity, SC00YActivity.class);
                intent.putExtra("INTENT_EXTRA_KEY_GO_ACTIVITY", "GO_SC00AActivity");
                startActivity(intent);
                break;
            }
            ret = false;
        } while (false);
        return ret;
    }

    /**
     * Every path finishes this screen. Without the core object or its pki, or while the chat start
     * and chat ready flags are both "Y", the code goes to SC00YActivity targeting SC009; otherwise
     * it goes straight to SC009Activity with SetItem 2 and returns false.
     */
    private boolean handleSharedCode(String sharedCode) {
        boolean ret = true;
        awaitingLogin = true;
        TransBoxAl al = getTransBoxCore();
        do {
            if (al == null) {
                Intent intent = new Intent(activity, SC00YActivity.class);
                intent.putExtra("INTENT_EXTRA_KEY_GO_ACTIVITY", "GO_SC009Activity");
                intent.putExtra("sharedCode", sharedCode);
                startActivity(intent);
                finish();
                break;
            }
            if (al.getPki() == null) {
                Intent intent = new Intent(activity, SC00YActivity.class);
                intent.putExtra("INTENT_EXTRA_KEY_GO_ACTIVITY", "GO_SC009Activity");
                intent.putExtra("sharedCode", sharedCode);
                startActivity(intent);
                finish();
                break;
            }
            if (getTransBoxApplicationContext().getIsChatStart().equals("Y") && getTransBoxApplicationContext().getIsChatReady().equals("Y")) {
                Intent intent = new Intent(activity, SC00YActivity.class);
                intent.putExtra("INTENT_EXTRA_KEY_GO_ACTIVITY", "GO_SC009Activity");
                intent.putExtra("sharedCode", sharedCode);
                startActivity(intent);
                finish();
                break;
            }
            ret = false;
            Intent intent = new Intent(activity, SC009Activity.class);
            intent.putExtra("SetItem", 2);
            intent.putExtra("sharedCode", sharedCode);
            startActivity(intent);
            finish();
        } while (false);
        return ret;
    }

    /**
     * Guarded like onSubmitClicked: once a login check has run, AuthSetActivity opens only when
     * ensureLoggedIn reports the session ready.
     */
    private void openAuthSet() {
        if (awaitingLogin) {
            if (!ensureLoggedIn()) {
                Intent intent = new Intent(activity, AuthSetActivity.class);
                startActivityForResult(intent, 10);
            }
        } else {
            Intent intent = new Intent(activity, AuthSetActivity.class);
            startActivityForResult(intent, 10);
        }
    }

    /**
     * Same guard, opening SC027Activity under request code 11, whose OK result reloads seller
     * data.
     */
    private void openTermsActivity() {
        if (awaitingLogin) {
            if (!ensureLoggedIn()) {
                Intent intent = new Intent(activity, SC027Activity.class);
                startActivityForResult(intent, 11);
            }
        } else {
            Intent intent = new Intent(activity, SC027Activity.class);
            startActivityForResult(intent, 11);
        }
    }

    /**
     * Rechecks the photo cap, because it also runs from the permission callback. lockShow is
     * called before the camera app opens, and unlockShow if no app handles the capture Intent. The
     * photo is written to pictureChooser's Uri and comes back as code 2 in the default branch.
     */
    private void launchCamera() {
        try {
            if (imageItems.size() >= maxImageCount) {
                showImageLimitPopup();
            } else {
                if (checkPermission(PERMISSIONS_TYPE_CAMERA_WRITE_EXTERNAL_STORAGE)) {
                    try {
                        getTransBoxApplicationContext().getEasyBox().lockShow();
                    } catch (Exception e) {
                    }
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureChooser.getOutputUri());
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, 2);
                } else {
                    // Without permission, the step is remembered; the camera permission result
                    // itself calls launchCamera again after 1000 ms.
                    pendingAction = "PICTURE";
                }
            }
        } catch (ActivityNotFoundException e) {
            try {
                getTransBoxApplicationContext().getEasyBox().unlockShow();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Skipped once while restoring. Opens the file chooser limited to ".MP3" under request code
     * 105; without storage permission, "MUSIC" is stored for replay.
     */
    private void pickMusic() {
        if (restoring) {
            restoring = false;
        } else {
            if (checkPermission(PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE)) {
                Intent intent = new Intent(SC00AActivity.this, FileChooserActivity.class);
                intent.putExtra("INTENT_KEY_FILE_KIND_EXTEND", ".MP3");
                startActivityForResult(intent, 105);
            } else {
                pendingAction = "MUSIC";
            }
        }
    }

    /**
     * Same pattern as pickMusic for ".PDF" files under request code 103.
     */
    private void pickPdf() {
        if (restoring) {
            restoring = false;
        } else {
            if (checkPermission(PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE)) {
                Intent intent = new Intent(SC00AActivity.this, FileChooserActivity.class);
                intent.putExtra("INTENT_KEY_FILE_KIND_EXTEND", ".PDF");
                startActivityForResult(intent, 103);
            } else {
                pendingAction = "PDF";
            }
        }
    }

    /**
     * No restoring guard here: the gallery is never opened automatically by onCreate. The
     * selection limit is the room left under the cap, for example 40 − 35 = 5.
     */
    private void pickGallery() {
        if (checkPermission(PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE)) {
            Intent intent = new Intent(SC00AActivity.this, MultiSelectGalleryListActivity.class);
            intent.putExtra("SELECT_COUNT_LIMIT", (maxImageCount - imageItems.size()));
            startActivityForResult(intent, 100);
        } else {
            pendingAction = "GALLERY";
        }
    }

    /**
     * Skipped once while restoring. Creates the video work directories, then starts MaterialCamera
     * with rear camera default, retry allowed, no auto-submit, a 60.0F maximum duration and
     * landscape orientation; the result returns under 7176.
     */
    private void recordVideo() {
        if (restoring) {
            restoring = false;
        } else {
            if (checkPermission(PERMISSIONS_TYPE_CAMERA_RECORD_AUDIO_WRITE_EXTERNAL_STORAGE)) {
                com.zalriza.dkp.al.android.common.videopress.file.FileUtils.createDirectories(activity);
                File saveDir = utility.getVideoCameraDir();
                MaterialCamera materialCamera = new MaterialCamera(this);
                materialCamera.setSaveDir(saveDir);
                materialCamera.setShowPortraitWarning(false);
                materialCamera.setAllowRetry(true);
                materialCamera.setDefaultToFrontFacing(false);
                materialCamera.setAllowRetry(true);
                materialCamera.setAutoSubmit(false);
                materialCamera.setMaxDuration(60.0F);
                materialCamera.setLabelRes(R.string.sc00a_materialcamera_str1040);
                // Sensor landscape on KitKat and later, fixed landscape before; if setting it
                // throws, plain sensor orientation is used.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        materialCamera.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    } else {
                        materialCamera.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } catch (Exception e) {
                    materialCamera.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
                materialCamera.start(7176);
            } else {
                pendingAction = "VIDEORECORD";
            }
        }
    }

    /**
     * Adds the single shared file kept in pendingFile; without storage permission it stores
     * "SHAREIMAGE" so the permission result can call it again.
     */
    private void addSharedImage() {
        if (checkPermission(PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE)) {
            ArrayList<String> selectedPaths = new ArrayList<String>();
            selectedPaths.add(pendingFile.getPath());
            addImagePaths(selectedPaths);
            refreshButtonStates();
        } else {
            pendingAction = "SHAREIMAGE";
        }
    }

    /**
     * Adds the shared Uris one by one and stops at the photo cap with a popup: 45 Uris on an empty
     * list add 40 and skip the last 5. A Uri that fails to resolve or points into app data is
     * skipped without stopping the loop.
     */
    private void addSharedImages() {

        if (checkPermission(PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE)) {

            for (int i = 0; i < pendingUris.size(); i++) {
                if (imageItems.size() >= maxImageCount) {
                    showImageLimitPopup();
                    break;
                }
                Uri imageUri = pendingUris.get(i);
                if (imageUri != null) {
                    try {
                        File sharedImageFile = null;
                        String uriString = imageUri.toString();
                        if (uriString != null && uriString.startsWith("file://")) {
                            sharedImageFile = new File(imageUri.getPath());
                        } else {
                            String[] projection = {MediaStore.Images.Media.DATA};
                            CursorLoader loader = new CursorLoader(activity, imageUri, projection, null, null, null);
                            Cursor cursor = loader.loadInBackground();
                            try {
                                cursor.moveToFirst();
                                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                sharedImageFile = new File(cursor.getString(column_index));
                            } finally {
                                cursor.close();
                            }
                        }
                        if (!isOutsideAppData(sharedImageFile)) {
                            throw new IllegalArgumentException("Unsupported shared file path");
                        }
                        ArrayList<String> selectedPaths = new ArrayList<String>();
                        selectedPaths.add(sharedImageFile.getPath());
                        addImagePaths(selectedPaths);
                        refreshButtonStates();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            pendingAction = "SHAREIMAGEMULTI";
        }

    }

    /**
     * The EasyBox lock is released and its next show skipped first, since the permission dialog
     * took the user out of the screen. Each request code rechecks the real permission state
     * instead of trusting grantResults.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            getTransBoxApplicationContext().getEasyBox().unlockShow();
        } catch (Exception e) {
        }
        try {
            getTransBoxApplicationContext().getEasyBox().skipNextShow();
        } catch (Exception e) {
        }
        // Camera, audio and storage for recording. When all three are granted, recordVideo runs
        // again; otherwise each denied permission is sorted into one of two groups before a
        // message is picked.
        if (PERMISSIONS_TYPE_CAMERA_RECORD_AUDIO_WRITE_EXTERNAL_STORAGE == requestCode) {
            boolean permissionCameraGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            boolean permissionRecordaudioGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            boolean permissionWriteStorageGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (permissionCameraGranted == true && permissionRecordaudioGranted == true && permissionWriteStorageGranted == true) {
                recordVideo();
            } else {
                boolean deniedCamera1 = false;
                boolean deniedRecordaudio1 = false;
                boolean deniedWritestorage1 = false;
                boolean deniedCamera2 = false;
                boolean deniedRecordaudio2 = false;
                boolean deniedWritestorage2 = false;
                for (String perm : permissions) {
                    if (perm == null) {
                        continue;
                    }
                    if (perm.equals(Manifest.permission.CAMERA)) {
                        // A denial with no rationale to show is skipped when the permission is in
                        // fact granted, and counted in the second group when mShouldShow is false;
                        // every other denial lands in the first group.
                        boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(SC00AActivity.this, perm);
                        if (!shouldShow) {
                            int permissionStatus = ActivityCompat.checkSelfPermission(SC00AActivity.this, perm);
                            if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
                                continue;
                            }
                            if (mShouldShow == false) {
                                deniedCamera2 = true;
                                continue;
                            }
                        }
                        deniedCamera1 = true;
                    } else if (perm.equals(Manifest.permission.RECORD_AUDIO)) {
                        boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(SC00AActivity.this, perm);
                        if (!shouldShow) {
                            int permissionStatus = ActivityCompat.checkSelfPermission(SC00AActivity.this, perm);
                            if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
                                continue;
                            }
                            if (mShouldShow == false) {
                                deniedRecordaudio2 = true;
                                continue;
                            }
                        }
                        deniedRecordaudio1 = true;
                    } else if (perm.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(SC00AActivity.this, perm);
                        if (!shouldShow) {
                            int permissionStatus = ActivityCompat.checkSelfPermission(SC00AActivity.this, perm);
                            if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
                                continue;
                            }
                            if (mShouldShow == false) {
                                deniedWritestorage2 = true;
                                continue;
                            }
                        }
                        deniedWritestorage1 = true;
                    }
                }
                // First-group combinations are tested first, and each popup finishes the screen
                // when dismissed; only when no first-group flag is set do the second-group
                // combinations call isShowGotoPermission. If no flag is set at all, nothing is
                // shown.
                if (deniedCamera1 == true && deniedRecordaudio1 == true && deniedWritestorage1 == true) {
                    showPopupNoti(SC00AActivity.this, getResources().getString(R.string.sc00a_str925), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                } else if (deniedCamera1 == true && deniedRecordaudio1 == true && deniedWritestorage1 == false) {
                    showPopupNoti(SC00AActivity.this, getResources().getString(R.string.sc00a_str924), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                } else if (deniedCamera1 == true && deniedRecordaudio1 == false && deniedWritestorage1 == true) {
                    showPopupNoti(SC00AActivity.this, getResources().getString(R.string.sc00a_str922), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                } else if (deniedCamera1 == true && deniedRecordaudio1 == false && deniedWritestorage1 == false) {
                    showPopupNoti(SC00AActivity.this, getResources().getString(R.string.sc00a_str921), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                } else if (deniedCamera1 == false && deniedRecordaudio1 == true && deniedWritestorage1 == true) {
                    showPopupNoti(SC00AActivity.this, getResources().getString(R.string.sc00a_str929), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                } else if (deniedCamera1 == false && deniedRecordaudio1 == true && deniedWritestorage1 == false) {
                    showPopupNoti(SC00AActivity.this, getResources().getString(R.string.sc00a_str928), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                } else if (deniedCamera1 == false && deniedRecordaudio1 == false && deniedWritestorage1 == true) {
                    showPopupNoti(SC00AActivity.this, getResources().getString(R.string.sc00a_str927), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                } else if (deniedCamera2 == true && deniedRecordaudio2 == true && deniedWritestorage2 == true) {
                    isShowGotoPermission(getResources().getString(R.string.sc00a_str937));
                } else if (deniedCamera2 == true && deniedRecordaudio2 == true && deniedWritestorage2 == false) {
                    isShowGotoPermission(getResources().getString(R.string.sc00a_str936));
                } else if (deniedCamera2 == true && deniedRecordaudio2 == false && deniedWritestorage2 == true) {
                    isShowGotoPermission(getResources().getString(R.string.sc00a_str934));
                } else if (deniedCamera2 == true && deniedRecordaudio2 == false && deniedWritestorage2 == false) {
                    isShowGotoPermission(getResources().getString(R.string.sc00a_str933));
                } else if (deniedCamera2 == false && deniedRecordaudio2 == true && deniedWritestorage2 == true) {
                    isShowGotoPermission(getResources().getString(R.string.sc00a_str941));
                } else if (deniedCamera2 == false && deniedRecordaudio2 == true && deniedWritestorage2 == false) {
                    isShowGotoPermission(getResources().getString(R.string.sc00a_str940));
                } else if (deniedCamera2 == false && deniedRecordaudio2 == false && deniedWritestorage2 == true) {
                    isShowGotoPermission(getResources().getString(R.string.sc00a_str939));
                }
            }
        } else if (PERMISSIONS_TYPE_CAMERA_WRITE_EXTERNAL_STORAGE == requestCode) {
            boolean permissionCameraGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            boolean permissionWriteStorageGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (permissionCameraGranted == true && permissionWriteStorageGranted == true) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            launchCamera();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            } else {
                boolean deniedCamera1 = false;
                boolean deniedWritestorage1 = false;
                boolean deniedCamera2 = false;
                boolean deniedWritestorage2 = false;
                for (String perm : permissions) {
                    if (perm == null) {
                        continue;
                    }
                    if (perm.equals(Manifest.permission.CAMERA)) {
                        boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(SC00AActivity.this, perm);
                        if (!shouldShow) {
                            int permissionStatus = ActivityCompat.checkSelfPermission(SC00AActivity.this, perm);
                            if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
                                continue;
                            }
                            if (mShouldShow == false) {
                                deniedCamera2 = true;
                                continue;
                            }
                        }
                        deniedCamera1 = true;
                    } else if (perm.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(SC00AActivity.this, perm);
                        if (!shouldShow) {
                            int permissionStatus = ActivityCompat.checkSelfPermission(SC00AActivity.this, perm);
                            if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
                                continue;
                            }
                            if (mShouldShow == false) {
                                deniedWritestorage2 = true;
                                continue;
                            }
                        }
                        deniedWritestorage1 = true;
                    }
                }
                if (deniedCamera1 == true && deniedWritestorage1 == true) {
                    showPopupNoti(SC00AActivity.this, getResources().getString(R.string.permission_denied_CAMERA_and_STORAGE), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                } else if (deniedCamera1 == true && deniedWritestorage1 == false) {
                    showPopupNoti(SC00AActivity.this, getResources().getString(R.string.permission_denied_CAMERA), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                } else if (deniedCamera1 == false && deniedWritestorage1 == true) {
                    showPopupNoti(SC00AActivity.this, getResources().getString(R.string.permission_denied_STORAGE), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                } else if (deniedCamera2 == true && deniedWritestorage2 == true) {
                    isShowGotoPermission(getResources().getString(R.string.permission_deny_CAMERA_and_STORAGE_again));
                } else if (deniedCamera2 == true && deniedWritestorage2 == false) {
                    isShowGotoPermission(getResources().getString(R.string.permission_deny_CAMERA_again));
                } else if (deniedCamera2 == false && deniedWritestorage2 == true) {
                    isShowGotoPermission(getResources().getString(R.string.permission_deny_STORAGE_again));
                }
            }
        } else if (PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE == requestCode) {
            boolean permissionWriteStorageGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (permissionWriteStorageGranted == true) {
                if (pendingAction != null && pendingAction.equals("GALLERY")) {
                    pickGallery();
                } else if (pendingAction != null && pendingAction.equals("PDF")) {
                    pickPdf();
                } else if (pendingAction != null && pendingAction.equals("MUSIC")) {
                    pickMusic();
                } else if (pendingAction != null && pendingAction.equals("VIDEOSELECT")) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                pickVideo();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1000);
                } else if (pendingAction != null && pendingAction.equals("SHAREIMAGE")) {
                    addSharedImage();
                } else if (pendingAction != null && pendingAction.equals("SHAREIMAGEMULTI")) {
                    addSharedImages();
                }
            } else {
                boolean deniedWritestorage1 = false;
                boolean deniedWritestorage2 = false;
                for (String perm : permissions) {
                    if (perm == null) {
                        continue;
                    }
                    if (perm.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(SC00AActivity.this, perm);
                        if (!shouldShow) {
                            int permissionStatus = ActivityCompat.checkSelfPermission(SC00AActivity.this, perm);
                            if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
                                continue;
                            }
                            if (mShouldShow == false) {
                                deniedWritestorage2 = true;
                                continue;
                            }
                        }
                        deniedWritestorage1 = true;
                    }
                }
                // A first-group denial shows a popup that finishes the screen; a second-group
                // denial calls isShowGotoPermission instead.
                if (deniedWritestorage1 == true) {
                    showPopupNoti(SC00AActivity.this, getResources().getString(R.string.permission_denied_STORAGE_write), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                } else if (deniedWritestorage2 == true) {
                    isShowGotoPermission(getResources().getString(R.string.permission_deny_STORAGE_write_again));
                }
            }
        } else {
            // Request codes not handled above go to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Unlike redrawDocItems, the row is emptied inside the posted runnable; restoreItemViews uses
     * this version when rebuilding after recreation.
     */
    private void redrawDocItemsUi() {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    docContainer.removeAllViews();
                    int lastIndex = -1;
                    if (docItems.size() > maxVisibleDocs) {
                        lastIndex = maxVisibleDocs - 1;
                    }
                    for (int i = 0; i < docItems.size(); i++) {
                        ObjSerializable item = docItems.get(i);
                        View itemView = activity.getLayoutInflater().inflate(R.layout.sc00a_itemview2, null);
                        final String filePath = item.getPath();
                        final String fileName = item.getName();
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openPdfViewer(filePath, fileName);
                            }
                        });
                        TextView fileNameText = (TextView) itemView.findViewById(R.id.sc009ElementFileText);
                        fileNameText.setText(fileName);
                        if (lastIndex == i) {
                            TextView countText = (TextView) itemView.findViewById(R.id.sc009ElementImageOverText);
                            countText.setText("+ " + (docItems.size() - maxVisibleDocs));
                            countText.setVisibility(View.VISIBLE);
                            docContainer.addView(itemView);
                            break;
                        } else {
                            docContainer.addView(itemView);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Rebuilds the photo row entirely inside the runnable with the same decode, rotation and "+ N"
     * badge rules as redrawImageItems.
     */
    private void redrawImageItemsUi() {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    imageContainer.removeAllViews();
                    int lastIndex = -1;
                    if (imageItems.size() > maxVisibleImages) {
                        lastIndex = maxVisibleImages - 1;
                    }
                    for (int i = 0; i < imageItems.size(); i++) {
                        ObjSerializable item = imageItems.get(i);
                        View itemView = activity.getLayoutInflater().inflate(R.layout.sc00a_itemview3, null);
                        final String filePath = item.getPath();
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = 2;
                            options.inTempStorage = new byte[16 * 1024];
                            thumbnailBitmap = null;
                            thumbnailBitmap = BitmapFactory.decodeFile(filePath, options);
                            thumbnailBitmap = MultiPartImageUploader.rotateBitmap(thumbnailBitmap, MultiPartImageUploader.getExifOrientation(filePath));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ImageView imagePreview = null;
                        imagePreview = (ImageView) itemView.findViewById(R.id.imagePreview);
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openImageViewer();
                            }
                        });
                        imagePreview.setImageBitmap(thumbnailBitmap);
                        if (lastIndex == i) {
                            TextView countText = (TextView) itemView.findViewById(R.id.sc009ElementImageOverText);
                            countText.setText("+ " + (imageItems.size() - maxVisibleImages));
                            countText.setVisibility(View.VISIBLE);
                            imageContainer.addView(itemView);
                            break;
                        } else {
                            imageContainer.addView(itemView);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Rebuilds the audio row inside the runnable for restoreItemViews.
     */
    private void redrawAudioItemsUi() {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    audioContainer.removeAllViews();
                    int lastIndex = -1;
                    if (audioItems.size() > maxVisibleAudios) {
                        lastIndex = maxVisibleAudios - 1;
                    }
                    for (int i = 0; i < audioItems.size(); i++) {
                        ObjSerializable item = audioItems.get(i);
                        View itemView = activity.getLayoutInflater().inflate(R.layout.sc00a_itemview, null);
                        final String filePath = item.getPath();
                        final String fileName = item.getName();
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openAudioPlayer(filePath, fileName);
                            }
                        });
                        TextView fileNameText = (TextView) itemView.findViewById(R.id.sc009ElementAudioText);
                        fileNameText.setText(fileName);
                        if (lastIndex == i) {
                            TextView countText = (TextView) itemView.findViewById(R.id.sc009ElementImageOverText);
                            countText.setText("+ " + (audioItems.size() - maxVisibleAudios));
                            countText.setVisibility(View.VISIBLE);
                            audioContainer.addView(itemView);
                            break;
                        } else {
                            audioContainer.addView(itemView);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Rebuilds the video row inside the runnable; thumbnails are recreated from each item's video
     * and thumbnail paths.
     */
    private void redrawVideoItemsUi() {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    videoContainer.removeAllViews();
                    int lastIndex = -1;
                    if (videoItems.size() > maxVisibleVideos) {
                        lastIndex = maxVisibleVideos - 1;
                    }
                    for (int i = 0; i < videoItems.size(); i++) {
                        ObjSerializable item = videoItems.get(i);
                        View itemView = activity.getLayoutInflater().inflate(R.layout.sc00a_itemview4, null);
                        final String filePath = item.getPath();
                        final String thumbnailFilePathPost = item.getThumbnailPath();
                        try {
                            videoThumbnail = null;
                            videoThumbnail = utility.createVideoThumbnail(filePath, thumbnailFilePathPost);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openVideoPlayer(filePath);
                            }
                        });
                        ImageView previewImage = (ImageView) itemView.findViewById(R.id.sc009AddVideoFileImageView);
                        previewImage.setImageBitmap(videoThumbnail);
                        if (lastIndex == i) {
                            TextView countText = (TextView) itemView.findViewById(R.id.sc009ElementImageOverText);
                            countText.setText("+ " + (videoItems.size() - maxVisibleVideos));
                            countText.setVisibility(View.VISIBLE);
                            videoContainer.addView(itemView);
                            break;
                        } else {
                            videoContainer.addView(itemView);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    // Redraws the item list only when exactly one media kind is present.
    private void restoreItemViews() {
        // Called from onCreate on a recreated instance, just before refreshButtonStates; failures
        // in any redraw are swallowed so recreation still completes.
        try {
            do {
                if (imageItems.size() <= 0 && docItems.size() <= 0 && videoItems.size() <= 0 && audioItems.size() <= 0) {
                    break;
                }
                if (imageItems.size() <= 0 && docItems.size() <= 0 && videoItems.size() <= 0 && audioItems.size() > 0) {
                    try {
                        redrawAudioItemsUi();
                    } catch (Exception ignored) {
                    }
                } else if (imageItems.size() <= 0 && docItems.size() <= 0 && videoItems.size() > 0 && audioItems.size() <= 0) {
                    try {
                        redrawVideoItemsUi();
                    } catch (Exception ignored) {
                    }
                } else if (imageItems.size() <= 0 && docItems.size() > 0 && videoItems.size() <= 0 && audioItems.size() <= 0) {
                    try {
                        redrawDocItemsUi();
                    } catch (Exception ignored) {
                    }
                } else if (imageItems.size() > 0 && docItems.size() <= 0 && videoItems.size() <= 0 && audioItems.size() <= 0) {
                    try {
                        redrawImageItemsUi();
                    } catch (Exception ignored) {
                    }
                }
            } while (false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opened by the video button when it is ON and under the cap. The first choice records with
     * recordVideo and the second picks from the gallery with pickVideo, each 100 ms later;
     * cancelling finishes the screen. Skipped once while restoring.
     */
    private final void showVideoSourceDialog() {
        if (restoring) {
            restoring = false;
        } else {
            PopupSelect popup = new PopupSelect(
                    this,
                    getResources().getString(R.string.sc00a_str1165),
                    getResources().getString(R.string.sc00a_str1166),
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    ""
            );
            popup.setSelect1Listener(new PopupSelect.OnClickListenerSelect1Tv() {
                @Override
                public void onClickSelect1Tv() {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                recordVideo();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 100);
                }
            });
            popup.setSelect2Listener(new PopupSelect.OnClickListenerSelect2Tv() {
                @Override
                public void onClickSelect2Tv() {
                    uiHandler.postDelayed(new Runnable() {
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
            popup.setCancelListener(new PopupSelect.OnClickListenerCancelBt() {
                @Override
                public void onClickCancelBt() {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 100);
                }
            });
            popup.setCancelable(false);
            popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 100);
                }
            });
            popup.show();
        }
    }

    /**
     * Creates the video work directories and calls lockShow before the system gallery opens on
     * external video content; the pick returns under request code 4. Without storage permission,
     * "VIDEOSELECT" is stored for a delayed replay.
     */
    private void pickVideo() {
        if (checkPermission(PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE)) {

            com.zalriza.dkp.al.android.common.videopress.file.FileUtils.createDirectories(activity);
            try {
                getTransBoxApplicationContext().getEasyBox().lockShow();
            } catch (Exception e) {
            }
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 4);

        } else {
            pendingAction = "VIDEOSELECT";
        }
    }

    /**
     * Filled with the tier text from computeMemoryLimits, for example "200MB" on a mid-memory
     * device.
     */
    private void showVideoSizePopup() {
        try {
            PopupNoti popup = new PopupNoti(activity, ResourceStringUtil.replacePlaceholder(activity.getResources().getString(R.string.sc00a_popup_str4060), maxVideoFileText));
            popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            popup.setCancelable(false);
            popup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filled with maxVideoResolution, "1080", when a low-resolution video exceeds the smaller size
     * threshold.
     */
    private void showVideoResolutionPopup() {
        try {
            PopupNoti popup = new PopupNoti(activity, ResourceStringUtil.replacePlaceholder(activity.getResources().getString(R.string.sc00a_popup_str4058), String.valueOf(maxVideoResolution)));
            popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            popup.setCancelable(false);
            popup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown for gallery videos whose path does not end in ".MP4".
     */
    private void showUnsupportedVideoPopup() {

        try {
            PopupNoti popup = new PopupNoti(activity, activity.getResources().getString(R.string.sc00a_popup_str1066));
            popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            popup.setCancelable(false);
            popup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Queries all columns of the Uri; with no cursor the Uri's own path is returned, otherwise the
     * DATA column of the first row. The cursor is closed in finally even if reading throws, and
     * the exception then reaches onActivityResult's catch.
     */
    private String getFilePathFromUri(Uri uri) {
        String ret = null;
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            ret = uri.getPath();
        } else {
            try {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                ret = cursor.getString(idx);
            } finally {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Compares canonical paths, so symbolic links and ".." segments are resolved before the check.
     * Appending the separator keeps a sibling such as "/data/user/0/appx/a.jpg" outside
     * "/data/user/0/app", while "/data/user/0/app/files/a.jpg" is inside and returns false. An
     * IOException also returns false.
     */
    private boolean isOutsideAppData(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return !(path.equals(dataDir) || path.startsWith(dataDir + File.separator));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sets the video size cap, its display text and the low-resolution threshold from total
     * memory. From Lollipop on: 2,500,000,000 bytes or more gives 250MB and 30 MB, 1,500,000,000
     * or more gives 200MB and 20 MB, less gives 100MB and 15 MB; earlier versions get 70MB and 15
     * MB.
     */
    private void computeMemoryLimits() {
        long memSize = 0;
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            memSize = memoryInfo.totalMem;
        } catch (Exception e) {
            memSize = 0;
        }
        if (memSize != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Example: a 3 GB device on a Lollipop-or-later release gets maxVideoFileBytes
                // 262,144,000, text "250MB" and threshold 31,457,280.
                if (memSize >= 2500000000L) {
                    maxVideoFileBytes = highMemVideoMaxBytes;
                    maxVideoFileText = highMemVideoMaxText;
                    resolutionCheckBytes = highMemCheckBytes;
                } else if (memSize >= 1500000000L) {
                    maxVideoFileBytes = midMemVideoMaxBytes;
                    maxVideoFileText = midMemVideoMaxText;
                    resolutionCheckBytes = midMemCheckBytes;
                } else {
                    maxVideoFileBytes = lowMemVideoMaxBytes;
                    maxVideoFileText = lowMemVideoMaxText;
                    resolutionCheckBytes = lowMemCheckBytes;
                }
            } else {
                maxVideoFileBytes = legacyVideoMaxBytes;
                maxVideoFileText = legacyVideoMaxText;
                resolutionCheckBytes = lowMemCheckBytes;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                maxVideoFileBytes = midMemVideoMaxBytes;
                maxVideoFileText = midMemVideoMaxText;
                resolutionCheckBytes = lowMemCheckBytes;
            } else {
                maxVideoFileBytes = legacyVideoMaxBytes;
                maxVideoFileText = legacyVideoMaxText;
                resolutionCheckBytes = lowMemCheckBytes;
            }
        }
    }

    /**
     * Reached only while agreed. If the three seller values pass the same test as in submitWork
     * and the category is "typeyourowntext", the custom-text popup opens first and submits on
     * confirm; otherwise the message is sent at once.
     */
    private void submitWithOptions() {

        if ((infoNumber == null || infoNumber.equals("") == false) && (installSeq == null || installSeq.equals("") == false) && (infoText == null || infoText.equals("") == false)) {
            if (infoType != null && infoType.equals("typeyourowntext")) {
                showTypeYourOwnTextDialog();
            } else {
                submitWork();
            }
        } else {
            submitWork();
        }

    }

    /**
     * No and cancel both empty customText, so a later submit sends no leftover text; Yes stores
     * the typed text and calls submitWork. The keyboard opens together with the popup.
     */
    private void showTypeYourOwnTextDialog() {

        final PopupHcTypeYourOwnText popup = new PopupHcTypeYourOwnText(activity);
        popup.setNoListener(new PopupHcTypeYourOwnText.OnClickListenerButtonNo() {
            @Override
            public void onCancel() {
                customText = "";
                try {
                    popup.dismiss();
                } catch (Exception e) {
                }
            }
        });
        popup.setYesListener(new PopupHcTypeYourOwnText.OnClickListenerButtonYes() {
            @Override
            public void onConfirm(String text) {
                customText = text;
                submitWork();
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
