package de.fenvonia.flinkster;

import androidx.appcompat.app.AppCompatActivity;

import de.fenvonia.flinkster.analytics.AnalyticManager;

/**
 * Base of the app's screens.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract AnalyticManager getAnalyticManager();

    /**
     * Leaves this screen for the main screen beneath it; a result set before stays with the caller.
     */
    public void goHome() {
        finish();
    }
}
