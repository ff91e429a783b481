package com.soldario.aiCharts.annotations;

import android.graphics.Canvas;

import com.soldario.aiCharts.core.Chart;

/**
 * The abstract base class that defines the common properties and behavior of all annotations.<P/>
 *
 * Annotations are used to display auxiliary information, such as text notes or image icons, on top of the chart.
 * The location of an annotation is given by its {@link PointLocator}.
 *
 * Supported Annotations: <ul>
 * <li>Text Annotation</li>
 * <li>Image Annotation</li>
 * </ul>
 */
abstract public class Annotation {

    //
    // Attributes
    protected String label;
    /**
     * Distance in pixels between the anchor and the annotation. TextAnnotation divides it by the
     * square root of 2 on diagonal placements.
     */
    protected int offset;

    /**
     * Subclasses call locate on this without a null check, so it must be set before draw.
     */
    private PointLocator anchor;

    //
    // Properties

    /**
     * Gets the locator that anchors the annotation on the chart.
     *
     * @return The locator that anchors the annotation.
     */
    public PointLocator getAnchor() {
        return anchor;
    }

    /**
     * Gets the label associated with the annotation.
     */
    public String getLabel() {
        return label;
    }

    //
    // Operations

    /**
     * Draws annotation onto chart.
     *
     * @param canvas The canvas on which the annotation should be rendered.
     * @param chart  The {@link com.soldario.aiCharts.core.Chart Chart} the annotation belongs to.
     */
    public abstract void draw(Canvas canvas, Chart chart);
}
