/*
 * Pairs an application name and identifier with a PIN flag or a version code, plus a list type
 * that looks entries up by identifier.
 */
package com.pelleza.hims.tv.api;

import java.util.ArrayList;

public class ApplicationInfo {
    public String name;
    public String appId;
    boolean isPin;
    int versionCode;

    public static class ApplicationInfoArray extends ArrayList<ApplicationInfo> {
        /**
         * Linear scan in list order; with duplicate ids the first entry wins, and null comes back
         * when nothing matches.
         */
        public ApplicationInfo findByPackageID(String packageID) {
            for (ApplicationInfo applicationInfo : this)
                if (applicationInfo.appId.equals(packageID))
                    return applicationInfo;
            return null;
        }
        /**
         * Same first-match scan; an id that isn't in the list reads as "no PIN" rather than an
         * error.
         */
        public boolean havePin(String packageID) {
            for (ApplicationInfo applicationInfo : this)
                if (applicationInfo.appId.equals(packageID))
                    return applicationInfo.isPin;
            return false;
        }
    }

    /**
     * versionCode stays 0 here, while the other constructor forces isPin to false.
     */
    public ApplicationInfo(String probname, String probappId, boolean probIsPin) {
        name = probname;
        appId = probappId;
        isPin = probIsPin;
    }

    public ApplicationInfo(String probname, String probappId, int probVersionCode) {
        name = probname;
        appId = probappId;
        isPin = false;
        versionCode = probVersionCode;
    }
}
