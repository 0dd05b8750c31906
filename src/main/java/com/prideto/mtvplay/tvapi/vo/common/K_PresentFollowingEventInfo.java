/*
 * Mutable holder for one PresentFollowingEventInfo; the field starts null and the getter returns
 * the stored reference itself, so callers share any object they read.
 */
package com.prideto.mtvplay.tvapi.vo.common;

import com.mstar.android.tvapi.common.vo.PresentFollowingEventInfo;

public class K_PresentFollowingEventInfo {
    private PresentFollowingEventInfo presentFollowingEventInfo;

    public PresentFollowingEventInfo getPresentFollowingEventInfo() {
        return presentFollowingEventInfo;
    }

    public void setPresentFollowingEventInfo(PresentFollowingEventInfo presentFollowingEventInfo) {
        this.presentFollowingEventInfo = presentFollowingEventInfo;
    }
}
