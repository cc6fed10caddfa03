/*
 * Opens an ACTION_VIEW intent with a geo URI for the stored coordinates, repeating the same pair
 * as the query.
 */
package de.fenvonia.flinkster.bottomsheet;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

/** Starts a navigation app to the location. */
public class LocationRouteListener implements View.OnClickListener {

    private final LatLng location;

    public LocationRouteListener(LatLng location) {
        this.location = location;
    }

    @Override
    public void onClick(View view) {
        // For example, 52.5 and 13.4 give "52.5,13.4", and the URI becomes
        // geo:52.5,13.4?q=52.5,13.4.
        String position = location.latitude + "," + location.longitude;
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:" + position + "?q=" + position)));
    }
}
