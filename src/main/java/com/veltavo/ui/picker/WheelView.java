package com.veltavo.ui.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

/**
 * WheelView - the view responsible for drawing a single ScrollWheel
 * 
 */
class WheelView extends View {
	
	private Paint blackPaint;
	private Paint whitePaint;
	private Paint topShadowPaint;
	private Paint bottomShadowPaint;
	private Paint selectionPaint;
	private Paint centerPaint;
	private Paint dividerPaint;
	private Paint edgePaint;
	private Paint textPaint, selectedTextPaint;
	public int width,height;
	public String[] items;
	public int textSize;
	public int textX, centerY,highlightTop;
	public int itemSpacing, halfWindow, windowSize, scrollOffset=0, baseOffset, minScroll, maxScroll;
	

	/**
	 * Constructor, builds paint objects and sets view parameters
	 * 
	 */
	public WheelView(Context context, String[] items, int width, int textSize) {
		
		super(context,null);
		
		// the current scaling factor
		float density = this.getResources().getDisplayMetrics().density;
		
		// convert the text and view sizes (in DP) to real pixel values
		this.textSize = (int)(textSize*density);
		this.width = (int)(width*density);
		
		this.items = items;
		
		// convert the standard size for a single list entry to pixels
		this.height = (int)(230*density);
		this.itemSpacing = (int)(74*density);
		this.windowSize = (int)(74*density);
		
		// figure out the special places in the view we will need
		this.centerY = height/2;
		this.halfWindow = windowSize/2;
		this.highlightTop = centerY - halfWindow;
		
		// This places item 0 at scrollOffset 0 on baseline 230-97=133 (density 1), inside the
		// highlight window 78..152.
		this.baseOffset = -(centerY - itemSpacing/4);
		// Scrolling may go up to half an item past either end; the snapper then pulls the wheel
		// back.
		this.minScroll = -(itemSpacing/2);
		this.textX = (int)(12*density);
		
		// With 10 items at density 1 this is 74*9+37=703.
		this.maxScroll = itemSpacing*(items.length-1) + itemSpacing/2;
		
		// now build our paint objects
		// basic black paint
		this.blackPaint = new Paint();
		this.blackPaint.setAntiAlias(true);
		this.blackPaint.setStyle(Paint.Style.FILL);
		this.blackPaint.setColor(Color.BLACK);
		
		// basic white paint (for a divider)
		this.whitePaint = new Paint();
		this.whitePaint.setAntiAlias(true);
		this.whitePaint.setStyle(Paint.Style.FILL);
		this.whitePaint.setColor(Color.WHITE);
		
		// gradient from black to transparent (placed over top)
		this.topShadowPaint = new Paint();
		this.topShadowPaint.setAntiAlias(true);
		this.topShadowPaint.setStyle(Paint.Style.FILL);
		LinearGradient gradient = new LinearGradient(
				0,0,0,highlightTop,new int[]{Color.parseColor("#FF000000"),Color.parseColor("#00FFFFFF")},
				null,Shader.TileMode.MIRROR);
		this.topShadowPaint.setShader(gradient);
		
		// gradient from transparent to black (placed over bottom)
		this.bottomShadowPaint = new Paint();
		this.bottomShadowPaint.setAntiAlias(true);
		this.bottomShadowPaint.setStyle(Paint.Style.FILL);
		gradient = new LinearGradient(
				0,0,0,highlightTop,new int[]{Color.parseColor("#00FFFFFF"),Color.parseColor("#FF000000")},
				null,Shader.TileMode.MIRROR);
		this.bottomShadowPaint.setShader(gradient);
		
		// for the highlight section, a light blue transparent fill
		this.selectionPaint = new Paint();
		this.selectionPaint.setAntiAlias(true);
		this.selectionPaint.setStyle(Paint.Style.FILL);
		this.selectionPaint.setColor(Color.parseColor("#88C7C9E5"));
		
		this.centerPaint = new Paint();
		this.centerPaint.setAntiAlias(true);
		this.centerPaint.setStyle(Paint.Style.FILL);
		this.centerPaint.setColor(Color.parseColor("#887D82B3"));
		
		this.dividerPaint = new Paint();
		this.dividerPaint.setAntiAlias(true);
		this.dividerPaint.setStyle(Paint.Style.FILL);
		this.dividerPaint.setColor(Color.parseColor("#CCB0B7C2"));
		
		// for the metallic edges on the left and right
		this.edgePaint = new Paint();
		this.edgePaint.setAntiAlias(true);
		this.edgePaint.setStyle(Paint.Style.FILL);
		
		// a gradient shading it in the middle of the vertical plane
		gradient = new LinearGradient(
				0,0,0,height,new int[]{Color.parseColor("#FF000000"),Color.parseColor("#33000000"),Color.parseColor("#FF000000")},
				null,Shader.TileMode.MIRROR);
		this.edgePaint.setShader(gradient);
		
		this.textPaint = new Paint();
		this.textPaint.setAntiAlias(true);
		this.textPaint.setStyle(Paint.Style.FILL);
		this.textPaint.setTextSize(this.textSize);
		this.textPaint.setColor(Color.BLACK);
		this.textPaint.setTextAlign(Paint.Align.LEFT);
		
		this.selectedTextPaint = new Paint();
		this.selectedTextPaint.setAntiAlias(true);
		this.selectedTextPaint.setStyle(Paint.Style.FILL);
		// The selected text is 5 raw pixels larger, not scaled by density.
		this.selectedTextPaint.setTextSize(this.textSize+5);
		this.selectedTextPaint.setColor(Color.BLACK);
		this.selectedTextPaint.setTextAlign(Paint.Align.LEFT);
		this.selectedTextPaint.setShadowLayer(1, 0, 1, Color.WHITE);
	}
	
	/**
	 * (non-Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The results are not used; the view always measures as width by height in pixels.
		measureSize(widthMeasureSpec);
		measureSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
	
	/**
	 * measureSize - the size given by the spec if it is EXACTLY or AT_MOST, else 50
	 */
	private int measureSize(int suggestion) {
		
		int mode = MeasureSpec.getMode(suggestion);
		int size = MeasureSpec.getSize(suggestion);
		int result;
		switch (mode) {
		case MeasureSpec.EXACTLY:
		case MeasureSpec.AT_MOST:
			result = size;
			break;
		default:
			result = 50;
		}
		
		return result;
	}
	
	/**
	 * advance - scrolls the wheel up (advance>0) or down (advance<0) by the 
	 * amount of advance, invalidates the view once done.
	 * 
	 */
	public boolean advance(int advance){
		
		boolean retVal = false;
		// Both bounds are strict, so a move landing exactly on minScroll or maxScroll is refused.
		// A refused move does not move the wheel at all. The false result is what stops a fling.
		if((this.scrollOffset+advance) > minScroll && (this.scrollOffset+advance) < maxScroll){
			this.scrollOffset+=advance;
			this.invalidate();
			retVal = true;
		}
		
		return retVal;
	}
	
	/**
	 * Do the ScrollWheel drawing here
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas){
	
		// draw the shading over the top and bottom
		canvas.drawRect(0, 0, width,highlightTop, topShadowPaint);
		// The bottom shadow band is the same height as the top band.
		canvas.drawRect(0, height-highlightTop, width, height, bottomShadowPaint);
		
		// the edges around the "frame"
		canvas.drawRect(width-5, 0, width-1, height, edgePaint);
		canvas.drawRect(1, 0, 5, height, edgePaint);
		
		canvas.drawRect(0, 0, 1, height, blackPaint);
		canvas.drawRect(width-1, 0, width, height, blackPaint);
		
		// and dividers before and after the highlighted portion
		canvas.drawRect(0, highlightTop-3, width, highlightTop, dividerPaint);
		canvas.drawRect(0, highlightTop, width , highlightTop+1, whitePaint);
		
		canvas.drawRect(0, centerY+halfWindow, width , centerY+halfWindow+3, dividerPaint);
		
		// the lower half of the selection window, between centerY and the lower divider
		canvas.drawRect(0, centerY, width, centerY+halfWindow, centerPaint);
		
		int y;
		
		// get the text rows written
		for(int i=0;i<items.length;i++){
			
			// Each item sits one itemSpacing below the previous one, so scrolling by itemSpacing
			// brings the next item onto the same baseline. At density 1, scrollOffset 74 puts item
			// 1 at 74+230-74-97=133.
			y = (i*itemSpacing + (height-scrollOffset) + baseOffset);
			// if the current row is within the highlight area, draw it with the
			// color and style of the highlighted row
			if(y > highlightTop && y < highlightTop+windowSize){
				canvas.drawText(items[i], textX, y, selectedTextPaint);
			}
			else{
				canvas.drawText(items[i], textX, y, textPaint);
			}
		}
		//finally, shade the upper half of the selection window
		canvas.drawRect(0, highlightTop, width, centerY, selectionPaint);
		
	}
}
