/*
 * Builds map layers for a layer resource id and maps layer config arrays to their layouts. A
 * layer's on/off state is read from SharedPreferences under a key derived from its id.
 */
package de.fenvonia.flinkster.map

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.LayoutRes
import de.fenvonia.flinkster.R
import de.fenvonia.flinkster.map.flinksterlayer.FlinksterApingLayer
import de.fenvonia.flinkster.search.ServiceType
import de.fenvonia.flinkster.utils.ResourceUtils

class LayerFactory(private val preferences: SharedPreferences, private val context: Context) {

    /**
     * Returns an empty list for any id other than the Flinkster layer id. It also returns an empty
     * list for that id when isForced is false and the stored state is off. With no stored
     * preference, the state counts as on.
     */
    fun createLayersById(id: Int, isForced: Boolean): List<IMapLayer> {
        val layers = mutableListOf<IMapLayer>()
        // resource id of the Flinkster layer entry in the layer config array
        if (id == R.id.layer_flinkster &&
                (isForced || getLayerState(id, true))) {
            layers.add(FlinksterApingLayer(context, id))
        }

        return layers
    }

    fun getServiceTypesById(id: Int): List<ServiceType> {
        return mutableListOf()
    }

    private fun getLayerState(layerId: Int, defaultState: Boolean): Boolean {
        val key = ResourceUtils.getKeyForLayerId(layerId)
        return preferences.getBoolean(key, defaultState)
    }

    /**
     * Only the Flinkster config array is mapped. Any other array id throws
     * IllegalArgumentException, which surfaces from MapLayerManager's constructor while it reads
     * the layer configs.
     */
    @LayoutRes
    fun arrayIdToLayoutId(arrayId: Int): Int {
        return when (arrayId) {
            R.array.layers_config_flinkster -> R.layout.layers_flinkster
            else -> throw IllegalArgumentException("unknown array id")
        }
    }
}
