/*
 * Measures UDP round-trip time to the measurement server. start() runs the test on a background
 * thread and waits for it at most 5 s. That thread first sends up to three rounds of two pre-pings
 * with seq -1, until any reply arrives. It then sends ten numbered pings. A second thread receives
 * the replies and matches each one by sequence number to an entry in a synchronized list. The two
 * threads share the onRtt monitor and the volatile flags. When both finish, lost samples, the
 * average and a possible loss error are reported.
 */
package org.pelnevel.measurement;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class RttTask extends Task {
	/**
	 * Deadline for the receiver thread, measured on the monotonic clock from the start of sending.
	 */
	private static final long TEST_TIMEOUT_MILLIS = 10000L;
	/**
	 * Used both as the socket receive timeout and as the sender's longest wait between packets.
	 */
	private static final int RTT_TIMEOUT_MILLIS = 500;
	private static final int RTT_COUNT = 10;
	private static final int PRE_RTT_COUNT = 3;

	/**
	 * Monitor the receiver notifies after every receive attempt; the sender waits on it after each
	 * send.
	 */
	Object onRtt = new Object();
	
	// shared between the sending and the receiving thread
	private volatile int prePingsSent;
	private volatile boolean prePongReceived;

	/**
	 * Set by stop(); both the send loop and the receive loop check it on every pass.
	 */
	volatile boolean stopCalled = false;
	
	public RttTask(Context context, MeasurementConfiguration config,
			EventDispatcher eventDispatcher) {
		super(context, config, eventDispatcher);
	}

	@Override
	public void start() {
		eventDispatcher.notifyRttMeasurementStart();

		Thread rttThread = new Thread() {

			public void run() {
				final List<RttPing> rtts = Collections.synchronizedList(new ArrayList<RttPing>());

				try {
					double averageRtt = sendPingUDP(rtts);

					// Lost pings are reported with a null RTT before the average is reported.
					notifyUnsuccesful(rtts);

					eventDispatcher.notifyRttAverage(averageRtt);

					// Reached only with at least three replies. For example, 6 of 10 received
					// means 4 lost, which is more than three, so the average is followed by a
					// PING_LOST error.
					if (moreThanThreeLost(rtts)) {
						eventDispatcher.notifyRttError(MeasurementError.PING_LOST);
					}

				} catch (Exception e) {
					Log.e("PINGER", "failed", e);
					MeasurementError error = ErrorChecker.getErrorCodePingFailed();
					eventDispatcher.notifyRttError(error);
				}
			}

		};

		rttThread.start();

		try {
			// Caps the caller's wait at 5 s even though the receiver may run up to 10 s; an
			// interrupt just ends the wait early.
			rttThread.join(5000);
		} catch (InterruptedException ex) {

		}

	}

	final Double sendPingUDP(final List<RttPing> rtts) throws IOException, MeasurementException {
		InetAddress address = InetAddress.getByName(config.measurementServer);
		DatagramSocket socket = new DatagramSocket();
		socket.setSoTimeout(RTT_TIMEOUT_MILLIS);
		// Connecting the datagram socket limits sending and receiving to the server's ping port.
		socket.connect(address, MeasurementConfiguration.PING_PORT);

		// Reset on every run because these fields outlive a single measurement.
		prePongReceived = false;
		prePingsSent = 0;

		final long testStart = Time.getMonotonicTimeMillis();
		final long testEnd = testStart + TEST_TIMEOUT_MILLIS;
		
		final Thread responder = receiver(socket, rtts, testEnd);

		int i = 0;
		while (i < RTT_COUNT && !stopCalled) {
			// Pre-pings carry seq -1 and are not stored in rtts; a reply to any of them ends this
			// phase.
			if (!prePongReceived && prePingsSent < PRE_RTT_COUNT) {
				prePingsSent += 1;
				socket.send(packetForSeq(-1));
				socket.send(packetForSeq(-1));
			} else {
				long millis = Time.getWallclockTimeMillis();
				// The ping is added before it is sent, so the list index equals its sequence
				// number and the receiver can find it with rtts.get(seq).
				rtts.add(new RttPing(millis, Time.getMonotonicTimeMillis()));
				socket.send(packetForSeq(i));
				i += 1;
			}
			
			synchronized (onRtt) {
				try {
					// Ends early when the receiver calls notifyAll after a receive or a socket
					// timeout, so the sender goes on once a reply arrives or after about 500 ms.
					onRtt.wait(RTT_TIMEOUT_MILLIS);
				} catch (InterruptedException ex) {
				}
			}

		}
		
		// join the responding thread
		boolean joined = false;
		// Keeps joining until the receiver has really ended, because it owns and closes the
		// socket.
		while (!joined) {
			try {
				responder.join();
				// if we arrive here, the responder is gone
				joined = true;
			} catch (InterruptedException ex) {
				// keep waiting for the responder
				ex.printStackTrace();
			}
		}
		
		int receivedPings = successfulPings(rtts);
		// For example, two replies out of ten fail the test here instead of producing an average.
		if (receivedPings < 3) {
			throw new MeasurementException("Less than three RTT values.");
		}
		
		return averageRtt(rtts);
	}
	
	private Thread receiver(final DatagramSocket socket, final List<RttPing> rtts, final long testEndTime) {
		Thread receiver = new Thread() {
			public void run() {
				int receivedPongs = 0;
				
				// Ends after ten numbered replies, at the deadline, or on stop; replies to
				// pre-pings do not count.
				while (receivedPongs < RTT_COUNT && Time.getMonotonicTimeMillis() < testEndTime && !stopCalled) {
					try {
						RttPing ping = receiveAndUpdate(socket, rtts);
						if (ping != null) {
							receivedPongs += 1;
						}
					} catch (IOException e) {
						// this is basically normal (because we have a socket timeout)
					}
					
					synchronized (onRtt) {
						onRtt.notifyAll();
					}
				}	
				// The sender is done before the receiver ends, so the receiver closes the socket on
				// every path, a failed send included.
				socket.close();
			}
		};
		
		receiver.start();
		return receiver;
	}
	
	final RttPing receiveAndUpdate(DatagramSocket socket, final List<RttPing> rtts) throws IOException {
		// A 20-byte buffer; a longer datagram is cut to 20 bytes.
		byte[] buffer = new byte[20];
		DatagramPacket pack = new DatagramPacket(buffer, buffer.length);
		socket.receive(pack);
		long receive = Time.getMonotonicTimeMillis();

		int seq = seqFromRtt(pack);
		
		// Any reply whose number cannot be parsed also gives -1 and is treated as a pre-ping
		// reply.
		if (seq == -1) {
			prePongReceived = true;
			return null;
		} else {
			RttPing ping = rtts.get(seq);
			// The receive time comes from the monotonic clock, like the send time, so rtt() is a
			// plain difference.
			ping.received(receive);
			
			eventDispatcher.notifyRttSample(ping.timestamp, ping.rtt());
			return ping;
		}
	}

	private static double averageRtt(final List<RttPing> rtts) {
		synchronized (rtts) {
			int sumOfRtts = 0;
			int receivedPings = 0;
			for (RttPing rtt : rtts) {
				if (rtt.successful()) {
					receivedPings += 1;
					sumOfRtts += rtt.rtt();
				}
			}
			
			// Callers reach this only with at least three successes. For example, RTTs of 40, 50
			// and 60 ms give 150 / 3 = 50.0.
			return (double) sumOfRtts / (double) receivedPings;
		}
	}
	
	final void notifyUnsuccesful(final List<RttPing> rtts) {
		synchronized (rtts) {
			for (RttPing sample: rtts) {
				if (!sample.successful()) {
					eventDispatcher.notifyRttSample(sample.timestamp, null);
				}
			}
		}
	}
	
	private static int successfulPings(final List<RttPing> rtts) {
		int receivedPings = 0;
		
		synchronized (rtts) {
			for (RttPing sample: rtts) {
				if (sample.successful()) {
					receivedPings += 1;
				}
			}
		}
		
		return receivedPings;
	}
	
	static boolean moreThanThreeLost(final List<RttPing> rtts) {
		// For example, 7 successes gives 10 - 7 = 3 lost, which is not more than three, so the
		// result is false.
		return RTT_COUNT - successfulPings(rtts) > 3;
	}

	private static DatagramPacket packetForSeq(int seq) {
		// For example, seq 4 gives the text "PING seq: 4", and seq -1 gives "PING seq: -1".
		final String ping = "PING seq: " + Integer.toString(seq);
		return new DatagramPacket(ping.getBytes(),
				ping.length());
	}

	private static int seqFromRtt(DatagramPacket packet) {
		String pong = new String(packet.getData()).substring(0,
				packet.getLength());
		int seq;

		try {
			// Takes the text after ": ". "PING seq: 7" gives 7; a reply without ": " or without a
			// number falls to the catch.
			seq = Integer.parseInt(pong.split(": ")[1]);
		} catch (Exception e) {
			Log.e("PINGER", pong);
			seq = -1;
		}
		
		return seq;
	}

	@Override
	public void stop() {
		stopCalled = true;
	}

}
