/*
 * Shows the user's profile (display name, status message and photo) and lets the user change them.
 * Every refresh reads the core's profile again. Tapping the name or message row opens an edit
 * screen, which gets the current text only when the row holds a real value rather than a
 * placeholder. Tapping the photo or its button opens a chooser that starts the camera or the
 * gallery once permissions are held, and onRequestPermissionsResult retries that same action after
 * access is granted. Picture results come back through onActivityResult: a request-code-3 picture
 * is shrunk and sent as background work 10027, and when that work succeeds the encoded photo is
 * saved to PhotoCache and the image is redrawn.
 */
package com.zalriza.dkp.al.android;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.picload.PictureLoader;
import com.zalriza.dkp.al.android.common.picone.PictureChoose;
import com.zalriza.dkp.al.android.common.popup.PopupSelect;
import com.zalriza.dkp.al.android.common.processdlg.Progress;
import com.zalriza.dkp.al.android.common.quethread.QueThread;
import com.zalriza.dkp.al.android.common.quethread.QueThreadInfoObj;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.sc00i.MessageEditActivity;
import com.zalriza.dkp.al.android.sc00i.NameEditActivity;
import com.zalriza.dkp.al.android.transboxwork.Work00WWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Worker;
import com.zalriza.dkp.al.android.util.BitmapUtil;
import com.zalriza.dkp.al.android.util.FileUtil;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.work.PhotoCache;
import com.zalriza.dkp.al.android.work.TransBoxProfile;
import com.zalriza.dkp.al.android.work.result.Work00WResult;

import java.io.File;

import org.spongycastle.util.encoders.Base64;

public class SC00IActivity extends BasicAppCompatActivity {
    private Activity activity = this;
    private Utility utility = null;
    private QueThread queThread = null;
    /**
     * Created when the activity is constructed on the main thread, so every runnable posted
     * through it below runs on the UI thread and may touch views.
     */
    private Handler handler = new Handler();

    private PictureChoose pictureChoose = null;              //Photo

    private RelativeLayout contentLayout;
    private ImageView photoImage = null;                     //Photo Image
    private LinearLayout nameLayout;
    private TextView nameText;                               //Name
    private RelativeLayout messageLayout;                    //Status Message Layout
    private TextView messageText;                            //Status Message
    private ImageView photoButton;                           //Photo Button
    private PictureLoader pictureLoader;                     //Photo Loader
    /**
     * Set in onCreate to true only when the activity is being rebuilt from saved state.
     */
    boolean restored = false;                                //Restored
    private Progress progressDialog;                         //Progress Dialog

    /**
     * Dismisses the progress dialog 100 ms after a cancel instead of at once, and logs any failure
     * so it does not escape the callback.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        dismissProgress();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 100);
        }
    };

    /**
     * Holds the path given to the most recent upload, because handleUploadResult later reads that
     * same file to cache it.
     */
    private Work00WWorkerParam workerParam = null;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            // Any exception from the base class while saving state is logged and swallowed, so the
            // activity carries on.
            super.onSaveInstanceState(outState);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Restored ?
        if(savedInstanceState != null)
            restored = true;
        else
            restored = false;

        // The layout must be set before any findViewById call below, or those lookups have nothing
        // to search.
        setContentView(R.layout.sc00i_activity);

        //Util Obj
        utility = new Utility(activity);

        //Queue Thread
        queThread = new QueThread(activity, activity.getApplicationContext());

        pictureChoose = new PictureChoose(activity);

        // Kept as a field so onDestroy can destroy it.
        pictureLoader = new PictureLoader(activity, "transbox/image/cacheimg", "CACHE_AND_INTERNET", "FRAG", "CACHE", "NO_HEIGHT_CONTROL", "HUMAN");

        //Header - Title
        TextView titleText = (TextView)findViewById(R.id.header_title_text);
        titleText.setText(utility.getStringResource(R.string.sc00i_title_text));

        // Quit Logo Click
        ImageButton quitLogo = (ImageButton)activity.findViewById(R.id.header_quit_image_bt);
        quitLogo.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //Content
        contentLayout = (RelativeLayout)findViewById(R.id.content_layout);
        // The content stays hidden until refreshView has filled the name and message, so
        // placeholder text is never shown half-loaded.
        contentLayout.setVisibility(View.GONE);

        //Photo Image
        photoImage = (ImageView)findViewById(R.id.photo_image);
        photoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoPopup();
            }
        });

        //Name
        nameText = (TextView)findViewById(R.id.name_text);
        //Message
        messageText = (TextView)findViewById(R.id.text_status_text);
        //Whether the text holds a real value
        nameText.setTag(false);
        messageText.setTag(false);
        //Name
        nameLayout = (LinearLayout)findViewById(R.id.profile_nm_body);
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, NameEditActivity.class);

                // A missing or false tag means the row shows placeholder text, so the edit screen
                // gets an empty string instead of that text. After an edit, onResume redraws the
                // row from the profile.
                if(nameText.getTag() == null || !(boolean)nameText.getTag()) {
                    intent.putExtra("mNameTv", "");
                } else {
                    intent.putExtra("mNameTv", nameText.getText());
                }

                // Request codes 310 and 320 have no case of their own in onActivityResult, so
                // their results reach pictureChoose.handleActivityResult.
                startActivityForResult(intent, 310);
            }
        });
        //Status message
        messageLayout = (RelativeLayout)findViewById(R.id.body_status_rl);
        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, MessageEditActivity.class);

                if(messageText.getTag() == null || !(boolean)messageText.getTag()) {
                    intent.putExtra("mMessageTv", "");
                } else {
                    intent.putExtra("mMessageTv", messageText.getText());
                }

                startActivityForResult(intent, 320);
            }
        });

        //Photo Button
        photoButton = (ImageView)findViewById(R.id.photo_button);
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoPopup();
            }
        });

        //Load Profile
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    loadProfile();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }, 50);
    }

    //Check Permission and Launch Camera
    private void launchCamera() {
        // When this check fails, nothing is launched here. The branch for the same type code in
        // onRequestPermissionsResult calls this method again once both permissions are granted.
        if(checkPermission(PERMISSIONS_TYPE_CAMERA_WRITE_EXTERNAL_STORAGE)) {
            try {
                try {
                    // Failures here are ignored on purpose, so they cannot block the camera
                    // launch.
                    getTransBoxApplicationContext().getEasyBox().skipNextShow();
                } catch(Exception e) {}

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes its picture to pictureChoose's output URI, and the
                // request-code-2 branch later reads the file from pictureChoose.getPath().
                intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureChoose.getOutputUri());
                intent.putExtra("return-data", true);
                startActivityForResult(intent, 2);
            } catch (ActivityNotFoundException anfe) {
                // Reverses the keepHomeRecTrue set when the camera was chosen in the popup,
                // because no camera screen will open.
                keepHomeRecFalse();
                showPopupNoti(activity, anfe, null);
            }
        }
    }

    //Check Permission and Pick From Gallery
    private void pickFromGallery() {
        // The storage branch of onRequestPermissionsResult calls back here once the permission is
        // granted.
        if(checkPermission(PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE)) {
            try {
                getTransBoxApplicationContext().getEasyBox().skipNextShow();
            } catch(Exception e) {
            }

            try {
                // Runs before the picker starts. Any failure here or in the launch is swallowed,
                // and the user sees no message.
                pictureChoose.prepare();

                // Select Photo Library
                Intent intentPhotoLibrary = new Intent(Intent.ACTION_PICK);
                intentPhotoLibrary.setType("image/*");
                // Request code 1 has no case of its own, so the picked image goes straight to
                // pictureChoose.handleActivityResult.
                startActivityForResult(intentPhotoLibrary, 1);
            } catch(Exception e) {
            }
        }
    }

    //Load Profile
    private void loadProfile() {
        //Refresh
        refreshView();
    }

    //Dismiss the Progress dialog
    private void dismissProgress() {
        // Runs on the UI thread so that it can be called from any thread. Exceptions from dismiss,
        // such as when no dialog has been set, are ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDialog.dismiss();
                } catch(Exception e) {}
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the profile on each return to the screen, so values saved by the name or
        // message edit screens appear without separate result handling.
        refreshView();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue thread's worker and asks the thread to end before the activity goes
        // away.
        queThread.stopWorker();

        queThread.requestStop();

        pictureLoader.destroy();

        //Clean up only when the activity is finishing
        boolean isFinishing = true;

        try {
            isFinishing = isFinishing();
        } catch(Exception e) {}

        // When the activity is only being recreated (not finishing), the chosen picture and the
        // temporary photo file are left in place.
        if(isFinishing) {
            pictureChoose.release();

            try {
                File cacheFile = utility.getTempPhotoFile();
                if(cacheFile != null) {
                    utility.deleteFile(cacheFile.getPath());
                }
            } catch(Exception e) {}
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onQueueInfo(QueThreadInfoObj inQueThreadInfoObj) {
    }

    //Refresh
    private void refreshView() {
        // uuId stays null if the core or its config data cannot be read, and it is then passed on
        // as null to the image loader.
        String uuId = null;
        String name = "";
        String message = "";

        try {
            TransBoxAl transBoxAl = getTransBoxCore();

            uuId = transBoxAl.getConfigData().getKeyC();
            TransBoxProfile transBoxProfile = transBoxAl.getProfile();
            name = transBoxProfile.getDisplayName();
            message = transBoxProfile.getStatus();
        } catch(Exception ie) {
            name = "";
            message = "";
        }

        try {
            //Name
            if(name == null || name.equals("")) {
                nameText.setTextColor(ContextCompat.getColor(activity, R.color.textLightColor));
                nameText.setText(utility.getStringResource(R.string.sc00i_en_name));
                nameText.setTag(false);
            } else {
                nameText.setTextColor(ContextCompat.getColor(activity, R.color.textColor));
                nameText.setText(name);
                nameText.setTag(true);
            }

            //Status
            if(message == null || message.equals("")) {
                messageText.setTextColor(ContextCompat.getColor(activity, R.color.textLightColor));
                messageText.setText(utility.getStringResource(R.string.sc00i_en_message));
                messageText.setTag(false);
            } else {
                messageText.setTextColor(ContextCompat.getColor(activity, R.color.textColor));
                messageText.setText(message);
                messageText.setTag(true);
            }

            //Image
            if(photoImage != null) {
                // Draws the stored photo for this user's key into the image view.
                TransBoxUtil.loadBoxImageFromActivity(this, uuId, photoImage);
            }

            if(contentLayout != null) {
                contentLayout.setVisibility(View.VISIBLE);
            }
        } catch(Exception e) {
            e.printStackTrace();
            showPopupNoti(activity, e, null);
        }

    }

    /* Request And Response */
    //Request
    private void uploadPhoto(String path) {
        // Replaces any earlier parameter object, so only the latest upload's path is kept for
        // handleUploadResult.
        workerParam = new Work00WWorkerParam();
        workerParam.value = path;

        // The work's result comes back through onActivityResult with the same code 10027.
        doTransBoxWork(10027, workerParam);
    }

    //Response
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Codes other than 10027 are picture flows. Any case that ends in break instead of
            // return also reaches pictureChoose.handleActivityResult at the end.
            if(requestCode != 10027) {
                switch (requestCode) {
                    case 2:
                        // The camera photo is decoded scaled to 1024, rotated to match its EXIF
                        // orientation, and written back over the same file before pictureChoose
                        // handles the result.
                        if(resultCode == Activity.RESULT_OK) {
                            String path = pictureChoose.getPath();

                            //Resize and save file
                            BitmapUtil.saveJpeg(BitmapUtil.rotateByExif(path, BitmapUtil.decodeFileScaled(path, 1024)), path);
                        }
                        break;
                    // Request code 3: the crop screen wrote pictureChoose's file; it is resized to 200 and
                    // overwritten in place before upload, and a null path skips the upload with
                    // nothing shown.
                    case 3:
                        if (resultCode == RESULT_OK) {
                            String path = pictureChoose.getPath();
                            if(path != null) {

                                //Crop image
                                BitmapUtil.saveJpeg(BitmapUtil.decodeFileScaled(path, 200), path);

                                //Upload
                                uploadPhoto(path);
                            }
                        }
                        // Returns even when the result is not OK, so a request-code-3 result never
                        // reaches pictureChoose.handleActivityResult.
                        return;
                    default:
                        break;
                }
            } else {
                // An OK result is parsed into a Work00WResult and handled here. It then returns,
                // so pictureChoose never sees upload results.
                if(resultCode == Activity.RESULT_OK) {
                    String resultText = Worker.readResultFromIntent(data);
                    Work00WResult result = new Work00WResult(resultText);

                    //result
                    handleUploadResult(result);
                    return;
                }

                // Result codes 1 and 2 from the upload work end quietly. Any other non-OK code
                // falls through to pictureChoose.handleActivityResult.
                switch (resultCode) {
                    case 1:
                        return;
                    case 2:
                        return;
                    default:
                        break;
                }
            }

            // Every picture result that has not returned earlier ends here, with the photo view
            // passed in.
            pictureChoose.handleActivityResult(requestCode, resultCode, data, photoImage);
        } catch(Exception e) {
            e.printStackTrace();
            // Any exception in the steps above is logged and shown to the user through a notice
            // popup.
            showPopupNoti(activity, e, null);
        }
    }

    //user photo popup
    private void showPhotoPopup() {
        // The first two select entries are wired below, to the camera and the gallery.
        PopupSelect popupSelect = new PopupSelect(activity, utility.getStringResource(R.string.common_photo_select_title), utility.getStringResource(R.string.common_photo_select_camera), "", "", "", "", "", "", "", "");
        popupSelect.setSelect1Listener(new PopupSelect.OnClickListenerSelect1Tv() {
            @Override
            public void onClickSelect1Tv() {
                // Both choices call keepHomeRecTrue before leaving for another screen, and the
                // cancel paths call keepHomeRecFalse.
                keepHomeRecTrue();

                // Waits 100 ms before opening the camera, and a failure is only logged.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            launchCamera();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 100);
            }
        });

        popupSelect.setSelect2Listener(new PopupSelect.OnClickListenerSelect2Tv() {
            @Override
            public void onClickSelect2Tv() {
                keepHomeRecTrue();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            pickFromGallery();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 100);
            }
        });

        popupSelect.setCancelListener(new PopupSelect.OnClickListenerCancelBt() {
            @Override
            public void onClickCancelBt() {
                keepHomeRecFalse();
            }
        });

        // Outside touches and back presses cannot close the popup, so the user must pick an entry
        // or the cancel button. The OnCancelListener below still resets the state if the dialog is
        // cancelled some other way.
        popupSelect.setCancelable(false);

        popupSelect.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                keepHomeRecFalse();
            }
        });

        popupSelect.show();
    }

    //Upload Photo Result
    private final void handleUploadResult(Work00WResult resultobj) {
        try {
            // A failed result changes nothing and shows nothing.
            if(resultobj.isSuccess()) {

                TransBoxAl transBoxAl = getTransBoxCore();
                String rootPath = transBoxAl.getStorageDir();
                String uuId = transBoxAl.getConfigData().getKeyC();

                //저장한다.
                File file = new File(workerParam.value);
                // The whole shrunk JPEG is read into memory and Base64-encoded before PhotoCache
                // stores it under the storage directory and this user's key.
                String base64Image = Base64.toBase64String(FileUtil.readBytes(file));

                PhotoCache photoCache = new PhotoCache(rootPath, uuId);
                photoCache.save(base64Image);

                // Redraws the photo from the store that was just written, so the new picture
                // appears without a full refresh.
                TransBoxUtil.loadBoxImageFromActivity(this, uuId, photoImage);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    //On Request permission
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        try {
            // Both calls are wrapped one by one, so a failure in the first does not stop the
            // second.
            getTransBoxApplicationContext().getEasyBox().skipNextShow();
        } catch(Exception e) {
        }

        try {
            getTransBoxApplicationContext().getEasyBox().unlockShow();
        } catch(Exception e) {
        }

        if(PERMISSIONS_TYPE_CAMERA_WRITE_EXTERNAL_STORAGE == requestCode) {

            // The grant state is checked again through checkSelfPermission rather than read from
            // grantResults.
            int cameraPermissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            int storagePermissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            boolean isCameraGranted = cameraPermissionCheck == PackageManager.PERMISSION_GRANTED;
            boolean isStorageGranted = storagePermissionCheck == PackageManager.PERMISSION_GRANTED;

            //Success
            if(isCameraGranted && isStorageGranted) {
                launchCamera();
            } else {
                //Check permission is needed => NeverAsk Permission.
                boolean isNeverAskCamera = false;
                boolean isNeverAskStorage = false;

                //Permission is Denied. check it from Permission Results
                boolean isDeniedCameraManually = false;
                boolean isDeniedStorageManually = false;

                // Each requested permission is sorted as "don't ask again" or "manual denial". If
                // the rationale is not needed and the permission is now granted, it is skipped. If
                // the rationale is not needed, it is not granted and mShouldShow is false, it
                // counts as "don't ask again". Every other case counts as a manual denial.
                for (String permission : permissions) {
                    if(permission != null && permission.equals(Manifest.permission.CAMERA)) {

                        //1. check Need or Not
                        if(!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                                continue;
                            }

                            //ShouldShow FALSE
                            if(!mShouldShow) {
                                isNeverAskCamera = true;
                                continue;
                            }
                        }

                        isDeniedCameraManually = true;
                    } else if(permission != null && permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        //1. check Need or Not
                        if(!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                                continue;
                            }

                            //ShouldShow FALSE
                            if(!mShouldShow) {
                                isNeverAskStorage = true;
                                continue;
                            }
                        }

                        isDeniedStorageManually = true;
                    }
                }

                //Both Permission Denied manually
                if(isDeniedCameraManually && isDeniedStorageManually) {
                    showPopupNoti(this, getResources().getString(R.string.permission_denied_CAMERA_and_STORAGE), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {

                        }
                    });
                    return;
                } else if(isDeniedCameraManually && !isDeniedStorageManually) {
                    showPopupNoti(this, getResources().getString(R.string.permission_denied_CAMERA), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {

                        }

                    });
                    return;
                } else if(!isDeniedCameraManually && isDeniedStorageManually) {
                    showPopupNoti(this, getResources().getString(R.string.permission_denied_STORAGE), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {

                        }
                    });
                    return;
                }

                //never Ask Option Permission.
                //Popup > setting
                if(isNeverAskCamera && isNeverAskStorage) {
                    isShowGotoPermissionNotFinish(getResources().getString(R.string.permission_deny_CAMERA_and_STORAGE_again));
                } else if(isNeverAskCamera && !isNeverAskStorage) {
                    isShowGotoPermissionNotFinish(getResources().getString(R.string.permission_deny_CAMERA_again));
                } else if(!isNeverAskCamera && isNeverAskStorage) {
                    isShowGotoPermissionNotFinish(getResources().getString(R.string.permission_deny_STORAGE_again));
                }
            }
        } else if(PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE == requestCode) {

            int storagePermissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            boolean isStorageGranted = storagePermissionCheck == PackageManager.PERMISSION_GRANTED;

            //Success
            if(isStorageGranted) {
                // The gallery picker is retried at once after storage access is granted.
                pickFromGallery();
            } else {
                //Check permission is needed => NeverAsk Permission.
                boolean isNeverAskStorage = false;

                //Permission is Denied. check it from Permission Results
                boolean isDeniedStorageManually = false;

                // Uses the same sorting as the camera branch, for the storage permission alone.
                for (String permission : permissions) {
                    if (permission != null && permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        //1. check Need or Not
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                                continue;
                            }

                            //ShouldShow FALSE
                            if (!mShouldShow) {
                                isNeverAskStorage = true;
                                continue;
                            }
                        }

                        isDeniedStorageManually = true;
                    }
                }

                // As in the camera branch, a manual denial shows its notice and returns before any
                // settings prompt.
                if(isDeniedStorageManually) {
                    showPopupNoti(this, getResources().getString(R.string.permission_denied_STORAGE_write), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {

                        }
                    });
                    return;
                }

                //SETTING
                if(isNeverAskStorage) {
                    isShowGotoPermissionNotFinish(getResources().getString(R.string.permission_deny_STORAGE_write_again));
                }
            }
        } else {
            // Request codes this screen does not own go to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
