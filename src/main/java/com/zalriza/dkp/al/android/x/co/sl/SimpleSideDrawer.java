package com.zalriza.dkp.al.android.x.co.sl;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * Panel that slides in from the right over the activity's content (X005, X012 box details).
 * setBehindContentView puts the panel's layout in; toggleDrawer shows or hides it; behindView is
 * the panel, GONE while hidden. A tap on the dimmed rest of the screen closes it.
 */
public class SimpleSideDrawer {

    public View behindView = null;

    private final Activity activity;
    private View scrim = null;

    public SimpleSideDrawer(Activity activity) {
        this.activity = activity;
    }

    public void setBehindContentView(int layoutId) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        scrim = new View(activity);
        scrim.setBackgroundColor(0x66000000);
        scrim.setVisibility(View.GONE);
        scrim.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleDrawer();
            }
        });
        content.addView(scrim, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        behindView = LayoutInflater.from(activity).inflate(layoutId, content, false);
        int width = activity.getResources().getDisplayMetrics().widthPixels * 4 / 5;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END);
        behindView.setClickable(true);
        behindView.setVisibility(View.GONE);
        content.addView(behindView, params);
    }

    public View findViewById(int id) {
        return behindView == null ? null : behindView.findViewById(id);
    }

    public void toggleDrawer() {
        if (behindView == null) {
            return;
        }
        boolean open = behindView.getVisibility() != View.VISIBLE;
        TranslateAnimation slide = open
                ? new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0f, 0, 0, 0, 0)
                : new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 1f, 0, 0, 0, 0);
        slide.setDuration(200);
        behindView.setVisibility(open ? View.VISIBLE : View.GONE);
        scrim.setVisibility(open ? View.VISIBLE : View.GONE);
        behindView.startAnimation(slide);
    }
}
