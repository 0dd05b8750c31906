/*
 * Plain holder of a title and message text.
 */
package com.pelleza.hims.tv.api;

public class MessageInfo {
    public String title;
    public String message;

    public MessageInfo(){}
}
