package de.fenvonia.flinkster.analytics;

/**
 * Where a route to a vehicle was requested from.
 */
public enum RouteLabel {
    VEHICLE_CURRENT_BOOKINGS,
    VEHICLE_BOTTOMSHEET,
    VEHICLE_MY_STATION
}
