package com.zalriza.dkp.al.android.shortcut;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.util.M24FormatChecker;

/**
 * Sorts the accessibility events of other apps for EasyBox: a node showing a box code (a
 * 24-symbol YH...LY code, or a text carrying the hidden HC mark) is reported as a code to open;
 * text typed into an editable field without a code as text to box; focus, selection, scroll and
 * window changes as such. Events from TransBox's own windows (the overlay itself) are skipped.
 */
public class AccessibilityEventManager {

    public interface Listener {
        void onTextUpdate(AccessibilityNodeInfo nodeInfo, String text);
        void onNodeChanged(AccessibilityNodeInfo nodeInfo);
        void onEditTextFocused(AccessibilityNodeInfo nodeInfo, String text);
        void onEmptyText(AccessibilityNodeInfo nodeInfo);
        void onTextViewFocused(AccessibilityNodeInfo nodeInfo, String text);
        void onEditFocused(AccessibilityNodeInfo nodeInfo);
        void onNodeFocusedWithText(AccessibilityNodeInfo nodeInfo, String text);
        void onSelectionChanged(AccessibilityNodeInfo nodeInfo);
        void onTextChanged(AccessibilityNodeInfo nodeInfo);
        void onNodeFocused(AccessibilityNodeInfo nodeInfo);
        void onEditTextClass(AccessibilityNodeInfo nodeInfo);
        void onScroll(AccessibilityNodeInfo nodeInfo);
        void onEventType(AccessibilityNodeInfo nodeInfo, int type);
        void onContentChanged(AccessibilityNodeInfo nodeInfo);
    }

    /** U+200D marks that frame the hidden HC ids (Utility.parseTextMessage needs four). */
    private static final int HC_MARKS = 4;

    private TransBoxApplication app;
    private Listener listener;
    private Utility utility;
    private boolean skipped;

    public AccessibilityEventManager() {
    }

    public final void init(TransBoxApplication app) {
        this.app = app;
        this.utility = new Utility(app);
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Whether the last event was left out (it came from TransBox's own windows). */
    public final boolean isSkipped() {
        return skipped;
    }

    public final void onAccessibilityEvent(AccessibilityEvent event) {
        if (event == null || listener == null) return;
        CharSequence pkg = event.getPackageName();
        skipped = app != null && pkg != null && app.getPackageName().contentEquals(pkg);
        if (skipped) return;

        AccessibilityNodeInfo node = event.getSource();
        int type = event.getEventType();
        listener.onEventType(node, type);
        if (node == null) return;

        if (isEditText(node)) listener.onEditTextClass(node);
        String text = utility.getNodeText(node);
        boolean hasCode = hasBoxCode(node, text);

        switch (type) {
            case AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED:
                listener.onTextChanged(node);
                if (text.length() == 0) {
                    listener.onEmptyText(node);
                } else if (hasCode) {
                    listener.onTextUpdate(node, text);
                } else if (node.isEditable()) {
                    listener.onNodeChanged(node);
                }
                break;
            case AccessibilityEvent.TYPE_VIEW_FOCUSED:
            case AccessibilityEvent.TYPE_VIEW_CLICKED:
                if (hasCode) {
                    if (node.isEditable()) listener.onEditTextFocused(node, text);
                    else if (isTextView(node)) listener.onTextViewFocused(node, text);
                    else listener.onNodeFocusedWithText(node, text);
                } else if (node.isEditable()) {
                    listener.onEditFocused(node);
                } else {
                    listener.onNodeFocused(node);
                }
                break;
            case AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED:
                listener.onSelectionChanged(node);
                break;
            case AccessibilityEvent.TYPE_VIEW_SCROLLED:
                listener.onScroll(node);
                break;
            case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
                listener.onContentChanged(node);
                break;
            default:
                break;
        }
    }

    private boolean hasBoxCode(AccessibilityNodeInfo node, String text) {
        if (text == null || text.length() == 0) return false;
        if (new M24FormatChecker(node).isFormatValid() && app.parseBoxGeneralInfo(text).isValid()) return true;
        int marks = 0;
        for (int i = text.indexOf('\u200d'); i >= 0 && marks < HC_MARKS; i = text.indexOf('\u200d', i + 1)) marks++;
        return marks >= HC_MARKS;
    }

    private static boolean isEditText(AccessibilityNodeInfo node) {
        CharSequence cls = node.getClassName();
        return cls != null && "android.widget.EditText".contentEquals(cls);
    }

    private static boolean isTextView(AccessibilityNodeInfo node) {
        CharSequence cls = node.getClassName();
        return cls != null && "android.widget.TextView".contentEquals(cls);
    }
}
