/*
 * Shows a horizontal strip of date captions driven by the remote's D-pad and tracks two indices:
 * focusedItem, the highlighted cell that left and right keys move, and selectedItem, the committed
 * date drawn in bold. prepareDPADHorizontal puts a key listener on the RecyclerView. Left and
 * right go to tryMoveSelection, releasing the center key goes to tryActionToSelection, which
 * commits focus as the selection and reports a changed date to the listener, and down hands focus
 * away. Each change calls notifyDataSetChanged, and onBindViewHolder works out each row's weight
 * and background from the two indices.
 */
package com.pelleza.hims.tv.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.SystemUtils;
import com.pelleza.hims.tv.R;

import java.util.ArrayList;

public class EpgDatesAdapter  extends RecyclerView.Adapter<EpgDatesAdapter.ViewHolder> {

    private final Context context;
    /**
     * -1 means no cell is focused. A first right press moves focus to 0, while a first left press
     * gives -2, which tryMoveSelection ignores.
     */
    private int focusedItem = -1;
    /**
     * Starts at 0, so the first date is drawn as selected before the user commits anything.
     */
    private int selectedItem = 0;
    /**
     * setItems refills this same list in place, so a reference obtained from getItems keeps seeing
     * the current entries.
     */
    private volatile ArrayList<EpgDateItem> items = new ArrayList<>();

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    EpgDatesAdapterListener listener;

    /**
     * eachKeyRunAble runs for every key event, down or up and for any key, before the key is
     * handled. Up is consumed so focus cannot leave the strip upward. Down is consumed only when a
     * listener exists to take focus; otherwise it falls through as unhandled.
     */
    public static void prepareDPADHorizontal(EpgDatesAdapter epgDatesAdapter, RecyclerView epgDatesListView, final Runnable eachKeyRunAble) {
        SystemUtils.applyAnimationSettingToListIfNeed(epgDatesListView);
        epgDatesListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                RecyclerView.LayoutManager lm = epgDatesListView.getLayoutManager();
                if(eachKeyRunAble!=null)eachKeyRunAble.run();
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if(epgDatesAdapter.listener!=null) {
                            epgDatesAdapter.listener.onMustLooseFocus();
                            return true;
                        }
                    }else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                       return epgDatesAdapter.tryMoveSelection(lm, epgDatesListView, 1);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        return epgDatesAdapter.tryMoveSelection(lm, epgDatesListView, -1);
                    }
                }else if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        // Center acts on release rather than press, so one press commits only
                        // once.
                        return epgDatesAdapter.tryActionToSelection(lm);
                    }
                }
                return false;
            }
        });
    }

    public EpgDatesAdapter(Context context, EpgDatesAdapterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setFocusedItem(int focusedItem) {
        this.focusedItem = focusedItem;
    }

    /**
     * Only copies the entries and does not notify, so the caller must refresh the view afterwards.
     */
    public void setItems(ArrayList<EpgDateItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public ArrayList<EpgDateItem> getItems() {
        return items;
    }

    @Override
    public EpgDatesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.epg_date_caption_item, parent, false);
        // Rows never take focus themselves: the RecyclerView receives the keys and focus is only
        // drawn from focusedItem.
        view.setFocusable(false);
        return new EpgDatesAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final EpgDateItem item = items.get(position);

        if (selectedItem == position) {
            holder.epgDateCaptionItem.setTypeface(null, Typeface.BOLD);
        }else{
            holder.epgDateCaptionItem.setTypeface(null, Typeface.NORMAL);
        }

        // Focus colour takes priority over the selected colour, while the bold typeface above
        // depends only on selection, so a row that is both focused and selected is bold on the
        // focus colour.
        if (focusedItem == position) {
            holder.mView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorCommonFocus));
        }else if (selectedItem == position) {
            holder.mView.setBackgroundColor(Color.parseColor("#3C3C3C"));
        }else{
            holder.mView.setBackgroundColor(Color.TRANSPARENT);
        }

        holder.epgDateCaptionItem.setText(item.caption);


        // The first click on a row only focuses it, and a second click on the already focused row
        // commits it, the same as the center key.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(focusedItem==position){
                    tryActionToSelection(null);
                }else{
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

    public interface EpgDatesAdapterListener {
        public void onChangeSelectedDate(EpgDateItem epgDateCaptionItem);
        public void onMustLooseFocus();
    }


    /**
     * Java reads the old selectedItem before the assignment inside the comparison, so the listener
     * fires only on a real change. For example, with selected 2 and focused 4, the comparison is 2
     * != 4, selectedItem becomes 4 and item 4 is reported. With focusedItem -1, items.get throws,
     * the catch leaves everything as it was, and the key is still reported as consumed.
     */
    public boolean tryActionToSelection(RecyclerView.LayoutManager lm) {
        try {
            EpgDateItem item = items.get(focusedItem);
            if (selectedItem != (selectedItem = focusedItem)) {
                listener.onChangeSelectedDate(item);
            }

            notifyDataSetChanged();
        } catch (Throwable e) {
        }
        return true;
    }

    Handler scrollHandlerDelayed = new Handler(Looper.getMainLooper());
    Runnable scrollHandlerRunable;

    /**
     * Debounces scrolling: each call cancels the pending runnable and schedules a new one 500 ms
     * later on the main thread, so a burst of calls scrolls only to the last position.
     */
    void startScroll(RecyclerView.LayoutManager lm, int position) {
        if (scrollHandlerRunable != null) scrollHandlerDelayed.removeCallbacks(scrollHandlerRunable);
        scrollHandlerRunable = new Runnable() {
            @Override
            public void run() {
                try {
                    ((LinearLayoutManager) lm).setSmoothScrollbarEnabled(true);
                    lm.scrollToPosition(position);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                scrollHandlerRunable = null;
            }
        };
        scrollHandlerDelayed.postDelayed(scrollHandlerRunable, 500);
    }

    /**
     * Always returns true, so the key is consumed even when the move would go past an end and is
     * ignored. Positions 0 through 5 scroll to the start, and later ones scroll to the position
     * itself. For example, 6 plus 1 scrolls to 7, while 3 minus 1 scrolls to 0.
     */
    public boolean tryMoveSelection(RecyclerView.LayoutManager lm, RecyclerView adapterView, int direction) {
        int newPosition = focusedItem + direction;
        if (newPosition >= 0 && newPosition < this.getItemCount()) {
            this.focusedItem = newPosition;
            this.notifyDataSetChanged();
            if (this.focusedItem > 5) {
                lm.scrollToPosition(this.focusedItem);
            } else {
                lm.scrollToPosition(0);
            }
        }
        return true;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final TextView epgDateCaptionItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            epgDateCaptionItem = view.findViewById(R.id.epgDateCaptionItem);
        }

    }


    public static class EpgDateItem {
        public String caption;
        public long requestDate;

        public EpgDateItem(String caption, long requestDate) {
            this.caption = caption;
            this.requestDate = requestDate;
        }
    }

}
