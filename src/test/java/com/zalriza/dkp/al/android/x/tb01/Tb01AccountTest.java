package com.zalriza.dkp.al.android.x.tb01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.secure.RsaEcbOaepWithSha256AndMgf1Padding;
import com.zalriza.dkp.al.android.secure.ShaCrypt;
import com.zalriza.dkp.al.android.x.tb01.obj.AccountKey;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0102_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0103_1;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0301_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0302_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0403_1;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_040g_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_040i_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_040l_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_040o_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0900_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0902_2;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0903_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0904_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0905_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0c01_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0c02_0;
import com.zalriza.dkp.al.android.x.tb01.request.obj.BytesToAes256Crypt;
import com.zalriza.dkp.al.android.x.tb01.request.obj.CommonAccountKeyRestore;
import com.zalriza.dkp.al.android.x.tb01.request.obj.TwoStringHash;
import com.zalriza.dkp.al.android.x.tb01.value.AuthType;
import com.zalriza.dkp.al.android.x.tb01.value.AuthUseType;
import com.zalriza.dkp.al.android.x.tb01.value.ContactGroupType;
import com.zalriza.dkp.al.android.x.tb01.value.KeyFormType;
import com.zalriza.dkp.al.android.x.tb01.value.OsType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.spongycastle.util.encoders.Base64;

import server.Tb01Api;

@RunWith(RobolectricTestRunner.class)
public class Tb01AccountTest {

    private Tb01Client client;
    private TransBoxApplication app;

    @Before
    public void setUp() throws Exception {
        app = (TransBoxApplication) RuntimeEnvironment.getApplication();
        client = new Tb01Client(app);
    }

    @After
    public void tearDown() {
        client.stop();
    }

    @Test
    public void signUpRefusesAWrongCodeAndATakenAddress() throws Exception {
        String installId = client.installId();
        RequestService01_0301_0 mail = new RequestService01_0301_0(installId, null, "cy@example.org", "en", AuthUseType.SIGNUP, null);
        String right = client.mailedCode("cy@example.org");
        String wrong = right.equals("000000") ? "000001" : "000000";
        assertEquals("W01030201", new RequestService01_0302_0(mail.token, wrong).response.code);
        assertTrue(new RequestService01_0302_0(mail.token, right).response.isSuccess());

        client.signUp("dan@example.org", "pw");
        assertEquals("W01030101", new RequestService01_0301_0(installId, null, "dan@example.org", "en", AuthUseType.SIGNUP, null).response.code);
        assertEquals("W01040301", new RequestService01_0403_1(installId, "dan@example.org",
                client.passwordProof(installId, "dan@example.org", "wrong"), "", "", "", "1", null, null).result.code);
    }

    @Test
    public void aNewDeviceRestoresTheKeyWithAnEmailCode() throws Exception {
        String firstDevice = client.signUp("eve@example.org", "pw-eve");
        client.login(firstDevice, "eve@example.org", "pw-eve");
        AccountKey original = client.myKey();

        String newDevice = client.installId();
        RequestService01_0403_1 login = new RequestService01_0403_1(newDevice, "eve@example.org",
                client.passwordProof(newDevice, "eve@example.org", "pw-eve"), "", "", "", "1", null, null);
        assertEquals(AuthType.EMAIL, AuthType.fromCode(Integer.parseInt(login.outputP)));
        String session = login.outputA;
        // the session key alone does not open the escrow on an unknown device
        assertFalse(new RequestService01_040g_0(session, AuthType.SIGNIN, session, KeyFormType.MODULUS_N_EXPONENT, "", "", "", "1").result.isSuccess());

        RequestService01_0301_0 mail = new RequestService01_0301_0(newDevice, session, "eve@example.org", "en", AuthUseType.COMMON_KEY_RESTORE, null);
        assertTrue(new RequestService01_0302_0(mail.token, client.mailedCode("eve@example.org")).response.isSuccess());
        RequestService01_040g_0 restore = new RequestService01_040g_0(session, AuthType.EMAIL, mail.token, KeyFormType.MODULUS_N_EXPONENT, "", "", "", "1");
        assertTrue(restore.result.code, restore.result.isSuccess());
        CommonAccountKeyRestore key = new CommonAccountKeyRestore(KeyFormType.MODULUS_N_EXPONENT, restore.data,
                new BytesToAes256Crypt(new TwoStringHash("eve@example.org", mail.token).getHash()).getCrypt());
        assertEquals(original.getAccountName(), key.getKeyId());
        assertEquals(original.getPublicKey(), key.getPublicKey());
        // the device is trusted from now on
        assertEquals(String.valueOf(AuthType.SIGNIN.getCode()), new RequestService01_0102_0(newDevice, "US", "en", "dev", "model",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "1").authTypeCode);

        // a key by its id, signed for with the current key (040o), as X020 asks for it
        app.getTB01App().startSession("eve@example.org", session, login.outputB, true);
        app.getTB01App().saveKey("eve@example.org", app.getGoogleId(), key.getKeyId(), key.getPublicKey(), key.getPrivateKey(), true);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        RequestService01_040o_0 old = new RequestService01_040o_0(activity, key.getKeyId());
        assertTrue(old.result.code, old.result.isSuccess());
        assertEquals(original.getPublicKey(), old.restoredKey.getPublicKey());
    }

    @Test
    public void searchGroupsNameVersionAndPush() throws Exception {
        String other = client.signUp("fay@example.org", "pw");
        String installId = client.signUp("gus@example.org", "pw");
        String session = client.login(installId, "gus@example.org", "pw");

        assertEquals("fay@example.org", new RequestService01_040i_0(session, "fay").accountSearches.get(0).getName());
        assertEquals(0, new RequestService01_040i_0(session, "nobody").accountSearches.size());

        long group = new RequestService01_0903_0(session, "friends").valueLong;
        assertEquals("friends", new RequestService01_0905_0(session).groupsC.get(0).getName());
        RequestService01_0902_2 all = new RequestService01_0902_2(session, -1, -1, 10000, null, 0, ContactGroupType.ALL);
        assertEquals(1, all.accounts.size());
        assertEquals("fay@example.org", all.accounts.get(0).getName());
        assertEquals(0, new RequestService01_0902_2(session, -1, -1, 10000, null, group, ContactGroupType.ALL).accounts.size());
        assertTrue(new RequestService01_0900_0(session, String.valueOf(group), "fay@example.org").jsonResult.isSuccess());
        assertEquals("fay@example.org", new RequestService01_0902_2(session, -1, -1, 10000, null, group, ContactGroupType.ALL).accounts.get(0).getName());
        assertTrue(new RequestService01_0904_0(session, group).jsonResult.isSuccess());
        assertEquals(0, new RequestService01_0905_0(session).groupsC.size());

        // a name change is signed with the account key
        AccountKey key = client.myKey();
        String ts = "1700000000";
        String signature = Base64.toBase64String(RsaEcbOaepWithSha256AndMgf1Padding.encryptWithPrivateKey(
                ShaCrypt.sha256("Gus;Grey;1700000000".getBytes("utf-8")), key.getPrivateKey()));
        assertTrue(new RequestService01_040l_0(session, "Gus", "Grey", ts, signature).result.isSuccess());
        assertEquals("W01040l01", new RequestService01_040l_0(session, "Gus", "Other", ts, signature).result.code);
        String fay = client.login(other, "fay@example.org", "pw");
        assertEquals("Gus Grey", new RequestService01_040i_0(fay, "grey").accountSearches.get(0).getEmail());

        Tb01Api.of(client.server).publishVersion(5, 3, "update");
        RequestService01_0103_1 old = new RequestService01_0103_1(OsType.ANDROID, "2", "en");
        assertEquals("5", old.token);
        assertTrue(old.enabled);
        assertFalse(new RequestService01_0103_1(OsType.ANDROID, "4", "en").enabled);

        assertTrue(new RequestService01_0c01_0(other, "1", "fcm-before").result.isSuccess());
        assertEquals("W01CM0000", new RequestService01_0c01_0("unknown-install", "1", "fcm").result.code);
        assertTrue(new RequestService01_0c02_0(session, "1", "fcm-after").result.isSuccess());
    }
}
