/*
 * Checks the help list: each topic row shows its title, and a click shows the topic's text and a
 * second click hides it again. Both strings are looked up by name, as "help_title_" and "help_"
 * plus the topic key. The last row starts a store search, and the about screen shows its version
 * line.
 */
package com.veltavo.phoneusage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veltavo.phoneusage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpListActivityTest {

    @Test
    public void eachTopicExpandsToItsOwnTextAndCollapsesAgain() {
        HelpListActivity activity = Robolectric.buildActivity(HelpListActivity.class).setup().get();
        ListView list = activity.getListView();
        // The topic keys are in row order; row i must use key i.
        String[] texts = { "billing", "limits", "call_billing_type", "excluding", "excluding_numbers",
                "alerts", "update_frequency", "data_validity", "widget", "data_usage" };
        for (int i = 0; i < texts.length; i++) {
            // A null convertView rebuilds the row, so it reflects the expanded state after each
            // click.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(activity.getString(activity.getResources().getIdentifier(
                    "help_title_" + texts[i], "string", activity.getPackageName())), text(row, R.id.title));
            assertEquals(View.GONE, row.findViewById(R.id.body).getVisibility());

            list.performItemClick(row, i, i);
            row = list.getAdapter().getView(i, null, list);
            assertEquals(View.VISIBLE, row.findViewById(R.id.body).getVisibility());
            assertEquals(activity.getString(activity.getResources().getIdentifier(
                    "help_" + texts[i], "string", activity.getPackageName())), text(row, R.id.body));

            // A second click on the same row collapses it again.
            list.performItemClick(row, i, i);
            assertEquals(View.GONE, list.getAdapter().getView(i, null, list).findViewById(R.id.body).getVisibility());
        }
    }

    @Test
    public void theLastRowOpensTheStoreAndAboutShowsNameAndVersion() {
        HelpListActivity activity = Robolectric.buildActivity(HelpListActivity.class).setup().get();
        ListView list = activity.getListView();
        // The store link is the last row, at count − 1.
        int last = list.getAdapter().getCount() - 1;
        assertEquals(activity.getString(R.string.get_more_apps), text(list.getAdapter().getView(last, null, list), R.id.title));
        // The click is handled by position, so no row view is passed.
        list.performItemClick(null, last, last);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://search"));

        HelpActivity about = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // The about screen shows "Version 1.0".
        assertEquals("Version 1.0", text(about.getWindow().getDecorView(), R.id.aboutVersion));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
