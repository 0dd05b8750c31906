/*
 * Mutable holder for one CecSetting, null until set; the getter returns it directly.
 */
package com.prideto.mtvplay.tvapi.vo.common;

import com.mstar.android.tvapi.common.vo.CecSetting;

public class K_CecSetting {
    private CecSetting cecSetting;

    public CecSetting getCecSetting() {
        return cecSetting;
    }

    public void setCecSetting(CecSetting cecSetting) {
        this.cecSetting = cecSetting;
    }
}
