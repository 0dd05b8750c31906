/*
 * Runs against the local server that AppTest resets before each test. One test reads JSON without
 * its type fields through Gson; one revokes the room's tokens and sends two requests at once,
 * expecting each its own answer after the relogin; one turns request logging off and checks that a
 * server-side message still reaches the screen.
 */
package com.pelleza.hims.tv.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.google.gson.Gson;
import com.pelleza.hims.tv.AppDecisionConfig;
import com.pelleza.hims.tv.AppTest;
import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.screens.CustomMessageActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Response;

/** The server connection's rules: what its data reads as, and how a request lives through a relogin. */
public class NetworkServiceTest extends AppTest {

    @Test
    public void dataWithoutItsTypeFieldsReadsAsUnknownOrGrid() {
        Gson gson = new Gson();
        // Each JSON lacks the field that selects the type, so the getters must fall back to
        // UNKNOWN or IDM_GRID.
        assertEquals(AdvertisingInfo.AdType.UNKNOWN, gson.fromJson("{\"title\":\"Spa\"}", AdvertisingInfo.class).getAdType());
        assertEquals(LayoutsInfo.BackgroundType.UNKNOWN, gson.fromJson("{\"layout.logo\":\"/media/logo.png\"}", LayoutsInfo.class).getBackgroundType());
        assertEquals(AreaInfo.ItemDisplayMode.IDM_GRID, gson.fromJson("{\"id\":\"spa\"}", AreaInfo.class).getItemDisplayMode());
    }

    /** Runs the call on a thread of its own and hands back its response, or the exception it threw. */
    private static Thread execute(Call<?> call, AtomicReference<Object> result) {
        Thread thread = new Thread(() -> {
            try {
                result.set(call.execute());
            } catch (Exception e) {
                result.set(e);
            }
        });
        thread.start();
        return thread;
    }

    @Test
    public void requestsAnswered401GetTheirOwnResponsesAfterASlowRelogin() throws Exception {
        startInRoom101();
        // The API comes from the singleton built for the address the app saved at start.
        NetworkService.JSONHimsApi api = NetworkService.getInstance(PrefUtils.getIpAddress(driver.top())).getHimsJSONApi();
        // With the room's tokens revoked, the next requests are answered 401 and need a new login.
        server.admin("/admin/revoke-tokens", "{\"room\":\"101\"}");
        AtomicReference<Object> layouts = new AtomicReference<>();
        AtomicReference<Object> menus = new AtomicReference<>();
        // Each call runs on a thread of its own, so both are in flight together.
        Thread first = execute(api.getLayoutInfo(), layouts);
        Thread second = execute(api.getMenuInfos(), menus);
        // The new tokens' replies wait for the main looper, which stands still for 5 s meanwhile.
        Thread.sleep(5000);
        // Drives the main looper until both threads finish, for up to 20 s.
        driver.runUntil("both replies", 20000, () -> !first.isAlive() && !second.isAlive());
        // The layouts answer must carry a logo and the menus answer must not be empty, so neither
        // got the other's response.
        assertNotNull(((LayoutsInfo) ((Response<?>) layouts.get()).body()).logo);
        assertFalse(((MenuInfo.MenuInfoArray) ((Response<?>) menus.get()).body()).isEmpty());
    }

    @Test
    public void withRequestLoggingOffRequestsAreStillSignedAndTheScreenIsPolled() throws Exception {
        // The static flag is restored in the finally block so later tests in this JVM see logging
        // on.
        AppDecisionConfig.logApiRequests = false;
        try {
            // The existing singleton's repeating requests are stopped and the singleton is
            // cleared, so getInstance builds a new one with logging off.
            NetworkService built = ReflectionHelpers.getStaticField(NetworkService.class, "mInstance");
            if (built != null)
                built.stopAllAutoRequests();
            ReflectionHelpers.setStaticField(NetworkService.class, "mInstance", null);
            startInRoom101();
            // A poll delay of 1000 ms lets the message be seen well within the 15 s wait.
            ReflectionHelpers.setField(NetworkService.getInstance(PrefUtils.getIpAddress(driver.top())), "updateScreenDelay", 1000L);
            // The test passes once the message for room 101 starts CustomMessageActivity.
            server.admin("/admin/message", "{\"room\":\"101\",\"title\":\"Pool\",\"message\":\"The pool closes at 9 pm.\"}");
            driver.runUntilActivity(CustomMessageActivity.class, 15000);
        } finally {
            AppDecisionConfig.logApiRequests = true;
        }
    }
}
