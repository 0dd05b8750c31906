/*
 * Binds flight records into rows that show time, flight, destination, gate and remarks, one text
 * field each. Callers fill the public items list and set focusedItem directly, and the adapter
 * never refreshes itself, so a refresh is the caller's job after either change.
 */
package com.pelleza.hims.tv.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.api.FligthsInfo;

import java.util.ArrayList;

public class FligthDetailsAdapter extends RecyclerView.Adapter<FligthDetailsAdapter.ViewHolder> {


    public int focusedItem = 0;

    public ArrayList<FligthsInfo.Fligth> items = new ArrayList<>();

    @Override
    public int getItemViewType(int position) {
        // The focused row gets view type 1 and all others get 0. RecyclerView pools holders by
        // type, so a focused row's holder is not reused for an unfocused row, although both types
        // inflate the same layout.
        return focusedItem == position ? 1:0;
    }

    @Override
    public FligthDetailsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fligths_item, parent, false);
        // Rows do not take focus; key handling stays with the list.
        view.setFocusable(false);
        return new FligthDetailsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FligthDetailsAdapter.ViewHolder holder, final int currentItemNum) {
        FligthsInfo.Fligth item = items.get(currentItemNum);
        holder.flightTime.setText(item.time);
        // Appending "" turns the field into a string before it reaches setText.
        holder.flightName.setText(item.flight+"");
        holder.flightDestination.setText(item.destination);
        holder.fligthGate.setText(item.gate);
        holder.fligthRemark.setText(item.remarks);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final TextView flightTime;
        public final TextView flightName;
        public final TextView flightDestination;
        public final TextView fligthGate;
        public final TextView fligthRemark;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            flightTime = view.findViewById(R.id.flightTime);
            flightName = view.findViewById(R.id.flightName);
            flightDestination = view.findViewById(R.id.flightDestination);
            fligthGate = view.findViewById(R.id.fligthGate);
            fligthRemark = view.findViewById(R.id.fligthRemark);
        }

    }
}
