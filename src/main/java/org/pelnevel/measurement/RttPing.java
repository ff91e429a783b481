/*
 * Holds one numbered ping: a wall-clock timestamp for reporting, a monotonic send time, and a
 * receive time that stays null until the reply arrives, so rtt() needs successful() first.
 */
package org.pelnevel.measurement;

class RttPing {
	Long timestamp;
	Long sendTime, receiveTime;
	
	public RttPing(long wallclock, long monotonic) {
		timestamp = wallclock;
		sendTime = monotonic;
		receiveTime = null;
	}
	
	public boolean successful() {
		return receiveTime != null;
	}
	
	public void received(long arrivalTime) {
		receiveTime = arrivalTime;
	}
	
	public int rtt() {
		return (int) (receiveTime - sendTime);
	}
}
