package com.zalriza.dkp.al.android.common.whichapps;

import android.graphics.drawable.Drawable;

/**
 * An installed app in SC028's grid, and whether EasyBox is to show over it.
 */
public class WhichappObj {

    private String packageName;
    private String activityName;
    private Drawable icon;
    private String label;
    private boolean selected;

    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }

    public String getActivityName() { return activityName; }
    public void setActivityName(String activityName) { this.activityName = activityName; }

    public Drawable getIcon() { return icon; }
    public void setIcon(Drawable icon) { this.icon = icon; }

    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }

    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
