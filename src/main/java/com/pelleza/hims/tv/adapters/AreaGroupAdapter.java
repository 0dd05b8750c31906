/*
 * Shows a horizontal, D-pad-driven strip of areas, and a centre-key release or a second click
 * hands the focused AreaInfo to a ChooseAreaListener. prepareDPAD installs a centring horizontal
 * layout manager, the ItemFocusUpdater and the key listener, in that order. focusedItem is shared
 * by key handling, clicks, binding and getItemViewType. Area images are loaded from each item's
 * URL through ImageUtils.
 */
package com.pelleza.hims.tv.adapters;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.CenterLayoutManager;
import com.common.SystemUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.api.AreaInfo;
import com.dalvivio.ImageUtils;

public class AreaGroupAdapter extends RecyclerView.Adapter<AreaGroupAdapter.ViewHolder> implements ItemFocusUpdater.FocusInfoPrivider {
    ItemFocusUpdater itemFocusUpdater;
    public int focusedItem = 0;
    private final Context context;
    /**
     * Starts as an empty array, so the count is 0 until setItems is called.
     */
    private AreaInfo.AreaInfoArray items = new AreaInfo.AreaInfoArray();

    public AreaGroupAdapter(Context context, ChooseAreaListener listener){
        super();
        this.context = context;
        this.listener = listener;
    }

    public static void prepareDPAD(final RecyclerView areaGroupListView, final AreaGroupAdapter areaGroupAdapter){
        SystemUtils.applyAnimationSettingToListIfNeed(areaGroupListView);
        // This replaces any layout manager already on the list, and must come before the
        // ItemFocusUpdater line, which captures the current layout manager.
        areaGroupListView.setLayoutManager(new CenterLayoutManager(areaGroupListView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        areaGroupAdapter.itemFocusUpdater = new ItemFocusUpdater(areaGroupListView.getLayoutManager(), areaGroupListView, areaGroupAdapter);
        areaGroupListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                RecyclerView.LayoutManager lm = areaGroupListView.getLayoutManager();
                if(event.getAction()!=KeyEvent.ACTION_DOWN){
                    if(event.getAction()==KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
                        return areaGroupAdapter.tryActionToSelection(lm);
                    }
                    return false;
                }
                // Only left and right are handled; up, down and other keys return false so focus
                // can leave the strip.
                if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
                    return areaGroupAdapter.tryMoveSelection(lm, areaGroupListView, -1);
                }else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                    return areaGroupAdapter.tryMoveSelection(lm, areaGroupListView, 1);
                }
                return false;
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Both view types inflate the same layout. The type only keeps the focused and unfocused
        // holders in separate recycling pools.
        return (focusedItem == position)? 1: 0;
    }

    void setCurrent(){

    }

    public void setItems(AreaInfo.AreaInfoArray items) {
        // The reference is replaced without notifying the adapter or changing focusedItem, so the
        // caller must refresh the list and keep focusedItem within the new size.
        this.items = items;
        setCurrent();
    }

    public interface ChooseAreaListener{
        public void onSelectArea(AreaInfo value);
    }
    ChooseAreaListener listener;

    @Override
    public AreaGroupAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.area_group_item, parent, false);
        view.setFocusable (false);
        return new AreaGroupAdapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final AreaGroupAdapter.ViewHolder holder, final int position) {
        final AreaInfo item = items.get(position);
        holder.currentItemNum = position;
        holder.updateFocused(focusedItem);

        holder.areaTitle.setText(item.title);
        holder.areaDesc.setText(item.description);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first click focuses the item; a second click on the focused item reports it
                // to the listener.
                if(focusedItem == position){
                    tryActionToSelection(null);
                }else {
                    focusedItem = position;
                }
                itemFocusUpdater.needUpdate();
            }
        });

        // With a null or empty URL nothing is loaded, and the holder's previous image is cleared.
        if(item.image != null && !item.image.isEmpty()){
            ImageUtils.runLoadURLToImageView(context, item.image, holder.areaImage);
        }else{
            holder.areaImage.setImageDrawable(null);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Any exception, such as focusedItem out of range on an empty list or a failure inside the
     * listener, makes this return false, so the key is not consumed.
     */
    public boolean tryActionToSelection(RecyclerView.LayoutManager lm){
        try {
            AreaInfo item = items.get(focusedItem);
            listener.onSelectArea(item);
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    public boolean tryMoveSelection(RecyclerView.LayoutManager lm, RecyclerView rv, int offset){
        final int newfocusedItem = focusedItem + offset;
        // Accepts only targets inside [0, count). For example, focus 0 with offset -1 gives -1,
        // which is rejected.
        if(newfocusedItem>=0 && newfocusedItem < getItemCount()){
            focusedItem = newfocusedItem ;
            rv.smoothScrollToPosition(focusedItem);
            itemFocusUpdater.needUpdate();
            return true;
        }
        return false;
    }

    @Override
    public int getFocusedItem() {
        return focusedItem;
    }

    @Override
    public int getItemsNum() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements ItemFocusUpdater.FocusUpdateable {
        public final View mView;
        public final TextView areaTitle;
        public final TextView areaDesc;
        public final ImageView areaImage;
        public  int currentItemNum = -2;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            areaTitle = view.findViewById(R.id.areaTitle);
            areaDesc = view.findViewById(R.id.areaDesc);
            areaImage = view.findViewById(R.id.areaImage);
        }
        /**
         * Remembers the last background applied (-1 none yet, 0 normal, 1 selected), so repeated
         * updates skip setBackgroundResource when nothing changed.
         */
        int  isFocusedView = - 1;
        @Override
        public void updateFocused(int focusedItem){
            // The first call always sets a background because -1 matches neither state. Later, a
            // holder at position 2 with focus moving from 2 to 3 switches once to the normal
            // frame.
            if(focusedItem == currentItemNum && isFocusedView != 1){
                isFocusedView = 1;
                mView.setBackgroundResource(R.drawable.area_selected_item_frame);
            }else  if(focusedItem != currentItemNum && isFocusedView != 0){
                isFocusedView = 0;
                mView.setBackgroundResource(R.drawable.area_item_frame);
            }
        }
    }
}
