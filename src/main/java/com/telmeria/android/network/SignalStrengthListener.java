package com.telmeria.android.network;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.telmeria.android.Logger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

class SignalStrengthListener extends PhoneStateListener {

	final TelephonyInfo owner;
	
	SignalStrengthListener(TelephonyInfo owner) {
		super();
		this.owner = owner;
	}
	
	/**
	 * Stops listening first, so each awaitSignalStrength call yields one reading. The GSM branch
	 * gives the GSM strength value and the CDMA branch gives dBm, so the two are not on one scale.
	 */
	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		Logger.verbose("Unlistening for signal strength");
		this.owner.telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
		
		int strength;
		if (signalStrength.isGsm()) {
			strength =  signalStrength.getGsmSignalStrength();
		} else {
		    strength = signalStrength.getCdmaDbm();
		}
		Logger.verbose("Signal strength changed. Current value %d", strength);
		try {
			this.signalQueue.put(strength);
		} catch (InterruptedException e) {
			Logger.warn("Unable to store signal strength");
		}
	}
	
	/**
	 * Capacity one: put waits while an earlier reading still sits unclaimed in the slot.
	 */
	private final BlockingQueue<Integer> signalQueue = new ArrayBlockingQueue<Integer>(1);
	
	/**
	 * Subscribes, then waits up to 60 seconds. A timeout or an interrupt returns 0.0.
	 */
	public double awaitSignalStrength() {
		// A reading that came after an earlier call timed out is old now.
		this.signalQueue.clear();
		// We need to notify the framework that we want to listen
		this.owner.telephonyManager.listen(this, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		Integer signalStrength;
		try {
			signalStrength = this.signalQueue.poll(60, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Logger.warn(e, "We couldn't fetch the signal strength within a minute");
			return 0.0;
		}
		// poll returns null when no value arrived before the timeout
		if (signalStrength == null) {
			return 0.0;
		}
		return signalStrength;
	}
	
}
