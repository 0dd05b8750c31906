/*
 * Mutable holder for one DvbMuxInfo, null until set; the getter returns it directly.
 */
package com.prideto.mtvplay.tvapi.vo.dtv;

import com.mstar.android.tvapi.dtv.dvb.vo.DvbMuxInfo;

public class K_DvbMuxInfo {
    private DvbMuxInfo dvbMuxInfo;

    public DvbMuxInfo getDvbMuxInfo() {
        return dvbMuxInfo;
    }

    public void setDvbMuxInfo(DvbMuxInfo dvbMuxInfo) {
        this.dvbMuxInfo = dvbMuxInfo;
    }
}
