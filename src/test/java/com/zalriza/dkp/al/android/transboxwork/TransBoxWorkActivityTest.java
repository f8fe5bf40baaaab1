package com.zalriza.dkp.al.android.transboxwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import com.zalriza.dkp.al.android.TransBoxWorkActivity;
import com.zalriza.dkp.al.android.work.result.Work00HResult;
import com.zalriza.dkp.al.android.work.result.Work00VResult;
import com.zalriza.dkp.al.android.work.result.Work0ANResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import server.StandInServer;

/** TransBoxWorkActivity starts the worker of the request code and hands its result back as the screens read it. */
public class TransBoxWorkActivityTest extends WorkerTestBase {

    /** Starts the activity as BasicAppCompatActivity.doTransBoxWork does and lets the worker run. */
    private TransBoxWorkActivity work(int requestCode, Parcelable param) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_PARCELABLE_PARAM", param);
        Intent intent = new Intent(app, TransBoxWorkActivity.class);
        intent.putExtra("KEY_REQ_ID", requestCode);
        intent.putExtra("KEY_BUNDLE_PARAM", bundle);
        TransBoxWorkActivity activity = Robolectric.buildActivity(TransBoxWorkActivity.class, intent).setup().get();
        for (int i = 0; i < 500 && !activity.isFinishing() && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(10);
        }
        return activity;
    }

    @Test
    public void resultStringComesBackInTheIntentOrAsPendingText() throws Exception {
        signUpWithKey("01011112222", "Kim");
        TransBoxWorkActivity settings = work(10026, new Work00VWorkerParam());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals("Y", new Work00VResult(Worker.readResultFromIntent(shadowOf(settings).getResultIntent())).getZ());

        Work00HWorkerParam box = new Work00HWorkerParam();
        box.title = "t";
        box.summary = "s";
        box.body = "b";
        String code = new Work00HResult(Worker.readResultFromIntent(shadowOf(work(10011, box)).getResultIntent())).getA();
        assertNotNull(code);

        Work0ANWorkerParam owners = new Work0ANWorkerParam();
        owners.transBoxCode = code;
        work(10053, owners);
        StringBuilder pending = new StringBuilder();
        TransBoxWorkActivity.appendPendingResult(pending);
        assertEquals(1, new Work0ANResult(pending.toString()).getKeyOwnerList().size());
    }

    @Test
    public void unreachableServerShowsThePopupAndAnswersTwo() throws Exception {
        signUp("01011112222");
        server.stop();
        TransBoxWorkActivity failed = work(10026, new Work00VWorkerParam());
        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotNull(popup);
        popup.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(failed).getResultCode());
        server = StandInServer.startForApp();
    }

    @Test
    public void messageFourListenerIsDroppedWhenTheActivityIsDestroyed() throws Exception {
        ActivityController<TransBoxWorkActivity> controller =
                Robolectric.buildActivity(TransBoxWorkActivity.class, new Intent(app, TransBoxWorkActivity.class)).setup();
        ReflectionHelpers.<Handler>getField(controller.get(), "workHandler").sendEmptyMessage(4);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        List<?> listeners = ReflectionHelpers.getField(app, "listeners");
        assertTrue(listeners.contains(controller.get()));
        controller.pause().stop().destroy();
        assertFalse(listeners.contains(controller.get()));
    }
}
