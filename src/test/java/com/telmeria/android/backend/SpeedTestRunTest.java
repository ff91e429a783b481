package com.telmeria.android.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.telmeria.android.ConfigException;
import com.telmeria.android.NetworkException;
import com.telmeria.android.Singletons;
import com.telmeria.android.model.Measurement;
import com.telmeria.android.model.backend.BackendOperator;
import com.telmeria.android.model.backend.BackendSpeedComparison;
import com.telmeria.android.model.db.MeasurementsController;
import com.telmeria.android.model.db.MeasurementsController_;
import com.telmeria.standin.BackendServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelnevel.measurement.PRNGFixes;
import org.pelnevel.standin.MeasurementServers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;

/** A speed test run through MeasurementController as MeasurementController2.create wires it. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestRunTest {

    private final MeasurementServers servers = new MeasurementServers();
    private final BackendServer backend = new BackendServer();
    private final List<String> events = new CopyOnWriteArrayList<String>();
    private volatile Measurement measurement;
    private volatile BackendSpeedComparison comparison;
    private volatile Exception error;
    private volatile boolean done;
    private Application app;

    private final MeasurementCallback callback = new MeasurementCallback() {
        public void onMeasurementComplete(Measurement m, BackendSpeedComparison c) {
            measurement = m;
            comparison = c;
            events.add("complete");
        }

        public void onPhaseChanged(int phase) {
            events.add("phase" + phase);
        }

        public void onBackendResult(int code, BackendSpeedComparison c) {
        }

        public void onError(Exception e) {
            error = e;
            events.add(Looper.myLooper() == Looper.getMainLooper() ? "error on UI thread" : "error off UI thread");
        }

        public void onCancelled() {
            events.add("cancelled");
        }
    };

    @Before
    public void setUp() throws Exception {
        System.setProperty("telmeria.server", "127.0.0.1");
        PRNGFixes.apply();
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setSimOperator("00101");
        phone.setNetworkOperator("00101");
        phone.setNetworkOperatorName("Test Network");
        phone.setSubscriberId("001010123456789");
        phone.setSimState(TelephonyManager.SIM_STATE_READY);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(60.17);
        fix.setLongitude(24.94);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("telmeria.server");
        Singletons.reset();
    }

    /** Starts a test the way MeterFragment does and runs the UI thread until it ends, the radio reporting signal meanwhile. */
    private MeasurementController run() throws Exception {
        MeasurementController controller = MeasurementController2.create(app);
        controller.setCallback(callback);
        int state = controller.checkState();
        events.add("state " + controller.startMeasurement(state == -2));
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        SignalStrength signal = SignalStrengthBuilder.newBuilder().build();
        for (long end = System.currentTimeMillis() + 90000; System.currentTimeMillis() < end && !events.contains("complete") && error == null; ) {
            try {
                phone.setSignalStrength(signal);
            } catch (RuntimeException e) {
                // a listener that cannot read this reading
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
        return controller;
    }

    @Test
    public void runsAgainstTheStandInsThenRanksAndStoresTheResult() throws Exception {
        servers.start();
        backend.start();
        backend.rows.add(new BackendServer.Row(60.171, 24.941, "Operator 244-91", "24491", "USA", 1000, 0));
        try {
            MeasurementController controller = run();

            // Wi-Fi is on, so the controller switches it off and waits for mobile data first
            assertEquals("state -2 phase1 phase2 phase3 complete", String.join(" ", events));
            assertFalse(controller.isRunning());
            // 2,000,000 bytes/s served = 15.6 Mbit/s in the library's 1024-based kbit
            assertEquals(15.6, measurement.getDownloadSpeed(), 1.5);
            assertEquals(15.6, measurement.getUploadSpeed(), 1.5);
            assertTrue(measurement.getLatency() >= 0);
            assertEquals("Test Network", measurement.getOperatorName());
            assertEquals(1, servers.reports.size());
            assertTrue(servers.reports.get(0).contains("\"tcpDownloadSamples\":[{"));

            List<BackendOperator> area = comparison.getAreaSpeedComparison();
            assertEquals(2, area.size());
            assertEquals("00101", area.get(0).getMccMnc());
            assertEquals(measurement.getDownloadSpeed(), area.get(0).getDownloadSpeedAvg(), 0.8);
            assertEquals("Operator 244-91", area.get(1).getName());

            Measurement stored = MeasurementsController_.getInstance_(app).getLatestUserMeasurement();
            assertEquals(measurement.getId(), stored.getId());
            BackendSpeedComparison kept = MeasurementsController.getBackendReply(app, stored.getTime());
            assertNotNull(kept);
            assertEquals(2, kept.getAreaSpeedComparison().size());
        } finally {
            servers.stop();
            backend.stop();
        }
    }

    @Test
    public void whenTheTicketServiceHangsUpTheErrorReachesTheUiThread() throws Exception {
        // the ticket service hangs up at once (its port is held here, so no other run's stand-in answers)
        final java.net.ServerSocket ticketPort = new java.net.ServerSocket();
        for (int attempt = 0; !ticketPort.isBound(); attempt++) {
            try {
                ticketPort.bind(new java.net.InetSocketAddress("127.0.0.1", MeasurementServers.TICKET_PORT));
            } catch (java.net.BindException e) {
                Thread.sleep(2000);
            }
        }
        new Thread() {
            public void run() {
                try {
                    while (true) {
                        ticketPort.accept().close();
                    }
                } catch (java.io.IOException e) {
                    // closed
                }
            }
        }.start();
        MeasurementController controller;
        try {
            controller = run();
        } finally {
            ticketPort.close();
        }

        assertTrue(error + " " + events, error instanceof ConfigException || error instanceof NetworkException);
        assertTrue(events.toString(), events.contains("error on UI thread"));
        assertFalse(controller.isRunning());
        assertEquals(null, measurement);
    }
}
