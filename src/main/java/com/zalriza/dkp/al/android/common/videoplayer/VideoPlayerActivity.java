/*
 * Plays one video passed in as a byte array through the static pendingVideoData field, in a window
 * flagged secure. onCreate reads the watermark, my-box and anti-camera extras. On API 23 and up it
 * gives EasyVideoPlayer the bytes straight from memory; on older versions it writes them to a temp
 * file under the app's files directory first. When the box is not the user's own and the
 * anti-camera extra is "Y", overlay controls are shown and playback follows touch state from a
 * MultiTouchCanvas. Going to the background, or dismissing an error dialog, deletes the temp file,
 * clears the static bytes and finishes the activity.
 */
package com.zalriza.dkp.al.android.common.videoplayer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.BasicAppCompatActivity;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.MemoryMediaDataSource;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.anticamera.MultiTouchCanvas;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class VideoPlayerActivity extends BasicAppCompatActivity implements MultiTouchCanvas.MultiTouchStatusListener, EasyVideoCallback {
    /**
     * onCreate reads this once and sets it to null right after the player source is assigned;
     * onPause and cleanupAndFinish null it again. Being static, it is shared by every instance of
     * the activity.
     */
    public  static byte[] pendingVideoData = null;
    private Button toggleButton;
    private ImageButton closeButton;
    private RelativeLayout topControls;
    private RelativeLayout bottomControls;

    private Activity activity = this;
    private Utility  utility  = null;

    private EasyVideoPlayer player     = null;
    private MultiTouchCanvas touchCanvas = null;
    private Handler handler = new Handler();
    /**
     * Stays empty until onCreate builds the temp path. On API 23 and up the path is still set but
     * nothing is written to it, and onPause tries to delete it either way.
     */
    private String  videoPath   = "";
    private String  watermark   = null;
    private boolean isMyBox     = false;
    String antiCameraFlag       = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_playback);
        // FLAG_SECURE marks the window content as secure, so the system keeps it out of
        // screenshots and off non-secure displays.
        super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        utility = new Utility(activity);
        Intent data = getIntent();
        watermark   = data.getStringExtra("INTENT_EXTRA_KEY_WATERMARK");
        isMyBox     = data.getBooleanExtra("INTENT_EXTRA_KEY_ISMYBOX", false);
        antiCameraFlag = data.getStringExtra("INTENT_EXTRA_KEY_ANTI_CAMERA");

        TextView tView = (TextView)activity.findViewById(R.id.video_playback_watermark);
        // A null or empty watermark hides the label with GONE, so it takes no layout space.
        if (watermark != null && !watermark.equals("")) {
            tView.setText(watermark);
            tView.setVisibility(View.VISIBLE);
        } else {
            tView.setText("");
            tView.setVisibility(View.GONE);
        }

        //외장스토리지 사용 가능 상태
        try {
            // If getExternalStorageState throws, the exception is dropped and the last branch
            // runs. Every branch builds the same getFilesDir() + "/transbox/v_tmp.mp4" path, so
            // videoPath stays empty only if getFilesDir itself throws.
            String extState = "";
            try {
                extState = Environment.getExternalStorageState();
            } catch (Exception ex2) {}

            // A null storage state, an unmounted card and a mounted card all use app-private storage.
            if ( extState == null ) {
                try {
                    videoPath = super.getFilesDir() + "/transbox/" + "v_tmp" + ".mp4";
                } catch (Exception ex) {}
            } else if (Environment.MEDIA_MOUNTED.equals(extState)) {
                try {
                    videoPath = super.getFilesDir() + "/transbox/" + "v_tmp" + ".mp4";
                } catch (Exception ex) {}
            } else {
                try {
                    videoPath = super.getFilesDir() + "/transbox/" + "v_tmp" + ".mp4";
                } catch (Exception ex) {}
            }

            // Only below API 23 are the bytes written to disk; on 23 and up the player reads them
            // from memory below. If pendingVideoData is null or the transbox directory is absent,
            // opening the stream or writing throws. The outer catch swallows that, and no file is
            // left for the player.
            if (Build.VERSION.SDK_INT < 23) {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(videoPath));
                try {
                    bos.write(pendingVideoData);
                    bos.flush();
                } finally {
                    // Closing in finally releases the file handle even when write or flush throws.
                    bos.close();
                }
            }
        } catch (Exception ex) {

        }

        player = (EasyVideoPlayer)findViewById(R.id.player);
        player.customImagePlay = null;
        assert player != null;
        // Registering this activity as the callback is what routes player errors to onError below.
        player.setCallback(this);

        //안드로이드 M 버전 이상일 때 메모리로 전달
        if (Build.VERSION.SDK_INT >= 23) {
            // On API 23 and up the player reads the in-memory bytes through MemoryMediaDataSource,
            // so no temp file is involved.
            player.setSource(new MemoryMediaDataSource(pendingVideoData));
        } else if (Build.VERSION.SDK_INT >= 24) {
            if (TransBoxApplication.targetSdkVersion >= 26) {
                player.setSource(FileProvider.getUriForFile(this, "com.zalriza.dkp.al.android.fileprovider", new File(videoPath)));
            } else {
                player.setSource(Uri.fromFile(new File(videoPath)));
            }
        } else {
            player.setSource(Uri.fromFile(new File(videoPath)));
        }
        // Cleared as soon as the source is handed to the player, so the static field no longer
        // points at the video bytes.
        pendingVideoData = null;

        // Overlay controls appear only when isMyBox is false and antiCameraFlag is exactly "Y". A
        // value of "N", null or any other value leaves the plain player with no overlay.
        if (!isMyBox) {
            if (antiCameraFlag != null) {
                if (antiCameraFlag.equals("Y")) {
                    showControls(35);
                } else if (antiCameraFlag.equals("N")) {
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // Losing the foreground ends this screen: pause, delete the temp file, clear the temp dir
        // and the static bytes, then finish(), so a new launch is needed to play again. Each step
        // has its own try, so one failure does not skip the later steps.
        super.onPause();
        try { player.pause(); } catch (Exception ex) {}
        try { utility.deleteFile(videoPath); } catch (Exception ex) {}
        try { utility.clearTempDir(); } catch (Exception ex) {}
        try { pendingVideoData = null; } catch (Exception ex) {}
        try { player.customImagePlay = null; } catch (Exception ex) {}
        try { finish(); } catch (Exception ex) {}
    }

    /**
     * Same teardown as onPause without the player.pause call; onError runs it once its dialog is
     * dismissed.
     */
    private void cleanupAndFinish() {
        try { utility.deleteFile(videoPath); } catch (Exception ex) {}
        try { utility.clearTempDir(); } catch (Exception ex) {}
        try { pendingVideoData = null; } catch (Exception ex) {}
        try { player.customImagePlay = null; } catch (Exception ex) {}
        try { finish(); } catch (Exception ex) {}
    }

    @Override public void onError(EasyVideoPlayer player, Exception e) {
        // Shows the localized cannot-play message plus the exception text; string concatenation
        // turns a null message into "null". Cleanup and finish run only after the user dismisses
        // the dialog.
        showPopupNoti(activity, activity.getResources().getString(R.string.can_not_video_playback_msg) + "\n" + e.getMessage(), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cleanupAndFinish();
            }
        });
    }

    /**
     * The remaining callbacks do nothing; of the player events, only onError gets a reaction.
     */
    @Override public void onBuffering(int percent) { }
    @Override public void onStarted(EasyVideoPlayer player) {}
    @Override public void onRetry(EasyVideoPlayer player, Uri source) { }
    @Override public void onPaused(EasyVideoPlayer player) { }
    @Override public void onSubmit(EasyVideoPlayer player, Uri source) { }
    @Override public void onPreparing(EasyVideoPlayer player) { }
    @Override public void onPrepared(EasyVideoPlayer player) { }
    @Override public void onCompletion(EasyVideoPlayer player) { }
    @Override public void onReleased(EasyVideoPlayer player) { }

    /**
     * Sets up the overlay: both control bars visible, touch canvas hidden, toggle button shown
     * with its background at alpha 128 of 255, and close button hidden. Both buttons call
     * toggleTouchCanvas, so either one flips the canvas state.
     */
    private void showControls(int alpha) {
        topControls = (RelativeLayout)activity.findViewById(R.id.video_playback_top_controls);
        topControls.setVisibility(View.VISIBLE);
        bottomControls = (RelativeLayout)activity.findViewById(R.id.video_playback_bottom_controls);
        bottomControls.setVisibility(View.VISIBLE);

        touchCanvas = (MultiTouchCanvas) findViewById(R.id.cameraCanvas);
        touchCanvas.setStatusListener(this);
        touchCanvas.setVisibility(View.GONE);

        toggleButton = (Button) findViewById(R.id.btn_toggle);
        toggleButton.getBackground().setAlpha(128);
        toggleButton.setVisibility(View.VISIBLE);
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                toggleTouchCanvas();
            }
        });

        closeButton = (ImageButton) findViewById(R.id.btn_toggle_close);
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                toggleTouchCanvas();
            }
        });

        // Pauses the player 1500 ms after the overlay is set up. From then on, touch state changes
        // from the canvas decide when it plays.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try { player.pause(); } catch (Exception ex) {}
            }
        }, 1500);
    }

    @Override
    public void onTouchStateChanged(boolean flag, List<Point> markingPointList, int index, int mod, int size) {
        // Only flag is read; the point list, index, mod and size are ignored. When flag is true,
        // playback starts and the bottom bar and close button hide; when false, playback pauses
        // and they show again.
        if (flag) {
            try { player.start(); } catch (Exception ex) {}
            bottomControls.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
        } else {
            try { player.pause(); } catch (Exception ex) {}
            bottomControls.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * If the canvas is visible, it is hidden and the toggle button returns with the open label. If
     * it is hidden, it is shown and the close button takes the toggle button's place.
     */
    private void toggleTouchCanvas() {
        if (touchCanvas.getVisibility() == View.VISIBLE) {
            touchCanvas.setVisibility(View.GONE);
            toggleButton.setText(getResources().getString(R.string.open));
            toggleButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
        } else {
            touchCanvas.setVisibility(View.VISIBLE);
            toggleButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        }
    }
}
