package com.soldario.aiCharts.annotations;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.soldario.aiCharts.core.Chart;
import com.soldario.aiCharts.enums.Alignment;

/**
 * The {@link ImageAnnotation} class defines properties of annotation for displaying an image icon.
 * The icon is aligned horizontally and vertically relative to the anchor location.
 */
public class ImageAnnotation extends Annotation {

    //
    // Attributes
    private Drawable image;

    private Alignment horizontalAlign;
    private Alignment verticalAlign;

    //
    // Properties

    /**
     * Gets the image icon to be displayed with the annotation.
     *
     * @return The image icon to be drawn at the annotation location.
     */
    public Drawable getImage() {
        return image;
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
        // Nothing is drawn when the locator finds no point.
        PointF anchor = getAnchor().locate(chart);
        if (null != anchor) {
            int location_left = (int) anchor.x;
            int location_top = (int) anchor.y;

            // The image must be non-null, and its intrinsic size is what gets drawn.
            int width = image.getIntrinsicWidth();
            int height = image.getIntrinsicHeight();

            // Example: width 40, anchor x 100. Near spans 60..100, Center spans 80..120, and Far
            // or any other value spans 100..140.
            switch (horizontalAlign) {
                case Near:
                    location_left -= width;
                    break;

                case Center:
                    location_left -= width / 2;
                    break;

                case Far:
                default:
                    break;
            }

            // Same rule vertically: Near puts the image above the anchor and Far puts it below.
            switch (verticalAlign) {
                case Near:
                    location_top -= height;
                    break;

                case Center:
                    location_top -= height / 2;
                    break;

                case Far:
                default:
                    break;
            }

            image.setBounds(
                    location_left,
                    location_top,
                    width + location_left,
                    height + location_top);

            image.draw(canvas);
        }
    }
}
