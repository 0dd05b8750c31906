/*
 * Maps weather and welcome widget data from JSON; the annotations bind each field to its key, with
 * temperature read from "temp" and the welcome texts from dotted keys.
 */
package com.pelleza.hims.tv.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class LayoutWidgetsInfo {
    public static class Weather {
        @Expose
        @SerializedName("location")
        public String location;
        @Expose
        @SerializedName("temp")
        public String temperature;
        @Expose
        @SerializedName("unit")
        public String unit;
        @Expose
        @SerializedName("symbol")
        public String symbol;
        @Expose
        @SerializedName("iconUrl")
        public String iconUrl;

    }
    public static class Welcome {
        /**
         * Gson treats the dotted name as one literal key, not a nested path.
         */
        @Expose
        @SerializedName("welcome.title")
        public String title;
        @Expose
        @SerializedName("welcome.description")
        public String description;
    }

    public Weather weather;
    public Welcome welcome;
}
