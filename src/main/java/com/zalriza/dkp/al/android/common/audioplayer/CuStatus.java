package com.zalriza.dkp.al.android.common.audioplayer;

/**
 * What the player is doing, handed to CuPlayerView.JcPlayerViewStatusListener.
 */
public class CuStatus {

    public enum PlayState { PREPARING, PLAY, PAUSE, CONTINUE, PLAYING, STOP, UNINTIALIZED }

    private final CuAudio audio;
    private final long duration;
    private final long currentPosition;
    private final PlayState playState;

    public CuStatus(CuAudio audio, long duration, long currentPosition, PlayState playState) {
        this.audio = audio;
        this.duration = duration;
        this.currentPosition = currentPosition;
        this.playState = playState;
    }

    public CuAudio getCuAudio() { return audio; }
    public long getDuration() { return duration; }
    public long getCurrentPosition() { return currentPosition; }
    public PlayState getPlayState() { return playState; }
}
