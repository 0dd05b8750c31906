/*
 * Plain holder of a wireless network's ssid and password strings.
 */
package com.pelleza.hims.tv.api;

public class WirelessInfo {

    public String ssid;
    public String password;

    public WirelessInfo(){}
}
