/*
 * Refreshes the time, the date and, if the layout has one, the weekday text every 2000 ms on the
 * main thread. It formats the current moment with three formatters and capitalizes the date
 * strings. The first refresh happens one interval after construction, not immediately. The start
 * and stop methods are handed to an UpdatesWhileAttached listener on the root view, and updateTask
 * reschedules itself after each pass.
 */
package com.pelleza.hims.tv.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelleza.hims.tv.R;
import com.alvetor.LP;

import java.util.Date;

import org.apache.commons.lang3.text.WordUtils;

public class TimeWidget {
    TextView timeTextView;
    TextView dateTextView;
    TextView weekDayTextView;
    Context context;
    long updateTimerDelay = 2000;
    volatile Handler updateTimerHandler = new Handler( Looper.getMainLooper() );

    public TimeWidget(Context context, View v) {
        this.context = context;

        timeTextView = v.findViewById( R.id.timeTextView );
        dateTextView = v.findViewById( R.id.dateTextView );
        weekDayTextView = v.findViewById( R.id.weekDayTextView );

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
                    timeTextView.setText( LP.dfTime().format(date) );
                    // WordUtils.capitalize upper-cases the first letter of every
                    // whitespace-separated word and leaves the other letters unchanged.
                    dateTextView.setText( WordUtils.capitalize(LP.dfWidget().format(date)) );
                    // Only the weekday view is optional. A missing time or date view throws before
                    // the reschedule, the catch swallows the exception, and updates stop.
                    if( weekDayTextView != null ) {
                        weekDayTextView.setText(WordUtils.capitalize(LP.dfWeedDay().format(date)));
                    }

                updateTimerInit();
            }catch (Throwable e){ }
        }
    };

    private void updateTimerInit()
    {
        // Cancelling first keeps a single pending post even when both the constructor and the
        // attach listener start the loop.
        updateTimerHandler.removeCallbacks(updateTask);
        updateTimerHandler.postDelayed( updateTask, updateTimerDelay );
    }

    private void updateTimerStop()
    {
        updateTimerHandler.removeCallbacks(updateTask);
    }
}
