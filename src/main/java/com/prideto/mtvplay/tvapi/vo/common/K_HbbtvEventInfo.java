/*
 * Mutable holder for one HbbtvEventInfo; the getter returns null until the setter stores a value.
 */
package com.prideto.mtvplay.tvapi.vo.common;

import com.mstar.android.tvapi.common.vo.HbbtvEventInfo;

public class K_HbbtvEventInfo {
    private HbbtvEventInfo hbbtvEventInfo;

    public HbbtvEventInfo getHbbtvEventInfo() {
        return hbbtvEventInfo;
    }

    public void setHbbtvEventInfo(HbbtvEventInfo hbbtvEventInfo) {
        this.hbbtvEventInfo = hbbtvEventInfo;
    }
}
