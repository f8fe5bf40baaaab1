package com.zalriza.dkp.al.android.common.audioplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.WindowManager;

import com.zalriza.dkp.al.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** A box's audio played from the handed-over bytes, securely, and removed on leaving. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerActivityTest {

    @Test
    public void audioBytesArePlayedFromATempFileThatGoesWithTheScreen() throws Exception {
        byte[] audio = new byte[] {'I', 'D', '3', 4, 0, 0, 0, 0, 0, 1};
        // as SC00W.openAudioPlayer hands them over
        AudioPlayerActivity.pendingAudioData = audio;
        // the host binds the player's service
        CuPlayerService service = Robolectric.buildService(CuPlayerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), CuPlayerService.class), service.onBind(null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayerActivity.class);
        intent.putExtra("INTENT_EXTRA_KEY_AUDIO_FILENAME", "voice.mp3");
        ActivityController<AudioPlayerActivity> controller = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup();
        AudioPlayerActivity player = controller.get();

        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : player.getFilesDir();
        File temp = new File(root, "transbox/audio/a_tmp.mp3");
        assertArrayEquals(audio, Files.readAllBytes(temp.toPath()));
        CuPlayerView view = (CuPlayerView) player.findViewById(R.id.player_view);
        assertEquals(1, view.getMyPlaylist().size());
        assertEquals("voice.mp3", view.getMyPlaylist().get(0).getTitle());

        controller.pause();
        assertTrue(player.isFinishing());
        assertFalse("the decrypted audio is not left on storage", temp.exists());
        assertNull(AudioPlayerActivity.pendingAudioData);
    }

    @Test
    public void audioIsWrittenToAppStorageWhenExternalStorageIsMounted() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] audio = new byte[] {'I', 'D', '3', 4, 0, 0, 0, 0, 0, 1};
        AudioPlayerActivity.pendingAudioData = audio;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayerActivity.class);
        intent.putExtra("INTENT_EXTRA_KEY_AUDIO_FILENAME", "voice.mp3");
        AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class, intent).create().get();

        assertArrayEquals(audio, Files.readAllBytes(new File(player.getFilesDir(), "transbox/audio/a_tmp.mp3").toPath()));
    }
}
