/*
 * A LinearLayout kept out of focus search and nested scrolling. It reports focus requests for its
 * children as handled without giving focus to any child, and it refuses to start, accept or
 * forward nested scrolls.
 */
package com.pelleza.hims.tv.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class NonFocusingLinearLayout extends  LinearLayout
{

  public NonFocusingLinearLayout(Context context)
  {
    super(context);
  }

  public NonFocusingLinearLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public NonFocusingLinearLayout(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }


  /**
   * Returning true tells requestFocus that focus was placed, so no child is searched.
   */
  @Override
  protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
    return true;
  }

  @Override
  public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
    return false;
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
  public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow)
  {
    return false;
  }
}
