/*
 * Describes one genre with a code, a name and a PIN flag, plus a list type that finds a genre by
 * its code.
 */
package com.pelleza.hims.tv.api;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class Genre {
//////////////// server filds//////////////////////
    public String id;
    public String code;
    public String name;
    public boolean isPin;

    public static class GenresArray extends ArrayList<Genre> {
        public Genre findByCode(String code) {
            // Returns the first match in list order, or null when no genre matches.
            for (Genre genre : this)
                if (genre.code.equals(code))
                    return genre;
            return null;
        }
    }
}
