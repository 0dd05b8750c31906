/*
 * A vertical NestedScrollView that takes no part in nested scrolling, does not scroll itself from
 * keys, and does not pass focus down to its children. Every override returns a constant without
 * calling super. The nested-scroll and scroll-command methods return false, so the inherited
 * behaviour is skipped. The focus-in-descendants hook returns true, so a focus request counts as
 * handled while no child receives it.
 */
package com.pelleza.hims.tv.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.widget.NestedScrollView;

public class NonFocusingScrollView extends NestedScrollView {
    public NonFocusingScrollView(Context context) {
        super(context);
    }

    public NonFocusingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonFocusingScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both startNestedScroll variants return false, so a drag here never starts a nested scroll
     * with a parent. The dispatch overrides below likewise report that no parent consumed
     * anything.
     */
    @Override
    public boolean startNestedScroll(int axes) {
        return false;
    }

    @Override
    public boolean startNestedScroll(int axes, int type) {
        return false;
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return false;
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {
        return false;
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return false;
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type) {
        return false;
    }

    /**
     * Refusing every child's nested-scroll start means nested-scrolling children inside this view
     * never pass their leftover scroll to it.
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return false;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes, int type) {
        return false;
    }

    /**
     * The inherited key handling moves the content through arrowScroll, fullScroll and pageScroll.
     * Returning false from all three leaves the position unchanged and reports the key as not
     * handled.
     */
    @Override
    public boolean arrowScroll(int direction) {
        return false;
    }

    @Override
    public boolean fullScroll(int direction) {
        return false;
    }

    @Override
    public boolean pageScroll(int direction) {
        return false;
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        return true;
    }

    /**
     * Both key callbacks return false without calling super, so the keys are reported unhandled
     * and travel on to other handlers.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

}
