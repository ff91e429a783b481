package com.veltavo.phoneusage;

/** One grouped value of a usage query: the summed or counted value and its group (a number or a name). */
public class UsagePoint {
    public long value;
    public int count;
    public String name;
}
