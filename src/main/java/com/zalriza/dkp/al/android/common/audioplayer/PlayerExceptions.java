package com.zalriza.dkp.al.android.common.audioplayer;

/**
 * Errors of the audio player.
 */
public class PlayerExceptions {

    /** Thrown when playback is asked for while the playlist is null or empty. */
    public static class AudioListNullPointerException extends Exception {
        public AudioListNullPointerException() {
            super("The playlist is empty or null");
        }
    }
}
