package com.zalriza.dkp.al.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.widget.GridView;
import android.widget.ListView;

import android.Manifest;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.zalriza.dkp.al.android.common.docmulti.FileChooserActivity;
import com.zalriza.dkp.al.android.sc00a.AuthSetActivity;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Boxes from text (SC015), photo (SC017), PDF (SC020), video (SC021), audio (SC022) with the box options; SC016 shares the code. */
@RunWith(RobolectricTestRunner.class)
public class EasyBoxMakeTest {

    private ScreenFlow flow;

    @Before
    public void setUp() throws Exception {
        flow = new ScreenFlow();
        flow.account("01012345678", "Kim");
        flow.app.saveLastBoxLockType(2);
        shadowOf(flow.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** A small file the test makes (a PDF, MP3, MP4 or PNG stand-in). */
    static File file(ScreenFlow flow, String name, byte[] bytes) throws Exception {
        File file = new File(flow.app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    public static File png(android.content.Context app) throws Exception {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** As the system crop screen does: writes the cropped picture to the output the crop was given. */
    public static void cropInto(Intent crop, android.content.Context app) throws Exception {
        Uri output = crop.getParcelableExtra("output");
        java.nio.file.Files.copy(png(app).toPath(), java.nio.file.Paths.get(output.getPath()
                .replaceFirst("^/external", android.os.Environment.getExternalStorageDirectory().getPath())
                .replaceFirst("^/files", app.getFilesDir().getPath())), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /** The next screen started for this request code (system pickers have no component). */
    public static Intent startedFor(Activity caller, int requestCode) {
        for (ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult(); next != null;
                next = shadowOf(caller).getNextStartedActivityForResult()) {
            if (next.requestCode == requestCode) return next.intent;
        }
        throw new AssertionError("nothing started for " + requestCode);
    }

    /** Sends the picked file as a locked box (10011) and gives the code SC016 is opened with. */
    private String boxAndShare(Activity screen, int submit) throws Exception {
        flow.click(screen, submit);
        assertEquals(Activity.RESULT_OK, flow.work(screen, 10011));
        Intent share = flow.started(screen, SC016Activity.class);
        String code = share.getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE");
        assertTrue(code, code != null && code.length() >= 24);
        return code;
    }

    private String pickFromChooser(Activity screen, int pick, File picked, int submit) throws Exception {
        flow.click(screen, pick);
        Intent chooser = flow.startedForResult(screen, FileChooserActivity.class, 103);
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("FileName", picked.getPath()));
        flow.settle(screen);
        return boxAndShare(screen, submit);
    }

    @Test
    public void photoIsBoxedFromTheGallery() throws Exception {
        // as SC014's photo tile starts it; the source popup opens by itself
        SC017Activity photo = flow.open(SC017Activity.class, flow.intent(SC017Activity.class));
        flow.clickInDialog(photo, R.id.option2);
        Intent gallery = startedFor(photo, 1);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(photo).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(flow.app))));
        flow.settle(photo);
        boxAndShare(photo, R.id.sc017_submit);
    }

    @Test
    public void pdfIsBoxed() throws Exception {
        SC020Activity pdf = flow.open(SC020Activity.class, flow.intent(SC020Activity.class));
        pickFromChooser(pdf, R.id.btn_file, file(flow, "plan.pdf", "%PDF-1.4\n%%EOF\n".getBytes("US-ASCII")), R.id.btn_submit);
    }

    @Test
    public void pdfPickedBeforeTheScreenTurnsIsStillBoxed() throws Exception {
        ActivityController<SC020Activity> screen = Robolectric.buildActivity(SC020Activity.class, flow.intent(SC020Activity.class)).setup();
        flow.settle(screen.get());
        flow.click(screen.get(), R.id.btn_file);
        Intent chooser = flow.startedForResult(screen.get(), FileChooserActivity.class, 103);
        File picked = file(flow, "plan.pdf", "%PDF-1.4\n%%EOF\n".getBytes("US-ASCII"));
        shadowOf(screen.get()).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("FileName", picked.getPath()));
        flow.settle(screen.get());
        // the phone is turned: the screen is made again from its saved state
        screen.recreate();
        flow.settle(screen.get());
        boxAndShare(screen.get(), R.id.btn_submit);
    }

    /** A 12-byte MP4 (320x240). */
    public static File mp4(ScreenFlow flow) throws Exception {
        File mp4 = file(flow, "clip.mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        ShadowMediaMetadataRetriever.addMetadata(mp4.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(mp4.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        return mp4;
    }

    /** Picks a 12-byte MP4 (320x240) from the gallery in the screen's source dialog, as a user does. */
    static void pickVideo(ScreenFlow flow, Activity screen) throws Exception {
        flow.clickInDialog(screen, R.id.option2);
        Intent gallery = startedFor(screen, 4);
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mp4(flow))));
        flow.settle(screen);
    }

    @Test
    public void videoIsBoxedFromTheGallery() throws Exception {
        SC021Activity video = flow.open(SC021Activity.class, flow.intent(SC021Activity.class));
        flow.click(video, R.id.al_sc021_bt_select);
        pickVideo(flow, video);
        boxAndShare(video, R.id.al_sc021_bt_make);
    }

    @Test
    public void audioIsBoxed() throws Exception {
        SC022Activity audio = flow.open(SC022Activity.class, flow.intent(SC022Activity.class));
        pickFromChooser(audio, R.id.fileChooseButton, file(flow, "song.mp3", new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0}), R.id.submitButton);
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    @Test
    public void boxOptionsAreSavedAndReturnOk() throws Exception {
        AuthSetActivity options = flow.open(AuthSetActivity.class, flow.intent(AuthSetActivity.class));
        flow.click(options, R.id.authset_rb_tier_free);
        flow.click(options, R.id.authset_rb_life_1day);
        flow.click(options, R.id.authset_cb_anticamera);
        flow.click(options, R.id.authset_bt_ok);
        assertTrue(options.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
        assertEquals(1, flow.app.getLastBoxLockType());
        assertEquals("1DAY", flow.app.getLastLifeEnd());
        assertEquals("Y", flow.app.getAntiCamera());
    }

    @Test
    public void typedTextBecomesALockedBoxAndSc016SharesItsCode() throws Exception {
        // as SC014 starts it with the pasted text
        Intent intent = flow.intent(SC015Activity.class);
        intent.putExtra("INTENT_EXTRA_KEY_INPUT_TEXT", "the door code is 4711");
        SC015Activity text = flow.open(SC015Activity.class, intent);
        flow.click(text, R.id.Button00K);
        assertEquals(Activity.RESULT_OK, flow.work(text, 10011));

        Intent share = flow.started(text, SC016Activity.class);
        String code = share.getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE");
        assertTrue(code, code != null && code.length() >= 24);
        assertTrue(share.getBooleanExtra("INTENT_EXTRA_KEY_REMOVE_ORIGINAL_TEXT_WHEN_PASTE", false));
        assertTrue(share.getStringExtra("INTENT_EXTRA_KEY_SHARE_URL").startsWith("http"));

        SC016Activity sc016 = flow.open(SC016Activity.class, share);
        flow.click(sc016, R.id.actionButton);
        ClipboardManager clipboard = (ClipboardManager) flow.app.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains(share.getStringExtra("INTENT_EXTRA_KEY_SHARE_URL")));
        assertTrue(sc016.isFinishing());
    }

    @Test
    public void hcPickerSavesTheChosenCategoryAndTheUser() throws Exception {
        // as the creation screens open it for request 11
        SC027Activity hc = flow.open(SC027Activity.class, flow.intent(SC027Activity.class));
        assertEquals(Activity.RESULT_OK, flow.work(hc, 10064));
        ListView list = (ListView) hc.findViewById(R.id.sc027_lv_category);
        assertTrue(list.getAdapter().getCount() > 0);
        flow.click(hc, R.id.sc027_bt_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(hc).getResultCode());
        assertEquals("typeyourowntext", flow.app.getHcCataContent());
        assertEquals(flow.app.getTransBoxAl().getConfigData().getKeyC(), flow.app.getHcUserInstallSeq());
        assertEquals("Kim", flow.app.getHcUserName());
    }

    @Test
    public void shareGridSendsTheCodeToTheTappedApp() throws Exception {
        ComponentName chat = new ComponentName("org.example.chat", "org.example.chat.Share");
        shadowOf(flow.app.getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(flow.app.getPackageManager()).addIntentFilterForActivity(chat, send);

        // as the boxing screens start it after a box is made
        Intent intent = flow.intent(SC016Activity.class);
        intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", "ABCDEFGHIJKLMNOPQRSTUVWX");
        intent.putExtra("INTENT_EXTRA_KEY_SHARE_URL", "http://box.example/ABCD");
        intent.putExtra("INTENT_EXTRA_KEY_HCSAY", "");
        SC016Activity sc016 = flow.open(SC016Activity.class, intent);
        GridView grid = (GridView) sc016.findViewById(R.id.shareGrid);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        Intent sent = shadowOf(sc016).getNextStartedActivity();
        assertEquals(chat, sent.getComponent());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("http://box.example/ABCD"));
        assertTrue(sc016.isFinishing());
    }

    @Test
    public void hcSayIsShownAndCopiedWhenAnHcPersonIsSet() throws Exception {
        // as SC027 leaves it after the user picked a person
        flow.app.saveHcDefaultChk(true);
        flow.app.saveHcUserInstallSeq(flow.app.getTransBoxAl().getConfigData().getKeyC());
        flow.app.saveHcUserName("Kim");
        Intent intent = flow.intent(SC016Activity.class);
        intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", "ABCDEFGHIJKLMNOPQRSTUVWX");
        intent.putExtra("INTENT_EXTRA_KEY_SHARE_URL", "http://box.example/ABCD");
        intent.putExtra("INTENT_EXTRA_KEY_HCSAY", "Kim says: open ABCD");
        SC016Activity sc016 = flow.open(SC016Activity.class, intent);
        assertEquals(android.view.View.VISIBLE, sc016.findViewById(R.id.hcsayPanel).getVisibility());
        flow.click(sc016, R.id.actionButton);
        ClipboardManager clipboard = (ClipboardManager) flow.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Kim says: open ABCD", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
