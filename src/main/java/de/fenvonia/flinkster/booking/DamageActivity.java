/*
 * Lists the damage reports of one rental object and puts its name in the title. Reports are
 * fetched from CarDataService by the object's uid and delivered on the main thread. Errors are
 * shown in a dialog through BookingButtonListenerFactory, with the error's title and message.
 */
package de.fenvonia.flinkster.booking;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.fenvonia.flinkster.BaseActivity;
import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.aping.CarDataService;
import de.fenvonia.flinkster.error.ApingError;
import de.fenvonia.flinkster.rentalModel.FlinksterRentalObject;
import de.fenvonia.flinkster.utils.ApingErrorSubscriber;

import java.util.List;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The damage reports of the rental object of the extra "rental_object", one a line.
 */
public class DamageActivity extends BaseActivity {

    @Inject
    AnalyticManager analyticManager;

    @Inject
    CarDataService carDataService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApp.getAppComponent().inject(this);
        setContentView(R.layout.activity_damage);

        // This extra must be present, because its name and uid are read at once.
        FlinksterRentalObject rentalObject = (FlinksterRentalObject) getIntent().getSerializableExtra("rental_object");
        setTitle(getString(R.string.damage_title, rentalObject.getName()));
        final ListView list = findViewById(R.id.damage_list);
        carDataService.getDamageReports(rentalObject.getUid())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApingErrorSubscriber<List<String>>(this) {
                    @Override
                    public void onApingError(ApingError error) {
                        BookingButtonListenerFactory.showError(getSupportFragmentManager(), DamageActivity.this,
                                error.getTitle(), error.getMessage());
                    }

                    @Override
                    public void onNext(List<String> reports) {
                        // Each emission sets a new adapter, so the latest list replaces what was
                        // shown. simple_list_item_1 draws each report string as one text row.
                        list.setAdapter(new ArrayAdapter<>(DamageActivity.this, android.R.layout.simple_list_item_1, reports));
                    }
                });
    }

    @Override
    protected AnalyticManager getAnalyticManager() {
        return analyticManager;
    }
}
