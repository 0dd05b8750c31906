package com.pelleza.hims.tv.widgets;

import android.view.View;

/**
 * Stops a widget's self-reposting updates while its view is out of the window, and starts them
 * again when the view is back, so a closed screen's widget no longer runs on.
 */
class UpdatesWhileAttached implements View.OnAttachStateChangeListener {
    private final Runnable start;
    private final Runnable stop;

    UpdatesWhileAttached(Runnable start, Runnable stop) {
        this.start = start;
        this.stop = stop;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        start.run();
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        stop.run();
    }
}
