/*
 * Shows a horizontal RecyclerView of sight categories that tracks two separate indices.
 * focusedItem is the highlighted cell, moved by D-pad left and right or by a first tap.
 * selectedItem is the category last chosen and reported to ChooseSightListener.
 * prepareDPADHorizontal routes keys into tryMoveSelection and tryActionToSelection, and
 * onBindViewHolder derives each cell's background and bold title from the two indices, so every
 * change to them is followed by notifyDataSetChanged. When
 * AppDecisionConfig.selectCategoryWithouClickCenterDPAD is set, moving focus also selects.
 */
package com.pelleza.hims.tv.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.SystemUtils;
import com.pelleza.hims.tv.AppDecisionConfig;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.api.SightInfo;

public class SightsAdapter extends RecyclerView.Adapter<SightsAdapter.ViewHolder> {
	private final Context context;
	private int focusedItem = 0;
	public int selectedItem = 0;
	ChooseSightListener listener;
	/**
	 * Each of these two holds -1 until its setter is called; -1 makes onBindViewHolder fall back
	 * to the built-in sight frame drawables.
	 */
	int item_view_selected_res_id = -1;
	int item_view_unselected_res_id = -1;
	public SightsAdapter(Context context, ChooseSightListener listener, int item_view_res_id) {
        this.context = context;
        this.listener = listener;
        this.item_view_res_id = item_view_res_id;
    }

    final int item_view_res_id;

    public static void prepareDPADHorizontal(final SightsAdapter sightsAdapter,
                                             final RecyclerView sightsListView,
                                             final Runnable eachKeyRunAble){

        SystemUtils.applyAnimationSettingToListIfNeed(sightsListView);
        sightsListView.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // eachKeyRunAble runs for every key event reaching the list, on press and release
                // and for every key code, before any handling.
                RecyclerView.LayoutManager layoutManager = sightsListView.getLayoutManager();
                if (eachKeyRunAble != null)
                    eachKeyRunAble.run();
                if (event.getAction() == KeyEvent.ACTION_DOWN){
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // Down hands focus away only when a listener exists; without one, the
                        // event falls through unconsumed. Up is never consumed here.
                        if (sightsAdapter.listener != null) {
                            sightsAdapter.listener.onMustLooseFocus();
                            return true;
                        }
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        return sightsAdapter.tryMoveSelection(layoutManager, sightsListView,1);
                    }
                    else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        return sightsAdapter.tryMoveSelection(layoutManager, sightsListView,-1);
                    }
                }
                else
                if (event.getAction() == KeyEvent.ACTION_UP){
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        return sightsAdapter.tryActionToSelection(layoutManager);
                    }
                }
                return false;
            }
        });
    }

    public void setFocusedItem(int focusedItem) {
        this.focusedItem = focusedItem;
    }

    public void setSelectedDrawable(int item_view_selected_res_id) {
        this.item_view_selected_res_id = item_view_selected_res_id;
    }

    public void setUnSelectedDrawable(int item_view_unselected_res_id) {
        this.item_view_unselected_res_id = item_view_unselected_res_id;
    }

    /**
     * The existing list is cleared and refilled in place rather than replaced; nothing is notified
     * and neither index is touched, so the caller refreshes the view.
     */
    public void setItems(SightInfo.SightInfoArray items) {
        this.items.clear();
        this.items.addAll(items);
    }

	private volatile SightInfo.SightInfoArray items = new SightInfo.SightInfoArray();

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(item_view_res_id, parent, false);
        view.setFocusable(false);
        return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {

		SightInfo sight = items.get(position);

		// Bold marks the chosen category regardless of focus.
		if (selectedItem == position)
			holder.channelCategoryTitleTextView.setTypeface(null, Typeface.BOLD);
        else
            holder.channelCategoryTitleTextView.setTypeface(null, Typeface.NORMAL);
        // Background precedence is focus, then selection, then neither. A focused cell gets the
        // selected drawable even if it is also the chosen one, a chosen but unfocused cell gets a
        // solid colour, and others get the unselected drawable.
        if (focusedItem == position){
            if (item_view_selected_res_id != -1)
                holder.mView.setBackgroundResource(item_view_selected_res_id);
            else
                holder.mView.setBackgroundResource(R.drawable.sight_frame_drawable_selected);
        }
        else{
            if (selectedItem == position){
                holder.mView.setBackgroundColor(ContextCompat.getColor(context,R.color.colorCommonButton));
            }
            else
            if (item_view_unselected_res_id != -1)
                holder.mView.setBackgroundResource(item_view_unselected_res_id);
            else
                holder.mView.setBackgroundResource(R.drawable.sight_frame_drawable);
        }
        holder.channelCategoryTitleTextView.setText(sight.shortTitle);
        // A first tap only moves focus to the cell; tapping the already focused cell selects it.
        // The position captured here stays current because every index change calls
        // notifyDataSetChanged, which rebinds all cells.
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
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public interface ChooseSightListener {
		void onSelectCategory(SightInfo sight);
        void onMustLooseFocus();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public final ImageView lockImageView;
		public final View mView;
		public final TextView channelCategoryTitleTextView;

		public ViewHolder(View view) {
			super(view);
			mView = view;
			channelCategoryTitleTextView = view.findViewById(R.id.channelCategoryTitleTextView);
			lockImageView = view.findViewById(R.id.lockImageView);
			lockImageView.setVisibility(View.GONE);
		}

	}

	Handler scrollHandlerDelayed = new Handler(Looper.getMainLooper());
	Runnable scrollHandlerRunable = null;
	/**
	 * Debounced scroll: each call cancels the pending runnable and posts a new one 500 ms later on
	 * the main looper, so only the last request in a burst scrolls. A layout manager that is not a
	 * LinearLayoutManager fails the cast, and the stack trace is printed.
	 */
	void startScroll(final RecyclerView.LayoutManager lm, final int position){
		if (scrollHandlerRunable != null){
			scrollHandlerDelayed.removeCallbacks(scrollHandlerRunable);
		}
		scrollHandlerRunable = new Runnable() {
			@Override
			public void run() {
				try {
					((LinearLayoutManager)lm).setSmoothScrollbarEnabled(true);
					lm.scrollToPosition(position);
				} catch (Throwable ex){
					ex.printStackTrace();
				}
				scrollHandlerRunable = null;
			}
		};
		scrollHandlerDelayed.postDelayed(scrollHandlerRunable,500L);
	}

    /**
     * selectedItem is set before the listener runs. Any exception from get or the listener,
     * including a null listener, is swallowed and the method returns false.
     */
    public boolean tryActionToSelection(RecyclerView.LayoutManager layoutManager) {
        try {
			SightInfo sight = items.get(focusedItem);
			selectedItem = focusedItem;
			listener.onSelectCategory(sight);
			SightsAdapter.this.notifyDataSetChanged();
            return true;
        } catch (Throwable ex){

        }

        return false;
    }

    public boolean tryMoveSelection(RecyclerView.LayoutManager layoutManager, RecyclerView sightsListView, int step) {
		int position = focusedItem + step;
		boolean canMove = true;
		if (position < 0 || position >= getItemCount()){
			canMove = false;
		}
		if (canMove) {
			focusedItem = position;
            notifyDataSetChanged();
            if (AppDecisionConfig.selectCategoryWithouClickCenterDPAD)
				tryActionToSelection(layoutManager);
			// Focus up to index 5 keeps the list scrolled to the start; beyond that the list
			// scrolls to the focused cell. For example, focus 3 scrolls to 0, and focus 6 scrolls
			// to 6.
			if (focusedItem > 5)
            	layoutManager.scrollToPosition(focusedItem);
            else
				layoutManager.scrollToPosition(0);
            return true;
        } else {
			return false;
		}
	}
}
