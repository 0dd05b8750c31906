/*
 * Shows catalog entries (title, description, price and image) in a grid or a vertical list, with
 * the D-pad handled on the RecyclerView rather than on row views. focusedItem is the single focus
 * index: each holder compares it with its own position in updateFocused, and ItemFocusUpdater
 * passes it to the visible holders after each move. prepareDPADGrid or prepareDPADVertical must
 * run before setFocusedItem or any move, because they create the itemFocusUpdater those methods
 * call. Leaving an edge, scrolling and item selection are passed to ItemsCatalogAdapterListener,
 * which decides where focus goes next.
 */
package com.pelleza.hims.tv.adapters;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.SystemUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.api.AreaItem;
import com.pelleza.hims.tv.widgets.UnfocusAbleRecycledView;
import com.dalvivio.ImageUtils;

import java.util.ArrayList;

public class ItemsCatalogAdapter extends RecyclerView.Adapter<ItemsCatalogAdapter.ViewHolder>
implements ItemFocusUpdater.FocusInfoPrivider
{
    /**
     * -1 means nothing is focused, and no holder's position matches it.
     */
    private int focusedItem = -1;
    /**
     * getItemHeight reports 0 until onCreateViewHolder has captured a nonzero height.
     */
    float savedItemHeith = 0;


    public float getItemHeight() {
        return savedItemHeith;
    }

    /**
     * Static, so every instance shares one column count. It is used as a divisor and modulus in
     * the key handling and in tryMoveSelection, so it must be at least 1. With 1 the grid behaves
     * like a single column.
     */
    public static int colomnCount =1;
    public ArrayList<AreaItem> items = new ArrayList<>();


    ItemsCatalogAdapterListener listener;
    ItemFocusUpdater itemFocusUpdater;

    int area_item_layout_id = R.layout.area_item_layout_vertical;
    public void setAreaItemLayoutId(int area_item_layout_id) {
        this.area_item_layout_id = area_item_layout_id;
    }


    /**
     * Back is never consumed, so the system still handles it. Up and down move by a whole row of
     * colomnCount items, and left and right move by one item unless at a column edge.
     */
    public static void prepareDPADGrid(final UnfocusAbleRecycledView listView,
                                       final ItemsCatalogAdapter itemsCatalogAdapter,
                                       final int dpad_gridStartMustLoseFocus
    ) {
        SystemUtils.applyAnimationSettingToListIfNeed(listView);
        itemsCatalogAdapter.itemFocusUpdater = new ItemFocusUpdater(listView.getLayoutManager(), listView, itemsCatalogAdapter);
        listView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                RecyclerView.LayoutManager lm = listView.getLayoutManager();

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return false;
                }else if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        return itemsCatalogAdapter.tryActionToSelection(lm);
                    }
                } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
					itemsCatalogAdapter.dpadDelayLast = System.currentTimeMillis();
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
						return itemsCatalogAdapter.tryMoveSelection(lm, -colomnCount);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
						return itemsCatalogAdapter.tryMoveSelection(lm, colomnCount);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // leaving the grid from the first column
                        boolean first = itemsCatalogAdapter.focusedItem % colomnCount == 0;
                        // When focus leaves, the key is reported as unhandled after the listener
                        // is told. For example, with 3 columns, focused 3 gives 3 % 3 = 0 and
                        // leaves, while focused 4 moves to 3.
                        if (itemsCatalogAdapter.focusedItem == 0 || first) {
                            itemsCatalogAdapter.listener.onMustLooseFocusHorizontal(itemsCatalogAdapter, -1);
                        } else {
                            return itemsCatalogAdapter.tryMoveSelection(lm, -1);
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // leaving the grid from the last column or the last item
                        boolean last = itemsCatalogAdapter.focusedItem % colomnCount == colomnCount - 1;
                        // For example, with 3 columns and 8 items, focused 5 is in the last column
                        // (5 % 3 = 2) and leaves, focused 7 is the last item and leaves, and
                        // focused 6 moves to 7.
                        if (itemsCatalogAdapter.focusedItem == colomnCount - 1 || itemsCatalogAdapter.focusedItem == itemsCatalogAdapter.items.size() -1 || last) {
                            itemsCatalogAdapter.listener.onMustLooseFocusHorizontal(itemsCatalogAdapter, 1);
                        } else {
                            return itemsCatalogAdapter.tryMoveSelection(lm, 1);
                        }
                    }
                }
                return false;
            }
        });
    }


    /**
     * List variant: left and right always hand focus to the listener without consuming the key,
     * and up and down move one item at a time.
     */
    public static void prepareDPADVertical(final UnfocusAbleRecycledView listView,
                                           final ItemsCatalogAdapter itemsCatalogAdapter,
                                           final int dpad_gridStartMustLoseFocus
    ) {
        SystemUtils.applyAnimationSettingToListIfNeed(listView);
        itemsCatalogAdapter.itemFocusUpdater = new ItemFocusUpdater(listView.getLayoutManager(), listView, itemsCatalogAdapter);
        listView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                RecyclerView.LayoutManager lm = listView.getLayoutManager();
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return false;
                }else if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        return itemsCatalogAdapter.tryActionToSelection(lm);
                    }
                } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
					itemsCatalogAdapter.dpadDelayLast = System.currentTimeMillis();
					
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        itemsCatalogAdapter.listener.onMustLooseFocusHorizontal(itemsCatalogAdapter, -1);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        itemsCatalogAdapter.listener.onMustLooseFocusHorizontal(itemsCatalogAdapter, 1);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
						return itemsCatalogAdapter.tryMoveSelection(lm, -1);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
						return itemsCatalogAdapter.tryMoveSelection(lm, 1);
                    }
                }
                return false;
            }
        });
    }

    private long dpadDelayLast;
    public ItemsCatalogAdapter(ItemsCatalogAdapterListener listener) {
        this.listener = listener;
    }
    /**
     * Needs itemFocusUpdater, which exists only after a prepareDPAD method has run.
     */
    public void setFocusedItem(int focusedItem) {
        this.focusedItem = focusedItem;
        itemFocusUpdater.needUpdate();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(area_item_layout_id, parent, false);
        view.setFocusable(false);
        if(savedItemHeith==0) savedItemHeith = view.getHeight();
        return new ViewHolder(view);
    }

    /**
     * Public so callers can swap the focused and unfocused backgrounds. updateFocused reads them
     * each time a row changes state.
     */
    public int drawableBackSelected = R.drawable.area_item_focused_drawable;
    public int drawableBack = R.drawable.area_item_drawable;

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int currentItemNum) {
        final AreaItem item = items.get(currentItemNum);

        // The row's position is stored before updateFocused so the comparison uses this row's
        // index. A recycled holder keeps its isFocusedView, which is only redrawn when the state
        // for the new position differs.
        holder.currentItemNum = currentItemNum;
        holder.updateFocused(this.focusedItem);

        holder.areaItemTitle.setText(item.title);
        holder.areaItemDesc.setText(item.description);
        String price = "";
        try{
            // The price text is parsed as a float and shown with two decimals and the currency,
            // using the default locale. For example, "12.5" with "USD" becomes "12.50 USD". A null
            // or non-numeric price shows "err" instead.
            price = String.format("%.2f %s", Float.parseFloat(item.price), item.currency);
            holder.areaItemButtonOrderText.setText(price);
        }catch(Throwable err){
            holder.areaItemButtonOrderText.setText("err");
        }
        ImageUtils.runLoadURLToImageView(holder.mView.getContext(), item.image, holder.areaItemImage);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements ItemFocusUpdater.FocusUpdateable {

        public final View mView;
        public final TextView areaItemTitle;
        public final TextView areaItemDesc;
        public final ImageView areaItemImage;
        public final View areaItemButtonOrder;
        public final TextView areaItemButtonOrderText;
        public final View separator;
        /**
         * Starts at -2 so an unbound holder never matches the "no focus" value of -1.
         */
        public int currentItemNum = -2;
        /**
         * Holds the state last drawn: -1 means none yet, 0 means unfocused and 1 means focused.
         * Redrawing happens only on a change, and -1 makes the first call always draw.
         */
        int isFocusedView = -1;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            areaItemTitle = view.findViewById(R.id.areaItemTitle);
            areaItemDesc = view.findViewById(R.id.areaItemDesc);
            areaItemImage = view.findViewById(R.id.areaItemImage);
            areaItemButtonOrder = view.findViewById(R.id.areaItemButtonOrder);
            areaItemButtonOrderText = view.findViewById(R.id.areaItemButtonOrderText);
            separator = view.findViewById(R.id.separator);
            areaItemButtonOrder.setFocusable(false);
        }




        @Override
        public void updateFocused(int currentItemNum) {

            // The separator may be absent in some layouts, hence the null checks. Hiding it on the
            // focused row lets the focused background stand alone.
            if(currentItemNum==this.currentItemNum && isFocusedView !=1){
                isFocusedView = 1;
                mView.setBackgroundResource(drawableBackSelected);
                areaItemButtonOrder.setSelected(true);
                if(separator!=null)separator.setVisibility(View.INVISIBLE);
            } else if(currentItemNum!=this.currentItemNum && isFocusedView !=0){
                isFocusedView = 0;
                mView.setBackgroundResource(drawableBack);
                if(separator!=null)separator.setVisibility(View.VISIBLE);
                areaItemButtonOrder.setSelected(false);
            }
        }
    }


    public interface ItemsCatalogAdapterListener {
        public void onSelectAreaItem(AreaItem item);

        public void onMustLooseFocusHorizontal(ItemsCatalogAdapter adapter, int direction);

        public void onMustLooseFocusVertical(ItemsCatalogAdapter adapter, int direction);

        public void tryToScroll(ItemsCatalogAdapter adapter, int selected);
    }


    /**
     * Reports the focused item to the listener. With -1 or an out-of-range index, items.get throws
     * and false is returned, so the center key goes unconsumed.
     */
    public boolean tryActionToSelection(RecyclerView.LayoutManager lm) {
        try {
            AreaItem item = items.get(focusedItem);
            listener.onSelectAreaItem(item);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public boolean tryMoveSelection(RecyclerView.LayoutManager lm, int direction) {
        int newPosition = focusedItem + direction;

        // lastRowNum is the index of the last row. onLastRow is true when focus is already on it.
        int focusedRowNum = focusedItem/colomnCount;
        // With 3 columns and 8 items, the rows are 0 to 2 and lastRowNum is 7 / 3 = 2.
        int lastRowNum = (getItemCount()-1)/colomnCount;
        boolean onLastRow = focusedRowNum==lastRowNum;

        if(newPosition >= 0 && newPosition < getItemCount()){
            this.focusedItem = newPosition;
            listener.tryToScroll(this, newPosition);
            itemFocusUpdater.needUpdate();
            return true;
        }else{
            // Only negative positions reach this branch, since 0 is in range. With 3 columns and 8
            // items: from 5 (row 1), down gives 8 and clamps to 7; from 6 (row 2), down gives 9
            // and leaves downward, returning false; from 1, up gives -2 and leaves upward.
            if(newPosition <= 0){
                listener.onMustLooseFocusVertical(this, -1);
            } else if(!onLastRow && newPosition >= getItemCount()){
                // not on the last row yet: stop at the last item instead of leaving the list
                this.focusedItem = getItemCount()-1;
                listener.tryToScroll(this, this.focusedItem);
                itemFocusUpdater.needUpdate();
                return true;
            } else if(newPosition >= getItemCount()){
                listener.onMustLooseFocusVertical(this, 1);
            }
        }
        return false;
    }

    /**
     * Gives ItemFocusUpdater the index to push into holders.
     */
    @Override
    public int getFocusedItem() {
        return focusedItem;
    }

    /**
     * Sets the upper bound of ItemFocusUpdater's position scan.
     */
    @Override
    public int getItemsNum() {
        return items.size();
    }
}
