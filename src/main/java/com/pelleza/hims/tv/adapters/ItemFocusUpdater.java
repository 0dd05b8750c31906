/*
 * Pushes the current focus index from a FocusInfoPrivider into every bound holder of a
 * RecyclerView, each of which must implement FocusUpdateable. needUpdate applies it at once and
 * again after the configured animation duration plus 50 ms, so holders bound or moved during a
 * scroll animation also get the right state. Repeated calls cancel the pending delayed pass, so
 * only one delayed run is ever queued.
 */
package com.pelleza.hims.tv.adapters;

import android.os.Handler;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelleza.hims.tv.AppDecisionConfig;

public class ItemFocusUpdater {


    private final RecyclerView.LayoutManager lm;
    private final RecyclerView listView;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so this object must
     * be created on a thread that has one, normally the main thread.
     */
    private volatile Handler updateFocusFrameDelayed = new Handler();
    private volatile Runnable updateFocusFrameRunable = new Runnable() {
        @Override
        public void run() {
            performUpdateFocusFrame();
        }
    };

    private final FocusInfoPrivider focusInfoPrivider;

    public ItemFocusUpdater(RecyclerView.LayoutManager lm, RecyclerView listView, FocusInfoPrivider focusInfoPrivider) {
        this.lm = lm;
        this.listView = listView;
        this.focusInfoPrivider = focusInfoPrivider;
    }
    public void needUpdate(){
        performUpdateFocusFrame();
        planUpdateFocusFrame();

    }
    private void planUpdateFocusFrame() {
        updateFocusFrameDelayed.removeCallbacks(updateFocusFrameRunable);
        updateFocusFrameDelayed.postDelayed(updateFocusFrameRunable, AppDecisionConfig.customAnimationDuration + 50);
    }

    private void performUpdateFocusFrame() {
        try {
            // Both branches walk adapter positions 0 through getItemsNum inclusive, so with 10
            // items positions 0 to 10 are tried. Unbound positions, including the one past the
            // end, return null and are skipped. Other layout managers get no update. A holder that
            // is not FocusUpdateable throws ClassCastException, which the catch prints and which
            // ends the pass.
            if (lm instanceof GridLayoutManager) {
                int firstShown = 0;
                int lastShown = firstShown + (focusInfoPrivider.getItemsNum());
                for (int ii = firstShown; ii <= lastShown; ii++) {
                    FocusUpdateable holder = (FocusUpdateable) listView.findViewHolderForAdapterPosition(ii);
                    if (holder != null) {
                        holder.updateFocused(focusInfoPrivider.getFocusedItem());
                    }
                }
            } else if (lm instanceof LinearLayoutManager) {
                int firstShown = 0;
                int lastShown = firstShown + (focusInfoPrivider.getItemsNum());
                for (int ii = firstShown; ii <= lastShown; ii++) {
                    FocusUpdateable holder = (FocusUpdateable) listView.findViewHolderForAdapterPosition(ii);
                    if (holder != null) {
                        holder.updateFocused(focusInfoPrivider.getFocusedItem());
                    }
                }
            }
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }

    /**
     * Each holder compares the index it receives with its own position to decide how to draw.
     */
    public interface FocusUpdateable{
        public void updateFocused(int currentItemNum);
    }

    public interface FocusInfoPrivider {
        public int getFocusedItem();
        public int getItemsNum();
    }
}
