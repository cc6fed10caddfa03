// Google Maps SDK stand-in: only the members this app calls.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {

    private final List<LatLng> points;

    public Polygon(List<LatLng> points) {
        this.points = points;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
