/*
 * Supplies the app-wide objects to AppComponent, all built from the Context that BaseApp passes
 * in. Every provider is @Singleton, so each object is made once per component. SharedPreferences
 * comes first and feeds AppMode, DataManager, AccountManager and SearchSettings. AppMode in turn
 * feeds HAL3Api and CarDataService, and HAL3Api reads it again on each request.
 */
package de.fenvonia.flinkster;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.api.AppMode;
import de.fenvonia.flinkster.api.DataManager;
import de.fenvonia.flinkster.api.hal3.HAL3Api;
import de.fenvonia.flinkster.api.hal3.model.SearchSettings;
import de.fenvonia.flinkster.aping.CarDataService;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.utils.FormattingHelper;

@Module
public class AppModule {

    /**
     * BaseApp passes the Application here, and the component holds it for its whole life.
     */
    private final Context context;

    public AppModule(Context context) {
        this.context = context;
    }

    @Provides
    @Singleton
    SharedPreferences providePreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Provides
    @Singleton
    AppMode provideAppMode(SharedPreferences preferences) {
        return new AppMode(context, preferences);
    }

    @Provides
    @Singleton
    DataManager provideDataManager(SharedPreferences preferences) {
        return new DataManager(preferences);
    }

    @Provides
    @Singleton
    AnalyticManager provideAnalyticManager() {
        return new AnalyticManager(context);
    }

    @Provides
    @Singleton
    FormattingHelper provideFormattingHelper() {
        return new FormattingHelper(context);
    }

    @Provides
    @Singleton
    HAL3Api provideHAL3Api(AppMode appMode) {
        return new HAL3Api(appMode);
    }

    @Provides
    @Singleton
    AccountManager provideAccountManager(SharedPreferences preferences, HAL3Api api) {
        return new AccountManager(context, preferences, api);
    }

    @Provides
    @Singleton
    CarDataService provideCarDataService(AppMode appMode) {
        return new CarDataService(appMode);
    }

    @Provides
    @Singleton
    SearchSettings provideSearchSettings(SharedPreferences preferences) {
        return new SearchSettings(preferences);
    }
}
