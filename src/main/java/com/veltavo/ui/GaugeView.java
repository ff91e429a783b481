/*
 * A custom view that draws a circular dial: a 270-degree grey track, a coloured progress arc, the
 * main value text, a small sub-label and a type icon at the bottom. `configure` must run before
 * the first drawing outside edit mode, because it loads the icon that `drawContents` draws.
 * `setValues` stores the numbers and text and invalidates the view. `onDraw` and outside callers
 * such as the widget renderer both go through `drawGauge`, which sizes the dial, sets the
 * highlight-dependent paints and then draws.
 */
package com.veltavo.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.veltavo.phoneusage.R;
import com.veltavo.phoneusage.ChartColors;

/**
 * The size and colour state below is shared by every draw, so all callers of `drawGauge` see the
 * values last set by `configure` and `setValues`.
 */
public class GaugeView extends View {
	private long currentValue;
	private long maxValue;
	private String mainText = "";
	private String unitLabel = "";
	private String subText = "";
	Bitmap icon;
	float iconSize;
	private String type;
	private float scale;
	private boolean highlighted;
	
    private Paint textPaint = new Paint();
    private Paint labelPaint;
    private Paint fillPaint;
    private Paint progressPaint;
    private Paint trackPaint;
	public GaugeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		 textPaint.setAntiAlias(true);
		 textPaint.setStyle(Paint.Style.FILL);
		 textPaint.setTextAlign(Paint.Align.CENTER);
		 textPaint.setColor(Color.WHITE);
		 textPaint.setFakeBoldText(true);
		
		 labelPaint = new Paint();
		 labelPaint.setAntiAlias(true);
		 labelPaint.setStyle(Paint.Style.FILL);
		 labelPaint.setTextAlign(Paint.Align.CENTER);
		
		 fillPaint = new Paint();
		 fillPaint.setAntiAlias(true);
		 fillPaint.setStyle(Paint.Style.FILL);
		 fillPaint.setColor(ChartColors.colorDarkGray);

		 progressPaint = new Paint();
		 progressPaint.setAntiAlias(true);
		 progressPaint.setStyle(Paint.Style.STROKE);
		 
		 trackPaint = new Paint();
		 trackPaint.setAntiAlias(true);
		 trackPaint.setStyle(Paint.Style.STROKE);
		 trackPaint.setColor(ChartColors.colorDarkGray);
		 
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureSize(widthMeasureSpec),
				measureSize(heightMeasureSpec));
	}

	/**
	 * `EXACTLY` and `AT_MOST` both take the parent's size in full, while `UNSPECIFIED` falls back
	 * to 50 pixels.
	 */
	private int measureSize(int measureSpec) {
		int result = 50; // default
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY
				|| specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		}
		return result;
	}
	
	/**
	 * The sweep divides by maxValue in float; with a zero maxValue any usage counts as over the
	 * limit.
	 */
	public void setValues(long currentValue, long maxValue, String mainText, String unitLabel,String subText) {
		this.currentValue = currentValue;
		this.maxValue = maxValue;
		this.mainText = mainText;
		this.unitLabel = unitLabel;
		this.subText = subText;
		invalidate();
	}

	/**
	 * Chooses the icon by type: "texts", "calls", and any other value gives the data icon. The
	 * highlighted variant uses white icons and a smaller size; at a scale of 2 the icon is 48
	 * pixels highlighted and 64 otherwise.
	 */
	public void configure(float scale, String type, boolean highlighted) {
		this.type = type;
		this.scale = scale;
		iconSize = 32 * scale;
		this.highlighted = highlighted;
		if (highlighted) iconSize = 24 * scale;
		if ("texts".equals(type)) {
			if (highlighted) {
				icon = BitmapFactory.decodeResource(getResources(), R.drawable.text_white);
			} else {
				icon = BitmapFactory.decodeResource(getResources(), R.drawable.text_lt);
			}
		} else if ("calls".equals(type)) {
			if (highlighted) {
				icon = BitmapFactory.decodeResource(getResources(), R.drawable.call_white);
			} else {
				icon = BitmapFactory.decodeResource(getResources(), R.drawable.call_lt);
			}
		} else {
			if (highlighted) {
				icon = BitmapFactory.decodeResource(getResources(), R.drawable.data_white);
			} else {
				icon = BitmapFactory.decodeResource(getResources(), R.drawable.data_lt);
			}
		}	
	}


    protected void onDraw(Canvas canvas) {
    	int w = getWidth();
    	int h = getHeight();
    	
    	// Padding is one twentieth of the smaller side; for example, a 300 by 200 view gets a
    	// padding of 10.
    	drawGauge(w, h, canvas, Math.min(w, h) / 20.0f);
    }

	public void drawGauge(int w, int h, Canvas canvas, float padding) {
		// Both sides are ints, so the stroke width is an integer division. For a 300 by 200 view
		// with padding 10, the stroke is 13, the diameter is min(180, 280) - 13 = 167, and the
		// dial sits at left 66.5 and top 16.5.
		float strokeWidth = Math.min(w, h) / 15 ;
		float diameter = Math.min(h - (padding * 2), w - (padding * 2))
				- (1 * strokeWidth);
    	RectF rect = new RectF();
		float left = ((w - diameter) / 2);
		float top  = ((h - diameter) / 2);
		rect.bottom = top + diameter;
		rect.top = top;
		rect.left = left;
		rect.right = left + diameter;
    	
		// The text colour is reset on every draw because `drawContents` leaves it grey after
		// drawing the sub-label.
		if (!highlighted) {
			textPaint.setColor(Color.DKGRAY);	
			textPaint.clearShadowLayer();
			progressPaint.clearShadowLayer();
		} else {
			textPaint.setColor(Color.WHITE);			
			textPaint.setShadowLayer(5 * scale, 1 * scale, 1 * scale, Color.BLACK);
			progressPaint.setShadowLayer(3 * scale, 0, 0, Color.BLACK);
		}
		trackPaint.setStrokeWidth(strokeWidth / 2);
		
		drawContents(canvas, diameter, rect, w, h, strokeWidth);
		
	}
    
    private final void drawContents(Canvas canvas, float diameter, RectF rect,
    		int w, int h, final float strokeWidth) {
    	
    	// Android measures angles clockwise from 3 o'clock, so starting at 135 degrees and
    	// sweeping 270 leaves the open gap at the bottom, where the icon is drawn.
    	canvas.drawArc(rect, 135, 270, false, trackPaint);
    	
    	RectF inner = new RectF();
    	inner.bottom = rect.bottom - strokeWidth;
    	inner.top = rect.top + strokeWidth;
    	inner.left = rect.left + strokeWidth;
    	inner.right = rect.right - strokeWidth;
    	
		progressPaint.setStrokeWidth(strokeWidth);
    	// The colour is reset to blue on each draw so that red from an earlier over-limit draw
    	// does not persist.
    	progressPaint.setColor(ChartColors.colorLightBlue);
    	// Draw arc to represent current value of dial
    	float val = currentValue;
    	// Usage above the limit is capped so the arc stops at a full 270-degree sweep and turns
    	// red.
    	if (val > maxValue) {
    		val = maxValue;
    		progressPaint.setColor(ChartColors.colorRedBright);
    	}
		// The sweep is proportional to the value; for example, a value of 4500 against a maximum
		// of 6000 gives (4500 × 270) / 6000 = 202.5 degrees.
		canvas.drawArc(rect, 135, maxValue > 0 ? (val * 270) / maxValue : (currentValue > 0 ? 270 : 0), false, progressPaint);    	
    	
    	float txtHeight = diameter / 3;
    	// Main text longer than five characters drops from a third to a quarter of the diameter so
    	// it stays inside the dial.
    	if (mainText.length() > 5) {
    		txtHeight = diameter / 4;
    	}
    	
    	textPaint.setTextSize(txtHeight);
        
		// Draw icon
		float l = w / 2 - (iconSize / 2);
		// The icon is centred horizontally with its bottom on the view's bottom edge, inside the
		// gap in the arc.
		float t = h - iconSize;
        if (!isInEditMode()) { 
        	canvas.drawBitmap(icon, l, t, null);
        }
        
        // Draw the text labels
		float x = w / 2;
		// Shifting the baseline down by a fifth of the text size roughly centres the main text
		// vertically.
		float y = h / 2 + (txtHeight / 5);
		canvas.drawText(mainText, x, y, textPaint);
		
		// The sub-label uses an eighth of the diameter and sits two of its text heights below the
		// centre, in grey.
		float unitHeight = diameter / 8;
		textPaint.setTextSize(unitHeight); 
		textPaint.setColor(Color.GRAY);
		canvas.drawText(subText, x, h / 2 + unitHeight * 2, textPaint);		
    }
}
