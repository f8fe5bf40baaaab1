/*
 * A default subscriber that shows errors and threats as toasts through the layer built by
 * PresentationFactory, and may follow them with a delayed exit. Session, state and warning
 * callbacks do nothing. Two flags, set through setShouldExitApp and the chainable useDashboard,
 * are read each time a callback fires, so changing them affects later callbacks only.
 */
package kr.co.zalvevik.eversafe.subscriber.impl;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import kr.co.zalvevik.eversafe.EversafeHelper;
import kr.co.zalvevik.eversafe.EversafeThreat;
import kr.co.zalvevik.eversafe.subscriber.EversafeSubscriber;
import kr.co.zalvevik.eversafe.subscriber.PresentationLayer;

import org.json.JSONObject;

public class DefaultEversafeSubscriberImpl implements EversafeSubscriber {

	final static String TAG = "DefaultEversafeSubscriberImpl";
	/**
	 * Passed as the exit flag; with the default true, each threat report or two-argument error
	 * schedules the delayed exit.
	 */
	private boolean isExitApp = true;
	/**
	 * Decides whether "901" errors are reported through EversafeHelper or shown as a toast.
	 */
	private boolean is_use_loss_dashboard = true;
	
	final Context context;
	public final PresentationLayer presentationLayer;

	public DefaultEversafeSubscriberImpl(Context context) {
		this.context = context;
		this.presentationLayer = (new PresentationFactory()).getPresentationLayer();
	}
	
	public DefaultEversafeSubscriberImpl useDashboard(boolean use) {
		this.is_use_loss_dashboard = use;
		return this;
	}

	public void setShouldExitApp(boolean isExitApp) {
		this.isExitApp = isExitApp;
	}
	
	/**
	 * Public so that subclasses overriding the callbacks can still use the default display; each
	 * behaves like its callback counterpart.
	 */
	public void onShowThreatFound(ArrayList<EversafeThreat> threats) {
		this.presentationLayer.show(context, threats, this.isExitApp);
	}
	
	public void onShowError(String errorCode, String errorMessage) {
			String txt = errorCode + ": " + errorMessage;
			this.presentationLayer.show(context, txt, this.isExitApp);
	}

	@Override
	public void onEversafeThreatFound(ArrayList<EversafeThreat> threats) {
		this.presentationLayer.show(context, threats, this.isExitApp);
	}

	@Override
	public void onEversafeError(String errorCode, String errorMessage) {
			String txt = errorCode + ": " + errorMessage;
			this.presentationLayer.show(context, txt, this.isExitApp);
	}

	@Override
	public void onEversafeError(String errorCode) {
		// a "901" error is reported to the loss dashboard instead of being shown
		if ( errorCode.indexOf("901") >= 0 && this.is_use_loss_dashboard) {

            try {
            	JSONObject options = new JSONObject();
        		options.put("method", "notify");
        		options.put("collection_name", "loss");
        		options.put("name", errorCode);
        		EversafeHelper.getInstance().option(options);
        		
        		// Returns only when the option call succeeds; any exception is logged and falls
        		// through to the toast below.
        		return; 
            } catch (Exception e) {
            	Log.e(TAG, e.getLocalizedMessage(),e);
            }
            
		}
		
		// Single-argument errors never trigger the exit, whatever isExitApp holds.
		this.presentationLayer.show(context, errorCode, false);
		
	}

	@Override
	public void onEversafeSessionIdChanged(String sessionId) {
		
	}

	@Override
	public void onEversafeSessionTokenChanged(String sessionToken) {
		
	}

	@Override
	public void onEversafeStateChanged(EversafeState state) {
		// Every state, e_AUTHORIZED included, reaches the break, so state changes have no effect.
		switch (state) {
		case e_AUTHORIZED:
		default:
			break;
		}
		
	}

	@Override
	public void onEversafeWarning(String warningMessage) {
		
	}

}
