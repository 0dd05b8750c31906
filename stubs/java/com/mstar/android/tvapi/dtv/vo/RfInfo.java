package com.mstar.android.tvapi.dtv.vo;

/** Stand-in for the TV firmware's MStar API (not served by any registry): an RF channel. */
public class RfInfo {
}
