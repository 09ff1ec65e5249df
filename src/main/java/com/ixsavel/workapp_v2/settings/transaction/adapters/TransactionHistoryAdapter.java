/*
 * Renders a list of Transaction objects as RecyclerView rows, optionally followed by one trailing
 * "load more" row. getItemCount and getItemViewType together decide whether that extra row exists
 * at index size; onCreateViewHolder inflates a different layout per view type, and
 * onBindViewHolder either fills a transaction row or wires the load-more button to the listener
 * given through setLoadMoreListener. Tapping a row's detail button starts OrderDetailActivity for
 * that order. The constructor keeps the caller's list object itself, so whatever the owner adds to
 * that list shows up on the next bind.
 */
package com.ixsavel.workapp_v2.settings.transaction.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.settings.transaction.OrderDetailActivity;
import com.ixsavel.workapp_v2.settings.transaction.classes.Transaction;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

public class TransactionHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    Context myContext;
    List<Transaction> alltransactions = new ArrayList<>();
    /**
     * View type of an ordinary transaction row; it must differ from loadingRow so the two holder
     * classes never get swapped.
     */
    private static final int transactionRow = 0;
    private static final int loadingRow = -1;                               // view type of the trailing "load more" row
    LoadMoreListener loadMoreListener;
    /**
     * When true, getItemCount leaves out the trailing row, so no position ever equals the list
     * size and getItemViewType never returns loadingRow.
     */
    boolean isHideLoadMore = false;

    public TransactionHistoryAdapter(List<Transaction> alltransactions, Context c_context, boolean isHideLoadMore){
        this.alltransactions = alltransactions;
        this.myContext = c_context;
        this.isHideLoadMore = isHideLoadMore;
    }

    // rows 0 .. size-1 are transactions, the row at index size is the "load more" row
    @Override
    public int getItemViewType(int pos){
        if (pos == alltransactions.size())
            return loadingRow;
        else
            return transactionRow;                   // a normal transaction row.
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Inflates the layout that matches the view type from getItemViewType and wraps it in the
     * matching holder; onBindViewHolder casts the holder back using the same type check, so the
     * pairing here and there must stay in step.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if(viewType == transactionRow) {
            // first check if view is not null
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_history_row, parent, false);
            if (v != null)
                return new TransactionViewHolder(v);
        }
        else if(viewType == loadingRow){
            // first check if view is not null
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_button_layout, parent, false);
            if (v != null)
                return new LoadingViewHolder(v);
        }
        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The click handler is set on every bind because holders are recycled; it only forwards to
        // loadMoreListener, so setLoadMoreListener must have been called before the user can press
        // the button.
        if(holder.getItemViewType() == loadingRow){
            // if loading row called
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.btnLoadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadMoreListener.onLoadMoreClicked();
                }
            });
        }
        else if (holder.getItemViewType() == transactionRow) {
            // if transaction row called
            final Transaction currentTransaction = alltransactions.get(position);
            TransactionViewHolder transactionViewHolder = (TransactionViewHolder) holder;

            // A Type equal to the id_sale string marks a sale, so the other party is labelled with
            // the buyer format; any other Type, including an empty one, uses the seller format.
            // csName is put into whichever format string is chosen.
            if(currentTransaction.Type.equalsIgnoreCase(myContext.getResources().getString(R.string.id_sale)))
                transactionViewHolder.Name.setText(String.format(myContext.getResources().getString(R.string.buyer), currentTransaction.csName));
            else
                transactionViewHolder.Name.setText(String.format(myContext.getResources().getString(R.string.seller), currentTransaction.csName));
            // Amount and currency code are joined with a space, for example "25.00" and "EUR" give
            // "25.00 EUR".
            transactionViewHolder.amount.setText(currentTransaction.csOrderAmount + " " + currentTransaction.csCurrencyCode);
            // csOrderDate is a numeric timestamp that the shared date helper turns into text,
            // prefixed with the localized date label.
            transactionViewHolder.date.setText(myContext.getResources().getString(R.string.id_date) + ": " + CommonMethods.getDateFromTimeStamp(currentTransaction.csOrderDate));
            transactionViewHolder.Product.setText(currentTransaction.csProduct);
            // open the order details
            transactionViewHolder.btnTransactionDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                                // The detail screen gets the transaction's Type and csOrderId
                                // under the keys "OrderType" and "OrderId"; code that reads these
                                // extras must use the same key strings.
                                Intent orderDetail = new Intent(myContext, OrderDetailActivity.class);
                                orderDetail.putExtra("OrderType", currentTransaction.Type);
                                orderDetail.putExtra("OrderId", currentTransaction.csOrderId);
                                myContext.startActivity(orderDetail);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // With five transactions and the extra row shown this returns 6, and position 5 becomes
        // the load-more row; with isHideLoadMore true it returns 5.
        return isHideLoadMore ? alltransactions.size() : alltransactions.size()+1;
    }

    /**
     * Looks up the row's views once when the holder is created, so onBindViewHolder only sets text
     * and listeners.
     */
    public class TransactionViewHolder extends RecyclerView.ViewHolder{
        TextView Name, date, amount, Product;
        LinearLayout btnTransactionDetail;

        public TransactionViewHolder(View itemView) {
            super(itemView);

            Name = itemView.findViewById(R.id.textSellerName);
            date = itemView.findViewById(R.id.textTransactionDate);
            amount = itemView.findViewById(R.id.textTransactionPrice);
            Product = itemView.findViewById(R.id.textProducts);
            btnTransactionDetail = itemView.findViewById(R.id.btnTransactionDetail);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        LinearLayout btnLoadMore;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            btnLoadMore = (LinearLayout) itemView.findViewById(R.id.btnLoadMore);
        }
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener)
    {   this.loadMoreListener = loadMoreListener;   }

    /**
     * Callback for the load-more row; both history fragments implement it to pass the click on to
     * their own listener.
     */
    public interface LoadMoreListener extends EventListener {
        void onLoadMoreClicked();
    }
}
