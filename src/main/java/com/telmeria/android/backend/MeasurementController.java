/*
 * Runs one foreground speed test through MeasurementClient and turns its results into a stored
 * Measurement. startMeasurement checks the device state, may switch Wi-Fi off and wait for mobile
 * data, then startClient registers a listener that forwards samples to the ProgressTracker and
 * phase changes to the MeasurementCallback. On success, handleResults derives jitter, ping and
 * signal, resolves a position, sends the result to the backend for an operator name and fetches an
 * area comparison; finishMeasurement then stores everything, counts the run, notifies and
 * broadcasts. Failures go through handleException, which restores Wi-Fi and reports onError. The
 * class also listens for locations, keeping lastLocation for currentLatLng, reverseGeocode and
 * setFallbackName; the constructor sets only broadcastManager, so the other collaborators must be
 * assigned before use.
 */
package com.telmeria.android.backend;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.telmeria.android.AppException;
import com.telmeria.android.ConfigException;
import com.telmeria.android.Logger;
import com.telmeria.android.NetworkException;
import com.telmeria.android.StorageException;
import com.telmeria.android.adapter.MeasurementConverter;
import com.telmeria.android.model.LatLng;
import com.telmeria.android.model.Measurement;
import com.telmeria.android.model.OperatorCompareData;
import com.telmeria.android.model.SpeedTestConfig;
import com.telmeria.android.model.SpeedTestFrame;
import com.telmeria.android.model.backend.BackendException;
import com.telmeria.android.model.backend.BackendOperator;
import com.telmeria.android.model.backend.BackendSpeedComparison;
import com.telmeria.android.model.backend.SpeedTestResult;
import com.telmeria.android.model.db.CompareDataController;
import com.telmeria.android.model.db.MeasurementsController;
import com.telmeria.android.network.TelephonyInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.pelnevel.measurement.MeasurementClient;
import org.pelnevel.measurement.MeasurementError;
import org.pelnevel.measurement.listeners.MeasurementListener;
import org.pelnevel.measurement.results.Battery;
import org.pelnevel.measurement.results.Network;
import org.pelnevel.measurement.results.Operator;
import org.pelnevel.measurement.results.Ping;
import org.pelnevel.measurement.results.PingAverage;
import org.pelnevel.measurement.results.ResultList;
import org.pelnevel.measurement.results.Results;
import org.pelnevel.measurement.results.Server;
import org.pelnevel.measurement.results.SignalStrength;
import org.pelnevel.measurement.results.TcpDownloadAverage;
import org.pelnevel.measurement.results.TcpUploadAverage;

public class MeasurementController implements LocationListener {



    private final LocalBroadcastManager broadcastManager;
    DataHolder dataHolder;
    Context context;
    MeasurementClient client = null;
    MeasurementListener listener = null;
    private LocationCallback locationCallback;
    MeasurementCallback callback = null;
    protected LocationManager locationManager;
    private Location lastLocation;
    NetworkConnectivity connectivity;
    /**
     * A single tracker is reused across runs; startMeasurement resets it before each run.
     */
    private ProgressTracker tracker = new ProgressTracker();
    ProgressListener progressListener;
    /**
     * True only when checkAndStart switched Wi-Fi off. cancelMeasurement, finishMeasurement and
     * handleException read it to decide whether to turn Wi-Fi back on.
     */
    private boolean foreground = false;
    /**
     * Volatile so that isRunning sees writes made on other threads, such as from listener
     * callbacks.
     */
    private volatile boolean running = false;
    /**
     * Written by reverseGeocode or setFallbackName and attached to the stored measurement in
     * finishMeasurement. It keeps its value between runs unless one of those methods overwrites
     * it.
     */
    private String ownGeoName = null;

    /**
     * Assigned from the network generation when the download phase starts.
     */
    String downloadServer = null;

    TelephonyInfo settings;
    BackendController backend;
    MeasurementsController measurementStore;
    CompareDataController compareStore;

    public MeasurementController(Context context) {
        this.broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    public void setCallback(MeasurementCallback callback) {
        this.callback = callback;
    }

    public ProgressTracker getTracker() { return tracker; }

    public boolean isRunning() {
        return running;
    }

    /**
     * Returns -100 without a callback, -1 without a network connection, -2 while Wi-Fi is on, and
     * 0 when ready. Checks run in this order, so a device with no connection and Wi-Fi on reports
     * -1.
     */
    public int checkState() {
        if (callback == null) {
            return -100;
        }
        if (!isEnabled()) {
            return -1;
        }
        if (connectivity.isWifiEnabled()) {
            return -2;
        }
        return 0;
    }

    // With Wi-Fi on, Wi-Fi is switched off first when allowed.
    public int startMeasurement(boolean allowWifiSwitch) {
        if (callback == null) {
            return -100;
        }

        // The tracker is reset and installed as the progress target before any start path, so
        // listener callbacks always find a fresh tracker.
        tracker.reset();
        progressListener = tracker;

        int state = checkState();
        // On state 0 the test runs on the current mobile connection, and Wi-Fi is left alone
        // afterwards.
        if (state == 0) {
            foreground = false;
            startClient();
        } else if (state == -2 && allowWifiSwitch) {
            // This runs on the caller's thread, including the wait of up to 30 seconds for mobile
            // data.
            checkAndStart();
        }
        return state;
    }

    /**
     * Only reports cancellation, and only while running; the client is stopped by
     * cancelMeasurement.
     */
    public void cancel() {
        if(running) {
            notifyCancelled();
        }
    }

    /**
     * The listener is removed before stop, so the stopped client cannot deliver results through
     * it. This method neither clears running nor notifies the callback.
     */
    public void cancelMeasurement() {
        if (client != null && MeasurementClient.isMeasurementRunning()) {
            client.removeListener(listener);
            client.stop();
            if (foreground) {
                connectivity.enableWifi();
            }
            EasyTracker.getTracker().sendEvent("Foreground measurement", "Measure", "Cancelled", 1L);
        }
    }

    /**
     * The position is optional. The resolved ISO3 country code goes in as the first tag and the
     * label as the condition tag.
     */
    public void measureWithLabel(String customTag) {
        LatLng latLng = null;
        try {
            latLng = currentLatLng();
        } catch (AppException e) {
            // submitted without a position
        }
        submitResult(latLng, settings.getCountryIso3Resolved(), customTag);
    }

    /**
     * Road type and condition are submitted with no position.
     */
    public void measureWithLabels(String roadType, String condition) {
        submitResult(null, roadType, condition);
    }

    protected void checkAndStart() {
        // running and foreground are set before Wi-Fi is touched, so handleException re-enables
        // Wi-Fi even when switching it off fails.
        running = true;
        foreground = true;
        if (!connectivity.disableWifi()) {
            handleException(new StorageException("WiFi cannot be turned off"));
        } else {
            // Waits up to 30000 ms for a mobile connection once Wi-Fi is off.
            if(!connectivity.waitForMobileNetwork(30000L)) {
                handleException(new ConfigException("No internet"));
            } else {
                startClient();
            }
        }
    }

    /**
     * Starts a new client and listener for each run; the references are cleared again when the run
     * succeeds or fails.
     */
    protected void startClient() {
        DealsRepository.getInstance().refreshDeals(null, context);
        running = true;

        client = new MeasurementClient(context, "YOUR_PELNEVEL_CLIENT_ID", "YOUR_PELNEVEL_APPLICATION_KEY");
        client.isBackgroundMeasurement(false);
        String server = BackendController.localServer();
        // When a local server is configured, it replaces both the ticket server and the API host,
        // with the API on port 8443.
        if (server != null) {
            client.setTicketServer(server);
            client.setApiHostname(server + ":8443");
        }
        listener = new MeasurementListener() {
            public void onSuccess(Results results) {
                // handleResults runs in the background (MeasurementController_), so phase 3
                // comes before onMeasurementComplete.
                handleResults(results);
                progressListener.onFinish();
                callback.onPhaseChanged(3);
                // Clearing client and listener makes cancelMeasurement do nothing after the run
                // has ended.
                client = null;
                listener = null;
            }

            public void onError(MeasurementError me, Results results) {
                // handleError reports through handleException, which clears running and may
                // restore Wi-Fi.
                handleError(me);
                client = null;
                listener = null;
            }

            @Override
            public void onDownloadMeasurementStart() {
                progressListener.onDownloadStart();
                callback.onPhaseChanged(1);
                downloadServer = settings.getNetworkGeneration();
            }

            public void onDownloadSample(long time, int speed) {
                progressListener.onDownloadSample(time, speed);
            }

            public void onDownloadAverage(double avg, String unit,
                                          Integer durationMs) {
                progressListener.onDownloadAverage(avg);
            }

            @Override
            public void onUploadMeasurementStart() {
                progressListener.onUploadStart();
                callback.onPhaseChanged(2);
            }


            // Client-side and server-reported upload samples feed the same pairing logic in the
            // tracker.
            public void onClientSideUploadSample(long time, int speed) {
                progressListener.onUploadSample(time, speed);
            }

            public void onUploadSample(long time, int speed) {
                progressListener.onUploadSample(time, speed);
            }

            public void onUploadAverage(double avg, String unit, Integer durationMs) {
                progressListener.onUploadAverage(avg);
            }

            public void onRttAverage(double rtt) {
                progressListener.onRttAverage(rtt);
            }
        };
        client.addListener(listener);
        client.start();
    }

    protected void handleResults(Results results) {
        // Stays 0 when the results carry no signal-strength samples.
        int signalStrength = 0;

        TcpDownloadAverage downloadAverage = results.getDownloadAverage();
        TcpUploadAverage uploadAverage = results.getUploadAverage();

        ResultList<Ping> pingList = results.getPings();
        List<Long> pingTimes = new ArrayList<Long>();
        long lastPing = 0;
        long total = 0;
        int count = 0;
        // Jitter is built from absolute differences between consecutive ping values. Pings whose
        // JSON lacks a readable value are skipped, and the chain continues from the previous ping.
        // A value of 0 counts as having no predecessor, so the next ping adds no difference.
        for (Ping ping : pingList) {
            try {
                long ms = ping.toJson().getLong("value");
                if (lastPing != 0) {
                    count++;
                    long diff = lastPing - ms;
                    if(diff < 0) {
                        diff *= -1;
                    }
                    total += diff;
                    pingTimes.add(diff);
                }
                lastPing = ms;
            } catch (JSONException e) {
            }
        }
        // jitter: mean difference between consecutive pings
        int jitter = -1;
        if (count != 0) {
            // The cast applies to total before the division, so the result is integer division and
            // truncates. For pings 40, 55 and 50 the differences are 15 and 5, total is 20, count
            // is 2, and jitter is 10.
            jitter = (int)total/count;
        }

        // Ping stays -1 when there is no average. Otherwise it is rounded, so 23.6 becomes 24.
        int ping = -1;
        PingAverage pingAverage = results.getPingAverage();
        if (pingAverage != null && pingAverage.value != null) {
            ping = (int) Math.round(pingAverage.value);
        }

        ResultList<SignalStrength> signalStrengths = results.getSignalStrengths();
        if (!signalStrengths.isEmpty()) {
            // Only the last signal sample is kept.
            signalStrength = signalStrengths.get(signalStrengths.size()-1).value;
        }

        long now = System.currentTimeMillis();

        // The download average is read without a null check, so successful results are expected to
        // carry one.
        EasyTracker.getTracker().sendEvent("Foreground measurement", "Measure", "Success", downloadAverage.value.longValue());

        String networkOperator = settings.getNetworkOperatorName();
        // The operator starts as the network operator name and is replaced only by a non-null
        // operator from the backend response.
        String operator = networkOperator;
        LatLng lastLL = null;

        try {
            try {
                try {
                    lastLL = currentLatLng();
                } catch (AppException e) {
                    // As a last resort, the last location in the results becomes lastLocation.
                    // Geocoding and the area comparison then use that same position.
                    if (results.getLocations().isEmpty()) {
                        throw new AppException("Location unavailable");
                    } else {
                        // last resort
                        ResultList<org.pelnevel.measurement.results.Location> locations = results.getLocations();
                        android.location.Location androidLocation = MeasurementConverter.toAndroidLocation(locations.get(locations.size() - 1));
                        setLastLocation(androidLocation);
                        lastLL = currentLatLng();
                    }
                }

                // The coordinate name is set first so ownGeoName matches this fix even if
                // geocoding throws. reverseGeocode overwrites it when an address is found.
                setFallbackName();
                reverseGeocode();
            } catch (Exception e) {
                // the measurement is kept without a location
            }
            // Any failure here, including a missing location, exhausted retries or unparsable
            // MCC/MNC, lands in the outer catch, which falls back to the network operator.
            SpeedTestResult result = buildBackendResult(results);
            operator = result.getOperator();
            if (operator == null) {
                operator = networkOperator;
            }
        } catch (Exception e) {
            EasyTracker.getTracker().sendEvent("Foreground measurement", "Backend", "Failed " + e.getMessage(), 1L);
            operator = networkOperator;
        }

        Measurement measurement = new Measurement(lastLL,
                downloadAverage.value / 1000d, uploadAverage.value / 1000d,
                now, operator, true, ping,
                signalStrength, jitter);
        // Now with the measurement mostly done, fetch area speed comparisons from backend
        BackendSpeedComparison speedComparison = null;
        // A failed comparison leaves speedComparison null, and the measurement still completes
        // without it.
        try {
            speedComparison = backend.fetchSpeedComparison(measurement.getTime(), lastLL, settings.getCountryIso3Resolved(), null, 0.0);
            EasyTracker.getTracker().sendEvent("Foreground measurement", "Compare", "Success", 1L);
        } catch (Exception e) {
            EasyTracker.getTracker().sendEvent("Foreground measurement", "Compare", "Failed " + e.getMessage(), 1L);
        }
        try {
            finishMeasurement(measurement, speedComparison);
        } catch (Exception e) {
            callback.onMeasurementComplete(measurement, speedComparison);
            running = false;
        }
    }

    protected void handleError(MeasurementError me) {
        handleException(translateError(me));
        EasyTracker.getTracker().sendEvent("Foreground measurement", "Measure", "Failed " + me.name(), 1L);
    }

    @SneakyThrows
    private SpeedTestResult buildBackendResult(Results results) {
        // At least one location is required; the first and last give the start and end points.
        if (results.getLocations().isEmpty()) {
            throw new AppException();
        }
        // Initial and final locations
        ResultList<org.pelnevel.measurement.results.Location> locations = results.getLocations();
        LatLng start = MeasurementConverter.toLatLng(locations.get(0));
        LatLng end = MeasurementConverter.toLatLng(locations.get(locations.size() - 1));

        // Battery and signal default to 0 and network names to "" when the results have no such
        // samples.
        float batteryStart = 0;
        float batteryEnd = 0;
        ResultList<Battery> batteryChanges = results.getBatteryChanges();
        if (!batteryChanges.isEmpty()) {
            batteryStart = MeasurementConverter.batteryFraction(batteryChanges.get(0));
            batteryEnd = MeasurementConverter.batteryFraction(batteryChanges.get(batteryChanges.size()-1));
        } else {
            Logger.debug("Did not get any battery values");
        }

        double signalStart = 0, signalEnd = 0;
        ResultList<SignalStrength> signalStrengths = results.getSignalStrengths();
        if (!signalStrengths.isEmpty()) {
            signalStart = MeasurementConverter.signalValue(signalStrengths.get(0));
            signalEnd = MeasurementConverter.signalValue(signalStrengths.get(signalStrengths.size()-1));
        } else {
            Logger.debug("Did not get any signal strengths");
        }

        String networkStart = "", networkEnd = "";
        ResultList<Network> networkChanges = results.getNetworkChanges();
        if (!networkChanges.isEmpty()) {
            networkStart = MeasurementConverter.networkTypeName(networkChanges.get(0));
            networkEnd = MeasurementConverter.networkTypeName(networkChanges.get(networkChanges.size()-1));
        }

        int totalBytes = MeasurementConverter.totalBytes(results);
        List<SpeedTestFrame> frames = MeasurementConverter.toFrames(results);
        Server server = results.getServer();
        // connectTime is the time from measurement start to the ticket request, and responseTime
        // is the ticket round trip. receiveTime is an estimate of 50 per frame, so 40 frames give
        // 2000; sendTime is fixed at 0.
        int connectTime = (int) (server.ticketRequestedAt - results.getStartedAt());
        int sendTime = 0;
        int responseTime = (int) (server.ticketResponseAt - server.ticketRequestedAt);
        int receiveTime = frames.size() * 50;
        MeasurementResult result = new MeasurementResult(connectTime, sendTime, responseTime, receiveTime, totalBytes, frames);
        Operator operator = results.getOperator();
        BackendException lastFailure = null;
        // Up to three attempts, each fetching a fresh config first. Only BackendException is
        // retried, and the last one is rethrown after the third failure. The MCC/MNC parse sits
        // inside the loop but its NumberFormatException is not caught here.
        for (int i = 0; i < 3; i++) {
            try {
                SpeedTestConfig config = fetchConfig(start);
                return backend.sendSpeedTestResult(result, config, start, end, batteryStart, batteryEnd, signalStart, signalEnd, networkStart, networkEnd,
                        (int) (results.getFinishedAt() - results.getStartedAt()),
                        Integer.parseInt(operator.subscriberMcc), Integer.parseInt(operator.subscriberMnc));
            } catch (BackendException e) {
                lastFailure = e;
                Logger.debug("Sending results failed", e);
            }
        }

        throw lastFailure;
    }

    private SpeedTestConfig fetchConfig(LatLng latLngGuess) throws BackendException {
        return backend.fetchSpeedTestConfig(latLngGuess, settings);
    }

    /**
     * Asks the backend for a comparison with time 0. The callback gets code 0 with the comparison
     * on success, and -1 with null on any exception.
     */
    protected void submitResult(LatLng latLng, String customTag, String customCondTag) {
        try {
            BackendSpeedComparison comparison = backend.fetchSpeedComparison(0L, latLng, customTag, customCondTag, 0.0);
            callback.onBackendResult(0, comparison);
        } catch (Exception e) {
            callback.onBackendResult(-1, null);
        }
    }

    private void finishMeasurement(final Measurement m, BackendSpeedComparison comparison) {
        // Wi-Fi is restored before storing, so a failure in storage does not leave it off.
        if (foreground) {
            connectivity.enableWifi();
        }
        // The setters return a Measurement, and each returned instance is carried forward.
        Measurement toStore = m;
        if (ownGeoName != null) {
            toStore = toStore.setOwnGeoName(ownGeoName);
        }
        toStore = toStore.setUserBearer(this.settings.getNetworkType()).setMeasurementType(0);

        // The returned stored measurement is used from here on, so the compare rows get its id,
        // time and location.
        Measurement stored = measurementStore.store(toStore);

        if (comparison != null && comparison.areaSpeedComparisonAvailable()) {
            List<BackendOperator> operatorSpeeds = comparison.getAreaSpeedComparison();
            // One compare row per operator in the area comparison, linked to the stored
            // measurement. -1 fills the fields the comparison does not provide.
            for (BackendOperator speeds : operatorSpeeds) {
                OperatorCompareData compare = new OperatorCompareData(0l, stored.getLocation(), stored.getTime(), stored.getId(), speeds.getName(), speeds.getMccMnc(), -1L, speeds.getDownloadSpeedAvg(), speeds.getDownloadSpeedMax(), -1, speeds.getUploadSpeedAvg(), speeds.getUploadSpeedMax(), -1, -1, -1, -1, 0);
                if (compare != null)
                    compareStore.store(compare);

            }
        }
        // Save number of measurements run
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The run count lives under "TestRunCount" in the default preferences; commit writes it
        // synchronously.
        int numRuns = preferences.getInt("TestRunCount", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("TestRunCount", ++numRuns);
        editor.commit();

        // The callback runs before the broadcast, and running is cleared only after both.
        callback.onMeasurementComplete(stored, comparison);
        broadcastResult(stored);
        running = false;
    }

    /**
     * cancel() fires onCancelled only while still running, so a caller can receive onCancelled and
     * then onError for the same failure. Exceptions thrown by the callback are swallowed.
     */
    protected void handleException(Exception e) {
        if (foreground) {
            connectivity.enableWifi();
        }
        cancel();

        if (callback != null) {
            try {
                callback.onError(e);
            } catch (Exception ignored) {
            }
        }
        running = false;
    }

    /**
     * The broadcast is local, so only receivers registered with this LocalBroadcastManager get the
     * stored measurement.
     */
    private void broadcastResult(Measurement m) {
        Intent intent = new Intent("com.telmeria.android.MEASUREMENT_RESULT_ACTION");
        intent.putExtra("MEASUREMENT_OWN_RESULT", m);
        broadcastManager.sendBroadcast(intent);
    }

    protected void notifyCancelled() {
        if (callback != null) {
            try {
                callback.onCancelled();
            } catch (Exception ignored) {
            }
        }
        running = false;
    }

    /**
     * Starts from a recent last-known fix if there is one, then asks for network updates every 15
     * s or 10 m. A device without this provider throws IllegalArgumentException, which is logged.
     */
    public void requestNetworkLocation() {
	    useLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        try {
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    15000L,
                    10.0F,
                    this);
        } catch (IllegalArgumentException e) {
            Logger.warn(e, "Provider %s not available in this device", LocationManager.NETWORK_PROVIDER);
        }
    }

    /**
     * Same as the network request but on GPS, with the caller's interval in milliseconds.
     */
    public void requestGpsLocation(long interval) {
        useLastKnownLocation(LocationManager.GPS_PROVIDER);
        try {
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    interval,
                    10.0F,
                    this);
        } catch (IllegalArgumentException e) {
            Logger.warn(e, "Provider %s not available in this device", LocationManager.GPS_PROVIDER);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only fixes that beat the current one replace lastLocation and reach the location
        // callback.
        if (isBetterLocation(location, lastLocation)) {
            lastLocation = location;
            if (locationCallback != null) {
                locationCallback.onLocation(lastLocation);
            }
        }
    }

    @Override
    public void onStatusChanged(String supplier, int status, Bundle extras) { // must implement
        Logger.debug("AppController.onStatusChanged(): provider=%s, status=%d, extras=%s", supplier, status, extras);
    }

    @Override
    public void onProviderEnabled(String supplier) { // must implement
        Logger.debug("AppController.onProviderEnabled(): provider=%s", supplier);
    }

    @Override
    public void onProviderDisabled(String supplier) { // must implement
        Logger.debug("AppController.onProviderDisabled(): provider=%s", supplier);
    }

    public void stopLocationUpdates() {
        locationManager.removeUpdates(this);
    }

    /**
     * Throws when no fix has been accepted yet. Callers either catch it and go on without a
     * position, or let it end their attempt.
     */
    private LatLng currentLatLng() throws AppException {
        if (lastLocation == null) {
            throw new AppException("Current location unavailable");
        }
        return new LatLng(
                lastLocation.getLatitude(),
                lastLocation.getLongitude(),
                lastLocation.getAccuracy(),
                lastLocation.getProvider());
    }

    private void setLastLocation(android.location.Location loc) {
        lastLocation = loc;
    }

    /**
     * A fix more than two minutes newer always wins, and one more than two minutes older always
     * loses. Otherwise accuracy decides, using the accuracy radius where smaller is better. For
     * example, a fix 60 s newer at 50 m against 30 m is less accurate, so it wins only through the
     * third clause when the provider is the same; from a different provider it is rejected.
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }

        // two minutes
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > 120000L;
        boolean isSignificantlyOlder = timeDelta < -120000L;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // The cast truncates, so a difference of 0.9 m counts as equal accuracy.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        boolean isFromSameProvider = sameProvider(location.getProvider(), currentBestLocation.getProvider());

        return isMoreAccurate || (isNewer && !isLessAccurate) || (isNewer && !isSignificantlyLessAccurate && isFromSameProvider);
    }

    /**
     * Treats two null providers as equal, and null versus non-null as different.
     */
    private boolean sameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Builds a display name from the first geocoder address, preferring "street, locality, CC",
     * then "locality, CC", then "first address line, CC". Locality falls back to sub-locality,
     * then sub-admin area. Geocoder failures are swallowed, and any case without a usable address
     * falls back to coordinates.
     */
    public void reverseGeocode() {
        List<Address> addresses = null;
        try {
            Geocoder gcd = new Geocoder(context, Locale.getDefault());
            LatLng ll = currentLatLng();
            addresses = gcd.getFromLocation(ll.getLatitude(), ll.getLongitude(), 1);
        } catch (Exception e) {
        }
        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);
            String locality = address.getLocality();
            String subLocality = address.getSubLocality();
            String subAdminArea = address.getSubAdminArea();
            String countryCode = address.getCountryCode();
            String thoroughfare = address.getThoroughfare();
            if (locality == null) {
                if (subLocality != null) {
                    locality = subLocality;
                } else if (subAdminArea != null) {
                    locality = subAdminArea;
                } else {
                    locality = null;
                }
            }
            if (thoroughfare != null && locality != null && countryCode != null) {
                ownGeoName = thoroughfare + ", " + locality + ", " + countryCode;
            } else if (locality != null && countryCode != null) {
                ownGeoName = locality + ", " + countryCode;
            } else if (address.getMaxAddressLineIndex() > -1 && countryCode != null) {
                ownGeoName = address.getAddressLine(0) + ", " + countryCode ;
            } else {
                setFallbackName();
            }
        } else {
            setFallbackName();
        }
    }

    /**
     * Formats the current fix to three decimals with Locale.US so the decimal point stays a
     * period; 60.16987, 24.93838 gives "60.170 , 24.938". With no fix, the name is cleared to
     * null.
     */
    private void setFallbackName() {
        LatLng ll = null;
        try {
            ll = currentLatLng();
        } catch (AppException e) {
        }
        if (ll != null) {
            ownGeoName = String.format(Locale.US, "%.3f", ll.getLatitude()) + " , " + String.format(Locale.US, "%.3f", ll.getLongitude());
        } else {
            ownGeoName = null;
        }
    }

    private boolean isEnabled() {
        return settings.isNetworkConnected();
    }

    private Exception translateError(MeasurementError me) {
        Logger.debug("TranslatePelneVelError PELNEVEL returns error: " + me.toString());
        // NETWORK_UNAVAILABLE becomes a ConfigException and every other error a NetworkException,
        // each carrying the enum name.
        if (me != null && (me == MeasurementError.NETWORK_UNAVAILABLE)) {
            return new ConfigException(me.name());
        } else {
            return new NetworkException(me.name());
        }
    }

    // If available we use last known location, might have the location without waiting
    private void useLastKnownLocation(String provider) {

        // Fixes older than 15 minutes are ignored. A recent one goes through onLocationChanged, so
        // the same isBetterLocation rule applies.
        Location lastKnwonLocation = locationManager.getLastKnownLocation(provider);
        if (lastKnwonLocation != null) {
            Date now = new Date();
            long timeAgo = 1000 * 60 * 15; // 15 minutes
            if ((now.getTime() - lastKnwonLocation.getTime()) < timeAgo) {
                onLocationChanged(lastKnwonLocation);
            }
        }
    }
}
