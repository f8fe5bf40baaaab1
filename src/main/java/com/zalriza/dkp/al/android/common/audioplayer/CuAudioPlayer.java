/*
 * Drives playback of a playlist through a bound CuPlayerService. The constructor records the
 * playlist and itself as the static instance, then requests the binding. Listeners set at any time
 * are stored and handed to the service right away if it is connected, otherwise when
 * onServiceConnected arrives. Play, skip, pause and getCurrentAudio call playerService directly,
 * so they need the connection to have completed first. release stops and destroys the service,
 * unbinds, destroys the notification service and clears the static instance.
 */
package com.zalriza.dkp.al.android.common.audioplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zalriza.dkp.al.android.common.audioplayer.PlayerExceptions.AudioListNullPointerException;

import java.io.Serializable;
import java.util.List;

class CuAudioPlayer {

    private List<CuAudio> playlist;

    private Context context;

    private CuPlayerView.JcPlayerViewServiceListener serviceListener;

    private CuPlayerView.OnInvalidPathListener
            invalidPathListener;

    private CuPlayerView.JcPlayerViewStatusListener
            statusListener;

    private boolean isServiceBound = false;

    private boolean isBindRequested = false;

    /**
     * Index of currentAudio in playlist, refreshed by updateCurrentIndex after each play or skip.
     */
    private int currentIndex;

    /**
     * Distance moved by playNext and playPrevious; 1 means the adjacent item.
     */
    private int step = 1;

    private boolean isPlaying;

    private boolean isPaused;

    private CuAudio currentAudio;

    private CuPlayerService playerService;

    /**
     * The most recently constructed player, returned by getInstance until release clears it.
     */
    private static CuAudioPlayer instance;

    private CuNotificationPlayerService notificationService;

    public CuAudioPlayer(Context context, List<CuAudio> playlist, CuPlayerView.JcPlayerViewServiceListener serviceListener) {
        this.context = context;
        this.playlist = playlist;
        this.serviceListener = serviceListener;
        instance = this;
        notificationService = new CuNotificationPlayerService(context);

        // currentAudio is still null here, so the bind intent carries a null CURRENT_AUDIO.
        ensureBound();
    }

    public void setInstance(CuAudioPlayer instance) {
        CuAudioPlayer.instance = instance;
    }

    public void setServiceListener(CuPlayerView.JcPlayerViewServiceListener serviceListener) {
        this.serviceListener = serviceListener;
        if (playerService != null) {
            playerService.setServiceListener(serviceListener);
        }
    }

    public void setInvalidPathListener(CuPlayerView.OnInvalidPathListener invalidPathListener) {
        this.invalidPathListener = invalidPathListener;
        if (playerService != null) {
            playerService.registerInvalidPathListener(this.invalidPathListener);
        }
    }

    public void setStatusListener(CuPlayerView.JcPlayerViewStatusListener statusListener) {
        this.statusListener = statusListener;
        if (playerService != null) {
            playerService.registerStatusListener(this.statusListener);
        }
    }

    public static CuAudioPlayer getInstance() {
        return instance;
    }

    /**
     * Fails fast on an empty or null playlist before touching the service.
     */
    public void play(CuAudio audio) throws AudioListNullPointerException {
        if (playlist == null || playlist.size() == 0) {
            throw new AudioListNullPointerException();
        }

        this.currentAudio = audio;

        playerService.play(this.currentAudio);

        updateCurrentIndex();
        this.isPlaying = true;
        this.isPaused = false;
    }

    private void ensureBound() {
        if (!isServiceBound) {
            bindService();
        } else {
            // This branch is only reached when the flag is already true.
            isServiceBound = true;
        }
    }

    public void playNext() throws AudioListNullPointerException {
        if (playlist == null || playlist.size() == 0) {
            throw new AudioListNullPointerException();
        }
        // With no current audio nothing is sent to the service.
        if (currentAudio != null) {
            try {
                // Past the end the IndexOutOfBoundsException falls back to the first item; with
                // three items at index 2, get(3) throws and item 0 plays.
                this.currentAudio = playlist.get(currentIndex + step);
                this.playerService.stop();
                this.playerService.play(this.currentAudio);
            } catch (IndexOutOfBoundsException e) {
                play(playlist.get(0));
                e.printStackTrace();
            }

        }
        updateCurrentIndex();
        this.isPlaying = true;
        this.isPaused = false;
    }

    public void playPrevious() throws AudioListNullPointerException {
        if (playlist == null || playlist.size() == 0) {
            throw new AudioListNullPointerException();
        }
        if (currentAudio != null) {
            try {
                // Before the start it also falls back to the first item, not the last: at index 0,
                // get(-1) throws and item 0 plays.
                this.currentAudio = playlist.get(currentIndex - step);
                this.playerService.stop();
                this.playerService.play(this.currentAudio);

            } catch (IndexOutOfBoundsException e) {
                play(playlist.get(0));
                e.printStackTrace();
            }

        }
        updateCurrentIndex();
        this.isPlaying = true;
        this.isPaused = false;
    }

    public void pause() {
        this.playerService.pause(currentAudio);
        this.isPaused = true;
        this.isPlaying = false;
    }

    /**
     * Resumes the current audio, or begins at the first item when none has been played.
     */
    public void startPlayback() throws AudioListNullPointerException {
        if (playlist == null || playlist.size() == 0) {
            throw new AudioListNullPointerException();
        }

        if (currentAudio == null) {
            //The first audio of playlist
            currentAudio = playlist.get(0);
        }

        play(currentAudio);
        isPlaying = true;
        isPaused = false;
    }

    public void stopNotification() {
        notificationService.cancelNotification();
    }

    public void seekTo(int position) {
        // Before the connection this is a no-op.
        if (playerService != null) {
            this.playerService.seekTo(position);
        }
    }

    /**
     * An item that is the current audio object itself is matched first. Otherwise the id loop does
     * not stop at the first match. With duplicate ids, such as several items at -1, the last
     * matching index wins.
     */
    private void updateCurrentIndex() {
        if (currentAudio == null) {
            return;
        }
        // The reference check runs first so the exact object wins over items that share its id.
        for (int i = 0; i < playlist.size(); i++) {
            if (playlist.get(i) == currentAudio) {
                currentIndex = i;
                return;
            }
        }
        for (int i = 0; i < playlist.size(); i++) {
            if (playlist.get(i)
                    .getId() == currentAudio.getId()) {
                currentIndex = i;
            }
        }
    }

    /**
     * The cast to Serializable needs the list passed in to be a serializable implementation such
     * as ArrayList.
     */
    private synchronized void bindService() {
        if (!isServiceBound) {
            Intent i = new Intent(context.getApplicationContext(), CuPlayerService.class);
            i.putExtra("PLAYLIST", (Serializable) playlist);
            i.putExtra("CURRENT_AUDIO", currentAudio);
            // BIND_AUTO_CREATE starts the service if it is not already running.
            context.bindService(i, serviceConnection, context.getApplicationContext()
                    .BIND_AUTO_CREATE);
            // Records the request so release can unbind even if onServiceConnected has not yet
            // arrived.
            isBindRequested = true;
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            CuPlayerService.JcPlayerServiceBinder binder = (CuPlayerService.JcPlayerServiceBinder) iBinder;
            // playerService is only set here, which is why playback calls need this callback
            // first.
            playerService = binder.getService();

            // Listeners set before the connection are handed over now.
            if (serviceListener != null) {
                playerService.registerServiceListener(serviceListener);
            }

            if (invalidPathListener != null) {
                playerService.registerInvalidPathListener(invalidPathListener);
            }

            if (statusListener != null) {
                playerService.registerStatusListener(statusListener);
            }

            isServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // The service connection dropped, so playback is marked paused.
            isServiceBound = false;
            isPlaying = false;
            isPaused = true;
        }
    };

    boolean isPaused() {
        return isPaused;
    }

    boolean isPlaying() {
        return isPlaying;
    }

    public void release() {
        if (playerService != null) {
            this.playerService.stop();
            this.playerService.destroy();
        }

        if (isServiceBound || isBindRequested) {
            isBindRequested = false;
            try {
                // unbindService throws IllegalArgumentException when the connection is not
                // registered, which is ignored.
                context.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
            }
        }

        if (this.notificationService != null) {
            this.notificationService.destroy();
        }

        if (getInstance() != null) {
            // Clears the static instance whichever player it points to.
            getInstance().setInstance(null);
        }
    }

    public List<CuAudio> getPlaylist() {
        return playlist;
    }

    public CuAudio getCurrentAudio() {
        // Asks the service rather than the local field, so it needs the connection.
        return this.playerService.getCurrentAudio();
    }

}
