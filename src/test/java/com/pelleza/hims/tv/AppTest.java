package com.pelleza.hims.tv;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelleza.hims.tv.adapters.MainMenuAdapter;
import com.pelleza.hims.tv.api.MenuInfo;
import com.pelleza.hims.tv.screens.FragmentMainMenu;
import com.pelleza.hims.tv.screens.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app against the server stand-in, as a guest would: one server for the JVM (the app reads
 * its address once; surefire runs each test class in its own JVM), reset to its data before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The ANDROID_ID of room 101's TV in stubs/server/data/rooms.json. */
    protected static final String ROOM_101_TV = "a1b2c3d4e5f60101";
    protected static StandInServer server;
    protected AppDriver driver;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server != null)
            return;
        server = new StandInServer(false);
        System.setProperty("hims.defaultServer", server.url);
        Runtime.getRuntime().addShutdownHook(new Thread(server::close));
    }

    @Before
    public void resetServer() throws Exception {
        server.admin("/admin/reset", "{}");
        driver = new AppDriver();
    }

    /** Starts the app on room 101's TV, which the server knows, and waits for the main menu. */
    protected MainActivity startInRoom101() {
        driver.setDeviceId(ROOM_101_TV);
        driver.launch();
        driver.runUntil("the main menu", 30000, () -> visible(FragmentMainMenu.class) != null);
        return (MainActivity) driver.top();
    }

    /** The visible fragment of this class in the top Activity, or null. */
    protected <T extends Fragment> T visible(Class<T> type) {
        if (!(driver.top() instanceof FragmentActivity))
            return null;
        for (Fragment fragment : ((FragmentActivity) driver.top()).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isVisible())
                return type.cast(fragment);
        }
        return null;
    }

    /** The title of the focused item of the focused menu list. */
    protected String focusedMenuTitle() {
        View focus = driver.top().getWindow().getDecorView().findFocus();
        MainMenuAdapter adapter = (MainMenuAdapter) ((RecyclerView) focus).getAdapter();
        MenuInfo menuInfo = ReflectionHelpers.getField(adapter.items.get(adapter.getFocusedItem()), "menuInfo");
        return menuInfo.title;
    }

    /** Moves the menu's focus to the item with this title with the D-pad, and presses OK. */
    protected void pressMenuItem(String title) {
        for (int i = 0; i < 40 && !title.equals(focusedMenuTitle()); i++) {
            String before = focusedMenuTitle();
            driver.key(KeyEvent.KEYCODE_DPAD_RIGHT);
            if (before.equals(focusedMenuTitle())) {
                driver.key(KeyEvent.KEYCODE_DPAD_DOWN);
                for (int j = 0; j < 8; j++)
                    driver.key(KeyEvent.KEYCODE_DPAD_LEFT);
            }
        }
        assertEquals(title, focusedMenuTitle());
        // The menu takes one OK a second, as a guest presses it.
        MainMenuAdapter adapter = (MainMenuAdapter) ((RecyclerView) driver.top().getWindow().getDecorView().findFocus()).getAdapter();
        driver.run(Math.max(0, adapter.dpadCenterLast + 1000 - System.currentTimeMillis()));
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /** Presses the menu item with this title, waits for its sub-menu to show the item, and presses that. */
    protected void pressSubMenuItem(String menu, String item) {
        pressMenuItem(menu);
        driver.runUntil("the sub-menu", 10000, () -> driver.texts().contains(item));
        pressMenuItem(item);
    }

    /** Waits until the screen or a dialog shows this text. */
    protected void waitForText(String text) {
        driver.runUntil("\"" + text + "\" on the screen", 15000, () -> driver.texts().contains(text));
    }

    /** The texts shown inside this view. */
    protected static List<String> textsIn(View view) {
        List<String> texts = new ArrayList<>();
        AppDriver.collectTexts(view, texts);
        return texts;
    }

    /** The text of the focused view of the top dialog, or of the top Activity when no dialog shows. */
    protected String focusedText() {
        View root = driver.topDialog() != null ? driver.topDialog().getWindow().getDecorView() : driver.top().getWindow().getDecorView();
        View focus = root.findFocus();
        return focus instanceof TextView ? ((TextView) focus).getText().toString() : String.valueOf(focus);
    }

    /** Waits for a dialog, moves its focus right to the button with this caption, and presses it. */
    protected void pressDialogButton(String caption) {
        driver.runUntil("a dialog", 5000, () -> driver.topDialog() != null);
        for (int i = 0; i < 4 && !caption.equals(focusedText()); i++)
            driver.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(caption, focusedText());
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /** Types the PIN with the remote's digit keys, moves the focus to the dialog's apply button, and presses it. */
    protected void enterPin(String pin) {
        for (char digit : pin.toCharArray())
            driver.key(KeyEvent.KEYCODE_0 + digit - '0');
        driver.topDialog().findViewById(R.id.pinButtonB1).requestFocus();
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT})
            driver.key(key);
        assertEquals(R.id.applyPin, driver.topDialog().getCurrentFocus().getId());
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        driver.run(1000);
    }
}
