/*
 * Shows either the terms and conditions or the privacy policy from a bundled HTML asset, with a
 * back button in the title bar that closes the screen.
 */
package de.dallavex.identityvideo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import de.dallavex.identityvideo.sdk.R;

/** Shows the terms, or the privacy policy when started with the extra "text" = 100. */
public class TermsActivity extends BaseActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, TermsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        // Shows the back icon on the left; its tap reaches onLeftMenuButtonClicked.
        setMenuButton(R.drawable.ic_idtm_back, true);

        // Any other value, including a missing extra read as 0, selects the terms; the choice sets
        // both the title and the asset file, identity_privacy.html or identity_terms.html.
        boolean privacy = getIntent().getIntExtra("text", 0) == 100;
        setTitle(privacy ? R.string.identity_privacy_title : R.string.identity_terms_and_conditions);
        ((WebView) findViewById(R.id.webView)).loadUrl("file:///android_asset/identity_" + (privacy ? "privacy" : "terms") + ".html");
    }

    @Override
    protected void onLeftMenuButtonClicked() {
        finish();
    }
}
