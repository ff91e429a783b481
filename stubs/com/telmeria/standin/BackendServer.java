package com.telmeria.standin;

import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the product backend, which is not served anywhere: plain HTTP on 127.0.0.1:18080
 * with the form posts of BackendController (token, api/speedTestConfig, api/speedTestResult,
 * api/speedComparison, api/subscription, deals). Each answer is computed from what was sent: the
 * deals of the client's country (MCC), the download speed from the posted frames, the operator
 * name and country from the device details posted with the config, and the area and country
 * rankings from the results posted before.
 */
public class BackendServer {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18080;
    /** Radius of the area ranking around the posted location, in degrees of latitude/longitude. */
    static final double AREA_DEGREES = 0.05;
    private static final ObjectMapper mapper = JsonMapper.builder()
            .enable(JsonReadFeature.ALLOW_UNQUOTED_FIELD_NAMES, JsonReadFeature.ALLOW_SINGLE_QUOTES).build();

    /** One posted speed-test result: where, which operator, which country, how fast (kB/s; upload 0 when not posted). */
    public static class Row {
        public final double lat, lon, speed, upload;
        public final String operator, mccMnc, country;

        public Row(double lat, double lon, String operator, String mccMnc, String country, double speed, double upload) {
            this.lat = lat;
            this.lon = lon;
            this.operator = operator;
            this.mccMnc = mccMnc;
            this.country = country;
            this.speed = speed;
            this.upload = upload;
        }
    }

    public final List<Row> rows = new CopyOnWriteArrayList<Row>();
    public final List<Map<String, String>> subscriptions = new CopyOnWriteArrayList<Map<String, String>>();
    /** The operator deals it offers: a JSON array of OperatorDeals objects (none until set). */
    public volatile String deals = "[]";
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    private final Map<String, JsonNode> detailsByDataToken = new ConcurrentHashMap<String, JsonNode>();
    private HttpServer server;

    /** While another run on this machine holds the port, waits (up to 3 minutes). */
    public synchronized void start() throws IOException, InterruptedException {
        for (int attempt = 0; server == null; attempt++) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), PORT), 0);
            } catch (java.net.BindException e) {
                if (attempt == 90) {
                    throw e;
                }
                Thread.sleep(2000);
            }
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String path = exchange.getRequestURI().getPath();
        ObjectNode reply = mapper.createObjectNode();
        String body;
        try {
            if (path.equals("/deals")) {
                body = deals(parseForm(String.valueOf(exchange.getRequestURI().getRawQuery())).get("mccmnc"));
            } else if (path.equals("/token")) {
                body = token(form, reply, exchange);
            } else if (!tokens.containsKey(String.valueOf(form.get("requestToken")))) {
                body = status(reply, "ERROR_INVALID_REQUEST_TOKEN");
            } else if (path.equals("/api/speedTestConfig")) {
                body = config(form, reply);
            } else if (path.equals("/api/speedTestResult")) {
                body = result(form, reply);
            } else if (path.equals("/api/speedComparison")) {
                body = comparison(form, reply);
            } else if (path.equals("/api/subscription")) {
                subscriptions.add(form);
                body = status(reply, "OK");
            } else {
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
                return;
            }
        } catch (IOException | RuntimeException e) {
            body = status(reply, "ERROR_INVALID_DEVICE_DETAILS");
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String token(Map<String, String> form, ObjectNode reply, HttpExchange exchange) {
        String clientKey = form.get("clientKey");
        if (clientKey == null || clientKey.isEmpty()) {
            return status(reply, "ERROR_INVALID_CLIENT_KEY");
        }
        String token = "tok-" + Integer.toHexString((clientKey + tokens.size() + System.nanoTime()).hashCode());
        tokens.put(token, clientKey);
        reply.put("requestToken", token);
        reply.put("apiURL", "http://" + exchange.getLocalAddress().getAddress().getHostAddress() + ":" + PORT + "/api/");
        return status(reply, "OK");
    }

    /** The deals whose operators share the country code (MCC) of the client's operator code. */
    private String deals(String mccMnc) throws IOException {
        ArrayNode kept = mapper.createArrayNode();
        for (JsonNode deal : mapper.readTree(deals)) {
            for (JsonNode operator : deal.path("operators")) {
                if (operator.path("mccmnc").asText().startsWith(mccMnc.substring(0, 3))) {
                    kept.add(deal);
                    break;
                }
            }
        }
        return kept.toString();
    }

    private String config(Map<String, String> form, ObjectNode reply) throws IOException {
        JsonNode details = mapper.readTree(form.get("deviceDetails"));
        if (!details.hasNonNull("clientKey")) {
            return status(reply, "ERROR_INVALID_DEVICE_DETAILS");
        }
        String dataToken = "sdt-" + Integer.toHexString((form.get("requestToken") + details.path("timeSent").asText()).hashCode());
        detailsByDataToken.put(dataToken, details);
        reply.put("requestToken", form.get("requestToken"));
        reply.put("speedDataToken", dataToken);
        ObjectNode c = reply.putObject("speedTestConfig");
        c.put("duration", 10).put("dataHost", HOST).put("dataPort", 6078).put("dataUri", "/").put("timeout", 15000)
                .put("useNoDelay", "true").put("initialBufferSize", 8192).put("minBufferSize", 1024)
                .put("maxBufferSize", 65536).put("readWaitTarget", 50).put("readWaitTargetRange", 0.2).put("bufferStep", 2.0);
        return status(reply, "OK");
    }

    private String result(Map<String, String> form, ObjectNode reply) throws IOException {
        JsonNode details = detailsByDataToken.get(String.valueOf(form.get("speedDataToken")));
        if (details == null) {
            return status(reply, "ERROR_NO_CONFIG_FOUND");
        }
        JsonNode data = mapper.readTree(form.get("speedTestData"));
        long bytes = 0;
        int frames = data.path("testFrames").size();
        for (JsonNode frame : data.path("testFrames")) {
            bytes += frame.path("bytesReceived").asLong();
        }
        double speed = frames == 0 ? 0 : bytes / (frames * 0.05) / 1000;
        int mcc = data.path("currentMcc").asInt(), mnc = data.path("currentMnc").asInt();
        String operator = details.path("currentSpn").asText("");
        rows.add(new Row(data.path("geoStart").path("lat").asDouble(), data.path("geoStart").path("lon").asDouble(),
                operator, String.format("%03d%02d", mcc, mnc), details.path("country").asText(""), speed, 0));
        reply.put("requestToken", form.get("requestToken"));
        reply.put("downloadSpeed", speed * 8);
        reply.put("operator", operator);
        return status(reply, "OK");
    }

    private String comparison(Map<String, String> form, ObjectNode reply) throws IOException {
        String country = form.get("countryISO3");
        JsonNode where = form.containsKey("geoLocation") ? mapper.readTree(form.get("geoLocation")) : null;
        Map<String, List<Row>> area = new TreeMap<String, List<Row>>(), inCountry = new TreeMap<String, List<Row>>();
        for (Row row : rows) {
            if (where != null && Math.abs(row.lat - where.path("lat").asDouble()) <= AREA_DEGREES
                    && Math.abs(row.lon - where.path("lon").asDouble()) <= AREA_DEGREES) {
                area.computeIfAbsent(row.mccMnc, k -> new CopyOnWriteArrayList<Row>()).add(row);
            }
            if (row.country.equals(country)) {
                inCountry.computeIfAbsent(row.mccMnc, k -> new CopyOnWriteArrayList<Row>()).add(row);
            }
        }
        reply.put("requestToken", form.get("requestToken"));
        ranking(reply.putArray("speedComparison"), area);
        ranking(reply.putArray("countryComparison"), inCountry);
        reply.put("areaSize", area.isEmpty() ? 0 : (int) Math.round(Math.pow(2 * AREA_DEGREES * 111, 2)));
        reply.put("countryISO3", country);
        return status(reply, "OK");
    }

    /** One entry per operator, fastest average first. */
    private static void ranking(ArrayNode out, Map<String, List<Row>> byOperator) {
        Map<Double, ObjectNode> sorted = new TreeMap<Double, ObjectNode>();
        for (List<Row> rows : byOperator.values()) {
            double sum = 0, max = 0, upSum = 0, upMax = 0;
            int ups = 0;
            for (Row row : rows) {
                sum += row.speed;
                max = Math.max(max, row.speed);
                if (row.upload > 0) {
                    upSum += row.upload;
                    upMax = Math.max(upMax, row.upload);
                    ups++;
                }
            }
            ObjectNode op = mapper.createObjectNode();
            op.put("operator", rows.get(0).operator).put("operatorMccMnc", rows.get(0).mccMnc)
                    .put("averageSpeed", sum / rows.size()).put("maxSpeed", max).put("numberOfDataPoints", rows.size())
                    .put("averageSpeedUpload", ups == 0 ? 0 : upSum / ups).put("maxSpeedUpload", upMax).put("numberOfDataPointsUpload", ups);
            sorted.put(-sum / rows.size() - sorted.size() * 1e-9, op);
        }
        out.addAll(sorted.values());
    }

    private static String status(ObjectNode reply, String actionStatus) {
        reply.put("actionStatus", actionStatus);
        return reply.toString();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
