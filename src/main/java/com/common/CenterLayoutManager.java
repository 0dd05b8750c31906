/*
 * Smoothly scrolls a linear list so the chosen position lands in the middle, reusing one scroller
 * that is made on first use.
 */
package com.common;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The LinearLayoutManager twin of CenterLayoutManagerGrid: a smooth scroll centres the target.
 */
public class CenterLayoutManager extends LinearLayoutManager {
    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    RecyclerView.SmoothScroller smoothScroller;

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // The scroller is made lazily because its context comes from the RecyclerView; later calls
        // reuse it and only change the target.
        if (smoothScroller == null)
            smoothScroller = new CenterLayoutManagerGrid.CenterSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
