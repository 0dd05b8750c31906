/*
 * Drives a vertical language list on a TV screen, where the adapter keeps its own focused index
 * rather than using view focus, because item views are made non-focusable. prepareDPAD has to run
 * before any key press or click: it installs the layout manager and creates the ItemFocusUpdater
 * that tryMoveSelection and the click handler call. Pressing UP or DOWN moves the index by one.
 * Releasing CENTER, or clicking the row that is already focused, passes that item to
 * ChooseLanguageListener. updateIndicators hides the up and down arrows at the ends of the list.
 */
package com.pelleza.hims.tv.adapters;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.CenterLayoutManager;
import com.common.SystemUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.api.LanguageItem;
import com.dalvivio.ImageUtils;

import java.util.ArrayList;

public class LanguageMenuAdapter extends RecyclerView.Adapter<LanguageMenuAdapter.ViewHolder> implements ItemFocusUpdater.FocusInfoPrivider {

    private final Context context;
    /**
     * Starts at 0 and is moved by setCurrent to the first item flagged isCurrent. If no item is
     * flagged, it keeps its previous value.
     */
    private int focusedItem = 0;
    private ArrayList<LanguageItem> items = new ArrayList<>();
    ChooseLanguageListener listener;

    ItemFocusUpdater itemFocusUpdater;

    public LanguageMenuAdapter(Context context, ChooseLanguageListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Movement is handled on ACTION_DOWN and selection on ACTION_UP. Returning true consumes the
     * event, so the keys handled here never reach default focus navigation.
     */
    public static void prepareDPAD(final RecyclerView languageMenuListView, final LanguageMenuAdapter languageMenuAdapter) {

        SystemUtils.applyAnimationSettingToListIfNeed(languageMenuListView);

        languageMenuListView.setLayoutManager(new CenterLayoutManager(languageMenuListView.getContext(), LinearLayoutManager.VERTICAL, false));

        // The updater gets this adapter as its FocusInfoPrivider, so it reads getFocusedItem and
        // getItemsNum from here whenever needUpdate is called.
        languageMenuAdapter.itemFocusUpdater = new ItemFocusUpdater(languageMenuListView.getLayoutManager(), languageMenuListView, languageMenuAdapter);

        languageMenuListView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                RecyclerView.LayoutManager layoutManager = languageMenuListView.getLayoutManager();

                if (event.getAction() == KeyEvent.ACTION_UP) {


                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

                        return languageMenuAdapter.tryActionToSelection(layoutManager);

                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

                        // Releases of direction keys are consumed only so they go no further; the
                        // move already happened on the press.
                        return true;

                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

                        return true;

                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

                        return true;

                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

                        return true;
                    }

                } else if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

                        // The CENTER press is swallowed so that only its release triggers the
                        // action, once per press.
                        return true;

                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

                        return languageMenuAdapter.tryMoveSelection(layoutManager, languageMenuListView, -1);

                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

                        return languageMenuAdapter.tryMoveSelection(layoutManager, languageMenuListView, 1);

                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

                        // LEFT and RIGHT are consumed on both press and release, so default focus
                        // search cannot move focus sideways out of the list.
                        return true;

                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

                        return true;
                    }


                }
                // Other keys and other actions return false and get normal handling.
                return false;
            }
        });

    }

    View listIndicatorUp;
    View listIndicatorDown;

    public void setIndicators(ImageView listIndicatorUp, ImageView listIndicatorDown) {

        this.listIndicatorUp = listIndicatorUp;
        this.listIndicatorDown = listIndicatorDown;
    }

    /**
     * Both arrows are shown first and then hidden per end. With 3 items, index 0 hides the up
     * arrow and index 2 hides the down arrow. With a single item both are hidden, and index -1
     * also hides both.
     */
    public void updateIndicators() {

        if (listIndicatorUp != null && listIndicatorDown != null) {

            listIndicatorUp.setVisibility(View.VISIBLE);
            listIndicatorDown.setVisibility(View.VISIBLE);

            if (focusedItem == 0) {
                listIndicatorUp.setVisibility(View.INVISIBLE);
            }

            if (focusedItem == items.size() - 1) {
                listIndicatorDown.setVisibility(View.INVISIBLE);
            }

            if (focusedItem == -1) {
                listIndicatorUp.setVisibility(View.INVISIBLE);
                listIndicatorDown.setVisibility(View.INVISIBLE);
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        // The focused row gets view type 1 and all others 0. onCreateViewHolder ignores the type,
        // so both types inflate the same layout.
        return focusedItem == position ? 1 : 0;
    }

    public void setItems(ArrayList<LanguageItem> items) {
        // The list is kept by reference, and focusedItem is re-derived from the isCurrent flags.
        this.items = items;
        setCurrent();
    }

    void setCurrent() {
        for (int i = 0; i < items.size(); i++) {
            LanguageItem item = items.get(i);
            if (item.isCurrent) {
                focusedItem = i;
                break;
            }
        }
    }

    public interface ChooseLanguageListener {

        void onSelectLanguage(LanguageItem item);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_icon_name_item, parent, false);
        convertView.setFocusable(false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        final LanguageItem item = items.get(position);

        // Stored so updateFocused can later compare this row against a new focusedItem without
        // rebinding.
        holder.currentItemNum = position;
        holder.updateFocused(focusedItem);

        holder.languageTitleTextView.setText(item.name);

        // The position is captured at bind time. A first click on row 4 while row 2 is focused
        // only moves focus to 4. A second click on row 4 sends items.get(4) to the listener.
        holder.mView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (focusedItem == position) {

                    tryActionToSelection(null);
                } else {

                    focusedItem = position;
                }

                updateIndicators();
                itemFocusUpdater.needUpdate();
            }
        });

        // A null or empty icon hides the image with GONE, so it takes no space. Otherwise the URL
        // is loaded into it.
        if (item.icon != null && (!item.icon.isEmpty())) {

            holder.languageImageView.setVisibility(View.VISIBLE);
            ImageUtils.runLoadURLToImageView(context, item.icon, holder.languageImageView);
        } else {

            holder.languageImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements ItemFocusUpdater.FocusUpdateable {
        public final View mView;
        public final TextView languageTitleTextView;
        public final ImageView languageImageView;
        /**
         * Starts at -2 so an unbound holder never matches any focusedItem, including -1.
         */
        public int currentItemNum = -2;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            languageTitleTextView = view.findViewById(R.id.simpleTitleTextView);
            languageImageView = view.findViewById(R.id.simpleImageView);
        }

        @Override
        public void updateFocused(int focusedItem) {

            if (focusedItem == currentItemNum) {

                mView.setBackgroundResource(R.drawable.simple_icon_name_item_frame_selected);
            } else {

                mView.setBackgroundResource(R.drawable.simple_icon_name_frame);
            }
        }
    }

    /**
     * layoutManager is ignored, which is why the click handler can pass null. Any Throwable, such
     * as an index outside items or an exception from the listener, is swallowed and reported as
     * false, so the CENTER release is then left unconsumed.
     */
    public boolean tryActionToSelection(RecyclerView.LayoutManager layoutManager) {

        try {
            LanguageItem item = this.items.get(this.focusedItem);

            listener.onSelectLanguage(item);

            return true;
        } catch (Throwable t) {
        }

        return false;
    }

    /**
     * Always returns true, so presses at either end are still consumed. With 5 items and index 4,
     * a step of +1 gives 5, which fails the bound, and the index stays 4.
     */
    public boolean tryMoveSelection(RecyclerView.LayoutManager layoutManager, final RecyclerView languageMenuListView, int step) {

        int newItem = this.focusedItem + step;

        if (newItem >= 0 && newItem < getItemCount()) {

            this.focusedItem = newItem;

            // Stopping the running scroll first keeps a fast series of presses from leaving an
            // older smooth-scroll target in effect.
            languageMenuListView.stopScroll();
            languageMenuListView.smoothScrollToPosition(this.focusedItem);

            itemFocusUpdater.needUpdate();
            updateIndicators();
        }

        return true;
    }

    @Override
    public int getFocusedItem() {

        // Read by ItemFocusUpdater to decide which holder gets the selected background.
        return this.focusedItem;
    }

    @Override
    public int getItemsNum() {
        return items.size();
    }

}
