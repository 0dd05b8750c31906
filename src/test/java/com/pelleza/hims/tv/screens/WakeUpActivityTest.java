/*
 * Checks that an alarm screen ended by the lifecycle, without either of its buttons, still
 * releases everything it took: no media player is left, music volume is back at its earlier level,
 * the clock task is no longer posted, and the keyguard lock is enabled again.
 */
package com.pelleza.hims.tv.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WakeUpActivityTest {

    @Test
    public void alarmClosedWithoutItsButtonsStopsRingingAndGivesBackVolumeAndLockScreen() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The known starting level of 3 is the value the assertion after destroy expects to find
        // again.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // Every data source reports a duration of 60 000 ms and no preparation delay, so
        // Robolectric's ShadowMediaPlayer can prepare whatever sound the activity sets.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ActivityController<WakeUpActivity> controller = Robolectric.buildActivity(WakeUpActivity.class).setup();
        WakeUpActivity alarm = controller.get();
        // Right after setup the lock is disabled, so the final isEnabled check shows that ending
        // the screen restored it.
        assertFalse(shadowOf(alarm.keyguardLock).isEnabled());
        // The guest goes home before the sound starts, and the system ends the screen.
        controller.pause().stop().destroy();
        // Idling 3 s runs any callbacks posted before destroy, so a sound scheduled to start late
        // would have created the player before the null check.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull("no sound after the screen is gone", alarm.mPlayer);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse("the clock stops with the screen", alarm.updateTimerHandler.hasCallbacks(alarm.updateTask));
        assertTrue(shadowOf(alarm.keyguardLock).isEnabled());
    }
}
