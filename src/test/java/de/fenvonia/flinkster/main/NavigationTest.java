/*
 * Tests MainActivity's drawer navigation. Fragments are kept and shown or hidden rather than
 * recreated, back returns to the search map, and on the map back is sent as a local BACKPRESS
 * broadcast. Login results and the bookings intent select their item, and the info and tutorial
 * web pages load their URLs, with info routing links to other apps. Fragments are found by the
 * string of their menu id, which is the tag they are added under.
 */
package de.fenvonia.flinkster.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.TestServer;
import de.fenvonia.flinkster.constants.RequestCode;
import de.fenvonia.flinkster.constants.ResultCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private MainActivity activity;

    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Before
    public void setUp() {
        TestServer.start(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls the activity's item handler as the drawer would, idles so the fragment transaction
     * completes, then looks the fragment up.
     */
    private Fragment select(int menuId) {
        activity.onNavigationItemSelected(activity.drawer.getMenu().findItem(menuId));
        idle();
        return fragment(menuId);
    }

    private Fragment fragment(int menuId) {
        return activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(menuId));
    }

    private boolean checked(int menuId) {
        return activity.drawer.getMenu().findItem(menuId).isChecked();
    }

    @Test
    public void drawerSwapsFragmentsKeepingEachAndBackLeadsToTheMap() {
        Fragment search = fragment(R.id.menu_nav_search);
        assertTrue(search instanceof SearchMapFragment && search.isVisible());
        // The station item is visible even for the try-out account.
        assertTrue(activity.drawer.getMenu().findItem(R.id.menu_nav_station).isVisible());

        Fragment settings = select(R.id.menu_nav_settings);
        // Selecting settings hides the search map instead of removing it, and checks the settings
        // item.
        assertTrue(settings.isVisible() && search.isHidden() && checked(R.id.menu_nav_settings));
        assertEquals(activity.getString(R.string.action_settings),
                ((Toolbar) settings.getView().findViewById(R.id.toolbar)).getTitle());

        activity.onBackPressed();
        idle();
        assertTrue(search.isVisible() && checked(R.id.menu_nav_search));
        // assertSame proves the kept settings fragment is reused, not recreated.
        assertSame(settings, select(R.id.menu_nav_settings));

        List<Intent> received = new ArrayList<>();
        // On the search map, back is expected to send exactly one local BACKPRESS broadcast.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("BACKPRESS"));
        select(R.id.menu_nav_search);
        activity.onBackPressed();
        idle();
        assertEquals(1, received.size());
    }

    @Test
    public void loginResultsAndTheBookingsIntentSelectTheirItem() {
        // A cancelled account login returns to search. A successful one shows the account
        // fragment.
        activity.onActivityResult(RequestCode.LOGIN_REQUEST_ACCOUNT.ordinal(), ResultCode.CANCELED.ordinal(), null);
        idle();
        assertTrue(checked(R.id.menu_nav_search));
        activity.onActivityResult(RequestCode.LOGIN_REQUEST_ACCOUNT.ordinal(), ResultCode.SUCCESS.ordinal(), null);
        idle();
        assertTrue(fragment(R.id.menu_nav_account).isVisible());

        // The intent's action comes from the intent_bookings string resource.
        activity.onNewIntent(new Intent(activity.getString(R.string.intent_bookings)));
        idle();
        assertTrue(checked(R.id.menu_nav_bookings) && fragment(R.id.menu_nav_bookings).isVisible());
    }

    @Test
    public void infoLoadsItsPageAndSendsLinksOut() {
        Fragment info = select(R.id.menu_nav_info);
        WebView webView = info.getView().findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(activity.getString(R.string.info_url), shadow.getLastLoadedUrl());
        View progress = info.getView().findViewById(R.id.progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The progress view stays visible until the client reports the page finished.
        shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
        assertEquals(View.GONE, progress.getVisibility());

        // Registers a resolver for mailto SENDTO intents so a mail app can be found. The package
        // name only needs to be non-empty for the lookup.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        Intent mail = follow(webView, "mailto:service@rental.example");
        assertEquals("service@rental.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail text carries app version and Android details.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(" Version 4.8.4-4840150\nAndroid "));
        Intent tel = follow(webView, "tel:0301234");
        // The started intent wraps the dial intent under EXTRA_INTENT, as a chooser intent does.
        assertEquals(Intent.ACTION_DIAL, ((Intent) tel.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        String market = "https://play.google.com/store/apps/details?id=some.app";
        // With activity checking on, an unresolvable start throws. No market app is known yet, so
        // the store link is still consumed but no activity is recorded.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertNull(follow(webView, market));
        shadowOf(activity.getApplication()).checkActivities(false);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=some.app")), mailApp);
        assertEquals("market://details?id=some.app", follow(webView, market).getDataString());
        // Other https links open unchanged.
        assertEquals("https://other.example/", follow(webView, "https://other.example/").getDataString());

        // View has no getter for its key listener, so it is read by reflection from
        // mListenerInfo.mOnKeyListener.
        View.OnKeyListener back = ReflectionHelpers.getField(
                ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        // Two history entries give the web view somewhere to go back to, so the back key must
        // cause one goBack.
        shadow.pushEntryToHistory("https://other.example/");
        shadow.pushEntryToHistory("https://other.example/more");
        back.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());
    }

    private Intent follow(WebView webView, String url) {
        // Asserts the client consumes the URL, then returns the next started intent, or null if
        // none started.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tutorialShowsItsPage() {
        WebView webView = select(R.id.menu_nav_tutorial).getView().findViewById(R.id.webView);
        // The tutorial page loads its URL from the tutorial_url resource.
        assertEquals(activity.getString(R.string.tutorial_url), shadowOf(webView).getLastLoadedUrl());
    }
}
