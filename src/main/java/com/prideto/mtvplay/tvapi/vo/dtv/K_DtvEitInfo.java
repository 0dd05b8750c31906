/*
 * Mutable holder for one DtvEitInfo, null until set; the getter returns it directly.
 */
package com.prideto.mtvplay.tvapi.vo.dtv;

import com.mstar.android.tvapi.dtv.vo.DtvEitInfo;

public class K_DtvEitInfo {
    private DtvEitInfo dtvEitInfo;

    public DtvEitInfo getDtvEitInfo() {
        return dtvEitInfo;
    }

    public void setDtvEitInfo(DtvEitInfo dtvEitInfo) {
        this.dtvEitInfo = dtvEitInfo;
    }
}
