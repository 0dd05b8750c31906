/*
 * Describes one library entry with text, an image and a list of stream strings, plus a list type.
 */
package com.pelleza.hims.tv.api;

import java.util.ArrayList;

public class LibraryItemInfo {
    public String id;
    public String title;
    public String description;
    public String image;
    public ArrayList<String> streams;

   public static class LibraryItemsArray extends ArrayList<LibraryItemInfo>{

   }
}
