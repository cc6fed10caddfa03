/*
 * Shows the current account's invoices in a list, or the login view when the account is a try-out
 * account. While its view exists, the fragment listens for account changes and applies the current
 * account at once. Each change clears the list and, for a real account, loads the invoices on a
 * background thread. The result or error is posted back to the list's UI thread and dropped if the
 * fragment is no longer added.
 */
package de.fenvonia.flinkster.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.api.hal3.HAL3Api;
import de.fenvonia.flinkster.api.hal3.HAL3Exception;
import de.fenvonia.flinkster.api.hal3.model.HAL3Error;
import de.fenvonia.flinkster.api.hal3.model.InvoiceItem;
import de.fenvonia.flinkster.api.persistent.Account;
import de.fenvonia.flinkster.auth.AccountChangeListener;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.constants.RequestCode;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;

/**
 * The invoices of the logged-in account, or the login hint for the try-out account.
 */
public class AccountFragment extends LoginRequiredFragment implements AccountChangeListener {

    @Inject
    AccountManager accountManager;
    @Inject
    HAL3Api hal3Api;

    private ViewGroup contentView;
    private RecyclerView invoiceList;
    private int accountChangeListenerId;

    public AccountFragment() {
        BaseApp.getAppComponent().inject(this);
    }

    public static Fragment newInstance() {
        return new AccountFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account, container, false);
        contentView = rootView.findViewById(R.id.account_content);
        invoiceList = rootView.findViewById(R.id.invoice_list);
        invoiceList.setLayoutManager(new LinearLayoutManager(getActivity()));
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keep the returned id; onDestroyView needs it to remove exactly this listener.
        accountChangeListenerId = accountManager.addAccountChangeListener(this);
        onAccountChange(accountManager.getCurrent());
    }

    @Override
    public void onDestroyView() {
        accountManager.removeAccountChangeListener(accountChangeListenerId);
        super.onDestroyView();
    }

    @Override
    public void onAccountChange(Account account) {
        // Cleared first so the previous account's invoices never stay visible while new ones load
        // or when the login view is shown.
        invoiceList.setAdapter(null);
        if (account.isTryOutAccount()) {
            showLoginView();
        } else {
            hideLoginView();
            loadInvoices(account);
        }
    }

    private void loadInvoices(Account account) {
        // The request runs off the main thread; each outcome becomes a Runnable so that only view
        // work happens on the UI thread.
        new Thread(() -> {
            Runnable show;
            try {
                JSONArray invoices = hal3Api.get("invoices", account).optJSONArray("invoices");
                List<InvoiceItem> items = new ArrayList<>();
                for (int i = 0; i < invoices.length(); i++) {
                    items.add(new InvoiceItem(invoices.optJSONObject(i)));
                }
                show = () -> invoiceList.setAdapter(new InvoiceListAdapter(items));
            } catch (HAL3Exception e) {
                show = () -> handleError(e.getError());
            } catch (ParseException e) {
                // A parse failure is shown as a HAL3Error with code 0, no title and the
                // exception's message.
                show = () -> handleError(new HAL3Error(0, null, e.getMessage()));
            }
            // Copied into an effectively final local, because show is assigned in several branches
            // and a lambda cannot capture it.
            Runnable shown = show;
            invoiceList.post(() -> {
                // The fragment may have been detached while the request ran; then the result is
                // dropped instead of touching a view that is gone.
                if (isAdded()) {
                    shown.run();
                }
            });
        }).start();
    }

    @Override
    public ViewGroup getViewContainer() {
        return contentView;
    }

    @Override
    public int getLoginRequestCode() {
        // LOGIN_REQUEST_ACCOUNT is the third constant of RequestCode, so this returns 2.
        return RequestCode.LOGIN_REQUEST_ACCOUNT.ordinal();
    }

    @Override
    public int getFragmentTitle() {
        return R.string.nav_title_account;
    }
}
