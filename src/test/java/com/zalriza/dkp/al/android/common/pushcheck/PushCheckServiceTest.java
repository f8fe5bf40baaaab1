package com.zalriza.dkp.al.android.common.pushcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zalriza.dkp.al.android.transboxwork.Work00HWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00HWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00SWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00SWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.WorkerTestBase;
import com.zalriza.dkp.al.android.work.result.Work00HResult;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Polled notices: the check service asks the server (/alarm/poll) and broadcasts a notice for each new event. */
public class PushCheckServiceTest extends WorkerTestBase {

    private Intent notice() {
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("PUSH_NOTICE".equals(sent.getStringExtra("RECEIVER_TYPE"))) return sent;
        }
        return null;
    }

    @Test
    public void aKeyRequestOnMyBoxIsShownAsANotice() throws Exception {
        User owner = newUser("01011112222", "Kim");
        Work00HWorkerParam box = new Work00HWorkerParam();
        box.title = "title";
        box.summary = "summary";
        box.body = "meet at noon";
        String code = new Work00HResult(ok(new Work00HWorker(app, handler, box))).getA();
        newUser("01033334444", "Lee");
        Work00SWorkerParam ask = new Work00SWorkerParam();
        ask.transBoxCode = code;
        ok(new Work00SWorker(app, handler, ask));
        switchTo(owner);

        Intent check = new Intent(app, PushCheckService.class);
        check.putExtra("CHECK_INTERVAL", "CHECK_INTERVAL_LONG");
        Robolectric.buildService(PushCheckService.class, check).create().startCommand(0, 1);
        for (int i = 0; i < 100 && notice() == null; i++) { // the check runs on its own thread after 300 ms
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        Intent notice = notice();
        assertNotNull("no notice was broadcast", notice);
        assertEquals("Box notice", notice.getStringExtra("RECEIVER_TITLE"));
        assertTrue(notice.getStringExtra("MESSAGE"), notice.getStringExtra("MESSAGE").contains(code));
        assertTrue(notice.getStringExtra("MESSAGE"), notice.getStringExtra("MESSAGE").contains("Lee"));
    }
}
