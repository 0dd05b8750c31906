/*
 * Describes one playable stream, given either as a single url or as a list of urls to choose from.
 */
package com.pelleza.hims.tv.api;

import java.util.ArrayList;

public class StreamInfo {

    public static class StreamInfoArray extends ArrayList<StreamInfo> {}
    public static class CatchupInfoArray extends ArrayList<String> {}

    public boolean isCatchup = false;

    public String mode;
    public String format;
    public String label;
    public String url;
    public ArrayList<String> urls;

    public StreamInfo(){
    }

    public StreamInfo( String url ) {
        this.url = url;
    }

    /**
     * Wraps each string in a StreamInfo that has only url set. A null element gives a stream with
     * a null url.
     */
    public static ArrayList<StreamInfo> streamsFromStringArray( ArrayList<String> other ) {
        ArrayList<StreamInfo> ret = new ArrayList<>();
        for (String item : other) {
            ret.add(new StreamInfo(item));
        }

        return ret;
    }

    /**
     * Returns url when it is non-empty; otherwise picks from urls. A spare of -1 means index 0, so
     * an empty url with spare 2 returns urls.get(2). A null urls list or an index out of range
     * throws.
     */
    public String getFirstOrSpare(int spare) {
        if (this.url != null && !this.url.isEmpty()) {
            return this.url;
        }
        else {
            return (spare == -1 ? this.urls.get(0) : this.urls.get( spare ));
        }
    }
}
