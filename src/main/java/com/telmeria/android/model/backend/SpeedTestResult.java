/*
 * Read-only view of a speed test outcome: a download speed and an operator name.
 */
package com.telmeria.android.model.backend;

public interface SpeedTestResult {

	double getDownloadSpeed();

	String getOperator();

}
