/*
 * Shows a paged list of transactions in a RecyclerView and asks for more as the user scrolls.
 * setTransactions replaces the whole list and records the total count the source reports; when the
 * last loaded row is bound and that total is still larger, the registered LoadMoreListener is
 * asked for the next page with the loaded size as offset. Each row's icon and text depend on its
 * transaction type, its amount is shown with a currency string, and its date comes from
 * DateHelper.parseTxnDateSlash.
 */
package com.zalnezo.albayan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnezo.albayan.AppUtils;
import com.zalnezo.albayan.DateHelper;
import com.zalnezo.albayan.R;
import com.zalnezo.albayan.api.model.TransactionModels.Transaction;
import com.zalnezo.albayan.ui.history.HistoryListFragment;
import com.zalnezo.albayan.ui.delivery.DeliveryScheduler;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    private List<Transaction> transactions = new ArrayList<>();
    private LoadMoreListener listener;

    /**
     * Transaction type codes matched in bindHistoryViewHolder; a row with any other code has none
     * of its views set.
     */
    public final int TYPE_INTERNAL = 0;
    public final int TYPE_WALLET_RECHARGED = 2;
    public final int TYPE_INITIAL_BOTTLE = 3;
    public final int TYPE_BOTTLES_DELIVERED = 4;
    /**
     * Total number of transactions the source reports, which can exceed the loaded rows; compared
     * with getItemCount to decide whether to ask for another page.
     */
    private int totalItemCount;

    class HistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView dateView;//date of transaction
        private TextView costView;//price in transaction
        private TextView detailView;//linked item detail
        private ImageView iconView;//icon for the transaction

        public HistoryViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.txt_history_item_date);
            costView = (TextView) itemView.findViewById(R.id.txt_history_item_cost);
            detailView = (TextView) itemView.findViewById(R.id.txt_history_item_detail);
            iconView = (ImageView) itemView.findViewById(R.id.history_item_icon);
        }
    }

    public HistoryAdapter() {

    }


    public HistoryViewHolder createHistoryViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_history_item, viewGroup, false);
        return new HistoryViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    /**
     * Copies the given list into the adapter's own list, so later changes to transactionList are
     * not seen, then redraws every row.
     */
    public void setTransactions(List<Transaction> transactionList, int totalItemCount) {
        this.totalItemCount = totalItemCount;
        transactions.clear();
        transactions.addAll(transactionList);
        notifyDataSetChanged();
    }

    public void bindHistoryViewHolder(HistoryViewHolder holder, int position) {
        // request the next page once the last loaded item is shown
        if (totalItemCount > getItemCount()) {
            // Example: a total of 45 with 20 loaded, binding position 19 calls onLoadMore(20).
            // setListener has to have been called before this point is reached.
            if (position == getItemCount() - 1) {
                listener.onLoadMore(position + 1);
            }
        }
        Context context = holder.detailView.getContext();
        // A fresh Formatter per bind keeps its buffer holding only this row's message, since
        // format appends to the buffer and String.valueOf returns all of it.
        Formatter formatter = new Formatter();
        final Transaction item = transactions.get(position);
        switch (transactions.get(position).getTransactionType()) {
            case TYPE_INTERNAL:
                //displaying for internal transaction
                holder.costView.setText(String.format("%s %s", DeliveryScheduler.formatBalance(item.getTransactionDetails().getAmount()), context.getString(R.string.txt_aed)));
                holder.detailView.setText(context.getString(R.string.history_internal_transaction));
                holder.iconView.setImageDrawable(AppUtils.getDrawableById(R.drawable.delivery_icom_history));

                // Posting dates are read as MM/dd/yyyy HH:mm:ss; any other shape leaves the date
                // text empty.
                String date1 = DateHelper.parseTxnDateSlash(transactions.get(position).getTransactionDetails().getPostingDate());
                holder.dateView.setText(date1);
                break;

            case TYPE_WALLET_RECHARGED:
                holder.costView.setText(String.format("%s %s", DeliveryScheduler.formatBalance(item.getTransactionDetails().getAmount()), context.getString(R.string.txt_aed)));
                holder.detailView.setText(context.getString(R.string.history_wallet_recharged));
                holder.iconView.setImageDrawable(AppUtils.getDrawableById(R.drawable.wallet_history));

                String date = DateHelper.parseTxnDateSlash(transactions.get(position).getTransactionDetails().getPostingDate());
                holder.dateView.setText(date);
                break;

            case TYPE_INITIAL_BOTTLE:
                holder.costView.setText(String.format("%s %s", DeliveryScheduler.formatBalance(item.getTransactionDetails().getAmount()), context.getString(R.string.txt_aed)));
                holder.detailView.setText(context.getString(R.string.history_initial_bottle_delivery));
                holder.iconView.setImageDrawable(AppUtils.getDrawableById(R.drawable.wallet_history));

                String date2 = DateHelper.parseTxnDateSlash(transactions.get(position).getTransactionDetails().getPostingDate());
                holder.dateView.setText(date2);
                break;

            case TYPE_BOTTLES_DELIVERED:
                holder.costView.setText(String.format("%s %s", DeliveryScheduler.formatBalance(item.getTransactionDetails().getAmount()), context.getString(R.string.txt_aed)));

                String msg;
                int bottlesCount = item.getTransactionDetails().getQuantity();
                // Only a quantity of exactly 1 takes the singular string; 0 and larger counts use
                // the plural one, and both strings are format patterns that receive the quantity.
                if (bottlesCount == 1) {
                    msg = String.valueOf(formatter.format(context.getString(R.string.history_bottle_delivered), item.getTransactionDetails().getQuantity()));
                } else {
                    msg = String.valueOf(formatter.format(context.getString(R.string.history_bottles_delivered), item.getTransactionDetails().getQuantity()));
                }

                holder.detailView.setText(msg);

                holder.iconView.setImageDrawable(AppUtils.getDrawableById(R.drawable.delivery_icom_history));

                String date3 = DateHelper.parseTxnDateSlash(transactions.get(position).getTransactionDetails().getPostingDate());

                holder.dateView.setText(date3);
                break;
        }
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHistoryViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder viewHolder, int i) {
        bindHistoryViewHolder(viewHolder, i);
    }

    /**
     * Takes the fragment as the LoadMoreListener and replaces any earlier one.
     */
    public void setListener(HistoryListFragment historyFragment) {
        listener = historyFragment;
    }

    /**
     * offset is the number of transactions already loaded, which is the index the next page starts
     * at.
     */
    public interface LoadMoreListener {
        void onLoadMore(int offset);
    }
}
