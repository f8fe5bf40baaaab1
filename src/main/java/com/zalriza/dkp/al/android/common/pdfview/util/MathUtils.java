/*
 * Small float and int helpers for rounding, minimum, maximum and clamping.
 */
package com.zalriza.dkp.al.android.common.pdfview.util;

public class MathUtils {

    // The offset makes the int cast round down instead of toward zero for values above -16384
    public static int floorToInt(float val) {
        return (int) ((double) val + 16384.0) - 16384;
    }

    /**
     * Adding just under one before truncating rounds fractions up but keeps whole numbers: 2.0
     * gives 2, 2.1 gives 3, -1.5 gives -1.
     */
    public static int ceilToInt(float val) {
        return (int) ((double) val + 16384.999999999996) - 16384;
    }

    public static float minFloat(float a, float b) {
        return a > b ? b : a;
    }

    public static float clampFloat(float value, float min, float max) {
        // Both bounds are inclusive: a value at or beyond either bound returns that bound.
        if (value <= min) {
            return min;
        } else if (value >= max) {
            return max;
        } else {
            return value;
        }
    }

    public static int minInt(int a, int b) {
        return a > b ? b : a;
    }

    public static int maxInt(int a, int b) {
        return a < b ? b : a;
    }
}
