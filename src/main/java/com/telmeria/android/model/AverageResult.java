/*
 * Keeps a running average of values added in weighted batches, and tracks the largest and smallest
 * value seen.
 */
package com.telmeria.android.model;

public class AverageResult {
	
	private float m_avgValue = -1;
	private int m_avgCount = 0;
	private float m_absoluteMax = -Float.MAX_VALUE;
	private float m_absoluteMin = Float.MAX_VALUE;
	
	public void addValues(float value, int valueCount) {
		
		// Weighted merge of the old and new averages. For example, average 2 over 2 values plus
		// value 5 with count 1 gives (5 + 4) / 3 = 3.
		m_avgValue = (value*valueCount + m_avgValue*m_avgCount) / (m_avgCount + valueCount);
		m_avgCount += valueCount;
		
		if (value>m_absoluteMax)
			m_absoluteMax = value;
		if (value<m_absoluteMin)
			m_absoluteMin = value;
	}
	public float getAvgValue() {
		return m_avgValue;
	}
	public float getMaxValue() {
		return m_absoluteMax;
	}
	public float getMinValue() {
		return m_absoluteMin;
	}

}
