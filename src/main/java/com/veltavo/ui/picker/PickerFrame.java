package com.veltavo.ui.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.LinearLayout;

/**
 * PickerFrame - the root view for the picker dialogs which
 * shows a gradient over the top half and a dark fill below.
 * 
 */
class PickerFrame extends LinearLayout {
	
	private Paint gradientPaint = new Paint();
	private Paint backPaint;
	
	/**
	 * Constructor
	 */
	public PickerFrame(Context context){
		
		super(context, null);
		this.gradientPaint.setAntiAlias(true);
		this.gradientPaint.setStyle(Paint.Style.FILL);
		this.backPaint = new Paint();
		this.backPaint.setAntiAlias(true);
		this.backPaint.setStyle(Paint.Style.FILL);
		// Solid dark fill for the lower half of the frame.
		this.backPaint.setColor(Color.parseColor("#FF333333"));
		// A layout without a background is not drawn unless this is cleared, and onDraw paints it.
		setWillNotDraw(false);

	}
	
	/**
	 * (non-Javadoc)
	 * @see android.widget.LinearLayout#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas c){
		
		int height = this.getHeight();
		int width = this.getWidth();
		
		// The shader is rebuilt on every draw so the gradient follows the current height and spans
		// only the top half.
		LinearGradient gradient = new LinearGradient(0,0,0,height/2,new int[]{Color.parseColor("#FF555555"),Color.parseColor("#FF444444")},null,Shader.TileMode.MIRROR);
		gradientPaint.setShader(gradient);
		// The top half gets the gradient; the following draw fills the lower half with the solid
		// paint.
		c.drawRect(0, height/2, width, 0, gradientPaint);
		
		c.drawRect(0, height, width, height/2, backPaint);
		
	}
	
}
