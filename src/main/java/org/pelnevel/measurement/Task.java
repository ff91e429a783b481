/*
 * Base for measurement steps: keeps the context, configuration and event dispatcher passed at
 * construction; subclasses do their work in start() and are asked to end through stop().
 */
package org.pelnevel.measurement;

import android.content.Context;

abstract class Task {
	protected Context context;
	protected MeasurementConfiguration config;
	protected EventDispatcher eventDispatcher;
	
	public Task(Context context, MeasurementConfiguration config,
			EventDispatcher eventDispatcher) {
		this.context = context;
		this.config = config;
		this.eventDispatcher = eventDispatcher;
	}

	public abstract void start() throws MeasurementException;
	
	public abstract void stop();
}
