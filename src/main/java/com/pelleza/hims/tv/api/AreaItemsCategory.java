/*
 * Groups area entries under a category name, with a list type for arrays of such groups.
 */
package com.pelleza.hims.tv.api;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class AreaItemsCategory
{
    public String category;
    public ArrayList<AreaItem> items;

    public static class AreaItemsCategoryArray extends ArrayList<AreaItemsCategory>
    {
    }
}
