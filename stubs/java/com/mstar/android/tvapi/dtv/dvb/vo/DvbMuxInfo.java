package com.mstar.android.tvapi.dtv.dvb.vo;

/** Stand-in for the TV firmware's MStar API (not served by any registry): a DVB multiplex. */
public class DvbMuxInfo {
}
