/*
 * Pager adapter that maps tab positions 0 to 3 to the entrance, decrypt, manage and address
 * fragments. The four fragments are built once in the constructor, and getItem returns these same
 * instances each time. Positions outside 0 to 3 yield null.
 */
package com.zalriza.dkp.al.android.x.X001;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class XFragPagerAdapter extends FragmentPagerAdapter {
	int pageCount;
	
	XFragEn encryptFragment;
	XFragDe decryptFragment;
	XFragManage manageFragment;
	XFragAddr addrFragment;

	public XFragPagerAdapter(FragmentManager fm, int pageCount) {
		super(fm);
		this.pageCount = pageCount;
		
		encryptFragment = new XFragEn();
		decryptFragment = new XFragDe();
		manageFragment = new XFragManage();
		addrFragment =  new XFragAddr();
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
			case 0:
				return encryptFragment;
			case 1:
				return decryptFragment;
			case 2:
				return manageFragment;
			case 3:
				return addrFragment;
			default:
				return null;	
		}
	}

	@Override
	public int getCount() {
		return pageCount;
	}
}
