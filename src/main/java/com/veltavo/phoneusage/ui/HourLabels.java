package com.veltavo.phoneusage.ui;

import android.content.Context;

import com.veltavo.ui.preference.RangePreference;

/**
 * Range preference whose labels are hours in 12-hour form.
 */
public class HourLabels extends RangePreference {
    @Override
    protected void buildLabels()
    {
        // One label per hour from minimum to maximum inclusive. 0 and 24 both read 12am, 12 reads
        // 12pm and 13 reads 1pm.
        labels = new String[maximum - minimum + 1];
        int j = 0;
        for (int i = minimum; i <= maximum; i++) {
            if (i == 0 || i == 24) {
                labels[j] = "12am";
            } else if (i < 12) {
                labels[j] = "" + i + "am";
            } else if (i == 12) {
                labels[j] = "" + i + "pm";
            } else {
                labels[j] = "" + (i - 12) + "pm";
            }
            j++;
        }
    }

    public HourLabels(Context context, int min, int max, int size, String key) {
        super(context, min, max, size, key);
    }
}
