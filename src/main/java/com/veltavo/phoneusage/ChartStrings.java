package com.veltavo.phoneusage;

/**
 * Resource ids of the periods that summaries and charts offer, indexed by the period code that
 * UsageQuery selects on (0 today, 1 this week, 2 this billing month, 3 the one before, 4 the one
 * before that), and of the call directions (-1 all, 0 out, 1 in).
 */
public class ChartStrings {

    public static final int[] periodNames = { R.string.today, R.string.this_week,
            R.string.this_month, R.string.last_month, R.string.month_before_last };

    public static final int[] periodLabels = periodNames;

    /** Day, week and month: the periods that limits and widgets use. */
    public static final int[] periodTitles = { R.string.today, R.string.this_week,
            R.string.this_month };

    public static final int[] periodRanges = { 0, 1, 2, 3, 4 };

    public static final int[] periodIcons = { R.drawable.period_today, R.drawable.period_week,
            R.drawable.period_month, R.drawable.period_last_month, R.drawable.period_month_before };

    public static int getTypeName(int type) {
        if (type == 0) return R.string.out;
        if (type == 1) return R.string.in;
        return R.string.total;
    }
}
