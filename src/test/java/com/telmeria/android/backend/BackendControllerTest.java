package com.telmeria.android.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.telmeria.android.model.backend.ActionStatus;
import com.telmeria.android.model.backend.BackendException;
import com.telmeria.android.model.backend.BackendSpeedComparison;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackendControllerTest {

    @Test
    public void aStatusOtherThanOkIsThrownAsBackendException() throws Exception {
        BackendSpeedComparison ok = BackendController.read("{\"actionStatus\":\"OK\",\"requestToken\":\"t\",\"countryISO3\":\"FIN\",\"unknown\":1}", BackendSpeedComparison.class);
        assertEquals("FIN", ok.getCountryISO3());
        try {
            BackendController.read("{\"actionStatus\":\"ERROR_NO_CONFIG_FOUND\",\"requestToken\":\"t\"}", BackendSpeedComparison.class);
            fail();
        } catch (BackendException e) {
            assertEquals(ActionStatus.ERROR_NO_CONFIG_FOUND, e.getBackendError());
        }
    }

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
