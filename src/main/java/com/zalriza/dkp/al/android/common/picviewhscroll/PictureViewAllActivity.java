/*
 * Shows a full-screen, swipeable gallery of the pictures passed in the launching Intent, with
 * FLAG_SECURE set on the window. onCreate reads the extras, builds a SamplePagerAdapter whose
 * loader depends on the picture type, and keeps the counter text and currentPictureKey in step
 * with the selected page. When anti-camera is "Y" and the pictures are not from the user's own
 * box, a blur overlay covers the pager. The zoom button then toggles a touch canvas, and its
 * callbacks drop the blur only while a touch group is reported. The secure loader is paused on
 * close or back and released in onDestroy.
 */
package com.zalriza.dkp.al.android.common.picviewhscroll;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mmin18.widget.RealtimeBlurView;
import com.zalriza.dkp.al.android.BasicAppCompatActivity;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.anticamera.MultiTouchCanvas;
import com.zalriza.dkp.al.android.common.obj.ObjSerializable;
import com.zalriza.dkp.al.android.common.obj.ObjSerializableWrapper;
import com.zalriza.dkp.al.android.common.picload.PictureLoader;
import com.zalriza.dkp.al.android.common.picload.PictureLoaderSecure;

import java.util.ArrayList;
import java.util.List;

public class PictureViewAllActivity extends BasicAppCompatActivity implements MultiTouchCanvas.MultiTouchStatusListener {

    private Activity  activity      = this;
    private Utility   utility       = null;
    private Handler   handler       = new Handler();
    private String    picType       = "";
    private RelativeLayout blurContainer;
    private RealtimeBlurView blurView;
    private MultiTouchCanvas touchCanvas;
    private Button    zoomToggleButton;
    private ImageButton closeButton;

    private ArrayList<ObjSerializable> pictures = null;
    private int       currentIndex  = 0;
    private int       totalCount    = 0;
    private ViewPager viewPager     = null;
    private SamplePagerAdapter pagerAdapter = null;
    private String    watermark     = "";
    private TextView  counterText;
    private boolean   myBox         = false;
    String antiCamera = null;

    private String    currentPictureKey= "";



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_picture_view);
        Intent i = getIntent();
        // The "data" extra must be present, because getList() is called on this wrapper below with
        // no null check.
        ObjSerializableWrapper wrapper =  ((ObjSerializableWrapper)i.getSerializableExtra("data"));
        // The extra is 1-based and its default of 1 becomes index 0; for example, an extra of 3
        // gives index 2 and a counter of "3/total".
        currentIndex  = i.getIntExtra("WhichPictureNumber", 1);
        currentIndex --;
        // totalCount only feeds the counter text, while the pager's page count comes from the list
        // size.
        totalCount = i.getIntExtra("TotalPictureNumber", 0);
        // NoPicType must be supplied, because the adapter calls equals on it directly.
        picType   = i.getStringExtra("NoPicType");
        watermark = i.getStringExtra("watermark");
        myBox     = i.getBooleanExtra("isMyBox", false);
        antiCamera = i.getStringExtra("INTENT_EXTRA_KEY_ANTI_CAMERA");

        counterText = (TextView) findViewById(R.id.activityPictureViewAllTxtCounter);
        counterText.setText(getResources().getString(R.string.TripAlbumCounterText) + " " + ((currentIndex+1) +"/"+ totalCount));

        // This local shadows the closeButton field. setupBlurOverlay later fetches the same view
        // and replaces this listener.
        ImageButton closeButton = (ImageButton)activity.findViewById(R.id.activityPictureViewAllButtonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The secure loader is paused before finishing; the loaders are released later in
                // onDestroy.
                pauseSecureLoading();
                finish();
            }
        });

        TextView watermarkMain = (TextView) activity.findViewById((R.id.activityPictureViewAllTxtWatermark));

        // A null or empty watermark hides the label entirely.
        if ((watermark != null) && (!watermark.equals(""))) {
            watermarkMain.setText(watermark);
            watermarkMain.setVisibility(View.VISIBLE);
        } else {
            watermarkMain.setText("");
            watermarkMain.setVisibility(View.GONE);
        }

        viewPager = (ViewPager) this.findViewById(R.id.activityPictureViewAllViewPager);

        pictures   = wrapper.getList();
        if (pictures != null) {
            pagerAdapter = new SamplePagerAdapter(this, pictures, picType);
            viewPager.setAdapter(pagerAdapter);
            // The page-change listener is registered only after this call, so the start page's
            // counter and key are set by hand here and in the counter text above.
            viewPager.setCurrentItem(currentIndex);
            // currentIndex must lie within the list, or get throws IndexOutOfBoundsException.
            currentPictureKey = pictures.get(currentIndex).getImagePath();
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
               updatePageCounter(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The overlay is added only outside the user's own box and only for "Y"; "N", null or any
        // other value leaves the pictures uncovered.
        if (!myBox) {
            if ((antiCamera != null) && (antiCamera.equals("Y"))) {
                setupBlurOverlay(35);
            } else if ((antiCamera != null) && (antiCamera.equals("N"))) {
                // 什麼事都不做
            }
        }
    }

    private void updatePageCounter(int position) {
        counterText.setText(getResources().getString(R.string.TripAlbumCounterText) + " " + (position + 1) + "/" + totalCount);
        // currentPictureKey tracks the image path of the page now on screen.
        currentPictureKey = pictures.get(position).getImagePath();
    }

    @Override
    public void onBackPressed() {
        pauseSecureLoading();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        try {
            // picType decides which adapter field holds a loader. The catch absorbs the exception
            // raised when the adapter or that loader was never created, for example when the list
            // was null.
            if (picType.equals("TRANSBOXSECURE")) {
                pagerAdapter.secureLoader.release();
            } else {
                pagerAdapter.loader.destroy();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    private void pauseSecureLoading() {
        try {
            if (picType.equals("TRANSBOXSECURE")) {
                pagerAdapter.secureLoader.pause();
            }
        } catch (Exception e) {
        }
    }

    // ---------------------- BLUR OVERLAY ----------------------
    private void setupBlurOverlay(int radius) {
        // 1. 打開灰灰畫面
        blurContainer = (RelativeLayout)activity.findViewById(R.id.activityPictureViewAllRelativeBlur);
        blurContainer.setVisibility(View.VISIBLE);
        // 2. 設定模糊度
        blurView = (RealtimeBlurView)activity.findViewById(R.id.activityPictureViewAllBlur);
        // The radius is given in dp and converted for the screen; 35 dp at density 2.0 gives 70
        // px.
        float radiusInPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius, getResources().getDisplayMetrics());
        blurView.setBlurRadius(radiusInPx);
        blurView.setVisibility(View.VISIBLE);
        // 3. 畫好畫布、設定觸碰事件
        touchCanvas = (MultiTouchCanvas)findViewById(R.id.activityPictureViewAllTouchCanvas);
        touchCanvas.setStatusListener(this);
        // The canvas starts hidden and is shown only through toggleTouchCanvas.
        touchCanvas.setVisibility(View.GONE);
        // 4. 設定放大按鈕
        zoomToggleButton = (Button)findViewById(R.id.activityPictureViewAllButtonZoom);
        // An alpha of 128 out of 255 draws the button background about half transparent.
        zoomToggleButton.getBackground().setAlpha(128);
        zoomToggleButton.setVisibility(View.VISIBLE);
        // 4.1 放大按鈕點擊事件
        zoomToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTouchCanvas();
            }
        });
        // 5. 設定X關閉按鈕
        closeButton = (ImageButton)findViewById(R.id.activityPictureViewAllButtonClose);
        // The close button stays hidden until the canvas is shown.
        closeButton.setVisibility(View.GONE);
        // 6.1 X關閉按鈕點擊事件
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTouchCanvas();
            }
        });
    }

    @Override
    public void onTouchStateChanged(boolean hasGruop, List<Point> userTouchPoints, int cornersNum, int fingers1, int fingers2) {
        // Only hasGruop is used. While a group is held, the blur and the X are hidden so the
        // picture shows; otherwise both return.
        if (hasGruop) {
                blurView.setVisibility(View.GONE);   // 灰灰色蓋蓋圖片
                closeButton.setVisibility(View.GONE);
        } else {
                blurView.setVisibility(View.VISIBLE); // 灰灰色蓋蓋圖片
                closeButton.setVisibility(View.VISIBLE);
        }
    }

    // Switches between the touch canvas and the zoom button
    private void toggleTouchCanvas() {
        // There are two states: the canvas showing with the X, or the canvas hidden with the zoom
        // button.
        if (touchCanvas.getVisibility() == View.VISIBLE) {
            touchCanvas.setVisibility(View.GONE);
            // The button label is reset each time the canvas closes.
            zoomToggleButton.setText(getResources().getString(R.string.AntiCameraButtonExamine));
            zoomToggleButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
        } else {
            touchCanvas.setVisibility(View.VISIBLE);
            zoomToggleButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    // --------------------- VIEW PAGER ADAPTER ---------------------
    static class SamplePagerAdapter extends PagerAdapter {

        private Context context;
        private ArrayList<ObjSerializable> items;
        public PictureLoader loader;
        public PictureLoaderSecure secureLoader;
        private String picType = "";

        /**
         * The type picks the loader. TRANSBOXSECURE fills secureLoader, and the four other known
         * types fill loader. Any other type leaves both null, so the first page load would throw.
         */
        public SamplePagerAdapter(Context context, ArrayList<ObjSerializable> setItems, String type) {
            this.context= context;
            this.items  = setItems;
            this.picType= type;
            if (this.picType.equals("TRANSBOXSECURE")) {
                this.secureLoader = new PictureLoaderSecure(this.context, "ACTIVITY");
            } else if (this.picType.equals("HUMAN")) {
                // HUMAN and GENERAL pass identical options apart from the final type string.
                this.loader = new PictureLoader(this.context, "transbox/image/cacheimg", "CACHE_AND_INTERNET", "FRAG", "CACHE", "NO_HEIGHT_CONTROL", "HUMAN");
            } else if (this.picType.equals("SECURE")) {
                this.loader = new PictureLoader(this.context, "transbox/image/cacheimg", "INTERNET_ONLY", "FRAG", "NO_CACHE", "HEIGHT_CONTROL", "SECURE");
            } else if (this.picType.equals("GENERAL")) {
                this.loader = new PictureLoader(this.context, "transbox/image/cacheimg", "CACHE_AND_INTERNET", "FRAG", "CACHE", "NO_HEIGHT_CONTROL", "GENERAL");
            } else if (this.picType.equals("GENERAL_LOCAL")) {
                // GENERAL_LOCAL reuses the final type string "GENERAL" but changes the other
                // options.
                this.loader = new PictureLoader(this.context, "transbox/image/cacheimg", "LOCAL_ONLY", "FRAG", "NO_CACHE", "HEIGHT_CONTROL", "GENERAL");
            }
        }

        @Override
        public int getCount() {
            // The page count follows the list, not the TotalPictureNumber extra.
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // The returned view is itself the page key that isViewFromObject compares.
            return createPageView(collection, position);
        }

        public View createPageView(ViewGroup collection, int position) {
            // A fresh zoomable view is built for each page ViewPager instantiates; pages it drops
            // are removed in destroyItem.
            PictureZoomPhotoView photoView = new PictureZoomPhotoView(collection.getContext());
            ObjSerializable pic = items.get(position);
            if (picType.equals("TRANSBOXSECURE")) {
                secureLoader.loadPicture(pic.getImagePath(),this.context,photoView);
            } else {
                loader.displayImage(pic.getImagePath(),this.context,photoView);
            }
            // Under the PagerAdapter contract, the view must be added to the container before it
            // is returned.
            collection.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page matches only when it is the same view instance created in createPageView.
            return view == object;
        }
    }
}
