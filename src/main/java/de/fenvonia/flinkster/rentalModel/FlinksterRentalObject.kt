/*
 * Wraps a broker RentalObject as a Serializable vehicle value that can be passed between screens,
 * and rebuilds its map position from the two stored numbers on each read.
 */
package de.fenvonia.flinkster.rentalModel

import com.google.android.gms.maps.model.LatLng
import zweidenker.de.broker.model.proposal.RentalObject
import java.io.Serializable

/** A vehicle; its position is kept as numbers, as a LatLng is not Serializable. */
data class FlinksterRentalObject(
        val uid: String,
        val name: String,
        val licensePlate: String,
        val isAvailable: Boolean,
        val hasDamageReport: Boolean,
        private val latitude: Double,
        private val longitude: Double) : Serializable {

    /**
     * Copies field by field, so the damage flag is whatever hasDamageReports returns at the time
     * of the copy.
     */
    constructor(rentalObject: RentalObject) : this(rentalObject.uid, rentalObject.name,
            rentalObject.licensePlate, rentalObject.isAvailable, rentalObject.hasDamageReports(),
            rentalObject.latitude, rentalObject.longitude)

    /**
     * A new LatLng is built on every access, so changing the returned object does not touch the
     * stored position.
     */
    val latLng: LatLng
        get() = LatLng(latitude, longitude)
}
