package com.mstar.android.tvapi.dtv.vo;

/** Stand-in for the TV firmware's MStar API (not served by any registry): a digital programme's subtitles. */
public class DtvSubtitleInfo {
}
