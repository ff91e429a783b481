/*
 * Manages the list of excluded numbers for calls (type 0) or texts (any other type), chosen by the
 * Intent's "type" extra. onCreate loads the stored entries of that type and shows each one as a
 * row. The add button builds a new entry from the typed text, stores it and adds its row. Each row
 * shows how many stored calls or texts the entry matches, counted through PhoneCall or SmsSync. A
 * row's remove button deletes the entry from the database and hides the row.
 */
package com.veltavo.phoneusage.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.veltavo.phoneusage.PhoneCall;
import com.veltavo.phoneusage.R;
import com.veltavo.phoneusage.SmsSync;
import com.veltavo.phoneusage.ExcludedNumber;
import com.veltavo.phoneusage.database.DatabaseManager;

public class ExcludeNumbersActivity extends SherlockActivity {

    DatabaseManager usageStore;
    LinearLayout excludeNumbersLayout;
    int type = 0;

    /**
     * The action bar home icon returns to PhoneUsageActivity with CLEAR_TOP, so activities above
     * it in the task are finished; other items go to the parent.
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

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.exclude_numbers);

        usageStore = DatabaseManager.getInstance(this);

        excludeNumbersLayout = (LinearLayout) findViewById(R.id.excludeNumbers);

        // The type chosen here decides the title, the type stored with new entries, the entries
        // loaded and which table is counted.
        type = getIntent().getIntExtra("type", 0);

        if (type == 0) {
            setTitle(R.string.exclude_call_numbers);
        } else {
            setTitle(R.string.exclude_text_numbers);
        }

        final EditText numberText = (EditText) findViewById(R.id.editNumber);

        Button addExclusion = (Button) findViewById(R.id.saveNumber);

        addExclusion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ExcludedNumber excludedNumber = new ExcludedNumber();

                // The position of the '*' wildcard decides how the number is matched
                int matchType = 0;
                String numberValue = numberText.getText().toString();

                // Worked cases: "*123*" gives 1, "*123" gives 3, "123*" gives 2, and "123" or
                // empty text gives 0. A lone "*" both starts and ends with '*', so it gets 1.
                if (numberValue != null && numberValue.length() > 0) {
                    if (numberValue.startsWith("*") && numberValue.endsWith("*")) {
                        matchType = 1;
                    } else if (numberValue.startsWith("*")) {
                        matchType = 3;
                    } else if (numberValue.endsWith("*")) {
                        matchType = 2;
                    }
                }

                excludedNumber.setMatchType(matchType);
                // The number keeps the '*' characters exactly as typed.
                excludedNumber.setTelNo(numberText.getText().toString());
                excludedNumber.setType(type);
                // Empty text is not rejected, so an entry with an empty number and match type 0 is
                // stored too.
                excludedNumber.store(usageStore);

                addNumberRow(excludedNumber);
            }
        });

        // Stored entries of this type are reloaded on every create, each through the same row
        // builder that new entries use.
        for (ExcludedNumber entry : ExcludedNumber.loadEntries(usageStore, type)) {

            addNumberRow(entry);
        }
    }

    /**
     * The match count is worked out once, when the row is built, and is not refreshed later.
     */
    protected void addNumberRow(final ExcludedNumber excludedNumber) {

        int count;

        if (type == 0) {
            count = PhoneCall.countMatches(usageStore, excludedNumber);
        } else {
            count = SmsSync.countMatches(usageStore, excludedNumber);
        }

        // Green means the entry matches at least one stored record; red means it matches none.
        int countColor = count > 0 ? Color.GREEN : Color.RED;

        String matched = getResources().getString(R.string.matched);

        final View row = View.inflate(this, R.layout.exclude_number, null);

        ((TextView) row.findViewById(R.id.excludeNumber)).setText(excludedNumber.getTelNo());

        TextView filteringStatus = (TextView) row.findViewById(R.id.filteringStatus);
        filteringStatus.setText(matched + " " + count);
        filteringStatus.setTextColor(countColor);

        row.findViewById(R.id.removeNumber).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                excludedNumber.remove(usageStore);
                // The row is only hidden and stays in the layout, so later rows keep their places.
                row.setVisibility(View.GONE);
            }
        });

        // Index 0 puts each new row at the top, so loaded entries appear in the reverse of
        // loadEntries order.
        excludeNumbersLayout.addView(row, 0);

        excludeNumbersLayout.invalidate();

        row.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_down_in));
    }
}
