/*
 * Tests how PinAlertDialog.startDialog uses the static lastPinEnterdDate. An accepted PIN from 4
 * minutes ago runs the action at once without a dialog. The overload given the PIN "9999" shows a
 * dialog even then. After 6 minutes a dialog is shown again, and the action is not run.
 */
package com.pelleza.hims.tv.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelleza.hims.tv.screens.ActivitySubscriptionNotFound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PinAlertDialogTest {

    @Test
    public void aPinTheServerAcceptedIsNotAskedAgainForFiveMinutesButTheManagerPinIs() {
        // The activity only hosts the dialogs; any activity that can show one would do.
        Activity activity = Robolectric.buildActivity(ActivitySubscriptionNotFound.class).setup().get();
        int[] runs = new int[1];
        // Four minutes ago is inside the five-minute window, so the action runs without a dialog.
        PinAlertDialog.lastPinEnterdDate = System.currentTimeMillis() - 4 * 60000;
        PinAlertDialog.startDialog(activity, () -> runs[0]++);
        assertEquals(1, runs[0]);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        // This call shows a dialog even inside the window, and it leaves the run count at 1.
        PinAlertDialog.startDialog(activity, "9999", () -> runs[0]++);
        // Six minutes ago is outside the window, so a dialog is shown and the run count stays at
        // 1.
        PinAlertDialog.lastPinEnterdDate = System.currentTimeMillis() - 6 * 60000;
        PinAlertDialog.startDialog(activity, () -> runs[0]++);
        assertEquals(1, runs[0]);
        // The two dialogs are the one for "9999" and the one for the expired window.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog() instanceof PinAlertDialog);
        // The field is static and outlives the test, so it is reset to 0 here.
        PinAlertDialog.lastPinEnterdDate = 0;
    }
}
