/*
 * A HorizontalScrollView that opts out of the single-type nested-scroll calls. It keeps focus out
 * of its children by reporting any focus request into descendants as already handled. Unlike
 * NonFocusingScrollView, it keeps the inherited key handling and arrow, page and full scrolling,
 * so keys can still scroll it.
 */
package com.pelleza.hims.tv.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class NonFocusingScrollViewHorizontal extends HorizontalScrollView {
    public NonFocusingScrollViewHorizontal(Context context) {
        super(context);
    }

    public NonFocusingScrollViewHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonFocusingScrollViewHorizontal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return false;
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return false;
    }



    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return false;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return false;
    }


    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        return true;
    }


}
