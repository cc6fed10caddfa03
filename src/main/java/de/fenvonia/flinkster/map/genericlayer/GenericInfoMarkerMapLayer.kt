/*
 * Marker layers that also supply their own info window view and handle info window clicks.
 */
package de.fenvonia.flinkster.map.genericlayer

import android.view.LayoutInflater
import android.view.View
import com.google.android.gms.maps.model.Marker

abstract class GenericInfoMarkerMapLayer(id: Int) : GenericMarkerMapLayer(id) {

    abstract fun getInfoWindow(layoutInflater: LayoutInflater, marker: Marker): View?

    abstract fun onInfoWindowClick(marker: Marker)
}
