/*
 * Integer array helpers for grouping runs: one collapses runs of equal values, the other numbers
 * each run.
 */
package com.zalriza.dkp.al.android.common.pdfview.util;

import java.util.ArrayList;
import java.util.List;

public class ArrayUtils {

    public static int[] removeConsecutiveDuplicates(int[] array) {

        List<Integer> result = new ArrayList<>();

        // Starting from -1 also drops a leading -1: {-1, -1, 3, 3, 1} gives {3, 1}.
        int old = -1;

        for (int i : array) {
            if (old != i) {
                result.add(i);
            }
            old = i;
        }

        int[] ret = new int[result.size()];
        for (int i = 0; i < result.size(); i++) {
            ret[i] = result.get(i);
        }
        return ret;
    }

    /**
     * Empty input yields an empty array; {5, 5, 7, 5} gives {0, 0, 1, 2}.
     */
    public static int[] computeGroupIndices(int[] array) {

        int[] result = new int[array.length];

        if (array.length == 0) return result;

        int current = 0;
        result[0] = 0;

        for (int i = 1; i < array.length; i++) {
            if (array[i] != array[i-1]) {
                current ++;
            }
            result[i] = current;
        }

        return result;
    }

}
