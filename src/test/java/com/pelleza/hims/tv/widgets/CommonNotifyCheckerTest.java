package com.pelleza.hims.tv.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.api.EpgItem;
import com.pelleza.hims.tv.epg.EPGProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CommonNotifyCheckerTest {

    @Test
    public void declinedReminderAsksToForgetItAndThenAsksNoMore() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        EpgItem item = new EpgItem();
        item.title = "Evening News";
        item.fromAt = System.currentTimeMillis() / 1000 - 60;
        item.toAt = item.fromAt + 3600;
        item.duration = 3600;
        EPGProgram program = new EPGProgram(item);
        PrefUtils.addEpgItemNatification(activity, "1", program);
        new CommonNotifyChecker(activity);

        AlertDialog asked = tenSecondsLater();
        assertEquals("\"Evening News\" has started. Watch it now?", message(asked));
        asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AlertDialog forget = tenSecondsLater();
        assertEquals("Remove the reminder for \"Evening News\"?", message(forget));
        forget.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(forget, tenSecondsLater());
        assertFalse(PrefUtils.isEpgItemHaveNatification(activity, "1", program));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static AlertDialog tenSecondsLater() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
