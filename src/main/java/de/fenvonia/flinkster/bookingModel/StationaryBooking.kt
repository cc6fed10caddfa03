/*
 * Builds a booking from one JSON object. getString, getLong and getDouble throw JSONException when
 * a key is missing or has the wrong type, so every key here is required. begin and end are epoch
 * milliseconds.
 */
package de.fenvonia.flinkster.bookingModel

import com.google.android.gms.maps.model.LatLng
import org.json.JSONObject
import java.util.Date

/** Read from the HAL3 answer; LatLng is not Serializable, so the location is kept as two doubles. */
class StationaryBooking(json: JSONObject) : IBooking {
    override val id: String = json.getString("id")
    override val status: String = json.getString("status")
    override val rentalObjectUid: String = json.getString("rentalObjectUid")
    override val rentalObjectName: String = json.getString("rentalObjectName")
    override val licensePlate: String = json.getString("licensePlate")
    override val areaName: String = json.getString("areaName")
    override val begin = Date(json.getLong("begin"))
    override val end = Date(json.getLong("end"))
    private val latitude = json.getDouble("lat")
    private val longitude = json.getDouble("lng")

    /**
     * A new LatLng is built from the two doubles on each read.
     */
    override val rentalObjectLocation: LatLng
        get() = LatLng(latitude, longitude)
}
