/*
 * Listener that an EasyVideoPlayer is given through setCallback, for lifecycle steps (preparing,
 * prepared, started, paused, completed, released), buffering percent, errors, and retry or submit
 * actions that carry a source Uri.
 */
package com.zalriza.dkp.al.android.common.videoplayer;

import android.net.Uri;

public interface EasyVideoCallback {
    void onStarted(EasyVideoPlayer player);
    void onPaused(EasyVideoPlayer player);
    void onPreparing(EasyVideoPlayer player);
    void onPrepared(EasyVideoPlayer player);
    void onBuffering(int percent);
    void onError(EasyVideoPlayer player, Exception e);
    void onCompletion(EasyVideoPlayer player);
    void onRetry(EasyVideoPlayer player, Uri source);
    void onSubmit(EasyVideoPlayer player, Uri source);
    void onReleased(EasyVideoPlayer player);
}
