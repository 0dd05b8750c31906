/*
 * Checks two things in MainMenuAdapter: that the row with the focus is scaled when normal and
 * selected rows share one layout, and that binding a row without an image into a reused holder
 * clears the image the holder showed before. Both tests build the same three-row menu with the
 * helper below.
 */
package com.pelleza.hims.tv.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelleza.hims.tv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuAdapterTest {
    /**
     * JUnit makes a new instance for each test, so each test gets an Activity of its own.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void withOneLayoutForNormalAndSelectedRowsTheFocusedRowIsScaled() {
        // The same layout is passed for normal and selected rows.
        MainMenuAdapter adapter = menu(R.layout.main_menu_list_item_1, R.layout.main_menu_list_item_1);
        RecyclerView list = new RecyclerView(activity);
        list.setAdapter(adapter);
        MainMenuAdapter.prepareDPADHorizontal(adapter, list);
        activity.setContentView(list);
        list.setFocusable(true);
        list.requestFocus();
        // Lets the list lay out and bind its rows before the key is sent.
        shadowOf(Looper.getMainLooper()).idle();

        // One move right puts the focus on row 1; the test expects row 0 back at scale 1 and row 1
        // at 1.1.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1f, scaleOf(list, 0), 0.001f);
        assertEquals(1.1f, scaleOf(list, 1), 0.001f);
    }

    @Test
    public void aRowWithoutImageShowsNoneInAHolderThatShowedAnother() {
        MainMenuAdapter adapter = menu(R.layout.launcher_menu_list_item, R.layout.launcher_menu_list_item_selected);
        // One holder is bound to row 1 and then to row 2, as a RecyclerView reuses a holder.
        MainMenuAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 1);
        adapter.onBindViewHolder(holder, 2);
        // Row 2 has a null drawable, so the red drawable from row 1 must not remain.
        assertNull(holder.mImageView.getDrawable());
    }

    /** Three rows; the second has an image of its own. */
    private MainMenuAdapter menu(int layout, int selectedLayout) {
        MainMenuAdapter adapter = new MainMenuAdapter(activity, layout, selectedLayout);
        // The cast to Drawable selects the constructor that takes a drawable.
        adapter.items.add(new MainMenuAdapter.MainMenuItem("TV", "#B59A56", (Drawable) null, null));
        adapter.items.add(new MainMenuAdapter.MainMenuItem("Apps", "#B59A56", new ColorDrawable(Color.RED), null));
        adapter.items.add(new MainMenuAdapter.MainMenuItem("Hotel", "#BFA563", (Drawable) null, null));
        return adapter;
    }

    private static float scaleOf(RecyclerView list, int position) {
        return ((MainMenuAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position)).mContent.getScaleX();
    }
}
