package com.zalriza.dkp.al.android.common.audioplayer;

/**
 * Where a CuAudio's path points.
 */
public enum CuOrigin {
    FILE_PATH
}
