/*
 * Welcome screen data. Title and description come from JSON keys that literally contain a dot, not
 * from a nested object.
 */
package com.pelleza.hims.tv.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WelcomeInfo {

    public boolean isIntroductionWelcome;
    @Expose
    @SerializedName("welcome.title")
    public String title;
    @Expose
    @SerializedName("welcome.description")
    public String description;
}
