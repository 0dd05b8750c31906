/*
 * One sight with its titles, image, gallery and content. SightInfoArray gives a concrete list type
 * for several sights.
 */
package com.pelleza.hims.tv.api;

import java.util.ArrayList;

public class SightInfo {

    public static class SightInfoArray extends ArrayList<SightInfo>{}

    public String id;
    public String title;
    public String shortTitle;
    public String image;
    public ArrayList<String> gallery;
    public String content;

    public SightInfo(){}
}
