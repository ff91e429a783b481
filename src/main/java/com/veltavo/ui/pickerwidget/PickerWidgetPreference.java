/*
 * Dialog preference that edits a non-negative integer with one picker column per decimal digit,
 * each showing 0 to 9. onPrepareDialogBuilder splits the stored value into digits and builds two
 * to five columns depending on maxValue. onDialogClosed reads them back by walking the column
 * index i under the same conditions and in the same order, so the two methods must stay in step.
 */
package com.veltavo.ui.pickerwidget;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.Log;

import com.veltavo.ui.picker.PickerGroup;

public class PickerWidgetPreference extends DialogPreference {
  private int maxValue;
  public String[] digits = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };

  private PickerGroup picker;
  private Context context;
  private String title;

  public PickerWidgetPreference(Context context, int maxValue, String title) {
    super(context, null);

    this.context = context;
    this.maxValue = maxValue;
    this.title = title;
  }

  @Override
  protected void onDialogClosed(boolean positiveResult) {
    super.onDialogClosed(positiveResult);
    // Back or a touch outside closes without storing.
    if (!positiveResult) return;
    int tenThousands = 0;
    int thousands = 0;
    int hundreds = 0;
    int tens = 0;
    int units = 0;
    int i = 0;
    // one picker column per decimal digit, most significant first
    if (maxValue > 10000) {
      // With maxValue 5000 there are four columns: thousands, hundreds, tens and units, so picking
      // 4, 2, 8, 5 saves 4285.
      tenThousands = picker.valueAt(i++) * 10000;
    }
    if (maxValue > 1000) {
      thousands = picker.valueAt(i++) * 1000;
    }
    if (maxValue > 100) {
      hundreds = picker.valueAt(i++) * 100;
    }
    // The tens and units columns always exist, so the smallest picker covers 0 to 99.
    tens = picker.valueAt(i++) * 10;
    units = picker.valueAt(i++) * 1;
    int value = tenThousands + thousands + hundreds + tens + units;
    Log.i("Saving", "key " + getKey() + "value " + value);
    // The change listener is told before the value is stored, and a false answer keeps the old one.
    if (callChangeListener(value)) persistInt(value);
  }

  @Override
  protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    // A missing preference loads as 0, which puts every column on digit 0.
    int value = getPersistedInt(0);
    Log.i("Loaded", "key " + getKey() + "value " + value);
    // Splits the stored value into digits; 4285 gives 0, 4, 2, 8, 5.
    int tenThousands = value / 10000;
    value %= 10000;
    int thousands = value / 1000;
    value %= 1000;
    int hundreds = value / 100;
    value %= 100;
    int tens = value / 10;
    value %= 10;
    int units = value / 1;
    builder.setTitle(title);
    picker = new PickerGroup(context);
    // Columns are added most significant first, matching the valueAt order in onDialogClosed.
    if (maxValue > 10000)
      picker.addColumn(digits, tenThousands, 50, 50);
    if (maxValue > 1000)
      picker.addColumn(digits, thousands, 50, 50);
    if (maxValue > 100)
      picker.addColumn(digits, hundreds, 50, 50);
    picker.addColumn(digits, tens, 50, 50);
    picker.addColumn(digits, units, 50, 50);
    builder.setView(picker.getRoot());
    // Removes the cancel button; closing without the positive button stores nothing.
    builder.setNegativeButton(null, null);
    super.onPrepareDialogBuilder(builder);
  }
}
