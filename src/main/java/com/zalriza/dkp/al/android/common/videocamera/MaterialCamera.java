package com.zalriza.dkp.al.android.common.videocamera;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

/**
 * Records one video through CaptureActivity. The caller gets, under its request code, RESULT_OK
 * with the recorded file as data.getData() (a file Uri), or the error as extra "mcam_error".
 */
public class MaterialCamera {

    public static final String ERROR_EXTRA = "mcam_error";
    static final String EXTRA_SAVE_DIR = "mcam_save_dir";
    static final String EXTRA_MAX_DURATION = "mcam_max_duration";
    static final String EXTRA_FRONT_FACING = "mcam_front_facing";
    static final String EXTRA_ORIENTATION = "mcam_orientation";
    static final String EXTRA_QUALITY = "mcam_quality";

    private final Activity activity;
    private File saveDir;
    private boolean showPortraitWarning = true;
    private boolean allowRetry = true;
    private boolean defaultToFrontFacing;
    private boolean autoSubmit;
    private float maxDuration = -1f;
    private int labelRes;
    private int orientation = -1;
    private int quality = 1;

    public MaterialCamera(Activity activity) {
        this.activity = activity;
    }

    public void setSaveDir(File saveDir) { this.saveDir = saveDir; }
    public void setShowPortraitWarning(boolean show) { this.showPortraitWarning = show; }
    public void setAllowRetry(boolean allow) { this.allowRetry = allow; }
    public void setDefaultToFrontFacing(boolean front) { this.defaultToFrontFacing = front; }
    public void setAutoSubmit(boolean auto) { this.autoSubmit = auto; }
    /** seconds; 0 or less = no limit */
    public void setMaxDuration(float seconds) { this.maxDuration = seconds; }
    public void setLabelRes(int labelRes) { this.labelRes = labelRes; }
    public void setOrientation(int orientation) { this.orientation = orientation; }
    public void setQuality(int quality) { this.quality = quality; }

    public void start(int requestCode) {
        Intent intent = new Intent(activity, CaptureActivity.class);
        if (saveDir != null) intent.putExtra(EXTRA_SAVE_DIR, saveDir.getPath());
        intent.putExtra(EXTRA_MAX_DURATION, maxDuration);
        intent.putExtra(EXTRA_FRONT_FACING, defaultToFrontFacing);
        intent.putExtra(EXTRA_ORIENTATION, orientation);
        intent.putExtra(EXTRA_QUALITY, quality);
        activity.startActivityForResult(intent, requestCode);
    }
}
