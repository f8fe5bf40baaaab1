package com.zalriza.dkp.al.android.x.tb01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.secure.AesCbcCrypt;
import com.zalriza.dkp.al.android.secure.RsaEcbOaepWithSha256AndMgf1Padding;
import com.zalriza.dkp.al.android.x.tb01.obj.AccountKey;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0101_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0301_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0302_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0400_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0402_1;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0403_1;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_040g_0;
import com.zalriza.dkp.al.android.x.tb01.request.obj.AccountServicePublicKeyCreate;
import com.zalriza.dkp.al.android.x.tb01.request.obj.BytesToAes256Crypt;
import com.zalriza.dkp.al.android.x.tb01.request.obj.CommonAccountKeyRestore;
import com.zalriza.dkp.al.android.x.tb01.request.obj.TwoStringHash;
import com.zalriza.dkp.al.android.x.tb01.value.AccountIdType;
import com.zalriza.dkp.al.android.x.tb01.value.AuthType;
import com.zalriza.dkp.al.android.x.tb01.value.AuthUseType;
import com.zalriza.dkp.al.android.x.tb01.value.KeyFormType;

import org.spongycastle.util.encoders.Base64;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StandInServer;

/** Drives the TB01 sign-up and login steps as X029, X000 and X002 chain them, against the stand-in server. */
public class Tb01Client {

    public final ByteArrayOutputStream log = new ByteArrayOutputStream();
    public final StandInServer server;
    final TransBoxApplication app;

    public Tb01Client(TransBoxApplication app) throws Exception {
        StandInServer.log = new PrintStream(log, true, "UTF-8");
        server = StandInServer.startForApp();
        this.app = app;
        app.saveUrl(System.getProperty("transbox.server") + "/tb/1");
    }

    /** Stops the server and gives its log back to System.out. */
    public void stop() {
        server.stop();
        StandInServer.log = System.out;
    }

    /** The last code the server "mailed" to email. */
    String mailedCode(String email) throws Exception {
        Matcher m = Pattern.compile("mail to " + Pattern.quote(email) + ": your code is (\\d{6})").matcher(log.toString("UTF-8"));
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }

    String installId() throws Exception {
        return new RequestService01_0101_0().result;
    }

    String passwordProof(String installId, String email, String password) throws Exception {
        RequestService01_0400_0 key = new RequestService01_0400_0(installId, KeyFormType.MODULUS_N_EXPONENT);
        AccountServicePublicKeyCreate pub = new AccountServicePublicKeyCreate(key.keyJson);
        return Base64.toBase64String(RsaEcbOaepWithSha256AndMgf1Padding.encrypt(new TwoStringHash(email, password).getHash(), pub.getPublicKey()));
    }

    /** 0101 → 0301 → 0302 → 0400 → 0402; returns the install id. */
    public String signUp(String email, String password) throws Exception {
        String installId = installId();
        RequestService01_0301_0 mail = new RequestService01_0301_0(installId, null, email, "en", AuthUseType.SIGNUP, null);
        assertTrue(mail.response.code, mail.response.isSuccess());
        RequestService01_0302_0 verify = new RequestService01_0302_0(mail.token, mailedCode(email));
        assertTrue(verify.response.code, verify.response.isSuccess());
        RequestService01_0402_1 signUp = new RequestService01_0402_1(installId, mail.token, AccountIdType.EMAIL_ADDRESS, email,
                "First", email.substring(0, email.indexOf('@')), String.valueOf(KeyFormType.MODULUS_N_EXPONENT.getCode()),
                passwordProof(installId, email, password), null);
        assertTrue(signUp.response.code, signUp.response.isSuccess());
        return installId;
    }

    /** 0403 → 040g (SIGNIN) → TB01App.startSession + saveKey, as X000 does; returns the session key. */
    public String login(String installId, String email, String password) throws Exception {
        RequestService01_0403_1 login = new RequestService01_0403_1(installId, email, passwordProof(installId, email, password),
                "", "", "", "1", null, null);
        assertTrue(login.result.code, login.result.isSuccess());
        String sessionKey = login.outputA;
        assertEquals(AuthType.SIGNIN, AuthType.fromCode(Integer.parseInt(login.outputP)));
        TB01App tb01 = app.getTB01App();
        tb01.startSession(email, sessionKey, login.outputB, true);
        app.saveBoxSizeMax(login.outputJ);
        app.saveBoxDataSizeMax(login.outputK);
        app.saveStorageSizeMax(login.outputL);
        app.saveStorageSizeUse(login.outputM);
        app.saveBoxLifeTimeMinuteMax(login.outputN);
        RequestService01_040g_0 restore = new RequestService01_040g_0(sessionKey, AuthType.SIGNIN, sessionKey,
                KeyFormType.MODULUS_N_EXPONENT, "", "", "", "1");
        assertTrue(restore.result.code, restore.result.isSuccess());
        AesCbcCrypt aes = new BytesToAes256Crypt(new TwoStringHash(email, sessionKey).getHash()).getCrypt();
        CommonAccountKeyRestore key = new CommonAccountKeyRestore(KeyFormType.MODULUS_N_EXPONENT, restore.data, aes);
        tb01.saveKey(email, app.getGoogleId(), key.getKeyId(), key.getPublicKey(), key.getPrivateKey(), true);
        assertEquals(login.outputO, tb01.getKeyInfo(email).getAccountName());
        return sessionKey;
    }

    public AccountKey myKey() throws Exception {
        return app.getTB01App().getKeyInfo(app.requireUserId());
    }
}
