/*
 * Inflates the screens that hold self-refreshing widgets into the activity's content frame and
 * binds TimeWidget, USBStateWidget, DebugStateWidget, CurrentProgramInfoWidget and
 * TimeWidgetSingleString to their views. The shared helper detaches a screen, blanks the widget's
 * output, and checks that 5 s of looper time write nothing; it then reattaches the screen and
 * checks that 5 s do bring the output back. Each check therefore needs the widget to refresh at
 * least once every 5 s while attached.
 */
package com.pelleza.hims.tv.widgets;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelleza.hims.tv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The clocks and state panels that refresh themselves, on the screens that hold them. */
@RunWith(RobolectricTestRunner.class)
public class PollingWidgetsTest {
    private Activity activity;
    private ViewGroup content;

    @Before
    public void openScreen() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // android.R.id.content is the activity's content frame, and it is the parent that show()
        // and the helper add to and remove from.
        content = activity.findViewById(android.R.id.content);
    }

    @Test
    public void mainMenuWidgetsRestWhileTheMenuIsOffTheScreen() {
        View menu = show(R.layout.fragment_main_menu_1);
        new TimeWidget(activity, menu.findViewById(R.id.timeWidget));
        new USBStateWidget(activity, menu.findViewById(R.id.usbImageView));
        new DebugStateWidget(activity, menu.findViewById(R.id.debugInfoWidget));

        TextView time = menu.findViewById(R.id.timeTextView);
        // The time is blanked to empty text and counts as written once it is non-empty again.
        assertUpdatesOnlyOnTheScreen(menu, () -> time.setText(""), () -> time.length() > 0);
        View usb = menu.findViewById(R.id.usbImageView);
        // The check expects the widget to leave the USB icon GONE, so blanking sets the opposite,
        // VISIBLE; the debug panel below works the same way.
        assertUpdatesOnlyOnTheScreen(menu, () -> usb.setVisibility(View.VISIBLE), () -> usb.getVisibility() == View.GONE);
        View debug = menu.findViewById(R.id.debugInfoWidgetContent);
        assertUpdatesOnlyOnTheScreen(menu, () -> debug.setVisibility(View.VISIBLE), () -> debug.getVisibility() == View.GONE);
    }

    @Test
    public void tvClocksRestWhileTheirScreenIsOffTheScreen() {
        View player = show(R.layout.channels_player_fragment);
        new CurrentProgramInfoWidget().init(player.findViewById(R.id.channelInfoSection));
        TextView infoTime = player.findViewById(R.id.currentChannelTimeString);
        assertUpdatesOnlyOnTheScreen(player, () -> infoTime.setText(""), () -> infoTime.length() > 0);

        // The guide screen is added while the player screen stays attached, because the helper
        // removes and re-adds only the screen it is given.
        View guide = show(R.layout.fragment_epg);
        TextView guideTime = guide.findViewById(R.id.epgMainDateCaption);
        new TimeWidgetSingleString(activity, guideTime);
        assertUpdatesOnlyOnTheScreen(guide, () -> guideTime.setText(""), () -> guideTime.length() > 0);
    }

    private View show(int layout) {
        // attachToRoot is false so that the view is attached by the addView below and can be
        // detached and reattached by the helper.
        View screen = LayoutInflater.from(activity).inflate(layout, content, false);
        content.addView(screen);
        return screen;
    }

    /** Takes the screen off, blanks what the widget writes, and checks it is written again only once the screen is back. */
    private void assertUpdatesOnlyOnTheScreen(View screen, Runnable blank, BooleanSupplier updated) {
        content.removeView(screen);
        blank.run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A screen removed from the content frame is detached from the window, and a widget that
        // wrote during these 5 s would fail here.
        assertFalse("updated off the screen", updated.getAsBoolean());
        content.addView(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue("not updated on the screen", updated.getAsBoolean());
    }
}
