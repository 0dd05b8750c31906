/*
 * Maps layout and system settings from flat JSON whose keys carry "layout." or "system." prefixes,
 * and derives the background kind from its raw string. The constructor sets the background enum to
 * UNKNOWN. getBackgroundType parses backgroundTypeAsString when first needed and caches the result
 * in the public field.
 */
package com.pelleza.hims.tv.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class LayoutsInfo {
    public enum BackgroundType {
        UNKNOWN,
        IMAGE,
        SLIDER,
        VIDEO;
        /**
         * Exact, case-sensitive match. Null or anything else gives UNKNOWN.
         */
        public static BackgroundType byString(String backgroundType)
        {
            if (backgroundType == null)
                return UNKNOWN;
            switch (backgroundType) {
                case "IMAGE":
                    return IMAGE;
                case "SLIDER":
                    return SLIDER;
                case "VIDEO":
                    return VIDEO;
            }
            return UNKNOWN;
        }
    }

    @Expose
    @SerializedName("layout.logo")
    public String logo;

    /**
     * The "layout.backgroundType" key fills this string, not the enum field below it.
     */
    @Expose
    @SerializedName("layout.backgroundType")
    private String backgroundTypeAsString;
    /**
     * Public, so a direct read can still see UNKNOWN before getBackgroundType has parsed the
     * string.
     */
    public BackgroundType backgroundType;

    @Expose
    @SerializedName("system.inactiveTimeout")
    public int inactiveTimeout;

    @Expose
    @SerializedName("system.isApplicationSecurity")
    public boolean isApplicationSecurity;

    @Expose
    @SerializedName("system.managerPinCode")
    public String systemManagerPinCode;

    @Expose
    @SerializedName("layout.backgroundVideo")
    public String backgroundVideo;

    @Expose
    @SerializedName("layout.backgroundImage")
    public String backgroundImage;

    @Expose
    @SerializedName("layout.backgroundAdditionalImage")
    public String backgroundAdditionalImage;

//////////////// server filds//////////////////////
    @Expose
    @SerializedName("layout.type")
    public String type;

    /**
     * Slider images come from three fixed keys numbered 1 to 3.
     */
    @Expose
    @SerializedName("layout.backgroundSlider1")
    public String backgroundSlider1;
    @Expose
    @SerializedName("layout.backgroundSlider2")
    public String backgroundSlider2;
    @Expose
    @SerializedName("layout.backgroundSlider3")
    public String backgroundSlider3;
    @Expose
    @SerializedName("layout.isWidgetServer")
    public boolean isWidgetServer;
    @Expose
    @SerializedName("layout.isWidgetWelcome")
    public boolean isWidgetWelcome;
    @Expose
    @SerializedName("layout.isWidgetWeather")
    public boolean isWidgetWeather;
    @Expose
    @SerializedName("layout.isWidgetWiFi")
    public boolean isWidgetWiFi;

    @Expose
    @SerializedName("layout.menuBottomMargin")
    public int  menuBottomMargin;

    /**
     * Gson uses a no-argument constructor when one exists, so the enum starts at UNKNOWN even on
     * parsed objects.
     */
    public LayoutsInfo() {
        backgroundType = BackgroundType.UNKNOWN;
    }

    public BackgroundType getBackgroundType() {
        // A string that maps to UNKNOWN is parsed again on each later call, giving the same
        // result.
        if (backgroundType == BackgroundType.UNKNOWN)
            backgroundType = BackgroundType.byString(backgroundTypeAsString);
        return backgroundType;
    }
}
