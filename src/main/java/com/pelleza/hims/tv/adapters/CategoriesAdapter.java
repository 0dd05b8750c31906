/*
 * Shows a list of genres, always headed by an added all-genres entry, and drives it with D-pad
 * keys in either a vertical or a horizontal layout. Two indices are kept. focusedItem is the
 * highlighted row that the arrow keys move, and selectedItem is the row last confirmed, which is
 * drawn bold and reported through onSelectCategory. Each prepareDPAD method installs a centering
 * layout manager and a key listener. Both send arrow keys to tryMoveSelection and the center key
 * to tryActionToSelection, and they hand focus away through onMustLooseFocus when the user presses
 * toward the neighbouring panel. Touch clicks reuse the same two steps: a first click focuses a
 * row and a second click selects it.
 */
package com.pelleza.hims.tv.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.common.CenterLayoutManager;
import com.common.SystemUtils;
import com.pelleza.hims.tv.AppDecisionConfig;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.api.Genre;
import com.alvetor.LP;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ViewHolder> {

    private final Context context;
    ChooseCategoryListener listener;
    /**
     * Layout resource inflated for every row. It must contain channelCategoryTitleTextView and
     * lockImageView, which ViewHolder looks up.
     */
    final int item_view_res_id;

    public CategoriesAdapter(Context context, ChooseCategoryListener mListener, int item_view_res_id) {
        this.context = context;
        this.listener = mListener;
        this.item_view_res_id = item_view_res_id;
    }


    public static void prepareDPADVertical(final CategoriesAdapter categoriesAdapter, final RecyclerView channelCategoryListView, final Runnable eachKeyRunAble) {
        SystemUtils.applyAnimationSettingToListIfNeed(channelCategoryListView);

        // Replaces any layout manager the list already had with a vertical CenterLayoutManager.
        channelCategoryListView.setLayoutManager(new CenterLayoutManager(channelCategoryListView.getContext(), RecyclerView.VERTICAL, false));

        channelCategoryListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                RecyclerView.LayoutManager lm = channelCategoryListView.getLayoutManager();
                // The callback runs for every key event, on key down and key up alike. It runs
                // before the key is handled, even for keys that are then ignored.
                if (eachKeyRunAble != null)
                    eachKeyRunAble.run();

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        return categoriesAdapter.tryMoveSelection(lm, channelCategoryListView, -1);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        return categoriesAdapter.tryMoveSelection(lm, channelCategoryListView, +1);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (categoriesAdapter.listener != null) {
                            categoriesAdapter.listener.onMustLooseFocus();
                            return true;
                        } else {
                            return false;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        return true;
                    }
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        return categoriesAdapter.tryActionToSelection(lm);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        return true;
                    }
                }

                return false;
            }
        });
    }


    public static void prepareDPADHorizontal(final CategoriesAdapter categoriesAdapter, final RecyclerView channelCategoryListView, final Runnable eachKeyRunAble) {
        SystemUtils.applyAnimationSettingToListIfNeed(channelCategoryListView);
        channelCategoryListView.setLayoutManager(new CenterLayoutManager(channelCategoryListView.getContext(), RecyclerView.HORIZONTAL, false));

        channelCategoryListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                RecyclerView.LayoutManager lm = channelCategoryListView.getLayoutManager();

                if (eachKeyRunAble != null)
                    eachKeyRunAble.run();

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // In the horizontal layout UP is not consumed, and DOWN hands focus to the
                    // listener the way RIGHT does in the vertical layout.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        return false;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (categoriesAdapter.listener != null) {
                            categoriesAdapter.listener.onMustLooseFocus();
                            return true;
                        } else {
                            return false;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        return categoriesAdapter.tryMoveSelection(lm, channelCategoryListView, +1);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        return categoriesAdapter.tryMoveSelection(lm, channelCategoryListView, -1);
                    }
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        return categoriesAdapter.tryActionToSelection(lm);
                    }
                }

                return false;
            }
        });
    }

    /**
     * Starts at 0, the all-genres entry, so the first row is both highlighted and selected before
     * any key press.
     */
    private int focusedItem = 0;
    public int selectedItem = 0;

    public Genre getCurrentGenre() {
        // A focusedItem of -1 falls back to the all-genres entry at index 0.
        return items.get(focusedItem == -1 ? 0 : focusedItem);
    }

    /**
     * Passing -1 clears the highlight. Only real positions, old and new, are redrawn: moving from
     * 4 to -1 rebinds row 4 alone.
     */
    public void setFocusedItem(int position) {
        int lastItem = focusedItem;
        this.focusedItem = position;
        if (position != -1)
            notifyItemChanged(this.focusedItem);

        if (lastItem != -1)
            notifyItemChanged(lastItem);
    }

    /**
     * -1 means no custom drawable has been set, and onBindViewHolder then uses the default
     * category frame drawables.
     */
    int item_view_selected_res_id = -1;
    int item_view_unselected_res_id = -1;

    public void setSelectedDrawable(int res_id) {
        item_view_selected_res_id = res_id;
    }

    public void setUnSelectedDrawable(int res_id) {
        item_view_unselected_res_id = res_id;
    }

    private volatile Genre.GenresArray items = new Genre.GenresArray();

    /**
     * Clears and refills the same list object. The all-genres entry always sits at index 0, so
     * every supplied genre is shifted down by one position.
     */
    public void setItems(Genre.GenresArray new_items) {
        items.clear();
        // The name comes from LP.tr, with the all_channels_genres string resource passed as the
        // second argument.
        Genre allGenres = new Genre();
        allGenres.code = "ALL_GENRES_CODE";
        allGenres.name = LP.tr("all_channels_genres", R.string.all_channels_genres);
        items.add(allGenres);

        items.addAll(new_items);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(item_view_res_id, parent, false);
        view.setFocusable(false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Genre genre = items.get(position);

        if (selectedItem == position) {
            holder.channelCategoryTitleTextView.setTypeface(null, Typeface.BOLD);
        } else {
            holder.channelCategoryTitleTextView.setTypeface(null, Typeface.NORMAL);
        }

        // Focus wins over selection for the background. A row that is both focused and selected
        // shows the focused drawable, and its bold type still marks it as selected.
        if (focusedItem == position) {
            if (item_view_selected_res_id != -1)
                holder.mView.setBackgroundResource(item_view_selected_res_id);
            else
                holder.mView.setBackgroundResource(R.drawable.category_frame_drawable_selected);

        } else if (selectedItem == position) {
            holder.mView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorCommonButton));
        } else {
            if (item_view_unselected_res_id != -1)
                holder.mView.setBackgroundResource(item_view_unselected_res_id);
            else
                holder.mView.setBackgroundResource(R.drawable.category_frame_drawable);
        }

        holder.channelCategoryTitleTextView.setText(genre.name);

        // Genres marked isPin show the lock icon. Others hide it with GONE, so it takes no space.
        holder.lockImageView.setVisibility(genre.isPin ? View.VISIBLE : View.GONE);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the row that already has focus selects it. A click on any other row
                // only moves focus and redraws every row.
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

    /*
     * Tries perform clickable action to selected element.
     * Returns true if data has been set successfully
     * */
    public boolean tryActionToSelection(RecyclerView.LayoutManager lm) {
        try {
            // Any failure, such as a focusedItem outside the list, returns false and the key goes
            // unhandled.
            Genre currentGenre = items.get(focusedItem);
            // selectedItem is set before the listener runs. notifyDataSetChanged afterwards
            // redraws the bold type and background of every row.
            selectedItem = focusedItem;
            listener.onSelectCategory(currentGenre);
            notifyDataSetChanged();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /*
     * Moves the focus within the bounds of the items array; always consumes the key
     * */
    public boolean tryMoveSelection(RecyclerView.LayoutManager lm, RecyclerView channelCategoryListView, int offset) {
        // With 5 rows and focus on row 4, +1 gives 5, which is outside the list, so nothing
        // changes. The method still returns true, so pressing past either end never lets focus
        // leave the list.
        int newFocusedItem = focusedItem + offset;

        if (newFocusedItem >= 0 && newFocusedItem < getItemCount()) {
            // The old row is notified before focusedItem changes. The old row and the new one are
            // then both rebound with the new index.
            notifyItemChanged(focusedItem);//last item
            focusedItem = newFocusedItem;
            notifyItemChanged(newFocusedItem);

            // When this flag is set, every move also selects the newly focused genre, so the
            // listener is called on each arrow press.
            if (AppDecisionConfig.selectCategoryWithouClickCenterDPAD) {
                tryActionToSelection(lm);
            }
            // Stopping any running scroll first makes the smooth scroll start from the current
            // position toward the new focus.
            channelCategoryListView.stopScroll();
            channelCategoryListView.smoothScrollToPosition(focusedItem);
        }

        return true;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView channelCategoryTitleTextView;
        public final ImageView lockImageView;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            channelCategoryTitleTextView = view.findViewById(R.id.channelCategoryTitleTextView);
            lockImageView = view.findViewById(R.id.lockImageView);
            // The lock icon starts hidden, and onBindViewHolder sets its final state for each
            // genre.
            lockImageView.setVisibility(View.GONE);
        }
    }

    public interface ChooseCategoryListener {
        void onSelectCategory(Genre genre);

        void onMustLooseFocus();
    }
}
