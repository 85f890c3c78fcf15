/*
 * Pager adapter that serves a fixed list of fragments by position, with optional tab titles. The
 * page count and the page for a position both come from the inherited fragmentList. Titles are
 * looked up by the same index, so the titles list must line up with the fragments.
 */
package com.im.chat.chathistorycontent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zenlenix.customAdapter.CustomPagerAdapter;

import java.util.List;

public class MediaPagerAdapter extends CustomPagerAdapter {
	/**
	 * Delegates to the two-argument constructor first, so the fragments are stored before the
	 * titles are attached.
	 */
	public MediaPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> pageTitles) {
		this(fm, fragments);
		this.pageTitles = pageTitles;
	}
	
	public MediaPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm, fragments);
	}
	
	@Override
	public int getCount() {
		return fragmentList.size();
	}
	
	private List<String> pageTitles;
	
	@Nullable
	@Override
	public CharSequence getPageTitle(int position) {
		// With the two-argument constructor pageTitles is null, so no title is returned.
		return pageTitles == null ? null : pageTitles.get(position);
	}
	
	@Override
	public Fragment getItem(int i) {
		return fragmentList.get(i);
	}
}
