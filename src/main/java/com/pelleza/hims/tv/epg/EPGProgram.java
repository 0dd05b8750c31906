package com.pelleza.hims.tv.epg;

import com.pelleza.hims.tv.api.EpgItem;
import com.alvetor.LP;

import org.apache.commons.lang3.text.WordUtils;

import java.io.Serializable;

/**
 * One programme of the guide. PrefUtils stores it with Gson inside its reminders, so it holds only
 * the EpgItem and no link back to its channel. Times in epgItem are epoch seconds.
 */
public class EPGProgram implements Serializable {
    public EpgItem epgItem;

    public EPGProgram(EpgItem epgItem) {
        this.epgItem = epgItem;
    }

    public String getTitle() {
        return epgItem.title;
    }

    public String getStartTime() {
        return LP.dfTime().format(epgItem.fromAt * 1000L);
    }

    public String getEndTime() {
        return LP.dfTime().format(epgItem.toAt * 1000L);
    }

    /**
     * Weekday and date of the start, e.g. "Monday 05/02/2024".
     */
    public String getStartDate() {
        return WordUtils.capitalize(LP.dfEpgProgram().format(epgItem.fromAt * 1000L));
    }

    public String getDesc() {
        return epgItem.description;
    }

    /**
     * Minutes from start to end, with fractions: 5400 s gives 90.
     */
    public float getDurationMin() {
        return (epgItem.toAt - epgItem.fromAt) / 60f;
    }
}
