/*
 * Names the three states a booking can have: confirmed, created and unknown.
 */
package de.fenvonia.flinkster.booking;

public enum BookingStatus {
    CONFIRMED, CREATED, UNKNOWN
}
