/*
 * Only reorders the arguments: spanCount moves from second to last place for the parent
 * constructor.
 */
package com.common;

import android.content.Context;

/**
 * CenterLayoutManagerGrid taking GridLayoutManager's argument order.
 */
public class GridCenterLayoutManager extends CenterLayoutManagerGrid {
    public GridCenterLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout, spanCount);
    }
}
