package com.zalriza.dkp.al.android.chat.ui.users.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.chat.ChatTestBase;
import com.zalriza.dkp.al.android.transboxwork.Work0124Worker;
import com.zalriza.dkp.al.android.transboxwork.Work0124WorkerParam;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The chat name goes to the server (10073) and back to the caller. */
public class DisplayNameEditActivityTest extends ChatTestBase {

    @Test
    public void theNewNameIsSentAndHandedBack() throws Exception {
        signUpWithKey("01011112222", "Alice");
        Intent open = new Intent(app, DisplayNameEditActivity.class).putExtra("mNameTv", "Alice").putExtra("uid", "u1");
        DisplayNameEditActivity edit = Robolectric.buildActivity(DisplayNameEditActivity.class, open).setup().get();
        assertEquals("Alice", ((EditText) edit.findViewById(R.id.add_name_et)).getText().toString());

        ((EditText) edit.findViewById(R.id.add_name_et)).setText("Alice K.");
        edit.findViewById(R.id.doedit).performClick();

        ShadowActivity shadow = shadowOf(edit);
        ShadowActivity.IntentForResult work = shadow.getNextStartedActivityForResult();
        Work0124WorkerParam sent = (Work0124WorkerParam) workParam(work, 10073);
        assertEquals("Alice K.", sent.first);
        assertEquals("u1", sent.second);
        answer(shadow, work, new Work0124Worker(app, handler, sent));

        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("Alice K.", shadow.getResultIntent().getStringExtra("newName"));
    }

    @Test
    public void anEmptyNameIsNotSent() throws Exception {
        Intent open = new Intent(app, DisplayNameEditActivity.class).putExtra("mNameTv", "").putExtra("uid", "u1");
        DisplayNameEditActivity edit = Robolectric.buildActivity(DisplayNameEditActivity.class, open).setup().get();

        edit.findViewById(R.id.doedit).performClick();

        assertEquals(null, shadowOf(edit).getNextStartedActivityForResult());
    }
}
