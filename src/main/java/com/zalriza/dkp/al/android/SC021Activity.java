/*
 * Lets the user record a video with the camera or pick an MP4 from the gallery, checks a gallery
 * pick against size and resolution limits chosen from device memory, shows a thumbnail, and then
 * passes the paths to doTransBoxWork. Its result comes back through onActivityResult, which opens
 * SC016Activity and finishes this screen. A source popup appears shortly after a fresh start, and
 * camera and gallery results fill videoPath, thumbPath, compressPath, videoSourceFlag and
 * deletablePaths. Before each jump to another screen these five values are copied into static
 * fields on TransBoxApplication, and onCreate reads them back when the activity is rebuilt from a
 * Bundle. Finish, back, home and close clear those statics, and a finishing onDestroy deletes each
 * path in deletablePaths.
 */
package com.zalriza.dkp.al.android;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.popup.PopupHcTypeYourOwnText;
import com.zalriza.dkp.al.android.common.popup.PopupNoti;
import com.zalriza.dkp.al.android.common.popup.PopupSelect;
import com.zalriza.dkp.al.android.common.videocamera.MaterialCamera;
import com.zalriza.dkp.al.android.common.videopress.file.FileUtils;
import com.zalriza.dkp.al.android.common.videopress.video.MediaController;
import com.zalriza.dkp.al.android.sc00a.AuthSetActivity;
import com.zalriza.dkp.al.android.sc00a.VideoPlayerActivity;
import com.zalriza.dkp.al.android.transboxwork.Work00HWorkerParam;
import com.zalriza.dkp.al.android.util.ResourceStringUtil;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.work.result.Work00HResult;
import com.zalriza.dkp.al.android.work.result.Work00IResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

public class SC021Activity extends BasicAppCompatActivity {

	/**
	 * Alias for this, so anonymous listeners and helper calls that need an Activity or Context can
	 * use it without qualifying the outer class.
	 */
	private Activity activity = this;
	private Utility utility = null;
	private ImageView iconView = null;
	private TextView headerText = null;
	private TextView expiryText = null;
	private TextView statusText = null;
	private TextView levelText = null;
	private TextView linkText = null;
	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper; every
	 * delayed Runnable posted below runs on the same thread as the views it touches.
	 */
	private Handler handler = new Handler();

	/**
	 * Becomes true once a usable video is shown. hasSelectedVideo blocks the make button while it
	 * is false, and finishIfNoVideo sends the user home when it is still false after a picker or
	 * error popup closes.
	 */
	private boolean videoSelected = false;
	private ImageView thumbnailView;
	private RelativeLayout loadingLayout;

	private LinearLayout headerLayout = null;

	/**
	 * Files this screen created: thumbnails, compressed-output files and camera recordings. A
	 * gallery pick's source file is not added here, so the deletion loop in onDestroy leaves it
	 * alone. The list is saved in the Bundle and in TransBoxApplication.savedDeletablePaths so a
	 * rebuilt instance can still clean up.
	 */
	private ArrayList<String> deletablePaths = new ArrayList<String>();

	private Bitmap thumbBitmap = null;
	/**
	 * An empty string means no video is held; the rejection branches in onActivityResult test
	 * videoPath against "" to decide whether an earlier selection still counts.
	 */
	private String videoPath = "";
	private String thumbPath = "";
	private String compressPath = "";
	/**
	 * Set to "IsSelect" for a gallery pick and "notIsSelect" for a camera recording, then passed
	 * unchanged in videoSelectFlags of the work parameter.
	 */
	private String videoSourceFlag = "";

	private RelativeLayout resultLayout = null;


	private RelativeLayout hcRowLayout = null;
	private CheckBox checkBox = null;
	private ImageView installImage = null;
	private TextView installText = null;
	private ImageView arrowImage = null;
	private RelativeLayout noInstallLayout = null;
	private TextView noInstallText = null;

	/**
	 * The install fields are read from TransBoxApplication in bindInstallState. When any of
	 * installKeyA, installSeq or installName is exactly "", the install row counts as missing and
	 * none of them is sent with the work request.
	 */
	private String installKeyA = "";
	private String installSeq = "";
	private String installType = "";
	private String installName = "";
	/**
	 * Text typed in the custom-text popup. startTransBoxWork sends it once and then resets it to
	 * "", so a later submit does not repeat it.
	 */
	private String customText = "";
	/**
	 * Mirrors the checkbox and the value stored with saveHcDefaultChk; the make button only offers
	 * the custom-text path while it is true.
	 */
	private boolean isChecked = false;
	/**
	 * Read from getHcFirstChk. While it is still true, bindInstallState forces the checkbox on
	 * once and stores false, so later binds follow the user's own choice.
	 */
	private boolean defaultChecked = true;


	/**
	 * True when onCreate received a Bundle. The first of the delayed startup Runnable,
	 * showSourcePopup or startCameraRecording to run resets it and returns early, so the source
	 * popup is not shown again after the activity is rebuilt.
	 */
	boolean fromSavedState = false;


	/**
	 * Active hard ceiling on a gallery file's size, checked before resolution. applySizeLimits
	 * replaces it and its label with one of the tiers below. For example, 200 * 1024 * 1024 =
	 * 209,715,200 bytes.
	 */
	private long sizeLimitBytes = 200 * 1024 * 1024L;
	/**
	 * Text put into the too-long popup. It has to be changed together with sizeLimitBytes so the
	 * message matches the check.
	 */
	private String sizeLimitLabel = "200MB";

	/**
	 * Tiers used by applySizeLimits, by total device memory and API level. The high tier is 250 *
	 * 1024 * 1024 = 262,144,000 bytes. The legacy tier, 73,400,320 bytes, is used before Lollipop.
	 */
	private long sizeLimitBytesHigh = 250 * 1024 * 1024L;
	private String sizeLimitLabelHigh = "250MB";
	private long sizeLimitBytesMid = 200 * 1024 * 1024L;
	private String sizeLimitLabelMid = "200MB";
	private long sizeLimitBytesLow = 100 * 1024 * 1024L;
	private String sizeLimitLabelLow = "100MB";
	private long sizeLimitBytesLegacy = 70 * 1024 * 1024L;
	private String sizeLimitLabelLegacy = "70MB";

	/**
	 * Pixel threshold. A gallery video whose height and width are both below it may skip
	 * transcoding. The value is also the number shown in the resolution popup.
	 */
	private int resolutionLimit = 1080;

	/**
	 * Size cap that applies only to videos under resolutionLimit in both dimensions. A larger file
	 * of that kind is rejected rather than transcoded. The default is 31,457,280 bytes.
	 */
	private long fileSizeLimit = 30 * 1024 * 1024L;

	/**
	 * Per-memory tiers for fileSizeLimit. The pre-Lollipop and unknown-memory branches of
	 * applySizeLimits use only fileSizeLimitLow.
	 */
	private long fileSizeLimitHigh = 30 * 1024 * 1024L;
	private long fileSizeLimitMid = 20 * 1024 * 1024L;
	private long fileSizeLimitLow = 15 * 1024 * 1024L;

	/**
	 * Sent as videoTransCodeFlag. It is reset to "Y" at the start of each camera or gallery result
	 * and becomes "N" only for a gallery video under both resolutionLimit and fileSizeLimit.
	 */
	private String compressFlag = "Y";

	/**
	 * Keys written here must match the ones onCreate reads back. The list is stored as a String
	 * ArrayList, so the restored list is a separate object from the one saved.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		try {
			savedInstanceState.putString("mVideoFilePath", videoPath);
			savedInstanceState.putString("mThumbFilePath", thumbPath);
			savedInstanceState.putString("mCompressFilePath", compressPath);
			savedInstanceState.putString("mVideoFileIsSelect", videoSourceFlag);
			savedInstanceState.putStringArrayList("mShouldDeleteFilePaths",
					deletablePaths);
			super.onSaveInstanceState(savedInstanceState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// A rebuilt activity takes its five values from the Bundle first; the statics block
		// further down may replace them.
		if (savedInstanceState != null) {

			fromSavedState = true;

			try {
				videoPath = savedInstanceState.getString("mVideoFilePath");
				thumbPath = savedInstanceState.getString("mThumbFilePath");
				compressPath = savedInstanceState
						.getString("mCompressFilePath");
				videoSourceFlag = savedInstanceState
						.getString("mVideoFileIsSelect");
				deletablePaths = savedInstanceState
						.getStringArrayList("mShouldDeleteFilePaths");
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			fromSavedState = false;
		}


		finishWhenHomePressed();

		setContentView(R.layout.sc021_main);

		utility = new Utility(this);

		// Must run before any gallery result is checked. Running it here, ahead of the delayed
		// source popup, guarantees the limits are already chosen.
		applySizeLimits();

		ImageButton homeButton = (ImageButton) findViewById(R.id.al_sc021_bt_home);
		ImageButton closeButton = (ImageButton) findViewById(R.id.al_sc021_bt_close);
		iconView = (ImageView) findViewById(R.id.al_sc021_iv_icon);
		headerText = (TextView) findViewById(R.id.al_sc021_tv_header);
		expiryText = (TextView) findViewById(R.id.al_sc021_tv_info1);
		statusText = (TextView) findViewById(R.id.al_sc021_tv_info2);
		levelText = (TextView) findViewById(R.id.al_sc021_tv_info3);


		hcRowLayout = (RelativeLayout) findViewById(R.id.al_sc021_rl_hc);

		checkBox = (CheckBox) findViewById(R.id.al_rl_hc_1_iv_cb);
		installImage = (ImageView) findViewById(R.id.al_rl_hc_1_iv_img);
		installText = (TextView) findViewById(R.id.al_rl_hc_1_iv_tv);
		arrowImage = (ImageView) findViewById(R.id.al_rl_hc_iv_arrow);
		noInstallLayout = (RelativeLayout) findViewById(R.id.al_sc021_rl_hc_2);
		noInstallText = (TextView) findViewById(R.id.al_rl_hc_2_iv_tv);

		// Uses the install-row views found just above, so it has to stay after those findViewById
		// calls.
		bindInstallState();


		thumbnailView = (ImageView) findViewById(R.id.al_sc021_iv_thumbnail);
		Button selectButton = (Button) findViewById(R.id.al_sc021_bt_select);
		Button makeButton = (Button) findViewById(R.id.al_sc021_bt_make);
		Button linkButton = (Button) findViewById(R.id.al_sc021_bt_link);
		linkText = (TextView) findViewById(R.id.al_sc021_tv_link);

		headerLayout = (LinearLayout) findViewById(R.id.al_sc021_row_header);

		loadingLayout = (RelativeLayout) findViewById(R.id.al_sc021_rl_loading);
		// The loading and result layouts start hidden; later branches make them visible once a
		// video or a work result arrives.
		loadingLayout.setVisibility(View.GONE);

		resultLayout = (RelativeLayout) findViewById(R.id.al_sc021_rl_result);
		resultLayout.setVisibility(View.GONE);


		// Clears the statics so a later instance does not restore this video, then opens the home
		// screen and finishes. finish() clears the statics again.
		homeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View e) {

				try {
					TransBoxApplication.savedVideoPath = "";
					TransBoxApplication.savedThumbPath = "";
					TransBoxApplication.savedCompressPath = "";
					TransBoxApplication.savedVideoSourceFlag = "";
					TransBoxApplication.savedDeletablePaths = null;
				} catch (Exception ex) {

				}

				openHomeActivity();
				finish();

			}
		});

		// Same clearing as the home button, followed by the inherited
		// finishAndRemoveTaskWhenPossible instead of opening the home screen.
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View e) {

				try {
					TransBoxApplication.savedVideoPath = "";
					TransBoxApplication.savedThumbPath = "";
					TransBoxApplication.savedCompressPath = "";
					TransBoxApplication.savedVideoSourceFlag = "";
					TransBoxApplication.savedDeletablePaths = null;
				} catch (Exception ex) {

				}

				finishAndRemoveTaskWhenPossible();
			}
		});


		selectButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View e) {
				showSourcePopup();
			}
		});

		// Does nothing beyond a toast unless a video is selected. With the install checkbox on,
		// the submit may first ask for custom text; otherwise the work starts directly.
		makeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View e) {
				if (hasSelectedVideo()) {

					if (isChecked) {
						submitOrAskCustomText();
					} else {
						startTransBoxWork();
					}

				}
			}
		});

		// Copies the current selection into the statics so that, if this activity is rebuilt while
		// AuthSetActivity is on top, onCreate can restore it. The reply arrives as request 9999.
		linkButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View e) {

				try {
					TransBoxApplication.savedVideoPath = videoPath;
					TransBoxApplication.savedThumbPath = thumbPath;
					TransBoxApplication.savedCompressPath = compressPath;
					TransBoxApplication.savedVideoSourceFlag = videoSourceFlag;
					TransBoxApplication.savedDeletablePaths = deletablePaths;
				} catch (Exception ex) {

				}

				Intent intent = new Intent(SC021Activity.this,
						AuthSetActivity.class);
				startActivityForResult(intent, 9999);
			}
		});


		// Fills the header, expiry, status and level texts from the values stored in the
		// application object.
		refreshInfoTexts();

		if (savedInstanceState != null) {

			try {
				if (TransBoxApplication.savedDeletablePaths != null) {
					videoPath = TransBoxApplication.savedVideoPath;
					thumbPath = TransBoxApplication.savedThumbPath;
					// Restores from the static TransBoxApplication fields set before leaving for a
					// child screen. These values replace what was read from the Bundle above only
					// while the statics are set; otherwise the Bundle values are kept.
					compressPath = TransBoxApplication.savedCompressPath;
					videoSourceFlag = TransBoxApplication.savedVideoSourceFlag;
					deletablePaths = TransBoxApplication.savedDeletablePaths;
				}
			} catch (Exception exx) {

			}

			// Rebuilds the thumbnail and sets videoSelected only when both paths are non-empty.
			// Failures are swallowed, leaving the screen without a preview.
			try {
				restoreThumbnail();
			} catch (Exception e) {
			}

			loadingLayout.setVisibility(View.VISIBLE);

		} else {

			// On a fresh start, stale statics from an earlier instance are wiped so they cannot be
			// picked up by a later recreation of this one.
			try {
				TransBoxApplication.savedVideoPath = "";
				TransBoxApplication.savedThumbPath = "";
				TransBoxApplication.savedCompressPath = "";
				TransBoxApplication.savedVideoSourceFlag = "";
				TransBoxApplication.savedDeletablePaths = null;
			} catch (Exception exx) {

			}

		}

		// After 200 ms the source popup opens on a fresh start. On a rebuilt activity the Runnable
		// only consumes fromSavedState and returns, leaving the restored video on screen.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (fromSavedState == true) {
					fromSavedState = false;
					return;
				}



				try {
					showSourcePopup();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, 200);

	}


	/**
	 * Reads six install values from TransBoxApplication and switches between two layouts. The
	 * "missing" layout links to SC027Activity and disables the checkbox. The row layout shows the
	 * install name and image and a checkbox whose tag holds the colour resource currently applied;
	 * the col206 tag is what the click handler treats as checked.
	 */
	private void bindInstallState() {
		installKeyA = ((TransBoxApplication) this.getApplicationContext())
				.getHc03Seq();
		installSeq = ((TransBoxApplication) this.getApplicationContext())
				.getHcUserInstallSeq();
		installType = ((TransBoxApplication) this.getApplicationContext())
				.getHcCataContent();
		installName = ((TransBoxApplication) this.getApplicationContext())
				.getHcUserName();
		isChecked = ((TransBoxApplication) this.getApplicationContext())
				.getHcDefaultChk();
		defaultChecked = ((TransBoxApplication) this.getApplicationContext())
				.getHcFirstChk();

		// Only empty strings count as missing here; a null value falls through to the row layout.
		if ((installKeyA != null && installKeyA.equals(""))
				|| (installSeq != null && installSeq.equals(""))
				|| (installName != null && installName.equals(""))) {

			noInstallLayout.setVisibility(View.VISIBLE);
			noInstallLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openSc027Activity();
				}
			});
			noInstallText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openSc027Activity();
				}
			});

			hcRowLayout.setVisibility(View.GONE);
			hcRowLayout.setOnClickListener(null);
			checkBox.setChecked(false);
			checkBox.setTag(R.color.sc021_checkbox_col193);
			checkBox.setEnabled(false);
			checkBox.setText(checkBox.getText());
			checkBox.setTextColor(((TransBoxApplication) this
					.getApplicationContext()).getResources()
					.getColor(R.color.sc021_checkbox_col193));

			((TransBoxApplication) this.getApplicationContext())
					.saveHcDefaultChk(false);
			installImage.setBackgroundResource(R.drawable.sc00a_sellerlogo_dra173);
			installImage.setOnClickListener(null);
			installText.setTextColor(((TransBoxApplication) this
					.getApplicationContext()).getResources()
					.getColor(R.color.sc021_checkbox_col193));
			installText.setText("");

		} else {

			noInstallLayout.setVisibility(View.GONE);
			noInstallLayout.setOnClickListener(null);
			noInstallText.setOnClickListener(null);

			hcRowLayout.setVisibility(View.VISIBLE);
			hcRowLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openSc027Activity();
				}
			});
			arrowImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openSc027Activity();
				}
			});

			checkBox.setEnabled(true);
			// When the install type is "typeyourowntext", the label shows a fixed resource string
			// in parentheses. Any other type shows the raw installType text there.
			if (installType != null && installType.equals("typeyourowntext")) {
				checkBox.setText(this.getResources().getString(
						R.string.sc00a_agreecheckbox_str880)
						+ "\n("
						+ this.getResources().getString(R.string.sc00a_agreecheckbox_str1159)
						+ ")");
			} else {
				checkBox.setText(this.getResources().getString(
						R.string.sc00a_agreecheckbox_str880)
						+ "\n(" + installType + ")");
			}
			// Each tap clears the first-check flag and flips the state based on the tag. A col206
			// tag becomes unchecked, and any other non-null tag becomes checked. A null tag is
			// treated as unchecked. The new state is saved with saveHcDefaultChk every time.
			checkBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					((TransBoxApplication) getApplicationContext())
							.saveHcFirstChk(false);

					if (checkBox.getTag() != null) {
						// The tag is an Integer holding a colour resource id and is compared with
						// == after unboxing, so it must have been set with setTag of that same int
						// id.
						if (((Integer) checkBox.getTag()) ==
								R.color.fragmentallbox_backgroundlayout_col206) {

							isChecked = false;

							checkBox.setChecked(isChecked);
							checkBox.setTag(R.color.sc021_checkbox_col193);
							checkBox.setTextColor(((TransBoxApplication) getApplicationContext())
									.getResources().getColor(
											R.color.sc021_col225));

							((TransBoxApplication) getApplicationContext())
									.saveHcDefaultChk(isChecked);

							installText
									.setTextColor(((TransBoxApplication) getApplicationContext())
											.getResources().getColor(
													R.color.sc021_checkbox_col193));

						} else {

							isChecked = true;

							checkBox.setChecked(isChecked);
							checkBox.setTag(R.color.fragmentallbox_backgroundlayout_col206);
							checkBox.setTextColor(((TransBoxApplication) getApplicationContext())
									.getResources().getColor(
											R.color.fragmentallbox_backgroundlayout_col206));

							((TransBoxApplication) getApplicationContext())
									.saveHcDefaultChk(isChecked);

							installText
									.setTextColor(((TransBoxApplication) getApplicationContext())
											.getResources().getColor(
													R.color.fragmentallbox_backgroundlayout_col206));

						}
					} else {
						isChecked = false;

						checkBox.setChecked(isChecked);
						checkBox.setTag(R.color.sc021_checkbox_col193);
						checkBox.setTextColor(((TransBoxApplication) getApplicationContext())
								.getResources().getColor(
										R.color.sc021_col225));

						((TransBoxApplication) getApplicationContext())
								.saveHcDefaultChk(isChecked);

						installText
								.setTextColor(((TransBoxApplication) getApplicationContext())
										.getResources().getColor(
												R.color.sc021_checkbox_col193));
					}
				}
			});

			// The stored checked state wins. Otherwise the first-check flag forces checked once
			// and saves first=false and default=true, so the next bind takes the isChecked branch.
			// When neither is set, the box stays unchecked.
			if (isChecked) {

				checkBox.setChecked(isChecked);
				checkBox.setTag(R.color.fragmentallbox_backgroundlayout_col206);
				checkBox.setTextColor(((TransBoxApplication) getApplicationContext())
						.getResources().getColor(R.color.fragmentallbox_backgroundlayout_col206));

				installText.setTextColor(((TransBoxApplication) this
						.getApplicationContext()).getResources().getColor(
						R.color.fragmentallbox_backgroundlayout_col206));

			} else {

				if (defaultChecked) {
					((TransBoxApplication) getApplicationContext())
							.saveHcFirstChk(false);
					((TransBoxApplication) getApplicationContext())
							.saveHcDefaultChk(true);

					isChecked = true;
					checkBox.setChecked(isChecked);
					checkBox.setTag(R.color.fragmentallbox_backgroundlayout_col206);
					checkBox.setTextColor(((TransBoxApplication) getApplicationContext())
							.getResources().getColor(R.color.fragmentallbox_backgroundlayout_col206));

					installText.setTextColor(((TransBoxApplication) this
							.getApplicationContext()).getResources()
							.getColor(R.color.fragmentallbox_backgroundlayout_col206));

				} else {
					checkBox.setChecked(isChecked);
					checkBox.setTag(R.color.sc021_checkbox_col193);
					checkBox.setTextColor(((TransBoxApplication) getApplicationContext())
							.getResources().getColor(
									R.color.sc021_col225));

					installText.setTextColor(((TransBoxApplication) this
							.getApplicationContext()).getResources().getColor(
							R.color.sc021_checkbox_col193));
				}

			}

			// A failure while loading the install image is ignored; the row is still shown with
			// whatever background the view already has.
			try {
				TransBoxUtil.loadBoxImageFromActivity(this, installSeq,
						installImage);
			} catch (Exception e) {
			}
			// Saves the selection to the statics before opening SC00RActivity with the install
			// sequence, so a rebuilt instance can restore it.
			installImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						TransBoxApplication.savedVideoPath = videoPath;
						TransBoxApplication.savedThumbPath = thumbPath;
						TransBoxApplication.savedCompressPath = compressPath;
						TransBoxApplication.savedVideoSourceFlag = videoSourceFlag;
						TransBoxApplication.savedDeletablePaths = deletablePaths;
					} catch (Exception ex) {

					}

					Intent textEditIntent = new Intent(activity,
							SC00RActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					textEditIntent.putExtra(
							"INTENT_EXTRA_KEY_INSTALL_SEQ", installSeq);
					startActivity(textEditIntent);
				}
			});

			installText.setText(installName);
		}

	}

	/**
	 * Saves the selection, then opens SC027Activity as request 11. On RESULT_OK, onActivityResult
	 * calls bindInstallState again to pick up changed install values.
	 */
	private void openSc027Activity() {
		try {
			TransBoxApplication.savedVideoPath = videoPath;
			TransBoxApplication.savedThumbPath = thumbPath;
			TransBoxApplication.savedCompressPath = compressPath;
			TransBoxApplication.savedVideoSourceFlag = videoSourceFlag;
			TransBoxApplication.savedDeletablePaths = deletablePaths;
		} catch (Exception e) {

		}
		startActivityForResult(new Intent(SC021Activity.this,
				SC027Activity.class), 11);
	}


	@Override
	protected void onDestroy() {

		try {
			if (null != thumbBitmap) {
				thumbBitmap.recycle();
			}
		} catch (Exception e) {
		}

		// Defaults to true, so if isFinishing throws, the cleanup below still runs.
		boolean isOnDestroy = true;
		try {
			isOnDestroy = this.isFinishing();
		} catch (Exception e) {
		}

		// Cleanup runs only on a real exit. During a configuration rebuild the files must survive
		// for the new instance.
		if (isOnDestroy) {

			try {
				TransBoxApplication.savedVideoPath = "";
				TransBoxApplication.savedThumbPath = "";
				TransBoxApplication.savedCompressPath = "";
				TransBoxApplication.savedVideoSourceFlag = "";
				TransBoxApplication.savedDeletablePaths = null;
			} catch (Exception e) {

			}

			try {
				for (int i = 0; i < deletablePaths.size(); i++) {
					// Each deletion has its own try, so one failing path does not stop the rest of
					// the list from being removed.
					try {
						utility.deleteFile(deletablePaths.get(i));
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {

			}

			FileUtils.clearDirectories(activity);

			Utility.clearVideoCaches(activity);
		}

		super.onDestroy();

	}

	/**
	 * Saves the selection to the statics and opens SC00TActivity with a FAQ sequence extra. "ko"
	 * gets one value; every other language, "en" included, gets the same second value.
	 * refreshInfoTexts wires this to the link text for lock type 2.
	 */
	private void openFaqPage() {

		try {
			TransBoxApplication.savedVideoPath = videoPath;
			TransBoxApplication.savedThumbPath = thumbPath;
			TransBoxApplication.savedCompressPath = compressPath;
			TransBoxApplication.savedVideoSourceFlag = videoSourceFlag;
			TransBoxApplication.savedDeletablePaths = deletablePaths;
		} catch (Exception e) {

		}

		Intent faqIntent = new Intent(SC021Activity.this, SC00TActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		if (utility.getAppLanguage().equals("ko")) {
			faqIntent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "7");
		} else if (utility.getAppLanguage().equals("en")) {
			faqIntent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "11");
		} else {
			faqIntent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "11");
		}

		startActivity(faqIntent);

	}

	/**
	 * Same as openFaqPage but with its own pair of sequence values. refreshInfoTexts wires it to
	 * the link text for lock type 1.
	 */
	private void openAltFaqPage() {

		try {
			TransBoxApplication.savedVideoPath = videoPath;
			TransBoxApplication.savedThumbPath = thumbPath;
			TransBoxApplication.savedCompressPath = compressPath;
			TransBoxApplication.savedVideoSourceFlag = videoSourceFlag;
			TransBoxApplication.savedDeletablePaths = deletablePaths;
		} catch (Exception e) {

		}

		Intent faqIntent = new Intent(SC021Activity.this, SC00TActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		if (utility.getAppLanguage().equals("ko")) {
			faqIntent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "6");
		} else if (utility.getAppLanguage().equals("en")) {
			faqIntent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "10");
		} else {
			faqIntent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", "10");
		}

		startActivity(faqIntent);

	}

	/**
	 * Called after cancelled pickers and dismissed error popups, usually 500 ms later. It leaves
	 * the user on this screen when an earlier video is still held.
	 */
	private void finishIfNoVideo() {
		if (videoSelected != true) {
			openHomeActivity();
			finish();
		}
	}

	/**
	 * Every finish path clears the statics here, so no code that ends this screen can leave a
	 * stale selection behind. The zero transition arguments remove the exit animation.
	 */
	@Override
	public void finish() {

		try {
			TransBoxApplication.savedVideoPath = "";
			TransBoxApplication.savedThumbPath = "";
			TransBoxApplication.savedCompressPath = "";
			TransBoxApplication.savedVideoSourceFlag = "";
			TransBoxApplication.savedDeletablePaths = null;
		} catch (Exception e) {

		}

		super.finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Opens the home screen before the default back handling finishes this one; that finish passes
	 * through the override above.
	 */
	@Override
	public void onBackPressed() {

		try {
			TransBoxApplication.savedVideoPath = "";
			TransBoxApplication.savedThumbPath = "";
			TransBoxApplication.savedCompressPath = "";
			TransBoxApplication.savedVideoSourceFlag = "";
			TransBoxApplication.savedDeletablePaths = null;
		} catch (Exception e) {

		}

		openHomeActivity();
		super.onBackPressed();
	}

	/**
	 * Does nothing after a rebuild, consuming fromSavedState, or when checkPermission returns
	 * false. onRequestPermissionsResult calls this method again once camera, audio and storage are
	 * all granted.
	 */
	private void startCameraRecording() {

		if (fromSavedState == true) {
			fromSavedState = false;
			return;
		}

		boolean permitted = checkPermission(PERMISSIONS_TYPE_CAMERA_RECORD_AUDIO_WRITE_EXTERNAL_STORAGE);

		if (permitted == true) {

			try {
				// The camera activity covers this screen, so the selection is saved first in case
				// the screen is rebuilt while recording.
				TransBoxApplication.savedVideoPath = videoPath;
				TransBoxApplication.savedThumbPath = thumbPath;
				TransBoxApplication.savedCompressPath = compressPath;
				TransBoxApplication.savedVideoSourceFlag = videoSourceFlag;
				TransBoxApplication.savedDeletablePaths = deletablePaths;
			} catch (Exception e) {

			}

			// The directories are created before the camera is pointed at getVideoCameraDir, which
			// keeps the recording target present.
			FileUtils.createDirectories(activity);

			File saveDir = utility.getVideoCameraDir();
			MaterialCamera materialCamera = new MaterialCamera(activity);
			materialCamera.setSaveDir(saveDir);
			materialCamera.setShowPortraitWarning(false);
			materialCamera.setAllowRetry(true);
			materialCamera.setDefaultToFrontFacing(false);
			materialCamera.setAllowRetry(true);
			materialCamera.setAutoSubmit(false);
			materialCamera.setMaxDuration(60.0F);
			materialCamera.setLabelRes(R.string.sc00a_materialcamera_str1040);
			try {

				// Sensor landscape on KitKat and above and fixed landscape before it; if setting
				// the orientation throws, plain sensor orientation is used.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
					materialCamera.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				} else {
					materialCamera.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			} catch (Exception e) {
				materialCamera.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
			// 7176 is the request code the camera branch of onActivityResult matches.
			materialCamera.start(7176);

		}


	}

	@Override
	protected final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		try { getTransBoxApplicationContext().getEasyBox().unlockShow(); } catch (Exception e) { } // the gallery or camera has come back
		switch (requestCode) {


		// video picked from the gallery
		case 4: {

			String selectedPath;
			File selectedFile;
			String filePath;

			try {
				compressFlag = "Y";

				// Not OK with data present means the camera-style error extra is shown, if any,
				// and the selection is marked empty. Not OK without data means the picker was
				// dismissed, so finishIfNoVideo runs after 500 ms.
				if (Activity.RESULT_OK != resultCode) {

					if (data != null) {

						Exception e = (Exception) data.getSerializableExtra("mcam_error");
						if (e != null) {
							e.printStackTrace();

							utility.showShortCenteredToast(getResources().getString(R.string.sc00a_str830) + e.getMessage());
						}

						videoSelected = false;
						return;
					}

					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							try {

								finishIfNoVideo();

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 500);

					return;
				}

				// getPathFromUri turns the content URI into a file path. A null Intent here
				// throws, and the catch below turns that into a plain return.
				selectedPath = getPathFromUri(data.getData());

				// The extension test is case-insensitive, so "clip.Mp4" passes and "clip.mov" is
				// rejected. A null path skips this test but makes new File below throw, which also
				// ends in a plain return.
				if (selectedPath != null && !selectedPath.toUpperCase().endsWith(".MP4")) {

					if (!videoPath.equals("")) {
						videoSelected = true;
					} else {
						videoSelected = false;
					}

					showNotMp4Popup();
					return;
				}

				selectedFile = new File(selectedPath);
				filePath = selectedFile.getPath();

				if (filePath == null || filePath.equals("")) {
					videoSelected = false;
					return;
				}

			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			// Stays 0 if the length cannot be read, which passes both size checks below.
			long fileLength = 0;
			try {
				fileLength = selectedFile.length();
			} catch (Exception e) {
			}

			// If the retriever throws, height becomes "0" and width keeps its last value. A null
			// metadata value makes parseInt throw, and the outer catch then ends the branch with
			// nothing changed.
			String width = "0";
			try {
				String height;
				MediaMetadataRetriever retriever = null;
				try {
					retriever = new MediaMetadataRetriever();
					retriever.setDataSource(selectedPath);
					height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
					width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
				} catch (Exception e) {
					height = "0";
				} finally {
					if (retriever != null) {
						try {
							retriever.release();
						} catch (Exception e) {
						}
					}
				}

				int videoHeight = Integer.parseInt(height);
				int videoWidth = Integer.parseInt(width);

				// The hard ceiling applies whatever the resolution. With the 250 MB tier, a
				// 300,000,000-byte file exceeds 262,144,000 and is rejected. videoSelected then
				// reflects whether an earlier video is still held.
				if (sizeLimitBytes < fileLength) {

					if (!videoPath.equals("")) {
						videoSelected = true;
					} else {
						videoSelected = false;
					}

					showTooLongPopup();
					return;
				}

				// Both sides must be under the limit. 960x540 qualifies, but 1280x720 does not
				// because 1280 is not below 1080, so that video takes the transcode path further
				// down.
				if (videoHeight < resolutionLimit && videoWidth < resolutionLimit) {

					// Example with a 30 MB cap: a 25,000,000-byte 960x540 file passes, while a
					// 40,000,000-byte one exceeds 31,457,280 and gets the resolution popup instead
					// of being transcoded.
					if (fileSizeLimit < fileLength) {

						if (!videoPath.equals("")) {
							videoSelected = true;
						} else {
							videoSelected = false;
						}

						showTooLargeResolutionPopup();
						return;
					}

					// No transcoding is requested, yet a compressed-output file is still created
					// and both it and the thumbnail are added for deletion in onDestroy.
					compressFlag = "N";

					videoPath = filePath;
					thumbPath = utility.createVideoThumbnailPath();
					compressPath = MediaController.createTempCompressedFile().getPath();
					videoSourceFlag = "IsSelect";

					deletablePaths.add(thumbPath);
					deletablePaths.add(compressPath);

					try {

						thumbBitmap = null;
						thumbBitmap = utility.createVideoThumbnail(
								videoPath, thumbPath);

					} catch (Exception e) {
						e.printStackTrace();
					}

					thumbnailView
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									playVideo(videoPath);
								}
							});

					thumbnailView.setImageBitmap(thumbBitmap);

					// Showing the loading layout here, and not only after submit, matches the
					// camera branch; the same view is also shown on the 9999 and 11 results.
					loadingLayout.setVisibility(View.VISIBLE);

					videoSelected = true;
					return;
				}

				// High-resolution or exactly-at-limit videos get transcoded. Apart from this flag,
				// the steps match the branch above.
				compressFlag = "Y";

				videoPath = filePath;
				thumbPath = utility.createVideoThumbnailPath();
				compressPath = MediaController.createTempCompressedFile().getPath();
				videoSourceFlag = "IsSelect";

				deletablePaths.add(thumbPath);
				deletablePaths.add(compressPath);

				try {

					thumbBitmap = null;
					thumbBitmap = utility.createVideoThumbnail(
							videoPath, thumbPath);

				} catch (Exception e) {
					e.printStackTrace();
				}

				thumbnailView
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								playVideo(videoPath);
							}
						});

				thumbnailView.setImageBitmap(thumbBitmap);

				loadingLayout.setVisibility(View.VISIBLE);

				videoSelected = true;

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		}


		// video recorded with the camera
		case 7176:

			try {
				compressFlag = "Y";
				if (Activity.RESULT_OK == resultCode) {


					loadingLayout.setVisibility(View.VISIBLE);

					// The path is taken straight from the returned URI's path component, with no
					// content resolver query, unlike the gallery branch.
					videoPath = new File(data.getData().getPath())
							.getPath();
					thumbPath = utility.createVideoThumbnailPath();
					compressPath = MediaController.createTempCompressedFile().getPath();
					videoSourceFlag = "notIsSelect";

					deletablePaths.add(videoPath);
					deletablePaths.add(thumbPath);
					deletablePaths.add(compressPath);

					try {

						thumbBitmap = null;
						thumbBitmap = utility.createVideoThumbnail(
								videoPath, thumbPath);

					} catch (Exception e) {
						e.printStackTrace();
					}

					thumbnailView
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									playVideo(videoPath);
								}
							});

					thumbnailView.setImageBitmap(thumbBitmap);

					videoSelected = true;

				} else if (data != null) {

					Exception e = (Exception) data
							.getSerializableExtra("mcam_error");
					if (e != null) {
						e.printStackTrace();

						utility.showShortCenteredToast(getResources()
								.getString(R.string.sc00a_str830)
								+ e.getMessage());
					}

					videoSelected = false;

				} else {

					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							try {

								finishIfNoVideo();

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 500);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;


		// Returning from VideoPlayerActivity needs no action; returning here also keeps the
		// default branch from scheduling finishIfNoVideo.
		case 400:
			return;


		// After AuthSetActivity the info texts are refreshed only on RESULT_OK, though the loading
		// layout is shown either way.
		case 9999:

			try {
				loadingLayout.setVisibility(View.VISIBLE);

				if (Activity.RESULT_OK == resultCode) {

					refreshInfoTexts();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case 11: {

			try {
				loadingLayout.setVisibility(View.VISIBLE);

				if (Activity.RESULT_OK == resultCode) {
					bindInstallState();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}


		// Both work results share this handling and differ only in which result class parses the
		// KEY_STRING_RESULT extra. A non-OK result returns before anything is shown.
		case 10011:
		case 10012: {

			try {
				if (Activity.RESULT_OK != resultCode) {
					return;
				}

				resultLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.VISIBLE);


				String stringEntity = data.getStringExtra("KEY_STRING_RESULT");

				String transBoxCode = "";
				String shareUrl = "";
				String displayCode = "";

				String InstallSeq = "";
				String installName = "";

				switch (requestCode) {

				case 10011:
					Work00HResult hResult = new Work00HResult(stringEntity);
					transBoxCode = hResult.getA();
					shareUrl = hResult.getB();
					displayCode = hResult.getC();

					InstallSeq = hResult.getD();
					installName = hResult.getE();
					break;


				case 10012:
					Work00IResult iResult = new Work00IResult(stringEntity);
					transBoxCode = iResult.getA();
					shareUrl = iResult.getB();
					displayCode = iResult.getC();

					InstallSeq = iResult.getD();
					installName = iResult.getE();
					break;

				default:
					break;
				}


				// An install sequence is stored only when it is non-null and not "0", and a name
				// only when it is non-null and non-empty, so empty results keep the existing
				// values.
				if (InstallSeq != null && !InstallSeq.equals("0")) {
					((TransBoxApplication) this.getApplicationContext())
							.saveHcUserInstallSeq(InstallSeq);
				}
				if (installName != null && !installName.equals("")) {
					((TransBoxApplication) this.getApplicationContext())
							.saveHcUserName(installName);
				}


				// Broadcasts the action with Type "MYBOX_NEW" so any registered receiver can
				// refresh its list. This screen then opens SC016Activity with the parsed values
				// and finishes.
				Intent intent = new Intent();
				intent.setAction("com.zalriza.dkp.al.android.each.receiver.allmybox");
				intent.putExtra("Type", "MYBOX_NEW");
				sendBroadcast(intent);


				Intent transIntent = new Intent(this, SC016Activity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				transIntent.putExtra(
						"INTENT_EXTRA_KEY_TRANSBOX_CODE",
						transBoxCode);
				transIntent.putExtra("INTENT_EXTRA_KEY_SHARE_URL", shareUrl);
				transIntent.putExtra(
						"INTENT_EXTRA_KEY_REMOVE_ORIGINAL_TEXT_WHEN_PASTE",
						false);


				transIntent.putExtra("INTENT_EXTRA_KEY_HCSAY", displayCode);

				startActivity(transIntent);

				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		}

		// Any unmatched request code sends the user home after 500 ms if no video is selected yet.
		default:

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {

						finishIfNoVideo();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 500);

			break;

		}

	}

	/**
	 * Clears the link listener first, so only lock types 1 and 2 leave the link clickable. Any
	 * other value leaves the icon, colour and header as they were. The expiry, status and level
	 * texts are then set from stored values.
	 */
	private void refreshInfoTexts() {


		linkText.setOnClickListener(null);

		switch (getTransBoxApplicationContext().getLastBoxLockType()) {

			case 1:
				iconView.setImageResource(R.drawable.sc021_iconview_dra2675);

				headerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.fragmentallbox_backgroundlayout_col194));

				utility.setHtmlTextFromResource(headerText, R.string.sc021_utility_str318);



				utility.setHtmlText(linkText, getResources().getString(R.string.sc021_utility_str322));



				linkText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						openAltFaqPage();
					}
				});

				break;

			case 2:
				iconView.setImageResource(R.drawable.sc021_iconview_dra2674);

				headerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.fragmentallbox_backgroundlayout_col206));

				utility.setHtmlTextFromResource(headerText, R.string.sc021_utility_str314);



				utility.setHtmlText(linkText, getResources().getString(R.string.sc021_utility_str321));



				linkText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						openFaqPage();
					}
				});

				break;

			default:
				break;

		}




		String strings = getTransBoxApplicationContext().getLastLifeEnd();

		String yourBox = getResources().getString(R.string.sc021_yourbox_str50);

		// Each known lifetime keyword picks a resource string and passes it through
		// replaceReservedMarkOnce with the yourBox template. null or an unrecognised keyword uses
		// the same string as "MANUAL".
		if (strings != null) {

			if (strings.equals("MANUAL")) {


				String nowString = getResources().getString(R.string.fragmentmybox_str_str48);

				strings = replaceReservedMarkOnce(yourBox, nowString);
				utility.setHtmlText(expiryText, strings);

			} else if (strings.equals("1YEAR")) {

				String oneYear = getResources().getString(R.string.sc00a_temp_str46);

				strings = replaceReservedMarkOnce(yourBox, oneYear);
				utility.setHtmlText(expiryText, strings);

			} else if (strings.equals("1MONTH")) {

				String oneMonth = getResources().getString(R.string.sc00a_temp_str44);

				strings = replaceReservedMarkOnce(yourBox, oneMonth);
				utility.setHtmlText(expiryText, strings);

			} else if (strings.equals("1WEEK")) {

				String oneWeek = getResources().getString(R.string.sc00a_temp_str45);

				strings = replaceReservedMarkOnce(yourBox, oneWeek);
				utility.setHtmlText(expiryText, strings);

			} else if (strings.equals("1DAY")) {

				String oneDay = getResources().getString(R.string.sc00a_temp_str42);

				strings = replaceReservedMarkOnce(yourBox, oneDay);
				utility.setHtmlText(expiryText, strings);

			} else if (strings.equals("1HOUR")) {

				String oneHour = getResources().getString(R.string.sc00a_temp_str43);

				strings = replaceReservedMarkOnce(yourBox, oneHour);
				utility.setHtmlText(expiryText, strings);

			} else if (strings.equals("10MIN")) {

				String justNow = getResources().getString(R.string.sc00a_temp_str41);

				strings = replaceReservedMarkOnce(yourBox, justNow);
				utility.setHtmlText(expiryText, strings);

			} else if (strings.equals("SOON")) {

				String nowString = getResources()
						.getString(R.string.fragmentmybox_str_str51);


				strings = replaceReservedMarkOnce(yourBox, nowString);
				utility.setHtmlText(expiryText, strings);

			} else {


				String nowString = getResources().getString(R.string.fragmentmybox_str_str48);

				strings = replaceReservedMarkOnce(yourBox, nowString);
				utility.setHtmlText(expiryText, strings);

			}

		} else {


			String nowString = getResources().getString(R.string.fragmentmybox_str_str48);

			strings = replaceReservedMarkOnce(yourBox, nowString);
			utility.setHtmlText(expiryText, strings);

		}


		String class_type = getTransBoxApplicationContext().getAntiCamera();

		// Only "Y" selects the first status string; "N", null and any other value share the
		// second.
		if (class_type != null) {

			if (class_type
					.equals("Y")) {

				strings = getResources().getString(R.string.sc021_strings_str685);

				utility.setHtmlText(statusText, strings);


			} else if (class_type
					.equals("N")) {

				strings = getResources().getString(R.string.sc021_strings_str683);

				utility.setHtmlText(statusText, strings);


			} else {


				strings = getResources().getString(R.string.sc021_strings_str683);

				utility.setHtmlText(statusText, strings);

			}

		} else {


			strings = getResources().getString(R.string.sc021_strings_str683);

			utility.setHtmlText(statusText, strings);

		}


		int strings2 = getTransBoxApplicationContext().getShortUrlInclude();

		// Only 1 selects the first level string; 2 and every other int share the second.
		if (strings2 == 1) {

			strings = getResources().getString(R.string.sc021_strings_str1128);

			utility.setHtmlText(levelText, strings);


		} else if (strings2 == 2) {

			strings = getResources().getString(R.string.sc021_strings_str1126);

			utility.setHtmlText(levelText, strings);


		} else {

			strings = getResources().getString(R.string.sc021_strings_str1126);

			utility.setHtmlText(levelText, strings);



		}


	}


	/**
	 * Shows a toast and returns false when no video is held; the make button relies on this as its
	 * only gate before submitting.
	 */
	private boolean hasSelectedVideo() {

		boolean success = true;

		if (videoSelected != true) {

			utility.showShortCenteredToast( utility.getStringResource( R.string.sc021_utility_str332 ));


			success = false;

		}
		return success;
	}

	/**
	 * Builds a Work00HWorkerParam from the current selection and stored settings and hands it to
	 * doTransBoxWork. Lock type 1 uses code 10012 and type 2 uses 10011, matching the cases in
	 * onActivityResult. Any other lock type starts nothing.
	 */
	private final void startTransBoxWork() {



		int type = 10011;

		String textString = "";

		if (100 < textString.length()) {
			textString = textString.substring(0, 100);
		}

		Work00HWorkerParam param = new Work00HWorkerParam();

		// Title, doc title, body and summary all go out as empty strings; each video list gets
		// exactly one entry, in the same order.
		param.title = "";
		param.docTitle = "";
		param.body = textString;
		param.summary = textString;


		param.videoPaths.add(videoPath);
		param.videoThumbnailPaths.add(thumbPath);
		param.videoCompressedPaths.add(compressPath);
		param.videoSelectFlags.add(videoSourceFlag);
		param.videoTransCodeFlag = compressFlag;


		// A null set of selected apps leaves the param's list as it was built.
		Set<String> set = (getTransBoxApplicationContext()).loadSelectedApps();
		if (set != null) {
			for (String j : set) {
				param.selectedApps.add(j);
			}
		}
		param.lifeEnd = getTransBoxApplicationContext().getLastLifeEnd();
		param.antiCamera = getTransBoxApplicationContext().getAntiCamera();


		// Install data goes out only when the box is checked and none of the three values is "".
		// customText is consumed and reset here so it is sent at most once.
		if (isChecked) {
			if ((installKeyA != null && installKeyA.equals(""))
					|| (installSeq != null && installSeq.equals(""))
					|| (installName != null && installName.equals(""))) {
			} else {
				param.hc03Seq = installKeyA;
				param.hcUserInstallSeq = installSeq;
				param.hcUserName = installName;

				param.hcCustomText = customText;
				customText = "";
			}
		}


		switch (getTransBoxApplicationContext().getLastBoxLockType()) {

		case 1:

			type = 10012;

			doTransBoxWork(type, param);

			break;

		case 2:

			type = 10011;


			doTransBoxWork(type, param);

			break;

		default:
			break;

		}

	}

	/**
	 * CLEAR_TOP removes screens above an existing home instance, and the extra flags keep this
	 * jump out of recents and unanimated.
	 */
	private final void openHomeActivity() {
		Intent next = new Intent(this, SC014Activity.class);
		next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(next);
	}

	/**
	 * The parameter shadows the field. The statics are saved from the fields, while the intent
	 * carries the parameter; every caller passes the field, so both match. Request 400 is ignored
	 * on return.
	 */
	private void playVideo(String videoPath) {

		try {
			TransBoxApplication.savedVideoPath = this.videoPath;
			TransBoxApplication.savedThumbPath = thumbPath;
			TransBoxApplication.savedCompressPath = compressPath;
			TransBoxApplication.savedVideoSourceFlag = videoSourceFlag;
			TransBoxApplication.savedDeletablePaths = deletablePaths;
		} catch (Exception e) {

		}

		Intent intent = new Intent(this, VideoPlayerActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("INTENT_EXTRA_KEY_VIDEO_FILPATH", videoPath);

		startActivityForResult(intent, 400);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		try {
			getTransBoxApplicationContext().getEasyBox().skipNextShow();

		} catch (Exception e) {
		}

		try {
			getTransBoxApplicationContext().getEasyBox().unlockShow();

		} catch (Exception e) {
		}




		// When all three permissions are granted, recording starts. Otherwise each denied
		// permission is flagged "rationale" if the system would show one or if the inherited
		// mShouldShow is true, and "never ask" otherwise. Granted permissions set no flag.
		if (PERMISSIONS_TYPE_CAMERA_RECORD_AUDIO_WRITE_EXTERNAL_STORAGE == requestCode) {

			boolean hasCamera = ContextCompat.checkSelfPermission(
					activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
			boolean hasRecordAudio = ContextCompat.checkSelfPermission(
					activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
			boolean hasWriteExternalStorage = ContextCompat.checkSelfPermission(
					activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

			if ((true == hasCamera) && (true == hasRecordAudio) && (true == hasWriteExternalStorage)) {

				startCameraRecording();

			} else {

				boolean showRationale1 = false;
				boolean showRationale2 = false;
				boolean showRationale3 = false;

				boolean showNeverAsk1 = false;
				boolean showNeverAsk2 = false;
				boolean showNeverAsk3 = false;

				for (String permission : permissions) {

					if (Manifest.permission.CAMERA != null
							&& Manifest.permission.CAMERA.equals(permission)) {

						if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

							showRationale1 = true;

						} else {

							if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {

							} else {
								if (!mShouldShow) {

									showNeverAsk1 = true;

								} else {

									showRationale1 = true;

								}
							}
						}

					} else if (Manifest.permission.RECORD_AUDIO != null
							&& Manifest.permission.RECORD_AUDIO.equals(permission)) {

						if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

							showRationale2 = true;

						} else {

							if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {

							} else {
								if (!mShouldShow) {

									showNeverAsk2 = true;

								} else {

									showRationale2 = true;

								}
							}
						}

					} else if (Manifest.permission.WRITE_EXTERNAL_STORAGE != null
							&& Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {

						if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

							showRationale3 = true;

						} else {

							if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {

							} else {
								if (!mShouldShow) {

									showNeverAsk3 = true;

								} else {

									showRationale3 = true;

								}
							}
						}
					}
				}

				
				// Rationale combinations are checked first and each shows a popup that finishes on
				// dismiss. Example: camera and audio rationale with storage granted matches true,
				// true, false. A mix such as camera rationale plus audio never-ask matches the
				// camera-only rationale case. With no flag set, nothing is shown.
				if (true == showRationale1 && true == showRationale2 && true == showRationale3) {
					
					showPopupNoti(this, getResources().getString(R.string.sc00a_str925), new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface d) {
							finish();
						}
					});

				} else if (true == showRationale1 && true == showRationale2 && false == showRationale3) {
					
					showPopupNoti(this, getResources().getString(R.string.sc00a_str924), new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface d) {
							finish();
						}
					});

				} else if (true == showRationale1 && false == showRationale2 && true == showRationale3) {
					
					showPopupNoti(this, getResources().getString(R.string.sc00a_str922), new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface d) {
							finish();
						}
					});

				} else if (true == showRationale1 && false == showRationale2 && false == showRationale3) {
					
					showPopupNoti(this, getResources().getString(R.string.sc00a_str921), new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface d) {
							finish();
						}
					});

				} else if (false == showRationale1 && true == showRationale2 && true == showRationale3) {
					
					showPopupNoti(this, getResources().getString(R.string.sc00a_str929), new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface d) {
							finish();
						}
					});

				} else if (false == showRationale1 && true == showRationale2 && false == showRationale3) {
					
					showPopupNoti(this, getResources().getString(R.string.sc00a_str928), new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface d) {
							finish();
						}
					});

				} else if (false == showRationale1 && false == showRationale2 && true == showRationale3) {
					
					showPopupNoti(this, getResources().getString(R.string.sc00a_str927), new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface d) {
							finish();
						}
					});

				} else if (true == showNeverAsk1 && true == showNeverAsk2 && true == showNeverAsk3) {

					isShowGotoPermission(getResources().getString(R.string.sc00a_str937));

				} else if (true == showNeverAsk1 && true == showNeverAsk2 && false == showNeverAsk3) {

					isShowGotoPermission(getResources().getString(R.string.sc00a_str936));

				} else if (true == showNeverAsk1 && false == showNeverAsk2 && true == showNeverAsk3) {

					isShowGotoPermission(getResources().getString(R.string.sc00a_str934));

				} else if (true == showNeverAsk1 && false == showNeverAsk2 && false == showNeverAsk3) {

					isShowGotoPermission(getResources().getString(R.string.sc00a_str933));

				} else if (false == showNeverAsk1 && true == showNeverAsk2 && true == showNeverAsk3) {

					isShowGotoPermission(getResources().getString(R.string.sc00a_str941));

				} else if (false == showNeverAsk1 && true == showNeverAsk2 && false == showNeverAsk3) {

					isShowGotoPermission(getResources().getString(R.string.sc00a_str940));

				} else if (false == showNeverAsk1 && false == showNeverAsk2 && true == showNeverAsk3) {

					isShowGotoPermission(getResources().getString(R.string.sc00a_str939));
				}

			}

		} else if (PERMISSIONS_TYPE_CAMERA_WRITE_EXTERNAL_STORAGE == requestCode) {

			// this screen does not request this permission set; nothing to do

		} else if (PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE == requestCode) {


			// After storage is granted, the gallery picker opens 1000 ms later instead of
			// immediately.
			boolean hasWriteExternalStorage = (ContextCompat.checkSelfPermission(
					activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

			if (true == hasWriteExternalStorage) {

				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						try {

							pickVideoFromGallery();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 1000);

			} else {

				boolean showRationale1 = false;

				boolean showNeverAsk1 = false;

				for (String permission : permissions) {

					if (Manifest.permission.WRITE_EXTERNAL_STORAGE != null
							&& Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {

						if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

							showRationale1 = true;

						} else {

							if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {

							} else {
								if (!mShouldShow) {

									showNeverAsk1 = true;

								} else {

									showRationale1 = true;

								}
							}
						}
					}
				}

				// A rationale popup finishes the screen on dismiss; a permanent denial goes to
				// isShowGotoPermission instead.
				if (true == showRationale1) {
					
					showPopupNoti(this, getResources().getString(R.string.permission_denied_STORAGE_write), new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface d) {
							finish();
						}
					});

				} else if (true == showNeverAsk1) {

					isShowGotoPermission(getResources().getString(R.string.permission_deny_STORAGE_write_again));

				}

			}

		} else {

			// Request codes this screen does not handle fall through to the base class.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Used after a rebuild. It needs both paths non-empty and regenerates the thumbnail from the
	 * video into thumbPath. A null bitmap from a failed decode still leaves videoSelected true.
	 */
	private void restoreThumbnail() {

		if (videoPath != null && thumbPath != null) {
			if (!videoPath.equals("") && !thumbPath.equals("")) {

				try {

					thumbBitmap = null;
					thumbBitmap = utility.createVideoThumbnail(videoPath, thumbPath);

				} catch (Exception e) {
					e.printStackTrace();
				}

				try {

					thumbnailView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							playVideo(videoPath);
						}
					});

					thumbnailView.setImageBitmap(thumbBitmap);

					videoSelected = true;

				} catch (Exception e) {
				}

			}
		}

	}

	/**
	 * Returns without showing anything when fromSavedState is set, consuming the flag. Option 1
	 * records with the camera and option 2 picks from the gallery, each after 100 ms. The cancel
	 * button and the cancel listener both finish the screen after 100 ms.
	 */
	private final void showSourcePopup() {

		if (fromSavedState == true) {
			fromSavedState = false;
			return;
		}

		final PopupSelect popup = new PopupSelect(this,
			getResources().getString(R.string.sc00a_str1165),
			getResources().getString(R.string.sc00a_str1166), "", "", "",
			"", "", "", "", "");

		popup.setSelect1Listener(new PopupSelect.OnClickListenerSelect1Tv() {

			@Override
			public void onClickSelect1Tv() {

				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						try {

							startCameraRecording();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 100);

			}

		});

		popup.setSelect2Listener(new PopupSelect.OnClickListenerSelect2Tv() {

			@Override
			public void onClickSelect2Tv() {



				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						try {

							pickVideoFromGallery();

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



				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						try {

							finish();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 100);

			}

		});

		popup.setCancelable(false);
		popup.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {



				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						try {

							finish();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 100);

			}

		});

		popup.show();

	}

	/**
	 * Opens the system video picker as request 4 only when storage permission is held. lockShow is
	 * paired with the unlockShow call at the top of onActivityResult.
	 */
	private void pickVideoFromGallery() {


		boolean permitted = checkPermission(PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE);
		if (permitted == true) {

			// The app directories are created before the picker opens, so the thumbnail and
			// compressed-output paths made from its result have somewhere to go.
			FileUtils.createDirectories(activity);

			try {


				getTransBoxApplicationContext().getEasyBox().lockShow();

			} catch (Exception e) {
			}

			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

			startActivityForResult(intent, 4);

		}

	}

	/**
	 * Fills the template with sizeLimitLabel, such as "250MB" on the high tier. The popup cannot
	 * be cancelled, so dismissing it is the only way out: keepHomeRecFalse runs, then
	 * finishIfNoVideo after 500 ms.
	 */
	private void showTooLongPopup() {
		try {

			String template = activity.getResources().getString(R.string.sc00a_popup_str4060);
			String errorText = ResourceStringUtil.replacePlaceholder(template, sizeLimitLabel);

			PopupNoti popup = new PopupNoti(activity, errorText);

			popup.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {

					keepHomeRecFalse();

					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							try {

								finishIfNoVideo();

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 500);

				}
			});

			popup.setCancelable(false);

			popup.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as the too-long popup, with resolutionLimit turned into text for the placeholder,
	 * for example "1080".
	 */
	private void showTooLargeResolutionPopup() {
		try {

			String template = activity.getResources().getString(R.string.sc00a_popup_str4058);
			String errorText = ResourceStringUtil.replacePlaceholder(template, String.valueOf(resolutionLimit));
			PopupNoti popup = new PopupNoti(activity, errorText);

			popup.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {

					keepHomeRecFalse();

					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							try {

								finishIfNoVideo();

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 500);

				}
			});

			popup.setCancelable(false);

			popup.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same dismiss flow as the other error popups, but with a fixed message and no placeholder.
	 */
	private void showNotMp4Popup() {
		try {

			String errorText = activity.getResources().getString(
					R.string.sc00a_popup_str1066);

			PopupNoti popup = new PopupNoti(activity, errorText);

			popup.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {

					keepHomeRecFalse();

					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							try {

								finishIfNoVideo();

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 500);

				}
			});

			popup.setCancelable(false);

			popup.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With no cursor, the URI's own path is returned. Otherwise the DATA column of the first row
	 * is read, and the cursor is closed in finally even if reading fails.
	 */
	private String getPathFromUri(Uri uri) {
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		String result = "";
		if (cursor == null) {
			result = uri.getPath();
		} else {
			try {
				cursor.moveToFirst();
				int idx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				result = cursor.getString(idx);
			} finally {
				cursor.close();
			}
		}
		return result;
	}


	/**
	 * Chooses limits from total RAM. On Lollipop and above, 3,000,000,000 bytes selects the high
	 * tier (250 MB, 30 MB), 2,000,000,000 the mid tier (200 MB, 20 MB) and 1,000,000,000 the low
	 * tier (100 MB, 15 MB). Before Lollipop the limits are 70 MB and 15 MB. With unknown memory
	 * (0), Lollipop and above gets 200 MB with the 15 MB cap.
	 */
	private void applySizeLimits() {

		long mem = 0;
		try {

			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(info);
			mem = info.totalMem;

		} catch (Exception e) {
		}

		if (mem != 0) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// The thresholds are decimal byte counts, so 2,500,000,000 bytes is the boundary,
				// not 2.5 GiB.
				if (mem >= 2500000000L) {
					sizeLimitBytes = sizeLimitBytesHigh;
					sizeLimitLabel = sizeLimitLabelHigh;
					fileSizeLimit = fileSizeLimitHigh;
				} else if (mem >= 1500000000L) {
					sizeLimitBytes = sizeLimitBytesMid;
					sizeLimitLabel = sizeLimitLabelMid;
					fileSizeLimit = fileSizeLimitMid;
				} else {
					sizeLimitBytes = sizeLimitBytesLow;
					sizeLimitLabel = sizeLimitLabelLow;
					fileSizeLimit = fileSizeLimitLow;
				}
			} else {
				sizeLimitBytes = sizeLimitBytesLegacy;
				sizeLimitLabel = sizeLimitLabelLegacy;
				fileSizeLimit = fileSizeLimitLow;
			}

		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				sizeLimitBytes = sizeLimitBytesMid;
				sizeLimitLabel = sizeLimitLabelMid;
				fileSizeLimit = fileSizeLimitLow;
			} else {
				sizeLimitBytes = sizeLimitBytesLegacy;
				sizeLimitLabel = sizeLimitLabelLegacy;
				fileSizeLimit = fileSizeLimitLow;
			}
		}
	}

	/**
	 * Called only while the box is checked. Missing install data or any install type other than
	 * "typeyourowntext" submits at once; that type asks for custom text first.
	 */
	private void submitOrAskCustomText() {
		if ((installKeyA != null && installKeyA.equals(""))
				|| (installSeq != null && installSeq.equals(""))
				|| (installName != null && installName.equals(""))) {

			startTransBoxWork();
		} else {
			if (installType != null && installType.equals("typeyourowntext")) {
				showCustomTextPopup();
			} else {
				startTransBoxWork();
			}
		}

	}

	/**
	 * "No" and a cancel both clear customText. "Yes" stores the typed text and submits, and
	 * startTransBoxWork then consumes and clears it. The soft keyboard is requested visible as the
	 * popup opens.
	 */
	private void showCustomTextPopup() {

		final PopupHcTypeYourOwnText popup = new PopupHcTypeYourOwnText(activity);
		popup.setNoListener(new PopupHcTypeYourOwnText.OnClickListenerButtonNo() {

			@Override
			public void onCancel() {
				customText = "";
				try {
					popup.dismiss();
				} catch (Exception e) {
				}
			}
		});
		popup.setYesListener(new PopupHcTypeYourOwnText.OnClickListenerButtonYes() {

			@Override
			public void onConfirm(String editText) {
				customText = editText;
				startTransBoxWork();
			}
		});
		popup.setCancelable(true);
		popup.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				customText = "";
			}
		});

		popup.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		popup.show();

	}
}
