/*
 * Replaces the base class's plain numbers with 12-hour clock labels, one per hour from minValue to
 * maxValue, while the stored value stays the hour number itself.
 */
package com.veltavo.phoneusage.ui;

import android.content.Context;

import com.veltavo.ui.pickerwidget.MultiDigitWidgetPreference;

public class HourPreference extends MultiDigitWidgetPreference {
  public HourPreference(Context context, int minValue, int maxValue, int digits, String title) {
    super(context, minValue, maxValue, digits, title);
  }

  @Override
  protected void buildValues() {
    values = new String[maxValue - minValue + 1];
    int i = 0;
    for (int value = minValue; value <= maxValue; value++) {
      // Both ends of the day read 12am; 12 stays 12pm and 13 becomes 1pm.
      if (value == 0 || value == 24) {
        values[i] = "12am";
      }
      else {
        if (value < 12) {
          values[i] = value + "am";
        }
        else if (value == 12) {
          values[i] = value + "pm"; 
        }
        else {
          values[i] = (value - 12) + "pm";
        }
      }
      i++;
    }
  }
}
