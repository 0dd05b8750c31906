/*
 * Empty class, separate from the same-named inner class nested in K_VOClasses.
 */
package com.prideto.mtvplay.tvapi.vo;

public class K_EthernetDevInfo {
}
