package com.zalriza.dkp.al.android;

/**
 * One tip, chosen by the sequence passed in the intent: SC00TActivity's screen under the tips'
 * title and extra.
 */
public class SC00UActivity extends SC00TActivity {

    @Override
    protected int titleId() {
        return R.string.sc00u_title;
    }

    @Override
    protected String sequenceExtra() {
        return "INTENT_EXTRA_KEY_TIPS_SEQ";
    }
}
