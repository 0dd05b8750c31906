/*
 * Mutable holder for one EnumAvdVideoStandardType value; the field starts null, so the getter
 * returns null until the setter stores a value, and later calls replace it.
 */
package com.prideto.mtvplay.tvapi.vo.common;

import com.mstar.android.tvapi.common.vo.EnumAvdVideoStandardType;

public class K_EnumAvdVideoStandardType {

    private EnumAvdVideoStandardType enumAvdVideoStandardType;

    public EnumAvdVideoStandardType getEnumAvdVideoStandardType() {
        return enumAvdVideoStandardType;
    }

    public void setEnumAvdVideoStandardType(EnumAvdVideoStandardType enumAvdVideoStandardType) {
        this.enumAvdVideoStandardType = enumAvdVideoStandardType;
    }
}
