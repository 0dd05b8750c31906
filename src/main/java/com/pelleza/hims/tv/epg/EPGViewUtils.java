package com.pelleza.hims.tv.epg;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelleza.hims.tv.R;
import com.pelleza.hims.tv.api.EpgItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Time-to-pixel helpers of the guides. One hour is R.dimen.hour_width wide, so a time span in
 * minutes is getReducingFactor(minutes) * hour_width pixels.
 */
public class EPGViewUtils {

    /**
     * The span as a share of an hour: 30 minutes gives 0.5, 90 gives 1.5.
     */
    public static float getReducingFactor(float minutes) {
        return minutes / 60f;
    }

    /**
     * Pixels from the start of the guide row to a time that is minutes after its start.
     */
    public static int getPositionInPixelForTimeInMin(Activity activity, long minutes) {
        float hourWidth = activity.getResources().getDimension(R.dimen.hour_width);
        return (int) (hourWidth * getReducingFactor(minutes));
    }

    /**
     * Makes the frame as wide as the minutes elapsed since the start of the row, so its right edge
     * marks that time.
     */
    public static void setTimeElapsedWidth(Activity activity, FrameLayout timeElapsedFrame, long minutes) {
        ViewGroup.LayoutParams params = timeElapsedFrame.getLayoutParams();
        params.width = getPositionInPixelForTimeInMin(activity, minutes);
        timeElapsedFrame.setLayoutParams(params);
    }

    /**
     * FragmentEPG scrolls every row by the same distance and measures positions from a row's first
     * programme, so all rows must start at the same time and have no holes. Sorts each row by start
     * time, then puts an empty, non-notifiable programme before a row that starts later than the
     * earliest row, and into each gap between programmes. Rows without programmes stay empty.
     */
    public static void normolizeEpgList(ArrayList<EPGChannel> channels) {
        long start = Long.MAX_VALUE;
        for (EPGChannel channel : channels) {
            ArrayList<EPGProgram> programs = channel.getPrograms();
            Collections.sort(programs, new Comparator<EPGProgram>() {
                @Override
                public int compare(EPGProgram p1, EPGProgram p2) {
                    return Long.compare(p1.epgItem.fromAt, p2.epgItem.fromAt);
                }
            });
            if (!programs.isEmpty()) {
                start = Math.min(start, programs.get(0).epgItem.fromAt);
            }
        }

        for (EPGChannel channel : channels) {
            ArrayList<EPGProgram> programs = channel.getPrograms();
            ArrayList<EPGProgram> normalized = new ArrayList<>();
            long end = start;
            for (EPGProgram program : programs) {
                if (program.epgItem.fromAt > end) {
                    normalized.add(createEmptyProgram(end, program.epgItem.fromAt));
                }
                normalized.add(program);
                end = Math.max(end, program.epgItem.toAt);
            }
            programs.clear();
            programs.addAll(normalized);
        }
    }

    static EPGProgram createEmptyProgram(long fromAt, long toAt) {
        EpgItem item = new EpgItem();
        item.fromAt = fromAt;
        item.toAt = toAt;
        item.title = "";
        item.nofiable = false;
        return new EPGProgram(item);
    }

    /**
     * Adds one horizontal row of epg_program_item_2 views per channel to programsLayout. Each
     * programme sits at its time: x is its start minus the earliest start of all channels, its
     * width its duration, so a gap in the data stays a gap on screen.
     */
    public static void addProgramsToEPG(LinearLayout programsLayout, Activity activity, ArrayList<EPGChannel> channels) {
        float hourWidth = activity.getResources().getDimension(R.dimen.hour_width);
        int rowHeight = (int) activity.getResources().getDimension(R.dimen.epg_row_height);
        LayoutInflater inflater = activity.getLayoutInflater();

        long start = Long.MAX_VALUE;
        for (EPGChannel channel : channels) {
            for (EPGProgram program : channel.getPrograms()) {
                start = Math.min(start, program.epgItem.fromAt);
            }
        }

        for (EPGChannel channel : channels) {
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);

            int rowEndPx = 0;
            for (EPGProgram program : channel.getPrograms()) {
                // Both edges come from the row start, so rounding does not add up along the row.
                int leftPx = (int) (hourWidth * getReducingFactor((program.epgItem.fromAt - start) / 60f));
                int rightPx = (int) (hourWidth * getReducingFactor((program.epgItem.toAt - start) / 60f));

                View item = inflater.inflate(R.layout.epg_program_item_2, row, false);
                ((TextView) item.findViewById(R.id.epgItemTitle)).setText(program.getTitle());
                ((TextView) item.findViewById(R.id.epgItemTime)).setText(program.getStartTime() + " - " + program.getEndTime());

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Math.max(rightPx - leftPx, 0), rowHeight);
                params.leftMargin = Math.max(leftPx - rowEndPx, 0);
                row.addView(item, params);
                rowEndPx = Math.max(rowEndPx, rightPx);
            }

            programsLayout.addView(row);
        }
    }
}
