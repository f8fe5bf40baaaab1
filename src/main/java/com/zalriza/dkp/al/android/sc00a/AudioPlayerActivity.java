/*
 * Plays a single audio file, passed in by name and path through intent extras, and hands the
 * file's path back to the caller once the user accepts it. The player gets a one-item playlist,
 * and the RecyclerView adapter is built on that same playlist, so a row deletion first removes the
 * audio from the player and then tells the adapter. The process button stores the path in
 * selectedEntries, hides the player and the button, and after 100 ms sets the result and finishes.
 * The header back button returns whatever has been stored so far, which is an empty list unless
 * the process button was pressed first.
 */
package com.zalriza.dkp.al.android.sc00a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalriza.dkp.al.android.BasicAppCompatActivity;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.audioplayer.AudioAdapter;
import com.zalriza.dkp.al.android.common.audioplayer.CuAudio;
import com.zalriza.dkp.al.android.common.audioplayer.CuPlayerView;
import com.zalriza.dkp.al.android.common.audioplayer.CuStatus;
import com.zalriza.dkp.al.android.common.obj.ObjSerializable;
import com.zalriza.dkp.al.android.common.obj.ObjSerializableWrapper;

import java.util.ArrayList;

public class AudioPlayerActivity extends BasicAppCompatActivity implements CuPlayerView.JcPlayerViewStatusListener, CuPlayerView.OnInvalidPathListener {

    /**
     * Owns the playlist that the adapter displays; it is paused in both onPause and onDestroy.
     */
    private CuPlayerView player;
    private Activity activity = this;
    private Utility utility = null;
    private Handler handler = new Handler();
    TextView titleView = null;
    private AudioAdapter adapter;

    private RecyclerView playlistView;
    /**
     * Paths the user accepted, sent back under the "data" extra wrapped in an
     * ObjSerializableWrapper.
     */
    private ArrayList<ObjSerializable> selectedEntries = null;

    private String filePath = null;
    private String fileName = null;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);

        utility = new Utility(activity);
        selectedEntries = new ArrayList<>();

        // Both extras go unchanged into CuAudio.createFromFile, and the caller must supply them
        // under exactly these keys.
        filePath = getIntent().getStringExtra("INTENT_EXTRA_KEY_AUDIO_FILEPATH");
        fileName = getIntent().getStringExtra("INTENT_EXTRA_KEY_AUDIO_FILENAME");

        titleView = (TextView)findViewById(R.id.header_title);
        titleView.setText(getResources().getString(R.string.audio));

        playlistView = findViewById(R.id.playlist_recylerview);
        player = findViewById(R.id.jcplayer);
        ArrayList<CuAudio> audios = new ArrayList<>();

        audios.add(CuAudio.createFromFile(fileName, filePath));

        // The playlist starts with exactly one entry, this file.
        player.initPlaylist(audios);

        // Registering here routes the invalid-path and status callbacks to the overrides below.
        player.registerInvalidPathListener((CuPlayerView.OnInvalidPathListener) this);
        player.registerStatusListener((CuPlayerView.JcPlayerViewStatusListener) this);

        // Must run after initPlaylist, because the adapter reads player.getMyPlaylist().
        setupPlaylist();

        ImageButton leftActionBtn = (ImageButton)activity.findViewById(R.id.backBtn);

        leftActionBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The result is set before finish so the caller receives it.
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
                // A view set to GONE takes no taps, so hiding the button stops a second press from
                // adding the same path again.
                player.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);

                // The finish runs 100 ms later on the main-thread handler, and any exception it
                // throws is printed instead of propagated.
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

    }

    /**
     * The result code is always RESULT_OK, even when the list is empty, so the caller has to
     * inspect the list to see whether anything was chosen.
     */
    private void returnResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("data", new ObjSerializableWrapper(selectedEntries));
        setResult(Activity.RESULT_OK, resultIntent);
    }

    private void finishWithResult() {
        returnResult();
        finish();
    }

    protected void setupPlaylist() {
        adapter = new AudioAdapter(player.getMyPlaylist());
        adapter.setOnItemClickListener(new AudioAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }

            @Override
            public void onDeleteClick(int position) {
                removeItem(position);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(AudioPlayerActivity.this, LinearLayoutManager.VERTICAL, false);
        playlistView.setLayoutManager(layoutManager);
        playlistView.setAdapter(adapter);
        ((SimpleItemAnimator) playlistView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing here stops playback while the activity is in the background.
        player.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.pause();
    }

    @Override
    public void onInvalidPath(CuAudio audio) {
        Toast.makeText(this, audio.getTitle() + " with problems", Toast.LENGTH_LONG).show();
    }

    /**
     * Change animations are off by default and are turned on only around a removal. The audio at
     * position is removed from the player first, and then the adapter is notified of that same
     * position. For example, deleting position 0 from the initial one-item list leaves the
     * playlist and the view empty.
     */
    private void removeItem(int position) {
        ((SimpleItemAnimator) playlistView.getItemAnimator()).setSupportsChangeAnimations(true);
        player.removeAudio((CuAudio) player.getMyPlaylist().get(position));
        adapter.notifyItemRemoved(position);
        ((SimpleItemAnimator) playlistView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void onPausedStatus(CuStatus status) {

    }

    @Override
    public void onPlayingStatus(CuStatus status) {

    }

    @Override
    public void onTimeChangedStatus(CuStatus status) {
        handleStatus(status);
    }

    @Override
    public void onCompletedStatus(CuStatus status) {
        handleStatus(status);
    }

    @Override
    public void onContinueStatus(CuStatus status) {
    }

    @Override
    public void onPreparedStatus(CuStatus status) {

    }

    /**
     * The time-changed and completed callbacks both delegate here, but the body is empty, so
     * neither one changes the screen.
     */
    private void handleStatus(CuStatus status) {
    }

}
