/*
 * Mutable holder for one DtvSubtitleInfo; the getter returns null until the setter runs, then the
 * stored reference itself.
 */
package com.prideto.mtvplay.tvapi.vo.dtv;

import com.mstar.android.tvapi.dtv.vo.DtvSubtitleInfo;

public class K_DtvSubtitleInfo {
    private DtvSubtitleInfo dtvSubtitleInfo;

    public DtvSubtitleInfo getDtvSubtitleInfo() {
        return dtvSubtitleInfo;
    }

    public void setDtvSubtitleInfo(DtvSubtitleInfo dtvSubtitleInfo) {
        this.dtvSubtitleInfo = dtvSubtitleInfo;
    }
}
