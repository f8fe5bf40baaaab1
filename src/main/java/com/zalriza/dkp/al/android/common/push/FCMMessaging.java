/*
 * Keeps the Firebase push token in the app's private preferences and reports it to the server on
 * two independent schedules. One path stores the token as the client key and sends it through an
 * AsyncTask; that task's completion marks the key SUCCESS or FAILURE and turns push receipt on or
 * off. The other path registers the token with a worker chosen by whether a user is logged in. The
 * IfStale variants do nothing until their saved check time is older than the given hours. Each
 * method that starts a task stores its context in appContext first, because the tasks read
 * preferences through it when constructed.
 */
package com.zalriza.dkp.al.android.common.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.work.result.Work0AAResult;
import com.zalriza.dkp.al.android.x.co.wt.XWorkPushRegAfterLoginParam;
import com.zalriza.dkp.al.android.x.co.wt.XWorkPushRegBeforeLoginParam;
import com.zalriza.dkp.al.android.x.co.wt.XWorkerPushRegAfterLogin;
import com.zalriza.dkp.al.android.x.co.wt.XWorkerPushRegBeforeLogin;

public class FCMMessaging {
	private static String cachedToken;
	/**
	 * Shared with the nested tasks, whose field initializers read preferences through it. It holds
	 * whichever context was passed most recently.
	 */
	private static Context appContext;
	
	/**
	 * A full refresh with no staleness check. A failing, null or empty token clears the stored
	 * client key and its status. Otherwise the check time, token and client key are saved before
	 * the send starts.
	 */
	public static void refreshPushKey(Context context) {
		appContext = context;

		String refreshedToken = null;
		try {
			refreshedToken = FirebaseInstanceId.getInstance().getToken();
		} catch (Exception ex) {
			clearClientKey(context);
			return;
		}
		
		try {
			if (refreshedToken == null || refreshedToken.equals("")) {
				clearClientKey(context);
				return;
			}
				
			
		
			// If you want to send messages to this application instance or
			// manage this apps subscriptions on the server side, send the
			// Instance ID token to your app server.
			saveLastPushCheckTime(context);
			saveLastPushToken(context, refreshedToken);
			// Saved before the task starts because the task reads CLIENT_KEY from preferences
			// rather than taking the token as an argument.
			saveClientKey(context, refreshedToken);
	        TransBoxApplication app = (TransBoxApplication) context.getApplicationContext();
			new SendToServerDeviveIdClientPushKeyTask(app).execute(10);
		} catch (Exception ex) {
			clearClientKey(context);
			return;
		}
	}

	/**
	 * Like refreshPushKey, but it runs only when due, and it sends LASTPUSHTOKEN through
	 * SendToServerPushToken without touching the client key or its status.
	 */
	public static void refreshPushTokenIfStale(Context context, long hours) {
		appContext = context;

		String refreshedToken = null;
		
		// See if we are too new to check.
		boolean checkPush = false;
		try {
			checkPush = false;
			long now = System.currentTimeMillis();
			long lastPushCheckTime = getLastPushCheckTime(context);
			if (lastPushCheckTime == -1) {
				// The time was never saved. We need to check.
				checkPush = true;
			} else {
				// Converts milliseconds to whole hours with truncation, and the test is strictly
				// greater. With hours 24, a check 30 h ago gives 108,000,000 ms, then 108,000 s,
				// then 30 > 24, so it proceeds. A check 24 h 59 min ago gives 24, so it waits. A
				// clock set backwards gives a negative value and also waits.
				long elapsedHours = ((now - lastPushCheckTime) / 1000) / 3600;
				if (elapsedHours > hours) {
					// More than the given number of hours has passed. Check.
					checkPush = true;
				}				
			}
		} catch (Exception ex) {
		}
		
		// An error while reading the time leaves checkPush false, so that call does nothing.
		if (checkPush) {
			try {
				refreshedToken = FirebaseInstanceId.getInstance().getToken();
			} catch (Exception ex) {
				return;
			}
			
			try {
				// Returning before the check time is saved means a failed or empty fetch is
				// retried on the next call.
				if (refreshedToken == null || refreshedToken.equals("")) {
					return;
				}
					
				// If you want to send messages to this application instance or
				// manage this apps subscriptions on the server side, send the
				// Instance ID token to your app server.
				saveLastPushCheckTime(context);
				saveLastPushToken(context, refreshedToken);
		        TransBoxApplication app = (TransBoxApplication) context.getApplicationContext();
				new SendToServerPushToken(app).execute(10);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Registers the current token on every call and records it under the ForEnterprise keys, which
	 * registerPushWithServerIfStale checks. These keys are kept apart from the LASTPUSH keys used
	 * by the client-key path.
	 */
	public static void registerPushWithServer(Context context) {
		appContext = context;

		String refreshedToken = null;
		try {
			refreshedToken = FirebaseInstanceId.getInstance().getToken();
		} catch (Exception ex) {
			return;
		}
		
		try {
			if (refreshedToken == null || refreshedToken.equals("")) {
				return;
			}
			// Time and token are saved before the target is known. A call that later returns for
			// lack of both a user and an install id still counts as a completed check for the
			// stale variant.
			saveEnterpriseCheckTime(context);
			saveEnterpriseToken(context, refreshedToken);
	        TransBoxApplication app = (TransBoxApplication) context.getApplicationContext();
			
			String installId = app.getInstallId();
	
			String userId = "";
			try {
				// A failure reading the user name leaves userId empty, which leads to the install
				// id path.
				userId = app.requireUserName();
			} catch (Exception ex) {
			}
			
			// A logged-in user is registered by user name. Otherwise the install id is sent as
			// userId, and with neither, nothing is sent.
			if (userId != null && !userId.equals("")) {
				XWorkPushRegAfterLoginParam param = new XWorkPushRegAfterLoginParam();
				param.userId = userId;
				param.pushToken = "1";
				param.deviceToken = refreshedToken;
				
				// Both outcomes are ignored. new Handler() binds to the calling thread's looper
				// and throws if that thread has none; the outer catch then ends the call with
				// nothing registered.
				Handler handler = new Handler() {
					@Override public void handleMessage(Message msg) {
						switch(msg.what) {
						case R.id.task_succeeded:
							break;
						case R.id.task_failed:
							break;
						}		
					}
				};
						
				XWorkerPushRegAfterLogin worker = new XWorkerPushRegAfterLogin(app, 
						handler, param);
				worker.start();
			} else {
				if (installId == null || installId.equals("")) {
					return;
				}
				XWorkPushRegBeforeLoginParam param = new XWorkPushRegBeforeLoginParam();
				param.userId = installId;
				param.pushToken = "1";
				param.deviceToken = refreshedToken;
				
				Handler handler = new Handler() {
					@Override public void handleMessage(Message msg) {
						switch(msg.what) {
						case R.id.task_succeeded:
							break;
						case R.id.task_failed:
							break;
						}		
					}
				};
				
				XWorkerPushRegBeforeLogin worker = new XWorkerPushRegBeforeLogin(app, 
						handler, param);
				worker.start();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * The same registration as registerPushWithServer, gated by LASTPUSHCHECKTIMEForEnterprise
	 * with the same whole-hour rule as refreshPushTokenIfStale. Because the two methods use
	 * separate keys, neither schedule resets the other.
	 */
	public static void registerPushWithServerIfStale(Context context, long hours) {
		appContext = context;

		String refreshedToken = null;

		// See if we are too new to check.
		boolean checkPush = false;
		try {
			checkPush = false;
			long now = System.currentTimeMillis();
			long lastPushCheckTime = getPushCheckTime(context);
			if (lastPushCheckTime == -1) {
				// The time was never saved. We need to check.
				checkPush = true;
			} else {
				long elapsedHours = ((now - lastPushCheckTime) / 1000) / 3600;
				if (elapsedHours > hours) {
					// More than the given number of hours has passed. Check.
					checkPush = true;
				}				
			}
		} catch (Exception ex) {
		}
		
		if (checkPush) {
			try {
				refreshedToken = FirebaseInstanceId.getInstance().getToken();
			} catch (Exception ex) {
				return;
			}
			
			try {
				// A failed or empty token leaves the enterprise check time unchanged, so the next
				// call tries again.
				if (refreshedToken == null || refreshedToken.equals("")) {
					return;
				}
				saveEnterpriseCheckTime(context);
				saveEnterpriseToken(context, refreshedToken);
		        TransBoxApplication app = (TransBoxApplication) context.getApplicationContext();
				
				String installId = app.getInstallId();
		
				String userId = "";
				try {
					userId = app.requireUserName();
				} catch (Exception ex) {
				}
				
				if (userId != null && !userId.equals("")) {
					XWorkPushRegAfterLoginParam param = new XWorkPushRegAfterLoginParam();
					param.userId = userId;
					param.pushToken = "1";
					param.deviceToken = refreshedToken;
					
					Handler handler = new Handler() {
						@Override public void handleMessage(Message msg) {
							switch(msg.what) {
							case R.id.task_succeeded:
								break;
							case R.id.task_failed:
								break;
							}		
						}
					};
							
					XWorkerPushRegAfterLogin worker = new XWorkerPushRegAfterLogin(app, 
							handler, param);
					worker.start();
				} else {
					if (installId == null || installId.equals("")) {
						return;
					}
					XWorkPushRegBeforeLoginParam param = new XWorkPushRegBeforeLoginParam();
					param.userId = installId;
					param.pushToken = "1";
					param.deviceToken = refreshedToken;
					
					Handler handler = new Handler() {
						@Override public void handleMessage(Message msg) {
							switch(msg.what) {
							case R.id.task_succeeded:
								break;
							case R.id.task_failed:
								break;
							}		
						}
					};
					
					XWorkerPushRegBeforeLogin worker = new XWorkerPushRegBeforeLogin(app, 
							handler, param);
					worker.start();
				}
			} catch (Exception ex) {
			}
		}
	}

    /**
     * Returns an empty string when no key has been stored.
     */
    public static String getClientKey(Context context) {
    	SharedPreferences prefs = context.getSharedPreferences("com.zalriza.dkp.al.android", Context.MODE_PRIVATE);
    	String clientKey = prefs.getString("CLIENT_KEY", "");
    	return clientKey;
    }
    
	/**
	 * Reads the status written by saveClientKey, clearClientKey and the mark methods. A missing
	 * entry reads as FAILURE.
	 */
	public static String getClientKeyStatus(Context context) {
    	SharedPreferences prefs = context.getSharedPreferences("com.zalriza.dkp.al.android", Context.MODE_PRIVATE);
    	String status = prefs.getString("CLIENT_KEY_IF", "FAILURE");
    	return status;
    }    

	/**
	 * Storing a key always resets the status to FAILURE and the receive flag to false in the same
	 * commit. Only a completed client-key task can set SUCCESS again.
	 */
	public static final void saveClientKey(Context context, String clientKey) {
    	SharedPreferences prefs = context.getSharedPreferences("com.zalriza.dkp.al.android", Context.MODE_PRIVATE);
    	Editor editor = prefs.edit();
    	editor.putString("CLIENT_KEY", clientKey);
    	
		// Default to failure until the request succeeds.
		editor.putString("CLIENT_KEY_IF", "FAILURE");
		editor.putBoolean(TransBoxApplication.receivePushKey, false);
		
    	editor.commit();
    }
    
	/**
	 * Makes the same three writes as saveClientKey but with an empty key, so the client-key task
	 * skips sending until a new key is saved.
	 */
	public static final void clearClientKey(Context context) {
    	SharedPreferences prefs = context.getSharedPreferences("com.zalriza.dkp.al.android", Context.MODE_PRIVATE);
    	Editor editor = prefs.edit();
    	editor.putString("CLIENT_KEY", "");
    	
		// Default to failure until the request succeeds.
		editor.putString("CLIENT_KEY_IF", "FAILURE");
		editor.putBoolean(TransBoxApplication.receivePushKey, false);
		
    	editor.commit();
	}
    
	/**
	 * Unlike saveClientKey, this leaves the status and receive flag as they were until the task
	 * completes and marks them. The commit happens before execute, so the background read sees the
	 * new key.
	 */
	public static final void saveClientKeyAndSend(Context context, String clientKey) {
		appContext = context;
		
    	SharedPreferences prefs = context.getSharedPreferences("com.zalriza.dkp.al.android", Context.MODE_PRIVATE);
    	Editor editor = prefs.edit();
    	editor.putString("CLIENT_KEY", clientKey);
    	editor.commit();
		
        TransBoxApplication app = (TransBoxApplication) context.getApplicationContext();
		new SendToServerDeviveIdClientPushKeyTask(app).execute(10);
	}

	public static final void savePreClientKey(Context context, String preClientKey) {
		appContext = context;
		
    	SharedPreferences prefs = context.getSharedPreferences("com.zalriza.dkp.al.android", Context.MODE_PRIVATE);
    	Editor editor = prefs.edit();
    	editor.putString("PRE_CLIENT_KEY", preClientKey);
    	editor.commit();
	}
    
	public static final String getPreClientKey(Context context) {
    	SharedPreferences prefs = context.getSharedPreferences("com.zalriza.dkp.al.android", Context.MODE_PRIVATE);
    	String clientKey = prefs.getString("PRE_CLIENT_KEY", "");
    	return clientKey;		
	}

	/**
	 * Called from the client-key task's completion on the UI thread after a successful report.
	 */
	public static final void markClientKeySuccess(Context context) {
    	SharedPreferences prefs = context.getSharedPreferences("com.zalriza.dkp.al.android", Context.MODE_PRIVATE);
    	Editor editor = prefs.edit();

		editor.putString("CLIENT_KEY_IF", "SUCCESS");

    	editor.commit();
	}
    
	public static final void markClientKeyFailure(Context context) {
    	SharedPreferences prefs = context.getSharedPreferences("com.zalriza.dkp.al.android", Context.MODE_PRIVATE);
    	Editor editor = prefs.edit();

		editor.putString("CLIENT_KEY_IF", "FAILURE");

    	editor.commit();
	}
	
	// 날짜
	public static final void saveLastPushCheckTime(Context context) {
		long now = System.currentTimeMillis();
		SharedPreferences prefs = context.getSharedPreferences("com.zalriza.dkp.al.android", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putLong("LASTPUSHCHECKTIME", now);
		editor.commit();
	}

	// 토큰
	public static final void saveLastPushToken(Context context, String token) {
		SharedPreferences prefs = context.getSharedPreferences("com.zalriza.dkp.al.android", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString("LASTPUSHTOKEN", token);
		editor.commit();
	}

    /**
     * Returns -1 when the time was never saved, which the stale check treats as due.
     */
    public static long getLastPushCheckTime(Context context) {
    	SharedPreferences prefs = context.getSharedPreferences("com.zalriza.dkp.al.android", Context.MODE_PRIVATE);
    	long lastPushCheckTime = prefs.getLong("LASTPUSHCHECKTIME", -1);
    	return lastPushCheckTime;
    }

	public static final void saveEnterpriseCheckTime(Context context) {
		long now = System.currentTimeMillis();
		SharedPreferences prefs = context.getSharedPreferences("com.zalriza.dkp.al.android", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putLong("LASTPUSHCHECKTIMEForEnterprise", now);
		editor.commit();
	}

	// 토큰
	public static final void saveEnterpriseToken(Context context, String token) {
		SharedPreferences prefs = context.getSharedPreferences("com.zalriza.dkp.al.android", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString("LASTPUSHTOKENForEnterprise", token);
		editor.commit();
	}

	/**
	 * The enterprise counterpart of getLastPushCheckTime, with the same -1 default.
	 */
	public static long getPushCheckTime(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.zalriza.dkp.al.android", Context.MODE_PRIVATE);
		long lastPushCheckTime = prefs.getLong("LASTPUSHCHECKTIMEForEnterprise", -1);
		return lastPushCheckTime;
	}
	
	public static String getLastPushToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.zalriza.dkp.al.android", Context.MODE_PRIVATE);
		String token = prefs.getString("LASTPUSHTOKEN", "");
		return token;
	}
	    
	/**
	 * Sends the last saved token. An empty token skips the send, and send errors clear the saved
	 * check time with no status change, so the next stale check sends again.
	 */
	static class SendToServerPushToken extends AsyncTask<Integer, Integer, String> {
		private TransBoxApplication app = null;
		private final Work0AAResult result = new Work0AAResult();
		/**
		 * Initialized when the task is constructed, so appContext must already be set; each caller
		 * sets it first.
		 */
		final SharedPreferences prefs = appContext.getSharedPreferences("com.zalriza.dkp.al.android", Context.MODE_PRIVATE);
	
		public SendToServerPushToken(TransBoxApplication app) {
			this.app = app;
		}
		
		/** The system calls this to perform work in a worker thread and
		  * delivers it the parameters given to AsyncTask.execute() */
		protected String doInBackground(Integer... param) {
			// Reads the token back from preferences instead of taking it as an argument, so it
			// sends whatever saveLastPushToken committed just before execute.
			String lastToken = prefs.getString("LASTPUSHTOKEN", "");
			if (lastToken == null) {
				return null;
			}
			
			if (lastToken.length() <= 0) {
				return null;
			}
	
			try {
				app.getTransBoxAl().sendReport(result, lastToken);
			} catch (Exception ex) {
				prefs.edit().remove("LASTPUSHCHECKTIME").commit();
			}
			return null;
		}
	
		/** The system calls this to perform work in the UI thread and delivers
		  * the result from doInBackground() */
		protected void onPostExecute(String result) {
			onTokenSent(result);
		}
	 
		protected void onProgressUpdate(Integer... progress) {
			onProgress(progress);
		}
	
		/**
		 * Empty hooks that a subclass can override to act on the UI thread. onPostExecute and
		 * onProgressUpdate forward to them.
		 */
		protected void onTokenSent(String result) {}
		
		protected void onProgress(Integer... progress) {}
	
		@Override
		protected void onCancelled() {
		}
	
		@Override
		protected void onPreExecute() {
		}	
	}

	/**
	 * Sends CLIENT_KEY and then records the outcome on the UI thread. An exception or an
	 * unsuccessful result marks FAILURE and disables push receipt; a successful result marks
	 * SUCCESS and enables it.
	 */
	static class SendToServerDeviveIdClientPushKeyTask extends AsyncTask<Integer, Integer, String> {
		private TransBoxApplication app = null;
		private final Work0AAResult result = new Work0AAResult();
		/**
		 * Written in doInBackground and read in onPostExecute. AsyncTask makes writes from the
		 * background step visible to the post-execute step.
		 */
		private boolean failed = false;
		final SharedPreferences prefs = appContext.getSharedPreferences("com.zalriza.dkp.al.android", Context.MODE_PRIVATE);

		public SendToServerDeviveIdClientPushKeyTask(TransBoxApplication app) {
			this.app = app;
		}
		
		/** The system calls this to perform work in a worker thread and
		  * delivers it the parameters given to AsyncTask.execute() */
		protected String doInBackground(Integer... param) {
			String deviceId = prefs.getString("DEVICE_ID", "");
			String clientKey = prefs.getString("CLIENT_KEY", "");
			
			if (clientKey == null) {
				return null;
			}
			
			// An empty key returns without sending and without setting failed, so the outcome then
			// depends only on the untouched result's isSuccess.
			if (clientKey.length() <= 0) {
				return null;
			}

			try {
				app.getTransBoxAl().sendReport(result, clientKey);
			} catch (Exception ex) {
				failed = true;
			}
			return null;
		}

		/** The system calls this to perform work in the UI thread and delivers
		  * the result from doInBackground() */
		protected void onPostExecute(String result) {
			onClientKeySent(result);
		}
	 
		protected void onProgressUpdate(Integer... progress) {
			onProgress(progress);
		}

		/**
		 * failed is checked first, so an exception during the send always yields FAILURE whatever
		 * the result object holds.
		 */
		protected void onClientKeySent(String result) {
			if (failed) {
				FCMMessaging.markClientKeyFailure(appContext);
				app.disableReceivePush();
			} else {
				if (this.result.isSuccess()) {
					FCMMessaging.markClientKeySuccess(appContext);
					app.enableReceivePush();
				} else {
					FCMMessaging.markClientKeyFailure(appContext);
					app.disableReceivePush();
				}
			}
		}		
		
		protected void onProgress(Integer... progress) {}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPreExecute() {
		}	
	}
}
