package de.fenvonia.flinkster.booking;

/**
 * The states of a booking that the booking list tells apart; the server sends them as text.
 */
public enum BookingStatus {
    CONFIRMED, CREATED, UNKNOWN
}
