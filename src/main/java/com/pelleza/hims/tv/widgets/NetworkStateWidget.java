/*
 * Shows network state in one image view by polling NetworkUtils.isOnline every two seconds on the
 * main looper. The constructor starts the loop, and each run reposts itself, so polling goes on
 * until updateTimerStop is called. showOnlyFailed switches between always showing a wifi or
 * half-transparent no-wifi icon and showing only the no-wifi icon, while offline.
 */
package com.pelleza.hims.tv.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.common.NetworkUtils;
import com.pelleza.hims.tv.R;

public class NetworkStateWidget {

    ImageView wifiImageView;
    Drawable iconHaveWifi;
    Drawable iconHaveNotWifi;
    Context context;

    /**
     * Loads both icons once and starts polling; the first check happens two seconds later, so the
     * view keeps its layout state until then.
     */
    public NetworkStateWidget   (Context context, View root )
    {
        this.context = context;
        wifiImageView = (ImageView)root.findViewById(R.id.wifiImageView);
        iconHaveWifi = context.getResources().getDrawable(R.drawable.ic_wifi);
        iconHaveNotWifi = context.getResources().getDrawable(R.drawable.ic_no_wifi);

        initUpdate();
    }

    long            updateTimerDelay     = 2000;
    volatile Handler        updateTimerHandler   = new Handler( Looper.getMainLooper() );
    volatile Runnable       updateTask           = new Runnable()
    {
        public void run()
        {
            try
            {
                // In this mode the view is hidden while online and appears only when the check
                // fails.
                if( showOnlyFailed )
                {
                    boolean haveInternet = NetworkUtils.isOnline( context );
                    if( haveInternet )
                        wifiImageView.setVisibility( View.GONE );
                    else
                    {
                        wifiImageView.setVisibility( View.VISIBLE );
                        wifiImageView.setImageDrawable( iconHaveNotWifi );
                        wifiImageView.setAlpha( 0.5f );
                    }
                }
                else
                {
                    boolean haveInternet = NetworkUtils.isOnline( context );
                    if( haveInternet )
                    {
                        wifiImageView.setImageDrawable( iconHaveWifi );
                        wifiImageView.setAlpha( 1.0f );
                    }
                    else
                    {
                        wifiImageView.setImageDrawable( iconHaveNotWifi );
                        wifiImageView.setAlpha( 0.5f );
                    }
                }
                // The repost sits inside the try block, so an exception earlier in the run ends
                // the polling.
                updateTimerInit();
            }
            catch (Throwable t)
            {
            }
        }
    };
    void initUpdate ()
    {
        updateTimerInit();
    }

    /**
     * Removing before posting keeps a single pending run even if this is called repeatedly.
     */
    private void updateTimerInit()
    {
        updateTimerHandler.removeCallbacks(updateTask);
        updateTimerHandler.postDelayed(updateTask, updateTimerDelay);
    }

    public void updateTimerStop()
    {
        updateTimerHandler.removeCallbacks(updateTask);
    }

    boolean   showOnlyFailed = false;

    /**
     * Takes effect at the next poll.
     */
    public void setShowOnlyFailed(boolean showOnlyFailed) {
        this.showOnlyFailed = showOnlyFailed;
    }
}
