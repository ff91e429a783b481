/*
 * Combines the ticket, RTT and TCP throughput callbacks into one listener type.
 */
package org.pelnevel.measurement.listeners;

public interface ActiveMeasurementInterface extends TicketInterface, RttMeasurementInterface, TcpThroughputMeasurementListener {
}
