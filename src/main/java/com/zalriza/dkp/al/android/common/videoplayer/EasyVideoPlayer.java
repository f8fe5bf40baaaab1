package com.zalriza.dkp.al.android.common.videoplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

/**
 * Video view with a play/pause button: plays a Uri or (API 23+) a MediaDataSource with MediaPlayer
 * on a TextureView and reports to an EasyVideoCallback. customImagePlay, when set, is the play
 * button's image.
 */
public class EasyVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener, View.OnClickListener {

    public Drawable customImagePlay;

    private final TextureView textureView;
    private final ImageButton playPauseButton;
    private MediaPlayer player;
    private EasyVideoCallback callback;
    private Uri sourceUri;
    private Object sourceData;
    private Surface surface;
    private boolean prepared;
    private boolean startWhenPrepared;

    public EasyVideoPlayer(Context context) {
        this(context, null);
    }

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        playPauseButton = new ImageButton(context);
        playPauseButton.setOnClickListener(this);
        addView(playPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        showPlayImage();
    }

    public void setCallback(EasyVideoCallback callback) {
        this.callback = callback;
    }

    public void setSource(Uri source) {
        sourceUri = source;
        sourceData = null;
        prepare();
    }

    @TargetApi(23)
    public void setSource(MediaDataSource source) {
        sourceData = source;
        sourceUri = null;
        prepare();
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public void start() {
        if (player == null || !prepared) {
            startWhenPrepared = true;
            return;
        }
        player.start();
        playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
        if (callback != null) callback.onStarted(this);
    }

    public void pause() {
        startWhenPrepared = false;
        if (player == null || !prepared || !player.isPlaying()) return;
        player.pause();
        showPlayImage();
        if (callback != null) callback.onPaused(this);
    }

    public void release() {
        prepared = false;
        if (player != null) {
            try {
                player.release();
            } catch (Exception ignored) {
            }
            player = null;
        }
        if (callback != null) callback.onReleased(this);
    }

    private void showPlayImage() {
        if (customImagePlay != null) playPauseButton.setImageDrawable(customImagePlay);
        else playPauseButton.setImageResource(android.R.drawable.ic_media_play);
    }

    @TargetApi(23)
    private void prepare() {
        if (surface == null || (sourceUri == null && sourceData == null)) return;
        try {
            if (player == null) {
                player = new MediaPlayer();
                player.setOnPreparedListener(this);
                player.setOnCompletionListener(this);
                player.setOnErrorListener(this);
                player.setOnBufferingUpdateListener(this);
            } else {
                player.reset();
            }
            prepared = false;
            player.setSurface(surface);
            if (sourceData != null) player.setDataSource((MediaDataSource) sourceData);
            else player.setDataSource(getContext(), sourceUri);
            if (callback != null) callback.onPreparing(this);
            player.prepareAsync();
        } catch (Exception e) {
            if (callback != null) callback.onError(this, e);
        }
    }

    @Override
    public void onClick(View v) {
        if (isPlaying()) pause();
        else start();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (callback != null) callback.onPrepared(this);
        if (startWhenPrepared) {
            startWhenPrepared = false;
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        showPlayImage();
        if (callback != null) callback.onCompletion(this);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (callback != null) callback.onError(this, new Exception("Media player error " + what + " (" + extra + ")"));
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (callback != null) callback.onBuffering(percent);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        prepare();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }
}
