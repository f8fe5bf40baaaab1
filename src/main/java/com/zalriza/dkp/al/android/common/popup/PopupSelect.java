/*
 * Shows a selection dialog of up to ten text options plus a cancel button, on a transparent
 * window. The constructor hides every option view and its companion layout, then reveals each
 * option whose string is non-empty and registers a click handler for it; an empty string leaves
 * that slot hidden. Each option and the cancel button has its own one-method callback interface
 * and setter, and onClick matches the tapped view to its slot. A tap dismisses the dialog at once
 * and posts the slot's callback on the handler to run 50 ms later.
 */
package com.zalriza.dkp.al.android.common.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;

public class PopupSelect extends Dialog implements android.view.View.OnClickListener {

    Context context;

    /**
     * Option views looked up in the constructor; slot n shows the n-th constructor string.
     */
    TextView option1View = null;
    TextView option2View = null;
    TextView option3View = null;
    TextView option4View = null;
    TextView option5View = null;
    TextView option6View = null;
    TextView option7View = null;
    TextView option8View = null;
    TextView option9View = null;
    TextView option10View = null;
    /**
     * Closes the dialog and reports through cancelListener.
     */
    Button cancelButton;

    /**
     * Callbacks for the ten option slots, each set by its own setter; tapping a slot whose
     * listener was never set reaches a caught NullPointerException.
     */
    private OnClickListenerSelect1Tv select1Listener;
    private OnClickListenerSelect2Tv select2Listener;
    private OnClickListenerSelect3Tv select3Listener;
    private OnClickListenerSelect4Tv select4Listener;
    private OnClickListenerSelect5Tv select5Listener;
    private OnClickListenerSelect6Tv select6Listener;
    private OnClickListenerSelect7Tv select7Listener;
    private OnClickListenerSelect8Tv select8Listener;
    private OnClickListenerSelect9Tv select9Listener;
    private OnClickListenerSelect10Tv select10Listener;

    private OnClickListenerCancelBt cancelListener;

    /**
     * Handler on the constructing thread's looper that delays every callback by 50 ms.
     */
    private Handler handler = new Handler();

    /**
     * One interface per slot, each with a single no-argument method, so a caller hooks slots one
     * by one; the callback carries no index or text.
     */
    public interface OnClickListenerSelect1Tv {
        abstract void onClickSelect1Tv();
    }
    public interface OnClickListenerSelect2Tv {
        abstract void onClickSelect2Tv();
    }
    public interface OnClickListenerSelect3Tv {
        abstract void onClickSelect3Tv();
    }
    public interface OnClickListenerSelect4Tv {
        abstract void onClickSelect4Tv();
    }
    public interface OnClickListenerSelect5Tv {
        abstract void onClickSelect5Tv();
    }
    public interface OnClickListenerSelect6Tv {
        abstract void onClickSelect6Tv();
    }
    public interface OnClickListenerSelect7Tv {
        abstract void onClickSelect7Tv();
    }
    public interface OnClickListenerSelect8Tv {
        abstract void onClickSelect8Tv();
    }
    public interface OnClickListenerSelect9Tv {
        abstract void onClickSelect9Tv();
    }
    public interface OnClickListenerSelect10Tv {
        abstract void onClickSelect10Tv();
    }
    public interface OnClickListenerCancelBt {
        abstract void onClickCancelBt();
    }

    /**
     * All ten option strings must be non-null, because each is tested with equals(""), which
     * throws a NullPointerException on a null reference; pass "" to leave a slot out. Slots are
     * filled independently, so gaps are allowed: options "A", "", "C" show slots 1 and 3 and hide
     * slot 2.
     */
    public PopupSelect(Context context, String option1, String option2, String option3,
                       String option4, String option5, String option6, String option7,
                       String option8, String option9, String option10) {
        super(context);
        this.context = context;

        /** 'Window.FEATURE_NO_TITLE' - Used to hide the title */
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Replaces the default dialog window background with a transparent one, so only what the
        // layout draws is seen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        /** Design the dialog from its layout file */
        setContentView(R.layout.popup_select);

        /** find option views */
        option1View = (TextView) findViewById(R.id.option1);
        option2View = (TextView) findViewById(R.id.option2);
        option3View = (TextView) findViewById(R.id.option3);
        option4View = (TextView) findViewById(R.id.option4);
        option5View = (TextView) findViewById(R.id.option5);
        option6View = (TextView) findViewById(R.id.option6);
        option7View = (TextView) findViewById(R.id.option7);
        option8View = (TextView) findViewById(R.id.option8);
        option9View = (TextView) findViewById(R.id.option9);
        option10View = (TextView) findViewById(R.id.option10);
        // linearLayout2 to linearLayout10 are toggled together with options 2 to 10; option 1 has
        // no companion layout.
        LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
        LinearLayout linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);
        LinearLayout linearLayout4 = (LinearLayout) findViewById(R.id.linearLayout4);
        LinearLayout linearLayout5 = (LinearLayout) findViewById(R.id.linearLayout5);
        LinearLayout linearLayout6 = (LinearLayout) findViewById(R.id.linearLayout6);
        LinearLayout linearLayout7 = (LinearLayout) findViewById(R.id.linearLayout7);
        LinearLayout linearLayout8 = (LinearLayout) findViewById(R.id.linearLayout8);
        LinearLayout linearLayout9 = (LinearLayout) findViewById(R.id.linearLayout9);
        LinearLayout linearLayout10 = (LinearLayout) findViewById(R.id.linearLayout10);

        // Everything starts hidden so that only non-empty options become visible below; a call
        // with all ten strings empty leaves none of the option views or their layouts visible.
        option1View.setVisibility(View.GONE);
        option2View.setVisibility(View.GONE);
        option3View.setVisibility(View.GONE);
        option4View.setVisibility(View.GONE);
        option5View.setVisibility(View.GONE);
        option6View.setVisibility(View.GONE);
        option7View.setVisibility(View.GONE);
        option8View.setVisibility(View.GONE);
        option9View.setVisibility(View.GONE);
        option10View.setVisibility(View.GONE);
        linearLayout2.setVisibility(View.GONE);
        linearLayout3.setVisibility(View.GONE);
        linearLayout4.setVisibility(View.GONE);
        linearLayout5.setVisibility(View.GONE);
        linearLayout6.setVisibility(View.GONE);
        linearLayout7.setVisibility(View.GONE);
        linearLayout8.setVisibility(View.GONE);
        linearLayout9.setVisibility(View.GONE);
        linearLayout10.setVisibility(View.GONE);

        // Option 1 only needs its own view shown. The click listener is attached only to shown
        // options, so hidden slots register no handler.
        if(!option1.equals("")){
            option1View.setText(option1);
            option1View.setVisibility(View.VISIBLE);
            option1View.setOnClickListener(this);
        }
        // From option 2 on, the companion layout is shown with the option, so a layout appears
        // only when its option does.
        if(!option2.equals("")){
            linearLayout2.setVisibility(View.VISIBLE);
            option2View.setText(option2);
            option2View.setVisibility(View.VISIBLE);
            option2View.setOnClickListener(this);
        }
        // Same pattern as option 2; options 4 to 9 repeat it with their own numbered layout.
        if(!option3.equals("")){
            linearLayout3.setVisibility(View.VISIBLE);
            option3View.setText(option3);
            option3View.setVisibility(View.VISIBLE);
            option3View.setOnClickListener(this);
        }
        if(!option4.equals("")){
            linearLayout4.setVisibility(View.VISIBLE);
            option4View.setText(option4);
            option4View.setVisibility(View.VISIBLE);
            option4View.setOnClickListener(this);
        }
        if(!option5.equals("")){
            linearLayout5.setVisibility(View.VISIBLE);
            option5View.setText(option5);
            option5View.setVisibility(View.VISIBLE);
            option5View.setOnClickListener(this);
        }
        if(!option6.equals("")){
            linearLayout6.setVisibility(View.VISIBLE);
            option6View.setText(option6);
            option6View.setVisibility(View.VISIBLE);
            option6View.setOnClickListener(this);
        }
        if(!option7.equals("")){
            linearLayout7.setVisibility(View.VISIBLE);
            option7View.setText(option7);
            option7View.setVisibility(View.VISIBLE);
            option7View.setOnClickListener(this);
        }
        if(!option8.equals("")){
            linearLayout8.setVisibility(View.VISIBLE);
            option8View.setText(option8);
            option8View.setVisibility(View.VISIBLE);
            option8View.setOnClickListener(this);
        }
        if(!option9.equals("")){
            linearLayout9.setVisibility(View.VISIBLE);
            option9View.setText(option9);
            option9View.setVisibility(View.VISIBLE);
            option9View.setOnClickListener(this);
        }
        // Last slot, revealed the same way as options 2 to 9.
        if(!option10.equals("")){
            linearLayout10.setVisibility(View.VISIBLE);
            option10View.setText(option10);
            option10View.setVisibility(View.VISIBLE);
            option10View.setOnClickListener(this);
        }

        /** set click listener of button cancel */
        cancelButton = (Button) findViewById(R.id.core_dialog_cancel_button);
        // Wired whatever options were passed, so cancelling is always possible.
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        // Exceptions from the framework dismiss are swallowed so none reaches a caller, including
        // onClick.
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {

        // The tapped view is matched by identity against the stored fields, one branch per slot.
        // In each branch the callback is posted first, then dismiss() runs in the same click, well
        // before the 50 ms delay has passed.
        if (v == option1View) {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A missing select1Listener throws a NullPointerException here, which is
                        // caught and printed; every other branch behaves the same way with its own
                        // listener.
                        select1Listener.onClickSelect1Tv();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 50);

            dismiss();
        }else if (v == option2View) {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        select2Listener.onClickSelect2Tv();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 50);

            dismiss();
        }else if (v == option3View) {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        select3Listener.onClickSelect3Tv();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 50);

            dismiss();
        }else if (v == option4View) {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        select4Listener.onClickSelect4Tv();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 50);

            dismiss();
        }else if (v == option5View) {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        select5Listener.onClickSelect5Tv();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 50);

            dismiss();
        }else if (v == option6View) {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        select6Listener.onClickSelect6Tv();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 50);

            dismiss();
        }else if (v == option7View) {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        select7Listener.onClickSelect7Tv();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 50);

            dismiss();
        }else if (v == option8View) {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        select8Listener.onClickSelect8Tv();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 50);

            dismiss();
        }else if (v == option9View) {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        select9Listener.onClickSelect9Tv();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 50);

            dismiss();
        }else if (v == option10View) {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        select10Listener.onClickSelect10Tv();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 50);

            dismiss();
        } else if (v == cancelButton) {

            // Cancel follows the same post-then-dismiss pattern as the options.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Without setCancelListener, this tap only closes the dialog; the
                        // NullPointerException is caught and printed.
                        cancelListener.onClickCancelBt();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 50);

            // Every branch ends in dismiss(), so a tap on any wired view closes the dialog.
            dismiss();
        }
    }


    /**
     * The posted runnable reads the listener field when it runs, 50 ms after the click, so
     * whatever listener is set at that moment is the one called.
     */
    public void setSelect1Listener(OnClickListenerSelect1Tv onClickListener) {
        select1Listener = onClickListener;
    }

    public void setSelect2Listener(OnClickListenerSelect2Tv onClickListener) {
        select2Listener = onClickListener;
    }
    public void setSelect3Listener(OnClickListenerSelect3Tv onClickListener) {
        select3Listener = onClickListener;
    }
    public void setSelect4Listener(OnClickListenerSelect4Tv onClickListener) {
        select4Listener = onClickListener;
    }
    public void setSelect5Listener(OnClickListenerSelect5Tv onClickListener) {
        select5Listener = onClickListener;
    }
    public void setSelect6Listener(OnClickListenerSelect6Tv onClickListener) {
        select6Listener = onClickListener;
    }
    public void setSelect7Listener(OnClickListenerSelect7Tv onClickListener) {
        select7Listener = onClickListener;
    }
    public void setSelect8Listener(OnClickListenerSelect8Tv onClickListener) {
        select8Listener = onClickListener;
    }
    public void setSelect9Listener(OnClickListenerSelect9Tv onClickListener) {
        select9Listener = onClickListener;
    }
    public void setSelect10Listener(OnClickListenerSelect10Tv onClickListener) {
        select10Listener = onClickListener;
    }

    /**
     * Registers the cancel callback; it has no effect on whether the cancel button is shown.
     */
    public void setCancelListener(OnClickListenerCancelBt onClickListener) {
        cancelListener = onClickListener;
    }

}
