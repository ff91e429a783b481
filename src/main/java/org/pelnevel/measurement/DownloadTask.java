package org.pelnevel.measurement;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONObject;

/**
 * Measures TCP download throughput by summing received bytes in 50 ms buckets, then reports a rate
 * per bucket and an average.
 */
public class DownloadTask extends TcpThroughputClient {

    private static final String TAG = DownloadTask.class.getSimpleName();

    /**
     * Time (in milliseconds) to read values before taking an average over the timeframe.
     */
    private static final long TICK_DURATION = 50;

    public DownloadTask(Context context,
                        MeasurementConfiguration config,
                        EventDispatcher eventDispatcher,
                        boolean releaseTicket){
        super(context, config, eventDispatcher, DOWNLOAD, releaseTicket);
    }

    @Override
    protected void test() {
        try {
            JSONObject response = PelnevelProtocol.get(inputStream);
            // The server's first message must have messageType OK. Anything else closes the socket
            // and fails the measurement.
            if (!response.get("messageType").equals("OK")) { // Must always be OK
                socket.close(); // Dispose of socket
                throw new MeasurementException("Handshake failed.");
            }

            reportAddresses(response);

            // One bucket per tick, for example 10000 ms / 50 = 200. The array has twice that many
            // slots, so an index computed slightly after endTime still fits.
            int totalBucketCount = (int) (testDurationMs / TICK_DURATION);
            int bytesRead = 0;
            int[] bucketsbytes = new int[totalBucketCount * 2];
            int previousWriteHappened = 0;
            long startTime = Time.getMonotonicTimeMillis();
            long wallclockStartTime = Time.getWallclockTimeMillis();
            long endTime = startTime + testDurationMs;

            while (Time.getMonotonicTimeMillis() < endTime) {
                if (stopCalled) { break; }

                try {
                    int timeLeft = (int) (endTime - Time.getMonotonicTimeMillis());
                    // ensure that we do not have negative numbers e.g. because a change in system time
                    if (timeLeft < 0) {
                        break;
                    }
                    // A 50 ms read timeout keeps each loop pass close to one tick, so stopCalled
                    // and bucket boundaries are checked regularly.
                    socket.setSoTimeout((int) TICK_DURATION);
                    // Reset so that a timed-out read adds nothing to the bucket.
                    bytesRead = 0;
                    bytesRead = inputStream.read(buffer);
                } catch(SocketTimeoutException e) {
                    // no data within this tick
                } catch(IOException e) {
                    // A reset or failed connection fails the download.
                    throw e;
                }

                long progress = Time.getMonotonicTimeMillis();
                // For example, 1234 ms elapsed gives bucket 24.
                int i = (int) ((progress - startTime) / TICK_DURATION); // Current time bucket index

                if (bytesRead > 0) {
                    bucketsbytes[i] += bytesRead;
                }

                // Report on previous timeframe if necessary //
                // only send reports now for timeframes we already have passed
                if (previousWriteHappened != i) {
                    for (int j = previousWriteHappened; j < i; j++) {
                        // Each bucket spans 0.05 s, and its byte count becomes one rate sample.
                        double throughputBitKbits = NetworkUtilities.calculateThroughputBits(bucketsbytes[j], TICK_DURATION / 1000.0);
                        // The timestamp is the bucket's end, for example bucket 3 ends 200 ms
                        // after the wall-clock start.
                        eventDispatcher.notifyTcpThroughputDownloadSample(wallclockStartTime + (j + 1) * TICK_DURATION, (int) throughputBitKbits);
                    }
                    previousWriteHappened = i;
                }
            }

            getNetworkType();
            Log.d(TAG, "Network type: " + networkType + " Network technology: " + networkTechnology);

            int tickTotalBytes = 0;
            // The average uses only the second half of the buckets, for example 100 to 199 for a
            // 10 s test. Their bytes are divided by half the duration in seconds.
            for (int j = (int) ((testDurationMs / 2) / TICK_DURATION); j < (testDurationMs / TICK_DURATION); j++) {
                tickTotalBytes += bucketsbytes[j];
            }
            double goodputBitKbits = NetworkUtilities.calculateThroughputBits(tickTotalBytes, testDurationS / 2.0);

            Log.i(TAG, "DL: " + goodputBitKbits + " kbit/s");

            eventDispatcher.notifyTcpThroughputDownloadAverage(goodputBitKbits, networkType, networkTechnology);
        } catch (Throwable t) {
            // Rethrows any Throwable, checked ones included, unwrapped, even though test()
            // declares no exceptions.
            throw DownloadTask.<RuntimeException>sneakyThrow(t);
        }
    }

    @Override
    protected void onStart() {
        eventDispatcher.notifyTcpDlMeasurementStart();
    }

    @Override
    protected void onError() {
        eventDispatcher.notifyTcpDownloadError(networkType, networkTechnology, ErrorChecker.getErrorCodeTcpFailed());
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
