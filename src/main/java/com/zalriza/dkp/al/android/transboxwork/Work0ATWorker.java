/*
 * Builds and sends an encrypted box on a worker thread. It recovers a data key from the param's
 * salt and the private key, and Base64-decodes the text and binary fields. Three lists of contact
 * ids become recipient usernames, excluded usernames and key owners to invite. All of it goes with
 * the data key and a refreshed session token to sendEncryptedBox. The result is posted as JSON on
 * success, as HTTP-status text on a failed response, or as error text for any Exception.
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
import com.zalriza.dkp.al.android.work.result.Work0ATResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.spongycastle.util.encoders.Base64;

public class Work0ATWorker extends Worker {

    private Work0ATWorkerParam param;

    public Work0ATWorker(TransBoxApplication application, Handler handler, Work0ATWorkerParam param) {
        super(application, handler);
        this.param = param;
    }

    @Override
    public void run() {
        Message msg;
        try {
            String genBoxId = param.transBoxCode;
            String senderName = param.periodCode;
            String senderEmail = param.alarmFlag;
            String saltBase64 = param.aesKey;
            String noteEncrypedBase64 = param.memoOne;
            String imageEncrypedBase64 = param.memoTwo;
            String attachmentEncrypedBase64 = param.memoThree;
            String titleEncrypedBase64 = param.memoFour;
            String messageEncrypedBase64 = param.memoFive;
            String extraJSONEncrypedBase64 = param.text;
            List<String> phones = param.images;
            List<String> emails = param.videos;
            List<String> addresses = param.docNames;
            List<String> urls = param.docs;
            List<String> notes = param.audioNames;
            List<String> tags = param.audios;
            // The three id lists come from params with unrelated names: uncheckedKeys are
            // recipients, newlyCheckedKeys are exclusions and unregisteredKeys are invitees. All
            // three must be non-null because size() is called on them below.
            List<String> contactsToSendTo = param.uncheckedKeys;
            List<String> contactsToExclude = param.newlyCheckedKeys;
            List<String> contactsToInvite = param.unregisteredKeys;
            // keyCreated decides whether the sender's own key owner joins the invitee list.
            boolean includeSelf = param.keyCreated;

            TransBoxAl al = application.getTransBoxAl();

            // Here the data key is not used to decode the fields below; it is handed to
            // sendEncryptedBox instead.
            TransBoxDataKey dataKey = TransBoxDataKey.fromEncrypted(saltBase64, al.getPki().getPrivateKey());

            String note = "";
            // Unlike the preview worker, these fields are only Base64-decoded, not decrypted. A
            // string that is not valid Base64 throws, and the whole send ends in
            // messageForException.
            if (noteEncrypedBase64 != null && !noteEncrypedBase64.isEmpty())
                note = new String(Base64.decode(noteEncrypedBase64), "UTF-8");

            byte[] image = null;
            if (imageEncrypedBase64 != null && !imageEncrypedBase64.isEmpty())
                image = Base64.decode(imageEncrypedBase64);

            byte[] attachment = null;
            if (attachmentEncrypedBase64 != null && !attachmentEncrypedBase64.isEmpty())
                attachment = Base64.decode(attachmentEncrypedBase64);

            String title = "";
            if (titleEncrypedBase64 != null && !titleEncrypedBase64.isEmpty())
                title = new String(Base64.decode(titleEncrypedBase64), "UTF-8");

            String message = "";
            if (messageEncrypedBase64 != null && !messageEncrypedBase64.isEmpty())
                message = new String(Base64.decode(messageEncrypedBase64), "UTF-8");

            // The extra JSON is decoded here to UTF-8 text and sent as otherData, with "" when
            // absent.
            String otherData = "";
            if (extraJSONEncrypedBase64 != null && !extraJSONEncrypedBase64.isEmpty())
                otherData = new String(Base64.decode(extraJSONEncrypedBase64), "UTF-8");

            // The manager may be null; each loop below then loads contacts by id alone.
            SynchronizedTransBoxContactManager contacts = al.getTransBoxContactManager();

            // Contacts are looked up in the manager first, then loaded directly
            List<String> sendToUsernames = new ArrayList<String>();
            for (int i = 0; i < contactsToSendTo.size(); ++i) {
                String id = contactsToSendTo.get(i);
                // An id found neither in the manager nor by loadContact is skipped without error,
                // so the list can be shorter than the input: three ids with one unknown give two
                // usernames.
                if (contacts != null) {
                    SynchronizedTransBoxContact stbc = contacts.getById(id);
                    if (stbc != null) {
                        sendToUsernames.add(stbc.getProfile().getUserId());
                    } else {
                        stbc = al.loadContact("", id);
                        if (stbc != null) {
                            sendToUsernames.add(stbc.getProfile().getUserId());
                        }
                    }
                } else {
                    SynchronizedTransBoxContact stbc = al.loadContact("", id);
                    if (stbc != null) {
                        sendToUsernames.add(stbc.getProfile().getUserId());
                    }
                }
            }

            // Exclusions are resolved to user ids with the same lookup order and skipping rule as
            // recipients.
            List<String> doNotSendToUsernames = new ArrayList<String>();
            for (int i = 0; i < contactsToExclude.size(); ++i) {
                String id = contactsToExclude.get(i);
                if (contacts != null) {
                    SynchronizedTransBoxContact stbc = contacts.getById(id);
                    if (stbc != null) {
                        doNotSendToUsernames.add(stbc.getProfile().getUserId());
                    } else {
                        stbc = al.loadContact("", id);
                        if (stbc != null) {
                            doNotSendToUsernames.add(stbc.getProfile().getUserId());
                        }
                    }
                } else {
                    SynchronizedTransBoxContact stbc = al.loadContact("", id);
                    if (stbc != null) {
                        doNotSendToUsernames.add(stbc.getProfile().getUserId());
                    }
                }
            }

            // Invitees are kept as key owners built from the contact, not as user ids.
            List<TransBoxDataKeyOwner> tosToInvite = new ArrayList<TransBoxDataKeyOwner>();

            if (includeSelf) {
                // Added before any contact, so the sender's own key owner is first in the list
                // whenever it is present.
                tosToInvite.add(al.createKeyOwner());
            }

            for (int i = 0; i < contactsToInvite.size(); ++i) {
                String id = contactsToInvite.get(i);
                if (contacts != null) {
                    SynchronizedTransBoxContact stbc = contacts.getById(id);
                    if (stbc != null) {
                        tosToInvite.add(new TransBoxDataKeyOwner(stbc));
                    } else {
                        stbc = al.loadContact("", id);
                        if (stbc != null) {
                            tosToInvite.add(new TransBoxDataKeyOwner(stbc));
                        }
                    }
                } else {
                    SynchronizedTransBoxContact stbc = al.loadContact("", id);
                    if (stbc != null) {
                        tosToInvite.add(new TransBoxDataKeyOwner(stbc));
                    }
                }
            }

            // Refreshed only after all contact lookups, just before the request.
            SessionToken st = new SessionTokenUpdateWorker().refreshToken(10059);
            String androidId = EversafeUtil.getAndroidId();

            Work0ATResult result = new Work0ATResult();
            // Recipients, exclusions, invitees and the data key all go in one call, which fills
            // result.
            al.sendEncryptedBox(result, genBoxId,
                    senderName, senderEmail, note, image, attachment, title, message, otherData,
                    phones, emails, addresses, urls, notes, tags,
                    sendToUsernames, doNotSendToUsernames, tosToInvite, dataKey,
                    st.sessionId, st.authToken, androidId);

            if (result.isSuccess()) {
                msg = messageForResult(result.toJson());
            } else {
                msg = messageForHttpResult(result);
            }
        } catch (Exception e) {
            // Any Exception from decoding, contact loading or the send lands here; Errors are not
            // caught and leave run.
            msg = messageForException(e);
        }

        deliver(msg);
    }
}
