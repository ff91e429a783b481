package org.pelnevel.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the measurement library's servers, which cannot be had: the ticket service (plain
 * TCP 443), the RTT echo (UDP 6002), the TCP throughput service (6078, PELNEVEL MEASUREMENT
 * PROTOCOL 2) and the HTTPS report endpoint /measurement.json (8443). All listen on 127.0.0.1 and
 * answer from what the client sends. The HTTPS key pair and certificate (for IP 127.0.0.1, which the
 * legacy Apache client checks as localhost) are made by the JDK's keytool at start, and this JVM is
 * set to trust them.
 */
public class MeasurementServers {

    public static final String HOST = "127.0.0.1";
    public static final int TICKET_PORT = 443, RTT_PORT = 6002, THROUGHPUT_PORT = 6078, REPORT_PORT = 8443;
    static final String HEADER_LINE = "PELNEVEL MEASUREMENT PROTOCOL 2";
    private static final ObjectMapper mapper = new ObjectMapper();

    /** Pace of the download stream and of reading the upload, in bytes per second. */
    static final int BYTES_PER_SECOND = 2000000;
    /** Tickets issued and not yet released. */
    public final Set<String> tickets = ConcurrentHashMap.newKeySet();

    private ServerSocket ticketSocket, throughputSocket;
    private DatagramSocket rttSocket;
    private HttpsServer reportServer;

    /** Binds every port; while another run on this machine holds one, waits (up to 3 minutes). */
    public synchronized void start() throws Exception {
        InetAddress host = InetAddress.getByName(HOST);
        for (int attempt = 0; reportServer == null; attempt++) {
            try {
                ticketSocket = new ServerSocket(TICKET_PORT, 50, host);
                throughputSocket = new ServerSocket(THROUGHPUT_PORT, 50, host);
                rttSocket = new DatagramSocket(RTT_PORT, host);
                reportServer = HttpsServer.create(new InetSocketAddress(host, REPORT_PORT), 0);
            } catch (java.net.BindException e) {
                stop();
                if (attempt == 90) {
                    throw e;
                }
                Thread.sleep(2000);
            }
        }
        reportServer.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
        reportServer.createContext("/measurement.json", this::report);
        reportServer.start();
        accept(ticketSocket, "ticket");
        accept(throughputSocket, "throughput");
        daemon(this::echo, "rtt");
    }

    public synchronized void stop() {
        for (java.io.Closeable c : new java.io.Closeable[] { ticketSocket, throughputSocket, rttSocket }) {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (IOException e) {
                // closing anyway
            }
        }
        if (reportServer != null) {
            reportServer.stop(0);
        }
        ticketSocket = throughputSocket = null;
        rttSocket = null;
        reportServer = null;
    }

    private void accept(final ServerSocket server, final String name) {
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket s = server.accept();
                    daemon(() -> {
                        try (Socket socket = s) {
                            if (name.equals("ticket")) {
                                ticket(socket);
                            } else {
                                throughput(socket);
                            }
                        } catch (Exception e) {
                            // the client went away
                        }
                    }, name + "-client");
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, name);
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, "standin-" + name);
        t.setDaemon(true);
        t.start();
    }

    /** Upgrade handshake, then a masked text frame with BRAND; answers SERVER and TICKETID. */
    void ticket(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        String request = readUntilBlankLine(in);
        if (!request.startsWith("GET /ticket")) {
            return;
        }
        out.write("HTTP/1.1 101 Switching Protocols\nUpgrade: websocket\nConnection: Upgrade\n\n".getBytes(StandardCharsets.US_ASCII));
        int opcode = in.read();
        int length = in.read() & 0x7f;
        byte[] mask = readFully(in, 4);
        byte[] payload = readFully(in, length);
        for (int i = 0; i < payload.length; i++) {
            payload[i] ^= mask[i % 4];
        }
        String hello = new String(payload, StandardCharsets.US_ASCII);
        if (opcode != 0x81 || !hello.startsWith("RATEMYNET TICKET SERVICE 0.1\nHELLO\n") || !hello.contains("BRAND: ")) {
            return;
        }
        String brand = hello.substring(hello.indexOf("BRAND: ") + 7, hello.indexOf('\n', hello.indexOf("BRAND: ")));
        String ticket = UUID.nameUUIDFromBytes((brand + socket.getPort() + System.nanoTime()).getBytes(StandardCharsets.UTF_8)).toString();
        tickets.add(ticket);
        String server = socket.getLocalAddress().getHostAddress();
        out.write(("SERVER: " + server + "\nTICKETID: " + ticket + "\n\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    /** Echoes every datagram to its sender, until stop() closes the socket. */
    void echo() {
        DatagramSocket socket = rttSocket;
        byte[] buffer = new byte[64];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                socket.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** THROUGHPUTTEST handshake; download streams paced bytes, upload reports 50 ms byte counts. */
    void throughput(Socket socket) throws IOException, InterruptedException {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        String message = readUntilBlankLine(in);
        if (!message.startsWith(HEADER_LINE + "\n")) {
            return;
        }
        JsonNode request = mapper.readTree(message.substring(HEADER_LINE.length()));
        String ticket = request.path("ticketId").asText();
        if (!"THROUGHPUTTEST".equals(request.path("messageType").asText()) || !tickets.contains(ticket)) {
            send(out, "{\"messageType\":\"ERROR\"}");
            return;
        }
        if (request.path("releaseTicket").asBoolean(false)) {
            tickets.remove(ticket);
        }
        long durationMs = (long) (request.path("transferTime").asDouble() * 1000);
        send(out, "{\"messageType\":\"OK\",\"clientAddress\":\"" + socket.getInetAddress().getHostAddress()
                + "\",\"clientPort\":" + socket.getPort() + "}");
        byte[] chunk = new byte[BYTES_PER_SECOND / 20];
        long start = System.currentTimeMillis();
        if ("download".equals(request.path("testType").asText())) {
            Thread.sleep(50);
            for (int tick = 1; System.currentTimeMillis() - start < durationMs + 500; tick++) {
                out.write(chunk);
                long wait = start + tick * 50L - System.currentTimeMillis();
                if (wait > 0) {
                    Thread.sleep(wait);
                }
            }
        } else if ("upload".equals(request.path("testType").asText())) {
            StringBuilder samples = new StringBuilder();
            for (int tick = 1; tick <= durationMs / 50; tick++) {
                int received = 0;
                while (received < chunk.length && System.currentTimeMillis() < start + tick * 50L) {
                    socket.setSoTimeout((int) Math.max(1, start + tick * 50L - System.currentTimeMillis()));
                    try {
                        int n = in.read(chunk, 0, chunk.length - received);
                        if (n < 0) {
                            break;
                        }
                        received += n;
                    } catch (java.net.SocketTimeoutException e) {
                        break;
                    }
                }
                long wait = start + tick * 50L - System.currentTimeMillis();
                if (wait > 0) {
                    Thread.sleep(wait);
                }
                samples.append(samples.length() == 0 ? "" : ",").append("{\"time\":").append(tick * 50L)
                        .append(",\"value\":").append((int) (received / 1024.0 / 0.05 * 8)).append('}');
            }
            send(out, "{\"messageType\":\"UPLOADSAMPLES\",\"uploadSamples\":[" + samples + "]}");
            socket.setSoTimeout(15000);
            try {
                while (in.read(chunk) >= 0) {
                    // drain until the client closes
                }
            } catch (SocketException e) {
                // closed
            }
        }
    }

    /** Answers created when the body is a measurement report, with a link named by its ticket. */
    void report(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonNode report;
        try {
            report = mapper.readTree(body);
        } catch (IOException e) {
            report = mapper.createObjectNode();
        }
        boolean created = "POST".equals(exchange.getRequestMethod()) && report.has("client") && report.has("startedAt");
        String reply = "{\"created\":" + created + ",\"mobileUri\":\"https://" + HOST + ":" + REPORT_PORT + "/m/"
                + report.path("ticketId").asText() + "\"}";
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(created ? HttpURLConnection.HTTP_CREATED : HttpURLConnection.HTTP_BAD_REQUEST, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void send(OutputStream out, String json) throws IOException {
        out.write((HEADER_LINE + "\n" + json + "\n\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    private static String readUntilBlankLine(InputStream in) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        int last = -1;
        for (int c; (c = in.read()) >= 0; last = c) {
            text.write(c);
            if (c == '\n' && last == '\n') {
                break;
            }
        }
        return text.toString("US-ASCII");
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] bytes = new byte[n];
        for (int off = 0; off < n; ) {
            int r = in.read(bytes, off, n - off);
            if (r < 0) {
                throw new IOException("closed");
            }
            off += r;
        }
        return bytes;
    }

    /**
     * Makes a key pair and a self-signed certificate for IP 127.0.0.1 with keytool, and points
     * this JVM's default trust store at it.
     */
    private static SSLContext selfSignedContext() throws Exception {
        File dir = Files.createTempDirectory("standin-tls").toFile();
        File store = new File(dir, "standin.p12");
        String password = Long.toHexString(new SecureRandom().nextLong()) + "x";
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=" + HOST, "-ext", "SAN=IP:" + HOST + ",DNS:localhost", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", password, "-keypass", password)
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        store.deleteOnExit();
        dir.deleteOnExit();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", password);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        try {
            // Conscrypt (Robolectric's TLS provider) caches the default trust manager on first use;
            // drop it so the next default one is built from the trust store set above.
            java.lang.reflect.Field cached = Class.forName("org.conscrypt.SSLParametersImpl").getDeclaredField("defaultX509TrustManager");
            cached.setAccessible(true);
            cached.set(null, null);
        } catch (ReflectiveOperationException e) {
            // no Conscrypt in this JVM: the JDK reads the trust store properties when it needs them
        }
        return context;
    }
}
