/*
 * Defines eight price categories as plain enum constants, with no fields or behavior.
 */
package de.fenvonia.flinkster.bookingModel

enum class PriceType {
    TIME,
    DISTANCE,
    BOOKING_PRICE_AFTER_CANCELLATION,
    CHANGE_FEE,
    CHANGE_FEES,
    MIN_BOOKING_PRICE,
    CANCELLATION_FEE,
    BOOKING_FEE
}
