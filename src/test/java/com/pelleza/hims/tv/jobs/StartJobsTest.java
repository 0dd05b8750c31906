/*
 * Robolectric tests of the app's start-up paths: zero-touch and manual login, reuse and renewal of
 * a saved login, update install, the launcher, a new guest, network loss, log out and remote keys.
 * They assert on the fake server's request log, on PrefUtils storage and on the screens and
 * outside intents the driver records. markLog() stores the log size before each test, and calls()
 * turns only the log lines after that mark into "METHOD /path status" strings. assertInOrder()
 * checks that given calls appear in that order, allowing others in between. startWithSavedLogin()
 * seeds the stored address, token and credentials before launching on a TV the server does not
 * know.
 */
package com.pelleza.hims.tv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelleza.hims.tv.AppTest;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.adapters.MainMenuAdapter;
import com.pelleza.hims.tv.api.EpgItem;
import com.pelleza.hims.tv.api.InitLoginData;
import com.pelleza.hims.tv.api.MenuInfo;
import com.pelleza.hims.tv.api.WakeUpItem;
import com.pelleza.hims.tv.epg.EPGProgram;
import com.pelleza.hims.tv.screens.ActivityApplications;
import com.pelleza.hims.tv.screens.ActivityChannelsCatalog;
import com.pelleza.hims.tv.screens.ActivityHaveUpdates;
import com.pelleza.hims.tv.screens.ActivityIntroductionVideo;
import com.pelleza.hims.tv.screens.ActivityLauncher;
import com.pelleza.hims.tv.screens.ActivityWaitingNetwork;
import com.pelleza.hims.tv.screens.FragmentEmergency;
import com.pelleza.hims.tv.screens.FragmentMainMenu;
import com.pelleza.hims.tv.screens.FragmentWelcome;
import com.pelleza.hims.tv.screens.MainActivity;
import com.pelleza.hims.tv.screens.StarterActivity;
import com.pelleza.hims.tv.widgets.LoginAlertDialog;
import com.pelleza.hims.tv.widgets.PinAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The jobs of the app's start: logins, next start, update, launcher home, new guest, network loss, log out, remote keys. */
public class StartJobsTest extends AppTest {
    /**
     * A device id that matches no room on the fake server, so its zero-touch check answers 404.
     */
    private static final String UNKNOWN_TV = "0f0e0d0c0b0a0999";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Index into server.log where the current test's calls begin; tests that call the server
     * themselves before launching move it forward.
     */
    private int mark;

    @Before
    public void markLog() {
        mark = server.log.size();
    }

    @Test
    public void firstStartLogsInZeroTouchAndOpensTheMainMenu() throws Exception {
        startInRoom101();
        // assertInOrder allows other calls between these; datetime and remote are only checked for
        // presence because their place in the sequence is not fixed.
        assertInOrder("POST /auth/check 200", "POST /auth/token 200", "PUT /device 200", "GET /apks 200",
                "POST /applications 200", "GET /auth/redirects 200", "GET /emergency 200", "GET /applications 200", "GET /layouts 200");
        assertTrue(calls().contains("GET /system/datetime 200"));
        assertTrue(calls().contains("GET /system/remote 200"));
        JsonObject room = state("101");
        assertTrue(room.get("device").isJsonObject());
        assertTrue(room.get("installedApps").isJsonArray());
        // The zero-touch login stores the server address and the room's username for later starts.
        assertEquals(server.url, PrefUtils.getIpAddress(app));
        assertEquals("tv-101", PrefUtils.getCredentials(app).username);
    }

    @Test
    public void firstStartFetchesWelcomeAndBenefitsWhenAsked() {
        // Room 102 asks for the introduction video, the welcome and the benefits (rooms.json).
        driver.setDeviceId("a1b2c3d4e5f60102");
        driver.launch();
        // The wait ends on the layouts fetch because it is the last call asserted below.
        driver.runUntil("MainActivity", 30000, () -> calls().contains("GET /layouts 200"));
        assertInOrder("GET /auth/redirects 200", "GET /introductions/welcome 200", "GET /emergency 200",
                "GET /applications 200", "GET /introductions/benefits 200", "GET /layouts 200");
    }

    @Test
    public void unknownDeviceEndsOnTheLauncher() {
        driver.setDeviceId(UNKNOWN_TV);
        driver.launch();
        driver.runUntilActivity(ActivityLauncher.class, 20000);
        assertTrue(calls().contains("POST /auth/check 404"));
        assertFalse(calls().contains("POST /auth/token 200"));
        // With no login, the launcher shows only its fixed tiles.
        assertTrue(driver.texts().containsAll(List.of("Apps", "Hotel", "Add")));
    }

    @Test
    public void manualLoginThroughTheHotelTile() {
        driver.setDeviceId(UNKNOWN_TV);
        driver.launch();
        driver.runUntilActivity(ActivityLauncher.class, 20000);
        // RIGHT moves from Apps to the Hotel tile, whose OK opens the address dialog.
        driver.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // No address typed: the address is refused.
        driver.key(KeyEvent.KEYCODE_DPAD_DOWN);
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitForText(app.getString(R.string.invalid_server_address));
        // The first OK closes the error alert; UP returns to the address field.
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        driver.key(KeyEvent.KEYCODE_DPAD_UP);
        driver.type(server.url);
        driver.key(KeyEvent.KEYCODE_DPAD_DOWN);
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        driver.runUntil("the room dialog", 10000, () -> driver.topDialog() instanceof LoginAlertDialog);
        // Room 101 with a wrong password gives "Room not found" and leaves the launcher on top;
        // the server logs it as a 403 on /auth/login.
        driver.type("101");
        driver.key(KeyEvent.KEYCODE_DPAD_DOWN);
        driver.type("wrong");
        driver.key(KeyEvent.KEYCODE_DPAD_DOWN);
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitForText("Room not found");
        assertTrue(driver.top() instanceof ActivityLauncher);
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        driver.key(KeyEvent.KEYCODE_DPAD_UP);
        driver.type("sunrise");
        driver.key(KeyEvent.KEYCODE_DPAD_DOWN);
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // After the correct password the app reaches the main menu and saves both the typed
        // address and the room number.
        driver.runUntil("the main menu", 30000, () -> visible(FragmentMainMenu.class) != null);
        assertEquals(server.url, PrefUtils.getIpAddress(app));
        assertEquals("101", PrefUtils.getRoomNumber(app));
        assertTrue(calls().contains("POST /auth/login 403"));
    }

    /** Starts the app on a TV the server does not know, with the login of an earlier start of room 101 saved. */
    private void startWithSavedLogin(String token, String password) {
        driver.setDeviceId(UNKNOWN_TV);
        PrefUtils.saveIpAddress(app, server.url);
        PrefUtils.saveToken(app, token);
        PrefUtils.saveCredentials(app, new InitLoginData.Credentials("tv-101", password));
        driver.launch();
    }

    @Test
    public void nextStartUsesTheSavedAddressAndToken() throws Exception {
        // The token is fetched directly from the server's token endpoint, then mark is moved past
        // that request, so calls() holds only what the app sends.
        String token = new JsonParser().parse(server.admin("/api/device/v5/auth/token",
                "{\"username\": \"tv-101\", \"password\": \"r101-Xq7pLm\"}")).getAsJsonObject().get("accessToken").getAsString();
        mark = server.log.size();
        startWithSavedLogin(token, "r101-Xq7pLm");
        driver.runUntil("the main menu", 30000, () -> visible(FragmentMainMenu.class) != null);
        // With a valid saved token the very first call is PUT /device; no auth check and no new
        // token request happen.
        assertEquals("PUT /device 200", calls().get(0));
        assertFalse(calls().contains("POST /auth/token 200"));
        assertEquals(token, PrefUtils.getToken(app));
    }

    @Test
    public void nextStartRenewsARejectedTokenWithTheSavedCredentials() {
        // The server does not know this token: PUT /device gets 401, the saved credentials get a
        // fresh token, and the device update is retried with it, all without a zero-touch check.
        startWithSavedLogin("token-of-yesterday", "r101-Xq7pLm");
        driver.runUntil("the main menu", 30000, () -> visible(FragmentMainMenu.class) != null);
        assertFalse(calls().contains("POST /auth/check 404"));
        assertInOrder("PUT /device 401", "POST /auth/token 200", "PUT /device 200", "GET /auth/redirects 200");
        assertNotEquals("token-of-yesterday", PrefUtils.getToken(app));
    }

    @Test
    public void rejectedTokenAndCredentialsFallBackToTheZeroTouchLogin() {
        // With both the token and the password refused, the app falls back to the zero-touch
        // check, which answers 404 for this TV and leaves it on the launcher.
        startWithSavedLogin("token-of-yesterday", "changed");
        driver.runUntilActivity(ActivityLauncher.class, 30000);
        assertInOrder("PUT /device 401", "POST /auth/token 403", "POST /auth/check 404");
    }

    @Test
    public void updateIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Tells the fake server to offer an update, so the start stops at the update screen.
        server.admin("/admin/apks", "{\"update\": true}");
        driver.setDeviceId(ROOM_101_TV);
        driver.launch();
        driver.runUntilActivity(ActivityHaveUpdates.class, 30000);
        // BACK must not leave the update screen; only OK goes on, to the download.
        driver.key(KeyEvent.KEYCODE_BACK);
        assertTrue(driver.top() instanceof ActivityHaveUpdates);
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // outsideIntents collects the intents the app sends to other apps; the first one here must
        // hand the downloaded APK to the package installer.
        driver.runUntil("the installer", 10000, () -> !driver.outsideIntents.isEmpty());
        Intent install = driver.outsideIntents.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(calls().contains("GET /media/app-update.apk 200"));
    }

    @Test
    public void launcherStartsAppsAndFavourites() {
        // Installs two apps on the emulated device so the app list has entries to start and to
        // add.
        driver.installApp("com.google.android.youtube.tv", "YouTube");
        driver.installApp("com.spotify.tv.android", "Spotify");
        driver.setDeviceId(UNKNOWN_TV);
        driver.launch();
        driver.runUntilActivity(ActivityLauncher.class, 20000);
        // YouTube is a favourite from the start.
        assertEquals(List.of("Apps", "Hotel", "YouTube", "Add"), launcherTiles());
        // OK on the first tile opens the app list, where RIGHT then OK starts the second app,
        // Spotify.
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        driver.runUntilActivity(ActivityApplications.class, 5000);
        driver.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("com.spotify.tv.android", driver.outsideIntents.get(0).getComponent().getPackageName());
        driver.key(KeyEvent.KEYCODE_BACK);
        driver.runUntilActivity(ActivityLauncher.class, 5000);
        // Three RIGHTs go from Apps past Hotel and YouTube to the Add tile, at index 3.
        for (int i = 0; i < 3; i++)
            driver.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        driver.runUntilActivity(ActivityApplications.class, 5000);
        // In the add list, RIGHT then OK picks Spotify as a favourite; it is inserted before Add.
        driver.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        driver.key(KeyEvent.KEYCODE_BACK);
        driver.runUntilActivity(ActivityLauncher.class, 5000);
        assertEquals(List.of("Apps", "Hotel", "YouTube", "Spotify", "Add"), launcherTiles());
        driver.run(1000); // the list takes one OK a second
        // The focus stays at its place in the list, now on the new favourite.
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The OK lands on Spotify, so the new favourite starts as the second outside intent.
        assertEquals(2, driver.outsideIntents.size());
        assertEquals("com.spotify.tv.android", driver.outsideIntents.get(1).getComponent().getPackageName());
    }

    @Test
    public void newGuestFindsNothingOfThePreviousGuest() throws Exception {
        // A wake-up 24 hours ahead (86,400,000 ms), an EPG reminder one hour ahead (fromAt is in
        // seconds) and a VOD position of 42 s stand for what the previous guest left.
        PrefUtils.addWakeUpItem(app, new WakeUpItem(System.currentTimeMillis() + 86_400_000L));
        EpgItem show = new EpgItem();
        show.fromAt = System.currentTimeMillis() / 1000 + 3600;
        PrefUtils.addEpgItemNatification(app, "c1", new EPGProgram(show));
        PrefUtils.saveCurrentVodPosition(app, "v1", 42_000L);
        // The check-in of a new guest before the start must make the app drop all three.
        server.admin("/admin/checkin", "{\"room\": \"101\", \"guest\": \"Mr. Bob Stone\"}");
        startInRoom101();
        PrefUtils.loadWakeUpItems(app);
        PrefUtils.loadEpgNotifyItems(app);
        assertTrue(PrefUtils.loadWakeUpItemsIfNeed(app).isEmpty());
        assertTrue(PrefUtils.loadEpgNotifyItemsIfNeed(app).isEmpty());
        assertEquals(0L, PrefUtils.getCurrentVodPosition(app, "v1"));
    }

    @Test
    public void networkLossShowsTheWaitingScreenAndTheRequestResumes() throws Exception {
        startInRoom101();
        // Right after a screen poll, so that the next one waits for the channels' request.
        driver.runUntil("a screen poll", 15000, () -> calls().contains("POST /screen 200"));
        // The fake server stops answering for 20 seconds.
        server.admin("/admin/outage", "{\"seconds\": 20}");
        driver.run(300);
        // By the activity asserted below, this OK opens the channels catalog, whose requests fail
        // during the outage and bring up the waiting screen.
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        driver.runUntilActivity(ActivityWaitingNetwork.class, 10000);
        // The settings ask for the manager PIN (9999 in layouts.json); a wrong one is refused.
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        driver.runUntil("the PIN dialog", 3000, () -> driver.topDialog() instanceof PinAlertDialog);
        enterPin("1111");
        // A wrong PIN only shows a toast and opens nothing.
        assertEquals(app.getString(R.string.wrongpin), ShadowToast.getTextOfLatestToast());
        assertTrue(driver.outsideIntents.isEmpty());
        // Four DELs clear the four digits typed before the correct PIN is entered.
        for (int i = 0; i < 4; i++)
            driver.key(KeyEvent.KEYCODE_DEL);
        enterPin("9999");
        assertEquals(Settings.ACTION_SETTINGS, driver.outsideIntents.get(0).getAction());
        // The second button opens the Wi-Fi settings and asks for the PIN again.
        driver.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        enterPin("9999");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, driver.outsideIntents.get(1).getAction());
        // Once the outage ends, the channels' request completes without the guest pressing
        // anything, and the catalog is on top.
        driver.runUntil("the channels", 30000, () -> calls().contains("GET /channels 200"));
        assertTrue(driver.top() instanceof ActivityChannelsCatalog);
        assertInOrder("POST /admin/outage 200", "GET /channels/genres 200", "GET /channels 200");
    }

    @Test
    public void logOutFromTheMenu() {
        // A TV the server does not know, so that the launcher does not log in again by itself.
        startWithSavedLogin("token-of-yesterday", "r101-Xq7pLm");
        driver.runUntil("the main menu", 30000, () -> visible(FragmentMainMenu.class) != null);
        pressMenuItem("Log out");
        waitForText(app.getString(R.string.logout_confirm));
        // RIGHT moves to the confirming button of the log-out dialog.
        driver.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        driver.runUntilActivity(ActivityLauncher.class, 10000);
        // Logging out empties the saved token, address and username.
        assertEquals("", PrefUtils.getToken(app));
        assertEquals("", PrefUtils.getIpAddress(app));
        assertEquals("", PrefUtils.getCredentials(app).username);
    }

    @Test
    public void remoteKeyRunsItsMenuAction() {
        startInRoom101();
        // hotel.json maps key 183 (the red key) to OPEN_CHANNELS.
        driver.key(KeyEvent.KEYCODE_PROG_RED);
        driver.runUntilActivity(ActivityChannelsCatalog.class, 5000);
    }

    @Test
    public void deviceInfoIsSentWholeWhenThePhoneStatePermissionIsGranted() throws Exception {
        // The permission is granted before the start, so the device report includes the fields
        // that need it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        startInRoom101();
        JsonObject device = state("101").getAsJsonObject("device");
        assertEquals(Build.BRAND, device.get("brand").getAsString());
        assertEquals("1920x1080", device.get("screenResolution").getAsString());
    }

    private List<String> launcherTiles() {
        // Reads the launcher's tiles in display order, taking each item's private menuInfo title
        // by reflection.
        RecyclerView list = driver.top().findViewById(R.id.mainMenuListView);
        List<String> tiles = new ArrayList<>();
        for (MainMenuAdapter.MainMenuItem item : ((MainMenuAdapter) list.getAdapter()).items)
            tiles.add(ReflectionHelpers.<MenuInfo>getField(item, "menuInfo").title);
        return tiles;
    }

    @Test
    public void permissionGrantedAtThePromptStartsOneLogin() {
        driver.setDeviceId(UNKNOWN_TV);
        // setup() runs the starter activity through create, start and resume, as a normal launch
        // would.
        ActivityController<StarterActivity> starter = Robolectric.buildActivity(StarterActivity.class).setup();
        // The system's prompt holds the screen paused while the guest grants the permission.
        starter.pause();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Delivers the grant result as the system would, while the activity is paused.
        starter.get().onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        starter.resume();
        driver.runUntil("the check", 10000, () -> calls().contains("POST /auth/check 404"));
        // An extra second gives a second check time to appear, if one were sent.
        driver.run(1000);
        // Exactly one zero-touch check may follow the grant.
        assertEquals(1, calls().stream().filter("POST /auth/check 404"::equals).count());
    }

    @Test
    public void emergencyShowsOverTheWelcome() throws Exception {
        // Room 102 asks for the introduction video, the welcome and the benefits (rooms.json).
        driver.setDeviceId("a1b2c3d4e5f60102");
        driver.launch();
        // BACK skips the introduction video so the welcome screen shows.
        driver.runUntilActivity(ActivityIntroductionVideo.class, 30000);
        driver.key(KeyEvent.KEYCODE_BACK);
        driver.runUntil("the welcome", 20000, () -> visible(FragmentWelcome.class) != null);
        // Switching room 102's emergency on at the server must bring the emergency screen up over
        // the welcome within 15 s.
        server.admin("/admin/emergency", "{\"room\":\"102\",\"on\":true}");
        driver.runUntil("the emergency over the welcome", 15000, () -> visible(FragmentEmergency.class) != null);
    }

    private JsonObject state(String room) throws Exception {
        return new JsonParser().parse(server.admin("/admin/state?room=" + room, null)).getAsJsonObject();
    }

    /** The server's calls since the test began, as "METHOD /path status" (API paths without their prefix). */
    private List<String> calls() {
        List<String> calls = new ArrayList<>();
        // Only five-word log lines whose fourth word starts with "room=" count. Words 1, 2 and 4
        // are kept, with the API prefix and any query removed. Example: the words T, POST,
        // /api/device/v5/auth/check?x=1, room=101, 404 become "POST /auth/check 404".
        for (String line : server.logSince(mark)) {
            String[] words = line.split(" ");
            if (words.length == 5 && words[3].startsWith("room="))
                calls.add(words[1] + " " + words[2].replace("/api/device/v5", "").replaceAll("\\?.*", "") + " " + words[4]);
        }
        return calls;
    }

    private void assertInOrder(String... expected) {
        List<String> calls = calls();
        // Each expected call is searched for after the last one matched; at += next + 1 turns the
        // index found in the sublist into an index in the full list. Example: calls A, B, C, B
        // with expected B, C finds B at 1, then C at offset 0 of the rest, so at becomes 2.
        int at = -1;
        for (String call : expected) {
            int next = calls.subList(at + 1, calls.size()).indexOf(call);
            // On a miss, the message names the call that was matched before it and lists all
            // calls.
            assertTrue(call + " after " + (at < 0 ? "the start" : calls.get(at)) + " in " + calls, next >= 0);
            at += next + 1;
        }
    }
}
