package com.zalriza.dkp.al.android.common.picviewhscroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.common.obj.ObjSerializable;
import com.zalriza.dkp.al.android.common.obj.ObjSerializableWrapper;
import com.zalriza.dkp.al.android.common.picload.PictureLoaderSecure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** A box's pictures shown from the decrypted bytes, securely, and dropped on close. */
@RunWith(RobolectricTestRunner.class)
public class PictureViewAllActivityTest {

    @Test
    public void securePicturesShowFromTheirSlotsUnderBlurAndAreDroppedOnClose() throws Exception {
        Bitmap red = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        // as Utility.showSecurePictures leaves them
        PictureLoaderSecure.imgStatic1 = png.toByteArray();
        PictureLoaderSecure.imgStatic2 = png.toByteArray();
        ArrayList<ObjSerializable> pictures = new ArrayList<ObjSerializable>();
        for (String slot : new String[] {"imgStatic1", "imgStatic2"}) {
            ObjSerializable picture = new ObjSerializable();
            picture.setImagePath(slot);
            pictures.add(picture);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureViewAllActivity.class);
        intent.putExtra("data", new ObjSerializableWrapper(pictures));
        intent.putExtra("WhichPictureNumber", 1);
        intent.putExtra("TotalPictureNumber", 2);
        intent.putExtra("NoPicType", "TRANSBOXSECURE");
        intent.putExtra("watermark", "1234");
        intent.putExtra("isMyBox", false);
        intent.putExtra("INTENT_EXTRA_KEY_ANTI_CAMERA", "Y");
        ActivityController<PictureViewAllActivity> controller =
                Robolectric.buildActivity(PictureViewAllActivity.class, intent).setup().visible();
        PictureViewAllActivity viewer = controller.get();

        assertTrue((viewer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertEquals("1234", ((TextView) viewer.findViewById(R.id.activityPictureViewAllTxtWatermark)).getText().toString());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.activityPictureViewAllRelativeBlur).getVisibility());

        ViewPager pager = (ViewPager) viewer.findViewById(R.id.activityPictureViewAllViewPager);
        ImageView first = null;
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            first = (ImageView) pager.getChildAt(0);
            if (first != null && first.getDrawable() != null) break;
            Thread.sleep(10);
        }
        assertNotNull(first);
        Bitmap shown = ((BitmapDrawable) first.getDrawable()).getBitmap();
        assertEquals(8, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(1, 1));

        controller.pause().stop().destroy();
        assertNull("decrypted pictures are not kept after the viewer", PictureLoaderSecure.imgStatic1);
    }

    @Test
    public void aLocalPictureShowsFromItsFile() throws Exception {
        Bitmap red = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<ObjSerializable> pictures = new ArrayList<ObjSerializable>();
        ObjSerializable picture = new ObjSerializable();
        picture.setImagePath(file.getAbsolutePath());
        pictures.add(picture);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureViewAllActivity.class);
        intent.putExtra("data", new ObjSerializableWrapper(pictures));
        intent.putExtra("TotalPictureNumber", 1);
        intent.putExtra("NoPicType", "GENERAL_LOCAL"); // as X013 opens a photo it holds
        PictureViewAllActivity viewer = Robolectric.buildActivity(PictureViewAllActivity.class, intent).setup().visible().get();

        ImageView shown = (ImageView) ((ViewPager) viewer.findViewById(R.id.activityPictureViewAllViewPager)).getChildAt(0);
        for (int i = 0; i < 200 && !(shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(0, 0) == Color.RED); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertEquals(Color.RED, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(0, 0));
    }
}
