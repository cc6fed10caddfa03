// Stand-in for the Google Maps SDK (not the real library): only the members this app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
