/*
 * Loads an item's info by id, then builds a player for either its stream list or a one-stream list
 * made from its trailer. Each successful info response runs playStreams, which stops any earlier
 * player, creates a new one and applies pendingSeekPosition. The resume prompt opens in onCreate
 * alongside the info request, so the viewer can answer before the player exists, and
 * seekPlayerToPosition then holds the position in pendingSeekPosition. onStop saves the film's
 * position and releases the player; onRestart sets the pending seek from that save and requests
 * the info again.
 */
package com.pelleza.hims.tv.screens;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.BaseActivity;
import com.common.CommonStringUtils;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.api.NetworkService;
import com.pelleza.hims.tv.api.StreamInfo;
import com.pelleza.hims.tv.api.VodInfo;
import com.pelleza.hims.tv.player.ManagerPlayer;
import com.pelleza.hims.tv.player.ManagerPlayerFabric;
import com.pelleza.hims.tv.widgets.CommonAlerts;
import com.alvetor.LP;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Plays either the item's streams or, with ARG_PLAY_TRAILER, its trailer alone. It saves the film's
 * play position on stop and offers to resume from it on the film's next open.
 */
public class ActivityVodPlayer extends BaseActivity {
    public static final String ARG_ITEM_ID = "ARG_ITEM_ID";
    public static final String ARG_PLAY_TRAILER = "ARG_PLAY_TRAILER";
    /**
     * Id read from the intent, used for the info request and as the key of the saved position.
     */
    String itemID;
    boolean playTrailer = false;

    /**
     * Null until the first successful info response; the key, stop and save paths all check for
     * that.
     */
    ManagerPlayer managerPlayer;
    /**
     * A position still to apply, where 0 means none. playStreams seeks to it and resets it to 0,
     * so it is applied once.
     */
    long pendingSeekPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_player);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        NetworkService.getInstance(PrefUtils.getIpAddress(this)).setActivityListener(this);

        // The listener's no-signal views are looked up here, before any player exists to call it.
        managePlayerListener.init(findViewById(R.id.vodPlayerView));

        itemID = getIntent().getStringExtra(ARG_ITEM_ID);
        playTrailer = getIntent().getBooleanExtra(ARG_PLAY_TRAILER, false);

        runVodInfo();

        // The saved position is the film's: a trailer starts from its beginning.
        if (!playTrailer) {
            showAlertForPlayeSavedPosition();
        }
    }

    private void showAlertForPlayeSavedPosition(){
        final long savedPosition = PrefUtils.getCurrentVodPosition(this, itemID);
        // Zero means nothing was saved or the film stopped at its very start, and then no prompt
        // appears.
        if (savedPosition == 0){
            return;
        }
        String savedTime = CommonStringUtils.showSecondsAsTime(savedPosition);
        CommonAlerts.showConfirmAlert(this,
                String.format(LP.tr("playFromSavedPositionFormatString", R.string.playFromSavedPositionFormatString), savedTime),
                new Runnable() {
                    @Override
                    public void run() {
                        seekPlayerToPosition(savedPosition);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {

                    }
                });
    }

    void seekPlayerToPosition(long positionMilliseconds){
        // Accepted before the item info created the player: playStreams seeks once it has.
        if (managerPlayer == null){
            pendingSeekPosition = positionMilliseconds;
            return;
        }
        managerPlayer.seekTo(positionMilliseconds);
    }

    @Override
    protected void onResume() {
        super.onResume();

        NetworkService.getInstance(PrefUtils.getIpAddress(this)).setActivityListener(this);
    }

    /**
     * Player callbacks: a failed stream shows the no-signal overlay with the given text, and a
     * successful start hides it.
     */
    ManagerPlayer.MenagePlayerListener managePlayerListener = new ManagerPlayer.MenagePlayerListener() {

        RelativeLayout noSignalLayout;
        TextView noSignalCaption;
        TextView noSignalDesc;

        @Override
        public void init(View rootView) {
            noSignalLayout = (RelativeLayout)rootView.findViewById(R.id.noSignalLayout);
            noSignalLayout.setVisibility(View.GONE);
            noSignalCaption = (TextView)rootView.findViewById(R.id.noSignalCaption);
            noSignalDesc = (TextView)rootView.findViewById(R.id.noSignalDesc);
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
    private void playStreams(ArrayList<StreamInfo> streamsList){

        // A player left from an earlier response is stopped before being replaced, so two never
        // play at once.
        if (managerPlayer != null){
            managerPlayer.stop();
        }

        managerPlayer = ManagerPlayerFabric.createDefaultPlayer(this, managePlayerListener);

        // The key remap controller is pointed at the new player so remote keys reach it.
        getKeyRemapController().setManagerPlayer(managerPlayer);

        managerPlayer.initPlayer(findViewById(R.id.playerContainer));

        managerPlayer.setProgressViewVisible(true);
        managerPlayer.showControl();
        managerPlayer.playStreams(this, streamsList);
        // The seek comes after playStreams so it applies to the streams just started.
        if (pendingSeekPosition != 0){
            managerPlayer.seekTo(pendingSeekPosition);
            pendingSeekPosition = 0;
        }
    }


    private void runVodInfo(){

        NetworkService networkService = NetworkService.getInstance(PrefUtils.getIpAddress(this));

        final Context context = this;

        final ProgressDialog progressDialog = CommonAlerts.showProgressDialog(this, LP.tr("prepare", R.string.prepare));

        networkService.getHimsJSONApi().getVodInfo(itemID).enqueue(new Callback<VodInfo>() {
            @Override
            public void onResponse(Call<VodInfo> call, Response<VodInfo> response) {
                CommonAlerts.hideProgressDialog(progressDialog);

                VodInfo vodInfo = response.body();
                if (vodInfo == null){
                    CommonAlerts.showSimpleAlert(context, "getVodInfo failed by: " + NetworkService.formatError(response));
                    return;
                }

                if (playTrailer) {
                    // A trailer is played as a one-element stream list built from vodInfo.trailer.
                    ArrayList<StreamInfo> streams = new ArrayList<StreamInfo>();
                    streams.add(new StreamInfo(vodInfo.trailer));
                    playStreams(streams);
                } else {
                    play(vodInfo);
                }
            }

            @Override
            public void onFailure(Call<VodInfo> call, Throwable throwable) {
                CommonAlerts.hideProgressDialog(progressDialog);
                CommonAlerts.showSimpleAlert(context, "getVodInfo failed by: " + throwable.getMessage());
            }
        });

    }

    private void play(VodInfo vodInfo){
        ArrayList<StreamInfo> streams = vodInfo.streams;

        playStreams(streams);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // The position is read before release, while the player still holds it.
        tryToRememberVodPosition();
        if (managerPlayer != null) {
            managerPlayer.release();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The player released in onStop cannot play again, so a new one plays the item, a film
        // from the position onStop saved.
        if (!playTrailer) {
            pendingSeekPosition = PrefUtils.getCurrentVodPosition(this, itemID);
        }
        runVodInfo();
    }

    private void tryToRememberVodPosition(){
        // No player was created if the info request failed, so nothing is saved; nor is a
        // trailer's position, which would replace the film's.
        if (managerPlayer == null || playTrailer){
            return;
        }
        long position = managerPlayer.getPlayPosition();
        PrefUtils.saveCurrentVodPosition(this, itemID, position);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Until a player exists, every key-up is reported as unhandled without reaching the base
        // class. Once one exists, any key-up first brings back hidden controls and then goes to
        // the base class.
        if (managerPlayer == null){
            return false;
        }

        if (!managerPlayer.getControlVisible()){
            managerPlayer.showControl();
        }
        return super.onKeyUp(keyCode, event);
    }

}
