/*
 * Draws a horizontal rounded bar that fills progress/max of its width over a gray track. Callers
 * set the public max and progress fields; onDraw reads them on each draw, and the view itself does
 * not request a redraw when they change. The fill is painted twice with one rounded rectangle,
 * pale colors clipped to the upper half and strong ones to the lower half, which gives a two-tone
 * look.
 */
package com.veltavo.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class ProgressBar extends View {
  /**
   * Pixels per dp, used to make the border one dp thick on any screen.
   */
  private float density;

  private Paint backgroundPaint;
  private Paint progressPaint;
  
  public float max;
  public float progress;

  public final static int paleGreen = Color.parseColor("#A3F06C");
  public final static int green = Color.parseColor("#5DE100");
  public final static int paleRed = Color.parseColor("#FF7A73");
  public final static int red = Color.parseColor("#FF0D00");
  public final static int paleYellow = Color.parseColor("#FFFC73");
  public final static int yellow = Color.parseColor("#FFFA00");
  
  public ProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    Resources resources = context.getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    density = metrics.density;
    backgroundPaint = new Paint();
    backgroundPaint.setAntiAlias(true);
    backgroundPaint.setStyle(Paint.Style.FILL);
    backgroundPaint.setColor(Color.GRAY);
    backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
    backgroundPaint.setShadowLayer(1, 1, 1, Color.LTGRAY);
    progressPaint = new Paint();
    progressPaint.setAntiAlias(true);
    progressPaint.setStyle(Paint.Style.FILL);
  }
  
  private int measureSize(int size) {
    int mode = MeasureSpec.getMode(size);
    int specSize = MeasureSpec.getSize(size);
    // With UNSPECIFIED, a fixed 50 pixels is used for that dimension.
    return mode == MeasureSpec.EXACTLY || mode == MeasureSpec.AT_MOST ? specSize : 50;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int border = (int) (1 * density);
    int w = getWidth() - border * 2;
    int h = getHeight() - border * 2;
    // For example progress 30, max 100 and w 200 give a fill 60 pixels wide.
    float progressWidthF = progress / max * w;
    // The corner radius is a third of the inner height, e.g. 30 pixels when h is 90.
    int radius = h / 3;
    // Progress above max is clamped to the full width.
    if (progressWidthF > w) {
      progressWidthF = w;
    }
    RectF backgroundRect = new RectF(border, border, w, h);
    // keep a small non-zero progress at least as wide as the rounded corner
    if (progressWidthF > 0 && progressWidthF < radius)
      progressWidthF = radius;
    RectF progressRect = new RectF(border, border, progressWidthF, h);
    canvas.drawRoundRect(backgroundRect, radius, radius, backgroundPaint);
    // The gradient spans the whole track diagonally rather than just the fill, so a short bar
    // shows only the green end and a full one reaches red.
    LinearGradient shader = new LinearGradient(border, border, w, h, new int[] { paleGreen, paleYellow, paleRed }, new float[] { 0, 0.6f, 1 }, Shader.TileMode.MIRROR);
    progressPaint.setShader(shader);
    canvas.save();
    // Limits this pale pass to the top half; save and restore remove the clip before the next
    // pass.
    canvas.clipRect(border, border, w, h / 2);
    canvas.drawRoundRect(progressRect, radius, radius, progressPaint);
    canvas.restore();
    shader = new LinearGradient(border, border, w, h, new int[] { green, yellow, red }, new float[] { 0, 0.6f, 1 }, Shader.TileMode.MIRROR);
    progressPaint.setShader(shader);
    canvas.save();
    // The same rectangle drawn again with the strong colors covers only the bottom half.
    canvas.clipRect(border, h / 2, w, h);
    canvas.drawRoundRect(progressRect, radius, radius, progressPaint);
    canvas.restore();
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(heightMeasureSpec));
  }
}
