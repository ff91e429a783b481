package com.veltavo.ui.picker;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * PickerGroup - a helper class to contain a set of ScrollWheels
 * 
 */
public class PickerGroup {
	
	private Context context;
	private PickerFrame root;
	private LinearLayout container;
	private ArrayList<WheelScroller> columns = new ArrayList<WheelScroller>();
	
	/**
	 * Constructor
	 */
	public PickerGroup (Context context){
		
		this.context = context;
		root = new PickerFrame(context);
		root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		root.setPadding(10, 10, 10, 10);
		container = new LinearLayout(context,null);
		// This replaces the FILL_PARENT params set above, so root ends up WRAP_CONTENT.
		root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.addView(container);
	}

	/**
	 * addColumn - adds a ScrollWheel to the PickerGroup
	 * 
	 * @param values - the array of strings to use with this wheel
	 * @param value - the index into the array to start on
	 * @param width - the width of this wheel
	 * @param itemHeight - the text size of each item on this wheel
	 * 
	 */
	public void addColumn(String[] values, int value, int width, int itemHeight) {
		
		// The value argument is the starting item index on the new wheel.
		WheelScroller ws = new WheelScroller(context, values, width, itemHeight, value);
		columns.add(ws);
		// Columns appear left to right in the order they are added, and their position in columns
		// is the index valueAt takes.
		container.addView(ws.wheel);
	}
	
	/**
	 * valueAt - returns the currently selected value for the given column
	 * 
	 * @param column - the 0 based column index to return the value from
	 */
	public int valueAt(int column){
		
		WheelScroller ws = columns.get(column);
		// get throws for a column that was never added. The null branch only covers a null entry,
		// and addColumn never stores one.
		return ws!=null?ws.selectedIndex():0;
	}
	
	/**
	 * getRoot - returns the root view for this PickerGroup for adding to 
	 * a dialog's setView method call
	 * 
	 */
	public View getRoot(){
		return root;
	}

}
