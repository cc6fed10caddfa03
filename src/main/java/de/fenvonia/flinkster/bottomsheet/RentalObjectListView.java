/*
 * The calls a view must accept to show one location's rental objects: header and footer texts, a
 * map with a marker and a backdrop polygon, errors, and the object list. setData hands over a
 * location with its full list, while updateData passes a new list together with the one shown
 * before it.
 */
package de.fenvonia.flinkster.bottomsheet;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;

import de.fenvonia.flinkster.error.ApingError;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject;
import de.fenvonia.flinkster.rentalModel.ILocation;

import java.util.List;

public interface RentalObjectListView {

    void onError(@NonNull ApingError e);

    void setHeaderAddress(@NonNull String header);

    void setHeaderName(@NonNull String header);

    void setFooterNote(@NonNull String footerNote);

    void setupMap(@NonNull LatLng latLng, int markerIconRes);

    void setupBackdropPolygon(@NonNull PolygonOptions polygonOptions);

    void setData(@NonNull ILocation location, @NonNull List<FlinksterRentalObject> rentalObjects);

    Context provideContext();

    void updateData(@NonNull List<FlinksterRentalObject> rentalObjects,
                    List<FlinksterRentalObject> previousRentalObjects);
}
