/*
 * Manages a background area that shows a static image, a three-image slider or a looping silent
 * video, depending on the mode chosen in setLayoutsInfo. The constructor finds the views, sets up
 * a fading, fixed-speed page animation on the pager and starts a 10-second timer on the main
 * looper. Each tick moves the slider forward one page, but only in slider mode. Slider pages come
 * from an adapter that reports an effectively endless page count and maps each position back onto
 * the three URLs. onPause and onResume stop and restart both the timer and any video player.
 */
package com.pelleza.hims.tv.widgets;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Scroller;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.api.LayoutsInfo;
import com.pelleza.hims.tv.player.ManagerPlayer;
import com.pelleza.hims.tv.player.ManagerPlayerFabric;
import com.dalvivio.ImageUtils;

import java.lang.reflect.Field;

public class MiltiFunctionalBackground {
    static final String TAG = "MultiAutoCompleteTextView";
    View backgroundView;
    AppCompatActivity activity;
    LayoutsInfo layoutsInfo;
    View progressForMultiFuncBack;
    private ManagerPlayer managerPlayer;

    public MiltiFunctionalBackground(AppCompatActivity activity, View backgroundView) {
        this.backgroundView = backgroundView;
        mainViewBackgroundImage = backgroundView.findViewById(R.id.mainViewBackgroundImage);
        view_pager_slider = backgroundView.findViewById(R.id.view_pager_slider);
        view_pager_slider.setEnabled(false);
        progressForMultiFuncBack = backgroundView.findViewById(R.id.progressForMultiFuncBack);
        configScroller();
        this.activity = activity;
        initUpdate();
    }

    CustomViewPagerAdapterInfinityCount viewPagerAdapter;
    ImageView mainViewBackgroundImage;
    ViewPager view_pager_slider;


    /**
     * The true argument makes the pager draw pages in reverse order. If reflection fails, the
     * Throwable is swallowed and the pager keeps its default scroll speed.
     */
    void configScroller() {
        view_pager_slider.setPageTransformer(true, new FadeOutTransformation());
        // Replace the pager's private scroller so page changes take a fixed duration
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            MiltiFunctionalBackground.FixedSpeedScroller scroller = new MiltiFunctionalBackground.FixedSpeedScroller(view_pager_slider.getContext(), new LinearInterpolator());
            // The 2000 ms duration with a linear interpolator gives each slide change a
            // constant-speed, two-second fade.
            scroller.setFixedDuration(2000);
            mScroller.set(view_pager_slider, scroller);
        } catch (Throwable e) {
        }
    }


    /**
     * The delay is in milliseconds, so one tick comes every 10 seconds.
     */
    long updateTimerDelay = 10000;
    volatile Handler updateTimerHandler = new Handler(Looper.getMainLooper());
    /**
     * The task reschedules itself after every run, even when the tick throws. The timer therefore
     * keeps firing until updateTimerStop removes it.
     */
    volatile Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            try {
                onTickUpdate();
            } catch (Throwable e) {
                Log.e("currentSliderNum", String.valueOf(this) + " " + e);
            }
            updateTimerInit();
        }
    };

    void initUpdate() {
        updateTimerInit();

    }

    /**
     * Removing callbacks before posting means calls from the constructor, onResume and each tick
     * never leave more than one pending updateTask.
     */
    private void updateTimerInit() {
        {
            updateTimerHandler.removeCallbacks(updateTask);
            updateTimerHandler.postDelayed(updateTask, updateTimerDelay);
        }

    }

    private void updateTimerStop() {

        updateTimerHandler.removeCallbacks(updateTask);

    }

    /**
     * This value only grows from 0. Because the adapter maps page n to urls[n % 3], the fourth
     * tick moves to page 4 and shows urls[1].
     */
    volatile int currentSliderNum = 0;

    /**
     * Ticks that fire before any layout is set do nothing, but the timer still re-arms. The
     * adapter is used only in slider mode, where initSliderPager has already created it.
     */
    private void onTickUpdate() {
        if (layoutsInfo == null) {
            return;
        }
        if (layoutsInfo.getBackgroundType() == LayoutsInfo.BackgroundType.SLIDER) {
            currentSliderNum++;
            view_pager_slider.setCurrentItem(currentSliderNum, true);
            viewPagerAdapter.notifyDataSetChanged();
        }


    }


    /**
     * The hide is posted to the main looper, so this runnable can be run from any thread. It is
     * handed to the image loader and the player as their completion callback.
     */
    Runnable progressHideRunable = new Runnable() {
        @Override
        public void run() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    progressForMultiFuncBack.setVisibility(View.GONE);
                }
            });

        }
    };

    /**
     * All three views are hidden first, then only the one for the current type is shown. A type
     * that matches no branch leaves the area empty. Video set-up errors are logged rather than
     * thrown.
     */
    public void setLayoutsInfo(LayoutsInfo layoutsInfo) {

        this.layoutsInfo = layoutsInfo;
        view_pager_slider.setVisibility(View.GONE);
        backgroundView.findViewById(R.id.playerContainer).setVisibility(View.GONE);
        mainViewBackgroundImage.setVisibility(View.GONE);


        if (layoutsInfo.getBackgroundType() == LayoutsInfo.BackgroundType.IMAGE) {
            mainViewBackgroundImage.setVisibility(View.VISIBLE);
            ImageUtils.runLoadURLToImageView
                    (
                            activity,
                            layoutsInfo.backgroundImage,
                            mainViewBackgroundImage,
                            progressHideRunable,
                            0
                    );

        } else if (layoutsInfo.getBackgroundType() == LayoutsInfo.BackgroundType.SLIDER) {
            view_pager_slider.setVisibility(View.VISIBLE);
            initSliderPager();
        } else if (layoutsInfo.getBackgroundType() == LayoutsInfo.BackgroundType.VIDEO) {

            try {
                backgroundView.findViewById(R.id.playerContainer).setVisibility(View.VISIBLE);
                initPlayer();
            } catch (Throwable e) {
                Log.e(TAG, e.toString());
            }

        }

    }

    /**
     * The player is set to loop and is muted after it is attached to playerContainer. The URL is
     * then planned for playback, and progressHideRunable is passed as the callback that hides the
     * progress view.
     */
    private void initPlayer() {
        managerPlayer = ManagerPlayerFabric.createMultiBackGroudPlayer(activity,null);
        managerPlayer.setNeedLoop(true);
        managerPlayer.initPlayer(backgroundView.findViewById(R.id.playerContainer));
        managerPlayer.setSilent(true);
        managerPlayer.planPlayByURLtoFile(activity, layoutsInfo.backgroundVideo, progressHideRunable, true);
    }

    /**
     * Stopping the timer here keeps the slider from advancing while the screen is paused.
     */
    public void onPause() {
        updateTimerStop();
        if (managerPlayer != null) {
            managerPlayer.stop();
        }
    }

    /**
     * Re-arming the timer waits a full delay before the next slide, rather than picking up the
     * remaining time.
     */
    public void onResume() {
        updateTimerInit();
        if (managerPlayer != null) {
            managerPlayer.resume();
        }
    }

    private void initSliderPager() {

        // The array order sets the slide order, and its length of 3 is the divisor used in
        // getItem.
        String[] urls = new String[3];
        urls[0] = layoutsInfo.backgroundSlider1;
        urls[1] = layoutsInfo.backgroundSlider2;
        urls[2] = layoutsInfo.backgroundSlider3;
        // The progress view is hidden at once in slider mode, because the slide images load inside
        // their fragments with no completion callback.
        progressHideRunable.run();
        viewPagerAdapter = new CustomViewPagerAdapterInfinityCount(activity.getSupportFragmentManager(), urls);
        view_pager_slider.setAdapter(viewPagerAdapter);

    }

    /**
     * The translation cancels the pager's sideways shift, so pages stay in place and cross-fade
     * instead. For example, at position 0.25 a page is shifted back by a quarter of its width and
     * drawn at alpha 0.75. At position ±1 its alpha is 0.
     */
    public class FadeOutTransformation implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {

            page.setTranslationX(-position * (page.getWidth()));
            page.setAlpha(1 - Math.abs(position));

        }
    }

    /**
     * This Scroller replaces whatever duration the caller asks for with mDuration, so every page
     * change takes the same time regardless of distance.
     */
    public static class FixedSpeedScroller extends Scroller {
        private int mDuration = 2000;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        public void setFixedDuration(int duration) {
            mDuration = duration;
        }
    }

    public static class FragmentSlider extends Fragment {

        /**
         * Keeping the URL in the arguments Bundle lets a fragment rebuilt by
         * FragmentStatePagerAdapter still know which image to show.
         */
        public static FragmentSlider newInstance(String url) {
            FragmentSlider fragment = new FragmentSlider();
            Bundle args = new Bundle();
            args.putString(ARG_URL, url);
            fragment.setArguments(args);
            return fragment;
        }

        final static String ARG_URL = "ARG_URL";
        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View fragment = inflater.inflate(R.layout.slider_fragment, container, false);
            // This expects the fragment to have been created through newInstance; otherwise there
            // are no arguments to read.
            String imageURL = getArguments().getString(ARG_URL);
            ImageView sliderImageVIew = fragment.findViewById(R.id.image);
            ImageUtils.runLoadURLToImageView(getContext(), imageURL, sliderImageVIew);
            return fragment;
        }
    }

    public static class CustomViewPagerAdapterInfinityCount extends FragmentStatePagerAdapter {
        String[] urls;

        public CustomViewPagerAdapterInfinityCount(FragmentManager supportFragmentManager, String[] urls) {
            super(supportFragmentManager);
            this.urls = urls;
        }

        @Override
        public Fragment getItem(int position) {
            if (urls == null) {
                return null;
            }
            // Pages repeat the same urls over the effectively endless count
            final int modulo = position % urls.length;
            return FragmentSlider.newInstance(urls[modulo]);
        }

        @Override
        public int getCount() {
            if (urls == null) {
                return 0;
            }
            // Reporting Integer.MAX_VALUE pages lets the timer keep calling setCurrentItem with a
            // growing index, while getItem cycles through the same images.
            return Integer.MAX_VALUE;
        }
    }


}
