/*
 * Runs a background looper thread that shows a cancelable Progress dialog once its looper starts.
 * The static helpers dismiss that dialog and quit the looper.
 */
package com.zalriza.dkp.al.android.common.processdlg;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.HandlerThread;

public class WaitDlg extends HandlerThread {
	/**
	 * Bound to the thread that constructs WaitDlg, not to the new looper, so the delayed cancel
	 * work runs there.
	 */
	Handler handler = new Handler();
	
	Progress progressDialog;
	WaitDlg owner = null;
	Context context;
	String message;

    public WaitDlg(Context context, String message) {
        super("WaitDlg");
        this.context = context;
        this.message = message;
        setDaemon(true);
    }

    public void setOwner(WaitDlg owner) {
    	this.owner = owner;
    }
    
    @Override
    protected void onLooperPrepared() {
		// Cancel acts on owner rather than this, so setOwner must be called before the dialog can
		// be cancelled.
		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		    @Override public void onCancel(DialogInterface dialog) {
		    	handler.postDelayed(new Runnable() {
		    		@Override
		    		public void run() {
		    			try {
		    				dismissAndQuit(owner, context);
		    			} catch (Exception e) {
		    				e.printStackTrace();
		    			}
		    		}
		    	}, 100);
		    }
		};

		progressDialog = Progress.show(context, message, message, false, 
				true, cancelListener);
    }

    /**
     * Each step has its own try, so one failure does not skip the rest. The 100 ms pause gives a
     * dismissal posted to the dialog's thread time to run before that thread's looper is quit.
     */
    public static void dismissAndQuit(WaitDlg dlg, Context context) {
		try { dlg.progressDialog.dismiss(); } catch (Exception ex) {}
		try { Thread.sleep(100); } catch (InterruptedException ex) {}
		try { dlg.getLooper().quit(); } catch (Exception ex) {}
    }
    
    public static void dismissAndQuitNoContext(WaitDlg dlg) {
		try { dlg.progressDialog.dismiss(); } catch (Exception ex) {}
		try { Thread.sleep(100); } catch (InterruptedException ex) {}
		try { dlg.getLooper().quit(); } catch (Exception ex) {}
    }    
}
