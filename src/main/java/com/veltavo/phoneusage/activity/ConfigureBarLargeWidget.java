/*
 * Configures the large bar widget: after the parent handles the tap, the tapped position is saved
 * with the fixed values 4 and 0.
 */
package com.veltavo.phoneusage.activity;

import android.view.View;
import android.widget.ListView;

public class ConfigureBarLargeWidget extends WidgetConfigActivity {

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        super.onListItemClick(l, v, position, id);

        saveAndFinish(position, 4, 0);
    }
}
