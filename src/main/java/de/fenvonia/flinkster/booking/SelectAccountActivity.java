/*
 * Shows every stored account in a vertical list and lets the user pick one to book with. onCreate
 * injects the managers, inflates the layout, titles the action bar and builds the list. The nested
 * adapter receives the account list, the host activity and the current account from
 * AccountManager. Tapping a row that is not yet marked hands that account back to the caller
 * through setResult with the ACCOUNT extra, and every tap then calls goHome.
 */
package de.fenvonia.flinkster.booking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.fenvonia.flinkster.BaseActivity;
import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.analytics.AnalyticManager;
import de.fenvonia.flinkster.api.persistent.Account;
import de.fenvonia.flinkster.auth.AccountManager;
import de.fenvonia.flinkster.constants.IntentKeys;
import de.fenvonia.flinkster.constants.ResultCode;
import de.fenvonia.flinkster.utils.SynchronizedOnClickListener;

import java.util.List;

import javax.inject.Inject;

public class SelectAccountActivity extends BaseActivity {

    @Inject
    AnalyticManager analyticManager;

    @Inject
    AccountManager accountManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must come before setupViews, which reads accountManager; without it the field
        // would still be null there.
        BaseApp.getAppComponent().inject(this);

        setContentView(R.layout.activity_select_booking_account);
        setupActionBar();
        setupViews();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Assumes the theme supplies an action bar, because getSupportActionBar returns null when
        // there is none and this call would then throw.
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.activity_select_booking_account_title);
    }

    private void setupViews() {
        List<Account> accounts = accountManager.getAllAccounts();

        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        RecyclerView list = findViewById(R.id.select_account_list);
        list.setLayoutManager(llm);

        // The current account is read once, when the list is built; the adapter compares every row
        // against this reference, so the marks are not redrawn if the current account changes
        // later.
        Account currentlySelected = accountManager.getCurrent();

        SelectBookingAccountAdapter listAdapter = new SelectBookingAccountAdapter(accounts, this, currentlySelected);
        list.setAdapter(listAdapter);
    }

    @Override
    protected AnalyticManager getAnalyticManager() {
        return analyticManager;
    }

    /**
     * Binds one row per account and keeps the host activity so that a click can set the activity's
     * result and leave.
     */
    private static class SelectBookingAccountAdapter extends RecyclerView.Adapter<SelectBookingAccountAdapter.ViewHolder> {

        private final List<Account> items;
        private final SelectAccountActivity hostActivity;
        /**
         * Each row's account is compared with this one using equals to decide whether the row is
         * drawn as selected.
         */
        private final Account current;

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout accountNumberLayout;
            public TextView accountNumberTextView;
            public TextView accountLabelTextView;
            public ImageView accountNumberSelectedView;

            public ViewHolder(View v) {
                super(v);
                accountNumberLayout = v.findViewById(R.id.select_account_number_parent);
                accountNumberTextView = v.findViewById(R.id.select_account_number);
                accountLabelTextView = v.findViewById(R.id.select_account_label);
                accountNumberSelectedView = v.findViewById(R.id.select_account_number_selected);
            }
        }

        public SelectBookingAccountAdapter(List<Account> items, SelectAccountActivity hostActivity, Account current) {
            this.items = items;
            this.hostActivity = hostActivity;
            this.current = current;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_account_number, viewGroup, false);
            return new ViewHolder(view);
        }


        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            final Account item = items.get(i);

            Context context = viewHolder.accountNumberTextView.getContext();

            // The customer number takes precedence, and the card number is shown only when the
            // customer number is null. Each is formatted into its own string resource.
            if (item.getCustomerNr() != null) {
                viewHolder.accountNumberTextView.setText(String.format(context.getString(R.string.select_account_customer_number), item.getCustomerNr()));
            } else {
                viewHolder.accountNumberTextView.setText(String.format(context.getString(R.string.select_account_card_number), item.getCardNr()));
            }

            String label = item.getAccountName();
            // The label line is visible only for a non-empty account name.
            if (!TextUtils.isEmpty(label)) {
                viewHolder.accountLabelTextView.setVisibility(View.VISIBLE);
                viewHolder.accountLabelTextView.setText(label);
            } else {
                viewHolder.accountLabelTextView.setVisibility(View.GONE);
            }

            // Both branches set the selected state and the mark's visibility explicitly because
            // RecyclerView reuses holders. A recycled row would otherwise keep the check mark of
            // the account it showed before.
            if (item.equals(current)) {
                viewHolder.accountNumberLayout.setSelected(true);
                viewHolder.accountNumberSelectedView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.accountNumberLayout.setSelected(false);
                viewHolder.accountNumberSelectedView.setVisibility(View.GONE);
            }

            viewHolder.accountNumberLayout.setOnClickListener(new SynchronizedOnClickListener() {
                @Override
                public void click(@NonNull View v) {
                    // The row's child at index 1 decides the path. When it is not visible, the row
                    // counts as unselected, so it is marked selected and the tapped account goes
                    // into the result intent under the ACCOUNT key, with the SUCCESS ordinal as
                    // the result code.
                    if (((RelativeLayout) v).getChildAt(1).getVisibility() != View.VISIBLE) {
                        viewHolder.accountNumberSelectedView.setVisibility(View.GONE);

                        v.setSelected(true);

                        Intent result = new Intent();
                        result.putExtra(IntentKeys.ACCOUNT.name(), item);
                        hostActivity.setResult(ResultCode.SUCCESS.ordinal(), result);
                    }
                    // goHome runs for every tap. Tapping an already marked row sets no new result,
                    // so the caller gets whatever result was set earlier, or Android's default
                    // RESULT_CANCELED if none was.
                    hostActivity.goHome();
                }
            });
        }

        @Override
        public int getItemCount() {
            // One row per account; an empty list shows no rows.
            return items.size();
        }
    }
}
