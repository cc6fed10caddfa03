package de.fenvonia.flinkster.utils

import com.google.android.gms.maps.model.Marker

/** The id of the layer that drew the marker. */
fun Marker.getLayerId(): Int? = tag as? Int
