/*
 * Shows a PDF named by a display-name extra and a file-path extra, keeps the header in step with
 * the current page, and returns the path to the caller when the user accepts it. onCreate wires
 * the buttons and then posts startLoading with a 100 ms delay. loadDocument either opens the file
 * through the PDFView builder, with this activity as the page-change and load-complete listener,
 * or shows a toast when no path was given. The process button stores the path, hides the viewer
 * and the button, and finishes 100 ms later with the result. The header back button and the system
 * back key both return whatever has been stored, which may be an empty list.
 */
package com.zalriza.dkp.al.android.sc00a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalriza.dkp.al.android.BasicAppCompatActivity;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.obj.ObjSerializable;
import com.zalriza.dkp.al.android.common.obj.ObjSerializableWrapper;
import com.zalriza.dkp.al.android.common.pdfview.PDFView;
import com.zalriza.dkp.al.android.common.pdfview.listener.OnLoadCompleteListener;
import com.zalriza.dkp.al.android.common.pdfview.listener.OnPageChangeListener;
import com.zalriza.dkp.al.android.common.pdfview.scroll.DefaultScrollHandle;

import java.io.File;
import java.util.ArrayList;

public class PDFVIEWActivity extends BasicAppCompatActivity implements OnLoadCompleteListener, OnPageChangeListener {

    private Activity activity = this;
    private Utility utility = null;
    private Handler handler = new Handler();

    PDFView pdfView = null;

    /**
     * Zero-based page index; it is the page opened on load and is updated by onPageChanged.
     */
    Integer                 currentPage      = 0;
    /**
     * Header title, reused to show the document name followed by the page counter.
     */
    TextView                pageLabel        = null;

    String filePathValue = null;
    String displayName = null;
    String filePath = null;
    private ArrayList<ObjSerializable> selectedEntries = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pdf_show);

        utility = new Utility(activity);
        selectedEntries = new ArrayList<>();

        Intent intent = getIntent();
        displayName = intent.getStringExtra("INTENT_EXTRA_KEY_DISPLAYTYPE_FILE_NAME");
        filePath = intent.getStringExtra("INTENT_EXTRA_KEY_DISPLAYTYPE_FILE_PATH");

        pageLabel = (TextView)findViewById(R.id.header_title);
        // Until the first page change, the header shows only the display name.
        pageLabel.setText(displayName);

        ImageButton leftActionBtn = (ImageButton)activity.findViewById(R.id.backBtn);

        leftActionBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                returnResult();
                finish();
            }
        });

        final Button actionButton = (Button) activity.findViewById(R.id.processButton);
        actionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ObjSerializable ser = new ObjSerializable();
                ser = new ObjSerializable();
                // The path is read when the button is tapped and may be null if the extra was
                // missing.
                ser.setPath(filePath);
                selectedEntries.add(ser);

                // pdfView is assigned later in onCreate, but this code runs only on a tap, after
                // onCreate has returned.
                pdfView.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            finishWithResult();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 100);

            }
        });


        pdfView = (PDFView) findViewById(R.id.pdfView);

        // Loading starts 100 ms after onCreate, and an exception thrown during loading is printed
        // instead of ending the activity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    startLoading();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 100);

    }

    private void finishWithResult() {
        returnResult();
        finish();
    }


    private void returnResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("data", new ObjSerializableWrapper(selectedEntries));
        setResult(Activity.RESULT_OK, resultIntent);
    }


    private void startLoading() {
        loadDocument();
    }



    @Override
    protected void onStart() {
        super.onStart();
    }





    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The result is set before the default back handling finishes the activity.
        returnResult();
        super.onBackPressed();
    }



    ///// PDF

    private void loadDocument() {
        // Only a null path is caught here; a non-null path to a missing file still goes to
        // fromFile.
        if (filePath!=null) {
            // Opens at currentPage, reports page changes and load completion to this activity,
            // renders annotations and adds a scroll handle; load() starts the rendering.
            pdfView.fromFile(new File(filePath)).defaultPage(currentPage).onPageChange(this).enableAnnotationRendering(true).onLoad(this).scrollHandle(new DefaultScrollHandle(this)).load();
        } else {
            this.utility.showShortCenteredToast(activity.getResources().getString(R.string.PDFFileNotFound));
        }
    }

    @Override
    public void loadComplete(int nbPages) {

    }


    @Override
    public void onPageChanged(int page, int pageCount) {
        // The page number is zero-based, so it is shown plus one: page 0 of a 12-page file reads
        // "name 1 / 12".
        currentPage = page;
        pageLabel.setText(String.format("%s %s / %s", displayName, page + 1, pageCount));
    }

}
