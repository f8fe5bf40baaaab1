package com.zalriza.dkp.al.android.x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.common.popup.PopupNoti;
import com.zalriza.dkp.al.android.common.popup.PopupQuestion;
import com.zalriza.dkp.al.android.secure.RsaEcbOaepWithSha256AndMgf1Padding;
import com.zalriza.dkp.al.android.x.X007.ContactsCompletionView;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0101_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0400_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0403_1;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0702_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0d00_0;
import com.zalriza.dkp.al.android.x.tb01.request.obj.AccountServicePublicKeyCreate;
import com.zalriza.dkp.al.android.x.tb01.request.obj.TwoStringHash;
import com.zalriza.dkp.al.android.x.tb01.value.KeyFormType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.spongycastle.util.encoders.Base64;

import java.io.File;

import server.Tb01Api;

/** From home, box a message in X007 (typed recipient; quota refused), open it in X005 (text in X006, destroy), unbox it by code or .box file (X008), list it in my boxes. */
@RunWith(RobolectricTestRunner.class)
public class XBoxTest {

    private static final int MESSAGE_INPUT = 2131362194;
    private static final int SEND_BUTTON = 2131362605;
    private static final int RECIPIENTS = 2131361963;

    private XScreenFlow flow;

    @Before
    public void setUp() throws Exception {
        flow = new XScreenFlow();
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    /** Home's box tab → X007 (message) → send. */
    private X007Activity sendMessage(X001Activity home, String text) throws Exception {
        home.findViewById(R.id.x001entrancemessageslayout).performClick();
        flow.settle();
        Intent toX007 = shadowOf(home).getNextStartedActivity();
        assertEquals("MESSAGES", toX007.getStringExtra("EncrytionType"));
        X007Activity x007 = flow.open(X007Activity.class, toX007);
        ((EditText) x007.findViewById(MESSAGE_INPUT)).setText(text);
        x007.findViewById(SEND_BUTTON).performClick();
        return x007;
    }

    /** Home's box tab → X007 (message) → send → X005 with the new box's code. */
    private X005Activity boxMessage(X001Activity home, String text) throws Exception {
        X007Activity x007 = sendMessage(home, text);
        flow.until("the new box opened", () -> shadowOf(x007).peekNextStartedActivity() != null);
        return flow.follow(x007, X005Activity.class);
    }

    @Test
    public void aBoxedMessageOpensInX005AndShowsItsTextInX006() throws Exception {
        shadowOf(flow.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        X001Activity home = XAccountTest.home(flow, "eve@example.org", "secret-pass5");
        X005Activity x005 = boxMessage(home, "hello box");

        flow.until("contents listed", () -> x005.findViewById(R.id.contentsLabelView) != null);
        x005.findViewById(R.id.contentsLabelView).performClick();
        flow.until("text decrypted", () -> shadowOf(x005).peekNextStartedActivity() != null);
        assertEquals("hello box", X006Activity.pendingText);
        flow.follow(x005, X006Activity.class);
    }

    /** The showing popup's message, or "". */
    private String popupMessage() {
        return flow.dialog() != null && flow.dialog().isShowing() && flow.dialog().findViewById(R.id.messageText) != null
                ? ((TextView) flow.dialog().findViewById(R.id.messageText)).getText().toString() : "";
    }

    @Test
    public void aFullStorageStopsTheNextBoxWithTheQuotaMessage() throws Exception {
        X001Activity home = XAccountTest.home(flow, "kim@example.org", "secret-pass11");
        boxMessage(home, "first");
        Tb01Api.of(flow.server).setPlan("kim@example.org", 0, 0, 1, 0);

        X007Activity x007 = sendMessage(home, "second");
        flow.until("quota message", () -> popupMessage().contains("Your storage is full (") && popupMessage().contains(" of 1 bytes used"));
        assertNull(shadowOf(x007).peekNextStartedActivity());
    }

    /** A box kept until destroyed outlives a plan's longest lifetime, which the refusal names in days and hours. */
    @Test
    public void aPlansLongestLifetimeStopsABoxKeptLongerAndIsNamed() throws Exception {
        X001Activity home = XAccountTest.home(flow, "max@example.org", "secret-pass13");
        Tb01Api.of(flow.server).setPlan("max@example.org", 0, 0, 0, 36 * 60);

        X007Activity x007 = sendMessage(home, "kept");
        flow.until("lifetime message", () -> popupMessage().endsWith("Your plan keeps a box for at most 1d 12h."));
        assertNull(shadowOf(x007).peekNextStartedActivity());
    }

    @Test
    public void theOwnerDestroysTheBoxInX005AndRemovesItFromMyBoxes() throws Exception {
        X001Activity home = XAccountTest.home(flow, "lou@example.org", "secret-pass12");
        X005Activity x005 = boxMessage(home, "to destroy");
        String code = x005.getIntent().getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE");
        flow.until("owner's destroy button", () -> x005.findViewById(R.id.viewButton).getVisibility() == View.VISIBLE);

        x005.findViewById(R.id.viewButton).performClick();
        flow.settle();
        flow.clickInDialog(R.id.yesButton);
        flow.until("destroyed notice", () -> flow.dialog() instanceof PopupNoti && flow.dialog().isShowing());
        flow.dialog().dismiss();
        flow.settle();
        assertTrue(x005.isFinishing());
        RequestService01_0702_0 reopen = new RequestService01_0702_0(flow.app.requireUserName(), code, null);
        assertEquals("W01070202", reopen.jsonResult.code);

        ListView list = ((PullToRefreshListView) home.findViewById(R.id.fragment_main1_listview1)).getRefreshableView();
        int row = list.getHeaderViewsCount();
        flow.until("destroyed box listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > row + 1);
        int before = list.getAdapter().getCount();
        list.getAdapter().getView(row, null, list).performClick();
        flow.settle();
        flow.clickInDialog(R.id.yesButton);
        flow.until("removed from my boxes", () -> list.getAdapter().getCount() == before - 1);
    }

    @Test
    public void aBoxDestroyedInX012IsShownDestroyedInMyBoxes() throws Exception {
        shadowOf(flow.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        X001Activity home = XAccountTest.home(flow, "uli@example.org", "secret-pass21");
        String code = boxMessage(home, "to destroy").getIntent().getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE");
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.fragment_main1_listview1)).getRefreshableView();
        int row = list.getHeaderViewsCount();
        flow.until("box listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > row + 1);
        X010Activity menu = flow.open(X010Activity.class, new Intent(flow.app, X010Activity.class));
        ((EditText) menu.findViewById(R.id.x010_activity_tvTx)).setText(code);
        flow.until("X012 started", () -> shadowOf(menu).peekNextStartedActivity() != null);
        X012Activity x012 = flow.follow(menu, X012Activity.class);
        flow.until("owner's destroy button", () -> x012.findViewById(R.id.x012_destroyboxbutton).getVisibility() == View.VISIBLE);
        flow.click(x012, R.id.x012_destroyboxbutton);
        flow.clickInDialog(R.id.yesButton);
        flow.until("shown destroyed", () -> "2".equals(((android.database.Cursor) list.getAdapter().getItem(row)).getString(3)));
    }

    @Test
    public void aTypedRecipientGetsTheBoxKey() throws Exception {
        String maxInstall = new RequestService01_0101_0().result;
        XAccountTest.signUp(flow, maxInstall, "max@example.org", "secret-pass13");
        X001Activity home = XAccountTest.home(flow, "ned@example.org", "secret-pass14");
        home.findViewById(R.id.x001entrancemessageslayout).performClick();
        flow.settle();
        X007Activity x007 = flow.open(X007Activity.class, shadowOf(home).getNextStartedActivity());
        ContactsCompletionView to = (ContactsCompletionView) x007.findViewById(RECIPIENTS);
        to.requestFocus();
        to.setText("max@example.org");
        to.onKeyDown(KeyEvent.KEYCODE_COMMA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_COMMA));
        assertEquals("max@example.org", to.getObjects().get(0).getName());
        ((EditText) x007.findViewById(MESSAGE_INPUT)).setText("for max");
        x007.findViewById(SEND_BUTTON).performClick();
        flow.until("the new box opened", () -> shadowOf(x007).peekNextStartedActivity() != null);
        String code = flow.follow(x007, X005Activity.class).getIntent().getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE");

        RequestService01_0400_0 key = new RequestService01_0400_0(maxInstall, KeyFormType.MODULUS_N_EXPONENT);
        String proof = Base64.toBase64String(RsaEcbOaepWithSha256AndMgf1Padding.encrypt(new TwoStringHash("max@example.org", "secret-pass13").getHash(),
                new AccountServicePublicKeyCreate(key.keyJson).getPublicKey()));
        RequestService01_0403_1 max = new RequestService01_0403_1(maxInstall, "max@example.org", proof, "", "", "", "1", null, null);
        RequestService01_0702_0 open = new RequestService01_0702_0(max.outputA, code, null);
        assertTrue(open.jsonResult.code, open.jsonResult.isSuccess());
        assertTrue(open.flagA);
    }

    @Test
    public void myBoxesListsTheNewBox() throws Exception {
        X001Activity home = XAccountTest.home(flow, "gus@example.org", "secret-pass7");
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.fragment_main1_listview1)).getRefreshableView();
        boxMessage(home, "listed");
        flow.until("my boxes listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        View retry = home.findViewById(R.id.common_load_more_footer_button1);
        assertEquals("Retry shown though no page failed", View.GONE, ((View) retry.getParent()).getVisibility());
    }

    /** The unbox tab takes a code or a .box file (its name shown) and opens the box in X005, where it lists its contents. */
    private void unboxOpens(X001Activity home, String code) throws Exception {
        home.findViewById(R.id.x001deAddOrDecryptButton).performClick();
        flow.settle();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertNotNull(ShadowToast.getTextOfLatestToast(), open);
        assertEquals(code, open.getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE"));
        X005Activity x005 = flow.open(X005Activity.class, open);
        flow.until("contents listed", () -> x005.findViewById(R.id.contentsLabelView) != null);
    }

    @Test
    public void aCopiedBoxCodePastedOnTheUnboxTabOpensTheBox() throws Exception {
        X001Activity home = XAccountTest.home(flow, "fay@example.org", "secret-pass6");
        X005Activity made = boxMessage(home, "by code");
        String code = made.getIntent().getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE");
        made.findViewById(R.id.copyButton).performClick();
        flow.settle();
        ClipboardManager clipboard = (ClipboardManager) flow.app.getSystemService(Context.CLIPBOARD_SERVICE);
        ((EditText) home.findViewById(R.id.x001deCodeInput)).setText(clipboard.getPrimaryClip().getItemAt(0).getText());
        unboxOpens(home, code);
    }

    @Test
    public void aSavedBoxFileViewedFromOutsideOpensTheBoxThroughX008() throws Exception {
        shadowOf(flow.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        X001Activity home = XAccountTest.home(flow, "hal@example.org", "secret-pass8");
        X005Activity made = boxMessage(home, "by file");
        String code = made.getIntent().getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE");
        flow.until("contents listed", () -> made.findViewById(R.id.contentsLabelView) != null);
        made.findViewById(R.id.boxFileDownloadButton).performClick();
        flow.settle();
        File[] saved = new File(Environment.getExternalStorageDirectory(), "transbox/boxes").listFiles();
        assertEquals(1, saved.length);

        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(saved[0]), "application/octet-stream");
        assertEquals(X008Activity.class.getName(), flow.app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        X008Activity x008 = flow.open(X008Activity.class, view);
        X001Activity unbox = flow.follow(x008, X001Activity.class);
        assertEquals(saved[0].getName(), ((TextView) unbox.findViewById(R.id.x001deFileNameValue)).getText().toString());
        unboxOpens(unbox, code);
    }

    @Test
    public void anotherAccountOpeningTheBoxIsOfferedToRequestTheKey() throws Exception {
        X001Activity owner = XAccountTest.home(flow, "oli@example.org", "secret-pass15");
        String code = boxMessage(owner, "not yours").getIntent().getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE");
        X001Activity home = XAccountTest.home(flow, "pam@example.org", "secret-pass16");
        ((EditText) home.findViewById(R.id.x001deCodeInput)).setText(code);
        home.findViewById(R.id.x001deAddOrDecryptButton).performClick();
        flow.settle();
        X005Activity x005 = flow.follow(home, X005Activity.class);
        flow.until("key request offered", () -> flow.dialog() != null && flow.dialog().isShowing()
                && flow.dialog().findViewById(R.id.yesButton) != null);
        flow.click(x005, R.id.drawerRightOpen);   // the drawer opens without the owner's details
        flow.clickInDialog(R.id.yesButton);
        flow.until("request sent", () -> flow.dialog() instanceof PopupNoti && flow.dialog().isShowing()
                && ((TextView) flow.dialog().findViewById(R.id.messageText)).getText().toString()
                        .equals(x005.getString(R.string.box_key_request_result_success)));
        RequestService01_0702_0 again = new RequestService01_0702_0(flow.app.requireUserName(), code, null);
        assertTrue(again.flagB && again.flagC);
    }

    @Test
    public void theOwnerAcceptsAPendingKeyRequestInX005() throws Exception {
        X001Activity owner = XAccountTest.home(flow, "quin@example.org", "secret-pass17");
        String code = boxMessage(owner, "ask me").getIntent().getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE");
        XAccountTest.home(flow, "rae@example.org", "secret-pass18");
        String rae = flow.app.requireUserName();
        new RequestService01_0d00_0(rae, code, "");
        long seq = new RequestService01_0702_0(rae, code, null).keyRequestItem.seq;

        X000Activity x000 = flow.open(X000Activity.class, new Intent(flow.app, X000Activity.class));
        ((EditText) x000.findViewById(R.id.inputEmail)).setText("quin@example.org");
        ((EditText) x000.findViewById(R.id.inputPassword)).setText("secret-pass17");
        flow.click(x000, R.id.buttonLogin);
        flow.until("logged in", () -> shadowOf(x000).peekNextStartedActivity() != null);
        Intent fromNotice = new Intent(flow.app, X005Activity.class).putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", code)
                .putExtra("INTENT_EXTRA_KEY_REQUEST_ACCEPT_SEND_KEYREQUESTSEQ", String.valueOf(seq))
                .putExtra("INTENT_EXTRA_KEY_REQUEST_ACCEPT_SEND_ACCOUNTID", "rae@example.org");
        X005Activity x005 = flow.open(X005Activity.class, fromNotice);
        flow.until("accept offered", () -> showing(PopupQuestion.class) != null);
        showing(PopupQuestion.class).findViewById(R.id.yesButton).performClick();
        flow.until("key sent", () -> showing(PopupNoti.class) != null
                && ((TextView) showing(PopupNoti.class).findViewById(R.id.messageText)).getText().toString()
                        .equals(x005.getString(R.string.box_key_send_result)));
        assertTrue(new RequestService01_0702_0(rae, code, null).flagA);
    }

    @Test
    public void aRecipientTrustsTheOwnerInX005() throws Exception {
        X001Activity home = XAccountTest.home(flow, "sam@example.org", "secret-pass19");
        XAccountTest.signUp(flow, flow.app.getInstallId(), "tia@example.org", "secret-pass20");
        home.findViewById(R.id.x001entrancemessageslayout).performClick();
        flow.settle();
        X007Activity x007 = flow.open(X007Activity.class, shadowOf(home).getNextStartedActivity());
        ContactsCompletionView to = (ContactsCompletionView) x007.findViewById(RECIPIENTS);
        to.requestFocus();
        to.setText("tia@example.org");
        to.onKeyDown(KeyEvent.KEYCODE_COMMA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_COMMA));
        ((EditText) x007.findViewById(MESSAGE_INPUT)).setText("trust me");
        x007.findViewById(SEND_BUTTON).performClick();
        flow.until("the new box opened", () -> shadowOf(x007).peekNextStartedActivity() != null);
        String code = flow.follow(x007, X005Activity.class).getIntent().getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE");

        XAccountTest.logIn(flow, flow.open(X000Activity.class, new Intent(flow.app, X000Activity.class)), "tia@example.org", "secret-pass20");
        X005Activity x005 = flow.open(X005Activity.class, new Intent(flow.app, X005Activity.class).putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", code));
        flow.until("contents listed", () -> x005.findViewById(R.id.contentsLabelView) != null);
        flow.click(x005, R.id.drawerRightOpen);
        flow.click(x005, R.id.trustCheckBox);
        flow.until("trust asked", () -> showing(PopupQuestion.class) != null);
        showing(PopupQuestion.class).findViewById(R.id.yesButton).performClick();
        flow.until("owner trusted", () -> ((TextView) x005.findViewById(R.id.trustStatusView)).getText().toString()
                .equals(x005.getString(R.string.txt_trust_complete)));
    }

    @Test
    public void aPhotoUploadedInX030ShowsInX003AndInTheOwnersDrawerInX005() throws Exception {
        X001Activity home = XAccountTest.home(flow, "uli@example.org", "secret-pass24");
        flow.click(home, R.id.btnSetting);
        X003Activity x003 = flow.follow(home, X003Activity.class);
        flow.click(x003, R.id.userInfoLayout);
        X030Activity x030 = flow.follow(x003, X030Activity.class);
        XHomeTest.uploadPhoto(flow, x030);
        flow.until("X030 shows the photo", () -> photoShown(x030, R.id.photo_image));
        flow.click(home, R.id.btnSetting);
        X003Activity again = flow.follow(home, X003Activity.class);
        flow.until("X003 shows the photo", () -> photoShown(again, R.id.userImage));

        while (shadowOf(home).getNextStartedActivity() != null) { }   // the crop screen X030 started
        X005Activity x005 = boxMessage(home, "with my photo");
        flow.until("contents listed", () -> x005.findViewById(R.id.contentsLabelView) != null);
        flow.click(x005, R.id.drawerRightOpen);
        flow.until("the drawer shows the owner's photo", () -> photoShown(x005, R.id.accountThumbnailView));
    }

    /** The picture loader shows a loaded profile picture as a round bitmap (the placeholders are plain drawables). */
    private static boolean photoShown(android.app.Activity a, int id) {
        return ((android.widget.ImageView) a.findViewById(id)).getDrawable() instanceof android.support.v4.graphics.drawable.RoundedBitmapDrawable;
    }

    /** The last showing dialog of that kind (X005 shows its progress over a question asked while loading). */
    private static Dialog showing(Class<? extends Dialog> kind) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (kind.isInstance(d) && d.isShowing()) found = d;
        return found;
    }
}
