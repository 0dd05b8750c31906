/*
 * The tests need no server: they build APK lists, a key map and login dialogs in a plain
 * Robolectric Activity and check the decisions made on them. The APK helpers set only the
 * application id, version code and minimum SDK, leaving the other fields at their defaults.
 */
package com.pelleza.hims.tv.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.pelleza.hims.tv.AppDriver;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.StaticMemory;
import com.pelleza.hims.tv.screens.ActivityChannelsCatalog;
import com.pelleza.hims.tv.widgets.LoginAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules the start jobs rest on: which APKs count as updates, the remote's key map, the login dialog's password field. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {
    /**
     * A new Activity for each test, used as the context and as the starter of Activities.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static APKsInfo apk(String appId, int versionCode, int minimumSDK) {
        APKsInfo apk = new APKsInfo();
        apk.appId = appId;
        apk.versionCode = versionCode;
        apk.minimumSDK = minimumSDK;
        return apk;
    }

    private static APKsInfo.APKsInfoArray list(APKsInfo... apks) {
        APKsInfo.APKsInfoArray list = new APKsInfo.APKsInfoArray();
        for (APKsInfo apk : apks)
            list.add(apk);
        return list;
    }

    @Test
    public void onlyAHigherVersionOfThisAppIsItsUpdate() {
        // The test expects 58932 for this app not to count as an update, 58933 to count even after
        // another app in the list, and another app's higher version never to count.
        assertFalse(CommonRequest.checkForNeedUpdate(list(apk("com.pelleza.hims.tv", 58932, 21))));
        assertTrue(CommonRequest.checkForNeedUpdate(list(apk("com.example.other", 99999, 21), apk("com.pelleza.hims.tv", 58933, 21))));
        assertFalse(CommonRequest.checkForNeedUpdate(list(apk("com.example.other", 99999, 21))));
    }

    @Test
    public void otherAppsAreUpdatedWhenMissingOrOlder() {
        // Spotify is installed and its version code set to 7, so the list entries can be older,
        // equal or newer than it.
        new AppDriver().installApp("com.spotify.tv.android", "Spotify");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.spotify.tv.android").versionCode = 7;
        APKsInfo same = apk("com.spotify.tv.android", 7, 21);
        APKsInfo newer = apk("com.spotify.tv.android", 8, 21);
        APKsInfo missing = apk("com.netflix.ninja", 1, 21);
        APKsInfo tooNew = apk("com.example.future", 1, 99);
        APKsInfo self = apk("com.pelleza.hims.tv", 99999, 21);
        // The same version, a minimum SDK of 99 and this app's own package are all passed over, so
        // nothing is found.
        assertNull(CommonRequest.findSecondSideApplicationForUpdate(list(same, tooNew, self), activity));
        // With a newer Spotify and a missing app both in the list, the test expects the newer
        // Spotify, which comes first.
        assertEquals(newer, CommonRequest.findSecondSideApplicationForUpdate(list(same, tooNew, self, newer, missing), activity));
        // A package that is not installed counts as one to update.
        assertEquals(missing, CommonRequest.findSecondSideApplicationForUpdate(list(same, missing), activity));
    }

    @Test
    public void aMappedKeyRunsItsActionOnReleaseAndTheDpadIsNeverMapped() {
        RemoteMapInfo.List map = new RemoteMapInfo.List();
        map.add(new RemoteMapInfo.MapItem(KeyEvent.KEYCODE_PROG_RED, "OPEN_CHANNELS", null));
        map.add(new RemoteMapInfo.MapItem(KeyEvent.KEYCODE_DPAD_UP, "OPEN_VODS", null));
        // The map is put in the StaticMemory instance before the controller is built.
        StaticMemory.instance().customRemoteMap = map;
        KeyRemapControllerActivity keys = new KeyRemapControllerActivity(activity);

        // DPAD_UP is in the map, but the test expects the controller not to handle it.
        assertFalse(keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP)));
        // A key with no entry in the map is not handled.
        assertFalse(keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PROG_GREEN)));
        // The press of a mapped key is consumed but starts nothing yet.
        assertTrue(keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_RED)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Its release runs OPEN_CHANNELS, which starts ActivityChannelsCatalog.
        assertTrue(keys.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PROG_RED)));
        assertEquals(ActivityChannelsCatalog.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // On failure the assertion message is the recorded info itself, showing what it held
        // instead.
        assertTrue(KeyRemapControllerActivity.lastRemapedKeyInfo, KeyRemapControllerActivity.lastRemapedKeyInfo.startsWith("Remaped action"));
    }

    @Test
    public void thePasswordIsAskedOnlyForAdvancedAuth() {
        // The auth type alone decides the password section: "BASIC" hides it and "ADVANCED" shows
        // it.
        LoginAlertDialog basic = new LoginAlertDialog(activity, "http://127.0.0.1:8080", "BASIC", null);
        basic.show();
        assertEquals(View.GONE, basic.findViewById(R.id.passwordSection).getVisibility());
        // The first dialog is dismissed before the second is shown on the same Activity.
        basic.dismiss();
        LoginAlertDialog advanced = new LoginAlertDialog(activity, "http://127.0.0.1:8080", "ADVANCED", null);
        advanced.show();
        assertEquals(View.VISIBLE, advanced.findViewById(R.id.passwordSection).getVisibility());
    }
}
