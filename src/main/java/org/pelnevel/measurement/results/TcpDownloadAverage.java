/*
 * Download-direction TCP average; both constructors forward unchanged to TcpAverage and only the
 * static tag differs, so serialization is entirely TcpAverage's.
 */
package org.pelnevel.measurement.results;

public class TcpDownloadAverage extends TcpAverage {
    public TcpDownloadAverage(long time, Double value, String networkType, Integer networkTechnology) {
        super(time, value, networkType, networkTechnology);
    }

    public TcpDownloadAverage(long time, Double value, String networkType, Integer networkTechnology, String error) {
        super(time, value, networkType, networkTechnology, error);
    }

    static String tag = "tcpDownloadAverage";
}
