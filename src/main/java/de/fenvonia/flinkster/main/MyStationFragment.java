/*
 * Shows the station stored in the logged-in customer's profile as a map, a header with name and
 * address, an optional footer note and a list of rental vehicles. onViewCreated registers for
 * account changes and calls loadMyStation. That method shows the login view, a no-station message,
 * or passes the station to a RentalObjectPresenter behind a loading overlay. The presenter answers
 * through the RentalObjectListView callbacks, and setData or onError removes the overlay. Map
 * calls that arrive before the GoogleMap is ready wait on getMapAsync, and this fragment passes
 * its lifecycle and saved state on to the MapView.
 */
package de.fenvonia.flinkster.main;

import android.content.Context;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.analytics.RouteLabel;
import de.fenvonia.flinkster.api.DataManager;
import de.fenvonia.flinkster.api.hal3.model.HAL3Error;
import de.fenvonia.flinkster.api.hal3.model.Station;
import de.fenvonia.flinkster.api.persistent.Account;
import de.fenvonia.flinkster.auth.AccountChangeListener;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.auth.RefreshAccountEventListener;
import de.fenvonia.flinkster.bottomsheet.RentalObjectAdapter;
import de.fenvonia.flinkster.bottomsheet.RentalObjectItemAnimator;
import de.fenvonia.flinkster.bottomsheet.RentalObjectListView;
import de.fenvonia.flinkster.bottomsheet.RentalObjectPresenter;
import de.fenvonia.flinkster.constants.RequestCode;
import de.fenvonia.flinkster.error.ApingError;
import de.fenvonia.flinkster.events.rxbus.RentalItemClickedBus;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject;
import de.fenvonia.flinkster.rentalModel.ILocation;

import java.lang.reflect.Field;
import java.util.List;

import javax.inject.Inject;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * Fragment displaying the station as set in the private client profile.
 */
public class MyStationFragment extends LoginRequiredFragment implements AccountChangeListener,
        RentalObjectListView {

	/**
	 * Injected in the constructor, so these are set before any lifecycle callback runs.
	 */
	@Inject DataManager dataManager;
	@Inject AnalyticManager analyticManager;
	@Inject AccountManager accountManager;

    private View loadingView;
    private NestedScrollView scrollContainer;
    private MapView mapView;
    /**
     * Null until onMapReady in setupMapView assigns it; setupMap and setupBackdropPolygon check
     * for that.
     */
    private GoogleMap map;
    private RentalObjectPresenter rentalObjectPresenter;
    private View rootView;
    /**
     * Holds the id from addAccountChangeListener, which onViewCreated and onDetach use to
     * unregister.
     */
    private int accountChangeListenerId;

    private TextView stationAddress;
    private TextView stationFullName;
    private View stationDetails;
    private TextView stationDetailsLabel;
    private RentalObjectAdapter vehicleAdapter;

    /**
     * Holds the click-bus subscription from onCreateView until onDestroy unsubscribes it.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public MyStationFragment() {
        BaseApp.getAppComponent().inject(this);
    }

    /**
     * Get new instance of the fragment.
     *
     * @return new fragment
     */
    public static Fragment newInstance() {
        return new MyStationFragment();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The MapView's state is nested under "map.state.bundle", the key setupMapView reads back.
        // An empty bundle is stored when there is no MapView yet.
        Bundle mapViewSavedInstanceState = new Bundle();

        if (mapView != null) {
            mapView.onSaveInstanceState(mapViewSavedInstanceState);
        }

        outState.putBundle("map.state.bundle", mapViewSavedInstanceState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(
                R.layout.fragment_static_simple_bottomsheet, container, false);
        // Runs before the other lookups because onSaveInstanceState and onResume use mapView.
        setupMapView(savedInstanceState);

        rootView.findViewById(R.id.container_header).
                setBackgroundResource(R.color.colorPrimary);
        ((TextView) rootView.findViewById(R.id.simpleHeaderName))
                .setTextColor(ContextCompat.getColor(getActivity(), R.color.back_white));
        ((TextView) rootView.findViewById(R.id.simpleHeaderAddress))
                .setTextColor(ContextCompat.getColor(getActivity(), R.color.back_white));

        loadingView = rootView.findViewById(R.id.loadOverlay);
        scrollContainer = rootView.findViewById(R.id.bottomSheetScrollContainer);
        stationAddress = rootView.findViewById(R.id.simpleHeaderAddress);
        stationFullName = rootView.findViewById(R.id.simpleHeaderName);
        stationDetails = rootView.findViewById(R.id.rentalTileSubView);
        stationDetailsLabel = rootView.findViewById(R.id.rentalTileLabel);

        final RecyclerView recyclerView = rootView.findViewById(R.id.rentalObjectRecyclerView);
        // Nesting is off because the list sits inside scrollContainer, which does the scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        vehicleAdapter = new RentalObjectAdapter(RouteLabel.VEHICLE_MY_STATION);
        recyclerView.setAdapter(vehicleAdapter);
        recyclerView.setItemAnimator(new RentalObjectItemAnimator());

        // When a rental item is clicked, the outer scroll view moves so the item's top edge is at
        // its top.
        subscriptions.add(RentalItemClickedBus.Companion.getInstance().getEvents()
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer position) {
                        // -1 marks no selection. Clicks are ignored while the fragment is not
                        // visible.
                        if (!isVisible() || (position == -1)) {
                            return;
                        }

                        final RecyclerView.ViewHolder holder =
                                recyclerView.findViewHolderForAdapterPosition(position);

                        // Null when the item is not laid out, so there is no position to scroll
                        // to.
                        if (holder == null) {
                            return;
                        }

                        final float relativeItemY = holder.itemView.getY();
                        final float recyclerViewY = recyclerView.getY();
                        // The item's y is relative to the RecyclerView, so the list's own y is
                        // added. For example, an item at 120 in a list at 300 scrolls to 420.
                        scrollContainer.scrollTo(0, (int) (relativeItemY + recyclerViewY));
                    }
                }));

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // An earlier view's registration is dropped; the id is kept so onDetach can unregister
        // this listener.
        accountManager.removeAccountChangeListener(accountChangeListenerId);
        accountChangeListenerId = accountManager.addAccountChangeListener(this);
        rentalObjectPresenter = new RentalObjectPresenter(this);
        // The first load uses the current account; later loads come from onAccountChange or
        // refresh.
        loadMyStation(accountManager.getCurrent());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Not filled when detached; an attached fragment gets the bookings menu in place of the
        // earlier entries.
        if (!isAdded()) {
            return;
        }
        menu.clear();
        inflater.inflate(R.menu.fragment_bookings, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_refresh) {
            // The overlay stays until setData, onError or a failed refresh hides it.
            showLoading();
            refresh();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A station starts the presenter with the overlay shown. With no station, the overlay is
     * hidden and the no-station message shown. If checkRequiredStation already showed the login
     * view, that message is shown along with it.
     */
    private void loadMyStation(Account currentAccount) {
        final Station myStation = checkRequiredStation(currentAccount);
        if (myStation != null) {
            rentalObjectPresenter.onLocationChange(myStation, getActivity());
            showLoading();
            hideNoStationView();
        } else {
            hideLoading();
            showNoStationView();
        }
    }

    @Override
    public void onError(@NonNull ApingError e) {
        hideLoading();
        handleError(e);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets up the Maps SDK so BitmapDescriptorFactory can build the marker icon in setupMap.
        MapsInitializer.initialize(getActivity());
    }

    /**
     * Check if the user is logged in and display the login view if required.
     *
     * @param currentAccount the account to check
     * @return the station of the account, or null if no login is available
     */
    private Station checkRequiredStation(Account currentAccount) {
        // A try-out account, or one without customer info, counts as not logged in. A logged-in
        // customer with no station returns null while the login view stays hidden.
        if (currentAccount == null || currentAccount.isTryOutAccount()
                || currentAccount.getCustomerInfo() == null) {
            showLoginView();
            return null;
        } else {
            hideLoginView();
            return currentAccount.getCustomerInfo().getStation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // MapView needs its pause and resume calls passed on from the host.
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mapView == null) {
            Timber.d("Map should not be null on resuming");
        } else {
            // The screen event is sent only when the map exists, together with resuming it.
            analyticManager.sendScreen(getActivity(), "station-my");
            mapView.onResume();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Uses reflection to clear Fragment's private mChildFragmentManager field. If the
            // field is missing or cannot be set, the error is rethrown unchecked and the listener
            // below stays registered.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        accountManager.removeAccountChangeListener(accountChangeListenerId);
    }

    @Override
    public void onDestroy() {
        if (mapView != null) {
            // Finishes the MapView first, then ends the click subscription, then releases the
            // presenter and adapter. The presenter and adapter are created in onViewCreated and
            // onCreateView.
            mapView.onDestroy();
        }

        subscriptions.unsubscribe();

        rentalObjectPresenter.destroy();
        vehicleAdapter.destroy();

        super.onDestroy();
    }

    @Override
    public void onAccountChange(Account currentAccount) {
        // Any account change reloads the view, which can switch between the login view, the
        // no-station message and a station.
        loadMyStation(currentAccount);
    }

    private void setupMapView(Bundle savedInstanceState) {

        mapView = rootView.findViewById(R.id.mapView);
        mapView.setDuplicateParentStateEnabled(false);
        Bundle mapViewSavedInstanceState = (savedInstanceState != null) ? savedInstanceState
                .getBundle("map.state.bundle") : null;
        // Receives the nested bundle from onSaveInstanceState, or null on a first start.
        mapView.onCreate(mapViewSavedInstanceState);
        // map stays null until this callback runs. setupMap and setupBackdropPolygon wait for it.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                // The backdrop map type applies only until setupMap switches the map to hybrid.
                googleMap.setMapType(dataManager.getBackdropMapType());
                // An empty click listener swallows map taps so they do nothing.
                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // do nothing
                    }
                });
                map = googleMap;
            }
        });
    }

    private void showNoStationView() {
        TextView main = rootView.findViewById(R.id.station_no_content_main);
        final String siteUrl = getString(R.string.home_page);
        String noMyStationText = getString(R.string.label_no_my_station, siteUrl,
                siteUrl.replaceFirst("^(http[s]?://)", ""));
        main.setText(noMyStationText);
        Linkify.addLinks(main, Linkify.WEB_URLS);
        rootView.findViewById(R.id.station_no_content).setVisibility(View.VISIBLE);
    }

    private void hideNoStationView() {
        rootView.findViewById(R.id.station_no_content).setVisibility(View.GONE);
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    private void refresh() {
        Account currentAccount = accountManager.getCurrent();
        // A successful refresh reloads the station from the refreshed account and leaves the
        // overlay to setData. A failure hides it and reports the error.
        accountManager.refreshAccount(currentAccount, new RefreshAccountEventListener() {
            @Override
            public void onRefreshSuccess(Account refreshedAccount) {
                loadMyStation(refreshedAccount);
            }

            @Override
            public void onRefreshFailed(HAL3Error hal3Error) {
                hideLoading();
                handleError(hal3Error);
            }
        });
    }

    @Override
    public int getLoginRequestCode() {
        // Passed to the login activity by the button from showLoginView.
        return RequestCode.LOGIN_REQUEST_STATION.ordinal();
    }

    @Override
    public ViewGroup getViewContainer() {
        // The layout root must be a ViewGroup, because showLoginView attaches login_hint to it.
        return (ViewGroup) rootView;
    }

    @Override
    public void setHeaderAddress(@NonNull final String header) {
        stationAddress.setText(header);
    }

    @Override
    public void setHeaderName(@NonNull final String header) {
        stationFullName.setText(header);
    }

    @Override
    public void setFooterNote(@NonNull final String footerNote) {
        // An empty note hides the whole details section instead of showing a blank label.
        if (footerNote.equals("")) {
            stationDetails.setVisibility(View.GONE);
        } else {
            stationDetails.setVisibility(View.VISIBLE);
            stationDetailsLabel.setText(footerNote);
        }
    }

    @Override
    public void setupMap(@NonNull LatLng latLng, int markerIcon) {
        if (map == null) {
            // Calls itself again once the map is ready; each retry checks map again before
            // drawing.
            mapView.getMapAsync(googleMap -> setupMap(latLng, markerIcon));
            return;
        }
        // Animates to zoom 17 centred on the station.
        final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 17);
        map.animateCamera(cameraUpdate);

        // clear removes every earlier marker and polygon, including a backdrop polygon added
        // before this call, so only the new marker remains.
        map.clear();
        final MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(markerIcon));
        map.addMarker(markerOptions);

        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
    }

    @Override
    public void setupBackdropPolygon(@NonNull PolygonOptions polygonOptions) {
        if (map == null) {
            // Waits for the map the same way setupMap does before adding the polygon.
            mapView.getMapAsync(googleMap -> setupBackdropPolygon(polygonOptions));
            return;
        }
        map.addPolygon(polygonOptions);
    }

    @Override
    public void setData(@NonNull ILocation location,
                        @NonNull List<FlinksterRentalObject> rentalObjects) {
        // Fills the list, then removes the overlay that loadMyStation or refresh showed.
        vehicleAdapter.setLocation(location, rentalObjects);
        hideLoading();
    }

    @Override
    public Context provideContext() {
        return getActivity();
    }

    @Override
    public void updateData(@NonNull List<FlinksterRentalObject> rentalObjects,
                           List<FlinksterRentalObject> previousRentalObjects) {
        // The adapter takes the previous list first, which is the reverse of this method's order.
        vehicleAdapter.updateRentalObjects(previousRentalObjects, rentalObjects);
    }

    @Override
    public int getFragmentTitle() {
        return R.string.action_my_station;
    }
}
