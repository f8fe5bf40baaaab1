package com.zalriza.dkp.al.android.x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.x.X007.ContactsCompletionView;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0702_0;
import com.zalriza.dkp.al.android.x.tb01.request.obj.AccountSearch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The EasyBox menu X010 (a typed code opens X012, the text row opens X011), boxing a text in X011, opening it in X012. */
@RunWith(RobolectricTestRunner.class)
public class EasyBoxMenuTest {

    private static final String ANN = "ann@example.org", BOB = "bob@example.org";
    private XFlow flow;

    @Before
    public void setUp() throws Exception {
        flow = new XFlow();
        flow.loginAs(ANN, BOB);
        flow.app.savePcMobile(true);
        shadowOf(flow.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    /** Whether screen has started target (other intents it started, e.g. a settings prompt, are passed over). */
    private static boolean opened(android.app.Activity screen, Class<?> target) {
        for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) return true;
        }
        return false;
    }

    @Test
    public void codeTypedInX010OpensTheBoxInX012() throws Exception {
        String code = flow.boxText("hello from ann");
        final X010Activity menu = Robolectric.buildActivity(X010Activity.class).setup().get();
        ((EditText) menu.findViewById(R.id.x010_activity_tvTx)).setText(code);
        XFlow.await(() -> shadowOf(menu).peekNextStartedActivity() != null);
        Intent toX012 = shadowOf(menu).getNextStartedActivity();
        assertEquals(X012Activity.class.getName(), toX012.getComponent().getClassName());
        assertEquals(code, toX012.getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE"));
        assertEquals("YES", toX012.getStringExtra("EASYBOX"));

        final X012Activity box = Robolectric.buildActivity(X012Activity.class, toX012).setup().get();
        XFlow.await(() -> box.findViewById(R.id.x012_desctext) != null);
        X006Activity.pendingText = null;
        box.findViewById(R.id.x012_desctext).performClick();
        XFlow.await(() -> opened(box, X006Activity.class));
        assertEquals("hello from ann", X006Activity.pendingText);
    }

    @Test
    public void textFromTheMenuIsBoxedInX011ForItsRecipient() throws Exception {
        Intent fromEasyBox = new Intent(flow.app, X010Activity.class);
        fromEasyBox.putExtra("INTENT_EXTRA_KEY_INPUT_TEXT", "a secret for bob");
        final X010Activity menu = Robolectric.buildActivity(X010Activity.class, fromEasyBox).setup().get();
        menu.findViewById(R.id.x010_activity_llRe).performClick();
        XFlow.await(() -> shadowOf(menu).peekNextStartedActivity() != null);
        Intent toX011 = shadowOf(menu).getNextStartedActivity();
        assertEquals(X011Activity.class.getName(), toX011.getComponent().getClassName());

        final X011Activity a = Robolectric.buildActivity(X011Activity.class, toX011).setup().get();
        XFlow.await(() -> "a secret for bob".equals(((EditText) a.findViewById(R.id.X_011_ACTIVITY_003_ED)).getText().toString()));
        AccountSearch bob = new AccountSearch();
        bob.setName(BOB);
        ((ContactsCompletionView) a.findViewById(R.id.X_011_ACTIVITY_001_MT)).addObject(bob);
        a.findViewById(R.id.X_011_ACTIVITY_010_BT).performClick();
        XFlow.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent toX012 = shadowOf(a).getNextStartedActivity();
        assertEquals(X012Activity.class.getName(), toX012.getComponent().getClassName());
        String code = toX012.getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE");
        assertTrue(new RequestService01_0702_0(flow.sessions.get(BOB), code, null).flagA);
    }

    @Test
    public void theLifetimeChosenInX011StaysWhenTheScreenIsRecreated() throws Exception {
        new com.zalriza.dkp.al.android.common.tinydb.TinyDB(flow.app).putString(com.zalriza.dkp.al.android.common.Constant.tinySavedDestructionTypeKey, "1HOUR");
        org.robolectric.android.controller.ActivityController<X011Activity> screen = Robolectric.buildActivity(X011Activity.class).setup();
        screen.recreate();
        assertEquals(flow.app.getString(R.string._1HOUR), ((android.widget.TextView) screen.get().findViewById(R.id.X_011_ACTIVITY_018_TV)).getText().toString());
    }

    @Test
    public void twoRecipientsChosenInX015AreSaved() throws Exception {
        final X015Activity a = Robolectric.buildActivity(X015Activity.class).setup().get();
        a.findViewById(R.id.x_15_contact_pick_tv).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        flow.app.saveSelectedAddressList(new java.util.HashSet<>(java.util.Arrays.asList(BOB, "cat@example.org")));
        shadowOf(a).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent());
        XFlow.await(() -> ((ContactsCompletionView) a.findViewById(R.id.x_15_contact_input_cc)).getObjects().size() == 2);
        a.findViewById(R.id.x_15_top_bar_finish_bt).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void defaultsSetInX015AreUsedByOneTapBoxing() throws Exception {
        final X015Activity a = Robolectric.buildActivity(X015Activity.class).setup().get();
        a.findViewById(R.id.x_15_contact_pick_tv).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(X018Activity.class.getName(), pick.getComponent().getClassName());
        flow.app.saveSelectedAddressList(java.util.Collections.singleton(BOB));
        shadowOf(a).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent());
        XFlow.await(() -> ((ContactsCompletionView) a.findViewById(R.id.x_15_contact_input_cc)).getObjects().size() == 1);
        a.findViewById(R.id.x_15_main_destroy_time_layout).performClick();
        XFlow.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.option4).performClick();   // 1 hour
        final String oneHour = a.getString(R.string.x_15_destroy_time_004);
        XFlow.await(() -> oneHour.equals(((android.widget.TextView) a.findViewById(R.id.x_15_contact_options_text_tv)).getText().toString()));
        a.findViewById(R.id.x_15_top_bar_finish_bt).performClick();
        assertTrue(a.isFinishing());
        assertEquals("1HOUR", new com.zalriza.dkp.al.android.common.tinydb.TinyDB(flow.app).getString(com.zalriza.dkp.al.android.common.Constant.tinySavedDestructionTypeKey));

        String code = flow.oneTapBoxing("boxed with one tap");
        assertTrue(new RequestService01_0702_0(flow.sessions.get(BOB), code, null).flagA);
    }
}
