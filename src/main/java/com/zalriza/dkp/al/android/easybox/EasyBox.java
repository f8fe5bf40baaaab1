package com.zalriza.dkp.al.android.easybox;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.SC000Activity;
import com.zalriza.dkp.al.android.SC003Activity;
import com.zalriza.dkp.al.android.SC005Activity;
import com.zalriza.dkp.al.android.SC00PActivity;
import com.zalriza.dkp.al.android.SC00RActivity;
import com.zalriza.dkp.al.android.SC00WActivity;
import com.zalriza.dkp.al.android.SC00XActivity;
import com.zalriza.dkp.al.android.SC014Activity;
import com.zalriza.dkp.al.android.SC018Activity;
import com.zalriza.dkp.al.android.SC023Activity;
import com.zalriza.dkp.al.android.SC024Activity;
import com.zalriza.dkp.al.android.SC025Activity;
import com.zalriza.dkp.al.android.SC026Activity;
import com.zalriza.dkp.al.android.SC027Activity;
import com.zalriza.dkp.al.android.SC031Activity;
import com.zalriza.dkp.al.android.ScreenCaptureImageActivityBefore;
import com.zalriza.dkp.al.android.ScreenCaptureImageService;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.obj.Obj;
import com.zalriza.dkp.al.android.common.popup.PopupQuestion;
import com.zalriza.dkp.al.android.common.popup.PopupQuestionNotShowImage;
import com.zalriza.dkp.al.android.sc00a.AuthSetActivity;
import com.zalriza.dkp.al.android.service.ShortCutMenuService;
import com.zalriza.dkp.al.android.service.TransBoxAccessibilityService;
import com.zalriza.dkp.al.android.shortcut.AccessibilityEventManager;
import com.zalriza.dkp.al.android.shortcut.MediaProjectionCapturer;
import com.zalriza.dkp.al.android.shortcut.PopupBoxingConfig;
import com.zalriza.dkp.al.android.transboxwork.Work00HWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00HWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00IWorker;
import com.zalriza.dkp.al.android.util.BitmapUtil;
import com.zalriza.dkp.al.android.util.ScreenSize;
import com.zalriza.dkp.al.android.util.StatusBarHeight;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.work.result.Work00HResult;
import com.zalriza.dkp.al.android.x.X000Activity;
import com.zalriza.dkp.al.android.x.X010Activity;
import com.zalriza.dkp.al.android.x.X012Activity;
import com.zalriza.dkp.al.android.x.X013Activity;
import com.zalriza.dkp.al.android.x.X014Activity;
import com.zalriza.dkp.al.android.x.X015Activity;
import com.zalriza.dkp.al.android.x.X019Activity;
import com.zalriza.dkp.al.android.x.X023Activity;
import com.zalriza.dkp.al.android.x.X024Activity;
import com.zalriza.dkp.al.android.x.co.value.BoxGeneralInfo;
import com.zalriza.dkp.al.android.x.co.wt.XWorkBoxingTextParam;
import com.zalriza.dkp.al.android.x.co.wt.XWorkerBoxingText;
import com.zalriza.dkp.al.android.x.shortcut.XPopupBoxingConfig;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0604_0;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The instance itself is the window added to WindowManager, and the inflated rootView is its only
 * child and receives every touch. Besides the boxing flow it offers a screen-capture path started
 * through scheduleSearch, an on/off setting kept in SharedPreferences, and an auto mode that shows
 * or hides the button as the foreground app changes.
 */
public class EasyBox extends FrameLayout {
	/**
	 * Repeating timer that moves the button to MenuSleep. startSleepTimer cancels any previous one
	 * before creating a new one and cancelSleepTimer sets the field to null, so at most one timer
	 * is alive at a time.
	 */
	private Timer sleepTimer;
	private final Animation fadeInAnimation = new AlphaAnimation(0, 1);
	private final Animation fadeOutAnimation = new AlphaAnimation(1, 0);
	private WindowManager windowManager;
	/**
	 * Window placement of this overlay. With TOP|LEFT gravity, x and y are absolute screen pixels
	 * from the top-left corner; every move writes the new values here and then calls
	 * updateViewLayout.
	 */
	private WindowManager.LayoutParams layoutParams = null;
	/**
	 * 25 px is only a default, replaced in the constructor by the measured height. The value sets
	 * the start position at twice the bar height and is the smallest y that snapToEdge allows
	 * after a drag.
	 */
	private int statusBarHeight = 25;
	/**
	 * Source of accessibility callbacks; bindAccessibility installs the listener that turns them
	 * into pending nodes and mode changes.
	 */
	private final AccessibilityEventManager eventManager = new AccessibilityEventManager();
	/**
	 * Consumed by the next showMenu call that passes the registration check, which resets it and
	 * returns false without showing anything.
	 */
	private boolean skipShow = false; // 스킬일경우 true, 쇼메뉴를하고나면 false로..
	/**
	 * While true, showMenu returns false before posting any view work; lockShow and unlockShow
	 * toggle it.
	 */
	private boolean showLocked = false; // show 하지 않도록.

	/**
	 * Distance from the finger to the window's top-left corner, taken on ACTION_DOWN, so that
	 * during a drag the button keeps the same point under the finger.
	 */
	private float offsetX = 0;
	private float offsetY = 0;
	/**
	 * Raw screen position of ACTION_DOWN; a move of more than 15 px from here on either axis turns
	 * the gesture into a drag.
	 */
	private float downStartX = 0;
	private float downStartY = 0;

	/**
	 * Set once a gesture passes the 15 px threshold. While it is set, ACTION_UP snaps the window
	 * instead of treating the release as a tap, and onTouchUp clears it after snapping.
	 */
	private Boolean isMoving = false;
	private boolean isTouching = false;

	/**
	 * Screen bounds used by clampAndMoveWindow to keep the window visible.
	 */
	private ScreenSize screenSize;

	private TransBoxApplication app;
	/**
	 * Node that showTranslationResult writes to. showBoxingOptions copies lastChangedNode here,
	 * and showTranslationResult clears it after writing, so one result is written once.
	 */
	private AccessibilityNodeInfo lastEditTextNodeInfo = null;
	private RelativeLayout rootView;
	private FrameLayout.LayoutParams params;
	private Utility utility;

	private ImageView startButtonTouchDown;

	/**
	 * Written only inside the runnable that setMode posts, so a read right after a setMode call
	 * still sees the previous mode until the main looper runs that runnable.
	 */
	private Mode currentMode = Mode.Nothing;

	private RelativeLayout mainView;

	private ImageView startButton;
	private ImageView boxingReadyButton;
	private ImageView boxingReadyTouchDownButton;
	private ImageView boxingNowButton;
	private ImageView unboxingReadyButton;
	private ImageView unboxingReadyTouchDownButton;

	/**
	 * Inline notice that the constructor shows when the accessibility service is off; its buttons
	 * open the settings screen or just hide it.
	 */
	private LinearLayout accessibilityNotice;
	private TextView accessibilityNoticeText;
	private Button accessibilityNoticeCancel;
	private Button accessibilityNoticeConfirm;

	/**
	 * Inline popup that its two buttons hide, and that onContentChanged also hides whenever it is
	 * visible.
	 */
	private LinearLayout popupView;
	private TextView popupTop;
	private Button popupPostiveButton;
	private Button popupNegativeButton;

	/**
	 * Last node reported through onEditTextClass. It is separate from lastEditTextNodeInfo above,
	 * and handleBoxClick clears it after it starts a screen.
	 */
	private AccessibilityNodeInfo lastEditTextAccessibilityNodeInfo;

	private ProgressBar searchProgAside;
	private ProgressBar loadingProg;

	private ImageView searchAside;

	/**
	 * Pending unboxing target stored by setPendingBox. handleBoxClick consumes lastNode first and
	 * falls back to lastText when the node's text does not parse.
	 */
	private AccessibilityNodeInfo lastNode = null;
	private String lastText = null;
	/**
	 * Node reported by onNodeChanged. It is both the source text for applyPendingBoxing and the
	 * target the two result handlers write into when their output arrives.
	 */
	private AccessibilityNodeInfo lastChangedNode = null;

	/**
	 * Adds itself to WindowManager before inflating its content, so a failed add still leaves
	 * fully built views, just without a window. Both window types use flags that keep the overlay
	 * from taking focus and let touches outside it reach the app below.
	 */
	public EasyBox(TransBoxApplication app) {
		super(app);
		this.app = app;
		utility = new Utility(this.app);
		windowManager = app.getWindowManager();
		// The event listener is installed before any view field is assigned. Its mode changes go
		// through setMode, which defers all view work to a posted runnable.
		bindAccessibility(this.app);

		this.statusBarHeight = new StatusBarHeight().getHeight(this.app);
		this.screenSize = new ScreenSize(this.windowManager);

		try {
			// Android O and later take TYPE_APPLICATION_OVERLAY for windows drawn over other apps;
			// earlier versions use TYPE_SYSTEM_ALERT with the same flags.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				this.layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
								| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
						PixelFormat.TRANSLUCENT);
				// The start position is the left edge, two status-bar heights down; with a 50 px
				// bar the window starts at y = 100.
				this.layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				this.layoutParams.x = 0;
				this.layoutParams.y = this.statusBarHeight * 2;

				this.windowManager.addView(this, this.layoutParams);
			} else {
				this.layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
								| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
						PixelFormat.TRANSLUCENT);
				this.layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				this.layoutParams.x = 0;
				this.layoutParams.y = this.statusBarHeight * 2;

				this.windowManager.addView(this, this.layoutParams);
			}
		} catch (final Exception e) {
			// If adding with the overlay type throws, the same view is retried with TYPE_TOAST. A
			// failure there is only logged, which leaves the view built but not attached to any
			// window.
			e.printStackTrace();
			try {
				// This remove runs in case the first add partly succeeded. If it throws, the
				// TYPE_TOAST add still runs.
				try {
					windowManager.removeView(this);
				} catch (final Exception re) {
				}

				this.layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_TOAST,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
								| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
						PixelFormat.TRANSLUCENT);
				this.layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				this.layoutParams.x = 0;
				this.layoutParams.y = this.statusBarHeight * 2;

				windowManager.addView(this, this.layoutParams);
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
		}

		// Inflated without a parent, so the params built next, wrap_content on both axes, decide
		// how rootView sits inside this FrameLayout.
		rootView = (RelativeLayout) LayoutInflater.from(app).inflate(R.layout.button_easy, null);
		// Touch handling sits on rootView, not on the FrameLayout, so every gesture goes through
		// createTouchListener.
		rootView.setOnTouchListener(createTouchListener());

		params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		addView(rootView, params);

		mainView = (RelativeLayout) rootView.findViewById(R.id.mainView);

		// Each icon and progress bar looked up below belongs to the fixed list in setVisibleViews;
		// only the views passed to it in a given mode stay visible.
		startButton = (ImageView) rootView.findViewById(R.id.startButton);
		startButtonTouchDown = (ImageView) rootView.findViewById(R.id.startButtonTouchDown);

		boxingReadyButton = (ImageView) rootView.findViewById(R.id.boxingReadyButton);
		boxingReadyTouchDownButton = (ImageView) rootView.findViewById(R.id.boxingReadyTouchDownButton);
		boxingNowButton = (ImageView) rootView.findViewById(R.id.boxingNowButton);
		unboxingReadyButton = (ImageView) rootView.findViewById(R.id.unboxingReadyButton);
		unboxingReadyTouchDownButton = (ImageView) rootView.findViewById(R.id.unboxingReadyTouchDownButton);

		accessibilityNotice = (LinearLayout) rootView.findViewById(R.id.accessibilityNotice);
		accessibilityNoticeText = (TextView) rootView.findViewById(R.id.accessibilityNoticeText);
		accessibilityNoticeConfirm = (Button) rootView.findViewById(R.id.accessibilityNoticeConfirm);
		accessibilityNoticeCancel = (Button) rootView.findViewById(R.id.accessibilityNoticeCancel);

		popupView = (LinearLayout) rootView.findViewById(R.id.popupView);
		popupTop = (TextView) rootView.findViewById(R.id.popupTop);
		popupPostiveButton = (Button) rootView.findViewById(R.id.popupPostiveButton);
		popupNegativeButton = (Button) rootView.findViewById(R.id.popupNegativeButton);

		searchProgAside = (ProgressBar) rootView.findViewById(R.id.progressBar);
		loadingProg = (ProgressBar) rootView.findViewById(R.id.loadingProg);
		searchAside = (ImageView) rootView.findViewById(R.id.searchAside);

		// Whether the notice appears is decided once, here. showMenu later hides it when the
		// service has been turned on, but nothing in this class shows it again.
		if (!TransBoxAccessibilityService.isEnabled(app)) {
			accessibilityNotice.setVisibility(View.VISIBLE);
			accessibilityNoticeConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					accessibilityNotice.setVisibility(View.GONE);
					// The two app variants open different settings screens; both get the same
					// flags and the same boolean extra INTENT_EXTRA_KEY_SHOW_ACCESSIBILITY_POPUP.
					if (app.isPcMobile()) {
						Intent intent = new Intent(app, X019Activity.class);
						// FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the
						// application context rather than from an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("INTENT_EXTRA_KEY_SHOW_ACCESSIBILITY_POPUP", true);
						app.startActivity(intent);
					} else {
						Intent intent = new Intent(app, SC00PActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("INTENT_EXTRA_KEY_SHOW_ACCESSIBILITY_POPUP", true);
						app.startActivity(intent);
					}
				}
			});
			accessibilityNoticeCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					accessibilityNotice.setVisibility(View.GONE);
				}
			});
		} else {
			accessibilityNotice.setVisibility(View.GONE);
		}

		// Both popup buttons only hide the popup; neither one changes the mode or starts a screen.
		popupPostiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				popupView.setVisibility(View.GONE);
			}
		});
		popupNegativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				popupView.setVisibility(View.GONE);
			}
		});

		// An active app starts with the overlay hidden. Otherwise showMenu runs with
		// isFromLauncher true, which, once all of its guards pass, moves the starting Nothing mode
		// to MenuNormal.
		if (app.getActive()) {
			hideMenu();
		} else {
			showMenu(true, false);
		}
	}

	public final AccessibilityEventManager getAccessibilityEventManager() {
		return eventManager;
	}

	/**
	 * Maps the callbacks to state. Text found in a focused field, text view or node becomes the
	 * pending unboxing target and shows UnboxingReady; a changed node becomes the boxing source
	 * and shows BoxingReady; a focus without text sends the menu to MenuSleep. Callbacks with
	 * empty bodies leave the state untouched.
	 */
	public final void bindAccessibility(final TransBoxApplication app) {
		eventManager.init(app);
		eventManager.setListener(new AccessibilityEventManager.Listener() {
			@Override
			public void onTextUpdate(final AccessibilityNodeInfo nodeInfo, final String text) {
				// The pending target is stored before the mode changes, so a tap on the
				// UnboxingReady icon always finds the node that caused it.
				setPendingBox(nodeInfo, text);
				setMode(Mode.UnboxingReady);
			}

			@Override
			public void onNodeChanged(final AccessibilityNodeInfo nodeInfo) {
				// Only the node is kept here; its text is read later, when the boxing options are
				// applied.
				setTextChangedNodeInfo(nodeInfo);
				setMode(Mode.BoxingReady);
			}

			@Override
			public void onEditTextFocused(final AccessibilityNodeInfo nodeInfo, final String text) {
				setPendingBox(nodeInfo, text);
				setMode(Mode.UnboxingReady);
			}

			@Override
			public void onEmptyText(final AccessibilityNodeInfo nodeInfo) {
			}

			@Override
			public void onTextViewFocused(final AccessibilityNodeInfo nodeInfo, final String text) {
				setPendingBox(nodeInfo, text);
				setMode(Mode.UnboxingReady);
			}

			@Override
			public void onEditFocused(final AccessibilityNodeInfo nodeInfo) {
			}

			@Override
			public void onNodeFocusedWithText(final AccessibilityNodeInfo nodeInfo, final String text) {
				setPendingBox(nodeInfo, text);
				setMode(Mode.UnboxingReady);
			}

			@Override
			public void onSelectionChanged(final AccessibilityNodeInfo nodeInfo) {
			}

			@Override
			public void onTextChanged(final AccessibilityNodeInfo nodeInfo) {
			}

			@Override
			public void onNodeFocused(final AccessibilityNodeInfo nodeInfo) {
				// A focus without text dims the button to MenuSleep, which also stops any running
				// sleep timer.
				setMode(Mode.MenuSleep);
			}

			@Override
			public void onEditTextClass(final AccessibilityNodeInfo nodeInfo) {
				// Stored without a mode change, so edit-text events alone never change the icon.
				setLastEditTextAccessibilityNodeInfo(nodeInfo);
			}

			@Override
			public void onScroll(final AccessibilityNodeInfo nodeInfo) {
			}

			@Override
			public void onEventType(final AccessibilityNodeInfo nodeInfo, final int type) {
				// Only window content and window state changes drive the auto show and hide logic,
				// and only while isAutoMode returns true.
				if (type == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED || type == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
					String packageName = null;

					try {
						// getPackageName may return null, in which case toString throws; the catch
						// turns that into null and the handler returns.
						packageName = nodeInfo.getPackageName().toString();
					} catch (Exception e) {
						packageName = null;
					}

					if (packageName == null) {
						return;
					}

					try {
						// Events from the system UI package are ignored, so system surfaces such
						// as the status bar do not count as a change of foreground app.
						if (packageName.equals("com.android.systemui")) {
							return;
						}
						// amFlag is true while auto mode has shown the menu. In that state only
						// the hide rule is checked, otherwise only the show rule;
						// onForegroundAppChanged sets and clears the flag.
						if (TransBoxApplication.amFlag) {
							// hide menu event
							if (isAutoMode()) {
								onForegroundAppChanged(packageName, true);
							}
						} else {
							// show menu event
							if (isAutoMode()) {
								onForegroundAppChanged(packageName, false);
							}
						}
					} catch (final Exception ex) {
					}
				}
			}

			@Override
			public void onContentChanged(final AccessibilityNodeInfo nodeInfo) {
				// Any content change in the watched window closes the inline popup if it is open.
				if (popupView.getVisibility() == View.VISIBLE) {
					popupView.setVisibility(View.GONE);
				}
			}

		});
	}

	/**
	 * One-shot: the next showMenu call that passes the registration check returns false and clears
	 * the flag, whatever its other conditions are.
	 */
	public final void skipNextShow() {
		skipShow = true;
	}

	public final void lockShow() {
		try {
			showLocked = true;
		} catch (final Exception ex) {
		}
	}

	public final void unlockShow() {
		try {
			showLocked = false;
		} catch (final Exception ex) {
		}
	}

	/**
	 * Guards run in order. An unregistered app hides the menu; then skipShow, showLocked, the
	 * turned-off setting (unless force is true) and a stopped shortcut service each return false.
	 * Only when all of them pass is the view work posted, so a true result means the show was
	 * queued, not that it has already happened.
	 */
	public final boolean showMenu(final boolean isFromLauncher, final boolean force) {
		if (app.isRegisterComplete() == false) {
			hideMenu();
			return false;
		} else {
			if (skipShow) {
				skipShow = false;
				return false;
			}

			if (showLocked) {
				return false;
			}

			if (isMenuDisabled() && !force) {
				return false;
			}

			if (ShortCutMenuService.isRunning(app) == false) {
				return false;
			} else {
				// Posted to the main looper so that callers on accessibility or worker threads can
				// call showMenu.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							// Hides the notice once the service is on, which covers the case where
							// the user enabled it after the constructor showed it.
							if (TransBoxAccessibilityService.isEnabled(app) == true) {
								accessibilityNotice.setVisibility(View.GONE);
							}
							// While a search is running the mode is kept, so the searching icon
							// stays on screen. A menu first shown over a chosen app starts in
							// MenuNormal too.
							if (currentMode != Mode.Searching) {
								// While a search runs the mode is left alone so the searching icon
								// stays. Otherwise the mode becomes MenuNormal only for a
								// launcher-origin show or when nothing has been set yet, so an
								// existing BoxingReady or UnboxingReady icon survives an auto-mode
								// show.
								if (isFromLauncher || currentMode == Mode.Nothing) {
									setMode(Mode.MenuNormal);
								}
							}

							setVisibility(View.VISIBLE);

						} catch (final Exception e) {
							e.printStackTrace();
						}

					}
				});

				return true;
			}
		}
	}

	/**
	 * Hides by visibility only; the window stays attached to WindowManager, so showMenu can reveal
	 * it again without adding it a second time.
	 */
	public final void hideMenu() {
		try {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					try {
						setVisibility(View.INVISIBLE);
					} catch (final Exception ex) {
					}
				}
			});
		} catch (final Exception e) {
		}
	}

	private final void setShortcutImageViewAlpha(final float alpha) {
		try {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					try {
						startButton.setAlpha(alpha);
					} catch (final Exception ex) {
					}
				}
			});
		} catch (final Exception e) {
		}
	}

	/**
	 * Returns true for every action so rootView keeps receiving the rest of the gesture; an
	 * unconsumed ACTION_DOWN would stop MOVE and UP from arriving.
	 */
	private final View.OnTouchListener createTouchListener() {
		return new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					onTouchDown(v, event);
					break;
				case MotionEvent.ACTION_MOVE:
					onTouchMove(v, event);
					break;
				case MotionEvent.ACTION_CANCEL:
					isTouching = true;
					break;
				case MotionEvent.ACTION_UP:
					onTouchUp(v, event);
					break;
				}
				return true;
			}

		};
	}

	/**
	 * Ignored while a search or an activity launch is in progress, so the offsets and the mode
	 * stay as they were.
	 */
	private final void onTouchDown(final View v, final MotionEvent event) {
		switch (currentMode) {
		case Searching:
		case LoadingActivity:
			return;
		}

		// set offset
		downStartX = event.getRawX();
		downStartY = event.getRawY();

		// The offset is the finger position minus the window's on-screen top-left. For example, a
		// window at y = 50 touched at rawY = 70 gives offsetY 20, and a later move to rawY = 170
		// puts the window at y = 150.
		int[] pos = new int[2];
		getLocationOnScreen(pos);

		this.offsetX = this.downStartX - pos[0];
		this.offsetY = this.downStartY - pos[1] + 0;

		this.isMoving = false;
		this.isTouching = true;

		// Only the resting menu states switch to the pressed icon. Any other mode, such as
		// BoxingReady or UnboxingReady, keeps its icon and only stops the sleep timer, so it
		// cannot fall asleep while the finger is down.
		switch (currentMode) {
		case MenuNormal:
			setMode(Mode.MenuTouchDown);
			break;
		case MenuSleep:
			setMode(Mode.MenuTouchDown);
			break;
		default:
			cancelSleepTimer();
			break;
		}
	}

	/**
	 * Dragging is blocked in BoxingReady as well as in the two busy modes; in those modes a move
	 * neither sets isMoving nor moves the window.
	 */
	private final void onTouchMove(final View v, final MotionEvent event) {
		switch (currentMode) {
		case BoxingReady:
		case Searching:
		case LoadingActivity:
			return;
		}

		final float rawX = event.getRawX();
		final float rawY = event.getRawY();

		// For example, down at (100, 200) and a move to (110, 214) stays a tap because neither
		// difference exceeds 15; a move to (100, 216) makes it a drag, and it stays one until
		// ACTION_UP.
		if (15f < Math.abs(downStartY - rawY) || 15f < Math.abs(downStartX - rawX)) {
			this.isMoving = true;
		}

		if (this.isMoving) {
			// Only y follows the finger; x is always passed as 0, which keeps the button on the
			// left edge.
			moveWindow(0, (int) (rawY - this.offsetY));
		}
	}

	/**
	 * An open notice or popup takes the release: the mode goes back to MenuNormal and the method
	 * returns before the try block, so performClick is not called either.
	 */
	private final void onTouchUp(final View v, final MotionEvent event) {
		if (accessibilityNotice.getVisibility() == View.VISIBLE) {
			setMode(Mode.MenuNormal);
			return;
		}

		if (popupView.getVisibility() == View.VISIBLE) {
			setMode(Mode.MenuNormal);
			return;
		}

		// Busy modes also return before the try block, without resetting isTouching or isMoving.
		switch (currentMode) {
		case BoxingNow:
		case Searching:
		case LoadingActivity:
			return;
		}

		try {
			isTouching = false;

			switch (currentMode) {
			case MenuNormal:
				setMode(Mode.MenuNormal);
				break;
			// A plain tap on the boxing icon checks, in this order, login, then an expired PIN
			// lock, and only then opens the boxing options. The MenuNormal change is posted, so
			// the icon changes after the chosen screen or popup has been started.
			case BoxingReady:
				setMode(Mode.MenuNormal);
				if (!isMoving) {
					if (needsLogin()) {
						showLoginDialog();
					} else if (app.isPinLockOn() && app.isPinLockExpired()) {
						Intent intent = new Intent(app, SC005Activity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("INTENT_EXTRA_KEY_NEED_PINLOCK_TIME", true);
						app.startActivity(intent);
					} else {
						showBoxingOptions();
					}
				}
				break;
			// A plain tap on the main button opens the input screen in one variant or the boxing
			// screen in the other, both with empty text, then shows LoadingActivity. Because
			// setMode calls are applied in the order posted, LoadingActivity replaces the earlier
			// MenuNormal; after a drag only MenuNormal is applied.
			case MenuTouchDown:
				setMode(Mode.MenuNormal);
				if (!isMoving) {
					if (app.isPcMobile()) {
						openInputActivity("");
					} else {
						openBoxingActivity("");
					}
					// The accessibility reminder is shown on top of the screen just started
					// whenever the service is off; showAccessibilityDialog applies its own
					// preference check.
					if (TransBoxAccessibilityService.isEnabled(app) == false) {
						showAccessibilityDialog();
					}
					setMode(Mode.LoadingActivity);
				}
				break;
			// Unlike the two cases above, isMoving is not checked here, so releasing after a drag
			// also runs the unboxing path. The mode is left as it is until handleBoxClick resets
			// it.
			case UnboxingReady:
				if (needsLogin()) {
					showLoginDialog();
				} else {
					handleBoxClick();
				}
				break;
			default:
				// Any other mode, for example MenuSleep reached during the touch, restarts the 5 s
				// sleep timer.
				startSleepTimer();
				break;
			}

			// After a drag the window is aligned once more, and isMoving is cleared so the next
			// gesture starts as a tap.
			if (this.isMoving) {
				this.isMoving = false;
				final float x = event.getRawX();
				final float y = event.getRawY();
				snapToEdge();
			}
		} finally {
			// performClick sits in finally so the view's click and accessibility click events fire
			// even when a branch above throws.
			v.performClick();
		}
	}

	/**
	 * Passes the current y as oldY so clampAndMoveWindow can tell a small overshoot above the top
	 * from a fast fling.
	 */
	public final void moveWindow(final int x, final int y) {
		clampAndMoveWindow(x, y, layoutParams.y);
	}

	/**
	 * Clamps in a fixed order: left, top, right, bottom, and finally the rootView height limit.
	 * That last limit runs after the others and so overrides any y they produced.
	 */
	public final void clampAndMoveWindow(int x, int y, final int oldY) {
		final int width = getWidth();
		final int height = getHeight();

		if (x < 0) {
			// outside left
			x = 0;
		}
		// A negative y within 300 px of oldY falls back to oldY. A larger jump, for example from
		// oldY 400 to y -50 (distance 450) with a 120 px window, becomes -50 + 120 + 300 = 370.
		if (y < 0) {
			// outside top
			if (300 < Math.abs(y - oldY)) {
				// fast drag
				y += (height + 300);
			} else {
				y = oldY;
			}
		}
		// The test compares x itself with the screen width, so only an x already past the right
		// edge is pulled back to the width minus the window width.
		if (screenSize.width < x) {
			// outside right
			x = screenSize.width - width;
		}
		if (screenSize.height < y) {
			// outside bottom
			y = screenSize.height - height;
		}
		// small screen adjust
		final int menuHeight = screenSize.height - rootView.getHeight();
		if (menuHeight < y) {
			y = menuHeight;
		}
		layoutParams.x = x;
		layoutParams.y = y;
		windowManager.updateViewLayout(EasyBox.this, layoutParams);
	}

	/**
	 * Always puts the window at x = 0 and, if it ended above the status bar, moves it down to
	 * statusBarHeight; any other y is kept unchanged.
	 */
	private final void snapToEdge() {
		final int width = getWidth();
		final int height = getHeight();
		final int centerX = layoutParams.x + (width / 2);
		final int x = layoutParams.x;
		final int y = layoutParams.y;
		final int border = screenSize.width / 2;
		int newY = y;

		if (statusBarHeight > y) {
			newY = statusBarHeight;
		}

		layoutParams.x = 0;
		layoutParams.y = newY;

		windowManager.updateViewLayout(EasyBox.this, layoutParams);
	}

	/**
	 * Both text launchers pass INTENT_FROM_EASYBOX and the given text. The shown callers pass an
	 * empty string, so the target screen opens with nothing filled in.
	 */
	private final void openInputActivity(final String text) {
		final Intent intent = new Intent(this.app, X010Activity.class);
		intent.putExtra("INTENT_FROM_EASYBOX", true);
		intent.putExtra("INTENT_EXTRA_KEY_INPUT_TEXT", text);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		app.startActivity(intent);
	}

	private final void openBoxingActivity(final String text) {
		final Intent intent = new Intent(this.app, SC014Activity.class);
		intent.putExtra("INTENT_FROM_EASYBOX", true);
		intent.putExtra("INTENT_EXTRA_KEY_INPUT_TEXT", text);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		app.startActivity(intent);
	}

	/**
	 * Opened when the no-connection popup raised by resultHandler is dismissed; it passes
	 * SHOW_SKIP as false.
	 */
	private final void openIntroActivity() {
		final Intent intent = new Intent(this.app, SC003Activity.class);
		intent.putExtra("SHOW_SKIP", false);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		app.startActivity(intent);
	}

	/**
	 * Opened by showLoginDialog for the non-PC variant once its notice is dismissed.
	 */
	private final void openSetupActivity() {
		Intent intent = new Intent(this.app, SC018Activity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		app.startActivity(intent);
	}
	
	/**
	 * Asks the home screen to finish itself through GOTOWHERE_KEY; used after login notices and
	 * for several error codes in showErrorMessage.
	 */
	private final void openFinishActivity() {
		final Intent intent = new Intent(this.app, X000Activity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("GOTOWHERE_KEY", "FINISH_SELF");
		app.startActivity(intent);
	}

	/**
	 * Clears the four shared easy-box flags before opening the home screen, so applyPendingFlags
	 * has nothing to replay on the next MenuNormal.
	 */
	private final void resetAndOpenHome() {
		TransBoxApplication.fromEasyBox = false;
		TransBoxApplication.easyBoxDone = false;
		TransBoxApplication.easyBoxResultReady = false;
		TransBoxApplication.easyBoxRetry = false;

		final Intent intent = new Intent(this.app, X000Activity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		app.startActivity(intent);
	}

	/**
	 * Order of steps: clear the flags, store the logged-out state, clear the session, start the
	 * entry screen in a cleared new task, clear the flags again, then broadcast KILL_ALL. A
	 * failing broadcast is ignored.
	 */
	private final void logoutAndKillAll() {
		TransBoxApplication.fromEasyBox = false;
		TransBoxApplication.easyBoxDone = false;
		TransBoxApplication.easyBoxResultReady = false;
		TransBoxApplication.easyBoxRetry = false;

		app.saveLoginState(false);

		app.getTB01App().clearSession();

		final Intent intent = new Intent(this.app, SC000Activity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		app.startActivity(intent);

		TransBoxApplication.fromEasyBox = false;
		TransBoxApplication.easyBoxDone = false;
		TransBoxApplication.easyBoxResultReady = false;
		TransBoxApplication.easyBoxRetry = false;

		try {
			// The broadcast carries only the action string, with no component or extras.
			Intent restart = new Intent();
			restart.setAction("KILL_ALL");
			app.sendBroadcast(restart);
		} catch (final Exception e) {
		}

	}

	/**
	 * From API 21 on, login is checked at once and, when logged in, capture starts after delay ms
	 * on the calling thread's looper; below 21 only a notice is shown. new Handler() throws on a
	 * thread without a looper, and the catch below swallows that.
	 */
	public final void scheduleSearch(final long delay) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			// start search!
			if (needsLogin()) {
				showLoginDialog();
			} else {
				try {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								startScreenCapture();
							} catch (final Exception e) {
							}
						}
					}, delay);
				} catch (final Exception e) {
				}
			}
		} else {
			TransBoxUtil.showNoti(app, getResources().getString(R.string.lbl_too_low_api));
		}
	}

	/**
	 * Checks the session first: a logged-out PC variant opens the home screen with FINISH_SELF,
	 * and an unready box in the other variant opens the entry screen, each then returning. The
	 * capture itself runs on a new thread that switches to Searching, registers the frame listener
	 * with the display size, and then starts ScreenCaptureImageActivityBefore in a cleared task.
	 */
	public final void startScreenCapture() {
		if (app.isPcMobile()) {
			if (app.isLoggedOut()) {
				Intent intent = new Intent(this.app, X000Activity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				intent.putExtra("GOTOWHERE_KEY", "FINISH_SELF");
				app.startActivity(intent);
				return;
			}
		} else {
			if (app.isTransBoxReady() == false || app.getTransBoxAl().getUserKey() == null) {
				final Intent gotoIntent = new Intent(app, SC000Activity.class);
				gotoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				app.startActivity(gotoIntent);
				return;
			}
		}
		final Runnable captureRun = new Runnable() {
			@Override
			public void run() {
				try {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
						setMode(Mode.Searching);
						// set screen size
						final Display display = windowManager.getDefaultDisplay();
						final Point size = new Point();
						display.getSize(size);
						// start MediaProjection
						app.startMediaProjection(size.x, size.y, new MediaProjectionCapturer.MediaProjectionCapturerListener() {
							@Override
							public void onFrameCaptured(final Bitmap original, final Bitmap scaled, final float f) {
								final Intent serviceInte = new Intent(app, ScreenCaptureImageService.class);
								try {
									app.stopService(serviceInte);
								} catch (final Exception ex) {
								}

								setMode(Mode.SearchEnd);
								openResultActivity(original, scaled, 0, f, null);

								app.stopMediaProjection();
							}

							@Override
							public void onCaptureStopped(final MediaProjectionCapturer projectionCapturer) {
								final Intent serviceInte = new Intent(app, ScreenCaptureImageService.class);
								try {
									app.stopService(serviceInte);
								} catch (final Exception ex) {
								}
							}
						});

						final Intent intent = new Intent(app, ScreenCaptureImageActivityBefore.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						app.startActivity(intent);
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		};

		// setMode hands its view work to the main looper, which lets this background thread call
		// it.
		new Thread(captureRun).start();
	}

	/**
	 * Both bitmaps travel as JPEG bytes in intent extras together with the scale. Any exception
	 * while encoding or starting the screen is logged and shown as a notice that includes its
	 * message.
	 */
	private final void openResultActivity(final Bitmap bitmapReplaced, final Bitmap bitmapOriginal, final int fromMethod, final float scale, final File file) {
		try {
			final Intent intent = new Intent(app, SC00XActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("INTENT_EXTRA_KEY_SCALE", scale);
			intent.putExtra("INTENT_EXTRA_KEY_BITMAP1_BYTES", BitmapUtil.toJpegBytes(bitmapReplaced));
			intent.putExtra("INTENT_EXTRA_KEY_BITMAP2_BYTES", BitmapUtil.toJpegBytes(bitmapOriginal));

			app.startActivity(intent);

		} catch (final Exception e) {
			e.printStackTrace();
			TransBoxUtil.showNoti(app, "search fail : " + e.getMessage());
		}
	}

	private void setLastEditTextAccessibilityNodeInfo(final AccessibilityNodeInfo nodeInfo) {
		this.lastEditTextAccessibilityNodeInfo = nodeInfo;
	}

	/**
	 * Returns "" when no node is stored but null when the node's text normalizes to empty, because
	 * getNormalizedNodeText maps an empty result to null.
	 */
	private final String getTextLastEditTextAccessibilityNodeInfo() {
		String text = "";
		if (lastEditTextAccessibilityNodeInfo == null) {
			return text;
		}

		text = getNormalizedNodeText(lastEditTextAccessibilityNodeInfo);

		return text;
	}

	/**
	 * Runs on a new thread. For the one package matched below, the text is set only when the node
	 * already holds single-line text, and it is then copied to the clipboard with a toast in every
	 * case. For other packages ACTION_SET_TEXT is tried: success ends the method, a false result
	 * copies the text and shows a notice, and an exception is only logged.
	 */
	@TargetApi(21)
	private final void setNodeText(final AccessibilityNodeInfo node, final String text) {
		if (node == null) {
			return;
		}

		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isGmail = false;

				try {
					if (node != null) {
						final CharSequence sPackageName = node.getPackageName();

						if (sPackageName != null) {
							// The package name is lower-cased before the comparison, so a match
							// does not depend on letter case.
							final String str = sPackageName.toString().toLowerCase();

							if (str != null && str.equals("com.google.android.gm")) {
								isGmail = true;
							}
						}
					}
				} catch (final Exception ex) {
				}

				if (isGmail) {
					try {
						// 기존 텍스트가 존재해야 하고, 멀티라인일 경우 동작하지 않음
						if (node != null && node.getText() != null) {
							final String strNodeText = node.getText().toString();

							// Multi-line existing text skips the set action, but the clipboard
							// copy and toast below still run.
							if (strNodeText != null && !strNodeText.contains("\n")) {
								final Bundle arguments = new Bundle();
								arguments.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, text);

								node.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arguments);
							}
						}
					} catch (final Exception ex) {
					}

					try {
						// The clipboard copy and toast are posted to the main looper because this
						// worker thread has no looper, and Toast needs one.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								try {
									copyAndToast(text);
								} catch (final Exception ex) {
								}
							}
						});
					} catch (final Exception ex) {
					}
				} else {
					try {
						final Bundle arguments = new Bundle();
						arguments.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, text);

						// performAction returns whether the node accepted the action; only a false
						// result goes on to the clipboard fallback.
						if (node.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arguments)) {
							return;
						}
					} catch (final Exception e) {
						e.printStackTrace();
						return;
					}

					try {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								try {
									copyAndShowDialog(text);
								} catch (final Exception ex) {
								}
							}
						});
					} catch (final Exception ex) {
					}
				}
			}
		});

		thread.start();
	}

	/**
	 * Path for API 18 to 20, before ACTION_SET_TEXT exists: the text goes in through the
	 * clipboard. After the copy, three steps run 100 ms apart on the caller's looper (select a
	 * range, paste, clear the selection), so the selection clears about 300 ms after the call.
	 */
	@TargetApi(18)
	private final void pasteIntoNode(final AccessibilityNodeInfo node, final String text, final boolean selectAll) {
		if (node != null) {
			final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip;
			if (selectAll) {
				clip = ClipData.newPlainText("DKP M24", text);
			} else {
				// In append mode the clip starts with one space, so the pasted text is separated
				// from the old text by a space.
				clip = ClipData.newPlainText("DKP M24", " " + text);
			}
			clipboard.setPrimaryClip(clip);
			try {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							if (node != null) {
								// The lock on the node covers only the selection step; the paste
								// and the clear run later in their own posts, outside it.
								synchronized (node) {
									final Bundle arguments = new Bundle();

									final String oldText = getNodeText(node) != null ? getNodeText(node) : "";

									if (selectAll) {
										// The selection covers the whole text so the paste
										// replaces it. Otherwise a collapsed selection at the end
										// makes the paste append. getNodeText returns null for
										// empty text, which is treated as an empty string here.
										arguments.putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_START_INT, 0);
										arguments.putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_END_INT, oldText.length());
									} else {
										arguments.putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_START_INT, oldText.length());
										arguments.putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_END_INT, oldText.length());
									}

									node.performAction(AccessibilityNodeInfo.ACTION_SET_SELECTION, arguments);

									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											try {// paste
												node.performAction(AccessibilityNodeInfo.ACTION_PASTE);
												new Handler().postDelayed(new Runnable() {
													@Override
													public void run() {
														try {// clear selection
															node.performAction(AccessibilityNodeInfo.ACTION_CLEAR_SELECTION);
															if (selectAll) {
																// recover cliptext in case
																clipboard.setPrimaryClip(ClipData.newPlainText("DKP M24", text));
															}
														} catch (final Exception ex) {
															ex.printStackTrace();
														}
													}
												}, 100);

											} catch (final Exception ex) {
												ex.printStackTrace();
											}
										}
									}, 100);
								}
							}
						} catch (final Exception ex) {
							ex.printStackTrace();
						}
					}
				}, 100);
			} catch (final Exception ex) {
			}
		}
	}

	/**
	 * Same timed select, paste and clear sequence as pasteIntoNode. The difference is that the old
	 * text is read through getNodeTextSafe, which uses utility.getNodeText and catches its
	 * exceptions; resultHandler is its only caller.
	 */
	@TargetApi(18)
	private final void pasteIntoEditField(final AccessibilityNodeInfo node, final String text, final boolean selectAll) {
		if (node != null) {
			final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip;
			if (selectAll) {
				clip = ClipData.newPlainText("DKP M24", text);
			} else {
				clip = ClipData.newPlainText("DKP M24", " " + text);
			}
			clipboard.setPrimaryClip(clip);
			try {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							if (node != null) {
								synchronized (node) {
									final Bundle arguments = new Bundle();

									// getNodeTextSafe also returns null for empty text, which is
									// treated as an empty string as in pasteIntoNode.
									final String oldText = getNodeTextSafe(node) != null ? getNodeTextSafe(node) : "";

									if (selectAll) {
										arguments.putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_START_INT, 0);
										arguments.putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_END_INT, oldText.length());
									} else {
										arguments.putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_START_INT, oldText.length());
										arguments.putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_END_INT, oldText.length());
									}

									node.performAction(AccessibilityNodeInfo.ACTION_SET_SELECTION, arguments);

									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											try {// paste
												node.performAction(AccessibilityNodeInfo.ACTION_PASTE);
												new Handler().postDelayed(new Runnable() {
													@Override
													public void run() {
														try {// clear selection
															node.performAction(AccessibilityNodeInfo.ACTION_CLEAR_SELECTION);
															if (selectAll) {
																// recover cliptext in case
																clipboard.setPrimaryClip(ClipData.newPlainText("DKP M24", text));
															}
														} catch (final Exception ex) {
															ex.printStackTrace();
														}
													}
												}, 100);

											} catch (final Exception ex) {
												ex.printStackTrace();
											}
										}
									}, 100);

								}
							}
						} catch (final Exception ex) {
							ex.printStackTrace();
						}
					}
				}, 100);
			} catch (final Exception ex) {
			}

		}
	}

	/**
	 * Replaces the primary clip with plain text; every clip set in this class uses the same label.
	 */
	private final void copyToClipboard(final String text) {
		final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		final ClipData clip = ClipData.newPlainText("DKP M24", text);
		clipboard.setPrimaryClip(clip);
	}

	/**
	 * Clipboard fallback used when text cannot be written into a node; the notice shown is the
	 * paste-from-clipboard message.
	 */
	private final void copyAndShowDialog(final String text) {
		copyToClipboard(text);
		TransBoxUtil.showNoti(app, getResources().getString(R.string.lbl_paste_clipboard));
	}

	/**
	 * Same copy, but with a short centered toast; only the package-specific path of setNodeText
	 * uses it.
	 */
	private final void copyAndToast(final String text) {
		copyToClipboard(text);
		try {
			Toast toast = Toast.makeText(app, getResources().getString(R.string.lbl_paste_clipboard), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} catch (final Exception ex) {
		}
	}

	public final Mode getCurrentMode() {
		return currentMode;
	}

	/**
	 * All work, including the assignment to currentMode, is posted to the main looper, so any
	 * thread may call this and successive calls take effect in the order posted. Each mode chooses
	 * the visible views, the alpha of mainView (0.2 for the two resting menu states, 1.0
	 * otherwise) and whether the 5 s sleep timer runs.
	 */
	public final void setMode(final Mode mode) {
		try {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					try {
						currentMode = mode;
						switch (mode) {
						case Searching:
							setVisibleViews(searchAside, searchProgAside);
							mainView.setAlpha(1.0f);
							cancelSleepTimer();
							break;
						case LoadingActivity:
							setVisibleViews(startButton, loadingProg);
							mainView.setAlpha(1.0f);
							cancelSleepTimer();
							break;
						// Entering MenuNormal is also when applyPendingFlags replays a result or a
						// retry left behind by another screen through the shared static flags.
						case MenuNormal:
							setVisibleViews(startButton);
							mainView.setAlpha(0.2f);
							startSleepTimer();
							applyPendingFlags();
							break;
						case MenuSleep:
							setVisibleViews(startButton);
							mainView.setAlpha(0.2f);
							cancelSleepTimer();
							break;
						case BoxingReady:
							setVisibleViews(boxingReadyButton);
							mainView.setAlpha(1.0f);
							startSleepTimer();
							break;
						case BoxingNow:
							setVisibleViews(boxingNowButton, searchProgAside);
							mainView.setAlpha(1.0f);
							cancelSleepTimer();
							break;
						case MenuTouchDown:
							setVisibleViews(startButtonTouchDown);
							mainView.setAlpha(1.0f);
							cancelSleepTimer();
							break;
						case UnboxingReady:
							setVisibleViews(unboxingReadyButton);
							mainView.setAlpha(1.0f);
							startSleepTimer();
							break;
						// MenuBoxingReady changes only the alpha and leaves whichever icons were
						// visible before.
						case MenuBoxingReady:
							mainView.setAlpha(1.0f);
							break;
						case BoxingReadyTouchDown:
							setVisibleViews(boxingReadyTouchDownButton);
							mainView.setAlpha(1.0f);
							cancelSleepTimer();
							break;
						// SearchEnd is transient: it posts MenuNormal and, if the app is active,
						// hides the menu, so currentMode holds SearchEnd only until that post
						// runs.
						case SearchEnd:
							setMode(Mode.MenuNormal);
							if (app.getActive()) {
								hideMenu();
							}
							break;
						default:
							break;
						}
					} catch (final Exception e) {
						e.printStackTrace();
					}

				}
			});
		} catch (final Exception e) {
		}
	}

	/**
	 * Walks the fixed list of ten icon and progress views and shows exactly those passed in,
	 * comparing by reference, and sets the rest to GONE. Called with no arguments it gets an empty
	 * array and hides all ten.
	 */
	private void setVisibleViews(final View... views) {
		final View[] allViews = { startButton, startButtonTouchDown, searchAside, boxingReadyButton, boxingReadyTouchDownButton, boxingNowButton, unboxingReadyButton, unboxingReadyTouchDownButton, searchProgAside, loadingProg };
		for (final View view : allViews) {
			boolean visible = false;
			if (views != null) {
				for (final View legalView : views) {
					if (view == legalView) {
						visible = true;
						break;
					}
				}
			}
			setViewVisible(view, visible);
		}
	}

	/**
	 * Posts again even when already on the main thread, so visibility changes land after the rest
	 * of the current setMode runnable, such as its alpha change.
	 */
	private void setViewVisible(final View target, final boolean visible) {
		try {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					try {
						if (target == null) {
							return;
						}
					} catch (final Exception ex) {
						ex.printStackTrace();
						return;
					}

					try {
						target.setVisibility((visible ? View.VISIBLE : View.GONE));
					} catch (final Exception ex) {
					}
				}
			});
		} catch (final Exception e) {
		}
	}

	/**
	 * Cancels any earlier timer first so only one is alive. The task first fires after 5000 ms on
	 * the timer's own thread and then every 5000 ms; its MenuSleep change cancels the timer once
	 * applied.
	 */
	private final void startSleepTimer() {
		cancelSleepTimer();
		sleepTimer = new Timer();
		sleepTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					setMode(Mode.MenuSleep);
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}, 5000L, 5000L);
	}

	/**
	 * cancel stops future runs, purge drops the cancelled task from the queue, and the field is
	 * set to null so startSleepTimer starts from a clean state.
	 */
	private final void cancelSleepTimer() {
		if (sleepTimer != null) {
			sleepTimer.cancel();
			sleepTimer.purge();
			sleepTimer = null;
		}
	}

	private final void setPendingBox(final AccessibilityNodeInfo node, final String text) {
		lastNode = node;
		lastText = text;
	}

	/**
	 * Consumes the pending target: lastNode is cleared before its text is parsed. Valid box info
	 * is routed by type: E opens the code screen in the PC variant or calls showLogoutDialog in
	 * the other, and P shows the premium dialog or opens SC00WActivity with the whole text. Text
	 * that does not parse is retried through lastText as a message. With no node and a valid
	 * login, only the MenuNormal reset at the end runs.
	 */
	private void handleBoxClick() {
		if (needsLogin()) {
			showLoginDialog();
		} else if (this.lastNode != null) {
			final String entireText = getNormalizedNodeText(this.lastNode);
			BoxGeneralInfo originalText = null;
			this.lastNode = null;

			// isValid is called on the result directly, so this path relies on parseBoxGeneralInfo
			// returning an object even for null or unusable text.
			originalText = app.parseBoxGeneralInfo(entireText);
			
			if (originalText.isValid()) {
				// Valid info of any type other than E or P starts nothing; only the mode reset at
				// the end runs.
				if (originalText.getType().equals("E")) {
					if (app.isPcMobile()) {
						Intent intent = new Intent(this.app, X012Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", originalText.getCode());
						intent.putExtra("EASYBOX", "YES");
						app.startActivity(intent);
						lastEditTextAccessibilityNodeInfo = null;
					} else {
						showLogoutDialog();
					}
				} else if (originalText.getType().equals("P")) {
					if (app.isPcMobile()) {
						showPremiumDialog();
						
					} else {
						Intent intent = new Intent(app, SC00WActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", entireText);
						app.startActivity(intent);
						lastEditTextAccessibilityNodeInfo = null;
					}
				}
			} else {
				// The second parse uses the raw lastText from the callback, not the normalized
				// node text, and clears it so it is used once.
				final String entireText2 = this.lastText;
				Obj hcCheckResult = null;
				this.lastText = null;

				hcCheckResult = utility.parseTextMessage(entireText2);

				// A non-null message result opens SC00WActivity with its four fields in the non-PC
				// variant; the PC variant shows the premium dialog instead.
				if (hcCheckResult != null) {
					if (app.isPcMobile()) {
						showPremiumDialog();
					} else {						
						Intent intent = new Intent(app, SC00WActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("INTENT_EXTRA_KEY_HCSAY_HC02SQ", hcCheckResult.getHc02Sq());
						intent.putExtra("INTENT_EXTRA_KEY_HCSAY_HCCRSQ", hcCheckResult.getHcCrSq());
						intent.putExtra("INTENT_EXTRA_KEY_HCSAY_HCRESQ", hcCheckResult.getHcReSq());
						intent.putExtra("INTENT_EXTRA_KEY_HCSAY_HCTEXT", hcCheckResult.getHcText());
						app.startActivity(intent);

						lastEditTextAccessibilityNodeInfo = null;

					}					
				} else {
					try {
						// When neither parse succeeds, a cannot-apply notice is shown on the main
						// looper.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								try {
									TransBoxUtil.showPopupNoti(app, getResources().getString(R.string.lbl_oci_cannot_apply), new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(final DialogInterface dialog) {
										}
									}, false, null);
								} catch (final Exception e) {
									e.printStackTrace();
								}
							}
						});
					} catch (final Exception ex) {
					}
				}
			}
		}
		setMode(Mode.MenuNormal);
	}

	/**
	 * Returns the node's raw text, or null when the node is null, when it has no text (toString on
	 * null throws and is caught) or when the text is empty.
	 */
	private final String getNodeText(final AccessibilityNodeInfo node) {
		String msg = null;
		if (node != null) {
			try {
				msg = node.getText().toString();
			} catch (final Exception e) {
				msg = null;
			}
		} else {
			msg = null;
		}

		if (msg == null || msg.equals("")) {
			return null;
		}

		return msg;
	}

	/**
	 * Collapses every run of whitespace, including newlines and tabs, into one space by replacing
	 * it with a placeholder token and then the token with a space; for example "a \n\t b" becomes
	 * "a b". A null from utility.getNodeText makes replaceAll throw, which is caught, and null or
	 * "" is returned as null.
	 */
	private final String getNormalizedNodeText(final AccessibilityNodeInfo node) {
		String msg = utility.getNodeText(node);

		try {
			msg = msg.replaceAll("\\s+", "EPO!4E08").replaceAll("EPO!4E08", " ");
		} catch (final Exception ex) {
		}

		if (msg == null || msg.equals("")) {
			return null;
		}

		return msg;

	}

	/**
	 * Like getNormalizedNodeText without the whitespace folding: exceptions from
	 * utility.getNodeText are caught, and a null or empty result comes back as null.
	 */
	private final String getNodeTextSafe(final AccessibilityNodeInfo node) {
		String msg = "";

		try {
			msg = utility.getNodeText(node);
		} catch (final Exception ex) {
		}

		if (msg == null || msg.equals("")) {
			return null;
		}

		return msg;
	}

	private void setTextChangedNodeInfo(final AccessibilityNodeInfo nodeInfo) {
		this.lastChangedNode = nodeInfo;
	}

	/**
	 * Each launcher in this group opens one screen with the same new-task flags used throughout
	 * this class.
	 */
	private final void openNotSupportedNotice() {
		final Intent intent = new Intent(app, X015Activity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		app.startActivity(intent);
	}

	private final void openAuthSetup() {
		final Intent intent = new Intent(app, AuthSetActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		app.startActivity(intent);
	}

	private final void openPermissionActivity() {
		final Intent intent = new Intent(app, SC027Activity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		app.startActivity(intent);
	}

	private final void openBoxSetupActivity() {
		final Intent intent = new Intent(app, SC023Activity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		app.startActivity(intent);
	}

	private final void openGuideActivity() {
		final Intent intent = new Intent(app, X014Activity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("EASYBOX", "YES");
		app.startActivity(intent);
	}

	private final void openOptionActivity() {
		final Intent intent = new Intent(app, SC024Activity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		app.startActivity(intent);
	}

	private final void openMenuActivity() {
		final Intent intent = new Intent(app, SC025Activity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		app.startActivity(intent);
	}

	private final void openHelpActivity() {
		final Intent intent = new Intent(app, SC026Activity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		app.startActivity(intent);
	}

	/**
	 * Passes the stored install sequence to the screen under INTENT_EXTRA_KEY_INSTALL_SEQ.
	 */
	private final void openInstallActivity() {
		final Intent intent = new Intent(app, SC00RActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("INTENT_EXTRA_KEY_INSTALL_SEQ", app.getHcUserInstallSeq());
		app.startActivity(intent);
	}

	private final void openLicenseActivity() {
		final Intent intent = new Intent(app, SC031Activity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		app.startActivity(intent);
	}

	/**
	 * Transfer, share and save launches all pass EASYBOX with the value YES, as the guide launch
	 * does.
	 */
	private final void openTransferActivity() {
		final Intent intent = new Intent(app, X013Activity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("EASYBOX", "YES");
		app.startActivity(intent);
	}

	private final void openShareActivity() {
		final Intent intent = new Intent(app, X023Activity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("EASYBOX", "YES");
		app.startActivity(intent);
	}

	private final void openSaveActivity() {
		final Intent intent = new Intent(app, X024Activity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("EASYBOX", "YES");
		app.startActivity(intent);
	}	

	/**
	 * Captures lastChangedNode as the node showTranslationResult will write to, clears the shared
	 * flags, and shows one of two popups on the main looper, chosen by variant. Buttons that box
	 * right away leave fromEasyBox false, while buttons that open another screen set it true so
	 * applyPendingFlags can pick up that screen's outcome on the next MenuNormal.
	 */
	private final void showBoxingOptions() {
		lastEditTextNodeInfo = lastChangedNode;
		TransBoxApplication.fromEasyBox = false;
		TransBoxApplication.easyBoxDone = false;
		TransBoxApplication.easyBoxResultReady = false;
		TransBoxApplication.easyBoxRetry = false;

		if (app.isPcMobile()) {
			try {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							// Built first with false as its second argument; if building or
							// showing throws, the catch below rebuilds the popup with true and the
							// same listeners.
							final XPopupBoxingConfig config = new XPopupBoxingConfig(app, false, lastChangedNode);
							// Keeps the soft keyboard hidden while the popup is up.
							config.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
							config.setFirstButtonListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									try {
										config.dismiss();
									} catch (Exception ex) {
									}

									// The flag is set after dismissing and before opening the
									// screen, so it is already true when that screen starts.
									TransBoxApplication.fromEasyBox = true;
									TransBoxApplication.easyBoxDone = false;
									TransBoxApplication.easyBoxResultReady = false;
									TransBoxApplication.easyBoxRetry = false;
									openNotSupportedNotice();
								}

							});
							config.setSecondButtonListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									TransBoxApplication.fromEasyBox = false;
									TransBoxApplication.easyBoxDone = false;
									TransBoxApplication.easyBoxResultReady = false;
									TransBoxApplication.easyBoxRetry = false;
									// Boxing is requested before the dismiss; applyPendingBoxing
									// defers its work by 500 ms, so the popup is gone before the
									// worker starts.
									applyPendingBoxing();
									try {
										config.dismiss();
									} catch (Exception ex) {
									}
								}
							});
							config.setThirdButtonListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// The third button differs from the second only by first
									// storing the current time through saveLastEasyBoxPopupTime.
									app.saveLastEasyBoxPopupTime(System.currentTimeMillis());
									TransBoxApplication.fromEasyBox = false;
									TransBoxApplication.easyBoxDone = false;
									TransBoxApplication.easyBoxResultReady = false;
									TransBoxApplication.easyBoxRetry = false;
									applyPendingBoxing();
									try {
										config.dismiss();
									} catch (Exception ex) {
									}
								}
							});
							config.setFirstIconListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									TransBoxApplication.fromEasyBox = true;
									TransBoxApplication.easyBoxDone = false;
									TransBoxApplication.easyBoxResultReady = false;
									TransBoxApplication.easyBoxRetry = false;
									try {
										config.dismiss();
									} catch (Exception ex) {
									}
									openTransferActivity();
								}

							});
							config.setSecondIconListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									TransBoxApplication.fromEasyBox = true;
									TransBoxApplication.easyBoxDone = false;
									TransBoxApplication.easyBoxResultReady = false;
									TransBoxApplication.easyBoxRetry = false;
									try {
										config.dismiss();
									} catch (Exception ex) {
									}
									openShareActivity();
								}
							});
							config.setThirdIconListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									TransBoxApplication.fromEasyBox = true;
									TransBoxApplication.easyBoxDone = false;
									TransBoxApplication.easyBoxResultReady = false;
									TransBoxApplication.easyBoxRetry = false;
									try {
										config.dismiss();
									} catch (Exception ex) {
									}
									openSaveActivity();
								}
							});
							config.setFourthIconListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									TransBoxApplication.fromEasyBox = true;
									TransBoxApplication.easyBoxDone = false;
									TransBoxApplication.easyBoxResultReady = false;
									TransBoxApplication.easyBoxRetry = false;
									try {
										config.dismiss();
									} catch (Exception ex) {
									}
									openGuideActivity();
								}
							});
							config.show();
						} catch (Exception e) {
							// Fallback: same listeners on a popup built with true; a failure here
							// is only logged and no popup appears.
							e.printStackTrace();

							// old popup
							try {
								final XPopupBoxingConfig config = new XPopupBoxingConfig(app, true, lastChangedNode);
								config.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
								config.setFirstButtonListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										try {
											config.dismiss();
										} catch (Exception ex) {
										}

										TransBoxApplication.fromEasyBox = true;
										TransBoxApplication.easyBoxDone = false;
										TransBoxApplication.easyBoxResultReady = false;
										TransBoxApplication.easyBoxRetry = false;
										openNotSupportedNotice();
									}

								});
								config.setSecondButtonListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										TransBoxApplication.fromEasyBox = false;
										TransBoxApplication.easyBoxDone = false;
										TransBoxApplication.easyBoxResultReady = false;
										TransBoxApplication.easyBoxRetry = false;
										applyPendingBoxing();
										try {
											config.dismiss();
										} catch (Exception ex) {
										}
									}
								});
								config.setThirdButtonListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										app.saveLastEasyBoxPopupTime(System.currentTimeMillis());
										TransBoxApplication.fromEasyBox = false;
										TransBoxApplication.easyBoxDone = false;
										TransBoxApplication.easyBoxResultReady = false;
										TransBoxApplication.easyBoxRetry = false;
										applyPendingBoxing();
										try {
											config.dismiss();
										} catch (Exception ex) {
										}
									}
								});
								config.setFirstIconListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										TransBoxApplication.fromEasyBox = true;
										TransBoxApplication.easyBoxDone = false;
										TransBoxApplication.easyBoxResultReady = false;
										TransBoxApplication.easyBoxRetry = false;
										try {
											config.dismiss();
										} catch (Exception ex) {
										}
										openTransferActivity();
									}
								});
								config.setSecondIconListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										TransBoxApplication.fromEasyBox = true;
										TransBoxApplication.easyBoxDone = false;
										TransBoxApplication.easyBoxResultReady = false;
										TransBoxApplication.easyBoxRetry = false;
										try {
											config.dismiss();
										} catch (Exception ex) {
										}
										openShareActivity();
									}
								});
								config.setThirdIconListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										TransBoxApplication.fromEasyBox = true;
										TransBoxApplication.easyBoxDone = false;
										TransBoxApplication.easyBoxResultReady = false;
										TransBoxApplication.easyBoxRetry = false;
										try {
											config.dismiss();
										} catch (Exception ex) {
										}
										openSaveActivity();
									}
								});
								config.setFourthIconListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										TransBoxApplication.fromEasyBox = true;
										TransBoxApplication.easyBoxDone = false;
										TransBoxApplication.easyBoxResultReady = false;
										TransBoxApplication.easyBoxRetry = false;
										try {
											config.dismiss();
										} catch (Exception ex) {
										}
										openGuideActivity();
									}
								});
								config.show();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				});
			} catch (Exception e) {
			}
		} else {
			try {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							// The non-PC popup carries extra entry points (auth setup, permission
							// warning, install check box) as well as the same boxing buttons.
							final PopupBoxingConfig config = new PopupBoxingConfig(app, false, lastChangedNode);
							config.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
							config.setFirstButtonListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									try {
										config.dismiss();
									} catch (Exception ex) {
									}

									TransBoxApplication.fromEasyBox = true;
									TransBoxApplication.easyBoxDone = false;
									TransBoxApplication.easyBoxResultReady = false;
									TransBoxApplication.easyBoxRetry = false;
									openAuthSetup();
								}

							});
							config.setWarningListeners(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									try {
										config.dismiss();
									} catch (Exception ex) {
									}

									TransBoxApplication.fromEasyBox = true;
									TransBoxApplication.easyBoxDone = false;
									TransBoxApplication.easyBoxResultReady = false;
									TransBoxApplication.easyBoxRetry = false;
									openPermissionActivity();
								}
							});
							config.setCheckBoxImageListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									try {
										config.dismiss();
									} catch (Exception ex) {
									}
									TransBoxApplication.fromEasyBox = true;
									TransBoxApplication.easyBoxDone = false;
									TransBoxApplication.easyBoxResultReady = false;
									TransBoxApplication.easyBoxRetry = false;
									openInstallActivity();
								}
							});
							config.setSecondButtonListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// With the custom-text option chosen, the second button opens
									// the license screen with fromEasyBox set instead of boxing;
									// otherwise it boxes right away like the PC version.
									if (isCustomTextSelected()) {
										try {
											config.dismiss();
										} catch (Exception ex) {
										}

										TransBoxApplication.fromEasyBox = true;
										TransBoxApplication.easyBoxDone = false;
										TransBoxApplication.easyBoxResultReady = false;
										TransBoxApplication.easyBoxRetry = false;
										openLicenseActivity();
									} else {
										TransBoxApplication.fromEasyBox = false;
										TransBoxApplication.easyBoxDone = false;
										TransBoxApplication.easyBoxResultReady = false;
										TransBoxApplication.easyBoxRetry = false;
										applyPendingBoxing();
										try {
											config.dismiss();
										} catch (Exception ex) {
										}
									}
								}
							});
							config.setThirdButtonListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									app.saveLastEasyBoxPopupTime(System.currentTimeMillis());
									TransBoxApplication.fromEasyBox = false;
									TransBoxApplication.easyBoxDone = false;
									TransBoxApplication.easyBoxResultReady = false;
									TransBoxApplication.easyBoxRetry = false;
									applyPendingBoxing();
									try {
										config.dismiss();
									} catch (Exception ex) {
									}
								}
							});
							config.setFirstImageListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									TransBoxApplication.fromEasyBox = true;
									TransBoxApplication.easyBoxDone = false;
									TransBoxApplication.easyBoxResultReady = false;
									TransBoxApplication.easyBoxRetry = false;
									try {
										config.dismiss();
									} catch (Exception ex) {
									}
									openHelpActivity();
								}
							});
							config.setSecondImageListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									TransBoxApplication.fromEasyBox = true;
									TransBoxApplication.easyBoxDone = false;
									TransBoxApplication.easyBoxResultReady = false;
									TransBoxApplication.easyBoxRetry = false;
									try {
										config.dismiss();
									} catch (Exception ex) {
									}
									openMenuActivity();
								}
							});
							config.setThirdImageListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									TransBoxApplication.fromEasyBox = true;
									TransBoxApplication.easyBoxDone = false;
									TransBoxApplication.easyBoxResultReady = false;
									TransBoxApplication.easyBoxRetry = false;
									try {
										config.dismiss();
									} catch (Exception ex) {
									}
									openOptionActivity();
								}
							});
							config.setFourthImageListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									TransBoxApplication.fromEasyBox = true;
									TransBoxApplication.easyBoxDone = false;
									TransBoxApplication.easyBoxResultReady = false;
									TransBoxApplication.easyBoxRetry = false;
									try {
										config.dismiss();
									} catch (Exception ex) {
									}
									openBoxSetupActivity();
								}
							});
							config.show();
						} catch (Exception e) {
							e.printStackTrace();

							// Fallback: the same listeners on a popup built with true; a failure
							// here is only logged.
							try {
								final PopupBoxingConfig config = new PopupBoxingConfig(app, true, lastChangedNode);
								config.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
								config.setFirstButtonListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										try {
											config.dismiss();
										} catch (Exception ex) {
										}

										TransBoxApplication.fromEasyBox = true;
										TransBoxApplication.easyBoxDone = false;
										TransBoxApplication.easyBoxResultReady = false;
										TransBoxApplication.easyBoxRetry = false;
										openAuthSetup();
									}

								});
								config.setWarningListeners(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										try {
											config.dismiss();
										} catch (Exception ex) {
										}

										TransBoxApplication.fromEasyBox = true;
										TransBoxApplication.easyBoxDone = false;
										TransBoxApplication.easyBoxResultReady = false;
										TransBoxApplication.easyBoxRetry = false;
										openPermissionActivity();
									}
								});
								config.setCheckBoxImageListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										try {
											config.dismiss();
										} catch (Exception ex) {
										}
										TransBoxApplication.fromEasyBox = true;
										TransBoxApplication.easyBoxDone = false;
										TransBoxApplication.easyBoxResultReady = false;
										TransBoxApplication.easyBoxRetry = false;
										openInstallActivity();
									}
								});
								config.setSecondButtonListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										if (isCustomTextSelected()) {
											try {
												config.dismiss();
											} catch (Exception ex) {
											}

											TransBoxApplication.fromEasyBox = true;
											TransBoxApplication.easyBoxDone = false;
											TransBoxApplication.easyBoxResultReady = false;
											TransBoxApplication.easyBoxRetry = false;
											openLicenseActivity();
										} else {
											TransBoxApplication.fromEasyBox = false;
											TransBoxApplication.easyBoxDone = false;
											TransBoxApplication.easyBoxResultReady = false;
											TransBoxApplication.easyBoxRetry = false;
											applyPendingBoxing();
											try {
												config.dismiss();
											} catch (Exception ex) {
											}
										}
									}
								});
								config.setThirdButtonListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										app.saveLastEasyBoxPopupTime(System.currentTimeMillis());
										TransBoxApplication.fromEasyBox = false;
										TransBoxApplication.easyBoxDone = false;
										TransBoxApplication.easyBoxResultReady = false;
										TransBoxApplication.easyBoxRetry = false;
										applyPendingBoxing();
										try {
											config.dismiss();
										} catch (Exception ex) {
										}
									}
								});
								config.setFirstImageListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										TransBoxApplication.fromEasyBox = true;
										TransBoxApplication.easyBoxDone = false;
										TransBoxApplication.easyBoxResultReady = false;
										TransBoxApplication.easyBoxRetry = false;
										try {
											config.dismiss();
										} catch (Exception ex) {
										}
										openHelpActivity();
									}
								});
								config.setSecondImageListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										TransBoxApplication.fromEasyBox = true;
										TransBoxApplication.easyBoxDone = false;
										TransBoxApplication.easyBoxResultReady = false;
										TransBoxApplication.easyBoxRetry = false;
										try {
											config.dismiss();
										} catch (Exception ex) {
										}
										openMenuActivity();
									}
								});
								config.setThirdImageListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										TransBoxApplication.fromEasyBox = true;
										TransBoxApplication.easyBoxDone = false;
										TransBoxApplication.easyBoxResultReady = false;
										TransBoxApplication.easyBoxRetry = false;
										try {
											config.dismiss();
										} catch (Exception ex) {
										}
										openOptionActivity();
									}
								});
								config.setFourthImageListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										TransBoxApplication.fromEasyBox = true;
										TransBoxApplication.easyBoxDone = false;
										TransBoxApplication.easyBoxResultReady = false;
										TransBoxApplication.easyBoxRetry = false;
										try {
											config.dismiss();
										} catch (Exception ex) {
										}
										openBoxSetupActivity();
									}
								});
								config.show();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	

	/**
	 * Boxes the text of lastChangedNode. Login is checked first, and a null node returns without
	 * changing the mode; otherwise BoxingNow is shown and, 500 ms later on the caller's looper, a
	 * worker starts. The PC variant sends the whole text to XWorkerBoxingText with boxingHandler,
	 * the other builds a Work00HWorkerParam for one of two workers reporting to resultHandler. Any
	 * exception while preparing returns the mode to MenuNormal.
	 */
	private void applyPendingBoxing() {
		if (needsLogin()) {
			showLoginDialog();
		} else {
			if (lastChangedNode == null) {
				return;
			}
			setMode(Mode.BoxingNow);

			if (app.isPcMobile()) {
				try {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								// The text is read when the delayed runnable runs, so it reflects
								// the node 500 ms after the request.
								final String entireText = lastChangedNode.getText().toString();

								final XWorkBoxingTextParam param = new XWorkBoxingTextParam();

								param.message = entireText;

								new XWorkerBoxingText(app, boxingHandler, param).start();
							} catch (final Exception ex) {
								ex.printStackTrace();
								setMode(Mode.MenuNormal);
							}
						}
					}, 500L);
				} catch (final Exception ex) {
				}
			} else {
				try {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								final String entireText;
								String targetText;

								entireText = lastChangedNode.getText().toString();

								// The summary is capped at 100 characters: a 250-character text
								// gives a 100-character summary while body keeps all 250, and text
								// of 100 characters or fewer is used as is.
								if (100 < entireText.length()) {
									targetText = entireText.substring(0, 100);
								} else {
									targetText = entireText;
								}

								final Work00HWorkerParam param = new Work00HWorkerParam();
								param.title = "";
								param.body = entireText;
								param.summary = targetText;

								param.lifeEnd = app.getLastLifeEnd();
								param.antiCamera = app.getAntiCamera();

								final String hc03Seq = app.getHc03Seq();
								final String firstVal = app.getHcUserInstallSeq();
								final String secondVal = app.getHcCataContent();
								final String thirdVal = app.getHcUserName();

								// The custom fields are attached only when the default option is
								// on and each of the three values is null or non-empty. The
								// temporary custom text is cleared right after it is read, so it
								// goes out with one request.
								if (app.getHcDefaultChk() && (hc03Seq == null || !hc03Seq.equals("")) && (firstVal == null || !firstVal.equals("")) && (thirdVal == null || !thirdVal.equals(""))) {
									param.hc03Seq = hc03Seq;
									param.hcUserInstallSeq = firstVal;
									param.hcUserName = thirdVal;
									param.hcCustomText = app.getTempN();
									app.clearTempN();
								}

								// Selected apps are copied into the param only for lock type 2;
								// the loop variable shadows the app field inside that loop.
								int lock = app.getLastBoxLockType(); // 1 = no apps, 2 = selected apps
								if (2 == lock) {
									final Set<String> appList = app.loadSelectedApps();

									if (appList != null && appList.size() > 0) {
										for (final String app : appList) {
											param.selectedApps.add(app);
										}
									}
								}

								// Any lock value other than 1 or 2 starts no worker, and the mode
								// stays at BoxingNow.
								switch (lock) {
								case 1:
									// case no-apps
									new Work00IWorker(app, resultHandler, param).start();
									break;
								case 2:
									// case selectApps
									new Work00HWorker(app, resultHandler, param).start();
									break;
								}
							} catch (final Exception ex) {
								ex.printStackTrace();
								setMode(Mode.MenuNormal);
							}
						}
					}, 500L);
				} catch (final Exception ex) {
				}
			}
		}
	}

	/**
	 * Created with new Handler(), so it is bound to the looper of the thread that builds this
	 * view; it receives results from XWorkerBoxingText. It resets the mode to MenuNormal first;
	 * what 0 carries a RequestService01_0604_0 whose two outputs build the share message, and what
	 * 1 carries an error code for showErrorMessage.
	 */
	private Handler boxingHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			setMode(Mode.MenuNormal);

			switch (msg.what) {
			case 0:
				try {
					final RequestService01_0604_0 result = (RequestService01_0604_0) msg.obj;
					final String transBoxCode = result.outputA;
					final String contentTitle = result.outputB;
					
					// A null code writes nothing, but the mode has already been reset above.
					if (transBoxCode != null)
					{
						String result_str = null;

						// lastChangedNode is read when the result arrives, not when boxing
						// started, so a node change in between sends the output to the newer node.
						final AccessibilityNodeInfo node = lastChangedNode;
						
						result_str = TransBoxUtil.buildShareMessage(null, transBoxCode, contentTitle, app, node);

						// API 21 and later set the text directly, 18 to 20 paste over the whole
						// old text, and older versions or a missing node fall back to clipboard
						// plus notice.
						if (node != null) {
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
								setNodeText(node, result_str);
							} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
								pasteIntoNode(node, result_str, true);
							} else {
								copyAndShowDialog(result_str);
							}
						} else {
							copyAndShowDialog(result_str);
						}

					}
				} catch (final Exception ex) {
					ex.printStackTrace();
				}

				break;
			case 1:
				final String errorCode = (String) msg.obj;
				showErrorMessage(app, errorCode);

				break;
			}
		}
	};

	// result handler
	private Handler resultHandler = new Handler() {
		// Receives Work00HWorker and Work00IWorker results: what 0 is a result string, 1 an error
		// text shown as a notice, 2 a no-connection popup that opens the intro screen when
		// dismissed. The mode returns to MenuNormal before any branch.
		@Override
		public void handleMessage(final Message msg) {
			setMode(Mode.MenuNormal);

			switch (msg.what) {
			case 0:
				final String resultStr = (String) msg.obj;

				try {
					app.getLastBoxLockType();
					final Work00HResult result = new Work00HResult(resultStr);

					final String resultCd = result.getA();
					final String resultCn = result.getB();
					final String plainText = result.getC();

					final String serverHookBack = result.getD();
					final String serverName = result.getE();

					// A returned value other than "0" replaces the stored install sequence, and a
					// non-empty name replaces the stored user name; both are saved before any
					// output is written.
					if (serverHookBack != null) {
						if (!serverHookBack.equals("0")) {
							app.saveHcUserInstallSeq(serverHookBack);
						}
					}
					if (serverName != null) {
						if (!serverName.equals("")) {
							app.saveHcUserName(serverName);
						}
					}

					// Output is written only when resultCd is non-null. A non-empty plainText is
					// written as it is; otherwise a share message is built from resultCd and
					// resultCn.
					if (resultCd != null) {
						try {
							app.reservedHookW();
						} catch (final Exception ex) {
						}

						String message2 = null;
						if (plainText != null && !plainText.equals("")) {
							message2 = plainText;

							final AccessibilityNodeInfo node = lastChangedNode;
							if (node != null) {
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
									setNodeText(node, message2);
								} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
									// This branch pastes through pasteIntoEditField, while the
									// share-message branch below uses pasteIntoNode; the two
									// differ only in how the old text is read.
									pasteIntoEditField(node, message2, true);
								} else {
									copyAndShowDialog(message2);
								}
							} else {
								copyAndShowDialog(message2);
							}

						} else {
							final String message = resultCn;
							String result_str = null;

							final AccessibilityNodeInfo node = lastChangedNode;

							result_str = TransBoxUtil.buildShareMessage(null, resultCd, message, app, node);

							if (node != null) {
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
									setNodeText(node, result_str);
								} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
									pasteIntoNode(node, result_str, true);
								} else {
									copyAndShowDialog(result_str);
								}
							} else {
								copyAndShowDialog(result_str);
							}
						}
					}
				} catch (final Exception ee) {
					ee.printStackTrace();
				}

				break;
			case 1:
				final String error = (String) msg.obj;
				TransBoxUtil.showNoti(app, error);
				break;
			case 2:
				try {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							try {
								TransBoxUtil.showPopupNoti(app, getResources().getString(R.string.lbl_no_connection), new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(final DialogInterface dialog) {
										openIntroActivity();
									}
								}, false, null);
							} catch (final Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (final Exception ex) {
				}
				break;
			}
		}
	};

	/**
	 * Stores the off state, then hides. turnOn only clears the stored flag and does not show the
	 * menu, so a later showMenu call is still needed.
	 */
	public final void turnOff() {
		saveTurnOff(true);
		hideMenu();
	}

	public final void turnOn() {
		saveTurnOff(false);
	}

	/**
	 * The only condition is the stored turn-off flag; showMenu bypasses it when force is true.
	 */
	public final boolean isMenuDisabled() {
		return isTurnedOff();
	}

	/**
	 * Stores auto mode as off, saves an empty app list and clears amFlag. The static
	 * onWhichAppFlag checked by isAutoMode is left unchanged.
	 */
	public final void resetWhichAppSettings() {
		if (app != null) {
			app.saveIsOnWhichApp(false);

			final HashSet<String> selectedApps = new HashSet<String>();
			app.saveWhichAppList(selectedApps);

			TransBoxApplication.amFlag = false;
		}
	}

	/**
	 * The static onWhichAppFlag wins when it is exactly "true" or "false"; null or any other
	 * string falls back to the stored app.isOnWhichApp value.
	 */
	public final boolean isAutoMode() {
		if (app != null) {
			boolean isOnWhichAppResult = false;

			if (app != null && TransBoxApplication.onWhichAppFlag != null) {
				if (app != null && TransBoxApplication.onWhichAppFlag.equals("true")) {
					isOnWhichAppResult = true;
				} else if (app != null && TransBoxApplication.onWhichAppFlag.equals("false")) {
					isOnWhichAppResult = false;
				} else {
					isOnWhichAppResult = app.isOnWhichApp();
				}
			} else {
				isOnWhichAppResult = app.isOnWhichApp();
			}

			return isOnWhichAppResult;
		}

		return false;
	}

	/**
	 * commit writes synchronously, so isTurnedOff sees the new value immediately; any failure is
	 * swallowed and the old value stays.
	 */
	public final void saveTurnOff(final boolean value) {
		try {
			final SharedPreferences.Editor editor = getSharedPreferences().edit();
			editor.putBoolean("KEY_TurnOff", value);
			editor.commit();
		} catch (final Exception e) {
		}
	}

	/**
	 * Missing preferences (app is null) count as turned off, while an absent key counts as on.
	 */
	private final boolean isTurnedOff() {
		final SharedPreferences sharedPreferences = getSharedPreferences();

		if (sharedPreferences == null) {
			return true;
		} else {
			return sharedPreferences.getBoolean("KEY_TurnOff", false);
		}
	}

	/**
	 * Private preferences file EASYBOX holds only the turn-off flag in the shown code.
	 */
	private final SharedPreferences getSharedPreferences() {
		if (app != null) {
			return app.getSharedPreferences("EASYBOX", Context.MODE_PRIVATE);
		}

		return null;
	}

	/**
	 * PC variant: a logged-out state needs login. Other variant: an unready box or a missing user
	 * key needs login.
	 */
	public final boolean needsLogin() {		
		if (app.isPcMobile()) {
			if (app.isLoggedOut()) {
				return true;
			} else {
				return false;
			}
		} else {
			if (app != null && (app.isTransBoxReady() == false || app.getTransBoxAl().getUserKey() == null)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Dismissing the notice, by any means, opens the finish screen in the PC variant or the setup
	 * screen in the other.
	 */
	public final void showLoginDialog() {
		if (app.isPcMobile()) {
			try {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							TransBoxUtil.showPopupNoti(app, getResources().getString(R.string.lbl_need_login), new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(final DialogInterface dialog) {
									openFinishActivity();
								}
							}, false, null);
						} catch (final Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			} catch (final Exception ex) {
			}
		} else {
			try {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							TransBoxUtil.showPopupNoti(app, getResources().getString(R.string.lbl_confirm_setup), new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(final DialogInterface dialog) {
									openSetupActivity();
								}
							}, false, null);
						} catch (final Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			} catch (final Exception ex) {
			}
		}
	}

	/**
	 * Shown only when the stored ACCESSNOTI value is non-null and not YES; a null value skips it
	 * just like YES does. The same key is handed to the popup together with the yes and no
	 * listeners.
	 */
	public final void showAccessibilityDialog()
	{
		final String gotNotiAgree = app.getPrefString("ACCESSNOTI");
		if (gotNotiAgree != null && !gotNotiAgree.equals("YES")) {

			try {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							TransBoxUtil.showPopupQuestionNotShowImage(app, getResources().getString(R.string.hc_access_noti_title), getResources().getString(R.string.hc_access_noti_content), "ACCESSNOTI", new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(final DialogInterface dialog) {
								}
							}, true, null, new PopupQuestionNotShowImage.OnClickListenerButtonNo() {
								@Override
								public void onNoClick() {
								}
							}, new PopupQuestionNotShowImage.OnClickListenerButtonYes() {
								@Override
								public void onYesClick() {
									// Yes opens the same settings screens, with the same extra, as
									// the inline notice confirmed in the constructor.
									if (app.isPcMobile()) {
										Intent intent = new Intent(app, X019Activity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
										intent.putExtra("INTENT_EXTRA_KEY_SHOW_ACCESSIBILITY_POPUP", true);
										app.startActivity(intent);
									} else {						
										Intent intent = new Intent(app, SC00PActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
										intent.putExtra("INTENT_EXTRA_KEY_SHOW_ACCESSIBILITY_POPUP", true);
										app.startActivity(intent);						
									}
								}
							});
						} catch (final Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (final Exception ex) {
			}
		}

	}

	/**
	 * Confirming runs resetAndOpenHome, which clears the shared flags and opens the home screen;
	 * declining or dismissing does nothing.
	 */
	public final void showLogoutDialog() {
		try {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					try {
						TransBoxUtil.showPopupQuestion(app, getResources().getString(R.string.lbl_exit), new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(final DialogInterface dialog) {
							}
						}, false, null,
								new PopupQuestion.OnClickListenerButtonNo() {
									@Override
									public void onClickButtonNo() {
									}
								}, new PopupQuestion.OnClickListenerButtonYes() {
									@Override
									public void onClickButtonYes() {
										resetAndOpenHome();
									}
								});
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (final Exception ex) {
		}
	}

	/**
	 * Without an available upgrade it only shows a notice. With one, confirming runs
	 * logoutAndKillAll, which stores the logged-out state, clears the session and broadcasts
	 * KILL_ALL.
	 */
	public final void showPremiumDialog() {
		final boolean upgrade = app.isUpgradeAvailable();

		if (!upgrade) {
			try {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							TransBoxUtil.showPopupNoti(app, getResources().getString(R.string.lbl_premium_title), new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(final DialogInterface dialog) {
								}
							}, false, null);
						} catch (final Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (final Exception ex) {
			}
		} else {
			// upgrade and logout
			try {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							TransBoxUtil.showPopupQuestion(app, getResources().getString(R.string.lbl_premium_upgrade), new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(final DialogInterface dialog) {
								}
							}, false, null,
									new PopupQuestion.OnClickListenerButtonNo() {
										@Override
										public void onClickButtonNo() {
										}
									}, new PopupQuestion.OnClickListenerButtonYes() {
										@Override
										public void onClickButtonYes() {
											logoutAndKillAll();
										}
									});
						} catch (final Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (final Exception ex) {
			}
		}
	}

	/**
	 * Writes a result produced by another screen into lastEditTextNodeInfo. Temp values are
	 * cleared first, even when the code is empty and nothing else happens; an empty messageBody is
	 * replaced by a share message built from the code and title. The node field is cleared after a
	 * write, so one result lands once.
	 */
	public void showTranslationResult(final String transBoxCode, final String contentTitle, String messageBody) {
		try {
			app.clearTempValues();

			if (transBoxCode == null || transBoxCode.equals("")) {
				return;
			}

			try {
				app.reservedHookW();
			} catch (final Exception ex) {
			}

			final AccessibilityNodeInfo node = lastEditTextNodeInfo;

			// Handle the response
			if (messageBody == null || messageBody.equals("")) {
				messageBody = TransBoxUtil.buildShareMessage(null, transBoxCode, contentTitle, app, node);
			}

			// Same choice of write path as the result handlers: set text on API 21 and later,
			// paste over the old text on 18 to 20, clipboard otherwise.
			if (node != null) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					setNodeText(node, messageBody);
				} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
					pasteIntoNode(node, messageBody, true);
				} else {
					copyAndShowDialog(messageBody);
				}
				lastEditTextNodeInfo = null;
			} else {
				copyAndShowDialog(messageBody);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts only when fromEasyBox and easyBoxDone are both set. With a ready result it writes the
	 * temp values through showTranslationResult. Without one, retry plus non-empty temp text boxes
	 * again, and every other case reopens the options popup. Flags are cleared before acting, so a
	 * re-entry through MenuNormal does not repeat it; for example done, retry and temp text "abc"
	 * run applyPendingBoxing, which may send "abc" as hcCustomText.
	 */
	private void applyPendingFlags() {
		if (TransBoxApplication.fromEasyBox && TransBoxApplication.easyBoxDone && TransBoxApplication.easyBoxResultReady) {
			TransBoxApplication.fromEasyBox = false;
			TransBoxApplication.easyBoxDone = false;
			TransBoxApplication.easyBoxResultReady = false;
			TransBoxApplication.easyBoxRetry = false;
			// 결과 처리
			showTranslationResult(app.getTempFirst(), app.getTempSecond(), app.getTempThird());
		} else if (TransBoxApplication.fromEasyBox && TransBoxApplication.easyBoxDone && !TransBoxApplication.easyBoxResultReady) {
			if (TransBoxApplication.fromEasyBox && TransBoxApplication.easyBoxDone && TransBoxApplication.easyBoxRetry) {
				if (app.getTempN() != null && !(app.getTempN().equals(""))) {
					TransBoxApplication.fromEasyBox = false;
					TransBoxApplication.easyBoxDone = false;
					TransBoxApplication.easyBoxResultReady = false;
					TransBoxApplication.easyBoxRetry = false;
					applyPendingBoxing();
				} else {
					TransBoxApplication.fromEasyBox = false;
					TransBoxApplication.easyBoxDone = false;
					TransBoxApplication.easyBoxResultReady = false;
					TransBoxApplication.easyBoxRetry = false;
					showBoxingOptions();
				}
			} else {
				TransBoxApplication.fromEasyBox = false;
				TransBoxApplication.easyBoxDone = false;
				TransBoxApplication.easyBoxResultReady = false;
				TransBoxApplication.easyBoxRetry = false;
				showBoxingOptions();
			}
		}
	}

	/**
	 * Matches resultCode by substring in this order: NEEDLOGIN and W01CM0003 open the finish
	 * screen with no popup; the next two codes show the xnotiotherkeyrestoreneed text; the group
	 * after shows the xnotiyourkeyrestoreneed text and opens the finish screen on dismiss;
	 * anything else uses a string resource named after the code. resultCode must be non-null.
	 */
	public final void showErrorMessage(final Context context, final String resultCode) {
		if (resultCode.lastIndexOf("NEEDLOGIN") > -1) {
			openFinishActivity();
		} else if (resultCode.lastIndexOf("W01CM0003") > -1) {
			openFinishActivity();
		} else if (resultCode.lastIndexOf("W0106040d") > -1 || resultCode.lastIndexOf("W01060a03") > -1) {
			String erroMsggg = null;

			try {
				// getIdentifier returns 0 for a missing name and getString(0) throws, so a missing
				// resource falls into the catch and its generic message.
				final int resId = this.getResources().getIdentifier("xnotiotherkeyrestoreneed", "string", context.getPackageName());

				erroMsggg = context.getString(resId);
				if (erroMsggg != null) {
					// A {{0}} placeholder in the message is replaced by the code, so the popup
					// shows the exact code received.
					erroMsggg = erroMsggg.replace("{{0}}", resultCode);
				}
			} catch (final Exception ex) {
				erroMsggg = getResources().getString(R.string.lbl_error_with_code) + "\n" + resultCode;
			}

			final String err = erroMsggg;

			try {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							TransBoxUtil.showPopupNoti(app, err, new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(final DialogInterface dialog) {

								}
							}, false, null);
						} catch (final Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (final Exception ex) {
			}
		} else if (resultCode.lastIndexOf("W0106040f") > -1 || resultCode.lastIndexOf("W01CM000M") > -1 || resultCode.lastIndexOf("W01CM000P") > -1 || resultCode.lastIndexOf("W01040m01") > -1
				|| resultCode.lastIndexOf("W01040l01") > -1 || resultCode.lastIndexOf("W01040502") > -1 || resultCode.lastIndexOf("W01040o03") > -1) {
			String erroMsggg = null;

			try {
				final int resId = this.getResources().getIdentifier("xnotiyourkeyrestoreneed", "string", context.getPackageName());

				erroMsggg = context.getString(resId);
				if (erroMsggg != null) {
					erroMsggg = erroMsggg.replace("{{0}}", resultCode);
				}
			} catch (final Exception ex) {
				erroMsggg = getResources().getString(R.string.lbl_error_with_code) + "\n" + resultCode;
			}

			final String err = erroMsggg;

			try {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							TransBoxUtil.showPopupNoti(app, err, new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(final DialogInterface dialog) {
									openFinishActivity();
								}
							}, false, null);
						} catch (final Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (final Exception ex) {
			}
		} else {
			String erroMsggg = null;

			try {
				// For example, a code with no string resource of that name gives id 0, getString
				// throws, and the generic error text with the code on a new line is shown.
				final int resId = this.getResources().getIdentifier(resultCode, "string", context.getPackageName());

				erroMsggg = context.getString(resId);
				if (erroMsggg != null) {
					erroMsggg = erroMsggg.replace("{{0}}", resultCode);
				}
			} catch (final Exception ex) {
				erroMsggg = getResources().getString(R.string.lbl_error_with_code) + "\n" + resultCode;
			}

			final String err = erroMsggg;

			try {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							TransBoxUtil.showPopupNoti(app, err, new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(final DialogInterface dialog) {

								}
							}, false, null);
						} catch (final Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (final Exception ex) {
			}
		}
	}

	/**
	 * For a show event the package must be listed: in the static selectedApps map when it exists
	 * (the mapped value must contain the package name), else in the stored app list. A listed
	 * package forces showMenu past the turned-off setting and sets amFlag on success; an unlisted
	 * package whose name contains "launcher" hides the menu and clears amFlag. For a hide event
	 * only that launcher rule applies.
	 */
	private void onForegroundAppChanged(final String packageName, final boolean hide) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					if (hide == false) // show condition
					{
						boolean packageListed = false;
						if (TransBoxApplication.selectedApps == null) {
							final Set<String> appList = app.getWhichAppList();
							if (appList != null) {
								for (final String app : appList) {
									if (packageName != null && packageName.equals(app)) {
										packageListed = true;
										break;
									}
								}
							}
						} else {
							// An empty static map lists nothing, so only the launcher rule can
							// act; the stored list is consulted only when the map is null.
							if (TransBoxApplication.selectedApps.size() > 0) {
								String comp = TransBoxApplication.selectedApps.get(packageName);
								if (comp != null) {
									if (comp.contains(packageName)) {
										packageListed = true;
									}
								}
							}
						}

						if (packageListed) {
							boolean showResult = showMenu(false, true);
							if (showResult) {
								TransBoxApplication.amFlag = true;
							}
						} else {
							if (packageName != null && packageName.contains("launcher")) {
								hideMenu();
								TransBoxApplication.amFlag = false;
							}
						}
					} else {
						// While amFlag is set, moving to another non-launcher app leaves the menu
						// shown; only a launcher package hides it.
						if (packageName != null && packageName.contains("launcher")) {
							hideMenu();
							TransBoxApplication.amFlag = false;
						}
					}

				} catch (final Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * setMode maps each value to visible views, alpha and the sleep timer; the touch handlers
	 * ignore input in Searching and LoadingActivity.
	 */
	public enum Mode {
		Nothing, MenuNormal, MenuBoxingReady, MenuSleep, MenuTouchDown, BoxingReady, BoxingReadyTouchDown, BoxingNow, Searching, SearchEnd, UnboxingReady, LoadingActivity;
	}

	public boolean isAccessibilityServiceOn() {
		return TransBoxAccessibilityService.isEnabled(app);
	}

	/**
	 * Same default-option checks as in applyPendingBoxing, plus the stored category content must
	 * equal typeyourowntext; only then does the second popup button open the license screen.
	 */
	private boolean isCustomTextSelected() {
		final String hc03Seq = app.getHc03Seq();
		final String firstVal = app.getHcUserInstallSeq();
		final String secondVal = app.getHcCataContent();
		final String thirdVal = app.getHcUserName();

		return app.getHcDefaultChk() && (hc03Seq == null || !hc03Seq.equals("")) && (firstVal == null || !firstVal.equals("")) && (thirdVal == null || !thirdVal.equals(""))
				&& secondVal != null && secondVal.equals("typeyourowntext");
	}
}
