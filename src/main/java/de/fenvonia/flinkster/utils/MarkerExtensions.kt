package de.fenvonia.flinkster.utils

import com.google.android.gms.maps.model.Marker

/**
 * The id of the map layer that drew the marker; layers tag their markers with it.
 */
fun Marker.getLayerId(): Int? = tag as? Int
