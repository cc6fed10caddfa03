package de.fenvonia.flinkster;

import android.app.Application;

/**
 * The application: builds the Dagger component before any screen, fragment or adapter asks for it.
 */
public class BaseApp extends Application {

    public static BaseApp instance;

    private static AppComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
    }

    public static AppComponent getAppComponent() {
        return appComponent;
    }
}
