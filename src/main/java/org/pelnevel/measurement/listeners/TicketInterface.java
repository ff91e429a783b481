/*
 * Declares the ticket callbacks: start, queue position, the received ticket with host and port,
 * and error.
 */
package org.pelnevel.measurement.listeners;

import org.pelnevel.measurement.MeasurementError;

public interface TicketInterface extends BaseMeasurementInterface {

	public void onTicketQueuePosition(int position);
	public void onTicketReceived(String ticket, String host, int port);
	public void onTicketError(MeasurementError reason);
	public void onTicketStart();

}
