/*
 * Draws a speedometer-style meter on a 252-degree arc, with dots for compared operators and for
 * the user's own result, a live fill over a tick scale while a download or upload runs, and text
 * in the middle. Each frame is rendered off screen: onSizeChanged creates a front and a back
 * bitmap of the view's size, drawFrame repaints the front one completely, and the back one holds
 * the tick scale, which is redrawn only when the scale or the layout changes. The angle field is
 * moved by a ValueAnimator whose updates call invalidate, and drawSpeedArc and drawPointers follow
 * that angle. The live fill instead reads speeds from the shared ProgressTracker on every frame.
 * setMeasurement has to fill the pointer set before startSweep or animateFrom, which throw
 * otherwise, and the track rectangles built by setMeterState are derived from the arc rectangle
 * that onMeasure sets.
 */
package com.telmeria.android.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;
import com.telmeria.android.backend.ProgressTracker;
import com.telmeria.android.resources.Color2;
import com.telmeria.android.resources.Dimen;
import com.telmeria.android.resources.MeterTextSize;
import com.telmeria.android.resources.Strings;
import com.telmeria.android.resources.Styleable;
import com.telmeria.android.network.TelephonyInfo;
import com.telmeria.android.model.AverageResult;
import com.telmeria.android.model.Measurement;
import com.telmeria.android.model.backend.BackendOperator;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public class MeterView extends View implements ValueAnimator.AnimatorUpdateListener {
	/**
	 * Selects the drawing path in drawFrame and decides whether onDraw composites the tick bitmap.
	 * After a restore, the compare states are re-derived from activeMeasure.
	 */
	private int meterState = 0;
	// Constants for the meter state
	private static final int DOWNLOAD = 0, DOWNLOAD_ANIMATE = 1,
				COMPARE_DOWNLOAD_ANIMATE = 10, COMPARE_UPLOAD_ANIMATE = 11, COMPARE_FINISHED = 12;
	
	/**
	 * Raised by onRestoreInstanceState. onSizeChanged then re-derives meterState from
	 * activeMeasure, and the next drawFrame in a live state redraws the ticks once and lowers the
	 * flag again.
	 */
	private boolean needsRebuild = false; 

	private Paint valuePaint, valueAccentPaint, unitPaint, unitAccentPaint, captionPaint, captionAccentPaint, 
		labelPaint, labelBlurPaint, labelLeftPaint, valueLabelPaint, valueTextPaint, compareBlurPaint, smallAccentPaint, 
		negativeResultPaint, positiveResultPaint, unitLeftPaint, loadingBlurPaint, loadingPaint;
	private Paint bitmapPaint;
	/**
	 * With the offset at 0, initTrackRects gives startAngle 90 and a tick sweep of 252 / 20 = 12.6
	 * degrees.
	 */
	private float startOffset = 0f; // start rotation angle
	private float smallTextSize;
	/**
	 * The field defaults give 12, 18 and 27. Outside edit mode, readAttributes replaces
	 * thickHeight from a dimension resource and re-derives the other two with the same 1.5
	 * factors.
	 */
	private float bigTextSize, mediumTextSize, thickHeight = 12, midHeight = 1.5f * thickHeight, labelRadius = 1.5f * midHeight;
	int shadowColor, accentColor, lightAccentColor, dimAccentColor, electricColor;
	private MeterListener colorChangedListener;

	private Paint tickLabelPaint, tickPaint, trackPaint, limitPaint, boldCaptionPaint, glowPaint;
	private Paint compareLinePaint, pendingPointerPaint, ownPointerPaint, pointerDotPaint, electricPaint, pointerHaloBlurPaint, ownPointerGlowPaint;
	private Paint backBitmapPaint, starOffPaint, starOnPaint;
	// meter background and marks
	Canvas backCanvas;
	private Canvas frontCanvas;
	/**
	 * False whenever the back canvas is new and still untransformed; drawTicks sets it. drawFrame
	 * uses it to centre and rotate the back canvas before the first tick drawing, and updateScale
	 * draws ticks directly only once it is true.
	 */
	boolean tickLabelsDrawn = false;
	Bitmap backBitmap;
	private Bitmap frontBitmap;

	// META - results
	private final TreeSet<Pointer> pointers = new TreeSet<Pointer>();
	/**
	 * Half the width of compareText in labelPaint. The progress dots are drawn left-aligned from
	 * this x, so they start right after the centred title.
	 */
	private float compareTextHalfWidth;
	private int starSize;
	/**
	 * Row offsets below the meter centre, measured once from the unscaled text sizes in
	 * readAttributes. onMeasure rescales the paints but leaves these values as they are.
	 */
	private float labelTextSize, firstLineY, secondLineY, thirdLineY, fourthLineY, baseY, valueRowY, captionRowY, valueRowY2, captionRowY2, glowOffsetY;
	private String rankLabel, downloadLabel, uploadLabel, mbpsLabel, pingLabel, pingValueLabel, measuringText, compareText, startText, loadingText,
			fasterLabel, slowerLabel, thanAverageLabel, timesSlowerLabel, topRangeLabel, midRangeLabel;
	private ValueAnimator animator;
	private OwnPointer ownPointer;
	/**
	 * Set by setMeasurement from its int flags. uploadMode picks upload speeds and the highlighted
	 * row; averageMode picks averages instead of maxima.
	 */
	boolean averageMode = false, uploadMode = false;

	// Animation
	private RectF arcRect = new RectF(), trackRect, markRect, innerRect;
	private Paint arcBasePaint, arcBlurPaint, arcShadowPaint, arcFillPaint, arcBlurFillPaint, arcBlurCompareFillPaint, arcCompareFillPaint;
	private int circleStrokeWidth;
	private int arcThickness;
	/**
	 * arcRadius is the configured size. radius is the size actually drawn: onMeasure shrinks it
	 * when the view is smaller than the meter needs, and it is used for every pointer position.
	 */
	private int arcRadius, radius, pointerRadius, pointerHaloRadius;
	/**
	 * Current sweep in degrees along the arc, written by onAnimationUpdate. Result sweeps end at
	 * the largest pointer angle; the progress loop moves between 0 and 226.8.
	 */
	private Float angle = 0f;
	/**
	 * Saved and restored with the instance state. After a restore, a true value together with a
	 * false progressMode restarts the result sweep from the saved angle.
	 */
	volatile boolean animating = false;
	volatile boolean progressMode = false;
	private int backgroundColorValue = Color.BLACK;
	/**
	 * scaleMax is the top value of the live scale and is grown by drawProgressArc. minSpeed and
	 * maxSpeed only seed tickStep in initTrackRects, for example (10 - 0) / 5 = 2.
	 */
	private float startAngle, trackInset = 5.5f, tickStep, tickSweep, minSpeed = 0, maxSpeed = 10, scaleMax = 10, currentSpeed;
	/**
	 * Five major steps of four sub-ticks each give 21 marks from 0 to 252 degrees. scaleStep
	 * counts how far the live scale has grown and is reset by initTrackRects.
	 */
	private int tickCount = 5, subTicksPerTick = 4, scaleStep = 0, fontSize;
	/**
	 * Speed at which the red limit segment starts on the tick scale; 0 draws no segment.
	 */
	int dataSpeedLimit;


	/**
	 * Live download and upload state, read on every frame. The default instance lets the view draw
	 * before setActiveMeasureContainer supplies the shared one.
	 */
	private ProgressTracker activeMeasure = new ProgressTracker();

	/**
	 * Every constructor ends in readAttributes, which builds the sizes, texts and paints that all
	 * of the drawing code expects to exist.
	 */
	public MeterView(Context context) {
		super(context);
		readAttributes(null, 0);
	}

	public MeterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs, 0);
	}

	public MeterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs, defStyle);
	}

    public void setOnColorChangedListener(MeterListener l) {
        this.colorChangedListener = l;
    }

    public MeterListener getOnColorChangedListener() {
        return colorChangedListener;
    }

	/**
	 * Reads sizes and colours from the styled attributes with resource defaults, or uses fixed
	 * numbers in the layout editor, and then builds all paints. Many paints are copies of earlier
	 * ones and inherit their size, colour, alignment and filter at the moment of copying. Changing
	 * an early paint, or reordering the copies, therefore changes the later ones too.
	 */
	private void readAttributes(AttributeSet attrs, int defStyle) {
		// The one-argument constructor passes a null attribute set, which this call accepts. The
		// returned array must be recycled after the last read, as done further down.
		final TypedArray a = getContext().obtainStyledAttributes(attrs, Styleable.MeterView, defStyle, 0);
		final Resources res = getContext().getResources();
		fontSize = 64;
		float blurThickness = 6;
        if (!isInEditMode()) {
        	arcThickness = a.getDimensionPixelSize(Styleable.MeterView_arc_thickness, res.getDimensionPixelSize(Dimen.meter_arc_thickness));
        	arcRadius = radius = a.getDimensionPixelSize(Styleable.MeterView_arc_radius, res.getDimensionPixelSize(Dimen.meter_arc_radius));
        	circleStrokeWidth = a.getDimensionPixelSize(Styleable.MeterView_circle_stroke_width, res.getDimensionPixelSize(Dimen.meter_circle_stroke_width));
        	pointerRadius = a.getDimensionPixelSize(Styleable.MeterView_pointer_radius, res.getDimensionPixelSize(Dimen.meter_pointer_radius));
        	pointerHaloRadius = a.getDimensionPixelSize(Styleable.MeterView_pointer_halo_radius, res.getDimensionPixelSize(Dimen.meter_pointer_halo_radius));
        	// For example, a thickHeight of 12 px gives midHeight 18 and labelRadius 27. drawTicks
        	// uses these as the minor tick length, the major tick length and the label distance.
        	thickHeight = res.getDimensionPixelSize(Dimen.meter_thick_height);
        	midHeight = 1.5f * thickHeight;
        	labelRadius = 1.5f * midHeight;
        	starSize = res.getDimensionPixelSize(Dimen.meter_star_size);
            // The integers are dp values. applyDimension multiplies them by the display density,
            // so 20 dp becomes 40 px at density 2.
            bigTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, res.getInteger(MeterTextSize.meter_big_text_size),
                    res.getDisplayMetrics());
            mediumTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, res.getInteger(MeterTextSize.meter_medium_text_size),
                    res.getDisplayMetrics());
            smallTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, res.getInteger(MeterTextSize.meter_small_text_size),
                    res.getDisplayMetrics());
        } else {
        	// The layout-editor preview uses fixed pixel sizes and texts instead of resources;
        	// pointerHaloRadius keeps its default of 0.
        	arcThickness = 5;
        	arcRadius = 124;
        	circleStrokeWidth = 3;
        	pointerRadius = 8;
        	starSize = 100;
        	measuringText = "Measuring";
        	compareText = "Comparing";
        	startText = "Speed Comparison";
        	trackInset = 5.5f;
            bigTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, res.getDisplayMetrics());
            mediumTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, res.getDisplayMetrics());
            smallTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, res.getDisplayMetrics());
        }
        // Whichever branch ran above, the track inset equals the arc thickness. initTrackRects
        // then places the track, limit and inner rectangles one, two and three thicknesses inside
        // the arc, e.g. 5, 10 and 15 px for a thickness of 5.
        trackInset = arcThickness;

		// The meter colour defaults to cyan when the layout does not set it. It colours the base
		// arc, the pointer dots and the captions.
		final int baseColor = a.getColor(Styleable.MeterView_metercolor, Color.CYAN);
	    shadowColor = Color.parseColor("#99000000");
	    accentColor = Color.parseColor("#ff8000");
	    electricColor = Color.parseColor("#ADFFF9");

        if (!isInEditMode()) {
        	electricColor = res.getColor(Color2.electric_blue_light);
	        accentColor = res.getColor(Color2.user_measurement_row_color);
	    	fontSize = a.getDimensionPixelSize(Styleable.MeterView_font_size, res.getDimensionPixelSize(Dimen.meter_font_size));
			blurThickness = a.getDimensionPixelSize(Styleable.MeterView_blur_thickness, res.getDimensionPixelSize(Dimen.meter_arc_blur_thickness));
        }
	    
	    // withAlpha scales the existing alpha. For an opaque accent, 0.75 gives alpha 191 and 0.2
	    // gives 51; the dim colour is used for the values that are not highlighted.
	    lightAccentColor = withAlpha(accentColor, 0.75f);
	    dimAccentColor = withAlpha(accentColor, 0.2f);

	    // There is no fallback here: when the attribute is absent, getString returns null and
	    // measuringText stays null.
	    measuringText = a.getString(Styleable.MeterView_measuringText);
	    // Texts the layout does not set (a view made in code) are the strings the layouts use.
	    compareText = a.hasValue(Styleable.MeterView_compareText) ? a.getString(Styleable.MeterView_compareText) : res.getString(Strings.compare);
	    // These texts are uppercased once here, in the default locale, so onDraw does not have to.
	    // startText is uppercased at draw time instead.
	    compareText = compareText.toUpperCase();
	    loadingText = a.hasValue(Styleable.MeterView_loadingText) ? a.getString(Styleable.MeterView_loadingText) : res.getString(Strings.loading);
	    loadingText = loadingText.toUpperCase();
	    startText = a.hasValue(Styleable.MeterView_start_speed_test_Text) ? a.getString(Styleable.MeterView_start_speed_test_Text) : res.getString(Strings.start_speed_test);
	    // No attribute is read after this point, so the array can be released here.
	    a.recycle();

		// prepare blur filter
		BlurMaskFilter blurMF = new BlurMaskFilter(blurThickness, Blur.NORMAL);

		// prepare paints
		// arcs
		arcBasePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		// Round caps extend each arc end by half the stroke width beyond its angular end. Every
		// arc paint below starts as a copy of this one.
		arcBasePaint.setColor(baseColor);
		arcBasePaint.setStyle(Paint.Style.STROKE);
		arcBasePaint.setStrokeJoin(Paint.Join.ROUND); arcBasePaint.setStrokeCap(Paint.Cap.ROUND);
		arcBasePaint.setStrokeWidth(arcThickness);

		// different arc glow styles for different states
		arcBlurPaint = new Paint(arcBasePaint); arcBlurPaint.setMaskFilter(blurMF);
		// Inherits the stroke width and blur of arcBlurPaint and changes only the colour. It draws
		// the line across a linked compare pointer.
		compareLinePaint = new Paint(arcBlurPaint);
		compareLinePaint.setColor(electricColor);

		// filling arcs during measurement
		arcFillPaint = new Paint(arcBasePaint);
		// The fill paints keep the arc stroke, and the blur copies keep the glow. All four take
		// the accent colour, so the filled part stands out from the base arc.
		arcCompareFillPaint = new Paint(arcBasePaint);
		arcBlurFillPaint = new Paint(arcBlurPaint);
		arcBlurCompareFillPaint = new Paint(arcBlurPaint);
		arcBlurFillPaint.setColor(accentColor);
		arcFillPaint.setColor(accentColor);
		arcBlurCompareFillPaint.setColor(accentColor);
		arcCompareFillPaint.setColor(accentColor);

		arcShadowPaint = new Paint(arcBasePaint);
		arcShadowPaint.setColor(shadowColor);

        // EmbossMaskFilter takes a light direction, an ambient level, a specular exponent and a
        // blur radius. The shadow arc and the pending pointers share this filter.
        EmbossMaskFilter emboss = new EmbossMaskFilter(new float[] { 1.25f, 0, 1 }, .4f, 8, 6);
        arcShadowPaint.setMaskFilter(null);
        arcShadowPaint.setMaskFilter(emboss);

        // drawPointers uses this paint for pointers that the sweep has not reached yet.
        pendingPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        pendingPointerPaint.setColor(shadowColor);
        pendingPointerPaint.setMaskFilter(emboss);

        pointerDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pointerDotPaint.setColor(baseColor);
		electricPaint = new Paint(pointerDotPaint);
		electricPaint.setColor(electricColor);
		pointerHaloBlurPaint = new Paint(pointerDotPaint);
		pointerHaloBlurPaint.setMaskFilter(blurMF);
		compareBlurPaint = new Paint(electricPaint);
		compareBlurPaint.setMaskFilter(blurMF);
		compareBlurPaint.setColor(electricColor);

		ownPointerPaint =  new Paint(Paint.ANTI_ALIAS_FLAG);
		ownPointerPaint.setColor(accentColor);

		starOffPaint =  new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		starOffPaint.setColor(Color.parseColor("#88000000"));
		starOnPaint = new Paint(starOffPaint); starOnPaint.setColor(accentColor);

        // An OUTER blur draws only outside the shape, so these stroked circles appear as rings of
        // glow around the pointer dots.
        final BlurMaskFilter glow = new BlurMaskFilter(circleStrokeWidth, Blur.OUTER);
        ownPointerGlowPaint = new Paint(ownPointerPaint);
        ownPointerGlowPaint.setStyle(Style.STROKE);
        ownPointerGlowPaint.setStrokeWidth(circleStrokeWidth);
        ownPointerGlowPaint.setMaskFilter(glow);

        // A stroked ring with the outer glow in the electric colour, drawn by drawPointers around
        // unlinked compare pointers.
        compareBlurPaint = new Paint(electricPaint);
        compareBlurPaint.setStyle(Style.STROKE);
        compareBlurPaint.setStrokeWidth(circleStrokeWidth);
        compareBlurPaint.setMaskFilter(glow);
        compareBlurPaint.setColor(electricColor);

		// background bitmap paint
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

		// (own) result paints
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		// valueLabelPaint and valueTextPaint inherit this right alignment, while the unit paints
		// are left-aligned. A number drawn at x = 0 therefore ends at the centre line, and its
		// unit starts there.
		valuePaint.setTextSize(Math.max(bigTextSize, fontSize));
		valuePaint.setTypeface(Typeface.SANS_SERIF);
		valuePaint.setTextAlign(Align.RIGHT);
        valuePaint.setColor(dimAccentColor);
				
		valueAccentPaint = new Paint(valuePaint);
        valueAccentPaint.setColor(accentColor);
		
		captionPaint = new Paint(valuePaint);
        captionPaint.setColor(baseColor);
        captionPaint.setTextAlign(Align.CENTER);
        // fontSize is an int, so fontSize / 4 is integer division: 64 gives 16, and 66 also gives
        // 16.
        captionPaint.setTextSize(Math.max(bigTextSize, fontSize / 4));

		valueLabelPaint = new Paint(valuePaint);
		valueLabelPaint.setTextSize(Math.max(mediumTextSize, fontSize / 2));
		valueTextPaint = new Paint(valueLabelPaint);
		valueTextPaint.setColor(accentColor); 

		unitPaint = new Paint(valuePaint);
		unitPaint.setTextSize(Math.max(smallTextSize, fontSize / 4));
		unitPaint.setTextAlign(Align.LEFT);
        unitPaint.setMaskFilter(null);
		unitAccentPaint = new Paint(unitPaint);
        unitAccentPaint.setColor(accentColor);		
		unitLeftPaint = new Paint(unitPaint);
        unitLeftPaint.setColor(accentColor);
        unitLeftPaint.setTextAlign(Align.LEFT);
		captionAccentPaint = new Paint(unitPaint);
		// Centred, with three quarters of the base colour's alpha, for the captions under the
		// compare result.
		captionAccentPaint.setColor(withAlpha(baseColor, 0.75f));
		captionAccentPaint.setTextAlign(Align.CENTER);
      
		labelPaint = new Paint(unitPaint);
		labelPaint.setTextSize(Math.max(smallTextSize, fontSize/ 3));
		labelPaint.setTextAlign(Align.CENTER);
		labelPaint.setColor(baseColor);
		
		labelBlurPaint = new Paint(labelPaint); // label with a blur effect
		// Drawn together with labelPaint, the one-pixel outer blur gives the label text a faint
		// halo.
		labelBlurPaint.setMaskFilter(new BlurMaskFilter(1, Blur.OUTER));
		
		labelLeftPaint = new Paint(labelPaint);
		labelLeftPaint.setTextAlign(Align.LEFT);
		
		// Measured only once; onMeasure never changes labelPaint's size, so the value stays in
		// step with the drawn title.
		compareTextHalfWidth = labelPaint.measureText(compareText)/2;
		
		negativeResultPaint = new Paint(labelPaint);
		// Copies of the centred labelPaint, so the faster and slower words sit centred above the
		// caption.
		negativeResultPaint.setColor(res.getColor(Color2.meter_negative_result));
		
		positiveResultPaint = new Paint(negativeResultPaint);
		positiveResultPaint.setColor(res.getColor(Color2.meter_positive_result));

		smallAccentPaint = new Paint(unitPaint);
		smallAccentPaint.setTextSize(smallTextSize);
		smallAccentPaint.setColor(accentColor); 

		// start prompt text
		loadingPaint = new Paint(unitPaint);
		loadingPaint.setAntiAlias(true);
		loadingPaint.setColor(baseColor);
		loadingPaint.setTextAlign(Align.CENTER);
		loadingPaint.setTypeface(Typeface.DEFAULT);
		loadingBlurPaint = new Paint(loadingPaint);
		loadingBlurPaint.setMaskFilter(new BlurMaskFilter(1, Blur.OUTER));

	    // In edit mode these labels are never loaded.
	    if (!isInEditMode()) {
		    rankLabel = res.getString(Strings.rank);
	    	downloadLabel = res.getString(Strings.downloadString);
	    	uploadLabel = res.getString(Strings.uploadString);
	    	mbpsLabel = res.getString(Strings.megabytespersecondText);
	    	pingLabel = res.getString(Strings.pingText);
	    	pingValueLabel = res.getString(Strings.pingValueText);
	    	fasterLabel = res.getString(Strings.meter_faster).toUpperCase();
	    	slowerLabel = res.getString(Strings.meter_slower).toUpperCase();
	    	thanAverageLabel = res.getString(Strings.meter_than_average).toUpperCase();
	    	timesSlowerLabel = res.getString(Strings.meter_times_slower);
	    	topRangeLabel = res.getString(Strings.meter_top_range).toUpperCase();
	    	midRangeLabel = res.getString(Strings.meter_mid_range).toUpperCase();
	    }
	    
	    // measure values to reduce calls to paints on the onDraw method
	    labelTextSize = labelPaint.getTextSize();
	    // Example: a label size of 20 gives firstLineY 40. With a unit size of 16 and a value text
	    // size of 32, the other lines fall at 24, 72 and 56.
	    firstLineY = labelTextSize + 20;
	    secondLineY = firstLineY - unitAccentPaint.getTextSize();
	    thirdLineY = firstLineY + valueTextPaint.getTextSize();
	    fourthLineY = thirdLineY - unitAccentPaint.getTextSize();

	    baseY = 0;
	    float valueTextSize = valuePaint.getTextSize();
	    // Centre text is drawn after drawFrame has moved the origin to the meter centre, so these
	    // are offsets below the centre. For a value size of 64, the download row is at 32 with its
	    // caption at 16, and the upload row is at 64 with its caption at 48.
	    valueRowY = valueTextSize / 2;
	    captionRowY = valueRowY / 2;
	    valueRowY2 = valueTextSize;
	    captionRowY2 = valueTextSize - valueTextSize / 4;

		initSecondaryPaints();

	}

    // animation - secondary paints
	private void initSecondaryPaints() {
		backBitmapPaint = new Paint(Paint.LINEAR_TEXT_FLAG
                | Paint.ANTI_ALIAS_FLAG);
		backBitmapPaint.setColor(Color.CYAN);
		backBitmapPaint.setStyle(Paint.Style.STROKE);
		backBitmapPaint.setStrokeWidth(1.5f);
		backBitmapPaint.setTextSize(25);
		backBitmapPaint.setTypeface(Typeface.SANS_SERIF);
		backBitmapPaint.setTextAlign(Align.CENTER);

		tickLabelPaint = new Paint(Paint.LINEAR_TEXT_FLAG
				| Paint.ANTI_ALIAS_FLAG);
		// Tick labels use the electric colour at 80 percent of its alpha and 70 percent of the
		// small text size.
		tickLabelPaint.setColor(withAlpha(electricColor, 0.8f));
		tickLabelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		tickLabelPaint.setStrokeWidth(1.5f);
		tickLabelPaint.setTextSize(smallTextSize * 0.7f);
		tickLabelPaint.setTypeface(Typeface.SANS_SERIF);
		tickLabelPaint.setTextAlign(Align.CENTER);

		tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG); // ticks
		// Tick strokes are half of thickHeight wide. The track and limit paints copy this stroke
		// and differ only in colour.
		tickPaint.setStrokeWidth(thickHeight / 2);
		tickPaint.setStyle(Paint.Style.STROKE);
		tickPaint.setColor(Color.CYAN);
		
		trackPaint = new Paint(tickPaint); // track
		limitPaint = new Paint(trackPaint); // data speed limit
		// scaleBrightness multiplies the HSV value channel of the colour by the given factor.
		limitPaint.setColor(scaleBrightness(Color.RED, 2f)); 

		boldCaptionPaint = new Paint(captionPaint);
        boldCaptionPaint.setTextAlign(Align.CENTER);
        boldCaptionPaint.setColor(accentColor);
        boldCaptionPaint.setFakeBoldText(true);
        // A half-transparent, blurred copy of the caption paint, drawn under the bold live value
        // as its glow.
        glowPaint = new Paint(captionPaint);
        glowPaint.setColor(withAlpha(accentColor, 0.5f));
        glowPaint.setMaskFilter(new BlurMaskFilter(8, Blur.OUTER));

        // The layout-editor preview gets a fixed radius and a download-in-progress state, so the
        // live layout shows without a running measurement.
        if (isInEditMode()) {
        	radius = 124;
        	arcRect.set(-radius, -radius, radius, radius);
        	meterState = COMPARE_DOWNLOAD_ANIMATE;
        	initTrackRects();
        	activeMeasure.downloadStarted = true;
        }

		// A quarter of the bold text size moves the baseline down, so the large live value sits
		// roughly centred on the meter. For size 64 the offset is 16.
		glowOffsetY = boldCaptionPaint.getTextSize() / 4;
	}

	/**
	 * Recreates both drawing buffers at the new size, recycling the old bitmaps first. A new back
	 * canvas starts with an identity matrix, so tickLabelsDrawn is lowered and drawFrame will
	 * centre it before drawing ticks. After a restore, the live state is re-derived from
	 * activeMeasure: a running download gives the download state, a finished download with a
	 * pending upload gives the upload state, and both finished gives the finished state. Any other
	 * combination keeps the current state.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Constructor Bitmaps for on screen and off screen buffers
		super.onSizeChanged(w, h, oldw, oldh);
		// onscreen buffer
		if(frontBitmap != null)
			frontBitmap.recycle();
		frontBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		frontCanvas = new Canvas(frontBitmap);
		// background buffer
		if(backBitmap != null)
			backBitmap.recycle();
		backBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		backCanvas = new Canvas(backBitmap);
		// the new back canvas is not yet moved to the centre
		tickLabelsDrawn = false;

		if (needsRebuild) {
			// force redraw
			clearBackCanvas();
			if (activeMeasure.downloadStarted && !activeMeasure.downloadDone && !activeMeasure.uploadDone) {
				setMeterState(COMPARE_DOWNLOAD_ANIMATE);
			} else if (activeMeasure.downloadDone && !activeMeasure.uploadDone) {
				setMeterState(COMPARE_UPLOAD_ANIMATE);
			} else if (activeMeasure.downloadDone && activeMeasure.uploadDone) {
				setMeterState(COMPARE_FINISHED);
			}
		}
	}

	/**
	 * Renders the frame off screen first, then composites it. In the two live compare states the
	 * tick bitmap goes underneath, and the front bitmap with arcs, pointers and text is drawn over
	 * it.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// draw the front canvas in onto this View's canvas  
		drawFrame();
		if (canvas != null) {
			if (meterState == COMPARE_DOWNLOAD_ANIMATE || meterState == COMPARE_UPLOAD_ANIMATE) {
				canvas.drawBitmap(backBitmap, 0, 0, backBitmapPaint);
			}
		}
		canvas.drawBitmap(frontBitmap, 0, 0, bitmapPaint);
	}
	
	/**
	 * The outer save covers the move to the centre and the inner save covers the 144-degree
	 * rotation. Arcs and pointers are drawn rotated, so arc angle 0 lies 144 degrees clockwise
	 * from the 3 o'clock direction and 252 ends at 36, leaving a 108-degree gap at the bottom. The
	 * inner restore comes before drawCenterContent, so the centre text stays upright but centred.
	 */
	private void drawFrame() {
		frontCanvas.save();
		clearFrontCanvas();
		// centerOffset is half the square side set in onMeasure and serves for both axes.
		frontCanvas.translate(centerOffset, centerOffset);
		frontCanvas.save();
		frontCanvas.rotate(144);

		drawBackgroundArc(frontCanvas);

		if (meterState == DOWNLOAD_ANIMATE || meterState == COMPARE_DOWNLOAD_ANIMATE
				|| meterState == COMPARE_UPLOAD_ANIMATE) {
            animateResult(frontCanvas);
			// After a restore, the back canvas is cleared, moved and rotated like the front one,
			// and the ticks are drawn. drawTicks then sets tickLabelsDrawn, so the block below
			// does not repeat the work in the same frame.
			if (needsRebuild) {
				clearBackCanvas(); backCanvas.translate(centerOffset, centerOffset);
				backCanvas.save();
				backCanvas.rotate(144);
				drawTicks(backCanvas);
				needsRebuild = false;
			}
			// This is the first live frame on a new back canvas. The transform is applied only
			// here, because updateScale cannot draw ticks before the canvas is centred.
			if (!tickLabelsDrawn) {
				clearBackCanvas(); backCanvas.translate(centerOffset, centerOffset);
				backCanvas.save();
				backCanvas.rotate(144);
				drawTicks(backCanvas);
			}
            // The live fill goes onto the front canvas over the base arc. The ticks stay in the
            // back bitmap, which onDraw places underneath.
            drawProgressArc(frontCanvas);
        } else {
			drawSpeedArc(frontCanvas);
		}
		
        // Pointers are hidden while the progress sweep runs.
        if (!progressMode) {
            drawPointers(frontCanvas);
        }
		frontCanvas.restore();
		drawCenterContent(frontCanvas);
		frontCanvas.restore();
	}

	/**
	 * Outside progress mode, the arc grows from 0 to the animated angle. In progress mode it is a
	 * fixed 25.2-degree segment starting at angle. The progress loop goes up to 226.8, so the
	 * segment's end reaches exactly 252 and the segment travels over the whole arc and back.
	 */
	private void drawSpeedArc(Canvas canvas) {
		float startAngle = 0;
		float sweepAngle = angle;

		if (progressMode) {
			startAngle = angle;
			sweepAngle = 25.2f;
		}

		canvas.drawArc(arcRect, startAngle, sweepAngle, false, arcBlurPaint); // glow
		canvas.drawArc(arcRect, startAngle, sweepAngle, false, arcBasePaint); // arc

		// Example: with the own pointer at 180 degrees, a sweep at 120 fills 0 to 120, and a sweep
		// at 252 stops the fill at 180. startProgress and showProgress clear ownPointer, so no
		// fill shows in progress mode.
		if (ownPointer != null) {
			// fill up to the current sweep, at most up to the own result
			if (sweepAngle < ownPointer.getAngle()) {
				canvas.drawArc(arcRect, 0, sweepAngle, false, arcFillPaint);
			} else {
				canvas.drawArc(arcRect, 0, ownPointer.getAngle(), false, arcFillPaint); // final result arc
			}
		}
	}

	/**
	 * The first matching case wins. Progress mode shows the live values. An own pointer plus at
	 * least one other pointer shows the comparison (the own pointer itself is in the set). An own
	 * pointer alone shows its speeds, and an empty set shows the start prompt. Pointers without an
	 * own pointer match no case, and the centre stays empty.
	 */
	private void drawCenterContent(Canvas canvas) {

		if (progressMode) { // measuring
			drawSpeedValues(canvas);
		} else if (ownPointer != null && pointers.size() > 1) { // compare result
			drawCompareResult(canvas);
		 } else if (ownPointer != null) { // single speed result
			drawOwnResult(canvas);
		} else if (ownPointer == null && pointers.size() <= 0) { // idle, not measuring
			drawStartPrompt(canvas);
		}
	}

    private void drawStartPrompt(Canvas canvas) {
        canvas.drawText(startText.toUpperCase(), 0, 0, loadingBlurPaint);
        canvas.drawText(startText.toUpperCase(), 0, 0, loadingPaint);
    }
	
	/**
	 * A value of -1 in the tracker means no value yet and shows as a dash. Other speeds get one
	 * decimal with a US-locale point, so 12.345 becomes 12.3.
	 */
	private void drawSpeedValues(Canvas canvas) {
		String downloadResult = activeMeasure.downloadSpeed == -1f ? "-" : String
				.format(Locale.US, "%.1f", activeMeasure.downloadSpeed); 
		String uploadResult = activeMeasure.uploadSpeed == -1f ? "-" : String
				.format(Locale.US, "%.1f", activeMeasure.uploadSpeed);

		drawResultText(canvas, downloadResult, uploadResult);
	}

	/**
	 * When the tracker reports finished, both rows are shown under the compare title. During the
	 * live compare states only the running value is shown, large and with a glow: the download
	 * value until the download is done, then the upload value once it has started, with the unit
	 * two caption sizes lower. The plain download-animate state shows the loading text, and other
	 * states draw nothing.
	 */
	private void drawResultText(Canvas canvas, String downloadResult,
                                String uploadResult) {
        if (activeMeasure.finished) {
            drawProgressLabels(canvas, downloadResult, uploadResult);
        } else if (meterState == COMPARE_DOWNLOAD_ANIMATE || meterState == COMPARE_UPLOAD_ANIMATE) {
            // animate Download,Upload comparison
            if (activeMeasure.downloadStarted && !activeMeasure.downloadDone) {
                canvas.drawText(downloadResult, 0, glowOffsetY, glowPaint);
                canvas.drawText(downloadResult, 0, glowOffsetY, boldCaptionPaint);
            } else if (activeMeasure.uploadStarted) {
                canvas.drawText(uploadResult, 0, glowOffsetY, glowPaint);
                canvas.drawText(uploadResult, 0, glowOffsetY, boldCaptionPaint);
            }
            canvas.drawText(mbpsLabel, 0, glowOffsetY + 2 * captionAccentPaint.getTextSize(), captionAccentPaint);
        } else if (meterState == DOWNLOAD_ANIMATE) {
            drawLoadingText(canvas);
        }
    }

    private void drawLoadingText(Canvas canvas) {
        canvas.drawText(loadingText, 0, 0, labelPaint);
        canvas.drawText(loadingText, 0, 0, labelBlurPaint);
    }

    /**
     * The title sits one unit height above the centre. The dots follow the sweep as a share of
     * 252: past 63 degrees one dot, past 126 two, past 189 three. The progress loop tops out at
     * 226.8, a share of 0.9.
     */
    private void drawProgressLabels(Canvas canvas, String downloadResult,
                                    String uploadResult) {
        float compareTitleY = baseY - unitAccentPaint.getTextSize();
        canvas.drawText(compareText, 0, compareTitleY, labelPaint);
        canvas.drawText(compareText, 0, compareTitleY, labelBlurPaint);

        // progress info
        float progressTextRange = angle / 252f;
        if (progressTextRange > 0.75f) {
            canvas.drawText("...", compareTextHalfWidth, compareTitleY, labelLeftPaint);
        } else if (progressTextRange > 0.5f) {
            canvas.drawText("..", compareTextHalfWidth, compareTitleY, labelLeftPaint);
        } else if (progressTextRange > 0.25f) {
            canvas.drawText(".", compareTextHalfWidth, compareTitleY, labelLeftPaint);
        }

		canvas.drawText(downloadResult, 0, valueRowY, valueTextPaint);
		canvas.drawText(downloadLabel, 0, captionRowY, unitAccentPaint);
		canvas.drawText(mbpsLabel, 0, valueRowY, unitAccentPaint);
		canvas.drawText(uploadResult, 0, valueRowY2, valueTextPaint);
		canvas.drawText(uploadLabel, 0, captionRowY2, unitAccentPaint);
		canvas.drawText(mbpsLabel, 0, valueRowY2, unitAccentPaint);
	}
	
	/**
	 * In average mode, a positive ratio reads as faster and anything else, including 0, as slower.
	 * Otherwise the star row is drawn, and when there are stars a caption follows. One or two
	 * stars show the truncated ratio made positive plus the times-slower text (a ratio of -4.6
	 * gives 4). Three stars show the mid-range text, and four or five show the top-range text.
	 */
	private void drawCompareResult(Canvas canvas) {
		// comparison result
        if (averageMode) {
        	final float speedLabelY = baseY - captionAccentPaint.getTextSize();
        	final float compareTextY = speedLabelY - captionAccentPaint.getTextSize();

    		if (ownPointer.getRatio() > 0) {
        		canvas.drawText(fasterLabel, 0, compareTextY, positiveResultPaint);
        	} else {
        		canvas.drawText(slowerLabel, 0, compareTextY, negativeResultPaint);
        	} 
        	canvas.drawText(thanAverageLabel, 0, speedLabelY, captionAccentPaint);
        } else {
        	final float speedLabelY = baseY - captionAccentPaint.getTextSize();
        	final float compareTextY = speedLabelY - captionAccentPaint.getTextSize();
            int stars =  getStarsCount();
            drawStars(canvas, compareTextY, stars);
            if (ownPointer.getRatio() != 0 && stars != 0) {
            	if (stars < 3) {
            		canvas.drawText(Integer.toString((int)ownPointer.getRatio() * -1) + timesSlowerLabel, 0, speedLabelY, captionAccentPaint);
            	} else if (stars == 3) {
            		canvas.drawText(midRangeLabel, 0, speedLabelY, captionAccentPaint);
            	} else if (stars > 3) {
            		canvas.drawText(topRangeLabel, 0, speedLabelY, captionAccentPaint);
            	}
            }
        }

		// The row for the compared direction, chosen by uploadMode, uses the accent value and unit
		// paints; the other row uses the dimmed ones.
		String downloadResult = formatSpeed(ownPointer.getDownload().floatValue());
		String uploadResult = formatSpeed(ownPointer.getUpload().floatValue());

        if (uploadMode) {
			canvas.drawText(downloadResult, 0, valueRowY, valueLabelPaint);
			canvas.drawText(downloadLabel, 0, captionRowY, unitPaint);
			canvas.drawText(mbpsLabel, 0, valueRowY, unitPaint);
			canvas.drawText(uploadResult, 0, valueRowY2, valueTextPaint);
			canvas.drawText(uploadLabel, 0, captionRowY2, unitAccentPaint);
			canvas.drawText(mbpsLabel, 0, valueRowY2, unitAccentPaint);
        } else {
			canvas.drawText(downloadResult, 0, valueRowY, valueTextPaint);
			canvas.drawText(downloadLabel, 0, captionRowY, unitAccentPaint);
			canvas.drawText(mbpsLabel, 0, valueRowY, unitAccentPaint);
			canvas.drawText(uploadResult, 0, valueRowY2, valueLabelPaint);
			canvas.drawText(uploadLabel, 0, captionRowY2, unitPaint);
			canvas.drawText(mbpsLabel, 0, valueRowY2, unitPaint);

        }
    }

	/**
	 * With nothing to compare, both rows use the accent paints.
	 */
	private void drawOwnResult(Canvas canvas) {
		String downloadResult = formatSpeed(ownPointer.getDownload().floatValue());
		canvas.drawText(downloadResult, 0, valueRowY, valueTextPaint);
		canvas.drawText(downloadLabel, 0, captionRowY, unitAccentPaint);
		canvas.drawText(mbpsLabel, 0, valueRowY, unitAccentPaint);
		String uploadResult = formatSpeed(ownPointer.getUpload().floatValue());
		canvas.drawText(uploadResult, 0, valueRowY2, valueTextPaint);
		canvas.drawText(uploadLabel, 0, captionRowY2, unitAccentPaint);
		canvas.drawText(mbpsLabel, 0, valueRowY2, unitAccentPaint);
	}

	/**
	 * draws the back arc
	 * 
	 * @param canvas
	 *
	 */
	private void drawBackgroundArc(Canvas canvas) {
		// draw shadow arc every time
	    canvas.drawArc(arcRect, 0, 252, false, arcShadowPaint); // transparent background arc as a marker for full extent of arc
	}
	
	/**
	 * Pointers come in ascending angle order. Those beyond the current sweep are drawn as embossed
	 * shadow dots. Reached pointers are drawn by kind: the own pointer as an accent dot with a
	 * glow ring, a linked compare pointer as a line across the arc plus a blurred dot, an unlinked
	 * one as a ring plus a larger dot, and any other pointer as a halo and a dot.
	 */
	private void drawPointers(Canvas canvas) {
		for (Pointer p : pointers) {
			if (angle < p.getAngle()) {
				canvas.drawCircle(p.getX(), p.getY(), pointerRadius, pendingPointerPaint);
			} else {
				if (p instanceof OwnPointer && ownPointer != null) {
					// draw result halo and pointer
					canvas.drawCircle(p.getX(), p.getY(), pointerHaloRadius * 1.5f, ownPointerGlowPaint);
					canvas.drawCircle(p.getX(), p.getY(), pointerRadius * 1.25f, ownPointerPaint);
				} else if (p instanceof ComparePointer) {
					if (((ComparePointer) p).isLinked()) {
						final ComparePointer cp = (ComparePointer) p;
						canvas.drawLine(cp.getLineX1(), cp.getLineY1(), cp.getLineX2(), cp.getLineY2(), this.compareLinePaint);
						canvas.drawCircle(p.getX(), p.getY(), pointerRadius, pointerHaloBlurPaint);
					} else {
						canvas.drawCircle(p.getX(), p.getY(), pointerHaloRadius * 1.5f, compareBlurPaint);
						canvas.drawCircle(p.getX(), p.getY(), pointerRadius * 1.25f, pointerDotPaint);
					}
				} else {
			    	canvas.drawCircle(p.getX(), p.getY(), pointerHaloRadius, pointerHaloBlurPaint);
			    	canvas.drawCircle(p.getX(), p.getY(), pointerRadius, pointerDotPaint);
				}
			}
		}
	}

	/**
	 * The null check lets reset, setMeasurement and animateAngle run before onSizeChanged has
	 * created the canvas. CLEAR mode sets the bitmap to transparent.
	 */
	private void clearFrontCanvas() {
		if (frontCanvas != null) {
			frontCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
		}
	}

	private float centerOffset;

	/**
	 * Asks for a square big enough for the arc plus stroke and pointer halo on both sides, for
	 * example (124 + 3 + 8 + 12) * 2 = 294 px. EXACTLY takes the given size, AT_MOST takes the
	 * smaller of the given size and the minimum, and any other mode takes the minimum. The smaller
	 * of width and height then becomes the side of the square.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Try for a width based on our minimum
		int minw = (arcRadius
				+ circleStrokeWidth + pointerRadius + pointerHaloRadius) * 2;
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int finalWidth, finalHeight;

        if (widthMode == MeasureSpec.EXACTLY) {
            // Must be this size
            finalWidth = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            // Can't be bigger than...
            finalWidth = Math.min(minw, widthSize);
        } else {
            // Be whatever you want
        	finalWidth = minw;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            // Must be this size
        	finalHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // Can't be bigger than...
        	finalHeight = Math.min(minw, heightSize);
        } else {
            // Be whatever you want
        	finalHeight = minw;
        }
        
        // keep a square
        int measuredDimension = Math.min(finalWidth, finalHeight);
		setMeasuredDimension(measuredDimension, measuredDimension);
		centerOffset = measuredDimension * .5f;

		// When the square is smaller than the minimum, the radius shrinks. A 250 px side with minw
		// 294 and arc thickness 5 gives a scale of 250 / 299 ≈ 0.836, so an arc radius of 124 is
		// drawn at 103.
		float arcDrawScale;
		if (minw > measuredDimension) {
			arcDrawScale = measuredDimension / (float) (minw + arcThickness);
		} else {
			arcDrawScale = 1f;
		}
		radius = (int) (arcRadius * arcDrawScale);
		arcRect.set(-radius, -radius, radius, radius);

		// Pointer positions were computed for the radius at construction time, so they are moved
		// onto the new radius.
		for(Pointer p : pointers) {
			p.updatePosition(radius);
		}

		// base text paint sizes, scaled from the sizes set in readAttributes (a later pass does not
		// scale the already scaled sizes)
		float textScale = arcDrawScale;
		// The result never drops below the base size and never exceeds the unscaled size. For
		// example, bigTextSize 60, fontSize 80 and scale 0.836 give 66.9.
		float valueSize = Math.max(bigTextSize, fontSize) * textScale;
        valuePaint.setTextSize(Math.max(bigTextSize, valueSize)); 
        valueAccentPaint.setTextSize(Math.max(bigTextSize, valueSize));

		float valueLabelSize = Math.max(mediumTextSize, fontSize / 2) * textScale;
        valueLabelPaint.setTextSize(Math.max(mediumTextSize, valueLabelSize));
        valueTextPaint.setTextSize(Math.max(mediumTextSize, valueLabelSize)); 

		float unitSize = Math.max(smallTextSize, fontSize / 4) * textScale;
        unitPaint.setTextSize(Math.max(smallTextSize, unitSize)); 
        unitAccentPaint.setTextSize(Math.max(smallTextSize, unitSize));
	}

    /**
     * Saves the sweep angle, the mode flags and the pointers in a Bundle, with the parent state
     * under its own key. ownPointer, meterState and the tracker are not stored; onSizeChanged
     * re-derives meterState from the tracker when needsRebuild is set.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable("parent", superState);

        bundle.putFloat("angle", this.angle);
        bundle.putBoolean("animating", this.animating);
        bundle.putBoolean("progress", this.progressMode);
        bundle.putBoolean("upCompare", this.uploadMode);
        bundle.putBoolean("avgCompare", this.averageMode);
        bundle.putParcelableArrayList("pointers", new ArrayList<Pointer>(this.pointers));

        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Assumes the Bundle written by onSaveInstanceState; any other Parcelable type fails the
        // cast.
        Bundle bundle = (Bundle) state;
        Parcelable superState = bundle.getParcelable("parent");
        super.onRestoreInstanceState(superState);
        this.angle = bundle.getFloat("angle");
        this.animating = bundle.getBoolean("animating");
        this.progressMode = bundle.getBoolean("progress");
        this.uploadMode = bundle.getBoolean("upCompare");
        this.averageMode = bundle.getBoolean("avgCompare");
        this.pointers.clear();
        // Re-adding the pointers to the TreeSet orders them by angle again. ownPointer is not
        // restored here.
        this.pointers.addAll(bundle.<Pointer>getParcelableArrayList("pointers"));
        // A result sweep that was running restarts from the saved angle; a progress loop is not
        // restarted here.
        if (animating && !progressMode) {
        	animateFrom(angle);
        }
		// Read by onSizeChanged and drawFrame, which rebuild the live state and the ticks for the
		// restored view.
		this.needsRebuild  = true;
    }

	/**
	 * Sweeps from 0 to the farthest pointer.
	 */
	public void startSweep() {
		animateFrom(0);
	}

	/**
	 * The end is the largest angle in the angle-sorted set, so pointers at 63 and 252 give a sweep
	 * ending at 252. Progress mode is switched off first, so drawSpeedArc draws a growing arc and
	 * drawPointers shows the pointers.
	 */
	public void animateFrom(float startAngle) {
		if (pointers.size() == 0) throw new IllegalStateException("Measurements must be set before calling startAnimation");
		this.progressMode = false;
        animateAngle(startAngle, this.pointers.last().getAngle(), false);
	}
	
	/**
	 * Looping sweeps take 3 s and repeat forever in reverse, so the angle goes back and forth. A
	 * non-looping start of exactly 1.0 jumps with no duration, and other sweeps take 1.5 s. The
	 * previous animator is cancelled just before the new one starts, so the old one stops writing
	 * angle first.
	 */
	public void animateAngle(float startAngle, float endAngle, boolean loop) {
		ValueAnimator nextAnimator;
		if (loop) {
			nextAnimator = ValueAnimator.ofFloat(new float[] { startAngle, endAngle }).setDuration(3000L);
		} else if (startAngle == 1.0f && !loop) {
			nextAnimator = ValueAnimator.ofFloat(new float[] { startAngle, endAngle }).setDuration(0L);
		} else {
			nextAnimator = ValueAnimator.ofFloat(new float[] { startAngle, endAngle }).setDuration(1500L);
		}

		nextAnimator.addUpdateListener(this);
		nextAnimator.addListener(new MeterAnimationListener(this));
		if (loop) {
			nextAnimator.setRepeatCount(ValueAnimator.INFINITE);
			nextAnimator.setRepeatMode(ValueAnimator.REVERSE);
		}

		clearFrontCanvas();
		// stop the previous animation before starting the new one
		cancelAnimation();
		nextAnimator.start();
		animator = nextAnimator;
	}

	/**
	 * reset empties the pointers and the angle first. The loop from 0 to 226.8 combines with the
	 * 25.2-degree segment in drawSpeedArc to cover 0 to 252.
	 */
	public void startProgress() {
		reset();
		this.progressMode = true;
        animateAngle(0, 226.8f, true);
	}

	/**
	 * Each animation step stores the new angle and schedules onDraw through invalidate.
	 */
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
        angle = (Float) animation.getAnimatedValue();
        invalidate();
    }

    /**
     * @param measurement may be null
     * @param compareResults may be null
     */
    public void setMeasurement(Measurement measurement, List<BackendOperator> compareResults, int uploadMode,
    		int compareMode, AverageResult averageResult) {
    	// Any value other than 1 counts as false.
    	this.uploadMode = uploadMode == 1 ? true : false;
    	this.averageMode = compareMode == 1 ? true : false;
    	float maxMeasured = 0f;
    	float ownDown = 0f, ownUp = 0f;
    	if (measurement != null) {
    		ownDown = (float) measurement.getDownloadSpeed();
    		ownUp = (float) measurement.getUploadSpeed();
    	} 
    	// The scale starts at the own speed in the chosen direction and grows to the largest
    	// compared value, so the fastest entry lands at 252 degrees.
    	maxMeasured = this.uploadMode ? ownUp : ownDown;


        if (compareResults != null && compareResults.size() > 0) {

        	int countedSpeeds = 0;
        	int placement = 1;
        	float compareValue = 0, ownAverage = 0f, topValue = 0f, ratio = 0f;
			int count = 0;

            // weighted average, top value and own placement among the compared operators
            for (BackendOperator p : compareResults) {          
            	// placement counts operators strictly faster than the own speed, so 1 means none
            	// was faster. For an own speed of 25 and compared values 10 and 40, it ends at 2.
            	if (!this.uploadMode) {
            		count = p.getDownloadSpeedCount();
					if (!averageMode)
						compareValue = (float) p.getDownloadSpeedMax();
					else
						compareValue = (float) p.getDownloadSpeedAvg();
					if (compareValue > ownDown)
						placement++;
            	} else {
            		count = p.getUploadSpeedCount();
					if (!averageMode)
						compareValue = (float) p.getUploadSpeedMax();
					else
						compareValue = (float) p.getUploadSpeedAvg();
					if (compareValue > ownUp)
						placement++;
            	}
            	// A count of 0 still weighs 1. This keeps a running weighted mean: value 10 with
            	// count 2 gives 10, then value 40 with count 1 gives (40 + 2 * 10) / 3 = 20.
            	if (count == 0) count = 1;
            	ownAverage = (count * compareValue + countedSpeeds * ownAverage) / (count + countedSpeeds);
            	countedSpeeds += count;

            	// topValue is the largest compared value; max mode ranks the own speed against it
            	// and marks it.
            	if (compareValue > topValue) {
            		topValue = compareValue;
            	}

				if (compareValue > maxMeasured)
					maxMeasured = compareValue;
            }

			// set all pointers accordingly for compare results
        	pointers.clear();
			// Each operator's angle is its share of maxMeasured times 252. With maxMeasured 40,
			// values 10 and 40 land at 63 and 252 degrees.
			for (BackendOperator p : compareResults) {
				float tmpSpeed = 0f;
				if (!this.uploadMode) {
					if (!averageMode)
						tmpSpeed = (float) p.getDownloadSpeedMax();
					else
						tmpSpeed = (float) p.getDownloadSpeedAvg();
				} else {
					if (!averageMode)
						tmpSpeed = (float) p.getUploadSpeedMax();
					else
						tmpSpeed = (float) p.getUploadSpeedAvg();
				}
				float tmpAngle = 252 * (tmpSpeed / maxMeasured);
				// In max mode, an operator equal to topValue gets an unlinked ComparePointer,
				// drawn with a ring. All others, and every operator in average mode, get a plain
				// Pointer. The TreeSet keeps only the first pointer per angle, so equal angles,
				// including tied top values, leave one entry.
				if (!averageMode && topValue == tmpSpeed) {
					// initialize the compare pointer
					ComparePointer comparePointer = new ComparePointer(tmpAngle, radius, tmpSpeed, p.getName(), averageMode,
							this.pointerRadius * 3);
					pointers.add(comparePointer);
				} else {
					Pointer pointer = new Pointer(tmpAngle, radius);
					pointers.add(pointer);
				}
			}
			// In average mode, the weighted mean gets a linked ComparePointer whose line reaches
			// three pointer radii outside and inside the arc. For example, a mean of 20 with
			// maxMeasured 40 sits at 126 degrees.
			if (averageMode) {
				// pointer for the average of the compared operators
				float tmpAngle = 252 * (ownAverage / maxMeasured);
				ComparePointer avgpointer  = new ComparePointer(tmpAngle, radius, ownAverage, "average", averageMode,
						this.pointerRadius * 3);
				pointers.add(avgpointer);
			}

			if (measurement != null) {
				float myAngle = 0f;
				if (this.uploadMode) {
					myAngle = 252 * (ownUp / maxMeasured);
					compareValue = ownUp;
				} else {
					myAngle = 252 * (ownDown / maxMeasured);
					compareValue = ownDown;
				}

				// The ratio is positive when the own speed beats the reference (the average or the
				// top value) and negative otherwise. Own 30 against 20 gives 1.5, and own 10
				// against 20 gives -2. A zero own speed gives 0, which shows no stars and counts
				// as slower in average mode.
				if (compareValue > 0) {
					if (averageMode) {
						if (compareValue > ownAverage)
							ratio = compareValue / ownAverage;
						else
							ratio = ownAverage / compareValue * -1;
					} else {
						if (compareValue > topValue)
							ratio = compareValue / topValue;
						else
							ratio = topValue / compareValue * -1;
					}
				} else {
					ratio = 0;
				}

				// ownPointer also goes into the set, so it is drawn with the others and counted in
				// the size check in drawCenterContent. Its rank is the placement computed above.
				ownPointer = new OwnPointer(myAngle, radius, placement, ownDown, ownUp, measurement.getOperatorName(),
						measurement.getGeoName(), TelephonyInfo.toNetworkGeneration(measurement.getBearerInfo()), ratio);
				pointers.add(ownPointer);
			}
        } else if (measurement != null) { // only one measurement available
        	// Without compared operators, the own pointer is placed at a fixed angle with rank -1
        	// and ratio 0, whatever the speeds.
        	ownPointer = new OwnPointer(226.79999f, radius, -1, ownDown, ownUp,
					measurement.getOperatorName(),
        			measurement.getGeoName(), TelephonyInfo.toNetworkGeneration(measurement.getBearerInfo()), 0);
        	pointers.add(ownPointer);
        }
		// Nothing is invalidated here; the new pointers appear with the next draw, such as one
		// driven by animateFrom.
		clearFrontCanvas();
    }

    /**
     * Stops the current animator so its updates no longer change angle; does nothing when no
     * animator exists yet.
     */
    private void cancelAnimation() {
		if (animator != null) {
			animator.cancel();
			animator.end();
		}
	}
	
	/**
	 * Resets the empty custom analog speedometer to starting and empty state
	 */
	public void reset() {
        // Leaves meterState, the mode flags and the tick bitmap untouched. startProgress and
        // showProgress set progressMode right after calling this.
        cancelAnimation();
        angle = 0f;
        pointers.clear();
		ownPointer =  null;
        clearFrontCanvas();
		invalidate();
	}

	/**
	 * The view keeps this reference and reads its fields on every frame, so changes to the object
	 * show up at the next draw.
	 */
	public void setActiveMeasureContainer(final ProgressTracker activeMeasure) {
		this.activeMeasure = activeMeasure;
	}

	/**
	 * animateResult calls this from drawFrame in the live states. The invalidate issued during
	 * drawing schedules another frame, so the view keeps redrawing while such a state lasts.
	 */
	public void setSpeedAndScale(float currentSpeed, float maxSpeed) {
		this.currentSpeed = currentSpeed;
		this.scaleMax = maxSpeed;
		invalidate();

	}

	/**
	 * The compare states redraw ticks into backCanvas, or leave them to the next frame while it is
	 * not yet moved to the centre.
	 */
	public void setMeterState(int newState) {
		this.meterState = newState;

		switch (newState) {
		case DOWNLOAD: 
		case DOWNLOAD_ANIMATE:
			initTrackRects();
			break;
		// Both live states reset the scale to 10 with scaleStep 0, redraw the ticks for that scale
		// and load the current speed from the tracker.
		case COMPARE_DOWNLOAD_ANIMATE:
			initTrackRects();
			scaleMax = 10f;
			updateScale(10);		
			animateResult(frontCanvas);
			break;
		case COMPARE_UPLOAD_ANIMATE:
			scaleMax = 10f;
			initTrackRects();
			updateScale(10);
			animateResult(frontCanvas);
			break;
		// The tick bitmap is emptied; onDraw composites it only in the two live states.
		case COMPARE_FINISHED:
			clearBackCanvas();
			break;
		// An unknown state is still stored in meterState, but its only effect here is turning
		// progress mode off.
		default:
			progressMode = false;
			break;
		}
	}

	/**
	 * Copies the tracker's speed for the current live direction into currentSpeed and keeps
	 * scaleMax; the layout editor skips this step.
	 */
	private void animateResult(Canvas canvas) {
		if (!isInEditMode()) {
			if (meterState == COMPARE_DOWNLOAD_ANIMATE) {
				setSpeedAndScale(activeMeasure.downloadSpeed, scaleMax);
			} else if (meterState == COMPARE_UPLOAD_ANIMATE) {
				setSpeedAndScale(activeMeasure.uploadSpeed, scaleMax);
			}
		}
	}
	
	/**
	 * When the speed exceeds the scale, the scale moves one rung up the ladder 30, 50, 100, 150,
	 * 250, 350, 450 per frame, and that frame shows the arc full. A speed of 120 starting at 10
	 * takes four frames to reach 150, after which it fills 252 * 120 / 150 = 201.6 degrees. Past
	 * the last rung the scale stays 450 and the arc stays full.
	 */
	private final void drawProgressArc(Canvas canvas) {
		boolean animationDrawn = false;
		float speed = currentSpeed;
		// grow the scale step by step when the speed exceeds it
		if (speed > scaleMax) {
			scaleStep++;
			switch (scaleStep) {
			case 1:
				scaleMax = 30;
				break;
			case 2:
				scaleMax = 50;
				break;
			case 3:
				scaleMax = 100;
				break;
			case 4:
				scaleMax = 150;
				break;
			case 5:
				scaleMax = 250;
				break;
			case 6:
				scaleMax = 350;
				break;
			case 7:
				scaleMax = 450;
				break;
			default:
				// the top of the scale: faster speeds fill the arc
				scaleMax = 450;
				break;
			}
			updateScale(scaleMax);
			speed = scaleMax;
		}

		if (isInEditMode()) {
			return;
		}

		// enables relative line to grow in relation to value when accelerating
		// and decelerating
		if (meterState == COMPARE_DOWNLOAD_ANIMATE && activeMeasure.downloadStarted) {
			// Math.max keeps the sweep at 0 for the tracker's -1 no-value speed instead of drawing
			// backwards.
			canvas.drawArc(arcRect, 0, Math.max(252 * speed / scaleMax, 0), false, arcBlurFillPaint);
			canvas.drawArc(arcRect, 0, Math.max(252 * speed / scaleMax, 0), false, arcFillPaint);
			animationDrawn = true;
		} else if (meterState == COMPARE_UPLOAD_ANIMATE && activeMeasure.uploadStarted) {
			canvas.drawArc(arcRect, 0, Math.max(252 * speed / scaleMax, 0), false,
					arcBlurCompareFillPaint);
			canvas.drawArc(arcRect, 0, Math.max(252 * speed / scaleMax, 0), false,
					arcCompareFillPaint);
			animationDrawn = true;
		}

		// The end dot sits on the circle at the fill's end angle, converted to radians from the
		// same sweep.
		if (animationDrawn) {
			// draw a dot at the end of arc
			double gaugeAngle = Math.max(252 * speed / scaleMax, 0) * (Math.PI / 180d);
			float angleX = (float) (radius * Math.cos(gaugeAngle));
			float angleY = (float) (radius * Math.sin(gaugeAngle));
			canvas.drawCircle(angleX, angleY, pointerHaloRadius + 8, ownPointerGlowPaint);
			canvas.drawCircle(angleX, angleY, pointerRadius + 4, ownPointerPaint);
		}
	}

	/**
	 * Derives the track, limit-mark and inner rectangles from arcRect as onMeasure last set it. It
	 * also restores the initial tick step and restarts the scale ladder at scaleStep 0.
	 */
	private void initTrackRects() {

		trackRect = new RectF();
		trackRect.set(arcRect.left + trackInset, // left
				arcRect.top + trackInset, // top
				arcRect.right - trackInset, // right
				arcRect.bottom - trackInset); // bottom

		markRect = new RectF();
		markRect.set(arcRect.left + trackInset * 2, // left
				arcRect.top + trackInset * 2, // top
				arcRect.right - trackInset * 2, // right
				arcRect.bottom - trackInset * 2); // bottom

		innerRect = new RectF();
		innerRect.set(arcRect.left + trackInset * 3, // left
				arcRect.top + trackInset * 3, // top
				arcRect.right - trackInset * 3, // right
				arcRect.bottom - trackInset * 3); // bottom

		// calculate and cache ticks
		startAngle = (startOffset + 90f) % 360f;
		// A startAngle of 90 turns the upward tick drawn in drawTicks onto the arc's 0 direction.
		// The sweep splits 252 degrees into 20 steps of 12.6.
		tickStep = (maxSpeed - minSpeed) / tickCount;
		tickSweep = ((float) 252 - startOffset * 2) / (float) (tickCount * subTicksPerTick);

		scaleStep = 0;
	}

	/*
	 * recalculates the tick step for the given scale and redraws the ticks
	 */
	private void updateScale(float maxSpeed) {
		// tickStep is one fifth of the scale: 30 gives 6, so the major labels read 0, 6, and so on
		// up to 30.
		this.tickStep = (maxSpeed - minSpeed) / tickCount;
		clearBackCanvas();
		// Until drawFrame has moved the back canvas to the centre, it draws the ticks itself.
		if (tickLabelsDrawn) {
			drawTicks(backCanvas);
		}
	}

	/**
	 * Draws the full track arc, the optional limit segment and 21 marks. The canvas is rotated to
	 * the arc's start and then by tickSweep after each mark, so every mark is a vertical line at x
	 * = 0. Each mark whose value is a whole multiple of tickStep (every fourth one) is a longer
	 * major tick with a label. The first and last major ticks reach a quarter of thickHeight
	 * further outward.
	 */
	private void drawTicks(Canvas canvas) {
		canvas.drawArc(trackRect, 0, 252, false, trackPaint); // background arc as a marker for full extent of arc

		// A limit of 20 on a scale of 50 starts the red segment at 100.8 degrees and runs it 151.2
		// degrees to the end. A limit above the scale draws nothing.
		if (dataSpeedLimit != 0 && scaleMax >= dataSpeedLimit) {
			// this is the point where red marked data limits part should go
			canvas.drawArc(markRect,
					252f * dataSpeedLimit / scaleMax,
					252f - (252f * dataSpeedLimit / scaleMax),
					false, limitPaint);
		}

		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.rotate(startAngle, 0, 0);
		int n = tickCount * subTicksPerTick + 1;
		float topDown = trackRect.top;
		float topShrink = topDown + thickHeight;
		float topShort = topDown + midHeight;
		float labelInterval = tickStep;
		for (int i = 0; i < n; i++) {
			float curr = tickValue(i);
			float rem = curr % labelInterval;
			// Float arithmetic can leave a remainder just below tickStep instead of 0, so a
			// remainder within 0.001 of either end counts as a whole multiple.
			boolean isMajorTick = (Math.abs(rem - 0f) < 0.001) || (Math.abs(rem - labelInterval) < 0.001);
			if (isMajorTick && i == 0) {
				canvas.drawLine(0, topDown - thickHeight/4, 0, topShort, tickPaint);

				// rotate the labels to be vertical
				canvas.save();
				// The label turns back by every rotation applied so far, including drawFrame's
				// 144, around its own anchor, so the text stays upright. trackRect.top is
				// negative, so the anchor labelRadius + topShort lies inward from the track.
				canvas.rotate(360f - this.startAngle - 144, 0, labelRadius + topShort);
				canvas.drawText(formatTick(curr), 0, labelRadius + topShort, tickLabelPaint);
				canvas.restore();
			} else if (isMajorTick && i == n-1) {
				canvas.drawLine(0, topDown - thickHeight/4, 0, topShort, tickPaint);
				canvas.save();
				canvas.rotate(360f - (this.startAngle + this.tickSweep * i) - 144, 0, labelRadius + topShort);
				canvas.drawText(formatTick(curr), 0, labelRadius + topShort, tickLabelPaint);
				canvas.restore();
			} else if (isMajorTick) {
				canvas.drawLine(0, topDown, 0, topShort, tickPaint);
				canvas.save();
				canvas.rotate(360f - (this.startAngle + this.tickSweep * i) - 144, 0, labelRadius  + topShort);
				canvas.drawText(formatTick(curr), 0, labelRadius + topShort, tickLabelPaint);
				canvas.restore();
			} else {
				canvas.drawLine(0, topDown, 0, topShrink, tickPaint);
			}
			canvas.rotate(this.tickSweep, 0, 0);
		}
		canvas.restore();
		tickLabelsDrawn = true;
	}

	/**
	 * With tickStep 2, mark i is worth i * 0.5, so marks 0, 4, 8 and so on carry 0, 2, 4 and so
	 * on.
	 */
	private float tickValue(int i) {
		return i * (tickStep / subTicksPerTick);
	}

	/**
	 * Truncates to an int and formats in the default locale. Major values are whole numbers for
	 * every scale on the ladder, so truncation loses nothing there.
	 */
	private String formatTick(final float curr) {
		NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
		return nf.format((int) curr);
	}

	/**
	 * Like startProgress but without an animator: angle stays 0, so drawSpeedArc shows the
	 * 25.2-degree segment at the start of the arc.
	 */
	public void showProgress() {
		reset();
		progressMode = true;
	}
	
	private void clearBackCanvas() {
		if(backCanvas != null) {
			backCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
		}
	}

	/**
	 * Only drawTicks reads this value, so it shows the next time the ticks are drawn.
	 */
	public void setDataSpeedLimit(int limit) {
		this.dataSpeedLimit = limit;		
	}

    /**
     * Builds a five-pointed star in one self-crossing stroke, spanning x from 0.5 to 1.5 halfSize
     * and y from 0.5 to 1.45 halfSize, so each star is half of starSize wide.
     */
    private static Path createStarPath(float starSize) {
        float halfSize = starSize/2;
        Path p = new Path();  
        p.reset();   
        p.moveTo(0.5f * halfSize, 0.84f * halfSize);  
        p.lineTo(1.5f * halfSize, 0.84f * halfSize);  
        p.lineTo(0.68f * halfSize, 1.45f * halfSize);  
        p.lineTo(1.0f * halfSize, 0.5f * halfSize);  
        p.lineTo(1.32f * halfSize, 1.45f * halfSize);  
        p.lineTo(0.5f * halfSize, 0.84f * halfSize);  
        p.close();  
        return p;  
    } 
    
    /**
     * The five stars step half a starSize apart, from -1.5 to 0.5 starSize. With the path's own
     * offset, the row spans -1.25 to 1.25 starSize, centred on x = 0, and the star bottoms end
     * just above y at y - 0.025 starSize. The first countOn stars use the accent paint and the
     * rest the grey one, so 3 lights three of the five.
     */
    private void drawStars(Canvas canvas, float y, int countOn) {
    	final float starY = y - starSize * 0.75f;
        Path starPath = createStarPath(starSize);
        Matrix matrix = new Matrix();
        Path trPath = new Path();    
        
        matrix.setTranslate(-starSize * 1.5f, starY);
        starPath.transform(matrix, trPath);
        if (countOn > 0)
        	canvas.drawPath(trPath, starOnPaint);
        else
        	canvas.drawPath(trPath, starOffPaint);
        
        trPath = new Path();  
        matrix.setTranslate(-starSize, starY);
        starPath.transform(matrix, trPath);
        if (countOn > 1)
        	canvas.drawPath(trPath, starOnPaint);
        else
        	canvas.drawPath(trPath, starOffPaint);

        trPath = new Path();
        matrix.setTranslate(-starSize * 0.5f, starY);
        starPath.transform(matrix, trPath);
        if (countOn > 2)
        	canvas.drawPath(trPath, starOnPaint);
        else
        	canvas.drawPath(trPath, starOffPaint);
        
        trPath = new Path();  
        matrix.setTranslate(0, starY);
        starPath.transform(matrix, trPath);
        if (countOn > 3)
        	canvas.drawPath(trPath, starOnPaint);
        else
        	canvas.drawPath(trPath, starOffPaint);
        
        trPath = new Path();
        matrix.setTranslate(starSize * 0.5f, starY);
        starPath.transform(matrix, trPath);
        if (countOn > 4)
        	canvas.drawPath(trPath, starOnPaint);
        else
        	canvas.drawPath(trPath, starOffPaint);               
    }
    
    /**
     * The number of decimals shrinks as the value grows: 0.05 stays 0.05, 12.34 gives 12.3, and
     * 150.6 gives 151. Exactly 0 shows a dash.
     */
    private String formatSpeed(float value) {
		int digits = (value < 0.1f) ? 2 : (value < 100f) ? 1 : 0;
		return value == 0 ? "-" : String.format(java.util.Locale.US, "%." + digits + "f", value);
    }

	 private static int scaleBrightness(int color, float percent) {
		 float[] hsv = new float[3];
		 Color.colorToHSV(color, hsv);
		 hsv[2] *= percent;
		 return Color.HSVToColor(hsv);
	 }

	/**
	 * Returns the color with its alpha scaled by the given factor.
	 */
	public static int withAlpha(int color, float alpha) {
		// The alpha is rounded, not truncated: 255 * 0.2 = 51 exactly, 200 * 0.75 = 150, and 101 *
		// 0.5 = 50.5 becomes 51. The colour channels are unchanged.
		return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color),
				Color.blue(color));
	}


    /**
     * Stars are given only in max mode with a non-zero ratio. The ratio is first truncated toward
     * zero: any positive ratio gives 5, -1.5 becomes -1 and gives 4, -2.5 gives 3, -5 gives 2, and
     * -8.2 gives 1. An own speed equal to the top value gives a ratio of -1 and 4 stars.
     */
    public int getStarsCount() {
    	int starCount  = 0;
    	if (ownPointer != null && ownPointer.getRatio() != 0 && !averageMode) {
            int percentage = (int) ownPointer.getRatio();
            if (percentage > 0)
                starCount = 5;
            else if (percentage > -2)
                starCount = 4;
            else if (percentage > -3)
                starCount = 3;
            else if (percentage > -8)
                starCount = 2;
            else
                starCount = 1;
        }
    	return starCount;
    }
}
