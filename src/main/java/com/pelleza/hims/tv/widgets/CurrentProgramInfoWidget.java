/*
 * Fills a TV info panel with the channel's icon and name, a live clock and date, and the current
 * and next EPG programs, with a progress bar for the current one. updateByEpgArray picks the
 * program covering the present moment and keeps both it and the array. A 2-second main-looper tick
 * redraws the clock and progress. Once the kept program has ended, the tick reruns
 * updateByEpgArray on the kept array, so the panel advances by itself. init must run first: it
 * binds the views, starts the tick and hands the start and stop methods to an attach-state
 * listener.
 */
package com.pelleza.hims.tv.widgets;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.api.ChannelInfo;
import com.pelleza.hims.tv.api.EpgItem;
import com.dalvivio.ImageUtils;
import com.alvetor.LP;

import java.util.Date;

import org.apache.commons.lang3.text.WordUtils;

public class CurrentProgramInfoWidget {
    ImageView currentChannelIcon;
    TextView currentChannelTitle;
    TextView currentChannelTimeString;
    TextView currentChannelDateString;
    TextView currentChannelCurrentProgramTitle;
    TextView currentChannelCurrentProgramTime;
    ProgressBar currentChannelCurrentProgramProgressBar;
    TextView currentChannelNextProgramTitle;
    TextView currentChannelNextProgramTime;

    EpgItem.EpgItemsArray savedEpgItemsArray;
    private EpgItem savedCurrentItem;

    long updateTimerDelay = 2 * 1000;
    volatile Handler updateTimerHandler = new Handler(Looper.getMainLooper());
    /**
     * Each tick re-arms itself at the end. An exception anywhere earlier skips the re-arm and
     * stops ticking until updateTimerInit runs again.
     */
    volatile Runnable updateTask = new Runnable(){public void run() {
        try {
            Date nowDate = new Date(System.currentTimeMillis());
            currentChannelTimeString.setText(LP.dfTime().format(nowDate));
            currentChannelDateString.setText(WordUtils.capitalize(LP.dfCurProgram().format(nowDate)));
            updateProgress();
            checkUpdateCurrent();
            updateTimerInit();
        } catch (Throwable th) {

        }
    }};


    public void init(View view) {
        currentChannelIcon = (ImageView) view.findViewById(R.id.currentChannelIcon);
        currentChannelTitle = (TextView) view.findViewById(R.id.currentChannelTitle);
        currentChannelTimeString = (TextView) view.findViewById(R.id.currentChannelTimeString);
        currentChannelDateString = (TextView) view.findViewById(R.id.currentChannelDateString);
        currentChannelCurrentProgramTitle = (TextView) view.findViewById(R.id.currentChannelCurrentProgramTitle);
        currentChannelCurrentProgramTime = (TextView) view.findViewById(R.id.currentChannelCurrentProgramTime);
        currentChannelNextProgramTitle = (TextView) view.findViewById(R.id.currentChannelNextProgramTitle);
        currentChannelNextProgramTime = (TextView) view.findViewById(R.id.currentChannelNextProgramTime);

        currentChannelCurrentProgramProgressBar = (ProgressBar) view.findViewById(R.id.currentChannelCurrentProgramProgressBar);

        initUpdate();
        view.addOnAttachStateChangeListener(new UpdatesWhileAttached(this::updateTimerInit, this::updateTimerStop));

    }

    public void updateByChannelInfo(ChannelInfo channelInfo) {
        ImageUtils.runLoadURLToImageView(currentChannelIcon.getContext(), channelInfo.icon, currentChannelIcon);
        currentChannelTitle.setText(channelInfo.name);
    }

    public void updateByEpgArray(EpgItem.EpgItemsArray epgItemsArray) {
        // An empty array never replaces the kept one, so clearing the labels keeps the data
        // checkUpdateCurrent uses; only clearUI nulls the field.
        if (!epgItemsArray.isEmpty()) {
            this.savedEpgItemsArray = epgItemsArray;
        }
        long now = System.currentTimeMillis()/1000;
        if (epgItemsArray.isEmpty()) {
            currentChannelCurrentProgramTitle.setText("----");
            currentChannelCurrentProgramTime.setText("--:--");
            currentChannelNextProgramTitle.setText("----");
            currentChannelNextProgramTime.setText("--:--");
            return;
        }
        //search of item
        for(int i = 0; i < epgItemsArray.size(); i++) {
            EpgItem item = epgItemsArray.get(i);
            if (item.fromAt <= now && now < item.toAt) {
                savedCurrentItem = item;
                // savedCurrentItem is assigned first because updateProgress reads it.
                updateProgress();
                currentChannelCurrentProgramTitle.setText(item.title);
                // fromAt and toAt are seconds; multiplying by 1000L gives milliseconds for the
                // formatter in long arithmetic.
                String time = LP.dfTime().format(item.fromAt * 1000L) + " - " + LP.dfTime().format(item.toAt * 1000L);
                currentChannelCurrentProgramTime.setText(time);
                i++;
                if (epgItemsArray.size() > i) {
                    item = epgItemsArray.get(i);
                    time = LP.dfTime().format(item.fromAt * 1000L) + " - " + LP.dfTime().format(item.toAt * 1000L);
                    currentChannelNextProgramTitle.setText(item.title);
                    currentChannelNextProgramTime.setText(time);
                } else {
                    currentChannelNextProgramTitle.setText("...");
                    currentChannelNextProgramTime.setText("--:--");
                }
                break;
            }
        }
    }

    void checkUpdateCurrent() {
        if (savedCurrentItem == null) {
            return;
        }
        if (savedEpgItemsArray == null) {
            return;
        }
        long now = System.currentTimeMillis()/1000;
        // Once the kept program has ended, searching the kept array again moves the panel on. If
        // nothing covers now, savedCurrentItem stays the ended one and the search repeats every
        // tick.
        if (savedCurrentItem.toAt < now) {
            updateByEpgArray(savedEpgItemsArray);
        }
    }

    /**
     * The bar's max is the program length in seconds and its progress the seconds elapsed. For a
     * 20:00–21:00 slot viewed at 20:15, that gives max 3600 and progress 900. With no current
     * program the bar shows 0 of 100.
     */
    private void updateProgress() {
        if (savedCurrentItem == null) {
            currentChannelCurrentProgramProgressBar.setMax(100);
            currentChannelCurrentProgramProgressBar.setProgress(0);
            return;
        }
        long now = System.currentTimeMillis()/1000;
        long range = savedCurrentItem.toAt - savedCurrentItem.fromAt;
        long value = now - savedCurrentItem.fromAt;
        currentChannelCurrentProgramProgressBar.setMax((int)(range));
        currentChannelCurrentProgramProgressBar.setProgress((int)(value));
    }

    void initUpdate()
    {
        updateTimerInit();
    }
    private void updateTimerInit() {
        updateTimerHandler.removeCallbacks(updateTask);
        updateTimerHandler.postDelayed(updateTask, updateTimerDelay);
    }
    private void updateTimerStop()
    {
        updateTimerHandler.removeCallbacks(updateTask);
    }

    /**
     * The empty array sets placeholder labels; the progress bar resets on the next tick, when
     * updateProgress finds savedCurrentItem null.
     */
    public void clearUI() {
        savedEpgItemsArray = null;
        savedCurrentItem = null;
        updateByEpgArray(new EpgItem.EpgItemsArray());
    }
}
