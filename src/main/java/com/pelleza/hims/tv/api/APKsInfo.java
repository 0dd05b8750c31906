/*
 * Plain data holder for one server-described entry: identifier, file, name, version and an SDK
 * range, plus a list type.
 */
package com.pelleza.hims.tv.api;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class APKsInfo {
////////////////////server fields/////////////////////////
    public String appId;
    public String file;
    public String name;
    public String versionName;
    public int versionCode;
    public int minimumSDK;
    public int maximumSDK;
    /**
     * A named list subclass gives deserialization a concrete type, with no generic type token
     * needed.
     */
    public static class APKsInfoArray extends ArrayList<APKsInfo> {
    }
}
