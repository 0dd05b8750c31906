/*
 * Shows billing line items read-only, with each row giving the name, the quantity, the unit amount
 * and the total, the last two followed by the currency. The caller fills the public items list
 * directly. focusedItem only chooses the view type.
 */
package com.pelleza.hims.tv.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.api.BillingData;

import java.util.ArrayList;

public class BillingDetailsAdapter extends RecyclerView.Adapter<BillingDetailsAdapter.ViewHolder>{
    public int focusedItem = 0;
    /**
     * Public and mutable, and RecyclerView only redraws after the caller notifies the adapter of a
     * change.
     */
    public ArrayList<BillingData.Item>  items = new ArrayList<>();

    public BillingDetailsAdapter(){
        super();
    }

    @Override
    public int getItemViewType(int position) {
        // Both view types inflate the same layout; nothing shown here changes focusedItem from 0.
        return (focusedItem == position)? 1: 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.billing_item, parent, false);
        view.setFocusable (false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        BillingData.Item item = items.get(position);
        holder.billingItemName.setText(item.name);
        // Concatenating with "" makes setText receive a String. If quantity were passed as an int,
        // setText would treat it as a resource id.
        holder.billingItemQuantity.setText("" + item.quantity);
        // Amount and currency are joined with a space, for example 12.5 and EUR give "12.5 EUR".
        holder.billingItemPrice.setText(item.amount + " " + item.currency);
        holder.billingItemSum.setText(item.total + " " + item.currency);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView billingItemName;
        public final TextView billingItemQuantity;
        public final TextView billingItemPrice;
        public final TextView billingItemSum;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            billingItemName = view.findViewById(R.id.billingItemName);
            billingItemPrice = view.findViewById(R.id.billingItemPrice);
            billingItemQuantity = view.findViewById(R.id.billingItemQuantity);
            billingItemSum = view.findViewById(R.id.billingItemSum);
        }
    }
}
