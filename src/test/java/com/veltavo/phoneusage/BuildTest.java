package com.veltavo.phoneusage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    @Test
    public void appNameResolves() {
        assertEquals("Phone Usage", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
