/*
 * Lets the user record a video with the camera or pick one from the gallery, checks it against
 * limits chosen from device memory, shows its thumbnail, and sends it by filling a
 * Work00HWorkerParam for doTransBoxWork. onCreate wires the views and posts the source popup,
 * which leads to startCamera or pickVideo; their results land in onActivityResult, which fills the
 * video, thumbnail and compressed paths and sets fileReady. The send button calls
 * startTransBoxWork, and the 10011/10012 results are stored and returned as a "tbcode" extra. The
 * paths and delete list are copied into the bundle and TransBoxApplication static fields before
 * leaving for another screen, and cleared once the screen finishes.
 */
package com.zalriza.dkp.al.android;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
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
import com.zalriza.dkp.al.android.common.popup.PopupNoti;
import com.zalriza.dkp.al.android.common.popup.PopupSelect;
import com.zalriza.dkp.al.android.common.videocamera.MaterialCamera;
import com.zalriza.dkp.al.android.common.videopress.file.FileUtils;
import com.zalriza.dkp.al.android.common.videopress.video.MediaController;
import com.zalriza.dkp.al.android.sc00a.AuthSetActivity;
import com.zalriza.dkp.al.android.sc00a.VideoPlayerActivity;
import com.zalriza.dkp.al.android.transboxwork.Work00HWorkerParam;
import com.zalriza.dkp.al.android.util.ResourceStringUtil;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.work.result.Work00HResult;
import com.zalriza.dkp.al.android.work.result.Work00IResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SC025CHATActivity extends BasicAppCompatActivity {
    /**
     * Held so anonymous listeners can pass the activity as a Context or Activity without naming
     * SC025CHATActivity.this each time.
     */
    private Activity activity = this;

    private Utility utility = null;

    private ImageView statusIcon = null;

    private TextView statusTitle = null;

    private TextView expiryText = null;

    private TextView renewText = null;

    private TextView hiddenText = null;

    private TextView actionText = null;

    /**
     * Created on the thread that constructs the activity, so each Runnable posted here runs on the
     * UI thread and may touch views: the opening popup, the finishIfNotReady checks and the
     * delayed pickVideo retry.
     */
    private Handler handler = new Handler();

    /**
     * True once a video and its thumbnail are in place; the send button refuses to proceed without
     * it, and each finishIfNotReady check closes the screen while it is false. A rejected gallery
     * pick keeps it true only when an earlier video is still held.
     */
    private boolean fileReady = false;

    private LinearLayout statusBar = null;

    /**
     * Temporary files this screen created, which onDestroy deletes once the screen is really
     * finishing. Gallery picks add only their thumbnail and compressed paths, while camera
     * recordings add the recording too, so a picked gallery video is never on this list.
     */
    private ArrayList<String> shouldDeleteFilePaths = new ArrayList<>();

    /**
     * Bitmap shown in thumbnailView; replaced for each accepted video and recycled in onDestroy,
     * so it must not be drawn after the activity is destroyed.
     */
    private Bitmap thumbnail = null;

    /**
     * An empty string means no video has been accepted; the rejection branches in onActivityResult
     * test this to decide whether fileReady stays true.
     */
    private String videoFilePath = "";

    /**
     * Path produced by createVideoThumbnailPath for the current video; restoreThumbnail needs it
     * non-empty to rebuild the bitmap after recreation.
     */
    private String thumbFilePath = "";

    /**
     * Path of the file made by MediaController.createTempCompressedFile, passed in
     * videoCompressedPaths and deleted with the other temporary files.
     */
    private String compressFilePath = "";

    /**
     * "IsSelect" for gallery picks and "notIsSelect" for camera recordings; passed unchanged in
     * videoSelectFlags.
     */
    private String videoFileIsSelect = "";

    private ImageView thumbnailView;

    private RelativeLayout loadingLayout;

    private RelativeLayout resultLayout = null;

    private RelativeLayout authLayout = null;

    private CheckBox authCheckBox = null;

    private ImageView installIcon = null;

    private TextView authText = null;

    private ImageView authArrow = null;

    private RelativeLayout installLayout = null;

    private TextView installLabel = null;

    /**
     * accountId, installSeq, accountName and installName are copies of values stored in
     * TransBoxApplication, reloaded by refreshAuthState; an empty string in accountId, installSeq
     * or installName switches the screen to the install prompt.
     */
    private String accountId = "";

    private String installSeq = "";

    private String accountName = "";

    private String installName = "";

    /**
     * Mirrors the stored HcDefaultChk flag; refreshAuthState and the checkbox listener keep this
     * field, the checkbox and the stored flag in agreement.
     */
    private boolean autoRenewEnabled = false;

    /**
     * Mirrors HcFirstChk; when it is true and HcDefaultChk is false, refreshAuthState turns the
     * checkbox on and stores HcFirstChk as false, so the same default is not reapplied on the next
     * refresh.
     */
    private boolean defaultAutoRenew = true;

    private RelativeLayout dimLayout = null;

    private LinearLayout bottomLayout = null;

    /**
     * Contact ids from the UIDLIST intent extra; null when the extra is absent, in which case
     * startTransBoxWork adds no contact names.
     */
    private List<String> uidList = null;

    /**
     * Set when the activity is rebuilt from a bundle so the source popup is not shown over the
     * restored video. Whichever of openVideoAction, showSourcePopup or startCamera sees it first
     * clears it and skips its own work.
     */
    boolean skipNextFilePicker = false;

    /**
     * Writes the video paths and delete list under the keys onCreate reads back, so a recreated
     * instance can redraw the thumbnail and still delete its temporary files later. super is
     * called inside the try, after the puts.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            outState.putString("mVideoFilePath", this.videoFilePath);
            outState.putString("mThumbFilePath", this.thumbFilePath);
            outState.putString("mCompressFilePath", this.compressFilePath);
            outState.putString("mVideoFileIsSelect", this.videoFileIsSelect);
            outState.putStringArrayList("mShouldDeleteFilePaths", this.shouldDeleteFilePaths);
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: applyMemoryTier sets the limits before any video result can arrive, and
     * refreshAuthState and updateStatusViews run only after the views they touch have been found.
     * A non-null bundle marks a recreation, which restores the paths, redraws the thumbnail and
     * suppresses the automatic source popup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final Runnable openVideoAction;
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.skipNextFilePicker = true;
            try {
                videoFilePath = savedInstanceState.getString("mVideoFilePath");
                thumbFilePath = savedInstanceState.getString("mThumbFilePath");
                compressFilePath = savedInstanceState.getString("mCompressFilePath");
                videoFileIsSelect = savedInstanceState.getString("mVideoFileIsSelect");
                // getStringArrayList gives null when the key was never written; that case falls
                // back to the static fields further down.
                shouldDeleteFilePaths = savedInstanceState.getStringArrayList("mShouldDeleteFilePaths");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.skipNextFilePicker = false;
        }

        finishWhenHomePressed();
        setContentView(R.layout.sc025_main);

        utility = new Utility(this);

        uidList = getIntent().getStringArrayListExtra("UIDLIST");

        dimLayout = (RelativeLayout)findViewById(R.id.sc024_dim_layout);
        dimLayout.setVisibility(RelativeLayout.GONE);

        bottomLayout = (LinearLayout)findViewById(R.id.sc024_bottom_layout);
        bottomLayout.setVisibility(LinearLayout.GONE);

        applyMemoryTier();
        ImageButton infoBtn = (ImageButton) findViewById(R.id.sc025_menu_info_lk);
        ImageButton closeBtn = (ImageButton) findViewById(R.id.sc025_menu_close_lk);
        statusIcon = (ImageView) findViewById(R.id.sc025_left_image);
        statusTitle = (TextView) findViewById(R.id.sc025_top_title_tv);
        expiryText = (TextView) findViewById(R.id.sc025_lifetime_tv);
        renewText = (TextView) findViewById(R.id.sc025_auto_renew_tv);
        hiddenText = (TextView) findViewById(R.id.sc025_hidden_tv);
        hiddenText.setVisibility(TextView.GONE);

        authLayout = (RelativeLayout) findViewById(R.id.sc025_auth_layout);
        authCheckBox = (CheckBox)findViewById(R.id.sc025_auth_ck);
        installIcon = (ImageView)findViewById(R.id.sc025_install_icon_iv);
        authText = (TextView)findViewById(R.id.sc025_authorized_name_tv);
        authArrow = (ImageView)findViewById(R.id.sc025_auth_arrow_iv);
        installLayout = (RelativeLayout)findViewById(R.id.sc025_install_layout);
        installLabel = (TextView)findViewById(R.id.sc025_install_lab_tv);

        refreshAuthState();

        thumbnailView = (ImageView) findViewById(R.id.sc025_image_v);
        Button chatSelectBt = (Button) findViewById(R.id.sc025_command_bt);
        Button chatNextBt = (Button) findViewById(R.id.sc025_send_bt);
        Button authBt = (Button) findViewById(R.id.sc025_authorized_bt);
        actionText = (TextView) findViewById(R.id.sc025_recommend_action_tv);
        actionText.setVisibility(TextView.INVISIBLE);

        statusBar = (LinearLayout) findViewById(R.id.sc025_bottom_ll);

        loadingLayout = (RelativeLayout) findViewById(R.id.sc025_indicator_layout);
        loadingLayout.setVisibility(LinearLayout.GONE);

        resultLayout = (RelativeLayout) findViewById(R.id.sc025_transmit_layout);
        resultLayout.setVisibility(LinearLayout.GONE);

        infoBtn.setVisibility(ImageButton.INVISIBLE);

        // Clears the static copies before closing so a later instance starts without this video;
        // finish() clears them again.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    TransBoxApplication.savedVideoFilePath = "";
                    TransBoxApplication.savedThumbFilePath = "";
                    TransBoxApplication.savedCompressFilePath = "";
                    TransBoxApplication.savedVideoFileIsSelect = "";
                    TransBoxApplication.savedShouldDeleteFilePaths = null;
                } catch (Exception e) {
                }
                finish();
            }
        });

        chatSelectBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSourcePopup();
            }
        });

        // isFileReady shows a toast and returns false when no video is accepted, so nothing is
        // sent.
        chatNextBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFileReady()) {
                    startTransBoxWork();
                }
            }
        });

        // Copies the current paths into the static fields before opening AuthSetActivity, so they
        // can be restored if this activity is recreated while that screen is on top; its result
        // arrives as request code 9999 and re-renders the status views.
        authBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    TransBoxApplication.savedVideoFilePath = videoFilePath;
                    TransBoxApplication.savedThumbFilePath = thumbFilePath;
                    TransBoxApplication.savedCompressFilePath = compressFilePath;
                    TransBoxApplication.savedVideoFileIsSelect = videoFileIsSelect;
                    TransBoxApplication.savedShouldDeleteFilePaths = shouldDeleteFilePaths;
                } catch (Exception e) {

                }

                Intent intent = new Intent(SC025CHATActivity.this, AuthSetActivity.class);
                startActivityForResult(intent, 9999);
            }
        });

        updateStatusViews();

        // When the bundle held no delete list, the values are taken from the application-level
        // static fields, which every navigation away from this screen fills first. If those fields
        // were reset to ""/null in the meantime, the paths become empty and shouldDeleteFilePaths
        // can be null. The list is only walked inside the try in onDestroy.
        if (savedInstanceState != null) {
            // The static fields are used only when the bundle gave no delete list; a bundle that
            // had one keeps its own paths.
            if (shouldDeleteFilePaths == null) {
                try {
                    videoFilePath = TransBoxApplication.savedVideoFilePath;
                    thumbFilePath = TransBoxApplication.savedThumbFilePath;
                    compressFilePath = TransBoxApplication.savedCompressFilePath;
                    videoFileIsSelect = TransBoxApplication.savedVideoFileIsSelect;
                    shouldDeleteFilePaths = TransBoxApplication.savedShouldDeleteFilePaths;
                } catch (Exception e) {
                }
            }

            try {
                restoreThumbnail();
            } catch (Exception e2) {

            }
            // loadingLayout is made visible on every restore, whether or not a thumbnail could be
            // rebuilt.
            loadingLayout.setVisibility(LinearLayout.VISIBLE);
        } else {
            // A fresh start clears anything an earlier instance left in the static fields, so
            // those values do not carry into this screen.
            try {
                TransBoxApplication.savedVideoFilePath = "";
                TransBoxApplication.savedThumbFilePath = "";
                TransBoxApplication.savedCompressFilePath = "";
                TransBoxApplication.savedVideoFileIsSelect = "";
                TransBoxApplication.savedShouldDeleteFilePaths = null;
            } catch (Exception e) {
            }
        }

        // Shows the camera/gallery choice 200 ms after creation; on a restore it only clears
        // skipNextFilePicker and leaves the restored video in place.
        openVideoAction = new Runnable() {
            @Override
            public void run() {
                if (skipNextFilePicker) {
                    skipNextFilePicker = false;
                } else {
                    try {
                        showSourcePopup();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        handler.postDelayed(openVideoAction, 200);
    }

    /**
     * Reloads six stored values and chooses between two layouts. If accountId, installSeq or
     * installName is a non-null empty string, the install prompt is shown, the checkbox is
     * disabled and HcDefaultChk is stored as false. Otherwise the authorized layout shows the
     * account name in the checkbox, the box icon for installSeq and the install name. A null value
     * does not count as empty, so three nulls still lead to the authorized layout.
     */
    private void refreshAuthState() {
        this.accountId = ((TransBoxApplication) getApplicationContext()).getHc03Seq();
        this.installSeq = ((TransBoxApplication) getApplicationContext()).getHcUserInstallSeq();
        this.accountName = ((TransBoxApplication) getApplicationContext()).getHcCataContent();
        this.installName = ((TransBoxApplication) getApplicationContext()).getHcUserName();
        this.autoRenewEnabled = ((TransBoxApplication) getApplicationContext()).getHcDefaultChk();
        this.defaultAutoRenew = ((TransBoxApplication) getApplicationContext()).getHcFirstChk();

        if (((this.accountId != null) && this.accountId.equals("")) || ((this.installSeq != null) && this.installSeq.equals("")) || ((this.installName != null) && this.installName.equals(""))) {
            installLayout.setVisibility(RelativeLayout.VISIBLE);
            installLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSettingsActivity();
                }
            });
            installLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSettingsActivity();
                }
            });

            authLayout.setVisibility(RelativeLayout.GONE);
            authLayout.setOnClickListener(null);

            authCheckBox.setChecked(false);

            // The checkbox tag holds a color resource id used as its on/off marker:
            // fragmentallbox_backgroundlayout_col206 means on and sc021_checkbox_col193 means off.
            // The click listener reads this tag, not isChecked, to decide which way to toggle.
            authCheckBox.setTag(R.color.sc021_checkbox_col193);
            authCheckBox.setEnabled(false);
            authCheckBox.setText(authCheckBox.getText());
            authCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.sc021_checkbox_col193));
            ((TransBoxApplication)this.getApplicationContext()).saveHcDefaultChk(false);

            installIcon.setBackgroundResource(R.drawable.sc00a_sellerlogo_dra173);
            installIcon.setOnClickListener(null);

            authText.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.sc021_checkbox_col193));
            authText.setText("");
        } else {
            installLayout.setVisibility(RelativeLayout.GONE);
            installLayout.setOnClickListener(null);
            installLabel.setOnClickListener(null);

            authLayout.setVisibility(RelativeLayout.VISIBLE);
            authLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSettingsActivity();
                }
            });

            authArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSettingsActivity();
                }
            });

            authCheckBox.setEnabled(true);
            // For an account name of "Box1" the text is the agree string, a newline, then
            // "(Box1)".
            authCheckBox.setText(
                    new StringBuilder(activity.getResources().getString(R.string.sc00a_agreecheckbox_str880))
                            .append("\n(")
                            .append(accountName)
                            .append(")")
            );
            // Toggles on the tag: a col206 tag turns everything off, any other non-null tag turns
            // it on, and a null tag turns it off. setChecked overrides the toggle the CheckBox has
            // already applied by the time onClick runs. Each path keeps autoRenewEnabled, the
            // check state, the tag, both text colors and the stored HcDefaultChk in step.
            // HcFirstChk is stored as false first so the first-time default below cannot reapply.
            authCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((TransBoxApplication)getApplicationContext()).saveHcFirstChk(false);

                    if (authCheckBox.getTag() != null) {
                        if (((Integer) authCheckBox.getTag()).intValue() == R.color.fragmentallbox_backgroundlayout_col206) {

                            autoRenewEnabled = false;
                            authCheckBox.setChecked(false);

                            authCheckBox.setTag(R.color.sc021_checkbox_col193);
                            authCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.sc021_col225));
                            ((TransBoxApplication)getApplicationContext()).saveHcDefaultChk(false);

                            authText.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.sc021_checkbox_col193));
                        } else {

                            autoRenewEnabled = true;
                            authCheckBox.setChecked(true);

                            authCheckBox.setTag(R.color.fragmentallbox_backgroundlayout_col206);
                            authCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.fragmentallbox_backgroundlayout_col206));
                            ((TransBoxApplication)getApplicationContext()).saveHcDefaultChk(true);

                            authText.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.fragmentallbox_backgroundlayout_col206));
                        }
                    } else {

                        autoRenewEnabled = false;
                        authCheckBox.setChecked(false);

                        authCheckBox.setTag(R.color.sc021_checkbox_col193);
                        authCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.sc021_col225));
                        ((TransBoxApplication)getApplicationContext()).saveHcDefaultChk(false);

                        authText.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.sc021_checkbox_col193));
                    }
                }
            });

            // Initial state: an existing true HcDefaultChk wins; otherwise a true HcFirstChk turns
            // the box on and persists that choice once; otherwise the box starts off.
            if (autoRenewEnabled) {
                authCheckBox.setChecked(true);
                authCheckBox.setTag(R.color.fragmentallbox_backgroundlayout_col206);
                authCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.fragmentallbox_backgroundlayout_col206));
                authText.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.fragmentallbox_backgroundlayout_col206));
            } else {
                if (defaultAutoRenew) {
                    ((TransBoxApplication)getApplicationContext()).saveHcFirstChk(false);
                    ((TransBoxApplication)getApplicationContext()).saveHcDefaultChk(true);
                    autoRenewEnabled = true;
                    authCheckBox.setChecked(true);
                    authCheckBox.setTag(R.color.fragmentallbox_backgroundlayout_col206);
                    authCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.fragmentallbox_backgroundlayout_col206));
                    authText.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.fragmentallbox_backgroundlayout_col206));
                } else {
                    authCheckBox.setChecked(false);
                    authCheckBox.setTag(R.color.sc021_checkbox_col193);
                    authCheckBox.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.sc021_col225));
                    authText.setTextColor(((TransBoxApplication) getApplicationContext()).getResources().getColor(R.color.sc021_checkbox_col193));
                }
            }

            try {
                // If loading the box image throws, the error is ignored and the icon keeps
                // whatever it already showed.
                TransBoxUtil.loadBoxImageFromActivity(this, this.installSeq, this.installIcon);
            } catch (Exception e) {

            }

            // Saves the paths before opening SC00RActivity for this installSeq, since that screen
            // covers this one.
            installIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        TransBoxApplication.savedVideoFilePath = videoFilePath;
                        TransBoxApplication.savedThumbFilePath = thumbFilePath;
                        TransBoxApplication.savedCompressFilePath = compressFilePath;
                        TransBoxApplication.savedVideoFileIsSelect = videoFileIsSelect;
                        TransBoxApplication.savedShouldDeleteFilePaths = shouldDeleteFilePaths;
                    } catch (Exception e) {

                    }

                    Intent intent = new Intent(activity, SC00RActivity.class).addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                    );
                    intent.putExtra("INTENT_EXTRA_KEY_INSTALL_SEQ", installSeq);
                    startActivity(intent);
                }
            });
            authText.setText(installName);
        }
    }

    /**
     * Shared by every tap target of both layouts. Saves the paths first, then opens SC027Activity
     * under request code 11, whose OK result reruns refreshAuthState.
     */
    private void openSettingsActivity() {
        try {
            TransBoxApplication.savedVideoFilePath = videoFilePath;
            TransBoxApplication.savedThumbFilePath = thumbFilePath;
            TransBoxApplication.savedCompressFilePath = compressFilePath;
            TransBoxApplication.savedVideoFileIsSelect = videoFileIsSelect;
            TransBoxApplication.savedShouldDeleteFilePaths = shouldDeleteFilePaths;
        } catch (Exception e) {

        }

        Intent intent = new Intent(this, SC027Activity.class);
        startActivityForResult(intent, 11);
    }

    /**
     * isFinishing separates a real close from a recreation. The thumbnail is recycled in both
     * cases, but only a real close clears the static copies and removes the listed files, the
     * FileUtils directories and the video caches; on a recreation the files stay so the restored
     * paths still point at them. If isFinishing throws, the close is treated as final.
     */
    @Override
    protected void onDestroy() {
        boolean isFinish;
        try {
            if (thumbnail != null) {
                thumbnail.recycle();
            }
        } catch (Exception e) {

        }
        try {
            isFinish = isFinishing();
        } catch (Exception e) {
            isFinish = true;
        }
        if (isFinish) {
            try {
                TransBoxApplication.savedVideoFilePath = "";
                TransBoxApplication.savedThumbFilePath = "";
                TransBoxApplication.savedCompressFilePath = "";
                TransBoxApplication.savedVideoFileIsSelect = "";
                TransBoxApplication.savedShouldDeleteFilePaths = null;
            } catch (Exception e) {

            }
            try {
                for (int i = 0; i < shouldDeleteFilePaths.size(); i++) {
                    try {
                        // Each delete has its own try so one failing path does not stop the rest
                        // of the list.
                        utility.deleteFile(shouldDeleteFilePaths.get(i));
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {

            }
            // Both cleanup calls run after the per-file deletes and only on a real close, outside
            // any try.
            FileUtils.clearDirectories(activity);
            Utility.clearVideoCaches(activity);
        }
        super.onDestroy();
    }

    /**
     * Saves the paths, then opens SC00TActivity with a FAQ sequence chosen by app language: "ko"
     * gives "7" and every other language gives "11", since the "en" branch and the fallback put
     * the same value.
     */
    private void openFaqFirst() {
        try {
            TransBoxApplication.savedVideoFilePath = videoFilePath;
            TransBoxApplication.savedThumbFilePath = thumbFilePath;
            TransBoxApplication.savedCompressFilePath = compressFilePath;
            TransBoxApplication.savedVideoFileIsSelect = videoFileIsSelect;
            TransBoxApplication.savedShouldDeleteFilePaths = shouldDeleteFilePaths;
        } catch (Exception e) {

        }

        Intent intent = new Intent(this, SC00TActivity.class).addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
        );

        if (utility.getAppLanguage().equals("ko")) {
            intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "7");
        } else {
            if (utility.getAppLanguage().equals("en")) {
                intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "11");
            } else {
                intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "11");
            }
        }
        startActivity(intent);
    }

    /**
     * Same as openFaqFirst but with sequence "6" for "ko" and "10" for every other language;
     * reached from the action text of lock type 1.
     */
    private void openFaqSecond() {
        try {
            TransBoxApplication.savedVideoFilePath = videoFilePath;
            TransBoxApplication.savedThumbFilePath = thumbFilePath;
            TransBoxApplication.savedCompressFilePath = compressFilePath;
            TransBoxApplication.savedVideoFileIsSelect = videoFileIsSelect;
            TransBoxApplication.savedShouldDeleteFilePaths = shouldDeleteFilePaths;
        } catch (Exception e) {

        }
        Intent intent = new Intent(this, SC00TActivity.class).addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
        );
        if (utility.getAppLanguage().equals("ko")) {
            intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "6");
        } else {
            if (utility.getAppLanguage().equals("en")) {
                intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "10");
            } else {
                intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "10");
            }
        }
        startActivity(intent);
    }

    /**
     * Called 500 ms after each popup is dismissed, after a cancelled picker and from the default
     * result path. It closes the screen only when no video is accepted, so a failed second pick
     * leaves the first video usable.
     */
    private void finishIfNotReady() {
        if (!fileReady) {
            finish();
        }
    }

    /**
     * Clears the static copies on each call before the real finish; overridePendingTransition(0,
     * 0) turns off the closing animation.
     */
    @Override
    public void finish() {
        try {
            TransBoxApplication.savedVideoFilePath = "";
            TransBoxApplication.savedThumbFilePath = "";
            TransBoxApplication.savedCompressFilePath = "";
            TransBoxApplication.savedVideoFileIsSelect = "";
            TransBoxApplication.savedShouldDeleteFilePaths = null;
        } catch (Exception e) {

        }
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        try {
            TransBoxApplication.savedVideoFilePath = "";
            TransBoxApplication.savedThumbFilePath = "";
            TransBoxApplication.savedCompressFilePath = "";
            TransBoxApplication.savedVideoFileIsSelect = "";
            TransBoxApplication.savedShouldDeleteFilePaths = null;
        } catch (Exception e) {

        }
        super.onBackPressed();
    }

    /**
     * Returns early, clearing the flag, when a restore asked to skip the picker. checkPermission
     * covers camera, audio and storage as one request; when they are granted later,
     * onRequestPermissionsResult for the same type calls this method again. The recording comes
     * back under request code 7176.
     */
    private void startCamera() {
        if (skipNextFilePicker) {
            skipNextFilePicker = false;
            return;
        }
        // Paths are copied to the static fields only once permission is held, just before the
        // camera screen covers this one.
        if (checkPermission(PERMISSIONS_TYPE_CAMERA_RECORD_AUDIO_WRITE_EXTERNAL_STORAGE)) {
            try {
                TransBoxApplication.savedVideoFilePath = videoFilePath;
                TransBoxApplication.savedThumbFilePath = thumbFilePath;
                TransBoxApplication.savedCompressFilePath = compressFilePath;
                TransBoxApplication.savedVideoFileIsSelect = videoFileIsSelect;
                TransBoxApplication.savedShouldDeleteFilePaths = shouldDeleteFilePaths;
            } catch (Exception e) {

            }
            // The output directories are created before getVideoCameraDir is asked for the save
            // directory.
            FileUtils.createDirectories(activity);
            File saveDir = utility.getVideoCameraDir();
            MaterialCamera materialCamera = new MaterialCamera(activity);
            materialCamera.setSaveDir(saveDir);
            materialCamera.setShowPortraitWarning(false);
            materialCamera.setAllowRetry(true);
            materialCamera.setDefaultToFrontFacing(false);
            materialCamera.setAllowRetry(true);
            materialCamera.setAutoSubmit(false);
            materialCamera.setMaxDuration(60.0F);
            materialCamera.setLabelRes(R.string.sc00a_materialcamera_str1040);
            try {
                // The orientation value depends on the API level; if setting it throws, a third
                // value is used instead.
                if (Build.VERSION.SDK_INT >= 19) {
                    materialCamera.setOrientation(6);
                } else {
                    materialCamera.setOrientation(0);
                }
            } catch (Exception e2) {
                materialCamera.setOrientation(4);
            }

            materialCamera.start(7176);
        }
    }

    /**
     * Dispatches on request code: 4 gallery pick, 7176 camera recording, 11 settings, 9999
     * AuthSetActivity, 400 video player, 10011/10012 send results; any other code schedules
     * finishIfNotReady. Every result first calls unlockShow.
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        try { getTransBoxApplicationContext().getEasyBox().unlockShow(); } catch (Exception e) { } // the gallery or camera has come back
        switch (requestCode) {
            // The video player's result needs no handling; the shared unlockShow above is all that
            // runs.
            case 400:
                return;
            case 4:
                try {
                    // compressNeeded starts at "Y" for every gallery result; only the small,
                    // low-resolution path below sets it to "N".
                    this.compressNeeded = "Y";
                    if (-1 == resultCode) {
                        String videoFilePathFromUriCamera = getPathFromUri(resultData.getData());
                        // Only paths ending in ".MP4" in any letter case pass. On rejection
                        // fileReady stays true when an earlier video is held, so the
                        // finishIfNotReady check after the popup keeps the screen open.
                        if (videoFilePathFromUriCamera != null && !videoFilePathFromUriCamera.toUpperCase().endsWith(".MP4")) {
                            if (!this.videoFilePath.equals("")) {
                                this.fileReady = true;
                            } else {
                                this.fileReady = false;
                            }
                            showFormatPopup();
                            return;
                        }
                        File selectedVideoFile = new File(videoFilePathFromUriCamera);
                        String tempVideoFilePath = selectedVideoFile.getPath();
                        if (tempVideoFilePath != null && !tempVideoFilePath.equals("")) {
                            long videoSize = 0;
                            try {
                                videoSize = selectedVideoFile.length();
                            } catch (Exception e7) {
                            }
                            // When setDataSource or a read throws, height becomes "0" and width
                            // keeps its "0" default unless it was already read; release runs in
                            // every case.
                            String videoHeightString;
                            String videoWidthString = "0";
                            try {
                                MediaMetadataRetriever mediaMetadata = new MediaMetadataRetriever();
                                try {
                                    mediaMetadata.setDataSource(videoFilePathFromUriCamera);
                                    videoHeightString = mediaMetadata.extractMetadata(19);
                                    videoWidthString = mediaMetadata.extractMetadata(18);
                                } finally {
                                    mediaMetadata.release();
                                }
                            } catch (Exception e8) {
                                videoHeightString = "0";
                            }
                            int videoHeight = Integer.parseInt(videoHeightString);
                            int videoWidth = Integer.parseInt(videoWidthString);
                            // Checked in order. Above maxVideoBytes: size popup. Both values below
                            // maxVideoHeight (1080): sent untranscoded ("N") if at most
                            // maxCompressBytes, otherwise resolution popup. Either value at 1080
                            // or above: accepted with "Y". With 200 MB and 20 MB limits, a file
                            // read as 1280 by 720 at 150 MB takes the "Y" path because 1280 >=
                            // 1080; one read as 640 by 480 at 25 MB gets the resolution popup; the
                            // same at 10 MB is sent as "N".
                            if (this.maxVideoBytes < videoSize) {
                                if (!this.videoFilePath.equals("")) {
                                    this.fileReady = true;
                                } else {
                                    this.fileReady = false;
                                }
                                showSizeLimitPopup();
                                return;
                            } else if (videoHeight < this.maxVideoHeight && videoWidth < this.maxVideoHeight) {
                                if (this.maxCompressBytes < videoSize) {
                                    if (!this.videoFilePath.equals("")) {
                                        this.fileReady = true;
                                    } else {
                                        this.fileReady = false;
                                    }
                                    showResolutionPopup();
                                    return;
                                }
                                // The picked file itself is kept out of shouldDeleteFilePaths;
                                // only the new thumbnail and compressed paths are added, so
                                // onDestroy leaves the user's gallery video alone.
                                this.compressNeeded = "N";
                                this.videoFilePath = tempVideoFilePath;
                                this.thumbFilePath = this.utility.createVideoThumbnailPath();
                                this.compressFilePath = MediaController.createTempCompressedFile().getPath();
                                this.videoFileIsSelect = "IsSelect";
                                this.shouldDeleteFilePaths.add(this.thumbFilePath);
                                this.shouldDeleteFilePaths.add(this.compressFilePath);
                                try {
                                    this.thumbnail = null;
                                    this.thumbnail = this.utility.createVideoThumbnail(this.videoFilePath, this.thumbFilePath);
                                } catch (Exception thumbException) {
                                    thumbException.printStackTrace();
                                }
                                this.thumbnailView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openVideoPlayer(videoFilePath);
                                    }
                                });
                                this.thumbnailView.setImageBitmap(this.thumbnail);
                                this.loadingLayout.setVisibility(LinearLayout.VISIBLE);
                                this.fileReady = true;
                                return;
                            } else {
                                // This branch differs from the one above only in compressNeeded
                                // staying "Y".
                                this.compressNeeded = "Y";
                                this.videoFilePath = tempVideoFilePath;
                                this.thumbFilePath = this.utility.createVideoThumbnailPath();
                                this.compressFilePath = MediaController.createTempCompressedFile().getPath();
                                this.videoFileIsSelect = "IsSelect";
                                this.shouldDeleteFilePaths.add(this.thumbFilePath);
                                this.shouldDeleteFilePaths.add(this.compressFilePath);
                                try {
                                    this.thumbnail = null;
                                    this.thumbnail = this.utility.createVideoThumbnail(this.videoFilePath, this.thumbFilePath);
                                } catch (Exception thumbException2) {
                                    thumbException2.printStackTrace();
                                }
                                this.thumbnailView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openVideoPlayer(videoFilePath);
                                    }
                                });
                                this.thumbnailView.setImageBitmap(this.thumbnail);
                                this.loadingLayout.setVisibility(LinearLayout.VISIBLE);
                                this.fileReady = true;
                                return;
                            }
                        }
                        // Reached when the File built from the resolved path has an empty path.
                        this.fileReady = false;
                        return;
                    } else if (resultData != null) {
                        Exception cameraException = (Exception) resultData.getSerializableExtra("mcam_error");
                        if (cameraException != null) {
                            cameraException.printStackTrace();
                            this.utility.showShortCenteredToast(new StringBuilder(getResources().getString(R.string.sc00a_str830)).append(cameraException.getMessage()).toString());
                        }
                        this.fileReady = false;
                        return;
                    } else {
                        // A non-OK result without data: the screen closes 500 ms later unless a
                        // video is already accepted.
                        this.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    finishIfNotReady();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);
                        return;
                    }
                } catch (Exception videoException) {
                    videoException.printStackTrace();
                }
                return;
            // loadingLayout becomes visible whatever the result; only RESULT_OK (-1) reloads the
            // stored auth values.
            case 11:
                try {
                    this.loadingLayout.setVisibility(LinearLayout.VISIBLE);
                    if (-1 == resultCode) {
                        refreshAuthState();
                    }
                } catch (Exception authException) {
                    authException.printStackTrace();
                }
                return;
            // A camera recording is accepted without the size, format or resolution checks used
            // for gallery picks and keeps compressNeeded "Y". The recording, its thumbnail and its
            // compressed file all join the delete list, so all three are removed when the screen
            // finishes.
            case 7176:
                try {
                    this.compressNeeded = "Y";
                    if (-1 == resultCode) {
                        this.loadingLayout.setVisibility(LinearLayout.VISIBLE);
                        // The path comes straight from the result Uri's path, without the content
                        // query used for gallery picks.
                        this.videoFilePath = new File(resultData.getData().getPath()).getPath();
                        this.thumbFilePath = this.utility.createVideoThumbnailPath();
                        this.compressFilePath = MediaController.createTempCompressedFile().getPath();
                        this.videoFileIsSelect = "notIsSelect";
                        this.shouldDeleteFilePaths.add(this.videoFilePath);
                        this.shouldDeleteFilePaths.add(this.thumbFilePath);
                        this.shouldDeleteFilePaths.add(this.compressFilePath);
                        try {
                            this.thumbnail = null;
                            this.thumbnail = this.utility.createVideoThumbnail(this.videoFilePath, this.thumbFilePath);
                        } catch (Exception thumbException3) {
                            thumbException3.printStackTrace();
                        }
                        this.thumbnailView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openVideoPlayer(videoFilePath);
                            }
                        });
                        this.thumbnailView.setImageBitmap(this.thumbnail);
                        this.fileReady = true;
                        return;
                    } else if (resultData != null) {
                        Exception cameraException2 = (Exception) resultData.getSerializableExtra("mcam_error");
                        if (cameraException2 != null) {
                            cameraException2.printStackTrace();
                            this.utility.showShortCenteredToast(new StringBuilder(getResources().getString(R.string.sc00a_str830)).append(cameraException2.getMessage()).toString());
                        }
                        this.fileReady = false;
                        return;
                    } else {
                        this.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    finishIfNotReady();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);
                        return;
                    }
                } catch (Exception cameraResultException) {
                    cameraResultException.printStackTrace();
                }
                return;
            // Only RESULT_OK re-renders the status views, picking up lock type, lifeEnd and
            // antiCamera values the auth screen may have stored.
            case 9999:
                try {
                    this.loadingLayout.setVisibility(LinearLayout.VISIBLE);
                    if (-1 == resultCode) {
                        updateStatusViews();
                    }
                } catch (Exception statusException) {
                    statusException.printStackTrace();
                }
                return;
            // Both send results share one path, and anything but RESULT_OK is ignored. The result
            // string is parsed by Work00HResult (10011) or Work00IResult (10012); D and E update
            // the stored install sequence and user name, and A becomes the "tbcode" extra returned
            // to the caller before this screen finishes.
            case 10011:
            case 10012:
                try {
                    if (resultCode != -1) {
                        return;
                    }
                    this.resultLayout.setVisibility(RelativeLayout.VISIBLE);
                    this.loadingLayout.setVisibility(LinearLayout.VISIBLE);
                    String stringResult = resultData.getStringExtra("KEY_STRING_RESULT");
                    String tbCodeBuffer = "";
                    String installSeqBuffer = "";
                    String accountNameBuffer = "";
                    switch (requestCode) {
                        case 10011:
                            Work00HResult work00HResult = new Work00HResult(stringResult);
                            tbCodeBuffer = work00HResult.getA();
                            work00HResult.getB();
                            work00HResult.getC();
                            installSeqBuffer = work00HResult.getD();
                            accountNameBuffer = work00HResult.getE();
                            break;
                        case 10012:
                            Work00IResult work00IResult = new Work00IResult(stringResult);
                            tbCodeBuffer = work00IResult.getA();
                            work00IResult.getB();
                            work00IResult.getC();
                            installSeqBuffer = work00IResult.getD();
                            accountNameBuffer = work00IResult.getE();
                            break;
                    }
                    // A D value of "0" and an empty E value are not stored, leaving the previous
                    // values in place.
                    if ((installSeqBuffer != null) && !installSeqBuffer.equals("0")) {
                        ((TransBoxApplication) getApplicationContext()).saveHcUserInstallSeq(installSeqBuffer);
                    }
                    if ((accountNameBuffer != null) && !accountNameBuffer.equals("")) {
                        ((TransBoxApplication)getApplicationContext()).saveHcUserName(accountNameBuffer);
                    }
                    if (tbCodeBuffer != null) {
                        String fullTbCode = "";
                        // A code of 25 or more characters is split over two lines: characters 0 to
                        // 22, then from index 24 to the end, with the character at index 23 left
                        // out. For a 25-character code the second line holds only its last
                        // character; shorter codes go on one line unchanged.
                        if ((tbCodeBuffer != null) && (tbCodeBuffer.length() >= 25)) {
                            fullTbCode = new StringBuilder(activity.getResources().getString(R.string.dialog_anl_content)).append("\n").append(tbCodeBuffer.substring(0, 23)).append("\n").append(tbCodeBuffer.substring(24, tbCodeBuffer.length())).toString();
                        } else {
                            fullTbCode = new StringBuilder(activity.getResources().getString(R.string.dialog_anl_content)).append("\n").append(tbCodeBuffer).toString();
                        }
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("tbcode", fullTbCode);
                        setResult(-1, resultIntent);
                    }
                    // The screen finishes even when A is null, in which case no result intent is
                    // set.
                    finish();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return;
            // Any unhandled request code still schedules the 500 ms finishIfNotReady check.
            default:
                try {
                    this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                finishIfNotReady();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500);
                } catch (Exception e12) {
                    e12.printStackTrace();
                }
                return;
        }
    }

    /**
     * Renders the status area from stored values. Lock types 1 and 2 each set an icon, bar color,
     * title and action text whose tap opens openFaqSecond or openFaqFirst; any other type leaves
     * those views as they were, and the action listener cleared at the top stays null.
     */
    private void updateStatusViews() {
        actionText.setOnClickListener(null);
        switch (getTransBoxApplicationContext().getLastBoxLockType()) {
            case 1:
                statusIcon.setImageResource(R.drawable.sc021_iconview_dra2675);
                statusBar.setBackgroundColor(ContextCompat.getColor(this, R.color.fragmentallbox_backgroundlayout_col194));
                utility.setHtmlTextFromResource(statusTitle, R.string.sc021_utility_str318);
                utility.setHtmlText(actionText, getResources().getString(R.string.sc021_utility_str322));
                actionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFaqSecond();
                    }
                });
                break;
            case 2:
                statusIcon.setImageResource(R.drawable.sc021_iconview_dra2674);
                statusBar.setBackgroundColor(ContextCompat.getColor(this, R.color.fragmentallbox_backgroundlayout_col206));
                utility.setHtmlTextFromResource(statusTitle, R.string.sc021_utility_str314);
                utility.setHtmlText(actionText, getResources().getString(R.string.sc021_utility_str321));
                actionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFaqFirst();
                    }
                });
                break;
        }
        // Each known lifeEnd code picks a duration string to place into the sc021_yourbox_str50
        // format through replaceReservedMarkOnce; "MANUAL", null and any unknown code all use
        // fragmentmybox_str_str48.
        String expiry = getTransBoxApplicationContext().getLastLifeEnd();
        String chatExpiryFormat = getResources().getString(R.string.sc021_yourbox_str50);
        if (expiry != null) {
            if (expiry.equals("MANUAL")) {
                String expiryResolved = replaceReservedMarkOnce(chatExpiryFormat, getResources().getString(R.string.fragmentmybox_str_str48));
                utility.setHtmlText(expiryText, expiryResolved);
            } else {
                if (expiry.equals("1YEAR")) {
                    String expiryResolved = replaceReservedMarkOnce(chatExpiryFormat, getResources().getString(R.string.sc00a_temp_str46));
                    utility.setHtmlText(expiryText, expiryResolved);
                } else {
                    if (expiry.equals("1MONTH")) {
                        String expiryResolved = replaceReservedMarkOnce(chatExpiryFormat, getResources().getString(R.string.sc00a_temp_str44));
                        utility.setHtmlText(expiryText, expiryResolved);
                    } else {
                        if (expiry.equals("1WEEK")) {
                            String expiryResolved = replaceReservedMarkOnce(chatExpiryFormat, getResources().getString(R.string.sc00a_temp_str45));
                            utility.setHtmlText(expiryText, expiryResolved);
                        } else {
                            if (expiry.equals("1DAY")) {
                                String expiryResolved = replaceReservedMarkOnce(chatExpiryFormat, getResources().getString(R.string.sc00a_temp_str42));
                                utility.setHtmlText(expiryText, expiryResolved);
                            } else {
                                if (expiry.equals("1HOUR")) {
                                    String expiryResolved = replaceReservedMarkOnce(chatExpiryFormat, getResources().getString(R.string.sc00a_temp_str43));
                                    utility.setHtmlText(expiryText, expiryResolved);
                                } else {
                                    if (expiry.equals("10MIN")) {
                                        String expiryResolved = replaceReservedMarkOnce(chatExpiryFormat, getResources().getString(R.string.sc00a_temp_str41));
                                        utility.setHtmlText(expiryText, expiryResolved);
                                    } else {
                                        if (expiry.equals("SOON")) {
                                            String expiryResolved = replaceReservedMarkOnce(chatExpiryFormat, getResources().getString(R.string.fragmentmybox_str_str51));
                                            utility.setHtmlText(expiryText, expiryResolved);
                                        } else {
                                            String expiryResolved = replaceReservedMarkOnce(chatExpiryFormat, getResources().getString(R.string.fragmentmybox_str_str48));
                                            utility.setHtmlText(expiryText, expiryResolved);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            String expiryResolved = replaceReservedMarkOnce(chatExpiryFormat, getResources().getString(R.string.fragmentmybox_str_str48));
            utility.setHtmlText(expiryText, expiryResolved);
        }
        // Only "Y" selects sc021_strings_str685; "N", any other value and null all show
        // sc021_strings_str683.
        String renew = getTransBoxApplicationContext().getAntiCamera();
        if (renew != null) {
            if (renew.equals("Y")) {
                String renewStr = getResources().getString(R.string.sc021_strings_str685);
                utility.setHtmlText(renewText, renewStr);
            } else {
                if (renew.equals("N")) {
                    String renewStr = getResources().getString(R.string.sc021_strings_str683);
                    utility.setHtmlText(renewText, renewStr);
                } else {
                    String renewStr = getResources().getString(R.string.sc021_strings_str683);
                    utility.setHtmlText(renewText, renewStr);
                }
            }
        } else {
            String renewStr = getResources().getString(R.string.sc021_strings_str683);
            utility.setHtmlText(renewText, renewStr);
        }
    }

    /**
     * Guard for the send button; shows sc021_utility_str332 as a toast when refusing.
     */
    private boolean isFileReady() {
        if (!this.fileReady) {
            utility.showShortCenteredToast(this.utility.getStringResource(R.string.sc021_utility_str332));
            return false;
        }
        return true;
    }

    /**
     * Fills one work parameter with exactly one video: its path, thumbnail, compressed path,
     * selection flag and compressNeeded, plus the stored app set, lifeEnd and antiCamera. The lock
     * type picks the route: 1 sends under request code 10012 without contacts, 2 copies uidList
     * into contactNames and sends under 10011, and any other type sends nothing. Both codes are
     * the ones onActivityResult handles together.
     */
    private final void startTransBoxWork() {
        int messageLength = "".length();
        String messageText = 100 < messageLength ? "".substring(0, 100) : "";
        Work00HWorkerParam work00HWorkerParam = new Work00HWorkerParam();
        work00HWorkerParam.modeType = "Y";
        work00HWorkerParam.title = "";
        work00HWorkerParam.summary = "";
        work00HWorkerParam.body = messageText;
        work00HWorkerParam.videoPaths.add(videoFilePath);
        work00HWorkerParam.videoThumbnailPaths.add(thumbFilePath);
        work00HWorkerParam.videoCompressedPaths.add(compressFilePath);
        work00HWorkerParam.videoSelectFlags.add(videoFileIsSelect);
        work00HWorkerParam.videoTransCodeFlag = compressNeeded;
        // A null app set adds no apps; the param's list is filled in the set's iteration order.
        Set<String> s = getTransBoxApplicationContext().loadSelectedApps();
        if (s != null) {
            for (String s1 : s) {
                work00HWorkerParam.selectedApps.add(s1);
            }
        }
        work00HWorkerParam.lifeEnd = getTransBoxApplicationContext().getLastLifeEnd();
        work00HWorkerParam.antiCamera = getTransBoxApplicationContext().getAntiCamera();
        switch (getTransBoxApplicationContext().getLastBoxLockType()) {
            case 1:
                doTransBoxWork(10012, work00HWorkerParam);
                return;
            case 2:
                if (this.uidList != null) {
                    for (int i3 = 0; i3 < this.uidList.size(); i3++) {
                        work00HWorkerParam.contactNames.add(this.uidList.get(i3));
                    }
                }
                doTransBoxWork(10011, work00HWorkerParam);
                return;
            default:
                return;
        }
    }

    /**
     * Saves the paths, then plays videoPath in VideoPlayerActivity under request code 400, whose
     * result is otherwise ignored.
     */
    private void openVideoPlayer(String videoPath) {
        try {
            TransBoxApplication.savedVideoFilePath = videoFilePath;
            TransBoxApplication.savedThumbFilePath = thumbFilePath;
            TransBoxApplication.savedCompressFilePath = compressFilePath;
            TransBoxApplication.savedVideoFileIsSelect = videoFileIsSelect;
            TransBoxApplication.savedShouldDeleteFilePaths = shouldDeleteFilePaths;
        } catch (Exception e) {

        }
        Intent intent = new Intent(this, VideoPlayerActivity.class).addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
        );
        intent.putExtra("INTENT_EXTRA_KEY_VIDEO_FILPATH", videoPath);
        startActivityForResult(intent, 400);
    }

    /**
     * Handles three request types. For camera, audio and storage, all three granted starts the
     * camera at once. Otherwise each listed permission is classed as denied (a rationale would be
     * shown, or it is not granted while mShouldShow is true) or never (not granted while
     * mShouldShow is false).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean grantedCamera = false;
        boolean grantedAudio = false;
        boolean grantedStorage = false;
        try {
            // skipNextShow and unlockShow run for every permission result, before the request code
            // is examined.
            getTransBoxApplicationContext().getEasyBox().skipNextShow();
        } catch (Exception e1) {

        }
        try {
            getTransBoxApplicationContext().getEasyBox().unlockShow();
        } catch (Exception e2) {

        }
        if (PERMISSIONS_TYPE_CAMERA_RECORD_AUDIO_WRITE_EXTERNAL_STORAGE == requestCode) {
            grantedCamera = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            grantedAudio = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            grantedStorage = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (grantedCamera && grantedAudio && grantedStorage) {
                startCamera();
                return;
            }
            int permissionCount = permissions.length;
            boolean deniedCamera = false;
            boolean deniedAudio = false;
            boolean deniedStorage = false;
            boolean neverPermissionCamera = false;
            boolean neverPermissionAudio = false;
            boolean neverPermissionStorage = false;
            for (int j = 0; j < permissionCount; j++) {
                String permission = permissions[j];
                if ((permission != null) && permission.equals(Manifest.permission.CAMERA)) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        deniedCamera = true;
                    } else if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                        if (!mShouldShow) {
                            neverPermissionCamera = true;
                        } else {
                            deniedCamera = true;
                        }
                    }
                }
                if ((permission != null) && permission.equals(Manifest.permission.RECORD_AUDIO)) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        deniedAudio = true;
                    } else if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                        if (!mShouldShow) {
                            neverPermissionAudio = true;
                        } else {
                            deniedAudio = true;
                        }
                    }
                }
                if ((permission != null) && permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        deniedStorage = true;
                    } else if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                        if (!mShouldShow) {
                            neverPermissionStorage = true;
                        } else {
                            deniedStorage = true;
                        }
                    }
                }
            }
            // Denied combinations are checked before never combinations, so a mix of the two shows
            // the denied message. Each denied message finishes the screen when dismissed; each
            // never message goes to isShowGotoPermission. Example: camera denied and storage never
            // gives only deniedCamera true, so sc00a_str921 is shown. With nothing denied or
            // never, the method just returns.
            if (deniedCamera && deniedAudio && deniedStorage) {
                showPopupNoti(this, getResources().getString(R.string.sc00a_str925), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        finish();
                    }
                });
                return;
            } else if (deniedCamera && deniedAudio && !deniedStorage) {
                showPopupNoti(this, getResources().getString(R.string.sc00a_str924), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        finish();
                    }
                });
                return;
            } else if (deniedCamera && !deniedAudio && deniedStorage) {
                showPopupNoti(this, getResources().getString(R.string.sc00a_str922), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        finish();
                    }
                });
                return;
            } else if (deniedCamera && !deniedAudio && !deniedStorage) {
                showPopupNoti(this, getResources().getString(R.string.sc00a_str921), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        finish();
                    }
                });
                return;
            } else if (!deniedCamera && deniedAudio && deniedStorage) {
                showPopupNoti(this, getResources().getString(R.string.sc00a_str929), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        finish();
                    }
                });
                return;
            } else if (!deniedCamera && deniedAudio && !deniedStorage) {
                showPopupNoti(this, getResources().getString(R.string.sc00a_str928), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        finish();
                    }
                });
                return;
            } else if (!deniedCamera && !deniedAudio && deniedStorage) {
                showPopupNoti(this, getResources().getString(R.string.sc00a_str927), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        finish();
                    }
                });
                return;
            } else if (neverPermissionCamera && neverPermissionAudio && neverPermissionStorage) {
                isShowGotoPermission(getResources().getString(R.string.sc00a_str937));
                return;
            } else if (neverPermissionCamera && neverPermissionAudio && !neverPermissionStorage) {
                isShowGotoPermission(getResources().getString(R.string.sc00a_str936));
                return;
            } else if (neverPermissionCamera && !neverPermissionAudio && neverPermissionStorage) {
                isShowGotoPermission(getResources().getString(R.string.sc00a_str934));
                return;
            } else if (neverPermissionCamera && !neverPermissionAudio && !neverPermissionStorage) {
                isShowGotoPermission(getResources().getString(R.string.sc00a_str933));
                return;
            } else if (!neverPermissionCamera && neverPermissionAudio && neverPermissionStorage) {
                isShowGotoPermission(getResources().getString(R.string.sc00a_str941));
                return;
            } else if (!neverPermissionCamera && neverPermissionAudio && !neverPermissionStorage) {
                isShowGotoPermission(getResources().getString(R.string.sc00a_str940));
                return;
            } else if (!neverPermissionCamera && !neverPermissionAudio && neverPermissionStorage) {
                isShowGotoPermission(getResources().getString(R.string.sc00a_str939));
                return;
            } else {
                return;
            }
        } else if (PERMISSIONS_TYPE_CAMERA_WRITE_EXTERNAL_STORAGE == requestCode) {
            return;
        } else {
            if (PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE == requestCode) {
                grantedStorage = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                // Granted storage retries pickVideo after 1000 ms; otherwise the same denied/never
                // classification as above chooses between a notice that finishes the screen and
                // isShowGotoPermission.
                if (grantedStorage) {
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
                int permissionCount = permissions.length;
                boolean deniedStorage = false;
                boolean neverPermissionStorage = false;
                for (int j = 0; j < permissionCount; j++) {
                    String permission = permissions[j];
                    if ((permission != null) && permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            deniedStorage = true;
                        } else if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                            if (!mShouldShow) {
                                neverPermissionStorage = true;
                            } else {
                                deniedStorage = true;
                            }
                        }
                    }
                }
                if (deniedStorage) {
                    showPopupNoti(this, getResources().getString(R.string.permission_denied_STORAGE_write), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            finish();
                        }
                    });
                    return;
                } else if (neverPermissionStorage) {
                    isShowGotoPermission(getResources().getString(R.string.permission_deny_STORAGE_write_again));
                    return;
                } else {
                    return;
                }
            }
            // Only request codes none of the three types match reach the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Rebuilds the bitmap from the saved video into the saved thumbnail path when both are
     * non-null and non-empty, then reattaches tap-to-play and marks fileReady. fileReady is set
     * even when thumbnail creation threw, and the view then gets a null bitmap.
     */
    private void restoreThumbnail()
    {
        if (this.videoFilePath != null && this.thumbFilePath != null && (!this.videoFilePath.equals("")) && (!this.thumbFilePath.equals("")))
        {
            try
            {
                this.thumbnail = null;
                this.thumbnail = this.utility.createVideoThumbnail(this.videoFilePath, this.thumbFilePath);
            }
            catch (Exception e)
            {
                try
                {
                    e.printStackTrace();
                }
                catch (Exception e2) {}
            }
            try
            {
                thumbnailView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        openVideoPlayer(videoFilePath);
                    }
                });
                thumbnailView.setImageBitmap(this.thumbnail);
                this.fileReady = true;
            }
            catch (Exception e) {}
        }
    }

    /**
     * Two-choice dialog: the first option starts the camera and the second the gallery pick, each
     * 100 ms later. setCancelable(false) keeps back presses and outside taps from closing it, and
     * its cancel button closes the screen after 100 ms. Skips itself once when skipNextFilePicker
     * is set.
     */
    private void showSourcePopup() {
        if (this.skipNextFilePicker) {
            this.skipNextFilePicker = false;
            return;
        }
        PopupSelect popupSelect = new PopupSelect(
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
                "");
        popupSelect.setSelect1Listener(new PopupSelect.OnClickListenerSelect1Tv() {
            @Override
            public void onClickSelect1Tv() {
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
            @Override
            public void onClickSelect2Tv() {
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
        popupSelect.setCancelListener(new PopupSelect.OnClickListenerCancelBt() {
            @Override
            public void onClickCancelBt() {
                handler.postDelayed(new Runnable() {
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
        popupSelect.setCancelable(false);
        popupSelect.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                handler.postDelayed(new Runnable() {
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
        popupSelect.show();
    }

    /**
     * Requires storage permission; when it is granted later, the permission result path calls this
     * again. lockShow before the picker pairs with the unlockShow at the top of onActivityResult,
     * and the pick arrives under request code 4.
     */
    private void pickVideo() {
        if (checkPermission(PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE)) {
            FileUtils.createDirectories(activity);
            try {
                getTransBoxApplicationContext().getEasyBox().lockShow();
            } catch (Exception e) {

            }
            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pickIntent, 4);
        }
    }

    /**
     * Fills maxVideoLabel into the message, so it names the limit applyMemoryTier chose, for
     * example "100MB" below 1.5 GB of RAM. Dismissal calls keepHomeRecFalse and then, 500 ms
     * later, finishIfNotReady, so a first rejected pick closes the screen. The popup cannot be
     * cancelled, so dismissal is the only way out.
     */
    private void showSizeLimitPopup() {
        try {
            PopupNoti popupNoti = new PopupNoti(activity, ResourceStringUtil.replacePlaceholder(activity.getResources().getString(R.string.sc00a_popup_str4060), maxVideoLabel));
            popupNoti.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    keepHomeRecFalse();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                finishIfNotReady();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500);
                }
            });
            popupNoti.setCancelable(false);
            popupNoti.show();
        } catch (Exception popupException) {
            popupException.printStackTrace();
        }
    }

    /**
     * Fills maxVideoHeight into the message, "1080" as set here; dismissal follows the same
     * keepHomeRecFalse and delayed finishIfNotReady steps as the size popup.
     */
    private void showResolutionPopup() {
        try {
            PopupNoti popupNoti = new PopupNoti(activity, ResourceStringUtil.replacePlaceholder(activity.getResources().getString(R.string.sc00a_popup_str4058), String.valueOf(maxVideoHeight)));
            popupNoti.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    keepHomeRecFalse();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                finishIfNotReady();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500);
                }
            });
            popupNoti.setCancelable(false);
            popupNoti.show();
        } catch (Exception popupException) {
            popupException.printStackTrace();
        }
    }

    /**
     * Shown for non-MP4 picks; dismissal follows the same steps as the other two notice popups.
     */
    private void showFormatPopup() {
        try {
            PopupNoti popupNoti = new PopupNoti(activity, activity.getResources().getString(R.string.sc00a_popup_str1066));
            popupNoti.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    keepHomeRecFalse();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                finishIfNotReady();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500);
                }
            });
            popupNoti.setCancelable(false);
            popupNoti.show();
        } catch (Exception popupException) {
            popupException.printStackTrace();
        }
    }

    /**
     * Resolves a picker Uri to a file path: with no cursor it uses the Uri's own path, otherwise
     * it reads the "_data" column of the first row, closing the cursor in finally. If the cursor
     * is empty or lacks that column, getString throws and the exception reaches the catch of the
     * gallery case in onActivityResult.
     */
    private String getPathFromUri(Uri contentUri) {
        String filePath;
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            filePath = contentUri.getPath();
        } else {
            try {
                cursor.moveToFirst();
                filePath = cursor.getString(cursor.getColumnIndex("_data"));
            } finally {
                cursor.close();
            }
        }
        return filePath;
    }

    /**
     * The active limits start at the middle tier and are overwritten by applyMemoryTier in
     * onCreate. Each product is computed in int and widened to long; all fit in an int, the
     * largest being 250 * 1024 * 1024 = 262,144,000.
     */
    private long maxVideoBytes = 200 * 1024 * 1024;

    private String maxVideoLabel = "200MB";

    /**
     * Tier values that applyMemoryTier copies into maxVideoBytes and maxVideoLabel; each label
     * states its byte value in binary megabytes, so 200 * 1024 * 1024 bytes shows as "200MB".
     */
    private long highTierVideoBytes = 250 * 1024 * 1024;

    private String highTierVideoLabel = "250MB";

    private long midTierVideoBytes = 200 * 1024 * 1024;

    private String midTierVideoLabel = "200MB";

    private long lowTierVideoBytes = 100 * 1024 * 1024;

    private String lowTierVideoLabel = "100MB";

    private long legacyVideoBytes = 70 * 1024 * 1024;

    private String legacyVideoLabel = "70MB";

    /**
     * Both values read from a gallery file must be below this for the untranscoded path; it also
     * fills the resolution popup message.
     */
    private int maxVideoHeight = 1080;

    /**
     * Largest low-resolution gallery file sent without transcoding; larger ones get the resolution
     * popup. 30 * 1024 * 1024 is 31,457,280 bytes.
     */
    private long maxCompressBytes = 30 * 1024 * 1024;

    private long highTierCompressBytes = 30 * 1024 * 1024;

    private long midTierCompressBytes = 20 * 1024 * 1024;

    private long lowTierCompressBytes = 15 * 1024 * 1024;

    /**
     * "Y" or "N", passed as videoTransCodeFlag; only an accepted small low-resolution gallery pick
     * sets "N".
     */
    private String compressNeeded = "Y";

    /**
     * Chooses the active limits from total RAM and API level. With a totalMem of 3,000,000,000 on
     * Lollipop or newer the result is 250 MB and 30 MB; 2,000,000,000 gives 200 MB and 20 MB;
     * 1,000,000,000 gives 100 MB and 15 MB. Below Lollipop it is 70 MB and 15 MB regardless of
     * RAM. The RAM thresholds are decimal byte counts while the limits are binary megabytes.
     */
    private void applyMemoryTier() {
        long totalMemoryBytes = 0;
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            totalMemoryBytes = memoryInfo.totalMem;
        } catch (Exception ignored) {
        }
        if (totalMemoryBytes == 0) {
            // Total memory unknown: limits depend on the API level only.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                maxVideoBytes = midTierVideoBytes;
                maxVideoLabel = midTierVideoLabel;
                maxCompressBytes = lowTierCompressBytes;
            } else {
                maxVideoBytes = legacyVideoBytes;
                maxVideoLabel = legacyVideoLabel;
                maxCompressBytes = lowTierCompressBytes;
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            maxVideoBytes = legacyVideoBytes;
            maxVideoLabel = legacyVideoLabel;
            maxCompressBytes = lowTierCompressBytes;
        } else {
            if (totalMemoryBytes >= 2500L * 1000L * 1000L) {
                // 2.5GB+ RAM: up to 250MB
                maxVideoBytes = highTierVideoBytes;
                maxVideoLabel = highTierVideoLabel;
                maxCompressBytes = highTierCompressBytes;
            } else if (totalMemoryBytes >= 1500L * 1000L * 1000L) {
                // 1.5–2.5GB RAM: up to 200MB
                maxVideoBytes = midTierVideoBytes;
                maxVideoLabel = midTierVideoLabel;
                maxCompressBytes = midTierCompressBytes;
            } else {
                // <1.5GB RAM: up to 100MB
                maxVideoBytes = lowTierVideoBytes;
                maxVideoLabel = lowTierVideoLabel;
                maxCompressBytes = lowTierCompressBytes;
            }
        }
    }
}
