/*
 * Tells a failed measurement apart from lost connectivity by probing public sites. publicTest
 * tries each site in array order, resolving its name and opening a TCP connection to port 80 with
 * a 5000 ms connect timeout, and stops at the first success. Each getErrorCode method maps a
 * reachable site to a server-side error and no reachable site to NETWORK_UNAVAILABLE.
 */
package org.pelnevel.measurement;

import android.util.Log;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.pelnevel.util.DNSResolver;

class ErrorChecker {
    private static final String TAG = ErrorChecker.class.getSimpleName();

    private static String[] publicSites = {"google.com", "apple.com", "nokia.com", "samsung.com", "microsoft.com"};

    public static boolean publicTest() {

        boolean siteUp = false;
        // In the worst case all five sites fail, each only after its own resolve and connect
        // attempt, so this can block for a long time.
        for (String site : publicSites) {
            if (siteUp(site)) {
                siteUp = true;
                break;
            }
        }
        return siteUp;
    }

    private static boolean siteUp(String site) {
        Socket socket = new Socket();
        try {
            Log.d(TAG, "Connecting to " + site);
            InetAddress inetSiteAddress = DNSResolver.resolve(site, 5000);
            socket.connect(new InetSocketAddress(inetSiteAddress, 80), 5000);
            socket.close();
            return true;
        } catch (Exception e) {
            Log.d(TAG, "Network exception", e);
            return false;
        }
    }

    public static MeasurementError getErrorCodeTicketFailed() {
        if (ErrorChecker.publicTest()) {
            return MeasurementError.TICKET_SERVER_UNAVAILABLE;
        } else {
            return MeasurementError.NETWORK_UNAVAILABLE;
        }
    }
    public static MeasurementError getErrorCodeTcpFailed() {
        if (ErrorChecker.publicTest()) {
            return MeasurementError.MEASUREMENT_SERVER_UNAVAILABLE;
        } else {
            return MeasurementError.NETWORK_UNAVAILABLE;
        }
    }
    public static MeasurementError getErrorCodePingFailed() {
        if (ErrorChecker.publicTest()) {
            return MeasurementError.MEASUREMENT_SERVER_UNAVAILABLE;
        } else {
            return MeasurementError.NETWORK_UNAVAILABLE;
        }
    }
}
