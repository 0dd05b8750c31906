/*
 * Describes one menu entry read from JSON by Gson, along with the action types a menu or remote
 * key can trigger. The JSON "type" value is kept as a raw string and turned into a MenuType only
 * when getType is first called, so the enum never has to come from the JSON itself. Entries built
 * in code can pass a MenuType directly instead. Style holds the entry's colours and image, and
 * MenuInfoArray gives a concrete list type for reading a JSON array of entries.
 */
package com.pelleza.hims.tv.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MenuInfo  {

    public enum MenuType {
        UNKNOWN,
        SUBMENU,
        LOGOUT,
        OPEN_AREA,
        OPEN_AREA_GROUP,
        OPEN_APPLICATIONS,
        RUN_APPLICATION,
        OPEN_BILLING_SIMPLE,
        OPEN_BILLING_DETAIL,
        OPEN_CHANNELS,
        OPEN_VODS,
        OPEN_EMERGENCY,
        OPEN_SIGHTS,
        OPEN_PAGE,
        OPEN_BROWSER,
        OPEN_FLIGHTS,
        WAKEUP,
        LANGUAGE,
        EXPRESS_CHECKOUT,
        OPEN_LIBRARIES,
        CLEANING,
        OPEN_VIDEO,
        OPEN_WIRELESS,
        PLAYER_PLAY_PAUSE,
        PLAYER_STOP,
        PLAYER_FORWARD,
        PLAYER_BACKWARD,
        REMAP_ACTION_OK,
        CHANNELS_UP,
        CHANNELS_DOWN,
        EPG,
        PROGRAM_INFO;

        /**
         * Matching is exact and case-sensitive. Null or any unlisted string yields UNKNOWN. Most
         * strings equal their constant's name, but REMAP_ACTION_OK is reached only by "OK", so the
         * string "REMAP_ACTION_OK" gives UNKNOWN.
         */
        public static MenuType fromString(String type) {
            if (type == null) {
                return UNKNOWN;
            }
            switch (type) {
                case "SUBMENU":
                    return SUBMENU;
                case "LOGOUT":
                    return LOGOUT;
                case "OPEN_AREA":
                    return OPEN_AREA;
                case "OPEN_AREA_GROUP":
                    return OPEN_AREA_GROUP;
                case "OPEN_APPLICATIONS":
                    return OPEN_APPLICATIONS;
                case "RUN_APPLICATION":
                    return RUN_APPLICATION;
                case "OPEN_BILLING_SIMPLE":
                    return OPEN_BILLING_SIMPLE;
                case "OPEN_BILLING_DETAIL":
                    return OPEN_BILLING_DETAIL;
                case "OPEN_CHANNELS":
                    return OPEN_CHANNELS;
                case "OPEN_VODS":
                    return OPEN_VODS;
                case "OPEN_EMERGENCY":
                    return OPEN_EMERGENCY;
                case "OPEN_SIGHTS":
                    return OPEN_SIGHTS;
                case "OPEN_PAGE":
                    return OPEN_PAGE;
                case "OPEN_BROWSER":
                    return OPEN_BROWSER;
                case "OPEN_FLIGHTS":
                    return OPEN_FLIGHTS;
                case "WAKEUP":
                    return WAKEUP;
                case "LANGUAGE":
                    return LANGUAGE;
                case "EXPRESS_CHECKOUT":
                    return EXPRESS_CHECKOUT;
                case "OPEN_LIBRARIES":
                    return OPEN_LIBRARIES;
                case "CLEANING":
                    return CLEANING;
                case "OPEN_VIDEO":
                    return OPEN_VIDEO;
                case "OPEN_WIRELESS":
                    return OPEN_WIRELESS;
                //Player
                case "PLAYER_PLAY_PAUSE":
                    return PLAYER_PLAY_PAUSE;
                case "PLAYER_STOP":
                    return PLAYER_STOP;
                case "PLAYER_FORWARD":
                    return PLAYER_FORWARD;
                case "PLAYER_BACKWARD":
                    return PLAYER_BACKWARD;
                // "OK" maps to the same type that RemoteMapInfo.List assigns to the Enter key.
                case "OK":
                    return REMAP_ACTION_OK;
                // Channels
                case "CHANNELS_UP":
                    return CHANNELS_UP;
                case "CHANNELS_DOWN":
                    return CHANNELS_DOWN;
                // EPG
                case "EPG":
                    return EPG;
                case "PROGRAM_INFO":
                    return PROGRAM_INFO;

                default:
                    return UNKNOWN;
            }
        }
    }

    /**
     * Raw JSON "type" value. It is read only when the cached type is null or UNKNOWN.
     */
    @SerializedName("type")
    @Expose
    private String typeAsString;
    public String id;

    /**
     * Transient, so Gson leaves it at UNKNOWN when reading JSON and getType must fill it in. The
     * two-argument constructor sets it directly and leaves typeAsString null.
     */
    private transient MenuType type = MenuType.UNKNOWN;
    public String targetId;
    public String icon;
    public String title;
    /**
     * Starts as an empty Style so code-built entries always have styles to read.
     */
    public Style styles = new Style();

    public MenuInfo(){}

    public MenuInfo(MenuType type, String targetId) {
        this.type = type;
        this.targetId = targetId;
    }

    /**
     * Parses typeAsString and caches the result, but only while the cached value is null or
     * UNKNOWN. For example, "LOGOUT" becomes LOGOUT on the first call and later calls return it
     * without parsing. An unrecognized string stays UNKNOWN and is parsed again on every call.
     */
    public MenuType getType() {
        if( type == null || type == MenuType.UNKNOWN){
            this.type = MenuType.fromString(typeAsString);
        }
        return type;
    }

    public static class Style{
        public String type;
        public String gradientTopColor = null;
        public String gradientBottomColor = null;
        public String flatColor = null;
        public String image = null;
        /**
         * Title colour defaults to white. The other style fields stay null until set.
         */
        public String titleColor = "#FFFFFF";
    }

    /**
     * A named subclass keeps the element type MenuInfo recoverable, so a JSON array can be read
     * into a typed list.
     */
    public static class MenuInfoArray extends ArrayList<MenuInfo> {}
}
