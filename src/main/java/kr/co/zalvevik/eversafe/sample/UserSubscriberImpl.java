/*
 * A sample subscriber that keeps the app running after errors and threats and replaces their texts
 * with fixed English messages before passing them to the parent's display helpers. Because the
 * parent's presentation layer is built in its constructor, these overrides change only the text,
 * not how it is shown.
 */
package kr.co.zalvevik.eversafe.sample;

import android.content.Context;

import java.util.ArrayList;

import kr.co.zalvevik.eversafe.EversafeThreat;
import kr.co.zalvevik.eversafe.subscriber.EversafeSubscriber;
import kr.co.zalvevik.eversafe.subscriber.impl.DefaultEversafeSubscriberImpl;

public class UserSubscriberImpl extends DefaultEversafeSubscriberImpl {
	
	static final String TAG = "UserSubscriberImpl";
	static final boolean isExitApp = false;
    
    public UserSubscriberImpl(Context context) {
    	super(context);
    	// Replaces the parent's default of true, so each show call gets exit=false and no delayed
    	// exit is scheduled.
    	setShouldExitApp(isExitApp);
    }

	@Override
	public void onEversafeError(String errorCode, String errorMessage) {
		// This fallback covers every other code, such as UNSPECIFIED and INTERNAL; the incoming
		// errorMessage is always discarded.
		String showingMessage = "An unexpected problem occurred.";
		// Calling equals on errorCode throws if the code is null.
		if ( errorCode.equals(EversafeSubscriber.ErrorCode.NON_REGISTERED) )
			showingMessage = "This app is an unregistered app.";
		else if ( errorCode.equals(EversafeSubscriber.ErrorCode.LOSS) )
			showingMessage = "Please delete this app.";
		else if ( errorCode.equals(EversafeSubscriber.ErrorCode.BLACK_DEVICE) )
			showingMessage = "This device is blocked.";
		// onShowError prefixes the code, so LOSS is shown as "LOSS: Please delete this app."
		super.onShowError(errorCode, showingMessage);
	}

	@Override
	public void onEversafeThreatFound(ArrayList<EversafeThreat> threats) {
		// Threats whose code is not listed keep whatever localized description they already had.
		for ( EversafeThreat threat: threats ) {
			String code = threat.getCode();
			if ( code.equals("APP") ) {
				threat.setLocalizedDescription("It's impossible to run with forgery App");
			} else if ( code.equals("ADB") ) {
				threat.setLocalizedDescription("It's impossible to run while USB DEBUG MODE on");
			} else if ( code.equals("WIFI") ) {
				threat.setLocalizedDescription("It's impossible to run while WIFI on");
			} else if ( code.equals("USB") ) {
				threat.setLocalizedDescription("It's impossible to run while USB inserted");
			} else if ( code.equals("DEBUGGER") ) {
				threat.setLocalizedDescription("It's impossible to run while DEBUGGER used");
			} else if ( code.equals("OS") ) {
				threat.setLocalizedDescription("It's impossible to run under forgery OS");
			} else if ( code.equals("SESSION") ) {
				threat.setLocalizedDescription("It's impossible to run under abnormal condition");
			} else if ( code.equals("OS_EMERGENCY") ) {
				threat.setLocalizedDescription("O/S forgery detected.");
			}
		}
		// The default presentation layer shows only the first threat, as "code-description", such
		// as "ADB-It's impossible to run while USB DEBUG MODE on".
		super.onShowThreatFound(threats);
	}

}
