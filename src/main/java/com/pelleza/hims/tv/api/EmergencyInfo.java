/*
 * Carries an emergency status flag and a map image reference.
 */
package com.pelleza.hims.tv.api;

@SuppressWarnings("unused")
public class EmergencyInfo {
    public boolean status;
    public String mapImage;
}
