/*
 * Represents one program-guide entry with times, texts and a notify flag, compared by value, plus
 * a list type that reports its time span. The span reads only the first and last entries, so it
 * relies on the list being sorted by time.
 */
package com.pelleza.hims.tv.api;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("unused")
public class EpgItem implements Serializable
{
    public long duration;
    public long fromAt;
    public long toAt;
    public String title;
    public String subTitle;
    public String description;
    public boolean nofiable = true;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof  EpgItem) {
            EpgItem itemForCompare = (EpgItem) obj;
            // The argument's title must be non-null because equals is called on it directly; for
            // subtitle and description, two nulls count as equal. nofiable is left out of the
            // comparison.
            return itemForCompare.duration == this.duration &&
                    itemForCompare.fromAt == this.fromAt &&
                    itemForCompare.toAt == this.toAt &&
                    itemForCompare.title.equals(this.title) &&
                    (itemForCompare.subTitle == null ? this.subTitle == null : itemForCompare.subTitle.equals(this.subTitle)) &&
                    (itemForCompare.description == null ? this.description == null : itemForCompare.description.equals(this.description))
                    ;
        }
        return false;
    }

    public static class EpgItemsArray extends ArrayList<EpgItem> {
        public long getMinTime() {
            // An empty list gives 0 for both the minimum and the maximum.
            if (this.size() == 0)
                return 0;
            return this.get(0).fromAt;
        }

        public long getMaxTime() {
            if (this.size() == 0)
                return 0;
            return this.get(this.size()-1).toAt;
        }
    }
}
