package com.soldario.aiCharts.annotations;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.soldario.aiCharts.core.Chart;
import com.soldario.aiCharts.enums.Alignment;

/**
 * The {@link TextAnnotation} class defines properties of annotation for displaying text,
 * optionally with an icon behind it and a leader line to the anchor location.
 */
@SuppressWarnings("unused")
public class TextAnnotation extends Annotation {

    private static final double SQRT_2 = Math.sqrt(2.0);

    //
    // Attributes
    private String text;

    private Drawable icon;
    private TextPaint textPaint;
    private Paint leaderPaint;

    private Alignment horizontalAlign;
    private Alignment verticalAlign;

    private boolean keepInside;
    private boolean drawLeader;

    //
    // Properties

    public TextPaint getTextPaint() {
        return textPaint;
    }


    /**
     * Gets the text to be displayed.
     */
    public String getText() {
        return text;
    }

    /**
     * Gets the Image icon to be displayed with the annotation.
     */
    public Drawable getIcon() {
        return icon;
    }

    //
    // Operations

    /**
     * Draws annotation onto chart.
     *
     * @param canvas The canvas on which the annotation should be rendered.
     * @param chart  The {@link com.soldario.aiCharts.core.Chart Chart} the annotation belongs to.
     */
    @Override
    public void draw(Canvas canvas, Chart chart) {
        PointF anchor = getAnchor().locate(chart);
        if (null != anchor) {
            // diagonal placement keeps the same distance from the anchor
            int distance;
            if (horizontalAlign != Alignment.Center
                    && verticalAlign != Alignment.Center) {
                // Example: offset 20 gives 14 px on each axis, about 19.8 px in a straight line.
                distance = (int) (offset / SQRT_2);
            } else {
                distance = offset;
            }

            Rect chartBounds = chart.getBounds();

            Rect bounds = new Rect();
            // text must be non-null; its measured bounds also set the baseline below.
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            // Half-side of a square box around the text. Example: 60x20 bounds with padding 10
            // gives 35.
            int halfSize = (Math.max(bounds.width(), bounds.height()) + chart.getLabelPadding()) / 2;

            // location is the box centre, starting with the box's top-left at the anchor. Near
            // moves the box's right edge to the anchor minus distance, and Center centres it on
            // the anchor.
            Point location = new Point((int) anchor.x + halfSize, (int) anchor.y + halfSize);
            // calculate position
            switch (horizontalAlign) {
                case Far:
                    location.x += distance;
                    break;

                case Center:
                    location.x -= halfSize;
                    break;

                case Near:
                    location.x -= distance + halfSize * 2;
                    break;
            }

            switch (verticalAlign) {
                case Far:
                    location.y += distance;
                    break;

                case Center:
                    location.y -= halfSize;
                    break;

                case Near:
                    location.y -= distance + halfSize * 2;
                    break;
            }

            if (keepInside) {
                // Shifting by this much mirrors a Far box to the Near side, or the reverse. Only
                // the centre is tested, and only one shift is made.
                final int shift = (distance + halfSize) * 2;

                if (location.x < chartBounds.left) {
                    location.x += shift;
                } else if (location.x > chartBounds.right) {
                    location.x -= shift;
                }

                if (location.y < chartBounds.top) {
                    location.y += shift;
                } else if (location.y > chartBounds.bottom) {
                    location.y -= shift;
                }
            }

            if (drawLeader) {
                // The leader is drawn first so the icon and text cover its end.
                canvas.drawLine(anchor.x, anchor.y, location.x, location.y, leaderPaint);
            }

            if (null != icon) {
                // The icon fills the square box behind the text.
                icon.setBounds(
                        location.x - halfSize,
                        location.y - halfSize,
                        location.x + halfSize,
                        location.y + halfSize);
                icon.draw(canvas);
            }

            // x is the box centre, so the text is centred only when textPaint uses
            // Paint.Align.CENTER. The baseline sits half the text height below the centre.
            canvas.drawText(text, location.x, location.y + bounds.height() / 2, textPaint);
        }
    }
}
