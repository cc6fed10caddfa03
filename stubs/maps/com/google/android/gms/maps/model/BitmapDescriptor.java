// Stand-in for the Google Maps SDK (not the real library): only the members this app calls.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable the marker shows. */
    public int getResourceId() {
        return resourceId;
    }
}
