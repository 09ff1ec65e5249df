/*
 * RecyclerView adapter that lists saved payment gateways, one row per AccountSettingInfo showing
 * the nickname, "gateway - currency" and the merchant email. The remove icon passes the row's
 * gateway id and position to the OnAdapterListener. The edit icon opens PaymentGatewayActivity
 * with the row's data and, on RESULT_OK, replaces that row with the returned info. The list is
 * kept by reference, so the caller and the adapter see the same list.
 */
package com.ixsavel.workapp_v2.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.classes.AccountSettingInfo;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v3.BaseActivity;

import java.util.ArrayList;

public class PaymentGatewayListingAdapter extends RecyclerView.Adapter<PaymentGatewayListingAdapter.ViewHolder> {
    /**
     * Shared with the caller; edits made here change the caller's list too.
     */
    private ArrayList<AccountSettingInfo> paymentGatewayListings;
    private Context context;
    private OnAdapterListener mListener;

    public PaymentGatewayListingAdapter(ArrayList<AccountSettingInfo> accountSettingInfo, Context context) {
        this.paymentGatewayListings = accountSettingInfo;
        this.context = context;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_gateway_listing_row, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public int getItemCount() {
        return paymentGatewayListings.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AccountSettingInfo obj = paymentGatewayListings.get(position);
        holder.paymentGatewayName.setText(obj.csNickNamePayment);
        holder.paymentCurrencyText.setText(obj.csPaymentGatewayName+" - "+obj.csCurrencyName);
        holder.paymentEmail.setText(obj.csMerchantEmail);
        // The position is the index captured when this row was bound; without a listener the tap
        // does nothing.
        holder.imageRemove.setOnClickListener(view -> {
            if (mListener != null)
                mListener.onRemove(obj.csPaymentGatewayId,position);
        });
        holder.imageEdit.setOnClickListener(view -> {

            Intent intent = new Intent(context, PaymentGatewayActivity.class);
            intent.putExtra(AppConstants.KEY_PAYMENTGATEWAY, obj);
            ((BaseActivity) context).startActivityForResult(intent, 11, (requestCode, resultCode, data) -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The activity returns the edited AccountSettingInfo under the same key it
                    // received.
                    AccountSettingInfo accountInfo = (AccountSettingInfo) data.getSerializableExtra(AppConstants.KEY_PAYMENTGATEWAY);
                    // Replaces the element at the bound position, then redraws all rows.
                    paymentGatewayListings.set(position,accountInfo);
                    notifyDataSetChanged();
                }
            });
        });
    }

    public void setListener(OnAdapterListener listener) {

        mListener = listener;
    }

    /**
     * Of these callbacks, only onRemove is called within this adapter.
     */
    public interface OnAdapterListener {
        public void onUpdate(String id, int position);

        public void onRemove(String id, int position);

        public void onOpenListing(AccountSettingInfo id);
    }
    /**
     * Holds the row's views, found once when the row is created and reused on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView paymentGatewayName,paymentCurrencyText,paymentEmail;
        private ImageView imageRemove ,imageEdit;
        public ViewHolder(View itemView) {
            super(itemView);

            paymentGatewayName = (TextView) itemView.findViewById(R.id.paymentGatewayName);
            paymentCurrencyText = (TextView) itemView.findViewById(R.id.paymentCurrencyText);
            paymentEmail = (TextView) itemView.findViewById(R.id.paymentEmail);
              imageRemove = itemView.findViewById(R.id.imageRemove);
            imageEdit = itemView.findViewById(R.id.imageEdit);

        }
    }
}
