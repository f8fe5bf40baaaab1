package com.zalriza.dkp.al.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalriza.dkp.al.android.util.TransBoxUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Sharing a box code that came from the chat. */
@RunWith(RobolectricTestRunner.class)
public class SC00DCHATActivityTest {

    @Test
    public void showsTheCodeAndCopiesItsShareText() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SC00DCHATActivity.class)
                .putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", "AYHTA0123456789ABCDEFLYB")
                .putExtra("INTENT_EXTRA_KEY_TRANSBOX_TITLE", "Photo box")
                .putExtra("INTENT_EXTRA_KEY_TRANSBOX_URL", "http://127.0.0.1/s/1");
        SC00DCHATActivity share = Robolectric.buildActivity(SC00DCHATActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.VISIBLE, share.findViewById(R.id.result_layout).getVisibility());
        String shown = ((TextView) share.findViewById(R.id.result_code_text)).getText().toString().replaceAll("\\s", "");
        assertEquals("AYHTA0123456789ABCDEFLYB", shown);

        share.findViewById(R.id.container_copy_code_btn).performClick();

        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        String code = TransBoxUtil.formatBoxInfoCode("AYHTA0123456789ABCDEFLYB", share);
        assertEquals(TransBoxUtil.buildShareMessage("Photo box", code, "http://127.0.0.1/s/1", share, null), copied);
        assertTrue(copied.length() > 0);
    }
}
