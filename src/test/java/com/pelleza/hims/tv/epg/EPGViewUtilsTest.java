/*
 * Tests the guide's static helpers under Robolectric. Channels are built from pairs of
 * second-based bounds, normalised as a group, and read back as compact "from-to" hour spans. The
 * same helpers are checked for turning durations into pixel widths against the hour_width
 * dimension, including the row views the mini guide lays out.
 */
package com.pelleza.hims.tv.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.api.EpgItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EPGViewUtilsTest {
    private static final long HOUR = 3600;

    /**
     * Reads the arguments as from,to pairs in seconds, so the count must be even. Titles are "p0",
     * "p2", … so every real programme has a non-empty title, which spans() uses to tell it apart
     * from a filler.
     */
    private static EPGChannel channel(long... fromTo) {
        EpgItem.EpgItemsArray items = new EpgItem.EpgItemsArray();
        for (int i = 0; i < fromTo.length; i += 2) {
            EpgItem item = new EpgItem();
            item.fromAt = fromTo[i];
            item.toAt = fromTo[i + 1];
            item.title = "p" + i;
            items.add(item);
        }
        return new EPGChannel(null, items);
    }

    /**
     * Prints each programme as whole hours, e.g. 10*3600 to 11*3600 gives "10-11". A programme
     * with an empty title is a filler and is tagged "(gap)". The trailing space is trimmed, so a
     * channel with no programmes gives "".
     */
    private static String spans(EPGChannel channel) {
        StringBuilder out = new StringBuilder();
        for (EPGProgram program : channel.getPrograms())
            out.append(program.epgItem.fromAt / HOUR).append('-').append(program.epgItem.toAt / HOUR).append(program.getTitle().isEmpty() ? "(gap) " : " ");
        return out.toString().trim();
    }

    @Test
    public void normalisingStartsEveryRowAtTheEarliestProgrammeAndFillsGaps() {
        // The first channel is out of order (12-13 before 10-11) and has a free hour between. Its
        // expected result is sorted, with an 11-12 filler in the free hour. The second channel
        // starts at 11, yet must gain a 10-11 filler because 10 is the earliest start of all rows.
        // The empty channel must stay empty.
        EPGChannel first = channel(12 * HOUR, 13 * HOUR, 10 * HOUR, 11 * HOUR);
        EPGChannel second = channel(11 * HOUR, 12 * HOUR);
        EPGChannel empty = channel();
        EPGViewUtils.normolizeEpgList(new ArrayList<>(Arrays.asList(first, second, empty)));

        assertEquals("10-11 11-12(gap) 12-13", spans(first));
        assertEquals("10-11(gap) 11-12", spans(second));
        assertEquals("", spans(empty));
        // The leading filler of the second row must not be marked for notification.
        assertFalse(second.getPrograms().get(0).epgItem.nofiable);
    }

    @Test
    public void minutesBecomeWidthsOfTheGuide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        float hourWidth = activity.getResources().getDimension(R.dimen.hour_width);
        EPGProgram ninetyMinutes = channel(0, 90 * 60).getPrograms().get(0);

        // 90 minutes must give a factor of 1.5 hours. Half an hour gives half the width, truncated
        // to int. 120 elapsed minutes give two hour widths.
        assertEquals(1.5f * hourWidth, EPGViewUtils.getReducingFactor(ninetyMinutes.getDurationMin()) * hourWidth, 0.01f);
        assertEquals((int) (hourWidth / 2), EPGViewUtils.getPositionInPixelForTimeInMin(activity, 30));

        FrameLayout elapsed = new FrameLayout(activity);
        elapsed.setLayoutParams(new FrameLayout.LayoutParams(0, 10));
        EPGViewUtils.setTimeElapsedWidth(activity, elapsed, 120);
        assertEquals((int) (2 * hourWidth), elapsed.getLayoutParams().width);

        // The mini guide keeps a gap between programmes as a margin.
        LinearLayout rows = new LinearLayout(activity);
        // Programmes 0-1 h and 2-3 h: the first view is one hour wide, and the second carries the
        // free 1-2 h as a one-hour left margin.
        EPGViewUtils.addProgramsToEPG(rows, activity, new ArrayList<>(Arrays.asList(channel(0, HOUR, 2 * HOUR, 3 * HOUR))));
        LinearLayout row = (LinearLayout) rows.getChildAt(0);
        assertEquals((int) hourWidth, row.getChildAt(0).getLayoutParams().width);
        assertEquals((int) hourWidth, ((LinearLayout.LayoutParams) row.getChildAt(1).getLayoutParams()).leftMargin);
    }
}
