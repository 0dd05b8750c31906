/*
 * One video-on-demand item with its purchase details, metadata, trailer and streams. The buy
 * action string is resolved lazily into PageInfo's BuyActionType.
 */
package com.pelleza.hims.tv.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VodInfo {

    public static class VodInfoArray extends ArrayList<VodInfo>{}

    public String id;
    public String title;
    public String price;
    public String currency;
    @SerializedName("actionBuy")
    @Expose
    private String actionBuyasString;

    private PageInfo.BuyActionType actionBuyAsEnum = PageInfo.BuyActionType.UNKNOWN;

    /**
     * Parses actionBuyasString only while the cache is UNKNOWN. An unrecognized value is therefore
     * parsed again on each call.
     */
    public PageInfo.BuyActionType getActionType(){
        if(actionBuyAsEnum == PageInfo.BuyActionType.UNKNOWN){
            actionBuyAsEnum = PageInfo.BuyActionType.byString(actionBuyasString);
        }
        return actionBuyAsEnum;
    }
    public boolean isBuy;
    public String poster;
    public String background;
    public ArrayList<String> genres;
    public ArrayList<String> genresTitles;
    public ArrayList<String> starring;
    public ArrayList<String> crew;
    public String year;
    public String duration;
    public String description;
    public String trailer;
    /**
     * Uses the concrete StreamInfoArray so the list element type is known when the item is read.
     */
    public StreamInfo.StreamInfoArray streams;
    public int rate;
    public boolean isPin;
    public boolean isRate;
}
