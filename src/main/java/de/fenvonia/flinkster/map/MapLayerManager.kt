/*
 * Owns the map layers built from the layer config resources and passes map clicks, info window
 * requests, search starts and clears on to them. Construction injects the preferences, reads every
 * config array and asks LayerFactory for the layers of each id, storing them by each layer's own
 * id. Search results arrive as SearchFinishEvent through EventBus, so registerEventBus must be
 * called before errors are collected. Once no layer is still searching, the gathered errors go out
 * on MapSearchCompletedBus and the collection is reset.
 */
package de.fenvonia.flinkster.map

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import androidx.collection.ArrayMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import de.fenvonia.flinkster.BaseApp
import de.fenvonia.flinkster.R
import de.fenvonia.flinkster.error.ApingError
import de.fenvonia.flinkster.events.rxbus.MapSearchCompletedBus
import de.fenvonia.flinkster.map.event.HAL3SearchFinishEvent
import de.fenvonia.flinkster.map.event.SearchFinishEvent
import de.fenvonia.flinkster.map.genericlayer.GenericInfoMarkerMapLayer
import de.fenvonia.flinkster.map.genericlayer.GenericMarkerMapLayer
import de.fenvonia.flinkster.search.ServiceType
import de.fenvonia.flinkster.utils.getLayerId
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.HashSet
import java.util.LinkedHashMap
import javax.inject.Inject

class MapLayerManager(context: Context) {
    /**
     * Filled by the inject call in init, which must run before layerFactory is built because the
     * factory reads layer states from these preferences.
     */
    @Inject
    internal lateinit var preferences: SharedPreferences

    /**
     * Keyed by each layer's id, which markers carry back through getLayerId. A later layer with
     * the same id replaces the earlier one.
     */
    private val layers = ArrayMap<Int, IMapLayer>()
    /**
     * A set, so an error equal to one already collected in the current round is kept only once.
     */
    private val errors = HashSet<ApingError>()
    private val serviceTypes = HashSet<ServiceType>()
    private val searchCompletedBus = MapSearchCompletedBus
    private val layerFactory: LayerFactory
    private val layoutInflater: LayoutInflater

    init {
        BaseApp.getAppComponent().inject(this)
        layerFactory = LayerFactory(preferences, context)
        layoutInflater = LayoutInflater.from(context)
        // readLayersConfig calls layerFactory, so it has to run after the factory is assigned.
        setupLayers(readLayersConfig(context.resources))
    }

    /**
     * True while at least one layer reports a running search. With no layers it is false.
     */
    private val isSearchInProgress: Boolean
        get() {
            for (layer in layers.values) {
                if (layer.isSearchInProgress()) {
                    return true
                }
            }
            return false
        }

    fun registerEventBus() {
        // Registration is guarded because EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    fun unregisterEventBus() {
        EventBus.getDefault().unregister(this)
    }

    private fun setupLayers(layerConfigs: Map<Int, IntArray>) {

        // The outer map is keyed by layout id and only its layer id arrays are used here. They are
        // walked in resource order, since the map is a LinkedHashMap.
        for (ids in layerConfigs.values) {
            for (id in ids) {
                addLayersById(id, false)
                serviceTypes.addAll(layerFactory.getServiceTypesById(id))
            }
        }
    }

    private fun addLayersById(id: Int, isForced: Boolean) {
        for (layer in layerFactory.createLayersById(id, isForced)) {
            layers[layer.id] = layer
        }
    }

    fun onLowMemory() {
        for ((_, value) in layers) {
            value.clearCache()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: HAL3SearchFinishEvent) {
        throw NullPointerException()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: SearchFinishEvent) {
        // Each finished layer adds its error, if it has one. Completion is emitted only when no
        // layer is still searching. For example, with three layers searching, the first two events
        // only collect errors and the third emits all of them.
        val error = event.apingError
        if (error != null) {
            errors.add(error)
        }
        if (!isSearchInProgress) {
            // A copy is emitted because the set is cleared right after and reused for the next
            // round.
            searchCompletedBus.emitSearchCompleted(ArrayList(errors))
            errors.clear()
        }
    }

    fun onMapClick(mapFragment: IMapFragment, latLng: LatLng) {
        for (layer in layers.values) {
            layer.onMapClick(mapFragment, latLng)
        }
    }

    /**
     * @param marker
     * @return if the click was handled.
     * returns false for default balloon, otherwise true
     */
    fun onMarkerClick(mapFragment: IMapFragment, marker: Marker): Boolean {
        // Markers without a layer id are left unhandled and return false. Otherwise, the owning
        // layer gets the click if it is a GenericMarkerMapLayer, and every other layer has its
        // focus cleared even when the click was not handled.
        val layerId = marker.getLayerId()
        var isHandled = false
        if (layerId != null) {
            val layer = layers[layerId] as? GenericMarkerMapLayer
            if (layer != null) {
                isHandled = layer.onMarkerClick(mapFragment, marker)
            }
            for (entry in layers.entries) {
                if (entry.key != layerId) {
                    entry.value.clearFocus()
                }
            }
        }
        return isHandled
    }

    fun getMarkerInfoWindow(marker: Marker): View? {
        val layerId = marker.getLayerId()
        var result: View? = null
        if (layerId != null) {
            // Layers that are not GenericInfoMarkerMapLayer supply no view, so the result stays
            // null.
            val layer = layers[layerId] as? GenericInfoMarkerMapLayer
            if (layer != null) {
                result = layer.getInfoWindow(layoutInflater, marker)
            }
        }
        return result
    }

    fun onInfoWindowClick(marker: Marker) {
        val layerId = marker.getLayerId()
        if (layerId != null) {
            val layer = layers[layerId] as? GenericInfoMarkerMapLayer
            if (layer != null) {
                layer.onInfoWindowClick(marker)
            }
        }
    }

    fun startSearchAll(mapFragment: IMapFragment) {
        for (layer in layers.values) {
            layer.startSearch(mapFragment)
        }
    }

    fun clearAll() {
        for (layer in layers.values) {
            layer.cancelSearch()
            layer.clear()
        }
    }

    private fun readLayersConfig(res: Resources): Map<Int, IntArray> {
        val result = LinkedHashMap<Int, IntArray>()
        // layer_configs lists array resources, and each of those arrays lists layer resource ids.
        // A missing entry reads as 0.
        val configIds = res.obtainTypedArray(R.array.layer_configs)
        val configIdsCount = configIds.length()

        for (i in 0 until configIdsCount) {
            val configId = configIds.getResourceId(i, 0)
            val configArray = res.obtainTypedArray(configId)
            val layerIds = IntArray(configArray.length())
            for (j in 0 until configArray.length()) {
                layerIds[j] = configArray.getResourceId(j, 0)
            }
            // Each TypedArray is recycled once its ids are copied out, as the TypedArray API
            // requires.
            configArray.recycle()
            // The key is the layout id for the config array, so any config array other than the
            // Flinkster one throws here. Two configs that map to the same layout would keep only
            // the later one's layer ids.
            result[layerFactory.arrayIdToLayoutId(configId)] = layerIds
        }
        configIds.recycle()
        return result
    }
}
