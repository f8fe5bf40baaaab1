/*
 * Holds a frame of overlay buttons whose visible set is driven by a small state machine. Callers
 * report events as When values through dispatchWhen. transition then shows one group of views,
 * records a Mode, and checks AccessibilityEventManager to skip events and IdleModeManager for idle
 * state. View visibility and alpha changes are posted to the main looper, so events can be
 * dispatched from any thread. Every event, including one whose case does nothing, is stored with
 * its time in lastWhen and lastEventTime.
 */
package com.zalriza.dkp.al.android.shortcut;

import android.view.accessibility.AccessibilityNodeInfo;

public final class ShortCutUI extends android.widget.FrameLayout {
    /**
     * Events fed to dispatchWhen; many values reach cases that only record lastWhen and the time.
     */
    public enum When {
        ClearRestoreResultButtonClicked,
        AccessibilityEventTextChangedAndM24TextIsIn,
        AccessibilityEventTextChangedAndNoM24Text,
        AccessibilityEventTextCleared,
        AccessibilityEventWindowStateChanged,
        AccessibilityEventWindowContentChangedAndAffectM24TextListItem,
        AccessibilityEventEditTextFocusedAndM24TextIsIn,
        AccessibilityEventListViewScrolledAndAffectM24TextListItem,
        AccessibilityEventEditTextClickedAndM24TextIsIn,
        AccessibilityEventTextViewClickedAndM24TextIsIn,
        AccessibilityEventEtcViewClickedAndM24TextIsIn,
        AccessibilityEventEditTextClickedButNoM24Text,
        AccessibilityEventViewClickedButNoM24Text,

        RestoreFinishedAndResultExist,

        ConvertTextTaskCallerStart,
        ConvertTextTaskCallerEnd,

        IdleModeYes,
        IdleModeNo,

        SecretButtonClicked,
        ConvertPhotoButtonClicked,

        Scrolled,

        IdleButtonTouchDown,
        IdleButtonTouchUp,
        IdleButtonTouchUpAfterMove,
        SearchButtonTouchDown,
        SearchButtonTouchUp,
        BoxingButtonTouchUp,
        UnboxingButtonTouchUp,
        BoxingStart,
        BoxingEnd,
        SearchingStart,
        SearchingEnd,
    }

    private enum Mode {
        Idle,
        SearchReady,
        Searching,
        BoxingReady,
        UnboxingReady,
        MenuReady,
    }

    private android.widget.ImageView idleButton;

    private android.widget.ImageView menuButtonIcon;

    private android.widget.ImageView searchButton;

    private android.widget.ImageView searchingButton;

    private android.widget.ImageView boxingButton;

    private android.widget.ImageView boxingIdleButton;

    private android.widget.ImageView unboxingButton;

    private android.widget.ImageView clearButton;

    private android.widget.ProgressBar progressBar;

    private android.widget.LinearLayout menuLayout;

    private String lastBoxCode;

    /**
     * setIdle is called by several of the accessibility cases; isIdle decides whether a click
     * without M24 text resets to the idle button.
     */
    private IdleModeManager idleModeManager = new IdleModeManager();

    private AccessibilityEventManager accessibilityEventManager = new AccessibilityEventManager();

    public final AccessibilityEventManager getAccessibilityEventManager() {
        return accessibilityEventManager;
    }

    private Mode mode;
    private When lastWhen;
    private long lastEventTime;
    private AccessibilityNodeInfo textChangedNodeInfo;


    /**
     * Posts to the main looper because callers may be on another thread. Null views are ignored,
     * and hidden views use GONE so they take no layout space.
     */
    private void setViewVisible(final android.view.View view, final boolean visible) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (view != null)
                        view.setVisibility(visible ? android.view.View.VISIBLE : android.view.View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Passes no node, so a text-changed-without-M24-text event sent this way stores null as
     * textChangedNodeInfo.
     */
    public final void dispatchWhen(When when) {
        transition(when, null);
    }

    private final void transition(When when, android.view.accessibility.AccessibilityNodeInfo accessibilityNodeInfo) {
        try {
            switch (when) {
                case ClearRestoreResultButtonClicked:
                    break;
                case AccessibilityEventTextChangedAndM24TextIsIn:
                    // When the manager reports a skip, views and mode stay as they are; only the
                    // finally block still records the event.
                    if (accessibilityEventManager.isSkipped()) break;
                    idleModeManager.setIdle();
                    setVisibleViews(unboxingButton);
                    mode = Mode.UnboxingReady;
                    break;
                case AccessibilityEventTextChangedAndNoM24Text:
                    if (accessibilityEventManager.isSkipped()) break;
                    idleModeManager.setIdle();
                    setVisibleViews(boxingButton);
                    mode = Mode.BoxingReady;
                    // This is the only case that keeps the node from the event.
                    this.setTextChangedNodeInfo(accessibilityNodeInfo);
                    break;
                // Unlike the other text cases, this neither checks isSkipped nor touches the idle
                // manager.
                case AccessibilityEventTextCleared:
                    setVisibleViews(idleButton);
                    mode = Mode.Idle;
                    break;
                case AccessibilityEventWindowStateChanged:
                    break;
                case AccessibilityEventWindowContentChangedAndAffectM24TextListItem:
                    break;
                case AccessibilityEventEditTextFocusedAndM24TextIsIn:
                    break;
                case AccessibilityEventListViewScrolledAndAffectM24TextListItem:
                    break;
                case AccessibilityEventEditTextClickedAndM24TextIsIn:
                    if (accessibilityEventManager.isSkipped()) break;
                    idleModeManager.setIdle();
                    setVisibleViews(unboxingButton);
                    mode = Mode.UnboxingReady;
                    break;
                case AccessibilityEventTextViewClickedAndM24TextIsIn:
                    if (accessibilityEventManager.isSkipped()) break;
                    idleModeManager.setIdle();
                    setVisibleViews(unboxingButton);
                    mode = Mode.UnboxingReady;
                    break;
                case AccessibilityEventEtcViewClickedAndM24TextIsIn:
                    break;
                case AccessibilityEventViewClickedButNoM24Text:
                    if (accessibilityEventManager.isSkipped()) break;
                    // Resets to the idle button only when not already idle; otherwise the views
                    // currently shown stay.
                    if (!idleModeManager.isIdle()) {
                        setVisibleViews(idleButton);
                        mode = Mode.Idle;
                    }
                    break;
                case AccessibilityEventEditTextClickedButNoM24Text:
                    if (accessibilityEventManager.isSkipped()) break;
                    idleModeManager.setIdle();
                    setVisibleViews(idleButton);
                    mode = Mode.Idle;
                    break;
                case RestoreFinishedAndResultExist:
                    break;
                case ConvertTextTaskCallerStart:
                    break;
                case ConvertTextTaskCallerEnd:
                    break;
                case IdleModeYes:
                    setVisibleViews(idleButton);
                    // Dims the idle button to 20% opacity; IdleModeNo below shows the same button
                    // at full opacity.
                    setIdleImageViewAlpha(0.2f);
                    mode = Mode.Idle;
                    break;
                case IdleModeNo:
                    setVisibleViews(idleButton);
                    setIdleImageViewAlpha(1.0f);
                    mode = Mode.Idle;
                    break;
                case SecretButtonClicked:
                    break;
                case ConvertPhotoButtonClicked:
                    break;
                case Scrolled:
                    break;
                // The touch cases swap the visible views but leave mode unchanged.
                case IdleButtonTouchDown:
                    setVisibleViews(idleButton);
                    break;
                case IdleButtonTouchUp:
                    setVisibleViews(menuLayout);
                    mode = Mode.MenuReady;
                    break;
                case IdleButtonTouchUpAfterMove:
                    setVisibleViews(idleButton);
                    break;


                case SearchButtonTouchDown:
                    setVisibleViews(searchingButton);
                    break;
                case SearchButtonTouchUp:
                    setVisibleViews(searchButton);
                    break;
                case BoxingButtonTouchUp:
                    setVisibleViews(boxingButton);
                    break;
                case UnboxingButtonTouchUp:
                    setVisibleViews(unboxingButton);
                    break;
                case BoxingStart:
                    // The progress bar is shown together with the button, as in SearchingStart.
                    setVisibleViews(boxingButton, progressBar);
                    break;
                case BoxingEnd:
                    setVisibleViews(idleButton);
                    break;
                case SearchingStart:
                    mode = Mode.Searching;
                    setVisibleViews(searchingButton, progressBar);
                    break;
                case SearchingEnd:
                    // Re-enters through dispatchWhen: the nested call sets lastWhen to IdleModeNo,
                    // then this call's finally overwrites it with SearchingEnd.
                    dispatchWhen(ShortCutUI.When.IdleModeNo);
                    break;
            }
        } finally {
            // In a finally block so the event is recorded even when a case throws.
            lastWhen = when;
            lastEventTime = System.currentTimeMillis();
        }
    }

    /**
     * Stores a String copy of the text; null clears it.
     */
    private void setLastBoxCode(final CharSequence lastBoxCode) {
        if (lastBoxCode == null) this.lastBoxCode = null;
        else this.lastBoxCode = lastBoxCode.toString();
    }

    private void setTextChangedNodeInfo(android.view.accessibility.AccessibilityNodeInfo node) {
        this.textChangedNodeInfo = node;
    }

    /**
     * Shows exactly the views passed and hides every other view in the list, matched by reference.
     * For example, setVisibleViews(boxingButton, progressBar) makes 2 views visible and hides 8.
     * Each change is posted to the main thread separately.
     */
    private void setVisibleViews(android.view.View... views) {
        android.view.View[] allViews = new android.view.View[]{
                idleButton,
                menuButtonIcon,
                searchButton,
                searchingButton,
                boxingButton,
                boxingIdleButton,
                unboxingButton,
                clearButton,
                progressBar,
                menuLayout,
        };

        for (int i = 0; i < allViews.length; i++) {
            android.view.View view = allViews[i];
            boolean visible = false;
            for (int j = 0; j < views.length; j++) {
                if (view == views[j]) {
                    visible = true;
                    break;
                }
            }
            setViewVisible(view, visible);
        }
    }

    /**
     * Posted to the main thread like visibility changes; any exception is printed, not rethrown.
     */
    private final void setIdleImageViewAlpha(final float alpha) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    idleButton.setAlpha(alpha);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected ShortCutUI() {
        super(null);
    }
}
