package com.veltavo.phoneusage.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.veltavo.phoneusage.R;

/**
 * Activity showing fragments in a ViewPager, with matching tabs in the
 * Action Bar.
 * 
 * Create new tabs using the addTab(iconRes, fragmentClass, Bundle) method.
 */
public abstract class TabbedActivity extends SherlockFragmentActivity {

	/** ViewPager which handles the pages. */
	private ViewPager		pager;

	/** TabsAdapter which handles the tabs. */
	private TabsAdapter		tabsAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The pager and adapter are built before super.onCreate, and the adapter switches the
		// action bar to tab mode. The fixed pager id lets FragmentPagerAdapter name its fragments
		// and find them again after a restore.
		pager = new ViewPager(this);
		tabsAdapter = new TabsAdapter(this, pager);
		pager.setAdapter(tabsAdapter);
		pager.setOnPageChangeListener(tabsAdapter);
		pager.setId(R.id.pager);

		super.onCreate(savedInstanceState);

		setContentView(pager);
	}
	

	/**
	 * Valid only after onCreate, which creates tabsAdapter.
	 */
	protected void addTab(int iconRes, Class<? extends Fragment> clazz, Bundle args) {
		tabsAdapter.addTab(iconRes, clazz, args);
	}
}
