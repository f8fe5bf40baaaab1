/*
 * Shows one box's details and lets the user share, copy, delete or request access to it. onCreate
 * may launch a PIN screen, wires views and receivers, then either applies a Work00PResult passed
 * in the intent or posts requestBoxInfo. Every server job goes through doTransBoxWork with a
 * request code and comes back through onActivityResult, which dispatches on that code.
 * applyBoxInfo turns a box result into field state (owner flag, status, share text) and view
 * visibility, and most click handlers read those fields later. Data key requests run as a chain:
 * 10032 lists pending requesters, 10031 fetches publicKeyInfo once, and each 10033 result sends
 * the next queued request until the queue is empty.
 */
package com.zalriza.dkp.al.android;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v13.app.ActivityCompat;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.obj.ObjParcelable;
import com.zalriza.dkp.al.android.common.picload.PictureLoader;
import com.zalriza.dkp.al.android.common.popup.PopupKeyRequestQuestion;
import com.zalriza.dkp.al.android.common.popup.PopupQuestion;
import com.zalriza.dkp.al.android.common.processdlg.Progress;
import com.zalriza.dkp.al.android.common.quethread.QueThread;
import com.zalriza.dkp.al.android.common.quethread.QueThreadInfoObj;
import com.zalriza.dkp.al.android.common.share.ExpandableHeightGridView;
import com.zalriza.dkp.al.android.common.share.ShareGridViewAdapter;
import com.zalriza.dkp.al.android.common.share.ShareObj;
import com.zalriza.dkp.al.android.common.tinydb.TinyDB;
import com.zalriza.dkp.al.android.transboxwork.Work00MWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00PWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00SWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0A0WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0A1WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0A2WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0Q1WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Worker;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.work.result.Work00PResult;
import com.zalriza.dkp.al.android.work.result.Work0A0Result;
import com.zalriza.dkp.al.android.work.result.Work0A1Result;
import com.zalriza.dkp.al.android.work.result.Work0A2Result;
import com.zalriza.dkp.al.android.work.result.Work0Q1Result;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SC00DActivity extends BasicAppCompatActivity {
	/**
	 * Alias of this activity, so the anonymous listeners and runnables below can pass the activity
	 * without writing SC00DActivity.this.
	 */
	private Activity activity = this;

	private Utility utility = null;
	private QueThread queThread = null;
	private PictureLoader pictureLoader = null;
	/**
	 * Created during field initialization, so it posts to the looper of the thread that builds the
	 * activity, the main thread. All delayed runnables below (100 ms and 50 ms) therefore run on
	 * the main thread and may touch views.
	 */
	private Handler handler = new Handler();
	/**
	 * Set by backReceiver when a BACK_DO_REFRESH broadcast arrives and consumed in onResume, so
	 * the refresh waits until this screen is in front again.
	 */
	private boolean needsRefresh = false;

	private ImageButton moreButton;
	private LinearLayout bottomLayout;
	private ScrollView contentScrollView;
	private ImageView ownerImage;
	private TextView approvedText;
	private TextView transBoxCodeText;
	private TextView descriptionText;
	private LinearLayout errorLayout;
	private RelativeLayout shareErrorLayout;
	private ExpandableHeightGridView shareGridView = null;
	/**
	 * Package names loaded from and saved to TinyDB under StandShareListDB. saveShareTarget
	 * appends the last used package at the end, so the list runs from least to most recently used.
	 */
	private ArrayList<String> shareTargetPackages = new ArrayList<String>();
	private ArrayList<ShareObj> shareTargets = new ArrayList<ShareObj>();
	private TinyDB tinyDb = null;
	private RelativeLayout copyButtonLayout;
	private RelativeLayout ownerActionLayout;
	private RelativeLayout waitingLayout;
	private RelativeLayout keyRequestLayout;
	private RelativeLayout dataKeyRequestLayout;
	private LinearLayout dataKeyRequestContainer;
	/**
	 * Request seq taken from the intent; it is sent with requestBoxInfo and compared by
	 * dataKeyAcceptedReceiver. getStringExtra can leave it null, which requestBoxInfo maps to an
	 * empty string.
	 */
	private String dataKeyRequestSeq = "";
	private ImageView installSeqImage;
	private TextView profileNameText;
	private TextView firstDetailText;
	private TextView secondDetailText;
	private TextView thirdDetailText;
	private TextView fourthDetailText;

	private LinearLayout alternateContentLayout;
	private LinearLayout standardContentLayout;
	private TextView tabHeaderText;
	private TextView alternateTabText;
	private TextView standardTabText;
	private TextView tabTitleText;
	/**
	 * True while the alternate tab is selected. Then copy, grid share and chooser share all use
	 * shareText instead of the message built by TransBoxUtil.buildShareMessage.
	 */
	private boolean useShareText = false;
	/**
	 * Passed to PopupKeyRequestQuestion in setupKeyRequestClick; starts as Y and is replaced by
	 * getS() of each applied box result.
	 */
	String lineMark = "Y";

	private TextView shareHintText = null;
	private LinearLayout toggleContainer;
	private RelativeLayout toggleButtonLayout;
	private TextView toggleText;

	/**
	 * Filled from utility.getSimCountryCode() in onCreate and sent as deviceId with each Work0Q1
	 * request.
	 */
	String deviceId = "";
	String languageCode = "";

	/**
	 * True when onCreate received a saved state bundle; a recreated activity then skips the PIN
	 * screen.
	 */
	boolean restoredState = false;

	public Dialog moreDialog;

	private Progress progressDialog;

	/**
	 * Waits 100 ms on the handler before dismissing the progress dialog. dismissProgress itself
	 * moves to the UI thread and swallows failures, so a dialog that is already gone is ignored.
	 */
	DialogInterface.OnCancelListener progressCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			handler.postDelayed(new Runnable() {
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

	/**
	 * Any exception thrown while the superclass saves view state is printed and swallowed, so
	 * saving state cannot crash the activity. Nothing extra is stored; restoredState relies only
	 * on the bundle being non-null.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			super.onSaveInstanceState(outState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			restoredState = true;
		} else {
			restoredState = false;
		}

		setContentView(R.layout.sc00d);

		// Screens reached from SC009 skip the PIN check entirely.
		if (getIntent().getBooleanExtra("INTENT_EXTRA_KEY_FROM_SC009", false)) {
			// from sc009 activity.. do not enter pin lock..
		} else {
			// The PIN block runs when there is no application context, or when the core is ready
			// and has a PKI. The labeled block lets two early exits, pin lock off and restored
			// state, skip the launch without nesting further ifs.
			if (null == getTransBoxApplicationContext() || (getTransBoxApplicationContext().isTransBoxReady() && getTransBoxApplicationContext().getTransBoxAl().getPki() != null)) {
				enterPin: {
					if (null != getTransBoxApplicationContext() && !getTransBoxApplicationContext().isPinLockOn()) {
						break enterPin;
					}

					// When activity recreated for stop reason, do not enter pin.
					if (restoredState) {
						break enterPin;
					}

					// Unregistering first keeps the same finishReceiver from being registered
					// twice; the exception for a receiver that is not registered yet is ignored. A
					// later PINASKTYPE_KILL broadcast finishes this screen.
					try {
						unregisterReceiver(finishReceiver);
					} catch (Exception e) {
					}
					IntentFilter intentFilter = new IntentFilter();
					intentFilter.addAction("PINASKTYPE_KILL");
					registerAppReceiver(finishReceiver,intentFilter);

					Intent intent = new Intent(this,SC005Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("INTENT_EXTRA_KEY_NEED_PINLOCK", true);
					startActivity(intent);
				}
			}
		}

		// The raw code from the intent is normalized by formatBoxInfoCode before any request. A
		// null or empty result selects the intent JSON path further down instead of a server call.
		transBoxCode = getIntent().getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE");
		transBoxCode = TransBoxUtil.formatBoxInfoCode(transBoxCode,activity);

		utility = new Utility(activity);
		queThread = new QueThread(activity,activity.getApplicationContext());
		// Within this screen pictureLoader is only destroyed in onDestroy; the box images here
		// load through TransBoxUtil.loadBoxImageFromActivity.
		pictureLoader = new PictureLoader(activity, "transbox/image/cacheimg", "CACHE_AND_INTERNET", "FRAG", "CACHE", "NO_HEIGHT_CONTROL", "HUMAN");

		deviceId = utility.getSimCountryCode();

		// If the application context or the locale lookup throws, languageCode stays empty and Q1
		// requests send an empty language.
		try {
			languageCode = getTransBoxApplicationContext().getTransBoxAl().getLocale().getLanguage();
		} catch (Exception e) {
			languageCode = "";
		}

		try {
			getTransBoxCore().getPki();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String titleText = getResources().getString(R.string.sc00d_title_text_1);
		TextView topTitleText = (TextView)findViewById(R.id.sc00d_title_text);
		topTitleText.setText(titleText);
		
		ImageButton backButton = (ImageButton)findViewById(R.id.sc00d_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Kept invisible until applyBoxInfo finds that the user is the owner, since every menu
		// item is for owners only.
		moreButton = (ImageButton)findViewById(R.id.sc00d_more_button);
		moreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showMoreMenu();
			}
		});
		moreButton.setVisibility(View.INVISIBLE);

		// Stays gone until the last step of applyBoxInfo; a parse failure earlier in applyBoxInfo
		// leaves it hidden.
		bottomLayout = (LinearLayout)findViewById(R.id.sc00d_bottom_layout);
		bottomLayout.setVisibility(View.GONE);

		contentScrollView = (ScrollView)findViewById(R.id.sc00d_content_scroll);
		ownerImage = (ImageView)findViewById(R.id.sc00d_owner_image);
		approvedText = (TextView)findViewById(R.id.sc00d_approved_text);
		approvedText.setVisibility(View.GONE);
		descriptionText = (TextView)findViewById(R.id.sc00d_description_text);
		transBoxCodeText = (TextView)findViewById(R.id.sc00d_box_code_text);

		errorLayout = (LinearLayout)findViewById(R.id.sc00d_error_layout);
		errorLayout.setVisibility(View.GONE);

		shareErrorLayout = (RelativeLayout)findViewById(R.id.sc00d_error_share__layout);
		shareErrorLayout.setVisibility(View.GONE);

		shareHintText = (TextView)findViewById(R.id.sc00d_share_hint_text);
		shareGridView = (ExpandableHeightGridView)findViewById(R.id.sc00d_share_grid);

		copyButtonLayout = (RelativeLayout)findViewById(R.id.sc00d_copy_to_clipboard_layout);
		ownerActionLayout = (RelativeLayout)findViewById(R.id.sc00d_owner_action_layout);
		waitingLayout = (RelativeLayout)findViewById(R.id.sc00d_waiting_layout);
		keyRequestLayout = (RelativeLayout)findViewById(R.id.sc00d_key_request_layout);
		
		dataKeyRequestLayout = (RelativeLayout)findViewById(R.id.sc00d_data_key_request_layout);
		dataKeyRequestContainer = (LinearLayout)findViewById(R.id.sc00d_data_key_request_container);
		installSeqImage = (ImageView)findViewById(R.id.sc00d_data_key_request_install_seq);
		profileNameText = (TextView)findViewById(R.id.sc00d_data_key_request_profile_name);
		firstDetailText = (TextView)findViewById(R.id.sc00d_data_key_request_detail1);
		secondDetailText = (TextView)findViewById(R.id.sc00d_data_key_request_detail2);
		thirdDetailText = (TextView)findViewById(R.id.sc00d_data_key_request_detail3);
		fourthDetailText = (TextView)findViewById(R.id.sc00d_data_key_request_detail4);

		// The alternate tab and its header stay hidden unless applyBoxInfo finds an owner with a
		// complete alternate share text.
		standardTabText = (TextView)findViewById(R.id.sc00d_tab_standard);
		tabHeaderText = (TextView)findViewById(R.id.sc00d_tab_text);
		tabHeaderText.setVisibility(View.GONE);
		alternateTabText = (TextView)findViewById(R.id.sc00d_tab_alternate);
		alternateTabText.setVisibility(View.GONE);

		standardContentLayout = (LinearLayout)findViewById(R.id.sc00d_standard_content);
		standardContentLayout.setVisibility(View.VISIBLE);

		alternateContentLayout = (LinearLayout)findViewById(R.id.sc00d_alternate_content);
		alternateContentLayout.setVisibility(View.GONE);

		tabTitleText = (TextView)findViewById(R.id.sc00d_copy_to_clipboard_text);
		tabTitleText.setText(R.string.sc00d_copy_to_clipboard_text);

		// Selecting the standard tab clears useShareText and swaps the tab colours, the content
		// and the copy label; the alternate listener below does the reverse. Besides these two,
		// only applyBoxInfo changes useShareText, and only to true.
		standardTabText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				useShareText = false;

				standardTabText.setTextColor(ContextCompat.getColor(activity, R.color.box_dark));
				alternateTabText.setTextColor(ContextCompat.getColor(activity, R.color.box_background));

				standardContentLayout.setVisibility(View.VISIBLE);
				alternateContentLayout.setVisibility(View.GONE);

				tabTitleText.setText(R.string.sc00d_copy_to_clipboard_text);
			}
		});

		alternateTabText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				useShareText = true;

				standardTabText.setTextColor(ContextCompat.getColor(activity, R.color.box_background));
				alternateTabText.setTextColor(ContextCompat.getColor(activity, R.color.box_dark));

				standardContentLayout.setVisibility(View.GONE);
				alternateContentLayout.setVisibility(View.VISIBLE);

				tabTitleText.setText(R.string.sc00d_copy_to_clipboard_text_2);
			}
		});

		toggleContainer = (LinearLayout)findViewById(R.id.sc00d_toggle_container);
		toggleContainer.setVisibility(View.GONE);

		toggleButtonLayout = (RelativeLayout)findViewById(R.id.sc00d_toggle_button_layout);
		toggleButtonLayout.setVisibility(View.GONE);

		toggleText = (TextView)findViewById(R.id.sc00d_toggle_text);

		// Tapping the share error row falls back to the system chooser in shareTransBoxCode when
		// the share grid could not be built.
		shareErrorLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shareTransBoxCode();
			}
		});

		// The copy runs for owners and others alike; only the toast differs, as chosen in
		// showCopyToast.
		copyButtonLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (useShareText) {
					copyToClipboard(activity, shareText);
					showCopyToast();
				} else {
					copyToClipboard(activity,TransBoxUtil.buildShareMessage(transBoxName, transBoxCode, sharedKey, activity, null));
					showCopyToast();
				}
			}
		});

		// If checkPermission returns false, SC00EActivity is opened later from
		// onRequestPermissionsResult once the permission is granted. Either way it returns under
		// request code 9999, where result 99 finishes this screen.
		ownerActionLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (checkPermission(PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE)) {
					Intent intent = new Intent(activity,SC00EActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", transBoxCode);
					startActivityForResult(intent,9999);
				}
			}
		});

		// BACK_DO_REFRESH
		try {
			unregisterReceiver(backReceiver);
		} catch (Exception e) {
		}

		IntentFilter backIntentFilter = new IntentFilter();
		backIntentFilter.addAction("com.zalriza.dkp.al.android.each.receiver.backdo");
		registerAppReceiver(backReceiver,backIntentFilter);

		try {
			unregisterReceiver(boxCodeInfoReceiver);
		} catch (Exception e) {
		}

		IntentFilter infoIntentFilter = new IntentFilter();
		infoIntentFilter.addAction("com.zalriza.dkp.al.android.each.receiver.boxcodeinfo");
		registerAppReceiver(boxCodeInfoReceiver,infoIntentFilter);

		// load transbox code info
		try {
			// A null or empty code means the caller already supplied a Work00PResult JSON, which
			// is applied at once with no server call. Otherwise requestBoxInfo is posted 100 ms
			// later and its result arrives as request code 10018, the only path that calls
			// loadShareTargets.
			if (null == transBoxCode) {
				String jsonText = getIntent().getStringExtra("INTENT_EXTRA_KEY_Work00PResult");
				Work00PResult result = new Work00PResult(jsonText);
				applyBoxInfo(result);
			} else if (transBoxCode.length() == 0) {
				String jsonText = getIntent().getStringExtra("INTENT_EXTRA_KEY_Work00PResult");
				Work00PResult result = new Work00PResult(jsonText);
				applyBoxInfo(result);
			} else {
				handler.postDelayed(new Runnable() {
					public void run() {
						try {
							requestBoxInfo();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 100);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 전달된 DataKeyRequest 정보 설정
		try {
			// The data key request row is wired only when install seq, profile name and request
			// seq are all non-empty. Otherwise its clicks stay unset, while applyBoxInfo still
			// controls its visibility through getL().
			String installSeq = getIntent().getStringExtra("INTENT_EXTRA_KEY_KEY_REQUEST_INSTALL_SEQ");
			String profileName = getIntent().getStringExtra("INTENT_EXTRA_KEY_KEY_REQUEST_PROFILE_NAME");
			dataKeyRequestSeq = getIntent().getStringExtra("INTENT_EXTRA_KEY_KEY_REQUEST_SEQ");

			if (installSeq != null && !installSeq.isEmpty() &&
				profileName != null && !profileName.isEmpty() &&
				dataKeyRequestSeq != null && !dataKeyRequestSeq.isEmpty()) {
				
				installSeqImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,SC00RActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("INTENT_EXTRA_KEY_INSTALL_SEQ", installSeq);
						startActivity(intent);
					}
				});
				
				// 프로필 이미지 로드
				TransBoxUtil.loadBoxImageFromActivity(this,installSeq,installSeqImage);

				// 프로필 이름 설정
				profileNameText.setText(profileName);

				// Data Key Request 레이아웃 클릭 리스너 설정
				dataKeyRequestLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDataKeyRequest(profileName, dataKeyRequestSeq);
					}
				});
			}
			
			// 데이터 키 요청 승인 수신 설정
			registerDataKeyAcceptedReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the share grid from every activity that accepts a plain text ACTION_SEND, leaving out
	 * this app's own package. With a saved history, packages are walked from the newest saved
	 * entry back, then the remaining apps follow in PackageManager order; for example saved [A, B]
	 * and resolved [B, C, A] give B, A, C. tinyDb is created here, so saveShareTarget depends on
	 * this method running first. Any exception hides the grid and hint and shows the error rows
	 * instead.
	 */
	private void loadShareTargets() {
		try {
			tinyDb = new TinyDB(activity);
			shareTargets.clear();

			String shareMessage = TransBoxUtil.buildShareMessage(transBoxName,transBoxCode,sharedKey,this,null);

			final Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
			
		    PackageManager packageManager = activity.getPackageManager();
			final List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(shareIntent, 0);

			shareTargetPackages = tinyDb.getListString("StandShareListDB");
			if (null != shareTargetPackages && shareTargetPackages.size() > 0) {
				if (resolveInfoList.size() > 0) {
					for (int ii = shareTargetPackages.size() - 1; ii >= 0; ii--) {
						for (int jj = 0; jj < resolveInfoList.size(); jj++) {
							if (!resolveInfoList.get(jj).activityInfo.applicationInfo.packageName.equals("com.zalriza.dkp.al.android") && shareTargetPackages.get(ii).equals(resolveInfoList.get(jj).activityInfo.applicationInfo.packageName)) {
								ShareObj shareObj = new ShareObj();
								shareObj.setPackageName(resolveInfoList.get(jj).activityInfo.applicationInfo.packageName);
								shareObj.setActivityName(resolveInfoList.get(jj).activityInfo.name);
								shareObj.setIcon(resolveInfoList.get(jj).loadIcon(packageManager));
								shareObj.setLabel(resolveInfoList.get(jj).loadLabel(packageManager).toString());
								shareTargets.add(shareObj);
							}
						}
					}

					for (int ii = 0; ii < resolveInfoList.size(); ii++) {
						if (!resolveInfoList.get(ii).activityInfo.applicationInfo.packageName.equals("com.zalriza.dkp.al.android") && !shareTargetPackages.contains(resolveInfoList.get(ii).activityInfo.applicationInfo.packageName)) {
							ShareObj shareObj = new ShareObj();
							shareObj.setPackageName(resolveInfoList.get(ii).activityInfo.applicationInfo.packageName);
							shareObj.setActivityName(resolveInfoList.get(ii).activityInfo.name);
							shareObj.setIcon(resolveInfoList.get(ii).loadIcon(packageManager));
							shareObj.setLabel(resolveInfoList.get(ii).loadLabel(packageManager).toString());
							shareTargets.add(shareObj);
						}
					}
				}
			} else {
				if (resolveInfoList.size() > 0) {
					for (int ii = 0; ii < resolveInfoList.size(); ii++) {
						if (!resolveInfoList.get(ii).activityInfo.applicationInfo.packageName.equals("com.zalriza.dkp.al.android")) {
							ShareObj shareObj = new ShareObj();
							shareObj.setPackageName(resolveInfoList.get(ii).activityInfo.applicationInfo.packageName);
							shareObj.setActivityName(resolveInfoList.get(ii).activityInfo.name);
							shareObj.setIcon(resolveInfoList.get(ii).loadIcon(packageManager));
							shareObj.setLabel(resolveInfoList.get(ii).loadLabel(packageManager).toString());
							shareTargets.add(shareObj);
						}
					}
				}
			}

			final ShareGridViewAdapter shareGridViewAdapter = new ShareGridViewAdapter(activity,shareTargets,R.color.share_list_color);
			shareGridView.setAdapter(shareGridViewAdapter);
			shareGridView.setExpanded(true);
			shareGridView.setFocusable(false);
			shareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

					// For owners the share text is rebuilt at tap time from the selected tab; for
					// others the message built when the grid was loaded is sent unchanged.
					if (isOwner) {
						try {
							TransBoxApplication.instance.reservedHookW();
						} catch (Exception e) {
						}

						if (useShareText) {
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
						} else {
							String shareMesg = TransBoxUtil.buildShareMessage(transBoxName, transBoxCode, sharedKey, activity, null);

							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMesg);
						}
					}

                    // Recording the target before launching moves it to the end of the history, so
                    // the next loadShareTargets lists it first. The intent is cloned and given an
                    // explicit component, so the tapped app opens directly without a chooser.
                    saveShareTarget(shareTargets.get(position).getPackageName());

                    ComponentName name = new ComponentName(shareTargets.get(position).getPackageName(),shareTargets.get(position).getActivityName());
                    Intent intent = (Intent)shareIntent.clone();
                    intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.setComponent(name);

					activity.startActivity(intent);
			    }
			});
		} catch (Exception e) {
			errorLayout.setVisibility(View.VISIBLE);
			shareErrorLayout.setVisibility(View.VISIBLE);
			shareHintText.setVisibility(View.GONE);
			shareGridView.setVisibility(View.GONE);
		}
	}

	/**
	 * Removes every copy of the package, then appends it once at the newest position; for example
	 * [A, B, A] with A becomes [B, A]. The whole list is then written back to TinyDB.
	 */
	private void saveShareTarget(String shareTarget) {
		for (Iterator<String> it = shareTargetPackages.iterator(); it.hasNext();) {
			if (it.next().equals(shareTarget)) {
				it.remove();
		    }
		}
		shareTargetPackages.add(shareTarget);
		tinyDb.putListString("StandShareListDB", shareTargetPackages);
	}

	/**
	 * Owners trigger reservedHookW first, ignoring its errors, and get a toast naming which text
	 * was copied; non-owners get the not-owner message. Every toast is long and centred.
	 */
	private void showCopyToast() {
		if (isOwner) {
			try {
				TransBoxApplication.instance.reservedHookW();
			} catch (Exception e) {
			}

			if (useShareText) {
				Toast toast = Toast.makeText(activity, getResources().getText(R.string.sc00d_action_shareformat_copied), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				Toast toast = Toast.makeText(activity, getResources().getText(R.string.sc00a_action_copied), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} else {
			Toast toast = Toast.makeText(activity, getResources().getText(R.string.sc00a_action_copied_not_owner), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Sends the Work00P job under request code 10018 with the current code and request seq. Errors
	 * while building or sending are shown in a popup rather than escaping the posted runnable.
	 */
	private void requestBoxInfo() {
		try {
			Work00PWorkerParam workerParam = new Work00PWorkerParam();
			workerParam.transBoxCode = transBoxCode;
			workerParam.dataKeyRequestSeq = dataKeyRequestSeq == null ? "" : dataKeyRequestSeq;
			doTransBoxWork(10018,workerParam);
		} catch (Exception e) {
			e.printStackTrace();
			showPopupNoti(activity,e,null);
		}
	}

	/**
	 * The flag is cleared before posting, so any number of BACK_DO_REFRESH broadcasts received
	 * while away cause a single refresh 100 ms after resuming.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (needsRefresh) {
			needsRefresh = false;
			
			handler.postDelayed(new Runnable() {public void run() {
				try {
					requestBoxInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}}, 100);
		}
	}

	/**
	 * Each receiver is unregistered inside its own try, because finishReceiver is registered only
	 * when the PIN screen was launched and unregistering an absent receiver throws. The queue
	 * worker is stopped before the superclass tears the activity down.
	 */
	@Override
	protected void onDestroy() {
		// 데이터 키 요청 승인 수신 해제
		unregisterDataKeyAcceptedReceiver();

		pictureLoader.destroy();
		
		try {
			queThread.stopWorker();
		} catch (Exception e) {
		}

		try {
			unregisterReceiver(backReceiver);
		} catch (Exception e) {
		}

		try {
			unregisterReceiver(boxCodeInfoReceiver);
		} catch (Exception e) {
		}

		try {
			unregisterReceiver(finishReceiver);
		} catch (Exception e) {
		}
		
		super.onDestroy();
	}

	/**
	 * Registered only on the PIN path of onCreate, for PINASKTYPE_KILL; any delivery closes this
	 * screen.
	 */
	BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Only a Type of BACK_DO_REFRESH counts; the Value extra is read and discarded. The refresh
	 * itself waits for onResume.
	 */
	BroadcastReceiver backReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("Type");
			intent.getStringExtra("Value");

			if (null != type && type.equals("BACK_DO_REFRESH")) {
				needsRefresh = true;
			}
		}
	};

	/**
	 * When the parcel reports BOXCODEINFO_UPDATE_KEY_ACCEPT for the code shown here, the owner
	 * action row replaces the waiting and key request rows without a new request. A missing bundle
	 * or parcel raises an exception that is silently dropped.
	 */
	BroadcastReceiver boxCodeInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("Type");
			intent.getStringExtra("Value");

			if (null != type && type.equals("BOXCODEINFO_UPDATE")) {
				try {
					Bundle bundle = intent.getBundleExtra("KEY_BUNDLE_PARAM");
					ObjParcelable objParcelable = bundle.getParcelable("KEY_PARCELABLE_PARAM");
					
					if (null != objParcelable.type && objParcelable.type.equals("BOXCODEINFO_UPDATE_KEY_ACCEPT") && null != objParcelable.value) {
						String tbCode = objParcelable.value;
						
						if (null != transBoxCode && transBoxCode.equals(tbCode)) {
							ownerActionLayout.setVisibility(View.VISIBLE);
							waitingLayout.setVisibility(View.GONE);
							keyRequestLayout.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
				}
			}
		}
	};

	/**
	 * Placeholder until onCreate formats the intent code; applyBoxInfo then replaces it with
	 * getA() of the result.
	 */
	private String transBoxCode = "?";
	private String ownerName = "?";
	private String transBoxName = "?";
	/**
	 * Set true in applyBoxInfo when getD() matches getKeyC() of the config data and never set back
	 * to false in this class. It gates the more menu, the toggle, the alternate tab and which
	 * share text is sent.
	 */
	private boolean isOwner = false;
	/**
	 * -1 until applyBoxInfo parses getF(). A value of 2 selects the dark style and the extra menu
	 * items; 1 shows the owner actions whatever the other flags say.
	 */
	private int boxStatus = -1;
	private String sharedKey = null;
	private String shareText = "";
	/**
	 * Null until a 10031 result arrives; handleKeyRequestList uses null to decide whether the
	 * public key must be fetched before any request is sent.
	 */
	private String publicKeyInfo = null;
	/**
	 * Queue for the key request chain: handleKeyRequestList appends to it and
	 * requestNextKeyRequest removes from index 0, one 10033 job at a time.
	 */
	private List<Work0A1Result.DataKeyRequesterPublicKeyInfo> pendingKeyRequests = new ArrayList<>();
	private BroadcastReceiver dataKeyAcceptedReceiver = null;

	/**
	 * Builds a fresh dialog on every tap, anchored top right with a 0.6 dim. Each item posts its
	 * work 50 ms later and dismisses the menu only after starting succeeds; if starting throws,
	 * the runnable returns and the menu stays open. Non-owners get every item hidden.
	 */
	private void showMoreMenu() {
		moreDialog = new Dialog(activity);
		moreDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		moreDialog.setContentView(R.layout.sc00d_more_pop_up);
		moreDialog.getWindow().setDimAmount(0.6f);
		moreDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		moreDialog.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.RIGHT;

		moreDialog.setCanceledOnTouchOutside(true);

		LinearLayout questionSitem = (LinearLayout)moreDialog.findViewById(R.id.sc00d_more_pop_up_3);
		LinearLayout pagedFileSitem = (LinearLayout)moreDialog.findViewById(R.id.sc00d_more_pop_up_4);
		LinearLayout keyRequestSitem = (LinearLayout)moreDialog.findViewById(R.id.sc00d_more_pop_up_5);
		LinearLayout updateBoxSitem = (LinearLayout)moreDialog.findViewById(R.id.sc00d_more_pop_up_6);
		LinearLayout boxUsersSitem = (LinearLayout)moreDialog.findViewById(R.id.sc00d_more_pop_up_7);

		// The question item asks for confirmation first; Yes sends Work00M under 10016, whose
		// success shows a done popup and finishes with result 99.
		if (isOwner) {
			questionSitem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.postDelayed(new Runnable() {
						public void run() {
							try {
								final String msg = activity.getResources().getString(R.string.sc00d_more_pop_ask);

								PopupQuestion questionDialog = new PopupQuestion(activity,msg);
								questionDialog.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
									public void onClickButtonNo() {
										try {
											questionDialog.dismiss();
										} catch (Exception e) {
										}
									}
								});
								questionDialog.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
									public void onClickButtonYes() {
										sendWork00MRequest();
									}
								});
								questionDialog.setCancelable(false);
								questionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface dialog) {}
								});
								questionDialog.show();
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}

							try {
								moreDialog.dismiss();
							} catch (Exception e) {
							}
						}},50
					);
				}
			});

			pagedFileSitem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.postDelayed(new Runnable() {
						public void run() {
							try {
								Intent intent = new Intent(activity,SC00FActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", transBoxCode);
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}

						try {
							moreDialog.dismiss();
						} catch (Exception e){
						}
					}},50);
				}
			});

			// The key request and update items appear only when boxStatus is 2; for any other
			// status both are hidden.
			if (2 == boxStatus) {
				keyRequestSitem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handler.postDelayed(new Runnable() {
							public void run() {
								try {
									Intent intent = new Intent(activity, SC00GActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", transBoxCode);
									startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
									return;
								}

								try {
									moreDialog.dismiss();
								} catch (Exception e){
								}
							}},50);
					}
				});

				keyRequestSitem.setVisibility(View.VISIBLE);

				updateBoxSitem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handler.postDelayed(new Runnable() {
							public void run() {
								try {
									Intent intent = new Intent(activity, SC01AActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", transBoxCode);
									startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
									return;
								}

								try {
									moreDialog.dismiss();
								} catch (Exception e){
								}
							}},50);
					}
				});

				updateBoxSitem.setVisibility(View.VISIBLE);
			} else {
				keyRequestSitem.setVisibility(View.GONE);
				updateBoxSitem.setVisibility(View.GONE);
			}
			
			boxUsersSitem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.postDelayed(new Runnable() {
						public void run() {
							try {
								Intent intent = new Intent(activity,SC01BActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", transBoxCode);
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}

						try {
							moreDialog.dismiss();
						} catch (Exception e){
						}
					}},50);
				}
			});
		} else {
			questionSitem.setVisibility(View.GONE);
			pagedFileSitem.setVisibility(View.GONE);
			keyRequestSitem.setVisibility(View.GONE);
			updateBoxSitem.setVisibility(View.GONE);
			boxUsersSitem.setVisibility(View.GONE);
		}

		moreDialog.show();
	}

	/**
	 * Posts to the UI thread so callers on any thread can use it; a null or already dismissed
	 * dialog throws inside the try and is ignored.
	 */
	private void dismissProgress() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Dispatches on the request code chosen when the job was sent. Each handled branch returns;
	 * any other request code, or an unhandled result code such as 3 for 10018, falls through to
	 * the job-fail popup. Result codes 1 and 2 return quietly, except that 2 for 10018 closes the
	 * screen. 9999 always returns and finishes only for result 99.
	 */
	@Override
	protected final void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode,resultCode,data);

		try {
			if (requestCode == 9999) {
				if (resultCode == 99) {
					recordBoxView();
					finish();
				}
				return;
			} else if (requestCode == 10018) {
				// The fresh box result is applied before the share grid is rebuilt, because the
				// grid message needs transBoxName, transBoxCode and sharedKey as set by
				// applyBoxInfo.
				if (resultCode == Activity.RESULT_OK) {
					// refresh content
					String jsonText = Worker.readResultFromIntent(data);
					Work00PResult result = new Work00PResult(jsonText);
					applyBoxInfo(result);
					loadShareTargets();
					return;
				} else if (resultCode == 1) {
					return;
				} else if (resultCode == 2) {
					finish();
					return;
				}
			} else if (requestCode == 10016) {
				// After a successful delete the screen records the removal, waits for the user to
				// dismiss the popup, then hands result 99 to its caller and finishes.
				if (resultCode == Activity.RESULT_OK) {
					// close activity
					recordBoxView();
					final String msg = getResources().getString(R.string.sc00d_del_done);
					showPopupNoti(activity,msg,new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							Intent data = new Intent();
							setResult(99,data);
							finish();
						}
					});
					return;
				} else if (resultCode == 1 || resultCode == 2) {
					return;
				}
			} else if (requestCode == 10069) {
				// getValue() of Work0Q1Result decides the new state, and only Y counts as
				// approved. The toggle is rewired as in applyBoxInfo so its next tap offers the
				// opposite change, and the new flag is passed to logBoxStatus.
				if (resultCode == Activity.RESULT_OK) {
					String jsonText = Worker.readResultFromIntent(data);
					Work0Q1Result result = new Work0Q1Result(jsonText);
					String isApproved = result.getValue();

					String questionFlag = "N";
					if (null != isApproved && isApproved.equals("Y")) {
						approvedText.setVisibility(View.VISIBLE);
						questionFlag = "Y";

						toggleText.setText(getResources().getString(R.string.sc00d_toggle_disable_question));
						toggleButtonLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								handler.postDelayed(new Runnable() {
									public void run() {
										try {
											final String msg = activity.getResources().getString(R.string.sc00d_toggle_disable_question_notice);
											PopupQuestion questionDialog = new PopupQuestion(activity,msg);
											questionDialog.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
												public void onClickButtonNo() {
												try {
													questionDialog.dismiss();
												} catch (Exception e) {
												}}
											});
											questionDialog.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
												public void onClickButtonYes() {
												sendQ1Request("N");
												}});
											questionDialog.setCancelable(false);
											questionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
												@Override
												public void onCancel(DialogInterface dialog) {}
											});
											questionDialog.show();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}}, 50
								);
							}
						});
					} else {
						approvedText.setVisibility(View.GONE);
						questionFlag = "N";

						toggleText.setText(getResources().getString(R.string.sc00d_toggle_enable_question));
						toggleButtonLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								handler.postDelayed(new Runnable() {
									public void run() {
										try {
											final String msg = activity.getResources().getString(R.string.sc00d_toggle_enable_question_notice);
											PopupQuestion questionDialog = new PopupQuestion(activity, msg);
											questionDialog.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
												public void onClickButtonNo() {
													try {
														questionDialog.dismiss();
													} catch (Exception e) {
													}
												}
											});
											questionDialog.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
												public void onClickButtonYes() {
													sendQ1Request("Y");
												}
											});
											questionDialog.setCancelable(false);
											questionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
												@Override
												public void onCancel(DialogInterface dialog) {
												}
											});
											questionDialog.show();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, 50);
							}
						});
					}

					logBoxStatus(questionFlag);
					return;
				} else if (resultCode == 1 || resultCode == 2) {
					return;
				}
			} else if (requestCode == 10023) {
				// Once the key request has been sent, the waiting row replaces the request button
				// and a popup confirms it.
				if (resultCode == Activity.RESULT_OK) {
					try {
						TransBoxApplication.instance.reservedHookW();
					} catch (Exception e) {
					}

					try {
						waitingLayout.setVisibility(View.VISIBLE);
						keyRequestLayout.setVisibility(View.GONE);
						
						showPopupNoti(activity,getResources().getString(R.string.sc00d_data_key_request_sent),null);
					} catch (Exception e) {
						e.printStackTrace();
						showPopupNoti(activity,e,null);
					}
					return;
				} else if (resultCode == 1 || resultCode == 2) {
					return;
				}
			} else if (requestCode == 10031) {
				// 10031, 10032 and 10033 form the key request chain; each successful result hands
				// control to the next handler, which may send the next job.
				if (resultCode == Activity.RESULT_OK) {
					String jsonText = Worker.readResultFromIntent(data);
					Work0A0Result result = new Work0A0Result(jsonText);
					handlePublicKeyInfo(result);
					return;
				} else if (resultCode == 1 || resultCode == 2) {
					return;
				}
			} else if (requestCode == 10032) {
				if (resultCode == Activity.RESULT_OK) {
					String jsonText = Worker.readResultFromIntent(data);
					Work0A1Result result = new Work0A1Result(jsonText);
					handleKeyRequestList(result);
					return;
				} else if (resultCode == 1 || resultCode == 2) {
					return;
				}
			} else if (requestCode == 10033) {
				if (resultCode == Activity.RESULT_OK) {
					String jsonText = Worker.readResultFromIntent(data);
					Work0A2Result result = new Work0A2Result(jsonText);
					handleKeyRequestSent(result);
					return;
				} else if (resultCode == 1 || resultCode == 2) {
					return;
				}
			}

			// any other request or result is reported as a failed job
			String msg = activity.getResources().getString(R.string.sc00d_msg_job_fail);
			showPopupNoti(activity,msg,null);
		} catch (Exception e) {
			e.printStackTrace();
			showPopupNoti(activity,e,null);
		}
	}

//    클립보드에 복사하기
	private void copyToClipboard(Context ctx, String str) {
		// Below API 11 only the text ClipboardManager exists; newer versions store a plain text
		// ClipData labelled TransBox Code as the primary clip.
		if (Build.VERSION.SDK_INT < 11) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(str);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData.newPlainText("TransBox Code",str);
			clipboard.setPrimaryClip(clip);
		}
	}

	/**
	 * Copies a Work00PResult into fields and sets nearly every visibility on the screen. getF,
	 * getG, getK, getH, getO, getP and getQ are parsed as numbers, so a non-numeric value throws;
	 * the outer catch prints it and every step after that point, including the bottom layout,
	 * stays as it was.
	 */
	private void applyBoxInfo(Work00PResult finalResult) {
		try {
			lineMark = finalResult.getS();

			// Standard Content
			ownerName = finalResult.getE();
			String status = finalResult.getF();
			boxStatus = Integer.valueOf(status);
			String createdTime = finalResult.getG();
			long createdTimeLong = Long.valueOf(createdTime);
			String boxName = finalResult.getC();
			transBoxName = boxName;
			String boxCode = finalResult.getA();
			transBoxCode = boxCode;
			String enableUpdate = finalResult.getY0();
			// y0 is the box's open right as SC00W and SC00ECHAT read it too: "1" = this user may open it
			boolean updatable = "1".equals(enableUpdate);
			Integer.valueOf(finalResult.getK()).intValue();
			finalResult.getJ();
			String dataKeyRequestAllowed = finalResult.getI();
			// Boolean.valueOf gives true only for the text true in any case; null or anything else
			// gives false, which later selects the key request button.
			boolean isDataKeyRequestAllowed = Boolean.valueOf(dataKeyRequestAllowed).booleanValue();
			String boxOwnerInstallId = finalResult.getD();
			boolean detailDisplay = finalResult.getL();
			// sharedKey from getY() feeds every buildShareMessage call used for copying and
			// sharing.
			sharedKey = finalResult.getY();
			String detail2 = finalResult.getU();
			finalResult.getX1();
			finalResult.getX2();
			String detail3 = finalResult.getV();
			finalResult.getX3();
			String detail3Note = finalResult.getX4();
			finalResult.getX();
			String detail4 = finalResult.getW();
			String detail1 = finalResult.getT();
			String questType = finalResult.getR();
			String questExp = finalResult.getH();
			long questExpLong = Long.valueOf(questExp);
			String isApproved = finalResult.getM();
			String updateCount = finalResult.getO();
			long updateCountLong = Long.valueOf(updateCount);
			String sharedCount = finalResult.getP();
			long sharedCountLong = Long.valueOf(sharedCount);
			String sharedIdCount = finalResult.getQ();
			long sharedIdCountLong = Long.valueOf(sharedIdCount);
			String shareTitle = finalResult.getC();
			// shareText from getZ() is the text the alternate tab copies and shares.
			shareText = finalResult.getZ();
			String questionFlag = finalResult.getM();

			if (boxOwnerInstallId.equals(getTransBoxCore().getConfigData().getKeyC())) {
				isOwner = true;
			}

			// Image loading failures are printed and skipped, so the rest of the box still
			// renders.
			try {
				TransBoxUtil.loadBoxImageFromActivity(this,boxOwnerInstallId,ownerImage);

				ownerImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,SC00RActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("INTENT_EXTRA_KEY_INSTALL_SEQ", boxOwnerInstallId);
						startActivity(intent);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

			String statusText;
			// Status 2 gets the hot label and the dark background; every other value, including
			// -1, uses the new label and the light background.
			if (boxStatus == 2) {
				statusText = getResources().getString(R.string.sc00d_status_hot);
				standardContentLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.box_dark));
			}
			else {
				statusText = getResources().getString(R.string.sc00d_status_new);
				standardContentLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.box_background));
			}

			String formatUserText = replaceReservedMarkOnce(statusText,ownerName);
			TextView approvedUserText = (TextView)findViewById(R.id.sc00d_approved_user_text);
			utility.setHtmlText(approvedUserText,formatUserText);

			TextView lastUpdateText = (TextView)findViewById(R.id.sc00d_last_update_text);
			lastUpdateText.setText(getTransBoxCore().formatDateTime(createdTimeLong));

			// Tab Content
			if (isOwner) {
				TextView sharedText = (TextView)findViewById(R.id.sc00d_shared_text);
				String formatSharedText = getResources().getString(R.string.sc00d_share_text_prefix);
				// Time based types show the instant from getH() formatted by formatDateTime.
				// MANUAL, an unknown type or a null type show the manual text, and SOON shows its
				// own text.
				if (null != questType) {
					if (questType.equals("MANUAL")) {
						String dateString = getResources().getString(R.string.sc00d_share_type_manual);
						String formatText = replaceReservedMarkOnce(formatSharedText,dateString);
						utility.setHtmlText(sharedText,formatText);
					} else if (questType.equals("1YEAR")) {
						String dateString = getTransBoxCore().formatDateTime(questExpLong);
						String formatText = replaceReservedMarkOnce(formatSharedText,dateString);
						utility.setHtmlText(sharedText,formatText);
					} else if (questType.equals("1MONTH")) {
						String dateString = getTransBoxCore().formatDateTime(questExpLong);
						String formatText = replaceReservedMarkOnce(formatSharedText,dateString);
						utility.setHtmlText(sharedText,formatText);
					} else if (questType.equals("1WEEK")) {
						String dateString = getTransBoxCore().formatDateTime(questExpLong);
						String formatText = replaceReservedMarkOnce(formatSharedText,dateString);
						utility.setHtmlText(sharedText,formatText);
					} else if (questType.equals("1DAY")) {
						String dateString = getTransBoxCore().formatDateTime(questExpLong);
						String formatText = replaceReservedMarkOnce(formatSharedText,dateString);
						utility.setHtmlText(sharedText,formatText);
					} else if (questType.equals("1HOUR")) {
						String dateString = getTransBoxCore().formatDateTime(questExpLong);
						String formatText = replaceReservedMarkOnce(formatSharedText,dateString);
						utility.setHtmlText(sharedText,formatText);
					} else if (questType.equals("10MIN")) {
						String dateString = getTransBoxCore().formatDateTime(questExpLong);
						String formatText = replaceReservedMarkOnce(formatSharedText,dateString);
						utility.setHtmlText(sharedText,formatText);
					} else if (questType.equals("SOON")) {
						String dateString = getResources().getString(R.string.sc00d_share_type_soon);
						String formatText = replaceReservedMarkOnce(formatSharedText,dateString);
						utility.setHtmlText(sharedText,formatText);
					} else {
						String dateString = getResources().getString(R.string.sc00d_share_type_manual);
						String formatText = replaceReservedMarkOnce(formatSharedText,dateString);
						utility.setHtmlText(sharedText,formatText);
					}
				} else {
					String dateString = getResources().getString(R.string.sc00d_share_type_manual);
					String formatText = replaceReservedMarkOnce(formatSharedText,dateString);
					utility.setHtmlText(sharedText,formatText);
				}
			} else {
				TextView sharedText = (TextView)findViewById(R.id.sc00d_shared_text);
				sharedText.setVisibility(View.GONE);
			}

			if (isOwner) {
				TextView publicText = (TextView)findViewById(R.id.sc00d_public_text);

				// Only Y in getM() shows the public permission text; N, any other value and null
				// all show the private one.
				if (null != isApproved) {
					if (isApproved.equals("Y")) {
						String permissionSocial = getResources().getString(R.string.sc00d_permission_public);
						utility.setHtmlText(publicText,permissionSocial);
					} else if (isApproved.equals("N")) {
						String permissionPrivate = getResources().getString(R.string.sc00d_permission_private);
						utility.setHtmlText(publicText,permissionPrivate);
					} else {
						String permissionPrivate = getResources().getString(R.string.sc00d_permission_private);
						utility.setHtmlText(publicText,permissionPrivate);
					}
				} else {
					String permissionPrivate = getResources().getString(R.string.sc00d_permission_private);
					utility.setHtmlText(publicText,permissionPrivate);
				}
			} else {
				TextView publicText = (TextView)findViewById(R.id.sc00d_public_text);
				publicText.setVisibility(View.GONE);
			}

			// The alternate tab needs an owner, three positive counts and a non-empty title and
			// share text. When present it becomes the selected tab, so useShareText starts true;
			// the install image opens SC00RActivity with the parsed getQ() count as install seq,
			// for example 42 becomes the string 42.
			if (isOwner && updateCountLong > 0 && sharedCountLong > 0 && sharedIdCountLong > 0 && shareTitle != null && !shareTitle.equals("") && shareText != null && !shareText.equals("")) {
				ImageView alternateInstallImage = (ImageView)findViewById(R.id.sc00d_alternate_install_image);
				alternateInstallImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,SC00RActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("INTENT_EXTRA_KEY_INSTALL_SEQ", String.valueOf(sharedIdCountLong));
						startActivity(intent);
					}
				});

				try {
					TransBoxUtil.loadBoxImageFromActivity(this, String.valueOf(sharedIdCountLong), alternateInstallImage);
				} catch (Exception e) {
				}

				TextView alternateTitleText = (TextView)findViewById(R.id.sc00d_alternate_title_text);
				alternateTitleText.setText(shareTitle);

				TextView alternateShareText = (TextView)findViewById(R.id.sc00d_alternate_share_text);
				alternateShareText.setText(shareText);

				if (boxStatus == 2) {
					alternateContentLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.box_dark));
				}
				else {
					alternateContentLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.box_background));
				}

				tabHeaderText.setVisibility(View.VISIBLE);
				alternateTabText.setVisibility(View.VISIBLE);

				useShareText = true;

				standardTabText.setTextColor(ContextCompat.getColor(activity, R.color.box_background));
				alternateTabText.setTextColor(ContextCompat.getColor(activity, R.color.box_dark));

				standardContentLayout.setVisibility(View.GONE);
				alternateContentLayout.setVisibility(View.VISIBLE);

				tabTitleText.setText(R.string.sc00d_copy_to_clipboard_text_2);
			}

			if (null != boxName && !boxName.equals("")) {
				descriptionText.setText(boxName);
			} else {
				descriptionText.setVisibility(View.GONE);
			}

			String insertDotText;
			// Codes of 25 or more characters are split over two lines, with the character at index
			// 23 replaced by the line break: a 30 character code shows characters 0 to 22, a
			// newline, then 24 to 29. Shorter codes and null are shown as they are.
			if (null != boxCode && boxCode.length() >= 25) {
				String tmpText1 = boxCode.substring(0,23);
				String tmpText2 = boxCode.substring(24,boxCode.length());
				insertDotText = tmpText1 + "\n" + tmpText2;
			} else {
				insertDotText = boxCode;
			}

			transBoxCodeText.setText(insertDotText);
			
			if (1 == boxStatus) {
				// BOX STATUS CHECK HAS PRIORITY
				ownerActionLayout.setVisibility(View.VISIBLE);
				waitingLayout.setVisibility(View.GONE);
				keyRequestLayout.setVisibility(View.GONE);
			} else if (updatable) {
				ownerActionLayout.setVisibility(View.VISIBLE);
				waitingLayout.setVisibility(View.GONE);
				keyRequestLayout.setVisibility(View.GONE);
			} else {
				// With neither status 1 nor the y0 right, isDataKeyRequestAllowed picks between
				// the waiting row and the key request button; setupKeyRequestClick is installed
				// only in the latter case.
				ownerActionLayout.setVisibility(View.GONE);
				if (isDataKeyRequestAllowed) {
					waitingLayout.setVisibility(View.VISIBLE);
					keyRequestLayout.setVisibility(View.GONE);
				} else {
					waitingLayout.setVisibility(View.GONE);
					setupKeyRequestClick();
					keyRequestLayout.setVisibility(View.VISIBLE);
				}
			}
			
			// getL() decides whether the data key request block shows; inside it each detail line
			// is hidden when its value is empty. The third line needs both getX4() and getV() and
			// joins them as note then value, so A and B give A / B.
			if (detailDisplay) {
                if (null != detail1 && !detail1.equals("")) {
                	String replacedText = replaceReservedMarkOnce(R.string.sc00d_data_key_request_line_1,detail1);
                	
                	utility.setHtmlText(firstDetailText,replacedText);
                } else {
                	firstDetailText.setText("");
                	firstDetailText.setVisibility(View.GONE);
                }

                if (null != detail2 && !detail2.equals("")) {
                	String replacedText = replaceReservedMarkOnce(R.string.sc00d_data_key_request_line_2add,detail2);
                	
                	utility.setHtmlText(secondDetailText,replacedText);
                } else {
                	secondDetailText.setText("");
                	secondDetailText.setVisibility(View.GONE);
                }

                if (null != detail3Note && null != detail3 && !detail3Note.equals("") && !detail3.equals("")) {
                    String detailsText = detail3Note + " / " + detail3;
                	String replacedText = replaceReservedMarkOnce(R.string.sc00d_data_key_request_line_3,detailsText);
                	
                	utility.setHtmlText(thirdDetailText,replacedText);
                } else {
                	thirdDetailText.setText("");
                	thirdDetailText.setVisibility(View.GONE);
                }

				if (null != detail4 && !detail4.equals("")) {
					String replacedText = replaceReservedMarkOnce(R.string.sc00d_data_key_request_line_4add,detail4);

					utility.setHtmlText(fourthDetailText,replacedText);
				} else {
					fourthDetailText.setText("");
					fourthDetailText.setVisibility(View.GONE);
				}
				
                dataKeyRequestLayout.setVisibility(View.VISIBLE);
                dataKeyRequestContainer.setVisibility(View.VISIBLE);
			} else {
				firstDetailText.setText("");
                secondDetailText.setText("");
                thirdDetailText.setText("");
                dataKeyRequestLayout.setVisibility(View.GONE);
                dataKeyRequestContainer.setVisibility(View.GONE);
			}

			// Owners get the question toggle. With flag Y the approved badge shows and the button
			// offers to turn it off by sending N; otherwise it offers to turn it on with Y. Each
			// choice waits for PopupQuestion confirmation, and the result returns under 10069.
			if (isOwner) {
				if (null != questionFlag && questionFlag.equals("Y")) {
					approvedText.setVisibility(View.VISIBLE);

					toggleText.setText(getResources().getString(R.string.sc00d_toggle_disable_question));
					toggleButtonLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							handler.postDelayed(new Runnable() {
								public void run() {
									try {
										final String msg = activity.getResources().getString(R.string.sc00d_toggle_disable_question_notice);
										PopupQuestion questionDialog = new PopupQuestion(activity, msg);
										questionDialog.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
											public void onClickButtonNo() {
												try {
													questionDialog.dismiss();
												} catch (Exception e) {
												}
											}
										});
										questionDialog.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
											public void onClickButtonYes() {
												sendQ1Request("N");
											}
										});
										questionDialog.setCancelable(false);
										questionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(DialogInterface dialog) {
											}
										});
										questionDialog.show();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, 50);
						}
					});
				} else {
					approvedText.setVisibility(View.GONE);

					toggleText.setText(getResources().getString(R.string.sc00d_toggle_enable_question));
					toggleButtonLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							handler.postDelayed(new Runnable() {
								public void run() {
									try {
										final String msg = activity.getResources().getString(R.string.sc00d_toggle_enable_question_notice);
										PopupQuestion questionDialog = new PopupQuestion(activity, msg);
										questionDialog.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
											public void onClickButtonNo() {
												try {
													questionDialog.dismiss();
												} catch (Exception e) {
												}
											}
										});
										questionDialog.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
											public void onClickButtonYes() {
												sendQ1Request("Y");
											}
										});
										questionDialog.setCancelable(false);
										questionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(DialogInterface dialog) {
											}
										});
										questionDialog.show();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, 50);
						}
					});
				}

				toggleContainer.setVisibility(View.VISIBLE);
				toggleButtonLayout.setVisibility(View.VISIBLE);
			} else {
				approvedText.setVisibility(View.GONE);
				toggleContainer.setVisibility(View.GONE);
				toggleButtonLayout.setVisibility(View.GONE);
			}

			if (isOwner) {
				moreButton.setVisibility(View.VISIBLE);
			} else {
				moreButton.setVisibility(View.INVISIBLE);
			}

			// Reached only if no step above threw, so a visible bottom layout means the whole
			// result was applied.
			bottomLayout.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the system chooser with plain text, calling lockShow on the EasyBox first and ignoring
	 * failures. Owners share shareText on the alternate tab or the built message otherwise; for
	 * non-owners the message stays empty, so the chooser opens with empty text.
	 */
	private void shareTransBoxCode() {

		String shareMessage = "";

		try {
			getTransBoxApplicationContext().getEasyBox().lockShow();
		} catch (Exception e) {
		}

		if (isOwner) {
			try {
				TransBoxApplication.instance.reservedHookW();
			} catch (Exception e) {
			}

			if (useShareText) {
				shareMessage = shareText;
			} else {
				shareMessage = TransBoxUtil.buildShareMessage(transBoxName, transBoxCode, sharedKey, activity, null);
			}
		}

		ShareCompat.IntentBuilder.from(this).setText(shareMessage).setType("text/plain").setChooserTitle("TransBox").startChooser();
	}

	/**
	 * Sends the Work00M job for the current code under request code 10016; its success branch in
	 * onActivityResult records the delete and closes the screen.
	 */
	private void sendWork00MRequest() {
		Work00MWorkerParam workerParam = new Work00MWorkerParam();
		workerParam.transBoxCode = transBoxCode;

		doTransBoxWork(10016,workerParam);
	}

	/**
	 * Passes the current code and this screen's tag to TransBoxUtil.insertMyBoxDelete; called just
	 * before this screen finishes after a delete or after SC00E returns 99.
	 */
	private void recordBoxView() {
		TransBoxUtil.insertMyBoxDelete(activity,transBoxCode,"SC00DActivity");
	}

	/**
	 * Shows a non-cancelable question naming the requester; No only dismisses, Yes starts the key
	 * request chain through requestDataKey. The seq parameter shadows the field, so the value
	 * captured when the click listener was built is sent.
	 */
	private void confirmDataKeyRequest(String profileName, String dataKeyRequestSeq) {
		String confirmMessage = replaceReservedMarkOnce(R.string.sc00d_data_key_request_confirm, profileName);
		PopupQuestion questionDialog = new PopupQuestion(activity,confirmMessage);
		questionDialog.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
			public void onClickButtonNo() {
				try {
					questionDialog.dismiss();
				} catch (Exception e) {
				}}
		});
		questionDialog.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
			public void onClickButtonYes() {
				requestDataKey(dataKeyRequestSeq);
			}
		});
		questionDialog.setCancelable(false);
		questionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {}
		});
		questionDialog.show();
	}

	private void requestDataKey(String dataKeyRequestSeq) {
		sendKeyRequest(dataKeyRequestSeq);
	}
	
	/**
	 * First step of the chain: Work0A1 under 10032 lists the pending requesters for this box and
	 * request seq.
	 */
	private void sendKeyRequest(String dataKeyRequestSeq) {
		Work0A1WorkerParam workerParam = new Work0A1WorkerParam();
		workerParam.transBoxCode = transBoxCode;
		workerParam.dataKeyRequestSeq = dataKeyRequestSeq;
		doTransBoxWork(10032, workerParam);
	}
	
	/**
	 * Appends the requesters to the queue, then fetches the public key if it is still null, or
	 * else sends the next request directly. An empty list still runs that step, and
	 * requestNextKeyRequest then reports everything sent. Afterwards a MYBOX_UPDATE broadcast with
	 * keyRequestCount 1 and MINER goes to the allmybox receiver action.
	 */
	private void handleKeyRequestList(Work0A1Result result) throws Exception {
		try {
			List<Work0A1Result.DataKeyRequesterPublicKeyInfo> pendingRequestList = result.toKeyRequesters();

			pendingKeyRequests.addAll(pendingRequestList);

			// Start processing the first request
			if (publicKeyInfo == null) {
				requestPublicKeyInfo();
			} else {
				requestNextKeyRequest();
			}

			// notify the box list of the key request update
			ObjParcelable objParcelable = new ObjParcelable();
			objParcelable.action = "MYBOX_UPDATE_KEY_REQUEST";
			objParcelable.boxCode = transBoxCode;
			objParcelable.keyRequestCount = "1";
			objParcelable.plusMiner = "MINER";

			Bundle bundle = new Bundle();
			bundle.putParcelable("KEY_PARCELABLE_PARAM",objParcelable);

			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.zalriza.dkp.al.android.each.receiver.allmybox");
			broadcastIntent.putExtra("Type","MYBOX_UPDATE");
			broadcastIntent.putExtra("KEY_BUNDLE_PARAM",bundle);

			activity.sendBroadcast(broadcastIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Work0A0 under 10031; its result stores publicKeyInfo and resumes the queue.
	 */
	private void requestPublicKeyInfo() {
		Work0A0WorkerParam workerParam = new Work0A0WorkerParam();
		workerParam.transBoxCode = transBoxCode;
		doTransBoxWork(10031, workerParam);
	}
	
	/**
	 * Stores getValue() as publicKeyInfo, which stays set for the life of the screen, so later
	 * batches skip this fetch.
	 */
	private void handlePublicKeyInfo(Work0A0Result result) throws Exception {
		try {
			publicKeyInfo = result.getValue();
			// Start processing the first request
			requestNextKeyRequest();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends exactly one queued request per call; the 10033 result calls back here, so requests go
	 * out one after another. When the queue is empty the user is told all were sent and the
	 * request block is hidden.
	 */
	private void requestNextKeyRequest() {
		try {
			if (pendingKeyRequests.size() == 0) {
				showPopupNoti(activity, getResources().getString(R.string.sc00d_data_key_request_all_sent), null);
				dataKeyRequestLayout.setVisibility(View.GONE);
                dataKeyRequestContainer.setVisibility(View.GONE);
			} else {
				// Get next request from the list
				Work0A1Result.DataKeyRequesterPublicKeyInfo requestInfo = pendingKeyRequests.remove(0);

				String encryptDataKey = requestInfo.expiresAt;
				String requesterPublicKeyInfo = requestInfo.publicKey;
				String aesDataKeyEncryptKey = requestInfo.createdAt;
				String aesDataKeyEncryptKeySeq = requestInfo.keyType;
				String encryptDataKeySeq = requestInfo.identifier;

				Work0A2WorkerParam workerParam = new Work0A2WorkerParam();
				workerParam.encryptDataKeySeq = encryptDataKeySeq;
				workerParam.publicKeyInfo = publicKeyInfo;
				workerParam.encryptDataKey = encryptDataKey;
				workerParam.aesDataKeyEncryptKeySeq = aesDataKeyEncryptKeySeq;
				workerParam.requesterPublicKeyInfo = requesterPublicKeyInfo;
				doTransBoxWork(10033, workerParam);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The Work0A2Result content is not read; a success only advances the queue.
	 */
	private void handleKeyRequestSent(Work0A2Result result) throws Exception {
		try {
			// Process the next request in the list
			requestNextKeyRequest();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores a new receiver in the field on each call. It hides the request block only when the
	 * broadcast's dataKeyRequestSeq equals this screen's seq, so acceptances for other requests
	 * are ignored and a null field seq never matches.
	 */
	private void registerDataKeyAcceptedReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zalriza.dkp.al.android.SC00GActivity.ACTION_DATA_KEY_REQUEST_ACCEPTED");

		dataKeyAcceptedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.zalriza.dkp.al.android.SC00GActivity.ACTION_DATA_KEY_REQUEST_ACCEPTED".equals(intent.getAction())) {
					String acceptedRequestSeq = intent.getStringExtra("dataKeyRequestSeq");
					
					if (dataKeyRequestSeq != null && dataKeyRequestSeq.equals(acceptedRequestSeq)) {
						// Hide data key request layout if the request is accepted
						dataKeyRequestLayout.setVisibility(View.GONE);
						dataKeyRequestContainer.setVisibility(View.GONE);
					}
				}
			}
		};

		registerAppReceiver(dataKeyAcceptedReceiver, filter);
	}

	/**
	 * From API 33 on, the receiver is registered as not exported, so broadcasts from other apps do
	 * not reach it; older versions use the plain overload.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	
	/**
	 * Clearing the field after unregistering makes a second call a no-op.
	 */
	private void unregisterDataKeyAcceptedReceiver() {
		if (dataKeyAcceptedReceiver != null) {
			try {
				unregisterReceiver(dataKeyAcceptedReceiver);
			} catch (Exception e) {
			}
			dataKeyAcceptedReceiver = null;
		}
	}

	/**
	 * EasyBox unlockShow and skipNextShow run first for every request code, with errors ignored.
	 * For the storage code, a granted permission opens SC00EActivity under 9999, exactly as the
	 * owner action click would.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,String permissions[],int[] grantResults) {
		try {
			getTransBoxApplicationContext().getEasyBox().unlockShow();
		} catch (Exception e) {
		}
		
		try {
			getTransBoxApplicationContext().getEasyBox().skipNextShow();
		} catch (Exception e) {
		}

		if (PERMISSIONS_TYPE_WRITE_EXTERNAL_STORAGE == requestCode) {

			boolean checkWriteStorage = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

			if (checkWriteStorage) {
				// check done
				Intent intent = new Intent(activity,SC00EActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", transBoxCode);
				startActivityForResult(intent,9999);
			} else {
				// For a denied storage permission, a rationale case, or a refusal while
				// mShouldShow is true, asks for the rationale popup; a refusal with mShouldShow
				// false counts as permanent and leads to isShowGotoPermissionNotFinish. The
				// rationale popup wins when both apply.
				boolean needRationale = false;
				boolean hasPermRefuse = false;
				
				for (String singlePermission : permissions) {
					if (singlePermission != null) {
						if (singlePermission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							if (ActivityCompat.shouldShowRequestPermissionRationale(this,singlePermission)) {
							} else {
								if (ActivityCompat.checkSelfPermission(this,singlePermission) == PackageManager.PERMISSION_GRANTED) {
									continue;
								} else {
									if (mShouldShow) {
									} else {
										hasPermRefuse = true;
										continue;
									}
								}
							}
							
							needRationale = true;
						}
					}
				}

				if (needRationale) {
					String msg = getResources().getString(R.string.permission_toast_rationale);
					showPopupNoti(this,msg,new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
						}
					});
				} else if (hasPermRefuse) {
					String msg = getResources().getString(R.string.permission_toast_refusal);
					isShowGotoPermissionNotFinish(msg);
				}
			}
		} else {
			super.onRequestPermissionsResult(requestCode,permissions,grantResults);
		}
	}

	/**
	 * Installed only when the user has no open right and key requests are not yet allowed. The
	 * popup shows the no-data-key message with the owner name and lineMark; its answers opi, eco,
	 * profile name and thumb URL go into Work00S under 10023, whose success swaps in the waiting
	 * row.
	 */
	private void setupKeyRequestClick() {
		keyRequestLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String msg = activity.getResources().getString(R.string.sc00d_no_data_key_msg);
				final String disguiseMsg = replaceReservedMarkOnce(msg,ownerName);

				PopupKeyRequestQuestion questionDialog = new PopupKeyRequestQuestion(activity,disguiseMsg,lineMark);
				questionDialog.setNoListener(new PopupKeyRequestQuestion.OnClickListenerButtonNo() {
					public void onDeclined() {
					try {
						questionDialog.dismiss();
					} catch (Exception e) {
					}}
				});
				questionDialog.setYesListener(new PopupKeyRequestQuestion.OnClickListenerButtonYes() {
					public void onAnswered(String opi,String eco,String profileName,String requestThumbUrl) {
						Work00SWorkerParam workerParam = new Work00SWorkerParam();
						workerParam.transBoxCode = transBoxCode;
						
						workerParam.requestThumbUrl = requestThumbUrl;
						workerParam.eco = eco;
						workerParam.opi = opi;
						workerParam.profileName = profileName;
						
						doTransBoxWork(10023,workerParam);
					}
				});
				questionDialog.setCancelable(false);
				questionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
				questionDialog.show();
			}});
	}

	/**
	 * questionFlag is Y to turn the question on and N to turn it off; the 10069 result updates the
	 * badge and rewires the toggle.
	 */
	private void sendQ1Request(String questionFlag) {
		Work0Q1WorkerParam workerParam = new Work0Q1WorkerParam();
		workerParam.transBoxCode = transBoxCode;
		workerParam.questionFlag = questionFlag;
		workerParam.deviceId = deviceId;
		workerParam.languageCode = languageCode;

		doTransBoxWork(10069,workerParam);
	}

	/**
	 * Passes the new flag and this screen's tag to TransBoxUtil.insertMyBoxUpdatePublicShare after
	 * a successful toggle.
	 */
	private void logBoxStatus(String questionFlag) {
		TransBoxUtil.insertMyBoxUpdatePublicShare(activity,transBoxCode,questionFlag,"SC00DActivity");
	}

	/**
	 * Empty, so queue info delivered here changes nothing on this screen.
	 */
	public void onQueueInfo(QueThreadInfoObj queThreadInfo) {}
	

}
