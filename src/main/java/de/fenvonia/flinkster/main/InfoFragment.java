/*
 * Shows a web page named by a string resource in a WebView with JavaScript on, and sends every
 * link the page follows out of the app. Mail links go to a mail app with a prefilled device
 * report, phone links go to the dialer, Play Store links go to a market app, and the rest go to
 * the browser. Views are looked up in onCreateView and the page loads in onActivityCreated.
 * onResume installs a back key handler that steps back through WebView history first. Subclasses
 * pick another page by overriding getUrlId.
 */
package de.fenvonia.flinkster.main;

import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.utils.DateUtils;

import javax.inject.Inject;

public class InfoFragment extends MainFragment {

    private WebView webView;
    private View loadingView;

    @Inject
    AnalyticManager analyticManager;

    public InfoFragment() {
        // Injected in the constructor, so analyticManager is set before any lifecycle method uses
        // it.
        BaseApp.getAppComponent().inject(this);
    }

    public static Fragment newInstance() {
        return new InfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_info, container, false);
        webView = root.findViewById(R.id.webView);
        loadingView = root.findViewById(R.id.progress);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The views looked up in onCreateView exist by this point.
        setupWebView(getString(getUrlId()));
    }


    @Override
    public void onResume() {
        super.onResume();

        analyticManager.sendScreen(getActivity(), "infos");

        webView
                .setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Handles only key release. It returns false when there is no history, so
                        // the back press goes on to the activity.
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            if (webView.canGoBack()) {
                                webView.goBack();
                                return true;
                            }
                        }

                        return false;
                    }
                });

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Empties the menu, so this screen shows no option entries.
        menu.clear();
    }

    private void setupWebView(String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavaScriptInterface(), "caller");

        webView.setWebChromeClient(new WebChromeClient() {
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Once detached, starting activities from this fragment would throw, so the
                // WebView loads the URL itself instead.
                if (!InfoFragment.this.isAdded()) {
                    return false;
                }
                if (url.startsWith("mailto:")) {
                    handleMailTo(url);
                    return true;
                }
                if (url.startsWith("tel:")) {
                    handleTel(url);
                    return true;
                }
                if (url.startsWith("https://play.google.com/store/apps/")) {
                    handleMarket(url);
                    return true;
                }
                // Every branch above returns true, so links followed while attached never open
                // inside the WebView.
                openExternalBrowser(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the progress view once the page has loaded.
                loadingView.setVisibility(View.GONE);
            }
        });

        // Dropping the cache makes each visit fetch the page again.
        webView.clearCache(true);
        analyticManager.loadTrackedWebView(webView, url);
    }

    private void openExternalBrowser(final String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    private void handleMarket(String url) {
        String appPackageName = Uri.parse(url).getQueryParameter("id");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + appPackageName));
        // Nothing starts when no app handles the market scheme.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    private void handleTel(String url) {
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        dialIntent.setData(Uri.parse(url));
        // Opens the dialer with the number filled in and does not call it.
        startActivity(Intent.createChooser(dialIntent, "Make call"));
    }

    private void handleMailTo(String url) {
        // Recipient, subject and cc come from the mailto URL. The intent data is a bare mailto: so
        // that only mail apps match SENDTO.
        MailTo mailTo = MailTo.parse(url);

        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setData(Uri.parse("mailto:"));
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
        i.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
        i.putExtra(Intent.EXTRA_CC, mailTo.getCc() == null ? null : new String[]{mailTo.getCc()});

        int check = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext());
        boolean playServices = check == ConnectionResult.SUCCESS;
        // The body template is filled with app version, Android release, whether Play services are
        // available, device model and the current time.
        String form = getResources()
                .getString(
                        R.string.email_body,
                        versionInfoString(),
                        Build.VERSION.RELEASE,
                        playServices ? getResources()
                                .getString(
                                        R.string.email_available) : getResources()
                                .getString(
                                        R.string.email_unavailable),
                        Build.MODEL,
                        DateUtils.format("dd.MM.yyyy, HH:mm:ss", DateUtils.now()));
        i.putExtra(Intent.EXTRA_TEXT, form);

        // Nothing opens when no installed app can handle the mail intent.
        if (i.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(i);
        }
    }

    /**
     * The string resource of the page this screen shows.
     */
    protected int getUrlId() {
        return R.string.info_url;
    }

    @Override
    public int getFragmentTitle() {
        return R.string.action_info;
    }

    private class JavaScriptInterface {
        @JavascriptInterface
        public void processHTML(String html) {
        }
    }

}
