package com.zalriza.dkp.al.android.common.picload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the decrypted pictures of a box, which Utility.showSecurePictures leaves in the static
 * slots imgStatic1..imgStatic40 (a picture's key is its slot's name). Nothing is written to disk
 * or cached. pause() stops the loads not yet done; release() also empties the slots.
 */
public class PictureLoaderSecure {

    public static byte[] imgStatic1;
    public static byte[] imgStatic2;
    public static byte[] imgStatic3;
    public static byte[] imgStatic4;
    public static byte[] imgStatic5;
    public static byte[] imgStatic6;
    public static byte[] imgStatic7;
    public static byte[] imgStatic8;
    public static byte[] imgStatic9;
    public static byte[] imgStatic10;
    public static byte[] imgStatic11;
    public static byte[] imgStatic12;
    public static byte[] imgStatic13;
    public static byte[] imgStatic14;
    public static byte[] imgStatic15;
    public static byte[] imgStatic16;
    public static byte[] imgStatic17;
    public static byte[] imgStatic18;
    public static byte[] imgStatic19;
    public static byte[] imgStatic20;
    public static byte[] imgStatic21;
    public static byte[] imgStatic22;
    public static byte[] imgStatic23;
    public static byte[] imgStatic24;
    public static byte[] imgStatic25;
    public static byte[] imgStatic26;
    public static byte[] imgStatic27;
    public static byte[] imgStatic28;
    public static byte[] imgStatic29;
    public static byte[] imgStatic30;
    public static byte[] imgStatic31;
    public static byte[] imgStatic32;
    public static byte[] imgStatic33;
    public static byte[] imgStatic34;
    public static byte[] imgStatic35;
    public static byte[] imgStatic36;
    public static byte[] imgStatic37;
    public static byte[] imgStatic38;
    public static byte[] imgStatic39;
    public static byte[] imgStatic40;

    private final Context context;
    private final String mode;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile boolean paused;

    public PictureLoaderSecure(Context context, String mode) {
        this.context = context;
        this.mode = mode;
    }

    /** Decodes the picture of the slot named key off the UI thread and shows it in imageView. */
    public void loadPicture(final String key, Context context, final ImageView imageView) {
        imageView.setTag(key);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (paused) return;
                byte[] data = slot(key);
                final Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap == null || paused) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!paused && key.equals(imageView.getTag())) imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    public void pause() {
        paused = true;
    }

    public void release() {
        paused = true;
        executor.shutdownNow();
        for (int i = 1; i <= 40; i++) {
            try {
                PictureLoaderSecure.class.getField("imgStatic" + i).set(null, null);
            } catch (Exception ignored) {
            }
        }
    }

    static byte[] slot(String key) {
        if (key == null || !key.startsWith("imgStatic")) return null;
        try {
            return (byte[]) PictureLoaderSecure.class.getField(key).get(null);
        } catch (Exception e) {
            return null;
        }
    }
}
