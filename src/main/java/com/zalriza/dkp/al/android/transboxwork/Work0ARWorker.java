/*
 * Runs on its own thread and decrypts a box's note, image, attachment, title and message. It uses
 * a data key recovered from the param's salt and the device's private key, then hands the
 * decrypted fields to sendPreviewBoxes with a freshly refreshed session token. The outcome becomes
 * a handler Message: the result's JSON on success, an HTTP-status text on a failed response, or an
 * error text for any thrown Exception, and deliver posts it.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.eversafe.EversafeUtil;
import com.zalriza.dkp.al.android.eversafe.SessionToken;
import com.zalriza.dkp.al.android.eversafe.SessionTokenUpdateWorker;
import com.zalriza.dkp.al.android.work.box.TransBoxDataKey;
import com.zalriza.dkp.al.android.work.result.Work0ARResult;

import java.io.Serializable;
import java.util.List;

public class Work0ARWorker extends Worker {

    private Work0ARWorkerParam param;

    public Work0ARWorker(TransBoxApplication application, Handler handler, Work0ARWorkerParam param) {
        super(application, handler);
        this.param = param;
    }

    @Override
    public void run() {
        Message msg;
        try {
            // The param's field names do not match what the values are used as, and this block is
            // the only mapping: periodCode becomes senderName and images becomes phones, for
            // example. A change here reorders the arguments that reach sendPreviewBoxes.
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

            TransBoxAl al = application.getTransBoxAl();

            // A bad salt or an unusable private key throws here, before any network call, and the
            // run ends in messageForException.
            TransBoxDataKey dataKey = TransBoxDataKey.fromEncrypted(saltBase64, al.getPki().getPrivateKey());

            // Null and empty inputs are treated alike: the text fields fall back to "" while image
            // and attachment stay null, so sendPreviewBoxes sees both kinds of default.
            String note = "";
            if (noteEncrypedBase64 != null && noteEncrypedBase64.length() > 0)
                note = new String(dataKey.decodeBytes(noteEncrypedBase64), "UTF-8");

            byte[] image = null;
            if (imageEncrypedBase64 != null && imageEncrypedBase64.length() > 0)
                image = dataKey.decodeBytes(imageEncrypedBase64);

            byte[] attachment = null;
            if (attachmentEncrypedBase64 != null && attachmentEncrypedBase64.length() > 0)
                attachment = dataKey.decodeBytes(attachmentEncrypedBase64);

            String title = "";
            if (titleEncrypedBase64 != null && titleEncrypedBase64.length() > 0)
                title = new String(dataKey.decodeBytes(titleEncrypedBase64), "UTF-8");

            String message = "";
            if (messageEncrypedBase64 != null && messageEncrypedBase64.length() > 0)
                message = new String(dataKey.decodeBytes(messageEncrypedBase64), "UTF-8");

            // The token is refreshed just before the request so its sessionId and authToken go out
            // together with the device's Android ID.
            SessionToken st = new SessionTokenUpdateWorker().refreshToken(10057);
            String androidId = EversafeUtil.getAndroidId();

            Work0ARResult result = new Work0ARResult();
            // extraJSONEncrypedBase64 is passed still encoded; only the five fields above are
            // decrypted.
            al.sendPreviewBoxes(result, genBoxId, senderName, senderEmail, note, image, attachment, title, message, extraJSONEncrypedBase64,
                    phones, emails, addresses, urls, notes, tags,
                    st.sessionId, st.authToken, androidId);

            if (result.isSuccess()) {
                // The result goes to the screen as its toJson() text; new Work0ARResult(String) reads it back.
                msg = messageForResult(result.toJson());
            } else {
                msg = messageForHttpResult(result);
            }
        } catch (Exception e) {
            // Only Exceptions are caught here; an Error such as OutOfMemoryError leaves run
            // without any message being delivered.
            msg = messageForException(e);
        }

        deliver(msg);
    }
}
