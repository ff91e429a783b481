/*
 * Drives the speed-test tab end to end under Robolectric. setUp fakes the phone's operator,
 * battery, Wi-Fi and location through playPhone, starts local measurement servers and a backend,
 * and seeds the backend with posted result rows; tearDown stops both and restores the locale and
 * the server property. Each test builds a MeterHost, acts through click, run or row, waits with
 * waitFor, and reads the meter's views with rows, speed and assertRanked. Deal tests set the
 * backend's deals to DEALS and await the forms it receives through subscription, whose count grows
 * across a test.
 */
package com.telmeria.android.ui.fragments;

import static com.telmeria.android.ui.fragments.MeterFragmentTest.dialog;
import static com.telmeria.android.ui.fragments.MeterFragmentTest.message;
import static com.telmeria.android.ui.fragments.MeterFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ImageView;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmeria.android.backend.DealsRepository;
import com.telmeria.android.backend.SubscriptionSender;
import com.telmeria.android.model.Measurement;
import com.telmeria.android.model.backend.BackendOperator;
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
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelnevel.standin.MeasurementServers;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The speed-test tab against the stand-in measurement servers and backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SpeedTestRunTest {

    /**
     * The phone's last known location in playPhone and the three nearby seeded rows share these
     * coordinates; the row placed elsewhere is left out of the area list but shown in the country
     * list.
     */
    static final double LAT = 60.17, LON = 24.94;
    Context app;
    final java.util.Locale locale = java.util.Locale.getDefault();
    MeasurementServers servers;
    BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // Called first, before the app context is fetched and the servers start.
        com.telmeria.android.Singletons.reset();
        MeterFragmentTest.noDeals();
        app = org.robolectric.RuntimeEnvironment.getApplication();
        // Set before any activity is built and cleared in tearDown, so it holds only while a test
        // runs.
        System.setProperty("telmeria.server", "127.0.0.1");
        // The own operator code 24491 recurs: ownCount looks it up in the ranking, My Op in DEALS
        // carries it, and the web deal URL must include it.
        playPhone(app, "24491");
        // measurement servers first, then the backend: other runs on this machine take them in this order
        servers = new MeasurementServers();
        servers.start();
        backend = new BackendServer();
        backend.start();
        // results posted before: one faster and one slower operator nearby, one elsewhere in the country
        backend.rows.add(new BackendServer.Row(LAT, LON, "Fast Op", "24412", "FIN", 6000, 3000));
        backend.rows.add(new BackendServer.Row(LAT, LON, "Fast Op", "24412", "FIN", 1000, 500));
        backend.rows.add(new BackendServer.Row(LAT, LON, "Slow Op", "24421", "FIN", 250, 100));
        backend.rows.add(new BackendServer.Row(65.0, 25.5, "North Op", "24414", "FIN", 3000, 1500));
    }

    /**
     * Idling the main looper after the click lets the handlers and fragment transactions it posted
     * run, so the next assertion sees their result.
     */
    void click(MeterHost host, int id) {
        host.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void compareModesReRenderTheLastResultAndTheResultIsShared() throws Exception {
        // Set before the activity is built; the share step at the end reads the picture back as a
        // JPEG file from the sent stream's path.
        shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        MeterHost host = Robolectric.buildActivity(MeterHost.class).setup().get();
        MeterFragment_ f = host.meter();
        // Returns once the comparison list shows and the runner has stopped.
        run(host, Id.start);
        // The area list is what shows first, so the row at other coordinates is missing.
        assertFalse(rows(f).contains("North Op"));

        // The sort menu shows the side panel; the later data, compare and direction choices are
        // clicked without reopening it.
        click(host, Id.sortDataMenuMeterFragment);
        assertEquals(View.VISIBLE, f.sidePanel.getVisibility());
        click(host, Id.meterInnerDataCountry);
        assertTrue(rows(f).contains("North Op"));
        // Both sides are upper-cased so the check does not depend on how the title's case is
        // rendered.
        assertEquals(app.getString(Strings.operator_list_title_country_top).toUpperCase(), f.listTitleText.getText().toString().toUpperCase());
        click(host, Id.meterInnerDataArea);
        assertFalse(rows(f).contains("North Op"));

        // Fast Op: top 48, average 28 Mbit/s; in average mode an average row joins the list
        assertEquals(48.0f, speed(f.resultsContainer.getChildAt(0)), 0.01f);
        click(host, Id.meterInnerCompareAvg);
        assertEquals(28.0f, speed(f.resultsContainer.getChildAt(0)), 0.01f);
        // The average row's label is compared upper-cased, like the title.
        assertTrue(rows(f).contains(app.getString(Strings.operator_list_average).toUpperCase()));
        assertRanked(f);
        // Back to top mode before switching direction, so the next check sees Fast Op's top upload
        // rather than its average.
        click(host, Id.meterInnerCompareTop);

        // uploading, Fast Op's top upload 24 Mbit/s leads, the own upload next
        click(host, Id.meterInnerDirectionUp);
        assertEquals(24.0f, speed(f.resultsContainer.getChildAt(0)), 0.01f);
        // The own upload is row 1; its shown text is compared with the measurement's upload within
        // 0.05, so a rounded display still passes.
        assertEquals((float) f.lastMeasurement.getUploadSpeed(), speed(f.resultsContainer.getChildAt(1)), 0.05f);
        click(host, Id.meterInnerDirectionDown);
        // After returning to download the ranking must hold again.
        assertRanked(f);

        assertEquals(View.VISIBLE, f.tableLayout.getVisibility());
        click(host, Id.shareInnerMenu);
        // The share click starts a chooser that wraps the send intent checked below.
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        assertEquals(app.getString(Strings.share_intent_extra_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getString(Strings.share_intent_extra_hastags_end)));
        // The stream extra's Uri path is opened as a plain file.
        java.io.File jpeg = new java.io.File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        byte[] head = java.util.Arrays.copyOf(java.nio.file.Files.readAllBytes(jpeg.toPath()), 2);
        // Bytes are signed, so each is masked with 0xFF before combining: 0xFF and 0xD8 give (0xFF
        // << 8) | 0xD8 = 0xFFD8, the JPEG start-of-image marker.
        assertEquals(0xFFD8, ((head[0] & 0xFF) << 8) | (head[1] & 0xFF));
    }

    /**
     * Compare-only fetches the list without a measurement; with the backend stopped the meter
     * falls back to its start state.
     */
    @Test
    public void comparisonWithoutATestShowsTheAreaOrCountryListAndEndsOnError() throws Exception {
        java.util.Locale.setDefault(new java.util.Locale("fi", "FI")); // the country list is the phone's locale's
        // Final so the lambdas passed to waitFor can read them.
        final MeterHost host = Robolectric.buildActivity(MeterHost.class).setup().get();
        final MeterFragment_ f = host.meter();
        click(host, Id.getCompareOnly);
        // Polls until the list shows, for at most 20000 ms.
        waitFor(() -> f.compareLayout.getVisibility() == View.VISIBLE, 20000);
        // Fast Op's two rows show as one entry and North Op, placed elsewhere, is absent from the
        // area list.
        assertEquals("[Fast Op, Slow Op]", rows(f).toString());
        // row 2 has no deals: the generic dialog opens without a measurement, with no picture
        row(f, "Slow Op").performClick();
        // opened idles the looper and returns the fragment tagged OpDealsDialog, the tag every
        // deal dialog here is found by.
        assertNull(((ImageView) opened(host).getDialog().findViewById(Id.opDeals_image)).getDrawable());
        click(host, Id.getCountryCompareOnly);
        // North Op is awaited as well, since the area list is already visible and visibility alone
        // would end the wait at once.
        waitFor(() -> f.compareLayout.getVisibility() == View.VISIBLE && rows(f).contains("North Op"), 20000);
        assertEquals("[Fast Op, North Op, Slow Op]", rows(f).toString());

        // With the backend down the compare request fails, leaving an enabled Start and no list.
        backend.stop();
        click(host, Id.getCompareOnly);
        waitFor(() -> f.startButton.getVisibility() == View.VISIBLE && f.startButton.isEnabled(), 20000);
        assertEquals(View.GONE, f.compareLayout.getVisibility());
        // Started again so tearDown stops a running backend.
        backend.start();
    }

    /**
     * Four brands keyed by operator code; the promo type decides the dialog a row opens: 0 the
     * vanilla e-mail dialog, 1 a web page from weblink, 2 the custom form with its cbuttons. My
     * Op, on the phone's own code, has target 1 and appears as the upgrade title in the deals
     * list; Plain Op, added in the deals tests, has no entry and gets the generic dialog.
     */
    static final String DEALS = "[{brand:'Fast Op',operators:[{name:'Fast Op',mccmnc:'24412'}],isvirtual:false,homeurl:'http://fast.example/',"
            + "promodata:[{target:0,type:0,title:'Fast deal',text:'Double speed'}]},"
            + "{brand:'Slow Op',operators:[{name:'Slow Op',mccmnc:'24421'}],isvirtual:false,homeurl:'http://slow.example/',"
            + "promodata:[{target:0,type:1,weblink:'http://127.0.0.1:18080/deal'}]},"
            + "{brand:'North Op',operators:[{name:'North Op',mccmnc:'24414'}],isvirtual:false,homeurl:'http://north.example/',"
            + "promodata:[{target:0,type:2,title:'North deal',inputs:5,webshop:true,cbuttons:[{text:'Coverage',url:'http://north.example/map'}]}]},"
            + "{brand:'My Op',operators:[{name:'My Op',mccmnc:'24491'}],isvirtual:false,homeurl:'http://my.example/',"
            + "promodata:[{target:1,type:0,title:'Upgrade now'}]}]";

    /**
     * The row is found by its label's index; an unlisted operator gives index -1, getChildAt
     * returns null and the caller's click fails.
     */
    View row(MeterFragment f, String operator) {
        return f.resultsContainer.getChildAt(rows(f).indexOf(operator));
    }

    /**
     * Idles first so the dialog's fragment transaction commits before the lookup.
     */
    DialogFragment opened(MeterHost host) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("OpDealsDialog");
    }

    static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    /**
     * Counts run across the whole test: the n-th form sent is awaited with subscription(n) and
     * read as the list's last entry, index n - 1.
     */
    Map<String, String> subscription(int count) throws Exception {
        waitFor(() -> backend.subscriptions.size() == count, 10000);
        return backend.subscriptions.get(count - 1);
    }

    @Test
    public void dealsOpenTheirDialogsByPromoTypeAndFormsReachTheBackend() throws Exception {
        // Set before the activity is built; the wait for four deals below makes sure the
        // repository holds them before any row is clicked.
        backend.deals = DEALS;
        // Plain Op has posted results but no brand in DEALS.
        backend.rows.add(new BackendServer.Row(LAT, LON, "Plain Op", "24499", "FIN", 100, 50));
        final MeterHost host = Robolectric.buildActivity(MeterHost.class).setup().get();
        final MeterFragment_ f = host.meter();
        waitFor(() -> DealsRepository.getInstance().getDealCount() == 4, 10000);
        run(host, Id.start);

        // the deals button lists the other operators' deals under the own operator's upgrade
        assertEquals(View.VISIBLE, f.dealsButton.getVisibility());
        click(host, Id.dealsAvailable);
        AlertDialog list = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Three entries for the other brands; My Op's target-1 promo shows as the upgrade title
        // instead.
        assertEquals(3, list.getListView().getAdapter().getCount());
        assertEquals("My Op", ((TextView) list.findViewById(Id.upgradeTitle)).getText().toString());
        list.dismiss();

        // vanilla deal: an invalid e-mail is refused, a valid one is sent
        row(f, "Fast Op").performClick();
        DialogFragment vanilla = opened(host);
        assertTrue(vanilla instanceof OperatorVanillaDealsDialogFragment);
        // The malformed address must be refused with a toast; since subscription(1) later returns
        // the valid address, nothing was sent for this one.
        type(vanilla.getDialog(), Id.email, "not-an-address");
        vanilla.getDialog().findViewById(Id.opDeals_Button).performClick();
        assertEquals(app.getString(Strings.emailInvalidAddress), ShadowToast.getTextOfLatestToast());
        // The dialog is opened again before the valid address is typed.
        row(f, "Fast Op").performClick();
        vanilla = opened(host);
        type(vanilla.getDialog(), Id.email, "me@example.com");
        vanilla.getDialog().findViewById(Id.opDeals_Button).performClick();
        Map<String, String> sent = subscription(1);
        assertEquals("me@example.com", sent.get("email"));
        assertEquals("Fast Op", sent.get("brand"));

        // web deal: the page gets the device's details, its JavaScript bridge works off the UI thread
        row(f, "Slow Op").performClick();
        final OperatorWebDealDialogFragment web = (OperatorWebDealDialogFragment) opened(host);
        // The page loads the promo's weblink with the own operator code as its first query
        // parameter, more parameters following.
        assertTrue(shadowOf(web.webView).getLastLoadedUrl().startsWith("http://127.0.0.1:18080/deal?mccmnc=24491&"));
        final WebDealJsInterface bridge = (WebDealJsInterface) shadowOf(web.webView).getJavascriptInterface("TelmeRiaDeals");
        // The bridge method is called on a new thread and joined, as a page's JavaScript calls
        // arrive on a thread other than the main one.
        Thread js = new Thread(() -> bridge.subscribeMailTelForm("web@example.com", "0401234567", "from page"));
        js.start();
        js.join();
        sent = subscription(2);
        assertEquals("web@example.com", sent.get("email"));
        assertEquals("0401234567", sent.get("tel"));
        row(f, "Slow Op").performClick(); // the sent form closed the page
        // Reopening gives a new fragment, so the bridge is fetched again from its WebView.
        final WebDealJsInterface bridge2 = (WebDealJsInterface) shadowOf(((OperatorWebDealDialogFragment) opened(host)).webView)
                .getJavascriptInterface("TelmeRiaDeals");
        Thread js2 = new Thread(() -> bridge2.subscribe("Slow Op", "Unlimited"));
        js2.start();
        js2.join();
        // Idling after subscribe lets the request form show before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment form = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("CustomerRequestDialogFragment");
        type(form.getDialog(), Id.telnum, "0501234567");
        ((AlertDialog) form.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("0501234567", subscription(3).get("tel"));

        // operator without deals: the generic dialog asks for an offer
        row(f, "Plain Op").performClick();
        DialogFragment generic = opened(host);
        assertTrue(generic instanceof OperatorGenericDealsDialogFragment);
        type(generic.getDialog(), Id.email, "offer@example.com");
        generic.getDialog().findViewById(Id.opDeals_Button).performClick();
        sent = subscription(4);
        assertEquals("Plain Op", sent.get("brand"));
        // The generic dialog sends the type as the requestOffer constant in decimal text.
        assertEquals(String.valueOf(SubscriptionSender.requestOffer), sent.get("type"));

        // custom deal (country list): names and e-mail as the promo asks, and its own buttons
        click(host, Id.sortDataMenuMeterFragment);
        // In the country list North Op, placed elsewhere, has a row.
        click(host, Id.meterInnerDataCountry);
        row(f, "North Op").performClick();
        DialogFragment custom = opened(host);
        assertTrue(custom instanceof OperatorCustomDealsDialogFragment);
        Dialog d = custom.getDialog();
        // The telephone field is hidden for this promo, while e-mail and both names are filled.
        assertEquals(View.GONE, d.findViewById(Id.telnum).getVisibility());
        // The first custom button carries the text from the promo's cbuttons.
        assertEquals("Coverage", ((TextView) ((ViewGroup) d.findViewById(Id.custom_buttons)).getChildAt(0)).getText().toString());
        type(d, Id.email, "north@example.com");
        type(d, Id.first_name, "Anna");
        type(d, Id.last_name, "Virtanen");
        d.findViewById(Id.submit_button).performClick();
        sent = subscription(5);
        assertEquals("Anna", sent.get("firstName"));
        assertEquals("Virtanen", sent.get("lastName"));
        assertEquals("North Op", sent.get("brand"));
    }

    @Test
    public void linksWithoutAnAppAndDealDialogsReCreatedWithoutTheirDealsClose() throws Exception {
        backend.deals = DEALS;
        backend.rows.add(new BackendServer.Row(LAT, LON, "Plain Op", "24499", "FIN", 100, 50));
        java.util.Locale.setDefault(new java.util.Locale("fi", "FI")); // the country list is the phone's locale's
        ActivityController<MeterHost> controller = Robolectric.buildActivity(MeterHost.class).setup();
        final MeterHost host = controller.get();
        final MeterFragment_ f = host.meter();
        waitFor(() -> DealsRepository.getInstance().getDealCount() == 4, 10000);
        click(host, Id.getCountryCompareOnly);
        waitFor(() -> f.compareLayout.getVisibility() == View.VISIBLE && rows(f).contains("North Op"), 20000);

        // a link on the deal page or a deal's button that no app opens (tel: on a tablet) closes the deal
        shadowOf((android.app.Application) app).checkActivities(true);
        row(f, "Slow Op").performClick();
        OperatorWebDealDialogFragment web = (OperatorWebDealDialogFragment) opened(host);
        // Calls the page's WebViewClient directly, as if the page had navigated to the tel: link.
        shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, "tel:0401234567");
        row(f, "North Op").performClick();
        DialogFragment custom = opened(host);
        ((ViewGroup) custom.getDialog().findViewById(Id.custom_buttons)).getChildAt(0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Both dialogs are no longer added.
        assertFalse(web.isAdded());
        assertFalse(custom.isAdded());

        // vanilla, custom, generic and web deals and the web page's form, then the process is
        // killed (the form's static state goes) and the activity re-created: each dialog closes
        for (String operator : new String[] {"Fast Op", "North Op", "Plain Op", "Slow Op"}) {
            // Opens the four deal kinds in turn, ending with Slow Op's web page, whose bridge is
            // used below.
            row(f, operator).performClick();
        }
        final WebDealJsInterface bridge = (WebDealJsInterface) shadowOf(((OperatorWebDealDialogFragment) opened(host)).webView)
                .getJavascriptInterface("TelmeRiaDeals");
        Thread js = new Thread(() -> bridge.subscribe("Slow Op", "Unlimited"));
        js.start();
        js.join();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The form exists before the re-creation, so its absence afterwards comes from the
        // re-creation.
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag("CustomerRequestDialogFragment"));
        CustomerRequestDialogFragment.connectionStatus = null;
        // recreate builds a new activity; controller.get() is used from here on instead of host.
        controller.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("OpDealsDialog"));
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("CustomerRequestDialogFragment"));
        // The new meter shows Start.
        assertEquals(View.VISIBLE, controller.get().meter().startButton.getVisibility());
    }

    @Test
    public void withoutDealsTheDealsButtonOrdersThemOnce() throws Exception {
        // No DEALS is set on the backend in this test.
        ActivityController<MeterHost> controller = Robolectric.buildActivity(MeterHost.class).setup();
        MeterHost host = controller.get();
        click(host, Id.getCompareOnly);
        // controller.get() inside the lambda reads whichever activity is current.
        waitFor(() -> controller.get().meter().compareLayout.getVisibility() == View.VISIBLE, 20000);
        // Opens the dialog that the re-creation below must close.
        click(host, Id.dealsAvailable);
        // the process killed (the dialog's static state goes) and the activity re-created: it closes
        OrderDealsDialogFragment.sender = null;
        controller.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // No dialog is found in the new activity.
        assertNull(MeterFragmentTest.dialog(controller.get()));

        // The re-created activity replaces host; the old one would hold stale views.
        host = controller.get();
        final MeterFragment_ f = host.meter();
        click(host, Id.getCompareOnly);
        waitFor(() -> f.compareLayout.getVisibility() == View.VISIBLE, 20000);
        assertEquals(View.VISIBLE, f.dealsButton.getVisibility());
        click(host, Id.dealsAvailable);
        Dialog order = MeterFragmentTest.dialog(host).getDialog();
        type(order, Id.email, "deals@example.com");
        order.findViewById(Id.opDeals_Button).performClick();
        // The first form sent in this test.
        assertEquals("deals@example.com", subscription(1).get("email"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After the order is sent the button hides, so deals are ordered only once.
        assertEquals(View.GONE, f.dealsButton.getVisibility());
    }

    @Test
    public void withWifiOnWifiIsSwitchedOffForTheTestAndBackOnAfter() throws Exception {
        final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Enabled after playPhone turned Wi-Fi off in setUp.
        wifi.setWifiEnabled(true);
        final MeterHost host = Robolectric.buildActivity(MeterHost.class).setup().get();
        final MeterFragment_ f = host.meter();
        // A one-element array lets the lambda record state, as captured locals must be effectively
        // final.
        final boolean[] wasOff = {false};
        host.findViewById(Id.start).performClick();
        assertEquals(app.getString(Strings.dialog_message_turn_on_wifi), ShadowToast.getTextOfLatestToast());
        waitFor(() -> {
            // Stays true once Wi-Fi was seen off at any poll, even if it is back on by the end.
            wasOff[0] |= !wifi.isWifiEnabled();
            return f.compareLayout.getVisibility() == View.VISIBLE && !f.measurementRunner.isRunning();
        }, 60000);
        // Off at some poll during the run, and on again at the end.
        assertTrue(wasOff[0]);
        assertTrue(wifi.isWifiEnabled());
        assertRanked(f);
    }

    /**
     * The phone's part of a measurement, as a real phone has it: its operator with a subscriber ID,
     * a sticky battery status, Wi-Fi off and a last known network location here.
     */
    public static void playPhone(Context app, String operatorCode) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperator(operatorCode);
        shadowOf(tm).setSimOperator(operatorCode);
        shadowOf(tm).setNetworkCountryIso("fi");
        shadowOf(tm).setSimCountryIso("fi");
        shadowOf(tm).setNetworkOperatorName("My Op");
        // The subscriber ID is the operator code followed by ten digits, e.g. 244910123456789 for
        // 24491.
        shadowOf(tm).setSubscriberId(operatorCode + "0123456789");
        // Sticky, so a receiver registered later still gets it: level 80 of scale 100, i.e. 80
        // percent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // A network fix accurate to 50 m, stamped with the current time.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(LAT);
        here.setLongitude(LON);
        here.setAccuracy(50);
        here.setTime(System.currentTimeMillis());
        // Robolectric's shadow returns this fix from getLastKnownLocation for the network
        // provider.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    @After
    public void tearDown() {
        // The default locale is JVM-wide and two tests change it; restoring it keeps later tests
        // on the original.
        java.util.Locale.setDefault(locale);
        // Stopped in the reverse of setUp's start order, then the server property is cleared.
        backend.stop();
        servers.stop();
        System.clearProperty("telmeria.server");
    }

    /** The list from the backend, fastest first, with the own row at its rank (the own posted result may be listed too). */
    static void assertRanked(MeterFragment f) {
        List<String> names = rows(f);
        // The own row is the one rows names "own", lacking an operator label.
        int own = names.indexOf("own");
        // The list is printed as the failure message.
        assertEquals(names.toString(), "Fast Op", names.get(0));
        assertEquals(names.toString(), "Slow Op", names.get(names.size() - 1));
        ViewGroup list = f.resultsContainer;
        float ownSpeed = speed(list.getChildAt(own));
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows above own must be at least its speed and rows below at most, own comparing
            // equal to itself; e.g. [Fast Op 48, own 16, Slow Op 2] passes with own at 1.
            assertTrue(names + " own at " + own, i < own ? speed(list.getChildAt(i)) >= ownSpeed : speed(list.getChildAt(i)) <= ownSpeed);
        }
    }

    static float speed(View row) {
        // A row whose speed text is not a number throws NumberFormatException.
        return Float.parseFloat(((TextView) row.findViewById(Id.speed)).getText().toString());
    }

    static List<String> rows(MeterFragment f) {
        List<String> out = new ArrayList<String>();
        ViewGroup list = f.resultsContainer;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView op = (TextView) list.getChildAt(i).findViewById(Id.operator);
            // A row without an operator view, the own result, is named "own".
            out.add(op == null ? "own" : op.getText().toString());
        }
        return out;
    }

    /** Clicks Start (or Retest) and waits for the result; returns the meter texts seen meanwhile. */
    static Set<String> run(final MeterHost host, int button) throws Exception {
        final MeterFragment_ f = host.meter();
        // A set, so each distinct meter text is kept once however many polls see it.
        final Set<String> phases = new HashSet<String>();
        host.findViewById(button).performClick();
        waitFor(() -> {
            // Texts are gathered only while the progress layout is visible.
            if (f.progressLayout.getVisibility() == View.VISIBLE) {
                phases.add(f.stateText.getText().toString());
            }
            // Ends when the list shows and the runner is no longer running, within 60000 ms.
            return f.compareLayout.getVisibility() == View.VISIBLE && !f.measurementRunner.isRunning();
        }, 60000);
        return phases;
    }

    @Test
    public void aTestRunsShowsItsRankingIsStoredAndShownAgain() throws Exception {
        ActivityController<MeterHost> controller = Robolectric.buildActivity(MeterHost.class).setup();
        MeterFragment_ f = controller.get().meter();
        Set<String> phases = run(controller.get(), Id.start);
        // Both the download and the upload phases were seen, compared upper-cased.
        assertTrue(phases.toString(), phases.contains(app.getString(Strings.measureDownloadText).toUpperCase()));
        assertTrue(phases.toString(), phases.contains(app.getString(Strings.measureUploadText).toUpperCase()));

        Measurement m = f.lastMeasurement;
        // the stand-in paces 2,000,000 bytes/s = 16 Mbit/s
        assertTrue("download " + m.getDownloadSpeed(), m.getDownloadSpeed() > 8 && m.getDownloadSpeed() < 20);
        assertRanked(f);
        assertEquals(View.GONE, f.progressLayout.getVisibility());

        // The latest stored user measurement is the one just run, matched by time.
        Measurement stored = MeasurementsController_.getInstance_(app).getLatestUserMeasurement();
        assertEquals(m.getTime(), stored.getTime());
        // The backend's reply is stored under the measurement's time.
        assertNotNull(MeasurementsController.getBackendReply(app, stored.getTime()));

        // the tab re-created within 600 minutes shows the stored result and its list again
        controller.recreate();
        // f now refers to the re-created tab's fragment, which the retest below also uses.
        f = controller.get().meter();
        assertEquals(View.VISIBLE, f.compareLayout.getVisibility());
        assertEquals(m.getTime(), f.lastMeasurement.getTime());
        assertRanked(f);

        // retest runs a new test from a clean state
        run(controller.get(), Id.restart_button);
        // The retest's measurement is newer than the first.
        assertTrue(f.lastMeasurement.getTime() > m.getTime());
        assertRanked(f);
        // each result is posted: the own operator's count in the ranking grows by one
        assertEquals(ownCount(m) + 1, ownCount(f.lastMeasurement));
    }

    /**
     * Reads the stored reply for m's time and returns the download count of the area entry with
     * code 24491, or 0 if none has it.
     */
    int ownCount(Measurement m) {
        for (BackendOperator op : MeasurementsController.getBackendReply(app, m.getTime()).getAreaSpeedComparison()) {
            if (op.getMccMnc().equals("24491")) {
                return op.getDownloadSpeedCount();
            }
        }
        return 0;
    }

    @Test
    public void withTheServersDownTheErrorDialogShowsAndTheMeterResets() throws Exception {
        // the library blames the server only when a public site answers: point its probe here
        Field sites = Class.forName("org.pelnevel.measurement.ErrorChecker").getDeclaredField("publicSites");
        sites.setAccessible(true);
        // Kept so the finally block can put it back.
        Object publicSites = sites.get(null);
        sites.set(null, new String[] {"127.0.0.1"});
        ServerSocket web = new ServerSocket(80, 5, InetAddress.getByName("127.0.0.1"));
        // The finally block closes the socket and restores the sites even when serversDown fails.
        try {
            serversDown();
        } finally {
            web.close();
            sites.set(null, publicSites);
        }
    }

    void serversDown() throws Exception {
        // Only the measurement servers stop; the backend stays up.
        servers.stop();
        final MeterHost host = Robolectric.buildActivity(MeterHost.class).setup().get();
        host.findViewById(Id.start).performClick();
        // Waits for a dialog and a stopped runner, at most 60000 ms.
        waitFor(() -> dialog(host) != null && !host.meter().measurementRunner.isRunning(), 60000);
        assertEquals(app.getString(Strings.measurement_error_server), message(dialog(host)));
        MeterFragment_ f = host.meter();
        // The meter is back at an enabled Start with no progress showing.
        assertEquals(View.VISIBLE, f.startButton.getVisibility());
        assertTrue(f.startButton.isEnabled());
        assertEquals(View.GONE, f.progressLayout.getVisibility());
    }
}
