/*
 * Applies one fixed pixel inset to all four sides of every RecyclerView item, so neighbouring
 * items end up twice that distance apart.
 */
package com.common;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CustomDecorator extends RecyclerView.ItemDecoration {

    private int mItemOffset;

    public CustomDecorator(int itemOffset) {
        mItemOffset = itemOffset;
    }

    public CustomDecorator(Context context, int itemOffsetId) {
        // Resolves the dimension resource to whole pixels for the display density.
        this(context.getResources().getDimensionPixelSize(itemOffsetId));
    }

    @Override
    public void getItemOffsets(
            Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);

    }
}
