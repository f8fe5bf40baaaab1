/*
 * Callback contract that EversafeHelper's Handler drives; each EversafeState value matches one
 * MESSAGE_STATE code, 0 to 5 for the first six and 9 for termination.
 */
package kr.co.zalvevik.eversafe;

import java.util.ArrayList;

/**
 * Eversafe state change callback and its subscribers.
 */
public interface EversafeSubscriber {

	public void onEversafeStateChanged(EversafeState eversafeState);

	public enum EversafeState {
		e_INITIALIZED,
		e_AUTHORIZED,
		e_DOWNLOADING,
		e_DOWNLOADED,
		e_LAUNCHING,
		e_LAUNCHED,
		e_TERMINATED
	};

	public void onEversafeSessionIdChanged(String sessionId);
	
	public void onEversafeSessionTokenChanged(String sessionToken);
	
	public void onEversafeError(String errorMessage);
	
	public void onEversafeError(String errCode, String errMsg);
	
	public void onEversafeWarning(String errorMessage);
	
	/**
	 * The Handler passes a list with at least one entry.
	 */
	public void onEversafeThreatFound(ArrayList<EversafeThreat> threats);
}
