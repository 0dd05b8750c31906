/*
 * Shows a genre-filtered grid of VodInfo entries and tracks the highlighted entry as an index,
 * because the item views are made non-focusable and never hold real focus. The caller sets the
 * source list and genre, which rebuild itemsForDisplay, and calls prepareDPAD or
 * prepareDPADHorizontal once. That call swaps in a horizontal GridCenterLayoutManager, stores its
 * span count as rowCount and creates itemFocusUpdater. Key, click and focus events then move
 * focusedItem, ask itemFocusUpdater to repaint and toggle the arrow views. Selections and edge
 * exits go to ChooseVodListener.
 */
package com.pelleza.hims.tv.adapters;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.GridCenterLayoutManager;
import com.common.SystemUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.StaticMemory;
import com.pelleza.hims.tv.api.Genre;
import com.pelleza.hims.tv.api.VodInfo;
import com.dalvivio.ImageUtils;

import java.util.ArrayList;

public class VodAdapter extends RecyclerView.Adapter<VodAdapter.ViewHolder> implements ItemFocusUpdater.FocusInfoPrivider {
	View listIndicatorLeft;
	View listIndicatorRigth;
	Genre currentGenre;

	ItemFocusUpdater itemFocusUpdater;

	public void setGenre(Genre genre) {
		currentGenre = genre;

		updateListByFilter();
	}

	/**
	 * Rebuilds itemsForDisplay from itemsSource. A null genre or the ALL_GENRES_CODE code keeps
	 * every entry; any other genre keeps only entries whose genres list holds its code. No adapter
	 * change notification is sent here.
	 */
	private void updateListByFilter() {
		itemsForDisplay.clear();

		if (currentGenre != null && !currentGenre.code.equals("ALL_GENRES_CODE")) {
			for (VodInfo vod: itemsSource) {
				if (vod.genres.contains(currentGenre.code)) {
					itemsForDisplay.add(vod);
				}
			}

			// Only the filtered branch refreshes the arrows, and updateIndicators divides by
			// rowCount, which stays 0 until prepareDPADCommon has run.
			updateIndicators();
		} else {
			itemsForDisplay.addAll(itemsSource);
		}
	}

	public interface ChooseVodListener {
		void onSelectVod(final VodInfo selItem);
		void onMustLooseFocus(int keyCode);
	}

	public void setItemsSource(VodInfo.VodInfoArray itemsSource) {
		this.itemsSource = itemsSource;

		updateListByFilter();
	}

	ChooseVodListener listener;
	/**
	 * Index into itemsForDisplay of the highlighted entry, or -1 when the list has no focus.
	 */
	private int focusedItem = -1;
	private VodInfo.VodInfoArray itemsSource = new VodInfo.VodInfoArray();
	private VodInfo.VodInfoArray itemsForDisplay = new VodInfo.VodInfoArray();
	private final Context context;
	private RecyclerView.LayoutManager lm;
	private RecyclerView listView;
	/**
	 * Grid row count taken from the span count, so entry i sits in row i % rowCount and column i /
	 * rowCount.
	 */
	private int rowCount = 0;

	public VodAdapter(Context context, ChooseVodListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void setIndicators(ImageView listIndicatorLeft, ImageView listIndicatorRigth) {
		this.listIndicatorLeft = listIndicatorLeft;
		this.listIndicatorRigth = listIndicatorRigth;
	}

	/**
	 * Hides the left arrow at index 0 or 1. Hides the right arrow on the last entry, or on the top
	 * of a last column that holds two entries. For example, with rowCount 2 and 6 entries, focus 4
	 * gives 4 % 2 == 0 and 4 == 6 - 2, so the right arrow hides. Focus -1 hides both arrows.
	 */
	public void updateIndicators() {
		if (listIndicatorLeft == null || listIndicatorRigth == null)
			return;

		listIndicatorLeft.setVisibility(View.VISIBLE);
		listIndicatorRigth.setVisibility(View.VISIBLE);
		if (focusedItem == 0 || focusedItem == 1) {
			listIndicatorLeft.setVisibility(View.INVISIBLE);
		} else {
			boolean atColumnTop = focusedItem % rowCount == 0;
			if (focusedItem == itemsForDisplay.size() - 1 ||
					atColumnTop && focusedItem == itemsForDisplay.size() - 2) {
				listIndicatorRigth.setVisibility(View.INVISIBLE);
			}

			if (focusedItem == -1) {
				listIndicatorLeft.setVisibility(View.INVISIBLE);
				listIndicatorRigth.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Needs prepareDPADCommon to have run first, since it uses itemFocusUpdater.
	 */
	public void setFocusedItem(int focusedItem) {
		this.focusedItem = focusedItem;
		itemFocusUpdater.needUpdate();

		updateIndicators();
	}

	public static void prepareDPADHorizontal(final VodAdapter vodAdapter,
									   final RecyclerView vodListView,
										 Runnable eachKeyRunable) {
		prepareDPADCommon(vodAdapter, vodListView, false, eachKeyRunable);
	}

	public static void prepareDPAD(final VodAdapter vodAdapter,
								   final RecyclerView vodListView,
								   Runnable eachKeyRunable) {
		prepareDPADCommon(vodAdapter, vodListView, true, eachKeyRunable);
	}

	/**
	 * Both modes install the same horizontally scrolling grid. The vertical flag only decides
	 * whether up and down move inside a column or hand focus off. The current layout manager must
	 * be a GridLayoutManager.
	 */
	public static void prepareDPADCommon(final VodAdapter vodAdapter,
									final RecyclerView vodListView,
									final boolean vertical,
									final Runnable eachKeyRunable) {
		// Losing focus clears the highlight to -1, and gaining focus with no highlight starts at
		// entry 0.
		vodListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					vodAdapter.setFocusedItem(-1);
				} else {
					if (vodAdapter.focusedItem == -1) {
						vodAdapter.setFocusedItem(0);
					}
				}
				vodAdapter.itemFocusUpdater.needUpdate();
			}
		});

		SystemUtils.applyAnimationSettingToListIfNeed(vodListView);

		int spanCount = ((GridLayoutManager) vodListView.getLayoutManager()).getSpanCount();
		vodListView.setLayoutManager(
			new GridCenterLayoutManager(vodListView.getContext(), spanCount, RecyclerView.HORIZONTAL, false)
		);

		vodAdapter.rowCount = spanCount;
		vodAdapter.lm = vodListView.getLayoutManager();
		vodAdapter.listView = vodListView;

		vodAdapter.itemFocusUpdater = new ItemFocusUpdater(
				vodAdapter.lm,
				vodListView,
				vodAdapter
		);
		
		vodListView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int code, KeyEvent event) {
				RecyclerView.LayoutManager lm = vodListView.getLayoutManager();

				// Runs on every key event, press and release alike, before any move.
				if (eachKeyRunable != null) {
					eachKeyRunable.run();
				}

				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (vertical && code == KeyEvent.KEYCODE_DPAD_DOWN) {
						// In vertical mode, entry i is a column bottom when (i + 1) % rowCount ==
						// 0. With rowCount 3, entry 2 is a bottom, so down there falls through
						// unconsumed. Entry 0 always tries +1, even when rowCount is 1.
						boolean atColumnBottom = (vodAdapter.focusedItem + 1) % vodAdapter.rowCount == 0;

						if (vodAdapter.focusedItem == 0 || !atColumnBottom) {
							return vodAdapter.tryMoveSelection(lm, vodListView, 1);
						}
					} else if (vertical && code == KeyEvent.KEYCODE_DPAD_UP) {
						boolean atColumnTop = vodAdapter.focusedItem % vodAdapter.rowCount == 0;
						if (vertical) {
							if (vodAdapter.focusedItem != 0 && !atColumnTop) {
								return vodAdapter.tryMoveSelection(lm, vodListView, -1);
							}

							// At entry 0 or a column top, the listener is told first and then a
							// jump one column back is tried. From entry 0 that target is negative,
							// so false is returned.
							vodAdapter.listener.onMustLooseFocus(code);

							return vodAdapter.tryMoveSelection(lm, vodListView, -vodAdapter.rowCount);
						} else {
							return vodAdapter.tryMoveSelection(lm, vodListView, -1);
						  }
					} else if (!vertical && code == KeyEvent.KEYCODE_DPAD_DOWN) {
						// In horizontal mode, up and down only notify the listener and leave the
						// key unconsumed.
						vodAdapter.listener.onMustLooseFocus(code);
					} else if (!vertical && code == KeyEvent.KEYCODE_DPAD_UP) {
						vodAdapter.listener.onMustLooseFocus(code);
				  } else {
						if (vertical && code == KeyEvent.KEYCODE_DPAD_LEFT) {
							// Vertical mode moves sideways by a whole column of rowCount entries,
							// while horizontal mode steps one entry.
							return vodAdapter.tryMoveSelection(lm, vodListView, -vodAdapter.rowCount);
						} else if (vertical && code == KeyEvent.KEYCODE_DPAD_RIGHT) {
							return vodAdapter.tryMoveSelection(lm, vodListView, vodAdapter.rowCount);
						} else if (!vertical && code == KeyEvent.KEYCODE_DPAD_LEFT) {
							return vodAdapter.tryMoveSelection(lm, vodListView, -1);
						} else if (!vertical && code == KeyEvent.KEYCODE_DPAD_RIGHT) {
							return vodAdapter.tryMoveSelection(lm, vodListView, 1);
						}
					}
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					// Selection fires on key release, not press.
					if (code == KeyEvent.KEYCODE_DPAD_CENTER) {
						return vodAdapter.tryActionToSelection(lm);
					}
				}

				return false;
			}
		}); // set on key listener
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vod_item, parent, false);
		v.setFocusable(false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		final VodInfo vod = itemsForDisplay.get(position);

		holder.currentItemNum = position;
		// The highlight is recomputed on each bind, so a recycled view drops any old highlight.
		holder.updateFocused(focusedItem);

		holder.mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A first click highlights an entry, and a second click on the same entry selects
				// it.
				if (focusedItem == position) {
					tryActionToSelection(null);
				} else {
					setFocusedItem(position);
				}
				itemFocusUpdater.needUpdate();
			}
		});

		// Any failure while filling text or starting the poster load is swallowed, leaving the row
		// partly filled.
		try {
			holder.currentItemNum = position;
			holder.mTitleView.setText(vod.title);
			holder.mDescView.setText(vod.year + ", " + getListAsString(vod.genres));
			ImageUtils.runLoadURLToImageView(context, vod.poster, holder.mImageView);
		} catch (Throwable tr) { }
	}

	/**
	 * Joins the names of known genre codes with ", " and skips codes missing from the shared genre
	 * list. Two known codes give "A, B", and an empty list gives "".
	 */
	public static String getListAsString(ArrayList<String> genreCodes) {
		String result = "";
		for (String genreCode: genreCodes) {
			Genre genre = StaticMemory.instance().vodGenresItems.findByCode(genreCode);
			if (genre != null) {
				result += (result.isEmpty() ? "" : ", ") + genre.name;
			}
		}

		return result;
	}

	@Override
	public int getItemCount() {
		return itemsForDisplay.size();
	}

	/**
	 * Always returns true so the key counts as handled, even when focusedItem is -1 or past the
	 * end and nothing is selected.
	 */
	public boolean tryActionToSelection(RecyclerView.LayoutManager lm) {
		if (focusedItem >= 0 && itemsForDisplay.size() > focusedItem) {
			listener.onSelectVod(itemsForDisplay.get(focusedItem));
		}

		return true;
	}

	/**
	 * Moves the highlight by direction entries only if the target stays inside itemsForDisplay.
	 * Otherwise nothing changes and false leaves the key unconsumed.
	 */
	public boolean tryMoveSelection(RecyclerView.LayoutManager lm, RecyclerView list, int direction) {
		int idx = focusedItem + direction;

		if (idx >= 0 && idx < getItemCount()) {
			focusedItem = idx;

			list.smoothScrollToPosition(idx);

			updateIndicators();
			itemFocusUpdater.needUpdate();

			return true;
		} else {
			return false;
		}
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements ItemFocusUpdater.FocusUpdateable {
		public final View mView;
		public final TextView mTitleView;
		public final TextView mDescView;
		public final ImageView mImageView;
		public final View focusedBackground;

		/**
		 * Starts at -2 so an unbound holder never matches focusedItem, whose lowest value is -1.
		 */
		public int currentItemNum = -2;

		public ViewHolder(View view) {
			super(view);
			mView = view;

			focusedBackground = view.findViewById(R.id.vodItemFocusBackground);

			mTitleView = view.findViewById(R.id.vodItemTitle);
			mDescView = view.findViewById(R.id.vodItemDesc);
			mImageView = view.findViewById(R.id.vodImage);
		}

		@Override
		public void updateFocused(int focusedItem) {
			if (focusedItem == currentItemNum) {
				focusedBackground.setVisibility(View.VISIBLE);
			} else {
				focusedBackground.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public int getFocusedItem() {
		return focusedItem;
	}

	@Override
	public int getItemsNum() {
		return itemsForDisplay.size();
	}
}
