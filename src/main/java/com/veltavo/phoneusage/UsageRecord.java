package com.veltavo.phoneusage;

import java.util.Calendar;

/**
 * The columns every usage row shares: its start time, the calendar fields derived from it (in
 * Calendar numbering, e.g. dayOfWeek 1 is Sunday) and the direction type (0 out, 1 in).
 */
public abstract class UsageRecord {
    private long id;
    private long started;
    private int dayOfYear, weekOfYear, hourOfDay, dayOfWeek, dayOfMonth, type;

    /** Sets started and the calendar columns derived from it. */
    public void setTime(long started) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(started);
        this.started = started;
        dayOfYear = c.get(Calendar.DAY_OF_YEAR);
        weekOfYear = c.get(Calendar.WEEK_OF_YEAR);
        hourOfDay = c.get(Calendar.HOUR_OF_DAY);
        dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public long getStarted() { return started; }
    public void setStarted(long started) { this.started = started; }
    public int getDayOfYear() { return dayOfYear; }
    public void setDayOfYear(int dayOfYear) { this.dayOfYear = dayOfYear; }
    public int getWeekOfYear() { return weekOfYear; }
    public void setWeekOfYear(int weekOfYear) { this.weekOfYear = weekOfYear; }
    public int getHourOfDay() { return hourOfDay; }
    public void setHourOfDay(int hourOfDay) { this.hourOfDay = hourOfDay; }
    public int getDayOfWeek() { return dayOfWeek; }
    public void setDayOfWeek(int dayOfWeek) { this.dayOfWeek = dayOfWeek; }
    public int getDayOfMonth() { return dayOfMonth; }
    public void setDayOfMonth(int dayOfMonth) { this.dayOfMonth = dayOfMonth; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
}
