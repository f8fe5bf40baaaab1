package com.zalriza.dkp.al.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.zalriza.dkp.al.android.chat.ChatTestBase;
import com.zalriza.dkp.al.android.transboxwork.Work00HWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00IWorker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** A video box made from the chat; its code goes back to the conversation as "tbcode". */
public class SC025CHATActivityTest extends ChatTestBase {

    @Test
    public void aPickedVideoBecomesABoxWhoseCodeGoesBackToTheChat() throws Exception {
        signUpWithKey("01011112222", "Alice");
        app.saveLastBoxLockType(1);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File video = new File(app.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write("ftypmp42 clip".getBytes("UTF-8"));
        }
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");

        Intent open = new Intent(app, SC025CHATActivity.class)
                .putStringArrayListExtra("UIDLIST", new ArrayList<>(Arrays.asList("1", "2")));
        SC025CHATActivity screen = Robolectric.buildActivity(SC025CHATActivity.class, open).setup().get();
        settle();
        ShadowActivity shadow = shadowOf(screen);

        // the source popup opens by itself: pick from the gallery
        Dialog source = ShadowDialog.getLatestDialog();
        source.findViewById(R.id.option2).performClick();
        settle();
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        while (gallery != null && gallery.requestCode != 4) gallery = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        settle();

        screen.findViewById(R.id.sc025_send_bt).performClick();
        ShadowActivity.IntentForResult work = shadow.getNextStartedActivityForResult();
        Work00HWorkerParam sent = (Work00HWorkerParam) workParam(work, 10012);
        assertEquals(video.getPath(), sent.videoPaths.get(0));
        assertEquals("N", sent.videoTransCodeFlag);
        answer(shadow, work, new Work00IWorker(app, handler, sent));

        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String tbcode = shadow.getResultIntent().getStringExtra("tbcode");
        assertTrue(tbcode, tbcode.startsWith(screen.getString(R.string.dialog_anl_content) + "\n"));
        assertTrue(tbcode, app.parseBoxGeneralInfo(tbcode).isValid());
    }

    /** The layout it shares with SC025 shows its status and buttons on the first screenful, and none of SC025's. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void itsOwnControlsAreOnTheFirstScreenfulAndNoneOfSC025s() throws Exception {
        signUpWithKey("01011112222", "Alice");
        SC025CHATActivity screen = Robolectric.buildActivity(SC025CHATActivity.class, new Intent(app, SC025CHATActivity.class)).setup().get();
        settle();
        int height = screen.getWindow().getDecorView().getHeight();
        for (int id : new int[] {R.id.sc025_top_title_tv, R.id.sc025_command_bt, R.id.sc025_send_bt, R.id.sc025_authorized_bt}) {
            View own = screen.findViewById(id);
            int[] at = new int[2];
            own.getLocationOnScreen(at);
            assertTrue(id + " shown: " + own.isShown() + ", ends at " + (at[1] + own.getHeight()), own.isShown() && at[1] + own.getHeight() <= height);
        }
        for (int id : new int[] {R.id.sc025_optioncheckbox, R.id.sc025_thumbrebutton, R.id.sc025_okbutton, R.id.sc025_recoverbutton}) {
            assertFalse(screen.findViewById(id).isShown());
        }
        // with no HC person set, the HC arrow (listened to only when one is set) does not show, and the disabled option says what it is
        assertFalse(screen.findViewById(R.id.sc025_auth_arrow_iv).isShown());
        assertEquals(screen.getString(R.string.sc00a_agreecheckbox_str880), ((TextView) screen.findViewById(R.id.sc025_auth_ck)).getText().toString());
    }
}
