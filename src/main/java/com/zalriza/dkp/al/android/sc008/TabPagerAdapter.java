package com.zalriza.dkp.al.android.sc008;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of the help centre: 0 FAQ, 1 feedback question, 2 tips.
 */
public class TabPagerAdapter extends FragmentPagerAdapter
{
	private int count;

	public TabPagerAdapter(FragmentManager fm, int count)
	{
		super(fm);
		this.count = count;
	}

	@Override
	public Fragment getItem(int position)
	{
		switch (position)
		{
			case 0:
				return new TabFragmentFaq();
			case 1:
				return new TabFragmentFeedbackQuestion();
			case 2:
				return new TabFragmentTips();
			default:
				return null;
		}
	}

	@Override
	public int getCount()
	{
		return count;
	}
}
