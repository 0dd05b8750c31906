/*
 * Drives the whole portal from launch, checking both what the screens show and what the server
 * records. state() fetches a room's JSON state from the admin endpoint, and logStart limits log
 * searches to the lines of the current test. The tests share one process, so asAtAStart resets
 * static fields of the app both before and after every test. Admin calls switch the layout,
 * emergencies, messages, ads, debug flags, subscriptions and outages. pollScreenEverySecond
 * shortens the app's polling so those changes arrive within the waits.
 */
package com.pelleza.hims.tv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.alvetor.LP;
import com.pelleza.hims.tv.AppDecisionConfig;
import com.pelleza.hims.tv.AppTest;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.StaticMemory;
import com.pelleza.hims.tv.adapters.MainMenuPagerAdapter;
import com.pelleza.hims.tv.api.BuyParams;
import com.pelleza.hims.tv.api.NetworkService;
import com.pelleza.hims.tv.api.WelcomeInfo;
import com.pelleza.hims.tv.screens.ActivityApplications;
import com.pelleza.hims.tv.screens.ActivityBrowser;
import com.pelleza.hims.tv.screens.ActivitySubscriptionNotFound;
import com.pelleza.hims.tv.screens.ActivityVodCatalog;
import com.pelleza.hims.tv.screens.AdvertisingActivity;
import com.pelleza.hims.tv.screens.CustomMessageActivity;
import com.pelleza.hims.tv.screens.EmergencyActivity;
import com.pelleza.hims.tv.screens.FragmentBenefits;
import com.pelleza.hims.tv.screens.FragmentBillingDetails;
import com.pelleza.hims.tv.screens.FragmentBillingSimple;
import com.pelleza.hims.tv.screens.FragmentEmergency;
import com.pelleza.hims.tv.screens.FragmentLanguages;
import com.pelleza.hims.tv.screens.FragmentMainMenu;
import com.pelleza.hims.tv.screens.FragmentSubMenu;
import com.pelleza.hims.tv.screens.FragmentWelcome;
import com.pelleza.hims.tv.screens.FragmentWirelessInfo;
import com.pelleza.hims.tv.screens.MainActivity;
import com.pelleza.hims.tv.widgets.CustomAlertDialog;
import com.pelleza.hims.tv.widgets.CustomTimePickerDialog;
import com.pelleza.hims.tv.widgets.DebugStateWidget;
import com.pelleza.hims.tv.widgets.PinAlertDialog;
import com.pelleza.hims.tv.widgets.RatingAlertDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The portal's jobs, from the launcher intent against the server stand-in, as a guest does them. */
public class PortalJobsTest extends AppTest {
    /** The server's log lines before this test's. */
    private int logStart;

    @Before
    public void markTheLog() {
        // Any server.logged(..., logStart) check then ignores lines written by earlier tests.
        logStart = server.log.size();
    }

    /** The app's own state as at a TV's start, before and after each test: the tests share one process. */
    @Before
    @After
    public void asAtAStart() {
        // Empty translations and English date formats put the texts back to their English
        // defaults. The stored PIN time is set to 0, so the PIN dialog is asked for again. The
        // debug widget is hidden and the first menu item is selected.
        LP.initTranslates("{}");
        LP.initDatesFormats("en");
        ReflectionHelpers.setStaticField(PinAlertDialog.class, "lastPinEnterdDate", 0L);
        DebugStateWidget.showDebugInfoWidget = false;
        FragmentMainMenu.currentSelectedItem = 0;
        // The network singleton is only touched if an earlier test created it. It gets statistics
        // off and the screen poll back at 10 000 ms, undoing pollScreenEverySecond.
        NetworkService network = ReflectionHelpers.getStaticField(NetworkService.class, "mInstance");
        if (network != null) {
            ReflectionHelpers.setField(network, "useDebugSendStat", false);
            ReflectionHelpers.setField(network, "updateScreenDelay", 10000L);
        }
    }

    /** Starts the app on the TV of a room other than 101 and waits for the main menu. */
    private MainActivity startIn(String androidId) {
        // The device id decides which room the server treats this TV as. The 30 s wait covers the
        // whole start-up up to the main menu.
        driver.setDeviceId(androidId);
        driver.launch();
        driver.runUntil("the main menu", 30000, () -> visible(FragmentMainMenu.class) != null);
        return (MainActivity) driver.top();
    }

    /** The server is asked for the screen's news every second instead of every ten. */
    private void pollScreenEverySecond() {
        // Sets the same singleton field that asAtAStart resets, so the one-second poll lasts only
        // for the current test.
        ReflectionHelpers.setField(NetworkService.getInstance(PrefUtils.getIpAddress(driver.top())), "updateScreenDelay", 1000L);
    }

    private JSONObject state(String room) throws Exception {
        // A GET on the admin endpoint (no body) that returns the room's state as JSON text.
        return new JSONObject(server.admin("/admin/state?room=" + room, null));
    }

    private void ok() {
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    private boolean shows(String text) {
        // Compares with whole texts on screen, so a partial string does not match.
        return driver.texts().contains(text);
    }

    @Test
    public void mainMenuInEachLayout() throws Exception {
        // The layout is set on the server before launch, so the first menu is LAYOUT3.
        server.admin("/admin/layout", "{\"type\":\"LAYOUT3\"}");
        MainActivity main = startInRoom101();
        pollScreenEverySecond();
        View debug = visible(FragmentMainMenu.class).getView().findViewById(R.id.debugInfoWidgetContent);
        // 1.5 s spans more than one poll, so a hidden widget here means the app waits for the
        // server's request.
        driver.run(1500);
        assertTrue("no debug widget until the server asks", !debug.isShown());
        server.admin("/admin/debug", "{\"room\":\"101\",\"showDeviceInfo\":true}");
        driver.runUntil("the debug widget", 15000, debug::isShown);
        List<String> titles = Arrays.asList("TV", "Movies", "Dining & Room Service", "Hotel Info", "My Stay", "Apps");
        for (String type : new String[]{"LAYOUT3", "LAYOUT4", "LAYOUT2", "LAYOUT1", "LAYOUT5"}) {
            // Each later layout is switched in the app's own memory, not on the server. The wait
            // needs a new fragment instance with focus, so that the old menu's views are not the
            // ones checked.
            if (!type.equals("LAYOUT3")) {
                FragmentMainMenu before = visible(FragmentMainMenu.class);
                StaticMemory.instance().layoutsInfo.type = type;
                main.showMainMenu();
                driver.runUntil(type, 5000, () -> visible(FragmentMainMenu.class) != null && visible(FragmentMainMenu.class) != before
                        && visible(FragmentMainMenu.class).getView().hasFocus());
            }
            View menu = visible(FragmentMainMenu.class).getView();
            // All six of these widgets must be visible in every layout.
            for (int id : new int[]{R.id.mainViewBackgroundImage, R.id.logoImageView, R.id.weaverWidget, R.id.helloWidget, R.id.timeWidget, R.id.debugInfoWidget})
                assertTrue(type + " shows " + main.getResources().getResourceEntryName(id), menu.findViewById(id).isShown());
            assertTrue(type, shows("Lakeview 4 °C") && shows("TV"));
            if (type.equals("LAYOUT5"))
                break;
            // LAYOUT3 and LAYOUT4 run vertically (DOWN), the others horizontally (RIGHT). Either
            // way, one key must move focus to the next title in the list. LAYOUT5 stops the loop
            // before this check.
            int next = titles.indexOf(focusedMenuTitle()) + 1;
            driver.key(type.equals("LAYOUT3") || type.equals("LAYOUT4") ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_RIGHT);
            assertEquals(type, titles.get(next), focusedMenuTitle());
        }
        // LAYOUT5 is a pager of tiles: RIGHT turns to the next one, OK runs it.
        MainMenuPagerAdapter pager = ReflectionHelpers.getField(visible(FragmentMainMenu.class), "mainMenuPagerAdapter");
        // LEFT is pressed until the first tile is focused. The count is capped at the number of
        // titles so a stuck pager cannot loop forever.
        for (int tiles = 0; tiles < titles.size() && pager.focusedItem > 0; tiles++)
            driver.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, pager.focusedItem);
        // Tile 1 is "Movies", so OK must open the movie catalog.
        driver.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, pager.focusedItem);
        ok();
        driver.runUntilActivity(ActivityVodCatalog.class, 10000);
    }

    @Test
    public void subMenuRunsAChildAndBackReturns() throws Exception {
        startInRoom101();
        pressMenuItem("Hotel Info");
        driver.runUntil("the sub-menu", 10000, () -> shows("Wi-Fi"));
        assertNotNull(visible(FragmentSubMenu.class));
        // This sub-menu has the hotel's items only. "My Bill" belongs under "My Stay".
        assertTrue(shows("Spa & Wellness") && shows("Emergency Plan") && !shows("My Bill"));
        pressMenuItem("Wi-Fi");
        waitForText("Lakeview-Guest");
        assertNotNull(visible(FragmentWirelessInfo.class));
        assertTrue(shows("lakeview2026"));
        // Back from the child must go straight to the main menu, with no sub-menu left behind.
        driver.key(KeyEvent.KEYCODE_BACK);
        driver.runUntil("the main menu", 5000, () -> visible(FragmentMainMenu.class) != null);
        assertNull(visible(FragmentSubMenu.class));
    }

    @Test
    public void firstStartShowsVideoWelcomeAndBenefits() throws Exception {
        // This device's room starts for the first time. Its guest gets the intro video (the
        // request with intro=1) and then a German welcome.
        driver.setDeviceId("a1b2c3d4e5f60102");
        driver.launch();
        // The 60 s wait covers the intro video.
        driver.runUntil("the welcome after the video", 60000, () -> visible(FragmentWelcome.class) != null);
        assertTrue(server.logged("GET /media/sample.ts?intro=1", logStart));
        assertTrue(shows("Willkommen im Lakeview Grand Hotel, Herr Jonas Weber"));
        ok();
        driver.runUntil("the benefits", 5000, () -> visible(FragmentBenefits.class) != null);
        ok();
        driver.runUntil("the main menu", 5000, () -> visible(FragmentMainMenu.class) != null);
        // After the benefits, the main menu must be in the room's language.
        assertTrue(shows("Fernsehen"));
    }

    @Test
    public void languageChangesTheRoomsLanguageAndTheTexts() throws Exception {
        startInRoom101();
        pressMenuItem("Language");
        driver.runUntil("the languages", 10000, () -> shows("Deutsch"));
        assertNotNull(visible(FragmentLanguages.class));
        assertTrue(shows("English"));
        // DOWN moves from English to the next language, German.
        driver.key(KeyEvent.KEYCODE_DPAD_DOWN);
        ok();
        driver.runUntil("the German menu", 10000, () -> shows("Fernsehen") || shows("Sprache"));
        // The change must be stored for the room at the server and must reach the greeting and
        // menu texts.
        assertEquals("de", state("101").getString("language"));
        assertTrue(shows("Willkommen, Ms. Alice Morgan") && !shows("Welcome, Ms. Alice Morgan"));
        pressMenuItem("Sprache");
        waitForText("Sprache wählen");
    }

    @Test
    public void billShowsTheOrdersOfTheRun() throws Exception {
        MainActivity main = startIn("a1b2c3d4e5f60201");
        // An order placed during the run, as the page screen places it.
        NetworkService.getInstance(PrefUtils.getIpAddress(main)).getHimsJSONApi()
                .sendBuyPage("airport-transfer", new BuyParams(0)).execute();
        pressSubMenuItem("My Stay", "My Bill");
        // The total must include that order. The details must show it next to the existing minibar
        // line.
        driver.runUntil("the total", 10000, () -> visible(FragmentBillingSimple.class) != null && shows("54.00 EUR"));
        driver.key(KeyEvent.KEYCODE_BACK);
        pressSubMenuItem("My Stay", "Bill Details");
        driver.runUntil("the bill lines", 10000, () -> visible(FragmentBillingDetails.class) != null && shows("Airport Transfer"));
        assertTrue(shows("Minibar"));
    }

    @Test
    public void expressCheckoutIsRatedAndRecorded() throws Exception {
        startInRoom101();
        pressSubMenuItem("My Stay", "Express Checkout");
        driver.runUntil("the rating", 5000, () -> driver.topDialog() instanceof RatingAlertDialog);
        // One LEFT from the rating dialog's starting choice, then OK, must be recorded as a rating
        // of 4.
        driver.key(KeyEvent.KEYCODE_DPAD_LEFT);
        ok();
        driver.runUntil("the success message", 10000, () -> driver.topDialog() instanceof CustomAlertDialog);
        assertTrue(shows("Thank you! Your express checkout has been requested."));
        assertEquals(4, state("101").getJSONObject("checkout").getInt("rating"));
    }

    @Test
    public void cleaningIsOrderedForThePickedTime() throws Exception {
        startInRoom101();
        pressSubMenuItem("My Stay", "Room Cleaning");
        driver.runUntil("the time picker", 5000, () -> driver.topDialog() instanceof CustomTimePickerDialog);
        // DOWN, RIGHT, RIGHT in the picker must yield a time one hour ahead of now.
        driver.key(KeyEvent.KEYCODE_DPAD_DOWN);
        driver.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        driver.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        Calendar pickedTime = Calendar.getInstance();
        pickedTime.set(Calendar.HOUR_OF_DAY, (pickedTime.get(Calendar.HOUR_OF_DAY) + 1) % 24);
        long picked = pickedTime.getTimeInMillis() / 1000;
        ok();
        driver.runUntil("the order confirmation", 10000, () -> shows("Order submitted"));
        JSONObject order = state("101").getJSONArray("orders").getJSONObject(0);
        assertEquals("cleaning", order.getString("kind"));
        // 90 s of tolerance allows for the seconds between the key presses and this computed time.
        assertEquals(picked, order.getLong("expectAt"), 90);
    }

    @Test
    public void emergencyShowsOverTheMenuAndOtherScreensUntilCleared() throws Exception {
        startInRoom101();
        pollScreenEverySecond();
        server.admin("/admin/emergency", "{\"room\":\"101\",\"on\":true}");
        // With the one-second poll, the emergency must appear over the menu, with the red
        // background animated and the alarm sound playing.
        driver.runUntil("the emergency over the menu", 15000, () -> visible(FragmentEmergency.class) != null);
        assertTrue(visible(FragmentEmergency.class).getView().findViewById(R.id.alarmRedBackground).getAnimation() != null);
        assertTrue("the alarm sounds", ((MediaPlayer) ReflectionHelpers.getField(visible(FragmentEmergency.class), "mPlayer")).isPlaying());
        driver.key(KeyEvent.KEYCODE_BACK);
        assertNotNull("Back does not close it", visible(FragmentEmergency.class));
        // Only the server's all-clear ends it; the menu must return.
        server.admin("/admin/emergency", "{\"room\":\"101\",\"on\":false}");
        driver.runUntil("the menu again", 10000, () -> visible(FragmentMainMenu.class) != null);
        pressMenuItem("Movies");
        driver.runUntilActivity(ActivityVodCatalog.class, 10000);
        // While another activity is on top, the emergency comes as its own activity. After the
        // all-clear, that other activity is on top again.
        server.admin("/admin/emergency", "{\"room\":\"101\",\"on\":true}");
        driver.runUntilActivity(EmergencyActivity.class, 15000);
        server.admin("/admin/emergency", "{\"room\":\"101\",\"on\":false}");
        driver.runUntilActivity(ActivityVodCatalog.class, 10000);
    }

    @Test
    public void emergencyPlanFromTheMenuIsATest() throws Exception {
        startInRoom101();
        pressSubMenuItem("Hotel Info", "Emergency Plan");
        driver.runUntil("the emergency plan", 5000, () -> visible(FragmentEmergency.class) != null);
        // Three seconds cover several polls with no emergency at the server. A plan opened by the
        // guest must still stay open; only Back closes it.
        driver.run(3000);
        assertNotNull("a test is not closed by the server's all-clear", visible(FragmentEmergency.class));
        driver.key(KeyEvent.KEYCODE_BACK);
        driver.runUntil("the menu", 5000, () -> visible(FragmentMainMenu.class) != null);
    }

    @Test
    public void messageAndAdFromTheServer() throws Exception {
        startInRoom101();
        pollScreenEverySecond();
        server.admin("/admin/message", "{\"room\":\"101\",\"title\":\"Pool\",\"message\":\"The pool closes at 9 pm.\"}");
        driver.runUntilActivity(CustomMessageActivity.class, 15000);
        assertTrue(shows("Pool") && shows("The pool closes at 9 pm."));
        // A message closes with OK.
        ok();
        driver.runUntilActivity(MainActivity.class, 5000);
        // An image ad with a two-second countdown must ignore Back while counting. Once three
        // seconds have passed, Back closes it.
        server.admin("/admin/ad", "{\"room\":\"101\",\"type\":\"IMAGE\",\"title\":\"Spa\",\"url\":\"/web/index.html\",\"timeoutCounter\":2,\"timeoutAutoClose\":30}");
        driver.runUntilActivity(AdvertisingActivity.class, 15000);
        driver.key(KeyEvent.KEYCODE_BACK);
        assertTrue("closes only after its countdown", driver.top() instanceof AdvertisingActivity);
        driver.run(3000);
        driver.key(KeyEvent.KEYCODE_BACK);
        driver.runUntilActivity(MainActivity.class, 5000);
        // OK on a text ad with a link must open the browser on it.
        server.admin("/admin/ad", "{\"room\":\"101\",\"type\":\"TEXT\",\"title\":\"Spa\",\"description\":\"20% off\",\"url\":\"http://127.0.0.1/web/index.html\",\"timeoutCounter\":1,\"timeoutAutoClose\":3}");
        driver.runUntilActivity(AdvertisingActivity.class, 15000);
        assertTrue(shows("Spa"));
        ok();
        driver.runUntilActivity(ActivityBrowser.class, 5000);
        // The first Back stops the loading (Robolectric's WebView never finishes a page), the second leaves.
        driver.key(KeyEvent.KEYCODE_BACK);
        driver.key(KeyEvent.KEYCODE_BACK);
        driver.runUntilActivity(MainActivity.class, 5000);
        // A video ad with a two-second auto close must return to the main screen without any key
        // press.
        server.admin("/admin/ad", "{\"room\":\"101\",\"type\":\"VIDEO\",\"title\":\"Film\",\"timeoutCounter\":1,\"timeoutAutoClose\":2}");
        driver.runUntilActivity(AdvertisingActivity.class, 15000);
        driver.runUntilActivity(MainActivity.class, 10000);
    }

    @Test
    public void missingSubscriptionShowsItsScreen() throws Exception {
        // The subscription is switched off before launch, so the TV entry must lead to the
        // subscription screen.
        server.admin("/admin/subscription", "{\"room\":\"101\",\"tv\":false}");
        startInRoom101();
        pressMenuItem("TV");
        driver.runUntilActivity(ActivitySubscriptionNotFound.class, 10000);
    }

    @Test
    public void applicationsAreTheAllowedOnesAndAFlaggedOneAsksForThePin() throws Exception {
        // Of the three apps installed, only the first is expected as a main menu item. The Apps
        // screen must list Settings but not Game.
        driver.installApp("com.google.android.youtube.tv", "YouTube");
        driver.installApp("com.android.tv.settings", "Settings");
        driver.installApp("com.example.game", "Game");
        startInRoom101();
        pressMenuItem("YouTube");
        driver.run(500);
        // Starting an app is seen as an outside intent naming its package.
        assertEquals("com.google.android.youtube.tv", driver.outsideIntents.get(0).getPackage());
        pressMenuItem("Apps");
        driver.runUntilActivity(ActivityApplications.class, 5000);
        driver.runUntil("the allowed apps", 5000, () -> shows("Settings") && !shows("Game"));
        // The second app on the Apps screen is flagged, so OK must open the PIN dialog.
        driver.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        ok();
        driver.runUntil("the PIN", 5000, () -> driver.topDialog() instanceof PinAlertDialog);
        // Two 9s, then moves to the dialog's OK, enter a wrong PIN. The dialog must stay open, and
        // no app may be started.
        driver.key(KeyEvent.KEYCODE_9);
        driver.key(KeyEvent.KEYCODE_9);
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN})
            driver.key(key);
        ok();
        driver.run(1000);
        assertTrue(driver.topDialog() instanceof PinAlertDialog);
        assertEquals(1, driver.outsideIntents.size());
        // Two DELs clear the wrong digits before 1-2-3-4 is entered. This time Settings must be
        // started as the second outside intent.
        for (int key : new int[]{KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4})
            driver.key(key);
        ok();
        driver.runUntil("Settings started", 5000, () -> driver.outsideIntents.size() == 2);
        assertEquals("com.android.tv.settings", driver.outsideIntents.get(1).getPackage());
    }

    @Test
    public void welcomeGoesToTheMenuWhenNoBenefitsAreAsked() throws Exception {
        MainActivity main = startInRoom101();
        // A welcome with only a title set must go straight to the menu on OK, skipping the
        // benefits.
        StaticMemory.instance().welcomeInfo = new WelcomeInfo();
        StaticMemory.instance().welcomeInfo.title = "Welcome to room 101";
        main.showWelcome();
        waitForText("Welcome to room 101");
        ok();
        driver.runUntil("the main menu", 5000, () -> visible(FragmentMainMenu.class) != null);
        assertNull(visible(FragmentBenefits.class));
    }

    @Test
    public void statisticsGoOverSocketIoWhenTheServerAsks() throws Exception {
        startInRoom101();
        pollScreenEverySecond();
        // Three seconds of one-second polls with no stats line show that the app sends nothing
        // until asked.
        driver.run(3000);
        assertTrue("none until the server asks", !server.logged("stats room=101", logStart));
        server.admin("/admin/debug", "{\"room\":\"101\",\"sendStatistics\":true}");
        driver.runUntil("the stats at the server", 20000, () -> server.logged("stats room=101", logStart));
        // The stats the server stored for the room must not be empty.
        assertTrue(state("101").getJSONObject("lastStats").getJSONObject("stats").length() > 0);
        // A new token (the old one revoked, the app logs in again) reaches the socket too.
        server.admin("/admin/revoke-tokens", "{\"room\":\"101\"}");
        driver.runUntil("the revoke in the log", 5000, () -> server.logged("/admin/revoke-tokens", logStart));
        // Only stats logged after the revoke count, which proves sending goes on with the new
        // token.
        int revoked = server.log.size();
        driver.runUntil("the stats after a new token", 15000, () -> server.logged("stats room=101", revoked));
    }

    @Test
    public void theTileMenuComesBackWhenTheActivityIsRecreated() throws Exception {
        server.admin("/admin/layout", "{\"type\":\"LAYOUT5\"}");
        startInRoom101();
        // RIGHT moves off the first tile before the top activity is recreated through the driver's
        // private stack.
        driver.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        List<ActivityController<?>> activities = ReflectionHelpers.getField(driver, "stack");
        activities.get(activities.size() - 1).recreate();
        driver.runUntil("the tiles again", 15000, () -> visible(FragmentMainMenu.class) != null && shows("TV") && shows("Movies"));
    }

    @Test
    public void backWhileTheLanguageChangesLeavesTheChangeToFinish() throws Exception {
        startInRoom101();
        pressMenuItem("Language");
        driver.runUntil("the languages", 10000, () -> shows("Deutsch"));
        driver.key(KeyEvent.KEYCODE_DPAD_DOWN);
        // A short network loss delays the server's answer; meanwhile the guest presses OK and Back.
        server.admin("/admin/outage", "{\"seconds\":1}");
        driver.run(300);
        for (int keyCode : new int[]{KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_BACK}) {
            // The events go straight to the top activity, each as a down and an up.
            driver.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            driver.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
        // Back must not cancel the change. The menu must switch to German, and the server must
        // store "de".
        driver.runUntil("the German menu", 10000, () -> shows("Sprache"));
        assertEquals("de", state("101").getString("language"));
        assertNotNull(visible(FragmentMainMenu.class));
    }

    @Test
    public void emergencyScreensLeaveTheVolumeAndStopCheckingWhenGone() throws Exception {
        MainActivity main = startInRoom101();
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // Volume 5 on the music stream is the reference value for the later check.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // A build whose emergency plan is shown without the demo alarm.
        AppDecisionConfig.forceEmergencyActivateForDemo = false;
        try {
            pressSubMenuItem("Hotel Info", "Emergency Plan");
            driver.runUntil("the emergency plan", 5000, () -> visible(FragmentEmergency.class) != null);
            driver.key(KeyEvent.KEYCODE_BACK);
            driver.runUntil("the menu", 5000, () -> visible(FragmentMainMenu.class) != null);
        } finally {
            // The flag is restored in finally, so later tests keep the demo alarm even if this
            // part fails.
            AppDecisionConfig.forceEmergencyActivateForDemo = true;
        }
        assertEquals("a plan with no alarm keeps the volume", 5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        pollScreenEverySecond();
        server.admin("/admin/emergency", "{\"room\":\"101\",\"on\":true}");
        driver.runUntil("the emergency", 15000, () -> visible(FragmentEmergency.class) != null);
        FragmentEmergency gone = visible(FragmentEmergency.class);
        // A configuration change makes new screens; the old one must stop checking the status.
        driver.top().recreate();
        driver.run(1000);
        Handler handler = ReflectionHelpers.getField(gone, "checkToCloseHandler");
        assertFalse(handler.hasCallbacks(ReflectionHelpers.getField(gone, "checkToCloseTask")));
    }
}
