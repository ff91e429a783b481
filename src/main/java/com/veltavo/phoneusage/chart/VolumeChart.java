package com.veltavo.phoneusage.chart;

import com.soldario.aiCharts.b.am;
import com.veltavo.phoneusage.R;
import com.veltavo.phoneusage.UsagePoint;
import com.veltavo.phoneusage.format.NumberFormatter;

public class VolumeChart extends ColumnChart {
    private VolumeChart(int titleResId, int[][] labelPairs,
			int subtitleResId, int color) {
        super(titleResId, labelPairs, subtitleResId, color);
    }

    /**
     * Returns only the number, with no unit; bytesUnit supplies the matching unit.
     */
    public static String formatBytesCompact(long bytes) {
    	String volumeString;
    	long div = 1;
        float value;
    	// The thresholds are strict: 1024 bytes stays as "1024", while 1536 bytes gives 1536 /
    	// 1024 = 1.5, which is passed to NumberFormatter.formatAmount with 1.
    	if (bytes > 1024 * 1024 * 1024) {
    	    div = 1024 * 1024 * 1024;
    	} else if (bytes > 1024 * 1024) {
    		div = 1024 * 1024;
    	} else if (bytes > 1024) {
    		div = 1024;
    	}
    	if (div > 1) {
    	    value = (float) bytes / div;
    	    volumeString = NumberFormatter.formatAmount(value, 1);
    	} else {
    		// Counts up to 1024 are printed as plain integers.
    		volumeString = "" + bytes;
    	}
    	return volumeString;
    }

    @Override
    public int getUnitLabelId() {
        int bytesDisplayId = R.string.bytes;
        if (totalValue > 1024 * 1024)
            bytesDisplayId = R.string.mb;
        else if (totalValue > 1024)
            bytesDisplayId = R.string.kb;
        return bytesDisplayId;
    }

    /**
     * Uses the same strict thresholds as formatBytesCompact, so 2048 gives "kB" and 1024 gives
     * "B".
     */
    public static String bytesUnit(long bytes) {
        String bytesDisplay = "B";
        if (bytes > 1024 * 1024 * 1024)
            bytesDisplay = "GB";
        else if (bytes > 1024 * 1024)
            bytesDisplay = "MB";
        else if (bytes > 1024)
        	bytesDisplay = "kB";
        return bytesDisplay;
    }

    public static String formatBytes(long bytes) {
    	return formatBytesWithUnit(bytes, false);
    }
    
    public static String formatBytesWithUnit(long bytes, boolean dropUnit) {
    	// This initial value is always replaced by one of the branches below.
    	String bytesString = "0B";
    	if (dropUnit) {
    		// Always in megabytes, whatever the size: 524288 bytes gives 0.5, passed to
    		// formatAmount with no suffix.
    		bytesString = NumberFormatter.formatAmount(bytes / (1024.0f * 1024.0f), 1);
    	} else {
	    	if (bytes > 1024 * 1024 * 1024) {
	    		bytesString = NumberFormatter.formatAmount(bytes / (1024.0f * 1024.0f * 1024.0f), 1) + "GB";
	    	} else if (bytes > 1024 * 1024) {
	    		bytesString = NumberFormatter.formatAmount(bytes / (1024.0f * 1024.0f), 1) + "MB";
	    	} else if (bytes > 1024) {
	    		bytesString = NumberFormatter.formatAmount(bytes / (1024.0f), 1) + "kB";
	    	} else {
	    		// Up to 1024 bytes the exact count is kept, so 512 becomes "512B".
	    		bytesString = "" + bytes + "B";
	    	}
    	}
    	return bytesString;
    }
    
    public static ColumnChart create(int titleResId, int[][] labelPairs, int subtitleResId, int color) {
		return new VolumeChart(titleResId, labelPairs, subtitleResId, color);
	}

	@Override
	protected am createEntry(UsagePoint point, int index) {
		// Scales with the same thresholds as getUnitLabelId and plots against point.count.
		double value = point.value;
		if (totalValue > 1024 * 1024) {
	        value = value / (1024 * 1024);
		} else if (totalValue > 1024) {
			value = value / 1024;
			
		}
		return new am(point.count, value);
	}
}
