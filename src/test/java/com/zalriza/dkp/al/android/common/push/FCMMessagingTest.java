package com.zalriza.dkp.al.android.common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zalriza.dkp.al.android.transboxwork.WorkerTestBase;

import org.junit.Test;

/** The push token is registered with the server (/push/token) and push receipt follows the answer. */
public class FCMMessagingTest extends WorkerTestBase {

    private String statusAfterSending() throws Exception {
        for (int i = 0; i < 50 && !app.isReceivePush(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return FCMMessaging.getClientKeyStatus(app);
    }

    @Test
    public void theTokenIsRegisteredAndPushIsTurnedOn() throws Exception {
        signUp("01011112222");
        app.disableReceivePush();

        FCMMessaging.refreshPushKey(app);

        assertEquals("SUCCESS", statusAfterSending());
        assertTrue(app.isReceivePush());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), FCMMessaging.getClientKey(app));
    }
}
