/*
 * Full-screen activity that shows a web page in a WebView, taking the address from the "arg.url"
 * extra or a default info URL when that key is absent. The action bar is hidden and JavaScript is
 * enabled. Any navigation whose URL contains "exit" sends the user home instead of loading. The
 * page load is handed to AnalyticManager.
 */
package de.fenvonia.flinkster.main;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.fenvonia.flinkster.BaseActivity;
import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.analytics.AnalyticManager;

import javax.inject.Inject;

public class WebActivity extends BaseActivity {

    private WebView webView;
    private String url;
    @Inject
    AnalyticManager analyticManager;

    @Override
    protected AnalyticManager getAnalyticManager(){ return analyticManager; }



    /**
     * The analytics manager is injected in the constructor, so getAnalyticManager can return it
     * from the start.
     */
    public WebActivity(){ BaseApp.getAppComponent().inject(this); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.fragment_info);

        Bundle extras = getIntent().getExtras();
        // Without extras, goHome is called and url stays null, but the setup below still runs.
        if (extras !=  null) {

            if(extras.containsKey("arg.url"))
                url = extras.getString("arg.url");
            else
                url = getString(R.string.url_c2g_info);
        }
        else
            goHome();

        getSupportActionBar().hide();

        webView = findViewById(R.id.webView);
        setupWebView();
    }


    private void setupWebView(){

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient(){
        });
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //When the url contains the word 'exit' then we go home
                if(url.contains("exit")){
                    goHome();
                    return true;
                }
                // Returning false lets the WebView load every other URL itself.
                return false;

            }

            @Override
            public void onPageFinished(WebView view, String url) {

             }
        });

        // No loadUrl call is made here; the WebView and url are handed to
        // analyticManager.loadTrackedWebView.
        analyticManager.loadTrackedWebView(webView, url);

    }


}
