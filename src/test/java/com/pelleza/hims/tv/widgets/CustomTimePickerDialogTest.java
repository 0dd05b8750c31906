/*
 * Opens CustomTimePickerDialog with startDialogTime at 7:45 with the 24-hour flag set, moves focus
 * right twice and confirms with DPAD_CENTER, expecting the listener to receive 7 and 45 unchanged,
 * which shows that the wheels start at the given time.
 */
package com.pelleza.hims.tv.widgets;

import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomTimePickerDialogTest {

    @Test
    public void theWheelsStartAtTheGivenTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] picked = new int[2];
        CustomTimePickerDialog.startDialogTime(activity, (view, hour, minute) -> { picked[0] = hour; picked[1] = minute; },
                7, 45, true);
        CustomTimePickerDialog dialog = (CustomTimePickerDialog) ShadowDialog.getLatestDialog();

        key(dialog, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(dialog, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(dialog, KeyEvent.KEYCODE_DPAD_CENTER);
        assertArrayEquals(new int[]{7, 45}, picked);
    }

    private static void key(CustomTimePickerDialog dialog, int keyCode) {
        // A full press is sent, down then up. Unlike the catch-up picker test, no looper time
        // passes and nothing is drawn between keys.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
