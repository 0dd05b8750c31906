/*
 * Polls a NetworkService every 500 ms on the main thread and shows its connection state on an
 * image view. While isReconnectingState is set, it shows a half-transparent no-connection icon.
 * Otherwise it shows a full-opacity connected icon, or nothing in show-only-failed mode. The
 * constructor starts polling at once, updateTask reschedules itself after each pass, and
 * updateTimerStop cancels it.
 */
package com.pelleza.hims.tv.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.pelleza.hims.tv.PrefUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.api.NetworkService;

public class ServerStateWidget {
    ImageView serverImageView;
    Context context;
    long updateTimerDelay = 500;
    /**
     * Bound to the main looper, so updateTask touches the view on the UI thread even if the widget
     * is built on another thread.
     */
    volatile Handler updateTimerHandler = new Handler( Looper.getMainLooper() );
    NetworkService networkService;
    Drawable iconHaveServer;
    Drawable iconHaveNotServer;

    /**
     * Read on every pass, so a change made through setShowOnlyFailed shows within one interval.
     */
    boolean showOnlyFailed = false;

    public ServerStateWidget(Context context, View v) {
        this.context = context;
        serverImageView = v.findViewById( R.id.serverImageView );
        networkService = NetworkService.getInstance( PrefUtils.getIpAddress(context) );
        iconHaveServer = context.getResources().getDrawable(R.drawable.ic_server_connected);
        iconHaveNotServer = context.getResources().getDrawable(R.drawable.ic_server_no_connected);
        initUpdate();
    }


    void initUpdate()
    {
        updateTimerInit();
    }

    volatile Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            try {
                if( showOnlyFailed )
                {
                    if( networkService.isReconnectingState )
                    {
                        serverImageView.setVisibility(View.VISIBLE);
                        serverImageView.setImageDrawable( iconHaveNotServer );
                        serverImageView.setAlpha( 0.5f );
                    }else {
                        serverImageView.setVisibility(View.GONE);
                    }
                }else {
                    // This mode never sets visibility, so a view that show-only-failed mode hid
                    // stays hidden after switching back.
                    if( networkService.isReconnectingState )
                    {
                        serverImageView.setImageDrawable( iconHaveNotServer );
                        serverImageView.setAlpha( 0.5f );
                    }else{
                        serverImageView.setImageDrawable( iconHaveServer );
                        serverImageView.setAlpha( 1f );
                    }
                }

                // Rescheduling sits inside the try. An exception earlier in the pass is swallowed
                // and skips it, which ends polling until updateTimerInit runs again.
                updateTimerInit();
            }catch (Throwable e){ }
        }
    };

    private void updateTimerInit()
    {
        // Removing the task first keeps at most one pending post of updateTask, so repeated starts
        // don't run parallel loops.
        updateTimerHandler.removeCallbacks(updateTask);
        updateTimerHandler.postDelayed( updateTask, updateTimerDelay );
    }

    public void updateTimerStop()
    {
        updateTimerHandler.removeCallbacks(updateTask);
    }

    public void setShowOnlyFailed( boolean showOnlyFailed)
    {
        this.showOnlyFailed = showOnlyFailed;
    }
}
