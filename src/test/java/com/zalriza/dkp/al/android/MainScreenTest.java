package com.zalriza.dkp.al.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import android.widget.TextView;

import com.zalriza.dkp.al.android.common.popup.PopupQuestion;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.transboxwork.Work00SWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00SWorkerParam;
import com.zalriza.dkp.al.android.work.TransBoxConfigData;
import com.zalriza.dkp.al.android.work.TransBoxPki;
import com.zalriza.dkp.al.android.sc009.FragmentAllBox;
import com.zalriza.dkp.al.android.sc009.FragmentBoxing;
import com.zalriza.dkp.al.android.sc009.FragmentChat;
import com.zalriza.dkp.al.android.sc009.FragmentMyBox;
import com.zalriza.dkp.al.android.sc009.FragmentPublic;
import com.zalriza.dkp.al.android.sc009.FragmentUnboxing;
import com.zalriza.dkp.al.android.transboxwork.Work0Q1Worker;
import com.zalriza.dkp.al.android.transboxwork.Work0Q1WorkerParam;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** The main screen SC009, its tabs, back key, the box-list callbacks, the public list and the update question. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private ScreenFlow flow;

    @Before
    public void setUp() throws Exception {
        flow = new ScreenFlow();
        flow.account("01012345678", "Kim");
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    private SC009Activity openMain() throws Exception {
        // as SC005 starts it after the PIN
        return flow.open(SC009Activity.class, flow.intent(SC009Activity.class));
    }

    @Test
    public void eachTabShowsItsOwnPage() throws Exception {
        SC009Activity main = openMain();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.navigation);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        String[] words = {"Chat", "Make", "Open", "My boxes", "All boxes", "Public"};
        Class<?>[] pages = {FragmentChat.class, FragmentBoxing.class, FragmentUnboxing.class, FragmentMyBox.class,
                FragmentAllBox.class, FragmentPublic.class};
        assertEquals(6, tabs.getTabCount());
        for (int i = 0; i < 6; i++) {
            tabs.getTabAt(i).select();
            flow.settle(main);
            assertEquals(words[i], ((TextView) tabs.getTabAt(i).getCustomView()).getText().toString());
            assertEquals(i, pager.getCurrentItem());
            assertTrue(pages[i].isInstance(pager.getAdapter().instantiateItem(pager, i)));
        }
    }

    /** Taps a button of the make tab (FragmentBoxing) and gives the SC00A it starts. */
    private Intent makeTab(SC009Activity main, int button) throws Exception {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        flow.settle(main);
        ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView().findViewById(button).performClick();
        return flow.started(main, SC00AActivity.class);
    }

    @Test
    public void makeTabOpensTheTextComposer() throws Exception {
        Intent make = makeTab(openMain(), 2131363072); // FragmentBoxing's messages button
        assertEquals("MESSAGES", make.getStringExtra("EncrytionType"));
        assertTrue(make.getBooleanExtra("INTENT_EXTRA_KEY_FROM_SC009", false));
    }

    @Test
    public void myBoxesTabListsANewBox() throws Exception {
        BoxCreateTest.makeTextBox(flow, 2, 10011);
        SC009Activity main = openMain();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        pager.setCurrentItem(3);
        Fragment myBoxes = (Fragment) pager.getAdapter().instantiateItem(pager, 3);
        ListView list = null;
        for (int i = 0; i < 20; i++) { // the list is fetched on the fragment's QueThread
            flow.settle(main);
            list = ((PullToRefreshListView) myBoxes.getView().findViewById(2131362593)).getRefreshableView();
            if (list.getAdapter() != null && list.getAdapter().getCount() > 0) break;
            Thread.sleep(200);
        }
        assertTrue(list.getAdapter().getCount() > 0);
    }

    /** My boxes shows no Retry under a page that loaded, shows it after a page failed, and Retry asks for the page again. */
    @Test
    public void myBoxesShowRetryOnlyAfterAFailedPage() throws Exception {
        BoxCreateTest.makeTextBox(flow, 2, 10011);
        FragmentMyBox myBoxes = myBoxesPage(openMain());
        ListView list = ((PullToRefreshListView) myBoxes.getView().findViewById(2131362593)).getRefreshableView();
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        View retry = footer.findViewById(R.id.fragmentallbox_retrybutton);
        assertFalse("Retry shown though no page failed", shownIn(footer, retry));

        AtomicInteger asked = new AtomicInteger();
        flow.server.route("/al/box/list", request -> { // the server fails the next pages
            asked.incrementAndGet();
            return StandInServer.Reply.status(500);
        });
        myBoxes.handleListResult(myBoxes.fetchList()); // the next page, as the page's QueThread runs it
        assertTrue("no Retry after a failed page", shownIn(footer, retry));
        retry.performClick();
        flow.until(() -> asked.get() >= 2); // asked again on the page's QueThread
    }

    // whether the view and each layout it lies in, up to the root, are set to show
    private static boolean shownIn(View root, View view) {
        for (View v = view; v != root; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) return false;
        }
        return root.getVisibility() == View.VISIBLE;
    }

    @Test
    public void noticeBannerShowsTheLatestNotice() throws Exception {
        SC009Activity main = openMain();
        TextView banner = (TextView) main.findViewById(R.id.text01);
        for (int i = 0; i < 20 && !"Welcome".equals(banner.getText().toString()); i++) { // fetched on the QueThread
            Thread.sleep(200);
            flow.settle(main);
        }
        assertEquals("Welcome", banner.getText().toString());
    }

    /** Each box shows its own stored size, a text-only box's less than a box with a picture. */
    @Test
    public void myBoxesShowALockedAndAnUnlockedBoxWithTheirPreview() throws Exception {
        flow.app.saveLastLifeEnd("1DAY"); // as SC00A's options screen leaves it, anti-camera off
        org.robolectric.Shadows.shadowOf(flow.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SC017Activity photo = flow.open(SC017Activity.class, flow.intent(SC017Activity.class)); // a box with a picture from the gallery
        flow.clickInDialog(photo, R.id.option2);
        org.robolectric.Shadows.shadowOf(photo).receiveResult(EasyBoxMakeTest.startedFor(photo, 1), android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(EasyBoxMakeTest.png(flow.app))));
        flow.click(photo, R.id.sc017_submit);
        assertEquals(android.app.Activity.RESULT_OK, flow.work(photo, 10011));
        BoxCreateTest.makeTextBox(flow, 2, 10011);
        flow.app.saveAntiCamera("Y"); // then anti-camera on
        BoxCreateTest.makeTextBox(flow, 1, 10012);
        SC009Activity main = openMain();
        FragmentMyBox myBoxes = myBoxesPage(main);
        ListView list = ((PullToRefreshListView) myBoxes.getView().findViewById(2131362593)).getRefreshableView();
        android.widget.Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(3, rows.getCount());
        View locked = rows.getView(1, null, list), unlocked = rows.getView(0, null, list);
        String textSize = ((TextView) locked.findViewById(2131362447)).getText().toString();
        String pictureSize = ((TextView) rows.getView(2, null, list).findViewById(2131362447)).getText().toString();
        assertTrue(textSize, textSize.matches("Size: [1-9][0-9]* bytes"));
        assertTrue(pictureSize, pictureSize.matches("Size: [1-9][0-9]* KB"));
        assertEquals("meet at noon", ((TextView) unlocked.findViewById(2131362173)).getText().toString());
        assertEquals("Anti-camera: off", ((TextView) locked.findViewById(2131361909)).getText().toString());
        assertEquals("Anti-camera: on", ((TextView) unlocked.findViewById(2131361909)).getText().toString());
        // the locked box's preview is decrypted on the page's QueThread
        flow.until(() -> "meet at noon".equals(((TextView) locked.findViewById(2131362173)).getText().toString()));
    }

    /** SC009 reached from the app's start: the launcher SC030, then SC000's PIN check (10001); shown, so laid out as on a phone. */
    private SC009Activity mainFromTheAppsStart() throws Exception {
        TransBoxApplication.prefs.edit().putBoolean("ISINITIALIZEDONE", true).commit(); // as SC001 left it
        Intent launch = flow.app.getPackageManager().getLaunchIntentForPackage(flow.app.getPackageName());
        SC030Activity sc030 = flow.open(SC030Activity.class, launch);
        SC000Activity sc000 = flow.open(SC000Activity.class, flow.started(sc030, SC000Activity.class));
        assertEquals(android.app.Activity.RESULT_OK, flow.work(sc000, 10001));
        SC009Activity main = Robolectric.buildActivity(SC009Activity.class, flow.started(sc000, SC009Activity.class)).setup().visible().get();
        flow.settle(main);
        return main;
    }

    /** From the app's start SC009's settings show the newest notice (SC00N), whose button opens this app's store page, and open the help (SC008), which a phone's package manager finds. */
    @Test
    public void helpOpensFromTheAppsStart() throws Exception {
        SC009Activity main = mainFromTheAppsStart();
        flow.click(main, R.id.btnSetup);
        SC00HActivity settings = flow.open(SC00HActivity.class, flow.started(main, SC00HActivity.class));
        assertEquals(android.app.Activity.RESULT_OK, flow.work(settings, 10026));
        flow.click(settings, R.id.id_sc00h_usage_check_layout);
        SC00NActivity usage = flow.open(SC00NActivity.class, flow.started(settings, SC00NActivity.class));
        assertEquals("1.0 Welcome", ((TextView) usage.findViewById(R.id.txt_content)).getText().toString());
        flow.click(usage, R.id.btn_submit); // the store page is this app's own
        assertEquals("market://details?id=" + usage.getPackageName(), org.robolectric.Shadows.shadowOf(usage).getNextStartedActivity().getDataString());
        flow.click(settings, R.id.id_sc00h_clear_pic_layout);
        Intent help = flow.started(settings, SC008Activity.class);
        assertNotNull("SC008 is not declared", flow.app.getPackageManager().resolveActivity(help, 0));
        flow.open(SC008Activity.class, help);
    }

    /**
     * From the app's start a video box made on the make tab opens from its detail (SC00D → SC00E) with its video.
     * The owner sees it as hers: no watermark, the player told so, her picture opens her profile, and her locked
     * box's menu offers its key requests (SC00G) and key owners (SC01A).
     */
    @Test
    public void aVideoBoxMadeOnTheMakeTabOpensWithItsVideo() throws Exception {
        org.robolectric.Shadows.shadowOf(flow.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SC00AActivity make = flow.open(SC00AActivity.class, makeTab(mainFromTheAppsStart(), 2131363188)); // the video button
        EasyBoxMakeTest.pickVideo(flow, make);
        flow.click(make, R.id.sc009SendMessageButton);
        assertEquals(android.app.Activity.RESULT_OK, flow.work(make, 10011));
        SC00DActivity detail = flow.open(SC00DActivity.class, flow.started(make, SC00DActivity.class));
        assertEquals(android.app.Activity.RESULT_OK, flow.work(detail, 10018));
        flow.click(detail, R.id.sc00d_owner_action_layout);
        SC00EActivity viewer = flow.open(SC00EActivity.class, flow.startedForResult(detail, SC00EActivity.class, 9999));
        assertEquals(android.app.Activity.RESULT_OK, flow.work(viewer, 10013));
        android.view.ViewGroup videos = (android.view.ViewGroup) viewer.findViewById(R.id.llayout_videos);
        assertEquals(1, videos.getChildCount());
        assertEquals(View.GONE, videos.getChildAt(0).findViewById(R.id.tv_mark_text).getVisibility());
        videos.getChildAt(0).performClick();
        Intent player = flow.started(viewer, com.zalriza.dkp.al.android.common.videoplayer.VideoPlayerActivity.class);
        assertTrue(player.getBooleanExtra("INTENT_EXTRA_KEY_ISMYBOX", false));
        flow.click(viewer, R.id.iv_install);
        String me = flow.app.getTransBoxAl().getConfigData().getKeyC();
        assertEquals(me, flow.started(viewer, SC00RActivity.class).getStringExtra("INTENT_EXTRA_KEY_INSTALL_SEQ"));
        int[] items = {R.id.llayout_copyCount, R.id.llayout_publish};
        Class<?>[] screens = {SC00GActivity.class, SC01AActivity.class};
        for (int i = 0; i < items.length; i++) {
            flow.click(viewer, R.id.ibtn_menu);
            flow.clickInDialog(viewer, items[i]);
            flow.started(viewer, screens[i].asSubclass(android.app.Activity.class));
        }
    }

    /** The words a view shows as laid out: its text, or its shown children's; "" where it is hidden or has no size. */
    private static String shown(View view) {
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) return "";
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder words = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) words.append(shown(((ViewGroup) view).getChildAt(i)));
        return words.toString();
    }

    /** From the app's start the make tab's five buttons and, for the owner of a locked box, the SC00E menu's rows show their words. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void theMakeTabsButtonsAndTheBoxMenuShowTheirWords() throws Exception {
        org.robolectric.Shadows.shadowOf(flow.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SC009Activity main = mainFromTheAppsStart();
        SC00AActivity make = flow.open(SC00AActivity.class, makeTab(main, 2131363072)); // the messages button
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        int[] buttons = {2131363072, 2131362774, 2131363188, 2131361946, 2131362287}; // FragmentBoxing's messages, photo, video, music, PDF
        String[] words = {"Message", "Photo", "Video", "Music", "PDF"};
        for (int i = 0; i < buttons.length; i++) assertEquals(words[i], shown(page.findViewById(buttons[i])));

        Dialog menu = theOwnersBoxMenu(make);
        int[] rows = {R.id.relative_baseLayout, R.id.llayout_delete, R.id.llayout_detail, R.id.llayout_copyCount, R.id.llayout_publish, R.id.llayout_modify};
        words = new String[] {"Share", "Delete", "Opening history", "Key requests", "Key owners", "Sharing settings"};
        for (int i = 0; i < rows.length; i++) assertEquals(words[i], shown(menu.findViewById(rows[i])));
    }

    /** Sends a locked text box from the make screen, opens it as its owner (SC00D → SC00E) and gives SC00E's menu. */
    private Dialog theOwnersBoxMenu(SC00AActivity make) throws Exception {
        ((android.widget.EditText) make.findViewById(R.id.sc009MessageBodyEditText)).setText("meet at noon");
        flow.click(make, R.id.sc009SendMessageButton);
        assertEquals(android.app.Activity.RESULT_OK, flow.work(make, 10011));
        SC00EActivity viewer = openAsOwner(flow.started(make, SC00DActivity.class));
        assertEquals(android.app.Activity.RESULT_OK, flow.work(viewer, 10013));
        flow.click(viewer, R.id.ibtn_menu);
        return ShadowDialog.getLatestDialog();
    }

    /** From the app's start the SC00E menu, whose window is transparent over the dimmed box, has a panel of its own under its rows. */
    @Test
    public void theBoxMenusRowsStandOnAPanelOfTheirOwn() throws Exception {
        org.robolectric.Shadows.shadowOf(flow.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Dialog menu = theOwnersBoxMenu(flow.open(SC00AActivity.class, makeTab(mainFromTheAppsStart(), 2131363072))); // the messages button
        android.graphics.drawable.Drawable panel = ((View) menu.findViewById(R.id.relative_baseLayout).getParent()).getBackground();
        assertNotNull("the menu's rows stand on the dimmed screen", panel);
        assertEquals(android.graphics.PixelFormat.OPAQUE, panel.getOpacity());
    }

    /** From the app's start: the make tab's messages button, then the options screen's 1-day lifetime chosen. */
    private SC00AActivity makeForOneDay() throws Exception {
        SC00AActivity make = flow.open(SC00AActivity.class, makeTab(mainFromTheAppsStart(), 2131363072)); // the messages button
        flow.click(make, R.id.relTerms);
        Intent to = flow.startedForResult(make, com.zalriza.dkp.al.android.sc00a.AuthSetActivity.class, 10);
        android.app.Activity options = flow.open(com.zalriza.dkp.al.android.sc00a.AuthSetActivity.class, to);
        flow.click(options, R.id.authset_rb_life_1day);
        flow.click(options, R.id.authset_bt_ok);
        flow.deliver(make, to, options, 10);
        return make;
    }

    /** From the app's start SC00A's labels show the options just chosen. */
    @Test
    public void theMakeScreenShowsTheOptionsJustChosen() throws Exception {
        SC00AActivity make = makeForOneDay();
        assertEquals("Expires: 1 day", ((TextView) make.findViewById(R.id.expiryDateText)).getText().toString());
    }

    /** The contrast of a text's colour with the first solid ground behind it. */
    private static double contrast(TextView text) {
        View at = text;
        while (!(at.getBackground() instanceof android.graphics.drawable.ColorDrawable)
                || android.graphics.Color.alpha(((android.graphics.drawable.ColorDrawable) at.getBackground()).getColor()) != 255) {
            at = (View) at.getParent();
        }
        return android.support.v4.graphics.ColorUtils.calculateContrast(text.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) at.getBackground()).getColor());
    }

    /** From the app's start SC00A's HC agreement (its box and the person's name) can be read ticked and unticked, and so can the PDF row of a box opened in SC00E, in the same colour. */
    @Test
    public void theHcAgreementCanBeReadTickedAndUnticked() throws Exception {
        SC009Activity main = mainFromTheAppsStart();
        org.robolectric.Shadows.shadowOf(flow.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SC00AActivity pdf = flow.open(SC00AActivity.class, makeTab(main, 2131362287)); // the PDF button; its file picker opens by itself
        SC00EActivity viewer = openAsOwner(BoxCreateTest.pickFile(flow, pdf, 103, EasyBoxMakeTest.file(flow, "plan.pdf", "%PDF-1.4\n%%EOF\n".getBytes("US-ASCII"))));
        assertEquals(android.app.Activity.RESULT_OK, flow.work(viewer, 10013));
        TextView row = (TextView) ((ViewGroup) viewer.findViewById(R.id.llayout_docs)).getChildAt(0);
        assertTrue("the PDF row: " + contrast(row), contrast(row) >= 3);

        SC027Activity hc = flow.open(SC027Activity.class, flow.intent(SC027Activity.class)); // an HC person chosen before
        assertEquals(android.app.Activity.RESULT_OK, flow.work(hc, 10064));
        flow.click(hc, R.id.sc027_bt_ok);
        SC00AActivity make = flow.open(SC00AActivity.class, makeTab(main, 2131363072)); // the messages button
        android.widget.CheckBox agree = (android.widget.CheckBox) make.findViewById(R.id.agreeCheckbox);
        for (int i = 0; i < 2; i++) {
            for (TextView text : new TextView[] {agree, (TextView) make.findViewById(R.id.agreementText)}) {
                assertTrue(agree.isChecked() + ": " + contrast(text), contrast(text) >= 3);
            }
            flow.click(make, R.id.agreeCheckbox);
        }
    }

    /** The box's SC00D offers its owner Open and no key request; Open starts SC00E. */
    private SC00EActivity openAsOwner(Intent detail) throws Exception {
        SC00DActivity sc00d = flow.open(SC00DActivity.class, detail);
        assertEquals(android.app.Activity.RESULT_OK, flow.work(sc00d, 10018));
        assertEquals(View.GONE, sc00d.findViewById(R.id.sc00d_key_request_layout).getVisibility());
        flow.click(sc00d, R.id.sc00d_owner_action_layout);
        return flow.open(SC00EActivity.class, flow.startedForResult(sc00d, SC00EActivity.class, 9999));
    }

    /**
     * From the app's start the owner's locked 1-day box reads in SC00E when it expires; once expired, her SC00D
     * still offers Open and no key request, and SC00E says the box has expired.
     */
    @Test
    public void theOwnersBoxShowsWhenItExpiresAndOpensToTheExpiredNotice() throws Exception {
        org.robolectric.Shadows.shadowOf(flow.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        flow.app.saveLastBoxLockType(2);
        SC00AActivity make = makeForOneDay();
        ((android.widget.EditText) make.findViewById(R.id.sc009MessageBodyEditText)).setText("meet at noon");
        long day = 24 * 60 * 60_000L, before = System.currentTimeMillis();
        flow.click(make, R.id.sc009SendMessageButton);
        assertEquals(android.app.Activity.RESULT_OK, flow.work(make, 10011));
        long after = System.currentTimeMillis();
        Intent detail = flow.started(make, SC00DActivity.class);
        SC00EActivity viewer = openAsOwner(detail);
        assertEquals(android.app.Activity.RESULT_OK, flow.work(viewer, 10013));
        String expires = ((TextView) viewer.findViewById(R.id.tv_expire_time_info)).getText().toString();
        TransBoxAl al = flow.app.getTransBoxAl();
        assertTrue(expires, expires.equals("Expires: " + al.formatDateTime(before + day)) || expires.equals("Expires: " + al.formatDateTime(after + day)));

        server.AlApi.of(flow.server).expire(detail.getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE"));
        flow.open(TransBoxWorkActivity.class, flow.startedForResult(openAsOwner(detail), TransBoxWorkActivity.class, 10013));
        flow.until(() -> ScreenFlow.popupText().contains("The box has expired."));
    }

    @Test
    public void backTwiceQuits() throws Exception {
        SC009Activity main = openMain();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void tappingABoxOpensItAndDeleteDeletesIt() throws Exception {
        SC009Activity main = openMain();
        String code = "?YHTDABCDEFGHIJKLMNOPQLY?";
        // FragmentMyBox/FragmentAllBox hand a row tap to onBoxOpened, the all-box delete to onDeleteRequested
        main.onBoxOpened(code);
        Intent detail = flow.startedForResult(main, SC00DActivity.class, 9999);
        assertEquals(code, detail.getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE"));

        main.onDeleteRequested(code);
        Intent work = flow.startedForResult(main, TransBoxWorkActivity.class, 10051);
        assertEquals(10051, work.getIntExtra("KEY_REQ_ID", 0));
    }

    @Test
    public void publicTabListsAPublicBox() throws Exception {
        String code = BoxCreateTest.makeTextBox(flow, 1, 10012);
        setPublic(code, "Y");
        ListView list = ((PullToRefreshListView) openPublicTabWithRows().findViewById(R.id.listView1)).getRefreshableView();
        View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
        assertEquals(code, ((TextView) row.findViewById(R.id.public_date_text)).getText().toString());
    }

    @Test
    public void publicTabSaysEmptyOnARefreshAfterItsLastBoxWentPrivate() throws Exception {
        String code = BoxCreateTest.makeTextBox(flow, 1, 10012);
        setPublic(code, "Y");
        View page = openPublicTabWithRows();

        setPublic(code, "N");
        page.findViewById(R.id.refresh_btn).performClick();
        flow.until(() -> page.findViewById(R.id.textView2).getVisibility() == View.VISIBLE);
    }

    /** Makes a box public ("Y") or private ("N"), as SC00D's public toggle (10069) does. */
    private void setPublic(String code, String flag) {
        Work0Q1WorkerParam publish = new Work0Q1WorkerParam();
        publish.transBoxCode = code;
        publish.questionFlag = flag;
        new Work0Q1Worker(flow.app, new Handler(Looper.getMainLooper()), publish).run();
    }

    /** SC009's public tab (page 5) after a refresh, once its list (fetched on the fragment's QueThread) shows a row. */
    private View openPublicTabWithRows() throws Exception {
        SC009Activity main = openMain();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        pager.setCurrentItem(5);
        flow.settle(main);
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 5)).getView();
        page.findViewById(R.id.refresh_btn).performClick();
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.listView1)).getRefreshableView();
        flow.until(() -> ScreenFlow.hasRows(list));
        return page;
    }

    /** A locked box of Kim's for which Lee (a second install) has asked the key, as SC00W's 10023 does; gives its code. */
    private String boxWithAKeyRequest() throws Exception {
        String code = BoxCreateTest.makeTextBox(flow, 2, 10011);
        TransBoxAl al = flow.app.getTransBoxAl();
        TransBoxConfigData ownerConfig = al.getConfigData();
        TransBoxPki ownerPki = al.getPki();
        al.getConfigFile().reset();
        al.setPki(null);
        flow.account("01099998888", "Lee");
        Work00SWorkerParam ask = new Work00SWorkerParam();
        ask.transBoxCode = code;
        new Work00SWorker(flow.app, new Handler(Looper.getMainLooper()), ask).run();
        al.setConfigData(ownerConfig);
        al.setPki(ownerPki);
        return code;
    }

    // a column of the list table's row for the box (tb_mybox / tb_allbox), null while the table doesn't hold it
    private String listColumn(String table, String code, String column) {
        Cursor rows = flow.app.getContentResolver().query(Uri.parse("content://com.zalriza.dkp.al.android.db/" + table + "_select_all"),
                null, null, new String[] {"_id"}, null);
        try {
            while (rows != null && rows.moveToNext()) {
                if (code.equals(rows.getString(rows.getColumnIndex("value15")))) return rows.getString(rows.getColumnIndex(column));
            }
            return null;
        } finally {
            if (rows != null) rows.close();
        }
    }

    @Test
    public void myBoxesHoldTheBoxWithItsKeyRequestCount() throws Exception {
        String code = boxWithAKeyRequest();
        myBoxesPage(openMain());
        assertEquals("1", listColumn("tb_mybox", code, "value13")); // what SC00G's hand-out counts down
    }

    /** The main screen's all-boxes page with its list fetched. */
    private FragmentAllBox allBoxesPage(SC009Activity main) throws Exception {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        pager.setCurrentItem(4);
        flow.settle(main);
        FragmentAllBox allBoxes = (FragmentAllBox) pager.getAdapter().instantiateItem(pager, 4);
        allBoxes.showListResult(allBoxes.fetchBoxList()); // the page's GET_LIST, as its QueThread runs it
        flow.settle(main);
        return allBoxes;
    }

    @Test
    public void allBoxesTabListsTheBox() throws Exception {
        String code = BoxCreateTest.makeTextBox(flow, 2, 10011);
        FragmentAllBox allBoxes = allBoxesPage(openMain());
        assertEquals(code, listColumn("tb_allbox", code, "value15"));
        ListView list = ((PullToRefreshListView) allBoxes.getView().findViewById(2131362593)).getRefreshableView();
        assertTrue(ScreenFlow.hasRows(list));
    }

    @Test
    public void deleteInAllBoxesDropsAReceivedBox() throws Exception {
        String code = BoxCreateTest.makeTextBox(flow, 1, 10012);
        TransBoxAl al = flow.app.getTransBoxAl();
        al.getConfigFile().reset();
        al.setPki(null);
        flow.account("01099998888", "Lee");
        Intent open = flow.intent(SC00EActivity.class); // Lee opens Kim's box, which puts it in Lee's all boxes
        open.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", code);
        SC00EActivity viewer = flow.open(SC00EActivity.class, open);
        assertEquals(android.app.Activity.RESULT_OK, flow.work(viewer, 10013));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.tv_subtitle).getVisibility()); // the watermark: not Lee's box
        SC009Activity main = openMain();
        ListView list = ((PullToRefreshListView) allBoxesPage(main).getView().findViewById(2131362593)).getRefreshableView();
        View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
        row.findViewById(2131362492).performClick(); // the row's delete
        flow.settle(main);
        flow.clickInDialog(main, R.id.yesButton);
        assertEquals(android.app.Activity.RESULT_OK, flow.work(main, 10051));
        assertEquals(null, listColumn("tb_allbox", code, "value15"));
        allBoxesPage(openMain()); // fetched afresh from the server
        assertEquals(null, listColumn("tb_allbox", code, "value15"));
    }

    /** Whether the my-boxes page, once its list is fetched, asks to update the app. */
    private boolean myBoxesAskToUpdate() throws Exception {
        myBoxesPage(openMain());
        return updateAsked();
    }

    /** The main screen's my-boxes page with its list fetched. */
    private FragmentMyBox myBoxesPage(SC009Activity main) throws Exception {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        pager.setCurrentItem(3);
        flow.settle(main);
        FragmentMyBox myBoxes = (FragmentMyBox) pager.getAdapter().instantiateItem(pager, 3);
        myBoxes.handleListResult(myBoxes.fetchList()); // the page's GET_LIST, as its QueThread runs it
        flow.settle(main);
        return myBoxes;
    }

    private static boolean updateAsked() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof PopupQuestion && dialog.isShowing()) return true;
        }
        return false;
    }

    @Test
    public void myBoxesAskToUpdateOnlyWhenANewerVersionIsOut() throws Exception {
        assertFalse(myBoxesAskToUpdate()); // al-data's latest version is the app's own
        flow.stop();
        File data = File.createTempFile("al-data", ".json");
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/al-data.json")), StandardCharsets.UTF_8);
        Files.write(data.toPath(), json.replaceFirst("\"latestVersion\": *1", "\"latestVersion\": 2").getBytes(StandardCharsets.UTF_8));
        System.setProperty("transbox.server.data", data.getPath());
        try {
            flow = new ScreenFlow();
            flow.app.getTransBoxAl().getConfigFile().reset();
            flow.account("01012345678", "Kim");
            assertTrue(myBoxesAskToUpdate());
        } finally {
            System.clearProperty("transbox.server.data");
            data.delete();
        }
    }

    /** From the app's start SC00A takes the HC person just picked in SC027, without being opened again. */
    @Test
    public void theMakeScreenTakesTheHcPersonJustPicked() throws Exception {
        SC00AActivity make = flow.open(SC00AActivity.class, makeTab(mainFromTheAppsStart(), 2131363072)); // the messages button
        flow.click(make, R.id.warningMessage); // "Choose an HC person"
        Intent to = flow.startedForResult(make, SC027Activity.class, 11);
        SC027Activity hc = flow.open(SC027Activity.class, to);
        assertEquals(android.app.Activity.RESULT_OK, flow.work(hc, 10064));
        ((ListView) hc.findViewById(R.id.sc027_lv_category)).setItemChecked(1, true); // "greeting"
        flow.click(hc, R.id.sc027_bt_ok);
        flow.deliver(make, to, hc, 11);
        TextView agree = (TextView) make.findViewById(R.id.agreeCheckbox);
        assertTrue(agree.isEnabled());
        assertTrue(agree.getText().toString(), agree.getText().toString().endsWith("(greeting)"));
    }
}
