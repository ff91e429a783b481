/*
 * Names the active tests; Measurer turns each listed value into one task.
 */
package org.pelnevel.measurement;

public enum MeasurementType {
    DOWNLOAD,
    UPLOAD,
    RTT
}
