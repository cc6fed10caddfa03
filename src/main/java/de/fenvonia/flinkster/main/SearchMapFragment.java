/*
 * Hosts the search map: layers managed by a MapLayerManager search around the camera and draw
 * markers, and a chosen station opens a bottom sheet with its vehicles. The map arrives
 * asynchronously in onMapReady, which wires the click and camera listeners and moves the camera to
 * the deep link or a default position. Each time the camera comes to rest, onCameraIdle clears all
 * layers and searches again. Rx buses connect the fragment to other screens while its view exists,
 * and a local BACKPRESS broadcast, heard only while resumed, lets the sheet consume the back press
 * before the activity finishes. Map and sheet state go out in onSaveInstanceState and come back in
 * onCreateView.
 */
package de.fenvonia.flinkster.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.api.DataManager;
import de.fenvonia.flinkster.bottomsheet.BottomSheetBehaviorGoogleMapsLike;
import de.fenvonia.flinkster.bottomsheet.FlinksterBottomSheet;
import de.fenvonia.flinkster.error.ApingError;
import de.fenvonia.flinkster.events.rxbus.MapSearchCompletedBus;
import de.fenvonia.flinkster.events.rxbus.RentalItemClickedBus;
import de.fenvonia.flinkster.events.rxbus.SearchDurationEditedBus;
import de.fenvonia.flinkster.events.rxbus.ToolbarChangeRequestedBus;
import de.fenvonia.flinkster.map.IMapFragment;
import de.fenvonia.flinkster.map.MapLayerManager;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalPoint;

import java.util.List;

import javax.inject.Inject;

import kotlin.Unit;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class SearchMapFragment extends MainFragment implements IMapFragment, OnMapReadyCallback,
        GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.InfoWindowAdapter, GoogleMap.OnCameraIdleListener {

    private static final String ARG_DEEP_LINK = "deep_link";
    /**
     * Start position when no deep link was given; both it and a deep link are shown at ZOOM.
     */
    private static final LatLng DEFAULT_LOCATION = new LatLng(50.1109, 8.6821);
    private static final float ZOOM = 14;

    @Inject DataManager dataManager;

    private MapView mapView;
    private GoogleMap map;
    private MapLayerManager mapLayerManager;
    private Toolbar toolbar;
    private View bottomSheetView;
    private FlinksterBottomSheet bottomSheet;
    private LatLng deepLink;

    /**
     * Holds the bus subscriptions of the current view; clear() in onDestroyView keeps it usable
     * for a recreated view, which unsubscribe() would not.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    private final BroadcastReceiver backPressedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sheet gets the back press first; without a sheet, or when the sheet does not
            // consume it, the activity finishes.
            if (bottomSheet == null || !bottomSheet.onBackPressed()) {
                getActivity().finish();
            }
        }
    };

    public SearchMapFragment() {
        BaseApp.getAppComponent().inject(this);
    }

    /**
     * A null deep link is stored as a null argument, and onCreate then leaves deepLink null, so
     * the default position is used.
     */
    public static SearchMapFragment newInstance(LatLng deepLink) {
        SearchMapFragment fragment = new SearchMapFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_DEEP_LINK, deepLink);
        fragment.setArguments(args);
        return fragment;
    }

    public static SearchMapFragment newInstance() {
        return newInstance(null);
    }

    public int getFragmentId() {
        return R.id.menu_nav_search;
    }

    @Override
    public int getFragmentTitle() {
        return R.string.app_display_name;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deepLink = getArguments() != null ? (LatLng) getArguments().getParcelable(ARG_DEEP_LINK) : null;
        mapLayerManager = new MapLayerManager(getActivity());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_map, container, false);
        toolbar = rootView.findViewById(R.id.toolbar);
        bottomSheetView = rootView.findViewById(R.id.bottom_sheet);

        mapView = rootView.findViewById(R.id.search_map);
        // The key must match the one written in onSaveInstanceState; on first creation the map
        // gets null.
        mapView.onCreate(savedInstanceState != null ? savedInstanceState.getBundle("map.state.bundle") : null);
        // Until onMapReady runs, map stays null, which search and handleDeepLink check.
        mapView.getMapAsync(this);

        subscribeBuses();

        Bundle bottomSheetState = savedInstanceState != null
                ? savedInstanceState.getBundle("bottomsheet.state.bundle") : null;
        // The bundle exists only if a sheet was open when the state was saved, so a sheet is
        // recreated only in that case.
        if (bottomSheetState != null) {
            openBottomSheet().restoreInstanceState(bottomSheetState);
        }
        return rootView;
    }

    private void subscribeBuses() {
        // None of these subscriptions switch threads, so each handler runs on the emitter's
        // thread, and a PublishSubject delivers only events sent after subscribing.
        subscriptions.add(MapSearchCompletedBus.INSTANCE.getEvents()
                .subscribe(new Action1<List<ApingError>>() {
                    @Override
                    public void call(List<ApingError> errors) {
                        for (ApingError error : errors) {
                            handleError(error);
                        }
                    }
                }));
        subscriptions.add(SearchDurationEditedBus.INSTANCE.getEvents()
                .subscribe(new Action1<Unit>() {
                    @Override
                    public void call(Unit unit) {
                        // A changed search duration reruns the search at the current camera
                        // position without moving the camera.
                        search();
                    }
                }));
        subscriptions.add(ToolbarChangeRequestedBus.Companion.getInstance().getEvents()
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean show) {
                        toolbar.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                }));
        subscriptions.add(RentalItemClickedBus.Companion.getInstance().getEvents()
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer position) {
                        // Positions, including -1 for a closed row, reach the sheet only while
                        // this fragment is visible and a sheet exists.
                        if (isVisible() && bottomSheet != null) {
                            bottomSheet.scrollToItem(position);
                        }
                    }
                }));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setMapType(dataManager.getBackdropMapType());
        map.setOnMapClickListener(this);
        map.setOnMarkerClickListener(this);
        map.setOnInfoWindowClickListener(this);
        map.setInfoWindowAdapter(this);
        map.setOnCameraIdleListener(this);
        // The camera move ends in onCameraIdle, which runs the first search.
        moveTo(deepLink != null ? deepLink : DEFAULT_LOCATION);
    }

    public void handleDeepLink(LatLng latLng) {
        // Stored even when the map is not ready yet, so onMapReady moves there instead of to the
        // default.
        deepLink = latLng;
        if (map != null) {
            moveTo(latLng);
        }
    }

    /** The search follows once the camera is idle. */
    private void moveTo(LatLng latLng) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM));
    }

    @Override
    public void onCameraIdle() {
        search();
    }

    private void search() {
        // Clearing before searching removes the previous area's markers; before the map is ready
        // there is nothing to search on.
        if (map != null) {
            mapLayerManager.clearAll();
            mapLayerManager.startSearchAll(this);
        }
    }

    @Override
    public GoogleMap getMap() {
        return map;
    }

    @Override
    public void showRentalPoint(@NonNull FlinksterRentalPoint rentalPoint) {
        // A new sheet opens on first use, while an open sheet is only moved to its anchor state;
        // either way it then gets the station's data.
        if (bottomSheet == null) {
            openBottomSheet();
        } else {
            bottomSheet.sheetBehavior.setState(BottomSheetBehaviorGoogleMapsLike.STATE_ANCHOR_POINT);
        }
        bottomSheet.setData(rentalPoint, rentalPoint.getRentalObjects());
        bottomSheet.setStationAddress(rentalPoint.getAddress());
        bottomSheet.setFooterLocationNote(rentalPoint.getNote());
    }

    private FlinksterBottomSheet openBottomSheet() {
        bottomSheetView.setVisibility(View.VISIBLE);
        bottomSheet = new FlinksterBottomSheet((BaseMainActivity) getActivity(), bottomSheetView);
        return bottomSheet;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        mapLayerManager.onMapClick(this, latLng);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false lets the map do its default marker handling, centering on the marker and
        // opening its info window.
        return mapLayerManager.onMarkerClick(this, marker);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        mapLayerManager.onInfoWindowClick(marker);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return mapLayerManager.getMarkerInfoWindow(marker);
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Only called when getInfoWindow returns null; returning null here as well leaves the
        // map's default info window.
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        mapLayerManager.registerEventBus();
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(backPressedReceiver, new IntentFilter("BACKPRESS"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(backPressedReceiver);
        mapLayerManager.unregisterEventBus();
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapLayerManager.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Bundle mapViewState = new Bundle();
        // mapView is null if no view was created; an empty map bundle is still stored under the
        // key.
        if (mapView != null) {
            mapView.onSaveInstanceState(mapViewState);
        }
        outState.putBundle("map.state.bundle", mapViewState);
        // Without an open sheet no bundle is written, which tells onCreateView not to recreate
        // one.
        if (bottomSheet != null) {
            Bundle bottomSheetState = new Bundle();
            bottomSheet.onSaveInstanceState(bottomSheetState);
            outState.putBundle("bottomsheet.state.bundle", bottomSheetState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Bus subscriptions go first, so no event reaches the toolbar or a sheet that is being
        // torn down.
        subscriptions.clear();
        mapLayerManager.clearAll();
        if (bottomSheet != null) {
            bottomSheet.destroy();
            bottomSheet = null;
        }
        // Nulling map turns later search and handleDeepLink calls into no-ops until a new map
        // arrives.
        map = null;
        mapView.onDestroy();
        super.onDestroyView();
    }
}
