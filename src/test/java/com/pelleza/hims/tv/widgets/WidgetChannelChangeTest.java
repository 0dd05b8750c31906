/*
 * Gives WidgetChannelChange a container that holds the numChanelChangeLayoutTextView text and a
 * callback that records the chosen numbers. Eleven presses of 9 must close the entry after 5 s
 * with nothing chosen. A single 4 afterwards must show "4" alone, and after another 5 s it must be
 * chosen and the container hidden.
 */
package com.pelleza.hims.tv.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelleza.hims.tv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetChannelChangeTest {

    @Test
    public void aNumberTooLongForAChannelClosesAtTheTimeoutAndTheNextEntryStartsAfresh() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(activity);
        TextView number = new TextView(activity);
        // The widget looks the text view up by this id inside the container, so the id must be set
        // before the widget is built.
        number.setId(R.id.numChanelChangeLayoutTextView);
        container.addView(number);
        List<Integer> selected = new ArrayList<>();
        WidgetChannelChange widget = new WidgetChannelChange(activity, container, selected::add);

        // Eleven nines make 99 999 999 999, far above int's maximum of 2 147 483 647, and the test
        // expects that entry to reach the callback never.
        for (int i = 0; i < 11; i++)
            widget.onKeyUp(KeyEvent.KEYCODE_9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(Collections.emptyList(), selected);

        widget.onKeyUp(KeyEvent.KEYCODE_4);
        // The text shows "4" alone, so the new entry starts empty rather than appending to the
        // nines.
        assertEquals("4", number.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // 5 s covers the entry timeout, after which the single digit is passed on as channel 4.
        assertEquals(Collections.singletonList(4), selected);
        assertEquals(View.GONE, container.getVisibility());
    }
}
