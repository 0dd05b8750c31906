/*
 * Describes one channel as read from the server, plus a list type that filters to channels with a
 * program guide. Whether a channel has several languages is decided by converting its stream
 * strings and counting audio tracks through the player manager.
 */
package com.pelleza.hims.tv.api;

import com.pelleza.hims.tv.player.ManagerPlayer;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class ChannelInfo
{
    public final static String ALL_GENRES_CODE = "ALL_GENRES_CODE";
//////////////// server filds//////////////////////
    public String id;
    public int number;
    public String name;
    public String icon;
    public ArrayList<String> streams;
    public ArrayList<String> genres;
    public boolean isProgramGuide;
    public boolean isCatchup;
    public int recordDays;
    public boolean isPin;

////////////////////////////////////////////////////////

    public boolean hasLanguages() {
        // True only with two or more audio tracks; one track or none gives false.
        return ManagerPlayer.getAudioTracksFromStreamArray(StreamInfo.streamsFromStringArray(streams)).size() > 1;
    }

    public static class ChannelInfoArray extends ArrayList<ChannelInfo>
    {
        public ChannelInfoArray getOnlyWithEPG() { // Return only channels with EPG
            // Builds a new list and leaves this one unchanged; the kept channels stay in their
            // original order.
            ChannelInfoArray channelsWithEPG = new ChannelInfoArray();
            for (ChannelInfo channel : this) {
                if (channel.isProgramGuide)
                    channelsWithEPG.add(channel);
            }
            return channelsWithEPG;
        }
    }
}
