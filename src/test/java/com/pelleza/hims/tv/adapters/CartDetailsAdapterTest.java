/*
 * Checks the cart's counting and total: a second item with the same id adds to the first line, so
 * 2 × 24.00 + 7.50 = 55.5, and removing the trout twice leaves only the strudel at 7.5.
 */
package com.pelleza.hims.tv.adapters;

import static org.junit.Assert.assertEquals;

import com.pelleza.hims.tv.api.AreaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CartDetailsAdapterTest {

    @Test
    public void anItemAddedTwiceCountsTwiceAndLeavesTheCartWhenItsLastOneIsRemoved() {
        CartDetailsAdapter cart = new CartDetailsAdapter(null);
        AreaItem trout = item("lr-trout", "24.00"), strudel = item("lr-strudel", "7.50");
        cart.addItem(trout);
        cart.addItem(strudel);
        // A separate AreaItem object with the id "lr-trout" still joins the first line, giving two
        // lines with a count of 2 on the first.
        cart.addItem(item("lr-trout", "24.00"));
        assertEquals(2, cart.items.size());
        assertEquals(2, cart.items.get(0).count);
        assertEquals(55.5f, CartDetailsAdapter.calculateAllCartItem(cart.items), 0.001f);
        // The first removal brings the trout's count to 1; the second drops its line.
        cart.removeItem(trout);
        cart.removeItem(trout);
        assertEquals(1, cart.items.size());
        assertEquals(strudel, cart.items.get(0).areaItem);
        assertEquals(7.5f, CartDetailsAdapter.calculateAllCartItem(cart.items), 0.001f);
    }

    private static AreaItem item(String id, String price) {
        AreaItem item = new AreaItem();
        item.id = id;
        item.price = price;
        return item;
    }
}
