/*
 * Robolectric tests of MeterFragment hosted in MeterHost. They cover the start state, the meter's
 * drawing in the download phase, and the dialogs for no connection, for Wi-Fi that cannot be
 * switched and for both location providers off. They also cover the monitor button, which promotes
 * another app until that app is installed and then launches it. Process-wide singletons and deals
 * are cleared before each test, so no state carries over between tests.
 */
package com.telmeria.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.telmeria.android.Singletons;
import com.telmeria.android.backend.DealsRepository;
import com.telmeria.android.resources.Id;
import com.telmeria.android.resources.Strings;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SignalStrengthBuilder;

@RunWith(RobolectricTestRunner.class)
public class MeterFragmentTest {

    Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Singletons.reset();
        // Runs after the singleton reset, so the deals repository fetched here is the one the
        // fragment will use.
        noDeals();
    }

    /** Deals are process-wide: start each test without them. */
    static void noDeals() throws Exception {
        // deals is a private field, so it is replaced through reflection with an empty list.
        Field deals = DealsRepository.class.getDeclaredField("deals");
        deals.setAccessible(true);
        deals.set(DealsRepository.getInstance(), java.util.Collections.emptyList());
    }

    /** Runs the UI thread until done, the phone's radio reporting its signal meanwhile. */
    static void waitFor(Callable<Boolean> done, long ms) throws Exception {
        // The deadline is absolute, so time spent in idle() and sleep() counts toward the limit.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            // A signal-strength report is pushed each round, so code that waits on the radio keeps
            // getting readings.
            shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                    .setSignalStrength(SignalStrengthBuilder.newBuilder().build());
            // Runs every task queued on the main looper before done is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            // Fails once the deadline has passed without done becoming true.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The pause gives worker threads time to queue more main-looper work.
            Thread.sleep(20);
        }
    }

    MeterHost open() {
        // setup() drives the activity through create, start and resume, so the fragment's views
        // exist.
        return Robolectric.buildActivity(MeterHost.class).setup().get();
    }

    static DialogFragment dialog(MeterHost host) {
        // The fragment shows its dialogs under the tag "DIALOG", and this returns null when none
        // is showing.
        return (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("DIALOG");
    }

    static String message(DialogFragment d) {
        // Reads the text view that AlertDialog uses for its message.
        return ((TextView) d.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void opensInStartState() {
        MeterFragment_ f = open().meter();
        assertEquals(View.VISIBLE, f.startButton.getVisibility());
        assertTrue(f.startButton.isEnabled());
        assertEquals(View.GONE, f.compareLayout.getVisibility());
    }

    /**
     * Native graphics mode makes drawing produce real pixels, which the alpha checks below depend
     * on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDownloadPhaseDrawsTheScaleAroundTheMeter() throws Exception {
        MeterFragment_ f = open().meter();
        f.onPhaseChanged(1); // before any frame of the measuring states
        shadowOf(Looper.getMainLooper()).idle();
        View m = f.meterView;
        // An ARGB_8888 bitmap the size of the meter keeps the per-pixel alpha needed below.
        Bitmap frame = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        m.draw(new Canvas(frame));
        // the scale lies inside the meter's ring: nothing is drawn along the view's top edge
        for (int x = 0; x < frame.getWidth(); x++) {
            // Row 1 rather than row 0 is sampled, and every pixel in it must be fully transparent.
            assertEquals("x " + x, 0, Color.alpha(frame.getPixel(x, 1)));
        }
    }

    @Test
    public void withoutConnectionTheTurnOnInternetDialogShows() {
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MeterHost host = open();
        host.findViewById(Id.start).performClick();
        // The dialog is shown through queued work, so the looper is drained first.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(Strings.dialog_message_turn_on_internet), message(dialog(host)));
    }

    @Test
    public void aWifiThatCannotBeSwitchedGivesTheWifiControllerError() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // Wi-Fi is on but cannot be switched, so the app's attempt to change it fails.
        shadowOf(wifi).setWifiModifiable(false);
        final MeterHost host = open();
        host.findViewById(Id.start).performClick();
        // The error dialog appears only after asynchronous work, hence the polling with a 5000 ms
        // limit.
        waitFor(() -> dialog(host) != null, 5000);
        assertEquals(app.getString(Strings.wifi_controller_error_msg), message(dialog(host)));
        // The failed switch must leave Wi-Fi as it was, and the start button must be offered
        // again.
        assertTrue(wifi.isWifiEnabled());
        assertEquals(View.VISIBLE, host.meter().startButton.getVisibility());
    }

    @Test
    public void withBothLocationProvidersOffTheLocationDialogOpensTheSettings() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Both providers are off, which is the case that shows the location dialog.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MeterHost host = open();
        // Making the fragment visible to the user triggers the location check.
        host.meter().setUserVisibleHint(true);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(Strings.dialog_message_turn_on_location), shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button must open the system location source settings.
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(host).getNextStartedActivity().getAction());
    }

    @Test
    public void monitorButtonPromotesOrLaunchesTheSpeedTestApp() {
        MeterHost host = open();
        // With the other app not installed, the button shows the promo dialog fragment.
        host.findViewById(Id.startMonitorButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment promo = dialog(host);
        assertTrue(promo instanceof ExtLaunchTelmeRiaDialogFragment);
        promo.getDialog().findViewById(Id.launchTelmeRia).performClick();
        // The launch button in the promo opens the app's store listing.
        assertEquals("market://details?id=com.telmeria.android", shadowOf(host).getNextStartedActivity().getDataString());

        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "com.telmeria.android";
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = pkg.packageName;
        // Installs a package with the app's name in the shadow package manager.
        shadowOf(app.getPackageManager()).installPackage(pkg);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg.packageName);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg.packageName;
        ri.activityInfo.name = "com.telmeria.android.Main";
        // Registers a launcher activity for that package, so its main launcher intent resolves.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, ri);
        host.findViewById(Id.startMonitorButton).performClick();
        // Once the app is installed, the same button starts an activity in that package instead of
        // showing the promo.
        assertEquals(pkg.packageName, shadowOf(host).getNextStartedActivity().getComponent().getPackageName());
    }
}
