/*
 * Describes one language with its code, icon and a current flag, plus a list type.
 */
package com.pelleza.hims.tv.api;

import java.util.ArrayList;

public class LanguageItem {
    public String id;
    public String name;
    public String code;
    public String icon;
    public boolean isCurrent;

    public static class LanguageItemArray extends ArrayList<LanguageItem> {
    }
}
