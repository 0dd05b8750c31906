/*
 * Keeps a debug panel in step with static flags set elsewhere by polling on the main thread every
 * 500 ms. The constructor hides the panel, collects the device-info text once, starts polling and
 * passes the start and stop methods to the panel's attach-state listener. Each run of updateTask
 * refreshes the views and schedules the next run.
 */
package com.pelleza.hims.tv.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.common.DebugKeyEventManager;
import com.common.SystemUtils;
import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.api.KeyRemapControllerActivity;

public class DebugStateWidget {

    /**
     * Global switch for the device-info text, read on each poll.
     */
    public static volatile boolean showDebugInfoWidget = false;

    long updateTimerDelay = 500;
    /**
     * The handler is bound to the main looper, so updateViews touches the views on the UI thread.
     */
    volatile Handler updateTimerHandler = new Handler(Looper.getMainLooper());
    /**
     * Self-rescheduling poll; any Throwable from a refresh is caught so it can't crash the main
     * thread.
     */
    volatile Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            try {
                updateViews();
                updateTimerInit();
            } catch ( Throwable t ){

            }
        }
    };

    Context context;

    View debugInfoWidgetContent;
    TextView debugInfoDescription;
    TextView debugInfoLastKey;
    TextView debugInfoLastRemapedKey;

    String debugInfo;

    public DebugStateWidget( Context context, View panelView ){

        this.context =  context;
        debugInfoWidgetContent = panelView.findViewById(R.id.debugInfoWidgetContent);
        debugInfoDescription = (TextView) panelView.findViewById(R.id.debugInfoDescription);
        debugInfoLastKey = (TextView) panelView.findViewById(R.id.debugInfoLastKey);
        debugInfoLastRemapedKey = (TextView) panelView.findViewById(R.id.debugInfoLastRemapedKey);

        debugInfoWidgetContent.setVisibility(View.GONE);
        // Collected once; every later poll shows this same text.
        debugInfo = SystemUtils.collectDeviceDebugInfo(context);

        initUpdate();
        panelView.addOnAttachStateChangeListener(new UpdatesWhileAttached(this::updateTimerInit, this::updateTimerStop));
    }

    void updateViews(){
        // The outer container shows if either flag is set. The remapped-key line inside it appears
        // only then, even when lastRemapedKeyInfo is set.
        if( showDebugInfoWidget || DebugKeyEventManager.showEvents ){
            debugInfoWidgetContent.setVisibility(View.VISIBLE);
        } else {
            debugInfoWidgetContent.setVisibility(View.GONE);
        }
        if( showDebugInfoWidget ){
            debugInfoDescription.setVisibility(View.VISIBLE);
            debugInfoDescription.setText(debugInfo);

        } else {
            debugInfoDescription.setVisibility(View.GONE);
        }

        if( DebugKeyEventManager.showEvents ){
            debugInfoLastKey.setVisibility(View.VISIBLE);
            debugInfoLastKey.setText("Last Pressed Button: "+DebugKeyEventManager.lastPressedKey);
        } else {
            debugInfoLastKey.setVisibility(View.GONE);
        }

        if( KeyRemapControllerActivity.lastRemapedKeyInfo != null ){
            debugInfoLastRemapedKey.setVisibility(View.VISIBLE);
            debugInfoLastRemapedKey.setText(KeyRemapControllerActivity.lastRemapedKeyInfo);
        } else {
            debugInfoLastRemapedKey.setVisibility(View.GONE);
        }

    }

    void initUpdate(){
        updateTimerInit();
    }

    private void updateTimerInit() {
        // Removing first keeps at most one run pending, so repeated calls from the constructor,
        // the attach listener and the task itself don't stack up.
        updateTimerHandler.removeCallbacks(updateTask);
        updateTimerHandler.postDelayed(updateTask, updateTimerDelay);
    }

    private void updateTimerStop() {
        updateTimerHandler.removeCallbacks(updateTask);
    }

}
