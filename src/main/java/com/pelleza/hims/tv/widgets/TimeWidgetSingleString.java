/*
 * Every 2000 ms on the main thread, writes the current moment, formatted by LP.dfFull2(), into one
 * TextView. The first write comes one interval after construction. The loop reschedules itself
 * after each pass, and its start and stop methods are passed to an UpdatesWhileAttached listener
 * on that same view.
 */
package com.pelleza.hims.tv.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.alvetor.LP;

import java.util.Date;

public class TimeWidgetSingleString {
    TextView timeTextView;
    Context context;
    long updateTimerDelay = 2000;
    volatile Handler updateTimerHandler = new Handler( Looper.getMainLooper() );

    public TimeWidgetSingleString(Context context, TextView v) {
        this.context = context;
        this.timeTextView = v;

        initUpdate();
        v.addOnAttachStateChangeListener(new UpdatesWhileAttached(this::updateTimerInit, this::updateTimerStop));
    }



    void initUpdate()
    {
        updateTimerInit();
    }

    volatile Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            try {
                    Date date = new Date(System.currentTimeMillis());
                    timeTextView.setText( LP.dfFull2().format(date) );
                // This call is inside the try, so an exception while formatting or setting the
                // text skips it and stops the loop.
                updateTimerInit();
            }catch (Throwable e){ }
        }
    };

    private void updateTimerInit()
    {
        updateTimerHandler.removeCallbacks(updateTask);
        // Removing first keeps one pending post, even when the constructor and the attach listener
        // both start the loop.
        updateTimerHandler.postDelayed( updateTask, updateTimerDelay );
    }

    private void updateTimerStop()
    {
        updateTimerHandler.removeCallbacks(updateTask);
    }
}
