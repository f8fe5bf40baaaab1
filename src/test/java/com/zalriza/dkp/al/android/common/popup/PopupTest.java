package com.zalriza.dkp.al.android.common.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.util.TransBoxUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The popups call back through the setters the screens use. */
@RunWith(RobolectricTestRunner.class)
public class PopupTest {

    private final List<String> calls = new ArrayList<String>();

    @Test
    public void questionAnswersThroughItsListeners() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        TransBoxUtil.showPopupQuestion(screen, "Delete the box?", null, false, null,
                new PopupQuestion.OnClickListenerButtonNo() {
                    public void onClickButtonNo() { calls.add("no"); }
                },
                new PopupQuestion.OnClickListenerButtonYes() {
                    public void onClickButtonYes() { calls.add("yes"); }
                });
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Delete the box?", ((TextView) dialog.findViewById(R.id.messageText)).getText().toString());

        dialog.findViewById(R.id.yesButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertFalse(dialog.isShowing());
        assertEquals(1, calls.size());
        assertEquals("yes", calls.get(0));
    }

    @Test
    public void selectShowsOnlyGivenOptionsAndCallsThePickedOne() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        PopupSelect select = new PopupSelect(screen, "Copy", "Share", "", "", "", "", "", "", "", "");
        select.setSelect1Listener(new PopupSelect.OnClickListenerSelect1Tv() {
            public void onClickSelect1Tv() { calls.add("copy"); }
        });
        select.setSelect2Listener(new PopupSelect.OnClickListenerSelect2Tv() {
            public void onClickSelect2Tv() { calls.add("share"); }
        });
        select.show();
        assertEquals(View.GONE, select.findViewById(R.id.linearLayout3).getVisibility());

        select.findViewById(R.id.option2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertFalse(select.isShowing());
        assertEquals(1, calls.size());
        assertTrue(calls.contains("share"));
    }
}
