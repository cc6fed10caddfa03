/*
 * The read-only values every booking offers. Being Serializable lets a booking go into intent
 * extras and saved state.
 */
package de.fenvonia.flinkster.bookingModel

import com.google.android.gms.maps.model.LatLng
import java.io.Serializable
import java.util.Date

interface IBooking : Serializable {
    val id: String
    val status: String?
    val rentalObjectLocation: LatLng?
    val rentalObjectUid: String
    val rentalObjectName: String
    val licensePlate: String
    val areaName: String
    val begin: Date?
    val end: Date?
}
