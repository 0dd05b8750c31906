package com.mstar.android.tvapi.common.vo;

/** Stand-in for the TV firmware's MStar API (not served by any registry): analogue system standards. */
public class AtvSystemStandard {
    public enum EnumAtvSystemStandard {
    }
}
