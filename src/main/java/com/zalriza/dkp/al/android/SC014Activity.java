/*
 * Shows a shortcut menu whose tiles either open a feature screen or, when EasyBox reports a
 * pending login, show its login dialog and close the task. On creation it may launch a PIN screen,
 * clears the static session flags and registers receivers that let other screens close this one.
 * An input field with the keyboard suppressed debounces edits through a Timer, and text of 24 or
 * more characters reaches checkInputText on the UI thread, which routes it to a follow-up screen
 * or a confirmation popup. onResume rebinds the accessibility tile each time, and onDestroy
 * unregisters both receivers and cancels the timer.
 */
package com.zalriza.dkp.al.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.detectors.AppChecker;
import com.zalriza.dkp.al.android.common.obj.Obj;
import com.zalriza.dkp.al.android.common.popup.PopupQuestion;
import com.zalriza.dkp.al.android.common.popup.PopupQuestionNotShowHtml;
import com.zalriza.dkp.al.android.common.popup.PopupSelectWhichapp;
import com.zalriza.dkp.al.android.easybox.EasyBox;
import com.zalriza.dkp.al.android.eversafe.SessionTokenUpdateWorker;
import com.zalriza.dkp.al.android.service.ShortCutMenuService;
import com.zalriza.dkp.al.android.service.TransBoxAccessibilityService;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.x.X000Activity;
import com.zalriza.dkp.al.android.x.X012Activity;
import com.zalriza.dkp.al.android.x.co.value.BoxGeneralInfo;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class SC014Activity extends  BasicAppCompatActivity {
	
	/**
	 * Holds this instance so anonymous listeners and runnables can pass the activity as a Context
	 * without qualifying this.
	 */
	private Activity activity = this;
	
	/**
	 * Comes from the INTENT_EXTRA_KEY_INPUT_TEXT extra, with both a missing and an empty extra
	 * stored as an empty string; only openSc015Activity forwards it.
	 */
	private String inputText;
	
	/**
	 * Read from the INTENT_FROM_EASYBOX extra; when true, onCreate records the foreground package
	 * as TransBoxApplication.callerPackage.
	 */
	private boolean openedFromEasyBox = false;
	
	private Utility utility = null;

    private LinearLayout accessibilityLayout = null;
    private TextView statusText = null;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread, so the delayed runnables in showAppSelectPopup run on the UI thread.
	 */
	private Handler handler = new Handler();
	
	private EditText inputField = null;
	/**
	 * Debounce timer for the input field. onTextChanged cancels it and sets it to null, and
	 * afterTextChanged replaces it only for text of 24 or more characters, so after the first edit
	 * this field may be null.
	 */
	private Timer timer = new Timer();
    /**
     * Quiet period for the debounce: a check scheduled at time t fires at t+1000 ms unless another
     * edit cancels it first.
     */
    private final long delayMillis = 1000;
	
	/**
	 * True when onCreate receives saved state, i.e. a recreation; the PIN screen and
	 * finishReceiver are then not set up again.
	 */
	boolean restored = false;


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
			restored = true;
		} else {
			restored = false;
		}
		
		
	    // An EVERSAFE_EVENT status is consumed once: it is reset to EVERSAFE_NORMAL with a
	    // synchronous commit before the Android ID is reinitialized, so the next create does not
	    // see the event again.
	    if (TransBoxApplication.prefs.getString("EVERSAFE_STATUS", "").equals("EVERSAFE_EVENT")) {
	        TransBoxApplication.prefs.edit().putString("EVERSAFE_STATUS", "EVERSAFE_NORMAL").commit();
	        SessionTokenUpdateWorker.initAndroidId(TransBoxApplication.instance);
	    }
		
		
		EasyBox easyBox = getTransBoxApplicationContext().getEasyBox();
		
		// The PIN screen is requested only when there is no EasyBox or it needs no login, PIN lock
		// is on, and the activity is not being recreated.
		if(easyBox == null || !easyBox.needsLogin()) {
			if (   getTransBoxApplicationContext().isPinLockOn()) {
				
				
				
			    if(!restored) {
                   
					
		            // Unregistering first keeps finishReceiver from being registered twice; the
		            // exception thrown when it was not registered is ignored.
		            try {
                        unregisterReceiver(finishReceiver);
                    } catch (Exception e) {}
		            
		            
	                // A PINASKTYPE_KILL broadcast finishes only this activity through
	                // finishReceiver.
	                IntentFilter killfilter = new IntentFilter();
	                killfilter.addAction("PINASKTYPE_KILL");
                    registerReceiver(finishReceiver, killfilter);
		            
			    	
					// SC005Activity is started with INTENT_EXTRA_KEY_NEED_PINLOCK set to true, and
					// this activity goes on to build its own layout.
					Intent newIntent = new Intent(this, SC005Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					newIntent.putExtra("INTENT_EXTRA_KEY_NEED_PINLOCK", true);
					startActivity(newIntent);
			    }
			}
		}
		
		finishWhenHomePressed();
		
		
		setContentView(R.layout.sc014_activity_layout);
		
		
		// FLAG_SECURE blocks screenshots and hides the window content from recent-apps thumbnails.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
		
		
		// All three shared static session flags are cleared every time the menu is created.
		TransBoxApplication.sessionStarted = false;
		TransBoxApplication.sessionUnlocked = false;
		TransBoxApplication.sessionAuthorized = false;
		
		
		
		utility = new Utility(activity);
		
		inputText = getIntent().getStringExtra("INTENT_EXTRA_KEY_INPUT_TEXT");
		if (inputText == null || inputText.isEmpty()) {
			inputText = "";
		}

		
		ImageButton closeButton = (ImageButton) findViewById(R.id.sc014_bt_close);
		LinearLayout sc0E0Layout = (LinearLayout) findViewById(R.id.sc014_ll_easybox);
		LinearLayout sc015Layout = (LinearLayout) findViewById(R.id.sc014_ll_quickmoney);
		LinearLayout sc017Layout = (LinearLayout) findViewById(R.id.sc014_ll_hyperloan);
		LinearLayout sc021Layout = (LinearLayout) findViewById(R.id.sc014_ll_banksend);
		LinearLayout sc022Layout = (LinearLayout) findViewById(R.id.sc014_ll_storesend);
		LinearLayout sc020Layout = (LinearLayout) findViewById(R.id.sc014_ll_atm);
		LinearLayout sc000Layout = (LinearLayout) findViewById(R.id.sc014_ll_home);
		accessibilityLayout = (LinearLayout) findViewById(R.id.sc014_ll_accessibility);

		statusText = (TextView) findViewById(R.id.sc014_tv_status);
		inputField = (EditText) findViewById(R.id.sc014_et_input);

		
		
		LinearLayout shortcutLayout = (LinearLayout) findViewById(R.id.sc014_shortcutll);

		
		
		// The close button removes the whole task instead of only finishing this activity.
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishAndRemoveTaskWhenPossible();
			}
		});

		// The EasyBox tile schedules a search 500 ms ahead and then removes this task; with no
		// EasyBox the tap does nothing.
		sc0E0Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EasyBox easyBox = getTransBoxApplicationContext().getEasyBox();
				if(easyBox != null) {
                    easyBox.scheduleSearch(500);
                    finishAndRemoveTaskWhenPossible();
				}
			}
		});

		// This tile and the next four share one pattern: a pending EasyBox login shows the login
		// dialog and removes the task, otherwise the feature screen opens and only this activity
		// finishes, with no exit animation.
		sc015Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EasyBox easyBox = getTransBoxApplicationContext().getEasyBox();
				if(easyBox != null && easyBox.needsLogin()) {
					easyBox.showLoginDialog();
					finishAndRemoveTaskWhenPossible();
				} else {
                	openSc015Activity();
                    finish();
				}
				
			}
		});

		sc017Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EasyBox easyBox = getTransBoxApplicationContext().getEasyBox();
				if(easyBox != null && easyBox.needsLogin()) {
					easyBox.showLoginDialog();
					finishAndRemoveTaskWhenPossible();
				} else {
					openSc017Activity();
                    finish();
				}
				
			}
		});

		sc021Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EasyBox easyBox = getTransBoxApplicationContext().getEasyBox();
				if(easyBox != null && easyBox.needsLogin()) {
					easyBox.showLoginDialog();
					finishAndRemoveTaskWhenPossible();
				} else {
					openSc021Activity();
                    finish();
				}
				
			}
		});

		sc022Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EasyBox easyBox = getTransBoxApplicationContext().getEasyBox();
				if(easyBox != null && easyBox.needsLogin()) {
					easyBox.showLoginDialog();
					finishAndRemoveTaskWhenPossible();
				} else {
					openSc022Activity();
                    finish();
				}
				
			}
		});

		sc020Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EasyBox easyBox = getTransBoxApplicationContext().getEasyBox();
				if(easyBox != null && easyBox.needsLogin()) {
					easyBox.showLoginDialog();
					finishAndRemoveTaskWhenPossible();
				} else {
					openSc020Activity();
                    finish();
				}
			}
		});

		// The home tile opens SC000Activity in a new task that is excluded from recents, then
		// removes this task.
		sc000Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(activity, SC000Activity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				
				startActivity(intent);
				finishAndRemoveTaskWhenPossible();
			}
		});

		// On devices below API 21 (Lollipop) the EasyBox tile is hidden.
		if(21 > android.os.Build.VERSION.SDK_INT) {
			sc0E0Layout.setVisibility(View.GONE);
		}

		
		// keep the soft keyboard hidden when the input field gets focus
		int sdkVersion = android.os.Build.VERSION.SDK_INT;
        // From API 21 the method is called directly; on older levels it is looked up by
        // reflection, and if the lookup throws, the failure is swallowed and the keyboard may
        // still appear there.
        try {
            if(sdkVersion >= 21)
            {
                inputField.setShowSoftInputOnFocus(false);
            }
            else
            {
                Method setShowSoftInputOnFocus = null;

                setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[] {boolean.class});

                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(inputField, new Object[] {false});
            }
            
        } catch (Exception e) {}
		
		// A tap empties the field, and that change fires onTextChanged, which cancels any pending
		// check.
		inputField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Click callbacks already run on the UI thread, so runOnUiThread performs the
                    // clear immediately.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                inputField.setText("");
                            } catch (Exception ex) {}
                        }
                    });
                } catch (Exception rex) {}
            }
        });

		// Every edit cancels the pending check, and afterTextChanged reschedules one only for long
		// enough text, so the check runs one second after the last qualifying edit.
		inputField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					// A cancelled Timer cannot schedule again, which is why the reference is set
					// to null and afterTextChanged builds a new one.
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
				} catch (Exception ex) {}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable str) {
				try {
					// Example: pasting 30 characters schedules one check; trimming the text to 20
					// cancels it and schedules nothing, so text shorter than 24 characters is
					// never checked.
					if (str.length() >= 24) {
						
						// check the input once it has stayed unchanged for a moment
						timer = new Timer();
						
						// The TimerTask runs on the Timer's own background thread, so
						// checkInputText, which reads views and starts activities, is posted to
						// the UI thread.
						timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                try {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                checkInputText();
                                            } catch (Exception ex) {
                                            	ex.printStackTrace();
                                            }
                                        }
                                    });
                                } catch (Exception rex) {}
                            }
                        }, delayMillis);
						
					}
				} catch (Exception e) {}
			}
		});

		openedFromEasyBox = getIntent().getBooleanExtra("INTENT_FROM_EASYBOX", false);

		if (openedFromEasyBox) {
			// The foreground package is read only when usage access is not required; otherwise the
			// caller package is cleared.
			if (!needsUsageAccess()) {
				AppChecker appChecker = new AppChecker();
				String whichApp = appChecker.getForegroundPackage(activity);
				// A null and an empty result both store an empty caller package.
				if (whichApp != null && !whichApp.equals("")) {
					TransBoxApplication.callerPackage = whichApp;
				} else {
					TransBoxApplication.callerPackage = "";
				}
			} else {
				TransBoxApplication.callerPackage = "";
			}
		}

		
		// A KILL_AFTER_SELECTAPP broadcast removes the whole task through finishTaskReceiver.
		IntentFilter killfilter = new IntentFilter();
		killfilter.addAction("KILL_AFTER_SELECTAPP");
		// This receiver is registered on every create, unlike finishReceiver, which is registered
		// only in the PIN branch. It is unregistered in onDestroy.
		registerReceiver(finishTaskReceiver, killfilter);
		
		try {
            // When the SIM country code equals TransBoxApplication.extraLabel, the bank-send and
            // store-send tiles are hidden; if anything here throws, both stay visible.
            String currentSimCountryCode = utility.getSimCountryCode();

            if(currentSimCountryCode != null && currentSimCountryCode.equals(TransBoxApplication.extraLabel)) {
                sc021Layout.setVisibility(View.GONE);
                sc022Layout.setVisibility(View.GONE);
            }
        } catch (Exception ex) {}
		
		
		// EasyBox is put into MenuNormal mode, and any exception from that call is ignored.
		if(easyBox != null) {
			try {
				easyBox.setMode(EasyBox.Mode.MenuNormal);
			} catch (Exception ex) {}
		}
		
	}

	
	@Override
	protected void onResume() {
		super.onResume();

		try {
			// The tile is rebound on every resume so it follows changes to the accessibility
			// setting, for example after the user returns from system settings.
			accessibilityLayout.setOnClickListener(null);
		} catch (Exception e) {}

		
		
		// With the service enabled, the tile opens the app-selection popup; otherwise it shows the
		// accessibility notice.
		if (TransBoxAccessibilityService.isEnabled(activity.getApplicationContext())) {
			statusText.setText(getResources().getString(R.string.common_accessibility_status_active));
			accessibilityLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showAppSelectPopup();
				}
			});
		} else {
			statusText.setText(getResources().getString(R.string.common_accessibility_status_inactive));
			accessibilityLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showAccessibilityPopup();
				}
			});
		}
	}

		
	
	@Override
	protected void onDestroy() {
		// Both unregisterReceiver calls run regardless of which branch of onCreate registered
		// what.
		super.onDestroy();

        // Both unregister calls tolerate a receiver that was never registered.
        try {
            unregisterReceiver(finishReceiver);
        } catch (Exception ex) {}

        try {
            unregisterReceiver(finishTaskReceiver);
        } catch (Exception ex) {}
		
		try {
			// The timer may already be null after an edit, and cancelling a finished or cancelled
			// Timer is harmless.
			if (timer != null) {
				timer.cancel();
			}
		} catch (Exception e) {}
		
	}

	/**
	 * Finishes only this activity; it is registered only in the PIN branch of onCreate.
	 */
	BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    
    /**
     * Removes the whole task; it is registered on every onCreate.
     */
    BroadcastReceiver finishTaskReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finishAndRemoveTaskWhenPossible();
        }
    };
	
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}
	
	
	/**
	 * Only this screen receives inputText; the other feature screens are opened without extras.
	 */
	private final void openSc015Activity() {
		Intent intent = new Intent(this, SC015Activity.class);
		intent.putExtra("INTENT_EXTRA_KEY_INPUT_TEXT", inputText);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);		
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS); 
		
		startActivity(intent);
	}

	private final void openSc017Activity() {
		Intent intent = new Intent(this, SC017Activity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);		
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS); 
		startActivity(intent);
	}

	private final void openSc021Activity() {
		Intent intent = new Intent(this, SC021Activity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);		
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS); 
		startActivity(intent);
	}

	private final void openSc020Activity() {
		Intent intent = new Intent(this, SC020Activity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);		
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS); 
		startActivity(intent);
	}

	private final void openSc022Activity() {
		Intent intent = new Intent(this, SC022Activity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);		
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS); 
		startActivity(intent);
	}

	/**
	 * Tells SC028Activity through INTENT_EXTRA_KEY_FROMEASYBOX that it was opened from here.
	 */
	private final void openSc028Activity() {
	    
		Intent intent = new Intent(this, SC028Activity.class);
		intent.putExtra("INTENT_EXTRA_KEY_FROMEASYBOX", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);		
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS); 
		
		startActivity(intent);
	}

	/**
	 * Short-circuit order: brands starting with "lge" and pre-Lollipop devices never need access.
	 * For example, another brand on API 23 without the usage-stats app-op allowed needs it, so the
	 * caller package is left empty.
	 */
	private boolean needsUsageAccess() {
		return !isLgeDevice() && isLollipopOrNewer() && !hasUsageAccess(this);
	}

	private boolean isLollipopOrNewer() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	private boolean isLgeDevice() {
		try {
			// Trimming and lower-casing make the match ignore case and surrounding spaces, so "
			// LGE-x" matches; any exception counts as no match.
			return Build.BRAND != null && Build.BRAND.trim().toLowerCase().startsWith("lge");
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Reached only after isLollipopOrNewer passes in needsUsageAccess. checkOpNoThrow returns a
	 * mode instead of throwing, and only MODE_ALLOWED counts as access, so MODE_DEFAULT or
	 * MODE_IGNORED give false.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private boolean hasUsageAccess(Context context) {
		final AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		final int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());

		return mode == AppOpsManager.MODE_ALLOWED;
	}

	private final void showAppSelectPopup() {

		// The first choice opens SC028Activity and the second runs finishWithShortcut; both act
		// 100 ms after the selection, through the main-thread handler.
		PopupSelectWhichapp popup = new PopupSelectWhichapp(this, getResources().getString(R.string.m649), getResources().getString(R.string.m648), "", "", "", "");

		popup.setSelect1Listener(new PopupSelectWhichapp.OnClickListenerSelect1Tv() {

			@Override
			public void onSelected() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							openSc028Activity();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
					}
				}, 100);
			}
		});

		popup.setSelect2Listener(new PopupSelectWhichapp.OnClickListenerSelect2Tv() {

			@Override
			public void onSelected() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
						    finishWithShortcut();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
					}
				}, 100);
			}
		});

		popup.setCancelListener(new PopupSelectWhichapp.OnClickListenerCancelBt() {

			@Override
			public void onCancelled() {

			}
		});

		// Back presses and outside taps do not dismiss the popup, and its cancel callbacks do
		// nothing.
		popup.setCancelable(false);
		popup.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
			}
		});
		popup.show();
	}

    /**
     * With an EasyBox, turns it off, resets its which-app settings, shows a toast and restarts
     * ShortCutMenuService; the task is removed whether or not an EasyBox exists.
     */
    private void finishWithShortcut() {
        EasyBox easyBox = getTransBoxApplicationContext().getEasyBox();
		if(easyBox != null) {
			easyBox.turnOff();
			easyBox.resetWhichAppSettings();
			
			utility.showLongCenteredToast(activity.getResources().getString(R.string.easybox_robust_accessibility_depresumed_act));
			
			ShortCutMenuService.restart(activity);
		}            
        finishAndRemoveTaskWhenPossible();
    }
	
	private void showAccessibilityPopup() {    
	    String showAlertAccessibilityNoti = ((TransBoxApplication) activity.getApplicationContext()).getPrefString("WHICHAPPNOTI");
	    
	    // The notice appears only when the WHICHAPPNOTI preference is non-null and not YES; null
	    // or YES go straight to finishWithShortcut. The popup receives that preference key.
	    if(showAlertAccessibilityNoti != null && !showAlertAccessibilityNoti.equals("YES")) {
    	    String notiString = getResources().getString(R.string.sc003_tv_1);
		    String titleString = getResources().getString(R.string.m605);
		    
		    final PopupQuestionNotShowHtml accessibilityPopup = new PopupQuestionNotShowHtml(activity, titleString, notiString, "WHICHAPPNOTI");
		    
		    accessibilityPopup.setButtonNoListener(new PopupQuestionNotShowHtml.OnClickListenerButtonNo() {
                
                @Override
                public void onNoClick() {
                    finishWithShortcut();
                }
            });
		    
		    // Yes opens SC00PActivity and asks it to show the accessibility popup; this menu is
		    // not finished. No runs finishWithShortcut.
		    accessibilityPopup.setButtonYesListener(new PopupQuestionNotShowHtml.OnClickListenerButtonYes() {
                
                @Override
                public void onYesClick() {
                    Intent intent = new Intent(activity, SC00PActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("INTENT_EXTRA_KEY_SHOW_ACCESSIBILITY_POPUP", true);
                    activity.startActivity(intent);            
                }
            });
		    
		    accessibilityPopup.setCancelable(false);      
		    accessibilityPopup.setOnCancelListener(new DialogInterface.OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                    
                }
            });
		    
		    accessibilityPopup.show();
	    } else {
	        finishWithShortcut();
	    }
	}
	
	/**
	 * A pending EasyBox login ends the check with the login dialog. Otherwise the text is first
	 * parsed as box info and, only if that is invalid, as a text message; an unparsable text shows
	 * an error notice.
	 */
	private void checkInputText() {
	    EasyBox easyBox = getTransBoxApplicationContext().getEasyBox();
	    if(easyBox != null && easyBox.needsLogin()) {
	        easyBox.showLoginDialog();
	        finishAndRemoveTaskWhenPossible();
	    } else {    
	        String text = inputField.getText().toString();
	        BoxGeneralInfo parsedBoxInfo = getTransBoxApplicationContext().parseBoxGeneralInfo(text);

            if (parsedBoxInfo.isValid()) {
            	
    			// Type E in PC-mobile mode forwards the parsed code to X012Activity; otherwise
    			// showFirstConfirmPopup asks before anything opens.
    			if (parsedBoxInfo.getType().equals("E")) { 
    			    if(getTransBoxApplicationContext().isPcMobile()) {
                        Intent intent = new Intent(activity, X012Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION); 
                        intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", parsedBoxInfo.getCode());
                        intent.putExtra("EASYBOX", "YES");
                        activity.startActivity(intent);
    			        finish();
    			    } else {
        				showFirstConfirmPopup();
    			    }
    			} else if (parsedBoxInfo.getType().equals("P")) {
                    if(getTransBoxApplicationContext().isPcMobile()) {
                        showSecondConfirmPopup();
                    } else {		
                        Intent intent = new Intent(activity, SC00WActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION); 
                        intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", text);
                        activity.startActivity(intent);
                        finish();
                    }
    			}
    		} else {
    		    
    		    // A parsed message follows the same PC-mobile split, with its four fields sent to
    		    // SC00WActivity; a null result shows the error notice.
    		    Obj obj = utility.parseTextMessage(text);
    			if (obj != null) {
    			    if(getTransBoxApplicationContext().isPcMobile()) {
    			        showSecondConfirmPopup();
    			    } else {    			
        				Intent intent = new Intent(activity, SC00WActivity.class);
        				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION); 
        				intent.putExtra("INTENT_EXTRA_KEY_HCSAY_HC02SQ", obj.getHc02Sq());
        				intent.putExtra("INTENT_EXTRA_KEY_HCSAY_HCCRSQ", obj.getHcCrSq());
        				intent.putExtra("INTENT_EXTRA_KEY_HCSAY_HCRESQ", obj.getHcReSq());
        				intent.putExtra("INTENT_EXTRA_KEY_HCSAY_HCTEXT", obj.getHcText());
        				activity.startActivity(intent);
        				finish();
    			    }
    			} else {  
    				try {
						// Already on the UI thread; posting queues the notice until the current
						// callback returns.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								try {
									TransBoxUtil.showPopupNoti(activity, getResources().getString(R.string.x022_error_title_bankname_no1), new DialogInterface.OnDismissListener() {
                                        
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                        }
                                    }, false, null);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						});
                    } catch (Exception ex2) {}
    			}
    		}
	    }
	}

	/**
	 * Yes runs openX000Activity; No, dismiss and cancel do nothing, so the menu stays open.
	 */
	private final void showFirstConfirmPopup() {
        try {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
	        		@Override
	    			public void run() {
	        			try {
		    				PopupQuestion popup = new PopupQuestion(activity, activity.getResources().getString(R.string.m668));
							
		    				popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
		
		    					@Override
		    					public void onDismiss(DialogInterface dialog) {
		    						
		    					}
		    				});
		    				
		    				popup.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {

								@Override
								public void onClickButtonNo() {

								}
							});
		    				
		    				popup.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {

								@Override
								public void onClickButtonYes() {
									openX000Activity();
								}
							});
		    				
		    				popup.setCancelable(false);
		    				popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
		
		    					@Override
		    					public void onCancel(DialogInterface arg0) {
		    					}
		    				});
		    				popup.show();
	    				} catch (Exception ex) {ex.printStackTrace();}
	        		}
	        });
		} catch (Exception ex3) {}
				
    
		
	}
	
	private final void showSecondConfirmPopup() {
	    
	    String notiString;	    
	    // The message depends on whether registration is stored as complete; Yes runs
	    // resetAndOpenSc000, while the other callbacks do nothing.
	    if(getTransBoxApplicationContext().isRegisterCompleteStored()) {
	        notiString = getResources().getString(R.string.m668_error_pcmobile);
	    } else {
	        notiString = getResources().getString(R.string.m669_error_pcmobile_1);
	    } 
		
        try {
        	final String a = notiString;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
	        		@Override
	    			public void run() {
	        			try {
		    				PopupQuestion popup = new PopupQuestion(activity, a);
							
		    				popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
		
		    					@Override
		    					public void onDismiss(DialogInterface dialog) {
		    						
		    					}
		    				});
		    				
		    				popup.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {

								@Override
								public void onClickButtonNo() {

								}
							});
		    				
		    				popup.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {

								@Override
								public void onClickButtonYes() {
									resetAndOpenSc000();
								}
							});
		    				
		    				popup.setCancelable(false); 
		    				popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
		
		    					@Override
		    					public void onCancel(DialogInterface arg0) {
		    					}
		    				});
		    				popup.show();
	    				} catch (Exception ex) {ex.printStackTrace();}
	        		}
	        });
		} catch (Exception ex3) {}
		
	}
	/**
	 * Clears the session flags before X000Activity starts in a new task, then finishes this
	 * activity.
	 */
	private final void openX000Activity() {
		TransBoxApplication.sessionStarted = false;
		TransBoxApplication.sessionUnlocked = false;
		TransBoxApplication.sessionAuthorized = false;
		Intent intent = new Intent(activity, X000Activity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.startActivity(intent);
		finish();
	}
	
	/**
	 * Order of steps: the session flags are cleared, PC-mobile mode is turned off and the TB01
	 * session is cleared before SC000Activity starts as the root of a fresh task. The flags are
	 * cleared again, KILL_ALL is broadcast to receivers listening for it, and this activity
	 * finishes last.
	 */
	private final void resetAndOpenSc000() {
		TransBoxApplication.sessionStarted = false;
		TransBoxApplication.sessionUnlocked = false;
		TransBoxApplication.sessionAuthorized = false;
	    getTransBoxApplicationContext().savePcMobile(false);	    
	    getTransBoxApplicationContext().getTB01App().clearSession();


		Intent intent = new Intent(activity, SC000Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
		
		TransBoxApplication.sessionStarted = false;
		TransBoxApplication.sessionUnlocked = false;
		TransBoxApplication.sessionAuthorized = false;
        
		
		try {
            Intent killIntent = new Intent();
            killIntent.setAction("KILL_ALL");
            activity.sendBroadcast(killIntent);
        } catch (Exception ex) {}
        finish();
	}
	
}
