package com.veltavo.phoneusage;

import android.content.Context;

import java.util.HashMap;

/**
 * The named colour sets of the charts: "Orange" (both directions), "Green" (outgoing), "Blue"
 * (incoming), one colour per chart, and "Rain", the wedge colours of round charts.
 */
public class PaletteManager {
    private static PaletteManager instance;
    private final HashMap<String, int[]> palettes = new HashMap<String, int[]>();

    private PaletteManager() {
        palettes.put("Orange", new int[] { 0xffff8800, 0xffe06000, 0xffffaa33, 0xffcc5500, 0xffffbb66 });
        palettes.put("Green", new int[] { 0xff33aa33, 0xff228822, 0xff66cc44, 0xff117733, 0xff88dd66 });
        palettes.put("Blue", new int[] { 0xff3366cc, 0xff2244aa, 0xff5588ee, 0xff113388, 0xff77aaff });
        palettes.put("Rain", new int[] { 0xff3366cc, 0xffdc3912, 0xffff9900, 0xff109618, 0xff990099,
                0xff0099c6, 0xffdd4477, 0xff66aa00, 0xffb82e2e, 0xff316395 });
    }

    public static synchronized PaletteManager getInstance(Context context) {
        if (instance == null) {
            instance = new PaletteManager();
        }
        return instance;
    }

    public int[] getPalette(String name) {
        return palettes.get(name);
    }
}
