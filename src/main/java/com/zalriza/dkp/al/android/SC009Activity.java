/*
 * Runs the main tabbed screen: a pager of six fragments whose order matches the tabs, plus a
 * notice banner, an alarm bell and the chat start-up flow. onCreate checks the chat login, builds
 * the tabs and pager, creates every fragment up front, picks the start page, registers a broadcast
 * receiver and queues a NOTICE task. Fragments call back through the listener interfaces, and the
 * activity starts background work with request codes (10016, 10018, 10051, 10071 and others). The
 * same codes come back in onActivityResult, which hands each result to the fragment that asked for
 * it. onDestroy undoes the receiver and the task queue.
 */
package com.zalriza.dkp.al.android;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.zalriza.dkp.al.android.chat.JobContacts;
import com.zalriza.dkp.al.android.chat.core.ChatManager;
import com.zalriza.dkp.al.android.chat.ui.ChatUI;
import com.zalriza.dkp.al.android.chat.utils.StringUtils;
import com.zalriza.dkp.al.android.common.CustomViewPager;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.db.DBHelper;
import com.zalriza.dkp.al.android.common.obj.Obj;
import com.zalriza.dkp.al.android.common.obj.ObjParcelable;
import com.zalriza.dkp.al.android.common.popup.PopupNoti;
import com.zalriza.dkp.al.android.common.popup.PopupQuestion;
import com.zalriza.dkp.al.android.common.push.FCMMessaging;
import com.zalriza.dkp.al.android.common.quethread.QueThread;
import com.zalriza.dkp.al.android.common.quethread.QueThreadInfoObj;
import com.zalriza.dkp.al.android.sc009.ActivityToFragmentAllBox;
import com.zalriza.dkp.al.android.sc009.ActivityToFragmentBoxing;
import com.zalriza.dkp.al.android.sc009.ActivityToFragmentChat;
import com.zalriza.dkp.al.android.sc009.ActivityToFragmentMyBox;
import com.zalriza.dkp.al.android.sc009.ActivityToFragmentPublic;
import com.zalriza.dkp.al.android.sc009.ActivityToFragmentUnboxing;
import com.zalriza.dkp.al.android.sc009.FragPagerAdapter;
import com.zalriza.dkp.al.android.sc009.FragmentAllBox;
import com.zalriza.dkp.al.android.sc009.FragmentBoxing;
import com.zalriza.dkp.al.android.sc009.FragmentChat;
import com.zalriza.dkp.al.android.sc009.FragmentMyBox;
import com.zalriza.dkp.al.android.sc009.FragmentPublic;
import com.zalriza.dkp.al.android.sc009.FragmentToActivity;
import com.zalriza.dkp.al.android.sc009.FragmentUnboxing;
import com.zalriza.dkp.al.android.sc00k.DetailActivity;
import com.zalriza.dkp.al.android.service.ShortCutMenuService;
import com.zalriza.dkp.al.android.transboxwork.Work00MWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00PWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0ALWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0AMWorker;
import com.zalriza.dkp.al.android.transboxwork.Work0AMWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Worker;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.work.result.Work00PResult;
import com.zalriza.dkp.al.android.work.result.Work00QResult;
import com.zalriza.dkp.al.android.work.result.Work0122Result;
import com.zalriza.dkp.al.android.work.result.Work0ALResult;
import com.zalriza.dkp.al.android.work.result.Work0AMResult;
import com.zalriza.dkp.al.android.x.co.value.BoxGeneralInfo;

import org.json.JSONObject;

/**
 * The implemented listener interfaces are how the fragments reach this activity: box deletion,
 * share codes, screen switching, cached flag lookup and chat steps all arrive through these
 * overrides.
 */
public class SC009Activity extends BasicAppCompatActivity implements FragmentAllBox.FragmentAllBoxListener, FragmentBoxing.FragmentBoxingListener, FragmentChat.FragmentChatListener, FragmentMyBox.FragmentMyBoxListener, FragmentPublic.FragmentPublicListener, FragmentToActivity,FragmentUnboxing.FragmentUnboxingListener {

	/**
	 * Static, so it is shared by every instance of this activity in the process. sendAction
	 * records which chat step asked for the contacts permission, and onRequestPermissionsResult
	 * reads it to resume that step once the user answers.
	 */
	private static String pNextAction = "";

	private CustomViewPager pager;

	private FragPagerAdapter adapter;

	/**
	 * Alias of this, used inside the anonymous listeners where this would mean the listener
	 * itself.
	 */
	private Activity activity = this;

	private Utility utility = null;

    /* Handler */
	private Handler mDelayHandler = new Handler();
	/**
	 * Posts the three-second reset that ends the double-back exit window.
	 */
	private Handler mHandlerQBack = new Handler();
    private Handler mHandlerUnman = null;
    private Handler mHandlerSuda = new Handler();

	/**
	 * Created in onCreate and stopped in onDestroy; carries the NOTICE task whose result returns
	 * through dispatchQueInfo.
	 */
	private QueThread taskQueue = null;

	/**
	 * True only during the three seconds after a first back press; a second press in that window
	 * really leaves.
	 */
	private boolean pQBacked = false;
	private boolean mFlagKey = false;
	private boolean mFlagQ = false;
	private boolean mFlagReady = false;
	private boolean mFlagChk = false;
    private boolean mFlagLoad = false;
    private boolean mFlagWork = false;

	/**
	 * Page to open: the "SetItem" extra (default 1), replaced by the saved last tab unless it is
	 * 2.
	 */
	private int index = 0;

	/**
	 * Expandable body of the notice banner under relHeader; showNoticeBanner fills it and sets
	 * what a tap on it opens.
	 */
	private RelativeLayout layoutAdInterface = null;
	private RelativeLayout relHeader = null;
	private TextView textExpander = null;
	private TextView textExpanderInner = null;
	private ImageButton imageExpander = null;

	/**
	 * Cached chat and verification flags read from the application context. They are compared with
	 * "Y" and refreshed on CHAT_READY_CHK, and getValue hands them to the fragments.
	 */
	private String mIS_CHAT_START = "";
	private String mIS_CHAT_READY = "";
	private String mIS_VERI = "";
	private String misContactPermission= "";

	private String pinActioncode = "";

	/**
	 * When true, handleResult returns false at once without showing any update popup.
	 */
	private boolean mFlagBlock = false;

	/**
	 * Registered in onCreate for one custom action and unregistered in onDestroy. It branches on
	 * the "Type" extra and forwards each event to the fragment that owns that data; an unknown or
	 * missing type does nothing.
	 */
	BroadcastReceiver messageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String pType = intent.getStringExtra("Type");
			intent.getStringExtra("Value");

			// The cached flags are reloaded before the fragments are told, so their getValue calls
			// during the check already see the new values.
			if(pType != null && pType.equals("CHAT_READY_CHK") == true) {
				mIS_CHAT_START = getTransBoxApplicationContext().getIsChatStart();
				mIS_CHAT_READY = getTransBoxApplicationContext().getIsChatReady();
				mIS_VERI = getTransBoxApplicationContext().getVerified();
				misContactPermission= getTransBoxApplicationContext().hasContactsPermission();

				chatFragment.checkChatReady("CHAT_READY_CHK", null);
				myBoxFragment.handleEvent("CHAT_READY_CHK", null);
			} else if(pType != null && pType.equals("CHAT_KILL_SC009") == true) {
				finish();
			} else if(pType != null && pType.equals("MYBOX_NEW") == true) {
				if(myBoxFragment != null) {
					myBoxFragment.handleEvent("MYBOX_NEW", null);
				}
			} else if(pType != null && pType.equals("MYBOX_UPDATE") == true) {
				// Update events carry an ObjParcelable under KEY_PARCELABLE_PARAM inside the
				// bundle stored as KEY_BUNDLE_PARAM.
				Bundle bundle = intent.getBundleExtra("KEY_BUNDLE_PARAM");
				ObjParcelable obj = (ObjParcelable) bundle.getParcelable("KEY_PARCELABLE_PARAM");
				if(myBoxFragment != null) {
					myBoxFragment.handleEvent("MYBOX_UPDATE", (ObjParcelable) obj);
				}
			} else if(pType != null && pType.equals("BOOKMARK_UPDATE") == true) {
				Bundle bundle = intent.getBundleExtra("KEY_BUNDLE_PARAM");
				ObjParcelable obj = (ObjParcelable) bundle.getParcelable("KEY_PARCELABLE_PARAM");
				if(allBoxFragment != null) {
					allBoxFragment.onBookmarkEvent("BOOKMARK_UPDATE", (ObjParcelable) obj);
				}
			} else if(pType != null && pType.equals("MYBOX_UPDATE_BOXTYPE") == true) {
				if(myBoxFragment != null) {
					myBoxFragment.handleEvent("MYBOX_UPDATE_BOXTYPE", null);
				}
			} else if(pType != null && pType.equals("MYBOX_UPDATE_PUBLICSHARE") == true) {
				if(myBoxFragment != null) {
					myBoxFragment.handleEvent("MYBOX_UPDATE_PUBLICSHARE", null);
				}
			} else if(pType != null && pType.equals("MYBOX_DELETE") == true) {
				if(myBoxFragment != null) {
					myBoxFragment.handleEvent("MYBOX_DELETE", null);
				}
			} else if(pType != null && pType.equals("BOOKMARK_DELETE") == true) {
				if(allBoxFragment != null) {
					allBoxFragment.onBookmarkEvent("BOOKMARK_DELETE", null);
				}
			} else if (pType != null && pType.equals("ALARMBELL_DISAPPEAR") == true) {
				hideAlarmBell();
			} else if (pType != null && pType.equals("ALARMBELL_APPEAR") == true) {
				showAlarmBell();
			}
		}
	};

	/**
	 * Filled in onCreate from the adapter at pager positions 0 to 5. The result handlers below
	 * check each one for null before use.
	 */
	private FragmentBoxing boxingFragment = null;
	private FragmentUnboxing unboxingFragment = null;
	private FragmentAllBox allBoxFragment = null;
	private FragmentMyBox myBoxFragment = null;
	private FragmentChat chatFragment = null;
	private FragmentPublic publicFragment = null;

	/**
	 * Not assigned anywhere in this class; dispatchQueInfo calls them directly, so each one must
	 * be set from outside before a queue result for its fragment arrives.
	 */
	public ActivityToFragmentBoxing boxingBridge;
	public ActivityToFragmentUnboxing unboxingBridge;
	public ActivityToFragmentMyBox myBoxBridge;
	public ActivityToFragmentAllBox allBoxBridge;
	public ActivityToFragmentChat chatBridge;
	public ActivityToFragmentPublic publicBridge;

	/**
	 * Box code held between onNotify and the 10016 result. It is cleared after the deletion is
	 * recorded, so a repeated result does not delete twice.
	 */
	private String  shareCode  = null;
    /**
     * Becomes true once the user declines or cancels the optional-update question, after which
     * handleResult stops asking for the life of this activity.
     */
    private boolean mFlagForm = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sc009);

		// FLAG_SECURE keeps the window out of screenshots and hides its content in the recent-apps
		// view.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

		getTransBoxApplicationContext().saveIsChoiceApp("MO");

		// Sends the CHOICE_APP_KILL action to any receiver listening for it, right after recording
		// "MO" as the chosen app.
		Intent pBroadcastIntent = new Intent();
		pBroadcastIntent.setAction("CHOICE_APP_KILL");
		activity.sendBroadcast(pBroadcastIntent);

		// If the application redirects elsewhere, onCreate stops here before any view, fragment or
		// receiver exists. onDestroy must tolerate that, so it wraps its cleanup in try blocks.
		if(getTransBoxApplicationContext().checkAndRedirect()) return;

		utility = new Utility(activity);

		Intent intent = getIntent();

		index = intent.getIntExtra("SetItem", 1);

		pinActioncode = intent.getAction();

		new DBHelper(activity.getApplicationContext());

		taskQueue = new QueThread(activity, activity.getApplicationContext());

		/* Chat */
		mIS_CHAT_START = getTransBoxApplicationContext().getIsChatStart();
		mIS_CHAT_READY = getTransBoxApplicationContext().getIsChatReady();
		mIS_VERI = getTransBoxApplicationContext().getVerified();
		misContactPermission = getTransBoxApplicationContext().hasContactsPermission();

		// With chat both started and ready, a signed-in user and a valid appId are required.
		// Otherwise the user goes to SC000Activity with the chat-login extra and this screen
		// finishes before the UI is built. Any chat exception is swallowed so the screen still
		// opens.
		if(mIS_CHAT_START.equals("Y") == true && mIS_CHAT_READY.equals("Y") == true) {
			try {
				FirebaseAuth auth = FirebaseAuth.getInstance();
				FirebaseUser user = auth.getCurrentUser();
				String appId = ChatManager.Configuration.appId;
				if (user == null || !StringUtils.isValid(appId)) {
					Intent chatLoginIntent = new Intent(activity, SC000Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					chatLoginIntent.putExtra("INTENT_EXTRA_KEY_NEED_CHATLOGIN", true);
					startActivity(chatLoginIntent);
					finish();

					return;
				} else {
					// Passes the launching intent to the chat UI so a remote notification that
					// opened this screen is processed.
					ChatUI.getInstance().processRemoteNotification(getIntent());
				}
			} catch (Exception e) {}
		}

		ImageButton imageClose = (ImageButton) activity.findViewById(R.id.btnExit);
		imageClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SC00CActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		ImageButton imageSetup = (ImageButton) activity.findViewById(R.id.btnSetup);
		imageSetup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SC00HActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		relHeader = (RelativeLayout)activity.findViewById(R.id.header01);
		textExpander = (TextView)activity.findViewById(R.id.text01);
		imageExpander = (ImageButton)activity.findViewById(R.id.btnTag01);
		layoutAdInterface = (RelativeLayout)activity.findViewById(R.id.layout02);
		textExpanderInner = (TextView)activity.findViewById(R.id.text02);

		// The tag records the banner state: "down" means collapsed. With no tag, a first click
		// takes the else branch, sets "down" and hides the body; the next click finds "down", sets
		// "up" and shows it.
		relHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v != null && v.getTag() != null && v.getTag().equals("down") == true) {
					relHeader.setTag("up");
					imageExpander.setImageResource(R.drawable.ic_renew_arw_on);
					imageExpander.setTag("up");
					layoutAdInterface.setVisibility(View.VISIBLE);
				} else {
					relHeader.setTag("down");
					imageExpander.setImageResource(R.drawable.ic_renew_arw_off);
					imageExpander.setTag("down");
					layoutAdInterface.setVisibility(View.GONE);
				}
			}
		});

		relHeader.setVisibility(View.VISIBLE);

		TabLayout navigation = (TabLayout) findViewById(R.id.navigation);
		// Tab order must stay in step with pager positions 0 to 5 and with the fragment casts
		// below; changing one without the others breaks the casts or shows the wrong page.
		navigation.addTab(navigation.newTab().setCustomView(R.layout.custom_tab_chatbox));
		navigation.addTab(navigation.newTab().setCustomView(R.layout.custom_tab_sendbox));
		navigation.addTab(navigation.newTab().setCustomView(R.layout.custom_tab_bring));
		navigation.addTab(navigation.newTab().setCustomView(R.layout.custom_tab_mybox));
		navigation.addTab(navigation.newTab().setCustomView(R.layout.custom_tab_allbox));
		navigation.addTab(navigation.newTab().setCustomView(R.layout.custom_tab_video));

		navigation.setTabGravity(TabLayout.GRAVITY_FILL);

		pager = (CustomViewPager) findViewById(R.id.pager);

		// The page count of 6 must equal the number of tabs added above.
		adapter = new FragPagerAdapter(getSupportFragmentManager(), 6);
		pager.setAdapter(adapter);
		pager.setPagingEnabled(true);
		// Swiping updates the selected tab through this listener, and selecting a tab moves the
		// pager through the one below, so both stay in sync in either direction.
		pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(navigation));

		navigation.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				try {
					int i = tab.getPosition();
					pager.setCurrentItem(i);

					try {
						// Saves the tab so the next launch reopens it through getLastSetItem; a
						// failure to save is ignored.
						getTransBoxApplicationContext().saveLastSetItem(i);
					} catch (Exception e) {}
				} catch (Exception e) { e.printStackTrace(); }
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				switch (tab.getPosition()) {
					case 0:
						break;
					case 1:
						break;
					case 2:
						break;
					case 3:
						break;
					case 4:
						break;
					case 5:
						break;
				}
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) { }
		});

		// The startUpdate/finishUpdate pair around instantiateItem creates and attaches all six
		// fragments now, not lazily, so every fragment field is set before any broadcast or result
		// can reach it.
		adapter.startUpdate(pager);

		chatFragment = (FragmentChat)adapter.instantiateItem(pager, 0);
		boxingFragment = (FragmentBoxing)adapter.instantiateItem(pager, 1);
		unboxingFragment = (FragmentUnboxing)adapter.instantiateItem(pager, 2);
		myBoxFragment = (FragmentMyBox)adapter.instantiateItem(pager, 3);
		allBoxFragment = (FragmentAllBox)adapter.instantiateItem(pager, 4);
		publicFragment = (FragmentPublic)adapter.instantiateItem(pager, 5);

		adapter.finishUpdate(pager);

		//Change View
		if(index == 2) {
			pager.setCurrentItem(2);

			unboxingFragment.setPendingText(intent.getStringExtra("sharedCode"));
		} else {
			try {
				index = getTransBoxApplicationContext().getLastSetItem();
			} catch (Exception e) {}

			pager.setCurrentItem(index);
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zalriza.dkp.al.android.each.receiver.allmybox");
		registerReceiver(messageReceiver, intentFilter);

		// Queues the NOTICE task. Its result returns through dispatchQueInfo to onNoticeThread and
		// then applyNotice, which fills the banner.
		registerThreadTask();

		requestOverlayPermissionIfNeeded();

		try {
			TransBoxApplication.instance.reservedHookV();
		} catch (Exception e) {
		}

		// Token sync runs 100 ms later on this activity's handler, after onCreate has returned;
		// any exception from it is dropped.
		mDelayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					syncPushToken();
				} catch (Exception e) {}
			}
		}, 100);
	}

	private void hideAlarmBell() {
		ImageView imageAlarm = (ImageView) activity.findViewById(R.id.btnAlarm);
		imageAlarm.setVisibility(View.GONE);
	}

	private void showAlarmBell() {
		ImageView imageAlarm = (ImageView) activity.findViewById(R.id.btnAlarm);
		imageAlarm.setVisibility(View.VISIBLE);
	}

	/**
	 * Routes a finished queue task by its action name: three fragment names go to their bridges,
	 * and "SC009Activity" comes back here. Any other name is ignored.
	 */
	public void dispatchQueInfo(QueThreadInfoObj info) {
		if(info.getAction().equals("FragmentAllBox") == true) {
			allBoxBridge.onQueThreadInfo(info);
		} else if(info.getAction().equals("FragmentMyBox") == true) {
			myBoxBridge.onQueThreadInfo(info);
		} else if(info.getAction().equals("FragmentPublic") == true) {
			publicBridge.onQueThreadInfo(info);
		} else if(info.getAction().equals("SC009Activity") == true) {
			onNoticeThread(info);
		}
	}

	@Override
	public void openShare(String pBoxCode) {
		tryVerifyBoxCodeForm(pBoxCode);
	}

	@Override
	public void showScreen(String pCmd) {
		if(pCmd != null && pCmd.equals("MakeBox") == true) {
			pager.setCurrentItem(1);
		}
	}

	@Override
	public String getValue(String pCmd) {
		if(pCmd != null) {
			if(pCmd.equals("mIS_VERI") == true) {
				return mIS_VERI;
			} else if(pCmd.equals("misContactPermission") == true) {
				return misContactPermission;
			} else if(pCmd.equals("mIS_CHAT_START") == true) {
				return mIS_CHAT_START;
			} else if(pCmd.equals("mIS_CHAT_READY") == true) {
				return mIS_CHAT_READY;
			}
		}

		return "";
	}

	/**
	 * Returns true only when the dialog was shown, which needs API 23 or later and no permission
	 * to draw over other apps yet.
	 */
	private boolean requestOverlayPermissionIfNeeded() {
		boolean mFlagData = false;

		if((Utility.canDrawOverlay(activity) == false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mFlagData = true;
			showOverlayPermissionDialog();
		}

		return mFlagData;
	}

	private void showOverlayPermissionDialog() {
		String pMessage = activity.getResources().getString(R.string.app_sc009_msg_overlay);

		// Dismissing the notice opens the overlay settings; cancelling it does nothing.
		showPopupNoti(activity, pMessage, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				openOverlaySettings();
			}
		}, false, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface arg0) {

			}
		});
	}

	private void openOverlaySettings() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				// Opens the overlay permission page for this package, and only then shows the
				// toast. If that page cannot be started, it falls back to the general settings
				// screen, and a second failure is ignored.
				startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())));

				utility.showLongCenteredToast(activity.getResources().getString(R.string.app_sc009_noti_overlay));
			} catch (Exception e) {
				try {
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					startActivity(intent);
				} catch (Exception e1) { }
			}
		}
	}

	@Override
	protected void onResume() {
		// The presence connection is reopened before super.onResume, and only when chat is both
		// started and ready.
		if(mIS_CHAT_START.equals("Y") == true && mIS_CHAT_READY.equals("Y") == true) {
			try {
				ChatManager.getInstance().getMyPresenceHandler().connect();
			} catch (Exception e) {}
		}

		super.onResume();

		// When overlays are allowed and the shortcut service is already running, it is stopped and
		// started again on each resume. A service that is not running is left off.
		if(Utility.canDrawOverlay(activity) == true) {
			/* 플로팅 버튼 확인 및 처리 */
			try {
				if(ShortCutMenuService.isRunning(activity) == true) {
					ShortCutMenuService.stopShortCutService(activity);
					ShortCutMenuService.restart(this);
				}
			} catch (Exception e) {}
		}
	}
	@Override
	protected void onDestroy() {
		// With a signed-in user and a valid appId, a contacts job is queued on the way out.
		try {
			FirebaseAuth auth = FirebaseAuth.getInstance();
			FirebaseUser user = auth.getCurrentUser();

			String appId = ChatManager.Configuration.appId;
			if (user != null && StringUtils.isValid(appId)) {
				JobContacts.enqueueWork(activity, new Intent());
			}
		} catch (Exception e) {}

		if(mIS_CHAT_START.equals("Y") == true && mIS_CHAT_READY.equals("Y") == true) {
			try {
				// Presence disposal is posted to the main looper instead of being run inline, and
				// each step catches its own errors.
				Handler mHandler = new Handler(Looper.getMainLooper());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							ChatManager.getInstance().getMyPresenceHandler().dispose();
						} catch (Exception e) {}
					}
				});
			} catch (Exception e) {}
		}

		super.onDestroy();

		// Receiver removal and queue shutdown each sit in their own try, so a failure, such as
		// onCreate having returned early, does not skip the rest.
		try {
			unregisterReceiver(messageReceiver);
		} catch (Exception e) { }

		try {
			taskQueue.stopWorker();
		} catch (Exception e) { }

		try {
			taskQueue.requestStop();
		} catch (Exception e) { }

	}

	@Override
	public void onBackPressed() {
		if(pQBacked == true) {
			super.onBackPressed();
		} else {
			utility.showShortCenteredToast(activity.getResources().getString(R.string.app_toast_quit));

			pQBacked = true;
			mHandlerQBack.postDelayed(new Runnable() {
				@Override
				public void run() {

					try {
						resetExitPending();
					} catch (Exception e) { }
				}
			}, 3000);
		}
	}

	private void resetExitPending() {
		pQBacked = false;
	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		String pValue = "";

		try {
			switch (requestCode) {
				case 2001: {
					switch (resultCode) {
						// Code 2001 is the phone verification started from the chat steps: OK goes
						// on with chat preparation, cancel returns quietly, and any other result
						// shows the error.
						case Activity.RESULT_OK: {
							startChatWork();
							return;
						}
						case Activity.RESULT_CANCELED: {
							return;
						}
						default:

							break;
					}

					break;
				}
				// Results for 9999, the code used by onBoxOpened, always end here without a popup.
				case 9999: {
					if(resultCode == 99) {
						switch (pager.getCurrentItem()) {
							default:
								break;
						}
					}

					return;
				}
				case 10016: {
					// OK records a deletion of the box held in shareCode, then confirms it to the
					// user.
					if(resultCode == Activity.RESULT_OK) {

						if(shareCode != null) {
							TransBoxUtil.insertMyBoxDelete(activity, shareCode, "SC009Activity");

							shareCode = null;
						}

						pValue = getResources().getString(R.string.app_com_complete_delete_mybox);

						showPopupNoti(activity, pValue, null);

						return;
					}

					switch (resultCode) {
						case 1:
							return;
						case 2:
							return;
						default:
							break;
					}

					break;
				}
				case 10051: {
					if(resultCode == Activity.RESULT_OK) {
						// OK records a bookmark deletion for the value the worker returned,
						// skipped when that value is null, then confirms it.
						pValue = new Work0ALResult(Worker.readResultFromIntent(data)).getValue();
						if(pValue != null) {
							TransBoxUtil.insertBookmarkDelete(activity, pValue, "SC009Activity");
						}

						pValue = getResources().getString(R.string.app_com_complete_delete_allbox);
						showPopupNoti(activity, pValue, null);

						return;
					}

					switch (resultCode) {
						case 1:
							return;
						case 2:
							return;
						default:
							break;
					}

					break;
				}
				case 10071: {
					// Any result other than OK or 2 breaks and shows the generic error; 2 returns
					// quietly.
					if(resultCode != Activity.RESULT_OK) {
						if(resultCode == 2) {
							return;
						}

						break;
					}

					try {
						String pWorkResult = Worker.readResultFromIntent(data);

						Work0122Result pWorkResultT = new Work0122Result(pWorkResult);
						// The first value is saved as the verification state. A second value of
						// "CHAT_READY" marks chat ready and saves a non-empty third value as the
						// chat token; any other non-null value marks it not ready, and null leaves
						// it as is.
						getTransBoxApplicationContext().saveIsVeri(pWorkResultT.getFirstValue());

						//chat ready update
						String pIS_CHAT_READY = pWorkResultT.getSecondValue();
						if(pIS_CHAT_READY != null) {
							if(pIS_CHAT_READY.equals("CHAT_READY") == true) {
								getTransBoxApplicationContext().saveIsChatReady("Y");

								pIS_CHAT_READY = pWorkResultT.getThirdValue();
								if(pIS_CHAT_READY != null && pIS_CHAT_READY.equals("") == false) {
									getTransBoxApplicationContext().saveChatToken(pIS_CHAT_READY);
								}
							} else {
								getTransBoxApplicationContext().saveIsChatReady("N");
							}
						}

						pIS_CHAT_READY = getTransBoxApplicationContext().getVerified();
						String pmisContactPermission = getTransBoxApplicationContext().hasContactsPermission();
						getTransBoxApplicationContext().getIsChatStart();
						String pmechatrready = getTransBoxApplicationContext().getIsChatReady();

						// The chat-login screen opens only when verification, contacts permission
						// and chat readiness are all "Y". A parse failure above marks chat not
						// ready.
						if(pIS_CHAT_READY.equals("Y") == true && pmisContactPermission.equals("Y") == true && pmechatrready.equals("Y") == true) {
							Intent chatLoginIntent = new Intent(activity, SC000Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							chatLoginIntent.putExtra("INTENT_EXTRA_KEY_NEED_CHATLOGIN", true);
							startActivity(chatLoginIntent);
							finish();

							return;
						}
					} catch (Exception en) {
						getTransBoxApplicationContext().saveIsChatReady("N");
					}

					break;
				}
				case 10018: {
					// OK opens the box screen with the worker's value and empties the unboxing
					// input. Result 2 only empties the input, and result 1 does nothing.
					if(resultCode == Activity.RESULT_OK) {
						String pWorkResult = Worker.readResultFromIntent(data);
						Work00PResult pResult = new Work00PResult(pWorkResult);

						goToSC00D(pResult.getA());

						if(unboxingFragment != null) {
							unboxingFragment.clearInput();
						}

						return;
					}

					switch (resultCode) {
						case 1:
							return;
						case 2: {
							if(unboxingFragment != null) {
								unboxingFragment.clearInput();
							}

							return;
						}
						default:
							break;
					}

					break;
				}
				case 10019: {
					// The same list result goes to whichever fragment is showing: page 4 feeds the
					// all-box list and sets the alarm bell from getH, and page 3 feeds the my-box
					// list. On any other page the result is dropped quietly. Result 2 passes null
					// so the fragment can show its empty or failed state.
					switch (pager.getCurrentItem()) {
						case 4: {
							if(resultCode == Activity.RESULT_OK) {
								String pWorkResult = Worker.readResultFromIntent(data);
								if(allBoxFragment != null) {
									Work00QResult pResult = new Work00QResult(pWorkResult);
									//alarm
                                    ImageView imageAlarm = (ImageView) activity.findViewById(R.id.btnAlarm);
                                    if(pResult.getH()) imageAlarm.setVisibility(View.VISIBLE);
                                    else imageAlarm.setVisibility(View.GONE);

									allBoxFragment.showListResult(pResult);
								}
							} else if(resultCode == 2) {
								if(allBoxFragment != null) {
									allBoxFragment.showListResult((Work00QResult) null);
								}
							}

							return;
						}
						case 3: {
							if(resultCode == Activity.RESULT_OK) {
								String pWorkResult = Worker.readResultFromIntent(data);

								if(myBoxFragment != null) {
									myBoxFragment.handleListResult(new Work00QResult(pWorkResult));
								}
							} else if(resultCode == 2) {
								if(myBoxFragment != null) {
									myBoxFragment.handleListResult((Work00QResult) null);
								}
							}

							return;
						}
						default:
							break;
					}

					return;
				}
				// Like 10019 but tied to one fragment, whichever page is showing: 10020 feeds the
				// all-box list and 10021 the my-box list.
				case 10020: {
					if(resultCode == Activity.RESULT_OK) {
						String pWorkResult = Worker.readResultFromIntent(data);
						if(allBoxFragment != null) {
							allBoxFragment.showListResult(new Work00QResult(pWorkResult));
						}
					} else if(resultCode == 2) {
						if(allBoxFragment != null) {
							allBoxFragment.showListResult((Work00QResult) null);
						}
					}

					return;
				}
				case 10021: {
					if(resultCode == Activity.RESULT_OK) {
						String pWorkResult = Worker.readResultFromIntent(data);

						if(myBoxFragment != null) {
							myBoxFragment.handleListResult(new Work00QResult(pWorkResult));
						}
					} else if(resultCode == 2) {
						if(myBoxFragment != null) {
							myBoxFragment.handleListResult((Work00QResult) null);
						}
					}

					return;
				}
				default: {
					break;
				}
			}

			// Every result not handled above ends with the generic error message
			pValue = getResources().getString(R.string.app_com_unexpected_error);
			showPopupNoti(activity, pValue, null);
		} catch (Exception e) {
			e.printStackTrace();
			showPopupNoti(activity, e, null);
		}
	}

	@Override
	public void onDeleteRequested(String value) {
		// Starts the bookmark deletion under code 10051; the value comes back in the worker
		// result.
		Work0ALWorkerParam param = new Work0ALWorkerParam();
		param.value = value;
		doTransBoxWork(10051, param);
	}

	@Override
	public void onNotify(String shareCode) {
		// The code is kept so the 10016 result can record the deletion after the worker succeeds.
		this.shareCode = shareCode;

		Work00MWorkerParam param = new Work00MWorkerParam();
		param.transBoxCode = shareCode;
		doTransBoxWork(10016, param);
	}

	@Override
	public void onBoxOpened(String shareCode) {
		// Opens the box screen under 9999, whose result onActivityResult ignores.
		goToSC00D(9999, shareCode);
	}

	@Override
	public void onLoadingChanged(boolean loading) {
		if(loading == true) {
			showAlarmBell();
		} else {
			hideAlarmBell();
		}
	}

	/**
	 * Reads keys "a" to "d" from the JSON: type, title, HTML message and a sequence passed to the
	 * detail screen. Types "1", "2" and "3" open notice, FAQ and tips details; any other type
	 * leaves the banner as it was. Null or empty data shows default text that opens setup. A
	 * missing key throws, and the error is only printed.
	 */
	public void showNoticeBanner(String aPropertiesData) {

		try {
			if(aPropertiesData != null && aPropertiesData.isEmpty() == false) {
				JSONObject object = new JSONObject(aPropertiesData);
				// Declared final so the click listener below can capture the type and choose the
				// detail screen when tapped.
				final String type = object.getString("a");

				if((("1").equals(type) || ("2").equals(type) || ("3").equals(type))) {
					String pTitle = object.getString("b");
					String pMessage = object.getString("c");

					final String seq = object.getString("d");

					textExpander.setText(pTitle);

					utility.setHtmlText(textExpanderInner, pMessage);

					layoutAdInterface.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(("1").equals(type)) {
								openNoticeDetail(seq);
							} else if(("2").equals(type)) {
								openFaqDetail(seq);
							} else if(("3").equals(type)) {
								openTipsDetail(seq);
							}
						}
					});

					relHeader.setVisibility(View.VISIBLE);
				}
			} else {
				utility.setHtmlText(textExpanderInner, getResources().getString(R.string.app_sc009_community_apply__notice_default));

				layoutAdInterface.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openSetupScreen();
					}
				});

				relHeader.setVisibility(View.VISIBLE);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void syncPushToken() {
		// With chat on, a missing, empty or "FAILURE" status saves the key as the previous key and
		// sends it. Otherwise it is resent only when a non-empty previous key differs from it:
		// "k1" against "k2" sends, while "k1" against "" sends nothing.
		if(getTransBoxApplicationContext().getIsChatStart().equals("Y") == true && getTransBoxApplicationContext().getIsChatReady().equals("Y") == true) {
			String pClientKey = FCMMessaging.getClientKey(activity);
			if(pClientKey != null && pClientKey.length() != 0) {
				String pClientKeyStatus = FCMMessaging.getClientKeyStatus(activity);
				if(pClientKeyStatus == null || pClientKeyStatus.length() == 0 || "FAILURE".equals(pClientKeyStatus)) {
					FCMMessaging.savePreClientKey(activity, pClientKey);
					FCMMessaging.saveClientKeyAndSend(activity, pClientKey);
				} else {
					String pPreClientKey = FCMMessaging.getPreClientKey(activity);
					if(pPreClientKey != null && pPreClientKey.equals("") == false && pPreClientKey.equals(pClientKey) == false) {
						FCMMessaging.savePreClientKey(activity, pClientKey);
						FCMMessaging.saveClientKeyAndSend(activity, pClientKey);
					}
				}
			}
		} else {
			// With chat off, a failed status resends without touching the previous key, and a good
			// status only refreshes if stale. With no client key at all, a new push key is
			// requested.
			String pClientKey = FCMMessaging.getClientKey(activity);
			if(pClientKey != null && pClientKey.length() != 0) {
				String pClientKeyStatus = FCMMessaging.getClientKeyStatus(activity);
				if(pClientKeyStatus == null || pClientKeyStatus.length() == 0 || "FAILURE".equals(pClientKeyStatus)) {
					/* FCM 상태 에러 대응 */
					FCMMessaging.saveClientKeyAndSend(activity, pClientKey);
				} else {
					/* 마지막 동기화 시간 체크 하여 처리 */
					FCMMessaging.refreshPushTokenIfStale(activity, 24L);
				}
			} else {
				FCMMessaging.refreshPushKey(activity);
			}
		}
	}

	private final void openNoticeDetail(String aNoticeSeq) {
		Intent intent = new Intent(activity, DetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("INTENT_EXTRA_KEY_NOTICE_SEQ", aNoticeSeq);
		startActivity(intent);
	}

	private final void openFaqDetail(String aFaqSeq) {
		Intent intent = new Intent(activity, SC00TActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", aFaqSeq);
		startActivity(intent);
	}

	private final void openTipsDetail(String aTipsSeq) {
		Intent intent = new Intent(this, SC00UActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("INTENT_EXTRA_KEY_TIPS_SEQ", aTipsSeq);
		startActivity(intent);
	}
	private final void openSetupScreen() {
		Intent intent = new Intent(activity, SC008Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Page 0 of the setup screen is requested through the same "SetItem" extra this screen
		// reads.
		intent.putExtra("SetItem", 0);
		startActivity(intent);
	}

	/**
	 * Returns true when it showed a popup. A forced update (getG) gets a popup that cannot be
	 * cancelled and opens the link on dismiss; it returns true even if showing it failed.
	 * Otherwise, if not declined before and getH is set, it asks; No or cancel sets mFlagForm so
	 * the question does not return.
	 */
	public final boolean handleResult(Work00QResult aResult) throws Exception {
		if(mFlagBlock == true) return false;

		final boolean pAlways = aResult.getG();
		final boolean pInquiry = aResult.getH();
		final String pUrlOrPackageName = aResult.getI();

		if(pAlways == true) {
			String pMessage = getResources().getString(R.string.app_sc009_please_update_before_use);

			try {
				PopupNoti pPopupNoti = new PopupNoti(activity, pMessage);
				pPopupNoti.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						TransBoxUtil.openUrlOrMarket(activity, pUrlOrPackageName, true);
					}
				});

				pPopupNoti.setCancelable(false);

				pPopupNoti.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		} else if(mFlagForm == false) {
			if(pInquiry == true) {
				try {
					String pMessage = getResources().getString(R.string.app_sc009_do_you_want_to_update);

					PopupQuestion popupQuestion = new PopupQuestion(activity, pMessage);
					popupQuestion.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
						@Override
						public void onClickButtonNo() {
							mFlagForm = true;
						}
					});

					popupQuestion.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
						@Override
						public void onClickButtonYes() {
							TransBoxUtil.openUrlOrMarket(activity, pUrlOrPackageName, false);
						}
					});

					popupQuestion.setCancelable(false);
					popupQuestion.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							mFlagForm = true;
						}
					});

					popupQuestion.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	private void registerThreadTask() {
		try {
			// The action name "SC009Activity" is what dispatchQueInfo matches to route this task's
			// result back to onNoticeThread.
			QueThreadInfoObj obj = new QueThreadInfoObj();
			obj.setAction("SC009Activity");
			obj.setCommand("NOTICE");
			obj.view = this;

			taskQueue.enqueue(obj);
		} catch (Exception e) { }
	}

	/**
	 * Runs the worker on the calling thread and blocks until run() returns. A failed result
	 * becomes null, which applyNotice treats as "show the default banner".
	 */
	public final Work0AMResult fetchNotice() throws Exception {
		Work0AMResult result = null;
		Work0AMWorkerParam pParam = null;
		Work0AMWorker pWorker = null;

		pParam = new Work0AMWorkerParam();

		pWorker = new Work0AMWorker(getTransBoxApplicationContext(), null, pParam);
		pWorker.run();

		result = pWorker.getResult();

		if(result.isSuccess() == true) {
			return result;
		}
		else {
			return null;
		}
	}

	private void onNoticeThread(QueThreadInfoObj aThreadInfoObj) {
		// Only the "NOTICE" command is handled; its result object is cast to Work0AMResult.
		if(aThreadInfoObj.getCommand().equals("NOTICE") == true) {
			applyNotice((Work0AMResult)aThreadInfoObj.result);
		}
	}

	/**
	 * A null or failed result shows the default banner. On success the first value fills the
	 * banner, and when chat is not fully on, a second value of "YES" asks for a new push key.
	 */
	public final void applyNotice(Work0AMResult aResult) {
		try {
			if(aResult == null) {
				this.showNoticeBanner(null);

				return;
			}

			if(aResult.isSuccess()) {
				this.showNoticeBanner(aResult.getFirstValue());

				String pToken = "";

				if(getTransBoxApplicationContext().getIsChatStart().equals("Y") == false || getTransBoxApplicationContext().getIsChatReady().equals("Y") == false) {
					pToken = aResult.getSecondValue();
					if(pToken != null && pToken.equals("YES") == true) {
						FCMMessaging.refreshPushKey(activity);
					}
				}
			} else {
				this.showNoticeBanner(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A code shorter than 24 characters after trimming shows a toast and fails; null passes. For
	 * example, "  ABC  " trims to 3 characters and is rejected.
	 */
	private boolean validateInput(String boxCode) {
		boolean valid = true;

		if (boxCode != null && boxCode.trim().length() < 24) {
			utility.showShortCenteredToast(utility.getStringResource(R.string.app_global_valid_boxcode));
			valid = false;
		}

		return valid;
	}

	/**
	 * If the text parses into a structured code, its version, factory, serial and checksum go to
	 * the worker under 10018 with an empty box code. Otherwise the raw text is tried as a plain
	 * box code, which also uses 10018.
	 */
	private void tryVerifyBoxCodeForm(String boxCode) {
		if (validateInput(boxCode)) {
			Obj orientedBoxcode = null;

			orientedBoxcode = utility.parseTextMessage(boxCode);

			if (orientedBoxcode != null) {
				try {
					Work00PWorkerParam params = new Work00PWorkerParam();
					params.transBoxCode = "";
					params.version = String.valueOf(orientedBoxcode.getVersion());
					params.factory = String.valueOf(orientedBoxcode.getFactory());
					params.serial = String.valueOf(orientedBoxcode.getSerial());
					params.checksum = String.valueOf(orientedBoxcode.getChecksum());

					doTransBoxWork(10018, params);
				} catch (Exception e) {
					showPopupNoti(activity, e, null);
				}
			} else {
				tryVerifyBoxCode(boxCode);
			}
		}
	}

	private void tryVerifyBoxCode(String scanCode) {
		String boxCode = null;

		// Scan Code를 정규화한다.
		try {
			boxCode = scanCode.replaceAll("\\s+", "EPO!4E08").replaceAll("EPO!4E08", " ");
		} catch (Exception ex) {
			boxCode = scanCode;
		}

		if (boxCode != null) {
			boxCode.equals("");
		}

		// The raw scanCode is parsed. Type "E" only gets the old-version toast, "P" sends its code
		// under 10018, and any other valid type does nothing.
		BoxGeneralInfo info = ((TransBoxApplication)activity.getApplicationContext()).parseBoxGeneralInfo(scanCode);
		if (info.isValid()) { // 정상처리
			if (info.getType().equals("E")) {
				utility.showShortCenteredToast(utility.getStringResource(R.string.app_global_box_canbe_only_opened_in_old_version));
			} else if (info.getType().equals("P")) {
				boxCode = info.getCode();

				try {
					Work00PWorkerParam params = new Work00PWorkerParam();
					params.transBoxCode = boxCode;

					doTransBoxWork(10018, params);
				} catch (Exception e) {
					showPopupNoti(activity, e, null);
				}
			}
		} else { // 비정상처리
			utility.showShortCenteredToast(utility.getStringResource(R.string.app_global_invalid_boxcode));
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		try {
			getTransBoxApplicationContext().getEasyBox().hideMenu();
		} catch (Exception ex) {}

		try {
			getTransBoxApplicationContext().getEasyBox().skipNextShow();
		} catch (Exception ex) {}

		if(PERMISSIONS_TYPE_READ_CONTACTS == requestCode) {
			boolean mFlagData = false;

			mFlagData = (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
			// Once contacts access is granted, the CHAT_READY_CHK broadcast makes this activity's
			// own receiver reload the cached flags. The step stored in pNextAction then resumes as
			// if sendAction had found the permission already granted.
			if(mFlagData == true) {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.zalriza.dkp.al.android.each.receiver.allmybox");
				broadcastIntent.putExtra("Type", "CHAT_READY_CHK");
				activity.sendBroadcast(broadcastIntent);

				if (pNextAction != null) {
					if (pNextAction.equals("chat_needphoneverification_contactpermission") == true) {
						if (mIS_VERI.equals("N") == true) {
							Intent intent = new Intent(activity, SC029Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("ISCFORHAT", true);
							startActivityForResult(intent, 2001);
						}
					} else if (pNextAction.equals("chat_needcontactpermission") == true) {
						startChatWork();
					} else if (pNextAction.equals("chat_needphoneverification") == true) {
						Intent intent = new Intent(activity, SC029Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("ISCFORHAT", true);
						startActivityForResult(intent, 2001);
					} else if (pNextAction.equals("chat_prepare") == true) {
						startChatWork();
					}
				}
			} else {
				mFlagData = false;
				boolean pGotoSetting = false;

				String pPermission = Manifest.permission.READ_CONTACTS;
				// Only READ_CONTACTS entries count. If a rationale may still be shown, the user is
				// told why the permission is needed. When no rationale is allowed and it is still
				// denied, a further flag picks between that explanation and the prompt to enable
				// it in the phone settings.
				for (int i = 0; i < permissions.length; i++) {
					if(permissions[i] == null) continue;
					if(permissions[i].equals(pPermission) == false) continue;

					if(ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]) == false) {
						if(ActivityCompat.checkSelfPermission(this, permissions[i]) == PackageManager.PERMISSION_GRANTED) continue;

						// Denied for good: the user has to allow it in the phone settings
						if(mShouldShow == false) {
							pGotoSetting = true;
							continue;
						}
					}

					mFlagData = true;
				}

				if(mFlagData == true) {
					String pMessage = getResources().getString(R.string.app_com_total_detail_toast_amv_permission_contacts);
					showPopupNoti(this, pMessage, new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {

						}
					});

					return;
				}

				if(pGotoSetting == true) {
					String pMessage = getResources().getString(R.string.app_com_total_detail_toast_amv_permission_contacts_in_phone_set);
					isShowGotoPermissionNotFinish(pMessage);
				}
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void sendAction(String aSender) {
		if(aSender != null) {
			if (aSender.equals("chat_needphoneverification_contactpermission") == true) {

				pNextAction = "chat_needphoneverification_contactpermission";

				if(checkPermission(PERMISSIONS_TYPE_READ_CONTACTS) == true) {
					if (mIS_VERI.equals("N") == true) {
						Intent intent = new Intent(activity, SC029Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("ISCFORHAT", true);
						startActivityForResult(intent, 2001);
					}
				}
			} else if (aSender.equals("chat_needcontactpermission") == true) {
				pNextAction = "chat_needcontactpermission";
				if(checkPermission(PERMISSIONS_TYPE_READ_CONTACTS) == true) {
					startChatWork();
				}
			} else if (aSender.equals("chat_needphoneverification") == true) {

				pNextAction = "chat_needphoneverification";

				Intent intent = new Intent(activity, SC029Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("ISCFORHAT", true);
				startActivityForResult(intent, 2001);
			} else if (aSender.equals("chat_prepare") == true) {

				pNextAction = "chat_prepare";
				startChatWork();
			}
		}
	}

	/**
	 * Chat preparation uses request code 10071, whose result updates the verification, readiness
	 * and token state in onActivityResult.
	 */
	private void startChatWork() {
		doTransBoxWork(10071);
	}
}
