package com.telmeria.android.ui.fragments;

import static com.telmeria.android.ui.fragments.MeterFragmentTest.dialog;
import static com.telmeria.android.ui.fragments.MeterFragmentTest.message;
import static com.telmeria.android.ui.fragments.MeterFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmeria.android.model.Measurement;
import com.telmeria.android.model.db.MeasurementsController;
import com.telmeria.android.model.db.MeasurementsController_;
import com.telmeria.android.resources.Id;
import com.telmeria.android.resources.Strings;
import com.telmeria.standin.BackendServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelnevel.standin.MeasurementServers;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The speed-test tab against the stand-in measurement servers and backend. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestRunTest {

    static final double LAT = 60.17, LON = 24.94;
    Context app;
    MeasurementServers servers;
    BackendServer backend;

    @Before
    public void setUp() throws Exception {
        new MeterFragmentTest().setUp();
        app = org.robolectric.RuntimeEnvironment.getApplication();
        System.setProperty("telmeria.server", "127.0.0.1");
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperator("24491");
        shadowOf(tm).setSimOperator("24491");
        shadowOf(tm).setNetworkCountryIso("fi");
        shadowOf(tm).setSimCountryIso("fi");
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(LAT);
        here.setLongitude(LON);
        here.setAccuracy(50);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        backend = new BackendServer();
        startWhenFree(backend::start, backend::stop);
        // results posted before: one faster and one slower operator nearby, one elsewhere in the country
        backend.rows.add(new BackendServer.Row(LAT, LON, "Fast Op", "24412", "FIN", 6000));
        backend.rows.add(new BackendServer.Row(LAT, LON, "Slow Op", "24421", "FIN", 250));
        backend.rows.add(new BackendServer.Row(65.0, 25.5, "North Op", "24414", "FIN", 3000));
    }

    interface Start {
        void start() throws Exception;
    }

    /** The stand-ins' ports are fixed: wait while another test run on this machine holds them. */
    static void startWhenFree(Start start, Runnable stop) throws Exception {
        for (int i = 0; ; i++) {
            try {
                start.start();
                return;
            } catch (java.net.BindException e) {
                try {
                    stop.run();
                } catch (RuntimeException ignored) {
                    // parts not started
                }
                if (i == 120) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    @After
    public void tearDown() {
        backend.stop();
        if (servers != null) {
            servers.stop();
        }
        System.clearProperty("telmeria.server");
    }

    /** The list from the backend, fastest first, with the own row at its rank (the own posted result may be listed too). */
    static void assertRanked(MeterFragment f) {
        List<String> names = rows(f);
        int own = names.indexOf("own");
        assertEquals(names.toString(), "Fast Op", names.get(0));
        assertEquals(names.toString(), "Slow Op", names.get(names.size() - 1));
        ViewGroup list = f.resultsContainer;
        float ownSpeed = speed(list.getChildAt(own));
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue(names + " own at " + own, i < own ? speed(list.getChildAt(i)) >= ownSpeed : speed(list.getChildAt(i)) <= ownSpeed);
        }
    }

    static float speed(View row) {
        return Float.parseFloat(((TextView) row.findViewById(Id.speed)).getText().toString());
    }

    static List<String> rows(MeterFragment f) {
        List<String> out = new ArrayList<String>();
        ViewGroup list = f.resultsContainer;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView op = (TextView) list.getChildAt(i).findViewById(Id.operator);
            out.add(op == null ? "own" : op.getText().toString());
        }
        return out;
    }

    /** Clicks Start (or Retest) and waits for the result; returns the meter texts seen meanwhile. */
    static Set<String> run(final MeterHost host, int button) throws Exception {
        final MeterFragment_ f = host.meter();
        final Set<String> phases = new HashSet<String>();
        host.findViewById(button).performClick();
        waitFor(() -> {
            if (f.progressLayout.getVisibility() == View.VISIBLE) {
                phases.add(f.stateText.getText().toString());
            }
            return f.compareLayout.getVisibility() == View.VISIBLE && !f.measurementRunner.isRunning();
        }, 60000);
        return phases;
    }

    @Test
    public void aTestRunsShowsItsRankingIsStoredAndShownAgain() throws Exception {
        servers = new MeasurementServers();
        startWhenFree(servers::start, servers::stop);
        ActivityController<MeterHost> controller = Robolectric.buildActivity(MeterHost.class).setup();
        MeterFragment_ f = controller.get().meter();
        Set<String> phases = run(controller.get(), Id.start);
        assertTrue(phases.toString(), phases.contains(app.getString(Strings.measureDownloadText).toUpperCase()));
        assertTrue(phases.toString(), phases.contains(app.getString(Strings.measureUploadText).toUpperCase()));

        Measurement m = f.lastMeasurement;
        // the stand-in paces 2,000,000 bytes/s = 16 Mbit/s
        assertTrue("download " + m.getDownloadSpeed(), m.getDownloadSpeed() > 8 && m.getDownloadSpeed() < 20);
        assertRanked(f);
        assertEquals(View.GONE, f.progressLayout.getVisibility());

        Measurement stored = MeasurementsController_.getInstance_(app).getLatestUserMeasurement();
        assertEquals(m.getTime(), stored.getTime());
        assertNotNull(MeasurementsController.getBackendReply(app, stored.getTime()));

        // the tab re-created within 600 minutes shows the stored result and its list again
        controller.recreate();
        f = controller.get().meter();
        assertEquals(View.VISIBLE, f.compareLayout.getVisibility());
        assertEquals(m.getTime(), f.lastMeasurement.getTime());
        assertRanked(f);

        // retest runs a new test from a clean state
        run(controller.get(), Id.restart_button);
        assertTrue(f.lastMeasurement.getTime() > m.getTime());
        assertRanked(f);
    }

    @Test
    public void withTheServersDownTheErrorDialogShowsAndTheMeterResets() throws Exception {
        // the library blames the server only when a public site answers: point its probe here
        Field sites = Class.forName("org.pelnevel.measurement.ErrorChecker").getDeclaredField("publicSites");
        sites.setAccessible(true);
        Object publicSites = sites.get(null);
        sites.set(null, new String[] {"127.0.0.1"});
        ServerSocket web = new ServerSocket(80, 5, InetAddress.getByName("127.0.0.1"));
        try {
            serversDown();
        } finally {
            web.close();
            sites.set(null, publicSites);
        }
    }

    void serversDown() throws Exception {
        final MeterHost host = Robolectric.buildActivity(MeterHost.class).setup().get();
        host.findViewById(Id.start).performClick();
        waitFor(() -> dialog(host) != null && !host.meter().measurementRunner.isRunning(), 60000);
        assertEquals(app.getString(Strings.measurement_error_server), message(dialog(host)));
        MeterFragment_ f = host.meter();
        assertEquals(View.VISIBLE, f.startButton.getVisibility());
        assertTrue(f.startButton.isEnabled());
        assertEquals(View.GONE, f.progressLayout.getVisibility());
    }
}
