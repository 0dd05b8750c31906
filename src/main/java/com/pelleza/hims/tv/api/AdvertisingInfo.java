/*
 * Holds one advertisement's fields as read from JSON and turns its raw "type" text into an enum
 * when first asked. The enum starts as UNKNOWN, and getAdType parses the string and caches the
 * result.
 */
package com.pelleza.hims.tv.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdvertisingInfo {
    public String title;
    public String description;
    /**
     * The JSON key "type" fills this string; the enum field below is derived from it, not read.
     */
    @Expose
    @SerializedName("type")
    private String typeasString;
    private AdType adTypeAsEnum;
    public String url;
    public String file;
    public int timeoutCounter;
    public int timeoutAutoClose;
    public boolean canClose;

    public AdvertisingInfo()
    {
        adTypeAsEnum = AdType.UNKNOWN;
    }
    public AdType getAdType()
    {
        // UNKNOWN also means "not parsed yet", so an unrecognized or null type is parsed again on
        // every call.
        if (adTypeAsEnum == AdType.UNKNOWN)
            adTypeAsEnum = AdType.byString(typeasString);
        return adTypeAsEnum;
    }
    public enum AdType
    {
        UNKNOWN,
        TEXT,
        IMAGE,
        VIDEO;

        /**
         * Exact, case-sensitive match. Null or any other text maps to UNKNOWN.
         */
        public static AdType byString(String adType)
        {
            if (adType == null)
                return UNKNOWN;
            switch (adType) {
                case "TEXT":
                    return TEXT;
                case "IMAGE":
                    return IMAGE;
                case "VIDEO":
                    return VIDEO;
            }
            return UNKNOWN;
        }
    }
}
