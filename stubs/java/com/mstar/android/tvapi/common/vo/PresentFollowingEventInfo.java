package com.mstar.android.tvapi.common.vo;

/** Stand-in for the TV firmware's MStar API (not served by any registry): the present and following events. */
public class PresentFollowingEventInfo {
}
