/*
 * A rental station with its address, note, outline and vehicles, which turns its centre and
 * outline into map LatLng values on each read.
 */
package de.fenvonia.flinkster.rentalModel

import com.google.android.gms.maps.model.LatLng

data class FlinksterRentalPoint(
        override val id: String,
        override val name: String,
        val address: String,
        val note: String,
        private val latitude: Double,
        private val longitude: Double,
        private val area: List<Pair<Double, Double>>,
        val rentalObjects: List<FlinksterRentalObject>) : ILocation {

    val latLng: LatLng
        get() = LatLng(latitude, longitude)

    /**
     * Each Pair is read as latitude first and longitude second; an empty area gives an empty list.
     */
    val areaPoints: List<LatLng>
        get() = area.map { LatLng(it.first, it.second) }
}
