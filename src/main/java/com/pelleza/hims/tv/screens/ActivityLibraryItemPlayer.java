/*
 * Plays the streams of one library item chosen by id and closes itself after a period without key
 * input. onCreate reads the id from the intent, looks the item up in StaticMemory, converts its
 * stream strings into StreamInfo objects and hands them to a new ManagerPlayer. The listener shows
 * or hides a no-signal overlay as the player reports failure or success. The player is released in
 * onStop and rebuilt in onRestart. Every key event restarts the auto-close timer on the main
 * looper.
 */
package com.pelleza.hims.tv.screens;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.BaseActivity;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.StaticMemory;
import com.pelleza.hims.tv.api.LibraryItemInfo;
import com.pelleza.hims.tv.api.NetworkService;
import com.pelleza.hims.tv.api.StreamInfo;
import com.pelleza.hims.tv.player.ManagerPlayer;
import com.pelleza.hims.tv.player.ManagerPlayerFabric;

import java.util.ArrayList;

public class ActivityLibraryItemPlayer extends BaseActivity {

    /**
     * Intent extra key; the library screen puts the chosen item's id string under it.
     */
    public static final String ARG_ITEM_ID = "ARG_ITEM_ID";
    String itemID;

    ManagerPlayer managerPlayer;

    /**
     * Its init must run before any player is created, since the failure and success callbacks use
     * the views it finds; a failure shows the overlay with the text argument as its description.
     */
    ManagerPlayer.MenagePlayerListener managePlayerListener = new ManagerPlayer.MenagePlayerListener() {


        TextView noSignalCaption;
        TextView noSignalDesc;
        RelativeLayout noSignalLayout;

        @Override
        public void init(View rootView) {
            noSignalLayout = rootView.findViewById(R.id.noSignalLayout);
            noSignalLayout.setVisibility(View.GONE);

            noSignalCaption = rootView.findViewById(R.id.noSignalCaption);
            noSignalDesc = rootView.findViewById(R.id.noSignalDesc);
        }

        @Override
        public void onFailedLoadingStream(String text, String title) {
            noSignalLayout.setVisibility(View.VISIBLE);
            noSignalDesc.setText(text);
        }

        @Override
        public void onPlaySuccess() {
            noSignalLayout.setVisibility(View.GONE);
        }
    };


    /**
     * Bound to the main looper, so finish runs on the UI thread whichever thread arms the timer.
     */
    volatile Handler autoCloseTimeoutHandler = new Handler(Looper.getMainLooper());
    volatile Runnable autoCloseTimeoutRunable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_player);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        NetworkService.getInstance(PrefUtils.getIpAddress(this)).setActivityListener(this);


        // Called before startPlayCurrentChannel so the overlay views exist before the player can
        // report anything.
        managePlayerListener.init(findViewById(R.id.cameraPlayerView));

        itemID = this.getIntent().getStringExtra(ActivityLibraryItemPlayer.ARG_ITEM_ID);


        startPlayCurrentChannel();

        // Arms the auto-close timer once at start; after that only key events re-arm it.
        updateTimerForTimeout();
    }


    private void startPlayCurrentChannel() {

        // Relies on StaticMemory holding the list filled by the library screen; an item with no
        // streams leaves the screen without a player and with the overlay hidden.
        LibraryItemInfo libraryItem = StaticMemory.instance().findCameraByID(itemID);
        if(libraryItem.streams.size() == 0) {
            return;
        }
        ArrayList<StreamInfo>streams = StreamInfo.streamsFromStringArray(libraryItem.streams);
        playStreams(streams);
    }

    private void playStreams(ArrayList<StreamInfo>streams) {

        // Stops any previous player before a new one takes over the same container.
        if(managerPlayer != null) {
            managerPlayer.stop();
        }

        managerPlayer = ManagerPlayerFabric.createDefaultPlayer(this, managePlayerListener);
        managerPlayer.initPlayer(findViewById(R.id.playerContainer));
        managerPlayer.playStreams(this, streams);
    }





    @Override
    protected void onStop() {
        super.onStop();

        if(managerPlayer != null) {
            managerPlayer.release();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The player released in onStop cannot play again, so a new one starts the item.
        startPlayCurrentChannel();
    }

    @Override
    protected void onResume() {
        super.onResume();


        NetworkService.getInstance(PrefUtils.getIpAddress(this)).setActivityListener(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Each key event, down or up, pushes the auto-close deadline back before normal dispatch.
        onUserUiAction();
        return super.dispatchKeyEvent(event);
    }

    public void onUserUiAction() {
        updateTimerForTimeout();
    }


    // Restarts the inactivity timer that closes the player; a zero timeout disables it, as do
    // layouts not loaded yet.
    void updateTimerForTimeout() {
        if(StaticMemory.instance().layoutsInfo != null && StaticMemory.instance().layoutsInfo.inactiveTimeout != 0) {
            autoCloseTimeoutHandler.removeCallbacks(autoCloseTimeoutRunable);
            // inactiveTimeout is in seconds: a value of 30 posts finish 30000 ms later. Removing
            // first keeps at most one pending close.
            autoCloseTimeoutHandler.postDelayed(autoCloseTimeoutRunable, 1000 * StaticMemory.instance().layoutsInfo.inactiveTimeout);
        }
        else {
            autoCloseTimeoutHandler.removeCallbacks(autoCloseTimeoutRunable);
        }
    }
}
