/*
 * Lets the user pick one photo from the camera or the gallery, shows a scaled copy, and sends it
 * as a box work request whose settings come from the application object: lock type, life end,
 * anti-camera flag, selected apps and contacts. onCreate binds the views, fills the status bar
 * through updateStatusViews and the login or agreement area through refreshAgreementState, then
 * opens the camera/gallery chooser 200 ms later unless the activity is being rebuilt from saved
 * state. Before opening the camera, gallery, login, auth, FAQ or banner screens, the code stores
 * the current photo path and the list of camera copies in the static
 * TransBoxApplication.boxPassword and boxIdList, and a recreated activity reads them back; finish
 * and back clear them. Camera, gallery, login, auth and work results all return through
 * onActivityResult, keyed by request code, and a pick that ends without a photo closes the screen.
 */
package com.zalriza.dkp.al.android;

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
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.picone.PictureChoose;
import com.zalriza.dkp.al.android.common.popup.PopupSelect;
import com.zalriza.dkp.al.android.sc00a.AuthSetActivity;
import com.zalriza.dkp.al.android.transboxwork.Work00HWorkerParam;
import com.zalriza.dkp.al.android.util.BitmapUtil;
import com.zalriza.dkp.al.android.util.FileUtil;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.work.result.Work00HResult;
import com.zalriza.dkp.al.android.work.result.Work00IResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SC026CHATActivity extends BasicAppCompatActivity {

	/**
	 * Kept so that anonymous listeners can reach the activity for resources and use it as the
	 * context for permission checks.
	 */
	private Activity activity = this;
	private Utility utility = null;
	private ImageView statusIcon = null;
	private TextView titleText = null;
	private TextView periodText = null;
	private TextView flagText = null;
	private TextView noticeText = null;
	private TextView actionText = null;
	/**
	 * Created during construction, so it posts to the main looper; it drives every delayed step:
	 * the 200 ms first chooser, the 100 ms camera or gallery launch, the 500 ms finish-if-no-photo
	 * checks and the 1 s relaunch after a permission grant.
	 */
	private Handler handler = new Handler();
	/**
	 * Owns the target file for camera output and gallery copies; its getPath is where results are
	 * written, and onDestroy deletes that file when the activity finishes.
	 */
	PictureChoose pictureChooser = null;
	/**
	 * Becomes true only once a picture has been decoded into pictureView; the send button,
	 * finishIfNoPhoto and restoreImage all depend on it.
	 */
	private boolean hasPicture = false;
	private LinearLayout statusBar = null;
	private RelativeLayout loadingLayout = null;
	private RelativeLayout resultLayout = null;
	/**
	 * Camera copies made by utility.copyToPhotoFile; onDestroy deletes each entry when finishing.
	 * Gallery picks are not added here. The list is saved under the key "mShouldDeleteFilePaths"
	 * and also travels through the static boxIdList.
	 */
	private ArrayList<String> photoFilePaths = new ArrayList<String>();


	//agree layout
	private RelativeLayout agreeLayout = null;
	private CheckBox agreeCheckBox = null;
	private ImageView bannerImage = null;
	private TextView agreeText = null;
	private ImageView arrowImage = null;

	//login layout
	private RelativeLayout loginLayout = null;
	private TextView loginText = null;


	private String userName = "";
	private String installSeq = "";
	private String userEmail = "";
	private String agreementText = "";
	/**
	 * Mirrors the stored default-check setting and tracks the checkbox state that the click
	 * handler toggles.
	 */
	private boolean agreed = false;
	/**
	 * Mirrors the stored first-check flag; when it is true and agreed is false, the box is checked
	 * automatically once and the flag is cleared.
	 */
	private boolean defaultAgree = true;

	//hidden layout
	private RelativeLayout hiddenLayoutA = null;
	private LinearLayout hiddenLayoutB = null;

	//변수
	private ImageView pictureView;


	/**
	 * Path of the photo that submitWork sends. For a gallery pick it is the chooser file; for a
	 * camera shot it is the copy returned by copyToPhotoFile.
	 */
	private String photoFilePath;
	//====================================
	// 상태복원!
	//====================================
	// 변수
	private List<String> uidList = null;
	/**
	 * True when onCreate received a saved Bundle. The delayed first-chooser check or the next
	 * showSelectPopup call consumes it, so a recreated screen does not pop the chooser again.
	 */
	boolean restoredFromState = false;
	private int currentStep = 1;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The photo path and the deletion list survive recreation through the Bundle; exceptions
		// are printed and swallowed so saving state never aborts.
		try {
			outState.putString("photoFilePath", photoFilePath);
			outState.putStringArrayList("mShouldDeleteFilePaths", photoFilePaths);
			super.onSaveInstanceState(outState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads back what onSaveInstanceState wrote; further down, the same two fields are
		// replaced by the static stash in TransBoxApplication.
		if (savedInstanceState != null) {
			restoredFromState = true;
			try {
				photoFilePath = savedInstanceState.getString("photoFilePath");
				photoFilePaths = savedInstanceState.getStringArrayList("mShouldDeleteFilePaths");
			}catch (Exception e){
				e.printStackTrace();
			}
		} else {
			restoredFromState = false;
		}

		finishWhenHomePressed();

		setContentView(R.layout.activity_sc026chat);
		utility = new Utility(this);
		Intent secondIntent = getIntent();
		// The extra may be absent, leaving uidList null; submitWork checks for null before using
		// it.
		uidList = secondIntent.getStringArrayListExtra("UIDLIST");

		// button
		ImageButton homeBt = (ImageButton) findViewById(R.id.ButtonHome);
		ImageButton closeBt = (ImageButton) findViewById(R.id.ButtonClose);

		//>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
		// hidden layout - section A
		//>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
		hiddenLayoutA = (RelativeLayout) findViewById(R.id.layoutHiddenA);
		hiddenLayoutA.setVisibility(View.GONE);

		// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
		// hidden layout - section B
		// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
		hiddenLayoutB = (LinearLayout) findViewById(R.id.layoutHiddenB);
		hiddenLayoutB.setVisibility(View.GONE);

		//>>>>>>>>>>>>>>>>>>>>>>>
		// upper layout
		//>>>>>>>>>>>>>>>>>>>>>>>
		// [Status]
		statusIcon = (ImageView) findViewById(R.id.imageViewStatusImg);
		titleText = (TextView) findViewById(R.id.textViewStatusTypeTitle);
		periodText = (TextView) findViewById(R.id.textViewStatusPeriod);
		flagText = (TextView) findViewById(R.id.textViewStatusFlag);

		// [Unlock]
		noticeText = (TextView) findViewById(R.id.textViewNotice);
		noticeText.setVisibility(View.GONE);

		// >>>>>>>>>>>>>>>>>>>>>>>
		// agree layout
		// >>>>>>>>>>>>>>>>>>>>>>>
		agreeLayout = (RelativeLayout) findViewById(R.id.agree_layout);
		agreeCheckBox = (CheckBox) findViewById(R.id.agree_checkbox);
		agreeText = (TextView) findViewById(R.id.agree_textview);
		arrowImage = (ImageView) findViewById(R.id.arrow_image);

		loginLayout = (RelativeLayout) findViewById(R.id.login_layout);
		loginText = (TextView) findViewById(R.id.login_text);
		bannerImage = (ImageView) findViewById(R.id.banner_image);

		// Must run after the login and agreement views are bound, because it sets their
		// visibility, text and listeners.
		refreshAgreementState(); //get settings data & toggle on, off

		//>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
		// 이미지
		// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
		// image
		pictureView = (ImageView) findViewById(R.id.imageViewPicture);

		// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
		// button
		// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
		Button pictureSelectBt = (Button) findViewById(R.id.buttonSelectPicture);
		Button sendBt = (Button) findViewById(R.id.buttonSend);
		Button authBt = (Button) findViewById(R.id.buttonAuth);

		actionText = (TextView) findViewById(R.id.textViewSettingTitle);
		actionText.setVisibility(View.INVISIBLE);


		// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
		// status
		// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
		statusBar = (LinearLayout) findViewById(R.id.linearLayoutStatusBar);

		// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
		// result
		// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
		loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
		loadingLayout.setVisibility(View.GONE);

		resultLayout = (RelativeLayout) findViewById(R.id.layoutResult);
		resultLayout.setVisibility(View.GONE);


		// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
		// listener
		// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
		homeBt.setVisibility(View.INVISIBLE);
		// Clears the static stash and then closes; the overridden finish clears it again and turns
		// off the transition animation.
		closeBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					TransBoxApplication.boxPassword = "";
					TransBoxApplication.boxIdList = null;
				} catch (Exception e) {
				}

				finish();
			}
		});

		pictureSelectBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectPopup();
			}
		});

		sendBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends only when a picture is loaded; otherwise hasPhoto shows a toast and
				// nothing is sent.
				if (hasPhoto()) {
					submitWork();
				}
			}
		});

		authBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Stores the paths before leaving, so a recreated activity can restore them.
					// Request 9999 comes back to onActivityResult, which redraws the status views
					// on RESULT_OK.
					TransBoxApplication.boxPassword = photoFilePath;
					TransBoxApplication.boxIdList = photoFilePaths;
				} catch (Exception e) {
				}

				Intent intent = new Intent(SC026CHATActivity.this, AuthSetActivity.class);
				startActivityForResult(intent, 9999);
			}
		});


		// Runs after statusIcon, titleText, periodText, flagText, actionText and utility are set,
		// all of which it uses.
		updateStatusViews();
		// Must exist before the chooser can open, because launchCamera, launchGalleryPicker and
		// the result cases 1 and 2 all read its path or output URI.
		pictureChooser = new PictureChoose(this);

		// On recreation the photo path and list come from the static stash written before leaving,
		// the thumbnail is redrawn and the loading layout is shown. On a fresh start the stash is
		// cleared, so values left from an earlier visit are not reused.
		if (savedInstanceState != null) {
			try {
				photoFilePath = TransBoxApplication.boxPassword;
				photoFilePaths = TransBoxApplication.boxIdList;
			} catch (Exception e) {
			}

			try {
				restoreImage();
			} catch (Exception e) {
			}
			loadingLayout.setVisibility(View.VISIBLE);
		} else if (savedInstanceState == null) {
			try {
				TransBoxApplication.boxPassword = "";
				TransBoxApplication.boxIdList = null;
			} catch (Exception e) {
			}

		}
		// On a fresh start the chooser opens 200 ms after creation. When restored, the flag is
		// cleared here instead, so a later tap on the picture button reaches the popup normally.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (restoredFromState) {
					restoredFromState = false;
				} else {
					try {
						showSelectPopup();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, 200);
	}
	/**
	 * Reads six stored values from the application and switches the area between login mode and
	 * agreement mode, wiring the matching listeners and checkbox colours. It runs from onCreate
	 * and again after the login screen (request 11) returns RESULT_OK.
	 */
	private void refreshAgreementState(){
		userName = ((TransBoxApplication)getApplicationContext()).getHc03Seq();
		installSeq = ((TransBoxApplication)getApplicationContext()).getHcUserInstallSeq();
		userEmail = ((TransBoxApplication)getApplicationContext()).getHcCataContent();
		agreementText = ((TransBoxApplication)getApplicationContext()).getHcUserName();
		agreed =  ((TransBoxApplication)getApplicationContext()).getHcDefaultChk();
		defaultAgree =  ((TransBoxApplication)getApplicationContext()).getHcFirstChk();

		// Login mode is chosen when any of the three values is exactly the empty string; a null
		// value does not trigger it. Example: installSeq "" with the others non-empty selects
		// login mode.
		if (((userName != null && userName.equals("")) || (installSeq != null && installSeq.equals(""))
				|| (agreementText != null && agreementText.equals("")))) {

			//set login layout visible
			loginLayout.setVisibility(View.VISIBLE);
			loginLayout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					openNextScreen();
				}
			});
			loginText.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					openNextScreen();
				}
			});

			// In login mode the checkbox is unchecked, disabled and greyed out, and the stored
			// default check is forced to false, so agreement starts unchecked after a later login.
			agreeLayout.setVisibility(View.GONE);
			agreeLayout.setOnClickListener(null);
			agreeCheckBox.setChecked(false);
			// The tag holds a colour resource id and serves as the checked marker: C09_2452F9
			// means checked and C04_949494 means unchecked; the click handler reads it back.
			agreeCheckBox.setTag(R.color.C04_949494);
			agreeCheckBox.setEnabled(false);
			agreeCheckBox.setText(agreeCheckBox.getText());
			agreeCheckBox.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.C04_949494));
			((TransBoxApplication)getApplicationContext()).saveHcDefaultChk(false);


			bannerImage.setBackgroundResource(R.drawable.banner_basic);
			bannerImage.setOnClickListener(null);


			agreeText.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.C04_949494));
			agreeText.setText("");

		} else {
			loginLayout.setVisibility(View.GONE);
			loginLayout.setOnClickListener(null);
			loginText.setOnClickListener(null);

			// Agreement mode: the layout and arrow both lead to the same next screen used for
			// login.
			agreeLayout.setVisibility(View.VISIBLE);
			agreeLayout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					openNextScreen();
				}
			});
			arrowImage.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					openNextScreen();
				}
			});

			agreeCheckBox.setEnabled(true);
			// The label is a resource string with the stored email in parentheses on a second
			// line.
			agreeCheckBox.setText(activity.getResources().getString(R.string.sc026step1_txt9) + "\n" + "(" + userEmail + ")");
			// Every click clears the stored first-check flag, so the one-time automatic check
			// below never applies again. The new state comes from the tag, not from the CheckBox
			// itself: a blue tag unchecks; any other tag checks; no tag unchecks. Each branch also
			// saves the default-check setting and recolours both texts.
			agreeCheckBox.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					((TransBoxApplication)getApplicationContext()).saveHcFirstChk(false);
					if(agreeCheckBox.getTag() != null){
						if((int) agreeCheckBox.getTag() ==R.color.C09_2452F9){
							agreed = false;
							agreeCheckBox.setChecked(false);
							agreeCheckBox.setTag(R.color.C04_949494);
							agreeCheckBox.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.C16_595959));
							((TransBoxApplication)getApplicationContext()).saveHcDefaultChk(false);
							agreeText.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.C04_949494));
						}else{
							agreed = true;
							agreeCheckBox.setChecked(true);
							agreeCheckBox.setTag(R.color.C09_2452F9);
							agreeCheckBox.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.C09_2452F9));
							((TransBoxApplication)getApplicationContext()).saveHcDefaultChk(true);
							agreeText.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.C09_2452F9));
						}
					}else{
						agreed = false;
						agreeCheckBox.setChecked(false);
						agreeCheckBox.setTag(R.color.C04_949494);
						agreeCheckBox.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.C16_595959));
						((TransBoxApplication)getApplicationContext()).saveHcDefaultChk(false);
						agreeText.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.C04_949494));
					}

				}
			});

			// Sets the initial state from the stored values: agreed shows the box checked;
			// otherwise defaultAgree decides.
			if(agreed){
				agreeCheckBox.setChecked(true);
				agreeCheckBox.setTag(R.color.C09_2452F9);
				agreeCheckBox.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.C09_2452F9));
				agreeText.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.C09_2452F9));
			}else{
				// Saves first-check false and default-check true, so the next refresh takes the
				// agreed branch and this automatic check happens only once.
				if(defaultAgree){
					((TransBoxApplication)getApplicationContext()).saveHcFirstChk(false);
					((TransBoxApplication)getApplicationContext()).saveHcDefaultChk(true);

					agreed = true;
					agreeCheckBox.setChecked(true);
					agreeCheckBox.setTag(R.color.C09_2452F9);
					agreeCheckBox.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.C09_2452F9));
					agreeText.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.C09_2452F9));
				}else{
					agreeCheckBox.setChecked(false);
					agreeCheckBox.setTag(R.color.C04_949494);
					agreeCheckBox.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.C16_595959));
					agreeText.setTextColor(((TransBoxApplication)getApplicationContext()).getResources().getColor(R.color.C04_949494));
				}
			}

			try {
				// Loads the banner for installSeq; any failure is ignored, leaving the banner
				// already in the layout.
				TransBoxUtil.loadBoxImageFromActivity(SC026CHATActivity.this, installSeq, bannerImage);
			} catch (Exception e) {
			}
			// The banner stores the paths and opens SC00RActivity with the install sequence,
			// clearing activities above it if it is already on the stack.
			bannerImage.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						TransBoxApplication.boxPassword = photoFilePath;
						TransBoxApplication.boxIdList = photoFilePaths;
					} catch (Exception e) {}

					Intent intent = new Intent(activity, SC00RActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("INTENT_EXTRA_KEY_INSTALL_SEQ", installSeq);
					startActivity(intent);
				}
			});

			// Shows the value read from getHcUserName as the agreement text.
			agreeText.setText(agreementText);
		}
	}

	/**
	 * Stores the paths and opens SC027Activity with request 11; on RESULT_OK, onActivityResult
	 * reruns refreshAgreementState, so the area can move between login and agreement mode.
	 */
	private void openNextScreen() {

		Intent intent = null;
		try {
			TransBoxApplication.boxPassword = photoFilePath;
			TransBoxApplication.boxIdList = photoFilePaths;

		} catch (Exception e) {
		}

		intent = new Intent(this, SC027Activity.class);
		startActivityForResult(intent, 11);
	}

	@Override
	protected void onDestroy() {
		// Defaults to true, so if isFinishing throws, the cleanup below still runs.
		boolean isFinishing = true;
		try {
			isFinishing = this.isFinishing();
		} catch (Exception ignored) {
		}

		// Cleanup runs only when finishing, not when the system destroys the activity for
		// recreation, so the stash and files survive a rebuild.
		if (isFinishing) {
			try {
				TransBoxApplication.boxPassword = "";
				TransBoxApplication.boxIdList = null;

			} catch (Exception e) {
			}

			// Deletes the chooser file, which held either the gallery copy or the camera output.
			try {
				if (pictureChooser != null) {
					utility.deleteFile(pictureChooser.getPath());
				}
			} catch (Exception e) {
			}
			try {
				// Deletes each camera copy; a null list throws inside the try and the remaining
				// deletions are skipped.
				for (int i = 0; i < photoFilePaths.size(); i++) {
					utility.deleteFile(photoFilePaths.get(i));
				}
			} catch (Exception e) {
			}
		}

		super.onDestroy();
	}

	/**
	 * Opens the FAQ screen from the lock type 2 status text, with seq "7" for "ko" and "11" for
	 * any other language, after storing the paths.
	 */
	private void openFaqPrimary() {
		try {
			TransBoxApplication.boxPassword = photoFilePath;
			TransBoxApplication.boxIdList = photoFilePaths;

		} catch (Exception e) {
		}

		Intent intent = new Intent(this, SC00TActivity.class).addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (utility.getAppLanguage().equals("ko")) {
			intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "7");
		} else if (utility.getAppLanguage().equals("en")) {
			intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "11");
		} else {
			intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "11");
		}
		startActivity(intent);
	}

	/**
	 * Same as openFaqPrimary but reached from the lock type 1 status text, with seq "6" for "ko"
	 * and "10" otherwise.
	 */
	private void openFaqSecondary() {
		try {
			TransBoxApplication.boxPassword = photoFilePath;
			TransBoxApplication.boxIdList = photoFilePaths;

		} catch (Exception e) {
		}

		Intent intent = new Intent(this, SC00TActivity.class).addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (utility.getAppLanguage().equals("ko")) {
			intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "6");
		} else if (utility.getAppLanguage().equals("en")) {
			intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "10");
		} else {
			intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "10");
		}
		startActivity(intent);
	}

	/**
	 * Called after a cancelled pick or an unknown result; it closes the screen only when no photo
	 * has been loaded, so an earlier photo keeps the screen open.
	 */
	private void finishIfNoPhoto() {
		if (!hasPicture) {
			finish();
		}
	}

	/**
	 * Every close path clears the static stash here, and the zero transition turns off the exit
	 * animation.
	 */
	public void finish() {
		try {
			TransBoxApplication.boxPassword = "";
			TransBoxApplication.boxIdList = null;

		} catch (Exception e) {
		}

		super.finish();
		overridePendingTransition(0, 0);
	}
	public void onBackPressed() {
		try {
			TransBoxApplication.boxPassword = "";
			TransBoxApplication.boxIdList = null;

		} catch (Exception e) {
		}

		// super.onBackPressed normally closes the activity through the overridden finish; the
		// explicit finish afterwards again clears the stash.
		super.onBackPressed();
		finish();
	}
	/**
	 * Dispatches by request code: 1 gallery, 2 camera, 11 login screen, 9999 auth screen,
	 * 10011/10012 work results, and anything else checks for a missing photo. Any exception, such
	 * as null data, is printed and the screen stays as it is.
	 */
	@Override
	protected final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			switch (requestCode) {

				case 1:
					if (resultCode == Activity.RESULT_OK) {
						loadingLayout.setVisibility(View.VISIBLE);
						// Resolves the picked item to a file path and copies it into the chooser
						// file, so the scaling and rotation below never touch the original.
						String srcPhotoFilePath = getPathFromUri(data.getData());
						String path = pictureChooser.getPath();
						// 파일 원본으로 부터 복사하기
						FileUtil.copyFile(new File(srcPhotoFilePath), new File(path));
						// Decodes with 1000 as the size limit, rotates by the EXIF orientation and
						// rewrites the file as JPEG in place; a second decode with 300 gives the
						// thumbnail.
						Bitmap photo = BitmapUtil.decodeFileScaled(path, 1000);
						photo = BitmapUtil.rotateByExif(path, photo);
						BitmapUtil.saveJpeg(photo, path);

						if (path != null && !path.equals("")) {
							photoFilePath = path;
							photo = BitmapUtil.decodeFileScaled(photoFilePath, 300);
							pictureView.setImageBitmap(photo);
							hasPicture = true;
						} else {
							hasPicture = false;
						}
					} else {
						// A cancelled gallery pick closes the screen after 500 ms if no earlier
						// photo exists.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									finishIfNoPhoto();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 500);
					}
					break;
				case 2:
					if (resultCode == Activity.RESULT_OK) {
						loadingLayout.setVisibility(View.VISIBLE);
						// The camera wrote into this path through EXTRA_OUTPUT in launchCamera.
						String path = pictureChooser.getPath();
						if (path != null && !path.equals("")) {
							Bitmap photo = BitmapUtil.decodeFileScaled(path, 1000);
							photo = BitmapUtil.rotateByExif(path, photo);
							BitmapUtil.saveJpeg(photo, path);
							// The normalised shot is copied; the copy becomes the photo to send
							// and is listed for deletion. If the copy returns null, photoFilePath
							// keeps its previous value and that is what gets decoded.
							File photoFile = utility.copyToPhotoFile(path);
							if (photoFile != null) {
								photoFilePath = photoFile.getPath();
								photoFilePaths.add(photoFile.getPath());
							}
							photo = BitmapUtil.decodeFileScaled(photoFilePath, 300);
							pictureView.setImageBitmap(photo);
							hasPicture = true;
						} else {
							hasPicture = false;
						}
					} else {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									finishIfNoPhoto();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 500);
					}
					break;
				case 11:
					// Result of the login/next screen; on RESULT_OK the agreement area is rebuilt
					// from the newly stored values.
					loadingLayout.setVisibility(View.VISIBLE);
					if (Activity.RESULT_OK == resultCode) {
						refreshAgreementState();
					}
					break;
				case 9999:
					// Result of AuthSetActivity; on RESULT_OK the lock type, period and flag texts
					// are redrawn.
					loadingLayout.setVisibility(View.VISIBLE);
					if (Activity.RESULT_OK == resultCode) {
						updateStatusViews();
					}
					break;

				case 10011:
				case 10012:
					switch (resultCode) {
						case RESULT_OK: {

							resultLayout.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.VISIBLE);
							// Request 10011 (lock type 2) is parsed with Work00HResult and 10012
							// (lock type 1) with Work00IResult; both give a message, an install
							// sequence and a user name.
							String stringResultValue = data.getStringExtra("KEY_STRING_RESULT");
							String message = "";
							String installSeq = "";
							String userName = "";

							switch (requestCode) {
								case 10011: {
									Work00HResult result = new Work00HResult(stringResultValue);
									message = result.getA();
									result.getB();
									result.getC();
									installSeq = result.getD();
									userName = result.getE();
									break;
								}

								case 10012: {
									Work00IResult result = new Work00IResult(stringResultValue);
									message = result.getA();
									result.getB();
									result.getC();
									installSeq = result.getD();
									userName = result.getE();
									break;
								}
							}

							// The install sequence is saved unless it is null or "0", and the user
							// name unless it is null or empty; refreshAgreementState reads these
							// values next time.
							if (installSeq != null && !installSeq.equals("0")) {
								((TransBoxApplication)this.getApplicationContext()).saveHcUserInstallSeq(installSeq);
							}

							if (userName != null &&  !userName.equals("")) {
								((TransBoxApplication)this.getApplicationContext()).saveHcUserName(userName);
							}

							if (message != null) {

								String toastText = "";

								// A message of 25 or more characters is split: characters 0–22, a
								// line break, then index 24 to the end. Example: a 30-character
								// message gives 23 characters, a newline and the last 6; index 23
								// is left out. Shorter messages follow the header unchanged.
								if (message != null && message.length() >= 25) {
									toastText = activity.getResources().getString(R.string.sc026step1_txt3)
											+ "\n"
											+ message.substring(0,23) + "\n" + message.substring(24,message.length());
								}else{
									toastText = activity.getResources().getString(R.string.sc026step1_txt3)
											+ "\n" + message;
								}

								// The text goes back to the caller as the "tbcode" extra with
								// RESULT_OK.
								Intent resultIntent = new Intent();
								resultIntent.putExtra("tbcode",toastText);
								setResult(RESULT_OK,resultIntent);
							}

							// The screen closes after any successful work result, even when no
							// message was returned and no result was set.
							finish();
							break;
						}
						// Result codes 1 and 2 from the work request leave the screen open with no
						// change.
						case 1:
							return;

						case 2:
							return;
					}
					break;

				default:
					// Unknown request codes close the screen after 500 ms if no photo is loaded.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								finishIfNoPhoto();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 500);
					break;
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Fills the status bar from the stored lock type, life end and anti-camera flag. Lock type 1
	 * shows the grey icon and the secondary FAQ link; type 2 shows the blue icon and the primary
	 * FAQ link.
	 */
	private void updateStatusViews() {
		// Clears the old listener first, so a change of lock type never leaves the previous FAQ
		// target attached; an unknown type leaves icon, bar and title untouched and the text
		// without a listener.
		actionText.setOnClickListener(null);

		switch (getTransBoxApplicationContext().getLastBoxLockType()) {
			case 1: {
				statusIcon.setImageResource(R.drawable.ico_locked_n);
				statusBar.setBackgroundColor(ContextCompat.getColor(this, R.color.C04_949494_70));
				utility.setHtmlTextFromResource(titleText,R.string.sc02tp6_txt1);
				utility.setHtmlText(actionText, getResources().getString(R.string.sc0udp1_txt20));
				actionText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openFaqSecondary();
					}
				});
				break;
			}

			case 2: {
				statusIcon.setImageResource(R.drawable.ico_locked_f);
				statusBar.setBackgroundColor(ContextCompat.getColor(this, R.color.C09_2452F9));
				utility.setHtmlTextFromResource(titleText, R.string.sc02tp7_txt2);
				utility.setHtmlText(actionText, getResources().getString(R.string.sc0udp1_txt19));
				actionText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openFaqPrimary();
					}
				});
				break;
			}
		}

		//---------------------------------------------------------------
		// period
		//---------------------------------------------------------------
		String lifeEnd = getTransBoxApplicationContext().getLastLifeEnd();

		// The period template is passed to replaceReservedMarkOnce with a label chosen by lifeEnd.
		// "MANUAL", unrecognised values and null all use txt14; for example "1WEEK" uses txt11.
		String periodStatus = getResources().getString(R.string.sc02dp1_txt2);
		if (lifeEnd != null) {
			if (lifeEnd.equals("MANUAL")) {
				String period = replaceReservedMarkOnce(periodStatus,getResources().getString(R.string.sc02dp1_txt14));
				utility.setHtmlText(periodText, period);
			} else if (lifeEnd.equals("1YEAR")) {
				String period = replaceReservedMarkOnce(periodStatus, getResources().getString(R.string.sc02dp1_txt12));
				utility.setHtmlText(periodText, period);

			} else if (lifeEnd.equals("1MONTH")) {
				String period = replaceReservedMarkOnce(periodStatus, getResources().getString(R.string.sc02dp1_txt10));
				utility.setHtmlText(periodText, period);
			} else if (lifeEnd.equals("1WEEK")) {
				String period = replaceReservedMarkOnce(periodStatus, getResources().getString(R.string.sc02dp1_txt11));
				utility.setHtmlText(periodText, period);
			} else if (lifeEnd.equals("1DAY")) {
				String period = replaceReservedMarkOnce(periodStatus, getResources().getString(R.string.sc02dp1_txt8));
				utility.setHtmlText(periodText, period);
			} else if (lifeEnd.equals("1HOUR")) {
				String period = replaceReservedMarkOnce(periodStatus, getResources().getString(R.string.sc02dp1_txt9));
				utility.setHtmlText(periodText, period);
			} else if (lifeEnd.equals("10MIN")) {
				String period = replaceReservedMarkOnce(periodStatus, getResources().getString(R.string.sc02dp1_txt7));
				utility.setHtmlText(periodText, period);
			} else if (lifeEnd.equals("SOON")) {
				String period = replaceReservedMarkOnce(periodStatus,getResources().getString(R.string.sc02dp1_txt15));
				utility.setHtmlText(periodText, period);
			} else {
				String period = replaceReservedMarkOnce(periodStatus, getResources().getString(R.string.sc02dp1_txt14));
				utility.setHtmlText(periodText, period);
			}
		} else {
			String period = replaceReservedMarkOnce(periodStatus, getResources().getString(R.string.sc02dp1_txt14));
			utility.setHtmlText(periodText, period);
		}

		//---------------------------------------------------------------
		// flag
		//---------------------------------------------------------------
		String antiCamera = getTransBoxApplicationContext().getAntiCamera();
		// "Y" selects txt2_1; "N", any other value and null all select txt2_2.
		if (antiCamera != null) {
			if (antiCamera.equals("Y")) {
				String flag = getResources().getString(R.string.sc02dp2_txt2_1);
				utility.setHtmlText(flagText, flag);
			} else if (antiCamera.equals("N")) {
				String flag = getResources().getString(R.string.sc02dp2_txt2_2);
				utility.setHtmlText(flagText, flag);
			} else {
				String flag = getResources().getString(R.string.sc02dp2_txt2_2);
				utility.setHtmlText(flagText, flag);
			}
		} else {
			String flag = getResources().getString(R.string.sc02dp2_txt2_2);
			utility.setHtmlText(flagText, flag);
		}
	}


	/**
	 * Returns true with a picture loaded; otherwise shows a centred toast and returns false.
	 */
	private boolean hasPhoto() {
		if (!hasPicture) {
			utility.showShortCenteredToast(utility.getStringResource(R.string.sc04f_txt8));
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Builds one Work00HWorkerParam from the current photo and the stored settings, then starts
	 * the work with a request code chosen by the lock type; the codes match the 10011/10012 branch
	 * of onActivityResult.
	 */
	private final void submitWork() {
		String stringLimited = "";

		//>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
		// 제목 & 설명 제한 100 글자
		//>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
		int limitedMaxSize = 100 ;
		if(limitedMaxSize <  stringLimited.length()){
			stringLimited = stringLimited.substring(0,limitedMaxSize);
		}

		Work00HWorkerParam workParam = new Work00HWorkerParam();
		boolean useBasicKey = true;
		String useBasicKeyValue = "";
		if (useBasicKey) {
			// modeType is sent as "Y" because useBasicKey is true.
			useBasicKeyValue = "Y";
		} else {
			useBasicKeyValue = "N";
		}

		workParam.modeType = useBasicKeyValue;
		workParam.title = "";
		workParam.summary = "";
		workParam.body = stringLimited;
		// Exactly one image, the current photoFilePath, is attached.
		workParam.imagePaths.add(photoFilePath);
		Set<String> appIds = getTransBoxApplicationContext().loadSelectedApps();
		// A null set of selected apps adds none.
		if (appIds != null) {
			for (String appId : appIds) {
				workParam.selectedApps.add(appId);
			}
		}
		// Life end and anti-camera values are sent as stored, the same ones updateStatusViews
		// displays.
		workParam.lifeEnd = getTransBoxApplicationContext().getLastLifeEnd();
		workParam.antiCamera = getTransBoxApplicationContext().getAntiCamera();

		// Lock type 1 sends request 10012 without contacts; lock type 2 adds the contact ids and
		// sends 10011; any other type sends nothing.
		switch (getTransBoxApplicationContext().getLastBoxLockType()) {
			case 1:
				doTransBoxWork(10012, workParam);

				break;
			case 2:
				if (uidList != null) {
					for (int i = 0; i < uidList.size(); i++) {
						workParam.contactNames.add(uidList.get(i));
					}
				}
				doTransBoxWork(10011, workParam);

				break;
		}
	}

	/**
	 * Shows the camera/gallery chooser unless the restore flag is set, in which case it only
	 * clears the flag. Selecting an option launches it 100 ms later; cancelling closes the screen
	 * after 500 ms if no photo exists.
	 */
	private final void showSelectPopup(){
		if (restoredFromState) {
			restoredFromState = false;
			return;
		}
		// The message and cancel strings come from resources; the remaining eight arguments are
		// empty strings.
		PopupSelect slectPop = new PopupSelect(SC026CHATActivity.this,getResources().getString(R.string.sstxbox_widget_message),getResources().getString(R.string.sstxbox_widget_cancel),"","","","","","","","");
		slectPop.setSelect1Listener(new PopupSelect.OnClickListenerSelect1Tv() {
			@Override
			public void onClickSelect1Tv() {
				keepHomeRecTrue();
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

		slectPop.setSelect2Listener(new PopupSelect.OnClickListenerSelect2Tv() {
			@Override
			public void onClickSelect2Tv() {

				keepHomeRecTrue();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							launchGalleryPicker();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 100);
			}
		});
		slectPop.setCancelListener(new PopupSelect.OnClickListenerCancelBt() {
			@Override
			public void onClickCancelBt() {
				keepHomeRecFalse();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							finishIfNoPhoto();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 500);
			}
		});
		// Back and outside touches do not dismiss the popup, so the user has to choose or press
		// cancel.
		slectPop.setCancelable(false);
		slectPop.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface popup) {
				keepHomeRecFalse();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							finishIfNoPhoto();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 500);
			}});
		slectPop.show();
	}

	private void launchCamera(){
		// Launches only when checkPermission returns true; onRequestPermissionsResult handles the
		// same constant and calls launchCamera again after 1 s once both grants are present.
		if(checkPermission(PERMISSIONS_TYPE_CAMERA_WRITE_EXTERNAL_STORAGE)){
			try {
				TransBoxApplication.boxPassword = photoFilePath;
				TransBoxApplication.boxIdList = photoFilePaths;
			} catch (Exception e) {}

			try {
				// skipNextShow is called before leaving for the camera, and any failure is
				// ignored.
				getTransBoxApplicationContext().getEasyBox().skipNextShow();
			} catch (Exception ignored) {}
			try {
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The output URI comes from the chooser, so the camera writes to the file that
				// result case 2 reads.
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, pictureChooser.getOutputUri());
				cameraIntent.putExtra("return-data", true);

				startActivityForResult(cameraIntent, 2);
			} catch (ActivityNotFoundException e) {
				// no camera app available
			}
		}
	}

	private void launchGalleryPicker(){
		// Same permission flow as launchCamera, using the storage-only constant.
		if (checkPermission(PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE)) {
			try {
				TransBoxApplication.boxPassword = photoFilePath;
				TransBoxApplication.boxIdList = photoFilePaths;
			} catch (Exception e) {}

			try {
				getTransBoxApplicationContext().getEasyBox().skipNextShow();
			} catch (Exception ignored) {}

			try {
				// Prepares the chooser file before picking, because result case 1 copies the pick
				// into pictureChooser.getPath.
				pictureChooser.prepare();
				Intent galleryIntent = new Intent(Intent.ACTION_PICK);
				galleryIntent.setType("image/*");
				startActivityForResult(galleryIntent, 1);
			} catch (ActivityNotFoundException e) {
				// no gallery app available
			}
		}
	}

	/**
	 * Turns a content URI into a filesystem path: with no cursor it falls back to uri.getPath;
	 * otherwise it reads the MediaStore DATA column of the first row. The finally block closes the
	 * cursor even if the column lookup throws.
	 */
	private String getPathFromUri(Uri uri) {
		String path;
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (cursor == null) {
			path = uri.getPath();
		} else {
			try {
				cursor.moveToFirst();
				String documentId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				path = documentId;
			} finally {
				cursor.close();
			}
		}

		return path;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		try{
			// lockShow and then unlockShow are called back to back, each in its own try so that
			// one failure does not skip the other.
			getTransBoxApplicationContext().getEasyBox().lockShow();
		}catch (Exception ignored){}
		try{
			getTransBoxApplicationContext().getEasyBox().unlockShow();
		}catch (Exception ignored){}
		// Camera request: relaunches after 1 s when both camera and storage are granted; otherwise
		// it decides what to show for each permission.
		if(PERMISSIONS_TYPE_CAMERA_WRITE_EXTERNAL_STORAGE == requestCode){
			boolean cameraPermissionFlag = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
			boolean fileWritePermissionFlag = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
			if(cameraPermissionFlag == true && fileWritePermissionFlag == true){
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							launchCamera();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 1000);

			}else{
				boolean cameraPermissionDenie = false;
				boolean fileWritePermissionDenie = false;
				boolean cameraPermissionNeverAsk = false;
				boolean fileWritePermission2NeverAsk = false;
				// For each returned permission: rationale available means an ordinary denial;
				// already granted means nothing to report; otherwise mShouldShow false means
				// "never ask" and true means an ordinary denial.
				for(String permission:permissions){
					if(permission!= null && permission.equals(Manifest.permission.CAMERA)){
						if(ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
							//사용자가 거부와 함께 다시묻지 않음 체크박스를 클릭 안한상태(체크박스 안보이는 경우 포함)
							cameraPermissionDenie = true;
						}else{
							if(ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED){
								//다시묻지않음 체크박스가 사라짐과 동시에 권한이 허가됨
							}else{
								//사용자가 기존에 다시묻지 않음 체크박스를 클릭하고 거부한 상태.(알림창이 표시 되지 않음)
								//단, permission을 다시 한번 요청해서 다시 물어봐서 거부한 경우엔 위의 조건이 처리됨
								if(mShouldShow == false){
									cameraPermissionNeverAsk = true;
								}else{
									//다시묻지 않음 체크박스에 체크한적 없지만 mShouldShow 상태가 바뀐경우(팝업 노출 사유 포함)
									cameraPermissionDenie = true;
								}
							}
						}
					}else if(permission!= null && permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
							//사용자가 거부와 함께 다시묻지 않음 체크박스를 클릭 안한상태(체크박스 안보이는 경우 포함)
							fileWritePermissionDenie = true;
						} else {
							if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
								//다시묻지않음 체크박스가 사라짐과 동시에 권한이 허가됨
							} else {
								//사용자가 기존에 다시묻지 않음 체크박스를 클릭하고 거부한 상태.(알림창이 표시 되지 않음)
								//단, permission을 다시 한번 요청해서 다시 물어봐서 거부한 경우엔 위의 조건이 처리됨
								if (mShouldShow == false) {
									fileWritePermission2NeverAsk = true;
								} else {
									//다시묻지 않음 체크박스에 체크한적 없지만 mShouldShow 상태가 바뀐경우(팝업 노출 사유 포함)
									fileWritePermissionDenie = true;
								}
							}
						}
					}
				}
				// Ordinary denials are checked first, show a message, close the screen on dismiss
				// and return, so "never ask" is handled only when nothing was ordinarily denied.
				// Example: camera denied with rationale and storage "never ask" shows only the
				// camera message.
				if(cameraPermissionDenie == true && fileWritePermissionDenie == true){
					String messageBody = getResources().getString(R.string.sc026chat_txt2_no_permission_m2);
					showPopupNoti(this, messageBody, new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					});
					return;
				}else if(cameraPermissionDenie){
					//카메라 권한만 거부된 경우
					String messageBody = getResources().getString(R.string.sc026chat_txt2_no_permission_m);
					showPopupNoti(this, messageBody, new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					});
					return;
				}else if(fileWritePermissionDenie){
					//파일쓰기 권한만 거부된 경우
					String messageBody = getResources().getString(R.string.sc030step1_txt1_no_permission_m);
					showPopupNoti(this, messageBody, new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					});
					return;
				}
				// A "never ask" denial cannot be shown a system prompt again, so
				// isShowGotoPermission is called with the matching message instead.
				if(cameraPermissionNeverAsk == true && fileWritePermission2NeverAsk == true){
					//카메라 다시 묻지 않기 및 파일쓰기 다시 묻지 않기 둘다 허가인 경우
					String messageBody = getResources().getString(R.string.sc026chat_txt2_no_permission_goto_setting_m2);
					isShowGotoPermission(messageBody);
				}else if(cameraPermissionNeverAsk){
					//카메라 권한만 '다시 묻지 않음'으로 선택된 경우
					String messageBody = getResources().getString(R.string.sc026chat_txt2_no_permission_goto_setting_m);
					isShowGotoPermission(messageBody);
				}else if(fileWritePermission2NeverAsk){
					//파일쓰기 권한만 '다시 묻지 않음' 선택된 경우
					String messageBody = getResources().getString(R.string.sc030step1_txt1_no_permission_goto_setting_m);
					isShowGotoPermission(messageBody);
				}
			}
		}else if(PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE == requestCode){
			boolean fileWritePermissionFlag = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
			if(fileWritePermissionFlag == true){

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							launchGalleryPicker();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 1000);
			}else{
				boolean fileWritePermissionDenie = false;
				boolean fileWritePermission2NeverAsk= false;
				for(String permission:permissions){
					if(permission!= null && permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
							//사용자가 거부와 함께 다시묻지 않음 체크박스를 클릭 안한상태(체크박스 안보이는 경우 포함)
							fileWritePermissionDenie = true;
						} else {
							if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
								//다시묻지않음 체크박스가 사라짐과 동시에 권한이 허가됨
							} else {
								//사용자가 기존에 다시묻지 않음 체크박스를 클릭하고 거부한 상태.(알림창이 표시 되지 않음)
								//단, permission을 다시 한번 요청해서 다시 물어봐서 거부한 경우엔 위의 조건이 처리됨
								if (mShouldShow == false) {
									fileWritePermission2NeverAsk = true;
								} else {
									//다시묻지 않음 체크박스에 체크한적 없지만 mShouldShow 상태가 바뀐경우(팝업 노출 사유 포함)
									fileWritePermissionDenie = true;
								}
							}
						}
					}
				}
				// An ordinary denial shows a message and closes the screen, taking priority over
				// the "never ask" case.
				if(fileWritePermissionDenie){
					//파일쓰기 권한이 거부된 경우
					String messageBody = getResources().getString(R.string.sc030step1_txt1_no_permission_m2);
					showPopupNoti(this, messageBody, new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					});
					return;
				}
				if(fileWritePermission2NeverAsk){
					//파일쓰기 다시 묻지 않기  허가인 경우
					String messageBody = getResources().getString(R.string.sc030step1_txt1_no_permission_goto_setting_m2);
					isShowGotoPermission(messageBody);
				}
			}
		} else {
			// Any other request code goes to the base class.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	//====================================
	// 상태복원!
	//====================================
	private void restoreImage() {
		// Redraws the thumbnail for a recreated activity; a null or empty path, or a decode
		// failure, leaves hasPicture false, so sending is refused until a new pick.
		if (photoFilePath != null && !photoFilePath.equals("")) {
			try {
				Bitmap photo = BitmapUtil.decodeFileScaled(photoFilePath, 300);
				pictureView.setImageBitmap(photo);
				hasPicture = true;
			} catch (Exception ignored) {
			}
		}
	}

}
