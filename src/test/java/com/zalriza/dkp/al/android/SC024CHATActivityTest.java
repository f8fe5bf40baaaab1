package com.zalriza.dkp.al.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.zalriza.dkp.al.android.chat.ChatTestBase;
import com.zalriza.dkp.al.android.transboxwork.Work00HWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00IWorker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** An audio box made from the chat; its code goes back to the conversation as "tbcode". */
public class SC024CHATActivityTest extends ChatTestBase {

    @Test
    public void theNewBoxCodeGoesBackToTheChat() throws Exception {
        signUpWithKey("01011112222", "Alice");
        app.saveLastBoxLockType(1);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File mp3 = new File(app.getCacheDir(), "voice.mp3");
        try (FileOutputStream out = new FileOutputStream(mp3)) {
            out.write("ID3 voice".getBytes("UTF-8"));
        }
        Intent open = new Intent(app, SC024CHATActivity.class)
                .putStringArrayListExtra("UIDLIST", new ArrayList<>(Arrays.asList("1", "2")));
        SC024CHATActivity screen = Robolectric.buildActivity(SC024CHATActivity.class, open).setup().get();
        settle();
        ShadowActivity shadow = shadowOf(screen);

        screen.findViewById(R.id.sc024_audio_file_select_button).performClick();
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        while (chooser != null && chooser.requestCode != 103) chooser = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("FileName", mp3.getPath()));
        settle();

        screen.findViewById(R.id.sc022_submit_button).performClick();
        ShadowActivity.IntentForResult work = shadow.getNextStartedActivityForResult();
        Work00HWorkerParam sent = (Work00HWorkerParam) workParam(work, 10012);
        assertEquals(mp3.getPath(), sent.audioPaths.get(0));
        answer(shadow, work, new Work00IWorker(app, handler, sent));

        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String tbcode = shadow.getResultIntent().getStringExtra("tbcode");
        assertTrue(tbcode, tbcode.startsWith(screen.getString(R.string.menu_tbcode) + "\n"));
        assertTrue(tbcode, app.parseBoxGeneralInfo(tbcode).isValid());
    }
}
