package de.fenvonia.flinkster.map.genericlayer

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import de.fenvonia.flinkster.R
import de.fenvonia.flinkster.map.IMapFragment
import de.fenvonia.flinkster.map.IMapLayer

/**
 * A layer of markers tagged with its id; the clicked one keeps the focus until another marker or the map is clicked.
 */
abstract class GenericMarkerMapLayer(override val id: Int) : IMapLayer {

    private val markers = ArrayList<Marker>()
    private var focusedMarker: Marker? = null

    /** Returns whether the click was handled; false lets the map open the info window. */
    open fun onMarkerClick(mapFragment: IMapFragment, marker: Marker): Boolean {
        clearFocus()
        focusedMarker = marker
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_station_focused))
        return false
    }

    protected fun addMarker(map: GoogleMap, position: LatLng, title: String): Marker {
        val marker = map.addMarker(MarkerOptions()
                .position(position)
                .title(title)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_station)))
        marker.tag = id
        markers.add(marker)
        return marker
    }

    override fun clear() {
        for (marker in markers) {
            marker.remove()
        }
        markers.clear()
        focusedMarker = null
    }

    override fun clearFocus() {
        focusedMarker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_station))
        focusedMarker = null
    }

    override fun onMapClick(mapFragment: IMapFragment, latLng: LatLng) {
        clearFocus()
    }
}
