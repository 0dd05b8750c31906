/*
 * Lays out one channel's programme guide as a horizontal row whose item widths scale with
 * programme length, with a highlight moved by D-pad keys instead of view focus.
 * prepareDPADHorizontal must run first: it creates itemFocusUpdater and installs a key listener
 * that throttles presses, moves focusedItem with tryMoveSelection, confirms with
 * tryActionToSelection and reports up or down as a request to leave the row. Focus changes and
 * selections go to EpgItemListListener together with the adapter itself, so one listener can serve
 * several rows. Callers fill items and set hour_width and itemHeightDimen before binding.
 */
package com.pelleza.hims.tv.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.SystemUtils;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.epg.EPGProgram;
import com.pelleza.hims.tv.epg.EPGViewUtils;

import java.util.ArrayList;

public class EPGItemsListAdapter extends RecyclerView.Adapter<EPGItemsListAdapter.ViewHolder> implements ItemFocusUpdater.FocusInfoPrivider {

    private final Context context;
    /**
     * Starts at 0, so the first programme is highlighted before any key press; -1 clears the
     * highlight.
     */
    private int focusedItem = 0 ;
    public String channelID;
    public ItemFocusUpdater itemFocusUpdater;
    EpgItemListListener listener;

    public EPGItemsListAdapter(Context context, EpgItemListListener listener ,int item_view_res_id, String channelID){
        super();
        this.context = context;
        this.listener = listener;
        this.channelID = channelID;
        this.item_view_res_id = item_view_res_id;
    }

    /**
     * Setting -1 clears the highlight without telling the listener, and any other value is
     * reported through onChangedFocusedItem. Visible holders are not refreshed here;
     * tryMoveSelection and the click handler do that afterwards.
     */
    public void setFocusedItem(int position){
        focusedItem = position;
        if (position!=-1)
            listener.onChangedFocusedItem(this, focusedItem);
    }
    @Override
    public int getFocusedItem(){
        return focusedItem;
    }
    public static void prepareDPADHorizontal(final EPGItemsListAdapter epgItemsListAdapter , final RecyclerView epgItemsListView, final Runnable eachKeyRunAble) {

        SystemUtils.applyAnimationSettingToListIfNeed(epgItemsListView);
        // The focus updater gets the layout manager present at this moment, while the key handler
        // below reads it again on each event.
        epgItemsListAdapter.itemFocusUpdater = new ItemFocusUpdater(epgItemsListView.getLayoutManager(),epgItemsListView, epgItemsListAdapter);

        epgItemsListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                RecyclerView.LayoutManager lm = epgItemsListView.getLayoutManager();
                    if (eachKeyRunAble != null)
                        eachKeyRunAble.run();

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                     // A key-down within timeout, 300 ms, of the last accepted one is consumed and
                     // ignored.
                     if (System.currentTimeMillis() < epgItemsListAdapter.dpadDelayLast + timeout)
                         return true; // slow down key repeat
                    epgItemsListAdapter.dpadDelayLast = System.currentTimeMillis();

                    // Up and down ask the listener to move focus to the row above (-1) or below
                    // (1); the event then falls through to return false.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (epgItemsListAdapter.listener!=null)
                        epgItemsListAdapter.listener.onMustLooseFocus(epgItemsListAdapter,-1);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (epgItemsListAdapter.listener!=null)
                        epgItemsListAdapter.listener.onMustLooseFocus(epgItemsListAdapter,1);
                    }  else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        return epgItemsListAdapter.tryMoveSelection(lm,1);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        return epgItemsListAdapter.tryMoveSelection(lm,-1);
                    }
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        return epgItemsListAdapter.tryActionToSelection(lm);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        return true;
                    }  else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        return true;
                    }else {
                        return false;
                    }
                }
                return false;
            }
        });
    }
    static final int timeout = 300;
    private long dpadDelayLast;

    /**
     * Returns the index of the first programme whose fromAt to toAt range, end excluded, contains
     * the given programme's fromAt, and writes into result[0] how far into it that time lies; e.g.
     * an item from 1000 to 2000 and a target starting at 1500 give result[0] = 500. With no match
     * it returns 0 and leaves result unchanged, and an empty list returns -1.
     */
    public int findItemByStartTimeEndTime(EPGProgram selectedChannelProgramForNotify, long[] result) {
        if (items.size()==0){
            return -1;
        }
        int position=0;
        for (EPGProgram item:items){
            if (item.epgItem.fromAt<=selectedChannelProgramForNotify.epgItem.fromAt&&
             selectedChannelProgramForNotify.epgItem.fromAt<item.epgItem.toAt){
                position = items.indexOf(item);
                result[0] = selectedChannelProgramForNotify.epgItem.fromAt-item.epgItem.fromAt;
                break;
            }
        }
        if (position>=items.size()){
            position=0;
        }
        return position;

    }

    public interface EpgItemListListener{
        void onChangedFocusedItem(EPGItemsListAdapter epgItemsListAdapter, int focusedItem);
        void onScrollFromToItem(EPGItemsListAdapter epgItemsListAdapter, int oldFocusedItem, int focusedItem);
        void onSelectEpgProgram(EPGItemsListAdapter epgItemsListAdapter, EPGProgram program);
        void onMustLooseFocus(EPGItemsListAdapter epgItemsListAdapter, int direction);
    }
    /**
     * UI Settings for item views
     */
    final int item_view_res_id;
    /**
     * -1 means ViewHolder.updateFocused falls back to the default category frame drawables.
     */
    int item_view_selected_res_id = -1;
    int item_view_unselected_res_id = -1;
    /**
     * Base width for an item, multiplied by each programme's duration factor in onBindViewHolder.
     */
    public float hour_width;
    public int itemHeightDimen;

    public void setSelectedDrawable(int item_view_selected_drawable){
        this.item_view_selected_res_id = item_view_selected_drawable;
    }
    public void setUnSelectedDrawable(int item_view_unselected_drawable){
        this.item_view_unselected_res_id = item_view_unselected_drawable;
    }
    /**
     * Being volatile makes a reassigned list visible across threads; binding and counting read
     * whichever list is current.
     */
    public volatile ArrayList<EPGProgram> items = new ArrayList<EPGProgram>();


    public class ViewHolder extends RecyclerView.ViewHolder implements ItemFocusUpdater.FocusUpdateable {

        public final ImageView notificationBellImageView;

        public final View mView;
        public final TextView epgItemTitle;
        public final TextView epgItemTime;
        /**
         * -2 until bound, so it never matches focusedItem, not even the cleared value -1.
         */
        public int currentItemNum = -2;

        public ViewHolder(View v) {
            super(v);
            mView = v;
            epgItemTitle = v.findViewById(R.id.epgItemTitle);
            epgItemTime = v.findViewById(R.id.epgItemTime);
            notificationBellImageView = v.findViewById(R.id.notificationBellImageView);
        }
        @Override
        public void updateFocused(int focusedItem) {
            if (focusedItem==currentItemNum){
                if (item_view_selected_res_id!=-1){
                mView.setBackgroundResource(item_view_selected_res_id);
                }else{
                    mView.setBackgroundResource(R.drawable.category_frame_drawable_selected);
                }
            }else{
                if (item_view_unselected_res_id!=-1){
                    mView.setBackgroundResource(item_view_unselected_res_id);
                }else{
                    mView.setBackgroundResource(R.drawable.category_frame_drawable);
                }
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(item_view_res_id, parent, false);
            rootView.setFocusable(false);

        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final EPGProgram EPG_item = items.get(position);
        holder.currentItemNum = position;
        holder.updateFocused(focusedItem);

        // The bell shows only when PrefUtils reports a saved notification for this channel and
        // programme.
        boolean reminderFound = PrefUtils.isEpgItemHaveNatification(context, channelID, EPG_item);
        holder.notificationBellImageView.setVisibility(reminderFound?View.VISIBLE:View.GONE);

        // The width is hour_width times the factor EPGViewUtils gives for the duration in minutes;
        // the height is itemHeightDimen, and margins are zero so adjacent programmes touch.
        float durationFactor = EPGViewUtils.getReducingFactor(EPG_item.getDurationMin());
        int itemWIDTH = (int) (hour_width * durationFactor);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWIDTH, itemHeightDimen);
        layoutParams.gravity = Gravity.LEFT;
        layoutParams.setMargins(0,0,0,0);
        holder.mView.setLayoutParams(layoutParams);

        holder.epgItemTitle.setText(EPG_item.getTitle());
        holder.epgItemTime.setText(EPG_item.getStartTime()+" - "+EPG_item.getEndTime());

        // The first click highlights a row through setFocusedItem, which notifies the listener; a
        // click on the row already highlighted selects the programme.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (focusedItem==position) {
                    tryActionToSelection(null);
                }else{
                    setFocusedItem(position);
                }
                itemFocusUpdater.needUpdate();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * items.get throws for -1 or for an index left over after the list shrank; that error is
     * caught and reported as false, so the key is not consumed.
     */
    public boolean tryActionToSelection(RecyclerView.LayoutManager lm) {
        try {
            EPGProgram epgProgram = items.get(focusedItem);
            listener.onSelectEpgProgram(this,epgProgram);
            return true;
        }catch (Throwable e){

        }
        return false;
    }
    /**
     * There is no wrapping, so a move past either end is ignored. On a move the listener gets
     * onChangedFocusedItem and then onScrollFromToItem with the old and new index, e.g. 4 and then
     * (3, 4). The method returns true in every case.
     */
    public boolean tryMoveSelection(RecyclerView.LayoutManager lm, int nextItemOffset) {
        int oldFocusedItem = focusedItem;
        int proposedItemNum = oldFocusedItem + nextItemOffset;
        if (proposedItemNum >= 0 && proposedItemNum< getItemCount()) {
            setFocusedItem(proposedItemNum);
            listener.onScrollFromToItem(this, oldFocusedItem,focusedItem);
            itemFocusUpdater.needUpdate();
        }
        return true;
    }


    @Override
    public int getItemsNum() {
        return items.size();
    }
}
