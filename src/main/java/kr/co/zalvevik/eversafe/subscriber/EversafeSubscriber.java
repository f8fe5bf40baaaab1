/*
 * Defines the callback contract through which a client learns of lifecycle state changes, errors,
 * warnings, detected threats and session id or token updates.
 */
package kr.co.zalvevik.eversafe.subscriber;

import java.util.ArrayList;

import kr.co.zalvevik.eversafe.EversafeThreat;

public interface EversafeSubscriber {
	
	/**
	 * Codes are plain strings compared with equals. NON_REGISTERED and BLACK_DEVICE hold
	 * hyphenated values, so matching on the constant names as text would fail.
	 */
	final class ErrorCode {
		public final static String UNSPECIFIED = "UNSPECIFIED";
		public final static String INTERNAL = "INTERNAL";
		public final static String NON_REGISTERED = "NON-REGISTERED";
		public final static String LOSS = "LOSS";
		public final static String BLACK_DEVICE = "BLACK-DEVICE";
	}
	
	public enum EversafeState {
		e_INITIALIZED,
		e_AUTHORIZED,
		e_DOWNLOADING,
		e_DOWNLOADED,
		e_LAUNCHING,
		e_LAUNCHED,
		e_TERMINATED
	}
	
	public void onEversafeStateChanged(EversafeState state);
	/**
	 * In the default implementation, this one-argument form is the path where codes containing
	 * "901" may be reported instead of shown.
	 */
	public void onEversafeError(String errorCode);
	public void onEversafeError(String errorCode, String errorMessage);
	public void onEversafeWarning (String warningMessage);
	public void onEversafeThreatFound(ArrayList<EversafeThreat> threats);
	public void onEversafeSessionIdChanged(String sessionId);
	public void onEversafeSessionTokenChanged(String sessionToken);
}
