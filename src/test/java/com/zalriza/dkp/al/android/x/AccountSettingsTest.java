package com.zalriza.dkp.al.android.x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0400_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0403_1;
import com.zalriza.dkp.al.android.x.tb01.request.obj.AccountServicePublicKeyCreate;
import com.zalriza.dkp.al.android.x.tb01.value.KeyFormType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Change password (X032) and withdraw (X033), both reached from X003. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    private static final String ANN = "ann@example.org";
    private XFlow flow;

    @Before
    public void setUp() throws Exception {
        flow = new XFlow();
        flow.loginAs(ANN);
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    private boolean loginWorks(String password) throws Exception {
        String proof = X032Activity.passwordProof(ANN, password,
                new AccountServicePublicKeyCreate(new RequestService01_0400_0(flow.installId, KeyFormType.MODULUS_N_EXPONENT).keyJson).getPublicKey());
        return new RequestService01_0403_1(flow.installId, ANN, proof, "", "", "", "1", null, null).result.isSuccess();
    }

    /** Closes the notice on screen, if any (closing it is what moves the screen on). */
    private static boolean dismissShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) d.dismiss();
        return true;
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void changesThePasswordOnlyWithTheCurrentOne() throws Exception {
        final X032Activity a = Robolectric.buildActivity(X032Activity.class).setup().get();
        type(a, R.id.x032CurrentEdit, "wrong-one");
        type(a, R.id.x032NewEdit, "password2");
        type(a, R.id.x032ConfirmEdit, "password2");
        a.findViewById(R.id.x032OkBt).performClick();
        XFlow.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(loginWorks("password1"));

        type(a, R.id.x032CurrentEdit, "password1");
        a.findViewById(R.id.x032OkBt).performClick();
        XFlow.await(() -> loginWorks("password2"));
        assertFalse(loginWorks("password1"));
        XFlow.await(() -> dismissShown() && a.isFinishing());
    }

    @Test
    public void withdrawDeletesTheAccountAndReturnsToLogin() throws Exception {
        final X033Activity a = Robolectric.buildActivity(X033Activity.class).setup().get();
        type(a, R.id.x033PasswordEdit, "password1");
        a.findViewById(R.id.x033OkBt).performClick();   // not confirmed yet: nothing sent
        XFlow.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(loginWorks("password1"));

        ((CheckBox) a.findViewById(R.id.x033AgreeCheck)).setChecked(true);
        a.findViewById(R.id.x033OkBt).performClick();
        XFlow.await(() -> !loginWorks("password1"));
        XFlow.await(() -> dismissShown() && shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(X000Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(X001Activity.class.getName(), next.getStringExtra("GOTOWHERE_KEY"));
        assertEquals(null, flow.app.getTB01App().getSession());
    }
}
