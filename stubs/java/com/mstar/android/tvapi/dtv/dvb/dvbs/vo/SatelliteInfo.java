package com.mstar.android.tvapi.dtv.dvb.dvbs.vo;

/** Stand-in for the TV firmware's MStar API (not served by any registry): a satellite. */
public class SatelliteInfo {
}
