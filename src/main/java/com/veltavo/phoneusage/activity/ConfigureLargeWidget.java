/*
 * Configures the large widget: after the parent handles the tap, the tapped position is saved with
 * the fixed values 0 and 0.
 */
package com.veltavo.phoneusage.activity;

import android.view.View;
import android.widget.ListView;

public class ConfigureLargeWidget extends WidgetConfigActivity {

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        super.onListItemClick(l, v, position, id);

        saveAndFinish(position, 0, 0);
    }
}
