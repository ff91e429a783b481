/*
 * Talks to the backend over HTTP. A request token is fetched once per instance and cached together
 * with the API base URL that came with it. The speed-test config, result, comparison and
 * subscription calls all post their form through the same post helper to that URL. Each of these
 * calls invokes token() before it builds its URL, because apiUrl is only set as a side effect of
 * the token reply. Replies are parsed by read, or for subscriptions by a tree lookup, and a non-OK
 * actionStatus becomes a BackendException; fetchDeals alone goes to the base URL with query
 * parameters, no token and no status check.
 */
package com.telmeria.android.backend;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telmeria.android.model.LatLng;
import com.telmeria.android.model.SpeedTestConfig;
import com.telmeria.android.model.backend.ActionStatus;
import com.telmeria.android.model.backend.BackendBaseResponse;
import com.telmeria.android.model.backend.BackendDeviceDetails;
import com.telmeria.android.model.backend.BackendException;
import com.telmeria.android.model.backend.BackendRequestToken;
import com.telmeria.android.model.backend.BackendRequestWrapper;
import com.telmeria.android.model.backend.BackendSpeedComparison;
import com.telmeria.android.model.backend.BackendSpeedTestConfigResponse;
import com.telmeria.android.model.backend.BackendSpeedTestData;
import com.telmeria.android.model.backend.BackendSpeedTestResult;
import com.telmeria.android.model.backend.SpeedTestResult;
import com.telmeria.android.model.db.MeasurementsController;
import com.telmeria.android.network.TelephonyInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Client of the product backend: speed-test config, result submission and speed comparison. Every
 * call posts BackendRequestWrapper's form fields and throws BackendException unless the reply's
 * actionStatus is OK.
 */
public class BackendController {

    static final String DEFAULT_BASE_URL = "https://api.telmeria.example/";
    static final String CLIENT_KEY = "YOUR_TELMERIA_CLIENT_KEY";
    static final int CLIENT_VERSION = 1;
    /**
     * One mapper is shared by every instance and every thread, and it is only used to read
     * replies.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    private final Context context;
    private final String baseUrl;
    /**
     * token() fills both fields together, and they stay set for the life of this instance; apiUrl
     * is null until the first token call, so any URL built from it must come after token().
     */
    private String requestToken;
    private String apiUrl;

    public BackendController(Context context) {
        this.context = context;
        String server = localServer();
        this.baseUrl = server == null ? DEFAULT_BASE_URL : "http://" + server + ":18080/";
    }

    /**
     * The system property telmeria.server (e.g. 127.0.0.1) points the measurement client and the
     * backend at that host's stand-ins; unset, the code's own hosts are used.
     */
    static String localServer() {
        return System.getProperty("telmeria.server");
    }

    public SpeedTestConfig fetchSpeedTestConfig(LatLng latLngGuess, TelephonyInfo ti) throws BackendException {
        // Locale.US keeps the digits ASCII whatever the device locale, and the Z pattern writes
        // the zone as a signed offset such as +0200.
        String timeSent = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date());
        // token() runs first so that apiUrl is set when the URL below is built.
        BackendRequestWrapper request = new BackendRequestWrapper(token());
        request.addParamToRequest("deviceDetails", new BackendDeviceDetails(CLIENT_KEY, timeSent, latLngGuess, ti, CLIENT_VERSION));
        BackendSpeedTestConfigResponse response = read(post(apiUrl + "speedTestConfig", request), BackendSpeedTestConfigResponse.class);
        BackendSpeedTestConfigResponse.BackendSpeedTestConfig c = response.getSpeedTestConfig();
        // Copies the reply's nested config into the app's model. useNoDelay arrives as text and
        // becomes true only for "true" in any letter case; anything else, including null, gives
        // false. The speedDataToken from the outer reply is kept so that sendSpeedTestResult can
        // echo it back.
        return new SpeedTestConfig(c.getDuration(), c.getDataHost(), c.getDataPort(), c.getDataUri(), c.getTimeout(),
                Boolean.parseBoolean(c.getUseNoDelay()), c.getInitialBufferSize(), c.getMinBufferSize(), c.getMaxBufferSize(),
                c.getReadWaitTarget(), c.getReadWaitTargetRange(), c.getBufferStep(), response.getSpeedDataToken());
    }

    public SpeedTestResult sendSpeedTestResult(MeasurementResult result, SpeedTestConfig config, LatLng start, LatLng end,
                                               float batteryStart, float batteryEnd, double signalStart, double signalEnd,
                                               String bearerStart, String bearerEnd, int testDurationMs, int mcc, int mnc) throws BackendException {
        BackendRequestWrapper request = new BackendRequestWrapper(token());
        // Echoes back the speedDataToken that the config reply carried; a config built by
        // fetchSpeedTestConfig supplies it.
        request.addParamToRequest("speedDataToken", config.getSpeedDataToken());
        request.addParamToRequest("speedTestData", new BackendSpeedTestData(start, end, batteryStart, batteryEnd, signalStart, signalEnd,
                bearerStart, bearerEnd, result.getConnectTime(), result.getResponseTime(), result.getReceiveTime(), testDurationMs,
                result.getTestFrames(), mcc, mnc));
        // read throws on a non-OK status, so a returned result is one the backend answered with
        // OK.
        return read(post(apiUrl + "speedTestResult", request), BackendSpeedTestResult.class);
    }

    /**
     * A storeKey other than 0 also keeps the reply at AREADATA/storeKey, where
     * MeasurementsController.getBackendReply reads it back.
     */
    public BackendSpeedComparison fetchSpeedComparison(long storeKey, LatLng latLng, String countryIso3, String conditionTag,
                                                       double radius) throws BackendException {
        BackendRequestWrapper request = new BackendRequestWrapper(token());
        // Optional parameters are left out of the form entirely rather than sent empty, while
        // countryISO3 and radius are always added.
        if (latLng != null) {
            request.addParamToRequest("geoLocation", latLng);
        }
        request.addParamToRequest("countryISO3", countryIso3);
        if (conditionTag != null) {
            request.addParamToRequest("condition", conditionTag);
        }
        request.addParamToRequest("radius", radius);
        String body = post(apiUrl + "speedComparison", request);
        BackendSpeedComparison comparison = read(body, BackendSpeedComparison.class);
        // Storing happens only after read accepted the reply, so a non-OK reply is never saved.
        // The raw body text is written, not the parsed object; for example, storeKey 42 goes to
        // AREADATAFOLDER followed by 42 under the app's files directory.
        if (storeKey != 0) {
            File file = new File(context.getFilesDir(), MeasurementsController.AREADATAFOLDER + storeKey);
            // AREADATAFOLDER is a path prefix, so its directory may not exist yet; the result of
            // mkdirs is ignored, and a missing directory shows up as an IOException on open.
            file.getParentFile().mkdirs();
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    out.write(body.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                // A write failure is reported as a BackendException even though the comparison was
                // already fetched and parsed.
                throw new BackendException(e);
            }
        }
        return comparison;
    }

    /**
     * The deals of the given country as the backend's JSON array text.
     */
    public String fetchDeals(String countryIso3, String mccmnc) throws BackendException {
        try {
            // Passes no form, so post sends no body and the connection keeps its default GET
            // method, with the filters in the query string instead. String.valueOf turns a null
            // argument into the text null.
            return post(baseUrl + "deals?country=" + URLEncoder.encode(String.valueOf(countryIso3), "UTF-8")
                    + "&mccmnc=" + URLEncoder.encode(String.valueOf(mccmnc), "UTF-8"), null);
        } catch (IOException e) {
            throw new BackendException(e);
        }
    }

    /**
     * Posts the non-null fields as a subscription request.
     */
    public void submitSubscription(Map<String, Object> fields) throws BackendException {
        BackendRequestWrapper request = new BackendRequestWrapper(token());
        // Null values are skipped, so callers can put optional fields unconditionally, and absent
        // ones leave no key at all.
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            if (field.getValue() != null) {
                request.addParamToRequest(field.getKey(), field.getValue());
            }
        }
        String status;
        try {
            // Only actionStatus is looked at, through a JSON tree instead of a typed reply class.
            status = mapper.readTree(post(apiUrl + "subscription", request)).path("actionStatus").asText();
        } catch (IOException e) {
            throw new BackendException("Unreadable backend reply", e);
        }
        if (!ActionStatus.OK.name().equals(status)) {
            throw new BackendException(ActionStatus.valueOf(status));
        }
    }

    /**
     * synchronized so that concurrent first calls fetch only one token. The token request carries
     * an empty token string because none exists yet. If that call throws, requestToken stays null
     * and the next call tries again.
     */
    private synchronized String token() throws BackendException {
        if (requestToken == null) {
            BackendRequestWrapper request = new BackendRequestWrapper("");
            request.addParamToRequest("clientKey", CLIENT_KEY);
            request.addParamToRequest("clientVersion", CLIENT_VERSION);
            BackendRequestToken token = read(post(baseUrl + "token", request), BackendRequestToken.class);
            apiUrl = token.getApiUrl();
            requestToken = token.getRequestToken();
        }
        return requestToken;
    }

    /**
     * Shared by every typed reply. Parse errors and non-OK statuses both become BackendException,
     * and a non-OK one carries the ActionStatus that the reply named.
     */
    static <T extends BackendBaseResponse> T read(String body, Class<T> type) throws BackendException {
        T response;
        try {
            response = mapper.readValue(body, type);
        } catch (IOException e) {
            throw new BackendException("Unreadable backend reply", e);
        }
        if (!ActionStatus.OK.name().equals(response.getActionStatus())) {
            throw new BackendException(ActionStatus.valueOf(response.getActionStatus()));
        }
        return response;
    }

    private static String post(String url, BackendRequestWrapper request) throws BackendException {
        try {
            StringBuilder form = new StringBuilder();
            // A null request yields no fields. Each value of a multi-valued field becomes its own
            // pair: key a with values 1 and 2, then key b with 3, gives a=1&a=2&b=3, with keys and
            // values URL-encoded as UTF-8.
            for (Map.Entry<String, List<String>> field : request == null ? java.util.Collections.<String, List<String>>emptyMap().entrySet() : request.getData().entrySet()) {
                for (String value : field.getValue()) {
                    form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(value, "UTF-8"));
                }
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Allows 15 s to connect and 30 s between reads; a timeout raises an IOException and
            // so a BackendException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (request != null) {
                // setDoOutput makes HttpURLConnection send a POST, and the stream is closed in
                // finally even if the write fails.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(form.toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // An HTTP error status makes getInputStream throw, so error replies never reach read.
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop. The bytes are
                // decoded as UTF-8 only after all have arrived, so a multi-byte character split
                // across reads stays whole.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            return body.toString("UTF-8");
        } catch (IOException e) {
            throw new BackendException(e);
        }
    }
}
