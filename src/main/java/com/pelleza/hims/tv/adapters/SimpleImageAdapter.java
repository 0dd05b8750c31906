/*
 * Shows a list of image URLs, one ImageView per row, each loaded through
 * ImageUtils.runLoadURLToImageView with the adapter's context.
 */
package com.pelleza.hims.tv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelleza.hims.tv.R;
import com.dalvivio.ImageUtils;

import java.util.ArrayList;

public class SimpleImageAdapter extends RecyclerView.Adapter<SimpleImageAdapter.ViewHolder> {
	private final Context context;
	private ArrayList<String> itemsForDisplay = new ArrayList<>();
	public SimpleImageAdapter(Context context) {
        this.context = context;
	}

	/**
	 * Keeps the caller's list itself, not a copy, and does not notify the view; passing null makes
	 * getItemCount throw.
	 */
	public void setItemsSource(ArrayList<String> images) {
        this.itemsForDisplay = images;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sigth_galary_item_view, parent, false);
        view.setFocusable(false);
        return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {

		String image = itemsForDisplay.get(position);
		// Any failure while starting the load is swallowed, so one bad URL does not stop binding
		// of the other rows.
		try {
            ImageUtils.runLoadURLToImageView(context, image, holder.mImageView);
        } catch (Throwable ex){

        }

	}

	@Override
	public int getItemCount() {
		return itemsForDisplay.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public final View mView;
		public final ImageView mImageView;

		public ViewHolder(View view) {
			super(view);
			mView = view;
			mImageView = view.findViewById(R.id.sightGalaryImage);
		}

	}
}
