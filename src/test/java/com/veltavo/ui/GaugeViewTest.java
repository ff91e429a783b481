/*
 * Renders a GaugeView into a 200 x 200 bitmap with native graphics and samples one pixel near the
 * top of its dial to see which colour the arc has there. Usage at or below the limit fills the arc
 * in proportion, so the top point is filled only past half the limit. Usage over the limit,
 * including any usage against a limit of zero, paints it red.
 */
package com.veltavo.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.veltavo.phoneusage.ChartColors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GaugeViewTest {
    /** Colour at the top of the dial, half way along its 270° arc. */
    private static int top(long usage, long limit) {
        GaugeView gauge = new GaugeView(RuntimeEnvironment.getApplication(), null);
        gauge.configure(1f, "calls", false);
        // The first two arguments are the usage and the limit; the strings are fixed and play no
        // part in the colour.
        gauge.setValues(usage, limit, "5", "", "");
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        gauge.drawGauge(200, 200, new Canvas(bitmap), 10f);
        // x = 100 is the horizontal centre of the 200-pixel bitmap and y = 17 lies on the arc near
        // its top.
        return bitmap.getPixel(100, 17);
    }

    @Test
    public void theDialFillsInLimitColoursAndTurnsRedOverTheLimit_evenALimitOfZero() {
        // 60 of 100 is past half, so the fill reaches the top; 40 of 100 is not, so the unfilled
        // grey shows there.
        assertEquals(ChartColors.colorLightBlue, top(60, 100));
        assertEquals(ChartColors.colorDarkGray, top(40, 100));
        assertEquals(ChartColors.colorRedBright, top(150, 100));
        // With a limit of zero, any usage counts as over it, while zero usage leaves the dial
        // grey.
        assertEquals(ChartColors.colorRedBright, top(5, 0));
        assertEquals(ChartColors.colorDarkGray, top(0, 0));
    }
}
