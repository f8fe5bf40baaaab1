/*
 * Optionally uploads the phone's contacts, then requests a contact sync and posts one Message to
 * the handler. The sync request uses a fresh session token, the Android id and the param's contact
 * token. The static TransBoxApplication.isSyncRunning flag is true while run executes, and the
 * finally block clears it on every exit. The two constructor flags decide whether the upload
 * happens before the sync request.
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
import com.zalriza.dkp.al.android.work.result.Work0AOResult;

import java.io.Serializable;
import java.util.List;

public class Work0AOWorker extends Worker {
    private Work0AOWorkerParam param;

    /**
     * Passed to syncPhoneContacts as the sequence; nothing in this class assigns it, so it stays
     * 0.
     */
    private long sequence = 0;
    private boolean checkChanged = false;
    private boolean forceSync = false;


    public Work0AOWorker(TransBoxApplication application, Handler handler, Work0AOWorkerParam param, boolean checkChanged, boolean forceSync) {
        super(application, handler);
        this.param = param;

        this.checkChanged = checkChanged;
        this.forceSync = forceSync;
    }

    @Override
    public void run() {

        Message message = null;

        try {

            TransBoxApplication.isSyncRunning = true;

            TransBoxAl transBoxAl = application.getTransBoxAl();

            // With checkChanged true, the upload runs only if contacts changed or isOverSixDays is
            // true, and forceSync is ignored. With checkChanged false, the upload runs only when
            // forceSync is true. For example, checkChanged false with forceSync false skips the
            // upload and goes straight to the sync request.
            if ( checkChanged == true ) {
                if ( application.hasContactsChanged() == true || application.isOverSixDays() == true ) {
                    try {
                        // The counters are reset before contacts are loaded. If loading or
                        // updateContacts throws, syncContactCount is skipped and the counters stay
                        // reset.
                        application.resetContactCounters();
                        List<PhoneContact> phoneContacts = application.loadPhoneContacts();

                        application.getTransBoxAl().updateContacts(phoneContacts);

                        application.syncContactCount();
                    } catch (Exception e) {
                        // a failed contact upload does not stop the sync request
                    }
                }
            } else if ( checkChanged == false ) {

                if ( forceSync == true ) {

                    try {
                        application.resetContactCounters();
                        List<PhoneContact> phoneContacts = application.loadPhoneContacts();

                        application.getTransBoxAl().updateContacts(phoneContacts);

                        application.syncContactCount();
                    } catch (Exception e) {
                        // a failed contact upload does not stop the sync request
                    }
                }
            }

            SessionToken token = new SessionTokenUpdateWorker().refreshToken(10054);
            String deviceId = EversafeUtil.getAndroidId();

            String contactToken = param.transBoxCode;


            Work0AOResult result = new Work0AOResult();
            // hasContactsPermission is read at request time, after any upload attempt has
            // finished.
            transBoxAl.syncPhoneContacts(result,sequence, token.sessionId, token.authToken, deviceId, contactToken, application.hasContactsPermission());

            if ( result.isSuccess() ) {
                message = messageForResult(result.toJson());
            } else {
                message = messageForHttpResult(result);
            }

        } catch (Exception e) {
            message = messageForException(e);
        } finally {
            // Cleared before the message is sent, so whoever handles the message already sees
            // isSyncRunning as false.
            TransBoxApplication.isSyncRunning = false;
        }

        handler.sendMessage(message);
    }
}
