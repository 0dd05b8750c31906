/*
 * Plain data holder for one area entry; price and currency stay as strings.
 */
package com.pelleza.hims.tv.api;

@SuppressWarnings("unused")
public class AreaItem
{
    public String id;
    public String title;
    public String description;
    public String image;
    public String price;
    public String currency;
}
