/*
 * Mutable holder for one AtvEventScan; the getter returns null until the setter stores a value.
 */
package com.prideto.mtvplay.tvapi.vo.atv;

import com.mstar.android.tvapi.atv.vo.AtvEventScan;

public class K_AtvEventScan {
    private AtvEventScan atvEventScan;

    public AtvEventScan getAtvEventScan() {
        return atvEventScan;
    }

    public void setAtvEventScan(AtvEventScan atvEventScan) {
        this.atvEventScan = atvEventScan;
    }
}
