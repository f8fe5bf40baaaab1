package com.zalriza.dkp.al.android.common.pdfview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalriza.dkp.al.android.BasicAppCompatActivity;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.common.anticamera.MultiTouchCanvas;
import com.zalriza.dkp.al.android.common.pdfview.listener.OnLoadCompleteListener;
import com.zalriza.dkp.al.android.common.pdfview.listener.OnPageChangeListener;
import com.zalriza.dkp.al.android.common.pdfview.scroll.DefaultScrollHandle;

import java.util.List;

/**
 * Secure viewer of a box's PDF, handed over in memory through pendingPdfData
 * (INTENT_EXTRA_KEY_DISPLAYTYPE = INTENT_EXTRA_KEY_DISPLAYTYPE_VALUE_BYTE): FLAG_SECURE, the
 * watermark, and for another user's box with INTENT_EXTRA_KEY_ANTI_CAMERA "Y" the document stays
 * covered until the multi-touch canvas reports the reveal touch. Previews of local files are
 * sc00a/PDFVIEWActivity's.
 */
public class PDFVIEWActivity extends BasicAppCompatActivity implements OnLoadCompleteListener, OnPageChangeListener,
        MultiTouchCanvas.MultiTouchStatusListener {

    /** Set by the box screens before starting this activity; dropped once the document is opened. */
    public static byte[] pendingPdfData = null;

    private Activity activity = this;
    private PDFView pdfView;
    private TextView titleView;
    private View coverView;
    private MultiTouchCanvas touchCanvas;
    private Button toggleButton;
    private ImageButton closeButton;
    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_pdf_secure);

        Intent intent = getIntent();
        fileName = intent.getStringExtra("INTENT_EXTRA_KEY_DISPLAYTYPE_FILE_NAME");
        String watermark = intent.getStringExtra("INTENT_EXTRA_KEY_WATERMARK");
        boolean isMyBox = intent.getBooleanExtra("INTENT_EXTRA_KEY_ISMYBOX", false);
        String antiCamera = intent.getStringExtra("INTENT_EXTRA_KEY_ANTI_CAMERA");

        titleView = (TextView) findViewById(R.id.pdf_secure_title);
        titleView.setText(fileName);
        ((ImageButton) findViewById(R.id.pdf_secure_back)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        TextView watermarkView = (TextView) findViewById(R.id.pdf_secure_watermark);
        if (watermark != null && !watermark.equals("")) {
            watermarkView.setText(watermark);
            watermarkView.setVisibility(View.VISIBLE);
        } else {
            watermarkView.setVisibility(View.GONE);
        }

        pdfView = (PDFView) findViewById(R.id.pdf_secure_view);
        if (pendingPdfData != null) {
            pdfView.fromBytes(pendingPdfData).defaultPage(0).onPageChange(this).enableAnnotationRendering(true)
                    .onLoad(this).scrollHandle(new DefaultScrollHandle(this)).load();
        } else {
            showPopupNoti(activity, getResources().getString(R.string.PDFFileNotFound), null);
        }
        pendingPdfData = null;

        if (!isMyBox && "Y".equals(antiCamera)) {
            setupAntiCamera();
        }
    }

    private void setupAntiCamera() {
        coverView = findViewById(R.id.pdf_secure_cover);
        coverView.setVisibility(View.VISIBLE);
        touchCanvas = (MultiTouchCanvas) findViewById(R.id.pdf_secure_touch_canvas);
        touchCanvas.setStatusListener(this);
        touchCanvas.setVisibility(View.GONE);
        toggleButton = (Button) findViewById(R.id.pdf_secure_toggle);
        toggleButton.setVisibility(View.VISIBLE);
        toggleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleTouchCanvas();
            }
        });
        closeButton = (ImageButton) findViewById(R.id.pdf_secure_toggle_close);
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleTouchCanvas();
            }
        });
    }

    private void toggleTouchCanvas() {
        if (touchCanvas.getVisibility() == View.VISIBLE) {
            touchCanvas.setVisibility(View.GONE);
            toggleButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
        } else {
            touchCanvas.setVisibility(View.VISIBLE);
            toggleButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTouchStateChanged(boolean isSuccess, List<Point> touchPoints, int touchCount, int width, int height) {
        // The document shows only while the reveal touch is held.
        coverView.setVisibility(isSuccess ? View.GONE : View.VISIBLE);
        closeButton.setVisibility(isSuccess ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Like the other secure viewers, leaving the screen closes the document for good.
        try { pdfView.recycle(); } catch (Exception ex) {}
        finish();
    }

    @Override
    public void loadComplete(int nbPages) {
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        titleView.setText(String.format("%s %s / %s", fileName, page + 1, pageCount));
    }
}
