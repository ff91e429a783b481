/*
 * Checked exception for backend calls that can carry any mix of a message, a cause and an
 * ActionStatus. Every constructor delegates to the three-argument one, so getBackendError returns
 * null unless a status was passed in.
 */
package com.telmeria.android.model.backend;

public class BackendException extends Exception {
	private static final long serialVersionUID = 1L;
	private final ActionStatus backendError;
	
	public BackendException(String detailMessage) {
		this(detailMessage, null, null);
	}

	public BackendException(Throwable throwable) {
		this(null, throwable, null);
	}

	public BackendException(ActionStatus backendError) {
		this(null, null, backendError);
	}
	
	public BackendException(String detailMessage, Throwable throwable) {
		this(detailMessage, throwable, null);
	}
	
	public BackendException(String detailMessage, Throwable throwable, ActionStatus backendError) {
		super(detailMessage, throwable);
		this.backendError = backendError;
	}
	
	public ActionStatus getBackendError(){
		return backendError;
	}
}
