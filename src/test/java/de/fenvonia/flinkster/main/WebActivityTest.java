/*
 * Robolectric tests for WebActivity, where start builds the activity with a page URL under the
 * given extra key. The first test checks that the page loads with the action bar hidden, that
 * ordinary links stay in the WebView and that an exit link is overridden and finishes the
 * activity; the second shows that a URL under any other key gives way to the info page string
 * resource.
 */
package de.fenvonia.flinkster.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import de.fenvonia.flinkster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private WebActivity start(String key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra(key, "https://info.rental.example/offer");
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheGivenPageFullScreenAndGoesHomeOnExitLinks() {
        WebActivity activity = start("arg.url");
        WebView webView = activity.findViewById(R.id.webView);

        assertEquals("https://info.rental.example/offer", shadowOf(webView).getLastLoadedUrl());
        assertFalse(activity.getSupportActionBar().isShowing());
        // Returning false lets the WebView load the link itself.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://info.rental.example/next"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://info.rental.example/exit"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void extrasWithoutUrlShowTheInfoPage() {
        WebView webView = start("other").findViewById(R.id.webView);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.url_c2g_info),
                shadowOf(webView).getLastLoadedUrl());
    }
}
