/*
 * Tests MeasurementsController with a local BackendServer. It checks that stored measurements come
 * back with ids, that the latest user measurement excludes results flagged as not the user's, and
 * that a fetched speed comparison is kept under the measurement's time only when that time is not
 * 0.
 */
package com.telmeria.android.model.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.telmeria.android.Singletons;
import com.telmeria.android.backend.BackendController;
import com.telmeria.android.model.LatLng;
import com.telmeria.android.model.Measurement;
import com.telmeria.standin.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeasurementsControllerTest {

    /**
     * A fresh server per test instance is started in setUp and stopped in tearDown.
     */
    private final BackendServer backend = new BackendServer();
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Singletons are dropped before the context is taken, so the controller and database are
        // built on this test's application.
        Singletons.reset();
        context = RuntimeEnvironment.getApplication();
        // Points the client at the loopback address, where the local server listens.
        System.setProperty("telmeria.server", "127.0.0.1");
        backend.start();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        System.clearProperty("telmeria.server");
        // Dropping the singletons again keeps this test's database out of later tests.
        Singletons.reset();
    }

    @Test
    public void storesResultsAndReadsBackTheLatestWithItsComparison() throws Exception {
        MeasurementsController store = MeasurementsController_.getInstance_(context);
        long now = System.currentTimeMillis();
        // This result is 5000 ms older than the next one, so it is not the latest.
        store.store(new Measurement(new LatLng(60.17, 24.94, 10, "gps"), 12.5, 2.5, now - 5000, "Older", true, 30, -80, 5));
        Measurement stored = store.store(new Measurement(new LatLng(60.18, 24.95, 10, "gps"), 20.0, 3.0, now, "Newest", true, 25, -70, 4));
        // a result without a location reads back without one
        assertNull(store.store(new Measurement(null, 99.0, 9.0, now + 5000, "Not the user's", false, 10, 0, 0)).getLocation());

        Measurement latest = store.getLatestUserMeasurement();
        // The latest result is the one stored with time now, not the later, unflagged one.
        assertEquals(stored.getId(), latest.getId());
        assertEquals("Newest", latest.getOperatorName());
        assertEquals(20.0, latest.getDownloadSpeed(), 1e-6);
        assertEquals(25, latest.getLatency());

        BackendController client = new BackendController(context);
        // The first fetch carries the measurement's time, and the second carries 0.
        client.fetchSpeedComparison(latest.getTime(), latest.getLocation(), "FIN", null, 0.0);
        client.fetchSpeedComparison(0L, latest.getLocation(), "FIN", null, 0.0);

        // the comparison fetched for the measurement is kept under its time
        assertEquals("FIN", MeasurementsController.getBackendReply(context, latest.getTime()).getCountryISO3());
        // a comparison fetched without a measurement is not kept
        assertNull(MeasurementsController.getBackendReply(context, 0L));
    }
}
