/*
 * Exercises the identity start screen under Robolectric by clicking its controls and checking the
 * activity each one launches. Links inside the first checkbox label and the help button each start
 * another screen. The tests read that intent back from the shadow, build the target activity from
 * it, and check what it shows and what its buttons do. setUp initializes the SDK with the test
 * application before building the start activity, so every test begins from a freshly set-up start
 * screen.
 */
package de.dallavex.identityvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import de.dallavex.identityvideo.Style;
import de.dallavex.identityvideo.sdk.IdentityVideoSDK;
import de.dallavex.identityvideo.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TermsAndInfoTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StartActivity start;

    @Before
    public void setUp() {
        // The SDK is initialized before the activity is built, so the activity's setup already
        // sees that state.
        IdentityVideoSDK.initialize(app);
        start = Robolectric.buildActivity(StartActivity.class, new Intent(app, StartActivity.class)).setup().get();
    }

    /**
     * Finds the link by locating the resource text inside the checkbox label and invoking the
     * ClickableSpan over its first character, since getSpans over [at, at + 1) returns spans
     * touching that character. If the text is absent, indexOf yields -1 and the span lookup fails.
     * Returns the intent the click started, or null if it started none.
     */
    private Intent clickLink(int textRes) {
        CheckBox checkbox = start.findViewById(R.id.first_checkbox);
        Spanned text = (Spanned) checkbox.getText();
        int at = text.toString().indexOf(app.getString(textRes));
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(checkbox);
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void checkboxLinksOpenTheTermsOrThePrivacyPolicy() throws Exception {
        // The terms link starts its screen without a "text" extra, while the privacy link carries
        // one, which the terms screen uses to pick the privacy title and page.
        assertFalse(clickLink(R.string.identity_terms_and_conditions).hasExtra("text"));
        Intent privacy = clickLink(R.string.identity_privacy_policy);
        assertEquals(100, privacy.getIntExtra("text", 0));
        assertEquals(TermsActivity.class.getName(), privacy.getComponent().getClassName());

        TermsActivity activity = Robolectric.buildActivity(TermsActivity.class, privacy).setup().get();
        assertEquals(app.getString(R.string.identity_privacy_title),
                ((TextView) activity.findViewById(R.id.tabbar_title)).getText().toString());
        assertEquals("file:///android_asset/identity_privacy.html",
                shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        // Opening the asset throws an IOException if the page the WebView loaded is not packaged,
        // and the test's throws clause turns that into a failure.
        activity.getAssets().open("identity_privacy.html").close();
        // The left tab bar button must close the screen rather than start another one.
        activity.findViewById(R.id.tabbar_button_left).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helpButtonOpensTheInfoWhoseButtonsCallTheHotlineAndGoBack() {
        start.findViewById(R.id.tabbar_button_right).performClick();
        Intent info = shadowOf(start).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());

        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class, info).setup().get();
        activity.findViewById(R.id.button_call).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent's data must equal the support hotline from the style settings, parsed as
        // a URI.
        assertEquals(Uri.parse(Style.getInstance(app).styleSupportHotline), dial.getData());

        activity.findViewById(R.id.tabbar_button_left).performClick();
        assertTrue(activity.isFinishing());
    }
}
