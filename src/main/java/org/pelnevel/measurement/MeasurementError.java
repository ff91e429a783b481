package org.pelnevel.measurement;

/**
 * Error codes with the corresponding text used in the JSON results.
 */
public enum MeasurementError {
    NETWORK_UNAVAILABLE("network unavailable"),
    MEASUREMENT_SERVER_UNAVAILABLE("measurement server error"),
    TICKET_SERVER_UNAVAILABLE("ticket server error"),
    PING_LOST("ping lost"),
    TOO_SOON("too soon"),
    ALREADY_STARTED("already started"),
    ALREADY_RUNNING("already running");

    /**
     * This string, not the constant name, is what appears in JSON results, so renaming a constant
     * leaves the output unchanged.
     */
    final String json_error_code;

    MeasurementError(final String json_error_code) {
        this.json_error_code = json_error_code;
    }
}
