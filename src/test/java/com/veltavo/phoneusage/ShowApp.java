/*
 * Drives the program through Robolectric from its manifest launcher and walks its screens, saving
 * each one as a numbered PNG and printing the texts it shows. start fills local measurement and
 * results servers and the phone's call log, messages and data counters first. It then opens the
 * launcher and the sync screen the launcher starts, fires the update alarm, selects each tab, runs
 * a speed test and clicks each options menu item, in that order. Every step waits through idle,
 * which advances the main looper in 100 ms slices, then hands a window's root view to save through
 * show or dialog. The dir and shots fields are shared by all saves, so file numbers follow the
 * order in which the steps ran.
 */
package com.veltavo.phoneusage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.telmeria.android.resources.Id;
import com.telmeria.android.ui.fragments.SpeedTestRunTest;
import com.telmeria.standin.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelnevel.standin.MeasurementServers;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.SignalStrengthBuilder;

/**
 * Starts the program as a phone would: its launcher activity from the manifest, with a few calls,
 * texts and some data traffic in the phone's providers and counters. Saves a PNG of each tab and
 * screen it opens under target/screenshots (or -Dscreenshot.dir) and prints their visible texts.
 * Not a regular test (surefire's default includes do not match it): run it with
 * {@code mvn -q test -Dtest=ShowApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShowApp {

    /**
     * Created at the start of start(); save writes every file here and fails with an exception if
     * the directory could not be made.
     */
    private final File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
    /**
     * Raised before each file is named, so the first file is 01 and names sort in the order the
     * screens were taken; the final count is printed at the end.
     */
    private int shots;
    /**
     * getLatestDialog keeps returning the newest dialog after later steps, so remembering it stops
     * the same dialog from being saved twice.
     */
    private Dialog lastDialog;

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        dir.mkdirs();

        // the stand-in servers of the speed test, which the app is pointed at
        // (each start waits while another run on this machine still holds its ports)
        MeasurementServers measurementServers = new MeasurementServers();
        measurementServers.start();
        BackendServer backend = new BackendServer();
        backend.start();
        // Set before any activity is built below, so code that reads this property when a screen
        // starts already sees the loopback address.
        System.setProperty("telmeria.server", "127.0.0.1");
        // results other phones posted before, near here
        backend.rows.add(new BackendServer.Row(60.17, 24.94, "Fast Op", "00102", "FIN", 6000, 2500));
        // Both rows are at one position but carry different names and figures, so results near
        // that point have two entries to list.
        backend.rows.add(new BackendServer.Row(60.17, 24.94, "Slow Op", "00103", "FIN", 250, 100));

        // the phone's part: its call log, messages and mobile data counters, and its network
        PhoneProvider[] providers = PhoneProvider.install();
        // today is the number of milliseconds since midnight, so midnight plus a fraction of it
        // lands earlier today. At 12:00, today is 43,200,000 ms, and the sixth, third, half and
        // two thirds of it fall at 02:00, 04:00, 06:00 and 08:00.
        long midnight = PhoneProvider.midnight(), today = System.currentTimeMillis() - midnight;
        // providers[0] takes the calls and providers[1] the texts.
        providers[0].addCall(midnight + today / 6, 185, CallLog.Calls.OUTGOING_TYPE, "0401234567", "Ann");
        providers[0].addCall(midnight + today / 3, 42, CallLog.Calls.INCOMING_TYPE, "0407654321", null);
        // This is five hours before midnight, so it falls on yesterday; only the two calls above
        // belong to today.
        providers[0].addCall(midnight - 5 * 3600000L, 610, CallLog.Calls.OUTGOING_TYPE, "0401234567", "Ann");
        providers[1].addText("sent", midnight + today / 2, "0401234567", "See you at six?");
        providers[1].addText("inbox", midnight + today * 2 / 3, "0401234567", "Yes, at the station.");
        // A 200-character body of 'x', made by replacing the NUL characters of an empty char
        // array.
        providers[1].addText("sent", midnight - 4 * 3600000L, "0407654321",
                new String(new char[200]).replace('\0', 'x'));
        // 2 MiB sent (2,097,152 bytes) and 9 MiB received (9,437,184 bytes) before the app first
        // looks.
        ShadowTrafficStats.setMobileTxBytes(2 * 1024 * 1024);
        ShadowTrafficStats.setMobileRxBytes(9 * 1024 * 1024);
        SpeedTestRunTest.playPhone(context, "00101");

        // the launcher, as the home screen starts it
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(launch, 0);
        // Takes the first activity that answers the launcher intent. It throws if none answers,
        // and asSubclass throws if the named class is not an Activity.
        Class<? extends Activity> launcherClass = Class.forName(launchers.get(0).activityInfo.name)
                .asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and making it visible, as a
        // real launch would.
        ActivityController<? extends Activity> main = Robolectric.buildActivity(launcherClass, launch).setup();
        idle(1);
        show(main.get(), "start");
        dialog("start");

        // the sync screen it opens on a fresh start, until it closes itself
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        // The launcher is paused and stopped as if covered, before open starts the screen it asked
        // for. open needs an explicit component, so the launcher must have started an activity.
        main.pause().stop();
        ActivityController<? extends Activity> sync = open(next, "sync screen");
        // Waits at most 300 slices of 0.1 s, which is 30 s, for the sync screen to finish itself.
        for (int i = 0; i < 300 && !sync.get().isFinishing(); i++) idle(0.1);
        System.out.println("sync screen closed itself: " + sync.get().isFinishing());
        sync.pause().stop().destroy();
        // Brings the launcher back through restart, start and resume, as when returning to it
        // after the sync screen is destroyed.
        main.restart().start().resume();

        // an hour later the phone has sent and received more data and the update alarm fires
        ShadowTrafficStats.setMobileTxBytes(3 * 1024 * 1024);
        ShadowTrafficStats.setMobileRxBytes(21 * 1024 * 1024);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // The alarm step runs only when the app scheduled an alarm; otherwise it is skipped.
        if (alarms.peekNextScheduledAlarm() != null) {
            // Firing the alarm sends its pending intent. Robolectric only records the service
            // start, so the service is built by its class name and given one start command (flags
            // 0, start id 1) by hand.
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            Robolectric.buildService(Class.forName(update.getComponent().getClassName())
                    .asSubclass(android.app.Service.class), update).create().startCommand(0, 1);
            idle(3);
        }
        // Pause and resume, as when returning to the screen after the update has run.
        main.pause().resume();
        idle(3);

        // each tab
        SherlockFragmentActivity tabs = (SherlockFragmentActivity) main.get();
        // Selects each tab in turn, waits 3 s and saves it, along with any dialog that selecting
        // it opened.
        for (int tab = 0; tab < tabs.getSupportActionBar().getTabCount(); tab++) {
            tabs.getSupportActionBar().setSelectedNavigationItem(tab);
            idle(3);
            show(tabs, "tab " + tab);
            dialog("tab " + tab);
        }

        // a speed test on the speed tab, against the stand-in servers
        tabs.findViewById(Id.start).performClick();
        // Waits at most 600 slices, which is 60 s, until the measurement rows are visible and the
        // progress view is no longer shown.
        for (int i = 0; i < 600 && (tabs.findViewById(Id.subMeasurements).getVisibility() != View.VISIBLE
                || tabs.findViewById(Id.measureProgress).getVisibility() == View.VISIBLE); i++) idle(0.1);
        idle(1);
        show(tabs, "speed test result");
        dialog("speed test");
        tabs.getSupportActionBar().setSelectedNavigationItem(0);
        idle(1);
        // FragmentPagerAdapter tags its page fragments "android:switcher:<pager id>:<position>",
        // so this finds page 0 of the pager. The cast assumes that page is a ListFragment.
        ListView summary = ((android.support.v4.app.ListFragment) tabs.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0")).getListView();
        // Only clicks when the list has rows, opening the first one.
        if (summary.getCount() > 0) {
            summary.performItemClick(summary.getChildAt(0), 0, 0);
            idle(1);
            show(tabs, "summary with today expanded");
        }
        // the options menu and the screens its items open
        MenuBuilder menu = new MenuBuilder(tabs);
        // A MenuBuilder is filled through the activity's own onCreateOptionsMenu, so the titles
        // and ids can be read without showing a menu.
        tabs.onCreateOptionsMenu(menu);
        StringBuilder items = new StringBuilder();
        // Joins the titles with ", ", putting no separator before the first one.
        for (int i = 0; i < menu.size(); i++) items.append(i > 0 ? ", " : "").append(menu.getItem(i).getTitle());
        System.out.println("options menu: " + items);
        for (int i = 0; i < menu.size(); i++) {
            int id = menu.getItem(i).getItemId();
            shadowOf(tabs).clickMenuItem(id);
            Intent opened = shadowOf(tabs).getNextStartedActivity();
            // Skips items that start no activity. An intent without a component, such as a view
            // request for a URI, is only printed, because open needs a class name.
            if (opened == null) continue;
            if (opened.getComponent() == null) {
                System.out.println("menu \"" + menu.getItem(i).getTitle() + "\" asks the phone to view " + opened.getData());
                continue;
            }
            ActivityController<? extends Activity> screen = open(opened, "menu " + menu.getItem(i).getTitle());
            ListView list = (ListView) screen.get().findViewById(android.R.id.list);
            // Only list screens with more than one row are expanded, and preference screens are
            // left alone.
            if (list != null && list.getCount() > 1 && list.getChildAt(0) != null
                    && !(screen.get() instanceof android.preference.PreferenceActivity)) {
                list.performItemClick(list.getChildAt(0), 0, 0);
                // Clicks the first two rows, so the screenshot shows two topics open at once.
                list.performItemClick(list.getChildAt(1), 1, 1);
                idle(1);
                show(screen.get(), "menu " + menu.getItem(i).getTitle() + " with two topics open");
            }
            // Each menu screen is destroyed before the next item is clicked.
            screen.pause().stop().destroy();
        }
        System.out.println(shots + " screenshots in " + dir.getAbsolutePath());
        main.pause().stop().destroy();
        backend.stop();
        measurementServers.stop();
    }

    private ActivityController<? extends Activity> open(Intent intent, String name) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        idle(1);
        show(controller.get(), name);
        return controller;
    }

    /** Runs the UI thread for that long, the phone's radio reporting its signal meanwhile. */
    private static void idle(double seconds) throws InterruptedException {
        // Runs seconds × 10 slices: 0.1 gives 1, 0.5 gives 5 and 3 gives 30. Each slice reports a
        // fresh signal strength, sleeps 100 ms of real time so background threads can move on, and
        // advances the main looper 100 ms.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                    .setSignalStrength(SignalStrengthBuilder.newBuilder().build());
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Then runs anything already due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void show(Activity activity, String name) throws Exception {
        // The decor view includes the action bar, so the screenshot covers the whole window.
        save(activity.getWindow().getDecorView(), name);
    }

    /** Saves the dialog the last step opened, if it is still up, and closes it. */
    private void dialog(String step) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing and has not been saved before is saved; it is then
        // dismissed so the next step starts without it.
        if (dialog != null && dialog.isShowing() && dialog != lastDialog) {
            lastDialog = dialog;
            save(dialog.getWindow().getDecorView(), step + " dialog");
            dialog.dismiss();
            idle(0.5);
        }
    }

    private void save(View root, String name) throws Exception {
        // The view must already be laid out, because a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Each run of characters that are not letters or digits becomes one hyphen; the 5th shot
        // named "tab 0" becomes "05-tab-0.png".
        File file = new File(dir, String.format("%02d-%s.png", ++shots, name.replaceAll("[^A-Za-z0-9]+", "-")));
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality of 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        // Each text starts with a newline and two spaces, so the texts print one per line under
        // the header.
        System.out.println("== " + name + " (" + file.getPath() + ")" + texts);
    }

    /**
     * Walks the view tree depth first and records non-empty texts in drawing order.
     */
    private static void collect(View view, StringBuilder texts) {
        // A view that is not VISIBLE or is clipped entirely off screen is skipped, together with
        // all of its children.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
