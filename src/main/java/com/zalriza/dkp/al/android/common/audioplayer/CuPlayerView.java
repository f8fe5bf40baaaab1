package com.zalriza.dkp.al.android.common.audioplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalriza.dkp.al.android.common.audioplayer.PlayerExceptions.AudioListNullPointerException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Player controls for a playlist of CuAudio: title, seek bar, play/pause button and times.
 * Playback runs in CuPlayerService through CuAudioPlayer.
 */
public class CuPlayerView extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /** What the service reports to the view. */
    public interface JcPlayerViewServiceListener {
        void onPreparedAudio(String audioName, int duration);
        void onCompletedAudio();
        void onPaused();
        void onContinueAudio();
        void onPlaying();
        void onTimeChanged(long currentTime);
        void updateTitle(String title);
    }

    public interface OnInvalidPathListener {
        void onInvalidPath(CuAudio audio);
    }

    /** What the screen hears of the player. */
    public interface JcPlayerViewStatusListener {
        void onPausedStatus(CuStatus status);
        void onContinueStatus(CuStatus status);
        void onPlayingStatus(CuStatus status);
        void onTimeChangedStatus(CuStatus status);
        void onCompletedStatus(CuStatus status);
        void onPreparedStatus(CuStatus status);
    }

    private final TextView titleText;
    private final SeekBar seekBar;
    private final ImageButton playButton;
    private final TextView timeText;
    private CuAudioPlayer audioPlayer;
    private List<CuAudio> playlist = new ArrayList<>();
    private int duration;

    private final JcPlayerViewServiceListener serviceListener = new JcPlayerViewServiceListener() {
        @Override public void onPreparedAudio(String audioName, int total) {
            duration = total;
            seekBar.setMax(total);
            titleText.setText(audioName);
            showTime(0);
        }
        @Override public void onCompletedAudio() {
            playButton.setImageResource(android.R.drawable.ic_media_play);
            seekBar.setProgress(0);
            showTime(0);
        }
        @Override public void onPaused() {
            playButton.setImageResource(android.R.drawable.ic_media_play);
        }
        @Override public void onContinueAudio() {
            playButton.setImageResource(android.R.drawable.ic_media_pause);
        }
        @Override public void onPlaying() {
            playButton.setImageResource(android.R.drawable.ic_media_pause);
        }
        @Override public void onTimeChanged(long currentTime) {
            seekBar.setProgress((int) currentTime);
            showTime(currentTime);
        }
        @Override public void updateTitle(String title) {
            titleText.setText(title);
        }
    };

    public CuPlayerView(Context context) {
        this(context, null);
    }

    public CuPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleText = new TextView(context);
        titleText.setGravity(Gravity.CENTER);
        addView(titleText);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        addView(seekBar);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        playButton = new ImageButton(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setOnClickListener(this);
        row.addView(playButton);
        timeText = new TextView(context);
        row.addView(timeText);
        addView(row);
    }

    public void initPlaylist(List<CuAudio> playlist) {
        this.playlist = playlist;
        if (audioPlayer != null) audioPlayer.release();
        audioPlayer = new CuAudioPlayer(getContext(), playlist, serviceListener);
        if (!playlist.isEmpty()) titleText.setText(playlist.get(0).getTitle());
    }

    public void registerInvalidPathListener(OnInvalidPathListener listener) {
        if (audioPlayer != null) audioPlayer.setInvalidPathListener(listener);
    }

    public void registerStatusListener(JcPlayerViewStatusListener listener) {
        if (audioPlayer != null) audioPlayer.setStatusListener(listener);
    }

    public List<CuAudio> getMyPlaylist() {
        return playlist;
    }

    public void removeAudio(CuAudio audio) {
        if (playlist == null || !playlist.contains(audio)) return;
        boolean current = audioPlayer != null && audioPlayer.isPlaying() && audio == audioPlayer.getCurrentAudio();
        if (current) pause();
        playlist.remove(audio);
    }

    public void pause() {
        if (audioPlayer != null && audioPlayer.isPlaying()) audioPlayer.pause();
    }

    /** Stops playback and unbinds the player service. */
    public void kill() {
        if (audioPlayer != null) {
            audioPlayer.stopNotification();
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (audioPlayer == null) return;
        try {
            if (audioPlayer.isPlaying()) audioPlayer.pause();
            else audioPlayer.startPlayback();
        } catch (AudioListNullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser && audioPlayer != null) {
            audioPlayer.seekTo(progress);
            showTime(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    private void showTime(long position) {
        timeText.setText(format(position) + " / " + format(duration));
    }

    private static String format(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
