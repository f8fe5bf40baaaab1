package com.zalriza.dkp.al.android.common.videocamera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * MaterialCamera's recording screen: has the system camera record into a new file of the save
 * folder, then hands that file back as a file Uri.
 */
public class CaptureActivity extends Activity {

    private static final int REQUEST_RECORD = 1;
    private static final String KEY_FILE = "mcam_file";
    private File outputFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        int orientation = in.getIntExtra(MaterialCamera.EXTRA_ORIENTATION, -1);
        if (orientation != -1) setRequestedOrientation(orientation);
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString(KEY_FILE);
            if (path != null) outputFile = new File(path);
            return;
        }
        try {
            String dirPath = in.getStringExtra(MaterialCamera.EXTRA_SAVE_DIR);
            File dir = dirPath != null ? new File(dirPath) : getExternalFilesDir(null);
            dir.mkdirs();
            outputFile = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
            Uri uri = FileProvider.getUriForFile(this, "com.zalriza.dkp.al.android.fileprovider", outputFile);
            Intent record = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            record.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            record.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            float max = in.getFloatExtra(MaterialCamera.EXTRA_MAX_DURATION, -1f);
            if (max > 0) record.putExtra(MediaStore.EXTRA_DURATION_LIMIT, (int) max);
            record.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, in.getIntExtra(MaterialCamera.EXTRA_QUALITY, 1));
            if (in.getBooleanExtra(MaterialCamera.EXTRA_FRONT_FACING, false)) {
                record.putExtra("android.intent.extras.CAMERA_FACING", 1);
            }
            startActivityForResult(record, REQUEST_RECORD);
        } catch (Exception e) {
            finishWithError(e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outputFile != null) outState.putString(KEY_FILE, outputFile.getPath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_RECORD) return;
        if (resultCode == RESULT_OK && outputFile != null && outputFile.length() > 0) {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(outputFile)));
            finish();
        } else if (resultCode == RESULT_OK) {
            finishWithError(new Exception("no video recorded"));
        } else {
            if (outputFile != null) outputFile.delete();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void finishWithError(Exception e) {
        setResult(RESULT_CANCELED, new Intent().putExtra(MaterialCamera.ERROR_EXTRA, e));
        finish();
    }
}
