package com.zalriza.dkp.al.android.transboxwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.secure.ShaCrypt;
import com.zalriza.dkp.al.android.work.result.Work004Result;
import com.zalriza.dkp.al.android.work.result.Work0091Result;
import com.zalriza.dkp.al.android.work.result.Work00GResult;
import com.zalriza.dkp.al.android.work.result.Work00RResult;

import org.junit.Test;

import server.StandInServer;

import java.io.File;
import java.io.FileOutputStream;

/** Install and start-up status, phone verification, PIN key pair, profile (10001-10009, 10022, 10027-10029, 10066-10068). */
public class AccountWorkTest extends WorkerTestBase {

    @Test
    public void installThenStartUpStatusAsTheStartScreenReadsIt() throws Exception {
        Work004Result before = new Work004Result(ok(new Work004Worker(app, handler, new Work004WorkerParam())));
        assertTrue("install needed", before.getA());

        signUp("01011112222");
        assertNotNull(al.getConfigData().getInstallId());
        Work004Result after = new Work004Result(ok(new Work004Worker(app, handler, new Work004WorkerParam())));
        assertFalse(after.getA());
        assertFalse("signed in", after.getE());
        assertTrue("no key yet: set the PIN", after.getF());
        assertEquals("market://details?id=com.zalriza.dkp.al.android", after.getH());
    }

    @Test
    public void verificationCodeGivesKeysAndANewNumberGivesNewKeys() throws Exception {
        signUp("01011112222");
        String keyB = al.getConfigData().getKeyB();
        assertNotNull(keyB);

        Work0091WorkerParam change = new Work0091WorkerParam();
        change.firstValue = "82";
        change.secondValue = "01033334444";
        Work0091Result sent = new Work0091Result(ok(new Work0091Worker(app, handler, change)));
        Work00A3WorkerParam confirm = new Work00A3WorkerParam();
        confirm.firstValue = sent.getB();
        confirm.secondValue = "000000".equals(fromServerLog("verification code (\\d{6})")) ? "111111" : "000000";
        assertTrue(error(new Work00A3Worker(app, handler, confirm)).contains("W0074"));
        confirm.secondValue = fromServerLog("verification code (\\d{6})");
        ok(new Work00A3Worker(app, handler, confirm));
        assertNotEquals(keyB, al.getConfigData().getKeyB());

        ok(new Work00A2Worker(app, handler, new Work00A2WorkerParam()));
    }

    @Test
    public void pinMakesAKeyPairThatOnlyThatPinUnlocksThenProfileAndContactsLoad() throws Exception {
        signUpWithKey("01011112222", "Kim");
        assertNotNull(al.getPki());
        ok(new Work00CWorker(app, handler, new Work00CWorkerParam()));

        TransBoxAl again = new TransBoxAl(3, "35", 1, al.getStorageDir(), al.getCacheDir(), new java.util.ArrayList<com.zalriza.dkp.al.android.work.PhoneContact>());
        again.initConfigFile();
        again.loadConfig();
        again.loadPkiConfig(ShaCrypt.sha256Hex("123456"));
        assertEquals(al.getPki().getPkiId(), again.getPki().getPkiId());
        assertEquals(al.getPki().getPublicKey(), again.getPki().getPublicKey());
        try {
            again.loadPkiConfig(ShaCrypt.sha256Hex("654321"));
            fail("a wrong PIN opened the key");
        } catch (Exception expected) {
        }

        // after the PIN, SC005 starts 10046: the own profile (Work00O) and the contact sync (Work00G)
        al.setProfile(null);
        ok(new Work00OWorker(app, handler, new Work00OWorkerParam()));
        assertEquals("Kim", al.getProfile().getDisplayName());
        assertEquals("Y", new Work00GResult(ok(new Work00GWorker(app, handler, new Work00GWorkerParam(), false, false))).getZ());
    }

    @Test
    public void profileNameMessagePhotoReachOthers() throws Exception {
        signUpWithKey("01011112222", "Kim");
        Work00XWorkerParam name = new Work00XWorkerParam();
        name.value = "Lee";
        ok(new Work00XWorker(app, handler, name));
        Work00YWorkerParam message = new Work00YWorkerParam();
        message.value = "hello";
        ok(new Work00YWorker(app, handler, message));
        File photo = new File(app.getCacheDir(), "me.png");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[] {1, 2, 3});
        out.close();
        Work00WWorkerParam photoParam = new Work00WWorkerParam();
        photoParam.value = photo.getPath();
        ok(new Work00WWorker(app, handler, photoParam));

        Work00RWorkerParam who = new Work00RWorkerParam();
        who.value = al.getConfigData().getKeyC();
        // the profile with its photo comes as a large-text file (what 3), as TransBoxWorkActivity hands it on
        android.os.Message fetched = run(new Work00RWorker(app, handler, who));
        assertEquals(3, fetched.what);
        Work00RResult profile = new Work00RResult(new String(java.nio.file.Files.readAllBytes(new File((String) fetched.obj).toPath()), "UTF-8"));
        assertEquals("Lee", profile.getA());
        assertEquals("hello", profile.getB());
        assertEquals("AQID", profile.getC());
    }

    @Test
    public void refusedAndUnreachableServerReachTheScreenAsErrorText() throws Exception {
        signUp("01011112222");
        Work00XWorkerParam empty = new Work00XWorkerParam();
        empty.value = " ";
        assertTrue(error(new Work00XWorker(app, handler, empty)).contains("W0081"));

        server.stop();
        String text = error(new Work004Worker(app, handler, new Work004WorkerParam()));
        assertEquals(app.getString(com.zalriza.dkp.al.android.R.string.a_problem_happened_http).replace("{{0}}", "0"), text);
        server = StandInServer.startForApp();
    }
}
