package com.zalriza.dkp.al.android.x.shortcut;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.shortcut.PopupBoxingConfig;

/**
 * EasyBox's boxing dialog in PC-mobile mode: PopupBoxingConfig, whose four shortcut images are
 * called icons here (transfer, share, save, guide).
 */
public class XPopupBoxingConfig extends PopupBoxingConfig {

    public XPopupBoxingConfig(TransBoxApplication app, boolean toastWindow, AccessibilityNodeInfo node) {
        super(app, toastWindow, node);
    }

    public void setFirstIconListener(View.OnClickListener listener) { setFirstImageListener(listener); }
    public void setSecondIconListener(View.OnClickListener listener) { setSecondImageListener(listener); }
    public void setThirdIconListener(View.OnClickListener listener) { setThirdImageListener(listener); }
    public void setFourthIconListener(View.OnClickListener listener) { setFourthImageListener(listener); }
}
