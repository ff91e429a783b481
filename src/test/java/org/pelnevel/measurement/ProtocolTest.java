package org.pelnevel.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelnevel.measurement.results.Results;
import org.pelnevel.standin.MeasurementServers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    private static InputStream chunks(String... parts) {
        InputStream[] streams = new InputStream[parts.length];
        for (int i = 0; i < parts.length; i++) {
            streams[i] = new ByteArrayInputStream(parts[i].getBytes());
        }
        return new SequenceInputStream(Collections.enumeration(Arrays.asList(streams)));
    }

    private static TicketTask ticketTask(MeasurementConfiguration config) {
        Context context = RuntimeEnvironment.getApplication();
        EventDispatcher events = new EventDispatcher(new ResultListener(new Results(context, config)));
        events.start();
        return new TicketTask(context, config, events);
    }

    @Test
    public void ticketReplyIsReadPastQueueNoticesUpToTheBlankLine() throws Exception {
        MeasurementConfiguration config = new MeasurementConfiguration(RuntimeEnvironment.getApplication(), "127.0.0.1", "127.0.0.1:8443", "brand", "key");
        String reply = ticketTask(config).read(chunks("QUEUEPOS\nPOSITION: 3\n", "SERVER: 10.0.0.7\n", "TICKETID: t-1\n\n"));
        assertEquals("SERVER: 10.0.0.7\nTICKETID: t-1\n\n", reply);
    }

    @Test
    public void protocolMessagesNeedTheHeaderAndTheBlankLine() throws Exception {
        JSONObject ok = PelnevelProtocol.parse(PelnevelProtocol.HEADER_LINE + "\n{\"messageType\":\"OK\",\"clientPort\":5}\n\nrest");
        assertEquals("OK", ok.getString("messageType"));
        assertEquals(5, ok.getInt("clientPort"));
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
        MeasurementConfiguration config = new MeasurementConfiguration(RuntimeEnvironment.getApplication(), "127.0.0.1", "127.0.0.1:8443", "brand", "key");
        final MeasurementServers servers = new MeasurementServers();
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
            assertTrue(config.ticketId != null);
            assertEquals("127.0.0.1", config.measurementServer);
        } finally {
            late.join();
            servers.stop();
        }
    }
}
