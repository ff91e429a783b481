/*
 * Collects everything one measurement run produces and turns it into a single JSON report. The
 * constructor registers eight named result lists and empty server, operator and user records.
 * start() stamps the start time and creates the device, client and the three averages, so it must
 * run before setIpsAndPorts, reportTicketError or toJson, which dereference those fields. During
 * the run other code appends to lists through addResult and replaces records through the setters;
 * stop() stamps the finish time and toJson assembles the report. The synchronized methods share
 * the instance lock, so toJson never interleaves with them; the getters, setResultResponse and
 * setDataPlan do not take the lock.
 */
package org.pelnevel.measurement.results;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.pelnevel.measurement.MeasurementConfiguration;
import org.pelnevel.measurement.MeasurementError;
import org.pelnevel.measurement.Time;

public class Results {

    Client client;
    Server server;
    Device device;
    User user;
    Operator operator;
    PingAverage pingAverage;
    TcpDownloadAverage tcpDownloadAverage;
    TcpUploadAverage tcpUploadAverage;
    String ticketId = null;
    /**
     * Keys double as the JSON property names in toJson, and addResult and the typed getters look
     * lists up by these exact strings; a key not registered here makes get return null.
     */
    HashMap<String, ResultList> resultLists = new HashMap<String, ResultList>();
    private Context service;
    private MeasurementConfiguration config;
    /**
     * Wall-clock millis set by start(); it also becomes the time stamp of the three averages
     * created there.
     */
    Long startedAt;
    Long finishedAt; // absent from json if null
    /**
     * Set only by setResultResponse, and only when the reply has created true.
     */
    String mobileUri;
    JSONObject resultResponse;

    /**
     * Null means no error; reportError and reportTicketError set it, errorReported tests it.
     */
    MeasurementError errorCode = null;

    public Results(Context s, MeasurementConfiguration config) {
        service = s;
        this.config = config;

        resultLists.put("network", new ResultList<Network>());
        resultLists.put("battery", new ResultList<Battery>());
        resultLists.put("locations", new ResultList<Location>());
        resultLists.put("signalStrengths", new ResultList<SignalStrength>());
        resultLists.put("pings", new ResultList<Ping>());
        resultLists.put("tcpDownloadSamples", new ResultList<TcpSample>());
        resultLists.put("tcpUploadSamples", new ResultList<TcpSample>());
        // Raw ResultList with no element type; it is serialized under tcpPings like the others but
        // has no typed getter here.
        resultLists.put("tcpPings", new ResultList<>());

        // These placeholders let toJson serialize server, operator and user before real data
        // arrives; the default Server writes all its fields as JSON null.
        setServer(new Server());
        setOperator(new Operator());
        setUser(new User()); // no results, if user set later, user data is reported
    }

    public synchronized void setStartedAt(long time) {
        startedAt = time;
    }

    public synchronized void setFinishedAt(long time) {
        finishedAt = time;
    }

    public synchronized void setClient(Client c) {
        client = c;
    }

    /**
     * Writes into the Client created by start(), so calling this earlier throws a
     * NullPointerException.
     */
    public synchronized void setIpsAndPorts(String localIp, int localPort, String publicIp, int publicPort) {
        client.setLocalIpAddress(localIp);
        client.setLocalPort(localPort);
        client.setPublicIpAddress(publicIp);
        client.setPublicPort(publicPort);
    }

    public synchronized void setServer(Server s) {
        server = s;
    }

    public synchronized void setDevice(Device s) {
        device = s;
    }

    public synchronized void setUser(User u) {
        user = u;
    }

    public synchronized void setOperator(Operator o) {
        operator = o;
    }

    public synchronized void setPingAverage(PingAverage p) {
        pingAverage = p;
    }

    public synchronized void setTcpDownloadAverage(TcpDownloadAverage a) {
        tcpDownloadAverage = a;
    }

    public synchronized void setTcpUploadAverage(TcpUploadAverage a) {
        tcpUploadAverage = a;
    }

    /**
     * resultType must be one of the eight keys registered in the constructor; any other string
     * yields a null list and a NullPointerException. Results are kept in call order.
     */
    public synchronized void addResult(String resultType, Result result) {
        resultLists.get(resultType).add(result);
    }

    /**
     * Uses the two-argument User, so url stays null.
     */
    public synchronized void setUser(String reportingSystem, String uuid) {
        setUser(new User(reportingSystem, uuid));
    }

    public synchronized void setTicketId(String ticket) {
        ticketId = ticket;
    }

    public Long getStartedAt() {
        return startedAt;
    }

    public Long getFinishedAt() {
        return finishedAt;
    }

    public synchronized JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        // ticketId is always present in the report, as JSON null when no ticket was set, unlike
        // startedAt and finishedAt, which org.json drops when null.
        if (ticketId != null) {
            json.put("ticketId", ticketId);
        } else {
            json.put("ticketId", JSONObject.NULL);
        }

        json.put("startedAt", startedAt);
        json.put("finishedAt", finishedAt);
        json.put("server", server.toJson());
        json.put("device", device.toJson());
        json.put("user", user.toJson());
        json.put("operator", operator.toJson());

        // These averages exist only after start(); each carries startedAt as its time until other
        // code replaces it.
        json.put("pingAverage", pingAverage.toJson());
        json.put("tcpDownloadAverage", tcpDownloadAverage.toJson());
        json.put("tcpUploadAverage", tcpUploadAverage.toJson());

        // Classifies the trigger: a foreground run is user; a background run with interval 0 is
        // continuous; a background run with any other interval, or none, is background. E.g.
        // isBackgroundMeasurement true and interval 3600 gives background.
        if (!config.isBackgroundMeasurement) {
            json.put("startedBy", "user");
        } else {
            if (config.backgroundMeasurementInterval != null && config.backgroundMeasurementInterval == 0) {
                json.put("startedBy", "continuous");
            } else {
                json.put("startedBy", "background");
            }
        }

        JSONObject settings = new JSONObject();

        // Describes the configured scheduler independently of how this run started: a random count
        // wins over a fixed interval, so timesADay 4 together with interval 60 still reports timer
        // random with timesADay 4.
        JSONObject background = new JSONObject();
        if (config.randomMeasurementTimesADay != null) {
            background.put("timer", "random");
            background.put("timesADay", config.randomMeasurementTimesADay);
        } else if (config.backgroundMeasurementInterval != null) {
            background.put("timer", "fixed");
            background.put("interval", config.backgroundMeasurementInterval);
        } else {
            background.put("timer", "off");
        }
        settings.put("background", background);

        // Settings are nested inside the client object rather than placed at the top level.
        JSONObject c = client.toJson();
        c.put("settings", settings);

        json.put("client", c);

        // Each list is emitted as a top-level property named by its map key.
        for (Map.Entry<String, ResultList> entry : resultLists.entrySet()) {
            json.put(entry.getKey(), entry.getValue().toJson());
        }

        return json;
    }

    public synchronized void start() {
        // startedAt is set first because the averages below are built from it, and unboxing a null
        // Long there would throw.
        setStartedAt(Time.getWallclockTimeMillis());
        setDevice(new Device(android.os.Build.MANUFACTURER, android.os.Build.MODEL, android.os.Build.VERSION.RELEASE));
        // The brand is lowercased before it is reported.
        setClient(new Client(MeasurementConfiguration.getClientId(service), MeasurementConfiguration.getApplicationName(service),
                MeasurementConfiguration.getApplicationVersion(service),
                MeasurementConfiguration.platform, config.brand.toLowerCase(), config.apiKey, MeasurementConfiguration.sdkVersion));

        setTcpDownloadAverage(new TcpDownloadAverage(startedAt, null, null, null));
        setTcpUploadAverage(new TcpUploadAverage(startedAt, null, null, null));
        setPingAverage(new PingAverage(startedAt, null));
    }

    /**
     * Only records the end time; later addResult calls still append.
     */
    public synchronized void stop() {
        setFinishedAt(Time.getWallclockTimeMillis());
    }

    public boolean errorReported() {
        return errorCode != null;
    }

    public synchronized void reportError(MeasurementError code) {
        errorCode = code;
    }

    /**
     * Marks the error and copies message into both TCP averages, the ping average and the server,
     * whose ticketRequestedAt is replaced by ticketStarted; start() must have run so the averages
     * exist.
     */
    public synchronized void reportTicketError(Long ticketStarted, MeasurementError code, String message) {
        // ticket error always reports everything as an error
        reportError(code);
        tcpDownloadAverage.setError(message);
        tcpUploadAverage.setError(message);
        pingAverage.setError(message);
        server.setError(ticketStarted, message);
    }

    public MeasurementError getError() {
        return errorCode;
    }

    /**
     * A null response is ignored and leaves earlier values untouched. Otherwise the response is
     * kept even if reading mobileUri fails: a non-boolean created or a missing mobileUri raises
     * JSONException, which is swallowed and leaves mobileUri as it was.
     */
    public void setResultResponse(JSONObject response) {
        if (response != null) {
            resultResponse = response;

            try {
                if (response.has("created")) {
                    Boolean created = response.getBoolean("created");
                    if (created) {
                        mobileUri = response.getString("mobileUri");
                    }
                }
            } catch (JSONException e) {
                // failed to set mobileUri
            }

        }
    }

    public JSONObject getResultResponse() {
        return resultResponse;
    }

    public String getDetailsMobileUri() {
        return mobileUri;
    }

    public Client getClient() {
        return client;
    }

    public Server getServer() {
        return server;
    }

    public Device getDevice() {
        return device;
    }

    public User getUser() {
        return user;
    }

    public Operator getOperator() {
        return operator;
    }

    public PingAverage getPingAverage() {
        return pingAverage;
    }

    public TcpDownloadAverage getTcpDownloadAverage() {
        return tcpDownloadAverage;
    }

    public TcpUploadAverage getTcpUploadAverage() {
        return tcpUploadAverage;
    }

    public String getTicketId() {
        return ticketId;
    }

    private HashMap<String, ResultList> getResultLists() {
        return resultLists;
    }

    /**
     * Updates the current Operator in place, so it applies to whichever record setOperator last
     * installed.
     */
    public void setDataPlan(String plan) {
        operator.setDataPlan(plan);
    }

    public ResultList<Location> getLocations() {
        return resultLists.get("locations");
    }

    public ResultList<SignalStrength> getSignalStrengths() {
        return resultLists.get("signalStrengths");
    }

    public ResultList<Battery> getBatteryChanges() {
        return resultLists.get("battery");
    }

    public ResultList<Network> getNetworkChanges() {
        return resultLists.get("network");
    }

    public ResultList<TcpSample> getDownloadSamples() {
        return resultLists.get("tcpDownloadSamples");
    }

    public ResultList<TcpSample> getUploadSamples() {
        return resultLists.get("tcpUploadSamples");
    }

    public ResultList<Ping> getPings() {
        return resultLists.get("pings");
    }

    /**
     * Returns the same object as getTcpDownloadAverage; getUploadAverage below likewise mirrors
     * getTcpUploadAverage.
     */
    public TcpDownloadAverage getDownloadAverage() {
        return tcpDownloadAverage;
    }

    public TcpUploadAverage getUploadAverage() {
        return tcpUploadAverage;
    }

}
