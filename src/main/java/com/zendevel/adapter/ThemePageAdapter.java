/*
 * Supplies a pager with two pages, each a new ThemePageFragment that receives its page index in
 * its arguments. getItemPosition returns POSITION_NONE, so the pager treats every page as changed
 * on each data-set change.
 */
package com.zendevel.adapter;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class ThemePageAdapter extends FragmentPagerAdapter {

	public ThemePageAdapter(FragmentManager fm) {
		super(fm);
	}

	// page count
	@Override
	public int getCount() {
		return 2;
	}

	// page fragment for the given position
	@Override
	public Fragment getItem(int position) {
		ThemePageFragment fragment = new ThemePageFragment();
		Bundle bundle = new Bundle();
		// Each fragment receives its position, 0 or 1, under the key "page".
		bundle.putInt("page", position);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void destroyItem(View view, int position, Object object) {

		Log.d("TEST", "remove");
		((ViewPager) view).removeView((View) object);
	}

	// POSITION_NONE: no fixed position, so pages are always recreated
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
