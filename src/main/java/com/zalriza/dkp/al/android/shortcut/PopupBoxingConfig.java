package com.zalriza.dkp.al.android.shortcut;

import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.Utility;

/**
 * EasyBox's boxing dialog over another app: shows the text typed in that app's field and offers
 * recipients (first button), "box now" (second), "box and don't ask again" (third), the permission
 * warning, the install check box and four shortcuts (help, menu, option, box setup). EasyBox sets
 * what each one does. It opens as an overlay window; with toastWindow it uses the toast window
 * type instead (EasyBox's retry when the overlay type is refused).
 */
public class PopupBoxingConfig extends Dialog {

    private final Button firstButton;
    private final Button secondButton;
    private final Button thirdButton;
    private final TextView warningText;
    private final ImageView checkBoxImage;
    private final ImageView firstImage;
    private final ImageView secondImage;
    private final ImageView thirdImage;
    private final ImageView fourthImage;

    public PopupBoxingConfig(TransBoxApplication app, boolean toastWindow, AccessibilityNodeInfo node) {
        super(app);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_boxing_config);
        if (toastWindow) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        ((TextView) findViewById(R.id.popupBoxingConfigText)).setText(new Utility(app).getNodeText(node));
        firstButton = (Button) findViewById(R.id.popupBoxingConfigFirstButton);
        secondButton = (Button) findViewById(R.id.popupBoxingConfigSecondButton);
        thirdButton = (Button) findViewById(R.id.popupBoxingConfigThirdButton);
        warningText = (TextView) findViewById(R.id.popupBoxingConfigWarning);
        checkBoxImage = (ImageView) findViewById(R.id.popupBoxingConfigCheckBoxImage);
        firstImage = (ImageView) findViewById(R.id.popupBoxingConfigFirstImage);
        secondImage = (ImageView) findViewById(R.id.popupBoxingConfigSecondImage);
        thirdImage = (ImageView) findViewById(R.id.popupBoxingConfigThirdImage);
        fourthImage = (ImageView) findViewById(R.id.popupBoxingConfigFourthImage);
    }

    public void setFirstButtonListener(View.OnClickListener listener) { firstButton.setOnClickListener(listener); }
    public void setSecondButtonListener(View.OnClickListener listener) { secondButton.setOnClickListener(listener); }
    public void setThirdButtonListener(View.OnClickListener listener) { thirdButton.setOnClickListener(listener); }
    public void setWarningListeners(View.OnClickListener listener) { warningText.setOnClickListener(listener); }
    public void setCheckBoxImageListener(View.OnClickListener listener) { checkBoxImage.setOnClickListener(listener); }
    public void setFirstImageListener(View.OnClickListener listener) { firstImage.setOnClickListener(listener); }
    public void setSecondImageListener(View.OnClickListener listener) { secondImage.setOnClickListener(listener); }
    public void setThirdImageListener(View.OnClickListener listener) { thirdImage.setOnClickListener(listener); }
    public void setFourthImageListener(View.OnClickListener listener) { fourthImage.setOnClickListener(listener); }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }
}
