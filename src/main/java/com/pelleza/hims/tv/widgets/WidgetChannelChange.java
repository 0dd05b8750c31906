/*
 * Collects a channel number typed digit by digit on a TV remote and shows it in an overlay. The
 * number is submitted when updateTimerDelay milliseconds pass with no further key, or when the
 * centre D-pad key is pressed. Each digit or delete restarts one timer on the main looper.
 * Submitting hides the overlay and clears the entry, and a delete on an empty entry only stops the
 * timer and hides the overlay.
 */
package com.pelleza.hims.tv.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelleza.hims.tv.R;

public class WidgetChannelChange {
    public interface WidgetChannelChangeListener {
        void onChannelSelected(int numPressed);
    }

    /**
     * Consumes only the digit keys and delete; it returns false for any other key so the caller
     * can handle it.
     */
    public boolean onKeyUp(int keyCode) {
        if (KeyEvent.KEYCODE_0 <= keyCode && keyCode <= KeyEvent.KEYCODE_9 || keyCode == KeyEvent.KEYCODE_DEL) {
            if (keyCode == KeyEvent.KEYCODE_DEL)
                onErrasePressed();
            else
                onNumSelected(keyCode - KeyEvent.KEYCODE_0);
            return true;
        }

        return false;
    }


    long updateTimerDelay = 5000;
    volatile Handler updateTimerHandler = new Handler(Looper.getMainLooper());
    /**
     * Fires when the timer runs out. Once it has run, the overlay is hidden and the entry cleared,
     * whether or not a channel was reported.
     */
    volatile Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            // errors such as an empty or unparsable number are ignored
            try {

                if (listener != null)
                    listener.onChannelSelected(Integer.parseInt(currentNum));
            } catch (Throwable e) {

            }
            container.setVisibility(View.GONE);
            currentNum = "";
        }
    };

    String currentNum = "";
    Context context;
    WidgetChannelChangeListener listener;

    TextView numChanelChangeLayoutTextView;
    View container;

    public WidgetChannelChange(Context context, View container, WidgetChannelChangeListener listener) {
        this.context = context;
        this.listener = listener;
        numChanelChangeLayoutTextView = container.findViewById(R.id.numChanelChangeLayoutTextView);
        this.container = container;
    }

    /**
     * Removing before posting keeps only one pending task, so each key restarts the full delay.
     */
    private void skipPadTimerInit() {
        updateTimerHandler.removeCallbacks(updateTask);
        updateTimerHandler.postDelayed(updateTask, updateTimerDelay);
    }

    private void updateTimerStop() {
        updateTimerHandler.removeCallbacks(updateTask);
    }

    public void onNumSelected(int num) {
        container.setVisibility(View.VISIBLE);
        // Appends as text: "42" followed by 1 becomes "421", which keeps leading zeros until
        // parsing.
        currentNum += num;
        numChanelChangeLayoutTextView.setText(currentNum);
        skipPadTimerInit();
    }

    private void onErrasePressed() {
        if (currentNum.length() > 0) {
            currentNum = currentNum.substring(0, currentNum.length() - 1);
            numChanelChangeLayoutTextView.setText(currentNum);
            skipPadTimerInit();
        } else {
            // Deleting with nothing left closes the overlay without reporting a channel.
            updateTimerStop();
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false while the overlay is hidden, so the centre key keeps its usual meaning there.
     */
    public boolean onCenterDPad() {
        if (container.getVisibility() != View.VISIBLE)
            return false;

        if (listener != null) {
            try {
                listener.onChannelSelected(Integer.parseInt(currentNum));
            } catch (NumberFormatException e) {
                // an empty or oversized entry selects no channel
            }
        }
        updateTimerStop();
        container.setVisibility(View.GONE);
        currentNum = "";
        return true;
    }
}
