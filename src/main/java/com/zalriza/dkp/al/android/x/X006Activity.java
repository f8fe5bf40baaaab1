/*
 * Shows the text a caller leaves in the static pendingText field, then clears that field so it is
 * not shown twice. The caller must set pendingText before starting this activity. The text is read
 * 100 ms after onCreate, and onDestroy clears the field too. FLAG_SECURE keeps the window out of
 * screenshots and non-secure displays.
 */
package com.zalriza.dkp.al.android.x;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.common.Utility;

public class X006Activity extends XBasicAppCompatActivity {

    private String title = "";
    private Activity activity = this;
    private Utility utility = null;
    /**
     * Static, so it is shared by every instance and set from outside before launch. It is null
     * after the text has been shown or the screen destroyed.
     */
    public static String pendingText = null;

    private Handler handler = new Handler();

    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.x006);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        Intent intent = getIntent();

        utility = new Utility(activity);

        ImageButton backBtn = (ImageButton)findViewById(R.id.title_mode_cancel_button);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        textView = (TextView)findViewById(R.id.tv);

        // The read is delayed 100 ms on the main thread. Exceptions from it are only printed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    restartToMain();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },100);
    }

    /**
     * show the pending text, then clear it
     */
    private void restartToMain()
    {
        textView.setText(pendingText);
        pendingText = null;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cleared here as well, so the text does not survive if the screen closes before the
        // delayed read.
        handler.removeCallbacksAndMessages(null);
        pendingText = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
}
