/*
 * Base for TCP throughput tests. start() calls onStart(), opens a TCP connection to the server's
 * throughput port, and sends a JSON THROUGHPUTTEST handshake with test type, ticket and duration.
 * It then runs the subclass's test(). The socket is closed whatever happens. An IOException or
 * JSONException marks the run as failed and calls onError() after the close, while other
 * exceptions propagate. Subclasses share the streams, the buffer, stopCalled and the network
 * fields filled by getNetworkType().
 */
package org.pelnevel.measurement;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

abstract class TcpThroughputClient extends Task {

	private static final String TAG = TcpThroughputClient.class.getSimpleName();

	private static final String NETWORK_TYPE_WLAN = "wlan";
	private static final String NETWORK_TYPE_CELL = "cell";

	protected static final String DOWNLOAD = "download";
	protected static final String UPLOAD = "upload";

	/**
	 * 0.05 s and 50 ms are the same interval, one in each unit; milli converts seconds to
	 * milliseconds.
	 */
	protected static final double UPDATEINTERVAL_s = 0.05;
	protected static final long UPDATE_INTERVAL_ms = 50;
	protected static final long milli = 1000L;

	protected final double testDurationS;
	protected final long testDurationMs;
	private final int bufferLength = 5120;
	/**
	 * 5120-byte buffer that subclasses use for socket I/O.
	 */
	protected byte[] buffer = new byte[bufferLength];

	/**
	 * Set by stop(); subclasses are expected to check it while transferring.
	 */
	protected volatile boolean stopCalled = false;

	private final String type;
	private final boolean releaseTicket;

	/**
	 * Filled in connect() from the socket's local address; also used by getNetworkType().
	 */
	protected boolean connectedViaWifi;

	protected InputStream inputStream;
	protected OutputStream outputStream;
	protected Socket socket;

	protected String networkType;
	protected int networkTechnology;

	public TcpThroughputClient(Context context, MeasurementConfiguration config,
			EventDispatcher eventDispatcher, String type, boolean releaseTicket) {
		super(context, config, eventDispatcher);
		this.testDurationS = config.throughputTestDuration;
		// For example, 2.5 s gives 2500 ms; the cast drops any fraction of a millisecond.
		this.testDurationMs = (long) (testDurationS * milli);
		this.type = type;
		this.releaseTicket = releaseTicket;
	}

	@Override
	public void start() {
		onStart();

		boolean failed = false;
		try {
			connect();
			handshake(type, config.ticketId, releaseTicket);
			test();
		} catch (Exception ex) {
			// only I/O and protocol failures are reported through onError
			if (ex instanceof MeasurementException
					|| !(ex instanceof IOException || ex instanceof JSONException)) {
				// Rethrown only after the finally block has closed the socket.
				throw ex;
			}
			Log.d(TAG, "Test failed", ex);
			failed = true;
		} finally {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException ex) {
			}
		}

		if (failed) {
			// Called after the socket is closed, so subclasses report the failure on a released
			// connection.
			onError();
		}
	}

	protected abstract void onError();

	protected abstract void onStart();

	protected abstract void test();

	@Override
	public void stop() {
		stopCalled = true;
	}

	@SneakyThrows
	private void connect() {
		socket = new Socket();
		SocketAddress remote = new InetSocketAddress(config.measurementServer, MeasurementConfiguration.SEPARATED_TCP_THROUGHPUT_PORT);
		// Connect waits up to 15 s; the 15 s read timeout is set only after the connection exists.
		socket.connect(remote, 15000);
		inputStream = socket.getInputStream();
		outputStream = socket.getOutputStream();

		socket.setSoTimeout(15000);
		connectedViaWifi = NetworkUtilities.isWifiInetAddress(context, socket.getLocalAddress());
	}

	@SneakyThrows
	private void handshake(final String type, final String ticketId,
			final boolean releaseTicket) {
		final JSONObject msg = new JSONObject();
		msg.put("messageType", "THROUGHPUTTEST");
		msg.put("testType", type);
		msg.put("ticketId", ticketId);
		// The duration is sent in seconds as a double.
		msg.put("transferTime", this.testDurationS);

		if (releaseTicket) {
			// The key is left out entirely when the ticket is not released.
			msg.put("releaseTicket", true);
		}

		PelnevelProtocol.send(outputStream, msg);
	}

	protected void getNetworkType() {
		// Counts as WLAN if either the current network or the socket's local address is Wi-Fi; the
		// technology is then unknown.
		if (NetworkUtilities.isCurrentNetworkTypeWifi(context) || connectedViaWifi) {
			networkType = NETWORK_TYPE_WLAN;
			networkTechnology = TelephonyManager.NETWORK_TYPE_UNKNOWN;
		} else {
			networkType = NETWORK_TYPE_CELL;
			networkTechnology = NetworkUtilities.getCurrentNetworkTechnology(context);
		}
	}

	protected void reportAddresses(final JSONObject obj) throws JSONException {
		final String localIp = socket.getLocalAddress().toString().split("/")[1];
		final int localPort = socket.getLocalPort();

		// Comes from the server's reply; getString and getInt throw JSONException if a field is
		// missing.
		final String publicIp = obj.getString("clientAddress");
		final int publicPort = obj.getInt("clientPort");

		eventDispatcher.notifyIpsAndPortsReceived(localIp, localPort, publicIp,
				publicPort);
	}

}
