package com.zalriza.dkp.al.android.x.co.as;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TokenCompleteTextViewTest {

    static class Names extends TokenCompleteTextView<String> {
        Names(Context context) { super(context); }
        @Override protected View getViewForObject(String name) {
            TextView v = new TextView(getContext());
            v.setText(name);
            return v;
        }
        @Override protected String defaultObject(String text) { return text.contains("@") ? text : null; }
    }

    @Test
    public void typedAndAddedRecipientsBecomeTokens() {
        Names view = new Names(RuntimeEnvironment.getApplication());
        view.allowDuplicates(false);
        view.addObject("ann@example.org");
        view.addObject("ann@example.org");
        view.append("bob@example.org");
        view.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        view.append("not an address");
        view.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(Arrays.asList("ann@example.org", "bob@example.org"), view.getObjects());

        view.removeObject("ann@example.org");
        assertEquals(Arrays.asList("bob@example.org"), view.getObjects());
    }
}
