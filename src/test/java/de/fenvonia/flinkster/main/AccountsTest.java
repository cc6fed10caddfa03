package de.fenvonia.flinkster.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.fenvonia.flinkster.IntentStarter;
import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.TestServer;
import de.fenvonia.flinkster.api.events.LoginEvent;
import de.fenvonia.flinkster.api.hal3.model.HAL3Error;
import de.fenvonia.flinkster.api.persistent.Account;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.auth.LoginActivity;
import de.fenvonia.flinkster.auth.RefreshAccountEventListener;
import de.fenvonia.flinkster.booking.SelectAccountActivity;
import de.fenvonia.flinkster.constants.IntentKeys;
import de.fenvonia.flinkster.constants.RequestCode;
import de.fenvonia.flinkster.constants.ResultCode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private MainActivity activity;
    private AccountManager accounts;

    @Before
    public void setUp() {
        TestServer.start(app);
        activity = start(MainActivity.class, null);
        accounts = activity.accountManager;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().removeStickyEvent(LoginEvent.class);
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Lets the main looper run until the condition holds, waiting for the server's answers. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The next start of the login screen, skipping other started activities. */
    private static Intent startedLogin() {
        Intent intent;
        while ((intent = shadowOf((android.app.Application) RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (LoginActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private Account login(String login, String password, boolean further) throws Exception {
        Account account = accounts.login(login, password, further);
        idle();
        return account;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private LoginActivity submit(Intent intent, String login, String password) {
        LoginActivity screen = start(LoginActivity.class, intent);
        ((EditText) screen.findViewById(R.id.login_customer)).setText(login);
        ((EditText) screen.findViewById(R.id.login_password)).setText(password);
        screen.findViewById(R.id.login_submit).performClick();
        return screen;
    }

    @Test
    public void firstStartRunsOnATryOutAccountWithoutLogin() {
        assertTrue(accounts.getCurrent().isTryOutAccount());
        assertNull(startedLogin());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loginStoresTheAccountAndEndsWithSuccess() throws Exception {
        IntentStarter.startLoginActivityForResult(activity, RequestCode.LOGIN_REQUEST_ACCOUNT.ordinal());
        LoginActivity screen = submit(startedLogin(), "erika@example.org", "secret1");
        await(screen::isFinishing);

        assertEquals(ResultCode.SUCCESS.ordinal(), shadowOf(screen).getResultCode());
        assertEquals("100001", accounts.getCurrent().getCustomerNr());
        AccountManager restarted = new AccountManager(app, PreferenceManager.getDefaultSharedPreferences(app), null);
        assertEquals("100001", restarted.getCurrent().getCustomerNr());
        assertNotNull(restarted.getCurrent().getCustomerInfo().getStation().getName());
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStays() throws Exception {
        LoginActivity screen = submit(null, "100001", "wrong");
        await(() -> ShadowDialog.getLatestDialog() != null);

        assertEquals("Login failed", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        assertFalse(screen.isFinishing());
        assertTrue(accounts.getCurrent().isTryOutAccount());
        screen.onBackPressed();
        assertEquals(ResultCode.CANCELED.ordinal(), shadowOf(screen).getResultCode());
    }

    @Test
    public void accountNeedingALoginIsSentToLoginAndLeavingItClosesTheApp() throws Exception {
        login("100001", "secret1", false);
        accounts.login(accounts.getCurrent());
        startedLogin();
        MainActivity restarted = start(MainActivity.class, null);

        Intent intent = startedLogin();
        assertEquals(RequestCode.LOGIN_REQUEST_FIRST_LAUNCH.ordinal(), intent.getIntExtra(IntentStarter.EXTRA_REQUEST_CODE, -1));
        LoginActivity screen = start(LoginActivity.class, intent);
        screen.onBackPressed();
        assertEquals(ResultCode.FIRST_LAUNCH.ordinal(), shadowOf(screen).getResultCode());
        shadowOf(restarted).receiveResult(intent, ResultCode.FIRST_LAUNCH.ordinal(), null);
        assertTrue(restarted.isFinishing());
    }

    @Test
    public void drawerHeaderListsSwitchesAndAddsAccounts() throws Exception {
        Account erika = login("100001", "secret1", false);
        login("max@example.org", "secret2", true);
        View header = activity.drawer.getHeaderView(0);
        assertEquals("Customer no. 100002", text(header, R.id.customer_id));
        assertEquals("Max Schmidt", text(header, R.id.customer_name));

        header.performClick();
        Menu menu = activity.drawer.getMenu();
        assertEquals(3, menu.size());
        assertEquals("Customer no. 100001", menu.findItem(erika.getId()).getTitle().toString());
        assertEquals("Erika Mustermann", ((TextView) menu.findItem(erika.getId()).getActionView()).getText().toString());
        menu.performIdentifierAction(erika.getId(), 0);
        idle();
        assertEquals(erika, accounts.getCurrent());
        assertEquals("Customer no. 100001", text(header, R.id.customer_id));
        assertNotNull(menu.findItem(R.id.menu_nav_search));

        header.performClick();
        menu.performIdentifierAction(-3, 0);
        assertTrue(startedLogin().getBooleanExtra(IntentKeys.FLAG_ADD_ACCOUNT.name(), false));
    }

    @Test
    public void loginShowsTheDialogsOfTheProfileAndTheAnsweringPage() throws Exception {
        login("100002", "secret2", false);
        await(() -> ShadowDialog.getShownDialogs().size() == 4);

        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
        }
        assertTrue(messages.contains(app.getString(R.string.not_fully_unlocked)));
        assertTrue(messages.contains(app.getString(R.string.contract_cancelled)));
        assertTrue(messages.contains("Driving licence expired\nPayment overdue\n"));

        AlertDialog unlock = (AlertDialog) ShadowDialog.getShownDialogs()
                .get(messages.indexOf(app.getString(R.string.not_fully_unlocked)));
        startedLogin();
        unlock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(app.getString(R.string.home_page), browser.getDataString());
    }

    @Test
    public void refreshReloadsTheCustomerInfoAndAnExpiredLoginOpensLogin() throws Exception {
        Account erika = login("100001", "secret1", false);
        List<Object> results = new ArrayList<>();
        RefreshAccountEventListener listener = new RefreshAccountEventListener() {
            @Override
            public void onRefreshSuccess(Account account) {
                results.add(account);
            }

            @Override
            public void onRefreshFailed(HAL3Error error) {
                results.add(error);
            }
        };
        accounts.refreshAccount(erika, listener);
        await(() -> results.size() == 1);
        assertEquals(erika, results.get(0));
        assertNull(startedLogin());

        TestServer.post("admin/expire", "{\"customerNr\":\"100001\"}");
        accounts.refreshAccount(erika, listener);
        await(() -> results.size() == 2);
        assertEquals(401, ((HAL3Error) results.get(1)).getErrorCode());
        idle();
        assertNotNull(startedLogin());
    }

    @Test
    public void selectAccountMarksTheCurrentAndReturnsThePickedOne() throws Exception {
        Account erika = login("100001", "secret1", false);
        login("100002", "secret2", true);
        SelectAccountActivity select = start(SelectAccountActivity.class, null);
        RecyclerView list = select.findViewById(R.id.select_account_list);
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);

        assertEquals("Customer no. 100001", text(first, R.id.select_account_number));
        assertEquals("Erika Mustermann", text(first, R.id.select_account_label));
        assertEquals(View.GONE, first.findViewById(R.id.select_account_number_selected).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.select_account_number_selected).getVisibility());
        first.performClick();
        assertEquals(ResultCode.SUCCESS.ordinal(), shadowOf(select).getResultCode());
        assertEquals(erika, shadowOf(select).getResultIntent().getSerializableExtra(IntentKeys.ACCOUNT.name()));
    }

    @Test
    public void accountScreenAsksTheTryOutToLogInAndListsInvoicesAfterLogin() throws Exception {
        activity.drawer.getMenu().performIdentifierAction(R.id.menu_nav_account, 0);
        idle();
        View root = activity.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(R.id.menu_nav_account)).getView();
        View hint = root.findViewById(R.id.view_login_required);
        assertEquals(View.VISIBLE, hint.getVisibility());
        hint.findViewById(R.id.button_login).performClick();
        assertEquals(RequestCode.LOGIN_REQUEST_ACCOUNT.ordinal(), startedLogin().getIntExtra(IntentStarter.EXTRA_REQUEST_CODE, -1));

        login("100001", "secret1", false);
        assertEquals(View.GONE, hint.getVisibility());
        RecyclerView list = root.findViewById(R.id.invoice_list);
        await(() -> list.getChildCount() == 3);
        assertEquals(app.getString(R.string.bills_preview), text(list.getChildAt(0), R.id.invoice_title));
        assertEquals("March 2024", text(list.getChildAt(1), R.id.invoice_title));
        assertEquals("€124.50", text(list.getChildAt(1), R.id.invoice_amount));
        assertEquals("February 2024", text(list.getChildAt(2), R.id.invoice_title));

        list.getChildAt(1).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("/R-100001-2024-03.pdf"));
    }
}
