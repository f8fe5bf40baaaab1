package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.eversafe.EversafeUtil;
import com.zalriza.dkp.al.android.eversafe.SessionToken;
import com.zalriza.dkp.al.android.eversafe.SessionTokenUpdateWorker;
import com.zalriza.dkp.al.android.work.PhoneContact;
import com.zalriza.dkp.al.android.work.result.Work0122Result;

import java.util.List;

/**
 * Syncs the contacts for chat and rebuilds the contact index. As Work00GWorker, the device address book is reloaded first when syncContacts says it
 * changed or is old, or always when only syncChats is set.
 */
public class Work0122Worker extends Worker {

    private Work0122WorkerParam param;
    private boolean syncContacts = false;
    private boolean syncChats = false;

    public Work0122Worker(TransBoxApplication application, Handler handler, Work0122WorkerParam param, boolean syncContacts, boolean syncChats) {
        super(application, handler);
        this.param = param;
        this.syncContacts = syncContacts;
        this.syncChats = syncChats;
    }

    @Override
    public void run() {
        Message message = null;
        try {
            TransBoxApplication.isSyncRunning = true;
            TransBoxAl transBoxAl = application.getTransBoxAl();
            if ((syncContacts && (application.hasContactsChanged() || application.isOverSixDays())) || (!syncContacts && syncChats)) {
                try {
                    application.resetContactCounters();
                    List<PhoneContact> contacts = application.loadPhoneContacts();
                    transBoxAl.updateContacts(contacts);
                    application.syncContactCount();
                } catch (Exception e) {
                    // the sync goes on with the contacts already loaded
                }
            }
            SessionToken token = new SessionTokenUpdateWorker().refreshToken(10072);
            String deviceId = EversafeUtil.getAndroidId();

            Work0122Result result = new Work0122Result();
            transBoxAl.syncContactsFromServer(result, 0, token.sessionId, token.authToken, deviceId, application.hasContactsPermission());

            if (result.isSuccess()) {
                message = messageForResult(result.toJson());
            } else {
                message = messageForHttpResult(result);
            }
        } catch (Exception e) {
            message = messageForException(e);
        } finally {
            TransBoxApplication.isSyncRunning = false;
        }
        deliver(message);
    }
}
