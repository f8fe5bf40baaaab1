/*
 * Supplies the default PresentationLayer, which shows messages as long toasts, and two exit
 * routines. For a list of threats, only the first entry is shown, as "code-description". When exit
 * is requested, delay_exit waits 3.5 seconds off the main thread and then sends a "notify" option
 * for "osThreat"/"killme" to EversafeHelper. The exit method sends the user to the home screen and
 * ends the process.
 */
package kr.co.zalvevik.eversafe.subscriber.impl;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import kr.co.zalvevik.eversafe.EversafeHelper;
import kr.co.zalvevik.eversafe.EversafeThreat;
import kr.co.zalvevik.eversafe.subscriber.PresentationLayer;

import org.json.JSONObject;

public class PresentationFactory {
	
	final public static void exit(Context context) {
		try {
			// Context.startActivities exists from API 11 on; older devices skip the home intent
			// and go straight to System.exit.
			if (Build.VERSION.SDK_INT >= 11) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
			                       | Intent.FLAG_ACTIVITY_NEW_TASK
			                       | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				context.startActivities(new Intent[] {intent});
			} 
			

		} catch (Exception e) {
		} finally {
			System.exit(0);
		}
	}

	final public static void delay_exit(final Context context) {
		AsyncTask<Void, Void, Void> v = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPostExecute(Void result) {
				try {
					
					JSONObject options = new JSONObject();
		    		options.put("method", "notify");
		    		options.put("collection_name", "osThreat");
		    		options.put("name", "killme");
		    		EversafeHelper.getInstance().option(options);
				} catch (Exception e) {
					Log.e("EVERSAFE", e.getLocalizedMessage());
				}
				
			}

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					Thread.sleep(3500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			
		};
		v.execute();
	}
	
	public PresentationLayer getPresentationLayer() {
		
		return new PresentationLayer() {

			@Override
			public void show(Context context, ArrayList<EversafeThreat> threats) {
				try {
					// Null or empty lists show nothing, and any exception raised while building
					// the text is swallowed.
					if ( threats != null && threats.size() > 0) {
						EversafeThreat te = threats.get(0);
						
						this.show(context,te.getCode() + "-"+te.getLocalizedDescription());
							
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void show(Context context, ArrayList<EversafeThreat> threats, boolean exit) {
				
				try {
					if ( threats != null && threats.size() > 0) {
						EversafeThreat te = threats.get(0);
						
						this.show(context,te.getCode() + "-"+te.getLocalizedDescription());
							
					}
				} catch (Exception e) {
				}

				// The exit is scheduled even when the list was empty or the toast failed.
				if ( exit ) {
					PresentationFactory.delay_exit(context);
				}
				
				return;
				
			}

			@Override
			public void show(Context context, String message) {
				// Toast.makeText needs a thread with a Looper, normally the main thread, so
				// callers must invoke these methods from such a thread.
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}

			@Override
			public void show(Context context, String message, boolean exit) {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
				if ( exit ) {
					PresentationFactory.delay_exit(context);
				}
			}

		};
	}

}
