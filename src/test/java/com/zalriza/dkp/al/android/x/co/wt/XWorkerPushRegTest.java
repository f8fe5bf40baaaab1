package com.zalriza.dkp.al.android.x.co.wt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Looper;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0101_0;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class XWorkerPushRegTest {

    private StandInServer server;
    private TransBoxApplication app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startForApp();
        app = (TransBoxApplication) RuntimeEnvironment.getApplication();
        app.saveUrl(System.getProperty("transbox.server") + "/tb/1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void beforeLoginRegistersTheInstallAndReportsARefusal() throws Exception {
        XWorkPushRegBeforeLoginParam param = new XWorkPushRegBeforeLoginParam();
        param.userId = new RequestService01_0101_0().result;
        param.pushToken = "1";
        param.deviceToken = "fcm-token";
        XWorkerPushRegBeforeLogin worker = new XWorkerPushRegBeforeLogin(app, new Handler(Looper.getMainLooper()), param);
        worker.run();
        assertNull(worker.lastMessage);

        param.userId = "not-an-install";
        worker = new XWorkerPushRegBeforeLogin(app, new Handler(Looper.getMainLooper()), param);
        worker.run();
        assertEquals(1, worker.lastMessage.what);
        assertEquals("x1_01_0c_01_0_W01CM0000", worker.lastMessage.obj);
    }
}
