/*
 * Bundles an expected time with an optional list of item strings; the list stays null unless the
 * second constructor supplies it.
 */
package com.pelleza.hims.tv.api;

import java.util.ArrayList;

public class BuyParams
{
    long expectAt;
    ArrayList<String> items = null;
    public BuyParams(long probExpectAt){
        expectAt = probExpectAt;
    }
    public BuyParams(long probExpectAt, ArrayList<String> probItems){
        expectAt = probExpectAt;
        items = probItems;
    }
}
