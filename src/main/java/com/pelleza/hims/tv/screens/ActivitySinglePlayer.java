/*
 * Plays one video full screen, taken from the URL in the launching intent, looping through a
 * ManagerPlayer built by ManagerPlayerFabric, and shows a no-signal panel when loading fails.
 * onCreate binds the listener's views before playback starts. onStop releases the player, and
 * onRestart builds a fresh one. onResume registers this activity with the shared NetworkService
 * again.
 */
package com.pelleza.hims.tv.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.BaseActivity;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.api.NetworkService;
import com.pelleza.hims.tv.api.StreamInfo;
import com.pelleza.hims.tv.player.ManagerPlayer;
import com.pelleza.hims.tv.player.ManagerPlayerFabric;

import java.util.ArrayList;

public class ActivitySinglePlayer extends BaseActivity {

    public static final String ARG_VIDEO_URL = "ARG_VIDEO_URL";
    ManagerPlayer managerPlayer;
    String videoURL;

    /**
     * The three view fields stay null until init runs, so init must be called before any player
     * can report success or failure; onCreate does this.
     */
    ManagerPlayer.MenagePlayerListener managePlayerListener = new ManagerPlayer.MenagePlayerListener() {

        RelativeLayout noSignalLayout;
        TextView noSignalCaption;
        TextView noSignalDesc;

        @Override
        public void onPlaySuccess() {
            noSignalLayout.setVisibility(View.GONE);
        }

        @Override
        public void onFailedLoadingStream(String text, String title) {
            // The panel is shown and stays visible until a later onPlaySuccess hides it.
            noSignalLayout.setVisibility(View.VISIBLE);
            // Only the text is displayed; the title argument is not shown here.
            noSignalDesc.setText(text);
        }

        @Override
        public void init(View root) {
            noSignalLayout = root.findViewById(R.id.noSignalLayout);
            noSignalLayout.setVisibility(View.GONE);
            noSignalCaption = root.findViewById(R.id.noSignalCaption);
            noSignalDesc = root.findViewById(R.id.noSignalDesc);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_video_player);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        NetworkService.getInstance(PrefUtils.getIpAddress(this)).setActivityListener(this);

        // This must come before startPlayCurrentChannel, because the player reports back through
        // this listener.
        managePlayerListener.init(findViewById(R.id.cameraPlayerView));

        Intent intent = getIntent();
        videoURL = intent.getStringExtra(ARG_VIDEO_URL);

        startPlayCurrentChannel();
    }

    /**
     * Wraps the single URL in a one-element list, the form playStreams expects. If the extra was
     * absent, videoURL is null and that null is passed on.
     */
    private void startPlayCurrentChannel() {
        ArrayList<StreamInfo> streamInfos = new ArrayList<>();
        streamInfos.add(new StreamInfo(videoURL));
        playStreams(streamInfos);
    }

    private void playStreams(ArrayList<StreamInfo> streamInfos) {
        // An existing player is stopped before the field is replaced, so two players never play
        // into the same container.
        if (managerPlayer != null) {
            managerPlayer.stop();
        }

        managerPlayer = ManagerPlayerFabric.createSingleVideoPlayer(this, managePlayerListener);
        // Hands the new instance to the key remap controller, so remote keys drive the current
        // player rather than a stopped one.
        getKeyRemapController().setManagerPlayer(managerPlayer);

        // Looping makes the single stream restart when it ends instead of leaving a blank screen.
        managerPlayer.setNeedLoop(true);
        managerPlayer.initPlayer(findViewById(R.id.playerContainer));
        managerPlayer.playStreams(this, streamInfos);
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (managerPlayer != null) {
            managerPlayer.release();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The player released in onStop cannot play again, so a new one starts the video.
        startPlayCurrentChannel();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing any key reveals the player controls if they are hidden, then normal key
        // handling continues.
        if (!managerPlayer.getControlVisible()) {
            managerPlayer.showControl();
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering again on resume points the shared NetworkService back at this activity after
        // other screens, such as the VOD catalog, have registered themselves.
        NetworkService.getInstance(PrefUtils.getIpAddress(this)).setActivityListener(this);
    }
}
