/*
 * Lists wake-up items as time and date rows, one of them highlighted through focusedItem, which
 * starts at 0. prepareDPAD attaches a key listener that moves the highlight with up and down and
 * selects on center release. Clicks do the same: a first click highlights a row and a second click
 * selects it. Every highlight change calls notifyDataSetChanged so all rows rebind with the
 * selected or plain frame. Moving down from the last row hands focus away through
 * WakeUpItemListener.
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
import com.pelleza.hims.tv.api.WakeUpItem;
import com.alvetor.LP;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class WakeUpSetListAdapter extends RecyclerView.Adapter<WakeUpSetListAdapter.ViewHolder> {
	WakeUpItemListener listener;

	public interface WakeUpItemListener {
		void onSelectWakeUpItem(WakeUpItem item);
		void mustLooseFocus();
	}

	public int focusedItem = 0;

	private ArrayList<WakeUpItem> items = new ArrayList<WakeUpItem>();
	private final Context context;

	public WakeUpSetListAdapter(Context context, WakeUpItemListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public static void prepareDPAD(final RecyclerView wakeUpListView,
								   final WakeUpSetListAdapter wakeUpSetListAdapter) {
		SystemUtils.applyAnimationSettingToListIfNeed(wakeUpListView);

		wakeUpListView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int code, KeyEvent event) {
				RecyclerView.LayoutManager lm = wakeUpListView.getLayoutManager();

				// Selection fires on center release, while moves happen on press.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (code == KeyEvent.KEYCODE_DPAD_CENTER) {
						return wakeUpSetListAdapter.tryActionToSelection(lm);
					}
				} else if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (code == KeyEvent.KEYCODE_DPAD_UP) {
						return wakeUpSetListAdapter.tryMoveSelection(lm, wakeUpListView, -1);
					} else if (code == KeyEvent.KEYCODE_DPAD_DOWN) {
						return wakeUpSetListAdapter.tryMoveSelection(lm, wakeUpListView, 1);
					}
				}

				return false;
			}
		}); // set on key listener
	}

	@Override
	public int getItemViewType(int position) {
		// The focused row gets type 1 and the others 0. Both types inflate the same layout, so the
		// type only keeps the focused row's holder apart.
		return (focusedItem == position ? 1 : 0);
	}

	/**
	 * Keeps the given list itself rather than a copy and sends no change notification.
	 */
	public void setItems(ArrayList<WakeUpItem> items) {
		this.items = items;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wake_up_set_item, parent, false);
		v.setFocusable(false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		WakeUpItem item = items.get(position);

		// The frame and the remove icon's selected state follow focusedItem, so a highlight change
		// needs a rebind.
		if (focusedItem == position) {
			holder.mView.setBackgroundResource(R.drawable.wake_up_frame_selected);

			holder.wakeupItemRemoveItem.setSelected(true);
		} else {
			holder.mView.setBackgroundResource(R.drawable.wake_up_frame);

			holder.wakeupItemRemoveItem.setSelected(false);
		}

		// Time and date both come from originalTimeInMilisec, and WordUtils.capitalize upper-cases
		// the first letter of each word of the date.
		String time = LP.dfTime().format(item.originalTimeInMilisec);
		holder.wakeupItemTime.setText(time);

		String date = WordUtils.capitalize(LP.dfDayMonth().format(item.originalTimeInMilisec));
		holder.wakeupItemDate.setText(date);

		holder.mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the highlighted row selects it, while clicking another row only moves
				// the highlight and rebinds every row.
				if (focusedItem == position) {
					tryActionToSelection(null);
				} else {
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


	public class ViewHolder extends RecyclerView.ViewHolder {
		public final View mView;
		public final TextView wakeupItemTime;
		public final TextView wakeupItemDate;
		public final ImageView wakeupItemRemoveItem;

		public ViewHolder(View view) {
			super(view);
			mView = view;

			wakeupItemTime = view.findViewById(R.id.wakeupItemTime);
			wakeupItemDate = view.findViewById(R.id.wakeupItemDate);
			wakeupItemRemoveItem = view.findViewById(R.id.wakeupItemRemoveItem);
		}
	}

	public boolean tryActionToSelection(RecyclerView.LayoutManager lm) {
		// An out-of-range focusedItem, as on an empty list, ends in the catch and returns false.
		try {
			WakeUpItem item = items.get(focusedItem);
			listener.onSelectWakeUpItem(item);

			return true;
		} catch (Throwable tr) {
			return false;
		}
	}

	public boolean tryMoveSelection(RecyclerView.LayoutManager lm, RecyclerView list, int direction) {
		// moving down past the last item hands focus away from the list
		if (direction > 0 && focusedItem >= items.size() - 1) {
			listener.mustLooseFocus();

			return true;
		}

		// Up from row 0 gives -1, which returns false and leaves the key unconsumed.
		int idx = focusedItem + direction;

		if (idx >= 0 && idx < getItemCount()) {
			focusedItem = idx;

			// Rebinds every row so the old and new rows swap frames.
			notifyDataSetChanged();

			list.smoothScrollToPosition(focusedItem);

			return true;
		} else {
			return false;
		}
	}
}
