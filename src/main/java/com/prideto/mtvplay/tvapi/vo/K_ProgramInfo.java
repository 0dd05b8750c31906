/*
 * Mutable holder for one ProgramInfo; getProgram returns null until setProgram stores a value.
 */
package com.prideto.mtvplay.tvapi.vo;

import com.mstar.android.tvapi.common.vo.ProgramInfo;

public class K_ProgramInfo {

    private ProgramInfo program;

    private static K_ProgramInfo k_ProgramInfo;

    public ProgramInfo getProgram() {
        return program;
    }

    public void setProgram(ProgramInfo program) {
        this.program = program;
    }
}
