/*
 * Robolectric tests of the tabbed launcher activity. A first start queues the sync screen, builds
 * five tabs that each have an icon, stores default call settings and shows a dialog tagged
 * "TELMERIA_DIALOG". Later starts keep what the user changed and skip that dialog. The tests also
 * cover the options menu, the summary's speed-test button and the release of a portrait lock. Each
 * test builds its own activity through setup(), so create, start and resume have already run
 * before any assertion. Started screens are read from the shadow's queue of started intents, which
 * pops the oldest intent first.
 */
package com.veltavo.phoneusage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.veltavo.phoneusage.Preferences;
import com.veltavo.phoneusage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PhoneUsageActivityTest {

    @Test
    public void freshStartOpensTheSyncScreenThenShowsFiveTabsAndWritesDefaultsOnce() {
        // The controller is kept so that the same activity can be recreated at the end of the
        // test.
        ActivityController<PhoneUsageActivity> controller = Robolectric.buildActivity(PhoneUsageActivity.class).setup();
        PhoneUsageActivity activity = controller.get();

        // The first intent in the queue is the one the launcher started for itself during setup.
        Intent sync = shadowOf(activity).getNextStartedActivity();
        assertEquals(SynchActivity.class.getName(), sync.getComponent().getClassName());
        ActionBar bar = activity.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
        assertEquals(5, bar.getTabCount());
        for (int i = 0; i < 5; i++) assertNotNull(bar.getTabAt(i).getIcon());
        assertEquals("out", Preferences.getString(activity, "limitTypecalls", null));
        assertEquals("duration", Preferences.getString(activity, "durationType", null));
        // The dialog exists only on this first start; the second activity below must not have it.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("TELMERIA_DIALOG"));

        // a user's change survives the next start, which shows the sync screen again
        Preferences.putString(activity, "durationType", "minutes");
        // A second, separate activity started in the same test sees the preferences written by the
        // first one, so the defaults are not written again over the user's "minutes".
        PhoneUsageActivity again = Robolectric.buildActivity(PhoneUsageActivity.class).setup().get();
        assertEquals("minutes", Preferences.getString(again, "durationType", null));
        assertNull(again.getSupportFragmentManager().findFragmentByTag("TELMERIA_DIALOG"));
        assertNotNull(shadowOf(again).getNextStartedActivity());

        // a recreation (rotation) does not
        controller.recreate();
        // Recreating the same controller does not queue another sync intent, unlike a brand-new
        // start.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void theFreeMenuOffersGetProAndItsItemsOpenTheirScreens() {
        PhoneUsageActivity activity = Robolectric.buildActivity(PhoneUsageActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The sync intent is removed from the queue first, so each later pop returns the intent
        // that the menu click just before it started.
        shadow.getNextStartedActivity(); // the sync screen
        MenuBuilder menu = new MenuBuilder(activity);
        // A true result means the menu is to be shown. The free build must then contain the getPro
        // item.
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.getPro));

        assertTrue(shadow.clickMenuItem(R.id.helpMenu));
        assertEquals(HelpListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadow.clickMenuItem(R.id.aboutMenu));
        assertEquals(HelpActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadow.clickMenuItem(R.id.settingsMenu));
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadow.clickMenuItem(R.id.getPro));
        // getPro opens the store page of the pro package through a market URI, so the URI is
        // checked rather than a component.
        assertEquals("market://details?id=com.veltavo.phoneusagepro", shadow.getNextStartedActivity().getDataString());
        assertTrue(shadow.clickMenuItem(R.id.getMoreApps));
        // Only the action is checked for this item, not its target.
        assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void theSpeedTestButtonOfTheSummarySelectsTheSpeedTab() {
        PhoneUsageActivity activity = Robolectric.buildActivity(PhoneUsageActivity.class).setup().get();
        // Setup has already laid out the summary tab, so its launch button can be clicked
        // directly.
        activity.findViewById(R.id.telmeriaLaunch).performClick();
        // Index 4 is the fifth and last tab. Both the action bar and the pager must point to it.
        assertEquals(4, activity.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void aPortraitLockIsReleasedWhenNoTestIsMeasuring() {
        PhoneUsageActivity activity = Robolectric.buildActivity(PhoneUsageActivity.class).setup().get();
        // the dismissed promotion dialog leaves an empty slot in the fragment list
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TELMERIA_DIALOG")).dismiss();
        // Idling the main looper runs the pending dismiss transaction before the orientation is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // With no speed test measuring, updateOrientation replaces the portrait lock set just
        // before with the full-sensor orientation.
        activity.updateOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());
    }
}
