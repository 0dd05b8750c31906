/*
 * Package-private pair of a numeric date-time and a time zone string.
 */
package com.pelleza.hims.tv.api;

class TimeZoneInfo {

    public long dateTime;
    public String timeZone;
}
