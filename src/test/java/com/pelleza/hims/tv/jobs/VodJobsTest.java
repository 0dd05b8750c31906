/*
 * Runs the video-on-demand catalogue, film details, film player, library and single menu video
 * screens by key presses, and checks the screens, the requests in the server log and the room
 * state that the server's admin endpoint reports. logMark is set before each test and moved on by
 * leaveAndComeBack and some tests, so requested() only sees requests made after the latest step of
 * interest. Catalogue tests go through openCatalogue, openDetails and waitForDetails, and player
 * tests then call chooseEnglishAndPlay to pick the first audio language and wait for film v3's
 * English stream.
 */
package com.pelleza.hims.tv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelleza.hims.tv.AppTest;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.player.ManagerPlayer;
import com.pelleza.hims.tv.screens.ActivityLibrary;
import com.pelleza.hims.tv.screens.ActivityLibraryItemPlayer;
import com.pelleza.hims.tv.screens.ActivitySinglePlayer;
import com.pelleza.hims.tv.screens.ActivitySubscriptionNotFound;
import com.pelleza.hims.tv.screens.ActivityVodCatalog;
import com.pelleza.hims.tv.screens.ActivityVodDetails;
import com.pelleza.hims.tv.screens.ActivityVodPlayer;
import com.pelleza.hims.tv.screens.FragmentLanguages;
import com.pelleza.hims.tv.widgets.CustomTimePickerDialog;
import com.pelleza.hims.tv.widgets.PinAlertDialog;
import com.pelleza.hims.tv.widgets.RatingAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Video on demand, the library and the menu's single video, as a guest in room 101 uses them. */
public class VodJobsTest extends AppTest {
    /**
     * Log size from which requested() looks for a path.
     */
    private int logMark;

    @Before
    public void markLog() {
        logMark = server.log.size();
    }

    @Test
    public void catalogueFiltersByGenreAndAsksThePinOfAPinFilm() {
        // Sets the last-PIN time to 0 so this test is asked for the PIN, whatever an earlier test
        // entered.
        ReflectionHelpers.setStaticField(PinAlertDialog.class, "lastPinEnterdDate", 0L);
        openCatalogue();
        assertTrue(driver.texts().containsAll(Arrays.asList("Drama", "Thriller", "Little Captain", "Lake Festival")));
        // Up moves into the genres and right picks Thriller, which shows Midnight Ferry but not
        // Little Captain. Two downs then reach the film.
        driver.key(KeyEvent.KEYCODE_DPAD_UP);
        driver.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(driver.texts().contains("Midnight Ferry"));
        assertFalse(driver.texts().contains("Little Captain"));
        driver.key(KeyEvent.KEYCODE_DPAD_DOWN);
        driver.key(KeyEvent.KEYCODE_DPAD_DOWN);
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(driver.topDialog() instanceof PinAlertDialog);
        // Counting the toasts first means the wait ends on a new toast, not one left over from
        // before.
        int toasts = ShadowToast.shownToastCount();
        enterPin("1111");
        driver.runUntil("the wrong PIN told", 5000, () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.topDialog() instanceof PinAlertDialog);
        // Four deletes clear the wrong digits before the right PIN.
        for (int i = 0; i < 4; i++)
            driver.key(KeyEvent.KEYCODE_DEL);
        enterPin("1234");
        waitForDetails("Midnight Ferry");
        // For a while after a right PIN, a PIN film opens without asking again.
        driver.key(KeyEvent.KEYCODE_BACK);
        driver.runUntilActivity(ActivityVodCatalog.class, 5000);
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertNull(driver.topDialog());
        waitForDetails("Midnight Ferry");
    }

    @Test
    public void detailsShowTheFilmAndLoadARecommendationInPlace() {
        ActivityVodDetails details = openDetails("The Quiet Harbour");
        // The details show the year, the running time as "1h 52m", the genre, the description and
        // the cast, one name per line.
        assertTrue(driver.texts().containsAll(Arrays.asList("2024", "1h 52m", "Drama",
                "A lighthouse keeper and a young sailor share one stormy winter.", "Emma Lind\nPaul Hartmann")));
        // The rating bar must show exactly 4 stars, with a delta of 0.
        assertEquals(4f, ((RatingBar) details.findViewById(R.id.ratingBar)).getRating(), 0f);
        driver.runUntil("the poster", 10000, () -> ((ImageView) details.findViewById(R.id.posterImageView)).getDrawable() != null);
        RecyclerView recommended = details.findViewById(R.id.vodListRecommendView);
        driver.runUntil("six recommendations", 10000, () -> recommended.getAdapter().getItemCount() == 6);
        // Down and center pick the first recommendation. The same details screen then shows
        // Midnight Ferry and asks for its six recommendations.
        driver.key(KeyEvent.KEYCODE_DPAD_DOWN);
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitForDetails("Midnight Ferry");
        assertTrue(driver.top() == details);
        driver.runUntil("its recommendations", 10000, () -> requested("/api/device/v5/vods/v4/recommend?limit=6"));
    }

    @Test
    public void buyingAtAChosenTimeIsRecordedOnTheBillAndOffersPlay() throws Exception {
        // Down reaches the second film of the first column, v2, which has not been bought yet, so
        // Play is hidden.
        ActivityVodDetails details = openDetails("Room With a Lake View", KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(View.GONE, details.findViewById(R.id.playButton).getVisibility());
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        pressDialogButton("Yes");
        // The film is sold for a time (actionBuy TIME): hour, minute, then the confirm button.
        driver.runUntil("the time picker", 5000, () -> driver.topDialog() instanceof CustomTimePickerDialog);
        // After the picker opens, two rights and center confirm the time.
        driver.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        driver.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        driver.runUntil("the order confirmation", 10000, () -> driver.texts().contains("The film is now available in your room."));
        // Closing the confirmation leaves Play focused and Buy hidden.
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        driver.runUntil("the play button focused", 5000, () -> details.findViewById(R.id.playButton).isFocused());
        assertEquals(View.GONE, details.findViewById(R.id.buyButton).getVisibility());
        // The bill lists the room's priced orders.
        JsonObject state = roomState();
        // The server records the purchase and a priced order, with kind vod, ref v2 and price
        // 3.99.
        assertEquals("v2", state.getAsJsonArray("purchases").get(0).getAsString());
        JsonObject order = state.getAsJsonArray("orders").get(0).getAsJsonObject();
        assertEquals("vod v2 3.99", order.get("kind").getAsString() + " " + order.get("refId").getAsString() + " " + order.get("unitPrice").getAsString());
    }

    @Test
    public void ratingIsStoredAndNotOfferedAgain() throws Exception {
        // Right reaches v3. Two more rights and center open the rating dialog.
        ActivityVodDetails details = openDetails("Mountains and Water", KeyEvent.KEYCODE_DPAD_RIGHT);
        driver.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        driver.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(driver.topDialog() instanceof RatingAlertDialog);
        // Two lefts and center send the rating. The rate button then becomes disabled, and the
        // server stores 3 for v3.
        driver.key(KeyEvent.KEYCODE_DPAD_LEFT);
        driver.key(KeyEvent.KEYCODE_DPAD_LEFT);
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        View rate = details.findViewById(R.id.setRatingButton);
        driver.runUntil("the rating sent", 10000, () -> !rate.isEnabled());
        assertEquals(3, roomState().getAsJsonObject("ratings").get("v3").getAsInt());
    }

    @Test
    public void playOffersTheSavedPositionAndTheTrailerPlaysItsOwnStream() throws Exception {
        openDetails("Mountains and Water", KeyEvent.KEYCODE_DPAD_RIGHT);
        // Center on Play opens the player, which first asks for the audio language.
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        ActivityVodPlayer player = chooseEnglishAndPlay();
        driver.runUntil("the film playing", 15000, () -> position(player) > 2000);
        driver.key(KeyEvent.KEYCODE_BACK);
        driver.runUntilActivity(ActivityVodDetails.class, 5000);
        // Going back from the player saves its position in ms for v3.
        long saved = PrefUtils.getCurrentVodPosition(driver.top(), "v3");
        assertTrue("saved " + saved, saved > 2000);

        // Right and center play the trailer. It gets its own stream URL, asks no resume question
        // and leaves the saved position unchanged.
        driver.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        driver.runUntilActivity(ActivityVodPlayer.class, 10000);
        driver.runUntil("the trailer loading", 10000, () -> requested("/media/sample.ts?vod=v3&trailer=1"));
        assertNull(driver.topDialog());
        driver.key(KeyEvent.KEYCODE_BACK);
        driver.runUntilActivity(ActivityVodDetails.class, 5000);
        assertEquals(saved, PrefUtils.getCurrentVodPosition(driver.top(), "v3"));

        driver.key(KeyEvent.KEYCODE_DPAD_LEFT);
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        driver.runUntilActivity(ActivityVodPlayer.class, 10000);
        // Minutes and seconds of the saved position. For example, 2500 ms gives "00:02" and 65000
        // ms gives "01:05".
        String offer = String.format("Continue from %02d:%02d?", saved / 60000, saved / 1000 % 60);
        assertTrue(driver.describe(), driver.texts().contains(offer));
        pressDialogButton("Yes");
        // Moving the mark makes the wait inside chooseEnglishAndPlay need a new stream request.
        logMark = server.log.size();
        ActivityVodPlayer again = chooseEnglishAndPlay();
        assertTrue("resumed at " + position(again), position(again) >= saved);
    }

    @Test
    public void libraryPlaysTheChosenItem() {
        startInRoom101();
        // The library opens from a sub-menu item, and its items load after the screen does.
        pressSubMenuItem("Hotel Info", "Live Cameras & Videos");
        driver.runUntilActivity(ActivityLibrary.class, 10000);
        driver.runUntil("the library items", 10000, () -> driver.texts().contains("Morning Yoga"));
        assertTrue(driver.texts().containsAll(Arrays.asList("Lobby Camera", "Beach Camera")));
        // Right and center pick Beach Camera, whose stream carries lib=beach.
        driver.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        driver.runUntilActivity(ActivityLibraryItemPlayer.class, 10000);
        driver.runUntil("the beach stream", 10000, () -> requested("/media/sample.ts?lib=beach"));
    }

    @Test
    public void menuVideoPlaysItsUrlInALoop() {
        startInRoom101();
        pressSubMenuItem("Hotel Info", "Hotel Film");
        driver.runUntilActivity(ActivitySinglePlayer.class, 10000);
        driver.runUntil("the hotel film", 10000, () -> requested("/media/sample.ts?video=hotel-film"));
        // The sample runs 5 s; past its end the film plays again instead of ending.
        Player player = ReflectionHelpers.getField(ReflectionHelpers.getField(driver.top(), "managerPlayer"), "player");
        driver.runUntil("the film playing", 10000, () -> player.getCurrentPosition() > 1000);
        // 7 s passes the 5 s sample's end, so the player must not reach STATE_ENDED and must still
        // want to play.
        driver.run(7000);
        assertNotEquals(Player.STATE_ENDED, player.getPlaybackState());
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void withoutVodSubscriptionTheCatalogueSaysSo() throws Exception {
        // Turns off the room's VOD subscription before start-up, so Movies leads to the not-found
        // screen.
        server.admin("/admin/subscription", "{\"room\":\"101\",\"vod\":false}");
        startInRoom101();
        pressMenuItem("Movies");
        driver.runUntilActivity(ActivitySubscriptionNotFound.class, 10000);
    }

    @Test
    public void libraryItemPlaysAgainWhenTheGuestComesBack() {
        // Reuses the library test's steps to reach the playing beach stream.
        libraryPlaysTheChosenItem();
        leaveAndComeBack();
        // leaveAndComeBack moved logMark, so this must be a new request for the stream.
        driver.runUntil("the beach stream again", 10000, () -> requested("/media/sample.ts?lib=beach"));
    }

    @Test
    public void menuVideoPlaysAgainWhenTheGuestComesBack() {
        startInRoom101();
        pressSubMenuItem("Hotel Info", "Hotel Film");
        driver.runUntilActivity(ActivitySinglePlayer.class, 10000);
        driver.runUntil("the hotel film", 10000, () -> requested("/media/sample.ts?video=hotel-film"));
        leaveAndComeBack();
        driver.runUntil("the hotel film again", 10000, () -> requested("/media/sample.ts?video=hotel-film"));
    }

    @Test
    public void filmGoesOnFromItsPositionWhenTheGuestComesBack() {
        openDetails("Mountains and Water", KeyEvent.KEYCODE_DPAD_RIGHT);
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        ActivityVodPlayer player = chooseEnglishAndPlay();
        driver.runUntil("the film playing", 15000, () -> position(player) > 2000);
        leaveAndComeBack();
        // The position saved while the other screen was on top. After returning, the language
        // choice comes again and play must go on at least from there.
        long saved = PrefUtils.getCurrentVodPosition(player, "v3");
        chooseEnglishAndPlay();
        assertTrue("went on at " + position(player), position(player) >= saved);
    }

    @Test
    public void resumeAcceptedBeforeTheFilmsInfoArrivesIsKept() throws Exception {
        startInRoom101();
        // A saved position of 3000 ms makes the player offer to resume v7.
        PrefUtils.saveCurrentVodPosition(driver.top(), "v7", 3000);
        // A short network loss holds the film's info back.
        server.admin("/admin/outage", "{\"seconds\": 2}");
        driver.run(300);
        ActivityVodPlayer player = Robolectric.buildActivity(ActivityVodPlayer.class,
                new Intent().putExtra(ActivityVodPlayer.ARG_ITEM_ID, "v7")).setup().get();
        // The guest answers the offer at once, while the film's info is still on its way.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.runUntil("the film", 10000, () -> requested("/media/sample.ts?vod=v7"));
        driver.run(500);
        // The player must still start at or after the accepted 3000 ms.
        assertTrue("resumed at " + position(player), position(player) >= 3000);
    }

    @Test
    public void playWhileAPickedRecommendationLoadsPlaysTheFilmShown() {
        ActivityVodDetails details = openDetails("Mountains and Water", KeyEvent.KEYCODE_DPAD_RIGHT);
        RecyclerView recommended = details.findViewById(R.id.vodListRecommendView);
        // Six recommendations must be loaded before one can be picked.
        driver.runUntil("the recommendations", 10000, () -> recommended.getAdapter().getItemCount() == 6);
        driver.key(KeyEvent.KEYCODE_DPAD_DOWN);
        // Picked, then back up to Play and pressed before the picked film's info has come.
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER}) {
            // Down and up events go straight to the activity, with no looper run in between, so
            // Play is pressed before the picked film's info arrives.
            details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // The caption still shows the film the screen had, and the player must open that film, v3.
        assertEquals("Mountains and Water", ((TextView) details.findViewById(R.id.vodCaptionTextView)).getText().toString());
        driver.runUntilActivity(ActivityVodPlayer.class, 10000);
        assertEquals("v3", driver.top().getIntent().getStringExtra(ActivityVodPlayer.ARG_ITEM_ID));
    }

    /** Another screen comes over this one (the guest goes away) and goes again. */
    private void leaveAndComeBack() {
        Activity screen = driver.top();
        // Starting another screen over the current one sends it to the background.
        screen.startActivity(new Intent(screen, ActivitySubscriptionNotFound.class));
        driver.runUntilActivity(ActivitySubscriptionNotFound.class, 5000);
        // The mark is taken before the return, so requests the returning screen makes count for
        // requested().
        logMark = server.log.size();
        driver.top().finish();
        // Finishing the covering screen brings the first one back on top.
        driver.runUntil("the screen back", 5000, () -> driver.top() == screen);
    }

    private void openCatalogue() {
        startInRoom101();
        pressMenuItem("Movies");
        driver.runUntilActivity(ActivityVodCatalog.class, 10000);
        // The catalogue counts as loaded once the first film's title shows.
        driver.runUntil("the films", 10000, () -> driver.texts().contains("The Quiet Harbour"));
    }

    /** Opens a film of the catalogue: its films run down columns of two (v1 v2, v3 v4, ...). */
    private ActivityVodDetails openDetails(String title, int... keys) {
        openCatalogue();
        // Each key moves focus in the grid from the first film, and center then opens the focused
        // film.
        for (int key : keys)
            driver.key(key);
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        return waitForDetails(title);
    }

    private ActivityVodDetails waitForDetails(String title) {
        // The details activity may open before its film's info, so the caption is awaited too.
        driver.runUntilActivity(ActivityVodDetails.class, 10000);
        ActivityVodDetails details = (ActivityVodDetails) driver.top();
        driver.runUntil(title, 10000, () -> title.equals(((TextView) details.findViewById(R.id.vodCaptionTextView)).getText().toString()));
        return details;
    }

    /** Waits for the player's audio choice, takes the first (english) and waits for its stream. */
    private ActivityVodPlayer chooseEnglishAndPlay() {
        driver.runUntil("the language choice", 10000, () -> visible(FragmentLanguages.class) != null && driver.topDialog() == null);
        // Center takes the focused, first language.
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        ActivityVodPlayer player = (ActivityVodPlayer) driver.top();
        // The awaited path names film v3, so this helper only fits tests that play v3.
        driver.runUntil("the english stream", 10000, () -> requested("/media/sample.ts?vod=v3&audio=eng"));
        driver.run(500);
        return player;
    }

    private static long position(ActivityVodPlayer player) {
        // The player's position as the app's ManagerPlayer reports it, compared in ms with the
        // saved positions.
        return ((ManagerPlayer) ReflectionHelpers.getField(player, "managerPlayer")).getPlayPosition();
    }

    /** Whether the app asked the server for this path since the last mark (the log spans all tests). */
    private boolean requested(String path) {
        // "GET " in front and a space behind mark the whole path, so "…?vod=v3" would not match a
        // request for "…?vod=v3&trailer=1".
        return server.logged("GET " + path + " ", logMark);
    }

    private JsonObject roomState() throws Exception {
        // The admin endpoint is called with no body, and its JSON reply is parsed into the room's
        // purchases, orders and ratings.
        return new JsonParser().parse(server.admin("/admin/state?room=101", null)).getAsJsonObject();
    }
}
