package com.zalriza.dkp.al.android.x.co;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;

/**
 * 自作のプログレスダイアログ.
 *
 */
public class XProgress extends Dialog {

    /**
     * Constructor.
     * @param context Context object.
     */
    public XProgress(final Context context) {
        // The theme is passed as a resource ID at construction; it cannot be changed afterwards.
        super(context, R.style.x_progress_theme);
    }

    /**
     * Dismisses this dialog, removing it from the screen.
     */
    @Override
    public void dismiss() {
        // Any exception from the base dismiss is swallowed, so callers can dismiss at any time
        // without their own try block.
        try {
            super.dismiss();
        }
        catch(Exception e) {
        }
    }

    /**
     * Creates the progress dialog.
     * @param activity               activity
     * @param title                  title
     * @param message                message
     * @param indeterminate          indeterminate
     * @param cancelable             cancelable
     * @param cancelListener         cancelListener
     * @return progress dialog
     */
    public static XProgress createProgress(final Context activity, final CharSequence title, final CharSequence message, final boolean indeterminate, final boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
        // --------------------------------------------------------------------
        // To initialize.
        // --------------------------------------------------------------------
        XProgress result = null;
        // --------------------------------------------------------------------
        // To create progress bar.
        // --------------------------------------------------------------------
        try {
            // create dialog
            result = new XProgress(activity);
            // To set title.
            result.setTitle(title);
            // setCancelable
            result.setCancelable(cancelable);
            // Only a failing constructor makes this method return null. A failure after this point
            // returns a created but unshown dialog.
            result.setOnCancelListener(cancelListener);
            // タイトルに文字表示有効
            final TextView titleTextView = (TextView) result.findViewById(android.R.id.title);
            // titleTextViewのレイアウト
            final LinearLayout.LayoutParams paramsTitlePage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // If the theme has no android.R.id.title view, titleTextView is null and this line
            // throws. The catch then skips the spinner and show().
            titleTextView.setLayoutParams(paramsTitlePage);
            titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            // To set progress widget.
            final ProgressBar spinner = new android.widget.ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
            // setIndeterminate(true) comes before setIndeterminateDrawable() so the custom
            // drawable is the one actually drawn and animated.
            spinner.setIndeterminate(true);
            // スピナー画像設定
            final Drawable progressBg = ContextCompat.getDrawable(activity, R.drawable.x_progress_spinner);
            // The custom drawable replaces the platform's default large spinner image.
            spinner.setIndeterminateDrawable(progressBg);
            final LinearLayout.LayoutParams paramsPage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // spinnerのlayout
            result.addContentView(spinner, paramsPage);
            // To show the progress bar.
            result.show();
        }
        catch(Exception e) {
        }
        // --------------------------------------------------------------------
        // Returns the result for this method.
        // --------------------------------------------------------------------
        return result;
    }

    // -------------------------------------------------------------------------
    // END
    // -------------------------------------------------------------------------

}
