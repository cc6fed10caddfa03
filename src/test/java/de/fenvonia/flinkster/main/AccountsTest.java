/*
 * Exercises account handling end to end against TestServer: the try-out account on first start,
 * login through LoginActivity and AccountManager, persistence in the default shared preferences,
 * the drawer's account switcher, the account picker, profile dialogs, refresh, and the invoice
 * list on the account screen. Each test starts from the MainActivity built in setUp. Every
 * activity opened through start is kept so tearDown can wind it down. The class itself is the
 * RefreshAccountEventListener and collects refresh outcomes in results.
 */
package de.fenvonia.flinkster.main;

import static de.fenvonia.flinkster.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
public class AccountsTest implements RefreshAccountEventListener {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every controller created by start, so tearDown can pause, stop and destroy each activity in
     * the order they were opened.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private MainActivity activity;
    private AccountManager accounts;
    /**
     * Refresh outcomes in arrival order: an Account on success, an Integer error code on failure.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        TestServer.start(app);
        activity = start(MainActivity.class, null);
        // Uses the activity's own manager, so logins made here change what the activity shows.
        accounts = activity.accountManager;
    }

    @After
    public void tearDown() {
        // Sticky events stay in the default bus and would reach subscribers that register in the
        // next test.
        EventBus.getDefault().removeStickyEvent(LoginEvent.class);
        controllers.forEach(controller -> controller.pause().stop().destroy());
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // A null intent lets Robolectric build a default one. setup runs the lifecycle up to
        // resumed.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    private static void idle() {
        // Advances the looper clock by 20 ms. This also runs runnables posted with short delays,
        // not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The next start of the login screen, skipping other started activities. */
    private Intent startedLogin() {
        // Reads and discards started intents until a LoginActivity intent or the end of the queue.
        // Null therefore means no login was started since the last drain. Callers also use it only
        // to empty the queue.
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && !LoginActivity.class.getName().equals(intent.getComponent().getClassName())) {
        }
        return intent;
    }

    private Account login(String login, String password, boolean further) throws Exception {
        // Runs the manager's login, then idles so UI updates posted by it take effect before
        // assertions.
        Account account = accounts.login(login, password, further);
        idle();
        return account;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Binds the row holder of the child to another position, as scrolling recycles it. */
    @SuppressWarnings("unchecked")
    private static View rebind(RecyclerView list, int child, int position) {
        // Binds the holder now showing the given child to another adapter position. This proves
        // binding resets state left from the old row; for example, child 1 was the selected row,
        // so rebinding it to position 0 must hide the marker.
        RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(child));
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).bindViewHolder(holder, position);
        return holder.itemView;
    }

    private LoginActivity submit(Intent intent, String password) {
        // The customer field always gets the same address; only the password varies. The intent
        // may be null, as in the wrong-password test.
        LoginActivity screen = start(LoginActivity.class, intent);
        ((EditText) screen.findViewById(R.id.login_customer)).setText("erika@example.org");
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
    public void loginStoresTheAccountAndEndsWithSuccess() {
        // The started intent, carrying the request code, is taken from the queue by startedLogin
        // and passed on to submit.
        IntentStarter.startLoginActivityForResult(activity, RequestCode.LOGIN_REQUEST_ACCOUNT.ordinal());
        LoginActivity screen = submit(startedLogin(), "secret1");
        // Login finishes asynchronously against the server, so this waits for the screen to finish
        // before checking its result.
        waitFor(screen::isFinishing);

        assertEquals(ResultCode.SUCCESS.ordinal(), shadowOf(screen).getResultCode());
        assertEquals("100001", accounts.getCurrent().getCustomerNr());
        // A second manager reading the same default preferences shows that the account was
        // persisted, not only held in memory.
        Account stored = new AccountManager(app, PreferenceManager.getDefaultSharedPreferences(app), null).getCurrent();
        assertEquals("Frankfurt Hauptbahnhof", stored.getCustomerInfo().getStation().getName());
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStays() {
        LoginActivity screen = submit(null, "wrong");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        // The title comes from the server's error response.
        assertEquals("Login failed", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        assertFalse(screen.isFinishing());
        assertTrue(accounts.getCurrent().isTryOutAccount());
        // Leaving by back after a failed login yields CANCELED.
        screen.onBackPressed();
        assertEquals(ResultCode.CANCELED.ordinal(), shadowOf(screen).getResultCode());
    }

    @Test
    public void accountNeedingALoginIsSentToLoginAndLeavingItClosesTheApp() throws Exception {
        login("100001", "secret1", false);
        // Logging in again on the stored account is what, per the assertions below, makes the next
        // MainActivity start open login with the first-launch request code.
        accounts.login(accounts.getCurrent());
        MainActivity restarted = start(MainActivity.class, null);

        Intent intent = startedLogin();
        assertEquals(RequestCode.LOGIN_REQUEST_FIRST_LAUNCH.ordinal(), intent.getIntExtra(IntentStarter.EXTRA_REQUEST_CODE, -1));
        LoginActivity screen = start(LoginActivity.class, intent);
        screen.onBackPressed();
        // Back on a first-launch login yields FIRST_LAUNCH. Feeding that result to MainActivity
        // finishes it, which closes the app.
        assertEquals(ResultCode.FIRST_LAUNCH.ordinal(), shadowOf(screen).getResultCode());
        shadowOf(restarted).receiveResult(intent, ResultCode.FIRST_LAUNCH.ordinal(), null);
        assertTrue(restarted.isFinishing());
    }

    @Test
    public void drawerHeaderListsSwitchesAndAddsAccounts() throws Exception {
        Account erika = login("100001", "secret1", false);
        // The second login passes true and leaves Max as the current account, as the header shows.
        login("max@example.org", "secret2", true);
        View header = activity.drawer.getHeaderView(0);
        assertEquals("Max Schmidt", text(header, R.id.customer_name));

        // Clicking the header switches the drawer menu to the account list; three items are
        // expected there.
        header.performClick();
        Menu menu = activity.drawer.getMenu();
        assertEquals(3, menu.size());
        // Menu item ids are account ids. The title holds the customer number, and the action view
        // holds the name.
        assertEquals("Customer no. 100001", menu.findItem(erika.getId()).getTitle().toString());
        assertEquals("Erika Mustermann", ((TextView) menu.findItem(erika.getId()).getActionView()).getText().toString());
        menu.performIdentifierAction(erika.getId(), 0);
        idle();
        assertEquals(erika, accounts.getCurrent());
        assertEquals("Customer no. 100001", text(header, R.id.customer_id));

        header.performClick();
        // The item with id -3 starts LoginActivity with FLAG_ADD_ACCOUNT set.
        menu.performIdentifierAction(-3, 0);
        assertTrue(startedLogin().getBooleanExtra(IntentKeys.FLAG_ADD_ACCOUNT.name(), false));
    }

    @Test
    public void loginShowsTheDialogsOfTheProfileAndTheAnsweringPage() throws Exception {
        login("100002", "secret2", false);
        // This customer's profile yields four dialogs whose order is not assumed, so their
        // messages are collected and searched by content.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 4);

        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
        }
        assertTrue(messages.contains(app.getString(R.string.contract_cancelled)));
        // Several reasons are joined into one message, each followed by a newline.
        assertTrue(messages.contains("Driving licence expired\nPayment overdue\n"));
        AlertDialog unlock = (AlertDialog) ShadowDialog.getShownDialogs()
                .get(messages.indexOf(app.getString(R.string.not_fully_unlocked)));
        // Drains the queue so the next started intent read below comes from the button click.
        startedLogin();
        unlock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.home_page), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Override
    public void onRefreshSuccess(Account account) {
        results.add(account);
    }

    @Override
    public void onRefreshFailed(HAL3Error error) {
        results.add(error.getErrorCode());
    }

    @Test
    public void refreshReloadsTheCustomerInfoAndAnExpiredLoginOpensLogin() throws Exception {
        Account erika = login("100001", "secret1", false);
        accounts.refreshAccount(erika, this);
        waitFor(() -> results.size() == 1);
        assertEquals(erika, results.get(0));
        assertNull(startedLogin());

        // The admin endpoint expires the customer's session, so the next refresh fails with 401
        // and opens login.
        TestServer.post("admin/expire", "{\"customerNr\":\"100001\"}");
        accounts.refreshAccount(erika, this);
        // Both the failure callback and the login start are awaited, since they may arrive at
        // different times. startedLogin drains the queue on each poll.
        waitFor(() -> results.size() == 2 && startedLogin() != null);
        assertEquals(401, results.get(1));
    }

    @Test
    public void selectAccountMarksTheCurrentAndReturnsThePickedOne() throws Exception {
        Account erika = login("100001", "secret1", false);
        login("100002", "secret2", true);
        SelectAccountActivity select = start(SelectAccountActivity.class, null);
        RecyclerView list = select.findViewById(R.id.select_account_list);
        View first = list.getChildAt(0);

        assertEquals("Customer no. 100001", text(first, R.id.select_account_number));
        assertEquals("Erika Mustermann", text(first, R.id.select_account_label));
        // The marker is hidden on Erika's row and shown on the second row, the current account.
        assertEquals(View.GONE, first.findViewById(R.id.select_account_number_selected).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.select_account_number_selected).getVisibility());
        first.performClick();
        assertEquals(ResultCode.SUCCESS.ordinal(), shadowOf(select).getResultCode());
        assertEquals(erika, shadowOf(select).getResultIntent().getSerializableExtra(IntentKeys.ACCOUNT.name()));
        // The recycled holder of the selected row, bound to position 0, must hide the marker
        // again.
        assertEquals(View.GONE, rebind(list, 1, 0).findViewById(R.id.select_account_number_selected).getVisibility());
    }

    @Test
    public void accountScreenAsksTheTryOutToLogInAndListsInvoicesAfterLogin() throws Exception {
        // The try-out account still reaches the account screen, but only its login hint is useful.
        activity.drawer.getMenu().performIdentifierAction(R.id.menu_nav_account, 0);
        idle();
        View root = activity.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(R.id.menu_nav_account)).getView();
        View hint = root.findViewById(R.id.view_login_required);
        hint.findViewById(R.id.button_login).performClick();
        assertEquals(RequestCode.LOGIN_REQUEST_ACCOUNT.ordinal(), startedLogin().getIntExtra(IntentStarter.EXTRA_REQUEST_CODE, -1));

        login("100001", "secret1", false);
        // The hint disappears after login without navigating again.
        assertEquals(View.GONE, hint.getVisibility());
        RecyclerView list = root.findViewById(R.id.invoice_list);
        // The invoice adapter is set only once invoices have loaded.
        waitFor(() -> list.getAdapter() != null);
        idle();
        // A preview row comes first, then the invoices, three rows in all.
        assertEquals(3, list.getChildCount());
        assertEquals(app.getString(R.string.bills_preview), text(list.getChildAt(0), R.id.invoice_title));
        assertEquals("March 2024", text(list.getChildAt(1), R.id.invoice_title));
        assertEquals("€124.50", text(list.getChildAt(1), R.id.invoice_amount));

        list.getChildAt(1).performClick();
        // Clicking an invoice opens its PDF by URL.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("/R-100001-2024-03.pdf"));
        // Rebinding the invoice row to the preview position must clear the amount left from the
        // invoice.
        assertEquals("", text(rebind(list, 1, 0), R.id.invoice_amount));
    }
}
