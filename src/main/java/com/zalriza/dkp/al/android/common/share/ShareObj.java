package com.zalriza.dkp.al.android.common.share;

import android.graphics.drawable.Drawable;

/**
 * One share target of the share grid: the app's package, its sharing activity, icon and label.
 * The activity is read and written as "activityName" by some screens and "className" by others.
 */
public class ShareObj {

    private String packageName;
    private String activityName;
    private Drawable icon;
    private CharSequence label;

    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }

    public String getActivityName() { return activityName; }
    public void setActivityName(String activityName) { this.activityName = activityName; }

    public String getClassName() { return activityName; }
    public void setClassName(String className) { this.activityName = className; }

    public Drawable getIcon() { return icon; }
    public void setIcon(Drawable icon) { this.icon = icon; }

    public CharSequence getLabel() { return label; }
    public void setLabel(CharSequence label) { this.label = label; }
}
