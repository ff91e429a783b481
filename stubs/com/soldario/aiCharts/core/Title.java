// Stand-in for the commercial chart library com.soldario.aiCharts, which no package registry serves:
// a chart title, drawn centred at the edge it is docked to.
package com.soldario.aiCharts.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.soldario.aiCharts.b.ab;

public class Title {
    private final String text;
    private ab dock = ab.Top;
    private final Paint paint = new Paint();

    public Title(String text) {
        this.text = text;
        paint.setColor(Color.BLACK);
        paint.setTextSize(16f);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDock(ab dock) {
        this.dock = dock;
    }

    public Paint getPaint() {
        return paint;
    }

    /** Draws the title at the top of bounds and takes its height from bounds. */
    void draw(Canvas canvas, Rect bounds) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        int height = (int) Math.ceil(fm.descent - fm.ascent) + 4;
        if (dock == ab.Top) {
            canvas.drawText(text, bounds.exactCenterX(), bounds.top + 2 - fm.ascent, paint);
            bounds.top += height;
        }
    }
}
