package com.zalriza.dkp.al.android.x.tb01;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.x.X022Activity;
import com.zalriza.dkp.al.android.secure.AesCbcCrypt;
import com.zalriza.dkp.al.android.secure.RsaEcbOaepWithSha256AndMgf1Padding;
import com.zalriza.dkp.al.android.secure.ShaCrypt;
import com.zalriza.dkp.al.android.x.tb01.obj.AccountKey;
import com.zalriza.dkp.al.android.x.tb01.obj.BoxKey;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0204_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_040j_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0602_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0603_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0604_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0607_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0609_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_060a_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0702_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0706_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0802_1;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0803_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0804_1;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0c00_1;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0d00_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0d01_1;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0d02_0;
import com.zalriza.dkp.al.android.x.tb01.request.obj.AccountPublicKey;
import com.zalriza.dkp.al.android.x.tb01.request.obj.BoxTrackListItem;
import com.zalriza.dkp.al.android.x.tb01.request.obj.NotificationListItem;
import com.zalriza.dkp.al.android.x.tb01.request.obj.NotificationTypeKeyRequestReceive;
import com.zalriza.dkp.al.android.x.tb01.request.obj.TrustHash;
import com.zalriza.dkp.al.android.x.tb01.request.obj.ViewerBoxKeyInfoForBoxing;
import com.zalriza.dkp.al.android.x.tb01.request.obj.ViewerBoxKeyInfoForModify;
import com.zalriza.dkp.al.android.x.tb01.value.BoxContentsEncryptType;
import com.zalriza.dkp.al.android.x.tb01.value.BoxContentsType;
import com.zalriza.dkp.al.android.x.tb01.value.BoxKeyOwnerType;
import com.zalriza.dkp.al.android.x.tb01.value.BoxLockType;
import com.zalriza.dkp.al.android.x.tb01.value.EncryptType;
import com.zalriza.dkp.al.android.x.tb01.value.KeyFormType;
import com.zalriza.dkp.al.android.x.tb01.value.KeyRequestStatus;
import com.zalriza.dkp.al.android.x.tb01.value.NotificationType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.spongycastle.util.encoders.Base64;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.Tb01Api;

@RunWith(RobolectricTestRunner.class)
public class Tb01BoxTest {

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

    /** 0602 → 0603 → 0604 as XWorkerBoxingText does: the content AES-encrypted, its key wrapped for me. */
    private RequestService01_0604_0 box(String session, String text) throws Exception {
        RequestService01_0602_0 start = new RequestService01_0602_0(session, KeyFormType.MODULUS_N_EXPONENT);
        assertTrue(start.result.code, start.result.isSuccess());
        byte[] key = new byte[32], iv = new byte[16];
        new SecureRandom().nextBytes(key);
        new SecureRandom().nextBytes(iv);
        AesCbcCrypt aes = new AesCbcCrypt(key, iv);
        byte[] encrypted = aes.encrypt(text.getBytes("utf-8"));
        RequestService01_0603_0 save = new RequestService01_0603_0(start.outputA, BoxContentsType.MESSAGE,
                ShaCrypt.sha256Base64(encrypted), BoxContentsEncryptType.AES256, encrypted, null, "note.txt".getBytes("utf-8"));
        assertTrue(save.result.code, save.result.isSuccess());
        AccountKey mine = client.myKey();
        ViewerBoxKeyInfoForBoxing me = new ViewerBoxKeyInfoForBoxing();
        me.accountName = mine.getAccountName();
        me.encryptType = EncryptType.RSA2048.getCode();
        me.encryptedKey = Base64.toBase64String(RsaEcbOaepWithSha256AndMgf1Padding.encrypt(RequestService01_0604_0.concat(aes), mine.getPublicKey()));
        me.ownerType = BoxKeyOwnerType.fromCode(Integer.parseInt(app.requireUserToken()));
        return new RequestService01_0604_0(start.outputA, 0, true, BoxLockType.LOCK, Collections.singletonList(me), false,
                new ArrayList<ViewerBoxKeyInfoForBoxing>(), 0);
    }

    /** 0702 → unwrap the box key → 0706 → decrypt, as X005 opens a message. */
    private String open(String session, String code) throws Exception {
        RequestService01_0702_0 open = new RequestService01_0702_0(session, code, null);
        assertTrue(open.jsonResult.code, open.jsonResult.isSuccess());
        assertTrue(open.flagA);
        BoxKey boxKey = new BoxKey(EncryptType.fromCode(Integer.parseInt(open.valueH)), open.valueI, client.myKey().getPrivateKey());
        RequestService01_0706_0 download = new RequestService01_0706_0(session, open.valueG, code, open.contentsList.get(0).getStartTime());
        assertEquals(200, download.status);
        assertTrue(download.jsonResult.isSuccess());
        assertNotNull(download.timeHeader);
        return new String(boxKey.createAes256Crypt().decrypt(download.bodyBytes), "utf-8");
    }

    @Test
    public void signUpLoginBoxOpenDestroy() throws Exception {
        String installId = client.signUp("ann@example.org", "pw-ann");
        String session = client.login(installId, "ann@example.org", "pw-ann");

        RequestService01_0604_0 made = box(session, "hello box");
        assertTrue(made.result.code, made.result.isSuccess());
        String code = made.outputA;
        assertEquals("16", made.outputE);   // storage in use: the box's 16 bytes of ciphertext
        assertEquals("hello box", open(session, code));

        RequestService01_0802_1 list = new RequestService01_0802_1(session, -1, -1, 20, false, null);
        assertEquals(1, list.items.size());
        assertEquals(code, list.items.get(0).getBoxCode());
        assertEquals("note.txt", list.items.get(0).getTitleBoxContentsOriginalFileName());
        List<BoxTrackListItem> log = new RequestService01_0804_1(session, code, -1, -1, 20).items;
        assertEquals(3, log.size());   // created, opened, downloaded; newest first

        AccountKey key = client.myKey();
        String signature = Base64.toBase64String(RsaEcbOaepWithSha256AndMgf1Padding.encryptWithPrivateKey(
                ShaCrypt.sha256(code.getBytes("utf-8")), key.getPrivateKey()));
        RequestService01_0607_0 destroy = new RequestService01_0607_0(session, key.getAccountName(), code, signature);
        assertTrue(destroy.result.code, destroy.result.isSuccess());
        assertEquals("0", destroy.outputB);
        assertEquals("W01070202", new RequestService01_0702_0(session, code, null).jsonResult.code);

        assertTrue(new RequestService01_0803_0(session, list.items.get(0).getBoxListItemSeq()).jsonResult.isSuccess());
        assertEquals(0, new RequestService01_0802_1(session, -1, -1, 20, false, null).items.size());
    }

    @Test
    public void errorCodesTheScreensHandle() throws Exception {
        String installId = client.signUp("bob@example.org", "pw-bob");
        String session = client.login(installId, "bob@example.org", "pw-bob");

        // storage quota: the box would not fit
        Tb01Api.of(client.server).setPlan("bob@example.org", 0, 0, 10, 0);
        assertEquals("W01060403", box(session, "more than ten bytes").result.code);
        // lifetime: a box kept until destroyed by hand outlives a plan's maximum
        Tb01Api.of(client.server).setPlan("bob@example.org", 0, 0, 0, 60);
        assertEquals("W01060404", box(session, "x").result.code);
        // a session the server does not know
        assertEquals("W01CM0003", new RequestService01_0802_1("S-unknown", -1, -1, 20, false, null).jsonResult.code);
        // a box code nobody made
        assertEquals("W01070201", new RequestService01_0702_0(session, "000000000000", null).jsonResult.code);
    }

    @Test
    public void keyRequestAcceptanceViewersAndTrust() throws Exception {
        String annInstall = client.signUp("ann@example.org", "pw-ann");
        String bobInstall = client.signUp("bob@example.org", "pw-bob");
        String bob = client.login(bobInstall, "bob@example.org", "pw-bob");
        String ann = client.login(annInstall, "ann@example.org", "pw-ann");
        String annKeyId = client.myKey().getAccountName();
        String code = box(ann, "for bob").outputA;

        // bob has no key: he asks the owner for one
        RequestService01_0702_0 asBob = new RequestService01_0702_0(bob, code, null);
        assertFalse(asBob.flagA);
        assertTrue(asBob.flagB);
        assertTrue(new RequestService01_0d00_0(bob, code, "note.txt").result.isSuccess());
        assertTrue(new RequestService01_0702_0(bob, code, null).flagC);

        // ann sees the request and its notice, and accepts it with the box key wrapped for bob (0609 → 0204 → 0d02)
        RequestService01_0d01_1 requests = new RequestService01_0d01_1(ann, code, -1, -1, 20);
        assertEquals(KeyRequestStatus.ING, requests.items.get(0).getStatus());
        assertEquals("bob@example.org", requests.items.get(0).getProfile().getAccountId());
        NotificationListItem notice = new RequestService01_0c00_1(ann, -1, -1, 20).items.get(0);
        assertEquals(NotificationType.KEY_REQUEST_RECEIVE, notice.getType());
        assertEquals(code, new NotificationTypeKeyRequestReceive(new JSONObject(notice.getMessage())).getPayload());

        RequestService01_0609_0 mine = new RequestService01_0609_0(ann, annKeyId, code);
        assertTrue(mine.jsonResult.code, mine.jsonResult.isSuccess());
        byte[] boxKey = new BoxKey(EncryptType.fromCode(Integer.parseInt(mine.resultB)), mine.resultC, client.myKey().getPrivateKey()).getKey();
        AccountPublicKey bobKey = new RequestService01_0204_0(ann, "bob@example.org", KeyFormType.MODULUS_N_EXPONENT).getAccountPublicKey();
        ViewerBoxKeyInfoForBoxing forBob = new ViewerBoxKeyInfoForBoxing();
        forBob.keySeq = bobKey.getKeySeq();
        forBob.ownerType = bobKey.getOwnerType();
        forBob.accountName = bobKey.getLabel();
        forBob.encryptType = EncryptType.RSA2048.getCode();
        forBob.encryptedKey = Base64.toBase64String(RsaEcbOaepWithSha256AndMgf1Padding.encrypt(boxKey, bobKey.getPublicKey()));
        long requestSeq = requests.items.get(0).getSeq();
        assertTrue(new RequestService01_0d02_0(ann, String.valueOf(requestSeq), forBob, (X022Activity.CallThreadParam) null).result.isSuccess());
        assertEquals(KeyRequestStatus.ACCEPT, new RequestService01_0d01_1(ann, code, -1, -1, 20).items.get(0).getStatus());

        bob = client.login(bobInstall, "bob@example.org", "pw-bob");
        assertEquals("for bob", open(bob, code));
        assertEquals(NotificationType.KEY_REQUEST_ACCEPT_RECEIVE, new RequestService01_0c00_1(bob, -1, -1, 20).items.get(0).getType());

        // bob trusts the box's owner with a signed trust hash (040j), as X005 does
        RequestService01_0702_0 box = new RequestService01_0702_0(bob, code, null);
        assertEquals("false", box.ownerTrustInfo.getTrusted());
        long ownerSeq = Long.parseLong(box.ownerInfo.getOwnerPhone());
        long state = Long.parseLong(box.ownerTrustInfo.getAccountState());
        TrustHash hash = new TrustHash(ownerSeq, box.ownerTrustInfo.getAccountHashInfo(), state);
        String content = Base64.toBase64String(hash.getHash()) + ";" + (System.currentTimeMillis() / 1000);
        String signed = Base64.toBase64String(RsaEcbOaepWithSha256AndMgf1Padding.encryptWithPrivateKey(content.getBytes("utf-8"), client.myKey().getPrivateKey()));
        assertTrue(new RequestService01_040j_0(bob, ownerSeq, box.ownerTrustInfo.getAccountHashInfo(), state, signed).result.isSuccess());
        assertEquals("true", new RequestService01_0702_0(bob, code, null).ownerTrustInfo.getTrusted());

        // ann takes bob off the viewers (060a with the viewer's id from 0609)
        JSONArray viewers = new RequestService01_0609_0(ann, annKeyId, code).resultList;
        assertEquals(1, viewers.length());   // bob: the owner is no viewer to X017/X020
        String bobViewer = null;
        for (int i = 0; i < viewers.length(); i++) {
            ViewerBoxKeyInfoForModify v = new ViewerBoxKeyInfoForModify(viewers.getJSONObject(i));
            if (v.getKeyName().equals("bob@example.org")) bobViewer = String.valueOf(v.getBoxId());
        }
        assertTrue(new RequestService01_060a_0(ann, code, Collections.singletonList(bobViewer), null, null, null).jsonResult.isSuccess());
        assertFalse(new RequestService01_0702_0(bob, code, null).flagA);
    }
}
