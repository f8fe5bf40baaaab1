/*
 * Shows the signed-in account's profile (name, user id, department and organization) and its
 * photo, and lets the user replace the photo. onCreate sets which rows are visible by comparing
 * the application's account-type value with the B2C and B2B codes; only the B2C case gets a name
 * edit icon, which opens X031Activity. refreshUi runs on every resume and fills each row from the
 * application only when its data is present, then loads the photo through PictureLoader from the
 * app URL plus the account sequence. Tapping the photo or the camera icon opens a popup that
 * leads, through permission checks, to the camera or the gallery. For the result with request code
 * 3, processAndUpload crops the image square and enqueues an "UPDATE_PIC" job on XQueThread,
 * buildRequest turns the job's photo bytes into a signed request, and onQueThreadResult takes the
 * finished job and reloads the photo, with a progress dialog shown in between.
 */
package com.zalriza.dkp.al.android.x;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.picload.PictureLoader;
import com.zalriza.dkp.al.android.common.picone.PictureChoose;
import com.zalriza.dkp.al.android.common.popup.PopupSelect;
import com.zalriza.dkp.al.android.secure.RsaEcbOaepWithSha256AndMgf1Padding;
import com.zalriza.dkp.al.android.secure.ShaCrypt;
import com.zalriza.dkp.al.android.util.BitmapUtil;
import com.zalriza.dkp.al.android.x.co.XProgress;
import com.zalriza.dkp.al.android.x.co.qt.XQueThread;
import com.zalriza.dkp.al.android.x.co.qt.XQueThreadInfoObj;
import com.zalriza.dkp.al.android.x.tb01.TB01App;
import com.zalriza.dkp.al.android.x.tb01.obj.AccountKey;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_040m_0;
import com.zalriza.dkp.al.android.x.tb01.value.AccountType;

import java.io.File;

import org.spongycastle.util.encoders.Base64;

public class X030Activity extends XBasicAppCompatActivity {

	// Request
	private String currentRequest = "";

	// Common variable
	private Activity activity = this;
	private Utility utility = null;
	/**
	 * Created in onCreate; startRequest enqueues jobs on it with this activity as target, and
	 * onDestroy stops and cancels it.
	 */
	private XQueThread queThread = null;
	private Handler handler = new Handler();
	/**
	 * Built once in onCreate and used by both refreshUi and onQueThreadResult to put the account
	 * photo into photoView; onDestroy destroys it.
	 */
	private PictureLoader pictureLoader;
	/**
	 * Supplies the camera output URI and the file path that onActivityResult reads back and
	 * rewrites; onDestroy releases it.
	 */
	private PictureChoose pictureChooser = null;

	// View
	private XProgress progressDialog;

	private ImageView photoView = null;
	/**
	 * Hidden in onCreate and made visible only at the end of refreshUi, so the photo area stays
	 * hidden if refreshUi throws before that point.
	 */
	private RelativeLayout photoContainer;
	private LinearLayout nameLayout;
	private TextView nameText;
	private ImageView nameEditIcon;
	private LinearLayout userIdLayout;
	private TextView userIdText;
	private ImageView userIdIcon;
	private LinearLayout departmentLayout;
	private TextView departmentOrgText;
	private ImageView departmentIcon;
	private ImageView photoEditIcon;

	/**
	 * Wires views and listeners, sets row visibility by account type, then defers the first
	 * refreshUi by 50 ms on the handler; onResume also calls refreshUi, so the fields can be
	 * filled twice on first start.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_x030);

		// Initialize Object
		utility = new Utility(activity);
		queThread = new XQueThread(activity, activity.getApplicationContext());
		pictureChooser = new PictureChoose(activity);

		// Picture Loader
		pictureLoader = new PictureLoader(activity, "transbox/image/cacheimg",
				"INTERNET_ONLY", "FRAG", "NO_CACHE",
		        "NO_HEIGHT_CONTROL", "XHUMAN");

		// Title string
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(utility.getStringResource(R.string.x030_title_str));

		//////////////////////////////////////////////////////////////////////////////////////////////
		// Back Button
		ImageButton backButton = (ImageButton) activity.findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

        //////////////////////////////////////////////////////////////////////////////////////////////
        // Photo image
        photoContainer = (RelativeLayout) findViewById(R.id.photo_container);
        photoContainer.setVisibility(View.GONE);

        photoView = (ImageView) findViewById(R.id.photo_image);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				showPhotoOptions();
            }
        });

        //////////////////////////////////////////////////////////////////////////////////////////////
        // LEVEL 01 : NAME EDIT
        nameLayout = (LinearLayout) findViewById(R.id.name_layout);
        nameText = (TextView) findViewById(R.id.name_text);
        nameEditIcon = (ImageView) findViewById(R.id.name_edit_icon);

        // Text and icon
        userIdLayout = (LinearLayout) findViewById(R.id.user_id_layout);
        userIdText = (TextView) findViewById(R.id.user_id_text);
        userIdIcon = (ImageView) findViewById(R.id.user_id_icon);

        // Text and icon
        departmentLayout = (LinearLayout) findViewById(R.id.department_layout);
        departmentOrgText = (TextView) findViewById(R.id.department_org_text);
        departmentIcon = (ImageView) findViewById(R.id.department_icon);

        // Set Not Available flag
        nameText.setTag(false);
        // Together with nameText above, each text view's tag starts as false; refreshUi switches a
        // tag to true only when it writes real data into that row.
        userIdText.setTag(false);
        departmentOrgText.setTag(false);

        // Check account type
        try {

            // Check type
            String accountType = ((TransBoxApplication) activity.getApplicationContext()).requireUserToken();
            
            // Check null
            if(accountType != null && accountType.equals(String.valueOf(AccountType.B2C_MEMBER.getCode()) )) {

                // Name enabled
                nameLayout.setVisibility(View.VISIBLE);
                // Only the B2C code shows the name edit icon and wires it to open X031Activity;
                // its department row is INVISIBLE, so it still takes space in the layout.
                nameEditIcon.setVisibility(View.VISIBLE);
                nameEditIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent newIntent = new Intent(activity, X031Activity.class);
                        startActivity(newIntent);
                    }
                });

                // User Id Show
                userIdLayout.setVisibility(View.VISIBLE);
                userIdIcon.setVisibility(View.INVISIBLE);

                // Dept name
                departmentLayout.setVisibility(View.INVISIBLE);
                departmentIcon.setVisibility(View.INVISIBLE);

            } else if(accountType != null && accountType.equals(String.valueOf(AccountType.B2B_MEMBER.getCode()) )) {

                // Name disabled
                nameLayout.setVisibility(View.VISIBLE);
                // B2B accounts see their name read-only plus the department row; if the value
                // matches neither code, or requireUserToken throws, every visibility stays as the
                // layout defines it.
                nameEditIcon.setVisibility(View.INVISIBLE);

                // User Id Show
                userIdLayout.setVisibility(View.VISIBLE);
                userIdIcon.setVisibility(View.INVISIBLE);

                // Dept name
                departmentLayout.setVisibility(View.VISIBLE);
                departmentIcon.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
		    // Nothing
        }

        // Camera button
		photoEditIcon = (ImageView) findViewById(R.id.photo_edit_icon);
		// The camera icon and the photo image both open the same popup.
		photoEditIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhotoOptions();
			}
		});
        //////////////////////////////////////////////////////////////////////////////////////////////

		// Refresh activity
        handler.postDelayed(new Runnable() {
            // Runs 50 ms after onCreate on the main-thread handler; any exception from
            // refreshUiLater is only printed, so the screen still opens.
            public void run() {
                try {
                    refreshUiLater();
                } catch (Exception e) {
                    // Just ignore the exception
                    e.printStackTrace();
                }
            }
        }, 50);
	}

	/**
	 * Does nothing unless ensurePermission for cameraStorageRequestCode returns true;
	 * onRequestPermissionsResult calls takePhoto again once camera and storage permissions are
	 * both granted.
	 */
	private void takePhoto() {

		if(ensurePermission(cameraStorageRequestCode)) {

            // Service stop when searching mode
            try {
                // skipNextShow is called before leaving for the camera; any failure here is
                // ignored so that the capture still starts.
                getApp().getEasyBox().skipNextShow();
            } catch (Exception e) {
                // Nothing
            }

            try {
                // Create intent to take a picture and return control to the calling application
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureChooser.getOutputUri());
                // The capture is started with request code 2, which is what the camera branch in
                // onActivityResult matches; if no camera app exists, the ActivityNotFoundException
                // is swallowed.
                intent.putExtra("return-data", true);

                // Start the image capture intent to take photo
                startActivityForResult(intent, 2);

            } catch (ActivityNotFoundException e) {
                // Ignore
            }
        }
	}

	/**
	 * Uses the same gate as takePhoto but with storageRequestCode only. The gallery result comes
	 * back with request code 1, which the switch in onActivityResult does not match, so it goes
	 * straight to pictureChooser.handleActivityResult.
	 */
	private void pickPhoto() {

		if(ensurePermission(storageRequestCode)) {

			// Service stop when searching mode
			try {
				getApp().getEasyBox().skipNextShow();
			} catch (Exception e) {
				// Nothing
			}

			try {
				// prepare runs before the picker is started; any exception, including a missing
				// gallery app, is swallowed.
				pictureChooser.prepare();
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, 1);
			} catch (Exception e) {
				// Ignore
			}
		}
	}

	private void refreshUiLater() {
		refreshUi();
	}

	/**
	 * Posts the dismissal to the UI thread so it can be called from queue callbacks; a null
	 * progressDialog before the first startRequest throws inside the runnable, and the catch
	 * absorbs it.
	 */
	private void dismissProgress() {
		// Close dialog
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					// Just ignore this exception
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume means a name saved by X031Activity into the application shows
		// up when the user returns here.
		refreshUi();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Stops and cancels the queue first, then destroys the loader, releases the chooser and
	 * deletes the temp photo, all before super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		// Stop request queue
		queThread.stop();
		queThread.cancel();

		// Unload picture loader
		pictureLoader.destroy();

		// Clear cached file
		pictureChooser.release();

		// Delete temporary photo
		try {
            // A null temp file or any failure while deleting is ignored, so super.onDestroy still
            // runs.
            File tempPhotoFile = utility.getTempPhotoFile();
            if (tempPhotoFile != null) {
                utility.deleteFile(tempPhotoFile.getPath());
            }
        } catch (Exception e) {
		    // Nothing
        }

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Fills a row only when its data is complete: the name needs a non-empty first and last name,
	 * and the department row needs both department and organization to be non-empty. A row that
	 * fails its check keeps its earlier text and its false tag.
	 */
	private void refreshUi() {

	    // Login Id(User Id)
        String userId = "";
		try {
            // Get user id
            userId = ((TransBoxApplication) getApplicationContext()).requireUserId();

        } catch (Exception e) {
			// If requireUserId fails, userId stays empty and the user id row is simply not filled.
			userId = "";
		}

		try {

            // Get account seq
            String accountSeq = utility.nullToEmpty(((TransBoxApplication) getApplicationContext()).getAccountSeq());

			// Get info
			String firstName = utility.nullToEmpty(((TransBoxApplication) getApplicationContext()).getAccountFirstName());
			String lastName = utility.nullToEmpty( ((TransBoxApplication) getApplicationContext()).getAccountLastName());
			String departmentName = utility.nullToEmpty( ((TransBoxApplication) getApplicationContext()).getDepartmentName());
            // An empty value becomes "---", which the organization check below treats as missing;
            // e.g. department "Sales" with an empty organization gives "Sales" and "---", so that
            // row is skipped.
            if(departmentName == null || (departmentName != null && departmentName.equals("")) ) {
                departmentName = "---";
            }
            String organizationName = utility.nullToEmpty( ((TransBoxApplication) getApplicationContext()).getOrganizationName());
            if(organizationName == null || (organizationName != null && organizationName.equals("")) ) {
                organizationName = "---";
            }

            // Name
            if(firstName != null && lastName != null && !firstName.equals("") && !lastName.equals("")) {

                // Set UI
                nameText.setTextColor(ContextCompat.getColor(activity, R.color.black_C0));
                // Example: first "Ana" and last "Lee" show "Ana Lee"; the true tag marks the row
                // as filled.
                nameText.setText(firstName + " " + lastName);
                nameText.setTag(true);
            }

            // User Id
            if(userId != null && !userId.equals("")) {

                // Set UI
                userIdText.setTextColor(ContextCompat.getColor(activity, R.color.black_C1));
                userIdText.setText(userId);
                userIdText.setTag(true);
            }

            // Organization
            if(departmentName != null && organizationName != null && !departmentName.equals("---") && !organizationName.equals("---") ) {

                // Set UI
                departmentOrgText.setTextColor(ContextCompat.getColor(activity, R.color.black_C0));
                // Shown as department, then " / ", then organization, e.g. "Sales / Head Office".
                departmentOrgText.setText(departmentName + " / " + organizationName);
                departmentOrgText.setTag(true);
            }

            // Load photo
            photoView.setImageResource(R.drawable.xhuman_placeholder_square);
            // The placeholder is set just before so the view shows an image while the loader
            // works. The URL is the app URL, the fixed path and the trimmed account sequence, so
            // an empty sequence ends the URL at the path.
            pictureLoader.displayImage(getApp().getUrl() + "/0a/02/05/0/" + accountSeq.trim(), activity, photoView);

            // UI ENABLED
            if(photoContainer != null) photoContainer.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			e.printStackTrace();
			showExceptionNotice(activity, e, null);
		}
	}

    /**
     * Handles the camera result (2) and the crop result (3) itself. Code 2, whether or not its
     * result is OK, and every other code fall through to pictureChooser.handleActivityResult with
     * photoView; any exception is printed and shown as a notice.
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {

            switch (requestCode) {
                // Camera branch: decodes the captured file at a 1024 bound, rotates it by its EXIF
                // data, and writes it back as JPEG to the same path.
                case 2:  // Take picture from camera

                    // Check result
                    if(resultCode != Activity.RESULT_OK) break;

                    // PICTURE
                    String originalPath = pictureChooser.getPath();

                    // Decode scaled
                    Bitmap croppedBitmap = BitmapUtil.decodeFileScaled(originalPath, 1024);

                    // Rotate image to exact if exif info exists
                    croppedBitmap = BitmapUtil.rotateByExif(originalPath, croppedBitmap);

                    // Flush to file
                    BitmapUtil.saveJpeg(croppedBitmap, originalPath);

                    // This is a break, not a return, so the rewritten file still passes through
                    // handleActivityResult below.
                    break;

                // Crop branch: every path returns early, so handleActivityResult is skipped. The
                // image is scaled to a 200 bound and saved, and then processAndUpload scales and
                // crops it again.
                case 3:  // Crop image by user operation

                    // Check result code
                    if (resultCode != RESULT_OK) return;

                    // Get path
                    String path = pictureChooser.getPath();

                    // Check path
                    if (path == null) return;

                    // Scale down and save
                    Bitmap croppedBitmap2 = BitmapUtil.decodeFileScaled(path, 200);
                    BitmapUtil.saveJpeg(croppedBitmap2, path);

                    // Process and upload temp photo
                    processAndUpload(path);

                    return;
            }

            // Show image centered
            pictureChooser.handleActivityResult(requestCode, resultCode, data, photoView);

        } catch (Exception e) {

            // Show exception
            e.printStackTrace();
            showExceptionNotice(activity, e, null);
        }
    }

    /**
     * Builds a PopupSelect that cannot be cancelled, using the header and body strings. Option 1
     * leads to the camera, option 2 to the gallery, and cancel undoes the receiver suppression.
     */
    private void showPhotoOptions() {

	    // Custom dialog
        PopupSelect alert = null;

        alert = new PopupSelect(
                activity,
                utility.getStringResource(R.string.x030_dialog_header_str),
                utility.getStringResource(R.string.x030_dialog_body_str),
                "", "", "", "", "", "",
                "", "");

        // Take photo from device camera
        alert.setSelect1Listener(new PopupSelect.OnClickListenerSelect1Tv() {
            @Override
            public void onClickSelect1Tv() {

                // Suppress receiver
                suppressReceiver();
                // suppressReceiver runs at once, while the camera start waits 100 ms on the
                // handler; an exception from takePhoto is only printed.
                handler.postDelayed(new Runnable() {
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

        // Pick up photo from gallery
        alert.setSelect2Listener(new PopupSelect.OnClickListenerSelect2Tv() {
            @Override
            public void onClickSelect2Tv() {

                // Suppress receiver
                suppressReceiver();
                // Same sequence as option 1, but it opens the gallery.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            pickPhoto();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 100);
            }
        });

        // Cancel
        alert.setCancelListener(new PopupSelect.OnClickListenerCancelBt() {
            @Override
            public void onClickCancelBt() {
                // The cancel button and the dialog's cancel callback both call unsuppressReceiver,
                // the counterpart of the suppressReceiver call the two options make.
                unsuppressReceiver();
            }
        });

        // On cancel
        alert.setCancelable(false);
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                unsuppressReceiver();
            }
        });

        // Show popup
        alert.show();
    }

    /**
     * Decodes the file at a 200 bound, crops it square, overwrites the file, and stores JPEG bytes
     * in p.photo. A null or empty path, or a null bitmap, leaves photo null, but the request is
     * still enqueued. Any exception shows the common error notice instead, and no request is made.
     */
    private void processAndUpload(String filePath) {

        try {
            // Create parameter
            CallThreadParam p = new CallThreadParam();

            if(filePath != null && !filePath.equals("")) {
                Bitmap photo = BitmapUtil.decodeFileScaled(filePath, 200);
                photo = BitmapUtil.cropToSquare(photo);

                // Flush to file
                BitmapUtil.saveJpeg(photo, filePath);

                // Convert to byte
                if(photo != null) p.photo = utility.bitmapToJpegBytes(photo);
                else p.photo = null;

            } else {
                p.photo = null;
            }

            // "UPDATE_PIC" is the action onQueThreadResult expects to get back.
            startRequest("UPDATE_PIC", p);

        } catch (Exception e) {

            // Error
            showNotice(
                    activity, activity.getResources().getString(R.string.common_error_notice_str),
                    null);

        }
    }

    /**
     * Dismisses any earlier progress dialog and records requestCode for handleServerResult. It
     * then shows a new dialog with cancelListener attached and enqueues a job tagged
     * "X030Activity" with this action, both of which onQueThreadResult checks. Any enqueue
     * exception is ignored.
     */
    private void startRequest(String requestCode, CallThreadParam p) {

		// Dismiss progress
		dismissProgress();

		// Remember request and show progress
		currentRequest = requestCode;
		progressDialog = XProgress.createProgress(
				activity,
				getResources().getString(R.string.common_progress_str),
				"",
				false, true, cancelListener);

		// ---------------------------------------------------------------------------------------
		// Create parameter
		// ---------------------------------------------------------------------------------------
		try {

			// Make thread request info
			XQueThreadInfoObj tReq = new XQueThreadInfoObj();
			tReq.setTargetName("X030Activity");
			tReq.setAction(requestCode);
			tReq.target = this;
			// param carries the CallThreadParam whose photo bytes buildRequest reads.
			tReq.param = p;

			this.queThread.enqueue(tReq);

		} catch (Exception e) {
			// Just ignore
		}
	}

	/**
	 * Looks up the account key by the tb01 session's user id and builds an upload request. The
	 * request carries the user name, the photo hash, the timestamp, the signature value and the
	 * raw photo bytes.
	 */
	public final RequestService01_040m_0 buildRequest(CallThreadParam p) throws Exception {

        // Application
        TransBoxApplication app = (TransBoxApplication) getApplicationContext();

        // Get TB tb01
        TB01App tb01 = app.getTB01App();

        // Try get key from TB tb01
        AccountKey accKey = tb01.getKeyInfo(tb01.getSession().userId);

        // Picture hash
        byte[] hashPhoto =  ShaCrypt.sha256(p.photo);
        // The SHA-256 digest of the JPEG bytes is Base64 encoded; this string goes into the
        // request and into the signed text.
        String hashPhotoBase64 = Base64.toBase64String(hashPhoto);

        // Timestamp
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000); // Unit second

        //////////////////////////////////////////////////////////////////////////////////////////////
        // Make sign information

        // Sign hash(photo hash : timestamp)
        byte[] signHash = ShaCrypt.sha256(
                (hashPhotoBase64 + ";" + timeStamp).getBytes("utf-8"));

        // Sign signHash with my private key
        byte[] sign = RsaEcbOaepWithSha256AndMgf1Padding.encrypt(
                signHash, accKey.getPrivateKey());
        // The text "photoHashBase64;seconds" is UTF-8 encoded and hashed to a 32-byte SHA-256
        // digest. That digest goes with the private key to the RSA class, and its output is Base64
        // encoded. The seconds come from integer division, e.g. 1234567 ms gives "1234".
        String signBase64 = Base64.toBase64String(sign);

        //////////////////////////////////////////////////////////////////////////////////////////////
        // Service request
        RequestService01_040m_0 request = new RequestService01_040m_0(
                ((TransBoxApplication) getApplicationContext()).requireUserName(),
                hashPhotoBase64,
                timeStamp,
                signBase64,
                p.photo
        );

        return request;
	}

	/**
	 * Each failure throws an Exception whose message goes to handleServerResult together with
	 * currentRequest. The message is the client error text, the invalid-result string, or the
	 * server code with a prefix. The finally block dismisses the progress dialog in every case.
	 */
	public void onQueThreadResult(XQueThreadInfoObj t) {

        try {

            // Decide fault type when client error exists
            if (t.getStatus().equals("CLIENT_ERROR")) {
                String message = t.getError().getMessage();
                throw new Exception(message);
            }

            // Check result
            if (!t.getTargetName().equals("X030Activity")
                    || !t.getAction().equals("UPDATE_PIC")) {

                // Invalid result
                String errorString = getResources().getString(R.string.invalid_server_result_str);
                throw new Exception(errorString);

            }

            // Parse result
            RequestService01_040m_0 request = (RequestService01_040m_0) t.result;

            // Check result code
            if (!request.result.isSuccess()) {
                // Example: a result code of 7 gives the message "x1_01_04_0m_0_7".
                String errorString = "x1_01_04_0m_0_" + request.result.code;
                throw new Exception(errorString);
            }

            // Refresh image
            photoView.setImageResource(R.drawable.xhuman_placeholder_square);
            // On success the placeholder is set again and the photo is reloaded from the account
            // photo URL.
            pictureLoader.displayImage(
                    getApp().getUrl() + "/0a/02/05/0/" + utility.nullToEmpty(((TransBoxApplication) getApplicationContext()).getAccountSeq())
                    , activity, photoView);

        } catch (Exception e) {

            e.printStackTrace();

            // Common exception process by Server result
            handleServerResult(activity, "X030Activity", currentRequest, e.getMessage());

        } finally {

			// Dismiss progress
			dismissProgress();

		}
	}

	/**
	 * When the progress dialog is cancelled, dismissProgress is posted 100 ms later; this listener
	 * does not touch the queued job.
	 */
	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			handler.postDelayed(new Runnable() {
				public void run() {
					try {
						dismissProgress();
					} catch (Exception e) {
						// Just ignore ui exception
						e.printStackTrace();
					}
				}
			}, 100);
		}
	};

    /**
     * Calls unlockShow first, ignoring failures. For cameraStorageRequestCode it needs both CAMERA
     * and WRITE_EXTERNAL_STORAGE to retry takePhoto; for storageRequestCode only storage is needed
     * to retry pickPhoto; any other code goes to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Service restart when camera/gallery mode
        try {
            getApp().getEasyBox().unlockShow();
        } catch (Exception e) {
            // Nothing
        }

        try {
            getApp().getEasyBox().unlockShow();
        } catch (Exception e) {
            // Nothing
        }

		///////////////////////////////////////////////////////////////////////////////////////////////
        if(cameraStorageRequestCode == requestCode) {

            ////////////////////////////////////////////////////////////////////////////////////////////
            // Check camera permission
            boolean cameraPermission = false;
            if ( ContextCompat.checkSelfPermission(
                    activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED ) {
                cameraPermission = true;
            }

            // Check storage permission
            boolean storagePermission = false;
            if ( ContextCompat.checkSelfPermission(
                    activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
                storagePermission = true;
            }

            // No more permission problem !
            if(cameraPermission == true && storagePermission == true) {
                // Both permissions are granted now, so the capture is retried directly.
                takePhoto();

		    // User was denied permission
            } else {

                // 1. Camera denial check flags
                boolean cameraDenied = false;
                // For each requested permission: if a rationale should be shown, it counts as
                // denied. If no rationale is due and the permission is still not granted, it
                // counts as denied forever while cameraRationaleShown is false, and as denied
                // otherwise.
                boolean cameraDeniedForever = false;

                // 2. Storage denial check flags
                boolean storageDenied = false;
                boolean storageDeniedForever = false;

                // Execute check
                for( String permission : permissions ) {

                    // Camera
                    if(permission != null && permission.equals(Manifest.permission.CAMERA)) {
                        // User has previously denied this permission
                        if ( ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            cameraDenied = true;

                        // User has denied permission and checked Never ask again
                        } else {

                            // Permission is granted
                            if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                                // Nothing
                            } else {
                                // Show setup menu dialog
                                if(cameraRationaleShown == false) cameraDeniedForever = true;
                                else cameraDenied = true;
                            }
                        }
                    }

                    // Storage
                    if(permission != null && permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // User has previously denied this permission
                        if ( ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            storageDenied = true;

                        // User has denied permission and checked Never ask again
                        } else {

                            // Permission is granted
                            if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                                // Nothing
                            } else {
                                // Show setup menu dialog
                                if(cameraRationaleShown == false) storageDeniedForever = true;
                                else storageDenied = true;
                            }
                        }
                    }
                }

                // Show setup dialog
                if(cameraDenied && storageDenied) {
                    // Plain denials are checked first, and each one shows a notice and returns
                    // before the denied-forever checks; e.g. camera denied with storage denied
                    // forever shows only the camera notice.
                    showNotice(
                            this,
                            getResources().getString(R.string.permission_deny_str_000),
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Nothing
                                }
                            }
                    );
                    return;
                }

                // Show setup dialog
                if(cameraDenied && !storageDenied) {
                    showNotice(
                            this,
                            getResources().getString(R.string.permission_deny_str_003),
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Nothing
                                }
                            }
                    );
                    return;
                }

                // Show setup dialog
                if(!cameraDenied && storageDenied) {
                    showNotice(
                            this,
                            getResources().getString(R.string.permission_deny_str_006),
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Nothing
                                }
                            }
                    );
                    return;
                }

                // Setup permission
                if(cameraDeniedForever && storageDeniedForever) {
                    // Reached only when neither permission is plainly denied; the question text
                    // names which one is denied forever, and if neither is, nothing is shown.
                    showOptionalPermissionQuestion(
                            getResources().getString(R.string.permission_deny_str_009)
                    );
                } else if(cameraDeniedForever && !storageDeniedForever) {
                    showOptionalPermissionQuestion(
                            getResources().getString(R.string.permission_deny_str_012)
                    );
                } else if(!cameraDeniedForever && storageDeniedForever) {
                    showOptionalPermissionQuestion(
                            getResources().getString(R.string.permission_deny_str_015)
                    );
                }
            }

        ///////////////////////////////////////////////////////////////////////////////////////////////
		} else if(storageRequestCode == requestCode) {

            ////////////////////////////////////////////////////////////////////////////////////////////
            // Check storage permission
            boolean storagePermission = false;
            if ( ContextCompat.checkSelfPermission(
                    activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
                storagePermission = true;
            }

            // No more permission problem !
            if(storagePermission == true) {
                // Storage is granted now, so the gallery pick is retried.
                pickPhoto();

            // User was denied permission
            } else {

                // Storage denial check flags
                boolean storageDenied = false;
                // Uses the same classification as the camera branch, with the same
                // cameraRationaleShown flag deciding between denied and denied forever.
                boolean storageDeniedForever = false;

                // Execute check
                for( String permission : permissions ) {

                    // Storage
                    if(permission != null && permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // User has previously denied this permission
                        if ( ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            storageDenied = true;

                            // User has denied permission and checked Never ask again
                        } else {

                            // Permission is granted
                            if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                                // Nothing
                            } else {
                                // Show setup menu dialog
                                if(cameraRationaleShown == false) storageDeniedForever = true;
                                else storageDenied = true;
                            }
                        }
                    }
                }

                // Show setup dialog
                if(storageDenied) {
                    // A plain denial shows this notice and returns; only otherwise does a forever
                    // denial lead to the permission question.
                    showNotice(
                            this,
                            getResources().getString(R.string.permission_deny_str_004),
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Nothing
                                }
                            }
                    );
                    return;
                }

                // Setup permission
                if(storageDeniedForever) {
                    showOptionalPermissionQuestion(
                            getResources().getString(R.string.permission_deny_str_017)
                    );
                }
            }

        ///////////////////////////////////////////////////////////////////////////////////////////////
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Carries the square photo's JPEG bytes from processAndUpload to buildRequest; null when no
     * bitmap came out of decoding.
     */
    public class CallThreadParam {
        public byte[] photo;
    }

}
