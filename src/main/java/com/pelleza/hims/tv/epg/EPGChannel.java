package com.pelleza.hims.tv.epg;

import com.pelleza.hims.tv.api.ChannelInfo;
import com.pelleza.hims.tv.api.EpgItem;

import java.util.ArrayList;

/**
 * A channel's row of the guide: one EPGProgram per EpgItem, in the order of the array. The channel
 * info may be null (the player's mini guide has none); getId then returns null.
 */
public class EPGChannel {
    ChannelInfo channelInfo;
    ArrayList<EPGProgram> programs = new ArrayList<>();

    public EPGChannel(ChannelInfo channelInfo, EpgItem.EpgItemsArray items) {
        this.channelInfo = channelInfo;
        for (EpgItem item : items) {
            programs.add(new EPGProgram(item));
        }
    }

    public String getId() {
        return channelInfo == null ? null : channelInfo.id;
    }

    /**
     * The channel's own list, not a copy.
     */
    public ArrayList<EPGProgram> getPrograms() {
        return programs;
    }
}
