package org.pelnevel.measurement;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

import org.pelnevel.measurement.listeners.ActiveMeasurementInterface;
import org.pelnevel.measurement.listeners.BaseMeasurementInterface;
import org.pelnevel.measurement.listeners.MeasurementInterface;
import org.pelnevel.measurement.listeners.PassiveMeasurementInterface;
import org.pelnevel.measurement.listeners.RttMeasurementInterface;
import org.pelnevel.measurement.listeners.TcpThroughputMeasurementListener;
import org.pelnevel.measurement.listeners.TicketInterface;
import org.pelnevel.measurement.results.Results;

/**
 * <strong>This is the main class of the library.</strong>
 * In order to get anywhere with this library you need to create an instance of this class.
 * After creating the instance several methods can be used to configure the instance accordingly.
 * For example the user id can be set via setUser.
 * Results of the measuring can be caught with listeners added through addListener.
 */
public class MeasurementClient {
    //Declaration and initialization of private instance variables.
    private static final String TAG = MeasurementClient.class.getSimpleName();

    private MeasurementConfiguration config;
    private Results results;
    private ResultListener resultListener;
    private EventDispatcher eventDispatcher;
    private Measurer measurer;

    /**
     * Default run order. setRunOrder replaces it with a list that starts with RTT and holds at
     * most one download, one upload and two RTT tests.
     */
    private List<MeasurementType> measurementOrder = Arrays.asList(MeasurementType.RTT, MeasurementType.DOWNLOAD, MeasurementType.RTT, MeasurementType.UPLOAD);
    private Context context;
    /**
     * Set only when a Measurer is actually started and never reset, so one instance measures at
     * most once.
     */
    private volatile boolean hasStarted = false;

    /**
     * The cast applies to 60, so the product 60000 ms is computed as a long.
     */
    public static final long MINIMUM_FAILED_MEASUREMENT_INTERVAL = (long) 60 * 1000;

    /**
     * Initializes measurement client.
     *
     * @param context Android context object in which the library is executed. Normally it is the Activity object.
     * @param brand Brand identifier.
     * @param apiKey Brand specific API key.
     * @param ticketServer Ticket server host.
     * @param baseApiUrl API host name.
     * @throws SecurityException PRNGFixes not run.
     */
    public MeasurementClient(Context context, String brand, String apiKey,
                             String ticketServer, String baseApiUrl) {

        // Construction refuses to proceed with a SecurityException until PRNGFixes has run.
        if (!PRNGFixes.hasRun()) {
            throw new SecurityException("PRNGFixes not run! Run PRNGFixes.apply() at onCreate(). For more information see http://android-developers.blogspot.com.au/2013/08/some-securerandom-thoughts.html");
        }

        this.context = context;
        // The order matters: Results needs config, ResultListener needs Results, and
        // EventDispatcher needs the listener. Building config throws on a detected emulator unless
        // the brand is the developer brand.
        config = new MeasurementConfiguration(context, ticketServer, baseApiUrl, brand, apiKey);
        results = new Results(context, config);
        resultListener = new ResultListener(results);
        eventDispatcher = new EventDispatcher(resultListener);
    }

    /**
     * Creates measurement client with the default ticket server and API host.
     * @param context Android application.
     * @param brand Brand identifier.
     * @param apiKey API key.
     */
    public MeasurementClient(Context context, String brand, String apiKey) {
           // Production hosts are passed here, but the developer brand still switches both hosts
           // inside MeasurementConfiguration.
           this(context, brand, apiKey, MeasurementConfiguration.defaultTicketServer,
                   MeasurementConfiguration.defaultApiHostname);
    }

    /**
     * Check if there is enough time to perform measurements.
     *
     * @return Milliseconds to wait before measuring.
     */
    public static long allowedToMeasureIn() {
        return Measurer.allowedToMeasureIn();
    }

    /**
     * Sends waiting results to the server in case they have not been sent yet.
     * @return How many failed messages were sent.
     */
    public int sendUnsentResults() {
        return new Reporter(context, config, results).sendNotSentResults();
    }

    /**
     * Count unsent results that are saved locally.
     * @return How many results have not been sent to the server.
     */
    public int unsentResultsCount() {
        return Reporter.unsentResultsCount(context);
    }

    /**
     * Start the measuring from the instance. Errors are reported to the added listeners.
     */
    public synchronized void start() {
        // A second start on the same instance only reports ALREADY_STARTED, without calling
        // eventDispatcher.start or notifyStart.
        if (hasStarted) {
            // Should not be started yet
            eventDispatcher.notifyError(
                    MeasurementError.ALREADY_STARTED,
                    results
            );
            return;
        }
        //be sure that there isn't already a measurement running (but this is
        //not allowed for background measurements)
        if (!config.isBackgroundMeasurement && Measurer.measurementRunning) {
            // Refused starts still send start and notifyStart before the error. hasStarted stays
            // false, so start can be called again later.
            eventDispatcher.start();
            eventDispatcher.notifyStart();
            eventDispatcher.notifyError(MeasurementError.ALREADY_RUNNING, results);
        }
        //if it's not allowed to measure in a certain amount of time
        else if (allowedToMeasureIn() > 0) {
            eventDispatcher.start();
            eventDispatcher.notifyStart();
            eventDispatcher.notifyError(MeasurementError.TOO_SOON, results);
        }
        //no SIM and no network available
        else if(NetworkUtilities.noSimAndNoNetwork(context)) {
            eventDispatcher.start();
            eventDispatcher.notifyStart();
            eventDispatcher.notifyError(MeasurementError.NETWORK_UNAVAILABLE, results);
        }
        //otherwise everything is fine, start the measuring
        else {
            // Only this branch sets hasStarted.
            hasStarted = true;
            eventDispatcher.start();
            // setRunOrder replaces the field rather than this list, so a later call does not
            // change the order passed here.
            measurer = new Measurer(context, config, results, eventDispatcher, measurementOrder);
            measurer.start();
            Log.d(TAG, "started measurer");
        }
    }

    /**
     * Stop a running measurement.
     */
    public synchronized void stop() {
        Log.d(TAG, "stopping measurement.");
        // There is no measurer before start or after a refused start, so stop then does nothing.
        if (measurer != null) {
            measurer.stop();
        }
    }

    /**
     * Returns false when no measurement was ever started.
     */
    public boolean isStopped(){
        if (measurer != null){
            return measurer.isStopped();
        }
        else{
            return false;
        }
    }

    public void setUser(String clientId, String userId) {
        results.setUser(clientId, userId);
    }

    /**
     * Unlike the constructor, this ignores the developer-brand override and sets the host as
     * given.
     */
    public void setTicketServer(String ticketServer) {
        config.ticketServer = ticketServer;
    }

    public void setApiHostname(String hostname){
        config.setApiHostname(hostname);
    }

    /**
     * Shall the measurement be started automatically in background.
     * @param background If true the measurement is a background measurement.
     */
    public void isBackgroundMeasurement(boolean background) {
        config.isBackgroundMeasurement = background;
    }

    /**
     * Interval for measuring in background.
     */
    public void setMeasurementInterval(int minutes) {
        config.backgroundMeasurementInterval = minutes;
    }

    /**
     * Number randomly distributed measurements in each day
     *
     * @param randomMeasurements Number of measurements in a day.
     */
    public void setRandomMeasurementTimesADay(int randomMeasurements){
        config.randomMeasurementTimesADay = randomMeasurements;
    }

    public void setDataPlan(String dataPlan) {
        results.setDataPlan(dataPlan);
    }

    /*
    Add listeners through BaseMeasurementInterface, which should work with all the other classes acting as
    BaseMeasurementInterface subclass.
    */
    public void addListener(BaseMeasurementInterface listener) {
        // Only the first matching interface in this order is registered. A listener that
        // implements several is added once, under the first match. Other types are ignored without
        // error.
        if(listener instanceof MeasurementInterface) {
            eventDispatcher.addListener((MeasurementInterface) listener);
        }
        else if(listener instanceof ActiveMeasurementInterface) {
            eventDispatcher.addListener((ActiveMeasurementInterface) listener);
        }
        else if(listener instanceof PassiveMeasurementInterface) {
            eventDispatcher.addListener((PassiveMeasurementInterface) listener);
        }
        else if(listener instanceof TicketInterface) {
            eventDispatcher.addListener((TicketInterface) listener);
        }
        else if(listener instanceof RttMeasurementInterface) {
            eventDispatcher.addListener((RttMeasurementInterface) listener);
        }
        else if(listener instanceof TcpThroughputMeasurementListener) {
            eventDispatcher.addListener((TcpThroughputMeasurementListener) listener);
        }
    }

    public void removeListener(BaseMeasurementInterface listener) {
        // Uses the same check order as addListener, so removal targets the same registration.
        if(listener instanceof MeasurementInterface) {
            eventDispatcher.removeListener((MeasurementInterface) listener);
        }
        else if(listener instanceof ActiveMeasurementInterface) {
            eventDispatcher.removeListener((ActiveMeasurementInterface) listener);
        }
        else if(listener instanceof PassiveMeasurementInterface) {
            eventDispatcher.removeListener((PassiveMeasurementInterface) listener);
        }
        else if(listener instanceof TicketInterface) {
            eventDispatcher.removeListener((TicketInterface) listener);
        }
        else if(listener instanceof RttMeasurementInterface) {
            eventDispatcher.removeListener((RttMeasurementInterface) listener);
        }
        else if(listener instanceof TcpThroughputMeasurementListener) {
            eventDispatcher.removeListener((TcpThroughputMeasurementListener) listener);
        }
    }

    public static String getVersion() {
        return MeasurementConfiguration.sdkVersion;
    }

    public static boolean isMeasurementRunning(){
        return Measurer.measurementRunning;
    }

    /**
     * Allows to modify the order the tests are run.
     * @param measurementOrder Order of the tests; the first one must be RTT.
     * @throws MeasurementException If the order is not allowed.
     */
    public void setRunOrder(List<MeasurementType> measurementOrder) throws MeasurementException {
        // Types other than RTT, DOWNLOAD and UPLOAD are neither counted nor rejected.
        int downCount = 0;
        int upCount = 0;
        int rttCount = 0;

        for (MeasurementType t : measurementOrder) {
            if (t == MeasurementType.RTT) {
                rttCount++;
            } else if (t == MeasurementType.DOWNLOAD) {
                downCount++;
            }else if (t == MeasurementType.UPLOAD) {
                upCount++;
            }
        }
        // An empty list throws IndexOutOfBoundsException here, not MeasurementException.
        if (measurementOrder.get(0) != MeasurementType.RTT) {
            throw new MeasurementException("RTT test needs run first.");
        } else if (downCount > 1) {
            throw new MeasurementException("Only one download test allowed in one measurement series.");
        } else if (upCount > 1) {
            throw new MeasurementException("Only one upload test allowed in one measurment series.");
        } else if (rttCount > 2) {
            throw new MeasurementException("Only two rtt tests allowed in one measurment series.");
        }

        // The list is stored by reference and takes effect on the next successful start.
        this.measurementOrder = measurementOrder;
    }
}
