package kr.co.zalvevik.eversafe.subscriber;

import android.content.Context;

import java.util.ArrayList;

import kr.co.zalvevik.eversafe.EversafeThreat;

/**
 * Shows the user what the subscriber reports: threats or a message, optionally followed by the
 * exit of the app.
 */
public interface PresentationLayer {

	public void show(Context context, ArrayList<EversafeThreat> threats);

	public void show(Context context, ArrayList<EversafeThreat> threats, boolean exit);

	public void show(Context context, String message);

	public void show(Context context, String message, boolean exit);
}
