/*
 * Uses one ViewPager as the whole content view, with a TabsAdapter as both its adapter and page
 * change listener. Subclasses call addTab only after onCreate has created the adapter.
 */
package com.veltavo.phoneusage.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.veltavo.phoneusage.R;

public abstract class TabSwipeActivity extends SherlockFragmentActivity {

	private TabsAdapter adapter;
	private ViewPager pager;

	protected void addTab(int section, Class clazz, Bundle extras) {
		adapter.addTab(section, clazz, extras);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		pager = new ViewPager(this);
	    adapter = new TabsAdapter(this, pager);
	    pager.setAdapter(adapter);
	    pager.setOnPageChangeListener(adapter);
	    pager.setId(R.id.tab_view_pager);		
		super.onCreate(savedInstanceState);
		setContentView(pager);
	}
}
