package com.zalriza.dkp.al.android.common.textshimmer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

/**
 * Sweeps a light band across a ShimmerTextView: duration, start delay and repeat count as set.
 */
public class Shimmer {

    private long duration = 1000L;
    private long startDelay = 0L;
    private int repeatCount = ValueAnimator.INFINITE;
    private ObjectAnimator animator;

    public Shimmer setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public Shimmer setStartDelay(long startDelay) {
        this.startDelay = startDelay;
        return this;
    }

    public Shimmer setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
        return this;
    }

    public void start(final ShimmerTextView view) {
        if (isAnimating()) {
            return;
        }
        float width = Math.max(view.getWidth(), 1);
        animator = ObjectAnimator.ofFloat(view, "gradientX", 0f, width);
        animator.setDuration(duration);
        animator.setStartDelay(startDelay);
        animator.setRepeatCount(repeatCount);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setShimmering(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setShimmering(false);
                view.setGradientX(0f);
            }
        });
        animator.start();
    }

    public boolean isAnimating() {
        return animator != null && animator.isStarted();
    }

    public void cancel() {
        if (animator != null) {
            animator.cancel();
        }
    }
}
