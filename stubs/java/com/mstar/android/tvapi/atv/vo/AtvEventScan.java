package com.mstar.android.tvapi.atv.vo;

/** Stand-in for the TV firmware's MStar API (not served by any registry): an analogue scan event. */
public class AtvEventScan {
}
