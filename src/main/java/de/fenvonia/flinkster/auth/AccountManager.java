/*
 * Keeps the list of logged-in accounts and the current one. The list is stored in the preferences
 * as Base64 text of its Java-serialized form, together with the current account's id. Logins and
 * refreshes call HAL3, change the list under the lock on this object and store it again. Listeners
 * registered here are then called through a Handler on the main thread. When no stored account is
 * current, getCurrent returns a fixed try-out account with id 0.
 */
package de.fenvonia.flinkster.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Base64;
import android.util.SparseArray;

import de.fenvonia.flinkster.api.hal3.HAL3Api;
import de.fenvonia.flinkster.api.hal3.HAL3Exception;
import de.fenvonia.flinkster.api.hal3.model.CustomerInfo;
import de.fenvonia.flinkster.api.persistent.Account;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Keeps the accounts in the preferences; without one the current account is a try-out account.
 */
public class AccountManager {

    private static final String PREF_ACCOUNTS = "accounts";
    private static final String PREF_CURRENT_ACCOUNT = "current_account";

    private final SharedPreferences preferences;
    private final HAL3Api hal3Api;
    /**
     * Id 0 is also the default current id read from the preferences.
     */
    private final Account tryOutAccount = new Account(0, null, null, null, null, true, null);
    private final Handler mainHandler;
    private final List<Account> accounts;
    /**
     * Both listener maps draw ids from nextListenerId, so an id is unique across the two.
     */
    private final SparseArray<AccountChangeListener> accountChangeListeners = new SparseArray<>();
    private final SparseArray<LoginEventListener> loginEventListeners = new SparseArray<>();
    private int nextListenerId;
    /**
     * Null means no stored account is current, and getCurrent then answers with the try-out
     * account.
     */
    private Account current;

    public AccountManager(Context context, SharedPreferences preferences, HAL3Api hal3Api) {
        this.preferences = preferences;
        this.hal3Api = hal3Api;
        mainHandler = new Handler(context.getMainLooper());
        // Loaded before the current id is looked up, because getAccountById searches this list.
        accounts = load();
        // With no stored preference the id is 0. Logins assign ids from 1 upward, so no stored
        // account matches, current stays null, and getCurrent yields the try-out account.
        current = getAccountById(preferences.getInt(PREF_CURRENT_ACCOUNT, tryOutAccount.getId()));
    }

    public synchronized List<Account> getAllAccounts() {
        // Returns a copy, so callers can iterate it without holding the lock.
        return new ArrayList<>(accounts);
    }

    public synchronized Account getCurrent() {
        return current != null ? current : tryOutAccount;
    }

    public synchronized Account getAccountById(int id) {
        for (Account account : accounts) {
            if (account.getId() == id) {
                return account;
            }
        }
        return null;
    }

    public void switchAccount(Account account) {
        synchronized (this) {
            current = account;
            // Stored under the lock. The notification goes out after the lock is released and
            // reaches listeners later, on the main thread.
            store();
        }
        notifyAccountChange(account);
    }

    /**
     * Makes the account current, replacing the one with its customer number or, unless further
     * is asked for, the current one. Not on the main thread.
     */
    public Account login(String login, String password, boolean furtherAccount) throws HAL3Exception {
        Map<String, String> body = new HashMap<>();
        body.put("login", login);
        body.put("password", password);
        // Blocks on the network and runs before the lock is taken, so other calls are not held up
        // by the request.
        JSONObject answer = hal3Api.post("login", null, new JSONObject(body));
        JSONObject customerInfo = answer.optJSONObject("customerInfo");
        Account account;
        synchronized (this) {
            // A stored account with the same customer number is replaced ahead of the current one,
            // and the last match in the list wins. The new id is one more than the highest stored
            // id and at least 1. For example, with stored ids 1 and 3, furtherAccount true and a
            // new customer number, replaced stays null and the id is 4.
            Account replaced = furtherAccount ? null : current;
            int id = 1;
            for (Account stored : accounts) {
                if (answer.optString("customerNr").equals(stored.getCustomerNr())) {
                    replaced = stored;
                }
                id = Math.max(id, stored.getId() + 1);
            }
            // A replaced account passes its id on, so the stored current id still finds it. The
            // token defaults to an empty string, and the other text fields default to null.
            account = new Account(replaced != null ? replaced.getId() : id,
                    answer.optString("customerNr", null), answer.optString("cardNr", null),
                    answer.optString("name", null), answer.optString("token"), false,
                    customerInfo == null ? null : new CustomerInfo(customerInfo));
            if (replaced != null) {
                accounts.set(accounts.indexOf(replaced), account);
            } else {
                accounts.add(account);
            }
            current = account;
            // Persists both the list and the new current id before any listener hears of the
            // change.
            store();
        }
        notifyAccountChange(account);
        // Login listeners are only called when the answer carried customer info with a profile.
        if (account.getCustomerInfo() != null && account.getCustomerInfo().getProfile() != null) {
            mainHandler.post(() -> {
                for (int i = 0; i < loginEventListeners.size(); i++) {
                    loginEventListeners.valueAt(i).onLoginSuccess(account.getCustomerInfo().getProfile());
                }
            });
        }
        return account;
    }

    /**
     * Only marks the account and persists it. It neither contacts the server nor changes the
     * current account.
     */
    public synchronized void login(Account account) {
        account.setUserInputRequired(true);
        store();
    }

    public void refreshAccount(final Account account, final RefreshAccountEventListener listener) {
        // Each call starts its own thread for the blocking HAL3 request. Inside the lambda, this
        // is still the AccountManager, so the update shares the lock with the other methods.
        new Thread(() -> {
            try {
                CustomerInfo customerInfo = new CustomerInfo(hal3Api.get("customer", account));
                synchronized (this) {
                    account.setCustomerInfo(customerInfo);
                    store();
                }
                // Both outcomes are posted to the main thread so the listener can touch the UI.
                mainHandler.post(() -> listener.onRefreshSuccess(account));
            } catch (HAL3Exception e) {
                mainHandler.post(() -> listener.onRefreshFailed(e.getError()));
            }
        }).start();
    }

    public int addAccountChangeListener(AccountChangeListener listener) {
        // Ids start at 1. The returned id is what removeAccountChangeListener expects.
        accountChangeListeners.put(++nextListenerId, listener);
        return nextListenerId;
    }

    public void removeAccountChangeListener(int id) {
        accountChangeListeners.remove(id);
    }

    public int addLoginEventListener(LoginEventListener listener) {
        loginEventListeners.put(++nextListenerId, listener);
        return nextListenerId;
    }

    public void removeLoginEventListener(int id) {
        loginEventListeners.remove(id);
    }

    private void notifyAccountChange(Account account) {
        // The listener map is read when the posted runnable runs, not when it is posted.
        mainHandler.post(() -> {
            for (int i = 0; i < accountChangeListeners.size(); i++) {
                accountChangeListeners.valueAt(i).onAccountChange(account);
            }
        });
    }

    /**
     * Every caller holds the lock on this object, so the list cannot change while it is
     * serialized. A copy of the list is written.
     */
    private void store() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new ArrayList<>(accounts));
        } catch (IOException e) {
            // Writing to an in-memory stream surfaces an IOException only from serialization
            // itself, and it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        preferences.edit()
                .putString(PREF_ACCOUNTS, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP))
                .putInt(PREF_CURRENT_ACCOUNT, getCurrent().getId())
                .apply();
    }

    @SuppressWarnings("unchecked")
    private List<Account> load() {
        String stored = preferences.getString(PREF_ACCOUNTS, null);
        if (stored != null) {
            try (ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)))) {
                return (List<Account>) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                Timber.e(e, "stored accounts unreadable");
            }
        }
        return new ArrayList<>();
    }
}
