/*
 * Builds MiltiFunctionalBackground over the multiFunctionalBackground view of activity_main,
 * switches it to the SLIDER background, pauses and resumes it, and then expects the slide
 * ViewPager to have moved to page 1 within 10 s of main-looper time.
 */
package com.pelleza.hims.tv.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.api.LayoutsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MiltiFunctionalBackgroundTest {

    @Test
    public void slidesGoOnAfterTheScreenIsPausedAndResumed() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The layout has to contain both views looked up below, the background container and
        // view_pager_slider.
        activity.setContentView(R.layout.activity_main);
        MiltiFunctionalBackground background = new MiltiFunctionalBackground(activity, activity.findViewById(R.id.multiFunctionalBackground));
        LayoutsInfo layoutsInfo = new LayoutsInfo();
        layoutsInfo.backgroundType = LayoutsInfo.BackgroundType.SLIDER;
        background.setLayoutsInfo(layoutsInfo);
        ViewPager slider = activity.findViewById(R.id.view_pager_slider);

        background.onPause();
        background.onResume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Page 1 is the one after the first, so at least one timed slide change ran after
        // onResume.
        assertEquals(1, slider.getCurrentItem());
    }
}
