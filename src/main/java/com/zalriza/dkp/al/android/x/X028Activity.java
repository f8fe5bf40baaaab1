/*
 * Runs a profile-creation form that collects last name, first name, email, a password typed twice
 * and an optional photo, then hands the values to X029Activity. Tapping the photo opens a
 * two-choice popup whose choices post delayed calls to takePhoto (camera) or pickImageFromGallery.
 * Each of those calls ensurePermission first and launches an activity only when it returns true.
 * onActivityResult then rewrites the chosen image in place, starts a crop, and on the crop result
 * stores photoPath and shows a rounded square preview. Submitting, by the button or by the Done
 * key in the last field, runs validateInput, then an email-confirmation popup, then
 * goToNextScreen. onRequestPermissionsResult calls takePhoto or pickImageFromGallery again once
 * the permissions are granted, or otherwise shows a notice or question.
 */
package com.zalriza.dkp.al.android.x;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.common.Constant;
import com.zalriza.dkp.al.android.common.RoundedDrawable;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.picone.PictureChoose;
import com.zalriza.dkp.al.android.common.popup.PopupQuestionEmail;
import com.zalriza.dkp.al.android.common.popup.PopupSelect;
import com.zalriza.dkp.al.android.util.BitmapUtil;
import com.zalriza.dkp.al.android.util.FileUtil;
import com.zalriza.dkp.al.android.util.ResourceStringUtil;

import java.io.File;

/**
 * The form fields are read only when validating and when building the next-screen intent, and
 * photoPath and photoBitmap change only when a crop succeeds in onActivityResult, so the screen
 * keeps no other model of its data.
 */
public class X028Activity extends XBasicAppCompatActivity {

    private String placeholder = "";
    private Activity activity = this;
    private Utility utility = null;

    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * activity; every delayed popup action below is queued through it.
     */
    private Handler handler = new Handler();

    private ImageView photoImage = null;
    private EditText lastNameField = null;
    private EditText firstNameField = null;
    private EditText emailField = null;
    private EditText passwordField = null;
    private EditText confirmPasswordField = null;

    private Button submitButton = null;
    private CheckBox showPasswordCheckBox = null;

    // Picture chooser ...
    PictureChoose pictureChooser = null;
    /**
     * Stays "" until a request-code-3 result arrives with RESULT_OK; whatever it holds is what
     * goToNextScreen sends as PHOTOPATH, so a form submitted without a cropped photo sends "".
     */
    private String photoPath = "";
    /**
     * Holds the scaled square bitmap that is also wrapped in a RoundedDrawable for photoImage.
     */
    private Bitmap photoBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.x028_activity);

        // utility and pictureChooser are created before any listener is attached, because every
        // handler below and onActivityResult use them.
        utility = new Utility(activity);
        pictureChooser = new PictureChoose(activity);

        TextView screenLabel = (TextView) findViewById(R.id.screenLabel);
        screenLabel.setText(utility.getStringResource(R.string.x028_admin_scr_title_database_create_profile));



        //
        // back
        //
        Button backButton = (Button) activity.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            } // method
        });


        //
        // Photo take picture
        //
        photoImage = (ImageView) findViewById(R.id.a01PictureImageView);
        photoImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Only the select-1 listener (camera), the select-2 listener (gallery) and the
                // cancel listener are attached; the remaining constructor arguments are passed as
                // empty strings.
                final PopupSelect popup = new PopupSelect(activity, utility.getStringResource(R.string.a01_message_theme), utility.getStringResource(R.string.grape_message_average), "", "", "", "", "", "", "", "");

                popup.setSelect1Listener(new PopupSelect.OnClickListenerSelect1Tv() {
                    public void onClickSelect1Tv() {
                        // The camera launch runs 100 ms later through handler, not inside the
                        // popup callback; any exception is only printed, so a failure leaves the
                        // screen unchanged.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    takePhoto();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }, 100);

                    }
                });


                popup.setSelect2Listener(new PopupSelect.OnClickListenerSelect2Tv() {
                    public void onClickSelect2Tv() {
                        // Same delayed pattern as the camera choice, leading to
                        // pickImageFromGallery.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    pickImageFromGallery();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }, 100);


                    }
                });

                popup.setCancelListener(new PopupSelect.OnClickListenerCancelBt() {
                    @Override
                    public void onClickCancelBt() {

                    }

                });

                // With cancelable off, back or an outside touch does not close the popup; it
                // closes through its own buttons, and the cancel listeners do nothing.
                popup.setCancelable(false);
                popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {


                    } // method
                });


                popup.show();


            } // event
        });


        lastNameField = (EditText) findViewById(R.id.lastNameField);
        firstNameField = (EditText) findViewById(R.id.firstNameField);

        emailField = (EditText) findViewById(R.id.emailField);
        passwordField = (EditText) findViewById(R.id.passwordField);
        confirmPasswordField = (EditText) findViewById(R.id.confirmPasswordField);


        //
        // Submit
        //
        submitButton = (Button) activity.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {


                attemptSubmit();

            } // method
        });


        //
        // Submit : Done key in the last Field
        //
        confirmPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Only IME_ACTION_DONE is consumed. performClick routes through the submit
                // button's own listener, so the Done key and the button share attemptSubmit. Other
                // actions return false so the default editor handling still runs.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    submitButton.requestFocus();
                    submitButton.performClick();
                    return true;
                }
                return false;
            }
        });

        //
        // Show password : Check box below the password fields
        //
        showPasswordCheckBox = (CheckBox) activity.findViewById(R.id.showPasswordCheckBox);
        showPasswordCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecked masks both password fields and checked shows them as plain text. The
                // tag is set to the same color resource id as the text color, so the tag always
                // records which color is applied.
                if (!isChecked) {
                    showPasswordCheckBox.setTextColor(ContextCompat.getColor(activity, R.color.sc00dchat_share_grid_background));
                    showPasswordCheckBox.setTag(Integer.valueOf(R.color.sc00dchat_share_grid_background));

                    passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());

                } else {

                    showPasswordCheckBox.setTextColor(ContextCompat.getColor(activity, R.color.fragmentallbox_backgroundlayout_col206));
                    showPasswordCheckBox.setTag(Integer.valueOf(R.color.fragmentallbox_backgroundlayout_col206));

                    passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirmPasswordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                } // if
            } // method
        });

    } // method



    // Takes a photo with the camera app
    private void takePhoto() {


        // When ensurePermission returns false nothing is launched here. The same request code
        // arrives later in onRequestPermissionsResult, which calls takePhoto again only when
        // CAMERA and WRITE_EXTERNAL_STORAGE are both granted.
        boolean cameraGranted = ensurePermission(cameraStorageRequestCode);
        if (cameraGranted) {

            try {
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                try {
                    // The close-dialog state is switched off before launching and switched back on
                    // only if no camera activity exists. Both calls swallow exceptions so they
                    // cannot block the launch.
                    disableCloseDialog();
                } catch (Exception e) {
                }

                // EXTRA_OUTPUT makes the camera write to the chooser's output URI. Result case 2
                // reads the image from pictureChooser.getPath(), not from the returned intent, and
                // request code 2 marks the camera in onActivityResult.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureChooser.getOutputUri());
                intent.putExtra("return-data", true);
                startActivityForResult(intent, 2);

            } catch (ActivityNotFoundException e) {
                try {
                    enableCloseDialog();
                } catch (Exception ex) {
                }
                // Reached when no installed activity handles the capture intent; the user gets a
                // notice instead of a crash.
                showExceptionNotice(activity, e, null);
            } // try

        }


    }



    private void pickImageFromGallery() {

        // Mirrors takePhoto with storageRequestCode; the storage branch of
        // onRequestPermissionsResult calls this again once WRITE_EXTERNAL_STORAGE is granted.
        boolean readStorageGranted = ensurePermission(storageRequestCode);
        if (readStorageGranted) {

            try {
                disableCloseDialog();
            } catch (Exception e) {
            }

            try {
                Intent intent = new Intent(Intent.ACTION_PICK);

                // prepare() runs before the picker starts, and result case 1 copies the picked
                // file to pictureChooser.getPath(). Any exception in this block is swallowed
                // without a notice.
                pictureChooser.prepare();
                intent.setType("image/*");
                startActivityForResult(intent, 1);
            } catch (Exception e) {
            }


        }

    }


    /**
     * Checks run in a fixed order and stop at the first failure, which shows a toast, moves focus
     * to the failing field and leaves result false. Example: names filled, email "user", both
     * passwords "abcdefgh" passes every emptiness and length check, then fails the email pattern,
     * so the email_invalid toast appears.
     */
    private boolean validateInput() {

        boolean result = false;
        if (utility.getTrimmedText(lastNameField).length() < 1) {
            utility.showShortCenteredToast(utility.getStringResource(R.string.x028_admin_chief_lastname_empty));
            lastNameField.requestFocus();
        }

        else if (utility.getTrimmedText(firstNameField).length() < 1) {
            utility.showShortCenteredToast(utility.getStringResource(R.string.a03_firstname_empty));
            firstNameField.requestFocus();
        }

        else if (utility.getTrimmedText(emailField).length() < 1) {
            utility.showShortCenteredToast(utility.getStringResource(R.string.email_insert));
            emailField.requestFocus();
        }

        else if (utility.getTrimmedText(passwordField).length() < 8) {
            utility.showShortCenteredToast(utility.getStringResource(R.string.password_8));
            passwordField.requestFocus();
        }

        else if (utility.getTrimmedText(confirmPasswordField).length() < 8) {
            utility.showShortCenteredToast(utility.getStringResource(R.string.confirm_password_8));
            confirmPasswordField.requestFocus();
        }


        else if (!Patterns.EMAIL_ADDRESS.matcher(utility.getTrimmedText(emailField)).matches()) {
            utility.showShortCenteredToast(utility.getStringResource(R.string.email_invalid));
            emailField.requestFocus();
        }


        else if (!utility.getTrimmedText(passwordField).equals(utility.getTrimmedText(confirmPasswordField))) {
            utility.showShortCenteredToast(utility.getStringResource(R.string.passwords_not_same));
            confirmPasswordField.requestFocus();
        }


        else {
            result = true;
        }


        return result;
    }



    /**
     * Builds the confirmation text by substituting the entered email into the message resource.
     * Yes posts goToNextScreen, No only dismisses, and the popup cannot be cancelled by back or an
     * outside touch.
     */
    private void showConfirmEmailPopup() {

        String title = activity.getResources().getString(R.string.email_authentication_popup_title);
        String message = activity.getResources().getString(R.string.email_authentication_popup_message);
        message = ResourceStringUtil.replacePlaceholder(message, utility.getTrimmedText(emailField));
        final PopupQuestionEmail popup = new PopupQuestionEmail(activity, title, message);

        popup.setNoListener(new PopupQuestionEmail.OnClickListenerButtonNo() {
            @Override
            public void onNo() {
                try {
                    popup.dismiss();
                } catch (Exception e) {
                }
            }
        });

        popup.setYesListener(new PopupQuestionEmail.OnClickListenerButtonYes() {
            @Override
            public void onYes() {
                // The screen change runs 50 ms after the Yes tap through handler; exceptions are
                // printed only, leaving the user on this form.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            goToNextScreen();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, 50);

            } // method
        });
        popup.setCancelable(false);
        popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            } // method
        });
        popup.show();


    }


    /**
     * Shared entry point for the submit button and the Done key; nothing happens beyond the toast
     * when validation fails.
     */
    private void attemptSubmit() {

        boolean status = validateInput();
        if (status) {
            showConfirmEmailPopup();

        } // if

    }



    //
    // Go to next screen
    //
    private void goToNextScreen() {


        // Set intent parameter
        Intent nextScreen = new Intent(activity, X029Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // All text values are read again at this moment, so edits made while the confirmation
        // popup was open are not possible to lose. PHOTOPATH may be "" and FROM_X028 is always
        // true when sent from here.
        nextScreen.putExtra("LASTNAME", utility.getTrimmedText(lastNameField));
        nextScreen.putExtra("FIRSTNAME", utility.getTrimmedText(firstNameField));
        nextScreen.putExtra("EMAIL", utility.getTrimmedText(emailField));
        nextScreen.putExtra("PASSWORD", utility.getTrimmedText(passwordField));
        nextScreen.putExtra("PHOTOPATH", photoPath);
        nextScreen.putExtra("FROM_X028", true);

        // go
        startActivity(nextScreen);
        // Finishing right after startActivity removes this form, so going back from the next
        // screen does not return to it.
        finish();




    }




    @Override
    protected void onResume() {
        super.onResume();




    } // method


    @Override
    protected void onPause() {
        super.onPause();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



    /**
     * Request code 1 (gallery) with RESULT_OK prepares the image, starts the crop and returns
     * early, skipping the code below the switch. Code 2 (camera) with RESULT_OK rewrites the
     * captured file, then falls through. A successful code 3 fills the preview, and every other
     * combination, cancelled results included, goes to pictureChooser.handleActivityResult.
     */
    @SuppressWarnings("deprecation")
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /*
        REQUEST CODE
        ============
        1. Gallery
        2. Camera
        3. Rotate-Crop-show
        */


        try {

            switch (requestCode) {
                case 1:
                    if (resultCode == Activity.RESULT_OK) {

                        // Get the path from Uri
                        Uri galleryUri = data.getData();
                        // A null data intent or a failed lookup throws here, and the catch at the
                        // end turns that into a notice.
                        String originalPath = getPathFromUri(galleryUri);
                        String copiedPath =  pictureChooser.getPath();



                        // The picked file is copied to the chooser's own path, so the scaling,
                        // rotation and crop that follow change only the copy, never the gallery
                        // original.
                        FileUtil.copyFile(new File(originalPath), new File(copiedPath));


                        // Decodes a scaled bitmap, rotates it by the file's EXIF data and writes
                        // it back as JPEG at the same path, so the crop starts from an upright
                        // image.
                        Bitmap scaledBitmap = BitmapUtil.decodeFileScaled(copiedPath, 1000);
                        Bitmap rotatedBitmap = BitmapUtil.rotateByExif(copiedPath, scaledBitmap);
                        BitmapUtil.saveJpeg(rotatedBitmap, copiedPath);

                        // The crop is expected to report back under request code 3, as listed in
                        // the request-code table above.
                        pictureChooser.startCrop(Constant.rectTypeKey);
                        return;

                    }
                    break;

                case 2:
                    if (resultCode == Activity.RESULT_OK) {


                        String originalPath = pictureChooser.getPath();

                        Bitmap scaledBitmap = BitmapUtil.decodeFileScaled(originalPath, 1000);
                        // Same in-place scale, rotate and save as the gallery case, applied
                        // directly to the camera's output file.
                        Bitmap rotatedBitmap = BitmapUtil.rotateByExif(originalPath, scaledBitmap);
                        BitmapUtil.saveJpeg(rotatedBitmap, originalPath);

                    }

                    break;

                default:
                    break;

            }// switch


            // This branch alone sets photoPath, so photoPath changes only after a successful crop.
            // The image is re-read scaled, cut to a square, saved back over the same file and
            // shown rounded.
            if (Activity.RESULT_OK == resultCode && 3 == requestCode) {  // Crop rotation...

                photoPath = pictureChooser.getPath();

                photoBitmap = BitmapUtil.decodeFileScaled(photoPath, 200);
                photoBitmap = BitmapUtil.cropToSquare(photoBitmap);
                BitmapUtil.saveJpeg(photoBitmap, photoPath);
                photoImage.setImageDrawable(new RoundedDrawable(photoBitmap));

            } else {

                // Receives cancelled gallery or camera results, the successful camera result after
                // its rewrite, and any code not handled above, together with photoImage.
                pictureChooser.handleActivityResult(requestCode, resultCode, data, photoImage);

            }


        } catch (Exception e) {
            e.printStackTrace();
            showExceptionNotice(activity, e, null);
        } // try

    }

    /**
     * Queries the content URI with no projection. A null cursor falls back to the URI's own path;
     * otherwise the DATA column of the first row is returned.
     */
    @SuppressWarnings("deprecation")
    private String getPathFromUri(Uri contentUri) {


        String tempPath = "";

        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);

        if (cursor == null) {

            tempPath = contentUri.getPath();

        } else {

            try {
                // If the cursor is empty, moveToFirst fails and getString throws. The finally
                // block still closes the cursor, and onActivityResult then shows a notice.
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                tempPath = cursor.getString(idx);
            } finally {
                cursor.close();
            }

        } // if

        return tempPath;


    } // method



    //------------------------------------------
    // permission check .
    //------------------------------------------


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Every permission result re-enables close-dialog handling before anything else, with each
        // call guarded so an exception cannot stop the permission handling.
        try {
            enableCloseDialog();

        } catch (Exception e) {
        }


        try {

            enableCloseDialog();

        } catch (Exception e) {
        }




        // Grant status is read again from the system rather than from grantResults. When both
        // CAMERA and WRITE_EXTERNAL_STORAGE are granted, takePhoto runs again and nothing else
        // happens.
        if (cameraStorageRequestCode == requestCode) {

            // Get each status
            boolean cameraGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

            boolean writeExtStorageGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;



            if (cameraGranted && writeExtStorageGranted) {
                takePhoto();
                return;
            }

            // A denied permission either gets a rationale notice, or, if it was denied
            // without a rationale before one was ever shown, a limited-functionality question.
            boolean cameraPermissionNeedRationale = false;
            boolean writeExternalStoragePermissionNeedRationale = false;

            boolean camAlwaysDenied = false;
            boolean storageAlwaysDenied = false;




            // Each requested permission is sorted into one of three cases. If the system would
            // show a rationale, a rationale notice is needed. If it is already granted, it is
            // skipped. If it is denied with no rationale, it counts as always-denied while
            // cameraRationaleShown is false, and as needing a rationale once it is true.
            for (String permission : permissions) {


                if (permission != null && permission.equals(Manifest.permission.CAMERA)) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        cameraPermissionNeedRationale = true;

                    } else {

                        if ( ActivityCompat.checkSelfPermission(this, permission)
                               == PackageManager.PERMISSION_GRANTED) {

                           continue;


                       } else {

                           if (!cameraRationaleShown) {
                               camAlwaysDenied = true;
                           } else {
                               cameraPermissionNeedRationale = true;
                           }

                       }

                    }

                } else if (permission != null && permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        writeExternalStoragePermissionNeedRationale = true;

                    } else {

                        if ( ActivityCompat.checkSelfPermission(this, permission)
                                == PackageManager.PERMISSION_GRANTED) {

                            continue;
                        } else {

                            // The storage permission also consults cameraRationaleShown, the same
                            // flag used for the camera.
                            if (!cameraRationaleShown) {
                                storageAlwaysDenied = true;
                            } else {
                                writeExternalStoragePermissionNeedRationale = true;
                            }

                        }


                    } // if

                } // if

            } // for


            // Rationale flags are tested before the always-denied flags, so one notice wins over
            // any question. Example: camera needs a rationale and storage is always-denied, which
            // gives only the permission_denied_CAMERA notice. If no flag is set, nothing is shown
            // and no retry happens.
            if (cameraPermissionNeedRationale && writeExternalStoragePermissionNeedRationale) {

                showNotice(this, getResources().getString(R.string.permission_denied_CAMERA_and_STORAGE),
                        new DialogInterface.OnDismissListener() { // This is callback method if the notice is dismissed.
                            @Override
                            public void onDismiss(DialogInterface arg0) {
                            }
                        });

            } else if (cameraPermissionNeedRationale && !writeExternalStoragePermissionNeedRationale) {

                showNotice(this, getResources().getString(R.string.permission_denied_CAMERA),
                        new DialogInterface.OnDismissListener() { // This is callback method if the notice is dismissed.
                            @Override
                            public void onDismiss(DialogInterface arg0) {
                            }
                        });

            }
            else if (!cameraPermissionNeedRationale && writeExternalStoragePermissionNeedRationale) {

                showNotice(this, getResources().getString(R.string.permission_denied_STORAGE),
                        new DialogInterface.OnDismissListener() { // This is callback method if the notice is dismissed.
                            @Override
                            public void onDismiss(DialogInterface arg0) {
                            }
                        });


            }
            else if ((camAlwaysDenied && storageAlwaysDenied)) {
                // The optional-permission question is shown only when no rationale notice was
                // chosen, with the text picked by which permissions are always-denied.
                showOptionalPermissionQuestion(getResources().getString(R.string.permission_deny_CAMERA_and_STORAGE_again));

            }
            else if ((camAlwaysDenied && !storageAlwaysDenied)) {
                showOptionalPermissionQuestion(getResources().getString(R.string.permission_deny_CAMERA_again));

            }
            else if ((!camAlwaysDenied && storageAlwaysDenied)) {
                showOptionalPermissionQuestion(getResources().getString(R.string.permission_deny_STORAGE_again));

            }


        } else if (storageRequestCode == requestCode) {

            // Get storage status
            boolean writeExtStorageGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

            // Storage-only path: a granted WRITE_EXTERNAL_STORAGE goes straight back to
            // pickImageFromGallery.
            if (writeExtStorageGranted) {
                pickImageFromGallery();
                return;
            }

            boolean writeExternalStoragePermissionNeedRationale = false;

            boolean camAlwaysDenied = false;

            // Uses the same three-way sorting as the camera branch, but only for
            // WRITE_EXTERNAL_STORAGE; camAlwaysDenied here is set for the storage permission.
            for (String permission : permissions) {


                if (permission != null && permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        writeExternalStoragePermissionNeedRationale = true;

                    } else {

                        if ( ActivityCompat.checkSelfPermission(this, permission)
                                == PackageManager.PERMISSION_GRANTED) {

                            continue;
                        } else {

                            if (!cameraRationaleShown) {
                                camAlwaysDenied = true;
                            } else {
                                writeExternalStoragePermissionNeedRationale = true;
                            }

                        }


                    } // if

                } // if

            } // for

            // A rationale need gives the limited-gallery notice. Otherwise an always-denied
            // storage permission gives the limited-gallery question, and with neither set nothing
            // is shown.
            if (writeExternalStoragePermissionNeedRationale) {

                    showNotice(this, getResources().getString(R.string.warn_gallery_permission_with_limitation),
                            new DialogInterface.OnDismissListener() { // This is callback method if the notice is dismissed.
                                @Override
                                public void onDismiss(DialogInterface arg0) {
                                }
                            });

            } else if (camAlwaysDenied) {
                showOptionalPermissionQuestion(getResources().getString(R.string.confirm_gallery_permission_with_limitation));

            }

        } else {
            // Any request code other than the two handled above goes to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }


    }


} // class
