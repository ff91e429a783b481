/*
 * Shows the help topics as a list. buildSections pairs each title string id with the text and
 * image at the same index in the parallel arrays and wraps each set in a HelpItem for a
 * HelpAdapter drawn in black. Tapping a row toggles it through the adapter. The last row is the
 * exception: it opens a store search instead.
 */
package com.veltavo.phoneusage.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.veltavo.phoneusage.R;

public class HelpListActivity extends SherlockListActivity {

    public final static int[] helpTitles = {
        R.string.help_title_billing,
        R.string.help_title_limits,
        R.string.help_title_call_billing_type,
        R.string.help_title_excluding,
        R.string.help_title_excluding_numbers,
        R.string.help_title_alerts,
        R.string.help_title_update_frequency,
        R.string.help_title_data_validity,
        R.string.help_title_widget,
        R.string.help_title_data_usage,
        R.string.get_more_apps
    };

    /**
     * With eleven titles this is 10, the row for R.string.get_more_apps, which onListItemClick
     * handles separately.
     */
    public final static int moreAppsIndex = helpTitles.length-1;

    /**
     * The text of each title's row, by the same index. A 0 entry means the row has no text.
     */
    public final static int[] helpTexts = {
        R.string.help_billing,
        R.string.help_limits,
        R.string.help_call_billing_type,
        R.string.help_excluding,
        R.string.help_excluding_numbers,
        R.string.help_alerts,
        R.string.help_update_frequency,
        R.string.help_data_validity,
        R.string.help_widget,
        R.string.help_data_usage,
        0
    };

    /**
     * Every image entry is 0, so each HelpItem gets 0 as its image.
     */
    public static final int[] helpImages = {
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0
    };

    protected HelpItem[] sections;

    protected void buildSections() {

        // The array is sized from helpTitles, so helpTexts and helpImages need at least as many
        // entries.
        sections = new HelpItem[helpTitles.length];

        for (int i = 0; i < sections.length; i++) {

            String text = "";

            // The 0 entry for the last row fails this test, so that row keeps empty text.
            if (helpTexts[i] > 0) {
                text = getResources().getString(helpTexts[i]);
            }

            String title = getResources().getString(helpTitles[i]);

            sections[i] = new HelpItem(title, text, helpImages[i]);
        }
    }

    /**
     * The home icon returns to PhoneUsageActivity with CLEAR_TOP; other items go to the parent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean consumed = false;

        switch (item.getItemId()) {

            case android.R.id.home:

                Intent intent = new Intent(this, PhoneUsageActivity.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);

                consumed = true;

                break;

            default:

                consumed = super.onOptionsItemSelected(item);

                break;
        }

        return consumed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.white_list);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        buildSections();

        showList(true);
    }

    public void showList (boolean newList) {
        setListAdapter(new HelpAdapter(this, sections, Color.BLACK));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        if (position == moreAppsIndex) {

            // ACTION_VIEW with a market: URI hands the search to the device's app store.
            startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"Example Publisher\"")));

        } else {

            // The cast holds because showList is the only place here that sets the list adapter,
            // and it always sets a HelpAdapter.
            HelpAdapter adapter = (HelpAdapter) getListAdapter();

            adapter.toggleItem(position);
        }

        // The parent is called after either branch, so the tap is also passed on.
        super.onListItemClick(l, v, position, id);
    }
}
