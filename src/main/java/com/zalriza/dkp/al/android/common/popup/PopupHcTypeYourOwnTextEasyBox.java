/*
 * Shows a dialog with a text field and Cancel and Confirm buttons, using its own layout resource.
 * Confirm rejects input shorter than five characters after trimming, shows a centered toast and
 * leaves the dialog open. Otherwise it dismisses the dialog and, 50 ms later on the handler,
 * passes the trimmed text to the yes listener. Cancel dismisses the dialog and notifies the no
 * listener after the same delay. Touches that start in the field are kept from being intercepted
 * by parent views until the finger lifts.
 */
package com.zalriza.dkp.al.android.common.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalriza.dkp.al.android.R;

public class PopupHcTypeYourOwnTextEasyBox extends Dialog implements android.view.View.OnClickListener{
    private OnClickListenerButtonYes yesListener;
    private OnClickListenerButtonNo noListener;

    /**
     * Uses the constructing thread's Looper, so the dialog must be created on a thread that has
     * one.
     */
    private Handler handler = new Handler();

    Context context;
  
    Button cancelButton;
    Button confirmButton;
    EditText inputText;
    TextView titleView;

    public PopupHcTypeYourOwnTextEasyBox(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_hc_typeyourowntext_easybox);

        inputText = (EditText)findViewById(R.id.edit_text);
        inputText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (view.getId() ==R.id.edit_text) {
                    // While a finger is down, the parent may not intercept the touch, so the text
                    // field keeps the scroll gesture. On ACTION_UP the parent is allowed to
                    // intercept again.
                    view.getParent().requestDisallowInterceptTouchEvent(true);

                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                // Returning false leaves normal EditText handling of the event in place.
                return false;
            }
        });
        titleView = (TextView) findViewById(R.id.messageTextView);
        titleView.setText(this.context.getResources().getString(R.string.custom_dialog_title_hc_typeyourowntext)); 

        cancelButton = (Button) findViewById(R.id.noButton);
        cancelButton.setOnClickListener(this);

        confirmButton = (Button) findViewById(R.id.yesButton);
        confirmButton.setOnClickListener(this);
    }

    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View view) {
        if (view == cancelButton) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A null noListener throws here, and the exception is caught and printed
                        // rather than crashing.
                        noListener.onCancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 50);
            dismiss();
        } else if (view == confirmButton) {
            // Example: " hi there " trims to "hi there", which has 8 characters and is accepted;
            // "ab c" has 4 characters and is rejected with the toast.
            if (inputText.getText().toString().trim().length()<5) {
                try {
                    Toast toast = Toast.makeText(context, context.getResources().getString(R.string.error_msg_hc_typeyourowntext), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } catch (Exception e) {}
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The field is read again after the delay, so the value passed is whatever
                        // the field holds when the runnable runs.
                        yesListener.onConfirm(inputText.getText().toString().trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 50);
            dismiss();
        }
    }

    public void setNoListener(OnClickListenerButtonNo listener) {
        noListener = listener;
    }

    public void setYesListener(OnClickListenerButtonYes listener) {
        yesListener = listener;
    }

    // Interface
    public interface OnClickListenerButtonYes {
        /**
         * Called with text that is already trimmed and at least five characters long.
         */
        public void onConfirm(String inputString);
    }

    // Interface
    public interface OnClickListenerButtonNo {
        public void onCancel();
    }

}
