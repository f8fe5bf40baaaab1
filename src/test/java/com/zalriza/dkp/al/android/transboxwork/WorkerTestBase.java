package com.zalriza.dkp.al.android.transboxwork;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.TransBoxConfigData;
import com.zalriza.dkp.al.android.work.TransBoxPki;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StandInServer;

/**
 * Runs workers as TransBoxWorkActivity does, against the stand-in server, and reads back what the screen gets:
 * what 0 with the result as a String (rebuilt by the screen with new WorkNNNResult(String)), or what 1 with
 * the error text.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WorkerTestBase {

    protected StandInServer server;
    protected TransBoxApplication app;
    protected TransBoxAl al;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();

    @Before
    public void startServer() throws Exception {
        StandInServer.log = new PrintStream(serverLog, true, "UTF-8");
        server = StandInServer.startForApp();
        app = (TransBoxApplication) RuntimeEnvironment.getApplication();
        al = app.getTransBoxAl();
        al.initConfigFile();
        al.loadConfig();
    }

    @After
    public void stopServer() {
        server.stop();
        StandInServer.log = System.out;
    }

    /** Runs the worker to its end on this thread and gives the message it handed on. */
    protected Message run(Worker worker) {
        worker.run();
        return worker.lastMessage;
    }

    /** The result string of a worker that must succeed. */
    protected String ok(Worker worker) {
        Message message = run(worker);
        assertEquals(String.valueOf(message.obj), 0, message.what);
        return (String) message.obj;
    }

    /** The error text of a worker that must fail. */
    protected String error(Worker worker) {
        Message message = run(worker);
        assertEquals(String.valueOf(message.obj), 1, message.what);
        return (String) message.obj;
    }

    /** The last thing the server wrote to its log that matches, e.g. the SMS code. */
    protected String fromServerLog(String regex) throws Exception {
        Matcher m = Pattern.compile(regex).matcher(serverLog.toString("UTF-8"));
        String found = null;
        while (m.find()) found = m.group(1);
        return found;
    }

    /** A fresh install signed up with a verified phone number: install id, keys A/B/C. */
    protected void signUp(String number) throws Exception {
        ok(new Work005Worker(app, handler, new Work005WorkerParam()));
        Work009WorkerParam request = new Work009WorkerParam();
        request.firstValue = "82";
        request.secondValue = number;
        String sequence = new com.zalriza.dkp.al.android.work.result.Work009Result(ok(new Work009Worker(app, handler, request))).getB();
        Work00AWorkerParam confirm = new Work00AWorkerParam();
        confirm.firstValue = sequence;
        confirm.secondValue = fromServerLog("verification code (\\d{6})");
        ok(new Work00AWorker(app, handler, confirm));
    }

    /** signUp, a profile name and a registered key pair protected by the PIN's hash. */
    protected void signUpWithKey(String number, String name) throws Exception {
        signUp(number);
        Work00BWorkerParam profile = new Work00BWorkerParam();
        profile.firstValue = name;
        ok(new Work00BWorker(app, handler, profile));
        Work00EWorkerParam pin = new Work00EWorkerParam();
        pin.passwordHash = com.zalriza.dkp.al.android.secure.ShaCrypt.sha256Hex("123456");
        ok(new Work00EWorker(app, handler, pin));
    }

    /** One signed-up user of this device: its config and key pair, to switch between users. */
    protected static class User {
        TransBoxConfigData config;
        TransBoxPki pki;
    }

    protected User newUser(String number, String name) throws Exception {
        al.getConfigFile().reset();
        al.loadConfig();
        al.setPki(null);
        signUpWithKey(number, name);
        User user = new User();
        user.config = al.getConfigData();
        user.pki = al.getPki();
        return user;
    }

    protected void switchTo(User user) {
        al.setConfigData(user.config);
        al.setPki(user.pki);
    }
}
