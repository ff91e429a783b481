/*
 * Dialog preference that stores an integer from minValue to maxValue, chosen in a single picker
 * column of labels. buildValues makes one label per value, and subclasses may override it to show
 * other text. The stored int is the selected column index plus minValue, and the dialog opens on
 * the stored value's index.
 */
package com.veltavo.ui.pickerwidget;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.DialogPreference;

import com.veltavo.ui.picker.PickerGroup;

public class MultiDigitWidgetPreference extends DialogPreference {
  protected int minValue;
  protected int maxValue;
  protected int digitCount;
  /**
   * Size handed to the picker for each digit; it is halved to 25 when there are more than four
   * digits.
   */
  protected int itemSize = 50;

  public String[] values;

  private PickerGroup picker;
  private Context context;
  private String title;

  public MultiDigitWidgetPreference(Context context, int minValue, int maxValue, int digitCount, String title) {
    super(context, null);

    this.context = context;
    this.minValue = minValue;
    this.maxValue = maxValue;
    this.digitCount = digitCount;
    this.title = title;
    
    if (digitCount > 4) {
      itemSize = 25;
    }

    // Runs inside the constructor, so an override sees the fields set above but not its own
    // subclass fields.
    buildValues();
  }

  protected void buildValues() {
    int i;
    values = new String[maxValue - minValue + 1];
    for (i = 0; i < values.length; i++) {
      // For example minValue 5 and maxValue 7 give "5", "6", "7".
      values[i] = Integer.toString(i + minValue);
    }
  }

  @Override
  protected void onDialogClosed(boolean positiveResult) {
    super.onDialogClosed(positiveResult);
    // Back or a touch outside closes without storing.
    if (!positiveResult) return;
    int number = minValue;
    // The index is shifted back, so index 3 with minValue 5 stores 8.
    number += picker.valueAt(0);
    persistInt(number);
  }

  @Override
  protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    // A missing preference reads as minValue, which is shifted to column index 0.
    int value = getPersistedInt(minValue);
    value -= minValue;
    builder.setTitle(title);
    picker = new PickerGroup(context);
    picker.addColumn(values, value, digitCount * itemSize, itemSize);
    builder.setView(picker.getRoot());
    // Removes the cancel button, leaving the positive button or a dismissal to close the dialog.
    builder.setNegativeButton(null, null);
    super.onPrepareDialogBuilder(builder);
  }
}
