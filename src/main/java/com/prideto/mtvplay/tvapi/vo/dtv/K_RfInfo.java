/*
 * Mutable holder for one RfInfo, which stays null until the setter runs.
 */
package com.prideto.mtvplay.tvapi.vo.dtv;

import com.mstar.android.tvapi.dtv.vo.RfInfo;

public class K_RfInfo {

    private RfInfo rfInfo;

    public RfInfo getRfInfo() {
        return rfInfo;
    }

    public void setRfInfo(RfInfo rfInfo) {
        this.rfInfo = rfInfo;
    }
}
