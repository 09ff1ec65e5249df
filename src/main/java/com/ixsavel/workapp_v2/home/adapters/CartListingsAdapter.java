/*
 * Shows a list of MyCart items in a RecyclerView, one my_cart_row per item, each wrapped in a
 * MyCartView. On bind, the view is initialised with the item and given a listener whose checkout
 * callback is passed straight to the adapter's OnAdapterListener with the id and type the view
 * supplies. The adapter holds the caller's list, so changes to it need a matching notify call, and
 * setListener must run before a checkout can be triggered.
 */
package com.ixsavel.workapp_v2.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.home.classes.MyCart;
import com.ixsavel.workapp_v2.home.views.MyCartView;

import java.util.ArrayList;

public class CartListingsAdapter extends RecyclerView.Adapter<CartListingsAdapter.ViewHolder> {

    ArrayList<MyCart> myCartItems;
    Context myContext = null;

    public CartListingsAdapter(ArrayList<MyCart> myCartItems, Context myContext) {
        this.myCartItems = myCartItems;
        this.myContext = myContext;
    }

    @Override
    public long getItemId(int position) {
        // Keeps RecyclerView's default of NO_ID, so no stable ids are offered for cart items.
        return super.getItemId(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        ViewHolder viewHolder = null;

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_cart_row, parent, false); // Inflate the layout
        if (view != null) {
            viewHolder = new ViewHolder(view); // Pass the view to View Holder
        }

        return viewHolder;

    }

    @Override
    public int getItemCount() {
        // Count comes straight from the caller's list on each call.
        return myCartItems.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Fetched per bind since holders are recycled across positions.
        final MyCart myCart = myCartItems.get(position);

        holder.myCartView.init(myCart);

        holder.myCartView.setListener(new MyCartView.MyCartListener() {

            @Override
            public void onCheckout(String csId, String vType)
            {
                // Uses the csId and vType handed up by MyCartView rather than fields of myCart, so
                // the view decides what is sent.
                mListener.onOpenCheckout(csId, vType);
            }

        });

    }

    // the listener
    public interface OnAdapterListener {

        void onOpenCheckout(String csId, String vType);

    }

    // the listener
    public OnAdapterListener mListener;

    // ViewHolder to hold the view
    public class ViewHolder extends RecyclerView.ViewHolder {

        MyCartView myCartView = null;

        // Holds each of my view
        public ViewHolder(View itemView) {
            super(itemView);
            // One MyCartView per holder, created with the adapter's Context and reused for each
            // item bound to it.
            myCartView = new MyCartView(itemView, myContext);
        }
    }

    public void setListener(OnAdapterListener aListener){

        this.mListener = aListener;

    }

}
