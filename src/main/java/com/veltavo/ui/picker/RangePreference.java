package com.veltavo.ui.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.DialogPreference;

/**
 * RangePreference - a custom preference which lets the user choose from a contiguous
 * range of integers. A range is specified by two values, min and max, along with a 
 * title, which is shown over the picker dialog.  It extends DialogPreference and 
 * overrides the onPrepareDialogBuilder and onDialogClosed methods.
 */
public class RangePreference extends DialogPreference {
	
	// the lowest accepted value
	protected int min;
	// the highest accepted value
	protected int max;
	// the width of the picker, in multiples of itemHeight
	protected int width;
	// the text size of each item in the picker
	protected int itemHeight = 50;
	
	// a array of the strings representing the limit values
	public String[] values;
	
	// the current context - for building the root view
	private Context context;
	
	// our PickerGroup - a series of ScrollWheels
	private PickerGroup picker;
	
	// string to show as the title of the prefs dialog
	private String title;
	
	
	/**
	 * builds the string array for the wheels to use
	 * 
	 */
	protected void buildValues(){
		// Index i holds the text of min+i, so a wheel index maps back by adding min; for example
		// min=5, max=8 gives {"5","6","7","8"}.
		values = new String[max-min+1];
		int i=0;
		for(int k=min;k<=max;k++){
			values[i++] = new String(""+k);
		}
	}
	
	/**
	 * Constructor
	 * 
	 */
	public RangePreference (Context context, int min, int max, int width, String title) {
		
		super(context,null);
		this.context = context;
		this.min = min;
		this.max = max;
		this.width = width;
		this.title = title;
		
		// Wider pickers use half-size items so the wheel width stays moderate; for example width 6
		// gives 6*25=150 instead of 300.
		if(width > 4){
			this.itemHeight = 25;
		}
		
		// Must run after min and max are assigned, since the array size comes from them.
		buildValues();
	}
	
	/**
	 * Called when the dialog is closed - persists the integer value from the picker
	 * 
	 */
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		
		super.onDialogClosed(positiveResult);
		
		// The wheel reports an index, not a value; min=5 with index 2 persists 7. Back or a touch
		// outside closes without storing.
		if(positiveResult) this.persistInt(min+picker.valueAt(0));
	}
	
	/**
	 * Called by the superclass when it's time to construct its view
	 * 
	 */
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		
		// Converts the stored value to a wheel index; with nothing stored, the start index is 0.
		int value = this.getPersistedInt(min)-min;
		builder.setTitle(title);
		
		// A new picker is built each time the dialog opens, and onDialogClosed reads from this
		// latest one.
		picker =new PickerGroup(context);
		picker.addColumn(values, value, itemHeight*width, itemHeight);
		builder.setView(picker.getRoot());
		// Clears the negative button so only the positive button remains.
		builder.setNegativeButton(null, null);
		
		super.onPrepareDialogBuilder(builder);
		
	}
	

}
