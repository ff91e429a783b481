/*
 * Configures the small bar widget: a list tap opens a dialog offering calls, texts or data.
 * Picking one saves the tapped position with the fixed value 5 and the choice as a 1-based number.
 */
package com.veltavo.phoneusage.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.ListView;

import com.veltavo.phoneusage.R;

public class ConfigureBarSmallWidget extends WidgetConfigActivity {

    @Override
    protected void onListItemClick(final ListView l, View v, final int position, long id) {

        super.onListItemClick(l, v, position, id);

        Resources resources = getResources();

        String[] values = {
                resources.getString(R.string.calls),
                resources.getString(R.string.texts),
                resources.getString(R.string.data) };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Type");

        // Item 0 (calls) starts out checked, but nothing is saved until the user taps an item.
        builder.setSingleChoiceItems(values, 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // which is 0-based, so calls is saved as 1, texts as 2 and data as 3.
                saveAndFinish(position, 5, which+1);

                dialog.dismiss();
            }
        });

        builder.create().show();
    }
}
