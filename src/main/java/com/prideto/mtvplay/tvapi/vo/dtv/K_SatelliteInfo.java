/*
 * Mutable holder for one SatelliteInfo; the getter returns null until the setter stores a value,
 * then that same reference.
 */
package com.prideto.mtvplay.tvapi.vo.dtv;

import com.mstar.android.tvapi.dtv.dvb.dvbs.vo.SatelliteInfo;

public class K_SatelliteInfo {
    private SatelliteInfo satelliteInfo;

    public SatelliteInfo getSatelliteInfo() {
        return satelliteInfo;
    }

    public void setSatelliteInfo(SatelliteInfo satelliteInfo) {
        this.satelliteInfo = satelliteInfo;
    }
}
