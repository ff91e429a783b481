/*
 * Exercises the measurement client's protocol layer over in-memory streams and loopback sockets.
 * It covers how TicketTask.read skips queue notices, how PelnevelProtocol frames a message (header
 * line, JSON, blank line) and how the ticket task retries until a late server answers. It also
 * covers how EventDispatcher copes with a listener added during delivery and how DownloadTask
 * reports a connection reset. The helpers build a configuration aimed at loopback and an
 * EventDispatcher that feeds a ResultListener. The dispatcher is started before any events are
 * sent.
 */
package org.pelnevel.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelnevel.measurement.listeners.MeasurementListener;
import org.pelnevel.measurement.results.Results;
import org.pelnevel.standin.MeasurementServers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    /**
     * SequenceInputStream serves each read from one part only, so each string arrives as a
     * separate chunk, as separate packets would.
     */
    private static InputStream chunks(String... parts) {
        InputStream[] streams = new InputStream[parts.length];
        for (int i = 0; i < parts.length; i++) {
            streams[i] = new ByteArrayInputStream(parts[i].getBytes());
        }
        return new SequenceInputStream(Collections.enumeration(Arrays.asList(streams)));
    }

    private static MeasurementConfiguration config() {
        return new MeasurementConfiguration(RuntimeEnvironment.getApplication(), "127.0.0.1", "127.0.0.1:8443", "brand", "key");
    }

    private static EventDispatcher events(Results results) {
        EventDispatcher events = new EventDispatcher(new ResultListener(results));
        // The dispatcher is started before it is returned, since events are delivered on its own
        // thread.
        events.start();
        return events;
    }

    private static TicketTask ticketTask(MeasurementConfiguration config) {
        Context context = RuntimeEnvironment.getApplication();
        return new TicketTask(context, config, events(new Results(context, config)));
    }

    @Test
    public void ticketReplyIsReadPastQueueNoticesUpToTheBlankLine() throws Exception {
        MeasurementConfiguration config = config();
        // The reply comes in three chunks; the QUEUEPOS and POSITION lines are dropped and reading
        // stops after the blank line.
        String reply = ticketTask(config).read(chunks("QUEUEPOS\nPOSITION: 3\n", "SERVER: 10.0.0.7\n", "TICKETID: t-1\n\n"));
        assertEquals("SERVER: 10.0.0.7\nTICKETID: t-1\n\n", reply);
    }

    @Test
    public void protocolMessagesNeedTheHeaderAndTheBlankLine() throws Exception {
        // Text after the terminating blank line ("rest") is not part of the parsed message.
        JSONObject ok = PelnevelProtocol.parse(PelnevelProtocol.HEADER_LINE + "\n{\"messageType\":\"OK\",\"clientPort\":5}\n\nrest");
        assertEquals("OK", ok.getString("messageType"));
        assertEquals(5, ok.getInt("clientPort"));
        // A wrong header line, or a message that lacks the closing blank line, must be rejected
        // with a JSONException.
        for (String bad : new String[] { "PELNEVEL MEASUREMENT PROTOCOL 1\n{}\n\n", PelnevelProtocol.HEADER_LINE + "\n{}\n" }) {
            try {
                PelnevelProtocol.parse(bad);
                fail(bad);
            } catch (JSONException expected) {
                // rejected
            }
        }
    }

    @Test
    public void ticketRetriesReachAServerThatComesUpLate() throws Exception {
        MeasurementConfiguration config = config();
        final MeasurementServers servers = new MeasurementServers();
        // The servers start 1.5 s after the ticket task begins, so its first attempts fail and
        // only a retry can succeed.
        Thread late = new Thread() {
            public void run() {
                try {
                    Thread.sleep(1500);
                    servers.start();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        late.start();
        try {
            ticketTask(config).start();
            // A ticket id must be set and the measurement server taken from the reply must be
            // loopback.
            assertTrue(config.ticketId != null);
            assertEquals("127.0.0.1", config.measurementServer);
        } finally {
            // Joining first ensures servers.start() has finished before stop() is called.
            late.join();
            servers.stop();
        }
    }

    @Test
    public void messagesAreReadWholeWhenTheyArriveAFewBytesAtATime() throws Exception {
        String message = PelnevelProtocol.HEADER_LINE + "\n{\"messageType\":\"OK\",\"operator\":\"Ålands Mobiltelefon\"}\n\n";
        // Each read returns at most 7 bytes, so the message arrives in many pieces and a split can
        // fall inside the two-byte Å.
        InputStream fewBytesAtATime = new FilterInputStream(new ByteArrayInputStream(message.getBytes())) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 7));
            }
        };
        assertEquals("Ålands Mobiltelefon", PelnevelProtocol.get(fewBytesAtATime).getString("operator"));
    }

    @Test
    public void aListenerAddedWhileAnEventIsDeliveredLetsTheEventReachTheOthers() throws Exception {
        MeasurementConfiguration config = config();
        EventDispatcher events = events(new Results(RuntimeEnvironment.getApplication(), config));
        // delivering opens when the first listener enters onStart, added when the test has added
        // its listener, and reached when the second listener gets onStart.
        final CountDownLatch delivering = new CountDownLatch(1), added = new CountDownLatch(1), reached = new CountDownLatch(1);
        // This listener blocks inside onStart until a new listener has been added, which forces
        // the addition to happen mid-delivery.
        events.addListener(new MeasurementListener() {
            @Override
            public void onStart() {
                delivering.countDown();
                try {
                    added.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        events.addListener(new MeasurementListener() {
            @Override
            public void onStart() {
                reached.countDown();
            }
        });
        events.notifyStart();
        assertTrue(delivering.await(5, TimeUnit.SECONDS));
        // the app thread adds a listener while the notifier thread is delivering onStart
        events.addListener(new MeasurementListener());
        added.countDown();
        // The event must still reach the listener registered before the addition.
        assertTrue(reached.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void aConnectionResetDuringTheDownloadFailsIt() throws Exception {
        MeasurementConfiguration config = config();
        // The ticket and server are set by hand, so the download goes straight to the local socket
        // below without a ticket request.
        config.setMeasurementServer(MeasurementServers.HOST);
        config.setTicketId("t-1");
        Results results = new Results(RuntimeEnvironment.getApplication(), config);
        // Results is started so it can record the error the download reports.
        results.start();
        EventDispatcher events = events(results);
        // The server socket binds the throughput port on the same host the configuration points
        // at, with a backlog of 50.
        final ServerSocket server = new ServerSocket(MeasurementServers.THROUGHPUT_PORT, 50, InetAddress.getByName(MeasurementServers.HOST));
        Thread resetting = new Thread() {
            public void run() {
                try {
                    Socket socket = server.accept();
                    // The request is read before the reply so the server answers only after the
                    // client has sent it.
                    socket.getInputStream().read(new byte[4096]);
                    socket.getOutputStream().write((PelnevelProtocol.HEADER_LINE
                            + "\n{\"messageType\":\"OK\",\"clientAddress\":\"127.0.0.1\",\"clientPort\":1}\n\n").getBytes());
                    // The OK reply is followed by 50000 zero bytes and a 300 ms pause, so the
                    // download is under way when the reset arrives.
                    socket.getOutputStream().write(new byte[50000]);
                    Thread.sleep(300);
                    // closing with a zero linger time resets the connection
                    socket.setSoLinger(true, 0);
                    socket.close();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        resetting.start();
        try {
            // Cleanup runs whether or not the download throws: the resetting thread is joined and
            // the socket closed.
            new DownloadTask(RuntimeEnvironment.getApplication(), config, events, true).start();
        } finally {
            resetting.join();
            server.close();
        }
        // The reset must surface as an error recorded in the results.
        assertTrue(results.errorReported());
    }
}
