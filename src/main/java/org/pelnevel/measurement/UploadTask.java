/*
 * Measures TCP upload throughput. test() starts a thread running writeUpload, which writes buffer
 * to outputStream and reports its own rate per interval. Meanwhile the calling thread reads the
 * server's reply and samples from inputStream and reports them and their average. It then waits on
 * uploadMonitor until the writer sets uploadDone.
 */
package org.pelnevel.measurement;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadTask extends TcpThroughputClient {

	private final static String TAG = UploadTask.class.getSimpleName();

	private boolean uploadDone;

	private Object uploadMonitor = new Object();

	public UploadTask(Context context, MeasurementConfiguration configuration, EventDispatcher eventDispatcher, boolean releaseTicket) {
		super(context, configuration, eventDispatcher, UPLOAD, releaseTicket);
	}

	final void writeUpload() {
		long now = Time.getMonotonicTimeMillis();
		long stop = now + testDurationMs;
		long sampleIn = UPDATE_INTERVAL_ms;
		long sampleTime = now + sampleIn;
		int samplePayload = 0;
		try {
			while (Time.getMonotonicTimeMillis() < stop && !stopCalled) {
				outputStream.write(buffer);
				samplePayload += buffer.length;
				now = Time.getMonotonicTimeMillis();
				if (now > sampleTime) {
					// Elapsed seconds run from the previous report. With a 500 ms interval and a
					// write ending 20 ms past sampleTime, the window is (20 + 500) / 1000 = 0.52
					// s.
					double mbps = NetworkUtilities.calculateThroughputBits(samplePayload, ((now - sampleTime) + sampleIn) / 1000.);
					eventDispatcher.notifyClientSideTcpThroughputUploadSample(Time.getWallclockTimeMillis(), (int) mbps);
					sampleTime = now + sampleIn;
					samplePayload = 0;
				}
			}
		} catch (IOException e) {
			Log.d(TAG, "Socket died. but that's ok.");
		}
		if (stopCalled) {
			try {
				outputStream.close();
				inputStream.close();
				socket.close();
			} catch (IOException e) {
			}
		}
		synchronized (uploadMonitor) {
			Log.d(TAG, "Upload writer done.");
			uploadDone = true;
			uploadMonitor.notifyAll();
		}
	}

	@Override
	protected void test() {
		try {
			uploadMonitor = new Object();
			uploadDone = false;

			// objects *MUST* be created after the synchronization init above

			new Thread() {
				public void run() {
					writeUpload();
				}
			}.start();

			JSONObject top;

			// Any messageType other than "OK" closes the socket and ends the test with
			// MeasurementException.
			JSONObject response = PelnevelProtocol.get(inputStream);
			if (!response.get("messageType").equals("OK")) {
				socket.close();
				throw new MeasurementException("Handshake failed.");
			}

			top = PelnevelProtocol.get(inputStream);

			getNetworkType();

			Log.d(TAG, "Network type: " + networkType + " Network technology: " + networkTechnology);

			JSONArray samples = top.getJSONArray("uploadSamples");
			for (int i = 0; i < samples.length(); i++) {
				JSONObject sample = samples.getJSONObject(i);
				long time = sample.getLong("time");
				int value = sample.getInt("value");
				eventDispatcher.notifyTcpThroughputUploadSample(time, value);
			}

			int sum = 0;
			// Only the later half of the samples is summed: with 10 samples, indices 5 to 9. The
			// sum is divided by half the span between the first and last sample times. An empty
			// list makes getJSONObject(0) below throw.
			for (int i = (samples.length() / 2); i < samples.length(); i++) {
				JSONObject sample = samples.getJSONObject(i);
				sum += (sample.getInt("value") * 1024 * UPDATEINTERVAL_s) / 8;
			}
			long starttime = samples.getJSONObject(0).getLong("time");
			long endtime = samples.getJSONObject(samples.length() - 1).getLong("time");
			double mbps = NetworkUtilities.calculateThroughputBits(sum, (endtime - starttime) / 1000. / 2.);

			eventDispatcher.notifyTcpThroughputUploadAverage(mbps, networkType, networkTechnology);

			// await the upload writer
			synchronized (uploadMonitor) {
				// Interrupts are ignored, so this returns only after the writer has set
				// uploadDone.
				while (!uploadDone) {
					try {
						uploadMonitor.wait();
					} catch (InterruptedException e) {
					}
				}
			}
			Log.d(TAG, "Upload done.");
		} catch (Throwable t) {
			// Lets checked exceptions such as JSONException leave test(), which declares none.
			throw sneakyThrow(t);
		}
	}

	@Override
	protected void onStart() {
		eventDispatcher.notifyTcpUlMeasurementStart();
	}

	@Override
	protected void onError() {
		eventDispatcher.notifyTcpUploadError(networkType, networkTechnology, ErrorChecker.getErrorCodeTcpFailed());
	}

	// Rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// T is erased, so the cast never fails at run time. The RuntimeException return type lets
		// callers write throw sneakyThrow(t).
		throw (T) t;
	}
}
