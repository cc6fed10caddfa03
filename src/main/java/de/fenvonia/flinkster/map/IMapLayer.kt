package de.fenvonia.flinkster.map

import com.google.android.gms.maps.model.LatLng

/**
 * A layer of the search map: it searches its objects around the map's camera and draws them.
 */
interface IMapLayer {

    /** The resource id of the layer's entry in its layer config array. */
    val id: Int

    fun isSearchInProgress(): Boolean

    fun startSearch(mapFragment: IMapFragment)

    fun cancelSearch()

    /** Removes what the layer drew. */
    fun clear()

    fun clearCache()

    fun clearFocus()

    fun onMapClick(mapFragment: IMapFragment, latLng: LatLng)
}
