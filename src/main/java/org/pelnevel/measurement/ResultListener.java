/*
 * Turns each measurement callback into a record in one shared Results object. Repeated samples
 * such as pings, TCP samples, locations, battery, network and signal strengths are appended under
 * named lists, while averages, operator, addresses, server and ticket are set directly. Many
 * callbacks do nothing. Two fields carry state between calls: rttStart, set when RTT starts and
 * used to timestamp the average, and server, created by onTicketStart and completed by
 * onTicketReceived or onTicketError. Those two therefore need onTicketStart first, or server is
 * null.
 */
package org.pelnevel.measurement;

import android.util.Log;

import org.pelnevel.measurement.listeners.MeasurementInterface;
import org.pelnevel.measurement.results.Battery;
import org.pelnevel.measurement.results.Location;
import org.pelnevel.measurement.results.Network;
import org.pelnevel.measurement.results.Operator;
import org.pelnevel.measurement.results.Ping;
import org.pelnevel.measurement.results.PingAverage;
import org.pelnevel.measurement.results.Results;
import org.pelnevel.measurement.results.Server;
import org.pelnevel.measurement.results.SignalStrength;
import org.pelnevel.measurement.results.TcpDownloadAverage;
import org.pelnevel.measurement.results.TcpSample;
import org.pelnevel.measurement.results.TcpUploadAverage;

/**
 * Gathers all measurement results in one place so they can all be reported
 * at once.
 */
class ResultListener implements MeasurementInterface {

	private static final String TAG = "ResultsListener";
	
	/**
	 * The sink for every record; set once in the constructor. The results parameters of onError
	 * and onSuccess shadow it and are not used.
	 */
	private Results results;
	/**
	 * Null until onTicketStart runs; each ticket start replaces it with a new Server.
	 */
	private Server server;
	/**
	 * Wall-clock millis taken at RTT start; stays 0 if the average arrives without a prior start
	 * event.
	 */
	private long rttStart;

	public ResultListener(Results results) {
		this.results = results;
	}
	
	@Override
	public void onStart() {
	}

	@Override
	public void onResultUploadingStart() {
	}

	@Override
	public void onResultUploadingStop() {
	}

	@Override
	public void onRttSample(long timestamp, Integer sampleRtt) {
		// The Integer type lets a sample carry no RTT value.
		results.addResult("pings", new Ping(timestamp, sampleRtt));
	}

	@Override
	public void onRttAverage(double millis) {
		// Timestamped with the RTT start time rather than the time the average arrives.
		results.setPingAverage(new PingAverage(rttStart, millis));
	}

	@Override
	public void onRttError(MeasurementError error) {
		// A failed RTT test gets a null average plus the error code, timestamped at the start of
		// the whole measurement.
		results.setPingAverage(new PingAverage(results.getStartedAt(), null, error.json_error_code));
	}

	@Override
	public void onRttMeasurementStop() {
	}

	@Override
	public void onRttMeasurementStart() {
		// Stored so onRttAverage can timestamp the average with the start of the test.
		rttStart = Time.getWallclockTimeMillis();
	}

	@Override
	public void onDownloadSample(long millis, int bandwidth) {
		results.addResult("tcpDownloadSamples", new TcpSample(millis, bandwidth));
	}
	
	@Override
	public void onClientSideUploadSample(long millis, int bandwidth) {
	}

	@Override
	public void onUploadSample(long millis, int bandwidth) {
		results.addResult("tcpUploadSamples", new TcpSample(millis, bandwidth));
	}

	@Override
	public void onDownloadAverage(double avg, String networkType, Integer networkTechnology) {
		// Success averages use the current wall-clock time, whereas the error paths below use
		// results.getStartedAt().
		results.setTcpDownloadAverage(new TcpDownloadAverage(Time.getWallclockTimeMillis(), avg, networkType, networkTechnology));
	}

	@Override
	public void onUploadAverage(double avg, String networkType, Integer networkTechnology) {
		results.setTcpUploadAverage(new TcpUploadAverage(Time.getWallclockTimeMillis(), avg, networkType, networkTechnology));
	}

	@Override
	public void onDownloadMeasurementStart() {
	}

	@Override
	public void onUploadMeasurementStart() {
	}

	@Override
	public void onDownloadMeasurementError(String networkType, Integer networkTechnology, MeasurementError error) {
		// A download failure also records the upload as failed, both at 0.0 with the same code,
		// network type and technology.
		TcpDownloadAverage average = new TcpDownloadAverage(results.getStartedAt(), 0.0, networkType, networkTechnology,
				error.json_error_code);
		results.setTcpDownloadAverage(average);

		TcpUploadAverage uploadAverage = new TcpUploadAverage(results.getStartedAt(), 0.0, networkType, networkTechnology,
				error.json_error_code);
		results.setTcpUploadAverage(uploadAverage);
		// The error is reported only after both failed averages are stored.
		results.reportError(error);
	}

	@Override
	public void onUploadMeasurementError(String networkType, Integer networkTechnology, MeasurementError error) {
		// Upload failures drop the network type and technology.
		TcpUploadAverage uploadAverage = new TcpUploadAverage(results.getStartedAt(), 0.0, null, null,
				error.json_error_code);
		results.setTcpUploadAverage(uploadAverage);
		// The network type and technology passed in are ignored here.
		results.reportError(error);
	}

	@Override
	public void onTicketError(MeasurementError error) {
		// Relies on onTicketStart having created server; the error code and response time go onto
		// that same object.
		server.error = error.json_error_code;
		server.ticketResponseAt = Time.getWallclockTimeMillis();
		// Passes the request time recorded at onTicketStart, so the report can relate the error to
		// when the ticket was asked for.
		results.reportTicketError(server.ticketRequestedAt, error, error.json_error_code);
	}

	@Override
	public void onTicketStart() {
		Log.d(TAG, "onTicketStart");
		server = new Server();
		// Request time is recorded now; onTicketReceived or onTicketError later add the response
		// time.
		server.ticketRequestedAt = Time.getWallclockTimeMillis();
	}

	@Override
	public void onError(MeasurementError error, Results results) {
	}

	@Override
	public void onSuccess(Results results) {
	}

	@Override
	public void onSignalStrengthChange(double dbm) {
	}

	@Override
	public void onLocationChange(String provider, double longitude, double latitude,
			double speed, double accuracy) {
		Log.d(TAG, "Location changed");
		results.addResult("locations", new Location(Time.getWallclockTimeMillis(),
				provider, longitude, latitude, speed, accuracy));
	}

	@Override
	public void onBatteryLevelChange(int level, double voltage, boolean isCharging) {
		results.addResult("battery", new Battery(Time.getWallclockTimeMillis(),
				level, voltage, isCharging));
	}

	@Override
	public void onNetworkChange(String networkType, int networkTechnology,
			String cellId, String areaCode) {
		Log.d(TAG, "onNetworkChange");
		results.addResult("network", new Network(Time.getWallclockTimeMillis(),
				networkType, networkTechnology, cellId, areaCode));
	}

	@Override
	public void onOperatorReceived(String subscriberMcc,
			String subscriberMnc, String subscriberImsi,
			String networkMcc, String networkMnc) {
		results.setOperator(new Operator(subscriberMcc, subscriberMnc,
				subscriberImsi, networkMcc, networkMnc));
	}

	@Override
	public void onHandshakeSuccess(String localIp, int localPort,
			String publicIp, int publicPort) {
		results.setIpsAndPorts(localIp, localPort, publicIp,
				publicPort);
	}

	@Override
	public void onTicketQueuePosition(int position) {
	}

	@Override
	public void onTicketReceived(String ticketId, String configIp,
			int configPort) {
		server.ticketResponseAt = Time.getWallclockTimeMillis();
		server.port = configPort;
		server.ipAddress = configIp;
		// Protocol version is always set to 3 here, not taken from the ticket.
		server.protocolVersion = 3;
		// The server object is handed to results only once it is fully filled in.
		results.setServer(server);
		results.setTicketId(ticketId);
	}

	@Override
	public void onSignalStrengthError(String error) {
		// A failed reading is stored as strength 0 with the error text.
		results.addResult("signalStrengths", new SignalStrength(Time.getWallclockTimeMillis(), 0, error));
	}

	// the second argument of each factory is the ASU scaled to a percentage

	@Override
	public void onGsmSignalStrengthChange(int asu, int ber, int receivePower) {
		// For example, asu 15 gives 100.0 / 31.0 * 15 = 48.39, which the int cast truncates to 48.
		results.addResult("signalStrengths", SignalStrength.gsm(Time.getWallclockTimeMillis(),
				(int) (100.0 / 31.0 * asu),
				asu, ber, receivePower));
	}

	@Override
	public void onWcdmaSignalStrengthChange(int asu, int receivePower) {
		results.addResult("signalStrengths", SignalStrength.wcdma(Time.getWallclockTimeMillis(),
				(int) (asu / 31.0 * 100.0), asu, receivePower));
	}

	@Override
	public void onLteSignalStrengthChange(int asu, int rsrp, int rsrq, int cqi, int rssnr) {
		results.addResult("signalStrengths", SignalStrength.lte(Time.getWallclockTimeMillis(),
				(int) (asu / 97.0 * 100.0), asu, rsrp, rsrq, cqi, rssnr));
	}

}
