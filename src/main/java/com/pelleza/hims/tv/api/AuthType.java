/*
 * Carries an authorization type string, with constants for the values BASIC and ADVANCED.
 */
package com.pelleza.hims.tv.api;

@SuppressWarnings("unused")
public class AuthType {
    public static final String BASIC = "BASIC";
    public static final String ADVANCED = "ADVANCED";
    public String type;
}
