package com.prideto.mtvplay.tvapi.vo.common;

import com.mstar.android.tvapi.common.vo.ProgramInfoQueryCriteria;

/**
 * Holds a ProgramInfoQueryCriteria that starts as a fresh instance, so the getter is non-null
 * until the setter replaces it; callers get the stored object itself and can edit it in place.
 */
public class K_ProgramInfoQueryCriteria {
    private ProgramInfoQueryCriteria programInfoQueryCriteria = new ProgramInfoQueryCriteria();

    public ProgramInfoQueryCriteria getProgramInfoQueryCriteria() {
        return programInfoQueryCriteria;
    }

    public void setProgramInfoQueryCriteria(ProgramInfoQueryCriteria programInfoQueryCriteria) {
        this.programInfoQueryCriteria = programInfoQueryCriteria;
    }
}
