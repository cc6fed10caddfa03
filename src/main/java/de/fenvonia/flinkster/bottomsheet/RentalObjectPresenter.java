/*
 * Polls one station's details on a fixed interval and pushes them to a RentalObjectListView on the
 * main thread. onLocationChange cancels any running poll and starts a new one. The first result
 * fills the whole view through showRentalPoint; later results go to updateData together with the
 * previous vehicle list. The rentalObjects field is both that previous list and the sign of
 * whether the first result has arrived. destroy must be called when the view goes away, to stop
 * the polling.
 */
package de.fenvonia.flinkster.bottomsheet;

import android.content.Context;

import com.google.android.gms.maps.model.PolygonOptions;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.api.hal3.model.SearchSettings;
import de.fenvonia.flinkster.aping.CarDataService;
import de.fenvonia.flinkster.error.ApingError;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalPoint;
import de.fenvonia.flinkster.rentalModel.ILocation;
import de.fenvonia.flinkster.utils.ApingErrorSubscriber;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * Loads a station with its vehicles into a RentalObjectListView and reloads them every few minutes.
 */
public class RentalObjectPresenter {

    /**
     * Period between reloads; the first load has zero delay, so with 5 the requests start at 0, 5,
     * 10 minutes and so on.
     */
    private static final long RELOAD_MINUTES = 5;

    @Inject CarDataService carDataService;
    @Inject SearchSettings searchSettings;

    private final RentalObjectListView view;
    private Subscription subscription;
    private List<FlinksterRentalObject> rentalObjects;

    public RentalObjectPresenter(RentalObjectListView view) {
        BaseApp.getAppComponent().inject(this);
        this.view = view;
    }

    public void onLocationChange(final ILocation location, Context context) {
        destroy();
        // Reset so that the next result counts as the first for the new station and gets the full
        // header, map and list setup.
        rentalObjects = null;
        subscription = Observable.interval(0, RELOAD_MINUTES, TimeUnit.MINUTES)
                .concatMap(new Func1<Long, Observable<FlinksterRentalPoint>>() {
                    @Override
                    public Observable<FlinksterRentalPoint> call(Long tick) {
                        // The location and the timeframe are read on every tick, so a changed
                        // search timeframe applies from the next reload.
                        return carDataService.getRentalPoint(location.getId(),
                                searchSettings.getTimeframe());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApingErrorSubscriber<FlinksterRentalPoint>(context) {
                    @Override
                    public void onApingError(ApingError error) {
                        view.onError(error);
                    }

                    @Override
                    public void onNext(FlinksterRentalPoint rentalPoint) {
                        if (rentalObjects == null) {
                            showRentalPoint(rentalPoint);
                        } else {
                            view.updateData(rentalPoint.getRentalObjects(), rentalObjects);
                        }
                        rentalObjects = rentalPoint.getRentalObjects();
                    }
                });
    }

    private void showRentalPoint(FlinksterRentalPoint rentalPoint) {
        view.setHeaderName(rentalPoint.getName());
        view.setHeaderAddress(rentalPoint.getAddress());
        view.setFooterNote(rentalPoint.getNote());
        view.setupMap(rentalPoint.getLatLng(), R.drawable.marker_station);
        view.setupBackdropPolygon(new PolygonOptions().addAll(rentalPoint.getAreaPoints()));
        view.setData(rentalPoint, rentalPoint.getRentalObjects());
    }

    public void destroy() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
