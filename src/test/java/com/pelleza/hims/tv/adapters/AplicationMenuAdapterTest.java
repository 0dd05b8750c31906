/*
 * Checks that the app list adapter keeps a launchable focus when the server's allowed list arrives
 * after the user moved. Three apps are installed on a four-column grid, the focus is moved right
 * twice, and then a filter keeps only YouTube; pressing OK must start YouTube.
 */
package com.pelleza.hims.tv.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelleza.hims.tv.AppDriver;
import com.pelleza.hims.tv.api.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AplicationMenuAdapterTest {

    @Test
    public void theServersFilterArrivingAfterAMoveLeavesTheFocusOnAnAppItLists() {
        AppDriver tv = new AppDriver();
        tv.installApp("com.google.android.youtube.tv", "YouTube");
        tv.installApp("com.spotify.tv.android", "Spotify");
        tv.installApp("com.example.game", "Game");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new GridLayoutManager(activity, 4));
        AplicationMenuAdapter adapter = new AplicationMenuAdapter(activity, false);
        list.setAdapter(adapter);
        adapter.setShowSecurityMessage(false);
        // The test relies on this call so that the D-pad keys dispatched to the Activity below
        // move the adapter's focus.
        AplicationMenuAdapter.prepareDPADCommon(adapter, list);
        activity.setContentView(list);
        list.setFocusable(true);
        list.requestFocus();
        // Runs the main looper's pending work so the list is laid out and bound before any key
        // arrives.
        shadowOf(Looper.getMainLooper()).idle();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));

        // What ActivityApplications does with the server's list of allowed apps.
        ApplicationInfo.ApplicationInfoArray allowed = new ApplicationInfo.ApplicationInfoArray();
        allowed.add(new ApplicationInfo("YouTube", "com.google.android.youtube.tv", false));
        // After the filter the list holds one app, while the focus was moved right twice on the
        // unfiltered list.
        adapter.setFilterList(allowed);
        adapter.notifyDataSetChanged();
        // OK is sent as a key release; the started package shows which item the focus ended on.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals("com.google.android.youtube.tv", shadowOf(activity).getNextStartedActivity().getPackage());
    }
}
