/*
 * Keeps a cart as a list of area items with a count for each, shows each one as a row with its
 * name, count and line total, and moves a highlight through the rows from D-pad key events.
 * prepareDPAD must run before any key handling because it creates the ItemFocusUpdater that
 * tryMoveSelection notifies. focusedItem is shared by the key listener, the bind step and the
 * updater, and it decides which row is highlighted. Leaving the list sideways or past the last
 * row, and pressing center on a row, are reported to the CartAdapterListener rather than handled
 * here.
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

import java.util.ArrayList;

public class CartDetailsAdapter extends RecyclerView.Adapter<CartDetailsAdapter.ViewHolder> implements ItemFocusUpdater.FocusInfoPrivider {
    CartAdapterListener listener;
    /**
     * Index of the highlighted row. -1 means no row is highlighted, so the first DOWN press moves
     * the highlight to 0.
     */
    public int focusedItem = -1;

    public ItemFocusUpdater itemFocusUpdater;

    public CartDetailsAdapter(CartAdapterListener mListener) {
        this.listener = mListener;
    }


    public static void prepareDPAD(final UnfocusAbleRecycledView listView, final CartDetailsAdapter cartDetailsAdapter) {
        SystemUtils.applyAnimationSettingToListIfNeed(listView);

        // Replaces any earlier updater. Until this runs, itemFocusUpdater is null and the first
        // successful move in tryMoveSelection would fail.
        cartDetailsAdapter.itemFocusUpdater = new ItemFocusUpdater(listView.getLayoutManager(), listView, cartDetailsAdapter);

        listView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                RecyclerView.LayoutManager lm = listView.getLayoutManager();

                // Arrow keys act on key down, while the center key acts on key up.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        return cartDetailsAdapter.tryMoveSelection(lm, listView, -1);

                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        return cartDetailsAdapter.tryMoveSelection(lm, listView, 1);

                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // LEFT is always consumed and passed to the listener with -1 as the
                        // direction, even when the list is empty.
                        cartDetailsAdapter.listener.onMustLooseFocusHorizontal(cartDetailsAdapter, -1);
                        return true;
                    }
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        return cartDetailsAdapter.tryActionToSelection(lm);
                    }
                }

                return false;
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // The focused row gets type 1 and every other row type 0. Both types inflate the same
        // layout in onCreateViewHolder.
        return this.focusedItem == position ? 1 : 0;
    }

    boolean hideRemoveIcon = false;

    public void setHideRemoveIcon(boolean hide) {
        this.hideRemoveIcon = hide;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_area_item, parent, false);
        view.setFocusable(false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final CartAreaItem item = items.get(position);

        holder.currentItemNum = position;
        // The background comes from comparing this position with focusedItem, so rebinding a row
        // is enough to repaint its highlight.
        holder.updateFocused(focusedItem);

        if (hideRemoveIcon)
            holder.removeImage.setVisibility(View.INVISIBLE);
        else
            holder.removeImage.setVisibility(View.VISIBLE);


        holder.cartItemName.setText(item.areaItem.title);
        holder.cartItemQuantity.setText("" + item.count);
        // For a price of "2.50" and a count of 3, the row shows 7.50 followed by the item's
        // currency.
        String sum = String.format("%.2f %s", calculateOneCartItem(item), item.areaItem.currency);
        holder.cartItemSum.setText(sum);
    }


    /**
     * The price string is parsed on every call. A price that is not a number makes
     * Float.parseFloat throw NumberFormatException.
     */
    public static float calculateOneCartItem(CartAreaItem item) {
        return Float.parseFloat(item.areaItem.price) * item.count;
    }

    /**
     * Adds up the line totals. An empty list gives 0.0.
     */
    public static float calculateAllCartItem(ArrayList<CartAreaItem> items) {
        float res = 0.0f;
        for (CartAreaItem c : items) {
            res += calculateOneCartItem(c);
        }

        return res;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public ArrayList<CartAreaItem> items = new ArrayList<CartAreaItem>();

    /**
     * Items are matched by id. Adding an item that is already in the cart raises its count, for
     * example from 1 to 2, instead of adding a second row.
     */
    public void addItem(AreaItem areaItem) {
        for (CartAreaItem a : items) {
            if (a.areaItem.id.equals(areaItem.id)) {
                a.count++;
                return;
            }
        }

        CartAreaItem item = new CartAreaItem();
        item.areaItem = areaItem;
        item.count = 1;

        items.add(item);
    }

    /**
     * Lowers the count of the first row with the same id and drops that row when the count reaches
     * 0. The break right after the removal ends the loop before the iterator can move on over the
     * changed list. An id that is not in the cart leaves it unchanged.
     */
    public void removeItem(AreaItem areaItem) {
        for (CartAreaItem a : items) {
            if (!a.areaItem.id.equals(areaItem.id))
                continue;

            a.count--;

            if (a.count <= 0) {
                items.remove(a);
            }

            break;
        }
    }

    public class CartAreaItem {
        public int count;
        public AreaItem areaItem;
    }

    /*
     * Tries perform clickable action to selected element.
     * Returns true if data has been set successfully
     * */
    public boolean tryActionToSelection(RecyclerView.LayoutManager lm) {
        // An index of -1, or one past the end of the list, makes items.get throw. The catch turns
        // this into false, so the key is not consumed.
        try {
            CartAreaItem item = items.get(focusedItem);
            listener.onSelectAreaItem(item);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /*
     * returns true if move selection success in bound of items array,
     * false if the move would go out of bounds
     * */
    public boolean tryMoveSelection(RecyclerView.LayoutManager lm, UnfocusAbleRecycledView listView, int offset) {
        // With 3 rows and focus on row 2, DOWN gives 3. No such row exists, so the listener is
        // told to leave vertically with 1 and false is returned. UP from row 0 gives -1 and simply
        // returns false.
        int newFocusedItem = focusedItem + offset;
        if (newFocusedItem >= 0 && newFocusedItem < getItemCount()) {
            focusedItem = newFocusedItem;
            listView.smoothScrollToPosition(newFocusedItem);
            // Asks the updater to refresh the rows' highlight now that the index has changed.
            itemFocusUpdater.needUpdate();
            return true;
        } else if (newFocusedItem > 0 && newFocusedItem >= getItemCount()) {
            listener.onMustLooseFocusVertical(this, 1);
            return false;
        } else {
            return false;
        }
    }

    @Override
    public int getFocusedItem() {
        return this.focusedItem;
    }

    @Override
    public int getItemsNum() {
        return this.items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements ItemFocusUpdater.FocusUpdateable {
        public final View mView;
        public final TextView cartItemName;
        public final TextView cartItemQuantity;
        public final TextView cartItemSum;

        public final ImageView removeImage;

        /**
         * -2 never equals focusedItem, even when focusedItem is -1, so an unbound holder is never
         * drawn as focused.
         */
        public int currentItemNum = -2;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            cartItemName = view.findViewById(R.id.cartItemName);
            cartItemQuantity = view.findViewById(R.id.cartItemQuantity);
            cartItemSum = view.findViewById(R.id.cartItemPrice);
            removeImage = view.findViewById(R.id.removeImage);
        }

        @Override
        public void updateFocused(int currentFocused) {
            if (currentFocused == currentItemNum)
                mView.setBackgroundResource(R.drawable.area_item_focused_drawable);
            else
                mView.setBackgroundResource(R.drawable.area_item_drawable);
        }
    }

    public interface CartAdapterListener {
        void onSelectAreaItem(CartAreaItem item);

        void onMustLooseFocusVertical(CartDetailsAdapter adapter, int from);

        void onMustLooseFocusHorizontal(CartDetailsAdapter adapter, int from);

        void onUpdated();
    }
}
