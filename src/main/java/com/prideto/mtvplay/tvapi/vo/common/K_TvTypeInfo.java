/*
 * Mutable holder for one TvTypeInfo, null until set; the getter returns it directly.
 */
package com.prideto.mtvplay.tvapi.vo.common;

import com.mstar.android.tvapi.common.vo.TvTypeInfo;

public class K_TvTypeInfo {
    private TvTypeInfo tvTypeInfo;

    public TvTypeInfo getTvTypeInfo() {
        return tvTypeInfo;
    }

    public void setTvTypeInfo(TvTypeInfo tvTypeInfo) {
        this.tvTypeInfo = tvTypeInfo;
    }
}
