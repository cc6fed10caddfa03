package de.fenvonia.flinkster.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

public class ResourceUtils {

    /** The preference that says whether the map layer is shown. */
    public static String getKeyForLayerId(int layerId) {
        return "map_layer_" + layerId;
    }

    /**
     * The activity the view was inflated for, looked up through the context wrappers; null when
     * there is none.
     */
    public static Activity getActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
