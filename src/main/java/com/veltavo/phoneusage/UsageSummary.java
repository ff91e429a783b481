package com.veltavo.phoneusage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.text.format.DateUtils;

import com.veltavo.phoneusage.chart.VolumeChart;

/**
 * Calls, texts and data of one period of the summary list. Durations are in seconds and data in
 * bytes; the getters the list shows give them formatted.
 */
public class UsageSummary {

    /** Whether the list shows the row with its gauges and detail table. */
    public boolean expanded;

    private String periodName;
    private String label;
    private int dateRange;
    private long startDate, endDate;
    private long totalDuration, outDuration, inDuration;
    private int totalCalls, outCalls, inCalls;
    private long totalTexts;
    private int outTexts, inTexts;
    private long totalData, outData, inData;

    public void setPeriodName(String periodName) { this.periodName = periodName; }
    public void setLabel(String label) { this.label = label; }
    public void setDateRange(int dateRange) { this.dateRange = dateRange; }
    public void setStartDate(long startDate) { this.startDate = startDate; }
    public void setEndDate(long endDate) { this.endDate = endDate; }
    public void setTotalDuration(long totalDuration) { this.totalDuration = totalDuration; }
    public void setOutDuration(long outDuration) { this.outDuration = outDuration; }
    public void setInDuration(long inDuration) { this.inDuration = inDuration; }
    public void setTotalCalls(int totalCalls) { this.totalCalls = totalCalls; }
    public void setOutCalls(int outCalls) { this.outCalls = outCalls; }
    public void setInCalls(int inCalls) { this.inCalls = inCalls; }
    public void setTotalTexts(long totalTexts) { this.totalTexts = totalTexts; }
    public void setOutTexts(int outTexts) { this.outTexts = outTexts; }
    public void setInTexts(int inTexts) { this.inTexts = inTexts; }
    public void setTotalData(long totalData) { this.totalData = totalData; }
    public void setOutData(long outData) { this.outData = outData; }
    public void setInData(long inData) { this.inData = inData; }

    /** Call seconds, texts and bytes: the figures that count against the limits. */
    public long getCallUsage() { return totalDuration; }
    public long getOutCallUsage() { return outDuration; }
    public long getInCallUsage() { return inDuration; }
    public long getTextUsage() { return totalTexts; }
    public long getOutTextUsage() { return outTexts; }
    public long getInTextUsage() { return inTexts; }
    public long getDataUsage() { return totalData; }
    public long getOutDataUsage() { return outData; }
    public long getInDataUsage() { return inData; }

    /** "day", "week" or "month" for the periods that have limits, else null. */
    public String getPeriodId() { return periodName; }

    public String getTitle() { return label; }

    public int getIconResId() { return ChartStrings.periodIcons[dateRange]; }

    public int getCallsTotal() { return totalCalls; }
    public int getCallsOut() { return outCalls; }
    public int getCallsIn() { return inCalls; }
    public String getCallsTotalDuration() { return DateUtils.formatElapsedTime(totalDuration); }
    public String getCallsOutDuration() { return DateUtils.formatElapsedTime(outDuration); }
    public String getCallsInDuration() { return DateUtils.formatElapsedTime(inDuration); }
    public long getTextsTotal() { return totalTexts; }
    public int getTextsOut() { return outTexts; }
    public int getTextsIn() { return inTexts; }
    public String getDataTotal() { return VolumeChart.formatBytes(totalData); }
    public String getDataOut() { return VolumeChart.formatBytes(outData); }
    public String getDataIn() { return VolumeChart.formatBytes(inData); }

    /**
     * The dates the period covers in the "dateFormat" setting (the phone's date format when
     * empty): one date for a day, "start - todayLabel" while the period runs on to now.
     */
    public String formatPeriod(String todayLabel, Context context) {
        String pattern = Preferences.getString(context, "dateFormat", "");
        DateFormat format = pattern.length() == 0
                ? android.text.format.DateFormat.getDateFormat(context) : new SimpleDateFormat(pattern);
        String start = format.format(new Date(startDate));
        if (startDate == endDate) return start;
        return start + " - " + (endDate == 0 ? todayLabel : format.format(new Date(endDate)));
    }
}
