// Google Maps SDK stand-in: only the members this app calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {

    private final List<LatLng> points = new ArrayList<>();

    public PolygonOptions addAll(Iterable<LatLng> latLngs) {
        latLngs.forEach(points::add);
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
