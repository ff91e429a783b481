package com.veltavo.phoneusage.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps action bar tabs and pager pages in step: tab i, tabs.get(i) and page i always match,
 * because addTab appends to both.
 */
class TabsAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener, ActionBar.TabListener {

	/** The activity's Action Bar. */
	private final ActionBar								actionBar;

	/** List of the tab details. */
	private List<TabInfo>								tabs		= new ArrayList<TabInfo>();

	/** The activity instance. */
	private final SherlockFragmentActivity	activity;

	/** Pager instance. */
	private final ViewPager								viewPager;

	/**
	 * Constructor used to create the Tabs Adapter instance.
	 * 
	 * @param activity
	 *            the activity.
	 * @param viewPager
	 *            the view pager.
	 */
	public TabsAdapter(final SherlockFragmentActivity activity, final ViewPager viewPager) {
		super(activity.getSupportFragmentManager());
		this.activity = activity;
		this.actionBar = activity.getSupportActionBar();
		this.viewPager = viewPager;
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	}

	/**
	 * Add new tab to the action bar.
	 * 
	 * @param icon
	 *            the tab icon resource.
	 * @param clss
	 *            the "UI" to visualize in host.
	 * @param args
	 *            the arguments.
	 */
	public void addTab(int icon, final Class<? extends Fragment> clss, final Bundle args) {
		// The tab's TabInfo tag is how onTabSelected finds the page index, by identity.
		final TabInfo info = new TabInfo(clss, args);
		final ActionBar.Tab tab = actionBar.newTab();
		tab.setTabListener(this);
		tab.setTag(info);
		tab.setIcon(icon);
		// add instances
		tabs.add(info);
		actionBar.addTab(tab);
		// Notifies the pager so it picks up the new count.
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(final int position) {
		final TabInfo info = tabs.get(position);
		// Builds a new fragment on each call. FragmentPagerAdapter calls this only when the
		// fragment manager holds no fragment for that position.
		return Fragment.instantiate(activity, info.clazz.getName(), info.args);
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// do nothing at the moment;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// do nothing at the moment;
	}

	@Override
	public void onPageSelected(int position) {
		// A swipe selects the matching tab, which triggers onTabSelected for that same index.
		actionBar.setSelectedNavigationItem(position);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		TabInfo tag = (TabInfo) tab.getTag();
		for (int i = 0; i < tabs.size(); i++) {
			// Matches by identity. Each selection, whether from a tap or a swipe, also passes the
			// fragment class name to the tracker as a view.
			if (tabs.get(i) == tag) {
				viewPager.setCurrentItem(i);
				EasyTracker.getTracker().sendView(tag.clazz.getName());
			}
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// do nothing at the moment
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// do nothing at the moment
	}
}
