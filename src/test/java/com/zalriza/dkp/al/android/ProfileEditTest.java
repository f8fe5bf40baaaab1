package com.zalriza.dkp.al.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalriza.dkp.al.android.common.RoundedDrawable;
import com.zalriza.dkp.al.android.sc00i.MessageEditActivity;
import com.zalriza.dkp.al.android.sc00i.NameEditActivity;
import com.zalriza.dkp.al.android.work.PhotoCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My profile (SC00I) with the name and status message editors. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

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
    public void nameAndStatusMessageAreChangedOnTheServerAndShown() throws Exception {
        SC00IActivity profile = flow.open(SC00IActivity.class, flow.intent(SC00IActivity.class));
        assertEquals("Kim", ((TextView) profile.findViewById(R.id.name_text)).getText().toString());

        flow.click(profile, R.id.profile_nm_body);
        Intent editName = flow.startedForResult(profile, NameEditActivity.class, 310);
        NameEditActivity name = flow.open(NameEditActivity.class, editName);
        ((EditText) name.findViewById(R.id.edt_name)).setText("Lee");
        flow.click(name, R.id.btn_submit);
        assertEquals(Activity.RESULT_OK, flow.work(name, 10028));
        flow.untilFinishing(name);

        flow.click(profile, R.id.body_status_rl);
        Intent editMessage = flow.startedForResult(profile, MessageEditActivity.class, 320);
        MessageEditActivity message = flow.open(MessageEditActivity.class, editMessage);
        ((EditText) message.findViewById(R.id.edt_message)).setText("On holiday");
        flow.click(message, R.id.btn_submit);
        assertEquals(Activity.RESULT_OK, flow.work(message, 10029));
        flow.untilFinishing(message);

        // SC00I shows the new values when it comes back
        SC00IActivity again = flow.open(SC00IActivity.class, flow.intent(SC00IActivity.class));
        assertEquals("Lee", ((TextView) again.findViewById(R.id.name_text)).getText().toString());
        assertEquals("On holiday", ((TextView) again.findViewById(R.id.text_status_text)).getText().toString());
    }

    @Test
    public void photoFromTheGalleryIsCroppedAndUploaded() throws Exception {
        shadowOf(flow.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SC00IActivity profile = flow.open(SC00IActivity.class, flow.intent(SC00IActivity.class));
        flow.click(profile, R.id.photo_button);
        flow.clickInDialog(profile, R.id.option2);
        Intent gallery = EasyBoxMakeTest.startedFor(profile, 1);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(EasyBoxMakeTest.png(flow.app))));
        flow.settle(profile);

        // the crop screen writes the cropped picture to the output it was given
        Intent crop = EasyBoxMakeTest.startedFor(profile, 3);
        EasyBoxMakeTest.cropInto(crop, flow.app);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().setData((Uri) crop.getParcelableExtra("output")));
        flow.settle(profile);
        assertEquals(Activity.RESULT_OK, flow.work(profile, 10027));

        // my profile shows the uploaded photo, and fetches it from the server once the local copy is gone
        flow.until(() -> shownWidth(profile) == 8);
        String me = flow.app.getTransBoxAl().getConfigData().getKeyC();
        PhotoCache cached = new PhotoCache(flow.app.getTransBoxAl().getStorageDir(), me);
        String uploaded = cached.load();
        new java.io.File(cached.getFilePath()).delete();
        SC00IActivity again = flow.open(SC00IActivity.class, flow.intent(SC00IActivity.class));
        flow.until(() -> shownWidth(again) == 8);
        assertEquals(uploaded, cached.load());
    }

    private static int shownWidth(SC00IActivity profile) {
        Drawable shown = ((ImageView) profile.findViewById(R.id.photo_image)).getDrawable();
        return shown instanceof RoundedDrawable ? shown.getIntrinsicWidth() : -1;
    }
}
