package com.prideto.mtvplay.tvapi.vo.common;

import com.mstar.android.tvapi.common.vo.DtvProgramSignalInfo;

public class K_DtvProgramSignalInfo {

    private DtvProgramSignalInfo DtvProgramSignalInfo;

    public DtvProgramSignalInfo getDtvProgramSignalInfo() {
        return DtvProgramSignalInfo;
    }

    public void setDtvProgramSignalInfo(DtvProgramSignalInfo dtvProgramSignalInfo) {
        // The bare name resolves to the field, not the type, because a variable obscures a type.
        DtvProgramSignalInfo = dtvProgramSignalInfo;
    }
}
