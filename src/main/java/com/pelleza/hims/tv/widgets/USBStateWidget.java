/*
 * Every 2000 ms on the main thread, shows the USB icon when SystemUtils.isUSBConnected reports a
 * connection and sets it to GONE otherwise. Polling starts in the constructor, with the first
 * check one interval later. The start and stop methods go to an UpdatesWhileAttached listener on
 * the root view.
 */
package com.pelleza.hims.tv.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.common.SystemUtils;
import com.pelleza.hims.tv.R;

public class USBStateWidget {
    ImageView usbImageView;
    Context context;
    long updateTimerDelay = 2000;
    volatile Handler updateTimerHandler = new Handler( Looper.getMainLooper() );

    public USBStateWidget(Context context, View v) {
        this.context = context;
        usbImageView = v.findViewById( R.id.usbImageView );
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
                // Returning here also skips the reschedule, so when the layout has no icon view
                // the task runs once and stops.
                if( usbImageView == null )
                    return;

                if( SystemUtils.isUSBConnected(context) )
                    usbImageView.setVisibility(View.VISIBLE);
                else
                    usbImageView.setVisibility(View.GONE);

                updateTimerInit();
            }catch (Throwable e){ }
        }
    };

    private void updateTimerInit()
    {
        // Removing before posting keeps one pending check at a time.
        updateTimerHandler.removeCallbacks(updateTask);
        updateTimerHandler.postDelayed( updateTask, updateTimerDelay );
    }

    private void updateTimerStop()
    {
        updateTimerHandler.removeCallbacks(updateTask);
    }
}
