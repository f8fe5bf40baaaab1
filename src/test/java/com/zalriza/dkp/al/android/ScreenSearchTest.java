package com.zalriza.dkp.al.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalriza.dkp.al.android.easybox.EasyBox;
import com.zalriza.dkp.al.android.shortcut.MediaProjectionCapturer;
import com.zalriza.dkp.al.android.shortcut.SearchedBoxCode;
import com.zalriza.dkp.al.android.shortcut.SearchedBoxCodeListParcelable;
import com.zalriza.dkp.al.android.util.BitmapUtil;
import com.zalriza.dkp.al.android.util.StatusBarHeight;
import com.zalriza.dkp.al.android.work.TransBoxPki;
import com.zalriza.dkp.al.android.work.TransBoxProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Screen search, from EasyBox's search to SC00X's marks and a tap on one. */
@RunWith(RobolectricTestRunner.class)
public class ScreenSearchTest {

    static final String CODE = "AYHTADEXHPTZLADEXHPTZLYA";

    private TransBoxApplication app;

    @Before
    public void setUp() throws Exception {
        app = (TransBoxApplication) RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        app.getTransBoxAl().setPki(new TransBoxPki("42", keys.getPublic(), keys.getPrivate()));
        app.getTransBoxAl().setProfile(new TransBoxProfile());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void searchAsksForConsentAndACapturedFrameOpensSC00X() throws Exception {
        EasyBox box = new EasyBox(app);
        app.setEasyBox(box);
        box.scheduleSearch(0);
        Intent before = null;
        for (int i = 0; i < 200 && before == null; i++) {
            idle(20);
            Thread.sleep(10);
            before = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(before);
        assertEquals(ScreenCaptureImageActivityBefore.class.getName(), before.getComponent().getClassName());
        // the capture thread posts the mode to the main looper just before it starts the screen
        for (int i = 0; i < 100 && box.getCurrentMode() != EasyBox.Mode.Searching; i++) {
            idle(10);
        }
        assertEquals(EasyBox.Mode.Searching, box.getCurrentMode());

        // the consent screen, answered "start now" by the user
        ScreenCaptureImageActivity capture = Robolectric.buildActivity(ScreenCaptureImageActivity.class).setup().get();
        idle(50);
        ShadowActivity.IntentForResult consent = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(100, consent.requestCode);
        Intent grant = new Intent();
        shadowOf(capture).receiveResult(consent.intent, Activity.RESULT_OK, grant);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ScreenCaptureImageService.class.getName(), service.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, service.getIntExtra("code", 0));

        // the capturer hands over the frame (a VirtualDisplay can't run on this host)
        Object capturer = ReflectionHelpers.getField(app, "projectionCapturer");
        MediaProjectionCapturer.MediaProjectionCapturerListener listener = ReflectionHelpers.getField(capturer, "listener");
        Bitmap frame = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.WHITE);
        listener.onFrameCaptured(frame, frame.copy(Bitmap.Config.ARGB_8888, true), 1f);
        idle(50);

        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(SC00XActivity.class.getName(), result.getComponent().getClassName());
        assertNotNull(result.getByteArrayExtra("INTENT_EXTRA_KEY_BITMAP1_BYTES"));
        assertNotNull(result.getByteArrayExtra("INTENT_EXTRA_KEY_BITMAP2_BYTES"));
        assertEquals("the search has ended", EasyBox.Mode.MenuNormal, box.getCurrentMode());
    }

    @Test
    public void eachFoundCodeIsMarkedWhereItIsAndATapOpensIt() {
        List<SearchedBoxCode> found = new ArrayList<SearchedBoxCode>();
        found.add(SearchedBoxCode.create("ab1", CODE, 120, 300, 420, 330, 0));
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(found);
        parcel.setDataPosition(0);
        SearchedBoxCodeListParcelable codes = SearchedBoxCodeListParcelable.CREATOR.createFromParcel(parcel);

        Intent intent = new Intent(app, SC00XActivity.class);
        intent.putExtra("KEY_PARCELABLE_PARAM", codes);
        SC00XActivity screen = Robolectric.buildActivity(SC00XActivity.class, intent).setup().get();

        RelativeLayout marks = (RelativeLayout) screen.findViewById(R.id.layoutUpdate);
        assertEquals(1, marks.getChildCount());
        ImageView mark = (ImageView) marks.getChildAt(0);
        RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) mark.getLayoutParams();
        assertEquals(120, at.leftMargin);
        assertEquals(300 - new StatusBarHeight().getHeight(screen), at.topMargin);

        mark.performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(SC00WActivity.class.getName(), opened.getComponent().getClassName());
        assertNotNull(opened.getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFrameThatDoesNotDecodeLeavesTheScreenClosable() {
        Intent intent = new Intent(app, SC00XActivity.class);
        intent.putExtra("INTENT_EXTRA_KEY_BITMAP1_BYTES", new byte[] {1, 2, 3});
        intent.putExtra("INTENT_EXTRA_KEY_BITMAP2_BYTES", BitmapUtil.toJpegBytes(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        SC00XActivity screen = Robolectric.buildActivity(SC00XActivity.class, intent).setup().get();
        idle(100);

        assertEquals(View.GONE, screen.findViewById(R.id.loadLayout).getVisibility());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
