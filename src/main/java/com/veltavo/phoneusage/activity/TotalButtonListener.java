package com.veltavo.phoneusage.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

/**
 * The total button of ChartListActivity: both directions in the "Orange" scheme. Gives the four
 * buttons the icons it was given (only the pressed one coloured) and reloads the charts. The out
 * and in buttons' listeners extend it with their own direction and scheme.
 */
class TotalButtonListener implements View.OnClickListener {
	private ChartListActivity activity;
	private Button outButton, inButton, totalButton, periodButton;
	private Drawable outIcon, inIcon, totalIcon, periodIcon;
	int type = -1;
	String scheme = "Orange";

	TotalButtonListener(ChartListActivity activity, Button outButton, Drawable outIcon, Button inButton, Drawable inIcon,
			Button totalButton, Drawable totalIcon, Button periodButton, Drawable periodIcon) {
		this.activity = activity;
		this.outButton = outButton;
		this.outIcon = outIcon;
		this.inButton = inButton;
		this.inIcon = inIcon;
		this.totalButton = totalButton;
		this.totalIcon = totalIcon;
		this.periodButton = periodButton;
		this.periodIcon = periodIcon;
	}

	public void onClick(View view) {
		outButton.setCompoundDrawables(null, outIcon, null, null);
		inButton.setCompoundDrawables(null, inIcon, null, null);
		totalButton.setCompoundDrawables(null, totalIcon, null, null);
		periodButton.setCompoundDrawables(null, periodIcon, null, null);
		activity.selectedType = type;
		activity.colorScheme = scheme;
		activity.refreshChart();
	}
}
