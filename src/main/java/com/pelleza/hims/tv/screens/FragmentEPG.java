/*
 * Shows a TV programme guide: a channel column, a strip of eleven selectable days, one horizontal
 * programme row per channel and a detail panel for the focused programme. Channels come from the
 * shared StaticMemory cache or a network call. EPG data for the selected day is then fetched one
 * channel at a time and collected in EPGSavedArray. Once the queue drains, the rows are rebuilt.
 * The listeners move focus between the rows, the date strip and the channel column, and scroll all
 * rows together horizontally. Ending a selection on a programme either toggles its notification or
 * asks the host for catch-up playback.
 */
package com.pelleza.hims.tv.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.common.CustomDecorator;
import com.common.SystemUtils;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.StaticMemory;
import com.pelleza.hims.tv.adapters.ChannelsAdapter;
import com.pelleza.hims.tv.adapters.EPGItemsListAdapter;
import com.pelleza.hims.tv.adapters.EpgDatesAdapter;
import com.pelleza.hims.tv.adapters.ItemFocusUpdater;
import com.pelleza.hims.tv.api.ChannelInfo;
import com.pelleza.hims.tv.api.EpgItem;
import com.pelleza.hims.tv.api.NetworkService;
import com.pelleza.hims.tv.epg.EPGChannel;
import com.pelleza.hims.tv.epg.EPGProgram;
import com.pelleza.hims.tv.epg.EPGViewUtils;
import com.pelleza.hims.tv.widgets.CommonAlerts;
import com.pelleza.hims.tv.widgets.NonFocusingScrollView;
import com.pelleza.hims.tv.widgets.TimeWidgetSingleString;
import com.pelleza.hims.tv.widgets.UnfocusAbleRecycledView;
import com.alvetor.LP;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentEPG extends Fragment {

    ChannelsAdapter epgChannelListAdapter;

    UnfocusAbleRecycledView epgChannelListView;
    NonFocusingScrollView verticalLayoutScrollView;


    TextView epgMainDateCaption;

    ProgressDialog getEgpProgressDialog;

    TimeWidgetSingleString timeWidgetSingleString;


    /**
     * 86,400,000 ms; even multiplied by 5 (432,000,000) it stays inside int range before being
     * added to the long current time.
     */
    static final int milisecInDay = 24*60*60*1000;

    EpgDatesAdapter epgDatesAdapter;
    /**
     * Callbacks from the date strip; the row index and item saved by goToDateSwitcher link the
     * strip back to the grid.
     */
    EpgDatesAdapter.EpgDatesAdapterListener epgDatesAdapterListener = new EpgDatesAdapter.EpgDatesAdapterListener() {
        @Override
        public void onChangeSelectedDate(EpgDatesAdapter.EpgDateItem dItem) {
                // Old rows are removed first, so the grid stays empty until every channel of the
                // new day has loaded; startGettingEgpForAllChannels reads the adapter's selected
                // index, not dItem.
                clearEpgView();
                startGettingEgpForAllChannels();
                epgDatesAdapter.setFocusedItem(-1);
                epgDatesAdapter.notifyDataSetChanged();
        }

        @Override
        public void onMustLooseFocus() {
            // Restores exactly the row and programme saved when focus left the grid, so it
            // requires goToDateSwitcher to have stored a valid row index first; with the initial
            // -1 the list lookup would throw.
            epgProgramsListViewList.get(savedEpgItemsListAdapterListIndex).manualSetFocus();
            epgItemsListAdapterList.get(savedEpgItemsListAdapterListIndex).setFocusedItem(savedEpgItemsListAdapterFocusedItem);
            epgItemsListAdapterList.get(savedEpgItemsListAdapterListIndex).setUnSelectedDrawable(-1);
            epgItemsListAdapterList.get(savedEpgItemsListAdapterListIndex).itemFocusUpdater.needUpdate();

            epgChannelListAdapter.setFocusedItem(savedEpgItemsListAdapterListIndex);

            epgDatesAdapter.setFocusedItem(-1);
            epgDatesAdapter.notifyDataSetChanged();
        }
    };

    UnfocusAbleRecycledView epgDaySwitchListView;
    /**
     * Set together with the next field only by goToDateSwitcher, and -1 until then.
     */
    int savedEpgItemsListAdapterListIndex = -1;
    int savedEpgItemsListAdapterFocusedItem = -1;

    /**
     * Passed to the D-pad handlers of the date strip and each programme row so every key press
     * reports user activity to the host, but only when it is an ActivityChannelsCatalog.
     */
    Runnable planHideURRunable = new Runnable() {
        public void run() {
            if (getActivity() instanceof ActivityChannelsCatalog) {
                ((ActivityChannelsCatalog) getActivity()).onUserUiAction();
            }
        }
    };

    /**
     * Parallel to epgItemsListAdapterList: index i in both lists is the same channel row. Both are
     * filled in the same loop and cleared together in clearEpgView.
     */
    ArrayList<UnfocusAbleRecycledView> epgProgramsListViewList = new ArrayList<>();
    ArrayList<EPGItemsListAdapter> epgItemsListAdapterList = new ArrayList<>();


    /**
     * Handles selection, focus hand-off and scrolling events coming from every programme row
     * adapter.
     */
    EPGItemsListAdapter.EpgItemListListener listener = new EPGItemsListAdapter.EpgItemListListener() {

        @Override
        public void onSelectEpgProgram(EPGItemsListAdapter epgItemsListAdapter, EPGProgram epgItem) {

            long currTime = System.currentTimeMillis();
            // toAt is in seconds, hence the 1000L factor before comparing with milliseconds: a
            // programme ending at 1,700,000,000 s counts as not finished while now is below
            // 1,700,000,000,000 ms. Current and future programmes toggle a notification, finished
            // ones go to catch-up.
            if (epgItem.epgItem.toAt * 1000L > currTime) {
                if (epgItem.epgItem.nofiable) {
                    if(PrefUtils.isEpgItemHaveNatification(getContext(), epgItemsListAdapter.channelID, epgItem)) {
                        PrefUtils.removeEpgItemNatification(getContext(), epgItemsListAdapter.channelID, epgItem);
                    } else {
                        PrefUtils.addEpgItemNatification(getContext(), epgItemsListAdapter.channelID, epgItem);
                    }
                    // Redraws the row so the toggled notification state becomes visible.
                    epgItemsListAdapter.notifyDataSetChanged();
                }
            } else {
                // Relies on rows having been added in the same order as the channel adapter's
                // items, so a row index can be used to pick the channel.
                int index = epgItemsListAdapterList.indexOf(epgItemsListAdapter);
                ChannelInfo selectedChannel = epgChannelListAdapter.itemsForDisplay.get(index);
                if (epgFragmentListener != null) {
                    epgFragmentListener.pefrormRequestCatchup(selectedChannel.id, epgItem.epgItem.fromAt);
                }
            }
        }

        @Override
        public void onMustLooseFocus(EPGItemsListAdapter epgItemsListAdapter, int dy) {
            int currentProgramListAdapterIndex=epgItemsListAdapterList.indexOf(epgItemsListAdapter);
            if(currentProgramListAdapterIndex<=0 && dy == -1) {
                goToDateSwitcher(currentProgramListAdapterIndex);
                return;
            }
            if(currentProgramListAdapterIndex>=epgItemsListAdapterList.size()-1 && dy == 1) {
                return;
            }

            int newChannelIdx = dy+currentProgramListAdapterIndex;


            // currentChannelIndex tracks the focused row so runFirstInitDataIfNeed can refocus it
            // later.
            currentChannelIndex = newChannelIdx;
            EPGItemsListAdapter epgITemsListAdapterOld = epgItemsListAdapterList.get(currentProgramListAdapterIndex);
            int oldFoused = epgITemsListAdapterOld.getFocusedItem();
            epgITemsListAdapterOld.setFocusedItem(-1);
            epgITemsListAdapterOld.setUnSelectedDrawable(-1);
            epgITemsListAdapterOld.itemFocusUpdater.needUpdate();

            EPGItemsListAdapter epgITemsListAdapterNew = epgItemsListAdapterList.get(newChannelIdx);

            // If the old row had no focused programme, the new row focuses whatever is playing now
            // (that call also scrolls). Otherwise it focuses the programme that matches the old
            // one's time span.
            if (oldFoused == -1) {
                if(epgITemsListAdapterNew.items.size()>0) {
                    int curenIdx = prepareScreenPositionAndFindCurrent(newChannelIdx);
                    if(curenIdx != -1) {
                        epgITemsListAdapterNew.setFocusedItem(curenIdx);
                    }
                    epgITemsListAdapterNew.itemFocusUpdater.needUpdate();
                } else {
                    epgITemsListAdapterNew.setFocusedItem(-1);
                }
            } else {
                EPGProgram oldItem = epgItemsListAdapterList.get(currentProgramListAdapterIndex).items.get(oldFoused);
                long[] outDeltaMinutes = {0};
                // outDeltaMinutes is a one-element array used as an output parameter filled by the
                // adapter.
                int newSelectedIdx = epgITemsListAdapterNew.findItemByStartTimeEndTime(oldItem, outDeltaMinutes);
                epgITemsListAdapterNew.setFocusedItem(newSelectedIdx);
                // Index 0 means the first programme of the row, so every row is reset to its start
                // instead of being shifted.
                if (newSelectedIdx == 0) {
                    scroollHorizontalAbsolute(0);
                } else {
                    if(outDeltaMinutes[0] != 0) {
                        // Integer long division: a delta of 90 gives 1 before it reaches
                        // getReducingFactor. The result is scrolled back (negative) by that scaled
                        // hour width across all rows.
                        float reducingFactor = EPGViewUtils.getReducingFactor(outDeltaMinutes[0] / 60);
                        int delta = -(int)(hour_width*reducingFactor);
                        scroollHorizontalByDelta(delta);
                    }
                }
            }
            if(epgITemsListAdapterNew.getFocusedItem()!=-1)
                epgITemsListAdapterNew.notifyItemChanged(epgITemsListAdapterNew.getFocusedItem());

            tryToScroll(epgITemsListAdapterNew, epgITemsListAdapterNew.getFocusedItem());
            // Only the active row gets this frame drawable; rows losing focus are reset with -1.
            epgITemsListAdapterNew.setUnSelectedDrawable( R.drawable.billing_table_frame_line_selected);

            epgITemsListAdapterNew.itemFocusUpdater.needUpdate();
            epgChannelListAdapter.setFocusedItem(newChannelIdx);
            epgChannelListAdapter.itemFocusUpdater.needUpdate();

            // Moves real view focus last, after both adapters already show the new row and
            // channel.
            epgProgramsListViewList.get(newChannelIdx).manualSetFocus();

        }

        // Saves where focus was so onMustLooseFocus of the date listener can return there. It then
        // clears the grid and channel highlights and focuses the currently selected date.
        private void goToDateSwitcher(int currentProgramListAdapterIndex) {
            savedEpgItemsListAdapterListIndex = currentProgramListAdapterIndex;
            savedEpgItemsListAdapterFocusedItem = epgItemsListAdapterList.get(currentProgramListAdapterIndex).getFocusedItem();
            epgItemsListAdapterList.get(currentProgramListAdapterIndex).setFocusedItem(-1);
            epgItemsListAdapterList.get(currentProgramListAdapterIndex).itemFocusUpdater.needUpdate();
            epgChannelListAdapter.setFocusedItem(-1);
            epgChannelListAdapter.itemFocusUpdater.needUpdate();

            epgDaySwitchListView.manualSetFocus();
            epgDatesAdapter.setFocusedItem(epgDatesAdapter.getSelectedItem());
            epgDatesAdapter.notifyDataSetChanged();

            epgItemsListAdapterList.get(currentProgramListAdapterIndex).setUnSelectedDrawable(-1);
        }

        @Override
        public void onScrollFromToItem(EPGItemsListAdapter epgItemsListAdapter, int to, int from) {
            int dirrection = 0;
            if(to < from) {
                dirrection = 1;
            } else if(to > from) {
                dirrection = -1;
                int temp = to;
                to = from;
                from = temp;
            } else {
                return;
            }

            if(to >=0 && to < epgItemsListAdapter.items.size()) {
                EPGProgram prog = epgItemsListAdapter.items.get(to);
                float reducingFactor = EPGViewUtils.getReducingFactor(prog.getDurationMin());
                // Width is hour_width scaled by EPGViewUtils for the programme's duration in
                // minutes, truncated to int before the sign is applied.
                int deltaToScroll = (int)(hour_width*reducingFactor)*dirrection;
                scroollHorizontalByDelta(deltaToScroll);
            }
        }

        @Override
        public void onChangedFocusedItem(EPGItemsListAdapter epgItemsListAdapter, int newFocused) {
            // Out-of-range indices such as -1 (no focus) leave the detail panel unchanged.
            if(newFocused >= 0 && newFocused < epgItemsListAdapter.items.size()) {
                EPGProgram selectedItem = epgItemsListAdapter.items.get(newFocused);
                updateProgramInfoSection(selectedItem);
            }
        }
    };

    /**
     * Pixel width from R.dimen.hour_width, read in addProgramsToEPGListView; it stays 0 until the
     * first rows are built, so earlier scroll deltas would be 0.
     */
    float hour_width;


    LinearLayout programsVerticalLayout;
    LinearLayout shadowProgramsVerticalLayout;

    TextView programCaption, programDate, programTime, programDesc;



    /**
     * Receives catch-up requests; may be null after the no-argument constructor, and is checked
     * before use.
     */
    EpgFragmentListener epgFragmentListener;

    public FragmentEPG(EpgFragmentListener epgFragmentListener) {
        this.epgFragmentListener = epgFragmentListener;
    }

    /**
     * Used by the system to restore the screen, with no listener: the host activity replaces it
     * with a new one once its channels are loaded.
     */
    public FragmentEPG() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_epg, container, false);


        epgChannelListView = v.findViewById(R.id.epgChannelListView);
        verticalLayoutScrollView = v.findViewById(R.id.verticalLayoutScrollView);

        epgMainDateCaption = v.findViewById(R.id.epgMainDateCaption);
        shadowProgramsVerticalLayout = v.findViewById(R.id.shadowProgramsVerticalLayout);

        // Keeps the caption above the grid filled with the current date and time.
        timeWidgetSingleString = new TimeWidgetSingleString(getContext(), epgMainDateCaption);



        CustomDecorator itemDecoration = new CustomDecorator(0);
        epgChannelListView.addItemDecoration(itemDecoration);
        // Orientation 0 is horizontal for DividerItemDecoration.
        epgChannelListView.addItemDecoration(new DividerItemDecoration(getContext(), 0));

        epgDaySwitchListView = v.findViewById(R.id.epgDaySwitchListView);
        epgDatesAdapter = new EpgDatesAdapter(getContext(), epgDatesAdapterListener);
        epgDaySwitchListView.setAdapter(epgDatesAdapter);

        programsVerticalLayout = v.findViewById(R.id.programsVerticalLayout);
        programCaption = v.findViewById(R.id.programCaption);
        programDate = v.findViewById(R.id.programDate);
        programTime = v.findViewById(R.id.programTime);
        programDesc = v.findViewById(R.id.programDesc);


        // Wires left/right keys of the date strip and reports activity through planHideURRunable.
        EpgDatesAdapter.prepareDPADHorizontal(epgDatesAdapter, epgDaySwitchListView, planHideURRunable);

        // Dates must be filled before any EPG request, because startGettingEgpForAllChannels
        // indexes the adapter's items with its selected index.
        fillDefaultDate();

        return v;
    }

    /**
     * Entry point for the host. With no saved EPG or no built rows it loads everything, using the
     * network only if StaticMemory has no channels yet. Otherwise it just clears the date focus
     * and refocuses the last active row.
     */
    public void runFirstInitDataIfNeed() {
        if(EPGSavedArray == null || EPGSavedArray.isEmpty()
                || epgProgramsListViewList == null|| epgProgramsListViewList.isEmpty()) {

            if (StaticMemory.instance().channelsItems == null) {
                runGetChannels();
            } else {
                updateChannelsList();
            }
        } else {
            epgDatesAdapter.setFocusedItem(-1);
            epgDatesAdapter.notifyDataSetChanged();
            if(currentChannelIndex != -1)
                epgProgramsListViewList.get(currentChannelIndex).manualSetFocus();
        }
    }

    EpgDatesAdapter.EpgDateItem createEpgDateItem(long dayMili) {
        // The caption uses LP's EPG date format; only yesterday, today and tomorrow get translated
        // words instead.
        String captionValue = LP.dfEpgDate().format(new Date(dayMili));
        return new EpgDatesAdapter.EpgDateItem(captionValue, dayMili);
    }

    /**
     * Builds eleven entries from five days back to five days ahead and selects today, index 5.
     * Each timestamp is the current moment shifted by whole days, not midnight.
     */
    void fillDefaultDate() {
        ArrayList<EpgDatesAdapter.EpgDateItem> items = new ArrayList<>();
        items.add(createEpgDateItem(System.currentTimeMillis() - milisecInDay*5));
        items.add(createEpgDateItem(System.currentTimeMillis() - milisecInDay*4));
        items.add(createEpgDateItem(System.currentTimeMillis() - milisecInDay*3));
        items.add(createEpgDateItem(System.currentTimeMillis() - milisecInDay*2));
        items.add(new EpgDatesAdapter.EpgDateItem(LP.tr("yesterday", R.string.yesterday),
                System.currentTimeMillis() - milisecInDay));
        EpgDatesAdapter.EpgDateItem itemToSelect = new EpgDatesAdapter.EpgDateItem(LP.tr("today", R.string.today),
                System.currentTimeMillis());
        items.add(itemToSelect);
        items.add(new EpgDatesAdapter.EpgDateItem(LP.tr("tomorrow", R.string.tomorrow),
                System.currentTimeMillis() + milisecInDay));
        items.add(createEpgDateItem(System.currentTimeMillis() + milisecInDay*2));
        items.add(createEpgDateItem(System.currentTimeMillis() + milisecInDay*3));
        items.add(createEpgDateItem(System.currentTimeMillis() + milisecInDay*4));
        items.add(createEpgDateItem(System.currentTimeMillis() + milisecInDay*5));

        epgDatesAdapter.setItems(items);
        epgDatesAdapter.setSelectedItem(items.indexOf(itemToSelect));
        epgDatesAdapter.notifyDataSetChanged();
    }


    /**
     * Shows a progress dialog, then loads all channels. On success the result goes into the shared
     * StaticMemory cache, so later calls skip the network. On a null body or a failure it only
     * shows an alert and builds no rows.
     */
    private void runGetChannels() {
        String ip = PrefUtils.getIpAddress(getContext());
        Context context = getContext();
        NetworkService networkService = NetworkService.getInstance(ip);

        final ProgressDialog progressDialog = CommonAlerts.showProgressDialog(context, LP.tr("prepare", R.string.prepare));

        networkService.getHimsJSONApi().getChannelsInfos().enqueue(new Callback<ChannelInfo.ChannelInfoArray>() {

            @Override
            public void onResponse(Call<ChannelInfo.ChannelInfoArray> call, Response<ChannelInfo.ChannelInfoArray> response) {
                CommonAlerts.hideProgressDialog(progressDialog);
                ChannelInfo.ChannelInfoArray chi = response.body();
                if (chi == null) {
                    CommonAlerts.showSimpleAlert(context, "getChannelsInfos failed by: " + NetworkService.formatError(response));
                    return;
                }
                StaticMemory.instance().channelsItems = chi;
                updateChannelsList();
            }

            @Override
            public void onFailure(Call<ChannelInfo.ChannelInfoArray> call, Throwable t) {
                CommonAlerts.hideProgressDialog(progressDialog);
                CommonAlerts.showSimpleAlert(context, "getChannelsInfos failed by: " + t.getMessage());
            }
        });
    }

    /**
     * Builds a fresh channel column from channels that have EPG and then starts the EPG download.
     */
    private void updateChannelsList() {
        epgChannelListView.manualSetFocus();
        epgChannelListAdapter = new ChannelsAdapter(getContext(), null);

        epgChannelListAdapter.setItemsSource(StaticMemory.instance().channelsItems.getOnlyWithEPG());

        epgChannelListAdapter.setItemsViewIDs( R.layout.epg_channel_list_item, R.drawable.epg_channel_selected_frame);
        epgChannelListView.setAdapter(epgChannelListAdapter);
        epgChannelListAdapter.notifyDataSetChanged();


        // Created after setAdapter, because it needs the list's layout manager, view and adapter.
        epgChannelListAdapter.itemFocusUpdater = new ItemFocusUpdater(epgChannelListView.getLayoutManager(),
                epgChannelListView, epgChannelListAdapter);

        startGettingEgpForAllChannels();
    }

    /********** EPG **********/
    volatile ChannelInfo.ChannelInfoArray channelsIDForGetEpg;

    /**
     * Refills the request queue with a copy of the EPG channel list. The date comes from the
     * strip's selected index, so the date listener's item argument is not needed.
     */
    void startGettingEgpForAllChannels() {
        channelsIDForGetEpg = new ChannelInfo.ChannelInfoArray();
        channelsIDForGetEpg.addAll(StaticMemory.instance().channelsItems.getOnlyWithEPG());
        EpgDatesAdapter.EpgDateItem dItem = epgDatesAdapter.getItems().get(epgDatesAdapter.getSelectedItem());
        runGetNextEGPUpForChannel(dItem);
    }

    // Loads EPG channel by channel; when the queue is empty the collected data is shown.
    private void runGetNextEGPUpForChannel(EpgDatesAdapter.EpgDateItem dItem) {
        Context context = getContext();
        // An empty queue means every channel was requested and answered, so the collected data is
        // turned into rows and the progress dialog is closed.
        if (channelsIDForGetEpg.isEmpty()) {
            onAllEpgChannelsGetted();
            if (getEgpProgressDialog != null) {
                CommonAlerts.hideProgressDialog(getEgpProgressDialog);
                getEgpProgressDialog = null;
            }
            return;
        }


        // One dialog covers the whole chain; later calls reuse it while it is non-null.
        if(getEgpProgressDialog == null)
            getEgpProgressDialog = CommonAlerts.showProgressDialog(context, LP.tr("get_epg", R.string.get_epg));

        // The head is removed before the request, so each channel is asked for once per run.
        String chID = channelsIDForGetEpg.get(0).id;
        channelsIDForGetEpg.remove(0);

        NetworkService networkService = NetworkService.getInstance(PrefUtils.getIpAddress(context));
        // requestDate is formatted with LP's request date format for the API call.
        String strDate = LP.dfDate().format(dItem.requestDate);
        networkService.getHimsJSONApi().getChannelEpg(chID, strDate).enqueue(new Callback<EpgItem.EpgItemsArray>() {

            @Override
            public void onResponse(Call<EpgItem.EpgItemsArray> call, Response<EpgItem.EpgItemsArray> response) {

                // A null body stops the chain: no further channels are requested and no rows are
                // built for this day.
                EpgItem.EpgItemsArray epgItems = response.body();
                if (epgItems == null) {
                    CommonAlerts.showSimpleAlert(context, "getChannelEpg failed by: " + NetworkService.formatError(response));
                    if(getEgpProgressDialog!=null)
                    CommonAlerts.hideProgressDialog(getEgpProgressDialog);
                    return;
                }
                // The next request starts only from a response, so calls are strictly sequential.
                // Each answer also counts as user activity for the host.
                onOneChannelEpgUpdated(chID, epgItems);
                runGetNextEGPUpForChannel(dItem);

                if (getActivity() instanceof ActivityChannelsCatalog) {
                    ((ActivityChannelsCatalog) getActivity()).onUserUiAction();
                }

            }

            @Override
            public void onFailure(Call<EpgItem.EpgItemsArray> call, Throwable t) {
                // A failure ends the chain the same way as a null body.
                CommonAlerts.showSimpleAlert(context, "getChannelEpg failed by: " + t.getMessage());
                if(getEgpProgressDialog!=null)
                CommonAlerts.hideProgressDialog(getEgpProgressDialog);
            }
        });
    }

    /**
     * Keyed by channel id; a new day overwrites the entry for that channel, and entries from an
     * earlier day stay until overwritten.
     */
    private void onOneChannelEpgUpdated(String chID, EpgItem.EpgItemsArray epgItems) {
        EPGSavedArray.put(chID, epgItems);
    }

    HashMap< String, EpgItem.EpgItemsArray> EPGSavedArray = new HashMap<>();

    /**
     * Creates one EPGChannel per EPG channel, in the channel list's order. A channel with no
     * stored data gets an empty list, so row count and channel count still match.
     */
    private void onAllEpgChannelsGetted() {
        ArrayList<EPGChannel> data = new ArrayList<>();
        for (ChannelInfo chi : StaticMemory.instance().channelsItems.getOnlyWithEPG()) {
            EpgItem.EpgItemsArray items = EPGSavedArray.get(chi.id);
            if (items == null) {
                items = new EpgItem.EpgItemsArray();
            }

            EPGChannel epgch = new EPGChannel(chi, items);
            data.add(epgch);
        }

        // Any error during normalisation is only shown as an alert; rows are still built from the
        // data as it stands.
        try {
            EPGViewUtils.normolizeEpgList(data);
        } catch (Throwable e) {
            CommonAlerts.showSimpleAlert(getContext(), e.getMessage());
        }
        // getActivity() is passed as the context because addProgramsToEPGListView casts it to
        // Activity.
        addProgramsToEPGListView(getActivity(), data);

    }


    /**
     * Replaces all rows. For each channel it inflates a horizontal row, creates its adapter with
     * the shared listener, and registers both in the parallel lists before adding the row to the
     * vertical layout. The context must be an Activity.
     */
    public void addProgramsToEPGListView(Context context, ArrayList<EPGChannel> data) {

        clearEpgView();


        // Read here so the listener's scroll calculations and every row adapter use the same
        // width.
        hour_width = context.getResources().getDimension(R.dimen.hour_width);
        final LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        int rowHeight = (int)context.getResources().getDimension(R.dimen.epg_row_height);


        for (int iChannel = 0; iChannel < data.size(); iChannel++) {
            EPGChannel epgChannel = data.get(iChannel);



            LinearLayout viewProgramsHorizontalLinearLayout =
                    (LinearLayout) inflater.inflate(
                            R.layout.epg_horizontal_item_list_view,
                            null);

            UnfocusAbleRecycledView epgProgramsListView = viewProgramsHorizontalLinearLayout.findViewById(R.id.epgProgramsListView);


            epgProgramsListViewList.add(epgProgramsListView);
            EPGItemsListAdapter epgItemsListAdapter = new EPGItemsListAdapter(context, listener,R.layout.epg_program_item_2, epgChannel.getId());

            epgItemsListAdapterList.add(epgItemsListAdapter);

            epgProgramsListView.setAdapter(epgItemsListAdapter);

            EPGItemsListAdapter.prepareDPADHorizontal(epgItemsListAdapter ,epgProgramsListView, planHideURRunable);


            epgItemsListAdapter.hour_width = hour_width;
            epgItemsListAdapter.itemHeightDimen = rowHeight;

            epgItemsListAdapter.items = epgChannel.getPrograms();


            if (epgItemsListAdapter.items.size() > 0) {
                epgItemsListAdapter.setFocusedItem(-1);
            } else {
                epgItemsListAdapter.setFocusedItem(-1);
            }
            epgItemsListAdapter.itemFocusUpdater.needUpdate();



            programsVerticalLayout.addView(viewProgramsHorizontalLinearLayout);

        }

        // Focus is placed only after all rows exist, since it indexes the parallel lists.
        trySelectFirstNotEmpty();

    }

    /**
     * Focuses the first row that has programmes, highlights its channel, and focuses and scrolls
     * to the programme playing now. Nothing happens when every row is empty.
     */
    void trySelectFirstNotEmpty() {
        int idx = findNotEmptyProgramm();
        if(idx == -1)
            return;
        currentChannelIndex = idx;

        epgProgramsListViewList.get(currentChannelIndex).manualSetFocus();
        epgItemsListAdapterList.get(currentChannelIndex).setUnSelectedDrawable(-1);

        epgChannelListAdapter.setFocusedItem(currentChannelIndex);
        epgChannelListAdapter.itemFocusUpdater.needUpdate();

        int curenIdx = prepareScreenPositionAndFindCurrent(currentChannelIndex);
        if(curenIdx != -1) {
            epgItemsListAdapterList.get(currentChannelIndex).setFocusedItem(curenIdx);
            epgItemsListAdapterList.get(currentChannelIndex).itemFocusUpdater.needUpdate();
        }
    }

    /**
     * Returns -1 when there are no rows or all rows are empty.
     */
    int findNotEmptyProgramm() {
        for (int i = 0;i < epgItemsListAdapterList.size();++i) {
            if(epgItemsListAdapterList.get(i).items.size()>0)
                return i;
        }
        return -1;
    }

    private int prepareScreenPositionAndFindCurrent(int channelIndex) {
        // Seconds, to match the fromAt/toAt values of the programmes.
        return prepareScreenPositionAndFindCurrent(channelIndex, System.currentTimeMillis()/1000);
    }

    /**
     * Returns the index of the programme strictly spanning the timestamp; a programme starting
     * exactly then does not match. Returns 0 when nothing is playing (without scrolling) and -1
     * for an empty row.
     */
    private int prepareScreenPositionAndFindCurrent(int channelIndex, long currentTimestamp) {
        ArrayList<EPGProgram> epgProgramList = epgItemsListAdapterList.get(channelIndex).items;


        if (epgProgramList == null || epgProgramList.size() == 0) {
            return -1;
        }
        EPGProgram playingCurrentProgram = null;
        int playingCurrentProgramIdx = 0;



        EPGProgram firstProgramForToday = epgProgramList.get(0);
        for (int itemIdx = 0; itemIdx < epgProgramList.size(); itemIdx++) {
            EPGProgram p = epgProgramList.get(itemIdx);
            if (p.epgItem.fromAt < currentTimestamp && p.epgItem.toAt > currentTimestamp) {
                playingCurrentProgram = p;
                playingCurrentProgramIdx = itemIdx;

                break;

            }
        }

        if (playingCurrentProgram == null) {
            return 0;
        }

        // The offset is based on minutes since the row's first programme starts: a current
        // programme starting 10,800 s after the first gives 180 minutes. That value is scaled by
        // EPGViewUtils and by hour_width.
        float reducingFactor = EPGViewUtils.getReducingFactor(((float) (playingCurrentProgram.epgItem.fromAt - firstProgramForToday.epgItem.fromAt)) / 60);
        final int epgPosX = (int) (hour_width * reducingFactor);
        // calculate scroll position
        final int deviceWidth = programsVerticalLayout.getWidth();

        // All rows jump back to their first item first, so the delayed relative scroll starts from
        // a known position.
        scroollHorizontalAbsolute(0);

        final int halfScreenWidth = deviceWidth / 2;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // Centres the programme and then adds 200 px. Example: epgPosX 1500 and
                        // layout width 1200 give 1500 - 600 + 200 = 1100 px. The width is read
                        // before the delay and is 0 if the layout has not been measured yet.
                        int dltaToScroll = epgPosX - halfScreenWidth;
                        dltaToScroll += 200; // make offset left side of first
                        scroollHorizontalByDelta(dltaToScroll);
                    }
                },500);
        return playingCurrentProgramIdx;

    }

    /**
     * Clears both parallel lists and the row views together so indices stay aligned;
     * currentChannelIndex is kept.
     */
    private void clearEpgView() {
        epgProgramsListViewList.clear();
        epgItemsListAdapterList.clear();
        programsVerticalLayout.removeAllViews();
    }

    /**
     * Each row scrolls by its own difference from its saved position, so all rows end up at xPos.
     */
    void scroollHorizontalAbsoluteFromCurrent(int xPos) {
        for(UnfocusAbleRecycledView epgProgramsListView : epgProgramsListViewList) {
            int dely = xPos - epgProgramsListView.getSavedPositionX();
            epgProgramsListView.smoothScrollBy(dely, 0);
        }
    }
    /**
     * Every row jumps to its first item whatever xPos is; callers pass 0.
     */
    void scroollHorizontalAbsolute(int xPos) {
        for(UnfocusAbleRecycledView epgProgramsListView : epgProgramsListViewList) {
            epgProgramsListView.scrollToPosition(0);


        }
    }
    /**
     * The same dx is applied to every row, keeping the columns aligned in time.
     */
    void scroollHorizontalByDelta(int dx) {
        for(UnfocusAbleRecycledView epgProgramsListView : epgProgramsListViewList)
            epgProgramsListView.smoothScrollBy(dx,0);

    }



    /**
     * Index of the focused programme row in the parallel lists, or -1 before any row has been
     * focused.
     */
    int currentChannelIndex = -1;
    int moveItemAnimationDelay = 300;

    /**
     * Fills the detail panel from the programme's own formatted getters.
     */
    private void updateProgramInfoSection(EPGProgram program) {
        programCaption.setText(program.getTitle());
        programTime.setText(program.getStartTime());
        programDate.setText(program.getStartDate());
        programDesc.setText(program.getDesc());
    }

    public void tryToScroll(final EPGItemsListAdapter epgITemsListAdapterNew, final int newFocused) {
        SystemUtils.dpInPX(getContext(), 51);
    }


    /**
     * Implemented by the host; startAt is the programme's fromAt value, in seconds.
     */
    public interface EpgFragmentListener {
        public void pefrormRequestCatchup(String channelID, long startAt);
    }
}
