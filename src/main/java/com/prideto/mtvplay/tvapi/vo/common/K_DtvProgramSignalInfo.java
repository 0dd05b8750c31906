/*
 * Mutable holder for one DtvProgramSignalInfo; the getter returns null until the setter runs, and
 * it hands back the stored reference rather than a copy.
 */
package com.prideto.mtvplay.tvapi.vo.common;

import com.mstar.android.tvapi.common.vo.DtvProgramSignalInfo;

public class K_DtvProgramSignalInfo {

    private DtvProgramSignalInfo dtvProgramSignalInfo;

    public DtvProgramSignalInfo getDtvProgramSignalInfo() {
        return dtvProgramSignalInfo;
    }

    public void setDtvProgramSignalInfo(DtvProgramSignalInfo dtvProgramSignalInfo) {
        this.dtvProgramSignalInfo = dtvProgramSignalInfo;
    }
}
