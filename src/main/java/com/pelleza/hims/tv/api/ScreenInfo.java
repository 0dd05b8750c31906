/*
 * Groups screen-level state: the advertising set, an emergency flag, an optional message and debug
 * switches.
 */
package com.pelleza.hims.tv.api;

public class ScreenInfo {

    public static class DebugInfo{
        public boolean sendStatistics;
        public boolean showButtonPressed;
        public boolean showDeviceInfo;
    }

    public AdvertisingInfo adSet;
    public boolean isEmergency;
    public MessageInfo message;
    public DebugInfo debug;
}
