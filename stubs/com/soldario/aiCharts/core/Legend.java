// Stand-in for the commercial chart library com.soldario.aiCharts, which no package registry serves:
// a legend: one colour box and label per point of a round chart, drawn at the right of the area.
package com.soldario.aiCharts.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.soldario.aiCharts.b.am;

import java.util.List;

public class Legend {
    private boolean visible;
    private final Paint paint = new Paint();

    public Legend() {
        paint.setColor(Color.BLACK);
        paint.setTextSize(12f);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Paint getPaint() {
        return paint;
    }

    /** Draws the entries at the right of bounds and returns the width taken (0 when hidden). */
    int draw(Canvas canvas, Rect bounds, List<am> points, Palette palette) {
        if (!visible || points.isEmpty()) {
            return 0;
        }
        float width = 0;
        for (am point : points) {
            width = Math.max(width, paint.measureText(String.valueOf(point.label)));
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float row = (fm.descent - fm.ascent) * 1.4f;
        float box = row * 0.7f;
        int taken = (int) Math.min(width + box * 2 + 8, bounds.width() / 2);
        float left = bounds.right - taken + 4;
        float top = bounds.exactCenterY() - row * points.size() / 2;
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int i = 0; i < points.size(); i++) {
            float y = top + i * row;
            fill.setColor(palette.color(i));
            canvas.drawRect(left, y, left + box, y + box, fill);
            canvas.drawText(String.valueOf(points.get(i).label), left + box * 1.5f, y + box, paint);
        }
        return taken;
    }
}
