/*
 * A closed set of three route labels; reordering them changes their ordinal values.
 */
package de.fenvonia.flinkster.analytics;

public enum RouteLabel {
    VEHICLE_CURRENT_BOOKINGS,
    VEHICLE_BOTTOMSHEET,
    VEHICLE_MY_STATION
}
