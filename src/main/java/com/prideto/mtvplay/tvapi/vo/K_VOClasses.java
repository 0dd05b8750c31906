/*
 * Nests two non-static subclasses of library types, so creating either needs a K_VOClasses
 * instance.
 */
package com.prideto.mtvplay.tvapi.vo;

import com.mstar.android.ethernet.EthernetDevInfo;
import com.mstar.android.tvapi.common.vo.ProgramInfo;

public class K_VOClasses {

    public class K_ProgramInfo extends ProgramInfo{}

    public class K_EthernetDevInfo extends EthernetDevInfo{}
}
