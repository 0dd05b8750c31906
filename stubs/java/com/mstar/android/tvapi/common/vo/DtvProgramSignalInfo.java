package com.mstar.android.tvapi.common.vo;

/** Stand-in for the TV firmware's MStar API (not served by any registry): a digital programme's signal. */
public class DtvProgramSignalInfo {
}
