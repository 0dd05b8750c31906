/*
 * Mutable holder for one DtvEventScan, read through getDvEventScan; it stays null until
 * setDvEventScan runs.
 */
package com.prideto.mtvplay.tvapi.vo.dtv;

import com.mstar.android.tvapi.dtv.vo.DtvEventScan;

public class K_DtvEventScan {
    private DtvEventScan dvEventScan;

    public DtvEventScan getDvEventScan() {
        return dvEventScan;
    }

    public void setDvEventScan(DtvEventScan dvEventScan) {
        this.dvEventScan = dvEventScan;
    }
}
