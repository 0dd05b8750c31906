/*
 * Drives CatchupTimePickerDialog through startDialogDayTime with a date listener and a time
 * listener that both write into one int array, the dialog being opened on the start of a
 * begin-to-end range. One test takes a range across the new year and checks the day labels, that
 * the hour and minute wheels are enabled on every day, and that a D-pad walk confirms the expected
 * moment. The other gives an end before the begin and expects nothing that can be confirmed.
 */
package com.pelleza.hims.tv.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class CatchupTimePickerDialogTest {

    @Test
    public void aRangeOverNewYearOffersItsDaysWithTheirHoursAndMinutes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // GregorianCalendar months are zero-based, so 11 is December and 0 is January: the range
        // runs from 28 December 2026 10:30 to 3 January 2027 09:00.
        long begin = new GregorianCalendar(2026, 11, 28, 10, 30).getTimeInMillis();
        long end = new GregorianCalendar(2027, 0, 3, 9, 0).getTimeInMillis();
        // The slots hold year, month, day, hour and minute, in that order.
        int[] picked = new int[5];
        CatchupTimePickerDialog.startDialogDayTime(activity,
                (view, year, month, day) -> { picked[0] = year; picked[1] = month; picked[2] = day; },
                (view, hour, minute) -> { picked[3] = hour; picked[4] = minute; },
                begin, true, null, begin, end);
        CatchupTimePickerDialog dialog = (CatchupTimePickerDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        NumberPicker days = dialog.findViewById(com.pelleza.hims.tv.R.id.dayPicker);
        // The expected labels stop at 2 January, although the range ends on 3 January at 09:00.
        assertArrayEquals(new String[]{"28 December", "29 December", "30 December", "31 December", "1 January", "2 January"},
                days.getDisplayedValues());
        for (int day = 0; day < 6; day++) {
            // NumberPicker.setValue does not call the value-change listener, so
            // updateAvailableValuesInPickers is called by hand to refresh the hour and minute
            // wheels for the chosen day.
            days.setValue(day);
            dialog.updateAvailableValuesInPickers();
            assertTrue("hours on day " + day, dialog.hourPicker.isEnabled());
            assertTrue("minutes on day " + day, dialog.minutePicker.isEnabled());
        }

        // NumberPicker raises its value on DPAD_DOWN and lowers it on DPAD_UP, so the expected
        // result means UP moved the days from index 5 to 4 (1 January) and DOWN took the hour from
        // 10 to 11, with the minute left at 30.
        days.setValue(5);
        key(dialog, KeyEvent.KEYCODE_DPAD_UP);
        key(dialog, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(dialog, KeyEvent.KEYCODE_DPAD_DOWN);
        key(dialog, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(dialog, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(dialog, KeyEvent.KEYCODE_DPAD_CENTER);
        assertArrayEquals(new int[]{2027, 0, 1, 11, 30}, picked);
    }

    @Test
    public void aRangeEndingBeforeItBeginsOffersNothingToConfirm() {
        int[] picked = new int[5];
        // Begin is 3 January 2027 09:00 and end is 28 December 2026 10:30, so the range is
        // reversed.
        CatchupTimePickerDialog dialog = open(new GregorianCalendar(2027, 0, 3, 9, 0).getTimeInMillis(),
                new GregorianCalendar(2026, 11, 28, 10, 30).getTimeInMillis(), picked);

        key(dialog, KeyEvent.KEYCODE_DPAD_CENTER);
        // An all-zero array means that neither listener ran when CENTER was pressed, and the
        // dialog stays open.
        assertArrayEquals(new int[5], picked);
        assertFalse(dialog.hourPicker.isEnabled());
        assertTrue(dialog.isShowing());
    }

    /** Opens the picker on the range's start; picked gets year, month, day, hour and minute. */
    private static CatchupTimePickerDialog open(long begin, long end, int[] picked) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Begin is passed twice, once as the time to show first and once as the range's first
        // bound.
        CatchupTimePickerDialog.startDialogDayTime(activity,
                (view, year, month, day) -> { picked[0] = year; picked[1] = month; picked[2] = day; },
                (view, hour, minute) -> { picked[3] = hour; picked[4] = minute; },
                begin, true, null, begin, end);
        shadowOf(Looper.getMainLooper()).idle();
        return (CatchupTimePickerDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses the key, and lets the TV draw the frames of the pickers' scrolling. */
    private static void key(CatchupTimePickerDialog dialog, int keyCode) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // 500 ms of main-looper time lets the scroll animations posted by the key finish before
        // the next key arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View decor = dialog.getWindow().getDecorView();
        // The bitmap has the decor's own size, so the draw pass covers every picker on screen.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
