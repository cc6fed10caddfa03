// Google Maps SDK stand-in: keeps the markers, polygons, camera and map type the app sets, which its MapView
// draws, and passes clicks (performMarkerClick, performMapClick) on in place of a user's taps. No info windows.
// A moved camera comes to rest at once: the idle listener hears it from the view's queue.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final View view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraIdleListener cameraIdleListener;

    GoogleMap(View view) {
        this.view = view;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
        view.invalidate();
        if (cameraIdleListener != null) {
            view.post(cameraIdleListener::onCameraIdle);
        }
    }

    /**
     * Jumps to the new position at once, where the real map animates before its idle listener
     * fires.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options.getPoints());
        polygons.add(polygon);
        view.invalidate();
        return polygon;
    }

    public void clear() {
        markers.clear();
        polygons.clear();
        view.invalidate();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    /**
     * This and setInfoWindowAdapter drop their argument, while the real map uses them for the info
     * windows it shows.
     */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    public void performMapClick(LatLng latLng) {
        mapClickListener.onMapClick(latLng);
    }

    /**
     * The listener's result is ignored, whereas on the real map false lets the default centring
     * and info window happen.
     */
    public void performMarkerClick(Marker marker) {
        markerClickListener.onMarkerClick(marker);
    }
}
