package com.zalriza.dkp.al.android.shortcut;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;

import com.zalriza.dkp.al.android.TransBoxApplication;

import java.nio.ByteBuffer;

/**
 * Takes one picture of the screen through a MediaProjection: a VirtualDisplay of the screen's
 * size draws into an ImageReader, and the first frame is handed to the listener as the screen
 * bitmap and the copy the recognizer reads. Both have the screen's size, so the scale by which the
 * recognizer maps its boxes back to screen positions is 1 for both.
 */
@TargetApi(21)
public class MediaProjectionCapturer {

    public interface MediaProjectionCapturerListener {
        void onFrameCaptured(Bitmap original, Bitmap scaled, float scale);
        void onCaptureStopped(MediaProjectionCapturer projectionCapturer);
    }

    private final TransBoxApplication app;
    private final int width;
    private final int height;
    private MediaProjectionCapturerListener listener;
    private MediaProjection projection;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    private HandlerThread thread;
    private boolean delivered;
    private boolean stopped;

    public MediaProjectionCapturer(TransBoxApplication app, int width, int height) {
        this.app = app;
        this.width = width;
        this.height = height;
    }

    public void setListener(MediaProjectionCapturerListener listener) {
        this.listener = listener;
    }

    public synchronized void startCapture(MediaProjection mediaProjection) {
        if (mediaProjection == null || stopped) return;
        projection = mediaProjection;
        thread = new HandlerThread("MediaProjectionCapturer");
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Image image = null;
                try {
                    image = reader.acquireLatestImage();
                    if (image == null || delivered) return;
                    Bitmap frame = toBitmap(image);
                    delivered = true;
                    if (listener != null) listener.onFrameCaptured(frame, frame.copy(Bitmap.Config.ARGB_8888, true), 1f);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (image != null) image.close();
                }
            }
        }, handler);
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stopCapture();
            }
        }, handler);
        int dpi = app.getResources().getDisplayMetrics().densityDpi;
        virtualDisplay = projection.createVirtualDisplay("TransBoxScreenSearch", width, height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, handler);
    }

    public synchronized void stopCapture() {
        if (stopped) return;
        stopped = true;
        try { if (virtualDisplay != null) virtualDisplay.release(); } catch (Exception ignored) {}
        try { if (imageReader != null) imageReader.close(); } catch (Exception ignored) {}
        try { if (projection != null) projection.stop(); } catch (Exception ignored) {}
        if (thread != null) thread.quitSafely();
        virtualDisplay = null;
        imageReader = null;
        projection = null;
        if (listener != null) listener.onCaptureStopped(this);
    }

    /** The RGBA frame without the row padding the reader may add. */
    private Bitmap toBitmap(Image image) {
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int pixelStride = plane.getPixelStride();
        int rowPadding = plane.getRowStride() - pixelStride * width;
        Bitmap padded = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
        padded.copyPixelsFromBuffer(buffer);
        if (rowPadding == 0) return padded;
        Bitmap frame = Bitmap.createBitmap(padded, 0, 0, width, height);
        padded.recycle();
        return frame;
    }
}
