package com.veltavo.phoneusage.activity;

import android.graphics.drawable.Drawable;
import android.widget.Button;

/**
 * The out button of ChartListActivity: outgoing only, in the "Green" scheme.
 */
class OutButtonListener extends TotalButtonListener {
	OutButtonListener(ChartListActivity activity, Button outButton, Drawable outIcon, Button inButton, Drawable inIcon,
			Button totalButton, Drawable totalIcon, Button periodButton, Drawable periodIcon) {
		super(activity, outButton, outIcon, inButton, inIcon, totalButton, totalIcon, periodButton, periodIcon);
		type = 0;
		scheme = "Green";
	}
}
