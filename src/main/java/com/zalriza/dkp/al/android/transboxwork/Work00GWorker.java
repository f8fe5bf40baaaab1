/*
 * Runs a contact and chat sync on a worker thread and reports the outcome to a Handler. Depending
 * on the two flags, it may first reload the device address book into the core object. It then
 * refreshes a session token and calls syncContactsWithDelay, turning the result or any Exception
 * into one Message. The static isSyncRunning flag on the application is set for the whole run and
 * cleared in finally, so it drops back even when the sync throws.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.eversafe.EversafeUtil;
import com.zalriza.dkp.al.android.eversafe.SessionToken;
import com.zalriza.dkp.al.android.eversafe.SessionTokenUpdateWorker;
import com.zalriza.dkp.al.android.work.PhoneContact;
import com.zalriza.dkp.al.android.work.result.Work00GResult;

import java.io.Serializable;
import java.util.List;

public class Work00GWorker extends Worker{

	private Work00GWorkerParam param = null;
	private long requestId = 0;
	private boolean syncContacts = false;
	private boolean syncChats = false;


	public Work00GWorker(TransBoxApplication app, Handler handler, Work00GWorkerParam param, boolean syncContacts, boolean syncChats){
		super(app, handler);
		this.param = param;
		this.syncContacts = syncContacts;
		this.syncChats = syncChats;
	}

    @Override
    public void run() {
        Message msg = null;
        try{
            TransBoxApplication.isSyncRunning = true;
        	TransBoxAl al = application.getTransBoxAl();

        	// With syncContacts true, the address book is reloaded only when the application
        	// reports a change or isOverSixDays() is true. With only syncChats true, it is
        	// reloaded every time. With both false, this step is skipped.
        	if (this.syncContacts)
        	{
            	// 電話帳が変更されているか一定期間経過している場合は更新する
        		if (application.hasContactsChanged() || application.isOverSixDays()) {
        			try {
        				// Counters are reset before loading and synced only after updateContacts
        				// succeeds. An exception in between leaves them reset, and the inner catch
        				// lets the sync carry on anyway.
        				application.resetContactCounters();
        				// 端末アドレス帳
        				List<PhoneContact> contacts = application.loadPhoneContacts();
        				application.getTransBoxAl().updateContacts(contacts);
        				application.syncContactCount();

        			}catch(Exception e){
        				// 電話帳の更新に失敗しても同期は続行する
        			}
        		}
        	}
        	else if (!this.syncContacts && this.syncChats)
        	{
                // 吹き出しだけ更新する場合
        		try {
    				application.resetContactCounters();
    				// 端末アドレス帳
    				List<PhoneContact> contacts = application.loadPhoneContacts();
    				application.getTransBoxAl().updateContacts(contacts);
    				application.syncContactCount();
        		}catch(Exception e){
        			// 電話帳の更新に失敗しても同期は続行する
        		}
        	}

    		// セッションを更新する
    		SessionTokenUpdateWorker sessionWorker = new SessionTokenUpdateWorker();
        	// A new session token is taken for every run. Its sessionId and authToken go with the
        	// sync request together with the Android ID.
        	SessionToken token = sessionWorker.refreshToken(10010);
        	String deviceId = EversafeUtil.getAndroidId();

        	Work00GResult result = new Work00GResult();

        	// The call fills result in place instead of returning it, so success is read from
        	// result afterwards.
        	al.syncContactsWithDelay(result, this.requestId, token.sessionId, token.authToken, deviceId, application.hasContactsPermission());

            if (result.isSuccess()) {
                msg = messageForResult(result.toJson());
            } else {
                msg = messageForHttpResult(result);
            }
        }catch (Exception e) {
        	// Any Exception, including one from refreshToken or the sync, becomes the error
        	// Message. Errors are not caught here, so they leave run() after finally and no
        	// Message is sent.
        	msg = messageForException(e);
        }finally{
            TransBoxApplication.isSyncRunning = false;
        }
        // Posted after finally, so isSyncRunning is already false by the time the handler sees the
        // result.
        handler.sendMessage(msg);
    }
}
