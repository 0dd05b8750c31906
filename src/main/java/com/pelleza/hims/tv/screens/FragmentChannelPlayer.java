/*
 * Plays live TV channels and catch-up recordings inside ActivityChannelsCatalog, with three
 * overlays: the channel list, the current program info, and a mini EPG for catch-up. The activity
 * forwards key events to onKeyDown, onKeyUp and onKeyLongPress, which decide from the overlays
 * that are visible whether to show one, hide one or switch channels. Every channel change, whether
 * from the list, numeric entry or the EPG screen, sets currentChannelID and goes through
 * startPlayCurrentChannel. That method refreshes the widgets, requests the day's EPG over the
 * network and hands the channel's streams to a single ManagerPlayer that is created lazily.
 * Catch-up requests fetch a stream for a chosen time and play it through the same player with
 * reconnect turned off.
 */
package com.pelleza.hims.tv.screens;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelleza.hims.tv.AppDecisionConfig;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.StaticMemory;
import com.pelleza.hims.tv.adapters.ChannelsAdapter;
import com.pelleza.hims.tv.api.ChannelInfo;
import com.pelleza.hims.tv.api.EpgItem;
import com.pelleza.hims.tv.api.NetworkService;
import com.pelleza.hims.tv.api.StreamInfo;
import com.pelleza.hims.tv.player.ManagerPlayer;
import com.pelleza.hims.tv.player.ManagerPlayerFabric;
import com.pelleza.hims.tv.widgets.CommonAlerts;
import com.pelleza.hims.tv.widgets.CurrentProgramInfoWidget;
import com.pelleza.hims.tv.widgets.MiniEgpInfoWidget;
import com.pelleza.hims.tv.widgets.PinAlertDialog;
import com.pelleza.hims.tv.widgets.UnfocusAbleRecycledView;
import com.pelleza.hims.tv.widgets.WidgetChannelChange;
import com.alvetor.LP;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Many handlers cast getActivity() to ActivityChannelsCatalog without a check, so the fragment
 * only works when that activity hosts it.
 */
public class FragmentChannelPlayer  extends Fragment {

    UnfocusAbleRecycledView channelsListView;
    View mainView;
    LinearLayout channelsLayout;


    RelativeLayout noSignalLayout;

    /**
     * Created along with the fragment, but bound to its views only by init in onCreateView.
     */
    CurrentProgramInfoWidget currentProgramInfoWidget = new CurrentProgramInfoWidget();
    View channelInfoSection;

    /**
     * Bound to the miniEpgSection view and its listener by init in onCreateView.
     */
    MiniEgpInfoWidget miniEpgInfoWidget = new MiniEgpInfoWidget();
    View catchUPInfoSection;

    Button languagesButton;
    Button programGuidButton;
    Button catchUpButton;

    Button buttonPlayerLive;
    Button buttonPlayerBack;

    WidgetChannelChange widgetChannelChange;

    /**
     * Given to the EPG screen. When a time is picked there, it switches to that channel, loads its
     * EPG and requests a catch-up stream for that time. An unknown id changes nothing.
     */
    public FragmentEPG.EpgFragmentListener epgFragmentListener = new FragmentEPG.EpgFragmentListener() {
        @Override
        public void pefrormRequestCatchup(String channelId, long timeMillSec) {
            ChannelInfo itemById = StaticMemory.instance().findChannelByID(channelId);
            if(itemById == null)
                return;
            // The id is stored before the stream check, so a channel with no streams still becomes
            // current even though nothing is played.
            currentChannelID = itemById.id;
            if(itemById.streams.size() == 0)
                return;

            currentProgramInfoWidget.updateByChannelInfo(itemById);
            updateUIByChannelInfo(itemById);
            // Loads the EPG for today's date, built from the current time, not for the day of the
            // requested time.
            runGetEGPUpForCurrentChannel(itemById.id);

            // The request is asynchronous; playback switches only when the server answers, in
            // runGetCatcupForChannelChannel.
            runGetCatcupForChannelChannel(currentChannelID,timeMillSec);



            ((ActivityChannelsCatalog)getActivity()).containerEpg.setVisibility(View.GONE);
        }

    };

    /**
     * Makes the catch-up section visible at once, then refreshes the mini EPG time arrow 500 ms
     * later through a Handler on the calling thread's looper.
     */
    void  showCatchUPInfoSection(){
        catchUPInfoSection.setVisibility(View.VISIBLE);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                miniEpgInfoWidget.updateTimeArrowView();
            }
        },500);
    }

    public void hideCatchUPInfoSection(){
        catchUPInfoSection.setVisibility(View.GONE);
    }

    /**
     * Receives requests from the mini EPG: play a catch-up stream for a time, or load the EPG for
     * another day.
     */
    MiniEgpInfoWidget.MiniEgpInfoWidgetListener miniEgpInfoWidgetListener = new MiniEgpInfoWidget.MiniEgpInfoWidgetListener(){

        @Override
        public void pefrormRequestCatchup(long timeMillSec) {
            // Catch-up always targets the channel that is current now.
            runGetCatcupForChannelChannel(currentChannelID,timeMillSec);
        }

        @Override
        public void onChangeEgpRequestDay(final long dayInMilisec, final boolean tryToSelectTime) {

            // The Runnable runs only after a successful response with a body. When tryToSelectTime
            // is set, it opens the catch-up section, sets the catch-up time to the requested day
            // and moves focus to the Live button.
            runGetEGPUpForCurrentChannel(currentChannelID, dayInMilisec,
                    new Runnable() {
                        @Override
                        public void run() {
                            if(tryToSelectTime){
                                showCatchUPInfoSection();
                                miniEpgInfoWidget.setCachupTime(dayInMilisec);
                                buttonPlayerLive.requestFocus();
                            }

                        }
                    });

        }
    };



    /**
     * Numeric channel entry. Numbers with no matching channel are ignored in
     * startPlayChannelByNum.
     */
    WidgetChannelChange.WidgetChannelChangeListener widgetChannelChangeListener = new WidgetChannelChange.WidgetChannelChangeListener() {
        @Override
        public void onChannelSelected(int channelNum) {
            startPlayChannelByNum(channelNum);
        }
    };

    ChannelsAdapter channelsAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the channel id that the one-argument constructor put into the arguments. The
        // arguments survive recreation, so a restored fragment resumes the same channel.
        currentChannelID = getArguments().getString(ARG_ITEM_ID);
    }





    /**
     * Callbacks from the channel list adapter: a channel is picked, or the D-pad leaves the list.
     */
    private ChannelsAdapter.ChooseChannelListener chooseChannelListener = new ChannelsAdapter.ChooseChannelListener() {
        @Override
        public void onSelectChannel(ChannelInfo item) {
            // Does nothing if the picked channel is already the current one.
            tryToChangeChannel(item);

            // When the config flag is set, the list hides 100 ms after the pick.
            if(AppDecisionConfig.hideChannelListAfterSelectInChannelsPlayer){
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        channelsLayout.setVisibility(View.GONE);
                    }
                }, 100);
            }
        }

        @Override
        public void onMustLooseFocus(int direction) {
            channelsLayout.setVisibility(View.GONE);
            if(direction == KeyEvent.KEYCODE_DPAD_UP){
                onPrevChannel();
                ((ActivityChannelsCatalog)getActivity()).planHideUI(3000);
            }else if (direction == KeyEvent.KEYCODE_DPAD_DOWN){
                onNextChannel();
                ((ActivityChannelsCatalog)getActivity()).planHideUI(3000);
            }

        }
    };

    /**
     * Non-null while the audio language chooser is open. onKeyUp uses it to close the chooser on
     * Back, and onSelectLanguage clears it.
     */
    FragmentLanguages  fragmentLanguages;

        /**
         * Keeps its own references to the no-signal views. init must run before the player reports
         * anything, and onCreateView calls it before the first playback.
         */
        ManagerPlayer.MenagePlayerListener managePlayerListener = new ManagerPlayer.MenagePlayerListener() {

            RelativeLayout noSignalLayout;
            TextView noSignalCaption;
            TextView noSignalDesc;

            @Override
            public void onFailedLoadingStream(String text,String title) {

                // Shows the no-signal overlay. A null title falls back to the translated "no
                // signal" caption, while the description always takes the given text.
                noSignalLayout.setVisibility(View.VISIBLE);
                if(title!= null)
                    noSignalCaption.setText(title);
                else
                    noSignalCaption.setText(LP.tr("no_signal",R.string.no_signal));

                noSignalDesc.setText(text);
            }

            @Override
            public void onPlaySuccess() {
                // A successful play hides the no-signal overlay again.
                noSignalLayout.setVisibility(View.GONE);
            }

            @Override
            public void init(View mainView) {
                noSignalLayout =  mainView.findViewById(R.id.noSignalLayout);
                noSignalLayout.setVisibility(View.GONE);
                noSignalCaption = mainView.findViewById(R.id.noSignalCaption);
                noSignalDesc = mainView.findViewById(R.id.noSignalDesc);
            }

            @Override
            public void onSelectLanguage() {
                fragmentLanguages = null;
            }

            @Override
            public void onHaveMultiAudio(boolean have) {
                // Only shows the button. Hiding it per channel is done by updateUIByChannelInfo.
                if(have){
                    languagesButton.setVisibility(View.VISIBLE);
                }
            }
        };
    /**
     * Stores the channel id in the argument Bundle rather than in a field, so the system can
     * restore it with the no-argument constructor.
     */
    public FragmentChannelPlayer(String currentChannelID) {
        Bundle args = new Bundle();
        args.putString(ARG_ITEM_ID, currentChannelID);
        setArguments(args);
    }

    /**
     * Used by the system to restore the screen; the channel comes back from the arguments in
     * onCreate.
     */
    public FragmentChannelPlayer() {
    }

    /**
     * Id of the channel being shown. It is compared in tryToChangeChannel and set by every path
     * that switches channels.
     */
    String currentChannelID;




    public static final String ARG_ITEM_ID = "ARG_ITEM_ID";
    /**
     * Null until the first playStreams call creates it. updateCatchupIconView,
     * centerPressedOnBlackScreen, onKeyUp and onDetach check for null.
     */
    ManagerPlayer managerPlayer;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.channels_player_fragment, container, false);

        mainView = v;
        channelsListView  = (UnfocusAbleRecycledView) v.findViewById(R.id.channelsListView);
        channelsLayout = (LinearLayout)v.findViewById(R.id.channelsLayout);

        channelsListView.setAllowFocusChange(true);



        // The player listener must find its no-signal views before any playback starts further
        // down.
        managePlayerListener.init(v);

        channelInfoSection = v.findViewById(R.id.channelInfoSection);
        catchUPInfoSection = v.findViewById(R.id.catchUPInfoSection);


        widgetChannelChange = new WidgetChannelChange(getContext(),v.findViewById(R.id.numChanelChangeLayout),
                widgetChannelChangeListener);

        hideCatchUPInfoSection();


        programGuidButton = v.findViewById(R.id.programGuidButton);
        programGuidButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ActivityChannelsCatalog) getActivity()).onUserUiAction();
                        ((ActivityChannelsCatalog) getActivity()).showEpg();
                    }
                }
        );

        currentProgramInfoWidget.init(channelInfoSection);


        catchUpButton = v.findViewById(R.id.catchUpButton);
        // Switches from the program info to the catch-up section with the Live button focused. It
        // also refreshes the time arrow right away, besides the delayed refresh.
        catchUpButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ActivityChannelsCatalog) getActivity()).onUserUiAction();
                        channelInfoSection.setVisibility(View.GONE);
                        showCatchUPInfoSection();
                        if(catchUPInfoSection.getVisibility() == View.VISIBLE){

                            buttonPlayerLive.requestFocus();
                        }
                        miniEpgInfoWidget.updateTimeArrowView();
                    }
                }
        );

        catchUpIndicatorView = v.findViewById(R.id.catchUpIndicatorView);


        languagesButton = v.findViewById(R.id.languagesButton);
        languagesButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Keeps the returned chooser so that Back in onKeyUp can close it.
                        fragmentLanguages = managerPlayer.showAudioLanguageChooser();

                    }
                }
        );


        buttonPlayerLive = v.findViewById(R.id.buttonPlayerLive);
        // Returns to live: shows the channel info, hides the catch-up section and restarts the
        // current channel's streams, which turns reconnect back on.
        buttonPlayerLive.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ActivityChannelsCatalog) getActivity()).onUserUiAction();
                        channelInfoSection.setVisibility(View.VISIBLE);
                        hideCatchUPInfoSection();
                        if(catchUPInfoSection.getVisibility() == View.VISIBLE){
                            catchUpButton.requestFocus();
                        }

                        startPlayCurrentChannel();
                    }
                }
        );

        miniEpgInfoWidget.init(v.findViewById(R.id.miniEpgSection),getActivity(),this.miniEgpInfoWidgetListener);

        catchUpButton.requestFocus();

        navigationControls = v.findViewById(R.id.navigationControls);


        channelsAdapter = new ChannelsAdapter(getContext(),chooseChannelListener);
        channelsAdapter.setRoundAbleListing(true);
        channelsListView.setAdapter(channelsAdapter);
        // The Runnable reports each D-pad move in the list to the activity as user activity.
        ChannelsAdapter.prepareDPADHorizontal(channelsAdapter, channelsListView, new Runnable() {
            @Override
            public void run() {
                ((ActivityChannelsCatalog) getActivity()).onUserUiAction();
            }
        });

        buttonPlayerBack = v.findViewById(R.id.buttonPlayerBack);
        buttonPlayerBack.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Back goes to the activity, which may call onBackPressed on this fragment
                        // to toggle navigationControls.
                        getActivity().onBackPressed();
                    }
                }
        );


        // The list must be filled before playback, and the overlays are hidden afterwards, so the
        // screen opens with full-screen video.
        prepareChannels();
        startPlayCurrentChannel();


        channelsLayout.setVisibility(View.GONE);
        channelInfoSection.setVisibility(View.GONE);
        hideCatchUPInfoSection();

        return v;
    }

    View catchUpIndicatorView;
    View navigationControls;

    /**
     * Long presses are handled only while the catch-up section is visible. When the mini EPG takes
     * one, it counts as user activity.
     */
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {


        if(catchUPInfoSection.getVisibility() == View.VISIBLE){

            if(miniEpgInfoWidget.onKeyLongPress(keyCode)){

                ((ActivityChannelsCatalog) getActivity()).onUserUiAction();
                return true;
            }

        }


        return false;

    }

    /**
     * Only Left or Right with all three overlays GONE is handled here: it opens the channel list
     * with the playing channel selected. Other keys go on to onKeyUp.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            // если ничего не показано - может показывать также


            if(channelsLayout.getVisibility() == View.GONE
                    &&channelInfoSection.getVisibility() == View.GONE
                    && catchUPInfoSection.getVisibility() == View.GONE
            ){
                if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
                        keyCode == KeyEvent.KEYCODE_DPAD_LEFT){

                    channelsLayout.setVisibility(View.VISIBLE);
                    channelsLayout.requestFocus();
                    channelsAdapter.findAndSelectCurrentChannel(currentChannelID);

                    return true;
                }
            }



        }

        return false;
    }






    /**
     * The checks run in a fixed order: the language chooser, pending numeric entry on Center, the
     * open channel list, Center on an empty screen, the info section, the catch-up section, digit
     * entry, the mini EPG, then Up/Down channel switching. For example, Center with only the
     * catch-up section shown reaches centerPressedOnBlackScreen, because only channelInfoSection
     * is tested.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        ((ActivityChannelsCatalog) getActivity()).onUserUiAction();

        if(event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            // Back with the language chooser open closes it through the activity and stops here,
            // so the player is not released.
            if(fragmentLanguages != null){
                getActivity().onBackPressed();
                fragmentLanguages = null;
                return true;
            }

        }


        if(event.getAction() == KeyEvent.ACTION_UP){

            if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    && widgetChannelChange.onCenterDPad()){
                return true;
            }

            // With the list open, only Back is handled here. Other keys skip the blocks below and
            // fall to the release check.
            if(channelsLayout.getVisibility() == View.VISIBLE){
                if(keyCode == KeyEvent.KEYCODE_BACK ){
                    channelsLayout.setVisibility(View.GONE);
                    return  true;
                }

            }else {

                // если ничего не показано - надо показать
                if(channelInfoSection.getVisibility() == View.GONE &&keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    centerPressedOnBlackScreen();
                    return  true;
                }


                // With the info section visible, any key other than Back, Up or Down returns false
                // at once, skipping digit entry and the mini EPG.
                if(channelInfoSection.getVisibility() == View.VISIBLE){
                    if(keyCode == KeyEvent.KEYCODE_BACK ){
                        channelInfoSection.setVisibility(View.GONE);

                        return true;
                    }else if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
                        onPrevChannel();
                        ((ActivityChannelsCatalog) getActivity()).planHideUI(3000);
                        return true;

                    }else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
                        onNextChannel();
                        ((ActivityChannelsCatalog) getActivity()).planHideUI(3000);
                        return true;
                    }
                    return false;
                }else if(catchUPInfoSection.getVisibility() == View.VISIBLE){

                    if(keyCode == KeyEvent.KEYCODE_BACK ){
                        hideCatchUPInfoSection();
                        return true;

                    }

                }

                // Digit keys go to numeric channel entry before the mini EPG sees them.
                if(widgetChannelChange.onKeyUp(keyCode)){
                    return true;
                }


                if(catchUPInfoSection.getVisibility() == View.VISIBLE){

                    if(miniEpgInfoWidget.onKeyUp(keyCode)){
                        return true;
                    }

                }



                // With the flag set and no overlay visible, Up and Down switch the channel and
                // show its info, which the activity then hides on its plan.
                if(AppDecisionConfig.keysUpDownMustChangeChannelsInPlayer) {
                    if ((nothingVisible())
                            && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        onPrevChannel();
                        channelInfoSection.setVisibility(View.VISIBLE);

                        ((ActivityChannelsCatalog) getActivity()).planHideUI(3000);
                        return true;
                    }else if ((nothingVisible())
                            && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        onNextChannel();
                        channelInfoSection.setVisibility(View.VISIBLE);
                        ((ActivityChannelsCatalog) getActivity()).planHideUI(3000);
                        return true;
                    }
                }
            }
        }



        // Any Back that no branch above took releases the player, for example Back with every
        // overlay hidden.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && managerPlayer != null){
            managerPlayer.release();
        }



        return false;
    }

    /**
     * Shows the catch-up badge while the player is in catch-up mode. It runs after every
     * playStreams call.
     */
    void updateCatchupIconView(){

        if(managerPlayer == null)return;

        if(catchUpIndicatorView != null){
            if(managerPlayer.isCatchup()){

                catchUpIndicatorView.setVisibility(View.VISIBLE);
            }
            else{

                catchUpIndicatorView.setVisibility(View.GONE);
            }

        }
    }



    /**
     * During catch-up, it opens the catch-up section with Live focused. Otherwise it opens the
     * channel info with the Catch-up button focused.
     */
    public void centerPressedOnBlackScreen(){
        if(managerPlayer == null)
            return;


        if(managerPlayer.isCatchup()){
            showCatchUPInfoSection();
            buttonPlayerLive.requestFocus();
        }else {

            channelInfoSection.setVisibility(View.VISIBLE);
            channelInfoSection.requestFocus();
            catchUpButton.requestFocus();
        }
    }

    /**
     * Called for D-pad Down. It first re-selects the playing channel in the adapter so the step
     * starts from it even after the list was browsed, then calls goPrevChannel and clears the
     * focused item with -1.
     */
    public void onNextChannel() {
        channelsAdapter.findAndSelectCurrentChannel(currentChannelID);
        channelsAdapter.goPrevChannel();
        channelsAdapter.setFocusedItem(-1);

        ((ActivityChannelsCatalog) getActivity()).onUserUiAction();
    }

    /**
     * Called for D-pad Up. It mirrors onNextChannel but steps with goNextChannel.
     */
    public void onPrevChannel() {
        channelsAdapter.findAndSelectCurrentChannel(currentChannelID);
        channelsAdapter.goNextChannel();
        channelsAdapter.setFocusedItem(-1);

        ((ActivityChannelsCatalog) getActivity()).onUserUiAction();
    }

    /**
     * True only when none of the three overlays is VISIBLE, so INVISIBLE counts as hidden here,
     * while onKeyDown tests for GONE.
     */
    boolean nothingVisible(){

        return catchUPInfoSection.getVisibility() != View.VISIBLE
                && channelInfoSection.getVisibility() != View.VISIBLE
                && channelsLayout.getVisibility() != View.VISIBLE;

    }


    /**
     * Toggles the navigation controls between VISIBLE and GONE on each call.
     */
    public void onBackPressed(){
        if(navigationControls.getVisibility() == View.VISIBLE){
            navigationControls.setVisibility(View.GONE);
        }else{
            navigationControls.setVisibility(View.VISIBLE);
        }
    }










    /**
     * The adapter reads the shared channel list held by StaticMemory.
     */
    private void prepareChannels() {

        channelsAdapter.setItemsSource(StaticMemory.instance().channelsItems);

        channelsAdapter.notifyDataSetChanged();
    }

    /**
     * The same id is a no-op. For a PIN-locked channel, the switch runs only when the PIN dialog
     * calls its Runnable, so currentChannelID keeps the old channel until then.
     */
    public void tryToChangeChannel(final ChannelInfo item){

        if(item.id.equals(currentChannelID))
            return;
        Runnable startPlayRunable = new Runnable() {
            @Override
            public void run() {

                // The widgets are cleared before the new id is set, so program data from the old
                // channel does not stay on screen while the new EPG loads.
                miniEpgInfoWidget.clearUI();
                currentProgramInfoWidget.clearUI();


                currentChannelID = item.id;
                startPlayCurrentChannel();
            }
        };

        if(item.isPin){
            PinAlertDialog.startDialog(getContext(), new Runnable() {
                @Override
                public void run() {
                    startPlayRunable.run();
                }
            });
        }else{
            startPlayRunable.run();
        }


    }

     /**
      * Shows each button only when the channel supports its feature. This also hides the languages
      * button that onHaveMultiAudio may have shown for an earlier channel.
      */
     void updateUIByChannelInfo(ChannelInfo channelInfo){
        languagesButton.setVisibility(channelInfo.hasLanguages() ? View.VISIBLE : View.GONE);
        catchUpButton.setVisibility(channelInfo.isCatchup ? View.VISIBLE : View.GONE);
        programGuidButton.setVisibility(channelInfo.isProgramGuide ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns before touching anything if the channel has no streams. The empty EPG array clears
     * the program info until the asynchronous EPG arrives.
     */
    private void startPlayCurrentChannel(){

        ChannelInfo channelInfo = StaticMemory.instance().findChannelByID(currentChannelID);

        if(channelInfo.streams.size() == 0)
            return;




        miniEpgInfoWidget.updateViewByChannel(channelInfo);

        currentProgramInfoWidget.updateByChannelInfo(channelInfo);

        currentProgramInfoWidget.updateByEpgArray(new EpgItem.EpgItemsArray());

        updateUIByChannelInfo(channelInfo);

        runGetEGPUpForCurrentChannel(channelInfo.id);


        playStreams(StreamInfo.streamsFromStringArray(channelInfo.streams));


        // Must follow playStreams, which creates managerPlayer on the first call.
        managerPlayer.setReconnectAvailable(true);

    }

    /**
     * Unknown channel numbers change nothing. Unlike tryToChangeChannel, this path neither checks
     * the PIN nor skips the current channel.
     */
    private void startPlayChannelByNum(int channelNum){
        ChannelInfo channelInfo = StaticMemory.instance().findChannelByNum(channelNum);
        if(channelInfo == null)
            return;

        currentChannelID = channelInfo.id;

        startPlayCurrentChannel();

    }




    /**
     * Releases the player when the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        if(managerPlayer != null){
            managerPlayer.release();
        }
    }

    /**
     * An existing player is stopped and reused. The first call creates it, links it to the
     * activity's key remapping when configured, attaches it to playerContainer and sets it to pick
     * the first audio language by default.
     */
    private void playStreams(ArrayList<StreamInfo> streams ) {

        if(managerPlayer!= null){
            managerPlayer.stop();

        }else{
            managerPlayer = ManagerPlayerFabric.createChannelsPlayer(getContext(),managePlayerListener);


            if(AppDecisionConfig.useKeyMapForPlayerInChannels){
                ((ActivityChannelsCatalog) getActivity()).getKeyRemapController().setManagerPlayer(managerPlayer);
            }


            managerPlayer.initPlayer(mainView.findViewById(R.id.playerContainer));

            managerPlayer.setSelectFirstLanguageAudioByDefault(true);
        }

        // Loop and repeat are set only under this flag. Otherwise the player keeps whatever values
        // it already had.
        if(AppDecisionConfig.useRepeatForChannelMP4){
            if(isNeedLoop(streams)){
                managerPlayer.setNeedLoop(true);
                managerPlayer.setRepeat(true);
            }else{
                managerPlayer.setNeedLoop(false);
                managerPlayer.setRepeat(false);
            }
        }


        managerPlayer.playStreams(getActivity(),streams);

        updateCatchupIconView();
    }

    /**
     * Returns true if any stream URL contains ".mp4" anywhere. For example, "video.mp4?t=1"
     * matches, while an empty list gives false.
     */
    boolean isNeedLoop(ArrayList<StreamInfo> streams){
        for (StreamInfo streamInfo : streams) {
            if(streamInfo.url.contains(".mp4")){
                return true;
            }
        }
        return false;
    }

    /**
     * Requests the EPG for the day of the current time, with no callback.
     */
    public void runGetEGPUpForCurrentChannel(String channelId){
        runGetEGPUpForCurrentChannel(channelId,System.currentTimeMillis(),null);
    }
    /**
     * The day is formatted from the given millisecond time. A response without a body, such as an
     * HTTP error, shows an alert with the formatted error, and a network failure shows the
     * exception message. onSuccess runs only after both widgets have taken the new EPG.
     */
    public  void runGetEGPUpForCurrentChannel(String channelId, long timeMilisecDay, final Runnable onSuccess) {

        final Context context = getContext();
        NetworkService.getInstance(PrefUtils.getIpAddress(context)).getHimsJSONApi().getChannelEpg(channelId,LP.dfDate().format(timeMilisecDay)).enqueue(new Callback<EpgItem.EpgItemsArray>() {
            @Override
            public void onResponse(Call<EpgItem.EpgItemsArray> call, Response<EpgItem.EpgItemsArray> response) {

                EpgItem.EpgItemsArray body = response.body();
                if(body == null){
                    CommonAlerts.showSimpleAlert(context,"getChannelEpg failed by: " + NetworkService.formatError(response));
                    return;
                }

                currentProgramInfoWidget.updateByEpgArray(body);
                miniEpgInfoWidget.updateByEgpArray(body);

                if(onSuccess != null)
                    onSuccess.run();

            }

            @Override
            public void onFailure(Call<EpgItem.EpgItemsArray> call, Throwable t) {
                CommonAlerts.showSimpleAlert(context,"getChannelEpg failed by: " + t.getMessage());
            }
        });
    }

    /**
     * Hides the three overlays. It does not touch navigationControls or the no-signal overlay.
     */
    public   void hideAllUI() {
        channelsLayout.setVisibility(View.GONE);
        channelInfoSection.setVisibility(View.GONE);
        hideCatchUPInfoSection();
    }


    /**
     * Sends the channel and the time in milliseconds to the server, and alerts on an empty body or
     * a network failure.
     */
    private void runGetCatcupForChannelChannel(String channelId, long timeMillSec) {

        final Context context = getContext();
        NetworkService.getInstance(PrefUtils.getIpAddress(context)).getHimsJSONApi().getCatchupStream(channelId,timeMillSec).enqueue(new Callback<StreamInfo.CatchupInfoArray>() {
            @Override
            public void onResponse(Call<StreamInfo.CatchupInfoArray> call, Response<StreamInfo.CatchupInfoArray> response) {
                StreamInfo.CatchupInfoArray body = response.body();
                if(body == null){
                    CommonAlerts.showSimpleAlert(context,"getCatchupStream failed by: " + NetworkService.formatError(response));
                    return;
                }

                ArrayList<StreamInfo> streamInfos = StreamInfo.streamsFromStringArray(body);
                // Marks the first returned stream as catch-up before it is played.
                streamInfos.get(0).isCatchup  = true;
                playStreams(streamInfos);
                // Turns reconnect off for catch-up after playStreams. startPlayCurrentChannel
                // turns it on again when playback returns to live.
                managerPlayer.setReconnectAvailable(false);

            }

            @Override
            public void onFailure(Call<StreamInfo.CatchupInfoArray> call, Throwable t) {
                CommonAlerts.showSimpleAlert(context,"getCatchupStream failed by: " + t.getMessage());
            }
        });
    }
}
