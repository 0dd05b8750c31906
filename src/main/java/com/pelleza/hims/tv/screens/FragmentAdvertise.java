/*
 * Shows the ad held in StaticMemory.advertising as text, image or video. A half-second timer on
 * the main looper updates the close countdown and finishes the host activity once the auto-close
 * time has passed. showAdStartTime is the start of both countdowns. It is set when the view is
 * built and again when the player reports playback, so video ads count from their first play. The
 * host calls canCloseAdByBackButton and onKeyDpadCenter. The timer stops in onStop and restarts in
 * onStart, and the player is released in onStop.
 */
package com.pelleza.hims.tv.screens;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelleza.hims.tv.AppDecisionConfig;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.StaticMemory;
import com.pelleza.hims.tv.SystemWebView;
import com.pelleza.hims.tv.api.AdvertisingInfo;
import com.pelleza.hims.tv.api.StreamInfo;
import com.pelleza.hims.tv.player.ManagerPlayer;
import com.pelleza.hims.tv.player.ManagerPlayerFabric;
import com.dalvivio.ImageUtils;

import java.util.ArrayList;

public class FragmentAdvertise extends Fragment {

    /**
     * Request code passed when starting ActivityBrowser; the host finishes on any result whatever
     * the code.
     */
    int FAKERESULT = 123;
    View mainview;
    public AdvertisingInfo advertising;
    ImageView adImageView;
    View adTextSection;
    View adImageSection;
    View adVideoSection;
    TextView adTitle;
    WebView adDescription;
    ManagerPlayer managerPlayer;
    View canCloseTimeView;
    TextView canCloseTimeText;
    View closeIconView;
    /**
     * Restarts the countdowns when video playback succeeds, so load time does not eat into the
     * close timeout.
     */
    ManagerPlayer.MenagePlayerListener managePlayerListener = new ManagerPlayer.MenagePlayerListener() {
        @Override
        public void onPlaySuccess() {
            showAdStartTime = System.currentTimeMillis();
            videoStarted = true;
        }
    };
    boolean videoStarted = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called in onCreate, which runs before onCreateView inflates the layout holding the
        // WebView.
        SystemWebView.HookWebView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mainview = inflater.inflate(R.layout.fragment_advertise, container, false);

        adImageView = mainview.findViewById(R.id.adImageView);

        adTextSection = mainview.findViewById(R.id.adTextSection);
        adImageSection = mainview.findViewById(R.id.adImageSection);
        canCloseTimeView = mainview.findViewById(R.id.canCloseTimeView);
        canCloseTimeText = mainview.findViewById(R.id.canCloseTimeText);
        adVideoSection = mainview.findViewById(R.id.adVideoSection);
        closeIconView = mainview.findViewById(R.id.closeIconView);

        adTitle = mainview.findViewById(R.id.adTitle);
        adDescription = mainview.findViewById(R.id.adDescription);
        adDescription.getSettings();
        // A transparent background lets the activity's background image show behind the
        // description.
        adDescription.setBackgroundColor(0x00000000);

        // The ad must already be in StaticMemory; updateUI dereferences it immediately.
        advertising = StaticMemory.instance().advertising;

        updateUI(this.advertising);

        // Timing starts after the UI is prepared; for video, onPlaySuccess resets it later.
        showAdStartTime = System.currentTimeMillis();
        initUpdate();

        return mainview;
    }

    /**
     * Opens the ad URL in ActivityBrowser; AdvertisingActivity calls this only when the URL is
     * non-null.
     */
    public void onKeyDpadCenter() {
        Bundle bundle = new Bundle();
        bundle.putString(ActivityBrowser.ARG_URL, advertising.url);
        Intent intent = new Intent(getActivity(), ActivityBrowser.class);
        intent.putExtras(bundle);
        getActivity().startActivityForResult(intent, FAKERESULT);
    }

    private void updateUI(AdvertisingInfo advertising) {
        // All sections are hidden first, so only the matching type becomes visible, and an
        // unmatched type leaves all three hidden.
        adTextSection.setVisibility(View.GONE);
        adImageSection.setVisibility(View.GONE);
        adVideoSection.setVisibility(View.GONE);
        switch (advertising.getAdType()) {
            case TEXT:
                prepareText(advertising);
                break;
            case IMAGE:
                prepareImage(advertising);
                break;
            case VIDEO:
                prepareVideo(advertising);
                break;
        }
    }

    private void prepareVideo(AdvertisingInfo advertising) {

        adVideoSection.setVisibility(View.VISIBLE);
        ArrayList<StreamInfo> streamInfos = new ArrayList<>();
        // The ad's file becomes a one-item stream list.
        streamInfos.add(new StreamInfo(this.advertising.file));
        playStreams(streamInfos);

    }

    private void playStreams(ArrayList<StreamInfo> streamInfos) {
        // Any earlier player is stopped before a new one replaces it.
        if (managerPlayer != null) {
            managerPlayer.stop();
        }
        managerPlayer = ManagerPlayerFabric.createDefaultPlayer(getActivity(), managePlayerListener);
        managerPlayer.initPlayer(mainview.findViewById(R.id.playerContainer));
        managerPlayer.playStreams(getActivity(), streamInfos);
    }

    private void prepareImage(AdvertisingInfo advertising) {
        adImageSection.setVisibility(View.VISIBLE);
        ImageUtils.runLoadURLToImageView(getActivity(), advertising.file, adImageView);
    }


    long showAdStartTime;

    /**
     * Compares whole elapsed seconds, strictly. Example: timeoutCounter 5 at 5.9 s gives 5 < 5,
     * false; at 6.0 s it gives 6, true.
     */
    public boolean canCloseAdByBackButton(){
        long currentTime = System.currentTimeMillis();
        long secondsTimeout = (currentTime - showAdStartTime) / 1000;
        return advertising.timeoutCounter < secondsTimeout;
    }

    void updateTimeUI(){

        // Before the video plays, the full counter is shown and the close icon stays hidden.
        if((advertising.getAdType() == AdvertisingInfo.AdType.VIDEO) && videoStarted == false){
            canCloseTimeText.setText("" + advertising.timeoutCounter);
            closeIconView.setVisibility(View.GONE);
            return;
        }

        long currentTime = System.currentTimeMillis();
        long secondsTimeout = (currentTime - showAdStartTime) / 1000;
        // Example: timeoutCounter 10 with 3.7 s elapsed gives 3, so "7" is shown. At zero or
        // below, the countdown is hidden and the close icon appears.
        long secondsLeft = (advertising.timeoutCounter - secondsTimeout);
        if (secondsLeft > 0) {
            canCloseTimeText.setText("" + secondsLeft);
            closeIconView.setVisibility(View.GONE);
        } else {
            canCloseTimeView.setVisibility(View.GONE);
            closeIconView.setVisibility(View.VISIBLE);
        }
    }

    void tryAutoClose(){
        long currentTime = System.currentTimeMillis();
        long secondsTimeout = (currentTime - showAdStartTime) / 1000;
        // Example: timeoutAutoClose 30 closes only once secondsTimeout reaches 31, since the test
        // is strictly below zero. Unlike updateTimeUI, this does not wait for video playback to
        // start.
        long secondsLeft = (advertising.timeoutAutoClose - secondsTimeout);
        if (secondsLeft < 0) {
            getActivity().finish();
        }
    }

    private void prepareText(AdvertisingInfo advertising) {
        adTextSection.setVisibility(View.VISIBLE);
        adTitle.setText(advertising.title);

        // With the flag set, the description is wrapped in a page whose body text is white;
        // otherwise the raw HTML is loaded as given.
        if(AppDecisionConfig.forceUseWhiteColorForAdvertiseText){
            String text = "<html><head>"
                + "<style type=\"text/css\">body{color: #fff; }</style>"
                + "</head><body>"
                + advertising.description
                + "</body></html>";
            // A null base URL means the HTML loads with no origin to resolve relative links
            // against.
            adDescription.loadDataWithBaseURL(null, text, "text/html; charset=utf-8", "utf-8", null);
        }else{
            adDescription.loadDataWithBaseURL(null, advertising.description, "text/html; charset=utf-8", "UTF-8", null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The countdown stops while the screen is stopped (e.g. under the ad browser) and goes on
        // here.
        initUpdate();
    }

    @Override
    public void onStop() {
        if (managerPlayer != null) {
            managerPlayer.release();
        }
        // Stopping the timer here pairs with initUpdate in onStart.
        updateTimerStop();
        super.onStop();
    }


    /**
     * Refresh period in milliseconds, so the countdown redraws twice a second.
     */
    long updateTimerDelay = 500;
    volatile Handler updateTimerHandler = new Handler(Looper.getMainLooper());
    /**
     * Each run reschedules itself. A throw from either step skips updateTimerInit, which ends the
     * loop until initUpdate runs again.
     */
    volatile Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            try{
                updateTimeUI();
                tryAutoClose();
                updateTimerInit();
            }catch (Throwable t){

            }
        }
    };

    void initUpdate(){
        updateTimerInit();
    }
    private void updateTimerInit(){
        // Removing first keeps a single pending task, even though onCreateView and onStart both
        // call initUpdate.
        updateTimerHandler.removeCallbacks(updateTask);
        updateTimerHandler.postDelayed(updateTask, updateTimerDelay);
    }
    private void updateTimerStop(){
        updateTimerHandler.removeCallbacks(updateTask);
    }

}
