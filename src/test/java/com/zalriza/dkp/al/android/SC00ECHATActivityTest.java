package com.zalriza.dkp.al.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalriza.dkp.al.android.chat.ChatTestBase;
import com.zalriza.dkp.al.android.transboxwork.Work00HWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00IWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00JWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00JWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work00PWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00PWorkerParam;
import com.zalriza.dkp.al.android.work.result.Work00IResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** A box code that came in the chat is opened: its info (10018), then its content (10013); the owner reads when it expires. */
public class SC00ECHATActivityTest extends ChatTestBase {

    @Test
    public void anOpenBoxFromTheChatShowsItsContent() throws Exception {
        signUpWithKey("01011112222", "Alice");
        Work00HWorkerParam box = new Work00HWorkerParam();
        box.title = "note";
        box.summary = "see you at noon";
        box.body = "see you at noon";
        box.lifeEnd = "1DAY";
        long made = System.currentTimeMillis();
        String code = new Work00IResult(ok(new Work00IWorker(app, handler, box))).getA();

        Intent open = new Intent(app, SC00ECHATActivity.class).putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", code);
        SC00ECHATActivity screen = Robolectric.buildActivity(SC00ECHATActivity.class, open).setup().get();
        settle();
        ShadowActivity shadow = shadowOf(screen);

        ShadowActivity.IntentForResult info = shadow.getNextStartedActivityForResult();
        Work00PWorkerParam asked = (Work00PWorkerParam) workParam(info, 10018);
        assertEquals(code, asked.transBoxCode.replaceAll("\\s", ""));
        answer(shadow, info, new Work00PWorker(app, handler, asked));

        ShadowActivity.IntentForResult content = shadow.getNextStartedActivityForResult();
        answer(shadow, content, new Work00JWorker(app, handler, (Work00JWorkerParam) workParam(content, 10013)));

        assertEquals(View.VISIBLE, screen.findViewById(R.id.titleText).getVisibility());
        assertEquals("see you at noon", ((TextView) screen.findViewById(R.id.bodyText)).getText().toString());
        assertEquals("Report", ((TextView) screen.findViewById(R.id.deleteButton)).getText().toString()); // it reports the box (10030)
        assertEquals(View.GONE, screen.findViewById(R.id.descriptionText).getVisibility()); // Alice's own box: no watermark
        String expires = app.getTransBoxAl().formatDate(made + 24 * 60 * 60_000L); // her box's expiry day
        assertEquals("Expires: " + expires, ((TextView) screen.findViewById(R.id.desc11a)).getText().toString());
    }
}
