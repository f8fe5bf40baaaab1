/*
 * Builds a settings screen where each row opens another screen, and three on/off buttons (push,
 * chat alarm and pin lock) follow application state. At creation it reads application flags to
 * pick the starting icons and to decide which chat and mode-change rows show. It then posts the
 * main work request 100 ms later. Server-backed toggles go out through doTransBoxWork with a
 * numeric request code, and onActivityResult sends each returned code to an apply method that
 * parses the result text and changes the stored flag and icon only on success. onResume refreshes
 * the profile header and shortcut rows every time the screen returns to the front.
 */
package com.zalriza.dkp.al.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.zalriza.dkp.al.android.chat.core.ChatManager;
import com.zalriza.dkp.al.android.chat.utils.StringUtils;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.picload.PictureLoader;
import com.zalriza.dkp.al.android.common.popup.PopupQuestion;
import com.zalriza.dkp.al.android.common.processdlg.Progress;
import com.zalriza.dkp.al.android.common.push.FCMMessaging;
import com.zalriza.dkp.al.android.common.quethread.QueThread;
import com.zalriza.dkp.al.android.common.quethread.QueThreadInfoObj;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.service.ShortCutMenuService;
import com.zalriza.dkp.al.android.service.TransBoxAccessibilityService;
import com.zalriza.dkp.al.android.transboxwork.Work00VWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0125WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0AAWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0ABWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0ACWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Worker;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.work.TransBoxProfile;
import com.zalriza.dkp.al.android.work.result.Work00VResult;
import com.zalriza.dkp.al.android.work.result.Work0125Result;
import com.zalriza.dkp.al.android.work.result.Work0AAResult;
import com.zalriza.dkp.al.android.work.result.Work0ABResult;
import com.zalriza.dkp.al.android.work.result.Work0ACResult;
import com.zalriza.dkp.al.android.x.X000Activity;

public class SC00HActivity extends BasicAppCompatActivity
{

	/**
	 * Held so the anonymous listeners below can use the activity as a Context without writing
	 * SC00HActivity.this.
	 */
	private Activity activity = this;

	private Utility utility = null;

	// 통신 쓰레드...
	private QueThread queThread = null;

	/**
	 * Created while the activity is constructed on the main thread, so every Runnable posted to it
	 * runs on the UI thread.
	 */
	private Handler handler = new Handler();

	// IA Cal
	private RelativeLayout sc00iMenuLayout = null;

	// Push
	private ImageButton pushButton;

	// Push
	private ImageButton alarmButton;

	// 채팅 on/off 버튼
	private LinearLayout chatContainer;
	private RelativeLayout chatLayout;


	// SC00P Cal
	private RelativeLayout sc00pMenuLayout = null;

	// Shorcut-on
	private RelativeLayout shortcutLayout = null;

	// Shorcut-on
	private LinearLayout shortcutStatusLayout = null;

	// Shorcut status
	private TextView shortcutStatusText = null;

	// Main
	private ImageButton mainToggleButton;

	private RelativeLayout sc029Layout = null;
	private LinearLayout extraLayout = null;

	// 대기화면 상태표시
	private LinearLayout resultLayout;

	// 진행상태...
	private Progress progress;

	/**
	 * Read once in onCreate from the application; it decides whether a mode-change click shows the
	 * notice popup first or opens X000Activity directly.
	 */
	private boolean showConfirmFlag = false;

	// Box Image Loader...
	private PictureLoader pictureLoader;

	// Progress 취소시 잠시 후 Progress 를 닫는다.
	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
	{
		@Override
		public void onCancel(DialogInterface dialog)
		{
			// Dismissal is posted 100 ms later rather than done inside the cancel callback.
			// dismissProgress then hops to the UI thread, so a failure is printed rather than
			// thrown.
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						dismissProgress();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}, 100);
		}
	};

	// 마지막 00V 작업 결과...
	private Work00VResult workResult = null;

	/**
	 * Binds every view and listener first, then posts loadInitialData 100 ms later, so the first
	 * server request starts after onCreate has returned.
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_sc00h );

		utility = new Utility(activity);

		// Stopped in onDestroy, which ties the worker queue's lifetime to this activity.
		queThread = new QueThread(activity, activity.getApplicationContext());

		// Image Loader...
		pictureLoader = new PictureLoader(activity, "transbox/image/cacheimg", "CACHE_AND_INTERNET", "FRAG", "CACHE", "NO_HEIGHT_CONTROL","HUMAN");

		// Version
		TextView versionText = (TextView) activity.findViewById(R.id.id_sc00h_version_text);
		versionText.setText(TransBoxUtil.getAppVersionName(activity));

		// Title
		TextView titleText = (TextView) findViewById(R.id.id_sc00a_title_text);
		titleText.setText( getResources().getString( R.string.s_sc00h_title_text ) );

		// Close 버튼...
		ImageButton closeButton = (ImageButton) activity.findViewById(R.id.id_sc00h_close_button);
		closeButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// 현재 화면 종료...
				finish();
			}
		} );

		// 모드전환 공지 팝업 표시 여부
		showConfirmFlag = ((TransBoxApplication) getApplicationContext()).getModeChangeFirst();

		// The status area stays hidden until applyMainResult reaches its last step and makes it
		// visible.
		resultLayout = (LinearLayout) activity.findViewById(R.id.id_sc00h_result_layout);
		resultLayout.setVisibility(View.GONE);

		// IA Cal Menu...
		sc00iMenuLayout = (RelativeLayout) activity.findViewById( R.id.id_sc00h_sc00i_layout );

		sc00iMenuLayout.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Open Activity...
				Intent intent = new Intent(activity, SC00IActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		} );



		sc029Layout = (RelativeLayout) activity.findViewById(R.id.id_sc00h_sc029_layout);
		// Hidden by default; applyMainResult reveals this row and extraLayout only when the
		// result's working value is exactly "N".
		sc029Layout.setVisibility(View.GONE);

		sc029Layout.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Open Activity...
				Intent intent = new Intent(activity, SC029Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// Unlike the other rows, this one also finishes the current screen after launching
				// SC029Activity.
				finish();
			}
		} );

		extraLayout = (LinearLayout) activity.findViewById(R.id.id_sc00h_sc002_extra_layout);
		extraLayout.setVisibility(View.GONE);



		sc00pMenuLayout = (RelativeLayout) activity.findViewById( R.id.id_sc00h_sc00p_layout );

		sc00pMenuLayout.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Open Activity...
				Intent intent = new Intent(activity, SC00PActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		} );

		// Short-cut off
		shortcutLayout = (RelativeLayout) activity.findViewById( R.id.id_sc00h_shortcut_layout );
		// Both shortcut rows start hidden; updateShortcutStatus, run from onResume, makes them
		// visible and decides whether the row is clickable.
		shortcutLayout.setVisibility( View.GONE );

		// Shortcut-config
		shortcutStatusLayout = (LinearLayout) activity.findViewById(R.id.id_sc00h_shortcut_status_layout);
		shortcutStatusLayout.setVisibility(View.GONE);

		// Shortcut-status
		shortcutStatusText = (TextView) activity.findViewById(R.id.id_sc00h_shortcut_status_text);

		// Push
		pushButton = (ImageButton) activity.findViewById(R.id.id_sc00h_push_toggle_button);
		pushButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The tag, not the drawable, carries the current state; setPushIconOn and
				// setPushIconOff keep it as "on" or "off".
				String tag = (String) v.getTag();
				SC00HActivity.this.onPushToggleClick(tag);
			}
		});

		// 아이콘 셋팅...
		TransBoxApplication app = getTransBoxApplicationContext();
		// The starting icon comes from the stored push preference; afterwards it changes only
		// through the success paths of applyPushEnableResult, applyPushDisableResult and
		// applyPushRefreshResult.
		if (app.isReceivePush())
		{
			// ON
			setPushIconOn();
		}
		else
		{
			// OFF
			setPushIconOff();
		}

		chatLayout = (RelativeLayout) activity.findViewById(R.id.id_sc00h_chat_layout);
		chatContainer = (LinearLayout) activity.findViewById(R.id.id_sc00h_push_container);

		// Chat rows show only when both chat flags equal "Y", a Firebase user is signed in and the
		// chat app id is valid. The flag getters are compared outside the try, so only exceptions
		// from the Firebase check land in the catch that hides the rows.
		if (getTransBoxApplicationContext().getIsChatStart().
				equals("Y") &&
				getTransBoxApplicationContext().getIsChatReady().
						equals("Y")
		) {
			try {
				// 채팅 로그인 여부 체크...
				FirebaseAuth authInstance = FirebaseAuth.getInstance();
				FirebaseUser curUser = authInstance.getCurrentUser();
				String appId = ChatManager.Configuration.appId;
				// 로그인된 사용자 인경우에만 화면을 보여준다.
				if (curUser != null && StringUtils.isValid(appId))
				{
					chatLayout.setVisibility(View.VISIBLE);
					chatContainer.setVisibility(View.VISIBLE);
				}
				else
				{
					chatLayout.setVisibility(View.GONE);
					chatContainer.setVisibility(View.GONE);
				}
			}
			catch (Exception e)
			{
				// 채팅 버튼 비활성화...
				chatLayout.setVisibility(View.GONE);
				chatContainer.setVisibility(View.GONE);
			}
		}
		else
		{
			// 채팅 버튼 비활성화...
			chatLayout.setVisibility(View.GONE);
			chatContainer.setVisibility(View.GONE);
		}

		// The alarm toggle follows the same pattern as push: its starting icon comes from
		// isReceivePushChat and later changes only through applyAlarmResult.
		alarmButton = (ImageButton) activity.findViewById(R.id.id_sc00h_push_alarm_toggle_button);
		alarmButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String tag = (String) v.getTag();
				SC00HActivity.this.onAlarmToggleClick(tag);
			}
		});

		// 아이콘 셋팅...
		if (app.isReceivePushChat())
		{
			// ON
			setAlarmIconOn();
		}
		else
		{
			// OFF
			setAlarmIconOff();
		}

		// The pin-lock toggle works locally with no server call: onMainToggleClick flips the
		// application setting and the icon at once.
		mainToggleButton = (ImageButton) activity.findViewById(R.id.id_sc00h_main_toggle_button);
		mainToggleButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String tag = (String) v.getTag();
				SC00HActivity.this.onMainToggleClick(tag);
			}
		});

		// 아이콘 셋팅...
		if (getTransBoxApplicationContext().isPinLockOn())
		{
			// ON
			setMainIconOn();
		}
		else
		{
			// OFF
			setMainIconOff();
		}

		// 박스...
		RelativeLayout boxLayout = (RelativeLayout) activity.findViewById(R.id.id_sc00h_box_layout);
		boxLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 뱃지 아이콘 숨김...
				ImageView imageView = (ImageView) activity.findViewById(R.id.id_sc00h_profile_icon_badge_icon);
				// The badge is hidden before SC00KActivity opens; only applyMainResult sets it
				// again.
				imageView.setVisibility(View.GONE);

				// Open Activity...
				Intent intent = new Intent(activity, SC00KActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		// 상용약관 조회/변경...
		RelativeLayout clauseLayout = (RelativeLayout) activity.findViewById(R.id.id_sc00h_clause_layout);
		clauseLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 보안 약관 처리
				openSc005Activity();
			}
		});

		// 파일 삭제 처리...
		RelativeLayout clearFileLayout = (RelativeLayout) activity.findViewById(R.id.id_sc00h_clear_file_layout);
		clearFileLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(activity, SC008Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// SetItem tells SC008Activity which item to clear. This row sends 1, the picture
				// row sends 0 and the microphone row sends 2.
				intent.putExtra("SetItem",1);
				startActivity(intent);
			}
		});

		// 사진 삭제 처리...
		RelativeLayout clearPicLayout = (RelativeLayout) activity.findViewById(R.id.id_sc00h_clear_pic_layout);
		clearPicLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(activity, SC008Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("SetItem",0);
				startActivity(intent);
			}
		});

		// 음성인식 Remove...
		RelativeLayout clearMicLayout = (RelativeLayout) activity.findViewById(R.id.id_sc00h_clear_mic_layout);
		clearMicLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(activity, SC008Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("SetItem",2);
				startActivity(intent);
			}
		});

		// 개인정보 확인...
		RelativeLayout privateLayout = (RelativeLayout) activity.findViewById(R.id.id_sc00h_private_layout);
		privateLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 개인정보 확인/변경
				Intent intent = new Intent(activity, SC00MActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		// 이용권 충전/조회...
		RelativeLayout usageCheckLayout = (RelativeLayout) activity.findViewById(R.id.id_sc00h_usage_check_layout);
		usageCheckLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 유저별 이용권 확인
				Intent intent = new Intent(activity, SC00NActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try
				{
					// workResult stays null until the 10026 result arrives. A click before then
					// throws inside the try, so SC00NActivity opens without this extra.
					intent.putExtra("INTENT_EXTRA_KEY_Work00VResult", workResult.getF());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				startActivity(intent);
			}
		});

		// 안전백업
		RelativeLayout safebackupLayout = (RelativeLayout) activity.findViewById(R.id.id_sc00h_safe_backup_layout);
		safebackupLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(activity, SC00OActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		// 모드전환
		RelativeLayout modeChangeLayout = (RelativeLayout) activity.findViewById(R.id.id_sc00h_mode_change_layout);
		// The same row gets different text and click actions in the two branches below. In PC
		// mobile mode it becomes a logout entry with the notice label hidden; otherwise it opens
		// mode switching.
		LinearLayout modeChangeContainer = (LinearLayout) activity.findViewById(R.id.id_sc00h_mode_layout_chage_text_layout);
		TextView modeNotiLabel = (TextView) activity.findViewById(R.id.id_sc00h_mode_noti_label);
		TextView modeText = (TextView) activity.findViewById(R.id.id_sc00h_mode_change_text);

		// PC Mobile Mode...
		if (getTransBoxApplicationContext().isPcMobile())
		{
			// Change Logout...
			modeText.setText( activity.getResources().getString(R.string.s_sc00h_mode_name_927) );
			modeNotiLabel.setVisibility( View.GONE );

			// Click Action Change...
			modeChangeLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Logout...
					confirmLogout();
				}
			});
		}
		else
		{
			modeText.setText( activity.getResources().getString(R.string.s_sc00h_mode_name) );
			modeNotiLabel.setVisibility( View.VISIBLE );

			// 모드전환
			modeChangeLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// 공지 팝업 확인후 안보기 처리...
					((TransBoxApplication) activity.getApplicationContext()).savePrefString("MODENOTI", "YES");

					// MODENOTI is saved as "YES" on every click, before this check.
					// showConfirmFlag itself is not updated, so the choice stays as it was read in
					// onCreate.
					if (showConfirmFlag)
					{
						// 공지 팝업을 띄운다.,
						showConfirmPopup();
					}
					else
					{
						// Open Activity...
						openX000Activity();
					}
				}
			});
		}

		// Only outside PC mobile mode, the notice label text is replaced when the SIM country code
		// equals TransBoxApplication.extraLabel. Any exception leaves the default text in place.
		if (getTransBoxApplicationContext().isPcMobile() == false)
		{
			try
			{
				String mSimCountryCode = utility.getSimCountryCode();
				if(mSimCountryCode!=null && mSimCountryCode.equals(TransBoxApplication.extraLabel)) {
					modeNotiLabel.setText(getResources().getString(R.string.s_sc00h_mode_noti_label_kor));
				}
			}
			catch (Exception e)
			{

			}
		}

		// SC00Z...
		RelativeLayout bannersLayout = (RelativeLayout) activity.findViewById(R.id.id_sc00h_usage_banners_layout);
		bannersLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(activity, SC00ZActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		// 화면 바인딩...
		handler.postDelayed( new Runnable()
		{
			@Override
			public void run()
			{
				// Exceptions from starting the request are printed instead of escaping the posted
				// callback.
				try
				{
					// 거래요청...
					loadInitialData();
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
		}, 100 );

	}

	// 로그아웃 처리...
	private void confirmLogout()
	{
		// Builds a yes/no popup that cannot be cancelled. Any exception while building or showing
		// it is swallowed, so in that case nothing appears.
		try
		{
			String message = getResources().getString(R.string.s_sc00h_mode_name_927_confirm_logout_message);
			final PopupQuestion question = new PopupQuestion(activity, message);
			question.setNoListener(new PopupQuestion.OnClickListenerButtonNo()
			{
				@Override
				public void onClickButtonNo()
				{
					// Nothing...
				}
			});
			question.setYesListener(new PopupQuestion.OnClickListenerButtonYes()
			{
				@Override
				public void onClickButtonYes()
				{
					// Logout...

					// 초기화
					getTransBoxApplicationContext().savePcMobile(false);

					// 소켓 접속 끊기.
					getTransBoxApplicationContext().getTB01App().clearSession();

					// to 로그인 Activity...
					Intent intent = new Intent(activity, SC000Activity.class);
					// CLEAR_TASK combined with NEW_TASK starts SC000Activity as the root of a
					// fresh task and removes the current back stack. Before this, the PC mobile
					// flag is reset and the session is cleared.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);

					// Kill Me...
					HomeKeyKilAll();
				}
			});
			// With setCancelable(false), back presses and outside taps do not cancel the dialog,
			// which leaves the two buttons as the way to answer.
			question.setCancelable(false);
			question.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
				}
			});
			question.show();
		}
		catch (Exception e)
		{
		}
	}

	// Open Activity...
	private void openX000Activity()
	{
		// Passes this class's name under WHERE_CALL to identify the caller.
		Intent intent = new Intent(activity, X000Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("WHERE_CALL", "SC00HActivity");
		startActivity(intent);
	}

	private void loadInitialData()
	{
		// 데이타 바인딩...
		requestMainWork();
	}

	/**
	 * The tag is read as the current state: "on" turns pin lock off, and anything else, including
	 * null, turns it on. The icon changes immediately.
	 */
	private void onMainToggleClick(String tag)
	{
		if (tag != null && tag.equals("on"))
		{
			// disable main lock
			getTransBoxApplicationContext().disablePinLock();

			setMainIconOff();
		}
		else
		{
			// enable main lock
			getTransBoxApplicationContext().enablePinLock();

			setMainIconOn();
		}
	}

	/**
	 * Uses the same tag rule as onMainToggleClick, but the icon is not changed here; it changes
	 * only when the matching server result succeeds.
	 */
	private void onPushToggleClick(String tag)
	{
		if (tag != null && tag.equals("on"))
		{
			// disable push
			disablePush();
		}
		else
		{
			// enable push
			enablePush();
		}
	}

	/**
	 * Requests the opposite of the current tag. The icon waits for applyAlarmResult.
	 */
	private void onAlarmToggleClick(String tag)
	{
		if (tag != null && tag.equals("on"))
		{
			requestAlarmOff();
		}
		else
		{
			requestAlarmOn();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// All three run on every resume so that changes made on a screen opened from here show
		// when the user returns.
		updateProfileView();

		updateShortcutLabel();

		updateShortcutStatus();

	}

	@Override
	protected void onDestroy()
	{
		// The worker queue is stopped before the picture loader is destroyed and before
		// super.onDestroy runs.
		queThread.stopWorker();
		queThread.requestStop();

		// pictureLoader 클리어...
		pictureLoader.destroy();

		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// 상위 Activity 중단...
		super.onBackPressed();
	}

	// Progress 중단...
	private void dismissProgress()
	{
		// Runs on the UI thread whichever thread calls it; a null progress or a failed dismiss is
		// swallowed.
		this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					progress.dismiss();
				}
				catch (Exception e)
				{
				}
			}
		});
	}

	private void requestMainWork()
	{
		// Sends an empty parameter object under 10026; onActivityResult parses that code's result
		// into Work00VResult.
		Work00VWorkerParam param = new Work00VWorkerParam();
		doTransBoxWork(10026, param);
	}

	/**
	 * Picks a request from the chat state and the stored FCM client key. With chat active and a
	 * signed-in user it sends 10041 with the key, even an empty one; with chat active but no user
	 * it sends nothing. Otherwise a key whose status is null, empty or "FAILURE" is registered
	 * with 10040, a key with any other status sends 10041, and no key only triggers a refresh.
	 * Example: chat off, key "k", status "FAILURE" sends 10040, not 10041.
	 */
	private void disablePush()
	{
		String key = FCMMessaging.getClientKey(activity);
		String status = FCMMessaging.getClientKeyStatus(activity);

		// Chat....
		if (getTransBoxApplicationContext().getIsChatStart().equals("Y") &&
			getTransBoxApplicationContext().getIsChatReady().equals("Y"))
		{
			try
			{
				// 채팅 로그인 여부 체크...
				FirebaseAuth authInstance = FirebaseAuth.getInstance();
				FirebaseUser curUser = authInstance.getCurrentUser();
				String appId = ChatManager.Configuration.appId;
				if (curUser != null && StringUtils.isValid(appId))
				{
					Work0ABWorkerParam param = new Work0ABWorkerParam();
					param.key = key;
					doTransBoxWork(10041, param);
				}
			}
			catch (Exception e)
			{
				// Nothing...
			}
		}
		else if (key != null && key.length() != 0)
		{
			// null, empty and "FAILURE" all count as an unregistered key; calling "FAILURE".equals
			// first avoids a null check.
			if (status == null || status.length() == 0 || "FAILURE".equals(status))
			{
				// 푸쉬키를 등록한다.
				Work0AAWorkerParam param = new Work0AAWorkerParam();
				param.key = key;
				doTransBoxWork(10040, param);

			}
			else
			{
				// 푸쉬를 중단 한다.
				Work0ABWorkerParam param = new Work0ABWorkerParam();
				param.key = key;
				doTransBoxWork(10041, param);
			}
		}
		else
		{
			// 키가 없으므로 refresh 처리...
			FCMMessaging.refreshPushKey(activity);
		}
	}

	/**
	 * Sends "off" under 10074. applyAlarmResult updates state from the value in the result, not
	 * from this request.
	 */
	private void requestAlarmOff()
	{
		Work0125WorkerParam param = new Work0125WorkerParam();
		param.value = "off";
		doTransBoxWork(10074, param);
	}

	/**
	 * Makes the same decision as disablePush but resumes with 10042. When chat is active and no
	 * user is signed in, it falls back to the key and status checks instead of sending nothing.
	 */
	private void enablePush()
	{
		String key = FCMMessaging.getClientKey(activity);
		String status = FCMMessaging.getClientKeyStatus(activity);

		// Chat....
		if (getTransBoxApplicationContext().getIsChatStart().equals("Y") &&
			getTransBoxApplicationContext().getIsChatReady().equals("Y"))
		{
			try
			{
				// 채팅 로그인 여부 체크...
				FirebaseAuth authInstance = FirebaseAuth.getInstance();
				FirebaseUser curUser = authInstance.getCurrentUser();
				String appId = ChatManager.Configuration.appId;
				if (curUser != null && StringUtils.isValid(appId))
				{
					Work0ACWorkerParam param = new Work0ACWorkerParam();
					param.key = key;
					doTransBoxWork(10042, param);
				}
				else
				{
					if (key != null && key.length() != 0)
					{
						if (status == null || status.length() == 0 || "FAILURE".equals(status))
						{
							// 푸쉬키를 등록한다.
							Work0AAWorkerParam param = new Work0AAWorkerParam();
							param.key = key;
							doTransBoxWork(10040, param);
						}
						else
						{
							// 푸쉬를 재개 한다.
							Work0ACWorkerParam param = new Work0ACWorkerParam();
							param.key = key;
							doTransBoxWork(10042, param);
						}
					}
					else
					{
						// 키가 없으므로 refresh 처리...
						FCMMessaging.refreshPushKey(activity);
					}
				}
			}
			catch (Exception e)
			{
				// Nothing...
			}
		}
		else
		{
			if (key != null && key.length() != 0)
			{
				if (status == null || status.length() == 0 || "FAILURE".equals(status))
				{
					// 푸쉬키를 등록한다.
					Work0AAWorkerParam param = new Work0AAWorkerParam();
					param.key = key;
					doTransBoxWork(10040, param);
				}
				else
				{
					// 푸쉬를 재개 한다.
					Work0ACWorkerParam param = new Work0ACWorkerParam();
					param.key = key;
					doTransBoxWork(10042, param);
				}
			}
			else
			{
				// 키가 없으므로 refresh 처리...
				FCMMessaging.refreshPushKey(activity);
			}
		}
	}

	/**
	 * Mirror of requestAlarmOff that sends the value "on".
	 */
	private void requestAlarmOn()
	{
		Work0125WorkerParam param = new Work0125WorkerParam();
		param.value = "on";
		doTransBoxWork(10074, param);
	}

	// 보안 약관 처리
	private void openSc005Activity()
	{
		// Started for result 9999. onActivityResult opens SC004Activity only on RESULT_OK, so the
		// two screens run one after the other.
		Intent intent = new Intent(this, SC005Activity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("INTENT_EXTRA_KEY_IS_START_SC001_WHEN_CANCEL", false);
		intent.putExtra( "INTENT_EXTRA_KEY_TOP_TITLE_TEXT", getResources().getString( R.string.s_sc005_top_title_text ));
		intent.putExtra( "INTENT_EXTRA_KEY_TITLE_TEXT", getResources().getString( R.string.s_sc005_title_text ));
		startActivityForResult(intent, 9999);
	}

	// 보안 약관 처리
	private void openSc004Activity()
	{
		// Second step of the chain, under request 9998. RESULT_OK there shows the
		// s_sc00h_status_message_009 notice.
		Intent intent1 = new Intent(this, SC004Activity.class);
		intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent1.putExtra("INTENT_EXTRA_KEY_TOP_TITLE_TEXT", getResources().getString(R.string.s_sc004_top_title_text));
		intent1.putExtra("INTENT_EXTRA_KEY_TITLE_TEXT", getResources().getString(R.string.s_sc004_title_text));
		intent1.putExtra("KEY_REQUEST_TYPE", 2);

		startActivityForResult(intent1, 9998);
	}

	//
	// WORK ... RESULT 처리...
	//
	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// For each work code, RESULT_OK parses the result text, applies it and returns, while
		// result codes 1 and 2 return silently. Any other result code breaks out to the generic
		// error popup below, and so does any request code not listed. Example: 10074 with result
		// code 3 shows s_sc00a_status_message_003. An exception, such as a parse failure, shows a
		// popup built from the exception instead.
		super.onActivityResult( requestCode, resultCode, data );

		try
		{
			switch (requestCode)
			{
				case 10026:
				{
					if (resultCode == RESULT_OK)
					{
						// Work Result!!...
						String resultText = Worker.readResultFromIntent(data);
						// Kept in workResult so the usage-check row can later pass its getF value
						// to SC00NActivity.
						workResult = new Work00VResult(resultText);

						// 화면 처리
						applyMainResult(workResult);
						return;
					}
					else if (resultCode == 1 || resultCode == 2)
					{
						return;
					}
					break;
				}

				case 10074:
				{
					if (resultCode == RESULT_OK)
					{
						// Work Result!!...
						String resultText = Worker.readResultFromIntent(data);
						Work0125Result work0125Result = new Work0125Result(resultText);
						applyAlarmResult(work0125Result);
						return;
					}
					else if (resultCode == 1 || resultCode == 2)
					{
						return;
					}
					break;
				}

				case 10040:
				{
					if (resultCode == RESULT_OK)
					{
						// Work Result!!...
						String messageText = Worker.readResultFromIntent(data);
						Work0AAResult work0AAResult = new Work0AAResult(messageText);

						// 화면 처리
						applyPushEnableResult(work0AAResult);
						return;
					}
					else if (resultCode == 1 || resultCode == 2)
					{
						return;
					}
					break;
				}

				case 10041:
				{
					if (resultCode == RESULT_OK)
					{
						// Work Result!!...
						String messageText = Worker.readResultFromIntent(data);
						Work0ABResult work0ABResult = new Work0ABResult(messageText);

						// 화면 처리
						applyPushDisableResult(work0ABResult);
						return;
					}
					else if (resultCode == 1 || resultCode == 2)
					{
						return;
					}
					break;
				}

				case 10042:
				{
					if (resultCode == RESULT_OK)
					{
						// Work Result!!...
						String messageText = Worker.readResultFromIntent(data);
						Work0ACResult work0ACResult = new Work0ACResult(messageText);

						// 화면 처리
						applyPushRefreshResult(work0ACResult);
						return;
					}
					else if (resultCode == 1 || resultCode == 2)
					{
						return;
					}
					break;
				}

				case 9999:
				{
					// Both terms steps return quietly on anything other than RESULT_OK, so
					// cancelling them shows no error popup.
					if (resultCode != RESULT_OK)
					{
						return;
					}
					// 보안 약관 처리
					openSc004Activity();

					return;
				}

				case 9998:
				{
					if (resultCode != RESULT_OK)
					{
						return;
					}

					String message = getResources().getString(R.string.s_sc00h_status_message_009);
					showPopupNoti(activity, message, null);
					return;
				}

			}

			// 그 외의 결과는 오류 팝업을 띄운다.
			String message = activity.getResources().getString(R.string.s_sc00a_status_message_003);
			showPopupNoti(activity, message, null);
			return;
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			showPopupNoti(activity, e, null);
		}
	}

	//
	// 서버결과 처리...
	//
	private void applyMainResult(Work00VResult work00VResult)
	{
		try
		{
			// Working
			String working = work00VResult.getZ();
			work00VResult.getF();
			work00VResult.getF();

			// getE sets the visibility of the profile badge and getG sets the visibility of the
			// mode-change badge.
			boolean isNameOK = work00VResult.getE();
			boolean isModetOK = work00VResult.getG();

			getTransBoxCore().getConfigData().getKeyC();

			// 아이콘 표시 처리...
			updateProfileView();

			ImageView topBadgeImageView = (ImageView) activity.findViewById(R.id.id_sc00h_profile_icon_badge_icon);
			ImageView bottomBadgeImageView = (ImageView) activity.findViewById(R.id.id_sc00h_mode_change_part_icon_badge_icon);

			if (isNameOK)
			{
				topBadgeImageView.setVisibility(View.VISIBLE);
			}
			else
			{
				topBadgeImageView.setVisibility(View.GONE);
			}

			if (isModetOK)
			{
				bottomBadgeImageView.setVisibility(View.VISIBLE);
			}
			else
			{
				bottomBadgeImageView.setVisibility(View.GONE);
			}

			// Only "N" reveals the two rows. Any other value, including null, leaves them as they
			// are: hidden, unless an earlier call showed them.
			if (working != null && working.equals( "N" ))
			{
				sc029Layout.setVisibility(View.VISIBLE);
				extraLayout.setVisibility(View.VISIBLE);
			}

			// Made visible last, so an exception in any earlier step leaves the status area
			// hidden.
			resultLayout.setVisibility( View.VISIBLE);
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads the icon URL, display name and avatar from the core. If any read throws, name and
	 * avatar become empty strings and the URL keeps whatever was read before the failure (null if
	 * the config read failed). Each view is null-checked, and outer failures show an error popup.
	 */
	private void updateProfileView()
	{
		try
		{
			String boxIconImgUrl = null;
			String displayName;
			String avatar;

			ImageView boxIconImage = (ImageView) activity.findViewById(R.id.id_sc00h_profile_icon_image);
			TextView titleTextView = (TextView) activity.findViewById(R.id.id_sc00h_profile_icon_title_text);
			TextView descTextView = (TextView) activity.findViewById(R.id.id_sc00h_profile_icon_desc_text);

			try
			{
				TransBoxAl transBoxCore = getTransBoxCore();
				boxIconImgUrl = transBoxCore.getConfigData().getKeyC();
				TransBoxProfile profile = transBoxCore.getProfile();
				displayName = profile.getDisplayName();
				avatar = profile.getAvatar();
			}
			catch (Exception e)
			{
				displayName = "";
				avatar = "";
			}

			if (titleTextView != null)
			{
				titleTextView.setText( displayName );
			}

			if (descTextView != null)
			{
				descTextView.setText( avatar );
			}

			if (boxIconImage != null)
			{
				// Called even when boxIconImgUrl is null; TransBoxUtil handles that case.
				TransBoxUtil.loadBoxImageFromActivity(this, boxIconImgUrl, boxIconImage);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			showPopupNoti(activity, e, null);
		}
	}

	/**
	 * The floating button counts as usable only when overlay drawing is allowed, the accessibility
	 * service is enabled and ShortCutMenuService is running. Both shortcut rows become visible
	 * either way. The usable case sets a click handler; the other clears it with null so a handler
	 * set on an earlier resume does not remain.
	 */
	private void updateShortcutStatus()
	{
		boolean useFloatingButton = false;

		if (Utility.canDrawOverlay(activity) &&
			TransBoxAccessibilityService.isEnabled(this) &&
			ShortCutMenuService.isRunning(activity))
		{
			useFloatingButton = true;
		}

		if (useFloatingButton == true)
		{
			shortcutStatusText.setTextColor(activity.getResources().getColor(R.color.color_black_333333));

			TransBoxApplication transBoxApplication = (TransBoxApplication) this.getApplicationContext();
			// isOnWhichApp chooses between the enabled and disabled text. This branch uses the
			// dark text colour and the other branch uses the notice colour.
			boolean onText = transBoxApplication.isOnWhichApp();
			if (onText)
			{
				shortcutStatusText.setText(activity.getResources().getString(R.string.s_sc00h_shortcut_enabled));
			}
			else
			{
				shortcutStatusText.setText(activity.getResources().getString(R.string.s_sc00h_shortcut_disabled));
			}

			shortcutLayout.setVisibility( View.VISIBLE );

			// Shortcut-config...
			shortcutStatusLayout.setVisibility(View.VISIBLE);
			shortcutLayout.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Open Activity...
					Intent intent = new Intent(activity, SC028Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			} );
		}
		else
		{
			shortcutStatusText.setTextColor(activity.getResources().getColor(R.color.color_noti_text));
			shortcutStatusText.setText(activity.getResources().getString(R.string.s_sc00h_shortcut_error));

			shortcutLayout.setVisibility(View.VISIBLE);

			// Shortcut-config...
			shortcutStatusLayout.setVisibility(View.VISIBLE);
			shortcutLayout.setOnClickListener( null );
		}
	}

	private void updateShortcutLabel()
	{
		// Reflects only whether ShortCutMenuService is running, unlike updateShortcutStatus, which
		// also needs overlay and accessibility permission.
		if (ShortCutMenuService.isRunning(activity))
		{
			setShortcutLabelOn();
		}
		else
		{
			setShortcutLabelOff();
		}
	}

	private void setShortcutLabelOn()
	{
		TextView textView = (TextView) activity.findViewById(R.id.id_sc00h_shortcut_label);
		textView.setText( getResources().getText( R.string.s_sc00h_shortcut_enabled) );
	}

	private void setShortcutLabelOff()
	{
		TextView textView = (TextView) activity.findViewById(R.id.id_sc00h_shortcut_label);
		textView.setText( getResources().getText( R.string.s_sc00h_shortcut_disabled) );
	}

	private void setPushIconOn()
	{
		// Each of the six icon setters changes the image and the tag together, because the click
		// handlers read the tag as the current state.
		pushButton.setImageResource(R.drawable.button_on);
		pushButton.setTag("on");
	}

	private void setPushIconOff()
	{
		pushButton.setImageResource(R.drawable.button_off);
		pushButton.setTag("off");
	}

	private void setAlarmIconOn()
	{
		alarmButton.setImageResource(R.drawable.button_on);
		alarmButton.setTag("on");
	}

	private void setAlarmIconOff()
	{
		alarmButton.setImageResource(R.drawable.button_off);
		alarmButton.setTag("off");
	}

	private void setMainIconOn()
	{
		mainToggleButton.setImageResource(R.drawable.button_on);
		mainToggleButton.setTag("on");
	}

	private void setMainIconOff()
	{
		mainToggleButton.setImageResource(R.drawable.button_off);
		mainToggleButton.setTag("off");
	}

	//
	// 서버결과 처리...
	//
	private void applyPushEnableResult(Work0AAResult work0AAResult)
	{
		try
		{
			// On success it marks the FCM client key as successful, then turns push on and updates
			// the icon. A failed result changes nothing.
			if (work0AAResult.isSuccess())
			{
				TransBoxApplication app = getTransBoxApplicationContext();

				FCMMessaging.markClientKeySuccess(activity);

				app.enableReceivePush();

				// 아이콘 셋팅...
				setPushIconOn();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	//
	// 서버결과 처리...
	//
	private void applyPushDisableResult(Work0ABResult work0ABResult)
	{
		try
		{
			// Only success turns push off; a failure leaves both the flag and the icon as they
			// were.
			if (work0ABResult.isSuccess())
			{
				TransBoxApplication app = getTransBoxApplicationContext();

				app.disableReceivePush();

				// 아이콘 셋팅...
				setPushIconOff();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	//
	// 서버결과 처리...
	//
	private void applyPushRefreshResult(Work0ACResult work0ACResult)
	{
		try
		{
			// Turns push on like applyPushEnableResult, but does not mark the client key.
			if (work0ACResult.isSuccess())
			{
				TransBoxApplication app = getTransBoxApplicationContext();

				app.enableReceivePush();

				// 아이콘 셋팅...
				setPushIconOn();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	//
	// 서버결과 처리...
	//
	private void applyAlarmResult(Work0125Result work0125Result)
	{
		try
		{
			// State follows the value returned in the result, not the value requested. A null
			// value, or any value other than "on" or "off", changes nothing.
			if (work0125Result.isSuccess())
			{
				String result = work0125Result.getValue();

				// receive_push_chat
				if (result != null && result.equals("on"))
				{
					getTransBoxApplicationContext().enableReceivePushChat();
					setAlarmIconOn();
				}
				else if (result != null && result.equals("off"))
				{
					getTransBoxApplicationContext().disableReceivePushChat();
					setAlarmIconOff();
				}
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	public void onQueInfo(QueThreadInfoObj o)
	{
	}

	// 모드 전환 공지 팝업...
	private void showConfirmPopup()
	{
		// No dismisses the popup and ignores any failure, while Yes calls openX000Activity.
		// Because it is not cancelable, back presses do not close it.
		String message = activity.getResources().getString(R.string.s_x000_confirm_message_001);
		final PopupQuestion question = new PopupQuestion(activity, message);
		question.setNoListener( new PopupQuestion.OnClickListenerButtonNo()
		{
			@Override
			public void onClickButtonNo()
			{
				// 창을 닫는다.
				try
				{
					question.dismiss();
				}
				catch (Exception e)
				{
					// Nothing...
				}
			}
		});
		question.setYesListener( new PopupQuestion.OnClickListenerButtonYes()
		{
			@Override
			public void onClickButtonYes()
			{
				// 화면 전환 처리...
				openX000Activity();
			}
		});
		question.setCancelable( false );
		question.setOnCancelListener( new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
			}
		} );
		question.show();
	}

}
