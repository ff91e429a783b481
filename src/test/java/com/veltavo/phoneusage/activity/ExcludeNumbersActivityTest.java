/*
 * Checks the number exclusion screen for calls (type 0) and texts (type 1). Before each test,
 * three calls and one text are put into the phone providers and synced. A pattern entered on the
 * screen shows how many synced records it matches, in green when there are matches and red when
 * there are none. Running UsageSync.run again moves the day totals in the "callsday" and
 * "textsday" preferences. The tests also check that each type keeps its own list and that removing
 * an entry restores the total.
 */
package com.veltavo.phoneusage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.CallLog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltavo.phoneusage.PhoneProvider;
import com.veltavo.phoneusage.Preferences;
import com.veltavo.phoneusage.R;
import com.veltavo.phoneusage.ExcludedNumber;
import com.veltavo.phoneusage.database.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExcludeNumbersActivityTest {

    private Context context;

    @Before
    public void syncCallsAndATextOfToday() throws Exception {
        context = RuntimeEnvironment.getApplication();
        PhoneProvider[] providers = PhoneProvider.install();
        long midnight = PhoneProvider.midnight();
        // The calls last 60 + 120 + 300 = 480 seconds. Two numbers start with 0800 and together
        // account for 180 seconds.
        providers[0].addCall(midnight + 1000, 60, CallLog.Calls.OUTGOING_TYPE, "0800123", null);
        providers[0].addCall(midnight + 2000, 120, CallLog.Calls.INCOMING_TYPE, "0800999", null);
        providers[0].addCall(midnight + 3000, 300, CallLog.Calls.OUTGOING_TYPE, "5551234", null);
        providers[1].addText("inbox", midnight + 4000, "5551234", "hi");
        // Syncs once, so the screens and totals start from these records.
        UsageSync.run(context);
    }

    private ExcludeNumbersActivity open(int type) {
        return Robolectric.buildActivity(ExcludeNumbersActivity.class,
                new Intent().putExtra("type", type)).setup().get();
    }

    /** Types the number, presses Add and returns the new row (rows are added on top). */
    private static View add(ExcludeNumbersActivity activity, String number) {
        ((EditText) activity.findViewById(R.id.editNumber)).setText(number);
        // The add button reads the typed text.
        activity.findViewById(R.id.saveNumber).performClick();
        return ((LinearLayout) activity.findViewById(R.id.excludeNumbers)).getChildAt(0);
    }

    private static TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    @Test
    public void addedNumberShowsItsMatchesIsLeftOutOfTheSummaryAndGoesOnRemove() throws Exception {
        // With nothing excluded, the day's calls total 480 seconds.
        assertEquals(480, Preferences.getInt(context, "callsday"));
        View row = add(open(0), "0800*");
        assertEquals("0800*", text(row, R.id.excludeNumber).getText().toString());
        // "0800*" matches 0800123 and 0800999, so two calls.
        assertEquals("Matched 2", text(row, R.id.filteringStatus).getText().toString());
        assertEquals(Color.GREEN, text(row, R.id.filteringStatus).getCurrentTextColor());
        UsageSync.run(context);
        // After another sync, the excluded 180 seconds are gone: 480 − 180 = 300.
        assertEquals(300, Preferences.getInt(context, "callsday"));

        // the next visit lists it
        View listed = ((LinearLayout) open(0).findViewById(R.id.excludeNumbers)).getChildAt(0);
        // New entries are listed first, so the stored pattern is the first row.
        assertEquals("0800*", text(listed, R.id.excludeNumber).getText().toString());

        row.findViewById(R.id.removeNumber).performClick();
        // Remove hides the row with GONE rather than taking it out of the layout.
        assertEquals(View.GONE, row.getVisibility());
        assertTrue(ExcludedNumber.loadEntries(DatabaseManager.getInstance(context), 0).isEmpty());
        UsageSync.run(context);
        // With the list empty again, the total goes back to 480.
        assertEquals(480, Preferences.getInt(context, "callsday"));
    }

    @Test
    public void textScreenCountsTextsAndKeepsItsOwnList() throws Exception {
        ExcludeNumbersActivity activity = open(1);
        assertEquals(context.getString(R.string.exclude_text_numbers), activity.getTitle());
        // "*1234" matches the text from 5551234.
        assertEquals("Matched 1", text(add(activity, "*1234"), R.id.filteringStatus).getText().toString());
        TextView none = text(add(activity, "0800*"), R.id.filteringStatus);
        // On the text screen "0800*" matches nothing, even though it matches two calls, because
        // only texts are counted here.
        assertEquals("Matched 0", none.getText().toString());
        assertEquals(Color.RED, none.getCurrentTextColor());
        // Both patterns are stored under type 1.
        assertEquals(2, ExcludedNumber.loadEntries(DatabaseManager.getInstance(context), 1).size());
        UsageSync.run(context);
        assertEquals(0, Preferences.getInt(context, "textsday"));
        // The text excludes do not affect calls: textsday drops to 0, but callsday stays 480.
        assertEquals(480, Preferences.getInt(context, "callsday"));
    }
}
