package de.fenvonia.flinkster.map

import com.google.android.gms.maps.model.LatLng

/** A layer of the search map: it searches around the camera and draws what it found. */
interface IMapLayer {

    /** The resource id of the layer's entry in its layer config array. */
    val id: Int

    fun isSearchInProgress(): Boolean

    fun startSearch(mapFragment: IMapFragment)

    fun cancelSearch()

    fun clear()

    fun clearCache()

    fun clearFocus()

    fun onMapClick(mapFragment: IMapFragment, latLng: LatLng)
}
