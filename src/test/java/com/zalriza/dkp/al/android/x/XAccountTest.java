package com.zalriza.dkp.al.android.x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.SC000Activity;
import com.zalriza.dkp.al.android.common.popup.PopupNoti;
import com.zalriza.dkp.al.android.common.popup.PopupQuestion;
import com.zalriza.dkp.al.android.secure.RsaEcbOaepWithSha256AndMgf1Padding;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0101_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0301_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0302_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0400_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0402_1;
import com.zalriza.dkp.al.android.x.tb01.request.obj.AccountServicePublicKeyCreate;
import com.zalriza.dkp.al.android.x.tb01.request.obj.TwoStringHash;
import com.zalriza.dkp.al.android.x.tb01.value.AccountIdType;
import com.zalriza.dkp.al.android.x.tb01.value.AuthUseType;
import com.zalriza.dkp.al.android.x.tb01.value.KeyFormType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.spongycastle.util.encoders.Base64;

/** Sign-up (X000 → X028 → X029 → X000) and log-in with key restore (X000 / X002 → X001). */
@RunWith(RobolectricTestRunner.class)
public class XAccountTest {

    private XScreenFlow flow;

    @Before
    public void setUp() throws Exception {
        flow = new XScreenFlow();
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    private X000Activity loginScreen(Intent intent) throws Exception {
        X000Activity x000 = flow.open(X000Activity.class, intent);
        flow.until("install id and device id", () -> !flow.app.getInstallId().equals("") && !flow.app.getGoogleId().equals(""));
        flow.settle();
        return x000;
    }

    /** Signs up as X029 does, from the given install (0301 → mailed code → 0302 → 0400 → 0402). */
    static void signUp(XScreenFlow flow, String installId, String email, String password) throws Exception {
        RequestService01_0301_0 mail = new RequestService01_0301_0(installId, null, email, "en", AuthUseType.SIGNUP, null);
        assertTrue(mail.response.isSuccess());
        assertTrue(new RequestService01_0302_0(mail.token, flow.mailedCode(email)).response.isSuccess());
        RequestService01_0400_0 key = new RequestService01_0400_0(installId, KeyFormType.MODULUS_N_EXPONENT);
        String proof = Base64.toBase64String(RsaEcbOaepWithSha256AndMgf1Padding.encrypt(new TwoStringHash(email, password).getHash(),
                new AccountServicePublicKeyCreate(key.keyJson).getPublicKey()));
        assertTrue(new RequestService01_0402_1(installId, mail.token, AccountIdType.EMAIL_ADDRESS, email, "Ann",
                "Lee", String.valueOf(KeyFormType.MODULUS_N_EXPONENT.getCode()), proof, null).response.isSuccess());
    }

    /** Logs in on X000 with the account; gives the popup's X001 after a restore. */
    /** Types the e-mail and password into X000, taps login and gives the notice it answers with. */
    static android.app.Dialog loginNotice(XScreenFlow flow, X000Activity x000, String email, String password) throws Exception {
        ((EditText) x000.findViewById(R.id.inputEmail)).setText(email);
        ((EditText) x000.findViewById(R.id.inputPassword)).setText(password);
        flow.click(x000, R.id.buttonLogin);
        flow.until("login notice", () -> flow.dialog() instanceof PopupNoti && flow.dialog().isShowing());
        return flow.dialog();
    }

    static X001Activity logIn(XScreenFlow flow, X000Activity x000, String email, String password) throws Exception {
        loginNotice(flow, x000, email, password).dismiss(); // the PC-mobile popup
        flow.settle();
        return flow.follow(x000, X001Activity.class);
    }

    /** A signed-up account logged in on this device (X000 → restore → X001); gives home. */
    static X001Activity home(XScreenFlow flow, String email, String password) throws Exception {
        X000Activity x000 = flow.open(X000Activity.class, new Intent(flow.app, X000Activity.class));
        flow.until("install id and device id", () -> !flow.app.getInstallId().equals("") && !flow.app.getGoogleId().equals(""));
        flow.settle();
        signUp(flow, flow.app.getInstallId(), email, password);
        return logIn(flow, x000, email, password);
    }

    @Test
    public void signUpMailsACodeRegistersAndReturnsToLogin() throws Exception {
        X000Activity x000 = loginScreen(new Intent(flow.app, X000Activity.class));
        x000.findViewById(R.id.buttonNext).performClick();
        X028Activity x028 = flow.follow(x000, X028Activity.class);

        ((EditText) x028.findViewById(R.id.lastNameField)).setText("Lee");
        ((EditText) x028.findViewById(R.id.firstNameField)).setText("Ann");
        ((EditText) x028.findViewById(R.id.emailField)).setText("ann@example.org");
        EditText password = (EditText) x028.findViewById(R.id.passwordField);
        password.setText("secret-pass1");
        ((EditText) x028.findViewById(R.id.confirmPasswordField)).setText("secret-pass1");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod); // hidden until "Show password"
        x028.findViewById(R.id.showPasswordCheckBox).performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        flow.click(x028, R.id.submitButton);
        flow.clickInDialog(R.id.yesButton);
        X029Activity x029 = flow.follow(x028, X029Activity.class);

        flow.click(x029, R.id.id_GetAuthCodeButton);
        flow.until("mailed code", () -> flow.mailedCode("ann@example.org") != null);
        ((EditText) x029.findViewById(R.id.id_AuthCodeInputText)).setText(flow.mailedCode("ann@example.org"));
        flow.click(x029, R.id.id_SendAuthCodeButton);
        flow.until("register question", () -> flow.dialog() instanceof PopupQuestion);
        flow.clickInDialog(R.id.yesButton);
        flow.until("registered", () -> flow.dialog() instanceof PopupNoti);
        flow.dialog().dismiss();
        flow.settle();

        X000Activity back = flow.follow(x029, X000Activity.class);
        assertEquals("ann@example.org", flow.app.getSaveId());
        assertEquals("ann@example.org", ((EditText) back.findViewById(R.id.inputEmail)).getText().toString());
    }

    @Test
    public void loginOnTheSignUpDeviceRestoresTheKeyAndOpensHome() throws Exception {
        flow.app.savePcMobile(true);
        SC000Activity sc000 = flow.open(SC000Activity.class, new Intent(flow.app, SC000Activity.class));
        Intent toX000 = shadowOf(sc000).getNextStartedActivity();
        assertEquals(X000Activity.class.getName(), toX000.getComponent().getClassName());
        X000Activity x000 = loginScreen(toX000);
        signUp(flow, flow.app.getInstallId(), "bo@example.org", "secret-pass2");
        android.app.Dialog refusal = loginNotice(flow, x000, "bo@example.org", "wrong-pass2");
        assertEquals(x000.getString(R.string.x1_01_04_03_1_W01040301),
                ((TextView) refusal.findViewById(R.id.messageText)).getText().toString());
        refusal.dismiss();

        X001Activity home = logIn(flow, x000, "bo@example.org", "secret-pass2");
        assertTrue(flow.app.isPcMobile());
        assertTrue(flow.app.getTB01App().hasKey("bo@example.org"));
        assertNotNull(home);
    }

    @Test
    public void loginOnANewDeviceRestoresTheKeyByAMailedCode() throws Exception {
        signUp(flow, new RequestService01_0101_0().result, "cy@example.org", "secret-pass3");
        X000Activity x000 = loginScreen(new Intent(flow.app, X000Activity.class));
        ((EditText) x000.findViewById(R.id.inputEmail)).setText("cy@example.org");
        ((EditText) x000.findViewById(R.id.inputPassword)).setText("secret-pass3");
        flow.click(x000, R.id.buttonLogin);
        flow.until("X002 opened", () -> shadowOf(x000).peekNextStartedActivity() != null);
        X002Activity x002 = flow.follow(x000, X002Activity.class);

        assertEquals("Get code", ((TextView) x002.findViewById(R.id.button_ok)).getText().toString());
        assertEquals("Verify", ((TextView) x002.findViewById(R.id.button_code_resend)).getText().toString());
        flow.click(x002, R.id.button_ok);
        flow.until("mailed code", () -> flow.mailedCode("cy@example.org") != null);
        ((EditText) x002.findViewById(R.id.edittext_code)).setText(flow.mailedCode("cy@example.org"));
        flow.click(x002, R.id.button_code_resend);
        flow.until("restored popup", () -> flow.dialog() instanceof PopupNoti && flow.dialog().isShowing());
        flow.dialog().dismiss();
        flow.settle();

        flow.follow(x002, X001Activity.class);
        assertTrue(flow.app.isPcMobile());
        assertTrue(flow.app.getTB01App().hasKey("cy@example.org"));
    }
}
