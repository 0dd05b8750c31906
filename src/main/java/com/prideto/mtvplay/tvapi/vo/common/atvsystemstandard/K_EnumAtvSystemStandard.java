/*
 * Mutable holder for one AtvSystemStandard.EnumAtvSystemStandard value; the field starts null, so
 * the getter returns null until the setter stores a value, and each later set replaces it.
 */
package com.prideto.mtvplay.tvapi.vo.common.atvsystemstandard;

import com.mstar.android.tvapi.common.vo.AtvSystemStandard;

public class K_EnumAtvSystemStandard {
    private AtvSystemStandard.EnumAtvSystemStandard enumAtvSystemStandard;

    public AtvSystemStandard.EnumAtvSystemStandard getEnumAtvSystemStandard() {
        return enumAtvSystemStandard;
    }

    public void setEnumAtvSystemStandard(AtvSystemStandard.EnumAtvSystemStandard enumAtvSystemStandard) {
        this.enumAtvSystemStandard = enumAtvSystemStandard;
    }
}
