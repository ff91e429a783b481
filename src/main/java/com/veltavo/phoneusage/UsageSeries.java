package com.veltavo.phoneusage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The points of one chart, in the order the query returned them, under the chart's title. */
public class UsageSeries {
    private final String name;
    private final List<UsagePoint> items = new ArrayList<UsagePoint>();

    public UsageSeries(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addItem(UsagePoint point) {
        items.add(point);
    }

    public Collection<UsagePoint> getItems() {
        return items;
    }

    /** The largest point value, 0 for an empty series. */
    public long getMaxValue() {
        long max = 0;
        for (UsagePoint point : items) {
            max = Math.max(max, point.value);
        }
        return max;
    }
}
