package com.zalriza.dkp.al.android.x;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.x.tb01.Tb01Client;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Test helper for the X screens: signed-up, logged-in accounts on the stand-in server, and waiting for XQueThread. */
class XFlow {

    final TransBoxApplication app = (TransBoxApplication) RuntimeEnvironment.getApplication();
    final Tb01Client client;
    String installId;

    XFlow() throws Exception {
        client = new Tb01Client(app);
    }

    final java.util.Map<String, String> sessions = new java.util.HashMap<String, String>();

    /** Signs up each e-mail (password "password1"), logs each in (their session keys in sessions) and stays logged in as the first. */
    String loginAs(String... emails) throws Exception {
        String[] installs = new String[emails.length];
        for (int i = 0; i < emails.length; i++) installs[i] = client.signUp(emails[i], "password1");
        for (int i = emails.length - 1; i >= 0; i--) sessions.put(emails[i], client.login(installs[i], emails[i], "password1"));
        installId = installs[0];
        app.saveInstallId(installId);   // as X000 keeps it
        return sessions.get(emails[0]);
    }

    /** Boxes a text as the logged-in user for the given recipients, as EasyBox's one-tap boxing does (X015's defaults); returns the box code. */
    String boxText(String text, String... recipients) throws Exception {
        java.util.ArrayList<Object> list = new java.util.ArrayList<Object>();
        for (String r : recipients) {
            com.zalriza.dkp.al.android.x.tb01.request.obj.AccountSearch a = new com.zalriza.dkp.al.android.x.tb01.request.obj.AccountSearch();
            a.setName(r);
            list.add(a);
        }
        new com.zalriza.dkp.al.android.common.tinydb.TinyDB(app).putListObject(com.zalriza.dkp.al.android.common.Constant.tinySavedAuthListKey, list);
        return oneTapBoxing(text);
    }

    /** EasyBox's one-tap text boxing (XWorkerBoxingText) with the defaults saved by X015; returns the new box's code. */
    String oneTapBoxing(String text) throws Exception {
        com.zalriza.dkp.al.android.x.co.wt.XWorkBoxingTextParam param = new com.zalriza.dkp.al.android.x.co.wt.XWorkBoxingTextParam();
        param.message = text;
        com.zalriza.dkp.al.android.x.co.wt.XWorkerBoxingText worker = new com.zalriza.dkp.al.android.x.co.wt.XWorkerBoxingText(app, new android.os.Handler(Looper.getMainLooper()), param);
        worker.run();
        // the newest box of mine (the worker keeps its result message to itself)
        java.util.List<com.zalriza.dkp.al.android.x.tb01.request.obj.MemberBoxListItem> mine =
                new com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0802_1(app.requireUserName(), -1, -1, 100, false, null).items;
        String code = null;
        long newest = -1;
        for (com.zalriza.dkp.al.android.x.tb01.request.obj.MemberBoxListItem item : mine) {
            if (item.getBoxListItemSeq() > newest) {
                newest = item.getBoxListItemSeq();
                code = item.getBoxCode();
            }
        }
        return code;
    }

    /** Runs the main looper until done() holds (the queue thread posts its results there). */
    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(60));
            if (done.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    void stop() {
        client.server.stop();
    }
}
