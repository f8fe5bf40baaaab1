/*
 * Builds and shows a custom-styled dialog that holds only a large indeterminate spinner drawn with
 * the app's own spinner drawable.
 */
package com.zalriza.dkp.al.android.common.processdlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zalriza.dkp.al.android.R;

public class Progress extends Dialog {
	/**
	 * Dismissal errors are swallowed, so callers can dismiss without guarding.
	 */
	@Override public void dismiss() { 
		try {
			super.dismiss(); 
		} catch (Exception ex) {
		}
	}

    /**
     * Any failure while building or showing is swallowed. The result is null if the constructor
     * threw; otherwise it is a dialog that may not be showing, so callers must handle both.
     */
    public static Progress show(Context context, CharSequence title,
            CharSequence message, boolean indeterminate, 
            boolean cancelable, OnCancelListener cancelListener) {
        Progress dialog = null;
    	try {
	        dialog = new Progress(context);
	        dialog.setTitle(title);
	        dialog.setCancelable(cancelable);
	        dialog.setOnCancelListener(cancelListener);
	        
	        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
	        progressBar.setIndeterminate(true);
	        
	        Drawable circular = ContextCompat.getDrawable(context, R.drawable.progress_spinner);
	        progressBar.setIndeterminateDrawable(circular);
	        dialog.addContentView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	        
	        dialog.show();
    	} catch (Exception ex) {
    	}

        return dialog;
    }

	public Progress(Context context) {
		super(context, R.style.MyTransparentProgressDlg);
	}

}
