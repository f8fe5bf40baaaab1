/*
 * Plays one video file given by a path extra and returns that path to the caller once the user
 * accepts it. The path becomes either a FileProvider content URI or a plain file URI, depending on
 * the device's API level and the app's target version. The process button stores the path, hides
 * the player and the button, and finishes 100 ms later with the result; the header back button
 * returns whatever has been stored. Of the player callbacks, only onError acts, by showing an
 * error popup.
 */
package com.zalriza.dkp.al.android.sc00a;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalriza.dkp.al.android.BasicAppCompatActivity;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.obj.ObjSerializable;
import com.zalriza.dkp.al.android.common.obj.ObjSerializableWrapper;
import com.zalriza.dkp.al.android.common.videoplayer.EasyVideoCallback;
import com.zalriza.dkp.al.android.common.videoplayer.EasyVideoPlayer;

import java.io.File;
import java.util.ArrayList;

public class VideoPlayerActivity extends BasicAppCompatActivity implements EasyVideoCallback {


    private EasyVideoPlayer videoPlayer;
    private Activity activity = this;
    private Utility utility = null;
    private Handler handler = new Handler ();

    TextView titleView = null;

    /**
     * Accepted paths, sent back under the "data" extra wrapped in an ObjSerializableWrapper.
     */
    private ArrayList<ObjSerializable> selectedEntries = null;

    private String filePath = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        utility = new Utility(activity);
        selectedEntries = new ArrayList<>();

        // The path must not be null, since it is passed to new File further down, and that
        // constructor throws NullPointerException on null.
        filePath = getIntent().getStringExtra("INTENT_EXTRA_KEY_VIDEO_FILPATH");

        videoPlayer = (EasyVideoPlayer) findViewById(R.id.player);
        // Cleared before the callback and the source are set.
        videoPlayer.customImagePlay = null;

        titleView = (TextView)findViewById(R.id.header_title);
        titleView.setText(getResources().getString(R.string.video));

        ImageButton leftActionBtn = (ImageButton)activity.findViewById(R.id.backBtn);

        leftActionBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                returnResult();
                finish();
            }
        });

        final Button actionButton = (Button) activity.findViewById(R.id.processButton);
        actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ObjSerializable ser = new ObjSerializable();
                ser = new ObjSerializable();
                ser.setPath(filePath);
                selectedEntries.add(ser);
                // Hiding both views takes the player off screen and leaves the button unable to
                // take another tap.
                videoPlayer.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            finishWithResult();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 100);

            }
        });

        assert videoPlayer != null;

        // The callback is registered before setSource, so events from preparing the source already
        // reach this activity.
        videoPlayer.setCallback(this);


        // From Android N on, apps targeting O or later hand the file over as a content URI.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && TransBoxApplication.targetSdkVersion >= Build.VERSION_CODES.O) {
            // getUriForFile throws IllegalArgumentException unless this authority matches a
            // FileProvider declared for the app and the file lies under one of its configured
            // paths.
            videoPlayer.setSource(FileProvider.getUriForFile(this, "com.zalriza.dkp.al.android.fileprovider", new File(filePath)));
        } else {
            videoPlayer.setSource(Uri.fromFile(new File(filePath)));
        }
    }

    private void returnResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("data", new ObjSerializableWrapper(selectedEntries));
        setResult(Activity.RESULT_OK, resultIntent);
    }

    private void finishWithResult() {
        returnResult();
        finish();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here stops playback while the activity is in the background.
        videoPlayer.pause();
    }

    @Override
    public void onError(EasyVideoPlayer player, Exception e) {
        // The popup shows only the error text; its dismiss handler is empty, so the activity stays
        // open after the popup closes.
        showPopupNoti(
                activity,
                activity.getResources().getString(R.string.videoerror),
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                }
        );
    }

    @Override
    public void onBuffering(int percent) {

    }

    @Override
    public void onStarted(EasyVideoPlayer player) {

    }

    @Override
    public void onRetry(EasyVideoPlayer player, Uri source) {

    }

    @Override
    public void onPaused(EasyVideoPlayer player) {

    }

    @Override
    public void onSubmit(EasyVideoPlayer player, Uri source) {

    }

    @Override
    public void onPreparing(EasyVideoPlayer player) {

    }

    @Override
    public void onPrepared(EasyVideoPlayer player) {

    }

    @Override
    public void onCompletion(EasyVideoPlayer player) {

    }

    @Override
    public void onReleased(EasyVideoPlayer player) {

    }

}
