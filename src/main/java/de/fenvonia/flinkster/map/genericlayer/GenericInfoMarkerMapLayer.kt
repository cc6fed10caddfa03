package de.fenvonia.flinkster.map.genericlayer

import android.view.LayoutInflater
import android.view.View
import com.google.android.gms.maps.model.Marker

/**
 * A marker layer whose markers also have an info window.
 */
abstract class GenericInfoMarkerMapLayer(id: Int) : GenericMarkerMapLayer(id) {

    /** The info window of the marker, or null for the map's default one. */
    abstract fun getInfoWindow(layoutInflater: LayoutInflater, marker: Marker): View?

    abstract fun onInfoWindowClick(marker: Marker)
}
