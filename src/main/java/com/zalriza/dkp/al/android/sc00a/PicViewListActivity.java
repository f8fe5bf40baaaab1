/*
 * Lists the images passed in under the "data" extra, each with its own accept button, and returns
 * the paths of the accepted ones. Each accept copies the image's path into selectedEntries and
 * removes its row. Once the count of accepted entries equals the count of items, checkAllSelected
 * finishes the activity after 100 ms. The header back button and the system back key return
 * whatever has been accepted so far. The PictureLoader is created in onCreate and destroyed in
 * onDestroy.
 */
package com.zalriza.dkp.al.android.sc00a;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.BasicAppCompatActivity;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.obj.ObjSerializable;
import com.zalriza.dkp.al.android.common.obj.ObjSerializableWrapper;
import com.zalriza.dkp.al.android.common.picload.PictureLoader;

import java.util.ArrayList;

public class PicViewListActivity extends BasicAppCompatActivity {

    private Activity activity = this;
    private Utility utility = null;
    /**
     * Built with a fixed set of configuration strings; it fills each row's ImageView from that
     * row's path.
     */
    private PictureLoader imageLoader;
    /**
     * Read once from the intent and never changed here, so its size is the target count in
     * checkAllSelected.
     */
    private ArrayList<ObjSerializable> items = null;
    private ArrayList<ObjSerializable> selectedEntries = null;

    private LinearLayout container = null;
    private Bitmap bitmap = null;
    private Handler handler = new Handler();
    private RelativeLayout loadingView = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_show_list);

        utility = new Utility(activity);

        imageLoader = new PictureLoader(activity, "transbox/image/cacheimg", "LOCAL_ONLY", "FRAG", "NO_CACHE", "HEIGHT_CONTROL", "GENERAL");

        TextView titleView = (TextView)findViewById(R.id.header_title);
        titleView.setText(getResources().getString(R.string.PICTURESHOWFULLSCREEN));

        ImageButton leftActionBtn = (ImageButton) activity.findViewById(R.id.backBtn);

        leftActionBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                returnResult();
                finish();
            }
        });

        loadingView    = (RelativeLayout) activity.findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);

        container= (LinearLayout) activity.findViewById(R.id.container);

        selectedEntries = new ArrayList<>();

        // The "data" extra must be an ObjSerializableWrapper, or this cast fails.
        items = ((ObjSerializableWrapper)this.getIntent().getSerializableExtra("data")).getList();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    showImages();
                }catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 100);
    }

    /**
     * Each accept adds one entry and removes its row, so equal sizes mean every image has been
     * accepted. For example, with 3 items the activity finishes 100 ms after the third accept.
     */
    private void checkAllSelected() {
        if (items.size() == selectedEntries.size()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {
                        finishAndReturn();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }, 100);

        }
    }

    private void finishAndReturn() {
        returnResult();
        finish();
    }

    private void showImages() {

        loadingView.setVisibility(View.VISIBLE);

        // The handler runs this method on the main thread, so runOnUiThread executes the block
        // right away, and every row is built before the loading view is hidden again below.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if(items!=null) {
                        for (int i = 0; i < items.size(); i++) {
                            ObjSerializable obj = items.get(i);
                            // Each row is inflated on its own and then appended to the container.
                            View itemView = activity.getLayoutInflater().inflate(R.layout.activity_pic_show_list_item, null);
                            // Final so that this row's click listener can capture its own path.
                            final String path = obj.getPath();
                            ImageView imgView = (ImageView) itemView.findViewById(R.id.image);
                            imageLoader.displayImage(path, activity, imgView);

                            Button addButton = (Button) itemView.findViewById(R.id.processButton);

                            addButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    ObjSerializable ser = new ObjSerializable();
                                    ser = new ObjSerializable();
                                    // The accepted entry is a new object that carries only the
                                    // path, not the incoming item.
                                    ser.setPath(path);
                                    selectedEntries.add(ser);
                                    // Removing the row hides the accepted image and keeps it from
                                    // being accepted a second time.
                                    container.removeView(itemView);
                                    checkAllSelected();
                                }
                            });

                            container.addView(itemView);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        loadingView.setVisibility(View.GONE);
    }

    /**
     * Always RESULT_OK, so the caller tells "nothing chosen" apart by finding an empty list.
     */
    private void returnResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("data", new ObjSerializableWrapper(selectedEntries));
        setResult(Activity.RESULT_OK, resultIntent);
    }


    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void onDestroy() {

        // The loader is released before the superclass teardown.
        imageLoader.destroy();
        try {
            // Any failure while recycling is ignored, so teardown continues to super.onDestroy.
            if(bitmap!=null) {
                bitmap.recycle();
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        returnResult();
        super.onBackPressed();
    }
}
