/*
 * Holds the settings a measurement client uses: endpoints, ports, brand and API key, application
 * identity and background scheduling values. The constructor picks the endpoints, replacing the
 * given ones with developer hosts for the developer brand and otherwise refusing to run on a
 * recognized emulator. It then derives reportUrl and reads the application label and version.
 * Static helpers read package data and keep a persistent client id in a private file, falling back
 * to shared preferences and then to a newly generated UUID.
 */
package org.pelnevel.measurement;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

/**
 * Contains user configurable configuration parameters.
 */
public class MeasurementConfiguration {
    private static final String TAG = MeasurementConfiguration.class.getName();

    //Measurement servers, each has it's own listening port
    public static final int TICKET_SERVER_PORT = 443;
    /**
     * Fixed listening ports for the ping and the two TCP throughput services; this class only
     * stores them.
     */
    public static final int PING_PORT = 6002;
    public static final int CLASSIC_TCP_THROUGHPUT_PORT = 6007;
    public static final int SEPARATED_TCP_THROUGHPUT_PORT = 6078;

    //Filenames from where to read and where to write several temporary files
    private static final String clientIdFilename = "pelnevel-client-id";
    public static final String waitingJsonsFilename = "pelnevel-unsent-results.json";

    public static final String platform = "android";
    public static final String sdkVersion = "1.7.9";
    public static final String defaultBrand = "pelnevel";
    public static final String developerBrand = "developer";

    public static final String defaultApiHostname = "api.measurement.example";
    public static final String developerApiHostname = "api.measurement.example";
    public static final String defaultTicketServer = "ticket.measurement.example";
    public static final String developerTicketServer = "ticket.developers.measurement.example";

    /**
     * Copied into throughputTestDuration by the constructor, so every configuration measures
     * throughput for 10 seconds.
     */
    public static final double DEFAULT_SEPARATED_TCP_THROUGHPUT_TEST_DURATION = 10;

    /**
     * Is measurement running in the background automatically started.
     */
    public boolean isBackgroundMeasurement = false;

    /**
     * Application name.
     */
    public String applicationName;

    /**
     * Application version.
     */
    public String applicationVersion;

    /**
     * API key of the application.
     */
    public String apiKey;

    /**
     * Brand identifier.
     */
    public String brand;

    /**
     * Address to the ticket server.
     */
    public String ticketServer;

    /**
     * Id of the ticket.
     */
    public String ticketId;

    /**
     * Address of the measurement server where the measuring is done.
     */
    public String measurementServer;

    /**
     * The url which is used to report the RESULTS to server.
     */
    public String reportUrl;

    /**
     * Time (in seconds) how long do we measure the throughput connection.
     */
    final double throughputTestDuration;

    /**
     * How often is background measurement performed.
     */
    public Integer backgroundMeasurementInterval;

    /**
     * Number of randomly distributed measurements in one day.
     */
    public Integer randomMeasurementTimesADay;

    /**
     * brand must be non-null, because brand.equals is called first; ticketServer and baseApiUrl
     * take effect only when brand is not the developer brand.
     */
    public MeasurementConfiguration(Context context,
                                    String ticketServer,
                                    String baseApiUrl,
                                    String brand,
                                    String apiKey) {
        //If the developer brand is chosen, use developer servers
        if (brand.equals(developerBrand)){
            Log.d(TAG, "Using developer brand. Switching to developer endpoint.");
            // The caller's ticketServer and baseApiUrl are discarded here, so only a later
            // assignment or setApiHostname call can change them.
            ticketServer = developerTicketServer;
            baseApiUrl = developerApiHostname;
        } else {
            Log.d(TAG, "Not using developer brand");

            if(checkEmulator()) {
                Log.i(TAG, "Not developer brand, but using emulator. It is not allowed.");
                // Construction fails outright with production credentials on a recognized
                // emulator.
                throw new RuntimeException("Not allowed to measure using emulator with production credentials.");
            }
            Log.d(TAG, "Not using emulator");
        }

        setApiHostname(baseApiUrl);

        this.ticketServer = ticketServer;
        this.brand = brand;
        this.apiKey = apiKey;

        this.applicationName = getApplicationName(context);
        this.applicationVersion = getApplicationVersion(context);
        // Final and set from the default, so the duration cannot change after construction.
        this.throughputTestDuration = DEFAULT_SEPARATED_TCP_THROUGHPUT_TEST_DURATION;
    }

    public void setMeasurementServer(String measurementServer){
        this.measurementServer = measurementServer;
    }

    public void setTicketId(String ticketId){
        this.ticketId = ticketId;
    }

    public void setApiHostname(String hostname) {
        // Only the derived reportUrl is stored; the hostname itself is not kept, so it cannot be
        // read back from this object.
        reportUrl = "https://" + hostname + "/measurement.json";
    }


    public static String getApplicationName(Context context) {
        PackageManager pm = context.getPackageManager();
        String appName = null;
        try {
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
            // appName stays null when the package manager cannot find this package.
            appName = pm.getApplicationLabel(ai).toString();

        } catch (final PackageManager.NameNotFoundException ignored) {
        }
        return appName;
    }

    private boolean checkEmulator() {
        boolean developerMode = false;
        // An emulator is reported only when the manufacturer is exactly "unknown" and the model is
        // one of three SDK model names; any other device passes.
        if(android.os.Build.MANUFACTURER.equals("unknown")) {
            // Detect emulator
            if (android.os.Build.MODEL.equals("sdk") ||
                    android.os.Build.MODEL.equals("google_sdk") ||
                    android.os.Build.MODEL.equals("Android SDK built for x86")) {
                developerMode = true;
            }
        }
        return developerMode;
    }

    public static String getApplicationVersion(Context context) {
        String versionName = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo;
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // versionName may itself be null, and a lookup failure also leaves null.
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Returns the id from the private file, else from the "ratemynet" shared preferences under
     * "UUID", else a new random UUID. Only the first case returns early; every other case rewrites
     * the file so the next call reads it from there.
     */
    public static String getClientId(Context context) {

        String clientId = null;
        FileInputStream fileStream = null;

        try {

            // attempt to read the client id from file e.g. from earlier run
            fileStream = context.openFileInput(clientIdFilename);
            DataInputStream in = new DataInputStream(fileStream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            // Only the first line is used. An empty file yields null here and skips the preference
            // fallback, which runs only when the file is missing.
            clientId = br.readLine();
            if (clientId != null) {
                Log.d(TAG, "read clientId successfully: " + clientId);
                // Returning here still runs the finally block that closes the stream, but skips
                // the rewrite below.
                return clientId;
            }
        } catch (FileNotFoundException e) {
            Log.d(TAG, "Client id file not found. Trying to read from shared preferences.");
            SharedPreferences sharedPreferences = context.getSharedPreferences("ratemynet", Context.MODE_PRIVATE);
            clientId = sharedPreferences.getString("UUID", null);
            if (clientId != null) {
                Log.d(TAG, "Client ID Found in shared preferences.");
            }

        } catch (IOException e) {
            // Other read errors fall through to a new UUID without consulting shared preferences.
            Log.d(TAG, "FAiled to get clientId", e);
        } finally {
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
            Log.d(TAG, "reading Client ID failed, generating a new one: " + clientId);
        }
        try {
            // MODE_PRIVATE replaces any existing contents. Write failures are ignored, so the id
            // is still returned but may not persist.
            FileOutputStream fstream = context.openFileOutput(clientIdFilename, Context.MODE_PRIVATE);
            try {
                // The trailing newline lets readLine return the id intact on the next call;
                // getBytes uses the platform default charset.
                fstream.write((clientId + "\n").getBytes());
            } finally {
                fstream.close();
            }
        } catch (IOException ignored) {
        }
        return clientId;
    }
}
