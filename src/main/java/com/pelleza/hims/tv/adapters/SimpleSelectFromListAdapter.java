/*
 * Vertical single-choice list of name-and-icon items. prepareDPAD routes up and down presses to
 * tryMoveSelection and center releases to tryActionToSelection, which reports the focused item and
 * its index to SelectItemListener. Every D-pad key is consumed, so key focus cannot leave the
 * list. setCurrent pre-focuses an item by its code, and a tap either focuses a row or, if already
 * focused, selects it. The focused row is drawn with a different frame and reported as its own
 * view type.
 */
package com.pelleza.hims.tv.adapters;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.SystemUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.api.SimpleNameIconItem;
import com.dalvivio.ImageUtils;

import java.util.ArrayList;

public class SimpleSelectFromListAdapter extends RecyclerView.Adapter<SimpleSelectFromListAdapter.ViewHolder> {
	private final Context context;
	public int focusedItem = 0;
	SelectItemListener listener;
	public SimpleSelectFromListAdapter(Context context, SelectItemListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static void prepareDPAD(final RecyclerView menuListView,
                                    final SimpleSelectFromListAdapter adapter){

        SystemUtils.applyAnimationSettingToListIfNeed(menuListView);
        menuListView.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                RecyclerView.LayoutManager layoutManager = menuListView.getLayoutManager();
                // Only up and down on press and center on release do work; every other D-pad press
                // or release returns true so it is consumed.
                if (event.getAction() == KeyEvent.ACTION_UP){

                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        return adapter.tryActionToSelection(layoutManager);
                    }
                    else
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        return true;
                    }
                    else
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        return true;
                    }
                    else
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        return true;
                    }
                    else
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        return true;
                    }
                }
                else if (event.getAction() == KeyEvent.ACTION_DOWN){
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        return true;
                    }
                    else
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        return adapter.tryMoveSelection(layoutManager, menuListView,-1);
                    }
                    else
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        return adapter.tryMoveSelection(layoutManager, menuListView,1);
                    }
                    else
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        return true;
                    }
                    else
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Because the type changes with focus, the RecyclerView keeps separate holder pools for
        // focused and unfocused rows, although onCreateViewHolder inflates the same layout for
        // both.
        if (focusedItem == position)
            return 1;
        else
            return 0;
    }

    private ArrayList<SimpleNameIconItem> items = new ArrayList<>();

    /**
     * Stores the caller's list by reference, does not notify, and leaves focusedItem unchanged.
     */
    public void setItems(ArrayList<SimpleNameIconItem> items) {
        this.items = items;
    }

    /**
     * Linear search where the first matching code wins; no match leaves focusedItem unchanged, and
     * a null codeCurrent throws. The view is not refreshed here.
     */
    public void setCurrent(String codeCurrent) {
        for (int i = 0; i < items.size(); i++){
            if (codeCurrent.equals(items.get(i).code)){
                focusedItem = i;
                break;
            }
        }
    }

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_icon_name_item, parent, false);
        view.setFocusable(false);
        return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		SimpleNameIconItem item = items.get(position);
		if (focusedItem == position){
            holder.mView.setBackgroundResource(R.drawable.simple_icon_name_item_frame_selected);
        }
        else{
            holder.mView.setBackgroundResource(R.drawable.simple_icon_name_frame);
        }
		holder.simpleTitleTextView.setText(item.title);

        // The first tap focuses the row and rebinds all rows; a tap on the focused row selects it.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (focusedItem == position)
                    tryActionToSelection(null);
                else{
                    focusedItem = position;
                    notifyDataSetChanged();
                }

            }
        });

        // Recycled rows may carry a previous icon, so the view is explicitly hidden when the icon
        // is null or empty.
        if (item.icon != null && !item.icon.isEmpty()) {
			holder.simpleImageView.setVisibility(View.VISIBLE);
			ImageUtils.runLoadURLToImageView(context, item.icon, holder.simpleImageView);
		}
		else{
			holder.simpleImageView.setVisibility(View.GONE);
		}
	}

	
	
	@Override
	public int getItemCount() {
		return items.size();
	}


	public class ViewHolder extends RecyclerView.ViewHolder {
		public final View mView;
		public final ImageView simpleImageView;
		public final TextView simpleTitleTextView;

		public ViewHolder(View view) {
			super(view);
			mView = view;
			simpleTitleTextView = view.findViewById(R.id.simpleTitleTextView);
			simpleImageView = view.findViewById(R.id.simpleImageView);
		}

	}


    public interface SelectItemListener {
        void onSelectItem(SimpleNameIconItem item,int position);
    }

    /**
     * layoutManager is not used. An empty list or a null listener throws, which is swallowed and
     * reported as false.
     */
    public boolean tryActionToSelection(RecyclerView.LayoutManager layoutManager) {
        try {
			SimpleNameIconItem item = items.get(focusedItem);
			listener.onSelectItem(item,focusedItem);
            return true;
        } catch (Throwable ex){

        }

        return false;
    }

    /**
     * Unlike the other adapters, this returns true even when the move is refused, so the key is
     * still consumed at the ends. For example, focusedItem 0 with step -1 gives -1, nothing moves,
     * and it still returns true.
     */
    public boolean tryMoveSelection(RecyclerView.LayoutManager layoutManager, RecyclerView menuListView, int step) {
		int position = focusedItem + step;
		boolean canMove = true;
		if (position < 0 || position >= getItemCount()){
			canMove = false;
		}
        if (canMove) {
            focusedItem = position;
            notifyDataSetChanged();
            layoutManager.scrollToPosition(focusedItem);
        }
        return true;
	}
}
