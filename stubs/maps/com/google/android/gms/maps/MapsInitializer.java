// Stand-in for the Google Maps SDK (not the real library): only the members this app calls.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** Nothing to load in the stand-in; 0 is the success code. */
    public static int initialize(Context context) {
        return 0;
    }
}
