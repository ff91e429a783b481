package com.veltavo.phoneusage.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltavo.ui.GaugeView;

/**
 * Holds a summary row's child views as its tag so they are looked up only once.
 */
class SummaryViewHolder {
    View holder, usageTable, usageLimitSummary;
    ImageView expander, periodImg;
    GaugeView callUsageProgressBar, textUsageProgressBar, dataUsageProgressBar;
    TextView summaryTitle, summaryPeriod;
    TextView callsTotal, callsOut, callsIn, callsTotalDuration, callsOutDuration, callsInDuration;
    TextView textsTotal, textsOut, textsIn, dataTotal, dataOut, dataIn;
}
