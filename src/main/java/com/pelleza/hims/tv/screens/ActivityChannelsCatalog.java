/*
 * Runs the TV channel screen: it loads genres and then channels from the network service, starts a
 * channel player fragment and an EPG fragment, and overlays a genre-and-channel catalog that the
 * remote's menu key opens. The genres request finishes before the channels request is sent, and
 * the player fragment exists only after channels arrive; the EPG fragment is built from that
 * player's listener. Loaded lists are kept in StaticMemory so the adapters and channel lookups
 * read the same data. Two main-looper timers work alongside key handling: one hides overlays after
 * user inactivity, the other closes the activity after a longer idle period.
 */
package com.pelleza.hims.tv.screens;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.BaseActivity;
import com.pelleza.hims.tv.AppDecisionConfig;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.StaticMemory;
import com.pelleza.hims.tv.adapters.CategoriesAdapter;
import com.pelleza.hims.tv.adapters.ChannelsAdapter;
import com.pelleza.hims.tv.api.ChannelInfo;
import com.pelleza.hims.tv.api.Genre;
import com.pelleza.hims.tv.api.LayoutsInfo;
import com.pelleza.hims.tv.api.MenuInfo;
import com.pelleza.hims.tv.api.NetworkService;
import com.pelleza.hims.tv.api.RemoteMapInfo;
import com.pelleza.hims.tv.widgets.CommonAlerts;
import com.pelleza.hims.tv.widgets.PinAlertDialog;
import com.pelleza.hims.tv.widgets.UnfocusAbleRecycledView;
import com.dalvivio.ImageUtils;
import com.alvetor.LP;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityChannelsCatalog extends BaseActivity {

    /**
     * Intent extra key for the channel to start on; when it is absent or unknown, the first loaded
     * channel plays.
     */
    public static final String ARG_INIT_CHANNEL_ID = "ARG_INIT_CHANNEL_ID";
    String initChannelID = "";

    /**
     * The menu key both opens the catalog and refocuses it when it is already shown.
     */
    static final int keyCodeForShowCatalog = KeyEvent.KEYCODE_MENU;

    /**
     * Holds both the genre list and the channel list; onCreate hides it, and the menu key, back
     * key and hide timer toggle it.
     */
    View categoryLayoutContainer;
    UnfocusAbleRecycledView genresListView;
    UnfocusAbleRecycledView channelsListView;
    CategoriesAdapter genresAdapter;
    ChannelsAdapter channelsAdapter;

    ImageView logoImageView;
    LinearLayout containerEpg;

    /**
     * Views are looked up before initCategoriesListView and the network chain start, because the
     * callbacks use them. The inactivity timer is armed here so the screen can close even if the
     * user never presses a key.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channels_catalog);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Registers this activity with the shared network service; onResume repeats this so the
        // service points at whichever activity is in front.
        NetworkService ns = NetworkService.getInstance(PrefUtils.getIpAddress(this));
        ns.setActivityListener(this);

        // May be null when the extra is missing; showFirstOrInitChannel checks for both null and
        // empty.
        initChannelID = getIntent().getStringExtra(ARG_INIT_CHANNEL_ID);

        logoImageView = this.findViewById(R.id.logoImageView);
        LayoutsInfo layoutsInfo = StaticMemory.instance().layoutsInfo;

        if (layoutsInfo != null) {
            if (layoutsInfo.logo != null)
                ImageUtils.runLoadURLToImageView(this, layoutsInfo.logo, logoImageView);
        }


        containerEpg = this.findViewById(R.id.containerEpg);

        genresListView = this.findViewById(R.id.channelCategoryListView);
        channelsListView = this.findViewById(R.id.channelsListView);
        categoryLayoutContainer = findViewById(R.id.categoryLayoutContainer);
        // The catalog starts hidden, so the first thing the user sees once channels load is the
        // player.
        categoryLayoutContainer.setVisibility(View.GONE);


        initCategoriesListView();
        runGetChannelsGenres();


        // If layoutsInfo has not been loaded yet, this only cancels the timer; it is armed on the
        // next user action.
        updateTimerForTimeout();
    }


    @Override
    protected void onResume() {
        super.onResume();
        NetworkService ns = NetworkService.getInstance(PrefUtils.getIpAddress(this));
        ns.setActivityListener(this);
    }


    /**
     * Stays null until the channels request succeeds, which is why the key handlers check it
     * before using it.
     */
    private FragmentChannelPlayer playerFragment;


    @Override
    protected void onStop() {
        super.onStop();
        // Drops any pending overlay hide so it cannot run while the activity is stopped.
        cancelHideUI();
    }

    //=====================================================================================

    private void initCategoriesListView() {
        CategoriesAdapter.ChooseCategoryListener listener;
        listener = new CategoriesAdapter.ChooseCategoryListener() {
            @Override
            public void onSelectCategory(Genre genre) {
                tryToSelectCategory(genre);
            }

            // Called when focus should leave the genre list: the genre highlight is cleared and
            // focus moves to the first channel, scrolled into view.
            @Override
            public void onMustLooseFocus() {
                genresAdapter.setFocusedItem(-1);
                channelsListView.manualSetFocus();
                channelsAdapter.setFocusedItem(0);
                channelsListView.smoothScrollToPosition(0);
            }
        };


        // The genre adapter is created first because the channel listener's focus callback reads
        // its selectedItem.
        genresAdapter = new CategoriesAdapter(this, listener, R.layout.channel_category_item);

        genresListView.setAdapter(genresAdapter);
        // Each D-pad move in either list counts as user activity, restarting both the hide timer
        // and the idle timer.
        CategoriesAdapter.prepareDPADVertical(genresAdapter, genresListView, new Runnable() {
            @Override
            public void run() {
                onUserUiAction();
            }
        });

        channelsAdapter = new ChannelsAdapter(this, chooseChannelListener);
        channelsListView.setAdapter(channelsAdapter);
        ChannelsAdapter.prepareDPAD(channelsAdapter, channelsListView, new Runnable() {
            @Override
            public void run() {
                onUserUiAction();
            }
        });

        // -1 means no genre row shows focus at start; the channel list is the one that gets focus
        // when the catalog opens.
        genresAdapter.setFocusedItem(-1);


    }


    private void tryToSelectCategory(final Genre genre) {
        // A PIN is requested only when the genre is flagged and the global switch is on; the
        // channel list changes only after the dialog's success runnable runs, so a cancelled PIN
        // leaves the previous genre showing.
        if (genre.isPin && AppDecisionConfig.usePinForCategory) {
            PinAlertDialog.startDialog(this, new Runnable() {
                @Override
                public void run() {

                    channelsAdapter.setGenre(genre);
                    channelsAdapter.notifyDataSetChanged();
                }
            });
        } else {
            channelsAdapter.setGenre(genre);
            channelsAdapter.notifyDataSetChanged();
        }
    }

    //=====================================================================================
    private ChannelsAdapter.ChooseChannelListener chooseChannelListener = new ChannelsAdapter.ChooseChannelListener() {
        @Override
        public void onSelectChannel(ChannelInfo info) {
            tryToRunPlayer(info);

        }

        // The reverse of the genre listener's hand-off: the channel highlight is cleared and focus
        // returns to the genre that is currently selected.
        @Override
        public void onMustLooseFocus(int position) {
            channelsAdapter.setFocusedItem(-1);
            genresAdapter.setFocusedItem(genresAdapter.selectedItem);
            genresListView.manualSetFocus();
        }
    };

    void tryToRunPlayer(final ChannelInfo info) {
        // Unlike genres, a channel's PIN flag is honoured whatever AppDecisionConfig says.
        if (info.isPin) {
            PinAlertDialog.startDialog(this, new Runnable() {
                @Override
                public void run() {


                    performRunPlayer(info);
                }
            });
        } else {
            performRunPlayer(info);
        }
    }

    private void performRunPlayer(ChannelInfo info) {
        // Needs playerFragment, which exists only once channels have loaded and a first channel
        // was shown.
        playerFragment.tryToChangeChannel(info);
        categoryLayoutContainer.setVisibility(View.GONE);
    }

    //=====================================================================================

    private void runGetChannelsGenres() {
        // A progress dialog covers the screen until the request completes; both callbacks hide it
        // before doing anything else.
        NetworkService ns = NetworkService.getInstance(PrefUtils.getIpAddress(this));
        final ProgressDialog progressDialog = CommonAlerts.showProgressDialog(this, LP.tr("prepare", R.string.prepare));

        final ActivityChannelsCatalog context = this;

        // Retrofit delivers these callbacks on the Android main thread, so views and adapters can
        // be updated directly here.
        ns.getHimsJSONApi().getChannelsGenres().enqueue(new Callback<Genre.GenresArray>() {
            @Override
            public void onResponse(Call<Genre.GenresArray> call, Response<Genre.GenresArray> response) {
                CommonAlerts.hideProgressDialog(progressDialog);

                Genre.GenresArray genres = response.body();
                // A null body means an HTTP error or an unparsable reply; the screen cannot work
                // without genres, so it alerts and closes.
                if (genres == null) {
                    CommonAlerts.showSimpleAlert(context, "getChannelsGenres failed by: " + NetworkService.formatError(response));
                    finish();
                    return;
                }

                // Stored globally before updateGenresList runs, because that method reads the
                // shared copy rather than its argument.
                StaticMemory.instance().channelsGenresItems = genres;
                ActivityChannelsCatalog.this.updateGenresList(genres);


            }

            @Override
            public void onFailure(Call<Genre.GenresArray> call, Throwable t) {
                CommonAlerts.hideProgressDialog(progressDialog);
                CommonAlerts.showSimpleAlert(context, "getChannelsGenres failed by: " + t.getMessage());
                finish();
            }
        });
    }

    /**
     * Runs only after genres are in place, so updateChannelsList can filter by the genre adapter's
     * current genre.
     */
    private void runGetChannels() {
        NetworkService ns = NetworkService.getInstance(PrefUtils.getIpAddress(this));
        final ProgressDialog progressDialog = CommonAlerts.showProgressDialog(this, LP.tr("prepare", R.string.prepare));

        final ActivityChannelsCatalog context = this;

        ns.getHimsJSONApi().getChannelsInfos().enqueue(new Callback<ChannelInfo.ChannelInfoArray>() {
            @Override
            public void onResponse(Call<ChannelInfo.ChannelInfoArray> call, Response<ChannelInfo.ChannelInfoArray> response) {
                CommonAlerts.hideProgressDialog(progressDialog);

                ChannelInfo.ChannelInfoArray channels = response.body();
                if (channels == null) {

                    // Some error responses get their own window from CommonAlerts; in that case
                    // the activity is left open and no generic alert is shown.
                    if (CommonAlerts.isShownSpecialErrorWindow(
                            ActivityChannelsCatalog.this, response)) {
                        return;
                    }

                    CommonAlerts.showSimpleAlert(context, "getChannelsInfos failed by: " + NetworkService.formatError(response));
                    finish();
                    return;
                }

                // With no channels there is nothing to play, so the activity closes after saying so.
                if (channels.isEmpty()) {
                    CommonAlerts.showSimpleAlert(context, "getChannelsInfos returned no channels");
                    finish();
                    return;
                }

                // Stored before showFirstOrInitChannel, which looks channels up in StaticMemory
                // rather than in the local list.
                StaticMemory.instance().channelsItems = channels;
                ActivityChannelsCatalog.this.updateChannelsList(channels);
                showFirstOrInitChannel();

                // Must come after showFirstOrInitChannel, because the EPG fragment is created with
                // the new player's listener.
                initEGPFragment();
            }

            @Override
            public void onFailure(Call<ChannelInfo.ChannelInfoArray> call, Throwable t) {
                CommonAlerts.hideProgressDialog(progressDialog);
                CommonAlerts.showSimpleAlert(context, "getChannelsInfos failed by: " + t.getMessage());
                finish();
            }
        });
    }

    //=====================================================================================
    private void updateGenresList(Genre.GenresArray genres) {
        // A failure while filling the genre list is only logged, so the channels request below
        // still runs.
        try {
            genresAdapter.setItems(StaticMemory.instance().channelsGenresItems);
            genresAdapter.notifyDataSetChanged();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        runGetChannels();
    }
    //=====================================================================================

    //=====================================================================================
    private void updateChannelsList(ChannelInfo.ChannelInfoArray channels) {
        channelsAdapter.setItemsSource(StaticMemory.instance().channelsItems);
        // The visible channels are narrowed to the genre the genre adapter reports as current.
        channelsAdapter.setGenre(genresAdapter.getCurrentGenre());
        channelsAdapter.notifyDataSetChanged();
    }

    //=====================================================================================
    private void showFirstOrInitChannel() {

        // The requested channel wins if it exists in the loaded list; an unknown ID falls through
        // to the first channel, for example ID "42" with no match plays channel 0.
        if (initChannelID != null && !initChannelID.isEmpty()) {
            ChannelInfo channelInfo = StaticMemory.instance().findChannelByID(initChannelID);
            if (channelInfo != null) {
                playerFragment = new FragmentChannelPlayer(channelInfo.id);
                getSupportFragmentManager().beginTransaction().replace(R.id.containerPlayer, playerFragment, "stuff").commit();
                categoryLayoutContainer.setVisibility(View.GONE);
                return;
            }
        }

        // Index 0 is safe here because runGetChannels rejects an empty channel list before calling
        // this.
        ChannelInfo firstChannel = StaticMemory.instance().channelsItems.get(0);
        playerFragment = new FragmentChannelPlayer(firstChannel.id);

        getSupportFragmentManager().beginTransaction().replace(R.id.containerPlayer, playerFragment, "stuff").commit();
        categoryLayoutContainer.setVisibility(View.GONE);
    }

    private void initEGPFragment() {
        // The EPG fragment talks back to the player through this listener, so playerFragment must
        // already be set.
        fragmentEPG = new FragmentEPG(playerFragment.epgFragmentListener);
        getSupportFragmentManager().beginTransaction().replace(R.id.containerEpg, fragmentEPG, "stuff").commit();
        // Created hidden; showEpg reveals it on demand.
        containerEpg.setVisibility(View.GONE);
    }

    private FragmentEPG fragmentEPG;

    public void showEpg() {

        // Runs the hide routine straight away, clearing the catalog and player overlays before the
        // EPG is revealed on top.
        hideUIHandlerRunable.run();

        containerEpg.setVisibility(View.VISIBLE);
        containerEpg.requestFocus();


        // Relies on initEGPFragment having run; the EPG data is loaded on first display rather
        // than at creation.
        fragmentEPG.runFirstInitDataIfNeed();
    }


    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // The player gets the first chance at long presses, such as the media keys that onKeyDown
        // tracks.
        if (playerFragment != null && playerFragment.onKeyLongPress(keyCode, event))
            return true;
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The player sees key-downs before the activity's own checks.
        if (playerFragment != null)
            if (playerFragment.onKeyDown(keyCode, event))
                return true;

        // startTracking is what lets a held media key reach onKeyLongPress; the key-down is
        // consumed and only counts as activity.
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS ||
                keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
            event.startTracking();
            onUserUiAction();
            return true;
        }

        // On key-down the menu key hides the player UI and the EPG and shows the catalog; onKeyUp
        // then handles the same key again.
        if (keyCode == ActivityChannelsCatalog.keyCodeForShowCatalog) {
            if (playerFragment != null)
                playerFragment.hideAllUI();
            containerEpg.setVisibility(View.GONE);
            categoryLayoutContainer.setVisibility(View.VISIBLE);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

//==================================================================================================

    public void onNextChannel() {
        // Changing channel with the keyboard briefly shows the channel info section and hides it
        // after 3000 ms.
        playerFragment.onNextChannel();
        playerFragment.channelInfoSection.setVisibility(View.VISIBLE);
        planHideUI(3000);
    }

    public void onPrevChannel() {
        playerFragment.onPrevChannel();
        playerFragment.channelInfoSection.setVisibility(View.VISIBLE);
        planHideUI(3000);
    }

    //==================================================================================================

    void showCategoryContainer() {
        // Player overlays are cleared first so only the catalog is on screen, and focus goes to
        // the channel list.
        if (playerFragment != null)
            playerFragment.hideAllUI();
        categoryLayoutContainer.setVisibility(View.VISIBLE);
        categoryLayoutContainer.requestFocus();
        channelsListView.manualSetFocus();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key release counts as activity, restarting both the hide timer and the idle timer.
        onUserUiAction();
        // While the EPG is open, back closes it and every other key is returned unhandled so the
        // EPG's own views can act on it.
        if (containerEpg.getVisibility() == View.VISIBLE) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                containerEpg.setVisibility(View.GONE);
                return true;
            }
            return false;
        }

        // Menu while the catalog is hidden opens it.
        if (keyCode == keyCodeForShowCatalog && categoryLayoutContainer.getVisibility() != View.VISIBLE) {
            showCategoryContainer();
            return true;
        }

        // Menu while the catalog is open only puts focus back on the channel list.
        if (keyCode == keyCodeForShowCatalog && categoryLayoutContainer.getVisibility() == View.VISIBLE) {
            categoryLayoutContainer.requestFocus();
            channelsListView.manualSetFocus();
            return true;
        }

        // While the catalog is open, keys other than back are returned unhandled so list
        // navigation is not passed to the player.
        if (keyCode != KeyEvent.KEYCODE_BACK && categoryLayoutContainer.getVisibility() == View.VISIBLE)
            return false;

        if (keyCode == KeyEvent.KEYCODE_BACK && categoryLayoutContainer.getVisibility() == View.VISIBLE) {
            categoryLayoutContainer.setVisibility(View.GONE);
            return true;
        }


        // The player sees key-ups only when neither the EPG nor the catalog is showing.
        if (playerFragment != null)
            if (playerFragment.onKeyUp(keyCode, event))
                return true;


        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back closes the catalog first; only a second back with the catalog hidden leaves the
        // activity.
        if (categoryLayoutContainer.getVisibility() == View.VISIBLE) {
            categoryLayoutContainer.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }


    //=============================================================================================
    // User activity - how and when we hide ui by timer


    void cancelHideUI() {
        hideUIHandlerDelayed.removeCallbacks(hideUIHandlerRunable);
    }

    public void planHideUI() {
        // Uses the configured default delay; the channel up/down paths pass 3000 ms instead.
        planHideUI(AppDecisionConfig.hideUIDelay);
    }

    public void planHideUI(long delay) {
        // Removing before posting keeps at most one hide pending, so each call pushes the deadline
        // back instead of adding a second run.
        hideUIHandlerDelayed.removeCallbacks(hideUIHandlerRunable);
        hideUIHandlerDelayed.postDelayed(hideUIHandlerRunable, delay);
    }

    public void onUserUiAction() {
        planHideUI();
        updateTimerForTimeout();
    }


    /**
     * Posts to the main looper, so the hide routine runs on the UI thread.
     */
    volatile Handler hideUIHandlerDelayed = new Handler(Looper.getMainLooper());

    /**
     * The shared hide routine for the catalog, player overlays and EPG; showEpg and the custom key
     * handler also call it directly.
     */
    volatile Runnable hideUIHandlerRunable = new Runnable() {
        @Override
        public void run() {
            categoryLayoutContainer.setVisibility(View.GONE);
            if (playerFragment != null)
                playerFragment.hideAllUI();
            containerEpg.setVisibility(View.GONE);
        }
    };

    /////////////////////////////////////////////////////////////////////////////////////////


    //=============================================================================================
    // Timer for application stop if user make no activity



    volatile Handler channelTimeoutHandler = new Handler(Looper.getMainLooper());

    /**
     * Closes the activity when the idle deadline set by updateTimerForTimeout passes.
     */
    volatile Runnable channelTimeoutRunable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    /////////////////////////////////////////////////////////////////////////////////////////


    void updateTimerForTimeout() {
        // inactiveTimeout is in seconds and 0 disables it, as do layouts not loaded yet. For
        // example, 300 posts finish() after 300000 ms. Each call pushes the deadline back.
        if (StaticMemory.instance().layoutsInfo != null && StaticMemory.instance().layoutsInfo.inactiveTimeout != 0) {
            channelTimeoutHandler.removeCallbacks(channelTimeoutRunable);
            channelTimeoutHandler.postDelayed(channelTimeoutRunable, StaticMemory.instance().layoutsInfo.inactiveTimeout * 1000);
        } else
            channelTimeoutHandler.removeCallbacks(channelTimeoutRunable);
    }

    //=============================================================================================



    public boolean onCustomKeyPressed(KeyEvent event, RemoteMapInfo.List remoteList, RemoteMapInfo.MapItem[] outItemForDebug) {

        int keyCode = event.getKeyCode();
        int action = event.getAction();

        // Matches key codes against the map stored in StaticMemory, not the remoteList argument.
        RemoteMapInfo.List items = StaticMemory.instance().customRemoteMap;
        for (RemoteMapInfo.MapItem item : items) {
            if (item.code != keyCode)
                continue;

            // On key-down, the first map item with a matching code decides the result: forward or
            // backward starts a long seek in the mini EPG, and any other action returns false at
            // once without looking at later items.
            if (action == KeyEvent.ACTION_DOWN) {

                if (item.actionAsType() == MenuInfo.MenuType.PLAYER_FORWARD) {
                    hideUIHandlerRunable.run();
                    playerFragment.showCatchUPInfoSection();
                    playerFragment.buttonPlayerLive.requestFocus();
                    playerFragment.miniEpgInfoWidget.onNextLong();
                    // outItemForDebug needs at least one slot. It receives the matched item.
                    outItemForDebug[0] = item;
                    return true;
                }
                if (item.actionAsType() == MenuInfo.MenuType.PLAYER_BACKWARD) {
                    hideUIHandlerRunable.run();
                    playerFragment.showCatchUPInfoSection();
                    playerFragment.buttonPlayerLive.requestFocus();
                    playerFragment.miniEpgInfoWidget.onPrevLong();
                    outItemForDebug[0] = item;
                    return true;
                }
                return false;
            }

            // On key-up, an item whose action matches none of the cases below does not stop the
            // loop, so a later item with the same code can still handle the key.
            if (action == KeyEvent.ACTION_UP) {

                if (item.actionAsType() == MenuInfo.MenuType.PLAYER_FORWARD) {

                    hideUIHandlerRunable.run();
                    playerFragment.miniEpgInfoWidget.stopScroll();
                    playerFragment.showCatchUPInfoSection();
                    playerFragment.buttonPlayerLive.requestFocus();
                    playerFragment.miniEpgInfoWidget.onNextUP();
                    outItemForDebug[0] = item;
                    return true;
                }
                if (item.actionAsType() == MenuInfo.MenuType.PLAYER_BACKWARD) {
                    hideUIHandlerRunable.run();
                    playerFragment.miniEpgInfoWidget.stopScroll();
                    playerFragment.showCatchUPInfoSection();
                    playerFragment.buttonPlayerLive.requestFocus();
                    playerFragment.miniEpgInfoWidget.onPrevUP();
                    outItemForDebug[0] = item;
                    return true;
                }

                // CHANNELS_UP calls onPrevChannel and CHANNELS_DOWN calls onNextChannel, so up
                // moves to the previous channel.
                if (item.actionAsType() == MenuInfo.MenuType.CHANNELS_UP) {
                    onPrevChannel();
                    outItemForDebug[0] = item;
                    return true;
                }
                if (item.actionAsType() == MenuInfo.MenuType.CHANNELS_DOWN) {
                    onNextChannel();
                    outItemForDebug[0] = item;
                    return true;
                }
                if (item.actionAsType() == MenuInfo.MenuType.EPG) {
                    ChannelInfo channelInfo = StaticMemory.instance().findChannelByID(playerFragment.currentChannelID);
                    // The EPG opens only if the current channel is found and has a program guide,
                    // but the key is consumed either way.
                    boolean isEgpFunctionAvailableForThisChannel = channelInfo != null && channelInfo.isProgramGuide;
                    if (isEgpFunctionAvailableForThisChannel) {
                        showEpg();
                    }
                    outItemForDebug[0] = item;
                    return true;
                }
                if (item.actionAsType() == MenuInfo.MenuType.PROGRAM_INFO) {
                    // PROGRAM_INFO reuses the player's center-press behaviour.
                    playerFragment.centerPressedOnBlackScreen();
                    outItemForDebug[0] = item;
                    return true;
                }

            }
        }


        // Reached when no item matched the key code, or when none of the matched items handled a
        // key-up or another action.
        return false;
    }
}
