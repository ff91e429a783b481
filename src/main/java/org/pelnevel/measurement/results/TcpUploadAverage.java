/*
 * Upload counterpart of TcpDownloadAverage: constructors pass straight to TcpAverage and only the
 * static tag is its own.
 */
package org.pelnevel.measurement.results;

public class TcpUploadAverage extends TcpAverage {
    public TcpUploadAverage(long time, Double value, String networkType, Integer networkTechnology, String error) {
        super(time, value, networkType, networkTechnology, error);
    }

    public TcpUploadAverage(long time, Double value, String networkType, Integer networkTechnology) {
        super(time, value, networkType, networkTechnology);
    }

    static String tag = "tcpUploadAverage";
}
