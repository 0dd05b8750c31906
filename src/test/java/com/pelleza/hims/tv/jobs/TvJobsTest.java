/*
 * Runs the app's live TV screens by key presses through the driver and checks what the screens
 * show and which requests reach the test server's log. Most tests start with openTv, which logs
 * into room 101, picks the TV menu item and waits until channel 1 plays; openGuide builds on it to
 * open the programme guide. Before each wait, a test takes the server log's size as a mark, and
 * awaitLog or awaitPlaying then poll for a request logged after that mark, so a request from an
 * earlier step cannot satisfy the wait. The @Before step clears static PIN and reminder state,
 * which would otherwise carry from one test into the next.
 */
package com.pelleza.hims.tv.jobs;

import static android.view.KeyEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvetor.LP;
import com.demo.EpgFragment;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.pelleza.hims.tv.AppDecisionConfig;
import com.pelleza.hims.tv.AppTest;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.StaticMemory;
import com.pelleza.hims.tv.adapters.EPGItemsListAdapter;
import com.pelleza.hims.tv.api.EpgItem;
import com.pelleza.hims.tv.api.LayoutsInfo;
import com.pelleza.hims.tv.api.NetworkService;
import com.pelleza.hims.tv.api.RemoteMapInfo;
import com.pelleza.hims.tv.epg.EPGProgram;
import com.pelleza.hims.tv.screens.ActivityChannelsCatalog;
import com.pelleza.hims.tv.screens.FragmentChannelPlayer;
import com.pelleza.hims.tv.screens.FragmentEPG;
import com.pelleza.hims.tv.screens.FragmentLanguages;
import com.pelleza.hims.tv.widgets.CatchupTimePickerDialog;
import com.pelleza.hims.tv.widgets.PinAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The live TV jobs, from the main menu's TV item, against the server stand-in. */
public class TvJobsTest extends AppTest {
    /**
     * Context for the PrefUtils reminder calls and for reading the server address in epg().
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The app keeps the PIN's grace time and the reminders in static fields. */
    @Before
    public void forgetPinAndReminders() {
        // With a last-PIN time of 0, every test that reaches a PIN channel is asked for the PIN
        // again, whatever an earlier test entered.
        ReflectionHelpers.setStaticField(PinAlertDialog.class, "lastPinEnterdDate", 0L);
        ReflectionHelpers.setStaticField(PrefUtils.class, "programs", null);
    }

    @Test
    public void catalogPlaysTheChosenGenresChannelAndAPinChannelOnlyWithThePin() {
        // Genres come from the menu key. Left moves into the genre list, and two downs go from
        // "All channels" past News to Movies, whose list then holds only channels 2 and 5.
        openTv();
        driver.key(KEYCODE_MENU);
        assertTrue(driver.texts().containsAll(Arrays.asList("All channels", "News", "Movies", "Kids", "Sport", "Late Night")));
        driver.key(KEYCODE_DPAD_LEFT);
        driver.key(KEYCODE_DPAD_DOWN);
        driver.key(KEYCODE_DPAD_DOWN);
        View catalog = driver.top().findViewById(R.id.categoryLayoutContainer);
        assertEquals(Arrays.asList("2 - Cinema One", "5 - Night Cinema"), textsIn(catalog.findViewById(R.id.channelsListView)));
        // The mark is taken before the channel is chosen, so only the stream request that this
        // choice causes can end awaitPlaying.
        int mark = server.log.size();
        driver.key(KEYCODE_DPAD_RIGHT);
        driver.key(KEYCODE_DPAD_CENTER);
        awaitPlaying(mark, 2, "Cinema One");

        // Menu, right and center pick the second channel of the Movies list, 5, which asks for the
        // PIN.
        driver.key(KEYCODE_MENU);
        driver.key(KEYCODE_DPAD_RIGHT);
        driver.key(KEYCODE_DPAD_CENTER);
        assertTrue(driver.topDialog() instanceof PinAlertDialog);
        enterPin("1111");
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.topDialog() instanceof PinAlertDialog);
        // After the wrong PIN, the dialog stays and the player keeps the channel it had.
        assertEquals("Cinema One", playing());
        // Four deletes clear the four wrong digits before the right PIN is typed.
        for (int i = 0; i < 4; i++)
            driver.key(KEYCODE_DEL);
        mark = server.log.size();
        enterPin("1234");
        awaitPlaying(mark, 5, "Night Cinema");

        // A stream the stand-in does not have: the player says so.
        StaticMemory.instance().findChannelByNum(3).streams.set(0, server.url + "/media/missing.ts");
        driver.key(KEYCODE_3);
        driver.key(KEYCODE_DPAD_CENTER);
        driver.runUntil("no signal", 15000, () -> driver.texts().contains("No signal"));
    }

    @Test
    public void zappingWithChannelKeysDpadStripAndNumbersShowsTheProgrammes() throws IOException {
        openTv();
        // Channel up from 1 goes to 2 and down returns. The d-pad up and down keys are then
        // checked to zap the same way.
        zap(KEYCODE_CHANNEL_UP, 2, "Cinema One");
        zap(KEYCODE_CHANNEL_DOWN, 1, "Lakeview Info");
        zap(KEYCODE_DPAD_UP, 2, "Cinema One");
        zap(KEYCODE_DPAD_DOWN, 1, "Lakeview Info");
        // Only once the channel banner has hidden is right checked to show the channel strip.
        driver.runUntil("the channel info to hide", 5000, () -> !driver.top().findViewById(R.id.channelInfoSection).isShown());
        driver.key(KEYCODE_DPAD_RIGHT);
        assertEquals(View.VISIBLE, driver.top().findViewById(R.id.channelsLayout).getVisibility());
        // From channel 1, two more rights move along the strip to channel 3, which center then
        // tunes.
        driver.key(KEYCODE_DPAD_RIGHT);
        driver.key(KEYCODE_DPAD_RIGHT);
        zap(KEYCODE_DPAD_CENTER, 3, "Kids Harbour");
        driver.key(KEYCODE_4);
        zap(KEYCODE_DPAD_CENTER, 4, "Sport Arena");
        zap(KEYCODE_3, 3, "Kids Harbour");

        // Center shows the programme info. The loop finds the programme whose [fromAt, toAt) in
        // seconds holds now, so the day's list must cover the present moment.
        driver.key(KEYCODE_DPAD_CENTER);
        EpgItem.EpgItemsArray epg = epg("3", System.currentTimeMillis());
        long now = System.currentTimeMillis() / 1000;
        int current = 0;
        while (!(epg.get(current).fromAt <= now && now < epg.get(current).toAt))
            current++;
        List<String> texts = driver.texts();
        assertTrue(texts.toString(), texts.contains(epg.get(current).title));
        // When the current programme is the day's last, the next-programme slot is expected to
        // read "...".
        assertTrue(texts.toString(), texts.contains(current + 1 < epg.size() ? epg.get(current + 1).title : "..."));

        // Down from the first channel wraps to the last one, which asks for the PIN.
        zap(KEYCODE_DPAD_DOWN, 2, "Cinema One");
        zap(KEYCODE_DPAD_DOWN, 1, "Lakeview Info");
        driver.key(KEYCODE_DPAD_DOWN);
        // describe() gives the screen's state as the failure message.
        assertTrue(driver.describe(), driver.topDialog() instanceof PinAlertDialog);
    }

    @Test
    public void infoAndGuideKeysOfTheServersRemoteMapShowTheProgrammeInfoAndTheGuide() {
        openTv();
        // Waiting for the banner to hide first means its showing again can only come from the INFO
        // key.
        driver.runUntil("the channel info to hide", 5000, () -> !driver.top().findViewById(R.id.channelInfoSection).isShown());
        driver.key(KEYCODE_INFO);
        assertTrue(driver.top().findViewById(R.id.channelInfoSection).isShown());
        driver.key(KEYCODE_GUIDE);
        assertTrue(driver.top().findViewById(R.id.containerEpg).isShown());
    }

    @Test
    public void audioButtonListsTheStreamsLanguagesAndSelectsTheChosenOne() {
        openTv();
        // The audio button only appears after the stream has started, hence the 15 s wait. The
        // keys after it move from the player's controls to that button.
        driver.runUntil("the audio button", 15000, () -> driver.top().findViewById(R.id.languagesButton).getVisibility() == View.VISIBLE);
        driver.key(KEYCODE_DPAD_CENTER);
        driver.key(KEYCODE_DPAD_RIGHT);
        driver.key(KEYCODE_DPAD_RIGHT);
        driver.key(KEYCODE_DPAD_CENTER);
        FragmentLanguages languages = visible(FragmentLanguages.class);
        assertNotNull(driver.describe(), languages);
        // The language list must sit in the screen's R.id.container, not elsewhere.
        assertEquals(R.id.container, ((View) languages.getView().getParent()).getId());
        assertEquals(Arrays.asList("English", "Deutsch"), textsIn(languages.getView().findViewById(R.id.languageMenuListView)));
        // Down and center pick the second language, Deutsch. The player's track selector, read by
        // reflection, must then prefer "de".
        driver.key(KEYCODE_DPAD_DOWN);
        driver.key(KEYCODE_DPAD_CENTER);
        driver.run(500);
        assertEquals(null, visible(FragmentLanguages.class));
        Object player = ReflectionHelpers.getField(visible(FragmentChannelPlayer.class), "managerPlayer");
        DefaultTrackSelector selector = ReflectionHelpers.getField(player, "trackSelector");
        assertEquals(Collections.singletonList("de"), selector.getParameters().preferredAudioLanguages);
    }

    @Test
    public void guideShowsTheChosenDaysProgrammesAndTogglesAReminder() throws IOException {
        openGuide();
        // The guide lists channels 1, 2, 3 and 5, one programme row each, and each row must show
        // some text.
        assertEquals(Arrays.asList("1 - Lakeview Info", "2 - Cinema One", "3 - Kids Harbour", "5 - Night Cinema"),
                textsIn(driver.top().findViewById(R.id.epgChannelListView)));
        ViewGroup rows = driver.top().findViewById(R.id.programsVerticalLayout);
        for (int row = 0; row < 4; row++)
            assertFalse("row " + row, textsIn(rows.getChildAt(row)).isEmpty());

        // Tomorrow, in the date strip
        String tomorrow = LP.dfDate().format(System.currentTimeMillis() + 86400000L);
        int mark = server.log.size();
        // Up moves into the date strip, right moves to the next day, and center loads that day. A
        // request must follow for each of the four listed channels.
        driver.key(KEYCODE_DPAD_UP);
        driver.key(KEYCODE_DPAD_RIGHT);
        driver.key(KEYCODE_DPAD_CENTER);
        for (String channel : new String[]{"1", "2", "3", "5"})
            awaitLog(mark, "/channels/" + channel + "/epg?date=" + tomorrow);
        // Waits until no dialog covers the guide, then lets the new rows settle before right moves
        // focus into channel 1's programmes.
        driver.runUntil("the guide", 5000, () -> driver.topDialog() == null);
        driver.run(300);
        driver.key(KEYCODE_DPAD_RIGHT);
        String title = ((TextView) driver.top().findViewById(R.id.programCaption)).getText().toString();
        // The focused programme: a title can stand twice in a day (a night programme at either end).
        EPGItemsListAdapter row = (EPGItemsListAdapter) ((RecyclerView) driver.top().getWindow().getDecorView().findFocus()).getAdapter();
        EPGProgram program = row.items.get(row.getFocusedItem());
        assertEquals(title, program.getTitle());
        assertTrue(epg("1", System.currentTimeMillis() + 86400000L).contains(program.epgItem));
        // fromAt and toAt are in seconds, so now is divided by 1000. The programme must end after
        // now for a reminder to be set.
        assertTrue(program.epgItem.toAt > System.currentTimeMillis() / 1000);
        driver.key(KEYCODE_DPAD_CENTER);
        assertTrue(PrefUtils.isEpgItemHaveNatification(app, "1", program));
        // The bell is on the programme's own view: brought into view where the row's scroll stops short of it.
        ((RecyclerView) driver.top().getWindow().getDecorView().findFocus()).scrollToPosition(row.getFocusedItem());
        driver.run(300);
        assertTrue(bellShown(rows));
        driver.key(KEYCODE_DPAD_CENTER);
        assertFalse(PrefUtils.isEpgItemHaveNatification(app, "1", program));
        assertFalse(bellShown(rows));
    }

    @Test
    public void reminderAtTheProgrammesStartOpensItsChannel() throws IOException {
        startInRoom101();
        long now = System.currentTimeMillis() / 1000;
        for (EpgItem item : epg("3", System.currentTimeMillis()))
            if (item.fromAt < now && now < item.toAt)
                PrefUtils.addEpgItemNatification(app, "3", new EPGProgram(item));
        driver.runUntil("the reminder", 15000, () -> driver.topDialog() != null);
        assertTrue(driver.texts().toString(), driver.texts().stream().anyMatch(text -> text.contains("has started")));
        int mark = server.log.size();
        // Yes on the reminder opens the channel catalog and must tune channel 3.
        pressDialogButton("Yes");
        driver.runUntilActivity(ActivityChannelsCatalog.class, 15000);
        awaitPlaying(mark, 3, "Kids Harbour");
    }

    @Test
    public void catchUpFromTheGuideThenLiveAgain() {
        openGuide();
        driver.run(300);
        int mark = server.log.size();
        // Left moves focus to an earlier programme of channel 1. Center then asks the server for
        // its catch-up start and plays the stream with a catchup parameter.
        driver.key(KEYCODE_DPAD_LEFT);
        driver.key(KEYCODE_DPAD_CENTER);
        awaitLog(mark, "/channels/1/catchup?timestart=");
        awaitLog(mark, "sample.ts?ch=1&catchup=");
        assertEquals(View.GONE, driver.top().findViewById(R.id.containerEpg).getVisibility());
        assertEquals(View.VISIBLE, driver.top().findViewById(R.id.catchUpIndicatorView).getVisibility());

        // Center over the catch-up stream opens controls whose focused entry is "Live".
        driver.key(KEYCODE_DPAD_CENTER);
        assertEquals("Live", focusedText());
        mark = server.log.size();
        driver.key(KEYCODE_DPAD_CENTER);
        // The trailing space marks the end of the logged URL, so "sample.ts?ch=1&catchup=..." does
        // not match and only the plain live stream counts.
        awaitLog(mark, "sample.ts?ch=1 ");
        assertEquals(View.GONE, driver.top().findViewById(R.id.catchUpIndicatorView).getVisibility());
    }

    @Test
    public void catchUpFromTheMiniGuidesDatePicker() {
        openTv();
        driver.key(KEYCODE_3);
        // 3 then center tunes channel 3. Two more centers bring up the controls with Live focused,
        // and down plus five rights reach the date picker entry.
        zap(KEYCODE_DPAD_CENTER, 3, "Kids Harbour");
        driver.key(KEYCODE_DPAD_CENTER);
        driver.key(KEYCODE_DPAD_CENTER);
        assertEquals("Live", focusedText());
        driver.key(KEYCODE_DPAD_DOWN);
        for (int i = 0; i < 5; i++)
            driver.key(KEYCODE_DPAD_RIGHT);
        driver.key(KEYCODE_DPAD_CENTER);
        assertTrue(driver.describe(), driver.topDialog() instanceof CatchupTimePickerDialog);
        NumberPicker days = driver.topDialog().findViewById(R.id.dayPicker);
        // The day picker offers seven days, with today last at index 6, so it reaches back six
        // days.
        assertEquals(7, days.getDisplayedValues().length);
        assertEquals(LP.dfDayMonth().format(System.currentTimeMillis()), days.getDisplayedValues()[6]);
        long yesterday = System.currentTimeMillis() - 86400000L;
        int mark = server.log.size();
        for (int key : new int[]{KEYCODE_DPAD_UP, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER}) {
            driver.key(key);
            // The TV draws the frames of the pickers' scrolling.
            View decor = driver.topDialog() == null ? null : driver.topDialog().getWindow().getDecorView();
            if (decor != null)
                decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        awaitLog(mark, "/channels/3/epg?date=" + LP.dfDate().format(yesterday));
        awaitLog(mark, "sample.ts?ch=3&catchup=");
        // Joins the log lines since the mark and takes the number after timestart.
        Matcher timestart = Pattern.compile("/channels/3/catchup\\?timestart=(\\d+)").matcher(String.join("\n", server.logSince(mark)));
        assertTrue(timestart.find());
        // The picker starts at the time the player opened, on the chosen day.
        assertTrue(timestart.group(1), Math.abs(yesterday / 1000 - Long.parseLong(timestart.group(1))) < 300);
    }

    @Test
    public void programGuideScreenShowsTheChannelsProgrammes() throws IOException {
        startInRoom101();
        // Opens the guide screen by class name and waits until the channel names have loaded.
        driver.open("com.demo.DemoMainActivity");
        driver.runUntil("the programme guide", 15000, () -> driver.texts().contains("Sport Arena"));
        EpgItem first = epg("1", System.currentTimeMillis()).get(0);
        List<String> texts = driver.texts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Lakeview Info", "Cinema One", "Kids Harbour", "Night Cinema")));
        // Each programme line is the start time from LP.dfTime, two spaces, then the title. fromAt
        // is in seconds, so it is multiplied by 1000.
        assertTrue(texts.toString(), texts.contains(LP.dfTime().format(first.fromAt * 1000) + "  " + first.title));
        assertEquals(first.title, ((TextView) driver.top().findViewById(R.id.programguide_detail_title)).getText().toString());
        driver.key(KEYCODE_DPAD_CENTER);
        // The toast depends on whether channel 1's first programme of the day is running now.
        boolean running = first.fromAt * 1000 <= System.currentTimeMillis() && System.currentTimeMillis() < first.toAt * 1000;
        assertEquals(running ? "Open live player" : "Open detail page", ShadowToast.getTextOfLatestToast());
        assertNotNull(visible(EpgFragment.class));
    }

    @Test
    public void catalogOpensWhileTheLayoutsAreNotLoaded() {
        // The test passes if the catalog's setup does not throw while layoutsInfo is null.
        startInRoom101();
        StaticMemory memory = StaticMemory.instance();
        LayoutsInfo layouts = memory.layoutsInfo;
        memory.layoutsInfo = null;
        try {
            Robolectric.buildActivity(ActivityChannelsCatalog.class).setup();
        } finally {
            // StaticMemory.instance() is shared, so the layouts are put back even when setup
            // throws.
            memory.layoutsInfo = layouts;
        }
    }

    @Test
    public void catalogTakesKeysBeforeItsChannelsArrive() throws Exception {
        startInRoom101();
        int mark = server.log.size();
        // A short network loss holds the genres and channels back.
        server.admin("/admin/outage", "{\"seconds\": 2}");
        driver.run(300);
        // Built directly and fed events with dispatchKeyEvent, so no looper run happens between
        // the keys.
        ActivityChannelsCatalog catalog = Robolectric.buildActivity(ActivityChannelsCatalog.class).setup().get();
        // The menu key, a long press of next, and the hide timer that every key release starts.
        catalog.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_MENU));
        catalog.dispatchKeyEvent(new KeyEvent(ACTION_UP, KEYCODE_MENU));
        assertEquals(View.VISIBLE, catalog.findViewById(R.id.categoryLayoutContainer).getVisibility());
        long time = SystemClock.uptimeMillis();
        catalog.dispatchKeyEvent(new KeyEvent(time, time, ACTION_DOWN, KEYCODE_MEDIA_NEXT, 0));
        // A second down event for the same key, 600 ms later, with repeat count 1 and
        // FLAG_LONG_PRESS, as a held key sends.
        catalog.dispatchKeyEvent(new KeyEvent(time, time + 600, ACTION_DOWN, KEYCODE_MEDIA_NEXT, 1, 0, 0, 0, FLAG_LONG_PRESS));
        catalog.dispatchKeyEvent(new KeyEvent(ACTION_UP, KEYCODE_MEDIA_NEXT));
        // Idling the main looper for hideUIDelay ms must hide the genre panel again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppDecisionConfig.hideUIDelay));
        assertEquals(View.GONE, catalog.findViewById(R.id.categoryLayoutContainer).getVisibility());
        // Once the outage ends, the genres are still requested.
        awaitLog(mark, "GET /api/device/v5/channels/genres ");
    }

    @Test
    public void playerPlaysOnWhenTheCatalogIsRecreated() {
        openTv();
        int mark = server.log.size();
        // A configuration change: Android makes the player and guide screens anew.
        driver.top().recreate();
        awaitPlaying(mark, 1, "Lakeview Info");
    }

    @Test
    public void remoteKeyForASubMenuDoesNothingOverTheChannels() {
        openTv();
        // As if the hotel's key map (hotel.json) gave the bookmark key a sub-menu.
        StaticMemory.instance().customRemoteMap.add(new RemoteMapInfo.MapItem(KEYCODE_BOOKMARK, "SUBMENU", "m-hotel"));
        driver.key(KEYCODE_BOOKMARK);
        // The catalog must stay on top and keep channel 1.
        assertTrue(driver.top() instanceof ActivityChannelsCatalog);
        assertEquals("Lakeview Info", playing());
    }

    // ------------------------------------------------------------------------------------------

    private void openTv() {
        startInRoom101();
        int mark = server.log.size();
        // Channel 1 is the channel the catalog opens with.
        pressMenuItem("TV");
        driver.runUntilActivity(ActivityChannelsCatalog.class, 15000);
        awaitPlaying(mark, 1, "Lakeview Info");
    }

    private void openGuide() {
        openTv();
        // From the player, center, right and center open the full guide.
        driver.key(KEYCODE_DPAD_CENTER);
        driver.key(KEYCODE_DPAD_RIGHT);
        driver.key(KEYCODE_DPAD_CENTER);
        // The guide counts as ready once it is visible, no dialog is on top, and it has one row
        // per listed channel (four). After another 1.5 s, no dialog may have come back.
        driver.runUntil("the guide", 15000, () -> visible(FragmentEPG.class) != null && driver.topDialog() == null
                && ((ViewGroup) driver.top().findViewById(R.id.programsVerticalLayout)).getChildCount() == 4);
        driver.run(1500);
        assertEquals(null, driver.topDialog());
    }

    /** Presses the key and waits for the player to open that channel's stream. */
    private void zap(int key, int number, String name) {
        int mark = server.log.size();
        driver.key(key);
        awaitPlaying(mark, number, name);
    }

    /**
     * Both the stream request and the shown title must change. The space after the number keeps
     * channel 1 from matching "ch=10" or "ch=1&catchup".
     */
    private void awaitPlaying(int mark, int number, String name) {
        awaitLog(mark, "sample.ts?ch=" + number + " ");
        driver.runUntil(name, 5000, () -> name.equals(playing()));
    }

    private String playing() {
        // The title the player shows for its current channel.
        return ((TextView) driver.top().findViewById(R.id.currentChannelTitle)).getText().toString();
    }

    private void awaitLog(int mark, String part) {
        // Polls for up to 15 s for a log entry after the mark that contains part.
        driver.runUntil("the server to log " + part, 15000, () -> server.logged(part, mark));
    }

    /** The channel's programmes for the day of this time, as the app asks the server for them. */
    private EpgItem.EpgItemsArray epg(String channel, long time) throws IOException {
        // Runs the app's own Retrofit call synchronously and returns its parsed body. The date is
        // formatted exactly as the app sends it.
        return NetworkService.getInstance(PrefUtils.getIpAddress(app)).getHimsJSONApi()
                .getChannelEpg(channel, LP.dfDate().format(time)).execute().body();
    }

    /**
     * Depth-first search for any shown view with the bell id under view, so a bell in any row or
     * programme counts.
     */
    private static boolean bellShown(View view) {
        if (view.getId() == R.id.notificationBellImageView && view.isShown())
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (bellShown(((ViewGroup) view).getChildAt(i)))
                    return true;
        return false;
    }
}
