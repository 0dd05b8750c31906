/*
 * Plain holder of a code, title and icon string, each null until set.
 */
package com.pelleza.hims.tv.api;

public class SimpleNameIconItem {

    public String code;
    public String title;
    public String icon;

    public SimpleNameIconItem(){}
}
