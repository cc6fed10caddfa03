package de.fenvonia.flinkster.map

import com.google.android.gms.maps.GoogleMap
import de.fenvonia.flinkster.rentalModel.FlinksterRentalPoint

/**
 * The screen hosting the map layers.
 */
interface IMapFragment {

    /** The map, or null while it is not ready. */
    fun getMap(): GoogleMap?

    /** Opens the station bottom sheet for the station. */
    fun showRentalPoint(rentalPoint: FlinksterRentalPoint)
}
