/*
 * Checked exception that holds only a message; when a task throws it, the remaining active tests
 * are skipped.
 */
package org.pelnevel.measurement;

public class MeasurementException extends Exception {
    private static final long serialVersionUID = -8424542377172695648L;

    public MeasurementException(String message) {
        super(message);
    }
}
