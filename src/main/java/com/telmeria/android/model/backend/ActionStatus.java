/*
 * Outcome codes: OK plus seven named error cases, which a BackendException can carry.
 */
package com.telmeria.android.model.backend;

public enum ActionStatus {
	OK,
	ERROR_INVALID_CLIENT_KEY,
	ERROR_AUTHENTICATION_FAILED,
	ERROR_INVALID_SALT_LENGTH,
	ERROR_INVALID_AUTHHASH_LENGTH,
	ERROR_NO_CONFIG_FOUND,
	ERROR_INVALID_REQUEST_TOKEN,
	ERROR_INVALID_DEVICE_DETAILS
};
