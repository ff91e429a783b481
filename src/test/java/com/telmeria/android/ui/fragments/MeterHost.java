package com.telmeria.android.ui.fragments;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import org.pelnevel.measurement.PRNGFixes;

/** Hosts the speed-test tab the way the app's tab pager does: MeterFragment_ in a Sherlock activity. */
public class MeterHost extends SherlockFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PRNGFixes.apply(); // as PhoneUsageActivity does
        FrameLayout frame = new FrameLayout(this);
        frame.setId(0x1234);
        setContentView(frame);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(0x1234, new MeterFragment_(), "meter").commit();
        }
    }

    MeterFragment_ meter() {
        return (MeterFragment_) getSupportFragmentManager().findFragmentByTag("meter");
    }
}
