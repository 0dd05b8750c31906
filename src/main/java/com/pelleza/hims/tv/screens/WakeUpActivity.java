/*
 * Full-screen alarm for one wake-up item. It turns on and unlocks the display, holds a wake lock,
 * raises the volume to maximum, refreshes a clock every 500 ms, and after 2 s starts a looping
 * sound. Close just stops everything. Snooze first moves the matching saved item 10 minutes later;
 * that item is found by comparing the long extra ARG_TIME_AS_ITEM_ID with originalTimeInMilisec.
 * release, updateTimerStop and onDestroy undo what onCreate set up, and the Back key is ignored.
 */
package com.pelleza.hims.tv.screens;

import android.app.KeyguardManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.common.BaseActivity;
import com.common.SystemUtils;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.StaticMemory;
import com.pelleza.hims.tv.api.WakeUpItem;
import com.dalvivio.ImageUtils;
import com.alvetor.LP;

import java.util.List;

public class WakeUpActivity extends BaseActivity {

    /**
     * Extra key. Its long value is the item's original time in milliseconds and serves as the
     * item's identity.
     */
    public static final String ARG_TIME_AS_ITEM_ID  = "arg_time_as_item_id";

    TextView currentTimeTextView;
    protected PowerManager.WakeLock mWakeLock;
    KeyguardManager.KeyguardLock keyguardLock;
    Button snoozeButton,closeButton;
    /**
     * Volume level returned by setVolumeToMaxLevel. release puts it back.
     */
    int previousVolume;
    long timeAsItemID;
    MediaPlayer mPlayer;
    Handler runAlarmHandler =  new Handler(Looper.getMainLooper());
    Runnable runAlarm = new Runnable() {
        @Override
        public void run() {
            runAlarmSound();
        }
    };
    /**
     * Clock refresh period in milliseconds. Each run of updateTask schedules the next one.
     */
    long updateTimerDelay = 500;
    volatile Handler updateTimerHandler = new Handler(Looper.getMainLooper());
    /**
     * It reschedules itself after setting the text. If anything throws first, the catch skips the
     * reschedule and the clock stops updating.
     */
    volatile Runnable updateTask = new Runnable() {
        public void run() {
            try {
                long updateTime = System.currentTimeMillis();
                currentTimeTextView.setText(LP.dfFulTime().format(updateTime));
                updateTimerInit();
            } catch (Throwable e) {
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wake_up);
        if (StaticMemory.instance().layoutsInfo != null &&
                StaticMemory.instance().layoutsInfo.backgroundAdditionalImage != null) // Load background
            ImageUtils.runLoadURLToViewBackground(this,StaticMemory.instance().layoutsInfo.backgroundAdditionalImage,findViewById(R.id.mainView), 0);

        Window window = getWindow();
        // Together these flags show the screen over the lock screen, turn the display on and keep
        // it on.
        window.addFlags(  WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD );
        window.addFlags(  WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED );
        window.addFlags(  WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON );
        window.addFlags(  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

        PowerManager pManager = (PowerManager)getSystemService(POWER_SERVICE);
        mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "com.pelleza.hims.tv:MyWakeUpTag");
        KeyguardManager keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
        keyguardLock = keyguardManager.newKeyguardLock("abc");
        keyguardLock.disableKeyguard();
        // Defaults to 0 when the extra is missing, in which case Snooze only matches an item whose
        // original time is 0.
        timeAsItemID = getIntent().getLongExtra(ARG_TIME_AS_ITEM_ID,0);
        mWakeLock.acquire();
        currentTimeTextView = (TextView) findViewById(R.id.currentTimeTextView);
        snoozeButton = (Button) findViewById(R.id.snoozeButton);
        snoozeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snoozeWakeUpItem();
            }
        });
        closeButton = (Button) findViewById(R.id.closeButton);
        previousVolume = SystemUtils.setVolumeToMaxLevel(this);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                release();
                finish();
            }
        });
        initUpdate();
        // The sound starts 2000 ms later. Pressing Close or Snooze before then removes the
        // callback, so no sound plays.
        runAlarmHandler.postDelayed(runAlarm,2000);
    }

    private void snoozeWakeUpItem() {
        release();
        List<WakeUpItem> items = PrefUtils.loadWakeUpItemsIfNeed(this);
        // Only the first matching item is shifted and saved. If none matches, nothing is saved,
        // but the screen still finishes.
        for (WakeUpItem item : items) {
            if (item.originalTimeInMilisec == timeAsItemID) {
                // 1000L makes the product long: 1000 * 60 * 10 = 600000 ms, so for example 07:00
                // becomes 07:10.
                item.shiftBy(1000L * 60 *10); // Plus 10 minutes
                item.mustShow = true;
                PrefUtils.saveWakeUpItems(this);
                break;
            }
        }
        finish();
    }

    /**
     * Called by both buttons before finish, and again at destroy. It cancels a sound that has not
     * started yet, stops one that is playing, and restores the volume.
     */
    void release() {
        runAlarmHandler.removeCallbacks(runAlarm);
        if (mPlayer != null){
            mPlayer.stop();
        }
        // release runs twice, once from a button and again from onDestroy. Both runs restore the
        // same saved level.
        SystemUtils.setVolumeToPrevious(this,previousVolume);
    }

    @Override
    public void onDestroy() {
        // Ends the alarm and the clock also when the screen goes without Close or Snooze.
        release();
        updateTimerStop();
        // Matches the acquire and the keyguard disable in onCreate.
        mWakeLock.release();
        keyguardLock.reenableKeyguard();
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
    }

    void initUpdate() {
        updateTimerInit();
    }

    private void updateTimerInit() {
        // Removing the pending callback before posting keeps at most one update queued.
        updateTimerHandler.removeCallbacks(updateTask);
        updateTimerHandler.postDelayed(updateTask, updateTimerDelay);
    }

    private void updateTimerStop() {
        updateTimerHandler.removeCallbacks(updateTask);
    }

    void runAlarmSound() {
        // Each call creates a new looping player from the raw clock resource and stores it in
        // mPlayer, which release stops.
        mPlayer = MediaPlayer.create(WakeUpActivity.this, R.raw.clock);
        mPlayer.setLooping(true);
        mPlayer.start();
    }

}
