/*
 * Shows a genre-filtered list of channels in a RecyclerView and moves its own highlight with D-pad
 * keys instead of Android view focus, because item views are made non-focusable. setItemsSource
 * and setGenre rebuild itemsForDisplay, and every position the adapter uses refers to that
 * filtered list. One of the static prepareDPAD methods must run before key or focus handling,
 * because it stores the layout manager and list view and creates itemFocusUpdater, which the move
 * and select methods call. Key presses move focusedItem through tryMoveSelection, confirm a choice
 * through tryActionToSelection, or hand control back through
 * ChooseChannelListener.onMustLooseFocus.
 */
package com.pelleza.hims.tv.adapters;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.CenterLayoutManager;
import com.common.CenterLayoutManagerGrid;
import com.common.SystemUtils;
import com.pelleza.hims.tv.AppDecisionConfig;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.api.ChannelInfo;
import com.pelleza.hims.tv.api.Genre;
import com.dalvivio.ImageUtils;

public class ChannelsAdapter extends RecyclerView.Adapter<ChannelsAdapter.ViewHolder> implements ItemFocusUpdater.FocusInfoPrivider {

    private final Context context;
    /**
     * -1 means no item is highlighted; like every position here, it indexes itemsForDisplay, not
     * itemsSource.
     */
    private int focusedItem = -1;
    private ChannelInfo.ChannelInfoArray itemsSource = new ChannelInfo.ChannelInfoArray();
    /**
     * Cleared and refilled in place by updateListByFilter, so the list object itself never
     * changes.
     */
    public ChannelInfo.ChannelInfoArray itemsForDisplay = new ChannelInfo.ChannelInfoArray();
    ChooseChannelListener listener;
    public ItemFocusUpdater itemFocusUpdater;

    /**
     * lm and listView are set by prepareDPADCommon and stay null before it runs, in which case
     * findAndSelectCurrentChannel skips scrolling.
     */
    private RecyclerView.LayoutManager lm;
    /**
     * Stays 0 until the first grid key press with
     * AppDecisionConfig.calculateColonmsInChanelsCatalog set; grid up and down move by this many
     * positions, and the left and right edge checks use it.
     */
    private int colomnCount = 0;
    private RecyclerView listView;
    Genre currentGenre;
    public ChannelsAdapter(Context context, ChooseChannelListener listener){
        super();
        this.context = context;
        this.listener = listener;
    }

    public void setGenre(Genre currentGenre) {
        this.currentGenre=currentGenre;
       updateListByFilter();
    }

    public void setItemsSource(ChannelInfo.ChannelInfoArray itemsSource) {
        this.itemsSource = itemsSource;
        updateListByFilter();
    }
    /**
     * A null genre or the code ALL_GENRES_CODE copies every channel; otherwise only channels whose
     * genres contain the genre code are kept, in source order. This method does not call
     * notifyDataSetChanged, so the caller must refresh the view.
     */
    private void updateListByFilter() {
        itemsForDisplay.clear();
        if (currentGenre==null || currentGenre.code.equals("ALL_GENRES_CODE")){
            itemsForDisplay.addAll(itemsSource);
        }else{
            for (ChannelInfo channel: itemsSource)
                if (channel.genres.contains(currentGenre.code)) {
                    itemsForDisplay.add(channel);
                }
        }
    }

    /**
     * Highlights the first displayed channel whose id equals channelID and scrolls to it; if the
     * channel is filtered out or absent, focusedItem keeps its old value.
     */
    public void findAndSelectCurrentChannel(String channelID) {
        for (int i=0;i<itemsForDisplay.size();i++){
            ChannelInfo channel = itemsForDisplay.get(i);
            if (channel.id.equals(channelID)){
                focusedItem = i;
                if (lm != null)
                lm.scrollToPosition(i);
                itemFocusUpdater.needUpdate();
                break;
            }
        }
    }
    /**
     * Steps one channel back and at once reports the new highlight through onSelectChannel;
     * goNextChannel does the same forward. With round listing on, stepping back from position 0
     * lands on the last channel.
     */
    public void goPrevChannel(){
        tryMoveSelection(lm,listView, -1);
        tryActionToSelection(null);
    };
    public void goNextChannel(){ tryMoveSelection(lm,listView,1); tryActionToSelection(null);}
    public void setFocusedItem(int position){
        focusedItem = position;
        if (itemFocusUpdater!=null) {
            itemFocusUpdater.needUpdate();
        }
    }
    /**
     * When true, tryMoveSelection wraps past either end instead of stopping there.
     */
    boolean useRoundForMove =false;
    public void setRoundAbleListing(boolean newUseRoundForMove){
        useRoundForMove = newUseRoundForMove;
    }
    public static void prepareDPADHorizontal(final ChannelsAdapter channelsAdapter,final RecyclerView channelListView , final Runnable eachKeyRunable) {
        prepareDPADCommon(channelsAdapter,channelListView,false, eachKeyRunable);
    }
    public static void prepareDPAD(final ChannelsAdapter channelsAdapter,final RecyclerView channelListView,final Runnable eachKeyRunable) {
        prepareDPADCommon(channelsAdapter,channelListView,true, eachKeyRunable);
    }

    /**
     * isGridLike false installs a horizontal CenterLayoutManager, while true keeps whatever layout
     * manager the view already has until the lazy column calculation below replaces it.
     */
    public static void prepareDPADCommon(final ChannelsAdapter channelsAdapter, final RecyclerView channelListView,final boolean isGridLike, final Runnable eachKeyRunable) {
        channelListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus with nothing highlighted selects position 0, so the first D-pad
                // press has a starting point.
                if (hasFocus && channelsAdapter.focusedItem == -1)
                    channelsAdapter.focusedItem = 0;
                channelsAdapter.itemFocusUpdater.needUpdate();
            }
        });

        SystemUtils.applyAnimationSettingToListIfNeed(channelListView);
        if (!isGridLike) {
            channelListView.setLayoutManager(new CenterLayoutManager(channelListView.getContext(), RecyclerView.HORIZONTAL, false));
        }

        final RecyclerView.LayoutManager lm = channelListView.getLayoutManager();
        channelsAdapter.lm = lm;
        channelsAdapter.listView = channelListView;

        channelsAdapter.itemFocusUpdater = new ItemFocusUpdater(lm, channelListView, channelsAdapter);



        // getItemViewType is not overridden, so every holder has view type 0, and the pool keeps
        // up to 100 of them.
        channelListView.getRecycledViewPool().setMaxRecycledViews(0, 100);
        channelListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The column count is computed on the first key press, when the view has a width;
                // e.g. a 1000 px list and 250 px from dpInPX for 126 gives 4 columns. A grid
                // layout manager and a new ItemFocusUpdater then replace the earlier ones.
                if (AppDecisionConfig.calculateColonmsInChanelsCatalog) {
                    if (isGridLike && channelsAdapter.colomnCount == 0) {
                        int typicalItemWidthPx = SystemUtils.dpInPX(channelListView.getContext(), 126);
                        int newColumnCount = channelListView.getWidth() / typicalItemWidthPx;
                        channelListView.setLayoutManager(new CenterLayoutManagerGrid(channelListView.getContext(), newColumnCount));
                        channelsAdapter.colomnCount = newColumnCount;
                        channelsAdapter.lm = channelListView.getLayoutManager();
                        channelsAdapter.itemFocusUpdater = new ItemFocusUpdater(channelsAdapter.lm, channelListView, channelsAdapter);
                    }
                }
                if (eachKeyRunable != null)
                    eachKeyRunable.run();
                // A key-down that comes sooner than a quarter of customAnimationDuration after the
                // last accepted one is consumed and ignored; e.g. with 400 ms, presses within 100
                // ms are dropped.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (System.currentTimeMillis() < channelsAdapter.lastKeyDown + AppDecisionConfig.customAnimationDuration/4)
                         return true;
                    channelsAdapter.lastKeyDown = System.currentTimeMillis();

                    // In a grid, up and down jump a whole row: with 4 columns, position 2 moves to
                    // 6 on down.
                    if (isGridLike && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        return channelsAdapter.tryMoveSelection(lm,channelListView,channelsAdapter.colomnCount);
                    } else if (isGridLike && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        return channelsAdapter.tryMoveSelection(lm,channelListView,-channelsAdapter.colomnCount);
                    } else if (!isGridLike && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        channelsAdapter.listener.onMustLooseFocus(keyCode);
                    } else if (!isGridLike && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        channelsAdapter.listener.onMustLooseFocus(keyCode);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // A grid item in the first column, or any item in a single-column grid,
                        // hands focus out to the left; e.g. with 4 columns, position 8 leaves the
                        // list and position 9 moves to 8.
                        if (isGridLike) {
                            boolean canGoLeft = false;
                            if (channelsAdapter.focusedItem % channelsAdapter.colomnCount == 0 ||
                                    channelsAdapter.colomnCount == 1) {
                                canGoLeft = true;
                            }
                            if (channelsAdapter.focusedItem != 0 && !canGoLeft) {
                                return channelsAdapter.tryMoveSelection(lm,channelListView, -1);
                            } else {
                                channelsAdapter.listener.onMustLooseFocus(keyCode);
                                return true;
                            }
                        } else {
                            return channelsAdapter.tryMoveSelection(lm,channelListView, -1);
                        }
                    }else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // A single column has nothing to the right, so right also hands focus out.
                        if (channelsAdapter.colomnCount == 1) {
                            channelsAdapter.listener.onMustLooseFocus(keyCode);
                            return true;
                        } else {
                            return channelsAdapter.tryMoveSelection(lm,channelListView, 1);
                        }
                    }
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return false;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        return channelsAdapter.tryActionToSelection(lm);
                    } else {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public interface ChooseChannelListener{
        void onSelectChannel(ChannelInfo channelInfo);
        void onMustLooseFocus(int key);
    }

    private long lastKeyDown;

    /**
     * currentItemNum holds the bound position, -2 until binding, so updateFocused shows the frame
     * only on the row equal to focusedItem.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements ItemFocusUpdater.FocusUpdateable{
        public final View mView;
        public final ImageView mImageView;
        public final TextView mTitleView;
        public final View focusedBackground;
        public int currentItemNum = -2;

        public ViewHolder(View v) {
            super(v);
            mView = v;
            focusedBackground = v.findViewById(R.id.channelItemFocusBackground);
            mTitleView = v.findViewById(R.id.channelItemTitle);
            mImageView = v.findViewById(R.id.channelItemIcon);
        }
        @Override
        public void updateFocused(int focusedItem) {
            if (focusedItem==currentItemNum) {
                focusedBackground.setVisibility(View.VISIBLE);
            }else{
                focusedBackground.setVisibility(View.GONE);
            }
        }
    }

    /***
     * UI Settings for item views
     */
    int itemViewID = R.layout.channel_item;
    int itemViewSelectedFrameID = R.drawable.channel_selected_frame;
    /**
     * Changes the row layout and the focus-frame drawable; onCreateViewHolder reads them only when
     * a holder is made, so existing holders keep the old ones.
     */
    public  void setItemsViewIDs( int itemViewID, int itemViewSelectedFrameID){
        this.itemViewID = itemViewID;
        this.itemViewSelectedFrameID = itemViewSelectedFrameID;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(itemViewID, parent, false);
            // Item views never take focus, so the highlight comes only from focusedItem and the
            // focusedBackground view.
            rootView.setFocusable(false);
        ViewHolder vh = new ViewHolder(rootView);
        vh.focusedBackground.setBackgroundResource(itemViewSelectedFrameID);
        Log.d("onCreateViewHolder","onCreateViewHolder");
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ChannelInfo channelInfo = itemsForDisplay.get(position);
        Log.d("onCreateViewHolder","onBindViewHolder");
        // Storing the position before updateFocused lets a recycled holder drop or gain the
        // highlight for its new row.
        holder.currentItemNum = position;
        holder.updateFocused(focusedItem);
        // A click on a row that is not highlighted only highlights it; a click on the highlighted
        // row selects it.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if (focusedItem==position) {
                tryActionToSelection(null);
            }else{
                focusedItem = position;
            }
                itemFocusUpdater.needUpdate();
            }
        });
        // Any error while setting the title or loading the icon is swallowed, so one bad channel
        // does not stop the bind.
        try {
            holder.mTitleView.setText(channelInfo.number+ " - "+channelInfo.name);
            ImageUtils.runLoadURLToImageView(context,channelInfo.icon, holder.mImageView);
        }catch (Throwable e){

        }
    }

    @Override
    public int getItemCount() {
        return itemsForDisplay.size();
    }

    /**
     * Reports the highlighted channel only when focusedItem lies within itemsForDisplay; it
     * returns true either way, so the key event counts as handled.
     */
    public boolean tryActionToSelection(RecyclerView.LayoutManager lm) {
        if (focusedItem>=0 && itemsForDisplay.size()>focusedItem) {
            listener.onSelectChannel(itemsForDisplay.get(focusedItem));
        }
        return true;
    }
    /**
     * With wrapping on, a target below 0 becomes the last index and one at or past the count
     * becomes 0, e.g. 9 + 1 with 10 items gives 0. An in-range target scrolls the list view
     * smoothly, or the layout manager if no view is given, then refreshes the highlights. An
     * out-of-range target changes nothing, and the method returns true in every case.
     */
    public boolean tryMoveSelection(RecyclerView.LayoutManager lm,RecyclerView listView, int nextItemOffset) {
        int oldFocusedItem = focusedItem;
        int proposedItemNum = oldFocusedItem + nextItemOffset;
        if (useRoundForMove) {
            if (proposedItemNum <0) {
                proposedItemNum = getItemCount()-1;
            } else if (proposedItemNum>= getItemCount()) {
                proposedItemNum = 0;
            }
        }
        if (proposedItemNum >= 0 && proposedItemNum < getItemCount()) {
            focusedItem = proposedItemNum;
            if (listView!=null){
                listView.stopScroll();
                listView.smoothScrollToPosition(focusedItem);
            }else if (lm!=null) {
                lm.scrollToPosition(proposedItemNum);
            }
            itemFocusUpdater.needUpdate();
        }
        return true;
    }

    /**
     * getFocusedItem and getItemsNum implement FocusInfoPrivider, the role in which this adapter
     * is passed to ItemFocusUpdater.
     */
    @Override
    public int getFocusedItem() {
        return focusedItem;
    }

    @Override
    public int getItemsNum() {
        return itemsForDisplay.size();
    }
}
