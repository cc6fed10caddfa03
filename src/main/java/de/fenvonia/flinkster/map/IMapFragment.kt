package de.fenvonia.flinkster.map

import com.google.android.gms.maps.GoogleMap
import de.fenvonia.flinkster.rentalModel.FlinksterRentalPoint

interface IMapFragment {

    /** The map, or null while it is not ready. */
    fun getMap(): GoogleMap?

    fun showRentalPoint(rentalPoint: FlinksterRentalPoint)
}
