/*
 * Displays one box opened by its code. It loads the box's details and content list from the
 * server, lists each item, and decrypts an item on tap, handing the plaintext to a viewer
 * activity. It also offers sharing, deletion, trust and key-request actions. Every server or
 * crypto step is queued on an XQueThread as an XQueThreadInfoObj, tagged with this screen's name
 * and an action string, and returns through onTaskResult, which switches on that action. onCreate
 * queues GET_DATA; its branch fills the shared fields (box key data, owner, trust flags,
 * keyOwnerId) that the decrypt, drawer and trust code read later, then queues SETSHARE.
 */
package com.zalriza.dkp.al.android.x;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v13.app.ActivityCompat;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.audioplayer.AudioPlayerActivity;
import com.zalriza.dkp.al.android.common.pdfview.PDFVIEWActivity;
import com.zalriza.dkp.al.android.common.picload.PictureLoader;
import com.zalriza.dkp.al.android.common.popup.PopupNoti;
import com.zalriza.dkp.al.android.common.popup.PopupQuestion;
import com.zalriza.dkp.al.android.common.popup.PopupQuestion.OnClickListenerButtonNo;
import com.zalriza.dkp.al.android.common.popup.PopupQuestion.OnClickListenerButtonYes;
import com.zalriza.dkp.al.android.common.share.ExpandableHeightGridView;
import com.zalriza.dkp.al.android.common.share.ShareGridViewAdapter;
import com.zalriza.dkp.al.android.common.share.ShareObj;
import com.zalriza.dkp.al.android.common.tinydb.TinyDB;
import com.zalriza.dkp.al.android.common.videoplayer.VideoPlayerActivity;
import com.zalriza.dkp.al.android.secure.AesCbcCrypt;
import com.zalriza.dkp.al.android.secure.RsaEcbOaepWithSha256AndMgf1Padding;
import com.zalriza.dkp.al.android.secure.ShaCrypt;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.work.box.TransBoxDataImage;
import com.zalriza.dkp.al.android.x.co.XProgress;
import com.zalriza.dkp.al.android.x.co.qt.XQueThread;
import com.zalriza.dkp.al.android.x.co.qt.XQueThreadInfoObj;
import com.zalriza.dkp.al.android.x.co.sl.SimpleSideDrawer;
import com.zalriza.dkp.al.android.x.tb01.TB01App;
import com.zalriza.dkp.al.android.x.tb01.obj.AccountKey;
import com.zalriza.dkp.al.android.x.tb01.obj.BoxContentsInfo;
import com.zalriza.dkp.al.android.x.tb01.obj.BoxInfo;
import com.zalriza.dkp.al.android.x.tb01.obj.BoxKey;
import com.zalriza.dkp.al.android.x.tb01.obj.BoxKeyDecryptFailException;
import com.zalriza.dkp.al.android.x.tb01.obj.BoxOwnerInfo;
import com.zalriza.dkp.al.android.x.tb01.obj.BoxOwnerTrustInfo;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0204_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_040j_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_040k_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_040o_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0607_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0609_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0702_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0706_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0d00_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0d02_0;
import com.zalriza.dkp.al.android.x.tb01.request.obj.AccountPublicKey;
import com.zalriza.dkp.al.android.x.tb01.request.obj.BytesToAes256Crypt;
import com.zalriza.dkp.al.android.x.tb01.request.obj.CommonAccountKeyRestore;
import com.zalriza.dkp.al.android.x.tb01.request.obj.KeyRequestListItem;
import com.zalriza.dkp.al.android.x.tb01.request.obj.TrustHash;
import com.zalriza.dkp.al.android.x.tb01.request.obj.TwoStringHash;
import com.zalriza.dkp.al.android.x.tb01.request.obj.ViewerBoxKeyInfoForBoxing;
import com.zalriza.dkp.al.android.x.tb01.value.BoxContentsType;
import com.zalriza.dkp.al.android.x.tb01.value.EncryptType;
import com.zalriza.dkp.al.android.x.tb01.value.KeyFormType;
import com.zalriza.dkp.al.android.x.tb01.value.KeyRequestStatus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.beyka.tiffbitmapfactory.TiffBitmapFactory;
import org.spongycastle.util.encoders.Base64;

public class X012Activity extends XBasicAppCompatActivity {

	/**
	 * Receives one inflated row per content item in the GET_DATA branch, in the order the server
	 * listed them.
	 */
	LinearLayout contentLayout;
	private String ownerTrustId;
	/**
	 * ownerTrustFlag and trustCheckedFlag hold the texts "true" or "false" from the server;
	 * together they choose the trust status text, and a null in either counts as the untrusted
	 * case.
	 */
	private String ownerTrustFlag;
	private String trustCheckedFlag;
	/**
	 * trustSeq and trustKey come from the trust info of GET_DATA and feed the trust request
	 * builders, where trustSeq must parse as a long.
	 */
	private String trustSeq;
	private String trustKey;

	/**
	 * Action of the most recently started task. The catch in onTaskResult reports errors under
	 * this name, and a storage permission grant reruns the decrypt with it.
	 */
	private String action = "";
	/**
	 * Filled from the EASYBOX extra; only the exact value "YES" matters, and it keeps the back
	 * button hidden for the whole life of the screen.
	 */
	private String easyBox = "";
	private Activity activity = X012Activity.this;
	private Utility utility = null;
	private XQueThread queueThread = null;
	/**
	 * Set in onDestroy only when the activity is finishing; onTaskResult drops every result once
	 * it is true.
	 */
	private boolean destroyed = false;
	/**
	 * Created during field initialisation, so it posts to the thread that builds the activity;
	 * used for the delayed popups and the progress cancel listener.
	 */
	private Handler handler = new Handler();
	private Button sendButton = null;
	private LinearLayout errorLayout = null;
	private Button infoButton;
	private ExpandableHeightGridView shareGrid = null;
	/**
	 * Recent-use list of share package names, stored in TinyDB under "StandShareListDB", with the
	 * most recently picked package at the end.
	 */
	private ArrayList<String> standShareList = new ArrayList<String>();
	/**
	 * Backing list for the share grid; the grid's click handler indexes it by position, so its
	 * order is the on-screen order.
	 */
	private ArrayList<ShareObj> shareItems = new ArrayList<ShareObj>();
	private TinyDB tinyDb = null;
	private LinearLayout shareLayout;
	private ImageButton shareButton;
	private TextView titleView = null;
	/**
	 * boxCode is the formatted code used in requests and share messages, while rawBoxCode keeps
	 * the extra as received for display and the status update after deletion.
	 */
	private String boxCode = "";
	private String rawBoxCode = "";
	/**
	 * Built in GET_DATA from the first item's memo plus "+index" for each later item; copyBoxFile
	 * and the drawer show it.
	 */
	private String contentTitle = "";
	/**
	 * Copied from the box title in GET_DATA; every share message and the clipboard text are built
	 * from it.
	 */
	private String boxDisplayName = "";
	private ScrollView scrollView;
	private String ownerId = "";
	private String ownerName = "";
	private String ownerPhotoId = "";
	/**
	 * Holds seconds; the drawer multiplies it by 1000 before formatting.
	 */
	private long createdAt = 0;
	private int boxCountInfo = 0;
	private long boxSize = 0;
	private String boxName = "";
	private String boxNote = "";
	/**
	 * Seconds like createdAt, with 0 meaning no end date; unlimited then chooses between the two
	 * fixed texts.
	 */
	private long expireTime = 0;
	private long boxLimit = 0;
	private long boxStatus = 0;
	private long boxExtra = 0;
	/**
	 * Only read when expireTime is 0, to pick which of the two no-expiry texts the drawer shows.
	 */
	private boolean unlimited = false;
	/**
	 * Cipher code and encrypted box key from GET_DATA (valueH and valueI); downloadBoxContents
	 * parses the code with Integer.parseInt, so it stays unusable until GET_DATA has succeeded.
	 */
	private String encryptTypeCode = "";
	private String encryptKeyData = "";

	private TextView codeView;

	/**
	 * Starts true but is recomputed in GET_DATA by comparing ownerId with the signed-in user id;
	 * it decides which drawer rows appear.
	 */
	private boolean isOwner = true;
	private ImageButton destroyButton = null;

	private PictureLoader pictureLoader;

	/**
	 * Overwritten for each listed item, so after GET_DATA it holds the type of the last item;
	 * copyBoxFile passes it to saveBoxFile.
	 */
	private BoxContentsType contentsType = null;
	private RelativeLayout notifyLayout = null;
	/**
	 * Set by openUsageSettings before it opens system settings; onResume reads it once and clears
	 * it.
	 */
	private boolean usageAccessPending = false;
	private Button requestButton = null;
	private TextView trustStatusView = null;
	private CheckBox trustCheckBox = null;
	private XProgress progressDialog;
	private SimpleSideDrawer sideDrawer = null;

	/**
	 * Paths registered by startDecryptTask and the TIFF viewer; onDestroy deletes each one and the
	 * TIFF path deletes them after display.
	 */
	private ArrayList<String> tempFiles = new ArrayList<String>();
	/**
	 * BOXFILE extra, sent with the key request built for REQUESTKEY.
	 */
	private String boxFileName = "";
	/**
	 * Extras for accepting a key request. GET_DATA offers the accept dialog only when
	 * requestAccountId is non-empty, and keyRequestSeq must then parse as a long.
	 */
	private String keyRequestSeq = "";
	private String requestAccountId = "";

	ImageButton backButton = null;

	/**
	 * Byte limits above which document, video and audio items are decrypted through files instead
	 * of memory; onCreate replaces these defaults according to the SDK level.
	 */
	private long documentSizeLimit = 100000000;
	private long videoSizeLimit = 100000000;
	private long audioSizeLimit = 100000000;

	/**
	 * Set from valueG in GET_DATA. It names the key to restore when the server asks for recovery,
	 * and is passed to the key-request and edit screens.
	 */
	private String keyOwnerId = "";
	/**
	 * Reset at the start of every download; set only when a retry with a restored key succeeded,
	 * and it then selects the restored private key.
	 */
	private boolean useRestoredKey = false;
	private CommonAccountKeyRestore restoredKey = null;

	/**
	 * Time header of the last successful download; handleDecryptedData turns it into the viewer
	 * watermark line.
	 */
	private String watermarkText = "";

	/**
	 * Arguments of the last decrypt request, kept so onRequestPermissionsResult can rerun it after
	 * storage permission is granted.
	 */
	private long retrySeq = 0;
	private String retryFilePath = "";
	private int retryType = 0;
	private long retrySize = 0;

	// 권한 요청 후 이어서 수행할 작업
	String pendingAction = "";

	/**
	 * Argument bundle for ACCEPT_REQUESTKEY: requestSeq is the key request's sequence number and
	 * accountId the requesting account. startCallTask stores it in info.param, and
	 * buildAcceptKeyRequest reads both fields.
	 */
	public class CallThreadParam {
		public long requestSeq;
		public String accountId;
	}

	/**
	 * Secures the window, reads the intent extras, builds every view and listener, and ends by
	 * queuing GET_DATA, whose result drives the rest of the screen. A logged-out session redirects
	 * and returns before the queue thread, the picture loader or any view exists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		enableCloseDialog();
		setContentView(R.layout.x012_main);
		// FLAG_SECURE keeps this window's content out of screenshots and off non-secure displays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);

		utility = new Utility(activity);

		// Later code compares easyBox with "YES" through equals, so only that exact value hides
		// the back button.
		easyBox = utility.nullToEmpty(getIntent().getStringExtra("EASYBOX"));

		// formatBoxInfoCode receives the raw extra, and the formatted result is what every request
		// sends.
		rawBoxCode = getIntent().getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE");
		boxFileName = getIntent().getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_BOXFILE");
		boxCode = TransBoxUtil.formatBoxInfoCode(rawBoxCode, activity);

		// These two extras drive the key-request accept prompt in GET_DATA; when the intent lacks
		// them, getStringExtra yields null and the prompt is skipped.
		keyRequestSeq = getIntent().getStringExtra("INTENT_EXTRA_KEY_REQUEST_ACCEPT_SEND_KEYREQUESTSEQ");
		requestAccountId = getIntent().getStringExtra("INTENT_EXTRA_KEY_REQUEST_ACCEPT_SEND_ACCOUNTID");

		// 예외처리
		if (((TransBoxApplication) this.getApplicationContext()).isLoggedOut()) {
			// Leaving here stops onCreate before queueThread and pictureLoader are set, so
			// onDestroy's calls on them end in their own empty catch blocks.
			openGotoScreen("FINISH_SELF");
			finish();
			return;
		}

		// 백그라운드 작업을 수행할 스레드 생성
		queueThread = new XQueThread(activity,
				activity.getApplicationContext());

		// 이미지 로더를 생성
		pictureLoader = new PictureLoader(activity, "transbox/image/cacheimg",
				"INTERNET_ONLY", "FRAG", "NO_CACHE",
				"NO_HEIGHT_CONTROL", "XHUMAN");

		// OS 버전에 따라 임시파일 방식으로 전환할 용량 기준 설정
		if (android.os.Build.VERSION.SDK_INT >= 23) {
			// Items larger than these limits are decrypted through files (see startDecryptTask).
			// On SDK 22 the 120,000,000 branch applies, so a 130,000,000-byte video goes through
			// files while a 110,000,000-byte one stays in memory.
			documentSizeLimit = 170000000;
			videoSizeLimit = 170000000;
			audioSizeLimit = 170000000;
		} else if (android.os.Build.VERSION.SDK_INT >= 21) {
			documentSizeLimit = 120000000;
			videoSizeLimit = 120000000;
			audioSizeLimit = 120000000;
		} else if (android.os.Build.VERSION.SDK_INT >= 19) {
			documentSizeLimit = 80000000;
			videoSizeLimit = 80000000;
			audioSizeLimit = 80000000;
		} else {
			documentSizeLimit = 60000000;
			videoSizeLimit = 60000000;
			audioSizeLimit = 60000000;
		}

		getResources().getString(R.string.x012_str133);

		// Get buttons
		backButton = (ImageButton) findViewById(R.id.x012_backbutton);
		shareButton = (ImageButton) findViewById(R.id.x012_todosharebutton);

		// EASYBOX 로 진입한 경우 백버튼 숨김
		if (easyBox.equals("YES")) {
			// In EASYBOX mode the back button loses its listener, and SETSHARE later re-shows it
			// only when easyBox is not "YES".
			backButton.setVisibility(View.GONE);
			backButton.setOnClickListener(null);
		} else {
			// 백버튼 처리
			backButton.setOnClickListener(new OnClickListener() {

				// Back goes to the X010Activity home through openHome and then finishes this
				// screen.
				public void onClick(View v) {
					openHome();
					finish();
				}
			});
		}

		shareButton.setOnClickListener(new OnClickListener() {

        	public void onClick(View v) {
        		X012Activity.this.finishTask();
        	}
        });

		// 사이드 드로어 생성
		sideDrawer = new SimpleSideDrawer(this);
		// The drawer layout is attached once here; fillSideDrawer fills it again on every open.
		sideDrawer.setBehindContentView(R.layout.x012_n331);

		// 사이드 드로어 열기버튼
		infoButton = (Button) findViewById(R.id.x012_todoinfobutton);
		infoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The info button refills the drawer from the current fields before toggling it,
				// so values changed by GET_DATA, TRUST or UNTRUST show on the next open.
				fillSideDrawer();
			}
		});
		// 기본적으로 보이는 상태로 설정
		infoButton.setVisibility(View.VISIBLE);

		// 노티바
		notifyLayout = (RelativeLayout) findViewById(R.id.x012_topnotify);
		notifyLayout.setVisibility(View.GONE);

		// share layout
		shareLayout = (LinearLayout) findViewById(R.id.x012_sharemainlayout);
		// The share area, share button and back button stay hidden until the SETSHARE result
		// arrives, and SETSHARE is queued only after GET_DATA succeeded, so a GET_DATA failure
		// leaves them hidden.
		shareLayout.setVisibility(View.GONE);
		shareButton.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);

		scrollView = (ScrollView) findViewById(R.id.x012_detaildesctext);
		// TransBox Code 기본 정보 TextView
		codeView = (TextView) findViewById(R.id.x012_basicinfo);

		// 보내기 버튼 생성
		sendButton = (Button) findViewById(R.id.x012_sendbutton);
		// Send shares the box message through the system chooser and closes the screen;
		// loadShareTargets makes this button visible only when building the grid throws.
		sendButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				shareBoxCode();
				finish();
			}
		});
		// 보내기 버튼은 우선 가린다
		sendButton.setVisibility(View.GONE);

		// 에러창 레이아웃 생성
		errorLayout = (LinearLayout) findViewById(R.id.x012_errorreasonmessage);

		// 권한 요청 버튼 생성
		requestButton = (Button) findViewById(R.id.x012_requestPermission);
		requestButton.setVisibility(View.GONE);

		// 에러창 닫기 버튼 생성
		ImageButton errorCloseButton = (ImageButton) findViewById(R.id.x012_errorclosebutton);
		errorCloseButton.setVisibility(View.GONE);
		errorCloseButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				((X012Activity) activity).showCenteredToast();
			}
		});

		ImageButton copyButton = (ImageButton) findViewById(R.id.x012_sub22_copy);
		// Copy puts the full share message on the clipboard, not just the code.
		copyButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				copyBoxCode();
			}
		});

		// Download saves the box file when storage permission is available; otherwise copyBoxFile
		// records a pending action that onRequestPermissionsResult resumes.
		ImageButton downButton = (ImageButton) findViewById(R.id.x012_sub22_down);
		downButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				copyBoxFile();
			}
		});

		// 삭제버튼 생성
		destroyButton = (ImageButton) findViewById(R.id.x012_destroyboxbutton);
		// Hidden until GET_DATA finds that the signed-in user owns the box.
		destroyButton.setVisibility(View.GONE);

		destroyButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The question is posted to the main looper. Yes queues DESTROY, whose result
				// shows a notice and finishes the screen; No only dismisses.
				Handler mHandler = new Handler(Looper.getMainLooper());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							String askMsg = activity.getResources().getString(
									R.string.x012_str3954);
							final PopupQuestion popup = new PopupQuestion(
									activity, askMsg);
							popup.setNoListener(new OnClickListenerButtonNo() {
								@Override
								public void onClickButtonNo() {
									try {
										popup.dismiss();
									} catch (Exception e) {
									}
								}
							});
							popup.setYesListener(new OnClickListenerButtonYes() {
								@Override
								public void onClickButtonYes() {
									startRequestTask("DESTROY");
								}
							});
							// Not cancellable, so back or an outside touch cannot close it, and
							// the empty cancel listener never runs from user action.
							popup.setCancelable(false);
							popup.setOnCancelListener(new OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
								}
							});
							popup.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});

		// 보관함 안 정보를 넣을 레이아웃 뷰 생성
		contentLayout = (LinearLayout) findViewById(R.id.x012_contentsRow);

		// GridView 생성
		shareGrid = (ExpandableHeightGridView) findViewById(R.id.x012_grid);

		// 임시파일 초기화
		try {
			// The temp directory is cleared before GET_DATA is queued and before any decrypt adds
			// paths to tempFiles.
			utility.clearTempDir();
		} catch (Exception e) {
		}

		// 보관함 정보 조회 Request 추가
		startRequestTask("GET_DATA");
	}

	/**
	 * Fills the share grid with apps that accept a plain-text ACTION_SEND, in a fixed order: the
	 * package named by TransBoxApplication.eValue when that value is non-empty, then stored recent
	 * packages from newest to oldest, then the remaining matches in query order. The app's own
	 * package is excluded by every loop. Example with eValue empty, stored list [A, B] and matches
	 * [B, C, A]: the first pass adds nothing, the reverse pass adds B then A, and the last pass
	 * adds C, giving B, A, C.
	 */
	private void loadShareTargets() {
		try {
				// Kept in a field because updateStandShareList writes the list back through it on
				// each grid tap.
				tinyDb = new TinyDB(activity);

				// One intent serves both the activity query and, cloned on each tap, the launch,
				// so the grid lists exactly the apps able to receive this text.
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, TransBoxUtil
						.buildShareMessage("", boxCode,
								boxDisplayName, this, null));

				// 공유 application 의 패키지 매니저 지정
				final PackageManager pm = activity.getPackageManager();
				List<ResolveInfo> matches = pm.queryIntentActivities(
						shareIntent, 0);

				// TinyDB 에 "StandShareListDB" 의 이름으로 등록되어있는 application 들을 불러온다
				standShareList = tinyDb.getListString("StandShareListDB");

				// 선행적으로 사용한 공유가 기록되었는지 count
				if (standShareList != null && standShareList.size() > 0) {

					// 지정된 우선 공유 앱이 있을 경우 해당 패키지를 1순위로 지정
					if (matches.size() > 0) {
						// The eValue pass runs first, so that package, when installed, takes grid
						// position 0 ahead of any recent entry.
						for (int k = 0; k < matches.size(); k++) {

							if (!matches.get(k).activityInfo.applicationInfo.packageName
									.equals("com.zalriza.dkp.al.android")) {
								if (!TransBoxApplication.eValue.equals("")) {
									if (matches
											.get(k).activityInfo.applicationInfo.packageName
											.equals(TransBoxApplication.eValue)) {
										ShareObj item = new ShareObj();
										item.setPackageName(matches
												.get(k).activityInfo.applicationInfo.packageName);
										item.setActivityName(matches
												.get(k).activityInfo.name);
										item.setIcon(matches.get(k).loadIcon(pm));
										item.setLabel(matches
												.get(k).loadLabel(pm)
												.toString());

										shareItems.add(item);
									}
								}
							}
						}

						// 최근에 사용한 공유 앱부터 역순으로 추가
						for (int p = standShareList.size() - 1; p >= 0; p--) {
							// Walking the stored list from its end puts the most recently picked
							// package first, because updateStandShareList appends each pick at the
							// end. A stored package that is no longer installed matches nothing
							// here.
							for (int y = 0; y < matches.size(); y++) {
								if (!matches.get(y).activityInfo.applicationInfo.packageName
										.equals("com.zalriza.dkp.al.android")) {
									// The eValue package is skipped in this pass and the next,
									// since the first pass already placed it.
									if (TransBoxApplication.eValue.equals("")
											|| !matches
												.get(y).activityInfo.applicationInfo.packageName
												.equals(TransBoxApplication.eValue)) {
										// StandShareList 가 가진 아이템과
										// matches 가 가진
										// 패키지명을 상호 비교
										if (standShareList
												.get(p)
												.equals(matches
														.get(y).activityInfo.applicationInfo.packageName)) {
											// 일치하면 지정
											ShareObj item = new ShareObj();
											item.setPackageName(matches
													.get(y).activityInfo.applicationInfo.packageName);
											item.setActivityName(matches.get(y).activityInfo.name);
											item.setIcon(matches.get(y).loadIcon(pm));
											item.setLabel(matches.get(y).loadLabel(pm).toString());

											shareItems.add(item);
										}
									}
								}
							}
						}

						// Remaining matches whose package is absent from the stored list follow in
						// the order the package manager returned them.
						for (int j = 0; j < matches.size(); j++) {
							if (!matches
									.get(j).activityInfo.applicationInfo.packageName
									.equals("com.zalriza.dkp.al.android")) {
								if (TransBoxApplication.eValue.equals("")
										|| !matches
											.get(j).activityInfo.applicationInfo.packageName
											.equals(TransBoxApplication.eValue)) {
									if (!standShareList
											.contains(matches
													.get(j).activityInfo.applicationInfo.packageName)) {

										ShareObj item = new ShareObj();
										item.setPackageName(matches
												.get(j).activityInfo.applicationInfo.packageName);
										item.setActivityName(matches
												.get(j).activityInfo.name);
										item.setIcon(matches.get(j).loadIcon(pm));
										item.setLabel(matches
												.get(j).loadLabel(pm).toString());

										shareItems.add(item);
									}
								}
							}
						}
					}
				} else {
					// 사용 기록이 없으면 검색된 순서대로 보여준다
					if (matches.size() > 0) {
						// With no stored history, the eValue package comes first and then every
						// other match in query order.
						for (int k = 0; k < matches.size(); k++) {

							if (!matches.get(k).activityInfo.applicationInfo.packageName
									.equals("com.zalriza.dkp.al.android")) {
								if (!TransBoxApplication.eValue.equals("")) {
									if (matches
											.get(k).activityInfo.applicationInfo.packageName
											.equals(TransBoxApplication.eValue)) {
										ShareObj item = new ShareObj();
										item.setPackageName(matches
												.get(k).activityInfo.applicationInfo.packageName);
										item.setActivityName(matches
												.get(k).activityInfo.name);
										item.setIcon(matches.get(k).loadIcon(pm));
										item.setLabel(matches
												.get(k).loadLabel(pm)
												.toString());

										shareItems.add(item);
									}
								}
							}
						}

						for (int j = 0; j < matches.size(); j++) {
							if (!matches
									.get(j).activityInfo.applicationInfo.packageName
									.equals("com.zalriza.dkp.al.android")) {
								if (TransBoxApplication.eValue.equals("")
										|| !matches
											.get(j).activityInfo.applicationInfo.packageName
											.equals(TransBoxApplication.eValue)) {
									ShareObj item = new ShareObj();
									item.setPackageName(matches
											.get(j).activityInfo.applicationInfo.packageName);
									item.setActivityName(matches
											.get(j).activityInfo.name);
									item.setIcon(matches.get(j).loadIcon(pm));
									item.setLabel(matches
											.get(j).loadLabel(pm).toString());

									shareItems.add(item);
								}
							}
						}
					}
				}

				// Lollipop 이상에서 사용 기록 접근 권한이 필요한 경우 권한 요청 버튼 표시
				if (needsUsageAccess()) {
					// The request button appears only while usage-stats access is still needed
					// (see needsUsageAccess); tapping it goes through the showUsagePrompt
					// question.
					requestButton.setVisibility(View.VISIBLE);
					requestButton.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							showUsagePrompt();
						}
					});
				} else if (!needsUsageAccess()
						&& TransBoxApplication.eValue.equals("")) {

					requestButton.setVisibility(View.GONE);
				} else if (!needsUsageAccess()
						&& !TransBoxApplication.eValue.equals("")) {

					requestButton.setVisibility(View.GONE);
				}

				// The adapter and the click handler below share shareItems by position, so a grid
				// position maps straight to its list entry.
				ShareGridViewAdapter adapter = new ShareGridViewAdapter(
						activity, shareItems, 0);
				shareGrid.setAdapter(adapter);
				shareGrid.setExpanded(true);
				shareGrid.setFocusable(false);

				shareGrid
						.setOnItemClickListener(new AdapterView.OnItemClickListener()
						{

							public void onItemClick(AdapterView<?> parent, View view, int position, long id)
							{

								// 사용한 공유 application 을 업데이트하는 함수
								updateStandShareList(shareItems.get(position).getPackageName());

								// A tap first moves the chosen package to the end of the stored
								// list. It then launches a clone of the shared intent aimed at
								// that exact activity, leaving the template unchanged for later
								// taps, and closes this screen.
								ComponentName name = new ComponentName(
										shareItems.get(position).getPackageName(), shareItems
												.get(position).getActivityName());
								Intent in = (Intent) shareIntent
										.clone();

								in.setFlags(136314880);

								in.setComponent(name);
								activity.startActivity(in);

								finish();
							}
						});

			} catch (Exception e) {
				// If anything above throws, the grid is hidden and the plain Send button, which
				// uses the system chooser, is shown instead.
				sendButton.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
				requestButton.setVisibility(View.GONE);
				shareGrid.setVisibility(View.GONE);
			}
	}

	/**
	 * Copies the same text the share intents carry, built from boxCode and boxDisplayName, and
	 * confirms with a long toast centred on screen.
	 */
	private void copyBoxCode() {
		copyToClipboard(
				activity,
				TransBoxUtil.buildShareMessage("", boxCode,
						boxDisplayName, this, null));
		Toast toast = Toast
				.makeText(
						activity,
						getResources().getText(
								R.string.x012_str152),
						Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER_VERTICAL
				| Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}

	/**
	 * Saves the box file for contentsType and contentTitle, then shows a notice containing the
	 * saved path. Without permission it sets pendingAction to "downloadBoxFile", so a later grant
	 * in onRequestPermissionsResult calls this method again.
	 */
	private void copyBoxFile() {
		if (ensurePermission(storageRequestCode)) {
			String savPath = utility
					.saveBoxFile(contentsType, contentTitle, boxCode);
			String msg = getResources().getString(
					R.string.x012_str43);
			msg = formatTemplate(msg, savPath);
			showNotice(activity, getStringByKey(msg), null);
		} else {
			pendingAction = "downloadBoxFile";
		}
	}

	/**
	 * 텍스트를 클립보드에 복사
	 */
	private void copyToClipboard(Context context, final String text) {
		// Before Honeycomb only the text-based android.text.ClipboardManager exists, so that
		// branch calls setText. From API 11 on, a plain-text ClipData with a fixed label becomes
		// the primary clip.
		final int sdk = Build.VERSION.SDK_INT;
		if (sdk < Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData
					.newPlainText("TransBox Code", text);
			clipboard.setPrimaryClip(clip);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// On the first resume after openUsageSettings, a grant that now exists shows the
		// permission notice and hides the request button. The flag is cleared on every resume, so
		// the notice cannot repeat.
		if (usageAccessPending && !needsUsageAccess()) {
			showUsageAccessNotice();
			requestButton.setVisibility(View.GONE);
		}
		usageAccessPending = false;
	}

	@Override
	protected void onDestroy() {

		// isFinishing decides whether destroyed is set; if the call throws, the default true
		// applies. A destroy that is not finishing leaves destroyed false.
		boolean finishing = true;
		try {
			finishing = isFinishing();
		} catch (Exception e) {
		}
		if (finishing) {
			destroyed = true;
		}
		
		// Each shutdown step sits in its own try, so one failure, such as queueThread still being
		// null after the logged-out exit, does not skip the rest.
		try {
			queueThread.stop();
		} catch (Exception e) {
		}
		try {
			queueThread.cancel();
		} catch (Exception e) {
		}
		try {
			pictureLoader.destroy();
		} catch (Exception e) {
		}

		// 임시파일 종료시마다 초기화
		try {
			// Registered paths are deleted one by one, each in its own try, before the whole temp
			// directory is cleared.
			for (int m = 0; m < tempFiles.size(); m++) {
				try {
					utility.deleteFile(tempFiles.get(m));
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		try {
			utility.clearTempDir();
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	/**
	 * 사이드 드로어가 활성화 되어있을 경우 백버튼으로 드로어를 닫음
	 */
	@Override
	public void onBackPressed() {
		// Back first closes an open side drawer, detected by its behind view not being GONE; only
		// with the drawer closed does normal back handling run.
		if ((sideDrawer != null) && (sideDrawer.behindView != null)
				&& (sideDrawer.behindView.getVisibility() != View.GONE)) {
			sideDrawer.toggleDrawer();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Refills the side drawer from the fields set by GET_DATA and the trust calls, then toggles
	 * it. With ownerId null it shows a generic header and only the date, title and expiry rows.
	 * Otherwise it shows the owner and photo, the trust row for other users' boxes, and the
	 * viewer, delete, key-request and edit rows for the user's own box.
	 */
	private void fillSideDrawer() {
		if(ownerId == null) {
			RelativeLayout sub0 = (RelativeLayout) sideDrawer.findViewById(R.id.x012_sub0);
			ImageView sub0icon = (ImageView) sideDrawer.findViewById(R.id.x012_sub0_icon);
			TextView sub0hdesc = (TextView) sideDrawer.findViewById(R.id.x012_sub0_hdesc);
			TextView sub0h0desc = (TextView) sideDrawer.findViewById(R.id.x012_sub0_h0desc);
			TextView sub0h1desc = (TextView) sideDrawer.findViewById(R.id.x012_sub0_h1desc);
			sub0hdesc.setText(getResources().getString(R.string.x012_sub0hdesc_str15));
			sub0h0desc.setText(getResources().getString(R.string.x012_sub0h0desc_str16));
			sub0h1desc.setText("");
			
			RelativeLayout sub1 = (RelativeLayout) sideDrawer.findViewById(R.id.x012_sub1);
			TextView sub1content = (TextView) sideDrawer.findViewById(R.id.x012_sub1_content);
          	// createdAt holds seconds while formatDateTime receives milliseconds: a stored 1,500
          	// becomes 1,500,000.
          	String createdAtString = ((TransBoxApplication) activity.getApplicationContext()).formatDateTime(createdAt * 1000);
          	sub1content.setText(createdAtString);
          	
			RelativeLayout sub1b = (RelativeLayout) sideDrawer.findViewById(R.id.x012_sub1b);
			TextView sub1bcontent = (TextView) sideDrawer.findViewById(R.id.x012_sub1b_content);
			sub1bcontent.setText(contentTitle);

			//유효기간
        	RelativeLayout sub2 = (RelativeLayout) sideDrawer.findViewById(R.id.x012_sub2);
        	TextView sub2content = (TextView) sideDrawer.findViewById(R.id.x012_sub2_content);
        	// An expireTime of 0 shows one of the two fixed texts chosen by unlimited; any other
        	// value is formatted like createdAt.
        	if(expireTime == 0) {
        		if(unlimited) {
        			sub2content.setText(getResources().getString(R.string.x012_sub2content_str3976));
        		} else {
        			sub2content.setText(getResources().getString(R.string.x012_sub2content_str3975));
        		}
        	} else {
        		String expiredAtString = ((TransBoxApplication) activity.getApplicationContext()).formatDateTime(expireTime * 1000);
        		sub2content.setText(expiredAtString);
        	}

			LinearLayout sub4 = (LinearLayout) sideDrawer.findViewById(R.id.x012_sub4);
			RelativeLayout sub3 = (RelativeLayout) sideDrawer.findViewById(R.id.x012_sub3);
			RelativeLayout sub5 = (RelativeLayout) sideDrawer.findViewById(R.id.x012_sub5);
			LinearLayout sub6 = (LinearLayout) sideDrawer.findViewById(R.id.x012_sub6);
			RelativeLayout sub7 = (RelativeLayout) sideDrawer.findViewById(R.id.x012_sub7);
			LinearLayout sub8 = (LinearLayout) sideDrawer.findViewById(R.id.x012_sub8);
			RelativeLayout sub9 = (RelativeLayout) sideDrawer.findViewById(R.id.x012_sub9);
			LinearLayout sub10 = (LinearLayout) sideDrawer.findViewById(R.id.x012_sub10);
			RelativeLayout sub11 = (RelativeLayout) sideDrawer.findViewById(R.id.x012_sub11);
			LinearLayout s11bottomsep = (LinearLayout) sideDrawer.findViewById(R.id.x012_s11_bottomsep);
			
			// All optional rows are hidden in this branch, including the trust row and every
			// owner-only row, because no owner is known.
			sub3.setVisibility(View.GONE);
			sub4.setVisibility(View.GONE);
			sub5.setVisibility(View.GONE);
			sub6.setVisibility(View.GONE);
			sub7.setVisibility(View.GONE);
			sub8.setVisibility(View.GONE);
			sub9.setVisibility(View.GONE);
			sub10.setVisibility(View.GONE);
			sub11.setVisibility(View.GONE);
			s11bottomsep.setVisibility(View.GONE);
			
		} else {
			RelativeLayout sub0 = (RelativeLayout) sideDrawer.findViewById(R.id.x012_sub0);
			ImageView sub0icon = (ImageView) sideDrawer.findViewById(R.id.x012_sub0_icon);
			TextView sub0hdesc = (TextView) sideDrawer.findViewById(R.id.x012_sub0_hdesc);
			TextView sub0h0desc = (TextView) sideDrawer.findViewById(R.id.x012_sub0_h0desc);
			TextView sub0h1desc = (TextView) sideDrawer.findViewById(R.id.x012_sub0_h1desc);
			sub0hdesc.setText(ownerName);
			sub0h0desc.setText(ownerId);
			sub0h1desc.setText("");
			// The placeholder is set first, so the icon is not blank while pictureLoader fetches
			// the photo from a URL ending in ownerPhotoId.
			sub0icon.setImageResource(R.drawable.picload_placeholder_xhuman);

			// 보관함 소유자 프로필 사진 로딩
			String url = getApp().getUrl() + "/0a/02/05/0/" + ownerPhotoId;
			pictureLoader.displayImage(url, activity, sub0icon);

			RelativeLayout sub1 = (RelativeLayout) sideDrawer.findViewById(R.id.x012_sub1);
			TextView sub1content = (TextView) sideDrawer.findViewById(R.id.x012_sub1_content);
          	String createdAtString = ((TransBoxApplication) activity.getApplicationContext()).formatDateTime(createdAt * 1000);
          	sub1content.setText(createdAtString);
          	
			RelativeLayout sub1b = (RelativeLayout) sideDrawer.findViewById(R.id.x012_sub1b);
			TextView sub1bcontent = (TextView) sideDrawer.findViewById(R.id.x012_sub1b_content);
			sub1bcontent.setText(contentTitle);

			//유효기간
        	RelativeLayout sub2 = (RelativeLayout) sideDrawer.findViewById(R.id.x012_sub2);
        	TextView sub2content = (TextView) sideDrawer.findViewById(R.id.x012_sub2_content);
        	if(expireTime == 0) {
        		if(unlimited) {
        			sub2content.setText(getResources().getString(R.string.x012_sub2content_str3976));
        		} else {
        			sub2content.setText(getResources().getString(R.string.x012_sub2content_str3975));
        		}
        	} else {
        		String expiredAtString = ((TransBoxApplication) activity.getApplicationContext()).formatDateTime(expireTime * 1000);
        		sub2content.setText(expiredAtString);
        	}

        	//트러스트
        	RelativeLayout sub3 = (RelativeLayout) sideDrawer.findViewById(R.id.x012_sub3);
        	trustStatusView = (TextView) sideDrawer.findViewById(R.id.x012_sub3_trust_status);
        	String marketTrustedStatus;
        	// Status text by flags: true/true gives x012_str4001, true/false gives x012_str4000,
        	// and every other combination, including a null flag, gives x012_str4002.
        	if (ownerTrustFlag != null && trustCheckedFlag != null) {
        		if (ownerTrustFlag.equals("true")
    					&& trustCheckedFlag.equals("true")) {

    				marketTrustedStatus = getResources()
    						.getString(R.string.x012_str4001);
    			} else if (ownerTrustFlag.equals("true")
    					&& trustCheckedFlag.equals("false")) {

    				marketTrustedStatus = getResources()
    						.getString(R.string.x012_str4000);
    			} else if (ownerTrustFlag.equals("false")
    					&& trustCheckedFlag.equals("false")) {

    				marketTrustedStatus = getResources()
    						.getString(R.string.x012_str4002);
    			} else {
    				marketTrustedStatus = getResources()
    						.getString(R.string.x012_str4002);
    			}
        	} else {
        		marketTrustedStatus = getResources().getString(
    					R.string.x012_str4002);
        	}
        	// set html format
			utility.setHtmlText(trustStatusView, marketTrustedStatus);
        	
        	trustCheckBox = (CheckBox) sideDrawer.findViewById(R.id.x012_sub3_trust_checkbox);
        	// A null trustCheckedFlag leaves the box unchecked, in line with the status block
        	// above.
        	if ("true".equals(trustCheckedFlag)) {
				trustCheckBox.setChecked(true);
			} else {
				trustCheckBox.setChecked(false);
			}
        	String template = getResources().getString(
					R.string.x012_str53);
			// Runs of whitespace in the owner name become non-breaking spaces, so a multi-word
			// name stays together in the checkbox label before the owner id in parentheses.
			String escapeOwnerName = ownerName.replaceAll("\\s+", "\u00A0");
			String checkText = escapeOwnerName+"("+ownerId+")";
			template = formatTemplate(template, checkText);
			utility.setCheckBoxHtml(trustCheckBox, template);
        	
        	// onClick runs after the checkbox has already toggled, so checked is the new state.
        	// Each question undoes that toggle on No or cancel and queues TRUST or UNTRUST on Yes.
        	// The final state is then set by updateTrustState, or reverted in the catch of
        	// onTaskResult.
        	trustCheckBox.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					// Is the view now checked?
					boolean checked = ((CheckBox) v).isChecked();

					if (checked) {

						Handler mHandler = new Handler(Looper.getMainLooper());
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									String askMsg = activity
											.getResources()
											.getString(
													R.string.x012_str3960);

									askMsg = formatTemplate(askMsg, ownerName);

									final PopupQuestion popup = new PopupQuestion(
											activity, askMsg);
									// Declining to trust sets the box back to unchecked on the UI
									// thread before the dialog closes.
									popup.setNoListener(new OnClickListenerButtonNo() {
										@Override
										public void onClickButtonNo() {

											// 취소된 경우 trust 를 초기화
											activity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													try {

														// 상태를 수정
														trustCheckBox
																.setChecked(false);
													} catch (Exception e) {
													}
												}
											});
											try {
												popup.dismiss();
											} catch (Exception e) {
											}
										}
									});
									popup.setYesListener(new OnClickListenerButtonYes() {
										@Override
										public void onClickButtonYes() {
											startRequestTask("TRUST");
										}
									});
									popup.setCancelable(false);
									popup.setOnCancelListener(new OnCancelListener() {
										@Override
										public void onCancel(
												DialogInterface dialog) {
											// 취소된 경우 trust 를 초기화
											activity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													try {

														// 상태를 수정
														trustCheckBox
																.setChecked(false);
													} catch (Exception e) {
													}
												}
											});
										}
									});
									popup.show();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					} else {

						// 트러스트를 제거

						Handler mHandler = new Handler(Looper.getMainLooper());
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									String askMsg = activity
											.getResources()
											.getString(
													R.string.x012_str3961);

									askMsg = formatTemplate(askMsg, ownerName);

									final PopupQuestion popup = new PopupQuestion(
											activity, askMsg);
									// Declining to remove trust sets the box back to checked, the
									// mirror of the trust question above.
									popup.setNoListener(new OnClickListenerButtonNo() {
										@Override
										public void onClickButtonNo() {

											// 취소된 경우 trust 를 초기화
											activity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													try {

														// 상태를 수정
														trustCheckBox
																.setChecked(true);
													} catch (Exception e) {
													}
												}
											});

											try {
												popup.dismiss();
											} catch (Exception e) {
											}
										}
									});
									popup.setYesListener(new OnClickListenerButtonYes() {
										@Override
										public void onClickButtonYes() {
											startRequestTask("UNTRUST");
										}
									});
									popup.setCancelable(false);
									popup.setOnCancelListener(new OnCancelListener() {
										@Override
										public void onCancel(
												DialogInterface dialog) {
											// 취소된 경우 trust 를 초기화
											activity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													try {

														// 상태를 수정
														trustCheckBox
																.setChecked(true);
													} catch (Exception e) {
													}
												}
											});
										}
									});
									popup.show();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			});

			LinearLayout sub4 = (LinearLayout) sideDrawer.findViewById(R.id.x012_sub4);
			RelativeLayout sub5 = (RelativeLayout) sideDrawer.findViewById(R.id.x012_sub5);
			LinearLayout sub6 = (LinearLayout) sideDrawer.findViewById(R.id.x012_sub6);
			RelativeLayout sub7 = (RelativeLayout) sideDrawer.findViewById(R.id.x012_sub7);
			LinearLayout sub8 = (LinearLayout) sideDrawer.findViewById(R.id.x012_sub8);
			RelativeLayout sub9 = (RelativeLayout) sideDrawer.findViewById(R.id.x012_sub9);
			LinearLayout sub10 = (LinearLayout) sideDrawer.findViewById(R.id.x012_sub10);
			RelativeLayout sub11 = (RelativeLayout) sideDrawer.findViewById(R.id.x012_sub11);
			LinearLayout s11bottomsep = (LinearLayout) sideDrawer.findViewById(R.id.x012_s11_bottomsep);
			
			// Owner rows open the viewer list (X016Activity), the delete question, key requests
			// (X022Activity) and editing (X017Activity). The last two also pass keyOwnerId, which
			// stays empty until GET_DATA succeeds.
			if(this.isOwner) {
				//뷰어 확인
				sub5.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, X016Activity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("BOXCODE", boxCode);
						startActivity(intent);
					}
				});
				//보관함 삭제
				sub7.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The drawer's delete row repeats the header delete flow: a
						// non-cancellable question whose Yes queues DESTROY.
						Handler mHandler = new Handler(Looper.getMainLooper());
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									String askMsg = activity
											.getResources()
											.getString(
													R.string.x012_str3954);
									final PopupQuestion popup = new PopupQuestion(
											activity, askMsg);
									popup.setNoListener(new OnClickListenerButtonNo() {
										@Override
										public void onClickButtonNo() {
											try {
												popup.dismiss();
											} catch (Exception e) {
											}
										}
									});
									popup.setYesListener(new OnClickListenerButtonYes() {
										@Override
										public void onClickButtonYes() {
											startRequestTask("DESTROY");
										}
									});
									popup.setCancelable(false);
									popup.setOnCancelListener(new OnCancelListener() {
										@Override
										public void onCancel(
												DialogInterface dialog) {
										}
									});
									popup.show();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				});
				//키요청 확인
				sub9.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, X022Activity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("BOXCODE", boxCode);
						intent.putExtra("AccountKeyIdToDecrypt", keyOwnerId);
						startActivity(intent);
					}
				});
				
				//보관함 편집 
				sub11.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, X017Activity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("BOXCODE", boxCode);
						intent.putExtra("AccountKeyIdToDecrypt", keyOwnerId);
						startActivity(intent);
					}
				});
				
				// The owner never sees the trust row; the four owner rows are made visible, and
				// the rows between them keep their layout state.
				sub3.setVisibility(View.GONE);
				sub5.setVisibility(View.VISIBLE);
				sub7.setVisibility(View.VISIBLE);
				sub9.setVisibility(View.VISIBLE);
				sub11.setVisibility(View.VISIBLE);
			} else {
				// Other users see only the trust row; every owner-only row and the bottom
				// separator are hidden.
				sub3.setVisibility(View.VISIBLE);
				sub4.setVisibility(View.GONE);
				sub5.setVisibility(View.GONE);
				sub6.setVisibility(View.GONE);
				sub7.setVisibility(View.GONE);
				sub8.setVisibility(View.GONE);
				sub9.setVisibility(View.GONE);
				sub10.setVisibility(View.GONE);
				sub11.setVisibility(View.GONE);
				s11bottomsep.setVisibility(View.GONE);
			}
		}
		// Toggling after refilling means that tapping info while the drawer is open closes it.
		sideDrawer.toggleDrawer();
	}
	
	/**
	 * Dismisses the current progress dialog on the UI thread through runOnUiThread. Errors are
	 * swallowed, such as progressDialog still being null before the first task, so callers can use
	 * it at any time.
	 */
	private void dismissProgress() {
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

	// 콘텐츠 복호화 작업을 시작하는 함수
	private void startDecryptTask(String action, long seq, String filepath,
			int type, long size) {
		// 기 실행된 동작 중단
		dismissProgress();

		// The action and the retry fields are recorded before the permission check, so they always
		// describe the latest tapped item when onRequestPermissionsResult reruns it.
		this.action = action;
		retrySeq = seq;
		retryFilePath = filepath;
		retryType = type;
		retrySize = size;

		// With permission, the job carries the content sequence, the item name and the item's
		// cipher code. Document, video and audio actions also choose between memory and file
		// decryption by size.
		if (ensurePermission(storageRequestCode)) {

			// Worker Thread 가 작업을 처리하는 중일 경우, ProgressDialog 알림을 생성
			OnCancelListener callBack = cancelListener;
			// The dialog uses cancelListener, so cancelling it closes the whole screen after a
			// short delay.
			progressDialog = XProgress.createProgress(activity,
					getResources().getString(R.string.x007_str4067),
					"", false, false, callBack);

			try {
				XQueThreadInfoObj info = new XQueThreadInfoObj();

				// 화면명으로 작업 결과를 받을 화면을 구분
				info.setTargetName("X012Activity");
				info.setAction(action);
				info.setContentId(seq);
				info.setFilePath(filepath);
				info.setEncryptType(type);

				// PDF and document actions share documentSizeLimit. Above it, two paths are set:
				// the bin path that downloadBoxContents decrypts from, and the temp file it writes
				// the plaintext to. At or below it, only the temp file is set and the plaintext
				// returns in memory. Example on SDK 23: a 200,000,000-byte PDF exceeds 170,000,000
				// and gets both paths.
				if (action.equals("DECRYPT_PDF") || action.equals("DECRYPT_PDF_FROM_MS_WORDF")
						|| action.equals("DECRYPT_PDF_FROM_MS_EXCEL")
						|| action.equals("DECRYPT_PDF_FROM_MS_POWERPOINT")
						|| action.equals("DECRYPT_PDF_FROM_HC_HWP")
						|| action.equals("DECRYPT_PDF_FROM_CAD")
						|| action.equals("DECRYPT_MS_WORD")
						|| action.equals("DECRYPT_MS_EXCEL")
						|| action.equals("DECRYPT_MS_POWERPOINT")
						|| action.equals("DECRYPT_HC_HWP")
						|| action.equals("DECRYPT_CAD")) {
					if (size > documentSizeLimit) {
						// 다운로드 및 디코드 작업 수행한 temp 파일 명
						String tempFilePath = utility.getTempFilePath(filepath);
						// 디코드를 위한 bin 파일 명
						String tmpFilePath = utility.getTmpBinPath();

						// 해당 path 를 삭제하기 위한 array 에 넣는다
						tempFiles.add(tempFilePath);
						// Both paths enter tempFiles before the job is queued, so onDestroy
						// deletes them even if the job fails midway.
						tempFiles.add(tmpFilePath);

						info.setTempFile(tempFilePath);
						info.setTempIndexFile(tmpFilePath);
					} else {
						// 다운로드 및 디코드 작업 수행한 temp 파일 명
						String tempFilePath = utility.getTempFilePath(filepath);

						// 해당 path 를 삭제하기 위한 array 에 넣는다
						tempFiles.add(tempFilePath);

						info.setTempFile(tempFilePath);
					}
				} else if (action.equals("DECRYPT_VIDEO")) {
					// Video and audio follow the same rule against their own limits. Text, image,
					// plain-file and text-file actions set no temp paths and are decrypted in
					// memory.
					if (size > videoSizeLimit) {
						// 다운로드 및 디코드 작업 수행한 temp 파일 명
						String tempFilePath = utility.getTempFilePath(filepath);
						// 디코드를 위한 bin 파일 명
						String tmpFilePath = utility.getTmpBinPath();

						// 해당 path 를 삭제하기 위한 array 에 넣는다
						tempFiles.add(tempFilePath);
						tempFiles.add(tmpFilePath);

						info.setTempFile(tempFilePath);
						info.setTempIndexFile(tmpFilePath);
					} else {
						// 다운로드 및 디코드 작업 수행한 temp 파일 명
						String tempFilePath = utility.getTempFilePath(filepath);

						// 해당 path 를 삭제하기 위한 array 에 넣는다
						tempFiles.add(tempFilePath);

						info.setTempFile(tempFilePath);
					}
				} else if (action.equals("DECRYPT_AUDIO")) {
					if (size > audioSizeLimit) {
						// 다운로드 및 디코드 작업 수행한 temp 파일 명
						String tempFilePath = utility.getTempFilePath(filepath);
						// 디코드를 위한 bin 파일 명
						String tmpFilePath = utility.getTmpBinPath();

						// 해당 path 를 삭제하기 위한 array 에 넣는다
						tempFiles.add(tempFilePath);
						tempFiles.add(tmpFilePath);

						info.setTempFile(tempFilePath);
						info.setTempIndexFile(tmpFilePath);
					} else {
						// 다운로드 및 디코드 작업 수행한 temp 파일 명
						String tempFilePath = utility.getTempFilePath(filepath);

						// 해당 path 를 삭제하기 위한 array 에 넣는다
						tempFiles.add(tempFilePath);

						info.setTempFile(tempFilePath);
					}
				}

				// 결과를 받을 화면 지정
				info.target = this;

				// 작업 스레드에 작업을 넣기
				queueThread.enqueue(info);
			} catch (Exception e) {
			}
		} else {
			// Clearing pendingAction makes a later grant rerun this decrypt from the retry fields
			// instead of a box-file download.
			pendingAction = "";
		}
	}

	// 서버 작업의 시작을 알리는 함수
	private void startRequestTask(String action) {
		// 기 실행된 동작 중단
		dismissProgress();

		// Each call replaces progressDialog, which is why dismissProgress runs first to close any
		// dialog still open; this.action is updated before queuing so errors are reported under
		// the new name.
		this.action = action;

		// Worker Thread 가 작업을 처리하는 중일 경우, ProgressDialog 알림을 생성
		OnCancelListener callBack = cancelListener;
		progressDialog = XProgress.createProgress(activity,
				getResources().getString(R.string.x007_str4067), "",
				false, true, callBack);

		try {
			XQueThreadInfoObj info = new XQueThreadInfoObj();

			// 화면명으로 작업 결과를 받을 화면을 구분
			info.setTargetName("X012Activity");
			info.setAction(action);

			// 결과를 받을 화면 지정
			info.target = this;

			// 작업 스레드에 작업을 넣기
			queueThread.enqueue(info);
		} catch (Exception e) {
		}
	}

	// 파라메터가 필요한 서버 작업의 시작을 알리는 함수
	private void startCallTask(String action, CallThreadParam param) {
		// 기 실행된 동작 중단
		dismissProgress();

		// Like startRequestTask, but it also passes a CallThreadParam in info.param;
		// ACCEPT_REQUESTKEY uses this path to carry the key request sequence and the requester's
		// id.
		this.action = action;

		// Worker Thread 가 작업을 처리하는 중일 경우, ProgressDialog 알림을 생성
		OnCancelListener callBack = cancelListener;
		progressDialog = XProgress.createProgress(activity,
				getResources().getString(R.string.x007_str4067), "",
				false, true, callBack);

		try {
			XQueThreadInfoObj info = new XQueThreadInfoObj();

			// 화면명으로 작업 결과를 받을 화면을 구분
			info.setTargetName("X012Activity");
			info.setAction(action);

			// 결과를 받을 화면 지정
			info.target = activity;
			info.param = param;

			// 작업 스레드에 작업을 넣기
			queueThread.enqueue(info);
		} catch (Exception e) {
		}
	}

	// cancelListner 정의하여 ProgressDialog 에서 사용하게 함
	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface arg0) {

			// The listener does not touch the queue itself. After 100 ms it dismisses the dialog
			// and finishes the activity, and onDestroy then stops and cancels the queue.
			handler.postDelayed(new Runnable() {
				public void run() {

					// ProgressDialog 를 종료
					try {
						dismissProgress();
					} catch (Exception e) {
						e.printStackTrace();

					}

					// 현재 activity 를 종료
					try {
						finish();
					} catch (Exception e) {
					}
				}
			}, 100);
		}
	};

	/**
	 * Builds the delete request whose type matches the cast in onTaskResult's DESTROY branch. It
	 * strips whitespace from boxCode and hashes the UTF-8 bytes with SHA-256. The digest goes
	 * through RsaEcbOaepWithSha256AndMgf1Padding.encrypt with the signed-in account's private key,
	 * and the Base64 text is sent as the signature along with the user name, account name and
	 * stripped code.
	 */
	public final RequestService01_0607_0 buildDestroyRequest() throws Exception {

		AccountKey accountKey = ((TransBoxApplication) getApplicationContext()).getTB01App().getKeyInfo(((TransBoxApplication) getApplicationContext()).requireUserId());
		
		String escapeCode = ((TransBoxApplication) getApplicationContext()).stripWhitespace(boxCode);
					
		// 보관함 코드를 SHA256 으로 해싱한 뒤 개인키로 RSA 암호화하여 서명 생성
		byte[] step1 = ShaCrypt.sha256(escapeCode.getBytes("utf-8"));
		byte[] step2 = RsaEcbOaepWithSha256AndMgf1Padding.encrypt(step1, accountKey.getPrivateKey());
		// base64encoding
		String signature = Base64.toBase64String(step2);
					
		// request instance make
		final RequestService01_0607_0 request = new RequestService01_0607_0(((TransBoxApplication) this.getApplicationContext()).requireUserName()
				, accountKey.getAccountName(), escapeCode, signature);
		
		return request;
	}

	/**
	 * Builds the box query that the GET_DATA branch casts to, from the user name, boxCode and
	 * requestAccountId, which is null when the intent lacks that extra.
	 */
	public final RequestService01_0702_0 buildGetDataRequest() throws Exception {
		// request instance make
		final RequestService01_0702_0 request = new RequestService01_0702_0(((TransBoxApplication) this.getApplicationContext()).requireUserName()
				, boxCode, requestAccountId);
		
		return request;
	}

	/**
	 * Builds the key request that the REQUESTKEY branch casts to, from the user name, boxCode and
	 * the BOXFILE extra.
	 */
	public final RequestService01_0d00_0 buildRequestKeyRequest() throws Exception {
		// request instance make
		final RequestService01_0d00_0 request = new RequestService01_0d00_0(((TransBoxApplication) this.getApplicationContext()).requireUserName()
				, boxCode, boxFileName);
		
		return request;
	}

	/**
	 * Downloads one item and decrypts it with the box key; the decrypt branches of onTaskResult
	 * cast the result to byte[]. Memory mode returns the plaintext, while file mode writes it to
	 * info's temp file and returns null. The box key is unwrapped from encryptTypeCode and
	 * encryptKeyData with the account private key, or with a restored key when the server answers
	 * W01070601. The item's own cipher code then picks AES-128 or AES-256.
	 */
	public final byte[] downloadBoxContents(XQueThreadInfoObj info) throws Exception {
		// Resetting both fields keeps a key restored for an earlier item from being used for this
		// one.
		useRestoredKey = false;
		restoredKey = null;
		AccountKey accountKey = ((TransBoxApplication) getApplicationContext()).getTB01App().getKeyInfo(((TransBoxApplication) getApplicationContext()).requireUserId());
		
		// request instance make
		String filepath = info.getTempFile();
		String tmpfilepath = info.getTempIndexFile();
		
		RequestService01_0706_0 request = null;
		// A non-empty bin path selects file mode: the request is built with that path, and the
		// same path is later the source of decryptFile.
		if(tmpfilepath != null && !tmpfilepath.equals("")) {
			request = new RequestService01_0706_0(((TransBoxApplication) this.getApplicationContext()).requireUserName()
					, accountKey.getAccountName(), boxCode, info.getContentId(), tmpfilepath);
		} else {
			request = new RequestService01_0706_0(((TransBoxApplication) this.getApplicationContext()).requireUserName()
					, accountKey.getAccountName(), boxCode, info.getContentId());
		}
		
		int status = request.status;
		// Any status other than 200 deletes both temp paths and fails with the generic load-error
		// text.
		if (status == 200) {
			// do nothing when success
		} else {
			utility.deleteFile(filepath);
			utility.deleteFile(tmpfilepath);
			throw new Exception(getResources().getString(R.string.x012_str4068));
		}
		
		// A non-empty result code other than W01070601 is fatal and is reported as x1_01_07_06_0_
		// plus the code; temp paths are deleted here only in file mode.
		if(!request.jsonResult.code.equals("")) {
			if(request.jsonResult.code.equals("W01070601")) {
				// 복구된 키로 재요청
			} else {
				if(tmpfilepath != null && !tmpfilepath.equals("")) {
					utility.deleteFile(filepath);
					utility.deleteFile(tmpfilepath);
				}
				throw new Exception("x1_01_07_06_0_"+request.jsonResult.code);
			}
		}
		
		// recovery key chk
		if(request.jsonResult.code.equals("W01070601")) {
			// recover key
			RequestService01_040o_0 keyRequest = new RequestService01_040o_0(activity, keyOwnerId);
			// W01070601 starts key recovery for keyOwnerId. A failed restore aborts with
			// x1_01_04_0o_0_ plus its code; otherwise the download is repeated with the restored
			// key id in place of the account name.
			if (!keyRequest.result.isSuccess()) {
				throw new Exception("x1_01_04_0o_0_"+keyRequest.result.code);
			}
			// 키 복원 성공
			restoredKey = keyRequest.restoredKey;
			
			// 대체 된 키로 재요청
			if(tmpfilepath != null && !tmpfilepath.equals("")) {
				request = new RequestService01_0706_0(((TransBoxApplication) this.getApplicationContext()).requireUserName()
						, restoredKey.getKeyId(), boxCode, info.getContentId(), tmpfilepath);
			} else {
				request = new RequestService01_0706_0(((TransBoxApplication) this.getApplicationContext()).requireUserName()
						, restoredKey.getKeyId(), boxCode, info.getContentId());
			}
			
			status = request.status;
			// Only a 200 with an empty code switches to the restored key. A non-200 retry removes
			// both paths and aborts, as the first attempt does.
			if (status == 200) {
				if(!request.jsonResult.code.equals("")) {
					if(tmpfilepath != null && !tmpfilepath.equals("")) {
						utility.deleteFile(filepath);
						utility.deleteFile(tmpfilepath);
					}
					
					throw new Exception("x1_01_07_06_0_"+request.jsonResult.code);
				} else {	
					// recovered key use
					useRestoredKey = true;
				}
			} else {
				utility.deleteFile(filepath);
				utility.deleteFile(tmpfilepath);
				throw new Exception(getResources().getString(R.string.x012_str4068));
			}
		}
		
		// 사용할 개인 키
		PrivateKey privateKey = null;
		
		// The account's own private key is used unless the retry with the restored key succeeded,
		// in which case the restored private key is taken.
		if (!useRestoredKey) {
			privateKey = accountKey.getPrivateKey();
		} else {
			
			BytesToAes256Crypt keyCrypt = new BytesToAes256Crypt(new TwoStringHash(((TransBoxApplication) this.getApplicationContext()).requireUserId(),
					((TransBoxApplication) this.getApplicationContext()).requireUserName()).getHash());
			keyCrypt.getCrypt();

			// 복원된 개인 키를 얻음
			privateKey = restoredKey.getPrivateKey();
		}
		
		AesCbcCrypt serviceCipher = null;
		try {
			// privateKey 로 BoxKey 를 복호화 하여
			// 암호화 알고리즘에 따라 적절한 Cipher 를 가져옴
			BoxKey boxKey = new BoxKey(EncryptType.fromCode(Integer.parseInt(encryptTypeCode)), encryptKeyData, privateKey);

			int encType = info.getEncryptType();
			if (EncryptType.AES128.getCode() == encType) {
				serviceCipher = boxKey.createAes128Crypt();
			} else if (EncryptType.AES256.getCode() == encType) {
				serviceCipher = boxKey.createAes256Crypt();
			}
			else {
				throw new Exception("??~~~");
			}
		} catch (BoxKeyDecryptFailException e) {
			throw new Exception("xnotiboxkeydecryptfail");
		}
		
		//워터마크용 헤더값 저장
		watermarkText = request.timeHeader;
		
		// decrypt call
		byte[] noenc = null;
		
		// In file mode the bin file is decrypted into the temp file and then deleted, leaving
		// noenc null; otherwise the response body is decrypted in memory.
		if(tmpfilepath != null && !tmpfilepath.equals("")) {
			serviceCipher.decryptFile(tmpfilepath, filepath);
			utility.deleteFile(tmpfilepath);
		} else {
			noenc = serviceCipher.decrypt(request.bodyBytes);
		}
		return noenc;
	}

	/**
	 * The only shown caller of loadShareTargets, which catches its own exceptions and falls back
	 * to the Send button.
	 */
	public final void setupShare() throws Exception {
		loadShareTargets();
	}

	/**
	 * Builds the TRUST request for the box owner; ownerPhotoId and trustSeq must parse as longs. A
	 * TrustHash of photo id, trustKey and sequence is Base64-encoded, then ";" and the current
	 * time in whole seconds are appended, so 5,999 ms since the epoch adds ";5". That text's UTF-8
	 * bytes go through RsaEcbOaepWithSha256AndMgf1Padding.encrypt with the session account's
	 * private key and are sent Base64-encoded as the signature.
	 */
	public final RequestService01_040j_0 buildTrustRequest() throws Exception {
		long photoId = Long.parseLong(ownerPhotoId);
		String key = trustKey;
		long seq = Long.parseLong(trustSeq);

		TrustHash trustHash = new TrustHash(photoId, key, seq);
		byte[] hashed = trustHash.getHash();
		String hash = Base64.toBase64String(hashed);

		// 시간 정보를 유닉스 timestamp/s 형식으로 덧붙임
		long timeStamp = System.currentTimeMillis() / 1000;
		hash += ";" + timeStamp;

		// 세션 계정의 개인키로 RSA 암호화하여 서명 생성
		TB01App app = ((TransBoxApplication) getApplicationContext()).getTB01App();
		String accountId = app.getSession().userId;
		AccountKey accountKey = app.getKeyInfo(accountId);
		PrivateKey pKey = accountKey.getPrivateKey();

		byte[] toEnc = hash.getBytes("utf-8");
		byte[] encd = RsaEcbOaepWithSha256AndMgf1Padding.encrypt(toEnc, pKey);
		String trustSignature = Base64.toBase64String(encd);

		// request instance make
		final RequestService01_040j_0 request = new RequestService01_040j_0(((TransBoxApplication) this.getApplicationContext()).requireUserName()
				, photoId, key, seq, trustSignature);
		
		return request;
	}

	/**
	 * Builds the UNTRUST request in exactly the same way as buildTrustRequest, only with a
	 * different request class, so both signatures use the same hash-plus-seconds text.
	 */
	public final RequestService01_040k_0 buildUntrustRequest() throws Exception {
		long photoId = Long.parseLong(ownerPhotoId);
		String key = trustKey;
		long seq = Long.parseLong(trustSeq);

		TrustHash trustHash = new TrustHash(photoId, key, seq);
		byte[] hashed = trustHash.getHash();
		String hash = Base64.toBase64String(hashed);

		// 시간 정보를 유닉스 timestamp/s 형식으로 덧붙임
		long timeStamp = System.currentTimeMillis() / 1000;
		hash += ";" + timeStamp;

		// 세션 계정의 개인키로 RSA 암호화하여 서명 생성
		TB01App app = ((TransBoxApplication) getApplicationContext()).getTB01App();
		String accountId = app.getSession().userId;
		AccountKey accountKey = app.getKeyInfo(accountId);
		PrivateKey pKey = accountKey.getPrivateKey();

		byte[] toEnc = hash.getBytes("utf-8");
		byte[] encd = RsaEcbOaepWithSha256AndMgf1Padding.encrypt(toEnc, pKey);
		String trustSignature = Base64.toBase64String(encd);

		// request instance make
		final RequestService01_040k_0 request = new RequestService01_040k_0(((TransBoxApplication) this.getApplicationContext()).requireUserName()
				, photoId, key, seq, trustSignature);
		
		return request;
	}

	/**
	 * Builds the ACCEPT_REQUESTKEY request that gives another account viewer access to this box.
	 * It fetches the box's encrypted key and unwraps it with the session account's private key,
	 * or, on W01060901, restores the key for keyOwnerId and repeats the fetch with it. It then
	 * RSA-encrypts the raw box key under the requester's public key. param supplies the
	 * requester's id and the request sequence.
	 */
	public final RequestService01_0d02_0 buildAcceptKeyRequest(CallThreadParam param) throws Exception {
		TB01App app = ((TransBoxApplication) getApplicationContext()).getTB01App();
		String accountId = app.getSession().userId;

		AccountKey accountKey = app.getKeyInfo(accountId);
		PrivateKey privateKey = accountKey.getPrivateKey();
		String accountName = accountKey.getAccountName();

		RequestService01_0609_0 keyRequest = new RequestService01_0609_0(((TransBoxApplication) this.getApplicationContext()).requireUserName()
				, accountName, boxCode);

		byte[] boxKey = null;
		if (keyRequest.jsonResult.isSuccess()) {
			// resultC holds the encrypted box key and resultB its cipher code, parsed as an int
			// for EncryptType.fromCode.
			String encThis = keyRequest.resultC;
			String thisEncType = keyRequest.resultB;

			BoxKey boxKeyCipher = null;
			try {
				EncryptType algorithmCode = EncryptType.fromCode(Integer.parseInt(thisEncType));
				boxKeyCipher = new BoxKey(algorithmCode, encThis, privateKey);
				boxKey = boxKeyCipher.getKey();
			} catch (BoxKeyDecryptFailException e) {
				throw new Exception("xnotiboxkeydecryptfail");
			}

		} else {
			// Any failure other than W01060901, including a null code, aborts with x1_01_06_09_0_
			// plus the code.
			if (keyRequest.jsonResult.code == null || !keyRequest.jsonResult.code.equals("W01060901")) {
				throw new Exception("x1_01_06_09_0_"+keyRequest.jsonResult.code);
			} else {
				// 복구된 키로 복호화 해야 하는 경우
				RequestService01_040o_0 keyRequest2 = new RequestService01_040o_0(this.activity, keyOwnerId);
				if (!keyRequest2.result.isSuccess()) {
					throw new Exception("x1_01_04_0o_0_"+keyRequest2.result.code);
				}
				//  키 복원 성공
				restoredKey = keyRequest2.restoredKey;
				
				//  대체 된 키로 재요청
				RequestService01_0609_0 retryKeyRequest = new RequestService01_0609_0(((TransBoxApplication) this.getApplicationContext()).requireUserName()
						, restoredKey.getKeyId(), boxCode);
				if (retryKeyRequest.jsonResult.isSuccess()) {

					String encThis = retryKeyRequest.resultC;
					String thisEncType = retryKeyRequest.resultB;

					BoxKey boxKeyCipher = null;
					try {
						EncryptType algorithmCode = EncryptType.fromCode(Integer
								.parseInt(thisEncType));
						boxKeyCipher = new BoxKey(algorithmCode, encThis,
								restoredKey.getPrivateKey());
						boxKey = boxKeyCipher.getKey();
					} catch (BoxKeyDecryptFailException e) {
						// On the restored-key path a decrypt failure rethrows the exception's own
						// message, while the first path maps it to xnotiboxkeydecryptfail.
						throw new Exception(e.getMessage());
					}
				} else {
					throw new Exception("x1_01_06_09_0_"+retryKeyRequest.jsonResult.code);
				}
			}
		}

		// 상대의 공개키를 요청
		RequestService01_0204_0 request02 = new RequestService01_0204_0(((TransBoxApplication) this.getApplicationContext()).requireUserName()
				, param.accountId, KeyFormType.MODULUS_N_EXPONENT);
		
		// Without a public key for the requester, the call fails with the no-public-key text
		// followed by the id. Because accountId + "" turns null into the text "null", only an
		// empty id gets past this throw.
		if (request02.accountKeyJson == null) {
			String readString = param.accountId + "";

			if (readString.length() > 0) {
				String errorResponse = getResources().getString(
						R.string.x_boxing_no_public_key)
						+ "\n\n" + readString;
				throw new Exception(errorResponse);
			}
		}

		AccountPublicKey accountKey2 = request02.getAccountPublicKey();

		// BoxKey 를 target 의 key 로 RSA encrypt
		ViewerBoxKeyInfoForBoxing newAdded = new ViewerBoxKeyInfoForBoxing();
		newAdded.keySeq = accountKey2.getKeySeq();
		newAdded.ownerType = accountKey2.getOwnerType();
		newAdded.publicKey = accountKey2.getPublicKey();
		newAdded.recipientName = null;
		newAdded.startTime = 0;
		newAdded.endTime = 0;
		newAdded.limitCount = 0;
		newAdded.encryptType = EncryptType.RSA2048.getCode();
		// Non-member and the two B2B key owner types abort with "undefined case". Member types get
		// the account label as accountName, and any other type leaves those fields unset.
		switch (newAdded.ownerType) {

			case NON_MEMBER:
			case B2B_SA_ADK:
			case B2B_DECRYPT_TREE:
				throw new Exception("undefined case");

			case B2C_MEMBER:
			case B2B_MEMBER:
				newAdded.accountName = accountKey2.getLabel();
				newAdded.nonMemberId = null;
				newAdded.nonMemberKey = null;
				newAdded.nonMemberInfo = null;
				break;
	
			default:
				break;
		}
		// The box key bytes are RSA-encrypted under the requester's public key and stored
		// Base64-encoded, with encryptType RSA2048 and startTime, endTime and limitCount left at
		// 0.
		newAdded.encryptedKey = Base64.toBase64String(RsaEcbOaepWithSha256AndMgf1Padding.encrypt(
				boxKey, newAdded.publicKey));

		// Request 객체를 생성하며 viewer 권한을 받을 상대를 지정
		String seq = param.requestSeq + "";
		// The sequence is sent as decimal text, so 42 becomes "42".
		RequestService01_0d02_0 request03 = new RequestService01_0d02_0(((TransBoxApplication) this.getApplicationContext()).requireUserName()
				, seq, newAdded, param);
		
		return request03;
	}

	/**
	 * Receives every queued job's result and dispatches on the action and, for most branches, on
	 * targetName. Failures from any branch end in the catch below, including the permission
	 * messages GET_DATA throws on purpose. The catch reverts trust checkboxes, handles key-request
	 * prompts, or falls back to handleServerResult.
	 */
	public void onTaskResult(final XQueThreadInfoObj info) {

		try {
			// 백그라운드 작업 종료 체크
			if (destroyed) {
				// Results that arrive after a finishing onDestroy are dropped, so no view or
				// dialog is touched on a closed screen.
				return;
			}

			// 작업 스레드에서 발생한 에러는 메시지로 전달
			if (info.getStatus().equals("CLIENT_ERROR")) {
				// A CLIENT_ERROR status rethrows the worker's error message, so it takes the same
				// path as server failures.
				String readString = info.getError().getMessage();
				throw new Exception(readString);
			}
			else if (info.getTargetName().equals("X012Activity")
					&& info.getAction().equals("GET_DATA")) {

				// 네크워크 및 서버 오류 확인
				RequestService01_0702_0 request = (RequestService01_0702_0) info.result;

				// 결과 코드 확인
				if (request.jsonResult.isSuccess()) {

				} else {
                    // 서버 응답 실패
                    throw new Exception("x1_01_07_02_0_"+request.jsonResult.code);
				}

				// When hasPermission is false, canRequestKey and alreadyRequested choose the
				// message thrown into the catch. A requestable key with no prior request gives
				// xnoticanrequestkey, which asks the user. A requestable key already requested
				// gives xnoticanrequestkeyalready. Anything else gives xnotinopermission.
				boolean hasPermission = request.flagA;
				boolean canRequestKey = request.flagB;
				boolean alreadyRequested = request.flagC;
				
				// 권한이 있는 경우
				if (hasPermission) {
					// 계속 진행

				} else {
					// 권한이 없는 경우 메시지를 던지고 catch 문에서 처리한다
					if(canRequestKey && !alreadyRequested) {
						// 요청 이력이 없다면, 물어보고 진행한다
						throw new Exception("xnoticanrequestkey");
					} else if (canRequestKey && alreadyRequested) {
						// 요청 이력이 이미 존재하는 경우
						throw new Exception("xnoticanrequestkeyalready");
					} else {
						throw new Exception("xnotinopermission");
					}

				}

				// keyOwnerId is saved before the key-request check. A pending (ING) request with a
				// non-empty requestAccountId opens the accept dialog, and keyRequestSeq must then
				// parse as a long, or the catch reports the error. Accepted or absent requests
				// continue without a prompt.
				this.keyOwnerId = request.valueG;
				KeyRequestListItem keyRequestItem = request.keyRequestItem;
				if(keyRequestItem == null) {
					// 그대로 진행
				} else if(keyRequestItem.status.getCode() == KeyRequestStatus.ACCEPT.getCode()) {
					// 이미 키 전송된 요청인 경우 그대로 진행
				} else {
					// 대기중인 요청이면 키 전송 수락 여부를 물어본다
					if(keyRequestItem.status.getCode() == KeyRequestStatus.ING.getCode()) {
						if(requestAccountId != null && !requestAccountId.equals("")) {
							confirmAcceptKeyRequest(Long.parseLong(keyRequestSeq), requestAccountId);
						}
					}
				}
				
				// Box fields are copied from the BoxInfo getters in this fixed mapping. The drawer
				// reads createdAt, expireTime and unlimited, and boxDisplayName feeds every share
				// message.
				BoxInfo x12BoxInfo = request.boxInfo;
				this.createdAt = x12BoxInfo.getBoxId();
				this.boxCountInfo = x12BoxInfo.getBoxType();
				this.boxSize = x12BoxInfo.getOwnerId();
				this.boxName = x12BoxInfo.getTitle();
				this.boxDisplayName = this.boxName;
				this.boxNote = x12BoxInfo.getDescription();
				this.expireTime = x12BoxInfo.getCreateTime();
				this.boxLimit = x12BoxInfo.getUpdateTime();
				this.boxStatus = x12BoxInfo.getOpenTime();
				this.boxExtra = x12BoxInfo.getCloseTime();
				this.unlimited = x12BoxInfo.isLocked();

				// These three owner fields feed the drawer header and photo, the ownership check
				// below and the trust requests, where ownerPhotoId must parse as a long.
				BoxOwnerInfo x12BoxOwner = request.ownerInfo;
				this.ownerId = x12BoxOwner.getOwnerName();
				this.ownerName = x12BoxOwner.getOwnerEmail();
				this.ownerPhotoId = x12BoxOwner.getOwnerPhone();

				// ownerTrustInfo
				BoxOwnerTrustInfo x12BoxTrust = request.ownerTrustInfo;
				// Trust values stay strings; the drawer and updateTrustState compare them with
				// "true" and "false".
				this.ownerTrustId = x12BoxTrust.getTrustId();
				this.ownerTrustFlag = x12BoxTrust.getTrustRequested();
				this.trustCheckedFlag = x12BoxTrust.getTrusted();
				this.trustSeq = x12BoxTrust.getAccountState();
				this.trustKey = x12BoxTrust.getAccountHashInfo();

				if (this.ownerId != null
						&& ((TransBoxApplication) getApplicationContext()).requireUserId() != null
						&& this.ownerId
								.equals(((TransBoxApplication) getApplicationContext()).requireUserId())) {

					// 자신의 박스인 경우 삭제버튼 표시
					this.isOwner = true;
					this.destroyButton.setVisibility(View.VISIBLE);
				} else {
					// 타인의 박스인 경우 삭제버튼 숨김
					this.isOwner = false;
					this.destroyButton.setVisibility(View.GONE);
				}

				// 화면 데이터 처리
				List<BoxContentsInfo> items = request.contentsList;
				// valueH and valueI are the box key's cipher code and encrypted data, which
				// downloadBoxContents unwraps for every item.
				String keyOwner = request.valueG;
				this.encryptTypeCode = request.valueH;
				this.encryptKeyData = request.valueI;

				// 콘텐츠마다 목록 행을 추가
				if (items.size() > 0) {
					// Each item adds one row to contentLayout. contentTitle becomes the first memo
					// followed by "+index" for each later item, so memos a.pdf, b and c give
					// a.pdf+1+2.
					int itemsI = 0;
					while (itemsI < items.size()) {
						BoxContentsInfo item = items.get(itemsI);

						item.getContentsId();
						int typeCode = item.getQuantity();
						item.getName();
						// encType, contentSeq, contentSize and memo are final locals, so each
						// row's click handlers capture that item's own values from getSortOrder,
						// getStartTime, getEndTime and getMemo.
						final int encType = item.getSortOrder();
						item.getCreateTime();
						final long contentSeq = item.getStartTime();
						final long contentSize = item.getEndTime();
						item.getCreateTime();
						item.getUpdateTime();
						item.getExpireTime();
						item.getSize();
						item.isEnabled();
						final String memo = item.getMemo();
						
						if(itemsI == 0) {
							this.contentTitle = memo;
						} else {
							this.contentTitle += "+"+String.valueOf(itemsI);
						}
						
						LayoutInflater inflater = this.activity.getLayoutInflater();
				    	final View insertedView = inflater.inflate(R.layout.x012_insertedview, null);
				    	
				    	LinearLayout contents = (LinearLayout) insertedView.findViewById(R.id.x012_type);
						ImageButton iconimage = (ImageButton) insertedView.findViewById(R.id.x012_typeimage);
						TextView descText = (TextView) insertedView.findViewById(R.id.x012_desctext);

						// Each known type gets an icon and the same handler on both icon and text,
						// starting its decrypt action; a type that reaches default gets neither,
						// and its row only shows the name.
						contentsType = BoxContentsType.fromCode(typeCode);

						switch (BoxContentsType.fromCode(typeCode)) {
							case MESSAGE:
								iconimage.setImageResource(R.drawable.x012_iconimage_dra2788);
								iconimage.setOnClickListener(new OnClickListener() {

									public void onClick(View v) {
										startDecryptTask("DECRYPT_TEXT", contentSeq, memo, encType, contentSize);
									}
								});
								descText.setOnClickListener(new OnClickListener() {

									public void onClick(View v) {
										startDecryptTask("DECRYPT_TEXT", contentSeq, memo, encType, contentSize);
									}
								});
								break;
							case IMAGE:
								iconimage.setImageResource(R.drawable.x012_iconimage_dra2779);
								iconimage.setOnClickListener(new OnClickListener() {

									public void onClick(View v) {
										startDecryptTask("DECRYPT_IMAGE", contentSeq, memo, encType, contentSize);
									}
								});
								descText.setOnClickListener(new OnClickListener() {

									public void onClick(View v) {
										startDecryptTask("DECRYPT_IMAGE", contentSeq, memo, encType, contentSize);
									}
								});
								break;
							case AUDIO:
								iconimage.setImageResource(R.drawable.x012_iconimage_dra2781);
								iconimage.setOnClickListener(new OnClickListener() {

									public void onClick(View v) {
										startDecryptTask("DECRYPT_AUDIO", contentSeq, memo, encType, contentSize);
									}
								});
								descText.setOnClickListener(new OnClickListener() {

									public void onClick(View v) {
										startDecryptTask("DECRYPT_AUDIO", contentSeq, memo, encType, contentSize);
									}
								});
								break;
							case VIDEO:
								iconimage.setImageResource(R.drawable.x012_iconimage_dra2780);
								iconimage.setOnClickListener(new OnClickListener() {

									public void onClick(View v) {
										// Video decrypts only when the memo ends in .AVI, .FLV,
										// .MOV, .MP4, .MKV, .TS or .3GP, compared upper-case:
										// clip.mp4 plays and clip.webm shows the unsupported
										// notice. A null memo skips the check and decrypts.
										if (memo != null && (!memo.toUpperCase().endsWith(".AVI")
												&& !memo.toUpperCase().endsWith(".FLV") && !memo.toUpperCase().endsWith(".MOV") && !memo.toUpperCase().endsWith(".MP4") && !memo.toUpperCase().endsWith(".MKV") && !memo.toUpperCase().endsWith(".TS") && !memo.toUpperCase().endsWith(".3GP"))) {
											showUnsupportedNotice();
										} else {
											startDecryptTask("DECRYPT_VIDEO", contentSeq, memo, encType,
													contentSize);
										}
									}
								});
								descText.setOnClickListener(new OnClickListener() {

									public void onClick(View v) {
										if (memo != null && (!memo.toUpperCase().endsWith(".AVI")
												&& !memo.toUpperCase().endsWith(".FLV") && !memo.toUpperCase().endsWith(".MOV") && !memo.toUpperCase().endsWith(".MP4") && !memo.toUpperCase().endsWith(".MKV") && !memo.toUpperCase().endsWith(".TS") && !memo.toUpperCase().endsWith(".3GP"))) {
											showUnsupportedNotice();
										} else {
											startDecryptTask("DECRYPT_VIDEO", contentSeq, memo, encType,
													contentSize);
										}
									}
								});
								break;
							case PDF:
								iconimage.setImageResource(R.drawable.x012_iconimage_dra2782);
								iconimage.setOnClickListener(new OnClickListener() {

									public void onClick(View v) {
										startDecryptTask("DECRYPT_PDF", contentSeq, memo, encType, contentSize);
									}
								});
								descText.setOnClickListener(new OnClickListener() {

									public void onClick(View v) {
										startDecryptTask("DECRYPT_PDF", contentSeq, memo, encType, contentSize);
									}
								});
								break;
							case FILE:
								iconimage.setImageResource(R.drawable.x012_iconimage_dra2788);
								iconimage.setOnClickListener(new OnClickListener() {

									public void onClick(View v) {
										startDecryptTask("DECRYPT_FILE", contentSeq, memo, encType, contentSize);
									}
								});
								descText.setOnClickListener(new OnClickListener() {

									public void onClick(View v) {
										startDecryptTask("DECRYPT_FILE", contentSeq, memo, encType, contentSize);
									}
								});
								break;
							case TEXT_FILE:
								iconimage.setImageResource(R.drawable.x012_iconimage_dra2788);
								iconimage.setOnClickListener(new OnClickListener() {

									public void onClick(View v) {
										startDecryptTask("DECRYPT_TEXTFILE", contentSeq, memo, encType, contentSize);
									}
								});
								descText.setOnClickListener(new OnClickListener() {

									public void onClick(View v) {
										startDecryptTask("DECRYPT_TEXTFILE", contentSeq, memo, encType, contentSize);
									}
								});
								break;
							case PDF_FROM_MS_WORD:
								iconimage.setImageResource(R.drawable.x012_iconimage_dra2772);
								iconimage.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										startDecryptTask("DECRYPT_PDF_FROM_MS_WORDF", contentSeq, memo, encType, contentSize);
									}
								});
								descText.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										startDecryptTask("DECRYPT_PDF_FROM_MS_WORDF", contentSeq, memo, encType, contentSize);
									}
								});
								break;
							case PDF_FROM_MS_EXCEL:
								iconimage.setImageResource(R.drawable.x012_iconimage_dra2790);
								iconimage.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										startDecryptTask("DECRYPT_PDF_FROM_MS_EXCEL", contentSeq, memo, encType, contentSize);
									}
								});
								descText.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										startDecryptTask("DECRYPT_PDF_FROM_MS_EXCEL", contentSeq, memo, encType, contentSize);
									}
								});
								break;
							case PDF_FROM_MS_POWERPOINT:
								iconimage.setImageResource(R.drawable.x012_iconimage_dra2783);
								iconimage.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										startDecryptTask("DECRYPT_PDF_FROM_MS_POWERPOINT", contentSeq, memo, encType, contentSize);
									}
								});
								descText.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										startDecryptTask("DECRYPT_PDF_FROM_MS_POWERPOINT", contentSeq, memo, encType, contentSize);
									}
								});
								break;
							case PDF_FROM_HC_HWP:
								iconimage.setImageResource(R.drawable.x012_iconimage_dra2778);
								iconimage.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										startDecryptTask("DECRYPT_PDF_FROM_HC_HWP", contentSeq, memo, encType, contentSize);
									}
								});
								descText.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										startDecryptTask("DECRYPT_PDF_FROM_HC_HWP", contentSeq, memo, encType, contentSize);
									}
								});
								break;
							case PDF_FROM_CAD:
								iconimage.setImageResource(R.drawable.x012_iconimage_dra2763);
								iconimage.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										startDecryptTask("DECRYPT_PDF_FROM_CAD", contentSeq, memo, encType, contentSize);
									}
								});
								descText.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										startDecryptTask("DECRYPT_PDF_FROM_CAD", contentSeq, memo, encType, contentSize);
									}
								});
								break;
							case MS_WORD:
								iconimage.setImageResource(R.drawable.x012_iconimage_dra2772);
								iconimage.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										startDecryptTask("DECRYPT_MS_WORD", contentSeq, memo, encType, contentSize);
									}
								});
								descText.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										startDecryptTask("DECRYPT_MS_WORD", contentSeq, memo, encType, contentSize);
									}
								});
								break;
							case MS_EXCEL:
								iconimage.setImageResource(R.drawable.x012_iconimage_dra2790);
								iconimage.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										startDecryptTask("DECRYPT_MS_EXCEL", contentSeq, memo, encType, contentSize);
									}
								});
								descText.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										startDecryptTask("DECRYPT_MS_EXCEL", contentSeq, memo, encType, contentSize);
									}
								});
								break;
							case MS_POWERPOINT:
								iconimage.setImageResource(R.drawable.x012_iconimage_dra2783);
								iconimage.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										startDecryptTask("DECRYPT_MS_POWERPOINT", contentSeq, memo, encType, contentSize);
									}
								});
								descText.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										startDecryptTask("DECRYPT_MS_POWERPOINT", contentSeq, memo, encType, contentSize);
									}
								});
								break;
							case HC_HWP:
								iconimage.setImageResource(R.drawable.x012_iconimage_dra2778);
								iconimage.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										startDecryptTask("DECRYPT_HC_HWP", contentSeq, memo, encType, contentSize);
									}
								});
								descText.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										startDecryptTask("DECRYPT_HC_HWP", contentSeq, memo, encType, contentSize);
									}
								});
								break;
							case CAD:
								iconimage.setImageResource(R.drawable.x012_iconimage_dra2763);
								iconimage.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										startDecryptTask("DECRYPT_CAD", contentSeq, memo, encType, contentSize);
									}
								});
								descText.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										startDecryptTask("DECRYPT_CAD", contentSeq, memo, encType, contentSize);
									}
								});
								break;
							default:
								break;
						}
						
						// 콘텐츠 이름을 삽입
						if(memo == null || memo.equals("")) {
							// A null or empty memo shows a fixed placeholder name instead.
							descText.setText(getResources().getString(R.string.x012_desctext_str80));
						} else {
							descText.setText(memo);
						}

						this.contentLayout.addView(insertedView);
						itemsI += 1;
					}
				}
				
				// Once every row exists, the raw code is shown and SETSHARE is queued next; its
				// result reveals the share controls.
				codeView.setText(rawBoxCode);
				dismissProgress();
				startRequestTask("SETSHARE");
				
			} else if (info.getTargetName().equals("X012Activity")
					&& (info.getAction().equals("DECRYPT_TEXT")
					|| info.getAction().equals("DECRYPT_IMAGE")
					|| info.getAction().equals("DECRYPT_PDF")
					|| info.getAction().equals("DECRYPT_VIDEO")
					|| info.getAction().equals("DECRYPT_AUDIO")
					|| info.getAction().equals("DECRYPT_FILE"))) {
				// info.result is the plaintext in memory mode and null in file mode.
				// handleDecryptedData runs on the UI thread, and its errors go to
				// handleServerResult with this job's own action.
				byte[] decData = (byte[]) info.result;

				// dismiss progress
				dismissProgress();

				final byte[] decrypted = decData;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							handleDecryptedData(info, decrypted);
						} catch (Exception e) {
							e.printStackTrace();
							handleServerResult(activity, "X012Activity", info.getAction(), e.getMessage());
						}
					}
				});
			} else if (info.getAction().equals("DECRYPT_TEXTFILE")) {
				// Text-file and document results take the same route as the branch above, but
				// these two branches match on the action alone, without checking targetName.
				byte[] decData = (byte[]) info.result;

				// dismiss progress
				dismissProgress();

				final byte[] decrypted = decData;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							handleDecryptedData(info, decrypted);
						} catch (Exception e) {
							e.printStackTrace();
							handleServerResult(activity, "X012Activity", info.getAction(), e.getMessage());
						}
					}
				});
			} else if (info.getAction().equals("DECRYPT_PDF_FROM_MS_WORDF")
							|| info.getAction().equals("DECRYPT_PDF_FROM_MS_EXCEL")
							|| info.getAction().equals("DECRYPT_PDF_FROM_MS_POWERPOINT")
							|| info.getAction().equals("DECRYPT_PDF_FROM_HC_HWP")
							|| info.getAction().equals("DECRYPT_PDF_FROM_CAD")
							|| info.getAction().equals("DECRYPT_MS_WORD")
							|| info.getAction().equals("DECRYPT_MS_EXCEL")
							|| info.getAction().equals("DECRYPT_MS_POWERPOINT")
							|| info.getAction().equals("DECRYPT_HC_HWP") || info.getAction()
							.equals("DECRYPT_CAD")) {
				byte[] decData = (byte[]) info.result;

				// dismiss progress
				dismissProgress();

				final byte[] decrypted = decData;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							handleDecryptedData(info, decrypted);
						} catch (Exception e) {
							e.printStackTrace();
							handleServerResult(activity, "X012Activity", info.getAction(), e.getMessage());
						}
					}
				});
			} else if (info.getTargetName().equals("X012Activity")
					&& info.getAction().equals("DESTROY")) {

				// 네크워크 및 서버 오류 확인
				RequestService01_0607_0 request = (RequestService01_0607_0) info.result;

				// On success, the storage maximum and usage values returned with the delete are
				// saved when non-empty, and the box status is updated under rawBoxCode. A notice
				// then finishes the screen when dismissed.
				if (request.result.isSuccess() ) {

					// 성공 시 토큰 갱신
					if(request.outputA != null && !request.outputA.equals("")) {
						((TransBoxApplication) getApplicationContext()).saveStorageSizeMax(request.outputA);
					}
					if(request.outputB != null && !request.outputB.equals("")) {
						((TransBoxApplication) getApplicationContext()).saveStorageSizeUse(request.outputB);
					}
				} else {
					throw new Exception("x1_01_06_07_0_"+request.result.code);
				}

				updateBoxStatusTwo("X012Activity", rawBoxCode);

				// 알림 표시 후 화면 종료
				showNotice(activity, getResources().getString(R.string.x012_str49), new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});

				// dismiss progress
				dismissProgress();

			} else if (info.getTargetName().equals("X012Activity")
					&& info.getAction().equals("SETSHARE")) {

				// SETSHARE only reveals the share area and share button, plus the back button
				// outside EASYBOX mode, all hidden since onCreate.
				shareLayout.setVisibility(View.VISIBLE);
				shareButton.setVisibility(View.VISIBLE);
				// EASYBOX 로 진입한 경우 백버튼을 보여주지 않음
				if (!easyBox.equals("YES")) {
					this.backButton.setVisibility(View.VISIBLE);
				}

				// dismiss progress
				dismissProgress();

			} else if (info.getTargetName().equals("X012Activity")
					&& info.getAction().equals("TRUST")) {

				// 네크워크 및 서버 오류 확인
				RequestService01_040j_0 request = (RequestService01_040j_0) info.result;

				// 결과 코드 확인
				if (request.result.isSuccess()) {

				} else {

					// The x1_01_04_0j_0_ prefix is what the catch looks for to uncheck the trust
					// box again.
					throw new Exception("x1_01_04_0j_0_"+request.result.code);
				}

				// dissmiss progress
				dismissProgress();

				// Both flags become "true", which selects the trusted status text and leaves the
				// box checked.
				updateTrustState("true", true);

			} else if (info.getTargetName().equals("X012Activity")
					&& info.getAction().equals("UNTRUST")) {

				// 네크워크 및 서버 오류 확인
				RequestService01_040k_0 request = (RequestService01_040k_0) info.result;

				// 결과 코드 확인
				if (request.result.isSuccess()) {

				} else {

					// The x1_01_04_0k_0_ prefix makes the catch re-check the box, undoing the
					// user's uncheck.
					throw new Exception("x1_01_04_0k_0_"+request.result.code);
				}

				// dissmiss progress
				dismissProgress();

				updateTrustState("false", false);

			} else if (info.getTargetName().equals("X012Activity")
					&& info.getAction().equals("REQUESTKEY")) {
	
				// 네크워크 및 서버 오류 확인
				RequestService01_0d00_0 request = (RequestService01_0d00_0) info.result;
	
				// 결과 코드 확인
				if (request.result.isSuccess()) {
					// A sent key request ends the screen once its notice is dismissed.
					showNotice(activity, getResources().getString(R.string.x012_str47), new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					});
				} else {
					// 서버 응답 실패
					throw new Exception("x1_01_0d_00_0_"+request.result.code);
				}
	
				// 서버 응답 dismiss progress
				dismissProgress();
			} else if (info.getTargetName().equals("X012Activity")
					&& info.getAction().equals("ACCEPT_REQUESTKEY")) {

				// 네크워크 및 서버 오류 확인
				RequestService01_0d02_0 request = (RequestService01_0d02_0) info.result;

				// 서버 응답 dismiss progress
				dismissProgress();

				// 결과 코드 확인
				if (request.result.isSuccess()) {
					// Accepting a key request keeps the screen open; the notice's dismiss listener
					// does nothing.
					showNotice(activity, getResources().getString(R.string.x012_str108), new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
						}
					});
				} else {
					// 서버 응답 실패
					throw new Exception("x1_01_0d_02_0_"+request.result.code);
				}
			}
		} catch (Exception e) {
			// Progress is dismissed first, so no spinner remains over the dialogs shown below.
			e.printStackTrace();

			// dismiss progress
			dismissProgress();

			if (e.getMessage() != null) {
				// Failed TRUST and UNTRUST calls are undone on screen by message prefix: the box
				// is unchecked after x1_01_04_0j_0_ and checked after x1_01_04_0k_0_.
				if (e.getMessage().indexOf("x1_01_04_0j_0_") > -1) {
					try {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// 상태를 수정
									trustCheckBox.setChecked(false);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					} catch (Exception e2) {
					}
				} else if (e.getMessage().indexOf("x1_01_04_0k_0_") > -1) {
					try {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// 상태를 수정
									trustCheckBox.setChecked(true);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					} catch (Exception e2) {
					}
				}
			}
			
			// xnoticanrequestkey asks whether to request a key. Yes queues REQUESTKEY, while No
			// and cancel both finish the screen.
			if (e.getMessage() != null
					&& e.getMessage().equals("xnoticanrequestkey")) {
				// 요청 이력이 없다면, 물어보고 진행한다
				Handler mHandler = new Handler(Looper.getMainLooper());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							String askMsg = activity.getResources().getString(
									R.string.x012_str45);
							final PopupQuestion popup = new PopupQuestion(
									activity, askMsg);
							popup.setNoListener(new OnClickListenerButtonNo() {
								@Override
								public void onClickButtonNo() {
									finish();
									try {
										popup.dismiss();
									} catch (Exception e) {
									}
								}
							});
							popup.setYesListener(new OnClickListenerButtonYes() {
								@Override
								public void onClickButtonYes() {
									startRequestTask("REQUESTKEY");
								}
							});
							popup.setCancelable(false);
							popup.setOnCancelListener(new OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									finish();
								}
							});
							popup.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
			} else if (e.getMessage() != null
					&& e.getMessage().equals("xnoticanrequestkeyalready")) {
				// 요청 이력이 이미 존재하는 경우 알림 표시 후 화면 종료
				showNotice(activity, getResources().getString(R.string.x012_str46), new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
			} else {
				// Every other message, including xnotinopermission, server codes and decrypt
				// errors, goes to handleServerResult tagged with this.action, the most recently
				// started action rather than info's own.
				handleServerResult(activity, "X012Activity", action, e.getMessage());
			}
		}
	}

	/**
	 * 트러스트 변경 결과를 화면에 반영
	 */
	private void updateTrustState(final String flag, final boolean checked) {
		// Writes the same flag into trustCheckedFlag and ownerTrustFlag, so the result is either
		// the true/true text (x012_str4001) or the fallback text (x012_str4002). It then sets the
		// checkbox, all on the UI thread. Example: UNTRUST passes "false", which lands in the
		// false/false branch.
		try {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						trustCheckedFlag = flag;
						ownerTrustFlag = flag;
						String marketTrustedStatus;
						if (ownerTrustFlag.equals("true")
								&& trustCheckedFlag.equals("true")) {
							marketTrustedStatus = getResources().getString(R.string.x012_str4001);
						} else if (ownerTrustFlag.equals("true")
								&& trustCheckedFlag.equals("false")) {
							marketTrustedStatus = getResources().getString(R.string.x012_str4000);
						} else if (ownerTrustFlag.equals("false")
								&& trustCheckedFlag.equals("false")) {
							marketTrustedStatus = getResources().getString(R.string.x012_str4002);
						} else {
							marketTrustedStatus = getResources().getString(R.string.x012_str4002);
						}
						utility.setHtmlText(trustStatusView, marketTrustedStatus);
						trustCheckBox.setChecked(checked);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
		}
	}
	
	/**
	 * Starts X010Activity with a fixed flag set; the back button's handler finishes this screen
	 * right after.
	 */
	private final void openHome() {
		
        Intent intent = new Intent(this, X010Activity.class);
        intent.addFlags(75563008);
        startActivity(intent);
	}

	/**
	 * True only on Lollipop or later, on a device whose brand does not start with "lge", and while
	 * usage-stats access is not granted; failing any of the three hides the request button.
	 */
	private boolean needsUsageAccess() {

		return !isLgeDevice() && isLollipopOrLater()
				&& !hasUsageStatsPermission(this);
	}

	/**
	 * 사용 기록 접근 권한 설정 화면 열기
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void openUsageSettings() {
		// Only acts while access is still missing. It marks usageAccessPending so the next
		// onResume can confirm a grant, and tells the easy-box helper to skip its next display.
		// Both calls swallow errors, so a device without that settings screen simply does nothing.
		if (!hasUsageStatsPermission(this)) {
			usageAccessPending = true;
			
			try {
				getApp().getEasyBox().skipNextShow();
			} catch (Exception e) {
			}
			
			try {
				startActivity(new Intent(
						android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS));
			} catch (Exception e) {
			}
		}
	}

	private boolean isLollipopOrLater() {
		return (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
	}

	/**
	 * Detect LG-make device
	 */
	private boolean isLgeDevice() {
		try {
			String brand = Build.BRAND;
			// The brand is trimmed and lower-cased before the prefix test, so capitals or
			// surrounding spaces still match; a null brand or any error counts as no match.
			if (brand != null && brand.trim().toLowerCase().startsWith("lge")) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 사용 기록 접근 권한이 허용되었는지 확인
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private boolean hasUsageStatsPermission(Context context) {
		// Only MODE_ALLOWED counts as granted, so MODE_DEFAULT and MODE_IGNORED both return false;
		// checkOpNoThrow reports a mode for this app's uid instead of throwing.
		AppOpsManager appOps = (AppOpsManager) context
				.getSystemService(Context.APP_OPS_SERVICE);
		int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
				android.os.Process.myUid(), context.getPackageName());
		return (mode == AppOpsManager.MODE_ALLOWED);
	}

	/**
	 * 사용한 공유 application 을 업데이트하는 함수
	 */
	private void updateStandShareList(String packageName) {

		// List 의 아이템이 이미 있는 경우 아이템을 제거
		Iterator<String> iterator = standShareList.iterator();
		// Every earlier copy of packageName is removed before it is appended and saved, so [A, B,
		// C] with A picked becomes [B, C, A]. loadShareTargets reads from the end, so A is listed
		// first next time.
		while (iterator.hasNext()) {
			String item = iterator.next();
			if (item.equals(packageName)) {
				iterator.remove();
			}
		}

		// List 의 마지막 위치에 아이템 추가
		standShareList.add(packageName);

		// StandShareList 를 TinyDB 로 업데이트
		tinyDb.putListString("StandShareListDB", standShareList);
	}

	/**
	 * 퍼미션 허용 안내
	 */
	private void showUsageAccessNotice() {

		// Shown after a 20 ms delay on handler; the non-cancellable notice only informs, and its
		// dismiss listener does nothing.
		handler.postDelayed(new Runnable() {
			public void run() {
				try {
					String msg = activity.getResources().getString(
							R.string.x012_str349);
					final PopupNoti popup = new PopupNoti(activity, msg);
					popup.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
						}
					});
					popup.setCancelable(false);
					popup.show();
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		}, 20);
	}

	/**
	 * 퍼미션 요청창 실행
	 */
	private void showUsagePrompt() {
		// The question appears after a 20 ms delay. Yes opens the usage-access screen through
		// openUsageSettings, and No only dismisses.
		handler.postDelayed(new Runnable() {
			public void run() {
				try {
					String msg = activity.getResources().getString(
							R.string.x012_str381);
					final PopupQuestion popup = new PopupQuestion(activity, msg);
					popup.setNoListener(new OnClickListenerButtonNo() {
						@Override
						public void onClickButtonNo() {
							try {
								popup.dismiss();
							} catch (Exception e) {
							}
						}
					});
					popup.setYesListener(new OnClickListenerButtonYes() {
						@Override
						public void onClickButtonYes() {
							openUsageSettings();
						}
					});
					popup.setCancelable(false);
					popup.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 20);
	}

	/**
	 * 보관함 공유 메시지를 공유 앱 선택창으로 보냄
	 */
	final private void shareBoxCode() {


		// Sends the same share message as the grid through the system chooser under a fixed
		// chooser title; the Send button's handler finishes the screen right after.
		String shareTitle = TransBoxUtil.buildShareMessage("", boxCode,
				boxDisplayName, this, null);
		String mimeType = "text/plain";
		ShareCompat.IntentBuilder.from(this).setText(shareTitle)
				.setType(mimeType).setChooserTitle("TransBox").startChooser();
	}

	/**
	 * Routes decrypted content to its viewer by action. Text and text files go through
	 * X006Activity.pendingText, and PDF actions through PDFVIEWActivity.pendingPdfData. Video and
	 * audio use the players' static pending fields, images go to utility.showSecurePictures, and
	 * plain files show nothing. File-mode actions first read the plaintext back from the temp file
	 * and then delete both temp paths.
	 */
	private void handleDecryptedData(XQueThreadInfoObj info, byte[] decrypted)
			throws Exception {
		if (info.getAction().equals("DECRYPT_TEXT")) {
			X006Activity.pendingText = new String(decrypted, "UTF-8");
			Intent intent = new Intent(activity, X006Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		} else if (info.getAction().equals("DECRYPT_IMAGE")) {
			
			boolean useSpecialHandling = false;
			
			// 파일명에 따라 TIFF 분기처리
			String fileName = info.getFilePath();
			if (fileName != null) {
				// Only a name whose last extension is .tiff or .tif, in any case, takes the TIFF
				// path: scan.TIF does, while scan.tif.png and a name without a dot do not.
				int extionIndex = fileName.lastIndexOf(".");
				if (extionIndex > -1) {
					String ext = fileName.substring(extionIndex,
							fileName.length());
					if (ext != null
							&& (ext.toLowerCase().equals(".tiff") || ext
									.toLowerCase().equals(".tif"))) {
						useSpecialHandling = true;
					}
				}
			}
			if (useSpecialHandling) {
				File tiffTemp = null;
				try {
					
					// 임시 파일 생성
					tiffTemp = utility.getTempTiffFile();
					// 삭제를 위해 임시파일명 기록
					tempFiles.add(tiffTemp.getPath());
					
					// 임시파일 쓰기
					FileOutputStream fos = new FileOutputStream(tiffTemp);
					// The temp file is registered in tempFiles before the write, so it is removed
					// later even if writing fails; the stream is closed in finally.
					try {
						fos.write(decrypted);
					} finally {
						// 임시 파일 스트림 종료
						fos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
			        // tiff 파일은 파일 경로로 로딩하여 페이지별로 PNG 로 변환
			        TiffBitmapFactory.Options opts = new TiffBitmapFactory.Options();
			        
			        // A bounds-only decode reads the page count. Each page is then decoded in full
			        // at sample size 1 and re-encoded as PNG at quality 100, giving one image per
			        // page.
			        opts.inJustDecodeBounds = true;
			        TiffBitmapFactory.decodeFile(tiffTemp, opts);
			        
			        // A count of zero leaves the list empty, and that empty list is still passed
			        // to showSecurePictures.
			        int tiffPageCount = opts.outDirectoryCount;
			        
			        List<TransBoxDataImage> imgs = new ArrayList<TransBoxDataImage>();
			        for(int i=0;i<tiffPageCount;i++) {
			        	opts.inDirectoryNumber = i;
				        TiffBitmapFactory.decodeFile(tiffTemp, opts);
				        int wi = opts.k;
				        int hi = opts.i;
				        int hj = opts.j;
				        
				        opts.inJustDecodeBounds = false;
				        opts.inSampleSize = 1;
				        Bitmap tiff = TiffBitmapFactory.decodeFile(tiffTemp, opts);
				        ByteArrayOutputStream baos = new ByteArrayOutputStream();
				        tiff.compress(Bitmap.CompressFormat.PNG, 100, baos);
				        byte[] fileDecrypted = baos.toByteArray();
				        
				        imgs.add(new TransBoxDataImage(fileDecrypted));
			        }
			        
			        String watermark = utility.buildInfoLine(watermarkText);

					utility.showSecurePictures(imgs , 1, watermark, false, "");
				
				} catch (Exception e) {
					e.printStackTrace();
					// On a decode failure the method returns early, and the registered temp files
					// are left for onDestroy.
					return;
				}

				// 임시파일 초기화
				try {
					// After display every path in tempFiles is deleted, including any registered
					// by earlier document, video or audio jobs.
					for (int m = 0; m < tempFiles.size(); m++) {
						try {
							utility.deleteFile(tempFiles.get(m));
						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
				}
			} else {
								
				// Other image formats are shown straight from the in-memory bytes as a single
				// picture with the watermark line.
				TransBoxDataImage boxImage = new TransBoxDataImage(decrypted);
				List<TransBoxDataImage> imgs = new ArrayList<TransBoxDataImage>();
				imgs.add(boxImage);
				
				String watermark = utility.buildInfoLine(watermarkText);
				
                utility.showSecurePictures(imgs, 1, watermark, false, "");
			}
		} else if (info.getAction().equals("DECRYPT_PDF")
				|| info.getAction().equals("DECRYPT_PDF_FROM_MS_WORDF")
				|| info.getAction().equals("DECRYPT_PDF_FROM_MS_EXCEL")
				|| info.getAction().equals("DECRYPT_PDF_FROM_MS_POWERPOINT")
				|| info.getAction().equals("DECRYPT_PDF_FROM_HC_HWP")
				|| info.getAction().equals("DECRYPT_PDF_FROM_CAD")) {
			
			String filepath = info.getTempFile();
			String tmpfilepath = info.getTempIndexFile();
			
			// A set bin path means file mode, so the plaintext is read back from the temp file;
			// otherwise the in-memory bytes are used. Both paths are deleted afterwards in either
			// case.
			if(tmpfilepath != null && !tmpfilepath.equals("")) {
				// 대용량은 복호화된 임시 파일에서 읽음
				PDFVIEWActivity.pendingPdfData = FileUtils.readFileToByteArray(new File(filepath));
			} else {
				PDFVIEWActivity.pendingPdfData = decrypted;
			}
			
			utility.deleteFile(filepath);
			utility.deleteFile(tmpfilepath);

			String watermark = utility.buildInfoLine(watermarkText);
			
	        // The PDF viewer is told the data arrives as bytes, and receives the item's name and
	        // the watermark line.
	        Intent intent = new Intent(activity, PDFVIEWActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        intent.putExtra("INTENT_EXTRA_KEY_DISPLAYTYPE", "INTENT_EXTRA_KEY_DISPLAYTYPE_VALUE_BYTE");
	        intent.putExtra("INTENT_EXTRA_KEY_DISPLAYTYPE_FILE_NAME", info.getFilePath());
	        intent.putExtra("INTENT_EXTRA_KEY_WATERMARK", watermark);
	        activity.startActivity(intent);           
		} else if (info.getAction().equals("DECRYPT_VIDEO")) {
			String tempFilePath = info.getTempFile();
			String tmpFilePath = info.getTempIndexFile();
			
			// Video is handed over as the in-memory result. In file mode the plaintext is first
			// read back from the temp file, which is then deleted here.
			if(tmpFilePath != null && !tmpFilePath.equals("")) {
				decrypted = FileUtils.readFileToByteArray(new File(tempFilePath));
			}
			utility.deleteFile(tmpFilePath);
			utility.deleteFile(tempFilePath);
			
			String watermark = utility.buildInfoLine(watermarkText);
						
			VideoPlayerActivity.pendingVideoData = decrypted;
			Intent intent = new Intent(this, VideoPlayerActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("INTENT_EXTRA_KEY_WATERMARK", watermark);
			activity.startActivity(intent);
			
		} else if (info.getAction().equals("DECRYPT_AUDIO")) {			
			
			String filepath = info.getTempFile();
			String tmpfilepath = info.getTempIndexFile();
			
			if(tmpfilepath != null && !tmpfilepath.equals("")) {
				// 대용량은 복호화된 임시 파일에서 읽음
				int length = FileUtils.readFileToByteArray(new File(filepath)).length;
				AudioPlayerActivity.pendingAudioData = FileUtils.readFileToByteArray(new File(filepath));
			} else {
				AudioPlayerActivity.pendingAudioData = decrypted;
			}
			
			utility.deleteFile(filepath);
			utility.deleteFile(tmpfilepath);
						
			// Audio receives the item's name as the file-name extra and, unlike the PDF and video
			// viewers, no watermark extra.
			String fileName = info.getFilePath();
			Intent intent = new Intent(activity, AudioPlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(
					"INTENT_EXTRA_KEY_AUDIO_FILENAME",
					fileName);
			this.startActivity(intent);
		}  else if (info.getAction().equals("DECRYPT_FILE")) {
			// 일반 파일은 별도로 보여주지 않음
		} else if (info.getAction().equals("DECRYPT_TEXTFILE")) {

			X006Activity.pendingText = new String(decrypted, "UTF-8");

			Intent intent = new Intent(activity, X006Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
		} else {
			// Any action without a branch above ends here with the generic load-error text, which
			// the calling Runnable reports through handleServerResult.
			throw new Exception(getResources().getString(R.string.x012_str4068));
		}
	}
	
	/**
	 * 키 수락 확인
	 */
	private void confirmAcceptKeyRequest(final long keyRequestSeq, final String accountId) {
		// Asks whether to give the account a key, with the account id in the message. Yes packs
		// the sequence and id into a CallThreadParam and queues ACCEPT_REQUESTKEY; No only
		// dismisses, and the screen stays usable.
		String askMsg = getFormattedResource(R.string.x012_askmsg_str3959, accountId);
		
		final PopupQuestion popup = new PopupQuestion(activity, askMsg);
		popup.setNoListener(new OnClickListenerButtonNo() {
			@Override
			public void onClickButtonNo() {

				try {
					popup.dismiss();
				} catch (Exception e) {
				}
			}
		});
		popup.setYesListener(new OnClickListenerButtonYes() {
			@Override
			public void onClickButtonYes() {
				// 상태변경 && Task 시작
				CallThreadParam param = new CallThreadParam();
				param.requestSeq = keyRequestSeq;
				param.accountId = accountId;
				
				startCallTask("ACCEPT_REQUESTKEY", param);
			}
		});
		popup.setCancelable(false);
		popup.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		popup.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {

		// The easy-box helper is unlocked before the result is examined.
		try {
			getApp().getEasyBox().unlockShow();
		} catch (Exception e) {
		}
		
		try {
			getApp().getEasyBox().unlockShow();
		} catch (Exception e) {
		}
		
		// Only storageRequestCode is handled here; any other code goes to the superclass.
		if (storageRequestCode == requestCode) {

			// permission was granted
			boolean hasPermission = (ContextCompat
					.checkSelfPermission(activity,
							Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
			// After a grant, a pending box-file download resumes; otherwise the last decrypt
			// reruns from action and the retry fields.
			if (hasPermission) {
				if (pendingAction != null && pendingAction.equals("downloadBoxFile")) {
					copyBoxFile();
				} else {
					// 권한 요청 전에 요청된 작업을 다시 수행
					startDecryptTask(action, retrySeq, retryFilePath,
							retryType, retrySize);
				}
			} else {

				boolean showDeniedNotice = false;
				boolean askAgain = false;

				// On denial only the write-storage entry is examined. A pending rationale leads to
				// the denied notice. No rationale and still no grant leads to the denied notice
				// when cameraRationaleShown is set, and otherwise to the ask-again question.
				for (String permission : permissions) {
					if (permission != null
							&& permission
									.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						boolean showRationalePermission = ActivityCompat
								.shouldShowRequestPermissionRationale(this,
										permission);
						if (showRationalePermission
								|| ActivityCompat.checkSelfPermission(this,
										permission) == PackageManager.PERMISSION_GRANTED) {

							if (showRationalePermission) {
								showDeniedNotice = true;
							}
						} else {
							// rationale 가 없고 권한도 없는 경우
							if (cameraRationaleShown) {
								showDeniedNotice = true;
							} else {
								askAgain = true;
							}
						}
					}
				}

				if (showDeniedNotice) {
					String msg = getResources().getString(
							R.string.permission_denied_STORAGE_write);
					showNotice(this, msg, new OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
						}
					});
				} else if (askAgain) {
					String msg = getResources().getString(
							R.string.permission_deny_STORAGE_write_again);
					showOptionalPermissionQuestion(msg);
				}
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}


	/**
	 * 재생할 수 없는 동영상 형식 안내
	 */
	private void showUnsupportedNotice() {

		// Shows the non-cancellable unsupported-format notice for video whose name lacks an
		// accepted extension; its dismiss listener does nothing.
		try {
			String msg = activity.getResources().getString(
					R.string.x007_localobj_str1067);
			final PopupNoti popup = new PopupNoti(activity,
					msg);
			popup.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
			popup.setCancelable(false);
			popup.show();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}
}
