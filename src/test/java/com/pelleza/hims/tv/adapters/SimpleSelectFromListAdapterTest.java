/*
 * Checks that SimpleSelectFromListAdapter shows an icon again when a holder that hid it for an
 * icon-less row is reused for a row with an icon. The first airport has an empty icon and the
 * second a URL.
 */
package com.pelleza.hims.tv.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.pelleza.hims.tv.api.SimpleNameIconItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SimpleSelectFromListAdapterTest {

    @Test
    public void aRowWithAnIconShowsItInAHolderThatHidItsIcon() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The click listener does nothing; only binding is tested.
        SimpleSelectFromListAdapter adapter = new SimpleSelectFromListAdapter(activity, (item, position) -> { });
        ArrayList<SimpleNameIconItem> airports = new ArrayList<>();
        airports.add(airport("Lakeview Regional", ""));
        airports.add(airport("Capital International", "http://localhost/flags/capital.png"));
        adapter.setItems(airports);
        SimpleSelectFromListAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        // An empty icon string must hide the image view.
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.simpleImageView.getVisibility());
        // A non-empty icon must make it visible again; the test checks only visibility, not
        // whether the image loads.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.simpleImageView.getVisibility());
    }

    private static SimpleNameIconItem airport(String title, String icon) {
        SimpleNameIconItem item = new SimpleNameIconItem();
        item.title = title;
        item.icon = icon;
        return item;
    }
}
