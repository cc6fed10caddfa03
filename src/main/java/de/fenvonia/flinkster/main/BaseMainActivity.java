/*
 * Hosts the app's main screens in one container behind a navigation drawer. Each screen is a
 * fragment tagged with the id of the drawer item that opened it. onCreate restores saved state,
 * injects dependencies, registers as account and login listener, builds the drawer and, on a fresh
 * start only, adds the map search screen; onDestroy removes those registrations. Drawer taps,
 * login results, the back key and incoming intents all end in handleDrawerItemSelection, which
 * swaps the visible fragment and checks the matching item. The drawer menu is shared, mutable
 * state: the header toggle replaces it with an account list, and showMainMenuItems rebuilds the
 * standard items.
 */
package de.fenvonia.flinkster.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;

import de.fenvonia.flinkster.BaseActivity;
import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.IntentStarter;
import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.api.events.LoginEvent;
import de.fenvonia.flinkster.api.hal3.model.BlockReasonType;
import de.fenvonia.flinkster.api.hal3.model.CustomerInfo;
import de.fenvonia.flinkster.api.hal3.model.Profile;
import de.fenvonia.flinkster.api.hal3.model.SearchSettings;
import de.fenvonia.flinkster.api.persistent.Account;
import de.fenvonia.flinkster.auth.AccountChangeListener;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.auth.LoginEventListener;
import de.fenvonia.flinkster.booking.ConfirmBookingActivity;
import de.fenvonia.flinkster.bookinglist.BookingListFragment;
import de.fenvonia.flinkster.constants.IntentKeys;
import de.fenvonia.flinkster.constants.RequestCode;
import de.fenvonia.flinkster.constants.ResultCode;
import de.fenvonia.flinkster.dialog.DialogCreator;
import de.fenvonia.flinkster.events.BottomSheetBookEvent;

import icepick.Icepick;
import icepick.State;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base activity for navigation with a navigation drawer.
 */

public abstract class BaseMainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, AccountChangeListener, LoginEventListener {

    /**
     * Container view every screen is added to; ButterKnife.bind in onCreate fills this field.
     */
    @BindView(R.id.fragmentContainer)
    View fragmentContainer;

    /**
     * Set in setupDrawer. Its menu is cleared and refilled when switching between the account list
     * and the main items, so menu items are looked up by id each time rather than kept.
     */
    protected NavigationView drawer;
    /**
     * Start time is validated in onCreate and the settings are stored in onSaveInstanceState.
     */
    @Inject
    SearchSettings searchSettings;
    @Inject
    AccountManager accountManager;
    @Inject
    AnalyticManager analyticManager;

    /**
     * Map location from the launching or newest intent; Icepick keeps it across recreation.
     */
    @State
    LatLng deepLinkLocation;
    private DrawerLayout mDrawerLayout;
    private ToggleButton toggleAccount;
    /**
     * Booking chosen in the bottom sheet while a login is running; Icepick keeps it across
     * recreation until the LOGIN_REQUEST_BOTTOMSHEET result consumes or drops it.
     */
    @State
    BottomSheetBookEvent pendingBookData;

    /**
     * Handles returned by the account manager; onDestroy passes them back to remove exactly these
     * listeners.
     */
    private int accountChangeListenerId;
    private int loginEventListenerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the @State fields before anything below reads them.
        Icepick.restoreInstanceState(this, savedInstanceState);

        // Injection must precede the first use of accountManager two steps later.
        BaseApp.getAppComponent().inject(this);

        // The layout must be set before binding and before setupDrawer looks up the drawer views.
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        accountChangeListenerId = accountManager.addAccountChangeListener(this);
        loginEventListenerId = accountManager.addLoginEventListener(this);

        // A stored profile means a user is already logged in, so the same login dialogs run as
        // after a fresh login.
        Account account = accountManager.getCurrent();
        CustomerInfo customerInfo = account == null ? null : account.getCustomerInfo();
        if (customerInfo != null) {
            Profile prof = customerInfo.getProfile();
            if (prof != null) {
                onLoginSuccess(prof);
            }
        }

        setupDrawer(account);


        // Only on a fresh start; after recreation the fragment manager restores its fragments, and
        // adding the map again would leave two of them.
        if (savedInstanceState == null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();

            deepLinkLocation = getIntent().getParcelableExtra(IntentKeys.DEEP_LINK_LOCATION.name());

            SearchMapFragment firstFragment = SearchMapFragment.newInstance(deepLinkLocation);
            // The tag is a string form of an id, the same kind of tag swapFragments uses to find a
            // screen again.
            ft.add(R.id.fragmentContainer, firstFragment, String.valueOf(firstFragment.getFragmentId()));
            ft.commitAllowingStateLoss();

            drawer.getMenu().findItem(R.id.menu_nav_search).setChecked(true);
        }
        searchSettings.validateStartTime();

        // May switch straight to the bookings screen when the intent carries the bookings action.
        if (getIntent() != null) {
            handleIntent(getIntent());
        }

        // Registers last, so a sticky LoginEvent arrives only once the drawer and fragments exist.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so each return here without a usable account opens the login
        // again. A try-out account passes even when it needs user input.
        Account account = accountManager.getCurrent();
        if (account == null ||
                ((!account.isTryOutAccount() && account.isUserInputRequired()))) {
            //start login activity
            IntentStarter.startLoginActivityForResult(this, RequestCode.LOGIN_REQUEST_FIRST_LAUNCH.ordinal());
        }

    }

    @Override
    protected void onDestroy() {
        // Removes every registration made in onCreate, in the same activity instance.
        EventBus.getDefault().unregister(this);
        accountManager.removeAccountChangeListener(accountChangeListenerId);
        accountManager.removeLoginEventListener(loginEventListenerId);
        super.onDestroy();
    }

    @Override
    protected AnalyticManager getAnalyticManager() {
        return analyticManager;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Overwritten on every new intent, with null when the extra is absent. A deep link wins
        // over the bookings action. Only an intent consumed by handleIntent returns before
        // super.onNewIntent; a deep link still reaches it.
        deepLinkLocation = intent.getParcelableExtra(IntentKeys.DEEP_LINK_LOCATION.name());

        if(deepLinkLocation != null) {
            handleDeepLinkIntent(deepLinkLocation);
        }else if(handleIntent(intent)) {
            return;
        }

        super.onNewIntent(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Icepick writes the @State fields after the platform has saved its own state.
        Icepick.saveInstanceState(this, outState);

        searchSettings.store();
    }

    @Override
    public void onBackPressed() {
        // Acts only on the first visible fragment in the manager's list; with none visible nothing
        // happens. super.onBackPressed is never called, so back never closes the activity here.
        List<Fragment> fragList = getSupportFragmentManager().getFragments();
        for (Fragment frag : fragList) {
            if (frag != null && frag.isVisible()) {
                if(frag instanceof SearchMapFragment) {
                    // On the map the press is handed to listeners as a broadcast instead of
                    // leaving the screen.
                    sendBackPressedIntent();
                }
                else {
                    // Closes the account list in the drawer header before returning to the search
                    // screen.
                    if (toggleAccount.isChecked()) {
                        toggleAccount.toggle();
                    }
                    selectDrawerItem(R.id.menu_nav_search);
                }
                break;
            }
        }
    }

    private void sendBackPressedIntent() {
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(BaseMainActivity.this);
        // Local broadcast with action BACKPRESS; the random ID gives each press its own value.
        Intent intent = new Intent("BACKPRESS");
        intent.putExtra("ACTION_BACK_PRESSED", true);
        intent.putExtra("ID", UUID.randomUUID().toString());
        bm.sendBroadcast(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result codes are enum ordinals. Each login request returns to the screen
        // that asked for it on SUCCESS and to search otherwise. For example, LOGIN_REQUEST_BOOKING
        // with SUCCESS opens bookings, while any other result opens search.
        if (requestCode == RequestCode.LOGIN_REQUEST_STATION.ordinal()) {
            if (resultCode == ResultCode.SUCCESS.ordinal()) {
                selectDrawerItem(R.id.menu_nav_station);
            } else {
                selectDrawerItem(R.id.menu_nav_search);
            }
        } else if (requestCode == RequestCode.LOGIN_REQUEST_BOOKING.ordinal()) {
            if (resultCode == ResultCode.SUCCESS.ordinal()) {
                selectDrawerItem(R.id.menu_nav_bookings);
            } else {
                selectDrawerItem(R.id.menu_nav_search);
            }
        } else if (requestCode == RequestCode.LOGIN_REQUEST_ACCOUNT.ordinal()) {
            if (resultCode == ResultCode.SUCCESS.ordinal()) {
                selectDrawerItem(R.id.menu_nav_account);
            } else {
                selectDrawerItem(R.id.menu_nav_search);
            }
        } else if (requestCode == RequestCode.LOGIN_REQUEST_FIRST_LAUNCH.ordinal()) {
            // The first-launch login closes the whole activity when it reports FIRST_LAUNCH
            // instead of a login.
            if (resultCode == ResultCode.FIRST_LAUNCH.ordinal()) {
                this.finish();
            } else {
                selectDrawerItem(R.id.menu_nav_search);
            }
        } else if (requestCode == RequestCode.LOGIN_REQUEST_BOTTOMSHEET.ordinal()) {
            if (resultCode == ResultCode.SUCCESS.ordinal()) {
                // Resumes the booking stored by onEvent. The field is cleared in both branches, so
                // a later login cannot reuse it.
                ConfirmBookingActivity.start(BaseMainActivity.this,pendingBookData.getBookRequest(),
                        pendingBookData.getFlinksterRentalObject(),
                        pendingBookData.getFlinksterRentalPoint(),
                        pendingBookData.isAvailable());
                pendingBookData = null;
            } else {
                pendingBookData = null;
                selectDrawerItem(R.id.menu_nav_search);
            }
        } else {
            //forward result
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment f : fragments) {
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Opens the screen for an item from code paths outside the drawer, and closes the drawer
     * afterwards.
     */
    private void selectDrawerItem(int menuItemId){
        MenuItem item = drawer.getMenu().findItem(menuItemId);
        // While the drawer shows the account list, the main items are absent. The main menu is
        // rebuilt first and the lookup repeated.
        if(item == null){
            showMainMenuItems(drawer);
            item = drawer.getMenu().findItem(menuItemId);
        }
        handleDrawerItemSelection(item);
        mDrawerLayout.closeDrawer(Gravity.START);
    }


    @Override
    public boolean onNavigationItemSelected(@NonNull final MenuItem item) {
        // Items in group_accounts carry the account id as item id. Id -3 is the add-account entry
        // created in setupDrawer.
        if (item.getGroupId() == R.id.group_accounts) {
            int selectedId = item.getItemId();

            if (selectedId == -3) {
                Bundle bundle = new Bundle();
                bundle.putBoolean(IntentKeys.FLAG_ADD_ACCOUNT.name(), true);
                IntentStarter.startLoginActivity(this, bundle);
            } else {
                Account acc = accountManager.getAccountById(selectedId);
                // Only an account that needs no input is switched to directly; the others go
                // through the login screen.
                if(acc != null && !acc.isUserInputRequired()) {
                    accountManager.switchAccount(acc);
                }
                else {
                    IntentStarter.startLoginActivity(this);
                }
            }

            // The toggle is checked while the account list shows, so this unchecks it and its
            // listener restores the main menu.
            toggleAccount.toggle();
        } else {
            handleDrawerItemSelection(item);
        }

        mDrawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void goHome() {
        this.finish();
    }


    /**
     * Refreshes the customer number and name in the first drawer header.
     */
    @Override
    public void onAccountChange(Account account) {
        setCustomerAccountInfo(drawer.getHeaderView(0), account);
    }

    public void showConditionalWebviewDialog(){
        final Context context = this;
        // A URL stored under signup_url in the default preferences takes precedence over the
        // bundled resource.
        final String url = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("signup_url", getString(R.string.signup_url));

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs off the UI thread because execute blocks. Only the status code is used:
                    // a network error or an unsuccessful status skips the dialog without any
                    // message.
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(url)
                            .build();
                    Response response;
                    try {
                        response = client.newCall(request).execute();
                    } catch (IOException e) {
                        return;
                    }
                    response.close();
                    if (!response.isSuccessful()) {
                        return;
                    }

                    // Dialogs must be created on the UI thread, so the success case is posted back
                    // to it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogCreator.createWebviewDialog(context, url).show();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The three profile checks are independent, so one profile can raise several dialogs at once.
     * The web dialog may appear later, from its background request.
     */
    @Override
    public void onLoginSuccess(Profile profile) {
        // dialog shown whenever the page is reachable
        this.showConditionalWebviewDialog();

        // dialog if account is not fully unlocked
        if (profile.isNotFullyUnlocked()) {
            DialogCreator
                    .createOpenWebsiteDialog(
                            this,
                            getResources().getString(R.string.not_fully_unlocked),
                            getResources().getString(
                                    R.string.home_page)).show();
        }
        // dialog if subscription is canceled
        if (profile.isStatusCanceled()) {
            DialogCreator
                    .createOpenWebsiteDialog(
                            this,
                            getResources().getString(R.string.contract_cancelled),
                            getResources().getString(
                                    R.string.home_page)).show();
        }
        // dialog if account is locked
        if (profile.isLocked()) {
            // Joins block reasons one per line and skips those without text. For example, reasons
            // "A", null and "B" give "A\nB\n".
            StringBuilder stringBuilder = new StringBuilder();
            for (BlockReasonType s : profile.getBlockReasons()) {
                if (s.getText() != null) {
                    stringBuilder.append(s.getText());
                    stringBuilder.append("\n");
                }
            }
            String title = getResources().getString(R.string.account_locked_title);
            DialogCreator
                    .createSimpleMessageDialog(
                            this,
                            stringBuilder.toString(), title)
                    .show();
        }
    }

    /**
     * Default thread mode, so this is delivered on the posting thread. The stored event is
     * completed in onActivityResult once the login returns.
     */
    @Subscribe
    public void onEvent(BottomSheetBookEvent event) {
        pendingBookData = event;
        IntentStarter.startLoginActivityForResult(this,RequestCode.LOGIN_REQUEST_BOTTOMSHEET.ordinal());
    }

    /**
     * Sticky, so a LoginEvent posted before this activity registered is delivered when onCreate
     * registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEvent loginEvent) {
        IntentStarter.startLoginActivity(this);
    }

    /**
     * Returns true only when the action matches the bookings action string. The caller then skips
     * super.onNewIntent.
     */
    private boolean handleIntent(Intent intent) {
        String action = intent.getAction();

        if(action != null && action.contentEquals(getString(R.string.intent_bookings))){
            selectDrawerItem(R.id.menu_nav_bookings);
            return true;
        }

        return false;
    }


    private void setupDrawer(Account account) {
        // Needs the layout from setContentView; mDrawerLayout is also used later by
        // bindDrawerAndToolBar.
        mDrawerLayout = findViewById(R.id.drawerLayout);

        drawer = findViewById(R.id.navigationView);

        //setup drawer
        drawer.setNavigationItemSelectedListener(this);
        // This menu object is captured by the toggle listener below and emptied and refilled in
        // place.
        Menu menu = drawer.getMenu();
        setDrawerItemsVisibility(menu);

        View navHeader = drawer.getHeaderView(0);
        setCustomerAccountInfo(navHeader, account);

        toggleAccount = navHeader.findViewById(R.id.toggleAccount);
        toggleAccount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Checked: one item per stored account in group_accounts, with the account id as
                // item id and the customer or card number as label. A non-empty account name is
                // shown in an extra view, and the add entry with id -3 comes last.
                if (isChecked) {
                    menu.clear();

                    List<Account> accounts = accountManager.getAllAccounts();

                    for (Account acc : accounts) {

                        String text = getFinalCustomerId(acc);
                        int id = acc.getId();

                        MenuItem item = menu.add(R.id.group_accounts, id, 100, text);

                        if (!TextUtils.isEmpty(acc.getAccountName())) {
                            item.setActionView(R.layout.nav_drawer_account_item);
                            TextView textView = (TextView) item.getActionView();
                            textView.setText(acc.getAccountName());
                        }
                    }

                    menu.add(R.id.group_accounts, -3, 100, R.string.action_add_account);

                } else {
                    // Unchecked: the standard drawer items come back.
                    showMainMenuItems(drawer);
                }
            }
        });

        // A tap anywhere on the header works like tapping the toggle.
        navHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAccount.toggle();
            }
        });

    }

    /**
     * Connects the toolbar's menu button to the drawer. It uses mDrawerLayout, so it only works
     * after onCreate has run setupDrawer.
     */
    public void bindDrawerAndToolBar(Toolbar toolBar) {
        // setup hamburger
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                toolBar,
                R.string.drawer_open,
                R.string.drawer_close
        );

        // make hamburger come back
        drawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    private void showMainMenuItems(NavigationView drawer) {
        Menu menu = drawer.getMenu();
        // Clearing first keeps the inflated items from being appended to the ones already there.
        menu.clear();
        drawer.inflateMenu(R.menu.nav_drawer_content);
        // Inflating resets item visibility, so the resource-driven rules are applied again.
        setDrawerItemsVisibility(menu);
    }

    /**
     * A null account leaves the header as it is. The name line is hidden when the account name is
     * null or empty.
     */
    private void setCustomerAccountInfo(View navHeader, Account account) {
        if(account != null) {

            TextView customerIdView = navHeader.findViewById(R.id.customer_id);
            customerIdView.setText(getFinalCustomerId(account));


            String accountName = account.getAccountName();

            TextView userNameView = navHeader.findViewById(R.id.customer_name);

            if (accountName != null && !accountName.equals("")) {
                userNameView.setText(accountName);
                userNameView.setVisibility(View.VISIBLE);
            } else {
                userNameView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Prefers the customer number, then the card number, each formatted through its own string
     * resource. For example, an account with no customer number but card number 123 gets
     * drawer_card_nr filled with 123. With neither number, or a null account, the label is "".
     */
    private String getFinalCustomerId(Account account) {
        if(account == null){
            return "";
        }
        String customerId = account.getCustomerNr();
        if (!TextUtils.isEmpty(customerId)) {
            customerId = getString(R.string.drawer_customer_nr, customerId);
        } else {
            customerId = account.getCardNr();
            if (!TextUtils.isEmpty(customerId)) {
                customerId = getString(R.string.drawer_card_nr, customerId);
            } else {
                customerId = "";
            }
        }

        return customerId;
    }

    private void handleDrawerItemSelection(MenuItem item) {
        // The fragment is swapped before the item is checked; both use the same item id.
        swapFragments(item.getItemId());
        setNavigationDrawerCheckedItem(item);
    }

    private void setNavigationDrawerCheckedItem(MenuItem item) {
        final Menu menu = drawer.getMenu();
        // Every item is unchecked first, so only the new one stays checked.
        for(int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setChecked(false);
        }
        item.setChecked(true);
    }

    /**
     * Maps a drawer item id to a new screen; any other id gives null.
     */
    private Fragment createFragment(int menuItemId) {
        if (menuItemId == R.id.menu_nav_search) {
            return SearchMapFragment.newInstance();
        } else if (menuItemId == R.id.menu_nav_station) {
            return MyStationFragment.newInstance();
        } else if (menuItemId == R.id.menu_nav_bookings) {
            return BookingListFragment.newInstance();
        } else if (menuItemId == R.id.menu_nav_account) {
            return AccountFragment.newInstance();
        } else if (menuItemId == R.id.menu_nav_info) {
            return InfoFragment.newInstance();
        } else if (menuItemId == R.id.menu_nav_tutorial) {
            return TutorialFragment.newInstance();
        }  else if (menuItemId == R.id.menu_nav_settings) {
            return SettingsFragment.newInstance();
        }

        return null;
    }

    private void swapFragments(int menuItemId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Screens are found by their item id as tag, so each one is created once and later only
        // shown again.
        Fragment targetFragment = fragmentManager.findFragmentByTag(String.valueOf(menuItemId));

        if (targetFragment == null) {
            targetFragment = createFragment(menuItemId);
            ft.add(R.id.fragmentContainer, targetFragment, String.valueOf(menuItemId));
        }

        List<Fragment> fragList = fragmentManager.getFragments();
        // Every other screen is hidden rather than removed, so it keeps its state for the next
        // visit.
        for (Fragment frag : fragList) {
            if (frag != targetFragment) {
                ft.hide(frag);
            }
        }

        // Allows commits after state was saved, as can happen when this runs from onActivityResult
        // or onNewIntent.
        ft.show(targetFragment)
                .commitAllowingStateLoss();

        // Rebuilds the options menu for the screen now shown.
        invalidateOptionsMenu();
    }

    /**
     * Always returns true. The map fragment gets the location, and the search tab is selected if
     * the map is not showing.
     */
    private boolean handleDeepLinkIntent(LatLng latLng) {
        // Found by the search item's tag. If no map exists yet, selecting search creates a new
        // one, and that one does not receive latLng here.
        Fragment searchMap = getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.menu_nav_search));
        if(searchMap instanceof SearchMapFragment) {
            ((SearchMapFragment) searchMap).handleDeepLink(latLng);
        }
        if(searchMap == null || !searchMap.isVisible()) {
            selectDrawerItem(R.id.menu_nav_search);
        }
        return true;
    }

    /**
     * Both items must exist in the given menu. Tutorial is hidden when its URL resource is empty,
     * and station follows a bool resource.
     */
    private void setDrawerItemsVisibility(Menu menu) {

        MenuItem menuTutorial = menu.findItem(R.id.menu_nav_tutorial);
        menuTutorial.setVisible(!getResources().getString(R.string.tutorial_url).equals(""));

        MenuItem menuStation = menu.findItem(R.id.menu_nav_station);
        menuStation.setVisible(getResources().getBoolean(R.bool.my_station_menu_enable));
    }
}
