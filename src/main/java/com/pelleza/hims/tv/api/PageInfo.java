/*
 * Holds a content page with an optional purchase. The JSON "actionBuy" string is turned into a
 * BuyActionType lazily by getActionType and then cached.
 */
package com.pelleza.hims.tv.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PageInfo {

    public enum BuyActionType {
        UNKNOWN,
        DEFAULT,
        TIME,
        DAYTIME;

        /**
         * Exact, case-sensitive match of three names. Null or any other string gives UNKNOWN.
         */
        public static BuyActionType byString( String type ) {
            if (type == null) {
                return UNKNOWN;
            }
            switch (type) {
                case "DEFAULT":
                    return DEFAULT;

                case "TIME":
                    return TIME;

                case "DAYTIME":
                    return DAYTIME;

                default:
                    return UNKNOWN;
            }
        }
    }

    public String id;
    public String title;
    public String image;
    public String content;
    public boolean isBuy;
    public String price;
    public String currency;
    @SerializedName("actionBuy")
    @Expose
    private String actionBuyasString;

    /**
     * Cache for the parsed buy action. UNKNOWN means it is not resolved yet.
     */
    private BuyActionType actionBuyAsEnum = BuyActionType.UNKNOWN;

    public ArrayList<String> gallery = new ArrayList<>();

    /**
     * Parses only while the cache is UNKNOWN. For example, "TIME" is stored as TIME and returned
     * directly after that. An unrecognized value stays UNKNOWN and is parsed again on every call.
     */
    public BuyActionType getActionType(){
        if(actionBuyAsEnum == BuyActionType.UNKNOWN){
            actionBuyAsEnum = BuyActionType.byString(actionBuyasString);
        }
        return actionBuyAsEnum;
    }
}
