/*
 * Listener that receives a playback position together with the total duration.
 */
package com.zalriza.dkp.al.android.common.videoplayer;

public interface EasyVideoProgressCallback {
    void onProgressChanged(int position, int duration);
}
