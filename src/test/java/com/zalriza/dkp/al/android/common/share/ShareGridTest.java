package com.zalriza.dkp.al.android.common.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.GridView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.SC016Activity;
import com.zalriza.dkp.al.android.common.tinydb.TinyDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The share grid of SC016 lists the apps last shared to first and remembers the pick. */
@RunWith(RobolectricTestRunner.class)
public class ShareGridTest {

    private static void addShareApp(ShadowPackageManager pm, String pkg) {
        ComponentName share = new ComponentName(pkg, pkg + ".Share");
        pm.addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        pm.addIntentFilterForActivity(share, filter);
    }

    private static ArrayList<String> packagesShown(GridView grid) {
        ArrayList<String> shown = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            shown.add(((ShareGridViewAdapter) grid.getAdapter()).getItem(i).getPackageName());
        }
        return shown;
    }

    @Test
    public void mostRecentFirstAndThePickIsRemembered() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        addShareApp(pm, "com.example.mail");
        addShareApp(pm, "com.example.chat");
        addShareApp(pm, "com.example.notes");
        TinyDB db = new TinyDB(RuntimeEnvironment.getApplication());
        // oldest first: chat was used last
        db.putListString("StandShareListDB", new ArrayList<String>(Arrays.asList("com.example.notes", "com.example.chat")));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SC016Activity.class);
        intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", "AYHTAADEXHPTZLADEXHPTLYA");
        SC016Activity screen = Robolectric.buildActivity(SC016Activity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        GridView grid = (GridView) screen.findViewById(R.id.shareGrid);
        assertEquals(Arrays.asList("com.example.chat", "com.example.notes", "com.example.mail"), packagesShown(grid));

        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);

        Intent shared = shadowOf(screen).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Share"), shared.getComponent());
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(Arrays.asList("com.example.notes", "com.example.chat", "com.example.mail"),
                new TinyDB(RuntimeEnvironment.getApplication()).getListString("StandShareListDB"));
    }
}
