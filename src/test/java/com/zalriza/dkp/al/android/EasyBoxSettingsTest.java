package com.zalriza.dkp.al.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.widget.GridView;

import com.zalriza.dkp.al.android.service.ShortCutMenuService;

import org.robolectric.shadows.ShadowSettings;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SC018 start-up check, SC028 apps the menu works in, SC00P floating menu, SC031 own text, SC00R card. */
@RunWith(RobolectricTestRunner.class)
public class EasyBoxSettingsTest {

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

    @Test
    public void profileCardShowsTheUsersName() throws Exception {
        // as the creation screens' HC row starts it
        Intent intent = flow.intent(SC00RActivity.class);
        intent.putExtra("INTENT_EXTRA_KEY_INSTALL_SEQ", flow.app.getTransBoxAl().getConfigData().getKeyC());
        SC00RActivity card = flow.open(SC00RActivity.class, intent);
        assertEquals(Activity.RESULT_OK, flow.work(card, 10022));
        assertEquals("Kim", ((TextView) card.findViewById(R.id.titletv)).getText().toString());
    }

    @Test
    public void startUpCheckFromEasyBoxClosesWhenTheAccountIsReady() throws Exception {
        // as EasyBox's start-up check starts it
        SC018Activity check = flow.open(SC018Activity.class, flow.intent(SC018Activity.class));
        assertEquals(Activity.RESULT_OK, flow.work(check, 10001));
        assertTrue(check.isFinishing());
        assertTrue(shadowOf(check).peekNextStartedActivity() == null
                || !SC001Activity.class.getName().equals(shadowOf(check).peekNextStartedActivity().getComponent().getClassName()));
    }

    @Test
    public void chosenAppsAreSavedForTheMenu() throws Exception {
        ComponentName memo = new ComponentName("org.example.memo", "org.example.memo.Main");
        shadowOf(flow.app.getPackageManager()).addActivityIfNotPresent(memo);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(flow.app.getPackageManager()).addIntentFilterForActivity(memo, launcher);

        // as SC014's accessibility button starts it
        Intent intent = flow.intent(SC028Activity.class).putExtra("INTENT_EXTRA_KEY_FROMEASYBOX", true);
        SC028Activity apps = flow.open(SC028Activity.class, intent);
        GridView grid = (GridView) apps.findViewById(R.id.WhichappActivity_GV_1);
        flow.until(() -> grid.getAdapter() != null);
        assertEquals(1, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        flow.click(apps, R.id.WhichappActivity_BT_2);
        assertTrue(apps.isFinishing());
        assertTrue(flow.app.isOnWhichApp());
        assertTrue(flow.app.getWhichAppList().contains("org.example.memo"));
    }

    @Test
    public void floatingMenuToggleStartsAndStopsTheMenu() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // as SC014's accessibility button starts it
        SC00PActivity menu = flow.open(SC00PActivity.class, flow.intent(SC00PActivity.class));
        flow.click(menu, R.id.shortcut_btn);
        assertTrue(ShortCutMenuService.isVisible(flow.app));
        Intent started = shadowOf(flow.app).getNextStartedService();
        assertEquals(ShortCutMenuService.class.getName(), started.getComponent().getClassName());

        flow.click(menu, R.id.shortcut_btn);
        assertFalse(ShortCutMenuService.isVisible(flow.app));
        assertEquals(ShortCutMenuService.class.getName(), shadowOf(flow.app).getNextStoppedService().getComponent().getClassName());
    }
}
