/*
 * Supplies six tab fragments to a pager. All six are created once in the constructor and handed
 * back by position, so a given position always returns the same instance. The page count comes
 * from the caller, not from the number of fragments held.
 */
package com.zalriza.dkp.al.android.sc009;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class FragPagerAdapter extends FragmentPagerAdapter {

    int count;
    FragmentChat chatFragment;
    FragmentBoxing boxingFragment;
    FragmentUnboxing unboxingFragment;
    FragmentMyBox myBoxFragment;
    FragmentAllBox allBoxFragment;
    FragmentPublic publicFragment;

    /**
     * count is stored as given. getItem maps only positions 0 to 5, so any position past 5 that
     * count allows yields null.
     */
    public FragPagerAdapter(FragmentManager fm, int count) {
        super(fm);
        this.count = count;
        chatFragment = new FragmentChat();
        boxingFragment = new FragmentBoxing();
        unboxingFragment = new FragmentUnboxing();
        myBoxFragment = new FragmentMyBox();
        allBoxFragment = new FragmentAllBox();
        publicFragment = new FragmentPublic();
    }

    @Override
    public Fragment getItem(int index) {
        Fragment f;
        // Position 3, for example, gives myBoxFragment.
        switch (index) {
            case 0:
                f = chatFragment;
                break;
            case 1:
                f = boxingFragment;
                break;
            case 2:
                f = unboxingFragment;
                break;
            case 3:
                f = myBoxFragment;
                break;
            case 4:
                f = allBoxFragment;
                break;
            case 5:
                f = publicFragment;
                break;
            default:
                f = null;
                break;
        }
        return f;
    }

    @Override
    public int getCount() {
        return count;
    }
}
