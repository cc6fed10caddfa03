package de.fenvonia.flinkster.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.TestServer;
import de.fenvonia.flinkster.constants.RequestCode;
import de.fenvonia.flinkster.constants.ResultCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        TestServer.start(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment select(int menuId) {
        activity.onNavigationItemSelected(activity.drawer.getMenu().findItem(menuId));
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(menuId));
    }

    private Fragment visible() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void drawerSwapsFragmentsKeepingEachAndBackReturnsToSearch() {
        Fragment search = visible();
        assertTrue(search instanceof SearchMapFragment);
        assertTrue(activity.drawer.getMenu().findItem(R.id.menu_nav_station).isVisible());

        Fragment settings = select(R.id.menu_nav_settings);
        assertTrue(settings instanceof SettingsFragment);
        assertTrue(settings.isVisible());
        assertTrue(search.isHidden());
        assertTrue(activity.drawer.getMenu().findItem(R.id.menu_nav_settings).isChecked());
        assertFalse(activity.drawer.getMenu().findItem(R.id.menu_nav_search).isChecked());
        assertEquals(activity.getString(R.string.action_settings),
                ((androidx.appcompat.widget.Toolbar) settings.getView().findViewById(R.id.toolbar)).getTitle());

        activity.onBackPressed();
        idle();
        assertTrue(search.isVisible());
        assertTrue(activity.drawer.getMenu().findItem(R.id.menu_nav_search).isChecked());
        assertTrue(select(R.id.menu_nav_settings) == settings);
    }

    @Test
    public void backOnTheMapIsBroadcast() {
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("BACKPRESS"));

        activity.onBackPressed();
        idle();

        assertEquals(1, received.size());
        assertTrue(received.get(0).getBooleanExtra("ACTION_BACK_PRESSED", false));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loginResultSelectsItsItemOnSuccessOnly() {
        activity.onActivityResult(RequestCode.LOGIN_REQUEST_ACCOUNT.ordinal(), ResultCode.CANCELED.ordinal(), null);
        idle();
        assertTrue(activity.drawer.getMenu().findItem(R.id.menu_nav_search).isChecked());

        activity.onActivityResult(RequestCode.LOGIN_REQUEST_ACCOUNT.ordinal(), ResultCode.SUCCESS.ordinal(), null);
        idle();
        assertTrue(activity.drawer.getMenu().findItem(R.id.menu_nav_account).isChecked());
        assertTrue(visible() == activity.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(R.id.menu_nav_account)));
    }

    @Test
    public void bookingsIntentOpensBookings() {
        activity.onNewIntent(new Intent(activity.getString(R.string.intent_bookings)));
        idle();
        assertTrue(activity.drawer.getMenu().findItem(R.id.menu_nav_bookings).isChecked());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.menu_nav_bookings)));
    }

    @Test
    public void infoLoadsItsPageAndSendsLinksOut() {
        Fragment info = select(R.id.menu_nav_info);
        WebView webView = info.getView().findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(activity.getString(R.string.info_url), shadow.getLastLoadedUrl());

        View progress = info.getView().findViewById(R.id.progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadow.getWebViewClient().onPageFinished(webView, activity.getString(R.string.info_url));
        assertEquals(View.GONE, progress.getVisibility());

        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("mail", "Mail"));
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new ComponentName("mail", "Mail"),
                mailFilter());
        Intent mail = follow(webView, "mailto:service@rental.example?subject=Hi");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("service@rental.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(" Version 4.8.4-4840150\nAndroid "));

        Intent tel = follow(webView, "tel:0301234");
        assertEquals(Intent.ACTION_CHOOSER, tel.getAction());
        assertEquals(Intent.ACTION_DIAL, ((Intent) tel.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals("market://details?id=some.app",
                follow(webView, "https://play.google.com/store/apps/details?id=some.app").getDataString());
        assertEquals("https://other.example/page", follow(webView, "https://other.example/page").getDataString());

        webView.loadUrl("https://info.rental.example/app/info/more");
        View.OnKeyListener back = ReflectionHelpers.getField(
                ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        assertTrue(back.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadow.getGoBackInvocations());
    }

    private static IntentFilter mailFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        return filter;
    }

    private Intent follow(WebView webView, String url) {
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tutorialShowsItsPage() {
        Fragment tutorial = select(R.id.menu_nav_tutorial);
        assertTrue(tutorial instanceof TutorialFragment);
        WebView webView = tutorial.getView().findViewById(R.id.webView);
        assertEquals(activity.getString(R.string.tutorial_url), shadowOf(webView).getLastLoadedUrl());
    }
}
