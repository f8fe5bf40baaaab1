package com.zalriza.dkp.al.android.x.co.wt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.x.tb01.Tb01Client;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0604_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0702_0;
import com.zalriza.dkp.al.android.x.tb01.value.BoxContentsType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Tb01Api;

@RunWith(RobolectricTestRunner.class)
public class XWorkerBoxingTextTest {

    private Tb01Client client;

    @After
    public void tearDown() {
        client.stop();
    }

    @Test
    public void boxesATextAndReportsAFullStorage() throws Exception {
        TransBoxApplication app = (TransBoxApplication) RuntimeEnvironment.getApplication();
        client = new Tb01Client(app);
        String installId = client.signUp("ann@example.org", "pw");
        String session = client.login(installId, "ann@example.org", "pw");

        XWorkBoxingTextParam param = new XWorkBoxingTextParam();
        param.message = "hello from the worker";
        XWorkerBoxingText worker = new XWorkerBoxingText(app, new Handler(Looper.getMainLooper()), param);
        worker.run();
        assertEquals(String.valueOf(worker.lastMessage.obj), 0, worker.lastMessage.what);
        String code = ((RequestService01_0604_0) worker.lastMessage.obj).outputA;
        RequestService01_0702_0 box = new RequestService01_0702_0(session, code, null);
        assertTrue(box.flagA);
        assertEquals(BoxContentsType.MESSAGE.getCode(), box.contentsList.get(0).getQuantity());

        Tb01Api.of(client.server).setPlan("ann@example.org", 0, 0, 40, 0);
        worker = new XWorkerBoxingText(app, new Handler(Looper.getMainLooper()), param);
        worker.run();
        assertEquals(1, worker.lastMessage.what);
        assertTrue(String.valueOf(worker.lastMessage.obj), String.valueOf(worker.lastMessage.obj).startsWith("Your storage is full"));
    }
}
