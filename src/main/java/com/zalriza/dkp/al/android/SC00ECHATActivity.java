/*
 * Displays one TransBox in a screenshot-blocked window. The box is identified by a code or by four
 * key values from the launching Intent, then checked for access, opened, and its title, text,
 * images, first video, documents and audio are laid out. Each step starts with doTransBoxWork
 * under a request code and continues in the matching onActivityResult branch: 10018 decides
 * access, 10013 builds the view, 10023 sends a key request, and 10016 and 10030 serve menu row 01
 * and the delete button. isOwner, boxType, transBoxTitle and transBoxUrl are set by the 10013 load
 * and steer the menu, the watermarks and the blur overlay. A refresh broadcast makes onResume
 * clear the rows and repeat the chain.
 */
package com.zalriza.dkp.al.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mmin18.widget.RealtimeBlurView;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.anticamera.MultiTouchCanvas;
import com.zalriza.dkp.al.android.common.audioplayer.AudioPlayerActivity;
import com.zalriza.dkp.al.android.common.db.DBProvider;
import com.zalriza.dkp.al.android.common.pdfview.PDFVIEWActivity;
import com.zalriza.dkp.al.android.common.picload.PictureLoader;
import com.zalriza.dkp.al.android.common.popup.PopupKeyRequestQuestion;
import com.zalriza.dkp.al.android.common.popup.PopupQuestion;
import com.zalriza.dkp.al.android.common.processdlg.Progress;
import com.zalriza.dkp.al.android.common.processdlg.WaitDlg;
import com.zalriza.dkp.al.android.common.quethread.QueThread;
import com.zalriza.dkp.al.android.common.videoplayer.VideoPlayerActivity;
import com.zalriza.dkp.al.android.transboxwork.Work00JWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00MWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00PWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00SWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00ZWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Worker;
import com.zalriza.dkp.al.android.util.BitmapUtil;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.work.TransBoxConfigData;
import com.zalriza.dkp.al.android.work.box.TransBoxDataAudio;
import com.zalriza.dkp.al.android.work.box.TransBoxDataAudioName;
import com.zalriza.dkp.al.android.work.box.TransBoxDataDoc;
import com.zalriza.dkp.al.android.work.box.TransBoxDataDocName;
import com.zalriza.dkp.al.android.work.box.TransBoxDataImage;
import com.zalriza.dkp.al.android.work.box.TransBoxDataText;
import com.zalriza.dkp.al.android.work.box.TransBoxDataVideo;
import com.zalriza.dkp.al.android.work.box.TransBoxOpen;
import com.zalriza.dkp.al.android.work.result.Work00JResult;
import com.zalriza.dkp.al.android.work.result.Work00PResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity implements MultiTouchCanvas.MultiTouchStatusListener so the anti-camera canvas can
 * report its touch state back through onTouchStateChanged. Most state is kept in fields because
 * the anonymous listeners created in onActivityResult and showMenuDialog read it later, at click
 * time, not when they are created.
 */
public class SC00ECHATActivity extends BasicAppCompatActivity implements MultiTouchCanvas.MultiTouchStatusListener {
	//  screen  {{
	private Activity activity = this;
	/**
	 * Helper for dp-to-pixel conversion, HTML text and the padded watermark string. It is created
	 * in onCreate, so it is null before then.
	 */
	private Utility utility = null;
	/**
	 * Created in onCreate and stopped with stopWorker in onDestroy; a failure while stopping is
	 * ignored.
	 */
	private QueThread queThread = null;
	//  screen  }}

	private Handler handler = new Handler();
	/**
	 * Read only by dismissProgress, which ignores any exception thrown by dismiss.
	 */
	private Progress progressDialog;

	/**
	 * Two PictureLoader instances share the same cache folder but are built with different option
	 * strings, for example CACHE_AND_INTERNET versus INTERNET_ONLY and HUMAN versus SECURE. Both
	 * are destroyed in onDestroy.
	 */
	private PictureLoader imageLoader;
	private PictureLoader secureImageLoader;

	// views for initialize
	private Button closeButton;
	/**
	 * Holds the view with id menuButton. A tap on it opens showMenuDialog, and it stays invisible
	 * until a box has loaded in the 10013 branch.
	 */
	private ImageButton backButton;
	/**
	 * Whole content panel. It is hidden in onCreate and becomes visible only at the end of a
	 * successful 10013 load, so nothing of a box shows before the box is opened.
	 */
	private LinearLayout contentLayout;
	/**
	 * Shows the owner's profile image. The 10013 branch wires a click that opens SC00RActivity for
	 * the box's hckey.
	 */
	private ImageView boxImage;
	/**
	 * Visible only to owners, and only when the box signature is "Y".
	 */
	private TextView secureBadge;
	private TextView titleText;
	private TextView bodyText;
	/**
	 * The 10013 branch fills these containers by appending views without clearing them first. The
	 * refresh path in onResume empties them beforehand; without that, a second load would add a
	 * second copy of every item.
	 */
	private LinearLayout imageContainer = null;
	private LinearLayout videoContainer = null;
	private TextView docTitle = null;
	private LinearLayout docContainer = null;
	private TextView audioTitle = null;
	private LinearLayout audioContainer = null;
	/**
	 * Shown only for unlocked boxes. Its confirmation calls requestWorkZ (10030), not
	 * requestDelete.
	 */
	private Button deleteButton;
	/**
	 * Set by refreshReceiver and read in onResume, which resets it before requesting again.
	 * Several broadcasts that arrive before one resume trigger a single reload.
	 */
	private boolean refreshNeeded = false;
	/**
	 * Created in the 10013 branch. Every result branch dismisses it and sets the field to null, so
	 * a later branch never dismisses the same dialog twice.
	 */
	private WaitDlg waitDialog = null;
	private RelativeLayout infoLayout = null;
	/**
	 * For non-owners, shows the padded user-key string with the body text. It is hidden for owners
	 * and whenever the padding throws.
	 */
	private TextView descriptionText = null;

	// info
	private String transBoxCode = "";
	/**
	 * Cover URL of the opened box. It is forwarded to SC00DCHATActivity and used in the share
	 * message.
	 */
	private String transBoxUrl = "";
	/**
	 * The four hc values come from the launching Intent and are read only by requestTransBox. They
	 * are used only when transBoxCode is null or empty and all four are non-empty.
	 */
	private String hcSay02sq = "";
	private String hcCrsq = "";
	private String hcResq = "";
	private String hcText = "";
	/**
	 * Summary text of the opened box. It is shown as the title and forwarded to the chat screen
	 * and the share text.
	 */
	private String transBoxTitle = "";
	/**
	 * Set to true when the box's title field equals the config's key C. It controls the menu rows,
	 * watermarks, overlays and which metadata rows appear.
	 */
	private boolean isOwner = false;
	/**
	 * Stays -1 until a box loads, then comes from getStatus. The value 2 selects the str174 type
	 * label and enables menu rows 03 and 04.
	 */
	private int boxType = -1;
	/**
	 * Pixel padding for the generated document and audio rows, computed once in onCreate from 28
	 * dp and 10 dp.
	 */
	private int paddingHorizontal = 0;
	private int paddingVertical = 0;

	/**
	 * Builds the screen in a fixed order: window flag and Intent extras first, then helpers, view
	 * lookups and listeners, then receiver registration and padding. The box request is posted 100
	 * ms later through handler, so it runs after onCreate returns and after every field it reads
	 * has been assigned.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/////////////////////////////////////////////////////////////////////////////////////////////
		// super  {{
		/////////////////////////////////////////////////////////////////////////////////////////////
		super.onCreate(savedInstanceState);
		/////////////////////////////////////////////////////////////////////////////////////////////
		// super  }}
		/////////////////////////////////////////////////////////////////////////////////////////////
		setContentView(R.layout.sc00echat_main);
		// With FLAG_SECURE the system treats the window content as secure, which blocks
		// screenshots and showing it on non-secure displays. It is set right after setContentView,
		// so it is in place before any box data is drawn.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		////////////////////////////////////////////////////////////////////////////
		// intent  {{
		////////////////////////////////////////////////////////////////////////////
		transBoxCode = this.getIntent().getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE");
		// The raw extra may be null. requestTransBox tests the normalized value for emptiness, and
		// handleTransBoxCode later replaces it with the code the server returns in field A.
		transBoxCode = TransBoxUtil.formatBoxInfoCode(transBoxCode, activity);
		// Each of these four extras may be null; requestTransBox checks all of them before using
		// any.
		hcSay02sq = this.getIntent().getStringExtra("INTENT_EXTRA_KEY_HCSAY_HC02SQ");
		hcCrsq = this.getIntent().getStringExtra("INTENT_EXTRA_KEY_HCSAY_HCCRSQ");
		hcResq = this.getIntent().getStringExtra("INTENT_EXTRA_KEY_HCSAY_HCRESQ");
		hcText = this.getIntent().getStringExtra("INTENT_EXTRA_KEY_HCSAY_HCTEXT");
		////////////////////////////////////////////////////////////////////////////
		// intent  }}
		////////////////////////////////////////////////////////////////////////////

		////////////////////////////////////////////////////////////////////////////
		// status bar color  {{
		////////////////////////////////////////////////////////////////////////////
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Coloring the status bar is best effort: any failure is ignored and the default color
			// stays. The bar is recolored again after a box loads.
			try {
				Window window = this.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(getResources().getColor(R.color.sc00echat_status_bar));
			} catch (Exception e) {
			}
		}
		////////////////////////////////////////////////////////////////////////////
		// status bar color  }}
		////////////////////////////////////////////////////////////////////////////

		////////////////////////////////////////////////////////////////////////////
		// screen  {{
		////////////////////////////////////////////////////////////////////////////
		this.utility = new Utility(activity);
		this.queThread = new QueThread(activity, activity.getApplicationContext());
		this.imageLoader = new PictureLoader(activity, "transbox/image/cacheimg", "CACHE_AND_INTERNET", "FRAG", "CACHE", "NO_HEIGHT_CONTROL", "HUMAN");
		// Same folder as imageLoader but a separate instance, so the two loaders' settings stay
		// independent.
		this.secureImageLoader = new PictureLoader(activity, "transbox/image/cacheimg", "INTERNET_ONLY", "FRAG", "NO_CACHE", "HEIGHT_CONTROL", "SECURE");
		////////////////////////////////////////////////////////////////////////////
		// screen  }}
		////////////////////////////////////////////////////////////////////////////

		////////////////////////////////////////////////////////////////////////////
		// close  {{
		////////////////////////////////////////////////////////////////////////////
		final ImageButton backButton1 = (ImageButton) findViewById(R.id.backButton);
		// This back button and the info panel's closeButton both just finish the activity, with no
		// result set.
		backButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		////////////////////////////////////////////////////////////////////////////
		// close  }}
		////////////////////////////////////////////////////////////////////////////

		////////////////////////////////////////////////////////////////////////////
		// menu  {{
		////////////////////////////////////////////////////////////////////////////
		this.backButton = (ImageButton) findViewById(R.id.menuButton);
		// The menu is built on each tap, so it always reflects the current isOwner and boxType.
		this.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showMenuDialog();
			}
		});
		// INVISIBLE keeps the button's layout space while hiding it. It becomes visible in the
		// 10013 branch, after isOwner and boxType have values from a loaded box.
		this.backButton.setVisibility(View.INVISIBLE);
		////////////////////////////////////////////////////////////////////////////
		// menu  }}
		////////////////////////////////////////////////////////////////////////////

		////////////////////////////////////////////////////////////////////////////
		// content  {{
		////////////////////////////////////////////////////////////////////////////
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		// Hidden until the 10013 load completes, so no placeholder layout shows while the box is
		// being resolved.
		contentLayout.setVisibility(View.GONE);
		////////////////////////////////////////////////////////////////////////////
		// content  }}
		////////////////////////////////////////////////////////////////////////////

		////////////////////////////////////////////////////////////////////////////
		// info  {{
		////////////////////////////////////////////////////////////////////////////
		infoLayout = (RelativeLayout) findViewById(R.id.infoLayout);
		infoLayout.setVisibility(View.GONE);
		// The info views are looked up once here. The 10013 branch only updates their text and
		// visibility.
		this.boxImage = (ImageView) findViewById(R.id.boxImage);
		this.secureBadge = (TextView) findViewById(R.id.secureBadge);
		this.secureBadge.setVisibility(View.GONE);
		this.titleText = (TextView) findViewById(R.id.titleText);
		this.bodyText = (TextView) findViewById(R.id.bodyText);
		this.descriptionText = (TextView) findViewById(R.id.descriptionText);
		this.closeButton = (Button) findViewById(R.id.closeButton);
		this.deleteButton = (Button) findViewById(R.id.deleteButton);
		////////////////////////////////////////////////////////////////////////////
		// info  }}
		////////////////////////////////////////////////////////////////////////////

		////////////////////////////////////////////////////////////////////////////
		// contents  {{
		////////////////////////////////////////////////////////////////////////////
		this.imageContainer = (LinearLayout) this.activity.findViewById(R.id.imageContainer);
		this.videoContainer = (LinearLayout) this.activity.findViewById(R.id.videoContainer);
		this.docTitle = (TextView) this.activity.findViewById(R.id.docTitle);
		// Section titles start hidden and appear only once at least one document or audio row has
		// been added.
		this.docTitle.setVisibility(View.GONE);
		this.docContainer = (LinearLayout) this.activity.findViewById(R.id.docContainer);
		this.audioTitle = (TextView) this.activity.findViewById(R.id.audioTitle);
		this.audioTitle.setVisibility(View.GONE);
		this.audioContainer = (LinearLayout) this.activity.findViewById(R.id.audioContainer);
		////////////////////////////////////////////////////////////////////////////
		// contents  }}
		////////////////////////////////////////////////////////////////////////////

		////////////////////////////////////////////////////////////////////////////
		// buttons  {{
		////////////////////////////////////////////////////////////////////////////
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		////////////////////////////////////////////////////////////////////////////
		// buttons  }}
		////////////////////////////////////////////////////////////////////////////

		////////////////////////////////////////////////////////////////////////////
		// broadcast receiver init  {{
		////////////////////////////////////////////////////////////////////////////
		IntentFilter intF = new IntentFilter();
		// Only Intents with this action reach refreshReceiver, and among those only a Type extra
		// of BACK_DO_REFRESH has an effect.
		intF.addAction("com.zalriza.dkp.al.android.each.receiver.backdo");
		// Paired with unregisterReceiver in onDestroy; registering without that release would keep
		// the receiver tied to a destroyed activity.
		this.registerReceiver(refreshReceiver, intF);
		////////////////////////////////////////////////////////////////////////////
		// broadcast receiver init  }}
		////////////////////////////////////////////////////////////////////////////

		////////////////////////////////////////////////////////////////////////////
		// padding  {{
		////////////////////////////////////////////////////////////////////////////
		paddingHorizontal = this.utility.dpToPx(28);
		paddingVertical = this.utility.dpToPx(10);
		////////////////////////////////////////////////////////////////////////////
		// padding  }}
		////////////////////////////////////////////////////////////////////////////

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					// If building the request throws, the exception is printed and dropped. The
					// screen then stays empty with only the close buttons usable.
					requestTransBox();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 100);
	}

	////////////////////////////////////////////////////////////////////////////
	// request transbox info  {{
	////////////////////////////////////////////////////////////////////////////
	private void requestTransBox() {
		// Chooses how the box is identified. A non-empty transBoxCode wins; otherwise the four hc
		// values are copied only if every one is non-null and non-empty. If neither holds, the
		// request goes out with none of these fields set. Example: an Intent with no code and an
		// empty hcText sends an empty Work00PWorkerParam.
		Work00PWorkerParam param = new Work00PWorkerParam();
		if (transBoxCode != null && !transBoxCode.equals("")) {
			param.transBoxCode = transBoxCode;
		} else {
			if (hcSay02sq != null && hcCrsq != null && hcResq != null && hcText != null && !hcSay02sq.equals("") && !hcCrsq.equals("") && !hcResq.equals("") && !hcText.equals("")) {
				param.version = hcSay02sq;
				param.factory = hcCrsq;
				param.serial = hcResq;
				param.checksum = hcText;
			}
		}
		// Answered in onActivityResult's 10018 branch, which parses a Work00PResult and passes it
		// to handleTransBoxCode.
		doTransBoxWork(10018, param);
	}
	////////////////////////////////////////////////////////////////////////////
	// request transbox info  }}
	////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////
	// handle transbox response  {{
	////////////////////////////////////////////////////////////////////////////
	private void handleTransBoxCode(Work00PResult result) {
		// Decides from the box-info result whether the box opens now, the user must ask for a key,
		// or access is refused. A non-numeric Y0, G or P field makes Integer.valueOf or
		// Long.valueOf throw NumberFormatException; that lands in the catch below and is shown
		// through showPopupNoti.
		try {
			String hcSay = result.getE();
			result.getD();
			int type = Integer.valueOf(result.getY0());
			Long.valueOf(result.getG());
			result.getC();
			// From here on transBoxCode is the code the server returned. Later requests (10013,
			// 10023, 10016, 10030), the menu intents and the share text all use it instead of the
			// Intent's value.
			transBoxCode = result.getA();
			// Boolean.valueOf gives true only for the text "true", ignoring case. Null or any
			// other text gives false, so a missing L or K field counts as false.
			boolean delay = Boolean.valueOf(result.getL());
			Integer.valueOf(result.getP());
			result.getF();
			boolean rejected = Boolean.valueOf(result.getK());
			result.getY();
			// Order of checks: type 1 opens directly; otherwise a true delay flag also opens;
			// otherwise a rejection shows a notice and finishes; otherwise the key-request popup
			// appears. Example: type 2 with delay false and rejected false leads to the popup.
			if (1 == type) {
				requestWorkJ();
			} else {
				if (delay) {
					requestWorkJ();
				} else {
					if (rejected) {
						String body = getResources().getString(R.string.sc00echat_rejected);
						// The activity finishes only in the dismiss listener, so the rejection
						// notice stays on screen until the user closes it.
						showPopupNoti(activity, body, new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialogInterface) {
								finish();
							}
						});
					} else {
						final String okText = activity.getResources().getString(R.string.sc00echat_request_key);
						// The popup receives the OK label and hcSay from field E of the result.
						final PopupKeyRequestQuestion popup = new PopupKeyRequestQuestion(activity, okText, hcSay);
						popup.setNoListener(new PopupKeyRequestQuestion.OnClickListenerButtonNo() {
							@Override
							public void onDeclined() {
								try {
									popup.dismiss();
								} catch (Exception e) {
								}
								finish();
							}
						});
						popup.setYesListener(new PopupKeyRequestQuestion.OnClickListenerButtonYes() {
							@Override
							public void onAnswered(String hcCrsq, String hcSay02sq, String hcText, String hcResq) {
								Work00SWorkerParam param = new Work00SWorkerParam();
								param.transBoxCode = transBoxCode;
								param.requestThumbUrl = hcResq;
								param.eco = hcSay02sq;
								param.opi = hcCrsq;
								param.profileName = hcText;
								// Answered in the 10023 branch, which on success shows a notice
								// and finishes when that notice is dismissed.
								doTransBoxWork(10023, param);
							}
						});
						// Because the popup is not cancelable, the back key cannot skip the
						// choice. The cancel listener still finishes the screen if cancel is
						// called on the popup.
						popup.setCancelable(false);
						popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								finish();
							}
						});
						popup.show();
					}
				}
			}
		} catch (Exception e) {
			// Any exception from parsing or building the popup is shown to the user, and the
			// screen stays open and empty.
			showPopupNoti(activity, e, null);
		}
	}
	////////////////////////////////////////////////////////////////////////////
	// handle transbox response  }}
	////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////
	// request get  {{
	////////////////////////////////////////////////////////////////////////////
	private void requestWorkJ() {
		// Asks for the contents of the box named by transBoxCode; the answer is handled in the
		// 10013 branch.
		Work00JWorkerParam param = new Work00JWorkerParam();
		param.transBoxCode = transBoxCode;
		doTransBoxWork(10013, param);
	}
	////////////////////////////////////////////////////////////////////////////
	// request get  }}
	////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onResume() {
		// The refresh runs only when refreshReceiver has set the flag. The first resume after
		// onCreate skips it because the flag starts false and onCreate already posts the first
		// request.
		super.onResume();
		if (refreshNeeded) {
			// The flag is cleared before the reload, so a broadcast that arrives during the reload
			// schedules one more.
			refreshNeeded = false;
			////////////////////////////////////////////////////////////////////////////
			// contents  {{
			////////////////////////////////////////////////////////////////////////////
			try {
				if (imageContainer != null) {
					// Each container is emptied and hidden in its own try, so a failure in one
					// does not stop the others from being cleared before the 10013 branch appends
					// again.
					imageContainer.removeAllViews();
					imageContainer.setVisibility(View.GONE);
				}
			} catch (Exception e) {}
			try {
				if (videoContainer != null) {
					videoContainer.removeAllViews();
					videoContainer.setVisibility(View.GONE);
				}
			} catch (Exception e) {}
			try {
				if (docContainer != null) {
					docContainer.removeAllViews();
					docContainer.setVisibility(View.GONE);
				}
				if (docTitle != null) {
					docTitle.setVisibility(View.GONE);
				}
			} catch (Exception e) {}
			try {
				if (audioContainer != null) {
					audioContainer.removeAllViews();
					audioContainer.setVisibility(View.GONE);
				}
				if (audioTitle != null) {
					audioTitle.setVisibility(View.GONE);
				}
			} catch (Exception e) {}
			////////////////////////////////////////////////////////////////////////////
			// contents  }}
			////////////////////////////////////////////////////////////////////////////

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						requestTransBox();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 100);
		}
	}

	/**
	 * Tears down in reverse order of setup: image loaders, the queue worker, the receiver, then
	 * super last. unregisterReceiver throws if the receiver is not registered; that failure and
	 * any stopWorker failure are ignored.
	 */
	@Override
	protected void onDestroy() {
		////////////////////////////////////////////////////////////////////
		// image loader clear  {{
		////////////////////////////////////////////////////////////////////
		this.imageLoader.destroy();
		this.secureImageLoader.destroy();
		////////////////////////////////////////////////////////////////////
		// image loader clear  }}
		////////////////////////////////////////////////////////////////////

		////////////////////////////////////////////////////////////////////////////
		// thread stop  {{
		////////////////////////////////////////////////////////////////////////////
		try {
			this.queThread.stopWorker();
		} catch (Exception e) {}
		////////////////////////////////////////////////////////////////////////////
		// thread stop  }}
		////////////////////////////////////////////////////////////////////////////

		////////////////////////////////////////////////////////////////////////////
		// broadcast receiver release  {{
		////////////////////////////////////////////////////////////////////////////
		try {
			this.unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
		}
		////////////////////////////////////////////////////////////////////////////
		// broadcast receiver release  }}
		////////////////////////////////////////////////////////////////////////////

		/////////////////////////////////////////////////////////////////////////////////////////////
		// super  {{
		/////////////////////////////////////////////////////////////////////////////////////////////
		super.onDestroy();
		/////////////////////////////////////////////////////////////////////////////////////////////
		// super  }}
		/////////////////////////////////////////////////////////////////////////////////////////////
	}

	/**
	 * Only records that a refresh is wanted; the reload happens on the next onResume. A broadcast
	 * received while another screen is in front therefore takes effect when this one returns.
	 */
	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("Type");
			String value = intent.getStringExtra("Value");
			// An Intent without a Type extra, or with any other Type, leaves the flag unchanged.
			if (type != null && type.equals("BACK_DO_REFRESH")) {
				refreshNeeded = true;
			}
		}
	};

	/**
	 * Uses the default back handling, which finishes the activity like the close buttons do.
	 */
	@Override public void onBackPressed() {
		/////////////////////////////////////////////////////////////////////////////////////////////
		// super  {{
		/////////////////////////////////////////////////////////////////////////////////////////////
		super.onBackPressed();
		/////////////////////////////////////////////////////////////////////////////////////////////
		// super  }}
		/////////////////////////////////////////////////////////////////////////////////////////////
	}

	////////////////////////////////////////////////////////////////////////////
	// menu dialog  {{
	////////////////////////////////////////////////////////////////////////////
	public Dialog menuDialog;

	/**
	 * Builds a new dialog on every call and stores it in menuDialog, which the delayed row actions
	 * dismiss. The rows shown depend on isOwner and boxType from the last box load: owners get
	 * rows 01, 02, 05 and 06, plus 03 and 04 when boxType is 2; anyone else gets only row 06.
	 */
	private void showMenuDialog() {
		menuDialog = new Dialog(activity);
		menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		menuDialog.setContentView(R.layout.sc00echat_menu);

		// The screen behind is dimmed by 0.6. A color of 0 is fully transparent, so only the
		// layout's own background shows, and the window is anchored to the top right.
		menuDialog.getWindow().setDimAmount(0.6f);
		menuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		menuDialog.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.RIGHT;
		menuDialog.setCanceledOnTouchOutside(true);

		RelativeLayout outsideLayout = (RelativeLayout) menuDialog.findViewById(R.id.outsideLayout);
		// A tap on outsideLayout runs shareTransBox after 50 ms. If sharing throws, the catch
		// returns before the dismiss, so the menu stays open.
		outsideLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							shareTransBox();
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						try { menuDialog.dismiss(); } catch (Exception e){}
					}
				}, 50);
			}
		});

		LinearLayout listLayout01 = (LinearLayout) menuDialog.findViewById(R.id.listLayout01);
		LinearLayout listLayout02 = (LinearLayout) menuDialog.findViewById(R.id.listLayout02);
		LinearLayout listLayout03 = (LinearLayout) menuDialog.findViewById(R.id.listLayout03);
		LinearLayout listLayout04 = (LinearLayout) menuDialog.findViewById(R.id.listLayout04);
		LinearLayout listLayout05 = (LinearLayout) menuDialog.findViewById(R.id.listLayout05);
		LinearLayout listLayout06 = (LinearLayout) menuDialog.findViewById(R.id.listLayout06);
		// Owner rows are wired here; the else branch hides them, so a non-owner cannot reach
		// delete, settings or the type-2 screens from this menu.
		if (isOwner) {
			// Row 01 asks for confirmation and calls requestDelete (10016) on yes. Its success
			// path updates the local database, broadcasts MYBOX_DELETE and finishes with result
			// 99.
			listLayout01.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Each row posts its action 50 ms later and dismisses the menu only after the
					// action ran without throwing. On failure the trace is printed and the menu
					// stays.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								final String body = activity.getResources().getString(R.string.sc00e_msg_str159);
								final PopupQuestion popup = new PopupQuestion(activity, body);
								popup.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
									@Override
									public void onClickButtonNo() {
										try { popup.dismiss(); } catch (Exception e){}
									}
								});
								popup.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
									@Override
									public void onClickButtonYes() {
										requestDelete();
									}
								});
								// The no button dismisses explicitly because the popup cannot be
								// cancelled. The empty cancel listener leaves the menu as it is.
								popup.setCancelable(false);
								popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
									}
								});
								popup.show();
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
							try { menuDialog.dismiss(); } catch (Exception e){}
						}
					}, 50);
				}
			});
			listLayout02.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								// SC00FActivity receives only the box code. CLEAR_TOP brings an
								// existing instance in the task to the top and finishes the
								// activities above it, instead of stacking a duplicate.
								Intent intent1 = new Intent(activity, SC00FActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent1.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", transBoxCode);
								startActivity(intent1);
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
							try { menuDialog.dismiss(); } catch (Exception e){}
						}
					}, 50);
				}
			});
			// Rows 03 and 04 exist only for boxType 2. For any other type, including -1 before a
			// load, they are hidden.
			if (2 == boxType) {
				listLayout03.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									Intent intent1 = new Intent(activity, SC00GActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent1.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", transBoxCode);
									startActivity(intent1);
								} catch (Exception e) {
									e.printStackTrace();
									return;
								}
								try { menuDialog.dismiss(); } catch (Exception e){}
							}
						}, 50);
					}
				});
				listLayout03.setVisibility(View.VISIBLE);
				listLayout04.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									Intent intent1 = new Intent(activity, SC01AActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent1.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", transBoxCode);
									startActivity(intent1);
								} catch (Exception e) {
									e.printStackTrace();
									return;
								}
								try { menuDialog.dismiss(); } catch (Exception e){}
							}
						}, 50);
					}
				});
				listLayout04.setVisibility(View.VISIBLE);
			} else {
				listLayout03.setVisibility(View.GONE);
				listLayout04.setVisibility(View.GONE);
			}
			listLayout05.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								Intent intent1 = new Intent(activity, SC01BActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent1.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", transBoxCode);
								startActivity(intent1);
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
							try { menuDialog.dismiss(); } catch (Exception e){}
						}
					}, 50);
				}
			});
			listLayout06.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								// Row 06 opens SC00DCHATActivity with the code, title and cover
								// URL. The non-owner branch below builds the same listener, so
								// this row is available to everyone.
								Intent intent1 = new Intent(activity, SC00DCHATActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent1.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", transBoxCode);
								intent1.putExtra("INTENT_EXTRA_KEY_TRANSBOX_TITLE", transBoxTitle);
								intent1.putExtra("INTENT_EXTRA_KEY_TRANSBOX_URL", transBoxUrl);
								startActivity(intent1);
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
							try { menuDialog.dismiss(); } catch (Exception e){}
						}
					}, 50);
				}
			});
			listLayout06.setVisibility(View.VISIBLE);

		} else {
			listLayout01.setVisibility(View.GONE);
			listLayout02.setVisibility(View.GONE);
			listLayout03.setVisibility(View.GONE);
			listLayout04.setVisibility(View.GONE);
			listLayout05.setVisibility(View.GONE);
			listLayout06.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								Intent intent1 = new Intent(activity, SC00DCHATActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent1.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", transBoxCode);
								intent1.putExtra("INTENT_EXTRA_KEY_TRANSBOX_TITLE", transBoxTitle);
								intent1.putExtra("INTENT_EXTRA_KEY_TRANSBOX_URL", transBoxUrl);
								startActivity(intent1);
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
							try { menuDialog.dismiss(); } catch (Exception e){}
						}
					}, 50);
				}
			});
			// Non-owners also lose the spacer, since only a single row remains.
			LinearLayout spacerLayout = (LinearLayout) menuDialog.findViewById(R.id.spacerLayout);
			spacerLayout.setVisibility(View.GONE);
			listLayout06.setVisibility(View.VISIBLE);
		}

		// Shown after every listener and visibility is set, so the first frame already matches the
		// owner state.
		menuDialog.show();
	}
	////////////////////////////////////////////////////////////////////////////
	// menu dialog  }}
	////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////
	// wait/progress dlg  {{
	////////////////////////////////////////////////////////////////////////////
	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		// Cancel listener for a progress dialog. It waits 100 ms and then dismisses through
		// dismissProgress.
		@Override
		public void onCancel(DialogInterface dialog) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						dismissProgress();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 100);
		}
	};

	private void dismissProgress() {
		// runOnUiThread runs the dismiss immediately when already on the UI thread and otherwise
		// posts it. Any exception from dismiss is ignored.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
				}
			}
		});
	}
	////////////////////////////////////////////////////////////////////////////
	// wait/progress dlg  }}
	////////////////////////////////////////////////////////////////////////////


	////////////////////////////////////////////////////////////////////////////
	// request work Z  {{
	////////////////////////////////////////////////////////////////////////////
	private void requestWorkZ() {
		// Sends the box code as the value of a work Z request under 10030. On success the delete
		// button is hidden and a notice is shown, without leaving the screen.
		Work00ZWorkerParam param = new Work00ZWorkerParam();
		param.value = transBoxCode;
		doTransBoxWork(10030, param);
	}
	////////////////////////////////////////////////////////////////////////////
	// request work Z  }}
	////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////
	// result callback  {{
	////////////////////////////////////////////////////////////////////////////
	@Override
	protected final void onActivityResult(int requestCode, final int resultCode, Intent data) {
		////////////////////////////////////////////////////////////////////////////////////////////////
		// common work  {{
		////////////////////////////////////////////////////////////////////////////////////////////////
		/////////////////////////////////////////////////////////////////////////////////////////////
		// super  {{
		/////////////////////////////////////////////////////////////////////////////////////////////
		super.onActivityResult(requestCode, resultCode, data);
		/////////////////////////////////////////////////////////////////////////////////////////////
		// super  }}
		/////////////////////////////////////////////////////////////////////////////////////////////
		if (requestCode == 10013) {
			////////////////////////////////////////////////////////////////////////////////////////////
			// get box  {{
			////////////////////////////////////////////////////////////////////////////////////////////
			if (resultCode == Activity.RESULT_OK) {

				////////////////////////////////////////////////////////////////////////////////////////////
				// try catch final  {{
				////////////////////////////////////////////////////////////////////////////////////////////
				try {
					// The outer try/finally dismisses the wait dialog whatever happens. The inner
					// try turns an Exception into a notice and an OutOfMemoryError from decoding
					// large media into the str1069 message. Every handled result returns, so only
					// unmatched codes reach the common error block at the end.
					try {
						////////////////////////////////////////////////////////////////////////////////////////////
						// on show wait dialog  {{
						////////////////////////////////////////////////////////////////////////////////////////////
						try {
							// The wait dialog is created here, not in requestWorkJ, so it covers
							// the parsing and view building below. A failure to show it is
							// ignored.
							waitDialog = new WaitDlg(activity, "");
							waitDialog.setOwner(waitDialog);
							waitDialog.start();
						} catch (Exception e2) {
						}
						////////////////////////////////////////////////////////////////////////////////////////////
						// on show wait dialog  }}
						////////////////////////////////////////////////////////////////////////////////////////////

						////////////////////////////////////////////////////////////////////////////////////////////
						// sleep  {{
						////////////////////////////////////////////////////////////////////////////////////////////
						try { Thread.sleep(200); } catch (InterruptedException e) {}
						////////////////////////////////////////////////////////////////////////////////////////////
						// sleep  }}
						////////////////////////////////////////////////////////////////////////////////////////////

						String json = Worker.readResultFromIntent(data);
						// The JSON carried by the result Intent is parsed, and openBox receives
						// the key object from getTransBoxCore().getPki() to produce the
						// TransBoxOpen read below.
						Work00JResult result = new Work00JResult(json);
						TransBoxOpen transBoxOpen = result.openBox(getTransBoxCore().getPki());

						////////////////////////////////////////////////////////////////////
						// TransBox Open  {{
						////////////////////////////////////////////////////////////////////
						transBoxOpen.getBoxId();
						// hckey, the box's title field, is used as the owner identifier in the
						// owner check and as the install seq passed to SC00RActivity.
						final String hckey = transBoxOpen.getTitle();
						transBoxOpen.getType();
						// boxType comes from getStatus and transBoxTitle from getSummary.
						// showMenuDialog reads both later, so they must be set before the menu
						// button is made visible.
						boxType = transBoxOpen.getStatus();
						transBoxTitle = transBoxOpen.getSummary();
						transBoxOpen.getPageCount();
						transBoxOpen.getLevel();
						transBoxOpen.getOpenTime();
						String expireTime = transBoxOpen.getExpireTime(); // expire time
						long lastReadTime = transBoxOpen.getCreatedAt();
						boolean isLocked = transBoxOpen.isLocked();
						TransBoxDataText data00B = transBoxOpen.getTextData();
						List<TransBoxDataImage> imageList = transBoxOpen.getImageList();
						List<TransBoxDataVideo> videoList = transBoxOpen.getVideoList();
						List<TransBoxDataDocName> docNameList = transBoxOpen.getDocNameList();
						List<TransBoxDataDoc> docList = transBoxOpen.getDocList();
						List<TransBoxDataAudioName> audioNameList = transBoxOpen.getAudioNameList();
						List<TransBoxDataAudio> audioList = transBoxOpen.getAudioList();
						byte[] previewBytes = transBoxOpen.getContent();
						transBoxUrl = transBoxOpen.getCoverUrl();
						String keyA = transBoxOpen.getExpiryMode();
						Long transBoxOpenAt = transBoxOpen.getUpdatedAt();
						// Unboxing throws NullPointerException when getUpdatedAt returns null,
						// which ends the load in the generic catch with the panel still hidden.
						long transBoxOpenAtValue = transBoxOpenAt;
						final String antiCamera = transBoxOpen.getAntiCamera();
						String signature = transBoxOpen.getSignature();

						////////////////////////////////////////////////////////////////////
						// owner check  {{
						////////////////////////////////////////////////////////////////////
						TransBoxConfigData transBoxConfigData = getTransBoxCore().getConfigData();
						// Ownership comes only from comparing the box owner's id with the
						// config key; hckey must be non-null, or the generic catch handles it.
						// isOwner is never reset to false here, so once it is set it stays set on
						// a later refresh.
						if (hckey.equals(transBoxConfigData.getKeyC())) {
							isOwner = true;
						}
						////////////////////////////////////////////////////////////////////
						// owner check  }}
						////////////////////////////////////////////////////////////////////

						////////////////////////////////////////////////////////////////////
						// publish  {{
						////////////////////////////////////////////////////////////////////
						TextView publishDate = (TextView) findViewById(R.id.publishDate);
						// The str173 template and expireTime go through replaceReservedMarkOnce,
						// and the result is rendered as HTML by utility.setHtmlText.
						String sourceDataStr = getResources().getString(R.string.sc00e_stringinstalltype_str173);
						String replaceDataStr = replaceReservedMarkOnce(sourceDataStr, expireTime);
						utility.setHtmlText(publishDate, replaceDataStr);
						////////////////////////////////////////////////////////////////////
						// publish  }}
						////////////////////////////////////////////////////////////////////

						////////////////////////////////////////////////////////////////////
						// profile image  {{
						////////////////////////////////////////////////////////////////////
						TransBoxUtil.loadBoxImageFromActivity(this, hckey, boxImage);
						// The listener captures hckey, so it opens the profile of the id read at
						// load time even if a later refresh changes it.
						boxImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent1 = new Intent(activity, SC00RActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent1.putExtra("INTENT_EXTRA_KEY_INSTALL_SEQ", hckey);
								startActivity(intent1);
							}
						});
						////////////////////////////////////////////////////////////////////
						// profile image  }}
						////////////////////////////////////////////////////////////////////

						////////////////////////////////////////////////////////////////////
						// type  {{
						////////////////////////////////////////////////////////////////////
						sourceDataStr = boxType == 2 ? getResources().getString(R.string.sc00e_stringinstalltype_str174) : getResources().getString(R.string.sc00e_stringinstalltype_str175);
						// Both type templates are also filled with expireTime; only the choice of
						// template depends on boxType.
						replaceDataStr = replaceReservedMarkOnce(sourceDataStr, expireTime);
						TextView transBoxType = (TextView) findViewById(R.id.transBoxType);
						utility.setHtmlText(transBoxType, replaceDataStr);
						////////////////////////////////////////////////////////////////////
						// type  }}
						////////////////////////////////////////////////////////////////////

						////////////////////////////////////////////////////////////////////
						// date  {{
						////////////////////////////////////////////////////////////////////
						((TextView) findViewById(R.id.transBoxDate)).setText(getTransBoxCore().formatDate(lastReadTime));
						////////////////////////////////////////////////////////////////////
						// date  }}
						////////////////////////////////////////////////////////////////////

						////////////////////////////////////////////////////////////////////
						// expiry  {{
						////////////////////////////////////////////////////////////////////
						if (isOwner) {
							// Only owners see the expiry row. MANUAL and any unknown or null mode
							// show str48, SOON shows str51, and the timed modes 1YEAR through
							// 10MIN all show the box's updatedAt passed through formatDate.
							// Example: keyA 1WEEK with updatedAt t fills the template with
							// formatDate(t).
							TextView desc11a = (TextView) findViewById(R.id.desc11a);
							sourceDataStr = getResources().getString(R.string.fragmentmybox_titleexpirydateboxtype_str49);
							if (keyA != null) {
								if (keyA.equals("MANUAL")) {
									String replaceDataStr01 = replaceReservedMarkOnce(sourceDataStr, getResources().getString(R.string.fragmentmybox_str_str48));
									utility.setHtmlText(desc11a, replaceDataStr01);
								} else if (keyA.equals("1YEAR")) {
									String replaceDataStr02 = replaceReservedMarkOnce(sourceDataStr, getTransBoxCore().formatDate(transBoxOpenAtValue));
									utility.setHtmlText(desc11a, replaceDataStr02);
								} else if (keyA.equals("1MONTH")) {
									String replaceDataStr03 = replaceReservedMarkOnce(sourceDataStr, getTransBoxCore().formatDate(transBoxOpenAtValue));
									utility.setHtmlText(desc11a, replaceDataStr03);
								} else if (keyA.equals("1WEEK")) {
									String replaceDataStr04 = replaceReservedMarkOnce(sourceDataStr, getTransBoxCore().formatDate(transBoxOpenAtValue));
									utility.setHtmlText(desc11a, replaceDataStr04);
								} else if (keyA.equals("1DAY")) {
									String replaceDataStr05 = replaceReservedMarkOnce(sourceDataStr, getTransBoxCore().formatDate(transBoxOpenAtValue));
									utility.setHtmlText(desc11a, replaceDataStr05);
								} else if (keyA.equals("1HOUR")) {
									String replaceDataStr06 = replaceReservedMarkOnce(sourceDataStr, getTransBoxCore().formatDate(transBoxOpenAtValue));
									utility.setHtmlText(desc11a, replaceDataStr06);
								} else if (keyA.equals("10MIN")) {
									String replaceDataStr07 = replaceReservedMarkOnce(sourceDataStr, getTransBoxCore().formatDate(transBoxOpenAtValue));
									utility.setHtmlText(desc11a, replaceDataStr07);
								} else if (keyA.equals("SOON")) {
									String replaceDataStr08 = replaceReservedMarkOnce(sourceDataStr, getResources().getString(R.string.fragmentmybox_str_str51));
									utility.setHtmlText(desc11a, replaceDataStr08);
								} else {
									String replaceDataStr09 = replaceReservedMarkOnce(sourceDataStr, getResources().getString(R.string.fragmentmybox_str_str48));
									utility.setHtmlText(desc11a, replaceDataStr09);
								}
							} else {
								String replaceDataStr10 = replaceReservedMarkOnce(sourceDataStr, getResources().getString(R.string.fragmentmybox_str_str48));
								utility.setHtmlText(desc11a, replaceDataStr10);
							}
						} else {
							// Non-owners never see the expiry row; the view is hidden, not
							// removed.
							TextView desc11a = (TextView) findViewById(R.id.desc11a);
							desc11a.setVisibility(View.GONE);
						}
						////////////////////////////////////////////////////////////////////
						// expiry  }}
						////////////////////////////////////////////////////////////////////

						////////////////////////////////////////////////////////////////////
						// anti camera  {{
						////////////////////////////////////////////////////////////////////
						if (isOwner) {
							// Owners see str684 only when antiCamera is "Y". "N", any other value
							// and null all show str682.
							TextView desc13a = (TextView) findViewById(R.id.desc13a);
							if (antiCamera != null) {
								if (antiCamera.equals("Y")) {
									sourceDataStr = getResources().getString(R.string.fragmentmybox_utility_str684);
									utility.setHtmlText(desc13a, sourceDataStr);
								} else if (antiCamera.equals("N")) {
									sourceDataStr = getResources().getString(R.string.fragmentmybox_titlerenewboxtype_str682);
									utility.setHtmlText(desc13a, sourceDataStr);
								} else {
									sourceDataStr = getResources().getString(R.string.fragmentmybox_titlerenewboxtype_str682);
									utility.setHtmlText(desc13a, sourceDataStr);
								}
							} else {
								sourceDataStr = getResources().getString(R.string.fragmentmybox_titlerenewboxtype_str682);
								utility.setHtmlText(desc13a, sourceDataStr);
							}
						} else {
							TextView desc13a = (TextView) findViewById(R.id.desc13a);
							desc13a.setVisibility(View.GONE);
						}
						////////////////////////////////////////////////////////////////////
						// anti camera  }}
						////////////////////////////////////////////////////////////////////

						////////////////////////////////////////////////////////////////////
						// signature  {{
						////////////////////////////////////////////////////////////////////
						if (isOwner) {
							// A null or non-"Y" signature hides the badge, and non-owners never
							// see it.
							if (signature != null && signature.equals("Y")) {
								secureBadge.setVisibility(View.VISIBLE);
							} else {
								secureBadge.setVisibility(View.GONE);
							}
						} else {
							secureBadge.setVisibility(View.GONE);
						}
						////////////////////////////////////////////////////////////////////
						// signature  }}
						////////////////////////////////////////////////////////////////////

						if (transBoxTitle != null && transBoxTitle.length() != 0) {
							// An empty or null summary hides the title row instead of showing a
							// blank line.
							titleText.setText(transBoxTitle);
							titleText.setVisibility(View.VISIBLE);
						} else {
							titleText.setVisibility(View.GONE);
						}
						String time;
						try {
							// getUserKey supplies the watermark text for non-owners. Any failure
							// falls back to an empty string, which is still passed to
							// padWithTimestampLong.
							time = getTransBoxCore().getUserKey();
						} catch (Exception e) {
							time = "";
						}
						// The body text is hidden when the text block is missing or its text is
						// null or empty.
						if (data00B == null) {
							bodyText.setVisibility(View.GONE);
						} else {
							String textVal = data00B.getText();
							if (textVal != null && textVal.length() != 0) {
								try {
									// The description line carries the padded user key only for
									// non-owners. If padding throws, the line is cleared and
									// hidden and the body text is still set.
									if (isOwner) {
										descriptionText.setText("");
										descriptionText.setVisibility(View.GONE);
									} else {
										String paddedString = this.utility.padWithTimestampLong(time);
										descriptionText.setText(paddedString);
										descriptionText.setVisibility(View.VISIBLE);
									}
								} catch (Exception e) {
									descriptionText.setText("");
									descriptionText.setVisibility(View.GONE);
								}
								bodyText.setText(data00B.getText());
							} else {
								bodyText.setVisibility(View.GONE);
							}
						}
						// All sections start hidden, and each becomes visible when its first item
						// is added, so an empty list leaves its section hidden.
						this.imageContainer.setVisibility(View.GONE);
						videoContainer.setVisibility(View.GONE);
						docTitle.setVisibility(View.GONE);
						docContainer.setVisibility(View.GONE);
						audioTitle.setVisibility(View.GONE);
						audioContainer.setVisibility(View.GONE);
						// One row per image, decoded with BitmapUtil.decodeSampled and inflated
						// from sc00e_item. A click opens showSecurePictures with the whole list
						// and the 1-based position, so the third image (i = 2) passes nextIndex 3.
						for (int i = 0; i < imageList.size(); i++) {
							// A final reference so the anonymous listener can capture the list.
							final List<TransBoxDataImage> loopImages = imageList;
							byte[] bytes = loopImages.get(i).getData();
							Bitmap bitmap = BitmapUtil.decodeSampled(bytes);
							final int nextIndex = i + 1;
							View loopImageView = activity.getLayoutInflater().inflate(R.layout.sc00e_item, null);
							ImageView picture = (ImageView) loopImageView.findViewById(R.id.iv_image);
							TextView viewDate = (TextView) loopImageView.findViewById(R.id.tv_mark_text);
							picture.setImageBitmap(bitmap);
							// Owners get no watermark on the row and an empty watermark in the
							// viewer. Non-owners see the padded key on the row, and the same
							// string is passed to the viewer.
							if (isOwner) {
								viewDate.setText("");
								viewDate.setVisibility(View.GONE);
								loopImageView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										utility.showSecurePictures(loopImages, nextIndex, "", isOwner, antiCamera);
									}
								});
							} else {
								// The padded string is computed per row and fixed in
								// finalPaddedString, so the row label and its viewer get the same
								// text.
								String paddedString = this.utility.padWithTimestampLong(time);
								final String finalPaddedString = paddedString;
								viewDate.setText(paddedString);
								viewDate.setVisibility(View.VISIBLE);
								loopImageView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										utility.showSecurePictures(loopImages, nextIndex, finalPaddedString, isOwner, antiCamera);
									}
								});
							}
							imageContainer.addView(loopImageView);
							imageContainer.setVisibility(View.VISIBLE);
						}
						// Only the first video is shown, and only when the box has a preview (getContent).
						// Without previewBytes, the video block is skipped entirely, even if
						// videoList has entries.
						if (videoList != null && videoList.size() > 0 && previewBytes != null) {
							// The thumbnail is decoded from the box's previewBytes, not from the
							// video data. Only the bytes of the first video are passed to the
							// player.
							Bitmap bitmap = BitmapUtil.decodeSampled(previewBytes);
							View videoView = activity.getLayoutInflater().inflate(R.layout.sc00e_item2, null);
							ImageView videoThumbnail = (ImageView) videoView.findViewById(R.id.iv_play_icon);
							videoThumbnail.setImageBitmap(bitmap);
							TextView viewDate = (TextView) videoView.findViewById(R.id.tv_mark_text);
							final byte[] videoBytes = videoList.get(0).getData();
							// Same owner split as the images: owners get an empty watermark,
							// non-owners the padded key both on the row and in the player.
							if (isOwner) {
								viewDate.setText("");
								viewDate.setVisibility(View.GONE);
								videoView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										openVideoPlayer(videoBytes, "", isOwner, antiCamera);
									}
								});
							} else {
								String paddedString = this.utility.padWithTimestampLong(time);
								final String finalPaddedString = paddedString;
								viewDate.setText(paddedString);
								viewDate.setVisibility(View.VISIBLE);
								videoView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										openVideoPlayer(videoBytes, finalPaddedString, isOwner, antiCamera);
									}
								});
							}
							videoContainer.addView(videoView);
							videoContainer.setVisibility(View.VISIBLE);
						}
						// Document names and data are paired by index, so docList needs at least
						// as many entries as docNameList. A shorter docList throws
						// IndexOutOfBoundsException into the generic catch. Rows are plain
						// TextViews that use the padding computed in onCreate.
						for (int i = 0; i < docNameList.size(); i++) {
							TransBoxDataDocName loopDocName = docNameList.get(i);
							TransBoxDataDoc loopDoc = docList.get(i);
							final String docNameStr = loopDocName.getName();
							final byte[] docBytes = loopDoc.getData();
							TextView textView = new TextView(activity);
							textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
							textView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
							textView.setBackgroundColor(ContextCompat.getColor(this, R.color.sc00e_item_col197));
							textView.setTextColor(ContextCompat.getColor(this, R.color.sc00a_agreecheckbox_col111));
							textView.setText(docNameStr);
							// Accessibility services skip these rows, so screen readers do not
							// announce the document names.
							textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
							docContainer.addView(textView);
							docContainer.setVisibility(View.VISIBLE);
							docTitle.setVisibility(View.VISIBLE);
							// Owners open the viewer with an empty watermark. Non-owners get the
							// padded key, computed once per document row.
							if (isOwner) {
								textView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										openPdfViewer(docBytes, docNameStr, "", isOwner, antiCamera);
									}
								});
							} else {
								String paddedString = this.utility.padWithTimestampLong(time);
								final String finalPaddedString = paddedString;
								textView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										openPdfViewer(docBytes, docNameStr, finalPaddedString, isOwner, antiCamera);
									}
								});
							}
						}
						// Audio rows use the same index pairing as documents, so audioList must be
						// at least as long as audioNameList. Each row opens the player with only
						// the bytes and the name; no watermark, owner flag or anti-camera value is
						// passed.
						for (int i = 0; i < audioNameList.size(); i++) {
							TransBoxDataAudioName loopAudioName = audioNameList.get(i);
							final TransBoxDataAudio loopAudio = audioList.get(i);
							final String audioNameStr = loopAudioName.getName();
							final byte[] audioBytes = loopAudio.getData();
							TextView textView = new TextView(activity);
							textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
							textView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
							textView.setBackgroundColor(ContextCompat.getColor(this, R.color.sc00e_item_col197));
							textView.setTextColor(ContextCompat.getColor(this, R.color.sc00a_agreecheckbox_col111));
							textView.setText(audioNameStr);
							textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
							audioContainer.addView(textView);
							audioContainer.setVisibility(View.VISIBLE);
							audioTitle.setVisibility(View.VISIBLE);
							textView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									openAudioPlayer(audioBytes, audioNameStr);
								}
							});
						}
						////////////////////////////////////////////////////////////////////////////////////////////
						// locked  {{
						////////////////////////////////////////////////////////////////////////////////////////////
						if (!isLocked) {
							// The delete button appears for any unlocked box, owner or not, and
							// asks for confirmation before requestWorkZ. A locked box hides it.
							deleteButton.setVisibility(View.VISIBLE);
							deleteButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									final String body = activity.getResources().getString(R.string.sc00e_msg_str179);
									final PopupQuestion popup = new PopupQuestion(activity, body);
									popup.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
										@Override
										public void onClickButtonNo() {
											try { popup.dismiss(); } catch (Exception e){}
										}
									});
									popup.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
										@Override
										public void onClickButtonYes() {
											requestWorkZ();
										}
									});
									popup.setCancelable(false);
									popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
										}
									});
									popup.show();
								}
							});
						} else {
							deleteButton.setVisibility(View.GONE);
						}
						////////////////////////////////////////////////////////////////////////////////////////////
						// locked  }}
						////////////////////////////////////////////////////////////////////////////////////////////
						////////////////////////////////////////////////////////////////////
						// TransBox Open  }}
						////////////////////////////////////////////////////////////////////

						////////////////////////////////////////////////////////////////////
						// panel show  {{
						////////////////////////////////////////////////////////////////////
						if (isOwner) {
							// The menu button becomes visible in both cases; showMenuDialog
							// decides what it offers.
							this.backButton.setVisibility(View.VISIBLE);
						} else {
							this.backButton.setVisibility(View.VISIBLE);
						}
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							try {
								Window window = this.getWindow();
								window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
								// Recolors the status bar for the loaded view, again ignoring any
								// failure.
								window.setStatusBarColor(getResources().getColor(R.color.fragmentallbox_backgroundlayout_col206));
							} catch (Exception e) {
							}
						}
						// The content appears only after every row above has been built. An
						// exception earlier leaves the panel hidden.
						contentLayout.setVisibility(View.VISIBLE);
						////////////////////////////////////////////////////////////////////
						// panel show  }}
						////////////////////////////////////////////////////////////////////

						////////////////////////////////////////////////////////////////////
						// anti camera overlay  {{
						////////////////////////////////////////////////////////////////////
						if (!isOwner) {
							// The blur overlay is added only for non-owners of a "Y" box. Its
							// radius depends on content: 35 dp with images, else 10 dp when the
							// video row was shown, else 15 dp when the box holds only text.
							// Example: no images, a video but no previewBytes, and one document
							// match no case, so no overlay is added.
							if (antiCamera != null && antiCamera.equals("Y")) {
								if (imageList.size() > 0) {
									initOverlay(35);
								} else if (videoList != null && videoList.size() > 0 && previewBytes != null) {
									initOverlay(10);
								} else if (docNameList.size() <= 0 && audioNameList.size() <= 0
										&& data00B != null && data00B.getText() != null && data00B.getText().length() != 0) {
									initOverlay(15);
								}
							} else if (antiCamera != null && antiCamera.equals("N")) {
								// no overlay
							}
						}
						////////////////////////////////////////////////////////////////////
						// anti camera overlay  }}
						////////////////////////////////////////////////////////////////////
					} catch (Exception e) {
						showPopupNoti(activity, e, null);
					} catch (OutOfMemoryError oo) {
						showPopupNoti(activity, getResources().getString(R.string.sc00e_str1069), null);
					}
				} finally {
					try {
						if (waitDialog != null) {
							// Runs on success and on failure. The field is set to null so later
							// branches see no dialog.
							WaitDlg.dismissAndQuitNoContext(waitDialog);
							waitDialog = null;
						}
					} catch (Exception e2) {}
				}
				////////////////////////////////////////////////////////////////////////////////////////////
				// try catch final  }}
				////////////////////////////////////////////////////////////////////////////////////////////
				return;
			} else if (resultCode == Activity.RESULT_FIRST_USER) {
				// RESULT_FIRST_USER (1) only closes the wait dialog and leaves the screen as it
				// is.
				try {
					if (waitDialog != null) {
						WaitDlg.dismissAndQuitNoContext(waitDialog);
						waitDialog = null;
					}
				} catch (Exception e2) {}
				return;
			} else if (resultCode == 2) {
				try {
					// Result code 2 finishes the screen; the finally still closes any wait dialog.
					finish();
				} catch (Exception e) {
					showPopupNoti(activity, e, null);
				} catch (OutOfMemoryError oo) {
					showPopupNoti(activity, getResources().getString(R.string.sc00e_str1069), null);
				} finally {
					try {
						if (waitDialog != null) {
							WaitDlg.dismissAndQuitNoContext(waitDialog);
							waitDialog = null;
						}
					} catch (Exception e2) {}
				}
				return;
			}
			////////////////////////////////////////////////////////////////////////////////////////////
			// get box  }}
			////////////////////////////////////////////////////////////////////////////////////////////
		} else if (requestCode == 10023) {
			////////////////////////////////////////////////////////////////////////////////////////////
			// key answer  {{
			////////////////////////////////////////////////////////////////////////////////////////////
			if (resultCode == Activity.RESULT_OK) {
				try {
					try {
						// A failure in reservedHookW is ignored, so the success notice is still
						// shown.
						TransBoxApplication.instance.reservedHookW();
					} catch (Exception e) {}
					// The activity finishes once the user dismisses this notice.
					showPopupNoti(activity, getResources().getString(R.string.sc00echat_key_requested), new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								/////////////////////////////////////////////////////////////////////////////////////////////
								// finish  {{
								/////////////////////////////////////////////////////////////////////////////////////////////
								finish();
								/////////////////////////////////////////////////////////////////////////////////////////////
								// finish  }}
								/////////////////////////////////////////////////////////////////////////////////////////////
							}
						}
					);
				} catch (Exception e) {
					showPopupNoti(activity, e, null);
				} catch (OutOfMemoryError oo) {
					showPopupNoti(activity, getResources().getString(R.string.sc00e_str1069), null);
				} finally {
					try {
						if (waitDialog != null) {
							WaitDlg.dismissAndQuitNoContext(waitDialog);
							waitDialog = null;
						}
					} catch (Exception e2) {}
				}
				return;
			} else if (resultCode == Activity.RESULT_FIRST_USER) {
				try {
					if (waitDialog != null) {
						WaitDlg.dismissAndQuitNoContext(waitDialog);
						waitDialog = null;
					}
				} catch (Exception e2) {}
				return;
			} else if (resultCode == 2) {
				try {
					finish();
				} catch (Exception e) {
					showPopupNoti(activity, e, null);
				} catch (OutOfMemoryError oo) {
					showPopupNoti(activity, getResources().getString(R.string.sc00e_str1069), null);
				} finally {
					try {
						if (waitDialog != null) {
							WaitDlg.dismissAndQuitNoContext(waitDialog);
							waitDialog = null;
						}
					} catch (Exception e2) {}
				}
				return;
			}
			////////////////////////////////////////////////////////////////////////////////////////////
			// key answer  }}
			////////////////////////////////////////////////////////////////////////////////////////////
		} else if (requestCode == 10018) {
			////////////////////////////////////////////////////////////////////////////////////////////
			// box info  {{
			////////////////////////////////////////////////////////////////////////////////////////////
			if (resultCode == Activity.RESULT_OK) {
				try {
					// The access decision itself happens in handleTransBoxCode; any open wait
					// dialog is dismissed in the finally.
					String json = Worker.readResultFromIntent(data);
					Work00PResult result = new Work00PResult(json);
					handleTransBoxCode(result);
				} catch (Exception e) {
					showPopupNoti(activity, e, null);
				} catch (OutOfMemoryError oo) {
					showPopupNoti(activity, getResources().getString(R.string.sc00e_str1069), null);
				} finally {
					try {
						if (waitDialog != null) {
							WaitDlg.dismissAndQuitNoContext(waitDialog);
							waitDialog = null;
						}
					} catch (Exception e2) {}
				}
				return;
			} else if (resultCode == Activity.RESULT_FIRST_USER) {
				try {
					if (waitDialog != null) {
						WaitDlg.dismissAndQuitNoContext(waitDialog);
						waitDialog = null;
					}
				} catch (Exception e2) {}
				return;
			} else if (resultCode == 2) {
				try {
					finish();
				} catch (Exception e) {
					showPopupNoti(activity, e, null);
				} catch (OutOfMemoryError oo) {
					showPopupNoti(activity, getResources().getString(R.string.sc00e_str1069), null);
				} finally {
					try {
						if (waitDialog != null) {
							WaitDlg.dismissAndQuitNoContext(waitDialog);
							waitDialog = null;
						}
					} catch (Exception e2) {}
				}
				return;
			}
			////////////////////////////////////////////////////////////////////////////////////////////
			// box info  }}
			////////////////////////////////////////////////////////////////////////////////////////////
		} else if (requestCode == 10016) {
			////////////////////////////////////////////////////////////////////////////////////////////
			// delete  {{
			////////////////////////////////////////////////////////////////////////////////////////////
			if (resultCode == Activity.RESULT_OK) {
				try {
					// One ContentValues row names the caller and carries the box code under
					// value15. The same array is bulk-inserted to both destroy URIs of DBProvider.
					List<ContentValues> cvList = new ArrayList<ContentValues>();
					ContentValues cv = new ContentValues();
					cv.put("WHERE_CALL", "SC00ECHATActivity");
					cv.put("value15", transBoxCode);
					cvList.add(cv);
					ContentValues[] cvs = new ContentValues[cvList.size()];
					cvList.toArray(cvs);
					activity.getContentResolver().bulkInsert(DBProvider.allboxUpdateDestroyUri, cvs);
					activity.getContentResolver().bulkInsert(DBProvider.myboxUpdateDestroyUri, cvs);

					Intent intent = new Intent();
					// Screens listening on the allmybox action receive Type MYBOX_DELETE.
					intent.setAction("com.zalriza.dkp.al.android.each.receiver.allmybox");
					intent.putExtra("Type", "MYBOX_DELETE");
					activity.sendBroadcast(intent);
					String body = activity.getResources().getString(R.string.sc00e_msg_str160);
					showPopupNoti(activity, body,
						new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								/////////////////////////////////////////////////////////////////////////////////////////////
								// finish  {{
								/////////////////////////////////////////////////////////////////////////////////////////////
								Intent intent = new Intent();
								// Result code 99 reports the deletion to a caller that started
								// this screen for a result.
								setResult(99, intent);
								finish();
								/////////////////////////////////////////////////////////////////////////////////////////////
								// finish  }}
								/////////////////////////////////////////////////////////////////////////////////////////////
							}
						}
					);
				} catch (Exception e) {
					showPopupNoti(activity, e, null);
				} catch (OutOfMemoryError oo) {
					showPopupNoti(activity, getResources().getString(R.string.sc00e_str1069), null);
				} finally {
					try {
						if (waitDialog != null) {
							WaitDlg.dismissAndQuitNoContext(waitDialog);
							waitDialog = null;
						}
					} catch (Exception e2) {}
				}
				return;
			} else if (resultCode == Activity.RESULT_FIRST_USER || resultCode == 2) {
				try {
					if (waitDialog != null) {
						WaitDlg.dismissAndQuitNoContext(waitDialog);
						waitDialog = null;
					}
				} catch (Exception e2) {}
				return;
			}
			////////////////////////////////////////////////////////////////////////////////////////////
			// delete  }}
			////////////////////////////////////////////////////////////////////////////////////////////
		} else if (requestCode == 10030) {
			////////////////////////////////////////////////////////////////////////////////////////////
			// work Z  {{
			////////////////////////////////////////////////////////////////////////////////////////////
			if (resultCode == Activity.RESULT_OK) {
				try {
					// After work Z succeeds, the delete button is hidden and the rest of the
					// screen stays as it is.
					deleteButton.setVisibility(View.GONE);
					showPopupNoti(activity, getResources().getString(R.string.sc00e_msg_str178), null);
				} catch (Exception e) {
					showPopupNoti(activity, e, null);
				} catch (OutOfMemoryError oo) {
					showPopupNoti(activity, getResources().getString(R.string.sc00e_str1069), null);
				} finally {
					try {
						if (waitDialog != null) {
							WaitDlg.dismissAndQuitNoContext(waitDialog);
							waitDialog = null;
						}
					} catch (Exception e2) {}
				}
				return;
			} else if (resultCode == Activity.RESULT_FIRST_USER || resultCode == 2) {
				try {
					if (waitDialog != null) {
						WaitDlg.dismissAndQuitNoContext(waitDialog);
						waitDialog = null;
					}
				} catch (Exception e2) {}
				return;
			}
			////////////////////////////////////////////////////////////////////////////////////////////
			// work Z  }}
			////////////////////////////////////////////////////////////////////////////////////////////
		}
		////////////////////////////////////////////////////////////////////////////////////////////////
		// any other request or result: common error  {{
		////////////////////////////////////////////////////////////////////////////////////////////////
		try {
			// Reached by any request code not listed above, or by a listed one whose result code
			// matched no branch. It shows the generic str14 error and closes any wait dialog.
			String body = activity.getResources().getString(R.string.sc00e_str14);
			showPopupNoti(activity, body, null);
		} catch (Exception e) {
			showPopupNoti(activity, e, null);
		} catch (OutOfMemoryError oo) {
			showPopupNoti(activity, getResources().getString(R.string.sc00e_str1069), null);
		} finally {
			try {
				if (waitDialog != null) {
					WaitDlg.dismissAndQuitNoContext(waitDialog);
					waitDialog = null;
				}
			} catch (Exception e2) {}
		}
		////////////////////////////////////////////////////////////////////////////////////////////////
		// any other request or result: common error  }}
		////////////////////////////////////////////////////////////////////////////////////////////////
		////////////////////////////////////////////////////////////////////////////////////////////////
		// common work  }}
		////////////////////////////////////////////////////////////////////////////////////////////////
	}
	////////////////////////////////////////////////////////////////////////////
	// result callback  }}
	////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////
	// open pdf viewer  {{
	////////////////////////////////////////////////////////////////////////////
	private void openPdfViewer(byte[] docBytes, String docName, String userKey, boolean isOwner, String antiCamera) {
		// The document bytes are handed over through the viewer's static field, set before
		// startActivity. The file name, watermark, owner flag and anti-camera value travel as
		// Intent extras.
		PDFVIEWActivity.pendingPdfData = docBytes;
		Intent intent = new Intent(activity, PDFVIEWActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("INTENT_EXTRA_KEY_DISPLAYTYPE", "INTENT_EXTRA_KEY_DISPLAYTYPE_VALUE_BYTE");
		intent.putExtra("INTENT_EXTRA_KEY_DISPLAYTYPE_FILE_NAME", docName);
		intent.putExtra("INTENT_EXTRA_KEY_WATERMARK", userKey);
		intent.putExtra("INTENT_EXTRA_KEY_ISMYBOX", isOwner);
		intent.putExtra("INTENT_EXTRA_KEY_ANTI_CAMERA", antiCamera);
		startActivity(intent);
	}
	////////////////////////////////////////////////////////////////////////////
	// open pdf viewer  }}
	////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////
	// open audio player  {{
	////////////////////////////////////////////////////////////////////////////
	private void openAudioPlayer(byte[] fileBytes, String fileName) {
		// The audio bytes go through the player's static field; only the file name is sent as an
		// extra.
		AudioPlayerActivity.pendingAudioData = fileBytes;
		Intent intent = new Intent(activity, AudioPlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("INTENT_EXTRA_KEY_AUDIO_FILENAME", fileName);
		startActivity(intent);
	}
	////////////////////////////////////////////////////////////////////////////
	// open audio player  }}
	////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////
	// open video player  {{
	////////////////////////////////////////////////////////////////////////////
	private void openVideoPlayer(byte[] videoBytes, String userKey, boolean isOwner, String antiCamera) {
		// Same hand-over as the PDF viewer: the bytes in a static field, and the watermark, owner
		// flag and anti-camera value as extras.
		VideoPlayerActivity.pendingVideoData = videoBytes;
		Intent intent = new Intent(this, VideoPlayerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("INTENT_EXTRA_KEY_WATERMARK", userKey);
		intent.putExtra("INTENT_EXTRA_KEY_ISMYBOX", isOwner);
		intent.putExtra("INTENT_EXTRA_KEY_ANTI_CAMERA", antiCamera);
		startActivity(intent);
	}
	////////////////////////////////////////////////////////////////////////////
	// open video player  }}
	////////////////////////////////////////////////////////////////////////////

	private void shareTransBox() {
		// Builds the share text from the title, code and URL. It then calls reservedHookW,
		// ignoring any failure, and opens the system chooser for plain text.
		String shareText = TransBoxUtil.buildShareMessage(this.transBoxTitle, this.transBoxCode, this.transBoxUrl, activity, null);
		try {
			getTransBoxApplicationContext().reservedHookW();
		} catch (Exception e2) {}
		ShareCompat.IntentBuilder.from(this).setText(shareText).setType("text/plain").setChooserTitle("TransBox").startChooser();
	}

	private void requestDelete() {
		// Delete request from owner menu row 01, answered in the 10016 branch.
		Work00MWorkerParam param = new Work00MWorkerParam();
		param.transBoxCode = transBoxCode;
		doTransBoxWork(10016, param);
	}

	////////////////////////////////////////////////////////////////////////////
	// am  {{
	////////////////////////////////////////////////////////////////////////////
	private RelativeLayout overlayLayout;
	/**
	 * These views are looked up by initOverlay, so they stay null until a non-owner loads a "Y"
	 * box. toggleOverlay and onTouchStateChanged rely on initOverlay having run.
	 */
	private RealtimeBlurView blurView;
	private MultiTouchCanvas multiTouchCanvas;
	private Button overlayButton;
	private ImageButton overlayCloseButton;

	/**
	 * Shows the overlay with a blur radius given in dp. TypedValue.applyDimension converts it with
	 * the display density, so 35 on a density 3.0 screen gives 105 px. The canvas starts hidden,
	 * the button shows at half background alpha (128 of 255), and the close button stays hidden
	 * until the canvas is toggled on.
	 */
	private void initOverlay(int blur) {
		overlayLayout = (RelativeLayout) this.activity.findViewById(R.id.overlayLayout);
		overlayLayout.setVisibility(View.VISIBLE);
		blurView = (RealtimeBlurView) activity.findViewById(R.id.blurView);
		blurView.setBlurRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, blur, getResources().getDisplayMetrics()));
		blurView.setVisibility(View.VISIBLE);

		multiTouchCanvas = (MultiTouchCanvas) findViewById(R.id.multiTouchCanvas);
		// Registers this activity so onTouchStateChanged receives the canvas touch state.
		multiTouchCanvas.setStatusListener(this);
		multiTouchCanvas.setVisibility(View.GONE);

		overlayButton = (Button) findViewById(R.id.overlayButton);
		overlayButton.getBackground().setAlpha(128);
		overlayButton.setVisibility(View.VISIBLE);
		overlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleOverlay();
			}
		});
		overlayCloseButton = (ImageButton) findViewById(R.id.overlayCloseButton);
		overlayCloseButton.setVisibility(View.GONE);
		overlayCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleOverlay();
			}
		});
	}

	/**
	 * While the canvas reports an active draw, the blur and the close button are hidden; when the
	 * draw ends, both come back. Only drawActive is read.
	 */
	@Override
	public void onTouchStateChanged(boolean drawActive, List<Point> dragPoints, int w, int x, int y) {
		if (drawActive) {
			blurView.setVisibility(View.GONE);
			overlayCloseButton.setVisibility(View.GONE);
		} else {
			blurView.setVisibility(View.VISIBLE);
			overlayCloseButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Switches between the canvas and the overlay button. When the canvas is showing, it is
	 * hidden, the button returns with the str878 label and the close button hides. Otherwise the
	 * canvas shows, the button hides and the close button appears.
	 */
	private void toggleOverlay() {
		if (multiTouchCanvas.getVisibility() == View.VISIBLE) {
			multiTouchCanvas.setVisibility(View.GONE);
			overlayButton.setText(getResources().getString(R.string.sc00e_togglebutton_str878));
			overlayButton.setVisibility(View.VISIBLE);
			overlayCloseButton.setVisibility(View.GONE);
		} else {
			multiTouchCanvas.setVisibility(View.VISIBLE);
			overlayButton.setVisibility(View.GONE);
			overlayCloseButton.setVisibility(View.VISIBLE);
		}
	}
	////////////////////////////////////////////////////////////////////////////
	// am  }}
	////////////////////////////////////////////////////////////////////////////

}
