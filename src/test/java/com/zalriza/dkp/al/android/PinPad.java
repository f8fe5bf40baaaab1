package com.zalriza.dkp.al.android;

import android.app.Activity;

/** Test support: types digits on the number pads of SC004 and SC005. */
public class PinPad {

    public static final int[] SC004 = {R.id.A_b_sc004_number_0, R.id.A_b_sc004_number_1, R.id.A_b_sc004_number_2,
            R.id.A_b_sc004_number_3, R.id.A_b_sc004_number_4, R.id.A_b_sc004_number_5, R.id.A_b_sc004_number_6,
            R.id.A_b_sc004_number_7, R.id.A_b_sc004_number_8, R.id.A_b_sc004_number_9};

    public static final int[] SC005 = {R.id.pinNum0, R.id.pinNum1, R.id.pinNum2, R.id.pinNum3, R.id.pinNum4,
            R.id.pinNum5, R.id.pinNum6, R.id.pinNum7, R.id.pinNum8, R.id.pinNum9};

    public static void enter(ScreenFlow flow, Activity activity, String pin, int[] pad) throws Exception {
        for (char c : pin.toCharArray()) {
            activity.findViewById(pad[c - '0']).performClick();
        }
        flow.settle(activity);
    }
}
