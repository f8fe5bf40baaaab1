package com.zalriza.dkp.al.android.common.picone;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes one picture with the camera (request 2) or picks one from the gallery (request 1), copies
 * it into a file of its own, has it cropped (request 3) and shows the result.
 * The screens: prepare(), then start the camera with getOutputUri() or the gallery, then hand every
 * result to handleActivityResult; getPath() is the picture's file.
 */
public class PictureChoose {

    public static final int REQUEST_PICK = 1;
    public static final int REQUEST_CAMERA = 2;
    public static final int REQUEST_CROP = 3;

    private static final String AUTHORITY = "com.zalriza.dkp.al.android.fileprovider";

    private final Activity activity;
    private File file;

    public PictureChoose(Activity activity) {
        this.activity = activity;
    }

    /** Makes a new empty file for the next picture. */
    public void prepare() {
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? new File(Environment.getExternalStorageDirectory(), "transbox/photo")
                : new File(activity.getFilesDir(), "transbox/photo");
        dir.mkdirs();
        file = new File(dir, "PHOTO_" + System.currentTimeMillis() + ".jpg");
    }

    public String getPath() {
        if (file == null) prepare();
        return file.getPath();
    }

    /** The picture file as a content Uri the camera app may write to. */
    public Uri getOutputUri() {
        if (file == null) prepare();
        return FileProvider.getUriForFile(activity, AUTHORITY, file);
    }

    /** Opens the system crop screen on the picture file; square when rectType is "RECT". */
    public void startCrop(String rectType) {
        Uri uri = getOutputUri();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        if ("RECT".equals(rectType)) {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("output", uri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * Gallery result: the picked picture is copied into the file and cropped. Camera result: the
     * picture is cropped. Crop result: the file is shown in imageView. Without a crop screen the
     * picture is shown as it is.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data, ImageView imageView) {
        if (resultCode != Activity.RESULT_OK) return;
        try {
            if (requestCode == REQUEST_PICK && data != null && data.getData() != null) {
                InputStream in = activity.getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(getPath());
                try {
                    copyStream(in, out);
                } finally {
                    in.close();
                    out.close();
                }
            }
            if (requestCode == REQUEST_PICK || requestCode == REQUEST_CAMERA) {
                try {
                    startCrop("RECT");
                    return;
                } catch (ActivityNotFoundException e) {
                    // no crop screen: show it uncropped
                }
            }
            if (imageView != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(getPath());
                if (bitmap != null) imageView.setImageBitmap(bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Deletes the picture file. */
    public void release() {
        if (file != null) file.delete();
        file = null;
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
