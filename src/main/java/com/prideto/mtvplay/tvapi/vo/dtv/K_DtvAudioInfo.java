/*
 * Mutable holder for one DtvAudioInfo; the getter returns null until the setter stores a value.
 */
package com.prideto.mtvplay.tvapi.vo.dtv;

import com.mstar.android.tvapi.dtv.vo.DtvAudioInfo;

public class K_DtvAudioInfo {
    private DtvAudioInfo dtvAudioInfo;

    public DtvAudioInfo getDtvAudioInfo() {
        return dtvAudioInfo;
    }

    public void setDtvAudioInfo(DtvAudioInfo dtvAudioInfo) {
        this.dtvAudioInfo = dtvAudioInfo;
    }
}
