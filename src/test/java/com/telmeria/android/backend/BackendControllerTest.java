package com.telmeria.android.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.telmeria.android.model.backend.BackendException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackendControllerTest {

    @Test
    public void anUnreachableBackendIsABackendException() {
        System.setProperty("telmeria.server", "127.0.0.1");
        try {
            new BackendController(RuntimeEnvironment.getApplication()).fetchSpeedComparison(1L, null, "FIN", null, 0.0);
            fail();
        } catch (BackendException e) {
            assertEquals(null, e.getBackendError());
        } finally {
            System.clearProperty("telmeria.server");
        }
    }

    @Test
    public void resetStartsTheLiveSpeedFromTheNewRunsSamplesOnly() {
        ProgressTracker tracker = new ProgressTracker();
        tracker.onDownloadSample(0, 90000);
        tracker.onDownloadSample(50, 90000);
        tracker.reset();
        tracker.onDownloadSample(0, 10000);
        tracker.onDownloadSample(50, 10000);
        assertEquals(10.0f, tracker.downloadSpeed, 1e-6f);
    }
}
