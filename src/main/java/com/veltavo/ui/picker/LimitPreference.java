/*
 * Lets the user pick an integer digit by digit. onPrepareDialogBuilder splits the persisted value
 * into decimal digits and builds one PickerGroup wheel per digit. onDialogClosed reads the wheels
 * back and persists the sum. maxValue decides whether the hundreds, thousands and ten-thousands
 * columns appear, so both methods must add and read columns in the same order.
 */
package com.veltavo.ui.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.Log;

public class LimitPreference extends DialogPreference {
	
	private int maxValue;
	
	private PickerGroup picker;
	
	/**
	 * Each wheel index equals its digit.
	 */
	public String[] values = new String[]{"0","1","2","3","4","5","6","7","8","9"};
	
	private Context context;
	private String title;
	
	public LimitPreference(Context context, int max, String title) {
		
		super(context,null);
		this.context = context;
		this.maxValue = max;
		this.title = title;

	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		
		super.onDialogClosed(positiveResult);
		// Back or a touch outside closes without storing.
		if(!positiveResult) return;
		int value=0;
		int n = 0;
		
		if(maxValue>10000){
			// n counts the columns read so far. With maxValue 5000 there is no ten-thousands
			// column, so column 0 is thousands, and wheels 4,2,0,7 give 4207.
			value+= 10000*picker.valueAt(n++);
		}

		if(maxValue>1000){
			value+= 1000*picker.valueAt(n++);
		}

		if(maxValue>100){
			value+= 100*picker.valueAt(n++);
		}
		
		value+= 10*picker.valueAt(n++);
		value+= 1*picker.valueAt(n++);

		Log.i("Saving","key "+getKey()+"value "+value);
		this.callChangeListener(Integer.valueOf(value));
		this.persistInt(value);
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		
		int value = this.getPersistedInt(0);
		Log.i("Loaded","key "+getKey()+"value "+value);
		
		// Digits are taken highest first: 4207 yields 0, 4, 2, 0, leaving 7 in value.
		int tenThousands = value / 10000;
		value = value % 10000;
		
		int thousands = value / 1000;
		value = value % 1000;
		
		int hundreds = value / 100;
		value = value % 100;
		
		int tens = value / 10;
		value = value % 10;
		
		builder.setTitle(title);
		
		picker =new PickerGroup(context);

		if(maxValue>10000){
			picker.addColumn(values, tenThousands, 50, 50);
		}
		if(maxValue>1000){
			picker.addColumn(values, thousands, 50, 50);
		}
		if(maxValue>100){
			picker.addColumn(values, hundreds, 50, 50);
		}
		picker.addColumn(values, tens, 50, 50);
		// After the last modulo, value holds only the units digit.
		picker.addColumn(values, value, 50, 50);
		
		builder.setView(picker.getRoot());
		builder.setNegativeButton(null, null);
		
		super.onPrepareDialogBuilder(builder);
		
	}

}
