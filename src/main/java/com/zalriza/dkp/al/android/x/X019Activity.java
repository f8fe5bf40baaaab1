/*
 * Runs the screen that switches the shortcut menu on or off and shows a nine-step guide whose
 * steps expand to show thumbnails. The on/off state on screen is held only in the toggle button's
 * tag, which is written by enableShortCutMenu and disableShortCutMenu. Both methods also update
 * ShortCutMenuService, and onResume re-reads ShortCutMenuService.isVisible to set the toggle
 * again. Turning the menu on checks the overlay permission first and only then the accessibility
 * service, opening a popup for whichever is missing. onCreate posts the same check 300 ms later,
 * or the accessibility check alone when the intent asks for it.
 */
package com.zalriza.dkp.al.android.x;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.BasicAppCompatActivity;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.quethread.QueThread;
import com.zalriza.dkp.al.android.service.ShortCutMenuService;
import com.zalriza.dkp.al.android.service.TransBoxAccessibilityService;

/**
 * 단축메뉴 설정 화면
 */
public class X019Activity extends BasicAppCompatActivity {
	
	//----- statics

    //----- variables	
	private static String TAG_ON = "on";
	/**
	 * Values stored as the toggle button's tag; the click handler and the delayed startup check
	 * compare the tag to TAG_ON with equals, so any other value counts as off.
	 */
	private static String TAG_OFF = "off";

    //----- widgets
    private LinearLayout rootLayout = null;
    /**
     * Its tag ("on" or "off") is the only record of the switch state on this screen; the image and
     * the tag are always changed together.
     */
    private ImageButton toggleButton = null;
    
    /**
     * Tapping one of these rows expands or collapses that step's thumbnail.
     */
    private LinearLayout step1Layout = null;
    private LinearLayout step2Layout = null;
    private LinearLayout step3Layout = null;
    private LinearLayout step4Layout = null;
    private LinearLayout step5Layout = null;
    private LinearLayout step6Layout = null;
    private LinearLayout step7Layout = null;
    private LinearLayout step8Layout = null;
    private LinearLayout step9Layout = null;
    
    /**
     * Shows an up arrow while the step's thumbnail is visible and a down arrow while it is GONE.
     */
    private ImageView step1Arrow = null;
    private ImageView step2Arrow = null;
    private ImageView step3Arrow = null;
    private ImageView step4Arrow = null;
    private ImageView step5Arrow = null;
    private ImageView step6Arrow = null;
    private ImageView step7Arrow = null;
    private ImageView step8Arrow = null;
    private ImageView step9Arrow = null;

    /**
     * Each thumbnail is loaded on first expand; step 7 has a second image that expands and
     * collapses with the first.
     */
    private ImageView step1Image = null;
    private ImageView step2Image = null;
    private ImageView step3Image = null;
    private ImageView step4Image = null;
    private ImageView step5Image = null;
    private ImageView step6Image = null;
    private ImageView step7Image = null;
    private ImageView step7SecondImage = null;
    private ImageView step8Image = null;
    private ImageView step9Image = null;

    //----- extends variables
  	private Activity activity = X019Activity.this;
  	/**
  	 * Used here only to show the centered toast after the overlay settings screen is opened.
  	 */
  	private Utility utility = null;
  	private QueThread queThread = null;
  	/**
  	 * Created on the main thread in field init, so tasks posted from onCreate run on the UI thread
  	 * after the given delay.
  	 */
  	private Handler handler = new Handler();
  	/**
  	 * Set by the accessibility popup's cancel listener so its dismiss listener skips opening
  	 * settings; reset each time that popup is shown.
  	 */
  	private boolean cancelled = false;

    //****************************************************************************************
  	// Object Lifecycle
	//****************************************************************************************	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //----- 레이아웃을 화면에 표시한다
        setContentView(R.layout.x019_activity);

        //----- extends variables
        utility = new Utility(activity);
        queThread = new QueThread(activity, activity.getApplicationContext());
        
    	//----- 인텐트에서 파라메터를 가져온다 
        Intent intent = getIntent();
        // When true, the delayed startup check skips the toggle state and the overlay test and
        // asks only for the accessibility service; it defaults to false when the extra is absent.
        boolean accessibilityPopUp = intent.getBooleanExtra("INTENT_EXTRA_KEY_SHOW_ACCESSIBILITY_POPUP", false);

    	//----- 뒤로 가기 버튼 이벤트 처리......
        TextView textView = (TextView) findViewById(R.id.textView11);
    	textView.setText(getResources().getString(R.string.my_page_10019_short_cut));
        ImageButton backButton = (ImageButton) activity.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
        
        rootLayout = (LinearLayout) activity.findViewById(R.id.lineraLayout);
        toggleButton = (ImageButton) activity.findViewById(R.id.toggleImageButton);
        toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tag "on" means the user is switching off. Otherwise the menu is turned on first
				// and permissions are checked afterwards, so the switch shows on even when a
				// permission is still missing.
				if (((String) view.getTag()).equals(TAG_ON)) {
					disableShortCutMenu();
				} else {
					enableShortCutMenu();
					
					//----- 다른 앱위에 표시할수 있는 권한이 있는지 확인한다
					if (!Utility.canDrawOverlay(activity)) {
		  				// Below API 23 a missing overlay permission opens no popup and skips the
		  				// accessibility check too. The accessibility check runs only once overlay
		  				// drawing is allowed.
		  				if (android.os.Build.VERSION.SDK_INT >= 23 )
		  					showOverlayPermissionPopup();
					} else {
						//----- 접근성 권한이 있는지 확인한다
						if (!TransBoxAccessibilityService.isEnabled(X019Activity.this))
							showAccessibilityPopup();
					}
				}
			}
		});

        step1Layout = (LinearLayout) activity.findViewById(R.id.step1Layout);
        step2Layout = (LinearLayout) activity.findViewById(R.id.step2Layout);
        step3Layout = (LinearLayout) activity.findViewById(R.id.step3Layout);
        step4Layout = (LinearLayout) activity.findViewById(R.id.step4Layout);
        step5Layout = (LinearLayout) activity.findViewById(R.id.step5Layout);
        step6Layout = (LinearLayout) activity.findViewById(R.id.step6Layout);
        step7Layout = (LinearLayout) activity.findViewById(R.id.step7Layout);
        step8Layout = (LinearLayout) activity.findViewById(R.id.step8Layout);
        step9Layout = (LinearLayout) activity.findViewById(R.id.step9Layout);

        step1Arrow = (ImageView) activity.findViewById(R.id.step1Arrow);
        step2Arrow = (ImageView) activity.findViewById(R.id.step2Arrow);
        step3Arrow = (ImageView) activity.findViewById(R.id.step3Arrow);
        step4Arrow = (ImageView) activity.findViewById(R.id.step4Arrow);
        step5Arrow = (ImageView) activity.findViewById(R.id.step5Arrow);
        step6Arrow = (ImageView) activity.findViewById(R.id.step6Arrow);
        step7Arrow = (ImageView) activity.findViewById(R.id.step7Arrow);
        step8Arrow = (ImageView) activity.findViewById(R.id.step8Arrow);
        step9Arrow = (ImageView) activity.findViewById(R.id.step9Arrow);
        
        step1Image = (ImageView) activity.findViewById(R.id.step1Image);
        step2Image = (ImageView) activity.findViewById(R.id.step2Image);
        step3Image = (ImageView) activity.findViewById(R.id.step3Image);
        step4Image = (ImageView) activity.findViewById(R.id.step4Image);
        step5Image = (ImageView) activity.findViewById(R.id.step5Image);
        step6Image = (ImageView) activity.findViewById(R.id.step6Image);
        step7Image = (ImageView) activity.findViewById(R.id.step7Image);
        step7SecondImage = (ImageView) activity.findViewById(R.id.step7SecondImage);
        step8Image = (ImageView) activity.findViewById(R.id.step8Image);
        step9Image = (ImageView) activity.findViewById(R.id.step9Image);

        step1Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// GONE means collapsed. A null drawable means the thumbnail was never loaded, so
				// the resource is decoded only on the first expand. Collapsing keeps the drawable,
				// and later expands reuse it.
				if (View.GONE == step1Image.getVisibility()) {
					if (null == step1Image.getDrawable()) {
						step1Image.setImageResource(R.drawable.thumbnail_step1);
					}
					step1Image.setVisibility(View.VISIBLE);
					step1Arrow.setImageResource(R.drawable.ic_up_arrow);
				} else {
					step1Image.setVisibility(View.GONE);
					step1Arrow.setImageResource(R.drawable.ic_down_arrow);
				}
			}
		});

        step2Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (View.GONE == step2Image.getVisibility()) {
					if (null == step2Image.getDrawable()) {
						step2Image.setImageResource(R.drawable.thumbnail_step2);
					}
					step2Image.setVisibility(View.VISIBLE);
					step2Arrow.setImageResource(R.drawable.ic_up_arrow);
				} else {
					step2Image.setVisibility(View.GONE);
					step2Arrow.setImageResource(R.drawable.ic_down_arrow);
				}
			}
		});

        step3Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (View.GONE == step3Image.getVisibility()) {
					if (null == step3Image.getDrawable()) {
						step3Image.setImageResource(R.drawable.thumbnail_step3);
					}
					step3Image.setVisibility(View.VISIBLE);
					step3Arrow.setImageResource(R.drawable.ic_up_arrow);
				} else {
					step3Image.setVisibility(View.GONE);
					step3Arrow.setImageResource(R.drawable.ic_down_arrow);
				}
			}
		});

        step4Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (View.GONE == step4Image.getVisibility()) {
					if (null == step4Image.getDrawable()) {
						step4Image.setImageResource(R.drawable.thumbnail_step4);
					}
					step4Image.setVisibility(View.VISIBLE);
					step4Arrow.setImageResource(R.drawable.ic_up_arrow);
				} else {
					step4Image.setVisibility(View.GONE);
					step4Arrow.setImageResource(R.drawable.ic_down_arrow);
				}
			}
		});

        step5Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (View.GONE == step5Image.getVisibility()) {
					if (null == step5Image.getDrawable()) {
						step5Image.setImageResource(R.drawable.thumbnail_step5);
					}
					step5Image.setVisibility(View.VISIBLE);
					step5Arrow.setImageResource(R.drawable.ic_up_arrow);
				} else {
					step5Image.setVisibility(View.GONE);
					step5Arrow.setImageResource(R.drawable.ic_down_arrow);
				}
			}
		});

        step6Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (View.GONE == step6Image.getVisibility()) {
					if (null == step6Image.getDrawable()) {
						step6Image.setImageResource(R.drawable.thumbnail_step6);
					}
					step6Image.setVisibility(View.VISIBLE);
					step6Arrow.setImageResource(R.drawable.ic_up_arrow);
				} else {
					step6Image.setVisibility(View.GONE);
					step6Arrow.setImageResource(R.drawable.ic_down_arrow);
				}
			}
		});

        step7Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only step7Image's visibility decides the state; step7SecondImage is loaded and
				// shown with it and hidden with it, so the two stay in step.
				if (View.GONE == step7Image.getVisibility()) {
					if (null == step7Image.getDrawable()) {
						step7Image.setImageResource(R.drawable.thumbnail_step7);
					}
					step7Image.setVisibility(View.VISIBLE);
					if (null == step7SecondImage.getDrawable()) {
						step7SecondImage.setImageResource(R.drawable.thumbnail_step7_2);
					}
					step7SecondImage.setVisibility(View.VISIBLE);
					step7Arrow.setImageResource(R.drawable.ic_up_arrow);
				} else {
					step7Image.setVisibility(View.GONE);
					step7SecondImage.setVisibility(View.GONE);
					step7Arrow.setImageResource(R.drawable.ic_down_arrow);
				}
			}
		});

        step8Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (View.GONE == step8Image.getVisibility()) {
					if (null == step8Image.getDrawable()) {
						step8Image.setImageResource(R.drawable.thumbnail_step8);
					}
					step8Image.setVisibility(View.VISIBLE);
					step8Arrow.setImageResource(R.drawable.ic_up_arrow);
				} else {
					step8Image.setVisibility(View.GONE);
					step8Arrow.setImageResource(R.drawable.ic_down_arrow);
				}
			}
		});

        step9Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (View.GONE == step9Image.getVisibility()) {
					if (null == step9Image.getDrawable()) {
						step9Image.setImageResource(R.drawable.thumbnail_step9);
					}
					step9Image.setVisibility(View.VISIBLE);
					step9Arrow.setImageResource(R.drawable.ic_up_arrow);
				} else {
					step9Image.setVisibility(View.GONE);
					step9Arrow.setImageResource(R.drawable.ic_down_arrow);
				}
			}
		});

		// Both branches wait 300 ms on the main thread before checking. Any exception during the
		// check is printed and not rethrown.
		if (accessibilityPopUp) {
	        handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						//----- 접근성 권한이 있는지 확인한다
						if (!TransBoxAccessibilityService.isEnabled(X019Activity.this))
							showAccessibilityPopup();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}, 300);		
		} else {
	        handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						// The tag is set in onResume, which runs before this posted task in the
						// normal start order. If the tag is on and overlay is allowed, this falls
						// through to the accessibility check, the same chain as the toggle click.
						if (((String) toggleButton.getTag()).equals(TAG_ON)) {
							//----- 다른 앱위에 표시할수 있는 권한이 있는지 확인한다
							if (!Utility.canDrawOverlay(activity)) {
				  				if ( android.os.Build.VERSION.SDK_INT >= 23 )
									showOverlayPermissionPopup();
							} else {
								//----- 접근성 권한이 있는지 확인한다
								if (!TransBoxAccessibilityService.isEnabled(X019Activity.this))
									showAccessibilityPopup();
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}, 300);
		}
		
	}
	
    /**
     * 다른 앱위에 표시할수 있는 권한설정
     */
    private void showOverlayPermissionPopup() {
		//----- 다른 앱위에 표시할수 있는 권한 요청을 위한 다이얼로그를 보여준다
		String message = activity.getResources().getString(R.string.permission_request_msg_1);

    	// The dismiss listener opens the overlay settings screen. The cancel listener here is
    	// empty, so unlike the accessibility popup no flag stops that path.
    	showPopupNoti(activity, message, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				//----- 다른 앱위에 표시할수 있는 권한설정화면을 띄운다
				openOverlayPermissionSettings();
			}
		}, false, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
    }

    /**
     * 다른 앱위에 표시할수 있는 권한설정화면을 띄운다
     */
    private void openOverlayPermissionSettings() {
	    // Settings.ACTION_MANAGE_OVERLAY_PERMISSION exists from API 23, so older devices do
	    // nothing here.
	    if (android.os.Build.VERSION.SDK_INT >= 23 ) {
	        // The "package:" URI points the settings screen at this app's own entry. If starting
	        // that activity throws, the general Settings screen is tried instead. A second failure
	        // is swallowed, leaving the user on this screen.
	        try {
	            //----- 다른 앱위에 표시할수 있는 권한 설정화면 인텐트를 호출한다
	        	startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
	                        Uri.parse("package:" + activity.getPackageName())));
	        	
	        	//----- 안내 메시지를 보여준다
	    		String msg = activity.getResources().getString(R.string.permission_request_msg_5);
	    		// Shown only after startActivity returned without throwing, so the fallback path
	    		// shows no toast.
	    		utility.showShortCenteredToast(msg);
	        } catch (Exception e) {
		        try {
		        	//----- Settings 액티비티로 이동한다
			        Intent intent = new Intent(Settings.ACTION_SETTINGS);
			        startActivity(intent);
		        } catch (Exception ee) {
		        }
	        }
	    }
    }

    //****************************************************************************************
  	// Object Lifecycle
	//****************************************************************************************	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

	@Override
    protected void onStart() {
        super.onStart();
    }

	@Override
    protected void onResume() {
        // Runs on every return to this screen, for example after the settings screens opened from
        // the popups. A visible menu makes enableShortCutMenu run again, which restarts the
        // service each time.
        super.onResume();

        //----- 서비스 구동 상태에 따라 버튼 상태를 설정한다
        if (ShortCutMenuService.isVisible(activity))
        	enableShortCutMenu();
        else
        	disableShortCutMenu();
    }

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
	    //----- 뒤로가기 버튼 이벤트
        super.onBackPressed();
	}

    /**
	 * 접근성 허용 요청 팝업
	 */
	private void showAccessibilityPopup() {
		
		// Cleared here so a cancel from an earlier popup does not block opening settings this
		// time.
		cancelled = false;
		
		String message = getResources().getString(R.string.permission_request_msg_2);

		// The true argument differs from the overlay popup's false; the cancel listener below is
		// the only way this popup skips the settings screen.
		showPopupNoti(activity, message, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				//----- 취소된 경우에는 처리하지 않는다
				if (!cancelled) {
		        	// Hides the app's menu through the application object before leaving; any
		        	// failure is ignored so the settings screen still opens.
		        	try {
						TransBoxApplication transBoxApplication = getTransBoxApplicationContext();
		                transBoxApplication.getEasyBox().hideMenu();
		        	}
		        	catch (Exception ex) {
		        	}

		        	//----- 시스템 접근성 설정화면을 띄운다
					Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
					startActivity(intent);
				}
			}
		}, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				//----- 처리를 취소한다는 플래그를 설정한다
				cancelled = true;
				
				// A cancel closes this whole screen 100 ms later, so declining accessibility
				// returns the user to the previous screen. A failure in finish is printed only.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							finish();
					    } catch (Exception ex) {
					    	ex.printStackTrace();
					    }
					}
				}, 100);
			}
		});
	}
	
	/**
	 * Updates the switch image and tag first, then stores the visible flag and restarts the
	 * service, in that order.
	 */
	private void enableShortCutMenu() {
	    //----- 토글 버튼을 켜져있는 표시이미지로 변경
		toggleButton.setImageResource(R.drawable.ic_switch_on);
		toggleButton.setTag(TAG_ON);

		ShortCutMenuService.setVisible(X019Activity.this, true);
		ShortCutMenuService.restart(X019Activity.this);
	}	

	/**
	 * Mirrors enableShortCutMenu. It sets the switch image and tag, clears the application-wide
	 * amFlag, stores the hidden flag, and stops the service.
	 */
	private void disableShortCutMenu() {
		//----- 토글 버튼을 꺼져있는 표시이미지로 변경
		toggleButton.setImageResource(R.drawable.ic_switch_off);
		toggleButton.setTag(TAG_OFF);
		
		//----- 상태 플래그를 초기화한다
		TransBoxApplication.amFlag = false;

		ShortCutMenuService.setVisible(X019Activity.this, false);
		ShortCutMenuService.stopShortCutService(X019Activity.this);
	}	

}
