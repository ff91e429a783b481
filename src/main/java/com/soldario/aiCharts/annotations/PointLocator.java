package com.soldario.aiCharts.annotations;

import android.graphics.PointF;

import com.soldario.aiCharts.core.Chart;

/**
 * An abstract base class that defines a method that identifies a location on the chart where an Annotation should be placed.
 */
public abstract class PointLocator {

    //
    // Operations

    /**
     * Identifies a location on the chart to anchor target Annotation to.
     *
     * @param chart The {@link com.soldario.aiCharts.core.Chart Chart} the annotation belongs to.
     * @return The location, or null if there is none.
     */
    protected abstract PointF locate(Chart chart);
}
