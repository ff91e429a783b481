/*
 * Gives an hour range picker 12-hour labels, one per integer hour from min to max.
 */
package com.veltavo.phoneusage.ui;

import android.content.Context;

import com.veltavo.ui.picker.RangePreference;

public class HourLabels extends RangePreference {
    @Override
    protected void buildValues()
    {
        values = new String[max - min + 1];
        int j = 0;
        for (int i = min; i <= max; i++) {
            // 0 and 24 both read "12am", 12 reads "12pm", and 13 to 23 read 1pm to 11pm.
            if (i == 0 || i == 24) {
                values[j] = "12am";
            } else if (i < 12) {
                values[j] = "" + i + "am";
            } else if (i == 12) {
                values[j] = "" + i + "pm";
            } else {
                values[j] = "" + (i - 12) + "pm";
            }
            j++;
        }
    }

    public HourLabels(Context context, int min, int max, int size, String key) {
        super(context, min, max, size, key);
    }
}
