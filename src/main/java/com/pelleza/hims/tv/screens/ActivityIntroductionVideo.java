/*
 * Plays an introduction video, then hands over to MainActivity. onCreate wires the player listener
 * to the no-signal views and asks the server for the video info. On success, play builds a fresh
 * player for the video URL, and the progress dialog is hidden through a runnable given to the
 * player. The end of the video, a playback error, back, or any key when AppDecisionConfig allows
 * it all leave through onBackPressed. That method releases the player, clears the intro flag and
 * restarts MainActivity as a new task.
 */
package com.pelleza.hims.tv.screens;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.BaseActivity;
import com.common.SystemUtils;
import com.pelleza.hims.tv.AppDecisionConfig;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.StaticMemory;
import com.pelleza.hims.tv.api.IntroductionVideoInfo;
import com.pelleza.hims.tv.api.NetworkService;
import com.pelleza.hims.tv.player.ManagerPlayer;
import com.pelleza.hims.tv.player.ManagerPlayerFabric;
import com.pelleza.hims.tv.widgets.CommonAlerts;
import com.alvetor.LP;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityIntroductionVideo extends BaseActivity {

    ManagerPlayer managerPlayer;
    ProgressDialog progressDialog;
    IntroductionVideoInfo savedVodInfo;

    /**
     * Player callbacks. init must run before any of the others, because it looks up the no-signal
     * views; onCreate therefore calls it before the video request.
     */
    ManagerPlayer.MenagePlayerListener managePlayerListener = new ManagerPlayer.MenagePlayerListener() {
        RelativeLayout noSignalLayout;
        TextView noSignalCaption;
        TextView noSignalDesc;

        @Override
        public void onFailedLoadingStream(String text, String title) {
            // Shows the no-signal panel with the given text; onPlaySuccess hides it again.
            noSignalLayout.setVisibility(View.VISIBLE);
            noSignalDesc.setText(text);
        }

        @Override
        public void onPlaySuccess() {
            noSignalLayout.setVisibility(View.GONE);
        }


        @Override
        public void init(View parent) {
            noSignalLayout = (RelativeLayout) parent.findViewById(R.id.noSignalLayout);
            noSignalLayout.setVisibility(View.GONE);
            noSignalCaption = (TextView) parent.findViewById(R.id.noSignalCaption);
            noSignalDesc = (TextView) parent.findViewById(R.id.noSignalDesc);
        }

        // A finished video leaves through the same path as back: release the player and open the
        // main screen.
        @Override
        public void onStoppedByEnd() {
            // must be off video
            onBackPressed();
        }

        @Override
        public boolean onStoppedByError() {
            // if some problem then must be off video
            if (savedVodInfo != null) {
                // must be deleted
                String fileName = SystemUtils.generateFileNameForURL(ActivityIntroductionVideo.this,
                        savedVodInfo.introductionVideoUrl);
                File file = new File(fileName);
                if (file.exists())
                    file.delete();
            }
            onBackPressed();
            return true;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_introduction);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        NetworkService.getInstance(PrefUtils.getIpAddress(this)).setActivityListener(this);
        managePlayerListener.init(findViewById(R.id.vodPlayerView));

        runGetVideoInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NetworkService.getInstance(PrefUtils.getIpAddress(this)).setActivityListener(this);
    }

    /**
     * Given to the player as the step to run when loading ends. It posts the hide to the main
     * looper, so it works from whatever thread the player calls it on.
     */
    Runnable progressHideRunable = new Runnable() {
        @Override
        public void run() {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CommonAlerts.hideProgressDialog(progressDialog);
                }
            });
        }
    };

    /**
     * Stops any earlier player before creating a new one, so only one plays at a time. Repeat is
     * off, so the video plays once.
     */
    private void play(IntroductionVideoInfo vodInfo) {
        savedVodInfo = vodInfo;
        if(managerPlayer != null)
            managerPlayer.stop();
        managerPlayer = ManagerPlayerFabric.createDefaultPlayer(this, managePlayerListener);
        managerPlayer.initPlayer(findViewById(R.id.playerContainer));
        managerPlayer.setRepeat(false);

        managerPlayer.planPlayByURLtoFile(this,
                vodInfo.introductionVideoUrl,
                progressHideRunable,
                false,
                true);

    }

    private void runGetVideoInfo() {
        final Context context = this;
        progressDialog = CommonAlerts.showProgressDialog(this, LP.tr("prepare", R.string.prepare));
        NetworkService.getInstance(PrefUtils.getIpAddress(this)).getHimsJSONApi().getIntroductionVideo().enqueue(new Callback<IntroductionVideoInfo>() {
            @Override
            public void onResponse(Call<IntroductionVideoInfo> call, Response<IntroductionVideoInfo> response) {
                // Success does not hide the progress dialog here; that is left to
                // progressHideRunable, which play passes on to the player.
                final IntroductionVideoInfo vodInfo = response.body();
                if (vodInfo == null) {
                    CommonAlerts.hideProgressDialog(progressDialog);
                    CommonAlerts.showSimpleAlert(context, "getIntroductionVideo failed by: " + NetworkService.formatError(response));
                    return;
                }
                play(vodInfo);

            }

            @Override
            public void onFailure(Call<IntroductionVideoInfo> call, Throwable t) {
                CommonAlerts.hideProgressDialog(progressDialog);
                CommonAlerts.showSimpleAlert(context, "getIntroductionVideo failed by: " + t.getMessage());
            }
        });

    }


    /**
     * The single exit path. It releases the player and clears isIntroductionVideo in the shared
     * redirect info. It then starts MainActivity with NEW_TASK and CLEAR_TASK, so the back stack
     * is replaced, and finishes.
     */
    @Override
    public void onBackPressed() {
        if (managerPlayer != null)
            managerPlayer.release();
        StaticMemory.instance().redirectsInfo.isIntroductionVideo = false;
        Intent intent = new Intent(ActivityIntroductionVideo.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With skipIntroductionByAnyKeyPressed set, releasing any key ends the intro. The key
        // press itself still goes through normal dispatch, so each key leaves only once, on
        // release.
        if (AppDecisionConfig.skipIntroductionByAnyKeyPressed) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackPressed();
                return true;
            } else return super.dispatchKeyEvent(event);
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }


    @Override
    protected void onStop() {
        super.onStop();

        // Releases the player when the screen stops being visible; onBackPressed may already have
        // released it.
        if (managerPlayer != null)
            managerPlayer.release();
    }

}
