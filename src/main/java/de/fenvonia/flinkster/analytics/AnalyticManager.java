package de.fenvonia.flinkster.analytics;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import de.fenvonia.flinkster.R;

import timber.log.Timber;

/**
 * Stand-in for analytics: no tracking service is reachable, so screens only go to the log.
 */
public class AnalyticManager {

    private final Context context;

    public AnalyticManager(Context context) {
        this.context = context;
    }

    public void sendScreen(Activity activity, String screenName) {
        Timber.d("screen %s", screenName);
    }

    public void loadTrackedWebView(WebView webView, String url) {
        webView.loadUrl(url);
    }

    public boolean isAnalyticAvailable() {
        return context.getResources().getBoolean(R.bool.analytics_available);
    }
}
