/*
 * Supplies the three fragments of a tabbed pager: the profile at index 0, a pull-to-refresh list
 * at index 1 and a contact list at index 2.
 */
package com.zenvovan.tabview;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cyvelin.chat.FragmentContactListCOPY;
import com.cyvelin.chat.FragmentProfile;

import eu.dorteto.pulltorefresh.sample.PullToRefreshListViewSampleActivity;

import java.util.ArrayList;

public class TabsPagerAdapter extends FragmentPagerAdapter {
	int profilecount;
	ArrayList<String> data = new ArrayList<String>();

	Fragment fragment = new Fragment();
	Context mcontext;
	Double strlat, strlong;

	public TabsPagerAdapter(FragmentManager fm, int profilecount) {
		super(fm);
		this.profilecount = profilecount;
	}

	@Override
	public Fragment getItem(int index) {
		// A new fragment is built on each call; for any other index, the last fragment built is
		// returned, or an empty Fragment if none was built.
		switch (index) {
		case 0:
			fragment = new FragmentProfile();
			break;
		case 1:
			fragment = new PullToRefreshListViewSampleActivity();
			break;
		case 2:
			fragment = new FragmentContactListCOPY();
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		// get item count - equal to number of tabs
		return 3;
	}

}
