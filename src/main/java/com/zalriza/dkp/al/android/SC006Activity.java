/*
 * Collects a required title, an optional subject and an optional picture, and sends all three as
 * one background work request with request code 10007. Tapping the image opens a selection popup
 * whose options run launchCamera or pickImage. Each checks runtime permissions first and is run
 * again from onRequestPermissionsResult once the permissions are granted. Every result comes back
 * through onActivityResult. A picked image is copied to the path owned by pictureChoose, then
 * scaled, rotated upright and passed to cropping. A result with request code 3 leaves a square
 * bitmap in the bitmap field, which submit Base64-encodes. When the activity is finishing,
 * onDestroy releases pictureChoose and deletes the temporary photo file.
 */
package com.zalriza.dkp.al.android;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalriza.dkp.al.android.common.Constant;
import com.zalriza.dkp.al.android.common.RoundedDrawable;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.picone.PictureChoose;
import com.zalriza.dkp.al.android.common.popup.PopupSelect;
import com.zalriza.dkp.al.android.common.quethread.QueThreadInfoObj;
import com.zalriza.dkp.al.android.transboxwork.Work00BWorkerParam;
import com.zalriza.dkp.al.android.util.BitmapUtil;
import com.zalriza.dkp.al.android.util.FileUtil;
import com.zalriza.dkp.al.android.util.StringUtil;
import com.zalriza.dkp.al.android.work.result.Work00BResult;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * Relies on members inherited from BasicAppCompatActivity, among them checkPermission,
 * doTransBoxWork, okAndFinish, showPopupNoti, the PERMISSIONS_TYPE_ constants and mShouldShow.
 */
public class SC006Activity extends BasicAppCompatActivity {

    /**
     * Outer-instance reference that the anonymous listeners and runnables below use wherever an
     * Activity or Context is needed.
     */
    private android.app.Activity activity = this;
    private Utility utility = null;

    /**
     * Created when the activity is constructed, so the delayed runnables posted from the popup run
     * on that same thread's looper.
     */
    private Handler handler = new Handler();
    private ImageView imageView = null;

    /**
     * Holds the working photo path and camera output URI that are shared by the camera, gallery
     * pick and crop steps. It is created in onCreate and released in onDestroy only when
     * finishing.
     */
    PictureChoose pictureChoose = null;
    boolean restored = false;

    private Work00BResult result = null;


    /**
     * The cropped square picture. It stays null until a request code 3 result arrives, and while
     * it is null submit sends an empty string as the image.
     */
    private Bitmap bitmap = null;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Any exception thrown by the superclass while saving state is printed and dropped, so the
        // activity keeps running even if part of the state is not saved.
        try {
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc006);

        // Records whether this instance is being recreated from saved state rather than started
        // fresh.
        if (savedInstanceState != null) {
            restored = true;
        } else {
            restored = false;
        }

        this.finishNoWhenHomePressed();

        utility = new Utility(activity);

        pictureChoose = new PictureChoose(activity);

        TextView tvHeader = (TextView)findViewById(R.id.tvHeader);
        tvHeader.setText(utility.getStringResource(R.string.sc006_title));

        // 提交
        Button btSubmit = (Button) activity.findViewById(R.id.button_submit);
        btSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SC006Activity.this.submit();
            }
        });

        imageView = (ImageView) findViewById(R.id.imageView);
        // Builds a new popup on each tap. Only the title and the first (camera) option get text,
        // although the select-2 listener still runs pickImage.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupSelect popupSelect = new PopupSelect(activity, utility.getStringResource(R.string.common_photo_select_title), utility.getStringResource(R.string.common_photo_select_camera), "", "", "", "", "", "", "","");

                popupSelect.setSelect1Listener(new PopupSelect.OnClickListenerSelect1Tv() {
                    @Override
                    public void onClickSelect1Tv() {
                        Runnable mRunnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    launchCamera();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        // The camera launch is posted 100 ms later instead of running inside the
                        // popup callback. Any exception it throws is printed and dropped.
                        handler.postDelayed(mRunnable, 100);
                    }
                });

                popupSelect.setSelect2Listener(new PopupSelect.OnClickListenerSelect2Tv() {
                    @Override
                    public void onClickSelect2Tv() {
                        Runnable mRunnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    pickImage();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        handler.postDelayed(mRunnable, 100);
                    }
                });

                // The cancel listener does nothing, so cancelling just closes the popup and no
                // request is made.
                popupSelect.setCancelListener(new PopupSelect.OnClickListenerCancelBt() {
                    @Override
                    public void onClickCancelBt() {

                    }
                });

                popupSelect.setCancelable(false);

                popupSelect.show();
            }
        });

        Window window = getWindow();
        // Keeps the soft keyboard hidden when the screen opens, even though the screen has text
        // fields.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }


    /**
     * Starts the camera only when checkPermission returns true. Otherwise the permission result
     * handler calls this method again once both camera and storage permissions are granted.
     */
    private void launchCamera() {

        int pId = PERMISSIONS_TYPE_CAMERA_WRITE_EXTERNAL_STORAGE;
        if (checkPermission(pId)) {
            Intent intent = null;
            try {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full photo to pictureChoose's output URI. Case 2 of
                // onActivityResult then reads it back from pictureChoose.getPath().
                intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureChoose.getOutputUri());
                intent.putExtra("return-data", true);
                // If no app can handle the capture intent, the ActivityNotFoundException is
                // swallowed and the tap has no visible effect.
                startActivityForResult(intent, 2);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    /**
     * Needs only storage permission. pictureChoose.prepare() runs before the picker opens, and the
     * chosen image returns as request code 1. Any failure is silently ignored.
     */
    private void pickImage() {
        int pId = PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE;
        if (checkPermission(pId)) {
            try {
                pictureChoose.prepare();

                Intent pickImageIntent = new Intent(Intent.ACTION_PICK);
                pickImageIntent.setType("image/*");
                startActivityForResult(pickImageIntent, 1);
            } catch (Exception e) {
            }
        }
    }

    // 校验输入
    private boolean validateInput() {
        // Only the title is mandatory. An empty title shows a toast, moves focus to the title
        // field and returns false, so submit sends nothing.
        String text = utility.getEditTextValue(activity, R.id.editText_title);

        boolean bValid = true;
        if (text.length() < 1) {
            utility.showShortCenteredToast(utility.getStringResource(R.string.sc006_name_empty));
            utility.findEditText(activity, R.id.editText_title).requestFocus();
            bValid = false;
        }
        return bValid;
    }

    /**
     * Both text fields are normalised with StringUtil.orEmpty before being sent. For example, a
     * title "A" with no picture chosen sends firstValue "A", secondValue as entered and thirdValue
     * "".
     */
    private void submit() {
        if (validateInput()) {
            String title = utility.getEditTextValue(activity, R.id.editText_title);
            title = StringUtil.orEmpty(title);
            String subject = utility.getEditTextValue(activity, R.id.editText_subject);
            subject = StringUtil.orEmpty(subject);
            String imageData = "";
            if (bitmap != null) {
                imageData = encodeBitmap(bitmap);
            }

            Work00BWorkerParam param = new Work00BWorkerParam();
            param.firstValue = title;
            param.secondValue = subject;
            param.thirdValue = imageData;

            // Request code 10007 is the same value that onActivityResult checks to recognise the
            // outcome of this submitted work.
            doTransBoxWork(10007, param);
        }
    }

    public void handleThreadInfo(final QueThreadInfoObj info) {
        info.getAction().equals("SC006Activity");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {

        // Defaults to true, so cleanup still runs if isFinishing() throws.
        boolean isFinishing = true;
        try {
            isFinishing = this.isFinishing();
        } catch (Exception ee) {
        }

        // Skips cleanup when the activity is destroyed only to be recreated, so the working photo
        // and pictureChoose survive, for example, a configuration change.
        if (isFinishing) {
            pictureChoose.release();

            try {
                File photoFile = utility.getTempPhotoFile();
                if (photoFile != null) {
                    utility.deleteFile(photoFile.getPath());
                }
            } catch (Exception ee) {
            }
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Routes by request code. Code 1 (gallery) copies, normalises and starts the crop, then
     * returns. Code 2 (camera) normalises the photo in place. Code 10007 finishes the screen on
     * RESULT_OK. Code 3 with RESULT_OK builds the final bitmap. Every other combination is passed
     * to pictureChoose.handleActivityResult.
     */
    @Override
    protected final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode != 10007) {
                switch (requestCode) {
                    case 1: {
                        if (resultCode != Activity.RESULT_OK) {
                            break;
                        }
                        // If data is null this throws. The outer catch then prints the error and
                        // shows it in a popup.
                        Uri currImageURI = data.getData();
                        // A null path sends the copy through the content resolver's input stream
                        // instead of a direct file copy.
                        String tempPhotoPath = getPathFromUri(currImageURI);

                        String mCurrentPhotoPath = pictureChoose.getPath();
                        File currentPhotoFile = new File(mCurrentPhotoPath);
                        if (tempPhotoPath != null) {
                            File tempPhotoFile = new File(tempPhotoPath);
                            FileUtil.copyFile(tempPhotoFile, currentPhotoFile);
                        } else {
                            FileUtils.copyInputStreamToFile(getContentResolver().openInputStream(currImageURI), currentPhotoFile);
                        }

                        // Decodes the file scaled by the value 1000, rotates it by its EXIF
                        // orientation and overwrites the same path as JPEG. The crop therefore
                        // starts from an upright, reduced image.
                        Bitmap bitmap = BitmapUtil.rotateByExif(mCurrentPhotoPath, BitmapUtil.decodeFileScaled(mCurrentPhotoPath, 1000));
                        BitmapUtil.saveJpeg(bitmap, mCurrentPhotoPath);

                        pictureChoose.startCrop(Constant.rectTypeKey);
                        // Returning here keeps a gallery pick away from
                        // pictureChoose.handleActivityResult. A cancelled pick breaks out of the
                        // switch instead and does reach it.
                        return;
                    }

                    case 2: {
                        if (resultCode != Activity.RESULT_OK) {
                            break;
                        }
                        String mCurrentPhotoPath = pictureChoose.getPath();

                        Bitmap bitmap = BitmapUtil.rotateByExif(mCurrentPhotoPath, BitmapUtil.decodeFileScaled(mCurrentPhotoPath, 1000));
                        BitmapUtil.saveJpeg(bitmap, mCurrentPhotoPath);
                        // After this break, requestCode 2 fails the request code 3 test below, so
                        // pictureChoose.handleActivityResult receives the camera result.
                        break;
                    }

                    default:
                        break;
                }// end switch
            } else {
                // result of the submitted work
                if (resultCode == Activity.RESULT_OK) {
                    // A RESULT_OK outcome of the submitted work closes the screen through
                    // okAndFinish.
                    okAndFinish();
                    return;
                }
                switch (resultCode) {
                    // Result codes 1 and 2 of the submitted work end here with no further action.
                    // Any other non-OK code falls through to pictureChoose.handleActivityResult.
                    case 1:
                        return;
                    case 2:
                        return;
                    default:
                        break;
                }
            }

            // -1 is Activity.RESULT_OK. The cropped file is decoded scaled by the value 200, cut
            // to a square, saved back to the same path, shown as a rounded drawable and kept in
            // the bitmap field for submit.
            if (-1 == resultCode && 3 == requestCode) {
                String path = pictureChoose.getPath();
                bitmap = BitmapUtil.cropToSquare(BitmapUtil.decodeFileScaled(path, 200));
                BitmapUtil.saveJpeg(bitmap, path);
                imageView.setImageDrawable(new RoundedDrawable(bitmap));
            } else {
                pictureChoose.handleActivityResult(requestCode, resultCode, data, imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in the steps above is printed and then shown to the user through
            // showPopupNoti, with no dismiss listener.
            showPopupNoti(activity, e, null);
        }
    }

    /**
     * Compresses to JPEG at quality 90. Base64.DEFAULT inserts line breaks into the output, so the
     * receiving side must accept wrapped Base64.
     */
    private String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Returns the file path of a content URI by reading the DATA column. When the resolver returns
     * no cursor, it falls back to the URI's own path component.
     */
    private String getPathFromUri(Uri currImageURI) {
        String path;

        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(currImageURI, null, null, null, null);

        if (cursor == null) {
            path = currImageURI.getPath();
        } else {
            // Yields null when the query returned no row or has no DATA column.
            try {
                int idx = cursor.getColumnIndex(ImageColumns.DATA);
                path = (idx >= 0 && cursor.moveToFirst()) ? cursor.getString(idx) : null;
            } finally {
                // The cursor is closed in finally, so it is released even if reading the column
                // throws.
                cursor.close();
            }
        }

        return path;
    }

    /**
     * Handles only the two permission request codes used by launchCamera and pickImage. Any other
     * code goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Each easy-box call is wrapped on its own, so if skipNextShow fails, unlockShow still
        // runs.
        try {
            getTransBoxApplicationContext().getEasyBox().skipNextShow();
        } catch (Exception e) {
        }
        try {
            getTransBoxApplicationContext().getEasyBox().unlockShow();
        } catch (Exception e) {
        }


        // Decides from the current permission state, not from grantResults. It reruns launchCamera
        // only when both CAMERA and WRITE_EXTERNAL_STORAGE are granted.
        if (PERMISSIONS_TYPE_CAMERA_WRITE_EXTERNAL_STORAGE == requestCode) {

            // 检查权限状态
            boolean bCameraPermission = false;
            boolean bStoragePermission = false;

            boolean bCameraRationale = false;
            boolean bStorageRationale = false;

            boolean mShouldShowCamera = false;
            boolean mShouldShowStorage = false;

            {
                String pPermission = Manifest.permission.CAMERA;
                int permissionCheck = ContextCompat.checkSelfPermission(activity, pPermission);

                bCameraPermission = (permissionCheck == PackageManager.PERMISSION_GRANTED);

                pPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                permissionCheck = ContextCompat.checkSelfPermission(activity, pPermission);

                bStoragePermission = (permissionCheck == PackageManager.PERMISSION_GRANTED);
            }

            int gsize = permissions.length;
            String pPermission;
            if (bCameraPermission && bStoragePermission) {
                // accept
                launchCamera();
                return;
            } else {
                // For each requested permission that is still denied, a rationale flag, or
                // mShouldShow when no rationale is due, selects the plain denial popup. Otherwise
                // it selects the open-settings prompt.
                for (int i = 0; i < gsize; i++) {
                    pPermission = permissions[i];

                    if ((pPermission != null) && pPermission.equals(Manifest.permission.CAMERA)) {
                        boolean bShouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, pPermission);

                        int permissionCheck = ActivityCompat.checkSelfPermission(this, pPermission);

                        if (bShouldShowRequestPermissionRationale) {
                            bCameraRationale = true;
                        } else {
                            if (PackageManager.PERMISSION_GRANTED == permissionCheck) {
                                // accept
                            } else {
                                if (mShouldShow) {
                                    bCameraRationale = true;
                                } else {
                                    mShouldShowCamera = true;
                                }
                            }
                        }
                    } else if ((pPermission != null) && pPermission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        boolean bShouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, pPermission);

                        int permissionCheck = ActivityCompat.checkSelfPermission(this, pPermission);

                        if (bShouldShowRequestPermissionRationale) {
                            bStorageRationale = true;
                        } else {
                            if (PackageManager.PERMISSION_GRANTED == permissionCheck) {
                                // accept
                            } else {
                                if (mShouldShow) {
                                    bStorageRationale = true;
                                } else {
                                    mShouldShowStorage = true;
                                }
                            }
                        }
                    }
                }// for
                // Denial popups take priority over settings prompts. For example, camera with
                // rationale and storage without rationale, when mShouldShow is false, shows only
                // the camera denial popup. If no flag is set, nothing is shown.
                if (bCameraRationale && bStorageRationale) {
                    // 弹出框显示
                    String message = getResources().getString(R.string.permission_denied_CAMERA_and_STORAGE);
                    showPopupNoti(this, message, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                } else if (bCameraRationale && (!bStorageRationale)) {
                    // 弹出框显示
                    String message = getResources().getString(R.string.permission_denied_CAMERA);
                    showPopupNoti(this, message, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                } else if ((!bCameraRationale) && bStorageRationale) {
                    // 弹出框显示
                    String message = getResources().getString(R.string.permission_denied_STORAGE);
                    showPopupNoti(this, message, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                } else if (mShouldShowCamera && mShouldShowStorage) {
                    // 显示：permission not accept
                    String message = getResources().getString(R.string.permission_deny_CAMERA_and_STORAGE_again);
                    // Both permissions are denied with no rationale due and mShouldShow false, so
                    // the prompt offers the permission settings for both.
                    this.isShowGotoPermissionNotFinish(message);
                } else if (mShouldShowCamera && (!mShouldShowStorage)) {
                    // 显示：permission not accept
                    String message = getResources().getString(R.string.permission_deny_CAMERA_again);
                    this.isShowGotoPermissionNotFinish(message);
                } else if ((!mShouldShowCamera) && mShouldShowStorage) {
                    // 显示：permission not accept
                    String message = getResources().getString(R.string.permission_deny_STORAGE_again);
                    this.isShowGotoPermissionNotFinish(message);
                }
                return;
            }
        } else if (PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE == requestCode) {
            // 检查权限状态
            boolean bStoragePermission = false;

            boolean bStorageRationale = false;

            boolean mShouldShowStorage = false;

            {
                String pPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                int permissionCheck = ContextCompat.checkSelfPermission(activity, pPermission);

                bStoragePermission = (permissionCheck == PackageManager.PERMISSION_GRANTED);
            }

            int gsize = permissions.length;
            String pPermission;
            // Once storage is granted, the gallery pick is started again directly.
            if (bStoragePermission) {
                pickImage();
                return;
            } else {
                for (int i = 0; i < gsize; i++) {
                    pPermission = permissions[i];

                    if ((pPermission != null) && pPermission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        boolean bShouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, pPermission);

                        int permissionCheck = ActivityCompat.checkSelfPermission(this, pPermission);

                        if (bShouldShowRequestPermissionRationale) {
                            bStorageRationale = true;
                        } else {
                            if (PackageManager.PERMISSION_GRANTED == permissionCheck) {
                                // accept
                            } else {
                                if (mShouldShow) {
                                    bStorageRationale = true;
                                } else {
                                    mShouldShowStorage = true;
                                }
                            }
                        }
                    }
                }
            }
            // A rationale, or mShouldShow, produces a plain denial popup. Otherwise a denial with
            // no rationale leads to the settings prompt. If storage is granted neither runs,
            // because the method has already returned.
            if (bStorageRationale) {
                // 弹出框显示
                String message = getResources().getString(R.string.permission_denied_STORAGE_write);
                showPopupNoti(this, message, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
            } else if (mShouldShowStorage) {
                // 显示：permission not accept
                String message = getResources().getString(R.string.permission_deny_STORAGE_write_again);
                this.isShowGotoPermissionNotFinish(message);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
