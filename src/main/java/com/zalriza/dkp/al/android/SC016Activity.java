/*
 * Shows a share screen for a box code passed in the launching intent: the formatted code appears
 * as a summary, and the user can copy text to the clipboard or pick an app from a grid of
 * text/plain share targets. onCreate wires the views and tabs, bindInstallInfo may switch to the
 * hcsay tab, and loadShareTargets then runs on a short delay to fill the grid. hcsayMode is the
 * state shared by the tabs, copy and share paths; it decides whether hcsayText or the text from
 * buildShareText is sent. Picking a target stores its package in TinyDB so it ranks earlier next
 * time, and a usage-access prompt may be offered, with onResume reporting when access was granted.
 */
package com.zalriza.dkp.al.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.popup.PopupNoti;
import com.zalriza.dkp.al.android.common.popup.PopupQuestion;
import com.zalriza.dkp.al.android.common.share.ShareGridViewAdapter;
import com.zalriza.dkp.al.android.common.share.ShareObj;
import com.zalriza.dkp.al.android.common.tinydb.TinyDB;
import com.zalriza.dkp.al.android.util.TransBoxUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SC016Activity extends BasicAppCompatActivity {

	/**
	 * Stays empty in the code shown; it is passed as the header argument of buildShareMessage on
	 * every build.
	 */
	private String  shareHeader = "";
	private Utility utility     = null;
	private String  shareText   = null;
	/**
	 * Raw code from the intent extra, null when the extra is absent. The summary shows a formatted
	 * copy, but copied and shared text is always rebuilt from this raw value.
	 */
	private String  transBoxCode = null;
	private String  shareUrl     = null;
	/**
	 * onCreate replaces this default with getStringExtra, which gives null when the extra is
	 * missing, so bindInstallInfo checks both null and empty before using it.
	 */
	private String  hcsayText    = "";
	private boolean removeOriginalOnPaste = false;

	private TextView textTab = null;
	private TextView installLabel = null;
	private TextView hcsayTab = null;
	private LinearLayout textPanel = null;
	private LinearLayout hcsayPanel = null;
	private Button actionButton = null;
	private RelativeLayout loadingLayout = null;

	/**
	 * Alias for this, used inside anonymous listeners where this would refer to the listener
	 * object.
	 */
	private Activity activity = this;

	private GridView shareGrid = null;
	/**
	 * Replaced in loadShareTargets by the stored list. saveRecentPackage appends, so the most
	 * recently used package is last, and the ranking loop walks the list backwards.
	 */
	private ArrayList<String> recentPackages = new ArrayList<String>();
	/**
	 * Grid order. The position reported by onItemClick is used directly as an index here, so the
	 * adapter must be built from this same list.
	 */
	private ArrayList<ShareObj> shareTargets = new ArrayList<ShareObj>();
	/**
	 * Null until loadShareTargets runs; saveRecentPackage depends on it, which holds because it is
	 * only reached from grid clicks wired after db is assigned.
	 */
	private TinyDB db = null;
	
	private Handler handler = new Handler();
	
	private Button retryButton = null;
	private TextView errorText = null;
	private Button askButton = null;
	
	private String subjectText = "";
	private String titleText   = "";
	private Drawable iconDrawable = null;
	private boolean unusedFlag = false;
	
	/**
	 * Set just before the user is sent to usage-access settings; onResume reads it and then clears
	 * it.
	 */
	private boolean usagePending = false;
	/**
	 * True while the hcsay tab is active; decides which text copyToClipboard and the grid click
	 * send.
	 */
	private boolean hcsayMode = false;

	/**
	 * Compared against the request code in onActivityResult.
	 */
	int usageRequestCode = 1234;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.finishWhenHomePressed();
		setContentView(R.layout.sc016);
		// FLAG_SECURE blocks screenshots and display on non-secure outputs for this window.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		utility = new Utility(this);
		
		transBoxCode = getIntent().getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE");
		// The summary gets the formatted code, while buildShareText uses the raw transBoxCode.
		shareText = TransBoxUtil.formatSpacedBoxCode(transBoxCode, true, activity);
		shareUrl = getIntent().getStringExtra("INTENT_EXTRA_KEY_SHARE_URL");
		hcsayText = getIntent().getStringExtra("INTENT_EXTRA_KEY_HCSAY");
		removeOriginalOnPaste = getIntent().getBooleanExtra("INTENT_EXTRA_KEY_REMOVE_ORIGINAL_TEXT_WHEN_PASTE", false);
		
		loadingLayout = (RelativeLayout)findViewById(R.id.loadingLayout);
		// Stays visible until the finally block in loadShareTargets hides it, whether loading
		// succeeds or fails.
		loadingLayout.setVisibility(View.VISIBLE);
		
		ImageButton backButton = (ImageButton)findViewById(R.id.backButton);
		ImageButton closeButton = (ImageButton)findViewById(R.id.closeButton);
		LinearLayout shareSummaryDiv = (LinearLayout)findViewById(R.id.shareSummaryDiv);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same route as onBackPressed: bring SC014Activity forward, then close this
				// screen.
				openNextActivity();
				finish();
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finishAndRemoveTaskWhenPossible();
			}
		});
		
		TextView shareSummary = (TextView)findViewById(R.id.shareSummary);
		shareSummary.setText(shareText);
		
		textTab = (TextView)findViewById(R.id.textTab);
		installLabel = (TextView)findViewById(R.id.installLabel);
		// Default state is the plain-text tab; bindInstallInfo may reveal and select the hcsay tab
		// instead.
		installLabel.setVisibility(View.GONE);

		hcsayTab = (TextView)findViewById(R.id.hcsayTab);
		hcsayTab.setVisibility(View.GONE);

		textPanel = (LinearLayout)findViewById(R.id.textPanel);
		textPanel.setVisibility(View.VISIBLE);
		
		hcsayPanel = (LinearLayout)findViewById(R.id.hcsayPanel);
		hcsayPanel.setVisibility(View.GONE);

		actionButton = (Button)findViewById(R.id.actionButton);
		actionButton.setText(R.string.lbl_copy);

		textTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tab handler keeps hcsayMode, tab colours, panel visibility and the button
				// label in step; bindInstallInfo sets the same four things.
				hcsayMode = false;
				textTab.setTextColor(ContextCompat.getColor(activity, R.color.DKPOrange));
				hcsayTab.setTextColor(ContextCompat.getColor(activity, R.color.DKPBlue));

				textPanel.setVisibility(View.VISIBLE);
				hcsayPanel.setVisibility(View.GONE);
				actionButton.setText(R.string.lbl_copy);
			}
		});

		hcsayTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hcsayMode = true;
				textTab.setTextColor(ContextCompat.getColor(activity, R.color.DKPBlue));
				hcsayTab.setTextColor(ContextCompat.getColor(activity, R.color.DKPOrange));

				textPanel.setVisibility(View.GONE);
				hcsayPanel.setVisibility(View.VISIBLE);
				actionButton.setText(R.string.lbl_hcsay_copy);
			}
		});

		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies according to the current tab, then closes the task.
				copyToClipboard();
				finishAndRemoveTaskWhenPossible();
			}
		});

		retryButton = (Button)findViewById(R.id.retryButton);
		retryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only visible after loadShareTargets fails; it falls back to the system chooser
				// instead of rebuilding the grid.
				shareTextOut();
				finish();
			}
		});
		
		// Must run after the tabs, panels and actionButton are looked up, since it changes all of
		// them.
		this.bindInstallInfo();

		// Only the panel background depends on the lock type: 1 gives blue, 2 gives orange, and
		// any other value leaves the layout's colour.
		int transBoxLockType = this.getTransBoxApplicationContext().getLastBoxLockType();
		switch(transBoxLockType) {
			case 0: break;
			case 1: {
				textPanel.setBackgroundColor(ContextCompat.getColor(activity, R.color.DKPBlue));
				hcsayPanel.setBackgroundColor(ContextCompat.getColor(activity, R.color.DKPBlue));
				break;
			}
			case 2: {
				textPanel.setBackgroundColor(ContextCompat.getColor(activity, R.color.DKPOrange));
				hcsayPanel.setBackgroundColor(ContextCompat.getColor(activity, R.color.DKPOrange));
				break;
			}
			default: break;
		}
		
		retryButton.setVisibility(View.GONE);
		errorText = (TextView)findViewById(R.id.errorText);
		askButton = (Button)findViewById(R.id.askButton);
		askButton.setVisibility(View.GONE);
		
		shareGrid = (GridView)findViewById(R.id.shareGrid);
		
		// The Handler was created on the main thread, so after 20 ms the package query and grid
		// setup run there, after onCreate has returned.
		handler.postDelayed(new Runnable() {
			public void run() {
				try {
					loadShareTargets();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}, 20);
	}

	/**
	 * Acts only when the default flag is true and install seq, user name and hcsayText are all
	 * non-null and non-empty; it then fills the hcsay panel, shows its tab and selects it.
	 * Otherwise the text tab stays selected.
	 */
	private void bindInstallInfo() {
		boolean hcDefaultChk = ((TransBoxApplication)this.getApplicationContext()).getHcDefaultChk();
		final String installSeq = ((TransBoxApplication)this.getApplicationContext()).getHcUserInstallSeq();
		final String hcUserName = ((TransBoxApplication)this.getApplicationContext()).getHcUserName();
		if(hcDefaultChk && installSeq != null && !installSeq.equals("")
				&& hcUserName != null && !hcUserName.equals("")
				&& hcsayText != null && !hcsayText.equals("")) {

			ImageView installProfile = (ImageView)findViewById(R.id.installProfile);
			// Tapping the profile image opens SC00RActivity for the same install seq.
			installProfile.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(activity, SC00RActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("INTENT_EXTRA_KEY_INSTALL_SEQ", installSeq);
					startActivity(intent);
				}
			});
			// A failed image load is ignored and leaves the ImageView as laid out.
			try {
				TransBoxUtil.loadBoxImageFromActivity(this, installSeq, installProfile);
			} catch(Exception e) {
			}

			TextView hcUserNameTv = (TextView)findViewById(R.id.hcUserName);
			hcUserNameTv.setText(hcUserName);

			TextView hcsayTv = (TextView)findViewById(R.id.hcsayText);
			hcsayTv.setText(hcsayText);

			installLabel.setVisibility(View.VISIBLE);
			hcsayTab.setVisibility(View.VISIBLE);

			hcsayMode = true;
			textTab.setTextColor(ContextCompat.getColor(activity, R.color.DKPBlue));
			hcsayTab.setTextColor(ContextCompat.getColor(activity, R.color.DKPOrange));

			textPanel.setVisibility(View.GONE);
			hcsayPanel.setVisibility(View.VISIBLE);
			actionButton.setText(R.string.lbl_hcsay_copy);
		}
	}
	
	/**
	 * Posts, on a 20 ms delay, a non-cancelable question. No only dismisses it, and Yes calls
	 * openUsageSettings.
	 */
	private void showAskDialog() {
		
		handler.postDelayed(new Runnable() {
			public void run() {
				try {
					
					String message = activity.getResources().getString(R.string.msg_grant_for_safety_0S);

					final PopupQuestion question = new PopupQuestion(activity, message);
					question.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
						@Override
						public void onClickButtonNo() {
							try {
								question.dismiss();
							}catch(Exception e){}
						}
					});
					question.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
						@Override
						public void onClickButtonYes() {
							openUsageSettings();
						}
					});
					question.setCancelable(false);
					question.show();
					
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}, 20);
	}
	
	/**
	 * Posts, on a 20 ms delay, a non-cancelable notice that usage access was granted. Its dismiss
	 * listener does nothing.
	 */
	private void showNotiPopup() {
		
		handler.postDelayed(new Runnable() {
			public void run() {
				try {
					
					final String message = activity.getResources().getString(R.string.msg_share_success_2E);
					
					final PopupNoti noti = new PopupNoti(activity, message);
					noti.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							
						}
					});
					noti.setCancelable(false);
					noti.show();
				
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}, 20);		
	}
	
	/**
	 * Builds shareTargets in three tiers: first the package named by TransBoxApplication.eValue
	 * when it is non-empty, then stored recent packages from newest to oldest, then every other
	 * resolved activity in query order. The hard-coded package is always skipped. With no stored
	 * history, the middle tier is empty.
	 */
	private void loadShareTargets() { 
		try {
			db = new TinyDB(activity);
			
			// Kept for the click handler, which overwrites EXTRA_TEXT before each launch, so the
			// text set here only serves the query.
			final Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, buildShareText());
			
			final PackageManager pm = activity.getPackageManager();
			List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
			
			// Stored recents, oldest first, as written by saveRecentPackage.
			recentPackages = db.getListString("StandShareListDB");
			if(recentPackages == null || recentPackages.size() <= 0) {
				
				if(activityList.size() > 0) {
					// 지정된 패키지를 가장 먼저 추가한다
					for(int i = 0; i < activityList.size(); i++) {
						// Entries from the hard-coded package are never offered.
						if(activityList.get(i).activityInfo.applicationInfo.packageName.equals("com.zalriza.dkp.al.android")) continue;
						
						// Only the entry matching a non-empty eValue is added in this pass; when
						// eValue is empty, the pass adds nothing.
						if(TransBoxApplication.eValue.equals("") == false) {
							if(activityList.get(i).activityInfo.applicationInfo.packageName.equals(TransBoxApplication.eValue)) {
								ShareObj obj = new ShareObj();
								obj.setPackageName(activityList.get(i).activityInfo.applicationInfo.packageName);
								obj.setClassName(activityList.get(i).activityInfo.name);
								obj.setIcon(activityList.get(i).loadIcon(pm));
								obj.setLabel(activityList.get(i).loadLabel(pm).toString());
								shareTargets.add(obj);
							} else continue;
						}
						
					}
					// 나머지 앱을 추가한다
					for(int i = 0; i < activityList.size(); i++) {
						// Adds all remaining activities in query order, skipping the one already
						// placed first.
						if(activityList.get(i).activityInfo.applicationInfo.packageName.equals("com.zalriza.dkp.al.android")) continue;
						
						if(TransBoxApplication.eValue.equals("") == false) {
							if(activityList.get(i).activityInfo.applicationInfo.packageName.equals(TransBoxApplication.eValue)) continue;
						}
						
						ShareObj obj = new ShareObj();
						obj.setPackageName(activityList.get(i).activityInfo.applicationInfo.packageName);
						obj.setClassName(activityList.get(i).activityInfo.name);
						obj.setIcon(activityList.get(i).loadIcon(pm));
						obj.setLabel(activityList.get(i).loadLabel(pm).toString());
						shareTargets.add(obj);
					}
				}
				
			} else {
				if(activityList.size() > 0) {
					
					// 지정된 패키지를 가장 먼저 추가한다
					for(int i = 0; i < activityList.size(); i++) {
						// Same front placement of the eValue package as in the no-history branch.
						if(activityList.get(i).activityInfo.applicationInfo.packageName.equals("com.zalriza.dkp.al.android")) continue;
						
						if(TransBoxApplication.eValue.equals("") == false) {
							if(activityList.get(i).activityInfo.applicationInfo.packageName.equals(TransBoxApplication.eValue)) {
								ShareObj obj = new ShareObj();
								obj.setPackageName(activityList.get(i).activityInfo.applicationInfo.packageName);
								obj.setClassName(activityList.get(i).activityInfo.name);
								obj.setIcon(activityList.get(i).loadIcon(pm));
								obj.setLabel(activityList.get(i).loadLabel(pm).toString());
								shareTargets.add(obj);
							} else continue;
						}
						
					}
					
					// 최근에 사용한 앱부터 추가한다
					for(int i = recentPackages.size() - 1; i >= 0; i--) {
						// For each recent package, newest first, adds every resolved activity of
						// that package. For recents [A, B], B's entries come before A's. A stored
						// package that no longer resolves matches nothing and is dropped.
						for(int j = 0; j < activityList.size(); j++) {
							if(activityList.get(j).activityInfo.applicationInfo.packageName.equals("com.zalriza.dkp.al.android")) continue;

							if(TransBoxApplication.eValue.equals("") == false) {
								if(activityList.get(j).activityInfo.applicationInfo.packageName.equals(TransBoxApplication.eValue)) continue;
							}
							
							if(recentPackages.get(i).equals(activityList.get(j).activityInfo.applicationInfo.packageName)) {
								ShareObj obj = new ShareObj();
								obj.setPackageName(activityList.get(j).activityInfo.applicationInfo.packageName);
								obj.setClassName(activityList.get(j).activityInfo.name);
								obj.setIcon(activityList.get(j).loadIcon(pm));
								obj.setLabel(activityList.get(j).loadLabel(pm).toString());
								shareTargets.add(obj);
							}
						}
					}
					
					// 나머지 앱을 추가한다
					for(int i = 0; i < activityList.size(); i++) {
						if(activityList.get(i).activityInfo.applicationInfo.packageName.equals("com.zalriza.dkp.al.android")) continue;
						
						if(TransBoxApplication.eValue.equals("") == false) {
							if(activityList.get(i).activityInfo.applicationInfo.packageName.equals(TransBoxApplication.eValue)) continue;
						}
						
						// Packages already placed as recents are excluded so no entry appears
						// twice.
						if(!recentPackages.contains(activityList.get(i).activityInfo.applicationInfo.packageName)) {
							ShareObj obj = new ShareObj();
							obj.setPackageName(activityList.get(i).activityInfo.applicationInfo.packageName);
							obj.setClassName(activityList.get(i).activityInfo.name);
							obj.setIcon(activityList.get(i).loadIcon(pm));
							obj.setLabel(activityList.get(i).loadLabel(pm).toString());
							shareTargets.add(obj);
						}
					}
				}
			}
			
			// The ask button is shown only while usage access is still needed. Both else-branches
			// hide it.
			if(this.needsUsageAccess()) {
				askButton.setVisibility(View.VISIBLE);
				askButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						showAskDialog();						
					}
				});
			} else {
				if(!needsUsageAccess() && TransBoxApplication.eValue.equals("")) {
					askButton.setVisibility(View.GONE);
				} else if(!needsUsageAccess() && !TransBoxApplication.eValue.equals("")) {
					askButton.setVisibility(View.GONE);
				}
			}
			
			// Built from shareTargets, so grid positions equal list indexes.
			final ShareGridViewAdapter adapter = new ShareGridViewAdapter(activity, shareTargets, 0);
			
			shareGrid.setAdapter(adapter);
			shareGrid.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					try{
						TransBoxApplication.instance.reservedHookW();
					} catch(Exception e){}
					
					// The text is chosen at click time, so switching tabs after the grid loads is
					// respected.
					if(hcsayMode) {
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_TEXT, hcsayText);
					} else {
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_TEXT, buildShareText());
					}
					
					// Recorded before launch, so the choice is saved even if the target activity
					// fails to open.
					saveRecentPackage(shareTargets.get(arg2).getPackageName());
					
					ComponentName name = new ComponentName(shareTargets.get(arg2).getPackageName(), shareTargets.get(arg2).getClassName());
					// The clone carries the explicit component and flags; setFlags replaces any
					// flags already on it.
					Intent intent = (Intent)shareIntent.clone();
					intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			        intent.setComponent(name);
			        activity.startActivity(intent);
			        finish();
				}
			});
			
		} catch(Exception e) {
			// Any failure while building the list hides the grid and ask button and shows retry
			// instead.
			retryButton.setVisibility(View.VISIBLE);
			errorText.setVisibility(View.GONE);
			askButton.setVisibility(View.GONE);
			shareGrid.setVisibility(View.GONE);
		} finally {
			loadingLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void finish() {
		// Every finish call in this class, including those from listeners, closes without the
		// default transition animation.
		super.finish();
		// 닫는 액션에서는 Activity의 화면전환 기본 애니메이션을 제거한다
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void onBackPressed() {
		this.openNextActivity();
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// After a trip to settings, shows the success popup only if access is now granted.
		// Clearing the flag on every resume keeps the popup from repeating.
		if( usagePending && (this.needsUsageAccess() == false) ) {
			
			this.showNotiPopup();
			askButton.setVisibility(View.GONE);
		}
		usagePending = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Ignores hcsayMode and always shares the box-code text through the system chooser.
	 */
	private final void shareTextOut() {
		try{
			TransBoxApplication.instance.reservedHookW();
		} catch(Exception e){}
			
		String text = buildShareText();

		ShareCompat.IntentBuilder.from(this)
			.setText(text)
			.setType("text/plain")
			.setChooserTitle("TransBox")
			.startChooser();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For this request code, a returned intent with a non-empty component is started as is.
		if (requestCode == usageRequestCode) {
			if(null != data) {
				if(null != data.getComponent()) {
					if(false == TextUtils.isEmpty(data.getComponent().flattenToShortString())) {
						data.getComponent().flattenToShortString();
						startActivity(data);
					}
				}
			}
		}
	}
	
	/**
	 * Copies hcsayText in hcsay mode, otherwise the freshly built share text, and shows a centred
	 * long toast.
	 */
	private final void copyToClipboard() {
		if(hcsayMode) {
			ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("DKP M31", hcsayText);
			clipboard.setPrimaryClip(clip);
			Toast m = Toast.makeText(this, getResources().getText(R.string.msg_copy_success_hcsay_2X), Toast.LENGTH_LONG);
			m.setGravity(Gravity.CENTER, 0, 0);
			m.show();
		} else {
			ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("DKP M31", buildShareText());
			clipboard.setPrimaryClip(clip);
			Toast m = Toast.makeText(this, getResources().getText(R.string.msg_copy_success_2L), Toast.LENGTH_LONG);
			m.setGravity(Gravity.CENTER, 0, 0);
			m.show();
		}
		
		try{
			TransBoxApplication.instance.reservedHookW();
		} catch(Exception e){}
	}
	
	/**
	 * CLEAR_TOP brings an existing SC014Activity forward and clears activities above it; the new
	 * launch is kept out of recents and has no animation.
	 */
	private final void openNextActivity() {
		Intent intent = new Intent(this, SC014Activity.class);
		intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}
	
	private final String buildShareText() {
		// shareHeader is always empty here, so the message depends on transBoxCode, shareUrl and
		// context.
		return TransBoxUtil.buildShareMessage(shareHeader, transBoxCode, shareUrl, this, null);
	}
	
	/**
	 * True only when the brand check fails, the API is 21 or above, and the permission is not
	 * granted. Short-circuit order means hasUsageStatsPermission is reached only after the SDK
	 * check passes, so an API 19 device returns false.
	 */
	private boolean needsUsageAccess() {
		// if LGE
		return ( (!this.isLgeDevice() && this.isLollipopOrLater() && !this.hasUsageStatsPermission(this)) );
	}
	
	@TargetApi(21)
	private void openUsageSettings() {
		// Does nothing when access is already granted. usagePending is set before leaving for
		// settings so onResume can detect the return. Failures of both calls are ignored.
		if( !this.hasUsageStatsPermission(this) ) {
			usagePending = true;

			try {
				this.getTransBoxApplicationContext().getEasyBox().skipNextShow();
			}catch(Exception e){}

			try {
				Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
				startActivity(intent);
			}catch(Exception e){}
		}
	}

	private boolean isLollipopOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
	
	private boolean isLgeDevice() {
		try {
			if(Build.BRAND != null) {
				// The brand is trimmed and lowercased before the prefix test. A null brand or any
				// exception gives false.
				if(Build.BRAND.trim().toLowerCase().startsWith("lge")) {
					return true;
				}
			}
		} catch(Exception e) {}
		return false;
	}

	@TargetApi(19)
	private boolean hasUsageStatsPermission(Context context) {
		 // Only MODE_ALLOWED counts as granted, so MODE_DEFAULT or MODE_IGNORED return false.
		 AppOpsManager appOps = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
		 int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
		 return mode == AppOpsManager.MODE_ALLOWED;
	}
	
	private void saveRecentPackage(String packageName) {
		// 같은 패키지명의 기존 데이터는 모두 삭제한다
		Iterator<String> iterator = recentPackages.iterator();
		while(iterator.hasNext()) {
			if(iterator.next().equals(packageName)) iterator.remove();
		}
		// 새로운 데이터는 Append한다
		recentPackages.add(packageName);
		
		db.putListString("StandShareListDB", recentPackages);
	}
}
