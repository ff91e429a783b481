package com.veltavo.phoneusage.activity;

import android.graphics.drawable.Drawable;
import android.widget.Button;

/**
 * The in button of ChartListActivity: incoming only, in the "Blue" scheme.
 */
class InButtonListener extends TotalButtonListener {
	InButtonListener(ChartListActivity activity, Button outButton, Drawable outIcon, Button inButton, Drawable inIcon,
			Button totalButton, Drawable totalIcon, Button periodButton, Drawable periodIcon) {
		super(activity, outButton, outIcon, inButton, inIcon, totalButton, totalIcon, periodButton, periodIcon);
		type = 1;
		scheme = "Blue";
	}
}
