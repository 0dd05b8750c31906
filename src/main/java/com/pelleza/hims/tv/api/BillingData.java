/*
 * Data holder for a bill: line items, a mode, a total object, and a separate numeric amount with
 * its currency.
 */
package com.pelleza.hims.tv.api;

import java.util.ArrayList;

public class BillingData {
    public static class Item {
        public String name;
        public int quantity;
        public String amount;
        public String currency;
        public String total;
    }
    public static class Total {
        public String amount;
        public String currency;
    }
    public BillingData() {
    }
    public ArrayList<Item> items;
    public String mode;
    public Total total;
    /**
     * Unlike the string amounts in Item and Total, this amount is a float.
     */
    public float amount;
    public String currency;
}
