/*
 * Shows a message dialog with a "do not show" checkbox and an OK button, and saves the checkbox
 * choice under the caller's key. The checkbox keeps its state in its tag, which holds a color
 * resource id. Each click flips that tag, recolors the text and writes "YES" or an empty string
 * through the application's savePrefString. Pressing OK dismisses the dialog at once and calls the
 * close listener 50 ms later on the dialog's handler. dismiss swallows any exception from the
 * platform dismiss.
 */
package com.zalriza.dkp.al.android.common.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;

public class PopupCloseNotShow extends Dialog implements android.view.View.OnClickListener{
    /**
     * Set through setCloseListener. If it is still null when OK is pressed, the resulting
     * NullPointerException is caught and printed inside the posted runnable.
     */
    private OnClickListenerButtonClose closeListener;

    /**
     * Built with the constructing thread's Looper, so the dialog must be created on a thread that
     * has one, normally the main thread.
     */
    private Handler handler = new Handler();

    Context context;
  
    Button okButton;
    CheckBox checkBox;
    TextView messageView;
    String key;
    
    public PopupCloseNotShow(Context context, String message, String key) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_close_not_show);

        this.key = key;
        messageView = (TextView)findViewById(R.id.messageTextView);
        messageView.setText(message);
        checkBox = (CheckBox)findViewById(R.id.do_not_show_Yes);
        checkBox.setChecked(false);
        checkBox.setTextColor(ContextCompat.getColor(this.context, R.color.textColor_light_gray ));
        // The click handler below reads this tag, not isChecked, to decide the state; light gray
        // means off and blue means on.
        checkBox.setTag(Integer.valueOf(R.color.textColor_light_gray));
        checkBox.setOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View view) { 
                // The platform's own toggle is overridden here, and the state is recomputed from
                // the tag. Example: the tag is gray, a tap makes it checked and blue and saves
                // "YES"; a second tap makes it unchecked and gray and saves "".
                if (checkBox.getTag()!=null) {
                    if (((Integer)checkBox.getTag()).intValue()==R.color.textColor_blue) {
                        checkBox.setChecked(false);
                        checkBox.setTextColor(ContextCompat.getColor(context, R.color.textColor_light_gray));
                        checkBox.setTag(Integer.valueOf(R.color.textColor_light_gray));
                    } else {
                        checkBox.setChecked(true);
                        checkBox.setTextColor(ContextCompat.getColor(context, R.color.textColor_blue));
                        checkBox.setTag(Integer.valueOf(R.color.textColor_blue));
                    }
                } else {
                    checkBox.setChecked(true);
                    checkBox.setTextColor(ContextCompat.getColor(context, R.color.textColor_blue));
                    checkBox.setTag(Integer.valueOf(R.color.textColor_blue));
                }
                // This runs after the tag update, so the saved value matches what the user now
                // sees.
                if (checkBox.getTag()!=null) {
                    if (((Integer)checkBox.getTag()).intValue()==R.color.textColor_blue) {
                        ((TransBoxApplication)context.getApplicationContext()).savePrefString(key,"YES");
                    } else {
                        ((TransBoxApplication)context.getApplicationContext()).savePrefString(key,"");
                    }
                } else {
                    ((TransBoxApplication)context.getApplicationContext()).savePrefString(key,"");
                }
            }
        }); 

        okButton = (Button)findViewById(R.id.okButton);
        okButton.setOnClickListener(this);
    }

    /**
     * Any exception thrown by Dialog.dismiss is discarded, so callers can call this without
     * guarding it.
     */
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View view) {
        // dismiss is called right away, and the listener runs after the 50 ms delay, once
        // dismissal has already been requested.
        if (view == okButton) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        closeListener.onClose();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 50);
            dismiss();
        } 
    }

    public void setCloseListener(OnClickListenerButtonClose listener) {
        closeListener = listener;
    }

    // Interface
    public interface OnClickListenerButtonClose {
        public void onClose();
    }

}
