package com.zalriza.dkp.al.android.common.audioplayer;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Bound service that plays one CuAudio at a time with MediaPlayer and reports its state to the
 * registered listeners (the player view and the screen), the position once a second.
 */
public class CuPlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public class JcPlayerServiceBinder extends Binder {
        public CuPlayerService getService() {
            return CuPlayerService.this;
        }
    }

    private final IBinder binder = new JcPlayerServiceBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<CuPlayerView.JcPlayerViewServiceListener> serviceListeners = new ArrayList<>();
    private final List<CuPlayerView.OnInvalidPathListener> invalidPathListeners = new ArrayList<>();
    private final List<CuPlayerView.JcPlayerViewStatusListener> statusListeners = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private CuAudio currentAudio;
    private boolean paused;
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                long position = mediaPlayer.getCurrentPosition();
                for (CuPlayerView.JcPlayerViewServiceListener l : serviceListeners) l.onTimeChanged(position);
                CuStatus status = status(CuStatus.PlayState.PLAYING);
                for (CuPlayerView.JcPlayerViewStatusListener l : statusListeners) l.onTimeChangedStatus(status);
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setServiceListener(CuPlayerView.JcPlayerViewServiceListener listener) {
        serviceListeners.clear();
        if (listener != null) serviceListeners.add(listener);
    }

    public void registerServiceListener(CuPlayerView.JcPlayerViewServiceListener listener) {
        if (listener != null && !serviceListeners.contains(listener)) serviceListeners.add(listener);
    }

    public void registerInvalidPathListener(CuPlayerView.OnInvalidPathListener listener) {
        if (listener != null && !invalidPathListeners.contains(listener)) invalidPathListeners.add(listener);
    }

    public void registerStatusListener(CuPlayerView.JcPlayerViewStatusListener listener) {
        if (listener != null && !statusListeners.contains(listener)) statusListeners.add(listener);
    }

    public CuAudio getCurrentAudio() {
        return currentAudio;
    }

    public void play(CuAudio audio) {
        if (paused && mediaPlayer != null && audio == currentAudio) {
            paused = false;
            mediaPlayer.start();
            for (CuPlayerView.JcPlayerViewServiceListener l : serviceListeners) l.onContinueAudio();
            CuStatus status = status(CuStatus.PlayState.CONTINUE);
            for (CuPlayerView.JcPlayerViewStatusListener l : statusListeners) l.onContinueStatus(status);
            handler.post(ticker);
            return;
        }
        currentAudio = audio;
        paused = false;
        if (audio.getPath() == null || !new File(audio.getPath()).isFile()) {
            for (CuPlayerView.OnInvalidPathListener l : invalidPathListeners) l.onInvalidPath(audio);
            return;
        }
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
            } else {
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(audio.getPath());
            mediaPlayer.prepareAsync();
            for (CuPlayerView.JcPlayerViewServiceListener l : serviceListeners) l.updateTitle(audio.getTitle());
        } catch (Exception e) {
            for (CuPlayerView.OnInvalidPathListener l : invalidPathListeners) l.onInvalidPath(audio);
        }
    }

    public void pause(CuAudio audio) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
            handler.removeCallbacks(ticker);
            for (CuPlayerView.JcPlayerViewServiceListener l : serviceListeners) l.onPaused();
            CuStatus status = status(CuStatus.PlayState.PAUSE);
            for (CuPlayerView.JcPlayerViewStatusListener l : statusListeners) l.onPausedStatus(status);
        }
    }

    public void stop() {
        handler.removeCallbacks(ticker);
        paused = false;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    public void seekTo(int position) {
        if (mediaPlayer != null) mediaPlayer.seekTo(position);
    }

    public void destroy() {
        stop();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        serviceListeners.clear();
        invalidPathListeners.clear();
        statusListeners.clear();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        int duration = mp.getDuration();
        for (CuPlayerView.JcPlayerViewServiceListener l : serviceListeners) l.onPreparedAudio(currentAudio.getTitle(), duration);
        CuStatus prepared = status(CuStatus.PlayState.PREPARING);
        for (CuPlayerView.JcPlayerViewStatusListener l : statusListeners) l.onPreparedStatus(prepared);
        for (CuPlayerView.JcPlayerViewServiceListener l : serviceListeners) l.onPlaying();
        CuStatus playing = status(CuStatus.PlayState.PLAY);
        for (CuPlayerView.JcPlayerViewStatusListener l : statusListeners) l.onPlayingStatus(playing);
        handler.post(ticker);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(ticker);
        for (CuPlayerView.JcPlayerViewServiceListener l : serviceListeners) l.onCompletedAudio();
        CuStatus status = status(CuStatus.PlayState.STOP);
        for (CuPlayerView.JcPlayerViewStatusListener l : statusListeners) l.onCompletedStatus(status);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(ticker);
        for (CuPlayerView.OnInvalidPathListener l : invalidPathListeners) l.onInvalidPath(currentAudio);
        return true;
    }

    @Override
    public void onDestroy() {
        destroy();
        super.onDestroy();
    }

    private CuStatus status(CuStatus.PlayState state) {
        long duration = 0;
        long position = 0;
        try {
            if (mediaPlayer != null) {
                duration = mediaPlayer.getDuration();
                position = mediaPlayer.getCurrentPosition();
            }
        } catch (IllegalStateException ignored) {
        }
        return new CuStatus(currentAudio, duration, position, state);
    }
}
