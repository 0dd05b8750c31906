/*
 * Runs guest journeys through the information screens end to end. Each test starts in room 101,
 * opens a screen through menu key presses, and polls with driver.runUntil until the views show the
 * server's data. Periodic refreshes are proven by advancing the main looper's clock by a minute
 * and then counting flight requests in the server log. The private helpers delay replies through
 * the admin outage endpoint, wait for a ringing wake-up call, and read the alarm's MediaPlayer
 * from its private field.
 */
package com.pelleza.hims.tv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelleza.hims.tv.AppTest;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.api.WakeUpItem;
import com.pelleza.hims.tv.screens.ActivityBrowser;
import com.pelleza.hims.tv.screens.ActivityFligths;
import com.pelleza.hims.tv.screens.ActivitySigths;
import com.pelleza.hims.tv.screens.ActivitySubscriptionNotFound;
import com.pelleza.hims.tv.screens.FragmentWakeUpSet;
import com.pelleza.hims.tv.screens.MainActivity;
import com.pelleza.hims.tv.screens.SimpleSelectItemDialog;
import com.pelleza.hims.tv.screens.WakeUpActivity;
import com.pelleza.hims.tv.widgets.CustomTimePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** Sights, flights, the hotel website and wake-up calls, opened from the main menu as a guest would. */
public class InfoJobsTest extends AppTest {

    @Test
    public void sightsShowTheChosenSight() {
        startInRoom101();
        pressSubMenuItem("Hotel Info", "Sights Nearby");
        driver.runUntilActivity(ActivitySigths.class, 10000);
        Activity sights = driver.top();
        // The first sight's title must arrive before the list, image, description and gallery are
        // checked. Its gallery has two pictures.
        driver.runUntil("the first sight", 10000, () -> textsIn(sights.findViewById(R.id.sigthTitle)).equals(List.of("Old Lighthouse")));
        assertEquals(List.of("Lighthouse", "Market", "Trail"), textsIn(sights.findViewById(R.id.sigthsListView)));
        driver.runUntil("its image", 10000, () -> ((ImageView) sights.findViewById(R.id.sigthImage)).getDrawable() != null);
        assertTrue(shadowWebView(sights, R.id.sightDescriptionWebView).getLastLoadDataWithBaseURL().data.contains("lighthouse"));
        assertEquals(2, ((RecyclerView) sights.findViewById(R.id.sightGalleryList)).getAdapter().getItemCount());
        // One RIGHT must move every part of the detail view to the next sight together: title,
        // description text and gallery size (now 1).
        driver.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(List.of("Market Square"), textsIn(sights.findViewById(R.id.sigthTitle)));
        assertTrue(shadowWebView(sights, R.id.sightDescriptionWebView).getLastLoadDataWithBaseURL().data.contains("market"));
        assertEquals(1, ((RecyclerView) sights.findViewById(R.id.sightGalleryList)).getAdapter().getItemCount());
    }

    @Test
    public void flightsShowTheChosenAirportsBoardsAndRefresh() {
        startInRoom101();
        pressSubMenuItem("Hotel Info", "Flights");
        driver.runUntilActivity(ActivityFligths.class, 10000);
        Activity flights = driver.top();
        // The departure board must not mix in arrivals: LV 210 appears only under arrivals.
        driver.runUntil("the boards", 10000, () -> textsIn(flights.findViewById(R.id.departuresListView)).contains("LV 211"));
        assertTrue(textsIn(flights.findViewById(R.id.arrivalsListView)).contains("LV 210"));
        assertFalse(textsIn(flights.findViewById(R.id.departuresListView)).contains("LV 210"));
        // OK opens the airport picker. DOWN then OK chooses the second airport, whose boards and
        // name must replace the first one's.
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        driver.runUntil("the airports", 5000, () -> driver.topDialog() instanceof SimpleSelectItemDialog);
        driver.key(KeyEvent.KEYCODE_DPAD_DOWN);
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        driver.runUntil("the other airport's boards", 10000, () -> textsIn(flights.findViewById(R.id.departuresListView)).contains("RG 13"));
        assertEquals(List.of("Northfield Regional"), textsIn(flights.findViewById(R.id.airportNameTextView)));
        assertTrue(textsIn(flights.findViewById(R.id.arrivalsListView)).contains("RG 12"));
        // The refresh after a minute must ask again for the chosen airport (NFR), not for the one
        // shown first.
        int calls = flightCalls("NFR");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        driver.runUntil("the refresh", 5000, () -> flightCalls("NFR") > calls);
    }

    @Test
    public void browserOpensTheMenuItemsUrlAndGoesBackAndForward() {
        startInRoom101();
        pressSubMenuItem("Hotel Info", "Hotel Website");
        driver.runUntilActivity(ActivityBrowser.class, 10000);
        Activity browser = driver.top();
        WebView web = browser.findViewById(R.id.browserWebview);
        // The start page is the server's /web/index.html. A second page is used to test the
        // history buttons.
        String home = server.url + "/web/index.html", other = server.url + "/web/other.html";
        assertEquals(home, web.getUrl());
        // The WebView's part, left out by Robolectric: the page loads and goes into the history,
        // and the guest follows a link on it.
        ShadowWebView webView = shadowOf(web);
        webView.getWebViewClient().onPageFinished(web, home);
        webView.performSuccessfulPageLoadClientCallbacks();
        webView.pushEntryToHistory(home);
        webView.getWebViewClient().shouldOverrideUrlLoading(web, other);
        webView.pushEntryToHistory(other);
        // Lets the app handle the callbacks above before any keys are pressed.
        driver.run(300);
        // Going by the asserts, two LEFTs reach the control that goes back, so OK returns to home.
        driver.key(KeyEvent.KEYCODE_DPAD_LEFT);
        driver.key(KeyEvent.KEYCODE_DPAD_LEFT);
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(home, web.getUrl());
        // One RIGHT along, OK goes forward to the other page again. The next control reloads the
        // start page, and no dialog may be left open.
        driver.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(other, web.getUrl());
        driver.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        driver.run(300);
        assertEquals(home, webView.getLastLoadedUrl());
        assertEquals(null, driver.topDialog());
    }

    @Test
    public void wakeUpCallRingsSnoozesAndIsRemoved() {
        startInRoom101();
        pressSubMenuItem("My Stay", "Wake-up Call");
        driver.runUntil("the wake-up calls", 5000, () -> visible(FragmentWakeUpSet.class) != null);
        // OK on the wake-up screen opens the time picker. Three RIGHTs then OK set a time, and
        // exactly one call must be stored in the preferences.
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        driver.runUntil("the time picker", 5000, () -> driver.topDialog() instanceof CustomTimePickerDialog);
        for (int i = 0; i < 3; i++)
            driver.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        List<WakeUpItem> alarms = PrefUtils.loadWakeUpItemsIfNeed(driver.top());
        assertEquals(1, alarms.size());
        long time = alarms.get(0).originalTimeInMilisec;
        // The list shows the call as HH:mm of its original time.
        assertTrue(textsIn(driver.top().findViewById(R.id.wakeUpListView)).contains(new java.text.SimpleDateFormat("HH:mm").format(time)));
        // The picked minute has begun: the call rings within the checker's 10 s.
        WakeUpActivity alarm = ringing(time);
        // OK on the ringing screen snoozes. The app returns to the main screen, the sound stops,
        // and the call's next showing is 600 000 ms (ten minutes) after its original time. The
        // assert reads the same list object loaded above, so it relies on those items being
        // updated in place.
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        driver.runUntilActivity(MainActivity.class, 3000);
        assertFalse(player(alarm).isPlaying());
        assertEquals(time + 600_000, alarms.get(0).timeToShow);
        // Ten minutes later.
        alarms.get(0).shiftBy(-600_000);
        alarm = ringing(time);
        // RIGHT then OK takes the other button on the ringing screen, which dismisses the call and
        // stops the sound.
        driver.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        driver.runUntilActivity(MainActivity.class, 3000);
        assertFalse(player(alarm).isPlaying());
        // Back on the list, UP then OK removes the call. Both the stored list and the shown list
        // must end up empty.
        driver.key(KeyEvent.KEYCODE_DPAD_UP);
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(PrefUtils.loadWakeUpItemsIfNeed(driver.top()).isEmpty());
        assertTrue(textsIn(driver.top().findViewById(R.id.wakeUpListView)).isEmpty());
    }

    @Test
    public void flightsAirportButtonWaitsForTheBoardsAndTheRefreshGoesOnAfterTheGuestComesBack() throws Exception {
        startInRoom101();
        // Replies are held first, so the screen opens with no boards yet.
        holdReplies();
        Activity flights = driver.open(ActivityFligths.class.getName());
        // Pressed before the first reply: there is no airport to choose yet.
        flights.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        flights.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        // The early OK must not stop the boards from loading once the reply comes.
        driver.runUntil("the boards", 10000, () -> textsIn(flights.findViewById(R.id.departuresListView)).contains("LV 211"));
        // Another screen is put on top and closed again. The refresh that follows proves the
        // paused screen's timer went on after the guest came back.
        flights.startActivity(new Intent(flights, ActivitySubscriptionNotFound.class));
        driver.runUntilActivity(ActivitySubscriptionNotFound.class, 5000);
        driver.top().finish();
        driver.runUntil("the flights again", 5000, () -> driver.top() == flights);
        // With an empty airport, flightCalls counts flight requests for any airport.
        int calls = flightCalls("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        driver.runUntil("the refresh", 5000, () -> flightCalls("") > calls);
    }

    @Test
    public void flightsClosedBeforeTheirReplyAskNoMore() throws Exception {
        startInRoom101();
        int calls = flightCalls("");
        holdReplies();
        // The screen is built and torn down while its first request is still held.
        ActivityController<ActivityFligths> flights = Robolectric.buildActivity(ActivityFligths.class).setup();
        flights.get().finish();
        flights.pause().stop().destroy();
        // The held request still reaches the server once. After more than a minute of looper time,
        // no second request may follow from the destroyed screen.
        driver.runUntil("the request", 10000, () -> flightCalls("") == calls + 1);
        driver.run(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        driver.run(3000);
        assertEquals(calls + 1, flightCalls(""));
    }

    /** A short network loss: the app's requests get through about two seconds later. */
    private void holdReplies() throws Exception {
        server.admin("/admin/outage", "{\"seconds\": 2}");
        // Runs the app briefly after the admin call before the caller goes on.
        driver.run(300);
    }

    /** Waits for the wake-up screen of this call and its clock sound. */
    private WakeUpActivity ringing(long time) {
        // The 12 s wait covers the checker's 10 s cycle.
        driver.runUntilActivity(WakeUpActivity.class, 12000);
        WakeUpActivity alarm = (WakeUpActivity) driver.top();
        // The ringing screen must belong to this call: its intent carries the call's original time
        // as the item id.
        assertEquals(time, alarm.getIntent().getLongExtra(WakeUpActivity.ARG_TIME_AS_ITEM_ID, 0));
        driver.runUntil("the clock sound", 4000, () -> player(alarm) != null && player(alarm).isPlaying());
        // The sound must come from the clock resource.
        assertEquals(R.raw.clock, ((ShadowMediaPlayer) shadowOf(player(alarm))).getSourceResId());
        return alarm;
    }

    private static MediaPlayer player(WakeUpActivity alarm) {
        // Read by reflection from the activity's private mPlayer field. It can be null until the
        // activity sets it, which is why ringing checks for null while it waits.
        return ReflectionHelpers.getField(alarm, "mPlayer");
    }

    private int flightCalls(String airport) {
        // Counts request lines in the server log. Because the airport is matched with contains, ""
        // matches every flight request.
        return (int) server.log.stream().filter(line -> line.contains("GET /api/device/v5/flights?airport=" + airport)).count();
    }

    private static ShadowWebView shadowWebView(Activity activity, int id) {
        return shadowOf((WebView) activity.findViewById(id));
    }
}
