package org.pelnevel.measurement;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Helpers reading network and SIM state from Android system services, plus address and throughput
 * conversion.
 */
class NetworkUtilities {
    private final static String TAG = NetworkUtilities.class.getSimpleName();

    public final static int NETWORK_TYPE_UNAVAILABLE = -1;

    /**
     * Returns true if sim card is in the device and the device can use it.
     *
     * @param context The application context.
     * @return True if device has SIM card that can be used.
     */
    public static boolean getSimPresent(Context context) {
        TelephonyManager telman = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only a ready SIM counts; absent, locked or unknown states give false.
        if (telman.getSimState() == TelephonyManager.SIM_STATE_READY) {
            return true;
        }
        return false;
    }

    /**
     * Returns current network type, {@link NetworkUtilities#NETWORK_TYPE_UNAVAILABLE} if there is no
     * network available. Returns on of the states described in {@link ConnectivityManager}.
     *
     * @param context The application context.
     * @return The type of the current network. -1 if not available.
     */
    public static int getCurrentNetworkType(Context context) {
        // Network type
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMan.getActiveNetworkInfo();
        // -1 can't clash with ConnectivityManager types, which are zero or more.
        return (info != null)? info.getType() : NETWORK_TYPE_UNAVAILABLE;
    }

    /**
     * Returns current network technology, 0 if there is no network or it is not a cellular network.
     * Return one of the values described in {@link TelephonyManager}.
     *
     * @param context The application context.
     * @return The technology of the current network. 0 if not available.
     */
    public static int getCurrentNetworkTechnology(Context context) {
        // Network type
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMan.getActiveNetworkInfo();
        // 0 also covers the case of no active network.
        return (info != null)? info.getSubtype() : TelephonyManager.NETWORK_TYPE_UNKNOWN;
    }

    /**
     * @param context The application context.
     * @return True if the current network type is Wi-Fi.
     */
    public static boolean isCurrentNetworkTypeWifi(Context context) {
        return getCurrentNetworkType(context) == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Determines if the address is from Wi-Fi interface.
     *
     * @param context The application context.
     * @param address The address to test.
     * @return True if the address is used in Wi-Fi.
     */
    public static boolean isWifiInetAddress(Context context, InetAddress address) {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        InetAddress wifiAddress = null;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The Wi-Fi address is an int with the first octet in the lowest byte; with no Wi-Fi
        // connection it is 0, giving 0.0.0.0.
        wifiAddress = toInetAddress(wifiManager.getConnectionInfo().getIpAddress());
        Log.i(TAG, address.toString() + " vs. " + wifiAddress.toString());
        return address.equals(wifiAddress);
    }

    /**
     * Converts integer to byte array.
     *
     * @param i The integer to convert.
     * @return Byte array (little-endian).
     */
    public static byte[] toIPByteArray(int i) {
        // Lowest byte first. Example: 0x0100A8C0 gives {0xC0, 0xA8, 0x00, 0x01}, that is
        // 192.168.0.1.
        return new byte[]{(byte) i, (byte) (i >>> 8), (byte) (i >>> 16), (byte) (i >>> 24)};
    }

    /**
     * Converts integer to local inet address.
     *
     * @param i Integer to convert.
     * @return Address.
     */
    public static InetAddress toInetAddress(int i) {
        byte bytes[] = toIPByteArray(i);
        InetAddress address = null;
        try {
            // getByAddress throws only for an illegal length, and four bytes are always legal.
            address = InetAddress.getByAddress(bytes);
        } catch (UnknownHostException e) {
            return null;
        }
        return address;
    }

    /**
     * Calculates the throughput in kilobytes.
     *
     * @param sizeInBytes The total number of bytes transferred.
     * @param timeInSeconds The total time in seconds.
     * @return The throughput in kilobytes.
     */
    public static double calculateThroughputBytes(int sizeInBytes, double timeInSeconds) {
        // Uses 1024 bytes per kilobyte. Example: 1048576 bytes in 2 s gives 512.0. A zero time
        // gives Infinity, or NaN when no bytes were sent.
        return ((sizeInBytes / 1024.0) / timeInSeconds);
    }

    /**
     * Calculates the throughput in kilobits.
     *
     * @param sizeInBytes The total number of bytes transferred.
     * @param timeInSeconds The total time in seconds.
     * @return The throughput in kilobits.
     */
    public static double calculateThroughputBits(int sizeInBytes, double timeInSeconds) {
        // Example: 1048576 bytes in 2 s gives 4096.0.
        return calculateThroughputBytes(sizeInBytes, timeInSeconds) * 8;
    }

    /**
     * Checks whether the device has neither a usable SIM card nor an available network.
     * @param context
     * @return true if we don't have sim and no network, false otherwise
     */
    public static boolean noSimAndNoNetwork(Context context) {
        boolean noSim, noNetwork;
        noSim = !NetworkUtilities.getSimPresent(context);
        Log.d(TAG, "noSim: " + noSim);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network counts as missing if there is no active one or it reports unavailable.
        noNetwork = (activeNetwork == null || !activeNetwork.isAvailable());
        Log.d(TAG, "noNetwork: " + noNetwork);
        // True only when both are missing; either one alone gives false.
        return noSim && noNetwork;
    }
}
