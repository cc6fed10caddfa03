/*
 * Searches stations around the map's camera center for the current search timeframe and draws one
 * marker per station. startSearch cancels any running search. On the main thread, the result then
 * replaces all markers, and a SearchFinishEvent is posted, carrying the error if the request
 * failed. The rentalPoints map links each marker back to its station, so marker and info window
 * clicks can open that station through the map fragment remembered from the last search.
 */
package de.fenvonia.flinkster.map.flinksterlayer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.google.android.gms.maps.model.Marker
import de.fenvonia.flinkster.BaseApp
import de.fenvonia.flinkster.api.hal3.model.SearchSettings
import de.fenvonia.flinkster.aping.CarDataService
import de.fenvonia.flinkster.error.ApingError
import de.fenvonia.flinkster.map.IMapFragment
import de.fenvonia.flinkster.map.event.SearchFinishEvent
import de.fenvonia.flinkster.map.genericlayer.GenericInfoMarkerMapLayer
import de.fenvonia.flinkster.rentalModel.FlinksterRentalPoint
import de.fenvonia.flinkster.utils.ApingErrorSubscriber
import org.greenrobot.eventbus.EventBus
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import javax.inject.Inject

/** The stations of the APING API, one marker each; a click opens the station's bottom sheet. */
class FlinksterApingLayer(private val context: Context, layerId: Int) : GenericInfoMarkerMapLayer(layerId) {

    @Inject
    internal lateinit var carDataService: CarDataService

    @Inject
    internal lateinit var searchSettings: SearchSettings

    /**
     * Emptied together with the markers in clear, so it only holds markers currently on the map.
     */
    private val rentalPoints = HashMap<Marker, FlinksterRentalPoint>()
    private var subscription: Subscription? = null
    /**
     * True from startSearch until a result, an error or cancelSearch.
     */
    private var searchInProgress = false
    private var mapFragment: IMapFragment? = null

    init {
        BaseApp.getAppComponent().inject(this)
    }

    override fun isSearchInProgress() = searchInProgress

    override fun startSearch(mapFragment: IMapFragment) {
        // Without a ready map nothing happens: the running search is not cancelled and no event is
        // posted.
        val map = mapFragment.getMap() ?: return
        cancelSearch()
        this.mapFragment = mapFragment
        searchInProgress = true
        subscription = carDataService.searchRentalPoints(map.cameraPosition.target, searchSettings.timeframe)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApingErrorSubscriber<List<FlinksterRentalPoint>>(context) {
                    override fun onNext(result: List<FlinksterRentalPoint>) {
                        // Old markers are removed only when the new result arrives, so the
                        // previous stations stay visible during the request.
                        clear()
                        for (rentalPoint in result) {
                            rentalPoints[addMarker(map, rentalPoint.latLng, rentalPoint.name)] = rentalPoint
                        }
                        finishSearch(null)
                    }

                    override fun onApingError(error: ApingError) {
                        finishSearch(error)
                    }
                })
    }

    private fun finishSearch(error: ApingError?) {
        searchInProgress = false
        EventBus.getDefault().post(SearchFinishEvent(error))
    }

    override fun cancelSearch() {
        subscription?.unsubscribe()
        // No SearchFinishEvent is posted for a cancelled search.
        searchInProgress = false
    }

    override fun clear() {
        super.clear()
        rentalPoints.clear()
    }

    override fun clearCache() {
    }

    override fun onMarkerClick(mapFragment: IMapFragment, marker: Marker): Boolean {
        super.onMarkerClick(mapFragment, marker)
        // Markers of other layers are not in this map, so the click is left unhandled.
        val rentalPoint = rentalPoints[marker] ?: return false
        mapFragment.showRentalPoint(rentalPoint)
        return true
    }

    override fun getInfoWindow(layoutInflater: LayoutInflater, marker: Marker): View? = null

    override fun onInfoWindowClick(marker: Marker) {
        val rentalPoint = rentalPoints[marker] ?: return
        mapFragment?.showRentalPoint(rentalPoint)
    }
}
