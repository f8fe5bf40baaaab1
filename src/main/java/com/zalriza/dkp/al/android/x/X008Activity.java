/*
 * Opens a box file handed in through the intent's data URI. After a one-second delay behind a
 * progress dialog, it checks that the file name ends in ".box". Only in pc-mobile mode does it
 * pass either the file path (file scheme) or the whole text content (content scheme) to
 * X001Activity with KEY_SETITEM 1. In the other mode it calls showExitDialog instead. A bad name,
 * an unknown scheme or a read failure goes to restartToMain, which shows a failure toast and
 * finishes. The progress dialog is dismissed through the UI thread on every path.
 */
package com.zalriza.dkp.al.android.x;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.OpenableColumns;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.x.co.XProgress;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

public class X008Activity extends XBasicAppCompatActivity {

    private String title = "";
    private Activity activity = this;
    private XProgress progressDialog;
    /**
     * Created with the activity on the main thread, so every delayed runnable below also runs on
     * the main thread.
     */
    private Handler handler = new Handler();
    private Utility utility = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.x008);

        setFullScreen();

        utility = new Utility(activity);
        Intent intent = getIntent();
        final Uri dataUri = intent.getData();

        // cancelListener is passed in so that cancelling the progress also closes the screen.
        progressDialog = XProgress.createProgress(activity, getResources().getString(R.string.inf_open_box_common_progress_open_box), "", false, false, cancelListener);

        // The import starts 1000 ms after creation. Its exceptions are only printed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    importBoxFromUri(dataUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    private void importBoxFromUri(Uri uri) {

        try {
            if(uri!=null){
                String fileName=getFileName(uri);
                if(fileName!=null){
                    // The extension check ignores case. h is the index of the last ".box", and h1
                    // is the number of characters from there to the end, so exactly 4 means the
                    // name ends in ".box". For example, "Doc.BOX" gives h 3 and length 7, so h1 is
                    // 4 and the file is accepted. "a.box.txt" gives h 1 and length 9, so h1 is 8
                    // and the file is rejected.
                    int h=fileName.toLowerCase().lastIndexOf(".box");
                    if(h>-1){
                        int h1=fileName.length()-h;
                        if(h1==4){
                            readBoxFile(uri);
                        } else {
                            restartToMain();
                        }
                    } else {
                        restartToMain();
                    }
                } else {
                    restartToMain();
                }
            } else {
                restartToMain();
            }
        } catch (Exception e){
            restartToMain();
        }
    }

    private void readBoxFile(Uri uri){

        try {
            // Outside pc-mobile mode the file is not opened; the finally block still dismisses the
            // progress.
            if (!((TransBoxApplication)getApplicationContext()).isPcMobile()) {

                showExitDialog();
            } else {

                String scheme = uri.getScheme();
                final String fileName = getFileName(uri);

                if (scheme.equals("file")) {

                    // The encoded path is URL-decoded so percent escapes become real characters
                    // before a File is built from it.
                    String p = Uri.decode(uri.getEncodedPath());
                    File file = null;
                    file = new File(p);
                    final String filePath = file.getPath();

                    // Only the path is handed over here. X001Activity starts 100 ms later, and
                    // this screen finishes right after.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                Intent intent = new Intent(activity, X001Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("KEY_SETITEM", 1);
                                intent.putExtra("KEY_BOXFILE", filePath);
                                startActivity(intent);
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 100);
                } else {

                    if (scheme.equals("content")) {

                        InputStream is = null;

                        try {
                            is = activity.getContentResolver().openInputStream(uri);

                            if (is == null) {
                                restartToMain();
                                return;
                            }

                            // Lines are joined with no separator, so line breaks are dropped: "AB"
                            // then "CD" becomes "ABCD". The reader uses the platform default
                            // charset.
                            StringBuffer sb = new StringBuffer();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                            String line;
                            if (is != null) {
                                while ((line = reader.readLine()) != null) {
                                    sb.append("" + line);
                                }
                            }

                            // The entire file text is sent as the KEY_BOXCODE extra.
                            final String boxCode = sb.toString();

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        Intent intent = new Intent(activity, X001Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("KEY_SETITEM", 1);
                                        intent.putExtra("KEY_BOXCODE", boxCode);
                                        startActivity(intent);
                                        finish();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 100);

                        } catch (Exception e) {

                            // A read failure shows the failure toast and closes the screen.
                            restartToMain();
                        } finally {
                            try {
                                // The stream is closed whether the read worked or not, and errors
                                // from close are ignored.
                                is.close();
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        restartToMain();
                    }

                }
            }
        } catch (Exception e){

        } finally {
            // Runs on every path, including showExitDialog and a successful read, so the progress
            // is gone before the delayed launch fires.
            dismissProgress();
        }

    }

    /**
     * For content URIs, the name is the DISPLAY_NAME column of the provider's first row. If that
     * fails, or for any other scheme, it falls back to the part of the URI path after the last
     * '/'. For example, "/sdcard/Download/x.box" gives "x.box". It returns null if both fail.
     */
    private String getFileName(Uri uri) {

        String result = null;

        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } catch (Exception e) {

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            try{
                result = uri.getPath();
                int o = result.lastIndexOf('/');
                if (o != -1) {
                    int oo = o+1;
                    result = result.substring(oo);
                }
            }catch (Exception e){}

        }
        return result;
    }

    /**
     * show the failure message and close the screen
     */
    private void restartToMain()
    {
        // Shared failure exit: the toast is shown first, then the progress is dismissed, then the
        // activity finishes.
        utility.showLongCenteredToast(getResources().getString(R.string.inf_open_box_common_error_failed));

        dismissProgress();

        try {
            finish();
        } catch (Exception e){}
    }

    private void dismissProgress()
    {
        // Posting to the UI thread lets this be called from any thread. Errors from dismiss, such
        // as calling it twice, are ignored.
        runOnUiThread(new Runnable(){
            public void run() {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {}
            }
        });
    }

    DialogInterface.OnCancelListener cancelListener=new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {

            // Cancelling the progress dismisses it and finishes the screen 100 ms later, which
            // abandons the import.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {
                        dismissProgress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        finish();
                    } catch (Exception e) {}
                }
            },100);
        }
    };
}
