/*
 * Updates the owners of a data key and reports the outcome through deliver as JSON, an
 * HTTP-failure message or an exception message. It first turns three lists of profile ids from the
 * param into contact tokens or key-owner objects. It then rebuilds the data key from its encrypted
 * form with the PKI private key, refreshes the session token and sends everything through
 * sendKeyOwners. Each id is looked up in the contact manager first when one exists, and through
 * loadContact when the manager is null or has no match.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.eversafe.EversafeUtil;
import com.zalriza.dkp.al.android.eversafe.SessionToken;
import com.zalriza.dkp.al.android.eversafe.SessionTokenUpdateWorker;
import com.zalriza.dkp.al.android.work.SynchronizedTransBoxContact;
import com.zalriza.dkp.al.android.work.SynchronizedTransBoxContactManager;
import com.zalriza.dkp.al.android.work.TransBoxDataKeyOwner;
import com.zalriza.dkp.al.android.work.box.TransBoxDataKey;
import com.zalriza.dkp.al.android.work.result.Work0AQResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Work0AQWorker extends Worker {
    private Work0AQWorkerParam param;

    public Work0AQWorker(TransBoxApplication application, Handler handler, Work0AQWorkerParam param) {
        super(application, handler);
        this.param = param;
    }

    @Override
    public void run() {
        Message message = null;

        try {

            // Param fields are used under other names: transBoxCode as contactToken, periodCode as
            // keyLabel, alarmFlag as the key description and aesKey as the encrypted key.
            // uncheckedKeys, newlyCheckedKeys and unregisteredKeys become the owner, group and
            // previous-owner id lists.
            String contactToken = param.transBoxCode;
            String keyLabel = param.periodCode;
            String keyDescption = param.alarmFlag;
            String encryptedKey = param.aesKey;
            // The three id lists are used with size() and get() below, so a null list throws and
            // the run ends with an exception message.
            List<String>  ownerProfileIds = param.uncheckedKeys;

            List<String>  groupProfileIds = param.newlyCheckedKeys;

            List<String>  previousOwnerProfileIds = param.unregisteredKeys;

            TransBoxAl transBoxAl = application.getTransBoxAl();

            // May be null; each loop below then skips the manager and calls loadContact for every
            // id.
            SynchronizedTransBoxContactManager contactManager = transBoxAl.getTransBoxContactManager();


            // Tokens are appended in id order, and an id that neither lookup resolves is dropped
            // without error. For example, take ids a, b and c, where a is in the manager, b is
            // found only by loadContact and c by neither. The result is two tokens: a's, then b's.
            List<String> ownerProfiles = new ArrayList<>();

            for ( int i = 0; i < ownerProfileIds.size(); i++ ) {
                String ownerProfileId = ownerProfileIds.get(i);

                if ( contactManager != null ) {
                    SynchronizedTransBoxContact ownerProfile = contactManager.getById(ownerProfileId);

                    if ( ownerProfile != null ) {
                        ownerProfiles.add(ownerProfile.getToken());
                    } else {
                        SynchronizedTransBoxContact ownerProfile2 = transBoxAl.loadContact("", ownerProfileId);
                        if ( ownerProfile2 != null ) {
                            ownerProfiles.add(ownerProfile2.getToken());
                        }
                    }
                } else {
                    SynchronizedTransBoxContact ownerProfile = transBoxAl.loadContact("", ownerProfileId);

                    if ( ownerProfile != null ) {
                        ownerProfiles.add(ownerProfile.getToken());
                    }
                }
            }

            // Same two-step lookup as the owner loop, producing the group tokens in id order.
            List<String> groupProfiles = new ArrayList<>();

            for ( int i = 0; i < groupProfileIds.size(); i++ ) {
                String groupProfileId = groupProfileIds.get(i);

                if ( contactManager != null ) {
                    SynchronizedTransBoxContact groupProfile = contactManager.getById(groupProfileId);

                    if ( groupProfile != null ) {
                        groupProfiles.add(groupProfile.getToken());
                    } else {

                        SynchronizedTransBoxContact groupProfile2 = transBoxAl.loadContact("", groupProfileId);
                        if ( groupProfile2 != null ) {
                            groupProfiles.add(groupProfile2.getToken());
                        }

                    }
                } else {

                    SynchronizedTransBoxContact groupProfile = transBoxAl.loadContact("", groupProfileId);

                    if ( groupProfile != null ) {
                        groupProfiles.add(groupProfile.getToken());
                    }

                }
            }

            // Unlike the two lists above, previous owners are kept as whole TransBoxDataKeyOwner
            // objects built from the contact, not just its token.
            List<TransBoxDataKeyOwner> previousOwners = new ArrayList<>();
            for ( int i = 0; i < previousOwnerProfileIds.size(); i++ ) {
                String ownerProfileId = previousOwnerProfileIds.get(i);

                if ( contactManager != null ) {
                    SynchronizedTransBoxContact ownerProfile = contactManager.getById(ownerProfileId);

                    if ( ownerProfile != null ) {
                        previousOwners.add(new TransBoxDataKeyOwner(ownerProfile));
                    } else {
                        SynchronizedTransBoxContact ownerProfile2 = transBoxAl.loadContact("", ownerProfileId);

                        if ( ownerProfile2 != null ) {
                            previousOwners.add(new TransBoxDataKeyOwner(ownerProfile2));
                        }
                    }
                } else {
                    SynchronizedTransBoxContact ownerProfile = transBoxAl.loadContact("", ownerProfileId);

                    if ( ownerProfile != null ) {
                        previousOwners.add(new TransBoxDataKeyOwner(ownerProfile));
                    }
                }
            }

            // Rebuilds the data key from the encrypted string using the PKI private key. This runs
            // only after all three lookups, so a bad id list fails before any key work.
            TransBoxDataKey dataKey = TransBoxDataKey.fromEncrypted(encryptedKey, transBoxAl.getPki().getPrivateKey());

            // Refreshed only once every input is ready, so a failure in a lookup or in building
            // the key never triggers a token refresh.
            SessionToken token = new SessionTokenUpdateWorker().refreshToken(10056);
            String deviceId = EversafeUtil.getAndroidId();

            Work0AQResult result = new Work0AQResult();
            transBoxAl.sendKeyOwners(result,contactToken, keyLabel, keyDescption, ownerProfiles, groupProfiles, previousOwners, dataKey, token.sessionId, token.authToken, deviceId);

            if ( result.isSuccess() ) {
                message = messageForResult(result.toJson());
            } else {
                message = messageForHttpResult(result);
            }

        } catch (Exception e) {
            message = messageForException(e);
        }

        deliver(message);
    }
}
