/*
 * Binds a list of invoice items to RecyclerView rows, with a preview row at position 0 and a bill
 * row for every later position. Each row shows a title and an amount, and a tap opens that item's
 * PDF URL in an external browser. The separator is hidden on the last row only.
 */
package de.fenvonia.flinkster.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.IntentStarter;
import de.fenvonia.flinkster.R;
import de.fenvonia.flinkster.api.hal3.model.InvoiceItem;
import de.fenvonia.flinkster.utils.DateUtils;
import de.fenvonia.flinkster.utils.FormattingHelper;
import de.fenvonia.flinkster.utils.SynchronizedOnClickListener;

import java.util.Date;
import java.util.List;

import javax.inject.Inject;

public class InvoiceListAdapter extends RecyclerView.Adapter<InvoiceListAdapter.ViewHolder> {

    @Inject
    FormattingHelper formattingHelper;
    /**
     * Stored as passed, not copied; every bind and item count reads this list directly.
     */
    private List<InvoiceItem> items;

    public InvoiceListAdapter(List<InvoiceItem> items) {
        super();
        this.items = items;
        // Fills formattingHelper, which onBindViewHolder needs for every row after the first.
        BaseApp.getAppComponent().inject(this);
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_bill, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final InvoiceItem item = items.get(position);

        // A new listener is set on each bind and replaces the one left by the row's earlier item,
        // so a recycled row opens the current item's PDF. Position 0 gets a listener too.
        holder.itemLayout.setOnClickListener(new SynchronizedOnClickListener() {
            @Override
            public void click(@NonNull View v) {
                Context context = v.getContext();
                IntentStarter.startExternalBrowser(context, item.getPdfUrl());
            }
        });

        // The first entry is not a bill.
        if (position != 0) {
            Date printDate = item.getPrintDate();
            holder.txtViewTitle.setText(DateUtils.getMMMMyyyyString(printDate));
            // The amount is an int handed to formatAmount together with its currency code.
            int amount = items.get(position).getAmount().getAmount();
            String currency = items.get(position).getAmount().getCurrency();

            String amountString = formattingHelper.formatAmount(amount, currency);
            holder.txtViewAmount.setText(amountString);

        } else {
            // Both texts are set here so a recycled bill row does not keep its old month or
            // amount.
            holder.txtViewTitle.setText(R.string.bills_preview);
            holder.txtViewAmount.setText("");
        }

        // hide divider in last entry
        holder.separator.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Looks up the row's views once so binds avoid repeated findViewById calls; itemLayout is the
     * whole row and serves as the click target.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View itemLayout;
        public TextView txtViewTitle;
        public TextView txtViewAmount;
        public TextView separator;

        public ViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView;
            txtViewTitle = itemView.findViewById(R.id.invoice_title);
            txtViewAmount = itemView.findViewById(R.id.invoice_amount);
            separator = itemView.findViewById(R.id.invoice_separator);
        }
    }
}
