/*
 * Shows the emergency screen from the shared emergencyInfo in StaticMemory: it loads the map image
 * and, when status is true or the demo flag is forced on, flashes a red background, sets the
 * volume to maximum and loops an alarm sound. Outside test mode, it checks status every 2000 ms on
 * the main thread and calls forceBack once status turns false. onStop stops the sound and puts the
 * earlier volume back, and onDestroy cancels any pending check.
 */
package com.pelleza.hims.tv.screens;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.common.BaseActivity;
import com.common.SystemUtils;
import com.pelleza.hims.tv.AppDecisionConfig;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.StaticMemory;
import com.pelleza.hims.tv.api.EmergencyInfo;
import com.dalvivio.ImageUtils;

public class FragmentEmergency extends Fragment {

    ImageView emergencyImageView;
    MediaPlayer mPlayer;
    FrameLayout alarmRedBackground;


    int previousVolume;
    /**
     * When true, onCreateView starts no close check, so the screen stays open whatever status
     * says; it must be set before the view is created to have any effect.
     */
    boolean testMode = false;

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }
    //////////////////////////////////////////////////////////////////////////
    // onCreate
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    //////////////////////////////////////////////////////////////////////////
    // onCreateView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_emergency, container, false);

        emergencyImageView = view.findViewById(R.id.emergencyImageView);
        alarmRedBackground = view.findViewById(R.id.alarmRedBackground);

        // Shared state is read once here, so later changes to emergencyInfo reach only the close
        // check, not the image or the alarm.
        updateUI(StaticMemory.instance().emergencyInfo);

        if(!testMode)
            checkToCloseTimerInit();

        return view;
    }


    private void updateUI(EmergencyInfo emergencyInfo) {
        ImageUtils.runLoadURLToImageViewFromCache(getContext(), emergencyInfo.mapImage, emergencyImageView);
        if(emergencyInfo.status || AppDecisionConfig.forceEmergencyActivateForDemo) {
            runFlashRedBackground();
            // previousVolume is set only here, which pairs this call with the restore in onStop.
            previousVolume = SystemUtils.setVolumeToMaxLevel(getActivity());
            runAlarmSound();
        }
    }

    void runFlashRedBackground() {
        Animation animation1 = new AlphaAnimation(0.0f, 1.0f);    //fade in from invisible to visible, then back
        animation1.setInterpolator(new DecelerateInterpolator());
        // Each pass takes 1000 ms, and with REVERSE and INFINITE it fades 0→1 and then 1→0, so one
        // full pulse takes 2000 ms and pulses never stop.
        animation1.setDuration(1000);
        animation1.setRepeatMode(Animation.REVERSE);
        animation1.setRepeatCount(Animation.INFINITE);
        alarmRedBackground.setAnimation(animation1);
    }

    void runAlarmSound() {
        // MediaPlayer.create returns a player that is already prepared, so start can follow
        // without a prepare call.
        mPlayer = MediaPlayer.create(getContext(), R.raw.emergency_warning_alarm);
        mPlayer.setLooping(true);
        mPlayer.start();
    }

    @Override
    public void onStop() {
        // Only an alarm that ran (and so stored previousVolume) puts the volume back.
        if(mPlayer != null) {
            mPlayer.stop();
            SystemUtils.setVolumeToPrevious(getActivity(), previousVolume);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The screen is gone, so it no longer checks whether to close itself.
        checkToCloseHandler.removeCallbacks(checkToCloseTask);
        super.onDestroy();
    }

    /**
     * Milliseconds between status checks; at 2000 the screen closes about 2 s at most after status
     * turns false.
     */
    long checkToCloseDelay = 2000;


    private void checkToCloseTimerInit() {
        // Removing first keeps at most one check pending, even if this is called while another
        // waits.
        checkToCloseHandler.removeCallbacks(checkToCloseTask);
        checkToCloseHandler.postDelayed(checkToCloseTask, checkToCloseDelay);
    }

    /**
     * Bound to the main looper, so the task runs on the UI thread, where it may touch the
     * activity.
     */
    volatile Handler checkToCloseHandler = new Handler(Looper.getMainLooper());
    volatile Runnable checkToCloseTask = new Runnable() {
        @Override
        public void run() {
            try {
                if(!StaticMemory.instance().emergencyInfo.status) {
                    ((BaseActivity)getActivity()).forceBack();
                } else {
                    checkToCloseTimerInit();
                }
            } catch (Throwable e) {
                checkToCloseTimerInit();
            }
        }
    };

    public boolean getTestMode() {
        return testMode;
    }
}
