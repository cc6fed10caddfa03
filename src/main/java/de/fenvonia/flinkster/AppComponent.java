/*
 * Dagger component that wires the app's shared objects from AppModule. BaseApp builds one instance
 * in onCreate and hands it out through getAppComponent, so getAppComponent returns null before
 * that runs. Screens, fragments, adapters and layers pass themselves to an inject overload to have
 * their @Inject fields filled. The provision methods return objects directly to code that has no
 * injectable instance. Because the component is @Singleton, each @Singleton provider in AppModule
 * yields one object for the component's life, so all injected classes share the same
 * AccountManager, HAL3Api and preferences.
 */
package de.fenvonia.flinkster;

import javax.inject.Singleton;

import dagger.Component;
import de.fenvonia.flinkster.api.hal3.HAL3Api;
import de.fenvonia.flinkster.aping.CarDataService;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.auth.LoginActivity;
import de.fenvonia.flinkster.booking.BookingDetailActivity;
import de.fenvonia.flinkster.booking.ConfirmBookingActivity;
import de.fenvonia.flinkster.booking.DamageActivity;
import de.fenvonia.flinkster.booking.SelectAccountActivity;
import de.fenvonia.flinkster.bookinglist.BookingListFragment;
import de.fenvonia.flinkster.bookinglist.StationaryBookingViewBuilder;
import de.fenvonia.flinkster.bottomsheet.RentalObjectAdapter;
import de.fenvonia.flinkster.bottomsheet.RentalObjectPresenter;
import de.fenvonia.flinkster.main.AccountFragment;
import de.fenvonia.flinkster.main.BaseMainActivity;
import de.fenvonia.flinkster.main.InfoFragment;
import de.fenvonia.flinkster.main.InvoiceListAdapter;
import de.fenvonia.flinkster.main.MyStationFragment;
import de.fenvonia.flinkster.main.SearchMapFragment;
import de.fenvonia.flinkster.main.SettingsFragment;
import de.fenvonia.flinkster.main.WebActivity;
import de.fenvonia.flinkster.map.MapLayerManager;
import de.fenvonia.flinkster.map.flinksterlayer.FlinksterApingLayer;

@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

    /**
     * Dagger picks the overload by the argument's static type and fills only fields declared in
     * that type and its supertypes.
     */
    void inject(SelectAccountActivity activity);

    void inject(StationaryBookingViewBuilder builder);

    void inject(MapLayerManager manager);

    void inject(WebActivity activity);

    void inject(InfoFragment fragment);

    void inject(InvoiceListAdapter adapter);

    void inject(MyStationFragment fragment);

    void inject(SettingsFragment fragment);

    /**
     * A subclass passed here gets only the fields declared in BaseMainActivity and above, not its
     * own.
     */
    void inject(BaseMainActivity activity);

    void inject(SearchMapFragment fragment);

    void inject(FlinksterApingLayer layer);

    void inject(RentalObjectAdapter adapter);

    void inject(RentalObjectPresenter presenter);

    void inject(ConfirmBookingActivity activity);

    void inject(BookingDetailActivity activity);

    void inject(DamageActivity activity);

    void inject(BookingListFragment fragment);

    void inject(LoginActivity activity);

    void inject(AccountFragment fragment);

    /** For the booking list's row actions, which are built without an instance to inject. */
    HAL3Api hal3Api();

    AccountManager accountManager();

    CarDataService carDataService();
}
