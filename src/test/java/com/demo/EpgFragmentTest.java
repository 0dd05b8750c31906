package com.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelleza.hims.tv.AppTest;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.StaticMemory;
import com.pelleza.hims.tv.api.ChannelInfo;

import org.junit.Test;
import org.threeten.bp.LocalDate;

/** The programme guide screen against the server stand-in. */
public class EpgFragmentTest extends AppTest {
    @Test
    public void anotherDayLoadsThatDaysGuide() {
        EpgFragment guide = openGuide();
        LocalDate tomorrow = guide.getLocalDate().plusDays(1);
        // Only server log entries after this mark count, so requests made while the guide opened
        // cannot satisfy the assertion.
        int mark = server.log.size();
        guide.requestingProgramGuideFor(tomorrow);
        // The top menu shows the selected day in LocalDate's yyyy-MM-dd form, so it can be
        // compared with tomorrow.toString().
        driver.runUntil("tomorrow's guide", 15000, () -> tomorrow.toString().equals(
                ((TextView) driver.top().findViewById(R.id.programguide_top_menu)).getText().toString()));
        // The query uses the same ISO form, for channel 1.
        assertTrue(server.logged("/channels/1/epg?date=" + tomorrow, mark));
    }

    @Test
    public void guideLeavesLoadingWithNoChannelsOrNoEpg() {
        EpgFragment guide = openGuide();
        // Replacing the shared channel list, then calling updateChannelsList, makes the guide
        // rebuild from the new list.
        StaticMemory.instance().channelsItems = new ChannelInfo.ChannelInfoArray();
        guide.updateChannelsList();
        driver.runUntil("the empty guide", 5000, () -> !loading());
        // An empty channel list must still end loading, with no rows.
        assertEquals(0, rows().getChildCount());
        // A channel the server no longer knows: its EPG request answers 404.
        ChannelInfo closed = new ChannelInfo();
        closed.id = "99";
        closed.name = "Closed Channel";
        StaticMemory.instance().channelsItems.add(closed);
        guide.updateChannelsList();
        driver.runUntil("the guide of the closed channel", 10000, () -> !loading());
        // The failed EPG request still leaves a row for the channel, and loading ends.
        assertEquals(1, rows().getChildCount());
    }

    private EpgFragment openGuide() {
        startInRoom101();
        driver.open("com.demo.DemoMainActivity");
        driver.runUntil("the programme guide", 15000, () -> driver.texts().contains("Sport Arena"));
        return visible(EpgFragment.class);
    }

    private boolean loading() {
        // The loading indicator counts only while it is VISIBLE, so both GONE and INVISIBLE count
        // as finished.
        return driver.top().findViewById(R.id.programguide_loading).getVisibility() == View.VISIBLE;
    }

    private ViewGroup rows() {
        return driver.top().findViewById(R.id.programguide_rows);
    }
}
