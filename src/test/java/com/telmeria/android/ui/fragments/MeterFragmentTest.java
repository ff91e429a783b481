package com.telmeria.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeterFragmentTest {

    @Test
    public void opensInStartState() {
        MeterHost host = Robolectric.buildActivity(MeterHost.class).setup().get();
        MeterFragment_ f = host.meter();
        assertEquals(View.VISIBLE, f.startButton.getVisibility());
        assertTrue(f.startButton.isEnabled());
        assertEquals(View.GONE, f.compareLayout.getVisibility());
    }
}
