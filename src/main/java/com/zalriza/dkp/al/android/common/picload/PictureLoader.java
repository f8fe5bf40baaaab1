/*
 * Loads images into ImageViews on a background thread, drawing on local files, a disk cache, the
 * network and an in-memory cache according to string modes fixed at construction. displayImage
 * records which URL each view now wants, then either shows a memory hit at once or queues a task
 * and shows a placeholder. A single PhotosLoader thread pops tasks newest-first from a shared
 * stack, loads each through loadBitmap, optionally stores it in memory and posts a BitmapDisplayer
 * to the UI thread. The loader and the displayer both compare the task URL with the view's latest
 * entry in imageViews, so results for a rebound view are dropped. destroy empties the memory cache
 * and stops the thread.
 */
package com.zalriza.dkp.al.android.common.picload;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.util.BitmapUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

public class PictureLoader {

    /**
     * Read on the calling thread in displayImage and filled on the loader thread when cacheMode is
     * CACHE; destroy clears it.
     */
    private PictureMemoryCache memoryCache = new PictureMemoryCache();
    private PictureFileCache fileCache;
    /**
     * Latest URL requested for each view; weak keys let views be collected, and the synchronized
     * wrapper lets the UI and loader threads both read it to drop results meant for an older
     * request.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * Pending tasks kept as a Stack, so the newest request is loaded first; every access in this
     * class holds the stack's monitor, which the loader also waits on.
     */
    class PhotosQueue {

        private Stack<PhotoToLoad> photoStack = new Stack<PhotoToLoad>();

        public void cancelFor(ImageView iv) {
            synchronized (photoStack) {
                // The index advances only when nothing was removed, because removal shifts the
                // next element into slot i.
                for (int i = 0; i < photoStack.size(); ) {
                    if (photoStack.get(i).imageView == iv) {
                        photoStack.remove(i);
                    } else {
                        ++i;
                    }
                }
            }
        }
    }

    private Context context = null;
    /**
     * Both constructors replace these defaults; every mode is compared with equals against fixed
     * strings, and an unrecognised value matches no branch.
     */
    private String loadStrategy = "INTERNET_ONLY";
    private String displayTarget = "FRAG";
    private String cacheMode = "NO_CACHE";
    private String heightMode = "HEIGHT_CONTROL";
    private String placeholderType = "HUMAN";
    final int humanPlaceholder = R.drawable.picload_placeholder_human;
    final int generalPlaceholder = R.drawable.picload_placeholder_general;
    final int securePlaceholder = R.drawable.picload_placeholder_general;
    final int xhumanPlaceholder = R.drawable.picload_placeholder_xhuman;


    PhotosQueue photosQueue = new PhotosQueue();

    public PictureLoader(Context context, String cache_name, String loadStrategy, String displayTarget, String cacheMode, String heightMode, String placeholderType) {

        // photosLoader is declared further down, but field initialisers run before the constructor
        // body, so it already exists here; its priority is one below normal.
        photosLoader.setPriority(Thread.NORM_PRIORITY - 1);

        fileCache = new PictureFileCache(context, cache_name);

        this.loadStrategy = loadStrategy;
        this.displayTarget = displayTarget;
        this.cacheMode = cacheMode;
        this.heightMode = heightMode;

        this.context = context;
        this.placeholderType = placeholderType;

        // Without write permission any strategy but LOCAL_ONLY is forced to INTERNET_ONLY_NOWRITE,
        // which never writes the file cache.
        if (!hasStoragePermission(context) && !"LOCAL_ONLY".equals(this.loadStrategy)) {
            this.loadStrategy = "INTERNET_ONLY_NOWRITE";
        }

    }

    /**
     * Same as the full constructor, but always caches in memory and uses the HUMAN placeholder.
     */
    public PictureLoader(Context context, String cache_name, String loadStrategy, String displayTarget, String heightMode) {

        photosLoader.setPriority(Thread.NORM_PRIORITY - 1);

        fileCache = new PictureFileCache(context, cache_name);

        this.loadStrategy = loadStrategy;
        this.displayTarget = displayTarget;
        this.cacheMode = "CACHE";
        this.heightMode = heightMode;

        this.context = context;
        this.placeholderType = "HUMAN";

        if (!hasStoragePermission(context) && !"LOCAL_ONLY".equals(this.loadStrategy)) {
            this.loadStrategy = "INTERNET_ONLY_NOWRITE";
        }

    }

    /**
     * On API level 23+ with target SDK 26+, checks the external storage write permission.
     */
    private boolean hasStoragePermission(Context context) {

        try {
            // Below API 23 or with a target SDK under 26 no check is made and true is returned; a
            // context that is not an Activity fails the cast, and the catch also returns true.
            if (Build.VERSION.SDK_INT >= 23 && TransBoxApplication.targetSdkVersion >= 26) {

                int writePermission = ContextCompat.checkSelfPermission((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (writePermission != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }

            }
        } catch (Exception e) {
            return true;
        }

        return true;
    }

    public void displayImage(String url, Context context, ImageView imageView) {

        // Recorded first, so any result still pending for this view's earlier URL is discarded
        // when it arrives.
        imageViews.put(imageView, url);
        Bitmap bitmap = null;

        // Only CACHE_ONLY and CACHE_AND_INTERNET look in memory; every other strategy always goes
        // through the queue.
        if (loadStrategy.equals("LOCAL_ONLY")) {
            bitmap = null;
        } else if (loadStrategy.equals("CACHE_ONLY")) {
            bitmap = memoryCache.getBitmap(url);
        } else if (loadStrategy.equals("INTERNET_ONLY")) {
            bitmap = null;
        } else if (loadStrategy.equals("INTERNET_ONLY_NOWRITE")) {
            bitmap = null;
        } else if (loadStrategy.equals("CACHE_AND_INTERNET")) {
            bitmap = memoryCache.getBitmap(url);
        }

        if (bitmap != null) {
            // Runs synchronously on the calling thread; its URL check passes because the entry was
            // just written.
            new BitmapDisplayer(bitmap, imageView, url).run();
            if (heightMode.equals("HEIGHT_CONTROL")) {
            } else if (heightMode.equals("NO_HEIGHT_CONTROL")) {
            }
        } else {

            // The placeholder set after queueing shows until the loader posts the result; an
            // unknown placeholderType keeps the view's current image.
            queuePhoto(url, context, imageView);

            if (placeholderType.equals("HUMAN")) {
                imageView.setImageResource(humanPlaceholder);
            } else if (placeholderType.equals("GENERAL")) {
                imageView.setImageResource(generalPlaceholder);
            } else if (placeholderType.equals("SECURE")) {
                imageView.setImageResource(securePlaceholder);
            } else if (placeholderType.equals("XHUMAN")) {
                imageView.setImageResource(xhumanPlaceholder);
            }
        }
    }

    private void queuePhoto(String url, Context context, ImageView imageView) {
        // This ImageView might have been used for other images, so we clear
        // the queue of old tasks before starting.
        photosQueue.cancelFor(imageView);
        PhotoToLoad p = new PhotoToLoad(url, imageView);
        // Push and notifyAll happen under the stack's lock, which wakes the loader if it is
        // waiting; the worker is started only while still in the NEW state.
        synchronized (photosQueue.photoStack) {
            photosQueue.photoStack.push(p);
            photosQueue.photoStack.notifyAll();
        }

        // start thread if it's not started yet
        if (photosLoader.getState() == Thread.State.NEW)
            photosLoader.start();
    }


    /**
     * Branches on loadStrategy: LOCAL_ONLY treats url as a file path, CACHE_ONLY reads only the
     * disk cache, INTERNET_ONLY_NOWRITE decodes straight from the network, INTERNET_ONLY always
     * downloads over the cache file, and CACHE_AND_INTERNET tries the file before downloading.
     * Failures and unknown strategies yield null.
     */
    private Bitmap loadBitmap(String url) {

        Bitmap toRet = null;

        // for local image files
        if (loadStrategy.equals("LOCAL_ONLY")) {
            try {
                BitmapFactory.Options bo = new BitmapFactory.Options();
                // Decodes at half size in each dimension with a 16 KB temporary buffer, then
                // passes the path and bitmap to BitmapUtil.rotateByExif.
                bo.inSampleSize = 2;
                bo.inTempStorage = new byte[16 * 1024];
                Bitmap bm = BitmapFactory.decodeFile(url, bo);

                toRet = BitmapUtil.rotateByExif(url, bm);
                return toRet;
            } catch (Exception e) {
                return null;
            }
        }
        // for external URLs
        else {

            File f = fileCache.getCacheFile(url);

            if (loadStrategy.equals("CACHE_ONLY")) {
                Bitmap b = decodeSampledFile(f);
                if (b != null) {
                    return b;
                }

                return null;

            } else if (loadStrategy.equals("INTERNET_ONLY_NOWRITE")) {

                InputStream is = null;

                try {
                    URL imageUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                    // Connecting and reading each time out after 30 seconds.
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    is = conn.getInputStream();

                    // Full-resolution decode with no sampling and no disk write, unlike the other
                    // network branches.
                    Bitmap b = BitmapFactory.decodeStream(is);

                    return b;

                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                } finally {
                    try {
                        is.close();
                    } catch (Exception e) {

                    }
                }

            } else if (loadStrategy.equals("INTERNET_ONLY")) {

                try {
                    URL imageUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    // Always overwrites the cache file, then decodes it with sampling; a failed
                    // download is logged and returns null.
                    downloadToFile(conn, f);

                    Bitmap b = decodeSampledFile(f);

                    return b;

                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }

            } else if (loadStrategy.equals("CACHE_AND_INTERNET")) {

                // A decodable cache file skips the network entirely.
                Bitmap b = decodeSampledFile(f);
                if (b != null) {
                    return b;
                }

                try {
                    URL imageUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    downloadToFile(conn, f);

                    b = decodeSampledFile(f);

                    return b;

                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }

            }
        }

        return null;
    }

    /**
     * Closes the file, then the network stream, then disconnects, each in its own finally so all
     * three run even when copying fails; the exception still reaches the caller.
     */
    private void downloadToFile(HttpURLConnection conn, File f) throws Exception {
        try {
            InputStream is = conn.getInputStream();
            try {
                OutputStream os = new FileOutputStream(f);
                try {
                    Utility.copyStream(is, os);
                } finally {
                    os.close();
                }
            } finally {
                is.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Opens a fresh stream per call because each decode consumes it; close errors are ignored, but
     * a missing file throws.
     */
    private Bitmap decodeFileStream(File f, BitmapFactory.Options o) throws FileNotFoundException {
        FileInputStream fis = new FileInputStream(f);
        try {
            return BitmapFactory.decodeStream(fis, null, o);
        } finally {
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Two passes: the bounds-only decode reads the size, then the image is decoded with a
     * power-of-two inSampleSize. Halving continues while both halves stay at least 1000, e.g.
     * 4000x3000 halves once to 2000x1500 (scale 2) and stops since 750 < 1000. A missing file
     * returns null.
     */
    private Bitmap decodeSampledFile(File f) {
        try {
            //decode image size
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decodeFileStream(f, options);

            //Find the correct scale value. It should be the power of 2.

            final int WIDTH = 1000;
            final int HEIGHT = 1000;
            int width = options.outWidth, height = options.outHeight;

            int scale = 1;
            while (true) {
                if (width / 2 < WIDTH || height / 2 < HEIGHT)
                    break;

                width /= 2;
                height /= 2;
                scale *= 2;
            }

            //decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;

            Bitmap b = decodeFileStream(f, o2);

            return b;

        } catch (FileNotFoundException e) {
        }

        return null;
    }

    /**
     * Applies a loaded bitmap, on the UI thread when posted by the loader or on the caller's
     * thread from displayImage.
     */
    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        ImageView imageView;

        String url = "";

        public BitmapDisplayer(Bitmap b, ImageView i, String u) {
            bitmap = b;
            imageView = i;
            url = u;
        }

        public void run() {

            // Checked again here because the view may be rebound between posting and running; an
            // unregistered view or a different URL drops the result.
            String tag = imageViews.get(imageView);
            if (tag == null || !tag.equals(url)) {
                return;
            }

            try {

                if (bitmap != null) {

                    // XHUMAN gets a circular RoundedBitmapDrawable, falling back to the plain
                    // bitmap if that fails.
                    if (placeholderType != null && placeholderType.equals("XHUMAN")) {
                        try {
                            // Round it for X-Humans
                            RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                            roundedDrawable.setCircular(true);
                            imageView.setImageDrawable(roundedDrawable);
                        } catch (Exception e) {
                            // Fall back to the plain bitmap
                            imageView.setImageBitmap(bitmap);
                        }

                    } else {

                        try {
                            imageView.setImageBitmap(bitmap);
                        } catch (Exception e) {

                        }
                    }

                    if (heightMode.equals("HEIGHT_CONTROL")) {
                    } else if (heightMode.equals("NO_HEIGHT_CONTROL")) {
                    }

                } else {

                    // A null bitmap restores the placeholder for HUMAN, GENERAL or SECURE; any
                    // other type keeps the current image.
                    if (placeholderType.equals("HUMAN")) {
                        imageView.setImageResource(humanPlaceholder);
                    } else if (placeholderType.equals("GENERAL")) {
                        imageView.setImageResource(generalPlaceholder);
                    } else if (placeholderType.equals("SECURE")) {
                        imageView.setImageResource(securePlaceholder);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Single worker: waits on the stack while it is empty, pops the newest task, loads it,
     * optionally caches it and posts a displayer to the UI thread, until interrupted.
     */
    class PhotosLoader extends Thread {
        public void run() {
            try {
                while (true) {
                    // thread waits until there are images in the
                    // queue to be loaded
                    PhotoToLoad photoToLoad = null;
                    synchronized (photosQueue.photoStack) {
                        // Size is checked under the lock. The second check after waking skips
                        // the pop if the stack is still empty.
                        if (photosQueue.photoStack.size() == 0) {
                            // wait releases the lock; an interrupt while waiting throws
                            // InterruptedException, which the outer catch turns into a quiet exit.
                            photosQueue.photoStack.wait();
                        }
                        if (photosQueue.photoStack.size() != 0) {
                            photoToLoad = photosQueue.photoStack.pop();
                        }
                    }
                    if (photoToLoad != null) {

                        // Load image
                        Bitmap bm = loadBitmap(photoToLoad.url);

                        // With CACHE the result is stored even when it is null.
                        if (cacheMode.equals("CACHE")) {
                            // Cache it in memory
                            memoryCache.putBitmap(photoToLoad.url, bm);
                        } else if (cacheMode.equals("NO_CACHE")) {
                            // No memory caching
                        }

                        // Stale results are not posted at all.
                        String tag = imageViews.get(photoToLoad.imageView);

                        if (tag != null && tag.equals(photoToLoad.url)) {
                            BitmapDisplayer bd = new BitmapDisplayer(bm, photoToLoad.imageView, photoToLoad.url);

                            try {
                                // ACTIVITY takes the Activity from the view's own context, while
                                // FRAG unwraps the loader's context via getActivity; a failed cast
                                // or a null Activity is caught and the result is dropped.
                                if (displayTarget.equals("ACTIVITY")) {
                                    Activity a = (Activity) photoToLoad.imageView.getContext();
                                    a.runOnUiThread(bd);
                                } else if (displayTarget.equals("FRAG")) {
                                    getActivity().runOnUiThread(bd);
                                }
                            } catch (Exception e) {
                                e.toString();
                            }

                        }
                    }
                    // Checks and clears the interrupt flag after each task, so an interrupt that
                    // arrives during loading ends the loop.
                    if (Thread.interrupted())
                        break;
                }
            } catch (InterruptedException e) {
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    PhotosLoader photosLoader = new PhotosLoader();

    /**
     * Empties the memory cache and interrupts the worker, which exits at its next wait or loop
     * check.
     */
    public void destroy() {

        try {
            memoryCache.clear();
        } catch (Exception e) {

        }

        try {
            photosLoader.interrupt();
        } catch (Exception e) {

        }
    }

    // Task for the queue
    private class PhotoToLoad {
        public String url;
        public ImageView imageView;

        public PhotoToLoad(String u, ImageView i) {
            url = u;
            imageView = i;
        }
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until it finds an Activity; returns
     * null if the chain first reaches a context that is not a wrapper.
     */
    private Activity getActivity() {
        Context context = this.context;
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

}
