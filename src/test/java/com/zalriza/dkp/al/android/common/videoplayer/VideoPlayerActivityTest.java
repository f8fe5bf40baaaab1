package com.zalriza.dkp.al.android.common.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.common.anticamera.MultiTouchCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** A box's video played from the bytes a box screen hands over, securely. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @Test
    public void boxVideoIsSecureWatermarkedAndPlaysOnlyWhileTheTouchPatternIsHeld() {
        // the host's media player takes any source as a one-minute clip (it decodes nothing)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // as SC00E.openVideoPlayer hands it over
        VideoPlayerActivity.pendingVideoData = new byte[] {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
        intent.putExtra("INTENT_EXTRA_KEY_WATERMARK", "1234");
        intent.putExtra("INTENT_EXTRA_KEY_ISMYBOX", false);
        intent.putExtra("INTENT_EXTRA_KEY_ANTI_CAMERA", "Y");
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().visible().get();

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertNull("the bytes are not kept for a later launch", VideoPlayerActivity.pendingVideoData);
        TextView watermark = (TextView) activity.findViewById(R.id.video_playback_watermark);
        assertEquals(View.VISIBLE, watermark.getVisibility());
        assertEquals("1234", watermark.getText().toString());

        // the host hands the player its surface; the memory source is then prepared
        EasyVideoPlayer player = (EasyVideoPlayer) activity.findViewById(R.id.player);
        player.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        player.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(player.isPrepared());
        assertFalse("anti-camera: held paused until revealed", player.isPlaying());

        View bottomControls = activity.findViewById(R.id.video_playback_bottom_controls);
        assertEquals(View.VISIBLE, bottomControls.getVisibility());
        activity.findViewById(R.id.btn_toggle).performClick();
        MultiTouchCanvas canvas = (MultiTouchCanvas) activity.findViewById(R.id.cameraCanvas);
        assertEquals(View.VISIBLE, canvas.getVisibility());
        canvas.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        canvas.layout(0, 0, 1000, 1000);

        // three fingers low, one top right, one middle right: the reveal pattern
        touch(canvas, new float[][] {{200, 900}, {500, 900}, {700, 900}, {900, 100}, {900, 500}});
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, bottomControls.getVisibility());
        // one finger lifted: paused again
        touch(canvas, new float[][] {{200, 900}, {500, 900}, {700, 900}, {900, 100}});
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, bottomControls.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_toggle_close).getVisibility());
    }

    /** The fingers as the host hands them to the canvas, then one frame drawn. */
    private static void touch(MultiTouchCanvas canvas, float[][] points) {
        int n = points.length;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent move = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        canvas.dispatchTouchEvent(move);
        canvas.draw(new Canvas(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888)));
    }
}
