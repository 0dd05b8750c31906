/*
 * Robolectric tests that drive the room-service, reservation and info-page screens with
 * remote-control keys through the shared driver from AppTest, then read what the fake server
 * recorded for room 101. Each key press goes through key(), which runs the app for 300 ms before
 * the next press. Every test starts with startInRoom101(), and the waits with driver.runUntil give
 * asynchronous screens and server replies time to show. The checkout helper leaves a one-dish
 * room-service cart on the checkout screen for the failure and recreation tests.
 */
package com.pelleza.hims.tv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import com.pelleza.hims.tv.AppTest;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.adapters.CartDetailsAdapter;
import com.pelleza.hims.tv.screens.ActivityPage;
import com.pelleza.hims.tv.screens.FragmentAreaSingle;
import com.pelleza.hims.tv.screens.FragmentAreasCheckout;
import com.pelleza.hims.tv.screens.FragmentBillingSimple;
import com.pelleza.hims.tv.screens.FragmentMainMenu;
import com.pelleza.hims.tv.screens.FragmentSubMenu;
import com.pelleza.hims.tv.screens.MainActivity;
import com.pelleza.hims.tv.widgets.CustomTimePickerDialog;
import com.pelleza.hims.tv.widgets.SelectAreaOrderAlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;

/** Room service, reservations and info pages, from the main menu to what the server records. */
public class ServicesJobsTest extends AppTest {

    @Test
    public void roomServiceOrderReachesTheServerAndTheBill() throws Exception {
        startInRoom101();
        pressMenuItem("Dining & Room Service");
        waitForText("Lake Restaurant");
        ok();
        // The time limits differ per wait: dialogs get 5 s, while screens that must load their
        // items from the server get up to 15 s.
        driver.runUntil("the order or reserve choice", 5000, () -> driver.topDialog() instanceof SelectAreaOrderAlertDialog);
        ok();
        driver.runUntil("the room service items", 15000, () -> visible(FragmentAreaSingle.class) != null && driver.texts().contains("Omelette"));
        // Focus moves to the cart button; pressing it with nothing added must bring up the
        // empty-cart alert, which closeAlert() dismisses.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        ok();
        waitForText("Your cart is empty");
        closeAlert();
        // By the orders asserted below, these presses leave two of rs-continental and one rs-water
        // in the cart, for a total of 33.50 EUR.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        ok();
        ok();
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        ok();
        // The screen's texts are the failure message, so a wrong total shows what was on screen
        // instead.
        assertTrue(driver.texts().toString(), driver.texts().contains("33.50 EUR"));
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        ok();
        driver.runUntil("the checkout", 5000, () -> visible(FragmentAreasCheckout.class) != null);
        ok();
        waitForText("Order submitted");
        JSONArray orders = orders();
        // The server keeps the cart's order: the continental with quantity 2 first, the water
        // second.
        assertEquals(2, orders.length());
        assertEquals("rs-continental", orders.getJSONObject(0).getString("refId"));
        assertEquals(2, orders.getJSONObject(0).getInt("quantity"));
        assertEquals("rs-water", orders.getJSONObject(1).getString("refId"));
        ok();
        driver.runUntil("the main menu", 5000, () -> visible(FragmentMainMenu.class) != null);
        pressSubMenuItem("My Stay", "My Bill");
        // The bill must show the same 33.50 EUR that the cart showed, which proves the order was
        // charged to the room.
        driver.runUntil("the bill", 10000, () -> visible(FragmentBillingSimple.class) != null && driver.texts().contains("33.50 EUR"));
    }

    @Test
    public void areaItemReservesATableForThePickedDayAndTime() throws Exception {
        startInRoom101();
        pressSubMenuItem("My Stay", "Lake Restaurant");
        // Opening the area from the My Stay sub-menu reaches the same order-or-reserve dialog;
        // DPAD_RIGHT picks its second choice, the reservation.
        driver.runUntil("the order or reserve choice", 10000, () -> driver.topDialog() instanceof SelectAreaOrderAlertDialog);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        ok();
        driver.runUntil("the time picker", 5000, () -> driver.topDialog() instanceof CustomTimePickerDialog);
        CustomTimePickerDialog picker = (CustomTimePickerDialog) driver.topDialog();
        // The hour the picker starts on is read before any key moves it, so the expected value can
        // be derived from it.
        int hour = ((NumberPicker) picker.findViewById(R.id.hourPicker)).getValue();
        // By the asserts below, DOWN on the day picker moves to the next day (value 1) and DOWN on
        // the hour picker adds one hour; the two RIGHTs then reach the confirming button.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // The server forgot the TV's token meanwhile; the app logs in again on its own.
        server.admin("/admin/revoke-tokens", "{}");
        int day = ((NumberPicker) picker.findViewById(R.id.dayPicker)).getValue();
        int pickedHour = ((NumberPicker) picker.findViewById(R.id.hourPicker)).getValue();
        int minute = ((NumberPicker) picker.findViewById(R.id.minutePicker)).getValue();
        assertEquals(1, day);
        // The modulo wraps midnight: a start hour of 23 expects 0.
        assertEquals((hour + 1) % 24, pickedHour);
        ok();
        waitForText("Order submitted");
        // Expected time is tomorrow at the picked hour and minute with seconds zeroed.
        // Calendar.add rolls over the month end, and dividing by 1000 drops the leftover
        // milliseconds, matching the server's whole seconds.
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_MONTH, 1);
        expected.set(Calendar.HOUR_OF_DAY, pickedHour);
        expected.set(Calendar.MINUTE, minute);
        expected.set(Calendar.SECOND, 0);
        JSONObject reservation = orders().getJSONObject(0);
        assertEquals("reservation", reservation.getString("kind"));
        assertEquals("lake-restaurant", reservation.getString("refId"));
        assertEquals(expected.getTimeInMillis() / 1000, reservation.getLong("expectAt"));
        ok();
        // Reopening and taking the first choice must list the restaurant's dishes, so the
        // reservation left the area usable for ordering.
        pressSubMenuItem("My Stay", "Lake Restaurant");
        driver.runUntil("the order or reserve choice", 10000, () -> driver.topDialog() instanceof SelectAreaOrderAlertDialog);
        ok();
        driver.runUntil("the restaurant's dishes", 15000, () -> visible(FragmentAreaSingle.class) != null && driver.texts().contains("Lake Trout"));
    }

    @Test
    public void pageShowsItsContentAndOrdersForThePickedTime() throws Exception {
        startInRoom101();
        pressSubMenuItem("Hotel Info", "Spa & Wellness");
        driver.runUntilActivity(ActivityPage.class, 10000);
        waitForText("Order for 65.00 EUR");
        ActivityPage page = (ActivityPage) driver.top();
        // The image loads asynchronously, so the test polls until the ImageView has a drawable
        // instead of checking at once.
        driver.runUntil("the page's image", 10000, () -> ((ImageView) page.findViewById(R.id.page_info_pager_image)).getDrawable() != null);
        assertTrue(driver.texts().contains("Spa & Wellness"));
        // The page body goes into the WebView through loadDataWithBaseURL; the shadow keeps the
        // last data passed, which must hold the page's text.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.pageInfoWebview)).getLastLoadDataWithBaseURL().data.contains("Lakeside Spa"));
        assertEquals(3, ((RecyclerView) page.findViewById(R.id.sightGalleryList)).getAdapter().getItemCount());
        ok();
        driver.runUntil("the time picker", 5000, () -> driver.topDialog() instanceof CustomTimePickerDialog);
        NumberPicker hours = driver.topDialog().findViewById(R.id.hourPicker);
        int hour = hours.getValue();
        key(KeyEvent.KEYCODE_DPAD_UP);
        // UP lowers the hour and wraps: from 0 it gives 23, hence (hour + 23) % 24.
        assertEquals((hour + 23) % 24, hours.getValue());
        int minute = ((NumberPicker) driver.topDialog().findViewById(R.id.minutePicker)).getValue();
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        ok();
        waitForText("Order submitted");
        Calendar expected = Calendar.getInstance();
        // Only hour and minute are set on today's date, so the comparison below is made in whole
        // minutes; the current seconds of Calendar.getInstance() would otherwise not match.
        expected.set(Calendar.HOUR_OF_DAY, hours.getValue());
        expected.set(Calendar.MINUTE, minute);
        JSONObject order = orders().getJSONObject(0);
        assertEquals("spa", order.getString("refId"));
        // expectAt is in seconds, so dividing by 60 and the milliseconds by 60000 brings both to
        // minutes.
        assertEquals(expected.getTimeInMillis() / 60000, order.getLong("expectAt") / 60);
        ok();
        driver.runUntilActivity(MainActivity.class, 5000);
    }

    @Test
    public void checkoutRefusedByTheServerSaysSoAndRecordsNothing() throws Exception {
        startInRoom101();
        openRoomServiceCheckoutWithTheFirstDish();
        // Meanwhile the kitchen took the dish off the menu: the server no longer knows it.
        ArrayList<CartDetailsAdapter.CartAreaItem> cart = ReflectionHelpers.getField(visible(FragmentAreasCheckout.class), "items");
        cart.get(0).areaItem.id = "rs-soup";
        ok();
        waitForText("buyAreaItems failed by: code: 400 message: Bad Request");
        // A refused checkout must leave the room with no orders at all, and the checkout screen
        // stays up after the alert.
        assertEquals(0, orders().length());
        closeAlert();
        assertTrue(visible(FragmentAreasCheckout.class) != null);
    }

    @Test
    public void areaScreensAndSubMenusComeBackWhenTheActivityIsRecreated() throws Exception {
        startInRoom101();
        openRoomServiceCheckoutWithTheFirstDish();
        // A configuration change: Android makes the group, area and checkout screens anew.
        driver.top().recreate();
        driver.runUntil("the main menu", 30000, () -> visible(FragmentMainMenu.class) != null);
        pressMenuItem("My Stay");
        driver.runUntil("the sub-menu", 10000, () -> visible(FragmentSubMenu.class) != null && driver.texts().contains("My Bill"));
        // A second recreation, this time from a sub-menu, must also land on the main menu.
        driver.top().recreate();
        driver.runUntil("the main menu", 30000, () -> visible(FragmentMainMenu.class) != null);
    }

    /** From the main menu to the room service's choice to order or reserve. */
    private void openRoomServiceCheckoutWithTheFirstDish() {
        pressMenuItem("Dining & Room Service");
        waitForText("Room Service");
        ok();
        driver.runUntil("the order or reserve choice", 5000, () -> driver.topDialog() instanceof SelectAreaOrderAlertDialog);
        ok();
        driver.runUntil("the room service items", 15000, () -> driver.texts().contains("Omelette"));
        // The first OK on the item list adds the focused first dish; RIGHT then moves to the cart
        // button, which opens the checkout.
        ok();
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        ok();
        driver.runUntil("the checkout", 5000, () -> visible(FragmentAreasCheckout.class) != null);
    }

    private JSONArray orders() throws Exception {
        // Reads the fake server's recorded state for room 101 and returns its orders array, in the
        // order the server stored them.
        return new JSONObject(server.admin("/admin/state?room=101", null)).getJSONArray("orders");
    }

    /** Closes the alert on top; its OK button may not have the focus yet (the ScrollView around it may). */
    private void closeAlert() {
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        ok();
        // Waits up to 3 s until no dialog is on top, so the next key goes to the screen below.
        driver.runUntil("the alert to close", 3000, () -> driver.topDialog() == null);
    }

    private void ok() {
        // DPAD_CENTER is the remote's OK key.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    private void key(int keyCode) {
        driver.key(keyCode);
        // Running the app for 300 ms after each key lets focus changes and posted work finish
        // before the next press; without it, presses could land on the wrong view.
        driver.run(300);
    }
}
