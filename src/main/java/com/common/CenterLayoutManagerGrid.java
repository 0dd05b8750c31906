/*
 * Grid layout manager whose smooth scrolling brings the target item to the middle of the
 * RecyclerView rather than to the nearest edge. smoothScrollToPosition builds one
 * CenterSmoothScroller on first use and reuses it, setting the new target position each time. The
 * scroller overrides only the distance calculation.
 */
package com.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLayoutManagerGrid extends GridLayoutManager {
    public CenterLayoutManagerGrid(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Takes orientation and reverseLayout before spanCount, then reorders them for the
     * GridLayoutManager call.
     */
    public CenterLayoutManagerGrid(Context context, int orientation, boolean reverseLayout, int spanCount) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public CenterLayoutManagerGrid(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Null until the first smoothScrollToPosition call; it keeps the context of the RecyclerView
     * that first created it.
     */
    RecyclerView.SmoothScroller smoothScroller;

    static class CenterSmoothScroller extends LinearSmoothScroller {
        CenterSmoothScroller(Context context) {
            super(context);
        }

        // Scrolls so that the target view's center lines up with the box's center
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Box center minus view center, with integer halves; e.g. box 0..1000 and view
            // 800..1000 give 500 - 900 = -400, moving the view 400 pixels toward the start.
            // snapPreference is ignored.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (smoothScroller == null)
            smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        // The shared scroller is retargeted on every call; the state argument is not used.
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
