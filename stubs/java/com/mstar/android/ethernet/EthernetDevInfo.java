package com.mstar.android.ethernet;

/** Stand-in for the TV firmware's MStar API (not served by any registry): an Ethernet device's settings. */
public class EthernetDevInfo {
}
