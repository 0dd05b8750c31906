/*
 * Tests CommonNotifyChecker against reminders and wake-up alarms stored through PrefUtils. Each
 * test builds an AppCompatActivity, creates the checker on it, then moves the main looper 10 s at
 * a time and reads the newest dialog. One test declines a started program, agrees to forget its
 * reminder, and expects no further dialog and no started screen. Another test checks that a
 * running program that is not notifiable does not hide the next reminder. The third checks that a
 * due alarm starts nothing once its screen is destroyed.
 */
package com.pelleza.hims.tv.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.api.EpgItem;
import com.pelleza.hims.tv.api.WakeUpItem;
import com.pelleza.hims.tv.epg.EPGProgram;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CommonNotifyCheckerTest {

    @Test
    public void declinedReminderAsksToForgetItAndThenAsksNoMore() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        EpgItem item = new EpgItem();
        item.title = "Evening News";
        // fromAt is in seconds, set one minute in the past, with a one-hour end, so the program is
        // running when the checker looks.
        item.fromAt = System.currentTimeMillis() / 1000 - 60;
        item.toAt = item.fromAt + 3600;
        item.duration = 3600;
        EPGProgram program = new EPGProgram(item);
        PrefUtils.addEpgItemNatification(activity, "1", program);
        // The instance is not kept; the dialogs come only from work it posts to the main looper,
        // which tenSecondsLater runs.
        new CommonNotifyChecker(activity);

        AlertDialog asked = tenSecondsLater();
        assertEquals("\"Evening News\" has started. Watch it now?", message(asked));
        asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AlertDialog forget = tenSecondsLater();
        assertEquals("Remove the reminder for \"Evening News\"?", message(forget));
        forget.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The newest dialog is still the forget question, so the next 10 s brought no new reminder
        // for the removed program.
        assertEquals(forget, tenSecondsLater());
        assertFalse(PrefUtils.isEpgItemHaveNatification(activity, "1", program));
        // No activity was started, so declining did not open the program.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /** The app keeps the reminders and the alarms in static fields, which outlive a test. */
    @Before
    @After
    public void forgetRemindersAndAlarms() {
        // The fields are set by name through reflection, so renaming them in PrefUtils breaks this
        // reset only when the test runs.
        ReflectionHelpers.setStaticField(PrefUtils.class, "programs", null);
        ReflectionHelpers.setStaticField(PrefUtils.class, "wakeUpItems", null);
    }

    @Test
    public void aRunningProgramWithoutNoticeDoesNotHoldBackTheNextReminder() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Reminder "1" has nofiable false and reminder "2" has it true, and the expected message
        // names only the second program.
        PrefUtils.addEpgItemNatification(activity, "1", runningProgram("Test Card", false));
        PrefUtils.addEpgItemNatification(activity, "2", runningProgram("Evening News", true));
        new CommonNotifyChecker(activity);

        assertEquals("\"Evening News\" has started. Watch it now?", message(tenSecondsLater()));
    }

    @Test
    public void aClosedScreenRingsNoAlarm() {
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        new CommonNotifyChecker(screen.get());
        // The wake-up time is one minute in the past, so the alarm is already due at the checker's
        // first look.
        PrefUtils.addWakeUpItem(screen.get(), new WakeUpItem(System.currentTimeMillis() - 60 * 1000));
        // The screen is destroyed before any looper time passes, so every check the checker makes
        // runs after the screen is gone.
        screen.pause().stop().destroy();

        tenSecondsLater();
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }

    private static EPGProgram runningProgram(String title, boolean notifiable) {
        EpgItem item = new EpgItem();
        item.title = title;
        item.fromAt = System.currentTimeMillis() / 1000 - 60;
        item.toAt = item.fromAt + 3600;
        item.duration = 3600;
        item.nofiable = notifiable;
        return new EPGProgram(item);
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static AlertDialog tenSecondsLater() {
        // Moves the main looper's clock forward 10 s, running all work due in that time. The
        // dialog it returns may be an older one if nothing new was shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
