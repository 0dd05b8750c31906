/*
 * Runs ActivityLibraryItemPlayer under Robolectric on one library item with id "cam" and an empty
 * stream list, which is put into the StaticMemory singleton before each test and replaced by the
 * saved library and layouts afterwards. One test checks that the server's inactive timeout is
 * counted from the last key press rather than from opening. The other checks that the screen opens
 * and accepts a key while no layouts are loaded.
 */
package com.pelleza.hims.tv.screens;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.pelleza.hims.tv.StaticMemory;
import com.pelleza.hims.tv.api.LayoutsInfo;
import com.pelleza.hims.tv.api.LibraryItemInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ActivityLibraryItemPlayerTest {
    /**
     * StaticMemory is a process-wide singleton, so whatever a test writes here stays visible to
     * later tests unless restore() puts the old values back.
     */
    private final StaticMemory memory = StaticMemory.instance();
    private LibraryItemInfo.LibraryItemsArray oldLibrary;
    private LayoutsInfo oldLayouts;

    @Before
    public void addItem() {
        // Both fields are saved before being replaced, because restore() has to return whatever
        // other tests or the app had set.
        oldLibrary = memory.libraryInfo;
        oldLayouts = memory.layoutsInfo;
        LibraryItemInfo item = new LibraryItemInfo();
        item.id = "cam";
        item.streams = new ArrayList<>();
        memory.libraryInfo = new LibraryItemInfo.LibraryItemsArray();
        memory.libraryInfo.add(item);
    }

    @After
    public void restore() {
        memory.libraryInfo = oldLibrary;
        memory.layoutsInfo = oldLayouts;
    }

    @Test
    public void closesAfterTheServersInactiveTimeoutCountedFromTheLastKey() {
        memory.layoutsInfo = new LayoutsInfo();
        memory.layoutsInfo.inactiveTimeout = 30;

        ActivityLibraryItemPlayer player = openCam();
        // With a timeout of 30, the key at 20 s restarts the count: 25 s later is 45 s after
        // opening but only 25 s after the key, so the screen is still open; after 6 more seconds,
        // 31 s have passed since the key and it is finishing.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
        assertFalse(player.isFinishing());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(player.isFinishing());
    }

    @Test
    public void opensAndTakesKeysWhileTheLayoutsAreNotLoaded() {
        // With null layouts, the test passes only if opening and dispatching the key throw nothing
        // and nothing finishes the activity.
        memory.layoutsInfo = null;

        ActivityLibraryItemPlayer player = openCam();
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertFalse(player.isFinishing());
    }

    private static ActivityLibraryItemPlayer openCam() {
        // setup() runs create, start and resume, and the extra names the same id that addItem put
        // into the library.
        return Robolectric.buildActivity(ActivityLibraryItemPlayer.class,
                new Intent().putExtra(ActivityLibraryItemPlayer.ARG_ITEM_ID, "cam")).setup().get();
    }
}
