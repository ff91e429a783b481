package com.veltavo.phoneusage;

/** Colours of the usage dials: track, progress, and progress over the limit. */
public class ChartColors {
    public static int colorDarkGray = 0xff444444;
    public static int colorLightBlue = 0xff33b5e5;
    public static int colorRedBright = 0xffff2020;
}
